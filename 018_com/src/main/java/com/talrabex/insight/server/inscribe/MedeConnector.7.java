package com.talrabex.insight.server.inscribe;

import com.talrabex.insight.server.Field;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Connector for the Mede backend that builds and runs the SQL for entity and media searches and
 * packs the rows into search result objects, reusing the TrinityConnector plumbing; most methods
 * log and swallow failures and return whatever was built so far.
 */
public class MedeConnector extends TrinityConnector
{

    /**
     * Executes the queries for the results part of an entity search request.
     *
     */
    protected List gatherEntityResults(Integer uniqueCollectionID, EntitySearchQuery searchParams,
            String entityQuery, String missingEntityQuery, TrinityFieldProfile[] captionProfiles,
            TrinityFieldProfile[] sortProfiles, boolean entityIDsOnly, boolean searchCollectionEntityMap,
            List targetEntityKeys)
    {
        // The count is cleared first so that a missing argument or a failed query leaves
        // totalRecords at zero and not at a stale value from an earlier call.
        totalRecords = 0;
        List results = new Vector(0);

        // Check for required arguments.
        if (entityQuery != null &&
                (entityIDsOnly || (missingEntityQuery != null && sortProfiles != null && sortProfiles.length > 0)))
        {
            long time = System.currentTimeMillis();
            DatabaseConnector connector = getDatabaseConnector();
            connector.setQuery(entityQuery);
            debugOut("Entity search query:\n" + connector.getQuery());
            connector.runQuery();
            debugOut("Entity search query time: " + (System.currentTimeMillis() - time));

            try
            {
                // Results are keyed by "typeID-entityID" so that the several rows one entity gets
                // (one per caption or sort field) collapse into a single result.
                Map entityMap = new Hashtable();
                Set entityIDSet = new HashSet();
                EntitySearchResult esr = null;
                Integer theFieldID = null;
                Map captionIdxMap = new Hashtable();
                Map sortIdxMap = new Hashtable();
                List captionIndices = null;
                List sortIndices = null;
                results = new Vector(50);
                time = System.currentTimeMillis();

                // Fill the caption field and sort field index maps.
                for (int i = 0; captionProfiles != null && i < captionProfiles.length; i++)
                {
                    captionIdxMap.put(new Integer(captionProfiles[i].fieldID),
                            getFieldIndices(captionProfiles, captionProfiles[i].fieldID));
                }

                for (int i = 0; sortProfiles != null && i < sortProfiles.length; i++)
                {
                    sortIdxMap.put(new Integer(sortProfiles[i].fieldID),
                            getFieldIndices(sortProfiles, sortProfiles[i].fieldID));
                }

                while (connector.more())
                {
                    int entityTypeID = connector.getIntegerField("EntityTypeID");
                    long entityID = connector.getLongField("EntityID");
                    esr = getEntitySearchResult(entityMap, entityTypeID, entityID);

                    // Only the first row for an entity creates its result; later rows for the same
                    // entity just add field values to it.
                    if (esr == null)
                    {
                        esr = new EntitySearchResult(entityTypeID, entityID);
                        esr.setCaptionData(new String[(captionProfiles != null) ? captionProfiles.length : 0]);
                        esr.setSortData(new String[(sortProfiles != null) ? sortProfiles.length : 0]);
                        registerEntitySearchResult(entityMap, esr);
                        results.add(esr);
                        entityIDSet.add(new Long(entityID));
                    }

                    // Get the field value for this captionData and sortData fields.
                    if (!entityIDsOnly && esr != null &&
                            ((esr.getCaptionData() != null && esr.getCaptionData().length > 0) ||
                            (esr.getSortData() != null && esr.getSortData().length > 0)))
                    {
                        theFieldID = new Integer(connector.getIntegerField("FieldID"));
                        captionIndices = (List)captionIdxMap.get(theFieldID);
                        sortIndices = (List)sortIdxMap.get(theFieldID);
                        String valueName = null;

                        // Rows whose FieldID matches no profile still count towards creating the
                        // entity but contribute no value.
                        if (captionIndices != null && captionIndices.size() > 0 ||
                                sortIndices != null && sortIndices.size() > 0)
                        {
                            // Use the value name of the first matching caption or sort profile.
                            if (captionIndices != null && captionIndices.size() > 0)
                                valueName = captionProfiles[((Integer)captionIndices.get(0)).intValue()].fieldValueName;
                            else
                                valueName = sortProfiles[((Integer)sortIndices.get(0)).intValue()].fieldValueName;

                            // Get the field value.
                            String fieldValue = getFieldValue(connector, valueName);

                            // Strip the Insight tags so both the captionData and the sortData values
                            // are plain text.
                            fieldValue = InsightDataAnchor.getPlainText(fieldValue);

                            // Values are cut to the thumbnail field maximum after the tags are
                            // stripped, so the limit applies to plain text; for example, with a
                            // limit of 100 a 250-character value keeps its first 100 characters.
                            if (fieldValue.length() > InsightSmartServicer.MAXIMUM_THUMBNAIL_FIELD_LENGTH)
                            {
                                fieldValue =
                                        fieldValue.substring(0, InsightSmartServicer.MAXIMUM_THUMBNAIL_FIELD_LENGTH);
                            }

                            for (int i = 0; captionIndices != null && i < captionIndices.size(); i++)
                            {
                                int fieldIdx = ((Integer)captionIndices.get(i)).intValue();
                                esr.setCaption(fieldValue, fieldIdx);
                            }

                            for (int i = 0; sortIndices != null && i < sortIndices.size(); i++)
                            {
                                int fieldIdx = ((Integer)sortIndices.get(i)).intValue();
                                esr.setSort(fieldValue, fieldIdx);
                            }
                        }
                    }

                    connector.next();
                }

                // Each query closes the connector before the same connector is reused for the next
                // query.
                connector.close();
                debugOut("Add ESR time: " + (System.currentTimeMillis() - time));
                time = System.currentTimeMillis();

                if (!entityIDsOnly)
                {
                    // *** Fill out the remaining entities that had no value for the caption or sort
                    // fields, adding an empty record for each.
                    connector.setQuery(missingEntityQuery);
                    debugOut("Missing entity query:\n" + connector.getQuery());
                    connector.runQuery();
                    debugOut("Missing entity query time: " + (System.currentTimeMillis() - time));
                    time = System.currentTimeMillis();

                    while (connector.more())
                    {
                        // The missing-entity query returns only EntityID, so the type comes from
                        // the search parameters and every entity added here shares that one type.
                        int entityTypeID = searchParams.getEntityTypeID();
                        long entityID = connector.getLongField("EntityID");
                        esr = getEntitySearchResult(entityMap, entityTypeID, entityID);

                        if (esr == null)
                        {
                            esr = new EntitySearchResult(entityTypeID, entityID);
                            // Unlike the first pass, these lengths are read without a null check;
                            // reaching this branch needs entityIDsOnly false, which the entry
                            // check only allows with non-null sort profiles, but a null
                            // captionProfiles here throws and the catch returns whatever results
                            // were gathered so far.
                            esr.setCaptionData(new String[captionProfiles.length]);
                            esr.setSortData(new String[sortProfiles.length]);
                            registerEntitySearchResult(entityMap, esr);
                            results.add(esr);
                            entityIDSet.add(new Long(entityID));
                        }

                        connector.next();
                    }

                    connector.close();
                    debugOut("Add missing entity time: " + (System.currentTimeMillis() - time));
                }

                List collectionEntityMapResults = new ArrayList();

                // *** Add search collection results.
                if (searchCollectionEntityMap)
                {
                    // Restrict to the target entities not already found.
                    String entityIDClause = null;

                    // With no target keys, the collection-map query below runs with no EntityID
                    // restriction and can return every mapped entity of this type in the
                    // collection.
                    if (targetEntityKeys != null && targetEntityKeys.size() > 0)
                    {
                        List neededEntityIDs = new ArrayList();
                        Iterator it = targetEntityKeys.iterator();

                        while (it.hasNext())
                        {
                            Long targetID = new Long(((EntityKey)it.next()).getEntityID());

                            if (!entityIDSet.contains(targetID))
                                neededEntityIDs.add(targetID);
                        }

                        if (neededEntityIDs.size() > 0)
                        {
                            entityIDClause = "EntityID IN (" + InsightUtilities.getListString(neededEntityIDs) + ")";
                        }
                        else
                        {
                            // Every target entity was already found by the main queries, so the
                            // collection-map query is skipped entirely rather than run without an
                            // ID restriction.
                            searchCollectionEntityMap = false;
                        }
                    }

                    if (searchCollectionEntityMap)
                    {
                        // Retrieve the collection results.
                        int entityTypeID = searchParams.getEntityTypeID();
                        SqlQueryGenerator sqlGen = this.getQueryGenerator();
                        sqlGen.addTable("ISCOLLECTIONENTITYMAP", null, "EntityID");
                        sqlGen.addOrderBy("ISCOLLECTIONENTITYMAP", "EntityID");
                        sqlGen.appendToWhere("EntityTypeID = " + entityTypeID);

                        if (entityIDClause != null)
                            sqlGen.appendToWhere(entityIDClause);

                        sqlGen.appendToWhere("UniqueCollectionID = " + uniqueCollectionID);
                        connector.setQuery(sqlGen.getQuery());
                        connector.runQuery();

                        while (connector.more())
                        {
                            long entityID = connector.getLongField("EntityID");
                            esr = getEntitySearchResult(entityMap, entityTypeID, entityID);

                            if (esr == null)
                            {
                                // This entity is not in the map yet.
                                esr = new EntitySearchResult(entityTypeID, entityID);
                                esr.setCaptionData(new String[(captionProfiles != null) ? captionProfiles.length : 0]);
                                esr.setSortData(new String[(sortProfiles != null) ? sortProfiles.length : 0]);
                                registerEntitySearchResult(entityMap, esr);
                                // Collection-only entities go to a separate list, not to results,
                                // so they are neither sorted nor added to entityIDSet.
                                collectionEntityMapResults.add(esr);
                            }

                            connector.next();
                        }

                        connector.close();
                    }
                }

                // Sorting happens before the collection-map entries are added, so those entries
                // always stay ahead of the sorted results in the returned order.
                if (!entityIDsOnly)
                {
                    time = System.currentTimeMillis();
                    Collections.sort(results);
                    debugOut("Sort results time: " + (System.currentTimeMillis() - time));
                }

                // This flag may have been cleared above when every target key was already found,
                // so no collection rows are prepended in that case.
                if (searchCollectionEntityMap)
                {
                    // Add the search collection items to the front of the list
                    results.addAll(0, collectionEntityMapResults);
                }

                // Counts the prepended collection entries as well, so the total matches the
                // returned list size.
                totalRecords = results.size();
            }
            catch (Exception exc)
            {
                debugOut("Exception in gatherEntityResults():\n" + InsightUtilities.getStackTrace(exc));
            }
            finally
            {
                // Closes the connector again on both the success and the exception paths.
                if (connector != null)
                    connector.close();
            }
        }

        return results;
    }

