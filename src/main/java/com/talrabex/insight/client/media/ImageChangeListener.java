package com.talrabex.insight.client.media;

/**
 * An ImageChangeListener is notified by an <code>ImageChanger</code>
 * (image updater, scaler) when it has finished, or failed, altering
 * the image it was given.
 */
public interface ImageChangeListener
{
	/**
	 * Called when the changer has finished changing its image.
	 *
	 * @param imageChanger	the image changer doing the work
	 */
	public void imageChangeFinished(ImageChanger imageChanger);

	/**
	 * Called when the changer failed to change its image.
	 *
	 * @param imageChanger	the image changer that failed
	 */
	public void imageChangeFailed(ImageChanger imageChanger);
}
