package com.talrabex.insight.client.links;

import com.talrabex.insight.client.Repainter;
import com.talrabex.insight.client.mediaworkspace.MediaWorkspace;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.MutableBoolean;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JLayeredPane;
import javax.swing.JPanel;

/**
* LinkLine
* LinkLine encapsulates the drawing of a line on the InsightDesktop (or the MediaWorkspace).
* This line can be drawn with any given color.
* 
*/
public class LinkLine extends JPanel
{
	/** The upward sloping line, ex: / */
	public static final int UPWARD_SLOPE = 1;
	/** The downward sloping line, ex: \ */
	public static final int DOWNWARD_SLOPE = -1;
	/** A horizontal line, ex: - */
	public static final int HORIZONTAL_LINE = 0;
	/** A vertical line, ex: | */
	public static final int VERTICAL_LINE = 20;
	/** The height in pixels of the line. */
	public static final int LINE_THICKNESS = 1;
	
	/** The MediaWorkspace to which this line is added to as a layer. */
	protected MediaWorkspace mediaWorkspace;
	/** The Color we should be drawing. */
	protected Color lineColor;
	/** The orientation we should be drawing. */
	protected int lineOrientation = UPWARD_SLOPE;
	/** The drawing component for this LinkLine. */
	protected LinkLineDrawer drawer;
	/** A MutableBoolean for whether we should be drawing or not. */
	protected MutableBoolean disableLine = new MutableBoolean(false);


	/** Shortcut to Debug.debugOut(), called with a debugLevel of 2. */
	public static void debugOut(String message) { debugOut(message, Debug.MEDIUM); }
	/** Shortcut to Debug.debugOut(). */
	public static void debugOut(String message, int debugLevel) { Debug.debugOut("LinkLine: " + message, debugLevel); }

	
	/**
	* Constructs a LinkLine with the specified color, which will be drawn into
	* the specified MediaWorkspace.
	*/
	public LinkLine(MediaWorkspace mw, Color color)
	{
		// Null layout manager: the drawer child is positioned by hand in setBounds, not by a
		// layout.
		super(null);
		
		// Transparent so that only the drawn line covers what lies beneath it on the desktop.
		setOpaque(false);
		
		mediaWorkspace = mw;
		lineColor = color;

		drawer = new LinkLineDrawer();
		add(drawer);
		
		// Placed two layers below PALETTE_LAYER so the line sits beneath palette-level windows.
		mediaWorkspace.getDesktop().add(this, new Integer(JLayeredPane.PALETTE_LAYER.intValue()-2));
	}

	/**
	* Set the orientation for the line this LinkLine draws. Use the 
	* LinkLine constants for this.
	*/
	public void setLineOrientation(int lo)
		{ lineOrientation = lo; }
	
	/** Set the Color this LinkLine should be drawing. */
	public void setLineColor(Color color)
		{ lineColor = color; }
	
	/** Sets the bounds of this LinkLine, and its drawer. */
	public void setBounds(int x, int y, int width, int height)
	{
		// Before the move, the drawer is repainted synchronously with drawing disabled, so the
		// line at the old bounds is erased rather than left behind. The flag must be cleared again
		// before the repaint at the new bounds, or nothing would be drawn.
		disableLine.setValue(true);
		Repainter.repaintImmediately(drawer);
		disableLine.setValue(false);
		
		super.setBounds(x, y, width, height);
		// The drawer always fills this panel from its own origin, so its bounds match the line's
		// box.
		drawer.setBounds(0, 0, width, height);
		drawer.repaint();
	}

	/**
	 * Detaches this line from the desktop and repaints the desktop so the last drawn line
	 * disappears.
	 */
	public void closeLine()
	{
		mediaWorkspace.getDesktop().remove(this);
		mediaWorkspace.getDesktop().repaint();
	}
	
	/**
	* LinkLineDrawer
	* The drawing component for a LinkLine.
	*/
	class LinkLineDrawer extends JPanel
	{
		public LinkLineDrawer()
		{
			super(null);
			
			setOpaque(false);
		}
		
		protected void paintComponent(Graphics graphics)
		{
			try
			{
				// Skipped while setBounds clears the old line; the panel is transparent, so
				// painting nothing erases it.
				if(!disableLine.getValue())
				{
					// Drawer bounds are normally (0, 0, w, h) because setBounds places it at the
					// origin. The endpoints use width-1 and height-1 to stay within the last
					// pixel, e.g. a 10x5 box slopes upward from (0,4) to (9,0).
					Rectangle bounds = getBounds();
					graphics.setColor(lineColor);
					
					if(lineOrientation == HORIZONTAL_LINE)
					{
						Point leftPoint = new Point(bounds.x, bounds.y);
						Point rightPoint = new Point(bounds.width-1, bounds.y);
						graphics.drawLine(leftPoint.x, leftPoint.y, rightPoint.x, rightPoint.y);
					}
					else if(lineOrientation == VERTICAL_LINE)
					{
						Point topPoint = new Point(bounds.x, bounds.y);
						Point bottomPoint = new Point(bounds.x, bounds.height-1);
						graphics.drawLine(topPoint.x, topPoint.y, bottomPoint.x, bottomPoint.y);
					}
					else if(lineOrientation == UPWARD_SLOPE)
					{
						Point leftCorner = new Point(bounds.x, bounds.height-1);
						Point rightCorner = new Point(bounds.width-1, bounds.y);
						graphics.drawLine(leftCorner.x, leftCorner.y, rightCorner.x, rightCorner.y);
					}
					else if(lineOrientation == DOWNWARD_SLOPE)
					{
						Point leftCorner = new Point(bounds.x, bounds.y);
						Point rightCorner = new Point(bounds.width-1, bounds.height-1);
						graphics.drawLine(leftCorner.x, leftCorner.y, rightCorner.x, rightCorner.y);
					}
				}
			}
			catch(Exception exc) { debugOut("Exception in paintComponent(): " + exc); }
		}
		
	} // End LinkLineDrawer class.

	
} // End LinkLine.java
