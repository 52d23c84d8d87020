package com.talrabex.insight.admin;

public class RecordCommitFailedException extends Exception
{
    /**
     * The record whose create or update could not be committed.
     */
    private DatabaseRecord failedRecord = null;
    /**
     * Null means a creation failed. Otherwise an update failed, and this holds the state to
     * restore. Both warning texts branch on this.
     */
    private DatabaseRecord backupRecord = null;


  /**
    * Constructs a record commit failed exception with the failed record and the record
    * to revert to.
    * @param failedRecord the record that failed to be created/updated.
    * @param backupRecord the record that failedRecord should look like
    */
    public RecordCommitFailedException(DatabaseRecord failedRecord, DatabaseRecord backupRecord)
    {
        this.failedRecord = failedRecord;
        this.backupRecord = backupRecord;
    }


    public DatabaseRecord getFailedRecord()
    {
        return failedRecord;
    }


    public DatabaseRecord getBackupRecord()
    {
        return backupRecord;
    }


  /**
    * Gets the warning message that should be displayed in the dialog that
    * is created after the exception is caught.
    * @return warning message
    */
    public String getWarningMessage()
    {
        // The dialog wording comes only from whether a backup exists, never from the failed
        // record.
        if (backupRecord == null)
            return "Could not create record in the database.";

        return "Could not update record in the database.";
    }


  /**
    * Gets the warning title that should be displayed in the dialog that
    * is created after the exception is caught.
    * @return title of warning
    */
    public String getWarningTitle()
    {
        if (backupRecord == null)
            return "Record Creation Failed";

        return "Record Update Failed";
    }

}
