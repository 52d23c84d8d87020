/*
 * Lets a Swing component be moved and resized by dragging it with the mouse. mousePressed records
 * where the press landed and the window's bounds at that moment. It picks a resize direction from
 * the border zone under the pointer, or a plain move for the title bar, the footer bar or a
 * non-resizable InsightInternalFrame, and tells the DesktopManager if there is one. Each
 * mouseDragged computes new bounds from those starting bounds with the static getNextBounds,
 * clamps them to the parent, and applies them through the manager or directly on the component.
 * mouseReleased ends the operation and clears the press state, so drags without a new press do
 * nothing; mouseMoved and mouseExited only set the cursor.
 */
package com.talrabex.insight.client.mediaworkspace;

import com.talrabex.insight.server.Debug;

import java.awt.Rectangle;

import javax.swing.SwingConstants;
import javax.swing.event.MouseInputAdapter;

/**
 * Implements SwingConstants so the compass constants (NORTH through NORTH_WEST) can be used
 * unqualified as resize directions.
 */
public class InsightBorderListener
        extends MouseInputAdapter
        implements SwingConstants{
    /** Resize constant. */
    public static final int RESIZE_NONE = 0;

    /** Resize constant. */
    public static final int RESIZE_CORNER_SIZE = 16;

    /** Press point in screen coordinates. */
    protected int _x;

    /** Press point in screen coordinates. */
    protected int _y;

    /** Press point in the source component's coordinates. */
    protected int __x;

    /** Press point in the source component's coordinates. */
    protected int __y;

    /** Window bounds when dragging or resizing started. */
    protected Rectangle startingBounds;
	
	/**
	 * For debugging.
	 * 
	 * @param message The message to print out.
	 */
	public static void debugOut(String message)
	{
		// Logs at the Debug.MEDIUM level.
		debugOut(message, Debug.MEDIUM);
	}

	/**
	 * For debugging.
	 * 
	 * @param message The message to print out.
	 */
	public static void debugOut(String message, int debugLevel)
	{
		// Prefixes every message with the class name so the output can be told apart from other
		// senders.
		Debug.debugOut("InsightBorderListener: " + message, debugLevel);
	}

    //////////////////////////////////////////////////////////////////////////
	///
	///	Instance Members
	///

	/** monitors for window bounds.*/
    protected java.awt.Rectangle parentBounds = null;

    /**
     * Either one of the eight compass constants or RESIZE_NONE, where RESIZE_NONE means a plain
     * move. It is set by mousePressed, read by mouseDragged and mouseReleased, and reset to
     * RESIZE_NONE on release; as an int field it also starts at 0.
     */
    protected int resizeDir;

    /**
     * May be null, in which case no begin, end or frame calls are made and mouseDragged changes
     * the window's bounds itself.
     */
    protected javax.swing.DesktopManager manager = null;

    /**
     * The component whose bounds are changed; its parent supplies the limits that dragging is
     * clamped to.
     */
    protected javax.swing.JComponent window = null;

    /**
     * Same object as window when that is an InsightInternalFrame, else null. When null, the title
     * bar, footer bar, toFront, resizable and maximized checks are all skipped.
     */
    protected InsightInternalFrame rdWindow = null;


    //////////////////////////////////////////////////////////////////////////
	///
	///	Instance Constructors
	///
	
	 public InsightBorderListener(javax.swing.JComponent window) {
        // With no desktop manager, drags are applied straight to the window with setBounds or
        // setLocation.
        this(null, window);
    }
	 
    public InsightBorderListener(javax.swing.DesktopManager manager,
                                 javax.swing.JComponent window) {
        this.manager = manager;
        this.window = window;
        // Cached once, so replacing window later would leave rdWindow pointing at the old frame.
        if(window instanceof InsightInternalFrame)
            rdWindow = (InsightInternalFrame)window;
    }


    //////////////////////////////////////////////////////////////////////////
	///
	///	Sorters & Getters
	///

    public javax.swing.DesktopManager getDesktopManager() {
        return manager;
    }

    /** Returns the resize direction for the given mouse event on the window */
    public int getResizeDirection(java.awt.event.MouseEvent e) {
        // The event's x and y are used as they are, so they are only meaningful when the event's
        // source is window itself; both callers check that first.
        return getResizeDirection(window.getSize(),
                                  window.getInsets(),
                                  e.getX(),
                                  e.getY());
    }

	///////////////////////////////////////////////////////////////////////////
	///
	///	Static Methods
	///		

    /** Static method that returns the resize direction for a point */
    public static int getResizeDirection(
            java.awt.Dimension windowSize, java.awt.Insets i,
            int eventX, int eventY){
        // The left strip is tested first, then the right, then the top, then the bottom, so a
        // point in two strips takes the first match. Along each edge, the RESIZE_CORNER_SIZE
        // pixels next to a corner count as that corner. Example: size 200x100 with insets of 4 all
        // round. At (2,10) the point is in the left strip and 10 < 16+4, so the result is
        // NORTH_WEST. At (100,2) the point is only in the top strip, and 100 is neither < 20 nor >
        // 200-16-4 = 180, so the result is NORTH. Anything inside the insets returns RESIZE_NONE.
        if (eventX <= i.left) {
            if (eventY < RESIZE_CORNER_SIZE + i.top) {
                return NORTH_WEST;
            }
            if (eventY > windowSize.height - RESIZE_CORNER_SIZE - i.bottom) {
                return SOUTH_WEST;
            }
            return WEST;
        }
        if (eventX >= windowSize.width - i.right) {
            if (eventY < RESIZE_CORNER_SIZE + i.top) {
                return NORTH_EAST;
            }
            if (eventY > windowSize.height - RESIZE_CORNER_SIZE - i.bottom) {
                return SOUTH_EAST;
            }
            return EAST;
        }
        if (eventY <= i.top) {
            if (eventX < RESIZE_CORNER_SIZE + i.left) {
                return NORTH_WEST;
            }
            if (eventX > windowSize.width - RESIZE_CORNER_SIZE - i.right) {
                return NORTH_EAST;
            }
            return NORTH;
        }
        if (eventY >= windowSize.height - i.bottom) {
            if (eventX < RESIZE_CORNER_SIZE + i.left) {
                return SOUTH_WEST;
            }
            if (eventX > windowSize.width - RESIZE_CORNER_SIZE - i.right) {
                return SOUTH_EAST;
            }
            return SOUTH;
        }
        return RESIZE_NONE;
    }

    /**
     * Convenience that chains getResizeDirection into getCursor for a point.
     */
    public static java.awt.Cursor
            getCursor(java.awt.Dimension windowSize, java.awt.Insets i,
                      int eventX, int eventY){
        return getCursor(
                getResizeDirection(windowSize, i, eventX, eventY));
    }

    public static java.awt.Cursor getCursor(int resizeDirection){
        java.awt.Cursor cursorType = null;
        // RESIZE_NONE and any value that is not a compass direction fall to the default arrow
        // cursor.
        switch (resizeDirection) {
            case NORTH:
                cursorType = java.awt.Cursor.getPredefinedCursor(
                        java.awt.Cursor.N_RESIZE_CURSOR);
                break;

            case NORTH_EAST:
                cursorType = java.awt.Cursor.getPredefinedCursor(
                        java.awt.Cursor.NE_RESIZE_CURSOR);
                break;

            case EAST:
                cursorType = java.awt.Cursor.getPredefinedCursor(
                        java.awt.Cursor.E_RESIZE_CURSOR);
                break;

            case SOUTH_EAST:
                cursorType = java.awt.Cursor.getPredefinedCursor(
                        java.awt.Cursor.SE_RESIZE_CURSOR);
                break;

            case SOUTH:
                cursorType = java.awt.Cursor.getPredefinedCursor(
                        java.awt.Cursor.S_RESIZE_CURSOR);
                break;

            case SOUTH_WEST:
                cursorType = java.awt.Cursor.getPredefinedCursor(
                        java.awt.Cursor.SW_RESIZE_CURSOR);
                break;

            case WEST:
                cursorType = java.awt.Cursor.getPredefinedCursor(
                        java.awt.Cursor.W_RESIZE_CURSOR);
                break;

            case NORTH_WEST:
                cursorType = java.awt.Cursor.getPredefinedCursor(
                        java.awt.Cursor.NW_RESIZE_CURSOR);
                break;

            default:
                cursorType = java.awt.Cursor.getPredefinedCursor(
                        java.awt.Cursor.DEFAULT_CURSOR);
                break;
        }
        return cursorType;
    }

    /**
     * Returns a new Rectangle; currentBounds itself is not changed. mouseDragged always passes the
     * bounds taken at the press, so the deltas are the total pointer travel since the press, not
     * the travel since the last drag event.
     */
    public static java.awt.Rectangle getNextBounds(java.awt.Point newPoint,
                                                   java.awt.Point startPoint,
                                                   java.awt.Rectangle currentBounds,
                                                   java.awt.Dimension min,
                                                   java.awt.Dimension max,
                                                   java.awt.Dimension parentSize,
                                                   int resizeDirection){
        java.awt.Rectangle nextBounds = new java.awt.Rectangle(currentBounds);
        if (currentBounds == null)
            return nextBounds;
        // The deltas are start minus new, so a positive delta means the pointer moved left or up.
        // For the north and west edges the delta is added to the size and subtracted from the
        // position; for the south and east edges it is subtracted from the size, and the position
        // stays fixed.
        int deltaX = startPoint.x - newPoint.x;
        int deltaY = startPoint.y - newPoint.y;
        switch (resizeDirection) {
            // Plain move: the rectangle is shifted by the pointer travel and its size is copied
            // unchanged, with no clamping here.
            case RESIZE_NONE:
                nextBounds.x = currentBounds.x - (startPoint.x - newPoint.x);
                nextBounds.y = currentBounds.y - (startPoint.y - newPoint.y);
                break;

            // Top edge: the delta is first limited so the height stays within min and max, then so
            // y does not go below 0. Example: y=50, h=100, pointer from y 60 to -20 gives
            // deltaY=80. Since 50-80 < 0, deltaY becomes 50, giving y=0 and h=150.
            case NORTH:
                if (currentBounds.height + deltaY < min.height)
                    deltaY = -(currentBounds.height - min.height);
                else if (currentBounds.height + deltaY > max.height)
                    deltaY = max.height - currentBounds.height;

                if (currentBounds.y - deltaY < 0) {
                    deltaY = currentBounds.y;
                }


                nextBounds.y = currentBounds.y - deltaY;
                nextBounds.x = currentBounds.x;
                nextBounds.width = currentBounds.width;
                nextBounds.height = currentBounds.height + deltaY;
                break;

            // Bottom edge: only the height changes, because x and y keep the copied values.
            // Example: y=50, h=100, parent height 200, pointer from 150 to 300 gives deltaY=-150.
            // Since 150+150 > 200, deltaY becomes 150-200 = -50, giving h=150 with the bottom at
            // 200.
            case SOUTH:
                if (currentBounds.height - deltaY < min.height)
                    deltaY = (currentBounds.height - min.height);
                else if (currentBounds.height - deltaY > max.height)
                    deltaY = -(max.height - currentBounds.height);

                if ( (currentBounds.y + currentBounds.height) - deltaY > parentSize.height)
                    deltaY = (currentBounds.y + currentBounds.height) -
                             parentSize.height;

                nextBounds.width = currentBounds.width;
                nextBounds.height = currentBounds.height - deltaY;
                break;

            // Right edge: mirrors the bottom edge on the x axis, keeping the width within min and
            // max and the right side within the parent width.
            case EAST:
                if (currentBounds.width - deltaX < min.width)
                    deltaX = (currentBounds.width - min.width);
                else if (currentBounds.width - deltaX > max.width)
                    deltaX = -(max.width - currentBounds.width);

                if ( (currentBounds.x + currentBounds.width) - deltaX > parentSize.width)
                    deltaX = (currentBounds.x + currentBounds.width) -
                             parentSize.width;

                nextBounds.width = currentBounds.width - deltaX;
                nextBounds.height = currentBounds.height;
                break;

            // Left edge: mirrors the top edge on the x axis, so x stops at 0 and the width grows
            // by however far x moved.
            case WEST:
                if (currentBounds.width + deltaX < min.width) {
                    deltaX = -(currentBounds.width - min.width);
                }
                else if (currentBounds.width + deltaX > max.width) {
                    deltaX = max.width - currentBounds.width;
                }

                if (currentBounds.x - deltaX < 0) {
                    deltaX = currentBounds.x;
                }

                nextBounds.x = currentBounds.x - deltaX;
                nextBounds.y = currentBounds.y;
                nextBounds.width = currentBounds.width + deltaX;
                nextBounds.height = currentBounds.height;
                break;

            // The top-edge rules on y and height are combined with the right-edge rules on width,
            // and x stays fixed.
            case NORTH_EAST:
                if (currentBounds.height + deltaY < min.height) {
                    deltaY = -(currentBounds.height - min.height);
                }
                else if (currentBounds.height + deltaY > max.height) {
                    deltaY = max.height - currentBounds.height;
                }

                if (currentBounds.y - deltaY < 0) {
                    deltaY = currentBounds.y;
                }

                if (currentBounds.width - deltaX < min.width) {
                    deltaX = currentBounds.width - min.width;
                }
                else if (currentBounds.width - deltaX > max.width) {
                    deltaX = -(max.width - currentBounds.width);
                }

                if ((currentBounds.x + currentBounds.width) - deltaX >
                    parentSize.width) {
                    deltaX = (currentBounds.x + currentBounds.width) -
                             parentSize.width;
                }

                nextBounds.x = currentBounds.x;
                nextBounds.y = currentBounds.y - deltaY;
                nextBounds.width = currentBounds.width - deltaX;
                nextBounds.height = currentBounds.height + deltaY;
                break;

            // Only width and height change, so the top-left corner stays where it was.
            case SOUTH_EAST:
                if (currentBounds.width - deltaX < min.width) {
                    deltaX = currentBounds.width - min.width;
                }
                else if (currentBounds.width - deltaX > max.width) {
                    deltaX = -(max.width - currentBounds.width);
                }

                if ((currentBounds.x + currentBounds.width) - deltaX >
                    parentSize.width) {
                    deltaX = (currentBounds.x + currentBounds.width) -
                             parentSize.width;
                }

                if (currentBounds.height - deltaY < min.height) {
                    deltaY = currentBounds.height - min.height;
                }
                else if (currentBounds.height - deltaY > max.height) {
                    deltaY = -(max.height - currentBounds.height);
                }

                if ( (currentBounds.y + currentBounds.height) - deltaY >
                    parentSize.height) {
                    deltaY = (currentBounds.y + currentBounds.height) -
                             parentSize.height;
                }

                nextBounds.width = currentBounds.width - deltaX;
                nextBounds.height = currentBounds.height - deltaY;
                break;

            // The bottom-edge rules on height are combined with the left-edge rules on x and
            // width, and y stays fixed.
            case SOUTH_WEST:
                if (currentBounds.height - deltaY < min.height) {
                    deltaY = currentBounds.height - min.height;
                }
                else if (currentBounds.height - deltaY > max.height) {
                    deltaY = -(max.height - currentBounds.height);
                }

                if ( (currentBounds.y + currentBounds.height) - deltaY >
                    parentSize.height) {
                    deltaY = (currentBounds.y + currentBounds.height) -
                             parentSize.height;
                }

                if (currentBounds.width + deltaX < min.width) {
                    deltaX = -(currentBounds.width - min.width);
                }
                else if (currentBounds.width + deltaX > max.width) {
                    deltaX = max.width - currentBounds.width;
                }

                if (currentBounds.x - deltaX < 0) {
                    deltaX = currentBounds.x;
                }

                nextBounds.x = currentBounds.x - deltaX;
                nextBounds.y = currentBounds.y;
                nextBounds.width = currentBounds.width + deltaX;
                nextBounds.height = currentBounds.height - deltaY;
                break;

            // The left-edge rules and the top-edge rules are applied on each axis independently,
            // so both x and y can move.
            case NORTH_WEST:
                if (currentBounds.width + deltaX < min.width) {
                    deltaX = -(currentBounds.width - min.width);
                }
                else if (currentBounds.width + deltaX > max.width) {
                    deltaX = max.width - currentBounds.width;
                }

                if (currentBounds.x - deltaX < 0) {
                    deltaX = currentBounds.x;
                }

                if (currentBounds.height + deltaY < min.height) {
                    deltaY = -(currentBounds.height - min.height);
                }
                else if (currentBounds.height + deltaY > max.height) {
                    deltaY = max.height - currentBounds.height;
                }

                if (currentBounds.y - deltaY < 0) {
                    deltaY = currentBounds.y;
                }

                nextBounds.x = currentBounds.x - deltaX;
                nextBounds.y = currentBounds.y - deltaY;
                nextBounds.width = currentBounds.width + deltaX;
                nextBounds.height = currentBounds.height + deltaY;
                break;
        }

        // A direction outside the listed cases returns an unchanged copy of currentBounds.
        return nextBounds;
    }


    //////////////////////////////////////////////////////////////////////////
	///
	///	Event Handlers
	///
	
    public void mouseClicked(java.awt.event.MouseEvent e) {}

    /**
     * The end call is chosen from the resizeDir stored at the press, so a resize that was started
     * is ended as a resize.
     */
    public void mouseReleased(java.awt.event.MouseEvent e) {
        //Now we are not dragging!
        if (getDesktopManager() != null) {
            if (resizeDir == RESIZE_NONE) {
                getDesktopManager().endDraggingFrame(window);
            }
            else {
                getDesktopManager().endResizingFrame(window);
            }
        }
        // Clearing startingBounds is what makes later drags return at once until the next press.
        _x = 0;
        _y = 0;
        __x = 0;
        __y = 0;
        startingBounds = null;
        resizeDir = RESIZE_NONE;
    }

    /**
     * Both the root-converted point (_x, _y) and the point in the source's own coordinates (__x,
     * __y) are kept. The first is the origin for drag deltas; the second is used to clamp the grab
     * point during drags.
     */
    public void mousePressed(java.awt.event.MouseEvent e) {
        //store the bounds of the component when dragging &
        //resizing start.
        parentBounds = window.getParent().getBounds();
        // The drag handler converts its points the same way, so presses and drags on different
        // child components are measured in one shared coordinate space.
        java.awt.Point p =
            javax.swing.SwingUtilities.convertPoint
            ( (java.awt.Component)e.getSource(), e.getX(), e.getY(), null);

        __x = e.getX();
        __y = e.getY();
        _x = p.x;
        _y = p.y;

        // Taken before any handling branch, so every press, including one on a child component,
        // enables dragging.
        startingBounds = window.getBounds();

        //rdWindow is null when the window is not an InsightInternalFrame,
        //so we fall back to the default behavior.
        if (rdWindow != null) {
            // Pressing anywhere on the frame raises it, even when no drag follows.
            rdWindow.toFront();
            // The title bar, the footer bar and non-resizable frames always start a plain move,
            // whatever border zone the pointer is in.
            if (rdWindow.isResizable() == false ||
                e.getSource() == rdWindow.getTitleBar() ||
                e.getSource() == rdWindow.getFooterBar()) {
                resizeDir = RESIZE_NONE;
                if (getDesktopManager() != null)
                    getDesktopManager().beginDraggingFrame(window);
                return;
            }
        }

        // Only a press on the window itself chooses a direction. A press on another source makes
        // no manager call, but resizeDir is still RESIZE_NONE from the last release, so a
        // following drag moves the window.
        if (e.getSource() == window) {
            resizeDir = getResizeDirection(e);
            if (resizeDir == RESIZE_NONE) {
                if (getDesktopManager() != null)
                    getDesktopManager().beginDraggingFrame(window);
            }
            else {
                if (getDesktopManager() != null)
                    getDesktopManager().beginResizingFrame(window, resizeDir);
            }
        }
    }

    /**
     * Needs a preceding mousePressed to set startingBounds and the press points.
     */
    public void mouseDragged(java.awt.event.MouseEvent e) {
        //nothing to do unless a press started a drag or resize
        if (startingBounds == null) {
            return;
        }

        //rdWindow is null when the window is not an InsightInternalFrame,
        //so we fall back to the default behavior.
        if (rdWindow != null && rdWindow.isMaximized()) {
            return;
        }

        //gets the next point user has clicked
        java.awt.Point newPoint =
            javax.swing.SwingUtilities.convertPoint
            ( (java.awt.Component)e.getSource(), e.getX(), e.getY(), null);

        // The window's own minimum, maximum and parent size are read fresh on every drag event, so
        // changes to them during a drag take effect at once.
        java.awt.Dimension min = window.getMinimumSize();

        java.awt.Dimension max = window.getMaximumSize();

        java.awt.Dimension s = window.getParent().getSize();

        //get the new rectangle that shows new bounds of the window
        java.awt.Rectangle nextBounds = getNextBounds(newPoint,
            new java.awt.Point(_x, _y),
            startingBounds,
            min,
            max,
            s,
            resizeDir);

        // The clamps below keep the grabbed point inside the parent. Example: pressed at __x=30
        // with a left inset of 4, x cannot go below -34. In a parent 800 wide with a right inset
        // of 4, x cannot exceed 800-30-4 = 766. The same holds vertically.
        java.awt.Insets i = window.getInsets();
        int pWidth = s.width;
        int pHeight = s.height;

        if (nextBounds.x + i.left <= -__x) {
            nextBounds.x = -__x - i.left;
        }

        if (nextBounds.y + i.top <= -__y) {
            nextBounds.y = -__y - i.top;
        }

        if (nextBounds.x + __x + i.right > pWidth) {
            nextBounds.x = pWidth - __x - i.right;
        }

        if (nextBounds.y + __y + i.bottom > pHeight) {
            nextBounds.y = pHeight - __y - i.bottom;
        }

        // Sizes are clamped again here because a plain move copies the starting size unchanged,
        // and that size may lie outside the current min and max.
        if (nextBounds.width < min.width) {
            nextBounds.width = min.width;
        }

        if (nextBounds.height < min.height) {
            nextBounds.height = min.height;
        }

        if (nextBounds.width > max.width) {
            nextBounds.width = max.width;
        }

        if (nextBounds.height > max.height) {
            nextBounds.height = max.height;
        }

        boolean windowResized = false, windowRelocated = false;

        // Resizing takes precedence: if the size changed, the location change goes with
        // resizeFrame and dragFrame is not called.
        // Compared with the frame's current bounds, so a return to the starting bounds is applied.
        windowResized =
            (nextBounds.width != window.getWidth() ||
             nextBounds.height != window.getHeight()) ? true : false;

        windowRelocated =
            (nextBounds.x != window.getX() || nextBounds.y != window.getY()) ?
            true : false;

        //// NOTE: If current window is not resizable and it's resize direction is not
        //          RESIZE_NONE(i.e corners or edges), resize action must return immediately without
        //          any change.
        if (windowResized) {
            //Don't enlarge if can't resize
            if (rdWindow != null && rdWindow.isResizable() == false)
                return;

            // resizeFrame receives the location as well, which covers the north and west cases
            // where the origin moves along with the size.
            if (getDesktopManager() != null) {
                getDesktopManager().resizeFrame(window,
                                                nextBounds.x,
                                                nextBounds.y,
                                                nextBounds.width,
                                                nextBounds.height);
            }
            else {
                window.setBounds(nextBounds);
            }

        }
        else if (windowRelocated) {
            // Reached only when the size is unchanged, so only the location is passed on.
            if (getDesktopManager() != null) {
                getDesktopManager().dragFrame(window, nextBounds.x, nextBounds.y);
            }
            else {
                window.setLocation(nextBounds.x, nextBounds.y);
            }
        }
    }

    /**
     * Non-resizable frames never show resize cursors.
     */
    public void mouseMoved(java.awt.event.MouseEvent e) {
        //rdWindow is null when the window is not an InsightInternalFrame,
        //so we fall back to the default behavior.
        if (rdWindow != null && rdWindow.isResizable() == false)
            return;
        // Events from child components are ignored, because their coordinates would be tested
        // against the window's border zones.
        if (e.getSource() == window) {
            window.setCursor(getCursor(getResizeDirection(e)));
        }
    }

    /**
     * The arrow cursor is restored on leaving, whether or not the frame is resizable.
     */
    public void mouseExited(java.awt.event.MouseEvent e) {
        window.setCursor(getCursor(RESIZE_NONE));
    }

}
