package com.talrabex.insight.server.io;

import com.talrabex.insight.server.Debug;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;

public class InsightPkgRemoverOutputStream
	extends ObjectOutputStream
	implements InsightPkgStreamConstants
{

	/**
	 * <p>Overloaded version of debugOut method, using the default
	 * debug level.</p>
	 *
	 * @param message message to print
	 */
	public static void debugOut(String message)
	{
		debugOut(message, 3);
	}


	/**
	 * <p>Prints message, with string 'InsightPkgRemoverOutputStream:
	 * ', in front of it to the
	 * common Debug.debugOut function.</p>
	 *
	 * @param message message to print
	 * @param debugLevel level of message importance
	 */
	public static void debugOut(String message, int debugLevel)
	{
		Debug.debugOut("InsightPkgRemoverOutputStream: " + message, debugLevel);
	}


	/**
	 * Puts the package-removing filter between the object stream and the caller's stream.
	 */
	public static InsightPkgRemoverOutputStream getInstance(OutputStream out)
		throws IOException
	{
		return new InsightPkgRemoverOutputStream(
			new InsightPkgRemoverFilterOutputStream(out));
	}



	protected InsightPkgRemoverFilterOutputStream filter;


	public InsightPkgRemoverOutputStream(InsightPkgRemoverFilterOutputStream filter)
		throws IOException
	{
		super(filter);
		this.filter = filter;
	}


	protected void writeClassDescriptor(ObjectStreamClass classdesc)
		throws IOException
	{
		// Pushes out bytes still buffered from earlier writes, so they reach the filter before its
		// mode changes.
		drain();

		// set the correct mode of operation
		filter.receiveClassDescriptor();

		// receive the classdescriptor output by the super implementation
		super.writeClassDescriptor(classdesc);

		// Makes sure the whole descriptor has reached the filter before it is filtered.
		drain();

		// filter the last classdescriptor received
		filter.filterClassDescriptor();
	}
}
