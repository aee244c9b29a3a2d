/*
 * Holds shared type aliases, factories for integer state arrays and helpers to build check
 * results. Its implicit wrappers let a probability paired with its assignments, or a single
 * assignment, take part in substitution like syntax nodes. Every rewritten expression is
 * simplified on the way back.
 */
package valvovel.syntaxtree

object Types {

  type AWP = (MathExpr, List[(String, MathExpr)])
  type AssignmentsWithProbability = AWP
  type Assignment = (String, MathExpr)
  type Valuation = Map[String, Int]
  type Expansion = Map[String, MathExpr]
  type StringReplacements = Map[String, String]
  type SimplifiedVar = (String, Int, Int)
  type ErrorMsgs = List[String]
  type ModelData = (String, List[Int], Array[String], StateVector => Map[String, Int])
  type StateUpdater = Array[Array[Int]]
  type StateVector = Array[Int]

  /**
   * Sets a one on each diagonal entry of a zero matrix; dimension 2 gives rows 1 0 0 and 0 1 0,
   * leaving the extra last column zero.
   */
  def mkIdentityUpdate(dimension: Int): StateUpdater = {
    val res = mkStateUpdater(dimension)
    for (i <- 0 until dimension) res(i)(i) = 1
    res
  }

  /**
   * Zero-filled, with dimension rows and dimension plus one columns.
   */
  def mkStateUpdater(dimension: Int): StateUpdater = Array.ofDim[Int](dimension, dimension + 1)

  /**
   * A zero-filled integer array of the given length.
   */
  def mkStateVector(dimension: Int): StateVector = new StateVector(dimension)

  // enrich probabilistic choices with some syntactic sugar
  implicit def toRichAWP(awp: AWP) = new RichAWP(awp)

  class RichAWP(awp: AWP) {
    def getProbExpr = awp._1

    def getEvaluatedProb = awp._1.evalAsDouble

    def getAssignments = awp._2

    /**
     * Substitutes in the probability expression and in each assignment's expression, and keeps the
     * assignment order.
     */
    def replaceWith(replaceMap: Map[String, MathExpr]): AWP = {
      // replace in probability...
      val newProb = (getProbExpr replaceWith replaceMap).asMathExpr
      // ... and all assignments
      val newList = getAssignments map (assignment => assignment replaceWith replaceMap)
      (newProb, newList)
    }

    def replaceText(replaceMap: Map[String, String]): AWP = {
      // replace in probability...
      val newProb = (getProbExpr replaceText replaceMap).asMathExpr
      // ... and all assignments
      val newList = getAssignments.map(assignment => assignment replaceText replaceMap)
      (newProb, newList)
    }
    
    
  }

  // enrich assignments with some syntactic sugar
  implicit def toRichAssignment(assignment: (String, MathExpr)) = new RichAssignment(assignment)

  class RichAssignment(assignment: (String, MathExpr)) {
    def getVar = assignment._1

    def getExpr = assignment._2

    /**
     * Only the right-hand side changes; the target variable name is kept even if it is a key in
     * the map.
     */
    def replaceWith(replaceMap: Map[String, MathExpr]): (String, MathExpr) = {
      val newExpr = (getExpr replaceWith replaceMap).asMathExpr
      (getVar, newExpr)
    }
    /**
     * Unlike replaceWith, this also renames the target variable when its name is an exact key.
     */
    def replaceText(replaceMap: Map[String, String]): (String, MathExpr) = {
      val newVar = SyntacticElement.replaceString(getVar, replaceMap)
      val newExpr = (getExpr replaceText replaceMap).asMathExpr
      (newVar, newExpr)
    }
    
  }

  type ModuleCheckResult = List[String]
  /**
   * An empty list means the check passed; each message added is one error.
   */
  def noErrors: ModuleCheckResult = Nil
  def errorMsg(msg: String): ModuleCheckResult = List(msg)
}
