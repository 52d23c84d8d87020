/*
 * Abstract base for the internal frames that show media items on the workspace desktop. The user
 * drags the frame by its content: mousePressed records the press point and the starting bounds,
 * mouseDragged moves the frame through the desktop manager while keeping the pressed point inside
 * the parent, and mouseReleased ends the drag. The class also keeps two listener Vectors and
 * notifies the tool listeners on each press. It answers the collection key queries by delegating
 * to the viewer's thumbnail, and subclasses supply the media-specific behaviour through the
 * abstract methods.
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
 * Defines methods for any class that displays an image.
 */
public abstract class MediaViewer extends JInternalFrame implements MouseListener, MouseMotionListener, CollectionKey {

    /** Media viewer states */
    public static final int NO_STATE   = 0;
	public static final int MAXIMIZED  = 1;
	public static final int MINIMIZED  = 2;

    public static final int Y_INSETS = 6;
    public static final int X_INSETS = 6;

    /**
     * This flag is shared by all viewers. When it is true, the next drag event on any viewer is
     * skipped and the flag is reset to false instead of the frame moving.
     */
    public static boolean IGNORE_NEXT_MOUSE_DRAG = false;

    public static final int PROGRESS_HEIGHT = 4;

    // Offsets for arranging the viewers
    public static final int OFFSET_PIXELS = 20;
    public static final int OFFSET_MAXIMUM = 160;
    /**
     * The field is static and mutable, so every viewer shares one value, and it starts at
     * OFFSET_PIXELS.
     */
    public static int currentOffset = MediaViewer.OFFSET_PIXELS;

    // Control Panel of this MediaViewer
    protected ControlPanel theControlPanel;

	public static void debugOut(String msg)
	{
		// Messages given without a level are logged at debug level 2.
		debugOut(msg, 2);
	}

	public static void debugOut(String msg, int level)
	{
		Debug.debugOut("MediaViewer: " + msg, level);
	}

    protected boolean fullyConstructed = false;
    protected Rectangle startingBounds = new Rectangle(0,0,0,0);
    protected int eventX, eventY, parentX, parentY;
    protected Vector listeners = new Vector();
    protected Vector toolListeners = new Vector();
	protected ImageLink theImageLink = null;
	protected boolean isFastDragModeEnabled = true;
	/**
	 * The field is final, so getLifecycleLock returns the same monitor object for the viewer's
	 * whole life.
	 */
	protected final Object lifecycleLock = new Object();

    /**
     * This short form makes the frame resizable, but not closable, maximizable or iconifiable.
     */
    public MediaViewer(String title)
	{
        this(title, true, false, false, false);
    }

    public MediaViewer(String title, boolean resizable, boolean closable,
                                boolean maximizable, boolean iconifiable)
	{
        super(title, resizable, closable, maximizable, iconifiable);
        // The frame becomes visible during construction, before any subclass constructor body
        // runs.
        setVisible(true);
    }

    public Object getLifecycleLock() {
		return lifecycleLock;
	}

	public boolean isFastDragModeEnabled() {
		return isFastDragModeEnabled;
	}

	public void setFastDragModeEnabled(boolean enabled) {
		isFastDragModeEnabled = enabled;
	}

	/**
	 * After every bounds change, a LunaDesktopManager is asked to check for eclipsed frames. Other
	 * desktop managers skip this, and so does a frame not yet in a desktop pane.
	 */
	public void setBounds(int x, int y, int width, int height)
	{
		super.setBounds(x, y, width, height);
		JDesktopPane pane = getDesktopPane();

		if(pane != null)
		{
			DesktopManager dManager = pane.getDesktopManager();

			if(dManager instanceof LunaDesktopManager) {
				((LunaDesktopManager) dManager).checkEclipsed();
			}
		}
	}

    public abstract long getObjectID();
	public abstract long getImageID();
    public abstract int getMediaType();
	public abstract int getResolution();
	public abstract java.util.Locale getMediaViewerLocale();
	public abstract boolean isLoadStarted();
	public abstract void startLoading();
	public abstract void setActive();
	public abstract void setActive(boolean active);
	/**
	 * Unlike the abstract methods around it, this has an empty default, so subclasses override it
	 * only when they need it.
	 */
	public void setBorderMode(boolean on) {}
	public abstract boolean isZooming();
	public abstract boolean isFullyConstructed();
	public abstract boolean isClosing();
	public abstract void close();
	public abstract void maximize();
	public abstract void minimize();
	public abstract int getImageTypeViewed();
	public abstract ImageFile[] getImageFiles();
	public abstract ImageFile getImageFile(int fileNumber);
	public abstract javax.swing.ImageIcon getThumbnailImage();
	public abstract Thumbnail getThumbnail();
	public abstract javax.swing.ImageIcon getMiniThumbnail();
	public abstract javax.swing.ImageIcon getLargeThumbnail();
	public abstract MediaWorkspace getMediaWorkspace();
	public abstract Dimension getTotalImageSize();
	public abstract Rectangle getViewportRectangle();
	public abstract void setViewPosition(Point point);
	public abstract void setViewPosition(Point point, boolean notify);
	public abstract boolean isViewingPortionalImage();
	public abstract void reload();
	public abstract boolean hasLinks();
	public abstract int getImageState();

    public void setImageLink(ImageLink il) {
		theImageLink = il;
	}

