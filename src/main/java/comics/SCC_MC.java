package comics;

import comics.data.Config;
import comics.data.CounterExampleResult;
import comics.data.CounterExampleSearchParameters;
import comics.data.ModelCheckResult;
import comics.graph.data.Labels;
import comics.graph.data.MarkovChain;
import comics.graph.data.Node;
import comics.gui.GUI;
import comics.gui.ParsingProgress;
import comics.gui.counterexample.ToolbarCounterExample;
import comics.io.ExtensionType;
import comics.io.FileHandler;
import comics.io.input.ConfReader;
import comics.io.input.DtmcReader;
import comics.io.input.InputParser;
import comics.io.input.LabReader;
import comics.io.input.PrismReader;
import comics.io.input.TraReader;
import comics.io.input.XmlParser;
import comics.io.output.XmlWriter;
import comics.utilities.Output;
import comics.utilities.Pair;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.SwingUtilities;

/**
 * Main class of COMICS. The single instance holds the shown Markov chain, its model checking
 * result and the counterexample search state, and joins the window to the readers and writers.
 * It is made on first use, so the parsers reach it also without a window; then getGui() is null.
 */
public class SCC_MC {

	/** The single instance */
	private static SCC_MC instance = null;
	/** The window, null until main built it */
	private GUI gui = null;
	/** Remembers the folder of the file dialogs */
	private FileHandler fileHandler = null;
	/** The shown Markov chain */
	private MarkovChain markovChain = new MarkovChain();
	/** Result of the last model check, or of a read checked chain */
	private ModelCheckResult modelCheckResult = null;
	/** True while the graph may not be edited, i.e. from model checking until unlockGraph */
	private boolean graphLocked = false;
	/** Parameters of the counterexample search, set by the dialogs or a .conf file */
	public CounterExampleSearchParameters counterExampleSearchParameters = null;
	/** Result of the last counterexample search step */
	public CounterExampleResult counterExampleResult = null;

	private SCC_MC() {
	}

	/**
	 * Returns the single instance, creating it without a window on first use.
	 * 
	 * @return the single instance
	 */
	public static synchronized SCC_MC getInstance() {
		if (instance == null)
			instance = new SCC_MC();
		return instance;
	}

	/**
	 * Starts COMICS: creates the instance and its window on the Swing thread.
	 * 
	 * @param args not used
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				getInstance().initGui();
			}
		});
	}

	/**
	 * Builds the window and shows an empty chain in it.
	 */
	private void initGui() {
		fileHandler = new FileHandler();
		gui = new GUI(this);
		resetMarkovChain();
	}

	public GUI getGui() {
		return gui;
	}

	/**
	 * Ends the program.
	 */
	public void terminate() {
		System.exit(0);
	}

	public MarkovChain getMarkovChain() {
		return markovChain;
	}

	/**
	 * Returns the highest state number of the chain, 0 for an empty chain.
	 * 
	 * @return the highest state number
	 */
	public int getMaxNode() {
		return markovChain.getMaxNode();
	}

	/**
	 * Highlights a state: the first one searched is centred and selected alone, later ones are
	 * added to the selection.
	 * 
	 * @param number the number of the state
	 * @param firstSearch true for the first state of a search
	 */
	public void searchNode(int number, boolean firstSearch) {
		Node node = markovChain.getNodeByIntName(number);
		// a number in range may belong to a deleted state
		if (node == null)
			return;
		if (firstSearch)
			gui.wrapper.centerNode(node);
		else
			gui.wrapper.setSelectedNode(node, true);
	}

	/**
	 * Forbids editing the graph, e.g. while a model checked chain is shown.
	 */
	public void lockGraph() {
		graphLocked = true;
		gui.wrapper.lockGraph(true);
		gui.getToolbar().getToolbarEdit().makeEnabled(false);
	}

