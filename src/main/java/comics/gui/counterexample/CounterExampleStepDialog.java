package comics.gui.counterexample;

import comics.data.CounterExampleSearchParameters;
import comics.gui.GUI;

import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * <p>Asks how the abstract counterexample search goes on: the number of steps to make, whether to
 * make steps till the end, and whether to leave out the automatic concretization.</p>
 */
public class CounterExampleStepDialog {

	/**
	 * Shows the dialog with the given parameters set and stores the entries in them.
	 * 
	 * @param parameters The parameters of the search.
	 * @return false if the dialog was cancelled; the parameters are then unchanged
	 */
	public boolean show(CounterExampleSearchParameters parameters) {
		JSpinner stepSize = new JSpinner(new SpinnerNumberModel(Math.max(1, parameters.getStepSize()), 1,
				Integer.MAX_VALUE, 1));
		JCheckBox stepsTillEnd = new JCheckBox("Steps till the end", parameters.isStepsTillEnd());
		JCheckBox noAutoConcretize = new JCheckBox("No automatic concretization",
				parameters.isNoAutoConcretize());

		JPanel panel = new JPanel(new GridLayout(0, 1));
		panel.add(new JLabel("Step size"));
		panel.add(stepSize);
		panel.add(stepsTillEnd);
		panel.add(noAutoConcretize);

		int answer = JOptionPane.showConfirmDialog(GUI.getFrame(), panel, "Counterexample steps",
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		if (answer != JOptionPane.OK_OPTION)
			return false;

		parameters.setStepSize((Integer) stepSize.getValue());
		parameters.setStepsTillEnd(stepsTillEnd.isSelected());
		parameters.setNoAutoConcretize(noAutoConcretize.isSelected());
		return true;
	}
}
