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
 * <p>Title: DataImportEntityFieldMapping</p>
 * <p>Description:
 * <p>This class represents a mapping between a source column name and an IEntityField in the
 * Insight Catalog Model.</p>
 * <p>The static method isMappingSetUseable can be used to determine
 * whether a List of mappings can be used in an Insight Data Import and this method throws
 * a detailed DataImportMappingException when a problem with the mapping is identified.</p>
 * isMappingSetUseable also identifies which column mappings are primary entities, and computes
 * a grouping id for each top-level and child entity column mappings.  The group ids for the child
 * entities can be used to map back to their parent record.</p>
 * For example, use:</p>
 * <pre>
 * List dataImportEntityFieldMappings = ...;  // Fetch some mappings from the end User.
 * try
 * {
 *   DataImportEntityFieldMapping.isMappingSetUseable(dataImportEntityFieldMappings);
 *   // Mapping is useable - proceed with DataImport
 * }
 * catch (DataImportMappingException exc)
 * {
 *   // Display message to user describing the problem that needs to be fixed.
 * }
 * ...
 * </pre>
 */
public class DataImportEntityFieldMapping
{

    /** The name of the column that this EntityFieldMapping maps from. */
    private String columnName;

    /** The index of the column that this EntityFieldMapping maps from. */
    private int columnIndex;

    /** Flag used to indicate that this column has been marked by the end user to be skipped over
     * when data is processed. */
    private boolean skip;

    /** The BaseEntityField that this EntityFieldMapping maps to.  */
    private BaseEntityField entityField;

    /** A grouping id assigned to adjacent columns that are a part of the same entity type. */
    private int entityGroup;

    /** The grouping id of the most recent group of the parent entity type of this column.  */
    private int parentEntityGroup;

    /**
       * Check that a set of DataImportMappings is OK for use in a DataImport.  If
       * it is OK, the entity group and parent entity group of each mapping are set up.  Otherwise an
       * exception is thrown with a detailed description of which mapping has the problem.
       * "Usable" mappings can be imported into the Luna Insight system and thus all of the rules of the
       * Luna data model must be followed.  The parent-child and entity type membership
       * requirements are checked by this.
       * @param mappingSet The List of DataImportEntityMapping to be tested for suitability
       *  in a DataImport.
       * @throws DataImportMappingException When the mappings are not usable, this is thrown with
       *   a detailed description of what the problem was.
       */
    public static void isMappingSetUseable(List mappingSet) throws DataImportMappingException
    {

        // Cleared once a child-entity column is met; any later primary-type column then fails with
        // error 4, so all primary columns must come before every child column.
        boolean        inPrimaryGroup            = true;
        boolean        foundPrimary              = false;
        Set            primaryFieldsUsed         = new HashSet();
        Set            nonPrimaryFieldsUsed      = new HashSet();
        Set            columnNames               = new HashSet();
        // Group 0 is reserved for the primary entity, so child groups are numbered from 1 upward
        // in the order they begin.
        int            currentEntityGroup        = 0;
        IEntityType    currentEntityType         = null;
        // Maps each entity type to the group id of its most recent group, which is how a child
        // finds its parent's group; a parent must therefore appear to the left of its children.
        Map            typeGroupMap              = new HashMap();

        //go through the list of current mappings
        for (Iterator it = mappingSet.iterator(); it.hasNext(); )
        {
            // Skipped mappings get no group and are left out of every check, so a duplicate or
            // unlinked column passes if it is marked skip.
            DataImportEntityFieldMapping mapping     = (DataImportEntityFieldMapping)it.next();

            // Skip over the mappings that are marked to be skipped.
            if (mapping.isSkip())
               continue;


            //make sure that each column is only used once (error 3)
            if (columnNames.add(mapping.getColumnName()) == false)
                throw new DataImportMappingException(3,
                                                     mapping);

            // Make sure everything is linked (error 2)
            if (!mapping.isLinked())
                throw new DataImportMappingException(2,
                                                     mapping);

            //grab the mapping's entity type
            IEntityType    type        = mapping.getEntityField().getParentEntityType();
            //if this is a top level entity type
            if (type.isPrimaryType())
            {

                //each top level field may only be used once (error 5)
                if (primaryFieldsUsed.add(mapping.entityField) == false)
                    throw new DataImportMappingException(5,
                                                         mapping);

                //if we are in the top group then set this mapping to the top group
                if (inPrimaryGroup)
                {
                    // Every primary column shares group 0, since the primary fields of one row
                    // make up a single record.
                    foundPrimary            = true;
                    mapping.entityGroup     = 0;
                    // Registers group 0 as the group that child types of the primary type will
                    // take as their parent group.
                    typeGroupMap.put(type, new Integer(mapping.entityGroup));
                }

                //otherwise throw an error because all of the top level columns need to be adjacent (error 4)
                else
                    throw new DataImportMappingException(4,
                                                         mapping);
            }

            //otherwise this is a child entity type
            else
            {
               //set inPrimaryGroup to false since we have already entered a lower-level group
               inPrimaryGroup            = false;

               //if we are in the same group as the last mapping but the mappingfield is not a repeat
               //of the last mappingfield then add this mapping to the same group as the last
               if ((currentEntityType != null) && (type == currentEntityType) && (!nonPrimaryFieldsUsed.contains(mapping.entityField)))
               {
                  // Adjacent columns of the same type with distinct fields stay in one group, so
                  // they fill a single child entity.
                  mapping.entityGroup         = currentEntityGroup;
                  // Reads the parent's group without a null check; it was stored when this group
                  // began, so the lookup is expected to succeed.
                  mapping.parentEntityGroup   = ((Integer)typeGroupMap.get(type.getParentEntityType())).intValue();
                  nonPrimaryFieldsUsed.add(mapping.entityField);
               }

               //otherwise start a new group
               else
               {
                   // A repeated field or a change of type starts a new group. For example, columns
                   // Name, Name of one child type give groups 1 and 2: two separate child entities
                   // of that type.
                   nonPrimaryFieldsUsed         = new HashSet();
                   nonPrimaryFieldsUsed.add(mapping.entityField);
                   currentEntityType        = type;
                   // Ids rise across the whole row and are never reused, so a new group of an
                   // already seen type gets a fresh id.
                   currentEntityGroup++;
                   mapping.entityGroup       = currentEntityGroup;
                   IEntityType parentType    = type.getParentEntityType();
                   Integer parentGroup       = null;

                   //the mapping must have a parent entity that has been assigned a entity group already (error 1)
                   if ((parentGroup = (Integer)typeGroupMap.get(parentType)) == null)
                       throw  new DataImportMappingException(1,
                                                             null);
                   // The child is tied to the parent's most recent group; with two groups of the
                   // parent type before it, the child belongs to the later one.
                   mapping.parentEntityGroup = parentGroup.intValue();
                   // Later children of this type now refer to this group, and same-type columns
                   // that follow reuse its id.
                   typeGroupMap.put(type, new Integer(currentEntityGroup));
               }
            }
        }

        //must have at least one top level mapping for this to work (error 0)
        if      (!foundPrimary)
            throw new DataImportMappingException(0,
                                                 null);
    }

