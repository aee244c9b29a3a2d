/*
 * Defines the top-level blocks of a model description as a sealed case-class hierarchy. Each block
 * renders itself back to source text through toString. replaceWith rebuilds the blocks that
 * contain expressions or variables, and leaves the rest as they are. Module also supports textual
 * renaming, hiding or renaming of sync actions through its commands, and lookup of the actions and
 * variable names it uses.
 */
package valvovel.syntaxtree

import SyntacticElement._
import Types._

sealed abstract class Block extends SyntacticElement {
  /**
   * Only Module, InitSection, GlobalVar, Constant and Label are rebuilt. System, Formula and
   * ModelType come back as the same instance, so their expressions are not substituted.
   */
  override def replaceWith(replaceMap: Expansion): SyntacticElement = {
    this match {
      case m: Module => replaceModule(m, replaceMap)
      case InitSection(cond) => {
        val newExpr  = cond.replaceWith(replaceMap).asMathExpr
        InitSection(newExpr)
      }
      case s: System => s
      case GlobalVar(vari) => GlobalVar(vari.replaceWith(replaceMap).asVar)
      case Constant(typ, name, expr) => {
        val newExpr = expr.replaceWith(replaceMap).asMathExpr
        Constant(typ, name, newExpr)
      }
      case f: Formula => f
      case Label(name, cond) => {
        val newExpr = cond.replaceWith(replaceMap).asMathExpr
        Label(name, newExpr)
      }
      case t: ModelType => t
    }
  }

  /**
   * Unlike replaceText, this keeps the module's renaming as it was.
   */
  def replaceModule(m: Module, replaceMap: Expansion): Module = {
    val newVars = m.vars.map(_.replaceWith(replaceMap).asVar)
    val newCommands = m.commands.map(_.replaceWith(replaceMap).asCommand)
    new Module(m.name, newVars, newCommands, m.renaming)
  }
}

case class ModelType(typ: String) extends Block {
  override def toString = typ
}

case class GlobalVar(vari: Variable) extends Block {
  override def toString = "global " + vari.toString
}

case class Constant(typ: String, name: String, expr: MathExpr) extends Block {
  override def toString = "const " + typ + ' ' + name + " = " + expr.toString
}

case class Formula(name: String, expr: MathExpr) extends Block {
  override def toString = "formula " + name + " = " + expr.toString
}

case class Label(name: String, cond: MathExpr) extends Block {
  override def toString = "label " + name + " = " + cond.toString
}

case class InitSection(cond: MathExpr) extends Block {
  override def toString = cond.toString
}

case class System(alg: Algebra) extends Block {
  override def toString = alg.toString
}

case class Module(name: String, vars: List[Variable], commands: List[Command], renaming: Option[(String, List[(String, String)])]) extends Block {
  override def toString = {
    // The terminator is appended after the last entry too, so vars a and b give "a;\nb;\n".
    val varString = vars.map(_.toString).mkString("", ";\n", ";\n")
    val commString = commands.map(_.toString).mkString("", "\n", "\n")
    "module " + name + renamingToString + '\n' + varString + '\n' + commString + '\n' + "endmodule"
  }

  private def renamingToString: String = {
    // With no renaming this yields an empty string. Otherwise it yields " = " followed by the
    // source module name and the bracketed pairs.
    renaming.map(pair => " = " + pair._1 + '[' + pair._2.mkString(" // ") + ']').getOrElse("")
  }

  // The renaming is not carried over to the text-replaced module
  override def replaceText(replaceMap: StringReplacements): SyntacticElement = {
    val newName: String = SyntacticElement.replaceString(name, replaceMap)
    val newVars: List[Variable] = vars.map(_.replaceText(replaceMap).asVar)
    val newCommands: List[Command] = commands.map(_.replaceText(replaceMap).asCommand)
    new Module(newName, newVars, newCommands, None)
  }

  def hide(hideList: List[String]): Unit = {
    // The mapped results are discarded, so any effect must come from the commands updating their
    // own sync lists.
    commands.map(c => c.removeFromSyncList(hideList))
  }

  def rename(renameList: List[(String, String)]): Unit = {
    commands.map(c => c.renameSyncList(renameList))
  }

  /**
   * True when at least one command lists the action in syncOn. It is false for a module with no
   * commands.
   */
  def hasAction(action: String) = commands.exists(_.syncOn.contains(action))

  /**
   * Computed once, on first access.
   */
  lazy val varNames = vars.map(_.ident)
}
