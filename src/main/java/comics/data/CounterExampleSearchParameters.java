package comics.data;

/**
 * The parameters of a counterexample search, set by the dialogs or by a .conf file.
 */
public class CounterExampleSearchParameters {
	/** The probability the counterexample has to exceed; 0 means not set */
	private double probabilityBound = 0.0;
	/** True: critical subsystem, false: set of paths */
	private boolean closure = true;
	/** True: global search, false: local search */
	private boolean globalSearch = true;
	/** True: abstract search with concretization steps, false: concrete search */
	private boolean abstractSearch = false;
	/** Number of concretization steps per search step */
	private int stepSize = 1;
	/** True: concretize until the end */
	private boolean stepsTillEnd = false;
	/** True: concretize only the states the user chose */
	private boolean noAutoConcretize = false;
	/** The ids of the SCCs the user expanded */
	private int[] concretizedNodes = new int[0];

	public double getProbabilityBound() {
		return probabilityBound;
	}

	public void setProbabilityBound(double probabilityBound) {
		this.probabilityBound = probabilityBound;
	}

	public boolean isClosure() {
		return closure;
	}

	public void setClosure(boolean closure) {
		this.closure = closure;
	}

	public boolean isGlobalSearch() {
		return globalSearch;
	}

	public void setGlobalSearch(boolean globalSearch) {
		this.globalSearch = globalSearch;
	}

	public boolean isAbstractSearch() {
		return abstractSearch;
	}

	public void setAbstractSearch(boolean abstractSearch) {
		this.abstractSearch = abstractSearch;
	}

	public int getStepSize() {
		return stepSize;
	}

	public void setStepSize(int stepSize) {
		this.stepSize = stepSize;
	}

	public boolean isStepsTillEnd() {
		return stepsTillEnd;
	}

	public void setStepsTillEnd(boolean stepsTillEnd) {
		this.stepsTillEnd = stepsTillEnd;
	}

	public boolean isNoAutoConcretize() {
		return noAutoConcretize;
	}

	public void setNoAutoConcretize(boolean noAutoConcretize) {
		this.noAutoConcretize = noAutoConcretize;
	}

	public int[] getConcretizedNodes() {
		return concretizedNodes;
	}

	public void setConcretizedNodes(int[] concretizedNodes) {
		this.concretizedNodes = concretizedNodes;
	}
}
