package com.talrabex.insight.server;

import java.awt.Rectangle;
import java.io.Serializable;

/**
 *  InsightJtipTile contains information about a jtip tile.  This is the Tile class sent from Insight
 *  to Insight clients.  Each InsightJtipTile contains the image ID, the level, row, column, coverage
 *  rectangle, and jpeg image data of the tile.
 */

public class InsightJtipTile
implements Serializable
{
    /**
     * This value must stay unchanged for already-serialized tiles to remain readable.
     */
    static final long serialVersionUID = -8227144403258272957L;



    //// Member Variables
    //////////////////////
    protected String imageId;
    protected int level;
    protected int row;
    protected int col;
    protected Rectangle coverage;

    /**
     * Because the field is transient, image bytes are not serialized. A deserialized tile has null
     * jpegData.
     */
    public transient byte[] jpegData;



    //// Constructor
    /////////////////
    public InsightJtipTile(String imageId, int level, int row, int col, Rectangle coverage, byte[] jpegData)
    {
        this.imageId = imageId;
        this.level = level;
        this.row = row;
        this.col = col;

        this.coverage = coverage;

        this.jpegData = jpegData;
    }



    //// Get Methods
    /////////////////
    public String getImageId()
    {
        return imageId;
    }


    public int getLevel()
    {
        return level;
    }


    public int getRow()
    {
        return row;
    }


    public int getCol()
    {
        return col;
    }


    /**
     * getCoverage returns the java.awt.Rectangle covered by this tile in the parent image.
     *
     * @return    The coverage value
     */
    public Rectangle getCoverage()
    {
        return coverage;
    }


    public byte[] getJpegData()
    {
        return jpegData;
    }



    //// Equals Method
    //////////////////
    public boolean equals(InsightJtipTile anotherTile)
    {
        if (anotherTile != null &&
            this.getImageId().equals(anotherTile.getImageId()) &&
            this.getLevel() == anotherTile.getLevel() &&
            this.getRow() == anotherTile.getRow() &&
            this.getCol() == anotherTile.getCol())
        {
            return true;
        }

        return false;
    }
}
