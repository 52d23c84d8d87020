package com.talrabex.insight.server.inscribe;
import com.talrabex.insight.server.CriterionValue;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.InsightDataAnchor;
import com.talrabex.insight.server.InsightSmartServicer;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.StringCriterionValue;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;
import com.talrabex.insight.server.backend.TrinityConnector;
import com.talrabex.insight.server.indexer.TrinityFieldProfile;

import java.awt.Dimension;
import java.util.ArrayList;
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
     * Finds unique text attribute values for the given field.
     * @param uniqueCollectionID the ID of the DT collection to search.
     * @param entityTypeID the entity type whose values are listed.
     * @param field the field to retrieve values for.
     * @param defaultLangID the default language ID, passed on to the count and list queries.
     * @param language the language of the values.
     * @param threshold the maximum number of values to retrieve, or -1 for no limit.
     * @return An array of the field values found, or null if the threshold was exceeded.
     */
    public CriterionValue[] getUniqueList(Integer uniqueCollectionID, int entityTypeID, Field field, int defaultLangID,
    String language, int threshold) {

        debugOut("in getUniqueList().");

        Vector uniqueList = new Vector(0);

		boolean thresholdHit = false;

    	DatabaseConnector dbc = getDatabaseConnector();

        try {
            int fieldID = field.fieldID;
            int fieldType = field.fieldType;

            String fieldValueName = getFieldValueName(field.typeCode);

            //if there is a threshold test to see if it has been reached
            thresholdHit = threshold > -1 && useSqlCountForThreshold
                    && getUniqueListCount(uniqueCollectionID, entityTypeID, fieldID, fieldValueName, fieldType, defaultLangID, language) > threshold;

            if (!thresholdHit) {

                dbc.setQuery(getUniqueListQuery(uniqueCollectionID, entityTypeID, fieldID, fieldValueName, fieldType, defaultLangID, language));

                debugOut("Get unique list query:\n" + dbc.getQuery());

                dbc.runQuery();

                if (dbc.more()) {
                    String currVal = null;
                	Hashtable uniqueVals = new Hashtable();
                    while (dbc.more()) {
                        currVal = dbc.getFieldByName(fieldValueName);
                        // Duplicate values are dropped here, so the threshold is compared with the
                        // number of distinct values. Empty values are also left out of the result.
                        if (!uniqueVals.containsKey(currVal)) {
                            uniqueVals.put(currVal, currVal);
                            CriterionValue newVal = new StringCriterionValue(currVal);
                            if( newVal != null && !newVal.isEmpty() ) { uniqueList.add(newVal); }
                        }
                        dbc.next();
                    }

                	debugOut(uniqueList.size() + " elements found.");
                }

            }

        } catch (Exception e) {
            debugOut("Exception in getUniqueList():\n" + InsightUtilities.getStackTrace(e));
        }

        // The connector is closed whether or not an exception was logged above, since the catch
        // block swallows the exception.
        dbc.close();

        //if there was a threshold and the count didn't exceed it,
        //double check if the number of elements exceeded it
        if( !thresholdHit && threshold > -1 && uniqueList.size() > threshold ){
            thresholdHit = true;
        }

        // Null means the threshold was exceeded. An empty array means nothing matched or the query
        // failed.
        CriterionValue[] vals = null;
        if( !thresholdHit ){
            vals = new CriterionValue[uniqueList.size()];
            uniqueList.copyInto(vals);
        }

        return vals;

    } // End getUniqueList().


    /**
     * Searches for entities.
     * @param uniqueCollectionID the ID of the collection to search.
     * @param query the search to run.
     * @param profileID the profile used to look up the media files.
     * @param collectionID the collection used to look up the media files.
     * @param startIndex the first result of the requested page, or -1 for all results.
     * @param pageSize the size of the requested page, or -1 for all results.
     * @param entityKeys the entities to restrict the search to, if any.
     * @param getMediaFiles whether to fetch the thumbnail files of the returned results.
     * @param keysOnly whether only the entity keys are searched, without caption and sort data.
     * @param skipProfile whether the profile tables are left out of the media file query.
     * @return the requested page of results.
     */
    public List getEntitySearchResults(Integer uniqueCollectionID,
                                             EntitySearchQuery query,
                                             int profileID,
                                             int collectionID,
                                             int startIndex,
                                             int pageSize,
                                             List entityKeys,
                                             boolean getMediaFiles,
                                             boolean keysOnly,
                                             boolean skipProfile
                                             ) {

        long startTime = System.currentTimeMillis();

        List results = doEntitySearch(uniqueCollectionID, query, entityKeys, keysOnly);

        debugOut("Do entity search time: " + (System.currentTimeMillis() - startTime));

        // Fetch only a subset

        startTime = System.currentTimeMillis();

        List pagedResults = null;
        // Paging applies only when both values are non-negative. For example, startIndex 20 with
        // pageSize 10 over 25 results yields items 20 to 24. A start past the end yields an empty
        // list.
        if (startIndex > -1 && pageSize > -1) {
            pagedResults = new Vector(pageSize);
            for (int i = startIndex; (i < results.size()) && (pagedResults.size() < pageSize); i++) {
                pagedResults.add(results.get(i));
            }
        }
        else {
            pagedResults = results;
        }
        debugOut("Fetch requested page (" +
                         startIndex + ", " +
                         pageSize + ") time: " +
                         (System.currentTimeMillis() - startTime));

        if (getMediaFiles) {
            startTime = System.currentTimeMillis();
            // Media files are fetched only for the page being returned. Resolution size 0 is
            // passed as the resolution.
            getEsrMediaFiles(pagedResults, 0, profileID, collectionID, skipProfile);
            debugOut("Get ESR media files time: " + (System.currentTimeMillis() - startTime));
        }

        return pagedResults;

    } // End getEntitySearchResults().


    /**
     * Executes the search and fetches result data.
     * @param uniqueCollectionID the ID of the collection to search.
     * @param query the search to run.
     * @param entityKeys the entities to restrict the search to, if any.
     * @param keysOnly whether only the entity keys are searched, without caption and sort data.
     * @return entities matching the search.
     */
    public List doEntitySearch(Integer uniqueCollectionID, EntitySearchQuery query, List entityKeys, boolean keysOnly) {

        List resultList = new Vector(0);
        // This is true unless a keyword or criteria search narrows the entities. When true,
        // matching entities listed only in the collection map are added at the front of the
        // results.
        boolean searchedCollection = true;

        List fieldList = query.getCaptionFields();
        List orderByFieldList = query.getSortFields();

        TrinityFieldProfile[] captionProfiles = getFieldProfiles(fieldList);
        TrinityFieldProfile[] sortProfiles = getFieldProfiles(orderByFieldList);

        SqlQueryGenerator queryGenerator = getQueryGenerator();

        int primaryIndex = -1;
        int fieldIDsIndex = 0;

        //determine the tables and joins
        if (keysOnly) {
            queryGenerator.setDistinctKeyword("DISTINCT");
            queryGenerator.addTable("DTValueToEntityMap", null, new String[] { "EntityTypeID", "EntityID" });
            queryGenerator.appendToWhere("DTValueToEntityMap.UniqueCollectionID = " + uniqueCollectionID);
        } else {
            queryGenerator.addTable("DTValues", null, new String[] { "ValueText", "ValueNumber", "FieldID" });
            queryGenerator.addTable("DTValueToEntityMap", null, new String[] { "EntityTypeID", "EntityID" });
            queryGenerator.addJoin("DTValues", "DTValueToEntityMap", "ValueID", 0);

            // The index is kept so this clause can be removed when the secondary query is built
            // from the same generator.
            primaryIndex = queryGenerator.appendToWhere("DTValueToEntityMap.Preferred = 1");

       		// The same clause is built again for the secondary query, because the copy appended
       		// here is removed from the generator before that query is built.
       		String fieldString = createFieldIDClause(captionProfiles, sortProfiles, "DTValues");
            if( fieldString.length() > 0 ){
                fieldIDsIndex = queryGenerator.appendToWhere(fieldString);
            }

            queryGenerator.appendToWhere("DTValues.UniqueCollectionID = " + uniqueCollectionID);
        }

        //restrict to the entity type unless specific entities are searched
        if( entityKeys == null || entityKeys.size() == 0) {
            queryGenerator.appendToWhere("DTValueToEntityMap.EntityTypeID = " + query.getEntityTypeID());
        }

        boolean addedRequiredCriteria = false;
        String entitiesSubClause = "";

        //see if we are only searching for specific entity ids
        if( entityKeys != null && entityKeys.size() > 0) {
            entitiesSubClause = createEntitiesSubClause(entityKeys, "DTValueToEntityMap");
        }
        else if( query.isKeywordSearch() ) {
            entitiesSubClause = createKeywordClause(uniqueCollectionID, query.getKeywords(), "DTValueToEntityMap", query.getEntityTypeID());
            // A keyword or criteria search never reaches the collection-map lookup. Only plain
            // browses and searches by entity key do.
            searchedCollection = false;
        }
        else if( query.getFieldCriteria() != null && query.getFieldCriteria().size() > 0 ) {
            entitiesSubClause = createCriteriaClause(query.getFieldCriteria(), query.getEntityTypeID());
            searchedCollection = false;
        }

        //if there were some criteria clauses added then add them to the where clause
        if( entitiesSubClause.length() > 0 ){
            queryGenerator.appendToWhere(entitiesSubClause);
            addedRequiredCriteria = true;
        }

        // Without caption and sort data, rows come ordered by entity. Otherwise rows are ordered
        // by field and value, and the in-memory sort later sets the final order.
        if( keysOnly ){
            queryGenerator.addOrderBy("DTValueToEntityMap", "EntityTypeID");
            queryGenerator.addOrderBy("DTValueToEntityMap", "EntityID");
        } else {
            queryGenerator.addOrderBy("DTValues", "FieldID");
            queryGenerator.addOrderBy("DTValues", "ValueText");
            queryGenerator.addOrderBy("DTValues", "ValueNumber");

            queryGenerator.addOrderBy("DTValueToEntityMap", "EntityID");
        }

        // The search runs only if some restricting clause was added, the keyword list is empty, or
        // there are no field criteria at all. A keyword search or a criteria search that produced
        // no clause returns an empty list instead of every entity of the type.
        if( addedRequiredCriteria || (query.isKeywordSearch() && (query.getKeywords() == null || query.getKeywords().size() == 0))
                || query.getFieldCriteria() == null || query.getFieldCriteria().size() == 0 ){
            String primaryQuery = queryGenerator.getQuery();
            String secondaryQuery = null;

            //with data requested, also query the entities that have no values in the caption or sort fields
            if( !keysOnly ) {
                // The secondary query reuses the same generator, so the selected columns, the
                // field ID and Preferred clauses, and the sort order are stripped here. What
                // remains keeps the table join, the collection, the entity type and any entity
                // restriction.
                queryGenerator.clearColumnSelections("DTValues");
                queryGenerator.clearColumnSelections("DTValueToEntityMap");
                queryGenerator.addColumnSelection("DTValueToEntityMap", "EntityID");

                // The field ID clause is removed before the Preferred clause. fieldIDsIndex stays
                // 0 when no field clause was added, so this call then passes 0 rather than a real
                // position.
                queryGenerator.removeWhereAppendage(fieldIDsIndex);
                queryGenerator.removeWhereAppendage(primaryIndex);

                String fieldIDsClause = createFieldIDClause(captionProfiles, sortProfiles, "DTValues");

                StringBuffer secondaryClause = new StringBuffer();
                // Selects entities that have no value in any caption or sort field, so they still
                // appear in the results with empty caption and sort data.
                secondaryClause.append("DTValueToEntityMap.EntityID NOT IN ");
                secondaryClause.append("(SELECT EntityID FROM DTValues, DTValueToEntityMap ");
                secondaryClause.append("WHERE DTValues.ValueID = DTValueToEntityMap.ValueID AND (");
                secondaryClause.append(fieldIDsClause);
                secondaryClause.append(") AND ");
                secondaryClause.append("DTValueToEntityMap");
                secondaryClause.append(".EntityTypeID = ");
                secondaryClause.append(query.getEntityTypeID());
                secondaryClause.append(")");

                queryGenerator.appendToWhere(secondaryClause.toString());

                queryGenerator.clearOrderBys();
                queryGenerator.addOrderBy("DTValueToEntityMap", "EntityID");
                // getQuery(true) is called only for the secondary query; the primary query uses
                // the no-argument form.
                secondaryQuery = queryGenerator.getQuery(true);
            }

            resultList = gatherEntityResults(uniqueCollectionID, query, primaryQuery, secondaryQuery, captionProfiles, sortProfiles, keysOnly, searchedCollection, entityKeys);
        }

        return resultList;

    } // End doEntitySearch().


    protected List gatherEntityResults(Integer ucID, EntitySearchQuery query, String primaryQuery, String secondaryQuery, TrinityFieldProfile[] captionProfiles, TrinityFieldProfile[] sortProfiles, boolean keysOnly, boolean searchedCollection, List entityKeys) {

		totalRecords = 0;

        List resultList = new Vector(0);

        if(primaryQuery != null){
          // Both queries run only when keys alone are wanted, or when a secondary query exists and
          // at least one caption or sort field is given; otherwise the method returns an empty list
          // with totalRecords left at 0.
          if((keysOnly || ((secondaryQuery != null) && (((sortProfiles != null) && (sortProfiles.length > 0)) || ((captionProfiles != null) && (captionProfiles.length > 0)))))){
            long startTime = System.currentTimeMillis();

        	DatabaseConnector dbc = getDatabaseConnector();

            dbc.setQuery(primaryQuery);

            debugOut("Entity search query:\n" + dbc.getQuery());

            dbc.runQuery();

            debugOut("Entity search query time: " + (System.currentTimeMillis() - startTime));

            try {
                Hashtable mappedResults = new Hashtable();
                //the IDs of the entities found by the search
                Set entityIDSet = new HashSet();

                Integer currEntityTypeID = null;
                Long currEntityID = null;
                Map captionFieldIndices = new Hashtable();
                Map orderByFieldIndices = new Hashtable();
                EntitySearchResult currEntity = null;
                resultList = new Vector(50);

                startTime = System.currentTimeMillis();

				String fieldValueName = null;

                for (int i = 0; (captionProfiles != null) && (i < captionProfiles.length); i++) {
                    // This maps each field ID to every position it takes in the caption or sort
                    // array, so a field listed twice fills both slots.
                    captionFieldIndices.put(new Integer(captionProfiles[i].fieldID), getFieldIndices(captionProfiles, captionProfiles[i].fieldID));
                }
                for (int i = 0; (sortProfiles != null) && (i < sortProfiles.length); i++) {
                    orderByFieldIndices.put(new Integer(sortProfiles[i].fieldID), getFieldIndices(sortProfiles, sortProfiles[i].fieldID));
                }

                while (dbc.more()) {

                    currEntityTypeID = new Integer(dbc.getIntegerField("EntityTypeID"));
                    currEntityID = new Long(dbc.getLongField("EntityID"));
                    // The primary query returns one row per value, so an entity can appear on many
                    // rows. Only its first row creates the result; later rows fill in its data.
                    currEntity = getEntitySearchResult(mappedResults, currEntityTypeID.intValue(), currEntityID.longValue());

                    //manage the results
                    if (currEntity == null) {
                        currEntity = new EntitySearchResult(currEntityTypeID.intValue(), currEntityID.longValue());
						currEntity.setCaptionData(new String[ captionProfiles != null ? captionProfiles.length : 0 ]);
						currEntity.setSortData(new String[ sortProfiles != null ? sortProfiles.length : 0 ]);

                        registerEntitySearchResult(mappedResults, currEntity);

                        resultList.add(currEntity);
                        //keep track of the ones that were found
                        entityIDSet.add(currEntityID);
                    }


                    //save off the text data for each row
                    if (!keysOnly && currEntity != null && ((currEntity.getCaptionData() != null && currEntity.getCaptionData().length > 0)|| (currEntity.getSortData() != null && currEntity.getSortData().length > 0))) {
                        Integer currFieldID = new Integer(dbc.getIntegerField("FieldID"));
                        List captionIndices = (List)captionFieldIndices.get(currFieldID);
                        List orderByIndices = (List)orderByFieldIndices.get(currFieldID);
                        if( (captionIndices != null && captionIndices.size() > 0) || (orderByIndices != null && orderByIndices.size() > 0) ){
                            if( captionIndices != null && captionIndices.size() > 0 ){
                                fieldValueName = captionProfiles[((Integer)captionIndices.get(0)).intValue()].fieldValueName;
                            } else {
	                            fieldValueName = sortProfiles[((Integer)orderByIndices.get(0)).intValue()].fieldValueName;
                            }

                            String prependText = InsightDataAnchor.getPlainText(this.getFieldValue(dbc, fieldValueName));
                            // Text is cut to the thumbnail field limit before it is stored in the
                            // caption and sort slots.
                            if (prependText.length() > InsightSmartServicer.MAXIMUM_THUMBNAIL_FIELD_LENGTH) {
                                prependText = prependText.substring(0, InsightSmartServicer.MAXIMUM_THUMBNAIL_FIELD_LENGTH);
                            }

                            for( int i = 0; captionIndices != null && i < captionIndices.size(); i++ ) {
                                currEntity.setCaption(prependText, (Integer)captionIndices.get(i));
                            }
                            for( int i = 0; orderByIndices != null && i < orderByIndices.size(); i++ ) {
                    	    	currEntity.setSort(prependText, (Integer)orderByIndices.get(i));
                           }
                        }
                    }

                    dbc.next();

                }//end of while(dbc.more())

                dbc.close();

                debugOut("Add ESR time: " + (System.currentTimeMillis() - startTime));

                startTime = System.currentTimeMillis();

            	//add the entities of this type that have no values in the caption or sort fields
                if( !keysOnly ){
                    dbc.setQuery(secondaryQuery);

                    debugOut("Missing entity query:\n" + dbc.getQuery());

					dbc.runQuery();

                    debugOut("Missing entity query time: " + (System.currentTimeMillis() - startTime));

                    startTime = System.currentTimeMillis();

                    Long currEntityID2;
                    Integer currEntityTypeID2;
                    while(dbc.more()) {

                        // The secondary query selects only EntityID, so the type comes from the
                        // query itself.
                        currEntityTypeID2 = new Integer(query.getEntityTypeID());
                        currEntityID2 = new Long(dbc.getLongField("EntityID"));
                        currEntity = getEntitySearchResult(mappedResults, currEntityTypeID2.intValue(), currEntityID2.longValue());

                        //manage the results
                        if (currEntity == null) {
                            currEntity = new EntitySearchResult(currEntityTypeID2.intValue(), currEntityID2.longValue());
							// As in the other branches, these lines guard against null
							// profile arrays.
							currEntity.setCaptionData(new String[captionProfiles != null ? captionProfiles.length : 0]);
							currEntity.setSortData(new String[sortProfiles != null ? sortProfiles.length : 0]);

                            registerEntitySearchResult(mappedResults, currEntity);

                            resultList.add(currEntity);
                            //keep track of the ones that were found
                            entityIDSet.add(currEntityID2);
                        }


                        dbc.next();
                    }

    	            dbc.close();

                	debugOut("Add missing entity time: " + (System.currentTimeMillis() - startTime));
                }

                List collecResults = new ArrayList();

                //the collection results are added to the beginning of the list
                if( searchedCollection ) {
                    String collecKeyClause = null;

                	// When entity keys are given, only keys that the value search did not already
                	// return are looked up in the collection map. If none are missing, the lookup
                	// is skipped.
                	if( entityKeys != null && entityKeys.size() > 0 ) {
	                	//see which ones the search didn't find
                        List collecEntities = new ArrayList();
                        Iterator eit = entityKeys.iterator();
                        Long currLongID = null;
                        while( eit.hasNext() ){
                            currLongID = new Long(((EntityKey)eit.next()).getEntityID());
                            if( !entityIDSet.contains(currLongID) ){
                                collecEntities.add(currLongID);
                            }
                        }

                        if( collecEntities.size() > 0 ) {
                            collecKeyClause = new StringBuffer()
                            .append("EntityID IN (")
                            .append(InsightUtilities.getListString(collecEntities))
    						.append(")")
    						.toString();
                        }
                        //no reason to search the collection if all the items were found
                        else {
                        	searchedCollection = false;
                        }
                	}

                    if( searchedCollection ){
                        int entityTypeID = query.getEntityTypeID();

                        SqlQueryGenerator queryGenerator2 = getQueryGenerator();

                        queryGenerator2.addTable("ISCollectionEntityMap", null, "EntityID");
        		    	queryGenerator2.addOrderBy("ISCollectionEntityMap", "EntityID");

                        StringBuffer sb = new StringBuffer();
                        sb.append("EntityTypeID = ");
                        sb.append(entityTypeID);
                        queryGenerator2.appendToWhere(sb.toString());

                        if( collecKeyClause != null ) {
                            queryGenerator2.appendToWhere(collecKeyClause);
                        }

                        sb = new StringBuffer();
                        sb.append("UniqueCollectionID = ");
                        sb.append(ucID);
                        queryGenerator2.appendToWhere(sb.toString());

                        dbc.setQuery(queryGenerator2.getQuery());

	                    dbc.runQuery();

    	                Long collecID = null;

                	    while(dbc.more()) {

                    	    collecID = new Long(dbc.getLongField("EntityID"));

	                        currEntityTypeID = new Integer(entityTypeID);
    	                    // Entities already found by the value search are not added a second
    	                    // time.
    	                    currEntity = getEntitySearchResult(mappedResults, currEntityTypeID.intValue(), collecID.longValue());

        	                //manage the results
            	            if (currEntity == null) {
                   	            currEntity = new EntitySearchResult(currEntityTypeID.intValue(), collecID.longValue());
								currEntity.setCaptionData(new String[captionProfiles != null ? captionProfiles.length : 0]);
								currEntity.setSortData(new String[sortProfiles != null ? sortProfiles.length : 0]);

                                registerEntitySearchResult(mappedResults, currEntity);

                                collecResults.add(currEntity);
	                        }
    	                    dbc.next();
	                    }

                        dbc.close();
                    }
                }

                if( !keysOnly ){
                    startTime = System.currentTimeMillis();
                    // Sorting relies on the ordering defined by EntitySearchResult and happens
                    // before the collection results are added, so those stay unsorted at the
                    // front.
                    Collections.sort(resultList);
                    debugOut("Sort results time: " + (System.currentTimeMillis() - startTime));
  				}

                if( searchedCollection ){
                    resultList.addAll(0, collecResults);
                }
                totalRecords = resultList.size();

            } catch (Exception e) {

                debugOut("Exception in gatherEntityResults():\n" + InsightUtilities.getStackTrace(e));

            } finally {

                // This close also runs on the normal path, after the connector has already been
                // closed above.
                if (dbc != null) { dbc.close(); }

            }
          }//end of check for secondaryQuery
        } //end of check for primary query


        return resultList;

    } // End gatherEntityResults().


    /**
     * Sets the media file list for multiple esr objects at once.
     * @param searchResults any entity objects already having thumbnail files are not queried again
     * @param resolutionSize the resolution of files to fetch.
     * @param profileID the profile to look up the media URLs with.
     * @param ucID the collection to look up the media URLs with.
     * @param skipProfile whether the profile tables are left out of the query.
     */
    public void getEsrMediaFiles(List searchResults, int resolutionSize, int profileID, int ucID, boolean skipProfile) {

        if( searchResults != null && searchResults.size() > 0 ){

            int entityTypeID = -1;
            DatabaseConnector dbc = getDatabaseConnector();

            try {
                // The first result sets the entity type used for the whole query, so the list is
                // expected to hold a single entity type.
                entityTypeID = ((EntitySearchResult) searchResults.get(0)).getEntityTypeID();

                List currIDs = new Vector(searchResults.size());

                //search and see how many do not have a media file
                for(int i = 0; i < searchResults.size(); i++){
                	EntitySearchResult entity = (EntitySearchResult)searchResults.get(i);
                    // Results that already have thumbnail files are left out of the ID list. If
                    // every result already has files, the IN list is built from an empty list.
                    if( entity.getThumbnailFiles() == null || entity.getThumbnailFiles().size() == 0 ){
                        Number currID = new Long(entity.getEntityID());
                        currIDs.add(currID);
                    }
                }


                SqlQueryGenerator queryGenerator = getQueryGenerator();

                queryGenerator.addTable("IREntityMediaMap", null, new String[] { "EntityTypeID", "EntityID", "MediaID" });

                queryGenerator.addTable("IRImageFiles", null, new String[] { "ResolutionSize", "Width AS ThumbWidth", "Height AS ThumbHeight", "Filename", "Format",
                                                                             "MediaType" });

                queryGenerator.addJoin("IREntityMediaMap", "MediaID", "IRImageFiles", "ImageID", 0);


                StringBuffer sb = new StringBuffer();
                sb.append("IRImageFiles");
                sb.append(".ResolutionSize = ");
                sb.append(resolutionSize);
                sb.append(" AND ");
                sb.append("IREntityMediaMap");
                sb.append(".EntityTypeID = ");
                sb.append(entityTypeID);
                sb.append(" AND ");
                sb.append("IREntityMediaMap");
                sb.append(".EntityID IN (");
                sb.append(InsightUtilities.getListString(currIDs));
                sb.append(")");

                queryGenerator.appendToWhere(sb.toString());

                // With skipProfile, the profile, SPS and LPS tables are left out. getMediaUrl then
                // reads from a row without those columns.
                if (!skipProfile) {

                	queryGenerator.addTable("IRSPS", null, "URL");
                	queryGenerator.addTable("IRLPS", null, "LPS");
					queryGenerator.addJoin("IRImageFiles", "IRLPS", "LPSid", 0);

                    queryGenerator.addJoin("IRImageFiles", "IRSPS", new String[] { "ResolutionSize", "Format", "MediaType" }, 0);
                	queryGenerator.addJoin("IRSPS", "IRProfile", new String[] { "SPSNum" }, 0);

                    sb = new StringBuffer();

                    sb.append("IRProfile");
                    sb.append(".ProfileId = ");
                    sb.append(profileID);
                    sb.append(" AND ");
                    sb.append("IRProfile");
                    sb.append(".CollectionId = ");
                    sb.append(ucID);

                    queryGenerator.appendToWhere(sb.toString());
                }

            	dbc.setQuery(queryGenerator.getQuery());

            	debugOut("Get media files query:\n" + dbc.getQuery());

				dbc.runQuery();

                EntitySearchResult entity = null;
                ImageFile file = null;

                while(dbc.more()){
                	// Rows are matched back to results by type and ID, and each matching row adds
                	// one more thumbnail file to that entity.
                	entity = getEntitySearchResult(searchResults,
                    dbc.getIntegerField("EntityTypeID"),
                    dbc.getIntegerField("EntityID"));
                	if(entity != null){
						file = new ImageFile();
						file.imageID = dbc.getLongField("MediaID");
						file.imageSize = new Dimension(dbc.getIntegerField("ThumbWidth"), dbc.getIntegerField("ThumbHeight"));
						file.resolution = dbc.getIntegerField("ResolutionSize");
						file.URL = getMediaUrl(dbc);
						file.format = ImageFile.getFormatTypeToInt(dbc.getFieldByName("Format"));
						file.mediaType = dbc.getIntegerField("MediaType");

						entity.addThumbnailFile(file);
                	}

                	dbc.next();
                }


       		} catch (Exception e) {
            	debugOut("Exception in setEsrMediaFiles():\n" + InsightUtilities.getStackTrace(e));
        	}

        	dbc.close();

        }//end of check if searchResults was null or not

    } // End getEsrMediaFiles().


} // End MedeConnector.
