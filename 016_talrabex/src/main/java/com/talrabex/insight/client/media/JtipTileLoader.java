package com.talrabex.insight.client.media;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightJtipListener;
import com.talrabex.insight.server.InsightJtipTile;
import com.talrabex.insight.server.InsightSmartClient;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.util.Vector;

/**
 *   Retrieves JTIP tile data for the tiles in <code>tilesToLoad</code>
 *   and creates a tile image from the data.  When the loading is complete
 *   each image is coupled with its tile and the result is passed to
 *   <code>jtipTileListener</code>.
 */
public class JtipTileLoader extends Thread implements ImageObserver, InsightJtipListener
{
	/** Listener stored by this loader that will be notified when loading is complete */
	protected JtipTileLoadListener jtipTileListener;

	/** The imageViewer associated with this loader, used for progress updates and caching ids */
	protected ImageViewer imageViewer;

	protected int combinedHeight = 0;
	protected int baseProgress = 0;
	protected int totalByteCount = 0;
	protected int totalTileCount = 0;
	protected boolean downloadComplete = false;

	/** Stores the tiles that this loader has directive to load */
	protected Vector tilesToLoad = new Vector();

	/** The vector where the complete image tiles are stored as they are loaded */
	protected Vector loadedTiles;

	/** The vector containing all the filled out jtipTiles for this jtipTileListener */
	protected Vector jtipFilledTiles = new Vector();

	/** The index for the current image in the loadedTiles vector being built */
	protected int currentImageIndex = 0;

	/** The image data for the current image being made, when needed for the callback */
	protected Image currentImage;

	/** Width of the current image when it is loaded */
	protected int width = -1;

	/** Height of the current image when it is loaded */
	protected int height = -1;

	/** The image whose completion has already been taken by one thread */
	private Image claimedImage;

	/** Boolean flag set to true if the object to be loaded is still required */
	protected boolean stillNeeded = true;

	/**
	 *   Constructor.  Initializes the loader with the specified <code>tileListener</code>,
	 *   and <code>viewer</code> to notify when tiles are loaded and where to notify if
	 *   progress is made (respectively).
	 *   <p>
	 *   @param tileListener The listener to notify.
     *   @param viewer Where to notify of progress.
     *   @param tilesToLoad The tiles to load.
	 */
	public JtipTileLoader(JtipTileLoadListener tileListener, ImageViewer viewer, Vector tilesToLoad)
	{
		jtipTileListener = tileListener;
		imageViewer = viewer;
		this.tilesToLoad = tilesToLoad;	// actual tiles to load
	}

	public void flush()
	{
		tilesToLoad = null;
		jtipFilledTiles = null;
		loadedTiles = null;
		currentImage = null;
		jtipTileListener = null;
		imageViewer = null;
	}

