package com.talrabex.insight.client.media;

import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.Debug;

import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
* This class loads an image on a seperate thread.	This allows
* images to be loaded while the UI is displayed and not block user input.
*
*/

public class ImageUpdater extends Thread implements ImageObserver, ImageChanger, ProgressListener
{
	/**
	* This <code>JLabel</code> is used to hold the image once loading is complete.
	*/
	protected JLabel existingImageHolder;

	/**
	* This is the <code>URL</code> from where the image will be loaded.
	*/
	protected URL newImageLocation = null;

	/**
	* The actual image that will be loaded.
	*/
	protected Image theImage;

	/**
	* The updater object used to place the image into the <code>JLabel</code>
	* once the image data is loaded.
	*/
	protected Updater updater;

	/**
	* If TRUE, the image is still needed. Loading may continue.
	* If FALSE, the image is no longer needed. Loading may be aborted.
	*/
	protected boolean stillNeeded = true;

	/**
	* If set, this <code>SerialLoader</code> is told when loading has finished
	* and asked to load its next image.
	*/
	protected SerialLoader toBeNotified = null;

	/**
	* If set, notify this <code>ImageUpdateListener</code> once the loading of
	* this image is complete. This notification is done before the next image in
	* the queue is loaded.
	*/
	protected ImageChangeListener listener = null;

	/**
	* The scaled width of the image. The image is scaled to this size before being
	* placed in the label when <code>scaleAfterLoad</code> is set.
	*/
	protected int newWidth = 0;

	/**
	* The scaled height of the image. The image is scaled to this size before being
	* placed in the label when <code>scaleAfterLoad</code> is set.
	*/
	protected int newHeight = 0;

	/**
	* If true the image will be scaled to newWidth x newHeight after being loaded.
	*/
	protected boolean scaleAfterLoad = false;

	/**
	* The scaling mode. Either {@link Image#SCALE_DEFAULT}, {@link Image#SCALE_FAST},
	* {@link Image#SCALE_REPLICATE}, or {@link Image#SCALE_SMOOTH}.
	* Defaults to {@link Image#SCALE_FAST}.
	*/
	protected int scaleMode = Image.SCALE_FAST;
	/**
	 * The key is passed to MediaLoadManager with each load so the cached copy can be matched.
	 */
	protected CollectionKey key; // needed for cache validation
	protected MediaLoadManager mediaLoadManager = null;

	/**
	* Dummy Constructor
	*/
	public ImageUpdater()
	{
	// noop
	}

	/**
	* It takes the <code>JLabel</code> holder, the location of where the image
	* needs to be placed, and the loading/caching key.
	* <p>
	*
	* @param someLabel,	The image is placed into this argument
	* @param newImage,	Gets the image from this URL (if it isn't already in the cache)
	* @param key,	The key that the image is cached under
	* @see				MediaLoadManager
	*/
	public ImageUpdater(JLabel someLabel, URL newImage, CollectionKey key)
	{
		this(someLabel, newImage, null, key);
	}

	/**
	* It takes the <code>JLabel</code> holder, the location of where the image
	* needs to be placed into, who to notifiy once it is placed into the
	* <code>JLabel</code>, and the loading/caching key.  No scaling is done.
	* <p>
	*
	* @param someLabel, The image is placed into this argument
	* @param notifyMe, This argument is notified that the image load is complete (after calling loadNextImage())
	* @param key The key that the image is cached under
	* @see SerialLoader
	*/
	public ImageUpdater(JLabel someLabel, URL newImage, SerialLoader notifyMe, CollectionKey key)
	{
		// Zero width and height select the no-scaling path in the full constructor.
		this(someLabel, newImage, notifyMe, 0, 0, Image.SCALE_FAST, key);
	}

	/**
	* It takes the <code>JLabel</code> holder, the location of where the image
	* needs to be placed, and the bounding rectangle that the image should be
	* scaled to before being placed into the <code>JLabel</code>.
	* <p>
	*
	* @param someLabel, The image is placed into this argument
	* @param newImage, Gets the image from this URL (if it isn't already in the cache)
	* @param notifyMe, This argument is notified that the image load is complete (after calling loadNextImage())
	* @param scaleWidth	the width to scale the image to
	* @param scaleHeight the height to scale the image to
	* @param key The key that the image is cached under
	*/
	public ImageUpdater(JLabel someLabel, URL newImage, SerialLoader notifyMe, int scaleWidth, int scaleHeight, CollectionKey key)
	{
		this(someLabel, newImage, notifyMe, scaleWidth, scaleHeight, Image.SCALE_FAST, key);
	}

