/*
 * Stores and loads user-server users across the UserList table and the USERGROUPMAP and
 * USERSHAREMAP link tables. It uses one DatabaseConnector per call, closing it after each
 * statement and then reusing it for the next. doInsert writes the user row and rewrites both link
 * tables from the user's authGroups and shares vectors; doDelete removes the same three sets of
 * rows. The keptProfiles field links the two: doDelete saves the user's UserGroupProfileMap rows,
 * and the next doInsert writes those profile IDs back and empties the list, so a delete followed
 * by an insert keeps the profiles. getRecords and getRecord rebuild UserServerUser objects by
 * reading the user row first and then attaching group IDs and ShareInUser entries, and the four
 * database methods catch any exception and only log it.
 */
package com.talrabex.insight.admin.userserver.usergroup;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.DatabaseRecordHandler;
import com.talrabex.insight.admin.userserver.UserServer;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Extends DatabaseRecordHandler, which supplies the getDatabaseConnector, query generator,
 * debugOut and serverConnector members used below.
 */
public class UserServerUserRecordHandler extends DatabaseRecordHandler
{
    /** The profiles (profile, user, group) of the groups doDelete last took the user out of. */
    private Vector keptProfiles = new Vector();

    public UserServerUserRecordHandler(AdministeredServerConnector serverConnector)
    {
        super(serverConnector);
        // COMPONENT_CODE is an inherited field and is set here to name this handler.
        COMPONENT_CODE = "UserServerUserRecordHandler";
    }


