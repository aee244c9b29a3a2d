package comics.gui.actions;

import com.mxgraph.model.mxCell;

import comics.SCC_MC;
import comics.graph.data.Edge;
import comics.graph.data.Node;
import comics.gui.EditMode;
import comics.gui.GUI;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

/**
 * This class implements the MouseListener for graph actions. 
 * Holds the source node of a new edge and attends on mouse clicks on the graph or when the mouse wheel move was done
 * 
 */
public class GraphMouseListener extends MouseAdapter implements MouseWheelListener {

	/** This node was at first clicked when the edge mode has been activated */
	Node src = null;
	/** The source node is expected */
	private final int STATE_SRC = 1;
	/** The target state is expected */
	private final int STATE_TRG = 2;
	/** The current state of the edge creation, initially the source node is expected */
	private int state = STATE_SRC;

	/**
	 * Receives events from the graph and pops up a context menu or adds nodes and edges when
	 *  the mouse button was pressed and released without being moved.
	 * 
	 *  @param e MouseEvent
	 *  @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	public void mouseClicked(MouseEvent e) {
		GUI gui = SCC_MC.getInstance().getGui();
		Node selectedNode = gui.wrapper.getSelectedNode();
		Edge selectedEdge = gui.wrapper.getSelectedEdge();

		// Context menu
		if (e.getModifiers() == InputEvent.BUTTON3_MASK) {
			// Reached only when the modifiers are exactly 4, the right button mask with no key
			// held. A selected node wins over a selected edge.
			if (selectedNode != null) {
				gui.getContextMenu().show(e, selectedNode);
			} else if (selectedEdge != null) {
				gui.getContextMenu().show(e, selectedEdge);
			}
		} else if (gui.wrapper.getEditMode() == EditMode.ADD_NODE) {
			if (e.getModifiers() == InputEvent.BUTTON1_MASK) {
				// The new cell is placed 20 pixels up and left of the click, e.g. a click at (100,
				// 100) adds it at (80, 80).
				gui.wrapper.addNodeCell(e.getX() - 20, e.getY() - 20);
			}
		} else if (gui.wrapper.getEditMode() == EditMode.ADD_EDGE) {
			// Both clicks of edge creation need a selected node; a click on empty space keeps the
			// current state, so an already chosen source is kept.
			if (gui.wrapper.isSelectionEmpty() || gui.wrapper.getSelectedNode() == null) {
				gui.setStatusBarMessage("No node selected");
				return;
			}
			if (e.getButton() == MouseEvent.BUTTON1 && state == STATE_SRC) {
				src = gui.wrapper.getSelectedNode();
				if (src != null) {
					gui.setStatusBarMessage("Choose target node...");
					state = STATE_TRG;
				}
			} else if (state == STATE_TRG && e.getButton() == MouseEvent.BUTTON1) {

				// If no target is selected the state stays STATE_TRG and the source is kept for
				// the next click.
				if (completeEdge()) {
					gui.setStatusBarMessage("Choose source node...");
					state = STATE_SRC;
				}
			}
		}

	}

	/**
	 * A second node has been selected for the edge mode
	 * 
	 * @return  True if the edge completion was successful
	 */
	private boolean completeEdge() {
		GUI gui = SCC_MC.getInstance().getGui();
		Node target = gui.wrapper.getSelectedNode();
		if (target == null) {
			return false;
		}
		// src is set in the source step, which is the only way state becomes STATE_TRG.
		gui.wrapper.addEdgeCell(src.getGraphCell(), target.getGraphCell());
		return true;
	}

	/**
	 * Resets the state to STATE_SRC
	 */
	public void resetState() {
		// src is left unchanged; the next source click replaces it.
		state = STATE_SRC;
	}

	/**
	 * Scales the graph when the mouse wheel was moved. In order to the direction mouse wheel direction, 
	 * graph will be scaled up or down.
	 * 
	 * @see java.awt.event.MouseWheelListener#mouseWheelMoved(java.awt.event.MouseWheelEvent)
	 */
	public void mouseWheelMoved(MouseWheelEvent e) {
		GUI gui = SCC_MC.getInstance().getGui();
		mxCell selection = null;
		if (e.getWheelRotation() > 0) {
			selection = gui.wrapper.getCellUnderMouse(e);
			// Scrolling down scales by 1/1.3, the inverse of the zoom-in factor, so one notch down
			// and one up return to the same scale.
			gui.wrapper.rescaleByFactor(1 / ZoomRelativeAction.ZOOM_IN_FACTOR);
		} else {
			selection = gui.wrapper.getCellUnderMouse(e);
			gui.wrapper.rescaleByFactor(ZoomRelativeAction.ZOOM_IN_FACTOR);
		}

		// The cell is looked up before rescaling, so it is the one under the pointer at the scale
		// the user saw.
		gui.wrapper.centerCell(selection);
	}
}
