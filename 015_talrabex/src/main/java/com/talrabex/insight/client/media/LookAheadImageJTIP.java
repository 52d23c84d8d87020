package com.talrabex.insight.client.media;

import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.Repainter;
import com.talrabex.insight.client.presentation.PresentationImageViewer;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.InsightJtipImage;
import com.talrabex.insight.server.InsightJtipTile;
import com.talrabex.insight.server.presentation.ImageSeriesSlide;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * A JTIP specific LookAheadImage used by the LookAheadImageManager,
 * this class controls the load process for displaying a JTIP images
 * on the client.  This is a standard LookAheadImage except for the fact
 * that it loads the final image in full JTIP tiles instead of S-ID style.
 */
public class LookAheadImageJTIP extends LookAheadImage implements JtipTileLoadListener
{
	//*************
	//Instance vars
	//*************

		/**
		 * A reference to the ImageViewer that is using this LookAheadImageJTIP.
		 */
		protected ImageViewer imageViewer = null;

		/**
		 * A reference to the ImageSeriesSlide whose final image is to be prepared.
		 */
		protected ImageSeriesSlide theSlide = null;

		/**
		 * Slide-space size used with translateToScreen in getTilesToLoad to turn the slide's
		 * window width and height into screen pixels for the visible load area.
		 */
		protected Dimension desktopSize;

		/**
		 * A list of all of the tiles to be downloaded to display this JTIP image.
		 */
		protected Vector tilesToLoad;

		/**
		 * A list of the tiles that have already been downloaded.
		 */
		protected Vector filledTiles;

		/**
		 * The large thumbnail image file.
		 */
		protected ImageFile largeThumbImageFile;

		/**
		 * The tile of the large thumbnail image.
		 */
		protected InsightJtipTile largeThumbTile = null;

		/**
		 * The large thumbnail version of this JTIP image, loaded before the main image is.
		 */
		protected Image largeThumbImage;

		/**
		 * Whether or not the large thumbnail load is finished (either successfully or unsuccessfully).
		 */
		protected boolean largeThumbFinished = false;

		/**
		 * Whether the large thumbnail is currently loading.
		 */
		protected boolean loadingLargeThumb = false;

		/**
		 * A reference to the JtipTileLoader loading the large thumbnail or the tiles.
		 */
		protected JtipTileLoader tileLoader = null;

		/** Corresponds to the ImageViewer stillNeeded flag. */
		protected boolean stillNeeded = true;


	//***************
	//Constructor(s)
	//***************

		/**
		 * Constructs a LookAheadImageJTIP without a large thumbnail image.
		 *
		 * @param	cachingId		The caching ID of this LookAheadImageJTIP.
		 * @param	theSlide	The ImageSeriesSlide whose final image is to be loaded by this LookAheadImageJTIP.
		 * @param	desktopSize The last desktop size associated with this LookAheadImageJTIP's ImageSeriesSlide.
		 */
		public LookAheadImageJTIP(String cachingId, ImageSeriesSlide theSlide, Dimension desktopSize)
		{
			this(cachingId, theSlide, desktopSize, null);
		}

		/**
		 * Constructs a LookAheadImage for a JTIP image.
		 *
		 * @param	cachingId			The caching ID of this LookAheadImageJTIP.
		 * @param	theSlide			The ImageSeriesSlide whose final image is to be loaded by this LookAheadImageJTIP.
		 * @param	desktopSize			The last desktop size associated with this LookAheadImageJTIP's ImageSeriesSlide.
		 * @param	largeThumbImageFile A reference the large thumbnail file for the image to be loaded.
		 */
		public LookAheadImageJTIP(String cachingId, ImageSeriesSlide theSlide,
								 Dimension desktopSize, ImageFile largeThumbImageFile)
		{
			// The first argument is passed through to LookAheadImage unchanged; the SID class
			// passes 1 here.
			super(2, cachingId);

			this.theSlide = theSlide;
			this.desktopSize = desktopSize;
			this.largeThumbImageFile = largeThumbImageFile;

			if (largeThumbImageFile != null)
			{
				// Format 2 is the only format this class casts to InsightJtipImage; with any other
				// format largeThumbTile stays null and run() goes straight to
				// largeThumbnailLoadFailed().
				if (largeThumbImageFile.format == ImageFile.IMAGE_TYPE_JTIP)
					largeThumbTile = (InsightJtipTile)((InsightJtipImage)largeThumbImageFile).getTiles().firstElement();
				else
					debugOut("Invalid large thumbnail image type, only JTIP type images are currently supported.");
			}
		}


