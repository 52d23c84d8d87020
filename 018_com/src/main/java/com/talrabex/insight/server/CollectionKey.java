package com.talrabex.insight.server;

/**
 * This interface gives {@link CollectionKeyDistributor CollectionKeyDistributors} and other
 * classes the information they need to compare collection keys.
 *
 * @see CollectionKeyWrapper
 * @see CollectionKeyDistributor
 */
public interface CollectionKey {

	/** Getter for this key's InstitutionID. */
	public String getInstitutionID();

	/** Getter for this key's CollectionID. */
	public String getCollectionID();

	/** Getter for this key's VCID (optional). */
	public String getVCID();

	/**
	 * Gets a user-friendly String version of this object meant for output to logs.
	 */
	public String toKeyString();
}
