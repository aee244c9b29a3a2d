package comics.graph.gui;

import com.mxgraph.model.mxCell;

/**
 * Is told by GraphWrapper about the cells that were added to or removed from the graph.
 */
public interface GraphModificationListener {

    /**
     * A vertex cell was added; its value is still null.
     * @param cell The new vertex cell.
     */
    public void nodeAdded(mxCell cell);

    /**
     * A vertex cell was removed.
     * @param cell The removed vertex cell, its value the removed node.
     */
    public void nodeRemoved(mxCell cell);

    /**
     * An edge cell was added between two vertex cells; its value is still null.
     * @param cell The new edge cell.
     * @return true if it is a second edge between the same states in the same direction
     */
    public boolean edgeAdded(mxCell cell);

    /**
     * An edge cell was removed.
     * @param cell The removed edge cell, its value the removed edge.
     */
    public void edgeRemoved(mxCell cell);
}
