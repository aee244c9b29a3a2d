/*
 * Builds the main application window: a shared static frame holding a toolbar, a status bar, and a
 * split pane with the graph view of a GraphWrapper on the left and an OutputPanel on the right,
 * plus the File, Tools, Graph, Zoom and Help menus. Menu items only carry action commands or
 * actions and pass them to listener and action classes, which get scc_mc or this panel to work
 * with. The panel keeps the two hide flags in step with their menu labels and with the wrapper.
 * Static helpers open modal dialogs over the shared frame for messages, probabilities, yes/no
 * questions and label choices.
 */
package comics.gui;

import comics.SCC_MC;
import comics.data.Config;
import comics.graph.data.Labels;
import comics.graph.data.MarkovChain;
import comics.graph.gui.GraphWrapper;
import comics.gui.actions.FileMenuActionListener;
import comics.gui.actions.GraphLayoutAction;
import comics.gui.actions.NodeColorAction;
import comics.gui.actions.ToolMenuActionListener;
import comics.gui.actions.ZoomAbsoluteAction;
import comics.gui.actions.ZoomRelativeAction;
import comics.gui.output_panel.OutputPanel;
import comics.utilities.Output;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.Scanner;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class GUI extends JPanel
{

    private static final long serialVersionUID = 1L;
    /**
     * True while isolated states are hidden; it is set false when the Tools menu is built and is
     * afterwards changed through hideIsolatedNodes(boolean), which also updates the menu text and
     * the wrapper.
     */
    private boolean hideIsolatedNodes;
    /**
     * Same rule as the isolated flag, for absorbing states, changed through
     * hideAbsorbingNodes(boolean).
     */
    private boolean hideAbsorbingNodes;
    /**
     * Static so the static dialog helpers and other classes can reach the window through
     * getFrame(); each new GUI replaces it in init().
     */
    private static JFrame frame;
    private JMenu graphMenu;
    private JMenu colorMenu;
    private JMenu layoutMenu;
    private JMenu zoomMenu;
    // --------------------------------------------------------------------------
    // menus
    private JMenu fileMenu;
    private JMenu toolMenu;
    private JMenu infoMenu;

    /**
     * Kept as a field so setLoadLabItemEnabled can switch it later; it starts disabled.
     */
    private JMenuItem loadLabItem;

    /**
     * Their text switches between Hide and Unhide with the matching flag.
     */
    private JMenuItem hideIsolatedNodesItem;
    private JMenuItem hideAbsorbingNodesItem;

    private JMenuBar menuBar;

    private Statusbar statusBar;
    private Toolbar toolbar;
    private OutputPanel outputPanel;
    private ContextMenu contextMenu;

    /**
     * Created in init before the menus, because the Graph menu hands it to each layout action.
     */
    public GraphWrapper wrapper;
    private SCC_MC scc_mc;

    public GUI(SCC_MC scc_mc)
    {
        // Must be set before init runs, since the menu listeners and the window close handler use
        // it.
        this.scc_mc = scc_mc;
        init();
    }

    public static JFrame getFrame()
    {
        return frame;
    }

    private void init()
    {
        // Turns off the Java2D Direct3D pipeline; it is set before the first window is created so
        // rendering picks it up.
        System.setProperty("sun.java2d.d3d", "false");
        frame = new JFrame("COMICS 1.0");
        // Built with a single field, so setStatusBarMessage always writes to index 0.
        statusBar = new Statusbar(1);
        outputPanel = new OutputPanel();
        contextMenu = new ContextMenu();
        // The wrapper takes the output panel, so the panel must exist first, and initMenus must
        // come after because the layout actions receive the wrapper.
        initGraphWrapper();
        initMenus();
        toolbar = new Toolbar(this);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        frame.setSize(800, 600);
        frame.setBackground(Color.white);
        // Handle closing events
        frame.addWindowListener(new WindowAdapter()
            {
                @Override
                public void windowClosing(WindowEvent e)
                {
                    // With EXIT_ON_CLOSE, listeners are notified before the JVM exits, so
                    // terminate runs first.
                    scc_mc.terminate();
                }
            });

        // center frame
        frame.setLocationRelativeTo(null);

        Container pane = frame.getContentPane();
        pane.setLayout(new BorderLayout());
        pane.add(statusBar, BorderLayout.SOUTH);
        pane.add(toolbar, BorderLayout.PAGE_START);
        pane.add(wrapper.getGraphComponent(), BorderLayout.CENTER);
        pane.add(outputPanel, BorderLayout.EAST);

        // split pane between graph and output panel
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                wrapper.getGraphComponent(), outputPanel);
        splitPane.setOneTouchExpandable(true);
        // Puts the divider 500 pixels from the left of the 800-pixel frame, leaving about 300 for
        // the output panel.
        splitPane.setDividerLocation(500);

        // BorderLayout keeps one component per region, so the split pane takes over the center
        // slot from the graph component added earlier.
        pane.add(splitPane, BorderLayout.CENTER);

        // Shown only after every part is added, so the first layout includes them all.
        frame.setVisible(true);
    }

    private void initGraphWrapper()
    {
        wrapper = new GraphWrapper(outputPanel);
    }

    private void initMenus()
    {
        // The order of the add calls below sets the left-to-right menu order, File first and Help
        // last.
        menuBar = new JMenuBar();
        frame.setJMenuBar(menuBar);
        // --------------------------------------------------------------------------
        addFileMenu();
        addToolMenu();
        addGraphMenu();
        addZoomMenu();
        addInfoMenu();
    }

    // --------------------------------------------------------------------------
    private void addInfoMenu()
    {
        infoMenu = new JMenu("Help");

        // A separate FileMenuActionListener, the same type as the File menu uses, handles these
        // items and tells them apart only by their action command strings.
        FileMenuActionListener actionListener = new FileMenuActionListener(
                scc_mc);

        JMenuItem aboutItem = new JMenuItem("About");
        aboutItem.setActionCommand("about");
        aboutItem.addActionListener(actionListener);
        infoMenu.add(aboutItem);

        JMenuItem linkItem = new JMenuItem("Go to webpage");
        linkItem.setActionCommand("link");
        linkItem.addActionListener(actionListener);
        infoMenu.add(linkItem);

        JMenuItem manualItem = new JMenuItem("Open manual");
        manualItem.setActionCommand("manual");
        manualItem.addActionListener(actionListener);
        infoMenu.add(manualItem);

        menuBar.add(infoMenu);
    }

    // --------------------------------------------------------------------------
    private void addFileMenu()
    {
        fileMenu = new JMenu("File");

        FileMenuActionListener actionListener = new FileMenuActionListener(
                scc_mc);

        JMenuItem resetItem = new JMenuItem("Reset");
        resetItem.setActionCommand("reset");
        resetItem.addActionListener(actionListener);
        fileMenu.add(resetItem);

        JMenuItem openFileItem = new JMenuItem("Open file");
        openFileItem.setActionCommand("open_file");
        openFileItem.addActionListener(actionListener);
        fileMenu.add(openFileItem);

        loadLabItem = new JMenuItem("Open labels file");
        loadLabItem.setActionCommand("open_labfile");
        loadLabItem.addActionListener(actionListener);
        // Starts disabled; other code turns it on through setLoadLabItemEnabled.
        loadLabItem.setEnabled(false);
        fileMenu.add(loadLabItem);

        JMenuItem saveItem = new JMenuItem("Save");
        saveItem.setActionCommand("save");
        saveItem.addActionListener(actionListener);
        fileMenu.add(saveItem);

        JMenuItem saveXmlItem = new JMenuItem("Save as XML");
        saveXmlItem.setActionCommand("save_as_xml");
        saveXmlItem.addActionListener(actionListener);
        fileMenu.add(saveXmlItem);

        JMenuItem exportMRMCItem = new JMenuItem("Export to MRMC");
        exportMRMCItem.setActionCommand("export_mrmc");
        exportMRMCItem.addActionListener(actionListener);
        fileMenu.add(exportMRMCItem);

        JMenuItem exportLabItem = new JMenuItem("Export labels");
        exportLabItem.setActionCommand("export_labels");
        exportLabItem.addActionListener(actionListener);
        fileMenu.add(exportLabItem);

        JMenuItem exitItem = new JMenuItem("Exit");
        exitItem.setActionCommand("exit");
        exitItem.addActionListener(actionListener);
        fileMenu.add(exitItem);

        menuBar.add(fileMenu);
    }

    // --------------------------------------------------------------------------
    private void addToolMenu()
    {
        toolMenu = new JMenu("Tools");

        // Unlike the File listener, this one also receives the panel itself along with scc_mc.
        ToolMenuActionListener actionListener = new ToolMenuActionListener(
                scc_mc, this);

        JMenuItem searchItem = new JMenuItem("Search states");
        searchItem.setActionCommand("search");
        searchItem.addActionListener(actionListener);
        toolMenu.add(searchItem);

        JMenuItem centerInitialItem = new JMenuItem("Center initial state");
        centerInitialItem.setActionCommand("centerInitial");
        centerInitialItem.addActionListener(actionListener);
        toolMenu.add(centerInitialItem);

        JMenuItem oneTargetItem = new JMenuItem("Transform to 1 target");
        oneTargetItem.setActionCommand("oneTarget");
        oneTargetItem.addActionListener(actionListener);
        toolMenu.add(oneTargetItem);

        hideIsolatedNodesItem = new JMenuItem("Hide isolated states");
        hideIsolatedNodesItem.setActionCommand("hideIsolatedNodes");
        hideIsolatedNodesItem.addActionListener(actionListener);
        // Reset here so the flag matches the Hide text just given to the item.
        hideIsolatedNodes = false;
        toolMenu.add(hideIsolatedNodesItem);

        hideAbsorbingNodesItem = new JMenuItem("Hide absorbing states");
        hideAbsorbingNodesItem.setActionCommand("hideAbsorbingNodes");
        hideAbsorbingNodesItem.addActionListener(actionListener);
        hideAbsorbingNodes = false;
        toolMenu.add(hideAbsorbingNodesItem);

        JMenuItem checkItem = new JMenuItem("Check consistency");
        checkItem.setActionCommand("checkConsistency");
        checkItem.addActionListener(actionListener);
        toolMenu.add(checkItem);

        JMenuItem chooseInitLabItem = new JMenuItem(
                "Choose label for initial state");
        chooseInitLabItem.setActionCommand("chooseLabelInitial");
        chooseInitLabItem.addActionListener(actionListener);
        toolMenu.add(chooseInitLabItem);

        JMenuItem chooseTargetLabItem = new JMenuItem(
                "Choose label for target states");
        chooseTargetLabItem.setActionCommand("chooseLabelTarget");
        chooseTargetLabItem.addActionListener(actionListener);
        toolMenu.add(chooseTargetLabItem);

        menuBar.add(toolMenu);
    }

    // --------------------------------------------------------------------------
    private void addGraphMenu()
    {
        graphMenu = new JMenu("Graph");
        colorMenu = new JMenu("Choose colour");
        graphMenu.add(colorMenu);
        layoutMenu = new JMenu("Layout");
        graphMenu.add(layoutMenu);

        // actionlistener for node colors
        colorMenu.add(new NodeColorAction(this, NodeColorAction.INITIAL_NODE));
        colorMenu.add(new NodeColorAction(this, NodeColorAction.TARGET_NODE));
        colorMenu.add(new NodeColorAction(this, NodeColorAction.DEFAULT_NODE));
        colorMenu.add(new NodeColorAction(this, NodeColorAction.REDUCED_NODE));
        // actionlisteners for layouts
        layoutMenu.add(new GraphLayoutAction(this, wrapper, GraphWrapper.LayoutType.FASTORGANIC));
        layoutMenu.add(new GraphLayoutAction(this, wrapper, GraphWrapper.LayoutType.HIERARCHICAL));
        layoutMenu.add(new GraphLayoutAction(this, wrapper, GraphWrapper.LayoutType.TREE));
        layoutMenu.add(new GraphLayoutAction(this, wrapper, GraphWrapper.LayoutType.PARTITION));
        layoutMenu.add(new GraphLayoutAction(this, wrapper, GraphWrapper.LayoutType.STACK));
        layoutMenu.add(new GraphLayoutAction(this, wrapper, GraphWrapper.LayoutType.CIRCLE));
        layoutMenu.add(new GraphLayoutAction(this, wrapper, GraphWrapper.LayoutType.PARALLEL_EDGE));
        layoutMenu.add(new GraphLayoutAction(this, wrapper, GraphWrapper.LayoutType.GRID));

        menuBar.add(graphMenu);
    }

    private void addZoomMenu()
    {
        zoomMenu = new JMenu("Zoom");
        // One relative entry for each boolean value, then four absolute entries passing 100, 75,
        // 50 and 25.
        zoomMenu.add(new ZoomRelativeAction(this, true));
        zoomMenu.add(new ZoomRelativeAction(this, false));
        zoomMenu.add(new ZoomAbsoluteAction(this, 100));
        zoomMenu.add(new ZoomAbsoluteAction(this, 75));
        zoomMenu.add(new ZoomAbsoluteAction(this, 50));
        zoomMenu.add(new ZoomAbsoluteAction(this, 25));
        menuBar.add(zoomMenu);
    }

    // --------------------------------------------------------------------------

    public Toolbar getToolbar()
    {
        return toolbar;
    }

    public OutputPanel getOutputPanel()
    {
        return outputPanel;
    }

    public ContextMenu getContextMenu()
    {
        return contextMenu;
    }

    public void setLoadLabItemEnabled(boolean isEnabled)
    {
        loadLabItem.setEnabled(isEnabled);
    }

    public void resetHide()
    {
        // Each flag that is set is toggled back, so both end false, labels read Hide again and the
        // wrapper is told to stop hiding; a flag already false causes no call.
        if (hideIsolatedNodes)
            toggleHideIsolatedNodes();

        if (hideAbsorbingNodes)
            toggleHideAbsorbingNodes();
    }

    public void hideIsolatedNodes(boolean isHide)
    {
        // The label names the action the item will do next, so it reads Unhide while states are
        // hidden; the wrapper is called every time, even when the value does not change.
        hideIsolatedNodes = isHide;

        if (hideIsolatedNodes)
            hideIsolatedNodesItem.setText("Unhide isolated states");
        else
            hideIsolatedNodesItem.setText("Hide isolated states");

        wrapper.hideIsolatedNodes(hideIsolatedNodes);
    }

    public void toggleHideIsolatedNodes()
    {
        // Goes through hideIsolatedNodes so the label and the wrapper follow the new value.
        hideIsolatedNodes(!hideIsolatedNodes);
    }

    public void hideAbsorbingNodes(boolean isHide)
    {
        hideAbsorbingNodes = isHide;

        if (hideAbsorbingNodes)
            hideAbsorbingNodesItem.setText("Unhide absorbing states");
        else
            hideAbsorbingNodesItem.setText("Hide absorbing states");

        wrapper.hideAbsorbingNodes(hideAbsorbingNodes);
    }

    public void toggleHideAbsorbingNodes()
    {
        hideAbsorbingNodes(!hideAbsorbingNodes);
    }

    public boolean isHideAbsorbingNodes()
    {
        return hideAbsorbingNodes;
    }

    /**
     * Asks for state ids and passes each accepted one to scc_mc.searchNode; firstSearch is true
     * only for the first accepted id, and when areConnected is false only an error is shown.
     */
    public void popSearchMenu(boolean areConnected)
    {
        boolean firstSearch = true;
        if (areConnected)
        {
            // Cancelling or closing gives null and returns at once, as do an empty answer and a
            // missing Markov chain.
            String s = JOptionPane
                    .showInputDialog(GUI.getFrame(),
                            "Which nodes should be highlighted?"
                                    + Output.getLineBreak()
                                    + "Seperate Nodes by blanks");
            // cancel and x
            if (s == null || s.isEmpty() || scc_mc.getMarkovChain() == null)
                return;

            // Any input containing "answer" anywhere searches only state 42, provided the chain
            // has at least 42 states; otherwise the text is parsed as numbers.
            if (s.matches(".*answer.*") && 42 <= scc_mc.getMaxNode())
                scc_mc.searchNode(42, true);
            else
            {
                // The delimiter is any whitespace ending in one space, so ids must be split by at
                // least one space: "3  7 12" yields 3, 7 and 12, while a tab alone leaves one
                // token; hasNextInt stops the loop at the first non-integer token and ignores the
                // rest.
                Scanner scanner = new Scanner(s).useDelimiter("\\s* ");

                // Cleared once, before the first search of this input.
                wrapper.clearSelection();

                while (scanner.hasNextInt())
                {
                    int x = scanner.nextInt();
                    // Accepted ids run from 1 to getMaxNode() inclusive; with maxNode 10, input "3
                    // 15 4" searches 3 with firstSearch true, opens the retry dialog for 15, then
                    // searches 4 with false.
                    if (x < scc_mc.getMaxNode() + 1 && x > 0)
                    {
                        // search for node x
                        scc_mc.searchNode(x, firstSearch);

                        firstSearch = false;
                    }
                    else
                    {
                        // The retry dialog is modal and handled fully before this loop resumes
                        // with the rest of the original input.
                        popSearchRetryMenu();
                    }
                }
            }
        }
        else
        {
            showErrorMessage("There are no connected nodes");
        }
    }

    /**
     * Same parsing and range rules as popSearchMenu, without the areConnected check or the
     * "answer" case; it has its own firstSearch starting at true and clears the selection again
     * before searching.
     */
    public void popSearchRetryMenu()
    {
        boolean firstSearch = true;
        String s = JOptionPane.showInputDialog(GUI.getFrame(),
                "State not found...try again");

        // cancel and x
        if (s == null || s.isEmpty() || scc_mc.getMarkovChain() == null)
            return;

        Scanner scanner = new Scanner(s).useDelimiter("\\s* ");

        wrapper.clearSelection();

        while (scanner.hasNextInt())
        {
            int x = scanner.nextInt();
            if (x < scc_mc.getMaxNode() + 1 && x > 0)
            {
                // search for node x
                scc_mc.searchNode(x, firstSearch);

                firstSearch = false;
            }
            else
            {
                // Each further out-of-range id nests another retry dialog; cancelling one returns
                // to the loop that opened it.
                popSearchRetryMenu();
            }
        }
    }

    public void setStatusBarMessage(String text)
    {
        // The status bar was built with one field, so index 0 is the only valid one.
        statusBar.setText(0, text);
    }

    /**
     * Builds the About text as HTML, which JOptionPane renders because the string starts with
     * <html>.
     */
    public void showInfo()
    {
        // show some info

        final URL urlLogo = this.getClass().getResource(Config.pathToLogo);
        // The logo is looked up on the classpath at Config.pathToLogo; if it is missing, a message
        // is printed and the dialog gets a null icon, which with PLAIN_MESSAGE shows no image.
        ImageIcon icon = null;
        if (urlLogo != null)
            icon = new ImageIcon(urlLogo, "COMICS Logo");
        else
            Output.print("Couldn't find file");

        String infoMsg = "";
        // preamble
        infoMsg += "<html><h1>Comics 1.0</h1>";
        infoMsg += "<h2>Computing Minimal Subsystems</h2><br><ul>";

        // authors
        infoMsg += "<u>Authors:</u><br><ul>";

        infoMsg += "<li>Alice Baker</li>";
        infoMsg += "<li>Bob Carter</li>";
        infoMsg += "<li>Carol Dunn</li>";
        infoMsg += "<li>Dave Evans</li>";
        infoMsg += "<li>Eve Foster</li>";
        infoMsg += "<li>Frank Green</li></ul>";

        // Homepage
        infoMsg += "<br><a href=\"" + Config.url + "\">" + Config.url
                + "</a><br><br>";

        // some little information
        infoMsg += "COMICS is distributed under the GPL conditions.<br>";
        infoMsg += "The product comes with ABSOLUTELY NO WARRANTY.<br>";
        infoMsg += "This is a free software, and you are welcome to redistribute it.<br>";

        infoMsg += "<html>";

        JOptionPane.showMessageDialog(GUI.getFrame(), infoMsg, "Info",
                JOptionPane.PLAIN_MESSAGE, icon);
    }

    // commodity: simpler version of below---default is 1
    public static double getProbability(String message)
    {
        // The dialog opens pre-filled with 1.
        return getProbability(message, 1);
    }

    // popup window to enter a double as probability between 0 and 1
    public static double getProbability(String message, double defaultValue)
    {
        // Loops until a value passes MarkovChain.isConsistent or the user cancels; cancelling or
        // closing returns 0, the same value an entered 0 gives.
        while (true)
        {
            double userInput = 0;
            String input = JOptionPane.showInputDialog(GUI.getFrame(),
                    message, defaultValue);
            try
            {
                // cancel or x
                if (input == null)
                    return 0;
                // Commas become dots, so "0,25" parses as 0.25; text that still is not a number
                // shows a warning and asks again.
                userInput = Double.parseDouble(input.replace(",", "."));
            }
            catch (NumberFormatException e1)
            {
                showWarningMessage("Please enter a double!");
                continue;
            }

            // The range check is left to MarkovChain.isConsistent; a rejected number shows a
            // warning and the dialog reopens with the same default.
            if (MarkovChain.isConsistent(userInput))
            {
                return userInput;
            }

            showWarningMessage("Please enter a number between 0 and 1!");
        }
    }

    // popup window to select array of Strings from a List
    public static Labels showLabelList(Labels labels, String message)
    {
        // The list is read only after the modal dialog closes, by OK or by the close button, so
        // the result holds the selection at that moment in list order, and is empty if nothing was
        // picked.
        JLabel label = new JLabel(message);
        // list with labels
        JList list = new JList(labels.toArray());
        // show message dialog
        Object[] components = {label, list};
        JOptionPane.showMessageDialog(GUI.getFrame(), components, message,
                JOptionPane.PLAIN_MESSAGE);
        // get selection
        Labels res = new Labels();
        for (Object str : list.getSelectedValues())
        {
            res.add((String) str);
        }
        return res;
    }

    public static void showMessage(String message, String title, int type)
    {
        // Every message shown this way also goes through Output.print, prefixed by its title.
        Output.print(title + ": " + message);
        JOptionPane.showMessageDialog(GUI.getFrame(), message, title, type);
    }

    public static void showErrorMessage(String message)
    {
        // do NOT panic ;)
        showMessage(message, "Error (DON'T PANIC!)", JOptionPane.ERROR_MESSAGE);
    }

    public static void showWarningMessage(String message)
    {
        showMessage(message, "Warning", JOptionPane.WARNING_MESSAGE);
    }

    public static void showInfoMessage(String message)
    {
        showMessage(message, "Information", JOptionPane.INFORMATION_MESSAGE);
    }

    // ask the user for a Question and return true if user clicks on Yes
    public static boolean showYesNoQuestion(String title, String question)
    {
        // Only Yes returns true; No and closing the dialog both give false.
        int answer = JOptionPane.showConfirmDialog(GUI.getFrame(), question,
                title, JOptionPane.YES_NO_OPTION);

        return answer == JOptionPane.YES_OPTION;
    }

}
