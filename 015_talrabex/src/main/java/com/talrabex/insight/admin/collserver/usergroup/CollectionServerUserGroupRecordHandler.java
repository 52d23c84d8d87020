package com.talrabex.insight.admin.collserver.usergroup;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.DatabaseRecordHandler;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.admin.collserver.collection.Collection;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.Vector;

/**
* CollectionServerUserGroupRecordHandler handles the database interaction for CollectionServerUserGroup and
* PersonalCollectionServerUserGroup objects.
*/

public class CollectionServerUserGroupRecordHandler extends DatabaseRecordHandler
{
	/**
	* Construct a handler for user group management
	* @param connector An AdministeredServerConnector for making database connections and managing user access
	*/

	public CollectionServerUserGroupRecordHandler(AdministeredServerConnector connector)
	{
		super(connector);

		// Identifies this handler in messages from the shared handler base.
		COMPONENT_CODE = "CollectionServerUserGroupRecordHandler";
	}

	/**
	* Add the passed user group to the table
	* @param rec The user group to add
	*/

	public void doInsert(DatabaseRecord rec)
	{
		debugOut("in doInsert()");

		try
		{
			// Any record that is not a CollectionServerUserGroup is cast to
			// PersonalCollectionServerUserGroup below, so another DatabaseRecord type ends in a
			// ClassCastException that the catch only logs.
			if (rec instanceof CollectionServerUserGroup)
			{
				CollectionServerUserGroup ug = (CollectionServerUserGroup)rec;
				DatabaseConnector dbConnector = getDatabaseConnector();

				// Values are spliced into the SQL text. Numeric fields go in raw and text fields
				// pass through prepForInsertQuery. The column list and the value list must stay in
				// the same order.
				dbConnector.setQuery(new StringBuffer()
					.append("INSERT INTO ")
					.append("IRUSERGROUPS")
					.append(" (")
					.append("UniqueCollectionID")
					.append(", ")
					.append("GroupID")
					.append(", ")
					.append("GroupName")
					.append(", ")
					.append("GroupCodeKey")
					.append(", ")
					.append("ProfileID")
					.append(", ")
					.append("ConnectionPoolID")
					.append(", ")
					.append("ConnectionReserve")
					.append(", ")
					.append("IPAddressRanges")
					.append(", ")
					.append("BrowserIPAddressRanges")
					.append(", ")
					.append("CreatedTimestamp")
					.append(") VALUES (")
					.append(ug.getUniqueCollectionID())      .append(", ")
					.append(ug.groupID)                      .append(", ")
					.append(prepForInsertQuery(ug.groupName)).append(", ")
					.append(prepForInsertQuery(ug.codeKey))  .append(", ")
					.append(ug.profileID)                    .append(", ")
					.append(ug.connectionPoolID)             .append(", ")
					.append(ug.connectionReserve)            .append(", ")
					.append(prepForInsertQuery(ug.ipAddressRange)) .append(", ")
					.append(prepForInsertQuery(ug.browserIpAddressRange)).append(", ")
					.append(prepForInsertQuery(ug.createdTimestamp)).append(')')
				.toString());

				debugOut("insertUserGroupQuery query: \n" + dbConnector.getQuery(), 3);

				// The connector is closed only after a successful update. If the update throws,
				// the catch skips close().
				dbConnector.runUpdateQuery();
				dbConnector.close();
			}
			else //personal user group
			{
				// Builds the same statement as the branch above. A personal group's collection ID
				// is always PERSONAL_COLLECTION_USER_GROUP_UID (-1), so its row is stored under
				// that ID.
				PersonalCollectionServerUserGroup ug = (PersonalCollectionServerUserGroup)rec;
				DatabaseConnector dbConnector = getDatabaseConnector();

				dbConnector.setQuery(new StringBuffer()
					.append("INSERT INTO ")
					.append("IRUSERGROUPS")
					.append(" (")
					.append("UniqueCollectionID")
					.append(", ")
					.append("GroupID")
					.append(", ")
					.append("GroupName")
					.append(", ")
					.append("GroupCodeKey")
					.append(", ")
					.append("ProfileID")
					.append(", ")
					.append("ConnectionPoolID")
					.append(", ")
					.append("ConnectionReserve")
					.append(", ")
					.append("IPAddressRanges")
					.append(", ")
					.append("BrowserIPAddressRanges")
					.append(", ")
					.append("CreatedTimestamp")
					.append(") VALUES (")
					.append(ug.getUniqueCollectionID())      .append(", ")
					.append(ug.groupID)                      .append(", ")
					.append(prepForInsertQuery(ug.groupName)).append(", ")
					.append(prepForInsertQuery(ug.codeKey))  .append(", ")
					.append(ug.profileID)                    .append(", ")
					.append(ug.connectionPoolID)             .append(", ")
					.append(ug.connectionReserve)            .append(", ")
					.append(prepForInsertQuery(ug.ipAddressRange)) .append(", ")
					.append(prepForInsertQuery(ug.browserIpAddressRange)).append(", ")
					.append(prepForInsertQuery(ug.createdTimestamp)).append(')')
				.toString());

				debugOut("insertUserGroupQuery query: \n" + dbConnector.getQuery(), 3);

				dbConnector.runUpdateQuery();
				dbConnector.close();
			}

		}
		catch (Exception e)
		{
			// Failures are logged and swallowed, so the caller cannot tell that the insert failed.
			debugOut("Exception in doInsert(): " + e);
		}
	}

