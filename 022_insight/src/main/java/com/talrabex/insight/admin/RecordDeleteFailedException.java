package com.talrabex.insight.admin;

/**
 * Raised when a record cannot be deleted. Unlike the commit failure, its dialog title and message
 * are fixed and do not depend on the record.
 */
public class RecordDeleteFailedException extends Exception
{
    private DatabaseRecord failedRecord = null;


  /**
    * Constructs a record delete failed exception with the failed record.
    * @param failedRecord the record that failed to be deleted.
    */
    public RecordDeleteFailedException(DatabaseRecord failedRecord)
    {
        this.failedRecord = failedRecord;
    }


    public DatabaseRecord getFailedRecord()
    {
        return failedRecord;
    }


  /**
    * Gets the warning message that should be displayed in the dialog that
    * is created after the exception is caught.
    * @return warning message
    */
    public String getWarningMessage()
    {
        
        return "Could not delete record from the database.";
    }


  /**
    * Gets the warning title that should be displayed in the dialog that
    * is created after the exception is caught.
    * @return title of warning
    */
    public String getWarningTitle()
    {
        
        return "Record Deletion Failed";
    }

}
