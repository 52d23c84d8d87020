package com.talrabex.insight.client.media;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;

/**
 * This class is used to generate URLs for JPEG 2000 portions.  This is used by
 * the Jp2VirtualViewport class.
 *
 */
public class Jp2URL
{

	//######################   #debugOut   #############################
    /**
     * DEBUG - writes the passed output string to the debug output with the class name prepended
     *
     * @param	aString		    the string to be printed
     */
    public static void debugOut(String aString)
    {

        debugOut(aString, 2);

    }

	 /**
     * DEBUG - writes the passed output string to the debug output with the class name prepended
     * at the specified debug level
     *
     * @param	aString		    the string to be printed
     * @param	debugLevel		the debug level to write out at
     */
    public static void debugOut(String aString, int debugLevel)
    {
        Debug.debugOut("Jp2URL: " + aString, debugLevel);
    }

    /**
     * Generates the JP2 URL for the current portion to be loaded into the viewport.
     * Inserts the appropriate parameters in place of the /uffff placeholder.
     * If there is no such placeholder, the parameters are appended to the end of the file URL.
     *
     * @return a String representing the URL of the desired JPEG2000 image portion.
     */
     public static String generateJp2URL(String file, int level, int x, int y, int width, int height) {
        // Builds the portion request URL. The level also sets the x and y multiplier: at level 2,
        // x=50 becomes x=200.
        String theURL = "";

        // Build the level, x, y, width and height parameters; x and y are scaled up to full resolution.
        String jp2Params = "&level=" + level + "&x=" + (x * (1 << level)) + "&y=" + (y * (1 << level)) + "&width=" + width + "&height=" + height;

        // Ok, now we insert the level, x, y, width and height parameters into the /uffff placeholder.
        if(file.toLowerCase().indexOf("/uffff") > -1)
        {
            // The placeholder is found case-insensitively, and the replacement is passed a true
            // flag, so its lookup may follow the same rule; the parameters take the placeholder's
            // place.
            theURL = InsightUtilities.replaceSubstrings(file, "/uffff", jp2Params, true);
        }

        // Otherwise, we have a dud.  tack the whole shabang onto the end.
        else
        {
            // The parameters begin with "&", so appending only makes sense when the file URL
            // already has a query string.
            theURL = file + jp2Params;
        }

        debugOut("Generated JP2 URL:\n" + theURL);
        return theURL;
    }
}
