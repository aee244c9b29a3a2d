package valvovel.syntaxtree

import valvovel.syntaxtree.Types._

/**
 * nterminal for a mathematical expression in the prism language
 */
object MathExpr {
  def one : MathExpr = 1
  def zero : MathExpr = 0
  implicit def ident(s:String): MathExpr               = TerminalFactor(new Ident(s))
  implicit def decExpr(x:Double) : MathExpr            = TerminalFactor(new Decimal(x))
  implicit def intExpr(x:Int) : MathExpr               = TerminalFactor(new Integral(x))
}

sealed class MathExpr extends SyntacticElement {
  /**
   * Cache belonging to evalAsDouble: Stores the result and avoids traversing the syntax subtree every time
   */
  var valCache : Option[Double] = None

  /**
   * Fold for exprs
   */
  protected def exprFold[T]( withTerminal: Terminal => T
                           , withBinOp  : (T, T, String) => T
                           , withTernOp : (ConditionExpr, T, T) => T)(e: MathExpr) : T = e match {
    case TerminalFactor(f)                  => withTerminal(f)
    case BinaryOp(l, r, op)                 => withBinOp( exprFold(withTerminal,withBinOp,withTernOp)(l)
                                                        , exprFold(withTerminal,withBinOp,withTernOp)(r)
                                                        , op)
    case ConditionOp(cond, ifTrue, ifFalse) => withTernOp( cond
                                                         , exprFold(withTerminal,withBinOp,withTernOp)(ifTrue)
                                                         , exprFold(withTerminal,withBinOp,withTernOp)(ifFalse))
    // MathExpr is a concrete class, so a bare MathExpr instance that is none of the three case
    // classes reaches this branch and raises an error.
    case _ => sys.error("Unexhaustive match?!")
  }

  /**
   * Evaluates the expression and returns its value as decimal number
   * as soon as all variables present are replaced
   * @return Value of the expression
   */
  def evalAsDouble : Double = {
    // The cached value is never cleared, so after the first call this node keeps returning that
    // same result.
    if(valCache.isDefined) return valCache.get

    valCache = Some(
      this match {
        case TerminalFactor(f) => f.evalAsDouble

        // An operator other than the four below throws a MatchError. Division follows Double
        // rules, so x / 0 gives Infinity or NaN instead of throwing.
        case BinaryOp(l, r, op) => op match {
          case "*" => l.evalAsDouble * r.evalAsDouble
          case "/" => l.evalAsDouble / r.evalAsDouble
          case "+" => l.evalAsDouble + r.evalAsDouble
          case "-" => l.evalAsDouble - r.evalAsDouble
        }

        case ConditionOp(cond, ifTrue, ifFalse) => if(cond.eval) ifTrue.evalAsDouble else ifFalse.evalAsDouble

        case _ => sys.error("Unexhaustive match?!")
      }
    )
    valCache.get
  }

  /**
    * Evaluates the expression and returns its value as decimal number
    * as soon as all variables present are replaced
    * @param valuation In case there are unresolved (state-dependent) variables, this is the valuation of these variables
    * @return Value of the expression
    */
  def evalAsDouble(valuation: Valuation) : Double =
    // This overload neither reads nor fills valCache. Both branches of a ConditionOp are folded
    // before the condition picks one.
    exprFold[Double]( _.evalAsDouble(valuation)
      , (l, r, op) => op match {
          case "*" => l * r
          case "/" => l / r
          case "+" => l + r
          case "-" => l - r
        }
     , (cond, ifTrue, ifFalse) => if(cond.eval(valuation)) ifTrue else ifFalse
    )(this)

  /**
   * Evaluates the expression and returns its value as integer
   * as soon as all variables present are replaced
   * @return Value of the expression
   */
  def evalAsInt : Int = this.evalAsDouble.floor.toInt

  /**
    * Evaluates the expression and returns its value as integer
    * as soon as all variables present are replaced
    * @param valuation In case there are unresolved (state-dependent) variables, this is the valuation of these variables
    * @return Value of the expression
    */
  def evalAsInt(valuation: Valuation) : Int = this.evalAsDouble(valuation).floor.toInt

  /**
   * Evaluates the expression and returns its value as boolean
   * as soon as all variables present are replaced
   * @return Value of the expression
   */
  def evalAsBool : Boolean = this.evalAsInt match {
    case 0 => false
    case 1 => true
    case _ => sys.error("Invalid valuation of boolean variable")
  }

