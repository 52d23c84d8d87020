/*
 * Reads and writes vocabulary values in the IRVocabularies table while keeping a second table,
 * IRVocabulary, in step with it. Every read through getRecords first rebuilds IRVocabularies from
 * IRVocabulary with syncFromOldToNew, and every insert or delete afterwards rebuilds IRVocabulary
 * from IRVocabularies with syncFromNewToOld, so each table is wholly replaced from the other
 * rather than patched. SQL is built as strings: text passes through prepForInsertQuery and integer
 * keys are concatenated directly. Each method catches its exceptions and only logs them, so
 * callers get no error signal: writes simply return, and reads return whatever they had collected
 * (getRecord returns null).
 */
package com.talrabex.insight.admin.collserver.vocab;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.DatabaseRecordHandler;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlBatchController;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.Enumeration;
import java.util.Vector;

public class CsVocabValueRecordHandler extends DatabaseRecordHandler
{
    public CsVocabValueRecordHandler(AdministeredServerConnector asc)
    {
        super(asc);
        COMPONENT_CODE = "CsVocabValueRecordHandler";
    }

    public void doInsert(DatabaseRecord record)
    {
        debugOut("in doInsert()");

        try
        {
            // The cast throws for any other record type; the exception is caught below and only
            // logged, so nothing is inserted.
            CsVocabValue rec = (CsVocabValue)record;
            DatabaseConnector databaseConnector = getDatabaseConnector();

            // For field 3, ID 7 and text Red this builds "INSERT INTO IRVocabularies (FieldID,
            // VocabValueID, VocabValue) VALUES (3, 7, " followed by what prepForInsertQuery makes
            // of Red and ")".
            databaseConnector.setQuery("INSERT INTO IRVocabularies" +
                                       " (FieldID, VocabValueID, VocabValue)" +
                                       " VALUES (" +
                                       rec.fieldID + ", " +
                                       rec.vocabValueID + ", " +
                                       prepForInsertQuery(rec.value) + ")");

            debugOut("insertVocabValueQuery query: \n" + databaseConnector.getQuery(), 3);
            databaseConnector.runQuery();
            databaseConnector.close();
            // Reached only if the insert did not throw; it rebuilds IRVocabulary so that it also
            // holds the new value.
            syncFromNewToOld();
        }
        catch (Exception e)
        {
            debugOut("Exception in doInsert(): " + e);
        }
    }

    public void doDelete(DatabaseRecord record)
    {
        debugOut("in doDelete()");

        try
        {
            // A record of any other type issues no DELETE, yet syncFromNewToOld below still runs.
            if (record instanceof CsVocabValue)
            {
                int fieldID = ((CsVocabValue)record).fieldID;
                int vocabValueID = ((CsVocabValue)record).vocabValueID;

                DatabaseConnector databaseConnector = getDatabaseConnector();

                // Removes the rows that match both keys, so values of other fields that share the
                // same VocabValueID are kept.
                databaseConnector.setQuery("DELETE FROM IRVocabularies" +
                                           " WHERE FieldID = " + fieldID +
                                           " AND VocabValueID = " + vocabValueID);

                debugOut("deleteVocabValueQuery query: \n" + databaseConnector.getQuery(), 3);
                databaseConnector.runQuery();
                databaseConnector.close();
            }

            syncFromNewToOld();
        }
        catch (Exception e)
        {
            debugOut("Exception in doDelete(): " + e);
        }
    }


    public Vector getRecords()
    {
        // -1 means no field filter, so the values of every field are returned.
        return getRecords(-1);
    }

    public Vector getRecords(int searchFieldID)
    {
        debugOut("in getRecords()");

        CsVocabValue newVocabValue = null;
        Vector vocabValueRecords = new Vector();

        int fieldID = searchFieldID;

        try
        {
            // Rebuilds IRVocabularies from IRVocabulary before reading, so whenever IRVocabulary
            // has rows, the rows read below are the ones that rebuild produced.
            syncFromOldToNew();

            DatabaseConnector databaseConnector = getDatabaseConnector();
            SqlQueryGenerator queryGenerator = getQueryGenerator();

            queryGenerator.addTable("IRVocabularies", null, "*");

            if (fieldID != -1)
                queryGenerator.appendToWhere("FieldID = " + fieldID);

            // Sorted by field and then by value ID, so each field's values come out together and
            // in ID order.
            queryGenerator.addOrderBy("IRVocabularies", "FieldID");
            queryGenerator.addOrderBy("IRVocabularies", "VocabValueID");

            databaseConnector.setQuery(queryGenerator.getQuery());

            debugOut("Vocab values query: \n" + databaseConnector.getQuery(), 3);

            databaseConnector.runQuery();

            if (databaseConnector.more())
            {
                while (databaseConnector.more())
                {
                    // Each row becomes a CsVocabValue tied to the administered server cast to
                    // CollectionServer; a null VocabValue is turned into "" by the constructor.
                    newVocabValue = new CsVocabValue((CollectionServer)serverConnector.getAdministeredServer(),
                                                     databaseConnector.getIntegerFieldByName("FieldID"),
                                                     databaseConnector.getIntegerFieldByName("VocabValueID"),
                                                     databaseConnector.getFieldByName("VocabValue"));

                    vocabValueRecords.addElement(newVocabValue);

                    databaseConnector.next();
                }
            }

            databaseConnector.close();
        }
        catch (Exception e)
        {
            debugOut("Exception in getRecords(): " + e);
        }

        return vocabValueRecords;
    }


