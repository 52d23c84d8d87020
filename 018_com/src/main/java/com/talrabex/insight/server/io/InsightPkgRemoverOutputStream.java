package com.talrabex.insight.server.io;

import com.talrabex.insight.server.Debug;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;

public class InsightPkgRemoverOutputStream extends ObjectOutputStream implements InsightPkgStreamConstants
{
    protected InsightPkgRemoverFilterOutputStream filter;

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
		Debug.debugOut("InsightPkgRemoverOutputStream: " + debugText, level);
	}

	/**
	 * Method to create a new InsightPkgRemoverOutputStream that will remove the package
	 * names from the serialized data.
	 */
	public static InsightPkgRemoverOutputStream getInstance(OutputStream out)
		throws IOException
	{
		// The filter sits between the object stream and out, so every byte passes through it, the
		// stream header included.
		return new InsightPkgRemoverOutputStream(new InsightPkgRemoverFilterOutputStream(out));
	}

	/**
     * Sets up the object output stream over the given filter stream.
	 */
	public InsightPkgRemoverOutputStream(InsightPkgRemoverFilterOutputStream filter)
		throws IOException
    {
		// ObjectOutputStream writes its stream header during super(), before this.filter is
		// assigned.
		super(filter);
		this.filter = filter;
    }

	/**
	 * Writes the class description through the filter, which removes the package names.
	 */
    @Override
    protected void writeClassDescriptor(ObjectStreamClass desc)
		throws IOException
    {
		// Dump anything left in the pipe
		drain();

		// Read in a class description from the stream
		filter.receiveClassDescriptor();
		// receiveClassDescriptor is called before the descriptor is written. The drain before it
		// keeps earlier buffered data out of the descriptor bytes.
		super.writeClassDescriptor(desc);
		// Flushes the buffered descriptor bytes into the filter, so filterClassDescriptor sees the
		// complete descriptor.
		drain();

		// Read through the data and output only good data
		filter.filterClassDescriptor();
    }
}
