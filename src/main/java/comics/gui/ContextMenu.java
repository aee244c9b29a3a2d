package comics.gui;

import comics.SCC_MC;
import comics.graph.data.Edge;
import comics.graph.data.MarkovChain;
import comics.graph.data.Node;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * The context menu of a state or a transition. The items that edit the chain are off while the
 * graph is locked; expanding and reducing SCCs only change the view.
 */
public class ContextMenu extends JPopupMenu implements ActionListener
{
    private static final long serialVersionUID = 1L;
    private JCheckBoxMenuItem initialItem = new JCheckBoxMenuItem("Initial state");
    private JCheckBoxMenuItem targetItem = new JCheckBoxMenuItem("Target state");
    private JMenuItem probabilityItem = new JMenuItem("Change probability");
    private JMenuItem deleteItem = new JMenuItem("Delete");
    private JMenuItem expandItem = new JMenuItem("Expand SCC");
    private JMenuItem reduceItem = new JMenuItem("Reduce SCC");
    /** The state or transition the menu was shown for */
    private Node node;
    private Edge edge;

    /**
     * Constructor.
     */
    public ContextMenu()
    {
        initialItem.setActionCommand("initial");
        targetItem.setActionCommand("target");
        probabilityItem.setActionCommand("probability");
        deleteItem.setActionCommand("delete");
        expandItem.setActionCommand("expand");
        reduceItem.setActionCommand("reduce");
        for (JMenuItem item : new JMenuItem[] { initialItem, targetItem, probabilityItem, deleteItem,
                expandItem, reduceItem })
            item.addActionListener(this);
    }

    /**
     * Shows the menu of a state at the mouse position.
     * @param e The mouse event.
     * @param node The state.
     */
    public void show(MouseEvent e, Node node)
    {
        this.node = node;
        this.edge = null;
        boolean editable = !SCC_MC.getInstance().isGraphLocked();
        removeAll();
        add(initialItem);
        add(targetItem);
        add(deleteItem);
        addSeparator();
        add(expandItem);
        add(reduceItem);
        initialItem.setSelected(node == SCC_MC.getInstance().getMarkovChain().getInitialNode());
        // there is always one initial state, so it is changed by choosing another one
        initialItem.setEnabled(editable && !initialItem.isSelected());
        targetItem.setSelected(node.isTarget());
        targetItem.setEnabled(editable);
        deleteItem.setEnabled(editable);
        MarkovChain scc = node.getCorrespondingMarkovChain();
        expandItem.setEnabled(node.isReduced());
        reduceItem.setEnabled(!node.isReduced() && scc != null && scc.isExpandedInGraph());
        show(e.getComponent(), e.getX(), e.getY());
    }

    /**
     * Shows the menu of a transition at the mouse position.
     * @param e The mouse event.
     * @param edge The transition.
     */
    public void show(MouseEvent e, Edge edge)
    {
        this.node = null;
        this.edge = edge;
        boolean editable = !SCC_MC.getInstance().isGraphLocked();
        removeAll();
        add(probabilityItem);
        add(deleteItem);
        probabilityItem.setEnabled(editable);
        deleteItem.setEnabled(editable);
        show(e.getComponent(), e.getX(), e.getY());
    }

    /**
     * Carries out the chosen item for the state or transition the menu was shown for.
     *
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e)
    {
        SCC_MC scc_mc = SCC_MC.getInstance();
        GUI gui = scc_mc.getGui();
        MarkovChain markovChain = scc_mc.getMarkovChain();
        String command = e.getActionCommand();
        if (command.equals("initial"))
        {
            Node former = markovChain.getInitialNode();
            markovChain.setInitialNode(node);
            if (former != null)
                showChangedNode(former);
            showChangedNode(node);
        }
        else if (command.equals("target"))
        {
            markovChain.setTargetNode(node, targetItem.isSelected());
            showChangedNode(node);
        }
        else if (command.equals("probability"))
        {
            gui.wrapper.changeProbability(edge);
        }
        else if (command.equals("delete"))
        {
            // the state or transition is the selected cell
            gui.wrapper.deleteSelectedNodes();
        }
        else if (command.equals("expand"))
        {
            gui.wrapper.expandSCC(node);
        }
        else if (command.equals("reduce"))
        {
            gui.wrapper.reduceSCC(node);
        }
    }

    /**
     * Shows a changed initial or target property in the graph and the tabs.
     */
    private void showChangedNode(Node node)
    {
        GUI gui = SCC_MC.getInstance().getGui();
        if (node.getGraphCell() != null)
            node.adjustStyle();
        gui.getOutputPanel().changeNode(node);
        gui.wrapper.updateDisplayedGraph();
    }
}
