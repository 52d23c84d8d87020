/*
 * Draws a rubber-band selection box over an image viewer while the mouse is dragged. A press
 * records the start point in the viewer's viewport layer coordinates and collapses the box to zero
 * size there. Each drag rebuilds the box as the rectangle spanning the start and current points,
 * keeps it inside the viewer's margins and the image's visible bounds, and repaints it. The box is
 * a transparent panel with a two-line border and a small crosshair child.
 */
package com.talrabex.insight.client.media;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.layouts.NoResizeCenterLayout;
import com.talrabex.insight.server.Debug;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.MatteBorder;

public class DragZoomBox extends JPanel implements MouseListener, MouseMotionListener
{
	/**
	 * Two nested one-pixel matte borders give a two-pixel edge: the highlight color outside and
	 * the window background color inside.
	 */
	public static final Border ZOOM_BOX_FULL_BORDER = new CompoundBorder(
		new MatteBorder(1, 1, 1, 1, CollectionConfiguration.HIGHLIGHT_COLOR),
		new MatteBorder(1, 1, 1, 1, CollectionConfiguration.WINDOW_BACKGROUND));

	protected ImageViewer viewer;

	protected int eventX;
	protected int eventY;
	/**
	 * These hold the press point in viewport layer coordinates, and mouseDragged uses it as the
	 * fixed corner of the box.
	 */
	protected int startX;
	protected int startY;

	protected JPanel crossHair;

	public DragZoomBox(ImageViewer viewer)
	{
		super(new NoResizeCenterLayout());

		this.viewer = viewer;

		setOpaque(false);
		setBorder(ZOOM_BOX_FULL_BORDER);

		// The crosshair is a 3x3 transparent panel with no layout manager, so the 3x1 and 1x3 bars
		// below keep their explicit locations and cross at its center pixel (1,1).
		crossHair = new JPanel(null);
		crossHair.setOpaque(false);
		crossHair.setSize(3, 3);

		JPanel crossHairHorizontal = new JPanel(null);
		crossHairHorizontal.setOpaque(true);
		crossHairHorizontal.setBackground(CollectionConfiguration.HIGHLIGHT_COLOR);
		crossHairHorizontal.setSize(3, 1);
		crossHairHorizontal.setLocation(0, 1);

		JPanel crossHairVertical = new JPanel(null);
		crossHairVertical.setOpaque(true);
		crossHairVertical.setBackground(CollectionConfiguration.HIGHLIGHT_COLOR);
		crossHairVertical.setSize(1, 3);
		crossHairVertical.setLocation(1, 0);

		crossHair.add(crossHairHorizontal);
		crossHair.add(crossHairVertical);

		add(crossHair);

		// The box starts empty and only gets a size once mousePressed places it and mouseDragged
		// grows it.
		setSize(0, 0);
	}

	public void mouseClicked(MouseEvent e)
	{
	}

	public void mouseEntered(MouseEvent e)
	{
	}

	public void mouseExited(MouseEvent e)
	{
	}

	public void mousePressed(MouseEvent e)
	{
		// Converting from the event source's coordinates to the viewport layer puts the box in the
		// same space as the image bounds used in mouseDragged; the source must be a Component or
		// the cast fails.
		Point p = SwingUtilities.convertPoint((Component) e.getSource(), e.getX(), e.getY(), viewer.getViewportLayer());

		eventX = e.getX();
		eventY = e.getY();

		startX = p.x;
		startY = p.y;

		setBounds(startX, startY, 0, 0);
	}

	public void mouseReleased(MouseEvent e)
	{
	}

	public void mouseDragged(MouseEvent e)
	{
		Point p = SwingUtilities.convertPoint((Component) e.getSource(), e.getX(), e.getY(), viewer.getViewportLayer());

		Rectangle bounds = new Rectangle();

		// Taking the min and max of the corners lets a drag go up or left: start (50,40) and
		// pointer (20,70) give x=20, y=40, width 30, height 30.
		bounds.x = Math.min(p.x, startX);
		bounds.y = Math.min(p.y, startY);

		bounds.width = Math.max(p.x, startX) - bounds.x;
		bounds.height = Math.max(p.y, startY) - bounds.y;

		if(bounds.x < 0)
		{
			bounds.x = 0;
		}

		if(bounds.y < 0)
		{
			bounds.y = 0;
		}

		// A zero extent, when the pointer is on the start row or column, becomes 1 pixel before
		// the edge limits apply.
		if(bounds.width <= 0)
		{
			bounds.width = 1;
		}

		if(bounds.height <= 0)
		{
			bounds.height = 1;
		}

		// keep the box 6 pixels inside the viewer's right and bottom edges
		if(bounds.x + bounds.width > viewer.getWidth() - 6)
		{
			// For example, with a viewer width of 200, x 180 and width 30 reach 210, past the 194
			// limit, so the width becomes 14.
			bounds.width = viewer.getWidth() - 6 - bounds.x;
		}

		if(bounds.y + bounds.height > viewer.getHeight() - 6)
		{
			bounds.height = viewer.getHeight() - 6 - bounds.y;
		}

		// The image bounds are converted from the virtual viewport into viewport layer coordinates
		// before clipping, so the box never extends past the image.
		bounds = bounds.intersection(SwingUtilities.convertRectangle(viewer.getVirtualViewport(), viewer.getVirtualViewport().getImageBounds(), viewer.getViewportLayer()));

		// Rectangle.intersection reports no overlap as a non-positive width or height; both are
		// set to zero so the box vanishes rather than keeping a negative size.
		if(bounds.width <= 0 || bounds.height <= 0)
		{
			bounds.width = 0;
			bounds.height = 0;
		}

		setBounds(bounds);

		// Lays the crosshair out again for the new box size before the repaint.
		doLayout();
		repaint();
	}

	public void mouseMoved(MouseEvent e)
	{
	}

	/**
	 * Logs at the MEDIUM level; the two-argument form adds the class-name prefix.
	 */
	public static void debugOut(String whatMethod)
	{
		debugOut(whatMethod, Debug.MEDIUM);
	}

	public static void debugOut(String whatMethod, int messageLevel)
	{
		Debug.debugOut("DragZoomBox: " + whatMethod, messageLevel);
	}
}
