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
 * Runs thumbnail searches against the image database and walks the result rows. Only one search
 * cursor is open per instance, so these methods are not meant to be used concurrently on one
 * object.
 */
public class InsightBackendConnector implements InsightBackend {

	/**
	 * Table names used to build every query below; changing one on an instance changes the SQL it
	 * generates.
	 */
	public String
	IG_TABLE_GROUP_IMAGE_MAP = "GroupImageMap",
	IG_TABLE_GROUPS = "Groups",
	IG_TABLE_IMAGE_FILES = "ImageFiles",
	IG_TABLE_LPS = "LPS",
	IG_TABLE_OBJECT_IMAGE_MAP = "ObjectImageMap",
	IG_TABLE_OBJECTS = "Objects",
	IG_TABLE_PROFILE = "Profile",
	IG_TABLE_SPS = "SPS";

	protected String[] fields;
	/**
	 * Starts as one null entry, so the query builders skip it until setSortFields() supplies real
	 * names.
	 */
	protected String[] sortFields = new String[1];
	protected int requestedThumbnailSize = 0;
	protected int groupID = 0;
	protected boolean useDistinctKeyword = true;
	protected String distinctKeyword = "DISTINCT";
	protected Locale collectionLocale = DEFAULT_LOCALE;
	protected DatabaseConnector searchDatabaseConnector = null;
	protected int totalRecords = 0;
	
	// a helper function to look up a simple (default) Field object
	// by its field name within the given template.
	public Field getField(String fieldName, Integer templateID) {

		// Returned as is when no row matches, and rebuilt empty if any step throws, so callers
		// always get a non-null Field.
		Field f = new Field();
		DatabaseConnector dbc = getDatabaseConnector();

		try {

			debugOut("in getField(" + fieldName + ").");
			SqlQueryGenerator sqg = getQueryGenerator();

			sqg.addTable("IRFIELDS", null, "*");
			sqg.addJoin("IRFIELDS","ISENTITYFIELDS","FieldID",0);
			sqg.addJoin("ISENTITYFIELDS", "ISTEMPLATEENTITYTYPEMAP", "EntityTypeID", 0);
			sqg.appendToWhere("ISTEMPLATEENTITYTYPEMAP.TemplateID = " + templateID);
			sqg.appendToWhere("IRFIELDS.FieldName = " + prepStringForQuery(fieldName));

			dbc.setQuery(sqg.getQuery());

			dbc.runQuery();

			if (dbc.more()) {
				f.fieldID = dbc.getIntegerFieldByName("FieldId");
				f.fieldName = dbc.getFieldByName("FieldName");
				f.fieldDisplayName = f.fieldName;
				f.fieldDisplayOrder = dbc.getIntegerField("DisplayOrder");
				f.tableName = dbc.getFieldByName("TableName");
				f.stringType = dbc.getIntegerFieldByName("LongString");
				f.pickable = dbc.getIntegerFieldByName("SearchPick")==1;
				f.vocabulary = dbc.getIntegerFieldByName("VocabField")==1;
				f.multiValue = dbc.getIntegerFieldByName("MultiValue")==1;
				try {
					f.date = dbc.getIntegerFieldByName("IsDate")==1;
				} catch (Exception e) {}

				try {
					// A non-numeric FieldType becomes 0, but other read failures fall through to
					// the outer catch and reset the whole Field.
					f.fieldType = Integer.parseInt(dbc.getFieldByName("FieldType"));
				} catch (NumberFormatException e) {
					f.fieldType = 0;
				}

				// whether the field is indexed for keyword search
				try {
					f.keywordSearchable = dbc.getIntegerFieldByName("Indexed")==1;
				} catch (Exception e) {}

				try {
					f.hierarchyMode = dbc.getIntegerFieldByName("Lexicon");
				} catch (Exception e) {
				}try {
					f.hierarchyMode = dbc.getIntegerFieldByName("HierarchyMode");
				} catch (Exception e) {
					f.hierarchyMode = Field.HIERARCHY_MODE_NONE;
				}

				if (f.hierarchyMode > Field.HIERARCHY_MODE_NONE) {
					try {
						f.hierarchyName = dbc.getFieldByName("HierarchyName");
					} catch (Exception e) {
					}
				}

				// Only reached when a row matched; from then on hierarchyName is never null.
				if (f.hierarchyName == null)
					f.hierarchyName = "";
			}

		} catch (Exception e) {
			debugOut("Exception in getField(): " + e);
			f = new Field();
		}

		// Runs on the normal path and after a caught exception alike.
		dbc.close();
		return f;
	}

	
	// returns a FieldMapping based on the given field name.
	// This simply wraps the result of getField().
	public FieldMapping getFieldMapping(String fieldName, Integer templateID) {
		return getFieldMapping(getField(fieldName,templateID));
	}

	
	// returns a FieldMapping based on the given field.
	// This is simply a helper function which wraps the
	// Field object in a FieldMapping object.
	public FieldMapping getFieldMapping(Field field) {

		FieldMapping fm = new FieldMapping(field.fieldName, field.fieldDisplayName, field.fieldID, field.fieldType);
		fm.addFinalField(field);
		return fm;
	}

	
	// wraps each element in the field name array with an
	// object of type FieldMapping.
	public FieldMapping[] getFieldMappings(String[] fieldNames, Integer templateID) {

		FieldMapping[] values = null;
		// A null name list gives an empty array rather than null.
		if (fieldNames == null)
			values = new FieldMapping[0];
		else {
			values = new FieldMapping[fieldNames.length];
			for (int i=0; i < fieldNames.length; i++)
				values[i] = getFieldMapping(fieldNames[i], templateID);
		}
		return values;
	}


