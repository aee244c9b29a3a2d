/*
 * Checks how module renaming interacts with synchronisation. M2 copies M1 with x renamed to y, and
 * the tests compare the reachable (x, y) pairs under default composition, explicit interleaving,
 * and renaming the action away.
 */
package valvovel

import org.junit.Assert._
import org.junit.Test

/** Module renaming and the synchronisation of modules. */
class CompositionTest {

  def model(renaming: String, system: String): String =
    s"""module M1
       |  x : [0..1];
       |  [a] x=0 -> (x'=1);
       |endmodule
       |module M2 = M1 [ $renaming ] endmodule
       |$system""".stripMargin

  def reached(m: String): Set[(Int, Int)] = Run.dtmc(m, "x=1 & y=1")._1.map(v => (v("x"), v("y")))

  val interleaved = Set((0, 0), (1, 0), (0, 1), (1, 1))

  /**
   * Both modules must take action a together, so x and y only ever change at the same time.
   */
  @Test def renamedModulesSynchroniseOnSharedActionsByDefault(): Unit =
    assertEquals(Set((0, 0), (1, 1)), reached(model("x=y", "")))

  @Test def asynchronousCompositionInterleaves(): Unit =
    assertEquals(interleaved, reached(model("x=y", "system M1 ||| M2 endsystem")))

  @Test def renamedActionsAreNoLongerShared(): Unit =
    assertEquals(interleaved, reached(model("x=y, a=b", "")))
}