    /**
     * Retrieves the media files for a given list of ESRs.
     *
     *
     * @param esrList a list of EntitySearchResult objects
     * @param thumbnailSize resolution size of the thumbnail to retrieve
     * @param profileID the profile ID to get media files for
     * @param userCollection the user collection ID
     * @param excludeSPS whether to leave out the SPS and LPS joins
     */
    public void getEsrMediaFiles(List esrList, int thumbnailSize, int profileID, int userCollection, boolean excludeSPS)
    {
        if (esrList != null && esrList.size() > 0)
        {
            DatabaseConnector connector = getDatabaseConnector();

            try
            {
                // Assumes every result in the list has the same entity type as the first, since
                // the query filters on that one type.
                int entityTypeID = ((EntitySearchResult)esrList.get(0)).getEntityTypeID();
                List entityIDs = new Vector(esrList.size());
                EntitySearchResult esr;

                for (int i = 0; i < esrList.size(); i++)
                {
                    esr = (EntitySearchResult)esrList.get(i);

                    // Entities that already have thumbnails are left out of the query so their
                    // files are not added twice.
                    if (esr.getThumbnailFiles() == null || esr.getThumbnailFiles().size() == 0)
                        entityIDs.add(new Long(esr.getEntityID()));
                }

                SqlQueryGenerator query = getQueryGenerator();

                query.addTable("IRENTITYMEDIAMAP", null, new String[] {"EntityTypeID", "EntityID", "MediaID"});
                query.addTable("IRIMAGEFILES", null,
                        new String[] {"ResolutionSize", "Width AS ThumbWidth", "Height AS ThumbHeight",
                            "Filename", "Format", "MediaType"});

                query.addJoin("IRENTITYMEDIAMAP", "MediaID", "IRIMAGEFILES", "ImageID", 0);

                // If every entity already has thumbnails, entityIDs is empty and the IN list is
                // formatted from an empty list.
                query.appendToWhere("IRIMAGEFILES.ResolutionSize = " + thumbnailSize + " AND " +
                        "IRENTITYMEDIAMAP" + ".EntityTypeID = " + entityTypeID + " AND " +
                        "IRENTITYMEDIAMAP" + ".EntityID IN (" + InsightUtilities.getListString(entityIDs) + ")");

                // Without the SPS and LPS joins there is no IRPROFILE join, so the profile and
                // collection filter is added only in this branch.
                if (!excludeSPS)
                {
                    query.addTable("IRSPS", null, "URL");
                    query.addTable("IRLPS", null, "LPS");

                    query.addJoin("IRIMAGEFILES", "IRLPS", "LPSid", 0);
                    query.addJoin("IRIMAGEFILES", "IRSPS", new String[] {"ResolutionSize", "Format", "MediaType"},
                            0);
                    query.addJoin("IRSPS", "IRPROFILE", new String[] {"SPSNum"}, 0);

                    query.appendToWhere("IRPROFILE.ProfileId = " + profileID +
                            " AND " + "IRPROFILE" + ".CollectionId = " + userCollection);
                }

                connector.setQuery(query.getQuery());
                debugOut("Get media files query:\n" + connector.getQuery());
                connector.runQuery();

                while (connector.more())
                {
                    // Rows are matched back by a linear scan of the list, so the cost grows with
                    // the rows returned times the list size.
                    esr = getEntitySearchResult(esrList, connector.getIntegerField("EntityTypeID"),
                            connector.getLongField("EntityID"));

                    if (esr != null)
                    {
                        ImageFile imageFile = new ImageFile();
                        imageFile.imageID = connector.getLongField("MediaID");
                        imageFile.imageSize = new Dimension(connector.getIntegerField("ThumbWidth"),
                                connector.getIntegerField("ThumbHeight"));
                        imageFile.resolution = connector.getIntegerField("ResolutionSize");
                        imageFile.URL = getMediaUrl(connector);
                        imageFile.format = ImageFile.getFormatTypeToInt(connector.getFieldByName("Format"));
                        imageFile.mediaType = connector.getIntegerField("MediaType");

                        esr.addThumbnailFile(imageFile);
                    }

                    connector.next();
                }
            }
            catch (Exception exc)
            {
                debugOut("Exception in setEsrMediaFiles():\n" + InsightUtilities.getStackTrace(exc));
            }

            // Closed after the try block; an Error thrown inside skips this close.
            connector.close();
        }
    } // END getEsrMediaFiles

