package comics.gui.actions;

import comics.gui.GUI;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * This action aborts the current processing. In multi modes (edges, nodes, mark)
 * the current operation will be canceled
 * 
 */
public class AbortAction extends AbstractAction {

	private static final long serialVersionUID = 1L;
	/** Reference to the parent gui */
	private GUI gui;

	/**
	 * Constructor for the abort action
	 * @param gui  Reference to the parent gui
	 */
	public AbortAction(GUI gui) {
		this.gui = gui;
	}

	/**
	 * Is called when the abort action was ordered. Resets the edit toolbar and clears the selection 
	 * of the current graph view 
	 * 
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		// Resetting the edit toolbar ends the current multi mode operation; the selection is then
		// cleared on the graph of the current view.
		gui.getToolbar().getToolbarEdit().reset();
		gui.wrapper.getGraphComponent().getGraph().clearSelection();
	}
}
