/*
 * Reads and writes rows of the CREDENTIALCOLLECTIONMAP table, each linking a credential id to a
 * collection id with two resolution limits and an annotation flag. doInsert and doDelete turn one
 * LunaServerCredentialCollectionMap into an INSERT or DELETE statement. getRecords and getRecord
 * rebuild map objects by joining the table to CREDENTIALS for the credential name and to
 * MEDIACOLLECTIONS or SHAREDMEDIACOLLECTIONS for the collection name. Each method gets its own
 * DatabaseConnector and closes it in finally, and it reports exceptions through debugOut instead
 * of throwing them.
 */
package com.talrabex.insight.admin.lunaserver.mediacollection;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.DatabaseRecordHandler;
import com.talrabex.insight.admin.lunaserver.LunaServer;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * DatabaseRecord handler for the Collection Map database records
 * <br><br>
 */
public class LunaServerCredentialCollectionMapRecordHandler extends DatabaseRecordHandler
{

	public LunaServerCredentialCollectionMapRecordHandler(AdministeredServerConnector serverConnector)
	{
		super(serverConnector);
		// Set after the super call, because a constructor must call super before any other
		// statement.
		COMPONENT_CODE = "LunaServerCredentialCollectionMapRecordHandler";
	}


	/**
	 * Doubles single quotes so the value can be placed inside a quoted SQL literal.
	 */
	private static String escapeSql(String value)
	{
		// Doubling each quote keeps the value inside the literal, so a collection id a'b becomes
		// a''b; null stays null.
		return (value == null) ? null : value.replace("'", "''");
	}


	/**
	 * Inserts a CredentialCollectionMap into the database
	 * Does not error check for existing CredentialCollectionMap.
	 *
	 * @param record DatabaseRecord to be added to the database.
	 */
	public void doInsert(DatabaseRecord record)
	{
		// The caller gets no sign of failure: an exception is only logged, and a duplicate row is
		// not checked for here.
		debugOut("in doInsert()");
		DatabaseConnector connector = null;
		try
		{
			LunaServerCredentialCollectionMap map = (LunaServerCredentialCollectionMap)record;
			connector = getDatabaseConnector();
			StringBuffer tmpFields = new StringBuffer();
			StringBuffer tmpValues = new StringBuffer();
			SqlQueryGenerator queryGen = getQueryGeneratorUtil();

			// field types: 1 = string, 2 = integer
			queryGen.appendFieldAndValue(tmpFields, "CredentialId", SqlQueryGenerator.VALUE_TYPE_NUMBER, tmpValues, map.credentialId);
			// The collection id is passed as a string type, so quoting it is left to the query
			// generator, while the three numeric columns go in unquoted.
			queryGen.appendFieldAndValue(tmpFields, "CollectionId",	SqlQueryGenerator.VALUE_TYPE_STRING, tmpValues, map.collectionId);
			queryGen.appendFieldAndValue(tmpFields, "maxResolution", SqlQueryGenerator.VALUE_TYPE_NUMBER, tmpValues, map.maxResolution);
			queryGen.appendFieldAndValue(tmpFields, "maxExportResolution", SqlQueryGenerator.VALUE_TYPE_NUMBER, tmpValues, map.maxExportResolution);
			// The boolean flag goes in with the number type; getRecords reads the column back as
			// an integer and treats only 1 as true.
			queryGen.appendFieldAndValue(tmpFields, "annotationEnabled", SqlQueryGenerator.VALUE_TYPE_NUMBER, tmpValues, map.annotationEnabled);

			// Field names and values were appended to the two buffers in the same calls, so the
			// column list and the value list line up position by position.
			connector.setQuery("INSERT INTO CREDENTIALCOLLECTIONMAP (" + tmpFields + ") VALUES (" + tmpValues + ")");
			debugOut("insertCredentialCollectionMapQuery query: \n" + connector.getQuery(), 3);
			connector.runUpdateQuery();
			connector.close();
		}
		catch(Exception ex)
		{
			debugOut("Exception in commitCredentialCollectionMapRecord(): " + ex);
		}
		finally
		{
			// On the normal path the connector was already closed inside try; this close covers
			// the path where an exception skipped that call.
			if (connector != null)
				connector.close();
		}
	}


	/**
	 * Deletes a CredentialCollectionMap database record. Does not error check for existing
	 * CredentialCollectionMap.
	 *
	 * @param record DatabaseRecord to be deleted to the database.
	 */
	public void doDelete(DatabaseRecord record)
	{
		debugOut("in doDelete()");
		DatabaseConnector connector = null;
		LunaServerCredentialCollectionMap map = (LunaServerCredentialCollectionMap)record;
		// The row is matched on the same pair that forms mapId, with credentialId as a bare number
		// and collectionId quoted and escaped.
		try
		{
			// do the request
			connector = getDatabaseConnector();

			// Setup query
			connector.setQuery("DELETE FROM CREDENTIALCOLLECTIONMAP WHERE CredentialID = " + map.credentialId + " AND CollectionID = '" + escapeSql(map.collectionId) + "'");
			debugOut("deleteCredentialCollectionMapQuery query: \n" + connector.getQuery(), 3);
			connector.runUpdateQuery();
			connector.close();
		}
		catch(Exception ex)
		{
			debugOut("Exception in deleteCredentialCollectionMapRecord(): " + ex);
		}
		finally
		{
			if (connector != null)
				connector.close();
		}
	}


