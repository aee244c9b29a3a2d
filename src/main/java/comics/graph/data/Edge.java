package comics.graph.data;

import com.mxgraph.model.mxCell;

/**
 * A transition of a Markov chain. A reduced transition is an abstract one of a checked chain: the
 * probability of reaching an output of an SCC from one of its inputs. Edges are ordered by source
 * number, then target number, concrete ones first.
 */
public class Edge implements Comparable<Edge> {
	private Node sourceNode;
	private Node targetNode;
	private double probability;
	private boolean reduced;
	private boolean hidden = false;
	private mxCell graphCell = null;

	/**
	 * Constructor.
	 * @param sourceNode The state the transition leaves.
	 * @param targetNode The state the transition enters.
	 * @param probability The probability of the transition.
	 * @param reduced True for an abstract transition.
	 */
	public Edge(Node sourceNode, Node targetNode, double probability, boolean reduced) {
		this.sourceNode = sourceNode;
		this.targetNode = targetNode;
		this.probability = probability;
		this.reduced = reduced;
	}

	public Node getSourceNode() {
		return sourceNode;
	}

	public Node getTargetNode() {
		return targetNode;
	}

	public double getProbability() {
		return probability;
	}

	void setProbability(double probability) {
		this.probability = probability;
	}

	public boolean isReduced() {
		return reduced;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public mxCell getGraphCell() {
		return graphCell;
	}

	public void setGraphCell(mxCell graphCell) {
		this.graphCell = graphCell;
	}

	/**
	 * The probability, which is also shown in the cell.
	 */
	public String toString() {
		return String.valueOf(probability);
	}

	/**
	 * @return e.g. "1 -> 2: 0.5"
	 */
	public String toPropertyString() {
		return sourceNode.getNumber() + " -> " + targetNode.getNumber() + ": " + probability;
	}

	public int compareTo(Edge other) {
		int c = sourceNode.compareTo(other.sourceNode);
		if (c == 0)
			c = targetNode.compareTo(other.targetNode);
		if (c == 0)
			c = Boolean.compare(reduced, other.reduced);
		return c;
	}
}
