package com.talrabex.insight.client.entitymediamap;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class MediaThumbnailLoadManager
{

    /** The instance of this class (used for the Singleton pattern). */
    public static MediaThumbnailLoadManager anInstance = null;

    /** The number of loader threads to create. */
    public static final int THUMB_LOADER_THREADS = 5;

    /** The Loader threads' timeout (in milliseconds). */
    public static final long THREAD_TIMEOUT = 100;


    /** The list of MediaThumbnails that need to be loaded. */
    protected List thumbnailsToLoad = new ArrayList();

    /** The MediaThumbnailLoaders used to load images for the EntityMediaMapPanel. */
    protected List thumbnailLoaders = new Vector(THUMB_LOADER_THREADS);

    /** Indicates whether or not the MediaThumbnailLoader is still needed. */
    protected boolean stillNeeded = true;

	/** The object used as a sync lock. */
	protected Object lockObj = new Object();


    /** Used to write Debug messages.  Level defaulted to 2. */
    public static void debugOut(String msg)
    {
	debugOut(msg, Debug.MEDIUM);
    }

    /** Used to write Debug messages. */
    public static void debugOut(String msg, int debugLevel)
    {
	Debug.debugOut("MediaThumbnailLoadManager: " + msg, debugLevel);
    }


    /** Returns the instance of this class.  This implements the Singleton pattern.*/
    public static MediaThumbnailLoadManager getLoadManager()
    {
    	// The check and the creation are not synchronized, so two threads calling this at once
    	// could each create and start a manager with its own loader threads.
    	if (anInstance == null)
    	{
    		anInstance = new MediaThumbnailLoadManager();
    		// Starting here spawns THUMB_LOADER_THREADS polling threads that run until
    		// stopLoadManager() is called.
    		anInstance.start();
    	}
    	return anInstance;
    }
    
    
    /** Stops all loading threads. */
    public static void stopLoadManager()
    {
    	// Only stops the threads; anInstance is left set, so a later getLoadManager() returns this
    	// stopped manager rather than starting a new one.
    	if (anInstance != null)
    		anInstance.setStillNeeded(false);
    }
    
    
    /** Adds the specified MediaThumbnail to the list of MediaThumbnails to be loaded. */
    public void addThumbnail(MediaThumbnail anObj)
    {
		synchronized (lockObj)
		{
			// Don't add duplicates, or thumbnails that have started loading
			if ((anObj != null) && (! anObj.isLoadStarted()) && (! containsThumbnail(anObj)))
				thumbnailsToLoad.add(anObj);
		}
    }


    /** Removes the specified MediaThumbnail from the list of MediaThumbnails to be loaded. */
    public boolean removeThumbnail(MediaThumbnail anObj)
    {
		boolean retVal = false;

		synchronized (lockObj)
		{
			if (anObj != null)
			{
				// The lookup is by reference, so an equal but distinct thumbnail is not found and
				// nothing is removed.
				int index = getThumbnailIndex(anObj);
				
				if (index > -1)
				{
					thumbnailsToLoad.remove(index);
					retVal = true;
				}
			}
		}
		
		return retVal;
    }

    
    /** Should be invoked when a MediaThumbnail's load has completed (or has failed). */
    public void thumbnailLoadComplete(MediaThumbnail anObj)
    {
    	removeThumbnail(anObj);
    }


    /** Returns a count of the MediaThumbnails in the queue to be loaded. */
    public int getThumbnailsToLoadCount()
    {
		// Read without lockObj; loaders use it only as a hint before calling getNextThumbToLoad().
		return thumbnailsToLoad.size();
    }

    
    /** Creates and starts the MediaThumbnailLoader threads. */
    public void start()
    {
		for (int i = 0; i < THUMB_LOADER_THREADS; ++i)
		{
			MediaThumbnailLoader aLoader = new MediaThumbnailLoader(this);

			aLoader.start();
			// Threads are added after starting, so setStillNeeded() during start() misses loaders
			// not yet in the list.
			thumbnailLoaders.add(aLoader);
		}
    }


    /**
     * Invoked to specify whether or not the MediaThumbnailLoader is still needed.  This
     * property is monitored by the internal MediaThumbnailLoader thread.
     */
    public void setStillNeeded(boolean isNeeded)
    {
		stillNeeded = isNeeded;
		
		for (int i = 0; i < thumbnailLoaders.size(); ++i)
			((MediaThumbnailLoader)thumbnailLoaders.get(i)).setStillNeeded(isNeeded);
    }


    /**
     * Returns the next MediaThumbnail that hasn't started loading.  If there are no
     * MediaThumbnails left to load, this method returns null.
     */
    protected MediaThumbnail getNextThumbToLoad()
    {
		MediaThumbnail nextThumb = null;

		try
		{
			// Iterates without lockObj while other threads may add or remove; the catch absorbs
			// index errors from a list that shrank mid-scan and returns null.
			for (int i = 0; i < thumbnailsToLoad.size(); ++i)
			{
				MediaThumbnail aThumb = (MediaThumbnail)thumbnailsToLoad.get(i);

				// Thumbnails already claimed by another loader stay queued until their load
				// completes, so they are skipped rather than returned twice.
				if (! aThumb.isLoadStarted())
				{
					nextThumb = aThumb;
					break;
				}
			} // end for()
		} // end try

		catch (Exception exc)
		{
	    	debugOut("Exception in getNextThumbToLoad():\n" + 
	    		InsightUtilities.getStackTrace(exc));
		} // end catch

		return nextThumb;
    }


    /** Returns true if the specified MediaThumbnail is in the queue to be loaded. */
    protected boolean containsThumbnail(MediaThumbnail anObj)
    {
		return (getThumbnailIndex(anObj) > -1);
    }


    /**
     * Returns the index of the specified MediaThumbnail in the queue of MediaThumbnails
     * to be loaded.  Objects are compared by reference, not by content.
     */
    protected int getThumbnailIndex(MediaThumbnail anObj)
    {
		int index = -1;

		for (int i = 0; i < thumbnailsToLoad.size(); ++i)
		{
			if (thumbnailsToLoad.get(i) == anObj)
			{
				index = i;
				break;
			}
		}

		return index;
    }


}
