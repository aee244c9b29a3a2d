/*
 * Runs the SCC-based model checker on small chains written as pipe-separated DTMC text, then
 * parses the checker's output again through XmlParser and inspects the reduced chain. Each check
 * also requires the result probability to equal the one held by the SCC_MC singleton, so the
 * checker and the singleton must agree.
 */
package comics.tools.counterexample;

import static org.junit.Assert.*;

import comics.SCC_MC;
import comics.data.ModelCheckResult;
import comics.graph.data.Edge;
import comics.graph.data.MarkovChain;
import comics.io.input.DtmcReader;
import comics.io.input.XmlParser;
import comics.utilities.Output;

import org.junit.Test;

/**
 * Model Check as the counterexample toolbar joins SccModelChecker and XmlParser.
 */
public class ModelCheckTest {
	/** Reaches 4 with 1/2; SCC {2,3} with inputs 2, 3 and outputs 4, 5 */
	static final String SCC = "STATES 5|INITIAL 1|TARGET 4|1 2 0.5|1 3 0.5|2 3 0.5|2 4 0.5|3 2 0.5|3 5 0.5|4 4 1|5 5 1";

	static MarkovChain chain(String dtmc) {
		// The constants join lines with '|' so each chain fits in one string, and these become
		// platform line breaks before DtmcReader parses them.
		DtmcReader reader = new DtmcReader(dtmc.replace("|", Output.getLineBreak()));
		assertTrue(reader.parse());
		return reader.getParseResult();
	}

	static MarkovChain check(String dtmc) {
		ModelCheckResult result = new SccModelChecker().modelCheck(chain(dtmc));
		XmlParser parser = new XmlParser(result.getMarkovChain());
		assertTrue(parser.parse());
		// A delta of 0 demands exact equality, so the returned probability and the one stored on
		// the SCC_MC instance must be the same double.
		assertEquals(result.getProbability(), SCC_MC.getInstance().getModelCheckResult().getProbability(), 0);
		return parser.getParseResult();
	}

	static double reduced(MarkovChain mc, int from, int to) {
		for (Edge e : mc.getReducedEdges())
			if (e.getSourceNode().getNumber() == from && e.getTargetNode().getNumber() == to)
				return e.getProbability();
		// -1 marks a missing edge, and it can never match the positive probabilities the tests
		// expect.
		return -1;
	}

	@Test
	public void modelCheckAsTheToolbar() {
		MarkovChain checked = check(SCC);
		// With x2 = 0.5*x3 + 0.5 and x3 = 0.5*x2, the values are x2 = 2/3 and x3 = 1/3, so from
		// state 1 the target is reached with 0.5*(2/3 + 1/3) = 0.5.
		assertEquals(0.5, SCC_MC.getInstance().getModelCheckResult().getProbability(), 1e-12);
		assertTrue(checked.isReduced());
		assertEquals(1, checked.getInitialNode().getNumber());
		assertEquals(0.5, reduced(checked, 1, 4), 1e-12);
		assertEquals(2, checked.getSubgraphs().size());
		// the checked chain keeps every transition, so it can be checked again
		assertTrue(checked.isMarkovChainConsistent());
	}

	@Test
	public void emptyChainGivesNoResult() {
		// A chain with no states yields null rather than a result object.
		assertNull(new SccModelChecker().modelCheck(new MarkovChain()));
	}
}
