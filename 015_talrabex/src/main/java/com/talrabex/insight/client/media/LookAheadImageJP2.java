package com.talrabex.insight.client.media;

import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.Repainter;
import com.talrabex.insight.client.presentation.PresentationImageViewer;
import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.InsightUtilities;

import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.net.URL;

/**
 * LookAheadImage objects are used to load the next image that might be needed by ImageViewer objects.  ImageViewer objects register themselves with
 * this image after it is created so it can notify the viewer when it is done loading.
 */

public class LookAheadImageJP2
    extends LookAheadImage
    implements ProgressListener
{
    protected ImageViewer imageViewer = null;
    protected Image finalImage = null;
    protected Image intermittentImage = null;
    protected String imageURLString;
    protected URL imageURL;
    protected Rectangle portionRect;
    protected int level;

    // large thumbnail image data
    protected ImageFile largeThumbImageFile;
    protected URL largeThumbImageURL;
    protected Image largeThumbImage;
    protected long largeThumbImageID;
    protected CollectionKey largeThumbCollectionKey;
    protected MediaLoadManager imageCache;
    protected boolean largeThumbFinished = false;

    // progress reporting variables
    protected int progressEnd = 0;
    protected int currentProgress = 0;
    protected boolean stillNeeded = true;

    /**
     * Creates a new LookAheadImage for a JPEG 2000 image portion, no large thumbnail
     *
     * @param cachingId String
     * @param imageURLString String
     * @param level int
     * @param portionRect Rectangle
     */
    public LookAheadImageJP2(String cachingId, String imageURLString, int level, Rectangle portionRect)
    {
        // The "-1" institution and collection IDs and 0 thumbnail ID fill the key even though no
        // large thumbnail is loaded; with a null thumbnail file run() skips straight to the
        // portion load.
        this(cachingId, imageURLString, level, portionRect, null, 0L, "-1", "-1");
    }

    /**
     * Creates a new LookAheadImage for a JPEG 2000 image
     *
     * @param cachingId String
     * @param largeThumbImageFile ImageFile
     * @param largeThumbImageID long
     * @param institutionID String
     * @param collectionID String
     */
    public LookAheadImageJP2(String cachingId, String imageURLString, int level, Rectangle portionRect,
     ImageFile largeThumbImageFile, long largeThumbImageID, String institutionID, String collectionID)
    {
        // The 13 passed up here differs from the 0 used by the JPEG look-ahead; its meaning lies
        // in LookAheadImage.
        super(13, cachingId);

        this.imageURLString = imageURLString;
        this.level = level;
        this.portionRect = portionRect;

        String jp2URLString = null;
        // A bad portion URL does not throw out of the constructor; it sets loadFailed, and run()
        // then stops right after logging the start.
        try
        {
            // set image to load image view portion URL
            jp2URLString = Jp2URL.generateJp2URL(imageURLString, level, portionRect.x, portionRect.y,
             portionRect.width, portionRect.height);
            imageURL = InsightUtilities.getUrl(jp2URLString);
        }
        catch (Exception e)
        {
            debugOut("Invalid JP2 portion url string: '" + jp2URLString + "':\n" + InsightUtilities.getStackTrace(e));
            loadFailed = true;
        }

        // set up large thumbnail image load
        this.largeThumbImageFile = largeThumbImageFile;
        this.largeThumbImageID = largeThumbImageID;
        // The key is built even when there is no thumbnail because startJp2PortionLoad() passes it
        // for the portion load too.
        largeThumbCollectionKey = new CollectionKeyWrapper(institutionID, collectionID, null);

        if (largeThumbImageFile != null)
        {
            // A bad thumbnail URL only leaves largeThumbImageURL null, so run() treats it as a
            // failed thumbnail and still loads the portion.
            try
            {
                largeThumbImageURL = InsightUtilities.getUrl(largeThumbImageFile.URL);
            }
            catch (Exception e)
            {
                debugOut("Invalid large thumbnail image url string: '" + largeThumbImageFile.URL + "':\n"
                 + InsightUtilities.getStackTrace(e));
            }
        }
    }

    /**
     * Free up resources used by this object.
     */
    public void flush()
    {
        if (intermittentImage != null)
            intermittentImage.flush();
        intermittentImage = null;

        if (finalImage != null)
            finalImage.flush();
        finalImage = null;

        // Telling the cache the image is no longer needed before dropping it lets a load still in
        // progress be given up.
        if (imageCache != null)
            imageCache.setStillNeeded(false);
        imageCache = null;

        if (largeThumbImage != null)
            largeThumbImage.flush();
        largeThumbImage = null;

        imageViewer = null;
    }

    /**
     * Returns whether the image is done loading.
     *
     * @return boolean
     */
    public boolean isDoneLoading()
    {
       return (finalImage != null);
    }

    /**
     * Return the loaded image or null if it is not done loading.
     *
     * @return Image
     */
    public Image getFinalImage()
    {
        return finalImage;
    }

    /**
     * Set if this image is still needed.
     *
     * @param stillNeeded boolean
     */
    public void setStillNeeded(boolean stillNeeded)
    {
        this.stillNeeded = stillNeeded;

        if (imageCache != null)
            imageCache.setStillNeeded(stillNeeded);
    }

    /**
     * Check if an image viewer is watching for the completion of this LookAheadImage.
     *
     * @return boolean
     */
    public boolean isImageViewerOpen()
    {
        if (imageViewer != null && imageViewer.isClosing())
            imageViewer = null;

        return (imageViewer != null);
    }

    /**
     * Sets an image viewer so the image viewer can be notified
     * when image loading has completed.
     */
    public void setImageViewer(ImageViewer imageViewer)
    {
        this.imageViewer = imageViewer;

        // Viewer registration is what starts the loading thread if it has not started yet; an
        // image already loaded instead notifies the new viewer at once.
        if (imageViewer != null && stillNeeded)
        {
            if (finalImage != null && stillNeeded)
                updateImageViewer();

            else if (!isLoadStarted() && !isAlive() && stillNeeded)
            {
                try
                {
                    start();
                }
                catch (Exception e) { }
            }
        }
    }

    /**
     * Returns if the large thumbnail image has been set.
     */
    public boolean isLargeThumbnailFinished()
    {
        return largeThumbFinished;
    }

    /**
     * Returns if loading the large thumbnail has failed or not.
     */
    public boolean isLargeThumbnailLoadFailed()
    {
        // Failure is reported only after the thumbnail step has finished, so a thumbnail still
        // loading is not counted as failed.
        return (isLargeThumbnailFinished() && largeThumbImage == null);
    }

    /**
     * Returns the large thumbnail image of this LookaheadImageJP2.
     *
     * @return Image
     */
    public Image getLargeThumbnailImage()
    {
        return largeThumbImage;
    }

    /**
     * Returns a Point object stating where the final image should be rendered on the viewer.
     *
     * @return Point
     */
    public Point getFinalImagePoint()
    {
        return new Point (portionRect.x, portionRect.y);
    }

    /**
     * Returns the rect of the JP2 portion of this LookaheadImageJP2.
     */
    public Rectangle getJP2PortionRect()
    {
        return portionRect;
    }

    /**
     * Performs image pre-loading.  Image may be a large thumb image or, if one is not available,
     * a jp2 image portion.
     */
    public void run()
    {
        // startedLoading stops a second run from starting the thumbnail and portion loads again.
        if (!startedLoading && stillNeeded)
        {
            startedLoading = true;
            debugOut("LOAD STARTED image '" + cachingId + "'.");

            if (loadFailed)
            {
                debugOut("LOAD FAILED '" + cachingId + "'.");
                return;
            }

            if (imageViewer != null)
                imageViewer.setProgressVisible(true);

            if (largeThumbImageURL != null && stillNeeded)
               startLargeThumbnailLoad();

            else if (stillNeeded)
                largeThumbnailLoadFailed();
            else
            {
                loadFailed = true;
                debugOut("LOAD FAILED '" + cachingId + "'.");
            }
        }
    }

    /**
     * Tracks the loading of the large thumbnail and the JP2 portion image and reports
     * progress, failure and completion.
     *
     * @return boolean true if further updates are wanted
     */
    public boolean imageUpdate(Image image, int infoFlags, int x, final int progress, int width, int height)
    {
        boolean error = ((infoFlags & ImageObserver.ERROR) != 0);
        boolean abort = ((infoFlags & ImageObserver.ABORT) != 0);
        boolean loaded = ((infoFlags & ImageObserver.ALLBITS) != 0);

        // dealing with large thumbnail
        if (image == largeThumbImage)
        {
            reportProgress(progress);

            if (error || abort)
                largeThumbnailLoadFailed();

            if (loaded)
            {
                // Completion work runs on its own thread, because it starts the next load and
                // notifies the viewer, and should not block the thread delivering image updates.
                Runnable task = new Runnable()
                {
                    public void run() { largeThumbnailLoadFinished(); }
                };
                new Thread(task).start();
            }

            // Returning false stops further updates for this image once it is fully loaded, has an
            // error, or is no longer needed.
            return !loaded && !error && stillNeeded;
        }

        // dealing with JP2 intermediate image
        if (image == intermittentImage)
        {
            reportProgress(progress);

            if (error || abort)
                loadFailed = true;

            if (loaded)
            {
                Runnable task = new Runnable()
                {
                    public void run() { doneLoading(); }
                };
                new Thread(task).start();
            }

            return !loaded && !error && stillNeeded;
        }

        return false;
    }

    /**
     * Report the progress of the image load to the ImageViewer commanding this pre-load.
     *
     * @param progress int
     */
    public void reportProgress(int progress)
    {
        currentProgress = progress;

        if (imageViewer != null)
        {
            if (!largeThumbFinished)
            {
                // Until the thumbnail finishes, progress is measured against the thumbnail height
                // unless setProgressEnd() gave a total; afterwards it is against the portion
                // height. This needs a thumbnail file whenever progress arrives before the
                // thumbnail step ends.
                if (progressEnd == 0)
                    imageViewer.setProgress(currentProgress, largeThumbImageFile.imageSize.height);

                else
                    imageViewer.setProgress(currentProgress, progressEnd);
            }
            else
                imageViewer.setProgress(currentProgress, portionRect.height);
        }
    }

    /**
     * Do nothing
     */
    public void setProgressVisible(boolean b) { }

    public void setProgressEnd(int progressEnd)
    {
        this.progressEnd = progressEnd;
    }

    public void setProgress(int progress)
    {
        reportProgress(progress);
    }


    /**
     * Perform a large thumbnail image preload
     */
    protected void startLargeThumbnailLoad()
    {
        if (largeThumbImageURL != null && stillNeeded)
        {
            Toolkit toolkit = Toolkit.getDefaultToolkit();
            imageCache = new MediaLoadManager();
            largeThumbImage = imageCache.getImage(ImageViewer.constructCachingID(largeThumbImageID,
             largeThumbCollectionKey, largeThumbImageFile.resolution), largeThumbImageURL,
              this, true, largeThumbCollectionKey, true);

            if (largeThumbImage != null && stillNeeded)
            {
                // Asking for the size also registers this object as observer; sizes of 0 or more
                // mean the cache already had the image, so the next stage starts now instead of
                // waiting for imageUpdate.
                int width = largeThumbImage.getWidth(this);
                int height = largeThumbImage.getHeight(this);

                // On Macintosh loading is also forced through prepareImage so that imageUpdate
                // calls keep coming.
                if (InsightConstants.EXECUTING_ON_MACINTOSH)
                    toolkit.prepareImage(largeThumbImage, -1, -1, this);

                if (width >= 0 && height >= 0)
                    largeThumbnailLoadFinished();
            }
        }
    }

    /**
     * When the large thumbnail finishes loading, the JP2 image portions load.
     */
    protected void largeThumbnailLoadFinished()
    {
        if(stillNeeded)
        {
            largeThumbFinished = true;
            reportLargeThumbnailLoadFinished();
            startJp2PortionLoad();
        }
    }

    /**
     * Moves on to load JP2 portion.
     */
    protected void largeThumbnailLoadFailed()
    {
        if (stillNeeded)
        {
            debugOut("Large thumbnail LOAD FAILED: '" + cachingId + "'.");
            largeThumbFinished = true;
            // Clearing the image makes isLargeThumbnailLoadFailed() report true once
            // largeThumbFinished is set.
            largeThumbImage = null;
            reportLargeThumbnailLoadFinished();
            startJp2PortionLoad();
        }
    }

    /**
     * Start JP2 image load
     */
    protected void startJp2PortionLoad()
    {
        if (stillNeeded)
        {
            Toolkit.getDefaultToolkit();

            // The empty caching ID is passed for portion images, unlike the caching ID built for
            // the thumbnail.
            intermittentImage = new MediaLoadManager().getImage("", imageURL, this, true, largeThumbCollectionKey,false);

            if (intermittentImage == null)
            {
                loadFailed = true;
                debugOut("LOAD FAILED '" + cachingId + "'.");
                return;
            }

            int width = intermittentImage.getWidth(this);
            int height = intermittentImage.getHeight(this);

            // get width and height to see if it errors out
            if (width >= 0 && height >= 0 && stillNeeded)
                doneLoading();
        }
    }

    /**
     * Notify the ImageViewer that the large thumbnail has been loaded
     */
    protected void reportLargeThumbnailLoadFinished()
    {
        if (imageViewer != null && stillNeeded)
        {
            imageViewer.setProgress(0, 100, true);
            Repainter.repaintImmediately();
            if (imageViewer instanceof PresentationImageViewer)
                ((PresentationImageViewer)imageViewer).largeThumbnailLoadFinished(largeThumbImage);
        }
    }

    /**
     * Set the final image and let the imageViewer know.  Synchronized so two
     * completion calls don't come in at the same time.
     */
    protected final synchronized void doneLoading()
    {
        if (finalImage == null && stillNeeded)
        {
            finalImage = intermittentImage;

            debugOut("DONE LOADING image '" + cachingId + "'.");

            updateImageViewer();
        }
    }

    /**
     * make the call to let the ImageViewer know the image has been loaded
     */
    protected final void updateImageViewer()
    {
        if (stillNeeded)
        {
            if (imageViewer != null)
                imageViewer.lookAheadLoadComplete(this);
            else
                InsightConstants.main.getMediaWorkspace().loadNextImage();
        }
    }

    /**
     * Outputs the debugging info to the console.
     *
     * @param msg String message to print
     */
    public static void debugOut(String msg)
    {
        debugOut(msg, 2);
    }

    /**
     * Outputs the debugging info to the console.
     *
     * @param msg String message to print
     * @param debugLevel int
     */
    public static void debugOut(String msg, int debugLevel)
    {
        Debug.debugOut("LookAheadImageJP2: " + msg, debugLevel);
    }
}
