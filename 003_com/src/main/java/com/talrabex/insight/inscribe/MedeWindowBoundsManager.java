/*
 * Drives moving and resizing of an internal frame from mouse events, and updates cursors and
 * status-bar captions as the pointer moves. mousePressed brings the frame to the front and decides
 * between a drag and a resize from where the press fell. It then tells the desktop manager which
 * one has begun, and records the press point and starting bounds. mouseDragged computes and clamps
 * new bounds from those recorded values, and mouseReleased ends the operation. Presses on a
 * MedeWindow's size control take a separate path that adds the pointer's offset to the width and
 * height, flagged through window.resizing. When the frame is not a MedeWindow, window stays null
 * and bounds are set on the component directly.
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
 *	Handles mouse input for moving and resizing a MedeInternalFrame, keeping
 * the frame within the bounds of its parent or the workspace desktop.
 */
public class MedeWindowBoundsManager
	implements MouseInputListener
{

	/**
	 *	Prints a debug message prefixed with the class name.
	 *
	 *  @param	aString			The string to print
	 */
	public static void debugOut( String aString )
	{
		debugOut(aString, 2);
	}

	public static void debugOut( String aString, int debugLevel )
	{
		Debug.debugOut("MedeWindowBoundsManager: "+aString, debugLevel);
	}

	protected MedeInternalFrame internalFrame = null;
    protected MedeWindow window = null;

    /** the beginning x-coordinate of the drag-left press of the primary mouse button */
    protected int startX;

    /** the beginning y-coordinate of the drag-left press of the primary mouse button */
    protected int startY;

    protected boolean resizing = false;

	/**
	 * Zero means a move; any other value is a resize direction from BorderListener. It is set on
	 * each press and read on drag and release.
	 */
	protected int resizeDirection = 0;
	/**
	 * Bounds at the press; on the size-control path it is refreshed after every drag step.
	 */
	protected Rectangle startingBounds = new Rectangle(0,0,0,0);
	/**
	 * Press point in the source component's coordinates; parentX/parentY hold the same point
	 * converted, and serve as the drag origin.
	 */
	protected int eventX;
	protected int eventY;
	protected int parentX;
	protected int parentY;

	public MedeWindowBoundsManager(MedeInternalFrame internalFrame)
	{
		this.internalFrame = internalFrame;
        // Stays null for frames that are not MedeWindows, so every desktop-manager and status-bar
        // call below is skipped for them.
        if( internalFrame instanceof MedeWindow )
            window = (MedeWindow) internalFrame;
	}

    @Override
	public void mouseClicked(MouseEvent evt)
	{
        if( window != null )
        {
            // A double-click inside the title bar maximizes the window by clicking its maximize
            // button, but only if it can be maximized and is not already maximized.
            if( evt.getSource() == window && evt.getClickCount() > 1 &&
                            window.getTitleBar().getBounds().contains(evt.getX(), evt.getY()) )
            {
                if( window.isMaximizable() && !window.isMaximized() )
                    window.getMaximizeButton().doClick();
            }
        }
	}

    @Override
	public void mouseEntered(MouseEvent evt)
	{
        if (window != null)
        {
            if( evt.getSource() == window.getSizeControl())
            {
                // A maximized window shows no resize caption, cursor or rollover icon.
                if( window.isMaximized() )
                    return;

                // Caption plus window title; mouseExited restores the real status with
                // refreshRealStatus.
                window.getWorkspace().getStatusBar().tempStatus(MedeResources.MEDE_WINDOW_RESIZE_CAPTION
                        + window.getTitle());
                window.setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));

                // The size control may be a label or a button; any other type keeps its icon.
                if (window.getSizeControl() instanceof JLabel)
                {
                    ((JLabel) window.getSizeControl()).setIcon(MedeWindow.ROLLOVER_SIZE_CONTROL);
                }
                else if (window.getSizeControl() instanceof JButton)
                {
                    ((JButton) window.getSizeControl()).setIcon(MedeWindow.ROLLOVER_SIZE_CONTROL);
                }
            }
        }
	}

    @Override
	public void mouseExited(MouseEvent evt) 
	{
        if( window != null )
        {
            if( evt.getSource() == window.getSizeControl())
            {
                window.getWorkspace().getStatusBar().refreshRealStatus();

                window.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

                if (window.getSizeControl() instanceof JLabel)
                {
                    ((JLabel) window.getSizeControl()).setIcon(MedeWindow.PASSIVE_SIZE_CONTROL);
                }
                else if (window.getSizeControl() instanceof JButton)
                {
                    ((JButton) window.getSizeControl()).setIcon(MedeWindow.PASSIVE_SIZE_CONTROL);
                }
            }
            else
            {
                window.getWorkspace().getStatusBar().refreshRealStatus();
            }
        }

		// The cursor is reset for every frame on exit, including frames that are not MedeWindows.
		internalFrame.getComponent().setCursor(BorderListener.getCursor(0));
	}

    @Override
	public void mousePressed(MouseEvent evt)
	{
        Point parentPoint;

		// Raised first, so the pressed frame is on top before any move or resize starts.
		internalFrame.toFront();

		if( internalFrame.isResizable() )
		{
			resizeDirection = BorderListener.getResizeDirection(internalFrame.getComponent().getSize(),
				internalFrame.getComponent().getInsets(), evt.getX(), evt.getY());
		}
		else
		{
			// Non-resizable frames always get 0, so any press on them starts a move.
			resizeDirection = 0;
		}

        // A press on the size control records the control-relative point and the window bounds,
        // then returns before any desktop-manager begin call; mouseReleased skips the matching end
        // call.
        if( window != null && evt.getSource() == window.getSizeControl() )
        {
			startX = evt.getX();
			startY = evt.getY();
			startingBounds = window.getBounds();
            window.resizing = true;
            return;
        }

		if (resizeDirection == 0)
		{
            if( window != null )
                window.getDesktopPane().getDesktopManager().beginDraggingFrame(window);
		}
		else
		{
            if( window != null )
                window.getDesktopPane().getDesktopManager().beginResizingFrame(window, resizeDirection);
		}


		// A source without a parent is converted into the frame's coordinates; otherwise
		// convertPoint with a null destination converts into the source's root component, the same
		// space mouseDragged uses.
		if (((Component) evt.getSource()).getParent() == null)	// It's a container (from the tiler).
		{
			parentPoint = SwingUtilities.convertPoint( (Component) evt.getSource(),
				evt.getX(), evt.getY(), internalFrame.getComponent());
		}
		else
		{
			parentPoint = SwingUtilities.convertPoint( (Component) evt.getSource(),
				evt.getX(), evt.getY(), null);
		}

		eventX = evt.getX();
		eventY = evt.getY();
		parentX = parentPoint.x;
		parentY = parentPoint.y;
		// Recorded after the begin call, so it is the bounds the drag starts from.
		startingBounds = internalFrame.getComponent().getBounds();
	}

    @Override
	public void mouseReleased(MouseEvent evt)
	{
        // Only clears the flag, because no begin call was made for a size-control press.
        if( window != null && evt.getSource() == window.getSizeControl() )
        {
            window.resizing = false;
            return;
        }

		// Chooses the same branch as mousePressed did, so every begin call is paired with its end
		// call.
		if(resizeDirection == 0)
		{
            if( window != null )
                window.getDesktopPane().getDesktopManager().endDraggingFrame(window);
		}
		else
		{
            if( window != null )
                window.getDesktopPane().getDesktopManager().endResizingFrame(window);
		}
	}

    @Override
	public void mouseMoved(MouseEvent evt)
	{
        // The size control's cursor and caption are handled in mouseEntered and mouseExited.
        if( window != null && evt.getSource() == window.getSizeControl() )
            return;

        if( internalFrame.isMaximized() )
            return;

		if( internalFrame.isResizable() )
		{
			// The cursor follows the border zone under the pointer; direction 0 shows the move
			// caption and any other direction shows the resize caption.
			int direction = BorderListener.getResizeDirection(internalFrame.getComponent().getSize(),
				internalFrame.getComponent().getInsets(), evt.getX(), evt.getY() );
			internalFrame.getComponent().setCursor(BorderListener.getCursor(direction));
            if(direction == 0)
            {
                if( window != null )
                    window.getWorkspace().getStatusBar().tempStatus(MedeResources.MEDE_WINDOW_MOVE_CAPTION +
                            window.getTitle());
            }
            else
            {
                if( window != null )
                    window.getWorkspace().getStatusBar().tempStatus(MedeResources.MEDE_WINDOW_RESIZE_CAPTION +
                            window.getTitle());
            }
		}
		else
		{
            if( window != null )
                window.getWorkspace().getStatusBar().tempStatus(MedeResources.MEDE_WINDOW_MOVE_CAPTION +
                        window.getTitle());
        }
	}

    @Override
	public void mouseDragged(MouseEvent e) 
	{
        // A maximized frame ignores drags entirely.
        if( internalFrame.isMaximized() )
            return;

        if( window != null && e.getSource() == window.getSizeControl() )
        {
            // Example: width 300, startX 5, event x 15 gives w 310. Because startingBounds is
            // refreshed below, each offset is added to the current size rather than to the size at
            // the press.
            int w = startingBounds.width + (e.getX() - startX);
            int h = startingBounds.height + (e.getY() - startY);

            Dimension min = window.getMinimumSize();
            // The minimum size is applied first, so the desktop-edge clamp that follows overrides
            // it when the two conflict.
            if( w < min.width )
                w = min.width;
            if( h < min.height )
                h = min.height;
            // Example: x 700 on a desktop 1000 wide with w 350 gives w 300, so the right edge
            // stays on the desktop.
            if( startingBounds.x + w > window.getWorkspace().getDesktop().getWidth() )
                w = window.getWorkspace().getDesktop().getWidth() - startingBounds.x;
            if( startingBounds.y + h > window.getWorkspace().getDesktop().getHeight() )
                h = window.getWorkspace().getDesktop().getHeight() - startingBounds.y;

            // No resize call is made when the size has not changed.
            if( w != startingBounds.width || h != startingBounds.height )
                window.getDesktopPane().getDesktopManager().resizeFrame( window, startingBounds.x,
                        startingBounds.y, w, h );
            startingBounds = window.getBounds();
            return;
        }

		// Root-component coordinates, matching parentX/parentY recorded at the press.
		Point parentMousePoint = SwingUtilities.convertPoint( (Component) e.getSource(),
			e.getX(), e.getY(), null);

		Point parentFrameStart = new Point(parentX, parentY);

		// get current min and max sizes
		Dimension min = internalFrame.getComponent().getMinimumSize();
		Dimension max = internalFrame.getComponent().getMaximumSize();
		Dimension s = internalFrame.getComponent().getParent().getSize();

		// New bounds from the current pointer, the press point, the starting bounds, the size
		// limits, the parent size and the resize direction.
		Rectangle nextBounds = BorderListener.getNextBounds(parentMousePoint, parentFrameStart, startingBounds,
			min, max, s, resizeDirection);

        if( window != null )
        {
            // For a MedeWindow only the title bar must stay on the desktop. Example: desktop
            // height 600 and title bar height 24 with y 590 gives y 576.
            if( nextBounds.y + window.getTitleBar().getHeight() > window.getWorkspace().getDesktop().getHeight() )
                nextBounds.y = window.getWorkspace().getDesktop().getHeight() - window.getTitleBar().getHeight();
            if( nextBounds.x + window.getTitleBar().getWidth() > window.getWorkspace().getDesktop().getWidth() )
                nextBounds.x = window.getWorkspace().getDesktop().getWidth() - window.getTitleBar().getWidth();
        }
        else
        {
            // A plain frame must stay wholly inside its parent.
            if( nextBounds.y + nextBounds.height > internalFrame.getComponent().getParent().getHeight() )
                nextBounds.y = internalFrame.getComponent().getParent().getHeight() - nextBounds.height;
            if( nextBounds.x + nextBounds.width > internalFrame.getComponent().getParent().getWidth() )
                nextBounds.x = internalFrame.getComponent().getParent().getWidth() - nextBounds.width;
        }

        // Applied last, so the top and left edges win when the frame is larger than the available
        // area.
        if( nextBounds.y < 0 )
            nextBounds.y = 0;
        if( nextBounds.x < 0 )
            nextBounds.x = 0;

		// s1 means the size changed and s2 means the position changed; a resize takes precedence
		// and passes the position too, so dragging the left or top edge also moves the frame.
		boolean s1 = ((nextBounds.width != startingBounds.width) || (nextBounds.height != startingBounds.height));
		boolean s2 = ((nextBounds.x != startingBounds.x) || (nextBounds.y != startingBounds.y));

		if (s1 && internalFrame.isResizable())
		{
            if( window != null )
                window.getDesktopPane().getDesktopManager().resizeFrame(window, nextBounds.x, nextBounds.y,
                    nextBounds.width, nextBounds.height);
            else
            {
				// doLayout lays out the children again at the new size.
				internalFrame.getComponent().setBounds(nextBounds);
				internalFrame.getComponent().doLayout();
			}
		}
		else if (s2)
		{
            if( window != null )
                window.getDesktopPane().getDesktopManager().dragFrame(window, nextBounds.x, nextBounds.y);
            else
				internalFrame.getComponent().setLocation(nextBounds.x, nextBounds.y);
		}
	}
}
