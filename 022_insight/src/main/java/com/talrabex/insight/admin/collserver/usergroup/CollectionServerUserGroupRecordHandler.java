package com.talrabex.insight.admin.collserver.usergroup;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.DatabaseRecordHandler;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.Vector;

public class CollectionServerUserGroupRecordHandler extends DatabaseRecordHandler
{
    public CollectionServerUserGroupRecordHandler(AdministeredServerConnector serverConnector)
    {
        super(serverConnector);
        // This tag is set after super returns, so it overrides any value the base constructor
        // assigns.
        COMPONENT_CODE = "CollectionServerUserGroupRecordHandler";
    }


    /**
     * Adds a database record to the database that this object reference is currently configured to connect to. The
     * database record to add will be an instance of the same class as this object's type.
     *
     * @param dbRecord the database record to add to the database
     */
    public void doInsert(DatabaseRecord dbRecord)
    {
        debugOut("in doInsert()");

        try
        {
            CollectionServerUserGroup userGroup = (CollectionServerUserGroup) dbRecord;

            DatabaseConnector dbCon = getDatabaseConnector();

            // Text values go through prepForInsertQuery while numbers are added directly. The
            // column order must match the VALUES order exactly.
            dbCon.setQuery("INSERT INTO IRUserGroups (GroupID, GroupName, " +
                           "GroupCodeKey, ProfileID, ConnectionPoolID, " +
                           "ConnectionReserve, IPAddressRanges, " +
                           "BrowserIPAddressRanges) VALUES (" +
                           userGroup.groupID + ", " + prepForInsertQuery(userGroup.groupName) + ", " +
                           prepForInsertQuery(userGroup.codeKey) + ", " +
                           userGroup.profileID + ", " + userGroup.connectionPoolID + ", " +
                           userGroup.connectionReserve + ", " + prepForInsertQuery(userGroup.ipAddressRange) +
                           ", " + prepForInsertQuery(userGroup.browserIpAddressRange) + ")");

            debugOut("insertUserGroupQuery query: \n" + dbCon.getQuery(), 3);
            dbCon.runQuery();
            dbCon.close();
        }
        catch (Exception ex)
        {
            debugOut("Exception in doInsert(): " + ex);
        }
    }


    /**
     * Deletes a database record from the database that this object reference is currently configured to connect to.
     * The database record to delete will be an instance of the same class as this object's type.
     *
     * @param dbRecord the database record to delete from the database
     */
    public void doDelete(DatabaseRecord dbRecord)
    {
        debugOut("in doDelete()");
        try
        {
            DatabaseConnector dbCon = getDatabaseConnector();

            // The row is chosen by getIndex alone, which for a user group is the group ID.
            dbCon.setQuery("DELETE FROM IRUserGroups WHERE GroupID = " + dbRecord.getIndex());

            debugOut("deleteUserGroupQuery query: \n" + dbCon.getQuery(), 3);
            dbCon.runQuery();
            dbCon.close();
        }
        catch (Exception ex)
        {
            debugOut("Exception in doDelete(): " + ex);
        }
    }


    /**
     * Retrieves all user groups from the database that this object reference is currently configured to connect to.
     * Each DatabaseRecord object in the retuned <code>Vector</code> will be an instance of this object's type.
     *
     * @return a <code>Vector</code> of DatabaseRecord objects
     */
    public Vector getRecords()
    {
        debugOut("in getRecords()");
        Vector records = new Vector();

        try
        {
            DatabaseConnector dbCon = getDatabaseConnector();
            SqlQueryGenerator sqlMan = getQueryGenerator();

            sqlMan.addTable("IRUserGroups", null, "*");
            // Rows are ordered by GroupID, so the Vector this method returns is sorted by ID.
            sqlMan.addOrderBy("IRUserGroups", "GroupID");

            dbCon.setQuery(sqlMan.getQuery());

            debugOut("User groups query: \n" + dbCon.getQuery(), 3);
            dbCon.runQuery();

            // If the query returns no rows, an empty Vector is returned. The same happens on an
            // exception, though it may then hold the rows read before the failure.
            if (dbCon.more())
            {
                int newID;
                String newName;
                String newCodeKey;
                int newConnectionReserve;
                String newIPRange;
                String newBrowserIPRange;
                int newConnectionPoolID;
                int newProfileID;

                while (dbCon.more())
                {
                    newID = dbCon.getIntegerFieldByName("GroupID");
                    newName = dbCon.getFieldByName("GroupName");
                    newCodeKey = dbCon.getFieldByName("GroupCodeKey");
                    newConnectionReserve = dbCon.getIntegerFieldByName("ConnectionReserve");
                    newConnectionPoolID = dbCon.getIntegerFieldByName("ConnectionPoolID");
                    newIPRange = dbCon.getFieldByName("IPAddressRanges");
                    newBrowserIPRange = dbCon.getFieldByName("BrowserIPAddressRanges");
                    newProfileID = dbCon.getIntegerFieldByName("ProfileID");

                    // Each record is tied to the server the connector administers. A null column
                    // turns into "" in the constructor.
                    records.addElement(new CollectionServerUserGroup((CollectionServer)serverConnector.getAdministeredServer(),
                                                           newID,
                                                           newName,
                                                           newCodeKey,
                                                           newConnectionReserve,
                                                           newConnectionPoolID,
                                                           newIPRange,
                                                           newBrowserIPRange,
                                                           newProfileID));
                    dbCon.next();
                }
            }

            dbCon.close();
        }
        catch (Exception ex)
        {
            debugOut("Exception in getRecords(): " + ex);
        }

        return records;
    }


