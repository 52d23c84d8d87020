/*
 * Preloads a region of a SID image in two stages: a large thumbnail through a MediaLoadManager,
 * then the portion at the given level and rectangle, fetched from a URL built by SidURL. Loading
 * progress and completion arrive through imageUpdate, which hands thumbnail completion, portion
 * failure and portion completion to new threads. Synchronized checks in largeThumbnailLoadFinished
 * and doneLoading let each finish only once, even when both an immediate size check and a callback
 * reach them. The finished portion becomes finalImage, and the viewer is then notified or the
 * workspace loads the next image. stillNeeded gates most steps, and flush releases the images.
 */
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
 * LookAheadImageSID provides lookahead loading of SID images. It loads a large thumbnail
 * of the image first, then a portion of the SID image.
 */

public class LookAheadImageSID
    extends LookAheadImage
    implements ProgressListener
{
    protected ImageViewer imageViewer = null;
    protected Image finalImage = null;
    /**
     * The portion image while it loads; doneLoading copies it into finalImage.
     */
    protected Image intermittentImage = null;

    protected String imageURLString;
    protected URL imageURL; // Only for the SID portion to load from.
    protected Rectangle portionRect;
    protected int level;

    protected ImageFile largeThumbImageFile;
    protected URL largeThumbImageURL;
    protected Image largeThumbImage;
    protected long largeThumbImageID;
    protected CollectionKey largeThumbCollectionKey;
    protected MediaLoadManager imageCache;
    protected boolean largeThumbFinished = false;
    /**
     * Set through setProgressEnd; while it is 0, thumbnail progress is measured against the
     * thumbnail's height.
     */
    protected int progressEnd = 0;
    protected int currentProgress = 0;
	protected boolean stillNeeded = true;

    public LookAheadImageSID(String cachingId, String imageURLString, int level, Rectangle portionRect)
    {
        // With no thumbnail file, largeThumbImageURL stays null, so run goes straight to the
        // failure path and then to the portion load.
        this(cachingId, imageURLString, level, portionRect, null, 0, "-1", "-1");
    }

    public LookAheadImageSID(String cachingId, String imageURLString, int level, Rectangle portionRect, ImageFile largeThumbImageFile, long largeThumbImageID, String largeThumbInstitutionID, String largeThumbCollectionID)
    {
        super(ImageFile.IMAGE_TYPE_SID, cachingId);

        this.imageURLString = imageURLString;
        this.level = level;
        this.portionRect = portionRect;

        String sidPortionString = null;
        try
        {
            // If the portion URL cannot be built, loadFailed makes run stop right after it starts.
            sidPortionString = SidURL.generateSidURL(imageURLString, level, portionRect.x, portionRect.y, portionRect.width, portionRect.height);
            imageURL = InsightUtilities.getUrl(sidPortionString);
        }
        catch (Exception e)
        {
            debugOut("Invalid SID portion url string: '" + sidPortionString + "':\n" + InsightUtilities.getStackTrace(e));
            loadFailed = true;
        }

        this.largeThumbImageFile = largeThumbImageFile;
        this.largeThumbImageID = largeThumbImageID;
        // This key is passed with both the thumbnail and the portion requests.
        largeThumbCollectionKey = new CollectionKeyWrapper(largeThumbInstitutionID, largeThumbCollectionID, null);

        if (largeThumbImageFile != null)
        {
            try
            {
                // A bad URL leaves largeThumbImageURL null, so the thumbnail is skipped.
                largeThumbImageURL = InsightUtilities.getUrl(largeThumbImageFile.URL);
            }
            catch (Exception e)
            {
                debugOut("Invalid large thumbnail image url string: '" + largeThumbImageFile.URL + "':\n" + InsightUtilities.getStackTrace(e));
            }
        }
    }

    //**************************************************************************
    // Class methods
    //**************************************************************************

	public void flush()
	{
		if (intermittentImage != null)
		{
			intermittentImage.flush();
		}
		intermittentImage = null;
		if (finalImage != null)
		{
			finalImage.flush();
		}
		finalImage = null;

		// The load manager is told the image is no longer needed before its reference is dropped.
		if (imageCache != null)
		{
			imageCache.setStillNeeded(false);
		}
		imageCache = null;
		if (largeThumbImage != null)
		{
			largeThumbImage.flush();
		}
		largeThumbImage = null;
		imageViewer = null;
	}

    public boolean isDoneLoading()
    {
        // True only after doneLoading has copied the portion image into finalImage.
        return (finalImage != null);
    }

    public Image getFinalImage()
    {
        return finalImage;
    }

	public void setStillNeeded(boolean aBoolean)
	{
		stillNeeded = aBoolean;
		if (imageCache != null)
		{
			imageCache.setStillNeeded(stillNeeded);
		}
	}

    public boolean isImageViewerOpen()
    {
        // if the imageViewer is closing, don't use it
        if (imageViewer != null && imageViewer.isClosing())
        {
            imageViewer = null;
        }

        return (imageViewer != null);
    }

    public void setImageViewer(ImageViewer showMedia)
    {
        imageViewer = showMedia;

        if (imageViewer != null && stillNeeded)
        {
            // Attaching a viewer reports at once if the portion is already loaded, or otherwise
            // starts the thread if it has not run; exceptions from start() are ignored.
            if (finalImage != null && stillNeeded)
            {
                updateImageViewer();
            }
            else if (!isLoadStarted() && !isAlive() && stillNeeded)
            {
                try{ start(); }
                catch (Exception exc) {}
            }
        }
    }

    public boolean isLargeThumbnailFinished()
    {
        return largeThumbFinished;
    }

    public boolean isLargeThumbnailLoadFailed()
    {
        return (isLargeThumbnailFinished() && largeThumbImage == null);
    }

    public Image getLargeThumbnailImage()
    {
        return largeThumbImage;
    }

    public Point getFinalImagePoint()
    {
		// The top-left corner of the requested portion, taken from portionRect.
		return new Point(portionRect.x, portionRect.y);
    }

    public Rectangle getSIDPortionRect()
    {
        return portionRect;
    }

    public void run()
    {
        // startedLoading makes run do its work at most once.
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
            {
                imageViewer.setProgressVisible(true);
            }

            if (largeThumbImageURL != null && stillNeeded)
            {
                startLargeThumbnailLoad();
            }
            else if (stillNeeded)
            {
                largeThumbnailLoadFailed();
            }
            else
            {
                loadFailed = true;
                debugOut("LOAD FAILED '" + cachingId + "'.");
            }
        }
    }

    //**************************************************************************
    // Interface Methods
    //**************************************************************************

    public boolean imageUpdate(Image anImage, int infoFlags, int x, int y, int w, int h)
    {
		// Decodes the standard ImageObserver flags for this update.
		boolean error = ((infoFlags & ImageObserver.ERROR) != 0);
        boolean abort = ((infoFlags & ImageObserver.ABORT) != 0);
		boolean doneLoading = ((infoFlags & ImageObserver.ALLBITS) != 0);

        // Callbacks are routed by which image they concern; any other image gets false, which asks
        // for no further updates.
        if (anImage == largeThumbImage)
        {
			// The y of each update is passed on as the progress value.
			reportProgress(y);

            // abort or error condition
            if (error || abort)
            {
                largeThumbnailLoadFailed();
            }

			// Completion work runs on its own thread rather than inside the image callback.
			if (doneLoading)
			{
				Runnable finished = new Runnable(){
													  public void run(){
																			largeThumbnailLoadFinished();
																		}
												   };
				Thread t = new Thread(finished);
				t.start();
            }
            // Returning false tells the image producer to stop sending updates, once loading is
            // done, on error, or when the image is no longer needed.
            return (!doneLoading && !error && stillNeeded);
        }
        else if (anImage == intermittentImage)
        {
			reportProgress(y);
			// Checking loadFailed first lets only the first error or abort start
			// portionLoadFailed.
			if ((error || abort) && !loadFailed)
			{
			    loadFailed = true;
				Runnable failed = new Runnable(){
													public void run(){
																		portionLoadFailed();
																	}
												};
				Thread t = new Thread(failed);
				t.start();
			}
			if (doneLoading)
			{
				Runnable update = new Runnable(){
													public void run(){
																		doneLoading();
																	}
												};
				Thread t = new Thread(update);
				t.start();
			}
			return (!doneLoading && !error && stillNeeded);
        }
		return false;
    }

    public void reportProgress(int progress)
    {
		currentProgress = progress;

		if (imageViewer != null)
        {
			// Before the thumbnail finishes, progress is measured against progressEnd or the
			// thumbnail height; afterwards against the portion height, so y=120 on a 480-high
			// portion shows 120 of 480.
			if (!largeThumbFinished)
			{
				if (progressEnd == 0)
				{
					imageViewer.setProgress(currentProgress, largeThumbImageFile.imageSize.height);
				}
				else
				{
					imageViewer.setProgress(currentProgress, progressEnd);
				}
			}
			else
			{
				imageViewer.setProgress(currentProgress, portionRect.height);
			}
        }
    }

    public void setProgressVisible(boolean progressVisible)
    {/* In LookAheadImageSID this is not used. */}


    public void setProgressEnd(int progressEnd)
    {
        this.progressEnd = progressEnd;
    }

    public void setProgress(int progress)
    {
        reportProgress(progress);
    }

    //**************************************************************************
    // Protected Methods
    //**************************************************************************

    protected void startLargeThumbnailLoad()
    {
        if (largeThumbImageURL != null && stillNeeded)
        {
            Toolkit systemToolkit = Toolkit.getDefaultToolkit();

            imageCache = new MediaLoadManager();
            // The thumbnail is cached under an ID built from its image ID, collection key and
            // resolution, with this object as observer.
            largeThumbImage = imageCache.getImage(ImageViewer.constructCachingID(largeThumbImageID, largeThumbCollectionKey, largeThumbImageFile.resolution),
                                                                            largeThumbImageURL, this, true, largeThumbCollectionKey, true);
            if (largeThumbImage != null && stillNeeded)
            {
                // Image width and height are -1 until known; the calls also register this object
                // for updates.
                int width = largeThumbImage.getWidth(this);
                int height = largeThumbImage.getHeight(this);

                if (InsightConstants.EXECUTING_ON_MACINTOSH)
                {
					// On Macintosh, prepareImage explicitly starts loading the image with this
					// object as observer.
					systemToolkit.prepareImage(largeThumbImage, -1, -1, this);
                }

                // if the large thumbnail is already loaded (size is valid)
                if (width >= 0 && height >= 0)
                {
                    largeThumbnailLoadFinished();
                }
            }
        }
    }

    protected void largeThumbnailLoadFinished()
    {
        if (stillNeeded)
        {
            // mark the large thumbnail as finished
            synchronized (this)
            {
                if (largeThumbFinished)
                {
                    return;
                }
                largeThumbFinished = true;
            }
            // tell the image viewer it can now display the large thumbnail
            reportLargeThumbnailLoadFinished();
            // start loading SID portion
            startSidPortionLoad();
        }
    }

    protected void largeThumbnailLoadFailed()
    {
        if (stillNeeded)
        {
            debugOut("Large thumbnail LOAD FAILED: '" + cachingId + "'.");

            largeThumbFinished = true;
            largeThumbImage = null;
            reportLargeThumbnailLoadFinished();

            // start loading SID image portion
            startSidPortionLoad();
        }
    }

    protected void startSidPortionLoad()
    {
		if (stillNeeded)
        {
			Toolkit.getDefaultToolkit();

		    MediaLoadManager mediaLoader = new MediaLoadManager();
		    // Load intermittentImage and keep a reference to it.
            intermittentImage = mediaLoader.getImage("", imageURL, this, true, largeThumbCollectionKey, false);
				// if the size is already valid, the image is loaded
				int width = intermittentImage.getWidth(this);
				int height = intermittentImage.getHeight(this);

				// A portion that is already available finishes at once, without waiting for a
				// callback.
				if (width >= 0 && height >= 0 && stillNeeded)
				{
					doneLoading();
 				}
		}
    }

    protected void reportLargeThumbnailLoadFinished()
    {
        if (imageViewer != null && stillNeeded)
        {
            // report large thumbnail load finished
            imageViewer.setProgress(0, 100, true);
            Repainter.repaintImmediately();
            if (imageViewer instanceof PresentationImageViewer)
            {
				((PresentationImageViewer)imageViewer).largeThumbnailLoadFinished(largeThumbImage);
            }
        }
    }

    protected final synchronized void doneLoading()
    {
		// Together with synchronized, the null check lets completion happen once, whether it comes
		// from startSidPortionLoad or a callback thread.
		if (finalImage == null && stillNeeded)
        {
            finalImage = intermittentImage;

            debugOut("DONE LOADING image '" + cachingId + "'.");

            updateImageViewer();
        }
    }

    /** Called once the SID portion load fails: removes the progress meter and moves on to the next image. */
    private void portionLoadFailed()
    {
        // The failure is logged even when the image is no longer needed.
        debugOut("LOAD FAILED '" + cachingId + "'.");
        if (stillNeeded)
        {
            if (imageViewer != null)
                imageViewer.setProgress(0, 100, true);
            InsightConstants.main.getMediaWorkspace().loadNextImage();
        }
    }

    protected final void updateImageViewer()
    {
        if (stillNeeded)
        {
            if (imageViewer != null)
            {
                // The viewer decides what to do with the finished portion; with no viewer, the
                // workspace moves on to the next image.
                imageViewer.lookAheadLoadComplete(this);
            }
            else
            {
                // no viewer attached; move on to the next image
                InsightConstants.main.getMediaWorkspace().loadNextImage();
            }
        }
    }

    //**************************************************************************
    // Debugging stuff
    //**************************************************************************

    public static void debugOut(String message)
    { debugOut(message, Debug.MEDIUM); }

    public static void debugOut(String message, int level)
    { Debug.debugOut("LookAheadImageSID: " + message, level); }
}
