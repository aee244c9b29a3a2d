package comics.graph.data;

import com.mxgraph.model.mxCell;

import comics.graph.gui.GraphModificationListener;
import comics.gui.GUI;
import comics.utilities.Output;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * A discrete-time Markov chain: states numbered from 1, transitions, one initial state and target
 * states. A checked chain (XmlParser on the result of a model check) is reduced and has a
 * hierarchy: each SCC is a sub-chain (subgraph) with its input, output and normal states, its own
 * concrete transitions and its reduced transitions from its inputs to its outputs. All states are
 * created in the top-level chain.
 * As GraphModificationListener the chain follows the edits of the graph it is shown in.
 */
public class MarkovChain implements GraphModificationListener {
	/** Tolerance for sums of probabilities */
	private static final double EPSILON = 1e-6;

	private int id = 0;
	private MarkovChain parent = null;
	private ArrayList<MarkovChain> subgraphs = new ArrayList<MarkovChain>();
	private TreeMap<Integer, Node> nodes = new TreeMap<Integer, Node>();
	private ArrayList<Edge> edges = new ArrayList<Edge>();
	private ArrayList<Edge> reducedEdges = new ArrayList<Edge>();
	private Node initialNode = null;
	private TreeSet<Node> targetNodes = new TreeSet<Node>();
	private TreeSet<Node> inputNodes = new TreeSet<Node>();
	private TreeSet<Node> outputNodes = new TreeSet<Node>();
	private boolean reduced = false;
	private boolean expandedInGraph = false;
	private Labels labels = new Labels();

	/**
	 * @param probability A probability entered by the user.
	 * @return true if it lies between 0 and 1
	 */
	public static boolean isConsistent(double probability) {
		return probability >= 0.0 && probability <= 1.0;
	}

	// ------------------------------------------------------------------------
	// states

	/**
	 * Creates the state with the given number.
	 * @param number The number of the new state.
	 * @return the new node
	 */
	public Node addNode(int number) {
		Node node = new Node(number);
		node.setCorrespondingMarkovChain(this);
		nodes.put(number, node);
		return node;
	}

	/**
	 * Creates the states 1 to number that do not exist yet.
	 * @param number The highest state number.
	 */
	public void createAllNodesTil(int number) {
		for (int i = 1; i <= number; i++)
			if (!containsNode(i))
				addNode(i);
	}

	public boolean containsNode(int number) {
		return nodes.containsKey(number);
	}

	/**
	 * @param number The number of a state.
	 * @return the state with this number, or null
	 */
	public Node getNodeByIntName(int number) {
		return nodes.get(number);
	}

	/**
	 * @return the states, ordered by number
	 */
	public Collection<Node> getNodes() {
		return nodes.values();
	}

	public int getNumberOfNodes() {
		return nodes.size();
	}

	/**
	 * @return the highest state number, 0 for an empty chain
	 */
	public int getMaxNode() {
		return nodes.isEmpty() ? 0 : nodes.lastKey();
	}

	public boolean isEmpty() {
		return nodes.isEmpty();
	}

	/**
	 * Removes the state with its transitions. The states with higher numbers move down by one, so
	 * that the states stay numbered 1 to n.
	 * @param node The state to be removed.
	 */
	public void removeNode(Node node) {
		if (nodes.get(node.getNumber()) != node)
			return;
		for (Edge e : getConnections(node))
			removeEdge(e);
		if (initialNode == node)
			initialNode = null;
		targetNodes.remove(node);
		inputNodes.remove(node);
		outputNodes.remove(node);
		nodes.remove(node.getNumber());
		ArrayList<Node> higher = new ArrayList<Node>(nodes.tailMap(node.getNumber()).values());
		for (Node n : higher) {
			nodes.remove(n.getNumber());
			n.setNumber(n.getNumber() - 1);
			nodes.put(n.getNumber(), n);
		}
	}

	public Node getInitialNode() {
		return initialNode;
	}

