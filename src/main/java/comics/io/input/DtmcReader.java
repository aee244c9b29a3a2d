/*
 * Builds a MarkovChain from a plain-text format. A STATES line gives the node count, INITIAL and
 * TARGET lines name special nodes, and each "from to probability" line adds an edge. The text
 * comes either from a file read at parse time or from a string given to the constructor. The chain
 * is stored as the parse result only when no line raised an exception.
 */
package comics.io.input;

import comics.graph.data.MarkovChain;
import comics.io.FileHandler;
import comics.utilities.Output;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Creates a MarkovChain from a String or an FileInput.
 */
public class DtmcReader extends InputParser{
	String fileContent = null;
	public int count = 0;
	
	public DtmcReader(File file){
		super(file);
	}
	
	public DtmcReader(String fileContent){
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
				patternString = "(INITIAL) (\\d+)";																	//regular expression
				Pattern pInitial = Pattern.compile(patternString);
				patternString = "(TARGET) (\\d+)";
				Pattern pTarget = Pattern.compile(patternString);					
				// Probabilities need digits on both sides of the point, so "0 1 0.75" adds an edge
				// from 0 to 1 with 0.75, while "0 1 1" is left to the unit-edge pattern below.
				patternString = "(\\d+) (\\d+) (\\b(\\d+)\\.(\\d+)\\b)";										//regular expression
				Pattern pEdges = Pattern.compile(patternString);
				patternString = "(\\d+) (\\d+) (1$)";															//regular expression
				Pattern pUnitEdge = Pattern.compile(patternString);
				
				Matcher mStates = pStates.matcher(line);														//pattern matching for each line
				Matcher mInitial = pInitial.matcher(line);
				Matcher mTarget = pTarget.matcher(line);
				Matcher mEdges = pEdges.matcher(line);
				Matcher mUnitEdge = pUnitEdge.matcher(line);
				
				// Every line is tested against all five patterns independently rather than in an
				// else chain, so one line can trigger several actions. The STATES line creates the
				// nodes that later lines look up by number.
				if(mStates.find()){
					int stateCount = Integer.parseInt(mStates.group(2));
					mc.createAllNodesTil(stateCount);
				}
				if(mInitial.find()){
					int initial = Integer.parseInt(mInitial.group(2));
					mc.setInitialNode(mc.getNodeByIntName(initial));
				}
				if(mTarget.find()){
					int target = Integer.parseInt(mTarget.group(2));
					mc.setTargetNode(mc.getNodeByIntName(target));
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