	/**
	* It takes the <code>JLabel</code> holder, the location of where the image
	* needs to be placed, and the bounding rectangle that the image should be
	* scaled to before being placed into the <code>JLabel</code>.	The loading
	* thread is started immediately.
	* <p>
	*
	* @param someLabel, The image is placed into this argument
	* @param newImage, Gets the image from this URL (if it isn't already in the cache)
	* @param notifyMe, This argument is notified that the image load is complete (after calling loadNextImage())
	* @param scaleWidth	the width to scale the image to
	* @param scaleHeight the height to scale the image to
	* @param scaleMode The scaling mode. Either {@link Image#SCALE_DEFAULT}, {@link Image#SCALE_FAST},
	* {@link Image#SCALE_REPLICATE}, or {@link Image#SCALE_SMOOTH}.
	* @param key The key that the image is cached under
	*/
	public ImageUpdater(JLabel someLabel, URL newImage, SerialLoader notifyMe, int scaleWidth, int scaleHeight, int scaleMode, CollectionKey key)
	{
		super("ImageUpdater");
		this.scaleMode = scaleMode;

		existingImageHolder = someLabel;
		newImageLocation = newImage;
		toBeNotified = notifyMe;
		this.key = key;

		// A width and height of zero means no scaling
		if (scaleWidth == 0 && scaleHeight == 0)
		{
			scaleAfterLoad = false;
		}
		else
		{
			scaleAfterLoad = true;
			newWidth = scaleWidth;
			newHeight = scaleHeight;
		}

		// Start the thread
		start();
	}

	/**
	* This method is what kicks off the async loading of the image. It is put on
	* a separate thread to ensure image loading is occurring in the background.
	*/
	public void run()
	{
		if (newImageLocation != null)
		{
			Toolkit systemToolkit = Toolkit.getDefaultToolkit();
			mediaLoadManager = new MediaLoadManager();
			theImage = mediaLoadManager.getImage("", newImageLocation, this, true, this.key, false);

			if (theImage != null && stillNeeded)
			{
				// prepareImage returns true only when the image is already complete. Otherwise
				// completion is handled in imageUpdate, which then also notifies the serial
				// loader.
				boolean alreadyPrepared = systemToolkit.prepareImage(theImage, -1, -1, this);
				if (alreadyPrepared && stillNeeded)
				{
					updater = new Updater();
					SwingUtilities.invokeLater(updater);

					// The serial loader is advanced before the Updater has run on the event
					// thread, so the next image may start before this one is shown.
					if (toBeNotified != null && stillNeeded)
					{
						// Notify serial loader we're finished
						toBeNotified.finishedLoadingImage();

						// Tell serial loader to load next image
						toBeNotified.loadNextImage();
					}
				}
				// This returns even when the image is not yet prepared; the rest of the work
				// continues in imageUpdate callbacks.
				return;
			}
		}

		// A cancelled load exits quietly: there is no failure callback and the serial loader is
		// not advanced.
		if (!stillNeeded)
		{
			return;
		}

		debugOut("Image load encountered error:\n" + newImageLocation);
		if (listener != null)
		{
			listener.imageChangeFailed(this);
		}

		// Don't stall serial loader
		if (toBeNotified != null)
		{

			// Notify serial loader we're finished
			toBeNotified.finishedLoadingImage();

			// Tell serial loader to load next image
			toBeNotified.loadNextImage();
		}
	}

	//catch updates about the image load
	public boolean imageUpdate(Image anImage, int infoFlags, int x, int y, int w, int h)
	{
		// Ignore all updates for other images
		if (anImage != theImage)
		{
			// The shared observer can get callbacks for other images; returning false stops those.
			return false;
		}

		// The image is no longer needed, so stop updating
		if (stillNeeded == false)
		{
			return false;
		}

		boolean doneLoading = ((infoFlags & ImageObserver.ALLBITS) != 0);
		boolean error = ((infoFlags & ImageObserver.ERROR) != 0);
		boolean abort = ((infoFlags & ImageObserver.ABORT) != 0);

		if (doneLoading || error || abort)
		{

			if (doneLoading)
			{

				if (stillNeeded)
				{
					updater = new Updater();
					SwingUtilities.invokeLater(updater);
				}
			}
			else
			{

				// Failure, check if caller wants notification of error
				if (listener != null)
				{
					listener.imageChangeFailed(this);
				}
				debugOut("Image load encountered error:\n" + newImageLocation);
			}

			// Don't stall serial loader
			if (toBeNotified != null && stillNeeded)
			{
				// Notify serial loader we're finished
				toBeNotified.finishedLoadingImage();

				// Tell serial loader to load next image
				toBeNotified.loadNextImage();
			}
			return false; // return false when we get the callback and id have finished loading
		}

		return true; // Keep getting variable width and height checks for this image
	}

