package com.talrabex.insight.admin.userserver.collection;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.DatabaseRecordHandler;
import com.talrabex.insight.admin.userserver.UserServer;
import com.talrabex.insight.admin.userserver.UserServerConnector;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A handler class used to perform basic database operations on UserServerCollection records.
 * (getRecord, getRecords, deleteRecord, insertRecord, updateRecord).
 */
public class UserServerCollectionRecordHandler extends DatabaseRecordHandler
{
	
	/**
	 * Constructs a new instance of a UserServerCollectionRecordHandler.
	 * @param inServerConnector the server connector that is the parent of this record handler
	 */			
	public UserServerCollectionRecordHandler(AdministeredServerConnector inServerConnector)
	{
		super(inServerConnector);
		// The tag that identifies this handler's messages in debug output.
		COMPONENT_CODE = "UserServerCollectionRecordHandler";
	}
	
	/**
	 * Inserts the passed in UserServerCollectionRecord into the user-server table that stores
	 * collection information.
	 * @param inRecord the UserServerCollection to insert as a record into the database
	 */	
	public void doInsert(DatabaseRecord inRecord)
	{
		debugOut("in doInsert()");
		try
		{
			UserServerCollection c = (UserServerCollection) inRecord;
			DatabaseConnector dbCon = getDatabaseConnector();

			// Builds the collection row by concatenation: serverID and port are written as bare
			// numbers, and the two flags are stored as 1 or 0, the values getRecords and getRecord
			// test for when reading back.
			String query = "INSERT INTO "+UserServerConnector.US_TABLE_COLLECTIONS+" "+
				"(ServerID, InstitutionID, CollectionID, CollectionUniqueID, CollectionName, ServerAddress, ServerPort, MedeEnabled, IsVirtualCollection, VCID, LanguageCode, CountryCode) "+
				"VALUES ("+c.serverID+", "+prepForInsertQuery(c.institutionID)+", "+prepForInsertQuery(c.collectionID)+", "+prepForInsertQuery(c.getCollectionUniqueID())+", "+prepForInsertQuery(c.collectionName)+", "+prepForInsertQuery(c.address)+", "+c.port+", "+(c.medeEnabled ? 1 : 0)+", "+(c.virtual ? 1 : 0)+", "+prepForInsertQuery(c.vcID)+", "+prepForInsertQuery(c.getLocaleLanguage())+", "+prepForInsertQuery(c.getLocaleCountry())+")";
			dbCon.setQuery(query);
			debugOut("insertCollectionQuery query: \n" + dbCon.getQuery(), 3);
			dbCon.runQuery();
			dbCon.close();

			String query2 = null;
			// The update clause closes the connector after every mapping insert, so each row runs
			// as its own query. An empty virtualCollections vector writes no mapping rows.
			for (Enumeration e = c.virtualCollections.elements(); e.hasMoreElements(); dbCon.close())
			{
				Integer virtualCollectionIndex = (Integer) e.nextElement();
				// Each entry becomes one row pairing this collection's serverID with another
				// collection's ServerID. For example, serverID 7 with entries 3 and 5 gives rows
				// (7, 3) and (7, 5).
				query2 = "INSERT INTO "+UserServerConnector.US_TABLE_VIRTUAL_COLLECTION_MAP+" "+
						"(VirtualCollectionServerID, CollectionServerID) "+
						"VALUES ("+c.serverID+", "+virtualCollectionIndex+")";
				dbCon.setQuery(query2);
				debugOut("insertMappingsQuery query: \n" + dbCon.getQuery(), 3);
				dbCon.runQuery();
			}

		}
		catch (Exception e)
		{
			debugOut("Exception in doInsert(): " + e);
		}
	}

