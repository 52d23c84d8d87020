package com.talrabex.insight.client.media;

import com.talrabex.insight.client.Thumbnail;
import com.talrabex.insight.client.mediaworkspace.ControlPanel;
import com.talrabex.insight.server.Debug;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.MatteBorder;

/**
 * A wrapper class for views of single images, including zooming and
 * magnification objects.
 */

public abstract class AbstractImageMagnifiableViewer
    extends ImageViewer
{
	/**
	 * The width of the white border drawn around the zoom box.  Currently, two pixels.
	 */
	public static final int WHITE_ZOOM_BORDER_WIDTH = 2;

//----------------------------------------------------------------------
	/**
	 * The width of the black border which is pressed up against the inside of the
	 * white border.  Currently 1 pixel.
	 */
	public static final int BLACK_ZOOM_BORDER_WIDTH = 1;
//----------------------------------------------------------------------
	/** The transparent panel outlining the area appearing in the
	zoom lens. */

	protected JPanel borderHolder = new JPanel();

//----------------------------------------------------------------------
	/** The label inside borderHolder that carries the white and black border. */

	protected JLabel whiteBorder = new JLabel();

//----------------------------------------------------------------------
	/** a convenient constant instance of the border with a black and white border.
	 */
	protected Border handyBorder;

//----------------------------------------------------------------------
	/**
	 * Help us remember how deeply user dragged on the borderHolder.
	 */

	protected Point pointDraggedOnBorderHolder;

//----------------------------------------------------------------------
	public AbstractImageMagnifiableViewer (
	    Thumbnail thumbnail,
	    List imageFilesVector,
	    ImageIcon imageToScale,
	    Dimension scaleDim,
	    ControlPanel control,
	    Container mainWindow) {

	    super(thumbnail, imageFilesVector, imageToScale, scaleDim, control, mainWindow);
			// Must be built before setUpBorders, which installs it on whiteBorder.
			handyBorder = new CompoundBorder(new MatteBorder(WHITE_ZOOM_BORDER_WIDTH,
																											 WHITE_ZOOM_BORDER_WIDTH, WHITE_ZOOM_BORDER_WIDTH, WHITE_ZOOM_BORDER_WIDTH,
																											 													Color.white),
																			 new MatteBorder(BLACK_ZOOM_BORDER_WIDTH,
																											 BLACK_ZOOM_BORDER_WIDTH, BLACK_ZOOM_BORDER_WIDTH, BLACK_ZOOM_BORDER_WIDTH,
																											 													Color.black));
	    pointDraggedOnBorderHolder = null;
	    setUpBorders();
	}

//----------------------------------------------------------------------
	public AbstractImageMagnifiableViewer (
	    Thumbnail thumbnail,
	    List imageFilesVector,
	    int desiredResolution,
	    ImageIcon imageToScale,
	    Dimension scaleDim,
	    ControlPanel control,
	    Container mainWindow) {

	    super(thumbnail, imageFilesVector, desiredResolution, imageToScale, scaleDim, control, mainWindow);
			handyBorder = new CompoundBorder(new MatteBorder(WHITE_ZOOM_BORDER_WIDTH,
																											 WHITE_ZOOM_BORDER_WIDTH, WHITE_ZOOM_BORDER_WIDTH, WHITE_ZOOM_BORDER_WIDTH,
																											 													Color.white),
																			 new MatteBorder(BLACK_ZOOM_BORDER_WIDTH,
																											 BLACK_ZOOM_BORDER_WIDTH, BLACK_ZOOM_BORDER_WIDTH, BLACK_ZOOM_BORDER_WIDTH,
																											 													Color.black));

	    pointDraggedOnBorderHolder = null;
	    setUpBorders();
	}

//----------------------------------------------------------------------
	public AbstractImageMagnifiableViewer (
	    Thumbnail thumbnail,
	    List imageFilesVector,
	    int desiredResolution,
	    ImageIcon imageToScale,
	    Dimension scaleDim,
	    ControlPanel control,
	    Container mainWindow,
	    ImageRescaler rescaler) {

	    super(thumbnail, imageFilesVector, desiredResolution, imageToScale, scaleDim, control, mainWindow, rescaler);
			handyBorder = new CompoundBorder(new MatteBorder(WHITE_ZOOM_BORDER_WIDTH,
																											 WHITE_ZOOM_BORDER_WIDTH, WHITE_ZOOM_BORDER_WIDTH, WHITE_ZOOM_BORDER_WIDTH,
																											 													Color.white),
																			 new MatteBorder(BLACK_ZOOM_BORDER_WIDTH,
																											 BLACK_ZOOM_BORDER_WIDTH, BLACK_ZOOM_BORDER_WIDTH, BLACK_ZOOM_BORDER_WIDTH,
																											 													Color.black));

	    pointDraggedOnBorderHolder = null;
	    setUpBorders();
	}

//----------------------------------------------------------------------
	/**
	 * A method called from the constructor which initializes the various
	 * members related to borders.
	 */
	public void setUpBorders() {

	    // With no layout manager, whiteBorder stays at (0,0) and is sized by hand to match
	    // borderHolder.
	    borderHolder.setLayout(null);/* absolute positioning of the white border */
	    borderHolder.setOpaque(false);

	    whiteBorder.setOpaque(false);
	    whiteBorder.setBorder(handyBorder);

	    borderHolder.add(whiteBorder);
	    // The box starts at zero size, so isShowingBorder is false until a border is added.
	    borderHolder.setBounds(0, 0, 0, 0);
	    whiteBorder.setSize(0, 0);

	    // Sits in the viewport layer so it draws over the image. Its coordinates are relative to
	    // the visible area, not to the whole view.
	    getViewportLayer().add(borderHolder);

	    //so the zoom box can be pressed and dragged
	    borderHolder.addMouseListener(this);		//the zoom box
	    // This viewer handles events from both the image and the box. Each mouse handler tells
	    // them apart by the event source.
	    borderHolder.addMouseMotionListener(this);	//the zoom box
	}

//----------------------------------------------------------------------
	/*
	 * Closes the zoom lens, if any, before closing the viewer.
	 */

	public void close() {

	    // The zoom lens is closed first so it does not outlive the viewer.
	    if (zoomLens != null) {
		zoomLens.closeZoomLens();
	    }

	    super.close();
	}

//----------------------------------------------------------------------
	/**
	 * Is the border being shown?
	 */

	public boolean isShowingBorder() {

	    // Reports false early only when both components are hidden. Otherwise a zero size, as set
	    // by removeZoomBorder, also counts as not shown.
	    if ( !borderHolder.isVisible() && !whiteBorder.isVisible()) {
		return false;
	    }

	    return borderHolder.getWidth() > 0 && borderHolder.getHeight() > 0 &&
		whiteBorder.getWidth() > 0 && whiteBorder.getHeight() > 0;
	}

//----------------------------------------------------------------------
	/**
	 * Add a zoom border only at the spot appropriate for the zoomBox view.
	 */
	public void addZoomBorder() {

	    if (zoomLens != null) {

		Rectangle imageAreaBounds = zoomLens.getImageBoundsMagnified();

		// Combined width of the white and black borders, used as inset of imageAreaBounds.
		int boxBorderWidth = BLACK_ZOOM_BORDER_WIDTH +
		    WHITE_ZOOM_BORDER_WIDTH;

		// Grow the imageAreaBounds by the border width on each side,
		// relative to the current view position.
		Rectangle boxBounds = new Rectangle(imageAreaBounds.x -
						    boxBorderWidth - getVirtualViewport().getViewPosition().x,
						    imageAreaBounds.y -	boxBorderWidth - getVirtualViewport().getViewPosition().y,
						    imageAreaBounds.width + 2 * boxBorderWidth, imageAreaBounds.height + 2 * boxBorderWidth);

		borderHolder.setBounds(boxBounds);
		whiteBorder.setSize(boxBounds.getSize());

		// Keep the box from sticking out over the edges of the viewport
		int boxX = borderHolder.getX();
		int boxY = borderHolder.getY();

		// The left and top clamps run before the right and bottom ones. If the box is wider or
		// taller than the viewport, the later clamp wins and the position can end up negative.
		if (boxX < 0) {
		    boxX = 0;
		}

		if (boxY < 0) {
		    boxY = 0;
		}

		if (boxX + borderHolder.getWidth() >
		getVirtualViewport().getWidth()) {

		    boxX = getVirtualViewport().getWidth() -
			borderHolder.getWidth();
		}

		if (boxY + borderHolder.getHeight() >
		getVirtualViewport().getHeight()) {

		    boxY = getVirtualViewport().getHeight() -
			borderHolder.getHeight();
		}

		borderHolder.setLocation(boxX, boxY);

		// Only made visible when the lens is not invisible. The positioned overload below always
		// shows the box.
		if ( !zoomLens.isInvisible()) {
		    borderHolder.setVisible(true);
		    whiteBorder.setVisible(true);
		}
	    }
	}

//----------------------------------------------------------------------
	/**
	 *@param position the position of the top left corner in viewer coordinates
	 */

	public void addZoomBorder(Point position) {

	    if (zoomLens != null) {

		Rectangle imageAreaBounds = zoomLens.getImageBoundsMagnified();

		// Combined width of the white and black borders
		int boxBorderWidth = BLACK_ZOOM_BORDER_WIDTH +
		    WHITE_ZOOM_BORDER_WIDTH;

		Rectangle boxBounds = new Rectangle(position.x -
						    boxBorderWidth,
						    position.y -
						    boxBorderWidth,
						    imageAreaBounds.width + 2 *
						    boxBorderWidth,
						    imageAreaBounds.height + 2 *
						    boxBorderWidth);
		borderHolder.setBounds(boxBounds);
		whiteBorder.setSize(boxBounds.getSize());

		// Keep the box from sticking out over the edges of the view
		int boxX = borderHolder.getX();
		int boxY = borderHolder.getY();

		if (boxX < 0) {
		    boxX = 0;
		}

		if (boxY < 0) {
		    boxY = 0;
		}

		// This overload clamps against the full view size. The no-argument version clamps against
		// the visible viewport size.
		if (boxX + borderHolder.getWidth() >
		getVirtualViewport().getViewSize().width) {

		    boxX = getVirtualViewport().getViewSize().width -
			borderHolder.getWidth();
		}

		if (boxY + borderHolder.getHeight() >
		getVirtualViewport().getViewSize().height) {

		    boxY = getVirtualViewport().getViewSize().height -
			borderHolder.getHeight();
		}

		borderHolder.setLocation(boxX, boxY);

		borderHolder.setVisible(true);
		whiteBorder.setVisible(true);
	    }
	}
//----------------------------------------------------------------------
	public void removeZoomBorder() {

	    // "Removed" means zero size, not hidden. isShowingBorder checks sizes, so this alone makes
	    // it false.
	    borderHolder.setBounds(0, 0, 0, 0);
	    whiteBorder.setSize(0, 0);
	}

//----------------------------------------------------------------------
	/**
	 * Hides the zoom border without changing its bounds.
	 */

	public void hideZoomBorder() {

	    // Visibility alone changes here, so restoreZoomBorder can bring the box back at its old
	    // place and size.
	    whiteBorder.setVisible(false);
	    borderHolder.setVisible(false);
	}

//----------------------------------------------------------------------
	/**
	 * Undoes hideZoomBorder
	 */

	public void restoreZoomBorder() {

	    borderHolder.setVisible(true);
	    whiteBorder.setVisible(true);
	}
//----------------------------------------------------------------------
	/**
	 * Set the zoom box size to be proportional to the magnification
	 * of the zoom view.
	 */
	public void adjustZoomBorderRatio() {

	    if (zoomLens != null) {

		Dimension zoomLensSize = zoomLens.getSize();

		// the more times it's magnified, the smaller the box around the image must be
		// and vice versa

		Dimension zoomBoxSize = new Dimension( (int) (zoomLensSize.width /
			    zoomLens.getMagnification()),
							   (int) (zoomLensSize.height /
								  zoomLens.getMagnification()));

		// Resizes and re-clamps only when the size actually changes, so a repeat call with the
		// same magnification does no relayout or repaint.
		if ( !zoomBoxSize.equals(borderHolder.getSize())) {
		    borderHolder.setSize(zoomBoxSize);
		    whiteBorder.setSize(zoomBoxSize);
		    //keep the box inside the viewport
		    int boxX = borderHolder.getX();
		    int boxY = borderHolder.getY();

		    if (boxX < 0) {
			boxX = 0;
		    }

		    if (boxY < 0) {
			boxY = 0;
		    }

		    if (boxX + borderHolder.getWidth() >
		    getVirtualViewport().getWidth()) {

			boxX = getVirtualViewport().getWidth() -
			    borderHolder.getWidth();
		    }

		    if (boxY + borderHolder.getHeight() >
		    getVirtualViewport().getHeight()) {

			boxY = getVirtualViewport().getHeight() -
			    borderHolder.getHeight();
		    }

		    borderHolder.setLocation(boxX, boxY);
		    borderHolder.repaint();
		}
	    }
	}

//----------------------------------------------------------------------
	/**
	 * Take care of the magnifier if the user is fiddling with it
	 */

	public void mouseDragged(MouseEvent e) {

	    //dragging in the image
	    if (e.getSource() != borderHolder) {
		super.mouseDragged(e);

		if (zoomLens != null) {

		    //the corner of the magnifier
		    Point zoomHandleLoc;

		    if (zoomLens.isPositionedOffEdge()) {
			//the zoom lens is off the viewport

			zoomHandleLoc = new Point(zoomLens.getLocation().x -
						  getLocation().x,
							  zoomLens.getLocation().y -
						  getLocation().y);

			// The box may have been removed or hidden on an earlier drag, so it is re-added before
			// the lens contents follow it.
			if (!isShowingBorder()) {
			    //mightn't be visible because it was hidden
			    //on account of being moved over the
			    //edge last time

			    addZoomBorder();
			}

			// Runs after the border is placed, since the lens position is read from the box's
			// location.
			updateZoomLensContentsFromZoomBox();

			if (zoomLens.isInvisible()) {
			    hideZoomBorder();
			}
		    }
		    else /* zoomLens is NOT position off the edge */ {
			// A lens inside the viewport needs no box, so the box is shrunk to nothing.
			if (isShowingBorder()) {
			    removeZoomBorder();
			}
		    }
		}/* zoomBox */

	    }//if not image dragging

	    else /* need to handle the zoom box */ {
		Point p = SwingUtilities.convertPoint( (Component)
		    e.getSource(), e.getX(),
		    e.getY(), this);

		// The grab offset inside the box is kept once per drag. Subtracting it stops the box's
		// corner from jumping to the pointer.
		if (pointDraggedOnBorderHolder == null) {
		    //store the starting point
		    pointDraggedOnBorderHolder = SwingUtilities.
			convertPoint( (Component)
			e.getSource(),
			e.getX(), e.getY(),
			borderHolder);
		}

		// The new corner is the pointer position in this viewer minus where the box was grabbed.
		int newX = p.x - pointDraggedOnBorderHolder.x;
		int newY = p.y - pointDraggedOnBorderHolder.y;

		//check box bounds
		Point newZoomBoxLocation = keepZoomBoxWithinImageBounds(new
			Point(newX, newY));

		// The box is moved through the desktop manager's drag, just as frames are.
		getDesktopPane().getDesktopManager().dragFrame(borderHolder,
			newZoomBoxLocation.x, newZoomBoxLocation.y);

		updateZoomLensContentsFromZoomBox();
	    }
	}

//----------------------------------------------------------------------
	public void mouseReleased(MouseEvent e) {

	    if (e.getSource() != borderHolder) {

		super.mouseReleased(e);

		if (zoomLens != null) {

		    if (zoomLens.isPositionedOffEdge()) {

			// Re-adds the box when enlarge or reduce is selected too, so its size and place follow
			// the new magnification.
			if (!isShowingBorder() ||
			theControlPanel.controlEnlarge.isSelected() ||
			theControlPanel.controlReduce.isSelected()) {
			    addZoomBorder();
			    if (zoomLens.isInvisible()) {
				hideZoomBorder();
			    }
			}

			updateZoomLensContentsFromZoomBox();
			// Reload happens on release, not during the drag. Intermediate drag positions only
			// move the view position.
			zoomLens.reloadZoomView();

		    }//if isPositionedOffEdge

		    else /* NOT positioned off edge */ {
			if (isShowingBorder()) {
			    removeZoomBorder();
			}
		    }

		}//zoomBox

	    }//if not image

	    else /* need to handle box */ {
		zoomLens.reloadZoomView();
	    }
	}

//----------------------------------------------------------------------
	public void minimize() {

	    // Ignored while zooming is in progress.
	    if (!isZooming()) {

		super.minimize();

		if (zoomLens != null && zoomLens.isPositionedOffEdge()) {
		    addZoomBorder();

		    if (zoomLens.isInvisible()) {
			hideZoomBorder();
		    }

		    // After minimizing, the lens is resynced with the box's new position.
		    updateZoomLensContentsFromZoomBox();
		}
		else if (zoomLens != null && !zoomLens.isPositionedOffEdge() &&
		isShowingBorder()) {
		    removeZoomBorder();
		}
	    }
	}

//----------------------------------------------------------------------
	/**
	 * Zoom Lens moves when Zoom Box is moved.
	 */

	public void updateZoomLensContentsFromZoomBox() {

	    if (zoomLens != null) {

		// The inner corner sits 3 pixels (1 black + 2 white) in from the box's corner. That makes
		// it the top-left of the magnified area and not of the border.
		Point topLeftWhiteBorder = SwingUtilities.convertPoint(
		    borderHolder,
		    BLACK_ZOOM_BORDER_WIDTH + WHITE_ZOOM_BORDER_WIDTH,
		    BLACK_ZOOM_BORDER_WIDTH + WHITE_ZOOM_BORDER_WIDTH,
		    getViewportLayer());

		// Maps the box's inner corner to the zoomed image. Layer coordinates plus the view
		// position give image coordinates, and both are scaled by the magnification. Example:
		// corner (10,20), view position (100,0), magnification 2 gives (220,40). The cast
		// truncates after the sum is taken.
		Point topLeftInZoomedImage = new Point( (int) (topLeftWhiteBorder.x *
		    zoomLens.getMagnification() +
		    getVirtualViewport().getViewPosition().x *
		    zoomLens.getMagnification()),
		    ( (int)
		    (topLeftWhiteBorder.y *
		     zoomLens.getMagnification() +
		     getVirtualViewport().getViewPosition().y *
		     zoomLens.getMagnification())));

		zoomLens.setZoomViewPosition(topLeftInZoomedImage, false, false);
	    }
	}

//----------------------------------------------------------------------
	/**
	 * Depending on the location the zoomBox is being dragged to,
	 * and on the dimensions of the box and the imageComponent, return
	 * the Point representing where the upper left hand corner of the zoomBox
	 * should be so it is within the image's bounds (good for dragging).
	 * @param location the Point representing the new location where the
	 * upper lefthand corner of the zoom box is supposed to be dragged to.
	 * @return a Point representing where upper lefthand corner of Zoom Box
	 * should be.
	 */
	protected Point keepZoomBoxWithinImageBounds(Point location) {

	    int newLocationX = location.x;
	    int newLocationY = location.y;

	    Point viewOrigin = getVirtualViewport().getViewPosition();

	    Dimension mpdViewportSize = getVirtualViewport().getViewSize();

	    // Bounds are checked in view coordinates: the location plus the view origin must lie
	    // within 0 and the view size minus the box size. Example: origin x=40, view width 500, box
	    // width 100 gives a result between -40 and 360.
	    if (newLocationX < 0 - viewOrigin.x) {
		newLocationX = 0 - viewOrigin.x;
	    }

	    if (newLocationY < 0 - viewOrigin.y) {
		newLocationY = 0 - viewOrigin.y;
	    }

	    // The far-edge clamp comes after the near-edge one. A box larger than the view therefore
	    // ends up aligned to the far edge.
	    if (newLocationX + viewOrigin.x + borderHolder.getWidth() >
	    mpdViewportSize.width) {

		newLocationX = mpdViewportSize.width - viewOrigin.x - borderHolder.
		    getWidth();
	    }

	    if (newLocationY + viewOrigin.y + borderHolder.getHeight() >
	    mpdViewportSize.height) {

		newLocationY = mpdViewportSize.height - viewOrigin.y - borderHolder.
		    getHeight();
	    }

	    Point newLocation = new Point(newLocationX, newLocationY);

	    return newLocation;
	}

//----------------------------------------------------------------------
	/**
	 * The Border holding the Zoom Box.
	 */
	public JPanel getBorderHolder() {
	    return borderHolder;
	}

//----------------------------------------------------------------------

	public JLabel getWhiteBorder() {
	    return whiteBorder;
	}

//----------------------------------------------------------------------
	/**
	 * Makes this viewer the active frame. Presses in the image area start
	 * panning or add the zoom box; presses on the zoom box remember where
	 * it was grabbed.
	 */
	public void mousePressed(MouseEvent e) {

	    if (e.getSource() != borderHolder) {

		// Convert e.getX(), .getY() (which are relative to the component
		// that they were pressed on) to ones relative to the window

		Point p = SwingUtilities.convertPoint( (Component) e.getSource(),
						      e.getX(), e.getY(), null);

		eventX = e.getX(); // Xcoord relative to the component pressed on (e.g. the viewport)
		eventY = e.getY(); // Ycoord relative to the component pressed on (e.g. the viewport)
		parentX = p.x; // Xcoord relative to the window
		parentY = p.y; // Ycoord relative to the window

		// set up the startingBounds so that we know how much to enlarge
		// if we're going to drag stuff
		startingBounds = getBounds();

		// Activation happens on every press in the image area, before any tool handling.
		setActive(); // Make this ImageViewer the active frame.
		removeMessage();

		// Pan or zoom starts only when no tool listeners are registered.
		if /* the toolListeners have no business here */ (toolListeners.size() == 0) { //the regular image area

		    if (theControlPanel.controlPan.isSelected()) {
			startPan(e);
		    }

		    else if (!isZooming() && theControlPanel.controlEnlarge.isSelected())
		    {

			// The enlarge tool starts by adding the zoom box to the layer, only when no zoom is
			// already in progress.
			viewportLayer.add(zoomBox);
		    }// if mag button is depressed
		}
	    }//if not the zoom box but the image

	    //if it's the zoom box
	    if (e.getSource() == borderHolder && isShowingBorder()) {
		// Records the grab offset at press time, only when the box is actually shown. A press on a
		// hidden or zero-size box sets nothing here.
		pointDraggedOnBorderHolder = SwingUtilities.convertPoint( (Component)
		    e.getSource(),
		    e.getX(),
		    e.getY(),
		    borderHolder);
	    }

	}

//----------------------------------------------------------------------
	public abstract void toggleZoomLensActive();

//----------------------------------------------------------------------
	public abstract void performZoomLens();

//----------------------------------------------------------------------
	public static void debugOut(String msg) {
	    // Level 2 is the default debug level.
	    debugOut(msg, 2);
	}

//----------------------------------------------------------------------
	public static void debugOut(String msg, int errLevel) {
	    Debug.debugOut("AbstractImageMagnifiableViewer: " + msg, errLevel);
	}

//----------------------------------------------------------------------
}
