package com.talrabex.insight.client.media;

import java.awt.Image;

/**
 * The ImageChanger interface gives access to a source image and to
 * the image that results from altering it.
 */
public interface ImageChanger
{
	/**
	 * Retrieves an Image
	 *
	 * @return		Image the caller wants to alter.
	 */
	public Image getSourceImage();

	/**
	 * Retrieves the altered image.
	 *
	 * @return		Altered Image
	 */
	public Image getResultingImage();
}
