package comics.gui.counterexample;

import comics.SCC_MC;
import comics.data.CounterExampleSearchParameters;
import comics.graph.data.MarkovChain;
import comics.gui.GUI;
import comics.io.FileHandler;
import comics.io.input.XmlParser;
import comics.io.output.XmlWriter;
import comics.tools.counterexample.SccModelChecker;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;

/**
 * <p>
 * Represents the Counterexamples Toolbar
 * </p>
 * <p>
 * There will be buttons for model check and search Counterexample
 * </p>
 * 
 */
public class ToolbarCounterExample extends JToolBar implements ActionListener {

	private static final long serialVersionUID = 1L;
	/** Reference to the parent gui */
	private GUI gui;
	/** The model check button on the toolbar */
	private JButton buttonModelCheck;
	/** The search counterexample button on the toolbar */
	private JButton buttonCounterExample;
	/** SccModelChecker for the current graph */
	private SccModelChecker modelChecker = null;
	/**
	 * True once the counterexample module accepted the parameters. Later searches skip the init
	 * dialog until reset clears this.
	 */
	private boolean initialized;

	/**
	 * Constructor for objects of type ToolbarCounterExample
	 * @param gui Reference to the parent gui
	 */
	public ToolbarCounterExample(GUI gui) {
		this.gui = gui;

		setFloatable(false);
		setRollover(true);

		// Initialize the buttons
		initButtons();
	}

	/**
	 * Initialized the GUI elements on the Toolbar and registers each button with action command and action listener
	 */
	private void initButtons() {
		// Model checking button
		buttonModelCheck = new JButton("Model Check");
		buttonModelCheck.setVerticalTextPosition(JButton.CENTER);
		buttonModelCheck.setHorizontalTextPosition(JButton.LEADING);
		buttonModelCheck.setMnemonic(KeyEvent.VK_M);
		buttonModelCheck.setActionCommand("modelCheck");
		buttonModelCheck.addActionListener(this);
		add(buttonModelCheck);

		// Search counterexample button
		buttonCounterExample = new JButton("Search Counterexample");
		buttonCounterExample.setVerticalTextPosition(JButton.CENTER);
		buttonCounterExample.setHorizontalTextPosition(JButton.LEADING);
		buttonCounterExample.setMnemonic(KeyEvent.VK_F);
		buttonCounterExample.setActionCommand("searchCounterExample");
		buttonCounterExample.addActionListener(this);
		add(buttonCounterExample);
	}

