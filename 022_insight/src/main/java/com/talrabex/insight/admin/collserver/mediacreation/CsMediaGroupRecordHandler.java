/*
 * Stores and loads a collection server's media groups. doInsert writes one IRGroups row and then
 * one IRGroupImageMap row for each constituent media file. doDelete removes the group row and then
 * its mapping rows, and getRecords and getRecord read rows back into CsMediaGroup objects. Every
 * query uses the connector from getDatabaseConnector in a set, run, close order, and each query is
 * closed before the connector is used again. Exceptions are caught and logged, never thrown, so a
 * failure just stops the remaining steps and the caller sees a normal return.
 */
package com.talrabex.insight.admin.collserver.mediacreation;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.DatabaseRecordHandler;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class CsMediaGroupRecordHandler extends DatabaseRecordHandler
{

	public CsMediaGroupRecordHandler(AdministeredServerConnector serverConnection)
	{
		super(serverConnection);
		COMPONENT_CODE = "CsMediaGroupRecordHandler";
	}

	//******************************************************************
	//*************************Insert Methods***************************


	 public void doInsert(DatabaseRecord record)
	 {
		debugOut("in doInsert()");
		try
		{
			// The record must be a CsMediaGroup; any other type throws a ClassCastException, which
			// is logged, and nothing is inserted.
			CsMediaGroup group = (CsMediaGroup)record;
			DatabaseConnector dbConnector = getDatabaseConnector();

			// Write Group Entry
			String insertGroupQuery = "INSERT INTO IRGroups (GroupID, Name, Base, GroupType, VCID)" +
										" VALUES (" + group.groupID + ", " +
											prepForInsertQuery(group.groupName) + ", " +
											group.base + ", " +
											group.groupType + ", " +
											prepForInsertQuery(group.vcID) + ")";
			// Only Name and VCID pass through prepForInsertQuery; the numeric fields are joined
			// straight into the SQL, e.g. groupID 7, base 0, groupType 2 gives VALUES (7, <name>,
			// 0, 2, <vcid>).
			dbConnector.setQuery(insertGroupQuery);
			debugOut("insertGroupQuery query: \n" + dbConnector.getQuery(), 3);

			dbConnector.runQuery();

			// The group insert is closed before the same connector is reused for each mapping row
			// below.
			dbConnector.close();

			// create constituent media mappings
			Enumeration e = group.constituentMediaIndices.elements();
			while(e.hasMoreElements())
			{
				CsMediaFile file = (CsMediaFile)e.nextElement();
				// Each element must be a CsMediaFile, and the flags are stored as 1 or 0, e.g.
				// media ID 42 with isMVI true and isMPD false in group 7 gives VALUES (7, 42, 1,
				// 0).
				String insertGroupImageMappingsQuery = "INSERT INTO IRGroupImageMap (GroupID, ImageID, MviSeries, MpdSeries)" +
														" VALUES (" + group.groupID + ", " +
														file.getMediaID() + ", " +
														(file.isMVI ? "1" : "0") + ", " +
														(file.isMPD ? "1" : "0") + ")";

				dbConnector.setQuery(insertGroupImageMappingsQuery);
				debugOut("insertGroupImageMappingsQuery query: \n" + dbConnector.getQuery(), 3);

				dbConnector.runQuery();

				dbConnector.close();
			}
		}
		catch(Exception e)
		{
			// Only a log entry marks the failure; the caller cannot tell that the insert stopped
			// part way.
			debugOut("Exception in doInsert(): " + InsightUtilities.getStackTrace(e));
		}
	}

	//********************Delete Methods********************************

	public void doDelete(DatabaseRecord record)
	{
		debugOut("in doDelete()");

		try
		{
			DatabaseConnector dbConnector = getDatabaseConnector();

			// Uses only getIndex(), so any DatabaseRecord works here without a cast.
			String deleteGroupQuery = "DELETE FROM IRGroups WHERE GroupID = " + record.getIndex();
			dbConnector.setQuery(deleteGroupQuery);
			debugOut("deleteGroupQuery query: \n" + dbConnector.getQuery(), 3);
			dbConnector.runQuery();
			dbConnector.close();

			// The mapping rows are deleted after the group row, so if the first delete throws,
			// these rows are left in place.
			String deleteGroupImageMappingsQuery = "DELETE FROM IRGroupImageMap WHERE GroupID = " + record.getIndex();
			dbConnector.setQuery(deleteGroupImageMappingsQuery);
			debugOut("deleteGroupImageMappingsQuery query: \n" + dbConnector.getQuery(), 3);
			dbConnector.runQuery();
			dbConnector.close();
		}
		catch(Exception e)
		{
			debugOut("Exception in doDelete(): " + e);
		}
	}

	//********************Get Methods**********************************

	public Vector getRecords()
	{
		// Passing -1 skips the GroupType filter, so every group is returned.
		return getRecords(-1);
	}

	/**
	 * groupType -1 is the sentinel for no filter; any other value limits the query to that
	 * GroupType.
	 */
	public Vector getRecords(int groupType)
	{
		debugOut("in getRecords()");
		Vector groups = new Vector();

		try
		{
			// Groups are keyed by their Integer index, so a later row with the same index replaces
			// an earlier one, and because Hashtable enumeration order is unspecified, the returned
			// Vector need not follow the query's GroupID order.
			Hashtable groupsHashTable = new Hashtable();

			DatabaseConnector dbConnector = getDatabaseConnector();
			SqlQueryGenerator groupsQueryGenerator		= getQueryGenerator();
			groupsQueryGenerator.addTable("IRGroups", null, "*");
			if(groupType != -1)
				groupsQueryGenerator.appendToWhere("IRGroups.GroupType = " + groupType);
			groupsQueryGenerator.addOrderBy("IRGroups", "GroupID");

			dbConnector.setQuery(groupsQueryGenerator.getQuery());
			debugOut("Groups query: \n" + dbConnector.getQuery(), 3);

			dbConnector.runQuery();

			if(dbConnector.more())
			{
				while(dbConnector.more())
				{
					CsMediaGroup group = new CsMediaGroup((CollectionServer)serverConnector.getAdministeredServer(),
																dbConnector.getIntegerFieldByName("GroupID"),
																dbConnector.getFieldByName("Name"),
																dbConnector.getIntegerFieldByName("Base"),
																dbConnector.getIntegerFieldByName("GroupType"),
																dbConnector.getFieldByName("VCID"));

					groupsHashTable.put(new Integer(group.getIndex()), group);

					dbConnector.next();
				}
			}

			dbConnector.close();

			Enumeration e = groupsHashTable.elements();
			while(e.hasMoreElements())
			{
				groups.addElement(e.nextElement());
			}
		}
		catch(Exception e)
		{
			// A failure before the copy loop leaves the returned Vector empty.
			debugOut("Exception in getRecords(): " + e);
		}

		return groups;
	}


	public DatabaseRecord getRecord(DatabaseRecord record)
	{
		debugOut("in getRecord()");

		// Stays null if no IRGroups row matches the id.
		CsMediaGroup group = null;
		int id = record.getIndex();

		try
		{
			DatabaseConnector dbConnector = getDatabaseConnector();

			//Get Media Group
			SqlQueryGenerator groupsQueryGenerator		= getQueryGenerator();
			groupsQueryGenerator.addTable("IRGroups", null, "*");
			groupsQueryGenerator.appendToWhere("GroupID = " + id);

			dbConnector.setQuery(groupsQueryGenerator.getQuery());
			debugOut("Group query: \n" + dbConnector.getQuery(), 3);

			dbConnector.runQuery();

			// Only the first matching row is read; next() just advances the cursor.
			if(dbConnector.more())
			{
				group = new CsMediaGroup((CollectionServer)serverConnector.getAdministeredServer(),
													dbConnector.getIntegerFieldByName("GroupID"),
													dbConnector.getFieldByName("Name"),
													dbConnector.getIntegerFieldByName("Base"),
													dbConnector.getIntegerFieldByName("GroupType"),
													dbConnector.getFieldByName("VCID"));
				dbConnector.next();
			}

			dbConnector.close();

			// Get constituent media

			SqlQueryGenerator imagesQueryGenerator = getQueryGenerator();
			// The second query fetches the group's mappings ordered by ImageID, reusing the same
			// connector after the close above.
			imagesQueryGenerator.addTable("IRGroupImageMap", null, new String[]{"GroupID", "ImageID", "MVISERIES", "MPDSERIES"});
			imagesQueryGenerator.appendToWhere("IRGroupImageMap.GroupID = " + id);
			imagesQueryGenerator.addOrderBy("IRGroupImageMap", "ImageID");

			dbConnector.setQuery(imagesQueryGenerator.getQuery());
			debugOut("Constituent image query is:\n" + dbConnector.getQuery());

			dbConnector.runQuery();

			// If no group row was found but mapping rows exist, calling addConstituentMediaIndex
			// on the null group throws; this is caught below and null is returned.
			if(dbConnector.more())
				while(dbConnector.more())
				{
					// ImageID and the two series flags are read as longs.
					group.addConstituentMediaIndex(dbConnector.getLongField("ImageID"), dbConnector.getLongField("MVISERIES"), dbConnector.getLongField("MPDSERIES"));
					dbConnector.next();
				}

			dbConnector.close();
		}
		catch(Exception e)
		{
			debugOut("Exception in getRecords(): " + e);
		}

		return group;
	}

	/**
	 * The SQL lists every existing GroupID in ascending order under the alias
	 * CANDIDATE_INDEX_NAME.
	 */
	public String getNextValidIDQuery()
	{
		return  "SELECT GroupID AS " + AdministeredServerConnector.CANDIDATE_INDEX_NAME + " FROM " + "IRGroups ORDER BY GroupID";
	}
}
