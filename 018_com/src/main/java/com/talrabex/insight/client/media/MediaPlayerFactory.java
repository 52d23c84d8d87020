/*
 * Picks the player class for an ImageFile: QuickTime players when running on a Macintosh, when
 * QuickTime for Java is flagged as installed, or when the URL ends in .mov or .swf; otherwise a
 * JmfMediaPlayer. The QuickTime path is then split by the reported QuickTime version.
 */
package com.talrabex.insight.client.media;

import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.ImageFile;

public class MediaPlayerFactory
{
	
	/**
	 * Based on whether quicktime for java is installed or not, or the file is quicktime, 
	 * returns a QuickTime media player instead of a JmfMediaPlayer.
	 */
	public static InsightMediaPlayer getInsightMediaPlayer(ImageFile ifile, long initialTime, CollectionKey key)
	{
		// The checks short-circuit, so ifile.getUrl() is read only when neither flag is set; on a
		// Macintosh even a non-QuickTime URL gets a QuickTime player.
		if (InsightConstants.EXECUTING_ON_MACINTOSH 
				|| InsightConstants.QUICKTIME_FORJAVA_INSTALLED
				|| ifile.getUrl().endsWith(".mov") 
				|| ifile.getUrl().endsWith(".swf"))
		{
			return getInsightQuickTimeMediaPlayer(ifile, initialTime, key);
		}
		else  // default to the javamp
		{
			return new JmfMediaPlayer(ifile, initialTime, key);
		} // end if/else()
	}
	
	public static InsightMediaPlayer getInsightQuickTimeMediaPlayer(ImageFile ifile, long initialTime, CollectionKey key)
	{

	    System.out.println("QTVersion: " + InsightConstants.QUICKTIME_VERSION);
	    
        // Only versions strictly between 4 and 6.1, such as 5.0, get QuickTimeMediaPlayerDEP; 4,
        // 6.1 and anything higher or lower fall to QuickTimeMediaPlayer.
        if (InsightConstants.QUICKTIME_VERSION > 4 && InsightConstants.QUICKTIME_VERSION < 6.1)
        {
            
            return new QuickTimeMediaPlayerDEP(ifile, initialTime, key);
        }
        else return new QuickTimeMediaPlayer(ifile, initialTime, key);
	}
	public static InsightQuickTimeVRPlayer getInsightQuickTimeVRPlayer(ImageFile ifile, long initialTime, CollectionKey key)
	{
        // Same version split as above, returned under the VR player type.
        if (InsightConstants.QUICKTIME_VERSION > 4 && InsightConstants.QUICKTIME_VERSION < 6.1)
        {
            return new QuickTimeMediaPlayerDEP(ifile, initialTime, key);
        }
        else return new QuickTimeMediaPlayer(ifile, initialTime, key);
	}

}
