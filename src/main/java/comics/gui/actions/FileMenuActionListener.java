package comics.gui.actions;

import comics.SCC_MC;
import comics.io.ExtensionType;
import comics.utilities.Output;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listens if the menu item in the File menu have been clicked and does the specific action
 * 
 */
public class FileMenuActionListener implements ActionListener {

	/** Reference to the main program */
	private SCC_MC scc_mc;

	/**
	 * Constructor for object of type FileMenuActionListener
	 * 
	 * @param scc_mc  Reference to the main program
	 */
	public FileMenuActionListener(SCC_MC scc_mc) {
		this.scc_mc = scc_mc;
	}

	/**
	 * Initiates the specific action for the menu item.The action command is set for each menu item.
	 * 
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		// Action commands are compared exactly and case sensitively, so each menu item must set
		// one of these strings.
		if (e.getActionCommand().equals("reset")) {
			// The graph is unlocked before the chain is reset, so a chain locked by model checking
			// is editable again after a reset.
			scc_mc.unlockGraph();
			scc_mc.resetMarkovChain();
		}
		else if (e.getActionCommand().equals("open_file"))
			scc_mc.openMarkovChainFile();
		else if (e.getActionCommand().equals("open_labfile"))
			scc_mc.readLab();
		else if (e.getActionCommand().equals("save"))
			scc_mc.export(ExtensionType.DTMC);
		else if (e.getActionCommand().equals("save_as_xml"))
			scc_mc.export(ExtensionType.XML);
		else if (e.getActionCommand().equals("export_mrmc"))
			scc_mc.export(ExtensionType.TRA);
		else if (e.getActionCommand().equals("export_labels"))
			scc_mc.export(ExtensionType.LAB);
		else if (e.getActionCommand().equals("exit"))
			scc_mc.terminate();
		else if (e.getActionCommand().equals("link"))
			scc_mc.openLink();
		else if (e.getActionCommand().equals("manual"))
			scc_mc.openManual();
		else if (e.getActionCommand().equals("about"))
			scc_mc.getGui().showInfo();
		else {
			// A command not listed here is reported, and when assertions are enabled the assert
			// also stops the program.
			Output.print("Invalid action command (file menu)");
			assert false;
		}
	}
}
