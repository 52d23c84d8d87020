package com.talrabex.insight.admin.collserver.mediacreation;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;

import java.io.File;
import java.io.FileWriter;

/**
 * Writes a batch file that runs compro.exe to generate SID files and executes it.
 */
public class SidGenerator
{

	public static final String SID_INVOKER = "sidgeninvoke.bat";

	/**
	 * Caches whether the batch file was written, so the fixed contents are written once and
	 * rewritten only if the file disappears.
	 */
	protected static boolean SID_INVOKER_CREATED = false;
	/**
	 * The six positional parameters %1 to %6 are filled from the command array built in generate,
	 * in that order.
	 */
	protected static String SID_INVOKER_CONTENTS = "start /MIN /WAIT compro.exe -i %1 -o %2 -n %3 -c %4 -g %5 -w %6";
	protected static Object SID_INVOKER_LOCK_OBJ = new Object();


	public SidGenerator()
	{
	}

	public static void debugOut(String s)
	{
		debugOut(s, 2);
	}

	public static void debugOut(String s, int debugLevel)
	{
		Debug.debugOut("SidGenerator: " + s, debugLevel);
	}

	public static int generate(String tempOutputPath, String outPath, int step, int amountErrorContent, int textFiltering, int compressionRatio)
	{
		// Stays 2 if the batch file is missing or launching or waiting throws.
		int exitValue = 2;
		//check if the invoker is created, create it if not
		if (writeSidInvoker())
		{
			try
			{
				//assemble the command array
				String[] command = {SID_INVOKER ,tempOutputPath, outPath, step + "",
									amountErrorContent  + "", textFiltering + "", compressionRatio + ""};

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
				debugOut("Invoking SID generation process with command:\n" + strBuffer.toString());

				Process convertProc = null;
				//use synchronized block so that there is no exception
				//from trying to modify the invoker while it is running
				synchronized(SID_INVOKER_LOCK_OBJ)
				{
					// The lock covers only the launch; waitFor below runs unlocked, so calls can
					// overlap.
					convertProc = Runtime.getRuntime().exec(command);
				}

				debugOut( "Waiting for SID generation process to complete.");
				//Wait for the conversion to probably complete...
				convertProc.waitFor();

				exitValue = convertProc.exitValue();
				debugOut("SID generation process completed, exit value: " + exitValue);

			}
			catch (Exception exc)
			{
				debugOut("Exception in generate() exc:\n" + InsightUtilities.getStackTrace(exc));
			}
		}

		return exitValue;
	}

	/**
	 * Creates the SidGenerator and stores it in the SID_INVOKER file.
	 * Returns whether or not the file was written.
	 */

	protected static boolean writeSidInvoker()
	{
		try
		{
			synchronized(SID_INVOKER_LOCK_OBJ)
			{
				File tempInvokerFile = new File(SID_INVOKER);
				// Rechecks the disk only when the flag says the file was made, so a deleted file
				// gets rewritten on the next call.
				if (SID_INVOKER_CREATED)
				{
					SID_INVOKER_CREATED = tempInvokerFile.exists();
				}

				if (!SID_INVOKER_CREATED)
				{
					if (tempInvokerFile.exists())
					{
						tempInvokerFile.delete();
					}

					FileWriter invokerFileWr = new FileWriter(SID_INVOKER, false);
					invokerFileWr.write(SID_INVOKER_CONTENTS);
					invokerFileWr.flush();
					invokerFileWr.close();
					SID_INVOKER_CREATED = true;
				}
			}
		}
		catch (Exception e1)
		{
			debugOut("SID_INVOKER (" + SID_INVOKER + ") not written exc:\n" +  InsightUtilities.getStackTrace(e1));
		}
		// Still false if writing failed, and generate then skips running the tool.
		return SID_INVOKER_CREATED;
	}


	public static void main(String[] args)
	{
		Debug.setDebugLevel(Debug.HIGH);
		// The paths carry embedded quotes so spaces survive when the batch file substitutes them.
		String tmpInputPath = "\"E:\\IAU-ImageSource\\Tiffs\\M0252\\007.tif\"";
		String tmpOutputPath = "\"E:\\IAU-ImageOutput\\Incoming\\SIDS\\D10007\\100075000.sid\"";
		int step = 6;
		int amountErrorContent = 20;
		int textFiltering =  2;
		int compressionRatio = 4;

		debugOut("generate(\"" + tmpInputPath + "\", \"" + tmpOutputPath + "\", " + step + ", " + amountErrorContent + ", " + textFiltering + ", " + compressionRatio + "): " +
			generate(tmpInputPath, tmpOutputPath, step, amountErrorContent, textFiltering, compressionRatio));
	}
}
