package com.talrabex.insight.server;

import java.awt.Rectangle;
import java.io.Serializable;

/**
 * One tile of a leveled image, identified by image id, level, row and column.
 */
public class InsightJtipTile implements Serializable{

	final static long serialVersionUID = -8227144403258272957L;
	
	/**
	 * Creates a new InsightJtipTile.
	 * 
	 * @param imageId  image id.
	 * @param level  map image level.
	 * @param row  row in the map image tiles.
	 * @param col  column in the map image tiles.
	 * @param coverage  coverage of the tile.
	 * @param jpegData  the jpeg data for the tile.
	 */
	public InsightJtipTile(String imageId, int level, int row, int col, Rectangle coverage, byte[] jpegData) {
		this.imageId = imageId;
		this.level = level;
		this.row = row;
		this.col = col;
		this.coverage = coverage;
		// The byte array passed in is stored as is, so later changes by the caller show through.
		this.jpegData = jpegData;
	}
	
	/**
	 * @return imageId
	 */
	public String getImageId() {
		return imageId;
	}

    /**
     * @return level
     */
	public int getLevel() {
		return level;
	}
	
	/**
	 * @return row
	 */
	public int getRow() {
		return row;
	}
	
	/**
	 * @return col
	 */
	public int getCol() {
		return col;
	}
	
	/**
	 * @return item coverage
	 */
	public Rectangle getCoverage() {
		return coverage;
	}
	
	/**
	 * @return jpegData
	 */
	public byte[] getJpegData() {
		return jpegData;
	}
	
	/**
	 * Returns whether <code>tile</code> matchs this tile.
	 * 
	 * @param tile  the tile to match.
	 * 
	 * @return whether <code>tile</code> matchs this tile.
	 */
	public boolean equals(InsightJtipTile tile) {
		return tile != null && 
			getImageId().equals(tile.getImageId()) &&
			getLevel() == tile.getLevel() &&
			getRow() == tile.getRow() &&
			getCol() == tile.getCol();
	}
	
	/**
	 * Class Variables
	 */
	protected Rectangle coverage;
	protected String imageId;
	protected int level;
	protected int row;
	protected int col;
	/**
	 * Being transient, the image bytes are dropped on serialization and arrive as null after
	 * deserialization.
	 */
	public transient byte[] jpegData;
}
