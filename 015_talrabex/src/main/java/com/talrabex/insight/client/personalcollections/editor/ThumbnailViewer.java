package com.talrabex.insight.client.personalcollections.editor;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.layouts.DynamicGridLayout;
import com.talrabex.insight.server.Debug;

import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * Scroll pane that lays PCThumbnails out in a grid on an internal panel and mirrors their
 * selection into the parent ThumbnailViewPanel.
 */
public class ThumbnailViewer extends JScrollPane
{


	public static void debugOut(String msg)
	{
	    debugOut(msg, 2);
	}

	public static void debugOut(String msg, int level)
	{
        Debug.debugOut("ThumbnailViewer: " + msg, level);
	}

	public static final Border EMPTY_BORDER = new EmptyBorder(0, 0, 0, 0);
    public static final int THUMBNAIL_SIZE = 0;

	protected int imageCount = 0;
	protected int thumbnailSize = 0;
    protected ThumbnailViewPanel parentWindow;

    // Vector of PCThumbnails
    protected Vector objectImages = null;

	// Panel on which to lay out the thumbnails
	protected JPanel internalPanel = null;

    protected int loadingCount = 0;



	/**
	 * Constructor. Build the panel for the thumbnails and setup the
	 * view port
	 */
	public ThumbnailViewer(ThumbnailViewPanel parent)
	{
        objectImages = new Vector();
		parentWindow = parent;

		this.setBorder(EMPTY_BORDER);

		// This panel will add the PCThumbnails to the view port
		internalPanel = new JPanel();
		DynamicGridLayout gridLayout = new DynamicGridLayout(CollectionConfiguration.GROUP_SPACING_H,
																												CollectionConfiguration.GROUP_SPACING_V,
																												CollectionConfiguration.GROUP_LEFT_INSET,
																												CollectionConfiguration.GROUP_TOP_INSET);
		internalPanel.setLayout(gridLayout);
		internalPanel.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);

