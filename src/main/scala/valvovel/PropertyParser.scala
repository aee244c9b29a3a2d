package valvovel

import syntaxtree._

/**
 * Implementation of a property file parser for use with [[valvovel.SyntaxTreeGenerator SyntaxTreeGenerator]].
 */
class PropertyParser extends ParserFunctions {

  /**
   * Top level parser.
   */
  def propertyParser: Parser[Property] = aUntilb | trueUntil

  /**
   * Parser for properties of the form <code>true U <i>condexpr</i></code>.
   */
  def trueUntil: Parser[Property] = condexpr ^^ {
    // A bare condition expression is read as "true U expr".
    case x => TrueUA(x)
  }

  /**
   * Parser for any conditional expression enclosed in parenthesis.
   */
  def parensCondExpr: Parser[ConditionExpr] = "(" ~> condexpr <~ ")"

  /**
   * Parser for properties of the form <code>(<i>condexpr</i>) U (<i>condexpr</i>)</code>.
   */
  def aUntilb: Parser[Property] = parensCondExpr ~ "U" ~ parensCondExpr ^^ {
    case expr1 ~ op ~ expr2 => {
      // The literal parser only accepts "U", so this single case covers every input that reaches
      // it.
      op match {
        case "U" => AUB(expr1, expr2)
      }
    }
  }

  /**
   * Function that tries to parse an input string as a property.
   * @param in String to be parsed.
   * @return Either an error message or a property object.
   */
  def parseProperty(in: String): Either[String, Property] = {
    // parseAll must consume the whole input, so trailing text makes the parse fail.
    var res = parseAll(propertyParser, in)
    // The failure's toString carries the parser's message and position.
    if(res.successful) Right(res.get) else Left(res.toString)
  }
}
