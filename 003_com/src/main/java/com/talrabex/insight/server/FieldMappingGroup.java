/*
 * Holds one field mapping group: its id, display name, type and display order, plus a list of
 * FieldMapping objects. The list is kept sorted as mappings are added, by display order and then
 * by display name ignoring case, so callers can read getFieldMappings in display sequence without
 * sorting.
 */
package com.talrabex.insight.server;

import java.io.Serializable;
import java.util.Vector;

/**
 * The wrapping data structure used to hold a field standard mapping group.
 */
public class FieldMappingGroup implements Serializable {

    /**
     * The field group ID meaning no mapping group.
     */
    public static final int NO_MAPPING_GROUP_ID = 0;

	protected int fieldGroupID;
	protected String fieldGroupDisplayName;
	protected int fieldGroupType;
	protected int displayOrder;

    public static void debugOut(String s)
	{
        debugOut(s, 3);
    }

    public static void debugOut(String s, int verbosity)
	{
		Debug.debugOut("FieldMappingGroup: " + s, verbosity);
	}

	/**
	 * Stays null until the first addFieldMapping or getFieldMappings call creates it.
	 */
	protected Vector fieldMappings = null;

	public FieldMappingGroup (int fieldGroupID, String fieldGroupDisplayName, int fieldGroupType, int displayOrder)
	{
		this.fieldGroupID = fieldGroupID;
		this.fieldGroupDisplayName = fieldGroupDisplayName;
		this.fieldGroupType = fieldGroupType;
		this.displayOrder = displayOrder;
	}

	public void addFieldMapping (FieldMapping fm)
	{
		if (fieldMappings == null)
		{
			fieldMappings = new Vector(0);
		}

		// Null is ignored, and a mapping equal to one already held, by FieldMapping.equals, is not
		// added twice.
		if ((fm != null) && (fieldMappings.contains(fm) == false))
		{
			// Add it to the list based on its displayOrder and displayName
			int i = 0;
			FieldMapping anFm = null;
			// Finds the first held mapping that should follow fm. With orders [1, 3 "b"], adding 3
			// "a" stops at index 1 and gives [1, 3 "a", 3 "b"].
			for (i = 0; i < fieldMappings.size(); i++)
			{
				anFm = (FieldMapping) (fieldMappings.get(i));

				if (fm.getDisplayOrder() < anFm.getDisplayOrder())
				{
					break;
				}
				else if (fm.getDisplayOrder() == anFm.getDisplayOrder())
				{
					// If they have the same order, compare by display names
					if ((fm.getDisplayName() != null) && (anFm.getDisplayName() != null))
					{
						if (fm.getDisplayName().compareToIgnoreCase(anFm.getDisplayName()) <= 0)
						{
							break;
						}
					}
				}

			}
			// With no break, i equals the list size, so fm is appended.
			fieldMappings.add(i, fm);
		}
	}

	public void removeFieldMapping (FieldMapping fm)
	{
		if (fm != null)
		{
			// Goes through getFieldMappings so that a group that never had a mapping still has a
			// list to check.
			Vector fieldMappings = getFieldMappings();

			if (fieldMappings.contains(fm))
			{
				fieldMappings.remove(fm);
			}
		}
	}

	public int getFieldGroupID ()
	{
		return this.fieldGroupID;
	}

	public String getFieldGroupDisplayName ()
	{
		return this.fieldGroupDisplayName;
	}

	public int getFieldGroupType ()
	{
		return this.fieldGroupType;
	}

	public int getDisplayOrder ()
	{
		return this.displayOrder;
	}

	public Vector getFieldMappings ()
	{
		if (fieldMappings == null)
		{
			fieldMappings = new Vector(0);
		}
		return this.fieldMappings;
	}

	public String toString ()
	{
		StringBuffer sb = new StringBuffer();

		sb.append("[Order: " + getDisplayOrder() + ", Name: " + getFieldGroupDisplayName() + ", ID: " + getFieldGroupID() + "]");

		// Reads the field directly, so printing does not create the list.
		for (int i = 0; (fieldMappings != null && i < fieldMappings.size()); i++)
		{
			sb.append("\n\tField " + i + ": Order: " + ((FieldMapping)fieldMappings.get(i)).getDisplayOrder() + ", " + ((FieldMapping)fieldMappings.get(i)).display());
		}

		return sb.toString();
	}

}
