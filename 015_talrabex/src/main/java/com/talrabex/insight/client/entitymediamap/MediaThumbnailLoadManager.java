package com.talrabex.insight.client.entitymediamap;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * <code>MediaThumbnailLoadManager</code> is a singleton which manages Media thumbnail loading for entity media maps.
 * It is passed a reference to each MediaThumbnail that needs to load its thumbnail image. The
 * MediaThumbnailLoadManager keeps track of the MediaThumbnails that need to load and manages a pool of
 * MediaThumbnailLoader threads which pull MediaThumbnails off of the load queue and load their thumbnail images.
 *
 */
public class
MediaThumbnailLoadManager
{
	/**
	 * Fixed pool size; all threads are started when the singleton is first created.
	 */
	public static final int THUMB_LOADER_THREADS = 5;
	/**
	 * Milliseconds each loader sleeps between polls of the queue.
	 */
	public static final long THREAD_TIMEOUT = 100;

	public static MediaThumbnailLoadManager anInstance = null;

	/**
	 * <code>MediaThumbnailLoadManager</code> is a singleton, so the programmer must use this routine to obtain a
	 * reference to <code>MediaThumbnailLoadManager</code>
	 * @return A reference to the MediaThumbnailLoadManager
	 */
	public static MediaThumbnailLoadManager getLoadManager()
	{
		// Lazy creation is not synchronized; two threads calling this at once could each build and
		// start a pool.
		if (anInstance == null)
		{
			anInstance = new MediaThumbnailLoadManager();
			anInstance.start();
		}

		return anInstance;
	}

	/**
	 * Used to halt the MediaThumbnailLoadManager's loader threads
	 */
	public static void stopLoadManager()
	{
		if (anInstance != null)
		{
			// The instance is kept, so a later getLoadManager() returns it and does not start new
			// threads.
			anInstance.setStillNeeded(false);
		}
	}

	protected List thumbnailsToLoad = new ArrayList();
	protected List thumbnailLoaders = new Vector(THUMB_LOADER_THREADS);

	protected boolean stillNeeded = true;
	protected Object lockObj = new Object();

	/**
	 * Method used by MediaThumbnails at addNotify() time to get queued up for image retrieval. All Media thumbnail
	 * retrieval is done via a FIFO queue, with MediaThumbnails being added to the end of the queue and retrived from
	 * the beginning of the queue. Completed MediaThumbnails are removed from the queue. A synchronized block is used to
	 * ensure all calls by the MediaThumbnails and from the MediaThumbnailLoader threads are properly synchronized.
	 * @param mediaThumbToLoad the MediaThumbnail to be added to the load queue
	 */
	public void addThumbnail(MediaThumbnail mediaThumbToLoad)
	{
		synchronized (lockObj)
		{
			// Null, already started and already queued thumbnails are ignored, so each thumbnail
			// is queued at most once.
			if ((mediaThumbToLoad != null) &&
			!mediaThumbToLoad.isLoadStarted() &&
			!containsThumbnail(mediaThumbToLoad))
			{
				thumbnailsToLoad.add(mediaThumbToLoad);
			}
		}
	}

	/**
	 * Method used by MediaThumbnails at removeNotify() time to remove themself from the load queue. A synchronized
	 * block is used to ensure all calls by the MediaThumbnails and from the MediaThumbnailLoader threads are properly
	 * synchronized.
	 * @param mTmb the MediaThumbnail to be removed from the load queue
	 * @return true if the MediaThumbnail was found and removed
	 */
	public boolean removeThumbnail(MediaThumbnail mTmb)
	{
		boolean removed = false;

		synchronized (lockObj)
		{
			if (mTmb != null)
			{
				// Found by identity, not equals(), so two copies of the same media are separate
				// queue entries.
				int thumbIndex = getThumbnailIndex(mTmb);

				if (thumbIndex > -1)
				{
					thumbnailsToLoad.remove(thumbIndex);
					removed = true;
				}
			}
		}

		return removed;
	}

	/**
	 * Removes a MediaThumbnail whose loading has completed from the load queue
	 */
	public void thumbnailLoadComplete(MediaThumbnail mediaThumbToLoad)
	{
		removeThumbnail(mediaThumbToLoad);
	}

	/**
	 * Accessor method for the size of the Thumbnail load queue
	 */
	public int getThumbnailsToLoadCount()
	{
		// Read without the lock; loaders use it only as a hint before getNextThumbToLoad().
		return thumbnailsToLoad.size();
	}

	/**
	 * Method used to start the <code>MediaThumbnailLoader</code> threads
	 */
	public void start()
	{
		//create THUMB_LOADER_THREADS MediaThumbnailLoaders
		for (int i = 0; i < THUMB_LOADER_THREADS; i++)
		{
			MediaThumbnailLoader loader = new MediaThumbnailLoader(this);
			loader.start();
			thumbnailLoaders.add(loader);
		}
	}

	/**
	 * Used to stop all of the MediaThumbnailLoaders if they are being held up by thread sleeps.
	 * @param aFlag whether or not the loaders are still needed
	 */
	public void setStillNeeded(boolean aFlag)
	{
		this.stillNeeded = aFlag;

		//Tell all loaders to stop working
		for (int i = 0; i < thumbnailLoaders.size(); i++)
		{
			((MediaThumbnailLoader)thumbnailLoaders.get(i)).setStillNeeded(aFlag);
		}
	}

	/**
	 * Method used by the MediaThumbnailLoader threads to get the next MediaThumbnail to load. A MediaThumbnail is
	 * considered to be loadable if it has not already been started to be loaded.  By using a flag in the MediaThumbnail
	 * instead of an index in the MediaThumbnailLoadManager, we allow for proper queue execution when MediaThumbnails
	 * are added/removed from the load queue in somthing other than FIFO order.
	 * @return a MediaThumbnail object that has loading yet to be started, or null if all MediaThumbnails have already
	 *    started or completed loading
	 */
	protected MediaThumbnail getNextThumbToLoad()
	{
		MediaThumbnail newMtmb = null;

		try
		{
			// Runs without lockObj, so a concurrent remove can shift entries; the catch returns
			// whatever was last seen. The started flag, not the queue position, decides what is
			// next.
			for (int i = 0; i < thumbnailsToLoad.size(); i++)
			{
				newMtmb = (MediaThumbnail)thumbnailsToLoad.get(i);

				if (!newMtmb.isLoadStarted())
					break;

				newMtmb = null;
			}
		}
		catch (Exception ex)
		{
			debugOut("Exception in getNextThumbToLoad():\n" +
					 InsightUtilities.getStackTrace(ex));
		}

		return newMtmb;
	}

	/**
	 * Returns <code>true</code> if <code>mediaThumb</code> is in thumbnailsToLoad
	 */
	protected boolean containsThumbnail(MediaThumbnail mediaThumb)
	{
		return getThumbnailIndex(mediaThumb) > -1;
	}

	protected int getThumbnailIndex(MediaThumbnail mediaThumb)
	{
		int thumbIndex = -1;

		for (int i = 0; i < thumbnailsToLoad.size(); i++)
		{
			if (thumbnailsToLoad.get(i) == mediaThumb)
			{
				thumbIndex = i;
				break;
			}
		}

		return thumbIndex;
	}

	// Utility Methods //////////////////////////////////////////////////////////////////////

	/**
	 * Prints out an error message at normal alert level
	 */
	public static void debugOut(String message)
	{
		debugOut(message, 2);
	}

	/**
	 * Prints out an error message with level alert level
	 */
	public static void debugOut(String message, int level)
	{
		Debug.debugOut("MediaThumbnailLoadManager: " + message, level);
	}
}
