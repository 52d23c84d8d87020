package com.talrabex.insight.client.media;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.NoLayoutPanel;
import com.talrabex.insight.client.links.Link;
import com.talrabex.insight.client.mediaworkspace.MovableLine;
import com.talrabex.insight.client.mediaworkspace.RegionMarker;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightJtipImage;
import com.talrabex.insight.server.InsightJtipTile;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

/**
 *  Provides a "virtual viewport" that displays JTIP image tiles as they are
 *  downloaded from the server.
 */
public class JtipVirtualViewport extends VirtualViewport implements JtipTileLoadListener
{
	/**
	 * Holds every tile label plus links, movable lines and region markers; overlays are added at
	 * index 0 so they paint above the tiles.
	 */
	protected NoLayoutPanel tileHolder = new NoLayoutPanel();
	protected JViewport theViewport = new JViewport();
	protected InsightJtipImage jtipImage;
	protected ImageViewer theImageViewer;
	protected JtipTileLabel[][] tileLabelArray;
	protected Vector tileLabels = new Vector();
	protected boolean busy = false;

	/**
	 * Set once at construction; setVirtualSize() leaves it unchanged.
	 */
	protected Dimension virtualSize;

	/** Allows for the interruption of tile-loading threads. */
	protected JtipTileLoader loader;

	/**
	 * Once set by flush(), tile loads that finish later are ignored, because the fields they would
	 * touch are then null.
	 */
	protected boolean viewportFlushed = false;

	//*****************************************************************************************
	//
	// CONSTRUCTOR
	//

	/**
	 * Constructs an empty virtual viewport of the given size without any tiles.
	 * The viewport starts out busy, so reload() does not load anything.
	 *
	 * @param	size	the size of the viewport and its view.
	 */
	public JtipVirtualViewport(Dimension size)
	{
		virtualSize = size;
		tileHolder.setBackground(CollectionConfiguration.RULE_COLOR);
		theViewport.setView(tileHolder);
		setLayout(new BorderLayout());
		add(theViewport, BorderLayout.CENTER);
		setPreferredSize(size);
		tileHolder.setPreferredSize(size);
		theViewport.setViewSize(size);
		// Busy stays true until setBusy(false) is called, so this tile-less viewport never starts
		// a loader.
		busy = true;
	}

	/**
	 * Constructs a virtual viewport using tile dimensions read from the JTIP
	 * header file, without scaling.  To load the tiles, call the reload() method.
	 *
	 * @param	jtipImage	the representation of the JTIP image
	 * @param	anImageViewer	the image viewer that uses this panel for scrolling
	 */
	public JtipVirtualViewport(InsightJtipImage jtipImage, ImageViewer anImageViewer)
	{
		this(jtipImage, anImageViewer, null);
	}

