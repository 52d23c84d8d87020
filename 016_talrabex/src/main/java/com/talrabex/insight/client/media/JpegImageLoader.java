package com.talrabex.insight.client.media;

import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.presentation.PresentationImageViewer;
import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.InsightUtilities;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.net.URL;

import javax.swing.SwingUtilities;

/**
 *	This class maintains a reference to the internal <code>Image</code> object that
 *	draws <code>Jpeg</code> files onto the screen and allows clients of this class to
 *	obtain the image after it is loaded from the network.  It is a <code>Thread</code>
 *	class so that loading from the network and updating the GUI does not interfere with
 *	the normal threading of the Java GUI framework.  As the image is loading, image
 *	progress updates are passed via the <code>ImageViewer</code> interface.
 */
public class JpegImageLoader extends Thread implements ImageObserver, ProgressListener
{
	protected JpegLoadListener loadListener;
	protected ImageViewer imageViewer;

	/**
	 * The URL from which the image is being loaded.
	 */
	protected URL imageURL;

	/**
	 * The full resolution dimensions of the image being loaded locally.
	 */
	protected Dimension imageSize;

	/**
	 * The ID used for caching of the localized subimage.
	 */
	protected String cachingId;

	/**
	 * The Image Loading Cache object used to the load and cache images.
	 */
	protected MediaLoadManager imageCache;

 	/**
 	 * Set when a usable scaleDim differs from the image size; the image is then scaled after loading.
 	 */
	protected boolean scaleAfterLoad = false;
 	protected Dimension scaleDim = null;
 	protected int scaleMode = Image.SCALE_FAST;

 	protected Image theImage;
 	protected int baseProgress = 0;
 	protected int imageByteCount = 0;
 	protected int progressTotal = 0;

 	protected int width = 0;
 	protected int height = 0;

 	protected boolean stillNeeded = true;
 	protected boolean useCache = true;
 	protected CollectionKey key;

	/**
	 *	Constructs a JpegImageLoader instance.  The imageFile specified should
	 *	be the subimage to be loaded and rendered.
	 */
	public JpegImageLoader(JpegLoadListener loadListener, ImageViewer imageViewer, ImageFile imageFile, String cachingId)
    {
    	this(loadListener, imageViewer, imageFile, cachingId, null, 0);
	}

	/**
	 *	Constructs a JpegImageLoader instance.  The imageFile specified should
	 *	be the subimage to be loaded and rendered.
	 *
	 * 	@param loadListener JpegLoadListener which would like to be notified of the loaded image.
	 * 	@param imageViewer ImageViewer (ProgressListener) that can display progress.
	 * 	@param imageFile <code>ImageFile</code> that contains the <code>imageSize</code> and <code>URL</code> of the jpeg.
	 * 	@param cachingId Unique String used to key the <code>Cache</code>.
     * 	@param scaleDim If non-null, and not equal to the original image size, indicates the <code>Image</code> should be scaled to these dimensions after loading.
	 */
	public JpegImageLoader(JpegLoadListener loadListener, ImageViewer imageViewer, ImageFile imageFile, String cachingId, Dimension scaleDim)
    {
    	this(loadListener, imageViewer, imageFile, cachingId, scaleDim, Image.SCALE_FAST);
	}

