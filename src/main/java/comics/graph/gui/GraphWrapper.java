/*
 * Shows a MarkovChain as a JGraphX graph inside a Swing component. It keeps three things in step:
 * the drawn cells, the graph-cell references held by nodes and edges, and the output panel's node,
 * target-node and edge tabs. setMarkovChain resets the graph and tabs and registers the chain as a
 * modification listener. It then draws either the full or the reduced chain inside one model
 * update, lays it out and only then starts recording undo history. User edits arrive as JGraphX
 * events and are turned into GM_* notifications by fireGraphModification. Reducing and expanding
 * SCCs hides and re-shows cells, while clearGraph swaps in a fresh CustomGraph and re-runs
 * initGraph.
 */
package comics.graph.gui;

import com.mxgraph.layout.hierarchical.mxHierarchicalLayout;
import com.mxgraph.layout.mxCircleLayout;
import com.mxgraph.layout.mxCompactTreeLayout;
import com.mxgraph.layout.mxFastOrganicLayout;
import com.mxgraph.layout.mxGraphLayout;
import com.mxgraph.layout.mxIGraphLayout;
import com.mxgraph.layout.mxParallelEdgeLayout;
import com.mxgraph.layout.mxPartitionLayout;
import com.mxgraph.layout.mxStackLayout;
import com.mxgraph.model.mxCell;
import com.mxgraph.model.mxGraphModel;
import com.mxgraph.swing.handler.mxGraphHandler;
import com.mxgraph.swing.handler.mxRubberband;
import com.mxgraph.swing.mxGraphComponent;
import com.mxgraph.util.mxConstants;
import com.mxgraph.util.mxEvent;
import com.mxgraph.util.mxEventObject;
import com.mxgraph.util.mxEventSource;
import com.mxgraph.util.mxUndoManager;
import com.mxgraph.util.mxUndoableEdit;
import com.mxgraph.view.mxGraphView;
import com.mxgraph.view.mxLayoutManager;
import com.mxgraph.view.mxStylesheet;

import comics.SCC_MC;
import comics.data.Config;
import comics.graph.data.Edge;
import comics.graph.data.MarkovChain;
import comics.graph.data.Node;
import comics.graph.data.ProbabilityExceededException;
import comics.gui.EditMode;
import comics.gui.GUI;
import comics.gui.actions.GraphMouseListener;
import comics.gui.output_panel.OutputPanel;
import comics.utilities.Output;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

public class GraphWrapper {
    /**
     * Alpha 0.2 keeps the rubberband fill see-through, so cells under the drag area stay visible.
     */
    private Color rubberbandColor = new Color(0.0f, 0.0f, 1.0f, 0.2f);
    /**
     * Built once in initGraph and kept across clearGraph, because it is attached to the graph
     * component rather than to a particular CustomGraph.
     */
    private mxRubberband rubberband;
    /**
     * Movability saved by the layout manager's getLayout before it forces moving on; the
     * LAYOUT_CELLS listener writes it back once the layout is done.
     */
    private boolean cellsMovable;
    /**
     * True when edge control points may be left over from another routing; getLayout then clears
     * them once and resets the flag. setLayout, alignSecondEdge and initGraph set it.
     */
    private boolean otherLayoutBefore;
    /**
     * registerStyles reads these colours, so a direct write only shows after the next
     * registerStyles call; the setters below do that for four of them.
     */
    public Color defaultNodeColor = Color.BLUE;
    public Color initialNodeColor = Color.GREEN;
    public Color targetNodeColor = Color.RED;
    public Color reducedNodeColor = Color.MAGENTA;
    public Color subgraphNodeColor = Color.YELLOW;
    /**
     * Replaced by clearGraph, so every listener added in initGraph and initializeUndoHandling is
     * tied to the current instance and has to be added again for a new one.
     */
    private CustomGraph graph;
    private OutputPanel outputPanel;
    /**
     * Emptied and wired to the current graph by initializeUndoHandling after each full draw.
     */
    protected mxUndoManager undoManager = new mxUndoManager();
    private mxGraphComponent graphComponent = null;
    private GraphMouseListener listener;
    private MarkovChain markovChain;
    /**
     * Receives the GM_* notifications; setMarkovChain swaps the MarkovChain entry here whenever a
     * new chain is shown.
     */
    private ArrayList<GraphModificationListener> modificationListeners = new ArrayList<>();
    private EditMode editMode;
    /**
     * initGraph destroys this instance and replaces it with a subclass bound to the current graph.
     */
    private mxLayoutManager layoutManager = new mxLayoutManager(this.graph);
    /**
     * Event codes passed to fireGraphModification; each selects one branch of its switch.
     */
    public static final int GM_VERTEX_ADDED = 0;
    public static final int GM_VERTEX_REMOVED = 1;
    public static final int GM_EDGE_ADDED = 2;
    public static final int GM_EDGE_REMOVED = 3;
    /**
     * Style names registered in registerStyles; cells refer to a style only by name, so
     * re-registering a name restyles every cell using it on the next refresh.
     */
    public static final String STYLE_DEFAULT_NODE = "DEFAULT_NODE";
    public static final String STYLE_TARGET_NODE = "TARGET_NODE";
    public static final String STYLE_INITIAL_NODE = "INITIAL_NODE";
    public static final String STYLE_INITIAL_TARGET_NODE = "INITIAL_TARGET_NODE";
    public static final String STYLE_REDUCED_NODE = "REDUCED_NODE";
    public static final String STYLE_SUBGRAPH_NODE = "SUBGRAPH_NODE";
    public static final String STYLE_SUBGRAPH = "SUBGRAPH";
    public static final String STYLE_DEFAULT_EDGE = "DEFAULT_EDGE";
    public static final String STYLE_REDUCED_EDGE = "REDUCED_EDGE";


    /**
     * Order matters: graphComponent must exist before initGraph, which builds the rubberband on
     * it. The connect and mouse listeners are added last because they belong to the component and
     * survive clearGraph.
     */
    public GraphWrapper (OutputPanel outputPanel) {
        this.outputPanel = outputPanel;
        this.graph = new CustomGraph();
        editMode = EditMode.NONE;
        graphComponent = new mxGraphComponent(graph);
        graphComponent.setToolTips(true);
        graphComponent.getViewport().setBackground(Color.WHITE);

        initGraph();

        // add listeners

        mxEventSource.mxIEventListener connectListener = new mxEventSource.mxIEventListener() {
            @Override
            public void invoke(Object sender, mxEventObject eventObject) {
                Output.print("woohoo, an edge, we have!");
                // Runs when the user draws a connection; a new edge cell gets the default edge
                // style and is announced as GM_EDGE_ADDED. addEdgeCell fires that event itself and
                // does not go through the connection handler.
                mxCell cell = (mxCell) eventObject.getProperty("cell");
                if(cell.isEdge()) {
                    cell.setStyle(STYLE_DEFAULT_EDGE);
                    fireGraphModification(GM_EDGE_ADDED, cell);
                }
            }
        };
        // Hooked on the connection handler, which belongs to the component, so it is added only
        // once and not again in initGraph.
        graphComponent.getConnectionHandler().addListener("connect", connectListener);

        // to handle mapping between node clicks and toolbar edit mode
        listener = new GraphMouseListener();
        mxGraphComponent.mxGraphControl graphControl = graphComponent.getGraphControl();
        graphControl.addMouseListener(listener);
        graphControl.addMouseWheelListener(listener);
    }


