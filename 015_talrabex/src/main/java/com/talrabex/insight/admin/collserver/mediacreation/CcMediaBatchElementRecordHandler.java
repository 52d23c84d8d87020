package com.talrabex.insight.admin.collserver.mediacreation;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.DatabaseRecordHandler;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.Vector;

/**
 *  Database operations related to batch elements in the Media Batch application.
 */
public class CcMediaBatchElementRecordHandler extends DatabaseRecordHandler
{

    /**
     *  Creates a new instance of CcMediaBatchElementRecordHandler and sets the AdministeredServerConnector to use.
     *
     *@param  serverConnector  The AdministeredServerConnector to use
     */
    public CcMediaBatchElementRecordHandler(AdministeredServerConnector serverConnector) {
        // COMPONENT_CODE is set after super() runs, so any use of it inside the parent constructor
        // still sees the parent's value.
        super(serverConnector);
        COMPONENT_CODE = "CcMediaBatchElementRH";
    }

    /**
     *  Insert the given CcMediaBatchElement into the database.
     *
     *@param  record  A CcMediaBatchElement
     *@see            CcMediaBatchElement
     */
    public void doInsert(DatabaseRecord record) {
        debugOut("in doInsert()");
        try {
            // The cast throws ClassCastException for any other record type; the catch below only
            // logs it, so nothing is inserted.
            CcMediaBatchElement batchElement = (CcMediaBatchElement) record;
            StringBuffer fieldNames = new StringBuffer();
            StringBuffer values = new StringBuffer();
            SqlQueryGenerator qeneratorUtil = getQueryGeneratorUtil();

            // build the field names and values lists
            qeneratorUtil.appendFieldAndValue(fieldNames, "BatchElementID", SqlQueryGenerator.VALUE_TYPE_NUMBER, values, batchElement.getBatchElementID() + "");
            qeneratorUtil.appendFieldAndValue(fieldNames, "BatchID", SqlQueryGenerator.VALUE_TYPE_NUMBER, values, batchElement.getBatchID() + "");
            qeneratorUtil.appendFieldAndValue(fieldNames, "ElementStatus", SqlQueryGenerator.VALUE_TYPE_NUMBER, values, batchElement.getStatus() + "");
            qeneratorUtil.appendFieldAndValue(fieldNames, "SrcFilepath", SqlQueryGenerator.VALUE_TYPE_STRING, values, batchElement.getSrcFilepath());
            qeneratorUtil.appendFieldAndValue(fieldNames, "SrcFilename", SqlQueryGenerator.VALUE_TYPE_STRING, values, batchElement.getSrcFilename());
            qeneratorUtil.appendFieldAndValue(fieldNames, "DestMediaID", SqlQueryGenerator.VALUE_TYPE_NUMBER, values, batchElement.getDestMediaID() + "");
            qeneratorUtil.appendFieldAndValue(fieldNames, "ObjectKeyFieldID", SqlQueryGenerator.VALUE_TYPE_NUMBER, values, batchElement.getObjectKeyFieldID() + "");
            qeneratorUtil.appendFieldAndValue(fieldNames, "ObjectKey", SqlQueryGenerator.VALUE_TYPE_STRING, values, batchElement.getObjectKey());
            qeneratorUtil.appendFieldAndValue(fieldNames, "ProcessedTimestamp", SqlQueryGenerator.VALUE_TYPE_STRING, values, batchElement.getProcessedTimestamp());
            qeneratorUtil.appendFieldAndValue(fieldNames, "LastPublishedTimestamp", SqlQueryGenerator.VALUE_TYPE_STRING, values, batchElement.getLastPublishedTimestamp());

            // run the insert
            DatabaseConnector dbc = getDatabaseConnector();
            // Column order follows the append calls above, and the values list is built in the
            // same calls, so names and values stay paired.
            dbc.setQuery("INSERT INTO CCMEDIABATCHELEMENTS (" + fieldNames.toString() + ")"
               + " VALUES (" + values.toString() + ")");
            debugOut("Insert media batch element query:\n" + dbc.getQuery(), Debug.HIGH);
            dbc.runUpdateQuery();
            // Any exception thrown before close() skips it, and the connector is left open.
            dbc.close();
        } catch (Exception ex) {
            // Failures are only logged; the caller cannot tell whether the row was written.
            debugOut("Exception in doInsert():\n" + InsightUtilities.getStackTrace(ex));
        }
    }

    /**
     *  Remove the given CCMediaBatchElement from the database.
     *
     *@param  record  A CcMediaBatchElement
     */
    public void doDelete(DatabaseRecord record) {
        debugOut("in doDelete()");
        try {
            CcMediaBatchElement batchElement = (CcMediaBatchElement) record;
            DatabaseConnector dbc = getDatabaseConnector();
            // Both BatchID and BatchElementID are used in the match, so an element ID is only
            // unique within its batch.
            dbc.setQuery("DELETE FROM CCMEDIABATCHELEMENTS"
               + " WHERE BatchID = " + batchElement.getBatchID()
               + " AND BatchElementID = " + batchElement.getBatchElementID());
            debugOut("Delete batch element query: \n" + dbc.getQuery(), Debug.HIGH);
            dbc.runUpdateQuery();
            dbc.close();
        } catch (Exception ex) {
            debugOut("Exception in doDelete():\n" + InsightUtilities.getStackTrace(ex));
        }
    }

