/*
 * Joins two algebra terms under an operator and decides which actions make two modules
 * synchronize.
 */
package valvovel.syntaxtree

case class AlgebraBinOp(l:Algebra,r:Algebra,op:AlgebraOperator) extends Algebra{
  def syncOn(action:String,m1:Module,m2:Module):Boolean={
    op match{
      case Async() => false
      case SyncShared()=> m1.hasAction(action) && m2.hasAction(action)
      case SyncList(on)=>on.contains(action)
    }
  }
}
