/*
 * Keeps a per-instance list of look-ahead images to prefetch, plus one static queue shared by all
 * instances from which one image thread is started at a time. The cacheXInAdvance methods build a
 * format-specific LookAheadImage only when no entry has the same caching ID, then add it to the
 * list and post it to the queue. loadNextImage prunes finished or failed entries from the queue
 * and starts the first unstarted one, unless one is already running. Removal stops and flushes an
 * image and takes it out of both the list and the queue, but skips any image whose ImageViewer is
 * open.
 */
package com.talrabex.insight.client.media;

import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.presentation.ImageSeriesSlide;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Vector;

/** Class that represents the Look Ahead image cache. */

public class LookAheadCache
{
    /**
     * Images owned by this cache instance, in the order added; the searches return the first match
     * in this order.
     */
    protected Vector lookAheadImages = new Vector();

    /**
     * Static and shared across instances; every access here is synchronized on the vector itself,
     * so loadNextImage decides what to start from a stable queue.
     */
    protected static Vector imagesToLoad = new Vector();


    public LookAheadCache() {}


    /** Writes message to the debug log. */
    public static void debugOut(String debugString)
    {
        debugOut(debugString, 2);
    }


    /** Writes message to the debug log.  */
    public static void debugOut(String debugString, int debugLevel)
    {
        Debug.debugOut("LookAheadCache: " + debugString, debugLevel);
    }


    public static void loadNextImage()
    {
        synchronized (imagesToLoad)
        {
            debugOut("Loading next image.  Number of images: " + imagesToLoad.size());

            LookAheadImage nextImage = null;

            boolean imageLoading = false;

            // Works on a copy because removePostedImage removes from the vector during the loop;
            // the lock is reentrant, so that nested call does not block.
            LookAheadImage[] laiList = new LookAheadImage[imagesToLoad.size()];
            imagesToLoad.copyInto(laiList);

            for(int i = 0; i < laiList.length; i++)
            {
                if(laiList[i] != null)
                {
                    // Finished or failed images leave the queue here, which is the only place the
                    // queue drops entries on its own.
                    if(laiList[i].isLoadFailed() || laiList[i].isDoneLoading())
                    {
                        removePostedImage(laiList[i]);
                    }
                    else if(laiList[i].isLoadStarted())
                    {
                        // An image that is started but not finished blocks any new start, so at
                        // most one image loads at a time.
                        imageLoading = true;
                    }
                    else if(nextImage == null)
                    {
                        // Only the first unstarted image in queue order is picked. Example: a
                        // queue of done A, loading B and new C removes A, sees B running and
                        // starts nothing.
                        nextImage = laiList[i];
                    }
                }
            }

            // if there are no images currently loading,
            // start loading the next look-ahead image
            if(!imageLoading && nextImage != null && !nextImage.isAlive())
            {
                // isAlive keeps a running thread from being started twice; if start throws anyway,
                // the catch only logs it.
                try
                {
                    nextImage.start();
                }
                catch(Exception e)
                {
                    debugOut("At loadNextImage(), unable to start look-ahead image: " + e);
                }
            }
        }
    }


    public static void postImageToLoad(LookAheadImage laImage)
    {
        synchronized (imagesToLoad)
        {
            // Posting only queues the image; nothing starts until loadNextImage runs.
            imagesToLoad.addElement(laImage);
        }
    }


    public static void removePostedImage(LookAheadImage laImage)
    {
        synchronized (imagesToLoad)
        {
            // Removing an image that is not queued has no effect.
            imagesToLoad.removeElement(laImage);
        }
    }


    /** Adds a JPEG look-ahead image with the given caching ID unless one is already cached. */
    public void cacheJPEGInAdvance(String cachingID,
                                   long byteCount,
                                   CollectionKey smartClientIndex,
                                   int curIndex,
                                   String jpegPath,
                                   Dimension imageSize)
    {
        // if we do not find this image, cache it
        if(findCachedImage(cachingID) == null)
        {
            debugOut("ADDING image '" + cachingID + "'.");

            // A duplicate caching ID is neither added nor posted, and the existing entry is kept
            // as it is.
            addLookAheadImage(new LookAheadImageJPEG(cachingID,
                                                     byteCount,
                                                     smartClientIndex,
                                                     curIndex,
                                                     jpegPath,
                                                     imageSize));
        }
        else // this image is already in the cache
        {
            debugOut("ALREADY IN CACHE '" + cachingID + "'.");
        }
    }


    public void cacheJP2InAdvance(String cachingID, String namespace, int picId, Rectangle imageSize)
    {
        // Defaults: no image file, a zero byte count, and "-1" as source id and source link.
        cacheJP2InAdvance(cachingID, namespace, picId, imageSize, null, 0, "-1", "-1");
    }


    public void cacheJP2InAdvance(String cachingID,
                                  String namespace,
                                  int picId,
                                  Rectangle imageSize,
                                  ImageFile imageFile,
                                  long byteCount,
                                  String sourceId,
                                  String sourceLink)
    {
        if(findCachedImage(cachingID) == null)
        {
            debugOut("ADDING image '" + cachingID + "'.");

            addLookAheadImage(new LookAheadImageJP2(cachingID,
                                                    namespace,
                                                    picId,
                                                    imageSize,
                                                    imageFile,
                                                    byteCount,
                                                    sourceId,
                                                    sourceLink));
        }
        else // this image is already in the cache
        {
            debugOut("ALREADY IN CACHE '" + cachingID + "'.");
        }
    }


    public void cacheSIDInAdvance(String cachingID, String namespace, int picId, Rectangle imageSize)
    {
        // Same defaults as the JP2 overload, but builds a SID look-ahead image.
        cacheSIDInAdvance(cachingID, namespace, picId, imageSize, null, 0, "-1", "-1");
    }


