package com.talrabex.insight.client.mpd;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.LocaleAwareJButton;
import com.talrabex.insight.client.NoLayoutPanel;
import com.talrabex.insight.client.media.AbstractImageMagnifiableViewer;
import com.talrabex.insight.client.media.VirtualViewport;
import com.talrabex.insight.client.mediaworkspace.CaptionListener;
import com.talrabex.insight.client.mediaworkspace.MediaWorkspacePaletteWindow;
import com.talrabex.insight.client.mediaworkspace.StatusBar;
import com.talrabex.insight.client.mediaworkspace.ZoomLensContainer;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.KeyString;
import com.talrabex.insight.server.ResourceBundleString;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

/**
 * Responsible for creating, managing and maintaining the zoomlens--a special
 * window which acts as a viewport into a scaled zoom of the state of the
 * image in the MpdImageViewer below it.<BR>
 * ZoomLens itself implements the view position control grips, and
 * ZoomLensImageViewer handles the viewer of its contents.
 */
public class ZoomLens extends MediaWorkspacePaletteWindow
{
	//==============================
	// Static Variables

	/** The image used when a mouse is not over the bottom right size control grip. */
	public final static ImageIcon PASSIVE_SIZE_CONTROL_BOT_RIGHT = CoreUtilities.getIcon(
		"images/passive-mpd-zoom-lens-size-control-bot-right-icon.gif");
		
	/** The image used when a mouse is over the bottom right size control grip. */
	public final static ImageIcon ROLLOVER_SIZE_CONTROL_BOT_RIGHT = CoreUtilities.getIcon(
		"images/rollover-mpd-zoom-lens-size-control-bot-right-icon.gif");
			
	/** The image used when a mouse is not over the top left view position grip. */
	public final static ImageIcon PASSIVE_SIZE_CONTROL_TOP_LEFT = CoreUtilities.getIcon(
		"images/passive-mpd-zoom-lens-size-control-top-left-icon.gif");
		
	/** The image used when a mouse is over the top left view position grip. */
	public final static ImageIcon ROLLOVER_SIZE_CONTROL_TOP_LEFT = CoreUtilities.getIcon(
		"images/rollover-mpd-zoom-lens-size-control-top-left-icon.gif");
	
	/** The image used when a mouse is not over the top right view position grip. */
	public final static ImageIcon PASSIVE_SIZE_CONTROL_TOP_RIGHT = CoreUtilities.getIcon(
		"images/passive-mpd-zoom-lens-size-control-top-right-icon.gif");
		
	/** The image used when a mouse is over the top right view position grip. */
	public final static ImageIcon ROLLOVER_SIZE_CONTROL_TOP_RIGHT = CoreUtilities.getIcon(
		"images/rollover-mpd-zoom-lens-size-control-top-right-icon.gif");

	/** The image used when a mouse is not over the bottom left view position grip. */
	public final static ImageIcon PASSIVE_SIZE_CONTROL_BOT_LEFT = CoreUtilities.getIcon(
		"images/passive-mpd-zoom-lens-size-control-bot-left-icon.gif");
		
	/** The image used when a mouse is over the bottom left view position grip. */
	public final static ImageIcon ROLLOVER_SIZE_CONTROL_BOT_LEFT = CoreUtilities.getIcon(
		"images/rollover-mpd-zoom-lens-size-control-bot-left-icon.gif");

	/** The color of the zoom lens border. */
	public final static Color ZOOM_LENS_BORDER_COLOR = CollectionConfiguration.CONTROL_BACKGROUND;

	public final static int ZOOM_LENS_BORDER_WIDTH = 7;

	public final static int DEFAULT_WIDTH = 400;
	public final static int DEFAULT_HEIGHT = 150;
	public final static int MINIMUM_WIDTH = 75;
	public final static int MINIMUM_HEIGHT = 75;
	public final static int MAXIMUM_WIDTH = 900;
	public final static int MAXIMUM_HEIGHT = 900;

	//==============================
	// Instance Variables

	protected JPanel bottomBar;
	protected JPanel leftBar;
	protected JPanel rightBar;

		// left, right, and bottom panels which act as additional
		// control grips. These panels aid in the look of the zoomlens,
		// by creating a border around the zoom lens' zoom view.

	protected JLabel sizeControlTopLeft;
	protected JLabel sizeControlTopRight;
	protected JLabel sizeControlBotLeft;
	protected JLabel sizeControlBotRight;

		// Four dedicated labels that act as the size control
		// grips for the ZoomLens.

	protected ImageIcon passiveSizeControlIconTopLeft = PASSIVE_SIZE_CONTROL_TOP_LEFT;
	protected ImageIcon rolloverSizeControlIconTopLeft = ROLLOVER_SIZE_CONTROL_TOP_LEFT;
	protected ImageIcon passiveSizeControlIconTopRight = PASSIVE_SIZE_CONTROL_TOP_RIGHT;
	protected ImageIcon rolloverSizeControlIconTopRight = ROLLOVER_SIZE_CONTROL_TOP_RIGHT;
	protected ImageIcon passiveSizeControlIconBotLeft = PASSIVE_SIZE_CONTROL_BOT_LEFT;
	protected ImageIcon rolloverSizeControlIconBotLeft = ROLLOVER_SIZE_CONTROL_BOT_LEFT;
	protected ImageIcon passiveSizeControlIconBotRight = PASSIVE_SIZE_CONTROL_BOT_RIGHT;
	protected ImageIcon rolloverSizeControlIconBotRight = ROLLOVER_SIZE_CONTROL_BOT_RIGHT;

	protected ZoomLensContainer zlc;
	protected ZoomLensImageViewer viewer;
	protected AbstractImageMagnifiableViewer abstractImageMagnifiableViewer = null;
	protected JDesktopPane parentPane;
	protected StatusBar statusBar;

	protected boolean isInvisible = false;
		/** A flag telling whether or not the zoom lens is currently being displayed.*/
	protected boolean paused = false;

	protected JPanel newGrip;
	protected int startX, startY;


	protected boolean resizing = false;

	protected Point lastStartingPoint = null;
		/** The last location of the zoom lens in the media pane before it was moved.*/
    protected Point lastViewPosition = null;
		/** The last position that the zoom lens's zoom view was before it moved.*/

	protected boolean lockedNorth = false;
	protected boolean lockedWest = false;
	protected boolean lockedSouth = false;
	protected boolean lockedEast = false;
		/** Flags telling if the window has been locked to a given edge.*/

	protected boolean followNorthEdge = false;
	protected boolean followSouthEdge = false;
	protected boolean followEastEdge = false;
	protected boolean followWestEdge = false;

