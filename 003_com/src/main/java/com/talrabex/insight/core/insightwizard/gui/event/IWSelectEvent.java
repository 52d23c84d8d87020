/*
 * Wraps a list selection, answering index and adjusting queries from the wrapped
 * ListSelectionEvent. Selected items come from an explicitly set list or, when none is set, from
 * the source JList's current selection. Callers set a double-click flag. The type code is 15
 * unless a subclass passes another.
 */
package com.talrabex.insight.core.insightwizard.gui.event;

import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

import java.util.Arrays;
import java.util.List;

import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;

/**
 * Wraps a list selection event.
 *
 */

public class IWSelectEvent extends IWEvent
{
	protected boolean isSelected;
	protected boolean isDoubleClick;
	protected List selectedObjects;

	public IWSelectEvent(IWEventHeader inHeader, String inEventID, UINode inUINode)
	{
		super(15, inHeader, inEventID, inUINode);
	}


	protected IWSelectEvent(int inType, IWEventHeader inHeader, String inEventID, UINode inUINode)
	{
		super(inType, inHeader, inEventID, inUINode);

	}

	/**
	 * The cast has no check, so the wrapped event must be a ListSelectionEvent here, as it must in
	 * getLastIndex.
	 */
	public int getFirstIndex()
	{
		return ((ListSelectionEvent)internalEvent).getFirstIndex();
	}

	public int getLastIndex()
	{
		return ((ListSelectionEvent)internalEvent).getLastIndex();
	}

	public boolean getValueIsAdjusting()
	{
		// Any other wrapped event, or none, reads as not adjusting, and a failure while reading
		// also yields false.
		try
		{
			if (internalEvent instanceof ListSelectionEvent)
			{
				return ((ListSelectionEvent)internalEvent).getValueIsAdjusting();
			}

		}
		catch (Throwable inThrowable)
		{
			return false;
		}

		return false;

	}

	public void setSelectedObjects(List inSelectedObjects)
	{
		selectedObjects = inSelectedObjects;
	}

	/**
	 * A list given to setSelectedObjects wins. Otherwise a ListSelectionEvent's source must be a
	 * JList for the cast, and any other event gives a fixed-size empty list.
	 */
	public List getSelectedObjects()
	{
		if (selectedObjects != null)
		{
			return selectedObjects;
		}

		else
		{
			if (getEventObject() instanceof ListSelectionEvent)
			{
				return Arrays.asList(((JList)((ListSelectionEvent)getEventObject()).getSource()).getSelectedValues());
			}
			else
			{
				return Arrays.asList(new Object[]{});
			}
		}
	}

	public String toString()
	{
		return internalEvent != null ? internalEvent.toString() : "";
	}


	/**
	 * Counts only a list given to setSelectedObjects; with none set it returns 0 whatever the
	 * JList holds.
	 */
	public int size()
	{
		return selectedObjects != null ? selectedObjects.size() : 0;
	}


	public void setDoubleClick(boolean inBool)
	{
		isDoubleClick = inBool;
	}

	public boolean isDoubleClick()
	{
		return isDoubleClick;
	}
}
