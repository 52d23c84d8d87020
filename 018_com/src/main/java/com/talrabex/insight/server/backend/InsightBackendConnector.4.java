package com.talrabex.insight.server.backend;

import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.CriterionValue;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.FieldMapping;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.ObjectKey;
import com.talrabex.insight.server.StringCriterionValue;
import com.talrabex.insight.server.links.LinkFieldMapping;
import com.talrabex.insight.server.mpd.MpdSearchResults;
import com.talrabex.insight.server.mpd.MultipageDocumentPage;
import com.talrabex.insight.server.mpd.MultipageDocumentPathEntry;
import com.talrabex.insight.server.mpd.MultipageDocumentSeries;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

public class InsightBackendConnector
	implements InsightBackend
{
	public String IG_TABLE_ARTIST_STORY = "ArtistStory";
	public String IG_TABLE_GROUP_IMAGE_MAP = "GroupImageMap";
	public String IG_TABLE_IMAGE_FILES = "ImageFiles";
	public String IG_TABLE_KEYWORDS = "Keywords";
	public String IG_TABLE_OBJECT_IMAGE_MAP = "ObjectImageMap";
	public String IG_TABLE_OBJECTS = "Objects";
	public String IG_TABLE_REVERSE_LOOKUP = "ReverseLookup";
	protected int groupID = 0;

	// config value that controls whether sql queries are created with LOWER() functions enclosing string comparisons
	protected boolean useLowerCaseCommand = false;

	// config value that controls whether sql queries are created with LOWER() functions enclosing search value in string comparisons
	protected boolean useLowerCaseCommandOnSearchValue = false;

	protected boolean useDistinctKeyword = true;

	// specifies whether to calculate threshold by performing SQL count or to do the calculation in code while creating unique list results
	protected boolean useSqlCountForThreshold = true;

	// config value that controls if the UNIQUE list count query will use DISTINCT in the "COUNT(DISTINCT fieldName)" sql clause
	protected boolean useDistinctInCount = true;

	/**
	 * Loads the multipage document series containing the image of the supplied key,
	 * together with its levels, level node definitions and pages; for each page the
	 * path of the page in the series hierarchy is added.
	 *
	 * @param		key
	 *				an ObjectKey identifying the image to search for within the MPD
	 * @return		MultipageDocumentSeries corresponding to the MPD, or null if not found
	 */
	public MultipageDocumentSeries getMultipageDocument(ObjectKey key) {
		MultipageDocumentSeries series = null;
		DatabaseConnector dbConnector = getDatabaseConnector();

		try {
			if (key != null) {
				// query the documents database table for the documents containing this image
				SqlQueryGenerator queryGenerator = getQueryGenerator();
				queryGenerator.addTable("IRIMAGETODOCUMENTMAP", null, new String[0]);
				queryGenerator.addTable("ISDOCUMENTS", null, "*");
				queryGenerator.addJoin("IRIMAGETODOCUMENTMAP", "ISDOCUMENTS", new String[] { "DocumentID" }, 0);
				queryGenerator.appendToWhere("IRIMAGETODOCUMENTMAP.ImageID = " + key.getImageID());
				queryGenerator.addOrderBy("ISDOCUMENTS", "DocumentID");

				dbConnector.setQuery(queryGenerator.getQuery());
				debugOut("Get document query:\n" + dbConnector.getQuery());
				dbConnector.runQuery();

				if (dbConnector.more()) {
					// add series and page information
					// initialize the series object
					series = new MultipageDocumentSeries(dbConnector.getFieldByName("DocumentID"), dbConnector.getFieldByName("DocumentName"));

					// get the number of levels and the series link visibility mode
					int levelCount = dbConnector.getIntegerFieldByName("MaxLevelCount");
					int linkVisibilityMode = dbConnector.getIntegerFieldByName("LinkVisibilityMode");
					series.setLinkVisibilityMode(linkVisibilityMode);

					String levelName = "";
					for (int level = 1; level <= levelCount; level++) {
						levelName = dbConnector.getFieldByName("LevelName"+level);
						if (levelName != null)
							series.addLevel(levelName, level);
					}

					// query the document level descriptions table
					queryGenerator = getQueryGenerator();
					queryGenerator.addTable("ISDOCUMENTLEVELDESCRIPTIONS", null, "*");
					queryGenerator.appendToWhere("ISDOCUMENTLEVELDESCRIPTIONS.DocumentID = " + series.getDocumentID());
					dbConnector.setQuery(queryGenerator.getQuery());
					debugOut("Get document levels query:\n" + dbConnector.getQuery());
					dbConnector.runQuery();

					// add the level node definitions
					while (dbConnector.more()) {
						series.addLevelNodeDefinition(dbConnector.getIntegerFieldByName("LevelID"), dbConnector.getIntegerFieldByName("LevelValue"), dbConnector.getFieldByName("LevelTerm"));
						dbConnector.next();
					}

					// query the documents database table for pages
					queryGenerator = getQueryGenerator();
					queryGenerator.addTable("ISDOCUMENTPAGES", null, "*");
					queryGenerator.addTable(IG_TABLE_IMAGE_FILES, null, "MediaType");
					queryGenerator.addJoin("ISDOCUMENTPAGES", IG_TABLE_IMAGE_FILES, new String[] { "ImageID" }, 0);
					queryGenerator.appendToWhere("ISDOCUMENTPAGES.DocumentID = " + series.getDocumentID());

					queryGenerator.appendToWhere(IG_TABLE_IMAGE_FILES + ".ResolutionSize = " + 0);

					// sort by DisplayOrder, then page levels
					queryGenerator.addOrderBy("ISDOCUMENTPAGES", "DisplayOrder");
					for (int level = 1; level <= levelCount; level++)
						queryGenerator.addOrderBy("ISDOCUMENTPAGES", "Level" + level);

					dbConnector.setQuery(queryGenerator.getQuery());
					debugOut("Get document pages query:\n" + dbConnector.getQuery());
					dbConnector.runQuery();

					// for each page, add the corresponding entry and path information
					CollectionKey collectionKey = new CollectionKeyWrapper(key.getInstitutionID(), key.getCollectionID(), key.getVCID());
					MultipageDocumentPage aPage = null;
					int nodeValue = 0;
					int linkCount = 0;
					while (dbConnector.more()) {
						aPage = new MultipageDocumentPage(series, dbConnector.getLongField("ObjectID"), dbConnector.getLongField("ImageID"), dbConnector.getIntegerFieldByName("MediaType"), collectionKey);
						linkCount = 0;
						try {
							linkCount = dbConnector.getIntegerFieldByName("LinkCount");
						} catch (Exception exc) {
							linkCount = 0;
						} // catch
						aPage.setLinkCount(linkCount);

						for (int level = 1; level <= levelCount; level++) {
							nodeValue = dbConnector.getIntegerFieldByName("Level" + level);
							if (nodeValue > 0) {
								aPage.addToPath(level, nodeValue);
							} else {
								break;
							}
						}

						// add the page as an entry in the series
						series.addPage(aPage);

						dbConnector.next();
					}

					series.assembleDocumentHierarchy();
				} else {
					debugOut("Unable to find MPD for imageID: " + key.getImageID());
				} // if
			}
		} catch (Exception exc) {
			debugOut("Exception in getMultipageDocument(), exc:\n" + InsightUtilities.convertStackTraceToString(exc));
		}

		dbConnector.close();

		return series;
	}

	/**
	 * Saves the multipage document series (and its pages) back to the db.
	 * @param mpdSeries		the MultipageDocument series to save
	 * @return				true if the series was saved successfully
	 */
	public boolean saveMultipageDocumentSeries(MultipageDocumentSeries mpdSeries) {
		boolean successfullySaved = false;
		DatabaseConnector connection = getDatabaseConnector();

		try {
			String documentID = mpdSeries.getDocumentID();

			// delete all previous pages
			connection.setQuery("DELETE FROM ISDOCUMENTPAGES WHERE DocumentID = " + documentID);
			debugOut("Delete previous pages:\n" + connection.getQuery());
			connection.runUpdateQuery();

			connection.close();

			Vector pages = mpdSeries.getPages();
			MultipageDocumentPage page = null;
			Vector path = null;
			MultipageDocumentPathEntry pathEntry;
			StringBuffer fieldList;
			StringBuffer valueList;
			SqlQueryGenerator sqlGenUtil;

			debugOut("Document " + mpdSeries.getDocumentName() + " contains " + pages.size() + " page(s).");

			// add the pages back in
			for (int i = 0; i < pages.size(); i++) {
				page = (MultipageDocumentPage)pages.elementAt(i);

				path = page.getPath();

				fieldList = new StringBuffer();
				valueList = new StringBuffer();
				sqlGenUtil = getQueryGeneratorUtil();

				sqlGenUtil.appendFieldAndValue(fieldList, "DocumentID", 2, valueList, documentID);
				sqlGenUtil.appendFieldAndValue(fieldList, "DisplayOrder", 2, valueList, ((i + 1) + ""));
				sqlGenUtil.appendFieldAndValue(fieldList, "ObjectID", 2, valueList, page.getObjectID() + "");
				sqlGenUtil.appendFieldAndValue(fieldList, "ImageID", 2, valueList, page.getImageID() + "");
				sqlGenUtil.appendFieldAndValue(fieldList, "LinkCount", 2, valueList, page.getLinkCount() + "");

				path = page.getPath();
				for (int j = 0; (path != null) && (j < path.size()); j++) {
					pathEntry = (MultipageDocumentPathEntry)path.elementAt(j);
					if (pathEntry.getLevelNumber() > -1)
						sqlGenUtil.appendFieldAndValue(fieldList, "Level" + pathEntry.getLevelNumber(), 2, valueList, pathEntry.getNodeValue() + "");
				}

				// insert the page
				connection.setQuery("INSERT INTO ISDOCUMENTPAGES (" + fieldList.toString() + ")" + " VALUES (" + valueList.toString() + ")" );
				debugOut("Document page " + (i + 1) + " insert query:\n" + connection.getQuery());
				connection.runUpdateQuery();
			}

			// save the document link visibility mode
			connection.setQuery("UPDATE ISDOCUMENTS SET LinkVisibilityMode = " + mpdSeries.getLinkVisibilityMode() +
			" WHERE " + "ISDOCUMENTS" + ".DocumentID = " + documentID);
			debugOut("Update link visibility mode query:\n" + connection.getQuery());
			connection.runUpdateQuery();

			successfullySaved = true;
		} catch (Exception exc) {
			debugOut("Exception in saveMultipageDocumentSeries():\n" + InsightUtilities.convertStackTraceToString(exc));
			successfullySaved = false;
		}

		connection.close();

		return successfullySaved;
	}

	/**
	 * Searches for the supplied string in the MPD having the supplied ID.
	 * Returns an object containing the objectIDs and imageIDs of the pages
	 * of the document that were found to contain the supplied string.
	 * If it does not contain anything, then nothing was found in the
	 * document that matched the search string.
	 *
	 * @param		documentID	the ID of the MPD
	 * @param		toSearch	the string to search for
	 * @return		an MpdSearchResults holding the found objectIDs and imageIDs
	 */
	public MpdSearchResults searchMultipageDocument(String documentID, String toSearch) {
		debugOut("In searchMultipageDocument(" + documentID + ", " + toSearch + ").");

		MpdSearchResults searchResults = new MpdSearchResults();

		long documentIdValue;
		try {
			documentIdValue = Long.parseLong(documentID.trim());
		} catch (Exception exc) {
			debugOut("Invalid document ID in searchMultipageDocument(): " + documentID);
			return searchResults;
		}

		DatabaseConnector dbConnector = getDatabaseConnector();
		SqlQueryGenerator sqlGen = getQueryGenerator();

		if (useDistinctKeyword)
			sqlGen.setDistinctKeyword("DISTINCT");

		// perform the search
		sqlGen.addTable("ISDOCUMENTPAGES", new String[] { "ObjectID", "ImageID" });
		sqlGen.addJoin(IG_TABLE_REVERSE_LOOKUP, "ISDOCUMENTPAGES", "ObjectID", 0);
		sqlGen.addJoin(IG_TABLE_REVERSE_LOOKUP, IG_TABLE_KEYWORDS, "ValueID", 0);

		sqlGen.appendToWhere("ISDOCUMENTPAGES.DocumentID = " + documentIdValue);
		sqlGen.appendToWhere(createEquivalenceRelationshipClause(IG_TABLE_KEYWORDS + ".ValueText", 1, 2, escapeSpecialCharacters(toSearch), false));

		dbConnector.setQuery(sqlGen.getQuery());
		debugOut("Mpd search query:\n" + dbConnector.getQuery());
		dbConnector.runQuery();

		// collect the object and image ids
		try {
			while (dbConnector.more()) {
				searchResults.addResult(dbConnector.getFieldByName("ObjectID"), dbConnector.getFieldByName("ImageID"));
				dbConnector.next();
			} // while
		} catch (Exception exc) {
			debugOut("Exception in searchMultipageDocument():\n" + InsightUtilities.getStackTrace(exc));
		} // catch

		dbConnector.close();
		return searchResults;
	}

	/**
	 * Finds and returns the number of unique String values for the supplied field name.
	 * The field name and text are embedded in the SQL query that is executed.
	 * Only counts records for images in the supplied groupID.
	 *
	 * @param fieldName			the name of the field to count the values of
	 * @param groupID			a <code>int</code> specifying the id of the Group whose
	 *							values will be counted
	 * @param relationship		the relationship to search on
	 * @param searchText		the text to search for
	 * @return					an <code>int</code> representing the number of unique
	 *							records in the underlying database for the supplied
	 *							parameters
	 */
	protected int getUniqueListCount(String fieldName, int groupID, int relationship, String searchText) {
		return getUniqueListCount(fieldName, groupID, relationship, searchText, null);
	}

	/**
	 * Finds and returns the number of unique String values for the supplied field.
	 * The field name and text are embedded in the SQL query that is executed.
	 * Only counts records for images in the supplied groupID.
	 *
	 * @param field				the field name or <code>LinkFieldMapping</code> to count
	 *							the values of
	 * @param groupID			a <code>int</code> specifying the id of the Group whose
	 *							values will be counted
	 * @param relationship		the relationship to search on
	 * @param searchText		the text to search for
	 * @param linkCodes			a <code>Vector</code> of the link codes that will be used
	 *							to refine the search
	 * @return					an <code>int</code> representing the number of unique
	 *							records in the underlying database for the supplied
	 *							parameters
	 */
	protected int getUniqueListCount(Object field, int groupID, int relationship, String searchText, Vector linkCodes) {
		DatabaseConnector connector = getDatabaseConnector();
		int count = 0;

		try {
			connector.setQuery(SqlQueryGenerator.getCountQuery(getUniqueListQuery(field, groupID, relationship, searchText, linkCodes), "ResultCount", true, useDistinctInCount));

			debugOut("Unique list count query:\n" + connector.getQuery());
			connector.runQuery();

			if (connector.more()) {
				count = connector.getIntegerField("ResultCount");
			}
		} catch (Exception exc) {
			debugOut("Exception in getUniqueListCount():\n" + InsightUtilities.getStackTrace(exc));
		}

		connector.close();

		return count;
	}

	/**
	 * Returns a SQL query to get the unique list of elements from the supplied field name.
	 *
	 * @param fieldName			the name of the field to get the list from
	 * @param groupID			the id of the group
	 * @param relationship		the relationship to search by (equals, contains, etc...)
	 * @param searchText		the text to search for
	 * @return					a <code>String</code> holding the SQL query
	 */
	protected String getUniqueListQuery(String fieldName, int groupID, int relationship, String searchText) {
		return getUniqueListQuery(fieldName, groupID, relationship, searchText, null);
	}

	/**
	 * Returns a SQL query to get the unique list of elements from the supplied field.
	 *
	 * @param field				the field name or <code>LinkFieldMapping</code> to get the list from
	 * @param groupID			the id of the group
	 * @param relationship		the relationship to search by (equals, contains, etc...)
	 * @param searchText		the text to search for
	 * @param linkCodes			a <code>Vector</code> holding the link codes to be used for
	 *							the query of a <code>LinkFieldMapping</code>
	 * @return					a <code>String</code> holding the SQL query
	 */
	protected String getUniqueListQuery(Object field, int groupID, int relationship, String searchText, Vector linkCodes) {
		SqlQueryGenerator query = getQueryGenerator();

		if (field instanceof LinkFieldMapping) {
			// get all the elements in the supplied link code
			FieldMapping fm = (LinkFieldMapping)field;

			String where = "GroupID = " + groupID;

			String linkCodesClause = createLinkCodeClause(linkCodes);
			if (linkCodesClause.length() > 0) {
				where += " AND " + linkCodesClause;
			}

			String equivalenceClause = createEquivalenceRelationshipClause(fm.fieldName, 1, relationship, escapeSpecialCharacters(searchText), false);
			if (equivalenceClause.length() > 0) {
				where += " AND " + equivalenceClause;
			}

			if (useDistinctKeyword)
				query.setDistinctKeyword("DISTINCT");

			query.addTable("IRLINKREPOSITORY", new String[] { fm.fieldName });
			query.addJoin("IRLINKREPOSITORY", IG_TABLE_GROUP_IMAGE_MAP, "ImageID", 0);
			query.appendToWhere(where);
		} else {
			String fieldName = (String)field;
			if (useDistinctKeyword)
				query.setDistinctKeyword("DISTINCT");

			query.addTable(IG_TABLE_OBJECTS, null, fieldName);
			query.addTable(IG_TABLE_OBJECT_IMAGE_MAP, null, new String[0]);
			query.addTable(IG_TABLE_GROUP_IMAGE_MAP, null, new String[0]);
			query.addJoin(IG_TABLE_OBJECTS, IG_TABLE_OBJECT_IMAGE_MAP, new String[] { "ObjectID" }, 0);
			query.addJoin(IG_TABLE_OBJECT_IMAGE_MAP, IG_TABLE_GROUP_IMAGE_MAP, new String[] { "ImageID" }, 0);
			query.appendToWhere(constructVirtualGroupQuery(IG_TABLE_GROUP_IMAGE_MAP, groupID));

			if (relationship != 0 && searchText != null) {
				String convertedFieldName = IG_TABLE_OBJECTS + "." + fieldName;

				if (useLowerCaseCommand)
					convertedFieldName = "LOWER(" + convertedFieldName + ")";

				boolean useLowerOnSearchValue = false;
				String searchValue = escapeSpecialCharacters(searchText);
				if (useLowerCaseCommand) {
					if (searchValue == null) {
						searchValue = "LOWER('" + searchValue + "')";
					}else if (useLowerCaseCommandOnSearchValue) {
						useLowerOnSearchValue = true;
					} else {
						searchValue = searchValue.toLowerCase();
					}
				}

				query.appendToWhere(createEquivalenceRelationshipClause(convertedFieldName, 1, relationship, searchValue, useLowerOnSearchValue));
			}

			query.addOrderBy(IG_TABLE_OBJECTS, fieldName);
		}

		return query.getQuery();
	}

	/**
	 * Finds and returns all unique String values for the supplied field name.
	 * The field name and text are embedded in the SQL query that is executed.
	 * Only returns records for images in the supplied groupID.
	 * No filters are used to restrict the returned elements.
	 *
	 * @param fieldName			the name of the field to get the values of
	 * @param groupID			a <code>int</code> specifying the id of the Group whose
	 *							values will be returned
	 * @return					an array of <code>CriterionValue</code> objects representing
	 *							the unique records in the underlying database for the supplied
	 *							parameters
	 */
	@Override
	public CriterionValue[] getUniqueList(String fieldName, int groupID) {
		return getUniqueList(fieldName, groupID, 0, null, -1, null);
	}

	/**
	 * Finds and returns all unique String values for the supplied field name.
	 * The field name and text are embedded in the SQL query that is executed.
	 * Only returns records for images in the supplied groupID.
	 * This method will not cache the results.
	 *
	 * @param fieldName			the name of the field to get the values of
	 * @param groupID			a <code>int</code> specifying the id of the Group whose
	 *							values will be returned
	 * @param relationship		the relationship to search on
	 * @param searchText		the text to search for
	 * @param threshold			an int value of the threshold maximum that should be
	 *							reached before not returning any results
	 * @param linkCodes			a Vector of link codes (Strings)
	 * @return					an array of <code>CriterionValue</code> objects representing
	 *							the unique records in the underlying database for the supplied
	 *							parameters
	 */
	@Override
	public CriterionValue[] getUniqueList(String fieldName, int groupID, int relationship, String searchText, int threshold, Vector linkCodes) {
		return getUniqueList(fieldName, groupID, relationship, searchText, threshold, false, linkCodes);
	}

	/**
	 * Finds and returns all unique String values for the supplied field name.
	 * The field name and text are embedded in the SQL query that is executed.
	 * Only returns records for images in the supplied groupID.
	 *
	 * @param fieldName			the name of the field to get the values of
	 * @param groupID			a <code>int</code> specifying the id of the Group whose
	 *							values will be returned
	 * @param relationship		the relationship to search on
	 * @param searchText		the text to search for
	 * @param threshold			an int value of the threshold maximum that should be
	 *							reached before not returning any results
	 * @param keepInCache		not used by this method
	 * @param linkCodes			a Vector of link codes (Strings), not used by this method
	 * @return					an array of <code>CriterionValue</code> objects representing
	 *							the unique records in the underlying database for the supplied
	 *							parameters, or null if the threshold was exceeded
	 */
	@Override
	public CriterionValue[] getUniqueList(String fieldName, int groupID, int relationship, String searchText, int threshold, boolean keepInCache, Vector linkCodes) {
		String underscoredFieldName = fieldName.replace(' ', '_');

		// results are added to this vector
		Vector recordsVector = new Vector();
		boolean thresholdViolated = false;

		DatabaseConnector databaseConnector = null;
		// query the database and put the results in the recordsVector
		debugOut("in getUniqueList() with fieldName (underscored) = " + underscoredFieldName);

		databaseConnector = getDatabaseConnector();
		try {
			// check to see if threshold is violated
			if (threshold > -1) {
				if (useSqlCountForThreshold) {
					int resultCount = getUniqueListCount(fieldName, groupID, relationship, searchText);

					if (resultCount > threshold)
						thresholdViolated = true;
				}
			}

			if (!thresholdViolated) {
				// issue the query
				databaseConnector.setQuery(getUniqueListQuery(fieldName, groupID, relationship, searchText));

				debugOut("getUniqueList query is:\n" + databaseConnector.getQuery());
				databaseConnector.runQuery();

				// make sure the query returned a result set
				if (databaseConnector.more()) {
					int recordCount = 0;

					CriterionValue value = null;
					while (databaseConnector.more()) {
						value = new StringCriterionValue(databaseConnector.getFieldByName(underscoredFieldName));
						if (value != null && !value.isEmpty()) {
							if (!recordsVector.contains(value)) {
								// add the value to the array we will send back
								recordsVector.addElement(value);
								recordCount++;
							}
						}
						databaseConnector.next();
					}
					debugOut(recordCount + " elements found.");
				}
			}
		} catch (Exception exc) {
			debugOut("Exception in getUniqueList(): " + exc);
		}

		// disconnect from the database
		databaseConnector.close();

		// we made it this far without threshold violation; see if we violated it at the end
		if (!thresholdViolated && threshold > -1 && recordsVector.size() > threshold) {
			thresholdViolated = true;
		}

		// create the array to send back to the calling method
		CriterionValue[] toReturn = null;
		if (!thresholdViolated) {
			toReturn = new CriterionValue[recordsVector.size()];
			recordsVector.copyInto(toReturn);
		}

		return toReturn;
	}

	/**
	 * Finds and returns all unique String values for the supplied FieldMapping.
	 * The field name and text are embedded in the SQL query that is executed.
	 * Only returns records for images in the supplied groupID.
	 *
	 * @param fm				the FieldMapping for the query
	 * @param groupID			a <code>int</code> specifying the id of the Group whose
	 *							values will be returned
	 * @param relationship		the relationship to search on
	 * @param searchText		the text to search for
	 * @param threshold			an int value of the threshold maximum that should be
	 *							reached before not returning any results
	 * @return					an array of <code>CriterionValue</code> objects representing
	 *							the unique records in the underlying database for the supplied
	 *							parameters
	 */
	public CriterionValue[] getUniqueList(FieldMapping fm, int groupID, int relationship, String searchText, int threshold) {
		return getUniqueList(fm, groupID, relationship, searchText, threshold, null);
	}

	/**
	 * Finds and returns all unique String values for the supplied FieldMapping.
	 * The field name and text are embedded in the SQL query that is executed.
	 * Only returns records for images in the supplied groupID.
	 * This method will not cache the results.
	 *
	 * @param fm				the FieldMapping for the query
	 * @param groupID			a <code>int</code> specifying the id of the Group whose
	 *							values will be returned
	 * @param relationship		the relationship to search on
	 * @param searchText		the text to search for
	 * @param threshold			an int value of the threshold maximum that should be
	 *							reached before not returning any results
	 * @param linkCodes			a Vector of link codes (Strings) that will be added to the db query
	 * @return					an array of <code>CriterionValue</code> objects representing
	 *							the unique records in the underlying database for the supplied
	 *							parameters
	 */
	public CriterionValue[] getUniqueList(FieldMapping fm, int groupID, int relationship, String searchText, int threshold, Vector linkCodes) {
		return getUniqueList(fm, groupID, relationship, searchText, threshold, false, linkCodes);
	}

	/**
	 * Finds and returns all unique String values for the supplied FieldMapping.
	 * The field name and text are embedded in the SQL query that is executed.
	 * Only returns records for images in the supplied groupID.
	 *
	 * @param fm				the FieldMapping for the query
	 * @param groupID			a <code>int</code> specifying the id of the Group whose
	 *							values will be returned
	 * @param relationship		the relationship to search on
	 * @param searchText		the text to search for
	 * @param threshold			an int value of the threshold maximum that should be
	 *							reached before not returning any results
	 * @param keepInCache		not used by this method
	 * @param linkCodes			a Vector of link codes (Strings) that will be added to the db query
	 * @return					an array of <code>CriterionValue</code> objects representing
	 *							the unique records in the underlying database for the supplied
	 *							parameters, or null if the threshold was exceeded
	 */
	public CriterionValue[] getUniqueList(FieldMapping fm, int groupID, int relationship, String searchText, int threshold, boolean keepInCache, Vector linkCodes) {
		// results are added to this vector
		Vector totalResults = new Vector();

		Vector fields = fm.getFinalFields();
		Field f = null;
		CriterionValue[] results = null;
		boolean thresholdViolated = false;

		if (fm instanceof LinkFieldMapping) {
			if (threshold > -1) {
				if (useSqlCountForThreshold) {
					int resultCount = getUniqueListCount(fm, groupID, relationship, searchText, linkCodes);

					if (resultCount > threshold)
						thresholdViolated = true;
				}
			}

			if (!thresholdViolated) {
				DatabaseConnector dbConnector = getDatabaseConnector();

				// we have a LinkFieldMapping and so only need to get one field's results
				dbConnector.setQuery(getUniqueListQuery(fm, groupID, relationship, searchText, linkCodes));
				debugOut("Unique Link List Query:\n" + dbConnector.getQuery());
				dbConnector.runQuery();

				CriterionValue value = null;
				Map dupeValueChecker = new TreeMap();
				while (dbConnector.more()) {
					try {
						String fieldValue = dbConnector.getFieldByName(fm.fieldName);
						if (!dupeValueChecker.containsKey(fieldValue)) {
							dupeValueChecker.put(fieldValue, fieldValue);
							value = new StringCriterionValue(fieldValue);
							if (value != null && !value.isEmpty()) {
								totalResults.addElement(value);
							} // if
						}  // if
					} catch (Exception exc) {
						debugOut("Caught exception while retrieving results in getUniqueList():\n" + InsightUtilities.convertStackTraceToString(exc));
					}
					dbConnector.next();
				}

				debugOut(totalResults.size() + " elements found.");

				dbConnector.close();
			}
		} else {
			// grab Fields from the FieldMapping
			if (fields != null) {
				for (int i = 0; i < fields.size(); i++) {
					f = (Field)fields.elementAt(i);
					if (f != null) {
						// get the list with this field
						results = getUniqueList(f.fieldName, groupID, relationship, searchText, threshold, null);

						if (results == null) {
							// set the threshold violated flag
							thresholdViolated = true;
							break;
						} else {
							// add these results to the totalResults vector
							for (int j = 0; j < results.length; j++) {
								totalResults.addElement(results[j]);
							}
						}
					}
				}
			}
		}

		// see if we met the threshold as we finished
		if (!thresholdViolated && (threshold > -1) && (totalResults.size() > threshold)) {
			thresholdViolated = true;
		}

		CriterionValue[] toReturn = null;
		if (!thresholdViolated) {
			// create the array to send back to the calling method
			toReturn = new CriterionValue[totalResults.size()];
			totalResults.copyInto(toReturn);
		}

		// return the results we got
		return toReturn;
	}

	/**
	 * Returns the unique non-empty values of the Artist field in the Objects table
	 * for the current groupID, or null if no group is set.
	 *
	 * @return		a CriterionValue[] of the unique Artist values of the database
	 *				table Objects
	 */
	public CriterionValue[] getArtistList() {
		if (groupID != 0)
			return getUniqueList("Artist", groupID);
		else
			return null;
	}

	/**
	 * Returns the unique non-empty values of the Category field in the Objects table
	 * for the current groupID.
	 *
	 * @return		a CriterionValue[] of the unique Category values of the database
	 *				table Objects
	 */
	public CriterionValue[] getCategoryList() {
		return getUniqueList("Category", groupID);
	}

	/**
	 * Returns a string containing any information for the given artist.
	 *
	 * @return		the artist story
	 */
	@Override
	public String getArtistInformation(String artistName) {
		debugOut("in getArtistInformation() for " + artistName);

		String story = null;
		DatabaseConnector databaseConnector = getDatabaseConnector();
		SqlQueryGenerator queryGenerator = getQueryGenerator();

		try {
			queryGenerator.addTable(IG_TABLE_ARTIST_STORY, null, "Story");
			queryGenerator.addTable(IG_TABLE_OBJECTS, null, new String[0]);
			queryGenerator.addJoin(IG_TABLE_ARTIST_STORY, IG_TABLE_OBJECTS, new String[] { "ArtistID" }, 0);
			queryGenerator.appendToWhere(IG_TABLE_OBJECTS + ".Artist = " + prepStringForQuery(artistName));

			databaseConnector.setQuery(queryGenerator.getQuery());
			databaseConnector.runQuery();

			if (databaseConnector.more()) {
				story = databaseConnector.getFieldByName("Story");
			}
		} catch (Exception exc) {
			debugOut("Exception in getArtistInformation(): " + exc);
		}

		databaseConnector.close();

		if (story == null) {
			return "No information available for " + artistName + ".";
		} else {
			return story;
		}
	}
}
