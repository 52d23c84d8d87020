package com.talrabex.insight.server.inscribe;

import com.talrabex.insight.server.CollectionKeyDistributor;

/** Stateless  tool to compairs two keys and returns a boolean that states
 *  if they agree or not. Keys agree if they have the same entity id, the same
 *  entity type id and, unless the collection check is ignored, the same
 *  collection key.
 */
public class EntityKeyComparer
{

	//--------------------
	/**	Compares two keys for agreement. If both keys are for the same
	 *  entity in the same collection for the same type, the returnes true.
	 *  @return <code>True</code> if the keys agree in id, id type and collection,
	 *		    <code>Flase</code> if these keys should NOT point to the same pice of
	 *			data.
	 *
	 * @param key1 Key to check agreement on.
	 * @param key2 Key to check agreement on.
	 */
	public static boolean keysAgree(EntityKey key1, EntityKey key2)
	{
		// Checks the collection key as well.
		return keysAgree(key1, key2, false);
	}

	//--------------------
	/**	Compares two keys for agreement. If both keys are for the same
	 *  entity in the same collection for the same type, the returnes true. If
	 *  the param <code>ignoreCollection</code> is set true, then this will not
	 *  check to see if the collections match the same or not.
	 *  @return <code>True</code> if the keys agree in id, id type and collection,
	 *		    <code>Flase</code> if these keys should NOT point to the same pice of
	 *			data.
	 *
	 * @param key1		   Key to check agreement on.
	 * @param key2         Key to check agreement on.
	 * @param ignoreCollection
	 *                     Set to false if a collection key is supplied, and there
	 *						is danger that some entity keys can be from different
	 *						collections.
	 */
	public static boolean keysAgree(EntityKey key1, EntityKey key2, boolean ignoreCollection)
	{
		// A null key never agrees, even when both keys are null.
		if ((key1 == null) || (key2 == null))
		{
			return false;
		}

		// Entity id and type are always compared; CollectionKeyDistributor is consulted only when
		// ignoreCollection is false.
		return (
				(key1.getEntityID() == key2.getEntityID()) &&
				(key1.getEntityTypeID() == key2.getEntityTypeID()) &&
				(ignoreCollection ||
					     CollectionKeyDistributor.keysAgree(key1, key2)
				)
		);
	}
}
