/*
 * Stores share records in the USERSHARES table and each user's privileges on a share in
 * USERSHAREMAP, using a connector from the base handler. An insert writes the share row first and
 * then sends one batch with a map row for each user. A delete removes the share row and then its
 * map rows. A read builds shares from USERSHARES and then attaches users from USERSHAREMAP, joined
 * with UserList to get their names. Each method catches every exception inside its try block and
 * only logs it, so callers see a partial result or null rather than an error.
 */
package com.talrabex.insight.admin.userserver.share;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.DatabaseRecordHandler;
import com.talrabex.insight.admin.userserver.UserServer;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class UserServerShareRecordHandler
	extends DatabaseRecordHandler
{

	public UserServerShareRecordHandler(AdministeredServerConnector connector)
	{
		super(connector);

		COMPONENT_CODE = "UserServerUserShareRecordHandler";
	}

	public void updateMaxIDValue(long maxValue)
	{}

	public void doInsert(DatabaseRecord record)
	{
		debugOut("in doInsert()");
		DatabaseConnector connector = null;
		// The cast comes before the try block, so a record that is not a UserServerShare throws
		// ClassCastException to the caller instead of being logged.
		UserServerShare share = (UserServerShare) record;
		try
		{
			connector = getDatabaseConnector();
			// create the insert statement to set the various fields of the record
			StringBuffer fields = new StringBuffer(), values = new StringBuffer();
			SqlQueryGenerator queryGeneratorUtil = getQueryGeneratorUtil();

			// Add various fields to the insert statement
			queryGeneratorUtil.appendFieldAndValue(fields, "ShareID", SqlQueryGenerator.VALUE_TYPE_NUMBER, values, share.shareID);
			queryGeneratorUtil.appendFieldAndValue(fields, "ShareName", SqlQueryGenerator.VALUE_TYPE_STRING, values, share.shareName);
			// A null key leaves the LegacyCodeKey column out of both the field list and the value
			// list, so the database decides what that column holds.
			if (share.legacyCodeKey != null)
			{
				queryGeneratorUtil.appendFieldAndValue(fields, "LegacyCodeKey", SqlQueryGenerator.VALUE_TYPE_STRING, values, share.legacyCodeKey);
			}
			queryGeneratorUtil.appendFieldAndValue(fields, "OwnerID", SqlQueryGenerator.VALUE_TYPE_NUMBER, values, share.ownerID);
			// Both timestamps are passed with the string value type, as the text already held on
			// the share.
			queryGeneratorUtil.appendFieldAndValue(fields, "CreatedTimestamp", SqlQueryGenerator.VALUE_TYPE_STRING, values, share.createdTimestamp);
			queryGeneratorUtil.appendFieldAndValue(fields, "ModifiedTimestamp", SqlQueryGenerator.VALUE_TYPE_STRING, values, share.modifiedTimestamp);

			// The field and value buffers were filled in the same order, so the nth column name
			// lines up with the nth value.
			connector.setQuery("INSERT INTO USERSHARES (" + fields + ") VALUES (" + values + ")");
			debugOut("insert share query = " + connector.getQuery());
			connector.runUpdateQuery();

			connector.close();

			// insert the priviledges information
			List insertQueries = new ArrayList();
			// Each user entry becomes one USERSHAREMAP insert; an empty user set gives an empty
			// batch. The cast to `Set<UserInShare>` is unchecked, so a differently typed element
			// fails only when the loop reaches it.
			for (UserInShare userInShare: (Set<UserInShare>) share.users)
			{
				StringBuffer usmFields = new StringBuffer(), usmValues = new StringBuffer();
				queryGeneratorUtil.appendFieldAndValue(usmFields, "UserID", SqlQueryGenerator.VALUE_TYPE_NUMBER, usmValues, userInShare.userID);
				// ShareID comes from the share, not the user entry, so every map row points at the
				// share row written above.
				queryGeneratorUtil.appendFieldAndValue(usmFields, "ShareID", SqlQueryGenerator.VALUE_TYPE_NUMBER, usmValues, share.shareID);
				queryGeneratorUtil.appendFieldAndValue(usmFields, "WritePriv", SqlQueryGenerator.VALUE_TYPE_NUMBER, usmValues, userInShare.writePriv);
				queryGeneratorUtil.appendFieldAndValue(usmFields, "DeletePriv", SqlQueryGenerator.VALUE_TYPE_NUMBER, usmValues, userInShare.deletePriv);
				queryGeneratorUtil.appendFieldAndValue(usmFields, "CreateFolderPriv", SqlQueryGenerator.VALUE_TYPE_NUMBER, usmValues, userInShare.createPriv);

				insertQueries.add("INSERT INTO USERSHAREMAP (" + usmFields + ") VALUES (" + usmValues + ")");

			}

			// The map rows are sent only after the share insert has run; if that insert throws,
			// control jumps to the catch and no map rows are written.
			connector.executeBatch(insertQueries, false);
			connector.close();
		}
		catch (Exception e)
		{
			// A failure during the batch leaves the share row already stored with none or only
			// some of its map rows.
			debugOut("Exception in doInsert():\n" + InsightUtilities.getStackTrace(e));
		}
		finally
		{
			if (connector != null)
			{
				connector.close();
			}
		}
	}

	public void doDelete(DatabaseRecord record)
	{
		debugOut("in doDelete()");
		DatabaseConnector connector = null;
		UserServerShare share = (UserServerShare) record;
		try
		{
			connector = getDatabaseConnector();
			// The ID is concatenated straight into the statement. If this delete throws, the map
			// delete below never runs.
			connector.setQuery("DELETE FROM USERSHARES WHERE ShareID = " + share.shareID);
			connector.runUpdateQuery();
			connector.close();

			// Map rows are removed by the same ShareID, so all user privileges for the share go
			// with it.
			connector.setQuery("DELETE FROM USERSHAREMAP WHERE ShareID = " + share.shareID);
			connector.runUpdateQuery();
			connector.close();
		}
		catch (Exception e)
		{
			debugOut("Exception in doDelete():\n" + InsightUtilities.getStackTrace(e));
		}
		finally
		{
			if (connector != null)
			{
				connector.close();
			}
		}
	}

	/**
	 * Loads all shares in two passes. The first reads every USERSHARES row into a map keyed by
	 * ShareID. The second reads USERSHAREMAP joined with UserList for user names and attaches each
	 * row to its share by that key. On error, whatever was loaded so far is returned.
	 */
	public Vector getRecords()
	{
		debugOut("in getRecords()");
		DatabaseConnector connector = null;
		Map userShares = new HashMap();
		try
		{
			connector = getDatabaseConnector();
			SqlQueryGenerator queryGenerator = getQueryGenerator();

			// create "select all" query
			queryGenerator.addTable("USERSHARES", null, "*");
			// The returned Vector is built from a HashMap, so its order follows hash iteration and
			// not this ORDER BY.
			queryGenerator.addOrderBy("USERSHARES", "ShareID");

			connector.setQuery(queryGenerator.getQuery());
			debugOut("User Shares query: \n" + connector.getQuery(), 3);

			connector.runQuery();
			while (connector.more())
			{
				// The connector is read with `getIntegerField` for the two IDs and `getField` for
				// the name, and with `getFieldByName` for the key and timestamps.
				UserServerShare share = new UserServerShare((UserServer) serverConnector.getAdministeredServer(), connector.getIntegerField("ShareID"), connector.getIntegerField("OwnerID"), connector.getField("ShareName"), connector.getFieldByName("LegacyCodeKey"), connector.getFieldByName("CreatedTimestamp"), connector.getFieldByName("ModifiedTimestamp"));
				// Keyed by boxed ShareID; a repeated ShareID would replace the earlier share in
				// the map.
				userShares.put(new Integer(share.shareID), share);
				connector.next();
			}
			connector.close();

			// create a query to get user - share mapping information
			SqlQueryGenerator queryGenerator1 = getQueryGenerator();
			queryGenerator1.addTable("USERSHAREMAP", null, "*");
			queryGenerator1.addTable("UserList", null, "UserName");
			queryGenerator1.addJoin("USERSHAREMAP", "UserList", "UserID", 0);
			connector.setQuery(queryGenerator1.getQuery());
			debugOut("user-share mapping query: \n" + connector.getQuery(), 3);
			connector.runQuery();
			while (connector.more())
			{
				int shareID = connector.getIntegerFieldByName("ShareID");
				UserServerShare share = (UserServerShare) userShares.get(new Integer(shareID));
				// Map rows whose ShareID was not loaded in the first pass are logged and skipped,
				// not attached anywhere.
				if (share != null)
				{
					share.addUserInShare(new UserInShare(connector.getIntegerField("UserID"), connector.getField("UserName"), connector.getBooleanField("WritePriv", false), connector.getBooleanField("DeletePriv", false), connector.getBooleanField("CreateFolderPriv", false)));
				}
				else
				{
					debugOut("Could not find share with ShareID: " + shareID);
				}
				connector.next();
			}
			connector.close();
		}
		catch (Exception e)
		{
			debugOut("Exception in getRecords():\n" + InsightUtilities.getStackTrace(e));
		}
		finally
		{
			if (connector != null)
			{
				connector.close();
			}
		}

		// Built from whatever the map holds, so after an exception this returns the shares and
		// users read before the failure.
		return new Vector(userShares.values());
	}

	public DatabaseRecord getRecord(DatabaseRecord forRecord)
	{
		DatabaseConnector connector = null;
		UserServerShare share = null;
		// Cast before the try block, so a record of the wrong type throws to the caller.
		UserServerShare requestedShare = (UserServerShare) forRecord;
		try
		{
			connector = getDatabaseConnector();
			SqlQueryGenerator queryGenerator = getQueryGenerator();

			// create "select all" query
			queryGenerator.addTable("USERSHARES", null, "*");
			// Only the first row the query returns is used to build the share.
			queryGenerator.appendToWhere("ShareID = " + requestedShare.shareID);
			connector.setQuery(queryGenerator.getQuery());
			debugOut("User Shares query: \n" + connector.getQuery(), 3);

			connector.runQuery();
			if (connector.more())
			{
				// The user server and ShareID are taken from the requested record, not from the
				// result row.
				share = new UserServerShare(requestedShare.userServer, requestedShare.shareID, connector.getIntegerField("OwnerID"), connector.getField("ShareName"), connector.getFieldByName("LegacyCodeKey"), connector.getFieldByName("CreatedTimestamp"), connector.getFieldByName("ModifiedTimestamp"));
			}
			connector.close();
			// With no matching row, share stays null, the mapping query is skipped and null is
			// returned.
			if (share != null)
			{
				// create a query to get user - share mapping information
				SqlQueryGenerator queryGenerator1 = getQueryGenerator();
				queryGenerator1.addTable("USERSHAREMAP", null, "*");
				queryGenerator1.addTable("UserList", null, "UserName");
				queryGenerator1.addJoin("USERSHAREMAP", "UserList", "UserID", 0);
				// The condition names the USERSHAREMAP column explicitly because two tables are in
				// this query.
				queryGenerator1.appendToWhere("USERSHAREMAP.ShareID = " + requestedShare.shareID);
				connector.setQuery(queryGenerator1.getQuery());
				debugOut("User - Shares mapping query: \n" + connector.getQuery(), 3);
				connector.runQuery();
				while (connector.more())
				{
					share.addUserInShare(new UserInShare(connector.getIntegerField("UserID"), connector.getField("UserName"), connector.getBooleanField("WritePriv", false), connector.getBooleanField("DeletePriv", false), connector.getBooleanField("CreateFolderPriv", false)));
					connector.next();
				}
				connector.close();
			}

		}
		catch (Exception e)
		{
			debugOut("Exception in getRecord():\n" + InsightUtilities.getStackTrace(e));
		}
		finally
		{
			if (connector != null)
			{
				connector.close();
			}
		}
		// Null if no row matched or the first query failed; if the mapping pass fails, the share
		// comes back with only the users read so far.
		return share;
	}

	public String getNextValidIDQuery()
	{
		// Lists every existing ShareID in ascending order under the alias CANDIDATE_INDEX_NAME, so
		// the result can be scanned to find an unused ID.
		return "SELECT " + "ShareID AS " + AdministeredServerConnector.CANDIDATE_INDEX_NAME + " FROM " + "USERSHARES" + " ORDER BY ShareID";
	}
}
