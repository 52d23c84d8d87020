package com.talrabex.insight.server.collectionmanagement;

import com.talrabex.insight.server.FieldMapping;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 *  Represents a Standard that user can specify to map fields.<BR>
 *  A mapping standard has a unique <CODE>standardID</CODE>, a <CODE>standardName</CODE>, a
 *  <CODE>standardType</CODE> and a list of mapping fields.
 *  <P>
 *  One can get a sorted, unmodifiable list of the mapping fields using the
 *  <code>getMappingFields()</code> method.
 */
public class MappingStandard implements Serializable
{
	static final long serialVersionUID = 6016591600862803715L;

	protected int standardID;
	protected String standardName;
	protected List mappingFields;
	protected int standardType;

	/**
	 *	Creates a new instance of MappingStandard. A specified collection of mapping fields is sorted
	 *	before being stored in the list.
	 */
	public static MappingStandard createMappingStandard(int standardID, int standardType,
			String standardName, Collection mappingFields)
	{
		return new MappingStandard(standardID, standardType, standardName, mappingFields);
	}


	// Prevent direct creation from other classes
	protected MappingStandard(int standardID, int standardType,
			String standardName, Collection mappingFields)
	{
		// Null name and field collection are replaced with empty ones, so getters and the loop
		// below never see null.
		if (standardName == null) standardName = "";
		if (mappingFields == null) mappingFields = new ArrayList();
		// Sort the mapping fields by their natural order
		List mappingList = new ArrayList(mappingFields);
		// Sorting needs every element to be mutually Comparable; a mixed or null element throws
		// here before any field is assigned.
		Collections.sort(mappingList);

		this.standardID = standardID;
		this.standardName = standardName;
		this.standardType = standardType;
		// The wrapper is over a private copy, so later changes to the caller's collection do not
		// reach this standard.
		this.mappingFields = Collections.unmodifiableList(mappingList);

		// Every field gets the name of the standard it belongs to
		Iterator it = this.mappingFields.iterator();
		while (it.hasNext()) {
			FieldMapping field = (FieldMapping)it.next();
			// This mutates the caller's FieldMapping objects in place; a field shared between two
			// standards keeps the name of the one built last.
			field.setFieldStandardName(standardName);
		}
	}
	
	/**
	 * Returns a list of mapping fields in the standard.
	 */
	public List getMappingFields()
	{
		return this.mappingFields;
	}

	public int getStandardID() { return standardID; }

	public String getStandardName() { return standardName; }

	/**
	 * Overrides the <CODE>hashCode()</CODE> method. Makes use of the standard ID
	 * to calculate the hashcode.
	 */
	public int hashCode()
	{
		// Equality and hash use only standardID, so two standards with different names or fields
		// but the same ID collapse in a set.
		return standardID;
	}

	/**
	 * Overrides the <CODE>equals()</CODE> method. 
	 * Uses the standard ID of two standards to determine the equality.
	 */
	public boolean equals(Object obj)
	{
		return obj instanceof MappingStandard && this.standardID == ((MappingStandard)obj).standardID;
	}

    public String toString()
    {
        return standardName;
    }

	public int getStandardType()
	{
		return standardType;
	}
}
