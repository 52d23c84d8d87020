/*
 * Runs one entity search at a time on a background thread through a MedeSmartClient. This
 * controller acts as that client's progress listener and passes each progress callback on to its
 * own ResultsProgressListeners. When a search ends, the results and total count are stored and
 * SearchListeners are told "finished" and then given the results. Callers set the query and page
 * window before calling startSearch. A newer search makes an older thread's results be dropped,
 * because each thread's identity is checked against the current searchThread.
 */
package com.talrabex.insight.client;

import com.talrabex.insight.inscribe.SearchListener;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.GroupInformation;
import com.talrabex.insight.server.ResultsControllerInterface;
import com.talrabex.insight.server.ResultsProgressListener;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingObject;
import com.talrabex.insight.server.inscribe.EntitySearchQuery;
import com.talrabex.insight.server.inscribe.MedeSmartClient;

import java.util.List;
import java.util.Vector;

public class EntitySearchController implements ResultsProgressListener, ResultsControllerInterface, Cloneable
{
	public static void debugOut(String s)
	{
		debugOut(s, Debug.MEDIUM);
	}

	public static void debugOut(String s, int level)
	{
		Debug.debugOut("EntitySearchController: " + s, level);
	}


	/** Default page size of 50 items **/
    public static final int PAGE_SIZE = 50;

    protected EntitySearchQuery searchQuery;
	/**
	 * start and length form the page window sent to the server; both stay 0 until setPage is
	 * called.
	 */
	protected int start;
	protected int length;

	protected boolean includeMediaFiles = true;
	protected boolean entityIDsOnly = false;

	protected int totalResults = 0;

	protected Object[] results = null;
	protected List rpListeners = new Vector(0);
	protected List sListeners = new Vector(0);


	/**
	 * Holds the client of the latest search so stopSearch can halt its retrieval. The search
	 * thread assigns it, so right after startSearch it may still point to the previous client.
	 */
	protected MedeSmartClient msc = null;

	protected Thread searchThread = null;
	protected boolean searching = false;

	public EntitySearchController()
	{

	}

	/**
	 * Copies the query, the page window, the total count and the results array reference.
	 * Listeners, flags, the client and any running thread are not copied, so the copy starts idle.
	 */
	public EntitySearchController(EntitySearchController esc)
	{
		this.searchQuery  = esc.getSearchQuery();
		this.start        = esc.getPageStart();
		this.length       = esc.getPageLength();
		this.totalResults = esc.getTotalRecordCount();
		this.results      = esc.getResults();
	}

	public void setIncludeMediaFiles(boolean incMediaFiles)
	{
		includeMediaFiles = incMediaFiles;
	}

	public void setEntityIDsOnly(boolean idsOnly)
	{
		entityIDsOnly = idsOnly;
	}

	public boolean isSearching()
	{
		return(searching);
	}

	public void startSearch(CollectionBuildingObject cbo)
	{
		// Stops the previous client's retrieval before its thread is interrupted and forgotten;
		// the results and count are cleared so stale data is not read during the new search.
		stopSearch();

		if (searchThread != null && searchThread.isAlive() && searchThread.isAlive())
		{
			searchThread.interrupt();
		}

		searchThread = null;
		results = null;
		totalResults = 0;

		// With no query, nothing starts: searching stays false and no listener is notified.
		if (searchQuery == null)
		{
			debugOut("in startSearch(): searchQuery not defined.");
		}
		else
		{
			// set search boolean
			searching = true;

			// start search thread
			searchThread = new Thread()
				{
					// Runs off the event thread, so listeners receive searchStarted and later
					// callbacks on this search thread. This controller is passed as both the
					// progress listener and the results controller, which routes the client's
					// progress calls through the forwarding methods below.
					public void run()
					{
						notifySearchStarted();
        				MedeSmartClient msc = new MedeSmartClient(cbo.getTCI());
						EntitySearchController.this.msc = msc;

			       		Object[] results = msc.getEntitySearchResults(searchQuery, start, length,
							        				includeMediaFiles, entityIDsOnly,
													EntitySearchController.this, EntitySearchController.this);

						int totalResults = msc.getRecordCount();
						msc.closeConnections();
						// Passing this thread lets receiveSearchResults ignore results from a
						// search that has since been replaced.
						receiveSearchResults(results, totalResults, this);
					}
				};

			searchThread.start();

		}
	}

	public void stopSearch()
	{
		if (msc != null)
		{
			msc.stopRetrieval();
		}

		searching = false;
	}


	protected void notifySearchStarted()
	{
		for (int i=0; (sListeners != null) && (i < sListeners.size()); i++)
		{
			((SearchListener)sListeners.get(i)).searchStarted(this);
		}
	}

	protected void notifySearchFinsihed()
	{
		for (int i=0; (sListeners != null) && (i < sListeners.size()); i++)
		{
			((SearchListener)sListeners.get(i)).searchFinished(this);
		}
	}

	protected void notifyResults()
	{
		for (int i=0; (sListeners != null) && (i < sListeners.size()); i++)
		{
			((SearchListener)sListeners.get(i)).receiveResults(results, totalResults, this);
		}
	}

