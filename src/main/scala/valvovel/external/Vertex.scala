package valvovel.external

/**
 * Vertex of an exported Markov chain with its outgoing edges.
 */
class Vertex (
    id : Int,
    edges : java.util.ArrayList[Edge]
               ){
  def getId : Int = id
  def getEdges : java.util.ArrayList[Edge] = edges

  //For Debugging
  override def toString(): String = {
    val sb : StringBuffer = new StringBuffer
    val idString = id+" -> "
    val indent : Int =  idString.length
    sb.append(idString)
    // Later edges line up under the first; "2 -> " gives five spaces of indent.
    sb.append(edges.toArray.mkString("\n"+" " * indent))
    return sb.toString
  }
}
