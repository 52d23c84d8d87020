/*
 * Stores user groups for the user server in the database. doInsert writes a group's UserGroups
 * row, its collection links in UserGroupServerMap and its member links in USERGROUPMAP; doDelete
 * removes those rows; getRecords and getRecord rebuild UserServerUserGroup objects from the same
 * three tables. keptProfiles is state shared by the two write paths: doDelete captures the group's
 * UserGroupProfileMap rows, and the next doInsert on the same handler writes those profile IDs
 * back. Each method reuses one connector, closing it after each statement, and catches exceptions
 * and logs them instead of throwing them.
 */
package com.talrabex.insight.admin.userserver.usergroup;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.DatabaseRecordHandler;
import com.talrabex.insight.admin.userserver.UserServer;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * keptProfiles belongs to each handler instance, so the delete that captures profiles and the
 * insert that restores them must run on the same instance.
 */
public class UserServerUserGroupRecordHandler
    extends DatabaseRecordHandler
{
    /** The profiles (profile, user, group) of the members doDelete last took out of the group. */
    private Vector keptProfiles = new Vector();

    /**
     * Constructs a new UserServerUserGroupRecordHandler.
     */
    public UserServerUserGroupRecordHandler(AdministeredServerConnector serverConnector)
    {
        super(serverConnector);
        // The label is assigned only after the parent constructor returns.
        COMPONENT_CODE = "UserServerUserGroupRecordHandler";
    }


    /**
     * This is called to insert a UserGroup record into the database.
     */
    public void doInsert(DatabaseRecord editedRecord)
    {
        debugOut("in doInsert()");
        DatabaseConnector conn = null;
        boolean hasDisplayName;
        boolean groupInserted = false;

        try {
            // A record of any other type throws ClassCastException here; it is caught below while
            // groupInserted is still false, so nothing is written or undone.
            UserServerUserGroup editedGroup = (UserServerUserGroup)editedRecord;

            // A group built by the seven-argument constructor never has a null displayName,
            // because null becomes "", so the column is written for it; the two-argument
            // constructor leaves displayName null until something assigns it.
            hasDisplayName = (editedGroup.displayName != null);

            conn = getDatabaseConnector();

            // Insert the record into the UserGroups table.
            String insertGroupQuery = "INSERT INTO UserGroups (GroupID, GroupName, GroupCodeKey, CreatedTimestamp, ModifiedTimestamp";

            // The column list and the value list below grow under the same flag, which keeps
            // DisplayName and its value in matching positions; changing one branch without the
            // other misaligns the INSERT.
            if (hasDisplayName)
            {
                insertGroupQuery += ", DisplayName";
            }

            // For group 7 named "Staff" this yields INSERT INTO UserGroups (GroupID, GroupName,
            // ...) VALUES (7, <prepped "Staff">, ...), with IDs written as bare numbers.
            insertGroupQuery += ") VALUES (" +
                                editedGroup.groupID + ", " +
                                prepForInsertQuery(editedGroup.groupName) + ", " +
                                prepForInsertQuery(editedGroup.groupCodeKey) + ", " +
                                prepForInsertQuery(editedGroup.createdTimestamp) + ", " +
                                prepForInsertQuery(editedGroup.modifiedTimestamp);

            if (hasDisplayName)
            {
                insertGroupQuery += ", " + prepForInsertQuery(editedGroup.displayName);
            }

            insertGroupQuery += ")";

            conn.setQuery(insertGroupQuery);
            debugOut("insertGroupQuery query: \n" + conn.getQuery(), 3);

            conn.runUpdateQuery();
            conn.close();
            // Set only after the UserGroups row is written, so the cleanup in the catch runs only
            // when there is a group row to remove.
            groupInserted = true;

            // Insert the collection mapping records into the UserGroupServerMap table
            Enumeration e = editedGroup.collections.elements();

            // One INSERT per entry in collections; addCollectionIndex keeps that Vector free of
            // repeats, though save can replace it with the selector's chosen list.
            while (e.hasMoreElements())
            {
                Integer collectionIndex = (Integer)e.nextElement();
                String insertMappingsQuery = "INSERT INTO UserGroupServerMap (GroupID, ServerID) VALUES (" +
                                              editedGroup.groupID + ", " +
                                              collectionIndex +  ")";
                conn.setQuery(insertMappingsQuery);
                debugOut("insertMappingsQuery query: \n" + conn.getQuery(), 3);
                conn.runUpdateQuery();
                conn.close();
            }

            // insert the user mapping records into the USERGROUPMAP table
            List mappingList = new ArrayList();

            Iterator userIterator = editedGroup.users.iterator();

            // Member inserts are collected as strings and sent together by executeBatch; an empty
            // users set yields an empty list.
            while(userIterator.hasNext())
            {
                String query = "INSERT INTO USERGROUPMAP (UserID, GroupID)  VALUES (" + userIterator.next() +
                               ", "  + editedGroup.groupID + ")";

                mappingList.add(query);
            }

            conn.executeBatch(mappingList,true);
            conn.close();

            // commitRecord deletes before it inserts: the members who stay get back their profile
            for (Iterator kept = keptProfiles.iterator(); kept.hasNext(); )
            {
                conn.setQuery("UPDATE UserGroupProfileMap SET UserGroupProfileID = ? WHERE UserID = ? AND UserGroupLoginID = ?",
                    (Object[])kept.next());
                conn.runUpdateQuery();
                conn.close();
            }
        }
        catch (Exception e) {
           debugOut("Exception in doInsert(): " + e);
           // The rows already written for this group are removed, so commitRecord's read-back
           // finds no group, restores the backup and reports the failure.
           if (groupInserted)
           {
               // doDelete also clears keptProfiles and refills it from the profile rows present
               // for this group at that moment.
               doDelete(editedRecord);
           }
        }
        catch (Error e) {
            // An Error is only logged: rows already written stay in place.
            debugOut("Error in doInsert(): " + e);
        }
        finally {
            if (conn != null)
            {
                conn.close();
            }
        }
    }


    /**
     * This is called to remove a UserGroup record from the database.
     */
    public void doDelete(DatabaseRecord doomedRecord)
    {
        debugOut("in doDelete()");
        DatabaseConnector conn = null;
        try {
            conn = getDatabaseConnector();

            // Cleared first so the list holds only this group's rows, not those from an earlier
            // delete.
            keptProfiles.clear();
            conn.setQuery("SELECT UserGroupProfileID, UserID, UserGroupLoginID FROM UserGroupProfileMap WHERE UserGroupLoginID = ?",
                Integer.valueOf(doomedRecord.getIndex()));
            // runQuery positions on the first result row and more() stays true while a row is
            // current, so next() walks the whole result.
            for (conn.runQuery(); conn.more(); conn.next())
            {
                // The array order must match the placeholder order of the UPDATE in doInsert.
                keptProfiles.add(new Object[] {Integer.valueOf(conn.getIntegerFieldByName("UserGroupProfileID")),
                    Integer.valueOf(conn.getIntegerFieldByName("UserID")), Integer.valueOf(conn.getIntegerFieldByName("UserGroupLoginID"))});
            }
            conn.close();

            // Delete the user group record
            String deleteGroupQuery = "DELETE FROM UserGroups WHERE GroupID = " + doomedRecord.getIndex();
            // The group row goes first, then its collection links, then its member links; if a
            // statement throws, the ones after it are skipped and the exception is only logged.
            conn.setQuery(deleteGroupQuery);
            debugOut("deleteGroupQuery query: \n" + conn.getQuery(), 3);
            conn.runUpdateQuery();
            conn.close();

            // Delete all collection mapping records
            String deleteCollectionMappingsQuery = "DELETE FROM UserGroupServerMap WHERE GroupID = " + doomedRecord.getIndex();
            conn.setQuery(deleteCollectionMappingsQuery);
            debugOut("deleteCollectionMappingsQuery query: \n" + conn.getQuery(), 3);
            conn.runUpdateQuery();
            conn.close();

            // Delete all user-group mapping records
            String deleteUserMappingsQuery = "DELETE FROM USERGROUPMAP WHERE GroupID = " + doomedRecord.getIndex();
            conn.setQuery(deleteUserMappingsQuery);
            debugOut("deleteUserMappingsQuery query: \n" + conn.getQuery(), 3);
            conn.runUpdateQuery();
            conn.close();
        }
        catch (Exception e) {
           debugOut("Exception in doDelete(): " + e);
        }
        finally {
            if (conn != null)
            {
                conn.close();
            }
        }
    }


    /**
     * Returns a vector of all UserServerUserGroup objects found in the database.
     */
    public Vector getRecords()
    {
        debugOut("in getRecords()");
        Vector records = new Vector();
        DatabaseConnector conn = null;

        try {
            // Get the user group records and add them to a table by GroupID.
            Hashtable tempMap = new Hashtable();
            conn = getDatabaseConnector();
            SqlQueryGenerator queryGen = this.getQueryGenerator();
            queryGen.addTable("UserGroups", null, "*");
            queryGen.addOrderBy("UserGroups", "GroupID");
            conn.setQuery(queryGen.getQuery());
            debugOut("User Groups query: \n" + conn.getQuery(), 3);
            conn.runQuery();

            if (conn.more())
            {
                while (conn.more())
                {
                    UserServerUserGroup editedUserGroup = null;
                    editedUserGroup = new UserServerUserGroup((UserServer)this.serverConnector.getAdministeredServer(),
                                                              conn.getIntegerFieldByName("GroupID"),
                                                              conn.getFieldByName("GroupName"),
                                                              conn.getFieldByName("GroupCodeKey"),
                                                              conn.getFieldByName("DisplayName"),
                                                              conn.getFieldByName("CreatedTimestamp"),
                                                              conn.getFieldByName("ModifiedTimestamp"));
                    // A second row with the same GroupID would replace the first in the map.
                    tempMap.put(new Integer(editedUserGroup.groupID), editedUserGroup);
                    conn.next();
                }
            }
            conn.close();

            // Get the mappings from the UserGroupServerMap table and set them on the appropriate UserServerUserGroup
            SqlQueryGenerator mappingQueryGen = getQueryGenerator();
            mappingQueryGen.addTable("UserGroups", null, "GroupID");
            mappingQueryGen.addTable("UserGroupServerMap", null, "ServerID");
            // The join pairs each group with its UserGroupServerMap rows, so each result row gives
            // one GroupID and one ServerID.
            mappingQueryGen.addJoin("UserGroups", "UserGroupServerMap", "GroupID", 0);
            mappingQueryGen.addOrderBy("UserGroups", "GroupID");
            conn.setQuery(mappingQueryGen.getQuery());
            debugOut("Group-server mapping query: \n" + conn.getQuery(), 3);
            conn.runQuery();

            if (conn.more())
            {
                UserServerUserGroup editedUserGroup = null;
                while (conn.more())
                {
                    int groupID = conn.getIntegerFieldByName("GroupID");
                    int serverID = conn.getIntegerFieldByName("ServerID");

                    editedUserGroup = (UserServerUserGroup)tempMap.get(new Integer(groupID));
                    if (editedUserGroup != null)
                    {
                        // addCollectionIndex ignores a ServerID the group already holds.
                        editedUserGroup.addCollectionIndex(serverID);
                    }
                    else
                    {
                        debugOut("Could not find group with GroupID: " + groupID);
                    }
                    conn.next();
                }
            }
            else
            {
                debugOut("Could not find any group-server mappings.");
            }

            // get each users assigned to a group
            SqlQueryGenerator userQueryGen = this.getQueryGenerator();

            // Reads every membership row without a WHERE clause; rows whose GroupID matches no
            // loaded group are skipped below.
            userQueryGen.addTable("USERGROUPMAP", null, "*");
            conn.setQuery(userQueryGen.getQuery());
            conn.runQuery();

            if(conn.more())
            {
                while(conn.more())
                {
                    UserServerUserGroup userServerUserGroup =
                        (UserServerUserGroup)tempMap.get(new Integer(conn.getIntegerFieldByName("GroupID")));

                    if(userServerUserGroup != null)
                        userServerUserGroup.addUserIndex(conn.getIntegerFieldByName("UserID"));
                    conn.next();
                }
            }
            else
            {
                debugOut("Could not find any user-group mappings.");
            }
            conn.close();

            // Compile the user group records.
            Enumeration listEnum = tempMap.elements();
            // records is filled only here, so an exception in any query above returns an empty
            // Vector.
            while (listEnum.hasMoreElements())
            {
                records.addElement(listEnum.nextElement());
            }
        }
        catch (Exception e) {
           debugOut("Exception in getUserGroupRecords(): " + e);
        }
        finally {
            if (conn != null)
            {
                conn.close();
            }
        }
        return records;
    }


    /**
     * Returns the UserServerUserGroup object found in the database associated with the provided ID.
     */
    public DatabaseRecord getRecord(DatabaseRecord object)
    {
        debugOut("in getRecord()");
        UserServerUserGroup userServerUserGroup = null;
        DatabaseConnector conn = null;

        // Returns null when no UserGroups row has this ID or when any query throws.
        int ID = object.getIndex();

        try {
            conn = getDatabaseConnector();

            // Get the user group record.
            SqlQueryGenerator queryGen = this.getQueryGenerator();
            queryGen.addTable("UserGroups", null, "*");
            queryGen.appendToWhere("GroupID = " + ID);

            conn.setQuery(queryGen.getQuery());
            debugOut("User Group query: \n" + conn.getQuery(), 3);
            conn.runQuery();

            // Only the first matching row is read; GroupID is expected to pick at most one.
            if (conn.more())
            {

                userServerUserGroup = new UserServerUserGroup((UserServer)this.serverConnector.getAdministeredServer(),
                                                              conn.getIntegerFieldByName("GroupID"),
                                                              conn.getFieldByName("GroupName"),
                                                              conn.getFieldByName("GroupCodeKey"),
                                                              conn.getFieldByName("DisplayName"),
                                                              conn.getFieldByName("CreatedTimestamp"),
                                                              conn.getFieldByName("ModifiedTimestamp"));
                conn.next();
            }
            conn.close();

            // Get the mappings from the UserGroupServerMap table and set them on the appropriate UserServerUserGroup
            SqlQueryGenerator mappingQueryGen = getQueryGenerator();
            mappingQueryGen.addTable("UserGroups", null, "GroupID");
            mappingQueryGen.addTable("UserGroupServerMap", null, "ServerID");
            mappingQueryGen.addJoin("UserGroups", "UserGroupServerMap", "GroupID", 0);
            mappingQueryGen.appendToWhere("UserGroups.GroupID = " + ID);
            conn.setQuery(mappingQueryGen.getQuery());
            debugOut("Group-server mapping query: \n" + conn.getQuery(), 3);
            conn.runQuery();

            if (conn.more())
            {
                while (conn.more())
                {
                    int serverID = conn.getIntegerFieldByName("ServerID");
                    // Collections are attached to the object built above; the join on GroupID is
                    // limited to this ID by the WHERE clause.
                    userServerUserGroup.addCollectionIndex(serverID);
                    conn.next();
                }
            }
            else
            {
                debugOut("Could not find any group-server mappings.");
            }
            conn.close();

            // get each users assigned to a group
            SqlQueryGenerator userQueryGen = this.getQueryGenerator();

            userQueryGen.addTable("USERGROUPMAP", null, "*");
            userQueryGen.appendToWhere("USERGROUPMAP.GroupID = " + ID);
            conn.setQuery(userQueryGen.getQuery());
            conn.runQuery();

            if(conn.more())
            {
                while(conn.more())
                {
                    // Each UserID row for this group goes into the group's user Set.
                    userServerUserGroup.addUserIndex(conn.getIntegerFieldByName("UserID"));
                    conn.next();
                }
            }
            else
            {
                debugOut("Could not find any user-group mappings.");
            }
            conn.close();
        }
        catch (Exception e) {
           // An exception after the UserGroups row is read still returns that object, holding only
           // the mappings added before the failure.
           debugOut("Exception in getRecord(): " + e);
        }
        return userServerUserGroup;
    }


    /**
     * Returns the query needed to find a valid ID number for the next database insertion.
     */
    public String getNextValidIDQuery()
    {
        // Lists every existing GroupID in ascending order under the column name
        // AdministeredServerConnector defines.
        return "SELECT GroupID AS " + AdministeredServerConnector.CANDIDATE_INDEX_NAME +
               " FROM " + "UserGroups" + " ORDER BY GroupID";
    }


    /**
     * The body is empty, so maxID has no effect here.
     */
    public void updateMaxIDValue(long maxID)
    {
    }
}
