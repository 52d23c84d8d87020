/*
 * Serves one client's requests on its own thread and writes each reply to the client's object
 * stream. doThumbnailQuery maps a query's criteria, caption fields and sort fields through the
 * collection's field standards, and publishes any link criteria. It then returns a query found in
 * the server cache or the user group cache, or runs the query on the backend and attaches a new
 * result cache. getTallyMarks and getThumbnails both resolve a user group connection, reuse or
 * create that group's query through doThumbnailQuery, and read a distribution or thumbnails from
 * its result cache. The other handlers fetch URLs, description data or configuration info from the
 * backend and send them, and all of them rely on the shared request, client IP and output stream
 * fields.
 */
package com.talrabex.insight.server;
import com.talrabex.insight.server.backend.InsightBackendConnector;
import com.talrabex.insight.server.backend.TrinityConnector;
import com.talrabex.insight.server.links.LinkFieldCriterion;
import com.talrabex.insight.server.usergroup.UserGroupConnection;
import java.io.ObjectOutputStream;
import java.util.Vector;

/**
 * Performs requests from the clients.  This instance is run in a separate thread
 * to avoid tying up the main server.
 */
public class InsightSmartServicer implements Runnable, InsightServicerCommands
{
    /** A reference back to this servicer's parent */
    protected InsightSmartServer serverParent;

    /** The IP Address for the client this instance is servicing */
    protected String clientIP;

    /** The IP Address of the host */
    protected String hostIP;

    /** The ObjectOutputStream that sends objects back to the client */
    protected ObjectOutputStream oos;

    /** The client's request */
    protected InsightRequest request;

