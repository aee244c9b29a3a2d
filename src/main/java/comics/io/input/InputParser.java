/*
 * Base for the readers: parse() fills result, which getParseResult() returns and which stays null
 * until a parse sets it.
 */
package comics.io.input;

import comics.graph.data.MarkovChain;

import java.io.File;

public abstract class InputParser {
	File fileToReadFrom;
	MarkovChain result = null;
	
	public InputParser(File fileToReadFrom){
		this.fileToReadFrom = fileToReadFrom;
	}
	
	public abstract boolean parse();
	
	public MarkovChain getParseResult(){
		return result;
	}
	
	public File getFile(){
		return fileToReadFrom;
	}
}