    /**
     *  Creates the User record new in the UserList, it's group membership records in the USERGROUPMAP, and
     * it's share membership records in the USERSHAREMAP.
     *
     * @param  record  The UserServerUser to insert
     */
    public void doInsert(DatabaseRecord record)
    {
        debugOut("in doInsert()");

        DatabaseConnector databaseConnector = null;

        try
        {
            // The cast throws ClassCastException for any other record type; the catch below only
            // logs it and nothing is written.
            UserServerUser user = (UserServerUser) record;

            databaseConnector = getDatabaseConnector();

            // appendFieldAndValue adds each column name to the first buffer and its value, handled
            // by the given value type, to the second, so both lists stay in the same order for the
            // INSERT built below.
            StringBuffer insertFieldsbuff = new StringBuffer();
            StringBuffer insertValuesbuff = new StringBuffer();

            SqlQueryGenerator helpGenerator = getQueryGeneratorUtil();

            helpGenerator.appendFieldAndValue(insertFieldsbuff, "UserID",
                SqlQueryGenerator.VALUE_TYPE_NUMBER, insertValuesbuff, user.userID);

            helpGenerator.appendFieldAndValue(insertFieldsbuff, "UserName",
                SqlQueryGenerator.VALUE_TYPE_STRING, insertValuesbuff, user.username);

            helpGenerator.appendFieldAndValue(insertFieldsbuff, "Password",
                SqlQueryGenerator.VALUE_TYPE_STRING, insertValuesbuff, user.password);

            helpGenerator.appendFieldAndValue(insertFieldsbuff, "Organization",
                SqlQueryGenerator.VALUE_TYPE_STRING, insertValuesbuff, user.organization);

            helpGenerator.appendFieldAndValue(insertFieldsbuff, "Email",
                SqlQueryGenerator.VALUE_TYPE_STRING, insertValuesbuff, user.email);

            helpGenerator.appendFieldAndValue(insertFieldsbuff, "Phone",
                SqlQueryGenerator.VALUE_TYPE_STRING, insertValuesbuff, user.phone);

            helpGenerator.appendFieldAndValue(insertFieldsbuff, "Address",
                SqlQueryGenerator.VALUE_TYPE_STRING, insertValuesbuff, user.address);

            helpGenerator.appendFieldAndValue(insertFieldsbuff, "City",
                SqlQueryGenerator.VALUE_TYPE_STRING, insertValuesbuff, user.city);

            helpGenerator.appendFieldAndValue(insertFieldsbuff, "State",
                SqlQueryGenerator.VALUE_TYPE_STRING, insertValuesbuff, user.state);

            helpGenerator.appendFieldAndValue(insertFieldsbuff, "PostalCode",
                SqlQueryGenerator.VALUE_TYPE_STRING, insertValuesbuff, user.postalCode);

            helpGenerator.appendFieldAndValue(insertFieldsbuff, "Country",
                SqlQueryGenerator.VALUE_TYPE_STRING, insertValuesbuff, user.country);

            helpGenerator.appendFieldAndValue(insertFieldsbuff, "FirstName",
                SqlQueryGenerator.VALUE_TYPE_STRING, insertValuesbuff, user.firstName);

            helpGenerator.appendFieldAndValue(insertFieldsbuff, "LastName",
                SqlQueryGenerator.VALUE_TYPE_STRING, insertValuesbuff, user.lastName);

            // The timestamp is written as a string value, not a number.
            helpGenerator.appendFieldAndValue(insertFieldsbuff, "CreatedTimestamp",
                SqlQueryGenerator.VALUE_TYPE_STRING, insertValuesbuff, user.createdTimestamp);

            StringBuffer insertUserQuery = new StringBuffer();

            insertUserQuery.append("INSERT INTO ").append("UserList");
            insertUserQuery.append(" (").append(insertFieldsbuff).append(") ");
            insertUserQuery.append("VALUES (").append(insertValuesbuff).append(")");

            // The connector is closed after every statement and then given a new query, so one
            // instance serves the whole method. If this insert throws, none of the map tables
            // below are touched.
            databaseConnector.setQuery(insertUserQuery.toString());
            debugOut("insertUserQuery query: \n" + databaseConnector.getQuery(), 3);
            databaseConnector.runUpdateQuery();
            databaseConnector.close();


            // All existing group links for the user are removed first, so the inserts below leave
            // USERGROUPMAP holding the groups in authGroups and no rows from an earlier save. An
            // empty authGroups leaves the user in no group.
            StringBuffer deleteUserGroupQuery = new StringBuffer();
            deleteUserGroupQuery.append("DELETE FROM ").append("USERGROUPMAP");
            deleteUserGroupQuery.append(" WHERE UserID = ").append(user.userID);

            databaseConnector.setQuery(deleteUserGroupQuery.toString());
            databaseConnector.runUpdateQuery();
            databaseConnector.close();

            Vector groups = user.authGroups;

            for (Iterator iter = groups.iterator(); iter.hasNext(); )
            {
                // authGroups must hold Integer group IDs, and each becomes one row; for example
                // user 42 with groups [3, 5] gives VALUES (42, 3) and then VALUES (42, 5).
                Integer groupID = (Integer) iter.next();

                StringBuffer insertUserGroupQuery = new StringBuffer();

                insertUserGroupQuery.append("INSERT INTO ").append("USERGROUPMAP");
                insertUserGroupQuery.append(" (UserID, GroupID)");
                insertUserGroupQuery.append(" VALUES (").append(user.userID).append(", ").append(groupID).append(")");

                databaseConnector.setQuery(insertUserGroupQuery.toString());
                debugOut("insertUserGroupQuery query: \n" + databaseConnector.getQuery());
                databaseConnector.runUpdateQuery();
                databaseConnector.close();
            }

            // commitRecord deletes before it inserts: the groups the user stays in give him back his profile
            for (Iterator iter = keptProfiles.iterator(); iter.hasNext(); )
            {
                // Each saved Object[] fills the three placeholders in order, so {7, 42, 3} runs
                // SET UserGroupProfileID = 7 WHERE UserID = 42 AND UserGroupLoginID = 3. The
                // statement only changes rows that are present in UserGroupProfileMap.
                databaseConnector.setQuery("UPDATE UserGroupProfileMap SET UserGroupProfileID = ? WHERE UserID = ? AND UserGroupLoginID = ?",
                    (Object[])iter.next());
                databaseConnector.runUpdateQuery();
                databaseConnector.close();
            }
            // Emptied so each saved profile is written back once. If an exception stops the method
            // before this line, the list keeps its rows until the next doDelete clears it or a
            // later doInsert replays them.
            keptProfiles.clear();

            // Share links are replaced the same way as group links: delete all of them, then
            // insert one row per ShareInUser.
            StringBuffer deleteUserShareQuery = new StringBuffer();
            deleteUserShareQuery.append("DELETE FROM ").append("USERSHAREMAP");
            deleteUserShareQuery.append(" WHERE UserID = ").append(user.userID);

            databaseConnector.setQuery(deleteUserShareQuery.toString());
            databaseConnector.runUpdateQuery();
            databaseConnector.close();

            Vector shares = user.shares;

            for (Iterator iter = shares.iterator(); iter.hasNext(); )
            {
                // Each ShareInUser gives one row, and its three privilege values are written as
                // numbers. Its createPriv value goes into the CreateFolderPriv column.
                ShareInUser shareInUser = (ShareInUser)iter.next();

                StringBuffer insertUserShareFieldsbuff = new StringBuffer();
                StringBuffer insertUserShareValuesbuff = new StringBuffer();

                helpGenerator.appendFieldAndValue(insertUserShareFieldsbuff, "UserID",
                    SqlQueryGenerator.VALUE_TYPE_NUMBER, insertUserShareValuesbuff, user.userID);

                helpGenerator.appendFieldAndValue(insertUserShareFieldsbuff, "ShareID",
                    SqlQueryGenerator.VALUE_TYPE_NUMBER, insertUserShareValuesbuff, shareInUser.shareID);

                helpGenerator.appendFieldAndValue(insertUserShareFieldsbuff, "WritePriv",
                    SqlQueryGenerator.VALUE_TYPE_NUMBER, insertUserShareValuesbuff, shareInUser.writePriv);

                helpGenerator.appendFieldAndValue(insertUserShareFieldsbuff, "DeletePriv",
                    SqlQueryGenerator.VALUE_TYPE_NUMBER, insertUserShareValuesbuff, shareInUser.deletePriv);

                helpGenerator.appendFieldAndValue(insertUserShareFieldsbuff, "CreateFolderPriv",
                    SqlQueryGenerator.VALUE_TYPE_NUMBER, insertUserShareValuesbuff, shareInUser.createPriv);


                StringBuffer insertUserShareQuery = new StringBuffer();
                insertUserShareQuery.append("INSERT INTO ").append("USERSHAREMAP");
                insertUserShareQuery.append(" (").append(insertUserShareFieldsbuff).append(")");
                insertUserShareQuery.append(" VALUES (").append(insertUserShareValuesbuff).append(")");

                databaseConnector.setQuery(insertUserShareQuery.toString());
                debugOut("insertUserShareQuery query: \n" + databaseConnector.getQuery());
                databaseConnector.runUpdateQuery();
                databaseConnector.close();
            }


        }
        catch (Exception ex)
        {
            // A failure is only logged; statements already run stay applied and the remaining ones
            // are skipped.
            debugOut("Exception in commitUserRecord(): " + ex);
        }
        finally
        {
            // Closes again in case an exception left a query open; the normal path has already
            // closed after its last statement.
            if (databaseConnector != null)
            {
                databaseConnector.close();
            }

        }
    }



