/*
 * Runs the SQL searches behind entity and media results for a collection, builds
 * EntitySearchResult and MediaSearchResult objects from the rows, and links them to thumbnails and
 * to each other. Each query method gets a DatabaseConnector, sets and runs a query built with a
 * SqlQueryGenerator, walks the rows with more and next, and closes the connector. Entity results
 * are kept unique through a map keyed by getKey's type-dash-id strings, while media lookups and
 * plain list lookups scan lists. The gather methods reset and set the shared totalRecords count,
 * so getMediaSearchResults saves and restores it around its entity lookup.
 */
package com.talrabex.insight.server.inscribe;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.InsightDataAnchor;
import com.talrabex.insight.server.InsightSmartServicer;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.KeywordsFieldCriterion;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;
import com.talrabex.insight.server.backend.TrinityConnector;
import com.talrabex.insight.server.indexer.TrinityFieldProfile;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class MedeConnector extends TrinityConnector
{
    /**
     * Runs entityQuery, whose rows carry EntityTypeID, EntityID and FieldID, and turns them into
     * one EntitySearchResult per distinct entity, filling caption and sort slots from field
     * values. Unless skipMissing is set, it then adds entities from missingEntityQuery that had no
     * rows and sorts the list. With isWorkspaceLimited it also puts collection-mapped workspace
     * entities not yet found at the front. Sets totalRecords to the final list size; on an
     * exception it logs and returns what was gathered so far.
     */
    protected List gatherEntityResults(Integer uniqueCollectionID, EntitySearchQuery searchQuery,
        String entityQuery, String missingEntityQuery, TrinityFieldProfile[] fieldProfiles, TrinityFieldProfile[] sortFieldProfiles,
        boolean skipMissing, boolean isWorkspaceLimited, List workspaceKeys)
    {
        // Reset first so an early return or a failure before the end leaves the count at zero.
        totalRecords = 0;
        List entitySearchResults = new Vector(0);
        // Returns an empty list without touching the database when there is no entity query, or
        // when missing entities must be merged (skipMissing false) but there is no missing-entity
        // query or no sort profile.
        if ( entityQuery == null || (!skipMissing &&
            (missingEntityQuery == null ||
            (sortFieldProfiles == null || sortFieldProfiles.length < 1))) )
        {
            return entitySearchResults;
        }

        EntitySearchResult searchResult;
        // Each map goes from field ID to the positions that field holds in fieldProfiles or
        // sortFieldProfiles, so a row's FieldID resolves to its slots without rescanning the
        // profiles.
        Map captionFieldIndexCache = new Hashtable();
        Map sortFieldIndexCache = new Hashtable();
        long startTime = System.currentTimeMillis();
        DatabaseConnector conn = getDatabaseConnector();
        conn.setQuery(entityQuery);
        debugOut("Entity search query:\n" + conn.getQuery());

        conn.runQuery();
        debugOut("Entity search query time: " +
            (System.currentTimeMillis() - startTime));

        try
        {
            // The results cache finds an entity's result by its getKey string as its many rows
            // arrive; entityIDCache holds only entity IDs, used later to leave out workspace keys
            // already found.
            Hashtable entitySearchResultsCache = new Hashtable();
            Set entityIDCache = new HashSet();
            entitySearchResults = new Vector(50);
            startTime = System.currentTimeMillis();

            // Cache the caption's and sort-by's field indices
            int i = 0;
            for (; fieldProfiles != null && i < fieldProfiles.length; i++)
            {
                captionFieldIndexCache.put(new Integer(fieldProfiles[i].fieldID),
                    getFieldIndices(fieldProfiles, fieldProfiles[i].fieldID));
            }
            i = 0;
            for (; sortFieldProfiles != null && i < sortFieldProfiles.length; i++)
            {
                sortFieldIndexCache.put(new Integer(sortFieldProfiles[i].fieldID),
                    getFieldIndices(sortFieldProfiles, sortFieldProfiles[i].fieldID));
            }

            // Gather the data!
            while (conn.more())
            {
                  // The query returns one row per entity field value, so an entity spans several
                  // rows and only its first row creates a result.
                  int entityTypeID = conn.getIntegerField("EntityTypeID");
                  long entityID = conn.getLongField("EntityID");

                searchResult = getEntitySearchResult(entitySearchResultsCache, entityTypeID, entityID);
                if (searchResult == null)
                {
                    // Caption and sort arrays are sized to the profile counts, or zero when the
                    // profiles are null, so setCaption and setSort can write by profile position.
                    searchResult = new EntitySearchResult(entityTypeID, entityID);
                    searchResult.setCaptionData(
                        new String[fieldProfiles!=null? fieldProfiles.length : 0]);
                    searchResult.setSortData(
                        new String[sortFieldProfiles!= null? sortFieldProfiles.length : 0]);
                    registerEntitySearchResult(entitySearchResultsCache, searchResult);
                    entitySearchResults.add(searchResult);
                    entityIDCache.add(new Long(entityID));
                }

                // get the thumbnail text
                if  (!skipMissing && searchResult != null &&
                    ((searchResult.getCaptionData() != null &&
                    searchResult.getCaptionData().length > 0) ||
                    (searchResult.getSortData() != null &&
                    searchResult.getSortData().length > 0)) )
                {
                    Integer fieldId = new Integer(conn.getIntegerField("FieldID"));

                    List caption_indices = (List)captionFieldIndexCache.get(fieldId);
                    List sort_indices = (List)sortFieldIndexCache.get(fieldId);
                    // Rows whose FieldID is neither a caption field nor a sort field add nothing.
                    if ((caption_indices!= null && caption_indices.size() > 0) ||
                        sort_indices != null && sort_indices.size() > 0 )
                    {
                        String fieldDBValue;
                        // The column to read is named by the first matching profile, caption
                        // profiles taking precedence; the same text then fills every caption and
                        // sort slot for this field.
                        if (caption_indices != null && caption_indices.size()>0)
                        {
                            fieldDBValue = fieldProfiles[
                                ((Integer)caption_indices.get(0)).intValue()].fieldValueName;
                        }
                        else
                        {
                            fieldDBValue = sortFieldProfiles[
                                ((Integer)sort_indices.get(0)).intValue()].fieldValueName;
                        }
                        String caption = InsightDataAnchor.getPlainText(getFieldValue(conn, fieldDBValue));

                        // Truncate to the maximum thumbnail field length
                        if ( caption.length() > InsightSmartServicer.MAXIMUM_THUMBNAIL_FIELD_LENGTH )
                        {
                            caption = caption.substring( 0, InsightSmartServicer.MAXIMUM_THUMBNAIL_FIELD_LENGTH );
                        }

                        for (i = 0; caption_indices!= null && i < caption_indices.size(); i++)
                        {
                            searchResult.setCaption(caption, (Integer)caption_indices.get(i));
                        }
                        for (i = 0; sort_indices != null && i < sort_indices.size(); i++)
                        {
                            searchResult.setSort(caption, (Integer)sort_indices.get(i));
                        }
                    }
                }

                // The row is advanced only here, on every path through the loop body, including
                // rows that add nothing.
                conn.next();
            }
            // Closed before the connector is given the next query.
            conn.close();
            debugOut("Add ESR time: " + (System.currentTimeMillis() - startTime));

            startTime = System.currentTimeMillis();

            if (!skipMissing)
            {
                // Add the missing entities
                conn.setQuery(missingEntityQuery);
                debugOut("Missing entity query:\n" + conn.getQuery());
                conn.runQuery();
                debugOut("Missing entity query time: " +(System.currentTimeMillis() - startTime));

                startTime = System.currentTimeMillis();
                while (conn.more())
                {
                     // Missing-entity rows supply only EntityID, so the type comes from the search
                     // query; entities already gathered are skipped, and new ones get null-filled
                     // caption and sort slots.
                     int entityTypeID = searchQuery.getEntityTypeID();
                     long entityID = conn.getLongField("EntityID");

                     if (getEntitySearchResult(entitySearchResultsCache, entityTypeID, entityID) == null)
                     {
                          searchResult = new EntitySearchResult(entityTypeID, entityID);
                          searchResult.setCaptionData(new String[fieldProfiles.length]);
                          searchResult.setSortData(new String[sortFieldProfiles.length]);
                          registerEntitySearchResult(entitySearchResultsCache, searchResult);
                          entitySearchResults.add(searchResult);
                          entityIDCache.add(new Long(entityID));
                     }
                     conn.next();
                }
                conn.close();
                debugOut("Add missing entity time: " + (System.currentTimeMillis() - startTime));
            }

            // Catch the collection-contained entities
            List colContainedEntities = new ArrayList();
            String entityIDFilter = null;
            StringBuffer queryBuf = null;
            List list = null;
            int entityTypeID;

            // Only workspace entities not already found are fetched from the collection map. If
            // every workspace key is already present, this step is dropped; with no workspace keys
            // at all, no ID filter is added and every entity of the query's type mapped to the
            // collection is fetched.
            if (isWorkspaceLimited)
            {
                // Collect the workspace entity IDs not already in the result set
                if (workspaceKeys != null && workspaceKeys.size() > 0)
                {
                    list = new ArrayList();
                    for (i=0; i < workspaceKeys.size(); i++)
                    {
                        // Only entity IDs are compared, so a workspace key whose ID was found
                        // under another entity type still counts as found.
                        Long wsEntityID = new Long(((EntityKey)workspaceKeys.get(i)).getEntityID());
                        if (!entityIDCache.contains(wsEntityID))
                        {
                            list.add(wsEntityID);
                        }
                    }
                    if (list.size() > 0)
                    {
                        // For missing workspace IDs 7 and 9 the filter is EntityID IN ( followed
                        // by getListString's rendering of 7 and 9 and a closing parenthesis.
                        queryBuf = new StringBuffer("EntityID IN (");
                        queryBuf.append(InsightUtilities.getListString(list))
                            .append(")");
                        entityIDFilter = queryBuf.toString();
                    }
                    else
                        isWorkspaceLimited = false;
                }
                if (isWorkspaceLimited)
                {
                    entityTypeID = searchQuery.getEntityTypeID();

                    // Reads EntityID from ISCOLLECTIONENTITYMAP for the query's entity type and
                    // this unique collection, ordered by EntityID.
                    SqlQueryGenerator queryGen = getQueryGenerator();
                    queryGen.addTable("ISCOLLECTIONENTITYMAP", null, "EntityID");
                    queryGen.addOrderBy("ISCOLLECTIONENTITYMAP", "EntityID");
                    queryGen.appendToWhere("EntityTypeID = " + entityTypeID);
                    if (entityIDFilter != null)
                    {
                        queryGen.appendToWhere(entityIDFilter);
                    }
                    queryGen.appendToWhere("UniqueCollectionID = " + uniqueCollectionID);
                    conn.setQuery(queryGen.getQuery());
                    conn.runQuery();

                    while (conn.more())
                    {
                        long entityID = conn.getLongField("EntityID");

                        // These results are registered in the cache to skip duplicates but kept in
                        // colContainedEntities, apart from the main list, and get no caption or
                        // sort text.
                        if (getEntitySearchResult(entitySearchResultsCache, entityTypeID, entityID) == null)
                        {
                            searchResult = new EntitySearchResult(entityTypeID, entityID);
                            searchResult.setCaptionData(new String[fieldProfiles!= null ? fieldProfiles.length : 0]);
                            searchResult.setSortData(new String[sortFieldProfiles!= null ? sortFieldProfiles.length : 0]);
                            registerEntitySearchResult(entitySearchResultsCache, searchResult);
                            colContainedEntities.add(searchResult);
                        }
                        conn.next();
                    }
                    conn.close();
                }
            }

            if (!skipMissing)
            {
                startTime = System.currentTimeMillis();
                // Uses EntitySearchResult's natural order and runs only when missing entities were
                // merged; collection-contained results are inserted afterwards, so they keep their
                // EntityID order ahead of the sorted ones.
                Collections.sort(entitySearchResults);
                debugOut("Sort results time: " + (System.currentTimeMillis() - startTime));
            }

            if (isWorkspaceLimited)
            {
                entitySearchResults.addAll(0, colContainedEntities);
            }
            
            // No paging is applied here, so the count is the whole list.
            totalRecords = entitySearchResults.size();
        }
        catch (Exception e)
        {
             debugOut("Exception in gatherEntityResults():\n" + InsightUtilities.getStackTrace(e));
        }
        finally
        {
            // Closes the connector whether the queries finished or an exception was caught.
            if (conn != null)
            {
                conn.close();
            }
        }

        return entitySearchResults;
    }

    /**
     * Attaches ImageFiles of resolution thumbResolutionSize to the results that have no thumbnails
     * yet, through IRENTITYMEDIAMAP joined to IRIMAGEFILES. Unless preferInteralOnly is set, it
     * also joins the profile tables for the URL and LPS columns, limited to profileID and
     * collectionID. Does nothing for a null or empty list; failures are logged and leave the
     * results partly filled.
     */
    public void getEsrMediaFiles(List entitySearchResults, int thumbResolutionSize, int profileID, int collectionID, boolean preferInteralOnly)
    {
        if (entitySearchResults == null || entitySearchResults.size() == 0)
            return;

        DatabaseConnector conn = getDatabaseConnector();
        try
        {
            SqlQueryGenerator queryGen;
            EntitySearchResult searchResult;

            // Get entity-type to link media
            int entityTypeID = ((EntitySearchResult)entitySearchResults.get(0)).getEntityTypeID();

            // Get the list of entity IDs from the search results that have no media files yet
            Vector addEsrFiles = new Vector(entitySearchResults.size());
            // The first result's entity type is used for the whole query, so every result is
            // matched as that type; only results with a null or empty thumbnail list are queried.
            for (int i=0; i < entitySearchResults.size(); i++)
            {
                searchResult = (EntitySearchResult)entitySearchResults.get(i);

                // Only those without thumbnail files
                if ( searchResult.getThumbnailFiles() == null ||
                    ( searchResult.getThumbnailFiles().size() == 0 ))
                {
                    addEsrFiles.add(new Long(searchResult.getEntityID()));
                }
            }

            queryGen = getQueryGenerator();
            // Table for the media files to ESR mapping
            queryGen.addTable("IRENTITYMEDIAMAP", null,
                new String[] { "EntityTypeID", "EntityID", "MediaID" });

            // Table for the gathering media information
            queryGen.addTable("IRIMAGEFILES", null,
                new String[] { "ResolutionSize", "Width AS ThumbWidth",
                    "Height AS ThumbHeight", "Filename", "Format",
                    "MediaType" });

            // Links each mapping row's MediaID to the image file's ImageID.
            queryGen.addJoin("IRENTITYMEDIAMAP", "MediaID", "IRIMAGEFILES", "ImageID", 0);
            // Example: thumbResolutionSize 2 and entity type 5 give IRIMAGEFILES.ResolutionSize =
            // 2 AND IRENTITYMEDIAMAP.EntityTypeID = 5 AND IRENTITYMEDIAMAP.EntityID IN (...) with
            // the queued IDs.
            queryGen.appendToWhere("IRIMAGEFILES.ResolutionSize = " +
                thumbResolutionSize + " AND " + "IRENTITYMEDIAMAP" +
                ".EntityTypeID" + " = " + entityTypeID + " AND " +
                "IRENTITYMEDIAMAP" + "." +
                "EntityID" + " IN (" +
                InsightUtilities.getListString(addEsrFiles) + ")");

            // The profile joins pick the IRSPS row whose resolution, format and media type match
            // the image and whose SPSNum belongs to the profile and collection, so the columns
            // getMediaUrl can read depend on this branch.
            if (!preferInteralOnly)
            {
                //join in profile specific information
                queryGen.addTable("IRSPS", null, "URL");
                queryGen.addTable("IRLPS", null, "LPS");

                queryGen.addJoin("IRIMAGEFILES", "IRLPS", "LPSid" , 0);
                queryGen.addJoin("IRIMAGEFILES", "IRSPS", new String[] { "ResolutionSize", "Format", "MediaType" }, 0);

                queryGen.addJoin("IRSPS", "IRPROFILE", new String[] {"SPSNum"}, 0);
                queryGen.appendToWhere("IRPROFILE.ProfileId = " + profileID + " AND " +
                                    "IRPROFILE" + "." + "CollectionId" + " = " + collectionID);

            }

            conn.setQuery(queryGen.getQuery());
            debugOut("Get media files query:\n" + conn.getQuery());
            conn.runQuery();
            while (conn.more())
            {
                // Each row is matched back to its result by a linear scan of the list; an entity
                // with several images at this resolution gets one ImageFile per row.
                searchResult = getEntitySearchResult(entitySearchResults,
                    conn.getIntegerField("EntityTypeID"),
                    conn.getLongField("EntityID"));

                if (searchResult != null)
                {
                    ImageFile thumbFile = new ImageFile();
                    thumbFile.imageID = conn.getLongField("MediaID");
                    thumbFile.imageSize = new Dimension(
                        conn.getIntegerField("ThumbWidth"), conn.getIntegerField("ThumbHeight"));
                    thumbFile.resolution = conn.getIntegerField("ResolutionSize");
                    thumbFile.URL = getMediaUrl(conn);
                    thumbFile.format = ImageFile.getFormatTypeToInt(conn.getFieldByName("Format"));
                    thumbFile.mediaType = conn.getIntegerField("MediaType");
                    searchResult.addThumbnailFile(thumbFile);
                }
                conn.next();
            }
        }
        catch (Exception e)
        {
             debugOut("Exception in setEsrMediaFiles():\n" + InsightUtilities.getStackTrace(e));
        }
        // Closed after the catch, so a logged exception still releases the connector.
        conn.close();
    }

    /**
     * Builds the media query from the search criteria, the collection, optional profile joins and
     * an optional keyword match, and pages it through gatherMediaSearchResults. Given an entity
     * query, it loads the entities mapped to the returned media and hands them to each media
     * result. Returns one page of MediaSearchResult objects and leaves totalRecords at the unpaged
     * media count.
     */
    public List getMediaSearchResults(Integer uniqueCollectionID, MediaSearchQuery searchQuery,
        int profileID, int collectionID, int startRow, int maxRows, EntitySearchQuery entityQuery,
        boolean isFull)
    {
        long startTime = System.currentTimeMillis();
        SqlQueryGenerator queryGen = getQueryGenerator();

        List searchResults;

        queryGen.addTable("IRIMAGEFILES", null,
            new String[] { "ImageID", "ResolutionSize", 
                "Width", "Height", "Filename", "Format",
                "MediaType" });

        // add where clause
        queryGen.appendToWhere(createMediaCriteriaClause(searchQuery.getSearchCriteria()));

        // Negative profile and collection IDs together mark a discovery profile, which skips the
        // storage joins; a single negative ID still gets them.
        boolean isDiscoveryProfile = profileID < 0 && collectionID < 0;

        if (!isDiscoveryProfile)
        {
            queryGen.addTable("IRSPS", null, "URL");
            queryGen.addTable("IRLPS", null, "LPS");

            queryGen.addJoin("IRIMAGEFILES", "IRLPS", "LPSid" , 0);
            queryGen.addJoin("IRIMAGEFILES", "IRSPS", new String[] { "ResolutionSize", "Format", "MediaType" }, 0);

            queryGen.addJoin("IRSPS", "IRPROFILE", new String[] {"SPSNum"}, 0);
            queryGen.appendToWhere("IRPROFILE.ProfileId = " + profileID + " AND " +
                                "IRPROFILE" + "." + "CollectionId" + " = " + collectionID);
        }

        // Restricts images to those mapped to this unique collection.
        queryGen.addJoin("IRIMAGEFILES", "ImageID", "IRCOLLECTIONMEDIAMAP", "MediaID", 0);

        queryGen.appendToWhere("IRCOLLECTIONMEDIAMAP.UniqueCollectionID = " + uniqueCollectionID);

        // Keyword search
        KeywordsFieldCriterion kwCriterion;
        // Only the equivalence's search value is matched, through image to object to
        // DTVALUETOENTITYMAP; DISTINCT stops an image that matches through several objects from
        // repeating.
        if ((kwCriterion = searchQuery.getKeywordCriterion()) != null)
        {
            // Equivalences
            List eqKeywords = Arrays.asList(new String[] { kwCriterion.getEquivalence().getSearchValue() });

            queryGen.setDistinctKeyword("DISTINCT");
            queryGen.addJoin("IRIMAGEFILES", "IROBJECTIMAGEMAP", "ImageID", 0);
            queryGen.addJoin("IROBJECTIMAGEMAP", "ObjectID", "DTVALUETOENTITYMAP", "EntityID", 0);
            queryGen.appendToWhere(createKeywordClause(uniqueCollectionID, eqKeywords, "DTVALUETOENTITYMAP", searchQuery.getPrimaryEntityTypeID()));
        }

        // Order by image ID
        queryGen.addOrderBy("IRIMAGEFILES", "ImageID");

        // The ImageID ordering makes startRow and maxRows select a consistent slice of the rows.
        searchResults = gatherMediaSearchResults(queryGen.getQuery(), startRow, maxRows);
        // Saved now because the entity lookup below may change the shared totalRecords; it is
        // written back at the end.
        int mediaRecordCount = getTotalRecords();

        if (entityQuery != null)
        {
            // getMappedEntityKeys also records each key on the media result it belongs to.
            List entityKeys = getMappedEntityKeys(searchResults,
                entityQuery.getEntityTypeID());
            if ( entityKeys != null && entityKeys.size() > 0 )
            {
                List entitySearchResults = getEntitySearchResults(uniqueCollectionID,
                    entityQuery, profileID, collectionID,-1, -1, entityKeys, false, false, isFull);

                // Every media result receives the same full entity result list.
                for ( int i = 0; i < searchResults.size(); i++)
                {
                    ((MediaSearchResult)searchResults.get(i)).addEntitySearchResults(entitySearchResults);
                }
            }
        }

        totalRecords = mediaRecordCount;
        debugOut("Get ESR media files time: " +
            (System.currentTimeMillis() - startTime));

        return searchResults;
    }

    /**
     * Runs query and returns rows from zero-based startRow up to maxRows of them, while counting
     * every row in totalRecords. Example: 25 rows with startRow 10 and maxRows 10 return rows 10
     * to 19 and set totalRecords to 25; a startRow past the end returns an empty list with
     * totalRecords still 25. A null query gives an empty list and zero.
     */
    protected List gatherMediaSearchResults(String query, int startRow, int maxRows)
    {
        totalRecords = 0;
        List searchResults = new Vector(0);
        if (query == null)
            return searchResults;

        long startTime = System.currentTimeMillis();
        DatabaseConnector conn = getDatabaseConnector();
        try
        {
            conn.setQuery(query);
            debugOut("Media search query:\n" + conn.getQuery());
            conn.runQuerySafe();
            debugOut("Media search query time: " +
                (System.currentTimeMillis() - startTime));

            searchResults = new Vector(maxRows);
            startTime = System.currentTimeMillis();

            // Advance to the startRow
            for (int i=0; conn.more() && i < startRow; i++)
            {
                  // Skipped rows still count toward totalRecords.
                  totalRecords++;
                  conn.next();
            }
            // Gather until maxRows...
            while (conn.more() && searchResults.size() < maxRows)
            {
                searchResults.add(new MediaSearchResult(getImageFile(conn)));
                totalRecords++;
                conn.next();
            }
            // Gather the totalRecord count ...
            while (conn.more())
            {
                  totalRecords++;
                  conn.next();
            }
            debugOut("Add media files time: " +
                (System.currentTimeMillis() - startTime));
            startTime = System.currentTimeMillis();

        }
        catch (Exception e)
        {
             debugOut("Exception in gatherMediaFileResults():\n" + InsightUtilities.getStackTrace(e));
        }
        catch (Error e)
        {
             // Errors as well as exceptions are logged, the rows gathered so far are returned, and
             // the connector is closed after either.
             debugOut("Error in gatherMediaFileResults():\n" + InsightUtilities.getStackTrace(e));
        }
        conn.close();

        return searchResults;
    }

    /**
     * Looks up entities of entityTypeID linked to the given media results in IRENTITYMEDIAMAP,
     * returning one key per row and adding each key to its media result. DISTINCT removes only
     * repeated entity-media pairs, so an entity linked to two of the media appears twice in the
     * returned list. Failures are logged and the keys found so far returned.
     */
    public List getMappedEntityKeys(List searchResults, int entityTypeID)
    {
        List mappedEntityKeys = new Vector(0);

        DatabaseConnector conn = getDatabaseConnector();

        try
        {
            List mediaIDs = new Vector(searchResults.size());
            for (int i=0; searchResults != null && i < searchResults.size(); i++)
                mediaIDs.add(new Long(((MediaSearchResult)searchResults.get(i)).getMediaID()));

            SqlQueryGenerator genQuery = getQueryGenerator();

            genQuery.setDistinctKeyword("DISTINCT");

            genQuery.addTable("IRENTITYMEDIAMAP", null, new String[]  { "EntityTypeID",
                "EntityID", "MediaID" });

            genQuery.appendToWhere("MediaID IN (" +
                InsightUtilities.getListString(mediaIDs) + ")" +
                " AND EntityTypeID = " + entityTypeID);

            conn.setQuery(genQuery.getQuery());
            debugOut("Get mapped entities query:\n" + conn.getQuery());
            conn.runQuerySafe();

            while (conn.more())
            {
                EntityKeyWrapper entityKey = new EntityKeyWrapper(
                    conn.getIntegerField("EntityTypeID"),
                    conn.getLongField("EntityID"));
                mappedEntityKeys.add(entityKey);

                // register the entity key with the MediaSearchResult
                MediaSearchResult searchResult = getMediaSearchResult(searchResults,
                    conn.getLongField("MediaID"));
                if (searchResult != null)
                {
                    searchResult.addEntityKey(entityKey);
                }
                conn.next();
            }
        }
        catch (Exception e)
        {
             debugOut("Exception in getMappedEntities():\n" + InsightUtilities.getStackTrace(e));
        }
        catch (Error e)
        {
             debugOut("Error in getMappedEntities():\n" + InsightUtilities.getStackTrace(e));
        }
        conn.close();

        return mappedEntityKeys;
    }

    /**
     * Linear scan returning the first result with this media ID, or null for a null list or no
     * match.
     */
    protected MediaSearchResult getMediaSearchResult(List mediaSearchResults, long mediaID)
    {
        MediaSearchResult mediaSearchResult;
        for ( int i = 0; mediaSearchResults != null && i < mediaSearchResults.size(); i++ )
        {
            mediaSearchResult = (MediaSearchResult)mediaSearchResults.get(i);
            if ( mediaSearchResult.getMediaID() == mediaID )
            {
                return mediaSearchResult;
            }
        }
        return null;
    }

    /**
     * Counts DTENTITYTOENTITYMAP rows that name this entity as the related entity, wrapping the
     * select with getCountQuery under the column ReferenceCount. Returns 0 when no row comes back
     * or the query fails.
     */
    public int getReferencedEntityCount(int entityTypeID, long entityID)
    {
        int count = 0;
        DatabaseConnector conn = getDatabaseConnector();
        try
        {
            SqlQueryGenerator genQuery = getQueryGenerator();

            genQuery.addTable("DTENTITYTOENTITYMAP", "*");
            genQuery.appendToWhere("RelEntityTypeID" + " = " + entityTypeID);
            genQuery.appendToWhere("RelEntityID" + " = " + entityID);

            conn.setQuery(SqlQueryGenerator.getCountQuery(genQuery.getQuery(), "ReferenceCount"));
            debugOut("Get referenced entity count query:\n" + conn.getQuery());
            conn.runQuerySafe();

            if (conn.more())
                count = conn.getIntegerField("ReferenceCount");
        }
        catch (Exception e)
        {
             debugOut("Exception in getReferencedEntityCount():\n" + InsightUtilities.getStackTrace(e));
        }
        conn.close();

        return count;
    }

    /**
     * Returns the map key to retrieve the EntitySearchResult from the entitySearchResultHash.
     *
     * @param entityTypeID An int representing the entity type ID.
     * @param entityID     A long representing the entity ID.
     */
    protected String getKey(int entityTypeID, long entityID)
    {
        // Example: type 3 and ID 42 give 3-42; the dash keeps type 31 with ID 2 (31-2) apart from
        // type 3 with ID 12 (3-12).
        return new StringBuffer().append(entityTypeID).append("-").append(entityID).toString();
    }

    /**
     * Returns the EntitySearchResult in the searchResults List with the given entity type ID and
     * entity ID, or null if it was not found.
     *
     * @param searchResults A List, the search results to search.
     * @param entityTypeID An int, the entity-type id associated with the EntitySearchResult.
     * @param entityID  A long, the entity id associated with the EntitySearchResult.
     * @return An EntitySearchResult, null if not found.
     */
    protected EntitySearchResult getEntitySearchResult(List searchResults, int entityTypeID,
        long entityID)
    {
        // Linear scan where the first match wins, so its cost grows with the list, unlike the map
        // overload below.
        EntitySearchResult searchResult;
        for ( int i = 0; searchResults != null && i < searchResults.size(); i++ )
        {
            searchResult = (EntitySearchResult)searchResults.get(i);
            if ( searchResult.getEntityTypeID() == entityTypeID &&
                 searchResult.getEntityID() == entityID )
            {
                return searchResult;
            }
        }
        return null;
    }

    /**
     * Returns the EntitySearchResult in the entitySearchResultHash associated with the EntityType
     * and entity ID.
     *
     * @param entitySearchResultHash A Map of the EntitySearchResults.
     * @param entityTypeID An int representing the entity type ID.
     * @param entityID A long representing the entity ID.
     *
     * @return An EntitySearchResult object associated with the EntityType and entity ID or null if
     *         one didn't exist.
     */
    protected EntitySearchResult getEntitySearchResult(Map entitySearchResultHash, int entityTypeID, long entityID)
    {
        // A null map gives null, the same as an absent key.
        if (entitySearchResultHash!=null)
        {
            return (EntitySearchResult)entitySearchResultHash.get(getKey(entityTypeID, entityID));
        }
        return null;
    }

    /**
     * Puts the EntitySearchResult in the entitySearchResultHash associated with the EntitySearchResult's
     * EntityType and ID.
     *
     * @param entitySearchResultHash A Map of the EntitySearchResults.
     * @param searchResult An EntitySearchResult that will be associated with the EntityType and
     *        entity ID provided.
     * @return An EntitySearchResult the EntitySearchResult added to the searchResults Map.
     */
    protected EntitySearchResult registerEntitySearchResult(Map entitySearchResultHash,
        EntitySearchResult searchResult)
    {
        // A null map skips registration but still returns the result; a second result with the
        // same type and ID replaces the first in the map.
        if (entitySearchResultHash!=null)
        {
            entitySearchResultHash.put(
                getKey(searchResult.getEntityTypeID(), searchResult.getEntityID()), searchResult);
        }
        return searchResult;
    }
}
