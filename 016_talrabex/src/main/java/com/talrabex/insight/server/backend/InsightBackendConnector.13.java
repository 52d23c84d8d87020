package com.talrabex.insight.server.backend;

import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.FieldCriterion;
import com.talrabex.insight.server.FieldMapping;
import com.talrabex.insight.server.InsightDataAnchor;
import com.talrabex.insight.server.InsightSmartClientResults;
import com.talrabex.insight.server.InsightSmartServicer;
import com.talrabex.insight.server.IscrMap;
import java.awt.Dimension;
import java.util.Collections;
import java.util.Locale;
import java.util.Vector;

/**
 * An abstracted interface to the basic database schema.
 */
public class InsightBackendConnector implements InsightBackend
{
    /** Table name for the Image to Group map table. */
    public String IG_TABLE_GROUP_IMAGE_MAP = "GroupImageMap";

    /** Table name for the Group table. */
    public String IG_TABLE_GROUPS = "Groups";

    /** Table name for the Image Files table. */
    public String IG_TABLE_IMAGE_FILES = "ImageFiles";

    /** Table name for the LPS table. */
    public String IG_TABLE_LPS = "LPS";

    /** Table name for the Object to Image map table. */
    public String IG_TABLE_OBJECT_IMAGE_MAP = "ObjectImageMap";

    /** Table name for the Objects table. */
    public String IG_TABLE_OBJECTS = "Objects";

    /** Table name for the Profiles table. */
    public String IG_TABLE_PROFILE = "Profile";

    /** Table name for the SPS table. */
    public String IG_TABLE_SPS = "SPS";

    /** The names of the fields for each record we're fetching. */
    protected String[] fields;

    /** The names of the fields to sort on. */
    protected String[] sortFields = new String[1];

    /** The thumbnail size that the client has requested. */
    protected int requestedThumbnailSize = 0;

    /** Group id used when a query is not given one. */
    protected int groupID = 0;

    /** Whether or not to use DISTINCT keyword on select statements. */
    protected boolean useDistinctKeyword = true;

    /** Actual string to use for the DISTINCT keyword. */
    protected String distinctKeyword = "DISTINCT";

    /** To determine what locale to return strings with. */
    protected Locale collectionLocale = DEFAULT_LOCALE;

    /**
    * Used by searching operations.
    */
    protected DatabaseConnector searchDatabaseConnector = null;

    /**
     * Rows counted by the latest performThumbnailQuery, including rows skipped before start and
     * rows counted after the page.
     */
    protected int totalRecords = 0;

