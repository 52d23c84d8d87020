package com.talrabex.insight.server;

import com.talrabex.insight.core.util.CoreUtilities;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Vector;

public class ImageInGroup implements Serializable, Comparable, CollectionKey
{
	static final long serialVersionUID = 8877255169767232847L;

	public Vector imageFiles = null;     

	protected long objectIDLong;
	protected long imageIDV3;
	protected String institutionIDV3;
	protected String collectionIDV3;
	protected String vcID;
	protected boolean hasMultipage = false;

	private int objectIDV3 = 0;  // legacy field, only loaded from old ImageGroupFiles
	private String imageID = null;  // will only be loaded when updating from old ImageGroupFiles...
	private String collectionID = null; // will only be loaded when updating from old ImageGroupFiles...
	public String sortData[] = CoreUtilities.NULL_STRING_ARRAY;
	private transient String compareKey = null;

	protected int absoluteOrder = 0;


	public ImageInGroup( long objectID, long imageID, boolean hasMpd,
			CollectionKey key, Vector imageFiles )
	{
		// key must not be null, because its IDs are read at once.
		this(objectID, imageID, hasMpd, 0, key, imageFiles);
	}

	public ImageInGroup( long objectID, long imageID, boolean hasMpd, int absoluteOrder,
			CollectionKey key, Vector imageFiles )
	{
		this.objectIDLong = objectID;
		this.imageIDV3 = imageID;
		this.hasMultipage = hasMpd;
		this.absoluteOrder = absoluteOrder;
		this.institutionIDV3 = key.getInstitutionID();
		this.collectionIDV3 = key.getCollectionID();
		this.vcID = key.getVCID();

		this.imageFiles = imageFiles;
	}


	/**
	 * Drops the image file list so that it can be garbage collected.
	 */
	public void trimToSize()
	{
		// Afterwards getMediaType returns the default 1 and toString reports no sizes.
		this.imageFiles = null;
	}

	public void setObjectID( long objectID )
	{
		objectIDLong = objectID;
	}

	public void setImageID( long imageID )
	{
		this.imageIDV3 = imageID;
	}

	public void setInstitutionID( String institutionID )
	{
		this.institutionIDV3 = institutionID;
	}

	public void setCollectionID( String collectionID )
	{
		this.collectionIDV3 = collectionID;
	}

	public void setMultipage( boolean hasMpd )
	{
		this.hasMultipage = hasMpd;
	}

	public void setAbsoluteOrder( int absoluteOrder )
	{
		this.absoluteOrder = absoluteOrder;
	}

	public long getObjectID()  {return objectIDLong;}

	public long getImageID()  {return imageIDV3;}

	public boolean isMultipage() { return hasMultipage; }

	public int getAbsoluteOrder() { return absoluteOrder; }

	/**
	 * Returns the MediaType of the first ImageFile, or 1 for the IMAGE MediaType (default) if
	 * the ImageFile list is missing or empty.
	 */
	public int getMediaType()
	{
		if (imageFiles != null && imageFiles.size() > 0)
		{
			return ((ImageFile)imageFiles.firstElement()).mediaType;
		}
		else
		{
			return 1;  // image
		}
	}

	public String toString()
	{
		if(imageFiles!=null)
		{
			return( "ImageInGroup [i=" + institutionIDV3 + "; c=" + collectionIDV3
					+ "; i=" + imageIDV3 + "; "+imageFiles.size()+" sizes]" );
		}
		else
			return( "ImageInGroup [i=" + institutionIDV3 + "; c=" + collectionIDV3
					+ "; i=" + imageIDV3 + "; no sizes]" );
	}

	public String getInstitutionID() { return institutionIDV3; }

	public String getCollectionID() { return collectionIDV3; }

	public String getVCID()
	{
		if(vcID == null)
		{
			// This getter also stores the "NA" default into the field.
			vcID = "NA";
		}
		return vcID;
	}

	public String toKeyString() { return CollectionKeyWrapper.toKeyString(this); }

	/**
	 * Moves the legacy fields of old serialized files into the current fields.
	 */
	private void readObject( java.io.ObjectInputStream in ) throws IOException, ClassNotFoundException
	{
		// Old files lack the current fields, so they read as 0 or null and are filled from the
		// legacy ones.
		in.defaultReadObject();
		
			// carry old field values forward
		if(this.objectIDLong == 0) this.objectIDLong = objectIDV3;
		if(this.imageIDV3 == 0)
		{
			try
			{
				// A null or non-numeric legacy imageID leaves imageIDV3 at 0 without error.
				this.imageIDV3 = Long.parseLong(imageID);
			}
			catch(Exception e)
			{
			}
		}
		if(this.collectionIDV3 == null)
		{
			try
			{
				this.collectionIDV3 = collectionID;
			}
			catch(Exception e)
			{
			}
		}
		if(this.vcID == null)
		{
			this.vcID = "NA";
		}
		// Nulling the legacy fields keeps them out of later serialized copies.
		imageID = null;
		collectionID = null;
	}

	public boolean equals( Object o )
	{
		if(o == null || !(o instanceof ImageInGroup))
		{
			return false;
		}
		else
		{
			ImageInGroup other = (ImageInGroup) o;
			return(this.imageIDV3 == other.getImageID() &&
					this.objectIDLong == other.getObjectID() &&
					this.collectionIDV3.equals(other.getCollectionID()) &&
					this.institutionIDV3.equals(other.getInstitutionID()));
		}
	}

	/**
	 * Sets the data that will be used when sorting Vectors of ImageInGroup instances.
	 * @param sortData The data that should be used to sort this ImageInGroup
	 */
	public void setSortKeys(String[] sortData)
	{
		this.sortData = (sortData == null)? CoreUtilities.NULL_STRING_ARRAY : sortData;
		// Clearing the cached key makes the next getCompareKey call use the new sort data.
		this.compareKey = null;
	}

	/**
	 * Functions as the secondary sort in comparator implementations.
	 * @return Comparable key that is based on a combination of this image's sortData (the primary
	 * sort keys, if sort data is set) or this image's absoluteOrder included to prevent images
	 * that have otherwise undefined sort orders from colliding when filling TreeSets
	 */
	public String getCompareKey()
	{
		// The key is cached in a transient field, so it is rebuilt after deserialization and after
		// setSortKeys. An empty or blank key is rebuilt on every call.
		if (compareKey == null || compareKey.trim().equals(""))
		{
			boolean testSet = false;

			compareKey = "";

			if (sortData != null)
			{
				for (int ix = 0; ix < sortData.length; ix++)
				{
					compareKey += (sortData[ix] != null)? sortData[ix] : "";
					// Any sortData entry, even a null one, counts as set, so absoluteOrder is then
					// ignored. All-null entries give an empty key.
					testSet = true;
				}
			}
			// absoluteOrder is used only when sortData has no entries and the order is positive.
			// Otherwise the key stays empty and such images compare as equal.
			if (!testSet && absoluteOrder > 0)
				compareKey = InsightUtilities.zeroPad( absoluteOrder, 20);
		}

		return compareKey;
	}

	/**
	 * @param obj	 Object to be compared; anything other than an ImageInGroup compares as equal
	 * @return int the value 0 if the compare keys are equal; a value less than 0 if
	 *  this compare key sorts lexicographically before the argument's; and a value greater than 0 if
	 *  it sorts after it.
	 */
	public int compareTo(Object obj)
	{
		if (!(obj instanceof ImageInGroup))
			return 0;

		// Images with equal compare keys count as duplicates in sorted sets even when equals says
		// they differ.
		return getCompareKey().compareTo(((ImageInGroup)obj).getCompareKey());
	}
}
