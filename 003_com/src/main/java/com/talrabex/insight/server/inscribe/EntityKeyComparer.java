package com.talrabex.insight.server.inscribe;

import com.talrabex.insight.server.CollectionKeyDistributor;

/**
 * Tests two entity keys for equality. Collection key equality is deferred to CollectionKeyDistributor.
 */
public class EntityKeyComparer {

	/**
	 * Returns true if the entity keys agree. This entails have the same entity id and type id, and agree in all collection key
	 * fields according to the success of a call of CollectionKeyDistributor.keysAgree.
	 *
	 * @param eKey1 The first entity key to test
	 * @param eKey2 The second entity key to test
	 * @return Whether the two entity keys agree on the criteria listed above
	 */
	public static boolean keysAgree(EntityKey eKey1, EntityKey eKey2) {
		return keysAgree(eKey1, eKey2, false);
	}

	/**
	 * Returns true if the entity keys agree. This entails have the same entity id and type id, and agree in all collection key
	 * fields according to the success of a call of CollectionKeyDistributor.keysAgree.
	 *
	 * @param eKey1 The first entity key to test
	 * @param eKey2 The second entity key to test
	 * @param ignoreCollectionKey If set to true, if the entity key ids and type ids are ok, then whether or not the keys agree
	 *                            will be true
	 * @return Whether the two entity keys agree on the criteria listed above
	 */
	public static boolean keysAgree(EntityKey eKey1, EntityKey eKey2, boolean ignoreCollectionKey) {
		// Any null key makes the result false, even when both keys are null.
		return (
			eKey1 != null
				&& eKey2 != null
				&& eKey1.getEntityID() == eKey2.getEntityID()
				&& eKey1.getEntityTypeID() == eKey2.getEntityTypeID()
				&& (ignoreCollectionKey || CollectionKeyDistributor.keysAgree(eKey1, eKey2)));
	}
}
