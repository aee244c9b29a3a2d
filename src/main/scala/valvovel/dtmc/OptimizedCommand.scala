package valvovel.dtmc

import valvovel.syntaxtree.Types.{Assignment, _}
import valvovel.syntaxtree._

import scala.collection.mutable

/**
 * Contains an intermediate representation of Commands based on Vectors.
 * We assume that every variable occurs at most once on the left hand side of an update and add
 * selector code to read out the results correctly.
 */
class OptimizedCommand(val guard: ConditionExpr,
                       val updates: List[(Double, StateUpdater)]) {

  /**
   * Yields one successor per update, in update order, each paired with that update's probability.
   */
  def generateSuccessors(v: StateVector): List[(StateVector, Double)] = for { u <- updates} yield (multiply(v)(u._2), u._1)

  /**
   * Each updater row gives one result entry, so the result has one value per variable, ordered
   * by variable index.
   */
  private def multiply(v: StateVector)(u : StateUpdater) = {
    val debugInfo = false

    // the last entry of each row is the constant offset
    def scalarProduct(v: StateVector, row: StateVector) = {
      (0 /: (v zip row).map(p => p._1 * p._2))(_ + _) + row(row.length - 1)
    }

    // zip stops at the shorter vector, so the offset column is never multiplied and is added once
    // instead.
    u.map(row => scalarProduct(v,row))
  }
}

object OptimizedCommand {

  /**
   * Translate a given command to the vector based notation; in order for the state vectors to work,
   * we need the map that translates variable names to indices
   *
   * @param c command to translate
   * @param varToIndex map form variable names to indixes
   * @return translated command
   */
  def fromCommand(varToIndex: mutable.Map[String, Int])(c: Command) = {

    // for each update we get a vector
    val optimizedUpdates = for { u <- c.updates.update } yield optimizeUpdate(varToIndex)(u)

    new OptimizedCommand(c.guard, optimizedUpdates)

  }

  private def optimizeUpdate(varToIndex: mutable.Map[String, Int])(u: AssignmentsWithProbability): (Double, StateUpdater) = {

    // The probability is evaluated once here, when the command is translated.
    val prob: Double = u.getEvaluatedProb

    // Row i belongs to the variable with index i; a variable that is not assigned keeps its value.
    val updater = mkIdentityUpdate(varToIndex.size)
    for {a <- u.getAssignments} updater(varToIndex(a._1)) = toVector(varToIndex)(a)

    // We return the combined update vector and the probability
    (prob, updater)
  }

  private def toVector(varToIndex: mutable.Map[String, Int])(a: Assignment) = {

    def selector(select: Int, i : Int) = {
      val res = new Array[Int](i)
      res(select) = 1
      res
    }

    def singleVarValuation(varindex: Int)(implicit map : mutable.Map[String, Int]) = {
      map.map(pair => (pair._1, if (pair._2 == varindex) 1 else 0)).toMap[String, Int]
    }

    def allZeroValuation(implicit map : mutable.Map[String, Int])  = {
      map.map(pair => (pair._1, 0)).toMap
    }

    // deconstruct the assignment
    val dimension = varToIndex.size + 1
    val update = a.getExpr

    // construct the update vector
    val vector = new Array[Int](dimension)

    // we write uk * ik + ... + u0 in the vector as [uk,...,u0] so the constant offset is contained in the vector
    val offset = update.evalAsInt(allZeroValuation(varToIndex))
    vector(dimension - 1) = offset

    // and now determine uk, ..., u0 through evaluation
    for { v <- 0 until dimension - 1 } {
      // This is exact only for expressions affine in the variables. For x' = 2*y + 3 with y at
      // index 1, the offset is 3 and entry 1 is 5 - 3 = 2.
      vector(v) = update.evalAsInt(singleVarValuation(v)(varToIndex)) - offset
    }
    vector
  }

}
