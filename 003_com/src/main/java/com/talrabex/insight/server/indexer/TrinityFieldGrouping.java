package com.talrabex.insight.server.indexer;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.FieldValue;
import com.talrabex.insight.server.StringCriterionValue;

import java.util.Collections;
import java.util.Vector;

/**
 * This class represents a group of TrinityFields as set up in the designer database. One of these
 * groups might contain a field with a single value for each possible object in the database or it
 * could contain several, each with several different values where some of the values may have
 * associated grouping information. This class aids in turning the data that gets returned from
 * the database into something Insight can use for processing and viewing.
 */
public class TrinityFieldGrouping
{
    /**
     * This field group has no grouping values and only one TrinityField.
     */
    public static final int SINGLE_GROUPING = 1;

    /**
     * This field group has no grouping values and has several TrinityFields (some of which
     * may have two or more distinct values per object).
     */
    public static final int MULTIPLE_GROUPING_1 = 2;

    /**
     * This field group has some grouping values and zero or more TrinityFields (may have
     * no grouping values). No grouping value has the same grouping code as another. Should
     * display only object values paired with their matching grouping code values.
     */
    public static final int MULTIPLE_GROUPING_2 = 3;

    /**
     * This field group has zero or more grouping values and has some TrinityFields with a
     * fixed number of values per object. Grouping values might pair in different ways with
     * the field values. Each field may have a unique grouping pairing.
     */
    public static final int MULTIPLE_GROUPING_3 = 4;

    protected int fieldGroupID = -1;
    protected String fieldGroupDisplayName = "";
    protected int fieldGroupType = SINGLE_GROUPING;
    /**
     * Each TrinityField appears at most once, with fieldID as the key through equals; addFieldData
     * merges repeated fields.
     */
    protected Vector fields = new Vector();

    /**
     * Builds a field grouping.
     * @param id The ID of this field group.
     * @param displayName The name to display for this group.
     * @param type The type of grouping this is.
     */
    public TrinityFieldGrouping(int id, String displayName, int type)
    {
        this.fieldGroupID = id;
        this.fieldGroupDisplayName = displayName;
        this.fieldGroupType = type;
        // An out-of-range type falls back to SINGLE_GROUPING, so the final else in
        // getFormattedFieldData is not reached through this constructor.
        if (fieldGroupType < SINGLE_GROUPING || fieldGroupType > MULTIPLE_GROUPING_3)
        {
            fieldGroupType = SINGLE_GROUPING;
        }
    }

    /**
     * Returns the ID for this field grouping.
     * @return The ID for this field grouping.
     */
    public int getFieldGroupID()
    {
        return (fieldGroupID);
    }

    /**
     * Adds a field value and its associated grouping to the value list for the given field.
     * If there is no existing field matching the given field in this grouping, <i>field</i>
     * is added.  If there already is matching field in this grouping, the value and its
     * grouping are added to that field's list of values.
     * @param field A fully defined TrinityField to potentially add to this group.
     * @param value The value for the field.
     * @param grouping The grouping code associated with the value (may be null).
     */
    public void addFieldData(TrinityField field, String value, String grouping)
    {
        TrinityField theField = field;
        // The lookup uses TrinityField.equals, so a new object with an existing fieldID adds its
        // value to the first stored object, and the passed object is dropped.
        int index = fields.indexOf(theField);
        if (index > -1)
        {
            // if the field has already been added then get the matching TrinityField object
            // that has already been added and add the new value and grouping to it.
            theField = (TrinityField)fields.elementAt(index);
        }
        else
        {
            fields.addElement(theField);
        }
        // add the data to the matching or new TrinityField
        theField.addValue(value, grouping);
    }

