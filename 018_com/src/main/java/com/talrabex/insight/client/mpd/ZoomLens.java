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

public class ZoomLens extends MediaWorkspacePaletteWindow
{
	public static final ImageIcon PASSIVE_SIZE_CONTROL_BOT_RIGHT = CoreUtilities.getIcon("images/passive-mpd-zoom-lens-size-control-bot-right-icon.gif");
	public static final ImageIcon ROLLOVER_SIZE_CONTROL_BOT_RIGHT = CoreUtilities.getIcon("images/rollover-mpd-zoom-lens-size-control-bot-right-icon.gif");

	public static final ImageIcon PASSIVE_SIZE_CONTROL_TOP_LEFT = CoreUtilities.getIcon("images/passive-mpd-zoom-lens-size-control-top-left-icon.gif");
	public static final ImageIcon ROLLOVER_SIZE_CONTROL_TOP_LEFT = CoreUtilities.getIcon("images/rollover-mpd-zoom-lens-size-control-top-left-icon.gif");

	public static final ImageIcon PASSIVE_SIZE_CONTROL_TOP_RIGHT = CoreUtilities.getIcon("images/passive-mpd-zoom-lens-size-control-top-right-icon.gif");
	public static final ImageIcon ROLLOVER_SIZE_CONTROL_TOP_RIGHT = CoreUtilities.getIcon("images/rollover-mpd-zoom-lens-size-control-top-right-icon.gif");

	public static final ImageIcon PASSIVE_SIZE_CONTROL_BOT_LEFT = CoreUtilities.getIcon("images/passive-mpd-zoom-lens-size-control-bot-left-icon.gif");
	public static final ImageIcon ROLLOVER_SIZE_CONTROL_BOT_LEFT = CoreUtilities.getIcon("images/rollover-mpd-zoom-lens-size-control-bot-left-icon.gif");

	/** The color of the color border that appears around the frame */
	public static final Color ZOOM_LENS_BORDER_COLOR = CollectionConfiguration.CONTROL_BACKGROUND;

	/** The width of the border around the frame */
	public static final int ZOOM_LENS_BORDER_WIDTH = 7;

	/** DEFAULT WIDTH OF ZOOM LENS */
	public static final int DEFAULT_WIDTH = 400;

	/** DEFAULT HEIGHT OF ZOOM LENS */
	public static final int DEFAULT_HEIGHT = 150;

	/** MINIMUM WIDTH OF ZOOM LENS */
	public static final int MINIMUM_WIDTH = 75;

	/** MINIMUM HEIGHT OF ZOOM LENS */
	public static final int MINIMUM_HEIGHT = 75;

	/** MAXIMUM WIDTH OF ZOOM LENS */
	public static final int MAXIMUM_WIDTH = 900;

	/** MAXIMUM HEIGHT OF ZOOM LENS */
	public static final int MAXIMUM_HEIGHT = 900;

	protected JPanel bottomBar, leftBar, rightBar;
	protected JLabel sizeControlTopLeft, sizeControlTopRight, sizeControlBotLeft, sizeControlBotRight;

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
	protected boolean paused = false;

	protected JPanel newGrip;
	protected int startX, startY;
	protected boolean resizing = false;
	protected Point lastStartingPoint = null;
	protected Point lastViewPosition = null;
	protected boolean lockedNorth = false;
	protected boolean lockedWest = false;
	protected boolean lockedSouth = false;
	protected boolean lockedEast = false;
	protected boolean followNorthEdge = false;
	protected boolean followSouthEdge = false;
	protected boolean followEastEdge = false;
	protected boolean followWestEdge = false;

	// Set whenever the mouse enters or moves over the window.
	public boolean dontDoLayout = false;

	// Tracks whether the zoomed image has started loading and whether the lens has been shown yet.
	protected boolean startedLoading = false;
	protected boolean beenDisplayed = false;

