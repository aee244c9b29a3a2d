/*
 * Drives the running COMICS window the way its menus, toolbars, context menu and mouse listener
 * do, then checks the resulting chain, lock state and output panel tabs. startWindow starts the
 * program once, and all tests share its single SCC_MC instance and GUI, so tests that need a
 * particular chain open or reset one first. Swing work runs on the event dispatch thread through
 * run and onEdt. answer() runs on its own thread to close the modal option panes those calls block
 * on, so it must be started before the call that opens them.
 */
package comics.gui;

import static org.junit.Assert.*;

import comics.SCC_MC;
import comics.data.Config;
import comics.graph.data.MarkovChain;
import comics.graph.data.Node;
import comics.graph.gui.GraphWrapper;
import comics.gui.actions.FileMenuActionListener;
import comics.gui.actions.ToolMenuActionListener;
import comics.gui.actions.ZoomRelativeAction;
import comics.io.FileHandler;
import com.mxgraph.model.mxCell;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/**
 * The window's jobs as its menus, toolbars and mouse listener run them (needs a display). Modal
 * dialogs are answered by answer().
 */
public class WindowJobsTest {
	/**
	 * Transitions of a four-state chain with no initial or target lines; state 1 reaches 4 only
	 * through 2, and 3 is absorbing.
	 */
	private static final String TRA = "STATES 4\nTRANSITIONS 6\n1 2 0.5\n1 3 0.5\n2 1 0.3\n2 4 0.7\n3 3 1\n4 4 1\n";
	/**
	 * The same transitions under headers that make 1 initial and 4 target; the substring keeps TRA
	 * from its first transition on, dropping its own STATES and TRANSITIONS lines.
	 */
	private static final String DTMC = "STATES 4\nTRANSITIONS 6\nINITIAL 1\nTARGET 4\n"
			+ TRA.substring(TRA.indexOf("1 2"));

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * A dialog that nobody answers blocks the test, and the timeout ends it after 60 seconds.
	 */
	@Rule
	public Timeout timeout = Timeout.seconds(60);

	private static SCC_MC sccMc;
	private static GUI gui;

	@BeforeClass
	public static void startWindow() throws Exception {
		// SCC_MC.main runs only when no window exists yet, because ChainFilesTest calls this
		// method as well. The empty invokeAndWait returns only after the events queued during
		// start-up have run.
		if (SCC_MC.getInstance().getGui() == null)
			SCC_MC.main(new String[0]);
		SwingUtilities.invokeAndWait(() -> {});
		sccMc = SCC_MC.getInstance();
		gui = sccMc.getGui();
	}

	/**
	 * Runs call on the event dispatch thread and waits for it; task.get returns its value or
	 * rethrows its failure wrapped in an ExecutionException.
	 */
	public static <T> T onEdt(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<T>(call);
		SwingUtilities.invokeAndWait(task);
		return task.get();
	}

	private static void run(Runnable action) throws Exception {
		SwingUtilities.invokeAndWait(action);
	}

