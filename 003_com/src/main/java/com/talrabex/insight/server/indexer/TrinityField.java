/*
 * Holds one indexed field: its identity, display settings, source table and join, grouping
 * details, and the values collected for it. Values arrive through addValue, each paired with a
 * grouping code, and are kept in a Vector in insertion order. getValues copies them into a cached
 * array that addValue clears, and getValuesByGrouping scans that array to pick the values for one
 * grouping code. getType and getTypeCode convert between the one-letter type codes and the TYPE_
 * constants. compareTo orders fields by displayOrder and then fieldID, while equals looks at
 * fieldID alone.
 */
package com.talrabex.insight.server.indexer;

import com.talrabex.insight.server.InsightUtilities;

import java.io.Serializable;
import java.util.Vector;

public class TrinityField implements Serializable, Comparable {
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_STRING = 1;
    public static final int TYPE_INTEGER = 2;
    public static final int TYPE_DATE = 3;
    
    public static final String TYPE_CODE_TEXT = "T";
    public static final String TYPE_CODE_NUMBER = "N";
    public static final String TYPE_CODE_DATE = "D";
    
    /**
     * Matches the code ignoring case, so "n" and "N" both give TYPE_INTEGER; null or any other
     * code, such as "X", gives TYPE_UNKNOWN.
     */
    public static int getType(String code) {
        int type = TYPE_UNKNOWN;
        
        if (code != null) {
            if (code.equalsIgnoreCase(TYPE_CODE_TEXT)) {
                type = TYPE_STRING;
            }
            else if (code.equalsIgnoreCase(TYPE_CODE_NUMBER)) {
                type = TYPE_INTEGER;
            }
            else if (code.equalsIgnoreCase(TYPE_CODE_DATE)) {
                type = TYPE_DATE;
            }
        }
        
        return type;
    }
    
    /**
     * Reverses getType; TYPE_UNKNOWN or any other unlisted number gives the empty string rather
     * than null.
     */
    public static String getTypeCode(int type) {
        String code = "";
        
        if (type == TYPE_STRING) {
            code = TYPE_CODE_TEXT;
        }
        else if (type == TYPE_INTEGER) {
            code = TYPE_CODE_NUMBER;
        }
        else if (type == TYPE_DATE) {
            code = TYPE_CODE_DATE;
        }
        
        return code;
    }
    
    static final long serialVersionUID = -8320492645064277400L;
    
    /**
     * The valid delimiter types run from 1 to 4, and setDelimiterType relies on that range being
     * contiguous when it checks bounds.
     */
    public static final int DELIMITER_TYPE_MULTI_FIELD_NAME = 1;
    public static final int DELIMITER_TYPE_SINGLE_FIELD_NAME = 2;
    public static final int DELIMITER_TYPE_COMMA = 3;
    public static final int DELIMITER_TYPE_SEMI_COLON = 4;
    
    public int fieldID = 0;
    public TrinityFieldGroup fieldGroup = null;
    
    public String displayName = null;
    public int displayOrder = 0;
    public int fieldType = TrinityField.TYPE_UNKNOWN;
    
    public String sourceName = null;
    public TrinityTable table = null;
    
    public int joinID = 0;
    public TrinityJoin join = null;
    public int hierarchyID = 0;
    public boolean searchable = false;
    
    public String preferredFieldName = null;
    public String groupingFieldName = null;
    public TrinityTable groupingTable = null;
    public TrinityFieldGrouping fieldGrouping = null;
    
    public int delimiterType = DELIMITER_TYPE_MULTI_FIELD_NAME;
    
    /**
     * values keeps TrinityValueGrouping entries in the order added; valuesArray is a snapshot of
     * them that getValues builds lazily and addValue resets to null.
     */
    public Vector values = null;
    public TrinityValueGrouping[] valuesArray = null;
    
    /**
     * Creates a new instance of TrinityField.
     */
    public TrinityField() {
    }
    
    /**
     * Leaves displayOrder at 0 and delimiterType at its default, and starts with no values.
     */
    public TrinityField(int fieldID,
                        TrinityFieldGroup fieldGroup,
                        String displayName,
                        int fieldType,
                        String sourceName,
                        TrinityTable table,
                        TrinityJoin join,
                        int hierarchyID,
                        boolean searchable) {
        this.fieldID = fieldID;
        this.fieldGroup = fieldGroup;
        this.displayName = displayName;
        this.fieldType = fieldType;
        this.sourceName = sourceName;
        this.table = table;
        this.join = join;
        this.hierarchyID = hierarchyID;
        this.searchable = searchable;
    }
    
    /**
     * Sends delimiterType through setDelimiterType so an out-of-range number is replaced;
     * sourceName, table and join stay null here.
     */
    public TrinityField(int fieldID,
                        String displayName,
                        int displayOrder,
                        int fieldType,
                        int delimiterType,
                        TrinityFieldGrouping fieldGrouping) {
        this.fieldID = fieldID;
        this.displayName = displayName;
        this.displayOrder = displayOrder;
        this.fieldType = fieldType;
        this.fieldGrouping = fieldGrouping;
        this.setDelimiterType(delimiterType);
    }
    
