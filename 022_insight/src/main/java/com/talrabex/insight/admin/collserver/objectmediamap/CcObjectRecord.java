package com.talrabex.insight.admin.collserver.objectmediamap;

import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.FieldValue;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.backend.TrinityConnector;

import java.util.ArrayList;
import java.util.List;

/**
 * Records order by "ObjectRecord-" plus the ID as a string, so ID 10 sorts before ID 9; equality
 * goes by object ID alone.
 */
public class CcObjectRecord implements DatabaseRecord, Comparable {
    /**
     * Debugging convenience function.
     */
    public static void debugOut(String s) {
        debugOut(s, Debug.MEDIUM);
    }

    /**
     * Debugging convenience function.
     */
    public static void debugOut(String s, int debugLevel) {
        Debug.debugOut("CcObjectRecord: " + s, debugLevel);
    }

    /**
     * The object's unique ID
     */
    protected long objectID = 0;

    /**
     * The list of field values associated with this object.
     */
    protected FieldValue[] fieldValues;

    /**
     * The string used to sort this object record
     */
    protected String sortStr = null;

    /**
     * The maximum sort length for each field value
     */
    static public final int MAXIMUM_SORT_FIELD_LENGTH = 30;

    /**
     * Create a new ObjectRecord with the specified object ID.
     */
    public CcObjectRecord(long objectID) {
        this.objectID = objectID;
    }

    /**
     * Returns the object's ID
     */
    public long getObjectID() {
        return objectID;
    }

    /**
     * Returns an array of all field values for this object.
     */
    public FieldValue[] getFieldValues() {
        return fieldValues;
    }

    /**
     * Set the fields.
     */
    public void setFields(Field[] fields) {
        // Every value starts as an empty string, one per field in the given order; a field listed
        // twice gets two separate values.
        fieldValues = new FieldValue[fields.length];
        for (int i = 0; i < fields.length; i++) {
            fieldValues[i] = new FieldValue(fields[i], "");
        }

        // Changing the fields changes the sort string, so the cached copy is dropped.
        sortStr = null;
    }

    /**
     * Set a field's value.
     */
    public void setFieldValue(int fieldID, String value) {
        // Every value belonging to the field is set, not just the first; an unknown field ID
        // changes nothing.
        List fieldVals = getFieldValues(fieldID);

        for (int i = 0; i < fieldVals.size(); i++) {
            ((FieldValue)fieldVals.get(i)).value = value;
            sortStr = null;
        }
    }

    /**
     * Returns a list of all FieldValue instances for the specified field.
     *
     * @param fieldID the field's ID for which the values belong to
     */
    public List getFieldValues(int fieldID) {
        List fieldVals = new ArrayList();

        // Throws if setFields has not run yet, since fieldValues starts out null.
        for (int i = 0; i < fieldValues.length; i++) {
            if (fieldValues[i].field.fieldID == fieldID) {
                fieldVals.add(fieldValues[i]);
            }
        }

        return fieldVals;
    }

    /**
     * Returns the ObjectFieldValue instance for the specified field.  If there
     * are several values for a given field, then the first value is used.
     *
     * @param fieldID the field's ID for which the values belong to
     */
    public FieldValue getFieldValue(int fieldID) {
        FieldValue fieldVal = null;

        // Only the first match is returned; null when no value belongs to the field.
        for (int i = 0; i < fieldValues.length; i++) {
            if (fieldValues[i].field.fieldID == fieldID) {
                fieldVal = fieldValues[i];
                break;
            }
        }

        return fieldVal;
    }

    /**
     * Important, this method is not meant to preserve the Comparable contract.
     * It should only be used for string matching.
     *
     * @param fieldID - the field to look at
     * @param text - the text we are looking for
     */
    public boolean contains(int fieldID, String text) {
        boolean contains = false;
        FieldValue fieldVal = getFieldValue(fieldID);

        if (fieldVal != null) {
            // A field that is absent never contains the text.
            contains = InsightUtilities.indexOf(fieldVal.value, text) > -1;
        }

        return contains;
    }

    public boolean equals(Object o) {
        if (o instanceof DatabaseRecord) {
            return equalsRecord((DatabaseRecord)o);
        }
        else {
            return super.equals(o);
        }
    }

    public String getSortString() {
        // An empty cached string counts as not built, so a record whose values all convert to
        // nothing rebuilds it on every call.
        if ((sortStr == null) || (sortStr.length() == 0)) {
            sortStr = "";

            for (int i = 0; i < fieldValues.length; i++) {
                // Each value is cut to at most 30 characters of sort key before joining, so the
                // sort order depends on the order of the fields.
                sortStr += TrinityConnector.convertSortValue(fieldValues[i].value, MAXIMUM_SORT_FIELD_LENGTH);
            }
        }

        return sortStr;
    }

    /**
     * Compare this CcObjectRecord to another.  If the comparing object is not
     * a CcObjectRecord, then it is treated as a CcMediaRecord and the
     * comparable values are compared.
     *
     * @param o the CcObjectRecord or CcMediaRecord to compare to.
     */
    public int compareTo(Object o) {
        if (o instanceof CcObjectRecord) {
            return getComparableValue().compareTo(((CcObjectRecord)o).getComparableValue());
        }
        else {
            // Anything that is not a CcObjectRecord is cast to CcMediaRecord; any other type
            // throws ClassCastException.
            return getComparableValue().compareTo(((CcMediaRecord)o).getComparableValue());
        }
    }

    public String getComparableValue() {
        return "ObjectRecord-" + getObjectID();
    }

    public int getIndex() {
        // IDs beyond the int range wrap around here.
        return (int)objectID;
    }

    /**
     * Only another CcObjectRecord with the same ID matches; field values are ignored.
     */
    public boolean equalsRecord(DatabaseRecord otherRecord) {
        if (otherRecord instanceof CcObjectRecord) {
            CcObjectRecord other = (CcObjectRecord)otherRecord;
            return (getObjectID() == other.getObjectID());
        }
        else {
            return false;
        }
    }
}
