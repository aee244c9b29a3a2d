package comics.gui;

import comics.gui.actions.AbortAction;
import comics.gui.actions.HistoryAction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * <p>
 * Represents the edit toolbar
 * </p>
 * <p>
 * The add state and add transition modes are toggles of which at most one is on; further buttons
 * delete the selection, undo, redo and abort the current mode.
 * </p>
 */
public class ToolbarEdit extends JToolBar implements ActionListener
{

    private static final long serialVersionUID = 1L;
    /** Reference to the parent gui */
    private GUI gui;
    /** Holds the two mode toggles, allows none of them to be on */
    private NoneSelectedButtonGroup modeGroup = new NoneSelectedButtonGroup();
    private JToggleButton buttonAddNode;
    private JToggleButton buttonAddEdge;
    private JButton buttonDelete;
    private JButton buttonUndo;
    private JButton buttonRedo;
    private JButton buttonAbort;

    /**
     * Constructor for objects of type ToolbarEdit
     * @param gui Reference to the parent gui
     */
    public ToolbarEdit(GUI gui)
    {
        this.gui = gui;
        setFloatable(false);
        setRollover(true);

        buttonAddNode = new JToggleButton("Add state");
        buttonAddNode.setActionCommand("addNode");
        buttonAddNode.addActionListener(this);
        modeGroup.add(buttonAddNode);
        add(buttonAddNode);

        buttonAddEdge = new JToggleButton("Add transition");
        buttonAddEdge.setActionCommand("addEdge");
        buttonAddEdge.addActionListener(this);
        modeGroup.add(buttonAddEdge);
        add(buttonAddEdge);

        buttonDelete = new JButton("Delete");
        buttonDelete.setActionCommand("delete");
        buttonDelete.addActionListener(this);
        add(buttonDelete);

        // the history actions work on the wrapper, which the gui builds before its toolbar
        buttonUndo = new JButton(new HistoryAction(true, gui.wrapper));
        buttonUndo.setText("Undo");
        add(buttonUndo);

        buttonRedo = new JButton(new HistoryAction(false, gui.wrapper));
        buttonRedo.setText("Redo");
        add(buttonRedo);

        buttonAbort = new JButton(new AbortAction(gui));
        buttonAbort.setText("Abort");
        add(buttonAbort);
    }

    /**
     * Switches the edit mode of the graph to the toggle that was clicked, or back to NONE when it
     * was switched off.
     *
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e)
    {
        if (e.getActionCommand().equals("delete"))
        {
            gui.wrapper.deleteSelectedNodes();
            return;
        }
        // a new transition starts with its source
        gui.wrapper.getGraphMouseListener().resetState();
        if (buttonAddNode.isSelected())
        {
            gui.wrapper.setEditMode(EditMode.ADD_NODE);
            gui.setStatusBarMessage("Click to add a state");
        }
        else if (buttonAddEdge.isSelected())
        {
            gui.wrapper.setEditMode(EditMode.ADD_EDGE);
            gui.setStatusBarMessage("Choose source node...");
        }
        else
        {
            gui.wrapper.setEditMode(EditMode.NONE);
            gui.setStatusBarMessage("");
        }
    }

    /**
     * Switches both modes off and forgets a chosen source state.
     */
    public void reset()
    {
        modeGroup.clearSelection();
        gui.wrapper.setEditMode(EditMode.NONE);
        gui.wrapper.getGraphMouseListener().resetState();
    }

    /**
     * Enables or disables all edit buttons; disabling also ends the current mode.
     * @param enable true to enable
     */
    public void makeEnabled(boolean enable)
    {
        if (!enable)
            reset();
        for (AbstractButton button : new AbstractButton[] { buttonAddNode, buttonAddEdge, buttonDelete,
                buttonUndo, buttonRedo, buttonAbort })
            button.setEnabled(enable);
    }
}