	// uses the given display fields, sort fields and thumbnail size to perform
	// a thumbnail query (based on fields and criteria from the insight
	// browser form).
	public Vector doBrowserInsightThumbnailQuery(int groupID, String[] displayFields, String[] sortFields,
		Object[] criteria, boolean freeText, int tSize, int profileID, int collectionID, boolean paging, int totalRequested, int numToReturn, Integer templateID) {

		debugFile("in doBrowserInsightThumbnailQuery().", 2);
		// The template is resolved first so every mapping below is looked up in the same template.
		templateID = getCollectionTemplateID(templateID);

		FieldMapping[] displayFieldMappings = getFieldMappings(displayFields, templateID);
		FieldMapping[] sortFieldMappings = getFieldMappings(sortFields, templateID);

		debugFile("freeTextSearch: " + freeText, 2);

		if (!freeText && criteria != null) {
			for (int i=0; i < criteria.length; i++) {
				// Free-text words stay as strings. Each FieldCriterion has its field swapped for a
				// mapping and the field cleared, which changes the caller's array in place.
				if (!(criteria[i] instanceof String)) {
					FieldCriterion fc = (FieldCriterion)criteria[i];
					debugFile("fc.field: " + fc.field, 2);
					debugFile("fc.field.fieldDisplayName: " + fc.field.fieldDisplayName, 2);
					fc.fieldMapping = getFieldMapping(fc.field.fieldName,templateID);
					fc.field = null;
				}
			}
		}

		return performThumbnailQuery(groupID, displayFieldMappings, sortFieldMappings, criteria, freeText, tSize, profileID, collectionID, paging, totalRequested, numToReturn, null, true);
	}


