/*
 * Reads and writes rows of the ISTABLES table for one collection, turning them into CcTableRecord
 * objects and back. Each method gets its own DatabaseConnector, builds SQL either by hand or
 * through a SqlQueryGenerator, runs it and closes the connector. Exceptions are caught and written
 * to debug output, so callers see only an empty, null or unchanged result. Inserts and deletes
 * then clear the cached table names held by the collection server connector's field handler. Reads
 * merge rows joined to entity types with rows that exist only in ISTABLES, labelling the latter
 * "Insight Table Record".
 */
package com.talrabex.insight.admin.collserver.table;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.DatabaseRecordHandler;
import com.talrabex.insight.admin.collserver.CollectionServerConnector;
import com.talrabex.insight.admin.collserver.collection.Collection;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.HashSet;
import java.util.List;
import java.util.Vector;

public class CcTableRecordHandler extends DatabaseRecordHandler {

    public CcTableRecordHandler(AdministeredServerConnector con) {
        super(con);
        COMPONENT_CODE = "CcTableRecordHandler";
    }

    /**
     * Builds matching column and value lists field by field and inserts one ISTABLES row. The
     * argument must be a CcTableRecord; otherwise the cast throws and the exception is only
     * logged.
     */
    public void doInsert(DatabaseRecord fct_) {
        debugOut("in doInsert()");

        try {
            CcTableRecord fct = (CcTableRecord)fct_;
            StringBuffer fields = new StringBuffer();
            StringBuffer values = new StringBuffer();
            SqlQueryGenerator sqlUtil = getQueryGeneratorUtil();

            sqlUtil.appendFieldAndValue(fields, "TableID",
                    SqlQueryGenerator.VALUE_TYPE_NUMBER, values, fct.getTableID()+"");
            sqlUtil.appendFieldAndValue(fields, "TableName",
                    SqlQueryGenerator.VALUE_TYPE_STRING, values, fct.getTableName());
            // Booleans are stored as the numbers 1 and 0, so a hierarchical table writes Hierarchy
            // = 1.
            sqlUtil.appendFieldAndValue(fields, "Hierarchy",
                    SqlQueryGenerator.VALUE_TYPE_NUMBER, values,
                    fct.isHierarchy() ? "1" : "0");
            sqlUtil.appendFieldAndValue(fields, "ParentChild",
                    SqlQueryGenerator.VALUE_TYPE_NUMBER, values,
                    fct.getParentChildTableID() + "");
            sqlUtil.appendFieldAndValue(fields, "IsPrimaryObjectTable",
                    SqlQueryGenerator.VALUE_TYPE_NUMBER, values,
                    fct.isPrimaryObjectTable() ? "1" : "0");
            sqlUtil.appendFieldAndValue(fields, "PrimaryObjectKey",
                    SqlQueryGenerator.VALUE_TYPE_STRING, values,
                    fct.getPrimaryObjectKey());
            // Ties the row to its collection. A null unique collection ID makes intValue() throw,
            // and then nothing is inserted.
            sqlUtil.appendFieldAndValue(fields, "UniqueCollectionID", SqlQueryGenerator.VALUE_TYPE_NUMBER, values,
                    fct.getCollection().getUniqueCollectionID().intValue());
            DatabaseConnector con = getDatabaseConnector();
            con.setQuery("INSERT INTO ISTABLES ("+fields.toString()+")"+" VALUES ("+values.toString()+")");
            debugOut("Insert table:\n"+con.getQuery(), 3);
            con.runUpdateQuery();
            // The field handler's cached table names are cleared only after the update and close
            // succeed; if either throws, this step is skipped.
            con.close();
            ((CollectionServerConnector)serverConnector).fieldHandler.clearTableNames();
        }
        catch (Exception e) {
            debugOut("Exception in doInsert(): " + InsightUtilities.getStackTrace(e));
        }
    }

