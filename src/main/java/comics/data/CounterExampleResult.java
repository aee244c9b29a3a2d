package comics.data;

/**
 * The result of a call of SccModelChecker.doCounterExampleSteps: the counterexample found, the
 * number of concretization steps made in that call and whether the counterexample is complete.
 */
public class CounterExampleResult {
	/** A critical subsystem as XML (closure), or the paths, one per line (path set) */
	private String markovChain;
	/** The number of concretization steps made */
	private int steps;
	/** True when the counterexample reaches the bound and uses no abstract transition */
	private boolean complete;

	/**
	 * Constructor for objects of type CounterExampleResult
	 * @param markovChain The subsystem as XML or the paths, one per line
	 * @param steps The number of concretization steps made
	 * @param complete True when the counterexample is complete
	 */
	public CounterExampleResult(String markovChain, int steps, boolean complete) {
		this.markovChain = markovChain;
		this.steps = steps;
		this.complete = complete;
	}

	/**
	 * @return The critical subsystem as XML that XmlParser reads, or the paths, one per line,
	 * each with its states and its probability
	 */
	public String getMarkovChain() {
		return markovChain;
	}

	/**
	 * @return The number of concretization steps made; 0 when nothing was concretized
	 */
	public int getSteps() {
		return steps;
	}

	/**
	 * @return True when the counterexample reaches the probability bound and uses no abstract
	 * transition
	 */
	public boolean isComplete() {
		return complete;
	}
}
