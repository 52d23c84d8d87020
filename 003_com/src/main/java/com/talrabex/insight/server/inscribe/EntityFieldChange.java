package com.talrabex.insight.server.inscribe;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.SimpleDate;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/** A simple class for representing an EntityFieldChange */
public class EntityFieldChange extends EntityChange {

	/** The serial version UID for this class */
	static final long serialVersionUID = 2059440368425650609L;

	/** The database field ID of the field */
	protected int fieldID;

	/** The string representation of the change */
	protected String valueChange;

	/** Map of meta data on this change. */
	protected Map metaData;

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
		Debug.debugOut("EntityFieldChange: " + message, debugLevel);
	}

	/**
	 * Takes a list of EntityFieldChanges and groups them by field ID, meaning that all the changes that affect the same
	 * field will be next to each other.
	 *
	 * @param changes A list of entity field changes to order
	 * @return A new list with the same changes, grouped by field
	 */
	public static List groupByField(List changes) {
		// A null list gives back null rather than an empty list.
		if (changes == null) {
			return null;
		}

		Hashtable fieldChangeLists = new Hashtable();

		// Go though each change and add it to a list of changes that have the same field
		for (int i = 0; i < changes.size(); i++) {
			EntityFieldChange efc = (EntityFieldChange) changes.get(i);

			// Field IDs are turned into strings to serve as Hashtable keys, so ID 7 becomes the
			// key "7".
			String fieldIdKey = efc.fieldID + "";

			if (fieldChangeLists.containsKey(fieldIdKey)) {
				List fieldChangeList = (List) fieldChangeLists.get(fieldIdKey);
				fieldChangeList.add(efc);
			} else {
				// The first change seen for a field opens that field's list.
				List fieldChangeList = new Vector(1);
				fieldChangeList.add(efc);
				fieldChangeLists.put(fieldIdKey, fieldChangeList);
			}
		}

		List groupedList = new Vector();
		Vector addedFieldIds = new Vector();

		// Now take the lists of changes and add them to the final list in the order we pulled them out
		for (int i = 0; i < changes.size(); i++) {
			EntityFieldChange efc = (EntityFieldChange) changes.get(i);

			String fieldIdKey = efc.fieldID + "";

			// A group is added once, at the first change for its field; later changes for that
			// field are already in the group.
			if (!addedFieldIds.contains(fieldIdKey)) {
				addedFieldIds.add(fieldIdKey);
				// Changes keep their input order within each group.
				groupedList.addAll((List) fieldChangeLists.get(fieldIdKey));
			}
		}

		return groupedList;
	}

	/** Constructor - passes everything up to EntityChange with change category 1 */
	public EntityFieldChange(
		long changeID,
		int changeType,
		int changeStatus,
		int approvalLevel,
		boolean invertedCommit,
		boolean sourceCommit,
		int entityTypeID,
		long entityID,
		int userID,
		SimpleDate timestamp,
		int fieldID,
		String valueChange) {

		// Category 1 marks this change as a field change.
		super(
			changeID,
			1,
			changeType,
			changeStatus,
			approvalLevel,
			invertedCommit,
			sourceCommit,
			entityTypeID,
			entityID,
			userID,
			timestamp);

		setFieldID(fieldID);

		setValueChange(valueChange);
	}

	/** Sets the database ID of the field */
	public void setFieldID(int id) {
		fieldID = id;
	}

	/** Sets the string representation of the change */
	public void setValueChange(String value) {
		valueChange = value;
	}

	/** Sets the meta data associated with this change */
	public void setMetaData(Map data) {
		metaData = data;
	}

	/** Returns the database field ID of the field */
	public int getFieldID() {
		return fieldID;
	}

	/** Returns the string representation of the change */
	public String getValueChange() {
		return valueChange;
	}

	/** Returns the meta data map associated with this change */
	public Map getMetaData() {
		return metaData;
	}

	/** Returns a string representation of the object */
	public String toString() {
		String rc =
			("[ETID: "
				+ getEntityTypeID()
				+ ", EID: "
				+ getEntityID()
				+ "]"
				+ "-"
				+ getChangeCategoryName(getChangeCategory())
				+ "-"
				+ getChangeTypeName(getChangeType())
				+ "-[FID: "
				+ getFieldID()
				+ "]"
				+ "-[Value: "
				+ getValueChange()
				+ "]");

		return rc;
	}
}
