/*
 * Reads a whole file into memory and hands the text to PrismParser. On success the resulting chain
 * becomes the parse result; otherwise each error message is printed and parse() returns false.
 */
package comics.io.input;

import comics.graph.data.MarkovChain;
import comics.tools.PrismParser;
import comics.utilities.Either;
import comics.utilities.Output;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class PrismReader extends InputParser
{
	public PrismReader(File file)
	{
		super(file);
	}

	@Override
	public boolean parse()
	{
		FileReader is = null;
		StringBuffer buffer = new StringBuffer();
		
		try
		{
			is = new FileReader(fileToReadFrom);
			int s;
			while ((s = is.read()) != -1)
			{
				buffer.append((char) s);
			}
		}
		catch (IOException ex)
		{
			System.err.println("Couldn't read file");
			return false;
		}
		finally
		{
			try
			{
				// If the file could not be opened, is is still null, and the exception from
				// close() is swallowed here.
				is.close();
			}
			catch (Exception e)
			{
			}
		}
		
		PrismParser p = new PrismParser();
		Either<ArrayList<String>, MarkovChain> e = p.parseModel(buffer.toString());
		if (e.isLeft())
		{
			Output.print("Error loading prism");
			ArrayList<String> error = e.getLeft();
			for (int i = 0; i < error.size(); i++)
			{
				Output.print(error.get(i));
			}
			return false;
		}
		else
		{
			Output.print("Markov chain successfully loaded from prism");
			result = e.getRight();
			return true;
		}
		
		
	}

}
