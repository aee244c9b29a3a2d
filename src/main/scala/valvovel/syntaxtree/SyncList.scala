/*
 * Operator carrying a list of names, printed comma-separated between |[ and ]|.
 */
package valvovel.syntaxtree

case class SyncList(list: List[String]) extends AlgebraOperator
