/*
 * Runs each entry point of the tool end to end and checks what it prints or builds. This covers
 * the parser's vertex, edge, initial and target lists; the matrix, DTMC text and XML renderings of
 * the die model; and the state counts of five case studies. Run.quiet and Run.output capture the
 * console output so that assertions can either read it or ignore it.
 */
package valvovel

import org.junit.Assert._
import org.junit.Test
import valvovel.casestudies._
import valvovel.external.ParserCall
import valvovel.syntaxtree.ConditionExpr

import scala.collection.JavaConverters._

/** One test for each job of valvovel (JOBS.md 14-19). */
class JobsTest {

  @Test def valvoVelParsesCrowdsAndGivesTheGenerator(): Unit = {
    assertTrue(Run.output(ValvoVel.main(Array())).contains("Parsed successfully!"))
    assertTrue(Run.quiet(new ValvoVel(new CrowdsGenerator()).runParser).isRight)
  }

  @Test def parserCallGivesVerticesEdgesInitialAndTargetIds(): Unit = {
    val pc = new ParserCall("module coin x : [0..2]; [] x=0 -> 0.5:(x'=1) + 0.5:(x'=2); endmodule", "x=2")
    val mc = Run.quiet(pc.runParser())
    val edges = mc.getVertices.asScala.map(v => v.getId -> v.getEdges.asScala.map(e => (e.getTarget, e.getProbability)).toSet).toMap
    val init = mc.getInitStates.asScala.toList
    val target = mc.getTargetStates.asScala.toList
    assertEquals(3, edges.size)
    assertEquals(List(1, 1), List(init.size, target.size))
    assertEquals(Set(0.5), edges(init.head).map(_._2))
    // The coin's initial state moves to each outcome with probability 0.5, so the target x=2 is
    // one of its direct successors.
    assertTrue(edges(init.head).map(_._1).contains(target.head.intValue))
    // The state x=2 has no enabled command, yet its only edge is expected to be a self-loop with
    // probability 1.
    assertEquals(Set((target.head.intValue, 1.0)), edges(target.head))
    assertTrue(Run.output(ParserCall.main(Array())).contains("The following DTMC was generated:"))
  }

  @Test def parserTestsMainSucceeds(): Unit =
    assertTrue(Run.output(ParserTests.main(Array())).contains("All tests successful!"))

  @Test def conditionExprMainPrintsOneExactlyForHoldingConditions(): Unit = {
    // each condition prints four lines: separator, condition, expression, value
    val values = Run.output(ConditionExpr.main(Array())).split("\n").grouped(4).map(_(3)).toList
    // The second, fourth and fifth conditions hold, so they print 1 and the others print 0.
    assertEquals(List("0", "1", "0", "1", "1"), values)
  }

  @Test def generateStringFormatsMatrixDtmcAndXml(): Unit = {
    val gen = Run.quiet { val g = new ValvoVel(new DieGenerator()).runParser.right.get; g.generateDtmc(); g }
    val matrix = Run.quiet(gen.generateString(gen.toMatrix)).trim.split("\n").map(_.split(", ").map(_.toDouble))
    // The die has 13 reachable states: s=0..6 with d=0, and s=7 with d=1..6. Each matrix row must
    // sum to 1.
    assertEquals(13, matrix.length)
    assertTrue(matrix.forall(row => math.abs(row.sum - 1) < 1e-9))
    val dtmc = Run.quiet(gen.generateString(gen.toDtmcString)).split("\n").toList
    assertEquals("STATES 13", dtmc.head)
    assertEquals(1, dtmc.count(_.startsWith("TARGET ")))
    // Every positive matrix entry appears as exactly one line of the form source, target,
    // probability.
    assertEquals(matrix.flatten.count(_ > 0), dtmc.count(_.matches("\\d+ \\d+ .*")))
    val xml = javax.xml.parsers.DocumentBuilderFactory.newInstance.newDocumentBuilder
      .parse(new org.xml.sax.InputSource(new java.io.StringReader(gen.generateString(gen.toXmlString)))).getDocumentElement
    val children = (0 until xml.getChildNodes.getLength).map(xml.getChildNodes.item).collect { case e: org.w3c.dom.Element => e }
    val names = children.map(_.getTagName)
    assertEquals("scc", xml.getTagName)
    // XmlParser creates nodes from inp and vtx, and only looks up the nodes of targets and edges
    val rank = Map("inp" -> 0, "vtx" -> 0, "target" -> 1, "edg" -> 2)
    assertEquals(names.sortBy(rank), names)
    // One inp element and twelve vtx elements together cover the 13 states.
    assertEquals(List(1, 12, 1, matrix.flatten.count(_ > 0)), List("inp", "vtx", "target", "edg").map(n => names.count(_ == n)))
    val edg = children.filter(_.getTagName == "edg").map(e => List("src", "trg", "prb").map(e.getAttribute))
    // The src and trg attributes are 1-based, hence the offset of one when indexing the matrix.
    assertTrue(edg.forall { case List(s, t, p) => matrix(s.toInt - 1)(t.toInt - 1) == p.toDouble })
  }

  @Test def caseStudiesGiveTheInitialAndTargetStatesOfTheirProperty(): Unit = {
    // Each tuple is generator, state count, initial count and target count.
    // RandSelfStabGenerator(3) is expected to make all 8 of its states initial.
    for ((csg, states, init, targets) <- List[(CaseStudyGenerator, Int, Int, Int)](
      (new RandSelfStabGenerator(3), 8, 8, 6), (new DieGenerator(), 13, 1, 1), (new SyncLeaderGenerator(3, 2), 22, 1, 1),
      (new CrowdsGenerator(2, 2), 77, 1, 3), (new EglContractSigningGenerator(1), 32, 1, 1))) {
      val mc = Run.quiet(new ParserCall(csg).runParser())
      assertEquals(csg.getClass.getSimpleName, List(states, init, targets),
        List(mc.getVertices.size, mc.getInitStates.size, mc.getTargetStates.size))
    }
  }
}