	/**
	 * Makes the node the only initial state.
	 * @param node The new initial state, or null for none.
	 */
	public void setInitialNode(Node node) {
		if (initialNode != null) {
			initialNode.setInitial(false);
			initialNode.adjustStyle();
		}
		initialNode = node;
		if (node != null) {
			node.setInitial(true);
			node.adjustStyle();
		}
	}

	public void setTargetNode(Node node) {
		setTargetNode(node, true);
	}

	/**
	 * @param node A state.
	 * @param target True to make it a target state, false to make it none.
	 */
	public void setTargetNode(Node node, boolean target) {
		if (target)
			targetNodes.add(node);
		else
			targetNodes.remove(node);
		node.setTarget(target);
		node.adjustStyle();
	}

	/**
	 * @return a copy of the target states, ordered by number
	 */
	public SortedSet<Node> getTargetNodes() {
		return new TreeSet<Node>(targetNodes);
	}

	public boolean hasInitialAndTarget() {
		return initialNode != null && !targetNodes.isEmpty();
	}

	// ------------------------------------------------------------------------
	// transitions

	/**
	 * Adds a concrete transition; see addEdge(Node, Node, double, boolean).
	 */
	public Edge addEdge(Node source, Node target, double probability) throws ProbabilityExceededException {
		return addEdge(source, target, probability, false);
	}

	/**
	 * Adds a transition to this chain. A second transition of the same kind between the same
	 * states in the same direction adds its probability to the first.
	 * @param source The state the transition leaves.
	 * @param target The state the transition enters.
	 * @param probability The probability of the transition.
	 * @param reduced True for an abstract transition of a checked chain.
	 * @return the new transition, or the first one for a second transition
	 * @throws ProbabilityExceededException if the transitions of this kind leaving source would sum
	 * up to more than 1; the chain is left unchanged.
	 */
	public Edge addEdge(Node source, Node target, double probability, boolean reduced) throws ProbabilityExceededException {
		Edge edge = findEdge(source, target, reduced);
		checkProbability(source, edge, (edge == null ? 0.0 : edge.getProbability()) + probability, reduced);
		if (edge != null) {
			edge.setProbability(edge.getProbability() + probability);
			return edge;
		}
		edge = new Edge(source, target, probability, reduced);
		if (reduced)
			reducedEdges.add(edge);
		else
			edges.add(edge);
		source.getEdges().add(edge);
		if (target != source)
			target.getEdges().add(edge);
		return edge;
	}

	/**
	 * Throws if the transitions of the kind reduced leaving source, with edge at newProbability,
	 * sum up to more than 1.
	 */
	private void checkProbability(Node source, Edge edge, double newProbability, boolean reduced) throws ProbabilityExceededException {
		double sum = newProbability;
		for (Edge e : (reduced ? reducedEdges : source.getEdges()))
			if (e != edge && e.getSourceNode() == source && e.isReduced() == reduced)
				sum += e.getProbability();
		if (sum > 1.0 + EPSILON)
			throw new ProbabilityExceededException("The probabilities leaving state " + source.getNumber()
					+ " would sum up to " + sum);
	}

	/**
	 * @return the transition of this chain of the given kind from source to target, or null
	 */
	private Edge findEdge(Node source, Node target, boolean reduced) {
		for (Edge e : (reduced ? reducedEdges : edges))
			if (e.getSourceNode() == source && e.getTargetNode() == target)
				return e;
		return null;
	}

	/**
	 * Changes the probability of a transition.
	 * @param edge The transition.
	 * @param probability Its new probability.
	 * @throws ProbabilityExceededException if the transitions leaving its source would sum up to
	 * more than 1; the probability stays as it was.
	 */
	public void setProbabilityEdge(Edge edge, double probability) throws ProbabilityExceededException {
		checkProbability(edge.getSourceNode(), edge, probability, edge.isReduced());
		edge.setProbability(probability);
	}

