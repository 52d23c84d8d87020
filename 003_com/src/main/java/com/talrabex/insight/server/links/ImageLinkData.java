package com.talrabex.insight.server.links;

import com.talrabex.insight.server.CollectionKey;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Vector;

/**
 * <p>This class contains the data for those Links which represents images
 * and other media files.
 *
 */
public class ImageLinkData extends LinkData
{
	/**
	 * Fixed so stored serialized forms stay readable; changing it breaks reading them.
	 */
	static final long serialVersionUID = 1737214330060581779L;

	/**
	 * After deserialization a 0 here is replaced by the legacy int field linkedObjectID. That
	 * field is 0 in objects built by this class, so a stored 0 stays 0.
	 */
	public long linkedObjectIDLong						= 0;
	public long linkedImageID						= 0;
	/**
	 * These string defaults apply only to new objects. The setters accept any value, null
	 * included.
	 */
	public String linkedImageInstitutionID			= "0";
	public String linkedImageCollectionID			= "0";
	public String linkedImageVCID					= "NA";
	/**
	 * Public and mutable. setInformation and the copy constructor share the Vector instead of
	 * copying it.
	 */
	public Vector linkedImgInformation				= new Vector();
	public int linkedMediaType						= 1;
	public int resolution                        	= 0;
	public int imageType                         	= 0;
	public java.awt.Rectangle windowRectangle       = null;
	public java.awt.Dimension totalImageSize        = null;
	public java.awt.Point	viewportPosition        = null;
	public boolean imageMaximized	                = false;
	public boolean imageMinimized	                = false;

	// legacy int form of the linked object id, kept for deserialization
	private int linkedObjectID = 0;


	/**
	 * Init constructor for ImageLinkData with an CollectionKey, an object id, and an image id.
	 *
	 * @param key The CollectionKey of an object on this Link.
	 * @param oid The object id of the object on this Link (assume it has only has one image.).
	 * @param imgid The object's image id of the image on this Link.
	 */
	public ImageLinkData(CollectionKey key, long oid, long imgid)
	{
		super(key, oid, imgid);
	}



	/**
	 * Init ImageLinkData with an CollectionKey, an object id, an image id and
	 * a region.
	 *
	 * @param key The CollectionKey of an object on this Link.
	 * @param oid The object id of the object on this Link (assume it has only has one image.).
	 * @param imgid The object's image id of the image on this Link.
	 * @param r A region in an image effected by the Link.
	 */
	public ImageLinkData(CollectionKey key, long oid, long imgid, java.awt.Rectangle r)
	{
		super(key, oid, imgid, r);
	}



	/**
	 * Copy constructor of ImageLinkData with an existing ImageLinkData object.
	 *
	 * @param	objFrom		ImageLinkData object to be copied from
	 */
	public ImageLinkData(ImageLinkData objFrom)
	{
		// The Vector, Rectangle, Dimension and Point fields are shared with the source by
		// reference; only the authorship info is deep-copied. The legacy int id is not copied.
		super(
			objFrom, objFrom.getObjectID(), objFrom.getImageID(), objFrom.getRegion(),
			objFrom.getColor(), objFrom.getSaveLocation(), objFrom.getGroupName(),
			objFrom.getGroupCodeKey(), new LinkAuthorshipInfo(objFrom.getAuthorshipInfo()));

		linkedObjectIDLong = objFrom.linkedObjectIDLong;
		linkedImageID = objFrom.linkedImageID;
		linkedImageInstitutionID = objFrom.linkedImageInstitutionID;
		linkedImageCollectionID = objFrom.linkedImageCollectionID;
		linkedImageVCID = objFrom.linkedImageVCID;
		linkedMediaType = objFrom.linkedMediaType;
		linkedImgInformation = objFrom.linkedImgInformation;
		resolution = objFrom.resolution;
		imageType = objFrom.imageType;
		windowRectangle = objFrom.windowRectangle;
		totalImageSize = objFrom.totalImageSize;
		viewportPosition = objFrom.viewportPosition;
		imageMaximized = objFrom.imageMaximized;
		imageMinimized = objFrom.imageMinimized;
	}



	/**
	 * Sets the Object ID of the linked Object for this link.
	 *
	 * @param	objID	The linked Object's ID.
	 */
	public void setLinkedObjectID(long objID)
	{
		linkedObjectIDLong = objID;
	}



	/**
	 * Sets the image ID for the linked image.
	 *
	 * @param	imgID	The linked image's ID.
	 */
	public void setLinkedImageID(long imgID)
	{
		linkedImageID = imgID;
	}



	/**
	 * Sets the Institution ID of the linked image.
	 *
	 * @param instID The Institution ID of the image to be linked to
	 */
	public void setLinkedImageInstitutionID(String instID)
	{
		linkedImageInstitutionID = instID;
	}



