/*
 * Serves MEDE entity requests for one client connection: each handler reads named parameters from
 * the current request, calls the server's MedeConnector, and writes its reply to the shared
 * ObjectOutputStream. Most handlers start a ConnectionKeeper before the slow work. They then send
 * success or failure through it before any payload, so a reply is a status followed by data. On an
 * exception they send failure and log the stack trace. Changes that succeed can trigger
 * publishImmediately. The two search handlers keep their query and its full result list in the
 * thumbnail query cache of the client's user group connection, then cut the requested page from
 * it.
 */
package com.talrabex.insight.server;

import com.talrabex.insight.server.inscribe.Entity;
import com.talrabex.insight.server.inscribe.EntityChangeList;
import com.talrabex.insight.server.inscribe.EntityEquivalenceQuery;
import com.talrabex.insight.server.inscribe.EntitySearchQuery;
import com.talrabex.insight.server.inscribe.EntitySearchResult;
import com.talrabex.insight.server.inscribe.MedeConnector;
import com.talrabex.insight.server.usergroup.UserGroupConnection;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Every handler here takes its input from request and writes its output to oos; clientIP and
 * hostIP are used only to look up the user group connection in the search and merge handlers.
 */
public class InsightSmartServicer implements Runnable, InsightServicerCommands
{

    /** A reference to the server which owns this servicer. */
    protected InsightSmartServer serverParent;

    /**
     * Passed together with hostIP, the session group name, code key and user collection to
     * getUserGroupConnection, so cached searches are kept per client connection.
     */
    protected String clientIP; // the IP of the the client
    protected String hostIP; // the IP of the machine this is running on

    /** This servicer's ObjectOutputStream. */
    protected ObjectOutputStream oos; 
    /**
     * Handlers read inputs by string key and cast object parameters to the type they expect; a
     * wrong type raises ClassCastException, which each handler's catch turns into a logged
     * failure.
     */
    protected InsightRequest request; // the request this is servicing

    /**
     * Import entities into the system from the passed in list of entities. Only does the import if the MEDE_ENABLED flag is set
     * to true. Uses a ConnectionKeeper while the import runs.
     */
    protected void importEntities()
    {
        debugOut("in importEntities().");

        // Created before the try so that the catch block can send a failure through it even when
        // parameter reading throws.
        ConnectionKeeper keeper = new ConnectionKeeper(oos);

        try
        {
            // Started before the parameters are read and before the import runs.
            keeper.start();

            // Stays null when MEDE_ENABLED is false, so the client then gets a success status
            // followed by a null object rather than a failure.
            List importResults = null;

            // set params
            int userID = request.getIntegerParam("USER_ID");
            int profileID = request.getIntegerParam("PROFILE_ID");
            int uCollID = request.getIntegerParam("USER_COLLECTION");
            Collection entities = (Collection) request.getObjectParam("ENTITIES");
            Integer sessionID = getRequestUniqueCollectionID();
            boolean publishImmediate = request.getBooleanParam("PUBLISH_IMMEDIATELY", false);

            boolean success = false;
            if (serverParent.MEDE_ENABLED)
            {
                // Runs under the request's unique collection ID. Publishing follows only when the
                // import returned a list and PUBLISH_IMMEDIATELY was set; that flag is read with
                // false as its second argument.
                importResults = serverParent.getMedeConnector().importEntities(
                    sessionID, userID, profileID, uCollID, entities);

                if (importResults != null && publishImmediate)
                {
                    serverParent.publishImmediately(sessionID, true);
                }
            }

            // Status before payload: the reply is a success status, then the import result list.
            keeper.sendSuccess();

            oos.writeObject(importResults);
            oos.flush();
        }
        catch (Exception e)
        {
            // After an exception only the failure status is written; no result object follows.
            keeper.sendFailure();

            debugOut("Exception in importEntities():\n"
                + InsightUtilities.getStackTrace(e));
        }

    }

