package com.talrabex.insight.server.mpd;

import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ImageInGroup;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.ObjectKey;

import java.io.Serializable;
import java.util.Vector;

/**
 * Class representing an actual page in a Multipage Document series.
 * Overrides <code>MultipageDocumentNode</code> to add page-specific data members
 * and to implement the <code>ObjectKey</code> interface.
 *
 */

public class MultipageDocumentPage extends MultipageDocumentNode
	implements Serializable, Cloneable, ObjectKey
{
	static final long serialVersionUID = -6568765673140795597L;
	
	/** This page's position amongst its siblings. */
	protected int pagePosition = 0;

	/** The link count of this page. */
	protected int linkCount = 0;

	/** The object this page has to fetch to satisfy the end-user's request. */
	protected long objectID = 0;

	/** The image this page has to fetch to satisfy the end-user's request. */
	protected long imageID = 0;

	/** The type of object this page has to fetch to satisfy the user's request. */
	protected int mediaType = 0;

	/** The institution this page belongs to. */
	protected String institutionID = null;

	/** The collection this page belongs to. */
	protected String collectionID = null;

	/** The VC ID of this page's collection. */
	protected String vcID;
	
	/** The image details of this page. */
	protected transient ImageInGroup imageDetails = null;

	/** Set to true if this section is a link parent. */
	protected boolean isLinkParent = false;

	/**
	 * Constructor. 
	 * 
	 * @param series The series we are part of.
	 * @param pageKey The <code>ObjectKey</code> that points to our object.
	 */

	public MultipageDocumentPage(MultipageDocumentSeries series, ObjectKey pageKey)
	{
		// pageKey must not be null; its IDs and collection fields are copied, not referenced.
		this(
			series, 
			pageKey.getObjectID(),
			pageKey.getImageID(),
			pageKey.getMediaType(),
			pageKey,
			null
			);
	}

	/**
	 * Constructor.
	 *
	 * @param series The series we are part of.
	 * @param pageKey The <code>ObjectKey</code> that points to our object.
	 * @param details The <code>ImageInGroup</code> object that represents our details.
	 */

	public MultipageDocumentPage(MultipageDocumentSeries series, ObjectKey pageKey, ImageInGroup details)
	{
		this(
			series,
			pageKey.getObjectID(), 
			pageKey.getImageID(), 
			pageKey.getMediaType(), 
			pageKey, 
			details
			);
	}

	/**
	 * Constructor without image details.
	 *
	 * @param series The series we are part of.
	 * @param objectID The id of the object this page actually fetches when requested.
	 * @param imageID The image id of the object this page represents.
	 * @param mediaType The object media type for this page.
	 * @param key <code>CollectionKey</code> object with this page's
	 * collection information.
	 */

	public MultipageDocumentPage(MultipageDocumentSeries series, long objectID, long imageID, int mediaType,
			CollectionKey key)
	{ this(series, objectID, imageID, mediaType, key, null); }

	/**
	 * Master constructor for this class.
	 *
	 * @param series The series we are part of.
	 * @param objectID The id of the object this page actually fetches when requested.
	 * @param imageID The image id of the object this page represents.
	 * @param mediaType The object media type for this page.
	 * @param key <code>CollectionKey</code> object with this page's
	 * collection information.
	 * @param details The <code>ImageInGroup</code> that represents our values.
	 */

	public MultipageDocumentPage(MultipageDocumentSeries series, long objectID, long imageID, int mediaType,
			CollectionKey key, ImageInGroup details)
	{
		super(series);

		this.objectID = objectID;
		this.imageID = imageID;
		this.mediaType = mediaType;
		// key must not be null.
		this.institutionID = key.getInstitutionID();
		this.collectionID = key.getCollectionID();
		this.vcID = key.getVCID();
		this.imageDetails = details;
	}

	/**
	 * Provides a deep copy. The transient image details are carried over
	 * to the copy.
	 *
	 * @return The copy.
	 */

	public Object clone()
	{
		MultipageDocumentPage copy = (MultipageDocumentPage) InsightUtilities.deepCopy(this);
		// imageDetails is transient, so it is not part of the copied state and is set again here;
		// the copy shares the same details object.
		copy.setImageDetails(imageDetails);
		return copy;
	}

	/**
	 * Gets the section which precedes our top-level ancestor. Think of this
	 * as a sibling operation where you'd go back at the same level. Here,
	 * we go back at the book level, not where we are.
	 *
	 * @return The previous section, if any. <code>null</code> otherwise.
	 */

	public MultipageDocumentPage getPreviousSection()
	{
		MultipageDocumentNode firstGenAncestor = getFirstGenerationAncestor();
		MultipageDocumentNode previousSib = null;
		MultipageDocumentNode aSib = null;
		MultipageDocumentPage previousSection = null;

		if (firstGenAncestor != null)
		{
			// Let's go hunt our 'previous' node!
			Vector topLevelSibs = firstGenAncestor.getSiblingNodes();

			// Picks the sibling with the smallest positive position gap before the top-level
			// ancestor; on equal gaps, the first in sibling order wins.
			int minDistance = Integer.MAX_VALUE;
			int distance = 0;

			for (int i = 0; i < topLevelSibs.size(); i ++)
			{
				aSib = (MultipageDocumentNode)topLevelSibs.elementAt(i);

				// Depends on node positions having been set; with all positions at the default 0,
				// no sibling qualifies and the result is null.
				distance = firstGenAncestor.getNodePosition() - aSib.getNodePosition();

				if (distance > 0 && distance < minDistance)
				{
					minDistance = distance;
					previousSib = aSib;
				}
			}
		}

		if (previousSib != null)
		{ previousSection = previousSib.getNearestPage(); }

		return previousSection;
	}

	/**
	 * Gets the section which follows our top-level ancestor. Think of this
	 * as a sibling operation where you'd go forward at the same level. Here,
	 * we go forward at the book level, not where we are.
	 *
	 * @return The next section, if any. <code>null</code> otherwise.
	 */

	public MultipageDocumentPage getNextSection()
	{
		MultipageDocumentNode firstGenAncestor = getFirstGenerationAncestor();
		MultipageDocumentNode nextSib = null;
		MultipageDocumentPage nextSection = null;

		MultipageDocumentNode aSib = null;

		if (firstGenAncestor != null)
		{
			// Let's go hunt our 'next' node!
			Vector topLevelSibs = firstGenAncestor.getSiblingNodes();

			int minDistance = Integer.MAX_VALUE;
			int distance = 0;

			for (int i = 0; i < topLevelSibs.size(); i ++)
			{
				aSib = (MultipageDocumentNode)topLevelSibs.elementAt(i);

				// Mirrors getPreviousSection, with the gap measured forwards.
				distance = aSib.getNodePosition() - firstGenAncestor.getNodePosition();

				if (distance > 0 && distance < minDistance)
				{
					minDistance = distance;
					nextSib = aSib;
				}
			}
		}

		if (nextSib != null)
		{ nextSection = nextSib.getNearestPage(); }

		return nextSection;
	}

	/**
	 * Sets the position of this node in the overall series.
	 *
	 * @param position The position of this node.
	 */

	public void setPagePosition(int position)
	{ pagePosition = position; }

	/**
	 * Sets the link count for this page.
	 *
	 * @param count The link count.
	 */

	public void setLinkCount(int count)
	{ linkCount = count; }

	/**
	 * Sets the object id of our actual fetch parent.
	 *
	 * @param id The object ID of our actual fetch parent.
	 */

	public void setObjectID(long id)
	{ objectID = id; }

	/**
	 * Sets the image ID of our asset.
	 *
	 * @param id The image ID of our asset.
	 */

	public void setImageID(long id)
	{ imageID = id; }

	/**
	 * Sets the asset media type of our asset.
	 *
	 * @param type The asset media type of our asset.
	 */

	public void setMediaType(int type)
	{ mediaType = type; }

	/**
	 * Sets the institution ID to which our representative asset belongs
	 * (and our object belongs too).
	 *
	 * @param id The institution ID to which our representative asset belongs
	 * (and our object belongs too).
	 */

	public void setInstitutionID(String id)
	{ institutionID = id; }

	/**
	 * Sets the collection ID to which our representative asset belongs
	 * (and our object belongs too).
	 *
	 * @param id The collection ID to which our representative asset belongs
	 * (and our object belongs too).
	 */

	public void setCollectionID(String id)
	{ collectionID = id; }

	/**
	 * Sets the VC ID to which our representative asset belongs
	 * (and our object belongs too).
	 *
	 * @param id The VC ID to which our representative asset belongs
	 * (and our object belongs too).
	 */

	public void setVCID(String id)
	{ vcID = id; }

	/**
	 * Sets the detailed <code>ImageInGroup</code> object underlying this object.
	 *
	 * @param iig The detailed <code>ImageInGroup</code> object underlying this object.
	 */

	public void setImageDetails(ImageInGroup iig)
	{ imageDetails = iig; }

	/**
	 * The page id for this object, which is its page position.
	 *
	 * @return The page id for this object.
	 */

	public int getPageID()
	{ return getPagePosition(); }

	/**
	 * Fetches the position of this page amongst our siblings.
	 *
	 * @return This page's position.
	 */

	public int getPagePosition()
	{ return pagePosition; }

	/**
	 * Fetches the link count of this page.
	 *
	 * @return The link count of this page.
	 */

	public int getLinkCount()
	{ return linkCount; }

	/**
	 * Gets the detailed <code>ImageInGroup</code> object underlying this object.
	 *
	 * @return The detailed <code>ImageInGroup</code> object underlying this object.
	 */

	public ImageInGroup getImageDetails()
	{ return imageDetails; }

	/**
	 * Gets the object id of our representative asset (and our parent object).
	 *
	 * @return The object id of our representative asset (and our parent object).
	 */

	public long getObjectID()
	{ return objectID; }

	/**
	 * Gets the image id of our representative asset.
	 *
	 * @return The image id of our representative asset.
	 */

	public long getImageID()
	{ return imageID; }

	/**
	 * Gets the media type of our representative asset (and our parent object).
	 *
	 * @return The media type of our representative asset (and our parent object).
	 */

	public int getMediaType()
	{ return mediaType; }

	/**
	 * Tests if this object is a multiview (it's not).
	 *
	 * @return Always false.
	 */

	public boolean isMultiview() { return false; }

	/**
	 * Tests if this object is a multipage document (it must be).
	 *
	 * @return Always true.
	 */

	public boolean isMultipage() { return true; }

	/**
	 * Gets the institution ID to which our representative asset belongs (and our parent object).
	 *
	 * @return The institution ID to which our representative asset belongs (and our parent object).
	 */

	public String getInstitutionID()
	{ return institutionID; }

	/**
	 * Gets the collection ID to which our representative asset belongs (and our parent object).
	 *
	 * @return The collection ID to which our representative asset belongs (and our parent object).
	 */

	public String getCollectionID()
	{ return collectionID; }

	/**
	 * Gets the VC ID to which our representative asset belongs (and our parent object).
	 *
	 * @return The VC ID to which our representative asset belongs (and our parent object).
	 */

	public String getVCID()
	{
		// A missing VC ID is replaced with "NA" on first read and stored, so this never returns
		// null.
		if (vcID == null)
			vcID = "NA";
		return vcID;
	}

	public String toKeyString()
	{
		return CollectionKeyWrapper.toKeyString(this);
	}

	/**
	* Display method, adding the page details to the node's full name.
	*
	* @return This nodes representation.
	*/

	public String toString()
	{
		// Shows the page ID, object ID, image ID and link count after the node's full name.
		return (super.toString() + " -> [" 
			+ getPageID() + ":" 
			+ getObjectID() + ":"
			+ getImageID() + ":"
			+ getLinkCount() + ">"
			);
	}

	/**
	 * Debug methods. Writes all debug output for this class.
	 *
	 * @param message The text to output.
	 */

	public static void debugOut(String message) { debugOut(message, Debug.HIGH); }
	public static void debugOut(String message, int level) { Debug.debugOut("MPDPage: " + message, level); }

} //MultipageDocumentPage
