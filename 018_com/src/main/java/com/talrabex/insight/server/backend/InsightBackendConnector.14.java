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

  	protected String connectString = "";

  	protected int queryMode = 0;
  	protected String globalEscapeDelimiter = null;
  	protected String unicodeFieldPrefix = null;

  	protected DatabaseConnectorGenerator dbConnectorGenerator = null;
  	protected SqlQueryGenerator sqlQueryGeneratorUtil = getQueryGeneratorUtil();

/**
* Returns whether or not specified linkData exists in the database for links
* that are being managed against the given datastore.
*
*/
	public boolean containsLinkData(String linkCode)
	{
		boolean contains = false;

		if (linkCode != null && linkCode.length() > 0)
		{
			DatabaseConnector connector = getDatabaseConnector();

			SqlQueryGenerator queryGenerator;
			queryGenerator = getQueryGenerator();

			try
			{
				queryGenerator.addTable("IRLINKREPOSITORY", null, new String[] {"COUNT(*) AS LinkCount"});
				queryGenerator.appendToWhere("IRLINKREPOSITORY.LinkCode LIKE " + prepStringForQuery(linkCode));

				connector.setQuery(queryGenerator.getQuery());

				debugOut("Link data contains query:\n" + connector.getQuery());

				connector.runQuery();

				// count the matching link records
				contains = connector.getIntegerFieldByName("LinkCount") > 0;
			}
			catch(Exception exc)
			{
				debugOut("Exception in containsLinkData():\n" + InsightUtilities.convertStackTraceToString(exc));
			}

			connector.close();
		}

		return (contains);
	}

/**
* Adds the link data represented by the given list of "LinkData" objects
* to the datastore using the given link code.
*
*/
	public void addMultipleLinkData(Vector links, String linkCode, LinkFieldStandard linkStandard)
	{
		DatabaseConnector connector = null;

		for (int i=0; (links != null && linkCode != null && i<links.size()); i++)
		{
			if (connector == null)
				connector = getDatabaseConnector();

			LinkData linkData = (LinkData)links.elementAt(i);

			addLinkData(linkData, linkCode, linkStandard, connector);
		}
	}

/**
* Adds the link data represented by the given "LinkData" object
* to the datastore using the given link code.
*
*/
	public boolean addLinkData(LinkData linkData, String linkCode, LinkFieldStandard linkStandard)
	{
        return (addLinkData(linkData, linkCode, linkStandard, null));
	}

