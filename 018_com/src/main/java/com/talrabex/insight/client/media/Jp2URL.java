package com.talrabex.insight.client.media;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;

/**
 * <p>
 * This class is responsible for creating Insight JP2 urls, so that the url format
 * is defined in only one place.
 * <p>
 */
public class Jp2URL
{
	/**
	 * <p>
	 * Creates and returns a JP2 portion's URL. The x and y values are multiplied by
	 * 2 to the power of the level before being added.
	 * <p>
	 * @return String - the portion's URL including the base url and all portion parameters.
	 */
	public static String generateJp2URL(String file, int level, int x, int y, int width, int height) {
		// The portion position is multiplied by 2^level (a shift), but width and height are sent
		// unchanged. For example, level 2 with x=50 sends x=200.
		String zoomFile = file;
		int theLevel = level;

		//scale the JP2 portion position for the level
		x = x * (1 << theLevel);
		y = y * (1 << theLevel);

		String urlParams = "&level=" + theLevel
				+ "&x=" + x
				+ "&y=" + y
				+ "&width=" + width
				+ "&height=" + height;

		//replace the /uffff token with the params if present, otherwise just append them
		if (zoomFile.toLowerCase().indexOf("/uffff") > -1) {
			zoomFile = InsightUtilities.replaceSubstrings(zoomFile, "/uffff", urlParams, true);
                }
		else {
			zoomFile += urlParams;
                }

		debugOut("Generated JP2 URL:\n" + zoomFile);
		return zoomFile;
	}

	public static void debugOut(String s) {
		debugOut(s, Debug.MEDIUM);
	}

	public static void debugOut(String s, int debugLevel) {
		Debug.debugOut("Jp2URL: " + s, debugLevel);
	}
}
