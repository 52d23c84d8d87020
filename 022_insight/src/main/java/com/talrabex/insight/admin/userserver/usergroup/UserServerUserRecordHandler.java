/*
 * Reads and writes user rows and their profile mappings through the database connector and query
 * generator supplied by the base handler. Each method builds a SQL string, passes it to the
 * connector with setQuery, runs it, walks the rows with more() and next(), and closes the
 * connector before reusing it for the next query. An insert writes the user row and then one
 * mapping row per profile. Each mapping's login group comes from the template mappings stored
 * under UserID -1, else from the profile's own user group, else 0. Reads build users from the user
 * table and then attach profile indexes from a join with the mapping table; every exception is
 * caught and logged.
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
import java.util.Hashtable;
import java.util.Vector;

/**
 * The <code>UserServerUserRecordHandler</code> reads and writes user server
 * user records in the database.
 */

public class UserServerUserRecordHandler extends DatabaseRecordHandler
{
	/**
	 * Constructor class for a <code>UserServerUserRecordHandler</code>.  Sets the
	 * ComponentCode for this object.
	 *
	 * @param newServerConnector The serverConnector for this invocation.
	 */
	public UserServerUserRecordHandler(AdministeredServerConnector newServerConnector)
	{
		super(newServerConnector);

		COMPONENT_CODE = "UserServerUserRecordHandler";
	}

	/**
	 * Commits the given UserServerUser to the database.
	 *
	 * @param newRecord The given UserServerUser.
	 */
	public void doInsert(DatabaseRecord newRecord)
	{
		debugOut("in doInsert()");

		Enumeration profiles;
		Integer profileID;
		Integer mappingID;
		Hashtable loginGroups;
		Hashtable defaultLogins = null;
		String query;

		try
		{
			// A record of any other type throws ClassCastException here; the catch below logs it
			// and nothing is written.
			UserServerUser user = (UserServerUser)newRecord;
			DatabaseConnector dc = getDatabaseConnector();

			// Text fields pass through prepForInsertQuery before concatenation, while userID is
			// appended as a bare number.
			query = (new StringBuffer()).append("INSERT INTO ").append(UserServerConnector.US_TABLE_USER_LIST).append(" ")
										.append("(UserID, UserName, FullName, Password, Organization, Email, Phone, Address) ")
										.append("VALUES (").append(user.userID).append(", ")
										.append(prepForInsertQuery(user.username)).append(", ")
										.append(prepForInsertQuery(user.fullname)).append(", ")
										.append(prepForInsertQuery(user.password)).append(", ")
										.append(prepForInsertQuery(user.organization)).append(", ")
										.append(prepForInsertQuery(user.email)).append(", ")
										.append(prepForInsertQuery(user.phone)).append(", ")
										.append(prepForInsertQuery(user.address)).append(")").toString();

			dc.setQuery(query);
			debugOut((new StringBuffer()).append("insertUserQuery query: \n").append(dc.getQuery()).toString(), 3);

			dc.runQuery();
			// The same connector is closed after each query and then reused, so queries here run
			// strictly one after another.
			dc.close();

			loginGroups = new Hashtable();

			// mappings stored under UserID -1 hold the login group for each profile
			query = (new StringBuffer("SELECT UserGroupProfileID, UserGroupLoginID FROM ")).append(UserServerConnector.US_TABLE_USER_GROUP_PROFILE_MAP).append(" ").append("WHERE UserID = ").append(-1).toString();

			dc.setQuery(query);
			debugOut((new StringBuffer()).append("loginGroupQuery query: \n").append(dc.getQuery()).toString(), 3);

			// Each row maps a profile ID to its template login group; if two rows share a profile
			// ID, the later one overwrites the earlier in the Hashtable.
			dc.runQuery();

			if(dc.more())
			{
				while(dc.more())
				{
					loginGroups.put(new Integer(dc.getIntegerFieldByName("UserGroupProfileID")), new Integer(dc.getIntegerFieldByName("UserGroupLoginID")));

					dc.next();
				}
			}

			dc.close();

			for(profiles = user.profiles.elements(); profiles.hasMoreElements();)
			{
				profileID = (Integer)profiles.nextElement();
				mappingID = (Integer)loginGroups.get(profileID);

				// For example, profile 7 with no template row and a user group of 3 in the
				// profiles table maps to 3; a profile absent from both tables maps to 0.
				if(mappingID == null)
				{
					// fall back to the profile's own user group, loaded once on demand
					if(defaultLogins == null)
					{
						// defaultLogins stays null until some profile lacks a template mapping, so
						// the profiles table is read at most once per insert and not at all when
						// every profile has a template.
						defaultLogins = new Hashtable();

						query = (new StringBuffer("SELECT UserGroupProfileID, UserGroupID FROM ")).append(UserServerConnector.US_TABLE_USER_GROUP_PROFILES).toString();

						dc.setQuery(query);
						debugOut((new StringBuffer()).append("defaultLoginsQuery query: \n").append(dc.getQuery()).toString(), 3);

						dc.runQuery();

						if(dc.more())
						{
							while(dc.more())
							{
								Integer tempProfileID = new Integer(dc.getIntegerFieldByName("UserGroupProfileID"));
								Integer tempLogin = new Integer(dc.getIntegerFieldByName("UserGroupID"));

								if((tempProfileID != null) && (tempLogin != null))
									defaultLogins.put(tempProfileID, tempLogin);

								dc.next();
							}
						}

						dc.close();
					}

					mappingID = (Integer)defaultLogins.get(profileID);

					if(mappingID == null)
						mappingID = new Integer(0);
				}

				// One INSERT per profile index; an empty profiles list leaves only the user row
				// written.
				query = (new StringBuffer()).append("INSERT INTO ").append(UserServerConnector.US_TABLE_USER_GROUP_PROFILE_MAP).append(" ")
											.append("(UserID, UserGroupProfileID, UserGroupLoginID) ")
											.append("VALUES (").append(user.userID).append(", ").append(profileID).append(", ").append(mappingID).append(")").toString();

				dc.setQuery(query);
				debugOut((new StringBuffer()).append("insertMappingsQuery query: \n").append(dc.getQuery()).toString(), 3);

				dc.runQuery();
				dc.close();
			}
		}
		catch(Exception e)
		{
			// Statements that ran before the exception stay applied; nothing here undoes them, so
			// a user row can exist with only some of its mappings.
			debugOut((new StringBuffer()).append("Exception in commitUserRecord(): ").append(e).toString());
		}
	}

