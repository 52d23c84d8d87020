package com.talrabex.insight.client.media;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.net.URL;

/**
 * LookAheadImage objects are used to load the next image that might be needed by ImageViewer objects.  ImageViewer objects register themselves with
 * this image after it is created so it can notify the viewer when it is done loading.
 */

public class LookAheadImageJPEG
    extends LookAheadImage
    implements CollectionKey
{
    protected MediaLoadManager imageCache;
    protected URL imageURL;
    protected String imageURLString = "";
    protected long imageID;
    protected int resolution;
    protected String institutionID;
    protected String collectionID;
    protected String vcID;
    protected Dimension imageScaledSize;
    protected int scaleMode = CollectionConfiguration.IMAGE_SCALE_MODE;
    protected boolean scaleAfterLoad = false;
    protected ImageViewer imageViewer = null;
    protected Image finalImage = null;
    protected Image intermittentImage = null;
    protected boolean stillNeeded = true;
    protected CollectionKey collectionKey;

    /**
     * Creates a new LookAheadImage for a jpeg image using the default scale mode.
     *
     * @param cachingId String
     * @param imageID long
     * @param collectionKey CollectionKey
     * @param resolution int
     * @param imageURLString String
     * @param imageScaledSize Dimension, or null to keep the loaded size
     */
    public LookAheadImageJPEG(String cachingId, long imageID, CollectionKey collectionKey, int resolution,
     String imageURLString, Dimension imageScaledSize)
    {
        this(cachingId, imageID, collectionKey, resolution, imageURLString, imageScaledSize,
         CollectionConfiguration.IMAGE_SCALE_MODE);
    }

    /**
     * Creates a new LookAheadImage for a jpeg image.
     */
    public LookAheadImageJPEG(String cachingId, long imageID, CollectionKey collectionKey, int resolution,
     String imageURLString, Dimension imageScaledSize, int scaleMode)
    {
        // This passes 0 up to LookAheadImage, where the JP2 look-ahead passes 13.
        super(0, cachingId);

        this.imageURLString = imageURLString;
        this.imageID = imageID;

        // The collection key must not be null; its IDs are copied so this object can act as its
        // own CollectionKey when building the caching ID.
        institutionID = collectionKey.getInstitutionID();
        collectionID = collectionKey.getCollectionID();
        vcID = collectionKey.getVCID();

        this.resolution = resolution;
        this.collectionKey = collectionKey;

        try
        {
            imageURL = InsightUtilities.getUrl(imageURLString);
        }
        catch (Exception e)
        {
            debugOut("Exception in LookAheadImage constructor:\n" + InsightUtilities.getStackTrace(e));
        }

        this.imageScaledSize = imageScaledSize;
        this.scaleMode = scaleMode;
        // Scaling happens only when a target size was given; a null size keeps the image as
        // loaded.
        scaleAfterLoad = imageScaledSize != null;
    }

    /**
     * Free up resources used by this object.
     */
    public void flush()
    {
        if (intermittentImage != null)
        {
            intermittentImage.flush();
            intermittentImage = null;
        }

        if (finalImage != null)
        {
            finalImage.flush();
            finalImage = null;
        }

        if (imageCache != null)
        {
            imageCache.setStillNeeded(false);
            imageCache = null;
        }

        imageViewer = null;
    }

    /**
     * Returns whether the image is done loading.
     */
    public boolean isDoneLoading()
    {
       return (finalImage != null);
    }

    /**
     * Return the loaded image or null if it is not done loading.
     */
    public Image getFinalImage()
    {
        return finalImage;
    }

    /**
     * Set if this image is still needed.
     */
    public void setStillNeeded(boolean stillNeeded)
    {
        this.stillNeeded = stillNeeded;

        if (imageCache != null)
            imageCache.setStillNeeded(stillNeeded);
    }

    /**
     * Check if an image viewer is watching for the completion of this LookAheadImage.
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

        if (imageViewer != null && stillNeeded)
        {
            // A viewer registered after the load began takes over progress reporting from the
            // cache, and gets the total if the cache already knows it.
            if (imageCache != null && stillNeeded)
            {
                imageCache.setProgressListener(imageViewer);
                int end = imageCache.getProgressEnd();
                if (end > 0)
                    imageViewer.setProgressEnd(end);
            }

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
     * Preloads the image through a MediaLoadManager.
     */
    public void run()
    {
        if (!startedLoading && stillNeeded)
        {
            startedLoading = true;
            debugOut("LOAD STARTED image '" + cachingId + "'.");

            Toolkit toolkit = Toolkit.getDefaultToolkit();
            imageCache = new MediaLoadManager();

            // start image load here
            intermittentImage = imageCache.getImage(ImageViewer.constructCachingID(imageID, this, resolution), imageURL,
             imageViewer, true ,collectionKey, true);

            if (intermittentImage != null && stillNeeded)
            {
                try
                {
                    int width = intermittentImage.getWidth(this);
                    int height = intermittentImage.getHeight(this);

                    if (InsightConstants.EXECUTING_ON_MACINTOSH)
                        toolkit.prepareImage(intermittentImage, -1, -1, this);

                    // get width and height to see if it errors out
                    if (width >= 0 && height >= 0 && stillNeeded)
                        doneLoading();
                }
                catch (Exception e)
                {
                    debugOut("LOAD FAILED '" + cachingId + "'.");
                    loadFailed = true;
                }
            }
            else
            {
                debugOut("LOAD FAILED '" + cachingId + "'.");
                loadFailed = true;
            }
        }
    }

    /**
     * Tracks the loading of the image and reports progress, failure and completion.
     *
     * @return true if further updates are wanted, false on error, abort or when fully loaded
     */
    public boolean imageUpdate(Image image, int infoFlags, int x, final int progress, int width, int height)
    {
        // Updates for any other image, such as a scaled copy, are ignored and stopped.
        if (image != intermittentImage)
            return false;

        boolean error = ((infoFlags & ImageObserver.ERROR) != 0);
        boolean abort = ((infoFlags & ImageObserver.ABORT) != 0);
        boolean loaded = ((infoFlags & ImageObserver.ALLBITS) != 0);

        if (imageViewer != null)
            imageViewer.setProgress(progress);

        if (error || abort)
        {
            debugOut("Image "
                     + cachingId
                     + (error ? " encountered an error." : " was aborted."));

            loadFailed = true;
            return false;
        }

        if (loaded)
        {
            Runnable task = new Runnable()
            {
                public void run()
                {
                    doneLoading();
                }
            };
            new Thread(task).start();

            return false;
        }

        // While loading goes on, updates continue only as long as the image is still needed.
        return stillNeeded;
    }

    public String getInstitutionID()
    {
        return institutionID;
    }

    public String getCollectionID()
    {
        return collectionID;
    }

    public String getVCID()
    {
        // A missing virtual collection ID reads back as "NA" and that value is then kept.
        if (vcID == null)
          vcID = "NA";

        return vcID;
    }

    public String toKeyString()
    {
        return CollectionKeyWrapper.toKeyString(this);
    }

    /**
     * Set the final image, scaling it first if requested, and let the imageViewer know.
     * Synchronized so two completion calls don't come in at the same time.
     */
    protected final synchronized void doneLoading()
    {
        if (finalImage == null && stillNeeded)
        {
            if (scaleAfterLoad && intermittentImage != null && stillNeeded)
            {
                Image srcImage = intermittentImage;
                Image dstImage = intermittentImage.getScaledInstance(imageScaledSize.width, imageScaledSize.height,
                 scaleMode);

                    // destination image needs to be loaded as well
                ImageWaiter waiter = new ImageWaiter(dstImage);
                // The scaled copy is made lazily, so this waits for it in 50 ms steps; if the
                // image stops being needed the wait ends early and the copy may be only partly
                // loaded.
                while (!waiter.isDone() && stillNeeded)
                {
                    try
                    {
                        Thread.sleep(50L);
                    }
                    catch (InterruptedException e) {}
                }

                finalImage = dstImage;
            }
            else
                finalImage = intermittentImage;

            // Checked again because the scaling wait can end when the image is no longer needed.
            if (stillNeeded)
            {
                debugOut("DONE LOADING image '" + cachingId + "'.");
                updateImageViewer();
            }
        }
    }

    /**
     * Make the call to let the ImageViewer know the image has been loaded.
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
        Debug.debugOut("LookAheadImageJPEG: " + msg, debugLevel);
    }
}
