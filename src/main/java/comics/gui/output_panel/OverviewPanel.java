package comics.gui.output_panel;

import comics.SCC_MC;
import comics.data.CounterExampleSearchParameters;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shows the numbers of the listed states, transitions and target states, the model checking
 * probability and the parameters of the counterexample search.
 */
public class OverviewPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private OutputPanel outputPanel;
	private JLabel states = new JLabel();
	private JLabel edges = new JLabel();
	private JLabel targets = new JLabel();
	private JLabel probability = new JLabel();
	private JLabel counterExample = new JLabel();
	private JLabel probabilityBound = new JLabel();

	/**
	 * Constructor.
	 * @param outputPanel The panel whose tabs are counted.
	 */
	public OverviewPanel(OutputPanel outputPanel) {
		super(new GridLayout(0, 1));
		this.outputPanel = outputPanel;
		setBorder(BorderFactory.createTitledBorder("Overview"));
		add(states);
		add(edges);
		add(targets);
		add(probability);
		add(counterExample);
		add(probabilityBound);
	}

	/**
	 * Shows the current values again. The tabs call this after every change.
	 */
	public void reloadValues() {
		SCC_MC scc_mc = SCC_MC.getInstance();
		states.setText("States: " + outputPanel.getTabNodes().getNodeCount());
		edges.setText("Transitions: " + outputPanel.getTabEdges().getEdgeCount());
		targets.setText("Target states: " + scc_mc.getMarkovChain().getTargetNodes().size());
		if (scc_mc.getModelCheckResult() == null)
			probability.setText("Probability: -");
		else
			probability.setText("Probability: " + scc_mc.getModelCheckResult().getProbability());
		CounterExampleSearchParameters parameters = scc_mc.counterExampleSearchParameters;
		if (parameters == null) {
			counterExample.setText("Search: -");
			probabilityBound.setText("Probability bound: -");
		} else {
			counterExample.setText("Search: " + (parameters.isClosure() ? "subsystem" : "path set")
					+ ", " + (parameters.isGlobalSearch() ? "global" : "local")
					+ ", " + (parameters.isAbstractSearch() ? "abstract" : "concrete"));
			probabilityBound.setText("Probability bound: " + parameters.getProbabilityBound());
		}
	}
}
