package com.talrabex.insight.admin.collserver.fieldstd;

import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.admin.manytomanymap.ManyToManyMap;
import com.talrabex.insight.server.Debug;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * This class manages the CsFieldStandards for a CollectionServer.  It is a ManyToManyMap
 * of the fields of each standard to the fields of every other standard.  The standards may
 * also be checked out of the manager to view individually.
 */
public class CsFieldStandardsManager extends ManyToManyMap
{
	/** The collection server to which this standards manager is bound to. */
	protected CollectionServer server;

	/**
     * Passes a debug message on at the default level.
     *
     * @param	message		Message to print.  The message
     * will be prefixed with the class name, so don't send it in.
     */
    public static void debugOut(String message)
    {
	 	// Uses level 2 as the default debug level.
	 	debugOut(message, Debug.MEDIUM);
    }

	/**
     * Passes a debug message on at the given level.
     *
     * @param	message		Message to print.  The message
     * will be prefixed with the class name, so don't send it in.
     */
    public static void debugOut(String message, int debugLevel)
    {
	 	Debug.debugOut("CsFieldStandardsManager: " + message, debugLevel);
    }

	/** The list of all the field standards container classes. */
	protected List fieldStandards = new Vector();

	/* The collection standard, if there is one. */
	protected CsFieldStandard collectionStandard = null;

	/**
	 * Constructor for CsFieldStandardsManager.  Just sets up some needed values.
	 */
	public CsFieldStandardsManager(CollectionServer server)
	{
		super();
		this.server = server;
	}

	/**
	 * Gets the server that this standards manager was constructed with.
	 * @return	The collection server to which this standards manager is bound.
	 */
	public CollectionServer getServer()
	{
		return this.server;
	}

	/**
	 * Gets the list of fields for a particular standard.
	 * @param fsName, the name of a field standard to get the fields for.
	 * @return the list of fields for a particular standard.
	 */
	public List getFieldList(String fsName)
	{
		// Throws NullPointerException if no standard has that name, because the overload
		// dereferences the result.
		return getFieldList(getFieldStandard(fsName));
	}

	/**
	 * Gets the list of fields for a particular standard.
	 * @param fs, the field standard to get the fields for.
	 * @return the list of fields for a particular standard.
	 */
	public List getFieldList(CsFieldStandard fs)
	{
		return fs.getFields();
	}

	/**
	 * Gets the list of standards.
	 * @return a list of standards.
	 */
	public List getFieldStandards()
	{
		return this.fieldStandards;
	}

	/**
	 * Gets the field standard with a specified name.
	 * @param name, the name of the standard to get.
	 * @return the field standard with a specific name.
	 */
	public CsFieldStandard getFieldStandard(String name)
	{
		CsFieldStandard std = null;
		CsFieldStandard cfs = null;
		for (Iterator it = this.fieldStandards.iterator(); it.hasNext(); )
		{
			cfs = (CsFieldStandard) it.next();
			// Names are compared exactly, including case. A standard with a null name throws here.
			if (cfs.standardName.equals(name))
			{
				std = cfs;
				break;
			}
		}
		return std;
	}

	/**
	 * Gets the mapping field standard.  Make's the default, the field standards with the
	 * smallest ID.
	 * @return the mapping standard.
	 */
	public CsFieldStandard getMappingFieldStandard()
	{
		CsFieldStandard mappingFieldStandard = null;
		CsFieldStandard cfs = null;
		for (Iterator it = fieldStandards.iterator(); it.hasNext(); )
		{
			cfs = (CsFieldStandard) it.next();
			// The first standard flagged as mapping wins at once. If none is flagged, the standard
			// with the smallest ID is used, for example ID 2 out of IDs 5, 2 and 9. Returns null
			// when there are no standards.
			if (cfs.isMappingStandard())
			{
				return cfs;
			}
			else if (mappingFieldStandard == null
					|| cfs.getStandardID() < mappingFieldStandard.getStandardID())
			{
				mappingFieldStandard = cfs;
			}
		}
		return mappingFieldStandard;
	}

