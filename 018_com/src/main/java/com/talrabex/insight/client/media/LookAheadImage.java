package com.talrabex.insight.client.media;

import java.awt.Image;
import java.awt.image.ImageObserver;

/**
 * Base class used by Insight's image caching needs.
 */
public abstract class LookAheadImage extends Thread
	implements ImageObserver
{
	/// The type of the image being loaded.
	protected int imageType = 0;

	/// The caching ID of the image being loaded.
	protected String cachingId = "";

	/// Set to true if this <code>LookAheadImage</code> fails to load the pixel data for the <code>Image</code>.
	protected boolean loadFailed = false;

	/// Set to true when this <code>LookAheadImage</code> actually starts to lazily load it's pixel data.
	protected boolean startedLoading = false;

	/**
	 * Constructor for <code>LookAheadImage</code>
	 */
	public LookAheadImage(int type, String id)
	{
		// The thread name carries type and id so that look-ahead loads can be identified in thread
		// dumps.
		super("LookAheadImage type: " + type + ", cachingId: " + id);
		imageType = type;
		cachingId = id;
		// Minimum priority keeps speculative preloading from competing with the UI and with
		// on-demand loads.
		setPriority(Thread.MIN_PRIORITY);
	}


	/********** INTERFACE METHODS *********/

	/**
	 * Flushes the cached <code>Image</code> copy that's being lazy loaded.
	 */
	public abstract void flush();

	/**
	 * Set to true if it's done loading.
	 */
	public abstract boolean isDoneLoading();

	/**
	 * Gets the previously (lazy) loaded <code>Image</code>.
	 */
	public abstract Image getFinalImage();

	/**
	 * Sets this <code>LookAheadImage</code> to still be needed.
	 */
	public abstract void setStillNeeded(boolean setTo);

	/**
	 * Sets what <code>ImageViewer</code> this <code>LookAheadImage</code> is tied to.
	 */
	public abstract void setImageViewer(ImageViewer iv);

	/**
	 * Verifies that an <code>ImageViewer</code> is still being viewed.
	 */
	public abstract boolean isImageViewerOpen();


	/********** ABSTRACT METHODS *********/

	/**
	 * Actual method used for loading the pixel data for the <code>Image</code>.
	 */
	abstract public void run();

	/**
	 * Using the <code>ImageObserver</code> API, this <code>LookAheadImage</code> can
	 * use this method store state information about a given <code>Image</code>.
	 */
	abstract public boolean imageUpdate(Image img, int infoFlags, int x, int y, int width, int height);



	/********** UTILITY METHODS *********/


	/**
	 * Set to true if the image failed to load when <code>run()</code> was executed.
	 */
	public boolean isLoadFailed()
	{
		return loadFailed;
	}


	/**
	 * Gets the cachingID of the <code>Image</code>.
	 */
	public String getCachingID()
	{
		return cachingId;
	}


	/**
	 * Set to true when this <code>LookAheadImage</code> starts to lazy load the <code>Image</code>.
	 */
	public boolean isLoadStarted()
	{
		return startedLoading;
	}


}