    /**
     * Executes the media results portion of a media search request, then
     * retrieves the mapped entities and their search results to fill the
     * results list.
     *
     */
    public List getMediaSearchResults(Integer uniqueCollectionID, MediaSearchQuery msq, int profileID, int userCollection, int start, int length, EntitySearchQuery esq, boolean excludeSPS)
    {
        long time = System.currentTimeMillis();

        // Create the media query.
        SqlQueryGenerator query = this.getQueryGenerator();
        query.addTable("IRIMAGEFILES", null, new String[] {"ImageID", "ResolutionSize", "Width", "Height", "Filename", "Format", "MediaType"});
        query.appendToWhere(createMediaCriteriaClause(msq.getSearchCriteria()));
        // A negative profile ID and a negative user collection together mean no SPS, LPS or
        // profile joins.
        boolean includeSps = profileID >= 0 || userCollection >= 0;

        if (includeSps)
        {
            query.addTable("IRSPS", null, "URL");
            query.addTable("IRLPS", null, "LPS");
            query.addJoin("IRIMAGEFILES", "IRLPS", "LPSid", 0);
            query.addJoin("IRIMAGEFILES", "IRSPS", new String[] {"ResolutionSize", "Format", "MediaType"}, 0);
            query.addJoin("IRSPS", "IRPROFILE", new String[] {"SPSNum"}, 0);

            query.appendToWhere("IRPROFILE.ProfileId = " + profileID + " AND " +
                    "IRPROFILE" + "." + "CollectionId" + " = " + userCollection);
        }

        query.addJoin("IRIMAGEFILES", "ImageID", "IRCOLLECTIONMEDIAMAP", "MediaID", 0);
        query.appendToWhere("IRCOLLECTIONMEDIAMAP.UniqueCollectionID = " + uniqueCollectionID);

        if (msq.getKeywordCriterion() != null)
        {
            KeywordsFieldCriterion crit = msq.getKeywordCriterion();
            List keywords = Arrays.asList(new String[] {crit.getEquivalence().getSearchValue()});
            // DISTINCT is needed because the keyword joins fan out one image row per matching
            // object and value row.
            query.setDistinctKeyword("DISTINCT");
            query.addJoin("IRIMAGEFILES", "IROBJECTIMAGEMAP", "ImageID", 0);
            query.addJoin("IROBJECTIMAGEMAP", "ObjectID", "DTVALUETOENTITYMAP", "EntityID", 0);
            query.appendToWhere(createKeywordClause(uniqueCollectionID, keywords, "DTVALUETOENTITYMAP", msq.getPrimaryEntityTypeID()));
        }

        // Ordering by ImageID gives a stable order, so the start and length paging returns the
        // same pages across calls.
        query.addOrderBy("IRIMAGEFILES", "ImageID");

        // Execute the media query.
        List requestedPage = gatherMediaSearchResults(query.getQuery(), start, length);
        // Read now, because the nested entity search below overwrites totalRecords; it is put back
        // before returning.
        int totalMediaRecords = getTotalRecords();

        // Retrieve the ESRs for the returned page.
        if (esq != null)
        {
            List targetEntityKeys = getMappedEntityKeys(requestedPage, esq.getEntityTypeID());

            if (targetEntityKeys != null && targetEntityKeys.size() > 0)
            {
                // Fetch the ESRs for all mapped entities, without a range.
                List entitySearchResults = getEntitySearchResults(uniqueCollectionID, esq, profileID, userCollection, -1, -1,
                                                                  targetEntityKeys, false, false, excludeSPS);

                // Map the ESRs.
                for (int i = 0; i < requestedPage.size(); i++)
                {
                    ((MediaSearchResult)requestedPage.get(i)).addEntitySearchResults(entitySearchResults);
                }
            }
        }

        // Restores the media total that the nested entity search replaced.
        totalRecords = totalMediaRecords;
        debugOut("Get ESR media files time: " + (System.currentTimeMillis() - time));

        return requestedPage;
    }

