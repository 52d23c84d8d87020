/*
 * Keeps one shared queue of PCThumbnail objects and a pool of ThumbnailLoader threads that poll it
 * for work. getLoadManager creates the instance and starts its five loaders on first use.
 * addThumbnail queues a thumbnail once, loaders take the first entry not yet started, and
 * thumbnailLoadComplete removes the entry after loading. stopLoadManager passes a false
 * stillNeeded flag to every loader but leaves the instance in anInstance.
 */
package com.talrabex.insight.client.personalcollections.editor;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ThumbnailLoadManager 
{
    
    /**
     * Five loader threads, each sleeping 100 milliseconds between polls of the queue.
     */
    public static final int THUMB_LOADER_THREADS = 5;
    public static final long THREAD_TIMEOUT = 100;

    public static ThumbnailLoadManager anInstance = null;

    public static void debugOut(String msg) {
	debugOut(msg, Debug.MEDIUM);
    }

    public static void debugOut(String msg, int level) {
	Debug.debugOut("ThumbnailLoadManager: " + msg , level);
    }
    
    public static ThumbnailLoadManager getLoadManager() {
	if (anInstance == null) {
	    anInstance = new ThumbnailLoadManager();
	    anInstance.start();
	}
	return anInstance;
    }

    public static void stopLoadManager() {
	if (anInstance != null) {
	    anInstance.setStillNeeded(false);	
	}
    }
    
    // fields
    
    protected List thumbnailsToLoad = new ArrayList();
    protected List thumbnailLoaders = new Vector(THUMB_LOADER_THREADS);
    protected boolean stillNeeded = true;
    /**
     * Guards changes to thumbnailsToLoad; getNextThumbToLoad and getThumbnailsToLoadCount read the
     * list without taking it.
     */
    protected Object lockObj = new Object();
    
    public void addThumbnail(PCThumbnail thumb) 
    {
	synchronized(lockObj) {
	    // Null thumbnails, ones whose load already started and ones already queued are all
	    // ignored.
	    if (thumb != null && !thumb.isLoadStarted() && !this.containsThumbnail(thumb)) {
		thumbnailsToLoad.add(thumb);
	    }
	}
    }
    
    /**
     * Removes by identity and returns true only when the thumbnail was queued.
     */
    public boolean removeThumbnail(PCThumbnail thumb) 
    {
	boolean removed = false;
	synchronized(lockObj) {
	    if (thumb != null) {
		int index = getThumbnailIndex(thumb);
		if (index > -1) {
		    thumbnailsToLoad.remove(index);
		    removed = true;
		}
	    }
	}
	return removed;
    }
    
    /**
     * Completion only dequeues the thumbnail; the image itself is set on the thumbnail by the
     * loader.
     */
    public void thumbnailLoadComplete(PCThumbnail thumb) 
    {
	this.removeThumbnail(thumb);
    }
    
    public int getThumbnailsToLoadCount() 
    {
	return thumbnailsToLoad.size();
    }
    
    public void start() 
    {
	for (int i = 0; i < THUMB_LOADER_THREADS; i++) {
	    ThumbnailLoader aLoader = new ThumbnailLoader(this);
	    aLoader.start();
	    thumbnailLoaders.add(aLoader);
	}
    }
    
    public void setStillNeeded(boolean needed) 
    {
	this.stillNeeded = needed;
	for (int i = 0; i < thumbnailLoaders.size(); i++) {
	    ((ThumbnailLoader)thumbnailLoaders.get(i)).setStillNeeded(needed);
	}
    }
    
    /**
     * Returns the first queued thumbnail not yet started, or null, without removing it; it stays
     * queued until load completion removes it. Exceptions during the scan are logged and null is
     * returned.
     */
    protected PCThumbnail getNextThumbToLoad() 
    {
	PCThumbnail nextThumb = null;
	try {
	    for (int i = 0; i < thumbnailsToLoad.size(); i++) {
		PCThumbnail aThumb = (PCThumbnail)thumbnailsToLoad.get(i);
		if (!aThumb.isLoadStarted()) {
		    nextThumb = aThumb;
		    break;
		}
	    }
	} catch (Exception exc) {
	    debugOut("Exception in getNextThumbToLoad():\n" +
		    InsightUtilities.getStackTrace(exc));
	}
	return nextThumb;
    }
    
    /**
     * Checks whether the thumbnail is already queued for loading.
     */ 
    protected boolean containsThumbnail(PCThumbnail thumb) 
    {
	return this.getThumbnailIndex(thumb) > -1;
    }

    /**
     * Returns the index of the given thumbnail instance in the load queue,
     * or -1 if it is not queued.
     */
    protected int getThumbnailIndex(PCThumbnail thumb) 
    {
	int index = -1;
	
	for (int i = 0; i < thumbnailsToLoad.size(); i++) {
	    // Compares with == so two distinct but equal thumbnail objects can both be queued.
	    if (thumbnailsToLoad.get(i) == thumb) {
		index = i;
		break;
	    }
	}
	return index;
    }

}
