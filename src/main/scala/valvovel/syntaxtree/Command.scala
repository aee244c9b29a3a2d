/*
 * Models a guarded command: a guard condition, the updates it applies and the labels it
 * synchronises on. The substitution methods build new commands from rewritten parts. By contrast,
 * expand, removeFromSyncList and renameSyncList overwrite the mutable updates or syncOn of this
 * same instance.
 */
package valvovel.syntaxtree

import Types._

object Command {

  def apply(guard: ConditionExpr, updates: Updates, syncOn: List[String]) =
    new Command(guard, updates, syncOn)

  def apply(guard: ConditionExpr, updates: Updates) =
    new Command(guard, updates, Nil)
}

class Command(val guard: ConditionExpr, var updates: Updates, var syncOn: List[String]) extends SyntacticElement {

  /**
   * Prints the sync labels joined by commas in brackets, then guard, arrow and updates; e.g.
   * labels a and b give "[a,b] g -> u;".
   */
  override def toString: String =
    "[" + (if (syncOn.isEmpty) "" else syncOn.mkString(",")) + "] " + guard.toString + " -> " + updates.toString + ';'

  def evalGuard(valuation: Valuation): Boolean = {
    val debuginfo = false

    guard.eval(valuation)
  }
  
  def isGuardSatisfiable = {
    val containedVars = guard.containedVars
    
    // TODO: Implement an evaluation counting up vars within their
    //        range and return whether guard ever was satisfied
    
    false
  }
  
  override def replaceWith(replaceMap: Map[String, MathExpr]): SyntacticElement = {
    val newGuard = (guard replaceWith replaceMap).asCondExpr
    val newUp = (updates replaceWith replaceMap).asUpdates
    // The result is a fresh command; the sync labels carry over untouched because they are names,
    // not expressions.
    Command(newGuard, newUp, syncOn)
  }

  override def replaceText(replaceMap: Map[String, String]): SyntacticElement = {
    val newGuard = (guard replaceText replaceMap).asCondExpr
    val newUp = (updates replaceText replaceMap).asUpdates
    // A label is renamed only when it matches a key exactly.
    val newSync = syncOn.map(s => SyntacticElement.replaceString(s, replaceMap))
    Command(newGuard, newUp, newSync)
  }

  def expand(varList: List[String]) =
    // Mutates this command in place rather than returning a copy.
    updates = updates.expand(varList)

  def removeFromSyncList(hide: List[String]) =
    // diff drops one occurrence per hidden entry: labels a, a minus a leave a.
    syncOn = syncOn.diff(hide)

  def renameSyncList(rename: List[(String, String)]) = {
    def doRename(in: String): String = {
      // The first pair with a matching source wins; labels with no pair keep their name.
      val op = rename.find(pair => pair._1 == in)
      op.map(pair => pair._2).getOrElse(in)
    }
    syncOn = syncOn.map(doRename)
  }
  
  /**
   * A new command reusing the same guard and updates objects, with an empty sync list.
   */
  def dropSyncList = Command(guard, updates)
}
