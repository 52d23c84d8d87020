/*
 * A page node in a multipage document tree that carries the key of one image: object ID, image ID
 * and media type, plus the institution, collection and VC IDs copied from a collection key when it
 * is built. Every constructor ends in the six-argument one, which calls the series constructor of
 * MultipageDocumentNode and then fills the key fields. Section navigation goes up to the
 * first-generation ancestor, picks the sibling with the closest node position before or after it,
 * and then asks that sibling for its nearest page. Cloning deep-copies the page and then puts back
 * the transient image details by hand.
 */
package com.talrabex.insight.server.mpd;

import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ImageInGroup;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.ObjectKey;

import java.io.Serializable;
import java.util.Vector;

public class MultipageDocumentPage
	extends MultipageDocumentNode
	implements Serializable, Cloneable, ObjectKey
{
	static final long serialVersionUID = -6568765673140795597L;

	public static void debugOut(String s)
	{
		// Messages sent without a level are logged at level 3.
		debugOut(s, 3);
	}

	public static void debugOut(String s, int level)
	{
		Debug.debugOut(("MPDPage: " + s), level);
	}

	/**
	 * This is also the value returned by getPageID and shown first in toString.
	 */
	protected int pagePosition = 0;
	protected int linkCount = 0;

	// These ivars make up the "ImageKey"
	protected long objectID = 0;
	protected long imageID = 0;
	protected int mediaType = 0;

	protected String institutionID = null;
	protected String collectionID = null;
	protected String vcID;
	/**
	 * Transient, so serialization drops it; clone and any deserialized copy must have it set again
	 * through setImageDetails.
	 */
	protected transient ImageInGroup imageDetails = null;
	protected boolean isLinkParent = false;

	public MultipageDocumentPage(MultipageDocumentSeries series,
								 ObjectKey key)
	{
		// The same key object supplies the three image IDs and, as the CollectionKey argument, the
		// institution, collection and VC IDs.
		this(series, key.getObjectID(), key.getImageID(), key.getMediaType(), key, null);
	}

	public MultipageDocumentPage(MultipageDocumentSeries series, ObjectKey key, ImageInGroup iig)
	{
		this(series, key.getObjectID(), key.getImageID(), key.getMediaType(), key, iig);
	}

	public MultipageDocumentPage(MultipageDocumentSeries series,
								 long objectID,
								 long imageID,
								 int mediaType,
								 CollectionKey key)
	{
		this(series, objectID, imageID, mediaType, key, null);
	}
	public MultipageDocumentPage(MultipageDocumentSeries series,
								 long objectID,
								 long imageID,
								 int mediaType,
								 CollectionKey key,
								 ImageInGroup iig)
	{
		super(series);
		this.objectID = objectID;
		this.imageID = imageID;
		this.mediaType = mediaType;

		// The key must not be null, or this line throws a NullPointerException.
		this.institutionID = key.getInstitutionID();
		this.collectionID = key.getCollectionID();
		this.vcID = key.getVCID();
		imageDetails = iig;
	}

	public Object clone()
	{
		//super.clone is not deep
		MultipageDocumentPage copy = (MultipageDocumentPage)InsightUtilities.deepCopy(this);
		copy.setImageDetails(imageDetails);			// transient, so not carried over by the deep copy
		return copy;
	}

	public MultipageDocumentPage getPreviousSection()
	{
		MultipageDocumentNode firstGenAncestor = getFirstGenerationAncestor();
		MultipageDocumentNode previousSib = null;
		MultipageDocumentNode aSib = null;
		MultipageDocumentPage previousSection = null;

		// With no first-generation ancestor, previousSib stays null and the method returns null.
		if (firstGenAncestor != null)
		{
			Vector topLevelSibs = firstGenAncestor.getSiblingNodes();
			int minDistance = Integer.MAX_VALUE;
			int distance = 0;

			for (int i=0; i < topLevelSibs.size(); i++)
			{
				aSib = (MultipageDocumentNode)topLevelSibs.elementAt(i);
				// For example, if the ancestor is at position 5 and its siblings are at 2, 4 and
				// 7, the distances are 3, 1 and -2, so the sibling at 4 is chosen.
				distance = firstGenAncestor.getNodePosition() - aSib.getNodePosition();
				// Only a positive distance counts, which leaves out the ancestor itself and every
				// later sibling. The strict less-than keeps the first of several siblings at the
				// same position.
				if (distance > 0 && distance < minDistance)
				{
					minDistance = distance;
					previousSib = aSib;
				}
			}
		}

		if (previousSib != null)
		{
			previousSection = previousSib.getNearestPage();
		}

		return previousSection;
	}

	public MultipageDocumentPage getNextSection()
	{
		MultipageDocumentNode firstGenAncestor = getFirstGenerationAncestor();
		MultipageDocumentNode nextSib = null;
		MultipageDocumentPage nextSection = null;
		MultipageDocumentNode aSib = null;

		if (firstGenAncestor != null)
		{
			Vector topLevelSibs = firstGenAncestor.getSiblingNodes();
			int minDistance = Integer.MAX_VALUE;
			int distance = 0;

			for (int i=0; i < topLevelSibs.size(); i++)
			{
				aSib = (MultipageDocumentNode)topLevelSibs.elementAt(i);
				// This mirrors getPreviousSection with the subtraction reversed. From position 5
				// with siblings at 2, 4 and 7, the distances are -3, -1 and 2, so the sibling at 7
				// is chosen.
				distance = aSib.getNodePosition() - firstGenAncestor.getNodePosition();
				if (distance > 0 && distance < minDistance)
				{
					minDistance = distance;
					nextSib = aSib;
				}
			}
		}

		if (nextSib != null)
		{
			// Returns null if no sibling lies after the ancestor.
			nextSection = nextSib.getNearestPage();
		}

		return nextSection;
	}

	public void setPagePosition(int position)
	{
		this.pagePosition = position;
	}

	public void setLinkCount(int count)
	{
		linkCount = count;
	}

	public void setObjectID(long id)
	{
		this.objectID = id;
	}

	public void setImageID(long id)
	{
		this.imageID = id;
	}

	public void setMediaType(int type)
	{
		this.mediaType = type;
	}

	public void setInstitutionID(String id)
	{
		this.institutionID = id;
	}

	public void setCollectionID(String id)
	{
		this.collectionID = id;
	}

	public void setVCID(String id)
	{
		this.vcID = id;
	}

	public void setImageDetails(ImageInGroup iig)
	{
		imageDetails = iig;
	}

	public int getPageID()
	{
		return getPagePosition();
	}

	public int getPagePosition()
	{
		return pagePosition;
	}

	public int getLinkCount()
	{
		return linkCount;
	}

	public ImageInGroup getImageDetails()
	{
		return imageDetails;
	}

	public long getObjectID()
	{
		return objectID;
	}

	public long getImageID()
	{
		return imageID;
	}

	public int getMediaType()
	{
		return mediaType;
	}

	public boolean isMultiview()
	{
		return false;
	}

	public boolean isMultipage()
	{
		return true;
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
		// Fills in "NA" the first time it is read and stores it in the field, so later key strings
		// and copies hold the same value.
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

	public String toString()
	{
		// Produces the node text followed by " -> [position:objectID:imageID:linkCount>".
		return ( super.toString() + " -> ["
				 + getPageID()							 + ":"
				 + getObjectID()						 + ":"
				 + getImageID()							+":"
				 + getLinkCount()						+">");
	}
}
