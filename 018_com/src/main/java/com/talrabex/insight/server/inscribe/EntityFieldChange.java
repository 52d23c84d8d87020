package com.talrabex.insight.server.inscribe;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.SimpleDate;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * A change wrapper for a single field change on an entity.
 */

public class EntityFieldChange extends EntityChange
{
	static final long serialVersionUID = 2059440368425650609L;
	protected int fieldID;
	protected String valueChange;
	protected Map metaData;

	//--------------------
	// Static methods

	public static void debugOut(String msg)
	{
		debugOut(msg, Debug.MEDIUM);
	}

	public static void debugOut(String msg, final int level)
	{
		Debug.debugOut("EntityFieldChange: " + msg, level);
	}

	/**
     * Given a list of EntityFieldChange objects, groupByField() groups them by
     * field id.
     *
     *
     * @param list  A list of EntityFieldChange objects.
     *
     * @return The object list in field id grouped order, or null if the list is null.
     */
    public static List groupByField(List list)
    {
		// A null list gives null, while an empty list gives a new empty list.
		if (list == null)
		{
			return null;
		}

		// I'm hashing the EntityFieldChange objects by their field id.
		Hashtable fieldChangeHashTable = new Hashtable();
		String tempString = null;
		List tempList = null;
		String fieldID = null;

		// First pass: bucket every change by field id, keeping the input order within each bucket.
		for (int i = 0; i < list.size(); i++)
		{
			EntityFieldChange aChange = (EntityFieldChange)list.get(i);
			fieldID = aChange.fieldID + "";

			if (fieldChangeHashTable.containsKey(fieldID))
			{
				// I already have an entry in the hashtable for this key, so
				// I'll simply grab the list at this hashkey and add the change
				// to it.
				tempList = (List)fieldChangeHashTable.get(fieldID);
				tempList.add(aChange);
			}
			else
			{
				// I don't have an entry in the hashtable yet, so I'll create
				// a new list, add the change to it, and add it to the hashtable
				// using the "fieldID" as the hashkey.
				Vector tempVec = new Vector(1);
				tempVec.add(aChange);
				fieldChangeHashTable.put(fieldID, tempVec);
			}
		}

		// historyVec records field ids already emitted so each bucket is appended only once.
		List resList = new Vector();
		Vector historyVec = new Vector();

		// Second pass: emit buckets in the order each field id first appears. For fields in order
		// 5, 7, 5 the output is 5, 5, 7.
		for (int i = 0; i < list.size(); i++)
		{
			// I'll be going through the list of EntityFieldChange objects
			// and grabbing each "hashed" list of objects in order of the
			// first appearance of each field id in the original list.
			EntityFieldChange aHistory = (EntityFieldChange)list.get(i);
			tempString = aHistory.fieldID + "";

			if (!historyVec.contains(tempString))
			{
				// I haven't pulled the list for this "hashed" field id yet, so
				// I'll grab the list and update the map.
				historyVec.add(tempString);
				List tempHistoryList = (List)fieldChangeHashTable.get(tempString);
				resList.addAll(tempHistoryList);
			}
		}

		return resList;
    }

	//--------------------
	// Constructors

	/**
	 * Constructor to create a representation of a change to a field with a known id.
	 * @param changeID ID that identifies this change.
	 * @param changeType The change type for the change.
	 * @param changeStatus The change status for the change.
	 * @param approvalLevel The approval level required for committing the change.
	 * @param invertedDataCommit True if this change is inverted.
	 * @param sourceDataCommit True if this change holds data intended for the source table, not the inverted table.
	 * @param entityTypeID The id of the entity type that the change applies to.
	 * @param entityID The id of the specific entity that is link to.
	 * @param userID The id of the user that submitted this change.
	 * @param timeStamp The date when this change was committed.
	 * @param fieldID The id of the field that changed in this entity.
	 * @param valueChange The string value that defines changes(if any) to the field.
	 */
	public EntityFieldChange(long changeID, int changeType, int changeStatus, int approvalLevel,
			boolean invertedDataCommit, boolean sourceDataCommit, int entityTypeID, long entityID,
			int userID, SimpleDate timeStamp, int fieldID, String valueChange)
	{
		// change category 1: field change
		super(changeID, CATEGORY_FIELD_CHANGE, changeType, changeStatus, approvalLevel, invertedDataCommit, sourceDataCommit,
				entityTypeID, entityID, userID, timeStamp);
		setFieldID(fieldID);
		setValueChange(valueChange);
	}

	//--------------------
	// Setter methods

	public void setFieldID(int fieldID)
	{
		this.fieldID = fieldID;
	}

	public void setValueChange(String valueChange)
	{
		this.valueChange = valueChange;
	}

	public void setMetaData(Map metaData)
	{
		this.metaData = metaData;
	}


	//--------------------
	// Getter methods

	public int getFieldID()
	{
		return fieldID;
	}

	public String getValueChange()
	{
		return valueChange;
	}

	public Map getMetaData()
	{
		return metaData;
	}

	//--------------------
	// Java methods

	public String toString()
	{
		// Value text is printed as stored, and a null value prints as "null".
		StringBuffer buf = new StringBuffer();
		buf.append("[ETID: " + getEntityTypeID() + ", EID: " + getEntityID() + "]");
		buf.append("-" + getChangeCategoryName(getChangeCategory()) + "-" + getChangeTypeName(getChangeType()) +
				"-[FID: " + getFieldID() + "]");
		buf.append("-[Value: " + getValueChange() + "]");

		return buf.toString();
	}
}