	/**
	 * Returns a Vector of all Credential Collection Maps on the server.
	 *
	 * @return Vector containing all CredentialCollectionMaps
	 */
	public Vector getRecords()
	{
		debugOut("in getRecords()");
		Vector records = new Vector();
		DatabaseConnector connector = null;
		try
		{
			// Keyed by mapId ("credentialId-collectionId"), so a row returned by both queries is
			// kept once; for credential 7 and collection c1 the key is 7-c1, and the second
			// query's object replaces the first.
			Hashtable holder = new Hashtable();
			connector = getDatabaseConnector();
			SqlQueryGenerator queryGen = getQueryGenerator();

			// first get mappings to media collections

			queryGen.addTable("CREDENTIALCOLLECTIONMAP", null, "*");
			queryGen.addTable("CREDENTIALS", null, "Name");
			queryGen.addTable("MEDIACOLLECTIONS", null, "CollectionName");
			// Each join matches a lookup table's ID against a column of the map table, which adds
			// the display names that the map objects keep for the table view.
			queryGen.addJoin("CREDENTIALS", "ID", "CREDENTIALCOLLECTIONMAP", "CREDENTIALID", 0);
			queryGen.addJoin("MEDIACOLLECTIONS", "ID", "CREDENTIALCOLLECTIONMAP", "COLLECTIONID", 0);
			queryGen.addOrderBy("CREDENTIALCOLLECTIONMAP", "CREDENTIALID");

			connector.setQuery(queryGen.getQuery());

			debugOut("Credential Collection Map query: \n" + connector.getQuery(), 3);
			connector.runQuery();
			if (connector.more())
			{
				while(connector.more())
				{
					// Only an AnnotationEnabled value of 1 gives true; 0 or any other integer
					// gives false.
					LunaServerCredentialCollectionMap map = new LunaServerCredentialCollectionMap((LunaServer)serverConnector.getAdministeredServer(),
																								connector.getIntegerFieldByName("CredentialID"),
																								connector.getFieldByName("CollectionID"),
																								connector.getIntegerFieldByName("maxResolution"),
																								connector.getIntegerFieldByName("maxExportResolution"),
																								connector.getFieldByName("Name"),
																								connector.getFieldByName("CollectionName"),
																								connector.getIntegerFieldByName("AnnotationEnabled") == 1);
					holder.put(map.mapId, map);
					connector.next();
				}
			}
			connector.close();

			// second get mappings to shared collections

			queryGen.clear();
			queryGen.addTable("CREDENTIALCOLLECTIONMAP", null, "*");
			queryGen.addTable("CREDENTIALS", null, "Name");
			queryGen.addTable("SHAREDMEDIACOLLECTIONS", null, "CollectionName");
			queryGen.addJoin("CREDENTIALS", "ID", "CREDENTIALCOLLECTIONMAP", "CREDENTIALID", 0);
			queryGen.addJoin("SHAREDMEDIACOLLECTIONS", "ID", "CREDENTIALCOLLECTIONMAP", "COLLECTIONID", 0);
			queryGen.addOrderBy("CREDENTIALCOLLECTIONMAP", "CREDENTIALID");

			// Runs on the same connector, which was closed after the first query.
			connector.setQuery(queryGen.getQuery());

			debugOut("Credential Collection Map query: \n" + connector.getQuery(), 3);
			connector.runQuery();
			if (connector.more())
			{
				while(connector.more())
				{
					LunaServerCredentialCollectionMap map = new LunaServerCredentialCollectionMap((LunaServer)serverConnector.getAdministeredServer(),
																								connector.getIntegerFieldByName("CredentialID"),
																								connector.getFieldByName("CollectionID"),
																								connector.getIntegerFieldByName("maxResolution"),
																								connector.getIntegerFieldByName("maxExportResolution"),
																								connector.getFieldByName("Name"),
																								connector.getFieldByName("CollectionName"),
																								connector.getIntegerFieldByName("AnnotationEnabled") == 1);
					holder.put(map.mapId, map);
					connector.next();
				}
			}
			connector.close();

			// Enumerating the Hashtable gives no set order, so the ORDER BY on CREDENTIALID is not
			// kept in the returned Vector.
			Enumeration enumeration = holder.elements();
			while (enumeration.hasMoreElements())
				records.addElement(enumeration.nextElement());

		}
		catch(Exception ex)
		{
			debugOut("Exception in getCredentialCollectionMapRecords(): " + ex);
		}
		finally
		{
			if (connector != null)
				connector.close();
		}

		// Stays empty when no rows match or when an exception happens before the Hashtable is
		// copied, because records is filled only after both queries.
		return records;
	}


