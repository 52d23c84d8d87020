package com.talrabex.insight.server;

import com.talrabex.insight.server.backend.InsightBackendConnector;
import com.talrabex.insight.server.backend.TrinityConnector;
import com.talrabex.insight.server.links.LinkFieldCriterion;
import com.talrabex.insight.server.mvi.MultiviewImageSeries;
import com.talrabex.insight.server.presentation.ImageSeries;
import com.talrabex.insight.server.usergroup.UserGroupConnection;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Services the requests of an Insight client: saving, deleting and closing groups,
 * fetching object and media details, and running thumbnail queries.
 */
public class InsightSmartServicer implements Runnable, InsightServicerCommands
{

    protected InsightSmartServer serverParent;
    protected String clientIP = null;
    protected String hostIP = null;

    protected ObjectOutputStream oos;
    protected InsightRequest request;

    /**
     * Saves the current group to the permanent group.
     */
    protected void saveGroup()
    {
        debugOut("in saveGroup().");
        ConnectionKeeper ck = null;
        try {
            ImageGroupFile igf = (ImageGroupFile)request.getObjectParam("IMAGE_GROUP_FILE");
            int groupID = request.getIntegerParam("GROUP_ID");
            String vcID = request.getStringParam("VCID");
            final Integer uniqueCollectionID = getRequestUniqueCollectionID();
            boolean waitForServer = request.getBooleanParam("WAIT_FOR_SERVER");

            // The ConnectionKeeper starts only when the client asked to wait. It shares oos with
            // the reply, so it must always be given sendSuccess or sendFailure before the method
            // ends.
            if (waitForServer) {
                ck = new ConnectionKeeper(oos);
                ck.start();
            }

            final InsightBackendConnector ig = getBackendConnector();
            List updatedObjectIds = new ArrayList();
            int saveResult = ig.saveAs(uniqueCollectionID, groupID, igf.getGroupName(), vcID, updatedObjectIds);
            boolean success = false;

            // Only a saveAs result of -1 counts as success here. For any other result, no
            // presentations or MVIs are written and false is sent to the client.
            if (saveResult == -1) {
                success = true;
                int permGroupID = ig.getBaseGroupID();
                // The anonymous Runnable can only capture a final local, so the list gets a final
                // alias.
                final List updatedObjectIdsFinal = updatedObjectIds;

                // The cache refresh runs on its own thread, so the client's reply does not wait
                // for it. It may still be running after the reply is sent.
                if (updatedObjectIds.size() != 0) { // update the thumbnails cache in a separate thread
                    Runnable r = new Runnable() {
                        public void run() {
                            serverParent.updateServerThumbnailCaches(uniqueCollectionID, updatedObjectIdsFinal);
                        }
                    };
                    (new Thread(r)).start();
                }

                if (success) { // save group presentations
                    synchronized (serverParent.getPresFileManager()) {
                        // Clears the permanent group's presentations first, so the saved set
                        // matches the current group exactly. If a later save fails, those already
                        // deleted stay deleted.
                        serverParent.getPresFileManager().deleteAllPresentations(permGroupID);
                        Vector imageSerieses = igf.getImageSerieses();
                        for (int i = 0; i < imageSerieses.size(); i++) {
                            ImageSeries series = (ImageSeries)imageSerieses.elementAt(i);
                            series.setGroupID(permGroupID);
                            success = serverParent.getPresFileManager().savePresentation(series);
                            if (!success) {
                                break;
                            }
                            // Restores the group's own ID once this series is saved under the
                            // permanent group ID. A failed save breaks out first, so that series
                            // keeps permGroupID.
                            series.setGroupID(groupID); // since fm is sync'd, can hack groups like this
                        }
                    }
                }

                if (success) { // save group MVIs
                    synchronized (serverParent.getMviFileManager()) {
                        // Clears the permanent group's multiview images first, as with
                        // presentations above. This step runs only if every presentation was
                        // saved.
                        serverParent.getMviFileManager().deleteAllMultiviewImages(permGroupID);
                        Vector mviSerieses = igf.getMviSerieses();
                        for (int i = 0; i < mviSerieses.size(); i++) {
                            MultiviewImageSeries series = (MultiviewImageSeries)mviSerieses.elementAt(i);
                            series.setGroupID(permGroupID);
                            success = serverParent.getMviFileManager().saveMultiviewImage(series);
                            if (!success) {
                                break;
                            }
                            // This test is always true here, since a failed save has already
                            // broken out of the loop. series.getGroupID() at this point is
                            // permGroupID, so the backend flag is set on the permanent group.
                            if (success) { // mark the image as having a multiview image series
                                ig.setMviSeries(series.getGroupID(), series.getImageID(), true);
                            }
                            // Restores the group ID after the MVI is saved and flagged. A series
                            // that failed to save keeps permGroupID.
                            series.setGroupID(groupID);
                        }
                    }
                }
            }

            // Tells the keep-alive thread the work is done before the real result is written to
            // the same stream. If the keeper is still running, the two writes could interleave on
            // oos.
            if (ck != null) {
                ck.sendSuccess();
            }
            oos.writeBoolean(success);
            oos.flush();
        }
        catch (Exception e) {
            debugOut("Exception in saveGroup(): " + e);
            if (ck != null) {
                ck.sendFailure();
            }
        }
    }

