package com.talrabex.insight.client.mediaworkspace;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.server.Debug;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JPanel;

/**
 * This class is a JPanel object that draws a single line, either horizontal,
 * vertical or diagonal, depending on its orientation.
 */
class RegionLineDrawer extends JPanel
{
	/** the color of the line to be drawn.  Currently this is not configurable. */
	protected Color lineColor = CollectionConfiguration.HIGHLIGHT_COLOR;

	/** the orientation this line is drawn. */
    protected int lineOrientation;


    /**
     * Sets up our panel with no layout manager, and an opacity of false.
     */
    public RegionLineDrawer()
    {
        // A null layout manager means any child added here is placed only by its own bounds.
        super(null);
        // Not opaque, so the area around the line shows whatever lies beneath the panel.
        setOpaque(false);
    }


    /**
     * Sets the orientation to use when drawing a line.
     *
     * @param orientation the orientation.
     */
    public void setOrientation(int orientation)
    {
        lineOrientation = orientation;
    }


    /**
     * Accesses the orientation used to draw a line.
     *
     * @return the orientation.
     */
    public int getOrientation()
    {
        return lineOrientation;
    }


    /**
     * Draws the single line based upon the orientation specified by the setter method on this object.
     *
     * @param g the Graphics object to use in drawing the line.
     */
    protected void paintComponent(Graphics g)
    {
        try
        {
	        // Bounds are taken in local coordinates, so the origin is 0,0 and the far ends
	        // use width-1 and height-1, wherever the panel sits in its parent.
	        Rectangle bounds = new Rectangle(0, 0, getWidth(), getHeight());

	        g.setColor(lineColor);

	        // 0: horizontal, 20: vertical, 1: rising diagonal, -1: falling diagonal
	        if (lineOrientation == 0)
	        {
				Point start = new Point(bounds.x,bounds.y);
				Point end = new Point(bounds.width-1, bounds.y);
				g.drawLine(start.x, start.y, end.x, end.y);
	        }
			else if (lineOrientation == 20)
			{
				Point start = new Point(bounds.x,bounds.y);
				Point end = new Point(bounds.x, bounds.height-1);
				g.drawLine(start.x, start.y, end.x, end.y);
			}
			else if (lineOrientation == 1)
			{
				// Rising diagonal runs from the bottom-left corner to the top-right; a 10 by 10
				// panel at 0,0 draws from (0,9) to (9,0).
				Point start = new Point(bounds.x,bounds.height-1);
				Point end = new Point(bounds.width-1, bounds.y);
				g.drawLine(start.x, start.y, end.x, end.y);
			}
			else if (lineOrientation == -1)
			{
				Point start = new Point(bounds.x,bounds.y);
				Point end = new Point(bounds.width-1, bounds.height-1);
				g.drawLine(start.x, start.y, end.x, end.y);
			}
        }
        catch (Exception e)
        {
            // Any failure while painting is logged, not thrown, so a bad line never stops the rest
            // of the paint pass.
            debugOut("Exception in paintComponent(): "+e);
        }
    }


//************************************************************
//  DEBUG METHODS
//************************************************************

    public static void debugOut(String msg)
    {
        debugOut(msg, 2);
    }


    public static void debugOut(String msg, int debugLevel)
    {
        // Every message is prefixed with the class name so its source shows in the shared debug
        // output.
        Debug.debugOut("RegionLineDrawer: " + msg, debugLevel);
    }

}
