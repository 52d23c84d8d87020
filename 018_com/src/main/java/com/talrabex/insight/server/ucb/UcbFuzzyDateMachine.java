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
 * Converts fuzzy date strings into julian ranges.
 */
public class UcbFuzzyDateMachine {


	public static final String COMPONENT_CODE = "Fuzzy Date";

	/**
	 * SimpleDateFormat is not thread safe, so concurrent calls to fzDebugFile can garble
	 * timestamps.
	 */
	protected static final SimpleDateFormat DEBUG_DATE_FORMAT = new SimpleDateFormat("HH:mm:ss");

	protected static final String DEFAULT_FZ_DEBUG_FILE = null;
	public static final long EXCESSIVE_FILE_SIZE = 2000000; // about 1.9 MB

	protected static String fzDebugFilename = DEFAULT_FZ_DEBUG_FILE;

	protected static long dateNumber = 0;

	public UcbFuzzyDateMachine() {
		super();
	}
	public static void debugOut(String text) {
		
		debugOut(text, Debug.HIGH);
	}
	public static void debugOut(String text, int level) {

		Debug.debugOut("UcbFuzzyDateMachine: " + text, level);
	}
	/**
	* Set the name of the debug file we want to write Fuzzy Date messages to
	*  @param filename
	*	Disable our output by passing null;
	*/
	public static void setFZDebugFilename(String filename) {

	
		fzDebugFilename = filename;
	}
	/**
	 * Appends a timestamped message to the fuzzy date debug file, if one is set.
	 */
	public static void fzDebugFile(String debugString) {

		if(fzDebugFilename != null){
			try {
				// The size check runs only on every 500th write, counted from the first, so the
				// file can grow past the limit between checks.
				if (dateNumber % 500 == 0) {
					File file = new File(fzDebugFilename);

					// If the file gets too big, just delete it
					if (file.exists() == true && file.length() > EXCESSIVE_FILE_SIZE)
						file.delete();
				}
				Date date = new Date();
				StringBuilder out = new StringBuilder();

				// Build a message to write to the file
				out.append(DEBUG_DATE_FORMAT.format(date));
				out.append(" ");
				out.append(COMPONENT_CODE);
				out.append(": ");
				out.append(debugString);

				// Then write it to the file
				FileWriter fileWriter = new FileWriter(fzDebugFilename, true);

				fileWriter.write(out.toString() + "\r\n");
				fileWriter.flush();
				fileWriter.close();
				// Counts only successful writes, so failed writes do not move the next size check.
				dateNumber++;
			} catch (IOException ioexc) {
				// Write failures are ignored.
			}
		}
	}
	/**
	 * Gets a fuzzy date range for the given string fuzzy date.
	 */
	public static FuzzyDateJulianRange getFuzzyDateJulianRange(String pstrDate) {
		// Returns null for null input, an unparseable date, or any Exception or Error thrown while
		// parsing.
		FuzzyDateJulianRange range = null;

		try {
			if (pstrDate != null) {
				FuzzyDate fd = FuzzyDateMachine.getFuzzyDate(pstrDate);

				if(fd !=null){
					range = new FuzzyDateJulianRange(fd.getStartJulian(), fd.getEndJulian());
				}else{
					String debugMsg = "Fuzzy date julian range could not be calculated for " + pstrDate + ".";

					debugOut(debugMsg);
					// Only parse failures go to the debug file; exceptions are sent to debug
					// output only.
					fzDebugFile(debugMsg);
				}
			}
		} catch (Exception exc) {
			String debugMsg = "Exception in getFuzzyDateJulianRange():\n" + InsightUtilities.convertStackTraceToString(exc);

			debugOut(debugMsg);

			range = null;
		} catch (Error err) {
			String debugMsg = "Error in getFuzzyDateJulianRange():\n" + InsightUtilities.convertStackTraceToString(err);

			debugOut(debugMsg);

			range = null;
		}

		return range;
	}
}