	/**
	 * Deletes the UserServerUser with the given record's index, and its profile mappings, from the database.
	 *
	 * @param dbRecord The record to delete.
	 */
	public void doDelete(DatabaseRecord dbRecord)
	{
		debugOut("in doDelete()");

		String query;

		try
		{
			DatabaseConnector dc = getDatabaseConnector();

			// Only getIndex() is used, so any DatabaseRecord carrying the right UserID can drive
			// the delete.
			query = (new StringBuffer()).append("DELETE FROM ").append(UserServerConnector.US_TABLE_USER_LIST).append(" ")
										.append("WHERE UserID = ").append(dbRecord.getIndex()).toString();

			dc.setQuery(query);
			debugOut((new StringBuffer()).append("deleteUserQuery query: \n").append(dc.getQuery()).toString(), 3);

			dc.runQuery();
			dc.close();

			// Mapping rows are removed second; an exception in the first delete jumps to the catch
			// and skips this one.
			query = (new StringBuffer()).append("DELETE FROM ").append(UserServerConnector.US_TABLE_USER_GROUP_PROFILE_MAP).append(" ")
										.append("WHERE UserID = ").append(dbRecord.getIndex()).toString();

			dc.setQuery(query);
			debugOut((new StringBuffer()).append("deleteMappingsQuery query: \n").append(dc.getQuery()).toString(), 3);

			dc.runQuery();
			dc.close();
		}
		catch(Exception e)
		{
			debugOut((new StringBuffer()).append("Exception in deleteUserRecord(): ").append(e).toString());
		}
	}

	/**
	 * Returns a list of UserServerUser structs representing all the Users in the database.
	 *
	 * @return A list of UserServerUser structs representing all the Users in the database.
	 */
	public Vector getRecords()
	{
		debugOut("in getRecords()");

		Vector userList = new Vector();

		try
		{
			// Users are keyed by Integer UserID so the mapping rows from the second query can find
			// their user objects.
			Hashtable users = new Hashtable();

			DatabaseConnector dc = getDatabaseConnector();
			SqlQueryGenerator sqlg = getQueryGenerator();

			sqlg.addTable(UserServerConnector.US_TABLE_USER_LIST, null, "*");
			sqlg.addOrderBy(UserServerConnector.US_TABLE_USER_LIST, "UserID");

			dc.setQuery(sqlg.getQuery());
			debugOut((new StringBuffer()).append("Users query: \n").append(dc.getQuery()).toString(), 3);

			dc.runQuery();

			if(dc.more())
			{
				while(dc.more())
				{
					UserServerUser user = new UserServerUser((UserServer)serverConnector.getAdministeredServer(), dc.getIntegerFieldByName("UserID"), dc.getFieldByName("UserName"), dc.getFieldByName("FullName"), dc.getFieldByName("Password"), dc.getFieldByName("Organization"), dc.getFieldByName("Email"), dc.getFieldByName("Phone"), dc.getFieldByName("Address"));

					users.put(new Integer(user.userID), user);
					dc.next();
				}
			}

			dc.close();

			sqlg = getQueryGenerator();

			// The join yields one row per user and profile pair, carrying UserID and
			// UserGroupProfileID; the meaning of the 0 argument is defined by SqlQueryGenerator.
			sqlg.addTable(UserServerConnector.US_TABLE_USER_LIST, null, "UserID");
			sqlg.addTable(UserServerConnector.US_TABLE_USER_GROUP_PROFILE_MAP, null, "UserGroupProfileID");
			sqlg.addJoin(UserServerConnector.US_TABLE_USER_LIST, UserServerConnector.US_TABLE_USER_GROUP_PROFILE_MAP, "UserID", 0);
			sqlg.addOrderBy(UserServerConnector.US_TABLE_USER_LIST, "UserID");

			dc.setQuery(sqlg.getQuery());
			debugOut((new StringBuffer()).append("User profile mapping query: \n").append(dc.getQuery()).toString(), 3);

			dc.runQuery();

			if(dc.more())
			{
				UserServerUser user = null;

				while(dc.more())
				{
					int tempUserID = dc.getIntegerFieldByName("UserID");
					int tempProfileID = dc.getIntegerFieldByName("UserGroupProfileID");

					user = (UserServerUser)users.get(new Integer(tempUserID));

					// Mapping rows whose UserID matches no loaded user are logged and skipped.
					if(user != null)
						user.addProfileIndex(tempProfileID);
					else
						debugOut((new StringBuffer()).append("Could not find user with UserID: ").append(tempUserID).toString());

					dc.next();
				}
			}
			else
				debugOut("Could not find any user-profile mappings.");

			// The order comes from Hashtable enumeration, not from the UserID ordering of the
			// queries, so callers cannot rely on any order.
			for(Enumeration e = users.elements(); e.hasMoreElements();)
				userList.addElement(e.nextElement());

			dc.close();
		}
		catch(Exception e)
		{
			debugOut((new StringBuffer()).append("Exception in getUserRecords(): ").append(e).toString());
		}

		// On an exception this returns whatever was collected so far, which is an empty Vector if
		// the failure came before the copy loop.
		return(userList);
	}

