package com.talrabex.insight.server;

import java.util.Vector;

/** Counts clients and keeps passed-in DynamicThumbnailDistributions in a Vector. */
public class QueryResultCollector extends ResultCollector {


	Vector results = new Vector();


	public synchronized void addResult(DynamicThumbnailDistribution tmr) {
		results.addElement(tmr);
	}

	public void clearResults() {
		results.removeAllElements();
	}

	/**
	 * Returns the live Vector, not a copy, so later adds and clears show through.
	 */
	public Vector getResults() {
		return results;
	}
}
