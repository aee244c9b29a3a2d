/*
 * Turns model text made of modules, constants, formulas, labels, a model-type keyword, an init
 * section and a system algebra into a list of syntax-tree blocks, built from parser combinators.
 * generateSyntaxTree runs the top-level program parser over the whole input and returns either the
 * blocks or the failure text. Each block parser is composed from smaller parsers defined here and
 * inherited ones such as prismIdent, mathexpr and condexpr. ParserTests feeds fixed inputs to
 * single parsers, keeps failures in a mutable list and prints them in input order once all tests
 * have run.
 */
package valvovel

import syntaxtree._

class SyntaxTreeGenerator extends ParserFunctions {

  def generateSyntaxTree(in: String): Either[String, List[Block]] = {
    // parseAll succeeds only if the whole input is consumed, so trailing unparsable text makes the
    // entire call fail.
    val res = parseAll(program, in)

    // The Left carries the parse result's string form, which holds the failure message and where
    // parsing stopped.
    if (res.successful) Right(res.get) else Left(res.toString)
  }

  protected def program: Parser[List[Block]] =
    // At least one block is required, and blocks may repeat and come in any order; alternatives
    // are tried left to right for each block.
    rep1( module | globalvar | const | formula | label | modeltype | initsec | system)

  protected def modeltype: Parser[ModelType] =  ("dtmc" | "mdp" | "ctmc" | "pta")  ^^ {
    case mt  => ModelType(mt)
  }

  /**
   * A bool constant is tried first; otherwise the numeric forms apply, so "const N = 10;" yields
   * an int constant because the int keyword is optional.
   */
  protected def const: Parser[Constant] = "const" ~> (boolconst|numconst) <~ ";"

  protected def boolconst: Parser[Constant] = "bool" ~> prismIdent ~ "=" ~ cleancondexpr ^^ {
    case s ~ "=" ~ expr  => Constant("bool", s, expr)
  }

  /**
   * intconst is tried before doubleconst; for "double mu = 1/10" the int branch fails at "mu"
   * where it expects "=", and | then backtracks to doubleconst.
   */
  protected def numconst: Parser[Constant] = (intconst | doubleconst)

  protected def intconst: Parser[Constant] = opt("int") ~> prismIdent ~ "=" ~ intexpr ^^ {
    case s ~ "=" ~ expr => Constant("int", s, expr)
  }

  protected def doubleconst: Parser[Constant] = "double" ~> prismIdent ~ "=" ~ mathexpr ^^ {
    case s ~ "=" ~ expr => Constant("double", s, expr)
  }

  protected def formula: Parser[Formula] =
    "formula" ~> prismIdent ~ "=" ~ expression <~ ";" ^^ {
      case s ~ "=" ~ expr => Formula(s, expr)
    }

  protected def label: Parser[Label] = (labeldef ~ "=" ~ cleancondexpr ^^ {
    case label ~ "=" ~ condexpr => Label(label,condexpr)
  }) <~ ";"

  /**
   * ~> drops the "label" keyword and opening quote, keeping only the identifier between the
   * quotes.
   */
  protected def labeldef: Parser[String] = "label" ~ "\"" ~> prismIdent <~ "\""

  /**
   * A renaming module gets empty variable and command lists and Some((oldModule, pairs)); a normal
   * module gets None.
   */
  protected def module: Parser[Module] = (("module" ~> moduleStart ~ moduleContent <~ "endmodule") ^^ {
    // Left tuple => no renaming | right => module s is renaming of s1 as defined in tuple
    case s ~ Left((vds, cmd)) => Module(s, vds, cmd, None)
    case s ~ Right(x) => Module(s, Nil, Nil, Some(x))
  }) | failure("couldn't parse module")