	/**
	 * Depth-first search for the first component of the given type, optionally with the given
	 * button text; because of the cast to AbstractButton, text may only be given for button types.
	 */
	private static <T> T find(Container c, Class<T> type, String text) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText())))
				return type.cast(child);
			T found = child instanceof Container ? find((Container) child, type, text) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	/**
	 * Answers the next option panes in turn: selects the list entry or enters the text given for
	 * each (null just presses OK, "No" presses No). Gives their messages.
	 */
	private static Future<List<String>> answer(String... inputs) {
		// Polls every 50 ms for a showing dialog that holds an option pane, since the pane only
		// appears once the call under test opens it.
		FutureTask<List<String>> task = new FutureTask<List<String>>(() -> {
			List<String> messages = new ArrayList<String>();
			for (String input : inputs) {
				JOptionPane pane = null;
				while (pane == null) {
					Thread.sleep(50);
					for (Window w : Window.getWindows())
						if (w.isShowing() && w instanceof JDialog && pane == null)
							pane = find(((JDialog) w).getContentPane(), JOptionPane.class, null);
				}
				JOptionPane shown = pane;
				// Fills and closes the pane on the event dispatch thread: a list entry equal to
				// input is selected, and a pane that wants input gets input as its value.
				SwingUtilities.invokeAndWait(() -> {
					JList<?> list = find(shown, JList.class, null);
					if (list != null)
						for (int i = 0; i < list.getModel().getSize(); i++)
							if (list.getModel().getElementAt(i).equals(input))
								list.setSelectedIndex(i);
					if (shown.getWantsInput())
						shown.setInputValue(input);
					messages.add(String.valueOf(shown.getMessage()));
					// Setting the value closes the pane; any input other than No counts as OK.
					shown.setValue("No".equals(input) ? JOptionPane.NO_OPTION : JOptionPane.OK_OPTION);
				});
				// Waits for the pane to disappear before looking for the next one, so the same
				// pane is never answered twice.
				while (shown.isShowing())
					Thread.sleep(50);
			}
			return messages;
		});
		// Runs on its own thread because the test thread is blocked in invokeAndWait while a modal
		// dialog is open.
		new Thread(task).start();
		return task;
	}

	/**
	 * Writes content to a file under the temporary folder, creating subfolders such as chains/
	 * first.
	 */
	private File file(String name, String content) throws Exception {
		File f = new File(folder.getRoot(), name);
		f.getParentFile().mkdirs();
		assertTrue(FileHandler.StringToFileContent(content, f));
		return f;
	}

	/**
	 * Delivers command as the action command, the way a menu item or toolbar button would.
	 */
	private void command(java.awt.event.ActionListener listener, String command) throws Exception {
		run(() -> listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command)));
	}

	@Test
	public void windowHasItsMenusToolbarsAndTabs() {
		JMenuBar bar = GUI.getFrame().getJMenuBar();
		String menus = "";
		for (int i = 0; i < bar.getMenuCount(); i++)
			menus += bar.getMenu(i).getText() + " ";
		// Menu titles are compared in order, each followed by a space.
		assertEquals("File Tools Graph Zoom Help ", menus);
		assertNotNull(find(gui.getToolbar(), AbstractButton.class, "Add transition"));
		assertNotNull(find(gui.getToolbar(), AbstractButton.class, "Model Check"));
	}

	@Test
	public void confFileOpensItsChainRelativelyAndModelChecksThenResetUnlocks() throws Exception {
		// The conf names its chain as c.dtmc, which is found beside the conf in chains/.
		file("chains/c.dtmc", DTMC);
		// a blank line does not end the settings
		File conf = file("chains/c.conf", "TASK modelchecking\n\nPROBABILITY_BOUND 0.2\nREPRESENTATION pathset\n"
				+ "DTMC_FILE c.dtmc\n");
		assertTrue(onEdt(() -> sccMc.openMarkovChainFile(conf)));
		// From state 1, p = 0.5·p2 and p2 = 0.3·p + 0.7, so p = 0.15·p + 0.35 and p = 0.35/0.85.
		assertEquals(0.35 / 0.85, sccMc.getModelCheckResult().getProbability(), 1e-9);
		assertTrue(sccMc.isGraphLocked());
		// With REPRESENTATION pathset, the closure flag is off.
		assertEquals(0.2, sccMc.counterExampleSearchParameters.getProbabilityBound(), 0);
		assertFalse(sccMc.counterExampleSearchParameters.isClosure());

		// Reset empties the chain, unlocks the graph, drops the model check result and clears the
		// node tab.
		command(new FileMenuActionListener(sccMc), "reset");
		assertTrue(sccMc.getMarkovChain().isEmpty());
		assertFalse(sccMc.isGraphLocked());
		assertNull(sccMc.getModelCheckResult());
		assertEquals(0, gui.getOutputPanel().getTabNodes().getNodeCount());
	}

	@Test
	public void confCounterexampleTaskSearchesWithItsParameters() throws Exception {
		file("c.dtmc", DTMC);
		File conf = file("c.conf", "TASK counterexample\nPROBABILITY_BOUND 0.3\nREPRESENTATION subsystem\n"
				+ "SEARCH_ALGORITHM global\nABSTRACTION concrete\nDTMC_FILE c.dtmc\n");
		// Answers the three panes opened while the conf is processed, entering 0.3 in the second;
		// the third pane's message reports the end of the search.
		Future<List<String>> dialogs = answer(null, "0.3", null);
		assertTrue(onEdt(() -> sccMc.openMarkovChainFile(conf)));
		assertEquals("Counterexample generation finished", dialogs.get().get(2));
		assertTrue(sccMc.counterExampleResult.isComplete());
		// the subsystem is shown: 1 -> 2 -> 4 without state 3
		assertEquals(3, sccMc.getMarkovChain().getNodes().size());
		assertFalse(sccMc.isGraphLocked());
	}

	@Test
	public void traWithLabelsChoosesInitialAndTargetStates() throws Exception {
		assertTrue(onEdt(() -> sccMc.openMarkovChainFile(file("c.tra", TRA))));
		// Once a chain is open, the File menu's third item is enabled.
		assertTrue(GUI.getFrame().getJMenuBar().getMenu(0).getItem(2).isEnabled());
		// The labels after the blank line still count, so 3 and 4 both become targets below.
		file("c.lab", "#DECLARATION\ninit goal\n#END\n1 init\n\n3 goal\n4 goal\n");
		run(() -> sccMc.readLab(new File(folder.getRoot(), "c.lab")));
		ToolMenuActionListener tools = new ToolMenuActionListener(sccMc, gui);
		Future<List<String>> dialogs = answer("init");
		// Each choose command opens a list pane; answer selects the label, and dialogs.get waits
		// until that pane is closed before the next command.
		command(tools, "chooseLabelInitial");
		dialogs.get();
		dialogs = answer("goal");
		command(tools, "chooseLabelTarget");
		dialogs.get();
		MarkovChain mc = sccMc.getMarkovChain();
		assertEquals(1, mc.getInitialNode().getNumber());
		assertEquals(2, mc.getTargetNodes().size());
		assertTrue(mc.getNodeByIntName(4).isTarget());
	}

	@Test
	public void editToolbarMouseAndContextMenuEditTheChain() throws Exception {
		// Starts from an empty chain, so the two clicks below make states 1 and 2.
		command(new FileMenuActionListener(sccMc), "reset");
		Component control = gui.wrapper.getGraphComponent().getGraphControl();
		run(() -> {
			find(gui.getToolbar(), AbstractButton.class, "Add state").doClick();
			// In Add state mode, each left click adds a state at that point.
			for (int x : new int[] { 100, 300 })
				gui.wrapper.getGraphMouseListener().mouseClicked(new MouseEvent(control, MouseEvent.MOUSE_CLICKED, 0,
						InputEvent.BUTTON1_MASK, x, 100, 1, false, MouseEvent.BUTTON1));
		});
		MarkovChain mc = sccMc.getMarkovChain();
		assertEquals(2, mc.getNodes().size());
		assertTrue(gui.wrapper.getUndoManager().canUndo());

		// a non-number is asked again
		Future<List<String>> dialogs = answer("abc", null, "0.5");
		// In Add transition mode, clicking the selected first state and then the second makes a
		// transition; answer gives abc, then OK, then 0.5.
		run(() -> {
			find(gui.getToolbar(), AbstractButton.class, "Add transition").doClick();
			for (Node n : mc.getNodes()) {
				gui.wrapper.setSelectedNode(n);
				gui.wrapper.getGraphMouseListener().mouseClicked(new MouseEvent(control, MouseEvent.MOUSE_CLICKED, 0,
						InputEvent.BUTTON1_MASK, 0, 0, 1, false, MouseEvent.BUTTON1));
			}
		});
		dialogs.get();
		assertEquals(0.5, mc.getEdges().get(0).getProbability(), 0);
		assertEquals(1, gui.getOutputPanel().getTabEdges().getEdgeCount());
		// a second transition between the same states leaves the graph with one
		mxCell source = mc.getEdges().get(0).getSourceNode().getGraphCell();
		dialogs = answer("0.2");
		run(() -> gui.wrapper.addEdgeCell(source, mc.getEdges().get(0).getTargetNode().getGraphCell()));
		dialogs.get();
		assertEquals(1, gui.wrapper.getGraphComponent().getGraph().getModel().getEdgeCount(source));

		// the context menu: editing items are off while the graph is locked
		Node node = mc.getNodeByIntName(2);
		MouseEvent right = new MouseEvent(control, MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON3_MASK, 50, 50, 1,
				true, MouseEvent.BUTTON3);
		ContextMenu menu = gui.getContextMenu();
		run(() -> {
			// While the graph is locked, Target state is disabled; after unlocking, it marks state
			// 2, which Delete then removes with its transition.
			sccMc.lockGraph();
			menu.show(right, node);
			assertFalse(find(menu, AbstractButton.class, "Target state").isEnabled());
			sccMc.unlockGraph();
			menu.show(right, node);
			find(menu, AbstractButton.class, "Target state").doClick();
			gui.wrapper.setSelectedNode(node);
			menu.show(right, node);
			find(menu, AbstractButton.class, "Delete").doClick();
		});
		// The deleted Node object keeps its target mark, but the target list tab is empty again.
		assertTrue(node.isTarget());
		assertEquals(0, ((JList<?>) gui.getOutputPanel().getTabTargetNodes().getViewport().getView()).getModel().getSize());
		assertEquals(1, mc.getNodes().size());
		assertEquals(0, mc.getEdges().size());

		// Abort ends the current edit mode.
		run(() -> find(gui.getToolbar(), AbstractButton.class, "Abort").doClick());
		assertEquals(EditMode.NONE, gui.wrapper.getEditMode());
	}

	@Test
	public void toolsMenuSearchesCentresTransformsHidesAndChecks() throws Exception {
		// State 4 is a target with no outgoing transitions, state 5 has none at all, and state 2
		// only loops on itself.
		assertTrue(onEdt(() -> sccMc.openMarkovChainFile(file("t.dtmc",
				"STATES 5\nTRANSITIONS 4\nINITIAL 1\nTARGET 3\nTARGET 4\n1 3 0.5\n1 4 0.5\n3 3 1\n2 2 1\n"))));
		ToolMenuActionListener tools = new ToolMenuActionListener(sccMc, gui);
		// search asks for a state number and selects that state; centerInitial then selects state
		// 1.
		Future<List<String>> dialogs = answer("2");
		command(tools, "search");
		dialogs.get();
		assertEquals(2, gui.wrapper.getSelectedNode().getNumber());
		command(tools, "centerInitial");
		assertEquals(1, gui.wrapper.getSelectedNode().getNumber());

		dialogs = answer((String) null);
		// The message lists 4 and 5, the states with no outgoing transitions.
		command(tools, "checkConsistency");
		assertTrue(dialogs.get().get(0).endsWith("do not sum to 1: 4, 5"));

		Node isolated = sccMc.getMarkovChain().getNodeByIntName(5);
		// hideIsolatedNodes toggles, so the second call shows state 5 again.
		command(tools, "hideIsolatedNodes");
		assertTrue(isolated.isHidden());
		command(tools, "hideIsolatedNodes");
		assertFalse(isolated.isHidden());

		// oneTarget adds a sixth state as the only target and gives former target 4 an edge to it,
		// so only 5 is reported afterwards.
		command(tools, "oneTarget");
		MarkovChain mc = sccMc.getMarkovChain();
		assertEquals(1, mc.getTargetNodes().size());
		assertEquals(6, gui.getOutputPanel().getTabNodes().getNodeCount());
		dialogs = answer((String) null);
		command(tools, "checkConsistency");
		assertTrue(dialogs.get().get(0).endsWith("do not sum to 1: 5"));
		// Model Check without self loops leaves the chain to be mended by hand
		dialogs = answer(null, "No");
		command(gui.getToolbar().getToolbarCounterExample(), "modelCheck");
		dialogs.get();
		assertFalse(sccMc.isGraphLocked());
	}

	@Test
	public void expandAndReduceSccListEachDrawnStateAndTransitionOnce() throws Exception {
		// States 2 and 3 form an SCC that is entered at both states and left towards absorbing
		// state 4 and target 5.
		assertTrue(onEdt(() -> sccMc.openMarkovChainFile(file("e.dtmc", "STATES 5\nTRANSITIONS 8\nINITIAL 1\n"
				+ "TARGET 5\n1 2 0.5\n1 3 0.5\n2 3 0.5\n2 4 0.5\n3 2 0.5\n3 5 0.5\n4 4 1\n5 5 1\n"))));
		run(() -> {
			// Model checking reduces the chain; expanding the initial state's SCC then shows all
			// five states.
			gui.getToolbar().getToolbarCounterExample().actionPerformed(new ActionEvent(this, 0, "modelCheck"));
			gui.wrapper.expandSCC(sccMc.getMarkovChain().getInitialNode());
		});
		assertEquals(5, gui.getOutputPanel().getTabNodes().getNodeCount());
		// expanding the SCC {2, 3} through 2 expands its other input 3 too
		run(() -> gui.wrapper.expandSCC(sccMc.getMarkovChain().getNodeByIntName(2)));
		assertFalse(sccMc.getMarkovChain().getNodeByIntName(3).isReduced());
		assertEquals(7, gui.getOutputPanel().getTabEdges().getEdgeCount());
		// Reducing the top SCC again leaves two states and one edge, and switching to the grid
		// layout keeps these counts; a null layout means the counts are checked without a change.
		run(() -> gui.wrapper.reduceSCC(sccMc.getMarkovChain().getInitialNode()));
		for (GraphWrapper.LayoutType layout : new GraphWrapper.LayoutType[] { null, GraphWrapper.LayoutType.GRID }) {
			if (layout != null)
				run(() -> gui.wrapper.setLayout(layout));
			assertEquals(2, gui.getOutputPanel().getTabNodes().getNodeCount());
			assertEquals(1, gui.getOutputPanel().getTabEdges().getEdgeCount());
		}
	}

	@Test
	public void zoomStepsAreThoseOfTheMouseWheel() throws Exception {
		// One step in multiplies the scale by 1.3 and one step out divides it again, so the scale
		// returns to its start.
		double scale = gui.wrapper.getGraphComponent().getGraph().getView().getScale();
		run(() -> new ZoomRelativeAction(gui, true).actionPerformed(null));
		assertEquals(scale * 1.3, gui.wrapper.getGraphComponent().getGraph().getView().getScale(), 1e-9);
		run(() -> new ZoomRelativeAction(gui, false).actionPerformed(null));
		assertEquals(scale, gui.wrapper.getGraphComponent().getGraph().getView().getScale(), 1e-9);
	}

	@Test
	public void aboutShowsTheShippedLogo() throws Exception {
		// The About pane needs the logo on the classpath at Config.pathToLogo.
		assertNotNull(GUI.class.getResource(Config.pathToLogo));
		Future<List<String>> dialogs = answer((String) null);
		command(new FileMenuActionListener(sccMc), "about");
		assertTrue(dialogs.get().get(0).contains("Comics 1.0"));
	}
}