    /**
     * Returns the field with the given name in the given template.
     */
    public Field getField(String fieldDisplayName, Integer templateID)
    {
        // If no row matches, this default Field is returned.
        Field field = new Field();
        DatabaseConnector databaseConnector = getDatabaseConnector();

        try
        {
            debugOut("in getField(" + fieldDisplayName + ").");

            SqlQueryGenerator sqlGen = getQueryGenerator();
            sqlGen.addTable("IRFIELDS", null, "*");
            sqlGen.addJoin("IRFIELDS", "ISENTITYFIELDS", "FieldID", 0);
            sqlGen.addJoin("ISENTITYFIELDS", "ISTEMPLATEENTITYTYPEMAP", "EntityTypeID", 0);
            sqlGen.appendToWhere("ISTEMPLATEENTITYTYPEMAP.TemplateID = " + templateID);
            sqlGen.appendToWhere("IRFIELDS.FieldName = " + prepStringForQuery(fieldDisplayName));
            databaseConnector.setQuery(sqlGen.getQuery());
            databaseConnector.runQuery();

            // Only the first matching row is used.
            if (databaseConnector.more())
            {
                field.fieldID = databaseConnector.getIntegerFieldByName( "FieldId" );
                field.fieldName = databaseConnector.getFieldByName( "FieldName" );
                field.fieldDisplayName = field.fieldName;
                field.fieldDisplayOrder = databaseConnector.getIntegerField( "DisplayOrder" );
                field.tableName = databaseConnector.getFieldByName( "TableName" );
                field.stringType = databaseConnector.getIntegerFieldByName( "LongString" );
                field.pickable = databaseConnector.getIntegerFieldByName( "SearchPick" ) == 1;
                field.vocabulary = databaseConnector.getIntegerFieldByName( "VocabField" ) == 1;
                field.multiValue = databaseConnector.getIntegerFieldByName( "MultiValue" ) == 1;

                // The following columns are optional; missing ones are skipped.
                try
                {
                    field.date = databaseConnector.getIntegerFieldByName( "IsDate" ) == 1;
                }
                catch(Exception exc)
                {
                }

                try
                {
                    // Only a number format failure is absorbed here. Any other exception from this
                    // column reaches the outer catch and empties the whole field.
                    field.fieldType = Integer.parseInt(databaseConnector.getFieldByName( "FieldType" ));
                }
                catch(NumberFormatException e)
                {
                    field.fieldType = 0;
                }

                try
                {
                    field.keywordSearchable = databaseConnector.getIntegerFieldByName( "Indexed" ) == 1;
                }
                catch(Exception exc)
                {
                }

                try
                {
                    field.hierarchyMode = databaseConnector.getIntegerFieldByName( "Lexicon" );
                }
                catch(Exception exc)
                {
                }

                try
                {
                    // HierarchyMode overwrites whatever Lexicon set. When HierarchyMode is
                    // missing, the mode falls back to HIERARCHY_MODE_NONE.
                    field.hierarchyMode = databaseConnector.getIntegerFieldByName( "HierarchyMode" );
                }
                catch(Exception exc)
                {
                    field.hierarchyMode = Field.HIERARCHY_MODE_NONE;
                }

                // A hierarchy name is only read when a hierarchy mode is set.
                if (field.hierarchyMode > Field.HIERARCHY_MODE_NONE)
                {
                    try
                    {
                        field.hierarchyName = databaseConnector.getFieldByName( "HierarchyName" );
                    }
                    catch(Exception exc)
                    {
                    }
                }

                // hierarchyName is never returned as null.
                if (field.hierarchyName == null)
                    field.hierarchyName = "";
            }
        }
        catch (Exception exc)
        {
            // Any failure not caught above throws away the partly filled field. Callers get a
            // fresh empty Field, never an exception.
            debugOut("Exception in getField(): " + exc);
            field = new Field();
        }

        // This is reached on both the success and the failure path, so the connector is always
        // closed.
        databaseConnector.close();
        return field;
    }

    /**
     * Returns a single field mapping for a given field display name.
     *
     * @return a <code>FieldMapping</code> object.
     */
    public FieldMapping getFieldMapping(String fieldDisplayName, Integer templateID)
    {
        Field field = getField(fieldDisplayName, templateID);

        return getFieldMapping(field);
    }

    /**
     * Convenience method that returns the field mapping that has the passed in field as it's final field.
     *
     * @return a <code>FieldMapping</code> object.
     */
    public FieldMapping getFieldMapping(Field field)
    {
        // When the lookup failed, this mapping is built from an empty Field.
        FieldMapping fm = new FieldMapping(field.fieldName, field.fieldDisplayName, field.fieldID, field.fieldType);

        //set up the real field
        fm.addFinalField(field);

        return fm;
    }

    /**
     * Returns a set of field mappings for an array of field display names.
     *
     * @return a <code>FieldMapping[]</code> object.
     */
    public FieldMapping[] getFieldMappings(String[] fieldDisplayNames, Integer templateID)
    {
        FieldMapping[] toReturn = null;

        // A null name array yields an empty array, not null.
        if (fieldDisplayNames == null)
        {
            toReturn = new FieldMapping[0];
        }
        else
        {
            toReturn = new FieldMapping[fieldDisplayNames.length];

            for (int i = 0; i < fieldDisplayNames.length; i++)
            {
                // Each name costs its own database query.
                toReturn[i] = getFieldMapping(fieldDisplayNames[i], templateID);
            }
        }

        return toReturn;
    }


