package com.talrabex.insight.core.insightwizard.gui.util;

import com.talrabex.insight.core.insightwizard.gui.iface.CardSelector;
import com.talrabex.insight.core.insightwizard.gui.iface.ListElement;

/**
 * A simple <code>ListElement</code> that maintains a selected
 * property.
 */

public class SelectionItem implements ListElement, CardSelector
{
	/**
	 *  The raw data this item wraps.
	 */
	Object data;

	/**
	 *  The selection state of this item.
	 */
	boolean selected;

	/**
	 *  Wrapper data the application may find useful to pass along.
	 */
	protected Object applicationData;

	/**
	 *  Constructs an unselected selection item with no application data.
	 *
	 *	@param data The data to be wrapped by this item.
	 */
	public SelectionItem(Object data)
	{
		// Unselected with no application data by default.
		this(data, false, null);
	}

	/**
	 *  Constructs a selection item where the user chooses the selection status of this item.
	 *
	 *  @param data The data to be wrapped by this item.
	 *  @param selected A flag dictating if this item is already selected.
	 */
	public SelectionItem(Object data, boolean selected)
	{
		this(data, selected, null);
	}

	/**
	 *  Constructs a selection item where the user chooses the selection status of this item, as
	 *  well as prepopulates it with a piece of data.
	 *
	 *	@param data The data to be wrapped by this item.
	 *  @param selected A flag dictating if this item is already selected.
	 *	@param applicationData Wrapper data this item should hold.
	 */
	public SelectionItem(Object data, boolean selected, Object applicationData)
	{
		this.data = data;
		this.selected = selected;
		this.applicationData = applicationData;
	}

	/**
	 * {@inheritDoc}
	 */
	public Object getListObject()
	{
		return data;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setListObject(Object data)
	{
		this.data = data;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isSelected()
	{
		return selected;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}

	/**
	 *  Returns a <code>String</code> representing the wrapped object.
	 */
	public String toString()
	{
		// A null wrapped object shows as an empty string rather than "null".
		return (data != null) ? data.toString() : "";
	}

	/**
	 * {@inheritDoc}
	 */
	public String getSelectorString()
	{
		// When the wrapped object is itself a CardSelector, its own selector string is used, so
		// nested selectors pass through unchanged.
		return (data != null) ? (data instanceof CardSelector ? ((CardSelector)data).getSelectorString() : data.toString()) : "";
	}

	/**
	 *  Returns the application data wrapped by this selectable object.
	 */
	public Object getApplicationData()
	{
		return applicationData;
	}

	/**
	 *  Sets the application data wrapped by this selectable object.
	 */
	public void setApplicationData(Object applicationData)
	{
		this.applicationData = applicationData;
	}
}