	/** Set whether the image is still needed.
	* @param stillNeeded A boolean value.
	*/
	public void setStillNeeded(boolean stillNeeded)
	{
		this.stillNeeded = stillNeeded;

		// mediaLoadManager is only created in run(), so a cancel before then only sets the local
		// flag.
		if (mediaLoadManager != null)
		{
			mediaLoadManager.setStillNeeded(stillNeeded);
		}
	}

	/**
	* Registers the specified <code>ImageChangeListener</code> interface to be notified
	* when an image is changed or if the image update fails.
	*/
	public void setImageUpdateListener(ImageChangeListener listener)
	{
		this.listener = listener;
	}

	/**
	  @return The source image.
	*/
	public Image getSourceImage()
	{
		// This class is fed a URL, so no source image for you
		return null;
	}

	/**
	* @return The resulting image.
	*/
	public Image getResultingImage()
	{
		return theImage;
	}

	/**
	* An internal <code>Runnable</code> class that is used to place the newly
	* loaded image into the user interface.
	*/
	class Updater implements Runnable
	{
		// True once the scaling step has been done on a background thread.
		private boolean scaled = false;

		/**
		* This method updates the image of the <code>JLabel</code> whose image is
		* being changed, scaling it first if requested.  Scaling is waited for on a
		* separate thread; the label is updated on the event thread via invokeLater.
		*/
		public void run()
		{

			// stillNeeded is checked again because it can be cleared between invokeLater and this
			// run.
			if (scaleAfterLoad && stillNeeded && !scaled)
			{
				if (SwingUtilities.isEventDispatchThread())
				{
					new Thread(this, "ImageUpdater scaler").start();
					return;
				}
				Image oldImage = theImage;
				Image scaledImage = theImage.getScaledInstance(newWidth, newHeight, scaleMode);

				// Wait until the scaled image is ready, has failed, or is no longer needed.
				//
				MediaTracker tracker = new MediaTracker(existingImageHolder);
				tracker.addImage(scaledImage, 0);
				// The wait happens on a background thread, so the UI is not blocked.
				while (!tracker.checkID(0, true) && stillNeeded)
				{
					try { tracker.waitForID(0, 50); } catch (InterruptedException iexc) { }
				}

				if (stillNeeded && (tracker.statusID(0, false) & MediaTracker.COMPLETE) != 0)
				{
					theImage = scaledImage;
				}
				scaled = true;
				if (stillNeeded)
				{
					SwingUtilities.invokeLater(this);
				}
				return;
			}

			if (stillNeeded)
			{
				existingImageHolder.setIcon(new ImageIcon(theImage));

				existingImageHolder.repaint(0);

				// Check if caller wants notification of image update
				if (listener != null)
				{
					listener.imageChangeFinished(ImageUpdater.this);
				}
			}
		}
	} //End Updater class

	// Do nothing, implemented for ProgressListener interface.
	public void setProgressVisible(boolean show)
	{
	}

	// Do nothing, implemented for ProgressListener interface.
	public void setProgressEnd(int progress)
	{
	}

	// Do nothing, implemented for ProgressListener interface.
	public void setProgress(int progress)
	{
	}

	/**
	* Convenience method.  Obviously.
	* @param outString The string to be sent to the error output stream.
	*/
	public static void debugOut(String outString)
	{
		debugOut(outString, 2);
	}

	/**
	 * Convenience method.  Obviously.
	 * @param outString The string to be sent to the error output stream.
	 * @param debugLevel The level of this message
	 */
	public static void debugOut(String outString, int debugLevel)
	{
		Debug.debugOut("ImageUpdater: " + outString, debugLevel);
	}
}