    /**
     * Runs for every new CustomGraph, from the constructor and from clearGraph. Styles are
     * registered first because the stylesheet belongs to the new graph.
     */
    private void initGraph() {
        registerStyles();

        // listens to cellsRemoved events and fires this occurence to GraphModificationListeners
        mxEventSource.mxIEventListener cellsRemovedListener = new mxEventSource.mxIEventListener() {
            @Override
            public void invoke(Object sender, mxEventObject eventObject) {
                // Maps each removed cell to an edge or vertex removal notification. removeCell
                // with fireEvents false turns graph events off, so hiding an edge does not reach
                // this listener.
                Object[] cells = (Object[]) eventObject.getProperty("cells");
                for(Object cell : cells) {
                    mxCell removedCell = (mxCell) cell;
                    if(removedCell.isEdge())
                        fireGraphModification(GM_EDGE_REMOVED, removedCell);
                    else
                        fireGraphModification(GM_VERTEX_REMOVED, removedCell);
                }
            }
        };
        graph.addListener(mxEvent.CELLS_REMOVED, cellsRemovedListener);

        // add ability to rubberband, once for the component that each new graph is shown in
        if(rubberband == null) {
            rubberband = new mxRubberband(graphComponent);
            rubberband.setFillColor(rubberbandColor);
        }

        // selection change listener
        mxEventSource.mxIEventListener selectionListener = new mxEventSource.mxIEventListener() {
            @Override
            public void invoke(Object sender, mxEventObject eventObject) {
                updateDisplayedGraph();
            }
        };
        // Any selection change triggers a full refresh through updateDisplayedGraph.
        graph.getSelectionModel().addListener(mxEvent.CHANGE, selectionListener);

        /**
         * refreshes the displayed graph after cells were moved
         */
        mxEventSource.mxIEventListener moveListener = new mxEventSource.mxIEventListener() {
            @Override
            public void invoke(Object sender, mxEventObject eventObject) {
                updateDisplayedGraph();
            }
        };
        // Moving cells also triggers a refresh, so edges are redrawn against the new vertex
        // positions.
        graph.addListener(mxEvent.MOVE_CELLS, moveListener);

        // destroy the predefined layoutManager
        layoutManager.destroy();

        // The previous manager is destroyed just before this line so it stops listening on its
        // graph. The replacement answers only for cells that have children, with one shared
        // parallel-edge layout; otherwise it returns null and no layout runs.
        layoutManager = new mxLayoutManager(this.graph) {

            mxGraphLayout layout = new mxParallelEdgeLayout(graph);

            public mxIGraphLayout getLayout(Object cell)
            {
                // Forces movability for the layout run, since a layout moves cells. The saved
                // value is restored by the LAYOUT_CELLS listener below.
                if (graph.getModel().getChildCount(cell) > 0)
                {
                    // save cell moveablity state
                    cellsMovable = graph.isCellsMovable();
                    graph.setCellsMovable(true);

                    // delete all edge points left over from another layout
                    if(otherLayoutBefore) {
                        // Reads markovChain, so the chain must be set before any automatic layout
                        // fires while otherLayoutBefore is true.
                        for(Edge e : markovChain.getEdges()) {
                            if(e.getGraphCell() != null)
                                e.getGraphCell().getGeometry().setPoints(null);
                        }
                    }
                    otherLayoutBefore = false;
                    return layout;
                }
                return null;
            }
        };
        // Undoes the temporary movability from getLayout once the layout has moved the cells.
        mxEventSource.mxIEventListener layoutCellsListener = new mxEventSource.mxIEventListener() {
            @Override
            public void invoke(Object sender, mxEventObject eventObject) {
                // set cell moveability after layout is done
                graph.setCellsMovable(cellsMovable);
            }
        };
        layoutManager.addListener(mxEvent.LAYOUT_CELLS, layoutCellsListener);
        // Makes the first automatic layout on this graph clear any edge points drawn before it.
        otherLayoutBefore = true;
    }

    /**
     * Fires a GraphModificationEvent to all its listeners
     */
    private void fireGraphModification(int modificationEvent, mxCell modifiedCell) {
        // The chain and tab updates inside the switch run once per registered listener; the
        // refresh at the end runs once per call.
        for(GraphModificationListener listener : modificationListeners) {
            switch (modificationEvent) {
                case GM_VERTEX_ADDED: {
                    Output.print("GRAPH MODIFICATION: STATE ADDED");
                    listener.nodeAdded(modifiedCell);

                    // The first node added while the chain has no initial node becomes the initial
                    // node.
                    Node node = (Node) modifiedCell.getValue();
                    if(this.markovChain.getInitialNode() == null)
                        this.markovChain.setInitialNode(node);
                    outputPanel.getTabNodes().addNode(node);
                    break;
                }
                case GM_VERTEX_REMOVED: {
                    Output.print("GRAPH MODIFICATION: STATE REMOVED");
                    Node node = (Node) modifiedCell.getValue();
                    listener.nodeRemoved(modifiedCell);
                    outputPanel.getTabNodes().removeNode(node);
                    outputPanel.getTabTargetNodes().removeNode(node);
                    break;
                }
                case GM_EDGE_ADDED: {
                    Output.print("GRAPH MODIFICATION: EDGE ADDED");
                    // A true result makes the new cell fold into an existing edge. The cell is
                    // removed and the edge returned by getSecondEdge(edge, true) is updated in the
                    // edges tab instead of gaining a new row.
                    boolean secondEdge = listener.edgeAdded(modifiedCell);

                    Edge edge = (Edge) modifiedCell.getValue();
                    edge.setGraphCell(modifiedCell);
                    // Example: probability 0.0 with no second edge tells the chain edgeRemoved,
                    // clears parallel edge points, removes the cell without events and re-runs the
                    // parallel-edge layout; the next block then adds nothing. Probability 0.3 with
                    // a second edge skips edgeRemoved, removes the cell, then updates the existing
                    // edge's tab row.
                    if(edge.getProbability() == 0.0 || secondEdge) {
                        if(!secondEdge)
                            markovChain.edgeRemoved(modifiedCell);
                        alignSecondEdge(edge);
                        removeCell(modifiedCell, false);
                        setLayout(LayoutType.PARALLEL_EDGE);
                    }
                    if(edge.getProbability() != 0.0) {
                        if(!secondEdge)
                            outputPanel.getTabEdges().addEdge(edge);
                        else
                            outputPanel.getTabEdges().changeEdge(this.markovChain.getSecondEdge(edge, true));
                    }
                    break;
                } case GM_EDGE_REMOVED: {
                    Output.print("GRAPH MODIFICATION: EDGE REMOVED");
                    listener.edgeRemoved(modifiedCell);

                    // After an edge goes, any remaining parallel or opposite edge has its points
                    // cleared, so the layout can route it as a single edge again.
                    Edge edge = (Edge) modifiedCell.getValue();
                    alignSecondEdge(edge);
                    outputPanel.getTabEdges().removeEdge(edge);
                    break;
                } default:
                    break;
            }
        }
        updateDisplayedGraph();
    }