/**
* Adds the link data represented by the given "LinkData" object
* to the datastore using the given link code and the given database connector.
*
*/
	public boolean addLinkData(LinkData linkData, String linkCode, LinkFieldStandard linkStandard, DatabaseConnector connector)
	{
		boolean success = false;
		StringBuffer sqlSB;

		if (linkCode != null && linkCode.length() > 0 && linkData != null && linkData.getAuthorshipInfo() != null)
		{
			if (connector == null)
				connector = getDatabaseConnector();

			try
			{
				// in case data already exists
				removeSpecificLinkData(connector, linkCode, linkData.getRegion(), linkData.getImageID());

				StringBuffer fieldList = new StringBuffer();
				StringBuffer valueList = new StringBuffer();

				SqlQueryGenerator sqlGenUtil = getQueryGeneratorUtil();

				// build the insert query

				// these are interface fields, not datamapping fields
				sqlGenUtil.appendFieldAndValue(fieldList, "LinkCode", 1, valueList, linkCode);
				sqlGenUtil.appendFieldAndValue(fieldList, "LinkTimeStamp", 1, valueList, System.currentTimeMillis() + "");
				sqlGenUtil.appendFieldAndValue(fieldList, "LinkRegion", 1, valueList, InsightUtilities.convertRectToCleanString(linkData.getRegion()));
				sqlGenUtil.appendFieldAndValue(fieldList, "ImageID", 2, valueList, linkData.getImageID() + "");
				sqlGenUtil.appendFieldAndValue(fieldList, "ObjectID", 2, valueList, linkData.getObjectID() + "");

				LinkAuthorshipInfo authorInfo = linkData.getAuthorshipInfo();

				// these are core fields
				evaluateLinkField(linkStandard.getFieldMapping("Author"), fieldList, valueList, authorInfo.getAuthor(), null);
				evaluateLinkField(linkStandard.getFieldMapping("Subject"), fieldList, valueList, authorInfo.getSubject(), null);
				evaluateLinkField(linkStandard.getFieldMapping("Category"), fieldList, valueList, authorInfo.getCategory(), null);
				evaluateLinkField(linkStandard.getFieldMapping("Organization"), fieldList, valueList, authorInfo.getOrganization(), null);
				evaluateLinkField(linkStandard.getFieldMapping("Email"), fieldList, valueList, authorInfo.getEmail(), null);
				evaluateLinkField(linkStandard.getFieldMapping("Username"), fieldList, valueList, authorInfo.getUsername(), null);
				evaluateLinkField(linkStandard.getFieldMapping("DateStamp"), fieldList, valueList, null, new Long(authorInfo.getDateStamp()));

				// these are type-specific fields
				if (linkData instanceof AnnotationLinkData)
					evaluateLinkField(linkStandard.getFieldMapping("AnnotationText"), fieldList, valueList, ((AnnotationLinkData)linkData).getText(), null);

				if (linkData instanceof WebLinkData)
					evaluateLinkField(linkStandard.getFieldMapping("WebAddress"), fieldList, valueList, ((WebLinkData)linkData).getWebAddress(), null);

				// All set, create SQL
				sqlSB = new StringBuffer();

				sqlSB.append("INSERT INTO ");
				sqlSB.append("IRLINKREPOSITORY (");
				sqlSB.append(fieldList.toString());
				sqlSB.append(")");

				sqlSB.append(" VALUES (");
				sqlSB.append(valueList.toString());
				sqlSB.append(")");

				connector.setQuery(sqlSB.toString());

				debugOut("Link data insert query:\n" + connector.getQuery());

				connector.runUpdateQuery();

				success = true;
			}
			catch(Exception exc)
			{
				debugOut("Exception in addLinkData():\n" + InsightUtilities.convertStackTraceToString(exc));
			}

			connector.close();
		}

		return (success);
	}

/**
* Removes the link data represented by the given list of "LinkData" objects
* from the datastore using the given link code.
*
*/
	public void removeMultipleLinkData(Vector links, String linkCode)
	{
		DatabaseConnector connector = null;

		for (int i=0; (links != null && linkCode != null && i<links.size()); i++)
		{
			if (connector == null)
				connector = getDatabaseConnector();

			LinkData linkData = (LinkData)links.elementAt(i);

			removeSpecificLinkData(connector, linkCode, linkData.getRegion(), linkData.getImageID());
		}
	}

/**
* Removes the specific link data represented by the given parameters from
* the datastore using the given link code.
*
* @param the code identifying the link record(s)
* @param the region of the specific link record
* @param the imageID of the specific link record
* @return boolean if link data was removed successfully
*/
	public boolean removeSpecificLinkData(String linkCode, Rectangle region, long imageID)
	{
		return (removeSpecificLinkData(null, linkCode, region, imageID));
	}

/**
* Removes the specific link data represented by the given parameters from
* the datastore using the given link code using the given connection object.
*
* @param the code identifying the link record(s)
* @param the region of the specific link record
* @param the imageID of the specific link record
* @return boolean if link data was removed successfully
*/
	public boolean removeSpecificLinkData(DatabaseConnector connector, String linkCode, Rectangle region, long imageID)
	{
		return (removeLinkData(connector, (region == null? "" : linkCode), region, imageID));
	}

/**
* Removes all link data represented by a link code containing the given
* link code fragment.
*
* @param the link code fragment to search against for matching link records
* @return boolean if link data was removed successfully
*/
	public boolean removeLinkDataWithFragment(String linkCodeFragment)
	{
		return (removeLinkData(null, (linkCodeFragment == null? "" : linkCodeFragment), null, 0, true));
	}

/**
* Removes all link data represented by the given link code.
*
* @param the link code
* @return boolean if link data was removed successfully
*/
	public boolean removeLinkDataWithLinkCode(String linkCode)
	{
		return (removeLinkData(null, (linkCode == null? "" : linkCode), null, 0));
	}

/**
* Removes all link data for the given database
*
*/
	public boolean removeAllLinkData()
	{
		return (removeLinkData(null, null, null, 0));
	}

