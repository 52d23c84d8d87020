package com.talrabex.insight.server.personalcollections;

import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.InsightSmartClientResults;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.TrinityCollectionInfo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * <p><b>Title:</b> PersonalCollection.java</p>
 *
 * <p><b>Description:</b> Encapsulates a Personal Collection. Personal Collections are stored in a
 * <code>TrinityCollectionInfo</code> object that provides a persistent representation of a
 * Personal Collection while the PersonalCollection class wraps that object and adds methods for 
 * dealing with non-persistent aspects of Personal Collections.</p>
 *
 */
public class PersonalCollection implements CollectionKey, Serializable
{
	/**
	 * Fixed stream identifier for Java serialization; changing it makes previously serialized
	 * PersonalCollection objects unreadable.
	 */
	static final long serialVersionUID = 6500533925888240942L;

	//Constants

	//public
	public static final int USER_GROUP_PRIVS = 0;
	public static final int NON_USER_GROUP_PRIVS = 1;

	//Keys for permission usage
	public static final int PRIV_READ = 1;
	/**
	 * Permissions are combined as bits, but PRIV_WRITE is 3 and so includes the PRIV_READ bit; a
	 * settings value of 3 reports both read and write.
	 */
	public static final int PRIV_WRITE = PRIV_READ + 2;
	/**
	 * PRIV_DELETE is 5, sharing the PRIV_READ bit, so any settings value holding it also passes a
	 * PRIV_READ check.
	 */
	public static final int PRIV_DELETE = PRIV_WRITE + 2;

	//Variables

	private static int TEMP_COLLECTION_ID = -1;

	protected TrinityCollectionInfo tci;


	/**
	 * The primary purpose of this is to control the final output that goes to Insight's Debug
	 * facility.
	 *
	 * @param message  The String to be printed.
	 */
	public static void debugOut(String message)
	{
		// Level 3 is the default debug level for all messages from this class.
		debugOut(message, 3);
	}


	/**
	 * The primary purpose of this is to control the final output that goes to Insight's Debug
	 * facility.
	 *
	 * @param message  The String to be printed.
	 * @param     debugType The debug level passed on to the Debug facility.
	 */
	public static void debugOut(String message, int debugType)
	{
		Debug.debugOut("PersonalCollection: " + message, debugType);
	}


	/**
	 * Inspect a collection ID and return true whether it is temporary or not.
	 *
	 * @param collID  the collection id to inspect
	 * @return       True if collID is a number less than one, false otherwise
	 */
	public static boolean isTempCollectionID(String collID)
	{
		try
		{
			// Any string that does not parse as an int, including null, is treated as a permanent
			// ID.
			return isTempCollectionID(Integer.parseInt(collID));
		}
		catch(Exception e)
		{
		}

		return false;
	}


	/**
	 * Inspect a collection ID and return true whether it is temporary or not.
	 *
	 * @param collID  the collection id to inspect
	 * @return    True if collID = =< 0, false otherwise
	 */
	public static boolean isTempCollectionID(int collID)
	{
		return collID <= 0;
	}


	/**
	 * Generates a temporary ID for the next new collection.
	 *
	 * @return   A decrementing temporary collection ID.
	 */
	public static synchronized String getNextTempCollectionID()
	{
		// Post-decrement: the first call returns "-1", the next "-2", and so on. The counter is
		// static, so IDs are unique across every collection in this JVM, and synchronized keeps
		// two callers from getting the same value.
		return (TEMP_COLLECTION_ID--) + "";
	}


	/**
	 * Given an Id, is it temporary or real.
	 *
	 * @param ID  The ID
	 * @return    True if temporary, false otherwise.
	 */
	public static boolean isTempID(long ID)
	{
		return ID <= 0;
	}


	/**
	 * Indicates if a collection permission is in a given set of settings.
	 *
	 * @param settings    The set of settings (OR'd perms).
	 * @param permission  The permission.
	 * @return        True if the permission has been set, false otherwise.
	 */
	public static boolean hasPermissionSetting(int settings, int permission)
	{
		// Every bit of permission must be present; for example settings 5 with permission 3 gives
		// 5 & 3 = 1, which is not 3, so the check fails.
		return (settings & permission) == permission;
	}


