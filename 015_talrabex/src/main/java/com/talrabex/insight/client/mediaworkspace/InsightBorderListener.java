package com.talrabex.insight.client.mediaworkspace;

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

public class InsightBorderListener extends MouseInputAdapter implements SwingConstants
{
	/**
	 * Debug routine.
	 */
	public static void debugOut(String pstrMessage)
	{
		debugOut(pstrMessage, 2);
	}
	
	/**
	 * Debug routine.
	 */
	public static void debugOut(String pstrMessage, int plevel)
	{
		Debug.debugOut("InsightBorderListener: " + pstrMessage, plevel);
	}
	//
	// Public constants
	
	public static final int RESIZE_NONE = 0;
	
	/**
	 * Length in pixels, measured past the inset, of the corner zones along each edge.
	 */
	public static final int RESIZE_CORNER_SIZE = 16;

	// 
	// Protected variables
	
	/**
	 * Mouse position at the start of the operation, in screen coordinates
	 */
	protected int _x;
	protected int _y;
	
	/**
	 * Mouse position at the start of the operation, relative to the event source
	 */
	protected int __x;
	protected int __y;
	
	/**
	 * Bounds of the component at the start of the operation.
	 */
	protected Rectangle startingBounds;
	
	/**
	 * Bounds of the parent's coordinate space
	 */
	protected Rectangle parentBounds = null;
	
	
	/**
	 * Current resizing orientaton - NORTH, SOUTH, etc
	 */
	protected int resizeDir;
 
	//
	// Protected objects
 
 
	/**
	 * The desktop manager to use in resize and drag calls
	 */
	protected DesktopManager manager = null;
	
	/**
	 * Component whose borders this listener handles
	 */
	protected JComponent window = null;
	
	/**
	 * Component as InsightInternalFrame for querying current resizing status
	 */
	protected InsightInternalFrame rdWindow = null;
	
 
 
	public InsightBorderListener(JComponent w)
	{
		this(null, w);
	}
 
	public InsightBorderListener(DesktopManager dm, JComponent w)
	{		 
		manager = dm;
		window = w;
		
		// Only an InsightInternalFrame gets the title-bar, resizable and maximized checks. Other
		// components skip them.
		if (w instanceof InsightInternalFrame){
			rdWindow = (InsightInternalFrame) w;
		}
	}
	
	/**
	 * Gets the DesktopManager to use (null if none was set)
	 * @return The desktop manager being used
	 */
	public DesktopManager getDesktopManager()
	{
		return manager;
	}


	/**
	 * Get the border location for this event
	 * @param evt The event
	 * @return The direction (compass direction)
	 */
	public int getResizeDirection(MouseEvent evt)
	{
			return getResizeDirection(window.getSize(), window.getInsets(), evt.getX(), evt.getY());
	}

	/**
	 * Gets the resizing direction corresponding to this event location
	 * within the area described by the passed in dimensions and insets
	 * @param size The overall size of the area
	 * @param insets The insets for the area
	 * @param x The event's x location
	 * @param y The event's y location
	 * @return The compass direction
	 */
	public static int getResizeDirection(Dimension size, Insets insets, int x, int y)
	{
		// Left
		if (x <= insets.left)
		{
			// Top Left
			if (y < RESIZE_CORNER_SIZE + insets.top){
				return NORTH_WEST; 
			}
			// Bottom Left
			else if (y > size.height - RESIZE_CORNER_SIZE - insets.bottom){
				return SOUTH_WEST;
			}
			// West
			else
				return WEST;
		}

		// Right
		else if (x >= size.width - insets.right)
		{
			// Top Right
			if (y < RESIZE_CORNER_SIZE + insets.top){
				return NORTH_EAST; 
			}
			// Bottom Right
			else if (y > size.height - RESIZE_CORNER_SIZE - insets.bottom){
				return SOUTH_EAST;
			}
			// East
			else
				return EAST;
		}

		// Top
		if (y <= insets.top)
		{
			// Top - Left Corner
			if (x < RESIZE_CORNER_SIZE + insets.left){
				return NORTH_WEST; 
			}
			// Top - Right Corner
			else if (x > size.width - RESIZE_CORNER_SIZE - insets.right){
				return NORTH_EAST;
			}
			// North
			else {
				return NORTH;
			}
		}

		// Bottom
		else if (y >= size.height - insets.bottom)
		{
			// Bottom - Left Corner
			if (x < RESIZE_CORNER_SIZE + insets.left){
				return SOUTH_WEST;
			}
			// Bottom - Right Corner
			else if (x > size.width - RESIZE_CORNER_SIZE - insets.right){
				return SOUTH_EAST;
			}
			// South
			else {
				return SOUTH;
			}
		}

		// The point lies inside the insets, away from every border, which means a drag rather than
		// a resize.
		return RESIZE_NONE;
	}
	
