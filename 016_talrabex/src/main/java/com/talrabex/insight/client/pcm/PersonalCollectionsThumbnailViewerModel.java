package com.talrabex.insight.client.pcm;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.layouts.DynamicGridLayout;
import com.talrabex.insight.client.media.SerialLoader;
import com.talrabex.insight.client.pcm.editor.EntityThumbnail;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.view.swing.PaneViewAdapter;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.inscribe.EntitySearchResult;

import java.util.List;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * ThumbnailView.  This is a viewer for the thumbnails (objects/records) returned from an inscribe entity search.
 */

public class PersonalCollectionsThumbnailViewerModel extends PersonalCollectionsBasePaneModel
	implements SerialLoader
{
    /**
     * A shared zero-size border.
     */
    public static final Border EMPTY_BORDER = new EmptyBorder(0, 0, 0, 0);

	/**
	 *  Debug output routine.
	 */
	public static void debugOut(String msg)
	{
		debugOut(msg, Debug.MEDIUM);
	}

	/**
	 *  Debug output routine.
	 */
	public static void debugOut(String msg, int debugLevel)
	{
		Debug.debugOut("PersonalCollectionsThumbnailViewerModel" + ": " + msg, debugLevel);
	}

	// ===================================================================
	//                           V A R I A B L E S
	// ===================================================================


	/**
	 *  Flag indicating whether or not components are initialized.
	 */
	private boolean initialized = false;

	/**
	 * Specifies the number of images currently loaded in the panel
	 */
	protected int imageCount = 0;

	/**
	 * Over-all width/height of thumbnails (in pixels)
	 */
	protected int thumbnailSize = 0;

	protected PersonalCollectionsThumbnailViewPanelModel parentWindow;

	/**
	 * Number of images currently loading ( SIMULTANEOUS_GW_LOADS is the max allowed)
	 */
	protected int loadingCount = 0;

	/*
	 * The scroll pane that holds the thumbnail panel.
	 */
	protected JScrollPane mainPanel;

	protected JPanel internalPanel;

	protected Vector entityImages = new Vector();


    //========================================================
    //                            C O N S T R U C T O R
    //========================================================
	/**
	 * Constructor; passes the node and parameters to the super class.  The components
	 * are set up on the first activation.
	 *
	 */
	public PersonalCollectionsThumbnailViewerModel(UINode node, CollectionParameters collectionParameters)
	{
        super(node, collectionParameters);
	}


	/**
	 * Called when this panel is activated.  Calls super class for base layout.
	 *
	 * @param iweb Passed up to the super class.
	 */
	public void onActivate(IWEventBase iweb) throws InsightWizardException
	{
		super.onActivate(iweb);

		// Build the components on the first activation only.
		if (! initialized)
		{
            // The parent must be a PersonalCollectionsThumbnailViewPanelModel, otherwise the cast
            // throws.
            parentWindow = (PersonalCollectionsThumbnailViewPanelModel)getParent();

            // This panel will scroll if the contents become too big.
            mainPanel = ((PaneViewAdapter)getUINode().getBaseViewAdapter()).getJScrollPane();

            // This panel is what will contain the actual thumbnails.
            internalPanel = new JPanel();

            // Set the layout that makes the container look like it's got flow-layout'ed thumbnails
            DynamicGridLayout dynamicGridLayout = new DynamicGridLayout(CollectionConfiguration.GROUP_SPACING_H,
                                                           CollectionConfiguration.GROUP_SPACING_V,
                                                           CollectionConfiguration.GROUP_LEFT_INSET,
                                                           CollectionConfiguration.GROUP_TOP_INSET );

            internalPanel.setLayout(dynamicGridLayout);
            internalPanel.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);

            mainPanel.getViewport().setBackground(CollectionConfiguration.WINDOW_BACKGROUND);

			// Add everything to the main panel
			mainPanel.getViewport().setView(internalPanel);

			// Lays out the viewport immediately after the view is set, so it matches the new
			// panel.
			mainPanel.getViewport().doLayout();

			mainPanel.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);

			// default is 1 (slow)
			mainPanel.getVerticalScrollBar().setUnitIncrement(CollectionConfiguration.SCROLL_SPEED_COEFFICIENT);

            // Asks Swing's viewport to use blit scrolling.
            mainPanel.getViewport().putClientProperty("EnableWindowBlit", Boolean.TRUE);

			initialized = true;
		}

		// Runs the search that the parent deferred while it was in reset mode. The flag is cleared
		// first so the search is not rerun on the next activation.
		if(parentWindow.getEntitySearchResetMode())
		{
			parentWindow.setEntitySearchResetMode(false);
		    getSearchView().rerunSearch();
		}
	}


	public List getCaptionFields()
	{
	    try
	    {
	        return parentWindow.getEntitySearchQuery().getCaptionFields();
	    }
	    catch(Exception e)
	    {
	        debugOut("Exception in getCaptionFields():\n" + InsightUtilities.getStackTrace(e));
	        // Returns null when the query or its caption fields cannot be obtained. Callers must
	        // allow for null.
	        return null;
	    }
	}

	public int getThumbnailSize()
	{
		return thumbnailSize;
	}

	/**
	 * Returns the current number of thumbnails in the panel
	 *
	 * @return Number of thumbnails
	 */
	public int getThumbnailCount()
	{
		// Give the panel's component count back, not the count of 'current thumbnails'.
		return internalPanel.getComponentCount();
	}

	/**
	 * Adds a thumbnail to the display
	 *
	 * @param ent Represents the thumbnail we want to add.  This gets passed to the EntityThumbnail constructor
	 *
	 * @return EntityThumbnail The reference to the newly added thumbnail.
	 */
	public EntityThumbnail addThumbnail(EntitySearchResult ent, boolean showImage)
	{
		EntityThumbnail newThumbnail = null;

		// The same flag is passed for both image arguments. Either the whole page shows images or
		// none of it does.
		newThumbnail = new EntityThumbnail(ent, this, showImage, showImage);

		// Placed off-screen until the layout positions it.
		newThumbnail.setLocation(-1000, -1000);

		entityImages.addElement(newThumbnail);

		// Add it into the internal panel here
		internalPanel.add( newThumbnail );

		// If this entity was already selected, move the selection onto the new thumbnail
		if ( parentWindow.selectionContains( newThumbnail ) )
		{
			// This call will replace the old selection object with the new thumbnail
			parentWindow.resetSelection( newThumbnail );
			// The thumbnail is created unselected, so it is marked here to match the selection
			// carried over from earlier.
			newThumbnail.select( true );
		}

		imageCount ++;

		newThumbnail.validate();

		return newThumbnail;
	}

	/**
	 * Selects and de-selects all thumbnails based on the 'selected' parameter.  The parentWindow's
	 * selectionChanged() is triggered for each thumbnail through removeSelection()/addSelection().
	 *
	 * @param selected true means select, false means deselect all.
	 */
	public void selectAllThumbnails(boolean selected)
	{
		for (int i = 0; i < entityImages.size(); i++)
		{
			EntityThumbnail thumb = ((EntityThumbnail)entityImages.elementAt(i));

			// Remove the thumbnail from the selection list (if it's in there)
			parentWindow.removeSelection( thumb );

			if (selected)
				parentWindow.addSelection( thumb );

			thumb.select(selected);
		}

		// Re-label the status bar label
		parentWindow.refreshSelectedRecordsLabel();
	}


	public void selectEverything()
	{
	    for (int i = 0; i < entityImages.size(); i++)
		{
			EntityThumbnail thumb = ((EntityThumbnail)entityImages.elementAt(i));

			// Only the visual state changes here. The caller updates the selection list.
			thumb.select(true);
		}
	}




	public void deselectAllThumbnails()
	{
		for (int i = 0; i < entityImages.size(); i++)
		{
			EntityThumbnail thumb = ((EntityThumbnail)entityImages.elementAt(i));

			thumb.select(false);
		}

		// Set the record number label once all the thumbnails are deselected.
		parentWindow.refreshSelectedRecordsLabel();
	}

	/**
	 * Synchronized because the loading count is changed while images load.
	 *
	 * @return
	 */
	public synchronized int getLoadingCount()
	{
		return loadingCount;
	}

	/**
	 * Starts loading the first thumbnail whose load has not been started yet
	 *
	 */
	public synchronized void loadNextImage()
	{
		EntityThumbnail et = null;
		for (int i = 0; i < entityImages.size(); i++)
		{
			et = (EntityThumbnail)entityImages.elementAt(i);

			if (! et.isLoadStarted())
			{
				// The count is raised before loading starts. finishedLoadingImage() must balance
				// it once the load completes.
				loadingCount ++;
				et.startLoading();
				return;
			}
		}
	}


	/**
	 * Removes an image from the loading count
	 *
	 */
	public synchronized void finishedLoadingImage()
	{
		// Never drops below zero, even when a load finishes after stopLoadingImages() has reset
		// the count.
		if (loadingCount > 0)
			loadingCount --;
	}


	public void stopLoadingImages()
	{
		for (int i = 0; i < entityImages.size(); i++)
		{
			EntityThumbnail et = (EntityThumbnail)entityImages.elementAt(i);

			et.stopLoading();
		}

		// This is not synchronized, unlike the other methods that change loadingCount.
		loadingCount = 0;
	}


	public void removeAllThumbnails()
	{
		stopLoadingImages();

		// Clear out all the thumbnails from the scrollpane
		internalPanel.removeAll();
		mainPanel.repaint();

		for (int i = 0; i < entityImages.size(); i++)
		{
			EntityThumbnail et = (EntityThumbnail)entityImages.elementAt(i);

			// Selected thumbnails are not flushed because they may stay in the selection list.
			if (! et.isSelected())
			    et.flush();
		}

		entityImages.removeAllElements();

		imageCount = 0;
	}

	/**
	 * Run when a thumbnail is selected.  Adds it to the selected list.
	 *
	 * @param thumbnail The specific thumbnail selected by the user.
	 */
	public void thumbnailSelected(EntityThumbnail thumbnail)
	{
		parentWindow.addSelection( thumbnail );

		parentWindow.refreshSelectedRecordsLabel();
	}


	/**
	 * Run when a thumbnail is deselected.  Removes it from the selected list.
	 *
	 * @param thumbnail The specific thumbnail deselected by the user.
	 */
	public void thumbnailDeselected(EntityThumbnail thumbnail)
	{
		parentWindow.removeSelection( thumbnail );
		parentWindow.refreshSelectedRecordsLabel();
	}

	public PersonalCollectionsThumbnailViewPanelModel getThumbnailViewPanel()
	{
		return parentWindow;
	}
}