    /**
     * Performs a thumbnail query for the given InsightClient's request.
     *
     * @param thumbQuery          the query to perform
     * @param ugConn              the user group connection for this request, may be null
     * @param uniqueCollectionID  the unique collection ID of this request
     * @return the cached or newly performed query
     */
    public ThumbnailQuery doThumbnailQuery(ThumbnailQuery thumbQuery, /* The query to perform */
                                           UserGroupConnection ugConn, /* The ugConn object for this request */
                                           Integer uniqueCollectionID /* The unique collection ID of this request */
                                           )
    {
        debugOut("in doThumbnailQuery() 3.");
        // Every field mapping below goes through the standards manager of the request's
        // collection, so one manager serves the criteria, caption fields and sort fields alike.
        FieldStandardsManager fsm = serverParent.getFSM(uniqueCollectionID);
        // tempQuery starts as the same object as thumbQuery; link criteria are keyed to it here,
        // and it is replaced later by a cached query when one is found.
        ThumbnailQuery tempQuery = thumbQuery;
        boolean hasLink = false;

        // Holds the user group shells of the last link criterion seen; if several link criteria
        // exist, only the last one's list reaches publishLinks.
        Vector publishList = null;

        // The loop guard also covers a null query or a null criteria array, in which case the loop
        // runs zero times.
        for(int i=0; thumbQuery!=null && thumbQuery.criteria!=null && i<thumbQuery.criteria.length; i++)
        {
            // Only field criteria are remapped; any other entry is treated as free text and only
            // logged.
            if(thumbQuery.criteria[i] instanceof FieldCriterion)
            {
                FieldCriterion criterion = (FieldCriterion)thumbQuery.criteria[i];
                // The criterion's mapping is replaced in place with the server's mapping for this
                // collection, so the caller's query object is changed as well.
                criterion.fieldMapping = fsm.getFieldMapping(criterion.fieldMapping);
                debugOut("Criterion["+i+"]: "+criterion);
                // A link criterion is given the collection key and client IP it needs before links
                // are published below.
                if(criterion instanceof LinkFieldCriterion)
                {
                    // Marks that links must be published before the query runs or is looked up in
                    // a cache.
                    hasLink = true;
                    ((LinkFieldCriterion)criterion).setCollectionKey(tempQuery);
                    ((LinkFieldCriterion)criterion).setClientIP(clientIP);
                    // The local client IP is set only when a user group connection exists;
                    // otherwise it stays as the criterion had it.
                    if(ugConn != null)
                    {
                        ((LinkFieldCriterion)criterion).setLocalClientIP(ugConn.getLocalIPAddress());
                    }

                    publishList = ((LinkFieldCriterion)criterion).getUserGroupShells();
                }
            }
            else
            {
                debugOut("Free text["+i+"]: "+thumbQuery.criteria[i]);
            }
        }

        // a query without any criteria covers the whole group, so its result count is the group's record count
        boolean zeroCriteria = (thumbQuery != null &&
                (thumbQuery.criteria == null || thumbQuery.criteria.length == 0));

        // Caption and sort fields are reset to defaults only when ALLOW_COLLECTION_SORT_MAX is
        // positive, the group holds more records than it, and the query has no criteria, there is
        // no request, or the client version fails compareVersions against 3.10.11 at level 7. For
        // example, with a limit of 5000, a group of 8000 records and an empty criteria array, the
        // fields are reset; with a limit of 0 they never are.
        if(thumbQuery != null &&
                serverParent.ALLOW_COLLECTION_SORT_MAX > 0 &&
                (zeroCriteria || request == null || !InsightVersion.compareVersions(request.getVersion(), new InsightVersion(3, 10, 11), 7)) &&
                serverParent.getGroupRecordCount(thumbQuery.getGroupID()) > serverParent.ALLOW_COLLECTION_SORT_MAX)
        {
            FieldStandard fs = null;

            // The field standard is taken from the first caption field, then from the first sort
            // field, and finally from the collection standard.
            if (thumbQuery.captionFields != null && thumbQuery.captionFields.length > 0 &&
                thumbQuery.captionFields[0] != null)
                fs = fsm.getFieldStandard(thumbQuery.captionFields[0].fieldStandardName);

            if (fs == null && thumbQuery.sortFields != null && thumbQuery.sortFields.length > 0 &&
                thumbQuery.sortFields[0] != null)
                fs = fsm.getFieldStandard(thumbQuery.sortFields[0].fieldStandardName);

            if (fs == null)
            {
                debugOut("WARNING: Using default caption\\sort fields of the COLLECTION std.");
                fs = fsm.getCollectionStandard();
            }

            // The collection standard may itself be missing, in which case the fields are left as
            // the client sent them and only an error is logged.
            if (fs != null)
            {
                // And change the thumb and sort fields back to the START thumb\sort fields of the cur field std.
                debugOut("Setting caption\\sort fields back to defaults for field std " + fs.getStandardName() + ".");
                // Only non-empty arrays are replaced, so a query that sent no caption or sort
                // fields still has none.
                if (thumbQuery.captionFields != null && thumbQuery.captionFields.length > 0)
                    thumbQuery.captionFields = fs.getStartThumbFields();
                if (thumbQuery.sortFields != null && thumbQuery.sortFields.length > 0)
                    thumbQuery.sortFields = fs.getStartSortFields();
            }
            else
            {
                debugOut("ERROR: Default caption\\sort fields not found (field std missing)!");
            }
        }

        //map the thumb fields
        for(int i=0; thumbQuery!=null && thumbQuery.captionFields!=null && i<thumbQuery.captionFields.length; i++)
        {
            // Caption fields whose field ID is zero keep their given mapping; every other caption
            // field is remapped, including start fields set just above.
            if(thumbQuery.captionFields[i].fieldID != 0)
                thumbQuery.captionFields[i] = fsm.getFieldMapping(thumbQuery.captionFields[i]);
        }

        //map the sort fields
        for(int i=0; thumbQuery!=null && thumbQuery.sortFields!=null && i<thumbQuery.sortFields.length; i++)
        {
            // Unlike caption fields, every sort field is remapped whatever its field ID.
            thumbQuery.sortFields[i] = fsm.getFieldMapping(thumbQuery.sortFields[i]);
        }

        if (hasLink)
        {
          // Publishing is serialized on the server's link file manager so that concurrent
          // servicers do not publish links at the same time.
          synchronized(serverParent.getLinkFileManager())
          {
            serverParent.publishLinks(tempQuery, publishList, uniqueCollectionID);
          }
        }

        Vector results = null;
        IscrMap dynamicIscr_Tree = null;
        ThumbnailQuery cachedQuery;
        
        // The server-wide cache is locked during the lookup; with no exact match, a cached query
        // with matching fields lends the ISCR map of its result cache to the backend query.
        synchronized(serverParent.getThumbnailQueryCache()){
           debugOut("Searching for thumbnail query in server default thumbnail cache.");
           cachedQuery = serverParent.getThumbnailQueryCache().getThumbnailQuery(thumbQuery);
           
           if(cachedQuery == null){//get dynamic tree
              ThumbnailQuery dynamicQuery = serverParent.getThumbnailQueryCache().getMatchingFieldsThumbnailQuery(thumbQuery);
              if(dynamicQuery != null && dynamicQuery.getThumbnailResultCache() != null){
                  dynamicIscr_Tree = dynamicQuery.getThumbnailResultCache().getIscrMap();
              }
           }
        }
        
        // The user group cache is searched only when the server cache has no exact match and a
        // connection exists.
        if(cachedQuery == null && ugConn != null)
        {
            debugOut("Searching for thumbnail query in user group connection in [" + ugConn.getGroupName() + ", " + ugConn.getIPAddress() + "].");
            cachedQuery = ugConn.getThumbnailQueryCache().getThumbnailQuery(thumbQuery);
        }
        
        if (cachedQuery == null)
        {
            // tempQuery is set back to thumbQuery so the backend runs the mapped query.
            tempQuery = thumbQuery;
            InsightBackendConnector backendConnector = getBackendConnector();

            results = new Vector(0);

            // get the thumb results from the backend database
            long time = System.currentTimeMillis();

            // Without a borrowed map, a new one is sized by the query's length.
            if(dynamicIscr_Tree == null){
               dynamicIscr_Tree = new IscrMap(tempQuery.length);
            }

            // The backend receives the mapped group, caption fields, sort fields, criteria and
            // paging values together with the ISCR map; the map's size is checked afterwards.
            results = backendConnector.performThumbnailQuery(
                        tempQuery.getGroupID(),
                        tempQuery.getCaptionFields(),
                        tempQuery.getSortFields(),
                        tempQuery.getCriteria(),
                        tempQuery.isFreeTextSearch(),
                        tempQuery.getThumbnailSize(),
                        tempQuery.getProfileID(),
                        tempQuery.getUserCollection(),
                        false,
                        tempQuery.getStart(),
                        tempQuery.getLength(),
                        dynamicIscr_Tree,
                        false);

            // The logged version label is 3 when the connector is a TrinityConnector and 2 for any
            // other connector.
            debugOut("Version "+((backendConnector instanceof TrinityConnector) ? "3" : "2")+" time for query: " + (System.currentTimeMillis()-time));

            debugOut("Results size: " + results.size());
            
            long time2 = System.currentTimeMillis();
            ThumbnailResultCache thumbResultCache = new ThumbnailResultCache(uniqueCollectionID, tempQuery);
            // The result cache builds its distribution using the server's dynamic distribution
            // bucket size.
            thumbResultCache.setResults(results, serverParent.getDynamicDistributionBucketSize());
            debugOut("ISCR map size: " + (dynamicIscr_Tree == null ? 0 : dynamicIscr_Tree.size()));

            // An ISCR map that is null or empty is not attached to the result cache.
            if(dynamicIscr_Tree != null && dynamicIscr_Tree.size() > 0)
               thumbResultCache.setIscrMap(dynamicIscr_Tree);
            
            debugOut("Time for creating and setting TD and TRC: " + (System.currentTimeMillis() - time2));

            time2 = System.currentTimeMillis();
            
            tempQuery.setThumbnailResultCache(thumbResultCache);
            // The result count the client sees comes from the cache's total count rather than from
            // results.size().
            tempQuery.resultCount = thumbResultCache.getTotalCount();

            // With no criteria the count covers the whole group, so it updates the group record
            // count used by the ALLOW_COLLECTION_SORT_MAX check above on later calls.
            if(zeroCriteria)
                serverParent.setGroupRecordCount(tempQuery.getGroupID(), tempQuery.resultCount);
        }
        else
            tempQuery = cachedQuery;

        // Returns either the mapped query with a new result cache or a cached query; the caller
        // cannot tell which.
        return tempQuery;
    }
    
