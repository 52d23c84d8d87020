/*
 * Answers client requests for full media data, thumbnail queries, tally marks, thumbnails and
 * image URLs. Handlers read their inputs from the current request and call either the parent
 * server or a backend connector. Most of them write their answer to the shared object stream. The
 * thumbnail path starts with the request-level doThumbnailQuery, which resolves a user group
 * connection. It then runs the three-argument overload, which maps fields and checks the server
 * cache, then the group cache, then the backend, and the result is stored in the group cache.
 * getTallyMarks and getThumbnails later look that cached query up by group ID and rerun the query
 * only when it is missing. Exceptions in every handler are caught and logged, and some handlers
 * also report failure through a ConnectionKeeper.
 */
package com.talrabex.insight.server;

import com.talrabex.insight.server.backend.InsightBackendConnector;
import com.talrabex.insight.server.backend.TrinityConnector;
import com.talrabex.insight.server.links.LinkFieldCriterion;
import com.talrabex.insight.server.usergroup.UserGroupConnection;
import java.io.ObjectOutputStream;
import java.util.Vector;

/**
 * Services InsightRequests from a client through the SmartServer
 */
public class InsightSmartServicer  implements Runnable, InsightServicerCommands
{
	/**
	 * point back to our managing class
	 */
    protected InsightSmartServer serverParent;

    /**
     * client's IP address
     */
    protected String clientIP;

    /**
     * the IP address of our host server
     */
    protected String hostIP;

    /**
     * the stream for communicating with the client on this thread
     */
    protected ObjectOutputStream oos;


    /**
     * the request received from the client with full type and input params
     */
    protected InsightRequest request;

    /**
     * Retrieves full media data from the database for a particular media
     */
    protected void getFullMediaData()
    {
        debugOut("in getFullMediaData().");
        try
        {
            // The backend result is written exactly as returned, so the client may receive null.
            // If any step throws, the exception is only logged and nothing is written to the
            // stream.
            long mediaID = request.getLongParam("MEDIA_ID");
            int resolution = request.getIntegerParam("RESOLUTION");

            InsightBackendConnector ig = getBackendConnector();
            MediaMetaData results = ig.getFullMediaData(mediaID, resolution);
            
            oos.writeObject(results);
            oos.flush();
        }
        catch (Exception e) {debugOut("Exception in getFullMediaData():\n" + InsightUtilities.getStackTrace(e));}
    }
    
    /**
     * Removes a thumbnail query from the thumbnail query cache.
     */
    protected void removeThumbnailCache()
    {
    	debugOut("in removeThumbnailCache().");
    	try
    	{
    		// Unlike the other lookups, this one passes false and null institution, collection and
    		// VC IDs to getUserGroupConnection. Nothing is ever written back to the client.
    		String groupName = request.getStringParam("SESSION_GROUP_NAME");
    		String groupCodeKey = request.getStringParam("SESSION_GROUP_CODE_KEY");
    		String clientLocalIP = request.getStringParam("CLIENT_LOCAL_IP");
    		int groupID = request.getIntegerParam("GROUP_ID");
    		String username = request.getStringParam("USER_NAME");
    		
    		UserGroupConnection ugc = serverParent.getUserGroupConnection(groupName, groupCodeKey,
    					clientIP, clientLocalIP, false, hostIP, username, null, null, null);
    		// When no connection matches, there is nothing to remove and the request is silently
    		// ignored.
    		if(ugc != null)
    		{
    			// remove thumbnail query
        		ugc.getThumbnailQueryCache().removeThumbnailQuery(groupID);
    		}
    	}
        catch (Exception e) {debugOut("Exception in removeThumbnailCache(): " + e);}
    }

