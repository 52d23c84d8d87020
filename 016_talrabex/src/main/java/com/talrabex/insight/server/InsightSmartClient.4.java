package com.talrabex.insight.server;

import com.talrabex.insight.server.mvi.MultiviewImageSeries;
import com.talrabex.insight.server.presentation.ImageSeries;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
* InsightSmartClient is a client implementation for the smart client
*
**/
public class InsightSmartClient implements InsightServicerCommands
{
    /**
     * Connections to the servicers; newGroup asks every entry in this order, while the other
     * methods pick one through getCollectionConnection.
     */
    protected Vector collectionConnections = new Vector(1);

    /**
     * Compares the values stored under key in two tables. Returns false when either table or the
     * key is null, and true when neither table holds the key. Example: {a=1} and {a=1} give true,
     * {a=1} and {} give false, {} and {} give true.
     */
    public boolean propertiesEqual(Hashtable prop1, Hashtable prop2, String key)
    {
        boolean isEqual = false;
        // Hashtable.get throws on a null key, so the key is checked before any lookup.
        if (prop1 != null && prop2 != null && key != null)
        {
             // A Hashtable cannot store null values, so null here means the key is absent from
             // both tables.
             if ((prop1.get(key) == null) && (prop2.get(key) == null))
             {
                 isEqual = true;
             }
             else if ((prop1.get(key) != null) && (prop2.get(key) != null))
             {
                 isEqual = (prop1.get(key)).equals(prop2.get(key));
             }
             else
             {
                 isEqual = false;
             }
        }
        return isEqual;
    }

    /** Delete a vocabulary value from a collection.
    * @param fieldTableName the name of the table in which the field resides
    * @param fieldName the name of the field (e.g. the vocabulary type)
    * @param value the vocabulary value to delete
    * @param ck the collection key
    * @see #addVocabulary
    * @see #getVocabulary
    */
    public void removeVocabulary(String fieldTableName, String fieldName, String value, CollectionKey ck)
    {
        debugOut("Removing vocabulary \"" + value + "\" from " + fieldTableName + "." + fieldName);

        try
        {
            // Every request follows the same steps: find the connection, build the request, write
            // and flush, then optionally wait and read one reply. A null connection makes cc.tci
            // throw; the exception is only logged and the method returns its default.
            CollectionConnection cc = getCollectionConnection(ck);
            InsightRequest ir = InsightRequest.newRequest(28,
                                                          cc.tci, getLocalAddress());
            ir.addObjectParam("TABLE_NAME", fieldTableName);
            ir.addObjectParam("FIELD_NAME", fieldName);
            ir.addObjectParam("VALUE", value);

            // No reply is read, so the caller is never told whether the server removed the value.
            cc.oos.writeObject(ir);
            cc.oos.flush();
        }
        catch (Exception e)
        {
            debugOut("Exception in removeVocabulary(): " + e, 2);
        }

    }

    /** Add a new vocabulary value to a collection.
    * @param fieldTableName the name of the table in which the field resides
    * @param fieldName the name of the field (e.g. the vocabulary type)
    * @param value the new vocabulary value
    * @param ck the collection key
    * @see #removeVocabulary
    * @see #getVocabulary
    */
    public void addVocabulary(String fieldTableName, String fieldName, String value, CollectionKey ck)
    {
        debugOut("Adding vocabulary \"" + value + "\" to " + fieldTableName + "." + fieldName);

        try
        {
            CollectionConnection cc = getCollectionConnection(ck);
            InsightRequest ir = InsightRequest.newRequest(27,
                                                          cc.tci, getLocalAddress());
            ir.addObjectParam("TABLE_NAME", fieldTableName);
            ir.addObjectParam("FIELD_NAME", fieldName);
            ir.addObjectParam("VALUE", value);

            // As in removeVocabulary, nothing is read back, so the outcome on the server is not
            // reported.
            cc.oos.writeObject(ir);
            cc.oos.flush();
        }
        catch (Exception e)
        {
            debugOut("Exception in addVocabulary(): " + e, 2);
        }
    }

