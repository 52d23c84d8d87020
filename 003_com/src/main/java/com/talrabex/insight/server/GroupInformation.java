/*
 * Carries one group's settings: its name and ID, a vcID, flags for which kinds of media it
 * contains, and whether ordering is absolute. Every flag starts false. The collection info,
 * thumbnail query and thumbnail distribution are transient, so an instance that has been
 * serialized and read back has them null until setTci, setThumbnailQuery and
 * setThumbnailDistribution are called again.
 */
package com.talrabex.insight.server;

import java.io.Serializable;

public class GroupInformation
	implements Serializable
{
	static final long serialVersionUID = 1706155059280254075L;

	protected String groupName = "";
	protected int groupID = 0;
	/**
	 * Defaults to "NA" rather than null until setVcID is called.
	 */
	protected String vcID = "NA";
	protected boolean containsAudio = false;
	protected boolean containsVideo = false;
	protected boolean containsQtvr = false;
	protected boolean containsMisc = false;
	protected boolean containsBook = false;
	protected boolean containsMultiviews = false;
	protected boolean containsMultipages = false;
	protected boolean absoluteOrdering = false;

	protected transient TrinityCollectionInfo info = null;
	protected transient ThumbnailQuery thumbnailQuery = null;
	protected transient DynamicThumbnailDistribution thumbnailDistribution = null;

	public void setGroupName(String groupName)                      { this.groupName = groupName; }
	public void setGroupID(int groupID)                             { this.groupID = groupID; }
	public void setContainsAudio(boolean containsAudio)             { this.containsAudio = containsAudio; }
	public void setContainsVideo(boolean containsVideo)             { this.containsVideo = containsVideo; }
	public void setContainsQtvr(boolean containsQtvr)               { this.containsQtvr = containsQtvr; }
	public void setContainsMisc(boolean containsMisc)               { this.containsMisc = containsMisc; }
	public void setContainsBook(boolean containsBook)               { this.containsBook = containsBook; }
	public void setContainsMultiviews(boolean containsMultiviews)   { this.containsMultiviews = containsMultiviews; }
	public void setContainsMultipages(boolean containsMultipages)   { this.containsMultipages = containsMultipages; }
	public void setAbsoluteOrdering(boolean absoluteOrdering)       { this.absoluteOrdering = absoluteOrdering; }
	public void setTci(TrinityCollectionInfo info)                  { this.info = info; }
	public void setThumbnailQuery(ThumbnailQuery query)             { this.thumbnailQuery = query; }
	public void setThumbnailDistribution(DynamicThumbnailDistribution distribution) { this.thumbnailDistribution = distribution; }

	public String getGroupName()                                    { return groupName; }
	public int getGroupID()                                         { return groupID; }
	public TrinityCollectionInfo getTci()                           { return info; }
	public ThumbnailQuery getThumbnailQuery()                       { return thumbnailQuery; }
	public DynamicThumbnailDistribution getThumbnailDistribution()  { return thumbnailDistribution; }
	public boolean containsAudio()                                  { return containsAudio; }
	public boolean containsVideo()                                  { return containsVideo; }
	public boolean containsQtvr()                                   { return containsQtvr; }
	public boolean containsMisc()                                   { return containsMisc; }
	public boolean containsBook()                                   { return containsBook; }
	public boolean containsMultiviews()                             { return containsMultiviews; }
	public boolean containsMultipages()                             { return containsMultipages; }
	public boolean isAbsoluteOrdering()                             { return absoluteOrdering; }

	/**
	 * Shows only name, ID and absoluteOrdering, not the media flags; a group named A with ID 5
	 * gives "GroupInformation [A; 5; false; ".
	 */
	public String toString()
	{
		return ("GroupInformation " +
			"[" + groupName + "; " + groupID + "; " + absoluteOrdering + "; ");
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
