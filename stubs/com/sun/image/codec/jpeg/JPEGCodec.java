/*
 * Stand-in for the Sun JPEG codec (com.sun.image.codec.jpeg), gone since Java 7:
 * only the members the project calls. Encoding is done by javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.io.OutputStream;

public class JPEGCodec
{
	public static JPEGImageEncoder createJPEGEncoder(OutputStream dest)
	{
		return new JPEGImageEncoder(dest);
	}
}
