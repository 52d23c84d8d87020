/*
 * Preloads a JTIP image in two stages: a single large-thumbnail tile, then the full-image tiles
 * that fall inside the slide's visible area. run() starts the thumbnail load through a
 * JtipTileLoader, and the loader reports back through tileLoadComplete, where loadingLargeThumb
 * tells the two stages apart. The thumbnail's success or failure leads to startJtipLoad, and the
 * second callback hands this object to the attached viewer or asks the media workspace for the
 * next image. The stillNeeded flag gates most steps and is passed on to the current loader, while
 * flush releases the images and drops all references.
 */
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
 * LookAheadImageJTIP provides lookahead loading of JTIP images. It loads a large thumbnail
 * of a JTIP image first, then the tiles of the image visible in an ImageSeriesSlide.
 */

public class LookAheadImageJTIP
    extends LookAheadImage
    implements JtipTileLoadListener
{
    protected ImageViewer imageViewer = null;
    protected ImageSeriesSlide theSlide = null;
    /**
     * Used by getTilesToLoad to turn the slide's window size into screen pixels.
     */
    protected Dimension desktopSize;

    /**
     * tilesToLoad holds the tiles chosen by getTilesToLoad for the main load; filledTiles is the
     * loader's result for them, and a non-null value is what isDoneLoading checks.
     */
    protected Vector tilesToLoad;
    protected Vector filledTiles;
    protected ImageFile largeThumbImageFile;
    protected InsightJtipTile largeThumbTile = null;
    protected Image largeThumbImage;
    /**
     * Set on both success and failure, so a finished thumbnail with a null image means the
     * thumbnail load failed.
     */
    protected boolean largeThumbFinished = false;
    /**
     * True only while the thumbnail loader runs; it routes the next tileLoadComplete callback to
     * the thumbnail branch.
     */
    protected boolean loadingLargeThumb = false;
    /**
     * The thumbnail loader is replaced by the main tile loader, so setStillNeeded and flush reach
     * only the latest one.
     */
    protected JtipTileLoader tileLoader = null;
	protected boolean stillNeeded = true;

    public LookAheadImageJTIP(String cachingId, ImageSeriesSlide theSlide, Dimension desktopSize)
    {
        this(cachingId, theSlide, desktopSize, null);
    }

    public LookAheadImageJTIP(String cachingId, ImageSeriesSlide theSlide, Dimension desktopSize, ImageFile largeThumbImageFile)
    {
        super(ImageFile.IMAGE_TYPE_JTIP, cachingId);

        this.theSlide = theSlide;
        this.desktopSize = desktopSize;

        this.largeThumbImageFile = largeThumbImageFile;

        // verify that we are not trying to use this for any other format other than JTIP:
        if (largeThumbImageFile != null)
        {
            if (largeThumbImageFile.format == ImageFile.IMAGE_TYPE_JTIP)
            {
				// Only the first tile of the thumbnail image is loaded; firstElement throws if the
				// tile Vector is empty.
				largeThumbTile = (InsightJtipTile)((InsightJtipImage)largeThumbImageFile).getTiles().firstElement();
            }
            else
            {
                // largeThumbTile stays null here, so run takes the failure path and still goes on
                // to load the main tiles.
                debugOut("Invalid large thumbnail image type, only JTIP type images are currently supported.");
            }
        }
    }

    //**************************************************************************
    // Class methods
	//**************************************************************************

	public void flush()
	{
		// Each filled tile's image is flushed and cleared before the Vector itself is dropped.
		if (filledTiles != null)
		{
			JtipFilledTile filledTile = null;
			for (int i = 0; i < filledTiles.size(); i++)
			{
				filledTile = (JtipFilledTile)filledTiles.elementAt(i);
				if (filledTile.tileImage != null)
				{
					filledTile.tileImage.flush();
				}
				filledTile.tileImage = null;
			}
		}
		filledTiles = null;
		if (tilesToLoad != null)
		{
			tilesToLoad.removeAllElements();
		}
		tilesToLoad = null;

		if (largeThumbImage != null)
		{
			largeThumbImage.flush();
		}
		largeThumbImage = null;
		// The loader is told it is no longer needed before its reference is dropped.
		if (tileLoader != null)
		{
			tileLoader.setStillNeeded(false);
		}
		tileLoader = null;
		largeThumbImageFile = null;
		largeThumbTile = null;
		imageViewer = null;
		theSlide = null;
	}

    public boolean isDoneLoading()
    {
        // A null result from the main tile loader leaves this false.
        return (filledTiles != null);
    }

    public Image getFinalImage()
    {
        // JTIP results are a set of tiles, read through getFilledTiles, not a single image.
        return null;
    }

	public void setStillNeeded(boolean aBoolean)
	{
		stillNeeded = aBoolean;
		if (tileLoader != null)
		{
			tileLoader.setStillNeeded(stillNeeded);
		}
	}

    public boolean isImageViewerOpen()
    {
        // if the imageViewer is closing, don't use it
        if (imageViewer != null && imageViewer.isClosing())
        {
            // Clearing the reference makes later calls treat the viewer as absent.
            imageViewer = null;
        }

        return (imageViewer != null);
    }

    public void setImageViewer(ImageViewer showMedia)
    {
        imageViewer = showMedia;

        // Attaching a viewer passes it to a running loader, reports at once if tiles are already
        // loaded, or otherwise starts the thread if it has not run; exceptions from start() are
        // ignored.
        if (imageViewer != null && stillNeeded)
        {
			if (tileLoader != null && stillNeeded)
			{
				tileLoader.setImageViewer(showMedia);
			}
            if (filledTiles != null && stillNeeded)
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

    public Vector getFilledTiles()
    {
        return filledTiles;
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

			if (imageViewer != null && stillNeeded)
			{
				imageViewer.setProgressVisible(true);
			}

			// Without a thumbnail tile the failure path runs, which still starts the main tile
			// load.
			if (largeThumbTile != null && stillNeeded)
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
        // we should never even get here, since callbacks for Images
        // are not implemented in this class
        return false;
    }


    public void tileLoadComplete(Vector jtipFilledTiles)
    {
        // The same callback serves both stages; the flag is cleared first so the next callback is
        // treated as the main tile result.
        if (loadingLargeThumb)
        {
            loadingLargeThumb = false;

            if (jtipFilledTiles != null && jtipFilledTiles.size() > 0)
            {
				// The first filled tile's image becomes the thumbnail; a null or empty result
				// counts as a thumbnail failure.
				JtipFilledTile filledTile = (JtipFilledTile)jtipFilledTiles.firstElement();
                largeThumbImage = filledTile.tileImage;

                largeThumbnailLoadFinished();
            }
            else
            {
                largeThumbnailLoadFailed();
            }
        }
        else
        {
            // Stored as given, even when null, so a null result leaves isDoneLoading false while
            // the viewer is still notified.
            filledTiles = jtipFilledTiles;
            doneLoading();
        }
    }

    //**************************************************************************
    // Protected Methods
    //**************************************************************************

    protected void startLargeThumbnailLoad()
    {
        if (largeThumbTile != null && stillNeeded)
        {
            loadingLargeThumb = true;
            Vector largeThumbVector = new Vector();
            largeThumbVector.addElement(largeThumbTile);
			// The loader gets a one-element Vector, and its result returns through
			// tileLoadComplete while loadingLargeThumb is true.
			tileLoader = new JtipTileLoader(this, imageViewer, largeThumbVector);
			tileLoader.start();
        }
    }

    protected void largeThumbnailLoadFinished()
    {
        if (stillNeeded)
        {
            // mark the large thumbnail as finished
            largeThumbFinished = true;
            // tell the image viewer it can now display the large thumbnail
            reportLargeThumbnailLoadFinished();
            // start loading the JTIP tiles
            startJtipLoad();
        }
    }

    protected void largeThumbnailLoadFailed()
    {
        if (stillNeeded)
        {
            debugOut("Large thumbnail LOAD FAILED image '" + cachingId + "'.");

            // Marking it finished with a null image makes isLargeThumbnailLoadFailed return true.
            largeThumbFinished = true;
            largeThumbImage = null;
            reportLargeThumbnailLoadFinished();

            // start loading the JTIP tiles
            startJtipLoad();
        }
    }

    protected void startJtipLoad()
    {
        if (stillNeeded)
        {
			tilesToLoad = getTilesToLoad(theSlide);
        }
		else
		{
			tilesToLoad = null;
		}

        if (tilesToLoad != null)
        {
            tileLoader = new JtipTileLoader(this, imageViewer, tilesToLoad);
            tileLoader.start();
        }
        else
        {
            // No loader is started here, so tileLoadComplete never runs and the viewer gets no
            // completion call.
            loadFailed = true;
        }
    }

	protected void reportLargeThumbnailLoadFinished()
    {
        if (imageViewer != null && stillNeeded)
        {
            // Resets the viewer's progress meter to 0 of 100.
            imageViewer.setProgress(0, 100, true);
            Repainter.repaintImmediately();
            // Only presentation viewers receive the thumbnail image itself.
            if (imageViewer instanceof PresentationImageViewer)
            {
                ((PresentationImageViewer)imageViewer).largeThumbnailLoadFinished(largeThumbImage);
            }
        }
    }

	protected Vector getTilesToLoad(ImageSeriesSlide iss)
	{
		if (!stillNeeded)
		{
			return null;
		}
		Vector imageFiles = iss.getImageDetails().imageFiles;
		// The slide's resolution is an index into the image's list of files.
		ImageFile imageFile = (ImageFile)imageFiles.elementAt(iss.getResolution());

		// Verify that imageFile is actually a JTIP image type:
		if (imageFile.format == ImageFile.IMAGE_TYPE_JTIP && stillNeeded)
		{
			Vector jtipTilesToLoad = new Vector();
			InsightJtipImage jtipImage = (InsightJtipImage)imageFile;
			Vector tiles = jtipImage.getTiles();
			Point viewportPosition = iss.getViewportPosition();
			Rectangle windowRectangle = iss.getWindowRectangle();
			// The visible area starts at the viewport position and has the window size translated
			// to screen pixels, less 6 pixels on each axis.
			Rectangle viewRect = new Rectangle(viewportPosition.x, viewportPosition.y, PresentationImageViewer.translateToScreen(windowRectangle.width, desktopSize.width) - 6, PresentationImageViewer.translateToScreen(windowRectangle.height, desktopSize.height) - 6);

			// A maximized slide loads every tile; the new Vector is a separate list holding the
			// same tile objects.
			if (iss.isMaximized())
			{
				// This returns a copy of the image's own tile Vector.
				return new Vector(tiles); // Maximized, so just show all tiles, no intersecting required.
			}
			else
			{
				// When the displayed size differs from the image size, each tile's rectangle is
				// rebuilt in displayed coordinates before the intersection test.
				if (!iss.getTotalSize().equals(jtipImage.getImageSize()))
				{
					Dimension scaleDim = iss.getTotalSize();
					Dimension actualDim = jtipImage.getImageSize();
					// Indexed [row][col] from each tile's own row and column, so the loops below
					// run in grid order whatever order getTiles uses.
					InsightJtipTile[][] tileArray = new InsightJtipTile[jtipImage.getRows()][jtipImage.getCols()];
					for (int i = 0; i < tiles.size(); i++) // Move all tiles to the array; rows and columns are used to index tileArray.
					{
						InsightJtipTile aTile = (InsightJtipTile)tiles.elementAt(i);
						tileArray[aTile.getRow()][aTile.getCol()] = aTile;
					}
					int totalHeight = 0;
					int totalWidth = 0;
					int currentHeight = 0;
					int currentWidth = 0;
					boolean rowHeightCalculated = false;
					Rectangle tilePosition = null;
					for (int i = 0; i < tileArray.length; i++)
					{
						for (int j = 0; j < tileArray[i].length; j++)
						{
							InsightJtipTile tileSpec = tileArray[i][j];
							// The last column takes the remaining width, so truncation never
							// leaves a gap: tiles 400, 400 and 200 wide in a 1000-wide image
							// scaled to 500 become 200, 200 and 500-400=100.
							if (j == tileArray[i].length - 1)
							{
								currentWidth = scaleDim.width - totalWidth;
							}
							else
							{
								currentWidth = (int)((float)tileSpec.getCoverage().width / actualDim.width * scaleDim.width);
							}
							// Row height is computed once per row, from its first tile, and shared
							// by the whole row; the last row likewise takes the remaining height.
							if (!rowHeightCalculated)
							{
								if (i == tileArray.length - 1)
								{
									currentHeight = scaleDim.height - totalHeight;
								}
								else
								{
									currentHeight = (int)((float)tileSpec.getCoverage().height / actualDim.height * scaleDim.height);
								}
								rowHeightCalculated = true;
							}
							tilePosition = new Rectangle(totalWidth, totalHeight, currentWidth, currentHeight);
							if (viewRect.intersects(tilePosition))
							{
								jtipTilesToLoad.addElement(tileSpec);
							}
							totalWidth += currentWidth;
						}
						// The running width resets for each row, and the height advances by that
						// row's height.
						totalWidth = 0;
						rowHeightCalculated = false;
						totalHeight += currentHeight;
					}
				}
				else // Same size as JTIP image, so no need for scaling tiles.
				{
					// Without scaling, each tile's coverage rectangle is already in displayed
					// coordinates.
					for (int i = 0; i < tiles.size(); i++)
					{
						InsightJtipTile jtipTile = (InsightJtipTile)tiles.elementAt(i);
						if (viewRect.intersects(jtipTile.getCoverage()))
						{
							jtipTilesToLoad.addElement(jtipTile);
						}
					}
				}
			}
			return jtipTilesToLoad;
		}
		else
		{
			// A non-JTIP file at this resolution makes startJtipLoad mark the load as failed.
			return null;
		}
	}

    protected final void doneLoading()
    {
        if (stillNeeded)
        {
            debugOut("DONE LOADING image '" + cachingId + "'.");

            updateImageViewer();
        }
    }

    protected final void updateImageViewer()
    {
        if (stillNeeded)
        {
            if (imageViewer != null)
            {
                // The viewer decides what to do with the loaded tiles; with no viewer, the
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
    { Debug.debugOut("LookAheadImageJTIP: " + message, level); }
}