    /**
     * Performs a thumbnail query and sends the resulting thumbnail distribution to the client.
     */
    protected void doThumbnailQuery()
    {
        debugOut("in doThumbnailQuery() 1.");

        // The keeper wraps the same stream and is started before the user group lookup and the
        // query. One of sendSuccess or sendFailure must then precede any payload written to oos.
        ConnectionKeeper ck = new ConnectionKeeper(oos);

        try
        {
            Integer uniqueCollectionID = getRequestUniqueCollectionID();
            String groupName = request.getStringParam("SESSION_GROUP_NAME");
            String groupCodeKey = request.getStringParam("SESSION_GROUP_CODE_KEY");
            String clientLocalIP = request.getStringParam("CLIENT_LOCAL_IP");
            ThumbnailQuery tq = (ThumbnailQuery)request.getObjectParam("THUMBNAIL_QUERY");
            String username = request.getStringParam("USER_NAME");
            
            // The same version check appears in getTallyMarks, so a client gets the same kind of
            // distribution in both replies.
            boolean dynamicDistribution = InsightVersion.compareVersions(
            		request.getVersion(), new InsightVersion(3, 10, 9), 7);
            
            ck.start();
			UserGroupConnection ugc = null;
			boolean success = false;
			
			// get the user group connection for the query's inst\coll\vc
			ugc = serverParent.getUserGroupConnection(groupName, groupCodeKey, clientIP,
					clientLocalIP, true, hostIP, username, 
					tq != null ? tq.getInstitutionID() : null,
					tq != null ? tq.getCollectionID() : null,
					tq != null ? tq.getVCID() : null);
			// The institution, collection and VC IDs are passed as null when the request carries
			// no query.
			success = (ugc != null);
            
            if(success)
            {
                long time = System.currentTimeMillis();
            	// The overload may return a query found in a cache instead of the one the client
            	// sent, so tq is reassigned before it is cached and read.
            	tq = doThumbnailQuery(tq, ugc, uniqueCollectionID);
            	debugOut("Time for call to doThumbnailQuery(): " + 
            	                      (System.currentTimeMillis() - time));

                // Storing the query in the group cache lets getTallyMarks and getThumbnails later
                // find it by its group ID without querying again.
                ugc.getThumbnailQueryCache().addThumbnailQuery(tq, true);
                ThumbnailDistribution td = tq.getThumbnailResultCache().getDistribution();
                DynamicThumbnailDistribution dtd = tq.getThumbnailResultCache().getDynamicDistribution();

				//log this search query request
				serverParent.logSearchQuery(tq, tq.collectionName, hostIP, clientIP, 
										clientLocalIP, groupName, username);
			    // Success is signalled before the distribution object, so the client reads the
			    // status first.
			    ck.sendSuccess();
                
                debugOut("dynamicDistribution: " + dynamicDistribution);
                // Only one object is sent: the dynamic distribution for clients passing the
                // version check, otherwise the plain distribution.
                if(dynamicDistribution)
                {
                	debugOut("Sending dtd: " + dtd.totalCount);
                	oos.writeObject(dtd);
                }
                else
                	oos.writeObject(td);
            }
            else
            {
            	// A null object still follows the failure signal, so the client reads one object
            	// either way. In the catch block only sendFailure is called and no object follows.
            	ck.sendFailure();
            	oos.writeObject(null);
            }

        	oos.flush();
        }
        catch (Exception exc) {ck.sendFailure(); debugOut("Exception in doThumbnailQuery(): " + exc); }
    }

    /**
     * Performs a thumbnail query returning the tally marks, without a user group connection.
     *
     * @param tq The thumbnail query whose tally marks are requested.
     * @param uniqueCollectionID The integer id of the collection to query on.
     *
     * @return The thumbnail query with its thumbnail result cache set.
     */
    public ThumbnailQuery doThumbnailQuery(ThumbnailQuery tq, Integer uniqueCollectionID)
    {
        debugOut("in doThumbnailQuery() 2.");
        // Passing a null connection means only the server cache and the backend are consulted, and
        // link criteria get no local client IP.
        return doThumbnailQuery(tq, null, uniqueCollectionID);
    }

