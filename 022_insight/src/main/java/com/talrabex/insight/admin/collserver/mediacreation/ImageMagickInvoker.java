package com.talrabex.insight.admin.collserver.mediacreation;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;

import java.io.File;
import java.io.FileWriter;

/**
 * Runs ImageMagick convert through a generated batch file, whose positional parameters are filter,
 * resize geometry, input file and output file.
 */
public class ImageMagickInvoker
{
	public static final String IM_INVOKER = "imagemagickinvoke.bat";
	protected static boolean IM_INVOKER_CREATED = false;

	//This string is written to the above specified filename
	//To test the string when changed, paste it into a command or a bat file (with the params replaced by more meaningful values).
	protected static String IM_INVOKER_CONTENTS = "start /MIN /WAIT .\\ImageMagick\\convert.exe -filter %1 -resize %2 %3 %4";

	protected static Object IM_INVOKER_LOCK_OBJ = new Object();



	//********************************
	//***********Utilities************
	//********************************

	public static void debugOut(String debugString)
	{
		debugOut(debugString, 2);
	}

	public static void debugOut(String debugString, int verbosity)
	{
		Debug.debugOut("ImageMagickInvoker: " + debugString, verbosity);
	}

	//******************************
	//*********Magic Methods********
	//******************************

	public static int generate(String inputFile, String outputFile, String resamplingMethod, String args)
	{
		// The default is 2, so it is returned when the batch file cannot be written or the process
		// fails to start or complete.
		int retStatus = 2;

		if(writeImageMagickInvoker())
		{
			try
			{
				// set up arguments parameters
				String [] params = {IM_INVOKER, resamplingMethod, args, inputFile, outputFile};

				//debug output
				StringBuffer convertCommand = new StringBuffer();
				for(int i = 0; i < params.length; i++)
				{
					if(convertCommand.length() > 0)
						convertCommand.append(" ");

					convertCommand.append(params[i]);
				}
				debugOut("Invoking convert process with command:\n" + convertCommand.toString());
				//end debug output

				//call ImageMagick convert in its own process
				Object thread = null;
				Process proc = null;
				// Launching holds the same lock as writing the batch file, so a process never
				// starts while the file is being rewritten. Waiting for the process happens
				// outside the lock, so conversions can run in parallel.
				synchronized(IM_INVOKER_LOCK_OBJ)
				{
					proc = Runtime.getRuntime().exec(params);
				}

				//wait for completion
				debugOut("Waiting for ImageMagick convert process to complete.");
				proc.waitFor();
				// This is the exit code of the batch file, which passes through convert's status
				// because start is run with /WAIT.
				retStatus = proc.exitValue();

				//debug output
				debugOut("Convert process completed, exit value: " + retStatus);
				//end debug output

			}
			catch(Exception e)
			{
				debugOut("Exception in generate() exc:\n" + InsightUtilities.getStackTrace(e));
			}
		}

		return retStatus;
	}


	/**
	 * Writes the batch file if it has not been written yet, or if it was deleted since. Returns
	 * whether it exists as far as this class knows.
	 */
	protected static boolean writeImageMagickInvoker()
	{
		try
		{
			synchronized(IM_INVOKER_LOCK_OBJ)
			{
				File invokerFile = new File(IM_INVOKER);

				// The cached flag is checked against the disk, so a file removed externally gets
				// recreated.
				if(IM_INVOKER_CREATED)
					IM_INVOKER_CREATED = invokerFile.exists();

				if(!IM_INVOKER_CREATED)
				{
					if(invokerFile.exists())
						invokerFile.delete();

					FileWriter fWriter = new FileWriter(IM_INVOKER, false);
					fWriter.write(IM_INVOKER_CONTENTS);
					fWriter.flush();
					fWriter.close();

					IM_INVOKER_CREATED = true;
				}
			}
		}
		catch(Exception e)
		{
			debugOut("IM_INVOKER (" + IM_INVOKER + ") not written exc:\n" + InsightUtilities.getStackTrace(e));
		}

		// If a write fails, the flag stays false, and the next call tries again.
		return IM_INVOKER_CREATED;
	}
}