    /** Get the list of users who have made changes to entity data, based on search criteria passed in. */
    protected void getEntityChangeUsers()
    {
        debugOut("in getEntityChangeUsers().");

        // No ConnectionKeeper in this handler, so the reply is just the user list, and an
        // exception writes nothing to the stream, only a log line.
        try
        {
            // set params
            int profileID = request.getIntegerParam("PROFILE_ID");
            int uCollID = request.getIntegerParam("USER_COLLECTION");
            int searchChangeStatus = request.getIntegerParam("CHANGE_STATUS");
            List changeCategories = (List) request.getObjectParam("CHANGE_CATEGORIES");
            int editorUserID = request.getIntegerParam("EDITOR_ID");
            int approvalLevelMode = request.getIntegerParam("APPROVAL_LEVEL_MODE");

            Integer sessionID = getRequestUniqueCollectionID();

            // An empty list is the default, so a disabled MEDE still sends an empty list rather
            // than null.
            List userList = new Vector(0);

            if (serverParent.MEDE_ENABLED)
            {
                userList = serverParent.getMedeConnector().getEntityChangeUsers(
                    sessionID, profileID, uCollID,
					searchChangeStatus, changeCategories,
					editorUserID, approvalLevelMode);
            }

            oos.writeObject(userList);
            oos.flush();
        }
        catch (Exception e)
        {
            debugOut("Exception in getEntityChangeUsers():\n"
                + InsightUtilities.getStackTrace(e));
        }
    }

    /**
     * Get the entity change lists matching the passed-in search criteria.
     * Only searches if the <code>MEDE_ENABLED</code> config flag is set to true.
     */
    protected void getEntityChangeLists()
    {
        debugOut("in getEntityChangeLists().");

        // Stays null unless the client version check below passes; every keeper call in this
        // method is guarded by a null check for that reason.
        ConnectionKeeper keeper = null;

        try
        {
            //set up ConnectionKeeper, depending on the client's version
            if (InsightVersion.compareVersions(request.getVersion(),
                 new InsightVersion(5, 10, 18),
                 7))
            {
                keeper = new ConnectionKeeper(oos);
                keeper.start();
            }

            //set params
            int entityType = request.getIntegerParam("ENTITY_TYPE_ID");
            int userID = request.getIntegerParam("USER_ID");
            int profileID = request.getIntegerParam("PROFILE_ID");
            int uCollID = request.getIntegerParam("USER_COLLECTION");
            int searchChangeStatus = request.getIntegerParam("CHANGE_STATUS");
            List changeCategories = (List) request.getObjectParam("CHANGE_CATEGORIES");
            int editorUserID = request.getIntegerParam("EDITOR_ID");
            int approvalLevelMode = request.getIntegerParam("APPROVAL_LEVEL_MODE");

            Integer sessionID = getRequestUniqueCollectionID();

            // Empty default, so with MEDE disabled the client receives an empty list.
            List changeList = new Vector(0);

            if (serverParent.MEDE_ENABLED)
            {
                changeList = serverParent.getMedeConnector().getEntityChangeLists(
                    sessionID, entityType, userID, profileID, uCollID,
                    searchChangeStatus, changeCategories, editorUserID,
                    approvalLevelMode);
            }

            if (keeper != null)
            {
                keeper.sendSuccess();
            }

            oos.writeObject(changeList);
            oos.flush();
        }
        catch (Exception e)
        {
            // Without a keeper, an exception here only produces a log line and no reply data.
            if (keeper != null)
            {
                keeper.sendFailure();
            }

            debugOut("Exception in getEntityChangeLists():\n"
                + InsightUtilities.getStackTrace(e));
        }
    }

