/*
 * Keeps per-client settings in serializable form: a memory-notice flag, a screen size, user
 * records, and per-login backups and collection-management directories. User records live in
 * insightUsers, which populateInsightUsers fills from the older authorshipInfos vector the first
 * time a lookup finds it null or empty. toInsightUser and toLinkAuthorshipInfo convert between the
 * two record types, so callers of the authorship methods work through the user list. The two
 * per-login maps are created on first write and keyed by the lower-cased login name.
 */
package com.talrabex.insight.client;

import com.talrabex.insight.client.collectionmanagement.CollectionManagementSettings;
import com.talrabex.insight.server.InsightUser;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.links.LinkAuthorshipInfo;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public class InsightSettings
	implements Serializable, CollectionManagementSettings
{
	static final long serialVersionUID = -3999544133766358556L;

	/**
	 * Builds a user with id -1 from the info's username, author, organization and email; the
	 * remaining fields are empty strings. A null info gives null.
	 */
	public static InsightUser toInsightUser(LinkAuthorshipInfo info)
	{
    	if(info != null)
		{
			return(
				new InsightUser(
				-1, info.getUsername(), "", info.getAuthor(), info.getOrganization(), 
				info.getEmail(), "", "", "", "", "", "", ""));		
		}
		return null;
	}
	
	/**
	 * Maps the user's full name, organization, email and login name into an authorship record
	 * stamped with the current time, leaving two text fields empty.
	 */
	public static LinkAuthorshipInfo toLinkAuthorshipInfo(InsightUser user)
	{
    	if(user != null)
		{
			return(
				new LinkAuthorshipInfo(user.getFullName(),
							"", "",
							user.getOrganization(), 
							user.getEmail(), 
							user.getLoginName(), 
							System.currentTimeMillis()));
		}
		return null;
	}

	protected boolean macMemoryNoticeEnabled = false;
	/**
	 * Read only by populateInsightUsers, as the seed list for insightUsers.
	 */
	protected Vector authorshipInfos = null;

	protected int screenMetric = 2;
	protected String screenWidth = null;
	protected String screenHeight = null;

	protected Vector insightUsers = null;

	// map([username, dir])
	protected Map collectionManagementDirectories = null;

	// map([username, vector(backups)])
	protected Map pcBackups = null;

	public void setMacMemoryNotice(boolean enabled)
	{
		macMemoryNoticeEnabled = enabled;
	}

	public boolean isMacMemoryNoticeEnabled()
	{
		return(macMemoryNoticeEnabled);
	}

	public void setScreenDimension(int metric, String width, String height)
	{
		screenMetric = metric;
		screenWidth = width;
		screenHeight = height;
	}

	public int getScreenMetric()
	{
		return(screenMetric);
	}

    /**
     * A null width is replaced by "" and stored, so later calls and the serialized state also hold
     * "".
     */
    public String getScreenWidth()
	{
		if (screenWidth == null)
			screenWidth = "";

		return(screenWidth);
	}

    public String getScreenHeight()
	{
		if (screenHeight == null)
			screenHeight = "";

		return(screenHeight);
	}

	/**
	 * Entries without a username are ignored; otherwise an existing user with the same login is
	 * overwritten.
	 */
	public void addAuthorshipInfo(LinkAuthorshipInfo info)
	{
		if(info != null &&
			info.getUsername() != null)
		{
			addInsightUser(toInsightUser(info), true);
		}
	}

	public LinkAuthorshipInfo getAuthorshipInfo(String username)
	{
		LinkAuthorshipInfo info = null;
		if(username != null)
		{
			info = toLinkAuthorshipInfo( getInsightUser(username));
		}
		return info;
	}

	public void addInsightUser(InsightUser user)
	{
		addInsightUser(user, false);
	}

	/**
	 * Calling getInsightUserIndex first also fills insightUsers, so the set or add below never
	 * meets a null vector. With replace false, an existing match is left unchanged.
	 */
	public void addInsightUser(InsightUser user, boolean replace)
	{
		if( user != null &&
			user.getLoginName() != null)
		{
			int index = getInsightUserIndex(user.getLoginName());
			if(index > -1)
			{
				if(replace)
					insightUsers.set(index, user);
			}
			else
			{
				insightUsers.add(user);
			}
		}
	}

	public InsightUser getInsightUser(String loginName)
	{
		return getInsightUser(loginName, false);
	}

	/**
	 * With addIfMissing, an unknown login gets a new blank user holding only that login name,
	 * appended to the list.
	 */
	public InsightUser getInsightUser(String loginName, boolean addIfMissing)
	{
		InsightUser user = null;
		if(loginName != null)
		{
			int index = getInsightUserIndex(loginName);
			if(index > -1)
			{
				user = (InsightUser)insightUsers.get(index);
			}
			else if(addIfMissing)
			{
				user = new InsightUser();
				user.setLoginName(loginName);
				insightUsers.add(user);
			}
		}

		return user;
	}

	/**
	 * Linear, case-insensitive search, so "Bob" matches "bob". A null or empty login returns -1,
	 * but the list is still filled.
	 */
	public int getInsightUserIndex(String loginName)
	{
		populateInsightUsers();

		if(InsightUtilities.isNonEmpty(loginName))
		{
			for(int i = 0; i < insightUsers.size(); i++)
			{
				InsightUser user = (InsightUser)insightUsers.get(i);

				if(loginName.equalsIgnoreCase(user.getLoginName()))
				{
					return i;
				}
			}
		}

		return -1;
	}

	/**
	 * Rebuilds from authorshipInfos whenever the list is null or empty; for example, a list
	 * emptied at runtime is reseeded with the two entries of a two-element authorshipInfos.
	 */
	protected synchronized void populateInsightUsers()
	{
		if( insightUsers == null || insightUsers.size() == 0)
		{
			insightUsers = new Vector(0);
			for(int i = 0; authorshipInfos != null && i < authorshipInfos.size(); i++)
			{
				LinkAuthorshipInfo info = (LinkAuthorshipInfo)authorshipInfos.get(i);
				insightUsers.add(toInsightUser(info));
			}
		}
	}

	/**
	 * Lookup uses the lower-cased login, so "Bob" and "bob" share one vector.
	 */
	public Vector getPcBackups(String loginName)
	{
		if(pcBackups != null)
		{
			return (Vector)pcBackups.get(loginName.toLowerCase());
		}
		else
		{
			return null;
		}
	}

	/**
	 * The map is created even when the login is empty. A login that already has a vector gets the
	 * backup appended to that same vector.
	 */
	public void addPcBackup(String loginName, Object backup)
	{
		if(pcBackups == null)
		{
			pcBackups = new Hashtable();
		}

		if(InsightUtilities.isNonEmpty(loginName))
		{
			if(getPcBackups(loginName) != null)
			{
				getPcBackups(loginName).add(backup);
			}
			else
			{
				Vector backups = new Vector();
				backups.add(backup);
				pcBackups.put(loginName.toLowerCase(), backups);
			}
		}
	}

	public String getCollectionManagementDirectory(String loginName)
	{
		if(collectionManagementDirectories != null)
		{
			return (String)collectionManagementDirectories.get(loginName.toLowerCase());
		}
		else
		{
			return null;
		}
	}

	/**
	 * The pair is stored only when both the login and the directory are non-empty; otherwise the
	 * call changes nothing beyond creating the map.
	 */
	public void setCollectionManagementDirectory(String loginName, String directory)
	{
		if(collectionManagementDirectories == null)
		{
			collectionManagementDirectories = new Hashtable();
		}

		if( InsightUtilities.isNonEmpty(loginName) &&
			InsightUtilities.isNonEmpty(directory))
		{
			collectionManagementDirectories.put(loginName.toLowerCase(), directory);
		}
	}
}
