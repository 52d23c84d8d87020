package com.talrabex.insight.server;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;

/**
 * Class that logs various "events". These "events" currently include user authentications and failure to
 * authenticate.
 */
public class EventLog
{
    /**
     * Max allowable size for log file in bytes
     * @see java.io.File#length()
     */
    public final static long MAXIMUM_LOGFILE_LENGTH = 2000000;
    public final static String DEFAULT_LOGFILE_EXTENSION = ".txt";
    public final static String CSV_SEPARATOR = ",";
    
    /**
     * Counts calls to log() with a non-null filename; it drives the size check every 50 writes.
     */
    protected int eventNumber = 0;
    
    protected String eventLogFilename = null;

    protected boolean limitLength = false;

    // event constants
    public final static String AUTHENTICATED_STATUS = "Authenticated";
    public final static String AUTHENTICATING = "Authenticating";
    public final static String FAILURE_STATUS = "Invalid Login";
    public final static String AUTH_FAILURE_STATUS = "Not Authenticated";
    public final static String BOGUS_STATUS = "Mimic Session";
    public final static String OUTDATED_CLIENT = "Outdated client";
    public final static String COLLECTIONS = "Retrieving collections";
        
    /**
     * Create a new EventLog which can have the max size defined by the MAXIMUM_LOGFILE_LENGTH.
     *
     * @param eventLogFilename
     */
    public EventLog(String eventLogFilename)
    {
        this(eventLogFilename, true);
    }

    /**
     * Create a new EventLog which may or may not have a maximum length, depending on the value of limitLength.
     *
     * @param eventLogFilename
     * @param limitLength
     */
    public EventLog(String eventLogFilename, boolean limitLength)
    {
        this.eventLogFilename = eventLogFilename;
        this.limitLength = limitLength;
    }

    /**
     * Log a dated event to the log file.
     *
     * @param data The data to write to it.
     */
    public synchronized void logDated(String data)
    {
        log(Calendar.getInstance().getTime() + ": " + data);
    }
    
    /**
     * Log data to the log file, followed by a line break.
     */
    public synchronized void log(String stuffToLog)
    {
        if (eventLogFilename != null)
        {
            eventNumber++;

            try
            {
                // first check the length of the file and delete it if its too big
                // this only happens every 50 writes just to save processing
                if (limitLength && (eventNumber % 50 == 0))
                {
                    File f = new File(eventLogFilename);
                    long length = f.length();
                    if (length > MAXIMUM_LOGFILE_LENGTH)
                    {
                        // The whole log is deleted, not trimmed; the write below starts a new
                        // file.
                        f.delete();
                    }
                }

                // now create the new filewriter and write out the log
                FileWriter fw = new FileWriter(eventLogFilename, true);
                // Uses CRLF line endings whatever the platform.
                fw.write(stuffToLog + "\r\n");
                fw.flush();
                fw.close();
            }
            catch (IOException ioe)
            {
            }
        }
    }
    
}