	public ZoomLens(JDesktopPane parentPane, ZoomLensContainer zlc, StatusBar statusBar, AbstractImageMagnifiableViewer mpdImageViewer)
	{
		super(parentPane);
		this.parentPane = parentPane;
		this.zlc = zlc;

		if (mpdImageViewer != null)
		{
			abstractImageMagnifiableViewer = mpdImageViewer;
			abstractImageMagnifiableViewer.setZoomLens(this);
			// The resolution has to be worked out before the viewer is built, because the full
			// image size passed to it comes from that resolution's file.
			int resolution = calculateZoomResolution();
			Dimension fullImageSize = abstractImageMagnifiableViewer.getImageFile(resolution).imageSize;
			viewer = new ZoomLensImageViewer(abstractImageMagnifiableViewer.getThumbnail(), abstractImageMagnifiableViewer.getImageFileVector(), resolution, null, fullImageSize, abstractImageMagnifiableViewer.getControlPanel(), abstractImageMagnifiableViewer.getMainWindow());
			viewer.setBorder(new EmptyBorder(0, 0, 0, 0));

			viewer.setParentZoomLens(this);
		}

		this.statusBar = statusBar;

		CaptionListener cl;
		if (InsightConstants.USE_RESOURCE_BUNDLE)
			cl = new CaptionListener(this.statusBar, new ResourceBundleString[] { new KeyString("T_MOVE_THE_ZOOM_LENS") });
		else
			cl = new CaptionListener(this.statusBar, "Move the zoom lens.");
		// The grip shows no title text; only the caption listener explains it in the status bar.
		controlGrip.setText("");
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
		sizeControlBotRight.addMouseListener(this);
		sizeControlBotRight.addMouseMotionListener(this);
		sizeControlTopLeft.addMouseListener(this);
		sizeControlTopLeft.addMouseMotionListener(this);
		sizeControlTopRight.addMouseListener(this);
		sizeControlTopRight.addMouseMotionListener(this);
		sizeControlBotLeft.addMouseListener(this);
		sizeControlBotLeft.addMouseMotionListener(this);

		CaptionListener cl2;
		if (InsightConstants.USE_RESOURCE_BUNDLE)
			cl2 = new CaptionListener(this.statusBar, new ResourceBundleString[] { new KeyString("T_RESIZE_THE_ZOOM_LENS") });
		else
			cl2 = new CaptionListener(this.statusBar, "Resize the zoom lens.");
		sizeControlBotRight.addMouseListener(cl2);
		sizeControlTopLeft.addMouseListener(cl2);
		sizeControlTopRight.addMouseListener(cl2);
		sizeControlBotLeft.addMouseListener(cl2);

		leftBar = new NoLayoutPanel();
		leftBar.setOpaque(true);

		CaptionListener cl3;
		if (InsightConstants.USE_RESOURCE_BUNDLE)
			cl3 = new CaptionListener(this.statusBar, new ResourceBundleString[] { new KeyString("T_MOVE_THE_ZOOM_LENS") });
		else
			cl3 = new CaptionListener(this.statusBar, "Move the zoom lens.");
		leftBar.addMouseListener(cl3);
		leftBar.addMouseListener(this);
		leftBar.addMouseMotionListener(this);

		rightBar = new NoLayoutPanel();
		rightBar.setOpaque(true);

		CaptionListener cl4;
		if (InsightConstants.USE_RESOURCE_BUNDLE)
			cl4 = new CaptionListener(this.statusBar, new ResourceBundleString[] { new KeyString("T_MOVE_THE_ZOOM_LENS") });
		else
			cl4 = new CaptionListener(this.statusBar, "Move the zoom lens.");
		rightBar.addMouseListener(cl4);
		rightBar.addMouseListener(this);
		rightBar.addMouseMotionListener(this);

		bottomBar = new NoLayoutPanel();
		bottomBar.setOpaque(true);

		CaptionListener cl5;
		if (InsightConstants.USE_RESOURCE_BUNDLE)
			cl5 = new CaptionListener(this.statusBar, new ResourceBundleString[] { new KeyString("T_MOVE_THE_ZOOM_LENS") });
		else
			cl5 = new CaptionListener(this.statusBar, "Move the zoom lens.");
		bottomBar.addMouseListener(cl5);
		bottomBar.addMouseListener(this);
		bottomBar.addMouseMotionListener(this);

		Container paletteContentPane = getContentPane();
		// If no main viewer was passed, viewer is still null here and is not added; doLayout
		// skips it in that case.
		if (viewer != null)
			paletteContentPane.add(viewer);
		paletteContentPane.add(leftBar);
		paletteContentPane.add(rightBar);
		paletteContentPane.add(bottomBar);
		paletteContentPane.add(sizeControlTopLeft);
		paletteContentPane.add(sizeControlTopRight);
		paletteContentPane.add(sizeControlBotLeft);
		paletteContentPane.add(sizeControlBotRight);

		setColor(ZOOM_LENS_BORDER_COLOR);
		// The default size is set first and is then replaced by updateBounds whenever the
		// container already holds bounds for the lens.
		setSize(new Dimension(DEFAULT_WIDTH, DEFAULT_HEIGHT));
		updateBounds();
		super.setVisible(true);
		zlc.getMediaWorkspace().addZoomLens(this);
	}

	public boolean isLoadStarted()
	{
		return startedLoading;
	}

	public void startLoading()
	{
		if (!isLoadStarted())
		{
			startedLoading = true;
			viewer.startLoading();
		}
	}

	public int calculateZoomResolution()
	{
		// Start with the resolution of the main viewer.
		int resolution = abstractImageMagnifiableViewer.getResolution();
		debugOut("Mpd image viewer resolution: " + resolution);

		if (abstractImageMagnifiableViewer.getImageFiles() != null)
		{
			// Check if scaled image is significantly pixelated.
			// If so, use a higher resolution.

			if (resolution < (abstractImageMagnifiableViewer.getImageFiles().length - 1))
			{
				Dimension imageFileSize = abstractImageMagnifiableViewer.getImageFile(abstractImageMagnifiableViewer.getResolution()).imageSize;
				Dimension scaleSize = abstractImageMagnifiableViewer.getVirtualViewport().getImageBounds().getSize();

				debugOut("Image file size: " + imageFileSize);
				debugOut("Scale size: " + scaleSize);

				// Moves up one resolution when the displayed size is less than 25 percent smaller
				// than the file in either dimension. Example: a 1000-pixel file shown 800 wide
				// shrinks by 20 percent, so the next level is used. The index test above keeps
				// resolution+1 inside the image file array.
				if ( ((1.0f - ((float)scaleSize.width / (float)imageFileSize.width)) < 0.25f) ||
						((1.0f - ((float)scaleSize.height / (float)imageFileSize.height)) < 0.25f) )

					resolution++;
			}
		}

		debugOut("Zoom lens resolution: " + resolution);
		return resolution;
	}

	public boolean isZooming()
	{
		return viewer.isZooming();
	}

	public void zoom(Point newZoomFactor, int newResolution)
	{
		startedLoading = true;
		viewer.zoom(newZoomFactor, newResolution);
	}

	public void zoom(Rectangle rect)
	{
		startedLoading = true;
		viewer.zoom(rect);
	}

	public void setZoomViewPosition(Point position, boolean fireEvent, boolean clearRect)
	{
		viewer.setZoomViewPosition(position, fireEvent, clearRect);
	}

	public VirtualViewport getVirtualViewport()
	{
		return viewer.getVirtualViewport();
	}

	public int getResolution()
	{
		return viewer.getResolution();
	}

	public AbstractImageMagnifiableViewer getMpdImageViewer()
	{
		return abstractImageMagnifiableViewer;
	}

