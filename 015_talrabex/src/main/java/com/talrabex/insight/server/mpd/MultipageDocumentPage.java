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
 *	This class represents a page in a document. Each page is accompanied by it's
 *	path which contains information regarding the relative relationships to the
 *	other pages in the document.
 */
public class MultipageDocumentPage extends MultipageDocumentNode
	implements Serializable, Cloneable, ObjectKey
{
	/** Serialization version id. */
	static final long serialVersionUID = -6568765673140795597L;

	/** The id of this page. */
	protected int pagePosition = 0;

	/** How many links can be reached from this page */
	protected int linkCount = 0;

	/** The object id of this page. */
	protected long objectID = 0;

	/** The image id of this page. */
	protected long imageID = 0;

	/** The media type of this page. */
	protected int mediaType = 0;

	/** The institution id of this page. */
	protected String institutionID = null;

	/** The collection id of this page. */
	protected String collectionID = null;

	/** The view composite id of this page. */
	protected String vcID;

	/** The message passed to the Client to show the image. */
	protected transient ImageInGroup imageDetails = null;

	/** Is this page a link parent? */
	protected boolean isLinkParent = false;

    /**
     *  The debugOut() method is a convenience method. It simplifies the
     *  process of invoking the debug method.
     *
     *  @param   outputString The string to display.
     */
    public static void debugOut(String outputString)
    {
        debugOut(outputString, 3);
    }

    /**
     *  The debugOut() method is a convenience method. It simplifies the
     *  process of invoking the debug method.
     *
     *  @param   outputString The string to display.
     *  @param   debugLevel The DEBUG level at which this message should be
     * displayed.
     */
    public static void debugOut(
    	String outputString,
    	int debugLevel)
    {
		Debug.debugOut(
        	"MPDPage: " + outputString,
        	debugLevel);
    }

	/**
	 *	Creates a MultipageDocumentPage from an object key.
	 *
	 *	@param mpd  The document which the page belongs to.
	 */
	public MultipageDocumentPage(
		MultipageDocumentSeries mpd,
		ObjectKey ok)
	{
		// The ObjectKey supplies both the ids and the collection key, so it must not be null.
		this(
			mpd,
			ok.getObjectID(),
			ok.getImageID(),
			ok.getMediaType(),
			ok,
			null);
	}

	/**
	 *	Creates a MultipageDocumentPage from an object key and its image
	 *	details.
	 *
	 *	@param mpd  The document which the page belongs to.
	 */
	public MultipageDocumentPage(
		MultipageDocumentSeries mpd,
		ObjectKey ok,
		ImageInGroup iig)
	{
		this(
			mpd,
			ok.getObjectID(),
			ok.getImageID(),
			ok.getMediaType(),
			ok,
			iig);
	}

	/**
	 *	Constructor for the MultipageDocumentPage object, populates the page
	 *	with the objectID, imageID and mediaType information.
	 *
	 *	@param mpd		The document to which this page belongs.
	 *	@param objectID		The objectID.
	 *	@param imageID		The imageID.
	 *	@param mediaType	The mediaType.
	 *	@param key	The collection key.
	 */
	public MultipageDocumentPage(
		MultipageDocumentSeries mpd,
		long objectID,
		long imageID,
		int mediaType,
		CollectionKey key)
	{
		this(
			mpd,
			objectID,
			imageID,
			mediaType,
			key,
			null);
	}

	/**
	 *	Constructor for the MultipageDocumentPage object, populates the page
	 *	with the objectID, imageID and mediaType information, as well as a
	 *	CollectionKey.
	 *
	 *	@param mpd		The document to which this page belongs.
	 *	@param objectID		The objectID.
	 *	@param imageID		The imageID.
	 *	@param mediaType	The mediaType.
	 *	@param key	The collection key.
	 */
	public MultipageDocumentPage(
		MultipageDocumentSeries mpd,
		long objectID,
		long imageID,
		int mediaType,
		CollectionKey key,
		ImageInGroup iig)
	{
		// The key must not be null; its institution, collection and view composite ids are copied
		// here, so later changes to the key do not reach this page.
		super(mpd);

		this.objectID = objectID;
		this.imageID = imageID;
		this.mediaType = mediaType;

		this.institutionID = key.getInstitutionID();
		this.collectionID = key.getCollectionID();
		this.vcID = key.getVCID();
		this.imageDetails = iig;
	}

    /**
     *	Clones this MultipageDocumentPage.
     *
     *	@return  A copy of this MultipageDocumentPage.
     */
    public Object clone()
    {
    	// Serialization produces a deep copy; imageDetails is transient and would come back null,
    	// so it is put back afterwards and the copy shares the same ImageInGroup as the original.
    	MultipageDocumentPage p =
    		(MultipageDocumentPage)InsightUtilities.deepCopy(this);

    	p.setImageDetails(imageDetails);

    	return p;
    }

	/**
	 * Returns the nearest page of the closest sibling, among the first-generation ancestor's
	 * siblings, that comes before that ancestor by node position, or null when there is no
	 * ancestor or no such sibling.
	 */
	public MultipageDocumentPage getPreviousSection()
	{
		MultipageDocumentNode myFirstGenAnc = getFirstGenerationAncestor();
		MultipageDocumentNode nearestSibling = null;
		MultipageDocumentPage previousPage = null;

		if(myFirstGenAnc != null)
		{
			Vector firstGenAnsSiblings = myFirstGenAnc.getSiblingNodes();
			int smallestDistanceFound = Integer.MAX_VALUE;
			int currDistance = 0;
			MultipageDocumentNode currSibling;
			for(int i = 0; i < firstGenAnsSiblings.size(); i++)
			{
				currSibling =
					(MultipageDocumentNode)firstGenAnsSiblings.elementAt(i);

				// Positive only for siblings positioned before the ancestor; with positions 7 and
				// 4 the distance is 3.
				currDistance =
					myFirstGenAnc.getNodePosition() -
					currSibling.getNodePosition();

				// don't use (currDistance < 0), instead use (currDistance > 0).
				// Because if my parent was on the same level as
				// the siblings being compared, then the currDistance
				// WOULD be < 0.  The whole idea is to find the sibling that
				// was closest to myself AND before me in the list
				if((currDistance > 0) && (currDistance < smallestDistanceFound))
				{
					smallestDistanceFound = currDistance;
					nearestSibling = currSibling;
				}
			}
		}

		// now have the nearest sibling (if there is one!)
		if(nearestSibling != null)
		{
			previousPage = nearestSibling.getNearestPage();
		}

		return previousPage;
	}

	/**
	 * Mirror of getPreviousSection: picks the closest sibling after the first-generation ancestor
	 * and returns its nearest page, or null.
	 */
	public MultipageDocumentPage getNextSection()
	{
		MultipageDocumentNode myFirstGenAnc = getFirstGenerationAncestor();
		MultipageDocumentNode nearestSibling = null;
		MultipageDocumentPage nextPage = null;

		if(myFirstGenAnc != null)
		{
			Vector firstGenAnsSiblings = myFirstGenAnc.getSiblingNodes();
			int smallestDistanceFound = Integer.MAX_VALUE;
			int currDistance = 0;
			MultipageDocumentNode currSibling;
			for(int i = 0; i < firstGenAnsSiblings.size(); i++)
			{
				currSibling =
					(MultipageDocumentNode)firstGenAnsSiblings.elementAt(i);

				// Positive only for siblings positioned after the ancestor; with ancestor at 4 and
				// sibling at 9 the distance is 5.
				currDistance =
					currSibling.getNodePosition() -
					myFirstGenAnc.getNodePosition();

				// The whole idea is to find the sibling that
				// was closest to myself AND after me in the list
				if((currDistance > 0) && (currDistance < smallestDistanceFound))
				{
					smallestDistanceFound = currDistance;
					nearestSibling = currSibling;
				}
			}
		}

		// now have the nearest sibling (if there is one!)
		if(nearestSibling != null)
		{
			nextPage = nearestSibling.getNearestPage();
		}

		return nextPage;
	}

	/**
	 *	Sets the pagePosition attribute of the MultipageDocumentPage object.
	 *
	 *	@param pagePosition  The new pagePosition value.
	 */
	public void setPagePosition(int pagePosition){
		this.pagePosition = pagePosition;
	}

	/**
	 *	Sets the linkCount attribute of the MultipageDocumentPage object.
	 *
	 *	@param linkCount  The new linkCount value.
	 */
	public void setLinkCount(int linkCount){
		this.linkCount = linkCount;
	}

	/**
	 *	Sets the objectID attribute of the MultipageDocumentPage object.
	 *
	 *	@param objectID  The new objectID value.
	 */
	public void setObjectID(long objectID){
		this.objectID = objectID;
	}

	/**
	 *	Sets the imageID attribute of the MultipageDocumentPage object.
	 *
	 *	@param imageID  The new imageID value.
	 */
	public void setImageID(long imageID){
		this.imageID = imageID;
	}

	/**
	 *	Sets the mediaType attribute of the MultipageDocumentPage object.
	 *
	 *	@param mediaType  The new mediaType value.
	 */
	public void setMediaType(int mediaType){
		this.mediaType = mediaType;
	}

	/**
	 *	Sets the institutionID attribute of the MultipageDocumentPage object.
	 *
	 *	@param institutionID  The new institutionID value.
	 */
	public void setInstitutionID(String institutionID){
		this.institutionID = institutionID;
	}

	/**
	 *	Sets the collectionID attribute of the MultipageDocumentPage object.
	 *
	 *	@param collectionID  The new collectionID value.
	 */
	public void setCollectionID(String collectionID){
		this.collectionID = collectionID;
	}

	/**
	 *	Sets the vcID attribute of the MultipageDocumentPage object.
	 *
	 *	@param vcID  The new vcID value.
	 */
	public void setVCID(String vcID){
		this.vcID = vcID;
	}

	/**
	 *	Sets the imageDetails attribute of the MultipageDocumentPage object.
	 *
	 *	@param iig  The new imageDetails value.
	 */
	public void setImageDetails(ImageInGroup iig){
		this.imageDetails = iig;
	}

	/**
	 *	Gets the pageID attribute of the MultipageDocumentPage object.
	 *
	 *	@return  The pageID value.
	 */
	public int getPageID(){
		// The page id is the page position, which the series sets from the page list size when the
		// page is added.
		return getPagePosition();
	}

	/**
	 *	Gets the pagePosition attribute of the MultipageDocumentPage object.
	 *
	 *	@return  The pagePosition value.
	 */
	public int getPagePosition(){
		return pagePosition;
	}

	/**
	 *	Gets the linkCount attribute of the MultipageDocumentPage object.
	 *
	 *	@return  The linkCount value.
	 */
	public int getLinkCount(){
		return linkCount;
	}

	/**
	 *	Gets the imageDetails attribute of the MultipageDocumentPage object.
	 *
	 *	@return  The imageDetails value.
	 */
	public ImageInGroup getImageDetails(){
		return imageDetails;
	}

	/**
	 *	Gets the objectID attribute of the MultipageDocumentPage object.
	 *
	 *	@return  The objectID value.
	 */
	public long getObjectID(){
		return objectID;
	}

	/**
	 *	Gets the imageID attribute of the MultipageDocumentPage object.
	 *
	 *	@return  The imageID value.
	 */
	public long getImageID(){
		return imageID;
	}

	/**
	 * 	Gets the mediaType attribute of the MultipageDocumentPage object.
	 *
	 *	@return  The mediaType value.
	 */
	public int getMediaType(){
		return mediaType;
	}

	/**
	 *	Return false, it's not a multiview image.
	 *
	 *	@return  False, it's not a multiview image.
	 */
    public boolean isMultiview()
    {
    	return false;
    }

	/**
	 *	Return true, it's a multipage image.
	 *
	 *	@return  True, it's a multipage image.
	 */
    public boolean isMultipage()
    {
    	return true;
    }

	/**
	 *	Gets the institutionID attribute of the MultipageDocumentPage object.
	 *
	 *	@return  The institutionID value.
	 */
	public String getInstitutionID(){
		return institutionID;
	}

	/**
	 *	Gets the collectionID attribute of the MultipageDocumentPage object.
	 *
	 *	@return  The collectionID value.
	 */
	public String getCollectionID(){
		return collectionID;
	}

	/**
	 *	Gets the vcID attribute of the MultipageDocumentPage object,
	 *	defaulting it to "NA" when unset.
	 *
	 *	 @return  The vcID value.
	 */
    public String getVCID()
	{
		// Writes the default into the field, so later reads and serialized copies carry "NA"
		// rather than null.
		if(vcID == null)
		{
			vcID = "NA";
		}
		return vcID;
	}

	/**
	 *	Gets the collection key string of the MultipageDocumentPage object.
	 *
	 *	@return  The collection key string.
	 */
	public String toKeyString()
	{
		return CollectionKeyWrapper.toKeyString(this);
	}

	/**
	 *	Returns a string representation of this MultipageDocumentPage.
	 *
	 *	@return  A string representation of this MultipageDocumentPage.
	 */
	public String toString()
	{
		// The trailing ">" closes a bracket opened with "[" as the format stands; callers parsing
		// this text depend on it.
		return super.toString() + " -> [" + getPageID() + ":" + getObjectID()
			+ ":" + getImageID() + ":" + getLinkCount() + ">";
	} // toString()
} // MultipageDocumentPage
