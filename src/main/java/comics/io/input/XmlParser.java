package comics.io.input;

import comics.SCC_MC;
import comics.data.ModelCheckResult;
import comics.graph.data.MarkovChain;
import comics.graph.data.Node;
import comics.graph.data.ProbabilityExceededException;
import comics.utilities.Output;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds a hierarchical MarkovChain from nested scc elements. A prob element also stores the whole
 * document and its probability in the SCC_MC singleton.
 */
public class XmlParser extends InputParser {

	private String xmldoc;

	public XmlParser(String xmldoc) {
		super(null);
		this.xmldoc = xmldoc;
	}

	@Override
	public boolean parse() {
		if (xmldoc == null)
			return false;
		// getBytes uses the platform default charset.
		ByteArrayInputStream xmlstream = new ByteArrayInputStream(xmldoc.getBytes());
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try {
			// do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser saxParser = factory.newSAXParser();
			DTMCHandler handler = new DTMCHandler();
			saxParser.parse(xmlstream, handler);

			result = handler.getResult();

			// Success requires at least one scc element, because only scc creates a chain.
			return result != null;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			return false;
		} catch (SAXException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private class DTMCHandler extends DefaultHandler {

		/**
		 * mc is the scc being read and toplevelMC the outermost one. nextNodeType tells
		 * readText() how to read the next text: v, i, o, t or p for node types and probability,
		 * '-' to ignore. text collects the element's text, which SAX may deliver in several parts.
		 */
		MarkovChain mc = null;
		MarkovChain toplevelMC = null;
		char nextNodeType;
		StringBuilder text = new StringBuilder();
		boolean isToplevel = true;
		double xpos;
		double ypos;

		public MarkovChain getResult() {
			return mc;
		}

		public void startDocument() {
			// nothing to do in this method
		}

		public void endDocument() {
			// a document without an scc element has no chain, so parse() gives false
			if (toplevelMC == null)
				return;
			// final step; a chain saved without an initial state has no input and stays flat
			if (toplevelMC.getInputNodes().isEmpty()) {
				toplevelMC.setReduced(false);
				return;
			}
			Node node = toplevelMC.getInputNodes().first();
			// A chain without nested sccs is treated as flat. It is marked not reduced, and its
			// input node is no longer marked as an scc input.
			if (toplevelMC.getSubgraphs().size() == 0) {
				toplevelMC.setReduced(false);
				toplevelMC.setInputOfSccNode(node, false);
				toplevelMC.setInitialNode(node);
			} else {
				toplevelMC.setInitialNode(node);
			}
		}

		public void startElement(String uri, String localName, String qName, Attributes attributes) {
			// Reset on every element so coordinates from an earlier element are never applied to a
			// later node.
			xpos = -1;
			ypos = -1;
			text.setLength(0);
			if (qName.equals("vtx")) {
				nextNodeType = 'v';
				setPosition(attributes);
			} else if (qName.equals("inp")) {
				nextNodeType = 'i';
				setPosition(attributes);
			} else if (qName.equals("out")) {
				nextNodeType = 'o';
				setPosition(attributes);
			} else if (qName.equals("target")) {
				nextNodeType = 't';
			} else if (qName.equals("prob")) {
				nextNodeType = 'p';
			} else if (qName.equals("edg")) {
				nextNodeType = '-';
				boolean abs = false;
				int src = -1;	
				int trg = -1;
				double prb = -1;
				for (int i = 0; i < attributes.getLength(); i++) {
					if (attributes.getQName(i).equals("abs")) {
						abs = attributes.getValue(i).equals("1");
					} else if (attributes.getQName(i).equals("src")) {
						src = Integer.parseInt(attributes.getValue(i));
					} else if (attributes.getQName(i).equals("trg")) {
						trg = Integer.parseInt(attributes.getValue(i));
					} else if (attributes.getQName(i).equals("prb")) {
						prb = Double.parseDouble(attributes.getValue(i));
					}
				}
				try {
					// Endpoints come from toplevelMC because nodes are created only at top level.
					// src or trg stays -1 when its attribute is absent.
					mc.addEdge(toplevelMC.getNodeByIntName(src), toplevelMC.getNodeByIntName(trg), prb, abs);
				} catch (ProbabilityExceededException e) {
					// An exceeded probability is only printed, and parsing continues.
					Output.print(e.toString());
				}
			} else if (qName.equals("scc")) {
				nextNodeType = '-';
				// The first scc becomes the top-level chain. Later ones are nested under the scc
				// currently open.
				if (mc == null) {
					mc = new MarkovChain();
					toplevelMC = mc;
				} else {
					MarkovChain subgraph = new MarkovChain();
					if (attributes.getLength() > 0)
						subgraph.setId(Integer.parseInt(attributes.getValue(0)));
					mc.addSubgraph(subgraph);
					subgraph.setParent(mc);
					mc = subgraph;
					// isToplevel is never set back to true. Nodes and positions are therefore
					// taken only before the first nested scc opens.
					isToplevel = false;
				}
				mc.setReduced(true);
				// An attribute named id overrides the positional id set above.
				for (int i = 0; i < attributes.getLength(); i++) {
					if (attributes.getQName(i).equals("id")) {
						mc.setId(Integer.parseInt(attributes.getValue(i)));
					}
				}
			} else {
				nextNodeType = '-';
			}
		}

		public void endElement(String uri, String localName, String qName) {
			// the element's whole text is read at its end
			if (text.length() > 0) {
				readText(text.toString());
				text.setLength(0);
			}
			if (qName.equals("scc")) {
				// leave this scc, if there is an hierachical dependency
				// (recursion if necessary...)
				if (mc.getParent() != null)
					mc = mc.getParent();
			}
		}

		public void characters(char ch[], int start, int length) {
			// '-' ignores the characters since they are not parsable, delimiters or content of
			// already parsed tags
			if (nextNodeType != '-')
				text.append(ch, start, length);
		}

		private void readText(String str) {
			if (nextNodeType == 'p') {
				// probability
				double prob = Double.parseDouble(str);
				// The whole XML document is kept with the probability.
				SCC_MC.getInstance().setModelCheckResult(new ModelCheckResult(xmldoc, prob));
				nextNodeType = '-';
			} else {
				// OK, it seems I found a node...
				int nodeId = Integer.parseInt(str);

				// create node if necessary
				Node node = null;
				// Target nodes and nodes read after nesting started are never created, only looked
				// up.
				if (isToplevel && nextNodeType != 't' && !mc.containsNode(nodeId)) {
					// create it
					node = mc.addNode(nodeId);
					// -1 means the coordinate was absent, so a position is set only when both are
					// given.
					if(xpos>=0 && ypos>=0)
						node.setPosition(xpos, ypos);
				} else {
					// select it from toplevel list of nodes
					node = toplevelMC.getNodeByIntName(nodeId);
					if (node == null)
						Output.print("Should not be reached");
				}
				// 'mark' the node according to its type
				if (nextNodeType == 'i') {
					mc.setInputOfSccNode(node);
					mc.setCorrespondingMarkovChainNode(node);
				} else if (nextNodeType == 'o') {
					mc.setOutputOfSccNode(node);
				} else if (nextNodeType == 'v') {
					// A vertex already marked as an scc input keeps that role.
					if (!node.isInputOfScc()) {
						mc.setNormalNode(node);
					}
				} else if (nextNodeType == 't') {
					mc.setTargetNode(node);
				}

				// Reset so the text that follows this element's value is ignored.
				nextNodeType = '-';
			}
		}

		private void setPosition(Attributes attributes) {
			// Positions are read only for the top-level chain.
			if (isToplevel) {
				for (int i = 0; i < attributes.getLength(); i++) {
					if (attributes.getQName(i).equals("xpos")) {
						xpos = Double.parseDouble(attributes.getValue(i));
					} else if (attributes.getQName(i).equals("ypos")) {
						ypos = Double.parseDouble(attributes.getValue(i));
					}
				}
			}
		}
	}

}
