package com.talrabex.insight.server;

import java.util.List;
import java.util.Vector;

/**
 * This class is used to distribute a list of CollectionKeys into several Vectors based
 * on the institutionID, collectionID, combinations.
 */
public class CollectionKeyDistributor
{

	/** The debugging output system. */
	public static void debugOut(String message) {
		debugOut(message, 2);
	} //end debugOut

	/** The debugging output system. */
	public static void debugOut(String message, int debugLevel) {
		Debug.debugOut("CollectionKeyDistributor: " + message, debugLevel);
	} //end debugOut

	/**
	 * Each element is a Vector of keys that agree with its first key; emptied partitions stay in
	 * the list and are reused.
	 */
	protected Vector distribution = new Vector(0);
	protected boolean groupByInstitution = false;

	public CollectionKeyDistributor() {
		this(false);
	} //end Constructor
	/**
	 * The main constructor.
	 */
	public CollectionKeyDistributor(boolean groupByInstitution) {
		this.groupByInstitution = groupByInstitution;
	} //end Constructor


	//
	//  Static utilities
	//

	/** Returns true if 2 keys are the same collection */
	public static boolean keysAgree(CollectionKey key1, CollectionKey key2) {
		// Institution and collection ids must match ignoring case. Virtual collection ids must
		// both be null or match ignoring case, so a null id never agrees with a set one.
		return (key1 != null && key2 != null &&
				key1.getInstitutionID() != null && key1.getCollectionID() != null &&
				key2.getInstitutionID() != null && key2.getCollectionID() != null &&
				key1.getInstitutionID().equalsIgnoreCase(key2.getInstitutionID()) &&
				key1.getCollectionID().equalsIgnoreCase(key2.getCollectionID()) &&
				((key1.getVCID() == null && key2.getVCID() == null) ||
					(key1.getVCID() != null && key1.getVCID().equalsIgnoreCase(key2.getVCID()))) );
	} //end keysAgree

	public static boolean institutionIDsAgree(CollectionKey key1, CollectionKey key2) {
		return (key1 != null && key2 != null &&
				key1.getInstitutionID() != null &&  key2.getInstitutionID() != null &&
				key1.getInstitutionID().equalsIgnoreCase(key2.getInstitutionID()));
	} //end institutionIDsAgree


	//
	//  Accessors - Mutators
	//
	public void addCollectionKeys(List collectionKeys) {
		for(int i = 0; collectionKeys != null && i < collectionKeys.size(); i++) {
			if(collectionKeys.get(i) instanceof CollectionKey) {
				addCollectionKey((CollectionKey)collectionKeys.get(i));
			} //end if
		} //next
	} //end addCollectionKeys

	/**
	 * Adds the key to the partition it agrees with, otherwise to the first emptied partition,
	 * otherwise to a new one.
	 */
	public synchronized void addCollectionKey(CollectionKey ckey) {
        if (ckey != null) {
            List partition = getPartition(ckey);
            if (partition == null) {
                partition = getEmptyPartition();
            } //end if
            if (partition == null) {
                partition = new Vector(1);
                distribution.add(partition);
            } //end if
        	partition.add(ckey);
        } //end if
	} //end addCollectionKey

	/**
	 * Not synchronized, unlike addCollectionKey; an emptied partition is left in place for reuse.
	 */
	public void removeCollectionKey(CollectionKey ckey) {
		List partition = getPartition(ckey);
		if (partition != null) {
			partition.remove(ckey);
		} //end if
	} //end removeColletionKey

	public Vector getDistribution() { return distribution; } //end getDistribution

	//
	// Utilities
	//
	public Vector getPartition(CollectionKey ckey) {
		Vector partition = null;
		if ((distribution != null) && (ckey != null)) {
			for(int i = 0; i < distribution.size(); i++) {
				Vector agreeingKeys = (Vector)distribution.get(i);
				if (InsightUtilities.isNonEmpty(agreeingKeys)) {
					CollectionKey aKey = (CollectionKey)agreeingKeys.get(0);
					// Only the first key is compared, so whatever key sits at index 0 decides
					// membership; with groupByInstitution a matching institution alone is enough.
					if(keysAgree(aKey, ckey) || (groupByInstitution && institutionIDsAgree(aKey, ckey))) {
						partition = agreeingKeys;
						break;
					} //end if
				} //end if
			} //end for
		} //end if
		return partition;
	} //end getPartition

	/**
	 * Returns the first emptied partition, or null when none exists.
	 */
	protected Vector getEmptyPartition() {
		Vector emptyPartition = null;
		for(int i = 0; (distribution != null) && (i < distribution.size()); i++) {
			Vector aPartition = (Vector)distribution.get(i);
			if ((aPartition != null) && aPartition.isEmpty()) {
				emptyPartition = aPartition;
				break;
			} //end if
		} //end for
		return emptyPartition;
	} //end getEmptyPartition

} //end class CollectionKeyDistributor