    /**
     * Saves the current group to a new group.
     */
    protected void saveAs()
    {
        debugOut("in saveAs().");
        ConnectionKeeper ck = null;
        try {
            int groupID = request.getIntegerParam("GROUP_ID");
            String newName = request.getStringParam("GROUP_NAME");
            String vcID = request.getStringParam("VCID");
            final Integer uniqueCollectionID = getRequestUniqueCollectionID();
            boolean waitForServer = request.getBooleanParam("WAIT_FOR_SERVER");

            if (waitForServer) {
                ck = new ConnectionKeeper(oos);
                ck.start();
            }

            final InsightBackendConnector ig = getBackendConnector();
            List updatedObjectIds = new ArrayList();
            // The saveAs result is ignored here. The presentation and MVI copy runs, and true is
            // sent, whatever the backend returned.
            ig.saveAs(uniqueCollectionID, groupID, newName, vcID, updatedObjectIds);
            final List updatedObjectIdsFinal = updatedObjectIds;

            if (updatedObjectIds.size() != 0) { // update the thumbnails cache in a separate thread
                Runnable r = new Runnable() {
                    public void run() {
                        serverParent.updateServerThumbnailCaches(uniqueCollectionID, updatedObjectIdsFinal);
                    }
                };
                (new Thread(r)).start();
            }
            // Read after saveAs, so it names the group that saveAs just produced or updated.
            int permGroupID = ig.getBaseGroupID();

            synchronized (serverParent.getPresFileManager()) { // handle the presentations
                // The target group's presentations are replaced, not merged: delete first, then
                // copy from groupID.
                serverParent.getPresFileManager().deleteAllPresentations(permGroupID);
                serverParent.getPresFileManager().copyPresentations(groupID, permGroupID);
            }

            synchronized (serverParent.getMviFileManager()) { // handle the multiview images
                // Multiview images are replaced the same way, by delete then copy.
                serverParent.getMviFileManager().deleteAllMultiviewImages(permGroupID);
                serverParent.getMviFileManager().copyMultiviewImages(groupID, permGroupID);
            }

            if (ck != null) {
                ck.sendSuccess();
            }
            oos.writeBoolean(true);
            oos.flush();
        }
        catch (Exception e) {
            debugOut("exception in saveAs(): " + e);
            if (ck != null) {
                ck.sendFailure();
            }
        }
    }