    /**
     *  Deletes the User record from the UserList, it's group membership records
     * in the USERGROUPMAP, and it's share membership records in the USERSHAREMAP.
     *
     * @param  record  The UserServerUser to delete
     */
    public void doDelete(DatabaseRecord record)
    {
        debugOut("in doDelete()");

        DatabaseConnector databaseConnector = null;

        try
        {
            databaseConnector = getDatabaseConnector();

            // The profile rows are read before anything is deleted and kept for the next doInsert
            // to restore. The list is cleared first so it holds only this record's rows.
            keptProfiles.clear();
            // Only the record's index is used here and below, so any DatabaseRecord subtype is
            // accepted.
            databaseConnector.setQuery("SELECT UserGroupProfileID, UserID, UserGroupLoginID FROM UserGroupProfileMap WHERE UserID = ?",
                Integer.valueOf(record.getIndex()));
            for (databaseConnector.runQuery(); databaseConnector.more(); databaseConnector.next())
            {
                // Stored in the order profile, user, login to match the parameter order of the
                // UPDATE in doInsert.
                keptProfiles.add(new Object[] {Integer.valueOf(databaseConnector.getIntegerFieldByName("UserGroupProfileID")),
                    Integer.valueOf(databaseConnector.getIntegerFieldByName("UserID")),
                    Integer.valueOf(databaseConnector.getIntegerFieldByName("UserGroupLoginID"))});
            }
            databaseConnector.close();

            // The user row and both link tables are deleted as three separate statements, while
            // UserGroupProfileMap rows are left in place.
            StringBuffer delUserQuerySB  = new StringBuffer();

            delUserQuerySB.append("DELETE FROM ").append("UserList");
            delUserQuerySB.append(" WHERE UserID = ").append(record.getIndex());

            databaseConnector.setQuery(delUserQuerySB.toString());
            debugOut("deleteUserQuery query: \n" + databaseConnector.getQuery(), 3);
            databaseConnector.runUpdateQuery();
            databaseConnector.close();

            StringBuffer delUserGroupMapQuerySB  = new StringBuffer();

            delUserGroupMapQuerySB.append("DELETE FROM ").append("USERGROUPMAP");
            delUserGroupMapQuerySB.append(" WHERE UserID = ").append(record.getIndex());

            databaseConnector.setQuery(delUserGroupMapQuerySB.toString());
            debugOut("delete UserGroupMap query: \n" + databaseConnector.getQuery(), 3);
            databaseConnector.runUpdateQuery();
            databaseConnector.close();

            StringBuffer delUserShareMapQuerySB  = new StringBuffer();

            delUserShareMapQuerySB.append("DELETE FROM ").append("USERSHAREMAP");
            delUserShareMapQuerySB.append(" WHERE UserID = ").append(record.getIndex());

            databaseConnector.setQuery(delUserShareMapQuerySB.toString());
            debugOut("delete UserShareMap query: \n" + databaseConnector.getQuery(), 3);
            databaseConnector.runUpdateQuery();
            databaseConnector.close();

        }
        catch (Exception ex)
        {
            // A failure is only logged; deletes already run are not undone, and keptProfiles keeps
            // whatever rows were read.
            debugOut("Exception in deleteUserRecord(): " + ex);
        }
        finally
        {
            if (databaseConnector != null)
            {
                databaseConnector.close();
            }
        }
    }