    /**
     * Clears the control points of the edges getSecondEdge finds in the same and the reverse
     * direction, so the next parallel-edge layout spaces them afresh. A reverse edge is cleared
     * only when a same-direction edge also exists.
     */
    private void alignSecondEdge(Edge edge) {
        otherLayoutBefore = true;
        Edge sameDirectionEdge = this.markovChain.getSecondEdge(edge, true);
        Edge reverseEdge = this.markovChain.getSecondEdge(edge, false);
        if(sameDirectionEdge != null) {
            // two opposite parallel edges
            if(reverseEdge != null) {
                sameDirectionEdge.getGraphCell().getGeometry().setPoints(null);
                reverseEdge.getGraphCell().getGeometry().setPoints(null);
            } else
                sameDirectionEdge.getGraphCell().getGeometry().setPoints(null);
        }
    }

    /**
     * Only NONE, ADD_EDGE and ADD_NODE change the cursor; any other mode leaves the current cursor
     * as it is.
     */
    public void setEditMode(EditMode editMode) {
        this.editMode = editMode;
        switch (this.editMode) {
            case NONE:
                setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
                break;
            case ADD_EDGE:
                setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
                break;
            case ADD_NODE:
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                break;
        }
    }

    public EditMode getEditMode() {
        return this.editMode;
    }

    /**
     * Called after each full draw, so the drawing itself is never recorded as an undoable edit.
     */
    private void initializeUndoHandling() {
        // history of a former graph does not apply to the one just drawn
        undoManager.clear();
        // Each UNDO event from the model or the view is handed to undoManager as one undoable
        // edit.
        mxEventSource.mxIEventListener undoListener = new mxEventSource.mxIEventListener() {
            @Override
            public void invoke(Object sender, mxEventObject eventObject) {
                undoManager.undoableEditHappened((mxUndoableEdit) eventObject.getProperty("edit"));
                Output.print("register undo event");
            }
        };

        graph.getModel().addListener(mxEvent.UNDO, undoListener);
        graph.getView().addListener(mxEvent.UNDO, undoListener);

        mxEventSource.mxIEventListener undoRedoListener = new mxEventSource.mxIEventListener() {
            @Override
            public void invoke(Object sender, mxEventObject eventObject) {
                Output.print("execute undo event");
                List changes = ((mxUndoableEdit) eventObject.getProperty("edit")).getChanges();
                // After an undo or redo, the cells touched by the edit become the selection, which
                // shows the user what changed.
                graph.setSelectionCells(graph.getSelectionCellsForChanges(changes));


                mxUndoableEdit edit = (mxUndoableEdit) eventObject.getProperty("edit");
                Output.print("Undoable change:");
                for(mxUndoableEdit.mxUndoableChange change : edit.getChanges()) {
                    Output.print("* "+change.toString());
                    // Child changes are logged by node number or edge text; the casts expect
                    // vertex values to be Node and edge values to be Edge.
                    if(change instanceof mxGraphModel.mxChildChange) {
                        mxCell childCell = (mxCell) ((mxGraphModel.mxChildChange) change).getChild();
                        if(childCell.isVertex()) {
                            Output.print("Node change: "+((Node) childCell.getValue()).getNumber());
                        } else {
                            Output.print("Edge change: "+((Edge) childCell.getValue()).toString());
                        }
                    }
                }
            }
        };
        undoManager.addListener(mxEvent.UNDO, undoRedoListener);
        undoManager.addListener(mxEvent.REDO, undoRedoListener);

        mxEventSource.mxIEventListener addCellsListener = new mxEventSource.mxIEventListener() {
            @Override
            public void invoke(Object sender, mxEventObject eventObject) {
            }
        };
        graph.addListener(mxEvent.ADD_CELLS, addCellsListener);
        graph.getModel().addListener(mxEvent.ADD_CELLS, addCellsListener);


        // Logs each removed cell through cellToString; it is attached to both the graph and its
        // model.
        mxEventSource.mxIEventListener removeCellsListener = new mxEventSource.mxIEventListener() {
            @Override
            public void invoke(Object sender, mxEventObject eventObject) {
                Output.print("The following cells were removed: ");
                for(Object o : (Object[]) eventObject.getProperty("cells")) {
                    mxCell cell = (mxCell) o;
                    Output.print("* "+cellToString(cell));
                }
            }
        };
        graph.addListener(mxEvent.REMOVE_CELLS, removeCellsListener);
        graph.getModel().addListener(mxEvent.REMOVE_CELLS, removeCellsListener);
    }

