/*
 * Holds one field group's metadata, fixed at construction, together with an ordered Vector of
 * FieldValue objects that callers fill through addFieldValue. The two lookups scan that vector in
 * insertion order and return the first match, or null when nothing matches.
 */
package com.talrabex.insight.server;

import java.io.Serializable;
import java.util.Vector;

/** 
 * This class provides a vector of FieldValue objects set up in groups
 *
 */
public class FieldValueGroup implements Serializable {
    
    static final long serialVersionUID = -2192063618390009367L;
    
    protected int fieldGroupID = 0;
    protected int fieldGroupType = 0;
    protected String groupName = null;
    protected int displayOrder = 0;
    /**
     * Returned by getGrouping and kept separate from fieldGroupID.
     */
    protected int groupID;
    
    /**
     * Keeps insertion order and accepts duplicates, because addFieldValue adds without checking.
     */
    protected Vector fieldValues = new Vector(0);
        
    public FieldValueGroup(int fieldGroupID, String groupName,
        int fieldGroupType, int displayOrder, int groupID) {
        
        this.fieldGroupID = fieldGroupID;
        this.groupName = groupName;
        this.fieldGroupType = fieldGroupType;
        this.displayOrder = displayOrder;
        this.groupID = groupID;
    }
    
    public int getFieldGroupID() {
        return this.fieldGroupID;
    }
    
    public int getFieldGroupType() {
        return this.fieldGroupType;
    }
    
    public int getDisplayOrder() {
        return this.displayOrder;
    }

    public String getGroupName() {
        return this.groupName;
    }   
    
    public int getGrouping() {
        return this.groupID;
    }
            
    public void addFieldValue(FieldValue newFieldValue) {
        this.fieldValues.add(newFieldValue);
    }
    
    /**
     * Returns the live vector rather than a copy, so a caller's changes alter this group.
     */
    public Vector getFieldValues() {
        return this.fieldValues;
    }
    
    /**
     * Values built without a real field id carry -1, so a lookup of -1 returns the first of them.
     */
    public FieldValue getFieldValueByID(int fieldID) {
        for (int i=0; i < this.fieldValues.size(); i++) {
            FieldValue currField = (FieldValue)fieldValues.get(i);
            
            if (currField.getFieldID() == fieldID) {
                return currField;
            }
        }
        
        return null;
    }

    /**
     * Values with no mapping are skipped, and the match relies on FieldMapping.equals.
     */
    public FieldValue getFieldValueByFieldMapping(FieldMapping mapping) {
        for (int i=0; i < this.fieldValues.size(); i++) {
            FieldValue currField = (FieldValue)fieldValues.get(i);

            if (currField.getFieldMapping() != null &&
                currField.getFieldMapping().equals(mapping))
            {
                return currField;
            }
        }

        return null;
    }


}
