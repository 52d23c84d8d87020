package com.talrabex.insight.client.media;

import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;

import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;

/**
 * The worker thread that loads the portions of JPEG 2000 files in JVs.	The
 * ImageObserver interface is implemented by this class.
 */
class Jp2PortionLoader extends Thread implements ImageObserver, ProgressListener
{
	/**
	 * jp2Viewport.
	 */
	protected Jp2VirtualViewport jp2Viewport;
	protected String url;
	/**
	 * Checked before each callback into the viewport, so clearing it silences this loader, though
	 * an in-flight wait is not interrupted.
	 */
	protected boolean stillNeeded = true;
	protected ImageViewer imageViewer;
	protected CollectionKey key;

	/**
	 * Jp2PortionLoader.
	 *
	 * @param viewport Jp2VirtualViewport
	 * @param url String
	 * @param key CollectionKey
	 */
	public Jp2PortionLoader(Jp2VirtualViewport viewport, String url, CollectionKey key)
	{
		this.jp2Viewport = viewport;
		this.url = url;
		this.key = key;
	}

	/**
	 * setStillNeeded.
	 *
	 * @param stillNeeded boolean
	 */
	public void setStillNeeded(boolean stillNeeded)
	{
		this.stillNeeded = stillNeeded;
	}

	/**
	 * This is executed when this Thread runs.	Here we check if the
	 * Thread is still needed, and if so execute the loading of it.
	 */
	public void run()
	{
		if(stillNeeded)
		{
			try
			{
				jp2Viewport.theImageViewer.setProgressVisible(true);

				Toolkit toolkit = Toolkit.getDefaultToolkit();
				debugOut("tool kit being used " + toolkit.getClass());

				// load the image up with the MediaLoadManager
				MediaLoadManager loader = new MediaLoadManager();
				// The image is requested with this loader as observer so progress arrives through
				// imageUpdate.
				Image jp2Image = loader.getImage("", InsightUtilities.getUrl(url), (ProgressListener)this, true, key, false);

				// listen for the loading of the new image in an ImageObserver callback until it's ready
				if (toolkit.prepareImage(jp2Image, -1, -1, (ImageObserver)this))
					doneLoadingPortion(jp2Image);
			}
			catch (Exception e)
			{
				debugOut("Exception in run(), exc: " + e);
				errorLoadingPortion(null);
			}
		}
	}

	// These methods are implementations of methods in the ImageObserver interface,
	// and are used as callbacks for listening to the loading of Images.
	/**
	 * imageUpdate.
	 *
	 *
	 * @param img Image
	 * @param infoflags int
	 * @param x int
	 * @param y int
	 * @param width int
	 * @param height int
	 * @return boolean
	 */
	public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height)
	{
		if(stillNeeded)
		{
			// ABORT and ERROR are both treated as failure.
			boolean errorIndicator = ((infoflags & ImageObserver.ABORT) != 0) ||
			((infoflags & ImageObserver.ERROR) != 0);
			boolean doneIndicator = (infoflags & ImageObserver.ALLBITS) != 0;

			// make sure the tracker on the viewer is updated
			jp2Viewport.theImageViewer.setProgress(y);

			if(errorIndicator) errorLoadingPortion(img);
			if(doneIndicator)
				doneLoadingPortion(img);

			// return false for the finished or error case
			return (!(doneIndicator || errorIndicator) && stillNeeded);
		}
		else
			return false;
	}

	/**
	 * errorLoadingPortion.
	 *
	 * @param img Image
	 */
	protected void errorLoadingPortion(Image img)
	{
		if(stillNeeded)
			jp2Viewport.errorLoadingPortion(img);
	}

	/**
	 * doneLoadingPortion.
	 *
	 * @param img Image
	 */
	protected void doneLoadingPortion(Image img)
	{
		if(stillNeeded)
		{
			try
			{
				//wait for the Image to fully load and then call out
				MediaTracker tracker = new MediaTracker(jp2Viewport);
				tracker.addImage(img, 0);
				// Blocks until AWT finishes; an interrupt or other failure is reported as an error
				// for this portion.
				tracker.waitForAll();

				jp2Viewport.doneLoadingPortion(img);
			}
			catch(Exception exc)
			{
				debugOut("Exception in doneLoadingPortion(), exc: " + exc);
				jp2Viewport.errorLoadingPortion(img);
			}
		}
	}

	/**
	 * debugOut.
	 *
	 * @param s String
	 */
	public static void debugOut(String s)
	{
		debugOut(s, 2);
	}

	/**
	 * debugOut.
	 *
	 * @param s String
	 * @param debugLevel int
	 */
		public static void debugOut(String s, int debugLevel)
	{
		Debug.
			debugOut("Jp2PortionLoader: " + s, debugLevel);
	}

	/**
	 * setProgressVisible.
	 *
	 * @param b boolean
	 */
	public void setProgressVisible(boolean b)
	{
	}
	/**
	 * setProgressEnd.
	 *
	 * @param x int
	 */
	public void setProgressEnd(int x)
	{
		jp2Viewport.theImageViewer.setProgressEnd(x);
	}
	/**
	 * setProgress.
	 *
	 * @param x int
	 */
	public void setProgress(int x)
	{
		// Guarded against a missing viewer, unlike setProgressEnd.
		if(jp2Viewport != null && jp2Viewport.theImageViewer != null)
			jp2Viewport.theImageViewer.setProgress(x);
	}
}
