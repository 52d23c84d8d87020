/*
 * Holds one link: the collection key strings it belongs to, object and image IDs, an optional
 * region and color, a save-location code, user-group name and code key, and authorship info, and
 * is itself usable as a CollectionKey. The shorter constructors all funnel into the nine-argument
 * one, which copies the three key strings out of the supplied key. getAuthorshipInfo and getVCID
 * fill in defaults on first read, so a getter can change stored state. equals matches keys, IDs
 * and equal non-null regions, and readObject moves a legacy int object ID into objectIDLong.
 */
package com.talrabex.insight.server.links;

import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CollectionKeyDistributor;
import com.talrabex.insight.server.CollectionKeyWrapper;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * An object containing link data, which also mixes in providers for collection key-related items.
 */
public abstract class LinkData implements java.io.Serializable, CollectionKey
{
   /**
    * Fixed stream version; changing it makes Java serialization reject link objects written with
    * the old value.
    */
   static final long serialVersionUID = 311351730724317057L;

	/**
	 * Codes for saveLocation; COLLECTION (0) is the field default and is also what the
	 * five-argument constructor passes as a literal 0.
	 */
	public static final int COLLECTION 	= 0;
	public static final int USER_GROUP 	= 1;
	public static final int LOCAL_DISK 	= 2;

	public String institutionID = null;
	public String collectionID = null;
	public String vcID = null;

	/**
	 * Value returned by getObjectID; a 0 after deserialization makes readObject fall back to the
	 * legacy int field.
	 */
	public long objectIDLong = 0;

	public long imageID = 0;

	public Rectangle region = null;

	public Color color = null;

	public int saveLocation = COLLECTION;

	public String groupName = null;
	public String groupCodeKey = null;

	public LinkAuthorshipInfo authorshipInfo = null;

	/**
	 * No constructor sets this; it is filled only through setGroupSignature.
	 */
	protected String groupSignature = null;

	// legacy int form of the object ID, carried over into objectIDLong on deserialization
	private int objectID = 0;

	public LinkData() { } // default, no-arg constructor

	public LinkData(CollectionKey key, long objectID, long imageID)
	{
		this(key, objectID, imageID, null, null);
	}

	public LinkData(CollectionKey key, long objectID, long imageID, Rectangle region)
	{
		this(key, objectID, imageID, region, null);
	}

	public LinkData(CollectionKey key, long objectID, long imageID, Rectangle region, Color color)
	{
		// Passes save location 0 (COLLECTION) and null group name, code key and authorship info.
		this(key, objectID, imageID, region, color, 0, null, null, null);
	}

	/**
	 * key must be non-null, since its three getters are called at once; a null key throws
	 * NullPointerException.
	 */
	public LinkData(CollectionKey key, long objectID, long imageID, Rectangle region, Color color,
					int saveLocation, String groupName, String groupCodeKey, LinkAuthorshipInfo info)
	{
		// The key's strings are copied rather than the key object kept, so later changes to the
		// key do not reach this link.
		this.collectionID 	= 	key.getCollectionID();
		this.institutionID 	= 	key.getInstitutionID();
		this.vcID 			= 	key.getVCID();

		this.objectIDLong 	= objectID;

		this.imageID = imageID;
		this.region = region;
		this.color = color;

		this.saveLocation = saveLocation;

		this.groupName = groupName;
		this.groupCodeKey = groupCodeKey;

		this.authorshipInfo = info;

	}

	public void setRegion(Rectangle region)
	{
		this.region = region;
	}

	public void setColor(Color color)
	{
		this.color = color;
	}

	public void setSaveLocation(int loc)
	{
		this.saveLocation = loc;
	}

	public void setGroupName(String name)
	{
		this.groupName = name;
	}

	public void setGroupCodeKey(String key)
	{
		this.groupCodeKey = key;
	}

	public void setAuthorshipInfo(LinkAuthorshipInfo info)
	{
		this.authorshipInfo = info;
	}

	public void setGroupSignature(String grpSig)
	{
		groupSignature = grpSig;
	}

	public long getObjectID()
	{
		return objectIDLong;
	}

	public long getImageID()
	{
		return imageID;
	}

	public Rectangle getRegion()
	{
		return region;
	}

	public Color getColor()
	{
		return color;
	}

	public int getSaveLocation()
	{
		return saveLocation;
	}

	public String getGroupName()
	{
		return groupName;
	}

	public String getGroupCodeKey()
	{
		return groupCodeKey;
	}

	public String getGroupSignature()
	{
		return groupSignature;
	}

	public LinkAuthorshipInfo getAuthorshipInfo()
	{
		// Creates and stores an empty LinkAuthorshipInfo on first call, so callers never receive
		// null and repeat calls return the same instance.
		if (authorshipInfo == null)
		{
			authorshipInfo = new LinkAuthorshipInfo();
		}

		return authorshipInfo;
	}

	public boolean equals(Object obj)
	{
		// A null or non-LinkData argument reaches Object.equals, which compares identity and so
		// returns false.
		if (obj instanceof LinkData)
		{
			LinkData link = (LinkData)obj;

			// Two links are equal only when both have a non-null region. A link without a region
			// equals only itself, even when keys, object and image IDs match.
			return this == link || (CollectionKeyDistributor.keysAgree(this, link) 			&&
					getObjectID() == link.getObjectID() 				&&
					getImageID() == link.getImageID() 					&&
					getRegion() != null 								&&
					link.getRegion() != null	 						&&
					getRegion().equals(link.getRegion()));
		}
		else
		{
			return super.equals(obj);
		}
	}

	// CollectionKey interface implementation:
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
		// A null VC ID is replaced by "NA" and kept, so headers and key strings built from this
		// link see "NA" rather than null.
		if (vcID == null)
		{
			vcID = "NA";
		}

		return vcID;
	}

    public String toKeyString()
    {
        return CollectionKeyWrapper.toKeyString(this);
    }

	// Serializable inteface implementation:
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		// Restores every serialized field, including the private legacy objectID.
		in.defaultReadObject();

		// Covers streams where objectIDLong came back as 0: a legacy objectID of 42 becomes
		// objectIDLong 42, while a legacy 0 leaves it 0.
		if (objectIDLong == 0)
		{
			objectIDLong = objectID;
		}
	}

}
