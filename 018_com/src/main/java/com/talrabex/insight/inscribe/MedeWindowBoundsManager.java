/*
 * Turns mouse events on a MedeInternalFrame into moves and resizes, with cursor, status-bar and
 * icon feedback. A press records the starting bounds and pointer position and, when the frame is a
 * MedeWindow, starts a drag or resize on the desktop manager. Each drag event derives new bounds
 * from those recorded values, and a release ends the drag or resize. Presses on the window's size
 * control take a separate path that grows the window from its top-left corner and toggles the
 * window's resizing flag. The resize direction stored at press time is read by drag and release,
 * so events are expected in the order press, drags, release.
 */
package com.talrabex.insight.inscribe;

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
 * This class is a simple MouseListener/MouseMotionListener class for
 * a MedeInternalFrame. It provides for dragging frame movement and frame
 * resizing.
 */
public class MedeWindowBoundsManager implements MouseInputListener
{
    public static void debugOut(String s)
    {   debugOut(s, Debug.MEDIUM);
    }

	public static void debugOut(String s, int threshold)
    {   Debug.debugOut("MedeWindowBoundsManager: " + s, threshold);
    }

    /**
     * The frame being moved or resized; every handler reads it.
     */
    protected MedeInternalFrame internalFrame = null;
    /**
     * Set only when the frame passed to the constructor is a MedeWindow; when null,
     * desktop-manager calls, title-bar clamping and status-bar messages are skipped and bounds are
     * set on the component directly.
     */
    protected MedeWindow window = null;

    /** X coordinate of where the drag started */
    protected int startX;

    /** Y coordinate of where the drag started */
    protected int startY;

    /** Flag to indicate if we're resizing the window */
    protected boolean resizing = false;

    /** Direction to resize the window */
    protected int resizeDirection = 0;

    /** Rectangle defining the bounds of the frame at the start of a resize */
    protected Rectangle startingBounds = new Rectangle(0, 0, 0, 0);

    /** Event and parent coordinates at the start of a drag */
    protected int eventX;
    /**
     * eventX and eventY stay in the source's coordinates, while parentX and parentY hold the same
     * press point converted so mouseDragged can compare it with later points converted the same
     * way.
     */
    protected int eventY;
    protected int parentX;
    protected int parentY;

    /**
     * Create the listener and link it to the given internal frame
     */
    public MedeWindowBoundsManager(MedeInternalFrame f)
    {   super();

        this.internalFrame = f;
        if (f instanceof MedeWindow)
        {   this.window = (MedeWindow)f;
        }
    }


    /**
     * A double-click counts only when the window itself is the source and the point falls inside
     * the title bar's bounds; maximizing goes through the maximize button's action via doClick.
     */
    public void mouseClicked(MouseEvent evt)
    {
        /**
         * This method is here to watch for doubleclicking of the
         * MedeWindow's title bar; under such circumstances, we should maximize
         * the window, if it's maximizable.
         */

        if ((this.window != null) && (evt.getSource() == this.window))
        {
            if ((evt.getClickCount() > 1) && this.window.getTitleBar().getBounds().contains(evt.getX(), evt.getY()))
            {
                if (this.window.isMaximizable() && !this.window.isMaximized())
                {
                    this.window.getMaximizeButton().doClick();
                }
            }
        }

        return;
    }

    /**
     * <code>mouseEntered</code> is a method from MouseListener interface.
     * It is invoked when the mouse enters a component.
     *
     * @param	e		the mouse event
     */
    public void mouseEntered(MouseEvent e)
    {
        // Only a MedeWindow's size control reacts on entry, and a maximized window shows no resize
        // hint.
        if ((this.window != null) && (e.getSource() == this.window.getSizeControl()))
        {
            // A maximized window can't be resized
            if (this.window.isMaximized())
            {
                return;
            }

            this.window.getWorkspace().getStatusBar().tempStatus(MedeResources.MEDE_WINDOW_RESIZE_CAPTION + this.window.getTitle());
            this.window.setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));

