/*
 * Stand-in for the Kakadu JPEG 2000 Java binding (kdu_jni), which no registry serves:
 * only the members the project calls. Decoding is done by the JPEG 2000 reader of
 * javax.imageio (com.github.jai-imageio:jai-imageio-jpeg2000).
 */
package kdu_jni;

/** The code-stream inside a JP2 file. */
public class Jp2_source extends Kdu_compressed_source
{
	protected boolean headerRead = false;

	public void Open(Jp2_family_src src, Jp2_locator loc) throws KduException
	{
		if (src.fileName == null)
			throw new KduException("JP2 family source is not open.");
		fileName = src.fileName;
	}

	public boolean Read_header() throws KduException
	{
		if (fileName == null)
			throw new KduException("JP2 source is not open.");
		// Nothing is read here, where Kakadu parses the header boxes.
		headerRead = true;
		return true;
	}

	/** @return true once the source was opened */
	public boolean Exists()
	{
		return fileName != null;
	}
}
