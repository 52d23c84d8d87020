/*
 * Appends text lines to one log file and opens and closes the file for every message, so each line
 * is written out before log returns. Both logging methods synchronize on the instance, so lines
 * from concurrent callers do not interleave. A null filename makes logging do nothing.
 */
package com.talrabex.insight.server;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;

public class EventLog
{

    public static final long MAXIMUM_LOGFILE_LENGTH = 2000000;

    public static final String DEFAULT_LOGFILE_EXTENSION = ".txt";
	public static final String CSV_SEPARATOR = ",";
	public static final String AUTHENTICATED_STATUS = "Authenticated";
	public static final String AUTHENTICATING = "Authenticating";
	public static final String FAILURE_STATUS = "Invalid Login";
	public static final String AUTH_FAILURE_STATUS = "Not Authenticated";
	public static final String BOGUS_STATUS = "Mimic Session";
	public static final String OUTDATED_CLIENT = "Outdated client";
	public static final String COLLECTIONS = "Retrieving collections";

    protected String eventLogFilename;

    protected int eventNumber = 0;
	
	protected boolean limitLength = false;


    /**
     *  Basic constructor.
     */
    public EventLog(String filename)
    {
		// Size limiting is on by default.
		this(filename, true);
    }

    /**
     *  Basic constructor.
     */
    public EventLog(String filename, boolean limit)
    {
        eventLogFilename = filename;
		limitLength = limit;
    }



    /**
     *  Logs the given message, prefixed with the current time, to the event log file.
     */
    public synchronized void logDated(String s)
    {
		log(Calendar.getInstance().getTime() +": "+ s);
    }

    /**
     *  Logs the given message to the event log file.
     */
    public synchronized void log(String s)
    {
        if (eventLogFilename != null)
        {
            eventNumber++;
            try
            {
				// With limiting on, every 50th message checks the file size. If the file exceeds
				// 2,000,000 bytes it is deleted and that message starts a new file, so the file
				// can grow past the limit by up to 49 messages.
				if (limitLength)
				{
					/* no reason to check filesize all the time. */
					if (eventNumber % 50 == 0)
					{
						File file = new File(eventLogFilename);
						if (file.length() > MAXIMUM_LOGFILE_LENGTH)
							file.delete();
					}
				}
				FileWriter f = new FileWriter(eventLogFilename, true);
                f.write(s +"\r\n");
                f.flush();
                f.close();
            }
            catch (IOException e) { }
        }
    }
}
