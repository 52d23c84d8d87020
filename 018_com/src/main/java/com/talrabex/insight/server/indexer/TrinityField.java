package com.talrabex.insight.server.indexer;

import com.talrabex.insight.server.InsightUtilities;

import java.io.Serializable;
import java.util.Vector;

/**
 * A <code>TrinityField</code> represents one of the displayable fields
 * of a site.
 *
 * @see TrinityValueGrouping
 *
 */
public class TrinityField implements Serializable, Comparable
{
    static final long serialVersionUID = -8320492645064277400L;


	public static final int TYPE_UNKNOWN = 0;
	public static final int TYPE_STRING = 1;
	public static final int TYPE_INTEGER = 2;
	public static final int TYPE_DATE = 3;

	public static final String TYPE_CODE_TEXT = "T";
	public static final String TYPE_CODE_NUMBER = "N";
	public static final String TYPE_CODE_DATE = "D";

	// delimiter types start at 1
	public static final int DELIMITER_TYPE_MULTI_FIELD_NAME = 1;
	public static final int DELIMITER_TYPE_SINGLE_FIELD_NAME = 2;
	public static final int DELIMITER_TYPE_COMMA = 3;
	public static final int DELIMITER_TYPE_SEMI_COLON = 4;

	public static int getType(String code)
	{
		if (code != null)
		{
			if (code.equalsIgnoreCase(TrinityField.TYPE_CODE_TEXT))
				return TrinityField.TYPE_STRING;
			else if (code.equalsIgnoreCase(TrinityField.TYPE_CODE_NUMBER))
				return TrinityField.TYPE_INTEGER;
			else if (code.equalsIgnoreCase(TrinityField.TYPE_CODE_DATE))
				return TrinityField.TYPE_DATE;
			else
				return TYPE_UNKNOWN;
		}
		else
		{
			return TYPE_UNKNOWN;
		}
	}

	public static String getTypeCode(int type)
	{
		if (type == TrinityField.TYPE_STRING)
			return TrinityField.TYPE_CODE_TEXT;
		else if (type == TrinityField.TYPE_INTEGER)
			return TrinityField.TYPE_CODE_NUMBER;
		else if (type == TrinityField.TYPE_DATE)
			return TrinityField.TYPE_CODE_DATE;
		else
			return "";
	}

    /**
     * The Trinity field ID.
     */
    public int fieldID = 0;

	/**
	 * Reference to the field's field group.
	 */
	public TrinityFieldGroup fieldGroup = null;

	/**
	 * Name this field's value(s) will display under.
	 */
	public String displayName = null;

	/**
	 * Order this field's value (based on the DisplayName),
	 * should display in.
	 */
	public int displayOrder = 0;

	/**
	 * Type this field is, i.e a String, Int, DateTime, etc.
	 */
	public int fieldType = TYPE_UNKNOWN;

	/**
	 * Name of the field as it is in the database.
	 * This could be just the field name, or if it's
	 * a Dynamic field, the formula will be included.
	 */
	public String sourceName = null;

	/**
	 * Table the field is from.
	 */
	public TrinityTable table = null;

	/**
	 * Join ID (if any) this field uses.
	 */
	public int joinID = 0;

	/**
	 * Join this fields uses (if any).
	 */
	public TrinityJoin join = null;

	/**
	 * ID of the hierarchy this field uses (if any).
	 */
	public int hierarchyID = 0;

	/**
	 * Whether or not this field should be included in a keyword search
	 */
	public boolean searchable = false;

	/**
	 * Name of the field to use for the sorted order of the records.
	 */
	public String preferredFieldName = null;

	/**
	 * Name of the field to create a fields group for
	 */
	public String groupingFieldName = null;

	/**
	 * Table for the grouping field name
	 */
	public TrinityTable groupingTable = null;

	/**
	 * Reference to the field groping for this field
	 */
	public TrinityFieldGrouping fieldGrouping = null;

	/**
	 * Type of delimiter this fields value(s) should display with.
	 */
	public int delimiterType = DELIMITER_TYPE_MULTI_FIELD_NAME;

	/**
	 * Values of this field.
	 */
	public Vector values = null;

	/**
	 * Vector of values loaded into an array.
	 */
	public TrinityValueGrouping[] valuesArray = null;


//
// CONSTRUCTORS
//

	public TrinityField()
	{
	}

	public TrinityField(int id, TrinityFieldGroup group, String display, int type, String name, TrinityTable table, TrinityJoin join, int hierarchyID, boolean keywordSearchable)
	{
		this.fieldID = id;
		this.fieldGroup = group;
		this.displayName = display;
		this.fieldType = type;
		this.sourceName = name;
		this.table = table;
		this.join = join;
		this.hierarchyID = hierarchyID;
		this.searchable = keywordSearchable;
	}