    /** Get a list of vocabulary values set for a collection.
    * @param fieldTableName the name of the table in which the field resides
    * @param fieldName the name of the field (e.g. the vocabulary type)
    * @param ck the collection key
    * @return A Vector containing all vocabulary values in the collection.
    * @see #addVocabulary
    * @see #removeVocabulary
    */
    public Vector getVocabulary(String fieldTableName, String fieldName, CollectionKey ck)
    {
        debugOut("Getting vocabulary for " + fieldTableName + "." + fieldName);

        // Returned unchanged when no reply arrives or any step throws, so an empty vocabulary
        // cannot be told apart from a failed call.
        Vector ret = new Vector();

        try
        {
            CollectionConnection cc = getCollectionConnection(ck);
            InsightRequest ir = InsightRequest.newRequest(26,
                                                          cc.tci, getLocalAddress());
            ir.addObjectParam("TABLE_NAME", fieldTableName);
            ir.addObjectParam("FIELD_NAME", fieldName);

            cc.oos.writeObject(ir);
            // The flush pushes the buffered request out; without it the wait below could time out
            // on a reply the server never got the request for.
            cc.oos.flush();

            if (waitForInput(cc) > 0)
            {
                ret = (Vector)cc.ois.readObject();
            }
        }
        catch (Exception e)
        {
            debugOut("Exception in getVocabulary(): " + e, 2);
        }

        return ret;

    }

    /** Get all data for the specified object in a single call.
    * @param objectKey the key of the object to get data for.
    * @return An Object[] containing the full data for the given object, empty if none was received
    */
    public Object[] getObjectData(ObjectKey objectKey)
    {
        // This runs before the try block, so a null objectKey throws NullPointerException to the
        // caller instead of being logged and answered with the empty array.
        debugOut("Getting full object data for " + objectKey.getObjectID(), 3);
        // Zero-length array, returned when no reply arrives or any step throws.
        Object[] ret = new Object[0];

        try
        {
            CollectionConnection cc = getCollectionConnection(objectKey);
            InsightRequest ir = InsightRequest.newRequest(23,
                                                          cc.tci, getLocalAddress());
            ir.addLongParam("OBJECT_ID", objectKey.getObjectID());

            cc.oos.writeObject(ir);
            cc.oos.flush();

            if (waitForInput(cc) > 0)
                ret = (Object[])cc.ois.readObject();
        }
        catch (Exception e)
        {
            debugOut("Exception in getObjectData(): " + e, 2);
        }

        return ret;
    }

    /**
    * Add an object to the database in the collection given by the collection key.
    * @param fields the fields to add to the database
    * @param values the values for the given fields
    * @param key the collection key to add the object to
    * @return true if the server reported success
    */
    public boolean addObject(Field[] fields, String[] values, CollectionKey key)
    {
        debugOut("Add Object.");
        boolean ret = false;

        try
        {
            CollectionConnection cc = getCollectionConnection(key);
            InsightRequest ir = InsightRequest.newRequest(25,
                                                          cc.tci, getLocalAddress());
            // Collection name and VCID are taken from the connection's tci, not from key.
            ir.addStringParam("COLLECTION_NAME", cc.tci.getInitialGroupOpen());
            ir.addStringParam("VCID", cc.tci.getVCID());
            ir.addObjectParam("FIELDS", InsightUtilities.toVector(fields));
            ir.addObjectParam("VALUES", InsightUtilities.toVector(values));

            cc.oos.writeObject(ir);
            cc.oos.flush();

            // The reply is a primitive boolean read with readBoolean; false covers no reply, an
            // exception and a refusal alike.
            if (waitForInput(cc) > 0)
                ret = cc.ois.readBoolean();
        }
        catch (Exception e)
        {
            debugOut("Exception in addObject(): " + e, 2);
        }

        return ret;
    }