	//*****************************
	//Standard LookAheadImage Code
	//*****************************

		/**
		 * Flushes all memory used by this LookAheadImageJTIP.
		 * Once this method is called, this LookAheadImageJTIP can not
		 * be reused.
		 */
		public void flush()
		{
			if (filledTiles != null)
			{
				// Each tile's image is flushed before the reference is dropped, so pixel memory is
				// released even if another holder still keeps the Vector.
				for (int i = 0; i < filledTiles.size(); i++)
				{
					JtipFilledTile tile = (JtipFilledTile)filledTiles.elementAt(i);
					if (tile.tileImage != null)
						tile.tileImage.flush();
					tile.tileImage = null;
				}
			}
			filledTiles = null;

			if (tilesToLoad != null)
				tilesToLoad.removeAllElements();
			tilesToLoad = null;

			if (largeThumbImage != null)
				largeThumbImage.flush();
			largeThumbImage = null;

			// The loader is told it is no longer needed before the reference is cleared, so a
			// loader thread still running stops reporting into a flushed object.
			if (tileLoader != null)
				tileLoader.setStillNeeded(false);
			tileLoader = null;

			largeThumbImageFile = null;
			largeThumbTile = null;

			imageViewer = null;
			theSlide = null;
		}

	 /**
	  * Determines whether this LookAheadImageJTIP is done downloading the specified JTIP image.
	  *
	  * @return	Whether or not this LookAheadImageJTIP is done downloading the full image.
	  */
		public boolean isDoneLoading()
		{
			// Set only by tileLoadComplete, so a Vector that is present but empty still counts as
			// done.
			return filledTiles != null;
		}

	/**
	 * A LookAheadImageJTIP loads tiles rather than a single final image.
	 *
	 * @return	Always null.
	 */
		public Image getFinalImage()
		{
			return null;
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
			if (tileLoader != null)
				tileLoader.setStillNeeded(stillNeeded);
		}

