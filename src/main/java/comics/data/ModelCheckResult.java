package comics.data;

/**
 * The result of a model check: the checked chain with its SCC hierarchy as XML and the
 * probability of reaching a target state from the initial state.
 */
public class ModelCheckResult {
	private String markovChain;
	private double probability;

	/**
	 * Constructor.
	 * @param markovChain The checked chain as XML, as XmlParser reads it.
	 * @param probability The probability of reaching a target state.
	 */
	public ModelCheckResult(String markovChain, double probability) {
		this.markovChain = markovChain;
		this.probability = probability;
	}

	/**
	 * @return the checked chain as XML
	 */
	public String getMarkovChain() {
		return markovChain;
	}

	/**
	 * @return the probability of reaching a target state
	 */
	public double getProbability() {
		return probability;
	}
}
