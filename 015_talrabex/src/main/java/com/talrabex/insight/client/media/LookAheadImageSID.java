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
 * A SID specific LookAheadImage used by the LookAheadImageManager,
 * this class controls the load process for displaying a SID portions
 * on the client.  This is a standard LookAheadImage except for the fact
 * that it loads the final image in portions.
 */
public class LookAheadImageSID extends LookAheadImage implements ProgressListener
{
	//*************
	//Instance vars
	//*************

		/**
		 * A reference to the ImageViewer that is using this LookAheadImageSID.
		 */
		protected ImageViewer imageViewer = null;

		/**
		 * Once the SID portion is successfully loaded, this variable is
		 * assigned to the loaded portion image.
		 */
		protected Image finalImage = null;

		/**
		 * While the SID portion is loading, this variable is assigned
		 * to the loading portion image (will be assigned to finalImage
		 * once the portion is finished loading).
		 */
		protected Image intermittentImage = null;

		/**
		 * The String version of the URL of the SID portion to load.
		 */
		protected String imageURLString;

		/**
		 * The URL of the SID portion to load.
		 */
		protected URL imageURL;

		/**
		 * The location and size of the portion to be loaded.
		 */
		protected Rectangle portionRect;

		/**
		 * The SID level to load the portion at.
		 */
		protected int level;

		/**
		 * A reference to the large thumbnail image file object.
		 */
		protected ImageFile largeThumbImageFile;

		/**
		 * The URL used to load the large thumbnail version of the
		 * SID image to be loaded.
		 */
		protected URL largeThumbImageURL;

		/**
		 * The large thumbnail version of this SID image, loaded before the
		 * main image is.
		 */
		protected Image largeThumbImage;

		/**
		 * The image ID of the large thumbnail image to be loaded.
		 */
		protected long largeThumbImageID;

		/**
		 * The collection key of the large thumbnail image.
		 */
		protected CollectionKey largeThumbCollectionKey;

		/**
		 * Whether or not the large thumbnail load is finished
		 * (either successfully or unsuccessfully).
		 */
		protected boolean largeThumbFinished = false;

		/**
		 * Points to the MediaLoadManager handling the large thumbnail load.
		 */
		protected MediaLoadManager imageCache;

		/**
		 * If non-zero, the most recent progress report was from a tile that was not a true
		 * representation of the tile's progress, and so the progress meter should show progress
		 * according to the ending row of the last reported tile.
		 */
		protected int progressEnd = 0;

		/**
		 * This is the most recent progress reported by the ProgressListener.
		 */
		protected int currentProgress = 0;

		/** Corresponds to the ImageViewer stillNeeded flag. */
		protected boolean stillNeeded = true;

	//***************
	//Constructor(s)
	//***************

		/**
		 * Constructs a LookAheadImageSID without a large thumbnail image.
		 * Such a LookAheadImageSID will not load anything until it is asked to
		 * by setImageViewer.
		 *
		 * @param	cachingId		The caching ID of this LookAheadImageSID.
		 * @param	imageURLString	The String version of the URL of the SID portion to load.
		 * @param	level			The SID level to load at.
		 * @param	portionRect		The location and size of the portion to be loaded.
		 */
		public LookAheadImageSID(String cachingId, String imageURLString,
								 int level, Rectangle portionRect)
		{
			// Default collection parts "-1" and a null thumbnail file mean no large thumbnail URL
			// is built, so run() goes straight to the portion load.
			this(cachingId, imageURLString, level, portionRect, null, 0L, "-1", "-1");
		}