    /**
    * Edits an object in the database.
    * @param fields the fields to edit in the database
    * @param values the values for the given fields
    * @param key the object key for the row to edit
    * @return true if the server reported success
    */
    public boolean editObject(Field[] fields, String[] values, ObjectKey key)
    {
        debugOut("Edit Object.");
        boolean ret = false;

        try
        {
            CollectionConnection cc = getCollectionConnection(key);
            InsightRequest ir = InsightRequest.newRequest(24,
                                                          cc.tci, getLocalAddress());
            ir.addLongParam("OBJECT_ID", key.getObjectID());
            ir.addObjectParam("FIELDS", InsightUtilities.toVector(fields));
            ir.addObjectParam("VALUES", InsightUtilities.toVector(values));

            cc.oos.writeObject(ir);
            cc.oos.flush();

            if (waitForInput(cc) > 0)
                ret = cc.ois.readBoolean();
        }
        catch (Exception e)
        {
            debugOut("Exception in editObject(): " + e, 2);
        }

        return ret;
    }

    /**
    * Tell the servicer to add an image to the group
    * @param groupID the group to add the image to
    * @param mediaID the image to add to the group.
    * @param hasMVI true if this image has been flagged as having a mvi
    * @param hasMultiPage true if this image has multiple pages
    * @param absoluteOrder the position of the image in the group
    * @param key the collection key
    */
    public boolean addImage(int groupID, long mediaID, boolean hasMVI, boolean hasMultiPage, int absoluteOrder, CollectionKey key)
    {
        debugOut("Add Image: group = " + groupID + ", image = " + mediaID + ", hasMultiview = " + hasMVI);
        boolean ret = false;

        try
        {
            CollectionConnection cc = getCollectionConnection(key);
            InsightRequest ir = InsightRequest.newRequest(5,
                                                          cc.tci, getLocalAddress());
            ir.addIntegerParam("GROUP_ID", groupID);
            ir.addLongParam("MEDIA_ID", mediaID);
            ir.addBooleanParam("HAS_MVI", hasMVI);
            ir.addBooleanParam("HAS_MULTI_PAGE", hasMultiPage);
            ir.addIntegerParam("ABSOLUTE_ORDER", absoluteOrder);

            cc.oos.writeObject(ir);
            cc.oos.flush();

            if (waitForInput(cc) > 0)
                ret = cc.ois.readBoolean();
        }
        catch (Exception e)
        {
            debugOut("Exception in addImage(): " + e, 2);
        }

        return ret;
    }

    /**
     * Takes a Vector of Vectors of ImageToProcess objects, each inner Vector
     * grouped by VCID, and asks the server to create spaceholders for them.
     * @ param a Vector of Vectors of ImageToProcess objects
     * @ Return Vector holding, for each sent set, the set itself followed by
     * the server's Vector of failed loads when a reply was received; empty if
     * nothing was sent.
     */
    public Vector addImages(Vector images)
    {
        debugOut("in addImages()");
        //Go through each VCID
        Vector failedImages = new Vector();
        Vector thisVCIDs = null;
        CollectionConnection cc =null;
        InsightRequest ir = null;
        try
        {
            //If there are image objects
            if (images != null)
            {
                //Go through each vector of VCIDs
                for (int i = 0; i < images.size(); i++)
                {
                    // Each inner Vector must hold ImageToProcess objects of one VCID; its first
                    // element alone picks the connection for the whole set.
                    thisVCIDs = (Vector)images.get(i);
                    //Get all of the VCIDs's images from the connection
                    if (thisVCIDs!= null && thisVCIDs.size() > 0)
                    {
                        cc = getCollectionConnection(((ImageToProcess)thisVCIDs.get(0)));

                        //send the server a Vector of the ImageProcessing objects that have the
                        //same VCID as the vector containing them
                        if (cc!=null)
                        {
                            ir = InsightRequest.newRequest(79,cc.tci, getLocalAddress());
                            ir.addObjectParam("IMAGES", thisVCIDs);
                            cc.oos.writeObject(ir);
                            cc.oos.flush();
                            //add the set of images as the first portion of the
                            //return Vector to identify this set
                            failedImages.add(thisVCIDs);
                            //Get reference to its failed loads
                            if (waitForInput(cc) > 0)
                                failedImages.add((Vector)cc.ois.readObject());
                        }//Else skip this VCID because it is not connected
                    }//Else skip because nothing was added
                }//Check the next set of images
             }
        }
        catch(Exception e)
        {
            // An exception ends the loop; sets already handled stay in the result and later sets
            // are not sent.
            debugOut("Exception in addImages(): " + e, 2);
        }

        //Return a Vector containing the Vectors of failed postings
        return failedImages;
    }

