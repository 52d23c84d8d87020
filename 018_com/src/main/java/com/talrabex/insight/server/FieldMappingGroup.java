package com.talrabex.insight.server;

import java.io.Serializable;
import java.util.Vector;

/**
 * Class for managing a field mapping group.
 */

public class FieldMappingGroup implements Serializable {

	
// Basic static methods *******************************************************

	public static final int NO_MAPPING_GROUP_ID = 0;

	public static void debugOut(String method){
		debugOut(method, Debug.HIGH);
	}
	public static void debugOut(String method, int debugLevel){
		Debug.debugOut("FieldMappingGroup: " + method, debugLevel);
	}

// Members ********************************************************************
	
	protected int fieldGroupID;
	protected String fieldGroupDisplayName;
	protected int fieldGroupType;
	protected int displayOrder;
	// Field mappings of this group, kept sorted by display order and display name.
	protected Vector fieldMappings = null;

// Constructors  **************************************************************
	
	public FieldMappingGroup(int groupID, String displayName, int groupType, int displayOrder) {
		fieldGroupID = groupID;
		fieldGroupDisplayName = displayName;
		fieldGroupType = groupType;
		this.displayOrder = displayOrder;
	}

	
// Public instance methods ****************************************************

	
	public void addFieldMapping(FieldMapping fm) {
		if (fieldMappings == null)
			fieldMappings = new Vector(0);
		// Null and duplicate mappings are ignored. Duplicates are detected through
		// FieldMapping.equals, which compares type, ID and standard, not names.
		if (fm != null && !fieldMappings.contains(fm)) {
			// insert this fm into the list according to its display order
			// The list is sorted by display order (low number to high number) and then by 
			// display name (alphabetical order).
			int i = 0;
			// This is a linear insertion that puts the mapping before the first entry it does not
			// sort after. With an equal display name it goes ahead of existing entries. A null
			// name never matches on equal order, so it falls through to after its order peers.
			for (i = 0; i < fieldMappings.size(); i++) {
				FieldMapping anFm = (FieldMapping)fieldMappings.get(i);
				// Also compares display names in alphabetical order, if the display orders are the same
				// so that fields with the same display orders get displayed in alphabetical order
				if (fm.getDisplayOrder() < anFm.getDisplayOrder() ||
					(fm.getDisplayOrder() == anFm.getDisplayOrder() &&
						fm.getDisplayName() != null && anFm.getDisplayName() != null &&
						fm.getDisplayName().compareToIgnoreCase(anFm.getDisplayName()) <= 0) )	// compare field names
					break;
			}
			// add fm into this position
			fieldMappings.add(i, fm);
		}
	}
	

	/**
	 * Removal uses FieldMapping.equals, so any mapping equal by type, ID and standard is removed,
	 * and only its first occurrence.
	 */
	public void removeFieldMapping(FieldMapping fm){
		if (fm != null) {
			Vector mappings = getFieldMappings();
			if(mappings.contains(fm)){
				mappings.remove(fm);
			}
		}
	}
	
	
// Accessors  *****************************************************************

	public int getFieldGroupID() {
		return fieldGroupID;
	}

	
	public String getFieldGroupDisplayName() {
		return fieldGroupDisplayName;
	}

	
	public int getFieldGroupType() {
		return fieldGroupType;
	}

	
	public int getDisplayOrder() {
		return displayOrder;
	}
	
	
	// Returns a vector of FieldMapping objects
	public Vector getFieldMappings() {
		// The vector is created lazily, so callers never get null. It is the live list, and
		// changes made through it bypass the sorted insertion.
		if (fieldMappings == null)
			fieldMappings = new Vector(0);
		return fieldMappings;
	}
	
	
// Debugging ******************************************************************

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("[Order: " + getDisplayOrder() + ", Name: " + getFieldGroupDisplayName() + ", ID: " + getFieldGroupID() + "]");
		// The loop guards against null so that printing does not create the vector as a side
		// effect.
		for (int i = 0; fieldMappings != null && i < fieldMappings.size(); i++)
			sb.append("\n\tField " + i + ": Order: " + ((FieldMapping)fieldMappings.get(i)).getDisplayOrder() + ", " + ((FieldMapping)fieldMappings.get(i)).display());
		return sb.toString();
	}
	
}