	// populates a vector with InsightSmartClientResults by running
	// a thumbnail query using the given search parameters.
	public Vector performThumbnailQuery(int groupID, FieldMapping[] displayFieldMappings, FieldMapping[] sortFieldMappings,
		Object[] criteria, boolean freeText, int tSize, int profileID, int collectionID, boolean paging, int totalRequested, int numToReturn, IscrMap map, boolean returnRecRetrieved) {

		long startMillis = System.currentTimeMillis();

		String[] displayFields = new String[displayFieldMappings.length];
		for (int i=0; i < displayFieldMappings.length; i++) {
			if (displayFieldMappings[i] != null) {
				Field realDisplay = displayFieldMappings[i].getFinalField();
				if (realDisplay != null)
					displayFields[i] = realDisplay.fieldName;
			}
		}

		String[] sortFields = new String[sortFieldMappings.length];
		for (int i=0; i < sortFieldMappings.length; i++) {
			if (sortFieldMappings[i] != null) {
				Field realSort = sortFieldMappings[i].getFinalField();
				if (realSort != null)
					sortFields[i] = realSort.fieldName;
			}
		}

		// Must come before the begin call, which reads sortFields and requestedThumbnailSize to
		// build the query.
		setSortFields(sortFields);
		setThumbnailSize(tSize);
		int err = -3;

		// The criteria array must really be created as String[] for free text and as
		// FieldCriterion[] otherwise; an Object[] fails these casts.
		if (freeText)
			err = beginFreeTextThumbnailQuery(groupID, displayFields, (String[])criteria, profileID, collectionID);
		else
			err = beginThumbnailQuery(groupID, displayFields, (FieldCriterion[])criteria, profileID, collectionID);

		debugOut("Version 2 time for query: " + (System.currentTimeMillis() - startMillis));
		long startCreation = System.currentTimeMillis();

		Vector finalResults = new Vector(100);

		int count = 0;
		// The begin methods use -1 for success.
		if (err == -1) {

			totalRecords = 0;
			// Paging skips the first totalRequested rows and counts them in totalRecords without
			// building results.
			if (paging) {
				while (!endOfList() && count < totalRequested) {
					count++;
					totalRecords++;
					nextItem();
				}
			}

			count = 0;

			// Without paging every remaining row is read; with paging, at most numToReturn
			// distinct results are kept.
			while (!endOfList() && (!paging || count < numToReturn)) {

				InsightSmartClientResults r = new InsightSmartClientResults();
				r.fieldData = new String[displayFields.length];

				for (int i=0; i < displayFields.length; i++) {

					r.fieldData[i] = InsightDataAnchor.getPlainText(getText(i));
					// Cuts each value to MAXIMUM_THUMBNAIL_FIELD_LENGTH characters; null values
					// are left null.
					if (r.fieldData[i] != null
						&& r.fieldData[i].length() > InsightSmartServicer.MAXIMUM_THUMBNAIL_FIELD_LENGTH)
						r.fieldData[i] = r.fieldData[i].substring(
							0, InsightSmartServicer.MAXIMUM_THUMBNAIL_FIELD_LENGTH);
				}

				r.sortString = "";
				if (sortFields != null)
				{
					for (int i=0; i < sortFields.length; i++)
						r.sortString += TrinityConnector.convertSortValue(getSortText(i));
				}

				r.thumbnailURL = getThumbnail();
				r.imageID = getImageID();
				r.objectID = getObjectID();
				r.mediaType = getMediaType();
				r.thumbDimension = new Dimension(getImageWidth(), getImageHeight());
				r.hasMviSeries = hasMviSeries();
				r.hasMpdSeries = hasMpdSeries();
				r.iscrLocale = collectionLocale;
				r.absoluteOrder = getAbsoluteOrder();

				// A row equal to one already kept is skipped, and it does not count towards
				// numToReturn or totalRecords.
				if (!finalResults.contains(r))
				{
					finalResults.addElement(r);
					count++;
					totalRecords++;
				}

				nextItem();
			}

			// Drains the rest so that, with paging, totalRecords covers the whole result set and
			// not just the page.
			if (paging) {
				while (!endOfList()) {
					totalRecords++;
					nextItem();
				}
			}

			debugOut("Version 2 time for creating ISCR results: " + (System.currentTimeMillis() - startCreation));

		} else {
			debugOut("cannot open group.  Error code = " + err + ", wanted " + -1);
		}

		// Runs on both paths, so the cursor is closed once this returns.
		closeSearchDBConnector();
		// The final order comes from the results' own ordering, not from the SQL ORDER BY.
		Collections.sort(finalResults);
		return finalResults;
	}