	/**
	 * Allows editing again and returns the counterexample toolbar to its state before model
	 * checking.
	 */
	public void unlockGraph() {
		graphLocked = false;
		gui.wrapper.lockGraph(false);
		gui.getToolbar().getToolbarEdit().makeEnabled(true);
		gui.getToolbar().getToolbarCounterExample().reset();
	}

	public boolean isGraphLocked() {
		return graphLocked;
	}

	/**
	 * Shows a new empty chain and forgets the model checking and counterexample results and
	 * parameters.
	 */
	public void resetMarkovChain() {
		modelCheckResult = null;
		counterExampleSearchParameters = null;
		counterExampleResult = null;
		gui.getToolbar().getToolbarCounterExample().reset();
		gui.setLoadLabItemEnabled(false);
		setMarkovChain(new MarkovChain());
	}

	/**
	 * Shows the given chain: the graph is drawn again and the tabs and the overview are refilled.
	 * 
	 * @param markovChain the chain to show
	 */
	public void setMarkovChain(MarkovChain markovChain) {
		// hidden states of the former chain are shown again, so the hide options start off
		gui.resetHide();
		this.markovChain = markovChain;
		gui.wrapper.setMarkovChain(markovChain);
		gui.getOutputPanel().getOverviewPanel().reloadValues();
	}

	/**
	 * Asks for a chain file and opens it.
	 */
	public void openMarkovChainFile() {
		File file = fileHandler.getOpenFile(new ExtensionType[] { ExtensionType.DTMC,
				ExtensionType.TRA, ExtensionType.XML, ExtensionType.CONF, ExtensionType.PM });
		if (file != null)
			openMarkovChainFile(file);
	}

	/**
	 * Opens a chain file with the reader its extension names. A .conf file sets the
	 * counterexample parameters, opens the chain file it names and runs its task.
	 * 
	 * @param file the file to open
	 * @return true if a chain was read and shown
	 */
	public boolean openMarkovChainFile(File file) {
		ExtensionType type = ExtensionType.getFileExtension(file);
		InputParser parser;
		switch (type) {
			case DTMC:
				parser = new DtmcReader(file);
				break;
			case TRA:
				parser = new TraReader(file);
				break;
			case XML:
				parser = new XmlParser(FileHandler.fileContentToString(file));
				break;
			case PM:
				parser = new PrismReader(file);
				break;
			case CONF:
				return openConfFile(file);
			default:
				GUI.showErrorMessage("Unknown file type: " + file.getName());
				return false;
		}
		// a new chain is unchecked and may be edited; a read checked chain sets its result again
		unlockGraph();
		modelCheckResult = null;
		if (!executeParser(parser))
			return false;
		// labels belong to the states of a .tra file
		gui.setLoadLabItemEnabled(type == ExtensionType.TRA);
		return true;
	}

