package norbelio.tools;

import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;

import comics.graph.data.MarkovChain;
import comics.io.input.XmlParser;

/**
 * A wrapper class that gets a file name, .tra formatted data or a MarkovChain object 
 * and calls SCC_MC, returning the answer in a MarkovChain object
 * 
 * Uses a "MarkovChain parse result"  object (never a string) to return data. 
 * SCC_MC's original result string is not returned, its only purpose being to be 
 * passed to Parser and get transformed into an object of type MarkovChain
 *
 */
public class SCCWrapper implements Runnable {
	
	//Tool's predominant method of receiving data
	private String fileName = null;
	
	//optional method of receiving data
	private MarkovChain inputMC = null;
	
	//you can use a file's contents is you want
	private String traFormattedData = null;
	
	//access is coordinated with running thread
	private MarkovChain resultMC = null;
	private boolean finished = false;
	
	/**
	 * 
	 * @param filename File that has data to be sent to SCC_MC in .tra format
	 */
	public SCCWrapper(String filename) {
		fileName = filename;
	}
	
	/**
	 * An alternate method of getting data to the Wrapper
	 * @param mc a MarkovChain object that is to be converted into .tra format
	 */
	public SCCWrapper(MarkovChain mc) {
		inputMC = mc;
	}
	
	/**
	 * Use the setter methods to set the type of input for the SCC_MC tool
	 */
	public SCCWrapper() {}
	
	/**
	 * @param fileName the fileName to set
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * @param inputMC the inputMC to set
	 */
	public void setInputMC(MarkovChain inputMC) {
		this.inputMC = inputMC;
	}

	/**
	 * @param traFormattedData the traFormattedData to set
	 */
	public void setTraFormattedData(String traFormattedData) {
		this.traFormattedData = traFormattedData;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		String result = "";
		
		SCCInterface sccif = new SCCInterface();
		// Only one input source is used. When several are set, the file name wins, then the
		// MarkovChain, then the raw .tra data.
		if (fileName != null) {
			result = sccif.checkFileSCC(fileName);
		}
		else if (inputMC != null) {
			// The chain is turned into a string and goes through the same string-based native call
			// as raw .tra data.
			result = sccif.checkTraSCC(inputMC.to_scc_mc_string());
		}
		else if (traFormattedData != null) {
			result = sccif.checkTraSCC(traFormattedData);
		}
		else {
			// With no input set, run returns without storing a result, so resultReady stays false.
			System.out.println("Nothing to check");
			return;
		}
		
		//convert from String to object here
		XmlParser parser = new XmlParser(result);
		// If parsing fails, the run finishes with a null result.
		setResult(parser.parse() ? parser.getParseResult() : null);
		
	}
	
	/**
	 * Used to coordinate result access with running thread
	 * @param mc the parsed result
	 */
	private synchronized void setResult(MarkovChain mc) {
		resultMC = mc;
		finished = true;
	}
	
	/**
	 * Gets the result, coordinated with the running thread
	 * @return the parsed result, or null if not ready yet or if the check failed
	 */
	public synchronized MarkovChain getResult() {
		return resultMC;
	}
	
	/**
	 * Tests if execution has finished
	 * @return true if the result is ready, which is null if the check failed
	 */
	public synchronized boolean resultReady() {
		// Readiness means the run has finished, with a result or with a failed parse.
		return finished;
	}
	
	public static void main(String args[]) {
		System.out.println("THIS PROGRAM ENTRY POINT IS MEANT ONLY FOR TESTING");
		// A relative name, resolved against the working directory.
		String testFile = "crowds10_5_transformed.tra";
		
		System.out.println("First test: Filename " + testFile);
		
		SCCWrapper wrapper = new SCCWrapper(testFile);
		Thread testThread = new Thread(wrapper);
		testThread.start();

		// Polls every 200 ms until the worker has finished. The synchronized accessors make
		// the worker's write visible to this thread.
		do {
			System.out.print(".");
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				System.out.println();
				System.out.println("Was interrupted.");
				e.printStackTrace();
			}
		} while (! wrapper.resultReady());
		
		//Write to file so I get an idea what it looks like
		try 
		{
			// Create file
			OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream("parse_result.txt"));
			try {
				System.out.println();
				System.out.println("Will now write result to parse_result.txt");
				out.write(String.valueOf(wrapper.getResult()));
			}
			finally {
				//Close the output stream
				out.close();
				System.out.println("Done");
			}
			}
		catch (IOException e)
		{
			System.out.println("Couldn't write result file.");
			e.printStackTrace();
		}
		
		System.out.println("Second test: Direct data transfer");
		System.out.println("Getting " + testFile + "into memory...");
		
		FileReader reader = null;
		StringBuffer sb = new StringBuffer();
		
		try {
			reader = new FileReader(testFile);
			int c;
			while ((c=reader.read())!=-1) sb.append((char)c);
		}
		catch (IOException e) {
			System.err.println("Couldn't read " + testFile + ". Is there a " + testFile + " in the program directory?");
		}
		finally {
			// Catching Exception here also covers reader still being null when the FileReader
			// constructor threw.
			try {reader.close();} catch (Exception e) {}
		}
		
		// A fresh wrapper is needed because a leftover file name would take precedence over the
		// .tra data.
		wrapper = new SCCWrapper();
		wrapper.setTraFormattedData(sb.toString());
		testThread = new Thread(wrapper);
		testThread.start();

		do {
			System.out.print(".");
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				System.out.println();
				System.out.println("Was interrupted.");
				e.printStackTrace();
			}
		} while (! wrapper.resultReady());
		
		//Write to file so I get an idea what it looks like
		try 
		{
			// Create file
			OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream("parse_result2.txt"));
			try {
				System.out.println();
				System.out.println("Will now write result to parse_result2.txt");
				out.write(String.valueOf(wrapper.getResult()));
			}
			finally {
				//Close the output stream
				out.close();
				System.out.println("Done");
			}
			}
		catch (IOException e)
		{
			System.out.println("Couldn't write result file.");
			e.printStackTrace();
		}
	}

}
