package com.talrabex.insight.server.inscribe;

import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CollectionKeyWrapper;

import java.io.Serializable;

/**
 * Implementation of the EntityKey interface to act as a wrapper for entity information.
 */
public class EntityKeyWrapper implements EntityKey, Serializable
{
	/**
	 * Changing this value breaks reading serialized keys written earlier.
	 */
	static final long serialVersionUID = -728998360319806715L;

	protected int entityTypeID;
	protected long entityID;

	// collection key ids; empty unless a collection key is supplied
	protected String institutionID = "";
	protected String collectionID = "";
	protected String vcID = "";
	// when true, equals() only compares the entity id and entity type id
	protected boolean ignoreCollectionKey = false;	


	/**
	 * Constructor.
	 * <p>
	 * This constructor is equivalent to calling EntityKeyWrapper( eTypeID, eId,
	 * null);
	 * <p>
	 * This constructor assumes an unknown collection key for the entity
	 * whereas the second constructor allows for a fully qualified entity
	 * definition which would include a collection key.
	 *
	 * @param eTypeID  Entity type ID.
	 * @param eID      Entity ID.
	 * @see #EntityKeyWrapper(int, long, CollectionKey)
	 */
	public EntityKeyWrapper(int eTypeID, final long eID)
	{
		// Without a collection key the three collection ids stay as empty strings.
		this(eTypeID, eID, null);
	}

	/**
	 * Constructs a wrapper for a collection key and an entity id.
	 * @param eTypeID Entity type ID.
	 * @param eID Entity ID.
	 * @param cKey Collection key.
	 */
	public EntityKeyWrapper(int eTypeID, long eID, CollectionKey cKey)
	{
		this.entityTypeID = eTypeID;
		this.entityID = eID;

		// keep the empty collection key ids unless a collection key is given
		if (cKey != null)
		{
    		institutionID = cKey.getInstitutionID();
    		collectionID = cKey.getCollectionID();
    		vcID = cKey.getVCID();
		}
	}


	/**
	 * Overides the "Object.equals()" method: two entity keys are equal if they
	 * agree in entity id, entity type id and, unless ignored, collection key.
	 * @param otherObj The other object to test equalaty to.
	 * @return True if the objects match on the required fields.
	 */
	public boolean equals(Object otherObj)
	{
		if (otherObj instanceof EntityKey)
		{
			// the collection key check is skipped if this key is set to ignore it
			return EntityKeyComparer.keysAgree(this, (EntityKey) otherObj, ignoreCollectionKey);
		}
		else
		{
			// For objects that are not EntityKeys this falls back to identity, so the result is
			// false.
			return super.equals(otherObj);
		}
	}

	// hash code from the entity type id and entity id only, so it matches equals whether or not
	// the collection key is ignored
	public int hashCode()
	{
		return 31 * entityTypeID + (int) (entityID ^ (entityID >>> 32));
	}

	public int getEntityTypeID()
	{
		return entityTypeID;
	}

	public long getEntityID()
	{
		return entityID;
	}

	public String getEntityKeyString()
	{
		return getEntityKeyString(this);
	}

	/**
	 * Formats the EntityKey information for printing out log information.
	 * @param   entityKey  The EntityKey to get the information from.
	 * @return  A String representation of the specified EntityKey object.
	 */
	public static String getEntityKeyString(EntityKey entityKey)
	{
		if (entityKey == null)
		{
			return ("[null]");
		}
		else
		{
			// Example output: "[EID:42, ETID:3]-" followed by the collection key string.
			return ("[EID:" + entityKey.getEntityID() + ", ETID:" + entityKey.getEntityTypeID() + "]" +
					"-" + entityKey.toKeyString());
		}
	}

	//--------------------
	// Collection key accessors
	
	public String getInstitutionID()
	{
		return institutionID;
	}

	public String getCollectionID()
	{
		return collectionID;
	}

	public String getVCID()
	{
		return vcID;
	}
	
	public String toKeyString()
	{
		return CollectionKeyWrapper.toKeyString(this);
	}

	public void setCollectionKey(CollectionKey cKey)
	{
	    // Unlike the constructor, this has no null guard; a null cKey throws a
	    // NullPointerException.
	    institutionID = cKey.getInstitutionID();
	    collectionID = cKey.getCollectionID();
	    vcID = cKey.getVCID();
	}


	// controls whether equals() also compares the collection key
	public void setIgnoreCollectionKey(boolean newValue)
	{
		ignoreCollectionKey = newValue;
	}

	
}
