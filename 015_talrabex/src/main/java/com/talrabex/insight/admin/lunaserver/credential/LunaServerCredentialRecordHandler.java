/*
 * Stores and loads credential records in the CREDENTIALS table, along with their media collection
 * links in CREDENTIALCOLLECTIONMAP. An insert writes the credential row first and then asks each
 * of its collection maps to insert itself. A delete removes the credential row and then its map
 * rows. Both readers load credential rows first and then attach map rows by CredentialID. Each
 * method gets its own DatabaseConnector, reuses it for successive queries after closing it, and
 * closes it again in finally. Exceptions are only logged, so callers are never told that an
 * operation failed.
 */
package com.talrabex.insight.admin.lunaserver.credential;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.DatabaseRecordHandler;
import com.talrabex.insight.admin.lunaserver.LunaServer;
import com.talrabex.insight.admin.lunaserver.mediacollection.LunaServerCredentialCollectionMap;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * LunaServerCredentialRecordHandler handles Credential database records.
 */
public class LunaServerCredentialRecordHandler extends DatabaseRecordHandler
{
	/**
	 * Creates a LunaServerCredentialRecordHandler
	 *
	 * @param serverConnector the <code>AdministeredServerConnector</code>
	 *	to use as the main database connection to Insight Server.
	 */
	public LunaServerCredentialRecordHandler(AdministeredServerConnector serverConnector)
	{
		super(serverConnector);

		COMPONENT_CODE = "LunaServerCredentialRecordHandler";
	}


	/**
	 * The record is cast to LunaServerCredential, so any other record type raises a
	 * ClassCastException that is caught and logged below.
	 */
	public void doInsert(DatabaseRecord theRecord)
	{
		debugOut("in doInsert()");

		DatabaseConnector dc = null;

		try
		{
			LunaServerCredential serverCredential = (LunaServerCredential)theRecord;

			// if there some other credential record already set as default
			if (serverCredential.isDefault && isDefaultSet(serverCredential.id))
			{
				// When the record asks to be the default and some other row already has
				// UseAsDefault = 1, nothing is written (neither the row nor its collection maps),
				// and the caller is not informed.
				debugOut("At least 1 credential has been set as default");
				return;
			}

			// The connector is only obtained after the default check, because isDefaultSet opens
			// and closes a connector of its own.
			dc = getDatabaseConnector();
			StringBuffer fieldList = new StringBuffer();
			StringBuffer fieldValueList = new StringBuffer();
			SqlQueryGenerator sqlGen = getQueryGeneratorUtil();
			String query;

			// field type 2 is numeric, 1 is string
			sqlGen.appendFieldAndValue(fieldList, "ID", SqlQueryGenerator.VALUE_TYPE_NUMBER, fieldValueList, serverCredential.id);
			// Each call appends a column name to fieldList and the matching value to
			// fieldValueList, so both lists stay in the same column order. The flags are written
			// with the number type, and the readers treat a stored 1 as true.
			sqlGen.appendFieldAndValue(fieldList, "Name", SqlQueryGenerator.VALUE_TYPE_STRING, fieldValueList, serverCredential.credentialName);
			sqlGen.appendFieldAndValue(fieldList, "Description", SqlQueryGenerator.VALUE_TYPE_STRING, fieldValueList, serverCredential.description);
			sqlGen.appendFieldAndValue(fieldList, "ExportAllowed", SqlQueryGenerator.VALUE_TYPE_NUMBER, fieldValueList, serverCredential.isExportAllowed);
			sqlGen.appendFieldAndValue(fieldList, "UseAsDefault", SqlQueryGenerator.VALUE_TYPE_NUMBER, fieldValueList, serverCredential.isDefault);
			sqlGen.appendFieldAndValue(fieldList, "PublicContentAllowed", SqlQueryGenerator.VALUE_TYPE_NUMBER, fieldValueList, serverCredential.isPublicContentAllowed);
			sqlGen.appendFieldAndValue(fieldList, "UploadAllowed", SqlQueryGenerator.VALUE_TYPE_NUMBER, fieldValueList, serverCredential.isUploadAllowed);
			sqlGen.appendFieldAndValue(fieldList, "SupportedUploadFormats", SqlQueryGenerator.VALUE_TYPE_STRING, fieldValueList, serverCredential.uploadFormats);

			query = "INSERT INTO " + "CREDENTIALS" + " (" + fieldList +
				") VALUES (" + fieldValueList + ")";

			dc.setQuery(query);
			debugOut("insertCredentialQuery query: \n" + dc.getQuery(), 3);
			dc.runUpdateQuery();
			// The connector is closed before the map inserts run, and finally closes it a second
			// time, so close has to tolerate repeated calls.
			dc.close();

			// The maps are inserted one by one after the credential row exists. If one of them
			// throws, the later maps are skipped, but the credential row stays in the table.
			Vector credentialCollectionMaps = serverCredential.credentialCollectionMaps;
			for (Enumeration e = credentialCollectionMaps.elements(); e.hasMoreElements();)
				((LunaServerCredentialCollectionMap)e.nextElement()).insert();
		}
		catch (Exception ex)
		{
			debugOut("Exception in commitCredentialRecord(): " + ex);
		}
		finally
		{
			//close the local connector
			if (dc != null)
				dc.close();
		}
	}