	/** Flag set when the mouse enters or moves over the zoom lens. */
	public boolean dontDoLayout = false;

		/** Flag telling if loading has already been started for this viewer. */
	protected boolean startedLoading = false;

	protected boolean beenDisplayed = false;


	public ZoomLens(JDesktopPane parentPane, ZoomLensContainer zlc, StatusBar status,
			AbstractImageMagnifiableViewer imageViewer) {
		super(parentPane);

		this.parentPane = parentPane;

		this.zlc = zlc;

		// With a null image viewer, viewer stays null, and the later pane.add(viewer) and
		// setColor/doLayout calls depend on it. Callers are expected to pass a non-null viewer.
		if(imageViewer != null) {
			abstractImageMagnifiableViewer = imageViewer;
			abstractImageMagnifiableViewer.setZoomLens(this);

			// The zoom resolution is picked before the lens viewer is built, because the viewer's
			// image size comes from the image file at that resolution.
			int zoomResolution = calculateZoomResolution();
			Dimension zoomImageSize = abstractImageMagnifiableViewer.getImageFile(zoomResolution).imageSize;

			viewer =
				new ZoomLensImageViewer(
					abstractImageMagnifiableViewer.getThumbnail(),
					abstractImageMagnifiableViewer.getImageFileVector(),
					zoomResolution,
					null,
					zoomImageSize,
					abstractImageMagnifiableViewer.getControlPanel(),
					abstractImageMagnifiableViewer.getMainWindow());
		
				// setParentZoomLens must run before the lens is shown so the lens viewer knows
				// which zoom lens holds it.
				viewer.setBorder(new EmptyBorder(0, 0, 0, 0));

				// The zoom lens image viewer needs a reference to the zoom lens which contains
				// it so that it knows where to put the image constraint in the zoom lens.

				viewer.setParentZoomLens(this);
			}


		statusBar = status;

		CaptionListener cl;
		if ( InsightConstants.USE_RESOURCE_BUNDLE ) {
			cl = new CaptionListener( statusBar, new ResourceBundleString[] { new KeyString( "T_MOVE_THE_ZOOM_LENS" )} );
		}
		else {
			cl = new CaptionListener( statusBar, "Move the zoom lens." );
		}

		// The inherited control grip shows no text, so the custom caption set here is the only
		// hint for it.
		controlGrip.setText( "" );
		controlGrip.addMouseListener(cl);

		sizeControlBotRight = new JLabel(passiveSizeControlIconBotRight);
		sizeControlBotRight.setSize(sizeControlBotRight.getPreferredSize());
		sizeControlBotRight.setOpaque(true);

		sizeControlTopLeft = new JLabel(passiveSizeControlIconTopLeft);
		sizeControlTopLeft.setSize(sizeControlTopLeft.getPreferredSize());
		sizeControlTopLeft.setOpaque(true);

		sizeControlTopRight = new JLabel(passiveSizeControlIconTopRight);
		sizeControlTopRight.setSize(sizeControlTopRight.getPreferredSize());
		sizeControlTopRight.setOpaque(true);

		sizeControlBotLeft = new JLabel(passiveSizeControlIconBotLeft);
		sizeControlBotLeft.setSize(sizeControlBotLeft.getPreferredSize());
		sizeControlBotLeft.setOpaque(true);

		// Each size grip gets this object as both its mouse and motion listener. mousePressed and
		// mouseDragged tell the grips apart by event source, so a new grip must be added to those
		// checks as well.
		sizeControlBotRight.addMouseListener(this);
		sizeControlBotRight.addMouseMotionListener(this);
		sizeControlTopLeft.addMouseListener(this);
		sizeControlTopLeft.addMouseMotionListener(this);
		sizeControlTopRight.addMouseListener(this);
		sizeControlTopRight.addMouseMotionListener(this);
		sizeControlBotLeft.addMouseListener(this);
		sizeControlBotLeft.addMouseMotionListener(this);

		if ( InsightConstants.USE_RESOURCE_BUNDLE ) {
			cl = new CaptionListener( statusBar, new ResourceBundleString[] { new KeyString( "T_RESIZE_THE_ZOOM_LENS" )} );
		}
		else {
			cl = new CaptionListener( statusBar, "Resize the zoom lens." );
		}

		// A second listener puts the resize hint in the status bar. It is separate from this
		// object's own drag handling.
		sizeControlBotRight.addMouseListener(cl);
		sizeControlTopLeft.addMouseListener(cl);
		sizeControlTopRight.addMouseListener(cl);
		sizeControlBotLeft.addMouseListener(cl);

		leftBar = new NoLayoutPanel();
		leftBar.setOpaque(true);

		if ( InsightConstants.USE_RESOURCE_BUNDLE ) {
			cl = new CaptionListener( statusBar, new ResourceBundleString[] { new KeyString( "T_MOVE_THE_ZOOM_LENS" )} );
		}
		else {
			cl = new CaptionListener( statusBar, "Move the zoom lens." );
		}

		leftBar.addMouseListener(cl);
		leftBar.addMouseListener(this);
		leftBar.addMouseMotionListener(this);

		rightBar = new NoLayoutPanel();
		rightBar.setOpaque(true);

		if ( InsightConstants.USE_RESOURCE_BUNDLE ) {
			cl = new CaptionListener( statusBar, new ResourceBundleString[] { new KeyString( "T_MOVE_THE_ZOOM_LENS" )} );
		}
		else {
			cl = new CaptionListener( statusBar, "Move the zoom lens." );
		}

		rightBar.addMouseListener(cl);

		rightBar.addMouseListener(this);
		rightBar.addMouseMotionListener(this);

		bottomBar = new NoLayoutPanel();
		bottomBar.setOpaque(true);

		if ( InsightConstants.USE_RESOURCE_BUNDLE ) {
			cl = new CaptionListener( statusBar, new ResourceBundleString[] { new KeyString( "T_MOVE_THE_ZOOM_LENS" )} );
		}
		else {
			cl = new CaptionListener( statusBar, "Move the zoom lens." );
		}

		bottomBar.addMouseListener(cl);

		bottomBar.addMouseListener(this);
		bottomBar.addMouseMotionListener(this);

		Container pane = getContentPane();

		// The order of adding only affects stacking. Positions come from doLayout, since the bars
		// are no-layout panels and the labels are sized by hand.
		pane.add(viewer);
		pane.add(leftBar);
		pane.add(rightBar);
		pane.add(bottomBar);
		pane.add(sizeControlTopLeft);
		pane.add(sizeControlTopRight);
		pane.add(sizeControlBotLeft);
		pane.add(sizeControlBotRight);

		setColor(ZOOM_LENS_BORDER_COLOR);

		// The default size is set first, then updateBounds replaces it if the container already
		// holds different stored bounds.
		setSize(new Dimension(DEFAULT_WIDTH, DEFAULT_HEIGHT));

		updateBounds();
		
		super.setVisible(true);

		// The lens registers with the workspace only after it is fully built and visible.
		// closeZoomLens removes it again.
		zlc.getMediaWorkspace().addZoomLens(this);
    }

