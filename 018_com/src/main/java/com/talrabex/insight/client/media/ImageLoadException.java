package com.talrabex.insight.client.media;

/**
 * This exception is thrown when there is a problem loading an image.
 */
public class ImageLoadException extends Exception
{
	/**
	 * Default message used when no cause is available.
	 */
	public ImageLoadException()
	{
		super("Unable to load image.");
	}


	public ImageLoadException(Throwable cause)
	{
		super(cause);
	}

}