    /**
     * Get a vector containing the fields stored in this field group with their values
     * formatted based on field group and grouping type.
     * @return A vector containing the fields stored in this field group.
     */
    public Vector getFormattedFieldData()
    {
        // Sorts the stored vector in place by displayOrder then fieldID, so output order follows
        // display order.
        Collections.sort(fields);

        Vector formattedData = new Vector();
        if (fieldGroupType == SINGLE_GROUPING)
        {
            //the data has only one value for each field, so create a single line for each field
            //put the values after the field name
            //delimit multiple values per field only if they are associated with different field names
            //any data with multi-line values should keep their internal line breaks and indent per line
            for (int i = 0; i < fields.size(); i++)
            {
                TrinityField aField = (TrinityField)fields.elementAt(i);
                TrinityValueGrouping[] values = aField.getValues();
                // MULTI_FIELD_NAME gives one row per value, each carrying the field name.
                if (aField.getDelimiterType() == TrinityField.DELIMITER_TYPE_MULTI_FIELD_NAME)
                {
                    for (int j = 0; j < values.length; j++)
                    {
                        formattedData.addElement(new FieldValue(aField.getFieldID(),
                                aField.getDisplayName(), values[j].getValue(), false));
                    }
                }
                else if (aField.getDelimiterType() == TrinityField.DELIMITER_TYPE_SINGLE_FIELD_NAME)
                {
                    String[] prefixedValues = new String[values.length];
                    for (int j = 0; j < values.length; j++)
                    {
                        // Each value is shown with a "- " prefix; the stored values stay as they are.
                        prefixedValues[j] = "- " + values[j].getValue();
                    }
                    // With no values this still adds one row whose text is "".
                    formattedData.addElement(new FieldValue(aField.getFieldID(),
                            aField.getDisplayName(), delimitString(prefixedValues, "\n"), false));
                }
                else if (aField.getDelimiterType() == TrinityField.DELIMITER_TYPE_COMMA)
                {
                    formattedData.addElement(new FieldValue(aField.getFieldID(),
                            aField.getDisplayName(), delimitString(values, ", "), false));
                }
                else if (aField.getDelimiterType() == TrinityField.DELIMITER_TYPE_SEMI_COLON)
                {
                    formattedData.addElement(new FieldValue(aField.getFieldID(),
                            aField.getDisplayName(), delimitString(values, "; "), false));
                }
            }
        }
        else if (fieldGroupType == MULTIPLE_GROUPING_1)
        {
            //the data has a one-to-many mapping of grouping values to fields
            //each field will have one line per matching grouping value
            //no grouping values or fields without matching grouping values will not be displayed

            // seperate the values that have matching grouping values from those that don't
            Vector[] splitFields = splitValuesByGrouping(fields);

            for (int i = 0; i < splitFields.length;  i++)
            {
                for (int j = 0; j < splitFields[i].size(); j++)
                {
                    Object[] data = (Object[])splitFields[i].elementAt(j);
                    formattedData.addElement(new FieldValue(((TrinityField)data[0]).getFieldID(),
                            ((TrinityField)data[0]).getDisplayName(), (String)data[1], false));
                }
            }
        }
        else if (fieldGroupType == MULTIPLE_GROUPING_2)
        {
            Vector[] splitFields = splitValuesByGrouping(fields);

            for (int i = 0; i < splitFields.length;  i++)
            {
                String[] groupedValues = new String[splitFields[i].size()];
                for (int j = 0; j < splitFields[i].size(); j++)
                {
                    Object[] data = (Object[])splitFields[i].elementAt(j);
                    groupedValues[j] = (String)data[1];
                }
                // One row per grouping code under the group name, with ID -1 and the last argument
                // true, joining that code's values with newlines.
                formattedData.addElement(new FieldValue(-1, fieldGroupDisplayName,
                        delimitString(groupedValues, "\n"), true));
            }
        }
        else if (fieldGroupType == MULTIPLE_GROUPING_3)
        {
            Vector[] splitFields = splitValuesByGrouping(fields);

            FieldValue fv;
            // The header row with a single space is added only when at least one grouping code
            // exists.
            if (splitFields.length > 0)
            {
                // This is just to create a space between the table header and field group header.
                fv = new FieldValue(-1, fieldGroupDisplayName, " ", true);
                fv.isFieldGroupHeader = true;
                formattedData.addElement(fv);
            }

            for (int i = 0; i < splitFields.length;  i++)
            {
                for (int j = 0; j < splitFields[i].size(); j++)
                {
                    Object[] data = (Object[])splitFields[i].elementAt(j);
                    fv = new FieldValue(((TrinityField)data[0]).getFieldID(),
                            ((TrinityField)data[0]).getDisplayName(), (String)data[1], false);
                    // Every row in this mode is marked with divider type 1.
                    fv.dividerType = 1;
                    formattedData.addElement(fv);
                }
            }
        }
        else
        {
            //create a single line for each individual value in each field
            for (int i = 0; i < fields.size(); i++)
            {
                TrinityField aField = (TrinityField)fields.elementAt(i);
                TrinityValueGrouping[] values = aField.getValues();
                for (int j = 0; j < values.length; j++)
                {
                    formattedData.addElement(new FieldValue(aField.getFieldID(), aField.getDisplayName(), values[j].getValue(), false));
                }
            }
        }
        return (formattedData);
    }

