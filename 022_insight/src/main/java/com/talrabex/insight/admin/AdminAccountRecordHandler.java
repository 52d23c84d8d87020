/*
 * Stores and loads admin accounts by building SQL for the admin accounts table and running it
 * through the DatabaseConnector from the base class. Inserts append numeric columns as bare values
 * and pass username and password through prepForInsertQuery. Deletes and single lookups match on
 * AdminID. Listing reads every row in AdminID order and maps each one to an AdminAccount. Each
 * operation takes a connector, sets the query, runs it and closes it. Any exception is caught and
 * only logged, so callers see either nothing done, an empty or partial Vector, or null.
 */
package com.talrabex.insight.admin;

import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.Vector;

public class AdminAccountRecordHandler extends DatabaseRecordHandler
{
    public AdminAccountRecordHandler(AdministeredServerConnector serverConnector)
    {
        super(serverConnector);
        COMPONENT_CODE = "AdminAccountRecordHandler";
    }

    public void doInsert(DatabaseRecord recordData)
    {
        debugOut("in doInsert()");
        try
        {
            // A null record or any type other than AdminAccount does nothing: no query is run and
            // nothing is logged.
            if (recordData != null && recordData instanceof AdminAccount)
            {
                AdminAccount adminAccountData = (AdminAccount)recordData;

                DatabaseConnector connection = getDatabaseConnector();

                StringBuffer query = new StringBuffer();
                query.append("INSERT INTO ").append(AdministeredServerConnector.TABLE_ADMIN_ACCOUNTS).append(" ");
                query.append("(AdminID, Username, Password, ServerAdminPermissions, AccountAdminPermissions) ");
                query.append("VALUES (");
                // The values must follow the column order listed above. For adminID 4, server
                // permissions 3 and account permissions 1, the tail reads "VALUES (4, <username>,
                // <password>, 3, 1)", with both strings formatted by prepForInsertQuery.
                query.append(adminAccountData.adminID).append(", ");
                query.append(prepForInsertQuery(adminAccountData.username)).append(", ");
                query.append(prepForInsertQuery(adminAccountData.password)).append(", ");
                query.append(adminAccountData.serverAdminPermissions).append(", ");
                query.append(adminAccountData.accountAdminPermissions).append(")");

                connection.setQuery(query.toString());
                debugOut("insertAdminAccountQuery query: \n" + connection.getQuery(), 3);
                // Insert the admin account into the database.
                connection.runQuery();
                // And we're done
                connection.close();
            }
        }
        catch (Exception e)
        {
            debugOut("Exception in doInsert(): " + e);
        }
    }

    public void doDelete(DatabaseRecord recordData)
    {
        debugOut("in doDelete()");
        try
        {
            DatabaseConnector connection = getDatabaseConnector();

            StringBuffer query = new StringBuffer();
            query.append("DELETE FROM ").append(AdministeredServerConnector.TABLE_ADMIN_ACCOUNTS);
            query.append(" WHERE AdminID = ");
            // recordData is not checked here; a null record throws inside the try and is only
            // logged, and no row is deleted.
            query.append(recordData.getIndex());

            connection.setQuery(query.toString());
            debugOut("deleteAdminAccountQuery query: \n" + connection.getQuery(), 3);
            connection.runQuery();
            connection.close();
        }
        catch (Exception e)
        {
            debugOut("Exception in doDelete(): " + e);
        }
    }

    public Vector getRecords()
    {
        debugOut("in getRecords()");
        Vector vectorResult = new Vector();
        try
        {
            AdminAccount adminAccount;
            DatabaseConnector connection = getDatabaseConnector();
            SqlQueryGenerator query = getQueryGenerator();
            // Selects every column of the admin accounts table; ordering by AdminID makes the
            // returned Vector ascend by ID.
            query.addTable(AdministeredServerConnector.TABLE_ADMIN_ACCOUNTS, null, "*");
            query.addOrderBy(AdministeredServerConnector.TABLE_ADMIN_ACCOUNTS, "AdminID");
            connection.setQuery(query.getQuery());
            debugOut("Admin Accounts query: \n" + connection.getQuery(), 3);
            connection.runQuery();
            // With no rows the loop never runs and an empty Vector is returned.
            if (connection.more())
            {
                while (connection.more())
                {
                    // The column names read here must match the ones written by doInsert; both
                    // permission fields are read as integers.
                    adminAccount = new AdminAccount(serverConnector.getAdministeredServer(), 
                                                    connection.getIntegerFieldByName("AdminID"), 
                                                    connection.getFieldByName("Username"),
                                                     connection.getFieldByName("Password"), 
                                                     connection.getIntegerFieldByName("ServerAdminPermissions"), 
                                                     connection.getIntegerFieldByName("AccountAdminPermissions"));
                    vectorResult.addElement(adminAccount);
                    connection.next();
                }
            }
            connection.close();
        }
        catch (Exception e)
        {
            debugOut("Exception in getRecords(): " + e);
        }
        // If an exception occurs part-way through, the accounts built before it are still
        // returned, so the Vector may be partial.
        return vectorResult;
    }

    public DatabaseRecord getRecord(DatabaseRecord recordData) 
    {
        // This call is outside any try, so a null recordData throws to the caller rather than
        // being logged.
        return getAdminAccount(recordData.getIndex());
    }

    public DatabaseRecord getAdminAccount(int adminID)
    {
        debugOut("in getRecord()");
        AdminAccount adminAccount = null;

        try
        {
            DatabaseConnector connection = getDatabaseConnector();
            SqlQueryGenerator query = getQueryGenerator();

            query.addTable(AdministeredServerConnector.TABLE_ADMIN_ACCOUNTS, null, "*");
           query.addOrderBy(AdministeredServerConnector.TABLE_ADMIN_ACCOUNTS, "AdminID");
            // Restricts the lookup to one AdminID; only the first row returned is turned into an
            // account.
            query.appendToWhere("AdminID = " + adminID);

            connection.setQuery(query.getQuery());
            debugOut("Admin Account query: \n" + connection.getQuery(), 3);
            connection.runQuery();
            if (connection.more())
            {
                adminAccount = new AdminAccount(serverConnector.getAdministeredServer(), 
                                                connection.getIntegerFieldByName("AdminID"), 
                                                connection.getFieldByName("Username"),
                                                 connection.getFieldByName("Password"), 
                                                 connection.getIntegerFieldByName("ServerAdminPermissions"), 
                                                 connection.getIntegerFieldByName("AccountAdminPermissions"));

            }
            connection.close();
        }
        catch (Exception e)
        {
            debugOut("Exception in getRecord(): " + e);
        }
        // null when no row matches or when the query fails.
        return adminAccount;
    }

    /**
     * Only builds the SQL and does not run it. The query lists every existing AdminID in ascending
     * order under the alias CANDIDATE_INDEX_NAME.
     */
    public String getNextValidIDQuery()
    {
        StringBuffer query = new StringBuffer();
        query.append("SELECT AdminID AS ");
        query.append(AdministeredServerConnector.CANDIDATE_INDEX_NAME);
        query.append(" FROM ").append(AdministeredServerConnector.TABLE_ADMIN_ACCOUNTS).append(" ");
        query.append("ORDER BY AdminID");
        return query.toString();
    }

}
