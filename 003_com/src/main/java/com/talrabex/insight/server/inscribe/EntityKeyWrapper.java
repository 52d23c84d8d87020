package com.talrabex.insight.server.inscribe;

import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CollectionKeyWrapper;

import java.io.Serializable;

/** A simple class for representing an EntityKey */
public class EntityKeyWrapper implements EntityKey, Serializable {

	/** The serial version uid for this class */
	static final long serialVersionUID = -728998360319806715L;

	/** The entity type ID of the entity */
	protected int entityTypeID;

	/** The entity ID of the entity */
	protected long entityID;

	/**
	 * Builds the entity key string - this is just a convenience method for creating a message to print out.
	 */
	public static String getEntityKeyString(EntityKey eKey) {
		if (eKey == null) {
			// A null key gives "[null]" rather than throwing.
			return "[null]";
		}

		return ("[EID:"
			+ eKey.getEntityID()
			+ ", ETID:"
			+ eKey.getEntityTypeID()
			+ "]"
			+ "-"
			+ eKey.toKeyString());
	}

	/** The institution ID of the collection the entity belongs to, defaults to an empty string. */
	protected String institutionID = "";

	/** The collection ID of the collection the entity belongs to, defaults to an empty string. */
	protected String collectionID = "";

	/** The vocabulary context ID of the collection the entity belongs to, defaults to an empty string. */
	protected String vcID = "";

	/**
	 * If set to true, then the entity keys will be deemed equal if they have the same entity ID and type ID, regardless of the
	 * collection key. Defaults to false.
	 */
	protected boolean ignoreCollectionKey = false;

	/**
	 * Constructor - this simply creates a new EntityKeyWrapper with the entity ID and entity type ID passed to it, and no
	 * collection key.
	 *
	 * @param entityTypeID Entity type ID of new entity
	 * @param entityID Entity ID of new entity
	 */
	public EntityKeyWrapper(int entityTypeID, long entityID) {
		// With no collection key, the institution, collection and VC IDs stay empty strings rather
		// than null.
		this(entityTypeID, entityID, null);
	}

	/**
	 * Constructor - this simply creates a new EntityKeyWrapper with the entity ID and entity type ID and collection key passed
	 * to it.
	 *
	 * @param entityTypeID Entity type ID of new entity
	 * @param entityID Entity ID of new entity
	 * @param collectionKey The collection key of the entity - if set to null then the collection key fields stay empty
	 */
	public EntityKeyWrapper(int entityTypeID, long entityID, CollectionKey collectionKey) {
		this.entityTypeID = entityTypeID;
		this.entityID = entityID;

		if (collectionKey != null) {
			// These fields are copied once, so later changes to the source key are not seen here.
			this.institutionID = collectionKey.getInstitutionID();
			this.collectionID = collectionKey.getCollectionID();
			this.vcID = collectionKey.getVCID();
		}
	}

	/**
	 * Tests this entity key against another java object for equality. Entity keys are compared with EntityKeyComparer. If the
	 * object being tested is not an entity key, super.equals is called.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof EntityKey) {
			// Only this key's ignoreCollectionKey flag is used, so a.equals(b) and b.equals(a) can
			// differ when the flags differ; hashCode uses only the entity and type IDs.
			return EntityKeyComparer.keysAgree(this, (EntityKey) obj, ignoreCollectionKey);
		} else {
			return super.equals(obj);
		}
	}

	/** Returns a hash code built from the entity type ID and entity ID only */
	public int hashCode() {
		return 31 * entityTypeID + (int) (entityID ^ (entityID >>> 32));
	}

	/** Returns the entity type ID of this entity key */
	public int getEntityTypeID() {
		return entityTypeID;
	}

	/** Returns the entity ID of this entity key */
	public long getEntityID() {
		return entityID;
	}

	/** Returns the entity key string as defined by the static getEntityKeyString method above */
	public String getEntityKeyString() {
		return getEntityKeyString(this);
	}

	/** Returns the institution ID for the collection this entity key belongs to */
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

	/**
	 * Returns a string that can be used to represent the key in the log
	 *
	 * @return The key string built by CollectionKeyWrapper
	 */
	public String toKeyString() {
		return CollectionKeyWrapper.toKeyString(this);
	}

	/**
	 * This method sets the collection key for this entity key.
	 *
	 * @param collectionKey The collection key of the entity
	 */
	public void setCollectionKey(CollectionKey collectionKey) {
		// Unlike the constructor, this setter does not accept null; it throws
		// NullPointerException.
		this.institutionID = collectionKey.getInstitutionID();
		this.collectionID = collectionKey.getCollectionID();
		this.vcID = collectionKey.getVCID();
	}

	/**
	 * Sets whether or not to ignore the collection key for this entity key when testing for equality.
	 *
	 * @param ignoreCollKey Whether or not to ignore collection key
	 */
	public void setIgnoreCollectionKey(boolean ignoreCollKey) {
		ignoreCollectionKey = ignoreCollKey;
	}
}
