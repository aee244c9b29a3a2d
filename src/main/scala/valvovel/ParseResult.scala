/*
 * Sorts parsed top-level blocks into a ParseResultData at construction and records errors for
 * duplicate sections or missing modules. Code reaches the data only through modifyData or <<, and
 * the function runs only while no error has been recorded. getSystem then turns completed data
 * into a SystemModule, or returns error messages.
 */
package valvovel

import valvovel.syntaxtree._

/** keeps intermediate parsing results */
class ParseResult(result : List[Block]) {

  var errors : List[String] = Nil
  private var state : Option[ParseResultData] = Some(new ParseResultData(this))

  /**
   * The first call after any error sets state to None for good, so the data stays unreachable even
   * if errors is later emptied.
   */
  private def getData : Option[ParseResultData] = {
    if(errors.nonEmpty)
      state = None
    state
  }

  def modifyData(f: ParseResultData => Unit) : Option[Unit] =
    getData.map(f(_))

  /**
   * Returns this so calls chain, as in pr << f << g, where g runs only if f recorded no error.
   */
  def <<(f: ParseResultData => Unit) : ParseResult = { modifyData(f); this }

  /** build the system module or list errors on failure */
  def getSystem() : Either[List[String],SystemModule] =
    if(errors.nonEmpty) Left(errors)
    else {
      state match {
        case None => Left(List(
          "Computation failed somewhere, but no error message was provided..."))
        case Some(data) =>
          // Initialization comes from the init section or from initstate, and the getOrElse below
          // prefers the init section when both exist.
          if (data.initsec.isEmpty && data.initstate.isEmpty)
            Left(List("Couldn't generate initialization info"))
          else
            data.systemModule match {
              case None => Left(List("Couldn't generate system module."))
              case Some(module) => Right(new SystemModule(
                data.varList, module.commands.map(_.dropSyncList),
                data.initsec.map(Right(_)).getOrElse(Left(data.initstate.get))))
            }
      }
    }

  private def fillinBlocks(result : List[Block]) : Option[Unit] =
    modifyData { data =>
      // Modules, globals and labels are prepended, so these lists end up in reverse source order.
      // A repeated constant or formula name keeps its last definition.
      result.map(_ match {
        case x: Module => data.modules ::= x
        case GlobalVar(v) => data.globalvars ::= v
        case Constant(_,name,expr) => data.constants += name -> expr
        case Formula(name,expr) => data.formulas += name -> expr
        case x: Label => data.labels ::= x
        case x: InitSection =>
          if (data.initsec.isEmpty) data.initsec = Some(x)
          else errors ::= "Multiple init sections defined"
        case x: System =>
          if (data.system.isEmpty) data.system = Some(x)
          else errors ::= "Multiple system sections defined"
        case x: ModelType =>
          if (data.modeltype.isEmpty) data.modeltype = Some(x)
          else errors ::= "Multiple model type definitions"
      })
      if (data.modules.isEmpty)
        errors ::= "No module defined"
    }

  fillinBlocks(result)

  override def toString() : String = {
    val sb = new StringBuffer
    sb.append("#"*60+'\n')
    modifyData { data =>
      data.globalvars.foreach(v => sb.append("global "+v.toString+";\n"))
      data.constants.foreach(c => sb.append("const "+c._1+" = "+c._2.toString+";\n"))
      data.formulas.foreach(f => sb.append(f._1+" = "+f._2.toString+'\n'))
      data.modules.foreach(m => sb.append(m.toString()+'\n'))

      sb.append(data.initsec.map(x => "Initialization: "+x.cond+'\n')
                       .getOrElse("No init section.\n"))
      sb.append(data.system.map(x => "System synchronization:\n"+x+'\n')
                       .getOrElse("No system synchronization section.\n"))
    }
    sb.append("#"*60+'\n')
    sb.toString
  }

}
