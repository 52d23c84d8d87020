/*
 * Stores, removes and reads IP range rows in the IPRANGES table for a Luna server, turning each
 * row into a LunaServerIPRanges record. Each method opens its own connector with
 * getDatabaseConnector, builds one SQL statement, runs it and closes the connector. Exceptions are
 * only logged through debugOut. Callers therefore see a failure only as an empty vector or a null
 * record, or not at all for inserts and deletes. doInsert calls the private isDefaultSet check
 * before writing, and getNextValidIDQuery supplies a query listing existing IDs in ascending
 * order.
 */
package com.talrabex.insight.admin.lunaserver.ipranges;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.DatabaseRecordHandler;
import com.talrabex.insight.admin.lunaserver.LunaServer;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 *  DatabaseRecordHandler for LunaServerIPRanges records
 *
 */

public class LunaServerIPRangesRecordHandler extends DatabaseRecordHandler
{
    public LunaServerIPRangesRecordHandler(AdministeredServerConnector serverConnector)
    {
        super(serverConnector);
        // The assignment runs after the base constructor returns, so anything that constructor
        // does with COMPONENT_CODE still sees the inherited value.
        COMPONENT_CODE = "LunaServerIpRangeRecordHandler";
    }

    /**
     *  Inserts a LunaServerIPRanges record into the IPRANGES table.
     *  Nothing is inserted if the record is set as default while another
     *  IP range is already set as default.
     *
     */

    public void doInsert(DatabaseRecord currentRecord)
    {
        debugOut("in doInsert()");

        DatabaseConnector databaseConnector = null;
        LunaServerIPRanges ipRange;

        try
        {
            // A record of another type throws ClassCastException here; the catch below logs it and
            // nothing is inserted.
            ipRange = (LunaServerIPRanges)currentRecord;

            // The && short-circuits, so the default check queries the database only when this
            // record asks to be default. isDefaultSet excludes this record's own ID and returns
            // false on any error, so a failed check lets the insert go ahead.
            if (ipRange.setAsDefault && isDefaultSet(ipRange.id))
            {
                debugOut("At least 1 IP range has been set as default");
            }
            else
            {
                // Establish a database connection and set contents of the query to be sent
                databaseConnector = getDatabaseConnector();

                StringBuffer attributes, values;
                attributes = new StringBuffer();
                values = new StringBuffer();

                SqlQueryGenerator queryGen = getQueryGeneratorUtil();

                // Each call adds one column name to attributes and one value to values, so the
                // INSERT below depends on both buffers listing their entries in the same order.
                queryGen.appendFieldAndValue(attributes, "ID", SqlQueryGenerator.VALUE_TYPE_NUMBER, values, ipRange.id);
                queryGen.appendFieldAndValue(attributes, "CredentialsID", SqlQueryGenerator.VALUE_TYPE_NUMBER, values, ipRange.credentialId);
                queryGen.appendFieldAndValue(attributes, "Location", SqlQueryGenerator.VALUE_TYPE_STRING, values, ipRange.location);
                queryGen.appendFieldAndValue(attributes, "Description", SqlQueryGenerator.VALUE_TYPE_STRING, values, ipRange.description);
                queryGen.appendFieldAndValue(attributes, "StartIp", SqlQueryGenerator.VALUE_TYPE_STRING, values, ipRange.startIp);
                queryGen.appendFieldAndValue(attributes, "EndIp", SqlQueryGenerator.VALUE_TYPE_STRING, values, ipRange.endIp);
                // getRecords and getRecord turn these two columns back into true only when the
                // stored number is exactly 1.
                queryGen.appendFieldAndValue(attributes, "SetAsDefault", SqlQueryGenerator.VALUE_TYPE_NUMBER, values, ipRange.setAsDefault);
                queryGen.appendFieldAndValue(attributes, "MinimalClientSide", SqlQueryGenerator.VALUE_TYPE_NUMBER, values, ipRange.minimalClientSide);

                String insertIpRangeQuery = "INSERT INTO IPRANGES (" + attributes + ") VALUES (" + values + ")";
                databaseConnector.setQuery(insertIpRangeQuery);

                debugOut("insertIpRangeQuery query: \n" + databaseConnector.getQuery(), 3);
                databaseConnector.runUpdateQuery();
                databaseConnector.close();
            }
        }
        catch (Exception ex)
        {
            debugOut("Exception in commitIpRangeRecord(): " + ex);
        }
        finally
        {
            // Closes the connector when an exception skipped the close inside the try; on success,
            // close runs a second time.
            if (databaseConnector != null)
            {
                databaseConnector.close();
            }
        }
    }

    public void doDelete(DatabaseRecord currentRecord)
    {
        debugOut("in doDelete()");

        DatabaseConnector databaseConnector = null;

        try
        {
            databaseConnector = getDatabaseConnector();

            // The record's index is used as the ID, concatenated as a number. If no row has that
            // ID, the DELETE matches nothing.
            String deleteIpRangeQuery = "DELETE FROM IPRANGES WHERE ID = " + currentRecord.getIndex();

            databaseConnector.setQuery(deleteIpRangeQuery);

            debugOut("deleteIpRangeQuery query: \n" + databaseConnector.getQuery(), 3);
            databaseConnector.runUpdateQuery();
            databaseConnector.close();
        }
        catch (Exception ex)
        {
            debugOut("Exception in deleteIpRangeRecord(): " + ex);
        }
        finally
        {
            if (databaseConnector != null)
            {
                databaseConnector.close();
            }
        }
    }

