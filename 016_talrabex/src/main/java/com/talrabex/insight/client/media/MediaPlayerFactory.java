package com.talrabex.insight.client.media;

import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.ImageFile;

/**
 * This factory returns media player objects. Specifically, it returns either
 * JmfMediaPlayer objects or QuickTime based players.
 */
public class MediaPlayerFactory{


    /**
    * This method returns an InsightMediaPlayer. <BR>
    * We either get a JmfMediaPlayer or a QuickTime based player.
    *
    * @param image The image file to play.
    * @return The InsightMediaPlayer.
    */
    public static InsightMediaPlayer getInsightMediaPlayer( ImageFile image, long objectID, CollectionKey theCollectionKey )
    {
        // Strategy to follow when selecting MediaPlayer.
        // 1. Use QuickTime on the Mac, when QuickTime for Java is installed,
        //    or for .mov and .swf files.
        // 2. Use JMF in all other cases.
        if( !InsightConstants.EXECUTING_ON_MACINTOSH &&
            !InsightConstants.QUICKTIME_FORJAVA_INSTALLED &&
            !image.getUrl().endsWith(".mov") &&
            !image.getUrl().endsWith(".swf"))
            return new JmfMediaPlayer(image, objectID, theCollectionKey);
        else return getInsightQuickTimeMediaPlayer(image, objectID, theCollectionKey);
    }


    /**
     * This method returns a QuickTimeMediaPlayer or QuickTimeMediaPlayerDEP
     * depending on the users version of QuickTime.
     */
    public static InsightMediaPlayer getInsightQuickTimeMediaPlayer( ImageFile image, long objectID, CollectionKey theCollectionKey )
    {

        // Prints the detected QuickTime version on every QuickTime player creation, so the chosen
        // player class can be traced from the console.
        System.out.println("QTVersion: " + InsightConstants.QUICKTIME_VERSION);

        // Check for 4.0 < QuickTime < 6.1
        if( InsightConstants.QUICKTIME_VERSION > 4.0D && InsightConstants.QUICKTIME_VERSION < 6.1D ) {
            // Only versions strictly between 4.0 and 6.1 get the DEP player; exactly 4.0, 6.1 and
            // anything above 6.1 fall through to QuickTimeMediaPlayer.
            return new QuickTimeMediaPlayerDEP(image, objectID, theCollectionKey);
        }

        // All other QuickTime versions.
        else return new QuickTimeMediaPlayer(image, objectID, theCollectionKey);
    }


    /**
     * This method returns a QuickTimeMediaPlayer or QuickTimeMediaPlayerDEP
     * depending on the users version of QuickTime.
     */
    public static InsightQuickTimeVRPlayer getInsightQuickTimeVRPlayer( ImageFile image, long objectID, CollectionKey theCollectionKey )
    {

        // Check for 4.0 < QuickTime < 6.1
        if( (InsightConstants.QUICKTIME_VERSION > 4.0D) && (InsightConstants.QUICKTIME_VERSION < 6.1D) ) {
            // Same version bounds as the plain media player; both returned classes must also be
            // InsightQuickTimeVRPlayer for this to compile.
            return new QuickTimeMediaPlayerDEP(image, objectID, theCollectionKey);
        }

        // All other QuickTime versions.
        else return new QuickTimeMediaPlayer(image, objectID, theCollectionKey);
    }

}