    /**
     * defines the stylesheet entries for the given markovChain
     */
    private void registerStyles() {
        // Runs at init and after each colour setter, overwriting entries by name. Example for the
        // initial-target style: GREEN (0,255,0) mixed with RED (255,0,0) gives (127,127,0).
        mxStylesheet stylesheet = graph.getStylesheet();

        stylesheet.putCellStyle(STYLE_DEFAULT_NODE,  getBasicNodeStyle(mxConstants.SHAPE_ELLIPSE, defaultNodeColor));
        stylesheet.putCellStyle(STYLE_INITIAL_NODE,  getBasicNodeStyle(mxConstants.SHAPE_RHOMBUS, initialNodeColor));
        Hashtable<String, Object> targetStyle = getBasicNodeStyle(mxConstants.SHAPE_DOUBLE_ELLIPSE, targetNodeColor);
        // Target nodes also get a black outline of width 2 on top of the basic style.
        targetStyle.put(mxConstants.STYLE_STROKECOLOR,"black");
        targetStyle.put(mxConstants.STYLE_STROKEWIDTH, 2);
        stylesheet.putCellStyle(STYLE_TARGET_NODE, targetStyle);
        stylesheet.putCellStyle(STYLE_INITIAL_TARGET_NODE, getBasicNodeStyle(mxConstants.SHAPE_HEXAGON, mixColor(initialNodeColor, targetNodeColor)));
        stylesheet.putCellStyle(STYLE_REDUCED_NODE,  getBasicNodeStyle(mxConstants.SHAPE_RECTANGLE, reducedNodeColor));
        stylesheet.putCellStyle(STYLE_SUBGRAPH_NODE,  getBasicNodeStyle(mxConstants.SHAPE_RECTANGLE, subgraphNodeColor));
        Hashtable<String, Object> subgraphStyle = getBasicNodeStyle(mxConstants.SHAPE_RECTANGLE, Color.LIGHT_GRAY);
        // Subgraph rectangles are light gray at opacity 95, far more solid than the 50 used for
        // nodes.
        subgraphStyle.put(mxConstants.STYLE_OPACITY, 95);
        stylesheet.putCellStyle(STYLE_SUBGRAPH,  subgraphStyle);

        Hashtable<String, Object> edgeStyle = new Hashtable<String, Object>();
        // Default edges have a classic arrow, are bendable, rounded and 2 wide.
        edgeStyle.put(mxConstants.STYLE_ENDARROW, mxConstants.ARROW_CLASSIC);
        edgeStyle.put(mxConstants.STYLE_BENDABLE, "1");
        edgeStyle.put(mxConstants.STYLE_ROUNDED, "1");
        edgeStyle.put(mxConstants.STYLE_STROKEWIDTH, "2");
        stylesheet.putCellStyle(STYLE_DEFAULT_EDGE, edgeStyle);

        Hashtable<String, Object> edgeReducedStyle = new Hashtable<String, Object>();
        // Reduced edges keep the arrow and bending but are drawn pink, not rounded and at the
        // default width.
        edgeReducedStyle.put(mxConstants.STYLE_ENDARROW, mxConstants.ARROW_CLASSIC);
        edgeReducedStyle.put(mxConstants.STYLE_BENDABLE, "1");
        edgeReducedStyle.put(mxConstants.STYLE_STROKECOLOR, colorToHexRepresentation(Color.PINK));
        stylesheet.putCellStyle(STYLE_REDUCED_EDGE, edgeReducedStyle);
    }


    private Hashtable<String, Object> getBasicNodeStyle(String shape, Color color) {
        // Returns a new Hashtable on each call, so callers can add keys without touching other
        // styles. The colour goes in as the gradient colour at opacity 50, and cells can neither
        // be resized nor cloned by the user.
        Hashtable<String, Object> nodeStyle = new Hashtable<String, Object>();
        nodeStyle.put(mxConstants.STYLE_SHAPE,shape);
        nodeStyle.put(mxConstants.STYLE_OPACITY, 50);
        nodeStyle.put(mxConstants.STYLE_GRADIENTCOLOR, colorToHexRepresentation(color));
        nodeStyle.put(mxConstants.STYLE_RESIZABLE, 0);
        nodeStyle.put(mxConstants.STYLE_CLONEABLE, 0);	// controls whether USER may clone cell, not code
        return nodeStyle;
    }

    public mxGraphComponent getGraphComponent() {
        return graphComponent;
    }

    public mxUndoManager getUndoManager() {
        return undoManager;
    }

    public GraphMouseListener getGraphMouseListener () {
        return this.listener;
    }

    /**
     * clearGraph and clearTabs run before the chain is swapped, so nothing of the old chain stays
     * drawn or listed. Drawing happens in one model update. Layout, centring and the refresh
     * follow, and undo handling starts last so the drawing is not in its history.
     */
    public void setMarkovChain(MarkovChain markovChain) {
        clearGraph();
        clearTabs();
        this.markovChain = markovChain;
        // remove old markovChain from listeners
        for(int i=0; i<modificationListeners.size(); i++)
            if(modificationListeners.get(i) instanceof MarkovChain) {
                // Only the first MarkovChain found is removed before the new chain is added.
                modificationListeners.remove(i);
                break;
            }
        // add markovChain to listener (will listen on its own nodes and edges)
        modificationListeners.add(markovChain);
        this.graph.getModel().beginUpdate();
        if(this.markovChain.isReduced())
            drawReducedMarkovChain();
        else
            drawMarkovChain();
        this.graph.getModel().endUpdate();

        setLayout(LayoutType.PARALLEL_EDGE);
        centerInitial();
        updateDisplayedGraph();
        initializeUndoHandling();
    }

    public Node getSelectedNode() {
        if(isSelectionEmpty())
            return null;
        // getSelectionCell yields a single cell even with several selected; a selected edge gives
        // null here.
        mxCell selectedNode = (mxCell) graph.getSelectionCell();
        if(selectedNode.isVertex()) {
            return (Node) selectedNode.getValue();
        } else
            return null;
    }

    public Edge getSelectedEdge() {
        if(isSelectionEmpty())
            return null;
        mxCell selectedEdge = (mxCell) graph.getSelectionCell();
        if(selectedEdge.isEdge()) {
            return (Edge) selectedEdge.getValue();
        } else
            return null;
    }

    public void clearSelection() {
        graph.clearSelection();
    }

    public void setSelectedNode(Node node) {
        setSelectedNode(node, false);
    }
    public void setSelectedNode(Node node, boolean multiple) {
        // A node never drawn has no cell and is ignored. With multiple set, the node is added to
        // the selection instead of replacing it.
        if(node.getGraphCell() == null)
            return;
        if(multiple)
            graph.addSelectionCell(node.getGraphCell());
        else
            graph.setSelectionCell(node.getGraphCell());
    }

    public void setSelectedEdge(Edge edge) {
        if(edge.getGraphCell() == null)
            return;
        graph.setSelectionCell(edge.getGraphCell());
    }

    public boolean isSelectionEmpty() {
        return graph.isSelectionEmpty();
    }
    public boolean isGraphEmpty() {
        // Counts the default parent's children, so cells made invisible by hideNode or
        // setNodesVisible still count as present.
        return graph.getModel().getChildCount(graph.getDefaultParent()) == 0;
    }

    private void drawMarkovChain() {
        int [] grid = new int[2];
        this.graph.getModel().beginUpdate();
        // The stored position wins for any node that has one, since the four-argument
        // addNodeToGraph replaces x and y with getXpos and getYpos. Nodes without one take the
        // next grid slot, and getGridPos advances grid in place.
        for(Node n : this.markovChain.getNodes()) {
            double[] pos;
            if(n.isPositionSet())
                pos = new double[]{n.getXpos()-40, n.getYpos() -40};
            else
                pos = getGridPos(grid);
            addNodeToGraph(n, pos);
        }
        // Edges are added after all nodes, because addEdgeToGraph needs both end nodes' graph
        // cells.
        for(Edge e : this.markovChain.getEdges())
            addEdgeToGraph(e);
        this.graph.getModel().endUpdate();
    }

