package com.talrabex.insight.admin.collserver.mediacreation;

/**
 * This exception is used to indicate that a problem has occurred in
 * the processed image DB record verification after processing.
 */

public class ImageRecordCommitFailedException extends Exception {

    /**
     * Raised when processed media records fail verification; the message is kept as the exception
     * detail.
     */
    public ImageRecordCommitFailedException(String message) {
        super(message);
    }

    /**
     * The fixed text, meant for a warning dialog, does not include the detail message.
     */
    public String getWarningMessage() {
        return "Verification of the processed media database records has failed.\n" +
            "There is a discrepancy in the processed image count for sizes 0,\n" +
            "1 and 2.  Please refer to the processing log for details.";
    }

    public String getWarningTitle() {
        return "Media Record Verification Failed";
    }
}
