package com.talrabex.insight.server;

import java.io.Serializable;

/**
 * <p>Title: MutableBoolean</p>
 *
 * <p>Description: To be used whenever a Boolean object needs to be added to a data structure,
 * and need to be able to be updated WITHOUT having to first remove it from
 * the data structure, update the value, and then re-add it to the data structure
 * or vice-versa.</p>
 */
public class MutableBoolean implements Serializable, Comparable
{
	static final long serialVersionUID = -393866134916939643L;

	public static void debugOut (String whatToSay)
	{
		debugOut (whatToSay, 3);

	} // end debugOut() method

	public static void debugOut (String whatToSay, int level)
	{
		Debug.debugOut ("MutableBoolean: " + whatToSay, level);

	} // end debugOut() method

	private boolean		booleanValue;

  /**
   * Default constructor, sets the default value to false.
   */
	public MutableBoolean ()
	{
		this (false);

	} // end default constructor

	/**
	 * Allocates a new MutableBoolean object representing the argument boolean value.
	 *
	 * @param booleanValue		The boolean value to be represented by the MutableBoolean.
	 */
	public MutableBoolean (boolean booleanValue)
	{
		this.setValue (booleanValue);

	} // end constructor

	/**
	 * Returns the boolean contained in this MutableBoolean.
	 *
	 * @return		The boolean contained in this MutableBoolean.
	 */
	public boolean getValue ()
	{
		return this.booleanValue;

	} // end getValue() method

	/**
	 * Replaces the boolean value contained in this MutableBoolean with a new boolean.
	 *
	 * @param		booleanValue		The new boolean value to replace the one currently contained
	 *									in the MutableBoolean object.
	 * @return		The new contained boolean value.
	 */
	public boolean setValue (boolean booleanValue)
	{
		this.booleanValue = booleanValue;
		return this.getValue ();

	} // end setValue() method

	/**
	 * Determines whether the string forms of the two values are equal.
	 *
	 * @return		true, if the two boolean values are equal; false, otherwise.
	 */
	public boolean equals (Object obj)
	{
		// Any Comparable compares by string form, so a String "true" equals a MutableBoolean
		// holding true.
		if (obj instanceof Comparable) {
			return this.compareTo ((Comparable) obj) == 0;
		} else {
			return super.equals (obj);
		}

	} // end equals() method

	/**
	 * Returns a hash code based on the string form of the boolean value.
	 *
	 * @return		a hash code consistent with equals().
	 */
	public int hashCode ()
	{
		return this.toString ().hashCode ();

	} // end hashCode() method

	/**
	 * Returns a string representation of this boolean value.
	 *
	 * @return			a string representation of this boolean value.
	 */
	public String toString ()
	{
		return (this.getValue () + "");

	} // end toString() method

	public int compareTo (Object obj)
	{
		// Throws NullPointerException on a null argument.
		return InsightUtilities.compareStrings (this.toString (), obj.toString ());

	} // end compareTo() method

} // end class MutableBoolean
