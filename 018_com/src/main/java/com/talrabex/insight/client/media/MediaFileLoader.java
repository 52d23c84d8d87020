package com.talrabex.insight.client.media;

import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.InsightUtilities;

import java.net.URL;

/**
 * Thread that downloads a media file into the local cache and reports to a load listener.
 *
 */
public class MediaFileLoader extends Thread implements ProgressListener, CollectionKey
{
	/** Listener used to communicate progress of download and load. */
	protected MediaFileLoadListener loadListener;

	/** URL of file on server. */
	protected URL imageURL;

	/** ImageFile object for requested file. */
	protected ImageFile imageFile;

	/** Institution ID for downloadable object. */
	protected String institutionID;

	/** Collection ID for downloadable object. */
	protected String collectionID;

	/** Virtual Collection ID for downloadable object. */
	protected String vcID;

	/** Unique ID for this requested file. */
	protected String cachingId;

	/** Downloaded local MediaFileCache object. */
	protected MediaFileCache mediaFileCache;

	/** URL of final downloaded local file. */
	protected URL localURL;

	/** Number of bytes already downloaded. Used to calculate progress remaining. */
	protected int baseProgress = 0;

	/** Number of bytes to download. */
	protected int imageByteCount = 0;

	/** Number of bytes total to download, used to report to load listener. */
	protected int progressTotal = 0;

	/** Downloaded file width if applicable. */
	protected int width = 0;

	/** Downloaded file height if applicable. */
	protected int height = 0;

	/** Flag whether the download should continue or cancelled. */
	protected boolean stillNeeded = true;

	/**
	 * Construct the MediaFileLoader object.
	 * @param loadListener MediaFileLoadListener Given object will receive progress updates.
	 * @param imageFile ImageFile Object describing the given file.
	 * @param cachingID long Unique identifier for caching file.
	 * @param key CollectionKey Object describing the collection the file belongs to.
	 */
	public MediaFileLoader(MediaFileLoadListener loadListener, ImageFile imageFile, long cachingID, CollectionKey key)
	{
		// The thread is named with the caching ID to tell loaders apart.
		super("MediaFileLoader imageID: " + cachingID);

		this.loadListener = loadListener;
		this.imageFile = imageFile;
		this.cachingId = String.valueOf(cachingID);
		this.institutionID = key.getInstitutionID();
		this.collectionID = key.getCollectionID();
		this.vcID = key.getVCID();

		if (this.loadListener == null)
		{
			debugOut("Error: MediaFileLoadListener is undefined.");
		}

		try
		{
			// On a malformed URL the listener is told of the failure here, and imageURL stays
			// null.
			imageURL = InsightUtilities.getUrl(imageFile.URL);
		}
		catch (Exception e)
		{
			debugOut("ImageFile.URL '" + imageFile.URL + "' malformed:\n" + InsightUtilities.getStackTrace(e));

			if (loadListener != null)
			{
				loadListener.mediaFileLoadFailed();
			}
		}
	}

	/**
	 * Download the media file and notify the load listener of the result.
	 */
	public void run()
	{
		if( stillNeeded )
		{
			debugOut("Start media file loading.");

			mediaFileCache = new MediaFileCache();

			// Passes this loader as both the progress listener and the collection key, so progress
			// and IDs come back through its own methods.
			localURL = mediaFileCache.getMediaFile(cachingId, imageURL, this, true, imageFile.format, imageFile.resolution, imageFile.mediaType, this);
			baseProgress = imageByteCount;

            if( localURL != null )
            {
				updateImage();
            }
			else
			{
				Debug.debugOut("MediaFileCache returned null URL.");
			}

			// stopLoading notifies only while the media is still needed, so a cancelled load sends
			// no failure callback.
			if (localURL == null ||
				stillNeeded == false)
			{
				debugOut("Could not be loaded.");
				stopLoading();
			}
		}
	}

	/**
	 * Set whether the download is still needed, passing it on to the cache.
	 * @param stillNeeded boolean
	 */
	public void setStillNeeded( boolean stillNeeded )
	{
		this.stillNeeded = stillNeeded;

		// Before run creates the cache, only the local flag changes. run checks that flag before
		// it starts.
		if( mediaFileCache != null )
		{
			mediaFileCache.setStillNeeded(stillNeeded);
		}
	}

	/**
	 * Release the cache, local URL and load listener.
	 */
	public void flush()
	{
		if( mediaFileCache != null )
		{
			// Passes the current flag on to the cache before the references are dropped.
			mediaFileCache.setStillNeeded(stillNeeded);
		}

		localURL = null;
		mediaFileCache = null;
		loadListener = null;
	}

	/**
	 * No visuals.
	 * @param visible boolean
	 */
	public void setProgressVisible(boolean visible)
	{
	}

	/**
	 * Set the total progress value if it is positive.
	 * @param total int
	 */
	public void setProgressEnd( int total )
	{
		// Non-positive totals, such as -1 for an unknown length, are ignored and the last positive
		// total is kept.
		if( total > 0 )
		{
			this.progressTotal = total;
		}
	}

	/**
	 * Forward download progress to the load listener.
	 * @param progress int
	 */
	public void setProgress(int progress)
	{
		reportToLoadListener(progress);
	}

	/**
	 * Report progress to the load listener, if still needed.
	 * @param progressValue int
	 */
	protected void reportToLoadListener( int progressValue )
	{
		if( stillNeeded &&
			(loadListener != null) )
		{
			loadListener.setMediaLoadProgress( progressValue, progressTotal );
		}
	}

	/**
	 * If the download was not completed for some reason, this method is called to alert the load listener.
	 */
	protected void stopLoading()
	{
		if( stillNeeded &&
			(loadListener != null) )
		{
			loadListener.mediaFileLoadFailed();
		}
	}

	/**
	 * If the download was successful, this method is called to alert the load listener.
	 */
	protected void updateImage()
	{
		if( stillNeeded )
		{
			// Called only when the cache returned a non-null local URL.
			loadListener.mediaFileLoadComplete(localURL);
		}
	}

	/**
	 * Is this file still needed by the GUI container?
	 * @return boolean.
	 */
	public boolean stillNeeded()
	{
		return( stillNeeded );
	}

	/**
	 * Get the Institution ID described by this object.
	 * @return String Institution ID.
	 */
	public String getInstitutionID()
	{
		return( institutionID );
	}

	/**
	 * Get the Collection ID described by this object.
	 * @return String Collection ID.
	 */
	public String getCollectionID()
	{
		return( collectionID );
	}

	/**
	 * Get the VC ID described by this object.
	 * @return String VC ID.
	 */
	public String getVCID()
	{
		if( vcID == null )
		{
			vcID = "NA";
		}
		
		return( vcID );
	}
	
	/**
	 * Return a String representing this object.
	 * @return String CollectionKey object toString().
	 */
	public String toKeyString()
	{
		return( CollectionKeyWrapper.toKeyString(this) );
	}

	/**
	 * Write a debug message at the default level.
	 * @param msg String
	 */
	public static void debugOut(String msg)
	{
		debugOut(msg, Debug.MEDIUM);
	}

	/**
	 * Write a debug message prefixed with the class name.
	 * @param msg String
	 * @param debugLevel int
	 */
	public static void debugOut(String msg, int debugLevel)
	{
		Debug.debugOut("MediaFileLoader: " + msg, debugLevel);
	}
}
