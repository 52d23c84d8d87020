package com.talrabex.insight.admin.userserver.usergroup;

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
 * Reads and writes user group records and their group-to-server mappings through the administered
 * server's database connector, building the SQL by string concatenation.
 */
public class UserServerUserGroupRecordHandler extends DatabaseRecordHandler
{
	/**
	 * Default constructor.
	 *
	 * @param serverConnector  The administered server connector to use for persisting information.
	 */
	public UserServerUserGroupRecordHandler(AdministeredServerConnector serverConnector)
	{
		super(serverConnector);
		COMPONENT_CODE = "UserServerUserGroupRecordHandler";
	}

	/**
	 * Inserts the provided record into the database.
	 *
	 * @param record  The record to insert.
	 */
	public void doInsert(DatabaseRecord record)
	{
		debugOut("in doInsert()");

		try
		{
			UserServerUserGroup group = (UserServerUserGroup) record;
			// The DisplayName column is named in the insert only when a display name is present,
			// so a null display name leaves that column to the table's default instead of writing
			// a literal.
			boolean usingDisplayName = group.displayName != null;

			//Get a connection to the database
			DatabaseConnector databaseConnector = getDatabaseConnector();

			//Insert the record into the Groups table
			String insertGroupQuery = "INSERT INTO "+UserServerConnector.US_TABLE_USER_GROUPS+
										" "+
										"(GroupID, GroupName, GroupCodeKey";

			//Add the display name if necessary
			if(usingDisplayName)
			{
				insertGroupQuery += ", DisplayName";
			}

			insertGroupQuery += ") VALUES ("+
								group.groupID+", "+
								prepForInsertQuery(group.groupName)+", "+
								prepForInsertQuery(group.groupCodeKey);

			//Add the display name if necessary
			if(usingDisplayName)
			{
				insertGroupQuery += ", "+prepForInsertQuery(group.displayName);
			}

			insertGroupQuery += ")";

			//Setup and run the insert group query
			databaseConnector.setQuery(insertGroupQuery);

			debugOut("insertGroupQuery query: \n"+databaseConnector.getQuery(), 3);

			// The group row goes in before its server mappings; if it fails, the exception skips
			// all mapping inserts.
			databaseConnector.runQuery();
			databaseConnector.close();

			//Now add group-server mappings
			for(Enumeration mappings = group.collections.elements(); mappings.hasMoreElements();)
			{
				// Each element of the group's collections is taken as an Integer server ID, giving
				// one map row per element; an empty collection inserts no mappings.
				Integer serverID = (Integer) mappings.nextElement();

				String insertMappingsQuery = "INSERT INTO "+UserServerConnector.US_TABLE_USER_GROUP_SERVER_MAP+" "+
											 "(GroupID, ServerID) "+
											 "VALUES ("+group.groupID+", "+serverID+")";

				//Set and run the insert mapping query
				databaseConnector.setQuery(insertMappingsQuery);

				debugOut("insertMappingsQuery query: \n"+databaseConnector.getQuery(), 3);

				databaseConnector.runQuery();

				//Close the database connector
				databaseConnector.close();
			}

		}catch(Exception e)
		{
			// Failures are only logged, so the caller gets no sign that an insert failed, and
			// mappings already written before the failure stay in place.
			debugOut("Exception in doInsert(): "+e);
		}
	}

	/**
	 * Deletes the provided record from the database.
	 *
	 * @param record  The record to remove.
	 */
	public void doDelete(DatabaseRecord record)
	{
		debugOut("in doDelete()");

		try
		{
			//Get a connection to the database
			DatabaseConnector databaseConnector = getDatabaseConnector();

			//First remove the group itself
			String deleteGroupQuery = "DELETE FROM "+UserServerConnector.US_TABLE_USER_GROUPS+" "+
									  "WHERE GroupID = "+record.getIndex();

			//Set and run the delete group query
			databaseConnector.setQuery(deleteGroupQuery);

			debugOut("deleteGroupQuery query: \n"+databaseConnector.getQuery(), 3);

			// The group row is removed before its mappings; an exception here leaves both in
			// place, but one after it leaves orphan map rows.
			databaseConnector.runQuery();
			databaseConnector.close();

			//Now remove any group-server mappings for the group being deleted
			String deleteMappingsQuery = "DELETE FROM "+UserServerConnector.US_TABLE_USER_GROUP_SERVER_MAP+" "+
									 	 "WHERE GroupID = "+record.getIndex();


			//Set and run the delete mappings query
			databaseConnector.setQuery(deleteMappingsQuery);

			debugOut("deleteMappingsQuery query: \n"+databaseConnector.getQuery(), 3);

			databaseConnector.runQuery();
			databaseConnector.close();

		}catch(Exception e)
		{
			debugOut("Exception in doDelete(): "+e);
		}

	}