  protected def moduleStart: Parser[String] = (prismIdent | failure("invalid module start"))
  // (vardecl <~ ";")* (command <~ ";")*
  protected def moduleContent: Parser[Either[(List[Variable], List[Command]), (String, List[(String, String)])]] =
  	(moduleRenaming ^^ (tuple => Right(tuple))) | ((rep (vardecl <~ ";") ~ rep (command <~ ";")) ^^ {
  		// Renaming is tried first since it must start with "="; otherwise all variable
  		// declarations must precede all commands, and either list may be empty.
  		case variables ~ commands => Left((variables, commands))
  	}) | failure("couldn't parse module content")
	// = s1[a=b]
  protected def moduleRenaming: Parser[(String, List[(String,String)])] = "=" ~> prismIdent ~ contentRenaming ^^ {
  	// For "= M1[x=y, a=b]" this yields ("M1", List(("x","y"), ("a","b"))).
  	case old ~ contents => (old, contents)
  }
  // [a=b, c=d]
  protected def contentRenaming = "[" ~> rep1sep(renamingEq, ",") <~ "]"

  protected def renamingEq = prismIdent ~ "=" ~ prismIdent ^^ {
  	// The new name comes first in the pair, as written left of "=".
  	case newName ~ "=" ~ oldName => (newName, oldName)
  }

  protected def globalvar: Parser[GlobalVar] = ("global" ~> vardecl ^^ (x => GlobalVar(x))) <~ ";"

  protected def vardecl: Parser[Variable] = (prismIdent ~ ":" ~ ( boolvar | intvar ) ^^ {
    // boolvar produces an Option and intvar a triple, so matching on the runtime shape tells the
    // two declaration kinds apart.
    case x ~ ":" ~ decl => decl match {
      case (initval: Option[ConditionExpr]) => BoolVar(x, initval)
      case range: (MathExpr, MathExpr, Option[MathExpr]) => IntVar(x, range._1, range._2, range._3)
    }
  }) | failure("invalid variable declaration")

  protected def boolvar: Parser[Option[ConditionExpr]] = "bool"  ~> opt("init" ~> condexpr) | failure("malformed bool variable declaration")

  /**
   * "[0..3] init 0" yields (0, 3, Some(0)); without init the third element is None.
   */
  protected def intvar: Parser[(MathExpr, MathExpr, Option[MathExpr])] = ("[" ~> intexpr ~ ".." ~ intexpr  <~ "]" ^^ {
    case lower ~ ".." ~ upper => (lower,upper)
  }) ~ opt("init" ~> intexpr)^^ { case pair ~ init => (pair._1, pair._2, init) } | failure("malformed int variable declaration")

  protected def command: Parser[Command] = ( syncList  ~ condexpr  ~ "->" ~  updates ^^ {
    // The sync list is parsed first but passed last to Command.
    case sync ~ cond ~ "->" ~ ups => Command(cond, ups, sync)
  }) | failure("invalid command declaration")

  protected def syncList: Parser[List[String]] = (("[" ~> identListWith0) <~ "]") | failure("malfomed synchronize list")

  /**
   * Probability-prefixed updates are tried first; a bare assignment list gets probability
   * MathExpr.one, and the keyword true yields an empty update list. For "0.8:(x'=0) + 0.2:(x'=1)"
   * this gives two entries with probabilities 0.8 and 0.2.
   */
  protected def updates: Parser[Updates] = rep1sep(update,"+") ^^ (x => Updates(x)) | (singleUpdate  ^^ (x => Updates(x :: Nil))) | ("true" ^^ (_ => Updates(Nil))) | failure("list of updates couldn't be parsed")

  protected def update: Parser[(MathExpr, List[(String, MathExpr)])] = (mathexpr ~ ":" ~ rep1sep(updateAssignment,"&") ^^ {
    case expr ~ ":" ~ assignList => (expr, assignList)
  }) | failure("broken update expresion")

  /**
   * Without an explicit probability, the single update is given MathExpr.one.
   */
  protected def singleUpdate: Parser[Types.AssignmentsWithProbability] = rep1sep(updateAssignment, "&") ^^ (assignList => (MathExpr.one, assignList))

  /**
   * ||| runs both the numeric and the condition parser and keeps the one that consumes more input,
   * so a right-hand side such as true or q+1 is accepted by whichever parser reads further.
   */
  protected def updateAssignment: Parser[Types.Assignment] = ("(" ~> prismIdentUpdate ~ "=" ~ (mathexpr ||| cleancondexpr) <~ ")" ^^ {
    case name ~ "=" ~ expr => (name, expr)
  }) | failure ("malformed update assignment")

