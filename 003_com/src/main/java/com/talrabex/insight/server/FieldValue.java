/*
 * Holds one field's entry for display: a Field or bare field ID, a display name, group flags and
 * the entry's text. Every constructor ends in the four-argument one, which stores the raw text in
 * value and also passes it through addValue. As a result, values holds trimmed, non-empty,
 * distinct strings, and getValue returns the first of these rather than value.
 */
package com.talrabex.insight.server;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

public class FieldValue
	implements Serializable
{
	static final long serialVersionUID = 5437401361857398616L;

	public static final int DEFAULT_DIVIDER = 0;
	public static final int NO_DIVIDER = 1;

	public Field field = null;
	public FieldMapping fieldMapping = null;
	public String value = "";
	/**
	 * Kept in insertion order; the duplicate check uses equals, so it is case-sensitive.
	 */
	protected Vector values = new Vector(1);
	/**
	 * Stays -1 unless an ID is given or a non-null Field supplies one.
	 */
	protected int fieldID = -1;
	public String displayName = "";
	public boolean isFieldGroupName = false;
	public boolean isFieldGroupHeader = false;
	public int dividerType = DEFAULT_DIVIDER;


	public FieldValue(String displayName, String value, boolean isFieldGroupName)
	{
		this(-1, displayName, value, isFieldGroupName);
	}


	public FieldValue(int fieldID, String displayName, String value, boolean isFieldGroupName)
	{
		// Runs the main constructor with no Field, so the ID comes only from the call that
		// follows.
		this(null, displayName, value, isFieldGroupName);

		setFieldID(fieldID);
	}


	public FieldValue(Field inField, String inValue)
	{
		this (inField, "", inValue, false);
	}


	public FieldValue(Field inField, String displayName, String inValue, boolean isFieldGroupName)
	{
		field = inField;
		value = inValue;
		this.displayName = displayName;
		this.isFieldGroupName = isFieldGroupName;

		addValue(inValue);

		if (inField != null)
			setFieldID(inField.getFieldID());
	}


	/**
	 * Returns the trimmed text even when it is blank and not stored, or null for null input; " a "
	 * adds "a", and a later "a" is not added a second time.
	 */
	public String addValue(String value)
	{
		if (value != null)
		{
			value = value.trim();

			if (value.length() > 0)
			{
				if (values == null)
					values = new Vector(1);

				if (!values.contains(value))
					values.add(value);
			}
		}

		return (value);
	}


	public void setFieldID(int fieldID)                       { this.fieldID = fieldID; }
	public void setFieldMapping(FieldMapping fieldMapping)    { this.fieldMapping = fieldMapping; }

	public int getFieldID()                                   { return (fieldID); }
	public Field getField()                                   { return (field); }
	public FieldMapping getFieldMapping()                     { return (fieldMapping); }

	public String getValue()
	{
		if ((values == null) || (values.size() == 0))
			return (null);

		return ((String)values.get(0));
	}


	public List getValues()                                   { return (values); }
}