    /**
     * Send the tally marks for the requested thumbnail query back to the Client.
     */
    protected void getTallyMarks()
    {
        debugOut("in getTallyMarks().");
        
        try
        {
            ThumbnailQuery thumbnailQuery;
            ThumbnailResultCache trc;
            // Session, group credentials and query come from the request; TALLY_INDEX and LENGTH
            // give the start and size of the window of tally marks.
            Integer uniqueCollectionID = getRequestUniqueCollectionID();
            String dbOwnerName = request.getStringParam("SESSION_GROUP_NAME");
            String dbOwnerPassword = request.getStringParam("SESSION_GROUP_CODE_KEY");
            String clientLocalIP = request.getStringParam("CLIENT_LOCAL_IP");
            String userName = request.getStringParam("USER_NAME");
            ThumbnailQuery query = (ThumbnailQuery)request.getObjectParam("THUMBNAIL_QUERY");
            int tallyStartIndex = request.getIntegerParam("TALLY_INDEX");
            int maxTallyMarksToSend = request.getIntegerParam("LENGTH");
            
            // Clients passing compareVersions against 3.10.9 at level 7 get the dynamic
            // distribution; older clients get the plain distribution.
            boolean dynamicIscr = InsightVersion.compareVersions(request.getVersion(),
                                                                new InsightVersion(3, 10, 9), 7);
            ThumbnailDistribution td = null;
            DynamicThumbnailDistribution dd = null;
            
        	
            // The institution, collection and VCID of the query are passed only when the query is
            // present; otherwise nulls are passed.
            UserGroupConnection ugConn = serverParent.getUserGroupConnection(
            		   dbOwnerName,
            		   dbOwnerPassword,
            		   clientIP,
            		   clientLocalIP,
            		   true,
            		   hostIP,
            		   userName,
            		   query != null ? query.getInstitutionID() : null,
            		   query != null ? query.getCollectionID() : null,
            		   query != null ? query.getVCID() : null
            		 );
            
            // Without a connection, td and dd stay null and the client receives a null object.
            if (ugConn != null)
            {// search for this query in this UserGroupConnection
                // The connection's cache is searched by group ID alone, so a query stored earlier
                // for the same group is reused whatever its criteria.
                thumbnailQuery = ugConn.getThumbnailQueryCache().getThumbnailQuery(query.getGroupID());

                if (thumbnailQuery == null)
                {
                    long getThumbsTime = System.currentTimeMillis();
                    // A miss runs the full query and stores it in the connection's cache, so later
                    // tally and thumbnail requests for this group find it there.
                    thumbnailQuery = doThumbnailQuery(query, ugConn, uniqueCollectionID);
                    debugOut("Time for call to doThumbnailQuery(): " + (System.currentTimeMillis() - getThumbsTime));
                    ugConn.getThumbnailQueryCache().addThumbnailQuery(thumbnailQuery, true);
                }
                if(thumbnailQuery != null)
                {
                    trc = thumbnailQuery.getThumbnailResultCache();

                    if (trc != null)
                    {
                        td = trc.getDistribution();
                        dd = trc.getDynamicDistribution();
                    }
                    else
                        debugOut("Thumbnail result cache not found for group " + query.getGroupID() + ".");
                }
                else
                    debugOut("Thumbnail query not found for group " + query.getGroupID() + ".");
            }
            
    		// A null is written when the distribution chosen by client version does not exist.
    		// Otherwise only that one is used.
    		if (dynamicIscr ? dd == null : td == null)
    		{
    		    oos.writeObject(null);
    		}
    		else
    		{
    			Vector tallyMarks = null;
    			
    			debugOut("dynamicDistribution: " + dynamicIscr);
    			// The distribution chosen by client version is sliced by the start index and count
    			// the client sent.
    			if (dynamicIscr)
    				tallyMarks = dd.getTallyMarks(tallyStartIndex, maxTallyMarksToSend);
    			else
    				tallyMarks = td.getTallyMarks(tallyStartIndex, maxTallyMarksToSend);
    			
    			debugOut("Sending " + tallyMarks.size() + " tally mark(s).");
                oos.writeObject(tallyMarks);		
    		}
        
            // The flush runs after either branch so the reply is not left in the stream buffer.
            oos.flush();
        }
        catch (Exception e)
        {
            // Failures are only logged with a stack trace; nothing further is written for this
            // request.
            debugOut("Exception in getTallyMarks():\n" + InsightUtilities.getStackTrace(e));
        }
    }
    
