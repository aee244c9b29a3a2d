package comics.gui.output_panel;

import comics.SCC_MC;
import comics.graph.data.Node;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Displays a sorted list of nodes. Upon right click the node is selected and
 * the context menu for it is shown. Upon double click the node is centered.
 */
public class TabNodes extends JScrollPane {
	private static final long serialVersionUID = 1L;
	private JList list;
	private SortedListModel<Node> listModel;
	private OverviewPanel overviewPanel;
	
	/**
	 * Constructor.
	 */
	public TabNodes(OverviewPanel overviewPanel) {
		super();
		this.setName("States");
		this.overviewPanel = overviewPanel;
		listModel = new SortedListModel<Node>();
		list = new JList(listModel);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setCellRenderer(new NodeRenderer());
		this.setViewportView(list);
		list.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				@SuppressWarnings("unchecked")
				JList<Node> clickedList = (JList<Node>)e.getSource();
				// locationToIndex returns -1 on an empty list. Returning here keeps getElementAt
				// and setSelectedIndex from being called with it.
				int index = clickedList.locationToIndex(e.getPoint());
				if (index == -1) {
					return;
				}
				// The clicked row is selected first, so a right click also moves the list
				// selection.
				clickedList.setSelectedIndex(index);
				Node node = listModel.getElementAt(index);
				SCC_MC mc = SCC_MC.getInstance();
				// The modifier mask is compared with ==, so only a plain right click opens the
				// context menu. If another modifier is held, the mask differs.
				if (e.getModifiers() == InputEvent.BUTTON3_MASK) {
					/* Right click */
					mc.getGui().wrapper.setSelectedNode(node);
					mc.getGui().getContextMenu().show(e, node);
				}
				// This is not an else branch: a right double click both shows the menu and centers
				// the node.
				if (e.getClickCount() == 2) {
					/* Double click */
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
	 * Is used to add an node which is in the graph already.
	 * @param node The node to be added.
	 */
	public void addNode(Node node) {
		listModel.add(node);
		overviewPanel.reloadValues();
	}
	
	/**
	 * This method should be called when the properties of an node have changed.
	 * @param node The node that has changed.
	 */
	public void changeNode(Node node) {
		// Removing and then re-adding re-sorts the node by its changed properties.
		listModel.removeElement(node);
		listModel.add(node);
		overviewPanel.reloadValues();
	}
	
	/**
	 * Should be called when an node is to be removed. The removed node will
	 * be removed from the list as well. Should only be called if the given node
	 * is en node which has been added to the tab before.
	 * @param node The node to be removed.
	 */
	public void removeNode(Node node) {
		listModel.removeElement(node);
		overviewPanel.reloadValues();
	}
	
	/**
	 * Gets the total number of nodes.
	 * @return The total number of nodes.
	 */
	public int getNodeCount() {
		return listModel.getSize();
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
		    // Parentheses are added only when the node has properties, so a node without them
		    // shows just its toString.
		    if (!propertyStr.isEmpty()) {
		    	str += " (" + propertyStr + ")";
		    }
		    setText(str);
		    return this;
		}
	}
}
