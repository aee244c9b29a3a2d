package valvovel.external

import java.util

import valvovel.ValvoVel
import valvovel.casestudies.{CaseStudyGenerator, CrowdsGenerator}
import valvovel.dtmc.{DtmcGenerator, State}
import valvovel.syntaxtree.Types._

import scala.collection.mutable

/**
 A wrapper class to call the parser via java and create an appropriate Data Structure.
 */
class ParserCall (val prismmodel : String, val property : String){
  def this(prismmodel : String) = this(prismmodel,"")
  def this(csg : CaseStudyGenerator) = this(csg.model,csg.property.getOrElse(""))

  //variable to hold errors to be reported in java
  var errors: util.ArrayList[String] = new util.ArrayList[String]()

  /**
   * Function to run the parser and transform the result into MarkovChain.
   */
  def runParser() : MarkovChain = {
    // An empty property string means no property is passed to the parser.
    val parser = new ValvoVel(prismmodel, property match {
      case "" => None
      case x => Some(x)
    })
    // On failure the messages are kept in errors and null is returned, so Java callers must check
    // for null.
    parser.runParser match {
      case Left(msgs) => {
        saveErrors(msgs)
        return null
      }
      case Right(dtmcgen) => return mkMarkovChain(dtmcgen.generateDtmc())
    }
  }

  /**
   * Transforms the result into a MarkovChain class.
   */
  private def mkMarkovChain(rawDtmc: DtmcGenerator.RawDtmc)
  : MarkovChain = {
    val stateMap = rawDtmc._1
    val statesToIds = rawDtmc._2
    // States become ids through statesToIds; a state without a key there makes the lookup throw.
    val initStates = rawDtmc._3.map(x => new Integer(statesToIds(x)))
    val targetStates = rawDtmc._4.map(x => new Integer(statesToIds(x)))
    val listOfVertices = new util.ArrayList[Vertex]
    stateMap.foreach(state => listOfVertices.add(stateToVertex(statesToIds)(state._2)))

    // Copies a Scala set into a java HashSet for Java callers.
    def toHashSet(s : Set[Integer]) : util.HashSet[Integer] = {
      (new util.HashSet[Integer]() /: s)((set,elem) => {
        set.add(elem)
        set
      })
    }

    return new MarkovChain(listOfVertices, toHashSet(initStates), toHashSet(targetStates))
  }

  //transforms a state of the rawDtmc into a Vertex
  private def stateToVertex(statesToIds : mutable.HashMap[String, Int])(state : State) : Vertex = {
    def transitionToEdge(t : (Double, String)) : Edge = {
      // Transitions are (probability, target key), but Edge takes target first.
      new Edge(statesToIds(t._2),t._1)
    }
    // The key is the valuation joined by commas, so it must match how statesToIds was built.
    val id = statesToIds(state.valuation.mkString(","))
    val edges = new util.ArrayList[Edge]
    for (t <- state.transitions){
      edges.add(transitionToEdge(t))
    }
    new Vertex(id,edges)
  }

  //Function to save the errors in a variable.
  private def saveErrors(msgs : ErrorMsgs) : Unit = {
    // Replaces, rather than extends, any earlier errors.
    errors = (new util.ArrayList[String]() /: msgs)((list,elem) => {
      list.add(elem)
      list
    })
  }

}
object ParserCall {
  def main(args : Array[String]) = {
    //for testing purposes
    val pc = new ParserCall(new CrowdsGenerator(5,4))
    val mc = pc.runParser()
    if (mc == null){
      println("There were errors:")
      for (e <- pc.errors.toArray) println("- "+e)
    } else {
      println("The following DTMC was generated:")
      println(mc.toString)
    }
  }
}