    /**
     * Returns aString unchanged if count is 1, otherwise aString with an "s" appended.
     * @param aString   The string to return the plural of.
     * @param count The number of aString items.
     * @return aString if count is 1, or aString with an 's' appended otherwise.
     */
    protected String pluralize(String aString, int count)
    {
        if (count == 1) return (aString);
        return (aString + "s");
    }

    /**
     * Return an array of vectors of values split by groupings.  Each vector holds
     * Object[] pairs of a TrinityField and one of its values for a single grouping code,
     * in the sorted order of the grouping codes.
     * @param fields A vector of TrinityField values to get split.
     * @return An array with one vector per grouping code.
     */
    public static Vector[] splitValuesByGrouping(Vector fields)
    {
        // Each grouping code is compared against every value of every field, so the cost grows
        // with codes times values.
        Vector groupingsList = getGroupingList(fields);
        Vector[] toReturn = new Vector[groupingsList.size()];
        for (int i = 0; i < groupingsList.size(); i++)
        {
            String groupingCode = (String)groupingsList.elementAt(i);
            toReturn[i] = new Vector(1);
            for (int j = 0; j < fields.size(); j++)
            {
                TrinityField aField = (TrinityField)fields.elementAt(j);
				Vector values = aField.getValuesByGrouping(groupingCode);
                for (int k = 0; k < values.size(); k++)
                {
                    // Each element is a two-slot array: [0] is the TrinityField and [1] is its
                    // value String.
                    toReturn[i].addElement(new Object[] {aField, values.elementAt(k)});
                }
            }
        }
        return (toReturn);
    }

    /**
     * @param fields - A vector of TrinityField objects.
     * @return A list of the unique groupings in the given vector of TrinityField. This list
     * should be sorted based on the sort order of the groupings (i.e.: Strings).
     */
    public static Vector getGroupingList(Vector fields)
    {
        Vector groupingList = new Vector(1);
        for (int i = 0; fields != null && i < fields.size(); i++)
        {
            TrinityValueGrouping[] groupings = ((TrinityField)(fields.elementAt(i))).getValues();
            for (int j = 0; groupings != null && j < groupings.length; j++)
            {
                // Codes are wrapped so that contains and sort use StringCriterionValue's equality
                // and ordering, and are unwrapped to Strings below.
                StringCriterionValue aGrouping = new StringCriterionValue(groupings[j].getGrouping());
                if (!groupingList.contains(aGrouping)) groupingList.addElement(aGrouping);
            }
        }
        Collections.sort(groupingList);
        for (int i = 0; i < groupingList.size(); i++)
        {
            // Replaces each wrapper with its string form, so callers always get a Vector of
            // Strings.
            groupingList.setElementAt(((StringCriterionValue)groupingList.elementAt(i)).toString(), i);
        }
        return(groupingList);
    }

    /**
     * Joins seperate strings into one string with the given delimiter automatically added
     * between the values. Obviously, any existing delimiters in the values being joined
     * together will be become intermixed with the newly added ones.
     * @param values    The Strings to be added to the resulting String.
     * @param delimiter The type of delimiter to separate the values by. Such as new line
     * characters or commas.
     * @return An entire String representing the contents of values delimited by delimiters
     */
    public static String delimitString(Object[] values, String delimiter)
    {
        String toReturn = "";
        if (values != null)
        {
            for (int i = 0; i < values.length; i++)
            {
                // The delimiter is added only after non-empty output, so a leading empty value
                // gets no delimiter before the next one: ["", "a"] with ", " gives "a".
                if (toReturn.length() > 0) toReturn += delimiter;
                // A null element throws here.
                toReturn += values[i].toString();
            }
        }
        return (toReturn);
    }

    /**
     * Writes a debugging statement through Debug at the default level.
     * @param s The debugging statement to print.
     */
    public static void debugOut(String s)
    {
        debugOut(s, 3);
    }

    /**
     * Writes a debugging statement through Debug at the given debug level.
     * @param s The debugging statement to print.
     * @param d The level of debugging at which this statement applies.
     */
    public static void debugOut(String s, int d)
    {
        Debug.debugOut("TrinityFieldGrouping: " + s, d);
    }
}
