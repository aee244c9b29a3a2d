package valvovel

import syntaxtree._

/**
 *
 * A concrete specification of a probabilistic, discrete time system with global and local variables,
 * a set of initial values and a set of stochastic commands.
 *
 * @param varList A list that contains a triple of a variable name, its lower, and its upper bound.
 *                All values within this bound can be considered reachable for the respective variable.
 * @param commands A list of stochastic commands
 * @param init Either the values for the initial assignment of values to variables
 *             or the syntactic description of the initial assignments.
 */
class SystemModule (val varList: List[(String, Int, Int)], val commands: List[Command],
                    val init: Either[Array[Int], InitSection]){

  override def toString:String = "//Variables:\n"+ {
    val transformed = init match {
      // With a syntactic init section, no per-variable init value is printed.
      case Right(_) => varList.filter(_ != null).map({case (n, lo, hi) => s"$n : [$lo..$hi]"})
      case Left(arr) => {
        // zip stops at the shorter list, so with 3 variables and 2 init values only 2 lines are
        // printed.
        val varsWithInit = varList.zip(arr.toList)
        varsWithInit.filter((t) => t != null && t._1 != null)
          .map({case ((n,lo,hi), i) => s"$n : [$lo..$hi] init $i;"})
      }
    }
    // The suffix ends each block with a newline; an empty list still yields "\n".
    transformed.mkString("", "\n", "\n")
  } +
  "//Commands:\n" + commands.map(_.toString).mkString("","\n","\n") + "//Initialization: " +
  (init match {
    // Prints as a tuple, e.g. (0, 1, 2).
    case Left(arr) => arr.mkString("(", ", ", ")")
    case Right(i) => i.toString
  })+'\n'
}
