package com.talrabex.insight.server.backend;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.FieldMapping;
import com.talrabex.insight.server.FieldStandardsManager;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.MediaMetaData;
import com.talrabex.insight.server.ObjectDataRecord;
import com.talrabex.insight.server.links.AnnotationLinkData;
import com.talrabex.insight.server.links.LinkAuthorshipInfo;
import com.talrabex.insight.server.links.LinkData;
import com.talrabex.insight.server.links.LinkFieldMapping;
import com.talrabex.insight.server.links.LinkFieldStandard;
import com.talrabex.insight.server.links.WebLinkData;
import com.talrabex.insight.server.ucb.FuzzyDateJulianRange;
import com.talrabex.insight.server.ucb.UcbFuzzyDateMachine;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class InsightBackendConnector implements InsightBackend
{

	public String COMPONENT_CODE = "InsightBackendConnector";

	// Connection string passed to the connector generator.
	protected String connectString = "";

	/**
	 * Query mode passed to each new SqlQueryGenerator.
	 */
	protected int queryMode = 0;

	/**
	 * Global escape delimeter passed to each new SqlQueryGenerator.
	 */
	protected String globalEscapeDelimiter = null;

	/**
	 * Unicode field prefix passed to each new SqlQueryGenerator.
	 */
	protected String unicodeFieldPrefix = null;

	/**
	 * Creates the database connectors used by this backend.
	 * @see DatabaseConnectorGenerator
	 */
	protected DatabaseConnectorGenerator dbConnectorGenerator = null;

	protected SqlQueryGenerator sqlQueryGeneratorUtil = null;

	/**
	 * Stores multiple LinkData instances in the insight repository.
	 * @param links the links to add.
	 * @param linkCode the link code to label the link data with.
	 * @param standard specifies which field mappings to use for author and date
	 * stamp
	 */
	public void addMultipleLinkData(Vector links, String linkCode, LinkFieldStandard standard)
	{
		DatabaseConnector db = null;
		// A null list or null code makes the loop a no-op.
		for (int i = 0; links != null && linkCode != null && i < links.size(); i++) {
			if (db == null) {	// created lazily so an empty list fetches no connector.
				db = getDatabaseConnector();
			}
			addLinkData((LinkData)links.elementAt(i), linkCode, standard, db);
		}
	}


	public boolean addLinkData(LinkData data, String linkCode, LinkFieldStandard standard)
	{
		return addLinkData(data, linkCode, standard, null);
	}

	public boolean addLinkData(LinkData data, String linkCode, LinkFieldStandard standard, DatabaseConnector dbConnector)
	{
		boolean success = false;
		// Returns false without fetching a connector when the code is null or empty, or when data
		// or its authorship info is null. A null standard fails inside the try and also yields
		// false.
		if (linkCode != null && linkCode.length() > 0 && data != null && data.getAuthorshipInfo() != null) {
			if (dbConnector == null) {
				dbConnector = getDatabaseConnector();
			}

			try {
				//Remove any link data with the same linkCode, region and imageID
				removeSpecificLinkData(dbConnector, linkCode, data.getRegion(), data.getImageID());

				StringBuffer colsBuf = new StringBuffer();
				StringBuffer vals = new StringBuffer();
				SqlQueryGenerator sqlGen = getQueryGeneratorUtil();
				sqlGen.appendFieldAndValue(colsBuf, "LinkCode", 1, vals, linkCode);
				sqlGen.appendFieldAndValue(colsBuf, "LinkTimeStamp", 1, vals,
										 (System.currentTimeMillis() + ""));
				sqlGen.appendFieldAndValue(colsBuf, "LinkRegion", 1, vals,
										 InsightUtilities.convertRectToCleanString(data.getRegion()));
				sqlGen.appendFieldAndValue(colsBuf, "ImageID", 2, vals, (data.getImageID() + ""));
				sqlGen.appendFieldAndValue(colsBuf, "ObjectID", 2, vals, (data.getObjectID() + ""));

				//Retrieve and add the authorship information
				LinkAuthorshipInfo authInfo = data.getAuthorshipInfo();
				evaluateLinkField(standard.getFieldMapping("Author"), colsBuf, vals, authInfo.getAuthor(), null);
				evaluateLinkField(standard.getFieldMapping("Subject"), colsBuf, vals, authInfo.getSubject(), null);
				evaluateLinkField(standard.getFieldMapping("Category"), colsBuf, vals, authInfo.getCategory(), null);
				evaluateLinkField(standard.getFieldMapping("Organization"), colsBuf, vals, authInfo.getOrganization(),
								null);
				evaluateLinkField(standard.getFieldMapping("Email"), colsBuf, vals, authInfo.getEmail(), null);
				evaluateLinkField(standard.getFieldMapping("Username"), colsBuf, vals, authInfo.getUsername(), null);
				// DateStamp passes no text value, so if its mapping is not a date mapping the
				// column is written with a null value.
				evaluateLinkField(standard.getFieldMapping("DateStamp"), colsBuf, vals, null, new Long(authInfo
																													  .getDateStamp()));

				//Retrieve and add the appropriate fields
				if (data instanceof AnnotationLinkData) {
					evaluateLinkField(standard.getFieldMapping("AnnotationText"), colsBuf, vals,
									((AnnotationLinkData)data).getText(), null);
				}
				if (data instanceof WebLinkData) {
					evaluateLinkField(standard.getFieldMapping("WebAddress"), colsBuf, vals,
									((WebLinkData)data).getWebAddress(), null);
				}

				dbConnector.setQuery("INSERT INTO IRLINKREPOSITORY (" + colsBuf.toString() + ")" +
								   " VALUES (" + vals.toString() + ")");
				debugOut("Link data insert query:\n" + dbConnector.getQuery());
				dbConnector.runUpdateQuery();
				success = true;
			} catch (Exception ex) {
				debugOut("Exception in addLinkData():\n" + InsightUtilities.convertStackTraceToString(ex));
			}
			// Closed whether or not the insert succeeded; failures are only logged.
			dbConnector.close();
		}
		return success;
	}

	/**
	 * Removes multiple LinkData instances in the insight repository, that match the
	 * specified info. from the insight repository.
	 * @param links the links to remove.
	 * @param linkCode the link code who's link data is to be removed.
	 * @see removeSpecificLinkData()
	 */
	public void removeMultipleLinkData(Vector links, String linkCode)
	{
		DatabaseConnector db = null;
		for (int i = 0; links != null && linkCode != null && i < links.size(); i++) {
			if (db == null) { // created lazily so an empty list fetches no connector.
				db = getDatabaseConnector();
			}
			// Every element must be a LinkData; an element with a null region removes nothing.
			LinkData ld = (LinkData)links.elementAt(i);
			removeSpecificLinkData(db, linkCode, ld.getRegion(), ld.getImageID());
		}
	}

	public boolean removeSpecificLinkData(String linkCode, Rectangle region, long imageID)
	{
		return removeSpecificLinkData(null, linkCode, region, imageID);
	}

	public boolean removeSpecificLinkData(DatabaseConnector dbc, String linkCode, Rectangle region, long imageID)
	{
		boolean success = false;
		// Without a region, the link code is blanked so that removeLinkData builds no query.
		// Otherwise a region-less call would delete every row carrying that code.
		if (region == null) {
			linkCode = "";
		}
		success = removeLinkData(dbc, linkCode, region, imageID);
		return success;
	}

	public boolean removeLinkDataWithFragment(String fragment)
	{
		boolean success = false;
		// A null fragment becomes empty, which removes nothing. Passing null on would leave
		// linkCode and region both null and empty the whole table.
		if (fragment == null) {
			fragment = "";
		}
		success = removeLinkData(null, fragment, null, 0, true);
		return success;
	}

	public boolean removeLinkDataWithLinkCode(String linkCode)
	{
		boolean success = false;
		// Null is mapped to empty for the same reason: null code with null region means "delete
		// everything" in removeLinkData.
		if (linkCode == null) {
			linkCode = "";
		}
		success = removeLinkData(null, linkCode, null, 0);
		return success;
	}

	public boolean removeAllLinkData()
	{
		// Null code and null region is the one combination that issues DELETE with no WHERE
		// clause.
		return removeLinkData(null, null, null, 0);
	}

	private boolean removeLinkData(DatabaseConnector connector, String linkCode, Rectangle region, long imageID)
	{
		return removeLinkData(connector, linkCode, region, imageID, false);
	}

	/**
	 * Removes link data that matches the given expression from the insight repository
	 * @param linkCode an expression that any link code from the insight repository must match.
	 * If linkCode and region are both null, all link data is removed; if linkCode is empty,
	 * nothing is removed.
	 * @param region any rectangle that must match the link region of a link data row.
	 * if null, that term is dropped.
	 * @param imageID any long that must match the image ID of a linkdata row.
	 * Only used when region is given.
	 * @param appendFragmentWildcards whether linkCode is wrapped in wildcards.
	 * @return a boolean indicating whether the insight repository is updated.
	 */
	private boolean removeLinkData(DatabaseConnector dbc, String linkCode, Rectangle region, long imageID, boolean appendFragmentWildcards)
	{
		boolean success = false;

		String baseQuery = "DELETE FROM IRLINKREPOSITORY";
		String query = "";
		if ((linkCode == null && region == null)) {
			//Drop all link data if all expressions are null
			query = baseQuery;
		}
		else if (linkCode != null && linkCode.length() > 0) { //Otherwise, we'll have at least one term.
			//Drop link data that matches the given criteria
			query = baseQuery + " WHERE LinkCode LIKE ";
			if (appendFragmentWildcards) {
				// The code is wrapped as a substring pattern, e.g. "ab" is sent as "*ab*".
				query += prepStringForQuery("*" + linkCode + "*");
			}
			else {
				query += prepStringForQuery(linkCode);
			}
			if (region != null) {
				query += " AND LinkRegion LIKE " + prepStringForQuery(InsightUtilities.convertRectToCleanString(region));
				// The image ID is matched only together with a region; code-only deletes ignore
				// it.
				query += " AND ImageID = " + imageID;
			}
		}
		if (query.length() > 0) {
			if (dbc == null) {
				dbc = getDatabaseConnector();
			}
			try {
				dbc.setQuery(query);
				debugOut("Remove link data query:\n" + dbc.getQuery());
				dbc.runUpdateQuery();
				success = true;
			} catch (Exception ex) {
				debugOut("Exception in removeLinkData():\n" + InsightUtilities.convertStackTraceToString(ex));
			}
			dbc.close();
		}
		return success;
	}

	/**
	 * Evaluates a link field for adding to the insight repository
	 * @param mapping the mapping that the field value is bound by
	 * @param colsBuf the StringBuffer containing the columns string used for the
	 * query
	 * @param data the StringBuffer containing the query string used for the
	 * query
	 * @param value the value for the field if it is not a date, else just null.
	 * @param date the date stamp if applicable, else just null
	 */
	private void evaluateLinkField(FieldMapping mapping, StringBuffer colsBuf, StringBuffer data, String value, Long date)
	{
		// Fields whose mapping is missing from the standard, or is not a LinkFieldMapping, are
		// skipped silently and add no column.
		if (mapping != null && mapping instanceof LinkFieldMapping) {
			String dateString = value;
			if (mapping.isDate() && date != null) {
				dateString = InsightUtilities.formatDate(date.longValue());
			}
			SqlQueryGenerator sqlGen = getQueryGeneratorUtil();
			sqlGen.appendFieldAndValue(colsBuf, mapping.fieldName, 1, data, dateString);
			// Adds two extra columns named from the field, e.g. field "LinkDate" gives
			// LinkDate_Start and LinkDate_End, holding the Julian range. They are added only when
			// a range can be derived.
			if (mapping.isFuzzyDateSearchable() && date != null) //Set the fuzzy date fields
			{
				FuzzyDateJulianRange range = UcbFuzzyDateMachine.getFuzzyDateJulianRange(InsightUtilities.formatDate(date.longValue(),
						1));
				if (range != null) {
					sqlGen.appendFieldAndValue(colsBuf, mapping.fieldName + "_Start",
											 2, data, range.getStartJulian() + "");
					sqlGen.appendFieldAndValue(colsBuf, mapping.fieldName + "_End",
											 2, data, range.getEndJulian() + "");
				}
			}
		}

	}

	/**
	 * Returns a pooled database connector instance to be used
	 * @return the database connector instance from the connector generator.
	 */
	public DatabaseConnector getDatabaseConnector()
	{
		return getDatabaseConnector(true);
	}

	/**
	 * Returns a database connector instance to be used
	 * @return the database connector instance from the connector generator.
	 */
	public DatabaseConnector getDatabaseConnector(boolean pooled)
	{
		// dbConnectorGenerator starts null and must be set before any connector is requested.
		return dbConnectorGenerator.getConnector(connectString, pooled);
	}

	/**
	 * Gets a new instance of a SqlQueryGenerator for the implementation.
	 * @return the query generator instance to be used.
	 * @see SqlQueryGenerator
	 */
	public SqlQueryGenerator getQueryGenerator()
	{
		// A fresh generator is built per call because addTable-style queries keep state; the
		// shared one is only for appending fields and values.
		return new SqlQueryGenerator(queryMode, globalEscapeDelimiter, unicodeFieldPrefix);
	}

	/**
	 * Gets the shared instance of a SqlQueryGenerator for the implementation.
	 * This should be used where no state information about the query is stored
	 * for later manipulation--only for appending fields and values.
	 * @return the shared instance of the query generator to be used.
	 * @see SqlQueryGenerator
	 */
	public SqlQueryGenerator getQueryGeneratorUtil()
	{
		if (sqlQueryGeneratorUtil == null) {
			sqlQueryGeneratorUtil = getQueryGenerator();
		}
		return sqlQueryGeneratorUtil;
	}

	/**
	 * Runs a query on the database.
	 * @param query The query to use.
	 */
	protected void quickQuery(String query)
	{
		debugOut("Quick-query:\n" + query);
		DatabaseConnector dbc = getDatabaseConnector();
		// Errors are logged and swallowed, so callers cannot tell whether the query ran.
		try {
			dbc.setQuery(query);
			dbc.runQuery();
		} catch (Exception e) {
			debugOut("Exception in quickQuery: " + e);
		}
		dbc.close();
	}

	/**
	 * Runs an update query on the database.
	 * @param query The query to use.
	 */
	protected void quickUpdate(String query)
	{
		debugOut("Quick-update:\n" + query);
		DatabaseConnector dbc = getDatabaseConnector();
		// Errors are logged and swallowed, so callers cannot tell whether the update ran.
		try {
			dbc.setQuery(query);
			dbc.runUpdateQuery();
		} catch (Exception e) {
			debugOut("Exception in quickUpdate: " + e);
		}
		dbc.close();
	}

	/**
	 * Prints a debug message, prefixed with the component code.
	 * @param msg The message to print.
	 */
	protected void debugOut(String msg)
	{
		msg = COMPONENT_CODE + ": " + msg;
		// All messages from this class go out at debug level 3.
		Debug.debugOut(msg, 3);
	}

	/**
	 * Prints an empty debug line.
	 */
	protected void newLine()
	{
		Debug.debugOut("", 3);
	}

	public ObjectDataRecord getFullObjectData(long objectID, FieldStandardsManager fsm, String standardName)
	{ return null; }
	public MediaMetaData getFullMediaData(long mediaID, int resolution)
	{ return null; }
	public int getMaxResolutionSize(long id) { return -1; }

	protected Integer getCollectionTemplateID(Integer collectionID)
	{
		Map fieldPool = FieldStandardsManager.getCollectionTemplateMap();
		// Either no cached map or a missing key forces a full reload. An ID absent from the table
		// therefore reloads on every call and still returns null.
		if (fieldPool == null || fieldPool.get(collectionID) == null)
			fieldPool = setCollectionTemplateMap();

		return (Integer)fieldPool.get(collectionID);
	}
	
	protected Map setCollectionTemplateMap()
	{
		Map collectionTemplateMap = null;
		// Shares FieldStandardsManager's lock so the map is never rebuilt concurrently with other
		// field-pool updates.
		synchronized(FieldStandardsManager.FIELD_POOL_LOCK)
		{
			collectionTemplateMap = new HashMap();
			DatabaseConnector dbConnector = getDatabaseConnector();
			try
			{
				SqlQueryGenerator sqlGen = getQueryGenerator();
				sqlGen.addTable("IRCOLLECTIONCONFIGURATIONINFO", null, new String[]{ "UniqueCollectionID", "NativeStandardID" });

				dbConnector.setQuery(sqlGen.getQuery());
				dbConnector.runQuery();

				// One entry per row, collection ID to native standard ID; on duplicate collection
				// IDs the last row read wins.
				for(; dbConnector.more(); dbConnector.next())
					collectionTemplateMap.put(new Integer(dbConnector.getIntegerField("UniqueCollectionID")),
											  new Integer(dbConnector.getIntegerField("NativeStandardID")));

				// The built map is returned to the caller even when caching is off. After an
				// exception it may be empty or partly filled.
				if(FieldStandardsManager.isCacheCollectionTemplateMap())
					FieldStandardsManager.setCollectionTemplateMap(collectionTemplateMap);
			}
			catch(Exception e)
			{
				debugOut("Exception in setCollectionTemplateMap():\n" + InsightUtilities.getStackTrace(e));
			}
			finally
			{
				if(dbConnector != null)
					dbConnector.close();
			}
		}
		
		return collectionTemplateMap;
	}
}
