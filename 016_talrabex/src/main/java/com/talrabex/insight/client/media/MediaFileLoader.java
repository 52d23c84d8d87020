/*
 * Runs one media download on its own thread and reports the outcome to a MediaFileLoadListener.
 * The constructor parses the ImageFile URL and copies the collection identifiers. run creates a
 * MediaFileCache, passes itself as both ProgressListener and CollectionKey, then calls
 * mediaFileLoadComplete with the local URL or mediaFileLoadFailed. setStillNeeded forwards
 * cancellation to the cache, and each listener callback is skipped once it is false.
 */
package com.talrabex.insight.client.media;

import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.InsightUtilities;

import java.net.URL;

/**
* A class for loading media files in a separate thread for use by other Insight
* components (audio, video,  misc, qtvr, etc.)
*/
public class MediaFileLoader extends Thread implements ProgressListener, CollectionKey
{
	protected MediaFileLoadListener loadListener;
	protected URL imageURL;
	protected ImageFile imageFile;

	protected String institutionID,	collectionID, vcID, cachingId;
	protected MediaFileCache mediaFileCache;
	protected URL localURL;

	protected int baseProgress = 0;
	protected int imageByteCount = 0;
 	protected int progressTotal = 0;
	protected int width = 0;
	protected int height = 0;

	/**
	 * Mirrors the cancellation state; setStillNeeded also forwards it to the active
	 * MediaFileCache.
	 */
	protected boolean stillNeeded = true;

    public MediaFileLoader(MediaFileLoadListener loadListener, ImageFile imageFile, long imageID, CollectionKey key)
    {
		super("MediaFileLoader imageID: " + imageID);

	    this.loadListener = loadListener;
		this.imageFile = imageFile;
		cachingId = String.valueOf(imageID);
		this.institutionID = key.getInstitutionID();
		this.collectionID = key.getCollectionID();
		this.vcID = key.getVCID();

		if(this.loadListener == null)
		{
			debugOut("Error: MediaFileLoadListener is undefined.");
		}

		// A malformed URL is reported as a failure from the constructor, and imageURL stays null.
		try
		{
			imageURL = InsightUtilities.getUrl(imageFile.URL);
		}
		catch(Exception e)
		{
			debugOut("ImageFile.URL '" + imageFile.URL + "' malformed:\n" + InsightUtilities.getStackTrace(e));

			if(loadListener != null)
				loadListener.mediaFileLoadFailed();
		}
    }

    public void run()
	{
		if(stillNeeded)
		{
			debugOut("Start media file loading.");

			// A new cache is made for each run, so its request fields are not shared with other
			// loaders.
			mediaFileCache = new MediaFileCache();

			//set mediaFileCache based on ImageFile info
			localURL = mediaFileCache.getMediaFile(	cachingId,
													imageURL,
													this,
													true,
													imageFile.format,
													imageFile.resolution,
													imageFile.mediaType,
													this);


			baseProgress = imageByteCount;

			// Use the local file on disk
			if(localURL != null)
				updateImage();
			else
				Debug.debugOut("MediaFileCache returned null URL.");

			//if localURL is null or no longer needed stop loading
			if(localURL == null || !stillNeeded)
			{
				debugOut("Could not be loaded.");
				stopLoading();
			}
		}
	}

	public void setStillNeeded(boolean stillNeeded)
	{
		this.stillNeeded = stillNeeded;

		// Before run creates the cache there is nothing to forward, and a cache created later
		// starts with stillNeeded true.
		if(mediaFileCache != null)
			mediaFileCache.setStillNeeded(stillNeeded);
	}

	/**
	 * Pushes the current flag to the cache and drops the cache, local URL and listener, after
	 * which reportToLoadListener and stopLoading no longer call out.
	 */
	public void flush()
	{
		if(mediaFileCache != null)
			mediaFileCache.setStillNeeded(stillNeeded);

		localURL = null;
		mediaFileCache = null;
		loadListener = null;
	}

	//methods for ProgressListener implementation.

	public void setProgressVisible(boolean progressVisible)
	{
	}

	/**
	 * Ignores values of 0 or less; content under 1024 bytes reports an end of 0 and leaves
	 * progressTotal unchanged.
	 */
	public void setProgressEnd(int end)
	{
		if (end > 0)
			progressTotal = end;
	}

	/**
	 * Progress arrives in kilobytes from the cache's UrlLoader thread, so the listener is called
	 * on that thread.
	 */
	public void setProgress(int progress)
	{
		reportToLoadListener(progress);
	}

	protected void reportToLoadListener(int progress)
	{
		if(stillNeeded && loadListener != null)
			loadListener.setMediaLoadProgress(progress, progressTotal);
	}

	protected void stopLoading()
	{
		if(stillNeeded && loadListener != null)
			loadListener.mediaFileLoadFailed();
	}

	protected void updateImage()
	{
		if(stillNeeded)
			loadListener.mediaFileLoadComplete(localURL);
	}

	public boolean stillNeeded()
	{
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
		if(vcID == null)
			vcID = "NA";

		return vcID;
	}

	public String toKeyString()
	{
		return CollectionKeyWrapper.toKeyString(this);
	}
	
	public static void debugOut(String s)
	{
		debugOut(s, 2);
	}
	
	public static void debugOut(String s, int level)
	{
		Debug.debugOut("MediaFileLoader: " + s, level);
	}
}
