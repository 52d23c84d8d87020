package com.talrabex.insight.core.dataimport;

import com.talrabex.insight.core.catalog.iface.BaseEntityField;
import com.talrabex.insight.core.catalog.iface.BaseEntityType;
import com.talrabex.insight.core.catalog.iface.IEntityType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Maps a datasource column to a IEntityField.  At the same time it applies checks to ensure that fields of the same 
 * IEntityType are grouped togther and makes sure that the column source numbers are not interleved.  Ex: I, II and III 
 * and IV are fields in the same IEntityType and I, II, III are positioned first with IV, V and VI after.
 */
public class DataImportEntityFieldMapping
{
	private String columnName;
	private int columnIndex;
	private BaseEntityField entityField;
	private int entityGroup; // various fields that are interleved but represent the same IEntityType use the same EntityGroup
	private int parentEntityGroup; // the EntityGroup that this Entity would be related to
	
	/**
	 * Verifies that this Mapping set is useable for the data import process and throws an exception if it isn't.
	 */
	public static void isMappingSetUseable(List mappings)
	throws DataImportMappingException
	{
		Set columnNames = new HashSet();
		Set primaryEntityTypeIDs = new HashSet();
		int entityGroup = 0;
		IEntityType currentEntityType = null;
		Map lastEntityGroupForEntityType = new HashMap();
		boolean primaryFound = false;
		boolean indicantExpected = true;
		Set entityFieldIDs = new HashSet();
		
		for (Iterator i = mappings.iterator(); i.hasNext(); )
		{
			DataImportEntityFieldMapping mapping = (DataImportEntityFieldMapping)i.next();

			// check column names to see that they are not duplicated
			if (!columnNames.add(mapping.getColumnName()))
			{
				throw new DataImportMappingException(3, mapping);
			}
			
			// check that the column is linked to a field
			if (!mapping.isLinked())
			{
				throw new DataImportMappingException(2, mapping);
			}
			
			BaseEntityField field = mapping.getEntityField();
			IEntityType fieldType = field.getParentEntityType();
			
			if (fieldType.isPrimaryType())
			{
				// check for multiple indicant fields
				if (!primaryEntityTypeIDs.add(field))
				{
					throw new DataImportMappingException(5, mapping);
				}

				// check for interleved indicant entity types
				if (!indicantExpected)
				{
					throw new DataImportMappingException(4, mapping);
				}
				primaryFound = true;
				// Primary fields always share group 0, which every child type can look up as its
				// parent group.
				mapping.entityGroup = 0;
				lastEntityGroupForEntityType.put(fieldType, new Integer(mapping.entityGroup));
			}
			else
			{
				indicantExpected = false;
				// check that fields of the same entity type are not interleved
				if (currentEntityType != null && fieldType == currentEntityType && !entityFieldIDs.contains(mapping.entityField))
				{
					// same IEntityType so use same entityGroup
					mapping.entityGroup = entityGroup;
					// The parent type was recorded when its first column was seen, so this lookup
					// does not return null for a continuing group.
					Integer parentEntityGroup = (Integer)lastEntityGroupForEntityType.get(fieldType.getParentEntityType());
					mapping.parentEntityGroup = parentEntityGroup.intValue();
					entityFieldIDs.add(mapping.entityField);
				}
				else
				{
					// we have an interleved or new IEntityType
					entityFieldIDs = new HashSet(); // reset for current type
					entityFieldIDs.add(mapping.entityField);
					currentEntityType = fieldType;
					entityGroup++;
					mapping.entityGroup = entityGroup;
					// find the real parent IEntityType and get the parentEntityGroup
					IEntityType parentFieldType = fieldType.getParentEntityType();
					Integer parentEntityGroup = null;
					// The parent type must already have been seen in an earlier column, so parent
					// columns have to precede their children.
					if ((parentEntityGroup = (Integer)lastEntityGroupForEntityType.get(parentFieldType)) != null)
					{
						mapping.parentEntityGroup = parentEntityGroup.intValue();
						// set it for later
						lastEntityGroupForEntityType.put(fieldType, new Integer(entityGroup));
					}
					else
					{
						// we should never get here if the cols are in order and optimal
						throw new DataImportMappingException(1, null);
					}
				}
			}
		}
		// A set with no primary column, including an empty list, is rejected.
		if (!primaryFound)
		{
			throw new DataImportMappingException(0, null);
		}
	}
	
	
	public DataImportEntityFieldMapping(int columnIndex, String columnName)
	{
		this.columnIndex = columnIndex;
		this.columnName = columnName;
	}

	public String getColumnName()
	{
		return columnName;
	}

	public int getColumnIndex()
	{
		return columnIndex;
	}

	public boolean isLinked()
	{
		return (entityField != null);
	}

	public BaseEntityField getEntityField()
	{
		return entityField;
	}

	public void setEntityField(BaseEntityField entityField)
	{
		this.entityField = entityField;
	}
	
	public BaseEntityType getEntityType()
	{
		return (BaseEntityType)entityField.getParentEntityType();
	}


	public int getEntityGroup()
	{
		return entityGroup;
	}


	public int getParentEntityGroup()
	{
		return parentEntityGroup;
	}

}
