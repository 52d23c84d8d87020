package com.talrabex.insight.client.media;

import com.talrabex.insight.server.InsightJtipTile;

import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class JtipTileLabel extends JLabel
{
	  // Instance Variables.
	  protected InsightJtipTile jtipTile;
	  protected Image currentImage;
	  protected boolean loaded = false;
	  protected int scaleMode = Image.SCALE_FAST;
	  
	/**
	 *  Creates a tile label for the given JTIP tile, with no image icon.
	 */
    public JtipTileLabel(InsightJtipTile jtipTile)
    {
        this.jtipTile = jtipTile;
        setOpaque(false);
    }	
	 
	/**
	 *  Gets the JTIP tile fo0r this label.
	 *  
	 *  @return The JTIP tile for this label.
	 */
	public InsightJtipTile getJtipTile()
	{
		return jtipTile;
	}
    
	/**
	 *  Sets the current image for this tile.
	 *  
	 *  @param theImage The new image for this tile.
	 */
	public void setTileImage(Image theImage)
	{
		                                                          
		currentImage = theImage;
	}
	
	/**
	 *  Gets the current image for this tile.
	 *  
	 *  @return The current image in this tile.
	 */
	public Image getImage()
	{
		return currentImage;
	}
	
	/**
	 *  Determines if this tile is loaded, i.e. whether
	 *  an icon has been created out of this tile's image
	 *  and set to be the icon for this label.
	 * 
	 * @return True if this tile is loaded .
	 */
	public boolean isLoaded()
	{
		return loaded;
	}

	/**
	 *  Compares the size of the tile Label to the size of the
	 *  tile and scales it if necessary.
	 */
	public void scaleTileIfNeeded()
	{
		// Scaling happens only when the label's preferred size differs from the tile coverage;
		// currentImage must already be set.
		if (getPreferredSize().width != jtipTile.getCoverage().width ||
			getPreferredSize().height != jtipTile.getCoverage().height)
		{
			Image oldImage = currentImage;
			Image scaledImage = currentImage.getScaledInstance(getPreferredSize().width, getPreferredSize().height, scaleMode);
			// getScaledInstance returns at once; polling every 50 ms waits until the scaled pixels
			// are ready, blocking the calling thread.
			ImageWaiter iw = new ImageWaiter(scaledImage);
			
			while (! iw.isDone())
			{
				try
				{
					Thread.sleep(50);
				}
				catch (InterruptedException iexc) {}
			}

			currentImage = scaledImage;
			// The old image is flushed only after the scaled one has replaced it.
			oldImage.flush();
		}
	}
	
	/**
	 *  Inserts the image contained in the current tile as 
	 *  this tile icon.
	 */
	public void installTileImage()
	{
		if (currentImage != null)
		{
			// loaded becomes true only once an icon is set; with no image the label stays
			// unloaded.
			setIcon(new ImageIcon(currentImage));
			loaded = true;
		}
	}

	/**
	 *  Resets this label by flushing the image if present,
	 *  setting the icon to null, and resetting the loaded
	 *  variable to false.
	 */
	public void flush()
	{
		// The tile image is kept after flushing, so installTileImage can later show it again.
		if (currentImage != null)
			currentImage.flush();
		setIcon(null);
		loaded = false;
	}
	
}  // end of class JtipTileLabel
