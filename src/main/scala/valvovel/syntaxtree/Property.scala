/*
 * Interface for properties that classify valuations as terminal or target states and substitute
 * via an expansion.
 */
package valvovel.syntaxtree

import valvovel.syntaxtree.Types.{Expansion, Valuation}

abstract class Property {
  def isTerminalState(variables: Valuation): Boolean

  def isTargetState(variables: Valuation): Boolean

  def replaceWith(replaceMap: Expansion): Property

  val debuginfo = false
}
