package valvovel

import org.junit.Assert._
import org.junit.Test

/** Init sections and ternary expressions evaluated on the states. */
class StatesTest {

  @Test def initSectionGivesEveryValuationSatisfyingIt(): Unit = {
    val model = "const int N = 1; module M x : [0..1]; y : [0..2]; endmodule init x+y=N endinit"
    val (states, init, targets) = Run.dtmc(model, "x=1")
    assertEquals(Set(Map("x" -> 1, "y" -> 0), Map("x" -> 0, "y" -> 1)), init)
    assertEquals(init, states)
    assertEquals(Set(Map("x" -> 1, "y" -> 0)), targets)
  }

  @Test def ternariesInUpdatesAndPropertiesUseTheState(): Unit = {
    val model = "module M x : [0..2]; y : [0..1] init 1; [] x<2 -> (x'=(x=y?2:x+1)); endmodule"
    val (states, _, targets) = Run.dtmc(model, "(x=2?1:0)=1")
    assertEquals(Set(0, 1, 2), states.map(_("x")))
    assertEquals(Set(Map("x" -> 2, "y" -> 1)), targets)
  }
}