    /**
     * Send the Vector of thumbnails for the tally marks specified in the request from the Client.
     */
    protected void getThumbnails()
    {
        ThumbnailQuery query;
        Vector thumbnails;
        
        debugOut("in getThumbnails().");
        
		// ConnectionKeeper shares the output stream; it is started before the lookup, and
		// sendSuccess or sendFailure is written before the reply data.
		ConnectionKeeper ck = new ConnectionKeeper(oos);
		
        try
        {
            ThumbnailResultCache trc = null;
            ThumbnailQuery thumbnailQuery = null;
            Integer uniqueCollectionID = getRequestUniqueCollectionID();
            String dbOwnerName = request.getStringParam("SESSION_GROUP_NAME");
            String dbOwnerPassword = request.getStringParam("SESSION_GROUP_CODE_KEY");
            String clientLocalIP = request.getStringParam("CLIENT_LOCAL_IP");
            String userName = request.getStringParam("USER_NAME");
            Vector tallyMarks = (Vector)request.getObjectParam("TALLY_MARKS");
            query = (ThumbnailQuery)request.getObjectParam("THUMBNAIL_QUERY");

			// The keeper starts only after every request parameter has been read.
			ck.start();
            UserGroupConnection ugConn = serverParent.getUserGroupConnection(
            		   dbOwnerName,
            		   dbOwnerPassword,
            		   clientIP,
            		   clientLocalIP,
            		   true,
            		   hostIP,
            		   userName,
            		   query != null ? query.getInstitutionID() : null,
            		   query != null ? query.getCollectionID() : null,
            		   query != null ? query.getVCID() : null
            		 );

            if (ugConn != null)
            {// search for this query in this UserGroupConnection
                // As in getTallyMarks, the group's cached query is found by group ID, and a miss
                // runs doThumbnailQuery and caches the result in the connection.
                thumbnailQuery = ugConn.getThumbnailQueryCache().getThumbnailQuery(query.getGroupID());

                if (thumbnailQuery == null)
                {
                    long getThumbsTime = System.currentTimeMillis();
                    thumbnailQuery = doThumbnailQuery(query, ugConn, uniqueCollectionID);
                    debugOut("Time for call to doThumbnailQuery(): " + (System.currentTimeMillis() - getThumbsTime));
                    ugConn.getThumbnailQueryCache().addThumbnailQuery(thumbnailQuery, true);
                }
                
                if(thumbnailQuery != null)
                {
                    trc = thumbnailQuery.getThumbnailResultCache();

                    if (trc == null)
                        debugOut("Thumbnail result cache not found for group " + query.getGroupID() + ".");
                }
                else
                    debugOut("Thumbnail query not found for group " + query.getGroupID() + ".");
            }

    		// With no result cache the reply is success followed by a count of zero, not an error.
    		if (trc == null)
    		{
    			ck.sendSuccess();
    			oos.writeInt(0);
    		}           
    		else
    		{
    			debugOut("Requesting " + tallyMarks.size() + " thumbnail(s).");
    			// The result cache returns the thumbnails for the tally marks the client sent.
    			thumbnails = trc.getThumbnails(tallyMarks);
    			

    			debugOut("Sending " + thumbnails.size() + " thumbnail(s).");

    			ck.sendSuccess();
    			// The reply is the count as an int followed by each thumbnail as its own object,
    			// so the client reads exactly that many objects.
    			oos.writeInt(thumbnails.size());
    			for (int i = 0; i < thumbnails.size(); i++)
    			    oos.writeObject(thumbnails.elementAt(i));
    		}
            oos.flush();
        }
        catch (Exception e)
        {
			// Any exception raised in the try block makes the keeper report failure before the
			// exception is logged.
			ck.sendFailure();
            debugOut("Exception in getThumbnails():\n" + InsightUtilities.getStackTrace(e));
        }
    }