		/**
		 * Constructs a LookAheadImage for a SID image.
		 *
		 * @param	cachingId				The caching ID of this LookAheadImageSID.
		 * @param	imageURLString			The String version of the URL of the SID portion to load.
		 * @param	level					The SID level to load at.
		 * @param	portionRect				The location and size of the portion to be loaded.
		 * @param	largeThumbImageFile		A reference the large thumbnail file for the image to be loaded.
		 * @param	largeThumbImageID		The image id of the large thumbnail image to be loaded.
		 * @param	collectionId			The first part of the collection key of the image.
		 * @param	collectionName			The second part of the collection key of the image.
		 */
		public LookAheadImageSID(String cachingId, String imageURLString, int level,
								 Rectangle portionRect, ImageFile largeThumbImageFile,
								 long largeThumbImageID, String collectionId, String collectionName)
		{
			// The first argument is passed through to LookAheadImage unchanged; the JTIP class
			// passes 2 here.
			super(1, cachingId);
			this.imageURLString = imageURLString;
			this.level = level;
			this.portionRect = portionRect;

			String sidUrlString = null;
			try
			{
				// A bad URL marks the load failed here; run() then returns at once and loads
				// nothing.
				sidUrlString = SidURL.generateSidURL(imageURLString, level, portionRect.x,
													 portionRect.y, portionRect.width, portionRect.height);

				imageURL = InsightUtilities.getUrl(sidUrlString);
			}
			catch (Exception ex)
			{
				debugOut("Invalid SID portion url string: '" + sidUrlString + "':\n" + InsightUtilities.getStackTrace(ex));
				loadFailed = true;
			}

			// now for the large thumbnail image
			this.largeThumbImageFile = largeThumbImageFile;
			this. largeThumbImageID = largeThumbImageID;
			// The key is built even when there is no thumbnail, because the portion load in
			// startSidPortionLoad uses it too.
			largeThumbCollectionKey = new CollectionKeyWrapper(collectionId, collectionName, null);

			if (largeThumbImageFile != null)
			{
				try
				{
					// If this fails, largeThumbImageURL stays null and run() skips the thumbnail
					// and goes to the portion load.
					largeThumbImageURL = InsightUtilities.getUrl(largeThumbImageFile.URL);
				}
				catch (Exception ex)
				{
					debugOut("Invalid large thumbnail image url string: '" + largeThumbImageFile.URL + "':\n" +
							 InsightUtilities.getStackTrace(ex));

				}
			}
		}


	//*****************************
	//Standard LookAheadImage Code
	//*****************************

		/**
		 * Flushes all memory used by this LookAheadImageSID.
		 * Once this method is called, this LookAheadImageSID can not
		 * be reused.
		 */
		public void flush()
		{
			if (intermittentImage != null)
				intermittentImage.flush();
			intermittentImage = null;
			if (finalImage != null)
				finalImage.flush();
			finalImage = null;

			// The load manager is told it is no longer needed before the reference is cleared, so
			// a pending load does not keep reporting into this object.
			if (imageCache != null)
				imageCache.setStillNeeded(false);
			imageCache = null;

			if (largeThumbImage != null)
				largeThumbImage.flush();
			largeThumbImage = null;

			imageViewer = null;
		}

		/**
		 * Determines whether this LookAheadImageSID is done downloading the specified SID portion image.
		 *
		 * @return	Whether or not this LookAheadImageSID is done downloading the full image.
		 */
		public boolean isDoneLoading()
		{
			// finalImage is set only in doneLoading, after a completed load.
			return finalImage != null;
		}

		/**
		 * Gets the final image that was loaded by this LookAheadImageSID.
		 *
		 * @return	The final image loaded, if one was loaded, else null.
		 */
		public Image getFinalImage()
		{
			return finalImage;
		}

		/**
		 * Sets the 'stillNeeded' flag of this class. The flag corresponds to the
		 * <code>lookAheadNeeded</code> flag of the ImageViewer. When the flag is
		 * false, the calls to tile load listener should stop what they're doing
		 * and finish.
		 * @param stillNeeded The flag to set to.
		 */
		public void setStillNeeded(boolean stillNeeded)
		{
			this.stillNeeded = stillNeeded;
			if (imageCache != null)
				imageCache.setStillNeeded(stillNeeded);
		}

		 /**
			* Determines whether or not the ImageViewer being passed in is still open.
			*
			* @return	Whether or not the ImageViewer being passed in is still open.
			*/
		public boolean isImageViewerOpen()
		{
			if (imageViewer != null && imageViewer.isClosing())
				imageViewer = null;

			return imageViewer != null;
		}

