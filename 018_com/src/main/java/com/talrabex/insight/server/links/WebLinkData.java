package com.talrabex.insight.server.links;

import com.talrabex.insight.server.CollectionKey;

import java.awt.Rectangle;

/**
* A link data record that also holds a web address.
*/
public class WebLinkData extends LinkData
{
	/** Serial version id. */
	static final long serialVersionUID = 3742658726117753620L;

	/** The web address associated with the link. */
	public String webAddress = null;

	/**
	* Constructor to create a web link record.
	*
	* @param collKey The identifier of the collection to which the image data being annotated belongs.
	* @param objID The identifier of the object.
	* @param imgID The identifier of the image being annotated.
	*/
	public WebLinkData(CollectionKey collKey, long objID, long imgID)
	{
		super(collKey, objID, imgID);
	}

	/**
	* Constructor to create a web link record.
	*
	* @param collKey The identifier of the collection to which the image data being annotated belongs.
	* @param objID The identifier of the object.
	* @param imgID The identifier of the image being annotated.
	* @param region The area of the image being annotated.
	*/
	public WebLinkData(CollectionKey collKey, long objID, long imgID, Rectangle region)
	{
		super(collKey, objID, imgID, region);
	}

	/**
	* Constructor to create a web link record.
	*
	* @param collKey The identifier of the collection to which the image data being annotated belongs.
	* @param objID The identifier of the object.
	* @param imgID The identifier of the image being annotated.
	* @param webAddress The web address to associate with the link.
	*/
	public WebLinkData(CollectionKey collKey, long objID, long imgID, String webAddress)
	{
		// This constructor leaves the region to the superclass default.
		super(collKey, objID, imgID);
		this.webAddress = webAddress;
	}

	/**
	* Constructor to create a copy of an existing WebLinkData object.
	*
	* @param data The web link to copy.
	*/
	public WebLinkData(WebLinkData data)
	{

		// Passing data first uses the copied link as the collection key; the authorship info is
		// copied into a new object, while region and the other values are passed as returned by
		// the getters.
		super(data, data.getObjectID(), data.getImageID(), data.getRegion(),
					data.getColor(), data.getSaveLocation(), data.getGroupName(),
					data.getGroupCodeKey(), new LinkAuthorshipInfo(data.getAuthorshipInfo()));
		// The web address string is shared with the source, which is fine because strings are
		// immutable.
		webAddress = data.webAddress;
	}

	/**
	* Sets the web address associated with the link.
	* @param webAddress The web address.
	*/
	public void setWebAddress(String webAddress)
	{
		this.webAddress = webAddress;
	}

	/** Returns the web address associated with the link. */
	public String getWebAddress()
	{
		return webAddress;
	}
}
