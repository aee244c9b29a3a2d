/*
 * Encodes a property written "a U b" over two condition expressions, evaluating both against a
 * valuation to classify states.
 */
package valvovel.syntaxtree

import valvovel.syntaxtree.Types.{Expansion, Valuation}

case class AUB(a: ConditionExpr, b: ConditionExpr) extends Property {
  def evalAB(variables: Valuation): (Boolean, Boolean) = {
    (a.eval(variables), b.eval(variables))
  }

  override def isTerminalState(valuation: Valuation): Boolean = {
    val (aHolds, bHolds) = evalAB(valuation)
    // A state is terminal when a fails or b holds; for a=true, b=false this gives false, the only
    // non-terminal case.
    val result = ! aHolds || bHolds
    if (debuginfo) println(" -- Value: " + result)
    result
  }

  override def isTargetState(valuation: Valuation): Boolean = {
    b.eval(valuation)
  }

  override def replaceWith(replaceMap: Expansion): Property =
    AUB(a.replaceWith(replaceMap).asCondExpr, b.replaceWith(replaceMap).asCondExpr)

  override def toString: String = "" + a + " U " + b
}
