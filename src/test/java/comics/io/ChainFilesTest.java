/*
 * Writes chains into a temporary folder, opens them through SCC_MC on the event dispatch thread
 * and compares the chain's scc_mc text, so each format's save and open must agree. It reuses
 * WindowJobsTest's window start-up and onEdt and shares the one running program; each open
 * replaces the chain shown.
 */
package comics.io;

import static comics.gui.WindowJobsTest.onEdt;
import static org.junit.Assert.*;

import comics.SCC_MC;
import comics.gui.WindowJobsTest;
import comics.graph.data.MarkovChain;
import comics.graph.data.Node;
import comics.io.input.DtmcReader;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/**
 * Opening and saving chain files through SCC_MC, as File > Open file and the File menu's save
 * and export items do it (needs a display).
 */
public class ChainFilesTest {
	/**
	 * Exactly the text to_scc_mc_string gives for this chain, so opened files are compared with it
	 * directly.
	 */
	private static final String DTMC = "STATES 4\nTRANSITIONS 7\nINITIAL 1\nTARGET 3\nTARGET 4\n1 2 0.5\n1 3 0.5\n"
			+ "2 1 0.1\n2 2 0.2\n2 4 0.7\n3 3 1.0\n4 4 1.0\n";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/** A failure shows a modal message, which would wait for a click */
	@Rule
	public Timeout timeout = Timeout.seconds(30);

	private static SCC_MC sccMc;

	@BeforeClass
	public static void startWindow() throws Exception {
		WindowJobsTest.startWindow();
		sccMc = SCC_MC.getInstance();
	}

	/**
	 * With null content only the path is returned, for files that export writes or that already
	 * exist.
	 */
	private File file(String name, String content) throws Exception {
		File f = new File(folder.getRoot(), name);
		if (content != null)
			assertTrue(FileHandler.StringToFileContent(content, f));
		return f;
	}

	private String open(File f) throws Exception {
		assertTrue(onEdt(() -> sccMc.openMarkovChainFile(f)));
		return sccMc.getMarkovChain().to_scc_mc_string();
	}

	private void export(ExtensionType type, File f) throws Exception {
		assertTrue(onEdt(() -> sccMc.export(type, f)));
	}

	@Test
	public void savedFilesOpenToTheSameChain() throws Exception {
		assertEquals(DTMC, open(file("a.dtmc", DTMC)));
		export(ExtensionType.DTMC, file("b.dtmc", null));
		export(ExtensionType.XML, file("b.xml", null));
		export(ExtensionType.TRA, file("b.tra", null));
		export(ExtensionType.LAB, file("b.lab", null));
		// DTMC and XML keep the initial and target states.
		assertEquals(DTMC, open(file("b.dtmc", null)));
		assertEquals(DTMC, open(file("b.xml", null)));

		// a chain without an initial state opens again from its XML
		String tra = open(file("b.tra", null));
		export(ExtensionType.XML, file("c.xml", null));
		assertEquals(tra, open(file("c.xml", null)));
		// Restores initial and target states from the labels export wrote to b.lab, which gives
		// back the original chain; the callable returns null because onEdt needs a value.
		onEdt(() -> {
			sccMc.readLab(file("b.lab", null));
			MarkovChain mc = sccMc.getMarkovChain();
			assertTrue(mc.getLabels().contains("init"));
			for (Node n : mc.getNodes()) {
				if (n.hasLabel("init"))
					mc.setInitialNode(n);
				if (n.hasLabel("target"))
					mc.setTargetNode(n);
			}
			return null;
		});
		assertEquals(DTMC, sccMc.getMarkovChain().to_scc_mc_string());
	}

	@Test
	public void aMissingFileIsNotReadAsAnEmptyChain() {
		// parse returns false for a missing file instead of giving an empty chain.
		assertFalse(new DtmcReader(new File(folder.getRoot(), "missing.dtmc")).parse());
	}

	@Test
	public void modelFileOpensAsChain() throws Exception {
		// s takes three values, so there are states 1 to 3 with the initial value 0 as state 1;
		// s=0 splits evenly between 1 and 2, and s>0 goes back to 0.
		String model = "dtmc\nmodule coin\ns : [0..2] init 0;\n[] s=0 -> 0.5 : (s'=1) + 0.5 : (s'=2);\n"
				+ "[] s>0 -> (s'=0);\nendmodule\n";
		assertEquals("STATES 3\nTRANSITIONS 4\nINITIAL 1\n1 2 0.5\n1 3 0.5\n2 1 1.0\n3 1 1.0\n",
				open(file("coin.pm", model)));
	}

	@Test
	public void selfLoopsAreInsertedForAbsorbingStatesAndDrawn() throws Exception {
		// State 2 has no outgoing transition, so the chain is inconsistent until insertSelfLoops
		// gives it a loop; that loop appears in the edges tab and gets a graph cell.
		open(file("c.dtmc", "STATES 2\nTRANSITIONS 1\nINITIAL 1\nTARGET 2\n1 2 1.0\n"));
		MarkovChain mc = sccMc.getMarkovChain();
		assertFalse(mc.isMarkovChainConsistent());
		onEdt(() -> {
			mc.insertSelfLoops(sccMc.getGui());
			return null;
		});
		assertTrue(mc.isMarkovChainConsistent());
		assertEquals(2, sccMc.getGui().getOutputPanel().getTabEdges().getEdgeCount());
		assertNotNull(mc.getEdges().get(1).getGraphCell());
	}
}
