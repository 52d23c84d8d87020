package com.talrabex.insight.server;

import java.io.Serializable;

/**
 * This is a serializable, mutable int holder. Its hashCode is the value itself, so changing the
 * value while it is a hash key loses the entry.
 */
public class MutableInteger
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
	    String classPrefix = "MutableInteger: ";
	    Debug.debugOut(classPrefix + theMessage, debugLevelOfMessage);
	}


	//
	// Unique ID required for a serializable class
	//
	static final long serialVersionUID = -4958252860521817604L;

	/**
	 * Default constructor.
	 */
	public MutableInteger()
	{
		this(0);
	}

	/**
	 * Constructs a new MutableInteger.
	 * @param intValue The integer value we're holding on to.
	 */
	public MutableInteger(int intValue)
	{
		this.intValue = intValue;
	}

	public int getValue()
	{
		return intValue;
	}

	public int setValue(int intValue)
	{
		this.intValue = intValue;
		return getValue();
	}

	public int addToValue(int toAdd)
	{
		// Addition wraps on int overflow without any error.
		intValue += toAdd;
		return getValue();
	}

	public boolean equals(Object obj)
	{
		// A MutableInteger compares numerically. Any other Comparable, such as the String "5", is
		// compared by its text.
		if (obj instanceof Comparable)
			return (compareTo((Comparable)obj) == 0);

		return super.equals(obj);
	}

	public int hashCode()
	{
		return intValue;
	}

	public String toString()
	{
		return getValue() + "";
	}

	/**
	 * Compares numerically against another MutableInteger, otherwise
	 * returns the "alphabetical" comparison of the two string forms.
	 * @param obj The object we are being compared to.
	 */
	public int compareTo(Object obj)
	{
		if (obj instanceof MutableInteger)
		{
			// Subtraction can overflow for values far apart, for example MAX_VALUE minus -1 comes
			// out negative, which gives a wrong sign.
			return (getValue()) - (((MutableInteger)obj).getValue());
		}

		// Other types are compared by string form, so 10 sorts before 9 here.
		return InsightUtilities.compareStrings(toString(), obj.toString());
	}

	private int intValue = 0;


// end of class
}
