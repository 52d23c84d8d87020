package com.talrabex.insight.server.inscribe;

import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUser;
import com.talrabex.insight.server.SimpleDate;

import java.io.Serializable;

/**
 * EntityLocks are objects that represent possible locks on an entity. They contain all the lock information like
 * institution ID, collection ID, vocabulary context ID, entity type ID, entity ID, locking user, etc.
 */
public class EntityLock implements EntityKey, Comparable, Serializable {

	/** The serial version UID for this class */
	static final long serialVersionUID = -957147651300180402L;

	/** Passed into setLockStatus as the lock status if the status is unknown */
	public static final int LOCK_STATUS_UNKNOWN = 0;

	/** Passed into setLockStatus as the lock status there is a lock held and it is owned by the editing user */
	public static final int LOCK_SUCCEEDED = 1;

	/** Passed into setLockStatus as the lock status there is a lock held and it is not owned by the editing user */
	public static final int LOCK_FAILED = 2;

	/** The entity type ID of the locked entity */
	protected int entityTypeID;

	/** The entity ID of the locked entity */
	protected long entityID;

	/** The institution ID of the collection the entity belongs to. */
	protected String institutionID;

	/** The collection ID of the collection the entity belongs to. */
	protected String collectionID;

	/** The vocabulary context ID of the collection the entity belongs to. */
	protected String vcID;

	/** The current status of the entity lock. (default is LOCK_FAILED). */
	protected int lockStatus = LOCK_FAILED;

	/** The InsightUser that holds the lock. */
	protected InsightUser lockingUser = null;

	/** The timestamp of the lock. */
	protected SimpleDate lockTimeStamp = null;

	/** Prints a message to the debug log at debug level 2 */
	public static void debugOut(String message) {
		debugOut(message, 2);
	}

	/**
	 * Prints a message to the debug log at a given debug level.
	 *
	 * @param message The message to print
	 * @param debugLevel The debugging level that the message will print at
	 */
	public static void debugOut(String message, int debugLevel) {
		Debug.debugOut("EntityLock: " + message, debugLevel);
	}

	/**
	 * Constructor. Creates a new EntityLock for the passed in entity type and entity IDs.
	 */
	public EntityLock(int entityTypeID, long entityID) {
		// Institution, collection and VC IDs stay null until setCollectionKey is called with a
		// non-null key.
		this.entityTypeID = entityTypeID;
		this.entityID = entityID;
	}

	/** Sets the lock status. */
	public void setLockStatus(int status) {
		lockStatus = status;
	}

	/** Sets the locking user. */
	public void setLockingUser(InsightUser user) {
		lockingUser = user;
	}

	/** Sets the lock timestamp. */
	public void setLockTimeStamp(SimpleDate timestamp) {
		lockTimeStamp = timestamp;
	}

	/** Returns the lock status */
	public int getLockStatus() {
		return lockStatus;
	}

	/** Returns the locking user. */
	public InsightUser getLockingUser() {
		return lockingUser;
	}

	/** Returns the lock timestamp. */
	public SimpleDate getLockTimeStamp() {
		return lockTimeStamp;
	}

	/** Returns the entity type ID of this lock */
	public int getEntityTypeID() {
		return entityTypeID;
	}

	/** Returns the entity ID of this lock */
	public long getEntityID() {
		return entityID;
	}

	/** Returns the IID for the collection this entity key belongs to */
	public String getInstitutionID() {
		return institutionID;
	}

	/** Returns the collection ID for the collection this entity key belongs to */
	public String getCollectionID() {
		return collectionID;
	}

	/** Returns the VC ID for the collection this entity key belongs to */
	public String getVCID() {
		return vcID;
	}

	/** Returns the entity key string as defined by the static method in EntityKeyWrapper */
	public String getEntityKeyString() {
		return EntityKeyWrapper.getEntityKeyString(this);
	}

	/**
	 * Returns a string that can be used to represent the key in the log
	 *
	 * @return The key string built by CollectionKeyWrapper
	 */
	public String toKeyString() {
		return CollectionKeyWrapper.toKeyString(this);
	}

	/**
	 * This method sets the collection key for this entity key. A null key is ignored.
	 *
	 * @param collectionKey The collection key of the entity
	 */
	public void setCollectionKey(CollectionKey collectionKey) {
		// A null key leaves the current collection IDs as they are.
		if (collectionKey != null) {
			this.institutionID = collectionKey.getInstitutionID();
			this.collectionID = collectionKey.getCollectionID();
			this.vcID = collectionKey.getVCID();
		}
	}

	/**
	 * Compares this lock with another entity key by their entity key strings, ignoring case.
	 */
	public int compareTo(Object obj) {
		// Throws ClassCastException when the argument is not an EntityKey. The key string starts
		// with the entity ID, so ordering is by text; for example "[EID:10" sorts before "[EID:9".
		return getEntityKeyString().compareToIgnoreCase(((EntityKey) obj).getEntityKeyString());
	}

}
