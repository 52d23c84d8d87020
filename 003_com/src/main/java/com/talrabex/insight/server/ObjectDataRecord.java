package com.talrabex.insight.server;

import java.io.Serializable;
import java.util.Vector;

/**
 * <p>Title: ObjectDataRecord</p>
 *
 * <p>Description: Holds the field values and grouped field values of an object,
 * with methods to look up individual fields and field groups.</p>
 */
public class ObjectDataRecord implements Serializable
{
  static final long serialVersionUID = -5419270903930849370L;

  /**
   * Both vectors start as null and are built only by the no-argument constructor; the other
   * constructor stores whatever it is given, null included.
   */
  protected Vector fieldValues = null;
	protected Vector groupedFieldValues = null;
  /**
   * -1 means no object ID was set; neither constructor sets it.
   */
  protected long objectID = -1;

  public ObjectDataRecord()
  {
    fieldValues = new Vector();
		groupedFieldValues = new Vector ();
  } // end constructor

  /**
   * Note the argument order: grouped values come first. Passing null makes the add and lookup
   * methods throw.
   */
  public ObjectDataRecord (Vector groupedFieldValues, Vector fieldValues)
  {
  	this.groupedFieldValues = groupedFieldValues;
  	this.fieldValues = fieldValues;

  } // end constructor

  public Vector getGroupedFieldValues() {
    return groupedFieldValues;
  }

  public Vector getFieldValues() {
		return fieldValues;
	}

  public void addFieldValue(FieldValue fieldValue) {
    fieldValues.add(fieldValue);
  } // end addFieldValue(FieldValue fieldValue) method

  public void setFieldValues(Vector fieldValues) {
    this.fieldValues = fieldValues;
  }

  public void setGroupedFieldValues(Vector groupedFieldValues) {
    this.groupedFieldValues = groupedFieldValues;
  }

  public void addFieldValueGroup (FieldValueGroup fieldValueGroup) {
    groupedFieldValues.add(fieldValueGroup);
  }

  /**
   * <b>getFieldValueByID</b> - Method to return a requested FieldValue by
   * searching the internal FieldValues vector based on a field ID. If the
   * field does not exist, a <B>null</B> will be returned.
   *
   * @param requestedID - int - The field ID to search for.
   * @return - FieldValue - The requested field value record with the corresponding
   * ID or null if none was found.
   */
  public FieldValue getFieldValueByID(int requestedID) {
    for (int i=0;i<fieldValues.size();i++) {
      FieldValue fv = (FieldValue) fieldValues.get(i);
      // Returns the first match only; later duplicates of the same field ID are never reached. A
      // null element in the vector throws.
      if (fv.getFieldID() == requestedID) {
        return fv;
      }
    }
    return null;
  } // end getFieldValueByID(int requestedID) method

  /**
   * <b>getFieldValueByFieldMapping</b> - Method to return a requested
   * FieldValue corresponding to the given FieldMapping by searching the
   * internal FieldValues vector.
   *
   * @param mapping - FieldMapping - The FieldMapping to search for.
   * @return - FieldValue - The requested field value record with the corresponding
   * FieldMapping or null if none was found.
   */
  public FieldValue getFieldValueByFieldMapping(FieldMapping mapping) {
    for (int i=0;i<fieldValues.size();i++) {
      FieldValue fv = (FieldValue) fieldValues.get(i);

      // Values with no mapping are skipped, so asking for a null mapping never matches.
      if (fv.getFieldMapping() != null &&
					fv.getFieldMapping ().equals (mapping)) {
        return fv;
      }
    }
    return null;
  } // end getFieldValueByFieldMapping(FieldMapping mapping) method

  /**
   * <b>getFieldGroupsByName</b> - Method to return a requested FieldValueGroup
   * objects by searching the internal GroupedFieldValues vector based on a
   * grouping name. If an no matches are found, an empty vector will be returned.
   *
   * @param requestedName - String - The grouping name to search for.
   * @return - Vector - The requested grouped field value records(s) with the corresponding
   * name or an empty vector if none found.
   */
  public Vector getFieldGroupsByName(String requestedName) {
    Vector groups = new Vector();
    for (int i=0;i<groupedFieldValues.size();i++) {
      FieldValueGroup fvg = (FieldValueGroup) groupedFieldValues.get(i);
      // Compared case-sensitively. A group with a null name throws NullPointerException.
      if (fvg.getGroupName().equals(requestedName)) {
        groups.addElement(fvg);
      }
    }
    return groups;
  } // end getFieldGroupsByName(String requestedName) method

  /**
   * <b>getFieldGroupsByID</b> - Method to return a requested FieldValueGroup
   * objects by searching the internal GroupedFieldValues vector based on a
   * field group ID. If an no matches are found, an empty vector will be returned.
   *
   * @param groupID - int - The grouping id to search for.
   * @return - Vector - The requested grouped field value record(s) with the corresponding
   * ID or an empty vector if none found.
   */
  public Vector getFieldGroupsByID(int groupID) {
    Vector groups = new Vector();
    for (int i=0;i<groupedFieldValues.size();i++) {
      FieldValueGroup fvg = (FieldValueGroup) groupedFieldValues.get(i);
      if (fvg.getFieldGroupID() == groupID) {
        groups.addElement(fvg);
      }
    }
    return groups;
  } // end getFieldGroupsByID(int groupID) method

  /**
   * <b>doesFieldGroupExist</b> - Method to check if a field value group with the
   * given field group ID and grouping instance ID exists.
   *
   * @param groupTypeID - int - the FieldGroupID of the field group to check
   * @param groupingInstanceID - int - the grouping instance id of the field group to check
   */
  public boolean doesFieldGroupExist(int groupTypeID, int groupingInstanceID) {
    Vector groups = getFieldGroupsByID(groupTypeID);
    for (int i=0; groups != null && i < groups.size(); i++) {
      FieldValueGroup fvg = (FieldValueGroup) groups.get(i);
      if (fvg.getGrouping() == groupingInstanceID) {
        return true;
      }
    }
    return false;
  } // end doesFieldGroupExist(int groupTypeID, int groupingInstanceID) method

  /**
   * Used only for a record's identity; no lookup here reads the ID.
   */
  public void setObjectID(long objectID) {
    this.objectID = objectID;
  }

  public long getObjectID() {
    return objectID;
  }

} // end class ObjectDataRecord
