/*
 * Reads and writes the rows of the EXTENDEDCOLLECTIONPROPERTIES table for one administered server
 * and turns each row into a LunaServerExtendedCollectionProperties record. Each operation gets a
 * connector from getDatabaseConnector, builds its SQL by hand or with a SqlQueryGenerator, runs it
 * and closes the connector. Failures inside the try blocks are caught and only logged, so callers
 * get an empty or partial vector from getRecords, null from getRecord, and no signal from doInsert
 * or doDelete. doInsert asks isDefaultSet first, so a record flagged as default is not stored
 * while another collection already holds the flag.
 */
package com.talrabex.insight.admin.lunaserver.extendedcollectionproperties;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.DatabaseRecordHandler;
import com.talrabex.insight.admin.lunaserver.LunaServer;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class LunaServerExtendedCollectionPropertiesRecordHandler extends DatabaseRecordHandler
{

	public LunaServerExtendedCollectionPropertiesRecordHandler(AdministeredServerConnector serverConnector)
	{
		super(serverConnector);
		COMPONENT_CODE = "LunaServerExtendedCollectionPropertiesRecordHandler";
	}

	public void updateMaxIDValue(long value)
	{
	}

	// doubles single quotes so the value cannot end the SQL string literal
	private static String quoteSafe(String value)
	{
		// A null value comes back as null, and string concatenation then writes it into the query
		// as the text null. For example, O'Neil becomes O''Neil.
		return value == null ? null : value.replace("'", "''");
	}

	public void doInsert(DatabaseRecord newRecord)
	{
		debugOut("in doInsert()");
		DatabaseConnector sqlConnector = null;
		try
		{
			LunaServerExtendedCollectionProperties recordValues = (LunaServerExtendedCollectionProperties) newRecord;
			// An insert is skipped, and only logged, when the new record asks to be the default
			// and another collection is already the default. A record not flagged as default is
			// always sent to the database. If isDefaultSet fails it returns false, so the insert
			// still goes ahead.
			if(recordValues.useAsDefault == true && isDefaultSet(recordValues.collectionId))
			{
				debugOut("At least 1 collection has been set as default");
			}
			else
			{
				// The connector is only opened on this branch, which is why the finally block
				// checks it for null before closing it.
				sqlConnector = getDatabaseConnector();
				StringBuffer fieldList = new StringBuffer();
				StringBuffer valueList = new StringBuffer();
				SqlQueryGenerator gen = getQueryGeneratorUtil();
				// The field list and the value list become the column list and the VALUES list of
				// one INSERT, so each column must be added to both at the same position.
				gen.appendFieldAndValue(fieldList, "CollectionID", SqlQueryGenerator.VALUE_TYPE_STRING, valueList, recordValues.collectionId);
				gen.appendFieldAndValue(fieldList, "DefaultGroupID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, recordValues.defaultGroupId);
				gen.appendFieldAndValue(fieldList, "HeaderGraphicUrl", SqlQueryGenerator.VALUE_TYPE_STRING, valueList, recordValues.headerGraphicUrl);
				gen.appendFieldAndValue(fieldList, "HomeGraphicUrl", SqlQueryGenerator.VALUE_TYPE_STRING, valueList, recordValues.homeGraphicUrl);
				gen.appendFieldAndValue(fieldList, "Theme", SqlQueryGenerator.VALUE_TYPE_STRING, valueList, recordValues.theme);
				gen.appendFieldAndValue(fieldList, "IntroductionText", SqlQueryGenerator.VALUE_TYPE_STRING, valueList, recordValues.introductionText);
				// getRecords and getRecord read this flag back as true only when the stored column
				// equals 1.
				gen.appendFieldAndValue(fieldList, "UseAsDefault", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, recordValues.useAsDefault);

				StringBuffer insertExtendedCollectionPropertiesQuery = new StringBuffer();
				insertExtendedCollectionPropertiesQuery.append("INSERT INTO ");
				insertExtendedCollectionPropertiesQuery.append("EXTENDEDCOLLECTIONPROPERTIES");
				insertExtendedCollectionPropertiesQuery.append(" (").append(fieldList).append(") ");
				insertExtendedCollectionPropertiesQuery.append("VALUES");
				insertExtendedCollectionPropertiesQuery.append(" (").append(valueList).append(")");

				sqlConnector.setQuery(insertExtendedCollectionPropertiesQuery.toString());

				debugOut("insertExtendedCollectionPropertiesQuery query: \n" + sqlConnector.getQuery(), 3);
				sqlConnector.runUpdateQuery();
				sqlConnector.close();
			}
		}
		catch(Exception ex)
		{
			debugOut("Exception in commitExtendedCollectionPropertiesRecord(): " + ex);
		}
		finally
		{
			if(sqlConnector != null)
			{
				sqlConnector.close();
			}
		}
	}


	/**
	 * Counts the rows of other collections whose UseAsDefault is 1 and returns true when there is
	 * at least one. For example, if collection A is the default and B is being inserted as the
	 * default, the count is 1 and the result is true. If only B itself is marked, the count is 0,
	 * so B can be stored again. Any exception gives false.
	 */
	private boolean isDefaultSet(String collectionId)
	{
		debugOut("in isDefaultSet()");
		DatabaseConnector sqlConnector = null;
		try
		{
			sqlConnector = getDatabaseConnector();
			// The <> test leaves out the collection's own row, so an existing default flag on that
			// same collection does not block it.
			String checkDefaultQuery =  "SELECT COUNT(*) AS CNT FROM "
										+ "EXTENDEDCOLLECTIONPROPERTIES"
										+ " WHERE " + "EXTENDEDCOLLECTIONPROPERTIES" + "."
										+ "CollectionID" + " <> '" + quoteSafe(collectionId) + "' AND "
										+ "EXTENDEDCOLLECTIONPROPERTIES" + "."
										+ "UseAsDefault" + " = 1";


			sqlConnector.setQuery(checkDefaultQuery);

			debugOut("Check UseAsDefault query: \n" + checkDefaultQuery, 3);

			sqlConnector.runQuery();
			if(sqlConnector.more())
			{
				// Closes the connector before the early return on true, as there is no finally
				// here to close it.
				int count = new Integer(sqlConnector.getIntegerField("CNT")).intValue();
				// The result is true for any count of 1 or more, not only for exactly one other
				// default.
				if (count >0)
				{
					sqlConnector.close();
					return true;
				}
			}
			sqlConnector.close();
			return false;
		}
		catch(Exception ex)
		{
			debugOut("Exception in isDefaultSet(): " + ex);
			return false;
		}
	}

	public void doDelete(DatabaseRecord oldRecord)
	{
		debugOut("in doDelete()");
		DatabaseConnector sqlConnector = null;
		// The cast sits outside the try, so a record of another type throws ClassCastException to
		// the caller instead of being logged.
		LunaServerExtendedCollectionProperties oldProperties = (LunaServerExtendedCollectionProperties) oldRecord;
		try
		{
			sqlConnector = getDatabaseConnector();
			StringBuffer deleteExtendedCollectionPropertiesQuery = new StringBuffer();
			deleteExtendedCollectionPropertiesQuery.append("DELETE FROM ");
			deleteExtendedCollectionPropertiesQuery.append("EXTENDEDCOLLECTIONPROPERTIES");
			deleteExtendedCollectionPropertiesQuery.append(" WHERE ").append("COLLECTIONID");
			// Every row with this collection ID is removed, whatever its other values.
			deleteExtendedCollectionPropertiesQuery.append(" = '").append(quoteSafe(oldProperties.collectionId)).append("'");

			sqlConnector.setQuery(deleteExtendedCollectionPropertiesQuery.toString());

			debugOut("deleteExtendedCollectionPropertiesQuery query: \n" + sqlConnector.getQuery(), 3);

			sqlConnector.runUpdateQuery();
			sqlConnector.close();
		}
		catch(Exception ex)
		{
			debugOut("Exception in deleteExtendedCollectionPropertiesRecord(): " + ex);
		}
		finally
		{
			if(sqlConnector != null)
			{
				sqlConnector.close();
			}
		}
	}

	/**
	 * Builds the vector in two passes into one Hashtable keyed by collection ID. The first query
	 * reads the property rows together with each collection's name from MEDIACOLLECTIONS. The
	 * second query adds the default rows, whose IDs are '-1' or 'All Collections'. A second-pass
	 * row replaces a first-pass row with the same ID.
	 */
	public Vector getRecords()
	{
		debugOut("in getRecords()");
		// returns the records of the collections with their own settings
		// together with the default (All Collections) settings records
		Vector properties = new Vector();
		DatabaseConnector sqlConnector = null;
		try
		{
			// records keyed by collection ID
			Hashtable allCollectionProperties = new Hashtable();
			sqlConnector = getDatabaseConnector();
			SqlQueryGenerator gen = getQueryGenerator();
			gen.addTable("EXTENDEDCOLLECTIONPROPERTIES", null, "*");
			gen.addTable("MEDIACOLLECTIONS", null, "CollectionName");
			// Pairs EXTENDEDCOLLECTIONPROPERTIES.CollectionID with MEDIACOLLECTIONS.ID, so that
			// CollectionName can be read into each record.
			gen.addJoin("EXTENDEDCOLLECTIONPROPERTIES", "CollectionID",
						"MEDIACOLLECTIONS", "ID", 0);
			gen.addOrderBy("EXTENDEDCOLLECTIONPROPERTIES", "CollectionID");

			String allExtendedCollectionPropertiesQuery = gen.getQuery();
			sqlConnector.setQuery(allExtendedCollectionPropertiesQuery);

			debugOut("Luna Extended Collection Properties query: \n" + sqlConnector.getQuery(), 3);

			sqlConnector.runQuery();
			if(sqlConnector.more())
			{
				while(sqlConnector.more())
				{
					// this will be placed into a hash with CollectionID as the key
					LunaServerExtendedCollectionProperties record = new LunaServerExtendedCollectionProperties(
                        (LunaServer) super.serverConnector.getAdministeredServer(),
                        sqlConnector.getFieldByName("CollectionID"),
						sqlConnector.getFieldByName("CollectionName"),
                        sqlConnector.getIntegerFieldByName("DefaultGroupId"),
                        sqlConnector.getFieldByName("IntroductionText"),
						sqlConnector.getFieldByName("HomeGraphicUrl"),
						sqlConnector.getFieldByName("HeaderGraphicUrl"),
						sqlConnector.getFieldByName("Theme"),
						(sqlConnector.getIntegerFieldByName("UseAsDefault")==1));
					allCollectionProperties.put(record.collectionId, record);
					// This advances the cursor. The loop only tests more(), so without this call
					// it would never end.
					sqlConnector.next();
				}

			}
			sqlConnector.close();

			// add the default settings records

			String collectionsWithoutPropertiesQuery = "";

			// The generator is fetched again for the second query rather than reusing the one that
			// already holds the join and the ordering.
			gen = getQueryGenerator();
			gen.addTable("EXTENDEDCOLLECTIONPROPERTIES", null, "*");
			// The default rows have no MEDIACOLLECTIONS entry, which is why their records below
			// are given an empty collection name.
			gen.appendToWhere("CollectionID" + " in ('-1','All Collections')");
			collectionsWithoutPropertiesQuery = gen.getQuery();
			sqlConnector.setQuery(collectionsWithoutPropertiesQuery);
			debugOut("Luna Extended Collection Properties query: \n" + sqlConnector.getQuery(), 3);
			sqlConnector.runQuery();
			if(sqlConnector.more())
			{
				while(sqlConnector.more())
				{
					LunaServerExtendedCollectionProperties record = new LunaServerExtendedCollectionProperties(
                        (LunaServer)super.serverConnector.getAdministeredServer(),
                        sqlConnector.getFieldByName("CollectionID"),
						"",
                        sqlConnector.getIntegerFieldByName("DefaultGroupId"),
                        sqlConnector.getFieldByName("IntroductionText"),
						sqlConnector.getFieldByName("HomeGraphicUrl"),
						sqlConnector.getFieldByName("HeaderGraphicUrl"),
						sqlConnector.getFieldByName("Theme"),
						(sqlConnector.getIntegerFieldByName("UseAsDefault")==1));
					allCollectionProperties.put(record.collectionId, record);
					sqlConnector.next();
				}
			}
			sqlConnector.close();

			// Hashtable enumeration order is unspecified, so the ORDER BY of the first query is
			// not kept in the returned vector.
			for(Enumeration e = allCollectionProperties.elements(); e.hasMoreElements();)
			{
				properties.addElement(e.nextElement());
			}
		}
		catch(Exception ex)
		{
			debugOut("Exception in getExtendedCollectionPropertiesRecords(): " + ex);
		}
		finally
		{
			if(sqlConnector != null)
			{
				sqlConnector.close();
			}
		}
		return properties;
	}

	/**
	 * Looks up the stored row by the collection ID of the given record and builds a fresh record
	 * from the first matching row, with an empty collection name. It returns null when no row
	 * matches or when the lookup fails.
	 */
	public DatabaseRecord getRecord(DatabaseRecord record)
	{
		debugOut("in getRecord(DatabaseRecord)");
		LunaServerExtendedCollectionProperties newRecord = null;
		LunaServerExtendedCollectionProperties oldRecord = (LunaServerExtendedCollectionProperties) record;
		DatabaseConnector sqlConnector = null;
		try
		{
			sqlConnector = getDatabaseConnector();
			SqlQueryGenerator gen = getQueryGenerator();
			gen.addTable("EXTENDEDCOLLECTIONPROPERTIES", null, "*");
			gen.appendToWhere("COLLECTIONID"
							+ " = '" + quoteSafe(oldRecord.collectionId) + "'");
			String singleExtendedCollectionPropertiesQuery = gen.getQuery();
			sqlConnector.setQuery(singleExtendedCollectionPropertiesQuery);

			debugOut("Luna Extended Collection Properties query: \n" + sqlConnector.getQuery(), 3);

			sqlConnector.runQuery();
			if(sqlConnector.more())
			{
				newRecord = new LunaServerExtendedCollectionProperties( (LunaServer)super.serverConnector.getAdministeredServer(),
						sqlConnector.getFieldByName("CollectionID"),
						"",
                        sqlConnector.getIntegerFieldByName("DefaultGroupId"),
                        sqlConnector.getFieldByName("IntroductionText"),
						sqlConnector.getFieldByName("HomeGraphicUrl"),
						sqlConnector.getFieldByName("HeaderGraphicUrl"),
						sqlConnector.getFieldByName("Theme"),
						(sqlConnector.getIntegerFieldByName("UseAsDefault")==1));
				sqlConnector.next();
			}
			sqlConnector.close();
		}
		catch(Exception ex)
		{
			debugOut("Exception in getRecord(): " + ex);
		}
		finally
		{
			if(sqlConnector != null)
			{
				sqlConnector.close();
			}
		}
		return newRecord;
	}

	/**
	 * Only builds the SQL text and does not run it. The query lists every ID in ascending order
	 * under the alias named by AdministeredServerConnector.CANDIDATE_INDEX_NAME.
	 */
	public String getNextValidIDQuery()
	{
		StringBuffer query = new StringBuffer();
		query.append("SELECT ID AS ").append(AdministeredServerConnector.CANDIDATE_INDEX_NAME)
			 .append(" FROM ").append("EXTENDEDCOLLECTIONPROPERTIES")
			 .append(" ORDER BY ID");
		return query.toString();
	}
}
