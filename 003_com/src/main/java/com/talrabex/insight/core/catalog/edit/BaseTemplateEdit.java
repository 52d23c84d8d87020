package com.talrabex.insight.core.catalog.edit;

import com.talrabex.insight.core.catalog.iface.ITemplateEdit;
import com.talrabex.insight.core.util.IntegerRange;

import java.util.ArrayList;
import java.util.List;

/**
 * Base TemplateEdit
 */
public abstract class BaseTemplateEdit implements ITemplateEdit
{
	/**
	 * Holds the edit of one template element: a change type, the element before (source) and after
	 * (target), and the property changes found.
	 */
	protected int changeType;
	protected List propertyChangeList;
	protected Object sourceObject;
	protected Object targetObject;

	protected BaseTemplateEdit(int changeType, Object sourceObject, Object targetObject)
	{
		this.changeType = changeType;
		// Stays null until the first change is added, so a null list means no property differed.
		this.propertyChangeList = null;
		this.sourceObject = sourceObject;
		this.targetObject = targetObject;
	}

	/**
	 * Returns the property changes that occurred in the edit (if any)
	 * @return List
	 */
	public List getPropertyChanges()
	{
		return propertyChangeList;
	}

	/**
	 * Returns the change type of the edit
	 * @return int
	 */
	public int getChangeType()
	{
		return changeType;
	}

	/**
	 * Adds a change to the list
	 * @param change
	 */
	protected void addChange(ITemplatePropertyChange change)
	{
		// The list is made lazily so an edit with no changes keeps getPropertyChanges null.
		if (propertyChangeList == null)
		{
			propertyChangeList = new ArrayList();
		}
		propertyChangeList.add(change);
	}

	/**
	 * Adds a property change to the list
	 * @param propertyID
	 * @param value
	 */
	public void addChange(int propertyID, int value)
	{
		addChange(new BaseEditProperty(propertyID, value));
	}

	/**
	 * Adds a property change to the list
	 * @param propertyID
	 * @param value
	 */
	public void addChange(int propertyID, String value)
	{
		addChange(new BaseEditProperty(propertyID, value));
	}

	/**
	 * Adds a property change to the list
	 * @param propertyID
	 * @param value
	 */
	public void addChange(int propertyID, boolean value)
	{
		addChange(new BaseEditProperty(propertyID, value));
	}

	/**
	 * Adds a property change to the list
	 * @param propertyID
	 * @param value
	 */
	public void addChange(int propertyID, IntegerRange value)
	{
		addChange(new BaseEditProperty(propertyID, value));
	}
	
	
	/**
	 * A single change to a property
	 */
	private class BaseEditProperty implements ITemplatePropertyChange
	{
		/**
		 * Only the field matching the constructor used is set; the others keep their defaults
		 * (null, false or 0), so the reader must know the property's type from its ID.
		 */
		private int propertyID;
		private IntegerRange rangeValue;
		private String stringValue;
		private boolean booleanValue;
		private int intValue;

		/**
		 * Constructor
		 * 
		 */
		private BaseEditProperty(int propertyID, int intValue)
		{
			this.propertyID = propertyID;
			this.intValue = intValue;
		}

		/**
		 * Constructor
		 * 
		 */
		private BaseEditProperty(int propertyID, boolean booleanValue)
		{
			this.propertyID = propertyID;
			this.booleanValue = booleanValue;
		}

		/**
		 * Constructor
		 * 
		 */
		private BaseEditProperty(int propertyID, String stringValue)
		{
			this.propertyID = propertyID;
			this.stringValue = stringValue;
		}
		
		/**
		 * Constructor
		 * @param propertyID
		 * @param rangeValue
		 */
		private BaseEditProperty(int propertyID, IntegerRange rangeValue) 
		{
			this.propertyID = propertyID;
			this.rangeValue = rangeValue;
		}

		/**
		 * Returns the id of the property that was changed
		 * @return int
		 */
		public int getPropertyID()
		{
			return propertyID;
		}
		
		/**
		 * Returns the boolean value the property was changed to
		 * @return boolean
		 */
		public boolean getBooleanValue()
		{
			return booleanValue;
		}		

		/**
		 * Returns the boolean value the property was changed to as an integer
		 * @return int
		 */
		public int getBooleanAsIntValue()
		{
			// Maps true to 1 and false to 0.
			return (booleanValue ? 1 : 0);
		}		
		
		/**
		 * Returns the string value the property was changed to
		 * @return String
		 */
		public String getStringValue()
		{
			return stringValue;
		}

		/**
		 * Returns the integer value the property was changed to
		 * @return int
		 */
		public int getIntValue()
		{
			return intValue;
		}
		
		/**
		 * Returns the integer range the property was changed to
		 * @return IntegerRange
		 */
		public IntegerRange getIntegerRange()
		{
			return rangeValue;
		}

		
	}

	/**
	 * Only drops references; it frees nothing beyond what the collector would.
	 */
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
}