    /**
     * The thumbnail query function that is called from the main thumbnail servlet.
     * This function will handle an array of field mapping names that contain criterions.
     *
     * @param groupID                       id of the group of images to search in.
     * @param thumbFieldDisplayNames        The field OF THE MAPPING that is associated with it to retrieve.
     * @param sortFieldDisplayNames         The field OF THE MAPPING that is associated with it to sort on.
     * @param searchCriteria                Either a string array for a keyword search, or a FieldCriterion[] array for a Boolean query.
     * @param freeTextSearch                true if this is a free text search.
     * @param thumbnailSize                 which size thumbnail to return.
     * @param profileID                     Profile ID to distinguish several end user groups.
     * @param userCollection                the collection id.
     * @param singleSortMode                if true, only the records from start to start + length are returned and the rest are counted.
     * @param start                         first record to return in result set.
     * @param length                        max number of records to return.
     * @param uniqueCollectionID            collection whose template the field names are looked up in.
     */
    public Vector doBrowserInsightThumbnailQuery(int groupID, String[] thumbFieldDisplayNames,
                                          String[] sortFieldDisplayNames, Object[] searchCriteria, boolean freeTextSearch, int thumbnailSize,
                                          int profileID, int userCollection, boolean singleSortMode, int start, int length,
                                          Integer uniqueCollectionID)
    {
        debugFile("in doBrowserInsightThumbnailQuery().", 2);

        Integer templateID = getCollectionTemplateID(uniqueCollectionID);
        FieldMapping[] thumbFields = getFieldMappings(thumbFieldDisplayNames, templateID);
        FieldMapping[] sortFields = getFieldMappings(sortFieldDisplayNames, templateID);

        //for debugging purposes
        debugFile("freeTextSearch: "+freeTextSearch, 2);

        // Criteria are only remapped for boolean searches; free text terms are plain strings.
        if( (!freeTextSearch) && (searchCriteria != null) )
        {
            FieldCriterion fc = null;

            for( int i = 0; i < searchCriteria.length; i++ )
            {
                // String entries are skipped; only FieldCriterion entries carry a field to map.
                if( !(searchCriteria[i] instanceof String) )
                {
                    fc = (FieldCriterion)searchCriteria[i];
                    debugFile("fc.field: "+fc.field, 2);
                    debugFile("fc.field.fieldDisplayName: "+fc.field.fieldDisplayName, 2);
                    // The mapping is found by the criterion's field name within the collection's
                    // template.
                    fc.fieldMapping = getFieldMapping(fc.field.fieldName, templateID);
                    // Clearing the field leaves the mapping as the only field reference the
                    // criterion carries.
                    fc.field = null;
                }
            }
        }

        // Browser queries carry no IscrMap.
        return performThumbnailQuery(groupID, thumbFields, sortFields, searchCriteria, freeTextSearch,
                                     thumbnailSize, profileID, userCollection, singleSortMode, start, length, null, true);
    }

