package com.selmevia.util.lasdocbuilder.processors;

import com.talrabex.insight.client.personalcollections.mediacreation.ProcessedMediaResults;

import java.util.Map;

/**
 * Makes the files a media is served from out of one uploaded file (or directory): the
 * resolutions of an image, a stored supplemental file, a book.
 */
public interface Processor {

	/**
	 * Does the work; false when nothing could be made. isSupplement: the file is a supplemental
	 * file of another media.
	 */
	boolean processFile(boolean isSupplement) throws Exception;

	/**
	 * What was made, as the upload client reads it: "url0".."url4" (the URL of each resolution
	 * made), "type", "title", "format" and "filePath".
	 */
	Map<String, String> getMediaDetails();

	/**
	 * What was made, one entry per resolution (by resolution number).
	 */
	ProcessedMediaResults getGeneratedMediaResults();
}
