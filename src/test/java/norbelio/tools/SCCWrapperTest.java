/*
 * Feeds one four-state chain to SCCWrapper in three forms: a file path in a temporary folder, raw
 * .tra text and an already parsed MarkovChain. Each run must yield a reduced chain with the same
 * initial state, target and reach probability. A second test shows that malformed text still ends
 * with resultReady() true but a null result, so readiness alone does not mean success.
 */
package norbelio.tools;

import static org.junit.Assert.*;

import comics.graph.data.Edge;
import comics.graph.data.MarkovChain;
import comics.io.input.DtmcReader;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * SCCWrapper checks a chain given as a file name, as .tra text and as a MarkovChain, each to the
 * same parsed result.
 */
public class SCCWrapperTest {
	/** A plain .tra: state 1 initial, state 4 the target, reached with x1 = 0.5 * (0.3 * x1 + 0.7) = 0.35 / 0.85 */
	private static final String TRA = "STATES 4\nTRANSITIONS 6\n1 2 0.5\n1 3 0.5\n2 1 0.3\n2 4 0.7\n3 3 1\n4 4 1\n";

	/**
	 * A fresh directory is made for each test and removed afterwards, so chain.tra cannot clash
	 * between runs.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * run() is called directly on this thread, so the result must already be ready when it
	 * returns.
	 */
	private static MarkovChain run(SCCWrapper wrapper) {
		wrapper.run();
		assertTrue(wrapper.resultReady());
		return wrapper.getResult();
	}

	/**
	 * The source is matched by identity with the initial node and the target only by number, so
	 * this finds the reduced edge from the initial state to 4, or returns -1 if there is none.
	 */
	private static double reachProbability(MarkovChain mc) {
		for (Edge e : mc.getReducedEdges())
			if (e.getSourceNode() == mc.getInitialNode() && e.getTargetNode().getNumber() == 4)
				return e.getProbability();
		return -1;
	}

	@Test
	public void checksFileNameTraTextAndMarkovChain() throws Exception {
		File file = folder.newFile("chain.tra");
		Files.write(file.toPath(), TRA.getBytes());
		SCCWrapper fromText = new SCCWrapper();
		fromText.setTraFormattedData(TRA);
		DtmcReader reader = new DtmcReader(TRA);
		assertTrue(reader.parse());
		// The .tra text has no TARGET line, so the target is set here to node 4, matching what the
		// loop expects from all three inputs.
		reader.getParseResult().setTargetNode(reader.getParseResult().getNodeByIntName(4));

		for (MarkovChain mc : new MarkovChain[] { run(new SCCWrapper(file.getPath())), run(fromText),
				run(new SCCWrapper(reader.getParseResult())) }) {
			assertEquals(1, mc.getInitialNode().getNumber());
			assertEquals(4, mc.getTargetNodes().first().getNumber());
			assertEquals(0.35 / 0.85, reachProbability(mc), 1e-12);
		}
	}

	@Test
	public void aFaultyInputFinishesWithNoResult() {
		SCCWrapper wrapper = new SCCWrapper();
		// This transition points at state 3 although only 2 states are declared, and the text has
		// no TRANSITIONS line.
		wrapper.setTraFormattedData("STATES 2\n1 3 0.5\n");
		wrapper.run();
		assertTrue(wrapper.resultReady());
		assertNull(wrapper.getResult());
	}
}
