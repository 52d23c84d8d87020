package com.talrabex.insight.server.indexer;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.InsightTableNames;
import com.talrabex.insight.server.backend.SqlBatchController;
import com.talrabex.insight.server.backend.SqlQueryGenerator;
import com.talrabex.insight.server.backend.SqlTable;
import com.talrabex.insight.server.ucb.UcbFuzzyDateMachine;
import java.util.Vector;

public class TrinityIndexer implements InsightTableNames
{

    /** Whether this is a value index or an object index. */
    protected boolean doValueIndex = false;

    /** The primary object table. */
    protected String primaryObjectTable = null;

    /** The primary key field of the primary object table. */
    protected String primaryObjectKey = null;

    /** Tables whose IC-prefixed counterparts are used when building IC inner joins. */
    protected Vector icTables;

    /** A reference to the SQL Batch Controller object. */
    protected SqlBatchController sqlBatchController = null;

    /** Whether indexing has been cancelled. */
    protected boolean indexCancelled = false;
    protected TrinityIndexerProgressListener progressListener = null;

    /**
     * Constructs a query that selects the values of the indicated field,
     * joined to the primary object table.
     *
     * @param field the set of Trinity info for the field to search.
     * @param hierarchyMode whether the query is built for a hierarchy index.
     * @return a String version of a complete SQL query, or null if the field
     *  is null.
     */
    protected String constructFieldQuery(TrinityField field, boolean hierarchyMode) {

        if (field != null) {

            SqlQueryGenerator queryGenerator = getQueryGenerator();

            // Hierarchy mode is tested before doValueIndex, so it wins whatever the index type. An
            // object index reads the ID-prefixed primary table and also selects its Removal
            // column.
            if (!doValueIndex && !hierarchyMode) {
                queryGenerator.addTable("ID" + primaryObjectTable, null,
                    new String[] { primaryObjectKey, "Removal" });
            }
            else if (hierarchyMode) {
                queryGenerator.addTable(primaryObjectTable, null, primaryObjectKey + " AS " + primaryObjectKey);
            }
            else {
                queryGenerator.addTable(primaryObjectTable, null, primaryObjectKey);
            }

            SqlTable sourceTable = new SqlTable(field.table.name);
            if (hierarchyMode) {
                sourceTable.addColumnSelection(field.sourceName + "ID AS " + field.sourceName + "ID");
            }

            if (field.getPreferredFieldName() != null && field.getPreferredFieldName().length() > 0) {
                sourceTable.addColumnSelection(field.getPreferredFieldName());
            }

            sourceTable.addColumnSelection(field.sourceName);
            queryGenerator.addTable(sourceTable);

            if (field.getGroupingFieldName() != null && field.getGroupingFieldName().length() > 0 &&
                    field.getGroupingTable() != null) {

                sourceTable = new SqlTable(field.getGroupingTable().name);
                sourceTable.addColumnSelection(field.getGroupingFieldName());
                queryGenerator.addTable(sourceTable);
            }

            // These three branches must match the table choice above, so that the ORDER BY names a
            // table that is in the query.
            if (!doValueIndex && !hierarchyMode) {
                queryGenerator.addOrderBy("ID" + primaryObjectTable, primaryObjectKey);
            }
            else if (hierarchyMode) {
                queryGenerator.addOrderBy(primaryObjectTable, primaryObjectKey);
            }
            else {
                queryGenerator.addOrderBy(primaryObjectTable, primaryObjectKey);
                // The second sort key is skipped when the field is the primary key itself, which
                // would only repeat the first ordering.
                if (!primaryObjectTable.equals(field.table.name) || !primaryObjectKey.equals(field.sourceName)) {
                    queryGenerator.addOrderBy(field.table.name, field.sourceName);
                }
            }

            // Every link of the join chain is added in order until nextJoin is null.
            TrinityJoin join = field.join;

            while (join != null) {
                queryGenerator.addJoin(join.startTable.name, new String[] {join.startTableField},
                    join.endTable.name, new String[] {join.endTableField}, 0);

                join = join.nextJoin;
            }
            return queryGenerator.getQuery();
        }
        return null;
    }

    protected String constructFieldsQuery(Vector fields) {

        if (fields != null && fields.size() > 0) {
            SqlQueryGenerator queryGenerator = getQueryGenerator();
            queryGenerator.addTable(primaryObjectTable, null, primaryObjectKey);
            TrinityField field = null;
            Vector sourceFieldNames = new Vector(fields.size());
            Vector preferredFieldNames = new Vector(fields.size());

            for (int i = 0; i < fields.size(); i++)
            {
                field = (TrinityField) fields.elementAt(i);

                // Names are de-duplicated with equals, so a column shared by several fields is
                // selected once. Empty or null names are skipped.
                if (field.sourceName != null && field.sourceName.length() > 0 &&
                        !sourceFieldNames.contains(field.sourceName)) {
                    sourceFieldNames.addElement(field.sourceName);
                }

                if (field.getPreferredFieldName() != null && field.getPreferredFieldName().length() > 0
                        && !preferredFieldNames.contains(field.getPreferredFieldName())) {
                    preferredFieldNames.addElement(field.getPreferredFieldName());
                }
            }

            // The source table and join chain come from the first field only, so all columns
            // gathered above are selected from that one table.
            field = (TrinityField) fields.firstElement();

            SqlTable sourceTable = new SqlTable(field.table.name);

            // Source columns are added before preferred columns, which fixes the column order of
            // the result.
            for (int i = 0; i < sourceFieldNames.size(); i++) {
                sourceTable.addColumnSelection((String) sourceFieldNames.elementAt(i));
            }

            for (int i = 0; i < preferredFieldNames.size(); i++) {
                sourceTable.addColumnSelection((String) preferredFieldNames.elementAt(i));
            }
            queryGenerator.addTable(sourceTable);
            queryGenerator.addOrderBy(primaryObjectTable, primaryObjectKey);

            TrinityJoin join = field.join;

            while (join != null)
            {
                queryGenerator.addJoin(join.startTable.name, new String[] {join.startTableField},
                    join.endTable.name, new String[] {join.endTableField}, 0);

                join = join.nextJoin;
            }

            return queryGenerator.getQuery();
        }

        return null;
    }

