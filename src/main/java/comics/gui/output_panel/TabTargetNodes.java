package comics.gui.output_panel;

import comics.SCC_MC;
import comics.graph.data.Node;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Displays a sorted list of target nodes. Upon double click the node is
 * centered.
 */
public class TabTargetNodes extends JScrollPane {
	private static final long serialVersionUID = 1L;
	private JList list;
	private SortedListModel<Node> listModel;
	private OverviewPanel overviewPanel;
	
	/**
	 * Constructor.
	 */
	public TabTargetNodes(OverviewPanel overviewPanel) {
		super();
		this.setName("Targets");
		this.overviewPanel = overviewPanel;
		listModel = new SortedListModel<Node>();
		list = new JList(listModel);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// This renderer shows a node as its toString plus its property string in parentheses when
		// that is non-empty.
		list.setCellRenderer(new NodeRenderer());
		this.setViewportView(list);
		list.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				@SuppressWarnings("unchecked")
				JList<Node> clickedList = (JList<Node>)e.getSource();
				if (e.getClickCount() == 2) {
					/* Double click */
					int index = clickedList.locationToIndex(e.getPoint());
					if (index == -1)
						return;
					Node node = listModel.getElementAt(index);
					SCC_MC mc = SCC_MC.getInstance();
					mc.getGui().wrapper.centerNode(node);
				}
			}
		});
	}
	
	/**
	 * Clears the list.
	 */
	public void clear() {
		listModel.clear();
	}
	
	/**
	 * Is used to add an node which is in the graph already. Only target
	 * nodes are added.
	 * @param node The node to be added.
	 */
	public void addNode(Node node) {
		// Non-target nodes are ignored, and the overview panel is not reloaded for them.
		if (node.isTarget()) {
			listModel.add(node);
			overviewPanel.reloadValues();
		}
	}
	
	/**
	 * This method should be called when the properties of an node have changed.
	 * @param node The node that has changed.
	 */
	public void changeNode(Node node) {
		// Only target nodes are re-sorted here; a non-target node is skipped entirely.
		if (node.isTarget()) {
			listModel.removeElement(node);
			listModel.add(node);
			overviewPanel.reloadValues();
		}
	}
	
	/**
	 * Should be called when an node is to be removed. The removed node will
	 * be removed from the list as well. Should only be called if the given node
	 * is en node which has been added to the tab before.
	 * @param node The node to be removed.
	 */
	public void removeNode(Node node) {
		// Unlike addNode and changeNode, this runs for any node, so the overview panel is reloaded
		// even when a non-target node is removed.
		listModel.removeElement(node);
		overviewPanel.reloadValues();
	}
	
	/**
	 * Is used to create a string representation of a node in the list.
	 */
	private class NodeRenderer extends DefaultListCellRenderer {
		private static final long serialVersionUID = 1L;
		public Component getListCellRendererComponent(
		        JList list, Object value, int index, boolean isSelected,
		        boolean cellHasFocus) {
		    super.getListCellRendererComponent(list, value, index, 
		                                       isSelected, cellHasFocus);
		    Node node = (Node)value;
		    String str = node.toString();
		    String propertyStr = node.propertyString();
		    if (!propertyStr.isEmpty()) {
		    	str += " (" + propertyStr + ")";
		    }
		    setText(str);
		    return this;
		}
	}
}
