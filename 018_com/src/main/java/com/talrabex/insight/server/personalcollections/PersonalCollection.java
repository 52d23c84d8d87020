package com.talrabex.insight.server.personalcollections;

import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.InsightSmartClientResults;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.TrinityCollectionInfo;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

//=================
// PersonalCollection
//=================
public class PersonalCollection implements CollectionKey, Serializable
{
    static final long serialVersionUID = 6500533925888240942L;

    /** Use this int to get the privileges setting for other User Groups. */
    public static final int USER_GROUP_PRIVS = 0;

    /** Use this int to get the default privileges settings for non-User-Group members. */
    public static final int NON_USER_GROUP_PRIVS = 1;

    /** Use this int as a bit mask to see if the allowRead setting is true or false. */
    public static final int PRIV_READ = 1; // 0x001

    /** Use this int as a bit mask to see if the allowWrite setting(s) is true or false (Update OR Add assets). */
    public static final int PRIV_WRITE = 3; // 011

    /** Use this int as a bit mask to see if the allowDelete setting(s) is true or false (Remove assets OR Delete). */
    public static final int PRIV_DELETE = 5; // 101

    //domain members

    /** Records the next available temprary id for this PersonalCollection. */
    private static int TEMP_COLLECTION_ID = -1;

    /**
    * The TrinityCollectionInfo object associated with the PersonalCollection.
    * @serial
    */
    protected TrinityCollectionInfo tci;

    /** The thumbnail results associated with the PersonalCollection. */
    protected List thumbnails;

    /**
    * A Map of media IDs to lists of ImageFiles that represent related media assets.
    * @serial
    */
    protected Map mediaFilesMap;

    /** Records the next available object id for this PersonalCollection. */
    protected long nextTempObjectID;

    /** Records the next available media id for this PersonalCollection. */
    protected long nextTempMediaID;

    /**
     * Used by <code>moveToTransient</code> and <code>restoreFromTransient</code> to
     * store temporary information.
     */
    protected transient Map transientStore;


    //==========
    // debugOut
    //==========
    /** Writes out a message at debug level 3. */
    public static void debugOut(String message)
    {
        debugOut(message, Debug.HIGH);
    }


    //==========
    // debugOut
    //==========
    /**Writes out messages to the debugLevel specified with 'debugLevel'.*/
    public static void debugOut(String message, int debugLevel)
    {
        Debug.debugOut("PersonalCollection: " + message, debugLevel);
    }


    //===================
    // isTempCollectionID
    //===================
    /** Determines if the String is a temporary CollectionID or not. */
    public static boolean isTempCollectionID(String sID)
    {
        try
        {
            // Text that is not a plain integer, including null and the empty string, is reported
            // as not temporary. For example, "abc" gives false and "-3" gives true.
            return isTempCollectionID(
                Integer.parseInt(sID));
        }
        catch (Exception exc)
        {
            return false;
        }
    }


    //===================
    // isTempCollectionID
    //===================
    /** Determines if the int is a temporary CollectionID or not. */
    public static boolean isTempCollectionID(int id)
    {
        // should be an id less than or equal to zero
        return id <= 0;
    }


    //========================
    // getNextTempCollectionID
    //========================
    /** Return the next avaliable temporary id. */
    public static synchronized String getNextTempCollectionID()
    {
        // Returns the current value, then decrements, so the first id handed out is "-1", then
        // "-2", and so on. The counter is static and shared by every instance in this JVM. It is
        // not serialized, so it starts again at -1 after a restart.
        return (TEMP_COLLECTION_ID--) + "";
    }


    //========
    // isTempID
    //========
    /** Determines is a long is part of a collection of temporary identifiers or not. */
    public static boolean isTempID(long id)
    {
        // should be an id less than or equal to zero
        return id <= 0;
    }