	/**
	 * Get the permission settings from a Map. The value it contains must be Booleans and the
	 * <code>Integer</code> keys are the permissions they turn on or off.
	 *
	 * @param settings  Map of <code>Integer</code> permissions to <code>Boolean</code> values.
	 * @return          The OR'd permissions whose values are true.
	 */
	public static int getPermissionSettings(Map settings)
	{
		// A null or empty map gives 0, meaning no permissions.
		int ret = 0;

		if(settings != null)
		{
			for(Iterator iter = settings.entrySet().iterator(); iter.hasNext(); )
			{
				Map.Entry ent = (Map.Entry)iter.next();

				// Values must be Booleans and keys Integers; any other type throws
				// ClassCastException, and a null value throws NullPointerException.
				if(((Boolean)ent.getValue()).booleanValue())
				{
					// Keys are OR'd, so {PRIV_READ=true, PRIV_DELETE=true} gives 1 | 5 = 5.
					ret |= ((Integer)ent.getKey()).intValue();
				}
			}
		}

		return ret;
	}


	//protected
	protected List thumbnails = new Vector(0);
	protected Map mediaFilesMap = new HashMap();
	/**
	 * Per-collection counters for objects and media start at -1 and count down, so the IDs stay
	 * non-positive and isTempID treats them as temporary.
	 */
	protected long nextTempObjectID = -1;
	protected long nextTempMediaID = -1;
	/**
	 * Holds thumbnails and mediaFilesMap while they are nulled out by moveToTransient; it is not
	 * serialized.
	 */
	protected transient Map transientStore = null;


	/**
	 * Instantiates a <code>PersonalCollection</code> wrapping the given
	 * <code>TrinityCollectionInfo</code>.
	 *
	 * @param tci  The <code>TrinityCollectionInfo</code> to wrap.
	 */
	public PersonalCollection(TrinityCollectionInfo tci)
	{
		this.tci = tci;
	}


	/**
	 * Tests whether this collection has a given permission (PRIV_READ, PRIV_WRITE, etc...) for
	 * a given group (USER_GROUP_PRIVS or NON_USER_GROUP_PRIVS).
	 *
	 * @param group  The group to check, either USER_GROUP_PRIVS or NON_USER_GROUP_PRIVS.
	 * @param perm   The permission to check, one of PRIV_READ, PRIV_WRITE, etc..
	 * @return       True if it has the permission for the group, false otherwise.
	 */
	public boolean hasPermission(int group, int perm)
	{
		if(group == USER_GROUP_PRIVS)
		{
			return PersonalCollection.hasPermissionSetting(tci.getPcUsrGrpMemberPrivs(), perm);
		}
		else if(group == NON_USER_GROUP_PRIVS)
		{
			return PersonalCollection.hasPermissionSetting(tci.getPcNonUsrGrpMemberPrivs(), perm);
		}

		// Any group value other than the two constants has no permissions.
		return false;
	}


	/**
	 * Sets permissons for a given group.
	 *
	 * @param group  The group to set the permissions for USER_GROUP_PRIVS or NON_USER_GROUP_PRIVS.
	 * @param map    A Map of Boolean values for Integer keys that represent different permissions.
	 */
	public void setPermissions(int group, Map map)
	{
		if(map != null)
		{
			// A null map leaves existing permissions unchanged, while an empty map clears them to
			// 0.
			int perms = PersonalCollection.getPermissionSettings(map);

			if(group == USER_GROUP_PRIVS)
			{
				tci.setPcUsrGrpMemberPrivs(perms);
			}
			else if(group == NON_USER_GROUP_PRIVS)
			{
				tci.setPcNonUsrGrpMemberPrivs(perms);
			}
		}
	}


	/**
	 * PersonalCollections do not have standard names, they return null.
	 *
	 * @return  null.
	 */
	public String getStandardName()
	{
		return null;
	}


