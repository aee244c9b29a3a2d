package comics.utilities;

/**
 * Console output of COMICS. The readers split their input on getLineBreak(), with an optional
 * carriage return before it.
 */
public class Output {

	/**
	 * Prints a message on the console.
	 * @param message The message to be printed.
	 */
	public static void print(String message) {
		System.out.println(message);
	}

	/**
	 * Returns the line break used in messages and files.
	 * @return the line break
	 */
	public static String getLineBreak() {
		return "\n";
	}
}