	/**
	 * Constructs a virtual viewport using tile dimensions read from the JTIP
	 * header file and the given image scaling dimensions.  To load the tiles,
	 * call the reload() method.
	 *
	 * @param	jtipImage	the representation of the JTIP image
	 * @param	anImageViewer	the image viewer that uses this panel for scrolling
	 * @param	scaleDim	the width and height to which the image should be scaled,
	 *	or null for no scaling.  Scaling causes the individual tile dimensions
	 *	to change in proportion to the change in image size--the relationship between
	 *	tiles remains the same, as does the relationship between the tile data and
	 *	the tile image.
	 */
	public JtipVirtualViewport(InsightJtipImage jtipImage, ImageViewer anImageViewer, Dimension scaleDim)
	{
		this.jtipImage = jtipImage;
		this.theImageViewer = anImageViewer;
		Dimension size;

		tileHolder.setBackground(CollectionConfiguration.RULE_COLOR);
		theViewport.setView(tileHolder);
		setLayout(new BorderLayout());
		add(theViewport, BorderLayout.CENTER);

		// A null, zero or negative scale size falls back to the stored image size.
		if (scaleDim != null && scaleDim.width > 0 && scaleDim.height > 0)
			size = scaleDim;
		else
			size = jtipImage.getImageSize();

		setPreferredSize(size);
		tileHolder.setPreferredSize(size);
		theViewport.setViewSize(size);
		virtualSize = size;

		// Indexed [row][col] from the tile's own position, so tileLoadComplete() can find a label
		// directly from a loaded tile.
		tileLabelArray = new JtipTileLabel[jtipImage.getRows()][jtipImage.getCols()];
		Vector tiles = jtipImage.getTiles();
		JtipTileLabel aTileLabel;
		InsightJtipTile aTile;

		debugOut("Creating JtipVirtualViewport with " + tiles.size() + " tile(s).");

		for (int i = 0; i < tiles.size(); i++)
		{
			aTile = (InsightJtipTile)tiles.elementAt(i);
			aTileLabel = new JtipTileLabel(aTile);
			tileLabelArray[aTile.getRow()][aTile.getCol()] = aTileLabel;
			tileHolder.add(aTileLabel);
			tileLabels.addElement(aTileLabel);
			// Bounds come from the unscaled coverage and are replaced below when scaling applies.
			aTileLabel.setBounds(aTile.getCoverage());
			aTileLabel.setPreferredSize(aTileLabel.getSize());
		}

		// Runs only after every label has been placed in tileLabelArray, because the scaling walks
		// the array rather than the vector.
		if (scaleDim != null && !scaleDim.equals(jtipImage.getImageSize()))
			scaleTileLabels(tileLabels, scaleDim, jtipImage.getImageSize());
	}

	//*****************************************************************************************
	//
	// PUBLIC METHODS
	//

	/**
	 *  Sets whether this viewport is "busy", such as loading tiles from the server.
	 *
	 * @param	busy	true if this viewport must complete a task before going to the
	 *	next.
	 */
	public void setBusy(boolean busy) { this.busy = busy; }

	/**
	 *  Sets the image viewer connected to this panel.
	 *
	 * @param	anImageViewer	the image viewer connected to this panel.
	 */
	public void setImageViewer(ImageViewer anImageViewer) { theImageViewer = anImageViewer; }

	/**
	 * Examines the current view for new tiles to download from the server.  If
	 * there are tiles to download, a JtipTileLoader thread will be created to
	 * gather the desired tiles.
	 */
	public void reload()
	{
		// Only one loader pass runs at a time; tileLoadComplete() clears busy and calls reload()
		// again, so scrolling during a load is picked up afterwards.
		if (!busy)
		{
			Rectangle viewRect = new Rectangle(theViewport.getViewPosition().x, theViewport.getViewPosition().y,
				theViewport.getExtentSize().width, theViewport.getExtentSize().height);
			Vector tileLabelsToLoad = determineTilesToLoad(viewRect);

			debugOut(tileLabelsToLoad.size() + " tile(s) to load.");

			if (tileLabelsToLoad.size() > 0)
			{
				// Set before the loader starts, so a reload() arriving meanwhile does not start a
				// second pass.
				busy = true;

				if (theImageViewer != null)
					theImageViewer.setZooming(true);

				Vector tilesToLoad = new Vector();

				for (int i = 0; i < tileLabelsToLoad.size(); i++)
					tilesToLoad.addElement(((JtipTileLabel)tileLabelsToLoad.elementAt(i)).getJtipTile());

				// An earlier loader is told it is no longer needed before being replaced, so its
				// results do not compete with the new request.
				if (loader != null)
				{
					loader.setStillNeeded(false);
					loader.flush();
				}

				loader = new JtipTileLoader(this, theImageViewer, tilesToLoad);
				loader.start();
			}
		}
	}