	/**
	 * Deletes the passed in UserServerCollection from the table of collection records stored in the
	 * database.
	 * @param inRecord the UserServerCollection to delete as a record from the database
	 */	
	public void doDelete(DatabaseRecord inRecord)
	{
		debugOut("in doDelete()");
		try
		{
			DatabaseConnector dbCon = getDatabaseConnector();
			String query = "DELETE FROM "+UserServerConnector.US_TABLE_COLLECTIONS+
				" WHERE ServerID = " + inRecord.getIndex();
			dbCon.setQuery(query);
			debugOut("deleteCollectionQuery query: \n" + dbCon.getQuery(), 3);
			dbCon.runQuery();
			dbCon.close();
			// Only rows where this collection is the parent are removed. Mapping rows that name it
			// as CollectionServerID are left in place.
			query = 
				"DELETE FROM "+UserServerConnector.US_TABLE_VIRTUAL_COLLECTION_MAP+
				" WHERE VirtualCollectionServerID = " + inRecord.getIndex();
			dbCon.setQuery(query);
			debugOut("deleteMappingsQuery query: \n" + dbCon.getQuery(), 3);
			dbCon.runQuery();
			dbCon.close();
		}
		catch (Exception e)
		{
			debugOut("Exception in doDelete(): " + e);
		}
	}
	
	/**
	 * A method to retrieve all UserServerCollections currently existing in the database.
	 *
	 * @return a Vector of UserServerCollections.
	 */
	public Vector getRecords()
	{
		debugOut("in getRecords()");
		Vector collections = new Vector();
		
		try
		{
			// Collections are keyed by ServerID so the mapping rows below can be attached to their
			// parent collection.
			Hashtable collectionTable = new Hashtable();
			DatabaseConnector dbCon = getDatabaseConnector();
			SqlQueryGenerator gen = getQueryGenerator();

			gen.addTable(UserServerConnector.US_TABLE_COLLECTIONS, null, "*");
			gen.addOrderBy(UserServerConnector.US_TABLE_COLLECTIONS, "CollectionName");

			dbCon.setQuery(gen.getQuery());
			debugOut("Collections query: \n" + dbCon.getQuery(), 3);
			dbCon.runQuery();

			if (dbCon.more())
			{
				for (; dbCon.more(); dbCon.next())
				{
					UserServerCollection c = new UserServerCollection((UserServer) serverConnector.getAdministeredServer(), dbCon.getIntegerFieldByName("ServerID"), dbCon.getFieldByName("InstitutionID"), dbCon.getFieldByName("CollectionID"), dbCon.getFieldByName("CollectionUniqueID"), dbCon.getFieldByName("CollectionName"), dbCon.getFieldByName("ServerAddress"), dbCon.getIntegerFieldByName("ServerPort"), dbCon.getIntegerFieldByName("MedeEnabled") == 1, dbCon.getIntegerFieldByName("IsVirtualCollection") == 1, dbCon.getFieldByName("VCID"), dbCon.getFieldByName("LanguageCode"), dbCon.getFieldByName("CountryCode"));
					collectionTable.put(new Integer(c.serverID), c);
				}

			}
			dbCon.close();
			gen = getQueryGenerator();
			gen.addTable(UserServerConnector.US_TABLE_VIRTUAL_COLLECTION_MAP, null, "*");
			gen.addOrderBy(UserServerConnector.US_TABLE_VIRTUAL_COLLECTION_MAP, "VirtualCollectionServerID");
			dbCon.setQuery(gen.getQuery());
			debugOut("Collections query: \n" + dbCon.getQuery(), 3);
			dbCon.runQuery();

			if (dbCon.more())
			{
				UserServerCollection c = null;

				for (; dbCon.more(); dbCon.next())
				{
					int parentIndex = dbCon.getIntegerFieldByName("VirtualCollectionServerID");
					int virtualCollectionIndex = dbCon.getIntegerFieldByName("CollectionServerID");
					// Mapping rows whose parent ServerID was not loaded are skipped and logged.
					c = (UserServerCollection) collectionTable.get(new Integer(parentIndex));
					if (c != null)
						c.addVirtualCollectionIndex(virtualCollectionIndex);
					else
						debugOut("Could not find collection with VirtualCollectionServerID: " + parentIndex);
				}

			}
			else
			{
				debugOut("Could not find any user-profile mappings.");
			}
			dbCon.close();
			// The returned vector follows Hashtable enumeration order, not the CollectionName
			// order of the query.
			for (Enumeration e = collectionTable.elements(); e.hasMoreElements(); collections.addElement(e.nextElement()));
		}
		catch (Exception e)
		{
			// On any error the vector is returned holding whatever was added before it, which is
			// usually empty.
			debugOut("Exception in getRecords(): " + e);
		}
		return collections;
	}
	
