package comics.gui.output_panel;

import comics.graph.data.Node;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The panel right of the graph: the overview above, and below it the tabs listing the states,
 * the target states and the transitions.
 */
public class OutputPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private OverviewPanel overviewPanel;
	private TabNodes tabNodes;
	private TabTargetNodes tabTargetNodes;
	private TabEdges tabEdges;

	/**
	 * Constructor.
	 */
	public OutputPanel() {
		super(new BorderLayout());
		overviewPanel = new OverviewPanel(this);
		tabNodes = new TabNodes(overviewPanel);
		tabTargetNodes = new TabTargetNodes(overviewPanel);
		tabEdges = new TabEdges(overviewPanel);
		// each tab is titled with the name it gives itself
		JTabbedPane tabs = new JTabbedPane();
		tabs.add(tabNodes);
		tabs.add(tabTargetNodes);
		tabs.add(tabEdges);
		add(overviewPanel, BorderLayout.NORTH);
		add(tabs, BorderLayout.CENTER);
	}

	/**
	 * Shows the changed initial or target property of a node in the states and targets tabs.
	 * @param node The node that has changed.
	 */
	public void changeNode(Node node) {
		tabNodes.changeNode(node);
		if (node.isTarget())
			tabTargetNodes.changeNode(node);
		else
			tabTargetNodes.removeNode(node);
	}

	public OverviewPanel getOverviewPanel() {
		return overviewPanel;
	}

	public TabNodes getTabNodes() {
		return tabNodes;
	}

	public TabTargetNodes getTabTargetNodes() {
		return tabTargetNodes;
	}

	public TabEdges getTabEdges() {
		return tabEdges;
	}
}
