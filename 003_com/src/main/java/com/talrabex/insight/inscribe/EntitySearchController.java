package com.talrabex.insight.inscribe;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.GroupInformation;
import com.talrabex.insight.server.ResultsControllerInterface;
import com.talrabex.insight.server.ResultsProgressListener;
import com.talrabex.insight.server.inscribe.EntitySearchQuery;
import com.talrabex.insight.server.inscribe.MedeSmartClient;

import java.util.List;
import java.util.Vector;

/**
 * The EntitySearchController returns MedeEntity search results given a query definition
 * and can track the progress of the operation with listeners.
 *
 */
public class EntitySearchController implements ResultsProgressListener, ResultsControllerInterface, Cloneable
{
	public static final int PAGE_SIZE = 50;

	protected EntitySearchQuery searchQuery;
	protected int start;
	protected int length;

	public static void debugOut(String msg) { debugOut(msg, 2); }
	public static void debugOut(String msg, int level) { Debug.debugOut("EntitySearchController: " + msg, level); }

	protected boolean includeMediaFiles = true;
	protected boolean entityIDsOnly = false;
	protected int totalResults = 0;
	protected Object[] results = null;

	protected List rpListeners = new Vector(0);
	protected List sListeners = new Vector(0);
	protected MedeSmartClient msc = null;

	protected Thread searchThread = null;
	protected boolean searching = false;

	/**
	 * Instantiates a search controller with all default settings.
	 */
	public EntitySearchController()
	{
	}

	/**
	 * Copies the query, page window and last results, but not the listeners, flags or running
	 * state, so the copy starts with no listeners and no active search.
	 */
	public EntitySearchController(EntitySearchController esc)
	{
		searchQuery = esc.getSearchQuery();
		start = esc.getPageStart();
		length = esc.getPageLength();
		totalResults = esc.getTotalRecordCount();
		results = esc.getResults();
	}

	public void setIncludeMediaFiles(boolean incMediaFiles)
	{
		includeMediaFiles = incMediaFiles;
	}


	public void setEntityIDsOnly(boolean idsOnly)
	{
		entityIDsOnly = idsOnly;
	}


	/**
	 * Returns true if a search is currently being performed.
	 */
	public boolean isSearching() { return searching; }