	/**
	 *	Constructs a JpegImageLoader instance.  The imageFile specified should
	 *	be the subimage to be loaded and rendered.
	 *
 	 * 	@param loadListener JpegLoadListener which would like to be notified of the loaded image.
	 * 	@param imageViewer ImageViewer (ProgressListener) that can display progress.
	 * 	@param imageFile <code>ImageFile</code> that contains the <code>imageSize</code> and <code>URL</code> of the jpeg.
	 * 	@param cachingId Unique String used to key the <code>Cache</code>.
     * 	@param scaleDim If non-null, and not equal to the original image size, indicates the <code>Image</code> should be scaled to these dimensions after loading.
	 * 	@param scaleMode If a scaleDim is specified, indicates the hint to use when scaling.  Should be one of:
 	 * 	{@link Image#SCALE_DEFAULT}, {@link Image#SCALE_FAST}, {@link Image#SCALE_REPLICATE}, {@link Image#SCALE_SMOOTH}
	 */
	public JpegImageLoader(JpegLoadListener loadListener, ImageViewer imageViewer, ImageFile imageFile, String cachingId, Dimension scaleDim, int scaleMode)
    {
	    // Constructing the loader only records state; loading starts when the caller invokes
	    // start(), so run() executes on this thread.
	    super("JpegImageLoader cachingId: " + cachingId);
	    this.loadListener = loadListener;
		this.imageViewer = imageViewer;
		this.imageSize = imageFile.imageSize;
	    this.cachingId = cachingId;
	    this.scaleDim = scaleDim;
	    this.scaleMode = scaleMode;

	    // The viewer is also used as the CollectionKey, so the ImageViewer passed in must also be
	    // a CollectionKey.
	    key = imageViewer;

	    // Scaling is skipped when scaleDim is null, matches the full size, or has a zero or
	    // negative side. For example, 800x600 to 400x300 scales, and 400x0 does not.
	    scaleAfterLoad = (this.scaleDim != null && !imageSize.equals(scaleDim) &&
							(scaleDim.width > 0) && (scaleDim.height > 0));
	    // Progress first counts only image rows. setProgressEnd later adds the byte count, so a
	    // 600-row image of 50000 bytes gives a total of 50600.
	    progressTotal = imageSize.height;

		try
		{
			// If the URL cannot be parsed, imageURL stays null and jpegLoadFailed fires from
			// inside the constructor, before the caller has started the thread.
			imageURL = InsightUtilities.getUrl(imageFile.URL);
		}
		catch (Exception e)
		{
			debugOut("ImageFile.URL '" + imageFile.URL + "' malformed:\n" +
							InsightUtilities.getStackTrace(e));

			if (loadListener != null)
			{
				loadListener.jpegLoadFailed();
			}
		}
	}

	/**
	 *	Sets whether or not the image cache should be used.
	 */
	public void useCache(boolean useCache)
	{
		this.useCache = useCache;
	}

	/**
	 * 	Perform load, without any worries of synchronization.
	 */
	protected void unsynchRun()
	{
		if (stillNeeded)
		{
			Toolkit systemToolkit = Toolkit.getDefaultToolkit();

			boolean alreadyPrepared = false;

			imageCache = new MediaLoadManager();
			// MediaLoadManager reports download progress back through this object's
			// ProgressListener methods, and those calls set imageByteCount.
			theImage = imageCache.getImage(cachingId, imageURL, this, true, imageViewer, true);

			// After the download, later progress figures are the decoded row numbers. They are
			// added on top of the byte count so the bar continues from the bytes already counted
			// rather than going back to zero.
			baseProgress = imageByteCount;

			// A load cancelled through setStillNeeded(false) also takes this path. stopLoading
			// then stays silent because stillNeeded is false.
			if (theImage == null || !stillNeeded)
			{
				debugOut("Image " + cachingId + " could not be loaded:\n" +
								imageURL);
				stopLoading();
			}
			else
			{
				width = theImage.getWidth(this);
				height = theImage.getHeight(this);

				// On Macintosh the image is prepared an extra time before the size check, in
				// addition to the general prepare call below.
				if (InsightConstants.EXECUTING_ON_MACINTOSH)
				{
					systemToolkit.prepareImage(theImage, -1, -1, this);
				}

				// getWidth and getHeight return -1 until the size is known. If they are already
				// known, updateImage may deliver the image here and again after prepareImage, so a
				// listener can receive jpegLoadComplete more than once.
				if (width >= 0 && height >= 0)
				{
					updateImage();
				}

				// prepareImage returns true only when the image is already fully built. Otherwise
				// completion arrives later through imageUpdate.
				alreadyPrepared = systemToolkit.prepareImage(theImage, -1, -1, this);
				if (alreadyPrepared)
				{
					updateImage();
				}
			}
		}
 	}

