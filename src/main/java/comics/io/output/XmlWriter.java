package comics.io.output;

import com.mxgraph.model.mxGeometry;

import comics.graph.data.Edge;
import comics.graph.data.MarkovChain;
import comics.graph.data.Node;
import comics.utilities.Output;

/**
 * Writes a MarkovChain as the XML that XmlParser reads: one scc element per chain of the SCC
 * hierarchy, the top-level one listing every state (the initial one as inp, with its position)
 * and the target states, each scc its own transitions (abs="1" for reduced ones), then the scc
 * elements of its subgraphs, and a prob element with the model checking probability.
 */
public class XmlWriter {
	private MarkovChain markovChain;
	private boolean writePositions;
	private double probability;

	/**
	 * Constructor.
	 * @param markovChain The top-level chain, whose states are written.
	 * @param writePositions True to write the position of each state.
	 * @param probability The model checking probability; a negative one writes no prob element.
	 */
	public XmlWriter(MarkovChain markovChain, boolean writePositions, double probability) {
		this.markovChain = markovChain;
		this.writePositions = writePositions;
		this.probability = probability;
	}

	/**
	 * @param mc The chain to be written as the top-level scc.
	 * @return the XML document
	 */
	public String markovChainToXMLString(MarkovChain mc) {
		String br = Output.getLineBreak();
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + br);
		sb.append("<scc id=\"" + mc.getId() + "\">" + br);
		Node initial = mc.getInitialNode();
		if (initial != null)
			sb.append("<inp" + position(initial) + ">" + initial.getNumber() + "</inp>" + br);
		for (Node n : mc.getNodes())
			if (n != initial)
				sb.append("<vtx" + position(n) + ">" + n.getNumber() + "</vtx>" + br);
		for (Node n : mc.getTargetNodes())
			sb.append("<target>" + n.getNumber() + "</target>" + br);
		appendEdges(sb, mc);
		for (MarkovChain subgraph : mc.getSubgraphs())
			appendScc(sb, subgraph);
		if (probability >= 0)
			sb.append("<prob>" + probability + "</prob>" + br);
		sb.append("</scc>" + br);
		return sb.toString();
	}

	/**
	 * Appends a nested scc: its inputs, outputs, other states, transitions and subgraphs.
	 */
	private void appendScc(StringBuilder sb, MarkovChain scc) {
		String br = Output.getLineBreak();
		sb.append("<scc id=\"" + scc.getId() + "\">" + br);
		for (Node n : scc.getInputNodes())
			sb.append("<inp>" + n.getNumber() + "</inp>" + br);
		for (Node n : scc.getOutputNodes())
			sb.append("<out>" + n.getNumber() + "</out>" + br);
		for (Node n : scc.getNodes())
			if (!scc.getInputNodes().contains(n))
				sb.append("<vtx>" + n.getNumber() + "</vtx>" + br);
		appendEdges(sb, scc);
		for (MarkovChain subgraph : scc.getSubgraphs())
			appendScc(sb, subgraph);
		sb.append("</scc>" + br);
	}

	private void appendEdges(StringBuilder sb, MarkovChain mc) {
		for (Edge e : mc.getEdges())
			appendEdge(sb, e);
		for (Edge e : mc.getReducedEdges())
			appendEdge(sb, e);
	}

	private void appendEdge(StringBuilder sb, Edge e) {
		sb.append("<edg src=\"" + e.getSourceNode().getNumber() + "\" trg=\"" + e.getTargetNode().getNumber()
				+ "\" prb=\"" + e.getProbability() + "\" abs=\"" + (e.isReduced() ? 1 : 0) + "\"/>"
				+ Output.getLineBreak());
	}

	/**
	 * @return the position attributes of a state of the top-level chain: where its cell is, else
	 * its stored position; "" if it has none or positions are not written
	 */
	private String position(Node n) {
		if (!writePositions || markovChain.getNodeByIntName(n.getNumber()) != n)
			return "";
		if (n.getGraphCell() != null && n.getGraphCell().getGeometry() != null) {
			mxGeometry geometry = n.getGraphCell().getGeometry();
			return " xpos=\"" + geometry.getX() + "\" ypos=\"" + geometry.getY() + "\"";
		}
		if (n.isPositionSet())
			return " xpos=\"" + n.getXpos() + "\" ypos=\"" + n.getYpos() + "\"";
		return "";
	}
}
