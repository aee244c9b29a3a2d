package comics.gui.actions;

import comics.gui.EditMode;
import comics.gui.GUI;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Action that zooms the graph to an absolute zoom factor
 *
 */
public class ZoomAbsoluteAction extends AbstractAction {

	private static final long serialVersionUID = 1L;
	/** Reference to the parent gui */
	private GUI gui;
	/** Zoom factor */
	private int percent;

	/**
	 * Constructor for the ZoomAbsoluteAction
	 * @param gui  Reference to the parent gui
	 * @param percent  Zoom factor
	 */
	public ZoomAbsoluteAction(GUI gui, int percent) {
		this.gui = gui;
		this.percent = percent;

		// The name shows the percentage, e.g. 150 gives "150%"; mnemonic index 1 underlines its
		// second character.
		putValue(Action.NAME, "" + percent + '%');
		putValue(Action.DISPLAYED_MNEMONIC_INDEX_KEY, 1);
	}

	/**
	 * Re-scales the graph to absolute zoom factor
	 * 
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		// Re-scaling the graph
		gui.wrapper.rescaleToAbsoluteValue(percent);
		// Edit mode is cleared after the rescale, as after layout and color changes.
		gui.wrapper.setEditMode(EditMode.NONE);
	}
}