    /**
     * Deletes a group together with its presentations and multiview images,
     * and removes its thumbnail query from the cache.
     */
    protected void deleteGroup()
    {
        debugOut("in deleteGroup().");
        try {
            String groupName = request.getStringParam("SESSION_GROUP_NAME");
            String groupCodeKey = request.getStringParam("SESSION_GROUP_CODE_KEY");
            String clientLocalIP = request.getStringParam("CLIENT_LOCAL_IP");
            int groupID = request.getIntegerParam("GROUP_ID");
            String username = request.getStringParam("USER_NAME");

            InsightBackendConnector ig = getBackendConnector();
            // The file cleanup and cache removal below run whatever the delete result is. The
            // result is only logged.
            int result = ig.deleteGroup(groupID);

            synchronized (serverParent.getPresFileManager()) { // delete the presentations
                serverParent.getPresFileManager().deleteAllPresentations(groupID);
                // Presentations are removed both for the session group and for the backend's base
                // group ID.
                serverParent.getPresFileManager().deleteAllPresentations(ig.getBaseGroupID());
            }

            synchronized (serverParent.getMviFileManager()) { // delete the multiview images
                serverParent.getMviFileManager().deleteAllMultiviewImages(groupID);
                serverParent.getMviFileManager().deleteAllMultiviewImages(ig.getBaseGroupID());
            }

            // and remove from the thumbnail query cache
            UserGroupConnection ugc = serverParent.getUserGroupConnection(groupName, groupCodeKey, clientIP, clientLocalIP,
                                                                    false, hostIP, username, null, null, null);
            if (ugc != null) {
                ugc.getThumbnailQueryCache().removeThumbnailQuery(groupID);
            }

            if (result == -1) {
                debugOut("Group " + groupID + " successfully deleted.");
            }
            else {
                debugOut("Group " + groupID + " not deleted.");
            }
        }
        catch (Exception e) {
            debugOut("exception in deleteGroup(): " + e);
        }
    }

    /**
     * Closes a group; on success deletes its presentations and multiview images.
     * Its thumbnail query is removed from the cache either way.
     */
    protected void closeGroup()
    {
        debugOut("in closeGroup().");
        try {
            String groupName = request.getStringParam("SESSION_GROUP_NAME");
            String groupCodeKey = request.getStringParam("SESSION_GROUP_CODE_KEY");
            String clientLocalIP = request.getStringParam("CLIENT_LOCAL_IP");
            int groupID = request.getIntegerParam("GROUP_ID");
            String username = request.getStringParam("USER_NAME");

            InsightBackendConnector ig = getBackendConnector();
            int result = ig.closeGroup(groupID);

            // Presentation and MVI files are deleted only when the backend closed the group, shown
            // by a result of -1.
            if (result == -1) {
                synchronized (serverParent.getPresFileManager()) { // delete the presentations
                    serverParent.getPresFileManager().deleteAllPresentations(groupID);
                }

                synchronized (serverParent.getMviFileManager()) { // delete the multiview images
                    serverParent.getMviFileManager().deleteAllMultiviewImages(groupID);
                }
            }

            // and remove from the thumbnail query cache
            UserGroupConnection ugc = serverParent.getUserGroupConnection(groupName, groupCodeKey, clientIP, clientLocalIP,
                                                                    false, hostIP, username, null, null, null);
            if (ugc != null) {
                ugc.getThumbnailQueryCache().removeThumbnailQuery(groupID);
            }
        }
        catch (Exception e) {
            debugOut("exception in closeGroup(): " + e);
        }
    }

    /**
     * Sends the client the object dimension of a single media item.
     */
    protected void getObjectDimension()
    {
        debugOut("in getObjectDimension().");
        try {
            long imageID = request.getLongParam("MEDIA_ID");
            Integer uniqueCollectionID = getRequestUniqueCollectionID();

            debugOut("Image ID: " + imageID + ".");

            InsightBackendConnector ig = getBackendConnector();
            ObjectDimension objectDim = ig.getObjectDimension(uniqueCollectionID, imageID);

            oos.writeObject(objectDim);
            oos.flush();
        }
        catch (Exception e) {
            debugOut("Exception in getObjectDimension(): " + e);
        }
    }