    /**
     * Builds the FROM list and WHERE clause for the field's join chain and returns them as {from,
     * where}. A null field gives two empty strings.
     */
    protected String[] constructInnerJoin(TrinityField field,
            boolean makeICInnerJoin)
    {
        StringBuffer innerJoinFrom = new StringBuffer();
        StringBuffer innerJoinWhere = new StringBuffer();

        if (field != null)
        {
            TrinityJoin join = field.join;
            String startTable;
            String endTable;

            while (join != null)
            {
                startTable = join.startTable.name;
                endTable = join.endTable.name;

                if (makeICInnerJoin)
                {
                    // icTables holds table objects, so membership is by the join's table object
                    // and not by its name.
                    if (icTables.contains(join.startTable)) {
                        startTable = "IC" + join.startTable.name;
                    }

                    if (icTables.contains(join.endTable)) {
                        endTable = "IC" + join.endTable.name;
                    }
                }

                // The first join adds both of its tables. Later joins add only their end table,
                // because each is expected to start where the previous one ended. For example,
                // joins A.x=B.y and B.z=C.w give "A, B, C" and "(A.x = B.y) AND (B.z = C.w)".
                if (innerJoinFrom.length() == 0)
                {
                    innerJoinFrom.append(startTable + ", " + endTable);
                    innerJoinWhere.append("(" + startTable + "." + join.startTableField +
                        " = " + endTable + "." + join.endTableField + ")");
                }
                else
                {
                    innerJoinFrom.append(", " + endTable);
                    innerJoinWhere.append(" AND (" + startTable + "." + join.startTableField +
                        " = " + endTable + "." + join.endTableField + ")");
                }

                join = join.nextJoin;
            }

            // With no joins, the FROM list is just the primary table, IC-prefixed when requested,
            // and the WHERE part stays empty.
            if (innerJoinFrom.length() == 0) {
                innerJoinFrom.append((makeICInnerJoin ? "IC" : "") + primaryObjectTable);
            }
        }

        return new String[] { innerJoinFrom.toString(), innerJoinWhere.toString() };
    }

    /**
     * Deletes the rows of a table for a particular UniqueCollectionID.
     *
     * @param uniqueCollectionID the id that values are being deleted for, or
     *             null for all rows.
     * @param tableName the name of the table to clear.
     */
    protected void clearTable(Integer uniqueCollectionID, String tableName) {

        clearTable(uniqueCollectionID, tableName, "");
    }

    /**
     * Deletes the rows of a table that match the given condition and
     * UniqueCollectionID.
     *
     * @param uniqueCollectionID the id that values are being deleted for, or
     *             null to ignore it.
     * @param tableName the name of the table to clear.
     * @param condition an additional SQL condition, inserted as given.
     */
    protected void clearTable(Integer uniqueCollectionID,
            String tableName, String condition) {

        String where = "";

        // The condition is inserted verbatim. For example, "Removal = 1" with id 5 gives " WHERE
        // Removal = 1 AND UniqueCollectionID = 5". With no condition and a null id, every row is
        // deleted.
        if (condition != null && condition.length() > 0) {

            where = " WHERE " + condition;

            if (uniqueCollectionID != null) {
                where = where + " AND UniqueCollectionID = " + uniqueCollectionID;
            }
        }
        else if (uniqueCollectionID != null) {
            where = " WHERE UniqueCollectionID = " + uniqueCollectionID;
        }

        debugOut("  Deleting contents of " + tableName + where + ".");
        quickUpdateQuery("DELETE FROM " + tableName + where);
    }

    /**
     * Executes a simple un-parameterized update or insert query.
     *
     * @param query String the query to execute.
     */
    protected void quickQuery(String query) {

        debugOut("  Executing query: " + query);
        DatabaseConnector dbConnector = getDatabaseConnector();
        dbConnector.setQuery(query);
        dbConnector.runUpdateQuerySafe();
        dbConnector.close();
    }

    protected void quickUpdateQuery(String query) {

        debugOut("  Executing update query: " + query);
        DatabaseConnector dbConnector = getDatabaseConnector();
        dbConnector.setQuery(query);

        // The connector is closed even if the update throws, unlike quickQuery, which skips close
        // on an exception.
        try {
            dbConnector.runUpdateQuerySafe();
        }
        finally {
            if (dbConnector != null) {
                dbConnector.close();
            }
        }
    }

    /**
     * Sets whether indexing is cancelled. On cancellation the SQL batch
     * controller is told it is no longer needed; the fuzzy date debug file
     * name is reset in either case.
     */
    public void setIndexCancelled(boolean cancel) {

        indexCancelled = cancel;

        // Setting the flag back to false does not tell the batch controller it is needed again.
        if (indexCancelled && sqlBatchController != null) {
            sqlBatchController.setStillNeeded(false);
        }

        // This reset runs on every call, whether or not indexing is being cancelled.
        UcbFuzzyDateMachine.setFZDebugFilename(null);
    }

    public void setProgressListener(TrinityIndexerProgressListener progressListener) {
        this.progressListener = progressListener;
    }
}
