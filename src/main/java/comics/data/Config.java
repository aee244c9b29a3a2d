package comics.data;

import java.io.File;

/**
 * Global settings of COMICS. The task and the file name are set by a .conf file (ConfReader).
 */
public class Config {
	/** Resource path of the logo shown by Help > About */
	public static String pathToLogo = "/images/logo.png";
	/** The manual of COMICS, opened by Help > Go to webpage and Help > Open manual */
	public static String url = "README.md";
	/** Expanding an SCC with more additional edges than this asks first */
	public static int edgeCountVisible = 500;
	/** The folder the file dialogs start in */
	public static File path = new File(".");
	/** Width and height of the list of counterexample paths */
	public static int pathListSize = 400;
	/** The task of a .conf file: "modelchecking" or "counterexample", null if none */
	public static String task = null;
	/** The chain file named by a .conf file, null if none */
	public static String filename = null;
}
