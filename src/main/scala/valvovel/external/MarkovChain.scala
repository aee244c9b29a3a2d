package valvovel.external

import java.util

/**
 * Representation of the created Markov chain to be returned to java.
 */
class MarkovChain(val vertices : util.ArrayList[Vertex],
                  val initStates : util.HashSet[Integer],
                  val targetStates : util.HashSet[Integer]){
  /**
   * Java-style getters that return the same collections the vals expose.
   */
  def getVertices : util.ArrayList[Vertex] = vertices
  def getInitStates = initStates
  def getTargetStates = targetStates
  //For Debugging
  override def toString() : String = {
    val sb : StringBuffer = new StringBuffer
    // Each vertex goes on its own line, in list order.
    vertices.toArray.foreach(v => sb.append(v+"\n"))
    println("Me was called.")
    return sb.toString
  }
}