	public void centerOnImage()
	{
		if (abstractImageMagnifiableViewer != null)
		{
			Rectangle bounds = abstractImageMagnifiableViewer.getBounds();
			Point mpdLocation = bounds.getLocation();

			int x = mpdLocation.x + (bounds.width  - this.getWidth())/2;
			int y = mpdLocation.y + (bounds.height - this.getHeight())/2;
			this.setLocation(x, y);
		}
	}

	public void setColor(Color color)
	{
		controlGrip.setBackground(color);
		controlGrip.setBorder(createGripBorder(color));
		leftBar.setBackground(color);
		rightBar.setBackground(color);
		bottomBar.setBackground(color);
		sizeControlBotRight.setBackground(color);
		repaint();
	}

	protected Border createGripBorder(Color color)
	{
		// The border is wider on the left, at 5 pixels, than on the right, at 2.
		return(new MatteBorder(1, 5, 1, 2, color));
	}

	/**
	 * Layout the window's subcomponents
	 */
	public void doLayout()
	{
		// The grip spans the top between the two top corner controls, so the top row's height
		// comes from the top-left control.
		controlGrip.setBounds(sizeControlTopLeft.getWidth(),
				0,
				this.getWidth()-sizeControlTopLeft.getWidth()-sizeControlTopRight.getWidth(),
				sizeControlTopLeft.getHeight());

		sizeControlTopLeft.setLocation(0, controlGrip.getY());

		sizeControlTopRight.setLocation(this.getWidth()-sizeControlTopRight.getWidth(),
				controlGrip.getY());

		// The bottom bar starts at the bottom-right control's width, which assumes all four corner
		// icons share the same width.
		bottomBar.setBounds(sizeControlBotRight.getWidth(),
				this.getHeight()-sizeControlBotRight.getHeight(),
				this.getWidth()-sizeControlBotLeft.getWidth()-sizeControlBotRight.getWidth(),
				sizeControlBotRight.getHeight());

		sizeControlBotLeft.setLocation(0, bottomBar.getY());

		sizeControlBotRight.setLocation(this.getWidth()-sizeControlBotRight.getWidth(),
				bottomBar.getY());

		// Both side bars take the bottom-right control's width and fill the height left between
		// the grip and the bottom bar; the viewer gets the space between them.
		leftBar.setBounds(0, controlGrip.getHeight(),
				sizeControlBotRight.getWidth(),
				this.getHeight()-controlGrip.getHeight()-bottomBar.getHeight());

		rightBar.setBounds(this.getWidth()-leftBar.getWidth(),
				leftBar.getY(), leftBar.getWidth(), leftBar.getHeight());

		if (viewer != null)
			viewer.setBounds(leftBar.getWidth(), leftBar.getY(),
				this.getWidth()-leftBar.getWidth()-rightBar.getWidth(),
				leftBar.getHeight());
	}

	/**
	 * Removes the zoom lens from the media workspace, marks it invisible,
	 * closes the viewer and closes the frame.
	 */
	public void closeZoomLens()
	{
		try
		{
			zlc.getMediaWorkspace().removeZoomLens(this);
			isInvisible = true;
			viewer.close();
			super.setClosed(true);
		}
		catch (Exception e)
		{
			debugOut("Exception while closing zoom lens: " + e);
		}
	}

	protected JButton createImageButton(ImageIcon passiveButtonImageIcon,
			ImageIcon rolloverIcon,
			ImageIcon pressedIcon,
			String actionCommand)
	{
		return(createImageButton(passiveButtonImageIcon, rolloverIcon, pressedIcon,
				actionCommand, zlc));
	}

	/**
	 * Convenience method to create and initialize one of the image buttons that is used
	 * in the window.
	 *
	 * @param passiveButtonImageIcon passive button icon
	 * @param rolloverIcon rollover button icon
	 * @param pressedIcon pressed button icon
	 * @param actionCommand action command
	 * @param actionListener the ActionListener to notify of action events
	 * @return A newly-created and -initialized JButton.
	 */
	protected JButton createImageButton(ImageIcon passiveButtonImageIcon,
			ImageIcon rolloverIcon,
			ImageIcon pressedIcon,
			String actionCommand,
			ActionListener actionListener)
	{
		JButton button = new LocaleAwareJButton(passiveButtonImageIcon);
		button.setRolloverIcon(rolloverIcon);
		button.setPressedIcon(pressedIcon);
		button.setFocusPainted(false);
		button.setActionCommand(actionCommand);
		button.addActionListener(actionListener);
		button.addMouseListener(this);
		button.setMargin(new Insets(0, 0, 0, 0));
		button.setBorderPainted(false);
		button.setContentAreaFilled(false);
		button.setBorder(null); //not necessary if borderPainted is false (as it is)
		button.setSize(passiveButtonImageIcon.getIconWidth(),
				passiveButtonImageIcon.getIconHeight());

		return button;
	}

	/**
	 * Hides the zoom lens and resets the size control icons.
	 */
	public void makeInvisible()
	{
		if (!isInvisible)
		{
			this.setVisible(false);

			MouseEvent me;
			// Sending synthetic exit events through the normal listeners puts back the passive
			// icons, so a control that was hovered when hidden does not come back highlighted.
			me = new MouseEvent(sizeControlTopLeft, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 0, 0, 0, false);
			sizeControlTopLeft.dispatchEvent(me);
			me = new MouseEvent(sizeControlTopRight, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 0, 0, 0, false);
			sizeControlTopRight.dispatchEvent(me);
			me = new MouseEvent(sizeControlBotLeft, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 0, 0, 0, false);
			sizeControlBotLeft.dispatchEvent(me);
			me = new MouseEvent(sizeControlBotRight, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 0, 0, 0, false);
			sizeControlBotRight.dispatchEvent(me);

			isInvisible = true;
			abstractImageMagnifiableViewer.hideZoomBorder();
		}
	}