    /**
     *  Remove all batch elements for the given batch from the database.
     *
     *@param  batch  A CMediaBatch
     *@see           CcMediaBatch
     */
    public void deleteBatchElements(CcMediaBatch batch) {
        debugOut("in deleteBatchElements()");
        try {
            DatabaseConnector dbc = getDatabaseConnector();
            // This removes every element row of the batch; a batch with no elements deletes
            // nothing and is not an error.
            dbc.setQuery("DELETE FROM CCMEDIABATCHELEMENTS"
               + " WHERE BatchID = " + batch.getBatchID());
            debugOut("Delete batch elements query: \n" + dbc.getQuery(), Debug.HIGH);
            dbc.runUpdateQuery();
            dbc.close();
        } catch (Exception ex) {
            debugOut("Exception in deleteBatchElements():\n" + InsightUtilities.getStackTrace(ex));
        }
    }

    /**
     *  Delete all batch elements for the given batch from the database.
     *
     *@param  batchID  A batch ID
     */
    public void clearRecords(int batchID) {

        debugOut("in clearRecords()");

        // build the query to delete entries from mediabatchelements table
        // for batch id
        String deleteElementsQuery = null;

        // This does the same delete as deleteBatchElements but takes a bare ID, and it logs only
        // the exception text, not the stack trace.
        try {
            DatabaseConnector dbc = null;
            // delete entries from mediabatchelements table
            deleteElementsQuery = "DELETE FROM CCMEDIABATCHELEMENTS"
               + " WHERE BatchID = " + batchID;
            dbc = getDatabaseConnector();
            dbc.setQuery(deleteElementsQuery);
            debugOut("deleteElementsQuery query: \n" + dbc.getQuery(), Debug.HIGH);
            dbc.runUpdateQuery();
            dbc.close();
        } catch (Exception e) {
            debugOut("Exception in clearRecords(): " + e);
        }
    }

    /**
     *  Returns an empty Vector; batch elements are loaded per batch with getRecords(CcMediaBatch).
     *
     *@return    An empty Vector
     */
    public Vector getRecords() {
        // Elements only exist per batch, so the parent's no-argument lookup always returns nothing
        // here.
        return new Vector(0);
    }

    /**
     *  Get all CcMediaBatchElement records for the given batch.
     *
     *@param  batch  A CcMediaBatch
     *@return        A Vector of CcMediaBatchElements
     *@see           CcMediaBatch
     *@see           CcMediaBatchElement
     */
    public Vector getRecords(CcMediaBatch batch) {
        debugOut("in getRecords()");
        Vector batchElements = new Vector();

        try {
            // set up query to get the elements of the given batch
            SqlQueryGenerator queryGenerator = getQueryGenerator();
            queryGenerator.addTable("CCMEDIABATCHELEMENTS", null, "*");
            queryGenerator.appendToWhere("BatchID = " + batch.getBatchID());
            // Rows are ordered by BatchElementID, so the returned list follows element ID order.
            queryGenerator.addOrderBy("CCMEDIABATCHELEMENTS", "BatchElementID");

            // get the batch elements
            DatabaseConnector dbc = getDatabaseConnector();
            dbc.setQuery(queryGenerator.getQuery());
            debugOut("Batch elements query: \n" + dbc.getQuery(), Debug.HIGH);
            dbc.runQuery();

            // read the batch elements into the result list

            while (dbc.more()) {
               // Rows are built as CcMediaSourceRecord, taking the collection and batch from the
               // argument rather than from the row, and the row's BatchID is not read.
               CcMediaSourceRecord batchElement =
               new CcMediaSourceRecord(batch.getCollection(),
                              batch,
                              dbc.getLongField("BatchElementID"),
                              dbc.getIntegerField("ElementStatus"),
                              dbc.getFieldByName("SrcFilepath"),
                              dbc.getFieldByName("SrcFilename"),
                              dbc.getLongField("DestMediaID"),
                              dbc.getIntegerField("ObjectKeyFieldID"),
                              dbc.getFieldByName("ObjectKey"),
                              dbc.getFieldByName("ProcessedTimestamp"),
                              dbc.getFieldByName("LastPublishedTimestamp"));

               batchElements.add(batchElement);
               // The cursor is advanced only after the record is added; leaving out next() would
               // loop forever on the first row.
               dbc.next();
            }

            // all done, close resources
            dbc.close();
        } catch (Exception ex) {
            // On error the exception is logged and rethrown, so a partial list is never returned.
            debugOut("Exception in getRecords():\n" + InsightUtilities.getStackTrace(ex));
            throw new RuntimeException(ex);
        }

        return batchElements;
    }

