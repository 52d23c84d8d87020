package com.talrabex.insight.server;

import java.io.Serializable;

/**
 * This is a serializable holder for a boolean that can be changed in place. Equality and ordering
 * come from its text form.
 */
public class MutableBoolean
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
	    String classPrefix = "MutableBoolean: ";
	    Debug.debugOut(classPrefix + theMessage, debugLevelOfMessage);
	}


	//
	// Unique ID required for a serializable class
	//
	static final long serialVersionUID = -393866134916939643L;

	/**
	 * Default constructor.
	 */
	public MutableBoolean()
	{
		this(false);
	}

	/**
	 * Constructs a new MutableBoolean.
	 * @param boolValue The boolean value we're holding on to.
	 */
	public MutableBoolean(boolean boolValue)
	{
		// The field is cleared first so that setValue alone decides the stored value.
		booleanValue = false;
		setValue(boolValue);
	}

	public boolean getValue()
	{
		return booleanValue;
	}


	public boolean setValue(boolean boolValue)
	{
		this.booleanValue = boolValue;
		return getValue();
	}

	public boolean equals(Object obj)
	{
		// Any Comparable is compared by string, so a String "true" equals a MutableBoolean holding
		// true. Non-Comparables fall back to identity.
		if (obj instanceof Comparable)
			return (compareTo((Comparable)obj) == 0);

		return super.equals(obj);
	}

	public int hashCode()
	{
		return toString().hashCode();
	}

	public String toString()
	{
		return getValue() + "";
	}

	/**
	 * Returns an integer representing the "alphabetical" comparison of these two objects.
	 * @param obj The object we are being compared to.
	 */
	public int compareTo(Object obj)
	{
		// This compares the text "true" or "false" with obj's text. A null obj throws a
		// NullPointerException.
		return InsightUtilities.compareStrings(toString(), obj.toString());
	}

	private boolean booleanValue;


// end of class
}
