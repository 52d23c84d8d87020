/*
 * Marker interface with no members; CollectionProfile implements it.
 */
package com.talrabex.insight.server.profile;

public interface ICollectionProfile {

}
