package com.talrabex.insight.server.indexer;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.FieldValue;
import com.talrabex.insight.server.StringCriterionValue;

import java.util.Collections;
import java.util.Vector;

/**
 * Provides TrinityField display groupings.
 * 
 */
public class TrinityFieldGrouping
{

	/** Single grouping, each field's values are formatted according to the field's delimiter type. */
	public static final int SINGLE_GROUPING = 1;
	/** Multiple grouping, one entry per value with its field display name, ordered by grouping. */
	public static final int MULTIPLE_GROUPING_1 = 2;
	/** Multiple grouping, the values of each grouping are joined by new lines under the field group name. */
	public static final int MULTIPLE_GROUPING_2 = 3;
	/** Multiple grouping, a field group header followed by one divided entry per value with its field display name. */
	public static final int MULTIPLE_GROUPING_3 = 4;

	/** The id for this field grouping.  Also used for the header label id.  */
	protected int fieldGroupID = -1;
	/** The english dislay name for this field group.  Used if this field grouping has a header label. */
	protected String fieldGroupDisplayName = "";
	/** The type of this field grouping.  One of the *_GROUPING types of this class. */
	protected int fieldGroupType = SINGLE_GROUPING;
	/** A Vector of TrinityField objects that make up this field grouping. */
	protected Vector fields = new Vector();

	/**
	 * Construct a new field object.
	 *
	 * @param groupID The id for this field grouping.  Also used for the header label id.
	 * @param groupType The type of this field grouping.  One of the *_GROUPING types of this class. 
	 * @param groupName The english dislay name for this field group.  Used if this field grouping has a header label.
	 */
	public TrinityFieldGrouping(int groupID, String groupName, int groupType)
	{
		fieldGroupID = groupID;
		fieldGroupDisplayName = groupName;
		fieldGroupType = groupType;
		// Any type outside SINGLE_GROUPING..MULTIPLE_GROUPING_3 falls back to SINGLE_GROUPING, so
		// the final else branch of getFormattedFieldData is only reached if fieldGroupType is
		// changed after construction.
		if(fieldGroupType < SINGLE_GROUPING || fieldGroupType > MULTIPLE_GROUPING_3)
			fieldGroupType = SINGLE_GROUPING;
	}

	/**
	 * Gets the id for this grouping. 
	 * @return the id
	 */
	public int getFieldGroupID()
	{
		return fieldGroupID;
	}

	/**
	 * Used to add field data to this grouping. 
	 * @param field the TrinityField this data is for
	 * @param value the field value for this field
	 * @param grouping optional groupings for multiple groupings
	 */
	public void addFieldData(TrinityField field, String value, String grouping)
	{
		TrinityField theField;
		int index;

		theField = field;
		// Lookup goes through TrinityField.equals, so a different instance that compares equal has
		// its values merged into the stored field; the passed field then receives nothing.
		index = fields.indexOf(theField);
		if(index > -1) {
			//field already exists so use it
			theField = (TrinityField)fields.elementAt(index);
		} else {
			//add this new field
			fields.addElement(theField);
		}

		theField.addValue(value, grouping);
	}