	// perform a free text thumbnail query using the given database fields and free text words,
	// limited to the given virtual group.
	public int beginFreeTextThumbnailQuery(int groupID, String[] fields, String[] words) {
		// Profile and collection id 1 are both non-negative, so the SPS URL joins are always
		// added.
		return beginFreeTextThumbnailQuery(groupID, fields, words, 1, 1);
	}

	
	// perform a free text thumbnail query using the given database fields and free text words,
	// limited to the given virtual group.  fields represent the database columns that we are
	// interested in after the query.  words represent the free text terms that we are searching on.
	public int beginFreeTextThumbnailQuery(int groupID, String[] fields, String[] words, int profileID, int collectionID) {

		try {
			// Cloned so that underscoreFields() rewrites only this copy, not the caller's array.
			this.fields = (String[])fields.clone();
			underscoreFields();
			// Closes any earlier search before replacing it, so only one cursor is held at a time.
			if (searchDatabaseConnector != null)
				searchDatabaseConnector.close();
			searchDatabaseConnector = getDatabaseConnector();

			SqlQueryGenerator sqg = getQueryGenerator();

			String orderBy = createOrderBy(sortFields);
			// AbsoluteOrder always sorts first and ImageID, MviSeries and MpdSeries always break
			// ties. With no sort fields this gives "GroupImageMap.AbsoluteOrder,
			// GroupImageMap.ImageID, GroupImageMap.MviSeries, GroupImageMap.MpdSeries".
			String order = IG_TABLE_GROUP_IMAGE_MAP + ".AbsoluteOrder, ";
			if (orderBy.length() > 0)
				order+=orderBy+ ", ";

			order+=
				IG_TABLE_GROUP_IMAGE_MAP + ".ImageID, " +
				IG_TABLE_GROUP_IMAGE_MAP + ".MviSeries, " +
				IG_TABLE_GROUP_IMAGE_MAP + ".MpdSeries";

			sqg.setOrderBy(order);

			String whereClause = "";
			String andThese = createKeywordClause(words, IG_TABLE_OBJECTS);
			// Empty word lists add no keyword clause, so only size and group limit the rows.
			if (andThese.length() > 0)
				whereClause += "(" + andThese + ") AND ";

			whereClause +=
				"(" + IG_TABLE_IMAGE_FILES + ".ResolutionSize = " + requestedThumbnailSize + ")";

			// add the where clause for group scope.
			whereClause += (" AND " + constructVirtualGroupQuery(IG_TABLE_GROUPS,groupID));

			sqg.appendToWhere(whereClause);

			SqlTable objTable = new SqlTable(IG_TABLE_OBJECTS);

			String field = null;
			for (int i=0; i < sortFields.length; i++) {

				field = sortFields[i];
				if (field == null)
					continue;

				objTable.addColumnSelection(field);
			}

			for (int i=0; i < this.fields.length; i++) {

				field = this.fields[i];
				if (field == null)
					continue;

				objTable.addColumnSelection(field);
			}

			// Always selected because getObjectID() reads it from each row.
			objTable.addColumnSelection("ObjectID");
			
			if (useDistinctKeyword)
				sqg.setDistinctKeyword(distinctKeyword);
			
			sqg.addTable(objTable);

			sqg.addTable(IG_TABLE_IMAGE_FILES, null, new String[] {"ImageID","FileName","MediaType","Width AS ThumbWidth","Height AS ThumbHeight"});
			sqg.addTable(IG_TABLE_GROUP_IMAGE_MAP,null,"*");
			sqg.addTable(IG_TABLE_GROUPS, null, new String[] {});
			sqg.addTable(IG_TABLE_OBJECT_IMAGE_MAP, null, new String[] {});

			sqg.addJoin(IG_TABLE_GROUPS,IG_TABLE_GROUP_IMAGE_MAP,new String[] {"GroupID"},0);
			sqg.addJoin(IG_TABLE_GROUP_IMAGE_MAP, IG_TABLE_OBJECT_IMAGE_MAP,new String[] {"ImageID"},0);
			sqg.addJoin(IG_TABLE_GROUP_IMAGE_MAP, IG_TABLE_IMAGE_FILES,new String[] {"ImageID"},0);
			sqg.addJoin(IG_TABLE_OBJECT_IMAGE_MAP,IG_TABLE_OBJECTS,new String[] {"ObjectID"},0);

			// Only when both ids are negative are the LPS, SPS and Profile tables left out, along
			// with the profile and collection filter.
			boolean useSPSUrl = (profileID >= 0 || collectionID >= 0);

			if (useSPSUrl) {

				sqg.addTable(IG_TABLE_LPS, null, "LPS");
				sqg.addTable(IG_TABLE_SPS, null, "URL");

				sqg.addJoin(IG_TABLE_IMAGE_FILES,IG_TABLE_LPS,new String[] {"LPSid"},0);
				sqg.addJoin(IG_TABLE_IMAGE_FILES,IG_TABLE_SPS,new String[] {"ResolutionSize","Format","MediaType"},0);
				sqg.addJoin(IG_TABLE_SPS,IG_TABLE_PROFILE,new String[] {"SPSNum"},0);

				sqg.appendToWhere(IG_TABLE_PROFILE + ".ProfileId = " + profileID + " AND " + IG_TABLE_PROFILE + ".CollectionId = " + collectionID);
			}

			searchDatabaseConnector.setQuery(sqg.getQuery());
			debugOut("Free text thunbnail query:\n" + searchDatabaseConnector.getQuery());
			searchDatabaseConnector.runQuery();

			if (searchDatabaseConnector.more())
				debugOut("at least one record matches.");

			// Success is -1 whether or not any row matched; failures are rethrown rather than
			// returned as a code.
			return -1;
		} catch (Throwable t) {
			throw rethrow$(t);
		}
	}



