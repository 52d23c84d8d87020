package com.talrabex.insight.inscribe.entitymediamap;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * A lazily created singleton that holds the queue of thumbnails waiting for images and owns a
 * fixed pool of loader threads that poll that queue.
 */
public class MediaThumbnailLoadManager
{
    /**
     * Five polling threads; each one sleeps 100 ms between queue checks.
     */
    public static final int THUMB_LOADER_THREADS = 5;
    public static final long THREAD_TIMEOUT = 100;

    public static MediaThumbnailLoadManager anInstance = null;


    /**
     * Writes a debug message.
     *
     * @param msg      The message to write.
     */
    public static void debugOut(String msg)
    {
        debugOut(msg, Debug.MEDIUM);
    }


    public static void debugOut(String msg, int msgLevel)
    {
        Debug.debugOut("MediaThumbnailLoadManager: " + msg, msgLevel);
    }


    /**
     * Get the load service instance.
     *
     * @return The load service instance.
     */
    public static MediaThumbnailLoadManager getLoadManager()
    {
        // The check is not synchronized, so two threads calling this together could create two
        // managers, each starting its own set of loaders.
        if (anInstance == null)
        {
            anInstance = new MediaThumbnailLoadManager();
            anInstance.start();
        }
        return anInstance;
    }


    /**
     * Stop the load manager if it gets instantiated.
     */
    public static void stopLoadManager()
    {
        if (anInstance != null)
        {
            // Stopping does not clear the singleton, so a later getLoadManager call returns this
            // stopped instance and nothing is loaded.
            anInstance.setStillNeeded(false);
        }
    }
    
    protected List thumbnailsToLoad = new ArrayList();
    protected List thumbnailLoaders = new Vector(THUMB_LOADER_THREADS);

    protected boolean stillNeeded = true;
    protected Object lockObj = new Object();


    /**
     * Constructor.
     */
    public MediaThumbnailLoadManager()
    {
        super();
    }


    /**
     * Add a thumbnail to the load queue.
     *
     * @param thumb    The thumbnail to add.
     */
    public void addThumbnail(MediaThumbnail thumb)
    {
        synchronized (lockObj)
        {
            // Only thumbnails that are not yet claimed are queued, and each one at most once,
            // matched by identity.
            if (thumb != null && !thumb.isLoadStarted() && !containsThumbnail(thumb))
            {
                thumbnailsToLoad.add(thumb);
            }
        }
    }

    
    /**
     * Remove a thumbnail from the load queue.
     *
     * @param thumb    The thumbnail to remove.
     *
     * @return Whether this thumbnail was in the load queue.
     */
    public boolean removeThumbnail(MediaThumbnail thumb)
    {
        synchronized (lockObj)
        {
            if (thumb!= null)
            {
                int thumbIndex = getThumbnailIndex(thumb);
                if (thumbIndex > -1)
                {
                    thumbnailsToLoad.remove(thumbIndex);
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Remove a thumbnail from the load queue after it has been loaded.
     *
     * @param thumb    The thumbnail to remove after loading is complete.
     */
    public void thumbnailLoadComplete(MediaThumbnail thumb)
    {
        removeThumbnail(thumb);
    }


    /**
     * Gets the number of thumbnails left to load.
     *
     * @return The number of thumbnails left to load.
     */
    public int getThumbnailsToLoadCount()
    {
        // The size is read without the lock, so the count can change before the next thumbnail is
        // fetched.
        return thumbnailsToLoad.size();
    }


    /**
     * Start the loader threads.
     */
    public void start()
    {
        MediaThumbnailLoader loader = null;

        for (int ii = 0; ii < THUMB_LOADER_THREADS; ii++)
        {
            loader = new MediaThumbnailLoader(this);
            loader.start();

            thumbnailLoaders.add(loader);
        }
    }


    /**
     * Sets whether the loader threads are still needed.
     * 
     * @param bul Whether the loader threads are still needed.
     */
    public void setStillNeeded(boolean bul)
    {
        stillNeeded = bul;
        for (int i = 0; i < thumbnailLoaders.size(); i++)
        {
            ((MediaThumbnailLoader)thumbnailLoaders.get(i)).setStillNeeded(bul);
        }
    }

    
    /**
     * Get the next thumbnail object to load the image into.
     *
     * @return The next thumbnail to load, or null if none is waiting.
     */
    protected MediaThumbnail getNextThumbToLoad()
    {
    	// A started thumbnail stays in the queue until its load completes, so this skips
    	// thumbnails already claimed by another loader. The method runs without the lock, and the
    	// catch absorbs index errors from the list shrinking during the loop.
    	MediaThumbnail nextThumb = null;
        
        try
        {
            for (int ii = 0; ii < thumbnailsToLoad.size(); ii++)
            {
            	MediaThumbnail candidate = (MediaThumbnail)thumbnailsToLoad.get(ii);
                if (!candidate.isLoadStarted())
                {
                    return candidate;
                }
            }
        }
        catch (Exception e)
        {
            debugOut("Exception in getNextThumbToLoad():\n" + InsightUtilities.getStackTrace(e));
        }
        return nextThumb;
    }

    protected boolean containsThumbnail(MediaThumbnail thumb)
    {
        return getThumbnailIndex(thumb) > -1;
    }


    /**
     * Get the index of a specific thumbnail (if it is in the queue).
     *
     * @param thumb    The thumbnail whose index we want.
     *
     * @return The index of the thumbnail (-1 if not found).
     */
    protected int getThumbnailIndex(MediaThumbnail thumb)
    {
        int index = -1;
        for (int ii = 0; ii < thumbnailsToLoad.size(); ii++)
        {
        	Object thumbAt = thumbnailsToLoad.get(ii);
            // Matches by reference, not equals, so two thumbnails for the same record are queued
            // separately.
            if (thumbAt == thumb)
            {
                index = ii;
                break;
            }
        }

        return index;
    }
}
