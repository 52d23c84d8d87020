package com.talrabex.insight.server.ucb;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;

import edu.berkeley.mip.FuzzyDateMachine.FuzzyDate;
import edu.berkeley.mip.FuzzyDateMachine.FuzzyDateMachine;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Wraps the external fuzzy date parser so that callers get a range or null and never an exception.
 */
public class UcbFuzzyDateMachine
{
	// Channel names for debugging
	public static final String COMPONENT_CODE = "Fuzzy Date";

	protected static final SimpleDateFormat DEBUG_DATE_FORMAT = new SimpleDateFormat("HH:mm:ss");
	/**
	 * Debug file output stays off until setFZDebugFilename supplies a name.
	 */
	protected static final String DEFAULT_FZ_DEBUG_FILE = null;
	public static final long EXCESSIVE_FILE_SIZE = 2000000;

    // The filename which will hold the fuzzy date machine debug output.
	// ONLY set this if you want to include the debugging code.
	protected static String fzDebugFilename = DEFAULT_FZ_DEBUG_FILE;
	protected static long dateNumber = 0;

	/**
	 * Sends debug output to Debug.debugOut
	 * @see    Debug
	 * @param  string  the message to debug
	 */
	public static void debugOut(String string)
	{
		debugOut(string, 3);
	}

	/**
	 * Sends debug output to Debug.debugOut
	 * @see    Debug
	 * @param  string  the message to debug
	 * @param  debugLevel  the level at which to deliver the debug message
	 */
	public static void debugOut(String string, int debugLevel)
	{
		Debug.debugOut("UcbFuzzyDateMachine: " + string, debugLevel);
	}

	/**
	 * Sets the fzDebugFilename
	 * @param filename the filename to use as the output file for fzDebugFile
	 */
	public static void setFZDebugFilename(String filename)
	{
		fzDebugFilename = filename;
	}

	/**
	 * Will append message to the fzDebugFilename.
	 * Every 500 dates the file is deleted if it has grown too large.
	 */
	public static void fzDebugFile(String debugString)
	{
		if (fzDebugFilename != null)
		{
			try
			{
				// The size check runs on every 500th write, e.g. writes 0, 500 and 1000; a file
				// over 2000000 bytes is deleted, so the following write starts it again.
				if (dateNumber % 500 == 0)
				{
					File file = new File(fzDebugFilename);
					if (file.exists() && file.length() > EXCESSIVE_FILE_SIZE)
						file.delete();
				}
				Date date = new Date();
				String toWrite = DEBUG_DATE_FORMAT.format(date) + " " + COMPONENT_CODE + ": " + debugString;
				// Opens in append mode and closes after every line, so each message is on disk
				// before the call returns.
				FileWriter fileWriter = new FileWriter(fzDebugFilename, true);
				fileWriter.write(toWrite + "\r\n");
				fileWriter.flush();
				fileWriter.close();
				// Counts only successful writes; a failed write leaves the count, and thus the
				// next size check, unchanged.
				dateNumber++;
			}
			catch (IOException ioexc)
			{
				// Swallow...
			}
		}
	}//--end fzDebugFile

	/**
	 * Generates a FuzzyDateJulianRange from a fuzzy date string.  The
	 * startJulian and endJulian can then be used for comparison to the corresponding
	 * fields in the DB.
	 *
	 * @param   pstrDate the string representation of the fuzzy date
	 * 
	 * @return  A FuzzyDateJulianRange containing either valid start and end julians for the
	 * fuzzy date or null, which indicates failure
	 */
	public static FuzzyDateJulianRange getFuzzyDateJulianRange(String pstrDate)
	{
		FuzzyDateJulianRange range = null;

		try
		{
			// A null input returns null without logging.
			if (pstrDate != null)
			{
				FuzzyDate fd = FuzzyDateMachine.getFuzzyDate(pstrDate);

				if (fd != null)
				{
					range = new FuzzyDateJulianRange(fd.getStartJulian(), fd.getEndJulian());
				}
				else
				{
					String debugMsg = "Fuzzy date julian range could not be calculated for " + pstrDate + ".";
					debugOut(debugMsg);
					fzDebugFile(debugMsg);
				}
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in getFuzzyDateJulianRange():\n" + InsightUtilities.convertStackTraceToString(exc));
			range = null;
		}
		catch (Error err)
		{
			debugOut("Error in getFuzzyDateJulianRange():\n" + InsightUtilities.convertStackTraceToString(err));
			range = null;
		}

		return range;
	}
}
