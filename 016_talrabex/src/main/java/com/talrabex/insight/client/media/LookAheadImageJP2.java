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
 *  Used by the ImageWorkspace to pre-load a large image into the
 *  image cache before the image is actually needed so that the user doesn't
 *  have to wait for the image to load.  The criteria by which LookAheadImages are determined
 *  are defined in classes that extend LookAheadLoader.
 *  <p>
 *  This variant loads a portion of a JP2 image, after first loading a
 *  large thumbnail of the image if one is available.
 */
public class LookAheadImageJP2 extends LookAheadImage
	implements ProgressListener
{
    /**
     * Used to update the image viewer that the image has finished loading
     * and is ready to display.
     */
    protected ImageViewer imageViewer = null;


    /**
     * Used to store the large image which is the final product of a successful
     * image preloading.
     */
    protected Image finalImage = null;

    /**
     * Used to store an intermittent image.  This may occasionally be the same
     * image as the finalImage, but may also represent a scaled version of the
     * image or some other modified product.
     */
    protected Image intermittentImage = null;


    /* The url pointing to the image to be cached */
    protected String imageURLString;

    /* The URL of the requested JP2 portion */
    protected URL imageURL;

    protected Rectangle portionRect;

    protected int level;

    /* A large thumbnail of the image which is shown while the portion loads */
    protected ImageFile largeThumbImageFile;

    protected URL largeThumbImageURL;

    protected Image largeThumbImage;


    protected long largeThumbImageID;

    protected CollectionKey largeThumbCollectionKey;

    /* The MediaLoadManager used for the large thumbnail load. */
    protected MediaLoadManager imageCache;

    /* Set to false until the large thumbnail load has finished */
    protected boolean largeThumbFinished = false;

    protected int progressEnd = 0;
    protected int currentProgress = 0;

    /* Whether this image is still needed for display and therefore must continue loading */
    protected boolean stillNeeded = true;



    //-----------------------------------------------------------------
    /**
     * Caches a JP2 image portion locally in memory, without a large thumbnail.
     * After instantiation, the caller should invoke <code>start()</code> to load the image.
     *
     * @param cachingID		The id used for caching the image in memory.
     * @param imageURLString 	The URL of the JP2 image.
     * @param level		The JP2 level to load.
     * @param portionRect	The portion of the image to load.
     */
    public LookAheadImageJP2(String cachingID, String imageURLString, int level, Rectangle portionRect)
    {
    	// With no large thumbnail file, largeThumbImageURL stays null, so run() goes straight to
    	// the JP2 portion load through largeThumbnailLoadFailed().
    	this(cachingID, imageURLString, level, portionRect, null, 0L,
    	        "-1", "-1");
    }

    //=================================================================
    /**
     * Caches a JP2 image portion locally in memory.  After instantiation, the caller
     * should invoke <code>start()</code> to load the image.
     *
     * @param cachingID		The id used for caching the image in memory.
     * @param imageURLString 	The URL of the JP2 image.
     * @param level		The JP2 level to load.
     * @param portionRect	The portion of the image to load.
     * @param largeThumbImageFile	The large thumbnail to load first, or null.
     */
    public LookAheadImageJP2(String cachingID,
    						 String imageURLString,
    						 int level,
    						 Rectangle portionRect,
    						 ImageFile largeThumbImageFile,
    						 long largeThumbImageID,
    						 String largeThumbInstitutionID,
    						 String largeThumbCollectionID)
    {
	    // Both look-ahead variants pass a number and the caching id to LookAheadImage; this one
	    // passes 13, the JPEG variant passes 0.
	    super(13, cachingID);

        this.imageURLString = imageURLString;
        this.level = level;
        this.portionRect = portionRect;

        String jp2PortionString = null;

        // A bad URL only marks loadFailed here; run() then returns early instead of throwing from
        // the constructor.
        try
        {
        	jp2PortionString = Jp2URL.generateJp2URL(this.imageURLString, level, portionRect.x,
        			portionRect.y, portionRect.width, portionRect.height);
            imageURL = InsightUtilities.getUrl(jp2PortionString);
        }
        catch (Exception e)
        {
            debugOut("Invalid JP2 portion url string: '" + jp2PortionString + "':\n" + InsightUtilities.getStackTrace(e));
            loadFailed = true;
        }


        this.largeThumbImageFile = largeThumbImageFile;
        this.largeThumbImageID = largeThumbImageID;
        // The key is built even without a thumbnail because the JP2 portion load also passes
        // largeThumbCollectionKey to MediaLoadManager.
        largeThumbCollectionKey = new CollectionKeyWrapper(largeThumbInstitutionID, largeThumbCollectionID, null);

        if (largeThumbImageFile != null)
        {
	        try
	        {
	        	// A bad thumbnail URL leaves largeThumbImageURL null, which makes run() skip the
	        	// thumbnail and load the portion directly.
	        	largeThumbImageURL = InsightUtilities.getUrl(largeThumbImageFile.URL);
	        }
	        catch (Exception e)
	        {
	            debugOut("Invalid large thumbnail image url string: '" +
	                     largeThumbImageFile.URL + "':\n" + InsightUtilities.getStackTrace(e));
	        }
	    }
    }

    //=================================================================
    /**
     * Release resources associated with this Image.
     */
    public void flush()
    {
		if (intermittentImage != null)
		    intermittentImage.flush();
		intermittentImage = null;

		if (finalImage != null)
		    finalImage.flush();
		finalImage = null;

        // Tell the thumbnail loader to stop before dropping it, so an in-flight load is abandoned
        // instead of finishing unobserved.
        if(imageCache != null)
    		imageCache.setStillNeeded(false);
    	imageCache = null;


        if(largeThumbImage != null)
	        largeThumbImage.flush();
	    largeThumbImage = null;

        imageViewer = null;
    }

	//=================================================================
    public boolean isDoneLoading()
    {
		return (finalImage != null);
    }

	//=================================================================
    /**
     * Returns the final image, or null if the image is not done loading yet.
     */
    public Image getFinalImage() { return finalImage; }

	//=================================================================
    /**
     * Sets whether or not the ImageCache should continue loading this image.
     * This image loader should already be running.
     */
    public void setStillNeeded(boolean stillNeeded)
    {
		this.stillNeeded = stillNeeded;

		if(imageCache != null)
			imageCache.setStillNeeded(this.stillNeeded);
    }




	//=================================================================
	/**
	 * Determines whether the image has been assigned to an ImageViewer
	 * and the ImageViewer that's being used is still open.
	 * Otherwise, the ImageViewer has been probably closed, so
	 * the flag can be set to erase this ImageViewer.
	 */
	public boolean isImageViewerOpen()
	{
		if(imageViewer != null && imageViewer.isClosing())
			imageViewer = null;

		return (imageViewer != null);
	}


	//=================================================================
    /**
     * Sets the ImageViewer (if any) to be notified of this
     * LookAheadImage's completion.
     */
    public void setImageViewer(ImageViewer imageViewer)
    {

		this.imageViewer = imageViewer;
		// An image the workspace no longer wants is neither reported to the viewer nor started.
		if (imageViewer != null && stillNeeded) {


		    // if image is already done caching, update the ImageViewer
		    if (finalImage != null && stillNeeded)
		    {
				updateImageViewer();
			}

		    // otherwise wait until image is done caching
		    else if(!isLoadStarted()
					&& !isAlive()
					&& stillNeeded)
		    {
				// Any exception from start() is swallowed, so a thread that cannot be started
				// leaves the viewer waiting with no error.
				try
				{
	    			start();
				}
				catch(Exception exc)
				{}
	    	}
		}
    }

    public boolean isLargeThumbnailFinished()
    {
    	return largeThumbFinished;
    }

    public boolean isLargeThumbnailLoadFailed()
    {
    	// Failure is only known once loading has finished; before that, a null thumbnail just
    	// means it has not arrived.
    	return (isLargeThumbnailFinished() && largeThumbImage == null);
    }

    public Image getLargeThumbnailImage()
    {
    	return largeThumbImage;
    }

    public Point getFinalImagePoint()
    {
    	// The portion's top-left corner in full-image coordinates, where the viewer places the
    	// final image.
    	return new Point(portionRect.x, portionRect.y);
    }

    public Rectangle getJP2PortionRect()
    {
    	return portionRect;
    }

	//=================================================================
    /**
    * Override this so that we can update the ImageViewer associated with this LookAheadImage.
    * Loads the large thumbnail if one exists, then the JP2 portion.
    */
    public void run()
    {
		// Guards against a second start and against starting after the image was dropped;
		// startedLoading is set before any loading work.
		if(startedLoading || !stillNeeded)
			return;

		startedLoading = true;
		debugOut("LOAD STARTED image '" + cachingId + "'.");

		if(loadFailed)
		{
			debugOut("LOAD FAILED '" + cachingId + "'.");
			return;
		}

		if(imageViewer != null)
			imageViewer.setProgressVisible(true);

		// The thumbnail always comes first; a missing thumbnail is handled as a failed one so the
		// portion load still starts.
		if(largeThumbImageURL != null && stillNeeded)
		{
			startLargeThumbnailLoad();
		}
		else if(stillNeeded)
		{
			largeThumbnailLoadFailed();
		}
		else
		{
			loadFailed = true;
			debugOut("LOAD FAILED '" + cachingId + "'.");
		}

	}

	//=================================================================
    /** This method is called from the image Loader thread as the image
       gets painted on the image producer */
    public boolean imageUpdate(Image anImage, int flags, int x, int y, int width, int height)
    {
		boolean error = ((flags & ImageObserver.ERROR) != 0);
		boolean abort = ((flags & ImageObserver.ABORT) != 0);
		boolean doneLoading = ((flags & ImageObserver.ALLBITS) != 0);

		// This observer watches two images, the thumbnail and the portion, and tells them apart by
		// identity.
		if (anImage == largeThumbImage)
		{
			reportProgress(y);

	        // No return here, so a doneLoading flag in the same call would still start the
	        // finished thread and the portion load.
	        if (error || abort)
	        {
	            largeThumbnailLoadFailed();
	        }

			if (doneLoading)
			{
				//---------------------------------------------------------------------------------
	            Runnable finished = new Runnable()
	            {
					public void run()
					{
						largeThumbnailLoadFinished();
					}
				};
				//---------------------------------------------------------------------------------

				Thread t = new Thread(finished);
				t.start();
			}

			// Returning false tells AWT to stop sending updates for this image; that happens on
			// completion, error, or when the image is no longer needed.
			return (!doneLoading && !error && stillNeeded);
		}
		else if (anImage == intermittentImage)
		{
			reportProgress(y);

	        if (error || abort)
	        {
	            // An abort or error only sets loadFailed; finalImage stays null, so
	            // isDoneLoading() stays false.
	            loadFailed = true;
	        }

			if (doneLoading)
			{
				//---------------------------------------------------------------------------------
	            Runnable update = new Runnable()
	            {
					public void run()
					{
						doneLoading();
					}
				};
				//---------------------------------------------------------------------------------

				Thread t = new Thread(update);
				t.start();
			}

			return (!doneLoading && !error && stillNeeded);
		}
		else
		{
			// Updates for any other image are refused so they stop arriving.
			return false;
		}
    }

	//=================================================================
	/**
	 * ProgressListener Interface Method -- Clients should typically
	 * just call setProgress(int progress).
	 */
	public void reportProgress(int progress)
	{
		currentProgress = progress;

		if (imageViewer != null)
		{
			if (!largeThumbFinished)
			{
				// Without a progress end set, the thumbnail's own pixel height is the total, as y
				// counts rows loaded.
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
				// After the thumbnail, progress is measured in rows of the requested portion.
				imageViewer.setProgress(currentProgress, portionRect.height);
            }
		}
	}

	//=================================================================
	/**
	 * ProgressListener Interface Method -- does nothing here.
	 */
	public void setProgressVisible(boolean progressVisible)
	{
	}

	//=================================================================
	public void setProgressEnd(int progressEnd)
	{
		this.progressEnd = progressEnd;
	}

	//=================================================================
	/**
	 * Sets the progress for this image.
	 */
	public void setProgress(int progress)
	{
		reportProgress(progress);
	}


    /** Used to kick off the load of the large thumbnail */
    protected void startLargeThumbnailLoad()
    {
		// The stillNeeded check is repeated here because this also runs from imageUpdate threads
		// after the image may have been dropped.
		if (largeThumbImageURL != null && stillNeeded) {
			Toolkit systemToolkit = Toolkit.getDefaultToolkit();

			imageCache = new MediaLoadManager();

			largeThumbImage = imageCache.getImage(ImageViewer.constructCachingID
							   (largeThumbImageID, largeThumbCollectionKey, largeThumbImageFile.resolution),
							   largeThumbImageURL, this, true, largeThumbCollectionKey, true);

			if(largeThumbImage != null && stillNeeded)
			{
				int width = largeThumbImage.getWidth(this);
				int height = largeThumbImage.getHeight(this);

				if (InsightConstants.EXECUTING_ON_MACINTOSH) {
					// only prepared explicitly when running on a Mac
					systemToolkit.prepareImage(largeThumbImage, -1, -1, this);
				}

				// Width and height are -1 until known; non-negative values on the first query mean
				// the image was already cached, so no ALLBITS update will come.
				if(width >= 0 && height >= 0)
					largeThumbnailLoadFinished();
			}
		}
    }

    /** When the large thumbnail load is complete this gets called */
    protected void largeThumbnailLoadFinished()
    {
    	if(!stillNeeded)
    		return;

    	synchronized (this)
    	{
    		if (largeThumbFinished)
    			return;
    		largeThumbFinished = true;
    	}
    	reportLargeThumbnailLoadFinished();
    	startJp2PortionLoad();
    }


    /** If the large thumbnail load fails, this gets called */
    protected void largeThumbnailLoadFailed()
    {
    	if(!stillNeeded)
    		return;

    	debugOut("Large thumbnail LOAD FAILED: '" + cachingId + "'.");

    	// The thumbnail is marked finished even on failure, so progress switches to the portion
    	// and isLargeThumbnailLoadFailed() reports true.
    	largeThumbFinished = true;
   		largeThumbImage = null;

   		reportLargeThumbnailLoadFinished();
   		startJp2PortionLoad();
    }

    /** Used to kick off the load of the JP2 image portion */
    protected void startJp2PortionLoad()
    {
    	if(!stillNeeded)
			return;

        Toolkit.getDefaultToolkit();

		MediaLoadManager mediaLoader = new MediaLoadManager();

	    // An empty caching id is passed, and the final argument differs from the thumbnail call,
	    // which passes true.
	    intermittentImage = mediaLoader.getImage("", imageURL, this, true, largeThumbCollectionKey, false);

		if(intermittentImage == null)
		{
			loadFailed = true;
			debugOut("LOAD FAILED '" + cachingId + "'.");
			return;
		}

		int width = intermittentImage.getWidth(this);
		int height = intermittentImage.getHeight(this);

		// Same cached-image shortcut as the thumbnail: known size on the first query means no
		// later ALLBITS update.
		if(width >= 0 && height >= 0
        	&& stillNeeded)
		{
		    doneLoading();
		}
    }


    /** Updates the viewer indicating the large thumbnail load has finished */
    protected void reportLargeThumbnailLoadFinished()
    {
		if(imageViewer == null || !stillNeeded)
			return;

	    // Resets the viewer's progress to 0 of 100 before the portion starts.
	    imageViewer.setProgress(0,100,true);

	    Repainter.repaintImmediately();

	    if(imageViewer instanceof PresentationImageViewer)
	    	((PresentationImageViewer)imageViewer).largeThumbnailLoadFinished(largeThumbImage);

	}




	//=================================================================
    /**
     * Called when the image has finished loading.  This
     * class will then update the imageViewer (if possible) to reflect that
     * the image has been pre-cached.
     * <p>
     * This method is synchronized to prevent multiple threads from manipulating
     * the <code>finalImage</code> at the same time.
     */
    protected final synchronized void doneLoading()
    {
		// Both the direct call and an imageUpdate thread can get here; the null check makes only
		// the first one set the image and notify.
		if (finalImage == null && stillNeeded)
		{
		    // set the final version of the image
		    finalImage = intermittentImage;

		    debugOut("DONE LOADING image '" + cachingId + "'.");
		    updateImageViewer();
		}
    }



    /**
     * If this image loader is associated with an open image
     * viewer (linked via setImageViewer()), updates the viewer
     * indicating this LookAheadImage is done successfully loading.
     * Otherwise tells the workspace to load the next image.
     */
    protected final void updateImageViewer()
    {
    	if(!stillNeeded)
    		return;

		if(imageViewer != null)
		{
	    	imageViewer.lookAheadLoadComplete(this);
	    }
	    else
	    {
			// No viewer is waiting for this image, so tell the workspace to load the next image.
			InsightConstants.main.getMediaWorkspace().loadNextImage();
		}
    }

	//========================================================
	/**
	 * Writes out the debug string through Debug at level 2.
	 */
    public static void debugOut(String s)
    {
		debugOut(s, Debug.MEDIUM);
    }

	//========================================================
	/**
	 * Writes out the debug string through Debug, prefixed with this class's name.
	 */
    public static void debugOut(String s, int level)
    {
        Debug.debugOut("LookAheadImageJP2: " + s, level);
    }
}
