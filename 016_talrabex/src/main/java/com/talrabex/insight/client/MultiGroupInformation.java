/*
 * Wraps a Vector whose first element is an ImageGroupFile and whose remaining elements are
 * GroupInformation objects, presenting them as one group. The constructor strips off the
 * ImageGroupFile, takes the group name from it, and ORs each media flag across the remaining
 * entries. Callers can then look up an entry by CollectionKey, clear thumbnail distributions, or
 * drop thumbnail caches through a short-lived InsightSmartClient.
 */
package com.talrabex.insight.client;

import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CollectionKeyDistributor;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.GroupInformation;
import com.talrabex.insight.server.ImageGroupFile;
import com.talrabex.insight.server.InsightSmartClient;

import java.awt.Dimension;
import java.util.Vector;

public class MultiGroupInformation
{

	//The group name of all the GroupInformation's in the group infos list

	public String groupName = "not-specified";
	public boolean readOnly = false;

	protected boolean isCollectionGroup = false;

	//media type flags
	private boolean containsAudio = false;
	private boolean containsVideo = false;
	private boolean containsQtvr = false;
	private boolean containsMisc = false;
	private boolean containsMultiviews = false;
	private boolean containsMultipages = false;

	// The ImageGroupFile taken from the first element of the infos vector.
	private ImageGroupFile igf;

	//	Holds all of the GroupInformation's for this MultiGroupInformation.

	private Vector groupInfos;

	public MultiGroupInformation(Vector infos, boolean readOnly)
	{
		this(infos, readOnly, false);
	}

	/**
	 * The caller's Vector is stored as is and loses its first element here, so the caller sees it
	 * shrink. With one element or none, igf and groupInfos stay null, and getGroupInfo and
	 * clearThumbnailDistributions check for that null.
	 */
	public MultiGroupInformation(Vector infos, boolean readOnly, boolean isCollectionGroup)
	{
		this.readOnly = readOnly;
		this.isCollectionGroup = isCollectionGroup;

		if (infos != null && infos.size() > 1)
		{
			igf = (ImageGroupFile)infos.firstElement();
			groupInfos = infos;
			groupInfos.removeElementAt(0);
			groupName = igf.getGroupName();


			// This must run after the removal above, so that only GroupInformation entries are
			// compared and the cast in sameVirtualCollection holds.
			if(readOnly && !sameVirtualCollection()) groupName = "Multiple Collections";

			// Each flag is ORed over all entries and ANDed with its InsightConstants switch. For
			// example, with video enabled and entries (video, no video), the flag becomes true and
			// then stays true. If the switch is off, the flag stays false.
			for (int i = 0; i < groupInfos.size(); i++)
			{
				GroupInformation gi = (GroupInformation)groupInfos.elementAt(i);
				setContainsAudio(InsightConstants.AUDIO_ENABLED && (containsAudio() || gi.containsAudio()));
				setContainsVideo(InsightConstants.VIDEO_ENABLED && (containsVideo() || gi.containsVideo()));
				setContainsQtvr(InsightConstants.QTVR_ENABLED && (containsQtvr() || gi.containsQtvr()));
				setContainsMisc(InsightConstants.MISC_ENABLED && (containsMisc() || gi.containsMisc()));
				setContainsMultiviews(InsightConstants.MULTI_VIEWS_ENABLED && (containsMultiviews() || gi.containsMultiviews()));
				setContainsMultipages(InsightConstants.MULTI_PAGE_DOCUMENTS_ENABLED && (containsMultipages() || gi.containsMultipages()));
			}

		}

		else
		{
			debugOut("ERROR: MultiGroupInformation did not receive a large enough vector.");
		}
	}

	public boolean isReadOnly()
	{
		return readOnly;
	}

	public boolean isCollectionGroup()
	{
		return isCollectionGroup;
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

	public boolean containsMultiviews()
	{
		return containsMultiviews;
	}

	public boolean containsMultipages()
	{
		return containsMultipages;
	}

	public void setContainsAudio(boolean audio)
	{
		containsAudio = audio;
	}

	public void setContainsVideo(boolean video)
	{
		containsVideo = video;
	}

	public void setContainsQtvr(boolean qtvr)
	{
		containsQtvr = qtvr;
	}

	public void setContainsMisc(boolean misc)
	{
		containsMisc = misc;
	}

	public void setContainsMultiviews(boolean multiviews)
	{
		containsMultiviews = multiviews;
	}

	public void setContainsMultipages(boolean multipages)
	{
		containsMultipages = multipages;
	}

	/**
	 *	The ImageGroupFile this MultiGroup Information was constructed from.
	 */
	public ImageGroupFile getImageGroupFile()
	{
		return igf;
	}

	/**
	 *	Return the vector of GroupInformation's for this MultiGroupInformation.
	 */
	public Vector getGroupInfos()
	{
		return groupInfos;
	}

	/**
	 * Returns false if any entry's VCID is "NA" or if any VCID differs from the first. Entries
	 * "A","A" give true, and "A","B" give false. With fewer than two entries the loop is skipped,
	 * so the result is true, even for "NA".
	 */
	public boolean sameVirtualCollection()
	{
		String vcID = "";

		if(groupInfos.size() > 1)
		{
			for (int i = 0; i < groupInfos.size(); i++)
			{
				GroupInformation gi = (GroupInformation)groupInfos.elementAt(i);
				if(gi.getTci().getVCID().equals("NA")) return false;
				if(i == 0)
				{
					vcID = gi.getTci().getVCID();
				}
				else
				{
					if(!vcID.equals(gi.getTci().getVCID())) return false;
				}
			}
		}
		return true;
	}

	//	Returns the GroupInformation associated with the specified CollectionKey
	public GroupInformation getGroupInfo(CollectionKey key)
	{
		if (groupInfos != null)
		{
			for ( int i = 0; i < groupInfos.size(); i++ )
			{
				GroupInformation gi = (GroupInformation)groupInfos.elementAt(i);
				if (CollectionKeyDistributor.keysAgree(gi.getTci(), key))
				{
					return gi;
				}
			}
		}

		return null;
	}

	/** Sets all the thumbnail distributions in Groupinformations to null */

	public void clearThumbnailDistributions()
	{
		if (groupInfos != null)
		{
			for ( int i = 0; i < groupInfos.size(); i++ )
			{
				((GroupInformation)groupInfos.elementAt(i)).setThumbnailDistribution(null);
			}
		}
	}

	/** Remove the thumbnail cache for this MultiGroupInformation's collections. */

	public void removeThumbnailCaches()
	{
		removeThumbnailCaches(groupInfos);
	}

    /**
     * Wraps the single entry in a one-element Vector to reuse the bulk removal.
     */
    public static void removeThumbnailCache(GroupInformation gi)
    {
        Vector groupInfos = new Vector(1);
        groupInfos.addElement(gi);
        removeThumbnailCaches(groupInfos);
    }

	public static void removeThumbnailCaches(Vector groupInfos)
	{
		// A null or empty vector returns without opening a client. Otherwise the connections are
		// closed right after the removal call.
		if(groupInfos != null && groupInfos.size() > 0)
		{
			InsightSmartClient isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);
			isc.removeThumbnailCaches(groupInfos);
			isc.closeConnections();
		}
	}

	/**
	 *	Converts the ImageGroupFile to the given desktop size.
	 */
	public void convertToDesktop(Dimension desktop)
	{
		igf.convertToDesktop(desktop);
	}

	public static void debugOut(String s)
	{
		// Prefixes "MGI: " and logs at MEDIUM level.
		Debug.debugOut("MGI: " + s, Debug.MEDIUM);
	}

}
