/*
 * Receives progress callbacks during a thumbnail fetch and keeps the reported counts. It also
 * holds the group information it was built with. handleRequest reads getTotalHitCount after
 * getThumbnails returns to fill the result set's hit total.
 */
package com.talrabex.insight.server.xml;

import com.talrabex.insight.server.GroupInformation;
import com.talrabex.insight.server.ResultsProgressListener;

public class GatewayResultsProgressListener implements ResultsProgressListener
{
	private GroupInformation groupInfo = null;
	private boolean resultLoadComplete = false;
	private boolean resultLoadFailed = false;
	private boolean serverContacted = false;
	private int totalHitCount = 0;
	private int actualCount = 0;

	private GatewayResultsProgressListener()
	{
		super();
	}
	public GatewayResultsProgressListener(GroupInformation info)
	{
		this();
		groupInfo = info;
	}

	public void findingPage()
	{
	return;
	}

	public GroupInformation getGroupInfo()
	{
	return groupInfo;
	}

	public void resultLoadComplete()
	{
		resultLoadComplete = true;
	}

	public void resultLoadFailed()
	{
		resultLoadFailed = true;
	}

	public void serverContacted(boolean value)
	{
		serverContacted = true;
	}

	/**
	 * Stores the last counts reported. Both stay 0 if this is never called.
	 */
	public void setResultCounts(int total, int actual)
	{
		totalHitCount = total;
		actualCount = actual;
	}

	public void setResultProgress(int percent)
	{
		// does nothing
	}

	public int getActualCount()
	{
		return actualCount;
	}

	public int getTotalHitCount()
	{
		return totalHitCount;
	}

};