	/**
	 * Use this method to test to see if the zoom lens is in a hidden state.
	 */
	public boolean isInvisible()
	{
		return isInvisible;
	}

	/**
	 * This method works with makeInvisible to restore the zoom lens from a hidden
	 * state.  This method also reloads the image view.
	 */
	public void restore()
	{
		updateBounds();
		abstractImageMagnifiableViewer.adjustZoomBorderRatio();

		if (isInvisible)
		{
			isInvisible = false;

			boolean zoomLensWasOffEdge;

			// This is checked after isInvisible is cleared, because updateZoomView only
			// repositions the view while the lens is visible.
			zoomLensWasOffEdge = isPositionedOffEdge();

			// Only update the view when on the image, or on first display.
			if (!zoomLensWasOffEdge || !beenDisplayed)
				updateZoomView(true, false);
			reloadZoomView();
			this.setVisible(true);
			// The layout is run again after the lens becomes visible, since its bounds may have
			// changed while it was hidden.
			doLayout();

			if (zoomLensWasOffEdge)
				abstractImageMagnifiableViewer.restoreZoomBorder();
		}

		// This is set on every call, even when the lens was already visible.
		beenDisplayed = true;
	}

	/**
	 * Synchronizes the bounds of this object to those of the zoomLensContainer object.
	 */
	public void updateBounds()
	{
		Rectangle bds;

		if (zlc != null)
		{
			if ( (bds = zlc.getZoomLensBounds()) != null)
			{
				if (!bds.equals(getBounds()))
					setBounds(bds);
			}
		}
	}

	/**
	 *  Tells whether the bounds held by the zoomLensContainer differ from the
	 *  current bounds of this window, i.e. whether updateBounds() would change them.
	 */
	public boolean haveBoundsChanged()
	{
		Rectangle bds;

		if (zlc != null)
		{
			if ( (bds = zlc.getZoomLensBounds()) != null)
			{
				if (!bds.equals(getBounds()))
					return true;
			}
		}

		return false;
	}

	/**
	 * Use this method to pause or resume the zoom lens.
	 *
	 * @param value true if paused
	 */
	public void pausex(boolean value)
	{
		// A pause is recorded only when the lens was visible, so resuming never shows a lens that
		// was hidden for some other reason.
		if (value && !isInvisible)
		{
			paused = true;
			makeInvisible();
		}
		else if (!value && paused)
		{
			paused = false;
			restore();
		}
	}

	/**
	 * Use this method to lock a particular side of the zoom lens.  If a side is
	 * locked, then it is prevented from being dragged in the direction of the side.
	 * For instance, if the WEST side is locked, then it can not be dragged to the left
	 * but it can still be dragged up, down, and right.  Once the window is dragged
	 * in the opposite fashion (dragged off of the side), then the window releases each
	 * lock that it came across.
	 *
	 * @param pos The position constant of the side
	 */
	public void lock(int pos)
	{
		lock(pos, true);
	}

	/**
	 * Use this method to lock a particular side of the zoom lens.  If a side is
	 * locked, then it is prevented from being dragged in the direction of the side.
	 * For instance, if the WEST side is locked, then it can not be dragged to the left
	 * but it can still be dragged up, down, and right.  Once the window is dragged
	 * in the opposite fashion (dragged off of the side), then the window releases each
	 * lock that it came across.
	 *
	 * @param pos The position constant of the side (12 north, 11 west, 13 south, 10 east)
	 * @param lockVal True to lock the side
	 */
	public void lock(int pos, boolean lockVal)
	{
		// The numeric side codes are 12 north, 11 west, 13 south and 10 east; any other value is
		// ignored.
		if (pos == 12)
			lockedNorth = lockVal;
		else if (pos == 11)
			lockedWest = lockVal;
		else if (pos == 13)
			lockedSouth = lockVal;
		else if (pos == 10)
			lockedEast = lockVal;
	}

	/**
	 * Test to see if a side is locked.  Note: this does not test if a side
	 * is necessarily locked in a layout sense.  For instance, if the NORTH
	 * side is positioned off the top of the image but this side is lock marked
	 * false, then this method will simply test the lock status, and not return true.
	 *
	 * @param pos The position constant of the side (12 north, 11 west, 13 south, 10 east)
	 * @return  True if the side is locked or false otherwise
	 */
	public boolean isLocked(int pos)
	{
		if (pos == 12)
			return lockedNorth;
		else if (pos == 11)
			return lockedWest;
		else if (pos == 13)
			return lockedSouth;
		else if (pos == 10)
			return lockedEast;

		return false;
	}

	/**
	 * Use this method to remove any locks that have been placed on the sides of the window.
	 */
	public void removeAllLocks()
	{
		lockedNorth = false;
		lockedSouth = false;
		lockedEast = false;
		lockedWest = false;
	}

	public void mousePressedInImageViewer(MouseEvent mie)
	{
		Point p = SwingUtilities.convertPoint((Component)mie.getSource(), mie.getX(), mie.getY(), null);

		eventX = mie.getX();
		eventY = mie.getY();
		parentX = p.x;
		parentY = p.y;
		startingBounds = getBounds();
	}

	public boolean isMpdImageBetweenResolutions()
	{
		// Check to see if we have displayed a scaled image for the current resolution.
		Dimension imageFileSize = abstractImageMagnifiableViewer.getImageFile(abstractImageMagnifiableViewer.getResolution()).imageSize;
		Dimension scaleSize = abstractImageMagnifiableViewer.getVirtualViewport().getImageBounds().getSize();
		if (!imageFileSize.equals(scaleSize))
		{
			return(true);  //If we have a scaled image the sizes will not be equal
		}
		return(false);
	}

