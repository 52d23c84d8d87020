package com.talrabex.insight.client.media;

import java.awt.Image;
import java.awt.image.ImageObserver;

/**
 * <code>LookAheadImage</code> provides a base structure for
 * loading images that may or may not be scaled in anyway.  Deriving
 * classes should over ride the setImageViewer.  A possibly non thread
 * safe class (BufferedImage) should use the setImageViewer and isImageViewerOpen
 * so that an extending class will know when it is safe to call an event loops
 * intensive method.  For images that are
 * not scaled and may be corrupter by a concurrent creation (just like
 * BufferedImage)  they should be able to check isDoneLoading() and
 * getFinalImage() to know if the scaling done already is good enough (scaling
 * may be optional) and pass it back to the event loop after the ImageViewer
 * has been completely created.
 */
public abstract class LookAheadImage extends Thread
    implements ImageObserver
{
    /** Type key for the kind of image loading. */
    protected int imageType = 0;

    /** ID string logged in most debug statements. */
    protected String cachingId = "";

    /** This will be set to true if there was a load failure. */
    protected boolean loadFailed = false;

    /** This will be set to <code>true</code> if run() has been
    * called. */
    protected boolean startedLoading = false;

//==============================================================================

    /**
     * Constructor.
     *
     * @param imageType the type of image loading going on.
     * @param imageID the ID of the image in the cache
    */
    public LookAheadImage(int imageType, String imageID)
    {
        // Assign the name of this thread.
        super("LookAheadImage type: " + imageType + ", cachingId: " + imageID);

        // The thread name is built from the type and the id before these fields are set, so the
        // name does not follow later changes to them.
        this.imageType = imageType;
        // This id is used as the cache key and is returned by getCachingID.
        cachingId = imageID;

        // Set the thread to the lowest priority.
		setPriority(Thread.MIN_PRIORITY);
    }

//==============================================================================

    /**
     * Frees up memory for this class including all pointers
     * to reference objects.
     */
    public abstract void flush();

//==============================================================================

    /**
     * Get the booealn that tells if we're done loading the image of off screen
     * may have to let sub classes manage since a non thread safe class (like
     * BufferedImage) might not be creatable when loading is done;
     * @return TRUE if load is done, FALSE if not.
     */
    public abstract boolean isDoneLoading();

//==============================================================================
    /**
     * Gets the image back, may be null if run() hasn't been called, or if
     * loading is not done yet.
     */
    public abstract Image getFinalImage();

//==============================================================================

    /**
     * If we no longer need this image to finish loading and scaling due to no
     * ImageViewer to receive it back then make sure to set stillNeeded false.
     */
    public abstract void setStillNeeded(boolean stillNeeded);

//==============================================================================

    /**
     * Sets the ImageViewer that this class should write the resulting image
     * into.
     */
    public abstract void setImageViewer(ImageViewer imageViewer);

//==============================================================================

    /**
     * Says if our image viewer has been created so it can be passed back with events.
     */
    public abstract boolean isImageViewerOpen();

//==============================================================================

    /**
     * This thread's main method, loading the image.
     */
    public abstract void run();

//==============================================================================

    /**
    *   <code>ImageObserver</code> callback used to monitor loading of the
    * resulting image.
    */
    public abstract boolean imageUpdate(Image image, int infoflags,
                                        int x, int y, int width, int height);

//==============================================================================

    /**
    *   Returns TRUE if this image had a load failure.
    */
    public boolean isLoadFailed()
    {
        // Subclasses must set loadFailed. Nothing in this class ever sets it true.
        return loadFailed;
    }

//==============================================================================

    /**
    *   Used when no longer needed by an ImageViewer, and in other cases when
    * the client may need access to the cache id for
    * referencing this object.
    */
    public String getCachingID()
    {
        // Returns the id that was passed to the constructor.
        return cachingId;
    }

//==============================================================================

    /**
    *   Returns TRUE if loading has started.
    */
    public boolean isLoadStarted()
    {
        // Subclasses must set startedLoading in run. This class never sets it.
        return startedLoading;
    }
}
