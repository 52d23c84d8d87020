package com.talrabex.insight.server.io;

import com.talrabex.insight.server.Debug;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class InsightByteArrayOutputStream
	extends ByteArrayOutputStream
{

	/**
	 * <p>Overloaded version of debugOut method, using the default
	 * debug level.
	 *
	 * @param message message to print
	 */
	public static void debugOut(String message)
	{
		debugOut(message, 3);
	}


	/**
	 * <p>Prints message, with string 'InsightBAOS: ', in front of it to the
	 * common Debug.debugOut function.</p>
	 *
	 * @param message message to print
	 * @param debugLevel level of message importance
	 */
	public static void debugOut(String message, int debugLevel)
	{
		Debug.debugOut("InsightBAOS: " + message, debugLevel);
	}


	public InsightByteArrayOutputStream()
	{
		super();
	}


	public InsightByteArrayOutputStream(int size)
	{
		super(size);
	}


	/**
	 * Reads the live internal buffer up to the current count, without copying. Bytes written later
	 * are not visible, and a reset followed by new writes overwrites bytes the stream has not read
	 * yet.
	 */
	public InputStream getInputStream()
	{
		return new ByteArrayInputStream(buf, 0, count);
	}
}
