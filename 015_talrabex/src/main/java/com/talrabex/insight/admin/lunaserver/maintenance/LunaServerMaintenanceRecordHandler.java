/*
 * Reads single configuration values from the APPLICATIONCONFIGURATION table by attribute name.
 * getAttributeValue is the only method here that queries data; it opens its own connector for each
 * lookup and closes it afterwards. Insert, delete and the record getters are stubs: they do
 * nothing or return null. getNextValidIDQuery supplies a query that lists the table's IDs ordered
 * by attribute name.
 */
package com.talrabex.insight.admin.lunaserver.maintenance;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.DatabaseRecordHandler;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.Vector;

/**
 *  DatabaseRecordHandler reading maintenance settings from the
 *  APPLICATIONCONFIGURATION table
 *
 */

public class LunaServerMaintenanceRecordHandler extends DatabaseRecordHandler
{
    public LunaServerMaintenanceRecordHandler(AdministeredServerConnector serverConnector)
    {
        super(serverConnector);
        COMPONENT_CODE = "LunaServerMaintenanceRecordHandler";
    }

    public void doInsert(DatabaseRecord currentRecord)
    {

    }

    public void doDelete(DatabaseRecord currentRecord)
    {

    }

    public Vector getRecords()
    {
        // Returns null rather than an empty Vector, so callers must check for null.
        return null;
    }

    public String getAttributeValue(String attribName)
    {
        debugOut("in getAttributeValue(DatabaseRecord)");

        String attribValue = null;
        DatabaseConnector connector = null;

        try
        {
            connector = getDatabaseConnector();
            SqlQueryGenerator queryGen = getQueryGenerator();

            // escape single quotes for the SQL string literal
            String escapedName = (attribName == null) ? null : attribName.replace("'", "''");

            queryGen.addTable("APPLICATIONCONFIGURATION", null, "*");
            queryGen.appendToWhere("ATTRIBUTE" + " = " +
                    "'" + escapedName + "'");

            connector.setQuery(queryGen.getQuery());
            debugOut("Luna Maintenance query: \n" + connector.getQuery(), 3);
            connector.runQuery();

            // Only the first matching row's AttributeValue is returned. The result stays null when
            // nothing matches or the query fails.
            if (connector.more())
            {
                attribValue = connector.getFieldByName("AttributeValue");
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

        return attribValue;
    }

    public DatabaseRecord getRecord(DatabaseRecord currentRecord)
    {
        debugOut("in getRecord(DatabaseRecord)");

        // Every call returns null, whatever record is passed.
        return null;
    }

    /**
     *  Gets the query used to find the next available ID use in the insertion to APPLICATIONCONFIGURATION
     *
     */

    public String getNextValidIDQuery()
    {
        // IDs are listed in ATTRIBUTE order, not in ID order.
        return "SELECT " +
                "ID AS " + AdministeredServerConnector.CANDIDATE_INDEX_NAME +
                " FROM " + "APPLICATIONCONFIGURATION" +
                " ORDER BY ATTRIBUTE";
    }

    /**
     * This method does nothing for APPLICATIONCONFIGURATION.
     */
    public void updateMaxIDValue(long newValue)
    {
    }

}
