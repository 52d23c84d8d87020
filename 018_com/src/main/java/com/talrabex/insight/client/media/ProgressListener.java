package com.talrabex.insight.client.media;

/**
 * Listener for receiving progress info.
 *
 */
public interface ProgressListener {

	/**
	 * Makes the progress display visible or not based on whether the passed
	 * in setToVisibleIndicator equals true
	 *
	 * @param setToVisibleIndicator whether or not the progress icon is to be
	 * 		set to visible or not
	 */
	public void setProgressVisible(boolean setToVisibleIndicator);

	/**
	 * Sets the maximum value for the progress bar
	 *
	 *@param maxValue the maximum value for the progress bar
	 */
	public void setProgressEnd(int maxValue);

	/**
	 * Set the status of the progress bar.
	 *
	 *@param currentValue the new status of the progress bar.
	 */
	public void setProgress(int currentValue);

}
