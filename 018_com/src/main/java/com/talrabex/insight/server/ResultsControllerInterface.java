package com.talrabex.insight.server;

/**
 * The callback passes no result data; implementers must obtain the results elsewhere.
 */
public interface ResultsControllerInterface
{
	/**
	 * Informs the client that results have been gathered.
	 */
	public void allResultsGathered();

}