    /**
     * Performs a thumbnail query returning the tally marks.
     * This method first checks the server's cache and then the user group connection's cache
     * for a matching query before querying the back-end.
     *
     * @param tq The thumbnail query whose tally marks are requested.
     * @param ugc The user group connection for which this thumbnail query is being run.
     * @param uniqueCollectionID The integer id of the collection to query on.
     *
     * @return The thumbnail query with its thumbnail result cache set.
     */
    public ThumbnailQuery doThumbnailQuery(ThumbnailQuery tq, UserGroupConnection ugc, Integer uniqueCollectionID)
    {
        debugOut("in doThumbnailQuery() 3.");
        
        //gets the fieldStandardsManager from the serverParent (InsightSmartServer)
        FieldStandardsManager fsm = serverParent.getFSM(uniqueCollectionID);

        // map the fields of the search criteria
        CollectionKey key = (CollectionKey)tq;
        boolean linkSearch = false;
        Vector ugShells = null;
        // Each FieldCriterion has its mapping replaced through the manager. Link criteria also get
        // the key and client IPs. If several link criteria exist, ugShells ends up holding the
        // shells of the last one.
        for(int i = 0; tq != null && tq.criteria != null && i < tq.criteria.length; i++)
        {
            if(tq.criteria[i] instanceof FieldCriterion)
            {
                FieldCriterion fc = (FieldCriterion)tq.criteria[i];
                fc.fieldMapping = fsm.getFieldMapping(fc.fieldMapping);
                debugOut("Criterion[" + i + "]: " + fc);
                if(fc instanceof LinkFieldCriterion)
                {
                    linkSearch = true;
                    ((LinkFieldCriterion)fc).setCollectionKey(key);
                    ((LinkFieldCriterion)fc).setClientIP(clientIP);
                    if(ugc != null)
                        ((LinkFieldCriterion)fc).setLocalClientIP(ugc.getLocalIPAddress());
                    ugShells = ((LinkFieldCriterion)fc).getUserGroupShells();
                }
            }
            else
                debugOut("Free text[" + i + "]: " + tq.criteria[i]);
        }

        //When the collection sort max is set, reset caption\sort fields to their defaults
        //for result sets larger than that max
        boolean emptySearchCriteria = (tq != null) && ((tq.criteria == null) || (tq.criteria.length == 0));
        // The reset runs only when the sort max is positive and any of three things holds: the
        // criteria are empty, there is no request, or the client fails the 3.10.11 version check.
        // For example, with max 5000 and a cached group count of 12000, an empty search gets
        // default fields, while a count of 3000 leaves them untouched.
        if(tq != null && serverParent.ALLOW_COLLECTION_SORT_MAX > 0 && (emptySearchCriteria || 
        		request == null || !InsightVersion.compareVersions(request.getVersion(), 
        				new InsightVersion(3, 10, 11), 7)))
        {
        	//check our current record count
        	int resultCount = serverParent.getGroupRecordCount(tq.getGroupID());
        	
        	//we have results and we have a max sort set: we need to check against sort max
        	if(resultCount > serverParent.ALLOW_COLLECTION_SORT_MAX)
        	{
        		//grab the field standard from the caption fields, if any
    			FieldStandard fs = null;
        		// The fallback order is the standard of the first caption field, then the first
        		// sort field, then the collection standard.
        		if(tq.captionFields != null && tq.captionFields.length > 0 && tq.captionFields[0] != null)
        			fs = fsm.getFieldStandard(tq.captionFields[0].fieldStandardName);
        		
        		//no caption fields: grab field standard from sort fields, if any
        		if(fs == null && tq.sortFields != null && tq.sortFields.length > 0 && tq.sortFields[0] != null)
        			fs = fsm.getFieldStandard(tq.sortFields[0].fieldStandardName);
        		
        		//no caption\sort fields at all: use the collection standard
        		if(fs == null)
        		{
        			debugOut("WARNING: Using default caption\\sort fields of the COLLECTION std.");
        			fs = fsm.getCollectionStandard();
        		}
        
        		//if we found a field standard, set the caption & sort fields to defaults
        		if(fs != null)
        		{
        			debugOut("Setting caption\\sort fields back to defaults for field std " +
        			        fs.getStandardName() + ".");
        			// Only arrays that were non-empty are replaced, so null or empty caption or
        			// sort arrays stay as they are.
        			if(tq.captionFields != null && tq.captionFields.length > 0)
            			tq.captionFields = fs.getStartThumbFields();
        			if(tq.sortFields != null && tq.sortFields.length > 0)
            			tq.sortFields = fs.getStartSortFields();
        		}
        		else
        			debugOut("ERROR: Default caption\\sort fields not found (field std missing)!");
        	}
        }

        // Caption fields with a fieldID of 0 keep their mapping unchanged, while every sort field
        // is mapped.
        for(int i = 0; tq != null && tq.captionFields != null && i < tq.captionFields.length; i++)
        {
        	if(tq.captionFields[i].fieldID != 0)
        		tq.captionFields[i] = fsm.getFieldMapping(tq.captionFields[i]);
        }
        for(int i = 0; tq != null && tq.sortFields != null && i < tq.sortFields.length; i++)
        {
            tq.sortFields[i] = fsm.getFieldMapping(tq.sortFields[i]);
        }

        // if this is a link search, publish the links for this search before querying the back-end.
        if(linkSearch)
        {
            // Holding the link file manager's lock makes servicers sharing the same parent server
            // publish one at a time. Links are published before the backend query runs.
            synchronized(serverParent.getLinkFileManager())
            {
            	serverParent.publishLinks(key, ugShells, uniqueCollectionID);
            }
        }

        ThumbnailQuery thumbQuery = null;
        IscrMap iscrMap = null;
        // The server cache is read under its own lock. An exact match wins. Otherwise a cached
        // query with matching fields lends its ISCR map so the backend call can reuse it.
        synchronized(serverParent.getThumbnailQueryCache())
        {
            debugOut("Searching for thumbnail query in server default thumbnail cache.");
            thumbQuery = serverParent.getThumbnailQueryCache().getThumbnailQuery(tq);
            if(thumbQuery == null)
            {
                // see if a query matches on the fields, to reuse its ISCR map.
                ThumbnailQuery partialMatchQuery =
                        serverParent.getThumbnailQueryCache().getMatchingFieldsThumbnailQuery(tq);
                if(partialMatchQuery != null &&
                   partialMatchQuery.getThumbnailResultCache() != null)
                {
                    iscrMap = partialMatchQuery.getThumbnailResultCache().getIscrMap();
                }
            }
        }
        // The group cache is consulted only when the server cache missed and a connection was
        // supplied.
        if(thumbQuery == null && ugc != null)
        {
        	debugOut("Searching for thumbnail query in user group connection in ["+ugc.getGroupName()+", "+ugc.getIPAddress()+"].");
            thumbQuery = ugc.getThumbnailQueryCache().getThumbnailQuery(tq);
        }

        if(thumbQuery == null)
        {
            // On a miss the incoming query itself becomes the result and is filled in place, so
            // the caller's object carries the result cache.
            thumbQuery = tq;

            InsightBackendConnector ig = getBackendConnector();
            Vector results = new Vector(0);
            int totalRecords = 0;
            long time = System.currentTimeMillis();

            // A fresh map sized by the query length is used only when no partial match supplied
            // one.
            if(iscrMap == null)
                iscrMap = new IscrMap(thumbQuery.length);
            // The query's group, fields, criteria, paging and profile values are passed through
            // unchanged, together with the ISCR map, which the call may fill.
            results = ig.performThumbnailQuery(thumbQuery.getGroupID(), thumbQuery.getCaptionFields(),
                                                thumbQuery.getSortFields(), thumbQuery.getCriteria(),
                                                thumbQuery.isFreeTextSearch(), thumbQuery.getThumbnailSize(),
                                                thumbQuery.getProfileID(), thumbQuery.getUserCollection(),
                                                false, thumbQuery.getStart(), thumbQuery.getLength(),
                                                iscrMap, false);
            debugOut("Version " + (ig instanceof TrinityConnector ? "3" : "2") +
                                   " time for query: " + (System.currentTimeMillis() - time));
            totalRecords = results.size();
            debugOut("Results size: " + results.size());

            time = System.currentTimeMillis();
            // The cache is built from the backend results using the server's bucket size. The ISCR
            // map is attached only when it holds entries.
            ThumbnailResultCache trc = new ThumbnailResultCache(uniqueCollectionID, thumbQuery);
            trc.setResults(results, serverParent.getDynamicDistributionBucketSize());
            debugOut("ISCR map size: " + (iscrMap == null ? 0 : iscrMap.size()));
            if(iscrMap != null && iscrMap.size() > 0)
                trc.setIscrMap(iscrMap);

            debugOut("Time for creating and setting TD and TRC: " + (System.currentTimeMillis() - time));
            time = System.currentTimeMillis();
            
            thumbQuery.setThumbnailResultCache(trc);
            // resultCount comes from the cache's total count rather than directly from the results
            // vector.
            thumbQuery.resultCount = trc.getTotalCount();
            
            //If we have no search criteria, we're returning the whole 
            //collection, so we cache the record count.
            if(emptySearchCriteria)
            	serverParent.setGroupRecordCount(thumbQuery.getGroupID(), thumbQuery.resultCount);
        }

        return thumbQuery;
    }

