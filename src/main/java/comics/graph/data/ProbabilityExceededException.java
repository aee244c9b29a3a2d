package comics.graph.data;

/**
 * Thrown when a transition would make the outgoing probabilities of a state exceed 1.
 */
public class ProbabilityExceededException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor.
	 * @param message Names the state and the probabilities.
	 */
	public ProbabilityExceededException(String message) {
		super(message);
	}
}
