/*
 * Serves group and metadata requests for one client connection. Each handler reads named
 * parameters from the current request, calls the back-end connector, and writes at most one result
 * to the shared object stream before flushing. Group saves treat a back-end return of -1 as
 * success, start a background thumbnail-cache refresh for the object IDs the back-end reports, and
 * then rewrite presentations and multiview images under the base group ID while holding each file
 * manager's lock. Delete and close remove those files when the back-end succeeds and drop the
 * group's cached thumbnail query either way. Thumbnail queries resolve a user-group connection,
 * run and cache the query, log it, and send a static or dynamic distribution depending on the
 * client version.
 */
package com.talrabex.insight.server;

import com.talrabex.insight.server.backend.InsightBackendConnector;
import com.talrabex.insight.server.mvi.MultiviewImageSeries;
import com.talrabex.insight.server.presentation.ImageSeries;
import com.talrabex.insight.server.usergroup.UserGroupConnection;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Handlers share the request, reply stream and addresses held in the fields below, so they are
 * meant to serve one request at a time.
 */
public class InsightSmartServicer implements Runnable, InsightServicerCommands
{
    /**
     * Owning server that supplies the presentation and multiview file managers, field-standard
     * lookups, user-group connections and query logging; each file manager object also serves as
     * the lock around its changes.
     */
    protected InsightSmartServer serverParent;
    /**
     * Request being served; every handler reads its parameters from it by name.
     */
    protected InsightRequest request;
    /**
     * Reply stream to the client. When a handler catches an exception it writes no result of its
     * own, and only a connection keeper, if one was started, is told of the failure.
     */
    protected ObjectOutputStream oos;
    /**
     * Client and host addresses passed to user-group connection lookups and to search logging.
     */
    protected String clientIP, hostIP;