	/**
	* Remove the passed user group from the database.
	* @param rec The user group to remove.
	*/

	public void doDelete(DatabaseRecord rec)
	{
		debugOut("in doDelete()");

		try
		{
			DatabaseConnector dbConnector = getDatabaseConnector();

			// Deletes by GroupID alone, so the collection the record belongs to plays no part.
			dbConnector.setQuery(new StringBuffer()
				.append("DELETE FROM ")
				.append("IRUSERGROUPS")
				.append(" WHERE ")
				.append("GroupID = ")
				.append(rec.getIndex())
			.toString());

			debugOut("deleteUserGroupQuery query: \n" + dbConnector.getQuery(), 3);

			dbConnector.runUpdateQuery();
			dbConnector.close();
		}
		catch (Exception e)
		{
			debugOut("Exception in doDelete(): " + e);
		}
	}

	/**
	* Returns all user groups of all collections.
	* @return A Vector of user group objects
	*/

	public Vector getRecords()
	{
		// A null ID adds no WHERE clause, so groups from every collection are returned.
		return getRecords(null);
	}

	/**
	* Returns a Vector of all user group objects for the given uniqueCollectionID.  The uniqueCollectionID
	* value can be set to null to retrieve the user groups of all collections.
	* @param uniqueCollectionID An Integer that identifies a collection, or null for all user groups.
	* @return A Vector of CollectionServerUserGroup and PersonalCollectionServerUserGroup objects for the given
	*    uniqueCollectionID, or for all collections when uniqueCollectionID is null.
	*/

	public Vector getRecords(Integer uniqueCollectionID)
	{
		debugOut("in getRecords()");

		Vector groups = new Vector();

		try
		{
			DatabaseConnector dbConnector = getDatabaseConnector();
			SqlQueryGenerator sqlGenerator = getQueryGenerator();

			sqlGenerator.addTable("IRUSERGROUPS", null, "*");

			if (uniqueCollectionID != null)
			{
				sqlGenerator.appendToWhere(new StringBuffer()
					.append("UniqueCollectionID").append(" = ")
					.append(uniqueCollectionID)
				.toString());
			}

			// Rows come back in GroupID order, and the returned Vector keeps that order.
			sqlGenerator.addOrderBy("IRUSERGROUPS", "GroupID");

			dbConnector.setQuery(sqlGenerator.getQuery());

			debugOut("User groups query: \n" + dbConnector.getQuery(), 3);

			dbConnector.runQuery();

			// An empty result skips the loop and returns an empty Vector, not null.
			if (dbConnector.more())
			{
				Integer rowUid = null;

				while (dbConnector.more())
				{
					//col server user Groups have valid collectionServer object that lets us retrieve the
					//appropriate collection (from the tree) for the user group.

					rowUid = new Integer(dbConnector.getIntegerField("UniqueCollectionID"));

					// A row whose UniqueCollectionID is -1 becomes a personal group. Any other
					// value must match a collection node in the server tree, since the lookup
					// below has no null guard.
					if (!rowUid.equals(new Integer(PersonalCollectionServerUserGroup.PERSONAL_COLLECTION_USER_GROUP_UID)))
					{
						Collection col = ((CollectionServer)serverConnector.getAdministeredServer()).getServerNode()
						.getCollectionNode(rowUid).getCollection();

						groups.addElement(new CollectionServerUserGroup(
							rowUid,
							col,
							dbConnector.getIntegerFieldByName("GroupID"),
							dbConnector.getFieldByName("GroupName"),
							dbConnector.getFieldByName("GroupCodeKey"),
							dbConnector.getIntegerFieldByName("ConnectionReserve"),
							dbConnector.getIntegerFieldByName("ConnectionPoolID"),
							dbConnector.getFieldByName("IPAddressRanges"),
							dbConnector.getFieldByName("BrowserIPAddressRanges"),
							dbConnector.getIntegerFieldByName("ProfileID"),
							dbConnector.getFieldByName("CreatedTimestamp")
						));
					}
					else //personal user group, not bound to a collection
					{
						groups.addElement(new PersonalCollectionServerUserGroup(
							(CollectionServer)serverConnector.getAdministeredServer(),
							dbConnector.getIntegerFieldByName("GroupID"),
							dbConnector.getFieldByName("GroupName"),
							dbConnector.getFieldByName("GroupCodeKey"),
							dbConnector.getIntegerFieldByName("ConnectionReserve"),
							dbConnector.getIntegerFieldByName("ConnectionPoolID"),
							dbConnector.getFieldByName("IPAddressRanges"),
							dbConnector.getFieldByName("BrowserIPAddressRanges"),
							dbConnector.getIntegerFieldByName("ProfileID"),
							dbConnector.getFieldByName("CreatedTimestamp")
						));

					}

					// Advances the cursor. Without it, more() stays true and the loop never ends.
					dbConnector.next();
				}
			}

			dbConnector.close();
		}
		catch (Exception e)
		{
			// On any failure, the groups read so far are returned and the error is only logged.
			debugOut("Exception in getRecords(): " + e);
		}

		return groups;
	}