	/**
	 * Removes the transition from this chain.
	 * @param edge The transition to be removed.
	 */
	public void removeEdge(Edge edge) {
		if (!edges.remove(edge) && !reducedEdges.remove(edge))
			return;
		edge.getSourceNode().getEdges().remove(edge);
		edge.getTargetNode().getEdges().remove(edge);
	}

	/**
	 * @return the concrete transitions of this chain, without those of its subgraphs
	 */
	public List<Edge> getEdges() {
		return edges;
	}

	/**
	 * @return the abstract transitions of this chain, from its inputs to its outputs
	 */
	public List<Edge> getReducedEdges() {
		return reducedEdges;
	}

	/**
	 * @return the number of concrete and reduced transitions of this chain
	 */
	public int getNumberOfEdges() {
		return edges.size() + reducedEdges.size();
	}

	public int getNumberOfReducedEdges() {
		return reducedEdges.size();
	}

	/**
	 * @param node A state.
	 * @return a new list of the transitions that start or end in the state
	 */
	public List<Edge> getConnections(Node node) {
		return new ArrayList<Edge>(node.getEdges());
	}

	/**
	 * Finds the other transition of the same kind between the states of edge.
	 * @param edge A transition.
	 * @param sameDirection True: from its source to its target, false: the reverse one.
	 * @return that transition other than edge itself, or null
	 */
	public Edge getSecondEdge(Edge edge, boolean sameDirection) {
		Node from = sameDirection ? edge.getSourceNode() : edge.getTargetNode();
		Node to = sameDirection ? edge.getTargetNode() : edge.getSourceNode();
		for (Edge e : from.getEdges())
			if (e != edge && e.getSourceNode() == from && e.getTargetNode() == to && e.isReduced() == edge.isReduced())
				return e;
		return null;
	}

	/**
	 * Collects the concrete transitions of this chain and of all its subgraphs.
	 */
	private void collectEdges(List<Edge> list) {
		list.addAll(edges);
		for (MarkovChain subgraph : subgraphs)
			subgraph.collectEdges(list);
	}

	// ------------------------------------------------------------------------
	// tools

	/**
	 * @return the states whose outgoing concrete probabilities do not sum up to 1
	 */
	public List<Node> getInconsistentNodes() {
		ArrayList<Node> inconsistent = new ArrayList<Node>();
		for (Node n : nodes.values())
			if (Math.abs(n.getOutgoingProbability() - 1.0) > EPSILON)
				inconsistent.add(n);
		return inconsistent;
	}

	/**
	 * @return true if the outgoing probabilities of every state sum up to 1
	 */
	public boolean isMarkovChainConsistent() {
		return getInconsistentNodes().isEmpty();
	}

	/**
	 * Gives every state without outgoing transitions a self loop with probability 1 and draws it.
	 * @param gui The window the chain is shown in.
	 */
	public void insertSelfLoops(GUI gui) {
		for (Node n : nodes.values()) {
			boolean outgoing = false;
			for (Edge e : n.getEdges())
				outgoing |= e.getSourceNode() == n;
			if (outgoing)
				continue;
			try {
				gui.wrapper.addEdgeToGraph(addEdge(n, n, 1.0));
			} catch (ProbabilityExceededException e) {
				Output.print(e.toString());
			}
		}
	}

	/**
	 * Adds one new absorbing target state. Every former target state loses its outgoing
	 * transitions, moves to the new state with probability 1 and is no target any more.
	 */
	public void transformToOneTarget() {
		Node newTarget = addNode(getMaxNode() + 1);
		try {
			for (Node target : getTargetNodes()) {
				for (Edge e : getConnections(target))
					if (e.getSourceNode() == target)
						removeEdge(e);
				setTargetNode(target, false);
				addEdge(target, newTarget, 1.0);
			}
			addEdge(newTarget, newTarget, 1.0);
		} catch (ProbabilityExceededException e) {
			Output.print(e.toString());
		}
		setTargetNode(newTarget);
	}

	// ------------------------------------------------------------------------
	// SCC hierarchy

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public MarkovChain getParent() {
		return parent;
	}