    /**
     *   Actually downloads the jtip tile and passes it to a tile creation
     *	 method after the download is complete.
     */
    public void run()
	{
		// A flushed or cancelled loader still reports finish, but tileLoadingFinished does nothing
		// once stillNeeded or the listener is cleared.
		if (tilesToLoad != null && stillNeeded)
		{
			loadedTiles = new Vector();	// will be returned to the listener

			Vector finalTilesToLoad = new Vector();
			MediaLoadManager imageCache = new MediaLoadManager();
			byte[] imageData = null;

			// See if any of the tiles are already in the cache
			for (int i=0; i < tilesToLoad.size() && stillNeeded; i++)
			{
				// Try to get image's byte[] from cache
				InsightJtipTile jtipTile = (InsightJtipTile)tilesToLoad.elementAt(i);
				// Cached tiles skip the network; only the misses are fetched from the server
				// below.
				imageData = imageCache.getImageByteArray(getCachingId(jtipTile));
				if (imageData == null)
					finalTilesToLoad.addElement(jtipTile);
				else
				{
					jtipTile.jpegData = imageData;
					loadedTiles.addElement(jtipTile);
				}

				// Heights of all tiles, cached or not, add to the progress total, so the
				// tile-creation stage counts one unit per coverage row.
				combinedHeight += jtipTile.getCoverage().height;
			}

			// Now, get any tiles that are still needed from the server
	        	if (!finalTilesToLoad.isEmpty() && stillNeeded)
			{
	        		InsightSmartClient isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);
	        		if(isc.areConnectionsGood())
		            	{
					// This loader is passed as the listener so byte counts and progress come in
					// through setJtip... callbacks during the fetch.
					Vector tiles = isc.getJtipImageData(finalTilesToLoad, this);
					if (tiles != null)
					{
				    		for (int i=0; i < tiles.size(); i++)
				    	    	{
				    	    		InsightJtipTile jtipTile = (InsightJtipTile)tiles.elementAt(i);
	
							// Cache image byte[] and add it to queue
							imageCache.cacheImageByteArray(getCachingId(jtipTile), jtipTile.getJpegData());
							loadedTiles.addElement(jtipTile);
			    			}
					}
				}
	        		else
					debugOut("Unable to contact server.");
	
				isc.closeConnections();
			}

	        	// Tiles are built even if the server failed, from whatever was cached; with none
	        	// the listener gets an empty result.
	        	createTiles();
		} else {
			tileLoadingFinished();
		}
	}

    /**
     *  Overridden ImageOberver method to determine if
     *   a single tile image has completed loading to
     *   advance to the next.
	 *   <p>
     *   @param img The image being loaded
     *   @param infoFlags Where the status flags OR together
     *   @param x The X position of the upper left
     *   @param y The Y position of the upper left
     *   @param width The image width
     *   @param height The image height
     *   @return Whether the loader is still needed while the image is
     *   loading; false once it has finished, failed or been aborted.
     */
    public boolean imageUpdate(java.awt.Image img, int infoFlags, int x, int y, int width, int height)
    {
        // Callbacks for a superseded image or after cancel stop observation.
        if (currentImage != img || ! stillNeeded)
        {
            return false;
        }

        boolean doneLoading = (infoFlags & ImageObserver.ALLBITS) != 0;
        boolean error = (infoFlags & ImageObserver.ERROR) != 0;
        boolean abort = (infoFlags & ImageObserver.ABORT) != 0;

        if (doneLoading || error || abort)
		{
            if (! claimCurrentImage(img))
            {
                return false;
            }
            if (doneLoading)
            {
                currentImageFinished();
            }
            else
            {
                // A failed or aborted image is skipped but the sequence moves on to the next tile.
                currentImageFinished(null);
            }
			return false;
        }
		else
		{
			// For partial loads y is passed as progress, counting rows decoded in the current
			// tile.
			reportToImageViewer(y);
			return stillNeeded;
		}
    }

	/**
	 *  Sets the imageViewer to the one specified.
	 *  <p>
	 *  @param imageViewer The componenet where this loader has to report status
	 */
	public void setImageViewer(ImageViewer imageViewer)
	{
		this.imageViewer = imageViewer;
	}

	/**
	 *	Lets the loader know that it is still needed.
	 *	<p>
	 *	@param stillNeeded boolean indicating if the loader is still needed,
	 *	or should stop loading.
	 */
	public void setStillNeeded(boolean stillNeeded)
	{
		this.stillNeeded = stillNeeded;
	}

	/**
	 *  Sets the number of bytes for this jtip.  Used for
	 *  reporting progress to the imageViewer.
	 *  <p>
	 *  @param byteCount The byte count for this jtip.
	 */
	public void setJtipByteCount(int byteCount)
	{
		totalByteCount = byteCount;
	}

	/**
	 *  Sets the total number of tiles that make up the jtip image.
	 *  <p>
	 *  @param tileCount The number of tiles in the image.
	 */
	public void setJtipTileCount(int tileCount)
	{
		totalTileCount = tileCount;
	}

	/**
	 *  Updates to the new progress specified by <code>progress</code>.
	 *  <p>
	 *  @param progress The newly completed progress of this jtip download.
	 */
	public void setJtipProgress(int progress)
	{
		reportToImageViewer(progress);
	}

	/**
	 *  Lets the loader know that the download is complete.
     */
	public void jtipDownloadComplete()
	{
		downloadComplete = true;
	}

	/**
	 *  Returns a unique String Id that can be used to key into a cache to uniquely
	 *  identify this jtipTile.
	 *  <p>
	 *  @param jtipTile The JTIP tile to get the unique Id for.
	 */
	protected String getCachingId(InsightJtipTile jtipTile)
	{
		StringBuffer cachingId = new StringBuffer();
		// The key combines collection, image ID, row, column and level, e.g.
		// "C5-Image42-R0-C1-L2"; imageViewer must be set or this throws.
		cachingId.append("C").append(imageViewer.getCollectionID()).append("-");
		cachingId.append("Image").append(jtipTile.getImageId()).append("-");
		cachingId.append("R").append(jtipTile.getRow()).append("-");
		cachingId.append("C").append(jtipTile.getCol()).append("-");
		cachingId.append("L").append(jtipTile.getLevel());
		return cachingId.toString();
	}

	/**
	 *   Reports progress of the download to the image viewer.
	 *   <p>
	 *   @param progress How much more of the download has been completed.
	 */
	protected void reportToImageViewer(int progress)
	{
		if (imageViewer != null && stillNeeded)
		{
			// Progress runs over bytes downloaded plus the total tile height; e.g. 5000 bytes and
			// 2 tiles of 256 rows give a total of 5512.
			imageViewer.setProgress(baseProgress + progress, totalByteCount + combinedHeight);
		}
	}

	/**
	 *   Starts creating the tile images from <code>loadedTiles</code>, one after
	 *   the other, beginning with the current index.  If no tile data was
	 *   loaded, the listener is notified right away.
	 */
	protected void createTiles()
	{
		if (stillNeeded)
		{
			// Progress for tile creation starts where the byte download ended.
			baseProgress = totalByteCount;

			if (loadedTiles != null && loadedTiles.size() > 0)
			{
				// Tiles are created one at a time; each finished image triggers the next through
				// currentImageFinished.
				createImage((InsightJtipTile)loadedTiles.elementAt(currentImageIndex));
			}
			else
			{
				debugOut("Tile image data not downloaded.");
				tileLoadingFinished();
			}
		}
	}

    /**
     *  Accepts the InsightJtipTile just downloaded
     *  into a byte[].  When called, it will attempt
     *  to create an Image, and, if successfull, call
     *  currentImageFinished().
     */
    protected void createImage(InsightJtipTile jtipTile)
    {
		if (stillNeeded)
		{
			// load the image
			Toolkit systemToolkit = Toolkit.getDefaultToolkit();
			byte[] imageData = jtipTile.getJpegData();
			Image image = systemToolkit.createImage(imageData);
			currentImage = image;
			if (image != null && stillNeeded)
			{
				width	= image.getWidth(this);
				height	= image.getHeight(this);

				if (InsightConstants.EXECUTING_ON_MACINTOSH)
					systemToolkit.prepareImage(image, -1, -1, this);

				// this may not work because either the
				// image may still be loading or it might
				// not be possible to get the width and height.
				if (width >= 0 && height >= 0 && claimCurrentImage(image))
				{
					// When the size is known at once the tile is done now; otherwise imageUpdate
					// continues the sequence once decoding finishes.
					currentImageFinished(jtipTile);
				}
			}
			else
			{
				debugOut("Tile for image '"+ jtipTile.getImageId() +"' could not be created.");
				currentImageFinished(null);
			}
    	}
	}

	private synchronized boolean claimCurrentImage(Image img)
	{
		if (img != currentImage || claimedImage == img)
			return false;
		claimedImage = img;
		return true;
	}

	protected void currentImageFinished()
	{
		currentImageFinished((InsightJtipTile)loadedTiles.elementAt(currentImageIndex));
	}

	protected void currentImageFinished(InsightJtipTile jtipTile)
	{
		if (stillNeeded)
		{
			if (jtipTile != null)
			{
				// Only successful tiles advance progress and enter the result, so the result can
				// hold fewer tiles than were loaded.
				baseProgress += jtipTile.getCoverage().height;
				jtipFilledTiles.addElement(new JtipFilledTile(jtipTile, currentImage));
			}
			else
				debugOut("Failed to create image tile.");

			currentImageIndex++;

			if (currentImageIndex < loadedTiles.size())
				createImage((InsightJtipTile)loadedTiles.elementAt(currentImageIndex));
			else
				tileLoadingFinished();
		}
	}

	/**
	 *  Called after all the tiles are loaded.  Notifies the listener that
	 *	all of the jtip tiles have been loaded.  Does not check the jtip
	 *	tiles for complete data or sanity.
	 */
	protected void tileLoadingFinished()
	{
		if (jtipTileListener != null && stillNeeded)
		{
			// Cleared before notifying so the listener is called at most once.
			stillNeeded = false;
			debugOut("Tile image creation finished.");
			jtipTileListener.tileLoadComplete(jtipFilledTiles);
		}
	}

    /**
     *   Calls  <code>debugOut(s, Debug.MEDIUM)</code>
	 *	 @param s the message to display in the console.
     */
    public static void debugOut(String s)
    {
        debugOut(s, Debug.MEDIUM);
    }

	 /**
	  *   Prints debugging information if the debugging
	  *   flag is on.
	  *   <p>
	  *   @param s The message to display in the console.
	  */
	 public static void debugOut(String s, int level)
	 {
		 Debug.debugOut("JtipTileLoader: " + s, level);
	 }

} // end class JtipTileLoader