    /**
    * Remove an image from a group
    */
    public void removeImage(int groupID, long mediaID, CollectionKey key)
    {
        debugOut("Remove Image: group = " + groupID + ", image = " + mediaID);

        try
        {
            CollectionConnection cc = getCollectionConnection(key);
            InsightRequest ir = InsightRequest.newRequest(6,
                                                          cc.tci, getLocalAddress());
            ir.addIntegerParam("GROUP_ID", groupID);
            ir.addLongParam("MEDIA_ID", mediaID);

            cc.oos.writeObject(ir);
            cc.oos.flush();
        }
        catch (Exception e)
        {
            debugOut("Exception in removeImage(): " + e, 2);
        }

    }

    /**
     * Remove a set of images in a group
     *
     * @ param  int groupID the group ID to remove the image from
     * @ param  Vector mediaIDs a Vector of long MeadiaIDs for the images to be removed
     * @ param CollectionKey key the Server connection
     */
    public void removeImages(int groupID, Vector mediaIDs, CollectionKey key)
    {
        debugOut("Removing images from group " + groupID);

        try
        {
            //for debugging :)
            for (int i = 0; i < mediaIDs.size(); i++)
            {
                // Every element must be a Long; any other type throws here, before the request is
                // built, so nothing is sent.
                long l= ((Long)mediaIDs.get(i)).longValue();
                debugOut("Removing image " + l);
            }

            CollectionConnection cc = getCollectionConnection(key);
            InsightRequest ir = InsightRequest.newRequest(
                78, cc.tci, getLocalAddress());
            ir.addIntegerParam("GROUP_ID", groupID);
            ir.addObjectParam("MEDIA_IDS", mediaIDs);

            cc.oos.writeObject(ir);
            cc.oos.flush();

        }catch (Exception e)
        {
            debugOut("Exception in removeImages(): " + e, 2);
        }
    }

    /**
    * Get a new unique group ID from each connected servicer
    */
    public Vector newGroup()
    {
        Vector ret = new Vector();
        // Element 0 is always a fresh ImageGroupFile; GroupInformation entries follow, one for
        // each connection that replied, in the order of collectionConnections.
        ret.add(new ImageGroupFile());
        debugOut("New group.", 3);

        CollectionConnection cc = null;

        try
        {
            Enumeration en = collectionConnections.elements();
            while (en.hasMoreElements())
            {
                cc = null;
                cc = (CollectionConnection)en.nextElement();
                InsightRequest ir = InsightRequest.newRequest(7,
                                                              cc.tci, getLocalAddress());
                ir.addStringParam("VCID", cc.tci.getVCID());
                cc.oos.writeObject(ir);
                cc.oos.flush();

                debugOut("Waiting for data.", 3);
                // A connection that does not reply is skipped without a placeholder, so positions
                // in the result do not line up with connections.
                if (waitForInput(cc) > 0)
                {
                    GroupInformation gi = new GroupInformation();
                    gi.setGroupID(cc.ois.readInt());
                    gi.setTci(cc.tci);
                    ret.add(gi);
                }
            }
        }
        catch (Exception e)
        {
            // An exception ends the loop; connections not yet asked get no group, and the entries
            // gathered so far are still returned.
            debugOut("Exception in newGroup(): " + e, 2);
        }

        return ret;
    }


