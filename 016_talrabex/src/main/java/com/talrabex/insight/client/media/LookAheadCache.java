/*
 * Keeps each cache's look-ahead images, keyed by caching ID, and feeds them into one shared static
 * queue. From that queue, loadNextImage starts at most one image per call, and only when no queued
 * image is already loading. Each cacheXInAdvance method builds a format-specific LookAheadImage
 * only if its caching ID is absent, and addLookAheadImage records it in both places. Removal marks
 * the image no longer needed, flushes it and drops it from both lists. Access to the static queue
 * synchronizes on the queue itself; the per-instance list has no lock.
 */
package com.talrabex.insight.client.media;

import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.presentation.ImageSeriesSlide;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * Loads images into memory ahead of time so that they are ready when they
 * are shown in the image viewer window.
 */
public class LookAheadCache
{
	////////////////////////
	// Static Methods

	/**
	* Prints the given string to output.
	* @param	s	the string to print
	*/
	public static void debugOut(String s)
	{
		debugOut(s, Debug.MEDIUM);
	}

	/**
	* Prints the given string if at or below the given debug level.
	* @param	s	the string to print
	* @param	debugLevel	the level at which the string should be printed.
	*/
	public static void debugOut(String s, int debugLevel)
	{
		Debug.debugOut("LookAheadCache: " + s, debugLevel);
	}

	/**
	 * This queue is shared by every LookAheadCache instance, so images from all caches compete for
	 * the single loading slot.
	 */
	protected static Vector imagesToLoad = new Vector();

	/**
	* Drops finished or failed images from the load queue and, if no image is
	* loading, starts the first one that has not been started yet.
	*/
	public static void loadNextImage()
	{
		synchronized (imagesToLoad)
		{
			debugOut("Loading next image.  Number of images: " + imagesToLoad.size());

			LookAheadImage nextImage = null;
			boolean imagesLoading = false;

			// Iterating over a copy lets removePostedImage change the vector without shifting the
			// loop's indices. Java monitors are reentrant, so its nested lock on imagesToLoad does
			// not block.
			LookAheadImage [] images = new LookAheadImage[imagesToLoad.size()];

			// now that we're copying, remove
			// images from the vector when
			// we are done with them.
			imagesToLoad.copyInto(images);

			for (int i = 0; i<images.length; i++)
			{
				if (images[i] != null)
				{
					// Example: for a queue of finished A, started B and unstarted C, A is removed
					// and B sets imagesLoading, so C waits for a later call that finds B finished.
					if (images[i].isLoadFailed() ||
							images[i].isDoneLoading())
					{
						removePostedImage(images[i]);
					}
					else if (images[i].isLoadStarted())
					{
						imagesLoading = true;
					}
					else
					{
						if (nextImage == null)
							nextImage = images[i];
					}
				}
			}

			// Any exception from start is only logged, and the image stays in the queue.
			if (!imagesLoading && nextImage != null && !nextImage.isAlive())
			{
				try
				{
					nextImage.start();
				}
				catch (Exception exc)
				{
					debugOut("At loadNextImage(), unable to start look-ahead image: " + exc);
				}
			}
		}
	}

	/**
	 * Posting only queues the image; nothing loads until loadNextImage runs.
	 */
	public static void postImageToLoad(LookAheadImage image)
	{
		synchronized (imagesToLoad)
		{
			imagesToLoad.addElement(image);
		}
	}

	public static void removePostedImage(LookAheadImage image)
	{
		synchronized (imagesToLoad)
		{
			imagesToLoad.removeElement(image);
		}
	}


	////////////////////////
	// Instance Methods

	protected Vector lookAheadImages = new Vector();


	public void cacheJPEGInAdvance(	String cachingID, long imageID, CollectionKey key,
									int resolution, String imageURLString,
									Dimension imageScaledSize)
	{
		LookAheadImage lookAheadImage = null;

		// If the ID is already cached, only a log line is written, so a repeat request with other
		// parameters keeps the first image.
		if (findCachedImage(cachingID) == null)
		{
			debugOut("ADDING image '" + cachingID + "'.");

			lookAheadImage = new LookAheadImageJPEG(cachingID, imageID, key, resolution, imageURLString, imageScaledSize);
			addLookAheadImage(lookAheadImage);
		}
		else
		{
			debugOut("ALREADY IN CACHE '" + cachingID + "'.");
		}
	}

	public void cacheJP2InAdvance(String cachingID, String imageURLString, int level, Rectangle portionRect)
	{
		// With no large thumbnail, this passes a null file, ID 0 and "-1" for both string IDs.
		cacheJP2InAdvance(cachingID, imageURLString, level, portionRect, null, 0, "-1", "-1");
	}

	public void cacheJP2InAdvance(String cachingID, String imageURLString, int level, Rectangle portionRect,
									ImageFile largeThumbImageFile, long largeThumbImageID,
									String largeThumbInstitutionID, String largeThumbCollectionID)
	{
		LookAheadImage lookAheadImage = null;

		if (findCachedImage(cachingID) == null)
		{
			debugOut("ADDING image '" + cachingID + "'.");

			lookAheadImage = new LookAheadImageJP2( cachingID, imageURLString, level, portionRect,
													largeThumbImageFile, largeThumbImageID,
													largeThumbInstitutionID, largeThumbCollectionID);

			addLookAheadImage(lookAheadImage);
		}
		else
		{
			debugOut("ALREADY IN CACHE '" + cachingID + "'.");
		}
	}