	/**
	 * Sets the Collection ID of the linked image.
	 *
	 * @param colID The collection ID of the image to be linked to
	 */
	public void setLinkedImageCollectionID(String colID)
	{
		linkedImageCollectionID = colID;
	}



	/**
	 * Sets VC ID of the linked image.
	 *
	 * @param vcID The VC ID of the image to be linked to
	 */
	public void setLinkedImageVCID(String vcID)
	{
		linkedImageVCID = vcID;
	}



	/**
	 * Sets the linked media type (image, movie, or audio).
	 */
	public void setLinkedMediaType(int types)
	{
		linkedMediaType = types;
	}



	/**
	 * Sets the image information for the linked image.
	 */
	public void setInformation(Vector info)
	{
		linkedImgInformation = info;
	}



	/**
	 * Sets the image resolution for the linked image.
	 */
	public void setResolution(int resolution)
	{
			this.resolution = resolution;
	}



	/**
	 * Sets the image type for the linked image.
	 */
	public void setImageType(int type)
	{
			imageType = type;
	}



	/**
	 * Sets the window rectangle for the linked image.
	 */
	public void setWindowRectangle(java.awt.Rectangle wndRect)
	{
			windowRectangle = wndRect;
	}



	/**
	 * Sets the total image size for the linked image.
	 */
	public void setTotalImageSize(java.awt.Dimension dim)
	{
			totalImageSize = dim;
	}



	/**
	 * Sets the viewport position for the linked image.
	 */
	public void setViewportPosition(java.awt.Point pos)
	{
			viewportPosition = pos;
	}



	/**
	 * Sets whether or not the linked imaged should be maximized when it is opened.
	 */
	public void setImageMaximized(boolean maximized)
	{
			// Maximized and minimized are independent flags; nothing stops both from being true.
			imageMaximized = maximized;
	}



	/**
	 * Sets the Boolean value indicating whether or not the linked image will be minimized.
	 */
	public void setImageMinimized(boolean minimized)
	{
			imageMinimized = minimized;
	}



	/**
	 * Gets the linked Object ID.
	 */
	public long getLinkedObjectID()
	{
		return linkedObjectIDLong;
	}



	/**
	 * Gets the linked image ID.
	 */
	public long getLinkedImageID()
	{
		return linkedImageID;
	}



	/**
	 * Gets the Institution ID of the linked image
	 *
	 * @return The Institution ID of the linked image
	 */
	public String getLinkedImageInstitutionID()
	{
		return linkedImageInstitutionID;
	}



	/**
	 * Gets the Collection ID of the linked image
	 *
	 * @return The Collection ID of the linked image
	 */
	public String getLinkedImageCollectionID()
	{
		return linkedImageCollectionID;
	}




	/**
	 * Gets the VC ID of the linked image
	 *
	 * @return The VC ID of the linked image
	 */
	public String getLinkedImageVCID()
	{
		return linkedImageVCID;
	}



	/**
	 * Gets the linked media type (image, movie, or audio)
	 */
	public int getLinkedMediaType()
	{
		return linkedMediaType;
	}



	/**
	 * Gets the image information for the linked image
	 */
	public Vector getInformation()
	{
		return linkedImgInformation;
	}



	/**
	 * Gets the resolution of the linked image.
	 */
	public int getResolution()
	{
		return resolution;
	}



	/**
	 * Gets the image type of the linked image.
	 */
	public int getImageType()
	{
		return imageType;
	}



	/**
	 * Gets the window rectangle of the linked image.
	 */
	public java.awt.Rectangle getWindowRectangle()
	{
		return windowRectangle;
	}



	/**
	 * Gets the total image size of the linked image.
	 */
	public java.awt.Dimension getTotalImageSize()
	{
		return totalImageSize;
	}



	/**
	 * Gets the viewport position of the linked image.
	 */
	public java.awt.Point getViewportPosition()
	{
		return viewportPosition;
	}



	/**
	 * Returns whether the linked image is maximized.
	 */
	public boolean isMaximized()
	{
			return imageMaximized;
	}



	/**
	 * Returns whether the linked image is minimized.
	 */
	public boolean isMinimized()
	{
			return imageMinimized;
	}



	/**
	 * Custom deserialization hook.  This method will only be called implicitly by
	 * the Java Object Serialization framework, so side effects can be handled
	 * just after the deserialization occurs.
	 *
	 * @param	ois	The ObjectInputStream which will be used to reconstruct the new
	 *				ImageLinkData object.
	 *
	 * @throws	ClassNotFoundException	If the class of a serialized object is not found
     * @throws	IOException				If I/O Errors occurs during a read operation
     */
	private void readObject(java.io.ObjectInputStream ois)
		throws java.io.IOException, ClassNotFoundException
	{
		// reconstruct the object completely from its serialized form
		ois.defaultReadObject();

		// fall back to the legacy int id when no long id was stored
		if(linkedObjectIDLong == 0) linkedObjectIDLong = linkedObjectID;
	}
}