    /**
     * Removes the row matching both the table ID and the collection's unique ID. The same table ID
     * in another collection, or in a row whose UniqueCollectionID is null, is not matched by the
     * equality test and stays.
     */
    public void doDelete(DatabaseRecord fct_) {
        debugOut("in doDelete()");

        try {
            CcTableRecord fct = (CcTableRecord)fct_;
            DatabaseConnector con = getDatabaseConnector();
            con.setQuery("DELETE FROM ISTABLES " +
                    "WHERE TableID = " + fct.getTableID() +
                    " AND UniqueCollectionID = " + fct.getCollection().getUniqueCollectionID());
            debugOut("Delete table query: \n" + con.getQuery(), 3);
            con.runUpdateQuery();
            con.close();
            ((CollectionServerConnector)serverConnector).fieldHandler.clearTableNames();
        }
        catch (Exception e) {
            debugOut("Exception in doDelete(): " + InsightUtilities.getStackTrace(e));
        }
    }

    public Vector getRecords() {
        return null;
    }

    /**
     * Collects the collection's tables in two passes. The first pass finds tables linked through
     * ISENTITYTYPES to entity types mapped to the collection's template; the second finds this
     * collection's ISTABLES rows whose IDs the first pass did not return. On a failure part-way,
     * it returns whatever records were added before it.
     */
    public Vector getRecords(Collection col) {
        debugOut("in getRecords()");

        DatabaseConnector con = null;
        Vector retVal = new Vector();

        try {
            Integer templateID = col.getTemplateID();
            Integer uniqueCollectionID = col.getUniqueCollectionID();
            // Rows with a null UniqueCollectionID match any collection here. For example, template
            // 4 and collection 9 give TemplateID = 4 AND (UniqueCollectionID IS NULL OR
            // UniqueCollectionID = 9).
            String whereClause = "((ISTEMPLATEENTITYTYPEMAP.TemplateID = " + templateID + ")" +
                    " AND (ISTABLES.UniqueCollectionID IS NULL OR " +
                    "ISTABLES.UniqueCollectionID = " + uniqueCollectionID + "))";
            SqlQueryGenerator queryUtil = getQueryGenerator();
            // The loop reads these two aliases, TheTableID and TypeName, for the table ID and
            // entity type name, and takes the remaining values from the ISTABLES columns selected
            // by "*".
            queryUtil.addIsolatedSelection("ISENTITYTYPES.EntityTableID AS TheTableID");
            queryUtil.addIsolatedSelection("ISENTITYTYPES.EntityTypeName AS TypeName");
            queryUtil.addTable("ISTABLES", null, "*");

            // join on entity types
            queryUtil.addJoin("ISENTITYTYPES", "EntityTableID", "ISTABLES", "TableID",
                1);

            queryUtil.addJoin("ISENTITYTYPES", "ISTEMPLATEENTITYTYPEMAP","EntityTypeID", 0);
            queryUtil.appendToWhere(whereClause);
            String query = queryUtil.getQuery();
            con = getDatabaseConnector();
            con.setQuery(query);
            debugOut("Table records query: \n" + con.getQuery(), 3);
            con.runQuery();

            int tableID = 0;
            String type = "";

            Integer tid;
            CcTableRecord ctr;
            // Table IDs returned by the first pass; the second pass checks them so it does not add
            // the same table twice.
            HashSet tids = new HashSet();
            while (con.more()) {
                boolean primaryObjectTable = false;
                String primaryKey = null;
                // If IsPrimaryObjectTable or PrimaryObjectKey cannot be read, the defaults false
                // and null are kept and the row is still added.
                try {
                    primaryObjectTable = con.getBooleanField("IsPrimaryObjectTable");
                }
                catch (Exception e) {}
                try {
                    primaryKey = con.getFieldByName("PrimaryObjectKey");
                }
                catch (Exception e){}
                // Hierarchy and ParentChild are read with the defaults false and 0. The table ID
                // comes from the entity type's EntityTableID alias.
                ctr = new CcTableRecord(col,
                    con.getIntegerField("TheTableID"),
                    con.getFieldByName("TableName"),
                    con.getBooleanField("Hierarchy", false),
                    con.getIntegerField("ParentChild", 0),
                    primaryObjectTable,
                    primaryKey,
                    con.getFieldByName("TypeName"));

                retVal.addElement(ctr);
                tids.add(new Integer(ctr.getTableID()));
                con.next();
            }
            // The same connector object is closed here and then reused for the second query.
            con.close();

            // Only rows tied to this exact collection are read. Rows with a null
            // UniqueCollectionID appear only if the first pass joined them to an entity type.
            con.setQuery("SELECT * FROM ISTABLES WHERE " +
                    "UniqueCollectionID = " + uniqueCollectionID);
            debugOut("Table records query (Insight records): \n" + con.getQuery(), 3);
            con.runQuery();

            while (con.more()) {
                tid = new Integer(con.getIntegerField("TableID"));

                // For example, if the first pass returned tables 10 and 11 and this query returns
                // 11 and 12, only 12 is added.
                if (!tids.contains(tid)) {
                    boolean primaryObjectTable = false;
                    String primaryKey = null;
                    try {
                        primaryObjectTable = con.getBooleanField("IsPrimaryObjectTable");
                    }
                    catch (Exception e) {}
                    try {
                        primaryKey = con.getFieldByName("PrimaryObjectKey");
                    }
                    catch (Exception e){}
                    retVal.add(new CcTableRecord(col, tid.intValue(),
                        con.getFieldByName("TableName"),
                        con.getBooleanField("Hierarchy", false),
                        con.getIntegerField("ParentChild", 0),
                        primaryObjectTable,
                        primaryKey,
                        "Insight Table Record"));
                }
                con.next();
            }

            con.close();
        }
        catch (Exception e) {
            debugOut("Exception in getRecords(): "
                    + InsightUtilities.getStackTrace(e));
        }
        finally {
            if (con != null) {
                con.close();
            }
        }
        return retVal;
    }

