/*
 * Defines the leaf nodes of the expression tree: integer and decimal literals, unary wrappers,
 * identifiers and builtin function calls. Evaluation to Double pattern-matches on the node,
 * optionally using a valuation for identifier values. simplify folds negated literals and fully
 * numeric calls into literals. replaceWith and replaceText rebuild nodes after substitution, and
 * BuiltinFunc overrides each operation to recurse into its argument expressions.
 */
package valvovel.syntaxtree

import valvovel.syntaxtree.Types.{Expansion, StringReplacements, Valuation}

import scalaz.Scalaz._

abstract class Terminal extends SyntacticElement {
  /**
   * Without bindings, any Ident reached, directly or under a Unary, stops evaluation with an
   * error.
   */
  def evalAsDouble: Double = this match {
    case Decimal(d) => d
    case Integral(i) => i
    case Unary(op, t) =>
      if (op == "-")
        -t.evalAsDouble
      else
        -1
    case id @ Ident(_) => sys.error("Trying to evaluate identifier (" + id.toString + ")")
    case _ => sys.error("Unexhaustive match?!")
  }

  /**
   * Identifiers are looked up by name, e.g. Unary("-", Ident("x")) with x bound to 2 gives -2.0.
   */
  def evalAsDouble(valuation: Valuation): Double = this match {
    case Decimal(d) => d
    case Integral(i) => i
    case Unary(op, t) =>
      if (op == "-")
        -t.evalAsDouble(valuation)
      else
        -1
    case Ident(name) => valuation(name)
    case _ => sys.error("Unexhaustive match?!")
  }

  def isNumber: Boolean = this match {
    case Decimal(_) | Integral(_) => true
    case Unary(_, t) => t.isNumber
    // A call counts as a number only when every argument's isNumber holds.
    case BuiltinFunc((_, args)) => args.map(_.isNumber).forall(x => x)
    case _ => false
  }

  /**
   * Only a minus directly over a literal is folded, e.g. Unary("-", Integral(3)) becomes
   * Integral(-3); a nested negation is left unchanged.
   */
  protected[syntaxtree] def simplify: Terminal = this match {
    case Unary(op, t) if op == "-" =>
      t match {
        case Decimal(d) => Decimal(-d)
        case Integral(i) => Integral(-i)
        case _ => this
      }
    case _ => this
  }

  override def replaceWith(replaceMap: Expansion): SyntacticElement = this match {
    case Ident(name) =>
      val replace = replaceMap.get(name)
      // Identifiers absent from the map are kept as they are.
      if (replace == None) this else replace.get
    case Decimal(_) => this
    case Integral(_) => this
    case Unary(op, t) =>
      val tnew = t.replaceWith(replaceMap).asTerminal
      Unary(op, tnew)
    case _ => sys.error("Unexhaustive pattern match?!")
  }

  override def replaceText(replaceMap: StringReplacements): SyntacticElement = this match {
    case Ident(name) =>
      // Only identifier names get text replaced; other terminals return themselves.
      Ident(SyntacticElement.replaceString(name, replaceMap))
    case _ =>
      this
  }
}

case class Integral(i: Int) extends Terminal {
  override def toString = String.valueOf(i)
}

case class Decimal(d: Double) extends Terminal {
  override def toString = {
    // Whole values print without a fraction, so 3.0 prints "3" while 2.5 prints "2.5".
    if (d.floor == d) {
      String.valueOf(d.toInt)
    } else {
      String.valueOf(d)
    }
  }
}

case class BuiltinFunc(f: (String, List[MathExpr])) extends Terminal {
  override def toString = {
    f._1 + "(" + f._2.mkString(",") + ")"
  }

  override def evalAsDouble = {
    val argValues = f._2 map (x => x.evalAsDouble)
    getResult(argValues)
  }

  override def evalAsDouble(valuation: Valuation) = {
    val argValues = f._2 map (x => x.evalAsDouble(valuation))
    getResult(argValues)
  }

  private def getResult(argValues: List[Double]) = {
    // Arguments arrive already evaluated; an unlisted name raises a MatchError.
    f._1 match {
      case "min" => argValues.min
      case "max" => argValues.max
      case "floor" =>
        assert(argValues.size == 1)
        Math.floor(argValues.head)
      case "ceil" =>
        assert(argValues.size == 1)
        Math.ceil(argValues.head)
      case "pow" =>
        assert(argValues.size == 2)
        Math.pow(argValues.head, argValues.tail.head)
      case "mod" =>
        assert(argValues.size == 2)
        // Both operands are truncated to Int first, so mod(7.9, 3) gives 7 % 3 = 1.
        argValues.head.toInt % argValues.tail.head.toInt
      case "log" =>
        assert(argValues.size == 2)
        val logOf: Double = argValues.head
        val logBasis: Double = argValues.tail.head
        // Change of base, e.g. log(8, 2) = ln 8 / ln 2 = 3.
        math.log(logOf) / math.log(logBasis)
    }
  }

  override def replaceWith(replaceMap: Expansion): SyntacticElement = {
    val fname = f._1
    val fargs = f._2 map {
      case expr =>
        expr.replaceWith(replaceMap).asMathExpr
    }

    BuiltinFunc(fname, fargs)
  }

  override def replaceText(replaceMap: StringReplacements): SyntacticElement = {
    val fname = f._1
    val fargs = f._2 map {
      case expr => expr.replaceText(replaceMap).asMathExpr
    }

    BuiltinFunc(fname, fargs)
  }

  override def simplify: Terminal = {
    // Simplify all function arguments.
    val newf = (f._1, f._2 map { _.simplify })

    // If simplified function arguments are all numbers, return a Decimal, else return a new BuiltinFunc.
    if (newf._2.forall(expr => expr.isNumber))
      // All-numeric calls fold to their value, e.g. max(1, 2) becomes Decimal(2.0), printed "2".
      Decimal(BuiltinFunc(newf).evalAsDouble)
    else
      BuiltinFunc(newf)
  }
}

case class Unary(op: String, t: Terminal) extends Terminal {
  override def toString = op + t.toString
}

case class Ident(name: String) extends Terminal {
  override def toString = name
}
