/*
 * Builds a MarkovChain from transition text made of a STATES line and "from to probability" edge
 * lines. The text comes from a file at parse time or from a constructor string. This format has no
 * initial or target lines, so this reader sets neither on the chain it returns.
 */
package comics.io.input;

import comics.graph.data.MarkovChain;
import comics.io.FileHandler;
import comics.utilities.Output;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TraReader extends InputParser{
	String fileContent = null;
	public int count = 0;

	public TraReader(File file){
		super(file);
	}

	public TraReader(String fileContent){
		super(null);
		this.fileContent = fileContent;
	}

	@Override
	public boolean parse(){
		MarkovChain mc = new MarkovChain();										
		String patternString = "";			//temporary variable

		if(fileToReadFrom != null){
			fileContent = FileHandler.fileContentToString(fileToReadFrom);
		}		
		if(fileContent == null){
			Output.print("No file and no string");
			return false;
		}
		try{
			String[] sLines = fileContent.split("\\r?"+Output.getLineBreak());																		//separates input by linebreaks
			for(String line : sLines){																										//for each line from the input
				//special characters in java: \.[]{}()*+-?^$| ("\" is escape character)
				patternString = "(STATES) (\\d+)";																	//regular expression
				Pattern pStates = Pattern.compile(patternString);
				// A probability must have digits on both sides of the point, so "2 3 0.4" adds an
				// edge from 2 to 3 with 0.4, while a bare 1, as in "2 3 1", is taken by the
				// unit-edge pattern instead.
				patternString = "(\\d+) (\\d+) (\\b(\\d+)\\.(\\d+)\\b)";										//regular expression
				Pattern pEdges = Pattern.compile(patternString);
				patternString = "(\\d+) (\\d+) (1$)";															//regular expression
				Pattern pUnitEdge = Pattern.compile(patternString);

				Matcher mStates = pStates.matcher(line);														//pattern matching for each line
				Matcher mEdges = pEdges.matcher(line);
				Matcher mUnitEdge = pUnitEdge.matcher(line);

				// The checks are not exclusive, so each line is run through all three patterns.
				// The STATES line creates the nodes that later edge lines look up by number.
				if(mStates.find()){
					int stateCount = Integer.parseInt(mStates.group(2));
					mc.createAllNodesTil(stateCount);
				}
				if(mEdges.find()){
					int from = Integer.parseInt(mEdges.group(1));
					int to = Integer.parseInt(mEdges.group(2));
					double probability = Double.parseDouble(mEdges.group(3));
					mc.addEdge(mc.getNodeByIntName(from), mc.getNodeByIntName(to), probability);
				}
				if(mUnitEdge.find()){
					int from = Integer.parseInt(mUnitEdge.group(1));
					int to = Integer.parseInt(mUnitEdge.group(2));
					int weight = Integer.parseInt(mUnitEdge.group(3));
					mc.addEdge(mc.getNodeByIntName(from), mc.getNodeByIntName(to), weight);
				}
			}			
		}catch(Exception ex){
			return false;									
		}			
		result = mc;																					//Input has been parsed successfully
		return true;
	}
}
