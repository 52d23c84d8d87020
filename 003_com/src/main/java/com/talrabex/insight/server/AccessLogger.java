package com.talrabex.insight.server;

import com.talrabex.insight.core.util.CSVLogger;

import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Date;

/**
 * Appends one CSV record per access to a log file named with the current date.
 */
public class AccessLogger
{
    public static final String LOG_FILE_EXTENSION = ".txt";
    public static final String LOG_TYPE = "access";
    public static final String SERVER_TYPE = "JVA";

    //
    // Session Types
    //
    public static final String SESSION_DEBUG = "debug";
    public static final String SESSION_UNKNOWN = "unknown";
    public static final String SESSION_NORMAL = "normal";
    public static final String SESSION_RESERVED = "reserved";
    public static final String SESSION_COMMUNAL = "communal";


    /**
     * Writes a new record in the access logger.
     *
     * @param logFilename The complete filename (including path) to the file where the record will be logged.
     * @param collectionName The collection name.
     * @param hostIPAddress The IP address of the accessing host, or null
     * @param extIPAddress The external IP address, if any.
     * @param intIPAddress The internal IP address, if any.
     * @param username The user name, can be null.
     * @param userGroupName The user group name, can be null.
     * @param institutionID The institution id if any(can be null).
     * @param collectionID The collection id, if any.
     * @param vcID The VirtualCollection id if any, can be null.
     * @param profileID The LunaInsight user profile id, if one exists.
     * @param connectionPoolName Name of the connection pool.
     * @param connectionPoolSize Size of the connection pool.
     * @param sessionType The type of session that was just ended (reserved, communal, debug, normal, unknown)
     * @param status The status of the connection.
     * @param msg Information about the error, if available.  Otherwise null.
     */
    public static void logAccess(String logFilename, String collectionName,
    							 String hostIPAddress, String extIPAddress, String intIPAddress,
                                 String username, String userGroupName,
                                 String institutionID, String collectionID, String vcID,
                                 String profileID, String connectionPoolName,
                                 String connectionPoolSize, String sessionType, String status, String msg)
    {
	    try
	    {
		    // The date is added to the name, so each day's records go to their own file.
		    logFilename = InsightUtilities.appendDateToFilename(logFilename, LOG_FILE_EXTENSION);
    	   	// Opened in append mode so earlier records in the day's file are kept.
    	   	FileWriter f = new FileWriter(logFilename, true);
    	   	// Empty or null institution, collection and virtual collection ids are logged as
    	   	// UNAVAILABLE so those columns are never blank; the other fields are written as given.
    	   	f.write(getCsvAccessLogString(collectionName, hostIPAddress, extIPAddress, intIPAddress, username, userGroupName,
    	   			(institutionID == null || institutionID.equals("")) ? "UNAVAILABLE" : institutionID,
    	   			(collectionID == null || collectionID.equals("")) ? "UNAVAILABLE" : collectionID,
    	   			(vcID == null || vcID.equals("")) ? "UNAVAILABLE" : vcID,
    	   			profileID, connectionPoolName, connectionPoolSize, sessionType, status, msg));
    	   	f.flush();
    	   	// An IOException from write or flush skips close, and it is swallowed, so a logging
    	   	// failure never reaches the caller.
    	   	f.close();
        }
        catch(IOException exc)
        {
        	//error on log entry, but nothing to do
		}
    } //end logAccess

    /**
     *  Builds the CSV record for an access log entry:
     * 	DateTime,<LogType>,<ServerType>,<HostIP>,<ExtIP>,<IntIP>,<Collectionname>,<Username>,<UserGroupname>,
     *  <CollectionID>,<InstitutionID>,<vcID>,<ProfileID>,<ConnectionPoolName>,<PoolSize>,<SessionType>,<AccessStatus>,<Message>
     *
     * @param collectionName The collection name.
     * @param hostIPAddress The IP address of the accessing host, or null
     * @param extIPAddress The external IP address, if any.
     * @param intIPAddress The internal IP address, if any.
     * @param username The user name, can be null.
     * @param userGroupName The user group name, can be null.
     * @param institutionID The institution id if any(can be null).
     * @param collectionID The collection id, if any.
     * @param vcID The VirtualCollection id if any, can be null.
     * @param profileID The LunaInsight user profile id, if one exists.
     * @param connectionPoolName Name of the connection pool.
     * @param connectionPoolSize Size of the connection pool.
     * @param sessionType The type of session that was just ended (reserved, communal, debug, normal, unknown)
     * @param status The status of the connection.
     * @param msg Information about the error, if available.  Otherwise null.
     * @return The CSV log line representation.
     * @throws IOException if there is a problem.
     */
    public static String getCsvAccessLogString(String collectionName, String hostIPAddress, String extIPAddress, String intIPAddress,
            String username, String userGroupName, String institutionID, String collectionID, String vcID, String profileID,
            String connectionPoolName, String connectionPoolSize, String sessionType, String status, String msg)
            			throws IOException
    {
    	StringWriter  build = new StringWriter();
        // The end-of-record marker is written first, so each record starts on a new line and none
        // is left after the last one in the file.
        CSVLogger.writeEndOfRecord(build);
     	CSVLogger.writeFirstRecord(build, new Date());
     	CSVLogger.write(build, LOG_TYPE);
     	CSVLogger.write(build, SERVER_TYPE);
     	CSVLogger.write(build, hostIPAddress);
     	CSVLogger.write(build, extIPAddress);
     	CSVLogger.write(build, intIPAddress);
     	CSVLogger.write(build, collectionName);
     	CSVLogger.write(build, username);
     	CSVLogger.write(build, userGroupName);
     	// Collection id is written before institution id, matching the documented column order,
     	// not the parameter order.
     	CSVLogger.write(build, collectionID);
     	CSVLogger.write(build, institutionID);
     	CSVLogger.write(build, vcID);
     	CSVLogger.write(build, profileID);
     	CSVLogger.write(build, connectionPoolName);
     	CSVLogger.write(build, connectionPoolSize);
     	CSVLogger.write(build, sessionType);
     	CSVLogger.write(build, status);
     	CSVLogger.write(build, msg);
     	return build.toString();
   }

} //end AccessLogger
