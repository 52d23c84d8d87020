/*
 * Adds to ZipWriter the rename-success flag that InsightWriter requires. No reader link is kept:
 * setInsightReader ignores its argument and getInsightReader returns null.
 */
package com.talrabex.las.util.io;

import com.selmevia.publisher.common.io.ZipWriter;

import java.text.SimpleDateFormat;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * LASZipWriter is responsible for writing into a zipped file.
 * 
 * 
 */
public class LASZipWriter extends ZipWriter implements InsightWriter {

	protected final Log logger = LogFactory.getLog(getClass());
	
	/**
	 * Formats times as day, abbreviated month, four-digit year, 24-hour time and zone offset.
	 */
	SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy HH:mm:ss Z");

	@Override
	public void setLastRenameSuccessful(boolean b) {
	  lastRenameSuccessful = b;
	}

	@Override
	public boolean isLastRenameSuccessful() {
		return lastRenameSuccessful;
	}

	@Override
	public void setInsightReader(InsightReader r) {
	}

	@Override
	public InsightWriter getInsightReader() {
		return null;
	}



}
