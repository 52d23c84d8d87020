package com.talrabex.insight.server;

import java.awt.Dimension;
import java.util.Vector;

/**
 * Describes one level of a tiled image: its grid of rows and columns, full size and tile list.
 */
public class InsightJtipImage extends ImageFile {

	/**
	 * The constants
	 */
    final static long serialVersionUID = -6017706674682127043L;

	/**
	* Constructor
	*/
	public InsightJtipImage(String imageId, int level, int rows, int cols, Dimension imageSize, Vector tiles) {

		this.imageId = imageId;
		this.level = level;
		this.rows = rows;
		this.cols = cols;
		// The vector passed in is stored as is, not copied, so later changes by the caller are
		// visible here.
		this.tiles = tiles;
		this.imageSize = imageSize;
		// Fixes the format code for every image of this type.
		format = 2;
		// The resolution index is one below the level; level 1 gives resolution 0.
		resolution = level - 1;
	}
	
	/**
	 * Gets the imageId
	 * @return the imageId
	 */
	public String getImageId() {
		return imageId;
	}
	
	/**
	 * Gets the level
	 * @return the level
	 */
	public int getLevel() {
		return level;
	}

	/**
	 * Gets the rows
	 * @return the rows
	 */
	public int getRows() {
		return rows;
	}
	
	/**
	 * Gets the size of the largest possible image data
	 * @return image size
	 */
	public Dimension getImageSize() {
		return imageSize;
	}
	
	/**
	 * Gets the cols
	 * @return the cols
	 */
	public int getCols() {
		return cols;
	}
	
	/**
	 * Gets the tiles
	 * @return the tiles
	 */
	public Vector getTiles() {
		return tiles;
	}

	/**
	 * Class Variables
	 */
    protected String imageId;
	protected int level;
	protected int rows;
	protected int cols;
	protected Vector tiles;
}// end of class