    //
    // called to get a specific table's full record
    //
    public DatabaseRecord getRecord(DatabaseRecord rec) {
        debugOut("in getRecord()");

        // Stays null if the cast fails, the query throws, or no row matches.
        CcTableRecord retVal = null;

        try {
            CcTableRecord record = (CcTableRecord)rec;
            String query = null;
            String whereClause = null;
            Integer uniqueCollectionID = record.getCollection().getUniqueCollectionID();
            // An empty entity type name or the "Insight Table Record" label marks a record read
            // from ISTABLES alone, which is looked up by table and collection ID. Any other record
            // is looked up through its entity type's EntityTableID. A null name throws, and the
            // method then returns null.
            boolean insightRecord = record.entityTypeName.equals("") ||
                    record.entityTypeName.equals("Insight Table Record");
            if (insightRecord) {
                query = "SELECT * FROM ISTABLES WHERE " +
                        "UniqueCollectionID = " + uniqueCollectionID +
                        " AND TableID = " + record.getTableID();
            }
            else {
                // Like getRecords, this also accepts rows whose UniqueCollectionID is null. Unlike
                // getRecords, it has no join on the template map, so the template does not
                // restrict the match.
                whereClause = "((ISENTITYTYPES.EntityTableID = " + record.tableID + ")" +
                        " AND (ISTABLES.UniqueCollectionID IS NULL OR " +
                        "ISTABLES.UniqueCollectionID = " + uniqueCollectionID + "))";
                SqlQueryGenerator queryUtil = getQueryGenerator();
                queryUtil.addIsolatedSelection("ISENTITYTYPES.EntityTableID AS TheTableID");
                queryUtil.addIsolatedSelection("ISENTITYTYPES.EntityTypeName AS TypeName");
                queryUtil.addTable("ISTABLES", null, "*");

                // join on entity types
                queryUtil.addJoin("ISENTITYTYPES", "EntityTableID", "ISTABLES", "TableID",
                    1);
                queryUtil.appendToWhere(whereClause);
                query = queryUtil.getQuery();
            }

            DatabaseConnector con = getDatabaseConnector();
            con.setQuery(query);
            debugOut("Find table record query: \n" + con.getQuery(), 3);
            con.runQuery();

            int tableID = 0;
            String type = "";

            // Only the first matching row is used; any further rows are ignored.
            if (con.more()) {
                boolean primaryObjectTable = false;
                String primaryKey = null;
                try {
                    primaryObjectTable = con.getBooleanField("IsPrimaryObjectTable");
                }
                catch (Exception e) {}
                try {
                    primaryKey = con.getFieldByName("PrimaryObjectKey");
                }
                catch (Exception e){}
                // The table ID comes from TableID for ISTABLES-only rows and from the TheTableID
                // alias otherwise, and the type name follows the same split used by getRecords.
                if (insightRecord) {
                    retVal = new CcTableRecord(record.getCollection(),
                        con.getIntegerField("TableID"),
                        con.getFieldByName("TableName"),
                        con.getBooleanField("Hierarchy"),
                        con.getIntegerField("ParentChild"),
                        primaryObjectTable,
                        primaryKey,
                        "Insight Table Record");
                }
                else {
                    retVal = new CcTableRecord(record.getCollection(),
                        con.getIntegerField("TheTableID"),
                        con.getFieldByName("TableName"),
                        con.getBooleanField("Hierarchy"),
                        con.getIntegerField("ParentChild"),
                        primaryObjectTable,
                        primaryKey,
                        con.getFieldByName("TypeName"));
                }
            }
            con.close();
        }
        catch (Exception e) {
            debugOut("Exception in getRecord(): " + InsightUtilities.getStackTrace(e));
        }
        return retVal;
    }

