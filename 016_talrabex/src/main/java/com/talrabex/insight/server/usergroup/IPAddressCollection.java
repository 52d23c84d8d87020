/*
 * Parses a comma-separated list of IPv4 ranges into IPAddressRangeElement objects and answers
 * whether an address falls inside any of them. Each comma token is split on "-" into a start and
 * an optional end. One bad token makes the whole parse yield null, so a null validRanges marks
 * invalid input and every lookup then returns false. Equality and text output both walk the same
 * element list in order.
 */
package com.talrabex.insight.server.usergroup;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;

import java.util.StringTokenizer;
import java.util.Vector;

public class IPAddressCollection {

	///Statics
	public static final String ALL_IP_ADDRESSES = "0.0.0.0 - 255.255.255.255";

	///Members
	public Vector validRanges = new Vector();

	///Constructor(s)

	public IPAddressCollection(String rangeText)
	{
		if (rangeText != null)
		{
			parseIntoRangeElements(rangeText);
		}
		else
		{
			debugOut("In constructor, range value given is NULL.");
		}
	}

	///Public methods

	public void parseIntoRangeElements(String ranges)
	{
		validRanges = getParsedRangeElements(ranges);
	}

	///Static methods

	private static Vector getParsedRangeElements(String ranges)
	{
		Vector elements = new Vector();
		StringTokenizer rangeToks = new StringTokenizer(InsightUtilities.removeAllWhiteSpace(ranges), ",");

		try
		{
			while (rangeToks.hasMoreTokens())
			{
				//first token is the start range and the seond token (if any) is end range.
				StringTokenizer startAndEndToks = new StringTokenizer(rangeToks.nextToken(), "-");

				String start = null;
				String end = null;

				//get the start range
				try { start = startAndEndToks.nextToken(); } catch (Exception x) { start = null; }
				//get the end range
				try { end = startAndEndToks.nextToken(); } catch (Exception x) { end = null; }

				// The constructor throws unless each address has four parts between 0 and 255, and
				// the catch below then discards the whole list.
				elements.addElement(new IPAddressRangeElement(start, end)); //Will throw error if data is invalid.
			}
		}
		catch (Exception x)
		{
			debugOut("Exception in parseIntoRangeElements(): " + x);
			// Null rather than the partial list, so isValidIPAddressRangeList can tell that
			// parsing failed.
			elements = null;
		}

		return elements;
	}

	public static boolean isValidIPAddressRangeList(String rangeText)
	{
		return (getParsedRangeElements(rangeText) != null);
	}

	/**
	 * Check if the given IP address is within the ranges in use for this collection
	 */
	public boolean isIPAddressInRange(String address)
	{
		// A failed parse left no ranges, so no address is allowed.
		if (validRanges == null)
			return false;

		for (int i = 0; i < validRanges.size(); i++)
		{
			if (((IPAddressRangeElement)validRanges.elementAt(i)).isIPAddressInRange(address))
				return true;
		}

		return false;
	}

	public boolean equals(IPAddressCollection ipAddrCollect)
	{
		if (ipAddrCollect == null)
			return false;

		if (ipAddrCollect.validRanges == null && validRanges != null)
			return false;
		if (ipAddrCollect.validRanges == null && validRanges == null)
			return true;

		if (ipAddrCollect.validRanges != null && validRanges != null && ipAddrCollect.validRanges.size() == validRanges.size())
		{
			for (int i = 0; i < validRanges.size(); i++)
			{
				// Compared pairwise by index, so "a,b" and "b,a" count as different.
				if (!((IPAddressRangeElement)validRanges.elementAt(i)).equals((IPAddressRangeElement)ipAddrCollect.validRanges.elementAt(i)))
					return false;
			}

			return true;
		}
		return false;
	}

	public String toString()
	{
		String ret = "";

		try
		{
			if (validRanges != null && validRanges.size() > 0)
			{
				for (int i = 0; i < validRanges.size(); i++)
				{
					if (i > 0)
						ret += ", ";

					ret += (IPAddressRangeElement)validRanges.elementAt(i);
				}
			}
		}
		catch (Exception x)
		{
			debugOut("Exception in toString(): " + x);
			ret = null;
		}

		// An empty collection and an element that fails to print both give this same text.
		if (ret == null || ret.length() == 0)
			ret = "IPAddressCollection: Ranges not valid.";

		return ret;
	}

	protected static void debugOut(String msg)
	{
		Debug.debugOut("IPAddressCollection: " + msg);
	}

	public static void debugOut(String msg, int lvl)
	{
		Debug.debugOut("IPAddressRangeElement: " + msg, lvl);
	}
}