    /**
     * Gets the CcMediaBatchElement record given the database key.
     *
     * @param dbKey      A database key object for the media ID (usually of a CCMediaBatchElement)
     * @return           A CcMediaBatchElement or null if not found
     * @see              CcMediaBatchElement
     */
    public DatabaseRecord getRecord(DatabaseRecord dbKey) {
        debugOut("in getRecord()");
        CcMediaSourceRecord batchElement = null;
        try {
            // Only the batch and element IDs of the key are used; getBatch() must be non-null to
            // build the result.
            CcMediaBatchElement tmpBatchElement = (CcMediaBatchElement) dbKey;

            // set up query to find the element by batch ID and element ID
            SqlQueryGenerator queryGenerator = getQueryGenerator();
            queryGenerator.addTable("CCMEDIABATCHELEMENTS", null, "*");
            queryGenerator.appendToWhere("BatchID = " + tmpBatchElement.getBatchID());
            queryGenerator.appendToWhere("BatchElementID = " + tmpBatchElement.getBatchElementID());

            // get the batch element
            DatabaseConnector dbc = getDatabaseConnector();
            dbc.setQuery(queryGenerator.getQuery());
            debugOut("Find batch element query: \n" + dbc.getQuery(), Debug.HIGH);
            dbc.runQuery();

            // read the first match, if any
            if (dbc.more()) {
               batchElement = new CcMediaSourceRecord(tmpBatchElement.getBatch().getCollection(),
                              tmpBatchElement.getBatch(),
                              dbc.getLongField("BatchElementID"),
                              dbc.getIntegerField("ElementStatus"),
                              dbc.getField("SrcFilepath"),
                              dbc.getField("SrcFilename"),
                              dbc.getLongField("DestMediaID"),
                              dbc.getIntegerField("ObjectKeyFieldID"),
                              dbc.getField("ObjectKey"),
                              dbc.getFieldByName("ProcessedTimestamp"),
                              dbc.getFieldByName("LastPublishedTimestamp"));
            }
            dbc.close();
        } catch (Exception ex) {
            debugOut("Exception in getRecord():\n" + InsightUtilities.getStackTrace(ex));
        }
        return batchElement;
    }

    /**
     *  Gets the nextBatchElementID attribute.
     *
     *@param  batchID  A batch ID, or 0 or less to look across all batches
     *@return    The nextBatchElementID long
     */
    public long getNextBatchElementID(int batchID) {
        // The connector is fetched outside the try, so a failure there propagates instead of
        // falling back.
        DatabaseConnector dbc = getDatabaseConnector();
        try {
            long elementID = 0;
            // A batchID of 0 or less takes the maximum over all batches, which gives a table-wide
            // next ID.
            if (batchID > 0) {
                dbc.setQuery("SELECT MAX(BatchElementID) AS MaxBatchElementID FROM CCMEDIABATCHELEMENTS WHERE BatchID = " + batchID);
            } else {
                dbc.setQuery("SELECT MAX(BatchElementID) AS MaxBatchElementID FROM CCMEDIABATCHELEMENTS");
            }
            dbc.runQuery();
            debugOut("Get max BatchElementID query:\n" + dbc.getQuery());
            if (dbc.more()) {
                // MAX on an empty set returns a single null row; the result is 0 only if
                // getIntegerField maps null to 0, giving next ID 1. Reading as an integer limits
                // this to the int range even though the IDs are long.
                elementID = dbc.getIntegerField("MaxBatchElementID");
            }
            // The connector is closed both here and in finally, so close() runs twice on success.
            dbc.close();
            // Example: if the max ID is 41, the next ID is 42.
            return elementID+1;
        } catch (Exception ex) {
            debugOut("Exception in getNextBatchElementID():\n" + InsightUtilities.getStackTrace(ex));
        } finally {
            dbc.close();
        }
        // This is reached only after an exception, and falls back to the parent's ID search, which
        // uses getNextValidIDQuery.
        return getNextValidID();
    }

    /**
     *  Gets the nextValidIDQuery.
     *
     *@return    The nextValidIDQuery String
     */
    public String getNextValidIDQuery() {
        // The candidate column is aliased to the name the parent connector expects, and sorted so
        // the parent can scan IDs in order.
        return "SELECT BatchElementID AS " + AdministeredServerConnector.CANDIDATE_INDEX_NAME
           + " FROM " + "CCMEDIABATCHELEMENTS"
           + " ORDER BY BatchElementID";
    }

    /**
     *  Writes a debug message at level 2.
     *
     *@param  msg  String
     */
    public void debugOut(String msg) {
        debugOut(msg, Debug.MEDIUM);
    }

    /**
     * Every message carries the handler prefix so log lines can be traced to this class.
     */
    public void debugOut(String msg, int debugLevel) {
        Debug.debugOut("CcMediaBatchElementRH: " + msg, debugLevel);
    }

    /**
     *  Stubbed
     *
     *@param  maxID  long
     */
    public void updateMaxIDValue(long maxID) {
    }
}
