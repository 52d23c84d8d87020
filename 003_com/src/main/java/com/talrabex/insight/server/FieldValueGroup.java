/*
 * Collects FieldValue entries under one field group, along with its ID, type, name, display order
 * and a grouping ID. Entries keep their insertion order, and both lookups scan them linearly,
 * returning the first match or null.
 */
package com.talrabex.insight.server;

import java.io.Serializable;
import java.util.Vector;

public class FieldValueGroup
	implements Serializable
{
	static final long serialVersionUID = -2192063618390009367L;

	protected int fieldGroupID;
	protected int fieldGroupType;
	protected String groupName;
	protected int displayOrder;
	protected int groupID;
	protected Vector fieldValues = new Vector(0);

	public FieldValueGroup(int inFieldGroupID, String inGroupName, int inFieldGroupType, int inDisplayOrder, int inGroupID)
	{
		fieldGroupID = inFieldGroupID;
		groupName = inGroupName;
		fieldGroupType = inFieldGroupType;
		displayOrder = inDisplayOrder;
		groupID = inGroupID;
	}

	public int getFieldGroupID()    { return fieldGroupID;    }
	public int getFieldGroupType()  { return fieldGroupType;  }
	public int getDisplayOrder()    { return displayOrder;    }
	public String getGroupName()    { return groupName;       }
	/**
	 * Returns the groupID passed to the constructor.
	 */
	public int getGrouping()        { return groupID;         }

	public void addFieldValue(FieldValue fieldValue)
	{
		fieldValues.add(fieldValue);
	}

	public Vector getFieldValues()
	{
		return fieldValues;
	}

	public FieldValue getFieldValueByID(int fieldID)
	{
		FieldValue fieldValue;
		for(int i=0; i<fieldValues.size(); i++)
		{
			fieldValue = (FieldValue) fieldValues.get(i);
			// With duplicate IDs only the earliest entry is found; an entry built without a Field
			// or an ID carries -1.
			if (fieldValue.getFieldID() == fieldID)
				return fieldValue;
		}
		return null;
	}

	public FieldValue getFieldValueByFieldMapping(FieldMapping fieldMapping)
	{
		FieldValue fieldValue;
		for(int i=0; i<fieldValues.size(); i++)
		{
			fieldValue = (FieldValue) fieldValues.get(i);
			// Entries without a mapping are skipped rather than having equals called on null.
			if (fieldValue.getFieldMapping() != null &&
				fieldValue.getFieldMapping().equals(fieldMapping))
				return fieldValue;
		}
		return null;
	}
}
