package impl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;

import utilities.SystemOut;

/**
 * Copies an output stream of the bcp process, line by line, to a print stream until the stream
 * ends, so the process never blocks on a full pipe.
 */
class bcpRunner implements Runnable
{
	private InputStream in;
	private PrintStream out;

	public bcpRunner(InputStream in, PrintStream out)
	{
		this.in = in;
		this.out = out;
	}

	@Override
	public void run()
	{
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in)))
		{
			String line;
			while ((line = reader.readLine()) != null)
			{
				out.println(line);
			}
		}
		catch (IOException e)
		{
			SystemOut.println("Reading bcp output failed: " + e.toString());
		}
	}
}
