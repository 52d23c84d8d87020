package com.talrabex.insight.client.personalcollections.mediacreation;

import java.util.List;

/**
 * Listener interface for media generation processing.
 */
public interface MediaGeneratorListener
{
	/**
	 * Callback method for when processing starts.
	 */
	public void processingStarted(int beginAtIndex, int endAtIndex);

	/**
	 * Callback method for when processing completes normally.
	 */
	public void processingFinished();

	/**
	 * Callback method for when processing is cancelled by the user.
	 */
	public void processingCancelled();

	/**
	 * Callback method for submitting the list of processing results.
	 *
	 * @param  allResults The list of ProcessedMediaResults.
	 */
	public void setResults(List allResults);
}
