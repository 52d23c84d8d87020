/*
 * List selection event of type 15 that wraps a Swing ListSelectionEvent held in internalEvent. The
 * selected values come from a list given to setSelectedObjects if one was set; otherwise they are
 * read from the JList that raised the stored event. A double-click flag can be set separately by
 * whoever fires the event.
 */
package com.talrabex.insight.core.insightwizard.gui.event;

import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

import java.util.Arrays;
import java.util.List;

import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;

public class IWSelectEvent extends IWEvent
{


	protected boolean isSelected;
	protected boolean isDoubleClick;
	protected java.util.List selectedObjects;
	

	
	public IWSelectEvent(IWEventHeader eventHeader, String eventID, UINode node)
	{ 
		this(15, eventHeader, eventID, node); 
	}
	
	protected IWSelectEvent(int eventType, IWEventHeader eventHeader, String eventID, UINode node)
	{ super(eventType, eventHeader, eventID, node); }	
	
	
	/**
	 * Casts internalEvent directly, so the event object must be a ListSelectionEvent; any other
	 * type or null makes this throw.
	 */
	public int getFirstIndex(){ 
		return ((ListSelectionEvent)internalEvent).getFirstIndex(); 
	}
	
	public int getLastIndex()
	{ return ((ListSelectionEvent)internalEvent).getLastIndex(); }
	
	public boolean getValueIsAdjusting()
	{ 
		try
		{
			// The instanceof check returns false when no list selection event is stored, including
			// null.
			return internalEvent instanceof ListSelectionEvent && 
			((ListSelectionEvent)internalEvent).getValueIsAdjusting(); 
		}
		catch(Throwable e) { return false; }
	}
	
	
	public void setSelectedObjects(java.util.List objects) 
	{ this.selectedObjects = objects; }
	
	public java.util.List getSelectedObjects() 
	{ 
		if (selectedObjects != null) return selectedObjects;
	
		// Assumes the event's source is a JList; with no ListSelectionEvent stored, the result is
		// an empty list.
		if (getEventObject() instanceof ListSelectionEvent)
			return Arrays.asList(((JList)((ListSelectionEvent)getEventObject()).getSource()).getSelectedValues());
		else 
			return Arrays.asList(new Object[] {} );
	}
	
	
	public String toString()
	{
		return (internalEvent != null ? internalEvent.toString() : "");
	}
	


	/**
	 * Counts only the list given to setSelectedObjects, so it is 0 even when getSelectedObjects
	 * would read values from a JList.
	 */
	public int size()
	{ return (selectedObjects != null ? selectedObjects.size() : 0); } 
	
	
	public void setDoubleClick(boolean value)
	{ isDoubleClick = value; }
	
	public boolean isDoubleClick()
	{ return isDoubleClick; }
	

}
