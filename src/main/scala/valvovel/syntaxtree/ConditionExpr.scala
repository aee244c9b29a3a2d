package valvovel.syntaxtree

import valvovel.syntaxtree.Types.{Valuation, Expansion, StringReplacements}

/**
  * A build block for conditions. Note that conditions can be used recursively (see BooleanOp)
  */
sealed abstract class ConditionExpr extends SyntacticElement {
  /**
    * Evaluate the expression. Fails if the expression contains non-constant expressions!
    * @return true or false
    */
  def eval: Boolean
  /**
   * Gives 1 for true and 0 for false, the same encoding convertToMathExpr uses.
   */
  def evalAsInt: Int = if (eval) 1 else 0


  /**
    * Folds over the condition tree, applying one function per kind of node.
    */
  protected def exprFold[T](withValue: Boolean => T, withIdent: Ident => T, withNegation: T => T,
    withComparison: (MathExpr,MathExpr,String) => T, withBinOp: (T,T,String) => T)
    (e: ConditionExpr): T =
  {
    def fold(expr: ConditionExpr): T = exprFold(withValue, withIdent, withNegation, withComparison, withBinOp)(expr)

    // Children of Negation and BooleanOp are folded before their node, but Comparison operands
    // reach withComparison unfolded.
    e match {
      case Val(value) => withValue(value)
      case IdentVal(ident) => withIdent(ident)
      case Negation(expr) => withNegation(fold(expr))
      case Comparison(m1,m2,op) => withComparison(m1,m2,op)
      case BooleanOp(e1,e2,op) => withBinOp(fold(e1), fold(e2), op)
      case _ => sys.error("Unexhaustive match?!")
    }
  }

  /**
    * Replaces identifier found in the argument with the mappings in the map.
    * @param replaceMap Replacement map
    * @return A copy of "this", but with identifier replaced according to the map
    */
  override def replaceWith(replaceMap: Expansion): SyntacticElement =
    exprFold[ConditionExpr](
      { b:Boolean => Val(b) },
      { ident:Ident => ident.replaceWith(replaceMap) match {
          case i:Ident => IdentVal(i)
          case c:ConditionExpr => c.simplify
          case m:MathExpr => Comparison(m, MathExpr.one, "=").simplify
          case _ => sys.error("Invalid subexpression?!")
        }
      },
      { Negation(_) },
      { (m1,m2,op) => Comparison(m1.replaceWith(replaceMap).asMathExpr,m2.replaceWith(replaceMap).asMathExpr,op) },
      { BooleanOp(_,_,_) }
    )(this)

  override def replaceText(replaceMap: StringReplacements): SyntacticElement =
    exprFold[ConditionExpr](
      { b:Boolean => Val(b) },
      { ident:Ident => IdentVal(ident.replaceText(replaceMap).asIdent) },
      { Negation(_) },
      { (m1,m2,op) => Comparison(m1.replaceText(replaceMap).asMathExpr,m2.replaceText(replaceMap).asMathExpr,op) },
      { BooleanOp(_,_,_) }
    )(this)

  /**
    * Converts the condition expression into a pure mathematical expression. That is easily possible
    * because true and false are basically equivalent to 1 and 0
    * @return The expression, now as an MathExpr
    */
  def convertToMathExpr: MathExpr = {
    exprFold[MathExpr](
      { b:Boolean => if (b) MathExpr.one else MathExpr.zero },
      { TerminalFactor(_) },
      { e => ConditionOp(Comparison(e,MathExpr.intExpr(0),"="),MathExpr.intExpr(1),MathExpr.intExpr(0)).simplify },
      { (m1,m2,op) => ConditionOp(Comparison(m1,m2,op),MathExpr.intExpr(1),MathExpr.intExpr(0)).simplify },
      { (e1,e2,op) => ConditionOp(op match {
          // Inputs are 0/1, so the sum is 2 only when both are 1; for "|" a sum of at least 1
          // means one holds, and for "=>" e1 <= e2 fails only for 1 and 0.
          case "&" => Comparison(BinaryOp(e1, e2, "+"), MathExpr.intExpr(2), "=")
          case "|" => Comparison(BinaryOp(e1, e2, "+"), MathExpr.intExpr(1), ">=")
          case "=>" => Comparison(e1, e2, "<=")
      }, MathExpr.intExpr(1), MathExpr.intExpr(0)).simplify }
    )(this)
  }

  /**
    * Evaluate the expression with the help of a valuation. Fails if expression contains undefined identifiers.
    * @param valuation A valuation of the form Map( "identifier" -> value )
    * @return The evaluated expression
    */
  def eval(valuation: Valuation): Boolean =
    exprFold[Boolean](
      { b:Boolean => b },
      { ident:Ident => valuation(ident.name) == 1 },
      { b:Boolean => !b },
      { (m1:MathExpr,m2:MathExpr,op:String) =>
        val lhs = m1.evalAsDouble(valuation)
        val rhs = m2.evalAsDouble(valuation)
        op match {
          case "<" => lhs < rhs
          case "<=" => lhs <= rhs
          case "=" => lhs == rhs
          case "!=" => lhs != rhs
          case ">=" => lhs >= rhs
          case ">" => lhs > rhs
        }
      },
      { (val1:Boolean,val2:Boolean,op:String) =>
        op match {
          case "&" => val1 & val2
          case "|" => val1 | val2
          case "=>" => !val1 | val2
        }
      }
    )(this)