    /**
     * Executes the query for the results part of a media search request.
     *
     */
    protected List gatherMediaSearchResults(String mediaQuery, int start, int length)
    {
        totalRecords = 0;
        List results = new Vector(0);

        // Check for required arguments.
        if (mediaQuery != null)
        {
            long time = System.currentTimeMillis();
            DatabaseConnector connector = getDatabaseConnector();

            try
            {
                connector.setQuery(mediaQuery);
                debugOut("Media search query:\n" + connector.getQuery());
                connector.runQuerySafe();
                debugOut("Media search query time: " + (System.currentTimeMillis() - time));

                // If length is zero or less, the page loop below adds nothing, but all rows are
                // still counted.
                results = new Vector(length);
                time = System.currentTimeMillis();

                // Read through the result set to get to the media results we want.
                for (int i = 0; connector.more() && i < start; i++)
                {
                    totalRecords++;
                    connector.next();
                }

                // Create the MediaSearchResult objects for the requested media entities.
                while (connector.more() && results.size() < length)
                {
                    results.add(new MediaSearchResult(getImageFile(connector)));
                    totalRecords++;
                    connector.next();
                }

                // Count the remaining media results to arrive at a total.
                while (connector.more())
                {
                    totalRecords++;
                    connector.next();
                }

                debugOut("Add media files time: " + (System.currentTimeMillis() - time));
                time = System.currentTimeMillis();
            }
            catch (Exception exc)
            {
                debugOut("Exception in gatherMediaFileResults():\n" + InsightUtilities.getStackTrace(exc));
            }
            catch (Error err)
            {
                debugOut("Error in gatherMediaFileResults():\n" + InsightUtilities.getStackTrace(err));
            }

            connector.close();
        }

        return results;
    }

