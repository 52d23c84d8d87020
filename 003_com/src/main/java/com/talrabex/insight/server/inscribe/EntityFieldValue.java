package com.talrabex.insight.server.inscribe;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.InsightUtilities;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

/**
 * An EntityFieldValue is used to hold a field value to save to an entity. It contains the field database id and field
 * values.
 */
public class EntityFieldValue implements Serializable {

	/** The serial version uid for this class */
	static final long serialVersionUID = -44466508083430420L;

	/** Prints a message to the debug log at debug level 2 */
	public static void debugOut(String message) {
		debugOut(message, 2);
	}

	/**
	 * Prints a message to the debug log at a given debug level.
	 *
	 * @param message The message to print
	 * @param debugLevel The debugging level that the message will print at
	 */
	public static void debugOut(String message, int debugLevel) {
		Debug.debugOut("EntityFieldValue: " + message, debugLevel);
	}

	/**
	 * Sorts a list of EntityFieldValues by their display order (and then by display name), falling back to field ID when a
	 * field object is missing, and then sorts the values of each one.
	 */
	public static void sortEntityFieldValues(List eFieldValues) {
		if (InsightUtilities.isNonEmpty(eFieldValues)) {
			Comparator eFieldValueComparator = new Comparator() {
				public int compare(Object o1, Object o2) {
					EntityFieldValue fv1 = (EntityFieldValue) o1;
					EntityFieldValue fv2 = (EntityFieldValue) o2;

					// Name and order are compared only when both sides have a Field object;
					// values with one sort before those without, and the field IDs decide between two without.
					if (fv1.getField() != null && fv2.getField() != null) {
						if (fv1.getDisplayOrder() == fv2.getDisplayOrder()) {
							return InsightUtilities.compareStrings(
								fv1.getField().getFieldDisplayName(),
								fv2.getField().getFieldDisplayName());
						} else {
							return fv1.getDisplayOrder() - fv2.getDisplayOrder();
						}

					} else if (fv1.getField() != null || fv2.getField() != null) {
						return fv1.getField() != null ? -1 : 1;
					} else {
						// Subtracting field IDs is relied on for the sign; for example IDs 12 and
						// 4 give 8, so ID 4 sorts first.
						return fv1.getFieldID() - fv2.getFieldID();
					}
				}
			};

			Collections.sort(eFieldValues, eFieldValueComparator);

			// After the list is sorted, each entry's own values are sorted as well.
			for (int i = 0; eFieldValues != null && i < eFieldValues.size(); i++) {
				((EntityFieldValue) eFieldValues.get(i)).sortValues();
			}
		}
	}

	/** the field database id */
	protected int fieldID = -1;

	/** the field object */
	protected Field field = null;

	/** The list of field values, usually only one entry */
	protected List values = new Vector(1);

	/**
	 * Creates a new EntityFieldValue object that contains the relevant data passed to it.
	 *
	 * @param fieldID - the field database id
	 */
	public EntityFieldValue(int fieldID) {
		this(fieldID, null, null);
	}

	/**
	 * Creates a new EntityFieldValue object that contains the relevant data passed to it.
	 *
	 * @param fieldID - the field database id
	 * @param value - the value to save to the field
	 */
	public EntityFieldValue(int fieldID, String value) {
		this(fieldID, null, value);
	}

	/**
	 * Creates a new EntityFieldValue object that contains the relevant data passed to it.
	 *
	 * @param field - the field object, which supplies the field database id
	 * @param value - the value to save to the field
	 */
	public EntityFieldValue(Field field, String value) {
		// A null field throws NullPointerException here, since its ID is read first.
		this(field.fieldID, field, value);
	}

	/**
	 * Creates a new EntityFieldValue object that contains the relevant data passed to it.
	 *
	 * @param fieldID - the field database id
	 * @param field - the field object
	 * @param value - the value to save to the field
	 */
	public EntityFieldValue(int fieldID, Field field, String value) {
		this.field = field;
		this.fieldID = fieldID;

		// A null, empty or blank value leaves the list empty, so getValue then returns null.
		addValue(value);
	}

	/**
	 * Adds a trimmed, non-empty value to the list of values if it is not already there.
	 *
	 * @param value The value to add.
	 * @return The trimmed value.
	 */
	public String addValue(String value) {
		if (value != null) {
			// Values are stored trimmed, so " a " and "a" count as one value.
			value = value.trim();
			if (value.length() > 0) {
				if (values == null) {
					values = new Vector(1);
				}

				if (!values.contains(value)) {
					values.add(value);
				}
			}
		}

		// Returns the trimmed value even if it was empty or already present; returns null for null
		// input.
		return value;
	}

	/**
	 * Check to see if the value is contained in the value list.
	 *
	 * @param value - the value to look for.
	 * @return True if the value is found, false otherwise.
	 */
	public boolean containsValue(String value) {
		if (value != null) {
			// This checks the exact string; the argument is not trimmed as addValue trims.
			return values.contains(value);
		}

		return false;
	}

	/** removes all values from this value's value list, effectively clearing the list. */
	public void removeAllValues() {
		values.clear();
	}

	/**
	 * removes a specific value from this value's value list.
	 *
	 * @param aValue - The value to remove.
	 * @return True if something was removed, otherwise false.
	 */
	public boolean removeValue(String aValue) {
		return values.remove(aValue);
	}

	/**
	 * replaces an old value with a new one.
	 *
	 * @param value The old value.
	 * @param replace the new value.
	 * @return True if the value was replaced, otherwise false.
	 */
	public boolean replaceValue(String value, String replace) {
		boolean rc = false;

		// A null replacement is refused, so no null is ever put in by replacing.
		if (replace == null) {
			return false;
		}

		int index = values.indexOf(value);

		// Only the first match is replaced, and the new value is not trimmed or checked for
		// duplicates.
		if (index > -1) {
			values.set(index, replace);
			rc = true;
		}

		return rc;
	}

	/**
	 * @return the field database id
	 */
	public int getFieldID() {
		return fieldID;
	}

	/** @return The field object for this field value */
	public Field getField() {
		return this.field;
	}

	/**
	 * @return The display order of this field (from parent field object)
	 */
	public int getDisplayOrder() {
		if (getField() != null) {
			return getField().getFieldDisplayOrder();
		}

		return 0;
	}

	/**
	 * @return the first field value, or null if no value.
	 */
	public String getValue() {
		if (values == null || values.size() == 0) {
			return null;
		}

		return (String) values.get(0);
	}

	/**
	 * @return the list of values.
	 */
	public List getValues() {
		return values;
	}

	/** Sorts the values */
	public void sortValues() {
		// Values are sorted in natural String order, which is case-sensitive.
		Collections.sort(values);
	}

	/**
	 * @param field The field to set.
	 */
	public void setField(Field field) {
		this.field = field;
	}
}