		/**
		 * Sets the ImageViewer that is using this LookAheadImage.
		 *
		 * @param	imageViewer	The ImageViewer that is using this LookAheadImage.
		 */
		public void setImageViewer(ImageViewer imageViewer)
		{
			this.imageViewer = imageViewer;

			if(imageViewer != null && stillNeeded)
			{
				// Already loaded: report to the new viewer at once.
				if (finalImage != null && stillNeeded)
					updateImageViewer();
				else
				{
					if (!isLoadStarted() && !isAlive() && stillNeeded)
					{
						try
						{
							//start the loading process
							start();
						}
						catch(Exception ex)
						{
							// start() throws if the thread has already been started.
						}
					}
				}
			}
		}


	//**********************************
	//SID Specific LookAheadImage Code
	//**********************************

	/**
	 * Returns whether the SID image's large thumbnail load is finished
	 * (either successfully or unsuccessfully).
	 *
	 * @return  Whether the SID image's large thumbnail load is finished
	 * (either successfully or unsuccessfully).
	 */
		public boolean isLargeThumbnailFinished()
		{
			return largeThumbFinished;
		}

		/**
		 * Returns whether the SID image's large thumbnail load failed.
		 *
		 * @return  Whether the SID image's large thumbnail load failed.
		 */
		public boolean isLargeThumbnailLoadFailed()
		{
			return isLargeThumbnailFinished() && largeThumbImage == null;
		}

		/**
		 * Gets the large thumbnail version of this SID image.
		 *
		 * @return	The large thumbnail version of this SID image.
		 */
		public  Image getLargeThumbnailImage()
		{
			return largeThumbImage;
		}

		/**
		 * Gets the point on the full image (at full resolution) where
		 * the image viewer can start painting from this SID portion.
		 *
		 * @return	The point on the full image (at full resolution) where
		 * the image viewer can start painting from this SID portion.
		 */
		public Point getFinalImagePoint()
		{
			return new Point(portionRect.x, portionRect.y);
		}

		/**
		 * Gets the rectangle of this SID portion (location and size).
		 *
		 * @return	The rectangle of this SID portion (location and size).
		 */
		public Rectangle getSIDPortionRect()
		{
			return portionRect;
		}

		/**
		 * Runs the loading process of the LookAheadImage in a separate thread.
		 * First, the large thumbnail image is loaded. Then, when that is complete
		 * the final image is loaded in one fell swoop.
		 */
		public void run()
		{
			if (!startedLoading && stillNeeded)
			{
				startedLoading = true;
				debugOut("LOAD STARTED image '" + cachingId + "'.");

				//ensure that this class was constructed with valid parameters
				if (loadFailed)
				{
					debugOut("LOAD FAILED '" + cachingId + "'.");
					return;
				}

				//prep the imageViewer for this most-likely lengthy operation
				if (imageViewer != null) imageViewer.setProgressVisible(true);

				//now that the crucial work has finished, start the actual load
				if (largeThumbImageURL != null && stillNeeded)
					startLargeThumbnailLoad();
				else
				{
					if (stillNeeded)
						largeThumbnailLoadFailed();
					else  // then it's still not needed which means the load has failed by default too
					{
						loadFailed = true;
						debugOut("LOAD FAILED '" + cachingId + "'.");
					}
				}
			}
		}

