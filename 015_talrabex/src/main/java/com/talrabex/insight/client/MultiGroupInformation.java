package com.talrabex.insight.client;

import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CollectionKeyDistributor;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.GroupInformation;
import com.talrabex.insight.server.ImageGroupFile;
import com.talrabex.insight.server.InsightSmartClient;

import java.awt.Dimension;
import java.util.Vector;

/**
 * The <code>MultiGroupInformation</code> class is responsible for mainting a handful of group information
 * data sets and abstracting pulling information up into its group based members.
 *
 *
 */

public class MultiGroupInformation
{
	/** The name for this group.*/
	public String groupName = "not-specified";

	/** Indicates if this group allows any data updates.*/
	public boolean readOnly = false;

    /** Indicates if this group is being used as a collection.*/
    protected boolean isCollectionGroup = false;

	/** Indicates if this group allows audio data.*/
	private boolean containsAudio = false;

	/** Indicates if this group allows video data.*/
	private boolean containsVideo = false;

	/** Indicates if this group allows qtvr data.*/
	private boolean containsQtvr = false;

	/** Indicates if this group allows misc data.*/
	private boolean containsMisc = false;

	/** Is MultiViews enabled for this Collection? */
	private boolean containsMultiviews = false;

	/** Is MultiPages enabled for this Collection? */
	private boolean containsMultipages = false;

	/** Reference to the image group containing the over lapping data from the group Information.*/
	private ImageGroupFile igf;

	/** The GroupInformation objects of the individual collections in this group.*/
	private Vector groupInfos;

	/**
	 * Creates a read only or editable group that is not used as a collection.
	 * @param groups the ImageGroupFile followed by the individual collection data.  This group
	 * must have at least 2 elements in it, any single elments, or empty elements
	 * cause a warning to be printed to the system and not set anything.
	 */
	public MultiGroupInformation(Vector groups, boolean isReadOnly)
	{
		this(groups, isReadOnly, false);
	}

	/**
	 * All constructor.
	 *
	 * @param groups the ImageGroupFile followed by the individual collection data.
     *  This group must have at least 2 elements in it,
     * any single elments, or empty elements  cause a warning
     *  to be printed to the system and not set anything.
	 * @param isReadOnly indicates if this Collection Group will allow data adjustments
	 * @param isCollectionGroup indicates if this group is being used as a collection
	 */
	public MultiGroupInformation(Vector groups, boolean isReadOnly, boolean isCollectionGroup)
	{
		this.readOnly = isReadOnly;

		this.isCollectionGroup = isCollectionGroup;

		// At least two elements are required: the ImageGroupFile first, then one or more
		// GroupInformation entries. With fewer, nothing is set and igf and groupInfos stay null.
		if (groups != null && groups.size() > 1)
		{
			//now grab the first element and set its name as the over all name
			igf = (ImageGroupFile)groups.firstElement();
			// The caller's Vector is kept and changed in place: removing the first element also
			// changes the caller's copy.
			groupInfos = groups;
			groupInfos.removeElementAt(0); //just store the residue

			//grab the group name from the first element
			groupName = igf.getGroupName();

			//read only groups spanning several virtual collections get a generic name
			if (isReadOnly && !sameVirtualCollection())
			{
				groupName = "Multiple Collections";
			}

			//now cycle through the rest and work all of the individual settings out.
			//NOTE!  An option is enabled for the whole group if any group supplies it,
			//as long as the option is enabled globally.
			for (int i = 0; i < groupInfos.size(); i++)
			{
				GroupInformation grpInfo = (GroupInformation)groupInfos.elementAt(i);
				// The flags start false and are combined with OR across all groups, gated by the
				// global switch. For example, audio off globally keeps containsAudio false even if
				// every group has audio.
				setContainsAudio(InsightConstants.AUDIO_ENABLED && (containsAudio() || grpInfo.containsAudio()));
				setContainsVideo(InsightConstants.VIDEO_ENABLED && (containsVideo() || grpInfo.containsVideo()));
				setContainsQtvr(InsightConstants.QTVR_ENABLED && (containsQtvr() || grpInfo.containsQtvr()));
				setContainsMisc(InsightConstants.MISC_ENABLED && (containsMisc() || grpInfo.containsMisc()));
				setContainsMultiviews(InsightConstants.MULTI_VIEWS_ENABLED && (containsMultiviews() || grpInfo.containsMultiviews()));
				setContainsMultipages(InsightConstants.MULTI_PAGE_DOCUMENTS_ENABLED && (containsMultipages() || grpInfo.containsMultipages()));
			}
		}
		else
		{
			MultiGroupInformation.debugOut("ERROR: MultiGroupInformation did not receive a large enough vector.");
		}
	}

	/**
	 * @return true if the image group is marked as read only
	 */
	public boolean isReadOnly()
	{
		return readOnly;
	}

    /**
     * @return true if this is marked as a collection group
     */
    public boolean isCollectionGroup()
    {
        return isCollectionGroup;
    }

	/**
	 * @return true if audio is enabled for this group
	 */
	public boolean containsAudio()
	{
		return containsAudio;
	}

	/**
	 * @return true if video is enabled for this group
	 */
	public boolean containsVideo()
	{
		return containsVideo;
	}

	/**
	 * @return true if qtvr is enabled for this group
	 */
	public boolean containsQtvr()
	{
		return containsQtvr;
	}

	/**
	 * @return true if misc is enabled for this group
	 */
	public boolean containsMisc()
	{
		return containsMisc;
	}