	public TrinityField(int id, String display, int order, int type, int delimiterType, TrinityFieldGrouping fieldGrouping)
	{
		this.fieldID = id;
		this.displayName = display;
		this.displayOrder = order;
		this.fieldType = type;
		this.fieldGrouping = fieldGrouping;
		this.setDelimiterType(delimiterType);
	}


//
// PUBLIC METHODS
//

	/**
	 * Adds the specified value and grouping to the collection of value groupings for this field
	 */
	public void addValue(String value, String grouping)
	{
		// Make sure the valuesArray cache is invalidated
		valuesArray = null;

		// construct the values vector, if it needs it
		if (values == null)
			values = new Vector();

		values.addElement(new TrinityValueGrouping(value,grouping));
	}

	public void setHierarchyID(int hID)
	{
		hierarchyID = hID;
	}

	public void setPreferredFieldName(String fieldName)
	{
		preferredFieldName = fieldName;
	}

	public void setGroupingFieldName(String fieldName)
	{
		groupingFieldName = fieldName;
	}

	public void setGroupingTable(TrinityTable table)
	{
		groupingTable = table;
	}

	public void setDelimiterType(int type)
	{
		delimiterType = type;
		// Values outside 1..4 are silently reset to DELIMITER_TYPE_MULTI_FIELD_NAME.
		if (delimiterType < DELIMITER_TYPE_MULTI_FIELD_NAME || delimiterType > DELIMITER_TYPE_SEMI_COLON)
			delimiterType = DELIMITER_TYPE_MULTI_FIELD_NAME;
	}

	public void setType(String code)
	{
		fieldType = TrinityField.getType(code);
	}

	/** Gets the field ID */
	public int getFieldID()
	{
		return fieldID;
	}

	public String getPreferredFieldName()
	{
		return preferredFieldName;
	}

	public String getGroupingFieldName()
	{
		return groupingFieldName;
	}

	public TrinityTable getGroupingTable()
	{
		return groupingTable;
	}

	public int getDelimiterType()
	{
		return delimiterType;
	}

	public boolean isKeywordSearchable()
	{
		return searchable;
	}

	public int getHierarchyID()
	{
		return hierarchyID;
	}

	/**
	 * Returns the label this field should display with.
	 */
	public String getDisplayName()
	{
		return displayName;
	}

	/** Returns the array of <code>TrinityValueGrouping</code>'s */
	public TrinityValueGrouping[] getValues()
	{
		if (values == null)
			values = new Vector(0);

		// valuesArray is a cached copy; addValue clears it, but direct edits to the public values
		// vector leave it stale.
		if (valuesArray == null)
		{
			valuesArray = new TrinityValueGrouping[values.size()];
			values.copyInto(valuesArray);
		}

		// The cached array itself is returned, so callers writing into it change what later calls
		// see.
		return valuesArray;
	}

	/** Returns the vector of values for the given grouping */
	public Vector getValuesByGrouping(String grouping)
	{
		Vector valuesForGrouping = new Vector(1);

		if (grouping != null)
		{
			getValues();
			for (int i = 0; i < valuesArray.length; i++)
			{
				// A value added with a null grouping does not match.
				if (grouping.equals(valuesArray[i].getGrouping()))
					valuesForGrouping.addElement(valuesArray[i].getValue());
			}
		}

		return valuesForGrouping;
	}

	/**
	 * Two TrinityFields are equal if they have the same field ID.
	 */
	public boolean equals(Object obj)
	{
		if(obj instanceof TrinityField)
		{
			TrinityField aField = (TrinityField)obj;

			// Equality uses only fieldID, while compareTo also uses displayOrder, so the two can
			// disagree; hashCode is not overridden.
			return this.fieldID == aField.fieldID;
		}
		return super.equals(obj);
	}

	public String toString()
	{
		return displayOrder + "-" + fieldID;
	}

	/**
	 * Compares other TrinityField objects by their display order,
	 * then by their fieldID numbers. Other objects are compared
	 * by their string forms.
	 */
	public int compareTo(Object obj)
	{
		if(obj instanceof TrinityField)
		{
			TrinityField field = (TrinityField)obj;
			if (displayOrder == field.displayOrder)
				return fieldID - field.fieldID;
			else
				return displayOrder - field.displayOrder;
		}
		else
		{
			// Non-TrinityField objects are compared by text, e.g. "2-15" is this field's toString
			// form for order 2, ID 15.
			return InsightUtilities.compareStrings(this.toString(), obj.toString());
		}
	}
}