    public void cacheSIDInAdvance(String cachingID,
                                  String namespace,
                                  int picId,
                                  Rectangle imageSize,
                                  ImageFile imageFile,
                                  long byteCount,
                                  String sourceId,
                                  String sourceLink)
    {
        if(findCachedImage(cachingID) == null)
        {
            debugOut("ADDING image '" + cachingID + "'.");

            addLookAheadImage(new LookAheadImageSID(cachingID,
                                                    namespace,
                                                    picId,
                                                    imageSize,
                                                    imageFile,
                                                    byteCount,
                                                    sourceId,
                                                    sourceLink));
        }
        else // this image is already in the cache
        {
            debugOut("ALREADY IN CACHE '" + cachingID + "'.");
        }
    }


    public void cacheJTIPInAdvance(String cachingID,
                                   ImageSeriesSlide slide,
                                   Dimension imageSize,
                                   ImageFile imageFile)
    {
        if(findCachedImage(cachingID) == null)
        {
            debugOut("ADDING image '" + cachingID + "'.");

            addLookAheadImage(new LookAheadImageJTIP(cachingID, slide, imageSize, imageFile));
        }
        else // this image is already in the cache
        {
            debugOut("ALREADY IN CACHE '" + cachingID + "'.");
        }
    }


    public LookAheadImage findCachedImage(String cachingID)
    {
        LookAheadImage retImage = null;

        // The search runs on a snapshot of the list taken here.
        LookAheadImage[] laImageList = new LookAheadImage[lookAheadImages.size()];
        lookAheadImages.copyInto(laImageList);

        for (int i = 0; i < laImageList.length; i++)
        {
            // A null cachingID would throw here, since equals is called on it.
            if (cachingID.equals(laImageList[i].getCachingID()))
            {
                retImage = laImageList[i];
                break;
            }
        }

        return retImage;
    }


    /** Returns the first look ahead image whose caching ID starts with the given prefix. */
    public LookAheadImage findCachedImageWithPrefix(String prefix)
    {
        LookAheadImage retImage = null;

        LookAheadImage[] laImageList = new LookAheadImage[lookAheadImages.size()];
        lookAheadImages.copyInto(laImageList);

        for (int i = 0; i < laImageList.length; i++)
        {
            // Example: prefix "abc" matches both "abc-1" and "abcd", and whichever comes first in
            // the list is returned.
            if (laImageList[i].getCachingID().startsWith(prefix))
            {
                retImage = laImageList[i];
                break;
            }
        }

        return retImage;
    }


    /** Adds an image to the LookAhead Cache. */
    public void addLookAheadImage(LookAheadImage laImage)
    {
        // The image joins both the instance list and the shared queue; loadNextImage must still be
        // called for it to start.
        lookAheadImages.addElement(laImage);
        postImageToLoad(laImage);
    }


    public void removeLookAheadImageWithPrefix(String prefix)
    {
        // Only the first matching image is removed; a null result makes removeLookAheadImage do
        // nothing.
        removeLookAheadImage(findCachedImageWithPrefix(prefix));
    }


    /** Removes the look ahead image with the given caching ID, unless its ImageViewer is open. */
    public void removeLookAheadImage(String laId)
    {
        removeLookAheadImage(findCachedImage(laId));
    }


    /** Removes all look ahead images whose caching IDs are not in the given list.
      */
    public void removeAllExcept(Vector exceptionIds)
    {
        boolean isException = false;

        LookAheadImage[] laImageList = new LookAheadImage[lookAheadImages.size()];
        lookAheadImages.copyInto(laImageList);

        for (int i = 0; i < laImageList.length; i++)
        {
            // loop through our list of exceptions, if the current image is an
            // exception, don't remove it
            for (int j = 0; j < exceptionIds.size(); j++)
            {
                // An empty exception list removes every image whose viewer is closed.
                if (exceptionIds.elementAt(j).equals(laImageList[i].getCachingID()))
                {
                    isException = true;
                    break;
                }
            }

            if (!isException)
            {
                // Images with an open viewer survive here too, because removeLookAheadImage skips
                // them.
                removeLookAheadImage(laImageList[i]);
            }

            // Reset so the next image starts unmarked.
            isException = false;
        }
    }


    /** Removes the passed in LookAheadImage from the cache. */
    public void removeLookAheadImage(LookAheadImage imageToRemove)
    {
        // An image whose ImageViewer is open is kept in both the list and the queue.
        if(imageToRemove != null && !imageToRemove.isImageViewerOpen())
        {
            imageToRemove.setStillNeeded(false);
            imageToRemove.flush();
            boolean retVal = lookAheadImages.removeElement(imageToRemove);

            debugOut("REMOVED image " + imageToRemove.getCachingID() + " : " + retVal);

            // Also taken off the shared queue so loadNextImage never starts it.
            removePostedImage(imageToRemove);
        }
    }


    /** Clears all images from the Look Ahead Cache. */
    public void clearLookAheadCache()
    {
        debugOut("Clearing look-ahead cache.");

        // Unlike removeLookAheadImage, this stops and flushes images even when their viewer is
        // open.
        for(int i = 0;i < lookAheadImages.size();i++)
        {
            LookAheadImage curImage = (LookAheadImage)lookAheadImages.elementAt(i);

            curImage.setStillNeeded(false);
            curImage.flush();

            removePostedImage(curImage);
        }

        // The list is emptied once after the loop rather than inside it, so the index-based loop
        // does not skip entries.
        lookAheadImages.removeAllElements();
    }


    public int cachedImageCount()
    {
        // Counts the entries in this instance's list, including ones already loaded or failed,
        // since only the shared queue drops those.
        return lookAheadImages.size();
    }
}