	/**
	 * @return true if MultiViews content is enabled for this group
	 */
	public boolean containsMultiviews()
	{
		return containsMultiviews;
	}

	/**
	 * @return true if MultiPages content is enabled for this group
	 */
	public boolean containsMultipages()
	{
		return containsMultipages;
	}

	/** Sets the containsAudio flag. */
	public void setContainsAudio(boolean containsAudio)
	{
		this.containsAudio = containsAudio;
	}

	/** Sets the containsVideo flag. */
	public void setContainsVideo(boolean containsVideo)
	{
		this.containsVideo = containsVideo;
	}

	/** Sets the containsQtvr flag. */
	public void setContainsQtvr(boolean containsQtvr)
	{
		this.containsQtvr = containsQtvr;
	}

	/** Sets the containsMisc flag. */
	public void setContainsMisc(boolean containsMisc)
	{
		this.containsMisc = containsMisc;
	}

	/** Sets the containsMultiviews flag. */
	public void setContainsMultiviews(boolean containsMultiviews)
	{
		this.containsMultiviews = containsMultiviews;
	}

	/** Sets the containsMultipages flag. */
	public void setContainsMultipages(boolean containsMultipages)
	{
		this.containsMultipages = containsMultipages;
	}

	/**
	 * @return the ImageGroupFile with all the catagory and constraint data for this group
	 */
	public ImageGroupFile getImageGroupFile()
	{
		return igf;
	}

	/**
	 * @return the Vector of all the group information for this group.  Do not use this in
	 * conjunction with the ImageGroupFile to work out settings obe of the ImageGroupFile
	 * has also pulled information up.
	 */
	public Vector getGroupInfos()
	{
		return groupInfos;
	}

	/**
	 * Processes the group infos to determine if the group information represents one or
	 * more than one Virtual Collection.
	 * @return true if this GroupInformation object has the same VCID for each of its
	 * member GroupInformations
	 */
	public boolean sameVirtualCollection()
	{
		// With one or no groups the loop is skipped and the result is true.
		String prevVcId = "";
		//First, we need to make sure we have more than one GroupInformation object.
		if (groupInfos.size() > 1)
		{
			//Make sure the individual groups all have the same VCID.
			for (int i = 0; i < groupInfos.size(); i++)
			{
				GroupInformation info = (GroupInformation)groupInfos.elementAt(i);

				// Any group whose VCID is "NA" makes the result false right away, even if it is
				// the only mismatch.
				if (info.getTci().getVCID().equals("NA"))
				{
					//...then we return false, since one of the lib contexts isn't part of any Virtual Collection (VCID=NA)
					return false;
				}
				else if (i == 0)
				{
					prevVcId = info.getTci().getVCID();
				}
				else if (!prevVcId.equals(info.getTci().getVCID()))
				{
					//...then we've found that one of the lib contexts isn't part of the same Virtual Collection
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Find the GroupInformation object that matches the given collection key.
	 * @param collectionKey collection key to match
	 * @return the matching GroupInformation object, null if none could be found
	 */
	public GroupInformation getGroupInfo(CollectionKey collectionKey)
	{
		// A null groupInfos (after too small an input) returns null instead of throwing.
		if (groupInfos != null)
		{
			for (int i = 0; i < groupInfos.size(); i++)
			{
				GroupInformation currInfo = (GroupInformation)groupInfos.elementAt(i);

				if (CollectionKeyDistributor.keysAgree(currInfo.getTci(), collectionKey))
				{
					return currInfo;
				}
			}
		}

		return null;
	}

	/**
	 * Removes all thumbnail distributions from the associated GroupInformation objects.
	 *
	 * @see com.talrabex.insight.server.GroupInformation#setThumbnailDistribution()
	 */
	public void clearThumbnailDistributions()
	{
		if (groupInfos != null)
		{
			for (int i = 0; i < groupInfos.size(); i++)
			{
				((GroupInformation)groupInfos.elementAt(i)).setThumbnailDistribution(null);
			}
		}
	}

	/**
	 * Removes all of the known thumbail Caches.
	 */
	public void removeThumbnailCaches()
	{
		removeThumbnailCaches(groupInfos);
	}

	/**
	 * Tells the request handler to erase the thumbnail cache associated with the given key (groupInfo)
	 * @param groupInfo GroupInformation object to be flushed from memory
	 */
	public static void removeThumbnailCache(GroupInformation groupInfo)
	{
		Vector deleteVect = new Vector(1);

		deleteVect.addElement(groupInfo);
		removeThumbnailCaches(deleteVect);
	}

	/**
	 * Takes a vector of GroupInformation objects and removes them from the associated
	 * request handlers.
	 * @param keys GroupInformation objects that are to be removed from their associated req handlers
	 */
	public static void removeThumbnailCaches(Vector keys)
	{
		if (keys != null && keys.size() > 0)
		{
			// A new client connection is opened for each call and closed after the request.
			InsightSmartClient server = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);

			server.removeThumbnailCaches(keys);
			server.closeConnections();
		}
	}

	/**
	 * Utility to adjust this groups metadata structure for the desktop application, using the
	 * given thumbnail size.
	 */
	public void convertToDesktop(Dimension thumbnailSize)
	{
		// This throws NullPointerException if the constructor received fewer than two groups,
		// since igf is then null.
		igf.convertToDesktop(thumbnailSize);
	}

	/**
	 * Simple way of adding the classes name to all debugger messages sent.
	 *
	 * @param str the general debug message you want to have printed
	 */
	public static void debugOut(String str)
	{
		Debug.debugOut("MGI: " + str,2);
	}
}
