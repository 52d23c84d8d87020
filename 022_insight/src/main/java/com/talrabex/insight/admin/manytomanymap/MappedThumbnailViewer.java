/*
 * Holds MappedThumbnail components in a panel inside this scroll pane and keeps a thumbnails list
 * in step with the panel's children as thumbnails are added, removed or replaced. Each added
 * thumbnail is told this viewer is its owner. Selection and lookup search the list by each
 * thumbnail's mapped object, and multi-selection can scroll the first match into view. The mouse
 * listener methods are empty, except release and move, which forward to endDrag.
 */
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
 *  <p/>
 *      An extension of JScrollPane that acts as a container for mappedThumbnails.
 *      When adding MappedThumbnails to this MappedThumbnailView, their viewer
 *      is set to this.
 *  </p>
 */

public class MappedThumbnailViewer extends JScrollPane implements MouseListener, MouseMotionListener 
{
    /**
     * Record of the thumbnails placed in internalPanel, in insertion order; the select, lookup and
     * index methods search this list rather than the panel's children.
     */
    protected List thumbnails;
    /**
     * Shown as the viewport's view; its layout manager decides how thumbnails are arranged and can
     * be swapped through setThumbnailLayout.
     */
    protected JPanel internalPanel;
    protected boolean populated;

    /**
     * Used as the unit increment for both scroll bars, so each arrow click or wheel notch moves 10
     * units.
     */
    public static final int SCROLL_SPEED = 10;
    
    public static final Border VIEWER_BORDER = BorderFactory.createLineBorder(Color.black);
    public static final Border EMPTY_BORDER = new EmptyBorder(0,0,0,0);

	/**
	 * Logs at level 2, with the class name put in front of the message.
	 */
	public static void debugOut(String s) {
		MappedThumbnailViewer.debugOut(s, 2);
	}
	
	public static void debugOut(String s, int level) {
		Debug.debugOut("MappedThumbnailViewer: " + s, level);
	}
	
	/**
	 *  Creates a new MappedThumbnailViewer, using a VerticalStackResizeWidthLayout.
	 */
	public MappedThumbnailViewer()
	{
		this(new VerticalStackResizeWidthLayout());
	}
	
	/**
	 *  Creates a new MappedThumbnailViewer with the given layout manager.
	 */
    public MappedThumbnailViewer(LayoutManager mgr) {
        thumbnails = new ArrayList();
        
        this.setBorder(VIEWER_BORDER);
        
        internalPanel = new JPanel(mgr);

        // Making the panel the viewport's view is what lets the scroll bars move over the
        // thumbnails.
        this.getViewport().add(internalPanel);
        this.getViewport().doLayout();
        
        this.getVerticalScrollBar().setUnitIncrement(SCROLL_SPEED);
        this.getHorizontalScrollBar().setUnitIncrement(SCROLL_SPEED);
	}

    public void setThumbnailLayout(LayoutManager mgr)
    {
		this.internalPanel.setLayout(mgr);
		// A new layout manager changes nothing on screen until the panel is laid out again.
		this.refreshLayout();    
    }

	public LayoutManager getThumbnailLayout()
	{
		return this.internalPanel.getLayout();
	}

	public void refreshLayout()
	{
		// Lays out the scroll pane, then the viewport, then the panel, then the viewport again so
		// it sees the panel's new size. It then revalidates and repaints everything, including
		// both scroll bars, whose ranges may have changed.
		this.doLayout();
		this.getViewport().doLayout();
		this.internalPanel.doLayout();
        this.getViewport().doLayout();
        this.invalidate();
        this.validate();
        this.repaint();
        this.getVerticalScrollBar().repaint();
        this.getHorizontalScrollBar().repaint();
	}

	/**
	 *	Convenience method to replace the viewer's thumbnails with the
	 *	MappedThumbnails in the given list.
	 */
    public void populate(List mappedObjects) {
		// A null list leaves the current thumbnails in place, while an empty list clears them all.
		if(mappedObjects != null)
		{
    		Iterator i = mappedObjects.iterator();
    		this.populate(i);
		}
    }

	/**
	 *	Convenience method to replace the viewer's thumbnails with the
	 *	MappedThumbnails from the given iterator. A null iterator is ignored.
	 */
    public void populate(Iterator mappedObjects) {
		if(mappedObjects != null)
		{
    		// Clearing first means the result holds only the iterator's items. Each item must be a
    		// MappedThumbnail; otherwise the cast fails partway, and the thumbnails added up to
    		// that point stay in the viewer.
    		this.removeAllThumbnails();
    		while(mappedObjects.hasNext())
    		{
    			this.addThumbnail((MappedThumbnail) mappedObjects.next());
    		}
		}
    }
    
    public void addThumbnail(MappedThumbnail thumbnail) {
        // Ties the thumbnail to this viewer, then stores the same instance in both the list and
        // the panel so the two stay in step.
        thumbnail.setViewer(this);

        this.thumbnails.add(thumbnail);
        this.internalPanel.add(thumbnail);
        this.internalPanel.doLayout();
        this.repaint();
    }
  
    /**
     * Removes from both the list and the panel, the reverse of addThumbnail.
     */
    protected void removeThumbnail(MappedThumbnail thumbnail) {
        this.thumbnails.remove(thumbnail);
        this.internalPanel.remove(thumbnail);
        this.internalPanel.doLayout();
        this.repaint();
    }

