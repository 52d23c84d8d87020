/*
 * Serves field metadata and user group names for an insight collection by delegating to a
 * CollectionAccess, which must be injected through setCollectionAccess before any query method is
 * called. getFields and getFieldDisplayNames each create a fresh entity manager per call and hand
 * any failure to ExceptionUtil with an authentication error key. getFields then sorts its result
 * by field name using the inner comparator.
 */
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

public class LASInsightService implements InsightService {
	/**
	 * Standard apache log.
	 */
	protected final Log logger = LogFactory.getLog(getClass());
	
	/**
	 * Null until setCollectionAccess runs, and each query method below dereferences it.
	 */
	protected CollectionAccess collectionAccess = null;
	
	public CollectionAccess getCollectionAccess() {
		return collectionAccess;
	}
	
	public List<Field> getFields() throws LASException {
		List<Field> fields = null;
		try {
			LASEntityManager eManager = collectionAccess.createEntityManager();
			fields = eManager.getFieldList();
		} catch (Exception e) {
			ExceptionUtil.throwLASException("error.user-authentication");
		}
		// Sort the list of fields by field name
        Comparator<Field> fieldComparator = new FieldComparator();
        // Collections.sort reorders the list in place, so the caller gets the entity manager's own
        // list, now sorted.
        Collections.sort(fields, fieldComparator);
		return fields;
	}
	
	 /**
     * Inner class for comparing collection fields objects for sorting.
     * Sorts by field name
     */
    class FieldComparator implements Comparator<Field> {
    	
        public int compare(Field f1, Field f2) {
            // String.compareTo orders by character code and is case-sensitive, so "Zip" sorts
            // before "abc".
            return f1.getFieldName().compareTo(f2.getFieldName());
        }
    }
	
	public List<String> getFieldDisplayNames() throws LASException {
		List<String> fieldDisplayNames = null;
		try {
			LASEntityManager eManager = collectionAccess.createEntityManager();
			fieldDisplayNames = eManager.getEntityFieldNameList();
		} catch (Exception e) {
			ExceptionUtil.throwLASException("error.user-authentication");
		}
		return fieldDisplayNames;
	}
	
	public List<String> getUserGroupNames() {
		return collectionAccess.getUserGroupNames();
	}
	
	public void setCollectionAccess(CollectionAccess theCollectionAccess) {
		this.collectionAccess = theCollectionAccess;
	}
	   
}