 	/**
 	 * 	Called to begin loading the image.
 	 */
	@Override
    public void run()
	{
		// Only presentation viewers serialize loading, image updates and flushing on this object's
		// monitor. Other viewers run these steps unlocked.
		if (imageViewer instanceof PresentationImageViewer)
		{
			synchronized (this)
			{
				unsynchRun();
			}
		}
		else
		{
			unsynchRun();
		}
 	}

 	/**
 	 * 	Perform an image update, without any worries of synchronization.
 	 */
	protected boolean unsynchImageUpdate(Image anImage, int infoFlags,
								 		int x, int y, int w, int h)
	{
		// Callbacks for any other Image, or arriving after cancellation, are ignored. Returning
		// false tells AWT to send no more updates.
		if (stillNeeded && anImage == theImage)
		{
			// For image updates, y is the row now being delivered. It is added to baseProgress to
			// show decode progress.
			reportToImageViewer(y);

			boolean error = ((infoFlags & ImageObserver.ERROR) != 0);
 			boolean abort = ((infoFlags & ImageObserver.ABORT) != 0);
 			boolean doneLoading = ((infoFlags & ImageObserver.ALLBITS) != 0);

			if (!error && !abort)
			{
				if (doneLoading)
				{
					updateImage();
					// Returning false after ALLBITS tells AWT this observer needs no further
					// notifications.
					return false;
				}
				else
					return stillNeeded;
			}
			else
			{
				// An ABORT alone ends updates silently. Only ERROR reports the failure to the
				// listener.
				if (error)
				{
					debugOut("Image " + cachingId + " encountered an error.");
					stopLoading();
			 	}

			 	return false;
			}
		}
		else
		{
			return false;
		}
	}

	/*
	 *	Updates the current rendered image until the image has finished loading, at which point
	 *	the loaded image is set to the image displayed by this <code>Viewer</code>.
	 */
	public boolean imageUpdate(Image anImage, int infoFlags,
								 int x, int y, int w, int h)
   	{
		if (imageViewer instanceof PresentationImageViewer)
		{
			synchronized (this)
			{
				return unsynchImageUpdate(anImage, infoFlags, x, y, w, h);
			}
		}
		else
		{
			return unsynchImageUpdate(anImage, infoFlags, x, y, w, h);
		}
	}

	/**
	 * 	Set whether or not this <code>JpegImageLoader</code> is still needed.  If
	 * 	set to <code>false</code>, this <code>JpegImageLoader</code> will abort and shutdown
	 * 	the loading of the image, as well as abort loading in the image caching mechanism
	 * 	<code>imageCache</code>.
	 */
	public void setStillNeeded(boolean stillNeeded)
	{

		// This flag is written without locking and is read by the loading thread and by AWT
		// callbacks.
		this.stillNeeded = stillNeeded;
		if (imageCache != null)
		{
			// imageCache is null until run() has started, so a cancel that happens earlier only
			// sets the flag, and unsynchRun then checks it.
			imageCache.setStillNeeded(stillNeeded);
		}
	}

	/**
	 * 	Frees up allocated resources.
	 */
	protected void unsynchFlush()
	{
		if (theImage != null)
		{
			theImage.flush();
		}
		if (imageCache != null)
		{
			// This passes the current flag on to the cache. It does not force a cancel, so callers
			// clear stillNeeded before flushing.
			imageCache.setStillNeeded(stillNeeded);
		}

		theImage = null;
		imageCache = null;
		loadListener = null;
		imageViewer = null;
	}

