/*
 * Encodes "true U a": one condition whose truth makes a state both terminal and target;
 * substitution builds a new TrueUA.
 */
package valvovel.syntaxtree

import valvovel.syntaxtree.Types.{Expansion, Valuation}

case class TrueUA(a: ConditionExpr) extends Property {
  override def isTerminalState(variables: Valuation): Boolean = a.eval(variables)

  override def isTargetState(variables: Valuation): Boolean = isTerminalState(variables)

  override def replaceWith(replaceMap: Expansion): Property = TrueUA(a.replaceWith(replaceMap).asCondExpr)

  override def toString: String = "true U " + a
}
