package com.talrabex.insight.server.links;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.MutableInteger;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

//=====
//= Class:			LinkInventoryTracker
// DESCRIPTION:		This class is responsible for tracking how many items
//					are currently linked to on the server, counted per link code.
//					When you expire a link you use this class to tell it that
//					you are expiring those links.
//=====
public class LinkInventoryTracker
{
  public static void debugOut(String message)
  {
	debugOut(message, 3);
  }

  public static void debugOut(String message, int level)
  {
	Debug.debugOut("LinkInventoryTracker: " + message, level);
  }

  //==== Member Variables

  protected Hashtable inventory = new Hashtable();

  //==== Constructor

  public LinkInventoryTracker()
  {
  }

  public boolean isInInventory(String linkCode)
  {
	boolean exists = false;
	if (linkCode != null)
	{
		exists = inventory.containsKey(linkCode);
	}
	return exists;
  }

  public void addToInventory(String linkCode, int count)
  {
	if (linkCode != null)
	{
		// The first add for a code creates its counter, so the first count lands on a fresh
		// MutableInteger.
		MutableInteger myActualCount = (MutableInteger)inventory.get(linkCode);
		if (myActualCount == null)
		{
			myActualCount = new MutableInteger();
			inventory.put(linkCode, myActualCount);
		}
		myActualCount.addToValue(count);
	}
  }

  public void removeFromInventory(String linkCode, int count)
  {
    if (linkCode != null)
	{
		MutableInteger myActualCount = (MutableInteger)inventory.get(linkCode);
		if (myActualCount != null)
		{
			// A code never added is ignored. A counter that reaches zero or below stays in the
			// table, so isInInventory still reports it until wipeFromInventory is called.
			myActualCount.addToValue((-1) * count);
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

  public Vector getLinkCodesWithFragment(String codeFragment)
  {
	Vector myKeys = new Vector();
    if (codeFragment != null)
    {
	  Enumeration allKeys = inventory.keys();
	  while (allKeys.hasMoreElements())
	  {
		String myKey = (String)allKeys.nextElement();
		// This is a plain substring match, so a fragment of "" matches every key.
		if (myKey.indexOf(codeFragment) > -1)
		{
		  myKeys.addElement(myKey);
		}
	  }
    }
    return myKeys;
  }

  public void wipeFromInventoryByFragment(String codeFragment)
  {
	if (codeFragment != null)
	{
	  // Matching keys are gathered first and removed afterwards, so the table's Enumeration is
	  // never walked while it is being changed.
	  Vector theLinksToDelete = getLinkCodesWithFragment(codeFragment);
	  for (int i = 0; i < theLinksToDelete.size(); i++)
	  {
		wipeFromInventory((String)theLinksToDelete.elementAt(i));
	  }
	}
  }
}
