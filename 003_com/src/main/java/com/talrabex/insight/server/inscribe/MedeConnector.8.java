/*
 * Runs SQL searches through a DatabaseConnector and turns the rows into entity and media result
 * lists. gatherEntityResults reads entity rows and fills each result's caption and sort slots from
 * the profiles. It then adds entities that have no data, and can add entries from the collection
 * entity map. getMediaSearchResults builds a media query and pages it through
 * gatherMediaSearchResults. It then uses getMappedEntityKeys to link each media row to entity
 * keys, and fetches those entities through getEntitySearchResults. The gather methods reset and
 * refill the shared totalRecords field, so the media total is saved before the entity lookup and
 * written back after it.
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class MedeConnector extends TrinityConnector {

    /**
     * Returns an empty list unless entityQuery is non-null and either entityIDsOnly is set or a
     * missing-entity query and at least one sort profile are given. For example, entityIDsOnly
     * false with an empty sortProfiles array skips every query and leaves totalRecords at 0.
     */
    protected List gatherEntityResults(Integer uniqueCollectionID, EntitySearchQuery searchParams, String entityQuery, String missingEntityQuery, TrinityFieldProfile[] captionProfiles, TrinityFieldProfile[] sortProfiles, boolean entityIDsOnly, boolean searchCollectionEntityMap, List targetEntityKeys) {
        // Reset first so that a skipped or failing search reports zero; the real count is written
        // only after every step has succeeded.
        this.totalRecords = 0;
        List results = new Vector(0);

        if (entityQuery != null && (entityIDsOnly || (missingEntityQuery != null && sortProfiles != null && sortProfiles.length > 0))) {
            long time = System.currentTimeMillis();
            DatabaseConnector connector = this.getDatabaseConnector();

            connector.setQuery(entityQuery);
            this.debugOut("Entity search query:\n" + connector.getQuery());
            connector.runQuery();
            this.debugOut("Entity search query time: " + (System.currentTimeMillis() - time));

            try {
                // entityMap is keyed by the getKey string of type and ID. entityIDSet holds bare
                // Long IDs with no type, and is used later to decide which target keys still need
                // fetching.
                Map entityMap = new Hashtable();
                Set entityIDSet = new HashSet();
                EntitySearchResult esr = null;
                Integer theFieldID = null;
                Map captionIdxMap = new Hashtable(); // integer FieldID -> List of Integer array indices
                Map sortIdxMap = new Hashtable(); // integer FieldID -> List of Integer array indices
                List captionIndices = null;
                List sortIndices = null;
                int entityTypeID;
                long entityID;
                String fieldValue;
                String valueName;

                results = new Vector(50);
                time = System.currentTimeMillis();

                // Loop through the caption profiles and determine which Fields are used in them.
                for (int i = 0; captionProfiles != null && i < captionProfiles.length; i++) {
                    // Each field ID maps to the list of positions it takes in the profile array.
                    // If a field occurs in several profiles, the repeated put only replaces the
                    // entry for that same field ID.
                    captionIdxMap.put(new Integer(captionProfiles[i].fieldID), this.getFieldIndices(captionProfiles, captionProfiles[i].fieldID));
                }

                // Loop through the sort profiles and determine which Fields are used in them.
                for (int i = 0; sortProfiles != null && i < sortProfiles.length; i++) {
                    sortIdxMap.put(new Integer(sortProfiles[i].fieldID), this.getFieldIndices(sortProfiles, sortProfiles[i].fieldID));
                }

                // Run through the returned resultset adding the search results.
                while (connector.more()) {
                    entityTypeID = connector.getIntegerField("EntityTypeID");
                    entityID = connector.getLongField("EntityID");
                    // The entity query yields one row per entity and field, so the same entity
                    // shows up on several rows and is created only on its first row.
                    esr = this.getEntitySearchResult(entityMap, entityTypeID, entityID);

                    // Create a record for this entity in the search results.
                    if (esr == null) {
                        esr = new EntitySearchResult(entityTypeID, entityID);
                        // The arrays are sized to the profile counts, so the value for profile i
                        // lands in slot i. A null profile array gives a zero-length array.
                        esr.setCaptionData(new String[(captionProfiles != null) ? captionProfiles.length : 0]);
                        esr.setSortData(new String[(sortProfiles != null) ? sortProfiles.length : 0]);
                        this.registerEntitySearchResult(entityMap, esr);
                        results.add(esr);
                        // Only the ID is stored here, not the type, so the later target-key filter
                        // compares bare EntityIDs.
                        entityIDSet.add(new Long(entityID));
                    }

                    // Determine which Fields hold data for this entity
                    if (!entityIDsOnly && esr != null && ((esr.getCaptionData() != null && esr.getCaptionData().length > 0) || (esr.getSortData() != null && esr.getSortData().length > 0))) {
                        theFieldID = new Integer(connector.getIntegerField("FieldID"));
                        captionIndices = (List) captionIdxMap.get(theFieldID);
                        sortIndices = (List) sortIdxMap.get(theFieldID);

                        // Rows whose FieldID belongs to no caption or sort profile add nothing to
                        // the result.
                        if ((captionIndices != null && captionIndices.size() > 0) || (sortIndices != null && sortIndices.size() > 0)) {
                            if (captionIndices != null && captionIndices.size() > 0) {
                                // The column name comes from the first caption profile that uses
                                // this field, or from the first sort profile when no caption
                                // profile uses it. That one value is then written into every slot
                                // the field occupies.
                                valueName = captionProfiles[((Integer) captionIndices.get(0)).intValue()].fieldValueName;
                            } else {
                                valueName = sortProfiles[((Integer) sortIndices.get(0)).intValue()].fieldValueName;
                            }
                            fieldValue = this.getFieldValue(connector, valueName);
                            // The value is converted to plain text before it is cut to
                            // MAXIMUM_THUMBNAIL_FIELD_LENGTH characters, so markup does not use up
                            // the length limit.
                            fieldValue = InsightDataAnchor.getPlainText(fieldValue);
                            if (fieldValue.length() > InsightSmartServicer.MAXIMUM_THUMBNAIL_FIELD_LENGTH) {
                                fieldValue = fieldValue.substring(0, InsightSmartServicer.MAXIMUM_THUMBNAIL_FIELD_LENGTH);
                            }

                            // Insert the value into the appropriate caption arrays.
                            for (int i = 0; captionIndices != null && i < captionIndices.size(); i++) {
                                int fieldIdx = ((Integer) captionIndices.get(i)).intValue();
                                esr.setCaption(fieldValue, fieldIdx);
                            }

                            // Insert the value into the appropriate sort arrays.
                            for (int i = 0; sortIndices != null && i < sortIndices.size(); i++) {
                                int fieldIdx = ((Integer) sortIndices.get(i)).intValue();
                                esr.setSort(fieldValue, fieldIdx);
                            }
                        }
                    }

                    // Advancing on every pass, including rows that are skipped, is what lets the
                    // more() loop end.
                    connector.next();
                }

                // The connector is closed before it is loaded with the next query.
                connector.close();
                this.debugOut("Add ESR time: " + (System.currentTimeMillis() - time));
                time = System.currentTimeMillis();

                // Run the query to get the entities in the group which don't have data added to them.
                if (!entityIDsOnly) {

                    // This step is reached only when entityIDsOnly is false, which is the case
                    // where the entry check required missingEntityQuery to be non-null.
                    connector.setQuery(missingEntityQuery);
                    this.debugOut("Missing entity query:\n" + connector.getQuery());
                    connector.runQuery();
                    this.debugOut("Missing entity query time: " + (System.currentTimeMillis() - time));
                    time = System.currentTimeMillis();

                    // Run through the returned resultset adding the missing search results.
                    while (connector.more()) {
                        // Rows from this query supply only EntityID, so the type comes from the
                        // search parameters.
                        entityTypeID = searchParams.getEntityTypeID();
                        entityID = connector.getLongField("EntityID");
                        esr = this.getEntitySearchResult(entityMap, entityTypeID, entityID);

                        // Create a record for this entity in the search results.
                        if (esr == null) {
                            esr = new EntitySearchResult(entityTypeID, entityID);
                            esr.setCaptionData(new String[(captionProfiles != null) ? captionProfiles.length : 0]);
                            esr.setSortData(new String[(sortProfiles != null) ? sortProfiles.length : 0]);
                            this.registerEntitySearchResult(entityMap, esr);
                            // Entities added here have empty caption and sort slots, because no
                            // field rows were read for them.
                            results.add(esr);
                            entityIDSet.add(new Long(entityID));
                        }

                        connector.next();
                    }
                    connector.close();
                    this.debugOut("Add missing entity time: " + (System.currentTimeMillis() - time));
                }

                // Map results are kept apart from results so that the sort below does not reorder
                // them.
                List collectionEntityMapResults = new ArrayList();
                // Include results from the collection entity map if requested.
                if (searchCollectionEntityMap) {

                    // Without target entity keys, the whole collection entity map is searched.
                    String entityIDClause = null;
                    // Only target IDs not already found are requested. For example, targets 5 and
                    // 8 with 5 already in results give the clause EntityID IN (8). With no
                    // targets, the whole map is queried for this collection and type.
                    if ((targetEntityKeys != null) && (targetEntityKeys.size() > 0)) {

                        // Construct where-clause to find the entities that need to be added (that aren't already in the search results).
                        List neededEntityIDs = new ArrayList();
                        Iterator it = targetEntityKeys.iterator();
                        while (it.hasNext()) {
                            Long targetID = new Long(((EntityKey) it.next()).getEntityID());
                            if (!entityIDSet.contains(targetID)) {
                                neededEntityIDs.add(targetID);
                            }
                        }
                        if (neededEntityIDs.size() > 0) {
                            entityIDClause = "EntityID IN (" + InsightUtilities.getListString(neededEntityIDs) + ")";
                        } else { // All entities have already been retrieved so don't bother running any query.
                            // Clearing the flag skips both the query and the prepend further down.
                            searchCollectionEntityMap = false;
                        }
                    }

                    if (searchCollectionEntityMap) {
                        entityTypeID = searchParams.getEntityTypeID();
                        SqlQueryGenerator sqlGen = this.getQueryGenerator();
                        // Selects map entries of the searched type in this collection, optionally
                        // limited to the needed IDs, ordered by EntityID.
                        sqlGen.addTable("ISCOLLECTIONENTITYMAP", null, "EntityID");
                        sqlGen.addOrderBy("ISCOLLECTIONENTITYMAP", "EntityID");
                        sqlGen.appendToWhere("EntityTypeID = " + entityTypeID);
                        if (entityIDClause != null) {
                            sqlGen.appendToWhere(entityIDClause);
                        }
                        sqlGen.appendToWhere("UniqueCollectionID = " + uniqueCollectionID);

                        connector.setQuery(sqlGen.getQuery());
                        connector.runQuery();
                        while (connector.more()) {
                            entityID = connector.getLongField("EntityID");
                            esr = this.getEntitySearchResult(entityMap, entityTypeID, entityID);

                            // Create a record for this entity in the search results.
                            if (esr == null) {
                                esr = new EntitySearchResult(entityTypeID, entityID);
                                esr.setCaptionData(new String[(captionProfiles != null) ? captionProfiles.length : 0]);
                                esr.setSortData(new String[(sortProfiles != null) ? sortProfiles.length : 0]);
                                this.registerEntitySearchResult(entityMap, esr);
                                // These entries go only into collectionEntityMapResults and are
                                // never added to entityIDSet.
                                collectionEntityMapResults.add(esr);
                            }

                            connector.next();
                        }
                        connector.close();
                    }
                }

                if (!entityIDsOnly) {
                    time = System.currentTimeMillis();
                    // Relies on EntitySearchResult's natural ordering. In IDs-only mode, results
                    // keep the row order of the entity query.
                    Collections.sort(results);
                    this.debugOut("Sort results time: " + (System.currentTimeMillis() - time));
                }

                // Prepend any collection entity map results that need to be part of this search.
                if (searchCollectionEntityMap) {
                    // Inserting at index 0 puts the map entries ahead of the sorted results, in
                    // the map query's EntityID order.
                    results.addAll(0, collectionEntityMapResults);
                }

                // The count covers both the searched and the prepended entities.
                this.totalRecords = results.size();
            } catch (Exception exc) {
                // Errors are logged, not thrown. The caller gets whatever results were collected
                // before the failure, with totalRecords left at 0.
                this.debugOut("Exception in gatherEntityResults():\n" + InsightUtilities.getStackTrace(exc));
            } finally {
                // The close in finally also runs after the earlier close calls, so the connector
                // is closed on both the normal and the failing path.
                if (connector != null) {
                    connector.close();
                }
            }
        }
        return results;
    }

    /**
     * Attaches thumbnails to results that have none yet. Every result is assumed to share the
     * entity type of the first element, because the query filters on that single type.
     */
    public void getEsrMediaFiles(List esrList, int thumbnailSize, int profileID, int userCollection, boolean excludeSPS) {
        if (esrList != null && esrList.size() > 0) {
            DatabaseConnector connector = this.getDatabaseConnector();
            try {
                int entityTypeID = ((EntitySearchResult) esrList.get(0)).getEntityTypeID();
                List entityIDs = new Vector(esrList.size());
                EntitySearchResult esr = null;

                // Loop through and build a list of EntityIDs still lacking thumbnails.
                for (int i = 0; i < esrList.size(); i++) {
                    esr = (EntitySearchResult) esrList.get(i);
                    // Results that already hold thumbnails are left out of the ID list, and so
                    // receive no new rows.
                    if (esr.getThumbnailFiles() == null || esr.getThumbnailFiles().size() == 0) {
                        entityIDs.add(new Long(esr.getEntityID()));
                    }
                }

                SqlQueryGenerator query = this.getQueryGenerator();
                // Media map rows are joined to image files on MediaID = ImageID, and kept only at
                // the requested thumbnail resolution.
                query.addTable("IRENTITYMEDIAMAP", null, new String[]{"EntityTypeID", "EntityID", "MediaID"});
                query.addTable("IRIMAGEFILES", null, new String[]{"ResolutionSize", "Width AS ThumbWidth", "Height AS ThumbHeight", "Filename", "Format", "MediaType"});
                query.addJoin("IRENTITYMEDIAMAP", "MediaID", "IRIMAGEFILES", "ImageID", 0);
                query.appendToWhere("IRIMAGEFILES.ResolutionSize = " + thumbnailSize + " AND " + "IRENTITYMEDIAMAP" + ".EntityTypeID = " + entityTypeID + " AND " + "IRENTITYMEDIAMAP" + ".EntityID IN (" + InsightUtilities.getListString(entityIDs) + ")");
                // Unless excluded, the SPS, LPS and profile tables are joined to supply the URL
                // and LPS columns, limited to the given profile and collection.
                if (!excludeSPS) {
                    query.addTable("IRSPS", null, "URL");
                    query.addTable("IRLPS", null, "LPS");
                    query.addJoin("IRIMAGEFILES", "IRLPS", "LPSid", 0);
                    query.addJoin("IRIMAGEFILES", "IRSPS", new String[]{"ResolutionSize", "Format", "MediaType"}, 0);
                    query.addJoin("IRSPS", "IRPROFILE", new String[]{"SPSNum"}, 0);
                    query.appendToWhere("IRPROFILE.ProfileId = " + profileID + " AND " + "IRPROFILE" + ".CollectionId = " + userCollection);
                }

                connector.setQuery(query.getQuery());
                this.debugOut("Get media files query:\n" + connector.getQuery());
                connector.runQuery();
                while (connector.more()) {
                    // The list overload is a linear search for every row. An entity with several
                    // matching media rows gets several thumbnails.
                    esr = this.getEntitySearchResult(esrList, connector.getIntegerField("EntityTypeID"), connector.getLongField("EntityID"));
                    if (esr != null) {
                        ImageFile thurmbnail = new ImageFile();
                        thurmbnail.imageID = connector.getLongField("MediaID");
                        thurmbnail.imageSize = new Dimension(connector.getIntegerField("ThumbWidth"), connector.getIntegerField("ThumbHeight"));
                        thurmbnail.resolution = connector.getIntegerField("ResolutionSize");
                        // The URL is derived from the connector's current row, so it must be read
                        // before next() is called.
                        thurmbnail.URL = this.getMediaUrl(connector);
                        thurmbnail.format = ImageFile.getFormatTypeToInt(connector.getFieldByName("Format"));
                        thurmbnail.mediaType = connector.getIntegerField("MediaType");
                        esr.addThumbnailFile(thurmbnail);
                    }
                    connector.next();
                }
            } catch (Exception exc) {
                // Failures are logged, and the connector is closed afterwards in either case.
                this.debugOut("Exception in setEsrMediaFiles():\n" + InsightUtilities.getStackTrace(exc));
            }
            connector.close();
        }
    }

    /**
     * Returns one page of media results (start, length) for the collection, with totalRecords set
     * to the full media count. When esq is given, each page item is also given entity results for
     * the entities mapped to the page's media.
     */
    public List getMediaSearchResults(Integer uniqueCollectionID, MediaSearchQuery msq, int profileID, int userCollection, int start, int length, EntitySearchQuery esq, boolean excludeSPS) {
        long time = System.currentTimeMillis();
        SqlQueryGenerator query = this.getQueryGenerator();
        query.addTable("IRIMAGEFILES", null, new String[]{"ImageID", "ResolutionSize", "Width", "Height", "Filename", "Format", "MediaType"});
        query.appendToWhere(this.createMediaCriteriaClause(msq.getSearchCriteria()));

        // Determine whether or not to join the profile tables.
        boolean includeSps = profileID >= 0 || userCollection >= 0;
        if (includeSps) {
            query.addTable("IRSPS", null, "URL");
            query.addTable("IRLPS", null, "LPS");
            query.addJoin("IRIMAGEFILES", "IRLPS", "LPSid", 0);
            query.addJoin("IRIMAGEFILES", "IRSPS", new String[]{"ResolutionSize", "Format", "MediaType"}, 0);
            query.addJoin("IRSPS", "IRPROFILE", new String[]{"SPSNum"}, 0);
            query.appendToWhere("IRPROFILE.ProfileId = " + profileID + " AND " + "IRPROFILE" + ".CollectionId = " + userCollection);
        }
        // The collection media map limits images to those in uniqueCollectionID.
        query.addJoin("IRIMAGEFILES", "ImageID", "IRCOLLECTIONMEDIAMAP", "MediaID", 0);
        query.appendToWhere("IRCOLLECTIONMEDIAMAP.UniqueCollectionID = " + uniqueCollectionID);

        // Only the criterion's single equivalence search value is used as a keyword. DISTINCT is
        // set because the object-image and value-entity joins can return the same image row more
        // than once.
        if (msq.getKeywordCriterion() != null) {
            KeywordsFieldCriterion crit = msq.getKeywordCriterion();
            List keywords = Arrays.asList(new String[]{crit.getEquivalence().getSearchValue()});
            query.setDistinctKeyword("DISTINCT");
            query.addJoin("IRIMAGEFILES", "IROBJECTIMAGEMAP", "ImageID", 0);
            query.addJoin("IROBJECTIMAGEMAP", "ObjectID", "DTVALUETOENTITYMAP", "EntityID", 0);
            query.appendToWhere(this.createKeywordClause(uniqueCollectionID, keywords, "DTVALUETOENTITYMAP", msq.getPrimaryEntityTypeID()));
        }
        // Ordering by ImageID keeps the start and length paging stable between calls.
        query.addOrderBy("IRIMAGEFILES", "ImageID");

        // Do the actual search
        List requestedPage = this.gatherMediaSearchResults(query.getQuery(), start, length);
        // The media total is captured here because the entity lookup below also updates
        // totalRecords.
        int totalMediaRecords = this.getTotalRecords();

        // Add additional ESR data.
        if (esq != null) {
            List targetEntityKeys = this.getMappedEntityKeys(requestedPage, esq.getEntityTypeID());

            if (targetEntityKeys != null && targetEntityKeys.size() > 0) {
                // Entity results are fetched only for the keys mapped to media on this page.
                List entitySearchResults = this.getEntitySearchResults(uniqueCollectionID, esq, profileID, userCollection, -1, -1, targetEntityKeys, false, false, excludeSPS);

                // Every media result on the page receives the same full entity result list.
                for (int i = 0; i < requestedPage.size(); i++) {
                    ((MediaSearchResult) requestedPage.get(i)).addEntitySearchResults(entitySearchResults);
                }
            }
        }

        this.totalRecords = totalMediaRecords;
        this.debugOut("Get ESR media files time: " + (System.currentTimeMillis() - time));
        return requestedPage;
    }

    /**
     * Pages by walking the whole result set: rows before start are skipped, up to length rows are
     * kept, and the rest are only counted. For example, 25 rows with start 10 and length 5 keep
     * rows 10 to 14 and leave totalRecords at 25. A start beyond the row count returns an empty
     * list with the full count.
     */
    protected List gatherMediaSearchResults(String mediaQuery, int start, int length) {
        this.totalRecords = 0;
        List results = new Vector(0);

        if (mediaQuery != null) {
            long time = System.currentTimeMillis();
            DatabaseConnector connector = this.getDatabaseConnector();

            try {

                connector.setQuery(mediaQuery);
                this.debugOut("Media search query:\n" + connector.getQuery());
                connector.runQuerySafe();
                this.debugOut("Media search query time: " + (System.currentTimeMillis() - time));

                // Run through the returned resultset adding the search results.
                results = new Vector(length);
                time = System.currentTimeMillis();

                for (int i = 0; connector.more() && i < start; i++) { // skip ahead to starting index
                    this.totalRecords++;
                    connector.next();
                }
                // totalRecords is increased in all three loops, so it ends up equal to the total
                // number of rows no matter which page is asked for.
                while (connector.more() && results.size() < length) {
                    results.add(new MediaSearchResult(getImageFile(connector)));
                    this.totalRecords++;
                    connector.next();
                }
                while (connector.more()) {
                    this.totalRecords++;
                    connector.next();
                }
                this.debugOut("Add media files time: " + (System.currentTimeMillis() - time));
                time = System.currentTimeMillis();

            } catch (Exception exc) {
                this.debugOut("Exception in gatherMediaFileResults():\n" + InsightUtilities.getStackTrace(exc));
            } catch (Error err) {
                this.debugOut("Error in gatherMediaFileResults():\n" + InsightUtilities.getStackTrace(err));
            }
            connector.close();
        }
        return results;
    }

    /**
     * Returns one EntityKey per distinct (type, entity, media) row. An entity mapped to two media
     * on the page therefore appears twice in the list. Each key is also attached to its media
     * result.
     */
    public List getMappedEntityKeys(List mediaSearchResults, int entityTypeID) {
        List mappedEntityKeys = new Vector(0);
        DatabaseConnector connector = this.getDatabaseConnector();
        try {
            List mediaIDs = new Vector(mediaSearchResults.size());
            for (int i = 0; mediaSearchResults != null && i < mediaSearchResults.size(); i++) { // build local list of MediaIDs for MSR
                mediaIDs.add(new Long(((MediaSearchResult) mediaSearchResults.get(i)).getMediaID()));
            }

            SqlQueryGenerator query = this.getQueryGenerator();
            query.setDistinctKeyword("DISTINCT");
            query.addTable("IRENTITYMEDIAMAP", null, new String[]{"EntityTypeID", "EntityID", "MediaID"});
            // The page's media IDs and the single entity type limit the rows to links for this
            // page.
            query.appendToWhere("MediaID IN (" + InsightUtilities.getListString(mediaIDs) + ")" + " AND EntityTypeID = " + entityTypeID);

            connector.setQuery(query.getQuery());
            this.debugOut("Get mapped entities query:\n" + connector.getQuery());
            connector.runQuerySafe();
            while (connector.more()) {
                EntityKey key = new EntityKeyWrapper(connector.getIntegerField("EntityTypeID"), connector.getLongField("EntityID"));
                mappedEntityKeys.add(key);
                // Rows whose MediaID matches no result on the page still add their key to the
                // returned list.
                MediaSearchResult msr = this.getMediaSearchResult(mediaSearchResults, connector.getLongField("MediaID"));
                if (msr != null) {
                    msr.addEntityKey(key);
                }
                connector.next();
            }
        } catch (Exception exc) {
            this.debugOut("Exception in getMappedEntities():\n" + InsightUtilities.getStackTrace(exc));
        } catch (Error err) {
            this.debugOut("Error in getMappedEntities():\n" + InsightUtilities.getStackTrace(err));
        }
        connector.close();
        return mappedEntityKeys;
    }

    /**
     * Linear search that returns the first result with this MediaID, or null when none matches or
     * the list is null.
     */
    protected MediaSearchResult getMediaSearchResult(List msrList, long mediaID) {
        for (int i = 0; msrList != null && i < msrList.size(); i++) {
            MediaSearchResult msr = (MediaSearchResult) msrList.get(i);
            if (msr.getMediaID() == mediaID) {
                return msr;
            }
        }
        return null;
    }

    /**
     * Counts DTENTITYTOENTITYMAP rows that refer to the given entity through RelEntityTypeID and
     * RelEntityID. The count query is aliased ReferenceCount, and 0 is returned when no row comes
     * back or the query fails.
     */
    public int getReferencedEntityCount(int entityTypeID, long entityID) {
        int count = 0;
        DatabaseConnector connector = this.getDatabaseConnector();
        try {
            SqlQueryGenerator query = this.getQueryGenerator();
            query.addTable("DTENTITYTOENTITYMAP", "*");
            query.appendToWhere("RelEntityTypeID = " + entityTypeID);
            query.appendToWhere("RelEntityID = " + entityID);

            connector.setQuery(SqlQueryGenerator.getCountQuery(query.getQuery(), "ReferenceCount"));
            this.debugOut("Get referenced entity count query:\n" + connector.getQuery());
            connector.runQuerySafe();
            if (connector.more()) {
                count = connector.getIntegerField("ReferenceCount");
            }

        } catch (Exception exc) {
            this.debugOut("Exception in getReferencedEntityCount():\n" + InsightUtilities.getStackTrace(exc));
        }
        connector.close();
        return count;
    }

    /**
     * Joins type and ID with a dash, so type 3 and ID 42 give "3-42". This is the key the map
     * lookup below uses.
     */
    protected String getKey(int entityTypeID, long entityID) {
        return entityTypeID + "-" + entityID;
    }

    /**
     * Linear scan matching both type and ID, used where results are held in a list rather than the
     * keyed map.
     */
    protected EntitySearchResult getEntitySearchResult(List esrList, int entityTypeID, long entityID) {
        for (int i = 0; esrList != null && i < esrList.size(); i++) {
            EntitySearchResult esr = (EntitySearchResult) esrList.get(i);
            if (esr.getEntityTypeID() == entityTypeID && esr.getEntityID() == entityID) {
                return esr;
            }
        }
        return null;
    }

    /**
     * Looks the entity up by its getKey string. A null map yields null, which callers treat as
     * "not found yet".
     */
    protected EntitySearchResult getEntitySearchResult(Map map, int entityTypeID, long entityID) {
        if (map != null) {
            return (EntitySearchResult) map.get(this.getKey(entityTypeID, entityID));
        } else {
            return null;
        }
    }
}