    /**
     * Approve (or reject) changes that have been made to an entity.
     * Only does so if the <code>MEDE_ENABLED</code> config flag
     * is set to true.
     */
    protected void approveEntityChanges()
    {
        debugOut("in approveEntityChanges().");

        // Created outside the try so the catch can always send a failure through it.
        ConnectionKeeper keeper = new ConnectionKeeper(oos);

        try
        {
            //set params
			boolean approveFlag = request.getBooleanParam("APPROVE_FLAG");
            int profileID = request.getIntegerParam("PROFILE_ID");
            int uCollID = request.getIntegerParam("USER_COLLECTION");
            int entityType = request.getIntegerParam("ENTITY_TYPE_ID");
            long entityId = request.getLongParam("ENTITY_ID");
            int changesUserId = request.getIntegerParam("USER_ID");
            List changeCategories = (List) request.getObjectParam("CHANGE_CATEGORIES");
            List changeUuids = (List) request.getObjectParam("CHANGE_IDS");
            int userId = request.getIntegerParam("EDITOR_ID");

            Integer sessionID = getRequestUniqueCollectionID();

            // Started only after all parameters have been read.
            keeper.start();

            boolean success = false;

            if (serverParent.MEDE_ENABLED)
            {
                // APPROVE_FLAG selects approval or rejection. A successful result is published
                // right away only when the server reports immediate MEDE publishing; approve
                // passes true to publishImmediately, while cancel and remove-rejected pass false.
                success =  serverParent.getMedeConnector().approveEntityChanges(
                    sessionID, approveFlag, profileID, uCollID, entityType,
                    entityId, changesUserId, changeCategories, changeUuids, userId);

                if (success && serverParent.doingImmediateMedePublishing())
                {
                    serverParent.publishImmediately(sessionID, true);
                }
            }

            keeper.sendSuccess();

            // The reply is the status, then one boolean. It is false both when MEDE is disabled
            // and when the connector reports failure.
            oos.writeBoolean(success);
            oos.flush();
        }
        catch (Exception e)
        {
            keeper.sendFailure();

            debugOut("Exception in approveEntityChanges():\n"
                + InsightUtilities.getStackTrace(e));
        }
    }


    /**
     * Get the approval extra items for the passed in entity ID and
     * change categories.
     */
    protected void getApprovalExtraItems()
    {
        debugOut("in getApprovalExtraItems.");

        ConnectionKeeper keeper = new ConnectionKeeper(oos);

        try
        {
            //set params
            long cchId = request.getLongParam("ENTITY_ID");
            List entityChangeCategories =
                (List) request.getObjectParam("CHANGE_CATEGORIES");

            Integer sessionID = getRequestUniqueCollectionID();

            keeper.start();

            List approvalExtraItems = null;

            // Unlike the handlers that return a boolean, a disabled MEDE here yields a failure
            // status with no payload.
            if (serverParent.MEDE_ENABLED)
            {
                approvalExtraItems =
                    serverParent.getMedeConnector().getApprovalExtraItems(
                        sessionID, cchId, entityChangeCategories);

                // On success the reply is the status, then the list, which may be null if the
                // connector returned null.
                keeper.sendSuccess();

                oos.writeObject(approvalExtraItems);
                oos.flush();
            }
            else
            {
                keeper.sendFailure();
            }
        }
        catch (Exception e)
        {
            keeper.sendFailure();

            debugOut("Exception in getApprovalExtraItems():\n"
                + InsightUtilities.getStackTrace(e));
        }
    }