    public DatabaseRecord getRecord(DatabaseRecord dr)
    {
        debugOut("in getRecord()");

        // Stays null if no row matches or anything throws, and that null is what the caller
        // receives in both cases.
        CsVocabValue retrievedVocabValue = null;

        try
        {
            int fieldID = ((CsVocabValue)dr).fieldID;
            int vocabValueID = ((CsVocabValue)dr).vocabValueID;

            DatabaseConnector databaseConnector = getDatabaseConnector();
            SqlQueryGenerator queryGenerator = getQueryGenerator();

            queryGenerator.addTable("IRVocabularies", null, "*");

            queryGenerator.appendToWhere("FieldID = " + fieldID +
                                  " AND VocabValueID = " + vocabValueID);

            databaseConnector.setQuery(queryGenerator.getQuery());

            debugOut("Vocab value query: \n" + databaseConnector.getQuery(), 3);

            databaseConnector.runQuery();

            if (databaseConnector.more())
            {
                retrievedVocabValue = new CsVocabValue((CollectionServer)serverConnector.getAdministeredServer(),
                                                       databaseConnector.getIntegerFieldByName("FieldID"),
                                                       databaseConnector.getIntegerFieldByName("VocabValueID"),
                                                       databaseConnector.getFieldByName("VocabValue"));
            }
            databaseConnector.close();
        }
        catch (Exception e)
        {
            debugOut("Exception in getRecords(): " + e);
        }

        return retrievedVocabValue;
    }


    public String getNextValidIDQuery()
    {
        return "";
    }

    public String getNextValidIDQuery(int fieldID)
    {
        // Lists the IDs already used by one field in ascending order, under the column name
        // CANDIDATE_INDEX_NAME; e.g. field 3 ends in "WHERE FieldID = 3 ORDER BY VocabValueID".
        return "SELECT VocabValueID AS " + AdministeredServerConnector.CANDIDATE_INDEX_NAME + " FROM " +
               "IRVocabularies" + " WHERE FieldID = " + fieldID +
               " ORDER BY VocabValueID";
    }


    /**
     * Gets the values from IRVocabulary and synchs them with IRVocabularies.
     */

    private void syncFromOldToNew()
    {
        debugOut("in syncFromOldToNew()");

        try
        {
            DatabaseConnector databaseConnector = getDatabaseConnector();

            // Joins on field name to find each old value's numeric FieldID; the inner join drops
            // values whose FieldName has no matching IRFields row.
            databaseConnector.setQuery("SELECT F.FieldID, VO.VocabValue" +
                                       " FROM IRFields F, IRVocabulary VO" +
                                       " WHERE F.FieldName = VO.FieldName" +
                                       " ORDER BY FieldID");

            debugOut("getOldValuesQuery query: \n" + databaseConnector.getQuery(), 3);

            databaseConnector.runQuery();

            Vector vocabValueRecords = new Vector();

            if (databaseConnector.more())
            {
                // IDs are numbered once across the whole result, not per field: values A and B of
                // field 3 followed by C of field 5 become IDs 1, 2 and 3, so every rebuild can
                // renumber existing values.
                int counter = 1;

                while (databaseConnector.more())
                {
                    CsVocabValue vocabValue = new CsVocabValue((CollectionServer)serverConnector.getAdministeredServer(),
                                                               databaseConnector.getIntegerFieldByName("FieldID"),
                                                               counter, databaseConnector.getFieldByName("VocabValue"));
                    counter++;

                    vocabValueRecords.addElement(vocabValue);
                    databaseConnector.next();
                }
            }
            databaseConnector.close();

            // IRVocabularies is cleared only when IRVocabulary returned rows; if IRVocabulary is
            // empty, the current IRVocabularies rows are left as they are.
            if (vocabValueRecords.size() > 0)
            {
                databaseConnector.setQuery("DELETE FROM IRVocabularies");
                debugOut("clearVocabTableQuery query: \n" + databaseConnector.getQuery(), 3);
                databaseConnector.runQuery();
                databaseConnector.close();

                // now, put the values back in ir_vocabularies from the element in the vector.
                CsVocabValue tempRecord = null;
                // Each INSERT is posted to a SqlBatchController over the same connector, with 100
                // as its size argument.
                SqlBatchController sqlBatchController = new SqlBatchController(databaseConnector, 100);
                Enumeration enumerator = vocabValueRecords.elements();
                while (enumerator.hasMoreElements())
                {
                    tempRecord = (CsVocabValue)enumerator.nextElement();

                    sqlBatchController.postSqlCommand("INSERT INTO IRVocabularies" +
                                                      " (FieldID, VocabValueID, VocabValue)" +
                                                      " VALUES (" +
                                                      tempRecord.fieldID + ", " +
                                                      tempRecord.vocabValueID + ", " +
                                                      prepForInsertQuery(tempRecord.value) + ")");
                }
                // Here's where the batch is actually executed.
                sqlBatchController.executeRemainingCommands();
            }
        }
        catch (Exception e)
        {
            debugOut("Exception in syncFromOldToNew(): " + e);
        }
    }

