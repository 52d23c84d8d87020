/*
 * One image in a multiview series, with one-way links to neighbouring slides held in slideRefs at
 * the indexes NORTH to WEST. A neighbour's back-link is a separate entry, so severAllTies clears
 * this slide's four links and also any back-link that points at this object. readObject upgrades
 * older serialized forms by copying legacy fields into the current ones and then nulling them.
 * imageDetails is transient, so after deserialization it is null until setImageDetails is called.
 */
package com.talrabex.insight.server.mvi;

import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.ImageInGroup;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Vector;

public class MultiviewImageSlide implements Serializable, Cloneable, CollectionKey
{
	static final long serialVersionUID = 2365523160730333715L;

    public static final int TOTAL_DIRECTIONS = 4;
    public static final int NORTH = 0, EAST = 1, SOUTH = 2, WEST = 3;
    /**
     * CENTER lies outside 0 to 3, so it is not one of the stored link directions.
     */
    public static final int CENTER = 4;

    protected long objectIDLong = 0;
    protected long imageIDV3 = 0;
    protected String institutionIDV3 = null;
    protected String collectionIDV3 = null;
    protected String vcID;
    /**
     * Always four entries indexed by direction, and null means no neighbour in that direction.
     */
    protected Vector slideRefs = null;
    protected transient ImageInGroup imageDetails = null;

    // Attributes read from older serialized versions.

	private int objectIDV3 = 0;
    private String imageID = null;
    private String collectionID = null;

    public MultiviewImageSlide(long objectID, long imageID, CollectionKey key,
    		ImageInGroup iig)
    {
    	objectIDLong = objectID;
    	imageIDV3 = imageID;
		// The key must be non-null, because its three IDs are copied immediately.
		institutionIDV3 = key.getInstitutionID();
		collectionIDV3 = key.getCollectionID();
		vcID = key.getVCID();
    	imageDetails = iig;
        // Pre-filled with four nulls so setSlide and getSlide can address any direction at once.
        slideRefs = new Vector(4);
        for (int i = 0; i < 4; ++i)
        	slideRefs.addElement((MultiviewImageSlide)null);
    }

    @Override
    public Object clone()
    {
		// The copy starts with no neighbour links and shares the same imageDetails reference.
		return new MultiviewImageSlide(objectIDLong, imageIDV3,
				new CollectionKeyWrapper(institutionIDV3, collectionIDV3, vcID),
				imageDetails);
    }

    public long getObjectID()
    {
    	return(objectIDLong);
    }

	public long getImageID()
    {
    	return(imageIDV3);
    }

	public void setObjectID(long id)
	{
		objectIDLong = id;
	}

	public void setImageID(long id)
	{
		imageIDV3 = id;
	}

    public void setInstitutionID(String id)
    {
    	institutionIDV3 = id;
    }

    public void setCollectionID(String id)
    {
    	collectionIDV3 = id;
    }

    public void setVCID(String id)
    {
    	vcID = id;
    }

    public void setSlide(MultiviewImageSlide aSlide, int direction)
    {
        // Removing and then inserting at the same index replaces the entry and keeps the size at
        // four. A direction outside 0 to 3 makes Vector throw ArrayIndexOutOfBoundsException.
        slideRefs.removeElementAt(direction);
        slideRefs.insertElementAt(aSlide, direction);
    }

    public MultiviewImageSlide getSlide(int direction)
    {
        return((MultiviewImageSlide)slideRefs.elementAt(direction));
    }

    public void setImageDetails(ImageInGroup iig)
    {
    	imageDetails = iig;
    }

    public ImageInGroup getImageDetails()
    {
    	return(imageDetails);
    }

	public void severAllTies()
	{
		MultiviewImageSlide limb;

		for (int direction = 0; direction < TOTAL_DIRECTIONS; ++direction)
		{
			limb = getSlide(direction);
			if (limb != null)
			{
				// For example, if the EAST neighbour's WEST link points back here, it is cleared;
				// a WEST link to some other slide is left alone.
				if (limb.getSlide(oppositeDirection(direction)) == this)
					limb.setSlide(null, oppositeDirection(direction));
			}//end if
			setSlide(null, direction);
		}//end for
	}

	public static int oppositeDirection(int direction)
	{
		if (direction == NORTH)
			return SOUTH;
		if (direction == SOUTH)
			return NORTH;
		if (direction == EAST)
			return WEST;
		if (direction == WEST)
			return EAST;
		// Any other value, including CENTER, maps to NORTH.
		return NORTH;
	}

    @Override
    public String toString()
    {
        return ("MultiviewImageSlide [institution = " + institutionIDV3 + ", collection = " + collectionIDV3 +
                "; image = " + imageIDV3 + "]");
    }

    // Implement CollectionKey methods

	@Override
	public String getInstitutionID()
	{
		return institutionIDV3;
	}

	@Override
	public String getCollectionID()
	{
		return collectionIDV3;
	}

	@Override
	public String getVCID()
	{
		if (vcID == null)
		{
			// Lazily set to "NA", which also covers objects read from streams with no vcID field.
			vcID = "NA";
		}
		return vcID;
	}

	@Override
	public String toKeyString()
	{
		return CollectionKeyWrapper.toKeyString(this);
	}
	
	private void readObject(ObjectInputStream in)
			throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();

		// Set newer attributes from old ones

		if (objectIDLong == 0)
		{
			// Zero is treated as unset, so the old int object ID is copied in.
			objectIDLong = objectIDV3;
		}

		if (imageIDV3 == 0)
		{
			try
			{
				// For example, an old imageID of "123" becomes 123. A null or non-numeric value
				// throws NumberFormatException, which is swallowed and leaves the ID at 0.
				imageIDV3 = Long.parseLong(imageID);
			}
			catch (Exception exc)
			{
				//  Ignore exception
			}
		}

		if (collectionIDV3 == null)
		{
			try
			{
				collectionIDV3 = collectionID;
			}
			catch (Exception exc)
			{
				//  Ignore exception
			}
		}

		// Clear older versions

		imageID = null;
		// The legacy fields are cleared so that only the current fields hold the values.
		collectionID = null;
	}
}