	/**
	 * Responds to the completed acquisition of tile images from the server through
	 * a JtipTileLoader.  The filled tiles form a tile matrix that will be
	 * displayed appropriately on the panel.
	 *
	 * @param	jtipFilledTiles	the collection of filled tiles that were gathered by
	 *	a JtipTileLoader.
	 */
	public void tileLoadComplete(Vector jtipFilledTiles)
	{
		// Results that arrive after flush() are dropped, since tileLabelArray and the viewer are
		// null by then.
		if (!viewportFlushed)
		{
			JtipFilledTile filledTile;
			JtipTileLabel tileLabel;
			Image image = null;
			Vector loadedTileLabels = new Vector();

			if (jtipFilledTiles != null)
			{
				for (int i = 0; i < jtipFilledTiles.size(); i++)
				{
					filledTile = (JtipFilledTile)jtipFilledTiles.elementAt(i);
					// A tile whose row or column falls outside the header's grid throws here; a
					// grid cell with no label is null and is skipped.
					tileLabel = tileLabelArray[filledTile.insightJtipTile.getRow()][filledTile.insightJtipTile.getCol()];

					if (tileLabel != null)
					{
						tileLabel.setTileImage(filledTile.tileImage);
						loadedTileLabels.addElement(tileLabel);
					}
				}

				// The image is handed to the viewer only when exactly one tile loaded; with zero
				// or several it receives null.
				if (loadedTileLabels.size() == 1)
					image = ((JtipTileLabel)loadedTileLabels.firstElement()).getImage();

				// All tiles are scaled before any is installed, so the new images appear together
				// rather than one by one.
				for (int i = 0; i < loadedTileLabels.size(); i++)
					((JtipTileLabel)loadedTileLabels.elementAt(i)).scaleTileIfNeeded();

				for (int i = 0; i < loadedTileLabels.size(); i++)
					((JtipTileLabel)loadedTileLabels.elementAt(i)).installTileImage();
			}

			if (theImageViewer != null)
				theImageViewer.jtipZoomComplete(image);

			// Clearing busy and reloading checks whether the view moved while tiles were loading
			// and fetches anything still missing.
			busy = false;
			reload();
		}
		else
			debugOut("Flushed.  Filled tiles not set.");
	}

	/**
	 * Flushes resources and deactivates panels.
	 */
	public void flush()
	{
		// Set first, so a loader finishing during this teardown stops at the check in
		// tileLoadComplete().
		viewportFlushed = true;

		if (loader != null)
		{
			loader.setStillNeeded(false);
			loader.flush();
		}

		if (tileLabels != null)
		{
			for (int i = 0; i < tileLabels.size(); i++)
				((JtipTileLabel)tileLabels.elementAt(i)).flush();

			tileLabels.removeAllElements();
		}

		if (tileHolder != null)
			tileHolder.removeAll(); // remove the labels

		if (theViewport != null)
			theViewport.setView(null); // remove tileHolder

		// Every reference is dropped, so any later call that uses these fields throws
		// NullPointerException; the instance cannot be reused after flush().
		tileLabels = null;
		tileHolder = null;
		theViewport = null;
		loader = null;
		jtipImage = null;
		theImageViewer = null;
		tileLabelArray = null;
	}

	//*****************************************************************************************
	//
	// OTHER PUBLIC METHODS (basic JViewport behavior)
	//

	public Dimension getVirtualSize() { return virtualSize; }
	/**
	 * Has no effect; the virtual size is fixed by the constructor.
	 */
	public void setVirtualSize(Dimension d) {}
	public Dimension getExtentSize() { return theViewport.getExtentSize(); }
	public Point getViewPosition() { return theViewport.getViewPosition(); }
	public void setViewPosition(Point p) { theViewport.setViewPosition(p); }
	public Dimension getViewSize() { return theViewport.getViewSize(); }
	public Rectangle getViewRect() { return theViewport.getViewRect(); }
	public ImageIcon getImageIcon() { return null; }
	/**
	 * Removing before adding keeps a link from being held twice, and index 0 puts it on top of the
	 * tiles.
	 */
	public void addLink(Link link) { tileHolder.remove(link); tileHolder.add(link, 0); }
	public void removeLink(Link link) { tileHolder.remove(link); tileHolder.repaint(); }
	public void addMovableLine(MovableLine line) { tileHolder.remove(line); tileHolder.add(line, 0); tileHolder.repaint(); }
	public void removeMovableLine(MovableLine line) { tileHolder.remove(line); tileHolder.repaint(); }
	public void addRegionMarker(RegionMarker marker) { tileHolder.remove(marker); tileHolder.add(marker, 0); tileHolder.repaint(); }
	public void removeRegionMarker(RegionMarker marker) { tileHolder.remove(marker); tileHolder.repaint(); }