    /**
    * Save a group to the servicer.
    * @param igf the ImageGroupFile object to save as the group.
    * @param groupID the group ID to save
    * @param key the collection to save the group to
    * @returns boolean true if the group was saved
    * @see #closeGroup
    */
    public boolean saveGroup(ImageGroupFile igf, int groupID, CollectionKey key)
    {
        boolean ret = false;

        try
        {
            // A null igf sends nothing and returns false.
            if (igf != null)
            {
                CollectionConnection cc = getCollectionConnection(key);
                InsightRequest ir = InsightRequest.newRequest(77,
                                                              cc.tci, getLocalAddress());
                ir.addObjectParam("IMAGE_GROUP_FILE", igf);
                ir.addIntegerParam("GROUP_ID", groupID);
                ir.addStringParam("VCID", key.getVCID());
                ir.addBooleanParam("WAIT_FOR_SERVER", true);

                // The comparison is made before the request is written; its outcome only chooses
                // how to wait for the reply.
                boolean currentServerIs5_5OrHigher = InsightVersion.compareVersions(
                        cc.tci.getServerVersion(), new InsightVersion(5, 50, 5), 7);
                cc.oos.writeObject(ir);
                cc.oos.flush();

                debugOut("Waiting for data.");

                // Servers that pass the comparison against 5.50.5 are waited on with
                // waitWhileKeepAlive, others with waitForInput; both then read one boolean.
                if(currentServerIs5_5OrHigher)
                {
                    if (waitWhileKeepAlive(1,cc) > 0)
                        ret = cc.ois.readBoolean();
                }

                else if (waitForInput(cc) > 0)
                    ret = cc.ois.readBoolean();
            }
        }
        catch (Exception e)
        {
            debugOut("Exception in saveGroup(): " + e, 2);
        }
        return ret;
    }

    /**
    * Save a virtual group to the servicer, presenting the passed in ImageGroupFile to the server
    * @param igf the ImageGroupFile object to save as the group.
    * @param vibs the Vector of GroupInformation objects for which to split up igf
    * @param key the collection to save the group to
    * @returns boolean true if the group was saved
    * @see #saveGroup
    * @see #closeGroup
    */
    public boolean saveVirtualGroup(ImageGroupFile igf, Vector vibs, CollectionKey key)
    {
        boolean ret = false;

        try
        {
            if (igf != null)
            {
                //Distribute the group's series by collection key
                CollectionKeyDistributor ckdMVI = new CollectionKeyDistributor();
                // Series are split by collection key so each server receives only the series that
                // belong to it.
                Vector mvis = igf.getMviSerieses();
                for (int i = 0; i < mvis.size(); i++)
                {
                    ckdMVI.addCollectionKey((MultiviewImageSeries)mvis.get(i));
                }
                CollectionKeyDistributor ckdIM = new CollectionKeyDistributor();
                Vector ims = igf.getImageSerieses();
                for (int i = 0; i < ims.size(); i++)
                {
                    ckdIM.addCollectionKey((ImageSeries)ims.get(i));
                }

                //Connect to each individual server and send a vector of the collection object from each
                for (int i = 0; i < vibs.size(); i++)
                {
                    GroupInformation vib = (GroupInformation)vibs.get(i);
                    // Only entries whose VCID is not "NA" and equals key's VCID are saved; all
                    // others are skipped. If none match, nothing is sent and false is returned.
                    if((!vib.getTci().getVCID().equals("NA"))&&(vib.getTci().getVCID().equals(key.getVCID())))
                    {
                    //Get reference to each vcid's collection connection
                    CollectionConnection cc = getCollectionConnection(vib.getTci());

                    if (cc!=null)
                    {
                        //Build the part of the group that belongs to this connection
                        ImageGroupFile vigf = new ImageGroupFile(igf.getGroupName());

                        // On a null partition the setter is skipped, so vigf gets only the kinds
                        // of series found for this tci.
                        Vector imageObjects = ckdIM.getPartition(vib.getTci());
                        if (imageObjects != null)
                            vigf.setImageSerieses(imageObjects);

                        Vector mviObjects = ckdMVI.getPartition(vib.getTci());
                        if (mviObjects != null)
                            vigf.setMviSerieses(mviObjects);

                        InsightRequest ir = InsightRequest.newRequest(77,
                                                                      cc.tci, getLocalAddress());
                        ir.addObjectParam("IMAGE_GROUP_FILE", vigf);
                        // The group ID comes from the matching GroupInformation, not from one ID
                        // passed by the caller.
                        ir.addIntegerParam("GROUP_ID", vib.getGroupID());
                        ir.addStringParam("VCID", vib.getTci().getVCID());

                        cc.oos.writeObject(ir);
                        cc.oos.flush();

                        debugOut("Waiting for data.");
                        // Reset for each entry so that a missing reply counts as a failure.
                        ret = false;
                        if (waitForInput(cc) > 0)
                            ret = cc.ois.readBoolean();

                        if (!ret)
                        {
                            debugOut("Unable to save group '" + vigf.getGroupName() +
                                     "' to server [InstID: " + vib.getTci().getInstitutionID() +
                                     ", CollID: " + vib.getTci().getCollectionID() +
                                     " , VCID: " + vib.getTci().getVCID() + "]", 2);
                            // The first failed save ends the method with false; entries after it
                            // are not sent.
                            return ret;
                        }
                    }
                    }
                }
            }
        }
        catch (Exception e)
        {
            debugOut("Exception in saveVirtualGroup(): " + e, 2);
        }

        // Holds the result of the last entry saved; stays false when no entry matched or an
        // exception was logged.
        return ret;
    }

