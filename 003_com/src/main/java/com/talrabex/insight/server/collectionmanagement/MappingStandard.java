package com.talrabex.insight.server.collectionmanagement;

import com.talrabex.insight.server.FieldMapping;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Identity is the standard ID alone: two standards with the same ID are equal even when names or
 * fields differ.
 */
public class MappingStandard implements Serializable
{
	static final long serialVersionUID = 6016591600862803715L;

	protected int standardID;

	protected String standardName;

	protected List mappingFields;

	protected int standardType;

	/**
	 * Factory call to retrieve a mapping standard object based on the provided
	 * data.
	 *
	 * @param standardID the ID of this mapping standard.
	 * @param standardType	the type of this mapping standard.
	 * @param standardName	the name of this mapping standard; null becomes an
	 * 						empty name.
	 * @param mappingFields	can be null.  Dictates which fields are supported
	 * 						for this map standard.
	 *
	 * @return a new <code>MappingStandard</code> object.
	 */
	public static MappingStandard createMappingStandard(int standardID,
													int standardType,
													String standardName,
													Collection mappingFields)
	{
		return new MappingStandard(standardID, standardType, standardName, mappingFields);
	}

	/**
	 * Fields are copied and sorted, so the elements must be mutually Comparable or the sort
	 * throws. The caller's collection is not kept.
	 */
	protected MappingStandard(int standardID,
							int standardType,
							String standardName,
							Collection mappingFields)
	{
		if(standardName == null)
			standardName = "";

		if (mappingFields == null)
			mappingFields = new ArrayList();

		List mappingList = new ArrayList(mappingFields);
		Collections.sort(mappingList);

		this.standardID = standardID;
		this.standardName = standardName;
		this.standardType = standardType;
		this.mappingFields = Collections.unmodifiableList(mappingList);

		FieldMapping field;

		/**
		 * Make sure every field carries the name of its parent mapping
		 * standard.
		 */
		for (Iterator it = this.mappingFields.iterator(); it.hasNext();)
		{
			field = (FieldMapping) it.next();
			// The field objects themselves are shared with the caller, so this rename is visible
			// through the caller's references too.
			field.setFieldStandardName(standardName);
		}
	}

	/**
	 * Gets the list of <code>FieldMapping</code> objects associated with this
	 * MappingStandard object.
	 *
	 * @return the list of <code>FieldMapping</code> objects associated with this
	 * 				MappingStandard object.
	 */
	public List getMappingFields()
	{
		return mappingFields;
	}

	/**
	 * Gets the ID of this mapping standard.
	 *
	 * @return the ID of this mapping standard.
	 */
	public int getStandardID()
	{
		return standardID;
	}

	/**
	 * Returns the name of the standard for this <code>MappingStandard</code>
	 * object.
	 *
	 * @return the name of the standard for this <code>MappingStandard</code>
	 * 			object.
	 */
	public String getStandardName()
	{
		return standardName;
	}

	/**
	 * Produces a hashcode for this object based solely on the standard ID.
	 *
	 * @return the hashcode for this object.
	 */
	public int hashCode()
	{
		// Matches equals, which also compares only the ID.
		return standardID;
	}

	/**
	 * Checks for equality between this object and the provided object.  This
	 * equality works only on the basis of standard ID.
	 *
	 * @param obj the object to compare to.
	 *
	 * @return whether the object is equal to this object.
	 */
	public boolean equals(Object obj)
	{
		if (!(obj instanceof MappingStandard))
			return false;

		MappingStandard oms = (MappingStandard)obj;
		return (standardID == oms.standardID);
	}

	/**
	 * Returns the display name of this mapping standard.
	 *
	 * @return the display name of this mapping standard.
	 */
	public String toString()
	{
		return standardName;
	}

	/**
	 * @return the type of this mapping standard.
	 */
	public int getStandardType()
	{
		return standardType;
	}
}
