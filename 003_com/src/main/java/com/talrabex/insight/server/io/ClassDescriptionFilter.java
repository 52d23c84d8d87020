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
 * Rewrites one serialized class descriptor, read in the layout written by ObjectOutputStream, onto
 * the wrapped output stream. It can substitute serialVersionUIDs for listed array classes and
 * strip package prefixes. The static tables are shared by every instance and every thread.
 */
public class ClassDescriptionFilter
	implements ObjectStreamConstants, InsightPkgStreamConstants
{

	/**
	 * Passed as the wait limit to every InsightUtilities read in this class.
	 */
	protected static final long WAIT_LIMIT			= 10000;
	/**
	 * Keys are JVM array names of the form "[Lpkg.Name;". They are matched against the class name
	 * exactly as read, before any package removal.
	 */
	protected static final Map SERIAL_VERSION_IDS	= new Hashtable();
	/**
	 * Order matters: getValidClassName takes the first prefix whose class loads. If two packages
	 * hold the same simple name, the earlier entry wins.
	 */
	protected static final List PACKAGE_NAMES		= new Vector();
	/**
	 * Caches a bare name to its resolved name. Only successful resolutions are stored, so
	 * unresolvable names are searched again on every call.
	 */
	protected static final Map VALID_CLASS_NAMES	= new Hashtable();

	static
	{
		// serialVersionUIDs to substitute for specific array classes
		SERIAL_VERSION_IDS.put("[Lcom.talrabex.insight.server.DynamicDistributionBucketInfo;",
			new Long(-1913199459398557139L));
		SERIAL_VERSION_IDS.put("[Lcom.talrabex.insight.server.FieldMapping;",
			new Long(-587630664984706674L));

		// package prefixes tried when resolving bare class names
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
	}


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
	 * <p>Prints message, with string 'ClassDescFltr: ' in front of it, to the
	 * common Debug.debugOut function.</p>
	 *
	 * @param message message to print
	 * @param debugLevel level of message importance
	 */
	public static void debugOut(String message, int debugLevel)
	{
		Debug.debugOut("ClassDescFltr: " + message, debugLevel);
	}


	/**
	 * Cuts from the first dotted server prefix up to the last '.' in the whole string. The slash
	 * form is tried only if the dotted form is absent. Example:
	 * "[Lcom.talrabex.insight.server.FieldMapping;" becomes "[LFieldMapping;". Null is returned as
	 * is.
	 */
	public static String removePackage(String text)
	{
		String origStr = text;
		if (text != null)
		{
			// figure out where the crap starts and ends
			int startIdx = -1;
			int endIdx = -1;
			if ((startIdx = text.indexOf("com.talrabex.insight.server")) > -1)
			{
				// dotted package name
				endIdx = text.lastIndexOf('.');
			}
			else if ((startIdx = text.indexOf(INSIGHT_PKG_SLASH_PREFIX)) > -1)
			{
				// slash-separated package name
				endIdx = text.lastIndexOf('/');
			}

			// if the crap was found in the string
			if (startIdx > -1 && endIdx > -1)
			{
				// remove the crap
				text = text.substring(0, startIdx) + text.substring(endIdx + 1);
			}
		}
		return text;
	}


	/**
	 * Only non-empty names without '.' or '/' are resolved; any other input, including null, is
	 * returned unchanged. The search tries the bare name, then each PACKAGE_NAMES prefix, then
	 * every loaded package under the server prefix. Example: "[LFieldMapping;" is reduced to
	 * "FieldMapping", resolved to "com.talrabex.insight.server.FieldMapping", and returned as
	 * "[Lcom.talrabex.insight.server.FieldMapping;". A name that resolves nowhere is returned
	 * unchanged.
	 */
	public static String getValidClassName(String className)
	{
		String validClassName = className;
		if (className != null && className.length() > 0 &&
			className.indexOf('.') == -1 && className.indexOf('/') == -1)
		{
			// see if this class name has been processed before
			validClassName = (String)VALID_CLASS_NAMES.get(className);
			if (validClassName == null)
			{
				String bareClassName = className;
				boolean arrayClass = false;

				// if this is an array class
				if (bareClassName.startsWith("[L"))
				{
					// Only the "[L" form is unwrapped. Multi-dimensional or primitive array names
					// are tested whole.
					arrayClass = true;
					bareClassName = bareClassName.substring(2);

					// remove the trailing ; of the array class name
					if (bareClassName.endsWith(";"))
					{
						bareClassName = bareClassName.substring(
							0, bareClassName.length() - 1);
					}
					bareClassName = bareClassName.intern();
				}

				// test whether this class has a valid class name
				if (isClassNameValid(bareClassName))
				{
					validClassName = bareClassName;
				}

				// check if this class has a package name prefixed to it
				if (validClassName == null)
				{
					// go through list of package prefixes
					for (int i = 0; PACKAGE_NAMES != null &&
						i < PACKAGE_NAMES.size(); i++)
					{
						String testClassName =
							((String)PACKAGE_NAMES.get(i)) + "." + bareClassName;
						testClassName = testClassName.intern();

						// test whether this class has a valid class name
						if (isClassNameValid(testClassName))
						{
							validClassName = testClassName;
							break;
						}
					}
				}

				// check if this class has a package prefix from the classloader
				if (validClassName == null)
				{
					// Package.getPackages lists only packages already defined by the caller's
					// class loader and its ancestors, so this fallback depends on which classes
					// have been loaded so far.
					Package[] packages = Package.getPackages();
					// go through all known packages at this point
					for (int i = 0; packages != null && i < packages.length; i++)
					{
						if (packages[i].getName().startsWith("com.talrabex.insight.server"))
						{
							String testClassName =
								packages[i].getName() + "." + bareClassName;
							testClassName = testClassName.intern();

							// test whether this class has a valid class name
							if (isClassNameValid(testClassName))
							{
								validClassName = testClassName;
								break;
							}
						}
					}
				}

				// if we found the correct class name
				if (validClassName != null)
				{
					// restore it to an array class name if appropriate
					if (arrayClass)
					{
						validClassName =
							("[L" + validClassName + ";").intern();
					}

					// save it for later
					VALID_CLASS_NAMES.put(className, validClassName);
				}
			}

			// if we still haven't been able to find a valid class name mapping
			if (validClassName == null)
			{
				// ... then just leave the classname alone
				validClassName = className;
			}

			// Logged for every qualifying name, cache hits included.
			debugOut("Class: " + className + " -> " + validClassName);
		}
		return validClassName;
	}


	/**
	 * Class.forName also initializes the class, so static initializers run here. Any Exception
	 * counts as invalid, but Errors such as NoClassDefFoundError are not caught and propagate.
	 */
	public static boolean isClassNameValid(String className)
	{
		boolean result = true;
		try
		{
			Class.forName(className);
		}
		catch (Exception exc)
		{
			result = false;
		}
		return result;
	}


	/**
	 * Returns the local class's UID, or defaultID if the class fails to load or is not
	 * serializable (lookup returns null).
	 */
	public static long getSerialVersionUID(String className, long defaultID)
	{
		try
		{
			Class localClass = Class.forName(className);
			ObjectStreamClass streamClass =
				ObjectStreamClass.lookup(localClass);

			if (streamClass == null)
			{
				return defaultID;
			}
			return streamClass.getSerialVersionUID();
		}
		catch (Exception exc)
		{
			return defaultID;
		}
	}


	protected DataOutputStream output;
	protected boolean removePackages;


	public ClassDescriptionFilter(OutputStream os, boolean removePkg)
	{
		output = new DataOutputStream(os);
		removePackages = removePkg;
	}


	/**
	 * Field order must match ObjectOutputStream.writeClassDescriptor: UTF name, long UID, flags
	 * byte, short field count, then per field a type code, a UTF name and, for 'L' or '[', a type
	 * string. Only these parts are handled.
	 */
	public void filterClassDescriptor(InputStream input)
		throws IOException
	{
		String className = readUTF(input);
		long suid = readLong(input);
		byte flags = readByte(input);

		// substitute a known serialVersionUID for this class, if any
		Long newSerialID = (Long)SERIAL_VERSION_IDS.get(className);
		// The lookup uses the original name, so it must run before removePackage.
		if (newSerialID != null)
		{
			suid = newSerialID.longValue();
		}

		// remove the package prefix, if appropriate
		if (removePackages)
		{
			className = removePackage(className);
		}

		// write out the class name
		output.writeUTF(className);
		// write out either the "new" serialVersionUID or the original one
		output.writeLong(suid);
		// write out the appropriate flags
		output.writeByte(flags);

		int numFields = readShort(input);
		// Written unchanged because no field is ever dropped.
		output.writeShort(numFields);
		for (int i = 0; i < numFields; i++)
		{
			// field type code
			char tcode = (char)readByte(input);
			// regular UTF string
			String fieldName = readUTF(input);
			// in the case of object types, a type string follows
			Object signature = (tcode != 'L' && tcode != '[')?
				new String(new char[]{tcode}) : readTypeString(input);

			// edit out the crap, if appropriate
			if (signature instanceof String && removePackages)
			{
				// Only literal strings are edited. Back-references and null pass through as read.
				// writeUTF writes a new length prefix, so shortening the string keeps the stream
				// consistent.
				signature = removePackage((String)signature);
			}

			// write out the field descriptor
			output.writeByte(tcode);
			output.writeUTF(fieldName);
			if (tcode == 'L' || tcode == '[')
			{
				writeTypeString(signature);
			}
		}
	}


	protected byte readByte(InputStream input)
		throws IOException
	{
		return InsightUtilities.readByte(input, WAIT_LIMIT);
	}


	protected short readShort(InputStream input)
		throws IOException
	{
		return InsightUtilities.readShort(input, WAIT_LIMIT);
	}


	protected int readInt(InputStream input)
		throws IOException
	{
		return InsightUtilities.readInt(input, WAIT_LIMIT);
	}


	protected long readLong(InputStream input)
		throws IOException
	{
		return InsightUtilities.readLong(input, WAIT_LIMIT);
	}


	protected String readUTF(InputStream input)
		throws IOException
	{
		return InsightUtilities.readUTF(input, WAIT_LIMIT);
	}


	/**
	 * Returns null for TC_NULL, an Integer handle for TC_REFERENCE, or a String for TC_STRING.
	 * TC_LONGSTRING and any other code throw StreamCorruptedException.
	 */
	protected Object readTypeString(InputStream input)
		throws IOException
	{
		try
		{
			switch (readByte(input))
			{
				case ObjectStreamConstants.TC_NULL:			return null;
				case ObjectStreamConstants.TC_REFERENCE:	return new Integer(readInt(input));
				case ObjectStreamConstants.TC_STRING:		return readUTF(input);
				case ObjectStreamConstants.TC_LONGSTRING:	throw new StreamCorruptedException(
					"Cannot read type strings of type TC_LONGSTRING.");
				default:									throw new StreamCorruptedException();
			}
		}
		finally
		{
			;
		}
	}


	/**
	 * Mirrors readTypeString. An object of any other type writes nothing.
	 */
	protected void writeTypeString(Object obj)
		throws IOException
	{
		if (obj == null)
		{
			output.writeByte(ObjectStreamConstants.TC_NULL);
		}
		else if (obj instanceof Integer)
		{
			output.writeByte(ObjectStreamConstants.TC_REFERENCE);
			output.writeInt(((Integer)obj).intValue());
		}
		else if (obj instanceof String)
		{
			output.writeByte(ObjectStreamConstants.TC_STRING);
			output.writeUTF((String)obj);
		}
	}
}