    /**
     * Sends a single media URL to the client.
     */
    protected void getSingleURL()
    {
        debugOut("in getSingleURL().");

        String url = null;

        try
        {
            int profileID = request.getIntegerParam("PROFILE_ID");
            int auditListID = request.getIntegerParam("USER_COLLECTION");

            boolean isObjectID = request.getBooleanParam("IS_OBJECT_ID");
            long idNum = request.getLongParam("MEDIA_ID");

            // RESOLUTION selects the media size for the backend lookup and is passed again when
            // the URL parameters are added.
            int resolution = request.getIntegerParam("RESOLUTION");

            // A missing institution ID or VCID falls back to the literal UNAVAILABLE.
            String iID_ = request.getStringParam("INSTITUTION_ID", "UNAVAILABLE");
            String vcid_ = request.getStringParam("VCID", "UNAVAILABLE");

            // EXCLUDE_SPS sets both the profile ID and the user collection ID to -1 before any
            // backend call.
            if (request.getBooleanParam("EXCLUDE_SPS"))
            {
                profileID = -1;
                auditListID = -1;
            }

            InsightBackendConnector backendConnector = getBackendConnector();
            String id = null;

            // An object ID is passed to the backend as a decimal string and its URL is sent as
            // returned; an image reference ID yields an ID that addExtendedURLParams turns into
            // the URL.
            if (isObjectID)
            {
                debugOut("getting URL for object ID " + idNum);
                url = backendConnector.getImageFromObjectID(idNum + "", resolution, profileID, auditListID);
            }
            else // it's an image reference ID
            {
                debugOut("getting URL for image ref. " + idNum);
                id = backendConnector.getImage(idNum, resolution, profileID, auditListID);
                url = InsightSmartServer.addExtendedURLParams(request, resolution, id, profileID, auditListID, iID_, vcid_);
            }

            debugOut("URL for " + idNum + " / " + resolution +  ": " + url);
            oos.writeObject(url);
            oos.flush();
        }
        catch (Exception e)
        {
            // The exception itself is not logged and nothing is sent, so the client gets no URL.
            debugOut("exception in getSingleURL.");
        }
    }

