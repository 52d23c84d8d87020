/*
 * A worker thread repeatedly takes a not-yet-started thumbnail from its ThumbnailLoadManager,
 * fetches the image from the thumbnail's URL and hands it back, sleeping THREAD_TIMEOUT
 * milliseconds between polls. The static getImage also works on its own. File URLs are read
 * directly into an ImageIcon. Other URLs go through MediaLoadManager, and the call blocks on a
 * MediaTracker until loading ends. Clearing stillNeeded ends the loop after the current pass and
 * keeps an image already being fetched from being delivered.
 */
package com.talrabex.insight.client.personalcollections.editor;

import com.talrabex.insight.client.media.MediaLoadManager;
import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;

import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * Loader for primary thumbnails.
 */

public class ThumbnailLoader extends Thread
{
    public static void debugOut(String out)
    {
        debugOut(out, 2);
    }

    public static void debugOut(String out, int lvl)
    {
        Debug.debugOut("ThumbnailLoader: " + out, lvl);
    }

    /**
     * Utility method to get a media item and return it as an ImageIcon.
     * @param aUrl The URL for the requested image
     * @param aKey A key for this object
     * @return The requested image.
     */
    public static ImageIcon getImage(String aUrl, CollectionKey aKey)
    {
        return getImage(aUrl, aKey, null);
    }

    /**
     * Utility method to get a media item and return it as an ImageIcon.
     * @param aUrl The URL for the requested image
     * @param aKey A key for this object
     * @param aDescription A short description of the image; currently unused.
     * @return The requested image.
     */
    public static ImageIcon getImage(String aUrl, CollectionKey aKey, String aDescription)
    {
        // Returns null for a null or empty URL, a URL InsightUtilities cannot parse, or a file
        // image that fails to decode.
        ImageIcon thumbImage = null;

        if (aUrl != null && aUrl.length() > 0)
        {
            URL imageUrl = InsightUtilities.getUrl(aUrl);

            if (imageUrl == null)
            {
                debugOut("Malformed URL: " + aUrl);
                return null;
            }

            if (imageUrl.getProtocol().equalsIgnoreCase("file"))
            {
                try
                {
                    thumbImage = new ImageIcon(imageUrl);
                }
                catch (Exception e)
                {
                    debugOut("Exception creating image:\n" + aUrl + "\n" +
                        InsightUtilities.getStackTrace(e));
                }
                // ImageIcon reports -1 for width or height when its image could not be loaded,
                // which counts as failure here.
                if (thumbImage != null && (thumbImage.getIconWidth() == -1 ||
                    thumbImage.getIconHeight() == -1))
                {
                    thumbImage = null;
                    debugOut("Image creation failed:\n" + aUrl);
                }
            }
            else
            {
                Toolkit.getDefaultToolkit();
                Image loadedImage;

                // The key goes to MediaLoadManager; the JLabel only serves as the component a
                // MediaTracker requires.
                loadedImage = new MediaLoadManager().getImage("", imageUrl, null, true, aKey, false);
                MediaTracker tracker = new MediaTracker(new JLabel());
                tracker.addImage(loadedImage, 0);
                try
                {
                    // Blocks the calling thread until the tracked image finishes loading or fails.
                    // An interrupt is logged, and the icon is still built.
                    tracker.waitForAll();
                }
                catch (InterruptedException ex)
                {
                    debugOut("getImage(): InterruptedException during MediaTracker.waitForAll(): \n" +
                            InsightUtilities.getStackTrace(ex));
                }
                boolean errorOccurred = tracker.isErrorAny();
                thumbImage = new ImageIcon(loadedImage);

            }
        }

        return thumbImage;
    }

    protected ThumbnailLoadManager loadManager;
    protected boolean stillNeeded;

    public ThumbnailLoader(ThumbnailLoadManager aLoadManager)
    {
        loadManager = aLoadManager;
        stillNeeded = true;
    }

    public void setStillNeeded(boolean aNeeded)
    {
        stillNeeded = aNeeded;
    }

    /**
     * Exceptions from loading or sleeping are logged and the loop goes on, so the thread ends only
     * when stillNeeded becomes false.
     */
    public void run()
    {
        while (stillNeeded)
        {
            try
            {
                if (loadManager.getThumbnailsToLoadCount() > 0)
                {
                    // getNextThumbToLoad can return null when every queued entry has already
                    // started; loadThumbnail ignores null.
                    loadThumbnail(loadManager.getNextThumbToLoad());
                }
                sleep(ThumbnailLoadManager.THREAD_TIMEOUT);
            }
            catch (Exception ex)
            {
                debugOut("Exception in run():\n" + InsightUtilities.getStackTrace(ex));
            }
        }

    }

    /**
     * Work happens only when startLoading() returns true. The PCThumbnail itself is passed to
     * getImage as the CollectionKey.
     */
    protected void loadThumbnail(PCThumbnail aThumbnail)
    {
        if (aThumbnail != null && aThumbnail.startLoading())
        {
            ImageIcon image = null;
            String imageUrl = aThumbnail.getImageUrl();

            if (stillNeeded)
            {
                if (imageUrl != null && imageUrl.length() > 0)
                {
                    image = getImage(imageUrl, aThumbnail);
                }
                else
                {
                    debugOut("Image URL is not defined for thumbnail image ID: " + aThumbnail.getImageID());
                }
            }

            // A stop during the fetch drops the image and leaves the thumbnail queued. Otherwise
            // the result is delivered even when null, because of a missing URL or a failed load,
            // so the thumbnail still leaves the queue.
            if (stillNeeded)
            {
                aThumbnail.setThumbnailImage(image);
                loadManager.thumbnailLoadComplete(aThumbnail);
            }
        }
    }
}
