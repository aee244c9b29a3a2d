/*
 * The companion supplies implicit downcasts from the abstract element to concrete node types, plus
 * a string lookup helper. The abstract class gives identity defaults for both substitution
 * methods, which subclasses override.
 */
package valvovel.syntaxtree

object SyntacticElement {
  import scala.language.implicitConversions

  /**
   * Returns the mapped value for an exact key, else s unchanged; with a mapped to b, "a" becomes
   * "b" but "ab" stays.
   */
  def replaceString(s: String, replaceMap: Map[String, String]): String = {
    replaceMap.get(s) match {
      case None => s
      case Some(x) => x
    }
  }

  /**
   *
   * enrich syntactic elements with some syntactic sugar
   */
  implicit def toRichSE(se: SyntacticElement): RichSyntacticElement = {
    new RichSyntacticElement(se)
  }

  /**
   * Each conversion is a one-case match, so an element of another type throws MatchError instead
   * of converting.
   */
  implicit def se2Module(se: SyntacticElement): Module = se match {
    case m: Module => m
  }

  implicit def se2Label(se: SyntacticElement): Label = se match {
    case l: Label => l
  }

  implicit def se2Var(se: SyntacticElement): Variable = se match {
    case v: Variable => v
  }

  implicit def se2Updates(se: SyntacticElement): Updates = se match {
    case u: Updates => u
  }

  implicit def se2Command(se: SyntacticElement): Command = se match {
    case c: Command => c
  }

  implicit def se2MathExpr(se: SyntacticElement): MathExpr = se match {
    // The expression conversions also simplify, so the result may be a different object than the
    // one passed in.
    case expr: MathExpr => expr.simplify
  }

  implicit def se2CondExpr(se: SyntacticElement): ConditionExpr = se match {
    case expr: ConditionExpr => expr.simplify
  }

  implicit def se2Terminal(se: SyntacticElement): Terminal = se match {
    case term: Terminal => term.simplify
  }

  implicit def se2Ident(se: SyntacticElement): Ident = se match {
    case id: Ident => id
  }
}

abstract class SyntacticElement {

  /**
   * Default for elements with nothing to substitute: the same instance comes back.
   */
  def replaceWith(replaceMap: Map[String, MathExpr]): SyntacticElement = {
    this
  }

  def replaceText(replaceMap: Map[String, String]): SyntacticElement = {
    this
  }
}
