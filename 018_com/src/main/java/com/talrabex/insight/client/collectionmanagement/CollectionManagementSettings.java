/*
 * Declares a contract for storing and reading back a collection-management directory keyed by
 * collection name.
 */
package com.talrabex.insight.client.collectionmanagement;

public interface CollectionManagementSettings {
    public void setCollectionManagementDirectory(String collectionName, String directory);
    public String getCollectionManagementDirectory(String collectionName);
}