    /**
     * Retrieves a singular user group from the database that this object reference is currently configured to connect
     * to. The matching record is determined by matching the numerica value of the <code>index</code> argument to the
     * return value of the <code>DatabaseRecord.getIndex()</code> method. The returned object, if not null, will be an
     * instance of the constituting class.
     *
     * @param dbRecord a DatabaseRecord with an <code>int</code> value defining which record to be retrieved
     * @return a DatabaseRecord instance of the same type
     */
    public DatabaseRecord getRecord(DatabaseRecord dbRecord)
    {
        debugOut("in getRecord()");
        CollectionServerUserGroup userGroup = null;

        int index = dbRecord.getIndex();

        try
        {
            DatabaseConnector dbCon = getDatabaseConnector();
            SqlQueryGenerator sqlMan = getQueryGenerator();

            sqlMan.addTable("IRUserGroups", null, "*");
            // The index is a Java int, so joining it into the WHERE clause produces only digits
            // and a possible sign.
            sqlMan.appendToWhere("GroupID = " + index);

            dbCon.setQuery(sqlMan.getQuery());

            debugOut("UserGroup query: \n" + dbCon.getQuery(), 3);
            dbCon.runQuery();

            // At most one row is read. If there is no match or an exception occurs, the method
            // returns null.
            if (dbCon.more())
            {
                int newID;
                String newName;
                String newCodeKey;
                int newConnectionReserve;
                String newIPRange;
                String newBrowserIPRange;
                int newConnectionPoolID;
                int newProfileID;

                newID = dbCon.getIntegerFieldByName("GroupID");
                newName = dbCon.getFieldByName("GroupName");
                newCodeKey = dbCon.getFieldByName("GroupCodeKey");
                newConnectionReserve = dbCon.getIntegerFieldByName("ConnectionReserve");
                newConnectionPoolID = dbCon.getIntegerFieldByName("ConnectionPoolID");
                newIPRange = dbCon.getFieldByName("IPAddressRanges");
                newBrowserIPRange = dbCon.getFieldByName("BrowserIPAddressRanges");
                newProfileID = dbCon.getIntegerFieldByName("ProfileID");

                userGroup = new CollectionServerUserGroup((CollectionServer)serverConnector.getAdministeredServer(),
                                                 newID,
                                                 newName,
                                                 newCodeKey,
                                                 newConnectionReserve,
                                                 newConnectionPoolID,
                                                 newIPRange,
                                                 newBrowserIPRange,
                                                 newProfileID);

                dbCon.next();
            }

            dbCon.close();
        }
        catch (Exception ex)
        {
            debugOut("Exception in getRecords(): " + ex);
        }


        return userGroup;
    }


    /**
     * Returns a query to get the next saved valid index for a node of this type.  The returned query, when executed,
     * must contain a column with name defined by the static field AdministeredServerConnector.CANDIDATE_INDEX_NAME.
     *
     * @return a query to get the next possible index for a node of this type.
     */
    public String getNextValidIDQuery()
    {
        // The query returns every existing GroupID in ascending order, and the caller is expected
        // to pick an unused value from them.
        String nextValidIDQuery = "SELECT GroupID AS " + AdministeredServerConnector.CANDIDATE_INDEX_NAME +
                                  " FROM IRUserGroups ORDER BY GroupID";
        return nextValidIDQuery;
    }
}
