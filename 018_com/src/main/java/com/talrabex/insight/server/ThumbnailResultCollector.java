/*
 * Gathers thumbnail results from concurrent addResult calls and hands them back once as a sorted
 * array. getResults then sets the vector to null, so it must be called only after the last
 * addResult, and only once.
 */
package com.talrabex.insight.server;

import java.util.Collections;
import java.util.Vector;

public class ThumbnailResultCollector extends ResultCollector {

	Vector results = new Vector();

	public synchronized void addResult(InsightSmartClientResults result) {
		results.addElement(result);
	}

	public InsightSmartClientResults[] getResults() {
	
		Collections.sort(results);
		InsightSmartClientResults[] returnResults = new InsightSmartClientResults[results.size()];
		results.copyInto(returnResults);
		results = null; // This allows the memory  used by the vector to be reclaimed.

		return returnResults;
	}

	public static void debugOut(String s) {
		debugOut(s, Debug.MEDIUM);
	}
	public static void debugOut(String s, int level) {
		Debug.debugOut("TResultCollector: "+s, level);
	}
}