    /**
     * saveGroup()
     *
     * Saves an image group through the back-end, then stores its presentations
     * and multiview images under the base group ID.
     *
     */
    protected void saveGroup()
    {
        debugOut("in saveGroup().");

        // Stays null unless the client asked to wait, so every later use checks for null first.
        ConnectionKeeper ck = null;

        try
        {
            // Set up parameter variables
            //
            ImageGroupFile igf = (ImageGroupFile) request.getObjectParam("IMAGE_GROUP_FILE");
            int groupID = request.getIntegerParam("GROUP_ID");
            String vcid = request.getStringParam("VCID");
            Integer uniqueCollectionID = getRequestUniqueCollectionID();

            if(request.getBooleanParam("WAIT_FOR_SERVER"))
            {
                ck = new ConnectionKeeper(oos);
                ck.start();
            }

            InsightBackendConnector ibc = getBackendConnector();

            // Save the group in the back-end.
            //
            List updatedObjectIDs = new ArrayList();
            // The back-end returns -1 on success, and any other value leaves success false so the
            // client receives false. It also fills updatedObjectIDs with the object IDs that are
            // later passed to the thumbnail-cache update.
            int newGroupID = ibc.saveAs(uniqueCollectionID, groupID, igf.getGroupName(), vcid, updatedObjectIDs);

            boolean success = false;
            if(newGroupID == -1)
            {
                success = true;
                // Base group ID is taken from the connector after the save; every presentation and
                // multiview write below goes under it rather than under the request's GROUP_ID.
                int baseGroupID = ibc.getBaseGroupID();

                // If necessary, update thumbnail caches.
                //
                if(updatedObjectIDs.size()!=0)
                {
                    // The cache update runs on its own thread so the reply does not wait for it.
                    // It runs alongside the file-manager work below, using the same collection ID
                    // and ID list.
                    Runnable r = new Runnable(){
                        public void run() { serverParent.updateServerThumbnailCaches(uniqueCollectionID, updatedObjectIDs); }
                    };
                    (new Thread(r)).start();
                }

                // Save presentations.
                //
                if(success)
                {
                    // Holding the manager's lock keeps the delete-then-save sequence for the base
                    // group from interleaving with other code that also locks this manager.
                    synchronized (serverParent.getPresFileManager())
                    {
                        // Existing presentations are wiped first, so after a full run the base
                        // group holds exactly the series in the file. If a save fails partway, the
                        // series saved before it remain and the rest are missing.
                        serverParent.getPresFileManager().deleteAllPresentations(baseGroupID);

                        Vector seriesVec = igf.getImageSerieses();
                        for(int i=0; i<seriesVec.size(); i++)
                        {
                            ImageSeries series = (ImageSeries) seriesVec.elementAt(i);
                            // The group ID is switched to the base group only for the save. It is
                            // restored after success; on failure the loop breaks and that series
                            // keeps baseGroupID.
                            series.setGroupID(baseGroupID);
                            success = serverParent.getPresFileManager().savePresentation(series);

                            if(success)     series.setGroupID(groupID);     // Restore the series' original group ID
                            else            break;                          // Break on error.
                        }

                    }   // synchronized (serverParent.getPresFileManager())
                }

                // Save MVIs.
                //
                if(success)
                {
                    // Reached only when every presentation saved, because a failed save left
                    // success false.
                    synchronized (serverParent.getMviFileManager())
                    {
                        serverParent.getMviFileManager().deleteAllMultiviewImages(baseGroupID);

                        Vector seriesVec = igf.getMviSerieses();
                        for(int i=0; i<seriesVec.size(); i++)
                        {
                            MultiviewImageSeries series = (MultiviewImageSeries) seriesVec.elementAt(i);
                            series.setGroupID(baseGroupID);
                            success = serverParent.getMviFileManager().saveMultiviewImage(series);
                            // On failure the loop stops before the back-end flag is set and before
                            // the group ID is restored, so that series keeps baseGroupID.
                            if(!success)  break;    // Break on error.

                            // If all is still well, set the "in_mvi" flag in the back-end.
                            //
                            if(success)     ibc.setMviSeries(series.getGroupID(), series.getImageID(), true);
                            series.setGroupID(groupID);     // Restore the series' original group ID
                        }

                    }   // synchronized (serverParent.getMviFileManager())
                }

            }   // if(newGroupID == -1)

            // The keeper is told success whenever no exception occurred, even when success is
            // false; the outcome itself travels in the boolean written next.
            if(ck!=null)  ck.sendSuccess();
            oos.writeBoolean(success);
            oos.flush();
        }
        catch(Exception e)
        {
            debugOut("Exception in saveGroup(): " + e);

            // No boolean is written on this path, so a waiting client sees only the keeper's
            // failure signal.
            if(ck!=null)  ck.sendFailure();
        }

    }   // saveGroup()


    /**
     * saveAs()
     *
     * Saves a group under a new name through the back-end and copies its
     * presentations and multiview images to the base group ID.
     *
     */
    protected void saveAs()
    {
        debugOut("in saveAs().");

        ConnectionKeeper ck = null;

        try
        {
            // Set up parameter variables.
            //
            int groupID = request.getIntegerParam("GROUP_ID");
            String newGroupName = request.getStringParam("GROUP_NAME");
            String vcid = request.getStringParam("VCID");
            Integer uniqueCollectionID = getRequestUniqueCollectionID();

            if(request.getBooleanParam("WAIT_FOR_SERVER"))
            {
                ck = new ConnectionKeeper(oos);
                ck.start();
            }

            InsightBackendConnector ibc = getBackendConnector();

            // Save the group in the back-end.
            //
            List updatedObjectIDs = new ArrayList();
            // Same -1-means-success convention as saveGroup, with the new name taken from the
            // request instead of an image group file.
            int rc = ibc.saveAs(uniqueCollectionID, groupID, newGroupName, vcid, updatedObjectIDs);
            // For example rc 5: the keeper is told success, the client receives false, and no
            // cache update or file copy happens.
            if(rc != -1)
            {
                if(ck!=null)  ck.sendSuccess();
                oos.writeBoolean(false);
                oos.flush();
                return;
            }

            // Update thumbnail caches in the background.
            //
            if(updatedObjectIDs.size()!=0)
            {
                Runnable r = new Runnable(){
                    public void run() { serverParent.updateServerThumbnailCaches(uniqueCollectionID ,updatedObjectIDs); }
                };
                (new Thread(r)).start();
            }

            // Get the base group ID and copy Multiviews and presentations over.
            //
            int baseGroupID = ibc.getBaseGroupID();

            // Deleting before copying means the base group ends up with only group 12's files, not
            // a mix with older ones.
            synchronized (serverParent.getPresFileManager())
            {
                serverParent.getPresFileManager().deleteAllPresentations(baseGroupID);
                serverParent.getPresFileManager().copyPresentations(groupID, baseGroupID);
            }

            synchronized (serverParent.getMviFileManager())
            {
                serverParent.getMviFileManager().deleteAllMultiviewImages(baseGroupID);
                serverParent.getMviFileManager().copyMultiviewImages(groupID, baseGroupID);
            }

            if(ck!=null)  ck.sendSuccess();
            oos.writeBoolean(true);
            oos.flush();
        }
        catch(Exception ex)
        {
            debugOut("exception in saveAs(): " + ex);

            if(ck!=null)  ck.sendFailure();
        }

    }   // saveAs()