 	public boolean isLoadStarted()
 	{
 		return startedLoading;
 	}

	/** 
	 * Only starts the loading thread when it is needed, not necessarily when added 
	 *  to the media workspace.
	 */
	public void startLoading() 
	{
		// This guard makes repeated calls harmless, so the loading thread starts at most once.
		// zoom() also sets the flag, which keeps a later startLoading from starting it again.
		if (!isLoadStarted()) 
		{
			startedLoading = true;
			viewer.startLoading();
		}
	}
	/**
	 * Returns the resolution at which the zoom lens should be viewing the media.
	 */
	public int calculateZoomResolution() {

		// This is a threshold on how far the main image is shrunk, not a scale factor.
		final float SCALE_PERCENTAGE = .25f;

			// If the MpdImageViewer isn't currently scaling at a percentage less
			// than SCALE_PERCENTAGE of the full size of the image, use one resolution
			// higher than the MpdImageViewer's resolution. Otherwise, use the
			// MpdImageViewer's resolution.

		int zoomResolution = abstractImageMagnifiableViewer.getResolution();
		debugOut("Mpd image viewer resolution: " + zoomResolution);

		if (abstractImageMagnifiableViewer.getImageFiles() != null) {

			// The resolution is only stepped up when a higher entry exists in the image file
			// array, so the result never passes the last index.
			if (zoomResolution < abstractImageMagnifiableViewer.getImageFiles().length - 1) {

				Dimension mpdImageFileSize =
					abstractImageMagnifiableViewer.getImageFile(
						abstractImageMagnifiableViewer.getResolution()).imageSize;

				Dimension mpdScaleSize =
					abstractImageMagnifiableViewer.getVirtualViewport().getImageBounds().getSize();

				debugOut("Image file size: " + mpdImageFileSize);
				debugOut("Scale size: " + mpdScaleSize);

				// A shrink of under 25% on either axis picks the next resolution. For example, a
				// 1000 px file shown at 800 px gives 1-0.8 = 0.2, which is under 0.25, so
				// resolution+1 is used. Shown at 600 px it gives 0.4, and the resolution is kept.
				if ((1 - ((float)mpdScaleSize.width / (float)mpdImageFileSize.width)) < SCALE_PERCENTAGE ||
					(1 - ((float)mpdScaleSize.height / (float)mpdImageFileSize.height)) < SCALE_PERCENTAGE) {

					zoomResolution++;
				}
			}
		}

		debugOut("Zoom lens resolution: " + zoomResolution);
		return zoomResolution;
	}

	//====================================================================
	// Zoom Functions

	public boolean isZooming() {
		return viewer.isZooming();
	}

	/**
	 * Instructs the zoom lens to zoom within the image at the
	 * level of magnification described by the given resolution.  The zoom
	 * is performed on the given point in image space.
	 *
	 * @param point The point in image space whose screen coordinates are located
	 *				at the center of the zoom view within the new viewer.
	 *
	 * @param newResolution A description of the new level of magnification--1 describes
	 * 				one resolution, 2 describes half of the original, etc.
	 *
	 * @see ZoomLensImageViewer#zoom(Point,int)
	 */
	public void zoom(Point point, int newResolution) {
		startedLoading = true;
		viewer.zoom(point, newResolution);
	}

	/**
	 *	Zooms in on the image to occupy the given zoom region.
	 *
	 * @see ZoomLensImageViewer#zoom(Rectangle)
	 */
	public void zoom(Rectangle zoomRegion) {
		startedLoading = true;
		viewer.zoom(zoomRegion);
	}

	/**
	 * Positions the view position of the zoom view at the given point, in relation
	 * to the upper-left corner of the view pane.
	 */
	public void setZoomViewPosition(Point newPosition, boolean lockView, boolean reload) {
		viewer.setZoomViewPosition(newPosition, lockView, reload);
	}
    
    public VirtualViewport getVirtualViewport()
    {
    	return viewer.getVirtualViewport();
    }

	/**
	 * Returns the current resolution at which the zoom lens is viewing the media.
	 */
	public int getResolution() {
		return viewer.getResolution();
	}

	public AbstractImageMagnifiableViewer getMpdImageViewer() {
		return abstractImageMagnifiableViewer;
	}

	/**
	 * Sets the zoom lens's location based on the location of the MpdImageViewer.
	 */
	public void centerOnImage() {
		if (abstractImageMagnifiableViewer != null) {
			Rectangle vbounds = abstractImageMagnifiableViewer.getBounds();
			Point mpdViewerLocation = vbounds.getLocation();

			// The integer division centers the lens over the main viewer's bounds. An odd leftover
			// pixel is dropped.
			setLocation((int)(mpdViewerLocation.x + (vbounds.width - getWidth()) / 2),
				((int)(mpdViewerLocation.y + (vbounds.height - getHeight()) / 2)));
		}
	}

	//---------------------------------------------------------------------
	// ZoomLens functions

	public void setColor(Color color) {
		controlGrip.setBackground(color);
		controlGrip.setBorder(createGripBorder(color));
		leftBar.setBackground(color);
		rightBar.setBackground(color);
		bottomBar.setBackground(color);
		sizeControlBotRight.setBackground(color);
		repaint();
	}

	protected Border createGripBorder(Color color) {
    		return new MatteBorder(1, 5, 1, 2, color);
	}

	public void doLayout() {
		// The top row is the control grip placed between the two top corner labels, so its height
		// follows the corner icon height.
		controlGrip.setBounds(
			sizeControlTopLeft.getWidth(), 0,
			getWidth() - sizeControlTopLeft.getWidth() - sizeControlTopRight.getWidth(),
			sizeControlTopLeft.getHeight());

		sizeControlTopLeft.setLocation(
			0, controlGrip.getY());

		sizeControlTopRight.setLocation(
			getWidth() - sizeControlTopRight.getWidth(), controlGrip.getY());

		// The bottom bar takes its x and height from the bottom-right label. The two bottom icons
		// are assumed to be the same size.
		bottomBar.setBounds(
			sizeControlBotRight.getWidth(), getHeight() - sizeControlBotRight.getHeight(),
			getWidth() - sizeControlBotLeft.getWidth() - sizeControlBotRight.getWidth(),
			sizeControlBotRight.getHeight());

		sizeControlBotLeft.setLocation(
			0, bottomBar.getY());

		sizeControlBotRight.setLocation(
			getWidth() - sizeControlBotRight.getWidth(), bottomBar.getY());

		// The side bars fill the space between the top row and the bottom bar. Their width follows
		// the bottom-right icon, and the viewer gets the width that remains in between.
		leftBar.setBounds(
			0, controlGrip.getHeight(),
			sizeControlBotRight.getWidth(),
			getHeight() - controlGrip.getHeight() - bottomBar.getHeight());

		rightBar.setBounds(
			getWidth() - leftBar.getWidth(), leftBar.getY(),
			leftBar.getWidth(), leftBar.getHeight());

		viewer.setBounds(
			leftBar.getWidth(), leftBar.getY(),
			getWidth() - leftBar.getWidth() - rightBar.getWidth(), leftBar.getHeight());
	}

