/*
 * Models declared variables as integer ranges: an integer variable keeps bound and initial-value
 * expressions and evaluates them to Int when asked, while a boolean variable has the fixed range 0
 * to 1. Both rebuild themselves under expansions or text replacements, and the companion lets a
 * variable stand in implicitly for an identifier-lower-upper triple.
 */
package valvovel.syntaxtree

abstract sealed class Variable extends SyntacticElement {
  def ident: String
  def getLower: Int
  def getUpper: Int
  def getInit: Option[Int]
}

import SyntacticElement._
import Types._

case class IntVar(ident: String, lower: MathExpr, upper: MathExpr, init: Option[MathExpr]) extends Variable {
  /**
   * Bounds are evaluated again on every call, not cached.
   */
  def getLower = lower.evalAsInt
  def getUpper = upper.evalAsInt
  def getInit = init.map(_.evalAsInt)

  override def replaceWith(replaceMap: Expansion): SyntacticElement = {
    val newLower = (lower replaceWith replaceMap).asMathExpr
    val newUpper = (upper replaceWith replaceMap).asMathExpr
    // A missing initial value stays None instead of failing.
    val newInit  = for (expr <- init) yield (expr replaceWith replaceMap).asMathExpr
    new IntVar(ident, newLower, newUpper, newInit)
  }

  override def replaceText(replaceMap: StringReplacements): SyntacticElement = {
    val newIdent: String   = replaceString(ident,replaceMap)
    val newLower: MathExpr = (lower replaceText replaceMap).asMathExpr
    val newUpper: MathExpr = (upper replaceText replaceMap).asMathExpr
    val newInit: Option[MathExpr] = for (expr <- init) yield (expr replaceText replaceMap).asMathExpr
    new IntVar(newIdent,newLower,newUpper,newInit)
  }

  /**
   * Bounds print as expressions but the initial value prints evaluated, e.g. "x : [0..N] init 3".
   */
  override def toString = ident + " : [" + lower + ".." + upper + "]" + (init map (" init " + _.evalAsInt) getOrElse "")
}

case class BoolVar(ident: String, init: Option[ConditionExpr]) extends Variable {
  def getLower = 0
  def getUpper = 1
  def getInit = init.map(_.evalAsInt)

  override def replaceWith(replaceMap: Expansion): SyntacticElement = {
    val newInit  = for (expr <- init) yield (expr replaceWith replaceMap).asCondExpr
    // The identifier is kept here; only replaceText renames it.
    copy(init = newInit)
  }

  override def replaceText(replaceMap: StringReplacements): SyntacticElement = {
    val newIdent  = replaceString(ident,replaceMap)
    val newInit   = init.map(expr => (expr replaceText replaceMap).asCondExpr)
    new BoolVar(newIdent,newInit)
  }

  override def toString = ident + " : [0..1]" + (init map (" init " + _.evalAsInt) getOrElse "")
}

object Variable {
  /**
   * The initial value is dropped, and the bounds are evaluated at conversion.
   */
  implicit def var2Tuple(v: Variable): SimplifiedVar = (v.ident,v.getLower,v.getUpper)
}