    /**
     * Cancel changes that have been made to an entity.
     *
     * Only does so if the <code>MEDE_ENABLED</code> config flag
     * is set to true.
     */
    protected void cancelEntityChanges()
    {
        debugOut("in cancelEntityChanges().");

        // Same pattern as approveEntityChanges, with fewer parameters: no changing user,
        // categories or approve flag.
        ConnectionKeeper keeper = new ConnectionKeeper(oos);

        try
        {
            //set params
            int profileID = request.getIntegerParam("PROFILE_ID");
            int uCollID = request.getIntegerParam("USER_COLLECTION");
            int entityType = request.getIntegerParam("ENTITY_TYPE_ID");
            long entityId = request.getLongParam("ENTITY_ID");
            List changeUuids = (List) request.getObjectParam("CHANGE_IDS");
            int userId = request.getIntegerParam("EDITOR_ID");

            Integer sessionID = getRequestUniqueCollectionID();

            keeper.start();

            boolean success = false;

            if (serverParent.MEDE_ENABLED)
            {
                // Cancels the listed change IDs for one entity. On success, immediate publishing
                // is requested with false as its second argument.
                success =  serverParent.getMedeConnector().cancelEntityChanges(
                    sessionID, profileID, uCollID, entityType, entityId,
                    changeUuids, userId);

                if (success && serverParent.doingImmediateMedePublishing())
                {
                    serverParent.publishImmediately(sessionID, false);
                }
            }

            keeper.sendSuccess();

            oos.writeBoolean(success);
            oos.flush();
        }
        catch (Exception e)
        {
            keeper.sendFailure();

            debugOut("Exception in cancelEntityChanges():\n"
                + InsightUtilities.getStackTrace(e));
        }
    }

    /**
     * Remove rejected changes that have been made to an entity.
     *
     * Only does so if the <code>MEDE_ENABLED</code> config flag
     * is set to true.
     */
    protected void removeRejectedEntityChanges()
    {
        debugOut("in removeRejectedEntityChanges().");

        // Same flow as cancelEntityChanges, but it also passes the user who made the changes and
        // the change categories.
        ConnectionKeeper keeper = new ConnectionKeeper(oos);

        try
        {
            //set params
            int profileID = request.getIntegerParam("PROFILE_ID");
            int uCollID = request.getIntegerParam("USER_COLLECTION");
            int entityType = request.getIntegerParam("ENTITY_TYPE_ID");
            long entityId = request.getLongParam("ENTITY_ID");
            int changesUserId = request.getIntegerParam("USER_ID");
            List changeCategories = (List) request.getObjectParam("CHANGE_CATEGORIES");
            List changeUuids = (List) request.getObjectParam("CHANGE_IDS");
            int userId = request.getIntegerParam("EDITOR_ID");

            Integer sessionID = getRequestUniqueCollectionID();

            keeper.start();

            boolean success = false;

            if (serverParent.MEDE_ENABLED)
            {
                // The connector method called is cancelRejectedEntityChanges. Its publish step
                // uses false, like cancelEntityChanges.
                success =  serverParent.getMedeConnector().cancelRejectedEntityChanges(
                    sessionID, profileID, uCollID, entityType, entityId,
                    changesUserId, changeCategories, changeUuids, userId);

                if (success && serverParent.doingImmediateMedePublishing())
                {
                    serverParent.publishImmediately(sessionID, false);
                }
            }

            keeper.sendSuccess();

            // Reply is the status, then a boolean that is false both for a disabled MEDE and for a
            // failed removal.
            oos.writeBoolean(success);
            oos.flush();
        }
        catch (Exception e)
        {
            keeper.sendFailure();

            debugOut("Exception in removeRejectedEntityChanges():\n"
                + InsightUtilities.getStackTrace(e));
        }
    }

