package com.talrabex.insight.client.pcm;

import com.talrabex.insight.client.EntitySearchController;
import com.talrabex.insight.inscribe.SearchListener;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.GroupInformation;
import com.talrabex.insight.server.ResultsProgressListener;
import com.talrabex.insight.server.inscribe.EntitySearchResult;

/**
 * Bridges entity search results into the thumbnail panel; progress callbacks are accepted and
 * ignored.
 */
public class PersonalCollectionsThumbnailView implements SearchListener, ResultsProgressListener
{
	//***************************************************************************
	//Debug Methods
	//***************************************************************************

    public static void debugOut(String s)
    {
        Debug.debugOut("PersonalCollectionsThumbnailView: "+s, Debug.MEDIUM);
    }


    public static void debugOut(String s, int level)
    {
        Debug.debugOut("PersonalCollectionsThumbnailView: "+s, level);
    }
    
    protected PersonalCollectionsThumbnailViewPanelModel thumbnailViewPanel;

    //local Fields
    protected EntitySearchController entitySearchController = new EntitySearchController();

    public PersonalCollectionsThumbnailView(PersonalCollectionsThumbnailViewPanelModel thumbnailViewPanel) {
        this.thumbnailViewPanel = thumbnailViewPanel;
    }

    protected void updateResults(Object[] results, int totalResults)
    {
        debugOut("updateResults(): totalResults="+totalResults);

        //populate the tile vector and it's selection vector
        thumbnailViewPanel.populate((EntitySearchResult[]) results, totalResults);
    }

    public void searchStarted(Object notifier)
    {
        debugOut("searchStarted()");

        // Searches started by this view's own controller are page changes; any other notifier
        // means a new search, so paging and cached thumbnails are reset.
        if (notifier != entitySearchController) {
            debugOut("searchStarted(): new search");

            //clear the cached thumbnails
            thumbnailViewPanel.tv.removeAllThumbnails();

            //clear any previous results and show the first page
            thumbnailViewPanel.tvPagePosition.setResultCount(50, true);
            // Page size 50 here must match the page size used in goToPage, or page offsets will
            // not line up.
            thumbnailViewPanel.tvPagePosition.setPage(1);

            //reset the page controls
            thumbnailViewPanel.pagingControlReset();

            //disable the page controls and defer to the results listener
            thumbnailViewPanel.pagingControlSetEnabled(false);
            // Paging stays disabled with a count of 0 until the results controller reports the
            // real total.
            thumbnailViewPanel.pagingControlSetResultCount(0);

            thumbnailViewPanel.addResultsController();
        }
    }

    public void searchFinished(Object notifier) {

    }

    /***
     * Assigns the received results to the thumbnail view.
     */
    public void receiveResults(Object[] results, int totalResults, Object notifier)
    {
        debugOut("receiveResults(): totalResults="+totalResults);

        //did they start a NEW SEARCH?
        boolean newSearchResults = (notifier != entitySearchController);

        //prepare the results view
        if (newSearchResults) 
        {
            debugOut("receiveResults(): new search");

            //clear any previous results and show the first page
            thumbnailViewPanel.tvPagePosition.setResultCount(50, true);
            // Selections are cleared only for a new search, so they survive moving between pages
            // of the same results.
            thumbnailViewPanel.tvPagePosition.setPage(1);

            //remove any selections from the previous search
            thumbnailViewPanel.getSelectionVector().clearSelection();
        }

        //update the results
        updateResults(results, totalResults);
    }

    public GroupInformation getGroupInfo() {
        // Returns null, so this listener supplies no group information.
        return null;
    }
    
    @Override
    public void serverContacted(boolean successful) {

    }

    @Override
    public void findingPage() {

    }

    @Override
    public void setResultCounts(int totalHitCount, int actualCount) {

    }

    @Override
    public void setResultProgress(int progress) {

    }

    @Override
    public void resultLoadComplete() {

    }

    @Override
    public void resultLoadFailed() {

    }
    
    public void goToPage(int startPage)
    {
        debugOut("goToPage(): startPage="+startPage);

        //prepare the search controller to fetch the results
        entitySearchController.setSearchQuery(thumbnailViewPanel.getEntitySearchQuery());
        // 50 per page, so page 3 covers results 101 to 150 if pages are 1-based, as setPage(1)
        // above suggests.
        entitySearchController.setPage(startPage, 50);

        // Registering this view lets the controller's results come back through receiveResults
        // with the controller as the notifier, which marks them as a page change.
        entitySearchController.addSearchListener(this);
        entitySearchController.startSearch(thumbnailViewPanel.getCollectionBuildingObject());
        
    }

    
}
