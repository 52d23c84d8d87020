/*
 * Stand-in for the Sun JPEG codec (com.sun.image.codec.jpeg), gone since Java 7:
 * thrown when an image cannot be written as JPEG.
 */
package com.sun.image.codec.jpeg;

public class ImageFormatException extends RuntimeException
{
	public ImageFormatException(String message)
	{
		super(message);
	}
}
