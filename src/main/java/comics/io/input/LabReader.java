package comics.io.input;

import comics.io.FileHandler;
import comics.utilities.Output;
import comics.utilities.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Maintains a list of all atomic propositions and a list of all nodes with their related
 * atomic propositions.
 * The first element of every element in nodeList holds the number of the node and the secound element
 * represents the name of its atomic proposition.
 * The name of the actually considered nodeId is stored in variable labelAtNode.
 */
public class LabReader extends InputParser{
	String fileContent = null;
	public int count = 0;

	public ArrayList<String> declarationList;
	public ArrayList<Pair<Integer, String>> nodeList;

	
	public LabReader(File file){
		super(file);
		declarationList = new ArrayList<String>();
		nodeList = new ArrayList<Pair<Integer,String>>();
	}
	
	public LabReader(String fileContent){
		super(null);
		this.fileContent = fileContent;
		declarationList = new ArrayList<String>();
		nodeList = new ArrayList<Pair<Integer,String>>();
	}

	@Override
	public boolean parse(){
		String patternString= "";
		int i;
		int labelAtNode = 0;		//holds information about the actual node, that's treated
		
		if(fileToReadFrom != null){
			fileContent = FileHandler.fileContentToString(fileToReadFrom);
		}		
		if(fileContent == null){
			return false;
		}
		try{
			String[] sLines = fileContent.split("\\r?"+Output.getLineBreak());																		//separates input by linebreaks
																													//special characters in java: \.[]{}()*+-?^$| ("\" is escape character)
			for(i = 0; i < sLines.length; i++)
			{
				if (sLines[i] == sLines[1])
				{
					// Every word on this line is recorded as a declared proposition, in order.
					patternString = "(\\w+)";
					Pattern pDeclaration = Pattern.compile(patternString);
					Matcher mDeclaration = pDeclaration.matcher(sLines[i]);
					while(mDeclaration.find())
					{
						declarationList.add(mDeclaration.group());
					}
				}
				
				// Lines after the first three hold a node number followed by that node's
				// propositions.
				if (sLines[i] != sLines[0] && sLines[i] != sLines[1] && sLines[i] != sLines[2])
				{
					patternString = "(\\w+)";
					Pattern pLabel = Pattern.compile(patternString);
					Matcher mLabel = pLabel.matcher(sLines[i]);
					if (!mLabel.find())	// a blank line names no node
						continue;
					try
					{
						// If the first word is not a number, labelAtNode keeps the previous node's
						// value and the words, this one included, are attached to that node.
						labelAtNode = Integer.parseInt(mLabel.group()); //handles nodes with no propositions
					}
					catch(NumberFormatException nfe)
					{
						nodeList.add(new Pair<Integer, String>(labelAtNode, mLabel.group()));
					}
					
					while(mLabel.find())
					{
						// Each remaining word adds one pair. "4 init goal" adds (4, init) and (4,
						// goal).
						nodeList.add(new Pair<Integer, String>(labelAtNode, mLabel.group()));
					}
					
				}
			}
	
		}catch(Exception ex){
			return false;									
		}
		return true;
	}
}