    private void drawReducedMarkovChain() {
        int [] grid = new int[2];
        // Input nodes are marked reduced and drawn first, then target nodes, each in the next grid
        // slot. This method opens no model update of its own; its callers wrap it in one.
        for (Node n : this.markovChain.getInputNodes()) {
            this.markovChain.setReducedNode(n, true);
            addNodeToGraph(n, getGridPos(grid));
        }
        for(Node n : this.markovChain.getTargetNodes())
            addNodeToGraph(n, getGridPos(grid));
        // without reduced edges the SCC of the first input node is expanded instead
        if(markovChain.getReducedEdges().size() == 0) {
            // The first input node was just marked reduced, so expandSCC does not stop at its
            // isReduced check.
            Node nodeToExpand = this.markovChain.getInputNodes().first();
            expandSCC(nodeToExpand);
            this.markovChain.setInputOfSccNode(nodeToExpand, false);
            this.markovChain.setExpandedInGraph(false);
        } else
            for(Edge e : this.markovChain.getReducedEdges())
                addEdgeToGraph(e);
    }

    /**
     * Turns a pixel position into grid indices by dividing by 100 and truncating, e.g. (250, 430)
     * becomes (2, 4); fewer than two entries give null.
     */
    private int[] getGrid(double[] pos) {
        if(pos.length < 2)
            return null;
        int x = (int) (pos[0] / 100);
        int y = (int) (pos[1] / 100);
        return new int[]{x,y};
    }

    /**
     * Returns the pixel position of the current slot and advances the slot in place. Rows hold
     * floor(sqrt(node count)) slots: with 10 nodes, maxPerRow is 3, so slots go (0,0), (1,0),
     * (2,0), then (0,1). A start column past the row width, as expandSCC may pass, runs on until
     * x+1 is a multiple of maxPerRow.
     */
    private double[] getGridPos(int[] pos) {
        if(pos.length < 2)
            return null;
        int x = pos[0];
        int y = pos[1];
        int maxPerRow = (int) Math.sqrt(this.markovChain.getNumberOfNodes());
        double[] ret =  new double[]{x*100, y*100};
        x++;
        if(x % maxPerRow == 0) {
            y++;
            x = 0;
        }
        pos[0] = x;
        pos[1] = y;
        return ret;
    }

    public void redrawMarkovChain() {
        // Draws the chain again from scratch, and lists again what is drawn; nodes without stored
        // positions get fresh grid positions.
        clearGraph();
        // Unlike setMarkovChain, this keeps the current chain and its listener entry and runs no
        // layout afterwards.
        clearTabs();
        this.graph.getModel().beginUpdate();
        if(this.markovChain.isReduced())
            drawReducedMarkovChain();
        else
            drawMarkovChain();
        this.graph.getModel().endUpdate();
        initializeUndoHandling();
    }

    /**
     * Empties the tabs, which drawing fills with what is drawn.
     */
    private void clearTabs() {
        this.outputPanel.getTabNodes().clear();
        this.outputPanel.getTabTargetNodes().clear();
        this.outputPanel.getTabEdges().clear();
    }

    /**
     * DEFAULT_CURSOR is a static field, so the change applies to every mxGraphHandler, not only
     * this graph's.
     */
    private void setCursor(Cursor cursor) {
        // set the default cursor of a mxGraphHandler instance
        mxGraphHandler.DEFAULT_CURSOR = cursor;
    }

    public void addNodeToGraph(Node node) {
        // Nodes without a stored position fall back to (100, 100).
        if(node.isPositionSet())
            addNodeToGraph(node, node.getXpos(), node.getYpos());
        else
            addNodeToGraph(node, 100, 100);
    }
    public void addNodeToGraph(Node node, double[] pos) {
        // Arrays with fewer than two entries are ignored, so no cell and no tab row is created.
        if(pos.length < 2)
            return;
        addNodeToGraph(node, pos[0], pos[1]);
    }
    public void addNodeToGraph(Node node, double x, double y) {
        addNodeToGraph(node, this.graph.getDefaultParent(), x , y);
    }
    public void addNodeToGraph(Node node, Object parent, double x, double y) {
        // Any stored position overrides the given x and y. With the graph disabled no cell is
        // made, yet the node is still added to both tabs. adjustStyle runs after setGraphCell.
        if(node.isPositionSet()) {
            x = node.getXpos();
            y = node.getYpos();
        }
        if(this.graph.isEnabled())
        {
            mxCell vertex = (mxCell) this.graph.insertVertex(parent, null, node, x, y, 40, 40);
            node.setGraphCell(vertex);
            node.adjustStyle();
        }
        this.outputPanel.getTabNodes().addNode(node);
        this.outputPanel.getTabTargetNodes().addNode(node);
    }
    public mxCell addNodeCell(double x, double y) {
        // The new vertex has no value yet, only the default style. Listeners get the cell through
        // GM_VERTEX_ADDED, which also adds the node to the chain's initial-node check and the tab.
        mxCell vertex = (mxCell) this.graph.insertVertex(this.graph.getDefaultParent(), null, null, x, y, 40, 40, STYLE_DEFAULT_NODE);
        fireGraphModification(GM_VERTEX_ADDED, vertex);
        return vertex;
    }

    public void addEdgeToGraph(Edge edge) {
        addEdgeToGraph(edge, this.graph.getDefaultParent());
    }

    public void addEdgeToGraph(Edge edge, Object parent) {
        // Both end nodes must already have graph cells. Reduced edges get the pink reduced style,
        // and the tab row is added even when the graph is disabled.
        if(this.graph.isEnabled())
            edge.setGraphCell((mxCell) this.graph.insertEdge(parent, null, edge, edge.getSourceNode().getGraphCell(), edge.getTargetNode().getGraphCell(), edge.isReduced() ? STYLE_REDUCED_EDGE : STYLE_DEFAULT_EDGE));
        this.outputPanel.getTabEdges().addEdge(edge);
    }

    public mxCell addEdgeCell(mxCell source, mxCell target) {
        // Firing GM_EDGE_ADDED may remove the cell again, for a zero probability or a second edge,
        // so the returned cell may no longer be in the model.
        mxCell edge = (mxCell) graph.insertEdge(this.graph.getDefaultParent(), null ,null, source, target, STYLE_DEFAULT_EDGE);
        edge.setStyle(STYLE_DEFAULT_EDGE);
        fireGraphModification(GM_EDGE_ADDED, edge);
        return edge;
    }