    /**
     * Gets a vector of all the User's in the UserList table.  It also includes each User's
     * group and share membership records.
     *
     * @return  a vector of UserServerUser objects
     */
    public Vector getRecords()
    {
        debugOut("in getRecords()");

        Vector result = new Vector();
        DatabaseConnector databaseConnector = null;

        try
        {
            // Maps each Integer user ID to its UserServerUser, so the group and share rows read
            // later can each be attached in one pass instead of one query per user.
            Hashtable userTable = new Hashtable();

            databaseConnector = getDatabaseConnector();

            SqlQueryGenerator userQuery = getQueryGenerator();

            userQuery.addTable("UserList", null, "*");
            userQuery.addOrderBy("UserList", "UserID");

            databaseConnector.setQuery(userQuery.getQuery());
            debugOut("Users query: \n" + databaseConnector.getQuery(), 3);
            databaseConnector.runQuery();

            if (databaseConnector.more())
            {
                while (databaseConnector.more())
                {
                    // The administered server is cast to UserServer for each user. If that cast
                    // fails, the catch leaves the result empty.
                    UserServerUser newUserServerUser = new UserServerUser(((UserServer)serverConnector.getAdministeredServer()),
                        databaseConnector.getIntegerFieldByName("UserID"),
                        databaseConnector.getFieldByName("UserName"),
                        databaseConnector.getFieldByName("Password"),
                        databaseConnector.getFieldByName("Organization"),
                        databaseConnector.getFieldByName("Email"),
                        databaseConnector.getFieldByName("Phone"),
                        databaseConnector.getFieldByName("Address"),
                        databaseConnector.getFieldByName("City"),
                        databaseConnector.getFieldByName("State"),
                        databaseConnector.getFieldByName("PostalCode"),
                        databaseConnector.getFieldByName("Country"),
                        databaseConnector.getFieldByName("FirstName"),
                        databaseConnector.getFieldByName("LastName"),
                        databaseConnector.getFieldByName("CreatedTimestamp"));

                    // A repeated UserID replaces the earlier entry, so the table holds one object
                    // per ID.
                    userTable.put(new Integer(newUserServerUser.userID), newUserServerUser);
                    databaseConnector.next();
                }
            }

            databaseConnector.close();


            SqlQueryGenerator groupQuery = getQueryGenerator();

            groupQuery.addTable("USERGROUPMAP", null, "*");

            databaseConnector.setQuery(groupQuery.getQuery());
            databaseConnector.runQuery();

            while (databaseConnector.more())
            {
                // Link rows whose UserID matches no loaded user are skipped.
                UserServerUser user = (UserServerUser)userTable.get(new Integer(databaseConnector.getIntegerField("UserID")));

                if (user != null)
                {
                    user.addAuthenticationGroupIndex(databaseConnector.getIntegerField("GroupID"));
                }

                databaseConnector.next();
            }

            databaseConnector.close();


            SqlQueryGenerator shareQuery = getQueryGenerator();

            shareQuery.addTable("USERSHAREMAP", null, "*");

            databaseConnector.setQuery(shareQuery.getQuery());
            databaseConnector.runQuery();

            while (databaseConnector.more())
            {
                UserServerUser user = (UserServerUser)userTable.get(new Integer(databaseConnector.getIntegerField("UserID")));

                if (user != null)
                {
                    // The false passed to getBooleanField is its default for each privilege flag.
                    user.addShareInUser(new ShareInUser(
                        databaseConnector.getIntegerField("ShareID"),
                        databaseConnector.getBooleanField("WritePriv", false),
                        databaseConnector.getBooleanField("DeletePriv", false),
                        databaseConnector.getBooleanField("CreateFolderPriv", false)));
                }

                databaseConnector.next();
            }
            databaseConnector.close();


            // The result is filled only after all three queries succeed, so any exception returns
            // an empty Vector. Its order follows Hashtable enumeration, not the ORDER BY UserID of
            // the first query.
            for (Enumeration iter = userTable.elements(); iter.hasMoreElements(); )
            {
                result.addElement(iter.nextElement());
            }


        }
        catch (Exception ex)
        {
            debugOut("Exception in getUserRecords(): " + ex);
        }
        finally
        {
            if (databaseConnector != null)
            {
                databaseConnector.close();
            }
        }

        return result;
    }

