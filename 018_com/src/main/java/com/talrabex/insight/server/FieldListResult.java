package com.talrabex.insight.server;

import java.io.Serializable;
import java.util.Vector;

/**
 * The class represents a standard field name together with the
 * FieldMapping objects associated with it.
 */
public class FieldListResult implements Serializable
{
	static final long serialVersionUID = 6689295936413200950L;

	public String standardName;
	public Vector fieldMappings;

	/**
	 * This is the constructor for the class
	 * @param standardName  The standard name of the field
	 * @param fieldMappings  The Vector of FieldMapping objects associated with this
	 *						 particular standard name
	 */
	 public FieldListResult(String standardName, Vector fieldMappings)
	 {
	 	setStandardName(standardName);
	 	// The Vector is stored by reference, so later changes by the caller show through
	 	// getFieldMappings.
	 	this.fieldMappings = fieldMappings;
	 }

	/**
	 * Sets the standard name for this FieldListResult object
	 * @param standardName  The standard name for this FieldListResult object
	 */
	 public void setStandardName(String standardName)
	 {
	 	this.standardName = standardName;
	 }

	/**
	 * Returns the standard name for this FieldListResult object
	 * @return  The standard name for this FieldListResult object
	 */
	public String getStandardName()
	{
		return standardName;
	}

	/**
	 * Returns the FieldMappings associated with this particular standard name
	 * @return  The FieldMappings associated with this particular standard name
	 */
	public Vector getFieldMappings()
	{
		return fieldMappings;
	}

	/**
	 * Returns this FieldListResult object formatted as a String
	 * @return  This FieldListResult object formatted as a String
	 */
	public String toString()
	{
		StringBuffer toReturn = new StringBuffer("standardName: " + standardName + "\n");
		
		// A null fieldMappings throws NullPointerException here, and each element must be a
		// FieldMapping or the cast fails.
		for (int i=0; i<fieldMappings.size(); i++)
		{
			toReturn.append(((FieldMapping)fieldMappings.elementAt(i)).toString() + " referenceCount: " + ((FieldMapping)fieldMappings.elementAt(i)).referenceCount + "\n");
		}
		return toReturn.toString();
	}
}
