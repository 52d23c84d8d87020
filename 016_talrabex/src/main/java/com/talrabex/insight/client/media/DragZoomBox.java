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

/******************************************************************************
 * The DragZoomBox is a tranparent rectangle that draws a border to help
 * the user see where they are defining a zoom box without actually
 * modifying the image in the ImageViewer
 *
 ******************************************************************************
 */
public class DragZoomBox extends JPanel implements MouseListener,
	MouseMotionListener
{
	// Make a border with two outlines ofset from one another,
	public static final Border ZOOM_BOX_FULL_BORDER = new CompoundBorder(
		new MatteBorder(1, 1, 1, 1, CollectionConfiguration.HIGHLIGHT_COLOR),
		new MatteBorder(1, 1, 1, 1, CollectionConfiguration.WINDOW_BACKGROUND));

	protected ImageViewer	viewer;
	protected int 			eventX, eventY;
	protected int 			startX, startY;
	protected JPanel		crossHair;

	/***************************************************************************
	 * Create a DragZoomBox for the given viewer
	 */
	public DragZoomBox(ImageViewer iv)
	{
		super(new NoResizeCenterLayout());
		viewer = iv;
		setOpaque(false);

		setBorder(ZOOM_BOX_FULL_BORDER);

		// Make a little cross hair for the drag box
		crossHair = new JPanel(null);
			crossHair.setOpaque(false);
			crossHair.setSize( 3, 3);

		// horizontal line
		JPanel hLine = new JPanel(null);
			hLine.setOpaque(true);
			hLine.setBackground(CollectionConfiguration.HIGHLIGHT_COLOR);
			hLine.setSize(3, 1);
			hLine.setLocation(0, 1);

		// vertical line
		JPanel vLine = new JPanel(null);
			vLine.setOpaque(true);
			vLine.setBackground(CollectionConfiguration.HIGHLIGHT_COLOR);
			vLine.setSize(1, 3);
			vLine.setLocation(1, 0);

		crossHair.add(hLine);
		crossHair.add(vLine);

		add(crossHair);

		setSize(0,0);
	}

//	-----------------------------------------------------------------
//	-	MouseListener methods
//	-----------------------------------------------------------------

	public void mouseClicked(MouseEvent e) { }
	public void mouseEntered(MouseEvent e) { }
	public void mouseExited(MouseEvent e) { }

	/***************************************************************************
	 * Anchor the drag box
	 */
	public void mousePressed(MouseEvent e)
	{
		Point p = SwingUtilities.convertPoint((Component)e.getSource(),
			e.getX(), e.getY(), viewer.getViewportLayer());

		eventX = e.getX();
		eventY = e.getY();
		startX = p.x;
		startY = p.y;

		setBounds(startX, startY, 0, 0);
	}

	/***************************************************************************
	 * Don't do anything.
	 */
	public void mouseReleased(MouseEvent e)
	{
	}

//	-----------------------------------------------------------------
//	-	Mouse Motion Listener methods
//	-----------------------------------------------------------------

	/***************************************************************************
	 * Bound the drag to the viewable image and draw the new size of the box
	 * over the image
	 */
	public void mouseDragged(MouseEvent e)
	{
		Point p = SwingUtilities.convertPoint((Component)e.getSource(),
			e.getX(), e.getY(), viewer.getViewportLayer());

		Rectangle newBounds = new Rectangle();

		newBounds.x = Math.min(p.x, startX);
		newBounds.y = Math.min(p.y, startY);

		newBounds.width = Math.max(p.x, startX) - newBounds.x;
		newBounds.height = Math.max(p.y, startY) - newBounds.y;

		if (newBounds.x < 0)
			newBounds.x = 0;

		if (newBounds.y < 0)
			newBounds.y = 0;

		if (newBounds.width <=0)
			newBounds.width = 1;

		if (newBounds.height <=0)
			newBounds.height = 1;

		// Bound the width and height by the component size
		if (newBounds.x + newBounds.width > viewer.getWidth() - 6)
			newBounds.width = viewer.getWidth() - 6 - newBounds.x;

		if (newBounds.y + newBounds.height > viewer.getHeight() - 6)
			newBounds.height = viewer.getHeight() - 6 - newBounds.y;

		// Make sure we stay within the viewable image
		Rectangle imageBounds = SwingUtilities.convertRectangle(
			viewer.getVirtualViewport(),
			viewer.getVirtualViewport().getImageBounds(),
			viewer.getViewportLayer());

		Rectangle intersection = newBounds.intersection(imageBounds);

		if ((intersection.width <= 0) || (intersection.height <= 0))
		{
			intersection.width = 0;
			intersection.height = 0;
		}

		setBounds(intersection);
		doLayout();
		repaint();
	}

	/***************************************************************************
	 * We don't currently track the MouseMoved event
	 */
	public void mouseMoved(MouseEvent e)
	{
	}

//	-----------------------------------------------------------------
//	-	Debug code
//	-----------------------------------------------------------------

	/***************************************************************************
	 * Sends the given string to Debug
	 */
	public static void debugOut(String s)
	{
		debugOut(s, 2);
	}

	/***************************************************************************
	 * Sends the given string and debug level to Debug
	 */
	public static void debugOut(String s, int level)
	{
		Debug.debugOut("DragZoomBox: "+ s, level);
	}

}
