package valvovel

import org.junit.Assert._
import org.junit.Test
import valvovel.external.ParserCall

/** Parsing errors and the expansion of formulas and constants. */
class ParsingTest {

  @Test def syntaxErrorsInModelOrPropertyGiveErrorsAndNull(): Unit = {
    for ((model, property) <- List(("module M x : [0..1]; [] x=0 -> (x'=1) endmodule", ""),
                                   ("module M x : [0..1]; [] x=0 -> (x'=1); endmodule", "x=="))) {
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
}