	/**
	 * Adds a field field standard.
	 * @param fieldStandardName, name of the standard
	 * @param fieldStandardID, id of the standard
	 * @param fieldStandardType, type of the standard defined in {@link CsFieldStandard}
	 * @param isMappingStandard, flag to indicate if a mapping standard.
	 * @param fieldName, name of the field
	 * @param fieldDisplayName, name of the field as displayed to the user.
	 * @param fieldID, id of the field.
	 */
	public void addFieldStandard(String fieldStandardName, int fieldStandardID, int fieldStandardType, boolean isMappingStandard,
		String fieldName, String fieldDisplayName, int fieldID)
	{
		// Standards are keyed by name, so a row whose name matches an existing standard reuses it,
		// and its ID, type and flag are ignored.
		CsFieldStandard cfs = getFieldStandard(fieldStandardName);
		if (cfs == null)
		{
			cfs = new CsFieldStandard(
					this.server, fieldStandardID, fieldStandardName, fieldStandardType, isMappingStandard);
			fieldStandards.add(cfs);
		}

		// Duplicate field IDs within a standard are ignored, so repeated join rows add nothing.
		if (cfs.getField(fieldID) == null)
		{
			CsFieldStandardField fsField =
				new CsFieldStandardField(this.server, cfs, fieldID,	fieldName, fieldDisplayName);
			cfs.addField(fsField);
			// New fields join the map unmapped so they can be listed before any mapping exists.
			addOrphan(fsField);
		}
	}

	/**
	 * Sets a field mapping.
	 * @param fsName, the name of the standard the field is a part of initially.
	 * @param fieldID, the ID of the field as defined if the standard that owns it.
	 * @param mappingStandardName, the name of the standard being mapped to.
	 * @param mappingFieldID, the ID of the field as defined if the standard being mapped to.
	 */
	public void setFieldMapping(String fsName, int fieldID, String mappingStandardName, int mappingFieldID)
	{
		CsFieldStandard fsItem = getFieldStandard(fsName);
		CsFieldStandard fsMappingStd = getFieldStandard(mappingStandardName);

		// Mapping rows naming an unknown standard are dropped silently, and so are unknown field
		// IDs through mapFields.
		if (fsItem != null && fsMappingStd != null)
		{
			CsFieldStandardField fsField = fsItem.getField(fieldID);
			CsFieldStandardField fsMappingField = fsMappingStd.getField(mappingFieldID);

			mapFields(fsField, fsMappingField);
		}
	}

	/**
	 * Maps fields together, just a wrapper around super.map()
	 * @param fsField, a field to map.
	 * @param fsMappingField, the field to map ot.
	 */
	public void mapFields(CsFieldStandardField fsField, CsFieldStandardField fsMappingField)
	{
		if (fsField != null && fsMappingField != null)
		{
			super.map(fsField, fsMappingField);
		}
	}

	/**
	 * Unmaps fields, just a wrapper around super.unmap()
	 * @param fsField, a field to unmap.
	 * @param fsMappingField, the field to unmap ot.
	 */
	public void unmapFields(CsFieldStandardField fsField, CsFieldStandardField fsMappingField)
	{
		if (fsField != null && fsMappingField != null)
		{
			super.unmap(fsField, fsMappingField);
		}
	}

	/**
	 * Get's all the mapped fields for a particular field.
	 * @param csfField, the Collection Server Field for which you need a list of mapped fields.
	 * @param mappedToStandard, get only the mapped field that come from the standard passed in.
	 */
	public java.util.List getMappedFields(CsFieldStandardField csfField, CsFieldStandard mappedToStandard)
	{
		List v = new ArrayList();
		if (csfField != null && mappedToStandard != null)
		{
			CsFieldStandardField mappedField;
			// getMappings may return null for a field with no mappings, so the loop guards against
			// it.
			for (Iterator i = getMappings(csfField); i != null && i.hasNext();)
			{
				mappedField = (CsFieldStandardField) i.next();
				if (mappedToStandard.equals(mappedField.getFieldStandard()))
				{
					v.add(mappedField);
				}
			}
		}
		return v;
	}

	/**
	 * Gets the field standard for the collection stored in the server.
	 * @return the field standard for the collection stored in the server.
	 */
	public CsFieldStandard getCollectionStandard()
	{
		return collectionStandard;
	}

	/**
	 * Sets the collection standard to the first standard of type 1.
	 */
	public void setCollectionStandard()
	{
		CsFieldStandard cfs;

		// Picks the first standard of type 1 in load order, which is ascending StandardID; it
		// leaves the current value unchanged when none has type 1.
		for (int i = 0; i < fieldStandards.size(); i++)
		{
			cfs = (CsFieldStandard) fieldStandards.get(i);
			if (cfs.type == 1)
			{
				collectionStandard = cfs;
				break;
			}
		}
	}
}