	//*****************************************************************************************
	//
	// CALCULATIONS/ALGORITHMS
	//

	public Rectangle getImageBounds()
	{
		return SwingUtilities.convertRectangle(tileHolder.getParent(), tileHolder.getBounds(), this);
	}

	/**
	 * Scales the size of the given tileLabels using the scaleDim and actualDim
	 * as scale-ratio coefficients.
	 *
	 * @param	tileLabels	the collection of tile-displaying labels that will
	 *	change in size.
	 * @param	scaleDim	the dimension to which the tile labels will be scaled.
	 * @param	actualDim	the "actual" dimension of the image, without any
	 *	scaling applied (ie. what's stored in the server).
	 */
	protected void scaleTileLabels(Vector tileLabels, Dimension scaleDim, Dimension actualDim)
	{
		int totalHeight = 0;
		int totalWidth = 0;
		int currentHeight = 0;
		int currentWidth = 0;
		boolean rowHeightCalculated = false;
		InsightJtipTile tileSpec;

		// Lays tiles out again row by row. Each tile's size is its share of the original size
		// times the scaled size. The last column and the last row take whatever remains, so
		// rounding never leaves a gap. Example: 3 tiles 100 wide in a 300-wide image scaled to 200
		// give 66, 66 and 68.
		for (int i = 0; i < tileLabelArray.length; i++)
		{
			for (int j = 0; j < tileLabelArray[i].length; j++)
			{
				// Assumes a full grid: an empty cell in tileLabelArray throws here.
				tileSpec = tileLabelArray[i][j].getJtipTile();

				if (j == tileLabelArray[i].length - 1)
					currentWidth = scaleDim.width - totalWidth;
				else
					currentWidth = (int)(((float)tileSpec.getCoverage().width / (float)actualDim.width) * scaleDim.width);

				// Only the first tile in each row sets the row height, so all tiles in a row share
				// it.
				if (!rowHeightCalculated)
				{
					if (i == tileLabelArray.length - 1)
						currentHeight = scaleDim.height - totalHeight;
					else
						currentHeight = (int)(((float)tileSpec.getCoverage().height / (float)actualDim.height) * scaleDim.height);

					rowHeightCalculated = true;
				}

				tileLabelArray[i][j].setBounds(totalWidth, totalHeight, currentWidth, currentHeight);
				tileLabelArray[i][j].setPreferredSize(tileLabelArray[i][j].getSize());
				totalWidth += currentWidth;
			}

			totalWidth = 0;
			rowHeightCalculated = false;
			// Next row starts below this one; currentHeight carries the height set by the row's
			// first tile.
			totalHeight += currentHeight;
		}
	}

	/**
	 * Determines the tiles that still need to be loaded from the server and
	 * flushes tiles that are out-of-view.
	 *
	 * @param	viewRect	the region that needs to be displayed.
	 *
	 * @return	the collection of tile labels within the desired region that
	 *	are not loaded yet.
	 */
	protected Vector determineTilesToLoad(Rectangle viewRect)
	{
		Rectangle portionRect = null;
		Vector tileLabelsToLoad = new Vector();
		JtipTileLabel tileLabel;

		// first, find the tile labels that need to be loaded, and the portion
		// (union) of the image area that is displayed

		// then look for loaded tiles that are out-of-view and can be flushed
		Vector flushableTiles = new Vector();

		// Loaded tiles outside the view are flushed only when they do not border the area on
		// screen. Tiles just past the edge stay loaded, so a short scroll does not fetch them
		// again.
		if (viewRect != null && tileLabels != null)
		{
			for (int i = 0; i < tileLabels.size(); i++)
			{
				tileLabel = (JtipTileLabel)tileLabels.elementAt(i);

				// Tiles that only touch the view edge do not intersect it and count as out of
				// view.
				if (viewRect.intersects(tileLabel.getBounds())) // inside viewport
				{
					if (!tileLabel.isLoaded()) // not loaded - so needs loading
						tileLabelsToLoad.addElement(tileLabel);

					if (portionRect == null) // update the image area
						portionRect = new Rectangle(tileLabel.getBounds());
					else
						portionRect = portionRect.union(tileLabel.getBounds());
				}
				else if (tileLabel.isLoaded()) // outside viewport
					flushableTiles.addElement(tileLabel);
			}

			for (int i = 0; i < flushableTiles.size(); i++)
				if (shouldFlushTile(portionRect, (JtipTileLabel)flushableTiles.elementAt(i)))
					((JtipTileLabel)flushableTiles.elementAt(i)).flush();

			flushableTiles.removeAllElements();
			flushableTiles = null;
		}

		return tileLabelsToLoad;
	}

