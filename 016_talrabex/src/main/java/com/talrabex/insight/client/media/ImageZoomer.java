package com.talrabex.insight.client.media;

import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.server.Debug;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.net.URL;

import javax.swing.SwingUtilities;

/**
* This class retrieves a zoomed in view of the supplied image's contents and
* and places it in the viewport when it has been loaded.  The image will be
* loaded from the image <code>cache</code> if the zoomed version is found.  If
* not, it will be loaded from the <code>URL</code> supplied.
*
*/

public class ImageZoomer extends Thread implements ImageObserver
{
	/** The <code>ImageViewer</code> that needs a zoomed version of one of its
	* labels.
	*/
	protected ImageViewer imageViewer;

	/**
	* The cache to use to retrieve the <code>Image</code>.  The image will be
	* loaded from here if it is found in the cache.
	*/
	protected MediaLoadManager imageCache;

	/**
	* The <code>URL</code> location of the zoomed image.  It will only be loaded
	* from this location if the image was not in the cache.
	*/
	protected URL imageURL;

	/**
	* The placeholder for the zoomed <code>Image</code>.  When loading is
	* complete, this object will contain the zoomed image.
	*/
	protected Image theImage = null;

	/**
	* The ID (cache key) of the zoomed <code>Image</code>.  This cache key
	* is used to nail down the loaded image once loading is complete.
	*/
	protected String imageID;

	/**
	* The width to which the new zoomed <code>Image</code> will be scaled once
	* loaded.  This value needs to be set ONLY if <code>scaleAfterLoad</code>
	* is set to TRUE.
	*
	* @see scaleAfterLoad
	*/
	protected int newWidth = 0;

	/**
	* The height to which the new zoomed <code>Image</code> will be scaled once
	* loaded.  This value needs to be set ONLY if <code>scaleAfterLoad</code>
	* is set to TRUE.
	*
	* @see scaleAfterLoad
	*/
	protected int newHeight = 0;

	/**
	* The scaling mode. Either {@link Image#SCALE_DEFAULT}, {@link Image#SCALE_FAST},
	* {@link Image#SCALE_REPLICATE}, or {@link Image#SCALE_SMOOTH}.
	* Defaults to {@link Image#SCALE_FAST}.
	*/
	protected int scaleMode = Image.SCALE_FAST;

	/**
	* If TRUE, the zoomed <code>Image</code> will be scaled to the proportions
	* set in <code>newWidth</code> and <code>newHeight</code>.
	*/
	protected boolean scaleAfterLoad = false;

	/**
	* If TRUE, loading of the <code>Image</code> is still needed.  Loading
	* will be aborted once this is set to FALSE.
	*/
	protected boolean stillNeeded = true;

	/**
	* If TRUE, the <code>ImageViewer</code> will be notified of loading
	* progress and completion.
	*/
	protected boolean reportCallbacks = true;

	/**
	* The constructor that should be used to create this class.  The
	* <code>ImageViewer</code> and the cache key and URL for retrieving the
	* image must be specified.
	* <p>
	*
	* @param viewer, The <code>ImageViewer</code> that needs to be notified when loading is complete
	* @param imageID, The key the image is cached under
	* @param toDownload, The URL where the image lives
	*/
	public ImageZoomer(ImageViewer viewer, String imageID, URL toDownload)
	{
		this(viewer, imageID, toDownload, true);
	}

	/**
	* The constructor that allows loading progress reports to be turned off.
	* The <code>ImageViewer</code> and the cache key and URL
	* for retrieving the image must be specified.
	* <p>
	*
	* @param viewer, The <code>ImageViewer</code> that needs to be notified when loading is complete
	* @param imageID, The key the image is cached under
	* @param toDownload, The URL where the image lives
	* @param reportCallbacks toggle for reporting loading progress to the viewer
	*/
	public ImageZoomer(ImageViewer viewer, String imageID, URL toDownload, boolean reportCallbacks)
	{
		super("Image Zoomer"); // call parent

		// Only the non-scaling constructors log this; the scaling constructor leaves
		// reportCallbacks at its default of true.
		debugOut("==============image zoomer!!!");
		imageViewer = viewer;
		imageURL = toDownload;
		this.imageID=imageID;
		this.reportCallbacks=reportCallbacks;
	}

	/**
	 * The constructor that should be used if the zoomed image will need to be
	 * scaled after it is loaded.  The <code>ImageViewer</code> and the
	 * cache key and URL for retrieving the image must be specified along
	 * with the width and height to which the image needs to be scaled once
	 * loaded.
	 * <p>
	 *
	 * @param viewer, The <code>ImageViewer</code> that needs to be notified when loading is complete
	 * @param imageID, The key the image is cached under
	 * @param toDownload, The URL where the image lives
	 * @param width The width to scale the image to
	 * @param height The height to scale the image to
	 */
	public ImageZoomer(ImageViewer viewer, String imageID, URL toDownload, int width, int height)
	{
		this(viewer, imageID, toDownload, width, height, Image.SCALE_FAST);
	}

	/**
	 * The constructor that should be used if the zoomed image will need to be
	 * scaled after it is loaded.  The <code>ImageViewer</code> and the
	 * cache key and URL for retrieving the image must be specified along
	 * with the width and height to which the image needs to be scaled once
	 * loaded.
	 * <p>
	 *
	 * @param viewer, The <code>ImageViewer</code> that needs to be notified when loading is complete
	 * @param imageID, The key the image is cached under
	 * @param toDownload, The URL where the image lives
	 * @param width The width to scale the image to
	 * @param height The height to scale the image to
	 * @param scaleMode the image scaling mode. Either {@link Image#SCALE_DEFAULT}, {@link Image#SCALE_FAST},
	 *          {@link Image#SCALE_REPLICATE}, or {@link Image#SCALE_SMOOTH}.
	 */
	public ImageZoomer(ImageViewer viewer, String imageID, URL toDownload, int width, int height, int scaleMode)
	{
		super("Image Zoom/Scaler"); // call parent
		imageViewer = viewer;
		imageURL = toDownload;
		this.imageID = imageID;
		newWidth = width;
		newHeight = height;
		this.scaleMode = scaleMode;
		scaleAfterLoad = true;
	}

