/*
 * Persists collection records for a user server across three tables: each Collections row, keyed
 * by ServerID, plus its links in VirtualCollectionMap and UserGroupServerMap. An insert writes the
 * collection row first and then one link row per index in the record's virtualCollections and
 * userGroups. A delete removes the collection row and then its links. A read builds records from
 * Collections and attaches link rows by matching ServerID. Each method uses one DatabaseConnector,
 * closes it after every statement and reuses it for the next query.
 */
package com.talrabex.insight.admin.userserver.collection;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.DatabaseRecordHandler;
import com.talrabex.insight.admin.userserver.UserServer;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Stores, loads and deletes collection rows in Collections together with their links in
 * VirtualCollectionMap and UserGroupServerMap. Every method catches its own exceptions and only
 * logs them, so callers never see a failure.
 */
public class UserServerCollectionRecordHandler extends DatabaseRecordHandler
{
	/**
	 * COMPONENT_CODE is assigned after super(), so this value replaces whatever the superclass
	 * constructor set.
	 */
	public UserServerCollectionRecordHandler(AdministeredServerConnector serverConnector)
	{
		super(serverConnector);
		COMPONENT_CODE = "UserServerCollectionRecordHandler";
	}

	/**
	 * The rec must be a UserServerCollection; any other type fails the cast, and that failure is
	 * only logged. Statements run in the order Collections, VirtualCollectionMap,
	 * UserGroupServerMap with no rollback, so if one throws, the rows already written stay and the
	 * rest are skipped. The method also changes the record itself: it may set collectionID, and it
	 * forces medeEnabled to true for non-plain types.
	 */
	public void doInsert(DatabaseRecord rec)
	{
		debugOut("in doInsert()");

		try
		{
			UserServerCollection coll = (UserServerCollection)rec;
			DatabaseConnector dc = getDatabaseConnector();
			Object key = null;
			String collID;
			// record type 0 is a plain collection
			if(coll.recordType != 0)
			{
				// A non-plain record without an initial id gets a generated one, which is also
				// stored back into coll.collectionID so the caller sees the id that was written.
				// Example: ids "4", "-6" and "abc" in Collections give -7.
				if(coll.initialCollectionID == null)
				{
					Integer collInt = getNextCollectionIDForServer(coll);
					// A null id means reading the existing ids failed, so the method returns
					// before any row is written.
					if(collInt == null)
						return;
					collID = collInt.toString();
					coll.collectionID = collID;
				}
				else
					collID = coll.initialCollectionID;
			}
			else
				collID = coll.getCollectionID();

			// only plain collections keep their own flag; every other record type is stored as enabled
			coll.medeEnabled = (coll.recordType != 0) || coll.medeEnabled;

			// Numeric fields (serverID, port, recordType) and the two flags, written as 1 or 0,
			// are appended raw, while string fields go through prepForInsertQuery. The column list
			// and the VALUES order must stay in step.
			String insertCollectionQuery = new StringBuffer().append("INSERT INTO Collections " +
						"(ServerID, " +
						"InstitutionID, " +
						"CollectionID, " +
						"CollectionUniqueID, " +
						"CollectionName, " +
						"ServerAddress, " +
						"ServerPort, " +
						"MedeEnabled, " +
						"IsVirtualCollection, " +
						"VCID, " +
						"LanguageCode, " +
			            "CountryCode, " +
						"Type) " +
						"VALUES (")
				.append(coll.serverID).append(", ")
				.append(prepForInsertQuery(coll.institutionID)).append(", ")
				.append(prepForInsertQuery(collID)).append(", ")
				.append(prepForInsertQuery(coll.getCollectionUniqueID())).append(", ")
				.append(prepForInsertQuery(coll.collectionName)).append(", ")
				.append(prepForInsertQuery(coll.address)).append(", ")
				.append(coll.port).append(", ")
				.append(coll.medeEnabled? 1:0).append(", ")
				.append(coll.virtual ? 1:0).append(", ")
				.append(prepForInsertQuery(coll.vcID)).append(", ")
				.append(prepForInsertQuery(coll.getLocaleLanguage())).append(", ")
				.append(prepForInsertQuery(coll.getLocaleCountry())).append(", ")
				.append(coll.recordType).append(")")
				.toString();

			dc.setQuery(insertCollectionQuery);
			debugOut("insertCollectionQuery query: \n" + dc.getQuery(), 3);
			dc.runUpdateQuery();
			dc.close();

			// Each virtual collection link stores this record's serverID as
			// VirtualCollectionServerID and the listed index as CollectionServerID, which is how
			// getRecords later attaches it.
			Enumeration virtualCollections = coll.virtualCollections.elements();
			while(virtualCollections.hasMoreElements())
			{
				Integer virtualCollectionIndex = (Integer) virtualCollections.nextElement();
				String insertMappingsQuery = new StringBuffer()
					.append("INSERT INTO VirtualCollectionMap (VirtualCollectionServerID, CollectionServerID) VALUES (")
					.append(coll.serverID)
					.append(", ")
					.append(virtualCollectionIndex)
					.append(")").toString();

				dc.setQuery(insertMappingsQuery);
				debugOut("insertMappingsQuery query: \n" + dc.getQuery(), 3);
				dc.runUpdateQuery();
				dc.close();
			}

			// One UserGroupServerMap row is written per group index, with this record's serverID
			// as ServerID.
			Iterator userGroups = coll.userGroups.iterator();
			while(userGroups.hasNext())
			{
				Integer userGroupIndex = (Integer) userGroups.next();
				String insertMappingsQuery = new StringBuffer()
					.append("INSERT INTO UserGroupServerMap (ServerID, GroupID) VALUES (")
					.append(coll.serverID)
					.append(", ")
					.append(userGroupIndex)
					.append(")").toString();

				dc.setQuery(insertMappingsQuery);
				debugOut("insertMappingsQuery query: \n" + dc.getQuery(), 3);
				dc.runUpdateQuery();
				dc.close();
			}
		}
		catch(Exception ex) { debugOut("Exception in doInsert(): " + ex); }
	}