	/**
	 * Creates a group (or string) of FieldValue objects based on
	 * the field grouping type.  This is used to help customer programmers
	 * format their TrinityField data for display.
	 *
	 * @returns the group of FieldValue objects
	 */
	public Vector getFormattedFieldData()
	{
		TrinityValueGrouping[] values;
		TrinityField aField;
		Vector formattedData = new Vector();

		// Sorts the shared fields Vector in place, so every later read of this grouping sees the
		// sorted order; TrinityField must be Comparable or this throws.
		Collections.sort(fields); //sort the fields

		if(fieldGroupType == SINGLE_GROUPING) {
			for(int i = 0; i < fields.size(); i++) {
				aField = (TrinityField)fields.elementAt(i);
				values = aField.getValues();
				// Delimiter type 1 gives one entry per value, types 2 to 4 give one joined entry,
				// and any other type adds nothing for the field.
				if(aField.getDelimiterType() == TrinityField.DELIMITER_TYPE_MULTI_FIELD_NAME) {
					for(int j = 0; j < values.length; j++) {
						formattedData.addElement(new FieldValue(aField.getFieldID(),
																aField.getDisplayName(),
																values[j].getValue(),
																false
																));
					}
				} else if(aField.getDelimiterType() == TrinityField.DELIMITER_TYPE_SINGLE_FIELD_NAME) {
					// Each value is shown with a "- " prefix; the stored values stay as they are.
					String[] prefixedValues = new String[values.length];
					for(int j = 0; j < values.length; j++)
						prefixedValues[j] = "- " + values[j].getValue();
					formattedData.addElement(new FieldValue(aField.getFieldID(),
															aField.getDisplayName(),
															delimitString(prefixedValues, "\n"),
															false
															));
				} else if(aField.getDelimiterType() == TrinityField.DELIMITER_TYPE_COMMA) {
					formattedData.addElement(new FieldValue(aField.getFieldID(),
															aField.getDisplayName(),
															delimitString(values, ", "),
															false
															));				
				} else if(aField.getDelimiterType() == TrinityField.DELIMITER_TYPE_SEMI_COLON) {
					formattedData.addElement(new FieldValue(aField.getFieldID(),
															aField.getDisplayName(),
															delimitString(values, "; "),
															false
															));				
				}
			}
		} else if(fieldGroupType == MULTIPLE_GROUPING_1) {
			// Outer order is by grouping code and inner order is by the already sorted fields, so
			// values sharing a grouping sit next to each other.
			Vector[] splitFields = splitValuesByGrouping(fields);
			Object[] data;
			for(int i = 0; i < splitFields.length; i++) {
				for(int j = 0; j < splitFields[i].size(); j++) {
					data = (Object[])splitFields[i].elementAt(j);
					formattedData.addElement(new FieldValue(((TrinityField)data[0]).getFieldID(),
															((TrinityField)data[0]).getDisplayName(),
															(String)data[1],
															false
															));								
				}
			}

		} else if(fieldGroupType == MULTIPLE_GROUPING_2) {
			Vector[] splitFields = splitValuesByGrouping(fields);
			Object[] data;
			String[] groupedValues;
			for(int i = 0; i < splitFields.length; i++) {
				groupedValues = new String[splitFields[i].size()];
				for(int j = 0; j < splitFields[i].size(); j++) {
					data = (Object[])splitFields[i].elementAt(j);
					groupedValues[j] = (String)data[1];
				}

				// One entry per grouping, all under the group name with field id -1; a grouping's
				// values from several fields are joined into one multi-line string.
				formattedData.addElement(new FieldValue(-1,
														fieldGroupDisplayName,
														delimitString(groupedValues, "\n"),
														true
														));
			}

		} else if(fieldGroupType == MULTIPLE_GROUPING_3) {
			Vector[] splitFields = splitValuesByGrouping(fields);
			Object[] data;
			FieldValue fv;

			// With no groupings the header is left out as well, so an empty grouping yields an
			// empty Vector rather than a lone header.
			if(splitFields.length > 0) {
				// The single space is the header's value, so the header entry has a non-empty
				// value.
				fv = new FieldValue(-1, fieldGroupDisplayName, " ", true);				
				fv.isFieldGroupHeader = true;
				formattedData.addElement(fv);

				for(int i = 0; i < splitFields.length; i++) {
					for(int j = 0; j < splitFields[i].size(); j++) {
						data = (Object[])splitFields[i].elementAt(j);
						fv = new FieldValue(((TrinityField)data[0]).getFieldID(),
															((TrinityField)data[0]).getDisplayName(),
															(String)data[1],
															false
															);
						// Marks each value entry as divided so it displays separately under the
						// header added above.
						fv.dividerType = 1;
						formattedData.addElement(fv);
					}
				}
			}
		} else {
			for(int i = 0; i < fields.size(); i++) {
				aField = (TrinityField)fields.elementAt(i);
				values = aField.getValues();
				for(int j = 0; j < values.length; j++) {
					formattedData.addElement(new FieldValue(aField.getFieldID(),
															aField.getDisplayName(),
															values[j].getValue(),
															false
															));
				}
			}
		}

		return formattedData;
	}

