package com.talrabex.insight.server.collectionmanagement;

import com.talrabex.insight.server.FieldMapping;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class MappingStandard implements Serializable
{
    static final long serialVersionUID = 6016591600862803715L;

    protected int standardID;
    protected String standardName;
    protected List mappingFields;
    protected int standardType;


    public static MappingStandard createMappingStandard(int standardID, int standardType, String standardName, Collection mappingFields)
    {
        return new MappingStandard(standardID, standardType, standardName, mappingFields);
    }

    protected MappingStandard(int standardID, int standardType, String standardName, Collection mappingFields)
    {
        // Null name and field list become "" and an empty list, so the getters never return null.
        if (standardName == null)
        {
            standardName = "";
        }

        if (mappingFields == null)
        {
            mappingFields = new ArrayList();
        }

        // we copy the collection so as to be safe from external change
        List sortedFields = new ArrayList(mappingFields);

        // sort it so it matches the ordering of other field mappings
        Collections.sort(sortedFields);

        this.standardID = standardID;
        this.standardName = standardName;
        this.standardType = standardType; 

        // make the list unmodifiable - additional security from change
        this.mappingFields = Collections.unmodifiableList(sortedFields);

        // make sure all mappings contained within belong to this mapping standard
        for (Iterator i = this.mappingFields.iterator(); i.hasNext(); )
        {
            FieldMapping fm = (FieldMapping)i.next();

            // This changes the caller's FieldMapping objects themselves, since only the list, not
            // its elements, was copied.
            fm.setFieldStandardName(standardName);
        }
    }

    /**
     * List of FieldMapping objects where each object maps an IL field to a FieldStandard field.
     *
     * @return List of FieldMapping objects
     */
    public List getMappingFields()
    {
        return mappingFields;
    }

    /**
     * ID for this MappingStandard's mapping standard.
     *
     * @return int id of the standard
     */
    public int getStandardID()
    {
        return standardID;
    }

    /**
     * The name name of this MappingStandard's mapping standard.
     *
     * @return String name of the standard
     */
    public String getStandardName()
    {
        return standardName;
    }

    public int hashCode()
    {
        // Identity rests on the ID alone, so standards with the same ID but different names or
        // fields are equal.
        return standardID;
    }

    public boolean equals(Object obj)
    {
        return (obj instanceof MappingStandard) && standardID == ((MappingStandard) obj).standardID;
    }

    public String toString()
    {
        return standardName;
    }
    
    public int getStandardType()
    {
    	return standardType;
    }
}
