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

public class InsightBackendConnector
  implements InsightBackend
{
  //-----
  //--TABLE NAMES
  //-----

  public String IG_TABLE_GROUP_IMAGE_MAP = "GroupImageMap";
  public String IG_TABLE_GROUPS = "Groups";
  public String IG_TABLE_IMAGE_FILES = "ImageFiles";
  public String IG_TABLE_LPS = "LPS";
  public String IG_TABLE_OBJECT_IMAGE_MAP = "ObjectImageMap";
  public String IG_TABLE_OBJECTS = "Objects";
  public String IG_TABLE_PROFILE = "Profile";
  public String IG_TABLE_SPS = "SPS";

  //-----
  //--MEMBER VARIABLES
  //-----

  /** The search fields currently being used. */
  protected String[] fields;

  /** The sort fields currently being used. */
  protected String[] sortFields = new String[1];

  /** The requested thumbnail size of the images. */
  protected int requestedThumbnailSize = 0;

  /** The group ID currently being used. */
  protected int groupID = 0;

  /**
   * A flag that determines whether the generated query will use
   * distinctKeyword or not.
   */
  protected boolean useDistinctKeyword = true;

  /**
   * The keyword that is prepended to the results of the SELECT statement
   * in the generated SQL queries.  Refer to documentation for
   * the SqlQueryGenerator for more information.
   */
  protected String distinctKeyword = "DISTINCT";

  /** The locale of the current collection. */
  protected Locale collectionLocale = DEFAULT_LOCALE;

  /** The currently-open database connection to search data. */
  protected DatabaseConnector searchDatabaseConnector = null;
  
  
  /** The number of matching records for the current query. */
  protected int totalRecords = 0;

  /**
   * The single point of control for getting field information from the
   * database.  Will perform the actual search query to retrieve the information
   * about the requested field from the database.
   *
   * @param fieldDisplayName The display name of the requested field.
   * @param templateID The template ID of the requested field.
   * @return A complete field object.  If an error occurs it will return an empty Field object.
   */
  public Field getField(String fieldDisplayName, Integer templateID)
  {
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

      if(databaseConnector.more())
      {
          field.fieldID = databaseConnector.getIntegerFieldByName("FieldId");
          field.fieldName = databaseConnector.getFieldByName("FieldName");
          field.fieldDisplayName = field.fieldName;
          field.fieldDisplayOrder = databaseConnector.getIntegerField("DisplayOrder");
          field.tableName = databaseConnector.getFieldByName("TableName");

          field.stringType            = databaseConnector.getIntegerFieldByName("LongString");
          field.pickable              = databaseConnector.getIntegerFieldByName("SearchPick") == 1;
          field.vocabulary            = databaseConnector.getIntegerFieldByName("VocabField") == 1;
          field.multiValue            = databaseConnector.getIntegerFieldByName("MultiValue") == 1;
          try{
            field.date                  = databaseConnector.getIntegerFieldByName("IsDate") == 1;
          }
          catch(Exception exc){}

          try
          {
            field.fieldType             = Integer.parseInt(databaseConnector.getFieldByName("FieldType"));
          }
          catch(NumberFormatException nfe)
          {
            field.fieldType             = 0;
          }

          try{
            field.keywordSearchable     = databaseConnector.getIntegerFieldByName("Indexed") == 1;
          }
          catch(Exception exc){}

          //get hierarchy mode (from the Lexicon or the HierarchyMode column)
          try
          {
            field.hierarchyMode       = databaseConnector.getIntegerFieldByName("Lexicon");
          }
          catch(Exception exc){}

          try
          {
            field.hierarchyMode       = databaseConnector.getIntegerFieldByName("HierarchyMode");
          }
          catch(Exception exc)
          {
           field.hierarchyMode        = Field.HIERARCHY_MODE_NONE;
          }

          if(field.hierarchyMode > Field.HIERARCHY_MODE_NONE)
          {
            try
            {
              field.hierarchyName     = databaseConnector.getFieldByName("HierarchyName");
            }
            catch(Exception exc){}
          }

          if(field.hierarchyName == null)
          {
            field.hierarchyName       = "";
          }



      }
    }
    catch(Exception exc)
    {
      debugOut("Exception in getField(): " + exc);
      field = new Field();
    }

    databaseConnector.close();

    return field;
  }


  /**
   * Call the getField() method to perform the database query for the field
   *  information, then creates and returns a complete FieldMapping object
   *  based off the returned Field.
   *
   * @param fieldDisplayName The display name of the requested field.
   * @param templateID The template ID of the requested field.
   * @return A complete FieldMapping object.  If an error occurs it will return
   * an empty FieldMapping object.
   */
  public FieldMapping getFieldMapping(String fieldDisplayName, Integer templateID)
  {
    Field field = getField(fieldDisplayName, templateID);
    return getFieldMapping(field);
  }


  /**
   * Converts a Field into a FieldMapping that holds the Field as its
   *  final field.
   *
   * @param field A Field object to use to create the FieldMapping.
   * @return A FieldMapping object containing the final field of the passed Field object.
   */
  public FieldMapping getFieldMapping(Field field)
  {
    FieldMapping fm =
      new FieldMapping(field.fieldName,field.fieldDisplayName,field.fieldID,field.fieldType);

    fm.addFinalField(field);

    return fm;
  }


  /**
   * Acts as an array wrapper for the getFieldMapping() method, returning an array of
   *  FieldMapping objects corresponding to the array of passed field names.
   *
   * @param fieldDisplayNames The display name of the fields to create mappings for.
   * @param templateID The template ID of the requested fields.
   * @return An array of FieldMapping objects for each passed display name.  If no
   *  display names are passed, it will return an empty array.
   */
  public FieldMapping[] getFieldMappings(String[] fieldDisplayNames, Integer templateID)
  {
    FieldMapping[] toReturn = null;

    if(fieldDisplayNames == null)
    {
      toReturn = new FieldMapping[0];
    }
    else
    {
      toReturn = new FieldMapping[fieldDisplayNames.length];
      for(int i=0; i<fieldDisplayNames.length; i++)
      {
        toReturn[i] = getFieldMapping(fieldDisplayNames[i], templateID);
      }
    }

    return toReturn;
  }

  /**
   * Resolves the field names against the collection's template and runs
   *  the thumbnail query.
   */
  public java.util.Vector doBrowserInsightThumbnailQuery(int groupID, String[] thumbFieldNames,
                                                  		   String[] sortFieldNames,
                                                    		 Object[] criteria,
                                                  		   boolean freeTextSearch,
                                                         int thumbnailSize,
                                                  		   int profileID,
                                                  		   int userCollection,
                                                         boolean singleSortMode,
                                                  		   int start,
                                                  		   int length,
                                                  		   Integer uniqueCollectionID)
  {
  	debugFile("in doBrowserInsightThumbnailQuery().", 2);
    Integer templateID = getCollectionTemplateID(uniqueCollectionID);

  	FieldMapping[] thumbFields = getFieldMappings(thumbFieldNames, templateID);
  	FieldMapping[] sortFields = getFieldMappings(sortFieldNames, templateID);

  	debugFile("freeTextSearch: " + freeTextSearch, 2);

  	if(!freeTextSearch && criteria != null)
  	{
  		FieldCriterion fc = null;
  		for(int i=0; i<criteria.length; i++)
  		{
  			if(!(criteria[i] instanceof String))
  			{
  				fc = (FieldCriterion)criteria[i];

  				debugFile("fc.field: " + fc.field, 2);
          debugFile("fc.field.fieldDisplayName: " + fc.field.fieldDisplayName, 2);
  				fc.fieldMapping = getFieldMapping(fc.field.fieldName, templateID);
  				fc.field = null;
  			}
  		}
    }
  	return performThumbnailQuery(groupID, thumbFields, sortFields, criteria,
                                 freeTextSearch, thumbnailSize, profileID,
                                 userCollection, singleSortMode, start, length,
                                 null, true);
  }

  /**
   * Runs the thumbnail query and builds the sorted list of unique results.
   */
  public Vector performThumbnailQuery(int groupID, FieldMapping[] thumbFields,
                                                  			FieldMapping[] sortFields,
                                                  			Object[] criteria,
                                                  			boolean freeTextSearch,
                                                        int thumbnailSize,
                                                  			int profileID,
                                                  			int userCollection,
                                                  			boolean singleSortMode,
                                                  			int start,
                                                  			int length,
                                                  			IscrMap iscrMap,
                                                  			boolean isBrowserQuery)
  {
    long time = System.currentTimeMillis();
    String[] thumbFieldNames = new String[thumbFields.length];
    Field f = null;
    for(int i=0; i<thumbFields.length; i++)
    {
      if(thumbFields[i] != null)
      {
        f = thumbFields[i].getFinalField();
        if(f != null)
        {
          thumbFieldNames[i] = f.fieldName;
        }
      }
    }

    String[] sortFieldNames = new String[sortFields.length];
    f = null;
    for(int i=0; i<sortFields.length; i++)
    {
      if(sortFields[i] != null)
      {
        f = sortFields[i].getFinalField();
        if(f != null)
        {
          sortFieldNames[i] = f.fieldName;
        }
      }
    }

    setSortFields(sortFieldNames);
    setThumbnailSize(thumbnailSize);
    
    int resultCode = -3;
    if(freeTextSearch)
    {
      resultCode = beginFreeTextThumbnailQuery(groupID, thumbFieldNames,
                                               (String[])criteria, profileID,
                                               userCollection);
    }
    else
    {
      resultCode = beginThumbnailQuery(groupID, thumbFieldNames,
                                       (FieldCriterion[])criteria, profileID,
                                       userCollection);
    }

    debugOut("Version 2 time for query: " + (System.currentTimeMillis() - time));
    time = System.currentTimeMillis();

    Vector results = new Vector(100);
        
    if (resultCode == -1)
    {
      int index = 0;
      totalRecords = 0;

      // move to the starting page in single sort mode
      while ((singleSortMode) && (! endOfList()) && (index < start))
      {
        index++;
        totalRecords++;
        nextItem();
      }

      InsightSmartClientResults iscr = null;

      // go through the result set and build the results array
      // if the single sort mode flag is on, only iterate length times
      int grabCount = 0;

      while (! endOfList() && ((! singleSortMode) || (grabCount < length)))
      {  	
        iscr = new InsightSmartClientResults();

        iscr.fieldData = new String[thumbFields.length];

        for(int field = 0; field < thumbFields.length; field++)
        {

          iscr.fieldData[field] = getText(field);
          iscr.fieldData[field] = InsightDataAnchor.getPlainText(iscr.fieldData[field]);
          if(iscr.fieldData[field] != null &&
             iscr.fieldData[field].length() > InsightSmartServicer.MAXIMUM_THUMBNAIL_FIELD_LENGTH)
          {
            iscr.fieldData[field] = iscr.fieldData[field].substring(0, InsightSmartServicer.MAXIMUM_THUMBNAIL_FIELD_LENGTH);
          }
        }


        iscr.sortString = "";
        if(sortFieldNames != null)
        {
          for(int sort=0; sort<sortFieldNames.length; sort++)
          {
            iscr.sortString += TrinityConnector.convertSortValue(getSortText(sort));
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

        //only add a unique object
        if(!results.contains(iscr))
        {
	        results.addElement(iscr);
          grabCount++;
	        totalRecords++;
        }

        nextItem();
      }

      // count the rest of the list
      while ((singleSortMode) && (! endOfList()))
      {
        totalRecords++;
        nextItem();
      }

      debugOut("Version 2 time for creating ISCR results: " + (System.currentTimeMillis() - time));
    }
    else
    {
      debugOut("cannot open group.  Error code = " + resultCode + ", wanted " + -1);
    }

    // database connector should only be open while methods in this group
    // are being run
    closeSearchDBConnector();
    Collections.sort(results);

    return results;
  }

  //-----
  //--Free Text Query!
  //-----

  /**
   * Begins a free text thumbnail query with profile ID 1 and collection ID 1.
   *
   * @param groupID The group ID to search.
   * @param theFields An array of fields to search.
   * @param freeText An array of words to search all fields for.
   *
   * @see com.talrabex.insight.server.backend.InsightBackend#beginFreeTextThumbnailQuery(int,String[],String[],int,int)
   */
  @Override
  public int beginFreeTextThumbnailQuery(int groupID, String[] theFields,
  					String[] freeText)
  {
  	return beginFreeTextThumbnailQuery(groupID, theFields, freeText, 1, 1);
  }

  @Override
  public int beginFreeTextThumbnailQuery(int groupID, String[] theFields,
                                  			 String[] freeText,
                                  			 int profileID,
                                  			 int collectionID)
  {
    fields = (String[])theFields.clone();
    underscoreFields();
    if (searchDatabaseConnector != null)
    {
      searchDatabaseConnector.close();
    }
    searchDatabaseConnector = getDatabaseConnector();
    SqlQueryGenerator queryGenerator = getQueryGenerator();

    String sorts = createOrderBy(sortFields);
    String subOrder = IG_TABLE_GROUP_IMAGE_MAP + ".AbsoluteOrder, ";

    if (sorts.length() > 0)
    {
      subOrder += sorts + ", ";
    }
    subOrder += IG_TABLE_GROUP_IMAGE_MAP + ".ImageID, "
              + IG_TABLE_GROUP_IMAGE_MAP + ".MviSeries, "
             	+ IG_TABLE_GROUP_IMAGE_MAP + ".MpdSeries";

    queryGenerator.setOrderBy(subOrder);

    String subWhere = "";

  	// Add on a keyword clause.
    String keywordClause = createKeywordClause(freeText, IG_TABLE_OBJECTS);
    if (keywordClause.length() > 0)
    {
      subWhere += "(" + keywordClause + ") AND ";
    }

    // Restrict the images to the requested thumbnail size.
    subWhere += "(" + IG_TABLE_IMAGE_FILES + ".ResolutionSize = " + requestedThumbnailSize + ")";

    // Add the join on the group table
    subWhere += " AND " + constructVirtualGroupQuery(IG_TABLE_GROUPS, groupID);

 		queryGenerator.appendToWhere(subWhere);

        SqlTable objectsTable = new SqlTable(IG_TABLE_OBJECTS);

        String f = null;
        for (int i = 0; i < sortFields.length; i++) {
            f = sortFields[i];
            if (f != null) objectsTable.addColumnSelection(f);
        }

        f = null;

        for (int i = 0; i < fields.length; i++) {
            f = fields[i];
            if (f != null) objectsTable.addColumnSelection(f);
        }

        objectsTable.addColumnSelection("ObjectID");

    if(useDistinctKeyword)
    {
      queryGenerator.setDistinctKeyword(distinctKeyword);
    }
    // The table to select from
    queryGenerator.addTable(objectsTable);

    queryGenerator.addTable(IG_TABLE_IMAGE_FILES,
                            null,
                   					 new String[]
                   					 {
                   					   "ImageID",
                   					   "FileName",
                   					   "MediaType",
                   					   "Width AS ThumbWidth",
                   					   "Height AS ThumbHeight"
                   					 }
                   					 );

    queryGenerator.addTable(IG_TABLE_GROUP_IMAGE_MAP, null, "*");

    queryGenerator.addTable(IG_TABLE_GROUPS, null, new String[0]);

    queryGenerator.addTable(IG_TABLE_OBJECT_IMAGE_MAP, null, new String[0]);

    queryGenerator.addJoin(IG_TABLE_GROUPS,
                           IG_TABLE_GROUP_IMAGE_MAP,
                           new String[]{"GroupID"},
                           0);

    queryGenerator.addJoin(IG_TABLE_GROUP_IMAGE_MAP,
                           IG_TABLE_OBJECT_IMAGE_MAP,
                           new String[]{"ImageID"},
                           0);

    queryGenerator.addJoin(IG_TABLE_GROUP_IMAGE_MAP,
                           IG_TABLE_IMAGE_FILES,
                           new String[]{"ImageID"},
                           0);

    queryGenerator.addJoin(IG_TABLE_OBJECT_IMAGE_MAP,
                           IG_TABLE_OBJECTS,
                           new String[]{"ObjectID"},
                           0);

    //IF profile is used, add stuff
    boolean includeSps = profileID >= 0 || collectionID >= 0;
    if(includeSps)
    {
      //profile join
      queryGenerator.addTable(IG_TABLE_LPS,
                              null,
                     					"LPS");

      queryGenerator.addTable(IG_TABLE_SPS,
                              null,
                     					"URL");

      queryGenerator.addJoin(IG_TABLE_IMAGE_FILES,
                             IG_TABLE_LPS,
                             new String[]{"LPSid"},
                             0);

      queryGenerator.addJoin(IG_TABLE_IMAGE_FILES,
                             IG_TABLE_SPS,
                             new String[]{"ResolutionSize", "Format", "MediaType"},
                             0);

			queryGenerator.addJoin(IG_TABLE_SPS,
														 IG_TABLE_PROFILE,
														 new String[]{"SPSNum"},
														 0);

			queryGenerator.appendToWhere(IG_TABLE_PROFILE + ".ProfileId = " + profileID
			                             + " AND " + IG_TABLE_PROFILE + ".CollectionId = " + collectionID);
    }

    searchDatabaseConnector.setQuery(queryGenerator.getQuery());

    debugOut("Free text thunbnail query:\n" + searchDatabaseConnector.getQuery());
    searchDatabaseConnector.runQuery();

    if (searchDatabaseConnector.more())
    {
      debugOut("at least one record matches.");
    }

    return -1;
  }

  //-----
  //--Normal criteria based search!
  //-----

  /**
   * Implemented InsightBackend method.  See the InsightBackend
   * interface for more information on the parameters and return value.
   *
   * {@inheritDoc}
   */
  @Override
  public int beginThumbnailQuery(int theGroupID, String[] theFields)
  {
    return beginThumbnailQuery(theGroupID, theFields, null);
  }

  /**
   * Implemented InsightBackend method.  See the InsightBackend
   * interface for more information on the parameters and return value.
   *
   * {@inheritDoc}
   */
  @Override
  public int beginThumbnailQuery(String[] theFields)
  {
    return beginThumbnailQuery(groupID, theFields, null);
  }

  /**
   * Implemented InsightBackend method.  See the InsightBackend
   * interface for more information on the parameters and return value.
   *
   * {@inheritDoc}
   */
  @Override
  public int beginThumbnailQuery(int groupID, String[] theFields, FieldCriterion[] searchCriteria)
  {
    return beginThumbnailQuery(groupID, theFields, searchCriteria, 1, 1);
  }

  /**
   * Implemented InsightBackend method.  See the InsightBackend
   * interface for more information on the parameters and return value.
   *
   * {@inheritDoc}
   */
  @Override
  public int beginThumbnailQuery(int groupID, String[] theFields, int profileID, int collectionID)
  {
    return beginThumbnailQuery(groupID, theFields, null, profileID, collectionID);
  }

  /**
   * Begins a criteria based thumbnail query.
   *
   * @param groupID The group ID to search.
   * @param theFields An array of fields to search.
   * @param searchCriteria An array of FieldCriterion objects to use in the query.
   * @param profileID The ID of the profile to query the image server in respect to.
   * @param collectionID The ID of the collection to query the image server in respect to.
   *
   * @see com.talrabex.insight.server.backend.InsightBackend#beginThumbnailQuery(int,String[],FieldCriterion[],int,int)
   */
  @Override
  public int beginThumbnailQuery(int groupID, String[] theFields,
  					FieldCriterion[] searchCriteria,
  					int profileID,
  					int collectionID)
  {
    fields = (String[])theFields.clone();
    underscoreFields();

    if (searchDatabaseConnector != null)
    {
      searchDatabaseConnector.close();
    }
    searchDatabaseConnector = getDatabaseConnector();
    SqlQueryGenerator queryGenerator = getQueryGenerator();

    String sorts = createOrderBy(sortFields);
    String subOrder = IG_TABLE_GROUP_IMAGE_MAP + ".AbsoluteOrder, ";

    if (sorts.length() > 0)
    {
      subOrder += sorts + ", ";
    }
    subOrder += IG_TABLE_GROUP_IMAGE_MAP + ".ImageID, "
              + IG_TABLE_GROUP_IMAGE_MAP + ".MviSeries, "
             	+ IG_TABLE_GROUP_IMAGE_MAP + ".MpdSeries";

    queryGenerator.setOrderBy(subOrder);

    String subWhere = "";

  	// Add on a criteria clause.
  	boolean criteriaAdded = false;
  	if(searchCriteria != null && searchCriteria.length > 0)
  	{
    	String criteriaString = createCriteriaClause(searchCriteria);
    	debugOut("Criteria string: " + criteriaString);
    	if(criteriaString.length() > 0)
    	{
      	subWhere += "(" + criteriaString + ") AND ";
				criteriaAdded = true;
   		}
  	}

    // Restrict the images to the requested thumbnail size.
    subWhere += "(" + IG_TABLE_IMAGE_FILES + ".ResolutionSize = " + requestedThumbnailSize + ")";

    // Add the join on the group table
    subWhere += " AND " + constructVirtualGroupQuery(IG_TABLE_GROUPS, groupID);

 		queryGenerator.appendToWhere(subWhere);

        SqlTable objectsTable = new SqlTable(IG_TABLE_OBJECTS);

        String f = null;
        for (int i = 0; i < sortFields.length; i++) {
            f = sortFields[i];
            if (f != null) objectsTable.addColumnSelection(f);
        }

        f = null;

        for (int i = 0; i < fields.length; i++) {
            f = fields[i];
            if (f != null) objectsTable.addColumnSelection(f);
        }

        objectsTable.addColumnSelection("ObjectID");

    if(useDistinctKeyword)
    {
      queryGenerator.setDistinctKeyword(distinctKeyword);
    }
    // The table to select from
    queryGenerator.addTable(objectsTable);

    queryGenerator.addTable(IG_TABLE_IMAGE_FILES,
                            null,
                   					 new String[]
                   					 {
                   					   "ImageID",
                   					   "FileName",
                   					   "MediaType",
                   					   "Width AS ThumbWidth",
                   					   "Height AS ThumbHeight"
                   					 }
                   					 );

    queryGenerator.addTable(IG_TABLE_GROUP_IMAGE_MAP, null, "*");

    queryGenerator.addTable(IG_TABLE_GROUPS, null, new String[0]);

    queryGenerator.addTable(IG_TABLE_OBJECT_IMAGE_MAP, null, new String[0]);

    queryGenerator.addJoin(IG_TABLE_GROUPS,
                           IG_TABLE_GROUP_IMAGE_MAP,
                           new String[]{"GroupID"},
                           0);

    queryGenerator.addJoin(IG_TABLE_GROUP_IMAGE_MAP,
                           IG_TABLE_OBJECT_IMAGE_MAP,
                           new String[]{"ImageID"},
                           0);

    queryGenerator.addJoin(IG_TABLE_GROUP_IMAGE_MAP,
                           IG_TABLE_IMAGE_FILES,
                           new String[]{"ImageID"},
                           0);

    queryGenerator.addJoin(IG_TABLE_OBJECT_IMAGE_MAP,
                           IG_TABLE_OBJECTS,
                           new String[]{"ObjectID"},
                           0);

    //IF profile is used, add stuff
    boolean includeSps = profileID >= 0 || collectionID >= 0;
    if(includeSps)
    {
      //profile join
      queryGenerator.addTable(IG_TABLE_LPS,
                              null,
                     					"LPS");

      queryGenerator.addTable(IG_TABLE_SPS,
                              null,
                     					"URL");

      queryGenerator.addJoin(IG_TABLE_IMAGE_FILES,
                             IG_TABLE_LPS,
                             new String[]{"LPSid"},
                             0);

      queryGenerator.addJoin(IG_TABLE_IMAGE_FILES,
                             IG_TABLE_SPS,
                             new String[]{"ResolutionSize", "Format", "MediaType"},
                             0);

			queryGenerator.addJoin(IG_TABLE_SPS,
														 IG_TABLE_PROFILE,
														 new String[]{"SPSNum"},
														 0);

			queryGenerator.appendToWhere(IG_TABLE_PROFILE + ".ProfileId = " + profileID
			                             + " AND " + IG_TABLE_PROFILE + ".CollectionId = " + collectionID);
    }

		if(criteriaAdded || searchCriteria == null || searchCriteria.length == 0)
		{
    	searchDatabaseConnector.setQuery(queryGenerator.getQuery());

    	debugOut("Thumbnail query:\n" + searchDatabaseConnector.getQuery());
    	searchDatabaseConnector.runQuery();

    	if (searchDatabaseConnector.more())
    	{
      	debugOut("at least one record matches.");
    	}
    	else
    	{
      	debugOut("no matching records found.");
    	}
		}

    return -1;
  }

  /**
   * Implemented InsightBackend method.  See the InsightBackend
   * interface for more information on the return value.
   *
   * {@inheritDoc}
   */
  @Override
  public int firstItem()
  {
    try
    {
    	searchDatabaseConnector.first();
    	return -1;
    }

    catch (Exception e)
    {
      return -3;
    }
  }

  /**
   * Implemented InsightBackend method.  See the InsightBackend
   * interface for more information on the return value.
   *
   * {@inheritDoc}
   */
  @Override
  public int nextItem()
  {
    try
    {
    	searchDatabaseConnector.next();
      return -1;
    }
    catch (Exception e)
    {
      return -3;
    }
  }

  /**
   * Implemented InsightBackend method.  See the InsightBackend
   * interface for more information on the return value.
   *
   * {@inheritDoc}
   */
  @Override
  public int moveTo(int toRow)
  {
    try
    {
    	searchDatabaseConnector.first();

    	for(int i=0; i<toRow; i++)
    	{
      	if(searchDatabaseConnector.more())
      	{
        	searchDatabaseConnector.next();
      	}
      	else
      	{
        	return -4;
      	}
    	}
      return -1;
    }
    catch(Exception e)
    {
      return -3;
    }
  }

  /**
   * Implemented InsightBackend method.  See the InsightBackend
   * interface for more information on the return value.
   *
   * {@inheritDoc}
   */
  @Override
  public boolean endOfList()
  {
    return !searchDatabaseConnector.more();
  }


} // END Class InsightBackendConnector
