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
* This is a component which lays out a group of thumbnails and allows you to perform
* selection operations on them.
*/
public class ThumbnailViewer extends JScrollPane
{
	/**
	* for debugging
	*/
	public static void debugOut(String msg)
	{
		debugOut(msg, Debug.MEDIUM);
	}

	/**
	* for debugging, does the appropriate conversions and then calls Debug.debugOut(..)
	*/
	public static void debugOut(String msg, int debugLevel)
	{
		Debug.debugOut("ThumbnailViewer: " + msg, debugLevel);
	}

	//No border
	public static final Border     EMPTY_BORDER  = new EmptyBorder(0, 0, 0, 0);

	//the size of the thumbnails
	public static final int THUMBNAIL_SIZE = 0;

	protected int                imageCount    = 0;
	protected int                thumbnailSize = THUMBNAIL_SIZE;
	protected int                loadingCount  = 0;
	protected JPanel             internalPanel;
	protected Vector             objectImages  = new Vector();
	protected ThumbnailViewPanel parentWindow;

	/**
	* constructor
	*/
	public ThumbnailViewer(ThumbnailViewPanel parent)
	{
		super();

		parentWindow = parent;

		setBorder(EMPTY_BORDER);

		internalPanel = new JPanel();
		DynamicGridLayout dynamicGridLayout = new DynamicGridLayout(CollectionConfiguration.GROUP_SPACING_H, CollectionConfiguration.GROUP_SPACING_V, CollectionConfiguration.GROUP_LEFT_INSET, CollectionConfiguration.GROUP_TOP_INSET);
		internalPanel.setLayout(dynamicGridLayout);
		internalPanel.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
		getViewport().setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
		getViewport().setView(internalPanel);
		getViewport().doLayout();
		setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
		getVerticalScrollBar().setUnitIncrement(CollectionConfiguration.SCROLL_SPEED_COEFFICIENT);
		getViewport().putClientProperty("EnableWindowBlit", Boolean.TRUE);
	}

	/**
	* returns the thumbnail size of this viewer
	*/
	public int getThumbnailSize()
	{
		debugOut("=======================Resturning thumb size " + thumbnailSize);
		return thumbnailSize;
	}

	/**
	* returns the current image count for this group
	* @return - the number of pictures that the viewer contains
	*/
	public int getThumbnailCount()
	{
		return internalPanel.getComponentCount();
	}

	/**
	* adds a thumbnail to the end of the viewer and restores its selected state
	* if the parent window already holds it in its selection.
	*/
	public PCThumbnail addThumbnail(PCThumbnail newThumbnail, boolean showImage)
	{
		// Parks the thumbnail off screen until the grid layout positions it, so it never flashes
		// at the origin before layout.
		newThumbnail.setLocation(-1000, -1000);
		objectImages.addElement(newThumbnail);

		internalPanel.add(newThumbnail);

		// A thumbnail re-added after a reload may match one the parent window still holds as
		// selected. The stored entry is replaced with this new instance and its selected look
		// restored.
		if (parentWindow.selectionContains(newThumbnail))
		{
			parentWindow.resetSelection(newThumbnail);
			newThumbnail.select(true);
		}

		// imageCount tracks adds and removes, while getThumbnailCount reads the panel's component
		// count. The two can only differ if the panel is changed outside these methods.
		imageCount++;
		newThumbnail.validate();
		return newThumbnail;
	}

	/**
	* remove a thumbnail
	*/
	public void removeThumbnail(PCThumbnail thumbnail)
	{
		debugOut("===========removing a thumbnail, id: " + thumbnail.getObjectID());

		// The false flag is passed through to the parent window. The selected-records label is
		// refreshed explicitly at the end of this method instead.
		parentWindow.removeSelection(thumbnail, false);

		objectImages.removeElement(thumbnail);
		internalPanel.remove(thumbnail);

		imageCount--;
        parentWindow.refreshSelectedRecordsLabel();
	}

