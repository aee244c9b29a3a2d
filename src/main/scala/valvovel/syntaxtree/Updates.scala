/*
 * Holds a probabilistic update as a list of alternatives, each a probability expression paired
 * with variable assignments. The alternatives print as "p : (x'=e) & ..." joined by " + ".
 * Substitution and expansion build a new Updates by mapping every alternative.
 */
package valvovel.syntaxtree

import valvovel.syntaxtree.Types._

class Updates private(val update: List[AssignmentsWithProbability]) extends SyntacticElement {
  override def toString =
    update.map({
      u =>
        u.getProbExpr.toString + " : " +
          u.getAssignments.map({ x =>
            "(" + x._1 + "'" + "=" + x._2.toString + ")"
          }).mkString(" & ")
    }).mkString(" + ")

  override def replaceWith(replaceMap: Types.Expansion): SyntacticElement = new Updates(
    update.map({
      u =>
        u replaceWith replaceMap
    })
  )

  override def replaceText(replaceMap: Types.StringReplacements): SyntacticElement = new Updates(
    update.map({
      u =>
        u replaceText replaceMap
    })
  )

  /**
   * Makes each alternative assign every listed variable: with varList x and y, and only x assigned
   * x+1, the result holds x mapped to x+1 and y mapped to ident(y).
   */
  def expand(varList: List[String]): Updates = Updates(
    update.map({ u =>
      expandUpdate(u, varList)
    }))

  // Every variable first maps to itself; the update's own assignments then override those entries
  private def expandUpdate(u: AssignmentsWithProbability, varList: List[String]): AssignmentsWithProbability = {
    val newUps = scala.collection.mutable.Map[String, MathExpr]()
    varList.foreach({ v =>
      newUps += (v -> MathExpr.ident(v))
    })
    // Null assignments are dropped, and a later assignment to the same variable overwrites an
    // earlier one.
    u.getAssignments.filter(x => x != null).foreach({ assignment =>
      newUps += assignment
    })

    def stringLex(a: (String, MathExpr), b: (String, MathExpr)) = {
      a._1 < b._1
    }

    (u._1, newUps.toList)
  }
}

object Updates {
  def apply(update: List[AssignmentsWithProbability]) = new Updates(update)
}