    /**
     * Gets the mapped entities for a given list of media entities.
     *
     * @param mediaSearchResults a List of MediaSearchResult objects
     * @return the mapped entities for the given media entities
     */
    public List getMappedEntityKeys(List mediaSearchResults, int entityTypeID)
    {
        List mappedEntityKeys = new Vector(0);
        DatabaseConnector connector = getDatabaseConnector();

        try
        {
            // Get the media IDs.
            List mediaIDs = new Vector(mediaSearchResults.size());

            for (int i = 0; mediaSearchResults != null && i < mediaSearchResults.size(); i++)
            {
                mediaIDs.add(new Long(((MediaSearchResult)mediaSearchResults.get(i)).getMediaID()));
            }

            SqlQueryGenerator query = this.getQueryGenerator();
            // DISTINCT keeps one row per entity and media pair even if the map holds duplicates;
            // one entity linked to several media still shows up once per media item.
            query.setDistinctKeyword("DISTINCT");
            query.addTable("IRENTITYMEDIAMAP", null, new String[] {"EntityTypeID", "EntityID", "MediaID"});
            query.appendToWhere("MediaID IN (" + InsightUtilities.getListString(mediaIDs) +  ")" +
                    " AND EntityTypeID = " + entityTypeID);

            connector.setQuery(query.getQuery());
            debugOut("Get mapped entities query:\n" + connector.getQuery());
            connector.runQuerySafe();

            // Build and return the list of mapped entities.
            while (connector.more())
            {
                EntityKey key = new EntityKeyWrapper(connector.getIntegerField("EntityTypeID"),
                        connector.getLongField("EntityID"));
                mappedEntityKeys.add(key);

                // Add the entity to the corresponding MSR.
                MediaSearchResult msr = getMediaSearchResult(mediaSearchResults, connector.getLongField("MediaID"));

                if (msr != null)
                    msr.addEntityKey(key);

                connector.next();
            }
        }
        catch (Exception exc)
        {
            debugOut("Exception in getMappedEntities():\n" + InsightUtilities.getStackTrace(exc));
        }
        catch (Error err)
        {
            debugOut("Error in getMappedEntities():\n" + InsightUtilities.getStackTrace(err));
        }

        connector.close();

        return mappedEntityKeys;
    }