    /**
    * Tell the servicer to save groupID as groupName.
    */
    public boolean saveAs(int groupID, String groupName, CollectionKey key)
    {
        debugOut("Save as: group = " + groupID + ", name = " + groupName);
        boolean ret = false;

        try
        {
            CollectionConnection cc = getCollectionConnection(key);
            InsightRequest ir = InsightRequest.newRequest(8,
                                                          cc.tci, getLocalAddress());
            ir.addIntegerParam("GROUP_ID", groupID);
            ir.addStringParam("GROUP_NAME", groupName);
            ir.addStringParam("VCID", key.getVCID());
            ir.addBooleanParam("WAIT_FOR_SERVER", true);

            boolean currentServerIs5_5OrHigher = InsightVersion.compareVersions(
                    cc.tci.getServerVersion(), new InsightVersion(5, 50, 5), 7);
            cc.oos.writeObject(ir);
            cc.oos.flush();

            debugOut("Waiting for data.");

            // Same branch as in saveGroup: the version comparison chooses waitWhileKeepAlive or
            // waitForInput before one boolean is read.
            if(currentServerIs5_5OrHigher)
            {
                if (waitWhileKeepAlive(1,cc) > 0)
                    ret = cc.ois.readBoolean();
            }

            else if (waitForInput(cc) > 0)
                ret = cc.ois.readBoolean();
        }
        catch (Exception e)
        {
            debugOut("Exception in saveAs(): " + e, 2);
        }

        return ret;
    }

    /**
    * Tells the server to delete a group
    * @param groupDataVector a Vector of GroupInformation objects returned from newGroup, addImage, etc...
    */
    public void deleteGroup(Vector groupDataVector)
    {
        GroupInformation gi = null;
        CollectionConnection cc = null;

        try
        {
            // One delete request per entry, routed through that entry's tci; no reply is read. An
            // exception stops the loop, so later entries get no delete request.
            for (int i = 0; i < groupDataVector.size();i++)
            {
                gi = (GroupInformation)groupDataVector.get(i);

                debugOut("Delete group: " + gi.getGroupID());

                cc = null;
                cc = this.getCollectionConnection(gi.getTci());
                InsightRequest ir = InsightRequest.newRequest(40,
                                                              cc.tci, getLocalAddress());
                ir.addIntegerParam("GROUP_ID", gi.getGroupID());

                cc.oos.writeObject(ir);
                cc.oos.flush();
            }
        }
        catch (Exception e)
        {
            debugOut("Exception in deleteGroup(): " + e, 2);
        }
    }

    /**
    * Tells the server to close a group
    * @param groups a Vector of GroupInformation objects returned from newGroup, addImage, etc...
    */
    public void closeGroup(Vector groups)
    {
        GroupInformation gi;
        CollectionConnection cc = null;

        try
        {
            // As in deleteGroup: one request per entry, no reply read, and an exception leaves the
            // remaining entries without a close request.
            Enumeration en = groups.elements();
            while (en.hasMoreElements())
            {
                gi = (GroupInformation)en.nextElement();
                debugOut("Close group: " + gi.getGroupID());

                cc = null;
                cc = this.getCollectionConnection(gi.getTci());

                InsightRequest ir = InsightRequest.newRequest(9,
                                                              cc.tci, getLocalAddress());
                ir.addIntegerParam("GROUP_ID", gi.getGroupID());

                cc.oos.writeObject(ir);
                cc.oos.flush();
            }
        }
        catch (Exception e)
        {
            debugOut("Exception in closeGroup(): " + e, 2);
        }
    }

