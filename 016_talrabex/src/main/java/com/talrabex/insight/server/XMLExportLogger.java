/*
 * Builds one CSV record per export and appends it to a dated log file, ignoring any IOException
 * along the way. logXMLExport opens the file in append mode and writes the string produced by
 * getCsvSearchLogString. That method fixes the column order, which differs from its parameter
 * order. Counts are turned into text, and the constant ACTION ends every record.
 */
package com.talrabex.insight.server;

import com.talrabex.insight.core.util.CSVLogger;

import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Date;

// export log
//
public class XMLExportLogger
{
    public static final String LOG_FILE_EXTENSION = ".txt";
    public static final String LOG_TYPE   = "export";
    public static final String SERVER_TYPE = "JVA";
    public static final String ACTION = "Export"; // last field of export records



    public XMLExportLogger() {}


    public static void logXMLExport(String logFileName, String collectionName, String externalUsername, String internalUsername,
                                    String userGroup, String groupName, String clientAddress, String resolution,
                                    String format, String status, int objectCount, long byteCount, int formatCount,
                                    String formattedQueryString)
    {
        try
        {
            // The dated name is derived on each call, and the append flag keeps earlier records in
            // the file.
            logFileName = InsightUtilities.appendDateToFilename(logFileName, LOG_FILE_EXTENSION);
            FileWriter writer = new FileWriter(logFileName, true);

            writer.write(getCsvSearchLogString(
              collectionName, externalUsername, internalUsername, userGroup, groupName, clientAddress, resolution,
              format, status, objectCount, byteCount, formatCount, formattedQueryString));

            writer.flush();
            writer.close();
        }
        catch (IOException exc)
        {
            // silently ignore
        }
    }

    public static String getCsvSearchLogString(String collectionName,String externalUsername, String internalUsername,
                                               String userGroup, String groupName, String clientAddress, String resolution,
                                               String format, String status, int objectCount, long byteCount, int formatCount,
                                               String formattedQueryString) throws IOException
    {
        StringWriter writer = new StringWriter();

        // Like the query log, each record opens with the end-of-record marker and then the current
        // date.
        CSVLogger.writeEndOfRecord(writer);
        CSVLogger.writeFirstRecord(writer, new Date());

        CSVLogger.write(writer, LOG_TYPE);
        CSVLogger.write(writer, SERVER_TYPE);

        CSVLogger.write(writer, externalUsername);
        CSVLogger.write(writer, internalUsername);
        CSVLogger.write(writer, userGroup);
        CSVLogger.write(writer, collectionName);
        CSVLogger.write(writer, groupName);
        CSVLogger.write(writer, clientAddress);
        // Format is written before resolution, although the parameters take resolution first.
        // Readers of the file depend on this column order.
        CSVLogger.write(writer, format);
        CSVLogger.write(writer, resolution);
        CSVLogger.write(writer, status);
        // Numbers are turned into text by concatenation; for example, byteCount 1048576 is written
        // as "1048576".
        CSVLogger.write(writer, "" + objectCount);
        CSVLogger.write(writer, "" + byteCount);
        // The query string sits between the byte count and the format count, not at the end of the
        // record.
        CSVLogger.write(writer, formattedQueryString);
        CSVLogger.write(writer, "" + formatCount);
        CSVLogger.write(writer, ACTION);

        return writer.toString();
    }

} // end public class XMLExportLogger
