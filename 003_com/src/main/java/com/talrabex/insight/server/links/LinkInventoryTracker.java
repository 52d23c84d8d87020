package com.talrabex.insight.server.links;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.MutableInteger;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 *	This class provides inventory management services for the link class.
 *	It tracks available links by correlating a link counter with
 *	link codes.
 *
 *<p><hr><pre>
 *
 *<br><br>Uses the hashtable
 *	{{(linkCode, linksAvailable)
 *	String = MutableInteger}}
 *	where link codes are those built by LinkCodeGenerator.
 *
 *<br>
 *
 *</pre></hr>
 */
public class LinkInventoryTracker
{
	//////***** DEBUG *****//////
	public static void debugOut(String s)
	{
		debugOut(s, 3);
	}


	public static void debugOut(String s, int debugLevel)
	{
		Debug.debugOut("LinkInventoryTracker: " + s, debugLevel);
	}


	//////***** MEMBERS *****//////
	protected Hashtable inventory;


	//////***** CONSTRUCTOR *****//////
	public LinkInventoryTracker()
	{
		inventory = new Hashtable();
	}


	//////***** MAIN METHODS *****//////
	/**
	 *	Returns true if the passed in linkcode is present in the internal
	 *	inventory
	 *	tracker, either meaning that we have links or, if false, that
	 *	we never *searched* for links.
	 *
	 *<br>
	 *
	 *<br>
	 */
	public boolean isInInventory(String linkCode)
	{
		// A missing code means the code was never searched, which is different from a count of
		// zero.
		if (linkCode == null) return false;
		else return inventory.containsKey(linkCode);
	}


	/**
	 *	Adds linkCode with inventory count specified by count
	 *	to inventory tracker.
	 * 	If linkCode already exists
	 *	in the hashtable we just add counts and otherwise we create a new
	 *	MutableInteger.
	 *
	 *<br>
	 *
	 *<br>
	 */
	public void addToInventory(String linkCode, int count)
	{
		if (linkCode != null)
		{
			MutableInteger inventoryCount = (MutableInteger)inventory.get(linkCode);
			if (inventoryCount == null)
			{
				// The new counter is stored before it is incremented, so the first add sets the
				// count to exactly the amount added.
				inventoryCount = new MutableInteger();
				inventory.put(linkCode, inventoryCount);
			}

			inventoryCount.addToValue(count);
		}
	}
	
	
	/**
	 *	Removes linkCode from inventory tracker (if present) by deducting
	 *	count from total.
	 *
	 *<br>
	 *
	 *<br>
	 */
	public void removeFromInventory(String linkCode, int count)
	{
		if (linkCode != null)
		{
			MutableInteger inventoryCount = (MutableInteger)inventory.get(linkCode);
			// Counts may go negative, and the entry stays in place even at zero, so the code still
			// counts as searched.
			if (inventoryCount != null)
				inventoryCount.addToValue(-1 * count);
		}
	}
	
	
	/**
	 *	Removes linkCode from inventory tracker (if present), so that
	 *	links for it have to be searched for again.
	 *
	 *<br>
	 *
	 *<br>
	 */
	public void wipeFromInventory(String linkCode)
	{
		if (linkCode != null) inventory.remove(linkCode);
	}
	
	
	/**
	 *	Returns a vector of link codes if the inventory contains link codes
	 *	which contain the passed in link code fragement.
	 *
	 *<br>
	 *
	 *<br>
	 */
	public Vector getLinkCodesWithFragment(String linkCodeFragment)
	{
		Vector linkCodes = new Vector();
		
		if (linkCodeFragment != null)
		{
			Enumeration keys = inventory.keys();
			String aLinkCode = null;
			
			while (keys.hasMoreElements())
			{
				aLinkCode = (String)keys.nextElement();
				
				// This is a plain substring match. A collection header fragment matches every IP,
				// group and collection code that ends with it.
				if (aLinkCode.indexOf(linkCodeFragment) > -1)
					linkCodes.addElement(aLinkCode);
			}
		}
		
		return linkCodes;
	}
	

	/**
	 *	Removes link codes from inventory tracker that contain passed in fragment.
	 *
	 *<br>
	 *
	 *<br>
	 */
	public void wipeFromInventoryByFragment(String linkCodeFragment)
	{
		if (linkCodeFragment != null)
		{
			// Matches are collected first and removed afterwards, so the hashtable is not modified
			// while its keys are being enumerated.
			Vector linkCodes = getLinkCodesWithFragment(linkCodeFragment);
			
			for (int i = 0; i < linkCodes.size(); i++)
				wipeFromInventory( (String)linkCodes.elementAt(i));
		}
	}
	
	
}