    public Vector performThumbnailQuery(int groupID, FieldMapping[] thumbFields, FieldMapping[] sortFields,
                                        Object[] searchCriteria, boolean freeTextSearch, int thumbnailSize,
                                        int profileID, int userCollection, boolean singleSortMode,
                                        int start, int length, IscrMap iscrMap, boolean isBrowserQuery)
    {
        long time = System.currentTimeMillis();

        // Positions stay aligned with thumbFields. A slot stays null when the mapping or its final
        // field is missing, and those slots are skipped when columns are chosen.
        String[] thumbFieldNames = new String[thumbFields.length];
        Field f = null;
        for( int i = 0; i < thumbFields.length; i++ )
        {
            if( thumbFields[i]!= null )
            {
                f = thumbFields[i].getFinalField();
                if( f != null )
                    thumbFieldNames[i] = f.fieldName;
            }
        }

        String[] sortFieldNames = new String[sortFields.length];
        f = null;
        for( int i = 0; i < sortFields.length; i++ )
        {
            if( sortFields[i] != null )
            {
                f = sortFields[i].getFinalField();
                if( f != null )
                    sortFieldNames[i] = f.fieldName;
            }
        }

        //Now set fields
        setSortFields(sortFieldNames);

        //now thumbnail size
        setThumbnailSize(thumbnailSize);

        // Only -1 means the query ran; any other code leaves results empty.
        int resultCode = -3;
        // searchCriteria must really be a String[] for free text and a FieldCriterion[] otherwise.
        // An Object[] holding the right elements still fails this cast with a ClassCastException.
        if(freeTextSearch)
            resultCode = beginFreeTextThumbnailQuery(groupID, thumbFieldNames, (String[]) searchCriteria, profileID, userCollection);
        else
            resultCode = beginThumbnailQuery(groupID, thumbFieldNames, (FieldCriterion[]) searchCriteria, profileID, userCollection);

        debugOut("Version 2 time for query: " + (System.currentTimeMillis() - time));
        time = System.currentTimeMillis();

        Vector results = new Vector(100);
        if(resultCode == -1)
        {
            int index = 0;
            // totalRecords describes only the latest query.
            totalRecords = 0;

            // In single sort mode, the first start rows are stepped over but still counted. For
            // example, with start 20, length 10 and 100 distinct rows: 20 are skipped, 10 are kept
            // and 70 are counted, so totalRecords ends at 100. Outside single sort mode, every row
            // is returned.
            while(singleSortMode && !endOfList() && (index < start))
            {
                index++;
                totalRecords++;
                nextItem();
            }

            int grabCount = 0;
            InsightSmartClientResults iscr = null;
            // Without single sort mode, length is ignored and every remaining row is read.
            while(!endOfList() && (!singleSortMode || (grabCount < length)))
            {
                iscr = new InsightSmartClientResults();
                iscr.fieldData = new String[thumbFieldNames.length];
                for(int field=0; field<thumbFieldNames.length; field++)
                {
                    iscr.fieldData[field] = InsightDataAnchor.getPlainText( getText(field) );
                    // Longer values are cut to MAXIMUM_THUMBNAIL_FIELD_LENGTH characters.
                    if(iscr.fieldData[field] != null && iscr.fieldData[field].length() > InsightSmartServicer.MAXIMUM_THUMBNAIL_FIELD_LENGTH)
                        iscr.fieldData[field] = iscr.fieldData[field].substring(0, InsightSmartServicer.MAXIMUM_THUMBNAIL_FIELD_LENGTH);
                }

                // Do this here so we don't have to call getSortText() twice.
                iscr.sortString = "";
                if( sortFieldNames != null )
                {
                    for( int sort = 0; sort < sortFieldNames.length; sort++ )
                    {
                        // The converted values of all sort fields are joined in sort field order
                        // into one string.
                        iscr.sortString +=
                            TrinityConnector.convertSortValue( getSortText( sort ) );
                    }
                }
                iscr.thumbnailURL = getThumbnail();
                iscr.imageID = getImageID();
                iscr.objectID = getObjectID();
                iscr.mediaType = getMediaType();
                iscr.thumbDimension = new Dimension(getImageWidth(), getImageHeight());
                iscr.hasMviSeries = hasMviSeries();
                iscr.hasMpdSeries = hasMpdSeries();
                iscr.iscrLocale = collectionLocale;
                iscr.absoluteOrder = getAbsoluteOrder();

                // Rows equal to one already collected are dropped and count toward neither length
                // nor totalRecords, so a page can consume more than length rows of the result set.
                // Rows skipped before start are never compared, so they are always counted.
                if(! results.contains(iscr))
                {
                    results.addElement(iscr);
                    grabCount++;
                    totalRecords++;
                }

                nextItem();
            }
            // Just get a count of the rest.
            while(singleSortMode && !endOfList())
            {
                totalRecords++;
                nextItem();
            }

            debugOut("Version 2 time for creating ISCR results: " + (System.currentTimeMillis() - time));
        }
        else
            debugOut("cannot open group.  Error code = " + resultCode + ", wanted " + -1);

        // The search connector is closed whether or not the query succeeded.
        closeSearchDBConnector();

        // Results come back in their natural sort order, not in the SQL ORDER BY order. In single
        // sort mode only the page itself is sorted.
        Collections.sort(results);
        return results;
    }

