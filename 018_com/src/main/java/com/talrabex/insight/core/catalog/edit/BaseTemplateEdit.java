/*
 * Records one change between a source and a target object as a change type plus a list of property
 * changes. Each property change pairs a property ID with one int, string, boolean or IntegerRange
 * value. Subclasses pass typed source and target objects to the constructor and return them
 * through casting getters. Callers fill the list through the public addChange overloads, which
 * wrap each value in an inner BaseEditProperty.
 */
package com.talrabex.insight.core.catalog.edit;

import com.talrabex.insight.core.catalog.iface.ITemplateEdit;
import com.talrabex.insight.core.util.IntegerRange;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseTemplateEdit implements ITemplateEdit
{
	protected int changeType;
	protected List propertyChangeList;
	protected Object sourceObject;
	protected Object targetObject;

	protected BaseTemplateEdit(int changeType, Object sourceObject, Object targetObject)
	{
		this.changeType = changeType;
		// The list stays null until the first addChange, so getPropertyChanges returns null for an
		// edit with no recorded differences. BaseEntityType.getChangedValues uses that null to
		// decide whether to keep the edit.
		propertyChangeList = null;
		this.sourceObject = sourceObject;
		this.targetObject = targetObject;
	}

	public List getPropertyChanges()
	{
		return propertyChangeList;
	}

	public int getChangeType()
	{
		return changeType;
	}

	/**
	 * Creates the list on first use, so an edit with no changes never allocates one; entries keep
	 * the order in which they were added.
	 */
	protected void addChange(ITemplatePropertyChange change)
	{
		if (propertyChangeList == null)
		{
			propertyChangeList = new ArrayList();
		}
		propertyChangeList.add(change);
	}

	public void addChange(int propertyID, int intValue)
	{
		addChange(new BaseEditProperty(propertyID, intValue));
	}

	public void addChange(int propertyID, String stringValue)
	{
		addChange(new BaseEditProperty(propertyID, stringValue));
	}

	public void addChange(int propertyID, boolean booleanValue)
	{
		addChange(new BaseEditProperty(propertyID, booleanValue));
	}

	public void addChange(int propertyID, IntegerRange rangeValue)
	{
		addChange(new BaseEditProperty(propertyID, rangeValue));
	}

	protected void finalize()
	{
		if (propertyChangeList != null)
		{
			propertyChangeList.clear();
			propertyChangeList = null;
		}
		sourceObject = null;
		targetObject = null;
	}

	/**
	 * Only the field matching the constructor used is filled; the other value getters return Java
	 * defaults: false, 0 or null.
	 */
	private class BaseEditProperty implements ITemplatePropertyChange
	{
		private int propertyID;
		private boolean booleanValue;
		private String stringValue;
		private int intValue;
		private IntegerRange rangeValue;

		private BaseEditProperty(int propertyID, int intValue)
		{
			this.propertyID = propertyID;
			this.intValue = intValue;
		}

		private BaseEditProperty(int propertyID, boolean booleanValue)
		{
			this.propertyID = propertyID;
			this.booleanValue = booleanValue;
		}

		private BaseEditProperty(int propertyID, String stringValue)
		{
			this.propertyID = propertyID;
			this.stringValue = stringValue;
		}

		private BaseEditProperty(int propertyID, IntegerRange rangeValue)
		{
			this.propertyID = propertyID;
			this.rangeValue = rangeValue;
		}

		public int getPropertyID()
		{
			return propertyID;
		}

		public boolean getBooleanValue()
		{
			return booleanValue;
		}

		public int getBooleanAsIntValue()
		{
			// Maps true to 1 and false to 0; a change built from an int or string value reports 0
			// here.
			return booleanValue ? 1 : 0;
		}

		public String getStringValue()
		{
			return stringValue;
		}

		public int getIntValue()
		{
			return intValue;
		}
		
		public IntegerRange getIntegerRange()
		{
			return rangeValue;
		}

	}

}