	/**
	 * Determines whether a loaded tile should be flushed based on the intended
	 * viewable region.
	 *
	 * @param	portionRect	the total portion of the JTIP image that will be
	 *	displayed (the union of all the tiles that will be needed for rendering).
	 * @param	tileLabel	the tile label to be considered for flushing.
	 *
	 * @return	true if the given tile is to be discarded, false otherwise.
	 */
	protected boolean shouldFlushTile(Rectangle portionRect, JtipTileLabel tileLabel)
	{
		// With nothing in view there is no area to border, so every loaded tile may be flushed.
		if (portionRect != null)
		{
			Rectangle tileRect = tileLabel.getBounds();
			return (!areAdjacentRects(tileRect, portionRect));
		}
		else
			return true;
	}

	/**
	 * Determines whether the two given rectangles are adjacent vertically or
	 * horizontally.
	 *
	 * @param	rect1	the first rectangle to consider for adjacency.
	 * @param	rect2	the second rectangle to consider for adjacency.
	 *
	 * @return	true if the two rectangles are adjacent vertically or horizontally;
	 *	false otherwise.
	 */
	protected boolean areAdjacentRects(Rectangle rect1, Rectangle rect2)
	{
		if (rect1 != null && rect2 != null)
		{
			// Tiles that share a vertical edge count as adjacent when their vertical ranges
			// overlap or touch, and tiles that share a horizontal edge when their horizontal
			// ranges do. Corner contact counts too. A tile inside portionRect that touches no edge
			// is not adjacent.
			if (rect1.x + rect1.width == rect2.x || rect2.x + rect2.width == rect1.x) // vertical adjacent
				return (rect1.y >= rect2.y - rect1.height && rect1.y <= rect2.y + rect2.height);
			else if (rect1.y + rect1.height == rect2.y || rect2.y + rect2.height == rect1.y) // horizontal adjacent
				return (rect1.x >= rect2.x - rect1.width && rect1.x <= rect2.x + rect2.width);
		}

		return false;
	}

	/**
	 * Locates the requested tile label, whether it is in the current viewing area
	 * or not.
	 */
	protected JtipTileLabel findTileLabel(Vector tileLabels, InsightJtipTile jtipTile)
	{
		JtipTileLabel foundLabel = null;
		JtipTileLabel aTileLabel;

		if (tileLabels != null && jtipTile != null)
		{
			for (int i = 0; i < tileLabels.size(); i++)
			{
				aTileLabel = (JtipTileLabel)tileLabels.elementAt(i);

				if (jtipTile.equals(aTileLabel.getJtipTile()))
				{
					foundLabel = aTileLabel;
					break;
				}
			}
		}

		return foundLabel;
	}

	//*****************************************************************************************
	//
	// DEBUG METHODS
	//

	/**
	 * Prints the given string to output.
	 * @param	s	the string to print
	 */
	public static void debugOut(String s)
	{
		debugOut(s, 2);
	}

	/**
	 * Prints the given string if at or below the given debug level.
	 * @param	s	the string to print
	 * @param	debugLevel	the level at which the string should be printed.
	 */
	public static void debugOut(String s, int debugLevel)
	{
		Debug.debugOut("JtipVirtualViewport: " + s, debugLevel);
	}

}
