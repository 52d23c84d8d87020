/*
 * Writes an existing ZIP file again through a ZipHelper, and overrides only output setup and
 * closing from LASZipWriter. initOutForZIP opens the archive at the given path, and close() closes
 * it again, doing nothing if it was never opened.
 */
package com.talrabex.las.util.io;

import com.talrabex.las.LASException;
import com.selmevia.publisher.common.io.ZipHelper;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * LASZipUpdater is responsible for rewriting a ZIP file
 * 
 *
 */
public class LASZipUpdater extends LASZipWriter {

    /*
	 * (non-PublisherJavadoc)
	 * @see com.selmevia.publisher.common.io.ZipWriter#close()
	 */
	@Override
	public void close() throws LASException {
    	// zipHelper stays null when initOutForZIP was never called.
    	if (zipHelper != null)
          zipHelper.closeArchiveFile();

    	logger.info("finished rewriting.");

    }

	protected void initOutForZIP(String filePath, String fileName) throws FileNotFoundException, IOException {
		logger.info("writing:" + filePath + ".tmp");
		// The log shows a ".tmp" name, but the helper is given filePath itself; fileName is not
		// used.
		zipHelper = new ZipHelper(filePath);
		zipHelper.openArchiveFile();
	}
	
}
