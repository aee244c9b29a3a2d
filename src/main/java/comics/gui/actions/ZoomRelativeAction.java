package comics.gui.actions;

import comics.gui.EditMode;
import comics.gui.GUI;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Action that zooms the graph in or out by the factor of one mouse wheel step
 *
 */
public class ZoomRelativeAction extends AbstractAction {

	private static final long serialVersionUID = 1L;
	/** Factor of one zoom in step, as used by the mouse wheel */
	static final double ZOOM_IN_FACTOR = 1.3;
	/** Reference to the parent gui */
	private GUI gui;
	/** True = zoom in, False = zoom out */
	private boolean zoomIn;

	/**
	 * Constructor for the ZoomRelativeAction
	 * @param gui  Reference to the parent gui
	 * @param zoomIn  True to zoom in, false to zoom out
	 */
	public ZoomRelativeAction(GUI gui, boolean zoomIn) {
		this.gui = gui;
		this.zoomIn = zoomIn;

		putValue(Action.NAME, zoomIn ? "Zoom in" : "Zoom out");
		putValue(Action.DISPLAYED_MNEMONIC_INDEX_KEY, 5);
	}

	/**
	 * Re-scales the graph by the zoom factor or its inverse
	 * 
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		// one step out undoes one step in, as with the mouse wheel
		gui.wrapper.rescaleByFactor(zoomIn ? ZOOM_IN_FACTOR : 1 / ZOOM_IN_FACTOR);
		gui.wrapper.setEditMode(EditMode.NONE);
	}
}
