/*
 * Keeps an ordered list of components and rewires their next-focus links into a ring whenever add,
 * insert or remove changes the list.
 */
package com.talrabex.insight.inscribe;

import com.talrabex.insight.server.Debug;

import java.util.Vector;

import javax.swing.JComponent;

/**
 * This class implements a customized tab focus cycle specifically for use by MEDE.
 */

public class MedeTabFocusManager
{

	public static void debugOut(String msg)
	{
		debugOut(msg, Debug.MEDIUM);
	}

	public static void debugOut(String msg, int level)
	{
		Debug.debugOut("MedeTabFocusManager: " + msg, level);
	}

    Vector tabList = new Vector();

	public MedeTabFocusManager()
	{
	}

	public void add(JComponent component)
	{
		tabList.add(component);
		updateTabOrder();
	}

		/**
		 * Links each component to the next one, the last back to the first.
		 */
	protected void updateTabOrder()
	{
		// Every link is rebuilt from scratch. For A, B, C this gives A to B, B to C and C back to
		// A, and a single component points to itself.
		if (tabList.size() > 0)
		{
			for (int i=0; i<tabList.size(); i++)
			{
				if (i < (tabList.size()-1))
					((JComponent)tabList.get(i)).setNextFocusableComponent((JComponent)tabList.get(i+1));
				else
					((JComponent)tabList.get(i)).setNextFocusableComponent((JComponent)tabList.get(0));
			}
		}
	}

	public void insert(JComponent in, JComponent after)
	{
		// A null anchor puts the component first, and an anchor that is not in the list leaves
		// everything unchanged.
		if (after == null)
		{
			tabList.insertElementAt(in, 0);
			updateTabOrder();
		}
		else
		{
			int index = tabList.indexOf(after);
			if (index > -1)
			{
				tabList.insertElementAt(in, index+1);
				updateTabOrder();
			}
		}
	}

	public void remove(JComponent out, JComponent newTarget)
	{
		// The second argument is not used, and a component that is not in the list is ignored.
		int index = tabList.indexOf(out);

		if (index > -1)
		{
			tabList.remove(index);
			updateTabOrder();
		}
	}
}
