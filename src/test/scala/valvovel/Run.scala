package valvovel

/** Runs the parser without its console output and names each generated state by its valuation. */
object Run {
  type Valuations = Set[Map[String, Int]]

  def output(f: => Unit): String = {
    val out = new java.io.ByteArrayOutputStream()
    Console.withOut(out)(f)
    out.toString
  }

  def quiet[T](f: => T): T = Console.withOut(new java.io.ByteArrayOutputStream())(f)

  /** All states, initial states and target states of the DTMC that ValvoVel generates. */
  def dtmc(model: String, property: String): (Valuations, Valuations, Valuations) = quiet {
    val gen = new ValvoVel(model, Some(property)).runParser.right.get
    val (states, _, init, targets) = gen.generateDtmc()
    def named(keys: collection.Set[String]) = keys.map(k => gen.varNames.zip(k.split(",").map(_.toInt)).toMap).toSet
    (named(states.keySet), named(init), named(targets))
  }
}
