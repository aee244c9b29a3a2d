package valvovel.syntaxtree

case class AUB(a: ConditionExpr, b: ConditionExpr) extends Property {
  def evalAB(variables: Map[String, Any]): Tuple2[Boolean, Boolean] = {
    (a.eval(variables), b.eval(variables))
  }

  override def isTerminalState(valuation: Map[String, Any]): Boolean = {
    val (aHolds, bHolds) = evalAB(valuation)
    // Terminal once a fails or b holds; a false, b false gives true.
    val result = ! aHolds || bHolds
    if (debuginfo) println(" -- Value: " + result)
    result
  }

  override def isTargetState(valuation: Map[String, Any]): Boolean = {
    // Success depends on b alone; a is not evaluated here.
    val bHolds = b.eval(valuation)
    bHolds
  }

  override def toString: String = "" + a + " U " + b
}