    /**
     * Sends the media URLs for the requested media ID to the client.
     */
    protected void getURLs()
    {
        debugOut("in getURLs().");

        try
        {
            int profileID = request.getIntegerParam("PROFILE_ID");
            int auditListID = request.getIntegerParam("USER_COLLECTION");
            long idNum = request.getLongParam("MEDIA_ID");
            // A missing institution ID or VCID falls back to UNAVAILABLE, and EXCLUDE_SPS below
            // clears the profile and user collection IDs as in getSingleURL.
            String iID_ = request.getStringParam("INSTITUTION_ID", "UNAVAILABLE");
            String vcid_ = request.getStringParam("VCID", "UNAVAILABLE");

            if (request.getBooleanParam("EXCLUDE_SPS"))
            {
                profileID = -1;
                auditListID = -1;
            }

            InsightBackendConnector backendConnector = getBackendConnector();

            debugOut("gathering URLs.");
            // The backend returns entries in groups of three, and only the first entry of each
            // group is used.
            String[] urls = backendConnector.getURLs(idNum, profileID, auditListID);
            debugOut("finished gathering " + (urls.length / 3) + " URLs:");

            // The count written is the number of groups, for example 9 entries give 3 URLs.
            oos.writeInt(urls.length / 3);
            // i walks the first entry of each group while j counts only non-null URLs; for entries
            // [u0,a,b,null,c,d,u2,e,f], u0 gets index 0 and u2 gets index 1.
            for (int i = 0, j = 0; i < urls.length; i += 3)
            {
                if (urls[i] != null)
                {
                    debugOut("" + i + ": " + urls[i]);

                    urls[i] = InsightSmartServer.addExtendedURLParams(request, j++,
                                    urls[i], profileID, auditListID, iID_, vcid_);
                }

                // A null first entry is still written, so the client reads one object per group.
                oos.writeObject(urls[i]);
            }

            oos.flush();
        }
        catch (Exception e)
        {
            debugOut("exception in getURLs(): " + e);
        }
    }