		/**
		 * Called when the ImageObserver interface needs to provide its clients
		 * with more information about an image that is in the process of being
		 * constructed.
		 *
		 * @param   image		the <code>Image</code> object.
		 * @param   infoflags   the bitwise inclusive OR of the following
		 *						<code>ImageObserver</code> flags:
		 *						<code>WIDTH</code>, <code>HEIGHT</code>,
		 *						<code>PROPERTIES</code>, <code>SOMEBITS</code>,
		 *						<code>FRAMEBITS</code>, <code>ALLBITS</code>,
		 *						<code>ERROR</code>, <code>ABORT</code>.
		 * @param   xCoord	   the <i>x</i> coordinate.
		 * @param   yCoord	   the <i>y</i> coordinate.
		 * @param   width	   the image width.
		 * @param   height	  the image height.
		 * @return  <code>false</code> if the infoflags indicate that the
		 *		  image is completely loaded, this image observer no
		 *		  longer wants to be notified, or there was an error
		 *		  loading the image; <code>true</code> otherwise.
		 * @see	 java.awt.image.ImageObserver
		 */
		public boolean imageUpdate(Image image, int infoflags,
								   int xCoord, int yCoord, int width, int height)
		{
			// AWT can call this on its own image-loading threads, so the completion work is passed
			// to new threads to avoid blocking that callback.
			boolean error = (infoflags & ImageObserver.ERROR) != 0;
			boolean abort = (infoflags & ImageObserver.ABORT) != 0;
			boolean allbits = (infoflags & ImageObserver.ALLBITS) != 0;

			// The image passed in is matched by identity to tell the thumbnail load from the
			// portion load; any other image gets no further updates.
			if (image == largeThumbImage)
			{
				reportProgress(yCoord);

				if (error || abort)
					largeThumbnailLoadFailed();
				if (allbits)
				{
					Runnable doneLoadingThread = new Runnable()
					{
						public void run()
						{
							largeThumbnailLoadFinished();
						}
					};

					new Thread(doneLoadingThread).start();
				}

				// Returning false stops further updates once the image is complete, has an error,
				// or is no longer needed. ABORT alone does not stop them.
				return !(allbits || error) && stillNeeded;
			}

			else if (image == intermittentImage)
			{
				reportProgress(yCoord);

				// An error marks the load failed and reports it once; finalImage stays null, so
				// isDoneLoading stays false.
				if ((error || abort) && !loadFailed)
				{
					loadFailed = true;
					Runnable failedLoadingThread = new Runnable()
					{
						public void run()
						{
							portionLoadFailed();
						}
					};

					new Thread(failedLoadingThread).start();
				}
				if (allbits)
				{
					Runnable doneLoadingThread = new Runnable()
					{
						public void run()
						{
							doneLoading();
						}
					};

					new Thread(doneLoadingThread).start();
				}

				return !(allbits || error) && stillNeeded;
			}

			else
				return false;
		}


		public void reportProgress(int progress)
		{
			currentProgress = progress;

			if (imageViewer != null)
			{
				// During the thumbnail load, the meter uses either the thumbnail's height or an
				// end point set by setProgressEnd; after that it uses the portion's height.
				if (!largeThumbFinished)
				{
					// This assumes largeThumbImageFile is set whenever the thumbnail is loading,
					// which holds because a thumbnail load starts only when a URL was built from
					// that file.
					if (progressEnd == 0)   // then we have an actual progress
						imageViewer.setProgress(currentProgress, largeThumbImageFile.imageSize.height);
					else   // not a true representation
						imageViewer.setProgress(currentProgress, progressEnd);
				}

				else   // actual portion load
					imageViewer.setProgress(currentProgress, portionRect.height);
			}
		} // end reportProgress(int)


		/**
		 * A LookAheadImageSID has no progress meter of its own,
		 * so this method does nothing.
		 *
		 * @param vis   (doesn't matter)
		 */
		public void setProgressVisible(boolean vis) { }

		/**
		 * Sets the end of the progress meter, so that the next couple of
		 * reported progresses will show progress according to this end.
		 *
		 * @param end   The new end of the progress meter as well as where the progress should end.
		 */
		public void setProgressEnd(int end)
		{
			progressEnd = end;
		}

		/**
		 * Sets the current progress to start at this one new amount.
		 *
		 * @param newLevel  The new level to set the progress to.
		 */
		public void setProgress(int newLevel)
		{
			reportProgress(newLevel);
		}




		//*****************************
		//SID Specific Helper Functions
		//*****************************

		/**
		 * Initiates the loading of the large thumbnail version of the final image.
		 */
		protected void startLargeThumbnailLoad()
		{
			if (largeThumbImageURL != null && stillNeeded)
			{
				Toolkit tools = Toolkit.getDefaultToolkit();

				imageCache = new MediaLoadManager();
				largeThumbImage = imageCache.getImage(
					ImageViewer.constructCachingID(largeThumbImageID, largeThumbCollectionKey, largeThumbImageFile.resolution),
					largeThumbImageURL, this, true, largeThumbCollectionKey, true);

				if (largeThumbImage != null && stillNeeded)
				{
					// Querying the size registers this object as an observer. Non-negative values
					// mean the image was already available, for example from cache, so completion
					// is handled right here.
					int width = largeThumbImage.getWidth(this);
					int height = largeThumbImage.getHeight(this);

					// On Macintosh the image is prepared explicitly so that loading actually
					// starts and imageUpdate gets called.
					if (InsightConstants.EXECUTING_ON_MACINTOSH)
						tools.prepareImage(largeThumbImage, -1, -1, this);

					if (width >= 0 && height >= 0)
						largeThumbnailLoadFinished();
				}
			}
		}