    /**
     * Get a list of unique field values for the field passed in.
     * The comparator is only read from the request when a
     * relationship (non-zero) is given.
     */
    protected void getEntityUniqueList()
    {
        debugOut("in getEntityUniqueList().");

        ConnectionKeeper keeper = new ConnectionKeeper(oos);

        try
        {
            //set params
            int entityTypeID = request.getIntegerParam("ENTITY_TYPE_ID");
            Field field = (Field) request.getObjectParam("FIELD");
            int relation = request.getIntegerParam("RELATIONSHIP");
            Integer sessionID = getRequestUniqueCollectionID();
            String comparator = null;
            // COMPARATOR is read only for a nonzero relationship; with relationship 0 the
            // connector receives a null comparator.
            if(relation != 0) 
            {
	      comparator = request.getStringParam("COMPARATOR");
            }
            int threshold = request.getIntegerParam("THRESHOLD");

            keeper.start();
            // This dereferences field, so a null FIELD parameter throws NullPointerException,
            // which the catch reports as failure.
            debugOut("Unique list, field [" + field.fieldDisplayName + ", " + field.fieldID + "], threshold: " + threshold);

            CriterionValue[] listVals = null;

            if (serverParent.MEDE_ENABLED)
            {
                listVals =  serverParent.getMedeConnector().getUniqueList(
                    sessionID, entityTypeID, field, relation, comparator, threshold);

                // There are two reply shapes after the success status. A null result writes just
                // false. Otherwise it writes true, the count, then each value. For example, three
                // values give true, 3, then three objects.
                if ( listVals == null )
                {
                    keeper.sendSuccess();
                    oos.writeBoolean(false);
                }
                else
                {
                    debugOut("" + listVals.length + " elements found.");
                    keeper.sendSuccess();
                    oos.writeBoolean(true);
                    oos.writeInt(listVals.length);
                    for(int k = 0; k < listVals.length; k++)
                    {
                        oos.writeObject(listVals[k]);
                    }
                }

                // Flushed once after all values are written.
                oos.flush();
            }
            else
            {
                // A disabled MEDE sends only a failure status, so the client gets no boolean.
                keeper.sendFailure();
            }
        }
        catch (Exception e)
        {
            keeper.sendFailure();

            debugOut("Exception in getUniqueList() [Time: " + System.currentTimeMillis()
                + "]:\n" + InsightUtilities.getStackTrace(e));
        }
    }

    /**
     * Executes an entity merge: saves the passed changes to the master
     * record, then deletes the merged child entities.
     *
     * Sets a ConnectionKeeper while the merge runs.
     */
    protected void doEntityMerge()
    {
      debugOut("in getEntityEquivalenceSearchResults().");

        // Started later, after parameters are read; created here so the catch can send failure.
        ConnectionKeeper keeper = new ConnectionKeeper(oos);

        try
        {
            // set params
            Integer sessionID = getRequestUniqueCollectionID();
            int start = request.getIntegerParam("START");
            EntityEquivalenceQuery query = (EntityEquivalenceQuery)request.
                getObjectParam("ENTITY_EQUIVALENCE_QUERY");
            // The collection of changes to be made to the master record.
            Collection changes =
                (Collection)request.getObjectParam("ENTITY_CHANGE_LIST");
            Collection childrenToDelete =
                (Collection)request.getObjectParam("MERGE_CHILD_ENTITIES");

            int userCollection = request.getIntegerParam("USER_COLLECTION");
            String groupName = request.getStringParam("SESSION_GROUP_NAME");
            String groupCodeKey = request.getStringParam("SESSION_GROUP_CODE_KEY");
            String clientLocalIP = request.getStringParam("CLIENT_LOCAL_IP");
            String userName = request.getStringParam("USER_NAME");
            int profileId = request.getIntegerParam("PROFILE_ID");
            int userId = request.getIntegerParam("USER_ID");

            UserGroupConnection ugc = null;
            List results = null;
            String message = null;
            keeper.start();

            // The user group connection is looked up only when an equivalence query was sent; a
            // cached query that does not equal it is set to null.
            if (query != null)
            {
                ugc = serverParent.getUserGroupConnection(
                groupName, groupCodeKey, clientIP, clientLocalIP, false,
                hostIP, userName, null, "" + userCollection, null);

                if (ugc != null)
                {
                    debugOut("Searching for ESQ in user group "
                                    + "connection in ["
                                    + ugc.getGroupName() + ", "
                                    + ugc.getIPAddress() + "].");

                    EntityEquivalenceQuery esqCache = ugc
                                    .getThumbnailQueryCache()
                                    .getEntityEquivalenceQuery();

                    if (esqCache != null && !esqCache.equals(query))
                    {
                        esqCache = null;
                    }
                }
            }

            // This handler calls the connector without checking MEDE_ENABLED.
            MedeConnector mc = serverParent.getMedeConnector();
            boolean success = false;

            // If no changes are to be made, automatically set success to
            // true.
            List changesList = new ArrayList(changes);
            Iterator iter;
            // With no changes to save, success starts true so the child deletions still run.
            if (changesList.size() == 0)
            {
                success = true;
            }
            else
            {
                // save each change list, stopping at the first failure
                iter = changesList.iterator();
                while (iter.hasNext())
                {
                    EntityChangeList ecl =
                        (EntityChangeList)iter.next();

                    // Each change list is saved in order with false as the last argument; the loop
                    // stops at the first failed save, and this code does not undo saves that
                    // already succeeded.
                    success =  mc.saveEntityChanges(
                        sessionID, ecl.getEntityChanges(), profileId,
                        userCollection, userId, false);

                    if (!success)
                    {
                        break;
                    }
                }
            }

            // Children are deleted only while every step so far has succeeded. For example, with
            // two saved change lists and three children, a failed second delete skips the third
            // delete and sends failure.
            iter = childrenToDelete.iterator();
            while (success && iter.hasNext())
            {
                Entity entity = (Entity)iter.next();
                success = success && mc.deleteEntity(sessionID,
                        entity.getEntityTypeID(),
                        entity.getEntityID(), userId, profileId,
                        userCollection, true, true);
            }

            // Publishing happens only after every save and delete succeeded; on failure the status
            // is sent and the method returns with no payload.
            if (success)
            {
                serverParent.publishImmediately(sessionID, true);
            }
            else
            {
                keeper.sendFailure();
                return;
            }
            keeper.sendSuccess();
            // results is not assigned anywhere in this method, so the object written after the
            // success status is null.
            oos.writeObject(results);
            oos.flush();
        }
        catch (Exception e)
        {
            keeper.sendFailure();

            debugOut("Exception in getEntityEquivalenceSearchResults():\n"
                + InsightUtilities.getStackTrace(e));
        }
    }

