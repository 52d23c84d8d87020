package com.talrabex.insight.client.media;

import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;

import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.net.URL;

/**
 * A class that loads a portion of an image from a URL.
 *
 */

class Jp2PortionLoader extends Thread implements ImageObserver, ProgressListener
{
    protected Jp2VirtualViewport jp2Viewport; 
    protected String url;
    protected boolean stillNeeded = true;
    protected ImageViewer imageViewer;
    protected CollectionKey key;

    /**
     * constructs this
     * @param jp2Viewport the viewport that receives the loaded portion
     * @param theURL the url of a portion of the image that needs to
     * be loaded
     * @param key the key of the image collection
     */

    public Jp2PortionLoader(Jp2VirtualViewport jp2Viewport, String theURL, CollectionKey key)
    {
        this.jp2Viewport = jp2Viewport;
        url = theURL;
        this.key = key;
    }

    /**
     * Sets whether this portion loader is still needed for its current load.
     * @param needed whether the portion loader is still needed
     */

    public void setStillNeeded(boolean needed)
    {
        stillNeeded = needed;
    }

    /**
     * runs this, starts loading the image at our url
     */

    public void run()
    {
		// Each step checks stillNeeded, so a loader cancelled through setStillNeeded(false) no
		// longer calls back into the viewport.
		if (stillNeeded)
        {
		    try
		    {
				jp2Viewport.theImageViewer.setProgressVisible(true);
				Toolkit systemToolkit = Toolkit.getDefaultToolkit();
				debugOut("tool kit being used " + systemToolkit.getClass());
				MediaLoadManager mediaLoader = new MediaLoadManager();
				URL imageURL = InsightUtilities.getUrl(url);
				Image newImage = mediaLoader.getImage("", imageURL, this, true,key,false);
				// prepareImage returns true only when the image is already fully available.
				// Otherwise the result arrives later through imageUpdate.
				boolean alreadyPrepared = systemToolkit.prepareImage(newImage, -1, -1, this);
				if (alreadyPrepared)	
				{
				    doneLoadingPortion(newImage);
				}
		    }
		    catch(Exception e)
		    {
				debugOut("Exception in run(), exc: " + e);
				errorLoadingPortion(null);
		    }
		}
    }

    /**
     * implements ImageObserver
     * @param anImage the image that we are loading
     * @param infoFlags a set of flags that gets passed on
     * from the state machine telling us what we can do with
     * the image
     * @param x the x coordinate of the image
     * @param y the y coordinate of the image
     * @param w the width of the image
     * @param h the height of the image
     * @return true if we need to keep loading the image, 
     * false otherwise
     */
    
    public boolean imageUpdate(Image anImage, int infoFlags, int x, int y, int w, int h)
    {
		if (stillNeeded)
        {
	    boolean error = (infoFlags & ImageObserver.ERROR) != 0;
	    // An abort is handled the same way as an error.
	    error = (infoFlags & ImageObserver.ABORT) != 0 || error;
	    boolean done  = (infoFlags & ImageObserver.ALLBITS) != 0;
	    // The y coordinate of each update drives the progress bar, so progress follows the rows
	    // delivered.
	    jp2Viewport.theImageViewer.setProgress(y);
	    if(error)
		errorLoadingPortion(anImage);
	    if(done)
		doneLoadingPortion(anImage);
	    
	    // Returning false stops further updates once the image is done, has failed, or is no
	    // longer needed.
	    return (!done && !error && stillNeeded);
        }
        else
        {
            return false;
        }
    }

    protected void errorLoadingPortion(Image anImage)
    {
		if (stillNeeded)
        {	
	    jp2Viewport.errorLoadingPortion(anImage);
        }
    }

    protected void doneLoadingPortion(Image anImage)
    {
		if (stillNeeded)
        {	
	    try
	    {
		MediaTracker tracker = new MediaTracker(jp2Viewport);
		tracker.addImage(anImage,
		                 0);
		// Blocks until the image is fully decoded before it is handed to the viewport. An
		// interruption or failure is reported as an error instead.
		tracker.waitForAll();
		jp2Viewport.doneLoadingPortion(anImage);
	    }
	    catch (Exception exc)
	    {
		debugOut("Exception in doneLoadingPortion(), exc: " + exc);
		jp2Viewport.errorLoadingPortion(anImage);
	    }
        }
    }


/**
 * Print debug information at debug level 2.
 * Use this method for all unimportant debug information.
 * 
 * @param s The debug string.
 */

	public static void debugOut(String s)
	{
		debugOut(s, 2);
	}


/**
 * Print debug information at the given debug level.
 * 
 * @param s The debug string.
 * @param debugLevel The debug level.
 */

	public static void debugOut(String s, int debugLevel)
	{
		Debug.debugOut("Jp2PortionLoader: "+s, debugLevel);
	}


	/**
	 * Left empty because visibility is already switched on in run().
	 */
	public void setProgressVisible(boolean progressVisible) {}
	public void setProgressEnd(int end){ jp2Viewport.theImageViewer.setProgressEnd(end);}
	public void setProgress(int progress)
	{
		if (jp2Viewport != null && jp2Viewport.theImageViewer != null)
		{
			jp2Viewport.theImageViewer.setProgress(progress);
		}
	}


}
