package com.talrabex.insight.server.io;

import com.talrabex.insight.server.Debug;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * A ByteArrayOutputStream whose contents can be read back without copying the buffer.
 */
public class InsightByteArrayOutputStream extends ByteArrayOutputStream
{
	/**
	 * Outputs debug text at messages level 3
	 *
	 * @param	debugText	What to output
	 */
	public static void debugOut(String debugText)
	{
		debugOut(debugText, Debug.HIGH);
	}

	/**
	 * Outputs debug text
	 *
	 * @param	debugText	What to output
	 * @param	level		The debug level
	 */
	public static void debugOut(String debugText, int level)
	{
		Debug.debugOut("InsightBAOS: " + debugText, level);
	}


	/**
	 * Creates a new ByteArrayOutputStream.
	 */
	public InsightByteArrayOutputStream()
	{
		super();
	}

	/**
	 * Creates a new ByteArrayOutputStream with the specified length.
	 */
	public InsightByteArrayOutputStream(int size)
	{
		super(size);
	}

	/**
	 * Method to get a input stream that contains this byte array.
	 *
	 * @return	The new ByteArrayInputStream to access the data validly
	 * 			even after this stream is closed.
	 */
	public InputStream getInputStream()
	{
		// Shares buf rather than copying it. Bytes written afterwards are not seen, since the
		// length is fixed at count now. A reset followed by new writes overwrites bytes the reader
		// has not yet consumed.
		return new ByteArrayInputStream(buf, 0, count);
	}
}
