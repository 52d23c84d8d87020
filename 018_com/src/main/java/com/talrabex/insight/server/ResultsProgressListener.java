package com.talrabex.insight.server;

/** This interface is used to pass progress information
	from a (threaded) getter class to a results modifier. */


public interface ResultsProgressListener {


	/**
	 * Unlike the other methods, this one hands data back to the calling getter.
	 */
	public GroupInformation getGroupInfo();

	public void serverContacted(boolean reset);

	public void findingPage();

	public void setResultCounts(int numAdditions, int totalCount);

	public void setResultProgress(int progressPercentage);

	public void resultLoadComplete();

	public void resultLoadFailed();

}