    /**
     * Sends the field values of an object to the client.
     */
    protected void getFullInformation()
    {
        debugOut("in getFullInformation().");
        try {
            Integer uniqueCollectionID = getRequestUniqueCollectionID();
            long objectID = request.getLongParam("OBJECT_ID");
            boolean usingStandardName = request.getBooleanParam("USING_STANDARD_NAME");
            String standardName = request.getStringParam("STANDARD_NAME");

            debugOut("Object ID: " + objectID + ", standard name: " + standardName + ", usingStandardName: " + usingStandardName);

            InsightBackendConnector ig = getBackendConnector();
            FieldValue[] rawResults = ig.getFullInformation(objectID);
            debugOut("full-information gathered; " + rawResults.length + " elements.");

            Vector results = new Vector(rawResults.length);
            Field field = null;

            // This pass keeps only entries with a non-empty value. It gives a field-group entry a
            // synthetic spacer Field, and resolves every other entry's Field through the field
            // standards manager.
            if (rawResults.length > 0) {
                for (int i = 0; i < rawResults.length; i++) {
                    if ((rawResults[i] != null) && (rawResults[i].value != null) &&
                                (rawResults[i].value.length() > 0)) {
                        field = null;

                        if (rawResults[i].isFieldGroupName) { // create the spacer fake field
                            field = new Field();
                            field.fieldDisplayName = rawResults[i].displayName;
                            // Marks the spacer that stands in for a field-group header.
                            field.stringType = 2;
                            field.descriptionURL = null;
                        }
                        else { // just doctor up the field value record we already have
                            if (usingStandardName && (standardName != null)) {
                                field = serverParent.getFSM(uniqueCollectionID).getFieldInStandardByID
                                                                (standardName, rawResults[i].getFieldID());
                            }
                            else {
                                field = serverParent.getFSM(uniqueCollectionID).getFieldByID(rawResults[i].getFieldID());
                            }

                            // The field could not be resolved. If the last kept entry is a
                            // field-group header with no value, that header is dropped. Group
                            // headers pass the non-empty value check above, so their getValue() is
                            // presumably distinct from the checked value field.
                            if ((field == null) && (results.size() > 0) &&
                                    ((FieldValue)results.lastElement()).isFieldGroupName &&
                                    (((FieldValue)results.lastElement()).getValue() == null)) {
                                results.removeElementAt(results.size() - 1);
                            }
                        }

                        // Entries whose Field cannot be resolved are left out of the results.
                        if (field != null) {
                            rawResults[i].field = field;
                            results.addElement(rawResults[i]);
                        }
                    }
                }
            }

            // Removes a value-less group header when it is last, when it is followed by another
            // header, or when it is followed by a field with group ID 0. The index is advanced
            // only when nothing was removed, so each shifted element is checked again.
            for (int i=0; i < results.size();) {
                boolean removedFieldValue = false;
                FieldValue fv = (FieldValue)results.elementAt(i);

                if (fv.isFieldGroupName && (fv.getValue() == null) && ((i+1 == results.size())
                        || ((FieldValue)results.elementAt(i+1)).isFieldGroupName
                        || (((FieldValue)results.elementAt(i+1)).field.fieldGroupID == 0))) {
                    results.removeElementAt(i);
                    removedFieldValue = true;
                }

                if (!removedFieldValue) {
                    i++;
                }
            }

            oos.writeObject(results);
            oos.flush();
        }
        catch (Exception e) {
            debugOut("Exception in getFullInformation():\n" + InsightUtilities.getStackTrace(e));
        }
    }

    /**
     * Returns some meta data about an object.
     */
    protected void getFullObjectData()
    {
        debugOut("in getFullObjectData().");
        try {
            // get the requested data from the request object
            Integer uniqueCollectionID = getRequestUniqueCollectionID();
            long objectID = request.getLongParam("OBJECT_ID");
            // The flag is read but not used. standardName alone is passed on.
            request.getBooleanParam("USING_STANDARD_NAME");
            String standardName = request.getStringParam("STANDARD_NAME");

            debugOut("object reference: " + objectID + ".");
            // make the call to the backend software and write the object out
            InsightBackendConnector ig = getBackendConnector();
            ObjectDataRecord results = ig.getFullObjectData(objectID, serverParent.getFSM(uniqueCollectionID), standardName);
            oos.writeObject(results);
            oos.flush();
        }
        catch (Exception e) {
            debugOut("Exception in getFullObjectData():\n" + InsightUtilities.getStackTrace(e));
        }
    }

    /**
     * Returns some meta data about a piece of media.
     */
    protected void getFullMediaData()
    {
        debugOut("in getFullMediaData().");
        try {
            long mediaID = request.getLongParam("MEDIA_ID");
            int resolution = request.getIntegerParam("RESOLUTION");

            InsightBackendConnector ig = getBackendConnector();
            MediaMetaData results = ig.getFullMediaData(mediaID, resolution);
            oos.writeObject(results);
            oos.flush();
        }
        catch (Exception e) {
            debugOut("Exception in getFullMediaData():\n" + InsightUtilities.getStackTrace(e));
        }
    }

