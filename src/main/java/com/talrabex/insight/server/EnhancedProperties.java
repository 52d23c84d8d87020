package com.talrabex.insight.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Properties with typed getters: each reads the text value of a key and falls back
 * to the given default when the key is missing or its value does not parse.
 * The keys are also kept in the order they were put (or read from a file).
 */
public class EnhancedProperties extends Properties
{
	/** When true, values are handed back without surrounding white space. */
	protected boolean trimValues = false;

	/** The keys in the order they were put. */
	protected List orderedKeys = new ArrayList();

	/** The comments written before their keys when stored. */
	protected Map comments = new HashMap();

	public EnhancedProperties()
	{
		super();
	}

	/**
	 * @param trimValues true to hand back values without surrounding white space
	 */
	public EnhancedProperties(boolean trimValues)
	{
		super();
		this.trimValues = trimValues;
	}

	public synchronized Object put(Object key, Object value)
	{
		Object old = super.put(key, value);
		// Only new keys are added to the order. A replaced value keeps its place, and load goes
		// through put, so the file's order is kept.
		if (old == null)
			orderedKeys.add(key);
		return old;
	}

	public synchronized Object remove(Object key)
	{
		Object old = super.remove(key);
		if (old != null)
			orderedKeys.remove(key);
		return old;
	}

	public synchronized void clear()
	{
		super.clear();
		orderedKeys.clear();
		comments.clear();
	}

	/**
	 * Sets the key (a null value as "") and keeps the comment, written before the key when stored.
	 */
	public synchronized Object setProperty(String key, String value, String comment)
	{
		if (comment != null)
			comments.put(key, comment);
		// Properties cannot hold a null value, so it is stored as "".
		return setProperty(key, (value == null) ? "" : value);
	}

	/**
	 * Writes the keys in the order they were put, each after its comment (if any).
	 */
	public synchronized void store(OutputStream out, String header) throws IOException
	{
		// ISO-8859-1 is the encoding Properties files use.
		Writer writer = new OutputStreamWriter(out, "8859_1");
		if (header != null)
			writer.write("#" + header + System.lineSeparator());
		writer.write("#" + new java.util.Date() + System.lineSeparator());
		for (Iterator i = keysInOrder(); i.hasNext();)
		{
			Object key = i.next();
			if (comments.get(key) != null)
				writer.write("#" + comments.get(key) + System.lineSeparator());
			// one entry stored alone, for the escaping Properties does; its date line is dropped
			Properties entry = new Properties();
			entry.put(key, get(key));
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// With a null header, the first line written is the date line, and everything after
			// the first line separator is the escaped entry.
			entry.store(bytes, null);
			String line = bytes.toString("8859_1");
			writer.write(line.substring(line.indexOf(System.lineSeparator()) + System.lineSeparator().length()));
		}
		writer.flush();
	}

	/** @return the keys in the order they were put */
	public synchronized Iterator keysInOrder()
	{
		// A copy, so the iteration is not disturbed by later put or remove calls.
		return new ArrayList(orderedKeys).iterator();
	}

	public String getProperty(String key)
	{
		String value = super.getProperty(key);
		// Trimming here applies to every typed getter that reads through getProperty.
		return (trimValues && value != null) ? value.trim() : value;
	}

	public String getProperty(String key, String defaultValue)
	{
		String value = getProperty(key);
		return (value == null) ? defaultValue : value;
	}

	/**
	 * Reads true for "true", "yes", "on" or "1" and false for "false", "no", "off" or "0"
	 * (any case); else the default.
	 */
	public boolean getBooleanProperty(String key, boolean defaultValue)
	{
		String value = getProperty(key);
		if (value == null)
			return defaultValue;
		// Trimmed whatever trimValues says. "1" and "0" are matched exactly.
		value = value.trim();
		if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes")
			|| value.equalsIgnoreCase("on") || value.equals("1"))
			return true;
		if (value.equalsIgnoreCase("false") || value.equalsIgnoreCase("no")
			|| value.equalsIgnoreCase("off") || value.equals("0"))
			return false;
		return defaultValue;
	}

	/** @return the integer value of the key, or 0 */
	public int getIntegerProperty(String key)
	{
		return getIntegerProperty(key, 0);
	}

	public int getIntegerProperty(String key, int defaultValue)
	{
		String value = getProperty(key);
		if (value == null)
			return defaultValue;
		try
		{
			// " 42 " reads as 42. A value out of int range fails to parse and gives the default.
			return Integer.parseInt(value.trim());
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}

	public long getLongProperty(String key, long defaultValue)
	{
		String value = getProperty(key);
		if (value == null)
			return defaultValue;
		try
		{
			return Long.parseLong(value.trim());
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}

	/**
	 * Reads a single character (a tab may be written "\t" in the file); else the default.
	 */
	public char getCharProperty(String key, char defaultValue)
	{
		// The untrimmed value is read so that a single space or tab stays a value. Longer values
		// are trimmed, so " ; " gives ';'.
		String value = super.getProperty(key);
		if (value != null && value.length() > 1)
			value = value.trim();
		return (value != null && value.length() == 1) ? value.charAt(0) : defaultValue;
	}
}
