package com.talrabex.insight.server.util;

import com.talrabex.insight.server.Debug;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Use this to execute external processes from Java. Results from the execution are stored in
 * inner variables accessible with getter methods on this class. Exceptions are caught and
 * their messages stored as the error string.
 */
public class Exec
{
	//Variables

	//public
	public String outputString = "";
	/**
	 * Stays "" after a run with no stderr output only if the reader sets it so; otherwise a run
	 * with empty stderr leaves null here, which exec reports as success.
	 */
	public String errorString = "";	//null == success ...allow warnings to exist in this failure.
	//Run value.
	protected int exitValue = -1;


    /**
     * Class Constructor
     */
    public Exec() 
	{ 
	}


	/**
	 * Get the output string (from stdout)
	 * 
	 * @return the output string from an Exec execution
	 */
	public String getOutputString()
	{
		return outputString;
	}


	/**
	 * Get the error string (from stderr)
	 * 
	 * @return the error string from an Exec execution
	 */
	public String getErrorString()
	{
		return errorString;
	}


	/**
	 * Call another application and wait for it.
	 * 
	 * @param theCommand A string containing the full command line to execute.
	 * @return true if execution succeeded, otherwise false
	 */
	public boolean exec(String theCommand)
	{
		// The line is split on whitespace, so the first token is the program name and the rest
		// are its arguments.
		return exec(theCommand.trim().split("\\s+"));
	}


	/**
	 * Call another application and wait for it.
	 * 
	 * @param theCommandArray command String array
	 * @return true if execution succeeded, otherwise false
	 */
	public boolean exec(String[] theCommandArray)
	{
		try
		{
			Process p = Runtime.getRuntime().exec(theCommandArray);
			
			//Use threads to ensure we consume the buffers of 
			//each stream fairly to avoid blocking nonsense.
			ReadStream outStreamRS = new ReadStream(p.getInputStream());
			ReadStream errStreamRS = new ReadStream(p.getErrorStream());
			
			Thread outStreamThread = new Thread(outStreamRS);
			Thread errStreamThread = new Thread(errStreamRS);
			
			outStreamThread.start();
			errStreamThread.start();
			
			outStreamThread.join();
			errStreamThread.join();
			
			//Store the results in our member variables.
			outputString = outStreamRS.getResult();
			// Any text at all on stderr counts as failure unless it starts with "Warning:".
			errorString = errStreamRS.getResult();
			
			//Wait until after the stream threads are done to wait for the process.
			int returnValue = p.waitFor();
			exitValue = p.exitValue();
			
			debugOut("return value: " +  returnValue);
			debugOut("exit value: " + exitValue);
		} 
		catch (InterruptedException e)
		{
			// An exception's message can be null, and null is reported as success.
			errorString = e.getMessage();
		}
		catch (Exception e) 
		{
			errorString = e.getMessage();
		}

		// Warning messages are not failures.
		return (errorString == null) || errorString.startsWith("Warning:");
	}


	/**
	 * Sends a message to the Debug log, prefixed with the class name.
	 * @param theMessage Message to log
	 */
	protected void debugOut(String theMessage)
	{
		Debug.debugOut("Exec: " + theMessage);
	}

	
	/**
	 * Read the values from a given InputStream as part of the running execution.
	 */ 
	class ReadStream implements Runnable
	{
		protected InputStream is = null;
		protected String result = null;
		
		public ReadStream(InputStream is)
		{
			this.is = is;
		}
		
		public void run()
		{
			if (is == null)
				return;
			
            InputStreamReader istr = new InputStreamReader(is);
        	BufferedReader br = new BufferedReader(istr);
        	
        	try
            {
            	String line;
            	
                while ((line = br.readLine()) != null)
                {
                	// Each line gets "\n" appended, so for example the lines "a" and "b" give
                	// "a\nb\n". The result stays null when the stream has no lines.
                	result = result == null ? line + "\n" : result + line + "\n";
                	debugOut("readStream(InputStream): " + line);
                }
            }
            catch (Exception e) 
            {
                // A read error replaces everything read so far with the error message.
                result = e.getMessage();
            }
            finally
            {
            	try
            	{
            		if (br != null)
            			br.close();
            		if (istr != null)
            			istr.close();
            		if (is != null)
            			is.close();
            	}
            	catch (Exception e)
            	{
            		// When result is null, this produces the text "null" followed by the message.
            		result += e.getMessage();
            	}
            }		
		}
		
		public String getResult()
		{
			return result;
		}
	}
}
