package comics.gui.actions;

import comics.graph.gui.GraphWrapper;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Implements actions for undo and redo commands
 * 
 */
public class HistoryAction extends AbstractAction {
	
	private static final long serialVersionUID = 1L;
	/** Dictates if the history action is an undo or redo command 
	 * True = Undo command,  False = Redo command */
	private boolean undo;
	/** Reference to the current graph wrapper */
	private GraphWrapper wrapper;

	/**
	 * @param undo Dictates if the history action is an undo or redo command
	 * @param wrapper  Reference to the current graph wrapper 
	 */
	public HistoryAction(boolean undo, GraphWrapper wrapper) {
		this.undo = undo;
		this.wrapper = wrapper;
	}

	/** Handles the events of the toolbars undo and redo buttons. Uses the UndoManager of the GraphWrapper to step 
	 * through the history of the graph.
	 * 
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		// Without a wrapper both buttons do nothing. Undo or redo is fixed at construction, so the
		// toolbar needs one instance for each.
		if (wrapper != null) {
			if (undo) {
				wrapper.getUndoManager().undo();
			} else {
				wrapper.getUndoManager().redo();
			}
		}
	}
}