	/**
	 * The record's getIndex value is used as the credential ID and as the CredentialID of its map
	 * rows. If the first delete throws, the map rows are left in place.
	 */
	public void doDelete(DatabaseRecord theRecord)
	{
		debugOut("in doDelete()");

		DatabaseConnector dc = null;

		try
		{
			dc = getDatabaseConnector();

			//execute query to remove credential
			dc.setQuery("DELETE FROM " + "CREDENTIALS" + " WHERE ID = " + theRecord.getIndex());
			debugOut("deleteCredentialQuery query: \n" + dc.getQuery(), 3);
			dc.runUpdateQuery();
			// After close, the same connector object is reused for the next query.
			dc.close();

			//execute query to remove credential's media collection membership
			dc.setQuery("DELETE FROM " + "CREDENTIALCOLLECTIONMAP" + " WHERE CredentialID = " + theRecord.getIndex());
			debugOut("delete CredentialCollectionMap query: \n" + dc.getQuery(), 3);
			dc.runUpdateQuery();
			dc.close();
		}
		catch (Exception ex)
		{
			debugOut("Exception in deleteCredentialRecord(): " + ex);
		}
		finally
		{
			//close the local connector
			if (dc != null)
				dc.close();
		}
	}

	/**
	 * Returns an empty Vector if the first query fails, because items is only filled at the very
	 * end.
	 */
	public Vector getRecords()
	{
		debugOut("in getRecords()");

		Vector items = new Vector();
		DatabaseConnector dc = null;

		try
		{

			LunaServerCredential newRecord;
			// Keying by Integer ID lets the second query find each owning credential directly. The
			// returned Vector follows the hashtable's enumeration order, not the NAME ordering of
			// the query.
			Hashtable records = new Hashtable();

			dc = getDatabaseConnector();

			SqlQueryGenerator sqlGen = getQueryGenerator();
			sqlGen.addTable("CREDENTIALS", null, "*");
			sqlGen.addOrderBy("CREDENTIALS", "NAME");
			dc.setQuery(sqlGen.getQuery());
			debugOut("Credentials query: \n" + dc.getQuery(), 3);
			dc.runQuery();

			// Each integer flag column becomes true only when it equals 1, so 0, 2 or any other
			// value reads as false.
			while (dc.more())
			{
				newRecord = new LunaServerCredential((LunaServer) serverConnector.getAdministeredServer(),
					dc.getIntegerFieldByName("ID"), dc.getFieldByName("Name"), dc.getFieldByName("Description"),
					dc.getIntegerFieldByName("ExportAllowed") == 1, dc.getIntegerFieldByName("UseAsDefault") == 1,
					dc.getIntegerFieldByName("PublicContentAllowed") == 1, dc.getIntegerFieldByName("UploadAllowed") == 1,
					dc.getFieldByName("SupportedUploadFormats"));
				// If two rows share an ID, the later row replaces the earlier one in the table.
				records.put(new Integer(newRecord.id), newRecord);
				dc.next();
			}
			dc.close();


			// get all credential membership info
			SqlQueryGenerator sqlGen1 = getQueryGenerator();
			sqlGen1.addTable("CREDENTIALCOLLECTIONMAP", null, "*");
			dc.setQuery(sqlGen1.getQuery());
			dc.runQuery();

			while (dc.more())
			{
				// Map rows whose CredentialID matches no loaded credential are skipped.
				newRecord = (LunaServerCredential)records.get(new Integer(dc.getIntegerField("CredentialID")));

				if (newRecord != null)
				{
					// Every map row adds its CollectionID to the credential and also builds a map
					// object from the same row, passing two empty strings for the constructor's
					// fifth and sixth arguments.
					newRecord.addMediaCollectionIndex(dc.getField("CollectionID"));
					newRecord.addCredentialCollectionMapIndex(new LunaServerCredentialCollectionMap(
						(LunaServer) serverConnector.getAdministeredServer(),
						dc.getIntegerFieldByName("CredentialID"), dc.getFieldByName("CollectionID"),
						dc.getIntegerFieldByName("MaxResolution"), dc.getIntegerFieldByName("MaxExportResolution"),
						"", "", dc.getIntegerFieldByName("AnnotationEnabled") == 1));
				}
				dc.next();
			}
			dc.close();

			//make a vector of records to return
			for (Enumeration e = records.elements(); e.hasMoreElements();)
				items.addElement(e.nextElement());
		}
		catch (Exception ex)
		{
			debugOut("Exception in getCredentialRecords(): " + ex);
		}
		finally
		{
			//close the local connector
			if (dc != null)
				dc.close();
		}

		return items;
	}

