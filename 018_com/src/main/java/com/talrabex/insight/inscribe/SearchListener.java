package com.talrabex.insight.inscribe;

public interface SearchListener
{
	/**
	 * Called when the search begins
	 */
	public void searchStarted(Object source);

	/**
	 * Called when the search is complete
	 */
	public void searchFinished(Object source);

	/**
	 * called from search executing thread when a set of more results has been found
	 */
	public void receiveResults(Object results[], int newResultCount, Object source);
}