    //=====================
    // hasPermissionSetting
    //=====================
    /**
     * Given an int containing the flags for each permission setting, determines if the
     * permission setting for the supplied integer mask is turned on.
     */
    public static boolean hasPermissionSetting(int privs, int permissionMask)
    {
        // All bits of the mask must be set, not just any one of them. PRIV_WRITE (3) needs bits 1
        // and 2, so privs 1 fails the check and privs 3 passes. PRIV_DELETE (5) needs bits 1 and
        // 4, so privs 4 alone fails.
        return (privs & permissionMask) == permissionMask;
    }


    //=====================
    // getPermissionSettings
    //=====================
    /**
     * Given an map of mask/boolean pairs, returns an int containing the flags for each
     * permission setting.
     */
    public static int getPermissionSettings(Map privSettings)
    {
        int privs = 0;

        if (privSettings != null)
        {
            for (Iterator itr = privSettings.entrySet().iterator(); itr.hasNext(); )
            {
                Map.Entry entry = (Map.Entry)itr.next();

                // Each value must be a Boolean and each key an Integer, or a ClassCastException is
                // thrown. A null value throws a NullPointerException. A false entry never clears
                // bits that another true entry has set.
                if (((Boolean)entry.getValue()).booleanValue())
                {
                    // Masks are ORed together, so {PRIV_WRITE=true, PRIV_DELETE=true} gives 3|5 =
                    // 7. Because both masks contain bit 1, setting either one also grants
                    // PRIV_READ.
                    privs |= ((Integer)entry.getKey()).intValue();
                }
            }
        }

        return privs;
    }


    //==============
    // PersonalCollection
    //==============
    /** This constructor takes in a TrinityCollectionInfo object. */
    public PersonalCollection(TrinityCollectionInfo tci)
    {
        // The ids start at -1, so the first temporary object or media id is already negative and
        // isTempID treats it as temporary.
        this.thumbnails = new Vector(0);
        this.mediaFilesMap = new HashMap();
        this.nextTempObjectID = -1;
        this.nextTempMediaID = -1;
        this.transientStore = null;

        this.tci = tci;
    }


    //===============
    // hasPermission
    //===============
    /**
     * This method determines whether the given privilege group has the permission.
     * @param privForGroup The privilege-For-Group integer constant, USER_GROUP_PRIVS or NON_USER_GROUP_PRIVS.
     * @param permissionMask The requested privilege constant.
     * @return True if the group has the permission.
     * @see com.talrabex.insight.server.personalcollections.PersonalCollection#PRIV_READ
     * @see com.talrabex.insight.server.personalcollections.PersonalCollection#PRIV_WRITE
     * @see com.talrabex.insight.server.personalcollections.PersonalCollection#PRIV_DELETE
     */
    public boolean hasPermission(int privForGroup, int permissionMask)
    {
        // Only one of NON_USER_GROUP_PRIVS and USER_GROUP_PRIVS can be 'requested' per method call
        if (privForGroup == USER_GROUP_PRIVS)
        {
            return hasPermissionSetting(tci.getPcUsrGrpMemberPrivs(), permissionMask);
        }
        else if (privForGroup == NON_USER_GROUP_PRIVS)
        {
            return hasPermissionSetting(tci.getPcNonUsrGrpMemberPrivs(), permissionMask);
        }

        // Any group value other than the two constants gets no permissions. This method never
        // throws for such a value.
        return false; // invalid privForGroup supplied
    }