    /**
     *  Registers a listener for events of this MediaViewer.
     */
	public void addMediaViewerListener( MediaViewerListener mvl )
    {
        // Holding the Vector's lock makes the contains check and the add one step. A listener is
        // therefore never registered twice by concurrent calls that also take this lock.
        synchronized( listeners ) {
            if( !listeners.contains( mvl )) listeners.addElement( mvl );
        }
    }


    /**
     *  Unregisters a listener for events of this MediaViewer.
     */
	public void removeMediaViewerListener( MediaViewerListener mvl )
    {
        synchronized( listeners ) {
            listeners.removeElement( mvl );
        }
    }


    /**
     *  Used to catch mouse press events on the MediaViewer.
     */
	public void addMediaViewerToolListener( MediaViewerToolListener mvtl )
    {
        // A listener already in the list is not added again.
        if( !toolListeners.contains(mvtl)) toolListeners.addElement( mvtl );
    }


    /**
     *  Used to catch mouse press events on the MediaViewer.
     */
	public void removeMediaViewerToolListener( MediaViewerToolListener mvtl )
    {
        toolListeners.removeElement( mvtl );
    }

	public void beginSizing( int translatedPixelX ) {}
	public void endSizing() {}


	public Dimension getMinimumSize() {
		// Every viewer returns the same Dimension object from CollectionConfiguration.
		return CollectionConfiguration.MINIMUM_IMAGE_WINDOW_SIZE;
	}


    /**
     * Allows the viewer to be repositioned by dragging.
     */
    public void mouseDragged( MouseEvent e )
    {
		if( !IGNORE_NEXT_MOUSE_DRAG )
		{
			// The pointer is converted to the root component's coordinates, the same space as
			// parentX and parentY recorded in mousePressed.
			Point p = SwingUtilities.convertPoint((Component)e.getSource(), e.getX(), e.getY(), null);

			Insets i = getInsets();
			Dimension s = getParent().getSize();
			int pWidth = s.width;
			int pHeight = s.height;
			// The new position is the starting position plus the pointer's movement since the
			// press. For example, startingBounds.x 100, parentX 300 and the pointer now at 250
			// give newX 50.
			int newX = startingBounds.x - (parentX - p.x);
			int newY = startingBounds.y - (parentY - p.y);

			// This clamp keeps the pressed point from leaving the parent on the left or top. With
			// eventX 30 and a left inset of 4, newX never goes below -34.
			if( (newX + i.left) <= -eventX ) {
				newX = -eventX - i.left;
			}
			if( (newY + i.top) <= -eventY ) {
				newY = -eventY - i.top;
			}

			// The right and bottom are clamped the same way. With a parent width of 800, eventX 30
			// and a right inset of 4, newX stays at most 766.
			if( (newX + eventX + i.right) > pWidth )    {
				newX = pWidth - eventX - i.right;
			}

			if( (newY + eventY + i.bottom) > pHeight ) {
				newY = pHeight - eventY - i.bottom;
			}

			getDesktopPane().getDesktopManager().dragFrame(this, newX, newY);
			// On Mac OS X the display is repainted at once after each move.
			if( InsightConstants.EXECUTING_ON_MAC_OS_X ) {Repainter.repaintImmediately();}

		} else { IGNORE_NEXT_MOUSE_DRAG = false; }
    }


    public void mouseMoved(MouseEvent event) {}

    public void mouseClicked(MouseEvent event) {}

    public void mouseEntered(MouseEvent event) {}

    public void mouseExited(MouseEvent event) {}


    /**
     * Starts dragging the viewer and notifies the tool listeners
     * of the mouse press.
     */
    public void mousePressed( MouseEvent e )
    {
        // This must run before any drag event, because mouseDragged relies on eventX, eventY,
        // parentX, parentY and startingBounds set here.
        getDesktopPane().getDesktopManager().beginDraggingFrame( this );
        Point transPoint = SwingUtilities.convertPoint( (Component)e.getSource(), e.getX(), e.getY(), null );

        eventX = e.getX();
        eventY = e.getY();
        parentX = transPoint.x;
        parentY = transPoint.y;
        startingBounds = getBounds();

        // Tool listeners get the press point in the source component's own coordinates, before the
        // viewer is made active.
        if(toolListeners.size() > 0) {

            Point pressPoint = new Point(e.getX(), e.getY());

            for(int i = 0; i < toolListeners.size(); i++)
            {
                MediaViewerToolListener mvtl =
                    (MediaViewerToolListener)toolListeners.elementAt(i);

                mvtl.mousePressedOnMedia(pressPoint, this);
            }
        }

        setActive();
    }


    public void mouseReleased( MouseEvent e )
    {
        getDesktopPane().getDesktopManager().endDraggingFrame(this);
        if( InsightConstants.EXECUTING_ON_MAC_OS_X ) {Repainter.repaintImmediately();}
    }


	/**
	 * @return the institutionID of the collection the image came from
	 */
	public String getInstitutionID() {
		// These three getters require getThumbnail() to return a thumbnail.
		return getThumbnail().getInstitutionID();
	}


	/**
	 * @return the collectionID of the collection the image came from
	 */
	public String getCollectionID() {
		return getThumbnail().getCollectionID();
	}


	/**
	 * @return the VCID of the collection the image came from
	 */
	public String getVCID() {
		return getThumbnail().getVCID();
	}


	public String toKeyString(){
		// The key string is built by CollectionKeyWrapper from this viewer as a CollectionKey.
		return CollectionKeyWrapper.toKeyString( this );
	}

}