  /**
     * Writes the total result count and a page of entity equivalence
     * search results.
     *
     * Sets a ConnectionKeeper while the search runs.
     */
    protected void getEntityEquivalenceSearchResults()
    {
        debugOut("in getEntityEquivalenceSearchResults().");

        ConnectionKeeper keeper = new ConnectionKeeper(oos);

        try
        {
            // set params
			EntityEquivalenceQuery cacheQuery = null;
            // The session collection ID keys both the equivalence search and the later class-data
            // lookup.
            Integer sessionID = getRequestUniqueCollectionID();
            int start = request.getIntegerParam("START");
            int length = request.getIntegerParam("LENGTH");
            EntityEquivalenceQuery query = (EntityEquivalenceQuery)request.
                getObjectParam("ENTITY_EQUIVALENCE_QUERY");
            int userCollection = request.getIntegerParam("USER_COLLECTION");
            String groupName = request.getStringParam("SESSION_GROUP_NAME");
            String groupCodeKey = request.getStringParam("SESSION_GROUP_CODE_KEY");
            String clientLocalIP = request.getStringParam("CLIENT_LOCAL_IP");
            String userName = request.getStringParam("USER_NAME");
            UserGroupConnection ugc = null;
            List results = null;
            String message = null;
            keeper.start();

            // With no query the else branch sends failure and no data.
            if (query != null)
            {
                ugc = serverParent.getUserGroupConnection(
                    groupName, groupCodeKey, clientIP, clientLocalIP, false,
                    hostIP, userName, null, ""+userCollection, null);

                if (ugc != null)
                {
                    debugOut("Searching for ESQ in user group " +
                         "connection in [" + ugc.getGroupName() + ", " +
                                ugc.getIPAddress() + "].");

                    cacheQuery = ugc.getThumbnailQueryCache().
                        getEntityEquivalenceQuery();

                    // A cached query is reused only when it equals the request's query; otherwise
                    // it is discarded and a new search runs.
                    if(cacheQuery != null && !cacheQuery.equals(query))
                        cacheQuery = null;
                }
				
				MedeConnector mc = serverParent.getMedeConnector();
				
				// On a cache miss the full search runs once and its results are stored on the
				// query. The query is cached when a user group connection exists, so later pages
				// of the same query skip the search.
				if(cacheQuery == null)
				{
					List allResults = mc.doEntityEquivalenceSearch(sessionID, query);			
                    query.setResults(allResults);

                    if(ugc != null)
                        ugc.getThumbnailQueryCache().setEntityEquivalenceQuery(query);

					cacheQuery = query;
				}
											
				// The page is cut from the cached full results. The paging sort type comes from
				// the request's query, not the cached one, so a cache hit can still page with a
				// new sort.
				results = cacheQuery.getResults(start,length,query.getPagingSortType());
				
				// Class data is filled in only for the returned page, not the full result list.
				if(results != null)
					mc.populateEntityEquivalenceClassData(sessionID, results);
					
				keeper.sendSuccess();
                // Reply order is the success status, the size of the full cached result list, then
                // the page list.
                oos.writeInt(cacheQuery.getResults().size());
                oos.writeObject(results);
                oos.flush();						
            }
            else
            {
                keeper.sendFailure();
            }
        }
        catch (Exception e)
        {
            keeper.sendFailure();

            debugOut("Exception in getEntityEquivalenceSearchResults():\n"
                + InsightUtilities.getStackTrace(e));
        }
    }

