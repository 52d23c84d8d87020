package com.talrabex.insight.server.usergroup;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;

import java.util.StringTokenizer;
import java.util.Vector;

/**
* An IPAddressCollection contains a collection of IPAddressRangeElements.
* One collection is a list of one or more comma-seperated range elements in
* the constructor.  When the range(s) are parsed, each can be checked for
* equality or for a given address within the range.
*/
public class IPAddressCollection
{
	public static final String ALL_IP_ADDRESSES = "0.0.0.0 - 255.255.255.255";

	/**
	 * Becomes null when parsing fails; every reader must check for null before use.
	 */
	public Vector validRanges = new Vector();


	/**
	 * Parses the given range into separate IPAddressRangeElement objects.
	 *
	 * @param  range  A list of IP address ranges seperated by commas.
	 */
	public IPAddressCollection (String range)
	{
		if (range != null)
		{
			parseIntoRangeElements(range);
		}
		else
		{
			// With a null range the list stays empty, so no address will match.
			debugOut("In constructor, range value given is NULL.");
		}
	}


	/**
	 * Parse the given list of address ranges into objects.
	 *
	 * @param  range  A list of IP address ranges seperated by commas.
	 */
	public void parseIntoRangeElements (String range)
	{
		validRanges = getParsedRangeElements(range);
	}


	/**
	 * Returns null if any range element fails to parse, so one bad entry rejects the whole list.
	 * An empty or all-whitespace string gives an empty list, not null.
	 */
	private static Vector getParsedRangeElements (String range)
	{
		Vector rangesToReturn = new Vector();

		// remove all whitespace and split into comma-separated ranges
		StringTokenizer ranges = new StringTokenizer(InsightUtilities.removeAllWhiteSpace(range), ",");

		try
		{
			while (ranges.hasMoreTokens()) // for each range to add
			{
				// determine first and last parts of the range string
				StringTokenizer rangeElements = new StringTokenizer(ranges.nextToken(), "-");
				String beginning = null;
				String end = null;

				// tokenizer throws exceptions if missing elements:
				try
				{
					// With no "-" the second token is missing, so end stays null and the element
					// matches one address. Any text after a second "-" is ignored.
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

				// add to current range list
				rangesToReturn.addElement(new IPAddressRangeElement(beginning, end));
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in parseIntoRangeElements(): " + exc);
			rangesToReturn = null;
		}

		return rangesToReturn;
	}


	/**
	 * Determines if the given string is a valid IP address range list.
	 * This list must be comma seperated ranges which are of the form
	 * 'nnn.nnn.nnn.nnn [- nnn.nnn.nnn.nnn]'. Note: that ranges need only provide a beginning,
	 * in which case the range is that single address.
	 *
	 * @param  ranges  A String range list.
	 * @return         If the given addressRange list is valid.
	 */
	public static boolean isValidIPAddressRangeList (String ranges)
	{
		// An empty string counts as valid because it parses to an empty list.
		if (getParsedRangeElements(ranges) != null)
		{
			return true;
		}
		return false;
	}


	/**
	 * Determines if the given IP address is within one of several IP address ranges.
	 *
	 * @param ipAddress	The String of a IPv4 address to check, must be four elements.
	 * @return			If the given ipAddress is valid in range.
	 */
	public boolean isIPAddressInRange (String ipAddress)
	{
		// ranges are null if they could not be parsed:
		if(validRanges == null)
		{
			// An unparseable list matches no address.
			return false;
		}

		IPAddressRangeElement e = null;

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
	 * Checks if this IP address collection matches the passed in one.
	 * @param ipac
	 * @return if the collections match.
	 */
	public boolean equals (IPAddressCollection ipac)
	{
		if (ipac == null)
		{
			return false;
		}
		else if ( (ipac.validRanges == null) && (validRanges != null) )
		{
			return false;
		}
		else if ( (ipac.validRanges == null) && (validRanges == null) )
		{
			return true;
		}
		else if ( (ipac.validRanges != null) && (validRanges != null) &&
				  (ipac.validRanges.size() == validRanges.size()) )
		{
			IPAddressRangeElement e1 = null;
			IPAddressRangeElement e2 = null;

			for (int i = 0; i < validRanges.size(); i++)
			{
				e1 = (IPAddressRangeElement)validRanges.elementAt(i);
				e2 = (IPAddressRangeElement)ipac.validRanges.elementAt(i);

				if (!e1.equals(e2))
				{
					return false;
				}
			}

			return true;
		}
		else
		{
			return false;
		}
	}


	/**
	 * Returns a description of the IPAddressCollection, in well formed
	 * address range form. Empty collection returns description 'IPAddressCollection: Ranges not valid.'
	 * @return a description of the IPAddressCollection.
	 */
	public String toString ()
	{
		// Elements are joined with ", "; an empty result, from either no ranges or a failure, is
		// replaced by the fixed message below.
		String toReturn = "";

		try
		{
			if ( (validRanges != null) && (validRanges.size() > 0) )
			{
				for(int i = 0; i < validRanges.size(); i++)
				{
					if (i > 0)
					{
						toReturn += ", ";
					}

					toReturn += (IPAddressRangeElement)validRanges.elementAt(i);
				}
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in toString(): " + exc);
			toReturn = null;
		}

		if ( (toReturn == null) || (toReturn.length() == 0) )
		{
			toReturn = "IPAddressCollection: Ranges not valid.";
		}

		return toReturn;
	}


	/////////////////////////////////debugOut /////////////////////////////////////////////////

	protected static void debugOut (String output)
	{
		Debug.debugOut("IPAddressCollection: " + output);
	}

	public static void debugOut (String output, int level)
	{
		// This prefix names IPAddressRangeElement, not IPAddressCollection.
		Debug.debugOut("IPAddressRangeElement: " + output, level);
	}
}