	/** Method we implement to watch image loading progress and update the view port.
	* @param anImage An image.
	* @param infoFlags Bit flags.
	* @param x An X coordinate value.
	* @param y An Y coordinate value.
	* @param width Width of the image.
	* @param height Height of the image.
	* @return Boolean true or false
	*/
	public boolean imageUpdate(Image anImage, int infoFlags, int x, int y, int width, int height)
	{
		if (anImage == theImage)
		{
			if (reportCallbacks)
			{
				// y is passed as the progress value, so progress follows the row being delivered.
				imageViewer.setProgress(y);
			}

			boolean error = ((infoFlags & ImageObserver.ERROR) != 0);
			boolean abort = ((infoFlags & ImageObserver.ABORT) != 0);
			boolean doneLoading = ((infoFlags & ImageObserver.ALLBITS) != 0);

			if (!error && !abort)
			{
				if (doneLoading)
				{
					updateImage();
					// Return false when we get the callback and id have
					// finished loading or hit an error
					return false;
				}

				// Keep getting variable width and height checks for this image
				return stillNeeded;
			}
			else
			{
				debugOut("Image " + imageID + " was aborted or encountered an error.");
				// Failure both ends zooming in the viewer and lets the workspace's next loader
				// start.
				stopLoading();
				return false;
			}
		}
		return false;
	}

	/** Set whether the image is still needed. This method is also called to
	* interrupt slide show loading of zoomed images.
	* @param stillNeeded A boolean object.
	*/
	public void setStillNeeded(boolean stillNeeded)
	{
		this.stillNeeded = stillNeeded;

		if (imageCache != null)
		{
			imageCache.setStillNeeded(stillNeeded);
		}
	}

	/**
	* This method does the actual loading. It is called once the thread
	* is started.
	*/
	public void run()
	{
		Toolkit systemToolkit = Toolkit.getDefaultToolkit();
		imageCache = new MediaLoadManager();
		debugOut("============================zoom with cache");
		if(reportCallbacks)
		{
			// The viewer is passed as the progress listener only when callbacks are reported.
			theImage  = imageCache.getImage(imageID, imageURL, imageViewer, true, imageViewer, true);
		}
		else
		{
			theImage  = imageCache.getImage(imageID, imageURL, null, true, imageViewer, true);
		}

		if(theImage!=null)
		{
			// When the image is not yet complete, updateImage runs later from the imageUpdate
			// callback on the image-producer thread.
			boolean alreadyLoaded  = systemToolkit.prepareImage(theImage, -1, -1, this);

			if (alreadyLoaded)
				updateImage();
		}
		else
		{
			debugOut("Image " + imageID + " could not be loaded.");
			stopLoading();
		}
	}

	/**
	* Stop the image loading. This notifies the view port that loading is complete and
	* notifies the next loader that a new load is starting and the media canvas
	* should be reset.
	*/
	protected void stopLoading()
	{
		imageViewer.setZooming(false); // let the view port know zoom has stopped
		InsightConstants.main.getMediaWorkspace().loadNextImage(); // let next loader know it may start
	}

	/**
	* Update the viewport with the loaded image.
	* This should be called once loading is finished.
	*/
	protected void updateImage()
	{
		Runnable updateIt = new Runnable()
			{
				public void run()
				{
					imageViewer.zoomComplete(theImage);
				}
			};

		if (scaleAfterLoad)
		{
			Image oldImage = theImage;
			// Scaling blocks the loader thread, not the event thread; a scaled image that errors
			// or aborts ends the wait and stops loading.
			Image scaledImage = theImage.getScaledInstance(newWidth, newHeight, scaleMode);

			// Block until the scaled image is ready.
			//
			ImageWaiter iw = new ImageWaiter(scaledImage);
			boolean failed = false;
			while (!iw.isDone() && !failed)
			{
				failed = iw.isError();
				if (!failed)
				{
					try { Thread.sleep(50); } catch (InterruptedException ie) { Thread.currentThread().interrupt(); failed = true; }
				}
			}

			if (failed)
			{
				debugOut("Scaled image " + imageID + " was aborted or encountered an error.");
				stopLoading();
				return;
			}

			theImage = scaledImage;
			// The unscaled original is flushed to release its pixel data once the scaled copy
			// replaces it.
			oldImage.flush();
		}

		// Hand the image to the viewer on the event thread
		try
		{
			// invokeAndWait waits for zoomComplete to finish. The Runnable reads theImage when it
			// runs, so it gets the scaled image.
			SwingUtilities.invokeAndWait(updateIt);
		}
		catch (Exception e)
		{
			debugOut("UpdateImage(), unable to update image: " + e);
		}
	}

	/**
	* Convenience method.  Obviously.
	* @param outString The string to debug.
	*/
	public static void debugOut(String outString)
	{
		debugOut(outString, Debug.MEDIUM);
	}

	/**
	* Convenience method.  Obviously.
	* @param outString The debugging string to debug.
	* @param level The error-level at which to debug this string
	*/
	public static void debugOut(String outString, int level)
	{
		Debug.debugOut("ImageZoomer: " + outString, level);
	}
}
