package com.talrabex.insight.admin.collserver.objectmediamap;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
* Queues media thumbnails that need loading and runs the loader threads
* that work through that queue.
*/
public class CcMediaThumbnailLoadManager
{
	public static final int THUMB_LOADER_THREADS = 5;
	public static final long THREAD_TIMEOUT = 100;

	public static void debugOut(String mess) { debugOut(mess, Debug.MEDIUM); }
	public static void debugOut(String mess, int debugLevel)
	{
		Debug.debugOut("CcMediaThumbnailLoadManager: " + mess, debugLevel);
	}


	protected List thumbnailsToLoad = new ArrayList();
	protected List thumbnailLoaders = new Vector(THUMB_LOADER_THREADS);
	protected boolean stillNeeded = true;

	protected Object lockObj = new Object();


	/**
	* Adds the specified thumbnail to the set that need loading.
	*/
	public void addThumbnail(CcMediaRecordThumbnail thumbnail)
	{
		synchronized (lockObj)
		{
			if (thumbnail != null)
			{
				// don't add if the load was already started (it was added and
				// the thumb loader is working on it) or if we already have this
				// thumb in our list
				//
				if (!thumbnail.isLoadStarted() && !containsThumbnail(thumbnail))
				{
					thumbnailsToLoad.add(thumbnail);
				}
			}
		}
	}

	/**
	* Removes the specified thumbnail from the set that need loading, if it is found.
	*/
	public boolean removeThumbnail(CcMediaRecordThumbnail thumbnail)
	{
		boolean indexRemoved = false;
		synchronized (lockObj)
		{
			if (thumbnail != null)
			{
				int fndIdx = getThumbnailIndex(thumbnail);

				if (fndIdx > -1)
				{
					thumbnailsToLoad.remove(fndIdx);
					indexRemoved = true;
				}
			}
		}
		return indexRemoved;
	}

	/**
	* Signals to the load manager that the passed thumbnail no longer needs
	* to be loaded, removing it from the pending set.
	*/
	public void thumbnailLoadComplete(CcMediaRecordThumbnail completedThumb)
	{
		removeThumbnail(completedThumb);
	}

	/**
	 * Read without the lock, so the value can be stale.
	 */
	public int getThumbnailsToLoadCount() { return thumbnailsToLoad.size(); }

	/**
	* Starts the thumbnail loading threads.
	*/
	public void start()
	{
		// set up the thread instances
		// and start them running
		//
		for (int i = 0; i < THUMB_LOADER_THREADS; i++)
		{
			CcMediaThumbnailLoader t = new CcMediaThumbnailLoader(this);
			t.start();
			thumbnailLoaders.add(t);
		}
	}

	public void setStillNeeded(boolean isNeeded)
	{
		stillNeeded = isNeeded;
		for (int i = 0; i < thumbnailLoaders.size(); i++)
		{
			((CcMediaThumbnailLoader)thumbnailLoaders.get(i)).setStillNeeded(isNeeded);
		}
	}

	/**
	 * Returns the first thumbnail in the list that has not started, or null. It reads the list
	 * without taking lockObj, so the catch covers changes made at the same time by other threads.
	 */
	protected CcMediaRecordThumbnail getNextThumbToLoad()
	{
		CcMediaRecordThumbnail retVal = null;

		try
		{
			for (int i = 0; i < thumbnailsToLoad.size(); i++)
			{
				CcMediaRecordThumbnail thumb = (CcMediaRecordThumbnail)thumbnailsToLoad.get(i);
				if (!thumb.isLoadStarted())
				{
					retVal = thumb;
					break;
				}
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in getNextThumbToLoad():\n" + InsightUtilities.getStackTrace(e));
		}

		return retVal;
	}

	/**
	* Tests to see if the passed thumbnail instance is currently in the list of
	* images pending load.
	*/
	protected boolean containsThumbnail(CcMediaRecordThumbnail thumbnail)
	{
		return getThumbnailIndex(thumbnail) > -1;
	}

	/**
	* Looks for the specified thumbnail in the list of images pending loading.
	* If it is found, the index in the list is retuned or -1 otherwise.
	*/
	protected int getThumbnailIndex(CcMediaRecordThumbnail thumbnail)
	{
		int fndIdx = -1;

		for (int i = 0; i < thumbnailsToLoad.size(); i++)
		{
			if (thumbnailsToLoad.get(i) == thumbnail)
			{
				fndIdx = i;
				break;
			}
		}

		return fndIdx;
	}
}
