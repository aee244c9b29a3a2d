package comics.gui.counterexample;

import comics.data.Config;
import comics.gui.GUI;
import comics.gui.output_panel.SortedListModel;
import comics.utilities.Output;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * <p>Represents the Paths for a named counterexample. Contains all the
 * given paths as string.<p>
 * 
 */
public class PathResult {
	JScrollPane scrollPane;
	private JList list;
	private SortedListModel<String> listModel;

	/**
	 * Shows the given paths as a sorted list in a dialog
	 * 
	 * @param paths The paths, one per line
	 */
	public void show(String paths) {
		scrollPane = new JScrollPane();
		scrollPane.setName("Paths");
		scrollPane.setSize(Config.pathListSize, Config.pathListSize);
		listModel = new SortedListModel<String>();
		// Splits on the line break from Output, allowing a carriage return before it, so no line
		// keeps a trailing \r.
		String[] lines = paths.split("\\r?" + Output.getLineBreak());
		// The paths are shown in the order of the sorted model, not the order given.
		listModel.addAll(lines);
		list = new JList<String>(listModel);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		scrollPane.setViewportView(list);
		JOptionPane pane = new JOptionPane(scrollPane, JOptionPane.PLAIN_MESSAGE);
		JDialog dialog =
				pane.createDialog(GUI.getFrame(), "Paths for Counterexample");
		// Dialogs from JOptionPane.createDialog are modal, so this call returns only after the
		// dialog is closed.
		dialog.setVisible(true);
	}

}
