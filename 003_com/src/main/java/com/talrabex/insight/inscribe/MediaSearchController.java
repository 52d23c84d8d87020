/*
 * Runs one media search at a time on a background thread and passes its progress and results on to
 * two listener lists. Callers set the query, an optional entity query and the page window, then
 * call startSearch. The thread opens a MedeSmartClient, fetches the page while the client reports
 * progress back through this object, reads the total record count and hands the results to
 * receiveSearchResults. Only results from the most recent thread are kept. Progress callbacks go
 * to ResultsProgressListeners; start, finish and results go to SearchListeners, all on the search
 * thread.
 */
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

public class MediaSearchController
	implements ResultsProgressListener, ResultsControllerInterface, Cloneable
{
    public static final int PAGE_SIZE = 50;

	protected MediaSearchQuery searchQuery;
	/**
	 * Page window passed to the client; set by setPage and 0 until then.
	 */
	protected int start;
	protected int length;
	protected boolean orphanSearch;
	protected EntitySearchQuery esq;

	/**
	 *	Prints a debug message prefixed with the class name.
	 *
	 *  @param	aString		 	The string to print
	 */
	public static void debugOut( String aString )
	{
		debugOut(aString, 2);
	}

	public static void debugOut( String aString, int debugLevel )
	{
		Debug.debugOut("MediaSearchController: "+aString, debugLevel);
	}

	protected int totalResults = 0;
	protected MediaSearchResult[] results = null;
	protected List rpListeners = new Vector(0);
	protected List sListeners = new Vector(0);
	/**
	 * Client of the latest run, assigned from the search thread; stopSearch uses it.
	 */
	protected MedeSmartClient msc = null;
	protected Thread searchThread = null;
	protected boolean searching = false;

	public boolean isSearching()
	{
		return searching;
	}

	public void startSearch()
	{
		// Asks the running client to stop retrieving and clears the searching flag before the new
		// search begins.
		stopSearch(); // stop any outstanding searches

		if(	searchThread != null &&	searchThread.isAlive() && searchThread.isAlive() )
		{
			searchThread.interrupt();
		}
		// Dropping the reference makes receiveSearchResults reject any late results from the old
		// thread.
		searchThread = null;

		// clear/reset variables
		results = null;
		totalResults = 0;

		// With no query nothing starts, searching stays false and no listener is notified.
		if( searchQuery == null )
		{
			debugOut("in startSearch(): searchQuery not defined.");
		}
		else
		{
			searching = true;
			searchThread = new Thread()
			{
                @Override
				public void run()
				{
					// Listeners are called on the search thread, not on the caller's thread.
					notifySearchStarted();
                    MedeSmartClient msc = new MedeSmartClient(InsightMede.MEDE_COLLECTION);
					MediaSearchController.this.msc = msc;
					// The controller is passed twice, as results controller and as progress
					// listener, so the client's progress calls come back to serverContacted and
					// the methods after it.
					MediaSearchResult[] results = msc.getMediaSearchResults(searchQuery, start, length,
						esq, MediaSearchController.this, MediaSearchController.this);
					// The count is read before the connections are closed.
					int totalResults = msc.getRecordCount();
					msc.closeConnections();
					receiveSearchResults(results, totalResults, this);
				}
			};

			searchThread.start();
		}
	}

	public void stopSearch()
	{
		// msc may still refer to a finished client, which then receives stopRetrieval.
		if(msc != null) msc.stopRetrieval();
		searching = false;
	}

	protected void notifySearchStarted()
	{
		for(int i=0; sListeners != null && i<sListeners.size(); i++)
			((SearchListener)sListeners.get(i)).searchStarted(this);
	}

	protected void notifySearchFinsihed()
	{
		for(int i=0; sListeners != null && i<sListeners.size(); i++)
			((SearchListener)sListeners.get(i)).searchFinished(this);
	}

	protected void notifyResults()
	{
		for(int i=0; sListeners != null && i<sListeners.size(); i++)
			((SearchListener)sListeners.get(i)).receiveResults(results, totalResults, this);
	}

	/**
	 *	Accepts results only from the current search thread; results from older
	 * searches are discarded.
	 */
	protected void receiveSearchResults(MediaSearchResult[] results, int totalResults, Thread runner)
	{
		// Example: search A starts, then B. When A's thread finishes, runner is not searchThread,
		// so A's results are dropped and B's state is untouched.
		if(searchThread == runner)
		{
			searching = false;
			this.results = results;
			this.totalResults = totalResults;
			notifySearchFinsihed();
			// Finish is announced before the results are delivered.
			notifyResults();
		}
	}

	public void addResultsProgressListener(ResultsProgressListener l)
	{
		// Null and duplicate listeners are ignored.
		if(l != null && !rpListeners.contains(l)) rpListeners.add(l);
	}

	public void addSearchListener(SearchListener l)
	{
		if(l != null && !sListeners.contains(l)) sListeners.add(l);
	}

	public void removeResultsProgressListener(ResultsProgressListener l)
	{
		if(l != null) rpListeners.remove(l);
	}

	public void removeSearchListener(SearchListener l)
	{
		if(l != null) sListeners.remove(l);
	}

	public void clearResultsProgressListeners()
	{
		rpListeners.clear();
	}

	public void clearSearchListeners()
	{
		sListeners.clear();
	}

	public MediaSearchQuery setMediaSearchQuery( MediaSearchQuery msq )
	{
		searchQuery = msq;
		return msq;
	}

	public EntitySearchQuery setEntitySearchQuery( EntitySearchQuery esq )
	{
		this.esq = esq;
		return esq;
	}

	public void setPage(int start, int length)
	{
		this.start = start;
		this.length = length;
	}

	public MediaSearchQuery getMediaSearchQuery()
	{
		return searchQuery;
	}

	public int getPageStart()
	{
		return start;
	}

	public int getPageLength()
	{
		return length;
	}

	public int getTotalRecordCount()
	{
		return totalResults;
	}

	public MediaSearchResult[] getResults()
	{
		return results;
	}

	public MedeSmartClient getMsc()
	{
		return msc;
	}

	public GroupInformation getGroupInfo()
	{
		// No group information is provided; callers get null.
		return null;
	}

	public void serverContacted(boolean contacted)
	{
		// Each progress callback is relayed unchanged to every registered progress listener.
		for(int i=0; rpListeners != null && i<rpListeners.size(); i++)
			((ResultsProgressListener)rpListeners.get(i)).serverContacted(contacted);
	}

	public void findingPage()
	{
		for(int i=0; rpListeners != null && i<rpListeners.size(); i++)
			((ResultsProgressListener)rpListeners.get(i)).findingPage();
	}

	public void setResultCounts(int totalHitCount, int actualCount)
	{
		for(int i=0; rpListeners != null && i<rpListeners.size(); i++)
			((ResultsProgressListener)rpListeners.get(i)).setResultCounts(totalHitCount, actualCount);
	}

	public void setResultProgress(int progress)
	{
		for(int i=0; rpListeners != null && i<rpListeners.size(); i++)
			((ResultsProgressListener)rpListeners.get(i)).setResultProgress(progress);
	}

	public void resultLoadComplete()
	{
		for(int i=0; rpListeners != null && i<rpListeners.size(); i++)
			((ResultsProgressListener)rpListeners.get(i)).resultLoadComplete();
	}

	public void resultLoadFailed()
	{
		for(int i=0; rpListeners != null && i<rpListeners.size(); i++)
			((ResultsProgressListener)rpListeners.get(i)).resultLoadFailed();
	}

	public void allResultsGathered()
	{
	}
}
