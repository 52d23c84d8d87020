/*
 * Runs one entity search at a time on a background thread and keeps the query, the page window and
 * the last results. startSearch stops any running retrieval, clears the old results and starts a
 * thread. That thread opens a MedeSmartClient, fetches one page with this controller as progress
 * listener, then passes the results to receiveSearchResults. Progress callbacks from the client
 * are passed on to the registered ResultsProgressListeners. The start, finish and results
 * notifications go to SearchListeners on the search thread. Set the query and page with
 * setSearchQuery and setPage before calling startSearch.
 */
package com.talrabex.insight.inscribe;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.GroupInformation;
import com.talrabex.insight.server.ResultsControllerInterface;
import com.talrabex.insight.server.ResultsProgressListener;
import com.talrabex.insight.server.inscribe.EntitySearchQuery;
import com.talrabex.insight.server.inscribe.EntitySearchResult;
import com.talrabex.insight.server.inscribe.MedeSmartClient;

import java.util.List;
import java.util.Vector;

public class EntitySearchController implements ResultsProgressListener,
	ResultsControllerInterface, Cloneable
{


	public static final int PAGE_SIZE = 50;



	public static void debugOut(String msg) { debugOut(msg, Debug.MEDIUM); }

	public static void debugOut(String msg, int level)
	{
		Debug.debugOut("EntitySearchController: " + msg, level);
	}


	protected EntitySearchQuery searchQuery;
	/**
	 * Page window (first record and count) passed to getEntitySearchResults.
	 */
	protected int start;
	protected int length;
	protected boolean includeMediaFiles = true;
	protected boolean entityIDsOnly = false;
	protected int totalResults = 0;
	/**
	 * Last completed page as returned by the client; totalResults holds that search's record
	 * count.
	 */
	protected Object [] results = null;
	protected List rpListeners = new Vector(0);
	protected List sListeners = new Vector(0);
	/**
	 * Client of the most recent search, kept so stopSearch can halt its retrieval; it is not
	 * cleared after the connection closes.
	 */
	protected MedeSmartClient msc = null;
	/**
	 * Identity of the current search, compared in receiveSearchResults to accept or drop results.
	 */
	protected Thread searchThread = null;
	protected boolean searching = false;



	public EntitySearchController()
	{
		super();
	}



	public void setIncludeMediaFiles(boolean shouldIncludeMask)
	{
		includeMediaFiles = shouldIncludeMask;
	}


	public void setEntityIDsOnly(boolean getIDsOnly)
	{
		entityIDsOnly = getIDsOnly;
	}


	public boolean isSearching()
	{
		return searching;
	}



	public void startSearch()
	{
		// Halts the previous client's retrieval before a new search replaces it.
		stopSearch();

		if(searchThread != null && searchThread.isAlive())
		{
			if(searchThread.isAlive())
			{
				searchThread.interrupt();
			}
		}

		// With the old thread unset, a late result from it fails the identity check, even when no
		// new search starts.
		searchThread = null;
		results = null;
		totalResults = 0;
		
		// Without a query nothing starts, searching stays false and no listener is told.
		if(searchQuery == null)
		{
			debugOut("in startSearch(): searchQuery not defined.");
		}
		else
		{
			searching = true;
	
			searchThread = new Thread()
			{
				public void run()
				{
					notifySearchStarted();
					MedeSmartClient client = new MedeSmartClient(InsightMede.MEDE_COLLECTION);
					// Published before the fetch so stopSearch from another thread can reach this
					// client mid-retrieval.
					msc = client;
					// Passing this controller as listener routes the client's progress callbacks
					// through the relay methods below.
					EntitySearchResult [] entitySearchResults = client.getEntitySearchResults(searchQuery,
																							start, length,
																							includeMediaFiles,
																							entityIDsOnly,
																							EntitySearchController.this,
																							EntitySearchController.this);
	
					// The record count is read before the connections close.
					int recordCount = client.getRecordCount();
					client.closeConnections();
					// Here "this" is the anonymous Thread, which is what receiveSearchResults
					// compares with searchThread.
					receiveSearchResults(entitySearchResults, recordCount, this);
				}
	
	
			};
	
			searchThread.start();
		}
	}


	/**
	 * Only asks the client to stop and clears the flag; searchThread is kept, so a result that
	 * still arrives from the same thread is accepted.
	 */
	public void stopSearch()
	{
		if(msc != null)
		{
			msc.stopRetrieval();
		}

		searching = false;
	}



	protected void notifySearchStarted()
	{
		for(int i = 0; sListeners != null && i < sListeners.size(); i++)
			((SearchListener)sListeners.get(i)).searchStarted(this);
	}


	protected void notifySearchFinsihed()
	{
		for(int i = 0; sListeners != null && i < sListeners.size(); i++)
			((SearchListener)sListeners.get(i)).searchFinished(this);
	}


	protected void notifyResults()
	{
		for(int i = 0; sListeners != null && i < sListeners.size(); i++)
		{
			((SearchListener)sListeners.get(i)).receiveResults(results, totalResults, this);
		}
	}


	// results from a thread other than the current search thread are ignored
	protected void receiveSearchResults(Object [] entitySearchResults, int recordCount, Thread t)
	{
		if(searchThread == t)
		{
			searching = false;
			results = entitySearchResults;
			totalResults = recordCount;

			if(entitySearchResults != null)
			{
				// Reports the page's array length as loaded progress before the finish and results
				// notices, which are sent in that order.
				setResultProgress(entitySearchResults.length);
			}

			notifySearchFinsihed();
			notifyResults();
		}
	}



	/**
	 * Null and duplicate listeners are ignored.
	 */
	public void addResultsProgressListener(ResultsProgressListener l)
	{
		if((l != null) && (!rpListeners.contains(l)))
			rpListeners.add(l);
	}


	public void addSearchListener(SearchListener l)
	{
		if((l != null) && (!sListeners.contains(l)))
			sListeners.add(l);
	}


	public void removeResultsProgressListener(ResultsProgressListener l)
	{
		if(l != null)
			rpListeners.remove(l);
	}


	public void removeSearchListener(SearchListener l)
	{
		if(l != null)
			sListeners.remove(l);
	}


	public void clearResultsProgressListeners()
	{
		rpListeners.clear();
	}


	public void clearSearchListeners()
	{
		sListeners.clear();
	}



	/**
	 * Copies the query, page window, count and results array reference; listeners, flags and
	 * thread are not copied.
	 */
	public EntitySearchController(EntitySearchController orig)
	{
		super();

		this.searchQuery = orig.getSearchQuery();
		this.start = orig.getPageStart();
		this.length = orig.getPageLength();
		this.totalResults = orig.getTotalRecordCount();
		this.results = orig.getResults();
	}



	public EntitySearchQuery setSearchQuery(EntitySearchQuery searchQuery)
	{
		this.searchQuery = searchQuery;
		return searchQuery;
	}

	public void setPage(int start, int length)
	{
		this.start = start;
		this.length = length;
	}

	public EntitySearchQuery getSearchQuery()
	{
		return this.searchQuery;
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

	public Object [] getResults()
	{
		return results;
	}

	public MedeSmartClient getMsc()
	{
		return msc;
	}

	public GroupInformation getGroupInfo()
	{
		return null;
	}

	public void allResultsGathered()
	{
	}



	/**
	 * This and the ResultsProgressListener methods below pass each client callback unchanged to
	 * every registered progress listener, in the order they were added.
	 */
	public void serverContacted(boolean contacted)
	{
		for(int i = 0; rpListeners != null && i < rpListeners.size(); i++)
		{
			((ResultsProgressListener)rpListeners.get(i)).serverContacted(contacted);
		}
	}


	public void findingPage()
	{
		for(int i = 0; rpListeners != null && i < rpListeners.size(); i++)
		{
			((ResultsProgressListener)rpListeners.get(i)).findingPage();
		}
	}


	public void setResultCounts(int total, int loadedResults)
	{
		for(int i = 0; rpListeners != null && i < rpListeners.size(); i++)
		{
			((ResultsProgressListener)rpListeners.get(i)).setResultCounts(total, loadedResults);
		}
	}


	public void setResultProgress(int loadedResults)
	{
		for(int i = 0; rpListeners != null && i < rpListeners.size(); i++)
		{
			((ResultsProgressListener)rpListeners.get(i)).setResultProgress(loadedResults);
		}
	}


	public void resultLoadComplete()
	{
		for(int i = 0; rpListeners != null && i < rpListeners.size(); i++)
		{
			((ResultsProgressListener)rpListeners.get(i)).resultLoadComplete();
		}
	}

	
	public void resultLoadFailed()
	{
		for(int i = 0; rpListeners != null && i < rpListeners.size(); i++)
		{
			((ResultsProgressListener)rpListeners.get(i)).resultLoadFailed();
		}
	}

}
