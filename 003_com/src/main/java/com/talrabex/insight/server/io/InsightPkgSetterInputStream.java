package com.talrabex.insight.server.io;

import com.talrabex.insight.server.Debug;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

public class InsightPkgSetterInputStream
	extends ObjectInputStream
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
	 * <p>Prints message, with string 'InsightPkgSetterInputStream: ',
	 * in front of it to the
	 * common Debug.debugOut function.</p>
	 *
	 * @param message message to print
	 * @param debugLevel level of message importance
	 */
	public static void debugOut(String message, int debugLevel)
	{
		Debug.debugOut("InsightPkgSetterInputStream: " + message, debugLevel);
	}


	/**
	 * These flags track the default descriptor reading, which calls readUTF for the class name and
	 * then readLong for the UID on this stream.
	 */
	protected boolean readingClassDescriptor;
	protected String lastClassName;
	protected boolean readingSerialVersionID;


	public InsightPkgSetterInputStream(InputStream in)
		throws IOException
	{
		super(in);
		readingClassDescriptor = false;
		lastClassName = null;
		readingSerialVersionID = false;
	}


	protected ObjectStreamClass readClassDescriptor()
		throws IOException, ClassNotFoundException
	{
		// Set before super runs, so the very next readUTF is taken as the class name.
		readingClassDescriptor = true;
		ObjectStreamClass classdesc = super.readClassDescriptor();
		return classdesc;
	}


	public String readUTF()
		throws IOException
	{
		String text = super.readUTF();
		// Cleared on the first readUTF, so later strings pass through untouched.
		if (readingClassDescriptor)
		{
			// the first UTF string of a class descriptor is the class name
			lastClassName = ClassDescriptionFilter.getValidClassName(text);
			text = lastClassName;
			readingClassDescriptor = false;
			readingSerialVersionID = true;
		}
		return text;
	}


	public long readLong()
		throws IOException
	{
		long longValue = super.readLong();
		if (readingSerialVersionID)
		{
			// the long following the class name is its serialVersionUID
			readingSerialVersionID = false;
			// Replaces the stream's UID with the local class's. If the name could not be resolved,
			// the stream value is kept.
			longValue = ClassDescriptionFilter.getSerialVersionUID(
				lastClassName, longValue);
			debugOut("Class " + lastClassName + " serialVersionUID: " + longValue);
		}
		return longValue;
	}
}
