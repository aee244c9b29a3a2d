package comics.graph.gui;

import com.mxgraph.model.mxCell;
import com.mxgraph.view.mxGraph;

import comics.graph.data.Edge;
import comics.graph.data.Node;

/**
 * The graph GraphWrapper draws. Its cells hold Nodes and Edges: a state shows its number and a
 * transition its probability. Labels are not edited in place, since that would replace these
 * values by text, and transitions always join two states.
 */
public class CustomGraph extends mxGraph {

    public CustomGraph() {
        super();
        setCellsEditable(false);
        setCellsDisconnectable(false);
        setAllowDanglingEdges(false);
    }

    /**
     * A state's number, a transition's probability, nothing for other cells (e.g. groups).
     */
    @Override
    public String convertValueToString(Object cell) {
        Object value = ((mxCell) cell).getValue();
        if (value instanceof Node)
            return String.valueOf(((Node) value).getNumber());
        if (value instanceof Edge)
            return String.valueOf(((Edge) value).getProbability());
        return "";
    }

    /**
     * The text of the tabs: a state with its properties, a transition with its states.
     */
    @Override
    public String getToolTipForCell(Object cell) {
        Object value = ((mxCell) cell).getValue();
        if (value instanceof Node) {
            Node node = (Node) value;
            String properties = node.propertyString();
            return node.toString() + (properties.isEmpty() ? "" : " (" + properties + ")");
        }
        if (value instanceof Edge)
            return ((Edge) value).toPropertyString();
        return null;
    }
}
