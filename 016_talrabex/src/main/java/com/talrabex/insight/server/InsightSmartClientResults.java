/*
 * Represents one search hit: a collection key (institution, collection, vc), object and image IDs,
 * media type, multiview and multipage flags, field data and thumbnail data. compareTo orders hits
 * by sortString. When the sort strings, IDs and collection keys all match, MVI_MPD_ORDER decides
 * the order. equals accepts both ThumbnailTallyMark keys and other results, and hashCode uses only
 * objectID. The copy constructor shares array and Dimension references with its source, while
 * clone goes through InsightUtilities.deepCopy.
 */
package com.talrabex.insight.server;

import java.awt.Dimension;
import java.io.Serializable;
import java.util.Locale;

public class InsightSmartClientResults implements Serializable, Comparable, ObjectKey, Cloneable
{
	/**
	 * The UID for this class
	 */
	static final long serialVersionUID = 6006324459166310976L;

	public static final int MAXIMUM_THUMBNAIL_FIELD_LENGTH = 25;

	/**
	 * Indexed by the multiview/multipage state of the two results being compared:
	 * 0 = neither, 1 = multipage only, 2 = multiview only, 3 = both.
	 */
	protected static final int[][] MVI_MPD_ORDER =
	{
		{  0, -1, -1, -1 },
		{  1,  0,  1,  1 },
		{  1, -1,  0, -1 },
		{  1, -1,  1,  0 }
	};

	public static void debugOut(String msg)
		{ Debug.debugOut("ISCR: " + msg); }

	/**
	 * Maps each pair of flags to 0–3 in the order described above and reads the table. If the
	 * first hit is multipage only (1) and the second neither (0), the result is
	 * MVI_MPD_ORDER[1][0] = 1, so the first sorts after. A hit with neither flag gets -1 against
	 * any flagged hit, and equal flag pairs give 0.
	 */
	public static int getMviMpdOrder(boolean firstMultiview, boolean firstMultipage,
			boolean secondMultiview, boolean secondMultipage)
	{
		int firstValue = 0;
		int secondValue = 0;

		if (!firstMultiview && !firstMultipage)			{ firstValue = 0; }
		else if (!firstMultiview && firstMultipage)		{ firstValue = 1; }
		else if (firstMultiview && !firstMultipage)		{ firstValue = 2; }
		else if (firstMultiview && firstMultipage)		{ firstValue = 3; }

		if (!secondMultiview && !secondMultipage)		{ secondValue = 0; }
		else if (!secondMultiview && secondMultipage)	{ secondValue = 1; }
		else if (secondMultiview && !secondMultipage)	{ secondValue = 2; }
		else if (secondMultiview && secondMultipage)	{ secondValue = 3; }

		return(MVI_MPD_ORDER[firstValue][secondValue]);
	}

	public String institutionID;
	public String collectionID;
	public String vcID;
	/**
	 * -1 is the value held until an image ID is assigned.
	 */
	public long imageID = -1;
	public long objectID;
	public int mediaType = 1; //media_type
	public boolean hasMviSeries = false;
	public boolean hasMpdSeries = false;
	public int absoluteOrder;  //hit_no
	public String fieldData[];
	public String thumbnailURL; //alternate_src
	/**
	 * Transient fields are skipped by serialization, so thumbnail bytes and sortData come back
	 * null after deserialization.
	 */
	public transient byte[] thumbImageData = null;
	public Dimension thumbDimension;

	public String sortString = null;
	public Locale iscrLocale = Locale.getDefault();
	public transient String[] sortData = null;

	public InsightSmartClientResults()
	{
	}

	/**
	 * A null copy leaves every field at its default. Calling copy.getVCID() also sets the source's
	 * vcID to "NA" when it was null.
	 */
	public InsightSmartClientResults(InsightSmartClientResults copy)
	{
		if (copy != null)
		{
			this.institutionID	= copy.getInstitutionID();
			this.collectionID	= copy.getCollectionID();
			this.vcID			= copy.getVCID();

			this.imageID		= copy.getImageID();
			this.objectID		= copy.getObjectID();
			this.mediaType		= copy.getMediaType();
			this.hasMviSeries	= copy.isMultiview();
			this.hasMpdSeries	= copy.isMultipage();

			this.absoluteOrder	= copy.absoluteOrder;
			this.fieldData		= copy.fieldData;
			this.thumbnailURL	= copy.thumbnailURL;
			this.thumbImageData	= copy.thumbImageData;
			this.thumbDimension	= copy.thumbDimension;

			this.sortString		= copy.sortString;
			this.iscrLocale		= copy.iscrLocale;
			this.sortData		= copy.sortData;
		}
	}

