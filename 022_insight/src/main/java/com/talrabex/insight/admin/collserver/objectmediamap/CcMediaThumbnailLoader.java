package com.talrabex.insight.admin.collserver.objectmediamap;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;

import java.net.URL;

import javax.swing.ImageIcon;

public class CcMediaThumbnailLoader
    extends Thread
{
	/**
	 * This is the class that loads thumbnail images for mapping media records.
	 * Thumbnail records must be added to this instance in order to have their
	 * images loaded.  It operates on a separate thread.
	 */

	//******************************************************************
	// loadManager - stores thumbnails to be loaded
	// stillNeeded - whether or not this object is still enabled
	//******************************************************************

	protected CcMediaThumbnailLoadManager loadManager;
	/**
	 * Read by the loader thread while another thread may clear it through setStillNeeded; the
	 * field is not volatile, so the loop is not guaranteed to see the change at once.
	 */
	protected boolean stillNeeded;

	/**
	 * Writes logging information to the server if logging is enabled or if
	 * the message priority is high enough.
	 *
	 * @param msg The message to log.
	 */
	public static void debugOut(String msg)
	{
		debugOut(msg, 2);
	}

	/**
	 * Writes logging information to the server if logging is enabled or if
	 * the message priority is high enough.
	 *
	 * @param msg The message to log.
	 * @param logLevel The priority level of the message.
	 */
	public static void debugOut(String msg, int logLevel)
	{
		Debug.debugOut("CcMediaThumbnailLoader: " + msg, logLevel);
	}

	/**
	 * Creates a thumbnail image at the designated URL.
	 *
	 * @param imageUrl The URL to create image data from.
	 *
	 * @return The image created at the URL, provided it is a valid image.
	 */
	public static ImageIcon getImage(String imageUrl)
	{
		ImageIcon thumb = null;

		if (imageUrl != null && imageUrl.length() > 0)
		{
			URL imgURL = InsightUtilities.getUrl(imageUrl);
			// A malformed URL is only logged; the null URL still reaches the ImageIcon
			// constructor, and any exception from it is caught below.
			if (imgURL == null)
			{
				debugOut("Malformed URL: " + imageUrl);
			}

			try { thumb = new ImageIcon(imgURL); }
			catch (Exception e)
			{
				debugOut("Exception creating image at " + imageUrl + ": "
						+ InsightUtilities.getStackTrace(e));
			}
		}
		else
		{
			debugOut("Image URL is not defined.");
		}

		// Null when the URL is empty or the image could not be created; callers pass that null on
		// to the thumbnail.
		return thumb;
	}

	/**
	 * Constructor.
	 *
	 * @param loadManager The load manager containing thumbnails to load.
	 */
	public CcMediaThumbnailLoader(CcMediaThumbnailLoadManager loadManager)
	{
		stillNeeded = true;
		this.loadManager = loadManager;
	}

	/**
	 * Sets this object as still needed or not.
	 *
	 * @param needed Pass in true to keep this object active, otherwise
	 * pass in false to indicate this object needs to stop.
	 */
	public void setStillNeeded(boolean needed)
	{
		stillNeeded = needed;
	}

	/**
	 * The threaded code that loads thumbnails.
	 */
	public void run()
	{
		// Polls every 100 ms until setStillNeeded(false); an exception in one pass is logged and
		// the loop goes on, so one bad thumbnail does not stop the thread.
		while(stillNeeded)
		{
			try
			{
				//load next thumbnail if the list is not empty

				if (loadManager.getThumbnailsToLoadCount() > 0)
				{
					loadThumbnail(loadManager.getNextThumbToLoad());
				}
				sleep(100);
			}
			catch (Exception e)
			{
				debugOut("Exception in run():\n" + InsightUtilities.getStackTrace(e));
			}
		}
	}

	/**
	 * Loads a particular thumbnail.
	 *
	 * @param thumb The thumbnail to load with this instance.
	 */
	protected void loadThumbnail(CcMediaRecordThumbnail thumb)
	{
		if (thumb != null)
		{
			// startLoading returning false means the thumbnail was already started, so it is
			// skipped rather than loaded twice.
			if (thumb.startLoading())
			{
				String imageUrl;
				ImageIcon tnImage = null;

				imageUrl = thumb.getImageUrl();
				if (stillNeeded)
				{
					if (imageUrl != null && imageUrl.length() > 0)
					{
						tnImage = getImage(imageUrl);
					}
					else
					{
						debugOut("Image URL is not defined for thumbnail image ID: "
								+ thumb.getImageID());
					}
				}

				// Checked again after the possibly slow image fetch, so a loader shut down during
				// the fetch neither stores the image nor reports completion.
				if (stillNeeded)
				{
					thumb.setThumbnailImage(tnImage);
					loadManager.thumbnailLoadComplete(thumb);
				} //don't fire event if loader has been shutdown
			} //another loader has started thumb
		} //no thumbnail to load
	}
}
