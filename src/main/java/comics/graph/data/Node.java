package comics.graph.data;

import com.mxgraph.model.mxCell;

import comics.graph.gui.GraphWrapper;

import java.util.ArrayList;

/**
 * A state of a Markov chain. Nodes are ordered by their number. A node knows the transitions that
 * start or end in it, its cell in the graph and its labels.
 */
public class Node implements Comparable<Node> {
	private int number;
	private mxCell graphCell = null;
	private double xpos;
	private double ypos;
	private boolean positionSet = false;
	private boolean hidden = false;
	private boolean reduced = false;
	private boolean initial = false;
	private boolean target = false;
	private boolean inputOfScc = false;
	/** The chain of the SCC this node belongs to, or is the input of */
	private MarkovChain correspondingMarkovChain = null;
	/** All transitions that start or end in this node; a self loop once */
	private ArrayList<Edge> edges = new ArrayList<Edge>();
	private Labels labels = new Labels();

	/**
	 * Constructor.
	 * @param number The number of the state.
	 */
	public Node(int number) {
		this.number = number;
	}

	public int getNumber() {
		return number;
	}

	void setNumber(int number) {
		this.number = number;
	}

	public mxCell getGraphCell() {
		return graphCell;
	}

	public void setGraphCell(mxCell graphCell) {
		this.graphCell = graphCell;
	}

	/**
	 * Stores the position the node is drawn at.
	 * @param xpos The x coordinate.
	 * @param ypos The y coordinate.
	 */
	public void setPosition(double xpos, double ypos) {
		this.xpos = xpos;
		this.ypos = ypos;
		this.positionSet = true;
	}

	public boolean isPositionSet() {
		return positionSet;
	}

	public double getXpos() {
		return xpos;
	}

	public double getYpos() {
		return ypos;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isReduced() {
		return reduced;
	}

	void setReduced(boolean reduced) {
		this.reduced = reduced;
	}

	void setInitial(boolean initial) {
		this.initial = initial;
	}

	public boolean isTarget() {
		return target;
	}

	void setTarget(boolean target) {
		this.target = target;
	}

	public boolean isInputOfScc() {
		return inputOfScc;
	}

	void setInputOfScc(boolean inputOfScc) {
		this.inputOfScc = inputOfScc;
	}

	public MarkovChain getCorrespondingMarkovChain() {
		return correspondingMarkovChain;
	}

	void setCorrespondingMarkovChain(MarkovChain markovChain) {
		this.correspondingMarkovChain = markovChain;
	}

	/**
	 * @return the transitions that start or end in this node
	 */
	ArrayList<Edge> getEdges() {
		return edges;
	}

	/**
	 * @return the sum of the probabilities of the concrete transitions leaving this node
	 */
	double getOutgoingProbability() {
		double sum = 0.0;
		for (Edge e : edges)
			if (e.getSourceNode() == this && !e.isReduced())
				sum += e.getProbability();
		return sum;
	}

	/**
	 * @return true if a transition connects this node with another node
	 */
	public boolean hasAdjacentNodes() {
		for (Edge e : edges)
			if (e.getSourceNode() != e.getTargetNode())
				return true;
		return false;
	}

	/**
	 * @return true if no transition leads from this node to another node
	 */
	public boolean isAbsorbing() {
		for (Edge e : edges)
			if (e.getSourceNode() == this && e.getTargetNode() != this)
				return false;
		return true;
	}

	public void addLabel(String label) {
		if (!labels.contains(label))
			labels.add(label);
	}

	public boolean hasLabel(String label) {
		return labels.contains(label);
	}

	public Labels getLabels() {
		return labels;
	}

	/**
	 * Sets the style of the node's cell by its role: reduced, initial and target, initial, target
	 * or none of them.
	 */
	public void adjustStyle() {
		if (graphCell == null)
			return;
		if (reduced)
			graphCell.setStyle(GraphWrapper.STYLE_REDUCED_NODE);
		else if (initial && target)
			graphCell.setStyle(GraphWrapper.STYLE_INITIAL_TARGET_NODE);
		else if (initial)
			graphCell.setStyle(GraphWrapper.STYLE_INITIAL_NODE);
		else if (target)
			graphCell.setStyle(GraphWrapper.STYLE_TARGET_NODE);
		else
			graphCell.setStyle(GraphWrapper.STYLE_DEFAULT_NODE);
	}

	/**
	 * @return the roles of the node, e.g. "initial, target", or "" if it has none
	 */
	public String propertyString() {
		String str = "";
		if (initial)
			str += "initial";
		if (target)
			str += (str.isEmpty() ? "" : ", ") + "target";
		if (reduced)
			str += (str.isEmpty() ? "" : ", ") + "reduced";
		return str;
	}

	/**
	 * The number of the state, which is also shown in its cell.
	 */
	public String toString() {
		return String.valueOf(number);
	}

	public int compareTo(Node other) {
		return Integer.compare(number, other.number);
	}
}
