package com.talrabex.insight.admin.manytomanymap;

import com.talrabex.insight.admin.VerticalStackResizeWidthLayout;
import com.talrabex.insight.server.Debug;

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
 * A container for MappedThumnails.
 */
public class MappedThumbnailViewer
    extends JScrollPane
    implements MouseListener, MouseMotionListener
{
    /**
     * Unit increment in pixels for both scroll bars, so one arrow click moves 10 pixels.
     */
    public static final int SCROLL_SPEED = 10;

    public static final Border VIEWER_BORDER = BorderFactory.createLineBorder(Color.black);
    public static final Border EMPTY_BORDER = new EmptyBorder(0, 0, 0, 0);

    /**
     * A list of all the thumbnails in this viewer.
     */
    protected List thumbnails = new ArrayList();

    /**
     * The panel that actually holds the thumbnails.
     */
    protected JPanel internalPanel;

    /**
     * Not read or written by any method shown here.
     */
    protected boolean populated;

    /**
     * Constructs a new MappedThumbnailViewer with a VerticalStackResizeWidthLayout.
     */
    public MappedThumbnailViewer()
    {
        this(new VerticalStackResizeWidthLayout());
    }

    /**
     * Constructs a new MappedThumbnailViewer with the provided LayoutManager.
     */
    public MappedThumbnailViewer(LayoutManager layout)
    {
        this.setBorder(VIEWER_BORDER);

        // Thumbnails go into this panel, not into the scroll pane, so the viewport scrolls the
        // panel as a single view.
        internalPanel = new JPanel(layout);
        getViewport().add(internalPanel);
        getViewport().doLayout();

        getVerticalScrollBar().setUnitIncrement(SCROLL_SPEED);
        getHorizontalScrollBar().setUnitIncrement(SCROLL_SPEED);
    }

    /**
     * Set the layout used to position the thumbnails.
     */
    public void setThumbnailLayout(LayoutManager layout)
    {
        internalPanel.setLayout(layout);
        refreshLayout();
    }

    public LayoutManager getThumbnailLayout()
    {
        return internalPanel.getLayout();
    }

    /**
     * Refreshes all the thumbnails.
     */
    public void refreshLayout()
    {
        // The layout passes run from the outside in and then again on the viewport, so that the
        // viewport picks up the panel's new size before validate and repaint.
        this.doLayout();
        getViewport().doLayout();
        internalPanel.doLayout();
        getViewport().doLayout();
        this.invalidate();
        this.validate();
        this.repaint();
        getVerticalScrollBar().repaint();
        getHorizontalScrollBar().repaint();
    }

    /**
     * Adds the MappedThumbnails in the provided List to this MappedThumbnailViewer.
     *
     * @param newList The MappedThumbnails to add.
     */
    public void populate(List newList)
    {
        if (newList != null)
            populate(newList.iterator());
    }

    /**
     * Adds the MappedThumbnails in the provided Iterator to this MappedThumbnailViewer.
     *
     * @param iterator The MappedThumbnails to add.
     */
    public void populate(Iterator iterator)
    {
        // A null iterator leaves the current thumbnails in place; a non-null one, even if empty,
        // clears them first.
        if (iterator != null)
        {
            removeAllThumbnails();
            while (iterator.hasNext())
                addThumbnail((MappedThumbnail) iterator.next());
        }
    }

    /**
     * Adds the provided MappedThumbnail to this MappedThumbnailViewer.
     *
     * @param thumb The MappedThumbnail to add.
     */
    public void addThumbnail(MappedThumbnail thumb)
    {
        // The thumbnail is told its viewer before it is added, so it can refer back to this viewer
        // once it is on screen.
        thumb.setViewer(this);
        // The list and the panel are kept in step, so index lookups match the order the thumbnails
        // were added in.
        thumbnails.add(thumb);
        internalPanel.add(thumb);
        internalPanel.doLayout();
        this.repaint();
    }

    /**
     * Removes the provided MappedThumbnail from this MappedThumbnailViewer.
     *
     * @param thumb The MappedThumbnail to remove.
     */
    protected void removeThumbnail(MappedThumbnail thumb)
    {
        thumbnails.remove(thumb);
        internalPanel.remove(thumb);
        internalPanel.doLayout();
        this.repaint();
    }

    /**
     * Removes all MappedThumbnails from the MappedThumbnailViewer.
     */
    public void removeAllThumbnails()
    {
        thumbnails.clear();
        // Unlike removeThumbnail, no layout pass is run here; populate adds new thumbnails right
        // after this call.
        internalPanel.removeAll();
        this.repaint();
    }

    /**
     * Selects all the MappedThumbnails until described otherwise.
     *
     * @param highlight True to hightlight the thumbnails, false to unhighlight.
     *
     */
    public void selectAllThumbnails(boolean highlight)
    {
        selectAllThumbnails(highlight, false);
    }

    /**
     * Selects all the MappedThumbnails until described otherwise.
     *
     * @param highlight True to hightlight the thumbnails, false to unhighlight.
     * @param additiveSelection Should the selection be added to an existing selection.
     */
    public void selectAllThumbnails(boolean highlight, boolean additiveSelection)
    {
        // The raw list is cast so the loop can use typed elements; every entry must be a
        // MappedThumbnail.
        for (MappedThumbnail thumb : (List<MappedThumbnail>) this.thumbnails)
            thumb.select(highlight, additiveSelection);
    }

    /**
     * Selects the thumbnails with the corresponding map object in their list.
     *
     * @param mapObjects The thumbnails with these map objects in their list to select.
     * @param highlight True to hightlight the thumbnails, false to unhighlight.
     *
     */
    public void selectThumbnails(List mapObjects, boolean highlight)
    {
        selectThumbnails(mapObjects, highlight, false);
    }

    /**
     * Selects the thumbnails with the corresponding map object in their list.
     *
     * @param mapObjects The thumbnails with these map objects in their list to select.
     * @param highlight True to hightlight the thumbnails, false to unhighlight.
     * @param additiveSelection Should the selection be added to an existing selection.
     */
    public void selectThumbnails(List mapObjects, boolean highlight,
            boolean additiveSelection)
    {
        selectThumbnails(mapObjects, highlight, additiveSelection, true);
    }

    /**
     * Selects the thumbnails with the corresponding map object in their list.
     *
     * @param mapObjects The thumbnails with these map objects in their list to select.
     * @param highlight True to hightlight the thumbnails, false to unhighlight.
     * @param additiveSelection Should the selection be added to an existing selection.
     * @param scrollToFirst True to scroll to the first highlighted thumb, false to leave the
     * scroll alone.
     */
    public void selectThumbnails(List mapObjects, boolean highlight,
            boolean additiveSelection, boolean scrollToFirst)
    {
        if (mapObjects != null)
        {
            MappedThumbnail thumb;
            MappedThumbnail firstThumb = null;
            Object currObj;

            // A map object with no matching thumbnail gives null, so firstThumb becomes the first
            // match found, not the first entry in the list.
            for (Object o : mapObjects)
            {
                thumb = selectThumbnail(o, highlight, additiveSelection);
                if (firstThumb == null)
                    firstThumb = thumb;
            }

            // If nothing matched, firstThumb stays null and scrollToThumbnail does nothing.
            if (scrollToFirst)
                scrollToThumbnail(firstThumb);
        }
    }

    /**
     * Selects the MappedThumnail with the corresponding map object in its list.
     *
     * @param mapObject The map object to select against.
     * @param highlight The value for the MappedThumbnails highlight property.
     *
     * @return The MappedThumbnail or null if none is found.
     */
    public MappedThumbnail selectThumbnail(Object mapObject, boolean highlight)
    {
        return selectThumbnail(mapObject, highlight, false);
    }

    /**
     * Selects the MappedThumnail with the corresponding map object in its list.
     *
     * @param mapObject The map object to select against.
     * @param highlight The value for the MappedThumbnails highlight property.
     * @param additiveSelection Should the selection be added to an existing selection.
     *
     * @return The MappedThumbnail or null if none is found.
     */
    public MappedThumbnail selectThumbnail(Object mapObject, boolean highlight,
            boolean additiveSelection)
    {
        MappedThumbnail thumb = null;
        Iterator iterator = this.thumbnails.iterator();

        while (iterator.hasNext())
        {
            thumb = (MappedThumbnail) iterator.next();
            // Only the first thumbnail that matches is selected; later matches of the same object
            // are left alone.
            if (thumb.mapObjectEquals(mapObject))
            {
                thumb.select(highlight, additiveSelection);
                break;
            }
            // Cleared on each miss so the method returns null when no thumbnail matches.
            thumb = null;
        }

        return thumb;
    }

    /**
     * Returns the number of MappedThumbnails in this MappedThumbnailViewer.
     *
     * @return The number of MappedThumbnails in this MappedThumbnailViewer.
     */
    public int getThumbnailCount()
    {
        return thumbnails.size();
    }

    /**
     * Returns the index of the provided MappedThumbnail.
     *
     * @param thumb The mapped thumbnail.
     *
     * @return The index.
     */
    public int getThumbnailIndex(MappedThumbnail thumb)
    {
        return thumbnails.indexOf(thumb);
    }

    /**
     * Gets a MappedThumbnail that has in its List the provided map object.
     *
     * @param mapObject The map object to search for.
     *
     * @return A MappedThumbnail that has in its List the provided map object.
     */
    public MappedThumbnail getThumbnail(Object mapObject)
    {
        MappedThumbnail thumb;
        for (int i = 0; i < thumbnails.size(); i++)
        {
            thumb = (MappedThumbnail) thumbnails.get(i);
            if (thumb.mapObjectEquals(mapObject))
                return thumb;
        }
        return null;
    }

    /**
     * Tests to see if this MappedThumbnailViewer contains the provided MappedThumbnail.
     * @param thumb The mapped thumbnail to test for.
     *
     * @return True if this MappedThumbnailViewer contains the provided MappedThumbnail.
     */
    public boolean containsThumbnail(MappedThumbnail thumb)
    {
        // indexOf returns -1 when the thumbnail is absent, so any index from 0 up means present.
        return getThumbnailIndex(thumb) > -1;
    }

    /**
     * Scrolls to the MappedThumbnail with the provided map object in its list.
     *
     * @param mapObject The map object to scroll to.
     */
    public void scrollToMapObject(Object mapObject)
    {
        scrollToThumbnail(getThumbnail(mapObject));
    }

    /**
     * Scrolls to the provided thumbnail.  Does nothing if the thumbnail is null.
     *
     * @param mappedThumb The mapped thumbnail to scroll to.
     */
    public void scrollToThumbnail(MappedThumbnail mappedThumb)
    {
        if (mappedThumb != null)
        {
            Rectangle bounds = mappedThumb.getBounds();
            // scroll to top of the row of the current thumbnail
            bounds.y = SwingUtilities.convertPoint(mappedThumb, 0, 0, getViewport().getView()).y -
                    (getViewport().getViewPosition().y + 5);
            // Adds 5 pixels of margin above and below, so the rectangle grows by 10 pixels in
            // total.
            bounds.height += 10;
            getViewport().scrollRectToVisible(bounds);
        }
    }

    /**
     * Finalizes a mouse drag.
     */
    public void endDrag(MouseEvent e)
    {

    }

    /**
     * Finds the position of the component in the list of components.
     *
     * @param list An array of components or js objects
     * @param component The component to find.
     *
     * @return - The position of the first occurance of the component in the list or -1.
     */
    public int findComponentPosition(Object[] list, Object component)
    {
        // Matches by reference with ==, not equals, so an equal but different object is not found.
        for (int i = 0; i < list.length; i++)
           if (list[i] == component)
               return i;

        return -1;
    }

// MouseListener and MouseMotionListener
    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}
    public void mouseClicked(MouseEvent e) {}
    public void mousePressed(MouseEvent e) {}
    /**
     * Releasing the mouse and moving it both end any drag, so a drag left open by a missed release
     * is closed on the next move.
     */
    public void mouseReleased(MouseEvent e) {endDrag(e);}
    public void mouseDragged(MouseEvent e){}

    /**
     * Ends any leftover drags.
     */
    public void mouseMoved(MouseEvent e)
    {
        endDrag(e);
    }

    public void run()
    {

    }

    /**
     * Prints debugging messages.
     *
     * @param msg The message to print.
     */
    public static void debugOut(String msg)
    {
        debugOut(msg, Debug.MEDIUM);
    }

    /**
     * Prints debugging messages.
     *
     * @param msg The message to print.
     * @param msgCode The debug level.
     */
    public static void debugOut(String msg, int msgCode)
    {
        Debug.debugOut("MappedThumbnailViewer: " + msg, msgCode);
    }

}
