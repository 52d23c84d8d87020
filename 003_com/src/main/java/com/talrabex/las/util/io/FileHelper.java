/*
 * Builds the path of a zipped XML output file inside a destination directory, creating that
 * directory tree when it is missing.
 */
package com.talrabex.las.util.io;

import com.talrabex.las.LASException;
import com.talrabex.las.util.ExceptionUtil;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FileHelper {
	protected static final Log logger = LogFactory.getLog(FileHelper.class);
	/**
	 * Constructor
	 */
	public FileHelper() {
	}

	public static File createXMLZipFile(final String directoryPath, final String prefix, final String institutionId, final long collectionId, final String vcId) throws LASException {
		File outputFile = null;
		logger.debug("directory path: " + directoryPath);
		File destinationDir = null;
		if (directoryPath != null) {
			destinationDir = new File(directoryPath);
		} else {
			// The throw ends the method, so destinationDir is never used while null.
			ExceptionUtil.throwLASException("error.directory-path-required");
		}
		if (!destinationDir.exists()) {
			// Try to create it first
			boolean created = destinationDir.mkdirs();
			// Checking if the dir was successfully created
			if (!created) {
				ExceptionUtil.throwLASException("error.could-not-create-dest-dir", directoryPath);
			}
		}

		// After the directory and prefix, only two hyphens separate the parts, e.g. ("/exp",
		// "idx_", "inst1", 42, "vc7") gives "/exp/idx_inst1-42-vc7.xml.zip"; only the File object
		// is returned, and the file itself is not created.
		String outputFileName = directoryPath + File.separator + prefix + institutionId + "-" + collectionId + "-" + vcId + ".xml.zip";
		logger.debug(outputFileName);
		outputFile = new File(outputFileName);
		return outputFile;
	}
	
	public static String replaceMSCharacers(final String msCharString)
	{
		return "";
	}
}
