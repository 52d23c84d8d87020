package com.talrabex.insight.client.media;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;

/** 
 * This class creates a URL for an SID request based on parameters passed in.
 */
public class SidURL
{
    /**
     * Builds the portion request; x and y sent are the centre of the rectangle multiplied by 2 to
     * the power of the level. Level 2, x 100, width 50: centre 125 times 4 gives 500. Width and
     * height are sent unscaled.
     */
    public static String generateSidURL(String theFile, int theLevel, int x, int y, int width, int height) 
    {
        String urlString = "";
        String sidPortionRequest = "&level=" + theLevel + "&x=" + ((x + (width/2)) * (1 << theLevel)) + "&y=" + ((y + (height/2)) * (1 << theLevel)) + "&width=" + width + "&height=" + height;
        // A "/uffff" marker, matched case-insensitively, is replaced in place by the query;
        // otherwise the query is appended to the end.
        if(theFile.toLowerCase().indexOf("/uffff") > -1)
            urlString = InsightUtilities.replaceSubstrings(theFile, "/uffff", sidPortionRequest, true);
        else
            urlString = theFile + sidPortionRequest;
        debugOut("Generated SID URL:\n" + urlString);

        return urlString;
    
    }
    
    public static void debugOut(String theMessage)
    {
        debugOut(theMessage, Debug.MEDIUM);
    }

    // This is a static method and should not call super.
    static public void debugOut(String theMessage, int theDebugLevel)
    {
        Debug.debugOut("SidURL: " + theMessage, theDebugLevel);
    }

}