    /**
     * deleteGroup()
     */
    protected void deleteGroup()
    {
        debugOut("in deleteGroup().");

        try
        {
            // The session values are used only to look up the user-group connection further down.
            String groupName = request.getStringParam("SESSION_GROUP_NAME");
            String groupCodeKey = request.getStringParam("SESSION_GROUP_CODE_KEY");
            String clientLocalIP = request.getStringParam("CLIENT_LOCAL_IP");
            int groupID = request.getIntegerParam("GROUP_ID");
            String userName = request.getStringParam("USER_NAME");

            InsightBackendConnector ibc = getBackendConnector();
            // As with saves, -1 means the back-end deleted the group.
            int rc = ibc.deleteGroup(groupID);

            // Delete all presentations for the image group if it was deleted.
            //
            if(rc == -1)
            {
                synchronized (serverParent.getPresFileManager())
                {
                    serverParent.getPresFileManager().deleteAllPresentations(groupID);
                    // Files stored under the base group are removed as well as the group's own.
                    serverParent.getPresFileManager().deleteAllPresentations(ibc.getBaseGroupID());
                }

                // Delete all Multiviews for the image group.
                //
                synchronized (serverParent.getMviFileManager())
                {
                    serverParent.getMviFileManager().deleteAllMultiviewImages(groupID);
                    serverParent.getMviFileManager().deleteAllMultiviewImages(ibc.getBaseGroupID());
                }
            }

            // Looked up whether or not the delete succeeded, so the group's cached thumbnail query
            // is dropped in either case. deleteGroup writes nothing to the reply stream.
            UserGroupConnection ugc = serverParent.getUserGroupConnection(
                    groupName, groupCodeKey, clientIP, clientLocalIP, false, hostIP, userName, null, null, null);
            if(ugc!=null)
            {
                ugc.getThumbnailQueryCache().removeThumbnailQuery(groupID);
            }

            if(rc == -1)    debugOut("Group " + groupID + " successfully deleted.");
            else            debugOut("Group " + groupID + " not deleted.");
        }
        catch(Exception e)
        {
            debugOut("exception in deleteGroup(): " + e);
        }

    }   // deleteGroup()


    /**
     * closeGroup()
     */
    protected void closeGroup()
    {
        debugOut("in closeGroup().");

        try
        {
            String groupName = request.getStringParam("SESSION_GROUP_NAME");
            String groupCodeKey = request.getStringParam("SESSION_GROUP_CODE_KEY");
            String clientLocalIP = request.getStringParam("CLIENT_LOCAL_IP");
            int groupID = request.getIntegerParam("GROUP_ID");
            String userName = request.getStringParam("USER_NAME");

            InsightBackendConnector ibc = getBackendConnector();
            // Same -1-means-success convention as deleteGroup.
            int rc = ibc.closeGroup(groupID);

            // Delete all presentations for the image group if it was closed.
            //
            if(rc == -1)
            {
                synchronized (serverParent.getPresFileManager())
                {
                    // Unlike deleteGroup, only the group's own files are removed; anything stored
                    // under the base group stays.
                    serverParent.getPresFileManager().deleteAllPresentations(groupID);
                }

                // Delete all Multiviews for the image group.
                //
                synchronized (serverParent.getMviFileManager())
                {
                    serverParent.getMviFileManager().deleteAllMultiviewImages(groupID);
                }
            }

            // Runs whether or not the close succeeded, and nothing is written back to the client.
            UserGroupConnection ugc = serverParent.getUserGroupConnection(groupName, groupCodeKey, clientIP, clientLocalIP, false, hostIP, userName, null, null, null);
            if(ugc!=null)
            {
                ugc.getThumbnailQueryCache().removeThumbnailQuery(groupID);
            }
        }
        catch(Exception e)
        {
            debugOut("exception in closeGroup(): " + e);
        }

    }   // closeGroup()


