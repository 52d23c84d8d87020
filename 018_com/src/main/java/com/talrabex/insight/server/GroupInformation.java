package com.talrabex.insight.server;

import java.io.Serializable;

/**
 * This describes one group for transfer between processes. Only the non-transient fields (name,
 * ID, vcID, the content flags and the ordering flag) survive serialization.
 */
public class GroupInformation implements Serializable
{
    /**
     * Keep this value fixed while the serialized form stays compatible. If it changes, older
     * serialized instances can no longer be read.
     */
    static final long serialVersionUID = 1706155059280254075L;

    /** The name of this group. */
    protected String groupName = "";

    /** The ID of this group. */
    protected int groupID = 0;

    /** The Virtual Collection ID for this group. */
    protected String vcID = "NA";

    /** Set to true if this group contains audio objects in it. */
    protected boolean containsAudio = false;

    /** Set to true if this group contains video objects in it. */
    protected boolean containsVideo = false;

    /** Set to true if this group contains quicktime vr objects in it. */
    protected boolean containsQtvr = false;

    /** Set to true if this group contains misc objects in it. */
    protected boolean containsMisc = false;

    /** Set to true if this group contains book objects in it. */
    protected boolean containsBook = false;

    /** Set to true if this group contains multi-view objects in it. */
    protected boolean containsMultiviews = false;

    /** Set to true if this group contains multi-page objects in it. */
    protected boolean containsMultipages = false;

    /** Set to true if this group has enforced absolute ordering on it. */
    protected boolean absoluteOrdering = false;

    /** Contains the collection information for this group. */
    protected transient TrinityCollectionInfo info = null;

    /** Contains the ThumbnailQuery to be used when querying on this group. */
    protected transient ThumbnailQuery thumbnailQuery = null;

    /** Contains the distribution of thumbnails of this group. */
    protected transient DynamicThumbnailDistribution thumbnailDistribution = null;

    public GroupInformation()
    {
    }

    public void setGroupName(String groupName)
    {
        this.groupName = groupName;
    }

    public void setGroupID(int groupID)
    {
        this.groupID = groupID;
    }

    public void setContainsAudio(boolean containsAudio)
    {
        this.containsAudio = containsAudio;
    }

    public void setContainsVideo(boolean containsVideo)
    {
        this.containsVideo = containsVideo;
    }

    public void setContainsQtvr(boolean containsQtvr)
    {
        this.containsQtvr = containsQtvr;
    }

    public void setContainsMisc(boolean containsMisc)
    {
        this.containsMisc = containsMisc;
    }

    public void setContainsBook(boolean containsBook)
    {
        this.containsBook = containsBook;
    }

    public void setContainsMultiviews(boolean containsMultiviews)
    {
        this.containsMultiviews = containsMultiviews;
    }

    public void setContainsMultipages(boolean containsMultipages)
    {
        this.containsMultipages = containsMultipages;
    }

    public void setAbsoluteOrdering(boolean absoluteOrdering)
    {
        this.absoluteOrdering = absoluteOrdering;
    }

    public void setTci(TrinityCollectionInfo info)
    {
        this.info = info;
    }

    public void setThumbnailQuery(ThumbnailQuery thumbnailQuery)
    {
        this.thumbnailQuery = thumbnailQuery;
    }

    public void setThumbnailDistribution(DynamicThumbnailDistribution thumbnailDistribution)
    {
        this.thumbnailDistribution = thumbnailDistribution;
    }

    public String getGroupName()
    {
        return groupName;
    }

    public int getGroupID()
    {
        return groupID;
    }

    public TrinityCollectionInfo getTci()
    {
        return info;
    }

    public ThumbnailQuery getThumbnailQuery()
    {
        return thumbnailQuery;
    }

    public DynamicThumbnailDistribution getThumbnailDistribution()
    {
        return thumbnailDistribution;
    }

    public boolean containsAudio()
    {
        return containsAudio;
    }

    public boolean containsVideo()
    {
        return containsVideo;
    }

    public boolean containsQtvr()
    {
        return containsQtvr;
    }

    public boolean containsMisc()
    {
        return containsMisc;
    }

    public boolean containsBook()
    {
        return containsBook;
    }

    public boolean containsMultiviews()
    {
        return containsMultiviews;
    }

    public boolean containsMultipages()
    {
        return containsMultipages;
    }

    public boolean isAbsoluteOrdering()
    {
        return absoluteOrdering;
    }

    public String toString()
    {
        // Only the name, ID and ordering flag appear in this string. The VC ID and the content
        // flags are left out.
        return "GroupInformation [" +
            groupName + "; " + groupID + "; " + absoluteOrdering + "; ";
    }

    /**
     *  Returns the vcID for this Group Information object; "NA" unless
     *  it has been set.
     */ 
    public String getVcID(){return vcID;}
 
    /**
     * Sets the VC ID for this group.
     *
     * @param vcID the VC ID for this group.
     */
    public void setVcID (String vcID)
    {
        this.vcID = vcID;
    }

}
