package com.talrabex.insight.server.mvi;

import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.ImageInGroup;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Vector;

/**
 * A MultiviewImageSlide is a single item in a MultiviewImageSeries.  It points
 * to other slides as direct neighbors
 */
public class MultiviewImageSlide implements Serializable, Cloneable, CollectionKey
{
    /**
     * Fixed so that slides stored inside older .mvi files keep deserializing.
     */
    static final long serialVersionUID = 2365523160730333715L;
    /**
     * Neighbor slots run from 0 to 3. CENTER, value 4, is outside this range and has no slot in
     * slideRefs.
     */
    public static final int TOTAL_DIRECTIONS = 4;
    public static final int NORTH = 0;
    public static final int EAST = 1;
    public static final int SOUTH = 2;
    public static final int WEST = 3;
    public static final int CENTER = 4;

    protected long objectIDLong = 0;
    protected long imageIDV3 = 0;
	/**
	 * The V3 fields hold current values; readObject fills them from legacy fields when they are
	 * unset.
	 */
	protected String institutionIDV3 = null;
	protected String collectionIDV3 =  null;

    protected String vcID;
    // maintains references to neighboring slides
    protected Vector slideRefs = null;

    // details about the image, not serialized
    protected transient ImageInGroup imageDetails = null;

   // legacy fields, only read from older serialized objects
	private int objectIDV3 = 0;
	private String imageID = null;
	private String collectionID = null;


    /**
     * Creates an instance of a MultiviewImageSlide.
     * @param objectID long object ID of the image
     * @param imageID long image ID of the image
     * @param key A key to tie together the institution and collection ids and VC db
     * @param iig The corresponding ImageInGroup object for this image.
     */
    public MultiviewImageSlide(long objectID, long imageID, CollectionKey key, ImageInGroup iig) {

        objectIDLong = objectID;
        imageIDV3 = imageID;

		institutionIDV3 = key.getInstitutionID();
		collectionIDV3 = key.getCollectionID();
        vcID = key.getVCID();

        imageDetails = iig;
        // Four null entries are pre-filled so that setSlide and getSlide can address any direction
        // by index.
        slideRefs = new Vector(TOTAL_DIRECTIONS);
        for (int i=0; i<TOTAL_DIRECTIONS; i++) {
            slideRefs.addElement((MultiviewImageSlide)null);
        }
    }

//======================================================================
    /**
     * clones this MultiviewImageSlide and returns the clone
     * @return Object
     */
    public Object clone() {
        // The clone shares imageDetails and starts with empty neighbor links; the original's
        // slideRefs are not copied.
        return new MultiviewImageSlide
            (	objectIDLong,
                imageIDV3,
                new CollectionKeyWrapper
                    (institutionIDV3, collectionIDV3, vcID), imageDetails);
    }

//======================================================================
    public long getObjectID() {
        return objectIDLong;
    }

//======================================================================
	public long getImageID() {
		return imageIDV3;
	}

//======================================================================
	public void setObjectID(long id) {
				objectIDLong = id;
	}

//======================================================================
    public void setImageID(long id) {
		imageIDV3 = id;
	}

//======================================================================
	public void setInstitutionID(String id) {
		institutionIDV3 = id;
	}

//======================================================================
	public void setCollectionID(String id) {
		collectionIDV3 = id;
	}

//======================================================================
	public void setVCID(String id) {
		vcID = id;
	}

//======================================================================
    /**
     * sets the neighboring slide in the given direction to aSlide
     * @param aSlide MultiviewImageSlide
     * @param direction int [0-3]
     */
    public void setSlide(MultiviewImageSlide aSlide, int direction) {
        // Removing and then inserting at the same index replaces the slot while keeping the Vector
        // at four entries. A direction outside 0 to 3 throws ArrayIndexOutOfBoundsException.
        slideRefs.removeElementAt(direction);
        slideRefs.insertElementAt(aSlide, direction);
    }

//======================================================================
    public MultiviewImageSlide getSlide(int direction) {
        return (MultiviewImageSlide) slideRefs.elementAt(direction);

    }

//======================================================================
    /**
     * Sets the ImageInGroup object that has the details about this image.
     * @param iig ImageInGroup
     */
    public void setImageDetails(ImageInGroup iig) {
        imageDetails = iig;
    }

//======================================================================
    /**
     * Gets the ImageInGroup object that has the details about this image.
     * @return ImageInGroup
     */
    public ImageInGroup getImageDetails() {
        return imageDetails;
    }

//======================================================================
    public void severAllTies() {
        for (int direction = 0; direction < TOTAL_DIRECTIONS; direction++) {
            MultiviewImageSlide limb = getSlide(direction);
            if (limb != null) {
                // The back-link on the neighbor is cleared only if it still points at this slide,
                // so the neighbor's link to some other slide is left alone.
                if (limb.getSlide(oppositeDirection(direction)) == this) {
                    limb.setSlide(null, oppositeDirection(direction));
                }
            }
            setSlide(null, direction);
        }
    }

//======================================================================
    public static int oppositeDirection(int direction) {

        if (direction == NORTH) {
            return SOUTH;
        }
        else if (direction == SOUTH) {
            return NORTH;
        }
        else if (direction == EAST) {
            return WEST;
        }
        else if (direction == WEST) {
            return EAST;
        }
        else {
            // Any value outside 0 to 3, including CENTER, maps to NORTH.
            return NORTH;
        }
    }
	
//======================================================================
    public String toString() {
        return "MultiviewImageSlide [institution = " + institutionIDV3 + ", collection = " + collectionIDV3 + "; image = " + imageIDV3 + "]";
    }

//======================================================================
	public String getInstitutionID() { return institutionIDV3; }

//======================================================================
	public String getCollectionID () { return collectionIDV3; }

//======================================================================
	public String getVCID() {
	    // A null vcID is replaced with "NA" and stored on first read.
	    if (vcID==null)
	        vcID = "NA";
	    return vcID;
	}

//======================================================================
   	/**
		* Returns a unique String representation of this object.  This allows
		* the object to act as a key for fetching and storing operations.
		*
		* @return String
		*/
	public String toKeyString() {
            return CollectionKeyWrapper.toKeyString(this);
	}

//======================================================================
    /**
     * custom serialization to read in old objects
     * @param in ObjectInputStream
     * @throws java.io.IOException
     * @throws java.lang.ClassNotFoundException
     */
    private void readObject(ObjectInputStream in)
    	throws IOException, ClassNotFoundException
    {
	    in.defaultReadObject();
	    // A zero objectIDLong means the data was written before that field existed, so the int
	    // legacy value is used instead.
	    if (objectIDLong == 0) {
	    	objectIDLong = objectIDV3;
	    }
	    if (imageIDV3 == 0) {
	        try {
                // A null or non-numeric legacy imageID is ignored, and imageIDV3 stays 0.
                imageIDV3 = Long.parseLong(imageID);
			} catch (Exception e) { }
		}
	    if (collectionIDV3 == null) {
			try {
	            collectionIDV3 = collectionID;
			} catch (Exception e) { }
		}

		// null out legacy fields no matter what...
		imageID=null;
		// The legacy fields are cleared so they are never written back out; objectIDV3 is left as
		// read.
		collectionID=null;
    }
}
