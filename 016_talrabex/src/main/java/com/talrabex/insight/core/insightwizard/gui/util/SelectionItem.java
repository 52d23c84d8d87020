package com.talrabex.insight.core.insightwizard.gui.util;

import com.talrabex.insight.core.insightwizard.gui.iface.CardSelector;
import com.talrabex.insight.core.insightwizard.gui.iface.ListElement;

public class SelectionItem implements ListElement, CardSelector
{
	Object data;
	boolean selected;
	protected Object applicationData;

	public SelectionItem(Object data)
	{
		this(data, false, null);
	}

	public SelectionItem(Object data, boolean selected)
	{
		this(data, selected, null);
	}

	public SelectionItem(Object data, boolean selected, Object applicationData)
	{
		this.data = data;
		this.selected = selected;
		this.applicationData = applicationData;
	}

	/**
	* Returns the data that will actually get added to the ListView. The List has just been there to mimic the function of the ListView.
	*/
	public Object getListObject()
	{
		return data;
	}

	/**
	* Replaces the data shown by this item.
	*/
	public void setListObject(Object data)
	{
		this.data = data;
	}

	/**
	* Determine if the specified element is selected.
	*/
	public boolean isSelected()
	{
		return selected;
	}

	/**
	* Allows the caller to specify an element as selected or deselected.
	*/
	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}

	public String toString()
	{
		return data != null ? data.toString() : "";
	}

	public String getSelectorString()
	{
		// Data that is itself a CardSelector supplies its own selector string; other data falls
		// back to toString, and null gives an empty string.
		if (data != null)
			return data instanceof CardSelector ? ((CardSelector)data).getSelectorString() : data.toString();
		else
			return "";
	}

	/**
	* Returns the arbitrary object that was previously associated with the data which is not necessarily used for display within
	* the ListView itself, but rather with some the linking of ListView objects to some complex application data structure.
	*/
	public Object getApplicationData()
	{
		return applicationData;
	}

	/**
	* Provides a hook to associate some arbitrary object with the data which is not necessarily used for display within the
	* ListView itself, but rather with some the linking of ListView objects to some complex application data structure.
	*/
	public void setApplicationData(Object applicationData)
	{
		this.applicationData = applicationData;
	}
}
