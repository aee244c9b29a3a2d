package comics.utilities;

/**
 * Two values that belong together, e.g. a state number and one of its labels.
 *
 * @param <A> the type of the first value
 * @param <B> the type of the second value
 */
public class Pair<A, B> {
	private A first;
	private B second;

	/**
	 * Constructor.
	 * @param first The first value.
	 * @param second The second value.
	 */
	public Pair(A first, B second) {
		this.first = first;
		this.second = second;
	}

	public A getFirst() {
		return first;
	}

	public B getSecond() {
		return second;
	}
}