	/**
	 * Gets the cursor corresponding to the passed in resizing direction
	 * @param direction The resizing direction (compass direction)
	 */
	public static Cursor getCursor(int direction)
	{
		switch (direction)
		{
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
			default:
				// RESIZE_NONE and any unknown value both get the default cursor.
				return Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
		}
	}

	/**
	 * Gets the cursor corresponding to this event location within the area
	 * described by the passed in dimensions and insets
	 * @param size The overall size of the area
	 * @param insets The insets for the area
	 * @param x The event's x location
	 * @param y The event's y location
	 * @return The cursor
	 */
	public static Cursor getCursor(Dimension size, Insets insets, int x, int y)
	{
		return getCursor(getResizeDirection(size, insets, x, y));
	}

	/**
	 * Computes the new bounds for a drag or resize operation, limited by the
	 * minimum and maximum sizes and by the parent's size
	 * @return The new bounds
	 */
	public static Rectangle getNextBounds(Point startPos, Point cPos, Rectangle oldBounds, Dimension minSize, Dimension maxSize,
											Dimension parentSize, int resizeDir)
	{
		// A null oldBounds makes this copy constructor throw, so callers pass the bounds recorded
		// on press.
		Rectangle newBounds = new Rectangle(oldBounds);

		if (oldBounds == null) {
			return newBounds;
		}

		// mouseDragged passes the current mouse point as startPos and the press point as cPos, so
		// these offsets are press minus current. Dragging right by 30 gives offsetX = -30, and
		// EAST then makes a 200 wide frame 230 wide.
		int offsetX = cPos.x - startPos.x;
		int offsetY = cPos.y - startPos.y;
		switch (resizeDir)
		{
			case RESIZE_NONE:
				// With the same argument order, a drag of 30 to the right gives offsetX = -30, so
				// x grows by 30 and the frame follows the mouse.
				newBounds.x = oldBounds.x - (cPos.x - startPos.x);
				newBounds.y = oldBounds.y - (cPos.y - startPos.y);
				break;
			case NORTH:
				// The top edge moves, so a positive offset grows the height. Height is held
				// between the minimum and maximum before the parent limit is applied.
				if (oldBounds.height + offsetY < minSize.height) {					
					offsetY = -(oldBounds.height - minSize.height);
				} else if (oldBounds.height + offsetY > maxSize.height)  {
					offsetY = maxSize.height - oldBounds.height;
				}
				
				// Stops the top edge above the parent's origin. At y = 10 the frame can grow
				// upward by at most 10.
				if (oldBounds.y - offsetY < 0){
					offsetY = oldBounds.y;
				}
					
				newBounds.y = oldBounds.y - offsetY;
				newBounds.x = oldBounds.x;
				newBounds.width = oldBounds.width;
				newBounds.height = oldBounds.height + offsetY;
				break;
			case NORTH_EAST:
				if (oldBounds.height + offsetY < minSize.height) {					
					offsetY = -(oldBounds.height - minSize.height);
				} else if (oldBounds.height + offsetY > maxSize.height)  {
					offsetY = maxSize.height - oldBounds.height;
				}
				
				if (oldBounds.y - offsetY < 0){
					offsetY = oldBounds.y;
				}
				// The right edge moves, so a negative offset grows the width. This is the opposite
				// sign from the west cases.
				if (oldBounds.width - offsetX < minSize.width) {
					offsetX = oldBounds.width - minSize.width;
				} else if (oldBounds.width - offsetX > maxSize.width)  {
					offsetX = -(maxSize.width - oldBounds.width);
				}

				// Stops the right edge past the parent's width. With x = 50, width 200 and parent
				// width 300, the width can reach 250 at most.
				if (oldBounds.x + oldBounds.width - offsetX > parentSize.width){
					offsetX = oldBounds.x + oldBounds.width - parentSize.width;
				}
				newBounds.x = oldBounds.x;
				newBounds.y = oldBounds.y  - offsetY;
				newBounds.width = oldBounds.width - offsetX;
				newBounds.height = oldBounds.height + offsetY;
				break;
			case EAST:
				if (oldBounds.width - offsetX < minSize.width) {
					offsetX = oldBounds.width - minSize.width;
				} else if (oldBounds.width - offsetX > maxSize.width)  {
					offsetX = -(maxSize.width - oldBounds.width);
				}

				if (oldBounds.x + oldBounds.width - offsetX > parentSize.width){
					offsetX = oldBounds.x + oldBounds.width - parentSize.width;
				}
				newBounds.width = oldBounds.width - offsetX;
				newBounds.height = oldBounds.height;
				break;
			case SOUTH_EAST:
				if (oldBounds.width - offsetX < minSize.width) {
					offsetX = oldBounds.width - minSize.width;
				} else if (oldBounds.width - offsetX > maxSize.width)  {
					offsetX = -(maxSize.width - oldBounds.width);
				}

				if (oldBounds.x + oldBounds.width - offsetX > parentSize.width){
					offsetX = oldBounds.x + oldBounds.width - parentSize.width;
				}

				// The bottom edge moves, so a negative offset grows the height. The result is then
				// capped so the bottom stays within the parent's height.
				if (oldBounds.height - offsetY < minSize.height) {
					offsetY = oldBounds.height - minSize.height;
				} else if (oldBounds.height - offsetY > maxSize.height)  {
					offsetY = -(maxSize.height - oldBounds.height);
				}
					
				if (oldBounds.y + oldBounds.height - offsetY > parentSize.height){
					offsetY = oldBounds.y + oldBounds.height - parentSize.height;
				}

				newBounds.width = oldBounds.width - offsetX;
				newBounds.height = oldBounds.height - offsetY;
				break;
			case SOUTH:
				if (oldBounds.height - offsetY < minSize.height) {
					offsetY = oldBounds.height - minSize.height;
				} else if (oldBounds.height - offsetY > maxSize.height)  {
					offsetY = -(maxSize.height - oldBounds.height);
				}
					
				if (oldBounds.y + oldBounds.height - offsetY > parentSize.height){
					offsetY = oldBounds.y + oldBounds.height - parentSize.height;
				}

				newBounds.width = oldBounds.width;
				newBounds.height = oldBounds.height - offsetY;
				break;
			case SOUTH_WEST:
				if (oldBounds.height - offsetY < minSize.height) {
					offsetY = oldBounds.height - minSize.height;
				} else if (oldBounds.height - offsetY > maxSize.height)  {
					offsetY = -(maxSize.height - oldBounds.height);
				}
					
				if (oldBounds.y + oldBounds.height - offsetY > parentSize.height){
					offsetY = oldBounds.y + oldBounds.height - parentSize.height;
				}

				// The left edge moves, so x and width change by the same offset in opposite
				// directions and the right edge stays fixed.
				if (oldBounds.width + offsetX < minSize.width) {
					offsetX = -(oldBounds.width - minSize.width);
				} else if (oldBounds.width + offsetX > maxSize.width)  {
					offsetX = maxSize.width - oldBounds.width;
				}

				// Keeps x from going negative. The width gain is limited to the current x.
				if (oldBounds.x - offsetX < 0){
					offsetX = oldBounds.x;
				}

				newBounds.x = oldBounds.x - offsetX;
				newBounds.y = oldBounds.y;
				newBounds.width = oldBounds.width + offsetX;
				newBounds.height = oldBounds.height - offsetY;
				break;
			case WEST:
				if (oldBounds.width + offsetX < minSize.width) {
					offsetX = -(oldBounds.width - minSize.width);
				} else if (oldBounds.width + offsetX > maxSize.width)  {
					offsetX = maxSize.width - oldBounds.width;
				}

				if (oldBounds.x - offsetX < 0){
					offsetX = oldBounds.x;
				}
					
				newBounds.x = oldBounds.x - offsetX;
				newBounds.y = oldBounds.y;
				newBounds.width = oldBounds.width + offsetX;
				newBounds.height = oldBounds.height;
				break;
			case NORTH_WEST:
				if (oldBounds.width + offsetX < minSize.width) {
					offsetX = -(oldBounds.width - minSize.width);
				} else if (oldBounds.width + offsetX > maxSize.width)  {
					offsetX = maxSize.width - oldBounds.width;
				}

				if (oldBounds.x - offsetX < 0){
					offsetX = oldBounds.x;
				}

				if (oldBounds.height + offsetY < minSize.height) {					
					offsetY = -(oldBounds.height - minSize.height);
				} else if (oldBounds.height + offsetY > maxSize.height)  {
					offsetY = maxSize.height - oldBounds.height;
				}
				
				if (oldBounds.y - offsetY < 0){
					offsetY = oldBounds.y;
				}
					
				newBounds.x = oldBounds.x - offsetX;
				newBounds.y =  oldBounds.y - offsetY;
				newBounds.width = oldBounds.width + offsetX;
				newBounds.height = oldBounds.height + offsetY;
				break;
			default:
				break;
		}

		return(newBounds);
	}


