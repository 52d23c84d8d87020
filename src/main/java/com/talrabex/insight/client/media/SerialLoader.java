package com.talrabex.insight.client.media;

/**
 * A SerialLoader loads a series of images one after the other.  The image
 * loaders it hands an image to notify it when that image is done, so that
 * it can start on the next one.
 */
public interface SerialLoader
{
	/**
	 * Called by an image loader when the image it was given has finished
	 * loading (or failed to load).
	 */
	public void finishedLoadingImage();

	/**
	 * Called by an image loader to have the next image in the series loaded.
	 */
	public void loadNextImage();
}
