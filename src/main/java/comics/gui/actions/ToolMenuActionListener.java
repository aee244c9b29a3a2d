package comics.gui.actions;

import comics.SCC_MC;
import comics.graph.data.Labels;
import comics.graph.data.MarkovChain;
import comics.graph.data.Node;
import comics.gui.GUI;
import comics.utilities.Output;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Listens if the menu items in the Tools menu have been clicked and does the specific action
 * 
 */
public class ToolMenuActionListener implements ActionListener {

	/** Reference to the main program */
	private SCC_MC scc_mc;
	/** Reference to the parent gui */
	private GUI gui;

	/**
	 * Constructor for object of type ToolMenuActionListener
	 * 
	 * @param scc_mc  Reference to the main program
	 * @param gui  Reference to the parent gui
	 */
	public ToolMenuActionListener(SCC_MC scc_mc, GUI gui) {
		this.scc_mc = scc_mc;
		this.gui = gui;
	}

	/**
	 * Initiates the specific action for the menu item. The action command is set for each menu item.
	 * 
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		MarkovChain markovChain = scc_mc.getMarkovChain();
		String command = e.getActionCommand();
		if (command.equals("search"))
			gui.popSearchMenu(!markovChain.isEmpty());
		else if (command.equals("centerInitial"))
			gui.wrapper.centerInitial();
		else if (command.equals("oneTarget")) {
			markovChain.transformToOneTarget();
			scc_mc.setMarkovChain(markovChain);
		}
		else if (command.equals("hideIsolatedNodes"))
			gui.toggleHideIsolatedNodes();
		else if (command.equals("hideAbsorbingNodes"))
			gui.toggleHideAbsorbingNodes();
		else if (command.equals("checkConsistency"))
			checkConsistency(markovChain);
		else if (command.equals("chooseLabelInitial"))
			chooseLabel(markovChain, true);
		else if (command.equals("chooseLabelTarget"))
			chooseLabel(markovChain, false);
		else {
			Output.print("Invalid action command (tool menu)");
			assert false;
		}
	}

	/**
	 * Says whether the outgoing probabilities of every state sum to 1, and names the states whose
	 * do not.
	 */
	private void checkConsistency(MarkovChain markovChain) {
		List<Node> inconsistent = markovChain.getInconsistentNodes();
		if (inconsistent.isEmpty()) {
			GUI.showInfoMessage("The Markov chain is consistent.");
			return;
		}
		String states = "";
		for (Node node : inconsistent)
			states += (states.isEmpty() ? "" : ", ") + node.getNumber();
		GUI.showWarningMessage("The Markov chain is not consistent." + Output.getLineBreak()
				+ "The outgoing probabilities of these states do not sum to 1: " + states);
	}

	/**
	 * Offers the declared labels and makes the states carrying a chosen label the initial state
	 * (the first of them) or target states.
	 */
	private void chooseLabel(MarkovChain markovChain, boolean initial) {
		Labels labels = markovChain.getLabels();
		if (labels == null || labels.isEmpty()) {
			GUI.showInfoMessage("There are no labels. Please open a labels file first.");
			return;
		}
		Labels chosen = GUI.showLabelList(labels, initial ? "Choose label for initial state"
				: "Choose label for target states");
		List<Node> changed = new ArrayList<Node>();
		for (Node node : markovChain.getNodes()) {
			boolean carries = false;
			for (String label : chosen)
				carries |= node.hasLabel(label);
			if (!carries)
				continue;
			if (initial) {
				if (markovChain.getInitialNode() != null)
					changed.add(markovChain.getInitialNode());
				markovChain.setInitialNode(node);
				changed.add(node);
				break;
			}
			markovChain.setTargetNode(node);
			changed.add(node);
		}
		for (Node node : changed) {
			if (node.getGraphCell() != null)
				node.adjustStyle();
			gui.getOutputPanel().changeNode(node);
		}
		gui.wrapper.updateDisplayedGraph();
	}
}