  /**
    * Evaluates the expression and returns its value as boolean
    * as soon as all variables present are replaced
    * @param valuation In case there are unresolved (state-dependent) variables, this is the valuation of these variables
    * @return Value of the expression
    */
  def evalAsBool(valuation: Valuation) : Boolean = this.evalAsInt(valuation) match {
    case 0 => false
    case 1 => true
    case _ => sys.error("Invalid valuation of boolean variable")
  }

  /**
   * @return True if the overall syntactic element has no unresolved variables
   */
  def isNumber : Boolean = this match {
    case TerminalFactor(f) => f.isNumber
    case _ => false
  }

  /**
   * Simplifies the expression
   * e.g.     1 * (3 + 4)                     -> 7
   *          (4 >= 1 ? (3 + x) : y)          -> 3 + x
   * @return  The simplified mathematcal expression
   */
  protected[syntaxtree] def simplify: MathExpr =
    exprFold[MathExpr]( t => TerminalFactor(t.simplify)
     , (l, r, op) => {
               val lnew = l.simplify
               val rnew = r.simplify
               if(lnew.isNumber && rnew.isNumber)
                 // Folded constants always become Decimal terminals, so 3 + 4 turns into the
                 // Decimal 7.0, not the Integral 7.
                 MathExpr.decExpr(BinaryOp(lnew, rnew, op).evalAsDouble)
               else
                 BinaryOp(lnew, rnew, op)
       }
     , (cond, ifTrue, ifFalse) => {
               val condnew = cond.simplify
               val ifTrueNew  = ifTrue.simplify
               val ifFalseNew = ifFalse.simplify
               // A condition that cannot be decided yet keeps both simplified branches.
               if(condnew.isValue) {
                 if (condnew.eval) ifTrueNew
                 else ifFalseNew
               } else {
                 ConditionOp(condnew, ifTrueNew, ifFalseNew)
               }
       }
    )(this)

  /**
   * @inheritdoc
   */
  override def replaceWith(replaceMap : Expansion) : SyntacticElement =
    // A replacement may be a single Terminal or a whole MathExpr. Both are simplified so that
    // constants collapse bottom-up.
    exprFold[SyntacticElement]( t => { t.replaceWith(replaceMap) match {
                       case term : Terminal => TerminalFactor(term.simplify)
                       case e : MathExpr => e.simplify
                       case _ => sys.error("Unexhaustive match?!")
                     }
                   }
     , (l, r, op) => BinaryOp( l.asMathExpr
                             , r.asMathExpr
                             , op).simplify
     , (cond, ifTrue, ifFalse) =>
         ConditionOp( cond.replaceWith(replaceMap).asCondExpr
                    , ifTrue.asMathExpr
                    , ifFalse.asMathExpr).simplify
    )(this)

  /**
   * @inheritdoc
   */
  override def replaceText(replaceMap: StringReplacements): SyntacticElement =
    exprFold[SyntacticElement]( x => TerminalFactor(x.replaceText(replaceMap).asTerminal)
     , (l, r, op) => BinaryOp( l.asMathExpr
                             , r.asMathExpr
                             , op).simplify
     , (cond, ifTrue, ifFalse) =>
         ConditionOp( cond.replaceText(replaceMap).asCondExpr
                    , ifTrue.asMathExpr
                    , ifFalse.asMathExpr).simplify
    )(this)

  /**
   * @inheritdoc
   */
  override def toString(): String =
    exprFold[String]( _.toString
     , (l, r, op) => "(" + l + " " + op + " " + r + ")"
     , (s, l, r) => "(" + s + " ? " + l + " : " + r + ")"
    )(this)

  /**
   * Variables are listed only once each, including those used in ternary conditions.
   */
  def containedVars: List[String] =
    exprFold[List[String]]({
      case Ident(name)  =>  List(name)
      case _            =>  Nil
    },
      (l, r, _)         =>  (l ++ r).distinct
    ,
      (c, l, r)         =>  (c.containedVars ++ l ++ r).distinct
    )(this)
}

case class TerminalFactor( f : Terminal  ) extends MathExpr
case class BinaryOp      ( l : MathExpr
                         , r : MathExpr
                         , op: String) extends MathExpr
case class ConditionOp   ( cond : ConditionExpr
                         , ifTrue: MathExpr
                         , ifFalse: MathExpr) extends MathExpr