    /**
     * Sends the media URLs with their dimensions for the requested media ID to the client.
     */
    protected void getURLsWithType()
    {
        debugOut("in getURLsWithType().");

        try
        {
            int profileID = request.getIntegerParam("PROFILE_ID");
            int auditListID = request.getIntegerParam("USER_COLLECTION");
            long idNum = request.getLongParam("MEDIA_ID");
            // A missing institution ID or VCID falls back to UNAVAILABLE, as in getURLs.
            String iID_ = request.getStringParam("INSTITUTION_ID", "UNAVAILABLE");
            String vcid_ = request.getStringParam("VCID", "UNAVAILABLE");

            if (request.getBooleanParam("EXCLUDE_SPS"))
            {
                profileID = -1;
                auditListID = -1;
            }

            InsightBackendConnector backendConnector = getBackendConnector();

            debugOut("gathering URLs with image type.");
            Object[] urlsAndType = backendConnector.getURLsAndDimensions(idNum, profileID, auditListID);
            debugOut("finished gathering URLs:");

            // Unlike getURLs, the full element count is written and every element is sent, so the
            // client reads all three parts of each group.
            oos.writeInt(urlsAndType.length);
            for (int i = 0, j = 0; i < urlsAndType.length; i++)  // elements come in groups of three, the URL first
            {
                if (urlsAndType[i] != null)
                {
                    // The third element of a group is logged together with the second; the second
                    // alone is neither logged nor changed.
                    if (i%3 == 2)
                        debugOut("" + urlsAndType[i - 1] + "; " + urlsAndType[i]);
                    else if (i%3 == 0)
                    {
                        debugOut("" + urlsAndType[i]);
                        // As in getURLs, j counts only non-null URLs, so the index passed is the
                        // URL's position among the URLs present.
                        urlsAndType[i] = InsightSmartServer.addExtendedURLParams(request, j++,
                                        (String)urlsAndType[i], profileID, auditListID, iID_, vcid_);
                    }
                }

                oos.writeObject(urlsAndType[i]);
            }

            oos.flush();
        }
        catch (Exception e)
        {
            debugOut("exception in getURLsWithType(): " + e);
        }
    }

    /**
     * Accesses the description data for the collection and sends it to the client.
     */
    protected void getDescriptionData()
    {
        debugOut("in getDescriptionData().");

        try
        {
            CollectionKey key = request.getCollectionKeyParam();
            InsightBackendConnector backendConnector = getBackendConnector();
            // The request's collection key supplies the institution, collection and VCID that
            // select the data.
            Vector data = backendConnector.getDescriptionData(key.getInstitutionID(), key.getCollectionID(), key.getVCID());

            // Only a result of exactly two elements is sent; the boolean written first tells the
            // client whether an object follows.
            if (data != null && data.size() == 2)
            {
                oos.writeBoolean(true);
                oos.writeObject(data);
            }
            else
            {
                debugOut("Invalid data.");
                oos.writeBoolean(false);
            }

            oos.flush();
        }
        catch (Exception e)
        {
            debugOut("Exception in getDescriptionData, e: " + e);
        }
    }