	/**
	 * Retrieve all the User Group records stored in database.
	 *
	 * @return Vector of UserServerUserGroup objects in the database.
	 */
	public Vector getRecords()
	{
		debugOut("in getRecords()");
		Vector records = new Vector();
		try
		{
			//Create a new hashtable to store the groups by GroupID
			Hashtable  groups 		   = new Hashtable();
			DatabaseConnector db	   = getDatabaseConnector();
			SqlQueryGenerator gen 	   = getQueryGenerator();
			UserServerUserGroup group = null;

			//Get all the groups stored in database
			gen.addTable(UserServerConnector.US_TABLE_USER_GROUPS, null, "*");
			gen.addOrderBy(UserServerConnector.US_TABLE_USER_GROUPS, "GroupID");

			db.setQuery(gen.getQuery());

			debugOut ("User Groups query: \n"+db.getQuery(), 3);

			db.runQuery();

			if (db.more())
			{
				while (db.more())
				{
					group = null;
					//Create a new UserServerUserGroup instance from the query result
					group = new UserServerUserGroup((UserServer)serverConnector.getAdministeredServer(),
													db.getIntegerFieldByName("GroupID"),
													db.getFieldByName("GroupName"),
													db.getFieldByName("GroupCodeKey"),
													db.getFieldByName("DisplayName"));

					//Add group to hashtable
					groups.put(new Integer(group.groupID), group);
					db.next();
				}
			}
			db.close();

			//Query for all mapping information
			gen = getQueryGenerator();
			gen.addTable(UserServerConnector.US_TABLE_USER_GROUPS, null, "GroupID");
			gen.addTable(UserServerConnector.US_TABLE_USER_GROUP_SERVER_MAP, null, "ServerID");
			// The join links the groups table and the map table on GroupID; a map row with no
			// matching group is logged and skipped.
			gen.addJoin(UserServerConnector.US_TABLE_USER_GROUPS, UserServerConnector.US_TABLE_USER_GROUP_SERVER_MAP, "GroupID" , 0);
			gen.addOrderBy(UserServerConnector.US_TABLE_USER_GROUPS, "GroupID");



			db.setQuery(gen.getQuery());

			debugOut ("Group-server mapping query: \n"+db.getQuery(), 3);

			db.runQuery();

			if (db.more())
			{
				group = null;
				while (db.more())
				{
					int groupID  = db.getIntegerFieldByName("GroupID");
					int serverID = db.getIntegerFieldByName("ServerID");

					//Get the correct UserServerUserGroup, and add to it the matching server ID
					group = (UserServerUserGroup) (groups.get(new Integer(groupID)));
					if (group != null)
						group.addCollectionIndex(serverID);
					else
						debugOut("Could not find group with GroupID: " +groupID);

					db.next();
				}
			}
			else
				debugOut("Could not find any group-server mappings.");

			db.close();

			//Transfer the groups into the result vector
			for (Enumeration elements = groups.elements(); elements.hasMoreElements();)
				records.addElement(elements.nextElement());


			return records;

		}catch(Exception e)
		{
			// On an exception the vector holds nothing, because groups only move into it after
			// both queries succeed.
			debugOut("Exception in getUserGroupRecords(): "+e);

		}
		return records;

	}

	/**
	 * Retrieves the provided record from the database.
	 *
	 * @param record  Record to verify from database.
	 */
	public DatabaseRecord getRecord(DatabaseRecord record)
	{
		debugOut("in getRecord()");
		UserServerUserGroup group = null;
		DatabaseConnector db	  = null;
		SqlQueryGenerator gen	  = null;
		// Lookup uses only the record's index, so any record carrying the right GroupID can be
		// used as the key.
		int groupID 			  = record.getIndex();

		try
		{
			db 	= getDatabaseConnector();
			gen = getQueryGenerator();

			//Get all the required group information based on the GroupID
			gen.addTable(UserServerConnector.US_TABLE_USER_GROUPS, null, "*");
			gen.appendToWhere("GroupID = "+groupID);

			db.setQuery(gen.getQuery());

			debugOut ("User Group query: \n"+db.getQuery(), 3);

			db.runQuery();

			// If no row matches, group stays null; any mapping row found later then throws on
			// addCollectionIndex, which the catch logs, and null is returned.
			if (db.more())
			{
				//Create a new UserServerUserGroup instance from the query result
				group = new UserServerUserGroup((UserServer)serverConnector.getAdministeredServer(),
											 	db.getIntegerFieldByName("GroupID"),
											 	db.getFieldByName("GroupName"),
											 	db.getFieldByName("GroupCodeKey"),
											 	db.getFieldByName("DisplayName"));

				db.next();
			}
			db.close();

			//Query for all mapping information
			gen = getQueryGenerator();
			gen.addTable(UserServerConnector.US_TABLE_USER_GROUPS, null, "GroupID");
			gen.addTable(UserServerConnector.US_TABLE_USER_GROUP_SERVER_MAP, null, "ServerID");
			gen.addJoin(UserServerConnector.US_TABLE_USER_GROUPS, UserServerConnector.US_TABLE_USER_GROUP_SERVER_MAP, "GroupID" , 0);
			gen.appendToWhere(UserServerConnector.US_TABLE_USER_GROUPS+".GroupID = "+groupID);


			db.setQuery(gen.getQuery());

			debugOut ("Group-server mapping query: \n"+db.getQuery(), 3);

			db.runQuery();

			if (db.more())
			{
				while (db.more())
				{
					int serverID = db.getIntegerFieldByName("ServerID");
					group.addCollectionIndex(serverID);
					db.next();
				}
			}
			else
				debugOut("Could not find any group-server mappings.");

			db.close();

 		} catch(Exception e) {
 			debugOut("Exception in getRecord(): "+e);
 		}

 		return group;
	}

	/**
	 * Returns the query used to get the next valid ID for a user group record.
	 *
	 * @return Query for getting the next valid ID for creating a new database record.
	 */
	public String getNextValidIDQuery()
	{
		// Lists every existing GroupID in ascending order under the candidate index column name,
		// from which the caller works out the next free ID.
		return "SELECT GroupID AS "+AdministeredServerConnector.CANDIDATE_INDEX_NAME+" FROM "+UserServerConnector.US_TABLE_USER_GROUPS+" ORDER BY GroupID";
	}

}
