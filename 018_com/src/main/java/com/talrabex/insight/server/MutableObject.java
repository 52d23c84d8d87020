package com.talrabex.insight.server;

import java.io.Serializable;

/**
 * This is a serializable holder for any object. It is compared and checked for equality only
 * through toString, so a null value reads as "null".
 */
public class MutableObject
	implements Serializable, Comparable
{
	/**
	 * Provides standard methods for logging debug (error) messages.
	 * A common "prefix" is added to every message string to make
	 * searching for class-specific output from the debug system easy.
	 * @param theMessage The debug (error) message.
	 */
	public static void debugOut(String theMessage)
	{
		debugOut(theMessage, Debug.HIGH);
	}

	/**
	 * Provides standard methods for logging debug (error) messages.
	 * @param theMessage The debug (error) message.
	 * @param debugLevelOfMessage The debug level of the message
	 */
	public static void debugOut(String theMessage, int debugLevelOfMessage)
	{
		// this prefix will make it easy to grep for errors produced from this class
	    String classPrefix = "MutableObject: ";
	    Debug.debugOut(classPrefix + theMessage, debugLevelOfMessage);
	}


	//
	// Unique ID required for a serializable class
	//
	static final long serialVersionUID = -8415627209580692662L;

	/**
	 * Default constructor.
	 */
	public MutableObject()
	{
		this(null);
	}

	/**
	 * Constructs a new MutableObject.
	 * @param objValue The object we're holding on to.
	 */
	public MutableObject(Object objValue)
	{
		// The field is cleared first so that setValue alone decides the stored value.
		objectValue = null;
		setValue(objValue);
	}

	public Object getValue()
	{
		return objectValue;
	}


	public Object setValue(Object objValue)
	{
		this.objectValue = objValue;
		return getValue();
	}

	public boolean equals(Object obj)
	{
		if (obj instanceof Comparable)
			return (compareTo((Comparable)obj) == 0);

		return super.equals(obj);
	}

	public int hashCode()
	{
		return toString().toLowerCase().hashCode();
	}

	public String toString()
	{
		// With a null value, concatenation with "" yields "null" rather than throwing.
		return getValue() + "";
	}

	/**
	 * Returns an integer representing the "alphabetical" comparison of these two objects.
	 * @param obj The object we are being compared to.
	 */
	public int compareTo(Object obj)
	{
		// Two holders whose values print the same text count as equal, even if the values have
		// different types.
		return InsightUtilities.compareStrings(toString(), obj.toString());
	}

	private Object objectValue;


// end of class
}
