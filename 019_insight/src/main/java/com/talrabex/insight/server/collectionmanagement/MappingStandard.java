/*
 * Immutable named set of field mappings identified by an integer ID, made through
 * createMappingStandard. The constructor copies and sorts the mappings, wraps them read-only and
 * stamps the standard's name onto each one. Equality and hash both use only the ID.
 */
package com.talrabex.insight.server.collectionmanagement;

import com.talrabex.insight.server.FieldMapping;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Utility class for dealing with mapping standards
 *
 */

public class MappingStandard implements Serializable {

	static final long serialVersionUID = 6016591600862803715L;

	protected int standardID;
	protected String standardName;
	protected List mappingFields;

	public static MappingStandard createMappingStandard (int id, String name,
									 Collection fields) {
		return new MappingStandard(id, name, fields);
	}
	/**
	 * A null name becomes empty and null fields become an empty list. Sorting uses FieldMapping's
	 * natural ordering. The read-only wrapper blocks list changes, but the list holds the caller's
	 * own FieldMapping objects, so setFieldStandardName changes those objects too.
	 */
	protected MappingStandard (int id, String name, Collection fields){
		if (name == null) name = "";
		if (fields == null) fields = new ArrayList();
		List sortedMappingFields = new ArrayList(fields);
		Collections.sort(sortedMappingFields);
		standardID = id;
		standardName = name;
		mappingFields = Collections.unmodifiableList(sortedMappingFields);
		for (Iterator iMap = mappingFields.iterator(); iMap.hasNext();) {
			FieldMapping fMap = (FieldMapping) iMap.next();
			fMap.setFieldStandardName(name);
		}
	}

	/**
	 * @return List of FieldMapping objects. This should support RandomAccess.
	 */
	public List getMappingFields() { return mappingFields; }
	public int getStandardID() { return standardID; }
	public String getStandardName() { return standardName; }

	public int hashCode() { return standardID; }
	public boolean equals(Object o)
		{ return this.standardID == ((MappingStandard) o).standardID; }

}
