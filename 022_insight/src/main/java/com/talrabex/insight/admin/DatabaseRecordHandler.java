/*
 * Applies record changes to the server database through subclass hooks and checks each change by
 * reading the record back. A commit reads a backup copy, deletes, inserts, then rereads; when the
 * reread is missing or differs it puts the backup back and throws. A delete is confirmed only when
 * getRecord finds nothing afterwards. New IDs come from running the subclass ID query and letting
 * the server connector pick the first free index among the returned values.
 */
package com.talrabex.insight.admin;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.Vector;

/**
*  This is the base class to manage database record operations.
*  Subclasses provide doInsert(), doDelete(), getRecord() and the ID query;
*  commitRecord() and deleteRecord() use them to apply and verify changes.
*/
public abstract class DatabaseRecordHandler
{
    /**
     * Instance field prefixed to every debug line, so a subclass can set its own name.
     */
    public String COMPONENT_CODE = "DatabaseRecordHandler";
    public static final int DEBUG_LEVEL = 3;
    protected AdministeredServerConnector serverConnector = null;


    public DatabaseRecordHandler(AdministeredServerConnector serverConnector)
    {
        this.serverConnector = serverConnector;
    }

    /* Abstract methods for this class */
    public abstract void doInsert(DatabaseRecord record);
    public abstract void doDelete(DatabaseRecord record);
    public abstract Vector getRecords();


    /* Methods for this class */
	public Vector getRecords(int index)
	{
		return getRecords();
	}
	
    public abstract DatabaseRecord getRecord(DatabaseRecord record);

    /**
     * commitRecord rereads through this method, so a subclass can read back differently after a
     * write than getRecord does.
     */
    public DatabaseRecord getUpdatedRecord(DatabaseRecord record)
    {
        return getRecord(record);
    }


    /**
    *  This will commit record changes to the database.
    *  Delete existing record and insert new values.
    *  If the stored result doesn't match, the backup copy of the original
    *  record is reinserted and RecordCommitFailedException is thrown.
    */
    public final void commitRecord(DatabaseRecord updatedRecord) throws RecordCommitFailedException
    {
        DatabaseRecord backupRecord = null;
        DatabaseRecord currentRecord = null;

        debugOut("in commitRecord().");

        debugOut("Getting backup record.");
        // The backup has to be read before doDelete removes the stored row, since afterwards
        // getRecord has nothing to return.
        backupRecord = getRecord(updatedRecord);

        debugOut("Deleting current record.");
        doDelete(updatedRecord);
        debugOut("Inserting new record.");
        doInsert(updatedRecord);

        debugOut("Retrieving updated record.");
        currentRecord = getUpdatedRecord(updatedRecord);
        // Success needs the reread record to exist and to match the one written.
        if ((currentRecord != null) &&
            currentRecord.equalsRecord(updatedRecord)) {
            return;
        }

        if (currentRecord == null) {
            debugOut("Updated record: "+currentRecord);
        }
        else {
            debugOut("updatedRecord.equalsRecord(record): "+currentRecord.equalsRecord(updatedRecord));
        }

        // Rollback happens only when a backup existed; for a record that was new, nothing is
        // deleted or reinserted here.
        if (backupRecord != null) {
        	debugOut("Commit failed, restoring backup record.");
        	doDelete(updatedRecord);
        	doInsert(backupRecord);
        }
        else {
        	debugOut("Record could not be created.");
        }

        // The exception carries both records, and the backup may be null.
        throw new RecordCommitFailedException(updatedRecord, backupRecord);
    }


    /**
    *  This will delete a record
    */
    public final void deleteRecord(DatabaseRecord deletedRecord) throws RecordDeleteFailedException
    {
        doDelete(deletedRecord);

        // A delete counts as done only when getRecord returns null for the same record.
        if ( getRecord(deletedRecord) == null ) {
            return;
        }

        debugOut("Record could not be deleted.");
        throw new RecordDeleteFailedException(deletedRecord);
    }


    public abstract String getNextValidIDQuery();

    public String getNextValidIDQuery(int idType)
    {
        return getNextValidIDQuery();
    }

    /**
     * -1 is passed as the ID type, which the default getNextValidIDQuery(int) ignores.
     */
    public final int getNextValidID() { return getNextValidID(-1); }

    public final int getNextValidID(int idType)
    {
        DatabaseConnector databaseconnector = null;
        Vector currentRecordIDs = null;
        int validID = 0;

        debugOut("in getNextValidID()");

        try {
            databaseconnector = getDatabaseConnector();
            databaseconnector.setQuery(getNextValidIDQuery(idType));
            databaseconnector.runQuery();

            currentRecordIDs = new Vector();

            if (databaseconnector.more()) {

                while (databaseconnector.more()) {
                    // Each result row adds the integer in the CANDIDATE_INDEX_NAME column.
                    currentRecordIDs.addElement( new Integer(databaseconnector.getIntegerFieldByName(AdministeredServerConnector.CANDIDATE_INDEX_NAME)));
                    databaseconnector.next();
                }
            }

            databaseconnector.close();

            validID = serverConnector.findFirstAvailableIndex(currentRecordIDs);
        }
        catch (Exception e) {
            // Any exception is logged and the method returns 0.
            debugOut("Exception in getNextValidID(): "+e);
        }

        return validID;
    }

    public DatabaseConnector getDatabaseConnector()
    {
        return serverConnector.getDatabaseConnector();
    }

    public SqlQueryGenerator getQueryGenerator()
    {
        return serverConnector.getQueryGenerator();
    }

    public int convertToInt(boolean value)
    {
        if (value) return 1;
        else return 0;
    }

    public boolean convertToBoolean(int value)
    {
        // Only exactly 1 maps to true; 0, 2 or -1 all give false.
        if (value == 1) return true;
        else return false;
    }

    public static String escapeQuotes(String rawString)
    {
        // Doubles each single quote, so O'Brien becomes O''Brien; string concatenation turns a
        // null argument into the text null.
        return InsightUtilities.replaceSubstrings(""+rawString, "'", "''");
    }

    public static String prepForInsertQuery(String rawString)
    {
        // Wraps the escaped text in single quotes for SQL, so O'Brien becomes 'O''Brien'.
        return "'"+escapeQuotes(rawString)+"'";
    }


    /* Helper methods */
    protected void debugOut(String message, int level) { Debug.debugOut(COMPONENT_CODE+": "+message, level); }
    protected void debugOut(String message) { Debug.debugOut(COMPONENT_CODE+": "+message, DEBUG_LEVEL); }
}