    /**
     * Retrieves the tally marks for a specific thumbnail query.
     */
    protected void getTallyMarks()
    {
        debugOut("in getTallyMarks().");

        try
        {
            Integer uniqueCollectionID = getRequestUniqueCollectionID();
            String groupName = request.getStringParam("SESSION_GROUP_NAME");
            String groupCodeKey = request.getStringParam("SESSION_GROUP_CODE_KEY");
            String clientLocalIP = request.getStringParam("CLIENT_LOCAL_IP");
            String username = request.getStringParam("USER_NAME");
            ThumbnailQuery tQuery = (ThumbnailQuery)request.getObjectParam("THUMBNAIL_QUERY");
            int tallyIndex = request.getIntegerParam("TALLY_INDEX");
            int length = request.getIntegerParam("LENGTH");
            
            boolean dynamicDistribution = InsightVersion.compareVersions(
            		request.getVersion(), new InsightVersion(3, 10, 9), 7);

			ThumbnailDistribution td = null;
			DynamicThumbnailDistribution dtd = null;
			ThumbnailResultCache trc = null;
            
			// The connection is resolved the same way as in doThumbnailQuery, using the IDs of the
			// query the client sent.
			UserGroupConnection ugc = serverParent.getUserGroupConnection(groupName, groupCodeKey, 
					clientIP, clientLocalIP, true, hostIP, username, 
					tQuery != null ? tQuery.getInstitutionID() : null,
					tQuery != null ? tQuery.getCollectionID() : null,
					tQuery != null ? tQuery.getVCID() : null);
			
            if(ugc != null)
            {
                // The group cache is searched by group ID alone. If it misses, the full query runs
                // and its result is cached, so a later thumbnail request can reuse it.
                ThumbnailQuery tq = ugc.getThumbnailQueryCache().getThumbnailQuery(tQuery.getGroupID());
                if(tq == null)
                {
                    long time = System.currentTimeMillis();
                	tq = doThumbnailQuery(tQuery, ugc, uniqueCollectionID);
                	debugOut("Time for call to doThumbnailQuery(): " + 
                	                      (System.currentTimeMillis() - time));

                    ugc.getThumbnailQueryCache().addThumbnailQuery(tq, true);
                }

                if(tq != null)
                {
                    trc = tq.getThumbnailResultCache();
                    if(trc != null)
            		{
                        td = trc.getDistribution();
                        dtd = trc.getDynamicDistribution();
            		}
                    else
                    	debugOut("Thumbnail result cache not found for group " + tQuery.getGroupID() + ".");
                }
                else
                	debugOut("Thumbnail query not found for group " + tQuery.getGroupID() + ".");
            }

			// Null is written when there is no connection, no cached query or no result cache, so
			// the client gets null instead of a vector.
			if(td == null && dtd == null)
		    	oos.writeObject(null);
			else
			{
                Vector tallyMarks = null;
                debugOut("dynamicDistribution: " + dynamicDistribution);
                // The version check picks the same distribution type that doThumbnailQuery sent.
                // The index and length select the range of tally marks.
                if(dynamicDistribution)
					tallyMarks = dtd.getTallyMarks(tallyIndex, length);
                else
                    tallyMarks = td.getTallyMarks(tallyIndex, length);

				debugOut("Sending " + tallyMarks.size() + " tally mark(s).");
				oos.writeObject(tallyMarks);
			}
            oos.flush();
        }
        catch (Exception exc) {debugOut("Exception in getTallyMarks():\n" + InsightUtilities.getStackTrace(exc)); }
    }

