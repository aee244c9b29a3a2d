package valvovel.external

/**
 * Edge of an exported Markov chain: target vertex id and transition probability.
 */
class Edge(
   target: Int,
   probability: Double){

  def getTarget = {
    target
  }

  def getProbability = {
    probability
  }
  //For debugging
  override def toString(): String ={
    // Prints as "target : probability", for example "3 : 0.5".
    target+" : "+probability
  }
}
