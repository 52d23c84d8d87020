package com.talrabex.insight.admin.collserver.mpd;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.collserver.CollectionServerConnector;
import com.talrabex.insight.admin.collserver.table.CsTableInfo;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.Vector;

/**
 * Reads multi-page document settings through the connector's database connection. Every query
 * method closes its connector before returning.
 */
public class CcMpdRecordHandler {
    private int documentId = 0;
    AdministeredServerConnector serverConnector = null;

    /**
     * Constructor for the CcMpdRecordHandler object
     */
    CcMpdRecordHandler(CollectionServerConnector cca) {
        serverConnector = cca;
    }

    /**
     * Returns a vector of CsTableInfos corresponding to each of the levels for a particular
     * document.
     *
     * @returns A vector of CsTableInfos corresponding to the levels in a document.
     */
    public Vector getMpdLevelData() {
        // The id -1 picks a document that does not exist, which yields a placeholder entry for
        // each level column.
        return (getMpdLevelData(-1));
    }

    /**
     * Returns a vector of CsTableInfos corresponding to each of the levels for a particular
     * document.
     *
     * @returns A vector of CsTableInfos corresponding to the levels in a document.
     */
    public Vector getMpdLevelData(int documentId) {
        this.documentId = documentId;
        int levelNum = 1;
        Vector mpdLevelVector = new Vector();
        String levelName = "";
        int fieldId = 0;
        DatabaseConnector db = getDatabaseConnector();
        SqlQueryGenerator sqlQueryObject = getQueryGenerator();
        sqlQueryObject.addTable("ISDOCUMENTS", null, "*");
        // The id is built straight into the SQL text; it is an int.
        sqlQueryObject.appendToWhere("ISDOCUMENTS.DocumentId = " + documentId);
        db.setQuery(sqlQueryObject.getQuery());
        debugOut("MpdLevelData query: \n" + db.getQuery(), Debug.HIGH);
        db.runQuery();

        if (db.more()) {    //Database
            //Read level columns until one is missing
            try {
                // The number of levels is not stored anywhere. The loop stops only when reading
                // LevelNameN or LevelFieldIdN throws, usually because the column is missing. For
                // example, columns LevelName1 to LevelName3 give three entries.
                while (true) {
                    levelName = db.getFieldByName("LevelName" + levelNum);
                    // levelNum is advanced here, after both names have been built for this pass.
                    fieldId = db.getIntegerFieldByName("LevelFieldId" + levelNum++);
                    mpdLevelVector.addElement(new CsTableInfo(fieldId, levelName));
                }
            } catch (Exception exc) {
            }
        } else {    //Build table with default key values
            String[] ean = db.getFieldNames();

            for (int x = 0; ean != null && x < ean.length; x++) {
                if (ean[x].startsWith("LevelName")) {
                    mpdLevelVector.addElement(new CsTableInfo(0, ""));
                }
            }
        }

        db.close();

        return (mpdLevelVector);
    }

    /**
     * Returns (GroupID, Name) pairs for groups with GroupType 1.
     */
    public Vector getMpdGroupList() {
        Vector mpdGroupListVector = new Vector();
        DatabaseConnector db = getDatabaseConnector();
        SqlQueryGenerator sqlQueryObject = getQueryGenerator();
        sqlQueryObject.addTable("IRGROUPS", null, new String[]{"Name", "GroupID"});
        sqlQueryObject.appendToWhere("IRGROUPS.GroupType = 1");
        db.setQuery(sqlQueryObject.getQuery());
        debugOut("MpdGroupList query: \n" + db.getQuery(), Debug.HIGH);
        db.runQuery();

        if (db.more()) {    //Database
            String groupName = "";
            int groupId = 0;

            while (db.more()) {
                try {
                    groupName = db.getFieldByName("Name");
                    groupId = db.getIntegerFieldByName("GroupID");
                } catch (Exception exe) {
                    debugOut("Exception in MpdGroupList" + exe);
                }

                mpdGroupListVector.addElement(new CsTableInfo(groupId, groupName));
                db.next();
            }
        }

        db.close();

        return (mpdGroupListVector);
    }

    /**
     * Returns 0 when the document has no row or the field cannot be read.
     */
    public int getGroupId(int documentId) {
        int groupId = 0;
        DatabaseConnector db = getDatabaseConnector();
        SqlQueryGenerator sqlQueryObject = getQueryGenerator();
        sqlQueryObject.addTable("ISDOCUMENTS", null, "TargetGroupID");
        sqlQueryObject.appendToWhere("ISDOCUMENTS.DocumentId = " + documentId);
        db.setQuery(sqlQueryObject.getQuery());
        debugOut("MpdGroupId query: \n" + db.getQuery(), Debug.HIGH);
        db.runQuery();

        if (db.more()) {    //Database

            try {
                // The column is selected as TargetGroupID but read as TargetGroupId, so the lookup
                // relies on the connector matching names without regard to case.
                groupId = db.getIntegerFieldByName("TargetGroupId");
            } catch (Exception exe) {
                debugOut("Exception in MpdGroupId" + exe);
            }
        }

        db.close();

        return (groupId);
    }

    /**
     * Gets the databaseConnector attribute of the CcMpdRecordHandler object
     *
     * @return The databaseConnector value
     */
    public DatabaseConnector getDatabaseConnector() {
        return (serverConnector.getDatabaseConnector());
    }        //end getDatabaseConnector()

    /**
     * Gets the queryGenerator attribute of the CcMpdRecordHandler object
     *
     * @return The queryGenerator value
     */
    public SqlQueryGenerator getQueryGenerator() {
        return (serverConnector.getQueryGenerator());
    }    //end getQueryGenerator()

    /**
     * Sends a string to the debugOut method with the given debugLevel.
     *
     * @param str A message to be sent to DebugOut.
     */
    protected void debugOut(String str, int debugLevel) {
        Debug.debugOut("MpdRecordHandler: " + str, debugLevel);
    }    //end debugOut()

    /**
     * Sends a string to the debugOut method with debugLevel set VERBOSE.
     *
     * @param str A message to be sent to DebugOut.
     */
    protected void debugOut(String str) {
        Debug.debugOut("MpdRecordHandler: " + str, Debug.HIGH);
    }    //end debugOut()
}    //end class CcMpdRecordHandler
