package com.talrabex.insight.client.entitymediamap;

import com.talrabex.insight.client.media.MediaLoadManager;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;

import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;

/** A class used to load images for a EntityMediaMapPanel. */
public class MediaThumbnailLoader extends Thread
{

    protected MediaThumbnailLoadManager loadManager;


    /** Used to write Debug messages.  Level defaulted to 2. */
    public static void debugOut(String msg)
    {
    	debugOut(msg, Debug.MEDIUM);
    }
    
    
    /** Used to write Debug messages. */
    public static void debugOut(String msg, int debugLevel)
    {
    	Debug.debugOut("MediaThumbnailLoader: " + msg, debugLevel);
    }


    /**
     * Creates a new ImageIcon object from the specified URL and associated it with the
     * specified key.  If the specified URL is null or has not length, null is returned.
     * If the URL can not be converted into a valid img URL (for when no cachingID is
     * specified) or a valid Image (for when a cachingID is specified) then null is
     * returned.
     */
    public static ImageIcon getImage(MediaThumbnail key, String imgUrl)
    {
    	return getImage(key, imgUrl, null);
    }

    
    /**
     * Creates a new ImageIcon object from the specified URL and associated it with the
     * specified key.  If a cachingID (which can be null) is non-null and has length the
     * created Image will make use of the disk caching functionality.  The key (which should
     * be a MediaThumbnail) is only utilized by the disk caching functionality.  If the
     * specified URL is null or has not length, null is returned.  If the URL can not be
     * converted into a valid img URL (for when no cachingID is specified) or a valid
     * Image (for when a cachingID is specified) then null is returned.
     */
    public static ImageIcon getImage(MediaThumbnail key, String imgUrl, String cachingID)
    {
    	ImageIcon imageIcon = null;
    	
		if ((imgUrl != null) && (imgUrl.length() > 0))
		{
			URL url = InsightUtilities.getUrl(imgUrl);

			if (url == null)
			{
				debugOut("Malformed URL: " + imgUrl);
				return null;
			} // end if ((url == null)...
			
			if ((cachingID != null) && (cachingID.length() > 0))
			{
				MediaLoadManager mediaLoadManager = new MediaLoadManager();
				// key is dereferenced here, so a non-empty cachingID requires a non-null key.
				Image theImage = mediaLoadManager.getImage(cachingID, url, null, true, key, false,
					key.getTCI());

				if (theImage == null)
					debugOut("Image creation failed:\n" + imgUrl);
				else
					imageIcon = new ImageIcon(theImage);
			}
			else
			{
				try
				{
					// Loads synchronously; a failed load leaves an icon with width or height -1,
					// caught below.
					imageIcon = new ImageIcon(url);
				}
				catch (Exception exc)
				{
					debugOut("Exception creating image:\n" + imgUrl + "\n" +
						InsightUtilities.getStackTrace(exc));
				}
			}
			
			// ImageIcon reports -1 dimensions when the image could not be loaded, so such an icon
			// counts as a failure.
			if ((imageIcon != null) && (
				(imageIcon.getIconWidth() == -1) || (imageIcon.getIconHeight() == -1)))
			{
				imageIcon = null;
				debugOut("Image creation failed:\n" + imgUrl);
			}
		}
		else
			debugOut("Image URL is not defined.");
		
		return imageIcon;
    }


    /** Indicates whether or not the thread is still needed. */
    protected boolean stillNeeded = true;


    /** Creates an instance of this class and associated it with the specified load manager. */
    public MediaThumbnailLoader(MediaThumbnailLoadManager loadManager)
    {
    	this.loadManager = loadManager;
    }


    /** Indicates whether or not this thread is still needed. */
    public void setStillNeeded(boolean isNeeded)
    {
    	stillNeeded = isNeeded;
    }


    /** Main processing loop for the thread. */
    public void run()
    {
    	while (stillNeeded)
		{
			try
			{
			    if (loadManager.getThumbnailsToLoadCount() > 0)
					loadThumbnail(loadManager.getNextThumbToLoad());

				// Sleeps after every pass, so each thread loads at most one thumbnail per 100 ms;
				// five threads give roughly 50 per second at most.
				sleep(MediaThumbnailLoadManager.THREAD_TIMEOUT);
			}
			catch (Exception exc)
			{
			    debugOut("Exception in run():\n" + InsightUtilities.getStackTrace(exc));
			}
		}
    }


    /** Loads the specified media thumbnail image. */
    protected void loadThumbnail(MediaThumbnail thumbToLoad)
    {
		// Only proceed if there is a Thumbnail and this thread claimed its load
		if ((thumbToLoad != null) && thumbToLoad.startLoading())
		{
			ImageIcon thumbnailImage = null;
			String imgUrl = thumbToLoad.getImageUrl();

			// If we're still needed then try to load the thumbnail image
			if (stillNeeded)
			{
				if ((imgUrl != null) && (imgUrl.length() > 0))
				{
					// The caching ID joins image ID and resolution, e.g. image 42 at resolution 3
					// gives "42-3", so each resolution caches separately.
					String cachingID = thumbToLoad.getImageID() + "-" + thumbToLoad.getResolution();
					
					thumbnailImage = getImage(thumbToLoad, imgUrl, cachingID);
				}
				else
					debugOut("Image URL is not defined for thumbnail image ID: " + thumbToLoad.getImageID());
			}
			
			// If we're still needed then set the Thumb and inform the LoadManager
			if (stillNeeded)
			{
			    // A null image is still set and the thumbnail removed from the queue, so a failed
			    // load is not retried.
			    thumbToLoad.setThumbnailImage(thumbnailImage);
			    loadManager.thumbnailLoadComplete(thumbToLoad);
			}
		}
    }

}
