/*
 * Maps user profiles to rows in the user group profiles table and the profile map table, running
 * SQL through the DatabaseConnector from getDatabaseConnector. A profile is stored as one profiles
 * row per member group, each repeating the profile ID and name. It also has one map row for user
 * ID -1 that holds its login group. doInsert and doDelete write and remove those rows, while
 * getRecords and getRecord rebuild profiles by merging the per-group rows and then reading the
 * login group from the map. Each statement is run as set query, run, close on the same connector,
 * and any exception is only logged, never thrown.
 */
package com.talrabex.insight.admin.userserver.usergroup;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.DatabaseRecordHandler;
import com.talrabex.insight.admin.userserver.UserServer;
import com.talrabex.insight.admin.userserver.UserServerConnector;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.Enumeration;
import java.util.Vector;

public class UserServerUserProfileRecordHandler
    extends DatabaseRecordHandler
{
	public UserServerUserProfileRecordHandler(AdministeredServerConnector connector)
	{
		super(connector);
		COMPONENT_CODE = "UserServerUserProfileRecordHandler";
	}

	/**
	 * Writes one profiles row for each entry in profile.profileGroups, then one map row for user
	 * -1, then an update of the login group. The record must be a UserServerUserProfile; any other
	 * type fails the cast, which is caught and logged before anything is written. A profile with
	 * no groups gets no profiles rows but still gets its map row.
	 */
	public void doInsert(DatabaseRecord record)
	{
		debugOut("in doInsert()");

		try
		{
			UserServerUserProfile profile = (UserServerUserProfile)record;

   	    	DatabaseConnector dbc = getDatabaseConnector();
			UserServerUserProfileGroup group;

			// first get the vector of UserServerUserProfileGroup's from the profile.  For
			// each group, add a new record to the user group profiles table.
			for (Enumeration e = profile.profileGroups.elements(); e.hasMoreElements(); )
			{
		    	group = (UserServerUserProfileGroup) e.nextElement();

		    	StringBuffer insertProfilesQuery = new StringBuffer();

		    	insertProfilesQuery.append("INSERT INTO ").append(UserServerConnector.US_TABLE_USER_GROUP_PROFILES).append(" ");
		    	insertProfilesQuery.append("(UserGroupProfileID, UserGroupID, SavePriv, DeletePriv, UserGroupProfileName) ");
		    	insertProfilesQuery.append("VALUES (").append(profile.profileID).append(", ").append(group.getIndex()).append(", ");
		    	// The privileges are stored as 1 or 0, and getRecords and getRecord read exactly 1
		    	// back as true.
		    	insertProfilesQuery.append(group.savePriv ? "1" : "0").append(", ").append(group.deletePriv ? "1" : "0").append(", ");
		    	// The profile name goes through prepForInsertQuery and is repeated on every group
		    	// row, since the profiles table has no separate row per profile.
		    	insertProfilesQuery.append(prepForInsertQuery(profile.getName())).append(")");

		    	dbc.setQuery(insertProfilesQuery.toString());
		    	debugOut("insertProfilesQuery query: \n" + dbc.getQuery(), 3);
		    	dbc.runQuery();
		    	// The connector is closed after each statement and then reused, with setQuery, for
		    	// the next one.
		    	dbc.close();
			}

			// now add a new record for the default login group of this profile,
			// with user ID -1 (that of the default user).
			StringBuffer insertMappingQuery = new StringBuffer();

			insertMappingQuery.append("INSERT INTO ").append(UserServerConnector.US_TABLE_USER_GROUP_PROFILE_MAP).append(" ");
			insertMappingQuery.append("(UserID, UserGroupProfileID, UserGroupLoginID) ");
			insertMappingQuery.append("VALUES (-1, ");
			insertMappingQuery.append(profile.profileID).append(", ").append(profile.loginGroupID).append(")");

			dbc.setQuery(insertMappingQuery.toString());
			debugOut("insertMappingQuery query: \n" + dbc.getQuery(), 3);
			dbc.runQuery();
			dbc.close();

			// finally, set the default login group on every mapping of this profile.
			StringBuffer insertLoginGroupMappingQuery = new StringBuffer();

			// The WHERE clause matches on profile ID alone, so every map row of this profile gets
			// the login group, whatever its UserID.
			insertLoginGroupMappingQuery.append("UPDATE ").append(UserServerConnector.US_TABLE_USER_GROUP_PROFILE_MAP).append(" SET UserGroupLoginID = ");
			insertLoginGroupMappingQuery.append(profile.loginGroupID).append(" WHERE UserGroupProfileID = ").append(profile.profileID);

			dbc.setQuery(insertLoginGroupMappingQuery.toString());
			debugOut("insertLoginGroupMappingQuery query: \n" + dbc.getQuery(), 3);
			dbc.runQuery();
			dbc.close();
		}
		catch (Exception e)
		{
			// The exception is logged and not rethrown, so rows written by earlier statements stay
			// in place and the caller gets no signal.
			debugOut("Exception in doInsert(): " + e);
		}
	}

	/**
	 * Removes a profile using record.getIndex() as its ID. One statement deletes all its group
	 * rows at once. The second deletes only the user -1 map row, so map rows for other user IDs
	 * with this profile remain.
	 */
	public void doDelete(DatabaseRecord record)
	{
		debugOut("in doDelete()");

		try
		{
	    	DatabaseConnector dbc = getDatabaseConnector();
	    	StringBuffer deleteProfilesQuery = new StringBuffer();

	    	deleteProfilesQuery.append("DELETE FROM ").append(UserServerConnector.US_TABLE_USER_GROUP_PROFILES);
	    	deleteProfilesQuery.append(" WHERE UserGroupProfileID = ").append(record.getIndex());

	    	dbc.setQuery(deleteProfilesQuery.toString());
	    	debugOut("deleteProfilesQuery query: \n" + dbc.getQuery(), 3);
	    	dbc.runQuery();
	    	dbc.close();

	    	// delete the user profile/login group mapping: user ID -1 is the default user.
	    	StringBuffer deleteMappingQuery = new StringBuffer();

	    	deleteMappingQuery.append("DELETE FROM ").append(UserServerConnector.US_TABLE_USER_GROUP_PROFILE_MAP).append(" WHERE UserID = -1 ");
	    	deleteMappingQuery.append("AND UserGroupProfileID = ").append(record.getIndex());

	    	dbc.setQuery(deleteMappingQuery.toString());
	    	debugOut("deleteMappingQuery query: \n" + dbc.getQuery(), 3);
	    	dbc.runQuery();
	    	dbc.close();
		}
		catch (Exception e)
		{
			debugOut("Exception in doDelete(): " + e);
		}
	}

	/**
	 * Returns every profile, built in two passes. Profiles rows, ordered by ID, are merged so that
	 * each profile collects one group per row. Rows (5, group A), (5, group B) and (7, group A)
	 * give two profiles, 5 with two groups and 7 with one. Then the user -1 map rows set each
	 * profile's login group. On an exception, the profiles gathered so far are still returned.
	 */
	public Vector getRecords()
	{
		debugOut("in getRecords()");

		Vector profiles = new Vector();
		try
		{
	    	DatabaseConnector dbc = getDatabaseConnector();
	    	SqlQueryGenerator qg = getQueryGenerator();

	    	qg.addTable(UserServerConnector.US_TABLE_USER_GROUP_PROFILES, null, "*");
	    	qg.addOrderBy(UserServerConnector.US_TABLE_USER_GROUP_PROFILES, "UserGroupProfileID");
	    	dbc.setQuery(qg.getQuery());
	    	debugOut("User Profiles query: \n" + dbc.getQuery(), 3);
	    	dbc.runQuery();
	    	if (dbc.more())
	    	{
				int index;

				UserServerUserProfile profile;
				UserServerUserProfile profileToUpdate;

				while (dbc.more())
				{
		    		profile = new UserServerUserProfile((UserServer)serverConnector.getAdministeredServer(), dbc.getIntegerFieldByName("UserGroupProfileID"),
							    	dbc.getFieldByName("UserGroupProfileName"));
		    		if (profile != null)
		    		{
				    	// lastIndexOf compares using UserServerUserProfile.equals, so a row for a
				    	// profile already in the vector adds its group to that profile instead of
				    	// creating another.
				    	index = profiles.lastIndexOf(profile);
				    	if  (index == -1)
				    	{
				    		profile.addProfileGroup(dbc.getIntegerFieldByName("UserGroupID"), (dbc.getIntegerFieldByName("SavePriv") == 1),
							    					(dbc.getIntegerFieldByName("DeletePriv") == 1));

				    		profiles.addElement(profile);
				    	}
				    	else
				    	{
				    		profileToUpdate = (UserServerUserProfile)profiles.elementAt(index);
				    		profileToUpdate.addProfileGroup(dbc.getIntegerFieldByName("UserGroupID"), (dbc.getIntegerFieldByName("SavePriv") == 1),
							    					(dbc.getIntegerFieldByName("DeletePriv") == 1));
				    	}
		    		}

		    		dbc.next();
				}
	    	}

			dbc.close();

			qg = getQueryGenerator();

			qg.addTable(UserServerConnector.US_TABLE_USER_GROUP_PROFILE_MAP, null, "*");
			qg.appendToWhere("UserGroupProfileMap.UserID = -1");
			qg.addOrderBy(UserServerConnector.US_TABLE_USER_GROUP_PROFILE_MAP, "UserGroupProfileID");

			dbc.setQuery(qg.getQuery());

			debugOut("User Profiles login group query: \n" + dbc.getQuery(), 3);
			dbc.runQuery();
			if (dbc.more())
			{
				int profileID;
				int loginGroupID;
				UserServerUserProfile profileToUpdate;

				while (dbc.more())
				{
					profileID = dbc.getIntegerFieldByName("UserGroupProfileID");
					loginGroupID = dbc.getIntegerFieldByName("UserGroupLoginID");

					// Linear search by profileID. It stops at the first match, and a map row whose
					// ID has no profiles row is skipped.
					for (int i=0; i<profiles.size(); i++)
					{
						profileToUpdate = (UserServerUserProfile)profiles.elementAt(i);
						if (profileToUpdate.profileID == profileID)
						{
							profileToUpdate.setLoginGroup(loginGroupID);
							break;
						}
					}

					dbc.next();
				}
			}
			else
				debugOut("Could not find any preferred login group IDs.");

	    	dbc.close();
		}
		catch (Exception e)
		{
	    	debugOut("Exception in getUserProfileRecords(): " + e);
		}

		return profiles;
	}

	/**
	 * Loads the single profile whose ID is record.getIndex(). The profile is created from the
	 * first matching row, and each row adds one group. Its login group then comes from the user -1
	 * map row. When no profiles row has that ID, null is returned.
	 */
	public DatabaseRecord getRecord(DatabaseRecord record)
	{
		debugOut("in getRecord()");

		UserServerUserProfile profile = null;
		int index = record.getIndex();

		try
		{
	    	DatabaseConnector dbc = getDatabaseConnector();
	    	SqlQueryGenerator qg = getQueryGenerator();

	    	qg.addTable(UserServerConnector.US_TABLE_USER_GROUP_PROFILES, null, "*");
	    	qg.appendToWhere("UserGroupProfileID = " + index);
	    	dbc.setQuery(qg.getQuery());
	    	debugOut("User Profile query: \n" + dbc.getQuery(), 3);
	    	dbc.runQuery();
	    	if (dbc.more())
	    	{
				while (dbc.more())
				{
		    		if (profile == null)
		    		{
			    		profile = new UserServerUserProfile((UserServer)serverConnector.getAdministeredServer(), dbc.getIntegerFieldByName("UserGroupProfileID"),
								    	dbc.getFieldByName("UserGroupProfileName"));
		    		}

		    		profile.addProfileGroup(dbc.getIntegerFieldByName("UserGroupID"), (dbc.getIntegerFieldByName("SavePriv") == 1),
						    					(dbc.getIntegerFieldByName("DeletePriv") == 1));

		    		dbc.next();
				}
	    	}

			dbc.close();

			qg = getQueryGenerator();

			qg.addTable(UserServerConnector.US_TABLE_USER_GROUP_PROFILE_MAP, null, "*");
			qg.appendToWhere("UserGroupProfileMap.UserID = -1");
			qg.appendToWhere(UserServerConnector.US_TABLE_USER_GROUP_PROFILE_MAP + ".UserGroupProfileID = " + index);

			dbc.setQuery(qg.getQuery());

			debugOut("User Profiles login group query: \n" + dbc.getQuery(), 3);
			dbc.runQuery();
			// Only the first matching map row is read; any further rows are ignored.
			if (dbc.more())
			{
				profile.setLoginGroup(dbc.getIntegerFieldByName("UserGroupLoginID"));
				dbc.next();
			}
			else
				debugOut("Could not find any preferred login group IDs.");

	    	dbc.close();
		}
		catch (Exception e)
		{
	    	debugOut("Exception in getRecord(): " + e);
		}

    	return profile;
	}

	/**
	 * Builds a query listing every existing profile ID in ascending order, aliased as
	 * AdministeredServerConnector.CANDIDATE_INDEX_NAME.
	 */
	public String getNextValidIDQuery()
	{
		StringBuffer qb = new StringBuffer();

		qb.append("SELECT UserGroupProfileID AS ").append(AdministeredServerConnector.CANDIDATE_INDEX_NAME);
		qb.append(" FROM ").append(UserServerConnector.US_TABLE_USER_GROUP_PROFILES);
		qb.append(" ORDER BY UserGroupProfileID");

		return qb.toString();
	}

	/**
	 * The server keeps no maximum for profile IDs, so there is nothing to update.
	 */
	public void updateMaxIDValue(long maxID)
	{
	}

}
