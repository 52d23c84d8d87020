package com.talrabex.insight.server.usergroup;

import com.talrabex.insight.server.Debug;

import java.net.MalformedURLException;
import java.util.StringTokenizer;

/**
* An IPAddressRangeElement is a range of IP addresses.  One element is a single
* range.  It refers to one of the comma-seperated ranges in the original
* collection string.  When a range is parsed, it can then be checked for
* equality with another element, or if a given address falls within this
* range.
*/

public class IPAddressRangeElement
{
	public static int DEFAULT_DEBUG_LEVEL = 2;

	/**
	 * Each is null or exactly four octets in 0..255; a null start or end means that part was
	 * missing or empty.
	 */
	public int[] startIPAddress = null;
	public int[] endIPAddress = null;


	/**
	 * Parses the range and stores the range what was given.
	 *
	 * @param startIPAddress  The String of a IPv4 address to start range element, must be four elements.
	 * @param endIPAddress
	 */
	public IPAddressRangeElement (String startIPAddress, String endIPAddress)
		throws MalformedURLException
	{
		// An empty or null start leaves startIPAddress null; such an element matches nothing.
		if ( (startIPAddress != null) && (startIPAddress.length() > 0))
		{
			setRangeStart(startIPAddress);
		}

		if ( (endIPAddress != null) && (endIPAddress.length() > 0))
		{
			setRangeEnd(endIPAddress);
		}
	}


	/**
	 * Sets the starting IP address in this range
	 *
	 * @param startAddress
	 * @exception MalformedURLException If the start address is not a valid IPv4 address
	 */
	public void setRangeStart (String startAddress)
		throws MalformedURLException
	{
		startIPAddress = divideIPAddress(startAddress);
	}


	/**
	 * Sets the ending IP address in this range
	 *
	 * @param endAddress
	 * @exception MalformedURLException If the end address is not a valid IPv4 address
	 */
	public void setRangeEnd (String endAddress)
		throws MalformedURLException
	{
		endIPAddress = divideIPAddress(endAddress);
	}


	/**
	 * Parse a single IP address into its four constituent elements
	 *
	 * @param dotAddress  A string representation of an IPv4 address
	 * @return            The array of dot-separated address values
	 * @exception MalformedURLException If the address is not a valid IPv4 address or does not contain exactly 4 elements
	 */
	public static int[] divideIPAddress (String dotAddress)
		throws MalformedURLException
	{
		// The dot count is checked before any parsing, so "1.2.3" fails on the count.
		// Integer.parseInt throws NumberFormatException, not MalformedURLException, for
		// non-numeric octets, and "-1" is rejected by the range check.
		int[] dividedIP = new int[0];
		int element = 0;
		StringTokenizer st = new StringTokenizer(dotAddress, ".");
		int index = 0;

		dividedIP = new int[st.countTokens()];

		if (dividedIP.length != 4)
		{
			throw new MalformedURLException("IP address must have 4 elements, not " + dividedIP.length + ".");
		}

		while (st.hasMoreTokens())
		{
			element = Integer.parseInt(st.nextToken());

			// check if the number is outside of valid IP address range:
			if (element < 0 || element > 255)
			{
				throw new MalformedURLException("Invalid IP address element: " + element);
			}

			dividedIP[index] = element;
			index++;
		}

		return dividedIP;
	}


