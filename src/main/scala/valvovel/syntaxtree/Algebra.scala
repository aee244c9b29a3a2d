package valvovel.syntaxtree

abstract class Algebra extends SyntacticElement{

  /**
   * Debug print flag
   */
  val debuginfo = false

  /**
   * Expand the algebra.
   * This will work if the operands in the algebra are named module definitions,
   * whose hidden actions or renamings are applied to the module found.
   * TODO: Non-expandable ones
   * @param modules Modules that need to be expanded by this Algebra
   * @return The expanded algebra, with no modifiers
   */
  def expand(modules:List[Module]):Algebra={

    // Only named operands and binary operators are handled; a parenthesised operand or an already
    // expanded one stops with an error.
    this match{
      case AlgebraOperand(Left(a),renamings)=>
        if(debuginfo)
          println("Wooho, expandin " + a + "!")

        // The first module with a matching name is used; an unknown name stops with an error.
        val oldmod = modules.find((m:Module) => m.name == a) match {
          case None => sys.error("No module of name " + a)
          case Some(x) => x
        }

        //Do the actual modifications.
        renamings match{
          case Left(hidden) => oldmod.hide(hidden)
          case Right(renamed) => oldmod.rename(renamed)
        }

        ExpandedAlgebraOperand(Left(oldmod))

      case AlgebraBinOp(l,r,op)=>
        AlgebraBinOp(l.expand(modules),r.expand(modules),op)

      case _ => sys.error("Shouldn't be reachable (Algebra expansion)...")

    }
  }

  /**
   * Perform the actual composition of the modules.
   * The resulting module is named after both operand modules and the operator joining them.
   * @return The resulting, compound Module
   */
  def recursiveComposition():Module={
    this match{
      case ExpandedAlgebraOperand(Left(m)) => m
      case ExpandedAlgebraOperand(Right(a)) => a.recursiveComposition()
      // Both operands are composed first, so nested operators are built bottom-up.
      case binOp @ AlgebraBinOp(p1,p2,op)=>
        val m1 = p1.recursiveComposition()
        val m2 = p2.recursiveComposition()

        //Temporary name, should be unique at least
        val newName = "m_(" + m1.name + " " + op.toString + " " + m2.name + ")"
        println("Creating module " + newName + "...")

        val newVars = m1.vars ++ m2.vars
        val newRenaming:Option[(String,List[(String,String)])] = None

        //Whether a command is not affected by synchronization
        def notSynced(m1:Module,m2:Module)(c:Command):Boolean={
          // A command counts as synced if any of its actions is synced under this operator.
          !c.syncOn.exists((a:String) => binOp.syncOn(a,m1,m2))
        }

        //Add the ones not synchronized in m1
        val unchanged1 = m1.commands.filter((c:Command) => notSynced(m1,m2)(c))
        unchanged1.map(c => c.expand(m2.varNames))

        //And the m2 ones
        val unchanged2 = m2.commands.filter((c:Command) => notSynced(m1,m2)(c))
        unchanged2.map(c => c.expand(m1.varNames))

        val unchangedCommands = unchanged1 ++ unchanged2

        if(debuginfo)
          println(unchangedCommands.size + " commands remain unchanged")

        //Combine two synchronized commands into one
        def compose(c1:Command,c2:Command):Command={
          val newGuard = new BooleanOp(c1.guard,c2.guard,"&")
          val newSync = (c1.syncOn ++ c2.syncOn).distinct

          def updateProduct(upA:(MathExpr,List[(String,MathExpr)]),upB:(MathExpr,List[(String,MathExpr)])):(MathExpr,List[(String,MathExpr)])={
            (new BinaryOp(upA._1,upB._1,"*").simplify,(upA._2 ++ upB._2).distinct)
          }
          // Every update of c1 is paired with every update of c2, so two and three updates give
          // six, each with the product of both leading expressions and the joined assignment
          // lists.
          val newUpList = {for(upA <- c1.updates.update; upB <- c2.updates.update) yield updateProduct(upA,upB)}

          Command(newGuard, Updates(newUpList),newSync)
        }

        //Generate the synchronized ones
        def generateSynced(c1:Command,syncWith:List[Command]):List[Command]={
          // Partners are m2 commands sharing at least one action with c1.
          val combineWith=syncWith.filter((x:Command)=>(x.syncOn intersect c1.syncOn) != Nil)
          if(combineWith.isEmpty){
            println("ERROR: Failed syncing")
          }

          // One composed command per partner; with no partner c1 contributes nothing.
          for(c2 <- combineWith) yield compose(c1,c2)
        }

        val syncedCommandsM1 = m1.commands.filter((c:Command) => !(notSynced(m1,m2)(c)))
        val syncedCommandsM2 = m2.commands.filter((c:Command) => !(notSynced(m1,m2)(c)))

        // Only m1's synced commands drive the pairing, so a synced m2 command appears only inside
        // a pair.
        val generatedCommands = syncedCommandsM1.map((c:Command) => generateSynced(c,syncedCommandsM2))

        val newCommands = unchangedCommands ++ generatedCommands.flatten

        println("New vars: " + newVars.size)

        val res = new Module(newName, newVars, newCommands,newRenaming)

        if(debuginfo)
          println(res)

        res
      case _=>
        println(toString)
        sys.error("Modules haven't been expanded prior to composition")
    }
  }

  private def renamingToString(e:(String,String)):String = {
    e._1 + "<-" + e._2
  }

  override def toString:String={
    def modifiersToString(mod : Either[List[String], List[(String,String)]]):String={
      mod match{
        // Hidden actions print as " / {a,b}" and renamings as " {a<-b}"; an empty list prints
        // nothing.
        case Left(list)=>if (list == Nil) "" else " / {" + list.head + list.tail.map((s:String)=>","+s).mkString + "}"
        case Right(list)=>if (list == Nil) "" else " {" + renamingToString(list.head) + list.tail.map((s:(String,String))=>"," + renamingToString(s)).mkString + "}"
      }
    }
    this match{
      case AlgebraBinOp(l,r,op)=>l.toString+op.toString+r.toString
      case AlgebraOperand(arg,mod)=>
        val operandString=arg match{
          case Left(s)=>s
          case Right(a)=>"("+a.toString+")"}
        val modifierString=modifiersToString(mod)
        operandString+modifierString

      case ExpandedAlgebraOperand(arg)=>
        arg match{
          case Left(m)=>m.name
          case Right(a)=>"("+a.toString+")"
        }
    }
  }
}
