package com.talrabex.insight.core.util;

import java.io.Serializable;
import java.util.StringTokenizer;

/**
* Represents a delimited from:to integer range as an object and disaggregates
* a text stream.
*/
public class IntegerRange implements Serializable
{
	static final long serialVersionUID = -4947768924129070744L;

	/**
	* The IntegerRange's min value.
	* @serial
	*/
	protected int minValue;

	/**
	* The IntegerRange's max value.
	* @serial
	*/
	protected int maxValue;

	/**
	* Retrieves a IntegerRange from the given text stream.
	* @param intRangeStr a text stream which represents the IntegerRange
	*/
	public static IntegerRange getIntegerRange (String intRangeStr)
	{
		IntegerRange iRange = null;

		if ( intRangeStr != null && intRangeStr.length() > 0)
		{
			try
			{
				// split into min and max values
				StringTokenizer st = new StringTokenizer (intRangeStr, ": \t\n\r\f");

				// get minValue
				if (st.hasMoreTokens())
				{
					int minValue = Integer.parseInt (st.nextToken());

					// get maxValue
					if (st.hasMoreTokens())
					{
						// Tokens after the second are ignored, so "1:2:3" gives 1:2.
						int maxValue = Integer.parseInt (st.nextToken());
						//create object with values
						iRange = new IntegerRange(minValue, maxValue);
					}
				}
			}
			catch (Exception exc)
			{
				// not a valid range
			}

		}

		// Null for a null or empty string, a single number, or any token that is not an integer.
		return iRange;
	}

	/**
	* Constructs the IntegerRange from the given bounds, swapping them if
	* min is greater than max.
	*/
	public IntegerRange(int min, int max)
	{
		minValue = min;
		maxValue = max;

		// Bounds are swapped so that min <= max; new IntegerRange(9, 2) gives 2:9.
		if (minValue > maxValue)
		{
			int temp = minValue;
			minValue = maxValue;
			maxValue = temp;
		}
	}

	/**
	* Return true if the supplied value is w/in this range. Inclusive.
	* @param intValue the value to check
	* @return true if the value lies within the current IntegerRange
	*/
	public boolean isWithinRange (int intValue)
	{
		return intValue >= this.minValue && intValue <= this.maxValue;
	}

	/**
	* Create a textual representation of this IntegerRange
	* @return string with integer:integer representing the IntegerRange
	*/
	public String toString()
	{
		return "" + this.minValue + ":" + this.maxValue;
	}

	/**
	* Get the IntegerRange's min value
	* @return the range's min
	*/
	public int getMinValue()
	{
		return this.minValue;
	}

	/**
	* Set the IntegerRange's min value.
	* @param minValue the new min value
	*/
	public void setMinValue( int minValue )
	{
		// The setters do not re-order, so they can leave min greater than max, and isWithinRange
		// is then false for every value.
		this.minValue = minValue;
	}

	/**
	* Get the IntegerRange's max value
	* @return the range's max
	*/
	public int getMaxValue()
	{
		return this.maxValue;
	}

	/**
	* Set the IntegerRange's max value.
	* @param maxValue the new max value
	*/
	public void setMaxValue( int maxValue )
	{
		this.maxValue = maxValue;
	}

} // end of IntegerRange
