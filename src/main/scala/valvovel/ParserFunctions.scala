package valvovel

import scala.util.parsing.combinator.JavaTokenParsers
import valvovel.syntaxtree._

// Contains "helper" functions for parsing
class ParserFunctions extends JavaTokenParsers {

  import scala.util.matching.Regex

  /* whitespace also skips // line comments and /* */ block comments */
  override protected val whiteSpace: Regex = """(\s|//.*|(?m)/\*(\*(?!/)|[^*])*\*/)+""".r

  /*
   * Expression types
   */
  protected def expression: Parser[MathExpr] = mathexpr ||| cleancondexpr | failure("expected expression")

  /**
   * Both are tried and the longer parse wins, so "x=2" is a condition and "x+1" a math expression;
   * on a tie mathexpr wins.
   */
  protected def cleancondexpr: Parser[MathExpr] = condexpr ^^ {expr => expr.convertToMathExpr }

  /*
   * Conditional expressions
   */
  protected def condexpr: Parser[ConditionExpr] = implication

  /**
   * "&" binds tighter than "|", and "|" tighter than "=>": "a & b | c" yields BooleanOp(BooleanOp(a,
   * b, "&"), c, "|"). "&" and "|" group to the left, "=>" to the right.
   */
  protected def conjunction: Parser[ConditionExpr] = chainl1(condition, "&" ^^ {op => (expr1: ConditionExpr, expr2: ConditionExpr) => BooleanOp(expr1, expr2, op) })
  protected def disjunction: Parser[ConditionExpr] = chainl1(conjunction, "|" ^^ {op => (expr1: ConditionExpr, expr2: ConditionExpr) => BooleanOp(expr1, expr2, op) })
  protected def implication: Parser[ConditionExpr] = disjunction ~ opt("=>" ~> condexpr) ^^ {case expr1 ~ Some(expr2) => BooleanOp(expr1, expr2, "=>") case expr1 ~ None => expr1 }

  /**
   * comparison is tried before a bare ident, so "x < 3" never stops at IdentVal(x).
   */
  protected def condition: Parser[ConditionExpr] = (
    comparison
      | "!"~>condition ^^ {case condition => Negation(condition) }
      | "("~>condexpr<~")"
      | ident ^^ {
          case "true" => Val(true)
          case "false" => Val(false)
          case name => IdentVal(Ident(name))
        }
      | failure("malformed condition")
    )

  protected def comparison: Parser[ConditionExpr] =
    "false\\b".r ^^ { _ => Val(false) } |
    "true\\b".r ^^ { _ => Val(true) } |
    intexpr~( "="|"<="|">="| "!=" | "<" | ">")~intexpr ^^ {case a~op~b => Comparison(a, b, op) } |
    failure("malformed boolean expression")

  /*
   * Mathematical expressions
   */
  
  /* Matches mathematical expressions. See numericalexpr for more details */
  protected def mathexpr: Parser[MathExpr] = numericalexpr(false)

  /* Matches expressions of integral values */
  protected def intexpr: Parser[MathExpr] = numericalexpr(true)

  /*
   * LL-parser for mathematical expressions.
   * Grammar:
   *  expr   := expr + term | term
   *  term   := term * factor | factor
   *  factor := terminal | (expr) | ((condexpr)?expr:expr)
   * "intOnly" makes the parser reject all literals that aren't [0-9]+
   */
  protected def numericalexpr(intOnly: Boolean): Parser[MathExpr] = {
    def expr: Parser[MathExpr] =
      // "+" and "-" group to the left: "1 - 2 - 3" yields BinaryOp(BinaryOp(1, 2, "-"), 3, "-").
      chainl1(term, ("+" | "-") ^^ { op => (t1: MathExpr, t2: MathExpr) => BinaryOp(t1, t2, op) }) | failure("malformed math expression")
    def term: Parser[MathExpr] =
      chainl1(factor, ("*" | "/") ^^ { op => (t1: MathExpr, t2: MathExpr) => BinaryOp(t1, t2, op) }) | failure("malformed (multiplicative) term in math expression")
    def factor: Parser[MathExpr] = (
      (if (intOnly) terminalIntegral else terminalFloating) ^^ { t => TerminalFactor(t) }
      | "("~>expr<~")"
      | "("~>condexpr~"?"~expr~":"~expr<~")" ^^ { case c~"?"~a~":"~b => ConditionOp(c, a, b) }
      | failure("malformed factor in math expression")
      )
    expr
  }

