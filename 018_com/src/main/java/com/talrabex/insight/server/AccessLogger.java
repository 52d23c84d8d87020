package com.talrabex.insight.server;

import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Date;

/**
 * Logs information about user activity on the Insight-server.
 */
public class AccessLogger {

  /**
   * The file name extension for access logs.
   */
  public static final String LOG_FILE_EXTENSION = ".txt";

  /**
   * The value of the third field of each log file record (the log type).
   */
  public static final String LOG_TYPE = "access";

  /**
   * The value of the fourth field of each log file record (the server type).
   */
  public static final String SERVER_TYPE = "JVA";

  /**
   * Session type labels; "unkown" is the literal value written, so keep its spelling if records
   * are matched against it.
   */
  public static final String SESSION_DEBUG = "debug";
  public static final String SESSION_UNKOWN = "unkown";
  public static final String SESSION_NORMAL = "normal";
  public static final String SESSION_RESERVED = "reserved";
  public static final String SESSION_COMMUNAL = "communal";


  /**
   * This method writes all of the fields to the given filename and appends the date to the end.
   * This filenameWOExt needs to include the path to the filename as well. Following is an example
   * of what a filenameWOExt may be:  /opt/insight5/logs/access  This file extension being .txt and
   * the date appended to the filename.
   */
  public static void logAccess(String filenameWOExt,
      String userName,
      String institution,
      String collection,
      String ipAddress,
      String sessionType,
      String searchString,
      String appName,
      String serverName,
      String serverIPAddr,
      String appServerType,
      String appServerID,
      String tcmServerID,
      String failoverServerID,
      String failoverServerAddr,
      String sessionTime) {
    // Failures to open, write or close the file are ignored, so logging never interrupts the
    // caller.
    try {
      // The true argument opens in append mode, so each call adds one record to the dated file.
      FileWriter fw =
          new FileWriter(InsightUtilities.appendDateToFilename(filenameWOExt, LOG_FILE_EXTENSION),
              true);
      // The record string begins with the end-of-record sequence, so every record starts on a
      // fresh line.
      fw.write(
          getCsvAccessLogString(userName, institution, collection, ipAddress, sessionType,
              searchString, appName, serverName, serverIPAddr, appServerType,
              appServerID, tcmServerID, failoverServerID, failoverServerAddr, sessionTime));
      fw.flush();
      fw.close();
    }
    catch (IOException e) {
    }
  }


  /**
   * This method returns a CSV-style String record for the purpose of logging access
   * information.
   */
  public static String getCsvAccessLogString(
      String userName,
      String institution,
      String collection,
      String ipAddress,
      String sessionType,
      String searchString,
      String appName,
      String serverName,
      String serverIPAddr,
      String appServerType,
      String appServerID,
      String tcmServer,
      String failoverServerID,
      String failoverServerAddr,
      String sessionTime)
          throws IOException {
    // Builds one tab-separated record: a leading newline, the current date, the log type, the
    // server type, then the supplied fields.
    StringWriter sw = new StringWriter();

    // The end-of-record is written first, not last, so appending to an existing file starts a new
    // line.
    CSVLogger.writeEndOfRecord(sw);
    // Only the date field has no leading separator; every later write() adds one before its value.
    CSVLogger.writeFirstRecord(sw, new Date());
    CSVLogger.write(sw, LOG_TYPE);
    CSVLogger.write(sw, SERVER_TYPE);
    CSVLogger.write(sw, institution);
    CSVLogger.write(sw, collection);
    CSVLogger.write(sw, ipAddress);
    CSVLogger.write(sw, userName);
    CSVLogger.write(sw, sessionType);
    CSVLogger.write(sw, searchString);
    // The server name comes before the application name here, which is the reverse of the
    // parameter order; readers of the log depend on this column order.
    CSVLogger.write(sw, serverName);
    CSVLogger.write(sw, appName);
    CSVLogger.write(sw, serverIPAddr);
    CSVLogger.write(sw, appServerType);
    CSVLogger.write(sw, appServerID);
    CSVLogger.write(sw, tcmServer);
    CSVLogger.write(sw, failoverServerID);
    CSVLogger.write(sw, failoverServerAddr);
    CSVLogger.write(sw, sessionTime);
    return sw.toString();
  }
}
