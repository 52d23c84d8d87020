/*
 * Reads and writes Collection Server vocabulary values in the IRVOCABULARIES table and keeps the
 * IRVOCABULARY table in step with it. Each getRecords call first copies the IRVOCABULARY rows,
 * when there are any, over IRVOCABULARIES and then queries IRVOCABULARIES. Each insert or delete
 * is followed by rewriting IRVOCABULARY from IRVOCABULARIES, adding the field name and table name
 * found through IRFIELDS and ISTABLES. SQL is built by string concatenation, with text values
 * passed through prepForInsertQuery. Exceptions are logged through debugOut and not rethrown, so
 * callers get an empty or partial list, or null.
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

    public CsVocabValueRecordHandler(AdministeredServerConnector serverConnector)
    {
        super(serverConnector);
        COMPONENT_CODE = "CsVocabValueRecordHandler";
    }

    public void updateMaxIDValue(long maxIDValue)
    {
    }

    public void doInsert(DatabaseRecord record)
    {
        debugOut("in doInsert()");
        try
        {
            CsVocabValue vocab = (CsVocabValue)record;

            DatabaseConnector db = getDatabaseConnector();
            // The IDs go in as plain numbers and only the text passes through prepForInsertQuery.
            // A row is keyed by the FieldID and VocabValueID pair.
            db.setQuery("INSERT INTO " + TABLE_VOCABULARIES + " (" + vocabFieldID + ", " + vocabVocabValueID + ", " + vocabValue + ") VALUES (" + vocab.fieldID + ", " + vocab.vocabValueID + ", "+ prepForInsertQuery(vocab.value) + ")");
            debugOut("insertVocabValueQuery query: \n" + db.getQuery(), 3);
            db.runUpdateQuery();
            db.close();

            // Reached only when the insert did not throw. If it throws, IRVOCABULARY is not
            // rewritten and the failure is only logged.
            syncFromNewToOld();
        } catch(Exception exc)
        {
            debugOut("Exception in doInsert(): " + exc);
        }
    }

    public void doDelete(DatabaseRecord record)
    {
        debugOut("in doDelete()");
        try
        {
            if(record instanceof CsVocabValue)
            {
                int fldID = ((CsVocabValue)record).fieldID;
                int vvID = ((CsVocabValue)record).vocabValueID;

                DatabaseConnector db = getDatabaseConnector();
                // Matches on both IDs, since value IDs are only unique within one field.
                db.setQuery("DELETE FROM " + TABLE_VOCABULARIES + " WHERE " + vocabFieldID + " = " + fldID + " AND " + vocabVocabValueID + " = " + vvID);
                debugOut("deleteVocabValueQuery query: \n" + db.getQuery(), 3);
                db.runUpdateQuery();
                db.close();
            }

            // Runs even when the record is not a CsVocabValue, so IRVOCABULARY is then rewritten
            // from an unchanged IRVOCABULARIES.
            syncFromNewToOld();
        } catch(Exception exc)
        {
            debugOut("Exception in doDelete(): " + exc);
        }
    }

    public String getNextValidIDQuery()
    {
        return "";
    }

    public String getNextValidIDQuery(int fieldID)
    {
        // Lists the value IDs one field already uses, in ascending order, under the candidate
        // index column name. For example, it returns 1, 2 and 4 for field 5. This method only
        // lists the IDs; it does not pick the next one.
        return "SELECT " + vocabVocabValueID + " AS " + AdministeredServerConnector.CANDIDATE_INDEX_NAME + " FROM " + TABLE_VOCABULARIES + " WHERE " + vocabFieldID + " = " + fieldID + " ORDER BY " + vocabVocabValueID;
    }

    public Vector getRecords()
    {
        return getRecords(-1);
    }

    public Vector getRecords(int fieldIDValue)
    {
        debugOut("in getRecords()");
        Vector retList = new Vector();
        DatabaseConnector db = null;

        int fieldID = fieldIDValue;
        try
        {
            //to make sure that the new information is there
            this.syncFromOldToNew();

            db = getDatabaseConnector();
            SqlQueryGenerator gen = getQueryGenerator();

            gen.addTable(TABLE_VOCABULARIES, null, "*");
            // For example, fieldIDValue 5 adds FieldID = 5 to the WHERE clause, while -1 adds
            // nothing, so getRecords() returns the values of every field.
            if(fieldID != -1)
                gen.appendToWhere(vocabFieldID + " = " + fieldID);

            // Sorts by field and then by value ID, so the values of one field stay together in
            // ascending ID order.
            gen.addOrderBy(TABLE_VOCABULARIES, vocabFieldID);
            gen.addOrderBy(TABLE_VOCABULARIES, vocabVocabValueID);

            db.setQuery(gen.getQuery());
            debugOut("Vocab values query: \n" + db.getQuery(), 3);
            db.runQuery();

            if(db.more())
            {
                while(db.more())
                {
                    CsVocabValue vv = new CsVocabValue((CollectionServer)serverConnector.getAdministeredServer(), db.getIntegerFieldByName(vocabFieldID), db.getIntegerFieldByName(vocabVocabValueID), db.getFieldByName(vocabValue));
                    retList.addElement(vv);

                    db.next();
                }
            }

            db.close();
        } catch(Exception exc)
        {
            // After a failure the list holds whatever rows were read before it and may be empty.
            debugOut("Exception in getRecords(): " + exc);
        }
        return retList;
    }


    public DatabaseRecord getRecord(DatabaseRecord record)
    {
        debugOut("in getRecord()");
        // Stays null when no row matches the two IDs or when the query throws.
        CsVocabValue retVal = null;
        DatabaseConnector db = null;

        try
        {
            int fldID = ((CsVocabValue)record).fieldID;
            int vvID = ((CsVocabValue)record).vocabValueID;

            db = getDatabaseConnector();
            SqlQueryGenerator gen = getQueryGenerator();

            gen.addTable(TABLE_VOCABULARIES, null, "*");
            gen.appendToWhere(vocabFieldID + " = " + fldID + " AND " + vocabVocabValueID + " = " + vvID);
            db.setQuery(gen.getQuery());
            debugOut("Vocab value query: \n" + db.getQuery(), 3);
            db.runQuery();

            if(db.more())
            {
                retVal = new CsVocabValue((CollectionServer)serverConnector.getAdministeredServer(), db.getIntegerFieldByName(vocabFieldID), db.getIntegerFieldByName(vocabVocabValueID), db.getFieldByName(vocabValue));
            }

            db.close();
        } catch(Exception exc)
        {
            debugOut("Exception in getRecords(): " + exc);
        }
        return retVal;
    }

    /**
     * Names of the table this handler reads and writes, and its columns. The groups below name the
     * IRVOCABULARY, IRFIELDS and ISTABLES tables and columns that only the two sync methods use.
     */
    protected static final String TABLE_VOCABULARIES    = "IRVOCABULARIES";
    protected static final String vocabFieldID          = "FieldID";
    protected static final String vocabVocabValueID     = "VocabValueID";
    protected static final String vocabValue            = "VocabValue";

    protected static final String TABLE_VOCABULARY      = "IRVOCABULARY";
    protected static final String vocabularyVocabularyID = "VocabularyID";
    protected static final String vocabularyFieldName   = "FieldName";
    protected static final String vocabularyTableName   = "TableName";
    protected static final String vocabularyVocabValue  = "VocabValue";

    protected static final String TABLE_FIELDS          = "IRFIELDS";
    protected static final String fieldFieldID          = "FieldID";
    protected static final String fieldFieldName        = "FieldName";
    protected static final String fieldTableID          = "TableID";

    protected static final String TABLE_TABLES          = "ISTABLES";


    /**
     * Rebuilds IRVOCABULARIES from IRVOCABULARY when IRVOCABULARY has rows, joining IRFIELDS on
     * the field name to get each field ID. When IRVOCABULARY has no rows, IRVOCABULARIES is left
     * as it is.
     */
    private void syncFromOldToNew()
    {
        debugOut("in syncFromOldToNew()");
        try
        {
            DatabaseConnector db = getDatabaseConnector();
            // Ordering by FieldID keeps the values of one field next to each other before they are
            // numbered below.
            db.setQuery("SELECT F." + fieldFieldID + ", VO." + vocabularyVocabValue + " FROM " + TABLE_FIELDS + " F, " + TABLE_VOCABULARY + " VO WHERE F." + vocabularyFieldName + " = VO." + vocabularyFieldName + " ORDER BY " + vocabFieldID);
            debugOut("getOldValuesQuery query: \n" + db.getQuery(), 3);
            db.runQuery();

            Vector oldVocabValues = new Vector();
            if(db.more())
            {
                // The counter starts at 1 and is never reset, so IDs run across the whole result
                // rather than per field. Two values of field 4 and one of field 6 get IDs 1, 2 and
                // 3.
                int vvID = 1;
                while(db.more())
                {
                    CsVocabValue vv = new CsVocabValue((CollectionServer)serverConnector.getAdministeredServer(), db.getIntegerFieldByName(vocabFieldID), vvID, db.getFieldByName(vocabValue));
                    vvID++;
                    oldVocabValues.addElement(vv);

                    db.next();
                }
            }
            db.close();      //close the query before doing further processing

            if(oldVocabValues.size() > 0)
            {
                // The whole table is cleared and refilled only from the rows read above, so
                // IRVOCABULARIES ends up holding exactly those rows.
                db.setQuery("DELETE FROM " + TABLE_VOCABULARIES);
                debugOut("clearVocabTableQuery query: \n" + db.getQuery(), 3);
                db.runUpdateQuery();
                db.close();

                SqlBatchController controller = new SqlBatchController(db, 100);
                for(Enumeration vEnum = oldVocabValues.elements(); vEnum.hasMoreElements();)
                {
                    CsVocabValue vv = (CsVocabValue)vEnum.nextElement();
                    controller.postSqlCommand("INSERT INTO " + TABLE_VOCABULARIES + " (" + vocabFieldID + ", " + vocabVocabValueID + ", " + vocabValue + ") VALUES (" + vv.fieldID + ", " + vv.vocabValueID + ", "+ prepForInsertQuery(vv.value) + ")");
                }

                // Runs any posted inserts that have not yet been executed, so the last values are
                // written as well.
                controller.executeRemainingCommands();
            }
        } catch(Exception exc)
        {
            debugOut("Exception in syncFromOldToNew(): " + exc);
        }
    }

    /**
     * Rewrites IRVOCABULARY from IRVOCABULARIES, adding each value's field name and table name.
     * doInsert and doDelete call it after their change.
     */
    private void syncFromNewToOld()
    {
        debugOut("in syncFromNewToOld()");
        try
        {
            DatabaseConnector db = getDatabaseConnector();
            // These are inner joins, so a value whose field ID has no IRFIELDS row, or whose field
            // has no ISTABLES row, is not copied.
            db.setQuery("SELECT F." + fieldFieldName + ", T." + vocabularyTableName + ", VN." + vocabValue + " FROM " + TABLE_FIELDS + " F, " + TABLE_TABLES + " T, " + TABLE_VOCABULARIES + " VN WHERE F." + fieldFieldID + " = VN." + vocabFieldID + " AND T." + fieldTableID + " = F." + fieldTableID + " ORDER BY F." + fieldFieldID);
            debugOut("getNewValuesQuery query: \n" + db.getQuery(), 3);
            db.runQuery();

            Vector newVocabValues = new Vector();
            if(db.more())
            {
                while(db.more())
                {
                    newVocabValues.addElement(new OldVocabValueShell(db.getFieldByName(fieldFieldName), db.getFieldByName(vocabularyTableName), db.getFieldByName(vocabValue)));
                    db.next();
                }
            }
            db.close();

            // The old table is cleared even when the new one is empty, so a deleted last value is
            // not copied back by the next read.
            db.setQuery("DELETE FROM " + TABLE_VOCABULARY);
            debugOut("clearVocabTableQuery query: \n" + db.getQuery(), 3);
            db.runUpdateQuery();
            db.close();

            if(newVocabValues.size() > 0)
            {
                SqlBatchController controller = new SqlBatchController(db, 100);
                for(int i = 0; i < newVocabValues.size(); i++)
                {
                    OldVocabValueShell vv = (OldVocabValueShell)newVocabValues.elementAt(i);
                    // VocabularyID is the position in the list plus one, giving 1, 2, 3 in the
                    // query's FieldID order. The IDs are therefore renumbered on every rewrite.
                    controller.postSqlCommand("INSERT INTO " + TABLE_VOCABULARY + " (" + vocabularyVocabularyID + ", " + vocabularyFieldName + ", " + vocabularyTableName + ", " + vocabularyVocabValue + ") VALUES (" + (i + 1) + ", "+ prepForInsertQuery(vv.fieldName) + ", " + prepForInsertQuery(vv.tableName) + ", " + prepForInsertQuery(vv.vocabValue) + ")");
                }

                controller.executeRemainingCommands();
            }
        } catch(Exception exc)
        {
            debugOut("Exception in syncFromNewToOld(): " + exc);
        }
    }

    // Holds one row for the old vocabulary table.
    class OldVocabValueShell
    {
        protected String fieldName;
        protected String tableName;
        protected String vocabValue;
        public OldVocabValueShell(String fldNm, String tableNm, String vocVal)
        {
            fieldName = fldNm;
            tableName = tableNm;
            vocabValue = vocVal;
        }
    }
}