    /**
     * Removes a group's thumbnail query from the cache of the user group connection.
     */
    protected void removeThumbnailCache ()
    {
        debugOut("in removeThumbnailCache().");

        try {
            String groupName = request.getStringParam("SESSION_GROUP_NAME");
            String groupCodeKey = request.getStringParam("SESSION_GROUP_CODE_KEY");
            String clientLocalIP = request.getStringParam("CLIENT_LOCAL_IP");
            int groupID = request.getIntegerParam("GROUP_ID");
            String username = request.getStringParam("USER_NAME");

            UserGroupConnection ugc = serverParent.getUserGroupConnection(groupName, groupCodeKey, clientIP, clientLocalIP,
                                                        false, hostIP, username, null, null, null);

            if (ugc != null) {
                ugc.getThumbnailQueryCache().removeThumbnailQuery(groupID);
            }
        }
        catch (Exception e) {
            debugOut("Exception in removeThumbnailCache(): " + e);
        }
    }

    /**
     * Queries the connected database, using the specified search criteria
     * given by the thumbnail query, and (if needed) constructs and manages
     * a thumbnail query.
     */
    protected void doThumbnailQuery()
    {
        debugOut("in doThumbnailQuery() 1.");
        // The keeper is created before the try, so the catch can always signal failure. It is
        // started only after all request parameters have been read.
        ConnectionKeeper ck = new ConnectionKeeper(oos);
        try {
            Integer uniqueCollectionID = getRequestUniqueCollectionID();
            String groupName = request.getStringParam("SESSION_GROUP_NAME");
            String groupCodeKey = request.getStringParam("SESSION_GROUP_CODE_KEY");
            String clientLocalIP = request.getStringParam("CLIENT_LOCAL_IP");
            ThumbnailQuery tq = (ThumbnailQuery)request.getObjectParam("THUMBNAIL_QUERY");
            String username = request.getStringParam("USER_NAME");
            // True when the client version meets 3.10.9 (with 07 as the extra compare argument).
            // Such clients get the dynamic distribution and older ones get the plain one.
            boolean dynamicDistribution = InsightVersion.compareVersions(request.getVersion(),
                                            new InsightVersion(3, 10, 9), 07);

            ck.start();

            UserGroupConnection ugc = null;
            boolean success = false;

            // find the connection that this request corresponds with
            ugc = serverParent.getUserGroupConnection(groupName, groupCodeKey, clientIP, clientLocalIP, true,
                                                      hostIP, username,
                                                      (tq != null ? tq.getInstitutionID() : null),
                                                      (tq != null ? tq.getCollectionID() : null),
                                                      (tq != null ? tq.getVCID() : null));
            success = (ugc != null);

            if (success) { // then prepare the thumbnail query and do the query
                long time = System.currentTimeMillis();
                tq = doThumbnailQuery(tq, ugc, uniqueCollectionID);
                debugOut("Time for call to doThumbnailQuery(): " + (System.currentTimeMillis() - time));
                // The query, which may have come from a cache, is stored in this connection's
                // cache before the reply is built.
                ugc.getThumbnailQueryCache().addThumbnailQuery(tq, true);

                ThumbnailDistribution td = tq.getThumbnailResultCache().getDistribution();
                DynamicThumbnailDistribution dtd = tq.getThumbnailResultCache().getDynamicDistribution();
                serverParent.logSearchQuery(tq, tq.collectionName, hostIP, clientIP, clientLocalIP, groupName, username);
                // Success is signalled before the distribution is written, so the client reads the
                // status and then the object.
                ck.sendSuccess();

                debugOut("dynamicDistribution: "+dynamicDistribution);
                if (dynamicDistribution) {
                    debugOut("Sending dtd: "+dtd.totalCount);
                    oos.writeObject(dtd);
                } else {
                    oos.writeObject(td);
                }
            }
            else { // else there is a problem with the session... couldn't connect to database
                ck.sendFailure();
                // On a lookup failure, the client reads a null in place of a distribution.
                oos.writeObject(null);
            }
            oos.flush();
        }
        catch (Exception exc) {
            ck.sendFailure();
            debugOut("Exception in doThumbnailQuery(): " + exc);
        }
    }

    /**
     * Queries the connected database, using the specified search criteria
     * given by the thumbnail query, without a user group connection.
     */
    public ThumbnailQuery doThumbnailQuery (ThumbnailQuery tq, Integer uniqueCollectionID)
    {
        debugOut("in doThumbnailQuery() 2.");
        return doThumbnailQuery(tq, null, uniqueCollectionID);
    }

