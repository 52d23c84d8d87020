package com.talrabex.las.insight;

import com.talrabex.insight.server.Field;
import com.talrabex.las.LASException;
import com.talrabex.las.insight.collection.CollectionAccess;
import com.talrabex.las.insight.entity.LASEntityManager;
import com.talrabex.las.service.InsightService;
import com.talrabex.las.util.ExceptionUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Provides access to Insight Server functionality.
 */
public class LASInsightService implements InsightService {

  /** Logger for this class and subclasses */
  protected final Log logger = LogFactory.getLog(getClass());
  /**
   * Must be set before any getter below is called, or each throws a NullPointerException.
   */
  protected CollectionAccess collectionAccess = null;

  public LASInsightService() {
    super();
  }

  public CollectionAccess getCollectionAccess() {
    return collectionAccess;
  }

  /**
   * Returns a list of Field instances defined for the collection, sorted by field name.
   *
   * @return A list of Field instances.
   * @throws LASException When an error occurs.
   */
  public List<Field> getFields() throws LASException {
    List<Field> fields = null;

    try {
      LASEntityManager eManager = collectionAccess.createEntityManager();
      fields = eManager.getFieldList();
    }
    catch (Exception e) {
      // Any failure, whatever its cause, is reported with the same message key.
      ExceptionUtil.throwLASException("error.user-authentication");
    }

    // If the helper returns without throwing, fields is still null and the sort below fails; a
    // null field name in the list fails the comparator the same way.
    Comparator<Field> fieldComparator = new FieldComparator();
    Collections.sort(fields, fieldComparator);
    return fields;
  }

  /**
   * Return a list of field names without sorting (the order in the collection is used).
   *
   * @see com.talrabex.las.service.InsightService#getFieldDisplayNames()
   * @throws LASException When an error occurs.
   */
  public List<String> getFieldDisplayNames() throws LASException {
    List<String> fieldDisplayNames = null;

    try {
      LASEntityManager eManager = collectionAccess.createEntityManager();
      // Keeps the entity manager's order, unlike getFields, which sorts.
      fieldDisplayNames = eManager.getEntityFieldNameList();
    }
    catch (Exception e) {
      ExceptionUtil.throwLASException("error.user-authentication");
    }

    return fieldDisplayNames;
  }

  /**
   * Returns a list of all User Group names.
   *
   * @return A list of User Group names.
   */
  public List<String> getUserGroupNames() {
    List<String> groupNames = collectionAccess.getUserGroupNames();
    return groupNames;
  }

  public void setCollectionAccess(CollectionAccess theCollectionAccess) {
    collectionAccess = theCollectionAccess;
  }


  /**
   * Comparator for com.talrabex.insight.server.Field instances.
   */
  class FieldComparator implements Comparator<Field> {
    /**
     * Compares two Field instances by field name.
     *
     * @param f1 A Field instance.
     * @param f2 A Field instance.
     * @return A value representing whether the first Field instance is
     *         less than, equal to, or greater than the second one.
     */
    public int compare(Field f1, Field f2) {
      // Case-sensitive natural String order, so upper case names come before lower case ones.
      return f1.getFieldName().compareTo(f2.getFieldName());
    }
  }
}
