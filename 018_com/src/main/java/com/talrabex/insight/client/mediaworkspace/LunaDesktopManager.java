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
 *  This class extends javax.swings default desktop manager with several
 *  performance enhancing methodologies for zooming/panning an image.
 */

public class LunaDesktopManager
    extends DefaultDesktopManager
{
    //~ Static fields/initializers ---------------------------------------------

    protected static final int DEFAULT_DRAG_MODE = 0;
    /**
     * OUTLINE_DRAG_MODE is never chosen by setupDragMode, so only default and faster modes occur
     * through it.
     */
    protected static final int OUTLINE_DRAG_MODE = 1;
    protected static final int FASTER_DRAG_MODE = 2;

    public static void debugOut(String s) {
        debugOut(s, 2);
    }

    public static void debugOut(String s, int level) {
        Debug.debugOut(new StringBuffer().append("LunaDesktopManager: ").append(s).toString(), level);
    }

    //~ Instance fields --------------------------------------------------------

    /**
     *  Components whose frames get their bounds reset once after being
     *  dragged, to work around a repaint problem.
     */
    protected Vector dangerComponents = new Vector();

    /**
     *  Current drag mode, chosen per frame in setupDragMode.
     */
    protected int dragMode = DEFAULT_DRAG_MODE;

    // State of the current fast drag
    protected transient java.awt.Rectangle currentBounds = null;
    protected transient java.awt.Graphics desktopGraphics = null;
    protected transient java.awt.Rectangle desktopBounds = null;
    protected transient java.awt.Rectangle[] floatingItems = new java.awt.Rectangle[0];

    public void beginResizingFrame(javax.swing.JComponent frame, int direction) {
        // Prepare for Dragging ...
        setupDragMode(frame);

        // Resizing a media viewer is bracketed by beginSizing/endSizing so the viewer can prepare
        // for and finish the resize.
        if (frame instanceof MediaViewer) {
            ((MediaViewer)frame).beginSizing(direction);
        }
    }

    public void endResizingFrame(javax.swing.JComponent frame) {
        if (frame instanceof MediaViewer) {
            ((MediaViewer)frame).endSizing();
        }
    }

    public void setBoundsForFrame(javax.swing.JComponent f, int newX, int newY, int newWidth, int newHeight) {
        super.setBoundsForFrame(f, newX, newY, newWidth, newHeight);
    }

    /**
     * Asks every internal frame on the main workspace desktop that implements EclipsedListener to
     * recheck itself.
     */
    public void checkEclipsed() {
        JInternalFrame[] floaters =
            InsightConstants.main.getMediaWorkspace().getDesktop().getAllFrames();

        for (int i = 0; i < floaters.length; i++) {
            if (floaters[i] instanceof EclipsedListener) {
                ((EclipsedListener)floaters[i]).checkEclipsed();
            }
        }
    }

    /**
     * Empty hook; the fast-drag code toggles it around immediate repaints so subclasses can paint
     * a stationary frame.
     */
    public void setFrameIsDragging(javax.swing.JComponent frame, boolean startDrag) {}

    public void beginDraggingFrame(javax.swing.JComponent f) {
        // Prepare for Dragging ...
        setupDragMode(f);

        // Collect the data used by the optimized drag in dragFrameFaster.
        if (dragMode == FASTER_DRAG_MODE) {
            // Snapshot taken once per drag: the floaters, the frame's bounds and the desktop area
            // with its origin at 0,0. Its Graphics is kept until endDraggingFrame disposes it.
            floatingItems = findFloatingItems(f);
            currentBounds = f.getBounds();
            desktopBounds = f.getParent().getBounds();
            desktopBounds.x = 0;
            desktopBounds.y = 0;
            desktopGraphics = f.getParent().getGraphics();

            setFrameIsDragging(f, true);
        }
    }

    /**
     * Faster mode is chosen per frame from its own flag; everything else falls back to the default
     * drag.
     */
    private void setupDragMode(javax.swing.JComponent f) {
        if ((f instanceof MediaWorkspacePaletteWindow) && (((MediaWorkspacePaletteWindow)f).isFastDragModeEnabled() == true)) {
            dragMode = FASTER_DRAG_MODE;
        }
        else if ((f instanceof InsightInternalWindow) && (((InsightInternalWindow)f).isFastDragModeEnabled() == true)) {
            dragMode = FASTER_DRAG_MODE;
        }
        else if ((f instanceof MediaViewer) && (((MediaViewer)f).isFastDragModeEnabled() == true)) {
            dragMode = FASTER_DRAG_MODE;
        }
        else {
            dragMode = DEFAULT_DRAG_MODE;
        }
    }

    private transient Point currentLoc = null;

    /**
     *  Drag the frame. Modified to support an internal optimized dragging
     *  mode.
     */
    public void dragFrame(javax.swing.JComponent f, int newX, int newY) {
        if (dragMode == OUTLINE_DRAG_MODE) {
            JDesktopPane p = getDesktopPane(f);

            if (p != null) {
                Graphics g = p.getGraphics();
                // XOR drawing: redrawing the previous rectangle erases it, then the new outline is
                // drawn and remembered for the next step.
                g.setXORMode(Color.white);

                if (currentLoc != null) {
                    g.drawRect(currentLoc.x, currentLoc.y, f.getWidth() - 1, f.getHeight() - 1);
                }

                g.drawRect(newX, newY, f.getWidth() - 1, f.getHeight() - 1);
                currentLoc = new Point(newX, newY);
                g.dispose();
            }
        }
        else if ((dragMode == FASTER_DRAG_MODE) && (currentBounds != null)) {
            dragFrameFaster(f, newX, newY);
        }
        else {
            setBoundsForFrame(f, newX, newY,
                f.getWidth(), f.getHeight());
        }
    }

    /**
     *  Re-set the bounds of the frame we were dragging around.
     *
     * @see  dragFrame
     */
    public void endDraggingFrame(javax.swing.JComponent f) {
        // Outline mode moves the frame only once, at the end of the drag, to the last outline
        // position.
        if ((dragMode == OUTLINE_DRAG_MODE) && (currentLoc != null)) {
            setBoundsForFrame(f,
                currentLoc.x, currentLoc.y,
                f.getWidth(), f.getHeight());

            currentLoc = null;
        }
        else if (dragMode == FASTER_DRAG_MODE) {
            // Drop the fast-drag snapshot and release the desktop Graphics obtained in
            // beginDraggingFrame.
            currentBounds = null;

            if (desktopGraphics != null) {
                desktopGraphics.dispose();
                desktopGraphics = null;
            }

            desktopBounds = null;
            setFrameIsDragging(f, false);
        }
    }

    /**
     *  Walks up the parent chain to the enclosing desktop pane, or null if
     *  there is none.
     */
    protected JDesktopPane getDesktopPane(javax.swing.JComponent f) {
        JDesktopPane p = null;
        java.awt.Component c = f.getParent();

        // Stops at the first JDesktopPane ancestor; returns null when the chain ends without one.
        while (p == null) {
            if (c instanceof JDesktopPane) {
                p = (JDesktopPane)c;
            }
            else if (c == null) {
                break;
            }
            else {
                c = c.getParent();
            }
        }

        return p;
    }

    protected void dragFrameFaster(javax.swing.JComponent f, int newX, int newY) {
        // newBounds is actually the old position copied before currentBounds is moved; the names
        // read backwards from here on.
        java.awt.Rectangle newBounds =
            new java.awt.Rectangle(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height);

        // Set correct values for the event getBounds method
        currentBounds.x = newX;
        currentBounds.y = newY;

        // Work around the repaint problem for frames listed in dangerComponents.
        emergencyCleanup(f);

        // If an item floating on top of this frame crosses the old or new
        // bounds, the frame is repainted instead of shifted.
        boolean crosses = isFloaterCollision(newBounds, currentBounds);

        //find out what exposed area we can safely skip.
        java.awt.Rectangle overlap = newBounds.intersection(desktopBounds);

        // In floater collision mode, we dont need to shift the item
        // if we are going to have to paint it again anyway.
        if (crosses == false) {
            // Blits the on-desktop part of the old area by the drag delta. For example, old x=100
            // and new x=110 copy the pixels 10 to the right.
            desktopGraphics.copyArea(
                overlap.x, overlap.y, overlap.width, overlap.height,
                newX - newBounds.x, newY - newBounds.y);
        }

        // Reference can't be assumed to be a JComponent, but always will be ...
        javax.swing.JComponent desktop = (javax.swing.JComponent)f.getParent();

        // Set the bounds of the frame ...
        f.setBounds(currentBounds);

        // Since this frame position is being obscured by a floater, repaint it.
        if (crosses == true) {
            // Paint an Unmoving Frame, so it can toss up anything it needs to
            setFrameIsDragging(f, false);
            // Any overlapping floater means the copied pixels would be wrong, so the frame's new
            // area is painted directly instead.
            desktop.paintImmediately(currentBounds);
            // make sure next time, the drag is general again.
            setFrameIsDragging(f, true);
        }

        // Turn off all dirty regions for this frame, especially the one we
        // just painted :)
        RepaintManager currentManager = RepaintManager.currentManager(f);
        // Discards pending repaints, which are covered by the copy or the immediate paints here.
        currentManager.markCompletelyClean(desktop);
        currentManager.markCompletelyClean(f);

        // Find all dirty regions that are about to be cleared ...
        Rectangle[] dirty = null;

        if (newBounds.intersects(currentBounds)) {
            // Only the strip the frame has vacated needs repainting; with no overlap the whole old
            // area does.
            dirty = SwingUtilities.computeDifference(newBounds, currentBounds);
        }
        else {
            dirty = new Rectangle[1];
            dirty[0] = newBounds;
        }

        // .. and repaint them.
        for (int i = 0; i < dirty.length; i++) {
            desktop.paintImmediately(dirty[i]);
        }

        // Parts of the old bounds outside the desktop were not copied, so
        // repaint them at their shifted position.
        if (overlap.equals(newBounds) == false) {
            // Parts of the old area that were off-desktop had no pixels to copy, so those pieces
            // are repainted at their shifted spot.
            Rectangle[] exposedAreas = SwingUtilities.computeDifference(newBounds, desktopBounds);

            for (int i = 0; i < exposedAreas.length; i++) {
                exposedAreas[i].x += (newX - newBounds.x);
                exposedAreas[i].y += (newY - newBounds.y);
                // Make sure it is the real area, NOT based on the moving window
                setFrameIsDragging(f, false);
                desktop.paintImmediately(exposedAreas[i]);
                // make sure next time, the drag is general again.
                setFrameIsDragging(f, true);
            }
        }
    }

    private boolean isFloaterCollision(java.awt.Rectangle newbounds, java.awt.Rectangle oldbounds) {
        if (floatingItems.length == 0) {
            return false;
        }

        for (int i = 0; i < floatingItems.length; i++) {
            if (newbounds.intersects(floatingItems[i])) {
                return true;
            }

            if (oldbounds.intersects(floatingItems[i])) {
                return true;
            }
        }

        return false;
    }

    // Collects the bounds of all components stacked above the given one.
    private java.awt.Rectangle[] findFloatingItems(javax.swing.JComponent jc) {
        // Components before this one in the parent's order are painted above it, so their bounds
        // are the floaters. If jc is not found, every sibling is included.
        java.awt.Component[] allcomp = jc.getParent().getComponents();
        int ix = 0;

        for (; ix < allcomp.length; ix++) {
            if (allcomp[ix] == jc) {
                break;
            }
        }

        java.awt.Rectangle[] results = new java.awt.Rectangle[ix];

        for (int jx = 0; jx < results.length; jx++) {
            results[jx] = allcomp[jx].getBounds();
        }

        return results;
    }

    // For a frame listed in dangerComponents, schedules a later bounds reset
    // once and drops it from the list.
    private void emergencyCleanup(javax.swing.JComponent f) {
        if (dangerComponents.contains(f)) {
            // The reset runs later on the event thread, and each component is handled only once
            // because it is removed from the list.
            SwingUtilities.invokeLater(new LunaDesktopManagerClosure(this, f));
            dangerComponents.removeElement(f);
        }
    }
}
