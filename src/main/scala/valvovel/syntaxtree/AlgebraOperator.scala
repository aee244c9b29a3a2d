/*
 * Renders each operator subclass as its textual symbol; SyncList(List("a","b")) prints |[a,b]|.
 */
package valvovel.syntaxtree

abstract class AlgebraOperator extends SyntacticElement {
  override def toString = this match {
    case Async() => "|||"
    case SyncShared() => "||"
    case SyncList(l) => "|[" + l.head + l.tail.map("," + _).mkString + "]|"
  }
}
