package comics.gui;

import comics.gui.counterexample.ToolbarCounterExample;

import javax.swing.JToolBar;

/**
 * 
 * This class contains a tool bar. A tool bar is capable to display any buttons,
 * icons or other JComponents.
 * 
 * @see JToolBar
 */
public class Toolbar extends JToolBar
{
    private static final long serialVersionUID = 1L;
    private ToolbarCounterExample toolbarCounterExample;
    private ToolbarEdit toolbarEdit;

    /**
     * Creates the toolbar.
     */
    public Toolbar(GUI gui)
    {
        super();
        toolbarEdit = new ToolbarEdit(gui);
        toolbarCounterExample = new ToolbarCounterExample(gui);
        this.setFloatable(false);
        this.setRollover(true);
        add(toolbarEdit);
        this.addSeparator();
        add(toolbarCounterExample);
    }

    /**
     * Returns this instance's counter example toolbar.
     * 
     * @return this instance's counter example toolbar.
     */
    public ToolbarCounterExample getToolbarCounterExample()
    {
        return toolbarCounterExample;
    }

    public ToolbarEdit getToolbarEdit()
    {
        return toolbarEdit;
    }
}
