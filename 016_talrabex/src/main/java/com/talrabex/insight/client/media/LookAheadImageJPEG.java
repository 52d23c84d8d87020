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

/** Used by the ImageWorkspace to pre-load a large image into the
 *  image cache before the image is actually needed so that the user doesn't
 *  have to wait for the image to load.  The criteria by which LookAheadImages are determined
 *  are defined in classes that extend LookAheadLoader.
 */
public class LookAheadImageJPEG extends LookAheadImage implements CollectionKey
{

    /** The MediaLoadManager used to load the image */
    protected MediaLoadManager imageCache;

    /** The URL object used to load the image */
    protected URL imageURL;

    /** The URL string used by the image cache to load the image */
    protected String imageURLString = "";

	protected long imageID;

	protected int resolution;

    /** The id of the institution the image belongs to */
	protected String institutionID;

    /** The id of the collection the image belongs to */
	protected String collectionID;

    /** The id of the VC which the image belongs to */
	protected String vcID;

    /** The scaled dimension for this image, if any */
	protected Dimension imageScaledSize;

	/** The mode to be used when scaling the image */
	protected int scaleMode = CollectionConfiguration.IMAGE_SCALE_MODE;

	/** Whether the image should be scaled */
	protected boolean scaleAfterLoad = false;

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

    /** Whether this image is still needed for display and therefore must continue loading */
    protected boolean stillNeeded = true;

    protected CollectionKey collectionKey;


	//=================================================================
    /**
     * Caches a JPEG image locally in memory, scaling it with the given mode
     * after loading if a scaled size is given.
     */
    public LookAheadImageJPEG(String cachingID, long imageID, CollectionKey collectionKey,
				   int resolution, String imageURLString, Dimension imageScaledSize, int scaleMode)
    {
	    // Passes 0 where the JP2 variant passes 13 to LookAheadImage.
	    super(0, cachingID);

        this.imageURLString = imageURLString;
		this.imageID = imageID;
		// The key is read right away, so a null collectionKey fails here with a
		// NullPointerException.
		this.institutionID = collectionKey.getInstitutionID();
		this.collectionID = collectionKey.getCollectionID();
		this.vcID = collectionKey.getVCID();
		this.resolution = resolution;
		this.collectionKey = collectionKey;

        try
        {
            imageURL = InsightUtilities.getUrl(this.imageURLString);
        }
        catch(Exception e)
        {
			// A bad URL leaves imageURL null, and no loadFailed is set here; the load is still
			// tried in run().
			debugOut("Exception in LookAheadImage constructor:\n" + InsightUtilities.getStackTrace(e));
        }

        this.imageScaledSize = imageScaledSize;
        this.scaleMode = scaleMode;
        // Scaling is only done when a target size is given.
        scaleAfterLoad = (imageScaledSize != null);
    }


    //=================================================================
    /**
     * Caches a JPEG image locally in memory.  After instantiation, the caller
     * should invoke <code>start()</code> to load the image.
     *
     * @param cachingID		The id used for caching the image in memory.
     * @param imageURLString 	The URL pointing to a local or remote image
     * @param imageScaledSize	The size to scale the image to after loading, or null
     */
    public LookAheadImageJPEG(String cachingID, long imageID, CollectionKey collectionKey,
				   int resolution, String imageURLString, Dimension imageScaledSize)
   	{
		this(cachingID, imageID, collectionKey, resolution, imageURLString, imageScaledSize,
				CollectionConfiguration.IMAGE_SCALE_MODE);
    }

	//=================================================================
    /**
     * Release resources associated with this Image.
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

        if(imageCache != null)
        {
	    	imageCache.setStillNeeded(false);
	    	imageCache = null;
	    }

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
    public Image getFinalImage()
    {
    	return finalImage;
    }

	//=================================================================
    /**
     * Sets whether or not the ImageCache should continue loading this image.
     * This image loader should already be running.
     */
    public void setStillNeeded(boolean stillNeeded)
    {
		this.stillNeeded = stillNeeded;

		if (imageCache != null)
		{
			imageCache.setStillNeeded(this.stillNeeded);
		}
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
		if (imageViewer != null && imageViewer.isClosing())
		{
			imageViewer = null;
		}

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

		if (imageViewer != null && stillNeeded) {
	    	// link up to the image cache
            if (imageCache != null && stillNeeded)
            {
				// A viewer attached mid-load takes over progress reports from the cache, and gets
				// the total if it is already known.
				imageCache.setProgressListener(imageViewer);

	    		int progressEnd = imageCache.getProgressEnd();

	    		if (progressEnd > 0)
	    		{
					imageViewer.setProgressEnd(progressEnd);
	    		}
		    }

		    // if image is already done caching, update the ImageViewer
		    if (finalImage != null && stillNeeded)
		    {
				updateImageViewer();
			}

		    // otherwise wait until image is done caching
		    else if (!isLoadStarted()
					&& !isAlive()
					&& stillNeeded)
		    {
				try
				{
	    			start();
				}
				catch (Exception exc)
				{
				}
		    }
		}
    }