    /**
     * Gets the User record in the UserList table with the index specified.
     * It also includes the User's group and share membership records.
     *
     * @param  record The UserServerUser with the index of the record to get
     * @return  A UserServerUser record with fields filled from the database.
     */
    public DatabaseRecord getRecord(DatabaseRecord record)
    {
        debugOut("in getRecord()");

        UserServerUser result = null;
        DatabaseConnector databaseConnector = null;

        // Only the index of the passed record is read; a new UserServerUser is built as the
        // result.
        int index = record.getIndex();

        try
        {

            databaseConnector = getDatabaseConnector();

            SqlQueryGenerator userQuery = getQueryGenerator();

            userQuery.addTable("UserList", null, "*");
            // Only the first matching row is used. If none matches, result stays null and the
            // group and share queries are skipped.
            userQuery.appendToWhere("UserID = " + index);

            databaseConnector.setQuery(userQuery.getQuery());
            debugOut("User query: \n" + databaseConnector.getQuery(), 3);
            databaseConnector.runQuery();

            if (databaseConnector.more())
            {
                result = new UserServerUser(((UserServer)serverConnector.getAdministeredServer()),
                    databaseConnector.getIntegerFieldByName("UserID"),
                    databaseConnector.getFieldByName("UserName"),
                    databaseConnector.getFieldByName("Password"),
                    databaseConnector.getFieldByName("Organization"),
                    databaseConnector.getFieldByName("Email"),
                    databaseConnector.getFieldByName("Phone"),
                    databaseConnector.getFieldByName("Address"),
                    databaseConnector.getFieldByName("City"),
                    databaseConnector.getFieldByName("State"),
                    databaseConnector.getFieldByName("PostalCode"),
                    databaseConnector.getFieldByName("Country"),
                    databaseConnector.getFieldByName("FirstName"),
                    databaseConnector.getFieldByName("LastName"),
                    databaseConnector.getFieldByName("CreatedTimestamp"));

                databaseConnector.next();
            }

            databaseConnector.close();

            if (result != null)
            {
                SqlQueryGenerator groupQuery = getQueryGenerator();

                // Only GroupID is selected, since the user ID is already known.
                groupQuery.addTable("USERGROUPMAP", null, "GroupID");
                groupQuery.appendToWhere("UserID = " + result.userID);

                databaseConnector.setQuery(groupQuery.getQuery());
                debugOut("User group membership query: \n" + databaseConnector.getQuery());
                databaseConnector.runQuery();

                while (databaseConnector.more())
                {
                    result.addAuthenticationGroupIndex(databaseConnector.getIntegerField("GroupID"));
                    databaseConnector.next();
                }

                databaseConnector.close();

                SqlQueryGenerator shareQuery = getQueryGenerator();

                shareQuery.addTable("USERSHAREMAP", null, "*");
                shareQuery.appendToWhere("UserID = " + result.userID);

                databaseConnector.setQuery(shareQuery.getQuery());
                debugOut("User share membership query: \n" + databaseConnector.getQuery());
                databaseConnector.runQuery();

                while (databaseConnector.more())
                {
                    result.addShareInUser(new ShareInUser(
                        databaseConnector.getIntegerField("ShareID"),
                        databaseConnector.getBooleanField("WritePriv", false),
                        databaseConnector.getBooleanField("DeletePriv", false),
                        databaseConnector.getBooleanField("CreateFolderPriv", false)));
                    databaseConnector.next();
                }


                databaseConnector.close();
            }

        }
        catch (Exception ex)
        {
            // Logged only. The method returns null if the user query failed, or a user with only
            // part of its groups or shares if a later query failed.
            debugOut("Exception in getRecord(): " + ex);
        }
        finally
        {
            if (databaseConnector != null)
            {
                databaseConnector.close();
            }
        }
        return result;
    }


    /**
     * Gets the query for finding an ID to use in the UserList DB table.
     *
     * @return the query from the UserList DB table.
     */
    public String getNextValidIDQuery()
    {
        // Returns SQL text only, for the caller to run. It lists every existing UserID in
        // ascending order under the column alias held in CANDIDATE_INDEX_NAME.
        StringBuffer userQuerySB = new StringBuffer();
        userQuerySB.append("SELECT ").append("UserID");
        userQuerySB.append(" AS ").append(AdministeredServerConnector.CANDIDATE_INDEX_NAME);
        userQuerySB.append(" FROM ").append("UserList");
        userQuerySB.append(" ORDER BY ").append("UserID");

        return userQuerySB.toString();
    }


    /**
     * Does nothing.
     *
     * @param val Ignored
     */
    public void updateMaxIDValue(long val)
    {
    }


}
