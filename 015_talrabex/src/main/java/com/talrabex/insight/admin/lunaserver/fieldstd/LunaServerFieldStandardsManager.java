package com.talrabex.insight.admin.lunaserver.fieldstd;

import com.talrabex.insight.admin.lunaserver.LunaServer;
import com.talrabex.insight.admin.manytomanymap.ManyToManyMap;
import com.talrabex.insight.server.Debug;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Holds the field standards of a server and the mappings between their fields.
 */
public class LunaServerFieldStandardsManager extends ManyToManyMap
{
	protected LunaServer server;

	public static void debugOut(String message)
    {
        debugOut(message, Debug.MEDIUM);
    }
    public static void debugOut(String message, int level)
    {
        Debug.debugOut("LunaServerFieldStandardsManager: " + message, level);
    }

	protected List fieldStandards = new Vector();
	protected LunaServerMediaFieldStandard collectionStandard = null;


	public LunaServerFieldStandardsManager(LunaServer server)
	{
		this.server = server;
	}

	public LunaServer getServer()
	{
		return server;
	}

	/**
	 * Gets all of the fields in the standard with the given name.
	 * The standard must exist.
	 * @return The list of fields in the standard.
	 */
	public List getFieldList(String standardName)
	{
		return getFieldList(getFieldStandard(standardName));
	}

	/**
	 * Gets all of the fields in the given standard.
	 */
	public List getFieldList(LunaServerMediaFieldStandard standard)
	{
		return standard.getFields();
	}

	/**
	 * @return The list of all field standards.
	 */
	public List getFieldStandards()
	{
		return fieldStandards;
	}

	/**
	 * Gets a field standard by its name.
	 *
	 * @param standardName The standard's name.
	 * If the standard does not exist, then null will be returned.
	 */
	public LunaServerMediaFieldStandard getFieldStandard(String standardName)
	{
		// Linear search by exact, case-sensitive name; the first match wins.
		LunaServerMediaFieldStandard result = null;
		for(Iterator i = fieldStandards.iterator(); i.hasNext();)
		{
			LunaServerMediaFieldStandard curStandard = (LunaServerMediaFieldStandard)i.next();
			// A standard with a null standardName throws here.
			if(curStandard.standardName.equals(standardName))
			{
				result = curStandard;
				break;
			}
		}
		return result;
	}

	/**
	 * Returns all mapping field standards.  Mapping field standards are field standards
	 * which do not have a "~" in their standard ID's.
	 */
	public List getMappingFieldStandards()
	{
		List result = new ArrayList();
		for(Iterator i = fieldStandards.iterator(); i.hasNext();)
		{
			LunaServerMediaFieldStandard curStandard = (LunaServerMediaFieldStandard)i.next();
			// Standards whose ID contains "~" are left out; for example "DC" is kept and "12~3" is
			// dropped.
			if(curStandard.getStandardID().toString().indexOf("~") < 0)
			{
				result.add(curStandard);
			}
		}
		return result;
	}

	/**
	 * Adds a field to the named field standard, creating the standard if it does not exist yet.
	 */
	public void addFieldStandard(String standardName, String standardId, String fieldName, int fieldType)
	{
		LunaServerMediaFieldStandard standard = getFieldStandard(standardName);
		if(standard == null)
		{
			standard = new LunaServerMediaFieldStandard(server, standardId, standardName);
			fieldStandards.add(standard);
		}

		// The field is looked up by standardId while the standard may have been found by name, so
		// a name reused with another ID adds fields under that other ID.
		if(standard.getField(standardId, fieldName) == null)
		{
			LunaServerMediaField newField = new LunaServerMediaField(server, standardId, fieldType, fieldName);
			standard.addField(newField);
			// New fields start unmapped, registered as orphans in the many-to-many map.
			addOrphan(newField);
		}
	}

	/**
	 * Adds a field to the named field standard, creating the standard if it does not exist yet.
	 */
	public void addFieldStandard(String standardName, String standardId, String collectionID, int instanceNumber, int display_OrderInt, String displayName, String description, int fieldType)
	{
		LunaServerMediaFieldStandard standard = getFieldStandard(standardName);
		if(standard == null)
		{
			standard = new LunaServerMediaFieldStandard(server, standardId, standardName);
			fieldStandards.add(standard);
		}

		// The lookup uses standardId and description, but the new field is built from
		// collectionID, so this duplicate check can disagree with the field that gets stored.
		if(standard.getField(standardId, description) == null)
		{
			LunaServerMediaField newField = new LunaServerMediaField(server, collectionID, instanceNumber, display_OrderInt, fieldType, displayName, description);
			standard.addField(newField);
			addOrphan(newField);
		}
	}

	/**
	 * Does nothing when either standard is missing; a missing field is then dropped quietly by
	 * mapFields.
	 */
	public void setFieldMapping(
		String standard1,
		String field1,
		String description1,
		String standard2,
		String field2,
		String description2)
	{
		LunaServerMediaFieldStandard firstStandard = getFieldStandard(standard1);
		LunaServerMediaFieldStandard secondStandard = getFieldStandard(standard2);
		if(firstStandard != null && secondStandard != null)
		{
			LunaServerMediaField firstField = firstStandard.getField(field1, description1);
			LunaServerMediaField secondField = secondStandard.getField(field2, description2);
			mapFields(firstField, secondField);
		}
	}

	/**
	 * Adds a mapping relationship between the two fields.
	 *
	 * @param field1 The first field to map
	 * @param field2 The other field to map.  This may be in the same standard as field1.
	 */
	public void mapFields(LunaServerMediaField field1, LunaServerMediaField field2)
    {
        if(field1 != null && field2 != null)
		{
			super.map(field1, field2);
		}
	}

	/**
	 * Removes a mapping relationship between the two fields
	 */
	public void unmapFields(LunaServerMediaField field1, LunaServerMediaField field2)
	{
		if(field1 != null && field2 != null)
		{
			super.unmap(field1, field2);
		}
	}

	/**
	 * Gets all field that 'field' is mapped to within the given field standard.
	 *
	 * @return A List of LunaServerMediaFields, or an empty list is there are no
	 * fields mapped to 'field' within that standard.  This list is never null.
	 */
	public List getMappedFields(LunaServerMediaField field, LunaServerMediaFieldStandard standard)
	{
		List result = new ArrayList();
		if(field != null && standard != null)
		{
			Iterator mappings = getMappings(field);
			while(mappings != null && mappings.hasNext())
			{
				LunaServerMediaField mappedField = (LunaServerMediaField)mappings.next();
				// Compares the standard object with the field's standard ID, so a match needs
				// LunaServerMediaFieldStandard.equals to accept an ID.
				if(standard.equals(mappedField.getStandardId()))
				{
					result.add(mappedField);
				}
			}
		}
		return result;
	}

	/**
	 * Gets the collection field standard, which may be null.
	 */
	public LunaServerMediaFieldStandard getCollectionStandard()
	{
		// Nothing shown here assigns this field, so it stays null unless a subclass sets it.
		return collectionStandard;
	}

}