    /**
     * Gets the corresponding MediaSearchResult object for a given mediaID.
     *
     *
     * @param msrList a List of MediaSearchResult objects
     * @param mediaID the ID of the media entity
     * @return the MSR with the given ID
     */
    protected MediaSearchResult getMediaSearchResult(List msrList, long mediaID)
    {
        for (int i = 0; msrList != null && i < msrList.size(); i++)
        {
            MediaSearchResult msr = (MediaSearchResult)msrList.get(i);

            if (msr.getMediaID() == mediaID)
                return msr;
        }

        return null;
    }

    /**
     * Gets a count of the number of relationships a given entity has with
     * other entities.
     *
     *
     * @param entityTypeID the type ID of the entity
     * @param entityID the ID of the entity
     * @return the number of relationships the given entity has with other entities
     */
    public int getReferencedEntityCount(int entityTypeID, long entityID)
    {
        int count = 0;
        DatabaseConnector connector = getDatabaseConnector();

        try
        {
            SqlQueryGenerator query = getQueryGenerator();

            query.addTable("DTENTITYTOENTITYMAP", "*");
            query.appendToWhere("RelEntityTypeID = " + entityTypeID);
            query.appendToWhere("RelEntityID = " + entityID);

            // Wraps the select in a count query whose single column is named ReferenceCount; the
            // count stays zero if no row comes back or the query fails.
            connector.setQuery(SqlQueryGenerator.getCountQuery(query.getQuery(), "ReferenceCount"));
            debugOut("Get referenced entity count query:\n" + connector.getQuery());
            connector.runQuerySafe();

            if (connector.more())
            {
                count = connector.getIntegerField("ReferenceCount");
            }
        }
        catch (Exception exc)
        {
            debugOut("Exception in getReferencedEntityCount():\n" + InsightUtilities.getStackTrace(exc));
        }

        connector.close();

        return count;
    }