	/**
	 * Determines if the given IP address is within this IP address range.
	 *
	 * @param ipAddress	The String of a IPv4 address to check, must be four elements.
	 * @return			If the given ipAddress is valid in range.
	 */
	public boolean isIPAddressInRange (String ipAddress)
	{
		try
		{
			int[] ip = divideIPAddress(ipAddress);

			// case: beginning and end of address range
			if(endIPAddress != null)
			{
				return (isGreaterOrEqual(ip, startIPAddress) &&
						isLessOrEqual(ip, endIPAddress));
			}
			// case: single address, must match exactly:
			else if ( (startIPAddress != null) && (startIPAddress.length > 0) )
			{
				// With no end, the address must equal the start in all four octets.
				for(int i = 0; i < ip.length; i++)
				{
					if(ip[i] != startIPAddress[i])
					{
						return false;
					}
				}

				return true;
			}
			else
			{
				debugOut("in isIPAddressInRange, this range element's range is invalid.");
				return false;
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in divideIPAddress(): " + exc);
			return false;
		}
	}


	/**
	 * Check if dotAddress1 is greater or equal to dotAddress2, comparing octets in order.
	 *
	 * @param dotAddress1
	 * @param dotAddress2
	 */
	public boolean isGreaterOrEqual (int[] dotAddress1, int[] dotAddress2)
	{
		// Arrays of unequal length are never in order.
		if (dotAddress1.length != dotAddress2.length)
		{
			return false;
		}

		for(int i = 0 ; i < dotAddress1.length; i ++)
		{
			if(dotAddress1[i] != dotAddress2[i])
			{
				return dotAddress1[i] > dotAddress2[i];
			}
		}

		return true;
	}


	/**
	 * Check if dotAddress1 is less or equal to dotAddress2, comparing octets in order.
	 *
	 * @param dotAddress1
	 * @param dotAddress2
	 */
	public boolean isLessOrEqual (int[] dotAddress1, int[] dotAddress2)
	{
		if (dotAddress1.length != dotAddress2.length)
		{
			return false;
		}

		for (int i = 0; i < dotAddress1.length; i ++)
		{
			if (dotAddress1[i] != dotAddress2[i])
			{
				return dotAddress1[i] < dotAddress2[i];
			}
		}

		return true;
	}


	/**
	 * Checks if this IPAddressRangeElement instance matches the passed in IPAddressRangeElement
	 *
	 * @param ipare
	 */
	public boolean equals (IPAddressRangeElement ipare)
	{
		boolean result = false;

		if (ipare == null)
		{
			return false;
		}
		else if ( (ipare.startIPAddress == null) != (startIPAddress == null) )
		{
			return false;
		}
		else if ( (ipare.startIPAddress == null) && (startIPAddress == null) )
		{
			return true;
		}
		else
		{
			// A one-sided null start is already handled above, so here both starts are non-null.
			if (ipare.startIPAddress.length != startIPAddress.length)
			{
				return false;
			}
			else
			{
				for (int i = 0; i < startIPAddress.length; i++)
				{
					if (startIPAddress[i] != ipare.startIPAddress[i])
					{
						return false;
					}
				}
			}
		}

		//we have a match in the start address, time to compare the end address

		if ( (ipare.endIPAddress == null) != (endIPAddress == null) )
		{
			return false;
		}
		else if ( (ipare.endIPAddress == null) && (endIPAddress == null) )
		{
			return true;
		}
		else
		{
			// A one-sided null end is already handled above, so here both ends are non-null.
			if (ipare.endIPAddress.length != endIPAddress.length)
			{
				return false;
			}
			else
			{
				for (int i = 0; i < endIPAddress.length; i++)
				{
					if (endIPAddress[i] != ipare.endIPAddress[i])
					{
						return false;
					}
				}
			}
		}

		return true;
	}


	/**
	 * Returns the string description of this IP address range element.
	 *
	 * @returns The string network address
	 */
	public String toString ()
	{
	StringBuffer toReturn = new StringBuffer(20);
	StringBuffer startAddressString = new StringBuffer(20);
	StringBuffer endAddressString = new StringBuffer(20);

		try
		{
			if(startIPAddress != null)
			{
				for (int i = 0; i < startIPAddress.length; i ++)
				{
					if(i > 0)
					{
						startAddressString.append(".");
					}

					startAddressString.append(startIPAddress[i]);
				}
			}

			if(endIPAddress != null)
			{
				for (int i = 0; i < endIPAddress.length; i ++)
				{
					if(i > 0)
					{
						endAddressString.append(".");
					}

					endAddressString.append(endIPAddress[i]);
				}
			}

			if(startAddressString.length() > 0)
			{
				toReturn.append(startAddressString);
			}

			if(endAddressString.length() > 0)
			{
				// Produces "a.b.c.d" or "a.b.c.d-e.f.g.h", with no spaces, unlike the input
				// format.
				toReturn.append('-');
				toReturn.append(endAddressString);
			}

		}
		catch (Exception exc)
		{
			debugOut("Exception in toString(): " + exc);
		}

		return toReturn.toString();
	}


	/////////////////////////////////debugOut /////////////////////////////////////////////////

	protected static void debugOut (String output)
	{
		Debug.debugOut("IPAddressRangeElement: " + output);
	}

	public static void debugOut (String output, int level)
	{
		Debug.debugOut("IPAddressRangeElement: " + output, level);
	}
}
