/*
 * Appends one CSV record per image export to a log file that carries a date in its name.
 * logXMLExport works out the file name, then writes the record that getCsvSearchLogString builds
 * in memory. The record starts with a date, followed by fixed log, server and action tags and the
 * export details, in a set column order.
 */
package com.talrabex.insight.server;

import com.talrabex.insight.core.util.CSVLogger;

import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Date;

public class XMLExportLogger{
	public static final String LOG_FILE_EXTENSION = ".txt";
	public static final String LOG_TYPE = "export";
	public static final String SERVER_TYPE = "JVA";
	public static final String ACTION = "Export";

	public XMLExportLogger() {
		
		super();		
	}
	
	public static void logXMLExport(String logFilename, 
									 String collectionName,
									 String hostIPAddress, 
									 String extIPAddress, 
									 String intIPAddress, 
									 String username, 
									 String userGroupName, 
									 String institutionID, 
									 String collectionID, 
									 String vcID,
									 int profileID,
									 long exportImageID,
									 int exportResolution,
									 String exportImageUrl)
	{
		// Any IOException is caught and ignored, so a failed log write never reaches the caller.
		try{
			
			// The dated name is built from the base name and the ".txt" extension, giving one log
			// file per date stamp.
			String datedLogFilename = InsightUtilities.appendDateToFilename(logFilename, LOG_FILE_EXTENSION);
			// The true argument opens the file in append mode, so each export adds a record
			// instead of overwriting earlier ones.
			FileWriter f = new FileWriter(datedLogFilename, true);
			f.write(getCsvSearchLogString(collectionName,
										hostIPAddress,
										extIPAddress,
										intIPAddress,
										username,
										userGroupName,
										institutionID,
										collectionID, 
										vcID,
										profileID,
										exportImageID,
										exportResolution,
										exportImageUrl));
			f.flush();
			f.close();
		}catch (IOException ioe){}
		
	}

	public static String getCsvSearchLogString(String collectionName, 
											   String hostIPAddress, 
											   String extIPAddress,
											   String intIPAddress, 
											   String username,
											   String userGroupName, 
											   String institutionID, 
											   String collectionID, 
											   String vcID,
											   int profileID,
											   long exportImageID,
											   int exportResolution,
											   String exportImageUrl)
			throws java.io.IOException
	{
			// The whole record is built in a StringWriter first, so the file gets it in a single
			// write call.
			StringWriter build = new StringWriter();
			// An end-of-record marker is written ahead of the fields, not after them.
			CSVLogger.writeEndOfRecord(build);
			// The current time becomes the record's first field.
			CSVLogger.writeFirstRecord(build, new Date());
			CSVLogger.write(build, LOG_TYPE); //LOG_TYPE: export
			CSVLogger.write(build, SERVER_TYPE); // SERVER_TYPE: JVA
			CSVLogger.write(build, hostIPAddress); // hostIPAddress : hostIPAddress
			CSVLogger.write(build, extIPAddress); // extIPAddress: extIPAddress
			CSVLogger.write(build, intIPAddress); // intIPAddress: intIPAddress
			CSVLogger.write(build, collectionName); // collectionName
			CSVLogger.write(build, username); // username
			CSVLogger.write(build, userGroupName); // usergroup
			CSVLogger.write(build, collectionID); // collectionID
			CSVLogger.write(build, institutionID); // institutionID
			CSVLogger.write(build, vcID); // vcID
			// Numbers are turned into strings by concatenation, so profile 42 is written as "42".
			CSVLogger.write(build, profileID + ""); // profileID
			CSVLogger.write(build, exportImageID + ""); // exportImageID
			// The URL comes before the resolution here, the reverse of their parameter order, and
			// log readers depend on this column order.
			CSVLogger.write(build, exportImageUrl); // exportImageURL
			CSVLogger.write(build, exportResolution + ""); // exportRes
			CSVLogger.write(build, ACTION); // action: Export
			return build.toString();
	}	
}
