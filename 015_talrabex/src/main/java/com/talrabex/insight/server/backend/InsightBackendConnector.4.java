package com.talrabex.insight.server.backend;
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

/**
 * Backend that builds SQL with SqlQueryGenerator and runs it through a DatabaseConnector obtained
 * inside each method; every method shown closes its own connector before returning.
 */
public class InsightBackendConnector implements InsightBackend
{
	//-------------------------
	//-------- FIELDS ---------
	//-------------------------

	/**
	 * The name of table GroupImageMap - because of case issues.
	 */
	public String IG_TABLE_GROUP_IMAGE_MAP   = "GroupImageMap";

	/**
	 * The name of table ImageFiles - because of case issues.
	 */
	public String IG_TABLE_IMAGE_FILES       = "ImageFiles";

	/**
	 * The name of table Keywords - because of case issues.
	 */
	public String IG_TABLE_KEYWORDS          = "Keywords";

	/**
	 * The name of table ObjectImageMap - because of case issues.
	 */
	public String IG_TABLE_OBJECT_IMAGE_MAP  = "ObjectImageMap";

	/**
	 * The name of table Objects - because of case issues.
	 */
	public String IG_TABLE_OBJECTS           = "Objects";

	/**
	 * The name of table ReverseLookup - because of case issues.
	 */
	public String IG_TABLE_REVERSE_LOOKUP    = "ReverseLookup";

	/**
	 * The client's GroupID, used to narrow most searches.
	 */
	protected int groupID = 0;

	/**
	 * A flag to indicate whether or not to use a lower case SQL keyword in queries
	 * when attempting to do case insensitive queries.
	 */
	protected boolean useLowerCaseCommand = false;

	/**
	 * A flag to indicate whether or not to apply the lowercase keyword to the
	 * search value as well as the database field.
	 */
	protected boolean useLowerCaseCommandOnSearchValue = false;

	/**
	 * A flag as to whether or not to use the DISTINCT keyword in SQL queries.
	 */
	protected boolean useDistinctKeyword = true;

	/**
	 * A flag as to whether or not to use SQL to quickly retrieve the count of
	 * results that would return for a search.  If set to false, the total
	 * returned results are received, counted, and then discarded.
	 */
	protected boolean useSqlCountForThreshold = true;

	/**
	 * A flag as to whether to use DISTINCT keyword in the COUNT routine of SqlQueryGenerator.
	 * The default is TRUE.
	 */
	protected boolean useDistinctInCount = true;


	//--------------------------------------
	//-------- MULTIPAGE DOCUMENTS ---------
	//--------------------------------------

