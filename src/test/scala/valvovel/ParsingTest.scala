package valvovel

import org.junit.Assert._
import org.junit.Test
import valvovel.external.ParserCall

/** Parsing errors and the expansion of formulas and constants. */
class ParsingTest {

  @Test def syntaxErrorsInModelOrPropertyGiveErrorsAndNull(): Unit = {
    for ((model, property) <- List(("module M x : [0..1]; [] x=0 -> (x'=1) endmodule", ""),
                                   ("module M x : [0..1]; [] x=0 -> (x'=1); endmodule", "x=="),
                                   ("module M x : [0..1]; endmodule module N x : [0..2]; endmodule", ""))) {
      val pc = new ParserCall(model, property)
      assertNull(Run.quiet(pc.runParser()))
      assertFalse(pc.errors.isEmpty)
    }
  }

  val counter: String =
    """const int N = 2;
      |formula s = x+y;
      |formula full = (x=N & y=1);
      |module M
      |  x : [0..N];
      |  y : [0..1];
      |  [] x<N -> (x'=x+1);
      |  [] x=N & y=0 -> (y'=1);
      |endmodule""".stripMargin

  @Test def formulasAndConstantsExpandInModelAndProperty(): Unit = {
    for (property <- List("s=N+1", "full")) {
      val (states, init, targets) = Run.dtmc(counter, property)
      assertEquals(Set((0, 0), (1, 0), (2, 0), (2, 1)), states.map(v => (v("x"), v("y"))))
      assertEquals(Set(Map("x" -> 0, "y" -> 0)), init)
      assertEquals(property, Set(Map("x" -> 2, "y" -> 1)), targets)
    }
  }

  @Test def operatorsGroupAndAlternativesParseAsWritten(): Unit = {
    // 10-4-3 is 3, a formula and an update may be comparisons, a decimal may be negative, a name
    // may begin with true, & binds tighter than | and a property may be (a) U (b)
    val model = """const int N = 10-4-3;
      |formula atEnd = x=N;
      |module M
      |  x : [0..N];
      |  trueDone : bool init false;
      |  [] x<N -> 1.5 + -0.5 : (x'=x+1) & (trueDone'=x+1=N);
      |endmodule""".stripMargin
    for (property <- List("x=0 & x=1 | atEnd", "(x<N) U (atEnd)")) {
      val (states, _, targets) = Run.dtmc(model, property)
      assertEquals(Set((0, 0), (1, 0), (2, 0), (3, 1)), states.map(v => (v("x"), v("trueDone"))))
      assertEquals(property, Set(Map("x" -> 3, "trueDone" -> 1)), targets)
    }
  }
}