	public void mousePressed(MouseEvent mie)
	{
		if (mie.getSource() == sizeControlBotRight || mie.getSource() == sizeControlTopLeft ||
				mie.getSource() == sizeControlTopRight || mie.getSource() == sizeControlBotLeft)
		{
			startX = mie.getX();
			startY = mie.getY();
			startingBounds = getBounds();
			resizing = true;
		}
		else if (mie.getSource() == controlGrip || mie.getSource() == leftBar || mie.getSource() == rightBar || mie.getSource() == bottomBar)
		{
			Point p = SwingUtilities.convertPoint((Component)mie.getSource(), mie.getX(), mie.getY(), null);

			eventX = mie.getX();
			eventY = mie.getY();
			parentX = p.x;
			parentY = p.y;
			startingBounds = getBounds();
		}
		else
			super.mousePressed(mie);
	}

	public void mouseReleased(MouseEvent mie)
	{
		if (mie.getSource() == sizeControlBotRight || mie.getSource() == sizeControlTopLeft ||
				mie.getSource() == sizeControlTopRight || mie.getSource() == sizeControlBotLeft)
			resizing = false;
		else
			super.mouseReleased(mie);

		// Both kinds of release reload the view and store the current bounds in the container,
		// which is what updateBounds and haveBoundsChanged read later.
		reloadZoomView();
		zlc.setZoomLensBounds(getBounds());
	}

	public void mouseReleasedInImageViewer(MouseEvent mie)
	{
		reloadZoomView();
		zlc.setZoomLensBounds(getBounds());
	}

	public void mouseDraggedInImageViewer(MouseEvent mie)
	{
		Insets insets = getInsets();
		Point p = SwingUtilities.convertPoint((Component)mie.getSource(),
				mie.getX(), mie.getY(), null);

		Dimension size = getParent().getSize();
		int pageWidth = size.width;
		int pageHeight = size.height;

		// The new location is the starting bounds shifted by the pointer's movement in screen
		// coordinates, so the grab offset inside the lens is kept.
		int newX = startingBounds.x - (parentX - p.x);
		int newY = startingBounds.y - (parentY - p.y);

		if ( !isPositionedOffEdge() )
		{
			//Do special checks to see if any sides are locked
			if (lockedNorth && lastStartingPoint != null)
			{
				if (newY < lastStartingPoint.y)
					newY = lastStartingPoint.y;
				else
					lockedNorth = false;
			}
			if (lockedSouth && lastStartingPoint != null)
			{
				if (newY > lastStartingPoint.y)
					newY = lastStartingPoint.y;
				else
					lockedSouth = false;
			}
			if (lockedEast && lastStartingPoint != null)
			{
				if (newX > lastStartingPoint.x)
					newX = lastStartingPoint.x;
				else
					lockedEast = false;
			}
			if (lockedWest && lastStartingPoint != null)
			{
				if (newX < lastStartingPoint.x)
					newX = lastStartingPoint.x;
				else
					lockedWest = false;
			}

			// These clamps let the lens move partly off the desktop, but never so far that the
			// point grabbed leaves the parent pane.
			if ( (newX + insets.left) <= (-eventX) )
				newX = -eventX - insets.left;
			if ( (newY + insets.top) <= (-eventY) )
				newY = -eventY - insets.top;
			if ( (newX + eventX + insets.right) > pageWidth )
				newX = pageWidth - eventX - insets.right;
			if ( (newY + eventY + insets.bottom) > pageHeight )
				newY = pageHeight - eventY - insets.bottom;

			getDesktopPane().getDesktopManager().dragFrame(this, newX, newY);

			if (lastStartingPoint == null)
				lastStartingPoint = startingBounds.getLocation();

			// lastStartingPoint is filled in before the view update and is then set to the
			// accepted position, which is what the lock checks on the next drag compare against.
			updateZoomView(true, false);

			lastStartingPoint = new Point(newX, newY);
		}
		else //Zoom lens is positioned off the image
		{
			// oldPoint is worked out but never read.
			Point oldPoint = new Point(this.getLocation().x - abstractImageMagnifiableViewer.getLocation().x,
					this.getLocation().y - abstractImageMagnifiableViewer.getLocation().y);

			getDesktopPane().getDesktopManager().dragFrame(this, newX, newY);

			if ( !isPositionedOffEdge())
			{
				updateZoomView(true, false);
				abstractImageMagnifiableViewer.removeZoomBorder(); //That is, the zoom box
			}
			else if ( !abstractImageMagnifiableViewer.isShowingBorder() )
			{
				abstractImageMagnifiableViewer.addZoomBorder();
				abstractImageMagnifiableViewer.updateZoomLensContentsFromZoomBox();
			}
		}
	}