/**
* Removes any link data represented by the given linkCode, region, and/or
* imageID.
*
* @param the code identifying the link record(s)
* @param the region of the specific link record
* @param the imageID of the specific link record
* @return boolean if link data was removed successfully
*/
	private boolean removeLinkData(DatabaseConnector connector, String linkCode, Rectangle region, long imageID)
	{
		return (removeLinkData(connector, linkCode, region, imageID, false));
	}

/**
* Removes any link data represented by the given linkCode, region, and/or
* imageID.
*
* @param the code identifying the link record(s)
* @param the region of the specific link record
* @param the imageID of the specific link record
* @param if the given linkCode has to only be "contained" in the code
* @return boolean if link data was removed successfully
*/
	private boolean removeLinkData(DatabaseConnector connector, String linkCode, Rectangle region, long imageID, boolean contains)
	{
		boolean success = false;
		String query = "DELETE FROM IRLINKREPOSITORY";
		String deleteQuery = "";

		if (linkCode == null && region == null)
		{
			deleteQuery = query;
		}
		else if (linkCode != null && linkCode.length() > 0)
		{
			if (contains == true)
				query += " WHERE LinkCode LIKE " + prepStringForQuery("*" + linkCode + "*");
			else
				query += " WHERE LinkCode LIKE " + prepStringForQuery(linkCode);

			if (region != null)
			{
				query += " AND LinkRegion LIKE " + prepStringForQuery(InsightUtilities.convertRectToCleanString(region));
				query += " AND ImageID = " + imageID;
			}

			deleteQuery = query;
		}

		if (deleteQuery.length() > 0)
		{
			if (connector == null)
				connector = getDatabaseConnector();

			try
			{
				connector.setQuery(deleteQuery);

				debugOut("Remove link data query:\n" + connector.getQuery());

				connector.runUpdateQuery();

				success = true;
			}
			catch(Exception exc)
			{
				debugOut("Exception in removeLinkData():\n" + InsightUtilities.convertStackTraceToString(exc));
			}

			connector.close();
		}

		return (success);
	}

/**
* Does the work of checking the given fieldMapping, determining if it is
* the right type of field mapping, and then, if so, appending the value to
* list of fields and values to be inserted into the database.
* <P>If the given fieldMapping is a Date field, then the given Long value is
* used instead of the given String value, and the date string is converted into the
* default Insight date format.
*
* @param the field mapping to check to see if its a link field
* @param the field list to push values onto
* @param the value list to push values onto
* @param the String value to append for this field
* @param the Long value to append for this field (only if its a date field)
*/
	private void evaluateLinkField(FieldMapping fm, StringBuffer fieldList, StringBuffer valueList, String value, Long longValue)
	{
		// see if a field mapping is present
		if (fm != null && fm instanceof LinkFieldMapping)
		{
			String newValue = value;

			// see if we're dealing with dates
			if (fm.isDate() == true && longValue != null)
				newValue = InsightUtilities.formatDate(longValue.longValue());

			SqlQueryGenerator sqlGenUtil = getQueryGeneratorUtil();

			sqlGenUtil.appendFieldAndValue(fieldList, fm.fieldName,
				1, valueList, newValue);

			// if this is a fuzzy searchable field, we need to put its start and end julian dates
			// in the database too. we take our original longValue and convert it to a fuzzy date
			// which will be used as the basis for creating start and end dates.

			if (fm.isFuzzyDateSearchable() && longValue != null)
			{
				// convert date
				newValue = InsightUtilities.formatDate(longValue.longValue(), 1);
				FuzzyDateJulianRange range = UcbFuzzyDateMachine.getFuzzyDateJulianRange(newValue);

				// Add field
				if (range != null)
				{
					sqlGenUtil.appendFieldAndValue(fieldList, fm.fieldName+"_Start",
						2, valueList, range.getStartJulian()+"");
					sqlGenUtil.appendFieldAndValue(fieldList, fm.fieldName+"_End",
						2, valueList, range.getEndJulian()+"");
				}
			}
		}
	}

/**
* Returns this connector's database object.
*
*/
    public DatabaseConnector getDatabaseConnector()
    {
        // forward only by default
        return (getDatabaseConnector(true));
    }

/**
* Returns this connector's database object.
*
*/
    public DatabaseConnector getDatabaseConnector(boolean forwardOnly)
    {
         return (dbConnectorGenerator.getConnector(connectString, forwardOnly));
    }