    /**
     * Removes the node's edges but only makes the vertex cell invisible. The vertex stays in the
     * model, which is why unHideNode only switches visibility back on. A node that setNodesVisible
     * hid is hidden here too, so it leaves the nodes tab.
     */
    private void hideNode(Node node) {
        // Edges are removed first through hideEdge, which takes their cells out of the model and
        // their rows out of the edges tab.
        if(node == null || node.getGraphCell() == null)
            return;
        for(Edge e : this.markovChain.getConnections(node))
            hideEdge(e);
        if(this.graph.isEnabled())
            node.getGraphCell().setVisible(false);
        node.setHidden(true);
        this.outputPanel.getTabNodes().removeNode(node);
    }
    private void unHideNode(Node node) {
        // Only the vertex comes back; its edges stay hidden until drawEdge or unHideEdge restores
        // them.
        if(node == null || !node.isHidden() || node.getGraphCell() == null)
            return;
        if(this.graph.isEnabled())
            node.getGraphCell().setVisible(true);
        node.setHidden(false);
        this.outputPanel.getTabNodes().addNode(node);
    }
    public void setNodesVisible(Node[] nodes, boolean visible) {
        // Only visibility and the hidden flag change: edges stay drawn, tabs are untouched and
        // nodes without a cell are skipped.
        for(Node n : nodes)
            if(n.getGraphCell() != null)
            {
                if(this.graph.isEnabled())
                    n.getGraphCell().setVisible(visible);
                n.setHidden(!visible);
            }
        updateDisplayedGraph();
    }
    /**
     * removes the cell of the edge from the graph without firing events
     */
    private void hideEdge(Edge edge) {
        // The edge keeps its graphCell reference after removal; unHideEdge needs it to be
        // non-null.
        if(edge == null || edge.isHidden())
            return;
        if(edge.getGraphCell() == null)
            return;
        removeCell(edge.getGraphCell(), false);
        edge.setHidden(true);
        this.outputPanel.getTabEdges().removeEdge(edge);
    }
    private void unHideEdge(Edge edge) {
        // Re-inserts the edge as a new cell through addEdgeToGraph, which replaces graphCell and
        // adds the tab row again.
        if(edge == null || !edge.isHidden() || edge.getGraphCell() == null)
            return;
        addEdgeToGraph(edge);
        edge.setHidden(false);
    }

    public void removeEdge(Edge edge) {
        // Fires events, so listeners get GM_EDGE_REMOVED, unlike hideEdge.
        removeCell(edge.getGraphCell());
    }
    public void removeNode(Node node) {
        removeCell(node.getGraphCell());
    }
    public void removeCell(mxCell cell) {
        removeCell(cell, true);
    }
    public void removeCell(mxCell cell, boolean fireEvents) {
        // Does nothing while the graph is disabled.
        if (this.graph.isEnabled())
            removeCells(new mxCell[]{cell}, fireEvents);
    }
    public void removeCells(mxCell[] cells, boolean fireEvents) {
        // Works through the selection: removeCells() with no arguments deletes the selected cells,
        // so the current selection is replaced. Deletability and events are switched on or off
        // only for this call, then restored.
        this.graph.setSelectionCells(cells);
        boolean deletable = graph.isCellsDeletable();
        if (!deletable)
            graph.setCellsDeletable(true);
        if(!fireEvents)
            graph.setEventsEnabled(false);
        if (this.graph.isEnabled())
            graph.removeCells();
        if(!fireEvents)
            graph.setEventsEnabled(true);
        if (!deletable)
            graph.setCellsDeletable(false);
    }

    public void surroundNodesWithRectangle(Node[] nodes) {
        // Nodes without a cell are skipped. groupCells gets null as the group and a border of 2,
        // so the graph creates the enclosing group cell itself.
        ArrayList<mxCell> mxCells = new ArrayList<>();
        for(Node n : nodes)
            if(n.getGraphCell() != null)
                mxCells.add(n.getGraphCell());
        this.graph.groupCells(null, 2 , mxCells.toArray(new mxCell[0]));
        updateDisplayedGraph();
    }
    public void surroundNodeWithRectangle(Node node) {
        surroundNodesWithRectangle(new Node[]{node});
    }

    public void clearGraph() {
        // Builds a new CustomGraph instead of emptying the old one. The chain, tabs and the
        // graphCell references held by nodes and edges are left as they are.
        this.graph = new CustomGraph();
        graphComponent.setGraph(graph);
        initGraph();
        graphComponent.refresh();
    }

    public void deleteSelectedNodes() {

        if (!this.graph.isSelectionEmpty()) {
            // The selection is copied first, because each removeCell call replaces the selection
            // with the cell it removes. Connected edges of a vertex are removed before the vertex,
            // each firing removal events.
            Object[] cells = this.graph.getSelectionCells();
            for(Object oCell : cells) {
                mxCell cell = (mxCell) oCell;
                if(cell.isVertex()) {
                    for(Edge e : this.markovChain.getConnections((Node) cell.getValue()))
                        removeEdge(e);
                    removeCell(cell);
                } else if(cell.isEdge())
                    removeCell(cell);
            }
            this.graph.removeCells(this.graph.getSelectionCells(), true);
        }
    }

    public void reduceSCC(Node initialNode) {
        // Null or already reduced nodes are ignored. After reducing, absorbing-node hiding is
        // applied again when the GUI option is on.
        if(initialNode == null)
            return;
        if(initialNode.isReduced())
            return;
        reduceSCC(initialNode.getCorrespondingMarkovChain());
        updateDisplayedGraph();
        if(SCC_MC.getInstance().getGui().isHideAbsorbingNodes())
            SCC_MC.getInstance().getGui().hideAbsorbingNodes(true);
    }

    /**
     * Marks the initial and input nodes as reduced, then hides every edge. Each subgraph is
     * reduced recursively and its reduced edges and input nodes are hidden. Only then are this
     * chain's reduced edges shown again, and nodes left with no drawn edge are hidden. The final
     * check works because hideEdge removed the edge cells, so getEdgeCount counts only what is
     * still drawn.
     */
    private void reduceSCC(MarkovChain subMc) {
        // reduce input nodes
        if(subMc.getInitialNode() != null)
            subMc.setReducedNode(subMc.getInitialNode(), true);
        for(Node n : subMc.getInputNodes())
            subMc.setReducedNode(n, true);
        subMc.setExpandedInGraph(false);
        for(Edge e : subMc.getEdges())
            hideEdge(e);
        // reduced subgraph
        for(MarkovChain subGraph : subMc.getSubgraphs()) {
            reduceSCC(subGraph);
            for(Edge e : subGraph.getReducedEdges())
                hideEdge(e);
            for(Node n : subGraph.getInputNodes())
                hideNode(n);
        }
        // unreduced edges
        for(Edge e : subMc.getReducedEdges())
            unHideEdge(e);
        // unreduced nodes
        for(Node n : subMc.getNodes())
            if(n.getGraphCell() != null)
                if(n.getGraphCell().getEdgeCount() == 0)
                    hideNode(n);
    }