    /**
     * Queries the connected database, using the specified search criteria
     * given by the thumbnail query.
     *
     * @param tq           the thumbnail query to perform
     * @param ugc          the user group connection that wants this query performed on it
     */
    public ThumbnailQuery doThumbnailQuery (ThumbnailQuery tq, UserGroupConnection ugc, Integer uniqueCollectionID)
    {
        debugOut("in doThumbnailQuery() 3.");
        FieldStandardsManager fsm = serverParent.getFSM(uniqueCollectionID);
        // The collection key for link criteria is the incoming query itself.
        CollectionKey key = tq;
        boolean linkSearch = false;
        Vector ugShells = null;
        for (int i = 0; (tq != null) && (tq.criteria != null) && (i < tq.criteria.length); i++) {
            if (tq.criteria[i] instanceof FieldCriterion) {
                FieldCriterion fc = (FieldCriterion)tq.criteria[i];
                // Field mappings are translated in place, changing tq before it is looked up in
                // any cache.
                fc.fieldMapping = fsm.getFieldMapping(fc.fieldMapping);
                debugOut("Criterion[" + i + "]: " + fc);
                if (fc instanceof LinkFieldCriterion) {
                    linkSearch = true;
                    ((LinkFieldCriterion)fc).setCollectionKey(key);
                    ((LinkFieldCriterion)fc).setClientIP(clientIP);
                    if (ugc != null) {
                        ((LinkFieldCriterion)fc).setLocalClientIP(ugc.getLocalIPAddress());
                    }
                    // Only the last link criterion's shells are kept, when several are present.
                    ugShells = ((LinkFieldCriterion)fc).getUserGroupShells();
                }
            }
            else {
                debugOut("Free text[" + i + "]: " + tq.criteria[i]);
            }
        }

        // with no criteria (or an older client), large collections fall back to the default caption/sort fields
        boolean emptySearchCriteria = (tq != null) && ((tq.criteria == null) || (tq.criteria.length == 0));
        // The caption and sort fields are reset to the standard's defaults when all of these hold:
        // tq exists, a sort limit is set, the group's record count exceeds it, and either there
        // are no criteria, there is no request, or the client is older than 3.10.11.
        if ((tq != null) && (serverParent.ALLOW_COLLECTION_SORT_MAX > 0) && (emptySearchCriteria ||
            (request == null) || !InsightVersion.compareVersions(request.getVersion(),
                                             new InsightVersion(3, 10, 11), 07))) {
            int resultCount = serverParent.getGroupRecordCount(tq.getGroupID());
            if (resultCount > serverParent.ALLOW_COLLECTION_SORT_MAX) {
                // the result count is too large, make sure we're not
                // forcing a sort onto the db
                FieldStandard fs = null;
                if ((tq.captionFields != null) && (tq.captionFields.length > 0) &&
                        (tq.captionFields[0] != null)) {
                    fs = fsm.getFieldStandard(tq.captionFields[0].fieldStandardName);
                }
                if ((fs == null) && (tq.sortFields != null) && (tq.sortFields.length > 0) &&
                        (tq.sortFields[0] != null)) {
                    fs = fsm.getFieldStandard(tq.sortFields[0].fieldStandardName);
                }
                if (fs == null) {
                    debugOut("WARNING: Using default caption\\sort fields of the COLLECTION std.");
                    fs = fsm.getCollectionStandard();
                }
                if (fs != null) {
                    debugOut("Setting caption\\sort fields back to defaults for field std " + fs.getStandardName() + ".");
                    // Only non-empty caption or sort lists are replaced. An empty list stays
                    // empty.
                    if ((tq.captionFields != null) && (tq.captionFields.length > 0)) {
                        tq.captionFields = fs.getStartThumbFields();
                    }
                    if ((tq.sortFields != null) && (tq.sortFields.length > 0)) {
                        tq.sortFields = fs.getStartSortFields();
                    }
                }
                else {
                    debugOut("ERROR: Default caption\\sort fields not found (field std missing)!");
                }
            }
        }

        for (int i = 0; (tq != null) && (tq.captionFields != null) && (i < tq.captionFields.length); i++) {
            // A caption field ID of 0 is left untranslated, while sort fields are all translated.
            if (tq.captionFields[i].fieldID != 0) { // a field ID of 0 is left untranslated
                tq.captionFields[i] = fsm.getFieldMapping(tq.captionFields[i]);
            }
        }
        for (int i = 0; (tq != null) && (tq.sortFields != null) && (i < tq.sortFields.length); i++) {
            tq.sortFields[i] = fsm.getFieldMapping(tq.sortFields[i]);
        }

        // Links are published under the link file manager's lock, before the query is run.
        if (linkSearch) {
            synchronized (serverParent.getLinkFileManager()) {
                serverParent.publishLinks(key, ugShells, uniqueCollectionID);
            }
        }

        ThumbnailQuery thumbQuery = null;
        IscrMap iscrMap = null;
        // An exact match in the server cache is used as-is. Failing that, a partial match supplies
        // its IscrMap for reuse.
        synchronized (serverParent.getThumbnailQueryCache()) { // check the server cache for a matching thumb query
            debugOut("Searching for thumbnail query in server default thumbnail cache.");
            thumbQuery = serverParent.getThumbnailQueryCache().getThumbnailQuery(tq);
            if (thumbQuery == null) { // no exact match--gather the intersection string criteria
                ThumbnailQuery partialMatchQuery = serverParent.getThumbnailQueryCache().getMatchingFieldsThumbnailQuery(tq);
                if ((partialMatchQuery != null) && (partialMatchQuery.getThumbnailResultCache() != null)) {
                    iscrMap = partialMatchQuery.getThumbnailResultCache().getIscrMap();
                }
            }
        }

        // The connection's own cache is searched only after the server cache misses.
        if ((thumbQuery == null) && (ugc != null)) { // then check in the ugc thumb query cache
            debugOut("Searching for thumbnail query in user group connection in [" + ugc.getGroupName() + ", " +
                                                                                ugc.getIPAddress() + "].");
            thumbQuery = ugc.getThumbnailQueryCache().getThumbnailQuery(tq);
        }

        // if none found in cache, then query the DBs
        if (thumbQuery == null) { // the same query wasn't found in the cache, do the query

            thumbQuery = tq;
            // connect to the server and do the database query
            final InsightBackendConnector ig = getBackendConnector();

            Vector results = new Vector(0);
            int totalRecords = 0;
            long time = System.currentTimeMillis();

            if (iscrMap == null) { // an appropriate iscr map was not located--create a new one
                // A new IscrMap is sized by the query's length.
                iscrMap = new IscrMap(thumbQuery.length);
            }

            results = ig.performThumbnailQuery(thumbQuery.getGroupID(), thumbQuery.getCaptionFields(),
                  thumbQuery.getSortFields(), thumbQuery.getCriteria(), thumbQuery.isFreeTextSearch(),
                  thumbQuery.getThumbnailSize(), thumbQuery.getProfileID(), thumbQuery.getUserCollection(),
                  false, thumbQuery.getStart(), thumbQuery.getLength(), iscrMap, false);

            debugOut("Version " + ((ig instanceof TrinityConnector)?"3":"2") + " time for query: " + (System.currentTimeMillis() - time));

            // This is only the size of the returned vector. The count stored on the query comes
            // from the result cache.
            totalRecords = results.size();
            debugOut("Results size: " + results.size());

            // construct the thumbnail distribution and thumbnail result cache to go with this thumb query
            time = System.currentTimeMillis();
            final ThumbnailResultCache trc = new ThumbnailResultCache(uniqueCollectionID, thumbQuery);
            trc.setResults(results, serverParent.getDynamicDistributionBucketSize());
            debugOut("ISCR map size: " + ((iscrMap == null)?0:iscrMap.size()));
            if ((iscrMap != null) && (iscrMap.size() > 0)) {
                trc.setIscrMap(iscrMap);
            }

            debugOut("Time for creating and setting TD and TRC: " + (System.currentTimeMillis() - time));

            time = System.currentTimeMillis();
            thumbQuery.setThumbnailResultCache(trc);
            thumbQuery.resultCount = trc.getTotalCount();

            // A group's record count is recorded only from queries with no criteria. The sort
            // limit check above relies on this count.
            if (emptySearchCriteria) { // add the record count in for this search
                serverParent.setGroupRecordCount(thumbQuery.getGroupID(), thumbQuery.resultCount);
            }
        }

        // thumbQuery is now set correctly and ready to be returned...
        return thumbQuery;
    }

}
