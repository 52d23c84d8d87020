package com.talrabex.insight.client.mediaworkspace;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.server.Debug;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JPanel;

/**
 * A special JPanel subclass used to draw line Regions.
 *
 */
class RegionLineDrawer
    extends JPanel
{
	/** The color used to paint the line. */
	protected Color lineColor = CollectionConfiguration.HIGHLIGHT_COLOR;

	/** The orientation of the line. */
    protected int lineOrientation; // line orientation:  horizontal (top or bottom), vertical (left or right), 45-degree up, 45-degree down

	/**
	 * Creates a RegionLineDrawer.
	 */
	public RegionLineDrawer()
	{
		// Paints a single one-pixel line whose end points come from this component's bounds.
		super(null);
		setOpaque(false);
	}

    /**
     * Accepted orientation codes are 0 for horizontal, 20 for vertical, 1 for a 45-degree line
     * rising left to right, and -1 for one falling left to right; any other value paints nothing.
     */
    public void setOrientation(int orientation) {
        lineOrientation = orientation;
    }
    public int getOrientation() {
        return lineOrientation;
    }


	/**
	 * Paints the component.
	 */
	protected void paintComponent(Graphics g)
	{
		try
		{
			// getBounds gives parent coordinates, but the Graphics is local; the end points mix
			// bounds.x and y with width - 1 and height - 1, and RegionMarker always places this
			// drawer at (0,0), so the two agree.
			Rectangle bounds = getBounds();

			g.setColor(lineColor);
			// draw horizontal (top or bottom) line
            if (lineOrientation == 0) {
                Point leftPoint = new Point(bounds.x, bounds.y);
                Point rightPoint = new Point(bounds.width - 1, bounds.y);
                g.drawLine(leftPoint.x, leftPoint.y, rightPoint.x, rightPoint.y);
            }
            // draw vertical (left or right) line
            else if (lineOrientation == 20) {
                Point topPoint = new Point(bounds.x, bounds.y);
                Point bottomPoint = new Point(bounds.x, bounds.height - 1);
                g.drawLine(topPoint.x, topPoint.y, bottomPoint.x, bottomPoint.y);
            }
            // draw 45-degree up line
            else if (lineOrientation == 1) {
                Point leftCorner = new Point(bounds.x, bounds.height - 1);
                Point rightCorner = new Point(bounds.width - 1, bounds.y);
			    g.drawLine(leftCorner.x, leftCorner.y, rightCorner.x, rightCorner.y);
            }
            // draw 45-degree down line
            else if (lineOrientation == -1) {
                Point leftCorner = new Point(bounds.x, bounds.y);
                Point rightCorner = new Point(bounds.width - 1, bounds.height - 1);
			    g.drawLine(leftCorner.x, leftCorner.y, rightCorner.x, rightCorner.y);
            }
		}
		catch (Exception e)
		{
			// Painting errors are logged at debug level 2 and swallowed, so the repaint does not
			// fail.
			debugOut("Exception in paintComponent(): " + e);
		}
	}

	/**
	 * Prints a debugging string.
	 *
	 * @param s the debugging string to print.
	 */
	public static void debugOut(String s)
	{
		debugOut(s, Debug.MEDIUM);
	}

	/**
	 * Prints a debugging string.
	 *
	 * @param s the debugging string to print.
	 * @param debugLevel the level of debugging this string is tagged with.
	 */
	public static void debugOut(String s, int debugLevel)
	{
		Debug.debugOut("RegionLineDrawer: " + s, debugLevel);
	}
}
