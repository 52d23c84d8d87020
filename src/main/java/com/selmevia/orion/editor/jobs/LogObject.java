package com.selmevia.orion.editor.jobs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * The log of one background run (an import, a merge ...): lines go to the file
 * &lt;logDir&gt;/&lt;name&gt;.log, each with its time, and to the application log.
 */
public class LogObject {

	private static final Logger logger = Logger.getLogger(LogObject.class);

	private final File logFile;

	/**
	 * With append false an earlier log of that name is replaced.
	 */
	public LogObject(String logDir, String name, boolean append) {
		File dir = new File(logDir);
		// Missing parent folders are created; an existing folder is left as it is.
		dir.mkdirs();
		logFile = new File(dir, name + ".log");
		if (!append && logFile.exists()) {
			logFile.delete();
		}
	}

	/**
	 * A log written to the application log only.
	 */
	public LogObject() {
		logFile = null;
	}

	public File getLogFile() {
		return logFile;
	}

	/**
	 * Synchronized so tasks sharing this object write whole lines one after the other.
	 */
	public synchronized void log(String message) {
		logger.info(message);
		if (logFile == null) {
			return;
		}
		try {
			// The file is opened in append mode and closed for every line. A write failure is only
			// logged and never reaches the caller.
			Writer out = new OutputStreamWriter(new FileOutputStream(logFile, true), "UTF-8");
			try {
				out.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "\t" + message + "\n");
			} finally {
				out.close();
			}
		} catch (IOException e) {
			logger.error("Could not write to " + logFile, e);
		}
	}
}
