package com.talrabex.insight.server.inscribe;

import com.talrabex.insight.server.CollectionKey;

/**
* Object that uniquely identifies an EntityType object
*/
public interface EntityTypeKey
	extends CollectionKey
{
	/**
	* Get the ID of the entity type that this key represents.
	* @return The collection's entity type ID
	*/
	public int getEntityTypeID();

	/**
	* Creates a String that uniquely identifies the collection and entity type
	* @return The String key that uniquely identifies the entity type
	*/
	public String getEntityTypeKeyString();
}