	public void mouseDragged(MouseEvent mie)
	{
		if (mie.getSource() == sizeControlBotRight || mie.getSource() == sizeControlTopLeft ||
				mie.getSource() == sizeControlTopRight || mie.getSource() == sizeControlBotLeft)
		{
			int newWidth = startingBounds.width;
			int newHeight = startingBounds.height;
			int leftX = startingBounds.x;
			int leftY = startingBounds.y;

			if (mie.getSource() == sizeControlBotRight)
			{
				// Each corner grows the size by the pointer's movement away from the opposite
				// corner; the top and left corners also move the origin, so the opposite edge
				// stays where it is.
				newWidth = startingBounds.width + (mie.getX() - startX);
				newHeight = startingBounds.height + (mie.getY() - startY);
			}
			else if (mie.getSource() == sizeControlTopLeft)
			{
				newWidth  = startingBounds.width + (startX - mie.getX());
				newHeight = startingBounds.height + (startY - mie.getY());
				leftX -= startX - mie.getX();
				leftY -= startY - mie.getY();
			}
			else if (mie.getSource() == sizeControlTopRight)
			{
				newWidth = startingBounds.width + (mie.getX() - startX);
				newHeight = startingBounds.height + (startY - mie.getY());
				leftY -= startY - mie.getY();
			}
			else if (mie.getSource() == sizeControlBotLeft)
			{
				newWidth = startingBounds.width + (startX - mie.getX());
				newHeight = startingBounds.height + (mie.getY() - startY);
				leftX -= startX - mie.getX();
			}

			//Do special checks to see if any sides are locked
			if (lockedEast)
			{
				if ((startingBounds.x + startingBounds.width) < (leftX + newWidth))
				{
					leftX = startingBounds.x;
					newWidth = startingBounds.width;
				}
				else
					lockedEast = false;
			}
			if (lockedSouth)
			{
				if ((startingBounds.y + startingBounds.height) < (leftY + newHeight))
				{
					leftY = startingBounds.y;
					newHeight = startingBounds.height;
				}
				else
					lockedSouth = false;
			}
			if (lockedWest)
			{
				if (leftX < startingBounds.x)
				{
					leftX = startingBounds.x;
					newWidth = startingBounds.width;
				}
				else
					lockedWest = false;
			}
			if (lockedNorth)
			{
				if (leftY < startingBounds.y)
				{
					leftY = startingBounds.y;
					newHeight = startingBounds.height;
				}
				else
					lockedNorth = false;
			}

			// Lock the sides that have reached the edge of the image
			if (viewer.getVirtualViewport().getViewPosition().x > (viewer.getTotalImageSize().width - newWidth))
			{
				lockedEast = true;
			}
			if (viewer.getVirtualViewport().getViewPosition().y > (viewer.getTotalImageSize().height - newHeight))
			{
				lockedSouth = true;
			}
			if (viewer.getVirtualViewport().getViewPosition().x < 0)
			{
				lockedWest = true;
			}
			if (viewer.getVirtualViewport().getViewPosition().y < 0)
			{
				lockedNorth = true;
			}

			// Create bounds for resizing that are within constraints
			if (newWidth < MINIMUM_WIDTH)
				newWidth = MINIMUM_WIDTH;
			if (newHeight < MINIMUM_HEIGHT)
				newHeight = MINIMUM_HEIGHT;
			if (newWidth > MAXIMUM_WIDTH)
				newWidth = MAXIMUM_WIDTH;
			if (newHeight > MAXIMUM_HEIGHT)
				newHeight = MAXIMUM_HEIGHT;

			// relativeLimit is never read.
			Rectangle relativeLimit = getBounds();

			if (newWidth != startingBounds.width || newHeight != startingBounds.height)
			{
				getDesktopPane().getDesktopManager().resizeFrame(this, leftX, leftY, newWidth, newHeight);
			}

			// The starting bounds are reset after every event, so startX and startY act as the
			// reference for each step of the drag and not only for the first press.
			startingBounds = getBounds();
			lastStartingPoint = new Point(leftX, leftY);

			if ( !isPositionedOffEdge() )
			{
				updateZoomView(true, false);  //The added true indicates to do repaints

				if (abstractImageMagnifiableViewer.isShowingBorder())
				{
					abstractImageMagnifiableViewer.removeZoomBorder();
				}
			}
			else
			{
				// show the zoom box and keep it sized to the current zoom lens size
				Point scrollPanePoint = getVirtualViewport().getViewPosition();
				Point mActualLocation;
				float magnification = getMagnification();
				// Converts the lens view position back into main-viewer coordinates: divide by
				// magnification, then take away the main viewer's scroll offset.
				mActualLocation = new Point((int)(scrollPanePoint.x / magnification) - abstractImageMagnifiableViewer.getVirtualViewport().getViewPosition().x,
						(int)(scrollPanePoint.y / magnification) - abstractImageMagnifiableViewer.getVirtualViewport().getViewPosition().y);
				abstractImageMagnifiableViewer.addZoomBorder(mActualLocation);
			}
		}
		else if (mie.getSource() == controlGrip || mie.getSource() == leftBar || mie.getSource() == rightBar || mie.getSource() == bottomBar)
		{
			Insets insets = getInsets();
			Point p = SwingUtilities.convertPoint((Component)mie.getSource(),
					mie.getX(), mie.getY(), null);

			Dimension size = getParent().getSize();
			int pageWidth = size.width;
			int pageHeight = size.height;

			int newX = startingBounds.x - (parentX - p.x);
			int newY = startingBounds.y - (parentY - p.y);

			if ( !isPositionedOffEdge() )
			{
				//Do special checks to see if any sides are locked
				if (lockedNorth && lastStartingPoint != null)
				{
					if (newY < lastStartingPoint.y)
						newY = lastStartingPoint.y;
					else
						lockedNorth = false;
				}
				if (lockedSouth && lastStartingPoint != null)
				{
					if (newY > lastStartingPoint.y)
						newY = lastStartingPoint.y;
					else
						lockedSouth = false;
				}
				if (lockedEast && lastStartingPoint != null)
				{
					if (newX > lastStartingPoint.x)
						newX = lastStartingPoint.x;
					else
						lockedEast = false;
				}
				if (lockedWest && lastStartingPoint != null)
				{
					if (newX < lastStartingPoint.x)
						newX = lastStartingPoint.x;
					else
						lockedWest = false;
				}

				if ( (newX + insets.left) <= (-eventX) )
					newX = -eventX - insets.left;
				if ( (newY + insets.top) <= (-eventY) )
					newY = -eventY - insets.top;
				if ( (newX + eventX + insets.right) > pageWidth )
					newX = pageWidth - eventX - insets.right;
				if ( (newY + eventY + insets.bottom) > pageHeight )
					newY = pageHeight - eventY - insets.bottom;

				getDesktopPane().getDesktopManager().dragFrame(this, newX, newY);

				if (lastStartingPoint == null)
					lastStartingPoint = startingBounds.getLocation();

				updateZoomView(true, false);

				lastStartingPoint = new Point(newX, newY);
			}
			else //Zoom lens is positioned off the image
			{
				Point oldPoint = new Point(this.getLocation().x - abstractImageMagnifiableViewer.getLocation().x,
						this.getLocation().y - abstractImageMagnifiableViewer.getLocation().y);

				getDesktopPane().getDesktopManager().dragFrame(this, newX, newY);

				if ( !isPositionedOffEdge())
				{
					updateZoomView(true, false);
					abstractImageMagnifiableViewer.removeZoomBorder(); //That is, the zoom box
				}
				else if ( !abstractImageMagnifiableViewer.isShowingBorder() )
				{
					abstractImageMagnifiableViewer.addZoomBorder();
					abstractImageMagnifiableViewer.updateZoomLensContentsFromZoomBox();
				}
			}
		}
		else
			super.mouseDragged(mie);
	}