    /**
     * Searches for a list of Entities matching the passed EntitySearchQuery,
      * returning a paged List search results.
     */
    protected void getEntitySearchResults()
    {
        debugOut("in getEntitySearchResults().");

        ConnectionKeeper keeper = new ConnectionKeeper(oos);

        try
        {
            //set params
            EntitySearchQuery query = (EntitySearchQuery) request.getObjectParam("ENTITY_SEARCH_QUERY");
			int profileId = request.getIntegerParam("PROFILE_ID");
			int uCollId = request.getIntegerParam("USER_COLLECTION");
            int start = request.getIntegerParam("START");
            int length = request.getIntegerParam("LENGTH");
            boolean includeMediaFiles = request.getBooleanParam("INCLUDE_MEDIA_FILES_FLAG");
            boolean uuidResults = request.getBooleanParam("ENTITY_IDS_ONLY_FLAG");
            boolean onlinePreviewOnly = request.getBooleanParam("EXCLUDE_SPS");
            String groupName = request.getStringParam("SESSION_GROUP_NAME");
            String groupCodeKey = request.getStringParam("SESSION_GROUP_CODE_KEY");
            String clientLocalIP = request.getStringParam("CLIENT_LOCAL_IP");
            String userName = request.getStringParam("USER_NAME");

			Integer sessionID = getRequestUniqueCollectionID();

            debugOut("ProfileID: " + profileId + ", UserCollection: " + uCollId);
            debugOut("Start: " + start + ", Length: " + length);

            keeper.start();

            if (serverParent.MEDE_ENABLED)
            {
                // start1 times the whole search and start2 times each phase; both only feed debug
                // output.
                long start1 = System.currentTimeMillis();
                long start2 = start1;
                // Empty default page, so a null query replies with a count of 0 and no entries.
                List page = new Vector(0);
				
                if(query != null)
                {				 
					start2 = System.currentTimeMillis();
					MedeConnector mc = serverParent.getMedeConnector();
					EntitySearchQuery querySearchCache = null;

                    UserGroupConnection ugc = serverParent.getUserGroupConnection(
					    groupName, groupCodeKey, clientIP, clientLocalIP, false,
					    hostIP, userName, null, ""+uCollId, null);
                    if(ugc != null)
                    {
						debugOut("Searching for ESQ in user group " + "connection in [" + ugc.getGroupName() + ", " +
                                ugc.getIPAddress() + "].");

                        // The cache is asked for a stored search matching this query; null means a
                        // fresh search is needed.
                        querySearchCache = ugc.getThumbnailQueryCache().getEntitySearchQuery(query);
                    }					

					if(querySearchCache == null)
					{
						// The search result list is stored on the query. The total count comes
						// from mc.getTotalRecords() right after the search, not from the list
						// size.
						query.setResults(mc.doEntitySearch(sessionID, query, null, uuidResults));
                        query.setResultCount(mc.getTotalRecords());

						if(ugc != null)
						{
                            // The cache is cleared before the new query is added, so it holds only
                            // the latest entity search.
                            ugc.getThumbnailQueryCache().clearEntitySearchQueries();
                            ugc.getThumbnailQueryCache().addEntitySearchQuery(query);
						}

                        querySearchCache = query;
					}
					else /* reuse the cached query and its results */
					{
						// On a hit the request's query is replaced by the cached one, so both the
						// result count and the page come from the cached search.
						query = querySearchCache;
					}

					debugOut("Do entity search time: " + (System.currentTimeMillis() - start2));						

					start2 = System.currentTimeMillis();

                    // A page is cut only when start and length are both non-negative. For example,
                    // start 20 and length 10 over 25 results copy items 20 to 24, giving a page of
                    // 5.
                    if(start > -1 && length > -1)
                    {
                        List fullList = query.getResults();
                        page = new Vector(length);
                        for(int i = start; i < fullList.size() && page.size() < length; i++)
                        {
							page.add(fullList.get(i));
                        }
                    }
                    else
                    {
                        // A negative start or length returns the whole result list as the page.
                        page = query.getResults(); // fetch entire list
                    }

					debugOut("Fetch requested page (" + start + ", " + length + ") time: " + (System.currentTimeMillis() - start2));

					if(includeMediaFiles)
					{
						start2 = System.currentTimeMillis();

                        // Only page entries with no thumbnail files, or an empty set of them, go
                        // into the media fetch list; entries that already have thumbnails are not
                        // fetched again.
                        List fetchMediaList = new Vector((page!=null)?page.size():0);

						if(page != null)
						{
							for(int i = 0; page != null && i < page.size(); i++)
							{
								EntitySearchResult esr = (EntitySearchResult)page.get(i);
								if(esr.getThumbnailFiles() == null || esr.getThumbnailFiles().size() == 0)
									fetchMediaList.add(esr);
							}
						}

						// Fetches media for just those entries, passing 0, the profile, the user
						// collection and the EXCLUDE_SPS flag.
						mc.getEsrMediaFiles(fetchMediaList, 0, profileId, uCollId, onlinePreviewOnly);						
						debugOut("Get ESR media files time: " + (System.currentTimeMillis() - start2));	
					}
                }

				debugOut("Total entity search time: " + (System.currentTimeMillis() - start1));
                // The reply is the success status, the total result count, the page size, then
                // each page entry as its own object.
                keeper.sendSuccess();

                debugOut("Total results size: " + ((query==null) ? 0 : query.getResultCount()));
                oos.writeInt((query==null) ? 0 : query.getResultCount());

                debugOut("Page count size: " + ((page==null) ? 0 : page.size()));
                oos.writeInt((page==null) ? 0 : page.size());
                for(int pCnt = 0; page!=null && pCnt < page.size(); pCnt++)
                {
                    oos.writeObject(page.get(pCnt));
                }

                oos.flush();
            }
            else
            {
                // With MEDE disabled only a failure status is sent; no counts follow.
                keeper.sendFailure();
            }
        }
        catch (Exception e)
        {
            // On any exception the failure status replaces the counts and entries.
            keeper.sendFailure();

            debugOut("Exception in getEntitySearchResults():\n"
                + InsightUtilities.getStackTrace(e));
        }
    }

}
