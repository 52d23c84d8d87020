package com.talrabex.insight.client.groupworkspace;

import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.ObjectKey;

import java.util.Locale;

import javax.swing.JLabel;

/**
	This is a thumbnail information wrapper that acts as a ObjectKey channel for Drag and Drop.
*/
public class DraggableThumbnail implements ObjectKey
{
	/** This is the Insitution ID of the source collection that this information came from. */
	public String  institutionID;
	/** This is the Collection ID of the source collection that this information came from. */
	public String  collectionID;
	/** This is the VC ID of the source collection that this information came from. */
	public String  vcID;
	/** This is the image ID of the source thumbnail that this information came from. */
	public long    imageID;
	/** This is the object ID of the source thumbnail that this information came from. */
	public long    objectID;
	/** This is the image information of the source thumbnail that this information came from. */
	public String[]imageInformation;
	/** This is the image to load for this thumbnail. */
	public String  imageToLoad;
	/** This is the thumblabel for this thumbnail. */
	public JLabel  thumbnail;
	/** This is the mediaType of the source thumbnail that this information came from. */
	public int     mediaType;
	/** This is the thumbnail locale of the source thumbnail that this information came from. */
	public Locale  thumbLocale;
	/** Whether or not this object has multiple attached views. */
	public boolean hasMultiview   = false;
	/** Whether or not this object has multiple pages. */
	public boolean hasMultipage   = false;
	/** This is the source group id that this thumbnail came from. */
	public int originGroupID;
	/** This is the source group window that this thumbnail came from. */
	public GroupWindow gw;

	/**
		Constructor used to generate this information from an existing thumbnail.

		@param nonDraggable  the thumbnail to package for dragging.
	*/
	public DraggableThumbnail(GroupThumbnail nonDraggable)
	{
		// Every field is copied at construction, so later changes to the source thumbnail are not
		// seen by this wrapper, though the JLabel and window are shared references.
		this.gw               = nonDraggable.getGroupWindow();
		this.imageID          = nonDraggable.getImageID();
		this.objectID         = nonDraggable.getObjectID();
		this.originGroupID    = nonDraggable.getGroupID();
		this.institutionID    = nonDraggable.getInstitutionID();
		this.collectionID     = nonDraggable.getCollectionID();
		this.vcID             = nonDraggable.getVCID();
		this.mediaType        = nonDraggable.getMediaType();
		this.imageInformation = nonDraggable.getCaptions();
		this.thumbnail        = nonDraggable.thumbnail;
		this.imageToLoad      = nonDraggable.imageToLoad;
		this.thumbLocale      = nonDraggable.getThumbnailLocale();

		if(nonDraggable.isMultiview())
		{
			this.hasMultiview = true;
		}

		if(nonDraggable.isMultipage())
		{
			this.hasMultipage = true;
		}
	}

	/**
		Because this class fulfills the ObjectKey interface this method provides
		the object id of the source thumbnail.

		@return  the object id of the original source thumbnail.
	*/
	public long getObjectID( )
	{
		return objectID;
	}

	/**
		Because this class fulfills the ObjectKey interface this method provides
		the image id of the source thumbnail.

		@return  the image id of the original source thumbnail.
	*/
	public long getImageID( )
	{
		return imageID;
	}
	/**
		Because this class fulfills the ObjectKey interface this method provides
		the media type of the source thumbnail.

		@return  the media type of the original source thumbnail.
	*/
	public int getMediaType( )
	{
		return mediaType;
	}

	/**
		Because this class fulfills the ObjectKey interface this method provides
		the multi view state of the source thumbnail.

		@return  the multi view state of the original source thumbnail.
	*/
	public boolean isMultiview( )
	{
		return hasMultiview;
	}

	/**
		Because this class fulfills the ObjectKey interface this method provides
		the multi page state of the source thumbnail.

		@return  the multi page state of the original source thumbnail.
	*/
	public boolean isMultipage( )
	{
		return hasMultipage;
	}

	/**
		Because this class fulfills the ObjectKey interface this method provides
		the institution id of the source thumbnail.

		@return  the institution id of the original source thumbnail.
	*/
	public String getInstitutionID( )
	{
		return institutionID;
	}

	/**
		Because this class fulfills the ObjectKey interface this method provides
		the collection id of the source thumbnail.

		@return  the collection id of the original source thumbnail.
	*/
	public String getCollectionID( )
	{
		return collectionID;
	}

	/**
		Because this class fulfills the ObjectKey interface this method provides
		the virtual collection id of the source thumbnail, or "NA" if there is none.

		@return  the virtual collection id of the original source thumbnail.
	*/
	public String getVCID( )
	{
		// A missing VC ID becomes "NA" and is stored, so every later call and toKeyString use that
		// value too.
		if(vcID == null)
		{
			vcID = "NA";
		}
		return vcID;
	}

	/**
		This forces the wrapper into the proper CollectionKeyWrapper format so it can be recognized
		by the data transfer controllers during a drag/drop sequence. This returns a valid string for
		CollectionKeyWrapper and fulfills the specification of the ObjectKey interface.

		@return a valid key that CollectionKeyWrapper can understand.
	*/
	public String toKeyString( )
	{
		// The key is built from this object's getters, so the "NA" substitution for a null VC ID
		// is included in it.
		return CollectionKeyWrapper.toKeyString(this);
	}
}