    //================
    // setPermissions
    //================
    /**
     * This method sets the supplied privileges (passed in as a Map of Integer masks to
     * Booleans) for the given privilege group.
     * @param privForGroup The privilege-For-Group integer constant, USER_GROUP_PRIVS or NON_USER_GROUP_PRIVS.
     * @param privSettings A Map of privilege integers and Booleans.
     * @see #hasPermission(int, int)
     * @see com.talrabex.insight.server.personalcollections.PersonalCollection#PRIV_READ
     * @see com.talrabex.insight.server.personalcollections.PersonalCollection#PRIV_WRITE
     * @see com.talrabex.insight.server.personalcollections.PersonalCollection#PRIV_DELETE
     */
    public void setPermissions(int privForGroup, Map privSettings)
    {
        // A null map leaves the stored privileges unchanged; it does not reset them to 0. An
        // unknown group is silently ignored.
        if (privSettings != null)
        {
            // returns the final integer value of the permission settings being passed
            // in as a Map of Integer/Boolean pairs
            int privs = getPermissionSettings(privSettings);

            if (privForGroup == USER_GROUP_PRIVS)
            {
                tci.setPcUsrGrpMemberPrivs(privs);
            }
            else if (privForGroup == NON_USER_GROUP_PRIVS)
            {
                tci.setPcNonUsrGrpMemberPrivs(privs);
            }
        }
    }


    //===============
    // getStandardName
    //===============
    /** Returns the standard name of the collection; always null here. */
    public String getStandardName()
    {
        return null;
    }


    //=========
    // getTci
    //=========
    /** Accessor method for the internal TrinityCollectionInfo object. */
    public TrinityCollectionInfo getTci()
    {
        return this.tci;
    }


    //================
    // getCollectionName
    //================
    /** Accessor method for the PersonalCollection's name. */
    public String getCollectionName()
    {
        return this.tci.getCollectionName();
    }


    //===============
    // getThumbnails
    //===============
    /** Accessor method for the thumbnails for the PersonalCollection. */
    public List getThumbnails()
    {
        return this.thumbnails;
    }


    //===============
    // getThumbnail
    //===============
    /** Returns the SmartClientResults with the same ObjectID param. */
    public InsightSmartClientResults getThumbnail(long objectID)
    {
        // The null check on thumbnails covers the time between moveToTransient and
        // restoreFromTransient, when the list is null. The search is linear and returns the first
        // match only.
        for (int i = 0; (this.thumbnails != null) && (i < this.thumbnails.size()); i++)
        {
            InsightSmartClientResults iscr = (InsightSmartClientResults)this.thumbnails.get(i);

            if (iscr.objectID == objectID)
            {
                return iscr;
            }
        }

        return null;
    }


    //===============
    // getMediaFiles
    //===============
    /** Accessor method for the list of media files for the given media ID; empty if none. */
    public List getMediaFiles(long mediaID)
    {
        // The empty Vector is a new list that is not stored in the map, so adding to it does not
        // change this collection.
        List mediaFiles = (List)this.mediaFilesMap.get(new Long(mediaID));
        if (mediaFiles == null)
        {
            mediaFiles = new Vector(0);
        }

        return mediaFiles;
    }


    //=========================
    // getUploadMediaToServer
    //=========================
    /** Accessor method for the boolean indicating whether to load the client's media to the server or not. */
    public boolean getUploadMediaToServer()
    {
        return true;
    }


    //============
    // setTci
    //============
    /** Accessor method for the internal TrinityCollectionInfo object. */
    public void setTci(TrinityCollectionInfo tci)
    {
        this.tci = tci;
    }


    //===================
    // setStandardName
    //===================
    /** Empty method; this class holds no standard name. */
    public void setStandardName(String stdName)
    {
    }


    //====================
    // setCollectionName
    //====================
    /** Accessor method for the PersonalCollection's name. */
    public void setCollectionName(String name)
    {
        this.tci.setCollectionName(name);
    }


    //====================
    // setCollectionID
    //====================
    /** Sets both the CollectionID and the VCID of the TCI to the given id. */
    public void setCollectionID(String id)
    {
        this.tci.setCollectionID(id);
        // The VCID is kept the same as the collection id for personal collections.
        this.tci.setVCID(id);
    }


    //==================
    // setUploadMediaToServer
    //==================
    /** Empty method; uploading media to the server is always on here. */
    public void setUploadMediaToServer(boolean uploadMedia)
    {
    }