    /**
     * getObjectDimension()
     */
    protected void getObjectDimension()
    {
        debugOut("in getObjectDimension().");

        try
        {
            long imageID = request.getLongParam("MEDIA_ID");
            Integer uniqueCollectionID = getRequestUniqueCollectionID();

            debugOut("Image ID: " + imageID + ".");

            InsightBackendConnector ibc = getBackendConnector();
            ObjectDimension objDim = ibc.getObjectDimension(uniqueCollectionID, imageID);

            // On an exception nothing is written, so the client receives no dimension object.
            oos.writeObject(objDim);
            oos.flush();
        }
        catch(Exception e)
        {
            debugOut("Exception in getObjectDimension(): " + e);
        }

    }   // getObjectDimension()


    /**
     * getFullInformation()
     */
    protected void getFullInformation()
    {
        debugOut("in getFullInformation().");

        try
        {
            Integer uniqueCollectionID = getRequestUniqueCollectionID();
            long objectID = request.getLongParam("OBJECT_ID");
            boolean usingStandardName = request.getBooleanParam("USING_STANDARD_NAME");
            String standardName = request.getStringParam("STANDARD_NAME");

            debugOut("Object ID: " + objectID + ", standard name: " + standardName + ", usingStandardName: " + usingStandardName);

            InsightBackendConnector ibc = getBackendConnector();
            // Entries arrive in order, with each field-group header followed by its member fields;
            // the filtering below relies on that order.
            FieldValue[] fullInfo = ibc.getFullInformation(objectID);

            debugOut("full-information gathered; " + fullInfo.length + " elements.");

            // Run through the field values and make sure they're field groups or part of field groups.
            // Then, add qualified fields to a vector.
            //
            Vector infoVec = new Vector(fullInfo.length);

            if(fullInfo.length > 0)
            {
                for(int i=0; i<fullInfo.length; i++)
                {
                    // Skips null entries and non-header entries whose value is null or empty.
                    // Headers are kept whatever their value.
                    if(fullInfo[i]==null || (!fullInfo[i].isFieldGroupName && (fullInfo[i].value==null || !(fullInfo[i].value.length() > 0))))
                    {
                        continue;
                    }

                    Field stdField = null;

                    // Always add field groups.
                    //
                    if(fullInfo[i].isFieldGroupName)
                    {
                        // A header has no standard field, so a display-only Field is built from
                        // its display name; it is never null, so headers always pass the checks
                        // below.
                        stdField = new Field();
                        stdField.fieldDisplayName = fullInfo[i].displayName;
                        stdField.stringType = 2;
                        stdField.descriptionURL = null;
                    }

                    // Otherwise, get the standard-specific field.
                    //
                    else if(usingStandardName && standardName!=null)  stdField = serverParent.getFSM(uniqueCollectionID).getFieldInStandardByID(standardName, fullInfo[i].getFieldID());
                    else                                              stdField = serverParent.getFSM(uniqueCollectionID).getFieldByID(fullInfo[i].getFieldID());

                    // If we couldn't find the field using the field ID...and it's not a field group name field...
                    // ...then get rid of the field group that contains the current field.
                    //
                    if(stdField == null && infoVec.size()>0 && ((FieldValue) infoVec.lastElement()).isFieldGroupName && ((FieldValue) infoVec.lastElement()).getValue()==null)
                    {
                        infoVec.removeElementAt(infoVec.size()-1);
                    }

                    if(stdField!=null)
                    {
                        // The resolved Field is stored on the back-end's FieldValue object itself,
                        // which is then kept.
                        fullInfo[i].field = stdField;
                        infoVec.addElement(fullInfo[i]);
                    }
                }   // for(int i=0; i<fullInfo.length; i++)
            }

            // If a field group isn't a container for anything, get rid of the field group
            // container name and the container itself.
            //
            for(int i=0; i < infoVec.size(); )
            {
                boolean removed = false;
                FieldValue value1 = (FieldValue) infoVec.elementAt(i);

                // Example [H1, H2, f(group 3)]: H1 is followed by a header and is removed; H2 then
                // sits at 0, is followed by a grouped field, and stays. A header with a non-null
                // value is never removed.
                if(value1.isFieldGroupName && value1.getValue()==null && (i+1 == infoVec.size() || ((FieldValue) infoVec.elementAt(i+1)).isFieldGroupName || ((FieldValue) infoVec.elementAt(i+1)).field.fieldGroupID == 0))
                {
                    infoVec.removeElementAt(i);
                    removed = true;
                }

                if(!removed)  i++;
            }

            oos.writeObject(infoVec);
            oos.flush();
        }   // Try getFullInfo.
        catch(Exception e)
        {
            debugOut("Exception in getFullInformation():\n" + InsightUtilities.getStackTrace(e));
        }

    }   // getFullInformation()


