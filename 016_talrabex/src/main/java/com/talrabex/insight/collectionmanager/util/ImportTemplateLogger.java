package com.talrabex.insight.collectionmanager.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Appends timestamped entries to a plain text file and creates missing parent folders as needed.
 */
public class ImportTemplateLogger {

    public static final String LOG_FILE_EXTENSION = ".txt";
    
	/**
	 * log - writes log message to file.
	 * @param fileName File name where this message is written.
	 * @param message String message to write to log file
	 */
	public static void log(String fileName, String message){
	    try{
	        // The timestamp includes the weekday and month names, so it follows the default
	        // locale.
	        String timeStamp = new SimpleDateFormat("EEEE, MMMM d, yyyy h:mm:ss a").format(new Date());
	        
	        File logFile = new File(fileName);
	        File parentDir = logFile.getParentFile(); 
	        // A null parent means the file name has no folder part, so it goes in the working
	        // directory.
	        if(parentDir != null && parentDir.exists() == false){
	            parentDir.mkdirs();
	        }
	        
	        //appends to the file.
	        FileWriter writer = new FileWriter(logFile, true);
	        writer.write("[" + timeStamp +"]\n");
	        writer.write("\n" + message + "\n\n");
	        writer.flush();
	        writer.close();
	    }
	    catch(IOException ex){
	        ex.printStackTrace();
	    }
	}

}