	public void mouseClicked(MouseEvent evt) {
	}

	/**
	 * Stops resizing or dragging the frame
	 */
	public void mouseReleased(MouseEvent evt){
		// The end call matches the begin call made on press, chosen by resizeDir.
		if (getDesktopManager() != null) {
			if (resizeDir == RESIZE_NONE)
				getDesktopManager().endDraggingFrame(window);
			else
				getDesktopManager().endResizingFrame(window);
		}
		// Clearing the state makes mouseDragged ignore events until the next press.
		_x = _y = __x = __y = 0;
		startingBounds = null;
		resizeDir = RESIZE_NONE;
	}
 
	/**
	 * Starts resizing or dragging the frame
	 */
	public void mousePressed(MouseEvent evt)
	{
		// parentBounds is recorded here, but mouseDragged reads the parent size afresh on each
		// event.
		parentBounds = window.getParent().getBounds();
		// A null destination converts to screen coordinates. Drag deltas then stay correct even
		// though the frame moves under the mouse.
		Point startPos = SwingUtilities.convertPoint((Component)evt.getSource(), evt.getX(), evt.getY(), null);
		__x = evt.getX();
		__y = evt.getY();
		_x = startPos.x;
		_y = startPos.y;
		// startingBounds stays fixed for the whole gesture. Every drag is computed from it, not
		// from the previous drag position.
		startingBounds = window.getBounds();
		// Start dragging
		if (rdWindow != null) {
			// The title bar, the footer bar, or any press on a non-resizable frame always drags.
			// No border hit test is made in those cases.
			rdWindow.toFront();
			if (!rdWindow.isResizable() || 
				(evt.getSource() == rdWindow.getTitleBar()) || 
				(evt.getSource() == rdWindow.getFooterBar()) ){
				resizeDir = RESIZE_NONE;
				if ( getDesktopManager() != null )
					getDesktopManager().beginDraggingFrame(window);
				return;
			}
		}
		// Presses on other child components change nothing here. resizeDir keeps the value set by
		// the last release.
		if (evt.getSource() == window)
			{
				resizeDir = getResizeDirection(evt);
				if (resizeDir == RESIZE_NONE) {
					if ( getDesktopManager() != null )
						getDesktopManager().beginDraggingFrame(window);
				} else {
					// Start resizing
					if ( getDesktopManager() != null )
						getDesktopManager().beginResizingFrame(window, resizeDir);
				}
			}
	}
 