    /**
     * Retrieves the thumbnails for the given tally marks.
     */
    protected void getThumbnails()
    {
        debugOut("in getThumbnails().");
        // The keeper is started after the parameters are read and must send success or failure
        // before the count is written.
        ConnectionKeeper ck = new ConnectionKeeper(oos);

        try
        {
            Integer uniqueCollectionID = getRequestUniqueCollectionID();
            String groupName = request.getStringParam("SESSION_GROUP_NAME");
            String groupCodeKey = request.getStringParam("SESSION_GROUP_CODE_KEY");
            String clientLocalIP = request.getStringParam("CLIENT_LOCAL_IP");
            String username = request.getStringParam("USER_NAME");
            Vector tallyMarks = (Vector)request.getObjectParam("TALLY_MARKS");
            ThumbnailQuery tQuery = (ThumbnailQuery)request.getObjectParam("THUMBNAIL_QUERY");
            

            // Started here, so the user group lookup and any query rerun happen while the keeper
            // is active.
            ck.start();
            ThumbnailResultCache trc = null;
            
			UserGroupConnection ugc = serverParent.getUserGroupConnection(groupName, groupCodeKey, 
					clientIP, clientLocalIP, true, hostIP, username,
					tQuery != null ? tQuery.getInstitutionID() : null,
					tQuery != null ? tQuery.getCollectionID() : null,
					tQuery != null ? tQuery.getVCID() : null);
			
            if(ugc != null)
            {
                ThumbnailQuery tq = ugc.getThumbnailQueryCache().getThumbnailQuery(tQuery.getGroupID());
                if(tq == null)
                {
                    long time = System.currentTimeMillis();
                	tq = doThumbnailQuery(tQuery, ugc, uniqueCollectionID);
                	debugOut("Time for call to doThumbnailQuery(): " + 
                	                      (System.currentTimeMillis() - time));

                    ugc.getThumbnailQueryCache().addThumbnailQuery(tq, true);
                }

                if(tq != null)
                {
                    trc = tq.getThumbnailResultCache();
                    if(trc == null)
                    	debugOut("Thumbnail result cache not found for group " + tQuery.getGroupID() + ".");
                }
                else
                	debugOut("Thumbnail query not found for group " + tQuery.getGroupID() + ".");
            }

			// A missing result cache still counts as success and is followed by a count of 0, so
			// the client reads no thumbnails.
			if(trc == null)
			{
			    ck.sendSuccess();
		    	oos.writeInt(0);
			}
			else
			{
				debugOut("Requesting " + tallyMarks.size() + " thumbnail(s).");
				Vector results = trc.getThumbnails(tallyMarks);
				debugOut("Sending " + results.size() + " thumbnail(s).");
				
			    ck.sendSuccess();
		    	// The count is written first, then each thumbnail as its own object, in the order
		    	// the cache returned them.
		    	oos.writeInt(results.size());
		    	for(int i = 0; i < results.size(); i++)
		    		oos.writeObject(results.elementAt(i));
			}
            oos.flush();
        }
        catch (Exception e)
        {
        	// Failure is sent after an exception. Anything already written to the stream before
        	// the exception stays there.
        	ck.sendFailure();
        	debugOut("Exception in getThumbnails():\n" + InsightUtilities.getStackTrace(e));
        }
    }

