/*
 * Produces the source text of a PRISM DTMC model of a ring of n processes, each holding one bit,
 * together with a property string. A single module for process 1 is written out in full, and
 * processes 2 to n are created by renaming it. A num_tokens formula and a "stable" label are added
 * on top of the ring variables.
 */
package valvovel.casestudies

class RandSelfStabGenerator (val n : Int) extends CaseStudyGenerator {

  // The constructor fails with an AssertionError when n is even, so only odd ring sizes ever reach
  // model generation.
  assert( n % 2 == 1 )

  def this() = this(3)

  /**
   * Process 1 compares itself with x$n, and each renamed process i swaps x1 for xi and x$n for
   * x(i-1), so each process reads its left neighbour. For n=3 this gives [ x1=x2, x3=x1 ] and [
   * x1=x3, x3=x2 ]. In num_tokens, i % n + 1 wraps the last index back to 1, giving
   * (x1=x2?1:0)+(x2=x3?1:0)+(x3=x1?1:0).
   */
  override def model: String =
    "// herman's self stabilising algorithm [Her90]\n" +
      "// abc/xyz 13/07/02\n" +
      "\n" +
      "// the procotol is synchronous with no nondeterminism (a DTMC)\n" +
      "dtmc\n" +
      "\n" +
      "const double p = 0.5;\n" +
      "\n" +
      "// module for process 1\n" +
      "module process1\n" +
      "\n" +
      "\t// Boolean variable for process 1\n" +
      "\tx1 : [0..1];\n" +
      "\t\n" +
      s"\t[step]  (x1=x$n) -> p : (x1'=0) + 1-p : (x1'=1);\n" +
      s"\t[step] !(x1=x$n) -> (x1'=x$n);\n" +
      "\t\n" +
      "endmodule\n" +
      "\n" +
      "// add further processes through renaming\n" +
      ((2 until (n+1)) map (i => s"module process$i = process1 [ x1=x$i, x$n=x${i-1} ] endmodule")).mkString("","\n","\n") +
      "\n" +
      "// cost - 1 in each state (expected number of steps)\n" +
      "//Note: No implementation of rewards so far\n" +
      "//rewards \"steps\"\n" +
      "//\ttrue : 1;\n" +
      "//endrewards\n" +
      "\n" +
      "// set of initial states: all (i.e. any possible initial configuration of tokens)\n" +
      "init\n" +
      "\ttrue\n" +
      "endinit\n" +
      "\n" +
      "// formula, for use in properties: number of tokens\n" +
      "// (i.e. number of processes that have the same value as the process to their left)\n" +
      "formula num_tokens = " + ((1 to n) map (i => s"(x$i=x${i % n + 1}?1:0)")).mkString("+") + ";\n" +
      "\n" +
      "// label - stable configurations (1 token)\n" +
      "label \"stable\" = num_tokens=1;"

  /**
   * The state formula states exactly one token, the same condition used by the "stable" label.
   */
  override def property: Some[String] = Some ( "num_tokens=1" )

}
