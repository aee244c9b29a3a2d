package valvovel.syntaxtree

/**
 * Subclasses give separate terminal and target tests over one valuation.
 */
abstract class Property {
  def isTerminalState(variables: Map[String, Any]): Boolean

  def isTargetState(variables: Map[String, Any]): Boolean

  /**
   * AUB prints each terminal check only when this flag is true.
   */
  val debuginfo = false
}
