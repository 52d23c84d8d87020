/*
 * Holds one inclusive IPv4 range, or a single address when only the start is given, as arrays of
 * four octets. divideIPAddress parses and checks dotted strings for both the stored bounds and the
 * address being tested, and isIPAddressInRange combines the octet-wise isGreaterOrEqual and
 * isLessOrEqual comparisons. toString writes the bounds back in the "start-end" form that
 * IPAddressCollection parses.
 */
package com.talrabex.insight.server.usergroup;

import com.talrabex.insight.server.Debug;

import java.net.MalformedURLException;
import java.util.StringTokenizer;

public class IPAddressRangeElement
{
	/**
	 * Each bound stays null until set, and otherwise has exactly four values from 0 to 255 as
	 * enforced by divideIPAddress.
	 */
	public int[] startIPAddress = null;
public int[] endIPAddress = null;
public static int DEFAULT_DEBUG_LEVEL = 2;

public IPAddressRangeElement(String startIPAddress, String endIPAddress) throws MalformedURLException
{
	// A null or empty side leaves that bound null; a null end marks the element as a single
	// address.
	if((startIPAddress != null) && (startIPAddress.length() > 0))
	{
		setRangeStart(startIPAddress);
	}

	if((endIPAddress != null) && (endIPAddress.length() > 0))
	{
		setRangeEnd(endIPAddress);
	}
}

public void setRangeStart(String startAddress) throws MalformedURLException
{
	startIPAddress = divideIPAddress(startAddress);
}

public void setRangeEnd(String endAddress) throws MalformedURLException
{
	endIPAddress = divideIPAddress(endAddress);
}

public static int[] divideIPAddress(String dotAddress) throws MalformedURLException
{
	int[] dividedIP = new int[0];

	StringTokenizer st = new StringTokenizer(dotAddress, ".");
	int index = 0;

	// The token count is checked before any parsing, so "10.0.0" fails with "must have 4 elements,
	// not 3." A non-numeric octet makes Integer.parseInt throw NumberFormatException, which is
	// unchecked and not wrapped in MalformedURLException.
	dividedIP = new int[st.countTokens()];
	if(dividedIP.length != 4)
	{
		throw new MalformedURLException("IP address must have 4 elements, not " + dividedIP.length + ".");
	}

	while(st.hasMoreTokens())
	{
		int element = Integer.parseInt(st.nextToken());
		if((element < 0) || (element > 255))
		{
			throw new MalformedURLException("Invalid IP address element: " + element);
		}

		dividedIP[index] = element;
		index++;
	}
     
	return dividedIP;
}

public boolean isIPAddressInRange(String ipAddress)
{
	try
	{
		int[] ip = divideIPAddress(ipAddress);

		if(endIPAddress != null)
		{
			return ( isGreaterOrEqual(ip, startIPAddress) && isLessOrEqual(ip, endIPAddress) );
		}
		else if (startIPAddress != null && startIPAddress.length > 0)
		{
			// Without an end bound the address must equal the start octet for octet.
			for(int i = 0; i < ip.length; i++)
			{
				if(ip[i] != startIPAddress[i])
				{
					return false;
				}
			}

			return true;
		}

		debugOut("in isIPAddressInRange, this range element's range is invalid.");
		return false;
	}
	catch(Exception exc)
	{
		// Any exception, including one from a malformed ipAddress, makes the answer false instead
		// of propagating.
		debugOut("Exception in divideIPAddress(): " + exc);

		return false;
	}
}

public boolean isGreaterOrEqual(int[] dotAddress1, int[] dotAddress2)
{
	if(dotAddress1.length != dotAddress2.length)
	{
		return false;
	}

	// the first differing element decides the order
	for(int i = 0; i < dotAddress1.length; i++)
	{
		if(dotAddress1[i] < dotAddress2[i])
		{
			return false;
		}
		if(dotAddress1[i] > dotAddress2[i])
		{
			return true;
		}
	}

	return true;
}

/**
 * Mirror of isGreaterOrEqual with the comparisons reversed, so equal arrays again return true;
 * arrays of different lengths return false.
 */
public boolean isLessOrEqual(int[] dotAddress1, int[] dotAddress2)
{
	if( dotAddress1.length != dotAddress2.length)
	{
		return false;
	}

	// the first differing element decides the order
	for(int i = 0; i < dotAddress1.length; i++)
	{
		if(dotAddress1[i] > dotAddress2[i])
		{
			return false;
		}
		if(dotAddress1[i] < dotAddress2[i])
		{
			return true;
		}
	}

	return true;
}

/**
 * Overloads rather than overrides Object.equals. Starts are compared first; when both starts are
 * null the elements count as equal without the ends being checked, otherwise the ends must be both
 * null or match octet for octet.
 */
public boolean equals(IPAddressRangeElement ipare)
{
	boolean result = false;

	if(ipare == null)
	{
		return false;
	}

	if((ipare.startIPAddress == null) && (startIPAddress != null))
	{
		return false;
	}
	else if((ipare.startIPAddress == null) && (startIPAddress == null))
	{
		return true;
	}
	else if(ipare.startIPAddress.length != startIPAddress.length)
	{
		return false;
	}
	else
	{
		for(int i = 0; i < startIPAddress.length; i++)
		{
			if(startIPAddress[i] != ipare.startIPAddress[i])
			{
				return false;
			}
		}

		if((ipare.endIPAddress == null) != (endIPAddress == null))
		{
			return false;
		}
		else if((ipare.endIPAddress == null) && (endIPAddress == null))
		{
			return true;
		}
		else if(ipare.endIPAddress.length != endIPAddress.length)
		{
			return false;
		}
		else
		{
			for(int i = 0; i < endIPAddress.length; i++)
			{
				if(endIPAddress[i] != ipare.endIPAddress[i])
				{
					return false;
				}
			}
		}
	}

	return true;
}

public String toString()
{
	StringBuffer startAddressString = new StringBuffer(20);
	StringBuffer endAddressString = new StringBuffer(20);
	StringBuffer toReturn = new StringBuffer(20);

	try
	{
		if(startIPAddress != null)
		{
			for(int i = 0; i < startIPAddress.length; i++)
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
			for(int i = 0; i < endIPAddress.length; i++)
			{
				if(i > 0)
				{
					endAddressString.append(".");
				}

				endAddressString.append(endIPAddress[i]);
			}
		}

		// A single-address element prints as "a.b.c.d" and a range as "a.b.c.d-e.f.g.h".
		if(startAddressString.length() > 0)
		{
			toReturn.append(startAddressString);
		}

		if(endAddressString.length() > 0)
		{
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

	protected static void debugOut(String output)
	{
		Debug.debugOut("IPAddressRangeElement: " + output);
	}
	
	public static void debugOut(String output, int level)
	{
		Debug.debugOut("IPAddressRangeElement: " + output,level);
	}

}
