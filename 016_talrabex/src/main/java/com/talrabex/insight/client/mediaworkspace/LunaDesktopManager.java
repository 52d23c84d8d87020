package com.talrabex.insight.client.mediaworkspace;

import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.media.MediaViewer;
import com.talrabex.insight.server.Debug;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.DefaultDesktopManager;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

/**
 * A desktop manager that adds a fast drag mode. The desktop pixels are scrolled with copyArea, and
 * only the uncovered strips are repainted instead of the whole frame. Viewers are also told when a
 * resize starts and ends.
 */
public class LunaDesktopManager
    extends DefaultDesktopManager
{
    protected static final int DEFAULT_DRAG_MODE = 0;
    protected static final int OUTLINE_DRAG_MODE = 1;
    protected static final int FASTER_DRAG_MODE = 2;

    public static void debugOut(String msg) {
        debugOut(msg, Debug.MEDIUM);
    }

    public static void debugOut(String msg, int debugLevel) {
        Debug.debugOut("LunaDesktopManager: " + msg, debugLevel);
    }

    protected Vector dangerComponents = new Vector();
    protected int dragMode = DEFAULT_DRAG_MODE;

    protected transient Rectangle currentBounds = null;
    protected transient Graphics desktopGraphics = null;
    protected transient Rectangle desktopBounds = null;

    protected transient Rectangle[] floatingItems = new Rectangle[0];

    public void beginResizingFrame(JComponent f, int direction) {
        setupDragMode(f);

        //
        // let the viewer know that it is being resized so that it can do a hq resize when
        // the resizing finishes (see endResizingFrame())
        //

        if (f instanceof MediaViewer) {
            ((MediaViewer)f).beginSizing(direction);
        }
    }

    public void endResizingFrame(JComponent f) {
        //
        // Let the viewer know it's been resized so that it can redo a high quality resampling
        // of the image
        //

        if (f instanceof MediaViewer) {
            ((MediaViewer)f).endSizing();
        }
    }

    public void setBoundsForFrame(JComponent f, int x, int y, int w, int h) {
       super.setBoundsForFrame(f, x, y, w, h);
    }

    public void checkEclipsed() {
        JInternalFrame[] frames = InsightConstants.main.getMediaWorkspace().getDesktop().getAllFrames();

        for (int i = 0; i < frames.length; i++) {
            if (frames[i] instanceof EclipsedListener) {
                ((EclipsedListener)frames[i]).checkEclipsed();
            }
        }
    }

    // Does nothing here; hook for marking a frame as being dragged.
    public void setFrameIsDragging(JComponent f, boolean dragging) {
    }

    public void beginDraggingFrame(JComponent f) {
        setupDragMode(f);

        // In fast mode the state is captured once per drag. This covers the frames painted below
        // the dragged one, its bounds, the desktop bounds rebased to origin 0,0 so they intersect
        // with frame coordinates, and one Graphics that is disposed in endDraggingFrame.
        if (dragMode == FASTER_DRAG_MODE) {
            floatingItems = findFloatingItems(f);
            currentBounds = f.getBounds();
            desktopBounds = f.getParent().getBounds();
            desktopBounds.x = 0;
            desktopBounds.y = 0;

            desktopGraphics = f.getParent().getGraphics();

            setFrameIsDragging(f,true);
        }
    }

    /**
     * The mode is chosen again at each drag or resize start, from whichever window type reports
     * fast dragging enabled. Outline mode is never selected here.
     */
    private void setupDragMode(JComponent f) {
        if ((f instanceof MediaWorkspacePaletteWindow
            && ((MediaWorkspacePaletteWindow)f).isFastDragModeEnabled())) {
            dragMode = FASTER_DRAG_MODE;
        }
        else if (f instanceof InsightInternalWindow
              && ((InsightInternalWindow)f).isFastDragModeEnabled()) {
            dragMode = FASTER_DRAG_MODE;
        }
        else if (f instanceof MediaViewer && ((MediaViewer)f).isFastDragModeEnabled()) {
            dragMode = FASTER_DRAG_MODE;
        }
        else {
            dragMode = DEFAULT_DRAG_MODE;
        }
    }

    private transient Point currentLoc = null;

    public void dragFrame(JComponent f, int newX, int newY) {
        if (dragMode == OUTLINE_DRAG_MODE) {
            JDesktopPane desktop = getDesktopPane(f);

            if (desktop != null) {
                Graphics g = desktop.getGraphics();
                g.setXORMode(Color.white);

                if (currentLoc != null) {
                    g.drawRect(currentLoc.x, currentLoc.y, f.getWidth() - 1, f.getHeight() - 1);
                }

                g.drawRect(newX, newY, f.getWidth() - 1, f.getHeight() - 1);

                currentLoc = new Point(newX, newY);
                g.dispose();
            }
        }
        else if (dragMode == FASTER_DRAG_MODE && currentBounds != null) {
            dragFrameFaster(f,newX,newY);
        }
        else {
            setBoundsForFrame(f, newX, newY, f.getWidth(), f.getHeight());
        }
    }

    public void endDraggingFrame(JComponent f) {
        if (dragMode == OUTLINE_DRAG_MODE && currentLoc != null) {
            setBoundsForFrame(f, currentLoc.x,currentLoc.y, f.getWidth(),f.getHeight());
            currentLoc = null;
        }
        else if (dragMode == FASTER_DRAG_MODE) {
            currentBounds = null;
            if (desktopGraphics != null) {
                desktopGraphics.dispose();
                desktopGraphics = null;
            }
            desktopBounds = null;
            setFrameIsDragging(f,false);
        }
    }

    protected JDesktopPane getDesktopPane(JComponent frame) {
        JDesktopPane desktop = null;
        Component c = frame.getParent();

        // The loop walks up the parents until a desktop pane is found, and returns null if there
        // is none.
        while (desktop == null) {
            if (c instanceof JDesktopPane) {
                desktop = (JDesktopPane)c;
            }
            else if (c == null) {
                break;
            }
            else {
                c = c.getParent();
            }
        }

        return desktop;
    }

    protected void dragFrameFaster(JComponent f, int newX, int newY) {
        // save the old bounds and allocate a rectangle to hold the difference
        Rectangle oldBounds = new Rectangle(currentBounds.x,currentBounds.y,currentBounds.width,
            currentBounds.height);

        // set the new frame location
        currentBounds.x = newX;
        currentBounds.y = newY;

        emergencyCleanup(f);

        // check if the frame has collided with a floating item
        boolean floaterCollide = isFloaterCollision(oldBounds,currentBounds);

        // calculate the part of the old bounds that lies on the desktop
        Rectangle overlap = oldBounds.intersection(desktopBounds);

        // scroll the desktop by how much the frame has moved.  this is the part
        // that will save the most cpu cycles
        if (!floaterCollide) {
            // Only the part of the old bounds on the desktop is copied, shifted by the move. For
            // example, a move from x=100 to x=105 copies with dx=5.
            desktopGraphics.copyArea(overlap.x,overlap.y,overlap.width,overlap.height,
                newX-oldBounds.x,newY-oldBounds.y);
        }

        JComponent desktop = (JComponent)f.getParent();

        // move the component to the new location
        f.setBounds(currentBounds);

        if (floaterCollide) {
            setFrameIsDragging(f,false);
            desktop.paintImmediately(currentBounds);
            setFrameIsDragging(f,true);
        }

        // mark the components completely clean so that they don't erase themselves
        RepaintManager rm = RepaintManager.currentManager(f);
        rm.markCompletelyClean(desktop);
        rm.markCompletelyClean(f);

        Rectangle rects[] = null;

        // compute the difference between the old and new bounds so that we don't have to
        // repaint intersecting areas
        if (oldBounds.intersects(currentBounds)) {
            rects = SwingUtilities.computeDifference(oldBounds, currentBounds);
        }
        else {
            rects = new Rectangle[1];
            rects[0] = oldBounds;
        }

        Vector components = null;

        // repaint the desktop areas the frame has uncovered
        for (int i = 0; i < rects.length; i++) {
            desktop.paintImmediately(rects[i]);
        }

        // check if the old bounds reached past the desktop, where nothing was copied
        if (!overlap.equals(oldBounds)) {
            // calculate the parts of the old bounds outside the desktop
            Rectangle[] exposed = SwingUtilities.computeDifference(oldBounds,desktopBounds);

            // exposed now contains items that need to be redrawn
            for (int i = 0; i < exposed.length; i++) {
                // translate the area from the old location to its new location
                exposed[i].x += newX-oldBounds.x;
                exposed[i].y += newY-oldBounds.y;

                // now repaint the section
                setFrameIsDragging(f,false);
                desktop.paintImmediately(exposed[i]);
                setFrameIsDragging(f,true);
            }
        }
    }

    private boolean isFloaterCollision(Rectangle oldBounds, Rectangle currentBounds) {
        if (floatingItems.length == 0) {
            return false;
        }

        for (int i = 0; i < floatingItems.length; i++) {
            if (oldBounds.intersects(floatingItems[i])) {
                return true;
            }
            else if (currentBounds.intersects(floatingItems[i])) {
                return true;
            }
        }

        return false;
    }

    /**
     * This collects the bounds of components that come before the frame in the parent's order. In
     * Swing these paint above it, so they count as floating items.
     */
    private Rectangle[] findFloatingItems(JComponent frame) {
        Component[] items = frame.getParent().getComponents();
        int i = 0;
        while (i < items.length && items[i] != frame) {
            i++;
        }

        Rectangle[] rects = new Rectangle[i];

        for (int j = 0; j < rects.length; j++) {
            rects[j] = items[j].getBounds();
        }

        return rects;
    }

    /**
     * A frame flagged in dangerComponents is fully repainted once after the current event, and
     * then dropped from the list.
     */
    private void emergencyCleanup(final JComponent frame) {
        if (dangerComponents.contains(frame)) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    setFrameIsDragging(frame, false);
                    frame.paintImmediately(0,0,frame.getWidth(),frame.getHeight());
                    setFrameIsDragging(frame, true);
                }
            });

            dangerComponents.removeElement(frame);
        }
    }
}
