/*
 * Holds two fixed PRISM-language model texts as string constants; stripMargin strips each line's
 * margin up to the | character.
 */
package valvovel

object TestStrings {

  /**
   * Mixes comments, blank lines, constants, a formula, a global and two modules that synchronise
   * on serve.
   */
  val example1 =
  """//Let's have some commments...
    |const int N = 10;
    |const double mu = 1/10;
    |const double lambda = 1/2; //...shall we
    |const double gamma = 1/3;
    |
    |formula test = 1;
    |
    |global glb : [0..3] init 2;
    |
    |module queue
    |     q : [0..N];
    |
    |     [] q<N -> mu:(q'=q+test);
    |     [] q=N -> mu:(q'=q);
    |     [serve] q>0 -> lambda:(q'=q-1);
    |endmodule
    |
    |module server
    |     s : [0..1];
    |
    |//Another comment
    |
    |     [serve] s=0 -> 1:(s'=1);
    |     [] s=1 -> gamma:(s'=0);
    |endmodule  //The end it is!""".stripMargin

  /**
   * M2 is M1 with x and y swapped, so M1's guard on y reads M2's variable.
   */
  val example_module_renaming =
    """module M1
      |
      |    x : [0..2] init 0;
      |
      |    [] x=0 -> 0.8:(x'=0) + 0.2:(x'=1);
      |    [] x=1 & y!=2 -> (x'=2);
      |    [] x=2 -> 0.5:(x'=2) + 0.5:(x'=0);
      |
      |endmodule
      |
      |module M2 = M1 [ x=y, y=x ] endmodule""".stripMargin

}
