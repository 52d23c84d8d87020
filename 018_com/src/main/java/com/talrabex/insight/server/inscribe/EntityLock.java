package com.talrabex.insight.server.inscribe;

import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUser;
import com.talrabex.insight.server.SimpleDate;

import java.io.Serializable;

/**
 * This class records a lock on an Entity: whether the lock succeeded or
 * failed, the user holding it, and when it was taken.
 */
public class EntityLock implements EntityKey, Comparable, Serializable
{
	/** Automatically generated Serialization UID. */
    static final long serialVersionUID = -957147651300180402L;

	// Lock status constants.
	public static final int LOCK_STATUS_UNKNOWN = 0;
	/**
	 * Every new lock starts as LOCK_FAILED rather than LOCK_STATUS_UNKNOWN, so it reads as failed
	 * until setLockStatus is called.
	 */
	public static final int LOCK_SUCCEEDED      = 1;
	public static final int LOCK_FAILED         = 2;

    //Print generic debug messages
    public static void debugOut(String str)
    {
    	debugOut(str, Debug.MEDIUM);
    }

    //Print generic debug messages, specifying a minimum debug level
    public static void debugOut(String str, int minType)
    {
    	Debug.debugOut("EntityLock: " + str, minType);
    }

	//Properties of the EntitiyLock
    protected int entityTypeID;
    protected long entityID;
    /**
     * These ids stay null until setCollectionKey is given a non-null key, and they are used when
     * the key strings are built.
     */
    protected String institutionID;
    protected String collectionID;
    protected String vcID;

	protected int lockStatus = LOCK_FAILED;
	protected InsightUser lockingUser = null;
	protected SimpleDate lockTimeStamp = null;

	/**
	 * Public constructor.
	 * Note: You must supply values for institutionID, collectionID, and vcID
	 * in order for this Lock to be valid.
	 *
	 * @param entityTypeID, the ID for the EntityType
	 * @param entityID, the ID for the Entity
	 */
	public EntityLock(int entityTypeID, long entityID)
	{
    	this.entityTypeID = entityTypeID;
    	this.entityID = entityID;
	}

	public void setLockStatus(int status)
	{
		lockStatus = status;
	}

	public void setLockingUser(InsightUser user)
	{
		lockingUser = user;
	}

	public void setLockTimeStamp(SimpleDate timestamp)
	{
		lockTimeStamp = timestamp;
	}

	public int getLockStatus()
	{
		return lockStatus;
	}

	public InsightUser getLockingUser()
	{
		return lockingUser;
	}

	public SimpleDate getLockTimeStamp()
	{
		return lockTimeStamp;
	}
    /**
     * Gets the Entity type id for the Entity this key is for.
     *
     * @return, the Entity type id for this key
     */
    public int getEntityTypeID()
    {
    	return entityTypeID;
    }

    /**
     * Gets the Entity id for the Entity this key is for.
     *
     * @return, the Entity id for this key
     */
    public long getEntityID()
    {
    	return entityID;
    }

    /**
     * Gets the institution id for this CollectionKey
     *
     * @return, the institution id for this CollectionKey
     */
    public String getInstitutionID()
    {
        return institutionID;
    }

    /**
     * Gets the collection id for this CollectionKey
     *
     * @return, the collection id for this CollectionKey
     */
    public String getCollectionID()
    {
        return collectionID;
    }

    /**
     * Gets the vc id for this CollectionKey
     *
     * @return, the vc id for this CollectionKey
     */
    public String getVCID()
    {
        return vcID;
    }

    /**
     * Gets a string that represents this EntityKey.
     *
     * @return, the key string for this EntityKey
     */
    public String getEntityKeyString()
    {
    	return EntityKeyWrapper.getEntityKeyString(this);
    }

    /**
     * Gets a readable String that represents this Collection Key.
     *
     * @return, the readable String for this Collection Key
     */
    public String toKeyString()
    {
        return CollectionKeyWrapper.toKeyString(this);
    }

    /**
     * A method to set the InstitutionID, CollectionID, and VCID fields for
     * this CollectionKey given only a collectionKey.
     * NOTE: that this only does this if the collection key is not null!
     *
     * @param key, the collection key to pull from
     */
    public void setCollectionKey(CollectionKey key)
    {
    	// A null key leaves the existing ids unchanged.
    	if (key != null)
    	{
    		institutionID = key.getInstitutionID();
    		collectionID = key.getCollectionID();
    		vcID = key.getVCID();
    	}
    }

    /**
     * Compares this object with the specified object for order.  Returns a
     * negative integer, zero, or a positive integer as this object is less than,
     * equal to, or greater than the specified object.<br>
     * This compares the entityKeyStrings of EntityKeys, ignoring case.
     *
     * @param obj, the item to compare with
     * @return, the result of the comparison
     * @throws ClassCastException, if the specified object's type impedes the
     * comparison
     */
    public int compareTo(Object obj)
    {
		// Ordering is by the full entity key string without regard to case, so ids compare as
		// text, e.g. "EID:10" sorts before "EID:9". A non-EntityKey argument throws
		// ClassCastException.
		return this.getEntityKeyString().compareToIgnoreCase(((EntityKey) obj).getEntityKeyString());
    }
}
