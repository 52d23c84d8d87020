/*
 * Turns mouse input on an internal frame into moves and resizes, and for an internal window also
 * into double-click maximizing and size-control resizing with rollover icons. mousePressed records
 * the state that later calls share (resizeDirection, startingBounds, the press point and its
 * converted position), so mouseDragged and mouseReleased depend on a press having come first. When
 * a window has a desktop pane, each step goes through its desktop manager; otherwise bounds are
 * set on the component directly. Drags on the size control and drags on the frame's border or body
 * follow separate paths.
 */
package com.talrabex.insight.client.mediaworkspace;

import com.talrabex.insight.server.Debug;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;

/**
 * This EventListener is used for InsightInternalFrames to handle input events that change their bounds.
 * For InsightInternalWindows it also handles the window's size control.
 */
public class WindowBoundsManager implements MouseInputListener
{
	/**
	 * Sends the given message to Debug.debugOut.
	 */
	public static void debugOut(String message)
	{
		debugOut(message, Debug.MEDIUM);
	}

	/**
	 * Sends the given message to Debug.debugOut at the given debug level.
	 */
	public static void debugOut(String message, int debugLevel)
	{
		Debug.debugOut("WindowBoundsManager: " + message, debugLevel);
	}

	// The frame this BoundsManager is in charge of
	protected InsightInternalFrame internalFrame = null;

	// If the window is an InternalWindow, this gets set
	protected InsightInternalWindow window = null;

	// Used for resizing and dragging
	protected int startX, startY;

	// Indicates a resize
	protected boolean resizing = false;
	/**
	 * Zero means the press was not on a resizable border, so the gesture is a move; mouseDragged
	 * and mouseReleased both branch on the value stored by mousePressed.
	 */
	protected int resizeDirection = 0;
	/**
	 * The size-control path refreshes this after every drag step, so each new delta is added to
	 * the latest bounds rather than to the bounds at the press.
	 */
	protected Rectangle startingBounds = new Rectangle(0,0,0,0);

	// Event and parent coordinates at the start of a drag
	protected int eventX, eventY, parentX, parentY;

	/**
	 * Constructs a WindowBoundsManager that can listen for events in the given frame.
	 */
	public WindowBoundsManager(InsightInternalFrame internalFrame)
	{
		// window stays null for plain frames, and every window-only feature below is skipped on
		// that null check.
		this.internalFrame = internalFrame;
		if (internalFrame instanceof InsightInternalWindow)
			window = (InsightInternalWindow)internalFrame;
	}

	public void mouseClicked(MouseEvent evt)
	{
		// Only windows react to clicks.
		if (window == null)
			return;

		// A double click inside the title bar goes through the maximize button's doClick, so the
		// button's own action performs the maximizing; it is skipped if the window is not
		// maximizable or is already maximized.
		if(evt.getSource() == window &&
			evt.getClickCount() > 1 &&
			window.getTitleBar().getBounds().contains(evt.getX(), evt.getY()) &&
			window.isMaximizable() && !window.isMaximized())
				window.getMaximizeButton().doClick();
	}

	public void mouseEntered(MouseEvent evt)
	{
		if (window == null)
			return;

		// Rollover feedback applies only to the size control, whose icon is swapped whether it is
		// a JLabel or a JButton.
		if (evt.getSource() == window.getSizeControl())
		{
			// No resize feedback while the window is maximized

			if (window.isMaximized())
				return;

			window.setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));