/**
* Returns the SqlQueryGenerator built for this particular backend.
*
*/
    public SqlQueryGenerator getQueryGenerator()
    {
        return (new SqlQueryGenerator(queryMode, globalEscapeDelimiter, unicodeFieldPrefix));
    }

    public SqlQueryGenerator getQueryGeneratorUtil()
    {
        return (sqlQueryGeneratorUtil);
    }

/**
* Use this ONLY to quickly run a query and then immediately
* close the database connection without parsing the returned
* result set.
*
* @param An sql-99 compliant query string
*/
    protected void quickQuery(String query)
    {
        debugOut("Quick-query:\n" + query);

        DatabaseConnector databaseConnector = getDatabaseConnector();

        try
        {
           databaseConnector.setQuery(query);
           databaseConnector.runQuery();
        }
        catch(Exception exc)
        {
            debugOut("Exception in quickQuery: " + exc);
        }

        databaseConnector.close();
    }

/**
* Use this ONLY to quickly run an update query and then immediately
* close the database connection.
*
* @param An sql-99 compliant query string, INSERT, UPDATE, or DELETE
*/
    protected void quickUpdate(String query)
    {
        debugOut("Quick-update:\n" + query);

        DatabaseConnector databaseConnector = getDatabaseConnector();

        try
        {
           databaseConnector.setQuery(query);
           databaseConnector.runUpdateQuery();
        }
        catch(Exception exc)
        {
            debugOut("Exception in quickUpdate: " + exc);
        }

        databaseConnector.close();
    }

/**
* Debug message for this particular class.
*
*/
    protected void debugOut(String msg)
    {
        Debug.debugOut(COMPONENT_CODE + ": " + msg, 3);
    }

    protected void newLine()
    {
        Debug.debugOut("", 3);
    }

/******************************************************
 * Implementation of InsightBackend
 *****************************************************/

/**
* This method return null as the default implementation. This method must be overriden in order to get the full object data.
*/
	public ObjectDataRecord getFullObjectData(long objectID, FieldStandardsManager fsm, String standardName)
	{
		return (null);
	}

/**
* This method return null as the default implementation. This method must be overriden in order to get the full media data.
*/
	public MediaMetaData getFullMediaData(long mediaID, int resolution)
	{
		return (null);
	}

/**
* This method is not implemented for this backend. It will simply return a -1, as the null return value of an integer.
*/
	public int getMaxResolutionSize(long imageID)
	{
		return (-1);
	}

/**
* Returns the collection template ID for the given unique collection ID from the
* shared collection template map. If the map is not initialized or the requested
* key does not exist, the map is reloaded first.
*
* @param 	uniqueCollectionID  the ID of the collection to look up.
*/
	protected Integer getCollectionTemplateID(Integer uniqueCollectionID)
	{
		Map idMap = FieldStandardsManager.getCollectionTemplateMap();

		if (idMap == null || idMap.get(uniqueCollectionID) == null)
			idMap = setCollectionTemplateMap();

		return ((Integer)idMap.get(uniqueCollectionID));
	}

/**
* Loads a map with uniqueCollectionIDs as keys and native standard IDs as values,
* and stores it in the shared pool if caching is enabled.
*/
	protected Map setCollectionTemplateMap()
	{
		Map mappings = null;

		synchronized (FieldStandardsManager.FIELD_POOL_LOCK)
		{
			mappings = new HashMap();

			DatabaseConnector connector = getDatabaseConnector();

			try
			{
				SqlQueryGenerator sqlGen = getQueryGenerator();

				sqlGen.addTable("IRCOLLECTIONCONFIGURATIONINFO", null, new String[] {"UniqueCollectionID", "NativeStandardID"});

				connector.setQuery(sqlGen.getQuery());

				connector.runQuery();

				while (connector.more())
				{
					mappings.put(new Integer(connector.getIntegerField("UniqueCollectionID")),
							new Integer(connector.getIntegerField("NativeStandardID")));

					connector.next();
				}

				if (FieldStandardsManager.isCacheCollectionTemplateMap())
					FieldStandardsManager.setCollectionTemplateMap(mappings);
			}
			catch(Exception exc)
			{
				debugOut("Exception in setCollectionTemplateMap():\n" + InsightUtilities.getStackTrace(exc));
			}
			finally
			{
				if (connector != null)
					connector.close();
			}
		}

		return (mappings);
	}

}