	/**
	 *	Flushes the image off the screen and releases the <code>Image</code> off
	 * 	the client-side cache of <code>Images</code>.
	 */
	public void flush()
	{
		if (imageViewer instanceof PresentationImageViewer)
		{
			// On the event thread, flushing happens on a new thread so that waiting for this
			// object's monitor, which a running load may hold, does not block the GUI.
			if (SwingUtilities.isEventDispatchThread())
			{
				Thread flusher = new FlushThread(this);
				flusher.start();
			}
			else
			{
				synchronized (this)
				{
					unsynchFlush();
				}
			}
		}
		else
		{
			unsynchFlush();
		}
	}

	/**
	 * 	Used for an out-of-event-thread flushing.
	 */
	class FlushThread extends Thread
	{
		private JpegImageLoader loader = null;

		public FlushThread(JpegImageLoader loaderToFlush)
		{
			super("JpegImageLoader flusher");

			loader = loaderToFlush;
		}

		public void run()
		{
			synchronized (loader)
			{
				loader.unsynchFlush();
			}
		}
	}

	////////////////////////////////////////////////////////////////////////////
	//
	//					ProgressListener methods
	//
	////////////////////////////////////////////////////////////////////////////

	public void setProgressVisible(boolean progressVisible)
	{}

	/**
	 *	Records the byte count of the transferred file and adds it to the image height to form
	 *	the progress total.  Non-positive values are ignored.
	 *
	 * 	@param end The number of bytes to be transferred.
	 */
	public void setProgressEnd(int end)
	{
		// A zero or negative byte count leaves the row-only total in place.
		if (end > 0)
		{
			this.imageByteCount = end;
			progressTotal = end + imageSize.height;
		}
	}

	/**
	 *	Sets the total progress thus far to the passed in integer.  This method sets the current progress
	 *	to the passed in argument.
	 */
	public void setProgress(int progress)
	{
		reportToImageViewer(progress);
	}

	////////////////////////////////////////////////////////////////////////////
	//
	//					Other protected methods
	//
	////////////////////////////////////////////////////////////////////////////

	/**
	 *	Reports the current progress to the higher level <code>ImageViewer</code>.
	 */
	protected void reportToImageViewer(int progress)
	{
		if (stillNeeded && imageViewer != null)
		{
			imageViewer.setProgress(baseProgress + progress, progressTotal);
		}
	}

	/**
	 *	Called when the image could not be loaded.
	 */
	protected void stopLoading()
	{
		if (stillNeeded && loadListener != null)
		{
			loadListener.jpegLoadFailed();
		}
	}

	/**
	 * 	Once the <code>Image</code> has finished loading, this method takes the <code>Image</code>
	 *	and causes the viewer to display the newly loaded <code>Image</code>.
	 */
	protected void updateImage()
	{
		if (stillNeeded)
		{
			 if (scaleAfterLoad)
			{
	 			// The image is scaled after the full-size image is released, with collections
	 			// around it, so both copies are less likely to be held at once.
	 			System.gc();

				Image scaledImage = theImage.getScaledInstance(scaleDim.width, scaleDim.height, scaleMode);
				theImage.flush();
				System.gc();

				ImageWaiter iw = new ImageWaiter(scaledImage);
				// This polls every 50 ms until scaling finishes, and stops waiting as soon as the
				// loader is cancelled.
				while (!iw.isDone() && stillNeeded)
				{
					try
					{
						Thread.sleep(50);
					}
					catch (InterruptedException ie)
					{}
				}

				// If the loader was cancelled, theImage still refers to the flushed original. The
				// listener is not called in that case anyway.
				if (stillNeeded)
				{
					theImage = scaledImage;
				}
			}

			if (stillNeeded && loadListener != null)
			{
				loadListener.jpegLoadComplete(theImage);
			}
		}
	}

	////////////////////////////////////////////////////////////////////////////
	//
	//					Static methods
	//
	////////////////////////////////////////////////////////////////////////////

	/**
	 *	Prints debugging messages.
	 */
	public static void debugOut(String s)
	{
		debugOut(s, 2);
	}

	/**
	 *	Prints debugging messages with debug level specified.
	 */
	public static void debugOut(String s, int level)
	{
		Debug.debugOut("JpegImageLoader: " + s, level);
	}
}
