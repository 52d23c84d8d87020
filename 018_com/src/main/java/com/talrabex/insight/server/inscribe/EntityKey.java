package com.talrabex.insight.server.inscribe;

import com.talrabex.insight.server.CollectionKey;

/**
 * Identifies one entity by type ID and entity ID within a collection key.
 */
public interface EntityKey
	extends CollectionKey
{
	/**
	 * Returns the type ID of the entity represented by this key.
	 */
	public int getEntityTypeID();

	/**
	 * Returns the ID of the entity represented by this key.
	 */
	public long getEntityID();

	/**
	 * Returns this entity's unique ID as a single String.
	 */
	public String getEntityKeyString();

}	// end interface EntityKey
