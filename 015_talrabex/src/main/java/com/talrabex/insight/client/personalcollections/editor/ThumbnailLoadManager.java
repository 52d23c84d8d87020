/*
 * Keeps one shared queue of PCThumbnail objects that need images, served by a fixed pool of
 * ThumbnailLoader threads. getLoadManager creates the instance and its threads on first use.
 * Callers enqueue thumbnails with addThumbnail. Loaders poll getThumbnailsToLoadCount and
 * getNextThumbToLoad, then report back through thumbnailLoadComplete, which drops the entry. Adds
 * and removes lock on lockObj, and stopLoadManager clears stillNeeded on the manager and every
 * loader.
 */
package com.talrabex.insight.client.personalcollections.editor;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ThumbnailLoadManager
{

    public static final int THUMB_LOADER_THREADS = 5;

    /**
     * Milliseconds each loader sleeps between polls of the queue.
     */
    public static final long THREAD_TIMEOUT = 100;

    public static ThumbnailLoadManager anInstance = null;

    public static void debugOut(String out)
    {
        debugOut(out, 2);
    }


    public static void debugOut(String out, int lvl)
    {
        Debug.debugOut("ThumbnailLoadManager: " + out, lvl);
    }
    
    /**
     * The first call creates the manager and starts its threads, and later calls return that same
     * object. stopLoadManager leaves anInstance set, so calls after it return the stopped manager.
     */
    public static ThumbnailLoadManager getLoadManager()
    {
        if (anInstance == null)
        {
            anInstance = new ThumbnailLoadManager();
            anInstance.start();
        }
        return anInstance;    
    }
    
    public static void stopLoadManager()
    {
        if (anInstance != null)
        {
            anInstance.setStillNeeded(false);
        }
    }
    
    /**
     * Thumbnails stay in this list while loading and leave it only on removal or completion, so
     * getNextThumbToLoad must skip the started ones.
     */
    protected List thumbnailsToLoad;
    protected List thumbnailLoaders;
    protected boolean stillNeeded;
    protected Object lockObj;

    public ThumbnailLoadManager()
    {
        thumbnailsToLoad = new ArrayList();
        thumbnailLoaders = new Vector(THUMB_LOADER_THREADS);
        stillNeeded = true;
        lockObj = new Object();
    }

    public void addThumbnail(PCThumbnail aThumbnail)
    {
        synchronized(lockObj)
        {
            // Null, already started or already queued thumbnails are ignored, so the same object
            // is queued at most once.
            if (aThumbnail != null && !aThumbnail.isLoadStarted() && !containsThumbnail(aThumbnail))
            {
                thumbnailsToLoad.add(aThumbnail);
            }
        }
    }

    /**
     * Returns true only when this exact object was queued and removed; returns false for null or
     * absent thumbnails.
     */
    public boolean removeThumbnail(PCThumbnail aThumbnail)
    {
        boolean thumbnailRemoved = false;
        synchronized(lockObj)
        {
            int index;
            if (aThumbnail != null)
            {
                index = getThumbnailIndex(aThumbnail);
                if (index > -1)
                {
                    thumbnailsToLoad.remove(index);
                    thumbnailRemoved = true;
                }
            }
        }
        return thumbnailRemoved;
    }

    public void thumbnailLoadComplete(PCThumbnail aThumbnail)
    {
        removeThumbnail(aThumbnail);
    }

    public int  getThumbnailsToLoadCount()
    {
        return thumbnailsToLoad.size();
    }

    /**
     * Each loader is kept in thumbnailLoaders so setStillNeeded can reach it later.
     */
    public void start()
    {
        ThumbnailLoader loader;

        for (int i = 0; i < THUMB_LOADER_THREADS; i ++)
        {
                loader = new ThumbnailLoader(this);
                loader.start();

                thumbnailLoaders.add(loader);
        }
    }

    public void setStillNeeded(boolean aNeeded)
    {
        stillNeeded = aNeeded;
        
        for (int i = 0; i < thumbnailLoaders.size(); i ++)
        {
            ((ThumbnailLoader)thumbnailLoaders.get(i)).setStillNeeded(aNeeded);
        }
    }


    /**
     * Returns the earliest queued thumbnail not yet started, or null when the queue is empty or
     * every entry has started. An exception during the scan is logged rather than thrown.
     */
    protected PCThumbnail getNextThumbToLoad()
    {
        PCThumbnail thumbToLoad = null;
        PCThumbnail currentThumb = null;
        

        try
        {
            // return the first thumbnail whose load has not started yet

            for (int i = 0; i < thumbnailsToLoad.size(); i ++)
            {
                currentThumb = (PCThumbnail)thumbnailsToLoad.get(i);
                if (!currentThumb.isLoadStarted())
                {
                    thumbToLoad = currentThumb;
                    break;
                }
            }

        }
        catch (Exception ex)
        {
            debugOut("Exception in getNextThumbToLoad():\n" + 
                InsightUtilities.getStackTrace(ex));  
        }
        
        return thumbToLoad;
    }


    protected boolean containsThumbnail(PCThumbnail aThumbnail)
    {
        return getThumbnailIndex(aThumbnail) > -1;
    }

    /**
     * Compares by identity (==), not equals, and returns -1 when absent.
     */
    protected int getThumbnailIndex(PCThumbnail aThumbnail)
    {
        int index = -1;

        for (int i = 0; i < thumbnailsToLoad.size(); i ++)
        {
            if (thumbnailsToLoad.get(i) == aThumbnail)
            {
                index = i;
                break;
            }
        }

        return index;
    }
    
}