    /**
     * Function which queries according to a given set of mappable fields
     * and free text search aspects, and only returns records which contain the
     * necessary fields to make the thumbnail.
     *
     * @param groupID The group id to limit this thumbnail search to
     * @param theFields an array of Strings containing field names
     * @param freeText An Array of Strings containing the viewable text to search for
     *
     * @return -1 on success
     */
    public int beginFreeTextThumbnailQuery ( int groupID, String [] theFields, String[] freeText )
    {
        // The default ids of 1 are non-negative, so these overloads always include the profile and
        // collection join.
        return beginFreeTextThumbnailQuery(groupID, theFields, freeText, 1, 1);
    }
    public int beginFreeTextThumbnailQuery ( int groupID, String [] theFields, String[] freeText, int profileID, int collectionID )
    {
        try
        {
            //clone our fields
            fields = (String[]) theFields.clone();
            // This works on the copied fields, so it must follow the clone.
            underscoreFields();

            // Only one search cursor is kept open; a previous result set is closed before it is
            // replaced.
            if (searchDatabaseConnector != null)
                searchDatabaseConnector.close();

            searchDatabaseConnector = getDatabaseConnector();

            SqlQueryGenerator queryGenerator = getQueryGenerator();

            // Rows are ordered by AbsoluteOrder first, then by the sort fields from setSortFields,
            // then by ImageID, MviSeries and MpdSeries. If createOrderBy returns "X", this reads
            // "GroupImageMap.AbsoluteOrder, X, GroupImageMap.ImageID, GroupImageMap.MviSeries,
            // GroupImageMap.MpdSeries".
            String orderBy = createOrderBy(sortFields);
            String tmpOrderBy = IG_TABLE_GROUP_IMAGE_MAP + ".AbsoluteOrder, ";

            if (orderBy.length() > 0)
                orderBy = tmpOrderBy + orderBy + ", ";
            else
                orderBy = tmpOrderBy;

            orderBy = orderBy + IG_TABLE_GROUP_IMAGE_MAP + ".ImageID, " + IG_TABLE_GROUP_IMAGE_MAP + ".MviSeries, " + IG_TABLE_GROUP_IMAGE_MAP + ".MpdSeries";

            queryGenerator.setOrderBy(orderBy);

            String where = "";

            //first do our free text 'criteria'
            String keywordClause = createKeywordClause(freeText, IG_TABLE_OBJECTS);
            // An empty keyword clause adds no condition, so the search is limited only by
            // resolution, group and profile.
            if (keywordClause.length() > 0)
                where += "(" + keywordClause + ") AND ";

            // Make sure that we're only returning the resolutions that we want.
            where += "(" + IG_TABLE_IMAGE_FILES + ".ResolutionSize = " + requestedThumbnailSize + ")";

            // Limit the results to the images of the (virtual) group; added last.
            where += " AND " + constructVirtualGroupQuery(IG_TABLE_GROUPS, groupID);

            queryGenerator.appendToWhere(where);

            // Select the sort and display fields from the objects table.
            SqlTable objectsTable = new SqlTable(IG_TABLE_OBJECTS);

            String f=null;
            // Null entries stand for mappings with no final field; they are skipped so no empty
            // column is selected.
            for( int i = 0; i < sortFields.length; i++ )
            {
                f = sortFields[i];
                if( f != null )
                    objectsTable.addColumnSelection(f);
            }

            f=null;
            for( int i = 0; i < fields.length; i++ )
            {
                f = fields[i];
                if( f != null )
                    objectsTable.addColumnSelection(f);
            }

            // ObjectID is always selected, even when no display or sort field is given.
            objectsTable.addColumnSelection("ObjectID");
            if (useDistinctKeyword) queryGenerator.setDistinctKeyword(distinctKeyword);
            queryGenerator.addTable(objectsTable);
            queryGenerator.addTable(IG_TABLE_IMAGE_FILES, null, new String[]{"ImageID", "FileName", "MediaType", "Width AS ThumbWidth", "Height AS ThumbHeight"});
            queryGenerator.addTable(IG_TABLE_GROUP_IMAGE_MAP, null, "*");
            queryGenerator.addTable(IG_TABLE_GROUPS, null, new String[0]);
            queryGenerator.addTable(IG_TABLE_OBJECT_IMAGE_MAP, null, new String[0]);

            queryGenerator.addJoin(IG_TABLE_GROUPS, IG_TABLE_GROUP_IMAGE_MAP, new String[] {"GroupID"}, 0);
            queryGenerator.addJoin(IG_TABLE_GROUP_IMAGE_MAP, IG_TABLE_OBJECT_IMAGE_MAP, new String[] {"ImageID"}, 0);
            queryGenerator.addJoin(IG_TABLE_GROUP_IMAGE_MAP, IG_TABLE_IMAGE_FILES, new String[] {"ImageID"}, 0);
            queryGenerator.addJoin(IG_TABLE_OBJECT_IMAGE_MAP, IG_TABLE_OBJECTS, new String[] {"ObjectID"}, 0);

            boolean includeSps = false;

            // In profile mode, join the path server tables and limit to the given profile and collection.
            if ((profileID >= 0) || (collectionID >= 0))
                includeSps = true;

            if (includeSps)
            {
                queryGenerator.addTable(IG_TABLE_LPS, null, "LPS");
                queryGenerator.addTable(IG_TABLE_SPS, null, "URL");
                queryGenerator.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_LPS, new String[] {"LPSid"}, 0);
                queryGenerator.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_SPS, new String[] {"ResolutionSize", "Format", "MediaType"}, 0);
                queryGenerator.addJoin(IG_TABLE_SPS, IG_TABLE_PROFILE, new String[] {"SPSNum"}, 0);

                where = IG_TABLE_PROFILE + ".ProfileId = " + profileID + " AND " +
                    IG_TABLE_PROFILE + ".CollectionId = " + collectionID;

                queryGenerator.appendToWhere(where);
            }

