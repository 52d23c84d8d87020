/*
 * Parses a comma-separated list of IPv4 ranges into IPAddressRangeElement objects and answers
 * whether an address falls in any of them. The constructor or parseIntoRangeElements fills
 * validRanges through getParsedRangeElements, and isIPAddressInRange then asks each element in
 * turn. A parse failure leaves validRanges null, so every lookup returns false and toString
 * reports the ranges as not valid.
 */
package com.talrabex.insight.server.usergroup;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;

import java.util.StringTokenizer;
import java.util.Vector;

public class IPAddressCollection
{
	public Vector validRanges = new Vector();
	public static final String ALL_IP_ADDRESSES = "0.0.0.0 - 255.255.255.255";

	/**
	 * A null range keeps the empty initial Vector, so no address will match.
	 */
	public IPAddressCollection(String range)
	{
		if (range != null)
		{
			parseIntoRangeElements(range);
		}
		else
		{
			debugOut("In constructor, range value given is NULL.");
		}
	}

	public void parseIntoRangeElements(String range)
	{
		validRanges = getParsedRangeElements(range);
	}

	private static Vector getParsedRangeElements(String range)
	{
		Vector rangesToReturn = new Vector();

		StringTokenizer ranges = new StringTokenizer(InsightUtilities.removeAllWhiteSpace(range), ",");

		try
		{
			while(ranges.hasMoreTokens())
			{
				StringTokenizer rangeElements = new StringTokenizer(ranges.nextToken(), "-");

				String beginning = null;
				String end = null;

				// A token with no "-" part throws NoSuchElementException on nextToken; catching it
				// here turns the missing side into null rather than failing the whole list.
				try
				{
					beginning = rangeElements.nextToken();
				}
				catch (Exception exc)
				{
					beginning = null;
				}

				try
				{
					end = rangeElements.nextToken();
				}
				catch (Exception exc)
				{
					end = null;
				}

				rangesToReturn.addElement(new IPAddressRangeElement(beginning, end));
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in parseIntoRangeElements(): " + exc);
			// Any bad element, such as an octet over 255 or a non-numeric part, discards the whole
			// list by returning null.
			rangesToReturn = null;
		}

		return rangesToReturn;
	}

	//Used to check new/changed ip addresses
	public static boolean isValidIPAddressRangeList(String ranges)
	{
		// An empty string parses to an empty list rather than null, so it passes this check yet
		// matches no address.
		if (getParsedRangeElements(ranges) != null)
		{
			return true;
		}

		return false;
	}


	public boolean isIPAddressInRange(String ipAddress)
	{
		if(validRanges == null)
		{
			return false;
		}

		IPAddressRangeElement e;
		for(int i = 0; i < validRanges.size(); i++)
		{
			e = (IPAddressRangeElement)validRanges.elementAt(i);

			if (e.isIPAddressInRange(ipAddress))
			{
				return true;
			}
		}

		return false;
	}

/**
 * Takes an IPAddressCollection parameter, so it overloads rather than overrides Object.equals;
 * elements are compared by position, so the same ranges listed in another order are unequal.
 */
public boolean equals(IPAddressCollection ipac)
{
	if(ipac==null)
	{
		return false;
	}

	if((ipac.validRanges==null) && (validRanges!=null))
	{
		return false;
	}
	else if ((ipac.validRanges==null) && (validRanges==null))
	{
		return true;
	}

	if((ipac.validRanges==null) || (validRanges==null) || 
	(ipac.validRanges.size()!=validRanges.size()))
	{
		return false;
	}
	IPAddressRangeElement e1, e2;
	for(int i = 0; i < validRanges.size(); i++)
	{
		e1 = (IPAddressRangeElement)validRanges.elementAt(i);
		e2 = (IPAddressRangeElement)ipac.validRanges.elementAt(i);
		
		if(!e1.equals(e2))
		{
			return false;
		}
	}
	return true;
}

public String toString()
{
	String toReturn = "";

	try
	{
		if((validRanges != null) && (validRanges.size() > 0))
		{
			for(int i = 0; i < validRanges.size(); i++)
			{
				if(i > 0)
				{
					toReturn = toReturn + ", ";
				}

				toReturn = toReturn + (IPAddressRangeElement)validRanges.elementAt(i);
			}
		}
	}
	catch(Exception exc)
	{
		debugOut("Exception in toString(): " + exc);
		toReturn = null;
	}

	if((toReturn == null) || (toReturn.length() == 0))
	{
		toReturn = "IPAddressCollection: Ranges not valid.";
	}

	return toReturn;
}

   	protected static void debugOut(String output)
	{
		Debug.debugOut("IPAddressCollection: " + output);
	}
	
	public static void debugOut(String output, int level)
	{
		Debug.debugOut("IPAddressRangeElement: " + output,level);
	}
}
