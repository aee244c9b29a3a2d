/*
 * Parses a hand-written XML hierarchy of a model-checked chain, checks the tree of chains
 * XmlParser builds, and checks that XmlWriter writes it back identically. It then checks text
 * split by an entity and a wrong PRISM model.
 */
package comics.io;

import static org.junit.Assert.*;

import comics.SCC_MC;
import comics.graph.data.MarkovChain;
import comics.io.input.XmlParser;
import comics.io.output.XmlWriter;
import comics.tools.PrismParser;
import comics.utilities.Either;

import java.util.ArrayList;

import org.junit.Test;

/**
 * XmlWriter and XmlParser on a checked chain, PrismParser on a wrong model.
 */
public class XmlHierarchyTest {

	/** A checked chain: state 1 initial, SCC {2, 3} with input 2 and output 4, target 4 */
	private static final String CHECKED = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<scc id=\"0\">\n"
			+ "<inp>1</inp>\n<vtx>2</vtx>\n<vtx>3</vtx>\n<vtx>4</vtx>\n<target>4</target>\n"
			+ "<edg src=\"1\" trg=\"2\" prb=\"1.0\" abs=\"0\"/>\n<edg src=\"1\" trg=\"4\" prb=\"1.0\" abs=\"1\"/>\n"
			+ "<scc id=\"1\">\n<inp>2</inp>\n<out>4</out>\n<vtx>3</vtx>\n"
			+ "<edg src=\"2\" trg=\"3\" prb=\"0.5\" abs=\"0\"/>\n<edg src=\"2\" trg=\"4\" prb=\"0.5\" abs=\"0\"/>\n"
			+ "<edg src=\"3\" trg=\"2\" prb=\"1.0\" abs=\"0\"/>\n<edg src=\"2\" trg=\"4\" prb=\"1.0\" abs=\"1\"/>\n"
			+ "</scc>\n<prob>0.75</prob>\n</scc>\n";

	@Test
	public void checkedHierarchyIsWrittenAsItIsRead() {
		// The parse also sets the program's model check result from prob, which is read below
		// through SCC_MC.
		XmlParser parser = new XmlParser(CHECKED);
		assertTrue(parser.parse());
		MarkovChain mc = parser.getParseResult();
		assertTrue(mc.isReduced());
		assertEquals(1, mc.getInitialNode().getNumber());
		MarkovChain scc = mc.getSubgraphs().get(0);
		assertEquals(1, scc.getId());
		assertSame(mc, scc.getParent());
		assertSame(scc, mc.getNodeByIntName(3).getCorrespondingMarkovChain());
		// The nested SCC keeps its three edges with abs="0"; its abs="1" edge from 2 to 4 is not
		// counted among them.
		assertEquals(3, scc.getEdges().size());
		assertEquals(0.75, SCC_MC.getInstance().getModelCheckResult().getProbability(), 0.0);
		assertEquals(CHECKED, new XmlWriter(mc, false, 0.75).markovChainToXMLString(mc));
		// A negative probability writes no prob element.
		assertFalse(new XmlWriter(mc, false, -1).markovChainToXMLString(mc).contains("<prob>"));
	}

	@Test
	public void textInPartsIsReadWholeAndNoSccIsNoChain() {
		// The character reference &#50; is the digit 2, so the text pieces join into state 12.
		XmlParser parser = new XmlParser("<scc><inp>1&#50;</inp></scc>");
		assertTrue(parser.parse());
		assertNotNull(parser.getParseResult().getNodeByIntName(12));
		// A root element other than scc gives no chain.
		assertFalse(new XmlParser("<dtmc/>").parse());
	}

	@Test
	public void wrongModelGivesTheParserErrors() {
		// The command has no update after the arrow, so the left side holds a non-empty list of
		// errors.
		Either<ArrayList<String>, MarkovChain> result = new PrismParser().parseModel("dtmc\nmodule m\ns : [0..1] init 0;\n[] s=0 -> ;\nendmodule\n");
		assertTrue(result.isLeft());
		assertFalse(result.getLeft().isEmpty());
	}
}
