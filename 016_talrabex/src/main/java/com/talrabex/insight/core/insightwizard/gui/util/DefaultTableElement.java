package com.talrabex.insight.core.insightwizard.gui.util;

import com.talrabex.insight.core.insightwizard.gui.iface.ListElement;

import java.util.Collection;

/**
 * A simple implementation of the ListElement interface which allows any set of objects to be used for presentation by the ListView.
 */
public class DefaultTableElement implements ListElement
{
	/**
	 * Held as Object, but every constructor and setListObject store an Object array.
	 */
	protected Object data;
	protected Object applicationData;
	protected boolean selected;

	public DefaultTableElement(Object[] data)
	{
		this(data, null);
	}

	public DefaultTableElement(Object[] data, Object applicationData)
	{
		this.data = data;
		this.applicationData = applicationData;
	}

	public DefaultTableElement(Collection data)
	{
		// The collection is copied into an array at construction; later changes to the collection
		// do not reach this element.
		this(data.toArray(), null);
	}

	/**
	* Returns the data that will actually get added to the ListView. The List has just been there to mimic the function of the ListView.
	*/
	public Object getListObject()
	{
		return data;
	}

	/**
	* Replaces the row data; the given object must be an Object array.
	*/
	public void setListObject(Object data)
	{
		// Throws ClassCastException when the argument is not an Object array.
		this.data = (Object[])data;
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
