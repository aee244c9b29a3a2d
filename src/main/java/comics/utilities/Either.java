package comics.utilities;

/**
 * Either a left value (by convention the error) or a right value (the result).
 *
 * @param <L> the type of the left value
 * @param <R> the type of the right value
 */
public class Either<L, R> {
	private L left;
	private R right;
	private boolean isLeft;

	private Either(L left, R right, boolean isLeft) {
		this.left = left;
		this.right = right;
		this.isLeft = isLeft;
	}

	/**
	 * @param left The left value.
	 * @return an Either holding the left value
	 */
	public static <L, R> Either<L, R> left(L left) {
		return new Either<L, R>(left, null, true);
	}

	/**
	 * @param right The right value.
	 * @return an Either holding the right value
	 */
	public static <L, R> Either<L, R> right(R right) {
		return new Either<L, R>(null, right, false);
	}

	public boolean isLeft() {
		return isLeft;
	}

	public L getLeft() {
		return left;
	}

	public R getRight() {
		return right;
	}
}
