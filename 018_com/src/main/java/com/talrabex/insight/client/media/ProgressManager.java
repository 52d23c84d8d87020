package com.talrabex.insight.client.media;

/**
 * An interface used by the media viewers to provide standard ways for
 * classes that use it to interface with it.
 *
 */
public interface ProgressManager {

	/**
	 * Sets the load message.
	 */
	public void setLoadMessage(String message);

	/**
	 * Start the progress icon over to its initial state
	 */
	public void restartProgress();

	/**
	 * Tells the ProgressManager that the load completed.
	 */
	public void loadComplete();

	/**
	 * Tells the ProgressManager that the load failed.
	 */
	public void loadFailed();

}
