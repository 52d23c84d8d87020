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

public class WindowBoundsManager
	implements MouseInputListener
{
	/**
	 * Messages default to debug level 2.
	 */
	public static void debugOut(String msg) { debugOut(msg, 2); }
	public static void debugOut(String msg, int level)
	{
		Debug.debugOut("WindowBoundsManager: " + msg, level);
	}

	protected InsightInternalFrame internalFrame = null;
	protected InsightInternalWindow window = null;

	// mouse/child coords
	protected int startX;
	protected int startY;
	protected boolean resizing=false;

	// 0 means no resize
	protected int resizeDirection = 0;
	protected Rectangle startingBounds = new Rectangle(0,0,0,0);

	// vars to design the postion of the window in reference to the parent's
	// coordinates

	// its located within the window
	protected int eventX;
	protected int eventY;

	// location on the screen
	protected int parentX;
	protected int parentY;


	/**
	 * window is set only when the frame is an InsightInternalWindow; while it is null, the
	 * title-bar, size-control and desktop-manager paths are all skipped.
	 */
	public WindowBoundsManager(InsightInternalFrame frame)
	{
		internalFrame = frame;
		if (frame instanceof InsightInternalWindow)
		{
			window = (InsightInternalWindow)frame;
		}
	}







	/**
	 * mouseClicked() is used to implement the operation of maximizing the window in
	 * response to a double click on the title bar.  Maximizing is similar to the operation
	 * done on an internal frame.
	 */
	public void mouseClicked(MouseEvent evt)
	{
		// Only a multi-click on the title bar of an InsightInternalWindow counts; it is routed
		// through the maximize button so that the button's normal action runs.
		if ((window != null) &&
				(evt.getSource() == window) &&
				(evt.getClickCount() > 1) &&
				(window.getTitleBar().getBounds().contains(evt.getX() , evt.getY())))
		{
			// maximize if and only if the clicking occurs on the titleBar and
			// it is not already maximized
			if (window.isMaximizable() && !window.isMaximized())
			{
				window.getMaximizeButton().doClick();
			}
		}
	}

	/**
	 * mouseEntered() is used to rollover the resize control
	 */
	public void mouseEntered(MouseEvent evt)
	{
		// Rollover is skipped while maximized, but mouseExited still restores the passive icon and
		// default cursor.
		if ((window != null) && (evt.getSource() == window.getSizeControl()))
		{
			if (window.isMaximized())
			{
				return;
			}

			window.setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
			if (window.getSizeControl() instanceof JLabel)
			{
			  ((JLabel)window.getSizeControl()).setIcon(InsightInternalWindow.ROLLOVER_SIZE_CONTROL);
			}
			else if (window.getSizeControl() instanceof JButton)
			{
				((JButton)window.getSizeControl()).setIcon(InsightInternalWindow.ROLLOVER_SIZE_CONTROL);
			}
		}
	}

	/**
	 * mouseExited() is used to restore the control when removedd from rollover
	 */
	public void mouseExited(MouseEvent evt)
	{
		if ((window != null) && (evt.getSource() == window.getSizeControl()))
		{
			window.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			if (window.getSizeControl() instanceof JLabel)
			{
			  ((JLabel)window.getSizeControl()).setIcon(InsightInternalWindow.PASSIVE_SIZE_CONTROL);
			}
			else if (window.getSizeControl() instanceof JButton)
			{
				((JButton)window.getSizeControl()).setIcon(InsightInternalWindow.PASSIVE_SIZE_CONTROL);
			}
		}

		// This runs for every exit, not just the size control's, so the frame's cursor is reset to
		// the direction-0 cursor.
		internalFrame.getComponent().setCursor(InsightBorderListener.getCursor(0));
	}

	/**
	 * mousePressed() identifies which resizing mode, if any, is
	 * appropriate based on where the mouse press occured, remembers
	 * the starting position, and tells the desktop manager to begin
	 * dragging or resizing.
	 */
	public void mousePressed(MouseEvent evt)
	{
		//bring the internal frame to the front
		internalFrame.toFront();

		// Non-resizable frames always get direction 0, so any press that is not on the size
		// control starts a drag, even on the border.
		if (internalFrame.isResizable())
		{
			resizeDirection =
					InsightBorderListener.getResizeDirection(
							internalFrame.getComponent().getSize(),
							internalFrame.getComponent().getInsets(),
							evt.getX(),
							evt.getY());
		}
		else
		{
			resizeDirection = 0;
		}

		// The size control is handled entirely here: it records its own start point and sets
		// window.resizing, and it never calls the desktop manager's begin methods.
		if ((window != null) && (evt.getSource() == window.getSizeControl()))
		{
			startX = evt.getX();
			startY = evt.getY();
			startingBounds = window.getBounds();
			window.resizing = true;
			return;
		}

		// otherwise we neeed to process this resize request using the resize manager.  first, we must
		// locate the direction, then inform the manager of the resize.
		if (resizeDirection == 0)
		{
			if (window != null && window.getDesktopPane() != null)
			{
				window.getDesktopPane().getDesktopManager().beginDraggingFrame(window);
			}
		}
		else
		{
			if (window != null && (window.getDesktopPane() != null))
			{
				window.getDesktopPane().getDesktopManager().beginResizingFrame(window, resizeDirection);
			}
		}

		// Get the location in the coordinate system of the window.
		Point point;
		// A source with no parent is converted into the frame's coordinates; otherwise the point
		// is converted with a null destination, which SwingUtilities treats as screen coordinates.
		// mouseDragged always converts with null, so the two only match when the source has a
		// parent.
		if (((Component)evt.getSource()).getParent() == null)
		{
			point = SwingUtilities.convertPoint(
							(Component)evt.getSource(), evt.getX(), evt.getY(),
							internalFrame.getComponent());
		}
		else
		{
			point = SwingUtilities.convertPoint(
				(Component)evt.getSource(), evt.getX(), evt.getY(), null);
		}
		// Remember which part of the component is clicked on in its perspective.
		eventX = evt.getX();
		eventY = evt.getY();

		// remember the parent's location on the screen...
		parentX = point.x;
		parentY = point.y;

		startingBounds = internalFrame.getComponent().getBounds();
	}

	/**
	 * mouseReleased() tells the manager that a drag or resize is done.
	 */
	public void mouseReleased(MouseEvent evt)
	{
		if ((window != null) && (evt.getSource() == window.getSizeControl()))
		{
			window.resizing = false;
			return;
		}

		// This relies on resizeDirection still holding the value set by the matching mousePressed,
		// so begin and end calls stay paired.
		if (resizeDirection == 0)
		{
			if (window != null && (window.getDesktopPane() != null))
			{
				window.getDesktopPane().getDesktopManager().endDraggingFrame(window);
			}
		}
		else
		{
			if (window != null && (window.getDesktopPane() != null))
			{
				window.getDesktopPane().getDesktopManager().endResizingFrame(window);
			}
		}
	}

	/**
	 * mouseMoved() identifies the cursor for mouse over this component.
	 */
	public void mouseMoved(MouseEvent evt)
	{
		if ((window != null) && (evt.getSource() == window.getSizeControl()))
		{
			return;
		}

		// Don't need to do this stuff for Maximized windows.
		if (internalFrame.isMaximized())
		{
			return;
		}

		if (internalFrame.isResizable())
		{
			int resizeDir = InsightBorderListener.getResizeDirection(
								internalFrame.getComponent().getSize(),
								internalFrame.getComponent().getInsets(),
								evt.getX(),
								evt.getY());
			internalFrame.getComponent().setCursor(InsightBorderListener.getCursor(resizeDir));
			if (resizeDir == 0)
			{
				if (window != null)
				{
				}
			}
			else
			{
				if (window != null)
				{
				}
			}
		}
		else
		{
			if (window != null)
			{
			}
		}
	}

	/**
	 * mouseDragged() handles resize if appropriate, otherwise drag.
	 * The concerns are solved by checking against and updating allowed
	 * MinimumSize or MaximumSize.  The bounds are only reported back
	 * to the manager.
	 */
	public void mouseDragged(MouseEvent e)
	{
		// Don't need to do this stuff for Maximized windows.
		if (internalFrame.isMaximized())
		{
			return;
		}

		// check for a drag on the size control
		if ((window != null) && (e.getSource() == window.getSizeControl()))
		{
			// The new size is the size at the previous event plus the mouse offset from the press
			// point; because startingBounds is refreshed after every drag event while
			// startX/startY stay fixed, this relies on the size control's own coordinates moving
			// with the growing corner. For example, width 300, press at x 5, drag to x 25 gives
			// 320.
			int newWidth = (startingBounds.width + (e.getX() - startX));
			int newHeight = (startingBounds.height + (e.getY() - startY));
			Dimension minSize = window.getMinimumSize();
			if (newWidth < minSize.width)
			{
				newWidth = minSize.width;
			}
			if (newHeight < minSize.height)
			{
				newHeight = minSize.height;
			}

			// don't let the window be resized to off screen
			if ((startingBounds.x + newWidth) > window.getComponent().getParent().getWidth())
			{
				newWidth = window.getComponent().getParent().getWidth() - startingBounds.x;
			}
			if ((startingBounds.y + newHeight) > window.getComponent().getParent().getHeight())
			{
				newHeight = window.getComponent().getParent().getHeight() - startingBounds.y;
			}

			if ((newWidth != startingBounds.width) ||
					(newHeight != startingBounds.height))
			{
				if (window.getDesktopPane() != null)
				{
					window.getDesktopPane().getDesktopManager().resizeFrame(
							window,
							startingBounds.x,
							startingBounds.y,
							newWidth,
							newHeight);
				}
				else
				{
					window.setBounds(
							startingBounds.x,
							startingBounds.y,
							newWidth,
							newHeight);
					window.doLayout();
				}
			}

			// update starting bounds for the next one...
			startingBounds = window.getBounds();

			return;
		}

		Point point = SwingUtilities.convertPoint((Component)e.getSource(), e.getX(), e.getY(), null);
		Dimension min = internalFrame.getComponent().getMinimumSize();
		Dimension max = internalFrame.getComponent().getMaximumSize();
		Dimension s = internalFrame.getComponent().getParent().getSize();

		// the new bounds that the component should be resized to...
		Rectangle nextBounds = InsightBorderListener.getNextBounds(
									point,
									new Point(parentX, parentY),
									startingBounds,
									min,
									max,
									s,
									resizeDirection);

		// check for the boundaries of the parent container while driggin..
		if (window != null)
		{
			// A window may hang past the right and bottom edges, but only until its title bar
			// would leave the parent, so it can still be grabbed.
			if ((nextBounds.y + window.getTitleBar().getHeight()) >
				window.getComponent().getParent().getHeight())
			{
				nextBounds.y = window.getComponent().getParent().getHeight() -
								window.getTitleBar().getHeight();
			}

			if ((nextBounds.x + window.getTitleBar().getWidth()) >
				window.getComponent().getParent().getWidth())
			{
				nextBounds.x = window.getComponent().getParent().getWidth() -
								window.getTitleBar().getWidth();
			}
		}
		else  // generic frame code
		{
			// Other frames must stay fully inside the parent.
			if ((nextBounds.y + nextBounds.height) >
				internalFrame.getComponent().getParent().getHeight())
			{
				nextBounds.y = internalFrame.getComponent().getParent().getHeight() -
												nextBounds.height;
			}

			if ((nextBounds.x + nextBounds.width) >
				internalFrame.getComponent().getParent().getWidth())
			{
				nextBounds.x = internalFrame.getComponent().getParent().getWidth() -
												nextBounds.width;
			}
		}

		// keep the window from going off the top or left edge
		if (nextBounds.y < 0)
		{
			nextBounds.y = 0;
		}

		if (nextBounds.x < 0)
		{
			nextBounds.x = 0;
		}

		boolean windowResized = ((nextBounds.width != startingBounds.width) ||
									(nextBounds.height != startingBounds.height));
		boolean windowRelocated = ((nextBounds.x != startingBounds.x) ||
									(nextBounds.y != startingBounds.y));

		// now if the dimension changed AND the internal frame can be resized, resize
		// the window now...
		if (windowResized && internalFrame.isResizable())
		{
			if (window != null && window.getDesktopPane() != null)
			{
				window.getDesktopPane().getDesktopManager().resizeFrame(
					window,
					nextBounds.x,
					nextBounds.y,
					nextBounds.width,
					nextBounds.height);
			}
			else
			{
				internalFrame.getComponent().setBounds(nextBounds);
				internalFrame.getComponent().doLayout();
			}
		}
		else if (windowRelocated)
		{
			// thi will just move the window...
			if (window != null && window.getDesktopPane() != null)
			{
				window.getDesktopPane().getDesktopManager().dragFrame(
						window,
						nextBounds.x,
						nextBounds.y);
			}
			else
			{
				internalFrame.getComponent().setLocation(
						nextBounds.x,
						nextBounds.y);
			}
		}
	}
}