	/**
	 * Pluralizes a string based on a count 
	 * @param aString the String
	 * @param count how many
	 * @returns the pluralized String  (append the letter "s" for everything but 1 - for english only)
	 */
	protected String pluralize(String aString, int count)
	{
		// Count 0 and negative counts also get the "s", e.g. ("item", 0) gives "items".
		if(count == 1)
			return aString;
		else
			return aString+"s";
	}

	/**
	 * This method can be used to restructure the content in a fields Vector.
	 * Returns an array of Vectors. Each array position contains a vector.  Each
	 * vector contains the items that fall within that index's 'group'.  The vector
	 * contains an Object array with two items.  The first is the TrinityField object,
	 * and the second is the String value for this grouping
	 */
	public static Vector[] splitValuesByGrouping(Vector fields)
	{
		// The array index is the position of the grouping code in this sorted list, so toReturn[i]
		// holds the values for the i-th code.
		Vector groupingsList = getGroupingList(fields);
		String groupingCode;
		TrinityField aField;
		Vector values;
		Vector[] toReturn = new Vector[groupingsList.size()];

		for(int i = 0; i < groupingsList.size(); i++) {
			groupingCode = (String)groupingsList.elementAt(i);
			toReturn[i] = new Vector(1);
			for(int j = 0; j < fields.size(); j++) {
				aField = (TrinityField)fields.elementAt(j);
				values = aField.getValuesByGrouping(groupingCode);
				for(int k = 0; k < values.size(); k++)
					toReturn[i].addElement(new Object[]{aField, values.elementAt(k)});
			}
		}
		return toReturn;
	}

	/**
	 * Cycles through a vector of fields to obtain a non-duplicate grouping (name) list 
	 * @param fields the fields to iterate through
	 * @returns A Vector of String objects containing the non-duplicate grouping names
	 */
	public static Vector getGroupingList(Vector fields)
	{
		Vector groupingList = new Vector(1);
		StringCriterionValue aGrouping;
		TrinityValueGrouping[] groupings;

		for(int i = 0; fields != null && i < fields.size(); i++) {
			groupings = ((TrinityField)fields.elementAt(i)).getValues();
			for(int j = 0; groupings != null && j < groupings.length; j++) {
				// Codes are wrapped in StringCriterionValue so that contains and sort go through
				// its equals and compareTo, then are turned back into Strings below.
				aGrouping = new StringCriterionValue(groupings[j].getGrouping());
				if(!groupingList.contains(aGrouping))
					groupingList.addElement(aGrouping);
			}
		}

		Collections.sort(groupingList);

		// Swaps each wrapper for its toString in place, so callers get a Vector of Strings in
		// sorted order.
		for(int i = 0; i < groupingList.size(); i++)
			groupingList.setElementAt(((StringCriterionValue)groupingList.elementAt(i)).toString(), i);

		return groupingList;
	}
	
	/**
	 * Returns a delimited string based on the passed in separator (delim)
	 * 
	 * @param values the values to delimit
	 * @param delim the delimiter to use
	 * @returns a string like LN1 delim LN2 delim LN3...
	 */
	public static String delimitString(Object[] values, String delim)
	{
		String toReturn = "";

		if(values != null) {
			for(int i = 0; i < values.length; i++) {
				// Checks the text built so far, not the index, so a leading empty value adds no
				// delimiter: ["", "a", "b"] with ", " gives "a, b".
				if(toReturn.length() > 0)
					toReturn += delim;
				// A null element throws NullPointerException here.
				toReturn += values[i].toString();
			}
		}

		return toReturn;
	}	
	
	/** debug with the default message level **/
	public static void debugOut(String msg)
	{
		debugOut(msg, Debug.HIGH);
	}

	/** debug with a supplied message level **/
	public static void debugOut(String msg, int level)
	{
		Debug.debugOut("TrinityFieldGrouping: "+msg, level);
	}
}