	public void setMultiview( boolean multiview)
	{
		this.hasMviSeries = multiview;
	}

	public void setMultipage( boolean multipage)
	{
		this.hasMpdSeries = multipage;
	}

	public void setAbsoluteOrder( int absOrder)
	{
		absoluteOrder = absOrder;
	}

	public String getSortString()
	{
		return sortString;
	}

	/**
	* Returns the thumbnail URL.
	*/
	public String getThumbnailUrl()
	{
	   return(thumbnailURL);
	}

	public Object clone()
	{
		return(InsightUtilities.deepCopy(this));
	}

	/**
	 * Also matches against ThumbnailTallyMark keys.
	 */
	public boolean equals(Object otherObj)
	{
		if (otherObj instanceof ThumbnailTallyMark)
		{
			ThumbnailTallyMark otherKey = (ThumbnailTallyMark)otherObj;
			return( (this.getImageID() == otherKey.imageID) && (this.objectID == otherKey.objectID)
				&& this.collectionID.equalsIgnoreCase(otherKey.collectionID) && this.institutionID.equalsIgnoreCase(otherKey.institutionID));
		}
		else if (otherObj instanceof InsightSmartClientResults)
		{
			return(ObjectKeyComparer.keysAgree(this, (InsightSmartClientResults)otherObj));
		}
		else
		{
			return(super.equals(otherObj));
		}
	}

	/**
	 * Based on the object ID, which equal keys share.
	 */
	public int hashCode()
	{
		// Folds the 64-bit objectID into an int as Long.hashCode does; objectID 5 gives 5.
		return((int)(objectID ^ (objectID >>> 32)));
	}

	/**
	 * This compareTo looks at the sortString to determine where in order
	 * this object belongs
	 */
	public int compareTo(Object otherObj)
	{
		int returnValue = 0;
		InsightSmartClientResults sptc = (InsightSmartClientResults)otherObj;
		// Hits for different objects whose sort strings compare equal return 0. The cast throws
		// ClassCastException for any argument that is not a result.
		returnValue = InsightUtilities.compareStrings(getSortString(), sptc.getSortString());
		if ((returnValue == 0) && (getObjectID() == sptc.getObjectID()) && (getImageID() == sptc.getImageID())
				&& CollectionKeyDistributor.keysAgree(this, sptc))
		{
			returnValue = getMviMpdOrder(isMultiview(), isMultipage(), sptc.isMultiview(), sptc.isMultipage());
		}

		return( returnValue);
	}

	public long getObjectID() { return(objectID); }
	public long getImageID() { return(imageID); }
	public int getMediaType() { return(mediaType); }
	public int getAbsoluteOrder() { return( absoluteOrder); }
	public boolean isMultiview() { return(hasMviSeries); }
	public boolean isMultipage() { return(hasMpdSeries); }
	public String getInstitutionID() { return(institutionID); }
	public String getCollectionID() { return(collectionID); }
	/**
	 * A null vcID, including one copied in by setCollectionKey, is replaced with "NA" on first
	 * read and kept.
	 */
	public String getVCID()
	{
		if (vcID == null)
			vcID = "NA";

		return(vcID);
	}

	public String toKeyString()
	{
		return(CollectionKeyWrapper.toKeyString(this));
	}

	public void setCollectionKey( CollectionKey key)
	{
		// A null key leaves the current institution, collection and vc IDs unchanged.
		if (key != null)
		{
			this.institutionID	= key.getInstitutionID();
			this.collectionID	= key.getCollectionID();
			this.vcID			= key.getVCID();
		}
	}

	public void setFieldData( String[] fd)
	{
		fieldData = fd;
	}
}