    //appends a value; the cached array is rebuilt on the next call to getValues
    public void addValue(String value,
            String grouping) {
        // Dropping the cached array first makes the next getValues rebuild it with the new value
        // included; without this a stale array would hide the value.
        valuesArray = null;
        
        if (values == null) {
            values = new Vector();
        }
        
        values.addElement(new TrinityValueGrouping(value, grouping));
    }
    
    public void setHierarchyID(int hierarchyID) {
        this.hierarchyID = hierarchyID;
    }
    
    public void setPreferredFieldName(String preferredFieldName) {
        this.preferredFieldName = preferredFieldName;
    }
    
    public void setGroupingFieldName(String groupingFieldName) {
        this.groupingFieldName = groupingFieldName;
    }
    
    public void setGroupingTable(TrinityTable groupingTable) {
        this.groupingTable = groupingTable;
    }
    
    /**
     * Any number outside 1 to 4 falls back to DELIMITER_TYPE_MULTI_FIELD_NAME, so 0 or 5 become 1
     * while 3 is kept.
     */
    public void setDelimiterType(int delimiterType) {
        this.delimiterType = delimiterType;
        
        if (this.delimiterType < DELIMITER_TYPE_MULTI_FIELD_NAME
                || this.delimiterType > DELIMITER_TYPE_SEMI_COLON) {
            this.delimiterType = DELIMITER_TYPE_MULTI_FIELD_NAME;
        }
    }
    
    public void setType(String code) {
        fieldType = TrinityField.getType(code);
    }
    
    public int getFieldID() {
        return fieldID;
    }
    
    public String getPreferredFieldName() {
        return preferredFieldName;
    }
    
    public String getGroupingFieldName() {
        return groupingFieldName;
    }
    
    public TrinityTable getGroupingTable() {
        return groupingTable;
    }
    
    public int getDelimiterType() {
        return delimiterType;
    }
    
    public boolean isKeywordSearchable() {
        return searchable;
    }
    
    public int getHierarchyID() {
        return hierarchyID;
    }
    
    public String getDisplayName() {
        return displayName;
    }
    
    public TrinityValueGrouping[] getValues() {
        // An empty Vector is created on first use so the method returns a zero-length array, never
        // null, for a field with no values.
        if (values == null) {
            values = new Vector(0);
        }
        // The same array instance is handed out on every call until addValue clears it, so callers
        // share one array.
        if (valuesArray == null) {
            valuesArray = new TrinityValueGrouping[values.size()];
            values.copyInto(valuesArray);
        }
        return valuesArray;
    }
    
    /**
     * Gets this field's values matching a given grouping code. Returns a Vector of the
     * values that match the given grouping code, which is empty if there are none.
     * @param grouping  The grouping code to look for.
     * @return  A non-null Vector of the matching values.
     */
    public Vector getValuesByGrouping(String grouping) {
        Vector valuesForGrouping = new Vector(1);
        // A null grouping skips the scan and returns the empty Vector without building the value
        // array.
        if (grouping != null) {
            // load up all the values in the array
            this.getValues();
            // step through the values to find which ones match the grouping being looked for
            for (int i = 0; i < valuesArray.length; i++) {
                // A value whose grouping is null does not match, because equals is called on the
                // grouping being looked for.
                if (grouping.equals(valuesArray[i].getGrouping())) {
                    // the vector should only contain values
                    valuesForGrouping.addElement(valuesArray[i].getValue());
                }
            }
        }
        return (valuesForGrouping);
    }
    
    /**
     * Matching on fieldID alone lets Vector.indexOf in TrinityFieldGrouping.addFieldData find an
     * already-added field even when it is a different object; anything that is not a TrinityField
     * falls back to identity.
     */
    public boolean equals(Object theOther) {
        if (theOther instanceof TrinityField) {
            TrinityField aField = (TrinityField) theOther;
            return fieldID == aField.fieldID;
        }
        else {
            return super.equals(theOther);
        }
    }
    
    /**
     * A field with displayOrder 2 and fieldID 15 prints as "2-15"; compareTo uses this text when
     * the other object is not a TrinityField.
     */
    public String toString() {
        return Integer.toString(displayOrder) + "-" + Integer.toString(fieldID);
    }
    
    /**
     * Collections.sort in TrinityFieldGrouping uses this ordering; for example order 1 id 9
     * against order 2 id 3 gives 1 - 2 = -1, and with equal orders ids 9 and 3 give 6, putting id
     * 3 first.
     */
    public int compareTo(Object theOther) {
        if (theOther instanceof TrinityField) {
            TrinityField aField = (TrinityField) theOther;
            if (displayOrder == aField.displayOrder) {
                return fieldID - aField.fieldID;
            }
            else {
                return displayOrder - aField.displayOrder;
            }
        }
        else {
            return InsightUtilities.compareStrings(toString(), theOther.toString());
        }
    }
}