    public void expandSCC(Node nodeToExpand) {
        if(nodeToExpand == null)
            return;
        if(!nodeToExpand.isReduced())
            return;
        boolean expand = true;
        // Counts the edges the expansion would add: this chain's edges minus its reduced ones,
        // plus each subgraph's reduced edges. Example: 120 edges, 20 reduced, subgraphs with 5 and
        // 10 reduced edges gives 115, compared with Config.edgeCountVisible.
        int edgeCount = nodeToExpand.getCorrespondingMarkovChain().getNumberOfEdges() - nodeToExpand.getCorrespondingMarkovChain().getNumberOfReducedEdges();
        for(MarkovChain subgraph : nodeToExpand.getCorrespondingMarkovChain().getSubgraphs())
            edgeCount += subgraph.getNumberOfReducedEdges();
        if(edgeCount > Config.edgeCountVisible)
            expand = GUI.showYesNoQuestion("Show graph?", "The expanded graph would have "+edgeCount+" additional edges."+Output.getLineBreak()+
                    "This might cause problems while displaying."+Output.getLineBreak()+"Would you like to display the graph anyhow?");
        // If the user declines, the graph is cleared and disabled, yet the reduction flags below
        // are still updated, so the chain's state matches an expansion.
        if(!expand) {
            clearGraph();
            setGraphEnabled(false);
        }

        // all inputs of the SCC are expanded with it, as reduceSCC reduces them all
        for(Node n : nodeToExpand.getCorrespondingMarkovChain().getInputNodes())
            nodeToExpand.getCorrespondingMarkovChain().setReducedNode(n, false);
        nodeToExpand.getCorrespondingMarkovChain().setReducedNode(nodeToExpand, false);
        nodeToExpand.getCorrespondingMarkovChain().setExpandedInGraph(true);
        // Reduced edges of this SCC are hidden because its inner edges replace them.
        for(Edge e : nodeToExpand.getCorrespondingMarkovChain().getReducedEdges())
            hideEdge(e);
        // calculate the grid -> new elements are displayed in new row
        double[] topLeft = new double[]{0, 0};
        // determine position
        if(expand) {
            // When drawing, new cells start one grid row below the expanded node; otherwise they
            // start from the origin. Example: node at (230, 310) gives grid (2, 3), and pos
            // becomes (2, 4), so the first new node is at (200, 400).
            topLeft[0] = nodeToExpand.getGraphCell().getGeometry().getX();
            topLeft[1] = nodeToExpand.getGraphCell().getGeometry().getY();
        }
        int[] pos = getGrid(topLeft);
        pos[1]++;

        for(MarkovChain subgraph : nodeToExpand.getCorrespondingMarkovChain().getSubgraphs()) {
            for(Node n : subgraph.getInputNodes()) {
                // Nested SCCs stay reduced: their input nodes are shown again or drawn in the next
                // grid slot, together with their reduced edges.
                subgraph.setReducedNode(n, true);
                if(n.isHidden())
                    unHideNode(n);
                else if(n.getGraphCell() == null)
                    addNodeToGraph(n, getGridPos(pos));
            }
            for(Edge edge : subgraph.getReducedEdges())
                drawEdge(edge, pos);
        }
        for(Edge edge : nodeToExpand.getCorrespondingMarkovChain().getEdges())
            drawEdge(edge, pos);

        updateDisplayedGraph();
        // hide newly created nodes depending on hideAbsorbingNodes property
        if(SCC_MC.getInstance().getGui().isHideAbsorbingNodes())
            SCC_MC.getInstance().getGui().hideAbsorbingNodes(true);
    }

    public int[] getConcretizedGraphs() {
        // Breadth-first walk over the chain and its subgraphs, root included, collecting the ids
        // of chains marked expanded in the graph, in visiting order.
        LinkedList<MarkovChain> mcQueue = new LinkedList<MarkovChain>();
        ArrayList<Integer> ids = new ArrayList<>();
        mcQueue.add(this.markovChain);
        while (!mcQueue.isEmpty()) {
            MarkovChain current = mcQueue.pollFirst();
            mcQueue.addAll(current.getSubgraphs());
            if(current.isExpandedInGraph())
                ids.add(current.getId());
        }
        int[] ret = new int[ids.size()];
        for(int i=0; i<ids.size(); i++)
            ret[i] = ids.get(i);
        return ret;
    }

    private void drawEdge(Edge edge, int[] pos) {
        // display source node
        Node sourceNode = edge.getSourceNode();
        // Each endpoint is re-shown if hidden, or drawn in the next grid slot if it never had a
        // cell; the edge itself is then re-shown or added.
        if(sourceNode.isHidden())
            unHideNode(sourceNode);
        else {
            if(sourceNode.getGraphCell() == null)
            {
                addNodeToGraph(sourceNode, getGridPos(pos));
            }
        }

        // display target node
        Node targetNode = edge.getTargetNode();
        if(targetNode.isHidden())
            unHideNode(targetNode);
        else {
            if(targetNode.getGraphCell() == null)
            {
                addNodeToGraph(targetNode, getGridPos(pos));
            }
        }

        if(edge.isHidden())
            unHideEdge(edge);
        else
            addEdgeToGraph(edge);
    }

    public void changeProbability(Edge edge) {
        // A result of 0.0 leaves the edge untouched. If the chain throws
        // ProbabilityExceededException, the message is printed and the refresh and tab update
        // still run.
        double newProb = GUI.getProbability("Please enter the probability", edge.getProbability());
        if(newProb != 0.0) {
            try {
                this.markovChain.setProbabilityEdge(edge, newProb);
            } catch (ProbabilityExceededException e) {
                Output.print(e.toString());
            }
            graphComponent.refresh();
            this.outputPanel.getTabEdges().changeEdge(edge);
        }
    }


    public void setInitialNodeColor(Color color) {
        // Re-registering the styles and refreshing repaints every cell that uses the changed style
        // name.
        this.initialNodeColor = color;
        registerStyles();
        updateDisplayedGraph();
    }

    public void setTargetNodeColor(Color color) {
        this.targetNodeColor = color;
        registerStyles();
        updateDisplayedGraph();
    }

    public void setDefaultNodeColor(Color color) {
        this.defaultNodeColor = color;
        registerStyles();
        updateDisplayedGraph();
    }
    
    public void setReducedNodeColor(Color color) {
        this.reducedNodeColor= color;
        registerStyles();
        updateDisplayedGraph();
    }

    public Color getInitialNodeColor() {
        return this.initialNodeColor;
    }

    public Color getTargetNodeColor() {
        return this.targetNodeColor;
    }

    public Color getDefaultNodeColor() {
        return this.defaultNodeColor;
    }

    public Color getReducedNodeColor() {
        return this.reducedNodeColor;
    }


    private int getMean(int a, int b) {
        // Integer division truncates: the mean of 255 and 0 is 127.
        return (a+b)/2;
    }

    private Color mixColor(Color a, Color b) {
	    // Each channel is averaged; alpha is ignored, so the result is opaque.
	    int r = getMean(a.getRed(), b.getRed());
	    int g = getMean(a.getGreen(), b.getGreen());
        int bl = getMean(a.getBlue(), b.getBlue());
        return new Color(r, g, bl);
    }