	public MultipageDocumentSeries getMultipageDocument(ObjectKey objectKey)
	{
		// Loads the document mapped to the key's image, its level names, its level node
		// definitions and its pages, then builds the hierarchy.
		MultipageDocumentSeries series = null;
		DatabaseConnector dbc = getDatabaseConnector();
		String query;

		try
		{
			if (objectKey != null)
			{
				// get the general document info for the image (i.e. docid, levelcount, etc)
				SqlQueryGenerator qtl = getQueryGenerator();
				qtl.addTable("IRIMAGETODOCUMENTMAP", null, new String[0]);
				qtl.addTable("ISDOCUMENTS", null, "*");
				qtl.addJoin("IRIMAGETODOCUMENTMAP", "ISDOCUMENTS", new String [] {"DocumentID"}, 0);
				qtl.appendToWhere("IRIMAGETODOCUMENTMAP.ImageID = " + objectKey.getImageID());
				qtl.addOrderBy("ISDOCUMENTS", "DocumentID");

				query = qtl.getQuery();
				dbc.setQuery(query);

				debugOut("Get document query:\n" + dbc.getQuery());
				dbc.runQuery();

				// Rows are ordered by DocumentID and only the first row is read, so if several
				// documents map to the image, the one with the lowest DocumentID is used.
				if (dbc.more())
				{
					// create the MPD document and set it's level info (i.e. level names, etc.)
					series = new MultipageDocumentSeries(
							dbc.getFieldByName("DocumentID"),
							dbc.getFieldByName("DocumentName"));

					// MaxLevelCount bounds every later LevelName, Level and ORDER BY loop in this
					// method.
					int numberOfLevels = dbc.getIntegerFieldByName("MaxLevelCount");
					series.setLinkVisibilityMode(dbc.getIntegerFieldByName("LinkVisibilityMode"));

					// level naming info
					String levelName = "";
					for (int i = 1; i <= numberOfLevels; i++)
					{
						levelName = dbc.getFieldByName("LevelName"+i);
						// A null level name is skipped, but i is still passed as the level number,
						// so later levels keep their own numbers.
						if (levelName != null)
							series.addLevel(levelName, i);
					}

					// multi-level document node info (i.e. an add on to the level name - for example 4.a where 4.a is treated as a different set than just 4 - [2 levels])
					SqlQueryGenerator qsg = getQueryGenerator();
					qsg.addTable("ISDOCUMENTLEVELDESCRIPTIONS", null, "*");
					qsg.appendToWhere("ISDOCUMENTLEVELDESCRIPTIONS.DocumentID = " + series.getDocumentID());

					query = qsg.getQuery();
					dbc.setQuery(query);

					debugOut("Get document levels query:\n" + dbc.getQuery());
					dbc.runQuery();
					while (dbc.more())
					{
						series.addLevelNodeDefinition(dbc.getIntegerFieldByName("LevelID"), dbc.getIntegerFieldByName("LevelValue"), dbc.getFieldByName("LevelTerm"));
						dbc.next();
					}

					// now create and run the queries for the documents and their pages/levels
					SqlQueryGenerator qsgPages = getQueryGenerator();
					qsgPages.addTable("ISDOCUMENTPAGES", null, "*");

					qsgPages.addTable(IG_TABLE_IMAGE_FILES, null, "MediaType");
					qsgPages.addJoin("ISDOCUMENTPAGES", IG_TABLE_IMAGE_FILES, new String[] {"ImageID"}, 0);

					qsgPages.appendToWhere("ISDOCUMENTPAGES.DocumentID = " + series.getDocumentID());
					// Only pages whose image has an ImageFiles row with ResolutionSize 0 satisfy
					// this condition; MediaType is read from that row.
					qsgPages.appendToWhere(IG_TABLE_IMAGE_FILES + ".ResolutionSize = " + 0);

					// order by DisplayOrder first, then by Level1 thru Levelx which ensures completely correct ordering
					qsgPages.addOrderBy("ISDOCUMENTPAGES", "DisplayOrder");
					// Pages with the same DisplayOrder are then ordered by Level1, Level2 and so
					// on up to MaxLevelCount.
					for (int i = 1; i <= numberOfLevels; i++)
						qsgPages.addOrderBy("ISDOCUMENTPAGES", "Level"+i);

					dbc.setQuery(qsgPages.getQuery());

					debugOut("Get document pages query:\n" + dbc.getQuery());
					dbc.runQuery();

					CollectionKeyWrapper request = new CollectionKeyWrapper(objectKey.getInstitutionID(), objectKey.getCollectionID(), objectKey.getVCID());
					int levelNumber = 0, levelValue = 0;
					MultipageDocumentPage page = null;
					while (dbc.more())
					{
						page = new MultipageDocumentPage(series, dbc.getLongField("ObjectID"), dbc.getLongField("ImageID"), dbc.getIntegerFieldByName("MediaType"), request);

						// may or may not be present in the query results
						int linkCount = 0;
						// LinkCount is read in its own try so that a result set without the column
						// gives 0 instead of ending the whole load in the outer catch.
						try { linkCount = dbc.getIntegerFieldByName("LinkCount"); } catch (Exception exc) { linkCount = 0; }
						page.setLinkCount(linkCount);

						for (int i = 1; i <= numberOfLevels; i++)
						{
							// Levels are read in order and the path stops at the first value of
							// zero or less, so a page with Level1=4, Level2=0 and Level3=2 gets
							// the path [4] only.
							levelValue = dbc.getIntegerFieldByName("Level"+i);
							if (levelValue > 0)
								page.addToPath(i, levelValue);
							else
								break;
						}
						series.addPage(page);
						dbc.next();
					}

					// this assembles the document structure
					series.assembleDocumentHierarchy();
				}
				else
				{
					debugOut("Unable to find MPD for imageID: " + objectKey.getImageID());
				}
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in getMultipageDocument(), exc:\n" + InsightUtilities.convertStackTraceToString(exc));
		}
		// A null return covers a null key, an image with no document and an exception alike; the
		// caller cannot tell them apart.
		dbc.close();

		return series;
	}

	public boolean saveMultipageDocumentSeries(MultipageDocumentSeries document)
	{
		// Rewrites the pages of a document and its link visibility mode; returns true only if
		// every statement ran without an exception.
		DatabaseConnector dc = getDatabaseConnector();
		String updateQuery = "";
		boolean retVal = false;

		try
		{
			String documentID = toNumericID(document.getDocumentID());
			// All stored pages of the document are deleted before the loop reinserts them, so the
			// saved page list replaces the stored one rather than merging with it.
			updateQuery = "DELETE FROM ISDOCUMENTPAGES WHERE DocumentID = " + documentID;
			dc.setQuery(updateQuery);
			debugOut("Delete previous pages:\n" + dc.getQuery());
			dc.runUpdateQuery();
			dc.close();

			Vector pages = document.getPages();
			debugOut("Document " + document.getDocumentName() + " contains " + pages.size() + " page(s).");
			MultipageDocumentPage page;
			Vector path;
			MultipageDocumentPathEntry pathEntry;
			SqlQueryGenerator queryGen;

			StringBuffer fieldsList;
			StringBuffer valuesList;

			for (int i = 0; i < pages.size(); i++)
			{
				page = (MultipageDocumentPage) pages.elementAt(i);
				path = page.getPath();

				fieldsList = new StringBuffer();
				valuesList = new StringBuffer();
				queryGen = getQueryGeneratorUtil();
				queryGen.appendFieldAndValue(fieldsList, "DocumentID", 2, valuesList, documentID);
				// DisplayOrder is taken from the page's position in the vector, starting at 1, so
				// every save renumbers the pages 1..n; getMultipageDocument sorts by this column
				// first.
				queryGen.appendFieldAndValue(fieldsList, "DisplayOrder", 2, valuesList, (i+1)+"");
				queryGen.appendFieldAndValue(fieldsList, "ObjectID", 2, valuesList, page.getObjectID()+"");
				queryGen.appendFieldAndValue(fieldsList, "ImageID", 2, valuesList, page.getImageID()+"");
				queryGen.appendFieldAndValue(fieldsList, "LinkCount", 2, valuesList, page.getLinkCount()+"");

				for (int j = 0; path != null && j < path.size(); j++)
				{
					pathEntry = (MultipageDocumentPathEntry) path.elementAt(j);
					// Entries with a negative level number are skipped, so no LevelN column is
					// written for them.
					if (pathEntry.getLevelNumber() > -1)
						queryGen.appendFieldAndValue(fieldsList, "Level"+pathEntry.getLevelNumber(), 2, valuesList, pathEntry.getNodeValue()+"");
				}
				updateQuery = "INSERT INTO ISDOCUMENTPAGES (" + fieldsList.toString() + ")" + " VALUES (" + valuesList.toString() + ")";
				dc.setQuery(updateQuery);
				debugOut("Document page " + (i+1) + " insert query:\n" + dc.getQuery());
				dc.runUpdateQuery();
			}

			// update other document table values here
			dc.setQuery("UPDATE ISDOCUMENTS"
					+ " SET LinkVisibilityMode = " + document.getLinkVisibilityMode()
					+ " WHERE " + "ISDOCUMENTS"
								+ ".DocumentID = " + documentID);

			debugOut("Update link visibility mode query:\n" + dc.getQuery());
			dc.runUpdateQuery();

			// must be success if we made it here, so...
			retVal = true;
		}
		catch (Exception exc)
		{
			debugOut("Exception in saveMultipageDocumentSeries():\n" + InsightUtilities.convertStackTraceToString(exc));
			retVal = false;
		}
		dc.close();

		return retVal;
	}

	public MpdSearchResults searchMultipageDocument(String documentID, String searchValue)
	{
		debugOut("In searchMultipageDocument(" + documentID + ", " + searchValue + ").");

		MpdSearchResults results = new MpdSearchResults();

		String numericDocumentID;
		try
		{
			// A malformed ID ends the search here with an empty result; no connector has been
			// opened yet, so nothing needs closing.
			numericDocumentID = toNumericID(documentID);
		}
		catch (Exception exc)
		{
			debugOut("Invalid document ID in searchMultipageDocument(): " + exc);
			return results;
		}

		DatabaseConnector dc = getDatabaseConnector();

		SqlQueryGenerator queryGen = getQueryGenerator();
		// DISTINCT keeps a page that matches several keywords from being listed more than once.
		if(useDistinctKeyword)
			queryGen.setDistinctKeyword("DISTINCT");
		queryGen.addTable("ISDOCUMENTPAGES", new String[] {"ObjectID", "ImageID"});
		queryGen.addJoin(IG_TABLE_REVERSE_LOOKUP, "ISDOCUMENTPAGES", "ObjectID", 0);
		queryGen.addJoin(IG_TABLE_REVERSE_LOOKUP, IG_TABLE_KEYWORDS, "ValueID", 0);
		queryGen.appendToWhere("ISDOCUMENTPAGES.DocumentID = " + numericDocumentID);
		// The search value is escaped before it goes into the clause on Keywords.ValueText.
		queryGen.appendToWhere(createEquivalenceRelationshipClause((IG_TABLE_KEYWORDS + ".ValueText"), 1, 2, escapeSpecialCharacters(searchValue), false));

		dc.setQuery(queryGen.getQuery());
		debugOut("Mpd search query:\n" + dc.getQuery());
		dc.runQuery();
		try
		{
			while (dc.more())
			{
				results.addResult(dc.getFieldByName("ObjectID"), dc.getFieldByName("ImageID"));
				dc.next();
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in searchMultipageDocument():\n" + InsightUtilities.getStackTrace(exc));
		}
		dc.close();

		return results;
	}


	//--------------------------------------
	//-------- LIST RETRIEVAL --------------
	//--------------------------------------

	/**
	 * Gets the count of elements in a unique list.
	 *
	 * @param fieldName the name of the field
	 * @param groupID the group to narrow the list to
	 * @param matchType the mode for matching the search value; 0 means no search value is applied
	 * @param searchValue a string containing contents to query
	 * @return an integer value indicating how many items would be returned for the query
	 */
	protected int getUniqueListCount(String fieldName, int groupID, int matchType, String searchValue)
	{
		return getUniqueListCount(fieldName, groupID, matchType, searchValue, null);
	}

	/**
	 * Gets the count of elements in a unique list, given a field name or a link field mapping.
	 *
	 * @param fieldNameOrMapping the field name or the link field mapping to use in a search.
	 * @param groupID the group to narrow the list to
	 * @param matchType the mode for matching the search value
	 * @param searchValue a string containing contents to query
	 * @param codeValues the link codes to narrow a link list to
	 * @return an integer value indicating how many items would be returned for the query
	 */
	protected int getUniqueListCount(Object fieldNameOrMapping, int groupID, int matchType, String searchValue, Vector codeValues)
	{
		DatabaseConnector dc = getDatabaseConnector();
		String queryString;
		int count = 0;
		try
		{
			queryString = getUniqueListQuery(fieldNameOrMapping, groupID, matchType, searchValue, codeValues);

			// We tie into the SqlQueryGenerator's COUNT capabilities here
			dc.setQuery(SqlQueryGenerator.getCountQuery(queryString, "ResultCount", true, useDistinctInCount));
			debugOut("Unique list count query:\n" + dc.getQuery());
			dc.runQuery();

			if (dc.more())
				count = dc.getIntegerField("ResultCount");
		}
		catch (Exception exc)
		{
			debugOut("Exception in getUniqueListCount():\n" + InsightUtilities.getStackTrace(exc));
		}
		dc.close();

		return count;
	}

	/**
	 * Gets an SQL query to query for a unique list.
	 *
	 * @param fieldName the name of the field
	 * @param groupID the group to narrow the list to
	 * @param matchType the mode for matching the search value; 0 means no search value is applied
	 * @param searchValue a string containing contents to query
	 * @return a string containing the SQL for the query
	 */
	protected String getUniqueListQuery(String fieldName, int groupID, int matchType, String searchValue)
	{
		return getUniqueListQuery(fieldName, groupID, matchType, searchValue, null);
	}

	/**
	 * Gets an SQL query to query for a unique list, given a field name or a link field mapping.
	 *
	 * @param fieldNameOrMapping the field name or the link field mapping to use in a search.
	 * @param groupID the group to narrow the list to
	 * @param matchType the mode for matching the search value
	 * @param searchValue a string containing contents to query
	 * @param codeValues the link codes to narrow a link list to
	 * @return a string containing the SQL for the query
	 */
	protected String getUniqueListQuery(Object fieldNameOrMapping, int groupID, int matchType, String searchValue, Vector codeValues)
	{
		SqlQueryGenerator q = getQueryGenerator();
		String fieldName;
		String queryString;
		LinkFieldMapping mapping;
		String searchQuery;

		if (fieldNameOrMapping instanceof LinkFieldMapping)
		{
			mapping = (LinkFieldMapping) fieldNameOrMapping;

			// create the query
			searchQuery = "GroupID = " + groupID;

			String addQuery = createLinkCodeClause(codeValues);
			if (addQuery.length() > 0)
				searchQuery += " AND " + addQuery;

			addQuery = createEquivalenceRelationshipClause(mapping.fieldName, 1, matchType, escapeSpecialCharacters(searchValue), false);
			if (addQuery.length() > 0)
				searchQuery += " AND " + addQuery;

			if(useDistinctKeyword)
				q.setDistinctKeyword("DISTINCT");
			q.addTable("IRLINKREPOSITORY", new String [] {mapping.fieldName});
			q.addJoin("IRLINKREPOSITORY", IG_TABLE_GROUP_IMAGE_MAP, "ImageID", 0);
			q.appendToWhere(searchQuery);
		}
		else
		{
			// getting list of objects
			fieldName = (String) fieldNameOrMapping;

			if(useDistinctKeyword)
				q.setDistinctKeyword("DISTINCT");
			q.addTable(IG_TABLE_OBJECTS, null, fieldName);
			q.addTable(IG_TABLE_OBJECT_IMAGE_MAP, null, new String[0]);
			q.addTable(IG_TABLE_GROUP_IMAGE_MAP, null, new String[0]);

			q.addJoin(IG_TABLE_OBJECTS, IG_TABLE_OBJECT_IMAGE_MAP, new String [] {"ObjectID"}, 0);
			q.addJoin(IG_TABLE_OBJECT_IMAGE_MAP, IG_TABLE_GROUP_IMAGE_MAP, new String [] {"ImageID"}, 0);

			q.appendToWhere(constructVirtualGroupQuery(IG_TABLE_GROUP_IMAGE_MAP, groupID));
			// The search condition is added only when matchType is non-zero and searchValue is
			// non-null; otherwise every value of the field visible to the group is listed.
			if (matchType != 0 && searchValue != null)
			{
				searchQuery = IG_TABLE_OBJECTS + "." + fieldName;
				// With useLowerCaseCommand the column is wrapped in LOWER(...), and the value is
				// either handed to the clause with the passthrough flag set or lowercased here in
				// Java, so both sides are compared in lower case.
				if (useLowerCaseCommand)
				    searchQuery = "LOWER(" + searchQuery + ")";

				// prepare the search value based on case sensitivity and search type
				String processedSearchValue = escapeSpecialCharacters(searchValue);
				boolean passthroughValue = false;
				if (useLowerCaseCommand)
				{
				    if (processedSearchValue == null)
				        processedSearchValue = "LOWER('" + processedSearchValue + "')";
				    else
				    {
				        if (useLowerCaseCommandOnSearchValue)
				            passthroughValue = true;
				        else
				            processedSearchValue = processedSearchValue.toLowerCase();
				    }
				}
				searchQuery = createEquivalenceRelationshipClause(searchQuery, 1, matchType, processedSearchValue, passthroughValue);

				q.appendToWhere(searchQuery);
			}
			q.addOrderBy(IG_TABLE_OBJECTS, fieldName);
		}
		queryString = q.getQuery();

		return queryString;
	}

	/**
	 * Gets the unique values of a field within the given group.
	 */
	public CriterionValue [] getUniqueList(String fieldName, int groupID)
	{
		return getUniqueList(fieldName, groupID, 0, null, -1, null);
	}

	/**
	 * For a given field name, a list of unique values of that field is generated
	 * based on the group permissions given.
	 *
	 * @param urlFieldName the name of the field
	 * @param groupID the group to narrow the list to
	 * @param matchType the mode for matching the search value; 0 means no search value is applied
	 * @param searchValue a string containing contents to query
	 * @param maxCount an integer value to denote the max elements allowed to be returned; -1 means unlimited
	 * @param codeValues the link codes to narrow a link list to
	 * @return an array of CriterionValue objects containing the unique value elements for the field,
	 * or null if there are more than maxCount of them.
	 */
	public CriterionValue [] getUniqueList(String urlFieldName, int groupID, int matchType, String searchValue, int maxCount, Vector codeValues)
	{
		return getUniqueList(urlFieldName, groupID, matchType, searchValue, maxCount, false, codeValues);
	}

	/**
	 * For a given field name, a list of unique values of that field is generated
	 * based on the group permissions given.
	 */
	public CriterionValue [] getUniqueList(String urlFieldName, int groupID, int matchType, String searchValue, int maxCount, boolean dummy_param, Vector codeValues)
	{
		String fieldName;
		Vector elements = new Vector();

		boolean isTooMany = false;
		int uniqueValueCount = 0;

		// result columns are read with spaces replaced by underscores
		fieldName = urlFieldName.replace(' ', '_');
		debugOut("in getUniqueList() with fieldName (underscored) = "+fieldName);

		DatabaseConnector dc = getDatabaseConnector();
		try
		{
			// first check if the count of elements in the list is more than the maxCount value
			if (maxCount > -1 && useSqlCountForThreshold)
			{
				uniqueValueCount = getUniqueListCount(urlFieldName, groupID, matchType, searchValue);
				if (uniqueValueCount > maxCount)
				{
					isTooMany = true;
				}
			}

			// Only run this if our count calculation did not yield too many results
			if (!isTooMany)
			{
				// run query to get all elements from a list

				dc.setQuery(getUniqueListQuery(urlFieldName, groupID, matchType, searchValue));

				debugOut("getUniqueList query is:\n" + dc.getQuery());
				dc.runQuery();

				// iterate through the list
				if (dc.more())
				{
					String currFieldValue = null;
					CriterionValue ele = null;

					int addedCount = 0;
					while (dc.more())
					{
						ele = new StringCriterionValue(dc.getFieldByName(fieldName));

						// only add elements if they are non-null and non-empty and aren't already there
						if (ele != null && !ele.isEmpty() && !elements.contains(ele))
						{
							elements.addElement(ele);
							addedCount++;
						}
						dc.next();
					}
					debugOut(addedCount + " elements found.");
				}
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in getUniqueList(): " + exc);
		}
		dc.close();

		// set too many if the maxCount value is not -1 (i.e. unlimited) and we've retrieved more than
		// the maxCount (double-safety measure)
		if (!isTooMany && maxCount > -1 && elements.size() > maxCount)
			isTooMany = true;

		CriterionValue [] criterionValues = null;

		// if we're not too many, return the list; otherwise, just return null
		if (!isTooMany)
		{
			criterionValues = new CriterionValue[elements.size()];
			elements.copyInto(criterionValues);
		}
		return criterionValues;
	}

	/**
	 * For a given field mapping, a list of unique values of that mapping is generated
	 * based on the group permissions given.
	 */
	public CriterionValue [] getUniqueList(FieldMapping mapping, int groupID, int matchType, String searchValue, int maxCount)
	{
		return getUniqueList(mapping, groupID, matchType, searchValue, maxCount, null);
	}

	/**
	 * For a given field mapping, a list of unique values of that mapping is generated
	 * based on the group permissions given.
	 *
	 * @param mapping the field mapping object that denotes the field(s) to use in a search.
	 * @param groupID the group to narrow the list to
	 * @param matchType the mode for matching the search value
	 * @param searchValue a string containing contents to query
	 * @param maxCount an integer value to denote the max elements allowed to be returned; -1 means unlimited
	 * @param codeValues the link codes to narrow a link list to
	 * @return an array of CriterionValue objects containing the unique value elements for the field
	 * mapping, or null if there are more than maxCount of them.
	 */
	public CriterionValue [] getUniqueList(FieldMapping mapping, int groupID, int matchType, String searchValue, int maxCount, Vector codeValues)
	{
		return getUniqueList(mapping, groupID, matchType, searchValue, maxCount, false, codeValues);
	}

	/**
	 * For a given field mapping, a list of unique values of that mapping is generated
	 * based on the group permissions given.
	 */
	public CriterionValue [] getUniqueList(FieldMapping mapping, int groupID, int matchType, String searchValue, int maxCount, boolean dummy_param, Vector codeValues)
	{
		Vector elements = new Vector();
		Vector finalFields = mapping.getFinalFields();

		DatabaseConnector dc = null;
		String query = null;
		int count = 0;
		boolean isTooMany = false;

		// A mapping that is neither a link mapping nor has final fields yields an empty array.
		if (mapping instanceof LinkFieldMapping)
		{
			// first check if the count of elements in the list is more than the maxCount value
			if (maxCount > -1 && useSqlCountForThreshold)
			{
				count = getUniqueListCount(mapping, groupID, matchType, searchValue, codeValues);
				if (count > maxCount)
					isTooMany = true;
			}

			if (!isTooMany)
			{
				dc = getDatabaseConnector();

				// run query to get all elements from a list
				query = getUniqueListQuery(mapping, groupID, matchType, searchValue, codeValues);
				dc.setQuery(query);
				debugOut("Unique Link List Query:\n" + dc.getQuery());
				dc.runQuery();

				Map dummyAnaList = null;
				StringCriterionValue aCriterionValue = null;
				String currentFieldValue = null;
				while (dc.more())
				{
					try
					{
						dummyAnaList = new TreeMap();
						currentFieldValue = dc.getFieldByName(mapping.fieldName);
						if (!dummyAnaList.containsKey(currentFieldValue))
						{
							dummyAnaList.put(currentFieldValue, currentFieldValue);
							aCriterionValue = new StringCriterionValue(currentFieldValue);
							if(aCriterionValue != null && !aCriterionValue.isEmpty()) elements.addElement(aCriterionValue);
						}
					}
					catch (Exception exc)
					{
						debugOut("Caught exception while retrieving results in getUniqueList():\n" + InsightUtilities.convertStackTraceToString(exc));
					}
					dc.next();
				}
				debugOut(elements.size() + " elements found.");
				dc.close();
			}
		}
		else if (finalFields != null)
		{
			CriterionValue [] criterionValues = null;
			// add up all of the elements of those fields
			for (int i = 0; i < finalFields.size(); i++)
			{
				Field currentField = (Field) finalFields.elementAt(i);
				if (currentField != null)
				{
					// Each final field is queried separately with the same maxCount; the first
					// field that exceeds it makes the whole mapping result null. Values from
					// different fields are appended without removing duplicates between fields.
					criterionValues = getUniqueList(currentField.fieldName, groupID, matchType, searchValue, maxCount, null);
					if (criterionValues != null)
					{
						for (int j = 0; j < criterionValues.length; j++)
							elements.addElement(criterionValues[j]);
					}
					else // ran over max
					{
						isTooMany = true;
						break;
					}
				}
			}
		}
		// The limit also applies to the combined total, so two fields with 30 values each exceed a
		// maxCount of 50 even though neither does alone.
		if (!isTooMany && maxCount > -1 && elements.size() > maxCount)
			isTooMany = true;

		CriterionValue [] criterionValues = null;
		if (!isTooMany)
		{
			criterionValues = new CriterionValue[elements.size()];
			elements.copyInto(criterionValues);
		}
		return criterionValues;
	}

	/**
	 * Return the unique list of artists for the client's group.
	 *
	 * @return the unique values of the Artist field, or null if no group is set.
	 */
	public CriterionValue [] getArtistList()
	{
		CriterionValue [] criterionValues = null;
		// A groupID of 0 means no group has been set, and null is returned without querying.
		if (groupID != 0)
			criterionValues = getUniqueList("Artist", groupID);

		return criterionValues;
	}

	/**
	 * Return the unique list of categories for the client's group.
	 *
	 * @return the unique values of the Category field.
	 */
	public CriterionValue [] getCategoryList()
	{
		// Unlike getArtistList, there is no check on groupID here, so a groupID of 0 is passed
		// through to the query.
		return getUniqueList("Category", this.groupID);
	}

	/**
	 * Normalizes a numeric document ID for use in a query.
	 */
	private static String toNumericID(String id)
	{
		// Parses and reprints the ID so only a plain decimal long is placed in the SQL text; for
		// example " 0042 " becomes "42". A null ID throws NullPointerException and a non-numeric
		// or out-of-range ID throws NumberFormatException, which the callers catch.
		return String.valueOf(Long.parseLong(id.trim()));
	}

}