	/**
	 * Gets the <code>TrinityCollectionInfo</code> object that is wrapped by this
	 * <code>PersonalCollection</code>.
	 *
	 * @return  The <code>TrinityCollectionInfo</code> object.
	 */
	public TrinityCollectionInfo getTci()
	{
		return tci;
	}


	/**
	 * Gets the name of the collection.
	 *
	 * @return  The collection name.
	 */
	public String getCollectionName()
	{
		return tci.getCollectionName();
	}


	/**
	 * Accesses List of thumbnails indirectly through a getter.
	 *
	 * @return  A list of thumbnails for this collection.
	 */
	public List getThumbnails()
	{
		return thumbnails;
	}


	/**
	 * Gets an <code>InsightSmartClientResults</code> object that is a summary for
	 * a given <code>objectID</code>.
	 *
	 * @param objectID  The ID of the thumbnail to fetch.
	 * @return      The <code>InsightSmartClientResults</code> object that represents the
	 * thumbnail.
	 */
	public InsightSmartClientResults getThumbnail(long objectID)
	{
		//linear search
		for(int i = 0; thumbnails != null && i < thumbnails.size(); i++)
		{
			InsightSmartClientResults isrr = (InsightSmartClientResults)thumbnails.get(i);

			// Returns the first match only; if duplicate object IDs exist, the later ones are
			// never found.
			if(isrr.objectID == objectID)
			{
				return isrr;
			}
		}

		return null;
	}


	/**
	 * Gets a list of <code>ImageFile</code> objects that store the information
	 * for all the media files associated with this thumbnail and media ID.
	 *
	 * @param mediaID  The ID of the media file.
	 * @return     <code>List</code> of <code>ImageFile</code>'s that reprsent the
	 * collection of media/thumbnails associated with the provided media ID.
	 */
	public List getMediaFiles(long mediaID)
	{
		List rv = (List)mediaFilesMap.get(new Long(mediaID));

		if(rv == null)
		{
			// When nothing is stored, a new empty list is returned that is not placed in the map,
			// so adding to it has no effect on the collection.
			rv = new Vector(0);
		}

		return rv;
	}


	/**
	 * If true, then on submission of this PC to Insight, the media for this PC should be
	 * uploaded to the Insight server.  If false, then the imageMap/Insight will not upload.
	 *
	 * @return  True if the media associated with this collection must be uploaded to the
	 * Insight server, false otherwise.
	 */
	public boolean getUploadMediaToServer()
	{
		return true;
	}


	/**
	 * Replaces the <code>TrinityCollectionInfo</code> subobject inside this
	 * <code>PersonalCollection</code> object.
	 *
	 * @param tci  The <code>TrinityCollectionInfo</code> to be embedded.
	 */
	public void setTci(TrinityCollectionInfo tci)
	{
		this.tci = tci;
	}


	/**
	 * Not needed for <code>PersonalCollection</code> since this attribute is not 
	 * used for securing <code>PersonalCollection</code> objects.
	 *
	 * @param sn  The standard name to use for the collection.
	 */
	public void setStandardName(String sn)
	{
	}


	/**
	 * Sets the name of the collection.
	 *
	 * @param cn  The name to use for the collection.
	 */
	public void setCollectionName(String cn)
	{
		tci.setCollectionName(cn);
	}


	/**
	 * Sets the ID of this collection.  Both the collection ID and the
	 * VCID fields of the TrinityCollectionInfo object are set to this
	 * value.
	 * 
	 * @param collID  The ID to use for the collection.
	 */
	public void setCollectionID(String collID)
	{
		tci.setCollectionID(collID);
		// Both IDs are set together so that getVCID keeps matching getCollectionID.
		tci.setVCID(collID);
	}


	/**
	 * Has no effect; media of a <code>PersonalCollection</code> is always uploaded to
	 * the Insight server.
	 *
	 * @param upload  Ignored.
	 */
	public void setUploadMediaToServer(boolean upload)
	{
	}