	/**
	 * Counts the rows other than id that are marked default. Re-saving the current default, say
	 * with id 5 and no other default row, gives a count of 0 and returns false. An error also
	 * returns false.
	 */
	private boolean isDefaultSet(int id)
	{
		debugOut("in isDefaultSet()");

		DatabaseConnector dc = null;

		try
		{
			//check if there are any other credential records set as default
			dc = getDatabaseConnector();

			String query = "SELECT COUNT(*) AS CNT FROM " + "CREDENTIALS" + " WHERE " +
				"CREDENTIALS" + ".ID <> " + id + " AND " + "CREDENTIALS" + ".UseAsDefault = 1";
			dc.setQuery(query);
			debugOut("Check UseAsDefault query: \n" + query, 3);
			dc.runQuery();

			// if there are other records set as default
			// then don't commit this one
			if (dc.more() && (new Integer(dc.getIntegerField("CNT"))).intValue() > 0)
				return true;

			// This line is reached only when no row came back or the count was zero. The early
			// return above relies on finally to close the connector.
			dc.close();
		}
		catch (Exception ex)
		{
			debugOut("Exception in isDefaultSet(): " + ex);
		}
		finally
		{
			//close the local connector
			if (dc != null)
				dc.close();
		}

		return false;
	}

	/**
	 * Returns null when no row has the given index or when the first query fails. Collection map
	 * rows are queried only after a credential has been found.
	 */
	public DatabaseRecord getRecord(DatabaseRecord theRecord)
	{
		debugOut("in getRecord()");

		DatabaseConnector dc = null;
		LunaServerCredential serverCredential = null;
		int id = theRecord.getIndex();

		try
		{
			dc = getDatabaseConnector();
			SqlQueryGenerator sqlGen = getQueryGenerator();

			//get credential data
			sqlGen.addTable("CREDENTIALS", null, "*");
			sqlGen.appendToWhere("ID = " + id);
			dc.setQuery(sqlGen.getQuery());
			debugOut("Credential query: \n" + dc.getQuery(), 3);
			dc.runQuery();

			// Only the first matching row is read, even if more than one row has this ID.
			if (dc.more())
			{
				serverCredential = new LunaServerCredential((LunaServer) serverConnector.getAdministeredServer(),
					dc.getIntegerFieldByName("ID"), dc.getFieldByName("Name"), dc.getFieldByName("Description"),
					dc.getIntegerFieldByName("exportAllowed") == 1, dc.getIntegerFieldByName("UseAsDefault") == 1,
					dc.getIntegerFieldByName("PublicContentAllowed") == 1, dc.getIntegerFieldByName("UploadAllowed") == 1,
					dc.getFieldByName("SupportedUploadFormats"));
				dc.next();
			}
			dc.close();

			//get access info
			if (serverCredential != null)
			{
				SqlQueryGenerator sqlGen1 = getQueryGenerator();
				sqlGen1.addTable("CREDENTIALCOLLECTIONMAP", "*");
				sqlGen1.appendToWhere("CredentialID = " + serverCredential.id);
				dc.setQuery(sqlGen1.getQuery());
				debugOut("Media collection membership query: \n" + dc.getQuery());
				dc.runQuery();

				while (dc.more())
				{
					serverCredential.addMediaCollectionIndex(dc.getField("CollectionID"));
					serverCredential.addCredentialCollectionMapIndex(new LunaServerCredentialCollectionMap(
						(LunaServer) serverConnector.getAdministeredServer(),
						dc.getIntegerFieldByName("CredentialID"), dc.getFieldByName("CollectionID"),
						dc.getIntegerFieldByName("MaxResolution"), dc.getIntegerFieldByName("MaxExportResolution"),
						"", "", dc.getIntegerFieldByName("AnnotationEnabled") == 1));
					dc.next();
				}
				dc.close();
			}
		}
		catch (Exception ex)
		{
			debugOut("Exception in getRecord(): " + ex);
		}
		finally
		{
			//close the local connector
			if (dc != null)
				dc.close();
		}

		return serverCredential;
	}

	/**
	 * Lists every existing credential ID in ascending order under the alias
	 * AdministeredServerConnector.CANDIDATE_INDEX_NAME.
	 */
	public String getNextValidIDQuery()
	{
		return "SELECT ID AS " + AdministeredServerConnector.CANDIDATE_INDEX_NAME +
			" FROM " + "CREDENTIALS" + " ORDER BY ID";
	}

	public void updateMaxIDValue(long newID)
	{
		//does nothing
	}
}