    /**
     * Returns SQL that lists every table ID in use across ISTABLES, ISENTITYTYPES, IRFIELDS and
     * ISENTITYFIELDS in ascending order, under the candidate index column name. UNION drops
     * duplicates, so an ID used in several tables appears once.
     */
    public String getNextValidIDQuery() {
        return "SELECT " + AdministeredServerConnector.CANDIDATE_INDEX_NAME +
                " FROM (" +
                "SELECT TableID AS " + AdministeredServerConnector.CANDIDATE_INDEX_NAME +
                " FROM ISTABLES UNION " +
                "SELECT EntityTableID AS " +  AdministeredServerConnector.CANDIDATE_INDEX_NAME +
                " FROM ISENTITYTYPES UNION " +
                "SELECT TableID AS " +  AdministeredServerConnector.CANDIDATE_INDEX_NAME +
                " FROM IRFIELDS UNION " +
                "SELECT FieldTableID AS " + AdministeredServerConnector.CANDIDATE_INDEX_NAME +
                " FROM ISENTITYFIELDS) MaxUnion ORDER BY " + AdministeredServerConnector.CANDIDATE_INDEX_NAME;
    }

    /**
     * Raises the stored MAXTABLEID in IRMAXIDS to fieldID when fieldID is larger.
     */
    public void updateMaxIDValue(long fieldID) {
        DatabaseConnector con = null;
        int tableID = 0;

        try {
            con = getDatabaseConnector();
            SqlQueryGenerator queryUtil = getQueryGenerator();
            queryUtil.addTable("IRMAXIDS", null, new String[] {"MAXTABLEID"});
            con.setQuery(queryUtil.getQuery());
            con.runQuery();

            if (con.more()) {
                tableID = con.getIntegerField("MAXTABLEID", 0);
            }

            con.close();

            // Nothing is written when no IRMAXIDS row was read or MAXTABLEID reads as 0. For
            // example, stored 50 with fieldID 60 writes 60, while stored 0 stays 0. The UPDATE has
            // no WHERE clause, so it sets every IRMAXIDS row.
            if (fieldID > tableID && tableID != 0) {
                con = getDatabaseConnector();
                con.setQuery("UPDATE IRMAXIDS SET MAXTABLEID = " + fieldID);
                con.runUpdateQuery();
                con.close();
            }
        }
        catch (Exception e) {
            debugOut("Exception in updateMaxIDValue():\n" + InsightUtilities.getStackTrace(e));
        }
        finally {
            if (con != null) {
                con.close();
            }
        }
    }

    /**
     * Linear search that returns the first record with the given table ID, or null when none
     * matches or the list is null. Every element scanned must be a CcTableRecord, or the cast
     * throws.
     */
    public static CcTableRecord getTable(List ctrds, int tableID) {
        for (int i = 0; ctrds != null && i < ctrds.size(); i++) {
            CcTableRecord ctr = (CcTableRecord)ctrds.get(i);
            if (ctr.getTableID() == tableID) {
                return ctr;
            }
        }
        return null;
    }
}