	/**
	* select all or deselects all images
	* @param selected whether ot select or deselect
	*/
	public void selectAllThumbnails(boolean selected)
	{
		//go through each thumbnail
		for (int i = 0; i < objectImages.size(); i++)
		{
			//get the thumbnail
			PCThumbnail thumb = (PCThumbnail) objectImages.elementAt(i);

			//we add the selected thumbnail and set it to the correct state
			parentWindow.removeSelection(thumb, false);
			// Every thumbnail is first removed from the parent selection, so selecting all never
			// adds duplicates. Deselecting all leaves the selection empty for these thumbnails.
			if (selected)
				parentWindow.addSelection(thumb);
			thumb.select(selected);
		}

		parentWindow.refreshSelectedRecordsLabel();
	}
	/**
	* Select all thumbnails...this is a light version of selectAllThumbnails()
	* It only sets the state of each thumbnail to selected and does not touch
	* the selection held by the parent window.
	*/
	public void selectEverything()
	{
		//select each thumbnail (set its state to selected)
		for (int i = 0; i < objectImages.size(); i++)
		{
			//get the pcthumbnail
			PCThumbnail thumb = (PCThumbnail) objectImages.elementAt(i);
			thumb.select(true);
		}
	}

	/**
	* deselects all images
	*/
	public void deselectAllThumbnails()
	{
		//go through each thumbnail
		for (int i = 0; i < objectImages.size(); i++)
		{
			//get the thumbnail
			PCThumbnail thumb = (PCThumbnail) objectImages.elementAt(i);

			//set it to the deselected state
			thumb.select(false);
		}
	}

	/**
	* gets the number of loading images
	* @return	int - the number of images loading
	*/
	public synchronized int getLoadingCount()
	{
		return loadingCount;
	}

	/**
	* notifies the viewer that an image has finished loading
	*/
	public synchronized void finishedLoadingImage()
	{
		// Floors the count at zero, so a late finish notice after stopLoadingImages reset it
		// cannot drive it negative.
		if (loadingCount > 0)
		{
			loadingCount--;
		}
	}

	/**
	* stops streaming images
	*/
	public void stopLoadingImages()
	{
		PCThumbnail et = null;
		for (int i = 0; i < objectImages.size(); i++)
		{
			et = (PCThumbnail) objectImages.elementAt(i);
			et.stopLoading();
		}

		// Resets unconditionally, even if some thumbnails were not actually loading.
		loadingCount = 0;
	}

	/**
	* removes all entity thumbnails from the viewer (and the screen)
	*/
	public void removeAllThumbnails()
	{
		// Loading is stopped before the components are removed, so streaming images stop arriving
		// for thumbnails about to be dropped.
		stopLoadingImages();

		internalPanel.removeAll();
		repaint();
		PCThumbnail et = null;

		for (int i = 0; i < objectImages.size(); i++)
		{
			et = (PCThumbnail) objectImages.elementAt(i);

			// Selected thumbnails are not flushed, because the parent window's selection still
			// refers to them. They can reappear through addThumbnail.
			if (!et.isSelected())
			{
				et.flush();
			}
		}

		objectImages.removeAllElements();

		imageCount = 0;
	}

	/**
	* notifies the parent window that the given thumbnail has been selected
	* @param thumb	thumbnail to select
	*/
	public void thumbnailSelected(PCThumbnail thumb)
	{
		parentWindow.addSelection(thumb);
		parentWindow.refreshSelectedRecordsLabel();
	}

	/**
	* notifies the parent window that the given thumbnail has been deselected
	* @param thumb	thumbnail to deselect
	*/
	public void thumbnailDeselected(PCThumbnail thumb)
	{
		parentWindow.removeSelection(thumb);
		parentWindow.refreshSelectedRecordsLabel();
	}

	/**
	* returns the internal vector that the viewer uses to store its thumbnails
	* @return	Vector	the thumbnails the viewer is displaying
	*/
	public Vector getViewerThumbnails()
	{
		// This is the live vector, not a copy. Callers that modify it bypass imageCount and the
		// panel.
		return objectImages;
	}
}
