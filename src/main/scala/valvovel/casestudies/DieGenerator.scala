package valvovel.casestudies

/**
 * Case study: a fair six-sided die simulated by repeated fair coin flips [Knuth & Yao].
 * s=0..6 are the coin-flipping states, s=7 means the die has been thrown and d holds its value.
 */
class DieGenerator extends CaseStudyGenerator {

  override def model: String =
    "// Knuth's model of a fair die using only fair coins\n" +
      "dtmc\n" +
      "\n" +
      "module die\n" +
      "\n" +
      "\t// local state\n" +
      "\ts : [0..7] init 0;\n" +
      "\t// value of the die\n" +
      "\td : [0..6] init 0;\n" +
      "\n" +
      "\t[] s=0 -> 0.5 : (s'=1) + 0.5 : (s'=2);\n" +
      "\t[] s=1 -> 0.5 : (s'=3) + 0.5 : (s'=4);\n" +
      "\t[] s=2 -> 0.5 : (s'=5) + 0.5 : (s'=6);\n" +
      "\t[] s=3 -> 0.5 : (s'=1) + 0.5 : (s'=7) & (d'=1);\n" +
      "\t[] s=4 -> 0.5 : (s'=7) & (d'=2) + 0.5 : (s'=7) & (d'=3);\n" +
      "\t[] s=5 -> 0.5 : (s'=7) & (d'=4) + 0.5 : (s'=7) & (d'=5);\n" +
      "\t[] s=6 -> 0.5 : (s'=2) + 0.5 : (s'=7) & (d'=6);\n" +
      "\t[] s=7 -> (s'=7);\n" +
      "\n" +
      "endmodule"

  /**
   * The die shows six; reached with probability 1/6.
   */
  override def property: Some[String] = Some( "s=7 & d=6" )

}