		// Get the JScrollPane sorted out
		getViewport().setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
		getViewport().setView(internalPanel);
		getViewport().doLayout();
		setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
		getVerticalScrollBar().setUnitIncrement(CollectionConfiguration.SCROLL_SPEED_COEFFICIENT);
		getViewport().putClientProperty("EnableWindowBlit", Boolean.TRUE);
	}

    public int getThumbnailSize()
    {
        debugOut("=======================Resturning thumb size " + thumbnailSize);
       return  thumbnailSize;
    }

    public int getThumbnailCount()
    {
        return internalPanel.getComponentCount();
    }

	/**
	 * Takes a PCThumbnail passed to it and adds that image to the
	 * internal panel. If the parent window's selection already contains
	 * it, the selection is reset to it and the thumbnail is selected.
	 *
	 * @param pcThumbnail PCThumbnail
	 */
	public PCThumbnail addThumbnail(PCThumbnail pcThumbnail, boolean isRCRequest)
	{
		// Set the location outside of the visible area.
		pcThumbnail.setLocation(-1000, -1000);

		// Add the PCThumbnail to the object vector
		objectImages.addElement(pcThumbnail);

		// Put the PCThumbnail on the screen
		internalPanel.add(pcThumbnail);

		//if this selected add it on the parent windows record.
		if (parentWindow.selectionContains(pcThumbnail))
        {
          // The parent's selection is reset to this new thumbnail instance, so later selection
          // calls act on the component that is on screen.
          parentWindow.resetSelection(pcThumbnail);
          pcThumbnail.select(true);
        }


		// imageCount only moves in add/remove/removeAll; getThumbnailCount reads the panel
		// instead, so the two can differ if the panel is changed elsewhere.
		imageCount++;

		pcThumbnail.validate();

        return pcThumbnail;
	}


  /**
   * Remove a single thumbnail from the viewer
   *
   * @param pcThumbnail the pcThumbnail to be removed
   */
	public void removeThumbnail(PCThumbnail pcThumbnail)
  {
     // Leaves the selection first so the parent never keeps a reference to a thumbnail that is no
     // longer in the viewer.
     debugOut("===========removing a thumbnail, id: " + pcThumbnail.getObjectID());

     parentWindow.removeSelection(pcThumbnail, false);

     objectImages.removeElement(pcThumbnail);
     internalPanel.remove(pcThumbnail);
     imageCount--;
     parentWindow.refreshSelectedRecordsLabel();
  }
	/**
	 * Loop through entire object list and click 'em on or click 'em off
	 */
	public void selectAllThumbnails(boolean selectOrNot)
	{
		// Every thumbnail is taken out of the parent's selection before it may be added again, so
		// selecting twice leaves one entry per thumbnail rather than a duplicate.
		PCThumbnail pcThumbnail = null;

		// Loop through all the images and add them to the selection
		for(int i = 0; i < objectImages.size(); i++)
		{
			pcThumbnail = (PCThumbnail)objectImages.elementAt(i);

			// clear this thumbnail out of the selection first
			parentWindow.removeSelection(pcThumbnail, false);

          if (selectOrNot) {
              parentWindow.addSelection(pcThumbnail);
          }

          pcThumbnail.select(selectOrNot);

		}

  	    // The label is refreshed once after the loop rather than once per thumbnail.
  	    parentWindow.refreshSelectedRecordsLabel();

	}

	  /**
     * Select every thumbnail without changing the parent window's selection.
     */
    public void selectEverything() {
		// Only the visual state changes here; the parent's selection and its label are left as
		// they are.
		for (int i = 0; i < objectImages.size(); i++) {
			((PCThumbnail)objectImages.elementAt(i)).select(true);
		}

	}


	/**
	 * Loop through all the PCThumbnails and put them all off.
	 */
	public void deselectAllThumbnails()
	{
		// Like selectEverything, this leaves the parent's selection untouched.
		for(int i = 0; i < objectImages.size(); i++)
			{
			((PCThumbnail)objectImages.elementAt(i)).select(false);
		}
	}

    public synchronized int getLoadingCount()
    {
        return loadingCount;
    }

    /**
     * The count is never allowed below zero, even if more finish calls arrive than loads were
     * counted.
     */
    public synchronized void finishedLoadingImage()
    {
        if(loadingCount > 0)
            --loadingCount;
    }

    /**
     * Tells every thumbnail to stop loading, then drops the pending count to zero so no late
     * finish call can take it negative.
     */
    public void stopLoadingImages()
    {
        Object obj = null;
        for(int i = 0; i < objectImages.size(); i++)
            ((PCThumbnail)objectImages.elementAt(i)).stopLoading();

        loadingCount = 0;
    }

	/**
	 * Remove all the thumbnails from the viewer.
	 * Flush the unselected ones, empty the image Vector
	 * and reset the image count.
   */
	public void removeAllThumbnails()
	{
    // Loading is stopped before the thumbnails are detached, so no image keeps loading for a
    // component that is gone.
    stopLoadingImages();
    internalPanel.removeAll();
    repaint();
    Object obj = null;
    PCThumbnail thumb = null;
    for(int i = 0; i < objectImages.size(); i++)
    {
        thumb = (PCThumbnail)objectImages.elementAt(i);
        // Selected thumbnails are not flushed because the parent's selection may still hold and
        // show them.
        if(!thumb.isSelected())
            thumb.flush();
    }

		objectImages.removeAllElements();
		imageCount = 0;
	}


	/**
	 * Adds the PCThumbnail to the parent window's selection
	 * and refreshes the selected records label.
	 *
	 * @param pcThumbnail PCThumbnail
	 */
	public void thumbnailSelected(PCThumbnail pcThumbnail)
	{
		parentWindow.addSelection(pcThumbnail);
		parentWindow.refreshSelectedRecordsLabel();
	}

	/**
	 * Removes the PCThumbnail from the parent window's selection
	 * and refreshes the selected records label.
	 *
	 * @param pcThumbnail PCThumbnail
	 */
	public void thumbnailDeselected(PCThumbnail pcThumbnail)
	{
		parentWindow.removeSelection(pcThumbnail);
		parentWindow.refreshSelectedRecordsLabel();
	}

	/**
	 * Returns the live Vector, not a copy; changing it changes the viewer's list.
	 */
	public  Vector getViewerThumbnails()
   {
       return objectImages;
   }
}
