package com.talrabex.insight.server;

import java.io.Serializable;

/**
 * This is a serializable, mutable long holder. Its hashCode follows the held value, as equals does.
 */
public class MutableLong
	implements Serializable, Comparable
{
	//
	// Unique ID required for a serializable class
	//
	static final long serialVersionUID = -4027604111724282041L;

	/**
	 * Default constructor.
	 */
	public MutableLong()
	{
		this(0);
	}

	/**
	 * Constructs a new MutableLong.
	 * @param longValue The long value we're holding on to.
	 */
	public MutableLong(long longValue)
	{
		this.longValue = longValue;
	}

	public long getValue()
	{
		return longValue;
	}

	public long setValue(long longValue)
	{
		this.longValue = longValue;
		return getValue();
	}

	public long addToValue(long toAdd)
	{
		longValue += toAdd;
		return getValue();
	}

	public boolean equals(Object obj)
	{
		// A non-MutableLong Comparable is compared by its text.
		if (obj instanceof Comparable)
			return (compareTo((Comparable)obj) == 0);

		return super.equals(obj);
	}

	public int hashCode()
	{
		return (int)(longValue ^ (longValue >>> 32));
	}

	public String toString()
	{
		return getValue() + "";
	}

	/**
	 * Compares numerically against another MutableLong, otherwise
	 * returns the "alphabetical" comparison of the two string forms.
	 * @param obj The object we are being compared to.
	 */
	public int compareTo(Object obj)
	{
		if (obj instanceof MutableLong)
		{
			// The values are compared directly, so large differences keep their order.
			long other = ((MutableLong)obj).getValue();
			return (getValue() < other) ? -1 : ((getValue() == other) ? 0 : 1);
		}

		return InsightUtilities.compareStrings(toString(), obj.toString());
	}

	private long longValue = 0L;


// end of class
}