    public Vector getRecords()
    {
        debugOut("in getRecords()");

        Vector recordList = new Vector();
        DatabaseConnector connector = null;

        try
        {
            // The rows are keyed by ID, so a repeated ID keeps only the last row read. Hashtable
            // enumeration order is unspecified, so the returned Vector does not keep the ORDER BY
            // ID sequence.
            Hashtable table = new Hashtable();

            connector = getDatabaseConnector();
            SqlQueryGenerator queryGen = getQueryGenerator();

            queryGen.addTable("IPRANGES", null, "*");
            queryGen.addOrderBy("IPRANGES", "ID");

            connector.setQuery(queryGen.getQuery());
            debugOut("Luna IP Ranges query: \n" + connector.getQuery(), 3);
            connector.runQuery();

            if (connector.more())
            {
                while (connector.more())
                {
                    // The administered server is cast to LunaServer. If that cast or any field
                    // read throws, the catch leaves recordList empty, because rows are copied from
                    // the table into the vector only after the whole result has been read.
                    LunaServerIPRanges ipRange = new LunaServerIPRanges((LunaServer)serverConnector.getAdministeredServer(),
                        connector.getIntegerFieldByName("ID"),
                        connector.getIntegerFieldByName("credentialsId"),
                        connector.getFieldByName("Location"),
                        connector.getFieldByName("Description"),
                        connector.getFieldByName("StartIp"),
                        connector.getFieldByName("EndIp"),
                        connector.getIntegerFieldByName("SetAsDefault") == 1,
                        (connector.getIntegerFieldByName("MinimalClientSide") == 1));

                    table.put(new Integer(ipRange.id), ipRange);

                    // Moves the cursor forward before more() is tested again.
                    connector.next();
                }
            }

            connector.close();

            Enumeration iter = table.elements();

            while (iter.hasMoreElements() == true)
            {
                recordList.addElement(iter.nextElement());
            }
        }
        catch (Exception ex)
        {
            debugOut("Exception in getIpRangeRecords(): " + ex);
        }
        finally
        {
            if (connector != null)
            {
                connector.close();
            }
        }

        // This is an empty Vector when there are no rows or a failure occurred; it is never null.
        return recordList;
    }

    public DatabaseRecord getRecord(DatabaseRecord currentRecord)
    {
        debugOut("in getRecord(DatabaseRecord)");

        // The record's index is used directly as the ID in the WHERE clause; for example, index 7
        // gives "ID = 7".
        int index = currentRecord.getIndex();
        LunaServerIPRanges ipRange = null;
        DatabaseConnector connector = null;

        try
        {
            connector = getDatabaseConnector();
            SqlQueryGenerator queryGen = getQueryGenerator();

            queryGen.addTable("IPRANGES", null, "*");
            queryGen.appendToWhere("ID = " + index);

            connector.setQuery(queryGen.getQuery());
            debugOut("Luna IP Range query: \n" + connector.getQuery(), 3);
            connector.runQuery();

            // Only the first matching row is turned into a record; the next() call after it has no
            // effect on the result.
            if (connector.more())
            {
                ipRange = new LunaServerIPRanges((LunaServer)serverConnector.getAdministeredServer(),
                    connector.getIntegerFieldByName("ID"),
                    connector.getIntegerFieldByName("credentialsId"),
                    connector.getFieldByName("Location"),
                    connector.getFieldByName("Description"),
                    connector.getFieldByName("StartIp"),
                    connector.getFieldByName("EndIp"),
                    connector.getIntegerFieldByName("SetAsDefault") == 1,
                    (connector.getIntegerFieldByName("MinimalClientSide") == 1));

                connector.next();
            }

            connector.close();
        }
        catch (Exception ex)
        {
            debugOut("Exception in getRecord(): " + ex);
        }
        finally
        {
            if (connector != null)
            {
                connector.close();
            }
        }

        // The result is null when no row has the ID or when any step threw.
        return ipRange;
    }

    /**
     *  Gets the query used to find the next available ID use in the insertion to IPRANGES
     *
     */

    public String getNextValidIDQuery()
    {
        // The query lists every existing ID under the CANDIDATE_INDEX_NAME column, in ascending ID
        // order.
        return "SELECT " +
                "ID AS " + AdministeredServerConnector.CANDIDATE_INDEX_NAME +
                " FROM " + "IPRANGES" +
                " ORDER BY ID";
    }

    /**
     * This method does nothing for IPRANGES.
     */
    public void updateMaxIDValue(long newValue)
    {
    }


    /**
     * Counts the rows other than currIPRangeIndex whose SetAsDefault is 1. For example, if only
     * row 3 is the default, checking 3 gives a count of 0 and returns false, while checking 5
     * gives 1 and returns true. The method returns false when there are no rows or an exception
     * occurs.
     */
    private boolean isDefaultSet(int currIPRangeIndex)
    {
        debugOut("in isDefaultSet()");

        Integer cntInt = null;
        DatabaseConnector connector = null;

        try
        {
            connector = getDatabaseConnector();

            String checkQuery = "SELECT COUNT(*) AS CNT FROM " + "IPRANGES" +
                    " WHERE " + "IPRANGES" + ".ID" + " <> " + currIPRangeIndex +
                    " AND " + "IPRANGES" + ".SetAsDefault" + " = 1";

            connector.setQuery(checkQuery);
            debugOut("Check UseAsDefault query: \n" + checkQuery, 3);
            connector.runQuery();

            if (connector.more())
            {
                // COUNT(*) always yields one row, so this reads the count under its CNT alias.
                cntInt = new Integer(connector.getIntegerField("CNT"));

                if (cntInt.intValue() > 0)
                {
                    // This method has no finally block, so the connection is closed before
                    // returning early.
                    connector.close();
                    return true;
                }

            }
            connector.close();
        }
        catch (Exception ex)
        {
            debugOut("Exception in isDefaultSet(): " + ex);
        }

        return false;
    }
}
