package com.talrabex.insight.client.entitymediamap;

import com.talrabex.insight.client.media.MediaLoadManager;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;

import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * <code>MediaThumbnailLoader</code> extends Thread and is used by MediaThumbnailLoadManager to grab MediaThumbnails
 * to load their thumbnail image.
 */
public class
MediaThumbnailLoader
	extends Thread
{

	/**
	 * Prints out body at Debug 2 level
	 * @param body the string to print
	 */
	public static void debugOut(String body)
	{
		debugOut(body, 2);
	}

	/**
	 * Prints out body at level debugLevel
	 * @param body the string to print
	 * @param debugLevel the debug level
	 */
	public static void debugOut(String body, int debugLevel)
	{
		Debug.debugOut("MediaThumbnailLoader: " + body, debugLevel);
	}

	
	protected MediaThumbnailLoadManager loadManager;
	protected boolean stillNeeded = true;

	/**
	 * Default constructor
	 * @param loadManager a reference to the parent MediaThumbnailLoadManager
	 */
	public MediaThumbnailLoader(MediaThumbnailLoadManager loadManager) { this.loadManager = loadManager; }

	/**
	 * Used by MediaThumbnailLoadManager to tell all the pooled MediaThumbnailLoader threads that they are
	 * no longer needed
	 */
	public void setStillNeeded(boolean still) { stillNeeded = still; }

	/**
	 * As long as the MedaiThumbnailLoader is still needed, grab the next image from the MediaThumbnailLoadManager
	 * and load it
	 */
	public void run()
	{
		// Polls until told to stop; exceptions are logged and the loop goes on, so one bad
		// thumbnail does not end the thread.
		while (stillNeeded)
		{
			try
			{
				if (loadManager.getThumbnailsToLoadCount() > 0)
				{
					// getNextThumbToLoad() may return null when every queued thumbnail has already
					// started; loadThumbnail ignores it.
					loadThumbnail(loadManager.getNextThumbToLoad());
				}

				sleep(MediaThumbnailLoadManager.THREAD_TIMEOUT);
			}
			catch (Exception ex)
			{
				debugOut("Exception in run():\n" +	InsightUtilities.getStackTrace(ex));
			}
		}
	}

	/**
	 * Loads a single MediaThumbnail when passed a MediaThumbnail to load
	 * @param mediaThumbToLoad the MediaThumbnail pointing to the image we're concerned about
	 */
	protected void loadThumbnail(MediaThumbnail mediaThumbToLoad)
	{
		// We skip any invalid MediaThumbnails or those that have already started loading
		if ((mediaThumbToLoad != null) && (mediaThumbToLoad.startLoading()))
		{
			ImageIcon mediaThumbImage = null;
			String imgURL = mediaThumbToLoad.getImageUrl();

			if (stillNeeded)
			{
				// If the image URL is not valid, we display a message. Otherwise, we try to retrieve the image
				if ((imgURL != null) && !(imgURL.length() == 0))
				{
					// The cache key combines image ID and resolution, e.g. ID 42 at resolution 1
					// gives "42-1".
					mediaThumbImage = getImage(mediaThumbToLoad, imgURL, mediaThumbToLoad.getImageID() + "-" +
											   mediaThumbToLoad.getResolution());
				}
				else
				{
					debugOut("Image URL is not defined for thumbnail image ID: " + mediaThumbToLoad.getImageID());
				}
			}

			// Once the thumbnail has been completely loaded, we set the imageIcon in the associated MediaThumbnail
			if (stillNeeded)
			{
				mediaThumbToLoad.setThumbnailImage(mediaThumbImage);
				// Removed only after the image is set; until then the started flag keeps other
				// loaders off it.
				loadManager.thumbnailLoadComplete(mediaThumbToLoad);
			}
		}
	}

	/**
	 * Utility method used when loading thumbnail images. Performs sanity checks on the URL and the loaded image.
	 * @param mediaThumb the MediaThumbnail which is being used to display the <code>imageUrl</code>
	 * @param imageUrl the URL of the image we want to load
	 */
	public static ImageIcon getImage(MediaThumbnail mediaThumb, String imageUrl)
	{
		return getImage(mediaThumb, imageUrl, null);
	}

	/**
	 * Utility method used when loading thumbnail images. Performs sanity checks on the URL and the loaded image.
	 * @param mediaThumb the MediaThumbnail that is the source of the URL to load
	 * @param imageUrl the URL of the image we want to load
	 * @param cacheKey if <code>imageUrl</code> is not null and valid and <code>cacheKey</code> is not null and has
	 *    length > 0, then <code>cacheKey</code> is passed to MediaLoadManager, which loads the image
	 */
	public static ImageIcon getImage(MediaThumbnail mediaThumb, String imageUrl, String cacheKey)
	{
		ImageIcon imageIcon = null;

		// Only a non-empty URL string is loaded.
		if (imageUrl != null && imageUrl.length() > 0)
		{
			URL url = InsightUtilities.getUrl(imageUrl);

			if (url != null)
			{
				// If the cacheKey was furnished, and has length > 0, then use MediaLoadManager to load.
				if ((cacheKey != null) && (cacheKey.length() > 0))
				{
					// A new MediaLoadManager is built on each call; any caching is reached only
					// through cacheKey.
					MediaLoadManager mediaLoadManager = new MediaLoadManager();
					Image loadedImage = mediaLoadManager.getImage(cacheKey, url, null, true, mediaThumb, false,
																  mediaThumb.getTCI());
					if (loadedImage == null)
					{
						debugOut("Image creation failed:\n" + imageUrl);
					}
					else
					{
						imageIcon = new ImageIcon(loadedImage);
					}
				}
				// Otherwise, load the ImageIcon directly from the URL.
				else
				{
					try
					{
						imageIcon = new ImageIcon(url);
					}
					catch (Exception ex)
					{
						debugOut("Exception creating image:\n" + imageUrl + "\n" +
								InsightUtilities.getStackTrace(ex));
					}
				}
			}
			else
			{
				debugOut("Malformed URL: " + imageUrl);
				// A URL that can't be parsed returns at once, before the size check.
				return null;
			}

			if ((imageIcon != null) && ((imageIcon.getIconWidth() == -1) || (imageIcon.getIconHeight() == -1)))
			{
				// A width or height of -1 means the image could not be loaded.
				imageIcon = null;
				debugOut("Image creation failed:\n" + imageUrl);
			}
		}
		else
		{
			debugOut("Image URL is not defined.");
		}

		return imageIcon;
	}
}