	//=================================================================
    /**
     * Override this so that we can update the ImageViewer associated with this LookAheadImage.
     * Preloads the image.
     */
    public void run()
    {
		if(startedLoading || !stillNeeded)
			return;

		startedLoading = true;
		debugOut("LOAD STARTED image '" + cachingId + "'.");

        Toolkit systemToolkit = Toolkit.getDefaultToolkit();

		imageCache = new MediaLoadManager();

	    // The viewer, not this loader, is the observer passed to the cache; this loader observes
	    // through the size queries and prepareImage below.
	    intermittentImage = imageCache.getImage(ImageViewer.constructCachingID(imageID, this, resolution), imageURL,
	    	imageViewer, true, collectionKey, true);

        if(intermittentImage != null && stillNeeded)
        {
			try
			{
		        int width = intermittentImage.getWidth(this);
				int height = intermittentImage.getHeight(this);

				// only prepared explicitly when running on a Mac
				if (InsightConstants.EXECUTING_ON_MACINTOSH) {
					systemToolkit.prepareImage(intermittentImage, -1, -1, this);
				}
				// Known width and height on the first query mean a cached image, so finish now
				// instead of waiting for ALLBITS.
				if(width >= 0 && height >= 0
		        	&& stillNeeded)
		        {
				    doneLoading();
				}
			}
			catch(Exception exc)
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

	//=================================================================
    /** This method is called from the image Loader thread as the image
       gets painted on the image producer */
    public boolean imageUpdate(Image anImage, int flags, int x, int y, int width, int height)
    {
    	if (anImage == intermittentImage)
    	{
			boolean error = ((flags & ImageObserver.ERROR) != 0);
			boolean abort = ((flags & ImageObserver.ABORT) != 0);
			boolean doneLoading = ((flags & ImageObserver.ALLBITS) != 0);

			if (imageViewer != null)
			{
				// y is the row being delivered, used as the progress value.
				imageViewer.setProgress(y);
			}

	        if (error || abort)
	        {
				debugOut("Image " + cachingId +
						 ((error) ? " encountered an error." : " was aborted."));
	            loadFailed = true;
	            // Returning false stops further updates once the load has errored or aborted.
	            return false;
	        }

			if (doneLoading)
			{
				//---------------------------------------------------------------------------------
	            Runnable updateIt = new Runnable()
	            {
					public void run()
					{
						doneLoading();
					}
				};
				//---------------------------------------------------------------------------------

				Thread t = new Thread(updateIt);
				// Completion and any scaling run on a new thread, as doneLoading() may wait for
				// the scaled image.
				t.start();

				return false;
			}
			return stillNeeded;
		}

		return false;
    }

	//=================================================================
    public String getInstitutionID()
    {
    	return institutionID;
    }

	//=================================================================
    public String getCollectionID()
    {
    	return collectionID;
    }

	//=================================================================
    public String getVCID()
    {
    	// A missing VC id is reported as "NA" and kept, so every later call returns the same
    	// value.
    	if (vcID == null)
    	{
    		vcID = "NA";
    	}
    	return vcID;
    }

	//=================================================================
	public String toKeyString()
	{
		return CollectionKeyWrapper.toKeyString(this);
	}

	//=================================================================
    /**
     * Called when the image has finished loading; scales it if needed.  This
     * class will then update the imageViewer (if possible) to reflect that
     * the image has been pre-cached.
     * <p>
     * This method is synchronized to prevent multiple threads from manipulating
     * the <code>finalImage</code> at the same time.
     */
    protected final synchronized void doneLoading()
    {
		if (finalImage == null && stillNeeded)
		{
			// set the final version of the image
			if (scaleAfterLoad && intermittentImage != null && stillNeeded)
			{
				Image oldImage = intermittentImage;

				// scale the loaded image
				Image scaledImage = intermittentImage.getScaledInstance(
												imageScaledSize.width,
												imageScaledSize.height,
												scaleMode);

				ImageWaiter waiter = new ImageWaiter(scaledImage);

				// getScaledInstance produces pixels lazily; waiting here means finalImage is
				// already rendered when the viewer gets it, unless the image is dropped first.
				while(!waiter.isDone() && stillNeeded)
				{
					// Sleep is short because this holds the lock on the loader; interrupts are
					// ignored and the loop rechecks its condition.
					try{Thread.sleep(50);}catch(InterruptedException ie){}
				}

				// Assigned even when waiting stopped early because the image is no longer needed;
				// the stillNeeded check below then skips the notice.
				finalImage = scaledImage;

			}
			else
			{
				finalImage = intermittentImage;
			}

			// Checked again because stillNeeded can change during the scaling wait.
			if (stillNeeded)
			{
		    	debugOut("DONE LOADING image '" + cachingId + "'.");
		    	updateImageViewer();
		    }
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
        Debug.debugOut("LookAheadImageJPEG: " + s, level);
    }
}