	/**
	 * Gets the DatabaseRecord based on if information in the object parameter.
	 * @param record DatabaseRecord containing the id of the requested CredentialCollectionMap
	 * @return DatabaseRecord that matches the id.
	 */
	public DatabaseRecord getRecord(DatabaseRecord record)
	{
		debugOut("in getRecord()");
		LunaServerCredentialCollectionMap map = null;
		// Only credentialId and collectionId are read from the requested record; the record works
		// as a key holder.
		LunaServerCredentialCollectionMap requestedMap = (LunaServerCredentialCollectionMap)record;
		DatabaseConnector connector = null;
		try
		{
			connector = getDatabaseConnector();
			SqlQueryGenerator queryGen = getQueryGenerator();

			queryGen.addTable("CREDENTIALCOLLECTIONMAP", null, "*");
			queryGen.addTable("CREDENTIALS", null, "Name");
			queryGen.addTable("MEDIACOLLECTIONS", null, "CollectionName");
			queryGen.addJoin("CREDENTIALS", "ID", "CREDENTIALCOLLECTIONMAP", "CREDENTIALID", 0);
			queryGen.addJoin("MEDIACOLLECTIONS", "ID", "CREDENTIALCOLLECTIONMAP", "COLLECTIONID", 0);

			queryGen.appendToWhere("CREDENTIALCOLLECTIONMAP.CredentialID = " + requestedMap.credentialId);
			// Both conditions go into one WHERE clause, so a row must match the credential and the
			// collection.
			queryGen.appendToWhere("CREDENTIALCOLLECTIONMAP.CollectionID = '" + escapeSql(requestedMap.collectionId) + "'");
			connector.setQuery(queryGen.getQuery());

			debugOut("Credential Collection Map query: \n" + connector.getQuery(), 3);
			connector.runQuery();

			// not found among media collections, try shared collections
			if (!connector.more())
			{
				queryGen.clear();
				queryGen.addTable("CREDENTIALCOLLECTIONMAP", null, "*");
				queryGen.addTable("CREDENTIALS", null, "Name");
				queryGen.addTable("SHAREDMEDIACOLLECTIONS", null, "CollectionName");
				queryGen.addJoin("CREDENTIALS", "ID", "CREDENTIALCOLLECTIONMAP", "CREDENTIALID", 0);
				queryGen.addJoin("SHAREDMEDIACOLLECTIONS", "ID", "CREDENTIALCOLLECTIONMAP", "COLLECTIONID", 0);

				queryGen.appendToWhere("CREDENTIALCOLLECTIONMAP.CredentialID = " + requestedMap.credentialId);
				queryGen.appendToWhere("CREDENTIALCOLLECTIONMAP.CollectionID = '" + escapeSql(requestedMap.collectionId) + "'");
				connector.setQuery(queryGen.getQuery());

				debugOut("Credential Collection Map query: \n" + connector.getQuery(), 3);
				connector.runQuery();
			}

			// Only the first row is used, whichever of the two queries produced it.
			if (connector.more())
			{
				// Built the same way as in getRecords, so the result can be compared with
				// equalsRecord against an edited copy.
				map = new LunaServerCredentialCollectionMap((LunaServer)serverConnector.getAdministeredServer(),
															connector.getIntegerFieldByName("CredentialID"),
															connector.getFieldByName("CollectionID"),
															connector.getIntegerFieldByName("MaxResolution"),
															connector.getIntegerFieldByName("MaxExportResolution"),
															connector.getFieldByName("Name"),
															connector.getFieldByName("CollectionName"),
															(connector.getIntegerFieldByName("AnnotationEnabled") == 1));
				connector.next();
			}

			connector.close();
		}
		catch(Exception ex)
		{
			debugOut("Exception in getRecord(): " + ex);
		}
		finally
		{
			if (connector != null)
				connector.close();
		}

		// Null when neither the media collection query nor the shared collection query finds the
		// pair.
		return map;
	}


   /**
	 * Method returns the query that will get next valid id.
	 */
	public String getNextValidIDQuery()
	{
	    // Selects every ID in the table under AdministeredServerConnector's candidate index column
	    // name.
	    return "SELECT ID AS " + AdministeredServerConnector.CANDIDATE_INDEX_NAME + " FROM " + "CREDENTIALCOLLECTIONMAP";
	}


	/**
	 * Not needed for credential collection maps.
	 */
	public void updateMaxIDValue(long largestID)
	{
	}
}
