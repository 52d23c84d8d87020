package com.talrabex.insight.admin.collserver.mediacreation;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;

import java.io.File;
import java.io.FileWriter;

/**
 * Writes a batch file that runs the mbconvert utility and executes it.
 */
public class MBConvertInvoker
{

	public static final String MBC_INVOKER = "mbconvertinvoke.bat";
	public static final String JPEG_CREATION_TOOL = "mbconvert";

	/**
	 * Every invocation rewrites the batch file with this prefix plus the caller's arguments, so
	 * the arguments are pasted into the command line as given.
	 */
	protected static final String MBC_INVOKER_CONTENTS_BEGINNING = "start /MIN /WAIT .\\MBCONVERT\\mbconvert.exe ";
	/**
	 * Shared by writing and launching so one thread cannot rewrite the batch file while another is
	 * starting it.
	 */
	protected static Object MBC_INVOKER_LOCK_OBJ = new Object();


	public MBConvertInvoker()
	{
	}

	public static void debugOut(String s)
	{
		debugOut(s, 2);
	}

	public static void debugOut(String s, int debugLevel)
	{
		Debug.debugOut("MBConvertInvoker: " + s, debugLevel);
	}

	//return an integer error code with any of the Process exit values
	public static int generate(String commandArguments)
	{
		// Stays 2 when the batch file cannot be written or launching or waiting throws, so callers
		// cannot tell that apart from a process that exited with 2.
		int exitValue = 2;
		synchronized(MBC_INVOKER_LOCK_OBJ)
		{
		//write the invoker with the given arguments
		if (writeMBConverterInvoker(commandArguments))
		{
			try
			{
				//assemble the command array
				String[] command = {MBC_INVOKER};

				//output the command for future debugging
				StringBuffer strBuffer = new StringBuffer();
				for (int i = 0; i < command.length; i++)
				{
					if (strBuffer.length()>0)
					{
						strBuffer.append(" ");
					}
					strBuffer.append(command[i]);
				}
				debugOut("Invoking convert process with command:\n" + strBuffer.toString());

				Process convertProc = null;
				//use synchronized block so that there is no exception
				//from trying to modify the invoker while it is running
				synchronized(MBC_INVOKER_LOCK_OBJ)
				{
					// The lock is held from writing through the wait, so no other call may
					// rewrite the batch file while this process is still running it.
					convertProc = Runtime.getRuntime().exec(command);
				}

				debugOut( "Waiting for mbconvert process to complete.");
				//Wait for the conversion to probably complete...
				convertProc.waitFor();

				exitValue = convertProc.exitValue();
				debugOut("Convert process completed, exit value: " + exitValue);

			}
			catch (Exception exc)
			{
				debugOut("Exception in generate() exc:\n" + InsightUtilities.getStackTrace(exc));
			}
		}
		}

		return exitValue;
	}

	/**
	 * Creates the MBConvertInvoker and stores it in the MBC_INVOKER file.
	 * Returns whether or not the file was written.
	 */
	protected static boolean writeMBConverterInvoker(String commandArguments)
	{
		try
		{
			synchronized(MBC_INVOKER_LOCK_OBJ)
			{
				File tempInvokerFile = new File(MBC_INVOKER);
				
				if (tempInvokerFile.exists()) {
					// The delete result is ignored; the FileWriter below truncates anyway.
					tempInvokerFile.delete();
				}
				
				FileWriter invokerFileWr = new FileWriter(MBC_INVOKER, false);
				invokerFileWr.write(MBC_INVOKER_CONTENTS_BEGINNING + commandArguments);
				invokerFileWr.flush();
				// If write throws, close is skipped and false is returned.
				invokerFileWr.close();
			}

			return true;
		}
		catch (Exception e1)
		{
			debugOut("MBC_INVOKER (" + MBC_INVOKER + ") not written exc:\n" +  InsightUtilities.getStackTrace(e1));
		}

		return false;
	}
}