	public void setParent(MarkovChain parent) {
		this.parent = parent;
	}

	public void addSubgraph(MarkovChain subgraph) {
		subgraphs.add(subgraph);
	}

	/**
	 * @return the chains of the SCCs directly inside this one
	 */
	public List<MarkovChain> getSubgraphs() {
		return subgraphs;
	}

	/**
	 * @return true for a checked chain, which is shown reduced first
	 */
	public boolean isReduced() {
		return reduced;
	}

	public void setReduced(boolean reduced) {
		this.reduced = reduced;
	}

	public boolean isExpandedInGraph() {
		return expandedInGraph;
	}

	public void setExpandedInGraph(boolean expandedInGraph) {
		this.expandedInGraph = expandedInGraph;
	}

	/**
	 * Marks the node as an input state of this SCC.
	 * @param node A state of the top-level chain.
	 */
	public void setInputOfSccNode(Node node) {
		setInputOfSccNode(node, true);
	}

	/**
	 * @param node A state of the top-level chain.
	 * @param input True to make it an input state of this SCC, false to make it none.
	 */
	public void setInputOfSccNode(Node node, boolean input) {
		if (input) {
			inputNodes.add(node);
			if (!nodes.containsKey(node.getNumber()))
				nodes.put(node.getNumber(), node);
		} else
			inputNodes.remove(node);
		node.setInputOfScc(input);
	}

	/**
	 * @return the input states of this SCC, ordered by number
	 */
	public SortedSet<Node> getInputNodes() {
		return inputNodes;
	}

	/**
	 * Marks the node as an output state of this SCC: a state outside it that it leads to.
	 * @param node A state of the top-level chain.
	 */
	public void setOutputOfSccNode(Node node) {
		outputNodes.add(node);
	}

	public SortedSet<Node> getOutputNodes() {
		return outputNodes;
	}

	/**
	 * Makes the node a state of this SCC that is not an input.
	 * @param node A state of the top-level chain.
	 */
	public void setNormalNode(Node node) {
		if (!nodes.containsKey(node.getNumber()))
			nodes.put(node.getNumber(), node);
		node.setCorrespondingMarkovChain(this);
	}

	/**
	 * Makes this SCC the one the node expands and reduces.
	 * @param node A state of the top-level chain.
	 */
	public void setCorrespondingMarkovChainNode(Node node) {
		node.setCorrespondingMarkovChain(this);
	}

	/**
	 * Marks the node as reduced (standing for its SCC in the graph) or not.
	 */
	public void setReducedNode(Node node, boolean reduced) {
		node.setReduced(reduced);
		node.adjustStyle();
	}

	// ------------------------------------------------------------------------
	// labels

	/**
	 * @param labels The declared labels, e.g. of a .lab file.
	 */
	public void setLabels(Labels labels) {
		this.labels = labels;
	}

	public Labels getLabels() {
		return labels;
	}

	// ------------------------------------------------------------------------
	// file formats

	/**
	 * @param probability A probability.
	 * @return its decimal notation with a dot and without exponent, as the readers expect it
	 */
	private static String probabilityString(double probability) {
		return BigDecimal.valueOf(probability).toPlainString();
	}

	/**
	 * Lines "source target probability" of all concrete transitions, ordered by source and target.
	 */
	private String transitionLines(List<Edge> all) {
		StringBuilder sb = new StringBuilder();
		for (Edge e : all)
			sb.append(e.getSourceNode().getNumber() + " " + e.getTargetNode().getNumber() + " "
					+ probabilityString(e.getProbability()) + Output.getLineBreak());
		return sb.toString();
	}