	/**
	 * Closes the zoom lens and removes it from the media workspace.
	 */
	public void closeZoomLens() 
	{
		// Any exception during close is logged and swallowed, so the steps after the failing one
		// are skipped without notice.
		try 
		{
    			zlc.getMediaWorkspace().removeZoomLens(this);
    			isInvisible = true;
			viewer.close();
			super.setClosed(true);
		}
		catch (Exception exc) 
		{
			debugOut("Exception while closing zoom lens: " + exc);
		}
	}

	protected JButton createImageButton(
		ImageIcon passive, ImageIcon rollover, ImageIcon pressed, String action) {

		return createImageButton(passive, rollover, pressed, action, zlc);
	}

	protected JButton createImageButton(ImageIcon passive, ImageIcon rollover,
		ImageIcon pressed, String action, ActionListener al) {

		JButton aButton = new LocaleAwareJButton(passive);
		aButton.setRolloverIcon(rollover);
		aButton.setPressedIcon(pressed);
		aButton.setFocusPainted(false);
		aButton.setActionCommand(action);
		aButton.addActionListener(al);
		aButton.addMouseListener(this);
		aButton.setMargin(new Insets(0, 0, 0, 0));
		aButton.setBorderPainted(false);
		aButton.setContentAreaFilled(false);
		aButton.setBorder(null);
		aButton.setSize(passive.getIconWidth(), passive.getIconHeight());

		return aButton;
	}

	public void makeInvisible() {
		if ( !isInvisible ) {
			setVisible(false);
			// Synthetic exit events reset each corner icon to its passive image. A hidden window
			// gets no real exit event, so a corner could otherwise stay in rollover.
			sizeControlTopLeft.dispatchEvent(
				new MouseEvent(sizeControlTopLeft, MouseEvent.MOUSE_EXITED,
					System.currentTimeMillis(), 0, 0, 0, 0, false));
			sizeControlTopRight.dispatchEvent(
				new MouseEvent(sizeControlTopRight, MouseEvent.MOUSE_EXITED,
					System.currentTimeMillis(), 0, 0, 0, 0, false));
			sizeControlBotLeft.dispatchEvent(
				new MouseEvent(sizeControlBotLeft, MouseEvent.MOUSE_EXITED,
					System.currentTimeMillis(), 0, 0, 0, 0, false));
			sizeControlBotRight.dispatchEvent(
				new MouseEvent(sizeControlBotRight, MouseEvent.MOUSE_EXITED,
					System.currentTimeMillis(), 0, 0, 0, 0, false));

			isInvisible = true;
			// The main viewer hides its zoom box whenever the lens is hidden, so no stale box
			// remains over the image.
			abstractImageMagnifiableViewer.hideZoomBorder();
		}
	}

	public boolean isInvisible() {
		return isInvisible;
	}
	
	public void restore() {
		updateBounds();
		abstractImageMagnifiableViewer.adjustZoomBorderRatio();

		if ( isInvisible ) {
			isInvisible = false;

			// The off-edge state is read once, before the view is moved, and that single value
			// decides both whether to recompute the view and whether to restore the zoom box.
			boolean isOffEdge = isPositionedOffEdge();

			// An off-edge lens that has been shown before keeps its old view position. Only a
			// first display or an on-image lens recomputes it.
			if (!isOffEdge || !beenDisplayed) {
				updateZoomView(true, false);
			}

			reloadZoomView();
			setVisible(true);
			doLayout();

			if (isOffEdge) {
				abstractImageMagnifiableViewer.restoreZoomBorder();
			}
		}

		// beenDisplayed is set even when the lens was already visible, so any restore() counts as
		// a display.
		beenDisplayed = true;
	}

	public void updateBounds() {
		if ( zlc != null ) {
			Rectangle newBounds = zlc.getZoomLensBounds();
			if ( newBounds != null && (!newBounds.equals(getBounds())) ) {
				setBounds(newBounds);
			}
		}
	}

