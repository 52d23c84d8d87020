package com.talrabex.insight.server;

import java.io.Serializable;

/**
 * <p>Title: MutableLong</p>
 *
 * <p>Description: To be used whenever a Long object needs to be added to a data structure,
 * and need to be able to be updated WITHOUT having to first remove it from
 * the data structure, update the value, and then re-add it to the data structure
 * or vice-versa.<br />
 * <br />
 * Note: This version IS NOT thread safe.</p>
 */
public class MutableLong implements Serializable, Comparable
{
	static final long serialVersionUID = -4027604111724282041L;

	private long		longValue;

  /**
   * Default constructor, sets the default value to zero.
   */
  public MutableLong ()
	{
		this (0);

	} // end default constructor

	/**
	 * Allocates a new MutableLong object representing the argument long value.
	 *
	 * @param longValue		The long value to be represented by the MutableLong.
	 */
	public MutableLong (long longValue)
	{
		this.longValue = longValue;

	} // end constructor

	/**
	 * Returns the long contained in this MutableLong.
	 *
	 * @return		The long contained in this MutableLong.
	 */
	public long getValue ()
	{
		return this.longValue;

	} // end getValue() method

	/**
	 * Replaces the long value contained in this MutableLong with a new long.
	 *
	 * @param		longValue		The new long value to replace the one currently contained
	 *									in the MutableLong object.
	 * @return		The new contained long value.
	 */
	public long setValue (long longValue)
	{
		this.longValue = longValue;
		return this.getValue ();

	} // end setValue() method

	/**
	 * Adds an long to the contained long.
	 *
	 * @param		toAdd				The long to be added to the contained long.
	 * @return		The new contained long value.
	 */
	public long addToValue (long toAdd)
	{
		this.longValue += toAdd;
		return this.getValue ();

	} // end addToValue() method

	/**
	 * Determines whether two Longs are equal or not.
	 *
	 * @return		true, if the two long values are equal; false, otherwise.
	 */
	public boolean equals (Object obj)
	{
		// hashCode is derived from the contained long value, so equal instances hash alike.
		if (obj instanceof Comparable) {
			return this.compareTo ((Comparable) obj) == 0;
		} else {
			return super.equals (obj);
		}

	} // end equals() method

	/**
	 * Returns a hash code derived from the contained long value.
	 *
	 * @return		a hash code for this long value.
	 */
	public int hashCode ()
	{
		return (int) (this.longValue ^ (this.longValue >>> 32));

	} // end hashCode() method

	/**
	 * Returns a string representation of this long value.
	 *
	 * @return			a string representation of this long value.
	 */
	public String toString ()
	{
		return (this.getValue () + "");

	} // end toString() method

	public int compareTo (Object obj)
	{
		if (obj instanceof MutableLong) {
			long otherValue = ((MutableLong) obj).getValue ();
			// Uses explicit comparison instead of subtraction, which could overflow for long
			// values.
			return (this.getValue () < otherValue) ? -1 : ((this.getValue () == otherValue) ? 0 : 1);
		} else {
			return InsightUtilities.compareStrings (this.toString (), obj.toString ());
		}

	} // end compareTo() method

} // end class MutableLong
