package comics.io.input;

import comics.graph.data.MarkovChain;
import comics.io.FileHandler;
import comics.utilities.Output;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads transitions only. No initial or target node is set here, so callers must set them.
 */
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
				// The probability needs a dot, so "2 5 0.3" adds an edge from 2 to 5 with 0.3.
				patternString = "(\\d+) (\\d+) (\\b(\\d+)\\.(\\d+)\\b)";										//regular expression
				Pattern pEdges = Pattern.compile(patternString);
				// "2 5 1" matches only this pattern, because the edge pattern needs a dot, so it
				// adds an edge with weight 1.
				patternString = "(\\d+) (\\d+) (1$)";															//regular expression
				Pattern pLabel = Pattern.compile(patternString);

				Matcher mStates = pStates.matcher(line);														//pattern matching for each line
				Matcher mEdges = pEdges.matcher(line);
				Matcher mLabel = pLabel.matcher(line);

				if(mStates.find()){
					left_string = mStates.group(2);
					int val_int = new Integer(left_string);
					mc.createAllNodesTil(val_int);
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
		result = mc;																					//Input has been parsed successfully
		return true;
	}
}
