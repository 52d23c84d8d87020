/*
 * Checks whether two object keys agree, comparing each object-level field, then hands the
 * collection-key part to CollectionKeyDistributor.
 */
package com.talrabex.insight.server;

public class ObjectKeyComparer
{
	public static boolean keysAgree(ObjectKey k1, ObjectKey k2)
	{
		// A null key on either side gives false, even when both are null.
		return k1 != null && k2 != null &&
			k1.getObjectID() == k2.getObjectID() &&
			k1.getImageID() == k2.getImageID() &&
			k1.getMediaType() == k2.getMediaType() &&
			k1.isMultiview() == k2.isMultiview() &&
			k1.isMultipage() == k2.isMultipage() &&
			CollectionKeyDistributor.keysAgree(k1, k2);
	}
}
