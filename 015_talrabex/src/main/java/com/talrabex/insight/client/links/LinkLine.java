/*
 * Draws a single 1-pixel connector line on the media workspace desktop. A transparent null-layout
 * panel is placed two layers below PALETTE_LAYER, and its child LinkLineDrawer fills it and
 * strokes a straight line across it. The lineOrientation value picks a horizontal, vertical,
 * rising or falling line. Moving or resizing through setBounds first repaints the drawer with the
 * shared disableLine flag set, then resizes the child to match. closeLine takes the panel off the
 * desktop again.
 */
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

public class LinkLine extends JPanel
{
	/**
	 * Orientation values are compared as literals in paintComponent; any value other than these
	 * four makes the drawer paint nothing.
	 */
	public static final int DOWNWARD_SLOPE = -1;
	public static final int HORIZONTAL_LINE = 0;
	public static final int UPWARD_SLOPE = 1;
	public static final int VERTICAL_LINE = 20;
	public static final int LINE_THICKNESS = 1;
	protected MediaWorkspace mediaWorkspace;
	protected Color lineColor;
	
	/**
	 * New lines rise from bottom-left to top-right until setLineOrientation is called.
	 */
	protected int lineOrientation = UPWARD_SLOPE;
	protected LinkLineDrawer drawer;
	
	/**
	 * Shared with the drawer, whose paintComponent skips drawing while this is true; it is true
	 * only during the erase step in setBounds.
	 */
	protected MutableBoolean disableLine = new MutableBoolean(false);
	
	public static void debugOut(String s)
	{
		debugOut(s, 2);
	}
	public static void debugOut(String s, int priority)
	{
		Debug.debugOut("LinkLine: " + s, priority);
	}
	
	public LinkLine(MediaWorkspace insightMediaWorkspace, Color lineColor)
	{
		super(null);
		setOpaque(false);
		this.mediaWorkspace = insightMediaWorkspace;
		this.lineColor = lineColor;
		drawer = new LinkLineDrawer(this);
		add(drawer);
		// PALETTE_LAYER is 100, so the line sits on layer 98, under palette-layer windows. The
		// line is on the desktop from construction until closeLine.
		mediaWorkspace.getDesktop().add(this, 
				new Integer(JLayeredPane.PALETTE_LAYER.intValue() - 2));
	}
	
	public void setLineOrientation(int orientation)
	{
		this.lineOrientation = orientation;
	}
	
	public void setLineColor(Color color)
	{
		lineColor = color;
	}
	
	public void setBounds(int x, int y, int width, int height)
	{
		// erase the line at its old bounds before moving
		disableLine.setValue(true);
		// The flag must be set before this repaint and cleared before drawer.repaint() below, or
		// the line would stay hidden after the move.
		Repainter.repaintImmediately(drawer);
		disableLine.setValue(false);
		super.setBounds(x, y, width, height);
		// The drawer always sits at the panel's origin and covers it exactly, so its width and
		// height define the line's extent.
		drawer.setBounds(0, 0, width, height);
		drawer.repaint();
	}
	
	public void closeLine()
	{
		mediaWorkspace.getDesktop().remove(this);
		// Repainting the whole desktop clears the area the removed line used to cover.
		mediaWorkspace.getDesktop().repaint();
	}

	static class LinkLineDrawer extends JPanel
    {
        private final LinkLine linkLine;

        public LinkLineDrawer(LinkLine linkline)
        {
            super(null);
            linkLine = linkline;
            setOpaque(false);
        }

        /**
         * Endpoints use width - 1 and height - 1 so the line stays inside the drawer; r.x and r.y
         * are 0 because setBounds places the drawer at the origin. For example, a 50x30 rising
         * line runs from (0,29) to (49,0). Any exception is logged and the frame is left undrawn.
         */
        protected void paintComponent(Graphics g)
        {
            try
            {
                if(!linkLine.disableLine.getValue())
                {
                    Rectangle r = getBounds();
                    g.setColor(linkLine.lineColor);
                    if(linkLine.lineOrientation == 0)
                    {
                        Point start = new Point(r.x, r.y);
                        Point end = new Point(r.width - 1, r.y);
                        g.drawLine(start.x, start.y, end.x, end.y);
                    } else
                    if(linkLine.lineOrientation == 20)
                    {
                        Point start = new Point(r.x, r.y);
                        Point end = new Point(r.x, r.height - 1);
                        g.drawLine(start.x, start.y, end.x, end.y);
                    } else
                    if(linkLine.lineOrientation == 1)
                    {
                        Point start = new Point(r.x, r.height - 1);
                        Point end = new Point(r.width - 1, r.y);
                        g.drawLine(start.x, start.y, end.x, end.y);
                    } else
                    if(linkLine.lineOrientation == -1)
                    {
                        Point start = new Point(r.x, r.y);
                        Point end = new Point(r.width - 1, r.height - 1);
                        g.drawLine(start.x, start.y, end.x, end.y);
                    }
                }
            }
            catch(Exception ex)
            {
                LinkLine.debugOut("Exception in paintComponent(): " + ex);
            }
        }
    }
}
