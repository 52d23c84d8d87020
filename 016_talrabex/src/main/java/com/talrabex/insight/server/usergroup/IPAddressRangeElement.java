package com.talrabex.insight.server.usergroup;

import com.talrabex.insight.server.Debug;

import java.net.MalformedURLException;
import java.util.StringTokenizer;

/**
 * One range: start and end given means an inclusive range; start alone means a single exact
 * address.
 */
public class IPAddressRangeElement {

    public static int DEFAULT_DEBUG_LEVEL	= 2;	//default debug level

	///Members
	public int[] startIPAddress = null;
	public int[] endIPAddress = null;

	///Constructor(s)

	/**
	 * Initialization constructor
	 * @param rangeStart The desired starting address for the range, or null if it is set in a different method.
	 * @param rangeEnd The desired ending address for the range, or null if it is set in a different method.
	 * @throws MalformedURLException If there is trouble parsing the address into int array elements,
	 * and the range will be invalid from this point on.
	 */
	public IPAddressRangeElement(String rangeStart, String rangeEnd) throws MalformedURLException
	{
		// A null or empty argument leaves that end of the range null.
		if (rangeStart != null && rangeStart.length() > 0)
			setRangeStart(rangeStart);
		if (rangeEnd != null && rangeEnd.length() > 0)
			setRangeEnd(rangeEnd);
	}

	///Setter methods

	public void setRangeStart(String rangeStart) throws MalformedURLException
	 {startIPAddress = divideIPAddress(rangeStart);}

	public void setRangeEnd(String rangeEnd) throws MalformedURLException
	{endIPAddress = divideIPAddress(rangeEnd);}


	///Static methods

	/**
	 * Divide the given IP address into an array of four int values.
	 * @param ipAddress
	 */
	public static int[] divideIPAddress(String ipAddress) throws MalformedURLException
	{
		int[] ret = new int[0];
		StringTokenizer toks = new StringTokenizer(ipAddress, ".");
		// StringTokenizer skips empty tokens, so "1..2.3.4" has three tokens and is rejected,
		// while "1.2.3.4." has four and is accepted.
		ret = new int[toks.countTokens()];

		//Quick check to make sure the number of dots is right
		if (ret.length != 4)
			throw new MalformedURLException("IP address must have 4 elements, not " + ret.length + ".");

		int count = 0;
		while (toks.hasMoreTokens())
		{
			// A non-numeric part throws NumberFormatException rather than MalformedURLException.
			ret[count] = Integer.parseInt(toks.nextToken());

			if (ret[count] < 0 || ret[count] > 255)
				throw new MalformedURLException("Invalid IP address element: " + ret[count]);

			++count;
		}

		return ret;
	}


	///Public methods


	public boolean isIPAddressInRange(String toCheck)
	 {
		try
		{
			int[] passedIn = divideIPAddress(toCheck);

			//if the end is specified, then look in between
			if (endIPAddress != null)
			{
				// If only the end is set, the null start throws inside isGreaterOrEqual and the
				// catch returns false.
				return ( isGreaterOrEqual(passedIn, startIPAddress) && isLessOrEqual(passedIn, endIPAddress) );
			}
			//if only the start is defined, then just compare it with that address
			else if (startIPAddress != null && startIPAddress.length > 0)
			{
				for (int i = 0; i < passedIn.length; i++)
				{
					if (passedIn[i] != startIPAddress[i])
						return false;
				}
			}
			else
			{
				debugOut("in isIPAddressInRange, this range element's range is invalid.");
				return false;
			}
		}
		catch (Exception x)
		{
			// Any parse failure of the checked address counts as not in range.
			debugOut("Exception in divideIPAddress(): " + x);
			return false;
		}

		return true;
	}

	/**
	 * Checks if the first array has elements that are equal to or greater than the second.
	 * @param array1
	 * @param array2
	 */
	public boolean isGreaterOrEqual(int[] array1, int[] array2)
	{
		// Arrays of different lengths never compare as greater or equal.
		if (array1.length !=  array2.length)
			return false;

		for (int i = 0; i < array1.length; i++)
		{
			if (array1[i] < array2[i])
				return false;
		}

		return true;
	}

	/**
	 * Checks if the array has elements that are equal to or less than the second.
	 * @param array1
	 * @param array2
	 */
	public boolean isLessOrEqual(int[] array1, int[] array2)
	{
		if (array1.length !=  array2.length)
			return false;

		for (int i = 0; i < array1.length; i++)
		{
			if (array1[i] > array2[i])
				return false;
		}

		return true;
	}

	public boolean equals(IPAddressRangeElement range)
	{
		if (range == null)
			return false;
		if (range.startIPAddress == null && startIPAddress != null)
			return false;
		if (range.startIPAddress == null && startIPAddress == null)
			return true;
		if (range.startIPAddress.length != startIPAddress.length)
			return false;

		for (int i = 0; i < startIPAddress.length; i++)
		{
			if (startIPAddress[i] != range.startIPAddress[i])
				return false;
		}

		if (range.endIPAddress == null && endIPAddress != null)
			return false;
		if (range.endIPAddress == null && endIPAddress == null)
			return true;
		if (range.endIPAddress.length != endIPAddress.length)
			return false;

		for (int i = 0; i < endIPAddress.length; i++)
		{
			if (endIPAddress[i] != range.endIPAddress[i])
				return false;
		}

		return true;
	}

	/**
	 * Produces "start-end" or just "start", the same form IPAddressCollection parses.
	 */
	public String toString()
	{
		StringBuffer start = new StringBuffer(20);
		StringBuffer end = new StringBuffer(20);
		StringBuffer ret = new StringBuffer(20);

		try
		{
			if (startIPAddress != null)
			{
				for (int i = 0; i < startIPAddress.length; i++)
				{
					if (i > 0)
						start.append(".");
					start.append(startIPAddress[i]);
				}
			}

			if (endIPAddress != null)
			{
				for (int i = 0; i < endIPAddress.length; i++)
				{
					if (i > 0)
						end.append(".");
					end.append(endIPAddress[i]);
				}
			}

			if (start.length() > 0)
				ret.append(start);

			if (end.length() > 0)
				ret.append('-').append(end);
		}
		catch (Exception x)
		{
			debugOut("Exception in toString(): " + x);
		}

		return ret.toString();
	}

	///Static debug methods

	protected static void debugOut(String msg)
	{
		Debug.debugOut("IPAddressRangeElement: " + msg);
	}

	public static void debugOut(String msg, int lvl)
	{
		Debug.debugOut("IPAddressRangeElement: " + msg, lvl);
	}
}
