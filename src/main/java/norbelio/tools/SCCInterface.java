package norbelio.tools;

/**
 * Interface to the native SCC MC calculator library
 * 
 * Communication between Tool and SCC_MC is based on .tra formatted transition data, 
 * passed either as a file name or as the contents of such a file. The present code 
 * is about transitions only.
 *
 */
public class SCCInterface {
	
	static {
		// Runs once when the class is initialized. If the library is not on java.library.path,
		// UnsatisfiedLinkError is thrown here and no instance can be created.
		System.loadLibrary("SCCInterface");
	}
	
	/**
	 * 
	 * @param filename the file that contains the .tra file to be checked
	 * @return a String that can be parsed into a MarkovChain object with Parser class
	 */
	public String checkFileSCC(String filename) {
		return checkFile(filename);
	}
	
	/**
	 * 
	 * @param traData the .tra formatted data to be checked
	 * @return a String that can be parsed into a MarkovChain object with Parser class
	 */
	public String checkTraSCC(String traData) {
		return checkString(traData);
	}

	/**
	 * Native method
	 * @param filename the file that contains the .tra file to be checked
	 * @return a String that can be parsed into a MarkovChain object with Parser class
	 */
	private native String checkFile(String filename);
	
	/**
	 * Native method
	 * @param traData the .tra formatted data to be checked
	 * @return a String that can be parsed into a MarkovChain object with Parser class
	 */
	private native String checkString(String traData);
}