			if (window.getSizeControl() instanceof JLabel)
				((JLabel)window.getSizeControl()).setIcon(InsightInternalWindow.ROLLOVER_SIZE_CONTROL);
			else if (window.getSizeControl() instanceof JButton)
				((JButton)window.getSizeControl()).setIcon(InsightInternalWindow.ROLLOVER_SIZE_CONTROL);
		}
	}

	public void mouseExited(MouseEvent evt)
	{
		if (window != null && evt.getSource() == window.getSizeControl())
		{
			window.setCursor( Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

			if (window.getSizeControl() instanceof JLabel)
				((JLabel)window.getSizeControl()).setIcon(InsightInternalWindow.PASSIVE_SIZE_CONTROL);
			else if (window.getSizeControl() instanceof JButton)
				((JButton)window.getSizeControl()).setIcon(InsightInternalWindow.PASSIVE_SIZE_CONTROL);
		}
		// This runs on every exit from any source, so the frame's cursor always returns to the
		// direction-0 cursor.
		internalFrame.getComponent().setCursor( InsightBorderListener.getCursor(0) );
	}

	public void mousePressed(MouseEvent evt)
	{
		// The frame is raised before the gesture type is decided, so any press brings it to the
		// front.
		internalFrame.toFront();

		// A non-resizable frame forces direction 0, so a press anywhere on it can only start a
		// move.
		if (internalFrame.isResizable())
			resizeDirection = InsightBorderListener.getResizeDirection(internalFrame.getComponent().getSize(),
																	   internalFrame.getComponent().getInsets(),
																	   evt.getX(),evt.getY());
		else
			resizeDirection = 0;

		// A size-control press records the raw event point and the window bounds and sets
		// window.resizing, which mouseReleased clears.
		if (window != null && evt.getSource() == window.getSizeControl())
		{
			startX = evt.getX();
			startY = evt.getY();
			startingBounds = window.getBounds();

			window.resizing = true;
		}
		else
		{
			// The desktop manager is told whether a drag or a border resize begins; without a
			// desktop pane this is skipped and mouseDragged sets bounds itself.
			if (resizeDirection == 0)
			{
				if (window != null && window.getDesktopPane() != null)
					window.getDesktopPane().getDesktopManager().beginDraggingFrame(window);
			}
			else
			{
				if (window != null && window.getDesktopPane() != null)
					window.getDesktopPane().getDesktopManager().beginResizingFrame(window,resizeDirection);
			}

			Point p = null;

			// A source without a parent is converted relative to the frame component

			if (((Component)evt.getSource()).getParent() == null)
				p = SwingUtilities.convertPoint( (Component)evt.getSource(), evt.getX(), evt.getY(), internalFrame.getComponent());
			else
				p = SwingUtilities.convertPoint( (Component)evt.getSource(), evt.getX(), evt.getY(), null);

			eventX = evt.getX();
			eventY = evt.getY();

			// parentX and parentY are the reference point that mouseDragged hands to getNextBounds
			// together with the current converted drag point.
			parentX = p.x;
			parentY = p.y;

			// Unlike the size-control path, this startingBounds is not refreshed during the drag,
			// so every new position is measured from the press.
			startingBounds = internalFrame.getComponent().getBounds();
		}
	}

	public void mouseReleased(MouseEvent evt)
	{
		// Release ends the same kind of gesture the press began, chosen first by source and then
		// by resizeDirection.
		if (window != null && evt.getSource() == window.getSizeControl())
			window.resizing = false;
		else if (resizeDirection == 0)
		{
			if (window != null && window.getDesktopPane() != null)
				window.getDesktopPane().getDesktopManager().endDraggingFrame(window);
		}
		else
		{
			if (window != null && window.getDesktopPane() != null)
				window.getDesktopPane().getDesktopManager().endResizingFrame(window);
		}
	}

	public void mouseMoved(MouseEvent evt)
	{
		// Border cursor feedback is shown only outside the size control and only while the frame
		// is not maximized.
		if ((window == null || evt.getSource() != window.getSizeControl()) &&
			 !internalFrame.isMaximized() )
		{
			if (internalFrame.isResizable())
			{
				int direction = InsightBorderListener.getResizeDirection(internalFrame.getComponent().getSize(),
																 internalFrame.getComponent().getInsets(),
																 evt.getX(),evt.getY());

				internalFrame.getComponent().setCursor( InsightBorderListener.getCursor(direction) );

				if (direction == 0)
				{
					if (window != null)
					{
					}
				}
				else if (window != null)
				{
				}
			}
			else if (window != null)
			{
			}
		}
	}

	public void mouseDragged(MouseEvent evt)
	{
		if (internalFrame.isMaximized())
			return;

		if (window != null && evt.getSource() == window.getSizeControl())
		{
			// Example: starting width 300, pressed at x 10 and dragged to x 25 gives 315; this is
			// raised to the minimum size, then lowered to the parent's right edge, so at x 100 in
			// a parent 400 wide the width is capped at 300.
			int newWidth = startingBounds.width + (evt.getX()-startX);
			int newHeight = startingBounds.height + (evt.getY()-startY);
			Dimension min = window.getMinimumSize();

			if (newWidth < min.width )
				newWidth = min.width;
			if (newHeight < min.height )
				newHeight = min.height;

			// Don't make the frame wider then possible.

			if (startingBounds.x + newWidth > window.getComponent().getParent().getWidth())
				newWidth = window.getComponent().getParent().getWidth() - startingBounds.x;

			if (startingBounds.y + newHeight > window.getComponent().getParent().getHeight())
				newHeight = window.getComponent().getParent().getHeight() - startingBounds.y;

			// When the clamped size equals the current size, no resize call is made.
			if ( newWidth != startingBounds.width || newHeight != startingBounds.height)
			{
				if (window.getDesktopPane() != null)
					window.getDesktopPane().getDesktopManager().resizeFrame(window,startingBounds.x,startingBounds.y,newWidth,newHeight);

				else
				{
					window.setBounds(startingBounds.x,startingBounds.y, newWidth,newHeight);
					window.doLayout();
				}
			}

			startingBounds = window.getBounds();
		}
		else
		{
			// The drag point is converted to screen-independent root coordinates and
			// compared against the point recorded in mousePressed, so the frame does
			// not jump when the source is a nested component.

			Point p = SwingUtilities.convertPoint( (Component)evt.getSource(), evt.getX(), evt.getY(), null);

			// The minimum, maximum and parent sizes bound what getNextBounds may return.
			Dimension min = internalFrame.getComponent().getMinimumSize();
			Dimension max = internalFrame.getComponent().getMaximumSize();
			Dimension size = internalFrame.getComponent().getParent().getSize();

			Rectangle bestFitBounds = InsightBorderListener.getNextBounds( p,new Point(parentX,parentY),startingBounds,min, max, size,resizeDirection);

			// Don't move the frame too far off screen. For windows the title bar
			// must stay visible, other frames must stay fully inside the parent.

			if (window != null)
			{
				// Windows only need their title bar inside the parent: with parent height 600 and
				// title bar height 24, a y of 590 becomes 576; x is clamped the same way by the
				// title bar width.
				if ( bestFitBounds.y + window.getTitleBar().getHeight() > window.getComponent().getParent().getHeight())
    			    bestFitBounds.y = window.getComponent().getParent().getHeight() - window.getTitleBar().getHeight();

    			if (bestFitBounds.x + window.getTitleBar().getWidth() > window.getComponent().getParent().getWidth())
                    bestFitBounds.x = window.getComponent().getParent().getWidth() - window.getTitleBar().getWidth();
			}
			else
			{
				// Other frames must stay entirely inside the parent.
				if ( bestFitBounds.y + bestFitBounds.height > internalFrame.getComponent().getParent().getHeight())
    			    bestFitBounds.y = internalFrame.getComponent().getParent().getHeight() - bestFitBounds.height;

    			if (bestFitBounds.x + bestFitBounds.width > internalFrame.getComponent().getParent().getWidth())
                    bestFitBounds.x = internalFrame.getComponent().getParent().getWidth() - bestFitBounds.width;
			}

            // These zero clamps run last, so the top-left edge wins when a frame is larger than
            // its parent.
            if (bestFitBounds.y < 0)
                bestFitBounds.y = 0;

            if (bestFitBounds.x < 0)
                bestFitBounds.x = 0;

			// A size change takes priority and its call also carries the new location, so a resize
			// from the top or left also moves the frame; a non-resizable frame only has its
			// location applied.
			boolean changeSize = ! (bestFitBounds.width == startingBounds.width && bestFitBounds.height == startingBounds.height);
			boolean changeLocation = ! (bestFitBounds.x == startingBounds.x && bestFitBounds.y == startingBounds.y);

			if (changeSize && internalFrame.isResizable())
			{
				if (window != null && window.getDesktopPane() != null)
					window.getDesktopPane().getDesktopManager().resizeFrame(window,bestFitBounds.x,bestFitBounds.y,bestFitBounds.width,bestFitBounds.height);
				else
				{
					internalFrame.getComponent().setBounds(bestFitBounds);
					internalFrame.getComponent().doLayout();
				}
			}
            else if (changeLocation)
			{
				if (window != null && window.getDesktopPane() != null)
					window.getDesktopPane().getDesktopManager().dragFrame(window,bestFitBounds.x,bestFitBounds.y);
				else
					internalFrame.getComponent().setLocation(bestFitBounds.x,bestFitBounds.y);
			}
		}
	}
}
