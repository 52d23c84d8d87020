/*
 * Keeps only the two counts given to setResultCounts; every other progress callback does nothing
 * and no group information is supplied.
 */
package com.talrabex.las.insight.entity;

import com.talrabex.insight.server.GroupInformation;
import com.talrabex.insight.server.ResultsControllerInterface;
import com.talrabex.insight.server.ResultsProgressListener;

public class LASResultProgressListener implements ResultsProgressListener, ResultsControllerInterface {

	protected int totalHitCount = 0;
	protected int actualCount = 0;


	public void findingPage() {
	}


	public GroupInformation getGroupInfo() {
		return null;
	}


	public void resultLoadComplete() {
	}


	public void resultLoadFailed() {
	}


	public void serverContacted(boolean successful) {
	}


	/**
	 * Each call overwrites both counts rather than adding to them, and both stay 0 until the first
	 * call.
	 */
	public void setResultCounts(int thteTotalHitCount, int theActualCount) {
		totalHitCount = thteTotalHitCount;
		actualCount = theActualCount;
	}


	public void setResultProgress(int theProgress) {
	}

	public void allResultsGathered() {
	}
}
