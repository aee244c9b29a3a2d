package comics.gui.actions;

import comics.graph.gui.GraphWrapper;
import comics.gui.EditMode;
import comics.gui.GUI;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Serves as listener for the toolbars layout actions and initiates the specific action.
 * 
 */
public class GraphLayoutAction extends AbstractAction {

	private static final long serialVersionUID = 1L;
	/** Abbreviation of the layout name */
	private GraphWrapper.LayoutType layoutType;
	/** Reference to the parent gui */
	private GUI gui;

	/**
	 * Constructor for default GraphLayoutAction of type GraphLayoutAction
	 * 
	 * @param gui Reference to the parent gui
	 * @param wrapper not used 
	 * @param layoutType  Abbreviation of the layout
	 */
	public GraphLayoutAction(GUI gui, GraphWrapper wrapper, GraphWrapper.LayoutType layoutType) {
		// The wrapper argument is ignored; the layout always goes through gui.wrapper at the time
		// the action runs.
		this.gui = gui;
		this.layoutType = layoutType;

		// choose name
		switch (layoutType) {
			case FASTORGANIC:
				putValue(Action.NAME, "Fast Organic layout");
				break;
			case GRID:
				putValue(Action.NAME, "Grid");
				break;
			case TREE:
				putValue(Action.NAME, "Tree");
				break;
			case CIRCLE:
				putValue(Action.NAME, "Circle layout");
				break;
			case PARALLEL_EDGE:
				putValue(Action.NAME, "Parallel Edge layout");
				break;
			case PARTITION:
				putValue(Action.NAME, "Partition layout");
				break;
			case STACK:
				putValue(Action.NAME, "Stack layout");
				break;
			// Any layout type not listed above is named as the hierarchical layout.
			default:
				putValue(Action.NAME, "Hierarchical layout");
		}

		// Mnemonic index 1 underlines the second character of the name.
		putValue(Action.DISPLAYED_MNEMONIC_INDEX_KEY, 1);
	}

	/**
	 * Is called when a layout action will be initiated
	 * 
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		// Edit mode is cleared first, so no add-node or add-edge operation is left active when the
		// layout is applied.
		gui.wrapper.setEditMode(EditMode.NONE);
		gui.wrapper.setLayout(layoutType);
	}
}
