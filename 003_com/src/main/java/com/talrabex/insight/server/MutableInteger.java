package com.talrabex.insight.server;

import java.io.Serializable;

/**
 * <p>Title: MutableInteger</p>
 *
 * <p>Description: To be used whenever an Integer object needs to be added to a data structure,
 * and need to be able to be updated WITHOUT having to first remove it from
 * the data structure, update the value, and then re-add it to the data structure
 * or vice-versa.<br />
 * <br />
 * Note: This version IS NOT thread safe.</p>
 */
public class MutableInteger implements Serializable, Comparable
{
	static final long serialVersionUID = -4958252860521817604L;

	public static void debugOut (String whatToSay)
	{
		debugOut (whatToSay, 3);

	} // end debugOut() method

	public static void debugOut (String whatToSay, int level)
	{
		Debug.debugOut ("MutableInteger: " + whatToSay, level);

	} // end debugOut() method

	private int		intValue;

  /**
   * Default constructor, sets the default value to zero.
   */
	public MutableInteger ()
	{
		this (0);

	} // end default constructor

	/**
	 * Allocates a new MutableInteger object representing the argument integer value.
	 *
	 * @param intValue		The integer value to be represented by the MutableInteger.
	 */
	public MutableInteger (int intValue)
	{
		this.intValue = intValue;

	} // end constructor

	/**
	 * Returns the integer contained in this MutableInteger.
	 *
	 * @return		The integer contained in this MutableInteger.
	 */
	public int getValue ()
	{
		return this.intValue;

	} // end getValue() method

	/**
	 * Replaces the integer value contained in this MutableInteger with a new integer.
	 *
	 * @param		intValue		The new integer value to replace the one currently contained
	 *									in the MutableInteger object.
	 * @return		The new contained integer value.
	 */
	public int setValue (int intValue)
	{
		this.intValue = intValue;
		return this.getValue ();

	} // end setValue() method

	/**
	 * Adds an integer to the contained integer.
	 *
	 * @param		toAdd				The integer to be added to the contained integer.
	 * @return		The new contained integer value.
	 */
	public int addToValue (int toAdd)
	{
		this.intValue += toAdd;
		return this.getValue ();

	} // end addToValue() method

	/**
	 * Determines whether two Integers are equal or not.
	 *
	 * @return		true, if the two integer values are equal; false, otherwise.
	 */
	public boolean equals (Object obj)
	{
		// Any Comparable counts, so the String "5" equals a MutableInteger of 5, while that
		// string's hashCode differs.
		if (obj instanceof Comparable) {
			return this.compareTo ((Comparable) obj) == 0;
		} else {
			return super.equals (obj);
		}

	} // end equals() method

	/**
	 * Overrides the Object.hashCode() method so that it returns the same
	 * value as the hashCode() method of java.lang.Integer.
	 *
	 * @return		The contained integer value.
	 */
	public int hashCode ()
	{
		// Matches Integer's hashCode, but an Integer is not a MutableInteger, so equality with it
		// falls back to comparing strings.
		return this.intValue;

	} // end hashCode() method

	/**
	 * Returns a string representation of this integer value.
	 *
	 * @return			a string representation of this integer value.
	 */
	public String toString ()
	{
		return (this.getValue () + "");

	} // end toString() method

	public int compareTo (Object obj)
	{
		if (obj instanceof MutableInteger) {
			// The subtraction can overflow. For example, Integer.MIN_VALUE minus 1 wraps to a
			// positive result and gives the wrong sign.
			return this.getValue () - ((MutableInteger) obj).getValue ();
		} else {
			// Non-MutableInteger values compare by their string forms, not by number.
			return InsightUtilities.compareStrings (this.toString (), obj.toString ());
		}

	} // end compareTo() method

} // end class MutableInteger
