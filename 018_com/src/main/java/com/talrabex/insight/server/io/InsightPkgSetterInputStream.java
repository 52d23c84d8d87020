/*
 * Reads serialized objects and repairs class descriptors as they arrive. readClassDescriptor sets
 * a flag so that the next readUTF, taken as the class name, is resolved by
 * ClassDescriptionFilter.getValidClassName. The readLong after it, taken as the serialVersionUID,
 * is replaced by the UID of the locally loaded class. The two flags hand off in that order and
 * assume the descriptor is read through these overridden methods.
 */
package com.talrabex.insight.server.io;

import com.talrabex.insight.server.Debug;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

public class InsightPkgSetterInputStream extends ObjectInputStream implements InsightPkgStreamConstants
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
		Debug.debugOut("InsightPkgSetterInputStream: " + debugText, level);
	}

	protected boolean readingClassDescriptor = false;
	protected String lastClassName = null;	
	protected boolean readingSerialVersionID = false;

	public InsightPkgSetterInputStream(InputStream in)
		throws IOException
	{
		super(in);
	}	

	protected ObjectStreamClass readClassDescriptor()
		throws IOException, ClassNotFoundException
	{
		readingClassDescriptor = true;

		return super.readClassDescriptor();
	}

	public String readUTF()
		throws IOException
	{
		String str = super.readUTF();
		if (readingClassDescriptor)
		{
			// Resolves bare names, such as those with packages stripped; names containing '.' or
			// '/' come back unchanged.
			lastClassName = ClassDescriptionFilter.getValidClassName(str);

			str = lastClassName;

			readingClassDescriptor = false;
			// Only the first string after the descriptor starts is treated as the name, and the
			// next long as its UID.
			readingSerialVersionID = true;			
		}
		
		return str;
	}
	
	public long readLong()
		throws IOException
	{
		long longValue = super.readLong();

		if (readingSerialVersionID)
		{
			readingSerialVersionID = false;
			
			// If the resolved class cannot be loaded, the UID read from the stream is kept.
			longValue = ClassDescriptionFilter.getSerialVersionUID(lastClassName, longValue);
			
			debugOut("Class " + lastClassName + " serialVersionUID: " + longValue);
		}
	
		return longValue;
	}
}