    /**
    * Find out if a named group exists in the given collection
    * @param groupName the group name to search for
    * @param key the collection key to search on
    * @return boolean true if the group was found, false otherwise
    */
    public boolean doesGroupExist(String groupName, CollectionKey key)
    {
        boolean ret = false;

        try
        {
            CollectionConnection cc = getCollectionConnection(key);
            InsightRequest ir = InsightRequest.newRequest(68,
                                                          cc.tci, getLocalAddress());
            ir.addStringParam("GROUP_NAME", groupName);
            ir.addStringParam("VCID", key.getVCID());

            cc.oos.writeObject(ir);
            cc.oos.flush();
            debugOut("Waiting for data.");

            // false is also returned on no reply or an exception, so it cannot be told apart from
            // a missing group.
            if (waitForInput(cc) > 0)
                ret = cc.ois.readBoolean();
        }
        catch (Exception e)
        {
            debugOut("Exception in doesGroupExist(): " + e, 2);
        }

        return ret;
    }

    /**
    * Get the group ID of a named group
    * @param groupName the name of the group to search for
    * @param key the collection to search for the group
    * @return the groupID if found, 0 if not found
    * @see #getGroupInfo
    */
    public int getGroupId(String groupName, CollectionKey key)
    {
        // 0 is also returned when no reply arrives or an exception is logged.
        int groupID = 0;

        debugOut("Get group ID: " + groupName);
        try
        {
            CollectionConnection cc = getCollectionConnection(key);
            InsightRequest ir = InsightRequest.newRequest(10,
                                                          cc.tci, getLocalAddress());
            ir.addStringParam("GROUP_NAME", groupName);
            // The VCID here is taken from the connection's tci, while doesGroupExist and
            // getGroupInfo send key's VCID.
            ir.addStringParam("VCID", cc.tci.getVCID());
            cc.oos.writeObject(ir);
            cc.oos.flush();
            debugOut("Waiting for data.");

            if (waitForInput(cc) > 0)
            {
                groupID = cc.ois.readInt();
                debugOut("Group ID: " + groupID);
            }
        }
        catch (Exception e)
        {
            debugOut("Exception in getGroupID(): " + e, 2);
        }

        return groupID;
    }

    /*
    * Get the group ID and GroupInformation for a named group
    * @param groupName the name of the group to search for
    * @param key the collection key to search in
    * @return the GroupInformation object containing the desired data, or null if not found
    * @see #getGroupId
    */
    public GroupInformation getGroupInfo(String groupName, CollectionKey key)
    {
        GroupInformation gi = null;

        debugOut("Get group information: " + groupName);
        try
        {
            CollectionConnection cc = getCollectionConnection(key);
            InsightRequest ir = InsightRequest.newRequest(38,
                                                          cc.tci, getLocalAddress());
            ir.addStringParam("GROUP_NAME", groupName);
            ir.addStringParam("VCID", key.getVCID());
            ir.addIntegerParam("PROFILE_ID", cc.tci.getProfileID());
            ir.addIntegerParam("USER_COLLECTION", cc.tci.getUserCollection());
            ir.addBooleanParam("EXCLUDE_SPS", false);

            cc.oos.writeObject(ir);
            cc.oos.flush();
            debugOut("Waiting for data.");

            if (waitForInput(cc) > 0)
            {
                gi = (GroupInformation)cc.ois.readObject();
                // If the server sends null, this line throws; the exception is caught and logged
                // and null is still returned.
                debugOut("Group ID: " + gi.getGroupID());
            }
        }
        catch (Exception e)
        {
            debugOut("Exception in getGroupInfo(): " + e, 2);
        }

        return gi;
    }