	/**
	 * Adds an <code>InsightSmartClientResults</code> thumbnail to the collection.
	 *
	 * @param isrr  The <code>InsightSmartClientResults</code> object to be added as a
	 * thumbnail in this collection.
	 */
	public InsightSmartClientResults addThumbnail(InsightSmartClientResults isrr)
	{
		if(isrr != null)
		{
			// The thumbnail is linked back to this collection before it is stored.
			isrr.setCollectionKey(this);
			thumbnails.add(isrr);
		}

		return isrr;
	}


	/**
	 * Removes the thumbnail for the matching object ID from the collection.
	 * 
	 * @param objectID  ID of the <code>InsightObject</code> to remove.
	 * @return      true unless an exception occurred, else false.
	 */
	public boolean deleteThumbnail(long objectID)
	{
		try
		{
			InsightSmartClientResults isrr = getThumbnail(objectID);
			// A missing thumbnail gives null here, which is then passed to remove, so the method
			// still returns true.
			thumbnails.remove(isrr);

			return true;
		}
		catch(Exception e)
		{
			debugOut("Exception in deleteThumbnail() " + InsightUtilities.getStackTrace(e));

			return false;
		}
	}


	/**
	 * Indexes a List of <code>ImageFile</code> objects into the media files map.
	 *
	 * @param v  The <code>List</code> to index by the media ID.
	 */
	public void addMediaFiles(List v)
	{
		if(v != null && v.size() > 0)
		{
			// The whole list is indexed under the imageID of its first element; the other elements
			// are not checked.
			addMediaFiles(((ImageFile)v.get(0)).imageID, v);
		}
	}


	/**
	 * Adds the list of media files to the collection, using the argument
	 * media ID for indexing them.
	 * 
	 * @param mediaID  ID of the set of media files
	 * @param v    List of media files
	 */
	public void addMediaFiles(long mediaID, List v)
	{
		if(v != null)
		{
			// Replaces any list already stored under this ID. A null list is ignored rather than
			// removing the entry.
			mediaFilesMap.put(new Long(mediaID), v);
		}
	}


	/**
	 * Removes media files for the given id.
	 * 
	 * @param mediaID  Identifier associated with the list of media files that are
	 * to be removed from the collection.
	 */
	public void removeMediaFiles(long mediaID)
	{
		mediaFilesMap.remove(new Long(mediaID));
	}


	/**
	 * Generates a ID for the next <code>InsightObject</code>.
	 *
	 * @return   - A decrementing <code>InsightObject</code> ID.
	 */
	public synchronized long getNextTempObjectID()
	{
		return nextTempObjectID--;
	}


	/**
	 * Generates an ID for the next <code>ImageFile</code>.
	 *
	 * @return  A decrementing <code>ImageFile</code> ID.
	 */
	public synchronized long getNextTempMediaID()
	{
		return nextTempMediaID--;
	}


	/**
	 * Switches the ID associated with the set of media files and the matching
	 * ID of the associated thumbnail.  The old ID will no longer be used.
	 * 
	 * @param oldID  The old identifier.
	 * @param mediaID    The new ID to use.
	 */
	public void changeMediaID(long oldID, long mediaID)
	{
		// If oldID has no entry, v is an empty unstored list, and it becomes stored under mediaID
		// below.
		List v = getMediaFiles(oldID);

		for(int i = 0; v != null && i < v.size(); i++)
		{
			((ImageFile)v.get(i)).imageID = mediaID;
		}

		//for each thumbnail, link to the new media
		for(int i = 0; thumbnails != null && i < thumbnails.size(); i++)
		{
			InsightSmartClientResults isrr = (InsightSmartClientResults)thumbnails.get(i);

			if(isrr.imageID == oldID)
			{
				isrr.imageID = mediaID;
			}
		}

		// The old key must be removed before the new one is added; if oldID equals mediaID, the
		// reverse order would drop the list entirely.
		removeMediaFiles(oldID);
		addMediaFiles(mediaID, v);
	}


	/**
	 * Make it so an <code>InsightObject</code> has a new ID.  The old ID will
	 * no longer be used.
	 * 
	 * @param oldID  The old ID to change.
	 * @param objectID  The <code>InsightObject</code> ID to use instead.
	 */
	public void changeObjectID(long oldID, long objectID)
	{
		InsightSmartClientResults isrr = getThumbnail(oldID);

		if(isrr != null)
		{
			isrr.objectID = objectID;
		}
	}


