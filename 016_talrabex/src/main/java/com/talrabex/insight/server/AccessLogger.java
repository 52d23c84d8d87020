/*
 * Builds one CSV access record in memory and appends it to a log file whose name comes from
 * InsightUtilities.appendDateToFilename. logAccess replaces a null or empty host name, IP or
 * session ID with "UNAVAILABLE" and then calls getCsvAccessLogString. That method writes
 * CSVLogger's end-of-record output and a header stamped with the current date, then two fixed
 * fields and the caller's fields in a set order. logAccess drops I/O errors, so callers never see
 * a failed log write.
 */
package com.talrabex.insight.server;

import com.talrabex.insight.core.util.CSVLogger;

import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Date;

/**
 * Writes access log records in CSV format.
 */
public class AccessLogger
{
    public static final String LOG_FILE_EXTENSION =  ".txt";
    /**
     * Both this value and SERVER_TYPE are written as the first two data fields of every record,
     * ahead of the caller's log_type and serverType.
     */
    public static final String LOG_TYPE = "access";
    public static final String SERVER_TYPE = "JVA";

    public static final String SESSION_DEBUG = "debug";
    public static final String SESSION_UNKNOWN = "unknown";
    public static final String SESSION_NORMAL = "normal";
    public static final String SESSION_RESERVED = "reserved";
    public static final String SESSION_COMMUNAL = "communal";

    public static void logAccess(String filename, String loggingStatus, String log_type, String session_type,
                                 String userID, String userOrganizationID, String timeStamp,
                                 String hostName, String ip, String sessionID, String serverType,
                                 String logVersion, String user, String userOrganization, String protocol,
                                 String port)
    {
        // Any IOException from opening the file, building the record or writing it is caught below
        // and dropped.
        try
        {
          	String logFileName = InsightUtilities.appendDateToFilename(filename, LOG_FILE_EXTENSION);
            // The true flag opens the file for append, so earlier records in the same file are
            // kept.
            FileWriter fw = new FileWriter(logFileName, true);
            // Only these three fields get a fallback: for example, ip "" becomes "UNAVAILABLE",
            // while a null user passes through unchanged.
            String accessLogString = getCsvAccessLogString(loggingStatus, log_type, session_type, userID, userOrganizationID, timeStamp,
									hostName != null && !hostName.equals("") ? hostName : "UNAVAILABLE",
									ip != null && !ip.equals("") ? ip : "UNAVAILABLE",
									sessionID != null && !sessionID.equals("") ? sessionID : "UNAVAILABLE",
									serverType, logVersion, user, userOrganization, protocol, port);
	        fw.write(accessLogString);
            fw.flush();
            fw.close();
        }
        catch (IOException ioe)
        {
        }
    }
    
    /**
     * Field order differs from parameter order: loggingStatus is written after userID, and ip
     * comes before hostName.
     */
    public static String getCsvAccessLogString(String loggingStatus, String log_type, String session_type,
            String userID, String userOrganizationID, String timeStamp,
            String hostName, String ip, String sessionID, String serverType,
            String logVersion, String user, String userOrganization, String protocol,
            String port) throws IOException
    {
		// The record is buffered in memory so that logAccess writes it to the file in a single
		// call.
		StringWriter csvLogger = new StringWriter();
		
		// This runs before the header, so each record opens with CSVLogger's end-of-record output.
		CSVLogger.writeEndOfRecord(csvLogger);
		// write required header
		CSVLogger.writeFirstRecord(csvLogger, new Date());
		
		// perform writes
		CSVLogger.write(csvLogger, LOG_TYPE);
		CSVLogger.write(csvLogger, SERVER_TYPE);
		CSVLogger.write(csvLogger, log_type);
		CSVLogger.write(csvLogger, session_type);
		CSVLogger.write(csvLogger, userID);
		CSVLogger.write(csvLogger, loggingStatus);
		CSVLogger.write(csvLogger, userOrganizationID);
		CSVLogger.write(csvLogger, timeStamp);
		// A program reading the file must follow this write order, not the parameter list, where
		// hostName comes before ip.
		CSVLogger.write(csvLogger, ip);
		CSVLogger.write(csvLogger, hostName);
		CSVLogger.write(csvLogger, sessionID);
		CSVLogger.write(csvLogger, serverType);
		CSVLogger.write(csvLogger, logVersion);
		CSVLogger.write(csvLogger, user);
		CSVLogger.write(csvLogger, userOrganization);
		CSVLogger.write(csvLogger, protocol);
		CSVLogger.write(csvLogger, port);
		
		return csvLogger.toString();
    }

}
