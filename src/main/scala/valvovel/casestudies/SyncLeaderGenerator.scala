/*
 * Produces the source text of a PRISM DTMC model of synchronous leader election among N ring
 * processes that draw values from 0 to K-1, together with a property string. A shared counter
 * module counts reads and synchronises with every process on the read, done, retry and loop
 * actions. Process 1 is written out in full, and processes 2 to N are copies of it made by
 * renaming its variables. N and K are written into the model as constants, while the guards, the
 * pick branches and the renamings are unrolled in Scala according to their values.
 */
package valvovel.casestudies

class SyncLeaderGenerator(N : Int, K : Int) extends CaseStudyGenerator {

  // The constructor fails with an AssertionError unless N is at least 3 and K is at least 2.
  assert ( N >= 3 )

  assert ( K >= 2 )

  /**
   * By default there are 4 processes and a value range of 8.
   */
  def this() = this(4, 8)

  /**
   * The done guard is the disjunction of all uniqueness flags, built by folding "ui | " for i
   * below N and then appending uN; for N=3 this gives "u1 | u2 | u3", and retry takes its
   * negation. The pick update has K branches with probability 1/K each. The first K-1 branches end
   * in a newline and "+", and the last one ends with ";". For K=2 these are p1=0 and p1=1. During
   * renaming, process i reads v(i+1), except that process N reads v1, which closes the ring.
   */
  override def model: String =
    "// synchronous leader election protocol (itai & Rodeh)\n" +
      "// xyz/abc 25/01/01\n" +
      "\n" +
      "dtmc\n" +
      "\n" +
      "// CONSTANTS\n" +
      s"const N=$N; // number of processes\n" +
      s"const K=$K; // range of probabilistic choice\n" +
      "\n" +
      "// counter module used to count the number of processes that have been read\n" +
      "// and to know when a process has decided\n" +
      "module counter\n" +
      "\t\n" +
      "\t// counter \n" +
      "\tc : [1..N-1];\n" +
      "\t\n" +
      "\t// reading\n" +
      "\t[read] c<N-1 -> (c'=c+1);\n" +
      "\t// finished reading\n" +
      "\t[read] c=N-1 -> (c'=c);\n" +
      "\t//done\n" +
      "\t[done] "+((1 until N) map (i => "u" + i + " | ")).foldLeft("")((s, t) => s + t) + "u" + N + " -> (c'=c);\n" +
      "    // pick again reset counter \n" +
      "\t[retry] !("+((1 until N) map (i => "u" + i + " | ")).foldLeft("")((s, t) => s + t) + "u" + N + ") -> (c'=1);\n" +
      "\t// loop (when finished to avoid deadlocks)\n" +
      "\t[loop] s1=3 -> (c'=c);\n" +
      "\t\n" +
      "endmodule\n" +
      "\n" +
      "//  processes form a ring and suppose:\n" +
      "// process 1 reads process 2\n" +
      "// process 2 reads process 3\n" +
      "// process 3 reads process 1\n" +
      "module process1\n" +
      "\t\n" +
      "\t// local state\n" +
      "\ts1 : [0..3];\n" +
      "\t// s1=0 make random choice\n" +
      "\t// s1=1 reading\n" +
      "\t// s1=2 deciding\n" +
      "\t// s1=3 finished\n" +
      "\t\n" +
      "\t// has a unique id so far (initially true)\n" +
      "\tu1 : bool;\n" +
      "\t\n" +
      "\t// value to be sent to next process in the ring (initially sets this to its own value)\n" +
      "\tv1 : [0..K-1];\n" +
      "\t\n" +
      "\t// random choice\n" +
      "\tp1 : [0..K-1];\n" +
      "\t\n" +
      "\t// pick value\n" +
      "\t[pick] s1=0 -> " + ((0 until K-1) map (i => s"1/K : (s1'=1) & (p1'=$i) & (v1'=$i) & (u1'=true)\n         + ")).foldLeft("")((s, t) => s + t)  + s"1/K : (s1'=1) & (p1'=${K-1}) & (v1'=${K-1}) & (u1'=true);\n" +
      "\t// read\n" +
      "\t[read] s1=1 &  u1 & !p1=v2 & c<N-1 -> (u1'=true) & (v1'=v2);\n" +
      "\t[read] s1=1 &  u1 &  p1=v2 & c<N-1 -> (u1'=false) & (v1'=v2) & (p1'=0);\n" +
      "\t[read] s1=1 & !u1 &  c<N-1 -> (u1'=false) & (v1'=v2);\n" +
      "\t// read and move to decide\n" +
      "\t[read] s1=1 &  u1 & !p1=v2 & c=N-1 -> (s1'=2) & (u1'=true) & (v1'=0) & (p1'=0);\n" +
      "\t[read] s1=1 &  u1 &  p1=v2 & c=N-1 -> (s1'=2) & (u1'=false) & (v1'=0) & (p1'=0);\n" +
      "\t[read] s1=1 & !u1 &  c=N-1 -> (s1'=2) & (u1'=false) & (v1'=0);\n" +
      "\t// done\n" +
      "\t[done] s1=2 -> (s1'=3) & (u1'=false) & (v1'=0) & (p1'=0);\n" +
      "\t//retry\n" +
      "\t[retry] s1=2 -> (s1'=0) & (u1'=false) & (v1'=0) & (p1'=0);\n" +
      "\t// loop (when finished to avoid deadlocks)\n" +
      "\t[loop] s1=3 -> (s1'=3);\n" +
      "\t\n" +
      "endmodule\n" +
      "\n" +
      "// construct remaining processes through renaming\n" +
      ((2 until (N+1)) map (i => "module process" + i + "=process1[s1=s" + i + ",p1=p" + i + ",v1=v" + i + ",u1=u" + i + ",v2=v" + (if (i<N) (i+1) else 1) + "] endmodule")).mkString("","\n","\n")

  /**
   * The condition holds once process 1 has reached local state 3, the finished state that it only
   * enters through done.
   */
  override def property: Some[String] = Some( "s1=3" )

}
