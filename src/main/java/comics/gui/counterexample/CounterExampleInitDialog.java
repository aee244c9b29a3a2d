package comics.gui.counterexample;

import comics.data.CounterExampleSearchParameters;
import comics.gui.GUI;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * <p>Asks for the kind of counterexample search: the representation of the result (critical
 * subsystem or set of paths), the search algorithm (local or global) and the abstraction
 * (abstract or concrete). These are the choices a .conf file makes as well.</p>
 */
public class CounterExampleInitDialog {

	/**
	 * Shows the dialog with the given parameters chosen and stores the choices in them.
	 * 
	 * @param parameters The parameters of the search.
	 * @return false if the dialog was cancelled; the parameters are then unchanged
	 */
	public boolean show(CounterExampleSearchParameters parameters) {
		JRadioButton subsystem = new JRadioButton("Critical subsystem", parameters.isClosure());
		JRadioButton pathSet = new JRadioButton("Set of paths", !parameters.isClosure());
		JRadioButton local = new JRadioButton("Local search", !parameters.isGlobalSearch());
		JRadioButton global = new JRadioButton("Global search", parameters.isGlobalSearch());
		JRadioButton abstractSearch = new JRadioButton("Abstract", parameters.isAbstractSearch());
		JRadioButton concrete = new JRadioButton("Concrete", !parameters.isAbstractSearch());

		JPanel panel = new JPanel(new GridLayout(1, 3));
		panel.add(choice("Representation", subsystem, pathSet));
		panel.add(choice("Search algorithm", local, global));
		panel.add(choice("Abstraction", abstractSearch, concrete));

		int answer = JOptionPane.showConfirmDialog(GUI.getFrame(), panel, "Counterexample search",
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		if (answer != JOptionPane.OK_OPTION)
			return false;

		parameters.setClosure(subsystem.isSelected());
		parameters.setGlobalSearch(global.isSelected());
		parameters.setAbstractSearch(abstractSearch.isSelected());
		return true;
	}

	/**
	 * Puts two exclusive choices into a titled panel.
	 */
	private JPanel choice(String title, JRadioButton first, JRadioButton second) {
		ButtonGroup group = new ButtonGroup();
		group.add(first);
		group.add(second);
		JPanel panel = new JPanel(new GridLayout(2, 1));
		panel.setBorder(BorderFactory.createTitledBorder(title));
		panel.add(first);
		panel.add(second);
		return panel;
	}
}
