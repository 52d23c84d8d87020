/*
 * Keeps an ordered list of components and, after each change, links each one to the next as its
 * next focusable component. The last component links back to the first, so Tab cycles through the
 * list in order.
 */
package com.talrabex.insight.client.personalcollections;

import com.talrabex.insight.server.Debug;

import java.util.Vector;

import javax.swing.JComponent;

public class TabFocusManager
{
	/**
	 * Used for debugging purpose.
	 */
	public static void debugOut(String msg)
	{
		debugOut(msg, Debug.MEDIUM);
	}

	/**
	 * Basic debug function for this class.
	 */
	public static void debugOut(String msg, int level)
	{
		Debug.debugOut("TabFocusManager: " + msg, level);
	}

	Vector tabList = new Vector();

	public void add(JComponent component)
	{
		tabList.add(component);
		updateTabOrder();
	}

	protected void updateTabOrder()
	{
		// set the tab order
		if(tabList.size() > 0)
		{
			// For example, the list [a, b, c] links a to b, b to c and c to a; a single component
			// links to itself.
			for(int i = 0; i < tabList.size(); i++)
			{
				if(i < tabList.size() - 1)
				{
					((JComponent)(tabList.get(i))).setNextFocusableComponent(
						(JComponent)(tabList.get(i + 1)));
				}
				else
				{
					((JComponent)(tabList.get(i))).setNextFocusableComponent(
						(JComponent)(tabList.get(0)));
				}
			}
		}
	}

	public void insert(JComponent insertComponent, JComponent previousComponent)
	{
		if(previousComponent == null)
		{
			tabList.insertElementAt(insertComponent, 0);

			updateTabOrder();
		}
		else
		{
			int insertIndex = tabList.indexOf(previousComponent);

			// When previousComponent is not in the list, nothing is inserted and the focus links
			// stay unchanged.
			if(insertIndex > -1)
			{
				tabList.insertElementAt(insertComponent, insertIndex + 1);

				updateTabOrder();
			}
		}
	}

	public void remove(JComponent removeComponent, JComponent previousComponent)
	{
		int removeIndex = tabList.indexOf(removeComponent);

		// Removing a component that is not in the list does nothing.
		if(removeIndex > -1)
		{
			tabList.remove(removeIndex);

			updateTabOrder();
		}
	}
}