	/**
	 * Makes it so <code>ImageFile</code> objects that were once in oldPath are
	 * now in newPath.
	 * 
	 * @param oldPath  Old path for this collection.
	 * @param newPath  New path for this collection.
	 * @return     true if successful, else false.
	 */
	public boolean updateMediaLocations(String oldPath, String newPath)
	{
		boolean rv = true;

		try
		{
			//update images to new paths first
			Object vals[] = mediaFilesMap.values().toArray();

			for(int i = 0; vals != null && i < vals.length; i++)
			{
				List iflist = (List)vals[i];

				for(int q = 0; iflist != null && q < iflist.size(); q++)
				{
					ImageFile iff = (ImageFile)iflist.get(q);

					// The prefix is swapped, for example old "/a" and new "/b" turn "/a/x.jpg"
					// into concatFilepath("/b", "/x.jpg"). A null URL throws an exception; that
					// exception is caught below, so any entries updated before it keep their new
					// paths.
					if(iff.URL.startsWith(oldPath))
					{
						iff.URL = InsightUtilities.concatFilepath(newPath,
							iff.URL.substring(oldPath.length()));
					}
				}
			}

			//now update thumbnails
			for(int i = 0; thumbnails != null && i < thumbnails.size(); i++)
			{
				InsightSmartClientResults isrr = (InsightSmartClientResults)thumbnails.get(i);

				if(isrr.thumbnailURL.startsWith(oldPath))
				{
					isrr.thumbnailURL = InsightUtilities.concatFilepath(newPath,
						isrr.thumbnailURL.substring(oldPath.length()));
				}
			}
		}
		catch(Exception e)
		{
			// Calling this after moveToTransient, while the fields are null, lands here for the
			// map and returns false.
			debugOut("Exception in updateMediaLocations(): \n" + InsightUtilities.getStackTrace(e));
			rv = false;
		}

		return rv;
	}


	/**
	 * Moves collection data that should not be encoded when this colleciton is
	 * passed/persisted to a transient <code>Map</code>.
	 */
	public void moveToTransient()
	{
		if(transientStore == null)
		{
			transientStore = new HashMap();
		}

		// Clearing first keeps data from an earlier move from surviving in the store.
		transientStore.clear();

		transientStore.put("thumbnails", thumbnails);
		transientStore.put("mediaFilesMap", mediaFilesMap);

		// With these fields null, getMediaFiles and addMediaFiles throw until restoreFromTransient
		// is called.
		thumbnails = null;
		mediaFilesMap = null;
	}


	/**
	 * Moves transient data back to <code>thumbnails</code> and
	 * <code>mediaFilesMap</code> from a <code>transientStore</code>.
	 */
	public void restoreFromTransient()
	{
		if(transientStore != null)
		{
			// The store is not cleared after restoring, so it keeps references to the same lists.
			thumbnails = (List)transientStore.get("thumbnails");
			mediaFilesMap = (Map)transientStore.get("mediaFilesMap");
		}
	}


	/**
	 * Gets the institution ID for this collection.
	 *
	 * @return  The institution ID.
	 */
	public String getInstitutionID()
	{
		return tci.getInstitutionID();
	}


	/**
	 * Gets the collection ID for this collection.
	 *
	 * @return  The collection ID.
	 */
	public String getCollectionID()
	{
		return tci.getCollectionID();
	}


	/**
	 * Get the Virtual ID for this collection.  The VCID should be the same as the collection ID.
	 *
	 * @return  The Virtual ID.
	 */
	public String getVCID()
	{
		return tci.getVCID();
	}


	/**
	 * Converts this <code>PersonalCollection</code> object to a <code>String</code> for data
	 * persistence or communication.
	 *
	 * @return  A <code>String</code> representation of the <code>PersonalCollection</code> object.
	 */
	public String toKeyString()
	{
		return CollectionKeyWrapper.toKeyString(this);
	}
}