    /** Gathers the selected images in a group
    * @param igs the ImageInGroups of which the user wants the selection status of
    * @return A vector of all images found selected in the specific group
    */
    public Vector getSelectedImagesInGroup(Vector igs)
    {
        debugOut("in getSelectedImagesInGroup()");
        Vector ret = new Vector();

        try
        {
            //Break the igs into associated sections by collection key
            CollectionKeyDistributor ckd = new CollectionKeyDistributor();
            // Groups the ImageInGroup entries by collection key so one request goes to each
            // collection.
            for (int i = 0; i < igs.size(); i++)
            {
                ckd.addCollectionKey((ImageInGroup)igs.get(i));
            }
            Vector distribution = ckd.getDistribution();

            //Send to servicers required metadata from the Vector of CollectionKeyDistributor
            //to make sure that it is checking the same groups (groupIDs) on all collections
            //is to send a vector of objects and a vector of the MediaIDs.
            for (int i = 0; i < distribution.size(); i++)
            {
                Vector vector = (Vector)distribution.get(i);

                //Break up the objects & images into seperate vectors for the client call.
                ImageInGroup ilt = null;

                // These two Vectors are parallel: index n of OBJECT_IDS and index n of MEDIA_IDS
                // come from the same ImageInGroup. Example: entries (object 7, image 3) and
                // (object 9, image 4) give [7, 9] and [3, 4].
                Vector objects = new Vector(vector.size());
                Vector images = new Vector(vector.size());

                for (int ii = 0; ii < vector.size(); ii++)
                {
                    ilt = (ImageInGroup)vector.get(ii);
                    objects.add(new Long(ilt.getObjectID()));
                    images.add(new Long(ilt.getImageID()));
                }

                //Make sure we only talk to servicers on which we know we have
                //a valid connection
                CollectionConnection cc = getCollectionConnection(ilt);
                if (cc != null)
                {
                    InsightRequest ir = InsightRequest.newRequest(
                            62,
                            cc.tci, getLocalAddress());

                    ir.addCollectionKeyParam(ilt);
                    ir.addIntegerParam("PROFILE_ID", cc.tci.getProfileID());
                    ir.addIntegerParam("USER_COLLECTION", cc.tci.getUserCollection());
                    ir.addBooleanParam("EXCLUDE_SPS", false);
                    ir.addObjectParam("OBJECT_IDS", objects);
                    ir.addObjectParam("MEDIA_IDS", images);
                    ir.addStringParam("INSTITUTION_ID", cc.tci.getInstitutionID());
                    ir.addStringParam("VCID", cc.tci.getVCID());

                    cc.oos.writeObject(ir);
                    cc.oos.flush();
                    debugOut("Waiting for data.");

                    boolean currentInputIsAvailable = false;

                    // Servers that pass the comparison against 3.50.0 are waited on with
                    // waitWhileKeepAlive, others with waitForInput; both then read one Vector.
                    boolean currentServerIs3_5OrHigher = InsightVersion.compareVersions(
                            cc.tci.getServerVersion(), new InsightVersion(3, 50, 0), 7);
                    if(currentServerIs3_5OrHigher)
                    {
                        currentInputIsAvailable = (waitWhileKeepAlive(1, cc) > 0);
                    }
                    else
                    {
                        currentInputIsAvailable = (waitForInput(cc) > 0);
                    }

                    if (currentInputIsAvailable)
                    {
                        //Get a reference to the selected images in the group
                        Vector temp = (Vector)cc.ois.readObject();
                        //Add selected images in group to ret from each collection.
                        for (int i2 = 0; i2 < temp.size(); i2++)
                        {
                            // Results from every collection are appended in distribution order;
                            // duplicates are kept.
                            ret.add(temp.get(i2));
                        }
                    }
                }//else not chacking for selected images for this set because
                //we don't have the conection
            }
        }
        catch (Exception e)
        {
            // An exception ends the loop; results from collections already answered are still
            // returned.
            debugOut("Exception in getSelectedImagesInGroup():\n" +
                     InsightUtilities.getStackTrace(e), 2);
        }

        debugOut("Gathered " + ret.size() + " selected images in the group.");
        return ret;
    }

}
