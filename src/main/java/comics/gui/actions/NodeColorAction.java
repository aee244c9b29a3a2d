package comics.gui.actions;

import comics.gui.EditMode;
import comics.gui.GUI;

import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JColorChooser;

/**
 * Action for the node color menu item.
 *
 */
public class NodeColorAction extends AbstractAction {

	private static final long serialVersionUID = 1L;
	/** Node is a default node*/	
	public static final int DEFAULT_NODE = 0;
	/** Node is a initial state*/	
	public static final int INITIAL_NODE = 1;
	/** Node is a target state*/	
	public static final int TARGET_NODE = 2;
	/** Node is a reduced state*/	
	public static final int REDUCED_NODE = 3;
	/** Reference to the parent gui */
	private GUI gui;
	/** The specified node type 
	 * 	<li>DEFAULT_NODE 
	 * 	<li>INITIAL_NODE 
	 *  <li>TARGET_NODE 
	 *  <li>REDUCED_NODE
	 *  */
	private int nodeType;

	/**
	 * Constructor for the NodeColorAction
	 * @param gui Reference to the parent gui
	 * @param nodeType The specified node type (DEFAULT_NODE, INITIAL_NODE, TARGET_NODE, REDUCED_NODE)
	 */
	public NodeColorAction(GUI gui, int nodeType) {
		this.gui = gui;
		this.nodeType = nodeType;

		switch (nodeType) {
		case INITIAL_NODE:
			putValue(Action.NAME, "Initial state");
			break;
		case TARGET_NODE:
			putValue(Action.NAME, "Target states");
			break;
		case REDUCED_NODE:
			putValue(Action.NAME, "Reduced states");
			break;
		// Any unknown node type is treated as DEFAULT_NODE, both for this name and for the color
		// set in actionPerformed.
		default:
			putValue(Action.NAME, "Default states");
		}
		// Mnemonic index 0 underlines the first character of the name.
		putValue(Action.DISPLAYED_MNEMONIC_INDEX_KEY, 0);
	}

	/** Opens a color chooser dialog and saves the selected color as new default value for the current node type. So the nodes color 
	 *  will be changed.
	 * 
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		// The dialog starts at red. Cancelling makes it return null, which keeps the colour.
		final Color col = JColorChooser.showDialog(GUI.getFrame(), "Choose a color", Color.red);
		if (col == null)
			return;

		switch (nodeType) {
		case INITIAL_NODE:
			gui.wrapper.setInitialNodeColor(col);
			break;
		case TARGET_NODE:
			gui.wrapper.setTargetNodeColor(col);
			break;
		case REDUCED_NODE:
			gui.wrapper.setReducedNodeColor(col);
			break;
		default:
			gui.wrapper.setDefaultNodeColor(col);
		}
		// Edit mode is cleared after the color change, ending any add-node or add-edge operation.
		gui.wrapper.setEditMode(EditMode.NONE);
	}
}
