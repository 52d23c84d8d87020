package com.talrabex.insight.server;

import java.io.Serializable;
import java.util.Vector;

/**
 * This class encapsulates the information in a row returned by the "getObjectData". It allows for
 * two different types of attributes.
 * One type is a "non-grouped attribute", for example "Genesis". There is only one value for this
 * attribute for each record (object). A grouped attribute may have more than one value; here is an
 * example:
 *  Camera	Arc1		Type		Height 3"
 *  Camera	Arc			Profile		General	
 *   
 * Here there are two values for the attribute "Camera": "Arc1" - refered to as the "key" value "Arc"  - referred to as the child value Thus a field is a grouped field if it has at least
 * one group (i.e. fieldgroup) or it has at least one key field value (i.e. a field value with a non
 * null FieldGroupID). The fieldValues vector holds all the non-grouped field values, while the
 * groupedFieldValues vector holds all the grouped field values.
 */

public class ObjectDataRecord implements Serializable
{
	static final long serialVersionUID = -5419270903930849370L;

	/**
	 * The vector of non-grouped FieldValues
	 */
	protected Vector fieldValues = null; // FieldValue objects.

	/**
	 * The vector of grouped FieldValues (or in other words a vector of FieldValueGroups)
	 */
	protected Vector groupedFieldValues = null; // FieldValueGroup objects.

	/**
	 * -1 until setObjectID is called.
	 */
	protected long objectID = -1;

	/**
	 * Constructor when vectors of both types of field data are read in separately.
	 */
	public ObjectDataRecord()
	{
		fieldValues = new Vector();
		groupedFieldValues = new Vector();
	}

	/**
	 * Another constructor setting values.
	 */
	public ObjectDataRecord(Vector groupedFieldValues, Vector fieldValues)
	{
		// Stores the given vectors themselves, so later changes through either reference are
		// shared; null vectors make the add and lookup methods throw.
		this.groupedFieldValues = groupedFieldValues;
		this.fieldValues = fieldValues;
	}

	//get methods

	public Vector getGroupedFieldValues()
	{
		return groupedFieldValues;
	}

	public Vector getFieldValues()
	{
		return fieldValues;
	}

	//add method

	public void addFieldValue(FieldValue fieldValue)
	{
		fieldValues.add(fieldValue);
	}

	public void setFieldValues(Vector fieldValues)
	{
		this.fieldValues = fieldValues;
	}

	public void setGroupedFieldValues(Vector groupedFieldValues)
	{
		this.groupedFieldValues = groupedFieldValues;
	}

	public void addFieldValueGroup(FieldValueGroup fieldValuegroup)
	{
		groupedFieldValues.add(fieldValuegroup);
	}

	/**
	 * Method to retrieve a field value by its id from the fieldValues vector. (Not the
	 * groupedFieldValues)
	 */
	public FieldValue getFieldValueByID(int fieldID) //not grouped id
	{
		FieldValue fieldValue = null;
		// Linear scan; the first entry with the id wins if ids repeat.
		for (int i = 0; i < fieldValues.size(); i++)
		{
			fieldValue = (FieldValue) fieldValues.get(i);
			if (fieldValue.getFieldID() == fieldID)
			{
				return fieldValue;
			}
		}
		return null;
	}

	/**
	 * Retrieves a field value by a field mapping object from the vector of field attributes(not the
	 * grouped ones)
	 */
	public FieldValue getFieldValueByFieldMapping(FieldMapping fieldMapping)
	{
		FieldValue fieldValue = null;
		for (int i = 0; i < fieldValues.size(); i++)
		{
			fieldValue = (FieldValue) fieldValues.get(i);
			//field mappings may be null
			if(fieldValue.getFieldMapping() != null && fieldValue.getFieldMapping().equals(fieldMapping))
			{
				return fieldValue;
			}
		}
		return null;
	}

	/**
	 * Get the list of FieldGroup ObjectS by the group name. (Notice that possibly there are different
	 * fieldgroup ids.
	 */
	public Vector getFieldGroupsByName(String groupName)
	{
		Vector fieldGroups = new Vector();
		FieldValueGroup fieldGroup = null;
		for (int i = 0; i < groupedFieldValues.size(); i++)
		{
			fieldGroup = (FieldValueGroup) groupedFieldValues.get(i);
			// Group names must not be null, or this call throws; several groups with different ids
			// may share a name.
			if (fieldGroup.getGroupName().equals(groupName))
			{
				fieldGroups.addElement(fieldGroup);
			}
		}
		return fieldGroups;
	}

	//get fieldgroups by FV group id.

	/**
	 * Get the list of FieldGroup objects by a given fieldgroup id.
	 */
	public Vector getFieldGroupsByID(int fieldGroupID) //not id of a field
	{
		Vector fieldGroups = new Vector();
		FieldValueGroup fieldGroup = null;
		for (int i = 0; i < groupedFieldValues.size(); i++)
		{
			fieldGroup = (FieldValueGroup) groupedFieldValues.get(i);
			if (fieldGroup.getFieldGroupID() == fieldGroupID)
			{
				fieldGroups.addElement(fieldGroup);
			}
		}
		return fieldGroups;
	}

	/**
	 * Checks whether fieldgroup exists given the fieldgroup id and sequence number. If exist return true
	 * else false.
	 */
	public boolean doesFieldGroupExist(int fieldGroupID, int sequenceNumber) //not id of a field
	{
		Vector fieldGroups = getFieldGroupsByID(fieldGroupID);
		FieldValueGroup fieldGroup = null;
		// getFieldGroupsByID never returns null, so the null check does not change the result.
		for (int i = 0; fieldGroups != null && i < fieldGroups.size(); i++)
		{
			fieldGroup = (FieldValueGroup) fieldGroups.get(i);
			if (fieldGroup.getGrouping() == sequenceNumber)
			{
				return true;
			}
		}
		return false;
	}

	public void setObjectID(long id)
	{
		this.objectID = id;
	}

	public long getObjectID()
	{
		return objectID;
	}
}
