/*
 * Reads a configuration text line by line and applies each recognised setting as a side effect.
 * The task and the input file name go into the static fields of Config. The probability bound,
 * representation, search algorithm and abstraction go into the CounterExampleSearchParameters
 * object passed to the constructor. parse() returns true when every line was handled without an
 * exception, and unrecognised lines are only reported. It builds no chain, so the inherited result
 * is cleared when a file line is seen.
 */
package comics.io.input;

import comics.data.Config;
import comics.data.CounterExampleSearchParameters;
import comics.io.FileHandler;
import comics.utilities.Output;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConfReader extends InputParser{
	String fileContent = null;
	public int count = 0;
	CounterExampleSearchParameters parameters = null;

	/**
	 * param must be non-null before parse() meets a bound, representation, search or abstraction
	 * line, since those branches write to it.
	 */
	public ConfReader(File file, CounterExampleSearchParameters param){
		super(file);
		this.parameters = param;
	}

	/**
	 * Set parameters during parsing this ConfFile
	 */
	@Override
	public boolean parse(){

		if(fileToReadFrom != null){
			fileContent = FileHandler.fileContentToString(fileToReadFrom);
		}
		if(fileContent == null){
			Output.print("No file and no string");
			return false;
		}
		try{			
			// An optional carriage return before each break is removed along with it.
			String[] sLines = fileContent.split("\\r?"+Output.getLineBreak());																		//separates input by linebreaks
			for(String line : sLines){																										//for each line from the input
				Pattern pMC   =  Pattern.compile("((?i)TASK) ((?i)modelchecking)");
				Pattern pCE   =  Pattern.compile("((?i)TASK) ((?i)counterexample)");
				// Only a decimal with digits on both sides of the point is accepted, so
				// "PROBABILITY_BOUND 0.25" gives group 3 "0.25" and a bound of 0.25, while
				// "PROBABILITY_BOUND 1" falls through to the invalid-line branch.
				Pattern pPB   = Pattern.compile("((?i)PROBABILITY_BOUND) ((\\b(\\d+)\\.(\\d+)\\b))");
				Pattern pSS   = Pattern.compile("((?i)REPRESENTATION) ((?i)subsystem)");
				Pattern pPS   = Pattern.compile("((?i)REPRESENTATION) ((?i)pathset)");
				Pattern pLST  = Pattern.compile("((?i)SEARCH_ALGORITHM) ((?i)local)");
				Pattern pGST  = Pattern.compile("((?i)SEARCH_ALGORITHM) ((?i)global)");
				Pattern pAT   = Pattern.compile("((?i)ABSTRACTION) ((?i)abstract)");
				Pattern pOT   = Pattern.compile("((?i)ABSTRACTION) ((?i)concrete)");
				Pattern pDTMC = Pattern.compile("((?i)[DTMC|XML]_FILE) ((?i).*\\.(dtmc|xml|tra))");
				Pattern pConf = Pattern.compile("((?i)DTMC_FILE) ((?i).*\\.conf)");

				Matcher mMC   = pMC.matcher(line);
				Matcher mCE   = pCE.matcher(line);
				Matcher mPB   = pPB.matcher(line);
				Matcher mSS   = pSS.matcher(line);
				Matcher mAT   = pAT.matcher(line);
				Matcher mOT   = pOT.matcher(line);
				Matcher mPS   = pPS.matcher(line);
				Matcher mLST  = pLST.matcher(line);
				Matcher mGST  = pGST.matcher(line);
				Matcher mDTMC = pDTMC.matcher(line);
				Matcher mConf = pConf.matcher(line); 

				// The checks form one chain, so a line applies at most one setting, and find()
				// lets the keyword pair stand anywhere in the line.
				if(mMC.find()){
					Output.print("TASK: Model Checking");
					Config.task="modelchecking";
				}else if (mCE.find()){
					Output.print("TASK: Counterexample Generation");
					Config.task="counterexample";
				}else if(mPB.find()){
					parameters.setProbabilityBound(Double.parseDouble(mPB.group(3)));
					Output.print("Probability Bound: "+parameters.getProbabilityBound());
				}else if(mSS.find()){
					Output.print("Representation: "+"Critical Subsystem");
					parameters.setClosure(true);
				}else if(mPS.find()){
					Output.print("Representation: "+"Set of Paths");
					parameters.setClosure(false);
				}else if(mLST.find()){
					Output.print("Search Algorithm: "+"Local Search");
					parameters.setGlobalSearch(false);
				}else if(mGST.find()){
					Output.print("Search Algorithm: "+"Global Search");
					parameters.setGlobalSearch(true);
				}else if(mAT.find()){
					Output.print("Abstraction: "+"abstract");
					parameters.setAbstractSearch(true);
				}else if(mOT.find()){
					Output.print("Abstraction: "+"concrete");
					parameters.setAbstractSearch(false);
				}else if(mDTMC.find()){
					handleDTMCFile(mDTMC);
				}else if(mConf.find()){
					Output.print(".conf File is no proper dtmc file..."); 
				}else{
					Output.print("Line: '"+line+"' is not valid.");
					continue;
				}
			}
		}catch(Exception ex){
			return false;
		}
		return true;
	}

	private void handleDTMCFile(Matcher m){
		Config.filename=m.group(2);
		result = null;
		Output.print("DTMC File: "+Config.filename);
	}
}