	/**
	 * Reads a .conf file, opens the chain file it names (relative to the .conf file's folder
	 * unless absolute) and runs its task through the counterexample toolbar's own actions.
	 */
	private boolean openConfFile(File file) {
		CounterExampleSearchParameters parameters = new CounterExampleSearchParameters();
		Config.task = null;
		Config.filename = null;
		if (!new ConfReader(file, parameters).parse() || Config.filename == null) {
			GUI.showErrorMessage("Could not read the configuration file " + file.getName());
			return false;
		}
		counterExampleSearchParameters = parameters;
		File chainFile = new File(Config.filename);
		if (!chainFile.isAbsolute())
			chainFile = new File(file.getAbsoluteFile().getParentFile(), Config.filename);
		if (!openMarkovChainFile(chainFile))
			return false;

		ToolbarCounterExample toolbar = gui.getToolbar().getToolbarCounterExample();
		if ("modelchecking".equals(Config.task) || "counterexample".equals(Config.task))
			toolbar.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "modelCheck"));
		if ("counterexample".equals(Config.task) && isGraphLocked())
			toolbar.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
					"searchCounterExample"));
		return true;
	}

	/**
	 * Asks for a labels file and reads it.
	 */
	public void readLab() {
		File file = fileHandler.getOpenFile(ExtensionType.LAB);
		if (file != null)
			readLab(file);
	}

	/**
	 * Reads the declared labels and the labels of each state into the shown chain.
	 * 
	 * @param file the labels file
	 */
	public void readLab(File file) {
		LabReader reader = new LabReader(file);
		if (!reader.parse()) {
			GUI.showErrorMessage("Could not read the labels file " + file.getName());
			return;
		}
		Labels labels = new Labels();
		labels.addAll(reader.declarationList);
		markovChain.setLabels(labels);
		for (Pair<Integer, String> label : reader.nodeList) {
			Node node = markovChain.getNodeByIntName(label.getFirst());
			if (node != null)
				node.addLabel(label.getSecond());
		}
		gui.setStatusBarMessage("Labels read: " + labels.size());
	}

	/**
	 * Asks for a file and writes the shown chain to it in the given format.
	 * 
	 * @param type DTMC, XML, TRA or LAB
	 */
	public void export(ExtensionType type) {
		File file = fileHandler.getSaveFile(type, "");
		if (file != null)
			export(type, file);
	}

	/**
	 * Writes the shown chain to the file in the given format.
	 * 
	 * @param type DTMC, XML, TRA or LAB
	 * @param file the file to write
	 * @return true if the file was written
	 */
	public boolean export(ExtensionType type, File file) {
		String content;
		switch (type) {
			case DTMC:
				content = markovChain.to_scc_mc_string();
				break;
			case TRA:
				content = markovChain.toTraString();
				break;
			case LAB:
				content = markovChain.toLabString();
				break;
			default:
				content = new XmlWriter(markovChain, true, modelCheckResult == null ? -1
						: modelCheckResult.getProbability()).markovChainToXMLString(markovChain);
		}
		if (!FileHandler.StringToFileContent(content, file)) {
			GUI.showErrorMessage("Could not write " + file.getName());
			return false;
		}
		return true;
	}

	/**
	 * Opens the web page of COMICS.
	 */
	public void openLink() {
		openDocument(new File(Config.url));
	}

	/**
	 * Opens the manual, the README of COMICS.
	 */
	public void openManual() {
		openDocument(new File(Config.url));
	}

	/**
	 * Opens the document with the desktop's viewer, or says where it is when there is none.
	 */
	private void openDocument(File document) {
		try {
			Desktop.getDesktop().open(document);
		} catch (Exception e) {
			GUI.showInfoMessage("No browser or viewer is available on this machine." + Output.getLineBreak()
					+ "Please read " + document.getAbsolutePath());
		}
	}

	/**
	 * Stores the model checking result. With a window, a result enables the counterexample
	 * search. Parsing calls this too, off the Swing thread and also without a window.
	 * 
	 * @param modelCheckResult the result, or null
	 */
	public void setModelCheckResult(ModelCheckResult modelCheckResult) {
		this.modelCheckResult = modelCheckResult;
		if (gui != null && modelCheckResult != null)
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					gui.getToolbar().getToolbarCounterExample().enableCounterExampleSearch();
				}
			});
	}

	public ModelCheckResult getModelCheckResult() {
		return modelCheckResult;
	}

	/**
	 * Runs the reader while a progress dialog is shown, then shows the chain it read, or an error
	 * message when it failed.
	 * 
	 * @param parser the reader
	 * @return true if a chain was read and shown
	 */
	public boolean executeParser(InputParser parser) {
		ParsingProgress progress = new ParsingProgress(GUI.getFrame(), parser);
		boolean successful = progress.run();
		progress.destroy();
		if (!successful || parser.getParseResult() == null) {
			GUI.showErrorMessage("The Markov chain could not be read");
			return false;
		}
		setMarkovChain(parser.getParseResult());
		return true;
	}
}