	/**
	 * Starts the search and notifies SearchListeners when it starts, finishes, and results
	 * are returned.
	 */
	public void startSearch()
	{
		// Any running retrieval is stopped first, so only one search is active per controller at a
		// time.
		stopSearch();

		if(searchThread != null && searchThread.isAlive() && searchThread.isAlive())
		{
			searchThread.interrupt();
		}

		// Dropping the old thread reference means a late callback from that thread fails the
		// runner check in receiveSearchResults and is ignored.
		searchThread = null;
		results = null;
		totalResults = 0;

		if(searchQuery == null)
		{
			debugOut("in startSearch(): searchQuery not defined.");
			return;
		}

		searching = true;
		// The page start, length and flags are read from fields while the thread runs, so changing
		// them before it reads them alters this search.
		searchThread = new Thread()
		{
			public void run()
			{
				notifySearchStarted();

				MedeSmartClient msc = new MedeSmartClient(InsightMede.MEDE_COLLECTION);
				// The client is published to the field so stopSearch on another thread can halt
				// retrieval; it stays set after the connection is closed.
				EntitySearchController.this.msc = msc;

				Object[] results = msc.getEntitySearchResults(searchQuery, start, length, includeMediaFiles, entityIDsOnly, EntitySearchController.this,
															  EntitySearchController.this);
				int totalResults = msc.getRecordCount();
				msc.closeConnections();

				receiveSearchResults(results, totalResults, this);
			}
		};

		searchThread.start();
	}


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
		// Listeners run on the search thread, not the caller's thread.
		for(int i = 0; sListeners != null && i < sListeners.size(); i++)
		{
			((SearchListener)sListeners.get(i)).searchStarted(this);
		}
	}


	protected void notifySearchFinsihed()
	{
		for(int i = 0; sListeners != null && i < sListeners.size(); i++)
		{
			((SearchListener)sListeners.get(i)).searchFinished(this);
		}
	}


	protected void notifyResults()
	{
		for(int i = 0; sListeners != null && i < sListeners.size(); i++)
		{
			((SearchListener)sListeners.get(i)).receiveResults(results, totalResults, this);
		}
	}


	/**
	 * Results are applied only when they come from the current search thread, so a superseded
	 * search can never overwrite newer results.
	 */
	protected void receiveSearchResults(Object[] results, int totalResults, Thread runner)
	{
		if (searchThread == runner)
		{
			searching = false;
			this.results = results;
			this.totalResults = totalResults;
			if(results != null)
			{
				setResultProgress(results.length);
			}

			// Listeners hear "finished" before the results arrive, and the results are already
			// stored, so getResults works inside searchFinished.
			notifySearchFinsihed();
			notifyResults();
		}
	}


	/**
	 * Adds a ResultProgressListener to receive progress notification of search operations.
	 *
	 * @param listener the listener to be added
 	 */
	public void addResultsProgressListener(ResultsProgressListener listener)
	{
		if(listener != null && !rpListeners.contains(listener))
			rpListeners.add(listener);
	}


	/**
	 * Adds a SearchListener to receive search data
	 *
	 * @param listener the listener to be added
 	 */
	public void addSearchListener(SearchListener listener)
	{
		if(listener != null && !sListeners.contains(listener))
			sListeners.add(listener);
	}


	/**
	 * Removes a ResultsProgressListener from this class
	 *
	 * @param listener the listener to be removed
 	 */
	public void removeResultsProgressListener(ResultsProgressListener listener)
	{
		if(listener != null)
			rpListeners.remove(listener);
	}


	/**
	 * Removes a SearchListener from this class
	 *
	 * @param listener the listener to be removed
 	 */
	public void removeSearchListener(SearchListener listener)
	{
		if(listener != null) sListeners.remove(listener);
	}


	public void clearResultsProgressListeners()
	{
		rpListeners.clear();
	}


	public void clearSearchListeners()
	{
		sListeners.clear();
	}

	public EntitySearchQuery setSearchQuery(EntitySearchQuery esq)
	{
		searchQuery = esq;
		return searchQuery;
	}


	public void setPage(int start, int length)
	{
		this.start = start;
		this.length = length;
	}

	public EntitySearchQuery getSearchQuery()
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


	public Object[] getResults()
	{
		return results;
	}


	public MedeSmartClient getMsc()
	{
		return msc;
	}

	//***************************************************************************
	// ResultsControllerInterface Implementations
	//***************************************************************************

	/**
	 * Returns null; subclasses may override to supply group information.
	 */
	public GroupInformation getGroupInfo()
	{
		return null;
	}


	/**
  	 * Forwards the server-contacted notification to all ResultsProgressListeners
 	 */
	public void serverContacted(boolean successfulConnection)
	{
		for(int i = 0; rpListeners != null && i < rpListeners.size(); i++)
		{
			((ResultsProgressListener)rpListeners.get(i)).serverContacted(successfulConnection);
		}
	}


	/**
	 * this method forwards the results are being found to all listeners
	 */
	public void findingPage()
	{
		for(int i = 0; rpListeners != null && i < rpListeners.size(); i++)
		{
			((ResultsProgressListener)rpListeners.get(i)).findingPage();
		}
	}


	/**
	 * This method forwards the result counts to this controller's ResultsProgressListeners
	 *
	 * @param totalHitCount the total number of entities in the entire search. (Can be much larger then totalDesired).
	 * @param totalDesired the total number of entities found for this page.
	 */
	public void setResultCounts(int totalHitCount, int totalDesired)
	{
		for(int i = 0; rpListeners != null && i < rpListeners.size(); i++)
		{
			((ResultsProgressListener)rpListeners.get(i)).setResultCounts(totalHitCount, totalDesired);
		}
	}

	/**
	 * This method forwards the result progress to to listeners
	 */
	public void setResultProgress(int progress)
	{
		for(int i = 0; rpListeners != null && i < rpListeners.size(); i++)
		{
			((ResultsProgressListener)rpListeners.get(i)).setResultProgress(progress);
		}
	}


	/**
	 * Required by ResultsProgressListener; does nothing.
	 */
	public void allResultsGathered() { }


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