            // The rollover icon is set only when the size control is a JLabel or JButton; other
            // component types keep their icon.
            if (this.window.getSizeControl() instanceof JLabel)
            {
                ((JLabel)this.window.getSizeControl()).setIcon(MedeWindow.ROLLOVER_SIZE_CONTROL);
            }
            else if (this.window.getSizeControl() instanceof JButton)
            {
                ((JButton)this.window.getSizeControl()).setIcon(MedeWindow.ROLLOVER_SIZE_CONTROL);
            }
        }

        return;
    }

    /**
     * <code>mouseExited</code> is a method from MouseListener interface.
     * It is invoked when the mouse exits a component.
     *
     * @param	evt	the mouse event
     */
    public void mouseExited(MouseEvent evt)
    {
        // Leaving any watched component restores the real status text; leaving the size control
        // also resets the window cursor and its passive icon.
        if (this.window != null)
        {

            if (evt.getSource() == this.window.getSizeControl())
            {
                this.window.getWorkspace().getStatusBar().refreshRealStatus();
                this.window.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

                if (this.window.getSizeControl() instanceof JLabel)
                {
                    ((JLabel)this.window.getSizeControl()).setIcon(MedeWindow.PASSIVE_SIZE_CONTROL);
                }
                else if (this.window.getSizeControl() instanceof JButton)
                {
                    ((JButton)this.window.getSizeControl()).setIcon(MedeWindow.PASSIVE_SIZE_CONTROL);
                }
            }
            else
            {
                this.window.getWorkspace().getStatusBar().refreshRealStatus();
            }
        }

        // Runs even when window is null, so a plain frame also drops any resize cursor set in
        // mouseMoved; direction 0 is the value used for a move.
        this.internalFrame.getComponent().setCursor(BorderListener.getCursor(0));

        return;
    }

    /**
     * <code>mousePressed</code> is a method from MouseListener interface.
     * It is invoked when the mouse is pressed over a component.
     * It initializes the desktop manager for a user initiated
     * drag and resize of the frame.
     *
     * @param	evt	the mouse event
     */
    public void mousePressed(MouseEvent evt)
    {
        // Raising the frame first means the drag or resize acts on the front frame.
        this.internalFrame.toFront();

		// A non-resizable frame gets direction 0, so a press on its border is treated as a move.
		if (this.internalFrame.isResizable())
        {
            this.resizeDirection = BorderListener.getResizeDirection(this.internalFrame.getComponent().getSize(),
                                                       this.internalFrame.getComponent().getInsets(),
                                                       evt.getX(),
                                                       evt.getY());
        }
        else
        {
            this.resizeDirection = 0;
        }

        // The size-control path records only the press point in size-control coordinates and the
        // window bounds; no desktop-manager drag is begun here, and mouseReleased does not end one
        // on this path either.
        if ((this.window != null) && (evt.getSource() == this.window.getSizeControl()))
        {
            this.startX = evt.getX();
            this.startY = evt.getY();

            this.startingBounds = this.window.getBounds();
            this.window.resizing = true;
        }
        else
        {
            // Direction 0 begins a drag and any other value begins a resize in that direction;
            // mouseReleased repeats this test on the stored direction to call the matching end
            // method.
            if (this.resizeDirection == 0)
            {
                if (this.window != null)
                {
                    this.window.getDesktopPane().getDesktopManager().beginDraggingFrame(this.window);
                }
            }
            else
            {
                if (this.window != null)
                {
                    this.window.getDesktopPane().getDesktopManager().beginResizingFrame(this.window, this.resizeDirection);
                }
            }

            Point p;
            // With no parent the point is converted into the frame component's space; otherwise
            // passing null converts it into the source's root component space, the same conversion
            // mouseDragged applies to later points.
            if (((Component)evt.getSource()).getParent() == null)
            {
                p = SwingUtilities.convertPoint((Component)evt.getSource(),
                                                evt.getX(),
                                                evt.getY(),
                                                this.internalFrame.getComponent());
            }
            else
            {
                p = SwingUtilities.convertPoint(
                                                (Component)evt.getSource(),
                                                evt.getX(),
                                                evt.getY(),
                                                null);
            }

            this.eventX = evt.getX();
            this.eventY = evt.getY();

            this.parentX = p.x;
            this.parentY = p.y;

            // These bounds are the base from which mouseDragged computes each new rectangle; on
            // this path they are not refreshed during the drag.
            this.startingBounds = this.internalFrame.getComponent().getBounds();
        }

        return;
    }

    public void mouseReleased(MouseEvent evt)
    {
        // Releases off the size control close whatever mousePressed opened, chosen by the
        // direction stored at press; a release on the size control only clears the window's
        // resizing flag.
        if ((this.window == null) || (evt.getSource() != this.window.getSizeControl()))
        {
            if (this.resizeDirection == 0)
            {
                if (this.window != null)
                {
                    this.window.getDesktopPane().getDesktopManager().endDraggingFrame(this.window);
                }
            }
            else
            {
                if (this.window != null)
                {
                    this.window.getDesktopPane().getDesktopManager().endResizingFrame(this.window);
                }
            }
        }
        else
        {
            this.window.resizing = false;
        }

        return;
    }

    /**
     * <code>mouseMoved</code> is a method from MouseMotionListener interface.
     * It is invoked when the mouse enters a component and moves in it.
     *
     * @param	evt 	the mouse event
     */
    public void mouseMoved(MouseEvent evt)
    {
        // The size control is skipped here; its cursor and status text come from mouseEntered.
        if ((this.window != null) && (evt.getSource() == this.window.getSizeControl()))
        {
            return;
        }

        // A maximized frame gets no cursor or status changes while the pointer moves.
        if (!this.internalFrame.isMaximized())
        {
            if (this.internalFrame.isResizable())
            {
                int direction = BorderListener.getResizeDirection(this.internalFrame.getComponent().getSize(),
                                                                  this.internalFrame.getComponent().getInsets(),
                                                                  evt.getX(),
                                                                  evt.getY());

                // The cursor follows the border region under the pointer, and the caption says
                // move for direction 0 and resize otherwise; a non-resizable window always shows
                // the move caption.
                this.internalFrame.getComponent().setCursor(BorderListener.getCursor(direction));

                if (direction == 0)
                {
                    if (this.window != null)
                    {
                        this.window.getWorkspace().getStatusBar().tempStatus(MedeResources.MEDE_WINDOW_MOVE_CAPTION + this.window.getTitle());
                    }
                }
                else if (this.window != null)
                {
                    this.window.getWorkspace().getStatusBar().tempStatus(MedeResources.MEDE_WINDOW_RESIZE_CAPTION + this.window.getTitle());
                }
            }
            else if (this.window != null)
            {
                this.window.getWorkspace().getStatusBar().tempStatus(MedeResources.MEDE_WINDOW_MOVE_CAPTION + this.window.getTitle());
            }
        }

        return;
    }

    /**
     * <code>mouseDragged</code> is a method from MouseMotionListener interface.
     * It is invoked when the mouse button is pressed over a component
     * and mouse is moved outside the component
     * This is the meat of the class -- it does the bounds calculations
     * for resize and move operations.
     *
     * @param	evt	the mouse event
     */
    public void mouseDragged(MouseEvent evt)
    {
        int newW;
        int newH;
        Point p;

        // Maximized frames ignore drags entirely.
        if (this.internalFrame.isMaximized())
        {
            return;
        }

        if ((this.window != null) && (evt.getSource() == this.window.getSizeControl()))
        {
            // The new size is the starting size plus the pointer's offset from the press point;
            // for example a 300 by 200 window pressed at (10, 10) and dragged to (40, 25) gives
            // 330 by 215.
            newW = this.startingBounds.width + (evt.getX() - this.startX);
            newH = this.startingBounds.height + (evt.getY() - this.startY);

            // The size is first raised to the window's minimum, then cut so the right and bottom
            // edges stay on the desktop: with the window at x 400 on a 600 wide desktop, a width
            // of 330 becomes 200.
            Dimension actualMin = this.window.getMinimumSize();
            if (newW < actualMin.width)
            {
                newW = actualMin.width;
            }

            if (newH < actualMin.height)
            {
                newH = actualMin.height;
            }

            if ((this.startingBounds.x + newW) > this.window.getWorkspace().getDesktop().getWidth())
            {
                newW = this.window.getWorkspace().getDesktop().getWidth() - this.startingBounds.x;
            }

            if ((this.startingBounds.y + newH) > this.window.getWorkspace().getDesktop().getHeight())
            {
                newH = this.window.getWorkspace().getDesktop().getHeight() - this.startingBounds.y;
            }

            // The top-left corner stays at the starting position, and the desktop manager is
            // called only when the size actually changed.
            if ((newW != this.startingBounds.width) || (newH != this.startingBounds.height))
            {
                this.window.getDesktopPane().getDesktopManager().resizeFrame(this.window, this.startingBounds.x, this.startingBounds.y, newW, newH);
            }

            // Refreshing the base bounds makes the next event's offset from the unchanged startX
            // and startY apply to the size just set rather than to the size at press time.
            this.startingBounds = this.window.getBounds();
        }
        else
        {
            // Converted like parentX and parentY were in mousePressed when the source has a
            // parent, so both points share one space for getNextBounds.
            p = SwingUtilities.convertPoint((Component)evt.getSource(), evt.getX(), evt.getY(), null);

            Dimension min = this.internalFrame.getComponent().getMinimumSize();
            Dimension max = this.internalFrame.getComponent().getMaximumSize();
            Dimension containerSize = this.internalFrame.getComponent().getParent().getSize();
            // BorderListener derives the candidate rectangle from the current and press points,
            // the starting bounds, the size limits, the parent size and the stored direction.
            Rectangle r = BorderListener.getNextBounds(p, new Point(this.parentX, this.parentY),
                                           this.startingBounds,
                                           min,
                                           max,
                                           containerSize,
                                           this.resizeDirection);

			if (this.window != null)
            {
                // For a MedeWindow only the title bar must stay on the desktop: on a 500 high
                // desktop with a 20 high title bar, a y of 490 becomes 480, and the rest of the
                // window may extend past the right or bottom edge.
                if ((r.y + this.window.getTitleBar().getHeight()) > this.window.getWorkspace().getDesktop().getHeight())
                {
                    r.y = this.window.getWorkspace().getDesktop().getHeight() - this.window.getTitleBar().getHeight();
                }

                if ((r.x + this.window.getTitleBar().getWidth()) > this.window.getWorkspace().getDesktop().getWidth())
                {
                    r.x = this.window.getWorkspace().getDesktop().getWidth() - this.window.getTitleBar().getWidth();
                }
			}
			else
            {
                // A plain frame is kept wholly inside its parent by moving it up or left; a 100
                // high frame at y 450 in a 500 high parent moves to y 400.
                if (((r.y+r.height) > this.internalFrame.getComponent().getParent().getHeight()))
                {
                    r.y = this.internalFrame.getComponent().getParent().getHeight() - r.height;
                }

                if (((r.x+r.width) > this.internalFrame.getComponent().getParent().getWidth()))
                {
                    r.x = this.internalFrame.getComponent().getParent().getWidth() - r.width;
                }
            }

            // Clamping to zero last means the top and left edges win when the frame or title bar
            // is larger than the space available.
            if (r.y < 0)
            {
                r.y = 0;
            }

            if (r.x < 0)
            {
                r.x = 0;
            }

            // A size change on a resizable frame takes priority and also carries the new location;
            // otherwise a move is applied only when the location differs, so an unchanged
            // rectangle causes no call.
            boolean sizeOK = ((r.width != this.startingBounds.width) || (r.height != this.startingBounds.height));
            boolean locOK = ((r.x != this.startingBounds.x) || (r.y != this.startingBounds.y));

            if (sizeOK && this.internalFrame.isResizable())
            {
                if (this.window != null)
                {
                    this.window.getDesktopPane().getDesktopManager().resizeFrame(this.window, r.x, r.y, r.width, r.height);
                }
                else
                {
                    // Without a desktop manager the bounds go straight to the component, which is
                    // laid out again at once because its size changed.
                    this.internalFrame.getComponent().setBounds(r);
                    this.internalFrame.getComponent().doLayout();
                }
            }
            else if (locOK)
            {
                if (this.window != null)
                {
                    this.window.getDesktopPane().getDesktopManager().dragFrame(this.window, r.x, r.y);
                }
                else
                {
                    this.internalFrame.getComponent().setLocation(r.x, r.y);
                }
            }
        }

        return;
    }
}