	/**
	 * All three deletes use rec.getIndex(), the record's ServerID. Only link rows where this
	 * record is the virtual side (VirtualCollectionServerID) are removed; VirtualCollectionMap
	 * rows that name it as CollectionServerID are kept. Each statement runs on its own, so a
	 * failure after the first leaves the later tables untouched.
	 */
	public void doDelete(DatabaseRecord rec)
	{
		debugOut("in doDelete()");

		try
		{
			DatabaseConnector dc = getDatabaseConnector();
			String deleteCollectionQuery = new StringBuffer().append("DELETE FROM ")
			.append("Collections")
			.append(" WHERE ServerID = ")
			.append(rec.getIndex())
			.toString();

			dc.setQuery(deleteCollectionQuery);
			debugOut("deleteCollectionQuery query: \n" + dc.getQuery(), 3);
			dc.runUpdateQuery();
			dc.close();

			String deleteMappingsQuery = new StringBuffer().append("DELETE FROM ")
			.append("VirtualCollectionMap")
			.append(" WHERE VirtualCollectionServerID = ")
			.append(rec.getIndex())
			.toString();

			dc.setQuery(deleteMappingsQuery);
			debugOut("deleteMappingsQuery query: \n" + dc.getQuery(), 3);
			dc.runUpdateQuery();
			dc.close();

			deleteMappingsQuery = new StringBuffer().append("DELETE FROM ")
			.append("UserGroupServerMap")
			.append(" WHERE ServerID = ")
			.append(rec.getIndex())
			.toString();

			dc.setQuery(deleteMappingsQuery);
			debugOut("deleteMappingsQuery query: \n" + dc.getQuery(), 3);
			dc.runUpdateQuery();
			dc.close();
		}
		catch(Exception ex) { debugOut("Exception in doDelete(): " + ex); }
	}

	/**
	 * Includes records of every type, servers (type 2) too.
	 */
	public Vector getRecords()
	{
		return getRecords(true);
	}

