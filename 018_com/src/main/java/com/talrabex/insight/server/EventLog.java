package com.talrabex.insight.server;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;

/**
 * This class is a simple logging class.
 */
public class EventLog
{
	/** Restrict the file size to 2 MB */
	public static final long   MAXIMUM_LOGFILE_LENGTH = 2000000;

	/** Default extension for the log file */
	public static final String  DEFAULT_LOGFILE_EXTENSION = ".txt";

	/** What we seperate csv fields with. This is a comma. */
	public static final String CSV_SEPARATOR = ",";

	/** Authenticated status */
	public static final String AUTHENTICATED_STATUS = "Authenticated";

	/** Authenticating status */
	public static final String AUTHENTICATING = "Authenticating";

	/** Authentication failure status */
	public static final String FAILURE_STATUS = "Invalid Login";

	/** Authentication failure status */
	public static final String AUTH_FAILURE_STATUS = "Not Authenticated";

	/** Bogus login status */
	public static final String BOGUS_STATUS = "Mimic Session";

	/** Outdated client status */
	public static final String OUTDATED_CLIENT = "Outdated client";

	/** Retrieving collections */
	public static final String COLLECTIONS = "Retrieving collections";

	protected String eventLogFilename;
	protected int eventNumber = 0;
	protected boolean limitLength = false;

	/**
	 * Creates an EventLog object that will log to the file with name
	 * logFilename, deleting the file once it grows beyond about 2 MB.
	 */
	public EventLog(
		String logFilename
	){
		this(logFilename, true);
	}

	/**
	 * Creates an EventLog object that will log to the file named
	 * logFilename.
	 *
	 * @param limitLength If true, the event log will be emptied when its size
	 * 		exceeds the maximum.
	 */
	public EventLog (
		String logFilename,
		boolean limitLength
	) {
		this.eventLogFilename = logFilename;
		this.limitLength = limitLength;
	} // constructor

	/**
	 * Logs the string to the log file with a date and time stamp preceeding.
	 */
	public synchronized void logDated (
		String s
	){
		log( Calendar.getInstance().getTime() + ": " + s );
	}

	/**
	 * Logs the string to the log file (adds a newline to the end).
	 */
	public synchronized void log (
		String s
	){
		// A null file name turns logging into a no-op.
		if ( eventLogFilename != null ) try {
			// check the log length every 50 events, deleting it if too long
			eventNumber++;
			// The size is checked only on every 50th call to save file access, so the log can grow
			// past the limit by up to 49 entries.
			if ( (limitLength) && (eventNumber % 50 == 0) ) {
				File file = new File(eventLogFilename);
				if ( file.length() > MAXIMUM_LOGFILE_LENGTH)
					file.delete();
			}

			// write
			FileWriter f = new FileWriter(eventLogFilename, true);
			f.write(s + "\r\n");
			f.flush();
			f.close();

		} catch (IOException e) {}

	}


}
