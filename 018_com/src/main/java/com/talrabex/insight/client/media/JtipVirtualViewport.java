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
 * A <code>VirtualViewport</code> implementation which displays an
 * <code>InsightJtipImage</code> as a set of tiles.  This viewport handles
 * loading the tiles needed for the visible area in its reload() method.
 */
public class JtipVirtualViewport extends VirtualViewport
	implements JtipTileLoadListener
{

	/** A JPanel for containing tile Labels. */
	protected NoLayoutPanel tileHolder = new NoLayoutPanel();

 	/** Viewport used by the Java API. */
	protected JViewport theViewport = new JViewport();

	/** The jtipImage this virtual viewport displays */
	protected InsightJtipImage jtipImage;

	/** The image viewer using this viewport */
	protected ImageViewer theImageViewer;

	/** A two dimensional array containing the the <code>JtipTileLabels</code>. */
	protected JtipTileLabel[][] tileLabelArray;

	/** A <code>Vector</code> of all the <code>JtipTileLabels</code>. */
	protected Vector tileLabels = new Vector();

	/** Set to true if busy */
	protected boolean busy = false;

	/** The virtual size of this <code>VirtualViewport</code>. */
	protected Dimension virtualSize;

	/** Loads 1 or more tiles given a list of <code>InsightJtipTiles</code> */
	protected JtipTileLoader loader;

	/** Set to true when flush() is called.  */
	protected boolean viewportFlushed = false;

	/**
	* Constructs an empty, busy <code>JtipVirtualViewport</code> of the given size.
	*/
	public JtipVirtualViewport(Dimension dim)
	{
		virtualSize = dim;
		tileHolder.setBackground(CollectionConfiguration.RULE_COLOR);
		theViewport.setView(tileHolder);
		setLayout(new BorderLayout());
		add(theViewport, BorderLayout.CENTER);
		setPreferredSize(dim);
		tileHolder.setPreferredSize(dim);
		theViewport.setViewSize(dim);
		busy = true;
	}

	/**
	* Constructs a <code>JtipVirtualViewport</code> made up of the tiles of the given image.
	*/
	public JtipVirtualViewport(InsightJtipImage ijtip, ImageViewer iv)
	{
		this(ijtip, iv, null);
	}

	/**
	* Constructs a <code>JtipVirtualViewport</code> made up of the tiles of the given image,
	* scaled to the given size if one is specified.
	*/
	public JtipVirtualViewport(InsightJtipImage ijtip, ImageViewer iv, Dimension scaleSize)
	{
		jtipImage = ijtip;
		theImageViewer = iv;
		tileHolder.setBackground(CollectionConfiguration.RULE_COLOR);
		theViewport.setView(tileHolder);
		setLayout(new BorderLayout());
		add(theViewport, BorderLayout.CENTER);

		Dimension dim = (scaleSize != null && scaleSize.width > 0 && scaleSize.height > 0 )
							? scaleSize
							: ijtip.getImageSize();

		setPreferredSize(dim);
		tileHolder.setPreferredSize(dim);
		theViewport.setViewSize(dim);
		virtualSize = dim;

		// The array is indexed by each tile's row and column, which must lie within getRows() and
		// getCols() or the loop throws.
		tileLabelArray = new JtipTileLabel[ijtip.getRows()][ijtip.getCols()];

		Vector tiles = ijtip.getTiles();
		debugOut("Creating JtipVirtualViewport with "+tiles.size()+" tile(s).");

		for (int i=0;i<tiles.size();i++)
		{
			InsightJtipTile ijt = (InsightJtipTile)tiles.elementAt(i);
			//builds the labels
			JtipTileLabel jlabel = new JtipTileLabel(ijt);
			tileLabelArray[ijt.getRow()][ijt.getCol()] = jlabel;

			tileHolder.add(jlabel);
			tileLabels.addElement(jlabel);
			// Coverage gives each label its unscaled position; scaleTileLabels then rewrites the
			// bounds when a scale size applies.
			jlabel.setBounds(ijt.getCoverage());
			jlabel.setPreferredSize(jlabel.getSize());
		}

		// Scaling assumes every array cell was filled by a tile; an empty cell would throw a
		// NullPointerException there.
		if (scaleSize != null && scaleSize.width > 0 && scaleSize.height > 0 && !scaleSize.equals(ijtip.getImageSize()))
		{
			scaleTileLabels(tileLabels, scaleSize, ijtip.getImageSize());
		}
	}


	/**
	 * Sets the busy switch.
	 */
	public void setBusy(boolean b)
	{
		busy = b;
	}

	/**
	 * Sets the ImageViewer for this viewport
	 */
	public void setImageViewer(ImageViewer iv)
	{
		theImageViewer = iv;
	}

	/**
	 * Reloads the tiles needed for the current viewport bounds
	 */
	public void reload()
	{
		// Only one loader batch runs at a time; tileLoadComplete clears busy and calls reload
		// again for tiles that are still missing.
		if (!busy)
		{
			Rectangle rect = new Rectangle( theViewport.getViewPosition().x,
											theViewport.getViewPosition().y,
											theViewport.getExtentSize().width,
											theViewport.getExtentSize().height);

			//determine which tiles need to be loaded
			Vector tilesToLoad = determineTilesToLoad(rect);
			debugOut(""+tilesToLoad.size()+" tile(s) to load.");
			//lauch a loader
			if (tilesToLoad.size()>0)
			{
				busy = true;
				if (theImageViewer != null)
				{
					theImageViewer.setZooming(true);
				}

				Vector tiles = new Vector();
				for (int i=0;i<tilesToLoad.size();i++)
				{
					tiles.addElement(((JtipTileLabel)tilesToLoad.elementAt(i)).getJtipTile());
				}

				// A superseded loader is cancelled and flushed before being replaced so its late
				// results are dropped.
				if (loader != null)
				{
					loader.setStillNeeded(false);
					loader.flush();
				}

				loader = new JtipTileLoader(this, theImageViewer, tiles);
				loader.start();

			}
		}
	}

	/**
	 * Callback from tileloader to let this viewport know that there are some tiles
	 * which have finished loading
	 */
	public void tileLoadComplete(Vector Vector)
	{
		// After flush the label array is null, so late loader callbacks must be ignored here.
		if (!viewportFlushed)
		{
			Image resultingImage = null; //The resulting image if only 1 tile was set

			if (Vector!=null)
			{
				Vector tileLabels = new Vector();
				for (int i=0;i<Vector.size();i++)
				{
					JtipFilledTile ft = (JtipFilledTile)Vector.elementAt(i);
					JtipTileLabel jtl = tileLabelArray[ft.insightJtipTile.getRow()][ft.insightJtipTile.getCol()];
					if (jtl != null)
					{
						jtl.setTileImage(ft.tileImage);
						tileLabels.addElement(jtl);
					}
				}

				// With exactly one tile the viewer gets that tile's image; otherwise it receives
				// null.
				if (tileLabels.size() == 1)
				{
					resultingImage = ((JtipTileLabel)tileLabels.firstElement()).getImage();
				}

				// Do the scale before make the new tiles visable
				for(int i=0;i<tileLabels.size();i++)
				{
					((JtipTileLabel)tileLabels.elementAt(i)).scaleTileIfNeeded();
				}

				for(int i=0;i<tileLabels.size();i++)
				{
					((JtipTileLabel)tileLabels.elementAt(i)).installTileImage();
				}
			}

			if (theImageViewer != null)
			{
				theImageViewer.jtipZoomComplete(resultingImage);
			}

			// Cleared before reload so the follow-up pass can start a new loader.
			busy = false;

			//try to load any remaining tiles
			reload();
		}
		else
		{
			debugOut("Flushed.  Filled tiles not set.");
		}
	}

	/**
	 * Flushes/cleans up all resources used by this object and set it to null.
	 */
	public void flush()
	{
		// Set first so callbacks from a loader already running are rejected while the fields are
		// being cleared.
		viewportFlushed = true;

		if(loader != null)
		{
			loader.setStillNeeded(false);
			loader.flush();
			loader = null;
		}

		//cleans up labels if there are any
		if(tileLabels != null)
		{
			for(int i=0;i<tileLabels.size();i++)
			{
				((JtipTileLabel)tileLabels.elementAt(i)).flush();
			}
			tileLabels.removeAllElements();
			tileLabels = null;
		}

		if(tileHolder != null)
		{
			tileHolder.removeAll();
			tileHolder = null;
		}

		if(theViewport != null)
		{
			theViewport.setView(null);
			theViewport = null;
		}
		jtipImage = null;
		theImageViewer = null;
		tileLabelArray = null;
	}


	/***************** Abstract super methods   **********************/

	/** Returns the virtual size of this viewport. */
	public Dimension getVirtualSize()
	{
		return virtualSize;
	}

	/** Does nothing; the virtual size is fixed at construction. */
	public void setVirtualSize(Dimension size)
	{
	}

	/** Returns the AWT Ultilty method on the actula JViewport. */
	public Dimension getExtentSize()
	{
		return theViewport.getExtentSize();
	}

	/** Returns the AWT Ultilty method on the actula JViewport. */
	public Point getViewPosition()
	{
		return theViewport.getViewPosition();
	}

	/** Returns the AWT Ultilty method on the actula JViewport. */
	public void setViewPosition(Point p)
	{
		 theViewport.setViewPosition(p);
	}

	/** Returns the AWT Ultilty method on the actula JViewport. */
	public Dimension getViewSize()
	{
		return theViewport.getViewSize();
	}

	/** Returns the AWT Ultilty method on the actula JViewport. */
	public Rectangle getViewRect()
	{
		return theViewport.getViewRect();
	}

	/** Returns null.  This method should not be called from a jtipViewport */
	public ImageIcon getImageIcon()
	{
		return null;
	}

	/**
	 * Adds a link the image.
	 */
	public void addLink(Link link)
	{
		tileHolder.remove(link);
		// Index 0 places the overlay in front of the tiles.
		tileHolder.add(link, 0);
	}


	/**
	 * Removes a link from the image.
	 */
	public void removeLink(Link link)
	{
		tileHolder.remove(link);
		tileHolder.repaint();
	}

	/**
	 *	addMovableLine
	 */
	public void addMovableLine(MovableLine line)
	{
		tileHolder.remove(line);
		tileHolder.add(line, 0);
		tileHolder.repaint();
	}

	/**
	 *	removeMovableLine
	 */
	public void removeMovableLine(MovableLine line)
	{
		tileHolder.remove(line);
		tileHolder.repaint();
	}

	/**
	 *	addRegionMarker
	 */
	public void addRegionMarker(RegionMarker marker)
	{
		tileHolder.remove(marker);
		tileHolder.add(marker, 0);
		tileHolder.repaint();
	}

	/**
	 *	removeRegionMarker
	 */
	public void removeRegionMarker(RegionMarker marker)
	{
		tileHolder.remove(marker);
		tileHolder.repaint();
	}

	/**
	 *	Returns the size and location of the image represented by this viewport
	 * relative to this viewport.
	 */
	public Rectangle getImageBounds()
	{
		return SwingUtilities.convertRectangle(	tileHolder.getParent(),
												tileHolder.getBounds(),
												this);
	}


	/***************** UTILITY METHODS *******************/


	/**
	 * Scales the Labels from the imageSize to the scaledSize.
	 *
	 * @param Vector list of labels to be scaled
	 * @param scaledSize the destination size
	 * @param originalSize the source size
	 */
	protected void scaleTileLabels(Vector Vector, Dimension scaledSize, Dimension originalSize)
	{

		int nextX = 0;
		int nextY = 0;
		int nextW = 0;
		int nextH = 0;
		boolean nextHInitialized = false;

		for (int row=0; row<tileLabelArray.length; row++)
		{
			for (int col=0; col<tileLabelArray[row].length; col++)
			{

				InsightJtipTile origBounds = tileLabelArray[row][col].getJtipTile();

				// The last column absorbs rounding, so the widths in a row always sum to
				// scaledSize.width exactly.
				if (col==tileLabelArray[row].length-1)
				{
					nextW = scaledSize.width - nextX;
				}
				else
				{
					// For example, a 256-wide tile of a 1000-wide image scaled to 500 gives
					// (int)(0.256*500)=128.
					nextW = (int)(((float)origBounds.getCoverage().width / (float)originalSize.width)*scaledSize.width);
				}

				// Height is computed from the first tile of a row and reused, so every tile in
				// that row has the same height.
				if (!nextHInitialized)
				{
					if (row==tileLabelArray.length-1)
					{
						// The last row takes the remaining height, so the rows always sum to
						// scaledSize.height.
						nextH = scaledSize.height - nextY;
					}
					else
					{
						nextH = (int)(((float)origBounds.getCoverage().height / (float)originalSize.height)*scaledSize.height);
					}

					nextHInitialized = true;
				}

				tileLabelArray[row][col].setBounds(nextX, nextY, nextW, nextH);
				tileLabelArray[row][col].setPreferredSize(tileLabelArray[row][col].getSize());

				nextX += nextW;
			}

			nextX = 0;
			nextHInitialized = false;
			nextY += nextH;
		}
	}


	/**
	 * Returns a <code>Vector</code> of <code>JtipTileLabel</code>s that need to be loaded.
	 *
	 * @param rect the bounds of the visible viewport, in order to find adjacent
	 * tiles to keep loaded.
	 * @return vector of <code>JtipTileLabel</code>s
	 */
	protected Vector determineTilesToLoad(Rectangle rect)
	{
		Rectangle keepLoadedBounds = null;
		Vector tilesToLoad = new Vector();
		Vector tilesToFlush = new Vector();

		if (rect != null && tileLabels!=null)
		{
			for (int i=0; i<tileLabels.size(); i++)
			{
				JtipTileLabel label = (JtipTileLabel)tileLabels.elementAt(i);

				// Tiles that are loaded but off-screen are only flushed if they do not touch the
				// union of the visible tiles, leaving a border ring ready.
				if (rect.intersects(label.getBounds()))
				{
					if (!label.isLoaded())
					{
						tilesToLoad.addElement(label);
					}

					if (keepLoadedBounds==null)
					{
						keepLoadedBounds = new Rectangle(label.getBounds());
					}
					else
					{
						keepLoadedBounds = keepLoadedBounds.union(label.getBounds());
					}
				}
				else if (label.isLoaded())
				{
					tilesToFlush.addElement(label);
				}
			}

			for (int i=0; i<tilesToFlush.size(); i++)
			{
				if ( shouldFlushTile(keepLoadedBounds, (JtipTileLabel)tilesToFlush.elementAt(i)) )
				{
					((JtipTileLabel)tilesToFlush.elementAt(i)).flush();
				}
			}

			tilesToFlush.removeAllElements();
			tilesToFlush = null;
		}

		return tilesToLoad;
	}

	/**
	 * Determines if a tile should be flushed or not based upon it's boundry upon the union
	 * of all the visible labels.
	 */
	protected boolean shouldFlushTile(Rectangle keepLoadedBounds, JtipTileLabel label)
	{
		if (keepLoadedBounds != null)
		{
			// With nothing visible, every loaded off-screen tile is flushed.
			return !areAdjacentRects(label.getBounds(), keepLoadedBounds);
		}
		else
		{
			return true;
		}
	}


	/**
	 * Returns true if two rectanlges are adjacent.
	 */
	protected boolean areAdjacentRects(Rectangle r1, Rectangle r2)
	{
		if (r1==null || r2==null)
		{
			return false;
		}
		else if ((r1.x + r1.width == r2.x || r2.x + r2.width == r1.x)
			 && r1.y>=r2.y-r1.height && r1.y<=r2.y+r2.height)
		{
			return true;
		}
		else if ((r1.y + r1.height == r2.y || r2.y + r2.height == r1.y)
			 && r1.x>=r2.x-r1.width && r1.x<=r2.x+r2.width)
		{
			return true;
		}

		return false;
	}

	/**
	* Finds the <code>JtipTileLabel</code> which contains the given <code>InsightJtipTile</code>
	* in the given list of <code>JtipTileLabels</code>.
	*
	* @param labels A list of labels
	* @param tile The tile to match a <code>JtipTileLabel</code> with.
	* @return The <code>JtipTileLabel</code> that contains the given tile. Will return null
	* if the tile is not found.
	*/
	protected JtipTileLabel findTileLabel(Vector labels, InsightJtipTile tile)
	{
		JtipTileLabel foundLabel = null;

		if (labels != null && tile != null)
		{
			for (int i=0; i<labels.size(); i++)
			{
				JtipTileLabel candidateLabel = (JtipTileLabel)labels.elementAt(i);

				if ( tile.equals( candidateLabel.getJtipTile() ) )
				{
					return candidateLabel;
				}
			}
		}

		return foundLabel;
	}

/*** DEBUG ****/

	/**
	 * Outputs this object's class name plus a message.
	 * Used for debug.
	 *
	 * @param	message		Message to be displayed
	 */
	public static void debugOut(String message)
	{
		debugOut(message, Debug.MEDIUM);
	}

	/**
	 * Outputs this object's class name plus a message and indicates the
	 * debug level.
	 * Used for debug.
	 *
	 * @param	message		Message to be displayed
	 * @param   debugLevel  Debug level
	 */
	public static void debugOut(String message, int debugLevel)
	{
		Debug.debugOut("JtipVirtualViewport: " + message, debugLevel);
	}

}