    /**
     * Retrieves a single URL from the database.
     */
    protected void getSingleURL()
    {
        debugOut("in getSingleURL().");

        try
        {
            int profileID = request.getIntegerParam("PROFILE_ID");
            int userCollection = request.getIntegerParam("USER_COLLECTION");

            boolean isObjectID = request.getBooleanParam("IS_OBJECT_ID");
            long imageID = request.getLongParam("MEDIA_ID");
            int resolutionDesired = request.getIntegerParam("RESOLUTION");

            // The institution and VC IDs default to "UNAVAILABLE" when the request omits them.
            String instID = request.getStringParam("INSTITUTION_ID", "UNAVAILABLE");
            String vcID = request.getStringParam("VCID", "UNAVAILABLE"); 
            boolean excludeSps = request.getBooleanParam("EXCLUDE_SPS");

            // With EXCLUDE_SPS set, profile and user collection are forced to -1 for both the
            // backend call and the extended URL parameters.
            if(excludeSps)
            {
            	profileID = -1;
            	userCollection = -1;
            }

            InsightBackendConnector ig = getBackendConnector();
            
            String imageURL = null;
            // For object IDs, the ID is passed as a decimal string and no extended parameters are
            // added. Image references get them added after lookup.
            if(isObjectID)
            {
            	debugOut("getting URL for object ID "+imageID);
            	imageURL = ig.getImageFromObjectID(""+imageID, resolutionDesired,
                                               profileID, userCollection);
            }
            else
            {
            	debugOut("getting URL for image ref. "+imageID);
            	imageURL = ig.getImage(imageID, resolutionDesired,
                                               profileID, userCollection);
        		imageURL = InsightSmartServer.addExtendedURLParams(request, 
        										resolutionDesired, imageURL, 
        										profileID, userCollection,
												instID, vcID);
            }

            debugOut("URL for " + imageID + " / " + resolutionDesired + ": " + imageURL);

            oos.writeObject(imageURL);
            oos.flush();
        }
        catch (Exception e)
        {
            // The exception itself is not logged and nothing is written to the client.
            debugOut("exception in getSingleURL.");
        }
    }

