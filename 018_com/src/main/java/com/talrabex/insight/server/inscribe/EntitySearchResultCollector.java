package com.talrabex.insight.server.inscribe;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ResultCollector;

import java.util.List;
import java.util.Vector;

/**
 * This class collects search results in one container.
 *
 */
public class EntitySearchResultCollector extends ResultCollector {

	public static void debugOut(String s) {
		debugOut(s, Debug.MEDIUM);
	}


	public static void debugOut(String s, int level) {
		Debug.debugOut("ESRCollector: " + s, level);
	}


	/**
	 * Vector is used because adds may come from several threads.
	 */
	protected List results = new Vector();


	/**
	 * Add an entity search result object.  This has several pieces of information, including
	 * the associated ID, the string to caption it, the thumbnails to display to represent it
	 * and the sort string (if there is one).
	 */
	public synchronized void addResult(EntitySearchResult esr) {
		results.add(esr);
	}


	/**
	 * Retrieves the current list of EntitySearchResult objects that have already been retrieved.
	 *
	 */
	public EntitySearchResult[] getResults() {
		// Returns a new array copied from the list at call time; later adds do not show in it, and
		// an empty collector gives an empty array.
		return (EntitySearchResult[]) results.toArray(new EntitySearchResult[0]);
	}

}
