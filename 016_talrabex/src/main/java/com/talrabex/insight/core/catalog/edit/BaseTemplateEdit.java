/*
 * Base for edit records that pair a source object with a target object under a change type and
 * collect property changes. Each typed addChange overload wraps its value in a private holder and
 * appends it to a list made on first use. As a result, getPropertyChanges returns null rather than
 * an empty list until something is added.
 */
package com.talrabex.insight.core.catalog.edit;

import com.talrabex.insight.core.catalog.iface.ITemplateEdit;
import com.talrabex.insight.core.util.IntegerRange;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseTemplateEdit
        implements ITemplateEdit {

	protected int changeType;
	/**
	 * Stays null until the first change; callers test for null to learn whether any change was
	 * recorded.
	 */
	protected List propertyChangeList;
	protected Object sourceObject;
	protected Object targetObject;


	protected BaseTemplateEdit(int changeType, Object sourceObject, Object targetObject) {

		this.changeType = changeType;
		propertyChangeList = null;
		this.sourceObject = sourceObject;
		this.targetObject = targetObject;
	}

	public List getPropertyChanges() {

		return propertyChangeList;
	}

	public int getChangeType() {

		return changeType;
	}

	protected void addChange(ITemplatePropertyChange change) {

		if (propertyChangeList == null) {
			propertyChangeList = new ArrayList();
		}

		propertyChangeList.add(change);

	}

	public void addChange(int changeType, int value) {

		addChange(new BaseEditProperty(changeType, value));
	}

	public void addChange(int changeType, String value) {

		addChange(new BaseEditProperty(changeType, value));
	}

	public void addChange(int changeType, boolean value) {

		addChange(new BaseEditProperty(changeType, value));
	}

	public void addChange(int changeType, IntegerRange value) {

		addChange(new BaseEditProperty(changeType, value));
	}

	/**
	 * Drops the change list and both object references when the edit is collected.
	 */
	protected void finalize() {

		if (propertyChangeList != null) {
			propertyChangeList.clear();
			propertyChangeList = null;
		}
		sourceObject = null;
		targetObject = null;
	}


	/**
	 * Holds one property ID and one value. The value fields not set by the chosen constructor keep
	 * their defaults of false, null or 0, so readers must call the getter that matches the kind
	 * that was stored.
	 */
	private class BaseEditProperty
    implements ITemplatePropertyChange {

		private int propertyID;
		private boolean booleanValue;
		private String stringValue;
		private int intValue;
		private IntegerRange rangeValue;

		private BaseEditProperty(int propertyID, int intValue) {
			this.propertyID = propertyID;
			this.intValue = intValue;
		}

		private BaseEditProperty(int propertyID, boolean booleanValue) {
			this.propertyID = propertyID;
			this.booleanValue = booleanValue;
		}

		private BaseEditProperty(int propertyID, String stringValue) {
			this.propertyID = propertyID;
			this.stringValue = stringValue;
		}

		private BaseEditProperty(int propertyID, IntegerRange rangeValue) {
			this.propertyID = propertyID;
			this.rangeValue = rangeValue;
		}

		public int getPropertyID() {

			return propertyID;
		}

		public boolean getBooleanValue() {

			return booleanValue;
		}

		public int getBooleanAsIntValue() {

			// Maps true to 1 and false to 0.
			return booleanValue ? 1 : 0;
		}

		public String getStringValue() {

			return stringValue;
		}

		public int getIntValue() {

			return intValue;
		}

		public IntegerRange getIntegerRange() {

			return rangeValue;
		}
	}
}