    /**
       * Basic constructor that associates a column name and index with this mapping.
       * @param columnIndex The index of the column represented by the mapping
       * @param columnName The name of the column that this EntityFieldMapping maps from.
       */
    public DataImportEntityFieldMapping (int columnIndex, String columnName)
    {
       // The index is the zero-based position in the source result set; processImport reads the
       // value for mapping k from JDBC column k+1.
       this.columnIndex      = columnIndex;
       this.columnName       = columnName;
    }

    /** Get the name of the column that this EntityFieldMapping maps from. */
    public String getColumnName()
    {
        return columnName;
    }

    /** Get the index of the column that this EntityFieldMapping maps from. */
    public int getColumnIndex()
    {
        return columnIndex;
    }

    /** Has a field been mapped to this entity mapping yet? */
    public boolean isLinked()
    {
        return entityField != null;
    }

    /**
     * Get the IEntityField in the Insight Core model that this EntityFieldMapping maps to.
     * Returns null if this mapping isn't linked yet (indicated by isLinked())
     */
    public BaseEntityField getEntityField()
    {
        return entityField;
    }

    /**
     * Set the IEntityField in the Insight Core model that this EntityFieldMapping maps to.
     */
    public void setEntityField(BaseEntityField entityField)
    {
        this.entityField = entityField;
    }

    /** Set a flag that this row has been marked to be skipped over during processing. */
    public void setSkip(boolean skip)
    {
        this.skip = skip;
    }

    /** Is this row marked to be skipped over during processing. */
    public boolean isSkip()
    {
        return skip;
    }

    /** Get the entity type associated with this entity field mapping. */
    public BaseEntityType getEntityType()
    {
        // Throws NullPointerException if the mapping is not linked; call it only after isLinked()
        // is true.
        return (BaseEntityType)entityField.getParentEntityType();
    }

    /**
     * Get the group that this mapping is associated with.  Adjacent columns that belong to the
     * same entity have the same grouping. This is useful since it helps to know when to
     * create a new entity of this type rather than assign this value to the last one created.
     */
    public int getEntityGroup()
    {
        // Stays 0 until isMappingSetUseable runs, and 0 is also the primary group id, so it can
        // only be relied on after validation.
        return entityGroup;
    }

    /**
     * Get the grouping id of the most recent group of the parent entity type for this
     * mapping. Is not defined unless isMappingSetUseable is called on the set of mappings that this
     * mapping is a part of.
     */
    public int getParentEntityGroup()
    {
        return parentEntityGroup;
    }

}
