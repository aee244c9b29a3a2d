package valvovel.syntaxtree

case class TrueUA(a: ConditionExpr) extends Property {
  override def isTerminalState(variables: Map[String, Any]): Boolean = a.eval(variables)

  /**
   * With a left side of true, terminal and target are the same test.
   */
  override def isTargetState(variables: Map[String, Any]): Boolean = isTerminalState(variables)

  override def toString: String = "true U " + a
}
