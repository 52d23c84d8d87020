package com.talrabex.insight.inscribe;

import com.talrabex.insight.server.Debug;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.DesktopManager;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

/**
 *  A mouse listener that handles resizing and moving a window component.
 */
public class BorderListener extends MouseInputAdapter
		implements SwingConstants
{
	/**
	 *  Outputs the given String through Debug, using the default debug level of 2.
	 */
	public static void debugOut(String s)
	{
		debugOut(s, Debug.MEDIUM);
	}

	/**
	 *  Outputs the given String through Debug at the given debug level.
	 */
	public static void debugOut(String s, int level)
	{
		Debug.debugOut("BorderListener: " + s, level);
	}

	/**
	 *  Indicates that the mouse is not currently in a resizeable position, so mouse press
	 *  here indicates a move.
	 */
	public static final int RESIZE_NONE = 0;

	/**
	 *  The amount of pixels into the edges of the window that is considered as possible resize
	 *  areas.
	 */
	public static final int RESIZE_CORNER_SIZE = 16;

	/**
	 * _x/_y hold the press point in screen-root coordinates, which is what convertPoint with a
	 * null target gives. __x/__y hold the press point in the source component's own coordinates.
	 */
	protected int _x, _y, __x, __y;

	protected Rectangle startingBounds;

	protected Rectangle parentBounds = null;
	protected int resizeDir;

	protected DesktopManager manager = null;
	protected JComponent window = null;
	protected MedeWindow mWindow = null;


	public BorderListener(JComponent jc)
	{
		this(null, jc);
	}

	public BorderListener(DesktopManager dm, JComponent jc)
	{
		manager = dm;
		window = jc;

		if (jc instanceof MedeWindow)
		{
			mWindow = (MedeWindow)jc;
		}
	}


	public DesktopManager getDesktopManager()
	{
		return manager;
	}


	public int getResizeDirection(MouseEvent e)
	{
		return getResizeDirection(window.getSize(), window.getInsets(), e.getX(), e.getY());
	}


	/**
	 * Insets are treated as the grab border. Within RESIZE_CORNER_SIZE of a corner along an edge,
	 * a corner direction is returned. Example: insets 4 on every side, height 200: a press at x=2,
	 * y=190 is past 200-16-4=180, so the result is SOUTH_WEST.
	 */
	public static int getResizeDirection(Dimension size, Insets insets, int x, int y)
	{
		if (x <= insets.left)
		{
			if (y < RESIZE_CORNER_SIZE + insets.top)
			{
				return NORTH_WEST;
			}
			else if (y > size.height - RESIZE_CORNER_SIZE - insets.bottom)
			{
				return SOUTH_WEST;
			}
			else
			{
				return WEST;
			}
		}
		else if (x >= size.width - insets.right)
		{
			if (y < RESIZE_CORNER_SIZE + insets.top)
			{
				return NORTH_EAST;
			}
			else if (y > size.height - RESIZE_CORNER_SIZE - insets.bottom)
			{
				return SOUTH_EAST;
			}
			else
			{
				return EAST;
			}
		}
		else if (y <= insets.top)
		{
			if (x < RESIZE_CORNER_SIZE + insets.left)
				return NORTH_WEST;
			else if (x > size.width - RESIZE_CORNER_SIZE - insets.right)
				return NORTH_EAST;
			else
				return NORTH;
		}
		else if (y >= size.height - insets.bottom)
		{
			if (x < RESIZE_CORNER_SIZE + insets.left)
				return SOUTH_WEST;
			else if (x > size.width - RESIZE_CORNER_SIZE - insets.right)
				return SOUTH_EAST;
			else
				return SOUTH;
		}
		return RESIZE_NONE;
	}


	public static Cursor getCursor(Dimension size, Insets insets, int x, int y)
	{
		return getCursor(getResizeDirection(size, insets, x, y));
	}

	public static Cursor getCursor(int resizeDir)
	{
		switch (resizeDir)
		{
			// Any unknown direction, including RESIZE_NONE, gets the default cursor.
			default:
				return Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
			case NORTH:
				return Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
			case NORTH_EAST:
				return Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR);
			case NORTH_WEST:
				return Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR);
			case SOUTH:
				return Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);
			case SOUTH_EAST:
				return Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR);
			case SOUTH_WEST:
				return Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR);
			case WEST:
				return Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);
			case EAST:
				return Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
		}
	}

	/**
	 *  Computes the next bounds for a resizing operation.
	 *
	 * @param currentPoint the current point in parent coordinates after the
	 * drag.
	 * @param startPoint the starting drag point, in parent coordinates
	 * @param originalBounds the starting bounds
	 * @param minimumSize the minimum size allowed
	 * @param maximumSize the maximum size allowed
	 * @param parentSize the size of the parent (to prevent resizing off the
	 * map)
	 * @param resizeDir the resize direction (an int as used by SwingConstants)
	 * @return the new bounds given the provided drag motion
	 */
	public static Rectangle getNextBounds(Point currentPoint, Point startPoint,
												Rectangle originalBounds, Dimension minimumSize, Dimension maximumSize,
												Dimension parentSize, int resizeDir)
	{
		int deltaX;
		int deltaY;

		// The copy is made before the null check, so a null originalBounds throws here and never
		// reaches the guard below.
		Rectangle bounds = new Rectangle(originalBounds);

		if (originalBounds != null)
		{
			// Delta is start minus current, so a drag up or left is positive. The north and west
			// edges add it to the size, and the south and east edges subtract it.
			deltaX = startPoint.x - currentPoint.x;
			deltaY = startPoint.y - currentPoint.y;

			switch (resizeDir)
			{
				// Moving only shifts the origin. It is not clamped here; mouseDragged does the
				// clamping.
				case RESIZE_NONE:
					bounds.x = originalBounds.x - (startPoint.x - currentPoint.x);
					bounds.y = originalBounds.y - (startPoint.y - currentPoint.y);
					break;
				case NORTH:

					// The size is clamped to min/max first and the parent edge second, so the
					// parent edge wins when the two disagree.
					if ((originalBounds.height + deltaY) < minimumSize.height)
					{
						// check for min height
						deltaY = -(originalBounds.height - minimumSize.height);
					}
					else if ((originalBounds.height + deltaY) >
							maximumSize.height)
					{
						// check for max height
						deltaY = maximumSize.height - originalBounds.height;
					}

					// Example: y=10 with deltaY=25 would give y=-15, so deltaY is cut to 10,
					// leaving y=0 and growing the height by 10.
					if ((originalBounds.y - deltaY) < 0)
					{
						// check for top of map
						deltaY = originalBounds.y;
					}

					bounds.y = originalBounds.y - deltaY;

					bounds.x = originalBounds.x;
					bounds.width = originalBounds.width;
					bounds.height = originalBounds.height + deltaY;
					break;
				case NORTH_EAST:

					if ((originalBounds.height + deltaY) < minimumSize.height)
					{
						// check for min height
						deltaY = -(originalBounds.height - minimumSize.height);
					}
					else if ((originalBounds.height + deltaY) >
							maximumSize.height)
					{
						// check for max height
						deltaY = maximumSize.height - originalBounds.height;
					}

					if ((originalBounds.y - deltaY) < 0)
					{
						// check for top of map
						deltaY = originalBounds.y;
					}

					if ((originalBounds.width - deltaX) < minimumSize.width)
					{
						// check for min width
						deltaX = originalBounds.width - minimumSize.width;
					}
					else if ((originalBounds.width - deltaX) > maximumSize.width)
					{
						// check for max width
						deltaX = -(maximumSize.width - originalBounds.width);
					}

					if (((originalBounds.x + originalBounds.width) - deltaX) > parentSize.width)
					{
						// check for right of map
						deltaX = (originalBounds.x + originalBounds.width) -
								parentSize.width;
					}

					bounds.x = originalBounds.x;
					bounds.y = originalBounds.y - deltaY;
					bounds.width = originalBounds.width - deltaX;
					bounds.height = originalBounds.height + deltaY;
					break;
				// x and y are kept from the copy, so only the right edge moves.
				case EAST:

					if ((originalBounds.width - deltaX) < minimumSize.width)
					{
						// check for min width
						deltaX = originalBounds.width - minimumSize.width;
					}
					else if ((originalBounds.width - deltaX) > maximumSize.width)
					{
						// check for max width
						deltaX = -(maximumSize.width - originalBounds.width);
					}

					if (((originalBounds.x + originalBounds.width) - deltaX) > parentSize.width)
					{
						// check for right of map
						deltaX = (originalBounds.x + originalBounds.width) -
								parentSize.width;
					}

					bounds.width = originalBounds.width - deltaX;
					bounds.height = originalBounds.height;
					break;
				case SOUTH_EAST:

					if ((originalBounds.width - deltaX) < minimumSize.width)
					{
						// check for min width
						deltaX = originalBounds.width - minimumSize.width;
					}
					else if ((originalBounds.width - deltaX) > maximumSize.width)
					{
						// check for max width
						deltaX = -(maximumSize.width - originalBounds.width);
					}

					if (((originalBounds.x + originalBounds.width) - deltaX) > parentSize.width)
					{
						// check for right of map
						deltaX = (originalBounds.x + originalBounds.width) -
								parentSize.width;
					}

					if ((originalBounds.height - deltaY) < minimumSize.height)
					{
						// check for min height
						deltaY = originalBounds.height - minimumSize.height;
					}
					else if ((originalBounds.height - deltaY) >
							maximumSize.height)
					{
						// check for max height
						deltaY = -(maximumSize.height - originalBounds.height);
					}

					if (((originalBounds.y + originalBounds.height) - deltaY) > parentSize.height)
					{
						// check for bottom of map
						deltaY = (originalBounds.y + originalBounds.height) -
								parentSize.height;
					}

					bounds.width = originalBounds.width - deltaX;
					bounds.height = originalBounds.height - deltaY;
					break;
				case SOUTH:

					if ((originalBounds.height - deltaY) < minimumSize.height)
					{
						// check for min height
						deltaY = originalBounds.height - minimumSize.height;
					}
					else if ((originalBounds.height - deltaY) >
							maximumSize.height)
					{
						// check for max height
						deltaY = -(maximumSize.height - originalBounds.height);
					}

					if (((originalBounds.y + originalBounds.height) - deltaY) > parentSize.height)
					{
						// check for bottom of map
						deltaY = (originalBounds.y + originalBounds.height) -
								parentSize.height;
					}

					bounds.width = originalBounds.width;
					bounds.height = originalBounds.height - deltaY;
					break;
				case SOUTH_WEST:

					if ((originalBounds.height - deltaY) < minimumSize.height)
					{
						// check for min height
						deltaY = originalBounds.height - minimumSize.height;
					}
					else if ((originalBounds.height - deltaY) >
							maximumSize.height)
					{
						// check for max height
						deltaY = -(maximumSize.height - originalBounds.height);
					}

					if (((originalBounds.y + originalBounds.height) - deltaY) > parentSize.height)
					{
						// check for bottom of map
						deltaY = (originalBounds.y + originalBounds.height) -
								parentSize.height;
					}

					if ((originalBounds.width + deltaX) < minimumSize.width)
					{
						// check for min width
						deltaX = -(originalBounds.width - minimumSize.width);
					}
					else if ((originalBounds.width + deltaX) > maximumSize.width)
					{
						// check for max width
						deltaX = maximumSize.width - originalBounds.width;
					}

					if ((originalBounds.x - deltaX) < 0)
					{
						// check for left of map
						deltaX = originalBounds.x;
					}

					bounds.x = originalBounds.x - deltaX;
					bounds.y = originalBounds.y;
					bounds.width = originalBounds.width + deltaX;
					bounds.height = originalBounds.height - deltaY;
					break;
				case WEST:

					if ((originalBounds.width + deltaX) < minimumSize.width)
					{
						// check for min width
						deltaX = -(originalBounds.width - minimumSize.width);
					}
					else if ((originalBounds.width + deltaX) > maximumSize.width)
					{
						// check for max width
						deltaX = maximumSize.width - originalBounds.width;
					}

					if ((originalBounds.x - deltaX) < 0)
					{
						// check for left of map
						deltaX = originalBounds.x;
					}

					bounds.x = originalBounds.x - deltaX;
					bounds.y = originalBounds.y;
					bounds.width = originalBounds.width + deltaX;
					bounds.height = originalBounds.height;
					break;
				case NORTH_WEST:

					if ((originalBounds.width + deltaX) < minimumSize.width)
					{
						// check for min width
						deltaX = -(originalBounds.width - minimumSize.width);
					}
					else if ((originalBounds.width + deltaX) > maximumSize.width)
					{
						// check for max width
						deltaX = maximumSize.width - originalBounds.width;
					}

					if ((originalBounds.x - deltaX) < 0)
					{
						// check for left of map
						deltaX = originalBounds.x;
					}

					if ((originalBounds.height + deltaY) < minimumSize.height)
					{
						// check for min height
						deltaY = -(originalBounds.height - minimumSize.height);
					}
					else if ((originalBounds.height + deltaY) >
							maximumSize.height)
					{
						// check for max height
						deltaY = maximumSize.height - originalBounds.height;
					}

					if ((originalBounds.y - deltaY) < 0)
					{
						// check for top of map
						deltaY = originalBounds.y;
					}

					bounds.x = originalBounds.x - deltaX;
					bounds.y = originalBounds.y - deltaY;
					bounds.width = originalBounds.width + deltaX;
					bounds.height = originalBounds.height + deltaY;
			}
		}

		return bounds;
	}


	@Override
	public void mouseClicked(MouseEvent e)
	{
		if (e.getClickCount() > 1  &&  mWindow != null  &&  e.getSource() == mWindow.getTitleBar())
		{
			// Double-click in the title bar.
			if (mWindow.isMinimizable()  &&  mWindow.isMinimized())
			{
				mWindow.getRestoreButton().doClick();
			}
			else if (mWindow.isMaximizable())
			{
				mWindow.getMaximizeButton().doClick();				
			}
		}
	}


	@Override
	public void mouseReleased(MouseEvent e)
	{
		if (getDesktopManager() != null)
		{
			if (resizeDir == RESIZE_NONE)
			{
				getDesktopManager().endDraggingFrame(window);
			}
			else
			{
				getDesktopManager().endResizingFrame(window);
			}
		}

		_x = 0;
		_y = 0;
		__x = 0;
		__y = 0;
		startingBounds = null;
		resizeDir = RESIZE_NONE;
	}


	@Override
	public void mousePressed(MouseEvent e)
	{
		// Assumes the window already has a parent; a window with no parent throws
		// NullPointerException here.
		parentBounds = window.getParent().getBounds();

		Point p = SwingUtilities.convertPoint((Component)e.getSource(), e.getX(), e.getY(), null);

		__x = e.getX();
		__y = e.getY();
		_x = p.x;
		_y = p.y;

		startingBounds = window.getBounds();

		if (mWindow != null)
		{
			// Presses on the title or footer bar, or on a non-resizable window, start a drag.
			mWindow.toFront();
			// These presses return before edge detection, so a press on the title or footer bar
			// always starts a move even near a window edge.
			if (! mWindow.isResizable()  ||  e.getSource() == mWindow.getTitleBar()  ||  e.getSource() == mWindow.getFooterBar())
			{
				resizeDir = RESIZE_NONE;

				if (getDesktopManager() != null)
				{
					getDesktopManager().beginDraggingFrame(window);
				}
				return;
			}
		}

		// Presses from any other child component leave resizeDir as it was and start neither a
		// drag nor a resize, although startingBounds is still set.
		if (e.getSource() == window)
		{
			resizeDir = getResizeDirection(e);

			if (resizeDir == RESIZE_NONE)
			{
				if (getDesktopManager() != null)
				{
					getDesktopManager().beginDraggingFrame(window);
				}
			}
			else
			{
				if (getDesktopManager() != null)
				{
					getDesktopManager().beginResizingFrame(window, resizeDir);
				}
			}
		}
	}


	@Override
	public void mouseDragged(MouseEvent e)
	{
		// A drag with no press recorded, or after a release, is ignored.
		if (startingBounds == null)
		{
			return;
		}

		if (mWindow != null  &&  mWindow.isMaximized())
		{
			// Maximized windows cannot be moved or resized.
			return;
		}

		Point p = SwingUtilities.convertPoint((Component)e.getSource(), e.getX(), e.getY(), null);

		Dimension min = window.getMinimumSize();
		Dimension max = window.getMaximumSize();
		Dimension parent = window.getParent().getSize();

		// The start and current points are both in the same root coordinates, so their difference
		// is the drag distance no matter how the window has moved since.
		Rectangle newBounds = getNextBounds(p, new Point(_x, _y), startingBounds, min, max, parent, resizeDir);

		// check for out of bounds conditions

		Insets in = window.getInsets();
		int cw = parent.width;
		int ch = parent.height;

		// These clamps keep the pressed point of the window inside the parent. They act on
		// position only, after getNextBounds.
		if (newBounds.x + in.left <= -__x)
		{
			newBounds.x = -__x - in.left;
		}

		if (newBounds.y + in.top <= -__y)
		{
			newBounds.y = -__y - in.top;
		}

		if (newBounds.x + __x + in.right > cw)
		{
			newBounds.x = cw - __x - in.right;
		}

		if (newBounds.y + __y + in.bottom > ch)
		{
			newBounds.y = ch - __y - in.bottom;
		}

		// you cannot expand beyond min or max size
		if (newBounds.width < min.width)
		{
			newBounds.width = min.width;
		}

		if (newBounds.height < min.height)
		{
			newBounds.height = min.height;
		}

		if (newBounds.width > max.width)
		{
			newBounds.width = max.width;
		}

		if (newBounds.height > max.height)
		{
			newBounds.height = max.height;
		}

		boolean hasMoved;
		boolean hasResized;

		// A change in size takes priority, so a north or west resize that also moves the origin
		// goes through resizeFrame with the new x and y.
		hasResized = !(newBounds.width == startingBounds.width && newBounds.height == startingBounds.height);
		hasMoved = !(newBounds.x == startingBounds.x && newBounds.y == startingBounds.y);

		if (hasResized)
		{
			// A size change on a non-resizable window is dropped entirely, including any move that
			// came with it.
			if (mWindow != null  &&   ! mWindow.isResizable())
			{
				return;
			}

			if (getDesktopManager() != null)
			{
				getDesktopManager().resizeFrame(window, newBounds.x, newBounds.y, newBounds.width, newBounds.height);
			}
			else
			{
				window.setBounds(newBounds);
			}
		}
		else if (hasMoved)
		{
			if (getDesktopManager() != null)
			{
				getDesktopManager().dragFrame(window, newBounds.x, newBounds.y);
			}
			else
			{
				window.setLocation(newBounds.x, newBounds.y);
			}
		}

	}


	@Override
	public void mouseMoved(MouseEvent e)
	{
		if (mWindow != null  &&  ! mWindow.isResizable())
		{
			return;
		}

		if (e.getSource() == window)
		{
			window.setCursor(getCursor(getResizeDirection(e)));
		}
	}


	@Override
	public void mouseExited(MouseEvent e)
	{
		window.setCursor(getCursor(RESIZE_NONE));
	}
}