	/**
	 * Repositions or resizes frame accordingly.
	 */
	public void mouseDragged(MouseEvent evt)
	{	
		
		// Null outside a gesture, because mouseReleased clears it. A drag with no matching press
		// is ignored.
		if (startingBounds == null)	{
			return;
		}
		// A maximized frame is neither moved nor resized
		if (rdWindow != null && rdWindow.isMaximized()){
			return;
		}

		Point _cPoint = SwingUtilities.convertPoint((Component)evt.getSource(), evt.getX(), evt.getY(), null);
		Dimension _minSize = window.getMinimumSize();
		Dimension _maxSize = window.getMaximumSize();
		Dimension _parentSize = window.getParent().getSize();
		Rectangle newBounds  = getNextBounds(_cPoint, new Point(_x,_y), startingBounds,
									_minSize, _maxSize, _parentSize, resizeDir);
		// These are the frame's own insets, even though the name says parent. They pad the clamps
		// on the grabbed point below.
		Insets _parentInsets = window.getInsets();
		int maxWidth = _parentSize.width;
		int maxHeight = _parentSize.height;

		// Keep the grabbed point inside the parent
		if ((newBounds.x + _parentInsets.left) <= (-__x))
		{
			newBounds.x = (-__x) - _parentInsets.left;
		}

		if ((newBounds.y + _parentInsets.top) <= (-__y))
		{
			newBounds.y = (-__y) - _parentInsets.top;
		}

		if ((newBounds.x + __x + _parentInsets.right) > maxWidth)
		{
			newBounds.x = maxWidth - __x - _parentInsets.right;
		}
		if ((newBounds.y + __y + _parentInsets.bottom) > maxHeight)
		{
			newBounds.y = maxHeight - __y - _parentInsets.bottom;
		}

		// Size is clamped again after the location clamps, so the final size never leaves the
		// minimum and maximum.
		if (newBounds.width < _minSize.width) {
			newBounds.width = _minSize.width;
		}
		if (newBounds.height < _minSize.height) {
			newBounds.height = _minSize.height;
		}
		if (newBounds.width > _maxSize.width) {
			newBounds.width = _maxSize.width;
		}
		if (newBounds.height > _maxSize.height) {
			newBounds.height = _maxSize.height;
		}

		// A change compared with the frame's current bounds, not with startingBounds, so a return
		// to the starting bounds is still applied.
		boolean sizeChanged = (newBounds.width != window.getWidth()) || (newBounds.height != window.getHeight());
		boolean locationChanged = (newBounds.x != window.getX()) || (newBounds.y != window.getY());

		if (sizeChanged)
		{		
			// Check if resizing is allowed
			if (rdWindow != null && !rdWindow.isResizable()) {
				// A non-resizable frame ignores any size change, even one caused only by clamping.
				return;
			}

			if ( getDesktopManager() != null )
				getDesktopManager().resizeFrame(window, newBounds.x, newBounds.y,
										newBounds.width, newBounds.height);
			else{
				// With no desktop manager, the bounds are applied directly.
				window.setBounds(newBounds);
			}
				   
		} else if (locationChanged) {
			// Move

			if ( getDesktopManager() != null)
				getDesktopManager().dragFrame(window, newBounds.x, newBounds.y);
			else
				window.setLocation(newBounds.x, newBounds.y);
			
		}
	}
 
	/**
	 * Sets the cursor to the resize cursor
	 */
	public void mouseMoved(MouseEvent evt)
	{
		// A non-resizable frame keeps whatever cursor it has and never shows a resize cursor.
		if (rdWindow != null && !rdWindow.isResizable()){
			return;
		}

		// Only the frame itself shows border cursors. Child components are not hit-tested.
		if (evt.getSource() == window)
		{
			window.setCursor(getCursor(getResizeDirection(evt)));
		}
	}
 
 
	/**
	 * Resets the cursor to the default cursor
	 */
	public void mouseExited(MouseEvent e) {
		// RESIZE_NONE falls through to the default cursor.
		window.setCursor(getCursor(RESIZE_NONE));
	}

}
