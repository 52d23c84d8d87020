/*
 * Worker thread that repeatedly asks its ThumbnailLoadManager for a queued thumbnail, loads that
 * thumbnail's image and hands it back. The static getImage builds an ImageIcon from a URL string,
 * reading file URLs directly and other protocols through MediaLoadManager while blocking on a
 * MediaTracker. The stillNeeded flag ends the poll loop and is checked again around each load, so
 * a loader stopped mid-load leaves the thumbnail untouched.
 */
package com.talrabex.insight.client.personalcollections.editor;

import com.talrabex.insight.client.media.MediaLoadManager;
import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;

import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class ThumbnailLoader extends Thread 
{

    public static void debugOut(String msg) {
	debugOut(msg, Debug.MEDIUM);
    }

    public static void debugOut(String msg, int level) {
	Debug.debugOut("ThumbnailLoader: " + msg , level);
    }
    
    public static ImageIcon getImage(String imgUrl, CollectionKey key) 
    {
	return getImage(imgUrl, key, null);	
    }
    
    public static ImageIcon getImage(String imgUrl, CollectionKey key, String cachingID) 
    {
	ImageIcon imageIcon = null;
	
	// A null or empty URL yields null without any lookup.
	if (imgUrl != null && imgUrl.length() > 0) {
	    URL newImageLocation = InsightUtilities.getUrl(imgUrl);
	    // A null from getUrl means the string could not be turned into a URL, and null is
	    // returned.
	    if (newImageLocation == null) {
		debugOut("Malformed URL: " + imgUrl);
		return null;
	    }
	    String protocol = newImageLocation.getProtocol();
	    // this is a local file, use standard
	    if (protocol.equalsIgnoreCase("file")) 
	    {
		try
		{
		    imageIcon = new ImageIcon(newImageLocation);
		}
		catch(Exception exc)
		{
		    debugOut("Exception creating image:\n" +
			imgUrl + "\n" + InsightUtilities.getStackTrace(exc));
		}
		if (imageIcon != null) {
		    // ImageIcon reports -1 for width or height when the image failed to load, so such
		    // icons are discarded and null is returned.
		    if (imageIcon.getIconWidth() == -1 || imageIcon.getIconHeight() == -1) {
			imageIcon = null;
			debugOut("Image creation failed:\n" + imgUrl);
		    }
		}
	    }
	    else // use MediaLoadManager
	    {
		Image theImage;
		Toolkit.getDefaultToolkit();
		MediaLoadManager mediaLoadManager = new MediaLoadManager();
		theImage = mediaLoadManager.getImage("", newImageLocation, null, true, key, false);
		MediaTracker tracker = new MediaTracker(new JLabel());
		tracker.addImage(theImage, 0);
		try {
		    // Blocks this thread until the image finishes loading or fails; an interrupt is only
		    // logged and an icon is still built from the image.
		    tracker.waitForAll(); 
		}
		catch (InterruptedException ie)
		{
		    debugOut("getImage(): InterruptedException during MediaTracker.waitForAll(): \n" + 
			InsightUtilities.getStackTrace(ie));
		}
		tracker.isErrorAny();
		imageIcon = new ImageIcon(theImage);
	    }
	}
	return imageIcon;
    }

    protected ThumbnailLoadManager loadManager;
    protected boolean stillNeeded = true;
    
    public ThumbnailLoader(ThumbnailLoadManager manager) 
    {
	this.loadManager = manager;
    }
    
    public void setStillNeeded(boolean needed) 
    {
	this.stillNeeded = needed;
    }
    
    /**
     * Any exception is logged and the loop carries on, so the thread ends only when stillNeeded
     * becomes false, at the latest one sleep later.
     */
    public void run() 
    {
	while (stillNeeded) {
	    try {
		if (loadManager.getThumbnailsToLoadCount() > 0) {
		    loadThumbnail(loadManager.getNextThumbToLoad());
		}
		sleep(ThumbnailLoadManager.THREAD_TIMEOUT);
	    } catch (Exception exc) {
		debugOut("Exception in run():\n" + InsightUtilities.getStackTrace(exc));		
	    }
	}
    }
    
    protected void loadThumbnail(PCThumbnail thumbToLoad) 
    {
	// Nothing is done for a null thumbnail or when startLoading returns false.
	if (thumbToLoad != null && thumbToLoad.startLoading()) {
	    ImageIcon thumbnailImage = null;
	    String imgUrl = thumbToLoad.getImageUrl();
	    if (stillNeeded) {
		if (imgUrl != null && imgUrl.length() > 0) {
		    // The thumbnail itself is passed as the CollectionKey for the media load.
		    thumbnailImage = getImage(imgUrl, thumbToLoad);
		} else {
		    debugOut("Image URL is not defined for thumbnail image ID: " + thumbToLoad.getImageID());						
		}
	    } 
	    // Rechecked because the load may take long; if the loader was stopped meanwhile, no image
	    // is set and the thumbnail stays queued.
	    if (stillNeeded) {
		thumbToLoad.setThumbnailImage(thumbnailImage);
		loadManager.thumbnailLoadComplete(thumbToLoad);
	    }
	}
    }
    
}
