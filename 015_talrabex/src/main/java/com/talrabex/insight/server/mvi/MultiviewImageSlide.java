/*
 * Represents one image in a multiview arrangement. It holds the image's object and image ids, the
 * institution, collection and VC ids that serve as its collection key, and four neighbour links
 * indexed by NORTH, EAST, SOUTH and WEST. setSlide changes one side only, so keeping two slides
 * mutually linked is the caller's job; severAllTies uses oppositeDirection to undo both sides.
 * Deserialization fills the long and V3 fields from the int and String fields when the stream left
 * them zero or null.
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

	public static final int TOTAL_DIRECTIONS = 4;	// the total number of array indices for slide refs
	public static final int NORTH = 0;				// a constant value for north directions
	public static final int EAST = 1;				// a constant value for east directions
	public static final int SOUTH = 2;				// a constant value for south directions
	public static final int WEST = 3;				// a constant value for west directions
	public static final int CENTER = 4;				// constant for center

	protected long objectIDLong = 0L;
	protected long imageIDV3 = 0L;
	protected String institutionIDV3 = null;
	protected String collectionIDV3 = null;
	protected String vcID;

	protected Vector slideRefs = null;	// references to any slides located in the given directions

	/**
	 * Transient, so it is null after deserialization until setImageDetails runs; the neighbour
	 * links, by contrast, are serialized.
	 */
	protected transient ImageInGroup imageDetails = null;

	// properties of older version classes
	private int objectIDV3 = 0;
	private String imageID = null;
	private String collectionID = null;

	public MultiviewImageSlide(long objectIDLong, long imageIDV3, CollectionKey colKey, ImageInGroup imageDetails)
	{
		this.objectIDLong = objectIDLong;
		this.imageIDV3 = imageIDV3;
		this.institutionIDV3 = colKey.getInstitutionID();
		this.collectionIDV3 = colKey.getCollectionID();
		this.vcID = colKey.getVCID();

		this.imageDetails = imageDetails;

		// Pre-filling four nulls gives each direction a slot, so getSlide returns null for an
		// empty side instead of throwing.
		slideRefs = new Vector(TOTAL_DIRECTIONS);
		for (int i = 0; i < TOTAL_DIRECTIONS; i++)
		{
			slideRefs.addElement((MultiviewImageSlide)null);
		}
	}

	public Object clone()
	{
		// The copy shares ids and image details but starts with four null neighbour links, because
		// the constructor rebuilds slideRefs.
		return new MultiviewImageSlide(objectIDLong, imageIDV3,
						new CollectionKeyWrapper(institutionIDV3, collectionIDV3, vcID), imageDetails);
	}

	public long getObjectID()
	{
		return objectIDLong;
	};

	public long getImageID()
	{
		return imageIDV3;
	};

	public void setObjectID(long objectIDLong)
	{
		this.objectIDLong = objectIDLong;
	}

	public void setImageID(long imageIDV3)
	{
		this.imageIDV3 = imageIDV3;
	}

	public void setInstitutionID(String institutionIDV3)
	{
		this.institutionIDV3 = institutionIDV3;
	}

	public void setCollectionID(String collectionIDV3)
	{
		this.collectionIDV3 = collectionIDV3;
	}

	public void setVCID(String vcID)
	{
		this.vcID = vcID;
	}

	public void setSlide(MultiviewImageSlide slide, int direction)
	{
		// Removing then inserting at one index keeps the size at four. An index outside 0 to 3,
		// CENTER included, makes Vector throw ArrayIndexOutOfBoundsException.
		slideRefs.removeElementAt(direction);
		slideRefs.insertElementAt(slide, direction);
	}

	public MultiviewImageSlide getSlide(int direction)
	{
		return (MultiviewImageSlide)slideRefs.elementAt(direction);
	}

	public void setImageDetails(ImageInGroup imageDetails)
	{
		this.imageDetails = imageDetails;
	}

	public ImageInGroup getImageDetails()
	{
		return imageDetails;
	}

	// Sever all references to this slide
	public void severAllTies()
	{
		MultiviewImageSlide temp = null;
		for (int i = 0; i < TOTAL_DIRECTIONS; i++)
		{
			temp = getSlide(i);
			// A neighbour loses its opposite link only if that link is this slide; for example,
			// the slide to the NORTH keeps a SOUTH link that points to some other slide. This
			// slide's own slot is cleared either way.
			if (temp != null && temp.getSlide(oppositeDirection(i)) == this)
			{
				temp.setSlide(null, oppositeDirection(i));
			}

			setSlide(null, i);
		}
	}

	public static int oppositeDirection(int dir)
	{
		if (dir == NORTH)
		{
			return SOUTH;
		}
		else if (dir == SOUTH)
		{
			return NORTH;
		}
		else if (dir == EAST)
		{
			return WEST;
		}
		else if (dir == WEST)
		{
			return EAST;
		}

		// Any other value, CENTER included, maps to NORTH.
		return NORTH;
	}

	public String toString()
	{
		return "MultiviewImageSlide [institution = " + institutionIDV3 + ", collection = "
					+ collectionIDV3 + "; image = " + imageIDV3 + "]";
	}

	public String getInstitutionID()
	{
		return institutionIDV3;
	}

	public String getCollectionID()
	{
		return collectionIDV3;
	}

	public String getVCID()
	{
		if (vcID == null)
			vcID = "NA";
		return vcID;
	}

	public String toKeyString()
	{
		return CollectionKeyWrapper.toKeyString(this);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();

		// the properties contain either null or zero for non imageseries v3 objects
		if (objectIDLong == 0)
			objectIDLong = objectIDV3;
		if (imageIDV3 == 0)
		{
			// Long.parseLong throws on null or non-numeric text; the exception is ignored and
			// imageIDV3 stays 0. For "42" it becomes 42.
			try { imageIDV3 = Long.parseLong(imageID); } catch(Exception e) {}
	    }
		if (collectionIDV3 == null)
		{
			try { collectionIDV3 = collectionID; } catch(Exception e) {}
		}

		imageID = null;
		collectionID = null;
	}
}
