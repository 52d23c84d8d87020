/*
 * Loads one image portion from a URL on its own thread, reports loading progress to the viewport's
 * image viewer, and tells the viewport when the portion has loaded or failed. run fetches the
 * image through MediaLoadManager and asks the Toolkit to prepare it, with this object as the
 * observer; later pixel updates arrive in imageUpdate. After setStillNeeded(false), run,
 * imageUpdate and both completion hooks do nothing more, and imageUpdate returns false so updates
 * stop.
 */
package com.talrabex.insight.client.media;

import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;

import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.net.URL;

class SidPortionLoader extends Thread implements ImageObserver, ProgressListener {

    protected SidVirtualViewport sidViewport;
    protected String url;
    protected boolean stillNeeded = true;
    protected ImageViewer imageViewer;
    protected CollectionKey key;

    public SidPortionLoader(SidVirtualViewport sidViewport, String theURL, CollectionKey key) {
	this.sidViewport = sidViewport;
	url = theURL;
	this.key = key;
    }

    public void setStillNeeded(boolean needed) {

	stillNeeded = needed;

    }

    public void run() {

	if (stillNeeded) {
	    try {
		sidViewport.theImageViewer.setProgressVisible(true);
		Toolkit st = Toolkit.getDefaultToolkit();

		debugOut("tool kit being used "+st.getClass());

		MediaLoadManager mediaLoader = new MediaLoadManager();
		URL imageURL = InsightUtilities.getUrl(url);
		Image newImage = mediaLoader.getImage("", imageURL, this, true, key, false);
		// prepareImage returns true when the image is already fully loaded, and completion is then
		// reported here directly.
		boolean alreadyPrepared = st.prepareImage(newImage, -1, -1, this);
		if (alreadyPrepared) {
		    doneLoadingPortion(newImage);
		}
	    } catch (Exception e) {
		debugOut("Exception in run(), exc: " + e);
		// A null image is passed on when loading fails before any image exists.
		errorLoadingPortion(null);
	    }
	}
    }

    public boolean imageUpdate(Image anImage, int infoFlags, int x, int y, int w, int h) {

	if (stillNeeded) {

	    boolean error = ((infoFlags & ImageObserver.ERROR) != 0);
	    // An aborted load is handled the same way as an error.
	    error = (((infoFlags & ImageObserver.ABORT) != 0) || error);
	    boolean done = ((infoFlags & ImageObserver.ALLBITS) != 0);

	    // report the loaded row as progress
	    sidViewport.theImageViewer.setProgress(y);

	    if (error){
		errorLoadingPortion(anImage);
	    }
	    if (done){
		doneLoadingPortion(anImage);
	    }

	    // Returning false tells the Toolkit to send no more updates, which happens once the image
	    // is done, has failed, or is no longer needed.
	    return(!done && !error && stillNeeded);

	}

	return(false);

    }

    protected void errorLoadingPortion(Image anImage) {
        if (stillNeeded) {
	    sidViewport.errorLoadingPortion(anImage);
	}
    }

    protected void doneLoadingPortion(Image anImage) {

	if (stillNeeded) {

	    try {

		MediaTracker tracker = new MediaTracker(sidViewport);
		tracker.addImage(anImage, 0);
		// waitForAll blocks this thread until the image is fully loaded, before the viewport
		// receives it.
		tracker.waitForAll();
		sidViewport.doneLoadingPortion(anImage);

	    } catch (Exception exc) {
		debugOut("Exception in doneLoadingPortion(), exc: " + exc);
		sidViewport.errorLoadingPortion(anImage);
	    }

	}

    }

	public static void debugOut(String x) { debugOut(x, Debug.MEDIUM); }
	
	public static void debugOut(String x, int debugDetailLevel)
	{ Debug.debugOut("SidPortionLoader: " + x, debugDetailLevel); }
	
	//progress listening
	public void setProgressVisible(boolean progressVisible) {
		//only allow sidvirtual viewport to be allowed to make it visible
	}
	
	public void setProgressEnd(int end) {
		sidViewport.theImageViewer.setProgressEnd(end);
	}
	
	/**
	 * Unlike setProgressEnd, this method checks for a missing viewport or viewer first.
	 */
	public void setProgress(int progress) {
		if((sidViewport != null) && (sidViewport.theImageViewer != null) )
		sidViewport.theImageViewer.setProgress(progress);
	}

}