	/** Listens if the buttons have been clicked and does the specific action
	 * 
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		SCC_MC scc_mc = SCC_MC.getInstance();
		if (e.getActionCommand().equals("modelCheck")) {
			gui.setStatusBarMessage("Model Checking");
			// The graph is locked for the whole check. The early returns for an empty chain,
			// missing states, declined self loops or no result unlock it again.
			scc_mc.lockGraph();

			// A new checker is made on every check; the counterexample search uses this instance.
			modelChecker = new SccModelChecker();

			if (scc_mc.getMarkovChain().isEmpty()) {
				GUI.showErrorMessage("No Markov Chain specified. Please load a file or create a graph!");
				scc_mc.unlockGraph();
				return;
			}

			if (!scc_mc.getMarkovChain().hasInitialAndTarget()) {
				GUI.showErrorMessage("Markov Chain can't be model checked. Initial or target state is missing");
				scc_mc.unlockGraph();
				return;
			}

			// check if markov chain is consistent
			if (!SCC_MC.getInstance().getMarkovChain().isMarkovChainConsistent()) {
				GUI.showErrorMessage("Warning! Markov chain ist not consistent!");

				if (GUI.showYesNoQuestion("Insert self loops?",
						"Would you like to insert self loops for absorbing states and continue model checking?")) {
					// Absorbing states get self loops so the chain can be checked; declining
					// resets the toolbar, unlocks the graph and stops.
					SCC_MC.getInstance().getMarkovChain().insertSelfLoops(gui);
				} else {
					reset();
					scc_mc.unlockGraph();
					return;
				}

			}

			// Let the modelchecker do his work
			scc_mc.setModelCheckResult(modelChecker.modelCheck(scc_mc.getMarkovChain()));

			// Without a result nothing is parsed and the graph is unlocked.
			if (scc_mc.getModelCheckResult() == null) {
				GUI.showErrorMessage("No model checking result");
				scc_mc.unlockGraph();
				return;
			}

			// Parse the result and hide graph items
			scc_mc.executeParser(new XmlParser(scc_mc.getModelCheckResult().getMarkovChain()));

			// After a successful check the graph stays locked; it is unlocked on an error, on a
			// complete counterexample or by the File reset.
			gui.hideAbsorbingNodes(true);
		} else if (e.getActionCommand().equals("searchCounterExample")) {
			gui.setStatusBarMessage("Search counterexample");
			// The init dialog and probability prompt run only on the first search after a check or
			// reset.
			if (!initialized) {
				if (!initializeCounterExample()) {
					return;
				}
			}

			if (scc_mc.counterExampleSearchParameters.isAbstractSearch()) {
				CounterExampleStepDialog stepDialog = new CounterExampleStepDialog();
				if (!stepDialog.show(scc_mc.counterExampleSearchParameters)) {
					return;
				}

				// set the concretized Nodes
				scc_mc.counterExampleSearchParameters.setConcretizedNodes(gui.wrapper.getConcretizedGraphs());

			} else {
				// A concrete search runs all steps to the end with automatic concretization.
				scc_mc.counterExampleSearchParameters.setStepsTillEnd(true);
				scc_mc.counterExampleSearchParameters.setNoAutoConcretize(false);
			}

			scc_mc.counterExampleResult = modelChecker.doCounterExampleSteps(scc_mc.counterExampleSearchParameters);

			// no counterexample result, stop now
			if (scc_mc.counterExampleResult == null) {
				GUI.showErrorMessage("No counterexample");
				scc_mc.unlockGraph();
				return;
			}

			// no steps were made
			if (scc_mc.counterExampleResult.getSteps() == 0) {
				// Zero steps is not treated as an error, and the graph stays locked.
				GUI.showMessage("Nothing was concretized!", "No User Input!", JOptionPane.INFORMATION_MESSAGE);

			} else {

				gui.setStatusBarMessage("Stepsize: " + scc_mc.counterExampleSearchParameters.getStepSize()
						+ ", Stepcount: " + scc_mc.counterExampleResult.getSteps());

				// With closure the result is a chain in XML that replaces the shown graph;
				// otherwise it is path text, one path per line.
				if (scc_mc.counterExampleSearchParameters.isClosure()) {

					scc_mc.executeParser(new XmlParser(scc_mc.counterExampleResult.getMarkovChain()));

					gui.hideAbsorbingNodes(true);
				} else {
					// The paths are also written to counter_example_paths.txt, relative to the
					// working directory.
					String paths = scc_mc.counterExampleResult.getMarkovChain();
					(new PathResult()).show(paths);

					// save to file
					FileHandler.StringToFileContent(paths, new File("counter_example_paths.txt"));
				}

				// Only a complete counterexample unlocks the graph; an incomplete one keeps it
				// locked for the next step.
				if (scc_mc.counterExampleResult.isComplete()) {

					GUI.showMessage("Counterexample generation finished", "Counterexample complete",
							JOptionPane.INFORMATION_MESSAGE);

					scc_mc.unlockGraph();
				}
			}

		}
	}

	/**
	 * Initialize the parameters for the counterexample-search and the modelchecker
	 * 
	 * @return Success of the initialization
	 */
	public boolean initializeCounterExample() {
		CounterExampleSearchParameters parameters = SCC_MC.getInstance().counterExampleSearchParameters;

		// Without stored parameters a fresh set is made; it is stored in SCC_MC only after the
		// dialogs are accepted.
		if (parameters == null) {
			parameters = new CounterExampleSearchParameters();
		}

		if (!new CounterExampleInitDialog().show(parameters)) {
			return false;
		}

		// A bound of 0 is taken as unset and defaults to the model check probability, e.g. a
		// checked 0.4 is offered as 0.4.
		if (parameters.getProbabilityBound() == 0.0) {
			parameters.setProbabilityBound(SCC_MC.getInstance().getModelCheckResult().getProbability());
		}
		double probabilityBound = GUI.getProbability("Enter probability for counterexample search",
				parameters.getProbabilityBound());

		// A bound of 0 or above the model checked probability ends the setup, e.g. with 0.4
		// checked, 0.5 returns false.
		if (probabilityBound == 0.0 || probabilityBound > SCC_MC.getInstance().getModelCheckResult().getProbability()) {
			return false;
		}

		parameters.setProbabilityBound(probabilityBound);

		// Markov Chain
		MarkovChain markovChain = SCC_MC.getInstance().getMarkovChain();
		// The chain is handed to the counterexample module as XML, written together with the model
		// check probability.
		String markovChainXML = new XmlWriter(markovChain, false, SCC_MC.getInstance().getModelCheckResult()
				.getProbability()).markovChainToXMLString(markovChain);

		SCC_MC.getInstance().counterExampleSearchParameters = parameters;
		initialized = modelChecker.initCounterExampleSearch(markovChainXML, parameters);
		if (!initialized) {
			GUI.showErrorMessage("Could not initialize counterexample module");
			SCC_MC.getInstance().unlockGraph();
			return false;
		}
		gui.getOutputPanel().getOverviewPanel().reloadValues();

		return true;
	}

	/**
	 * Resets the counterexample toolbar and the modelchecker
	 */
	public void reset() {
		// Returns to the state before model checking: only the check button is enabled, the next
		// search initializes again and the checker is cleaned up. The graph lock is not changed.
		buttonModelCheck.setEnabled(true);
		buttonCounterExample.setEnabled(false);
		initialized = false;

		if (modelChecker != null) {
			modelChecker.cleanup();
			modelChecker = null;
		}
	}

	/**
	 * Enables only the search button. A checker is created if none exists, but it is not
	 * initialized here; the first search does that.
	 */
	public void enableCounterExampleSearch() {
		buttonModelCheck.setEnabled(false);
		buttonCounterExample.setEnabled(true);

		if (modelChecker == null) {
			modelChecker = new SccModelChecker();
		}
	}

}