	public boolean haveBoundsChanged() {
		if ( zlc != null ) {
			Rectangle newBounds = zlc.getZoomLensBounds();
			if ( newBounds != null && (!newBounds.equals(getBounds())) ) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Only a pause caused by this method is undone by pausex(false). A lens hidden some other way
	 * stays hidden.
	 */
	public void pausex(boolean p) {
		if ( p && !isInvisible ) {
			paused = true;
			makeInvisible();
		}
		else if ( !p && paused  )  {
			paused = false;
			restore();
		}
	}

	//------------------------------------------------

	/**
	 * Instructs the zoom lens to "lock" future movements of the zoom lens
	 * to a direction, based on the given direction constant, which is some
	 * compass heading.
	 */
	public void lock(int direction) {
		lock(direction, true);
	}

	// Direction codes: 12 = north, 11 = west, 13 = south, 10 = east.
	public void lock(int direction, boolean locked) {
		if		(direction == 12)	lockedNorth = locked;
		else if (direction == 11)	lockedWest = locked;
		else if (direction == 13) 	lockedSouth = locked;
		else if (direction == 10)	lockedEast = locked;
	}

	public boolean isLocked(int direction) {
		if		(direction == 12)	return lockedNorth;
		else if (direction == 11)	return lockedWest;
		else if (direction == 13) 	return lockedSouth;
		else if (direction == 10)	return lockedEast;

		return false;
	}

	public void removeAllLocks() {
		lockedNorth = false;
		lockedSouth = false;
		lockedEast = false;
		lockedWest = false;
	}

	/**
	 * The press point is recorded so that mouseDraggedInImageViewer can move the lens relative to
	 * the frame's starting bounds.
	 */
	public void mousePressedInImageViewer(MouseEvent e) {
		Point p = SwingUtilities.convertPoint(
			(Component)e.getSource(), e.getX(), e.getY(), null);

		eventX = e.getX();
		eventY = e.getY();
		parentX = p.x;
		parentY = p.y;

		startingBounds = getBounds();
	}

	/**
	 * @return true if the MpdImageViewer displaying the zoom lens is currently
	 *   loading a different resolution of the image.
	 */
	public boolean isMpdImageBetweenResolutions() {
		Dimension mpdImageFileSize =
			abstractImageMagnifiableViewer.getImageFile(
				abstractImageMagnifiableViewer.getResolution()).imageSize;

		Rectangle mpdVirtualViewportBounds =
			abstractImageMagnifiableViewer.getVirtualViewport().getImageBounds();

		// The main image counts as between resolutions when its shown size differs from its file
		// size at the current resolution.
		return !(mpdImageFileSize.equals(mpdVirtualViewportBounds.getSize()));
	}

	public void mousePressed(MouseEvent e) {

		if (e.getSource() == sizeControlBotRight ||
			e.getSource() == sizeControlTopLeft ||
			e.getSource() == sizeControlTopRight ||
			e.getSource() == sizeControlBotLeft ) {

			// The press is kept in the grip's own coordinates. Drag deltas are taken from the same
			// grip, so they stay relative to the press.
			startX = e.getX();
			startY = e.getY();
			startingBounds = getBounds();

			resizing = true;
		}

		else if (e.getSource() == controlGrip ||
			e.getSource() == leftBar ||
			e.getSource() == rightBar ||
			e.getSource() == bottomBar ) {

			Point p = SwingUtilities.convertPoint(
				(Component)e.getSource(), e.getX(), e.getY(), null);

			eventX = e.getX();
			eventY = e.getY();
			parentX = p.x;
			parentY = p.y;

			startingBounds = getBounds();
		}
		else
			super.mousePressed(e);
	}

	public void mouseReleased(MouseEvent e) {
		if (e.getSource() == sizeControlBotRight ||
			e.getSource() == sizeControlTopLeft ||
			e.getSource() == sizeControlTopRight ||
			e.getSource() == sizeControlBotLeft ) {

			resizing = false;
		}
		else
			super.mouseReleased(e);

		// After any release, the view is reloaded and the final bounds are stored in the
		// container, so updateBounds will restore them later.
		reloadZoomView();
		zlc.setZoomLensBounds(getBounds());
	}

	public void mouseReleasedInImageViewer(MouseEvent e) {
		reloadZoomView();
		zlc.setZoomLensBounds(getBounds());
	}

	/**
	 * This method controls the handling of mouse drags over the MpdImageViewer
	 * which owns this ZoomLens.  Its duties are mainly to either move the ZoomLens
	 * within the MpdImageViewer--unless the the ZoomLens's zoom view is currently
	 * locked to one of its edges--or to remove the ZoomLens from the screen if
	 * its zoom view becomes locked to an edge.
	 *
	 * @see java.awt.event.MouseAdapter#mouseDragged(MouseEvent)
	 */
	public void mouseDraggedInImageViewer(MouseEvent e) {

		Point p = SwingUtilities.convertPoint((Component)e.getSource(), e.getX(), e.getY(), null);
		Insets i = getInsets();
		Dimension s = getParent().getSize();
		int pWidth = s.width;
		int pHeight = s.height;

		// The new frame position is the starting position moved by the pointer's offset in screen
		// coordinates.
		int newX = startingBounds.x - (parentX - p.x);
		int newY = startingBounds.y - (parentY - p.y);

		if (!isPositionedOffEdge()) {
			// A locked edge holds the lens in place while the drag pushes further past that edge.
			// Dragging back the other way clears the lock.
			if (lockedNorth && lastStartingPoint != null) {
				if (newY < lastStartingPoint.y)
					newY = lastStartingPoint.y;
				else
					lockedNorth = false;
			}

			if (lockedSouth && lastStartingPoint != null) {
				if (newY > lastStartingPoint.y)
					newY = lastStartingPoint.y;
				else
					lockedSouth = false;
			}

			if (lockedEast && lastStartingPoint != null) {
				if (newX > lastStartingPoint.x)
					newX = lastStartingPoint.x;
				else
					lockedEast = false;
			}

			if (lockedWest && lastStartingPoint != null) {
				if (newX < lastStartingPoint.x)
					newX = lastStartingPoint.x;
				else
					lockedWest = false;
			}

			// The clamps keep the pressed point inside the parent, so the lens can never be
			// dragged fully out of reach.
			if (newX + i.left <= - eventX)  newX = -eventX - i.left;
			if (newY + i.top <= - eventY)  newY = -eventY - i.top;
			if (newX + eventX + i.right > pWidth)  newX = pWidth - eventX - i.right;
			if (newY + eventY + i.bottom > pHeight)  newY = pHeight - eventY - i.bottom;

			getDesktopPane().getDesktopManager().dragFrame(this, newX, newY);

			// The first drag seeds lastStartingPoint so the lock checks have a reference. It is
			// then replaced by the new position after every move.
			if (lastStartingPoint == null)
				lastStartingPoint = startingBounds.getLocation();

			updateZoomView(true, false);
			lastStartingPoint = new Point(newX, newY);
		}

		else {

			// This offset is computed but not read.
			Point offset = new Point(
				getLocation().x - abstractImageMagnifiableViewer.getLocation().x,
				getLocation().y - abstractImageMagnifiableViewer.getLocation().y);

			getDesktopPane().getDesktopManager().dragFrame(this, newX, newY);

			if (!isPositionedOffEdge()) {
				updateZoomView(true, false);
				abstractImageMagnifiableViewer.removeZoomBorder();
			}

			else if (!(abstractImageMagnifiableViewer.isShowingBorder())) {
				abstractImageMagnifiableViewer.addZoomBorder();
				abstractImageMagnifiableViewer.updateZoomLensContentsFromZoomBox();
			}
		}
	}

	public void mouseDragged(MouseEvent e) {

		if (e.getSource() == sizeControlBotRight ||
			e.getSource() == sizeControlTopLeft ||
			e.getSource() == sizeControlTopRight ||
			e.getSource() == sizeControlBotLeft ) {

			int newWidth = startingBounds.width;
			int newHeight = startingBounds.height;
			int newX = startingBounds.x;
			int newY = startingBounds.y;

			if (e.getSource() == sizeControlBotRight) {
				// Each corner grows the size by the pointer delta. The top and left corners also
				// move the origin the opposite way, which keeps the far edges fixed.
				newWidth = startingBounds.width + (e.getX() - startX);
				newHeight = startingBounds.height + (e.getY() - startY);
			}
			else if (e.getSource() == sizeControlTopLeft) {
				newWidth = startingBounds.width + (startX - e.getX());
				newHeight = startingBounds.height + (startY - e.getY());
				newX -= startX - e.getX();
				newY -= startY - e.getY();
			}
			else if (e.getSource() == sizeControlTopRight) {
				newWidth = startingBounds.width + (e.getX() - startX);
				newHeight = startingBounds.height + (startY - e.getY());
				newY -= startY - e.getY();
			}
			else if (e.getSource() == sizeControlBotLeft) {
				newWidth = startingBounds.width + (startX - e.getX());
				newHeight = startingBounds.height + (e.getY() - startY);
				newX -= startX - e.getX();
			}

				// If the boundaries have been locked, keep them from moving
				// in the respective direction (east, west, north, south) and
				// determine if they should become unlocked.

			if (lockedEast) {
				// A locked edge keeps the start bounds while the drag would grow past it.
				// Shrinking back clears the lock.
				if (startingBounds.x + startingBounds.width < newX + newWidth) {
					newX = startingBounds.x;
					newWidth = startingBounds.width;
				}
				else
					lockedEast = false;
			}
			if (lockedSouth) {
				if (startingBounds.y + startingBounds.height <
						newY + newHeight) {

					newY = startingBounds.y;
					newHeight = startingBounds.height;
				}
				else
					lockedSouth = false;
			}
			if (lockedWest) {
				if (newX < startingBounds.x) {
					newX = startingBounds.x;
					newWidth = startingBounds.width;
				}
				else
					lockedWest = false;
			}
			if (lockedNorth) {
				if (newY < startingBounds.y) {
					newY = startingBounds.y;
					newHeight = startingBounds.height;
				}
				else
					lockedNorth = false;
			}

				// See if the resizing has caused an edge of the true zoom lens image to
				// have hit an edge of the zoom lens itself; if so, lock that edge.

			if (viewer.getVirtualViewport().getViewPosition().x > viewer.getTotalImageSize().width - newWidth)
				lockedEast = true;
			if (viewer.getVirtualViewport().getViewPosition().y > viewer.getTotalImageSize().height - newHeight)
				lockedSouth = true;
			if (viewer.getVirtualViewport().getViewPosition().x < 0)
				lockedWest = true;
			if (viewer.getVirtualViewport().getViewPosition().y < 0)
				lockedNorth = true;

			// The size is clamped to between 75 and 900 on each axis, after the lock handling.
			if (newWidth < MINIMUM_WIDTH) {
				newWidth = MINIMUM_WIDTH;
			}
			if (newHeight < MINIMUM_HEIGHT) {
				newHeight = MINIMUM_HEIGHT;
			}
			if (newWidth > MAXIMUM_WIDTH) newWidth = MAXIMUM_WIDTH;
			if (newHeight > MAXIMUM_HEIGHT) newHeight = MAXIMUM_HEIGHT;

			getBounds();
			if (newWidth != startingBounds.width || newHeight != startingBounds.height)
				getDesktopPane().getDesktopManager().resizeFrame(this, newX, newY, newWidth, newHeight);

			// startingBounds is rebased on every drag step. The next delta is then applied to the
			// current bounds, with startX and startY left unchanged.
			startingBounds = getBounds();
			lastStartingPoint = new Point(newX, newY);

			if (!isPositionedOffEdge()) {
				updateZoomView(true, false);
				if (abstractImageMagnifiableViewer.isShowingBorder())
					abstractImageMagnifiableViewer.removeZoomBorder();
			}
			else {
				Point zoomViewPosition = getVirtualViewport().getViewPosition();

				// The zoom lens view is positioned off an edge, so calculate where
				// the zoom box should be located in the mpdImageViewer

				Point zoomBoxPosition =
					new Point(
						(int)(zoomViewPosition.x / getMagnification()) -
							abstractImageMagnifiableViewer.getVirtualViewport().getViewPosition().x,
						(int)(zoomViewPosition.y / getMagnification()) -
							abstractImageMagnifiableViewer.getVirtualViewport().getViewPosition().y);

				abstractImageMagnifiableViewer.addZoomBorder(zoomBoxPosition);
			}
		}

		else if (e.getSource() == controlGrip ||
			e.getSource() == leftBar ||
			e.getSource() == rightBar ||
			e.getSource() == bottomBar ) {

			Point p = SwingUtilities.convertPoint((Component)e.getSource(), e.getX(), e.getY(), null);
			Insets i = getInsets();
			Dimension s = getParent().getSize();
			int pWidth = s.width;
			int pHeight = s.height;

			int newX = startingBounds.x - (parentX - p.x);
			int newY = startingBounds.y - (parentY - p.y);

			if (!isPositionedOffEdge()) {
				if (lockedNorth && lastStartingPoint != null) {
					if (newY < lastStartingPoint.y)
						newY = lastStartingPoint.y;
					else
						lockedNorth = false;
				}

				if (lockedSouth && lastStartingPoint != null) {
					if (newY > lastStartingPoint.y)
						newY = lastStartingPoint.y;
					else
						lockedSouth = false;
				}

				if (lockedEast && lastStartingPoint != null) {
					if (newX > lastStartingPoint.x)
						newX = lastStartingPoint.x;
					else
						lockedEast = false;
				}

				if (lockedWest && lastStartingPoint != null) {
					if (newX < lastStartingPoint.x)
						newX = lastStartingPoint.x;
					else
						lockedWest = false;
				}

				if (newX + i.left <= - eventX)  newX = -eventX - i.left;
				if (newY + i.top <= - eventY)  newY = -eventY - i.top;
				if (newX + eventX + i.right > pWidth)  newX = pWidth - eventX - i.right;
				if (newY + eventY + i.bottom > pHeight)  newY = pHeight - eventY - i.bottom;

				getDesktopPane().getDesktopManager().dragFrame(this, newX, newY);

				if (lastStartingPoint == null)
					lastStartingPoint = startingBounds.getLocation();

				updateZoomView(true, false);
				lastStartingPoint = new Point(newX, newY);
			}

			else {

				Point offset = new Point(
					getLocation().x - abstractImageMagnifiableViewer.getLocation().x,
					getLocation().y - abstractImageMagnifiableViewer.getLocation().y);

				getDesktopPane().getDesktopManager().dragFrame(this, newX, newY);

				if (!isPositionedOffEdge()) {
					updateZoomView(true, false);
					abstractImageMagnifiableViewer.removeZoomBorder();
				}

				else if (!(abstractImageMagnifiableViewer.isShowingBorder())) {
					abstractImageMagnifiableViewer.addZoomBorder();
					abstractImageMagnifiableViewer.updateZoomLensContentsFromZoomBox();
				}
			}
		}
		else
			super.mouseDragged(e);
	}

	/**
	 * This method is called when the ZoomLens is part of a larger move operation
	 * in the MpdImageViewer.  This method will drag the ZoomLens the same distance
	 * using Crop and Zoom Coordinates that the MpdImageViewer is moving in Crop and
	 * Zoom Coordinates, so that the relative position of the ZoomLens over the
	 * Thumbnail image is maintained.
	 *
	 * @param deltaX	The horizontal distance that the MpdImageViewer is moving.
	 * @param deltaY 	The vertical distance that the MpdImageViewer is moving.
	 */
	public void adjustLocationIfNeeded(int deltaX, int deltaY) {
		Point mpdImageLocation = abstractImageMagnifiableViewer.getLocation();
		Point viewOrigin = abstractImageMagnifiableViewer.getVirtualViewport().getViewPosition();

		Point centerFocus = new Point(
			getLocation().x - mpdImageLocation.x + getWidth() / 2 + viewOrigin.x,
			getLocation().y - mpdImageLocation.y + getHeight() / 2 + viewOrigin.y);

		Dimension mpdImageSize =
			abstractImageMagnifiableViewer.getImageFile(
				abstractImageMagnifiableViewer.getResolution()).imageSize;

		Dimension mpdViewportSize = abstractImageMagnifiableViewer.getVirtualViewport().getViewSize();
		Dimension zoomImageSize = viewer.getImageFile(viewer.getResolution()).imageSize;
		float magnification = (float) zoomImageSize.width / (float) mpdViewportSize.width;

		Point centerFocusZoomed = new Point(
			(int)(centerFocus.x * magnification),
			(int)(centerFocus.y * magnification));

		Point newPosition = new Point(
			centerFocusZoomed.x - viewer.getVirtualViewport().getWidth() / 2,
			centerFocusZoomed.y - viewer.getVirtualViewport().getHeight() / 2);

		// Determine if any of the edges of the zoom lens are in view, meaning that
		// we should start tracking the movement of that edge until its limit is
		// reached, and must stop requesting that the zoom lens's location be
		// adjusted.

		if (newPosition.x <= 0) followWestEdge = true;
		if (newPosition.y <= 0) followNorthEdge = true;
		// The 14 equals twice the border width of 7, which allows for the side bars on both sides.
		if (newPosition.x >= zoomImageSize.width - getWidth() + 14) followEastEdge = true;
		if (newPosition.y >= zoomImageSize.height - getHeight() + 14) followSouthEdge = true;

		int dragX = getLocation().x;
		int dragY = getLocation().y;

		// A followed edge moves the lens with the main viewer's delta while the delta keeps
		// heading toward that edge. A delta in the other direction ends the following.
		if (followWestEdge) {
			if (deltaX >= 0)
				dragX = getLocation().x + deltaX;
			else
				followWestEdge = false;
		}

		if (followEastEdge) {
			if (deltaX <= 0)
				dragX = getLocation().x + deltaX;
			else
				followEastEdge = false;
		}

		if (followNorthEdge) {
			if (deltaY >= 0)
				dragY = getLocation().y + deltaY;
			else
				followNorthEdge = false;
		}

		if (followSouthEdge) {
			if (deltaY <= 0)
				dragY = getLocation().y + deltaY;
			else
				followSouthEdge = false;
		}
		getDesktopPane().getDesktopManager().dragFrame(this, dragX, dragY);
	}

	/**
	 * This method updates the zoom view in the image viewer of the
	 * dimensions, position, and magnification of the image when it is
	 * cropped by the zoom lens.
	 */
	public void updateZoomView(boolean lockView, boolean reload) {
		// The reload argument is overwritten here, so callers cannot ask for a reload through this
		// method. Reloading happens separately in reloadZoomView.
		reload = false;

		// A hidden lens skips moving the view and recording lastViewPosition, but the zoom-box
		// logic below still runs.
		if (!isInvisible) {
			// Calculate the new view position of the zoom lens's view window on the full
			// resolution image, based on the size and location of the zoomlens relative
			// to the mpdImageViewer which contains it.

			Point mpdImageLocation =
				abstractImageMagnifiableViewer.getLocation();

			Point viewOrigin =
				abstractImageMagnifiableViewer.getVirtualViewport().getViewPosition();

			// The lens center in the main image's own pixels. It is the lens location made
			// relative to the main viewer, plus half the lens size, plus the main viewer's scroll
			// origin. For example, a lens at x=150 over a viewer at x=50 with width 200 and view
			// origin 30 gives 150-50+100+30 = 230.
			Point centerFocus = new Point(
				getLocation().x - mpdImageLocation.x + getWidth() / 2 + viewOrigin.x,
				getLocation().y - mpdImageLocation.y + getHeight() / 2 + viewOrigin.y);

			Dimension mpdImageSize =
				abstractImageMagnifiableViewer.getImageFile(
					abstractImageMagnifiableViewer.getResolution()).imageSize;

			Dimension mpdViewportSize = abstractImageMagnifiableViewer.getVirtualViewport().getViewSize();
			Dimension zoomImageSize = viewer.getImageFile(viewer.getResolution()).imageSize;
			// Magnification is the zoom image width over the main viewer's view width, so a 2000
			// px zoom image over a 500 px view gives 4.0. Only widths are compared, so both images
			// are assumed to share one aspect ratio.
			float magnification = (float) zoomImageSize.width / (float) mpdViewportSize.width;

			Point centerFocusZoomed = new Point(
				(int)(centerFocus.x * magnification),
				(int)(centerFocus.y * magnification));

			// Moving back half the zoom view's size turns the zoomed center into a top-left view
			// position. With a magnification of 4 and the center at 230, the zoomed center is 920,
			// and a 386 px wide view gives 920-193 = 727.
			Point newPosition = new Point(
				centerFocusZoomed.x - viewer.getVirtualViewport().getWidth() / 2,
				centerFocusZoomed.y - viewer.getVirtualViewport().getHeight() / 2);

			viewer.setZoomViewPosition(newPosition, lockView, reload);

			// Record the zoomlens's view position by telling the zoomlens image viewer to
			// position the view at newPosition.  This way, we know where to "restore" the view
			// position if it should become locked and then unlocked.

			if (!isPositionedOffEdge())
				lastViewPosition = newPosition;
		}


		// Determine if the zoom box in the mpd image viewer should be displayed.

		if (isPositionedOffEdge()) {

			// The zoom box is added when it is not showing yet, or on the first display of a
			// visible lens, so its ratio gets set once through adjustZoomBorderRatio.
			if (!(abstractImageMagnifiableViewer.isShowingBorder()) ||
					(!beenDisplayed && !isInvisible)) {

				if (isInvisible()) {
					abstractImageMagnifiableViewer.hideZoomBorder();
				}

				// If we're zooming, we're going to let the zoom lens give us the zoom
				// box dimensions after the zoom is complete.

				if(!abstractImageMagnifiableViewer.isZooming())
					abstractImageMagnifiableViewer.addZoomBorder();

				if (!beenDisplayed && !isInvisible) {
					abstractImageMagnifiableViewer.adjustZoomBorderRatio();
				}
			}

			// Inform the mpd image viewer of where the zoom box should be located
			// in relation to it.

			abstractImageMagnifiableViewer.updateZoomLensContentsFromZoomBox();
		}

			// If the mpd image viewer's border is being shown, remove it.  This is not to
			// be taken lightly, and should only happen if the zoom lens is actually being
			// displayed.

		else {
			// Once the lens view is back on the image, the main viewer's zoom box is removed so
			// the two indicators are never shown together.
			if (abstractImageMagnifiableViewer.isShowingBorder())
				abstractImageMagnifiableViewer.removeZoomBorder();
		}
	}

	public void redisplayZoomView() {
		if (lastViewPosition != null)
	  		viewer.setZoomViewPosition(lastViewPosition, true, false);
	}

	/**
	 * Returns the amount that the zoom lens is zoomed.
	 */
	public float getMagnification() {

		Dimension zoomImageSize = viewer.getImageFile(viewer.getResolution()).imageSize;
		Dimension mpdViewportSize = abstractImageMagnifiableViewer.getVirtualViewport().getViewSize();

		return (float) zoomImageSize.width / (float) mpdViewportSize.width;
	}

	/**
	 * Returns the original bounds of the zoom lens scaled to the original
	 * zoom in factor.
	 */
	public Rectangle getImageBoundsMagnified() {
		Point mpdImageLocation =
			abstractImageMagnifiableViewer.getLocation();

		Point viewOrigin =
			abstractImageMagnifiableViewer.getVirtualViewport().getViewPosition();

		Point centerFocus = new Point(
			getLocation().x - mpdImageLocation.x + getWidth() / 2 + viewOrigin.x,
			getLocation().y - mpdImageLocation.y + getHeight() / 2 + viewOrigin.y);

		int topLeftX =
			(int) ((float) centerFocus.x -
					(((float)viewer.getVirtualViewport().getWidth() / 2.0) / getMagnification()));

		int topLeftY =
			(int) ((float) centerFocus.y -
					(((float)viewer.getVirtualViewport().getHeight() / 2.0) / getMagnification()));

		return new Rectangle(
			topLeftX, topLeftY,
			(int) ((float)viewer.getVirtualViewport().getWidth() / getMagnification()),
			(int) ((float)viewer.getVirtualViewport().getHeight() / getMagnification()));
	}

	/**
	 * Returns true if the zoom view position computed from the zoom lens's
	 * location over the main image viewer falls off an edge of the zoomed image.
	 */
	public boolean isPositionedOffEdge() {
		// A lens whose viewers or viewports are not yet set up counts as on-image. The constructor
		// can call this through setSize and updateBounds before every part exists.
		if (abstractImageMagnifiableViewer == null ||
			abstractImageMagnifiableViewer.getVirtualViewport() == null ||
			viewer == null || viewer.getVirtualViewport() == null) {

			return false;
		}

		Point mpdImageLocation = abstractImageMagnifiableViewer.getLocation();
		Point viewOrigin = abstractImageMagnifiableViewer.getVirtualViewport().getViewPosition();
		// This repeats the center, magnification and position math of updateZoomView. If one copy
		// changes, the other must change with it, or the off-edge test and the view shown will
		// disagree.
		Point centerFocus = new Point(
			getLocation().x - mpdImageLocation.x + getWidth() / 2 + viewOrigin.x,
			getLocation().y - mpdImageLocation.y + getHeight() / 2 + viewOrigin.y);

		Dimension mpdViewportSize = abstractImageMagnifiableViewer.getVirtualViewport().getViewSize();
		Dimension zoomImageSize = viewer.getImageFile(viewer.getResolution()).imageSize;
		float magnification = (float) zoomImageSize.width / (float) mpdViewportSize.width;

		Point centerFocusZoomed = new Point(
			(int)(centerFocus.x * magnification),
			(int)(centerFocus.y * magnification));

		Point newPosition = new Point(
			centerFocusZoomed.x - viewer.getVirtualViewport().getWidth() / 2,
			centerFocusZoomed.y - viewer.getVirtualViewport().getHeight() / 2);

		return viewer.isPositionOffEdge(newPosition);
	}

	public void reloadZoomView() {
		if (!isInvisible) {
			viewer.getVirtualViewport().reload();
		}
	}

	public boolean hasBeenDisplayed() {
		return beenDisplayed;
	}

	public void mouseEntered(MouseEvent e) {
		// Entering or moving over the lens sets dontDoLayout. Nothing in this class clears it.
		dontDoLayout = true;
		if (e.getSource() == sizeControlBotRight)
			sizeControlBotRight.setIcon(rolloverSizeControlIconBotRight);
		else if (e.getSource() == sizeControlTopLeft)
			sizeControlTopLeft.setIcon(rolloverSizeControlIconTopLeft);
		else if (e.getSource() == sizeControlTopRight)
			sizeControlTopRight.setIcon(rolloverSizeControlIconTopRight);
		else if (e.getSource() == sizeControlBotLeft)
			sizeControlBotLeft.setIcon(rolloverSizeControlIconBotLeft);
	}

	public void mouseExited(MouseEvent e) {
		if (e.getSource() == sizeControlBotRight)
			sizeControlBotRight.setIcon(passiveSizeControlIconBotRight);
		else if (e.getSource() == sizeControlTopLeft)
			sizeControlTopLeft.setIcon(passiveSizeControlIconTopLeft);
		else if (e.getSource() == sizeControlTopRight)
			sizeControlTopRight.setIcon(passiveSizeControlIconTopRight);
		else if (e.getSource() == sizeControlBotLeft)
			sizeControlBotLeft.setIcon(passiveSizeControlIconBotLeft);
	}

	public void mouseMoved(MouseEvent e) {
		dontDoLayout = true;
	}

	/**
	 * A convenience function, which simply outputs the string to the
	 * debugging output at level 2.
	 *
	 * @see com.talrabex.insight.server.Debug
	 * @param s The output
	 */
	public static void debugOut(String s) {
		debugOut(s, 2);
	}

	/**
	 * A convenience function, which outputs the string to the
	 * debugging output at the given level.
	 *
	 * @see com.talrabex.insight.server.Debug
	 * @param s The output
	 * @param level The debugging level
	 */
	public static void debugOut(String s, int level) {
		Debug.debugOut("ZoomLens: " + s, level);
	}

} // End ZoomLens.java
