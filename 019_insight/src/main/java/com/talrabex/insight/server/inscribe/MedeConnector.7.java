/*
 * Builds SQL with SqlQueryGenerator and runs it through a DatabaseConnector to page media files of
 * a collection, link them to related entities, count entity references, check value lists, find
 * duplicate entities and load an entity type's field definitions. For media searches,
 * getMediaSearchResults builds the query, gatherMediaSearchResults pages the rows and counts them
 * into the inherited totalRecords field, and getMappedEntityKeys attaches entity keys before
 * related entity results are added. For duplicate detection, getKeysOfDuplicateEntities runs
 * chained INSERT statements from getDuplicateEntityPopulationQueries into ITSearchResults under
 * one search ID, reads back the survivors and then filters them by value count. Each query method
 * opens its own connector and closes it; caught exceptions are logged through debugOut and the
 * method returns what it gathered so far.
 */
package com.talrabex.insight.server.inscribe;

import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlColumnSelection;
import com.talrabex.insight.server.backend.SqlQueryGenerator;
import com.talrabex.insight.server.backend.TrinityConnector;
import com.talrabex.insight.server.indexer.TrinityFieldProfile;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class MedeConnector extends TrinityConnector
{
    /**
     * Selects image file rows filtered by the media criteria and restricted through
     * IRCollectionMediaMap to one collection, optionally narrowed by a profile. Returns one page
     * of MediaSearchResult objects and leaves totalRecords holding the full media count. When
     * relationQuery is given, related entity results are loaded and attached to the page.
     */
    public List getMediaSearchResults(Integer uniqueCollectionID, MediaSearchQuery mediaQuery, int profileID, int profileCollectionID, int startIndex, int pageSize, EntitySearchQuery relationQuery, boolean countTotalResults) {
        long searchTime = System.currentTimeMillis();

        SqlQueryGenerator query = getQueryGenerator();

        query.addTable("IRImageFiles",
                       null,
                       new String[]{"ImageID",
                                    "ResolutionSize",
                                    "Width",
                                    "Height",
                                    "Filename",
                                    "Format",
                                    "MediaType"});
        query.appendToWhere(createMediaCriteriaClause(mediaQuery.getSearchCriteria()));


        boolean versionOveride = false;
        // Either a non-negative profile ID or a non-negative profile collection ID enables the
        // profile joins. For example, profileID 3 with profileCollectionID -1 still enables them,
        // and the filter then compares CollectionId with -1.
        if ((profileID >= 0) || (profileCollectionID >= 0)) {
            versionOveride = true;
        }

        if (versionOveride) {

            query.addTable("IRSPS",
                           null,
                           "URL");
            query.addTable("IRLPS",
                           null,
                           "LPS");
            query.addJoin("IRImageFiles",
                          "IRLPS",
                          "LPSid",
                          0);
            // Joining on three columns picks only the IRSPS row whose resolution, format and media
            // type match the image file.
            query.addJoin("IRImageFiles",
                          "IRSPS",
                          new String[]{"ResolutionSize",
                                       "Format",
                                       "MediaType"},
                          0);
            query.addJoin("IRSPS",
                          "IRProfile",
                          new String[]{"SPSNum"},
                          0);
            query.appendToWhere("IRProfile.ProfileId = " + profileID + " AND " +
                                "IRProfile.CollectionId = " + profileCollectionID);

        }

        // The map table stores the image's ImageID in its MediaID column, so the join pairs those
        // two differently named columns.
        query.addJoin("IRImageFiles",
                      "ImageID",
                      "IRCollectionMediaMap",
                      "MediaID",
                      0);
        query.appendToWhere("IRCollectionMediaMap.UniqueCollectionID = " + uniqueCollectionID);

        // A fixed order by ImageID keeps the skip-to-startIndex scrolling in
        // gatherMediaSearchResults consistent between page requests.
        query.addOrderBy("IRImageFiles", "ImageID");

        List mediaFileResults = gatherMediaSearchResults(query.getQuery(), startIndex, pageSize);
        // The count is saved before the entity search runs and written back at the end, so on
        // return totalRecords reports the media count.
        int totalMedia = getTotalRecords();

        if (relationQuery != null) {
            List eKeys = getMappedEntityKeys(mediaFileResults, relationQuery.getEntityTypeID());
            if ((eKeys != null) && (eKeys.size() > 0)) {

                // Passing -1 for start and page size with the mapped keys loads results only for
                // those entities, unpaged.
                List esrs = getEntitySearchResults(uniqueCollectionID,
                                                   relationQuery,
                                                   profileID,
                                                   profileCollectionID,
                                                   -1,
                                                   -1,
                                                   eKeys,
                                                   false,
                                                   false,
                                                   countTotalResults);
                // Every media result on the page receives the same full list; the per-media links
                // are recorded separately by getMappedEntityKeys through addEntityKey.
                for (int i = 0; i < mediaFileResults.size(); i++) {
                    MediaSearchResult msr = (MediaSearchResult) mediaFileResults.get(i);
                    msr.addEntitySearchResults(esrs);
                }
            }
        }

        totalRecords = totalMedia;

        debugOut("Get ESR media files time: " + (System.currentTimeMillis() - searchTime));

        return (mediaFileResults);
    }


    /**
     * Runs the query once and walks the whole result set: it skips startIndex rows, collects up to
     * pageSize rows, then counts the rest, so totalRecords ends equal to the number of rows.
     * Example: 25 rows, startIndex 10, pageSize 10 collects rows 10 to 19, counts the last 5, and
     * totalRecords is 25. A startIndex past the end gives an empty page with the full count. A
     * null query string gives an empty list and totalRecords 0.
     */
    protected List gatherMediaSearchResults(String queryString, int startIndex, int pageSize) {

        // Reset first because totalRecords is an inherited field that callers read after this
        // returns.
        totalRecords = 0;
        List mediaResults = new Vector(0);

        if (queryString != null) {
            long startTime = System.currentTimeMillis();
            long pageTime = startTime;

            DatabaseConnector dbConn = getDatabaseConnector();

            try {
                dbConn.setQuery(queryString);

                debugOut("Media search query:\n" +
                         dbConn.getQuery());

                dbConn.runQuerySafe();

                debugOut("Media search query time: " + (System.currentTimeMillis() - pageTime));

                // The page list replaces the empty default only after the query has run; if
                // running the query fails, the empty list is returned.
                mediaResults = new Vector(pageSize);
                pageTime = System.currentTimeMillis();

                // scroll to the first record
                int i = 0;
                while (dbConn.more() && (i < startIndex)) {
                    i++;
                    totalRecords++;
                    dbConn.next();
                }

                // add all records for this page
                while (dbConn.more() && (mediaResults.size() < pageSize)) {
                    MediaSearchResult msr = new MediaSearchResult(getImageFile(dbConn));
                    mediaResults.add(msr);
                    totalRecords++;
                    dbConn.next();
                }

                // count all remaining records
                while (dbConn.more()) {
                    totalRecords++;
                    dbConn.next();
                }

                debugOut("Add media files time: " + (System.currentTimeMillis() - pageTime));
                pageTime = System.currentTimeMillis();
            }
            catch (Exception e) {
                debugOut("Exception in gatherMediaFileResults():\n" +
                         InsightUtilities.getStackTrace(e));
            }
            catch (Error e) {
                debugOut("Error in gatherMediaFileResults():\n" +
                         InsightUtilities.getStackTrace(e));
            }

            // Reached after success and after a caught failure, so the connector is closed in both
            // cases.
            dbConn.close();
        }

        return (mediaResults);
    }


    /**
     * Reads IREntityMediaMap rows for the media IDs of the given results and one entity type. Each
     * row becomes an EntityKeyWrapper that is added to the returned list and to the matching
     * MediaSearchResult. DISTINCT covers all three selected columns, so an entity mapped to two
     * media on the page appears twice in the returned list, once per media.
     */
    public List getMappedEntityKeys(List mediaFileResults, int entityTypeID) {

        List mappedEntities = new Vector(0);
        DatabaseConnector dbConn = getDatabaseConnector();

        try {
            List mediaIDs = new Vector(mediaFileResults.size());
            for (int i = 0; (mediaFileResults != null) && (i < mediaFileResults.size()); i++) {
                mediaIDs.add(new Long(((MediaSearchResult)mediaFileResults.get(i)).getMediaID()));
            }

            SqlQueryGenerator query = getQueryGenerator();
            query.setDistinctKeyword("DISTINCT");
            query.addTable("IREntityMediaMap",
                           null,
                           new String[]{"EntityTypeID",
                                        "EntityID",
                                        "MediaID"});
            query.appendToWhere("MediaID IN (" +
                                InsightUtilities.getListString(mediaIDs) + ")" +
                                " AND EntityTypeID = " + entityTypeID);

            dbConn.setQuery(query.getQuery());
            debugOut("Get mapped entities query:\n" +
                     dbConn.getQuery());
            dbConn.runQuerySafe();

            while (dbConn.more()) {
                EntityKeyWrapper ekw = new EntityKeyWrapper(dbConn.getIntegerField("EntityTypeID"),
                                                           dbConn.getIntegerField("EntityID"));
                mappedEntities.add(ekw);

                // A linear lookup for each row, so the cost grows with rows times page size.
                MediaSearchResult msr = getMediaSearchResult(mediaFileResults, dbConn.getLongField("MediaID"));
                if (msr != null) {
                    msr.addEntityKey(ekw);
                }
                dbConn.next();
            }
        }
        catch (Exception e) {
            debugOut("Exception in getMappedEntities():\n" +
                     InsightUtilities.getStackTrace(e));
        }
        catch (Error e) {
            debugOut("Error in getMappedEntities():\n" +
                     InsightUtilities.getStackTrace(e));
        }

        dbConn.close();

        return (mappedEntities);
    }


    /**
     * Returns the first result whose media ID matches, or null when none matches or the list is
     * null.
     */
    protected MediaSearchResult getMediaSearchResult(List mediaResults, long mediaID) {
        MediaSearchResult msr = null;

        for (int i = 0; (mediaResults != null) && (i < mediaResults.size()); i++) {
            MediaSearchResult mr = (MediaSearchResult) mediaResults.get(i);
            if (mr.getMediaID() == mediaID) {
                msr = mr;
                break;
            }
        }

        return (msr);
    }


    /**
     * Counts DTEntityToEntityMap rows whose Rel columns name the given entity, that is, how many
     * mappings point at it. The select is wrapped in a count query aliased ReferenceCount. Returns
     * 0 when no row comes back or an exception is caught.
     */
    public int getReferencedEntityCount(int masterEntityTypeID, long masterEntityID) {
        int relCount = 0;
        DatabaseConnector dbConn = getDatabaseConnector();

        try {
            SqlQueryGenerator query = getQueryGenerator();
            query.addTable("DTEntityToEntityMap", "*");
            query.appendToWhere("RelEntityTypeID" +
                                " = " + masterEntityTypeID);
            query.appendToWhere("RelEntityID" +
                                " = " + masterEntityID);

            dbConn.setQuery(SqlQueryGenerator.getCountQuery(query.getQuery(), "ReferenceCount"));
            debugOut("Get referenced entity count query:\n" +
                     dbConn.getQuery());
            dbConn.runQuerySafe();
            if (dbConn.more()) {
                relCount = dbConn.getIntegerField("ReferenceCount");
            }
        }
        catch (Exception e) {
            debugOut("Exception in getReferencedEntityCount():\n" +
                     InsightUtilities.getStackTrace(e));
        }

        dbConn.close();

        return (relCount);
    }


    /**
     * Builds the composite map key, for example type 4 and ID 1001 give "4-1001"; both map helpers
     * below use it, so lookups and registrations agree.
     */
    protected String getKey(int entityTypeID, long entityID) {
        return (entityTypeID + "-" + entityID);
    }


    /**
     * Linear search for the first result matching both entity type and entity ID; null if none or
     * if the list is null.
     */
    protected EntitySearchResult getEntitySearchResult(List esrList, int entityTypeID, long entityID) {
        EntitySearchResult esr = null;

        for (int i = 0; (esrList != null) && (i < esrList.size()); i++) {
            EntitySearchResult e = (EntitySearchResult) esrList.get(i);
            if ((e.getEntityTypeID() == entityTypeID) &&
                (e.getEntityID() == entityID)) {
                esr = e;
                break;
            }
        }

        return (esr);
    }


    /**
     * Same lookup as the list version, done by the composite key; a null map gives null.
     */
    protected EntitySearchResult getEntitySearchResult(Map esrMap, int entityTypeID, long entityID) {
        EntitySearchResult esr = null;
        if (esrMap != null) {
            esr = (EntitySearchResult) esrMap.get(getKey(entityTypeID, entityID));
        }
        return (esr);
    }


    /**
     * Stores the result under its composite key, replacing any earlier entry with that key, and
     * returns it unchanged so calls can be chained. A null map stores nothing, but the result is
     * still returned.
     */
    protected EntitySearchResult registerEntitySearchResult(Map esrMap, EntitySearchResult esr) {
        if (esrMap != null) {
            esrMap.put(getKey(esr.getEntityTypeID(), esr.getEntityID()), esr);
        }

        return (esr);
    }


    /**
     * Returns an array exactly as long as the input list, so index i matches field i. A null entry
     * in the list leaves a null slot at that index; a null list gives an empty array.
     */
    protected TrinityFieldProfile[] getFieldProfiles(List fields) {
        debugOut("In getFieldProfiles().");

        TrinityFieldProfile[] fieldProfiles = new TrinityFieldProfile[fields == null ? 0 : fields.size()];

        if (fields != null) {
            for (int i = 0; i < fields.size(); i++) {
                Field f = (Field) fields.get(i);
                if (f != null) {
                    TrinityFieldProfile fieldProfile = new TrinityFieldProfile();
                    fieldProfile.fieldName = f.fieldName;
                    fieldProfile.fieldID = f.fieldID;
                    fieldProfile.fieldValueName = getFieldValueName(f.typeCode);
                    fieldProfiles[i] = fieldProfile;
                }
            }
        }

        return (fieldProfiles);
    }


    /**
     * True when an enabled DTValues row for the field, in the collection and linked to an entity
     * of the given type, matches the value. Null or empty values return false without querying.
     */
    public boolean isValueInValueList(Integer uniqueCollectionID, String value, int fieldID, int entityTypeID) {

        boolean isThere = false;

        if ((value != null) && (value.length() > 0)) {
            DatabaseConnector dbConn = getDatabaseConnector();

            try {
                SqlQueryGenerator query = getQueryGenerator();

                query.addTable("DTValueToEntityMap",
                               new String[]{"EntityTypeID",
                                    "EntityID"});
                query.addTable("DTValues",
                               new String[]{"ValueText",
                                    "ValueNumber"});
                query.addJoin("DTValueToEntityMap",
                              "DTValues",
                              "ValueID",
                              0);

                // The text is always compared. A value that parses as a long is also compared
                // numerically: "42" gives ValueText = '42' OR ValueNumber = 42, while "4.2" fails
                // parseLong and is compared as text only.
                String valueString = "DTValues.ValueText = '" + escapeQuotes(value) + "'";
                try {
                    long l = Long.parseLong(value);
                    valueString += " OR DTValues.ValueNumber = " + l;
                }
                catch (Exception e) {
                    // no op, valueString = valueText
                }

                query.appendToWhere("DTValues.UniqueCollectionID" +
                                    " = " + uniqueCollectionID);
                query.appendToWhere("DTValueToEntityMap.EntityTypeID" +
                                    " = " + entityTypeID +
                                    " AND DTValues.FieldID" +
                                    " = " + fieldID +
                                    " AND DTValues.Enabled = 1" +
                                    " AND (" + valueString + ")");

                dbConn.setQuery(query.getQuery());

                debugOut("Is value in value list query:\n" +
                         dbConn.getQuery());
                dbConn.runQuery();

                // Only the existence of a row matters, so the first row is enough.
                if (dbConn.more()) {
                    isThere = true;
                    dbConn.close();
                }

            }
            catch (Exception e) {
                debugOut("Exception in isValueInValueList():\n" +
                         InsightUtilities.getStackTrace(e));
            }
            dbConn.close();

        }

        return (isThere);
    }


    /**
     * Finds other entities whose values include every value of tEntity and whose value count
     * equals tEntity's deep value count. Candidate keys are gathered in ITSearchResults under a
     * fresh search ID, read back and wrapped with tEntity, then the temporary rows are cleared.
     * Returns an empty list for a null entity.
     */
    public List getKeysOfDuplicateEntities(Integer uniqueCollectionID, Entity tEntity) {

        List eKeys = new Vector(0);

        if (tEntity != null) {
            DatabaseConnector dbConn = getDatabaseConnector();

            try {
                int searchID = getNextSearchQueryID(dbConn);
                clearSearchResults(searchID, dbConn);

                long time = System.currentTimeMillis();
                List queries = getDuplicateEntityPopulationQueries(uniqueCollectionID, searchID, tEntity);

                // The statements must run in list order, because each one joins against the rows
                // inserted by the one before it.
                for (int i = 0; (queries != null) && (i < queries.size()); i++) {
                    dbConn.setQuery((String) queries.get(i));
                    debugOut("Find dupe entities cmd[" + i + "]:\n" +
                             dbConn.getQuery());
                    dbConn.runUpdateQuerySafe();
                    dbConn.close();
                }

                debugOut("Duplicate entity population time: " + (System.currentTimeMillis() - time));
                time = System.currentTimeMillis();

                dbConn.setQuery(getDuplicateEntitiesQuery(searchID));

                debugOut("Get duplicate entities query:\n" +
                         dbConn.getQuery());
                dbConn.runQuerySafe();
                while (dbConn.more()) {
                    eKeys.add(new EntityKeyWrapper(dbConn.getIntegerField("EntityTypeID"),
                                                  dbConn.getLongField("EntityID"),
                                                  tEntity));
                    dbConn.next();
                }

                debugOut("Get duplicate entities query time: " + (System.currentTimeMillis() - time));
                time = System.currentTimeMillis();

                // The temporary rows are cleared once read, before the per-candidate verification.
                clearSearchResults(searchID);

                // The chained inserts prove only that a candidate holds every target value.
                // Comparing value counts drops candidates that also hold extra values.
                if (eKeys.size() > 0) {
                    debugOut("Verify the duplicate entities.");

                    int tEntityValueCount = tEntity.getValueCountDeep();
                    debugOut("Target entity value count: " + tEntityValueCount);

                    // The index advances only when a candidate is kept, because remove shifts the
                    // next candidate into position i.
                    for (int i = 0; i < eKeys.size(); ) {

                        EntityKey ek = (EntityKey) eKeys.get(i);
                        int eValueCount = getEntityValueCount(uniqueCollectionID, ek, dbConn);
                        debugOut("Dupe entity candidate: " + ek.getEntityKeyString() + ", value count: " + eValueCount);
                        if (eValueCount != tEntityValueCount) {
                            debugOut("Removing dupe entity candidate: " + ek.getEntityKeyString());
                            eKeys.remove(i);
                        }
                        else {
                            i++;
                        }
                    }
                }

            }
            catch (Exception e) {
                debugOut("Exception in getKeysOfDuplicateEntities():\n" +
                         InsightUtilities.getStackTrace(e));
            }
            catch (Error e) {
                debugOut("Error in getKeysOfDuplicateEntities():\n" +
                         InsightUtilities.getStackTrace(e));
            }

            dbConn.close();
        }

        return (eKeys);
    }


    /**
     * ITSearchResults stores entity type and entity ID in its ObjectID and MediaID columns; the
     * aliases map them back to the names the caller reads.
     */
    protected String getDuplicateEntitiesQuery(int searchID) {

        SqlQueryGenerator query = getQueryGenerator();
        query.addTable("ITSearchResults",
                       null,
                       new String[]{"ObjectID AS EntityTypeID",
                       "MediaID AS EntityID"});
        query.appendToWhere("ITSearchResults.SearchQueryID" +
                            " = " + searchID);

        return (query.getQuery());
    }


    /**
     * Produces one INSERT per non-empty value across the entity's deep field values, with
     * consecutive criteria IDs. Each INSERT keeps only entities that also matched the previous
     * criterion, so rows of the last criterion are the entities matching every value. A trailing
     * DELETE removes the rows of all earlier criteria.
     */
    protected List getDuplicateEntityPopulationQueries(Integer uniqueCollectionID, int searchID, Entity tEntity) {
        List sqlCommands = new Vector(0);

        if (tEntity != null) {

            List fieldValues = tEntity.getFieldValuesDeep();

                // each produced query gets the next criteria ID, starting at 0;
                // values that yield no query do not use up an ID
            int globalCriteriaCounter = -1;

            for (int i = 0; (fieldValues != null) && (i < fieldValues.size()); i++) {
                EntityFieldValue efv = (EntityFieldValue) fieldValues.get(i);
                List values = efv.getValues();

                for (int j = 0; (values != null) && (j < values.size()); j++) {
                    // Example: values "A", "" and "B". "A" gets ID 0; "" yields no query, so the
                    // counter returns to 0; "B" then gets ID 1, and the DELETE keeps only
                    // CriteriaID 1.
                    globalCriteriaCounter++;
                    String sql = getSingleDuplicateEntityPopulationQuery(uniqueCollectionID,
                                                                         searchID,
                                                                         globalCriteriaCounter,
                                                                         tEntity,
                                                                         efv.getField(),
                                                                         (String) values.get(j));
                    if ((sql == null) || (sql.length() <= 0)) {
                        globalCriteriaCounter--;
                    }
                    else {
                        sqlCommands.add(sql);
                    }
                }
            }

            // With one query the counter is 0 and every row already carries the last criterion;
            // with none it is -1. In both cases there is nothing to delete.
            if (globalCriteriaCounter > 0) {
                    // Only rows of the last criteria matched every value of the target entity;
                    //   remove the rows of all earlier criteria.
                String delSql = "DELETE FROM ITSearchResults" +
                                " WHERE SearchQueryID = " + searchID +
                                " AND CriteriaID <> " + globalCriteriaCounter;
                sqlCommands.add(delSql);
            }

        }


        return (sqlCommands);
    }


    /**
     * Builds an INSERT into ITSearchResults that selects the search ID and criterion ID as
     * constants plus the type and ID of each entity that has an enabled value equal to the given
     * value for the field. Matches are limited to the target's entity type and collection, and the
     * target's own ID is excluded. Returns null when any input is null or empty, or when building
     * fails; the caller treats null as no query.
     */
    protected String getSingleDuplicateEntityPopulationQuery(Integer uniqueCollectionID, int searchID, int criteriaID,
                                                             EntityKey entityKey, Field tField, String value) {

        try {
            if ((entityKey == null) || (tField == null) || (value == null) || (value.length() <= 0)) {
                return (null);
            }


            SqlQueryGenerator sqlGen = getQueryGenerator();

            if (useDistinctKeyword) {
                sqlGen.setDistinctKeyword(distinctKeyword);
            }

            sqlGen.addTable("DTValueToEntityMap",
                            null,
                            new Object[]{
                            new SqlColumnSelection("" + searchID + " AS SearchQueryID", false),
                            new SqlColumnSelection("" + criteriaID + " AS CriteriaID", false),
                            new SqlColumnSelection("EntityTypeID AS ObjectID", true),
                            new SqlColumnSelection("EntityID AS MediaID", true)
                            });

            sqlGen.addJoin("DTValueToEntityMap",
                           "DTValues",
                           "ValueID",
                           0);

            String fieldName;
            // Fields with fieldType 1 are always compared as quoted text. Other fields take the
            // value unquoted when BigDecimal parses it, for example "12.5" gives 12.5 while "12a"
            // gives '12a'. The compared column comes from getFieldValueName for the field's type
            // code.
            if ((tField.fieldType != 1) && isNumericLiteral(value)) {
                fieldName = value;
            }
            else {
                fieldName = "'" + escapeQuotes(value) + "'";
            }

            StringBuffer where = new StringBuffer();

                // want for these entities to not be the target entity - "entityKey"
            where.append("DTValueToEntityMap.EntityTypeID" +
                         " = " + entityKey.getEntityTypeID() +
                         " AND DTValues.UniqueCollectionID" +
                         " = " + uniqueCollectionID +
                         " AND DTValueToEntityMap.EntityID" +
                         " NOT IN (" + entityKey.getEntityID() + ")" +
                         " AND DTValues.FieldID" +
                         " = " + tField.fieldID +
                         " AND DTValues.Enabled" +
                         " = 1 AND DTValues." + getFieldValueName(tField.typeCode) +
                         " = " + fieldName);

            // From the second criterion on, the join to ITSearchResults keeps only entities
            // inserted by criterion criteriaID - 1 of this search. Matches therefore narrow with
            // each value.
            if (criteriaID > 0) {
                sqlGen.addJoin("DTValueToEntityMap",
                               new String[]{
                               "EntityTypeID",
                               "EntityID"},
                               "ITSearchResults",
                               new String[]{
                               "ObjectID",
                               "MediaID"},
                               0);
                where.append(" AND (ITSearchResults.CriteriaID" +
                             " = " + (criteriaID - 1) +
                             " AND ITSearchResults.SearchQueryID" +
                             " = " + searchID + ")");
            }

            sqlGen.appendToWhere(where.toString());

            return ("INSERT INTO ITSearchResults " +
                    sqlGen.getQuery());
        }
        catch (Exception e) {
            debugOut("Exception in getSingleDuplicateEntityPopulationQuery():\n" +
                     InsightUtilities.getStackTrace(e));
            return (null);
        }
    }

    /**
     * Accepts anything the BigDecimal constructor parses, such as "-3" or "1.5E3". The only caller
     * has already rejected null and empty values, so only the format exception needs catching
     * here.
     */
    private static boolean isNumericLiteral(String value) {
        try {
            new BigDecimal(value);
            return (true);
        }
        catch (NumberFormatException e) {
            return (false);
        }
    }

    /**
     * Loads the fields of an entity type by joining IRFields and ISEntityFields on FieldID,
     * ordered by DisplayOrder, and builds one EntityField per row. On a caught exception, the
     * fields read so far are returned.
     */
    public List getEntityTypeFields(int entityTypeID) {
        List fields = new Vector();

        DatabaseConnector dbConn = getDatabaseConnector();

        try {

            SqlQueryGenerator sqlGen = getQueryGenerator();
            sqlGen.addTable("IRFields",
                    "*");
            sqlGen.addTable("ISEntityFields",
                    "*");
            sqlGen.addJoin("IRFields",
                    "ISEntityFields",
                    "FieldID",
                    0);
            sqlGen.appendToWhere("ISEntityFields.EntityTypeID" +
                                 " = " + entityTypeID);
            sqlGen.addOrderBy("IRFields",
                    "DisplayOrder");
            String queryString = sqlGen.getQuery();

            dbConn.setQuery(queryString);
            debugOut("getEntityTypeFields query:\n" +
                    dbConn.getQuery());
            dbConn.runQuery();
            List rowFetchedFields = null;
            String displayName = null;
            String preferredFieldName = null;
            String hierarchyIDColumnName = null;
            String hierarchyNodeIDColumnName = null;
            while (dbConn.more()) {
                int fieldID = dbConn.getIntegerField("FieldID");
                int joinID = dbConn.getIntegerField("JoinID");
                int tableID = dbConn.getIntegerField("TableID");
                displayName = (String)dbConn.getFieldByName("DisplayName");
                preferredFieldName = (String)dbConn.getFieldByName("PreferredFieldName");
                // Each hierarchy column is read in its own try block, so a failed read gives null
                // for that column instead of ending the loop.
                try {
                    hierarchyIDColumnName = dbConn.getStringField("HierarchyIDColumnName");
                }
                catch (Exception hiercolNullException) {
                    hierarchyIDColumnName = null;
                }
                try {
                    hierarchyNodeIDColumnName = dbConn.getStringField("HierarchyNodeIDColumnName");
                }
                catch (Exception heridcolNullException) {
                    hierarchyNodeIDColumnName = null;
                }
                fields.add(new EntityField(entityTypeID, fieldID, joinID, tableID, displayName, preferredFieldName, hierarchyIDColumnName, hierarchyNodeIDColumnName));
                dbConn.next();
            }
        }
        catch (Exception e) {
            debugOut("Exception in getEntityTypeFields():\n" +
                    InsightUtilities.getStackTrace(e));
        }
        dbConn.close();

        return (fields);
    }


}