		 /**
			* Called when loading of the large thumbnail version of the final image is complete.
			* This method performs some tasks then the actual load of the SID portion is performed.
			*/
		protected void largeThumbnailLoadFinished()
		{
			if (stillNeeded)
			{
				largeThumbFinished = true;
				reportLargeThumbnailLoadFinished();
				startSidPortionLoad();
			}
		}

		/**
		 * Gets called when the load of the large thumbnail image fails.
		 */
		protected void largeThumbnailLoadFailed()
		{
			if (stillNeeded)
			{
				debugOut("Large thumbnail LOAD FAILED: '" + cachingId + "'.");
				largeThumbFinished = true;
				largeThumbImage = null;
				reportLargeThumbnailLoadFinished();
				startSidPortionLoad();
			}
		}

		/**
		 * Loads the SID image portion of the SID image.
		 */
		protected void startSidPortionLoad()
		{
			if (stillNeeded)
			{
				Toolkit.getDefaultToolkit();

				// An empty caching id is passed for the portion; whether it is cached is up to
				// MediaLoadManager.
				intermittentImage = new MediaLoadManager().getImage("", imageURL, this, true, largeThumbCollectionKey, false);
				int width = intermittentImage.getWidth(this);
				int height = intermittentImage.getHeight(this);

				// If the size is already known, the portion is ready now. doneLoading is
				// synchronized and checks finalImage, so a second call from imageUpdate does
				// nothing.
				if (width >= 0 && height >= 0 && stillNeeded)
					doneLoading();
			}
		}

		/**
		 * This method first removes the progress meter, so that we no longer are using its space
		 * on the screen.
		 */
		protected void reportLargeThumbnailLoadFinished()
		{
			if (imageViewer != null && stillNeeded)
			{
				imageViewer.setProgress(0, 100, true);
				Repainter.repaintImmediately();
				if(imageViewer instanceof PresentationImageViewer)
					((PresentationImageViewer)imageViewer).largeThumbnailLoadFinished(largeThumbImage);
			}
		}

		/**
		 * Called once the SID portion is loaded; keeps the portion as the
		 * final image and reports the finished load through updateImageViewer().
		 */
		protected final synchronized void doneLoading()
		{
			// Synchronized and checking finalImage, because this can be reached both directly and
			// from threads started by imageUpdate; only the first call reports.
			if (finalImage == null && stillNeeded)
			{
				finalImage = intermittentImage;
				debugOut("DONE LOADING image '" + cachingId + "'.");
				updateImageViewer();
			}
		}

		/**
		 * Called once the SID portion load fails; removes the progress meter
		 * and lets the workspace load the next image.
		 */
		private void portionLoadFailed()
		{
			debugOut("LOAD FAILED '" + cachingId + "'.");
			if (stillNeeded)
			{
				if (imageViewer != null)
					imageViewer.setProgress(0, 100, true);
				InsightConstants.main.getMediaWorkspace().loadNextImage();
			}
		}

		/**
		 * Updates the image viewer with the information that this
		 * image has loaded, or calls loadNextImage in MediaWorkspace
		 * if there is no image viewer.
		 */
		protected final void updateImageViewer()
		{
			if (stillNeeded)
			{
				if(imageViewer != null)
					imageViewer.lookAheadLoadComplete(this);
				else
					InsightConstants.main.getMediaWorkspace().loadNextImage();
			}
		}


	//********
	//Debug()
	//********

		/**
		 * Prints a string at debug level 2.
		 */
		public static void debugOut(String message)
		{
			debugOut(message, 2);
		}

		/**
		 * Prints a string to standard output depending on the debug level passed in.
		 *
		 * @param  message  The message to print out.
		 * @param  level	  The debug level to output at.
		 */
		public static void debugOut(String message, int level)
		{
			Debug.debugOut("LookAheadImageSID: " + message, level);
		}

}  // end class LookAheadImageSID
