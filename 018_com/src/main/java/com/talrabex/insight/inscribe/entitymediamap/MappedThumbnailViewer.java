package com.talrabex.insight.inscribe.entitymediamap;

import com.talrabex.insight.inscribe.layouts.VerticalStackResizeWidthLayout;

import java.awt.Color;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * A scrollable viewer for mapped thumbnails.  This is used for each side of
 * a ManyToManyMapPanel as well as for its split view panes.
 */
public class MappedThumbnailViewer extends JScrollPane
                                   implements MouseListener,
                                              MouseMotionListener {


    //////////////////
    // CONSTANTS
    //////////////////

    public static final int SCROLL_SPEED = 10;

    /**
     * The border which will encapsulate the viewer.
     */
    public static final Border VIEWER_BORDER = BorderFactory.createLineBorder(Color.black);

    public static final Border EMPTY_BORDER = new EmptyBorder(0, 0, 0, 0);

    //////////////////
    // DATA STRUCTURES
    //////////////////

    protected List thumbnails = new ArrayList();

    //////////////////
    // COMPONENTS
    //////////////////

    /**
     * The main panel for this viewer.
     */
    protected JPanel internalPanel;

    //////////////////
    // INTERNAL FIELDS
    //////////////////

    protected boolean populated;

    //************************************
    //             DEBUG SUPPORT
    //************************************

    public static void debugOut(String s) {
        debugOut(s, 2);
    }

    public static void debugOut(String s, int debugLevel) {
        com.talrabex.insight.server.Debug.debugOut("MappedThumbnailViewer: " + s, debugLevel);
    }



    /**
     * Creates a MappedThumbnailViewer with the default layout.
     */
    public MappedThumbnailViewer() {

        this(new VerticalStackResizeWidthLayout());

    }

    public MappedThumbnailViewer(LayoutManager layoutMgr) {

        super();

        setBorder(VIEWER_BORDER);

        internalPanel = new JPanel(layoutMgr);

        getViewport().add(internalPanel);

        // The viewport is laid out again after the panel is added so that the first display has a
        // correct size.
        getViewport().doLayout();

        getVerticalScrollBar().setUnitIncrement(SCROLL_SPEED);
        getHorizontalScrollBar().setUnitIncrement(SCROLL_SPEED);
    }

    public void setThumbnailLayout(LayoutManager layoutMgr) {
        internalPanel.setLayout(layoutMgr);
        refreshLayout();
    }

    public LayoutManager getThumbnailLayout() {
        return internalPanel.getLayout();
    }

    public void refreshLayout() {
        doLayout();
        getViewport().doLayout();
        internalPanel.doLayout();
        getViewport().doLayout();

        // Components are laid out directly and then revalidated, so scroll bar ranges follow the
        // new content size.
        invalidate();
        validate();
        repaint();

        getVerticalScrollBar().repaint();
        getHorizontalScrollBar().repaint();
    }

    public void populate(List collectionGroups) {
        if (collectionGroups != null) {
            populate(collectionGroups.iterator());
        }
    }

    /**
     * Replaces the contents of this viewer with the given thumbnails.
     */
    public void populate(Iterator collectionGroups) {

        // Existing thumbnails are cleared only when a non-null iterator is given; an empty one
        // leaves the viewer empty.
        if (collectionGroups != null) {

            removeAllThumbnails();

            Iterator iterator = collectionGroups;

            while (iterator.hasNext()) {

                addThumbnail((MappedThumbnail)iterator.next());
            }
        }
    }

    //////////////////////
    // THUMBNAIL SUPPORT
    //////////////////////

    public void addThumbnail(MappedThumbnail thumb) {

        // Takes over the thumbnail's viewer reference; adding it to a second viewer also moves the
        // Swing component, because a component has only one parent.
        thumb.setViewer(this);

        thumbnails.add(thumb);
        internalPanel.add(thumb);
        internalPanel.doLayout();
        repaint();
    }

    protected void removeThumbnail(MappedThumbnail thumb) {
        thumbnails.remove(thumb);
        internalPanel.remove(thumb);
        internalPanel.doLayout();
        repaint();
    }

    public void removeAllThumbnails() {
        // The container is not laid out again here, unlike addThumbnail, so callers refresh the
        // layout themselves.
        thumbnails.clear();
        internalPanel.removeAll();
        repaint();
    }

    public void selectAllThumbnails(boolean select) {
        selectAllThumbnails(select, false);
    }

    public void selectAllThumbnails(boolean select, boolean exclusive) {
        Iterator iterator = thumbnails.iterator();
        while (iterator.hasNext()) {
            ((MappedThumbnail)iterator.next()).select(select, exclusive);
        }
    }

    public void selectThumbnails(List objects, boolean select) {
        selectThumbnails(objects, select, false);
    }

    public void selectThumbnails(List objects, boolean select, boolean exclusive) {
        selectThumbnails(objects, select, exclusive, true);
    }

    /**
     * Selects the thumbnails related to the list of objects passed in.  If <code>select</code> is
     * true then the thumbnails corresponding to the specified objects will be selected, otherwise
     * the specified thumbnails will be deselected.  The exclusive flag is passed on to each
     * thumbnail's select method.  If a given object cannot be found in the current list of
     * thumbnails, it is ignored.  The viewer will also scroll to the first selected thumbnail if
     * the <code>scrollTo</code> parameter is true.
     */
    public void selectThumbnails(List objects, boolean select, boolean exclusive, boolean scrollTo) {

        if (objects == null) {
            return;
        }

        MappedThumbnail topThumb = null;

        Object obj = null;
        MappedThumbnail thumb;

        //loop through the list of objects and get the corresponding thumbnail,
        //if any and select it according to the parameter select
        Iterator iterator = objects.iterator();
        while (iterator.hasNext()) {
            obj = iterator.next();

            thumb = selectThumbnail(obj, select, exclusive);
            // topThumb is the thumbnail of the first object that has a match in this viewer;
            // objects without a match are skipped.
            if (topThumb == null)
                topThumb = thumb;
        }

        //attempt to scroll to the first related object
        if (scrollTo) {
            scrollToThumbnail(topThumb);
        }

    }

    public MappedThumbnail selectThumbnail(Object object, boolean select) {
        return selectThumbnail(object, select, false);
    }

    public MappedThumbnail selectThumbnail(Object object, boolean select, boolean exclusive) {

        MappedThumbnail selected = null;

        //loop through all the thumbnails
        Iterator iterator = thumbnails.iterator();
        MappedThumbnail thumb;
        while (iterator.hasNext()) {
            thumb = (MappedThumbnail)iterator.next();
            // Only the first matching thumbnail is changed; duplicates are left as they are.
            if (thumb.mapObjectEquals(object)) {
                thumb.select(select, exclusive);
                selected = thumb;
                break;
            }
        }

        return selected;
    }

    public int getThumbnailCount() {
        return thumbnails.size();
    }

    /**
     * Gets the zero-based integer value representing the position of this
     * thumbnail in the set of thumbnails.  This will be the position relative
     * to other thumbnails in this MappedThumbnailViewer.  If there is no match
     * this returns -1.
     */
    public int getThumbnailIndex(MappedThumbnail thumb) {
        return thumbnails.indexOf(thumb);
    }

    /**
     * Gets the thumbnail whose mapObject is equivalent
     * to the given Object.
     */
    public MappedThumbnail getThumbnail(Object object) {
        MappedThumbnail thumb;
        for (int i = 0; i < thumbnails.size(); i++) {
            thumb = (MappedThumbnail)thumbnails.get(i);
            if (thumb.mapObjectEquals(object)) {
                return thumb;
            }
        }
        return null;
    }

    /**
     * Gets all thumbnails in the viewer.
     */
    public java.util.List getThumbnails() {
        // A copy, so callers may change the returned list without affecting the viewer.
        return new java.util.Vector(thumbnails);
    }

    public boolean containsThumbnail(MappedThumbnail thumb) {
        return (getThumbnailIndex(thumb) > -1);
    }

    /**
     * Scrolls to the thumbnail which contains the given Object.
     */
    public void scrollToMapObject(Object object) {
        MappedThumbnail thumb = getThumbnail(object);
        scrollToThumbnail(thumb);
    }

    public void scrollToThumbnail(MappedThumbnail thumb) {
        if (thumb != null) {
            Rectangle bounds = thumb.getBounds();
            // The rectangle is placed relative to the current view position with a 5 pixel margin
            // above and 10 pixels of extra height, so the thumbnail isn't left right against the
            // edge.
            bounds.y = SwingUtilities.convertPoint(thumb, 0, 0, getViewport().getView()).y - (getViewport().getViewPosition().y + 5);
            bounds.height += 10;
            getViewport().scrollRectToVisible(bounds);
        }
    }

    //////////////////////
    // DRAG SUPPORT
    //////////////////////

    public void endDrag(MouseEvent e) {
    }

    //////////////////////
    // UTILITY METHODS
    //////////////////////

    public int findComponentPosition(Object[] array, Object candidate) {
        for (int i = 0; i < array.length; i++) {
            if (array[i] == candidate)
                return i;
        }
        return -1;
    }

    //////////////////////
    // MOUSE LISTENER
    //////////////////////

    public void mouseDragged(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
        endDrag(e);
    }

    public void mouseMoved(MouseEvent e) {
        endDrag(e);
    }

    public void run() {
    }



}
