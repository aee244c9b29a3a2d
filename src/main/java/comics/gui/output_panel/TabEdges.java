package comics.gui.output_panel;

import comics.SCC_MC;
import comics.graph.data.Edge;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Displays a list of edges. Shows " (Reduced)" after an edge if it is said to be
 * reduced. Upon double click the edge is centered.
 */
public class TabEdges extends JScrollPane {
	private static final long serialVersionUID = 1L;
	private JList list;
	private SortedListModel<Edge> listModel;
	private OverviewPanel overviewPanel;
	
	/**
	 * Constructor.
	 */
	public TabEdges(OverviewPanel overviewPanel) {
		super();
		this.setName("Edges");
		this.overviewPanel = overviewPanel;
		listModel = new SortedListModel<Edge>();
		list = new JList(listModel);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setCellRenderer(new EdgeRenderer());
		this.setViewportView(list);
		list.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// The cast is unchecked because the list field is a raw JList. The source is
				// always the list this listener was added to.
				@SuppressWarnings("unchecked")
				JList<Edge> clickedList = (JList<Edge>)e.getSource();
				if (e.getClickCount() == 2) {
					/* Double click */
					int index = clickedList.locationToIndex(e.getPoint());
					Edge edge = listModel.getElementAt(index);
					SCC_MC mc = SCC_MC.getInstance();
					mc.getGui().wrapper.centerEdge(edge);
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
	 * Is used to add an edge which is in the graph already.
	 * @param edge The edge to be added.
	 */
	public void addEdge(Edge edge) {
		listModel.add(edge);
		// The overview panel is reloaded after every change, so it reflects the current list
		// contents.
		overviewPanel.reloadValues();
	}
	
	/**
	 * This method should be called when the properties of an edge have changed.
	 * @param edge The edge that has changed.
	 */
	public void changeEdge(Edge edge) {
		// Removing and then re-adding lets the sorted model place the edge again by its changed
		// properties. Updating it in place would leave it at its old position.
		listModel.removeElement(edge);
		listModel.add(edge);
		overviewPanel.reloadValues();
	}
	
	/**
	 * Should be called when an edge is to be removed. The removed edge will
	 * be removed from the list as well. Should only be called if the given edge
	 * is en edge which has been added to the tab before.
	 * @param edge The edge to be removed.
	 */
	public void removeEdge(Edge edge) {
		listModel.removeElement(edge);
		overviewPanel.reloadValues();
	}
	
	/**
	 * Gets the total number of edges.
	 * @return The total number of edges.
	 */
	public int getEdgeCount() {
		return listModel.getSize();
	}
	
	/**
	 * Is used to create a string representation of an edge in the list.
	 */
	public class EdgeRenderer extends DefaultListCellRenderer {
		private static final long serialVersionUID = 1L;
		public Component getListCellRendererComponent(
		        JList list, Object value, int index, boolean isSelected,
		        boolean cellHasFocus) {
		    // The super call applies the selection and focus colours. Its text is then replaced by
		    // setText below.
		    super.getListCellRendererComponent(list, value, index, 
		                                       isSelected, cellHasFocus);
		    Edge edge = (Edge)value;
		    String str = edge.toPropertyString();
		    // Reduced edges show the property string followed by " (Reduced)". Other edges show
		    // the bare property string.
		    if (edge.isReduced()) {
		    	str += " (Reduced)";
		    }
		    setText(str);
		    return this;
		}
	}
}
