/*
 * Reads field definitions, field display names and user group names through the CollectionAccess
 * set on the service.
 */
package com.talrabex.las.service;

import com.talrabex.insight.server.Field;
import com.talrabex.las.LASException;
import com.talrabex.las.insight.collection.CollectionAccess;

import java.util.List;

/**
 * A service that returns useful Insight information for a given collection.
 *
 */
public interface InsightService
{
    public List<Field> getFields() throws LASException;

    public List<String> getFieldDisplayNames() throws LASException;

    public List<String> getUserGroupNames() throws LASException;
    
    /**
     * Supplies the access that the three getters query through.
     */
    public void setCollectionAccess( CollectionAccess collectionAccess );
    public CollectionAccess getCollectionAccess();
}