    /**
     * When a vocabvalue is added or removed through the vocab editor, this keeps ir_vocabulary same.
     */

    private void syncFromNewToOld()
    {
        debugOut("in syncFromNewToOld()");

        try
        {
            DatabaseConnector databaseConnector = getDatabaseConnector();

            // The three-way join gives each value its field name and the name of that field's
            // table, which are the columns IRVocabulary stores; values whose field or table has no
            // match are left out.
            databaseConnector.setQuery("SELECT F.FieldName, T.TableName, VN.VocabValue" +
                                       " FROM IRFields F, ISTables T, IRVocabularies VN" +
                                       " WHERE F.FieldID = VN.FieldID" +
                                       " AND T.TableID = F.TableID" +
                                       " ORDER BY F.FieldID");

            debugOut("getNewValuesQuery query: \n" + databaseConnector.getQuery(), 3);

            databaseConnector.runQuery();

            Vector oldValues = new Vector();

            if (databaseConnector.more())
            {
                while (databaseConnector.more())
                {
                    oldValues.addElement(new OldVocabValueShell(
                        databaseConnector.getFieldByName("FieldName"),
                        databaseConnector.getFieldByName("TableName"),
                        databaseConnector.getFieldByName("VocabValue")));

                    databaseConnector.next();
                }
            }

            databaseConnector.close();

            // IRVocabulary is cleared even for an empty result, so a deleted last value is not
            // copied back by the next read.
            databaseConnector.setQuery("DELETE FROM IRVocabulary");

            debugOut("clearVocabTableQuery query: \n" + databaseConnector.getQuery(), 3);

            databaseConnector.runQuery();
            databaseConnector.close();

            if (oldValues.size() > 0)
            {
                // now, put the values back in ir_vocabulary from the element in the vector.
                OldVocabValueShell tempShell = null;
                SqlBatchController sqlBatchController = new SqlBatchController(databaseConnector, 100);
                for (int i = 0; i < oldValues.size(); i++)
                {
                    tempShell = (OldVocabValueShell)oldValues.elementAt(i);

                    // VocabularyID is the 1-based position in the result ordered by FieldID, e.g.
                    // the third row gets 3, so IDs in IRVocabulary are reassigned on every sync.
                    sqlBatchController.postSqlCommand("INSERT INTO IRVocabulary" +
                                                      " (VocabularyID, FieldName, TableName, VocabValue)" +
                                                      " VALUES (" +
                                                      (i + 1) + ", " +
                                                      prepForInsertQuery(tempShell.fieldName) + ", " +
                                                      prepForInsertQuery(tempShell.tableName) + ", " +
                                                      prepForInsertQuery(tempShell.vocabValue) + ")");
                }
                // Here's where the batch is actually executed.
                sqlBatchController.executeRemainingCommands();
            }
        }
        catch (Exception e)
        {
            debugOut("Exception in syncFromNewToOld(): " + e);
        }
    }

    /**
     * This is a simple class that serves to temporarily store values from the ir_vocabularies table.
     */

    class OldVocabValueShell
    {
        /**
         * Carries one row's field name, table name and value between the SELECT and the re-insert
         * in syncFromNewToOld; as a non-static inner class, each instance also keeps a reference
         * to its handler.
         */
        protected String fieldName;
        protected String tableName;
        protected String vocabValue;

        public OldVocabValueShell(String aFieldName, String aTableName, String aVocabValue)
        {
            fieldName = aFieldName;
            tableName = aTableName;
            vocabValue = aVocabValue;
        }
    }

}
