package valvovel

import valvovel.syntaxtree._
import valvovel.casestudies._
import valvovel.dtmc.DtmcGenerator
import valvovel.syntaxtree.Types.{errorMsg, noErrors}

/**
 * This is an encapsulating class for a prism parser for DTMCs.
 * 
 * @param pm The string from which we parse the program.
 * @param prop A property (can be omitted).
 */
class ValvoVel(pm: String, prop: Option[String]) {
  
  /**
   * Always true, so every parse prints the module and property banners below.
   */
  val debuginfo = true
  
  /**
   * Takes both the model string and the optional property from the case-study generator.
   */
  def this(csg: CaseStudyGenerator){
    this(csg.model, csg.property)
  }
  
  /**
   * Parses a module and a property from a given string, returns either the parsed syntax object or a list of errors.
   * @param pm The program string.
   * @param prop A property (given as a string).
   * @return Either a list of errors or the parsed program and property.
   */
  private def parse(pm: String, prop: Option[String]): Either[List[String], (SystemModule, Option[Property])] = {
    val stg = new SyntaxTreeGenerator()
    var property: Option[Property] = None
    
    //Generating Syntax Tree
    println("Parsing input...")
    var sysmod: Option[SystemModule] = None
    var expansions: List[Types.Expansion] = Nil
    // sysmod is set only on the success path, so a non-empty error list always means sysmod is
    // still None.
    val synModErrors = stg.generateSyntaxTree(pm) match {
      case Left(msg) => errorMsg("Parse error: "+msg)
      case Right(result) => {
        val gen = new SyntacticSystemGenerator(result)
        gen.getSystem match {
          case Left(errors) => errors
          case Right(module) => {
            sysmod = Some(module)
            expansions = gen.expansions
            noErrors
          }
        }
      }
    }
    
    //Error handling
    if(synModErrors != noErrors) return Left(synModErrors)
    if(debuginfo){
      println("~"*80)
      println("~"*33+" STILL THERE "+"~"*34)
      println("~"*80)
      println(sysmod.getOrElse("No system module generated."))
      println("~"*80)
      println("~"*31+" PARSE PROPERTY "+"~"*32)
      println("~"*80)
    }
    
    //Property parsing
    if(prop != None){
      // A property that fails to parse aborts the whole parse, even if the module parsed cleanly.
      new PropertyParser().parseProperty(prop.get) match {
        case Left(msg) => return Left(errorMsg("There was a problem parsing the property:"+msg))
        // Formulas, then constants, are expanded in the property as in the model.
        case Right(parsedProperty)=> property = Some(expansions.foldLeft(parsedProperty)(_ replaceWith _))
      }
    }
    
    if(debuginfo){
      println(property.getOrElse("None given."))
      println("~"*80)
      println("~"*32+" GENERATE DTMC "+"~"*33)
      println("~"*80)
    }
    
    // Auto-tupled into Right((mod, property)).
    sysmod.map((mod) => Right(mod, property))
      .getOrElse(Left(errorMsg("No system module generated.")))
  }
  
  /**
   * A precomputed value array becomes the single initial state; a syntactic init section gives
   * every valuation within the variable ranges (in varList order) that satisfies its condition.
   */
  private def generateInitialStates(sysmod: SystemModule):List[Array[Int]] = {
    sysmod.init match {
      case Left(initValues) => List(initValues)
      case Right(initsec) => sysmod.varList.foldRight(List(List[Int]()))((v, rest) =>
          for (i <- (v._2 to v._3).toList; r <- rest) yield i :: r)
        .filter(s => initsec.cond.evalAsBool(sysmod.varList.map(_._1).zip(s).toMap)).map(_.toArray)
    }
  }
  
  /**
   * Tries to parse given module and property and creates a DTMC generator from it.
   * @return Either a list of errors or the generator for the DTMC of the program
   */
  def runParser: Either[List[String], DtmcGenerator] = {
    parse(pm,prop) match {
      case Left(errors) => Left(errors)
      case Right((sysmod, property)) => {
        // Initial states are computed eagerly, from the init values or the init section.
        Right(new DtmcGenerator(sysmod, generateInitialStates(sysmod), property))
      }
    }
  }
}

object ValvoVel {
  val generator = new CrowdsGenerator(4, 3)
  
  def main(args: Array[String]){
    println("-"*80)
    println("Input to be parsed:")
    val pm = generator.model
    println(pm)
    println("-"*80)
    
    val p = new ValvoVel(pm, generator.property)
    // The companion object can call the private parse; only success or failure is reported, and no
    // DTMC is built.
    p.parse(pm, generator.property) match {
      case Left(errors) => {
        println("The following error(s) occurred:")
        print(errors.map("- "+_+'\n'))
      }
      case Right(_) => {
        println("Parsed successfully!")
      }
    }
  }
}
