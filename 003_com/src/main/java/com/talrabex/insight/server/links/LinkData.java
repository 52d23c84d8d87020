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
 *	An object that stores key information about a link, namely
 *	an image ID, region, and color.
 *
 *<p><hr><pre>
 *
 *<br>The image ID is stored as a long.
 *
 *<br>
 *
 *</pre></hr>
 */
public abstract class LinkData implements Serializable, CollectionKey
{
	/**
	 * This value is fixed so that link files written earlier still deserialize. Changing it breaks
	 * reading existing .link files.
	 */
	static final long serialVersionUID = 311351730724317057L;


	//////***** COSNTANTS *****//////
	/** used to stamp this LinkData as belonging to a COLLECTION user group;
	 *	used to uniquely identify a collection in various places
	 */
	public static final int COLLECTION = 0;
	/** used to stamp this LinkData as belonging to a custom user group;
	 *	used to uniquely identify a custom user group in various places
	 */
	public static final int USER_GROUP = 1;
	/** used to stamp this LinkData as belonging to a disk; normally
	 *	indicates that the user wants the link saved as a file to their
	 *	local drive
	 */
	public static final int LOCAL_DISK = 2;


	/////***** MEMBERS *****//////
	/** the institution ID that identifies this link's collection */
	public String institutionID;
	/** the collection id of the collection this link came from */
	public String collectionID;
	/** the VC id of the collection this link came from */
	public String vcID;
	/** the object ID of this link's object */
	public long objectIDLong;
	/** the image id of this link's image */
	public long imageID;
	/** the region of the image that this link represents */
	public Rectangle region = null;
	/** color of the region of the object this link represents */
	public Color color = null;
	/** id for where the group this link belongs to is located (collection,
	 *	custom, or local disk group)
	 */
	public int saveLocation = 0;
	/** group name */
	public String groupName = null;
	/** unique code used to access a custom group file */
	public String groupCodeKey = null;
	/** the authorship info for this link */
	public LinkAuthorshipInfo authorshipInfo = null;


	//////***** INTERNAL USE MEMBERS *****//////
	protected String groupSignature = null;


	//////***** DEPRECATED *****//////
	/** the old int object ID; still read from links serialized before
	 *	the objectIDLong field existed
	 */
	private int objectID = 0;


	/////***** CONSTRUCTOR(S) *****//////
	public LinkData()
	{}

	/**
	 * The key must be non-null, because the full constructor dereferences it.
	 */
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
		// Links built without a save location default to COLLECTION, with no group and no
		// authorship info.
		this(key, objectID, imageID, region, color, LinkData.COLLECTION, null, null, null);
	}


	public LinkData(CollectionKey key, long objectID, long imageID, Rectangle region, Color color,
		int saveLocation, String groupName, String groupCodeKey, LinkAuthorshipInfo authorshipInfo)
	{
		// Only the three ID strings are copied from the key; the key object itself is not kept.
		this.collectionID = key.getCollectionID();
		this.institutionID = key.getInstitutionID();
		this.vcID = key.getVCID();
		this.objectIDLong = objectID;
		this.imageID = imageID;
		this.region = region;
		this.color = color;
		this.saveLocation = saveLocation;
		this.groupName = groupName;
		this.groupCodeKey = groupCodeKey;
		this.authorshipInfo = authorshipInfo;
	}


    /////////////// SETTERS /////////////////////////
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

	public void setAuthorshipInfo(LinkAuthorshipInfo authInfo)
	{
		this.authorshipInfo = authInfo;
	}

	public void setGroupSignature(String grpSig)
	{
		this.groupSignature = grpSig;
	}

    ////////////// GETTERS ////////////////////////////////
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
		// This is lazily created so callers never receive null. As a side effect, a getter call
		// changes the object's state.
		if (authorshipInfo == null) authorshipInfo = new LinkAuthorshipInfo();

		return authorshipInfo;
	}


    ////////////// HELPERS ///////////////////////////////////
    public boolean equals(Object obj)
    {
        if (obj instanceof LinkData)
        {
            LinkData link = (LinkData)obj;
            // Two links count as equal only when both have a non-null region. A link with a null
            // region is equal only to itself. hashCode is not overridden to match.
            return (this == link) ||
		   	(CollectionKeyDistributor.keysAgree(this, link))
            	&& (getObjectID() == link.getObjectID())
            	&& (getImageID() == link.getImageID())
            	&& (getRegion() != null)
            	&& (link.getRegion() != null)
            	&& (getRegion().equals(link.getRegion()));
        }
        else return super.equals(obj);
    }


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
		// A null VC id is replaced with "NA" on first read, which fixes the value used in
		// collection headers and file paths.
		if (vcID == null) vcID = "NA";
		return vcID;
	}

	public String toKeyString()
	{
		return CollectionKeyWrapper.toKeyString(this);
	}


	//////***** TO THIS FOR BACKWARDS COMPATIBILITY *****//////
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		// The deprecated int field is read by the default mechanism from older streams. Its value
		// is copied only when the long was left at 0, so a stored long always wins.
		in.defaultReadObject();

		// if the object id long has not been set (defaulted to 0), and the deprecated object id
		// has been set, use it to set the long
		if((objectIDLong == 0) && (objectID != 0))
			objectIDLong = objectID;
	}
}