    public void rescaleByFactor(double factor) {
        mxGraphView view = graph.getView();
        // Multiplies the current scale, so repeated calls compound: 1.0 times 1.25 twice gives
        // 1.5625.
        view.setScale(view.getScale()*factor);
    }

    public void rescaleToAbsoluteValue(double percentage) {
        // Takes a percentage: 150 gives a scale of 1.5.
        graph.getView().setScale(percentage/100.0);
    }

    /**
     * GRID redraws the chain and returns at once, skipping the point reset and refresh. NONE
     * leaves the layout null, so only the point reset and refresh happen. Reads markovChain, which
     * must already be set.
     */
    public void setLayout(LayoutType layoutType) {
        mxGraphLayout layout = null;
        switch (layoutType) {
            case FASTORGANIC: {
                mxFastOrganicLayout organicLayout = new mxFastOrganicLayout(this.graph);
                // Tuning for the fast organic layout: force constant, initial temperature and
                // minimum and maximum distance limits.
                organicLayout.setForceConstant(200);
                organicLayout.setInitialTemp(200);
                organicLayout.setMinDistanceLimit(10);
                organicLayout.setMaxDistanceLimit(500);
                layout = organicLayout;
                break;
            } case GRID: {
                redrawMarkovChain();
                return;
            } case TREE: {
                layout = new mxCompactTreeLayout(this.graph);
                break;
            } case CIRCLE: {
                layout = new mxCircleLayout(this.graph);
                break;
            } case HIERARCHICAL: {
                layout = new mxHierarchicalLayout(this.graph);
                break;
            } case PARALLEL_EDGE: {
                layout = new mxParallelEdgeLayout(this.graph);
                break;
            } case PARTITION: {
                layout = new mxPartitionLayout(this.graph);
                break;
            } case STACK: {
                layout = new mxStackLayout(this.graph);
                break;
            }
        }
        // Layouts move cells, so movability is forced on for the run and restored afterwards.
        boolean vertexMovable = graph.isCellsMovable();
        if (!vertexMovable)
            graph.setCellsMovable(true);
        // reset all edge points, must be done in this way for all layouts
        for(Edge e : this.markovChain.getEdges()) {
            if(e.getGraphCell() != null)
                e.getGraphCell().getGeometry().setPoints(null);
        }
        // allow future layout run to clear edge infos again
        otherLayoutBefore = true;
        if(layout != null)
            layout.execute(this.graph.getDefaultParent());
        if (!vertexMovable)
            graph.setCellsMovable(false);
        updateDisplayedGraph();
    }

    public void lockGraph(boolean lock) {
        // Locking only stops deletion; selecting and moving stay as they were.
        this.graph.setCellsDeletable(!lock);
    }

    public void setGraphEnabled(boolean enable) {
        // Disabling clears the graph first, so setEnabled(false) applies to the new CustomGraph
        // rather than the discarded one. Enabling does not redraw. The edit toolbar follows the
        // flag only when the application is not globally locked, and a gray background marks the
        // disabled state.
        if(!enable)
            clearGraph();
        lockGraph(!enable);
        this.graph.setEnabled(enable);
        if(!SCC_MC.getInstance().isGraphLocked())
            SCC_MC.getInstance().getGui().getToolbar().getToolbarEdit().makeEnabled(enable);

        if(enable)
            graphComponent.getViewport().setBackground(Color.WHITE);
        else
            graphComponent.getViewport().setBackground(Color.GRAY);
    }


    /**
     * Functions to control multiple update calls to the graph
     */
    public void beginUpdate() {
        // Calls must be paired with endUpdate; the model batches changes until the outermost
        // endUpdate.
        this.graph.getModel().beginUpdate();
    }

    public void endUpdate() {
        this.graph.getModel().endUpdate();
    }

    /**
     * for now this method only calls graph refresh
     */
    public void updateDisplayedGraph() {
        this.graph.refresh();
    }


    public void hideIsolatedNodes(boolean hide) {
        // A node counts as isolated when hasAdjacentNodes is false. Passing false makes every such
        // node visible again.
        ArrayList<Node> isolatedNodes = new ArrayList<>();
        for(Node node : this.markovChain.getNodes()) {
            if(!node.hasAdjacentNodes())
                isolatedNodes.add(node);
        }
        setNodesVisible(isolatedNodes.toArray(new Node[0]), !hide);
    }
    public void hideAbsorbingNodes(boolean hide) {
        ArrayList<Node> absorbingNodes = new ArrayList<>();
        for(Node node : this.markovChain.getNodes()) {
            // Target nodes stay visible even when absorbing.
            if(node.isAbsorbing() && !node.isTarget())
                absorbingNodes.add(node);
        }
        setNodesVisible(absorbingNodes.toArray(new Node[0]), !hide);
    }

    public void requestFocusForGraph() {
        graphComponent.requestFocus();
    }

    public void centerInitial() {
        // A chain with no initial node leaves the view unchanged.
        centerNode(this.markovChain.getInitialNode());
    }

    public void centerNode(Node node) {
        if(node != null) {
            // Scrolls the cell into view, then makes the node the only selection.
            centerCell(node.getGraphCell());
            setSelectedNode(node);
        }
    }

    public void centerEdge(Edge edge) {
        if(edge != null) {
            centerCell(edge.getGraphCell());
            setSelectedEdge(edge);
        }
    }

    public void centerCell(mxCell cell) {
        graphComponent.scrollCellToVisible(cell, true);
    }

    public mxCell getCellUnderMouse(MouseEvent event) {
        // Returns the cell at the mouse position as an mxCell, or null when there is none.
        return (mxCell) graphComponent.getCellAt(event.getX(), event.getY());
    }



    private static String colorToHexRepresentation(Color color) {
        // getRGB puts alpha in the top byte, so an opaque colour yields eight hex digits and only
        // the last six are kept: PINK (255,175,175) gives ffffafaf, so "#ffafaf". Short strings
        // are left-padded: alpha 0 with blue 16 gives "10", so "#000010".
        String rgb = Integer.toHexString(color.getRGB());
        if (rgb.length() > 6)
            rgb = rgb.substring(rgb.length() - 6);
        while (rgb.length() < 6)
            rgb = '0' + rgb;
        return '#' + rgb;
    }

    private static String cellToString(mxCell cell) {
        // Used only for logging; null becomes "null", vertices show their node number and edges
        // their value's text.
        if(cell != null) {
            if (cell.isVertex()) {
                Node node = (Node) cell.getValue();
                return "Vtx: " + node.getNumber();
            } else
                return "Edg: " + cell.getValue().toString();
        } else
            return "null";
    }


    /**
     * GRID redraws instead of running a layout, and NONE only resets edge points and refreshes.
     */
    public enum LayoutType {
        FASTORGANIC, GRID, TREE, HIERARCHICAL, CIRCLE, PARALLEL_EDGE, PARTITION, STACK, NONE
    }

}