    //===============
    // addThumbnail
    //===============
    /** Adds the given thumbnail result to the PersonalCollection. */
    public InsightSmartClientResults addThumbnail(InsightSmartClientResults thumbnail)
    {
        if (thumbnail != null)
        {
            // Each thumbnail gets a reference back to this collection, so it takes its collection
            // keys from here.
            thumbnail.setCollectionKey(this); // (reference to this PC)
            this.thumbnails.add(thumbnail);
        }

        return thumbnail;
    }


    //===============
    // deleteThumbnail
    //===============
    /**
    * This method deletes the thumbnail with the same objectID param.
    * Return true if object was deleted, false if there was an error.
    */
    public boolean deleteThumbnail(long objectID)
    {
        try
        {
            InsightSmartClientResults iscr = getThumbnail(objectID);
            // If no thumbnail matches, remove(null) removes nothing and the method still returns
            // true. A false result only comes from an exception, such as thumbnails being null
            // while the data sits in the transient store.
            this.thumbnails.remove(iscr);

            return true;
        }
        catch (Exception e)
        {
            debugOut("Exception in deleteThumbnail() " + InsightUtilities.getStackTrace(e));
            return false;
        }
    }


    //===============
    // addMediaFiles
    //===============
    /** Adds the given list of media files to the PersonalCollection. */
    public void addMediaFiles(List mediaFiles)
    {
        // do nothing if there are no files to add
        if (mediaFiles != null && mediaFiles.size() > 0)
        {
            // the list is keyed by the imageID of its first file
            addMediaFiles(((ImageFile)mediaFiles.get(0)).imageID, mediaFiles);
        }
    }


    //===============
    // addMediaFiles
    //===============
    /** Adds the given list of media files of the specified media ID to the PersonalCollection. */
    public void addMediaFiles(long mediaID, List mediaFiles)
    {
        if (mediaFiles != null)
        {
            // An existing list under the same id is replaced, not merged. The list is stored by
            // reference, so later changes made by the caller are visible here.
            this.mediaFilesMap.put(new Long(mediaID), mediaFiles);
        }
    }


    //==================
    // removeMediaFiles
    //==================
    /** Removes the list of media files of the specified media ID from the PersonalCollection. */
    public void removeMediaFiles(long mediaID)
    {
        this.mediaFilesMap.remove(new Long(mediaID));
    }



    //=====================
    // getNextTempObjectID
    //=====================
    /** Get the next available negative object id and decrement in preparation for the next object. */
    public synchronized long getNextTempObjectID()
    {
        return this.nextTempObjectID--;
    }


    //=================
    // getNextTempMediaID
    //=================
    /** Get the next available negative media id and decrement in preparation for the next media file. */
    public synchronized long getNextTempMediaID()
    {
        return this.nextTempMediaID--;
    }


    //=================
    // changeMediaID
    //=================
    /** Change the current mediaID to be the newMediaID. */
    public void changeMediaID(long mediaID, long newMediaID)
    {
        // This list is the stored list, or a fresh empty one when the id is unknown. In the empty
        // case, the method still maps newMediaID to an empty list.
        List mediaFiles = getMediaFiles(mediaID);
        for (int i = 0; (mediaFiles != null) && (i < mediaFiles.size()); i++)
        {
            ((ImageFile)mediaFiles.get(i)).imageID = newMediaID;
        }

        for (int i = 0; (this.thumbnails != null) && (i < this.thumbnails.size()); i++)
        {
            InsightSmartClientResults iscr = (InsightSmartClientResults)this.thumbnails.get(i);

            if (iscr.imageID == mediaID)
            {
                iscr.imageID = newMediaID;
            }
        }

        // The old key is removed before the new one is added. If newMediaID already had a list,
        // that list is overwritten.
        removeMediaFiles(mediaID);
        addMediaFiles(newMediaID, mediaFiles);
    }


    //=================
    // changeObjectID
    //=================
    /** Change the current objectID to be the newObjectID. */
    public void changeObjectID(long objectID, long newObjectID)
    {
        InsightSmartClientResults iscr = getThumbnail(objectID);
        if (iscr != null)
        {
            iscr.objectID = newObjectID;
        }
    }


