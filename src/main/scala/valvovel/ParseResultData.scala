/*
 * Mutable store for one ParseResult's sorted blocks and derived outputs. propagateError records
 * into the owner's errors, which blocks any further data access.
 */
package valvovel

import valvovel.syntaxtree._

class ParseResultData(enclosing: ParseResult) {

  var modules : List[Module] = Nil
  var globalvars : List[Variable] = Nil
  var constants = Map[String,MathExpr]()
  var formulas = Map[String,MathExpr]()
  var labels : List[Label] = Nil
  var initsec : Option[InitSection] = None
  var system : Option[syntaxtree.System] = None
  var modeltype : Option[ModelType] = None

  var systemModule : Option[Module] = None
  var initstate : Option[Array[Int]] = None

  def propagateError(error : String) = enclosing.errors ::= error

  /**
   * Computed on first access from modules and globalvars as they are then, so later changes to
   * either are not reflected.
   */
  lazy val varList : List[Types.SimplifiedVar] = findVariables

  private def findVariables : List[Types.SimplifiedVar] = {
    val localvars = modules.map(_.vars).flatten
    (globalvars ++ localvars).map(Variable.var2Tuple(_))
  }

}
