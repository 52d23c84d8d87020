package com.talrabex.insight.inscribe;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.GroupInformation;
import com.talrabex.insight.server.ResultsControllerInterface;
import com.talrabex.insight.server.ResultsProgressListener;
import com.talrabex.insight.server.inscribe.EntitySearchQuery;
import com.talrabex.insight.server.inscribe.MedeSmartClient;
import com.talrabex.insight.server.inscribe.MediaSearchQuery;
import com.talrabex.insight.server.inscribe.MediaSearchResult;

import java.util.List;
import java.util.Vector;

/**
 * This class controls searching behavior for a MediaSearchQuery object,
 * running the search via a MedeSmartClient and passing the results on to
 * its listeners.
 */
public class MediaSearchController implements ResultsProgressListener, ResultsControllerInterface, Cloneable
{
    /**
     * Default number of records per page; the start and length actually sent come from setPage.
     */
    public static final int PAGE_SIZE = 50;

    public static void debugOut(String s)
    {   debugOut(s, Debug.MEDIUM);
    }

	public static void debugOut(String s, int threshold)
    {   Debug.debugOut("MediaSearchController: " + s, threshold);
    }

    protected MediaSearchQuery searchQuery;
    protected int totalResults = 0;
    /**
     * Not set by the constructor; they stay 0 until setPage is called, and the worker reads them
     * when the search starts.
     */
    protected int start,
                  length;

    protected MediaSearchResult[] results = null;

    protected boolean orphanSearch = false;
    protected List rpListeners = new Vector(0);
    protected List sListeners = new Vector(0);

    protected MedeSmartClient msc = null;
    protected Thread searchThread = null;

    protected boolean searching = false;

    protected EntitySearchQuery esq;

    /**
     * Create an empty MediaSearchController; the associated MediaSearchQuery
     * must be set via setMediaSearchQuery() before calling startSearch().
     */
    public MediaSearchController()
    {
    }

    /**
     * Check to see if a search for data is in progress with this MSC
     */
    public boolean isSearching()
    {   return searching;
    }

    /**
     * Start the actual search for data
     */
    public void startSearch()
    {
        // Stops any retrieval still running so its client ends; a stale thread's late results are
        // also dropped by the identity check in receiveSearchResults.
        stopSearch();//make sure we aren't searching [again]

            //clear out the thread var and any results from the last search
        if (searchThread != null && searchThread.isAlive() && searchThread.isAlive())
        {   searchThread.interrupt();
        }

        // Clearing these before the new thread starts means getResults returns null and the total
        // is 0 until the new search delivers.
        searchThread = null;
        results = null;
        totalResults = 0;

        // With no query set, searching stays false and no listener is told anything.
        if (this.searchQuery == null)
        {   debugOut("in startSearch(): searchQuery not defined.");
        }
        else
        {   searching = true;
            searchThread = new MediaSearchWorker(this);
            searchThread.start();
        }
    }

    /**
     * Stop the MSC from searching
     */
    public void stopSearch()
    {   if (msc != null) { msc.stopRetrieval(); }
        // msc is the client of the most recent search thread, set by that thread once it starts.
        searching = false;
    }

    /**
     * Notify the listeners that we are starting a new search
     */
    protected void notifySearchStarted()
    {
        // Called on the worker thread, not the Swing event thread, so listeners that touch the UI
        // must hand that work over to the event thread themselves.
        for (int i = 0; (sListeners != null) && (i < sListeners.size()); i++)
        {   ((SearchListener)sListeners.get(i)).searchStarted(this);
        }
    }

    /**
     * Notify the listeners that we have finished searching for data
     */
    protected void notifySearchFinsihed()
    {
        for (int i = 0; (sListeners != null) && (i < sListeners.size()); i++)
        {   ((SearchListener)sListeners.get(i)).searchFinished(this);
        }
    }

    /**
     * Notify our listeners of the results of our search query
     */
    protected void notifyResults()
    {
        for (int i = 0; (sListeners != null) && (i < sListeners.size()); i++)
        {   ((SearchListener)sListeners.get(i)).receiveResults(results, totalResults, this);
        }
    }


    /**
     * Called by the search thread with the results of its search
     */
    protected void receiveSearchResults(MediaSearchResult[] results, int totalResults, Thread sw)
    {
        // A thread that has been replaced by a newer startSearch is ignored, so only the latest
        // search reaches the listeners.
        if (searchThread == sw)//if this is the thread that last started, grab the results
        {
            searching = false;
            this.results = results;
            this.totalResults = totalResults;
            // Listeners are told the search is finished before they receive the results.
            notifySearchFinsihed();//tell people we are done
            notifyResults();//give the folks the goods
        }
    }

