package com.talrabex.insight.server;

import java.util.List;
import java.util.Vector;

/**
 * Groups CollectionKey objects into partitions of agreeing keys. Only addCollectionKey is
 * synchronized; removal, lookup and the returned Vector are not protected by it.
 */
public class CollectionKeyDistributor {

	/**
	 * Used to de-clutter debug output.
	 */
	public static void debugOut(String msg) {
		debugOut(msg, Debug.MEDIUM);
	}

	public static void debugOut(String msg, int level) {
		Debug.debugOut("CollectionKeyDistributor: " + msg, level);
	}

	/**
	 * Helper function for other methods of this class. For now, just tests that both CollectionKey objects have the
	 * same insitutionID, collectionID, and VCID.
	 */
	public static boolean keysAgree(CollectionKey keyToTest, CollectionKey refKey) {
		// Institution and collection IDs must be non-null on both keys and match ignoring case;
		// VCIDs match when both are null or equal ignoring case.
		boolean ok = false;

		if ((keyToTest != null) && (refKey != null)) {
			ok = (keyToTest.getInstitutionID() != null) && (keyToTest.getCollectionID() != null) &&
				  (refKey.getInstitutionID() != null) && (refKey.getCollectionID() != null) &&
				  (keyToTest.getInstitutionID().equalsIgnoreCase(refKey.getInstitutionID())) &&
				  (keyToTest.getCollectionID().equalsIgnoreCase(refKey.getCollectionID())) &&
				  (((keyToTest.getVCID() == null) && (refKey.getVCID() == null)) ||
				  ((keyToTest.getVCID() != null) && (keyToTest.getVCID().equalsIgnoreCase(refKey.getVCID()))));
		}

		return ok;
	}


	/**
	 * Another helper function. Tests to see if the two objects have the same institutionID or not.
	 */
	public static boolean institutionIDsAgree(CollectionKey keyToTest, CollectionKey refKey) {
		// False when either key or either institution ID is null.
		boolean ok = false;

		if ((keyToTest != null) && (refKey != null)) {
			ok = (keyToTest.getInstitutionID() != null) &&
				  (refKey.getInstitutionID() != null) &&
				  (keyToTest.getInstitutionID().equalsIgnoreCase(refKey.getInstitutionID()));
		}

		return ok;
	}


	// **********************************
	// MEMBER VARIABLES
	// **********************************

	/**
	 * The values are Vectors, which contain key-bearing objects which all have the same a combination of the same
	 * keys.  By default, this combination is institutionID + collectionID + VCID.  However, if the distributor is
	 * set up to group by institutionID only then the distributor will partion into Vectors where each Vector contins
	 * keys all with the same institutionID.
	 */
	protected Vector distribution = new Vector(0);

	/**
	 * True if the distributor should ignore the other CollectionKey fields and effectively group keys into partimions
	 * based solely on the institutionID field.
	 */
	protected boolean groupByInstitution = false;

	// **********************************
	// CONSTRUCTORS
	// **********************************

	/** Default constructor. */
	public CollectionKeyDistributor() {
		this(false);
	}

	/** Useful constructor. */
	public CollectionKeyDistributor(boolean groupByInst) {
		groupByInstitution = groupByInst;
	}


	// **********************************
	// METHODS
	// **********************************

	/** Adds all of the passed in CollectionKeys in the List to the distribution. */
	public void addCollectionKeys(List keysToAdd) {
		for (int i = 0; (keysToAdd != null) && (i < keysToAdd.size()); i++) {
			if (keysToAdd.get(i) instanceof CollectionKey) {
				addCollectionKey((CollectionKey) keysToAdd.get(i));
			}
		}
	}

	/** Adds the passed in CollectionKey to the distribution. */
	public synchronized void addCollectionKey(CollectionKey keyToAdd) {
		// Prefers an agreeing partition, then an emptied one, and only then grows the
		// distribution.
		if (keyToAdd != null) {

			// Get the partition that the keyToAdd belongs in.
			Vector partition = getPartition(keyToAdd);
			if (partition == null) {
				partition = getEmptyPartition();
			}

			// If there was no agreeing partition vector and no spare empty partition, create a new one.
			if (partition == null) {
				partition = new Vector(1);
				distribution.add(partition);
			}

			// The partition (whether a new one or found one) should now agree with the key.
			partition.add(keyToAdd);
		}
	}

	/**
	 * Removes the passed in CollectionKey from the distribution if it exists. Note that if the removal ends up
	 * emptying the Vector, then the Vector is left alone.  However, subsequent calls to addCollectionKey() use up
	 * any empty Vectors before creating new ones.
	 */
	public void removeCollectionKey(CollectionKey keyToRemove) {
		Vector partition = getPartition(keyToRemove);
		if (partition != null) {
			// Removal relies on the key's equals method, so a different object with matching IDs
			// may not be removed.
			partition.remove(keyToRemove);
		}
	}

	/** Returns the distribution for outside users. */
	public Vector getDistribution() {
		// Returns the live Vector, so callers share state with the distributor.
		return distribution;
	}

	/**
	 * Returns the partition that agrees with the passed in key, if one exists, or null otherwise.
	 */
	public Vector getPartition(CollectionKey keyToTest) {
		Vector partition = null;

		if ((distribution != null) && (keyToTest != null)) {

			// Step through each Vector in the distribution and compare its first key with the key to test.
			CollectionKey curKey = null;
			Vector curPartition = null;
			for (int i = 0; i < distribution.size(); i++) {
				curPartition = (Vector) distribution.get(i);

				// Only non-empty partitions have a key to compare against.
				if (InsightUtilities.isNonEmpty(curPartition)) {

					curKey = (CollectionKey) curPartition.get(0);
					// Only the first key of each partition is compared, so membership rests on
					// every key agreeing with that first entry.
					if (keysAgree(curKey, keyToTest) ||
						(groupByInstitution && institutionIDsAgree(curKey, keyToTest))) {

						// We found a partition we agree with.
						partition = curPartition;
						break;
					}
				}
			}
		}

		return partition;
	}

	/** Returns an empty partition. */
	protected Vector getEmptyPartition() {
		Vector emptyPartition = null;

		// Look for a returnable and empty partition Vector.
		Vector curPartition = null;
		for (int i = 0; (distribution != null) && (i < distribution.size()); i++) {
			curPartition = (Vector) distribution.get(i);

			if ((curPartition != null) && (curPartition.isEmpty())) {
				emptyPartition = curPartition;
				break;
			}
		}

		return emptyPartition;
	}

}