    /**
     * Retrieves all URLs for all image resolutions for a particular media from the database.
     */
    protected void getURLs()
    {
        debugOut("in getURLs().");

        try
        {
            int profileID = request.getIntegerParam("PROFILE_ID");
            int userCollection = request.getIntegerParam("USER_COLLECTION");
            long imageID = request.getLongParam("MEDIA_ID");
            // These fall back to "UNAVAILABLE" when absent, just as in getSingleURL.
            String instID = request.getStringParam("INSTITUTION_ID", "UNAVAILABLE");
            String vcID = request.getStringParam("VCID", "UNAVAILABLE"); 
            boolean excludeSps = request.getBooleanParam("EXCLUDE_SPS");

            // As in getSingleURL, the exclude flag forces profile and user collection to -1 before
            // the backend call.
            if(excludeSps)
            {
            	profileID = -1;
            	userCollection = -1;
            }

            InsightBackendConnector ig = getBackendConnector();
            debugOut("gathering URLs.");
            // The returned array is read in groups of three, and only the first entry of each
            // group is sent. For example, nine entries give a count of 3, and the entries at
            // indexes 0, 3 and 6 are written.
            Object[] URLs = ig.getURLs(imageID, profileID, userCollection);
            debugOut("finished gathering " + (URLs.length / 3) + " URLs:");

            // The count is written before the URLs, so the client knows how many objects follow.
            oos.writeInt(URLs.length / 3);
            // res advances only for non-null entries, so null slots do not consume a resolution
            // index. If entry 0 is null and entry 3 is not, entry 3 gets res 0. Null entries are
            // still written as null objects.
            int res = 0;
            for(int i = 0; i < URLs.length; i += 3)
            {
                if(URLs[i] != null)
                {
                    debugOut(i +": " + URLs[i]);
                    URLs[i] = InsightSmartServer.addExtendedURLParams(request, res++, 
                    								(String)URLs[i], profileID, userCollection,
                    								instID, vcID);
                }
                oos.writeObject(URLs[i]);
            }

            oos.flush();
        }
        catch(Exception e) { debugOut("exception in getURLs(): "+e);}
    }
}