    /**
     * Fills in the collection configuration info sent by the client and sends it back.
     */
    protected void getConfigurationInfo()
    {
        debugOut("in getConfigurationInfo().");

        try
        {
            String standardName;
            TrinityCollectionInfo collectionInfo;
            InsightBackendConnector backendConnector;

            // The client's own info object is filled in and returned, so fields the client set
            // remain unless they are overwritten below.
            collectionInfo = (TrinityCollectionInfo)request.getObjectParam("COLLECTION_INFO");
            standardName = request.getStringParam("STANDARD_NAME");

            debugOut("standardName: " + standardName, 3);

            // let the backend fill in the collection info
            backendConnector = getBackendConnector();
            // The backend fills the collection info first, so the unique collection ID read next
            // comes from it.
            backendConnector.getConfigurationInfo(collectionInfo);

            Integer iUniqueCollectionID = collectionInfo.getUniqueCollectionID();
            // Link searching is only switched on here, never off, so a true value already in the
            // info stays true.
            if (iUniqueCollectionID != null && serverParent.getFSM(iUniqueCollectionID).supportsLinkSearching())
                collectionInfo.supportsLinkSearching = true;
            debugOut("supportsLinkSearching: " + collectionInfo.supportsLinkSearching);

            FieldCriterion[] criteria;
            // Keyword field searching is reported as supported for every collection.
            collectionInfo.supportsKeywordsFieldSearching = true;

            // Field lists and search criteria are set only when isInfoComplete passes; in either
            // case the settings below are still filled in and the object is sent.
            if ( !collectionInfo.isInfoComplete() )
            {
                debugOut("Configuration info not properly set.");
            }
            else
            {
                // The start thumb and sort fields of the named standard are copied into new
                // vectors, replacing any lists the client sent.
                FieldMapping[] thumbFMs = serverParent.getFSM(collectionInfo.getUniqueCollectionID()).getStartThumbFields(standardName);
                collectionInfo.dataFieldMappings = new Vector<FieldMapping>(thumbFMs.length);
                for (int i = 0; i < thumbFMs.length; i ++)
                    collectionInfo.dataFieldMappings.addElement(thumbFMs[i]);

                FieldMapping[] sortFMs = serverParent.getFSM(collectionInfo.getUniqueCollectionID()).getStartSortFields(standardName);
                collectionInfo.sortFieldMappings = new Vector<FieldMapping>(sortFMs.length);
                for (int i = 0; i < sortFMs.length; i ++)
                    collectionInfo.sortFieldMappings.addElement(sortFMs[i]);

                //set up the hidden field: search attributes
                if(collectionInfo.getSearchCriteria() != null)
                {
                    // Criteria are copied into an array so elements can be removed from the vector
                    // while the loop walks the copy.
                    criteria = new FieldCriterion[collectionInfo.getSearchCriteria().size()];
                    collectionInfo.getSearchCriteria().copyInto(criteria);

                    for(int i=0; i<criteria.length; i++)
                    {
                        FieldCriterion criterion = criteria[i];
                        // Each criterion is remapped by field name within the named standard, and
                        // its field is then cleared.
                        criterion.fieldMapping = serverParent.getFSM(collectionInfo.getUniqueCollectionID()).getFieldMappingInStandard(standardName, criterion.field.fieldName);
                        criterion.field = null;
                        // A criterion with no mapping in that standard is removed from the info's
                        // search criteria.
                        if(criterion.fieldMapping == null)
                            collectionInfo.getSearchCriteria().removeElement(criterion);   //not mapped in this standard
                    }//end for all
                }//end if one
            }

            collectionInfo.setServerVersion(new InsightVersion("23August2007"));
            // The server version, serialized class list, ticketless mode and help file names are
            // set on every reply.
            collectionInfo.setServerSerializedClasses(serverParent.getServerSerializedClasses());
            collectionInfo.setMediaSecurityTicketlessMode(serverParent.isMediaSecurityTicketlessMode());
            // When the server runs ticketless, clients that fail compareVersions against 5.0.0 at
            // level 7 get no media security setting; in every other case the server's setting is
            // copied.
            if (collectionInfo.getMediaSecurityTicketlessMode() &&
                    !InsightVersion.compareVersions(request.getVersion(), new InsightVersion(5, 0, 0), 7))
            {// the InsightClient version is prior to ticketless and we're running in ticketless mode
                // leave media security unset for such clients
            }
            else
                collectionInfo.setMediaSecurityEnabled(serverParent.isMediaSecurityEnabled());

            collectionInfo.setHelpFileNames(serverParent.getHelpFileNames());

            oos.writeObject(collectionInfo);
            oos.flush();
        }
        catch (Exception e)
        {
            // The failure is logged with a stack trace and no object is sent.
            debugOut("Exception in getConfigurationInfo(): " + InsightUtilities.getStackTrace(e));
        }

    } // end method getConfigurationInfo()
}