    public void removeAllThumbnails() {
        this.thumbnails.clear();
        this.internalPanel.removeAll();
        this.repaint();
    }

    public void selectAllThumbnails(boolean selected)
    {
    	this.selectAllThumbnails(selected, false);
    }

    /**
     * Passes the same selected and additive flags to every thumbnail, in list order.
     */
    public void selectAllThumbnails(boolean selected, boolean additive)
    {
    	Iterator i = this.thumbnails.iterator();
    	while(i.hasNext())
    	{
    		((MappedThumbnail)i.next()).select(selected, additive);
    	}
    }

    public void selectThumbnails(List mapObjects, boolean select)
    {
    	this.selectThumbnails(mapObjects, select, false);
    }

    public void selectThumbnails(List mapObjects, boolean select, boolean additive)
    {
    	this.selectThumbnails(mapObjects, select, additive, true);
    }

    /**
     * Each object is matched to at most one thumbnail, and the first object that finds a match
     * decides where to scroll. Example: for objects [a, b], where only b has a thumbnail, the view
     * scrolls to b's thumbnail. If nothing matches, scrollToThumbnail receives null and does
     * nothing.
     */
    public void selectThumbnails(List mapObjects, boolean select, boolean additive, boolean scroll)
    {
    	if(mapObjects != null)
    	{
    		Object curr;
    		MappedThumbnail thumbnail=null;
    		Iterator i = mapObjects.iterator();
    		while(i.hasNext())
    		{
    			curr = i.next();
    			MappedThumbnail temp = this.selectThumbnail(curr, select, additive);
    			if(thumbnail == null)
    			{
    				thumbnail = temp;
    			}
    		}
    		if(scroll)
    		{
    			this.scrollToThumbnail(thumbnail);
    		}
    	}
    }
    
    public MappedThumbnail selectThumbnail(Object mapObject, boolean select)
    {
    	return this.selectThumbnail(mapObject, select, false);
    }    
      
    /**
     * Only the first thumbnail whose map object matches is selected and returned. Resetting thumb
     * to null after each miss makes the method return null when no thumbnail matches.
     */
    public MappedThumbnail selectThumbnail(Object mapObject, boolean select, boolean additive)
    {
    	MappedThumbnail thumb = null;
    	Iterator i = this.thumbnails.iterator();
    	while(i.hasNext())
    	{
    		thumb = (MappedThumbnail) i.next();
    		if(thumb.mapObjectEquals(mapObject))
    		{
    			thumb.select(select, additive);
    			break;
    		}
    		thumb = null;
    	}
    	return thumb;
    }
    
    public int getThumbnailCount()
    {
    	return this.thumbnails.size();
    }
    
    public int getThumbnailIndex(MappedThumbnail thumbnail)
    {
    	// Uses the list's indexOf, so the match is by equals and the result is -1 when absent.
    	return thumbnails.indexOf(thumbnail);
    }
    
    /**
     * Linear search that returns the first thumbnail whose map object matches, or null.
     */
    public MappedThumbnail getThumbnail(Object mapObject)
    {
    	MappedThumbnail temp;
		for(int i = 0; i < this.thumbnails.size(); i++)
		{
			temp = (MappedThumbnail) this.thumbnails.get(i);
			if(temp.mapObjectEquals(mapObject))
			{
				return temp;
			}
		}
    	return null;
    }

    public boolean containsThumbnail(MappedThumbnail thumbnail)
    {
        return this.getThumbnailIndex(thumbnail) > -1;
    }
    
    public void scrollToMapObject(Object mapObject)
    {
    	this.scrollToThumbnail(this.getThumbnail(mapObject));
    }
    
    /**
     * 	Makes the given MappedThumbnail visible by scrolling if necessary.
     *	A null thumbnail is ignored.
     */
    public void scrollToThumbnail(MappedThumbnail thumbnail)
    {
        if(thumbnail != null)
        {
	        Rectangle bounds = thumbnail.getBounds();
	        
	        // Converts the thumbnail's origin into view coordinates and subtracts the current view
	        // position, so y is relative to the visible area, then moves up 5 more. Together with
	        // the 10 added to the height, this leaves a 5 pixel margin above and below. Example: a
	        // thumbnail at view y 300, the view scrolled to 100 and a height of 40 give a
	        // rectangle at y 195 with height 50.
	        bounds.y = SwingUtilities.convertPoint(thumbnail, 0,0, this.getViewport().getView()).y - (this.getViewport().getViewPosition().y + 5);
	        bounds.height = bounds.height + 10;
	        
	        this.getViewport().scrollRectToVisible(bounds);
        }
    }
    
    public void run() {
    }    
    
    /**
     * Has an empty body, so the release and move events forwarded here have no effect unless a
     * subclass overrides it.
     */
    public void endDrag(MouseEvent e) {
		
    }

    /**
     * Compares by identity (==), not equals; returns -1 when the component is absent or the array
     * is empty.
     */
    public int findComponentPosition(Object[] components, Object component) {
        for(int i = 0; i < components.length; i++) {
            if(components[i] == component)
                return i;
        }

        return -1;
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

    public void mouseDragged(MouseEvent e) {
    }
    
    public void mouseMoved(MouseEvent e) {
        endDrag(e);
    }


}