	// perform a thumbnail query restricted to the given group id.
	// this query will return all of the values in the visible fields
	// passed in for each record.  this sub-call is only used for the case
	// of no criteria.
	public int beginThumbnailQuery(int groupID, String[] visibleFields) {
		return beginThumbnailQuery(groupID, visibleFields, null);
	}

	
	// perform a thumbnail query in the current group.
	// this query will return all of the values in the visible fields
	// passed in for each record.  this sub-call is only used for the case
	// of no criteria.
	public int beginThumbnailQuery(String[] visibleFields) {
		// Uses this instance's groupID field rather than a parameter.
		return beginThumbnailQuery(groupID, visibleFields, null);
	}

	
	// perform a thumbnail query restricted to the given group id.
	// this query will return all of the values in the visible fields
	// passed in for each record.
	public int beginThumbnailQuery(int groupID, String[] visibleFields, FieldCriterion[] criteria) {
		return beginThumbnailQuery(groupID, visibleFields, criteria, 1, 1);
	}

	
	// perform a thumbnail query restricted to the given group id, without criteria.
	public int beginThumbnailQuery(int groupID, String[] visibleFields, int profileID, int collectionID) {
		return beginThumbnailQuery(groupID, visibleFields, null, profileID, collectionID);
	}

	
	// perform a thumbnail query restricted to the given group id.
	// this query will return all of the values in the visible fields
	// passed in for each record.  if criteria were given but produced
	// no criteria clause, the query is not run.
	public int beginThumbnailQuery(int groupID, String[] visibleFields, FieldCriterion[] criteria, int profileID, int collectionID) {

		try {
			boolean useSPSUrl = (profileID >= 0 || collectionID >= 0);

			this.fields = (String[])visibleFields.clone();
			underscoreFields();

			if (searchDatabaseConnector != null)
				searchDatabaseConnector.close();
			searchDatabaseConnector = getDatabaseConnector();

			SqlQueryGenerator sqg = getQueryGenerator();
			String orderBy = createOrderBy(sortFields);

			String order = IG_TABLE_GROUP_IMAGE_MAP + ".AbsoluteOrder, ";
			if (orderBy.length() > 0)
				order+=orderBy+ ", ";

			order+=
				IG_TABLE_GROUP_IMAGE_MAP+".ImageID, "+
				IG_TABLE_GROUP_IMAGE_MAP+".MviSeries, "+
				IG_TABLE_GROUP_IMAGE_MAP+".MpdSeries";

			sqg.setOrderBy(order);

			String whereClause = "";
			boolean hadCriteria = false;

			if (criteria != null && criteria.length > 0)
			{
				String criteriaString = createCriteriaClause(criteria);
				debugOut("Criteria string: " + criteriaString);

				if (criteriaString.length() > 0) {
					whereClause += "(" + criteriaString + ") AND ";
					hadCriteria = true;
				}
			}

			whereClause +=
				"(" + IG_TABLE_IMAGE_FILES + ".ResolutionSize = " + requestedThumbnailSize + ")";

			whereClause += (" AND " + constructVirtualGroupQuery(IG_TABLE_GROUPS, groupID));
			sqg.appendToWhere(whereClause);

			SqlTable objTable = new SqlTable(IG_TABLE_OBJECTS);

			String field =null;
			for (int i=0; i<sortFields.length; i++)
			{
				field = sortFields[i];
				if (field == null)
					continue;

				objTable.addColumnSelection(field);
			}

			for (int i=0; i<fields.length; i++) {
				field = fields[i];

				if (field == null)
					continue;
				objTable.addColumnSelection(field);
			}

			objTable.addColumnSelection("ObjectID");
			
			if (useDistinctKeyword)
				sqg.setDistinctKeyword(distinctKeyword);

			sqg.addTable(objTable);

			sqg.addTable(IG_TABLE_IMAGE_FILES, null, new String[] {"ImageID","FileName","MediaType","Width AS ThumbWidth","Height AS ThumbHeight"});
			sqg.addTable(IG_TABLE_GROUP_IMAGE_MAP,null,"*");
			sqg.addTable(IG_TABLE_GROUPS, null, new String[] {});
			sqg.addTable(IG_TABLE_OBJECT_IMAGE_MAP, null, new String[] {});

			sqg.addJoin(IG_TABLE_GROUPS,IG_TABLE_GROUP_IMAGE_MAP,new String[] {"GroupID"},0);
			sqg.addJoin(IG_TABLE_GROUP_IMAGE_MAP, IG_TABLE_OBJECT_IMAGE_MAP,new String[] {"ImageID"},0);
			sqg.addJoin(IG_TABLE_GROUP_IMAGE_MAP, IG_TABLE_IMAGE_FILES,new String[] {"ImageID"},0);
			sqg.addJoin(IG_TABLE_OBJECT_IMAGE_MAP,IG_TABLE_OBJECTS,new String[] {"ObjectID"},0);

			if (useSPSUrl) {

				sqg.addTable(IG_TABLE_LPS, null, "LPS");
				sqg.addTable(IG_TABLE_SPS, null, "URL");

				sqg.addJoin(IG_TABLE_IMAGE_FILES,IG_TABLE_LPS,new String[] {"LPSid"},0);
				sqg.addJoin(IG_TABLE_IMAGE_FILES,IG_TABLE_SPS,new String[] {"ResolutionSize","Format","MediaType"},0);
				sqg.addJoin(IG_TABLE_SPS,IG_TABLE_PROFILE,new String[] {"SPSNum"},0);

				sqg.appendToWhere(IG_TABLE_PROFILE + ".ProfileId = " + profileID + " AND " + IG_TABLE_PROFILE + ".CollectionId = " + collectionID);
			}

			// When criteria were given but produced an empty clause, no query is run and -1 is
			// still returned.
			if (hadCriteria || criteria == null || criteria.length == 0) {
				searchDatabaseConnector.setQuery(sqg.getQuery());
				debugOut("Thumbnail query:\n" + searchDatabaseConnector.getQuery());
				searchDatabaseConnector.runQuery();

				if (searchDatabaseConnector.more())
					debugOut("at least one record matches.");
				else
					debugOut("no matching records found.");
			}

			return -1;
		} catch (Throwable t) {
			throw rethrow$(t);
		}
	}

	
	// sets the cursor to the first item in the current query set.
	public int firstItem() {
	    // Returns -1 on success and -3 if the cursor call throws.
	    try {
	        searchDatabaseConnector.first();
	    } catch (Exception e) { return -3;}
	    return -1;
	}

	
	// advances the cursor one position through the current query set.
	public int nextItem() {
	    try {
	        searchDatabaseConnector.next();
	    } catch (Exception e) { return -3;}
	    return -1;
	}

	
	// moves the cursor through the current query set to the given
	// position, counted from the first item.
	public int moveTo(int absTarget) {

		try {

			// Always rewinds first, so the cost grows with absTarget. moveTo(0) stays on the first
			// row; moveTo(3) on a two-row set returns -4.
			searchDatabaseConnector.first();

			for (int i=0; i < absTarget; i++) {
				if (!searchDatabaseConnector.more())
					return -4;

				searchDatabaseConnector.next();
			}

		} catch (Exception e) { return -3;}

		return -1;
	}

	
	// convenience method to determine if there are any more items in
	// the current query set.
	public boolean endOfList() {
		// Needs an open search; after closeSearchDBConnector() the connector is null.
		return !searchDatabaseConnector.more();
	}

	
	// closes the connection to the search database, if one is open.
	public void closeSearchDBConnector() {
		if (searchDatabaseConnector != null) {
			searchDatabaseConnector.close();
			// Cleared so a second close does nothing.
			searchDatabaseConnector=null;
		}
	}

	
	// return the totalRecords field of this connector.
	public int getTotalRecords()
	{
		// Only reset when a query succeeds. Without paging it counts only the distinct results
		// kept.
		return totalRecords;
	}

	
	// returns the ObjectID from the current query result set.
	public long getObjectID() {
		// Stays 0 when the column cannot be read.
		long oid = 0L;
		try { oid = searchDatabaseConnector.getLongField("ObjectID");}
		catch (Exception e) {debugOut("Exception in getObjectID(): " + e);}
		return oid;
	}
}