    /**
     * Creates a key for an entity using its type ID and entity ID.
     *
     */
    protected String getKey(int entityTypeID, long entityID)
    {
        // For example, type 3 and entity 1042 give the key "3-1042"; the dash keeps keys such as
        // "1-23" and "12-3" apart.
        return entityTypeID + "-" + entityID;
    }

    /**
     * Gets the corresponding EntitySearchResult object from a list for a
     * given entity ID and type ID.
     *
     *
     * @param esrList a List of ESRs
     * @param entityTypeID the type ID of the entity
     * @param entityID the ID of the entity
     * @return the corresponding EntitySearchResult object from the list
     */
    protected EntitySearchResult getEntitySearchResult(List esrList, int entityTypeID, long entityID)
    {
        // Find the proper ESR object in the list.
        for (int i = 0; esrList != null && i < esrList.size(); i++)
        {
            EntitySearchResult esr = (EntitySearchResult)esrList.get(i);

            // Both IDs have to match, because entity IDs are only unique within one type.
            if (esr.getEntityTypeID() == entityTypeID && esr.getEntityID() == entityID)
                return esr;
        }

        return null;
    }

    /**
     * Gets the corresponding EntitySearchResult object from a map using the
     * entity's type ID and entity ID as the key.
     *
     */
    protected EntitySearchResult getEntitySearchResult(Map map, int entityTypeID, long entityID)
    {
        if (map != null)
        {
            return (EntitySearchResult)map.get(getKey(entityTypeID, entityID));
        }

        return null;
    }

    /**
     * Adds the given ESR to the map using the ESR's type ID and entity ID as the key.
     *
     */
    protected EntitySearchResult registerEntitySearchResult(Map map, EntitySearchResult esr)
    {
        if (map != null)
        {
            map.put(getKey(esr.getEntityTypeID(), esr.getEntityID()), esr);
        }

        return esr;
    }

    /**
     * Converts a List of Field objects into an array of TrinityFieldProfile
     * objects.
     *
     *
     * @param fields a List of Field objects
     * @return an array of TrinityFieldProfile objects corresponding to the given fields
     */
    protected TrinityFieldProfile[] getFieldProfiles(List fields)
    {
        debugOut("In getFieldProfiles().");
        // The array keeps the list's size and positions, so a null Field leaves a null slot at
        // that index rather than closing the gap.
        TrinityFieldProfile[] fieldProfiles = new TrinityFieldProfile[(fields == null) ? 0 : fields.size()];

        if (fields != null)
        {
            for (int i = 0; i < fields.size(); i++)
            {
                Field aField = (Field)fields.get(i);

                if (aField != null)
                {
                    TrinityFieldProfile fieldProfile = new TrinityFieldProfile();
                    fieldProfile.fieldName = aField.fieldName;
                    fieldProfile.fieldID = aField.fieldID;
                    fieldProfile.fieldValueName = getFieldValueName(aField.typeCode);

                    fieldProfiles[i] = fieldProfile;
                }
            }
        }

        return fieldProfiles;
    }

} // END public class MedeConnector extends TrinityConnector