	/**
	 * Gets the collection records stored for the user server in the database, together with
	 * their virtual collection and user group mappings.
	 *
	 * Records flagged as servers (type 2) are left out unless includeServers is true.
	 */
	public Vector getRecords(boolean includeServers)
	{
		debugOut("in getRecords()");

		// collTable keys each record by serverID so that mapping rows can be matched to it; if two
		// Collections rows share a ServerID, the later one replaces the earlier. result is filled
		// only at the end, so an exception in any of the three queries returns an empty vector.
		Vector result = new Vector();
		Hashtable collTable = new Hashtable();
		DatabaseConnector dbc = null;

		try
		{
			dbc = getDatabaseConnector();

			// first, gather up the collection information
			SqlQueryGenerator collQueryGen = getQueryGenerator();
			collQueryGen.addTable("Collections", null, "*");
			// Filtering out type 2 here also drops their mapping rows below, because those lookups
			// then find no entry.
			if(!includeServers)
			{
				collQueryGen.appendToWhere("Collections.Type <> 2");
			}
			collQueryGen.addOrderBy("Collections", "CollectionName");
			dbc.setQuery(collQueryGen.getQuery());

			debugOut("Collections query: \n" + dbc.getQuery(), 3);

			dbc.runQuery();
			if(dbc.more())
			{
				while(dbc.more())
				{
					UserServerCollection c = new UserServerCollection(
						(UserServer)serverConnector.getAdministeredServer(),
						dbc.getIntegerFieldByName("ServerID"),
						dbc.getFieldByName("InstitutionID"),
						dbc.getFieldByName("CollectionID"),
						dbc.getFieldByName("CollectionUniqueID"),
						dbc.getFieldByName("CollectionName"),
						dbc.getFieldByName("ServerAddress"),
						dbc.getIntegerFieldByName("ServerPort"),
						(dbc.getIntegerFieldByName("MedeEnabled") == 1),
						(dbc.getIntegerFieldByName("IsVirtualCollection") == 1),
						dbc.getFieldByName("VCID"),
						dbc.getFieldByName("LanguageCode"),
                                 		dbc.getFieldByName("CountryCode"),
						dbc.getIntegerFieldByName("Type"));
					collTable.put(new Integer(c.serverID), c);

					dbc.next();
				}
			}
			dbc.close();

			// add the virtual collection mappings
			SqlQueryGenerator vcmapQueryGen = getQueryGenerator();
			vcmapQueryGen.addTable("VirtualCollectionMap", null, "*");
			vcmapQueryGen.addOrderBy("VirtualCollectionMap", "VirtualCollectionServerID");
			dbc.setQuery(vcmapQueryGen.getQuery());

			debugOut("Collections query: \n" + dbc.getQuery(), 3);

			dbc.runQuery();
			if(dbc.more())
			{
				UserServerCollection lastColl = null;
				while(dbc.more())
				{
					int vsID = dbc.getIntegerFieldByName("VirtualCollectionServerID");
					int csID = dbc.getIntegerFieldByName("CollectionServerID");

					// A link whose VirtualCollectionServerID has no loaded collection is logged
					// and skipped.
					UserServerCollection currentColl = (UserServerCollection)collTable.get(new Integer(vsID));
					if(currentColl != null)
						currentColl.addVirtualCollectionIndex(csID);
					else
						debugOut("Could not find collection with VirtualCollectionServerID: "+ vsID);

					dbc.next();
				}
			}
			else
				debugOut("Could not find virtual collection mappings.");

			dbc.close();

			// now add in the usergroup to servermap links
			SqlQueryGenerator ugsmapQueryGen = getQueryGenerator();
			ugsmapQueryGen.addTable("UserGroupServerMap", null, "*");
			dbc.setQuery(ugsmapQueryGen.getQuery());

			dbc.runQuery();

			while(dbc.more())
			{
				int usIndex = dbc.getIntegerFieldByName("ServerID");
				int ugIndex = dbc.getIntegerFieldByName("GroupID");

				// Unlike virtual links, group links for unknown ServerIDs are skipped without
				// logging.
				UserServerCollection coll = (UserServerCollection)collTable.get(new Integer(usIndex));
				if(coll != null)
					coll.addUserGroupIndex(ugIndex);
				dbc.next();
			}

			dbc.close();

			// put em all into a vector
			Enumeration e = collTable.elements();
			// Result order follows collTable's enumeration, not the CollectionName ORDER BY used
			// in the query.
			while(e.hasMoreElements())
			{
				result.addElement(e.nextElement());
			}
		}
		catch(Exception ex) { debugOut("Exception in getRecords(): " + ex); }

		return result;
	}