	/**
	 * Without the thread check, an older search that finishes late would overwrite a newer
	 * search's results and clear its searching flag.
	 */
	protected void receiveSearchResults(Object[] results, int totalResults, Thread runner)
	{
		// only do work if the search thread was the last one started
		if (searchThread == runner)
		{
			// reset search boolean
			searching = false;

			this.results = results;
			this.totalResults = totalResults;

			if (results != null)
			{
				// Progress is reported as the number of items received; a full page of 50 reports
				// 50. A null result skips the progress call, but listeners are still notified.
				setResultProgress(results.length);
			}


			// Listeners hear that the search finished before they receive the results.
			notifySearchFinsihed();
			notifyResults();
		}
	}

	/**
	 * add a ResultsProgressListener to the controller
	 *
	 * @param listener A valid ResultsProgressListener
	 */
	public void addResultsProgressListener(ResultsProgressListener listener )
    {
		// Null listeners and listeners already registered are ignored, so each listener is called
		// once per event.
		if (listener != null && !rpListeners.contains(listener))
		{
			rpListeners.add(listener);
		}
    }

	/**
	 * add a SearchListener to the controller
	 *
	 * @param listener A valid SearchListener
	 */
	public void addSearchListener(SearchListener listener)
    {
		if (listener != null && !sListeners.contains(listener))
		{
			sListeners.add(listener);
		}
    }

	/**
	 * remove a ResultsProgressListener
	 *
	 * @param listener A valid reference to a listener
	 */
	public void removeResultsProgressListener(ResultsProgressListener listener)
	{
		if (listener != null)
		{
			rpListeners.remove(listener);
		}
	}

	/**
	 * remove a SearchListener
	 *
	 * @param listener A valid reference to a listener
	 */
	public void removeSearchListener(SearchListener listener)
	{
		if (listener != null)
		{
			sListeners.remove(listener);
		}
	}

	/**
	 * clear ALL ResultsProgressListeners.
	 *
	 * WARNING: This will cause **ALL** of the listeners to get pulled.  Make sure this is what you want to do...
	 */
	public void clearResultsProgressListeners()
	{
		rpListeners.clear();
	}

	/**
	 * clear ALL SearchListeners.
	 *
	 * WARNING: This will cause **ALL** of the listeners to get pulled.  Make sure this is what you want to do...
	 */
	public void clearSearchListeners()
	{
		sListeners.clear();
	}



	/**
	 * Returns the query that was just stored; it takes effect at the next startSearch, not in a
	 * search already running.
	 */
	public EntitySearchQuery setSearchQuery( EntitySearchQuery esq )
    {
		searchQuery = esq;
        return (searchQuery);
    }

	public void setPage(int start, int length)
	{
		this.start  = start;
		this.length = length;
	}

	public EntitySearchQuery getSearchQuery()
    {
        return (searchQuery);
    }



	public int getPageStart()
    {
        return (start);
    }

	public int getPageLength()
	{
		return(length);
	}

	public int getTotalRecordCount()
    {
		return(totalResults);
    }


	public Object [] getResults()
    {
        return(results);
    }


	public MedeSmartClient getMsc()
	{
		return(msc);
	}

	/**
	 * Always returns null.
	 */
	public GroupInformation getGroupInfo()
	{
		return(null);
	}

	/**
	 * Each progress callback from the client is passed to every ResultsProgressListener in the
	 * order they were registered.
	 */
	public void serverContacted(boolean successful)
	{
		for (int i=0; (rpListeners != null) && (i < rpListeners.size()); i++)
		{
			((ResultsProgressListener)rpListeners.get(i)).serverContacted(successful);
		}
	}

	public void findingPage()
	{
		for (int i=0; (rpListeners != null) && (i < rpListeners.size()); i++)
		{
			((ResultsProgressListener)rpListeners.get(i)).findingPage();
		}
	}

	/**
	 * This callback is not passed on to listeners.
	 */
	public void allResultsGathered()
	{

	}

	public void setResultCounts(int totalHitCount, int actualCount)
	{
		for (int i=0; (rpListeners != null) && (i < rpListeners.size()); i++)
		{
			((ResultsProgressListener)rpListeners.get(i)).setResultCounts(totalHitCount, actualCount);
		}
	}

	/**
	 * Called both by the client during retrieval and by receiveSearchResults with the final item
	 * count.
	 */
	public void setResultProgress(int progress)
	{
		for (int i=0; (rpListeners != null) && (i < rpListeners.size()); i++)
		{
			((ResultsProgressListener)rpListeners.get(i)).setResultProgress(progress);
		}
	}

	public void resultLoadComplete()
	{
		for (int i=0; (rpListeners != null) && (i < rpListeners.size()); i++)
		{
			((ResultsProgressListener)rpListeners.get(i)).resultLoadComplete();
		}
	}

	public void resultLoadFailed()
	{
		for (int i=0; (rpListeners != null) && (i < rpListeners.size()); i++)
		{
			((ResultsProgressListener)rpListeners.get(i)).resultLoadFailed();
		}

	}

}