    /**
     * Adds a ResultsProgressListener to this MSC's list of notifyees
     */
    public void addResultsProgressListener(ResultsProgressListener l)
    {   if (l == null || rpListeners.contains(l)) { return; }
        rpListeners.add(l);
    }

    /**
     * Adds a SearchListener to this MSC's list of people who care
     */
    public void addSearchListener(SearchListener l)
    {   if (l == null || sListeners.contains(l)) { return; }
        sListeners.add(l);
    }

    /**
     * Removes a ResultsProgressListener from this MSC's list
     */
    public void removeResultsProgressListener(ResultsProgressListener l)
    {   if (l == null) { return; }
        rpListeners.remove(l);
    }

    /**
     * Removes a SearchListener from this MSC's list
     */
    public void removeSearchListener(SearchListener l)
    {   if (l == null) { return; }
        sListeners.remove(l);
    }

    /**
     * Removes all ResultsProgressListeners from this MSC's list
     */
    public void clearResultsProgressListeners() { rpListeners.clear(); }

    /**
     * Removes all SearchListeners from this MSC's list
     */
    public void clearSearchListeners() { sListeners.clear(); }





//******Mutators*******************************************************************************


    /**
     * Set the MediaSearchQuery to search with
     */
    public MediaSearchQuery setMediaSearchQuery(MediaSearchQuery msq)
    {
        // Takes effect on the next startSearch, because the worker reads the query only when it
        // runs.
        this.searchQuery = msq;

        return msq;
    }

    /**
     * Set the EntitySearchQuery to search with
     */
    public EntitySearchQuery setEntitySearchQuery(EntitySearchQuery esq)
    {	this.esq = esq;
	return esq;
    }

    /**
     * Set the page of records to retrieve w/ in the next search
     */
    public void setPage(int start, int length)
    {   this.start = start;
        this.length = length;
    }



//******Accessors******************************************************************************


    /**
     * Get the MediaSearchQuery that we will use to perform the search
     */
    public MediaSearchQuery getMediaSearchQuery() { return searchQuery; }

    /**
     * Get the first record # that we should be returning
     */
    public int getPageStart() { return start; }

    /**
     * Get the number of records to return
     */
    public int getPageLength() { return length; }

    /**
     * Get the number of records returned by the last result set
     */
    public int getTotalRecordCount() { return totalResults; }

    /**
     * Get the stored values from the last results set
     */
    public MediaSearchResult[] getResults() { return results; }

    /**
     * Get the MedeSmartClient we are using to initiate the result set retrieval
     */
    public MedeSmartClient getMsc() { return msc; }

    /**
     * Get information about the current logged in group; always null here
     */
    public GroupInformation getGroupInfo() { return null; }



//******Implemented ResultsProgressListener methods*******************************************************


    public void serverContacted(boolean b)
    {   for (int i = 0; (rpListeners != null) &&  (i < rpListeners.size()); i++)
        {   ((ResultsProgressListener)rpListeners.get(i)).serverContacted(b);
        }
    }

    public void findingPage()
    {   for (int i = 0; (rpListeners != null) &&  (i < rpListeners.size()); i++)
        {   ((ResultsProgressListener)rpListeners.get(i)).findingPage();
        }
    }

    public void setResultCounts(int page, int total)
    {   for (int i = 0; (rpListeners != null) &&  (i < rpListeners.size()); i++)
        {   ((ResultsProgressListener)rpListeners.get(i)).setResultCounts(page, total);
        }
    }

    public void setResultProgress(int progress)
    {   for (int i = 0; (rpListeners != null) &&  (i < rpListeners.size()); i++)
        {   ((ResultsProgressListener)rpListeners.get(i)).setResultProgress(progress);
        }
    }

    public void resultLoadComplete()
    {   for (int i = 0; (rpListeners != null) &&  (i < rpListeners.size()); i++)
        {   ((ResultsProgressListener)rpListeners.get(i)).resultLoadComplete();
        }
    }

    public void resultLoadFailed()
    {   for (int i = 0; (rpListeners != null) &&  (i < rpListeners.size()); i++)
        {   ((ResultsProgressListener)rpListeners.get(i)).resultLoadFailed();
        }
    }

    /**
     * Not passed on to the progress listeners, unlike the other progress callbacks.
     */
    public void allResultsGathered() {}
}
