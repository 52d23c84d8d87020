/*
 * Worker thread that fills queued thumbnails with their images. Each loader polls the shared load
 * manager, claims the next thumbnail whose loading has not started, fetches its image, and hands
 * the result back. The image is read from the URL directly, or through a media load manager when a
 * cache key is given. The manager starts several loaders and stops them through setStillNeeded,
 * which each loader checks before fetching and again before delivering.
 */
package com.talrabex.insight.inscribe.entitymediamap;

import com.talrabex.insight.client.media.MediaLoadManager;
import com.talrabex.insight.inscribe.InsightMede;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.TrinityCollectionInfo;

import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;

public class MediaThumbnailLoader
    extends Thread
{
    /**
     * Writes a debug message.
     *
     * @param msg The message to write.
     */
    public static void debugOut(String msg)
    {
        debugOut(msg, Debug.MEDIUM);
    }


    public static void debugOut(String msg, int msgLevel)
    {
        Debug.debugOut("MediaThumbnailLoader: " + msg, msgLevel);
    }


    public static ImageIcon getImage(String path, String imageCacheKey)
    {
        return getImage(path, imageCacheKey, null);
    }


    /**
     * Returns null when the path is empty, cannot be turned into a URL, or yields no usable image.
     * A cache key switches loading from a plain ImageIcon to the media load manager.
     */
    public static ImageIcon getImage(String path, String imageCacheKey, TrinityCollectionInfo collectionInfo)
    {
        ImageIcon icon = null;
        if (path != null && path.length() > 0)
        {
            URL url = InsightUtilities.getUrl(path);
            if (url == null)
            {
                debugOut("Malformed URL: " + path);
                return null;
            }
            if (imageCacheKey == null || imageCacheKey.length() <= 0)
            {
                try
                {
                    icon = new ImageIcon(url);
                }
                catch (Exception e)
                {
                    debugOut("Exception creating image:\n" + path + "\n" + InsightUtilities.getStackTrace(e));
                }
            }
            else
            {
                // get image
                MediaLoadManager manager = new MediaLoadManager();
                Image image = manager.getImage(imageCacheKey, url, null, true, InsightMede.MEDE_COLLECTION, false, collectionInfo);

                // create icon
                if (image == null)
                {
                    debugOut("Image creation failed:\n" + path);
                }
                else
                {
                    icon = new ImageIcon(image);
                }
            }
            // An icon that reports a width or height of -1 is treated as a failed load and
            // discarded.
            if (icon != null && (icon.getIconWidth() == -1 || icon.getIconHeight() == -1))
            {
                icon = null;
                debugOut("Image creation failed:\n" + path);
            }
        }
        else
        {
            debugOut("Image URL is not defined.");
        }

        return icon;
    }


    protected MediaThumbnailLoadManager loadManager = null;
    protected boolean stillNeeded = true;


    /**
     * Constructor.
     */
    public MediaThumbnailLoader(MediaThumbnailLoadManager manager)
    {
        loadManager = manager;
    }


    /**
     * Sets whether this loader is still needed.
     * 
     * @param bul Whether this loader is still needed.
     */
    public void setStillNeeded(boolean bul)
    {
        stillNeeded = bul;
    }


    /**
     * Loads queued thumbnails while this loader is still needed.
     */
    public void run()
    {
        // Exceptions are logged inside the loop, so one bad thumbnail does not end the thread.
        while (stillNeeded)
        {
            try
            {
                if (loadManager.getThumbnailsToLoadCount() > 0)
                {
                    loadThumbnail(loadManager.getNextThumbToLoad());
                }
                // The sleep runs after every pass, even one that loaded a thumbnail, so each
                // loader handles at most one thumbnail per 100 ms.
                sleep(MediaThumbnailLoadManager.THREAD_TIMEOUT);
            }
            catch (Exception e)
            {
                debugOut("Exception in run():\n" + InsightUtilities.getStackTrace(e));
            }
        }
    }


    /**
     * Load a thumbnail image.
     *
     * @param mediumThumb The thumbnail to load.
     */
    protected void loadThumbnail(MediaThumbnail mediumThumb)
    {
        // startLoading is synchronized and succeeds only once, so when several loaders get the
        // same thumbnail only one of them loads it. A null means no unstarted thumbnail was
        // queued.
        if (mediumThumb != null && mediumThumb.startLoading())
        {
            ImageIcon imgIcon = null;
            String mediumThumbUrl = mediumThumb.getImageUrl();
            if (stillNeeded)
            {
                if (mediumThumbUrl != null && mediumThumbUrl.length() > 0)
                {
                    // The cache key joins image ID and resolution, so ID 42 at resolution 3 gives
                    // "42-3".
                    imgIcon = MediaThumbnailLoader.getImage(mediumThumbUrl, mediumThumb.getImageID() + "-" +
                        mediumThumb.getResolution());
                }
                else
                {
                    debugOut("Image URL is not defined for thumbnail image ID: " + mediumThumb.getImageID());
                }
            }

            // If the loader was stopped during the fetch, the result is dropped and the thumbnail
            // stays queued with its started flag set.
            if (stillNeeded)
            {
                // A null icon leaves the placeholder showing but still marks the thumbnail as
                // done.
                mediumThumb.setThumbnailImage(imgIcon);
                loadManager.thumbnailLoadComplete(mediumThumb);
            }
        }
    }
}
