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
		String patternString = "", left_string;			//temporary variables
		int[] node_array = new int[10];
		for(int i=0;i<node_array.length;i++){ // initialize 
			node_array[i]=0;
		}
		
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
				// The probability needs a dot, so "3 7 0.25" adds an edge from 3 to 7 with 0.25.
				// "3 7 1" does not match here.
				patternString = "(\\d+) (\\d+) (\\b(\\d+)\\.(\\d+)\\b)";										//regular expression
				Pattern pEdges = Pattern.compile(patternString);
				// A line ending in "from to 1" adds an edge with the integer weight 1.
				patternString = "(\\d+) (\\d+) (1$)";															//regular expression
				Pattern pLabel = Pattern.compile(patternString);
				
				Matcher mStates = pStates.matcher(line);														//pattern matching for each line
				Matcher mInitial = pInitial.matcher(line);
				Matcher mTarget = pTarget.matcher(line);
				Matcher mEdges = pEdges.matcher(line);
				Matcher mLabel = pLabel.matcher(line);
				
				if(mStates.find()){
					left_string = mStates.group(2);
					// Numbers beyond the int range throw NumberFormatException, which the catch
					// below turns into false.
					int val_int = new Integer(left_string);
					mc.createAllNodesTil(val_int);
				}
				if(mInitial.find()){
					int val_int = new Integer(mInitial.group(2));
					mc.setInitialNode(mc.getNodeByIntName(val_int));
				}
				if(mTarget.find()){
					left_string = mTarget.group(2);
					int val_int = new Integer(left_string);
					mc.setTargetNode(mc.getNodeByIntName(val_int));
				}
				if(mEdges.find()){
					int val_int_from = new Integer(mEdges.group(1));
					int val_int_to = new Integer(mEdges.group(2));
					double double_val = Double.valueOf(mEdges.group(3));
					mc.addEdge(mc.getNodeByIntName(val_int_from), mc.getNodeByIntName(val_int_to), double_val);
				}
				if(mLabel.find()){
					int val_int_from = new Integer(mLabel.group(1));
					int val_int_to = new Integer(mLabel.group(2));
					int val_int = new Integer(mLabel.group(3));
					mc.addEdge(mc.getNodeByIntName(val_int_from), mc.getNodeByIntName(val_int_to), val_int);
				}
			}			
		}catch(Exception ex){
			return false;									
		}			
		// result is set only after every line has parsed without an exception.
		result = mc;																					//Input has been parsed successfully
		return true;
	}
}