	 /**
		* Determines whether or not the ImageViewer being passed in is still open.
		*
		* @return	Whether or not the ImageViewer being passed in is still open.
		*/
		public boolean isImageViewerOpen()
		{
			// A closing viewer is forgotten here, so later callbacks do not report into a window
			// that is going away.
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
				// The loader is handed the new viewer so that tile progress shows in the viewer
				// currently using this image.
				if (tileLoader != null && stillNeeded)
					tileLoader.setImageViewer(imageViewer);

				// Already loaded: report at once instead of loading again.
				if (filledTiles != null && stillNeeded)
					updateImageViewer();
				else
				{
					// The thread starts only once; isLoadStarted and isAlive guard it, and the
					// catch covers the case where start() still throws because the thread was
					// started earlier.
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
	//JTIP Specific LookAheadImage Code
	//**********************************

		/**
		 * Returns whether the JTIP image's large thumbnail load is finished (either successfully or unsuccessfully).
		 *
		 * @return  Whether the JTIP image's large thumbnail load is finished (either successfully or unsuccessfully).
		 */
		public boolean isLargeThumbnailFinished()
		{
			return largeThumbFinished;
		}

		/**
		 * Returns whether the JTIP image's large thumbnail load failed.
		 *
		 * @return  Whether the JTIP image's large thumbnail load failed.
		 */
		public boolean isLargeThumbnailLoadFailed()
		{
			return isLargeThumbnailFinished() && largeThumbImage == null;
		}

		/**
		 * Gets the large thumbnail version of this JTIP image.
		 *
		 * @return	The large thumbnail version of this JTIP image.
		 */
		public Image getLargeThumbnailImage()
		{
			return largeThumbImage;
		}

		public Vector getFilledTiles()
		{
			return filledTiles;
		}

	/**
	 * Runs the loading process of the LookAheadImage in a separate thread.
	 * First, the large thumbnail image is loaded in pieces. Then, when that is
	 * complete the full image is loaded in pieces.
	 */
		public void run()
		{
			// startedLoading makes a second run() call do nothing.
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
				if (imageViewer != null && stillNeeded)
					imageViewer.setProgressVisible(true);

				//now that the crucial work has finished, start the actual load
				if (largeThumbTile != null && stillNeeded)
					startLargeThumbnailLoad();
				else
				{
					// With no usable large thumbnail, the code takes the thumbnail-failure path,
					// which still goes on to load the full tiles.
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

		public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height)
		{
			//LookAheadImageJTIP is not an Image requestor/consumer, so stop any image updates
			return false;
		}


		/**
		 * Called by the JTIP tile loader when the loading of tiles is complete.  If the
		 * load was for the large thumbnail, the first filled tile becomes the large
		 * thumbnail image; otherwise the filled tiles of the full image are kept.
		 */
		public void tileLoadComplete(Vector filledTiles)
		{
			// One callback serves both loads; loadingLargeThumb tells whether this call finishes
			// the one-tile thumbnail load or the full tile set.
			if (loadingLargeThumb)
			{
				loadingLargeThumb = false;

				// A null or empty result counts as a thumbnail failure, and the full load still
				// goes ahead.
				if (filledTiles != null && filledTiles.size() > 0)
				{
					largeThumbImage = ((JtipFilledTile)filledTiles.firstElement()).tileImage;

					largeThumbnailLoadFinished();
				}
				else // large thumb load failed
					largeThumbnailLoadFailed();
			}
			else   // done loading entire image
			{
				// The field is replaced as-is, even when it is null; in that case isDoneLoading
				// stays false.
				this.filledTiles = filledTiles;
				doneLoading();
			}

		}


		//******************************
		//JTIP Specific Helper Functions
		//******************************

		 /**
			* Initiates the loading of the large thumbnail version of the final image.
			*/
			protected void startLargeThumbnailLoad()
			{
				if (largeThumbTile != null && stillNeeded)
				{
					// Set before the loader starts so tileLoadComplete sends the result down the
					// thumbnail branch.
					loadingLargeThumb = true;

					Vector vector = new Vector();
					vector.addElement(largeThumbTile);
					tileLoader = new JtipTileLoader(this, imageViewer, vector);
					tileLoader.start();
				}
			}

		 /**
			* Called when loading of the large thumbnail version of the final image is complete,
			* this method performs some tasks then calls startJtipLoad() to begin the load
			* of the final image piece by piece.
			*/
			protected void largeThumbnailLoadFinished()
			{
				if (stillNeeded)
				{
					// largeThumbFinished is set before the viewer is told, so
					// isLargeThumbnailFinished is already true when the viewer reacts.
					largeThumbFinished = true;
					reportLargeThumbnailLoadFinished();
					startJtipLoad();
				}
			}

		 /**
			* Gets called when the load of the large thumbnail image fails.
			*/
			protected void largeThumbnailLoadFailed()
			{
				if (stillNeeded)
				{
					debugOut("Large thumbnail LOAD FAILED image '" + cachingId + "'.");
					// Marked finished with a null image, which is the condition
					// isLargeThumbnailLoadFailed checks.
					largeThumbFinished = true;
					largeThumbImage = null;
					reportLargeThumbnailLoadFinished();
					startJtipLoad();
				}
			}

		 /**
			* Loads JTIP tiles for the image.
			*/
			protected void startJtipLoad()
			{
				// A null list, because the slide is not JTIP or the image is no longer needed,
				// marks the load failed and starts no loader.
				if (stillNeeded)
					tilesToLoad = getTilesToLoad(theSlide);
				else
					tilesToLoad = null;

				if (tilesToLoad != null)
				{
					tileLoader = new JtipTileLoader(this, imageViewer, tilesToLoad);
					tileLoader.start();
				}
				else
					loadFailed = true;
			}

		 /**
			* This method first removes the progress meter, so that we no longer are using its space
			* on the screen.
			*/
			protected void reportLargeThumbnailLoadFinished()
			{
				if (imageViewer != null && stillNeeded)
				{
					// Resets the meter to zero out of 100 before the full-image load reports its
					// own progress.
					imageViewer.setProgress(0, 100, true);
					Repainter.repaintImmediately();
					if (imageViewer instanceof PresentationImageViewer)
						((PresentationImageViewer)imageViewer).largeThumbnailLoadFinished(largeThumbImage);
				}
			}

		 /**
			* Returns a list of the tiles that should be loaded for the given ImageSeriesSlide
			* and the last desktop size associated with that slide.
			*
			* @param	theSlide	The ImageSeriesSlide whose tiles should be loaded.
			*
			* @return	A list of the tiles that should be loaded for the given ImageSeriesSlide.
			*/
			protected Vector getTilesToLoad(ImageSeriesSlide theSlide)
			{
				if (stillNeeded)
				{
					// The slide's resolution is used as the index into the image file list.
					ImageFile image = (ImageFile)theSlide.getImageDetails().imageFiles.elementAt(theSlide.getResolution());
					if (image.format == 2 && stillNeeded)
					{
						Vector tiles = new Vector();
						InsightJtipImage jtipImage = (InsightJtipImage)image;
						Vector everyTile = jtipImage.getTiles();

						Point theSlidePos = theSlide.getViewportPosition();
						Rectangle theSlideBounds = theSlide.getWindowRectangle();
						// The visible area starts at the viewport position and is the window size
						// in screen pixels, less 6 on each axis.
						Rectangle loadBounds = new Rectangle(theSlidePos.x, theSlidePos.y,
															PresentationImageViewer.translateToScreen(theSlideBounds.width, desktopSize.width) - 6,
															PresentationImageViewer.translateToScreen(theSlideBounds.height, desktopSize.height) - 6);

						// A maximized slide takes every tile, without any intersection test.
						if (theSlide.isMaximized())
							return everyTile;

						else if (!theSlide.getTotalSize().equals(jtipImage.getImageSize()))
						{
							// the slide is scaled, so scale each tile's coverage to the slide's total size
							Dimension totalSize = theSlide.getTotalSize();
							Dimension jtipImageSize = jtipImage.getImageSize();
							// Tiles are placed in a grid by row and column so coverage can be
							// added up in order across each row and down the rows.
							InsightJtipTile[][] tiles2D = new InsightJtipTile[jtipImage.getRows()][jtipImage.getCols()];
							for (int i = 0; i < everyTile.size(); i++)
							{
								InsightJtipTile tile = (InsightJtipTile)everyTile.elementAt(i);
								tiles2D[tile.getRow()][tile.getCol()] = tile;
							}

							Rectangle tileBounds = new Rectangle();
							int x = 0;
							int y = 0;

							boolean setHeight = false;

							for (int row = 0; row < tiles2D.length; row++)
							{
								for (int col = 0; col < tiles2D[row].length; col++)
								{
									InsightJtipTile tile = tiles2D[row][col];
									int width = 0;

									// The last column takes whatever width is left, so float
									// rounding never leaves a gap at the right edge. For example,
									// with total width 1000 and tile widths scaled to 333 and 333,
									// the last tile gets 334.
									if (col == tiles2D[row].length - 1)
										width = (int)totalSize.width - x;
									else
										width = (int)((float)tile.getCoverage().width / jtipImageSize.width * totalSize.width);

									// Row height is worked out once per row, from the first tile
									// in that row; the last row takes the height that is left.
									if (!setHeight)
									{
										if (row == tiles2D.length - 1)
											tileBounds.height = (int)totalSize.height - y;
										else
											tileBounds.height = (int)((float)tile.getCoverage().height / jtipImageSize.height * totalSize.height);
										setHeight = true;
									}

									tileBounds.x = x;
									tileBounds.y = y;
									tileBounds.width = width;
									// Only tiles whose scaled bounds overlap the visible area are
									// loaded.
									if (loadBounds.intersects(tileBounds))
									{
										tiles.addElement(tile);
									}
									x += width;
								}
								x = 0;
								setHeight = false;
								y += tileBounds.height;
							}
							return tiles;
						}
						else
						{
							for (int i = 0; i < everyTile.size(); i++)
							{
								InsightJtipTile tile = (InsightJtipTile)everyTile.elementAt(i);
								// At native size the tile coverage is already in image coordinates
								// and is compared directly with the visible area.
								if (loadBounds.intersects(tile.getCoverage()))
									tiles.addElement(tile);
							}
							return tiles;
						}
					}
				}
				return null;
			}

		 /**
			* Called once all tiles are loaded; reports the finished load
			* through updateImageViewer().
			*/
			protected final void doneLoading()
			{
				if (stillNeeded)
				{
					debugOut("DONE LOADING image '" + cachingId + "'.");
					updateImageViewer();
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
					// With no viewer, the workspace is told to go on to the next look-ahead image
					// instead.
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
			Debug.debugOut("LookAheadImageJTIP: " + message, level);
		}

}  // end class LookAheadImageJTIP