    /**
     * getFullObjectData()
     */
    protected void getFullObjectData()
    {
        debugOut("in getFullObjectData().");

        try
        {
            Integer uniqueCollectionID = getRequestUniqueCollectionID();
            long objectID = request.getLongParam("OBJECT_ID");
            request.getBooleanParam("USING_STANDARD_NAME");
            String standardName = request.getStringParam("STANDARD_NAME");

            debugOut("object reference: " + objectID + ".");

            InsightBackendConnector ibc = getBackendConnector();
            // The field-standard manager for the request's collection and the standard name are
            // passed so the back-end builds the record against that standard.
            ObjectDataRecord objData = ibc.getFullObjectData(objectID, serverParent.getFSM(uniqueCollectionID), standardName);

            oos.writeObject(objData);
            oos.flush();
        }
        catch(Exception e)
        {
            debugOut("Exception in getFullObjectData():\n" + InsightUtilities.getStackTrace(e));
        }

    }   // getFullObjectData()


    /**
     * getFullMediaData()
     */
    protected void getFullMediaData()
    {
        debugOut("in getFullMediaData().");

        try
        {
            long mediaID = request.getLongParam("MEDIA_ID");
            int resolution = request.getIntegerParam("RESOLUTION");

            InsightBackendConnector ibc = getBackendConnector();
            // The resolution from the request goes straight to the back-end, and the returned
            // metadata is sent as is.
            MediaMetaData mediaData = ibc.getFullMediaData(mediaID, resolution);

            oos.writeObject(mediaData);
            oos.flush();
        }
        catch(Exception e)
        {
            debugOut("Exception in getFullMediaData():\n" + InsightUtilities.getStackTrace(e));
        }

    }   // getFullMediaData()


    /**
     * removeThumbnailCache()
     */
    protected void removeThumbnailCache()
    {
        debugOut("in removeThumbnailCache().");

        try
        {
            String groupName = request.getStringParam("SESSION_GROUP_NAME");
            String groupCodeKey = request.getStringParam("SESSION_GROUP_CODE_KEY");
            String clientLocalIP = request.getStringParam("CLIENT_LOCAL_IP");
            int groupID = request.getIntegerParam("GROUP_ID");
            String userName = request.getStringParam("USER_NAME");

            // Passes false for the same flag that doThumbnailQuery sets to true. Only the cached
            // query is dropped, and no reply is written.
            UserGroupConnection ugc = serverParent.getUserGroupConnection(groupName, groupCodeKey, clientIP, clientLocalIP, false, hostIP, userName, null, null, null);
            if(ugc!=null)
            {
                ugc.getThumbnailQueryCache().removeThumbnailQuery(groupID);
            }
        }
        catch(Exception ex)
        {
            debugOut("Exception in removeThumbnailCache(): " + ex);
        }

    }   // removeThumbnailCache()