    //=======================
    // updateMediaLocations
    //=======================
    /**
     * Given the old personal collection directory, updates the MLs with the new directory.
     * Return true if media locations were updated, false if there was an error.
     */
    public boolean updateMediaLocations(String currentPcDirectory, String newDirectory)
    {
        boolean success = true;

        try
        {
            Collection mediaFileLists = this.mediaFilesMap.values();
            Object[] mediaFileListArray = mediaFileLists.toArray();

            for (int i = 0; (mediaFileListArray != null) && (i < mediaFileListArray.length); i++)
            {
                List mediaFiles = (List)mediaFileListArray[i];
                for (int j = 0; (mediaFiles != null) && (j < mediaFiles.size()); j++)
                {
                    ImageFile iFile = (ImageFile)mediaFiles.get(j);

                    // only update the filepath if it starts with currentPcDirectory
                    if (iFile.URL.startsWith(currentPcDirectory))
                    {
                        iFile.URL = InsightUtilities.concatFilepath(
                            newDirectory,
                            iFile.URL.substring(currentPcDirectory.length()));
                    }
                }
            }

            for (int i = 0; (this.thumbnails != null) && (i < this.thumbnails.size()); i++)
            {
                InsightSmartClientResults iscr = (InsightSmartClientResults)this.thumbnails.get(i);

                if (iscr.thumbnailURL.startsWith(currentPcDirectory))
                {
                    iscr.thumbnailURL = InsightUtilities.concatFilepath(
                        newDirectory,
                        iscr.thumbnailURL.substring(currentPcDirectory.length()));
                }
            }
        }
        catch (Exception e)
        {
            debugOut("Exception in updateMediaLocations(): \n" + InsightUtilities.getStackTrace(e));
            success = false;
        }

        return success;
    }


    //==================
    // moveToTransient
    //==================
    /**
     * Moves collection information, such as thumbnails and media files, into the
     * transient store so that it is not serialized with this PersonalCollection.
     */
    public void moveToTransient()
    {
        if (this.transientStore == null)
        {
            this.transientStore = new HashMap();
        }

        // Any earlier contents of the store are cleared first. This means calling this method
        // twice loses the saved data, because the second call stores the nulls left by the first
        // call.
        this.transientStore.clear();

        this.transientStore.put("thumbnails", this.thumbnails);
        this.transientStore.put("mediaFilesMap", this.mediaFilesMap);

        // Thumbnails and the media map are set to null so that serialization skips them. Until
        // restoreFromTransient runs, methods that use them directly, such as addThumbnail and
        // getMediaFiles, will throw.
        this.thumbnails = null;
        this.mediaFilesMap = null;
    }


    //======================
    // restoreFromTransient
    //======================
    /**
     * Restores information that was previously moved into the transient store using
     * {@link #moveToTransient()}.
     */
    public void restoreFromTransient()
    {
        // After deserialization the transient store is null, so this method does nothing and the
        // fields stay as they were read.
        if (this.transientStore != null)
        {
            this.thumbnails = (List)this.transientStore.get("thumbnails");
            this.mediaFilesMap = (Map)this.transientStore.get("mediaFilesMap");
        }
    }


    //==================
    // getInstitutionID
    //==================
    /** Returns the InstitutionID of this CollectionKey. */
    public String getInstitutionID()
    {
        return this.tci.getInstitutionID();
    }


    //==================
    // getCollectionID
    //==================
    /** Returns the CollectionID of this CollectionKey. */
    public String getCollectionID()
    {
        return this.tci.getCollectionID();
    }


    //=========
    // getVCID
    //=========
    /** Returns the VirtualCollectionID of this CollectionKey. */
    public String getVCID()
    {
        return this.tci.getVCID();
    }

    //==============
    // toKeyString
    //==============
    /** Returns the key string of this CollectionKey. */
    public String toKeyString()
    {
        return CollectionKeyWrapper.toKeyString(this);
    }
}
