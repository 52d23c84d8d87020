/*
 * Stand-in for the Kakadu JPEG 2000 Java binding (kdu_jni), which no registry serves:
 * only the members the project calls. Decoding is done by the JPEG 2000 reader of
 * javax.imageio (com.github.jai-imageio:jai-imageio-jpeg2000).
 */
package kdu_jni;

/** A JPEG 2000 file opened for reading. */
public class Kdu_compressed_source
{
	protected String fileName = null;

	public void Close() throws KduException
	{
		fileName = null;
	}
}