  protected def system: Parser[Block] = "system" ~> algebra <~ "endsystem" ^^ (x => syntaxtree.System(x))

  /**
   * The grammar is right-recursive with no precedence between operators, so "a ||| b ||| c"
   * becomes AlgebraBinOp(a, AlgebraBinOp(b, c, Async()), Async()); a lone operand is re-parsed by
   * the fallback branch.
   */
  protected def algebra: Parser[Algebra] = operand ~ algebraOp ~ algebra ^^ {
    case o1 ~ op ~ o2 => AlgebraBinOp(o1, o2, op)
  } | operand

  protected def operand: Parser[AlgebraOperand] = operandCore ~ operandModifier ^^ {
    case core ~ modifier => AlgebraOperand(core, modifier)
  }

  /**
   * A plain name becomes Left, a parenthesised sub-algebra Right.
   */
  protected def operandCore: Parser[Either[String,Algebra]] = (prismIdent | ("(" ~ algebra ~ ")")) ^^ {
    case x:String => Left(x)
    case "(" ~ (x: Algebra) ~ ")" => Right(x)
  }

  // hiding lists are tagged Left and renaming lists Right while parsing, as their element types are erased at runtime
  protected def operandModifier: Parser[Either[List[String], List[(String, String)]]] = opt (("/" ~> hidingList ^^ (h => Left(h))) | (renamingList ^^ (r => Right(r))) )^^ {
    // An operand without modifier is reported as an empty hiding list.
    case None => Left(Nil)
    case Some(modifier) => modifier
  }

  protected def hidingList: Parser[List[String]] = "{" ~> identList <~ "}"

  protected def renamingList: Parser[List[(String, String)]] = "{" ~> rep1sep(renaming, ",") <~ "}"

  /**
   * "|||" must be tried before "||", since "||" is its prefix and would otherwise match and leave
   * "| b" unparsable.
   */
  protected def algebraOp: Parser[AlgebraOperator] = ("|||" ^^ (_ => Async()) | "||" ^^ (_ => SyncShared()) | processSyncList )

  /**
   * "|[serve]|" yields SyncList(List("serve")).
   */
  protected def processSyncList: Parser[AlgebraOperator] = (("|[" ~> identList <~ "]|" ^^ (list => SyncList(list))) | failure("malfomed synchronize list"))

  /**
   * "a<-b" yields ("a", "b").
   */
  protected def renaming: Parser[(String,String)] = (prismIdent ~ "<-" ~ prismIdent ^^ {
    case name1 ~ "<-" ~ name2 => (name1, name2)
  })

  protected def initsec: Parser[Block] = "init" ~> (cleancondexpr ^^ (x => InitSection(x))) <~ "endinit"
}

object ParserTests extends SyntaxTreeGenerator {

  /**
   * Failures are prepended, so the list holds the newest first until main reverses it.
   */
  var failures : List[(String, String)] = Nil

  /**
   * Accepts any parser; on failure the input and the parse result's text are recorded.
   */
  def test (p: Parser [Any], in: String) = {
    print ("input : " + in)
    val r =  parseAll (p, in)
    println (if (r.successful) " -- success" else " -- failure")
    if (!r.successful) {
      failures = (in.toString(), r.toString()) :: failures
    }
  }

