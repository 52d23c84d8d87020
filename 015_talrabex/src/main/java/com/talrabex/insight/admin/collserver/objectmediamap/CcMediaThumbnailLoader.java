package com.talrabex.insight.admin.collserver.objectmediamap;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;

import java.net.URL;

import javax.swing.ImageIcon;

/**
* An image loader for the CcMediaThumbnailLoadManager.
*
* <p>Common use: <code>CcMediaRecordThumbnail</code> objects are added
* to a thumbnail load manager, which creates a CcMediaThumbnailLoader
* for itself that continually checks for the next thumbnail to load and
* then loads the thumbnail and sets the thumbnail object's image.</p>
*
* @see CcMediaRecordThumbnail
* @see CcMediaThumbnailLoadManager
* @see CcObjectMediaMappingEditComponent
*/
public class CcMediaThumbnailLoader
	extends Thread
{

	/** The mediating manager that keeps the loader/thumbnail pairs. */
	protected CcMediaThumbnailLoadManager loadManager;


	/**
	* Standard logging/debugging method.
	*
	* @param s The String to log.
	*/
	public static void debugOut(String s)
    {
    	debugOut(s, Debug.MEDIUM);
    }

    /**
    * Standard logging/debugging method.
    *
    * @param s The String to log.
    * @param level  The debug level of the current message.
    */
    public static void debugOut(String s, int level)
    {
    	Debug.debugOut("CcMediaThumbnailLoader: " + s, level);
    }

	/**
	* Loads and returns a single ImageIcon from the supplied URL.
	*
	* @param imageUrl  The URL.
	* @return The ImageIcon for this URL (which may be null if the
						image can't be found or is improperly specified).
	*/
	public static ImageIcon getImage(String imageUrl)
	{
		ImageIcon image = null;
		if (imageUrl != null && imageUrl.length() > 0) {

			URL url = InsightUtilities.getUrl(imageUrl);
			if (url == null) {
				debugOut("Malformed URL: " + imageUrl);
			}

		  	// A null URL is still passed to ImageIcon here, so the failure surfaces as the logged
		  	// exception and the method returns null.
		  	try { image = new ImageIcon(url); }
		  	catch (Exception e) {
		  		debugOut("Exception creating image at " + imageUrl + ":"
						 + " " + InsightUtilities.getStackTrace(e));
		  	}
		}
		else {
			debugOut("Image URL is not defined.");
		}
		return image;
	}

	protected boolean stillNeeded = true;

	/**
	* Constructor.  Sets the CcMediaThumbnailLoadManager for this loader.
	*
	* @param loadManager  The load manager for this loader.
	*/
	public CcMediaThumbnailLoader(CcMediaThumbnailLoadManager loadManager) {
		this.loadManager = loadManager;
	}

	/**
	* Specifies whether this loader is still needed.
	*
	* @param stillNeeded  Whether this loader is still needed.
	*/
	public void setStillNeeded(boolean stillNeeded) {
		this.stillNeeded = stillNeeded;
	}

	/** The thread control method. */
	public void run()
	{
	    // Polls every 100 ms until setStillNeeded(false) is called; any exception is logged and
	    // the loop carries on, so one bad thumbnail does not stop the loader.
	    while (stillNeeded) {

			try {
				// The count is read before the next thumbnail is taken, and loadThumbnail ignores
				// a null, so an empty queue between the two calls is harmless.
				if (loadManager.getThumbnailsToLoadCount() > 0) {

					loadThumbnail(loadManager.getNextThumbToLoad());
				}

				sleep(100);
			}
			catch (Exception e) {
				debugOut("Exception in run():\n"
						 + InsightUtilities.getStackTrace(e));
			}
		}
	}

	/**
	* Loads an image for the given thumbnail object.
	*
	* @param thumb  The thumbnail to load.
	*/
	protected void loadThumbnail(CcMediaRecordThumbnail thumb)
	{
		// startLoading() gates the load, so a thumbnail is only loaded when that call returns
		// true.
		if (thumb != null && thumb.startLoading()) {

			ImageIcon image = null;
			String imageUrl = thumb.getImageUrl();

			if (stillNeeded) {
				if (imageUrl != null && imageUrl.length() > 0) {
					image = getImage(imageUrl);

				}
				else {
					debugOut("Image URL is not defined for thumbnail image"
							 + " ID: " + thumb.getImageID());
				}
			}

			// stillNeeded is checked again after the possibly slow image fetch, so a loader
			// stopped during the fetch neither sets the image nor reports completion. A failed
			// load still sets a null image and reports completion.
			if (stillNeeded) {
				thumb.setThumbnailImage(image);
				loadManager.thumbnailLoadComplete(thumb);
			}
		}
	}
}