	/**
	 * Loads the UserServerUser with the given record's index, together with its profile indexes.
	 *
	 * @param dbRecord The record whose index is looked up.
	 *
	 * @return The user, or null if none was found.
	 */
	public DatabaseRecord getRecord(DatabaseRecord dbRecord)
	{
		debugOut("in getRecord()");

		UserServerUser user = null;

		// The index is read outside the try, so a null dbRecord throws out of this method instead
		// of being logged.
		int index = dbRecord.getIndex();

		try
		{
			DatabaseConnector dc = getDatabaseConnector();
			SqlQueryGenerator sqlg = getQueryGenerator();

			sqlg.addTable(UserServerConnector.US_TABLE_USER_LIST, null, "*");
			sqlg.appendToWhere((new StringBuffer()).append("UserID = ").append(index).toString());

			dc.setQuery(sqlg.getQuery());
			debugOut((new StringBuffer()).append("User query: \n").append(dc.getQuery()).toString(), 3);

			dc.runQuery();

			// Only the first matching row is read; a missing row leaves user null.
			if(dc.more())
			{
				user = new UserServerUser((UserServer)serverConnector.getAdministeredServer(), dc.getIntegerFieldByName("UserID"), dc.getFieldByName("UserName"), dc.getFieldByName("FullName"), dc.getFieldByName("Password"), dc.getFieldByName("Organization"), dc.getFieldByName("Email"), dc.getFieldByName("Phone"), dc.getFieldByName("Address"));

				dc.next();
			}

			dc.close();

			sqlg = getQueryGenerator();

			sqlg.addTable(UserServerConnector.US_TABLE_USER_LIST, null, "UserID");
			sqlg.addTable(UserServerConnector.US_TABLE_USER_GROUP_PROFILE_MAP, null, "UserGroupProfileID");
			sqlg.addJoin(UserServerConnector.US_TABLE_USER_LIST, UserServerConnector.US_TABLE_USER_GROUP_PROFILE_MAP, "UserID", 0);
 			// UserID is qualified with the table name because both joined tables have a UserID
 			// column.
 			sqlg.appendToWhere((new StringBuffer(UserServerConnector.US_TABLE_USER_LIST)).append(".UserID = ").append(index).toString());

			dc.setQuery(sqlg.getQuery());
			debugOut((new StringBuffer()).append("User profile mapping query: \n").append(dc.getQuery()).toString(), 3);

			dc.runQuery();

			if(dc.more())
			{
				while(dc.more())
				{
					int tempProfileID = dc.getIntegerFieldByName("UserGroupProfileID");

					// If the mapping query returns rows while no user row was found, user is null
					// here; the resulting NullPointerException is caught below and the method
					// returns null.
					user.addProfileIndex(tempProfileID);
					dc.next();
				}
			}
			else
				debugOut("Could not find any user-profile mappings.");

			dc.close();
		}
		catch(Exception e)
		{
			debugOut((new StringBuffer("Exception in getRecord(): ")).append(e).toString());
		}

		// Returns null when no user row matched or when the first query failed.
		return(user);
	}

	/**
	 * Builds a query without running it; the query lists every existing UserID in ascending order
	 * under the alias AdministeredServerConnector.CANDIDATE_INDEX_NAME.
	 */
	public String getNextValidIDQuery()
	{
 		StringBuffer tempSB;

 		tempSB = (new StringBuffer()).append("SELECT UserID AS ").append(AdministeredServerConnector.CANDIDATE_INDEX_NAME)
 									 .append(" FROM ").append(UserServerConnector.US_TABLE_USER_LIST)
 									 .append(" ORDER BY UserID");

 		return(tempSB.toString());
	}
}
