package com.talrabex.insight.server;

import java.io.Serializable;

/**
 * <p>Title: MutableObject</p>
 *
 * <p>Description: To be used whenever an Object object needs to be added to a data structure,
 * and need to be able to be updated WITHOUT having to first remove it from
 * the data structure, update the value, and then re-add it to the data structure
 * or vice-versa.<br />
 * <br />
 * Note: This version IS NOT thread safe.</p>
 */
public class MutableObject implements Serializable, Comparable
{
	static final long serialVersionUID = -8415627209580692662L;

	public static void debugOut (String whatToSay)
	{
		debugOut (whatToSay, 3);

	} // end debugOut() method

	public static void debugOut (String whatToSay, int level)
	{
		Debug.debugOut ("MutableObject: " + whatToSay, level);

	} // end debugOut() method

	private Object		objectValue;

	/**
	 * Default constructor, sets the default value to null.
	 */
	public MutableObject ()
	{
		this (null);

	} // end default constructor

	/**
	 * Allocates a new MutableObject object representing the argument Object value.
	 *
	 * @param objValue		The Object value to be represented by the MutableObject.
	 */
	public MutableObject (Object objValue)
	{
		this.setValue (objValue);

	} // end constructor

	/**
	 * Returns the Object contained in this MutableObject.
	 *
	 * @return		The Object contained in this MutableObject.
	 */
	public Object getValue ()
	{
		return this.objectValue;

	} // end getValue() method

	/**
	 * Replaces the Object value contained in this MutableObject with a new Object.
	 *
	 * @param		objValue		The new Object value to replace the one currently contained
	 *									in the MutableObject object.
	 * @return		The new contained Object value.
	 */
	public Object setValue (Object objValue)
	{
		this.objectValue = objValue;
		return this.getValue ();

	} // end setValue() method

	/**
	 * Determines whether two Objects are equal or not.
	 *
	 * @return		true, if the two Object values are equal; false, otherwise.
	 */
	public boolean equals (Object obj)
	{
		if (obj instanceof Comparable) {
			return this.compareTo ((Comparable) obj) == 0;
		} else {
			return super.equals (obj);
		}

	} // end equals() method

	/**
	 * Returns a hash code that agrees with equals() for MutableObject values.
	 *
	 * @return		a hash code based on the string form of the value.
	 */
	public int hashCode ()
	{
		return this.toString ().toLowerCase ().hashCode ();

	} // end hashCode() method

	/**
	 * Returns a string representation of this Object value.
	 *
	 * @return			a string representation of this Object value.
	 */
	public String toString ()
	{
		// A null value becomes "null", so an empty MutableObject equals the String "null".
		return (this.getValue () + "");

	} // end toString() method

	/**
	 * The order follows the string forms of the two values, not any order of the values
	 * themselves.
	 */
	public int compareTo (Object obj)
	{
		return InsightUtilities.compareStrings (this.toString (), obj.toString ());

	} // end compareTo() method

} // end class MutableObject
