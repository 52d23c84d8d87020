/*
 * Stand-in for the Kakadu JPEG 2000 Java binding (kdu_jni), which no registry serves:
 * only the members the project calls. Decoding is done by the JPEG 2000 reader of
 * javax.imageio (com.github.jai-imageio:jai-imageio-jpeg2000).
 */
package kdu_jni;

import java.io.File;

/** A JP2 family file (JP2, JPX) opened for reading. */
public class Jp2_family_src
{
	protected String fileName = null;

	/**
	 * This ignores allowSeeks, which Kakadu honours.
	 */
	public void Open(String fname, boolean allowSeeks) throws KduException
	{
		if (!new File(fname).canRead())
			throw new KduException("Unable to open input file, \"" + fname + "\".");
		fileName = fname;
	}

	public void Close() throws KduException
	{
		fileName = null;
	}
}
