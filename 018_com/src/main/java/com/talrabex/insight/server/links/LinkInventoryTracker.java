/*
 * Keeps a running count for each link code string in a Hashtable of MutableInteger values. Adds
 * create an entry on first use, removes adjust only existing entries, and wipes delete entries
 * outright. The fragment methods scan all keys for a substring and then wipe every match. Null
 * codes and fragments are ignored throughout.
 */
package com.talrabex.insight.server.links;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.MutableInteger;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A convenience class for tracking the numbers of links where only the link codes are known to the invoking procedure.
 */
 public class LinkInventoryTracker 
{
	public static void debugOut(String s)
	{
		debugOut(s, Debug.HIGH);
	}

	public static void debugOut(String s, int level)
	{
		Debug.debugOut("LinkInventoryTracker: " + s, level);
	}

	/**
	 * Maps each link code to its mutable count, which is updated in place rather than replaced.
	 */
	protected Hashtable inventory = new Hashtable();

	public boolean isInInventory(String linkCode)
	{
		if (linkCode == null)
		{
			return false;
		}

		// Reports presence of an entry, not a positive count; a code whose count has been removed
		// down to zero is still in inventory.
		return inventory.containsKey(linkCode);
	}

	public void addToInventory(String linkCode, int count)
	{
		if (linkCode != null)
		{
			MutableInteger inventoryCount = (MutableInteger)inventory.get(linkCode);

			if (inventoryCount == null)
			{
				inventoryCount = new MutableInteger();
				inventory.put(linkCode, inventoryCount);
			}

			inventoryCount.addToValue(count);
		}
	}

	public void removeFromInventory(String linkCode, int count)
	{
		if (linkCode != null)
		{
			MutableInteger inventoryCount = (MutableInteger)inventory.get(linkCode);

			if (inventoryCount != null)
			{
				// Unknown codes are ignored, and nothing clamps the result, so removing more than
				// was added leaves the count below its starting value.
				inventoryCount.addToValue(-1 * count);
			}
		}
	}

	public void wipeFromInventory(String linkCode)
	{
		if (linkCode != null)
		{
			inventory.remove(linkCode);
		}
	}

	public Vector getLinkCodesWithFragment(String linkCodeFragment)
	{
		Vector linkCodes = new Vector();

		if (linkCodeFragment != null)
		{
			String aLinkCode;
			Enumeration keys = inventory.keys();

			while (keys.hasMoreElements())
			{
				aLinkCode = (String)keys.nextElement();

				// Substring match anywhere in the code: fragment "12" matches both "A12" and
				// "123".
				if (aLinkCode.indexOf(linkCodeFragment) > -1)
				{
					linkCodes.addElement(aLinkCode);
				}
			}
		}

		return linkCodes;
	}


	public void wipeFromInventoryByFragment(String linkCodeFragment)
	{
		Vector linkCodes;

		if (linkCodeFragment != null)
		{
			// Matching codes are gathered into a separate Vector first, so the removals do not run
			// while the table's keys are being enumerated.
			linkCodes = getLinkCodesWithFragment(linkCodeFragment);

			for (int i = 0; i < linkCodes.size(); i++)
			{
				wipeFromInventory((String)linkCodes.elementAt(i));
			}
		}
	}

}
