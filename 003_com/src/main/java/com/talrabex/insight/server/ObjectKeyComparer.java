package com.talrabex.insight.server;

public class ObjectKeyComparer
{

	////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////
	/////// Statics Methods
	////////
	////////

	/**
	 *  Compares two ObjectKeys for equality.  They are equal if all the properties of
	 *  two objects are the same.
     *  @param key1  First key
     *  @param key2  Second key
     *  @return  True if the all the values of the two keys are the same.
	 */
	public static boolean keysAgree(ObjectKey key1, ObjectKey key2)
	{
		// Two null keys do not agree, and the collection-level identity must agree too, not just
		// the object fields.
		return (	key1 != null &&
					key2 != null &&
					key1.getObjectID() == key2.getObjectID() &&
					key1.getImageID() == key2.getImageID() &&
					key1.getMediaType() == key2.getMediaType() &&
					key1.isMultiview() == key2.isMultiview() &&				 
					key1.isMultipage() == key2.isMultipage() &&				 
					CollectionKeyDistributor.keysAgree(key1, key2)
				);
	}

}