	public void cacheSIDInAdvance(String cachingID, String imageURLString, int level, Rectangle portionRect)
	{
		cacheSIDInAdvance(cachingID, imageURLString, level, portionRect, null, 0, "-1", "-1");
	}

	public void cacheSIDInAdvance(String cachingID, String imageURLString, int level, Rectangle portionRect,
									ImageFile largeThumbImageFile, long largeThumbImageID,
									String largeThumbInstitutionID, String largeThumbCollectionID)
	{
		LookAheadImage lookAheadImage = null;

		if (findCachedImage(cachingID) == null)
		{
			debugOut("ADDING image '" + cachingID + "'.");

			lookAheadImage = new LookAheadImageSID( cachingID, imageURLString, level, portionRect,
													largeThumbImageFile, largeThumbImageID,
													largeThumbInstitutionID, largeThumbCollectionID);
			addLookAheadImage(lookAheadImage);
		}
		else
		{
			debugOut("ALREADY IN CACHE '" + cachingID + "'.");
		}
	}

	public void cacheJTIPInAdvance( String cachingID, ImageSeriesSlide slide, Dimension desktopSize,
									ImageFile largeThumbImageFile)
	{
		LookAheadImage lookAheadImage = null;

		if (findCachedImage(cachingID) == null)
		{
			debugOut("ADDING image '" + cachingID + "'.");

			lookAheadImage = new LookAheadImageJTIP(cachingID, slide, desktopSize, largeThumbImageFile);
			addLookAheadImage(lookAheadImage);
		}
		else
		{
			debugOut("ALREADY IN CACHE '" + cachingID + "'.");
		}
	}



	/**
	 * The search scans a snapshot and returns the first image whose ID equals cachingID, or null.
	 * A null cachingID throws once the list is non-empty.
	 */
	public LookAheadImage findCachedImage(String cachingID)
	{
		LookAheadImage lookAheadImage = null;
		LookAheadImage [] images = new LookAheadImage[lookAheadImages.size()];
		lookAheadImages.copyInto(images);

		for (int i = 0; i<images.length; i++)
		{
			if (cachingID.equals(images[i].getCachingID()))
			{
				lookAheadImage = images[i];
				break;
			}
		}

		return lookAheadImage;
	}

	public LookAheadImage findCachedImageWithPrefix(String idPrefix)
	{
		LookAheadImage lookAheadImage = null;

		LookAheadImage [] images = new LookAheadImage[lookAheadImages.size()];
		lookAheadImages.copyInto(images);

		for (int i = 0; i<images.length; i++)
		{
			// When several IDs share the prefix, only the earliest added one is returned.
			if (images[i].getCachingID().startsWith(idPrefix))
			{
				lookAheadImage = images[i];
				break;
			}
		}

		return lookAheadImage;
	}

	public void addLookAheadImage(LookAheadImage image)
	{
		// The image is added here first and then to the shared queue; loading waits for
		// loadNextImage.
		lookAheadImages.addElement(image);
		postImageToLoad(image);
	}

	public void removeLookAheadImageWithPrefix(String idPrefix)
	{
		// Only the first prefix match is removed, and nothing is removed if it is in use by the
		// viewer.
		removeLookAheadImage(findCachedImageWithPrefix(idPrefix));
	}


	public void removeLookAheadImage(String cachingID)
	{
		removeLookAheadImage(findCachedImage(cachingID));
	}

	/**
	* Removes every cached image whose caching ID is not in the given collection.
	*/
	public void removeAllExcept(Vector keepCachingIDs)
	{
		// found is reset after each image so that a match for one image does not spare the next.
		boolean found = false;
		LookAheadImage [] images = new LookAheadImage[lookAheadImages.size()];
		lookAheadImages.copyInto(images);

		for (int i = 0; i<images.length; i++)
		{

			for (int j = 0 ; j < keepCachingIDs.size() ; j++)
			{
				if (keepCachingIDs.elementAt(j).equals(images[i].getCachingID()))
				{
					found = true;
					break;
				}
			}

			if (!found)
				removeLookAheadImage(images[i]);

			found = false;
		}
	}


	public void removeLookAheadImage(LookAheadImage lookAheadImage)
	{
		// Null, meaning an unknown ID, or an image open in the viewer returns without change and
		// stays in both lists.
		if (lookAheadImage != null && !lookAheadImage.isImageViewerOpen()) // don't do anything if ImageVIewer is using image
		{
			lookAheadImage.setStillNeeded(false);
			lookAheadImage.flush();
			// removeStatus is false when this instance's list did not hold the image.
			boolean removeStatus = lookAheadImages.removeElement(lookAheadImage);

			debugOut("REMOVED image "  +lookAheadImage.getCachingID()+ " : " + removeStatus);

			removePostedImage(lookAheadImage);
		}
	}



	public void clearLookAheadCache()
	{
		debugOut("Clearing look-ahead cache.");

		LookAheadImage lookAheadImage;

		// Unlike removeLookAheadImage, this ignores isImageViewerOpen, so images in use are
		// flushed too.
		for (int i = 0; i<lookAheadImages.size(); i++)
		{
			lookAheadImage = (LookAheadImage)lookAheadImages.elementAt(i);
			lookAheadImage.setStillNeeded(false);
			lookAheadImage.flush();
			removePostedImage(lookAheadImage);
		}

		lookAheadImages.removeAllElements();
	}


	/**
	 * The count covers this instance's images only, including finished ones that loadNextImage has
	 * already dropped from the shared queue.
	 */
	public int cachedImageCount()
	{
		return lookAheadImages.size();
	}


}