	/**
	 * @return the chain in the .dtmc format DtmcReader reads: STATES, TRANSITIONS, INITIAL and one
	 * TARGET line per target state, then the concrete transitions of the whole hierarchy
	 */
	public String to_scc_mc_string() {
		ArrayList<Edge> all = new ArrayList<Edge>();
		collectEdges(all);
		Collections.sort(all);
		String br = Output.getLineBreak();
		StringBuilder sb = new StringBuilder();
		sb.append("STATES " + getMaxNode() + br);
		sb.append("TRANSITIONS " + all.size() + br);
		if (initialNode != null)
			sb.append("INITIAL " + initialNode.getNumber() + br);
		for (Node n : targetNodes)
			sb.append("TARGET " + n.getNumber() + br);
		sb.append(transitionLines(all));
		return sb.toString();
	}

	/**
	 * @return the chain in the .tra format of MRMC that TraReader reads: STATES, TRANSITIONS and the
	 * concrete transitions of the whole hierarchy
	 */
	public String toTraString() {
		ArrayList<Edge> all = new ArrayList<Edge>();
		collectEdges(all);
		Collections.sort(all);
		String br = Output.getLineBreak();
		return "STATES " + getMaxNode() + br + "TRANSITIONS " + all.size() + br + transitionLines(all);
	}

	/**
	 * @return the labels in the .lab format of MRMC that LabReader reads: the declared labels with
	 * "init" and "target", then each labelled state with its labels, the initial state labelled
	 * "init" and the target states "target"
	 */
	public String toLabString() {
		String br = Output.getLineBreak();
		Labels declared = new Labels();
		declared.add("init");
		declared.add("target");
		for (String label : labels)
			if (!declared.contains(label))
				declared.add(label);
		StringBuilder sb = new StringBuilder();
		sb.append("#DECLARATION" + br + String.join(" ", declared) + br + "#END" + br);
		for (Node n : nodes.values()) {
			Labels nodeLabels = new Labels();
			if (n == initialNode)
				nodeLabels.add("init");
			if (n.isTarget())
				nodeLabels.add("target");
			for (String label : n.getLabels())
				if (!nodeLabels.contains(label) && !label.equals("init") && !label.equals("target"))
					nodeLabels.add(label);
			if (!nodeLabels.isEmpty())
				sb.append(n.getNumber() + " " + String.join(" ", nodeLabels) + br);
		}
		return sb.toString();
	}

	/**
	 * The .dtmc text of the chain.
	 */
	public String toString() {
		return to_scc_mc_string();
	}

	// ------------------------------------------------------------------------
	// GraphModificationListener

	/**
	 * The new vertex cell gets a new state with the next free number as its value.
	 */
	public void nodeAdded(mxCell cell) {
		Node node = addNode(getMaxNode() + 1);
		cell.setValue(node);
		node.setGraphCell(cell);
	}

	/**
	 * The state of the cell is removed with its transitions.
	 */
	public void nodeRemoved(mxCell cell) {
		removeNode((Node) cell.getValue());
	}

	/**
	 * Asks the probability of the new edge cell and gives the cell a new transition. A second
	 * transition between the same states in the same direction adds its probability to the first
	 * one instead. A probability of 0 (cancel) or one that would exceed 1 adds nothing; a new
	 * transition then has probability 0, so that GraphWrapper removes its cell again.
	 * @return true for a second transition
	 */
	public boolean edgeAdded(mxCell cell) {
		Node source = (Node) ((mxCell) cell.getSource()).getValue();
		Node target = (Node) ((mxCell) cell.getTarget()).getValue();
		double probability = GUI.getProbability("Please enter the probability");
		boolean secondEdge = findEdge(source, target, false) != null;
		// The cell of a second transition is removed again, so it gets an edge of its own.
		Edge edge = new Edge(source, target, secondEdge ? probability : 0.0, false);
		if (probability != 0.0)
			try {
				Edge added = addEdge(source, target, probability);
				if (!secondEdge)
					edge = added;
			} catch (ProbabilityExceededException e) {
				GUI.showWarningMessage(e.getMessage());
			}
		cell.setValue(edge);
		return secondEdge;
	}

	/**
	 * The transition of the cell is removed.
	 */
	public void edgeRemoved(mxCell cell) {
		removeEdge((Edge) cell.getValue());
	}
}