	/**
	 * Returns null when no Collections row has this index. If link rows exist for a missing
	 * collection, adding them to the null result throws, which is logged, and null is still
	 * returned.
	 */
	public DatabaseRecord getRecord(DatabaseRecord rec)
	{
		debugOut("in getRecord()");

		UserServerCollection result = null;

		// The same index filters all three queries, so the record's links come only from rows
		// keyed by its ServerID.
		int index = rec.getIndex();
		try
		{
			DatabaseConnector dbc = getDatabaseConnector();

			SqlQueryGenerator collQueryGen = getQueryGenerator();
			collQueryGen.addTable("Collections", null, "*");
			collQueryGen.appendToWhere("ServerID = " + index);
			dbc.setQuery(collQueryGen.getQuery());

			debugOut("Collection query: \n" + dbc.getQuery(), 3);

			dbc.runQuery();
			// Only the first matching row is read; any further rows with the same ServerID are
			// ignored.
			if(dbc.more())
			{
				result = new UserServerCollection((UserServer)serverConnector.getAdministeredServer(),
						dbc.getIntegerFieldByName("ServerID"),
						dbc.getFieldByName("InstitutionID"),
						dbc.getFieldByName("CollectionID"),
						dbc.getFieldByName("CollectionUniqueID"),
						dbc.getFieldByName("CollectionName"),
						dbc.getFieldByName("ServerAddress"),
						dbc.getIntegerFieldByName("ServerPort"),
						(dbc.getIntegerFieldByName("MedeEnabled") == 1),
						(dbc.getIntegerFieldByName("IsVirtualCollection") == 1),
						dbc.getFieldByName("VCID"),
				        dbc.getFieldByName("LanguageCode"),
                        dbc.getFieldByName("CountryCode"),
						dbc.getIntegerFieldByName("Type"));
				dbc.next();
			}
			dbc.close();

			SqlQueryGenerator vcmapQueryGen = getQueryGenerator();
			vcmapQueryGen.addTable("VirtualCollectionMap", null, "*");
			vcmapQueryGen.appendToWhere("VirtualCollectionServerID = " + index);
			dbc.setQuery(vcmapQueryGen.getQuery());

			debugOut("Collections query: \n" + dbc.getQuery(), 3);

			dbc.runQuery();
			if(dbc.more())
			{
				UserServerCollection lastColl = null;
				while(dbc.more())
				{
					int csID = dbc.getIntegerFieldByName("CollectionServerID");
					result.addVirtualCollectionIndex(csID);

					dbc.next();
				}
			}
			else
				debugOut("Could not find any virtual collection mappings.");

			dbc.close();

			// now add in the usergroup to servermap links
			SqlQueryGenerator ugsmapQueryGen = getQueryGenerator();
			ugsmapQueryGen.addTable("UserGroupServerMap", null, "*");
			ugsmapQueryGen.appendToWhere("ServerID = " + index);
			dbc.setQuery(ugsmapQueryGen.getQuery());

			dbc.runQuery();

			while(dbc.more())
			{
				int ugIndex = dbc.getIntegerFieldByName("GroupID");
				result.addUserGroupIndex(ugIndex);
				dbc.next();
			}

			dbc.close();
		}
		catch (Exception ex) { debugOut("Exception in getRecord(): " + ex); }

		return result;
	}

	/**
	 * Return an Integer representing a collection id that is unique within the server.
	 * All collection ids in Collections are read; any id which cannot be converted to an
	 * integer is ignored. The result is one less than the lowest id found, where the lowest
	 * starts at -2, so the result is at most -3.
	 * Returns null if an unexpected error occurs while reading the ids.
	 *
	 * @param server UserServerCollection
	 * @return Integer
	 */
	protected Integer getNextCollectionIDForServer(UserServerCollection server)
	{
		DatabaseConnector conn = null;
		Integer lowestID = new Integer(-2);
		// Errors from getting the connector or running the query are not caught here and reach the
		// caller, and finally still closes the connection once it was obtained.
		try
		{
			conn = getDatabaseConnector();

			SqlQueryGenerator gen = getQueryGenerator();
			gen.addTable("Collections", null, new String[] {"CollectionID"});
			conn.setQuery(gen.getQuery());

			// iterate through all the records, determining the lowest integer
			conn.runQuery();
			// Example: ids "3", "-4", "-9" and "main" leave lowestID at -9, so -10 is returned; if
			// every id is -2 or higher, it stays -2 and -3 is returned.
			while(conn.more())
			{
				try
				{
					// A non-numeric id throws NumberFormatException here and is skipped. Any other
					// exception logs a stack trace and returns null, which makes doInsert stop
					// without writing.
					Integer num = new Integer(conn.getField("CollectionID"));
					if(num.compareTo(lowestID) < 0)
						lowestID = num;
				}
				catch(NumberFormatException nfe) {}
				catch(Exception ex)
				{
					debugOut("Exception in getNextCollectionIDForServer "
						+ InsightUtilities.getStackTrace(ex));
					return null;
				}

				conn.next();
			}

			// decrement our lowestID by 1 to get our next unique
			return new Integer(lowestID.intValue() - 1);
		}
		finally
		{
			if(conn != null) conn.close();
		}
	}

	/**
	 * Builds a query that lists every existing ServerID in ascending order under the column alias
	 * AdministeredServerConnector.CANDIDATE_INDEX_NAME; it returns only the SQL text and runs
	 * nothing.
	 */
	public String getNextValidIDQuery()
	{
		StringBuffer query = new StringBuffer();
		query.append("SELECT ServerID AS ").append(
			AdministeredServerConnector.CANDIDATE_INDEX_NAME)
			.append(" FROM ").append("Collections").append(" ORDER BY ServerID");
		return query.toString();
	}

	public void updateMaxIDValue(long maxID)
	{
	}
}