  def main(args: Array[String]): Unit = {
    println ("--------------------------------------")
    println ("-----WILL NOW RUN TESTS---------------")
    println ("--------------------------------------")
    // <editor-fold defaultstate="collapsed" desc="Testcases: unit tests">
    test(mathexpr, "2 * (3+7)")
				test(mathexpr, "x")
				test(mathexpr, "2 * (3+x)")
				test(mathexpr, "-4 * x + y")
				test(mathexpr, "3 + -x")
				test(vardecl, "x : [0..3]")
				test(vardecl, "x : [0..3] init 0")
				test(vardecl, "x : bool")
				test(vardecl, "x : bool init false")
				test(condexpr, "2+5 < 3")
				test(condexpr, "2+5 < 3 & 2+5 >= 3")
				test(condexpr, "2+5 < 3 & (_x3+5 >= 3 | 2+4 <= 3)")
				test(command, "[] x = 0-> 0.5 : (x' = 3) + 0.5 : (y'=0) & (z'=2)")
				test(command, "[] x=0 -> 0.8:(x'=0) + 0.2:(x'=1)")
				test(updateAssignment, "(x'=5)")
				test(command, "[serve] x=1 & y!=2 -> (x'=2)")
				test(command, "[] x=2 -> 0.5:(x'=2) + 0.5:(x'=0)")
				test(command, "[] launch -> (new'=true) & (runCount'=TotalRuns) & (launch'=false)")
				test(command, """[] !good & !bad & !deliver & run ->
	              goodC : (good'=true) & (recordLast'=true) & (run'=false) +
	               badC : (bad'=true)  & (badObserve'=true) & (run'=false)""")
				test(module, "module M1\n\n    x : [0..2] init 0;\n\n    [] x=0 -> 0.8:(x'=0) + 0.2:(x'=1);\n    [] x=1 & y!=2 -> (x'=2);\n    [] x=2 -> 0.5:(x'=2) + 0.5:(x'=0);\n\n    endmodule")
				test(algebra, "(station1 ||| station2 ||| station3) |[serve]| server")
				test(algebra, "((P1 |[a]| P2) / {a}) || Q")
				test(algebra, "((P1 |[a]| P2) {a<-b}) |[b]| Q")
				test(formula, """formula kB = ( (a1_0=L  & a2_0=L)
             | (a1_1=L  & a2_1=L)
             | (a1_2=L  & a2_2=L)
             | (a1_3=L  & a2_3=L)
             | (a1_4=L  & a2_4=L)
             | (a1_5=L  & a2_5=L)
             | (a1_6=L  & a2_6=L)
             | (a1_7=L  & a2_7=L)
             | (a1_8=L  & a2_8=L)
             | (a1_9=L  & a2_9=L));""")
				// The mdp keyword placed between two modules checks that blocks are accepted in
				// any order.
				test(program, "\n\nmodule M1\n\n    x : [0..2] init 0;\n\n    [] x=0 -> 0.8:(x'=0) + 0.2:(x'=1);\n    [] x=1 & y!=2 -> (x'=2);\n    [] x=2 -> 0.5:(x'=2) + 0.5:(x'=0);\n\nendmodule\n\nmdp\n\nmodule M2\n\n    y : [0..2] init 0;\n\n    [] y=0 -> 0.8:(y'=0) + 0.2:(y'=1);\n    [] y=1 & x!=2 -> (y'=2);\n    [] y=2 -> 0.5:(y'=2) + 0.5:(y'=0);\n\nendmodule")
				test(program, "const int N = 10;\nconst double mu = 1/10;\nconst double lambda = 1/2;\nconst double gamma = 1/3;\n\nmodule queue\n     q : [0..N];\n\n     [] q<N -> mu:(q'=q+1);\n     [] q=N -> mu:(q'=q);\n     [serve] q>0 -> lambda:(q'=q-1);\nendmodule\n\nmodule server\n     s : [0..1];\n\n     [serve] s=0 -> 1:(s'=1);\n     [] s=1 -> gamma:(s'=0);\nendmodule")
				test(program, TestStrings.example1)
				test(program, TestStrings.example_module_renaming)
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Testcases: integration tests">
    test(program, new valvovel.casestudies.DieGenerator().model)
    test(program, new valvovel.casestudies.SyncLeaderGenerator().model)
				test(program, new valvovel.casestudies.EglContractSigningGenerator().model)
    // </editor-fold>

    println ("--------------------------------------")
    println ("-----TESTS COMPLETE-------------------")
    println ("--------------------------------------")
    // <editor-fold defaultstate="collapsed" desc="Output test results">
    if (failures.isEmpty) {
      println("All tests successful!")
    } else {
      println(failures.size + " errors:")
      // Reversing restores the order in which the tests ran.
      failures = failures.reverse
      // The null check skips any null entry before its fields are read.
      for ((failure: Tuple2[String, String]) <- failures if failure != null) {
        println("Input: " + failure._1 + '\n' + "Problem: " + failure._2 )
      }
    }
    // </editor-fold>
  }
}