  protected def toTerminal(x: Any): Terminal = {
    x match {
      case i:Int => Integral(i)
      case d:Double => Decimal(d)
      // Type arguments are erased, so any Tuple2 matches this case.
      case t:Tuple2[String,List[MathExpr]] => BuiltinFunc(t)
      case t:Terminal => t
      case s:String => Ident(s)
    }
  }

  protected def terminalFloating: Parser[Terminal] = {
    // funcTerminal is tried before identTerminal so that "min(...)" becomes a BuiltinFunc. A "min"
    // with no parenthesis after it falls back to Ident.
    funcTerminal | identTerminal | doubleTerminal | minusTerm | failure("malformed terminal") // minus has lowest prio
  }
  protected def terminalIntegral: Parser[Terminal] = {
    funcTerminal | identTerminal | integralTerminal | minusTerm | failure("malformed terminal")
  }

  protected def funcTerminal: Parser[Terminal] = builtinFunc ^^ {case x => BuiltinFunc(x)}
  protected def identTerminal: Parser[Terminal] = prismIdent ^^ {case i => Ident(i)}
  protected def integralTerminal: Parser[Terminal] = intVal ^^ {case i => Integral(i)}
  protected def doubleTerminal: Parser[Terminal] = decimalNumber ^^ {case d => Decimal(d.toDouble)}
  /**
   * The "-" applies to a single terminal, so "-x*y" parses as Unary("-", x) times y. The longer
   * terminal wins, so "-0.5" is not cut to "-0".
   */
  protected def minusTerm: Parser[Terminal] = ("-"~terminalIntegral ||| "-"~terminalFloating) ^^ {case "-"~t => Unary("-", t)}

  /* Matches any valid PRISM identifier */
  protected def prismIdent: Parser[String] = not("(true|false)\\b".r) ~> ("[A-Za-z_][A-Za-z0-9_]*".r)

  /* Ident list with at least 1 entry */
  protected def identList: Parser[List[String]] = rep1sep(prismIdent, ",")
  /* Ident list with at least 0 entries */
  protected def identListWith0: Parser[List[String]] = repsep(prismIdent, ",")

  /* Matches an ident with an ' suffix (usually primed variables) */
  protected def prismIdentUpdate: Parser[String] = """[A-Za-z_][A-Za-z0-9_]*'""".r ^^ { case x => x.substring(0, x.length-1) }

  /* returns an integer */
  protected def intVal: Parser[Int] = """[0-9]+""".r ^^ { _.toInt }

  /* Matches call to a PRISM builtin function */
  protected def builtinFunc: Parser[(String, List[MathExpr])] = funcIdent~"("~rep1sep(mathexpr, ",")~")" ^^ { case s~"("~list~")" => (s, list) }

  /* Matches the name of a builtin function */
  protected def funcIdent: Parser[String] =
    "min" | "max" | "floor" | "ceil" | "pow"| "mod" | "log"

  /**
   * The first literal that succeeds wins, so "Pmax" and "Rmax" must stay ahead of "P" and "R" in
   * this list.
   */
  protected def invalid: Parser[Any] = oneOf(List(
    "A", "bool", "clock", "const", "ctmc", "C", "double", "dtmc", "E", "endinit", "endinvariant", "endmodule",
    "endrewards", "endsystem", "false", "formula", "filter", "func", "F", "global", "G", "init", "invariant", "I",
    "int", "label", "max", "mdp", "min", "module", "X", "nondeterministic", "Pmax", "Pmin", "P", "probabilistic", "prob",
    "pta", "rate", "rewards", "Rmax", "Rmin", "R", "S", "stochastic", "system", "true", "U", "W"
  ))

  /**
   * Calls head on the list, so an empty list throws NoSuchElementException.
   */
  protected def oneOf(reserved: List[String]): Parser[Any] = {
    // all alternative parsers
    val parsers = reserved.map(s => literal(s))
    // chains all the parsers with |
    // For List("a", "b", "c") the alternatives are tried in the order b, c, a: the head comes
    // last.
    parsers.tail.foldRight(literal(reserved.head))(_ | _)
  }
}