  /**
    * converts the syntax tree back to the syntax of the prism language
    */
  override def toString: String =
    exprFold[String](
      { b:Boolean => if (b) "true" else "false" },
      { x => '(' + x.toString + "=1)" },
      { s => '!' + s },
      { (m1,m2,op) => "(" + m1 + ' ' + op + ' ' + m2 + ')' },
      { (s1,s2,op) => '(' + s1 + ' ' + op + ' ' + s2 + ')' }
    )(this)

  /**
    * Simplify an expression (for instance true&&false will become false).
    * For internal use only!
    * @return The simplified condition
    */
  protected[syntaxtree] def simplify: ConditionExpr =
    exprFold[ConditionExpr](
      { Val(_) },
      { IdentVal(_) },
      { e =>  if (e.isValue) Val(!e.eval) else Negation(e) },
      { (m1,m2,op) =>
        val m1new = m1.simplify
        val m2new = m2.simplify
        // Both sides must reduce to numbers before the comparison can be evaluated to a constant.
        if (m1new.isNumber && m2new.isNumber)
          Val(Comparison(m1new,m2new,op).eval)
        else
          Comparison(m1new,m2new,op)
      },
      { (e1,e2,op) =>
        // Folds only when both sides are constants, so false & x is kept as a BooleanOp.
        if (e1.isValue && e2.isValue)
          Val(BooleanOp(e1,e2,op).eval)
        else
          BooleanOp(e1,e2,op)
      }
    )(this)


  /**
    * Check if the expression represents a constant value
    */
  def isValue: Boolean = this match {
    case v:Val => true
    case _ => false
  }

  /**
    * @return A list of the names of all contained variables in the condition.
    */
  def containedVars: List[String] = this match {
    case v:Val => List()
    case IdentVal(ident) => List(ident.name)
    // distinct drops duplicates, so a variable named on both sides is listed once.
    case Comparison(m1,m2,_) => (m1.containedVars ++ m2.containedVars).distinct
    case Negation(expr) => expr.containedVars
    case BooleanOp(e1,e2,_) => (e1.containedVars ++ e2.containedVars).distinct
  }
}

/**
  * A wrapper class for boolean constants.
  */
case class Val(value: Boolean) extends ConditionExpr {
    def eval: Boolean = value
  }

/**
  * A wrapper class that allows to use single identifiers as conditions.
  */
case class IdentVal(ident: Ident) extends ConditionExpr {
    def eval: Boolean = sys.error("Attempted evaluation of identifier")
  }

/**
  * A comparison such as "(2+3)<(x/2)"
  */
case class Comparison(m1: MathExpr, m2: MathExpr, op: String)
  extends ConditionExpr
{
    def eval = {
      val lhs = m1.evalAsDouble
      val rhs = m2.evalAsDouble
      // An operator string not listed here throws a MatchError.
      op match {
        case "<" => lhs < rhs
        case "<=" => lhs <= rhs
        // Exact double equality, so values that differ only by rounding compare unequal.
        case "=" => lhs == rhs
        case "!=" => lhs != rhs
        case ">=" => lhs >= rhs
        case ">" => lhs > rhs
      }
    }
  }

/**
  * A negation of a condition such as " ! (1=1)"
  */
case class Negation(expr: ConditionExpr) extends ConditionExpr {
    def eval = !expr.eval
  }

/**
  * A boolean operation such as (true & false) or ("(x>3)" => "(y<=2)")
  */
case class BooleanOp(e1: ConditionExpr, e2: ConditionExpr, op: String)
  extends ConditionExpr
{
    def eval = {
      val lhs = e1.eval
      val rhs = e2.eval
      op match {
        case "&" => lhs & rhs
        case "|" => lhs | rhs
        // Same truth table as !lhs | rhs; both sides are always evaluated, so an IdentVal on
        // either side throws.
        case "=>" => !lhs | (lhs & rhs)
      }
    }
  }

object ConditionExpr {
  def main(args: Array[String]) {
    // 2+5 = 7, so c1 (7<3) is false, c2 (7>=3) is true, c3 is false, c4 is true, and c5 (c4 &
    // 3<=4) is true.
    val c1 = Comparison(BinaryOp(MathExpr.intExpr(2),MathExpr.intExpr(5),"+"),MathExpr.intExpr(3),"<")
    val c2 = Comparison(BinaryOp(MathExpr.intExpr(2),MathExpr.intExpr(5),"+"),MathExpr.intExpr(3),">=")
    val c3 = BooleanOp(c1,c2,"&")
    val c4 = BooleanOp(c1,c2,"=>")
    val c5 = BooleanOp(c4,Comparison(MathExpr.intExpr(3),MathExpr.intExpr(4),"<="),"&")

    test(c1)
    test(c2)
    test(c3)
    test(c4)
    test(c5)
  }

  def test(c: ConditionExpr) {
    println("~"*60)
    println(c.toString)
    // The printed integer should be 1 when the condition holds and 0 when it does not.
    val math = c.convertToMathExpr
    println(math.toString)
    println(math.evalAsInt)
  }
}
