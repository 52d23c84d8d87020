/*
 * Base class for media viewers that live as internal frames on a desktop pane and move themselves
 * when dragged. mousePressed starts a desktop-manager drag and records where the press happened,
 * both inside the viewer and in root coordinates, along with the frame's bounds at that moment.
 * Each later mouseDragged works out the new position from those saved values, and mouseReleased
 * ends the drag, so the three must arrive in that order. Two listener vectors are kept:
 * MediaViewerListeners, added under a lock and without duplicates, and tool listeners that are
 * told about every press. Subclasses supply the abstract media and loading behaviour.
 */
package com.talrabex.insight.client.media;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.Repainter;
import com.talrabex.insight.client.Thumbnail;
import com.talrabex.insight.client.links.ImageLink;
import com.talrabex.insight.client.mediaworkspace.ControlPanel;
import com.talrabex.insight.client.mediaworkspace.LunaDesktopManager;
import com.talrabex.insight.client.mediaworkspace.MediaWorkspace;
import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ImageFile;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Locale;
import java.util.Vector;

import javax.swing.DesktopManager;
import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

/**
 * The viewer registers as its own mouse listener type, so the drag handlers below move the whole
 * frame rather than acting on any content.
 */
public abstract class MediaViewer extends JInternalFrame implements MouseListener,
																	  MouseMotionListener,
																	  CollectionKey
{
	/**
	 * Constant representing the media's state with the media being neither
	 * maximized nor minimized.
	 */
	public static final int NO_STATE = 0;

	/**
	 * Constant representing the media's state with it being maximized.
	 */
	public static final int MAXIMIZED = 1;

	/**
	 * Constant representing the media's state with it being minimized.
	 */
	public static final int MINIMIZED = 2;

	/**
	 * Both inset constants evaluate to 6.
	 */
	public static final int Y_INSETS = 3 * 2;
	public static final int X_INSETS = 3 * 2;

	/**
	 * Shared by every viewer, not per instance; while true, the next mouseDragged on any viewer is
	 * skipped and the flag resets to false, so it suppresses exactly one drag event.
	 */
	public static boolean IGNORE_NEXT_MOUSE_DRAG = false;

	public static final int PROGRESS_HEIGHT = 4;

	// Load image offset variables
	public static final int OFFSET_PIXELS = 20;
	/**
	 * 8 steps of 20 pixels, so 160.
	 */
	public static final int OFFSET_MAXIMUM = 8 * OFFSET_PIXELS;
	/**
	 * Static and mutable, so all viewers share one value; it starts at one step of 20 pixels.
	 */
	public static int currentOffset = OFFSET_PIXELS;

	protected ControlPanel theControlPanel;

	public static void debugOut(String msg)
		{ debugOut(msg, Debug.MEDIUM); }

	public static void debugOut(String msg, int level)
		{ Debug.debugOut("MediaViewer: " + msg, level); }


	////////////////////////////////////////////////////////////////////////////
	// Instance data & properties
	////////////////////////////////////////////////////////////////////////////

	protected boolean fullyConstructed = false;
	/**
	 * Stays an empty rectangle until the first mousePressed replaces it with the frame's bounds.
	 */
	protected Rectangle startingBounds = new Rectangle(0,0,0,0);

	protected int eventX, eventY; // The click origin relative the media viewer
	protected int parentX, parentY; // The click origin relative the desktop

	/**
	 * add and remove synchronize on this vector itself.
	 */
	protected Vector listeners = new Vector();
	/**
	 * Each entry is called in order on every mousePressed.
	 */
	protected Vector toolListeners = new Vector();
	protected ImageLink theImageLink = null;
	protected boolean isFastDragModeEnabled = true;

	/**
	 * Used to coordinate threads and object lifecycle.
	 */
	protected final Object lifecycleLock = new Object();
	
	/**
	 * Just calls the 5-arg constructor
	 *
	 * @param  title the title to display in the frame
	 */
	public MediaViewer(String title)
		{ this(title, true, false, false, false); }

	/**
	 * The frame is made visible straight after the superclass constructor, so a new viewer is
	 * visible before a subclass constructor finishes.
	 */
	public MediaViewer(String title, boolean resizeable, boolean closable,
						boolean maximizable, boolean iconifiable)
	{
		super(title, resizeable, closable, maximizable, iconifiable);
		setVisible(true);
	}

	/**
	 * Exposed so that other threads can synchronize on the same object as the viewer.
	 */
	public Object getLifecycleLock()
		{ return lifecycleLock; }

	public boolean isFastDragModeEnabled()
		{ return isFastDragModeEnabled; }

	public void setFastDragModeEnabled(boolean isFastDragModeEnabled)
		{ this.isFastDragModeEnabled = isFastDragModeEnabled; }

	/**
	 * Sets the bounds and lets a LunaDesktopManager recheck which viewers are
	 * eclipsed.
	 */
	public void setBounds(int x, int y, int width, int height)
	{
		// The superclass call comes first so that checkEclipsed sees the new bounds.
		super.setBounds(x, y, width, height);

		// This is null while the frame is not inside a desktop pane, for example during
		// construction, and then the eclipse check is skipped.
		JDesktopPane desktopPane = getDesktopPane();
		if(desktopPane != null)
		{
			DesktopManager desktopManager = desktopPane.getDesktopManager();
			// Other desktop managers get no eclipse check.
			if(desktopManager instanceof LunaDesktopManager)
				{ ((LunaDesktopManager)desktopManager).checkEclipsed(); }
		}
	}

	public abstract long getObjectID();
	public abstract long getImageID();
	public abstract int getResolution();
	public abstract int getMediaType();
	public abstract Locale getMediaViewerLocale();
	public abstract boolean isLoadStarted();
	public abstract void startLoading();
	public abstract void setActive();
	public abstract void setActive(boolean makeActive);
	public void setBorderMode(boolean shouldBePrinting) {}
	public abstract boolean isZooming();
	public abstract boolean isFullyConstructed();
	public abstract boolean isClosing();
	public abstract void close();
	public abstract void maximize();
	public abstract void minimize();
	public abstract int getImageTypeViewed();
	public abstract ImageFile[] getImageFiles();
	public abstract ImageFile getImageFile(int index);
	public abstract ImageIcon getThumbnailImage();
	public abstract Thumbnail getThumbnail();
	public abstract ImageIcon getMiniThumbnail();
	public abstract ImageIcon getLargeThumbnail();
	public abstract MediaWorkspace getMediaWorkspace();
	public abstract Dimension getTotalImageSize();
	public abstract Rectangle getViewportRectangle();
	public abstract void setViewPosition(Point p);
	public abstract void setViewPosition(Point p, boolean setScrollBarPos);
	public abstract boolean isViewingPortionalImage();
	public abstract void reload();
	public abstract boolean hasLinks();
	public abstract int getImageState();

	public void setImageLink(ImageLink il)
		{ theImageLink = il; }

	public void addMediaViewerListener(MediaViewerListener listener)
	{
		synchronized(listeners)
		{
			// Without this check the same listener could be added twice and would then be notified
			// twice; contains compares with equals.
			if(!listeners.contains(listener))
				listeners.addElement(listener);
		}
	}

	public void removeMediaViewerListener(MediaViewerListener listener)
	{
		synchronized(listeners)
			{ listeners.removeElement(listener); }
	}

	public void addMediaViewerToolListener(MediaViewerToolListener listener)
	{
		// Same duplicate guard as above, but without a lock.
		if(!toolListeners.contains(listener))
			{ toolListeners.addElement(listener); }
	}

	public void removeMediaViewerToolListener(MediaViewerToolListener listener)
		{ toolListeners.removeElement(listener); }

	/**
	 * Override this method to handle a beginning sizing gesture in subclasses
	 */
	public void beginSizing(int corner)
		{}

	/**
	 * Override this method to handle a ending sizing gesture in subclasses
	 */
	public void endSizing()
		{}

	/**
	 * Returns the configured minimum image window size.
	 */
	public Dimension getMinimumSize()
		{ return CollectionConfiguration.MINIMUM_IMAGE_WINDOW_SIZE; }


	////////////////////////////////////////////////////////////////////////////
	// Basic Event Handling
	////////////////////////////////////////////////////////////////////////////

	//----------------------------------------------------------
	// Mouse Motion Listener
	//----------------------------------------------------------

	public void mouseDragged(MouseEvent e)
	{
		if(IGNORE_NEXT_MOUSE_DRAG)
			IGNORE_NEXT_MOUSE_DRAG = false;
		else
		{
			// With a null destination the point is converted to the root component's coordinates,
			// the same space that mousePressed stored parentX and parentY in, so the two can be
			// subtracted.
			Point p = SwingUtilities.convertPoint((Component)e.getSource(), e.getX(), e.getY(), null);
			Insets insets = getInsets();
			Dimension parentSize = getParent().getSize();
			int maxWidth = parentSize.width;
			int maxHeight = parentSize.height;
			int newX, newY;
			// The start position plus how far the mouse has moved: with startingBounds.x 100,
			// parentX 250 and p.x 270, newX is 100 - (250 - 270) = 120.
			newX = startingBounds.x - (parentX - p.x);
			newY = startingBounds.y - (parentY - p.y);

			// These four clamps keep the pressed point inside the parent: with eventX 30 and
			// insets.left 4, newX cannot go below -34; with maxWidth 800 and insets.right 4, it
			// cannot go above 800 - 30 - 4 = 766.
			if((newX + insets.left) <= -eventX)
				newX = -eventX - insets.left;
			if((newY + insets.top) <= -eventY)
				newY = -eventY - insets.top;
			if((newX + eventX + insets.right) > maxWidth)
				newX = maxWidth - eventX - insets.right;
			if((newY + eventY + insets.bottom) > maxHeight)
				newY = maxHeight - eventY - insets.bottom;

			// The desktop manager does the actual move, so a custom manager decides how the frame
			// is shown while it is being dragged.
			getDesktopPane().getDesktopManager().dragFrame(this, newX, newY);

			if(InsightConstants.EXECUTING_ON_MAC_OS_X)
				{ Repainter.repaintImmediately(); }
		}
	}

	public void mouseMoved(MouseEvent evt)
		{}

	//----------------------------------------------------------
	// Mouse Listener
	//----------------------------------------------------------

	public void mouseClicked(MouseEvent evt)
		{}

	public void mouseEntered(MouseEvent evt)
		{}

	public void mouseExited(MouseEvent evt)
		{}

	public void mousePressed(MouseEvent evt)
	{
		// This must come before any dragFrame call, since it opens the drag that mouseReleased
		// later ends.
		getDesktopPane().getDesktopManager().beginDraggingFrame(this);

		// convert to our coordinates
		Point parentP = SwingUtilities.convertPoint((Component)evt.getSource(), evt.getX(), evt.getY() ,null);

		// eventX and eventY are in the source component's coordinates and are used as the offset
		// when mouseDragged clamps the position.
		eventX = evt.getX();
		eventY = evt.getY();
		parentX = parentP.x;
		parentY = parentP.y;
		// getBounds returns a new Rectangle, so later moves of the frame do not change this saved
		// copy.
		startingBounds = getBounds();

		if(toolListeners.size() > 0)
		{
			// Tool listeners receive the point in the source component's coordinates, not root
			// coordinates.
			Point p = new Point(evt.getX(), evt.getY());

			for(int i = 0; i < toolListeners.size(); i++)
				((MediaViewerToolListener)toolListeners.elementAt(i)).mousePressedOnMedia(p, this);
		}

		// Activation happens after the tool listeners have run.
		setActive();
	}

	public void mouseReleased(MouseEvent evt)
	{
		// Closes the drag opened by beginDraggingFrame in mousePressed.
		getDesktopPane().getDesktopManager().endDraggingFrame(this);

		if(InsightConstants.EXECUTING_ON_MAC_OS_X)
			{ Repainter.repaintImmediately(); }
	}
	
	/**
	 *
	 * @return the Insight institutionID that is associated with this media viewer
	 */
	public String getInstitutionID()
		{ return (getThumbnail()).getInstitutionID(); }

	/**
	 *
	 * @return the Insight collectionID that is associated with this media viewer
	 */
	public String getCollectionID()
		{ return (getThumbnail()).getCollectionID(); }

	/**
	 *
	 * @return the Insight VCID that is associated with this media viewer
	 */
	public String getVCID()
		{ return (getThumbnail()).getVCID(); }

	/**
	 *
	 * @return the collection key string for this media viewer
	 */
	public String toKeyString()
		{ return CollectionKeyWrapper.toKeyString(this); }

} // MediaViewer abs class
