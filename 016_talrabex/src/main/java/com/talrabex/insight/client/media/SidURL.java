package com.talrabex.insight.client.media;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;

/**
 * SidURL generates a filename URL that accesses the server for a particular portion of an
 * image at the specified scaling level.  Its only method is <code>generateSidURL()</code> 
 *
 *@see ImageViewer
 *@see SidVirtualViewport
 *@see SidPortionLoader
 *@see SidScalingViewport
 */
public class SidURL {

   /**
    * Constructor.
    **/
    public SidURL() {}
    
    /**
     * This method generates a request for a certain area of the image
     * at the given scaling level.
     * @param file The complete address to the image.
     * @param level The level to request the image at.
     * @param x The x-coordinate of the image.
     * @param y The y-coordinate of the image.
     * @param width The width of the requested area.
     * @param height The height of the requested area.
     *
     * @return Returns String THE_URL containing the generated URL request.
     *
     * @see InsightUtilities
     */
    public static String generateSidURL(String file,
					 int level,
					 int x,
					 int y,
					 int width,
					 int height) {

	String theURL = "";
	// x and y are sent as the centre of the requested area, multiplied by 2^level (shifting left
	// by level bits). For level 2, x 10 and width 40: (10 + 20) × 4 = 120. Large levels or
	// coordinates can overflow int.
	String sidParams = "&level="+
	    level+"&x="+((x+width/2) * (1<<level))+"&y="+
	    ((y+height/2) * (1<<level))+"&width="+
	    width+"&height="+height;
	// If the URL contains a "/uffff" placeholder, replace it with the
	// SID parameters; otherwise append them.
	if (file.toLowerCase().indexOf("/uffff") > -1) {
	    // Replaces the placeholder; the final boolean argument is presumably a case-insensitive
	    // match, in line with the lowercase test above.
	    theURL = InsightUtilities.replaceSubstrings(file, "/uffff", sidParams, true);
	} else {
	    theURL = file+sidParams;
	}

	debugOut("Generated SID URL:\n"+theURL);
	
	return theURL;
    }
    
    public static void debugOut(String x) { debugOut(x, 2); }
	
	public static void debugOut(String x, int debugDetailLevel)
	{ Debug.debugOut("SidURL: " + x, debugDetailLevel); } 

}
