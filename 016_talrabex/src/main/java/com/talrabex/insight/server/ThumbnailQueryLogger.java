/*
 * Appends one CSV record per search query to a dated log file, and can also build a multi-line,
 * human-readable summary of a query. The short logSearchQuery fills every identity field with
 * "UNKNOWN" and hands off to the full overload. That overload skips special queries, builds the
 * record with getCsvSearchLogString and appends it to the file. getCsvSearchLogString writes fixed
 * fields through CSVLogger and then lets the query append its own fields. getSearchLogString is
 * separate and is not used by the logging path.
 */
package com.talrabex.insight.server;

import com.talrabex.insight.core.util.CSVLogger;

import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Date;

// search log
//
// appends one CSV record per query to a log file named with the current date
//
// WARNING this class is designed to fail silently: I/O errors while
// writing the log are ignored.

public class ThumbnailQueryLogger
{
    public static int MAX_CRITERIA_COUNT = 3;


    public static final String LOG_FILE_EXTENSION = ".txt";
    public static final String LOG_TYPE   = "query";         // records format:
                                       //   date, logType, server
                                       //   externalUsername, internalUsername, UserGroup
                                       //   collectionName
                                       //   query string, client address
                                       //   followed by the query's own CSV fields

    public static final String SERVER_TYPE_JVA = "JVA";
    public static final String SERVER_TYPE_BROWSER = "Browser";



    public ThumbnailQueryLogger() {}


    public static void logSearchQuery(String logFileName, String serverType, ThumbnailQuery query)
    {
        if (query != null)
        {
            // With a query present, the collection name comes from the query itself, and the five
            // identity fields are filled with the literal "UNKNOWN".
            logSearchQuery(logFileName, serverType, query, query.getCollectionName(), "UNKNOWN", "UNKNOWN",
                           "UNKNOWN", "UNKNOWN", "UNKNOWN");
        }
        else
        {
            // A null query is still logged, with an empty collection name. getCsvSearchLogString
            // then writes only the fixed fields and no query fields.
            logSearchQuery(logFileName, serverType, query, "", "UNKNOWN", "UNKNOWN",
                           "UNKNOWN", "UNKNOWN", "UNKNOWN");
        }
    }


    public static void logSearchQuery(String logFileName, String serverType, ThumbnailQuery query, String collectionName,
                                      String externalUsername, String internalUsername, String userGroup,
                                      String clientAddress, String formattedQueryString)
    {
        try
        {
            // queries starting with an object indicator criterion are not logged
            boolean isSpecialQuery = (query != null &&
                                      query.criteria != null && query.criteria.length > 0 &&
                                      query.criteria[0] instanceof ObjectIndicatorFieldCriterion);

            if (!isSpecialQuery)
            {
                // The file name is derived on every call through appendDateToFilename with the
                // ".txt" extension. FileWriter's append flag (true) makes records build up rather
                // than overwrite the file.
                logFileName = InsightUtilities.appendDateToFilename(logFileName, LOG_FILE_EXTENSION);
                FileWriter writer = new FileWriter(logFileName, true);
                writer.write(getCsvSearchLogString(query, serverType, collectionName, externalUsername,
                                                   internalUsername, userGroup, clientAddress, formattedQueryString));
                writer.flush();
                writer.close();
            }
        }
        catch (IOException exc)
        {
            // silently ignore
        }
    }


    public static String getSearchLogString(ThumbnailQuery query, String collectionName,String externalUsername, String internalUsername, String userGroup)
    {
        // 50 is only the buffer's starting capacity; StringBuffer grows as needed.
        StringBuffer querySummary = new StringBuffer(50);
        Date today = new Date();

        querySummary.append("\n------------------------------");

        querySummary.append("\n" +  today + ":");

        if(collectionName != null && collectionName.length() > 0)
            querySummary.append("\nCollection name: " + collectionName);

        querySummary.append("\nUser identity:");
        querySummary.append("\n[ext:" + externalUsername + "]-[int:" + internalUsername + "]-[UsrGrp:" + userGroup + "]");

        try
        {
            // String concatenation turns a null query into the text "null". Any exception or error
            // thrown by the query's toString is caught below, and its stack trace is logged in
            // place of the query.
            querySummary.append("\n" + query);
        }
        catch(Exception e)
        {
            querySummary.append("\nException while constructing log string:\n" + InsightUtilities.getStackTrace(e));
        }
        catch(Error e)
        {
            querySummary.append("\nError while constructing log string:\n" + InsightUtilities.getStackTrace(e));
        }

        return querySummary.toString();
    }


    public static String getCsvSearchLogString(ThumbnailQuery query, String serverType, String collectionName, String externalUsername, String internalUsername, String userGroup, String clientAddress, String formattedQueryString) throws IOException
    {
        StringWriter writer = new StringWriter();

        // The end-of-record marker is written before the date field, so each appended string
        // begins by terminating whatever precedes it in the file.
        CSVLogger.writeEndOfRecord(writer);
        // writeFirstRecord takes the current Date, which becomes the leading date column described
        // next to LOG_TYPE.
        CSVLogger.writeFirstRecord(writer, new Date());

        // write type, server
        CSVLogger.write(writer, LOG_TYPE);
        CSVLogger.write(writer, serverType);
        CSVLogger.write(writer, externalUsername);
        CSVLogger.write(writer, internalUsername);
        CSVLogger.write(writer, userGroup);

        CSVLogger.write(writer, collectionName);

        // The formatted query string comes before the client address, matching the column order
        // listed next to LOG_TYPE.
        CSVLogger.write(writer, formattedQueryString);
        CSVLogger.write(writer, clientAddress);

        if (query != null)
            query.toCsvString(writer);

        return writer.toString();
    }





} // end public class ThumbnailQueryLogger
