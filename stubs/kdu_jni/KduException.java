/*
 * Stand-in for the Kakadu JPEG 2000 Java binding (kdu_jni), which no registry serves:
 * only the members the project calls. Decoding is done by the JPEG 2000 reader of
 * javax.imageio (com.github.jai-imageio:jai-imageio-jpeg2000).
 */
package kdu_jni;

public class KduException extends Exception
{
	public KduException(String message)
	{
		super(message);
	}
}