	/**
	 * A method to retrieve the UserServerCollection whose unique server index matches the passed in
	 * record.
	 *
	 * @param inRecord A DatabaseRecord with the same index value as a UserServerCollection that
	 * already exists in the database.
	 * @return a UserServerCollection existing in the database with the same index as the passed
	 * in record.
	 */
	public DatabaseRecord getRecord(DatabaseRecord inRecord)
	{
		debugOut("in getRecord()");
		UserServerCollection c = null;
		int serverID = inRecord.getIndex();
		try
		{
			DatabaseConnector dbCon = getDatabaseConnector();
			SqlQueryGenerator gen = getQueryGenerator();
			gen.addTable(UserServerConnector.US_TABLE_COLLECTIONS, null, "*");
			gen.appendToWhere("ServerID = "+serverID);
			dbCon.setQuery(gen.getQuery());
			debugOut("Collection query: \n" + dbCon.getQuery(), 3);
			dbCon.runQuery();

			if (dbCon.more())
			{
				// Only the first matching row is used. If no row matches, c stays null.
				c = new UserServerCollection((UserServer) serverConnector.getAdministeredServer(), dbCon.getIntegerFieldByName("ServerID"), dbCon.getFieldByName("InstitutionID"), dbCon.getFieldByName("CollectionID"), dbCon.getFieldByName("CollectionUniqueID"), dbCon.getFieldByName("CollectionName"), dbCon.getFieldByName("ServerAddress"), dbCon.getIntegerFieldByName("ServerPort"), dbCon.getIntegerFieldByName("MedeEnabled") == 1, dbCon.getIntegerFieldByName("IsVirtualCollection") == 1, dbCon.getFieldByName("VCID"), dbCon.getFieldByName("LanguageCode"), dbCon.getFieldByName("CountryCode"));
				dbCon.next();
			}

			dbCon.close();
			
			gen = getQueryGenerator();
			gen.addTable(UserServerConnector.US_TABLE_VIRTUAL_COLLECTION_MAP, null, "*");
			gen.appendToWhere("VirtualCollectionServerID = "+serverID);
			dbCon.setQuery(gen.getQuery());
			debugOut("Collections query: \n" + dbCon.getQuery(), 3);
			dbCon.runQuery();

			if (dbCon.more())
			{
				UserServerCollection cInner = null;
				for (; dbCon.more(); dbCon.next())
				{
					int virtualCollectionIndex = dbCon.getIntegerFieldByName("CollectionServerID");
					// If no collection row matched but mapping rows exist, c is null here. The
					// resulting exception is caught below and null is returned.
					c.addVirtualCollectionIndex(virtualCollectionIndex);
				}

			}
			else
			{
				debugOut("Could not find any user-profile mappings.");
			}
			dbCon.close();
		}
		catch (Exception e)
		{
			debugOut("Exception in getRecord(): " + e);
		}
		return c;
	}
	
	/**
	 * A helper method to create the query to used by the DatabaseConnector to determine
	 * the next valid candidate index for a new record.
	 *
	 * @return the query used to determine the next ServerID
	 */
	
	public String getNextValidIDQuery()
	{
		// Returns every ServerID in ascending order under the candidate-index alias, so the caller
		// can choose the next free index.
		return "SELECT ServerID "+
			"AS "+AdministeredServerConnector.CANDIDATE_INDEX_NAME +
			" FROM "+UserServerConnector.US_TABLE_COLLECTIONS +
			" ORDER BY ServerID";
	}
	
}
