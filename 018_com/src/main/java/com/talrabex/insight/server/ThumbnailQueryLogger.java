/*
 * Builds one CSV record per thumbnail search and appends it to a log file with a date-based name.
 * The three-argument logSearchQuery has no client details, so it passes "UNKNOWN" for each
 * identity field and calls the full overload. The full overload drops queries whose first
 * criterion is an ObjectIndicatorFieldCriterion, formats the record with getCsvSearchLogString and
 * appends it to the file. getSearchLogString builds a readable multi-line form instead, and the
 * logging path shown here does not call it.
 */
package com.talrabex.insight.server;

import com.talrabex.insight.core.util.CSVLogger;

import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Date;

/**
* Contains the utility functions and constants needed
* to print thumbnail searches to file.
* <p>
* NB: This class is not intended to be instantiated.
*/
public class ThumbnailQueryLogger {

	public static int MAX_CRITERIA_COUNT = 3;
	public static final String LOG_FILE_EXTENSION = ".txt";
	public static final String LOG_TYPE = "query";
	public static final String SERVER_TYPE_JVA = "JVA";
	public static final String SERVER_TYPE_BROWSER = "Browser";

	public static void logSearchQuery(String logFilename, String serverType, ThumbnailQuery tq)
	{
		if (tq != null) {
			logSearchQuery(	
				logFilename, serverType, tq,
				tq.getCollectionName(),  				
				"UNKNOWN", "UNKNOWN", "UNKNOWN", "UNKNOWN", "UNKNOWN");
		} else {
			// With no query there is no collection name to read, so an empty name is logged.
			logSearchQuery(	
				logFilename, serverType, tq,
				"",  				
				"UNKNOWN", "UNKNOWN", "UNKNOWN", "UNKNOWN", "UNKNOWN");
		}
	}

	public static void logSearchQuery(	
		String logFilename, String serverType, ThumbnailQuery tq,
		String collectionName, 
		String hostIPAddress, String extIPAddress, String intIPAddress, 
		String userGroupName, String username)
	{
		try {
			// The checks run in order, so a null query or empty criteria array stops before
			// criteria[0] is read; such queries are still logged.
			if (	(tq != null) && 
					(tq.criteria != null) && 
					(tq.criteria.length > 0) &&
					(tq.criteria[0] instanceof ObjectIndicatorFieldCriterion))
			{
				// Queries starting with an object indicator criterion are not logged.
				return;
			}

			String datedLogFilename = InsightUtilities.appendDateToFilename(logFilename,LOG_FILE_EXTENSION);

			// The true flag opens the file for appending, so records written earlier in the day
			// are kept.
			FileWriter f = new FileWriter(datedLogFilename,true);
			f.write(getCsvSearchLogString(	tq, serverType, 
											collectionName, 
											hostIPAddress, extIPAddress, intIPAddress, 
											userGroupName, username));
			f.flush();
			f.close();
		} catch (IOException e) {
		}
	}

	public static String getSearchLogString(ThumbnailQuery tq, String collectionName,  String extIPAddress, String intIPAddress, String userGroupName) {

		StringBuffer build = new StringBuffer(50);

		build.append( "\n------------------------------");
		// Date.toString stamps the entry in the JVM's default time zone.
		build.append( "\n"+new Date()+":");
		if ((collectionName != null) && (collectionName.length() > 0)) {
			build.append( "\nCollection name: "+collectionName);
		}
		build.append( "\nUser identity:");
		build.append( "\n[ext:"+extIPAddress+"]-"+
						"[int:"+intIPAddress+"]-"+
						"[UsrGrp:"+userGroupName+"]");
		
		// Any Exception or Error from the query's toString is written into the entry, so the
		// header lines are still returned.
		try {
			build.append( "\n"+tq);
		} catch (Exception exc) {
			build.append( "\nException while constructing log string:\n"+InsightUtilities.getStackTrace(exc));
		} catch (Error err) {
			build.append( "\nError while constructing log string:\n"+InsightUtilities.getStackTrace(err));
		}
		return build.toString();
	}

	public static String getCsvSearchLogString(ThumbnailQuery tq, String serverType, 
			String collectionName,  
			String hostIPAddress, String extIPAddress, String intIPAddress, 
			String userGroupName, String username)
				throws IOException
	{

		StringWriter build = new StringWriter();

		// The end-of-record marker is written before the fields, not after them.
		CSVLogger.writeEndOfRecord(build);
		CSVLogger.writeFirstRecord(build,new Date());
		CSVLogger.write(build,LOG_TYPE);
		CSVLogger.write(build,serverType);
		CSVLogger.write(build,hostIPAddress);
		CSVLogger.write(build,extIPAddress);
		CSVLogger.write(build,intIPAddress);
		CSVLogger.write(build,collectionName);
		CSVLogger.write(build,username);
		CSVLogger.write(build,userGroupName);
		
		// A null query yields a record with only the header fields.
		if (tq != null) {
			tq.toCsvString(build);
		}

		return build.toString();
	}	
}
