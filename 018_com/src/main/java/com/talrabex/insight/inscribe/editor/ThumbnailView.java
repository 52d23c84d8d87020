package com.talrabex.insight.inscribe.editor;

import com.talrabex.insight.inscribe.EntitySearchController;
import com.talrabex.insight.inscribe.MedeResources;
import com.talrabex.insight.inscribe.SearchListener;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.GroupInformation;
import com.talrabex.insight.server.ResultsProgressListener;
import com.talrabex.insight.server.inscribe.EntitySearchResult;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JScrollPane;

public class ThumbnailView extends AbstractEditorView
	implements SearchListener, ResultsProgressListener
{

	/**
	 * Commands for the select menu
	 */
	protected static String COMMAND_SELECT_NONE = "command-select-thumbnail-none";

	protected static String COMMAND_SELECT_ALL = "command-select-thumbnail-all";

	protected static String COMMAND_SELECT_EVERYTHING = "command-select-thumbnail-everything";

	protected ThumbnailViewPanel thumbnailViewPanel;

	protected JScrollPane formScroller;

	protected DataEditorWindow dataEditorWindow;

	public static void debugOut(String msg)
	{
		debugOut(msg, Debug.MEDIUM);
	}

	public static void debugOut(String msg, int debugLevel)
	{
		Debug.debugOut("ThumbnailView: " + msg, debugLevel);
	}

	/**
	 * Searches started by this view go through its own controller, so result callbacks can tell
	 * our paging searches from outside ones by comparing the source.
	 */
	protected EntitySearchController entitySearchController = new EntitySearchController();


	public ThumbnailView(DataEditorWindow dataEditorWindow)
	{
		super(MedeResources.THUMBNAIL_VIEW_TITLE);

		this.dataEditorWindow = dataEditorWindow;

		setLayout(new BorderLayout());

		//create and add the scroller
		formScroller = new JScrollPane();
		formScroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		formScroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		add(formScroller, BorderLayout.CENTER);

		//call the format method
		formatTabbedComponent();

	}

	public DataEditorWindow getDataEditorWindow(){
		return dataEditorWindow;
	}

	public void formatTabbedComponent()
	{
		//if this is the first time this panel is being displayed...
		if(!isInitialized)
		{
			//call the method that initializes all the components in the scroll pane
			initializeFields();
		}
	}


	public void initializeFields()
	{
		//create the thumbnail panel
		thumbnailViewPanel = new ThumbnailViewPanel(this, new Vector());
		// Built with an empty vector so the panel exists before any results arrive; the listener
		// methods below assume it is not null.
		formScroller.setViewportView(thumbnailViewPanel);

		//indicate that we're initialized
		isInitialized = true;

	}

	protected void updateResults(Object[] results, int totalResults)
	{

		// Results must be EntitySearchResult objects; any other array type throws
		// ClassCastException here.
		EntitySearchResult[] entitySearchResults = (EntitySearchResult[]) results;
		thumbnailViewPanel.populate(entitySearchResults, totalResults);

	}

	/**
	 * SearchListener interface method that is called when the ResultsThread begins getting
	 * results.
	 *
	 * @param source Object that is the source of the results
	 */
	public void searchStarted(Object source)
	{
		//if the source of the search wasn't us...
		if(source != entitySearchController)
		{
			//clear the thumbnail viewer panel
			thumbnailViewPanel.tv.removeAllThumbnails();
			thumbnailViewPanel.tvPagePosition.clearCounts();
			thumbnailViewPanel.pagingControlPanel.reset();
			thumbnailViewPanel.pagingControlPanel.setEnabled(false);
			thumbnailViewPanel.pagingControlPanel.setResultCount(0);
			thumbnailViewPanel.addResultsController();

		}
	}

	/**
	 * SearchListener interface method that is called when the ResultsThread is done receiving
	 * results.
	 *
	 * @param source Object that is the source of the results
	 */
	public void searchFinished(Object source)
	{
	}

	/**
	 * SearchListener interface method that is called when the ResultsThread receives our results.
	 * Calls updateResults to display the results.
	 *
	 * @param results Object[] of results
	 * @param totalResults the total number of search results
	 * @param source Object that is the source of the results
	 */
	public void receiveResults(Object[] results, int totalResults, Object source)
	{
		debugOut("receiveResults(): totalResults=" + totalResults);

		// A new outside search resets selection and page position; a page from our own controller
		// keeps the selection across pages.
		boolean updateTableModel = (source != entitySearchController);

		//if the results didn't come from our own paging search...
		if(updateTableModel)
		{
			//reset the selection vector and the paging position
			thumbnailViewPanel.tvPagePosition.clearCounts();
			thumbnailViewPanel.getSelectionVector().clearSelection();
		}

		//update the thumbnails
		updateResults(results, totalResults);
	}

	public GroupInformation getGroupInfo()
	{
		// Always null: this view has no group information.
		return null;
	}

	/**
 	* ResultsProgressListener interface method that is called when the ResultsThread is done
 	* retrieving results.
 	*/
	public void resultLoadComplete()
	{
	}

	/**
 	* ResultsProgressListener interface method that is called when it is found whether or not
 	* the result thread got to the server.
 	*
 	* @param wasContacted true if the server was contacted, false otherwise
 	*/
	public void serverContacted(boolean wasContacted)
	{
	}

	/**
 	* ResultsProgressListener interface method that is called when ResultsThread failed to load
 	* results.
 	*/
	public void resultLoadFailed()
	{
	}

	/**
 	* ResultsProgressListener interface method that is called when the ResultsThread starts
 	* search for the requested page.
 	*/
	public void findingPage()
	{
	}

	/**
 	* ResultsProgressListener interface method that is called when a segment of results have
 	* been retrieved.
 	*
 	* @param totalResults the total number of results
 	* @param totalReturned how many results have been seen by the thread
 	*/
	public void setResultCounts(int totalResults, int totalReturned)
	{


	}
	/**
	 * ResultsProgressListener interface method for the result progress.
	 *
	 * @param progress int value of % complete
	 */
	public void setResultProgress(int progress)
	{
	}

	/**
	 * Sets up a search controller to load in results to change to a certain page.
	 *
	 * @param pageNumber which page to go to.
	 */
	public void goToPage(int pageNumber)
	{
		//if we have a window to take the search query from
		if(dataEditorWindow != null)
		{
			//set up the search controller
			entitySearchController.setSearchQuery(dataEditorWindow.getEntitySearchQuery());
			// 50 results per page, matching the fixed page size in ThumbnailViewPagePosition.
			entitySearchController.setPage(pageNumber, 50);
			
			//register for the results
			entitySearchController.addSearchListener(this);
			
			//start the search
			entitySearchController.startSearch();
		}
	}

}