    /**
     * doThumbnailQuery()
     */
    protected void doThumbnailQuery()
    {
        debugOut("in doThumbnailQuery() 1.");
        // Unlike the save handlers, a keeper is always created here, so the catch block can always
        // signal failure through it.
        ConnectionKeeper ck = new ConnectionKeeper(oos);

        try
        {
            // First, get the request params that we need to perform the query.
            //
            Integer uniqueCollectionID = getRequestUniqueCollectionID();
            String groupName = request.getStringParam("SESSION_GROUP_NAME");
            String groupCodeKey = request.getStringParam("SESSION_GROUP_CODE_KEY");
            String clientLocalIP = request.getStringParam("CLIENT_LOCAL_IP");
            ThumbnailQuery tnQuery = (ThumbnailQuery) request.getObjectParam("THUMBNAIL_QUERY");
            String userName = request.getStringParam("USER_NAME");
            InsightVersion iv = new InsightVersion(3, 10, 9);       // Clients from this version on receive dynamic thumbnail distributions.
            // Decides which of the two distributions is sent at the end.
            boolean dynamicDistribution = InsightVersion.compareVersions(request.getVersion(), iv, 7);

            // Keep the connection alive while the query runs.
            //
            ck.start();

            UserGroupConnection ugc = null;
            // A missing query object yields null institution, collection and VCID for the
            // connection lookup.
            String institutionID = tnQuery!=null ? tnQuery.getInstitutionID() : null;
            String collectionID = tnQuery!=null ? tnQuery.getCollectionID() : null;
            String vcid = tnQuery!=null ? tnQuery.getVCID() : null;

            // Get the user group connection for the query.
            //
            ugc = serverParent.getUserGroupConnection(groupName, groupCodeKey, clientIP, clientLocalIP, true, hostIP, userName, institutionID, collectionID, vcid);

            // With no connection the client receives a failure signal and a null object in place
            // of a distribution.
            if(ugc!=null)
            {
                long startTime = System.currentTimeMillis();

                // Perform the query.
                //
                tnQuery = doThumbnailQuery(tnQuery, ugc, uniqueCollectionID);

                debugOut("Time for call to doThumbnailQuery(): " + (System.currentTimeMillis() - startTime));

                // Add the query to the cache.
                //
                ugc.getThumbnailQueryCache().addThumbnailQuery(tnQuery, true);

                // Build a ThumbnailDistribution.
                //
                ThumbnailDistribution td = tnQuery.getThumbnailResultCache().getDistribution();
                // Both distributions are read from the result cache, but only the one matching the
                // client version is written.
                DynamicThumbnailDistribution dtd = tnQuery.getThumbnailResultCache().getDynamicDistribution();

                // Now send all the data to the client and log the search query.
                //
                serverParent.logSearchQuery(tnQuery, tnQuery.collectionName, hostIP, clientIP, clientLocalIP, groupName, userName);

                // The success signal goes out before the distribution object, and the client reads
                // them in that order.
                ck.sendSuccess();

                debugOut("dynamicDistribution: " + dynamicDistribution);

                if(dynamicDistribution)
                {
                    debugOut("Sending dtd: " + dtd.totalCount);
                    oos.writeObject(dtd);
                }
                else
                {
                    oos.writeObject(td);
                }
            }
            else        // could not establish connection for thumbnail query--fail
            {
                ck.sendFailure();
                oos.writeObject(null);
            }

            oos.flush();
        }   // Thumbnail query try.

        catch(Exception e)
        {
            ck.sendFailure();
            debugOut("Exception in doThumbnailQuery(): " + e);
        }

    }   // doThumbnailQuery()


    /**
     * Runs the query without a user-group connection and returns whatever the three-argument
     * version returns.
     */
    public ThumbnailQuery doThumbnailQuery(ThumbnailQuery tnQuery, Integer uniqueCollectionID)
    {
        debugOut("in doThumbnailQuery() 2.");
        return doThumbnailQuery(tnQuery, null, uniqueCollectionID);
    }

}   // class InsightSmartServicer
