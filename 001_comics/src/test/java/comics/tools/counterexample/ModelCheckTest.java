package comics.tools.counterexample;

import static org.junit.Assert.*;

import comics.SCC_MC;
import comics.data.ModelCheckResult;
import comics.graph.data.Edge;
import comics.graph.data.MarkovChain;
import comics.graph.data.Node;
import comics.io.input.DtmcReader;
import comics.io.input.XmlParser;
import comics.utilities.Output;

import java.util.ArrayList;
import java.util.List;

import norbelio.tools.SCCInterface;

import org.junit.Test;

/**
 * Model Check as the counterexample toolbar joins SccModelChecker and XmlParser, then the rules
 * of the checked chain the native library (its stand-in) gives.
 */
public class ModelCheckTest {
	/** Reaches 4 with 1/2; SCC {2,3} with inputs 2, 3 and outputs 4, 5 */
	static final String SCC = "STATES 5|INITIAL 1|TARGET 4|1 2 0.5|1 3 0.5|2 3 0.5|2 4 0.5|3 2 0.5|3 5 0.5|5 5 1";

	static MarkovChain chain(String dtmc) {
		DtmcReader reader = new DtmcReader(dtmc.replace("|", Output.getLineBreak()));
		assertTrue(reader.parse());
		return reader.getParseResult();
	}

	static MarkovChain check(String dtmc) {
		ModelCheckResult result = new SccModelChecker().modelCheck(chain(dtmc));
		XmlParser parser = new XmlParser(result.getMarkovChain());
		assertTrue(parser.parse());
		assertEquals(result.getProbability(), SCC_MC.getInstance().getModelCheckResult().getProbability(), 0);
		return parser.getParseResult();
	}

	static double reduced(MarkovChain mc, int from, int to) {
		for (Edge e : mc.getReducedEdges())
			if (e.getSourceNode().getNumber() == from && e.getTargetNode().getNumber() == to)
				return e.getProbability();
		return -1;
	}

	static List<Integer> numbers(Iterable<Node> nodes) {
		List<Integer> numbers = new ArrayList<Integer>();
		for (Node n : nodes)
			numbers.add(n.getNumber());
		return numbers;
	}

	@Test
	public void modelCheckAsTheToolbar() {
		MarkovChain checked = check(SCC);
		assertEquals(0.5, SCC_MC.getInstance().getModelCheckResult().getProbability(), 1e-12);
		assertTrue(checked.isReduced());
		assertEquals(1, checked.getInitialNode().getNumber());
		assertEquals(0.5, reduced(checked, 1, 4), 1e-12);
		assertEquals(2, checked.getSubgraphs().size());
	}

	@Test
	public void reachabilityWithCyclesPerTarget() {
		// a cycle through the initial state, a self loop, two targets and a sink:
		// 1 reaches 4 with 1/3 and 5 with 11/24
		MarkovChain checked = check("STATES 6|INITIAL 1|TARGET 4|TARGET 5|1 2 0.5|1 4 0.2|1 3 0.3|2 1 0.5|2 5 0.25"
				+ "|2 6 0.25|3 3 0.5|3 5 0.25|3 1 0.25|6 6 1");
		assertEquals(19 / 24.0, SCC_MC.getInstance().getModelCheckResult().getProbability(), 1e-12);
		assertEquals(1 / 3.0, reduced(checked, 1, 4), 1e-12);
		assertEquals(11 / 24.0, reduced(checked, 1, 5), 1e-12);
	}

	@Test
	public void unreachableTargetHasProbabilityZero() {
		check("STATES 3|INITIAL 1|TARGET 3|1 2 1|2 2 1|3 3 1");
		assertEquals(0, SCC_MC.getInstance().getModelCheckResult().getProbability(), 0);
	}

	@Test
	public void sccInputsOutputsAndTheirProbabilities() {
		MarkovChain scc = null;
		for (MarkovChain sub : check(SCC).getSubgraphs())
			if (sub.getInputNodes().size() == 2)
				scc = sub;
		assertEquals(List.of(2, 3), numbers(scc.getInputNodes()));
		assertEquals(List.of(4, 5), numbers(scc.getOutputNodes()));
		assertEquals(2 / 3.0, reduced(scc, 2, 4), 1e-12);
		assertEquals(1 / 3.0, reduced(scc, 2, 5), 1e-12);
		assertEquals(1 / 3.0, reduced(scc, 3, 4), 1e-12);
		assertEquals(2 / 3.0, reduced(scc, 3, 5), 1e-12);
		assertEquals(4, scc.getEdges().size());
	}

	@Test
	public void inputErrorsGiveNoResult() {
		SCCInterface library = new SCCInterface();
		for (String wrong : new String[] { "no chain", "STATES 2|INITIAL 1|TARGET 3|1 2 1",
				"STATES 2|INITIAL 1|TARGET 2|1 2 1.5" })
			assertFalse(new XmlParser(library.checkTraSCC(wrong.replace("|", "\n"))).parse());
		assertFalse(new XmlParser(library.checkFileSCC("no such file.tra")).parse());
		assertNull(new SccModelChecker().modelCheck(new MarkovChain()));
	}
}