	/**
	* Retrieves the database record corresponding to the passed record index.
	* @return The record corresponding to the passed index/uniqueId.
	*/

	public DatabaseRecord getRecord(DatabaseRecord rec)
	{
		debugOut("in getRecord()");

		DatabaseRecord groupRec = null;
		// Only the GroupID is taken from the passed record. The stored row supplies every other
		// field.
		int recordID = rec.getIndex();

		try
		{
			DatabaseConnector dbConnector = getDatabaseConnector();
			SqlQueryGenerator sqlGenerator = getQueryGenerator();

			sqlGenerator.addTable("IRUSERGROUPS", null, "*");

			sqlGenerator.appendToWhere(new StringBuffer()
				.append("GroupID = ")
				.append(recordID)
			.toString());

			dbConnector.setQuery(sqlGenerator.getQuery());

			debugOut("UserGroup query: \n" + dbConnector.getQuery(), 3);

			dbConnector.runQuery();

			if (dbConnector.more())
			{
				Integer rowUid = null;

				//The collection of the new record is taken from the passed record.

				if (rec instanceof CollectionServerUserGroup)
				{
					// The collection ID comes from the passed record, not from the row, so a
					// record whose stored UniqueCollectionID differs keeps the caller's value.
					rowUid = ((CollectionServerUserGroup)rec).getUniqueCollectionID();
				}
				else
				{
					rowUid = ((PersonalCollectionServerUserGroup)rec).getUniqueCollectionID();
				}

				if (!rowUid.equals(new Integer(PersonalCollectionServerUserGroup.PERSONAL_COLLECTION_USER_GROUP_UID)))
				{
					// The collection and its ID are reused from the passed record, which must then
					// be a CollectionServerUserGroup or this cast fails.
					groupRec = new CollectionServerUserGroup(
						((CollectionServerUserGroup)rec).getUniqueCollectionID(), //pass in pushed record's col
						((CollectionServerUserGroup)rec).getCollection(),   //ditto ^
						dbConnector.getIntegerFieldByName("GroupID"),
						dbConnector.getFieldByName("GroupName"),
						dbConnector.getFieldByName("GroupCodeKey"),
						dbConnector.getIntegerFieldByName("ConnectionReserve"),
						dbConnector.getIntegerFieldByName("ConnectionPoolID"),
						dbConnector.getFieldByName("IPAddressRanges"),
						dbConnector.getFieldByName("BrowserIPAddressRanges"),
						dbConnector.getIntegerFieldByName("ProfileID"),
						dbConnector.getFieldByName("CreatedTimestamp")
					);

				}
				else //personal user group, not bound to a collection
				{
					groupRec = new PersonalCollectionServerUserGroup(
						(CollectionServer)serverConnector.getAdministeredServer(),
						dbConnector.getIntegerFieldByName("GroupID"),
						dbConnector.getFieldByName("GroupName"),
						dbConnector.getFieldByName("GroupCodeKey"),
						dbConnector.getIntegerFieldByName("ConnectionReserve"),
						dbConnector.getIntegerFieldByName("ConnectionPoolID"),
						dbConnector.getFieldByName("IPAddressRanges"),
						dbConnector.getFieldByName("BrowserIPAddressRanges"),
						dbConnector.getIntegerFieldByName("ProfileID"),
						dbConnector.getFieldByName("CreatedTimestamp")
					);

				}

				// Only the first matching row is used, since GroupID is looked up as a single
				// record.
				dbConnector.next();
			}

			dbConnector.close();
		}
		catch (Exception e)
		{
			debugOut("Exception in getRecords(): " + e);
		}

		// Returns null when no row matches or the query fails.
		return groupRec;
	}

	/**
	* Return a query which shows the current set of user group index IDs in the IRUserGroups
	* table, sorted by GroupID.
	* @return A select query that shows available usergroup IDs
	*/

	public String getNextValidIDQuery()
	{
		// Lists every GroupID across all collections, aliased to the connector's candidate-index
		// column, so new IDs are picked from one shared sequence.
		return new StringBuffer()
			.append("SELECT ")
			.append("GroupID")
			.append(" AS ")
			.append(AdministeredServerConnector.CANDIDATE_INDEX_NAME)
			.append(" FROM ")
			.append("IRUSERGROUPS")
			.append(" ORDER BY ")
			.append("GroupID")
		.toString();
	}

	/**
	* Does nothing for user groups.
	*/

	public void updateMaxIDValue(long maxID)
	{
	}
}
