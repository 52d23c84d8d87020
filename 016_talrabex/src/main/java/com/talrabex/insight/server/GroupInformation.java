package com.talrabex.insight.server;

import java.io.Serializable;

/**
  * This class contains the collection name, collection id, and media types
  * that this collection contains.  This class is also serializable.
  */

public class GroupInformation implements Serializable
{
	/**
	 * A fixed serial id keeps serialized instances readable across builds of this class. Changing
	 * it makes existing serialized streams fail to deserialize.
	 */
	static final long serialVersionUID = 1706155059280254075L;

	protected String groupName = "";
	protected int groupID = 0;
	/**
	 * "NA" is the value a group reports when setVcID was never called. groupName starts as "" and
	 * groupID as 0 for the same reason.
	 */
	protected String vcID = "NA";
	protected boolean containsAudio = false;
	protected boolean containsVideo = false;
	protected boolean containsQtvr = false;
	protected boolean containsMisc = false;
	protected boolean containsMultiviews = false;
	protected boolean containsMultipages = false;
	protected boolean absoluteOrdering = false;

	// Transient objects are not serialized and come back as null
	protected transient TrinityCollectionInfo info = null;
	/**
	 * All three of these are transient. A group received through serialization has null info,
	 * query and distribution until the matching setters are called again on the receiving side.
	 */
	protected transient ThumbnailQuery thumbnailQuery = null;
	protected transient DynamicThumbnailDistribution thumbnailDistribution = null;

	/**
	  * Sets the group name of this collection.
	  */
	public void setGroupName(String newGroupName)
	{
		groupName = newGroupName;
		return;
	}


	/**
	  * Sets the group ID of this collection.
	  */
	public void setGroupID(int newGroupID)
	{
		groupID = newGroupID;
		return;
	}


	/**
	  *	Sets if this collection has audio media.
	  */
	public void setContainsAudio(boolean newContainsAudio)
	{
		containsAudio = newContainsAudio;
		return;
	}


	/**
	  * Sets if this collection has video media.
	  */
	public void setContainsVideo( boolean newContainsVideo)
	{
		containsVideo = newContainsVideo;
		return;
	}


	/**
	  * Sets if this collection has qtvr media.
	  */
	public void setContainsQtvr( boolean newContainsQtvr)
	{
		containsQtvr = newContainsQtvr;
		return;
	}


	/**
	  * Sets if this collection has misc media.
	  */
	public void setContainsMisc( boolean newContainsMisc)
	{
		containsMisc = newContainsMisc;
		return;
	}


	/**
	  * Sets if this collection contains multiviews.
	  */
	public void setContainsMultiviews( boolean newContainsMultiviews)
	{
		containsMultiviews = newContainsMultiviews;
		return;
	}


	/**
	  * Sets if this collection contains multipages.
	  */
	public void setContainsMultipages( boolean newContainsMultipages)
	{
		containsMultipages = newContainsMultipages;
		return;
	}


	/**
	  * Sets if this collection has absolute ordering.
	  */
	public void setAbsoluteOrdering( boolean newAbsoluteOrdering)
	{
		absoluteOrdering = newAbsoluteOrdering;
		return;
	}


	/**
	  * Sets the TrinityCollectionInfo object associated with this group.
	  */
	public void setTci( TrinityCollectionInfo tci)
	{
		// Only the reference is stored. The group shares this object with the caller, and the
		// object is not part of the serialized state.
		info = tci;
		return;
	}


	/**
	  * Sets the ThumbnailQuery used to query for thumbnails for this group.
	  */
	public void setThumbnailQuery( ThumbnailQuery query)
	{
		thumbnailQuery = query;
		return;
	}


	/**
	  * Sets the ThumbnailDistribution used to query for thumbnails for this group.
	  */
	public void setThumbnailDistribution( DynamicThumbnailDistribution distribution)
	{
		thumbnailDistribution = distribution;
	}


	/**
	  * Returns the name for this group.
	  */
	public String getGroupName()
	{
		return groupName;
	}


	/**
	  * Returns the groupID for this group.
	  */
	public int getGroupID()
	{
		return groupID;
	}


	/**
	  * Returns the TrinityCollectionInfo object associated with this group.
	  */
	public TrinityCollectionInfo getTci()
	{
		return info;
	}


	/**
	  * Returns the ThumbnailQuery used to query for thumbnails for this group.
	  */
	public ThumbnailQuery getThumbnailQuery()
	{
		return thumbnailQuery;
	}


	/**
	  * Returns the ThumbnailDistribution used to query for thumbnails for this group.
	  */
	public DynamicThumbnailDistribution getThumbnailDistribution()
	{
		return thumbnailDistribution;
	}


	/**
	  * True if this group contains audio media.
	  */
	public boolean containsAudio()
	{
		return containsAudio;
	}


	/**
	  * True if this group contains video media.
	  */
	public boolean containsVideo()
	{
		return containsVideo;
	}


	/**
	  * True if this group contains qtvr media.
	  */
	public boolean containsQtvr()
	{
		return containsQtvr;
	}


	/**
	  * True if this group contains misc media.
	  */
	public boolean containsMisc()
	{
		return containsMisc;
	}


	/**
	  * True if this group contains multiviews.
	  */
	public boolean containsMultiviews()
	{
		return containsMultiviews;
	}


	/**
	  * True if this group contains multipages.
	  */
	public boolean containsMultipages()
	{
		return containsMultipages;
	}


	/**
	  * True if this group contains absolute ordering.
	  */
	public boolean isAbsoluteOrdering()
	{
		return absoluteOrdering;
	}


	/**
	  * Returns the GroupInformation as a String.
	  */
	public String toString()
	{
		// Only the name, id and ordering flag are included. The media flags and vcID do not appear
		// in this text.
		return "GroupInformation [" + groupName + "; " + groupID + "; " + absoluteOrdering + "; ";
	}


	public String getVcID()
	{
		return vcID;
	}


	public void setVcID(String vcID)
	{
		this.vcID = vcID;
	}

}