	public void adjustLocationIfNeeded(int dx, int dy)
	{
		// Moves the zoom lens by (dx, dy) along any image edge it is following.
		Point mpdPos = abstractImageMagnifiableViewer.getLocation();
		Point mpdVpPos = abstractImageMagnifiableViewer.getVirtualViewport().getViewPosition();
		Point point = new Point(this.getLocation().x - mpdPos.x + this.getWidth()/2 + mpdVpPos.x,
				this.getLocation().y - mpdPos.y + this.getHeight()/2 + mpdVpPos.y);

		Dimension imageSize = abstractImageMagnifiableViewer.getImageFile(abstractImageMagnifiableViewer.getResolution()).imageSize;
		Dimension scaleSize = abstractImageMagnifiableViewer.getVirtualViewport().getViewSize();

		Dimension zoomLensImageSize = viewer.getImageFile(viewer.getResolution()).imageSize;
		float magnification = (float)zoomLensImageSize.width/(float)scaleSize.width;

		//convert to full image coordinates
		Point actualPoint = new Point((int)(point.x * magnification),
				(int)(point.y * magnification));
		Point newPoint = new Point(actualPoint.x - viewer.getVirtualViewport().getWidth()/2,
				actualPoint.y - viewer.getVirtualViewport().getHeight()/2);

		// The follow flags remember which image edges the lens has reached; they stay set until a
		// movement away from that edge clears them.
		if (newPoint.x <= 0)
			followWestEdge = true;
		if (newPoint.y <= 0)
			followNorthEdge = true;
		// The value 14 is twice the 7-pixel border width.
		if (newPoint.x >= (zoomLensImageSize.width - this.getWidth() + 14))
			followEastEdge = true;
		if (newPoint.y >= (zoomLensImageSize.height - this.getHeight() + 14))
			followSouthEdge = true;

		int newX = this.getLocation().x;
		int newY = this.getLocation().y;

		if (followWestEdge)
		{
			if (dx >= 0)
				newX = this.getLocation().x + dx;
			else
				followWestEdge = false;
		}
		if (followEastEdge)
		{
			if (dx <= 0)
				newX = this.getLocation().x + dx;
			else
				followEastEdge = false;
		}
		if (followNorthEdge)
		{
			if (dy >= 0)
				newY = this.getLocation().y + dy;
			else
				followNorthEdge = false;
		}
		if (followSouthEdge)
		{
			if (dy <= 0)
				newY = this.getLocation().y + dy;
			else
				followSouthEdge = false;
		}

		// Only axes with an edge being followed are moved; on the others the lens keeps its
		// current location.
		getDesktopPane().getDesktopManager().dragFrame(this, newX, newY);
	}


	public void updateZoomView(boolean doRepaint, boolean clearZoomVector)
	{
		// The flag is tested once here and again below, so a hidden lens still has its zoom box
		// added, removed or refreshed on the main viewer.
		if (!isInvisible) //This method must not be invoked if the zoom lens is invisible.
		{
			Point mpdPos = abstractImageMagnifiableViewer.getLocation();
			Point mpdVpPos = abstractImageMagnifiableViewer.getVirtualViewport().getViewPosition();
			// Lens centre in main-image pixels: window location relative to the main viewer, plus
			// half the lens size, plus the main viewer's scroll offset. Example: lens at (300,200)
			// sized 400x150, viewer at (100,50), scrolled to (20,10), gives centre (420,285).
			Point point = new Point(this.getLocation().x - mpdPos.x + this.getWidth()/2 + mpdVpPos.x,
					this.getLocation().y - mpdPos.y + this.getHeight()/2 + mpdVpPos.y);

			Dimension imageSize = abstractImageMagnifiableViewer.getImageFile(abstractImageMagnifiableViewer.getResolution()).imageSize;
			Dimension scaleSize = abstractImageMagnifiableViewer.getVirtualViewport().getViewSize();

			Dimension zoomLensImageSize = viewer.getImageFile(viewer.getResolution()).imageSize;
			// Ratio of the lens resolution's image width to the main viewer's displayed width.
			// Example: a 4000-pixel-wide file shown 1000 pixels wide gives 4.0, so the centre
			// (420,285) becomes (1680,1140) in lens pixels.
			float magnification = (float)zoomLensImageSize.width/(float)scaleSize.width;

			//convert to full image coordinates
			Point actualPoint = new Point((int)(point.x * magnification),
					(int)(point.y * magnification));
			// Moves from the centre point back to the top-left corner of the lens viewport, since
			// the view position names that corner.
			Point newPoint = new Point(actualPoint.x - viewer.getVirtualViewport().getWidth()/2,
					actualPoint.y - viewer.getVirtualViewport().getHeight()/2);

			// The zoom vector is never cleared from here, whatever clearZoomVector says.
			viewer.setZoomViewPosition(newPoint, doRepaint, false);

			// Only positions on the image are kept, so redisplayZoomView returns to the last
			// position that was valid.
			if (!isPositionedOffEdge())
				lastViewPosition = newPoint;
		}

		// When the lens sits off the image, the main viewer shows a zoom box instead and the lens
		// takes its contents from that box; once it is back on the image the box is removed.
		if (isPositionedOffEdge())
		{
			// On the first display of a visible lens the box is always re-added and its ratio
			// adjusted, even when it is already showing.
			if (!abstractImageMagnifiableViewer.isShowingBorder() ||
					(beenDisplayed == false && isInvisible == false))
			{
				if (isInvisible() == true)
					abstractImageMagnifiableViewer.hideZoomBorder();

				if (abstractImageMagnifiableViewer.isZooming() == false)
					abstractImageMagnifiableViewer.addZoomBorder();
				if (beenDisplayed == false && isInvisible == false)
					abstractImageMagnifiableViewer.adjustZoomBorderRatio();
			}

			abstractImageMagnifiableViewer.updateZoomLensContentsFromZoomBox();
		}
		else
		{
			if (abstractImageMagnifiableViewer.isShowingBorder())
				abstractImageMagnifiableViewer.removeZoomBorder();
		}
	}

