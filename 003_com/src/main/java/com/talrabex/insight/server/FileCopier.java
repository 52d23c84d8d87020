/*
 * Copies a file by writing a one-line batch script, "copy %1 %2", to filecopy.bat in the working
 * directory and then running it as an external process with the two paths as arguments.
 * writeFileCopyInvoker must succeed before copy starts the process. Both methods share one lock,
 * so the script is not rewritten while a process is being started. The process's exit value is
 * returned, or 2 when the script could not be written or the launch or wait threw.
 */
package com.talrabex.insight.server;

import java.io.File;
import java.io.FileWriter;

public class FileCopier
{
	public static final String FILE_COPIER = "filecopy.bat";
	protected static boolean FILE_COPIER_CREATED = false;
	protected static String FILE_COPIER_CONTENTS = "copy %1 %2";

	/**
	 * Guards both the script write and the process start; waiting happens outside it, so several
	 * copies can run at once.
	 */
	protected static Object FILE_COPIER_LOCK_OBJ = new Object();


	public static void debugOut(String msg)
	{
		debugOut(msg, 2);
	}


	public static void debugOut(String msg, int debugLevel)
	{
		Debug.debugOut("FileCopier: " + msg, debugLevel);
	}


	public static int copy(String fromFilePath, String toFilePath)
	{
		int exitValue = 2;

		if (writeFileCopyInvoker() == false)
			return (exitValue);

		try
		{
			String cmdArray[] = { FILE_COPIER, fromFilePath, toFilePath };

			// The joined command is built only for the debug log; exec receives the array.
			StringBuffer command = new StringBuffer();
			for (int i=0; i<cmdArray.length; i++)
			{
				if (command.length() > 0)
					command.append(" ");

				command.append(cmdArray[i]);
			}

			debugOut("Invoking FILE_COPIER process with command:\n" + command.toString());

			Process process = null;
			synchronized (FILE_COPIER_LOCK_OBJ)
			{
				process = Runtime.getRuntime().exec(cmdArray);
			}

			debugOut("Waiting for FILE_COPIER process to complete.");
			process.waitFor();

			exitValue = process.exitValue();

			debugOut("FILE_COPIER process completed, exit value: " + exitValue);
		}
		catch (Exception exc)
		{
			debugOut("Exception in copy() exc:\n" + InsightUtilities.getStackTrace(exc));
		}

		return (exitValue);
	}


	protected static boolean writeFileCopyInvoker()
	{
		try
		{
			// synchronized on FILE_COPIER_LOCK_OBJ lock
			synchronized (FILE_COPIER_LOCK_OBJ)
			{
				File file = new File(FILE_COPIER);

				// a previously written file must still exist, otherwise it is rewritten
				if (FILE_COPIER_CREATED)
					FILE_COPIER_CREATED = file.exists();

				if (FILE_COPIER_CREATED == false)
				{
					if (file.exists())
						file.delete();

					FileWriter f = new FileWriter(FILE_COPIER, false);
					f.write(FILE_COPIER_CONTENTS);
					f.flush();
					f.close();

					FILE_COPIER_CREATED = true;
				}
			}
		}
		catch (Exception exc)
		{
			debugOut("FILE_COPIER (" + FILE_COPIER + ") not written exc:\n" + InsightUtilities.getStackTrace(exc));
		}

		return (FILE_COPIER_CREATED);
	}


	public static void main(String args[])
	{
		Debug.setDebugLevel(Debug.HIGH);

		debugOut("copy(): " + copy("\"d:\\urls.txt\"", "\"d:\\urls8.txt\""));
	}
}
