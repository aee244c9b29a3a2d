/*
 * Lets casts be written as methods, such as elem.asCommand, each delegating to the matching
 * conversion in SyntacticElement, which throws MatchError for an element of another type.
 */
package valvovel.syntaxtree

import Types._

class RichSyntacticElement(elem: SyntacticElement) {
  def asModule: Module = SyntacticElement.se2Module(elem)

  def asLabel: Label = SyntacticElement.se2Label(elem)

  def asVar: Variable = SyntacticElement.se2Var(elem)

  def asUpdates: Updates = SyntacticElement.se2Updates(elem)

  def asCommand: Command = SyntacticElement.se2Command(elem)

  def asMathExpr: MathExpr = SyntacticElement.se2MathExpr(elem)

  def asCondExpr: ConditionExpr = SyntacticElement.se2CondExpr(elem)

  def asTerminal: Terminal = SyntacticElement.se2Terminal(elem)

  def asIdent: Ident = SyntacticElement.se2Ident(elem)
}