	public void redisplayZoomView()
	{
		if (lastViewPosition != null)
			viewer.setZoomViewPosition(lastViewPosition, true, false); //where true indicates that repaint is necessary
	}

	public float getMagnification()
	{
		Dimension zoomLensImageSize = viewer.getImageFile(viewer.getResolution()).imageSize;
		Dimension scaleSize = abstractImageMagnifiableViewer.getVirtualViewport().getViewSize();
		return (float)zoomLensImageSize.width/(float)scaleSize.width;
	}

	public Rectangle getImageBoundsMagnified()
	{
		Point mpdPos = abstractImageMagnifiableViewer.getLocation();
		Point mpdVpPos = abstractImageMagnifiableViewer.getVirtualViewport().getViewPosition();
		Point point = new Point(this.getLocation().x - mpdPos.x + this.getWidth()/2 + mpdVpPos.x,
				this.getLocation().y - mpdPos.y + this.getHeight()/2 + mpdVpPos.y);
		// The inverse of the lens mapping: the view half-size is divided by magnification to give,
		// in main-image pixels, the area the lens shows.
		int x = (int)((float)point.x - ((float)viewer.getVirtualViewport().getWidth()/2.0)/getMagnification());
		int y = (int)((float)point.y - ((float)viewer.getVirtualViewport().getHeight()/2.0)/getMagnification());
		return new Rectangle(x, y, (int)(viewer.getVirtualViewport().getWidth()/getMagnification()), (int)(viewer.getVirtualViewport().getHeight()/getMagnification()));
	}

	public boolean isPositionedOffEdge()
	{
		// Return false if called before zoom lens is ready.
		if ((abstractImageMagnifiableViewer == null) || (abstractImageMagnifiableViewer.getVirtualViewport() == null) ||
				(viewer == null) || (viewer.getVirtualViewport() == null))
		{
			return(false);
		}
		Point mpdPos = abstractImageMagnifiableViewer.getLocation();
		Point mpdVpPos = abstractImageMagnifiableViewer.getVirtualViewport().getViewPosition();
		Point point = new Point(this.getLocation().x - mpdPos.x + this.getWidth()/2 + mpdVpPos.x,
				this.getLocation().y - mpdPos.y + this.getHeight()/2 + mpdVpPos.y);

		Dimension scaleSize = abstractImageMagnifiableViewer.getVirtualViewport().getViewSize();
		Dimension zoomLensImageSize = viewer.getImageFile(viewer.getResolution()).imageSize;
		float magnification = (float)zoomLensImageSize.width/(float)scaleSize.width;
		Point actualPoint = new Point((int)(point.x * magnification),
				(int)(point.y * magnification));
		Point newPoint = new Point(actualPoint.x - viewer.getVirtualViewport().getWidth()/2,
				actualPoint.y - viewer.getVirtualViewport().getHeight()/2);

		return viewer.isPositionOffEdge(newPoint);
	}

	public void reloadZoomView()
	{
		if (!isInvisible)
			viewer.getVirtualViewport().reload();
	}

	public boolean hasBeenDisplayed()
	{
		return beenDisplayed;
	}

	public void mouseEntered(MouseEvent me)
	{
		// Every enter and move sets the flag, and nothing in this class clears it.
		dontDoLayout = true;

		if (me.getSource() == sizeControlBotRight)
			sizeControlBotRight.setIcon(rolloverSizeControlIconBotRight);
		else if (me.getSource() == sizeControlTopLeft)
			sizeControlTopLeft.setIcon(rolloverSizeControlIconTopLeft);
		else if (me.getSource() == sizeControlTopRight)
			sizeControlTopRight.setIcon(rolloverSizeControlIconTopRight);
		else if (me.getSource() == sizeControlBotLeft)
			sizeControlBotLeft.setIcon(rolloverSizeControlIconBotLeft);
	}

	public void mouseExited(MouseEvent me)
	{
		if (me.getSource() == sizeControlBotRight)
			sizeControlBotRight.setIcon(passiveSizeControlIconBotRight);
		else if (me.getSource() == sizeControlTopLeft)
			sizeControlTopLeft.setIcon(passiveSizeControlIconTopLeft);
		else if (me.getSource() == sizeControlTopRight)
			sizeControlTopRight.setIcon(passiveSizeControlIconTopRight);
		else if (me.getSource() == sizeControlBotLeft)
			sizeControlBotLeft.setIcon(passiveSizeControlIconBotLeft);
	}

	public void mouseMoved(MouseEvent e)
	{
		dontDoLayout = true;
	}

	public static void debugOut(String s)
	{
		debugOut(s, Debug.MEDIUM);
	}

	public static void debugOut(String s, int debugLvl)
	{
		Debug.debugOut("ZoomLens: " + s, debugLvl);
	}
}
