/*
 * Checks state generation: an init section yields one initial state per satisfying valuation, and
 * ternaries read the current state. It also checks that duplicate successors merge into one
 * transition and that an OptimizedCommand update leaves unassigned variables unchanged.
 */
package valvovel

import org.junit.Assert._
import org.junit.Test
import valvovel.dtmc.OptimizedCommand
import valvovel.syntaxtree._

/** Init sections and ternary expressions evaluated on the states. */
class StatesTest {

  @Test def initSectionGivesEveryValuationSatisfyingIt(): Unit = {
    val model = "const int N = 1; module M x : [0..1]; y : [0..2]; endmodule init x+y=N endinit"
    val (states, init, targets) = Run.dtmc(model, "x=1")
    // With N=1, x+y=1 holds only for (1,0) and (0,1). The model has no commands, so these are all
    // of its states.
    assertEquals(Set(Map("x" -> 1, "y" -> 0), Map("x" -> 0, "y" -> 1)), init)
    assertEquals(init, states)
    assertEquals(Set(Map("x" -> 1, "y" -> 0)), targets)
  }

  @Test def ternariesInUpdatesAndPropertiesUseTheState(): Unit = {
    val model = "module M x : [0..2]; y : [0..1] init 1; [] x<2 -> (x'=(x=y?2:x+1)); endmodule"
    // With y fixed at 1, x goes from 0 to 1 because x differs from y, then from 1 to 2 because x
    // equals y.
    val (states, _, targets) = Run.dtmc(model, "(x=2?1:0)=1")
    assertEquals(Set(0, 1, 2), states.map(_("x")))
    assertEquals(Set(Map("x" -> 2, "y" -> 1)), targets)
  }

  @Test def commandsReachingTheSameStateGiveOneTransition(): Unit = {
    val gen = Run.quiet { val g = new ValvoVel("module M x : [0..1]; [] x=0 -> (x'=1); [] x<1 -> (x'=1); endmodule", None)
      .runParser.right.get; g.generateDtmc(); g }
    val lines = Run.quiet(gen.generateString(gen.toDtmcString)).split("\n").toList
    // Both commands lead from x=0 to x=1, but only one line, with 1-based state ids, is expected
    // for state 1.
    assertEquals(List("1 2 1.0"), lines.filter(_.startsWith("1 ")))
  }

  @Test def vectorUpdateKeepsTheVariablesItDoesNotAssign(): Unit = {
    val y5 = new Command(Val(true), Updates(List((MathExpr.one, List(("y", TerminalFactor(Integral(5))))))), Nil)
    // The map gives each variable its position in the state array, so y5 rewrites only index 1 of
    // (2, 0).
    val successors = OptimizedCommand.fromCommand(collection.mutable.Map("x" -> 0, "y" -> 1))(y5).generateSuccessors(Array(2, 0))
    assertEquals(List(2, 5), successors.head._1.toList)
  }
}
