/*
 * Builds one CSV access record per call and appends it to a session log file for a collection.
 * logAccess asks the infrastructure for the session log file name for the session type and
 * collection. It joins that name to the log directory and date-stamps it. It then appends the row
 * built by getCsvAccessLogString, with the caller machine fixed to "UNKNOWN" and a fixed source
 * label. An IOException while writing is caught and ignored, so a write failure does not reach the
 * caller.
 */
package com.talrabex.insight.browser.core;

import com.talrabex.insight.core.util.CSVLogger;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.TrinityCollectionInfo;

import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Date;

/**
 * Appends CSV access records to the session log file of a collection.
 */
public class BrowserInsightAccessLogger
{
  /**
   * LOG_TYPE and SERVER_TYPE fill the two columns written right after the timestamp in every
   * record.
   */
  public static final String LOG_TYPE = "access";
  public static final String SERVER_TYPE = "Browser";
  public static final String SESSION_DEBUG = "debug";
  public static final String SESSION_UNKNOWN = "unknown";
  public static final String SESSION_NORMAL = "normal";
  public static final String SESSION_RESERVED = "reserved";
  public static final String SESSION_COMMUNAL = "communal";
  public static final String LOG_FILE_EXTENSION = ".txt";

  public static void logAccess(BrowserInsightInfrastructure infrastructure,
      String sessionType, TrinityCollectionInfo collectionInfo,
      String userAccessToken, String collectionAction, String objectID,
      String objectGroup, String eventDescription)
  {
    try
    {
        String sessionFile =
            infrastructure.getSessionLogFile(sessionType, collectionInfo);

        // Nothing is written when no session file is mapped for this session type and collection,
        // or when session log mode is off.
        if (sessionFile != null && infrastructure.getSessionLogMode())
        {

          String path = infrastructure.getSessionAndLogDirectory() + sessionFile;
          String fullLogPathWithName =
              InsightUtilities.appendDateToFilename(path, LOG_FILE_EXTENSION);
          // The second argument opens the file in append mode, so earlier records stay and the
          // file is created if it does not yet exist.
          FileWriter writer = new FileWriter(fullLogPathWithName, true);
          String logString = getCsvAccessLogString(
              collectionInfo.getCollectionName(),
              BrowserInsightHelper.getHostAddress(),
              "UNKNOWN",
              userAccessToken,
              collectionInfo.getUserName(),
              collectionInfo.getUserGroupName(),
              collectionInfo.getInstitutionID(),
              collectionInfo.getCollectionID(),
              collectionInfo.getVCID(),
              Integer.toString(collectionInfo.getProfileID()),
              "BrowserInsightTrinityProxy", // source
              collectionAction,
              objectID,
              objectGroup,
              eventDescription);
          writer.write(logString);
          writer.flush();
          writer.close();
        }
    }
    catch (IOException ioe){}
  }
  
  /**
   * Fields are written in a fixed column order that differs from the parameter order, so readers
   * of the log depend on the write sequence below, not on this signature.
   */
  public static String getCsvAccessLogString(
      String collectionName,
      String callerIP,
      String callerMachine,
      String callerName,
      String userName,
      String userGroupName,
      String institutionID,
      String collectionID,
      String vcID,
      String profileID,
      String source,
      String action,
      String objectID,
      String objectGroup,
      String event) throws IOException
  {
    StringWriter writer = new StringWriter();

    // The end-of-record call comes before the timestamped first field, so each record is preceded
    // by the separator rather than followed by one.
    CSVLogger.writeEndOfRecord(writer);
    CSVLogger.writeFirstRecord(writer, new Date());
    CSVLogger.write(writer, LOG_TYPE); // type
    CSVLogger.write(writer, SERVER_TYPE); // server
    CSVLogger.write(writer, callerIP);
    CSVLogger.write(writer, callerMachine);
    CSVLogger.write(writer, callerName);
    CSVLogger.write(writer, collectionName);
    CSVLogger.write(writer, userName);
    CSVLogger.write(writer, userGroupName);
    // collectionID is written before institutionID, the reverse of their parameter order.
    CSVLogger.write(writer, collectionID);
    CSVLogger.write(writer, institutionID);
    CSVLogger.write(writer, vcID);
    CSVLogger.write(writer, profileID);
    CSVLogger.write(writer, source);
    CSVLogger.write(writer, action);
    CSVLogger.write(writer, objectID);
    CSVLogger.write(writer, objectGroup);
    CSVLogger.write(writer, event);

    return writer.toString();
  }

}