            searchDatabaseConnector.setQuery(queryGenerator.getQuery());

            debugOut( "Free text thunbnail query:\n" + searchDatabaseConnector.getQuery() );

            searchDatabaseConnector.runQuery();

            if ( searchDatabaseConnector.more() )
                debugOut( "at least one record matches." );

            // Success is the only returned code; failures escape as thrown exceptions, not as a
            // code.
            return -1;
        }
        catch (Throwable undeclared$)
        {
            // Every Throwable, checked ones included, leaves this method.
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Function which queries according to a given group and a given set of mappable fields
     * and searchCriteria, and only returns records which contain the
     * necessary fields to make the thumbnail.
     *
     * @param theGroupID The group id to limit this thumbnail search to
     * @param theFields an array of Strings containing field names
     *
     * @return -1 on success
     */
    public int beginThumbnailQuery (int theGroupID, String [] theFields )
    {
        return beginThumbnailQuery(theGroupID, theFields, null);
    }

    /**
     * Function which queries according to the groupID specified in query creation and a given set of mappable fields
     * and searchCriteria, and only returns records which contain the
     * necessary fields to make the thumbnail.
     *
     * @param theFields an array of Strings containing field names
     *
     * @return -1 on success
     */
    public int beginThumbnailQuery (String [] theFields )
    {
        return beginThumbnailQuery(groupID, theFields, null);
    }

    /**
     * Function which queries according to a given group and a given set of mappable fields
     * and searchCriteria, and only returns records which contain the
     * necessary fields to make the thumbnail.
     *
     * @param groupID The group id to limit this thumbnail search to
     * @param theFields an array of Strings containing field names
     * @param searchCriteria The FieldCriterion[] to use for the search
     *
     * @return -1 on success
     */
    public int beginThumbnailQuery (int groupID, String [] theFields, FieldCriterion[] searchCriteria )
    {
        // The default ids of 1 turn on the profile and collection join.
        return beginThumbnailQuery(groupID, theFields, searchCriteria, 1, 1);
    }
    public int beginThumbnailQuery (int groupID, String [] theFields,
                                    int profileID, int collectionID)
    {
        return beginThumbnailQuery(groupID, theFields, null, profileID, collectionID);
    }
    public int beginThumbnailQuery (int groupID, String [] theFields,
                                    FieldCriterion[] searchCriteria,
                                    int profileID, int collectionID)
    {
        try
        {
            //clone our fields
            fields = (String[]) theFields.clone();
            underscoreFields();

            // Only one search cursor is kept open; a previous result set is closed before it is
            // replaced.
            if (searchDatabaseConnector != null)
                searchDatabaseConnector.close();

            searchDatabaseConnector = getDatabaseConnector();

            SqlQueryGenerator queryGenerator = getQueryGenerator();

            // The ordering matches beginFreeTextThumbnailQuery: AbsoluteOrder, then the sort
            // fields, then the image and series columns.
            String orderBy = createOrderBy(sortFields);
            String tmpOrderBy = IG_TABLE_GROUP_IMAGE_MAP + ".AbsoluteOrder, ";

            if (orderBy.length() > 0) orderBy = tmpOrderBy + orderBy + ", ";
            else orderBy = tmpOrderBy;

            orderBy = orderBy + IG_TABLE_GROUP_IMAGE_MAP + ".ImageID, " + IG_TABLE_GROUP_IMAGE_MAP + ".MviSeries, " + IG_TABLE_GROUP_IMAGE_MAP + ".MpdSeries";

            queryGenerator.setOrderBy(orderBy);

            String where = "";

            //first if there's a criteria string, execute this
            boolean criteriaAdded = false;
            if ((searchCriteria != null) && (searchCriteria.length > 0))
            {
                // criteriaString may come back empty even when criteria are present.
                String criteriaString = createCriteriaClause(searchCriteria);

                debugOut("Criteria string: " + criteriaString);

                if (criteriaString.length() > 0)
                {
                    where += "(" + criteriaString + ") AND ";
                    criteriaAdded = true;
                }
            }

            // Make sure that we're only returning the resolutions that we want.
            where += "(" + IG_TABLE_IMAGE_FILES + ".ResolutionSize = " + requestedThumbnailSize + ")";

            // Limit the results to the images of the (virtual) group; added last.
            where += " AND " + constructVirtualGroupQuery(IG_TABLE_GROUPS, groupID);

            queryGenerator.appendToWhere(where);

            // Select the sort and display fields from the objects table.
            SqlTable objectsTable = new SqlTable(IG_TABLE_OBJECTS);

            String f=null;
            for( int i = 0; i < sortFields.length; i++ )
            {
                f = sortFields[i];
                if( f != null )
                    objectsTable.addColumnSelection(f);
            }

            f=null;
            for( int i = 0; i < fields.length; i++ )
            {
                f = fields[i];
                if( f != null )
                    objectsTable.addColumnSelection(f);
            }

            objectsTable.addColumnSelection("ObjectID");
            if (useDistinctKeyword) queryGenerator.setDistinctKeyword(distinctKeyword);
            queryGenerator.addTable(objectsTable);
            queryGenerator.addTable(IG_TABLE_IMAGE_FILES, null, new String[]{"ImageID", "FileName", "MediaType", "Width AS ThumbWidth", "Height AS ThumbHeight"});
            queryGenerator.addTable(IG_TABLE_GROUP_IMAGE_MAP, null, "*");
            queryGenerator.addTable(IG_TABLE_GROUPS, null, new String[0]);
            queryGenerator.addTable(IG_TABLE_OBJECT_IMAGE_MAP, null, new String[0]);

            queryGenerator.addJoin(IG_TABLE_GROUPS, IG_TABLE_GROUP_IMAGE_MAP, new String[] {"GroupID"}, 0);
            queryGenerator.addJoin(IG_TABLE_GROUP_IMAGE_MAP, IG_TABLE_OBJECT_IMAGE_MAP, new String[] {"ImageID"}, 0);
            queryGenerator.addJoin(IG_TABLE_GROUP_IMAGE_MAP, IG_TABLE_IMAGE_FILES, new String[] {"ImageID"}, 0);
            queryGenerator.addJoin(IG_TABLE_OBJECT_IMAGE_MAP, IG_TABLE_OBJECTS, new String[] {"ObjectID"}, 0);

            boolean includeSps = false;

            // In profile mode, join the path server tables and limit to the given profile and collection.
            if ((profileID >= 0) || (collectionID >= 0))
                includeSps = true;

            if (includeSps)
            {
                queryGenerator.addTable(IG_TABLE_LPS, null, "LPS");
                queryGenerator.addTable(IG_TABLE_SPS, null, "URL");
                queryGenerator.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_LPS, new String[] {"LPSid"}, 0);
                queryGenerator.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_SPS, new String[] {"ResolutionSize", "Format", "MediaType"}, 0);
                queryGenerator.addJoin(IG_TABLE_SPS, IG_TABLE_PROFILE, new String[] {"SPSNum"}, 0);

                where = IG_TABLE_PROFILE + ".ProfileId = " + profileID + " AND " +
                        IG_TABLE_PROFILE + ".CollectionId = " + collectionID;

                queryGenerator.appendToWhere(where);
            }

            // When criteria were supplied but createCriteriaClause gave an empty clause, the query
            // is never set or run, so the search does not fall back to the whole group. The method
            // still returns -1.
            if( criteriaAdded || (searchCriteria == null) || (searchCriteria.length == 0) )
            {
                searchDatabaseConnector.setQuery(queryGenerator.getQuery());

                debugOut( "Thumbnail query:\n" + searchDatabaseConnector.getQuery() );

                searchDatabaseConnector.runQuery();

                if ( searchDatabaseConnector.more() )
                    debugOut( "at least one record matches." );
                else
                    debugOut( "no matching records found." );
            }

            return -1;
        }
        catch (Throwable undeclared$)
        {
            throw rethrow$(undeclared$);
        }
    }


    /**
     * Method which moves the database connector back to the first item in a known (query) set of values
     * Returns -1 if successful, -3 otherwise.
     *
     * @pre must be called after the perform (query) method;
     * @post the next call to getText() will be referring to the first item in the database.
     */
    public int firstItem()
    {
        try
        {
            // A missing connector throws here too, so calling this before a query returns -3.
            searchDatabaseConnector.first();
        }
        catch (Exception e)
        {
            return -3;
        }

        return -1;
    }

    /**
     * Method which moves the connector to the next item in a known (query) set of values
     * Returns -1 if successful, -3 otherwise.
     *
     * @pre must be called after the perform (query) method;
     */
    public int nextItem()
    {
        try
        {
            // A missing connector throws here too, so calling this before a query returns -3.
            searchDatabaseConnector.next();
        }
        catch (Exception e)
        {
            return -3;
        }

        return -1;
    }

}
