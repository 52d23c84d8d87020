/*
 * Stores each getter's dynamic distribution in one shared Vector. Only addResult is synchronized
 * on this collector.
 */
package com.talrabex.insight.server;

import java.util.Vector;

public class QueryResultCollector extends ResultCollector
{
	Vector results = new Vector();

	public synchronized void addResult(DynamicThumbnailDistribution result)
	{
		results.addElement(result);
	}

	public void clearResults()
	{
		results.removeAllElements();
	}

	public Vector getResults()
	{
		return results;
	}
}
