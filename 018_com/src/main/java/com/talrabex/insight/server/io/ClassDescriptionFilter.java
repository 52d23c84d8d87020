package com.talrabex.insight.server.io;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectStreamConstants;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Class used to filter out invalid references to classes.	 It resolves class names against known
 * packages and replaces serialization ids that are known not to match while streaming class descriptions.
 */

public class ClassDescriptionFilter implements ObjectStreamConstants, InsightPkgStreamConstants
{
	//default timeout to block on the streams
	protected static final long WAIT_LIMIT = 10000;

	//Static class list that contains the serial ids that we know
	//do not match what we need.
	protected static final Map SERIAL_VERSION_IDS;

	//A list of known package names that we will test for
	protected static final List PACKAGE_NAMES;

	//A list of known valid class names that we have already checked
	//to speed up the processing.
	protected static final Map VALID_CLASS_NAMES;

	/**
	 * Keys are fully qualified names exactly as they appear in the stream, array wrapper included,
	 * because filterClassDescriptor looks them up before any package removal.
	 */
	static
	{
		SERIAL_VERSION_IDS = new Hashtable();
		SERIAL_VERSION_IDS.put("[Lcom.talrabex.insight.server.DynamicDistributionBucketInfo;", new Long(-1913199459398557139L));
		SERIAL_VERSION_IDS.put("[Lcom.talrabex.insight.server.FieldMapping;", new Long(-587630664984706674L));
		// Order matters: getValidClassName tries these packages first to last and takes the first
		// that loads, so a simple name present in two of them resolves to the earlier one.
		PACKAGE_NAMES = new Vector();
		PACKAGE_NAMES.add("com.talrabex.insight.server");
		PACKAGE_NAMES.add("com.talrabex.insight.server.backend");
		PACKAGE_NAMES.add("com.talrabex.insight.core.util");
		PACKAGE_NAMES.add("com.talrabex.insight.server.hierarchy");
		PACKAGE_NAMES.add("com.talrabex.insight.server.indexer");
		PACKAGE_NAMES.add("com.talrabex.insight.server.inscribe");
		PACKAGE_NAMES.add("com.talrabex.insight.server.io");
		PACKAGE_NAMES.add("com.talrabex.insight.server.links");
		PACKAGE_NAMES.add("com.talrabex.insight.server.mpd");
		PACKAGE_NAMES.add("com.talrabex.insight.server.mvi");
		PACKAGE_NAMES.add("com.talrabex.insight.server.personalcollections");
		PACKAGE_NAMES.add("com.talrabex.insight.server.presentation");
		PACKAGE_NAMES.add("com.talrabex.insight.server.security");
		PACKAGE_NAMES.add("com.talrabex.insight.server.ucb");
		PACKAGE_NAMES.add("com.talrabex.insight.server.usergroup");

		// Maps a name as received to its resolved name. Only successful resolutions are stored, so
		// a name that cannot be resolved is searched again on every call.
		VALID_CLASS_NAMES = new Hashtable();
	}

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
		Debug.debugOut("ClassDescFltr: " + debugText, level);
	}

	/**
	 * Cuts everything from the first server package prefix through the last separator. For example
	 * "com.talrabex.insight.server.links.LinkData" becomes "LinkData", and
	 * "[Lcom.talrabex.insight.server.FieldMapping;" becomes "[LFieldMapping;". Null, and names
	 * without either prefix, are returned unchanged.
	 */
	public static String removePackage(String className)
	{
		if (className != null)
		{
			//If the class name contains a package name, let's remove it.
			String origStr = className;
			int startIdx = -1;
			int endIdx = -1;
			if ((startIdx = className.indexOf("com.talrabex.insight.server")) > -1)
				endIdx = className.lastIndexOf((int)'.');
			else if ((startIdx = className.indexOf(INSIGHT_PKG_SLASH_PREFIX)) > -1)
				endIdx = className.lastIndexOf((int)'/');

			// Both indexes must be found. Text before the prefix, such as an array marker, is
			// kept.
			if (startIdx > -1 && endIdx > -1)
				className = className.substring(0, startIdx) + className.substring(endIdx + 1);
		}
		return className;
	}

	/**
	 * Method to test a class name to see if we know that the name is
	 * invalid and if so then replace it with a valid class name and
	 * if we don't know then test the original name.
	 *
	 * @param	className	The name of the class to test.
	 *
	 * @return	The name of the class that is valid or the original className
	 * 			if we can't determine the name of the class.
	 */
	public static String getValidClassName(String className)
	{
		// Only bare names are resolved. Any name containing '.' or '/' is taken as already
		// qualified and passed through, as are null and empty names.
		if (className == null || className.length() == 0 || className.indexOf((int)'.') > -1 || className.indexOf((int)'/') > -1)
			return className;

		String validClassName = (String)VALID_CLASS_NAMES.get(className);
		if (validClassName == null)
		{
			String bareClassName = className;
			boolean arrayClass = false;

			//Need to get the package for arrays or references to classes!
			if (bareClassName.startsWith("[L"))
			{
				arrayClass = true;
				bareClassName = bareClassName.substring(2);
				if (bareClassName.endsWith(";"))
					bareClassName = bareClassName.substring(0, bareClassName.length() - 1);
				bareClassName = bareClassName.intern();
			}

			//Test to see if the name is already valid!
			if (isClassNameValid(bareClassName))
				validClassName = bareClassName;

			//Test with the package added to the original className
			if (validClassName == null)
			{
				for (int i = 0; PACKAGE_NAMES != null && i < PACKAGE_NAMES.size(); i++)
				{
					String testClassName = (((String)PACKAGE_NAMES.get(i)) + '.' + bareClassName).intern();
					if (isClassNameValid(testClassName))
					{
						validClassName = testClassName;
						break;
					}
				}
			}

			//Test with a package that was defined in the VM
			if (validClassName == null)
			{
				// Fallback for subpackages not in PACKAGE_NAMES. Package.getPackages reports only
				// packages already defined in the caller's class loader, so a package with no
				// class loaded yet is not found here.
				Package[] packages = Package.getPackages();
				for (int i = 0; packages != null && i < packages.length; i++)
				{
					if (packages[i].getName().startsWith("com.talrabex.insight.server"))
					{
						String testClassName = (packages[i].getName() + '.' + bareClassName).intern();
						if (isClassNameValid(testClassName))
						{
							validClassName = testClassName;
							break;
						}
					}
				}
			}

			if (validClassName != null)
			{
				// Rewraps the array form, for example to
				// "[Lcom.talrabex.insight.server.FieldMapping;", which is the form Class.forName
				// accepts and SERIAL_VERSION_IDS is keyed by.
				if (arrayClass)
					validClassName = ("[L" + validClassName + ";").intern();

				VALID_CLASS_NAMES.put(className, validClassName);
			}
		}

		if (validClassName == null)
			validClassName = className;

		// Logged on every call, cache hits included.
		debugOut("Class: " + className + " -> " + validClassName);
		return validClassName;
	}

	/**
	 * Tests to see if the className passed in is valid class name.  It tries to
	 * load the class from the VM and if it fails then it is invalid and if it
	 * passes the class was found.
	 *
	 * @param	className	The name of the class to test.
	 *
	 * @return	A boolean indicating if the class exists or not in the VM.
	 */
	public static boolean isClassNameValid(String className)
	{
		// Class.forName also initializes the class. Only Exception is caught, so a linkage Error
		// such as NoClassDefFoundError reaches the caller.
		try
		{
			Class.forName(className);
			return true;
		}
		catch (Exception exc)
		{
			return false;
		}
	}

	/**
	 * Method to get the serialVersionUID for a
	 * class from the VMs loaded classes
	 *
	 * @param	className	The name of the class to get the uid
	 * @param	defaultID	The uid returned if the class cannot be found.
	 *
	 * @return	The serialVersionUID of the class.
	 */
	public static long getSerialVersionUID(String className, long defaultID)
	{
		// A class that cannot be loaded, or that is not serializable so that lookup returns null,
		// yields defaultID.
		try
		{
			Class localClass = Class.forName(className);

			if (localClass != null)
			{
				ObjectStreamClass streamClass = ObjectStreamClass.lookup(localClass);
				if (streamClass == null)
				{
					return defaultID;
				}
				else
					return streamClass.getSerialVersionUID();
			}
		}
		catch (Exception e)
		{

		}
		return defaultID;
	}


	//The stream written to when stripping out bad descriptions.
	protected DataOutputStream output;

	//Whether package names are stripped from class names when writing
	protected boolean removePackages = false;

	/**
	 * Creates a new ClassDescriptionFilter with and outputstream to write to.
	 *
	 * @param	os		The output stream to write data to.
	 * @param	removePkg	A boolean to indicate if the package name should be removed from the class
	 *				name when writing to the stream.
	 */
	public ClassDescriptionFilter(OutputStream os, boolean removePkg)
	{
		output = new DataOutputStream(os);
		removePackages = removePkg;
	}

	/**
	 * Method to read the classDescriptor data from the input
	 * stream and validate the information.  When the data is
	 * read in the name, serialVersionUID, flags, fields and
	 * description are read out and then placed in the output
	 * stream.
	 *
	 * @param	input		The input stream to read data from
	 *
	 * @exception	IOException	If the filter fails to read or
	 *				write data to the streams
	 */
	public void filterClassDescriptor(InputStream input)
		throws IOException
	{
		// Read and rewritten in descriptor order: name, serialVersionUID, flags, field count, then
		// each field. The known-id table is consulted with the name as read, before package
		// removal.
		String className = readUTF(input);
		long suid = readLong(input);
		byte flags = readByte(input);

		//Replace the serialVersionUID if this class has a known replacement value.
		Long newSerialID = (Long)SERIAL_VERSION_IDS.get(className);
		if (newSerialID != null)
			suid = newSerialID.longValue();

		if (removePackages)
			className = removePackage(className);

		// write out the "new" info into the stream
		output.writeUTF(className);
		output.writeLong(suid);
		output.writeByte(flags);

		// get the number of fields and write it out
		// If there are any serialField entries - filter out the package names
		int numFields = (int)readShort(input);
		// The field count is copied unchanged. Fields are rewritten, never dropped or added.
		output.writeShort((short)numFields);

		// get the fields from the input stream
		for (int i = 0; i < numFields; i++)
		{
			// read in the field data
			char tcode = (char)readByte(input);
			String fieldName = readUTF(input);
			// Primitive type codes carry no separate signature. Only object ('L') and array ('[')
			// fields are followed by a type string, which may be a reference handle rather than
			// text.
			Object signature = ((tcode != 'L' && tcode != '[') ? (Object)new String(new char[] {tcode}) : readTypeString(input));

			// Filter out the package names
			if (signature instanceof String && removePackages)
			{
				// Reference handles pass through unchanged. Only literal signature strings lose
				// their package.
				signature = removePackage((String)signature);
			}

			// write "new" data back into the stream
			output.writeByte(tcode);
			output.writeUTF(fieldName);
			if (tcode == 'L' || tcode == '[')
				writeTypeString(signature);
		}
	}

	/**
	 * Reads a byte from the stream, waiting at most WAIT_LIMIT.
	 *
	 * @param	input		The input stream to read from.
	 *
	 * @return	The data from the stream.
	 *
	 * @exception	IOException	If the reading fails.
	 */
	protected byte readByte(InputStream input)
		throws IOException
	{
		return InsightUtilities.readByte(input, WAIT_LIMIT);
	}

	/**
	 * Reads a short from the stream, waiting at most WAIT_LIMIT.
	 *
	 * @param	input		The input stream to read from.
	 *
	 * @return	The data from the stream.
	 *
	 * @exception	IOException	If the reading fails.
	 */
	protected short readShort(InputStream input)
		throws IOException
	{
		return InsightUtilities.readShort(input, WAIT_LIMIT);
	}

	/**
	 * Reads an int from the stream, waiting at most WAIT_LIMIT.
	 *
	 * @param	input		The input stream to read from.
	 *
	 * @return	The data from the stream.
	 *
	 * @exception	IOException	If the reading fails.
	 */
	protected int readInt(InputStream input)
		throws IOException
	{
		return InsightUtilities.readInt(input, WAIT_LIMIT);
	}

	/**
	 * Reads a long from the stream, waiting at most WAIT_LIMIT.
	 *
	 * @param	input		The input stream to read from.
	 *
	 * @return	The data from the stream.
	 *
	 * @exception	IOException	If the reading fails.
	 */
	protected long readLong(InputStream input)
		throws IOException
	{
		return InsightUtilities.readLong(input, WAIT_LIMIT);
	}

	/**
	 * Reads a string of data from the stream, waiting at most WAIT_LIMIT.
	 *
	 * @param	input		The input stream to read from.
	 *
	 * @return	The data from the stream.
	 *
	 * @exception	IOException	If the reading fails.
	 */
	protected String readUTF(InputStream input)
		throws IOException
	{
		return InsightUtilities.readUTF(input, WAIT_LIMIT);
	}

    /**
     * Reads a type string tag and its value from the input stream.
     *
     * @param	input		The object input stream.
     *
     * @return	The string, a reference handle as an Integer, or null.
     *
     * @exception	IOException	Any normal I/O exceptions apply
     */
	protected Object readTypeString(InputStream input)
		throws IOException
	{
		try
		{
			// A tag byte followed by its payload. TC_LONGSTRING and unknown tags raise
			// StreamCorruptedException.
			int tc = readByte(input);
			switch (tc)
			{
				case TC_STRING:
					// Normal string found
					return readUTF(input);
				case TC_REFERENCE:
					// A reference handle immediately follows
					return new Integer(readInt(input));
				case TC_LONGSTRING:
					// Long strings are not supported
					throw new StreamCorruptedException("Cannot read type strings of type TC_LONGSTRING.");
				case TC_NULL:
					// A null String.  Won't happen in a type string, but let's be safe
					return null;
			}
			throw new StreamCorruptedException();
		}
		catch (Throwable ex)
		{
			throw ex;
		}
	}

    /**
     *  Write out a type string to the output stream.
     *
     * @param	obj			String tag to write to the stream.
     *
     * @exception	IOException	Any normal I/O exceptions apply
     */
	protected void writeTypeString(Object obj)
		throws IOException
	{
		// Mirrors readTypeString, so each value it returns is written back with the same tag and
		// payload.
		if (obj == null)
			output.writeByte(TC_NULL);
		else if (obj instanceof Integer)
		{
			output.writeByte(TC_REFERENCE);
			output.writeInt(((Integer)obj).intValue());
		}
		else if (obj instanceof String)
		{
			output.writeByte(TC_STRING);
			output.writeUTF((String)obj);
		}
	}
}
