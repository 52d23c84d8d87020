package com.talrabex.insight.sdk.service.local;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of an add-records commit. {@link #getStatus()} is 3 once the commit has finished; the
 * commit result then tells how: 0 failed (unknown), 1 records in but some media failed,
 * 2 success, 3 import failed, 4 media publishing failed.
 */
public class AddRecordsTransactionResult extends Transaction.Result
{
	public static final int COMMIT_FAILED = 0;
	public static final int COMMIT_MEDIA_FAILED = 1;
	public static final int COMMIT_SUCCESS = 2;
	public static final int COMMIT_IMPORT_FAILED = 3;
	public static final int COMMIT_PUBLISH_FAILED = 4;

	/**
	 * Starts as COMMIT_FAILED, so a value read before the status reaches 3 says nothing about the
	 * commit.
	 */
	private volatile int commitResult = COMMIT_FAILED;
	private volatile String commitFailureMessage;
	private List mediaFailedRecords = new ArrayList();

	public int getCommitResult()
	{
		return commitResult;
	}

	public void setCommitResult(int commitResult)
	{
		this.commitResult = commitResult;
	}

	public String getCommitFailureMessage()
	{
		return commitFailureMessage;
	}

	public void setCommitFailureMessage(String commitFailureMessage)
	{
		this.commitFailureMessage = commitFailureMessage;
	}

	/** The records (core.dataimport.model.Record) whose media could not be processed. */
	public List getMediaFailedRecords()
	{
		// Hands back the stored list itself, so changes by the caller show in this result.
		return mediaFailedRecords;
	}

	public void setMediaFailedRecords(List mediaFailedRecords)
	{
		// Stores a copy, so later changes to the caller's list do not reach this result; null
		// becomes an empty list.
		this.mediaFailedRecords = mediaFailedRecords == null ? new ArrayList() : new ArrayList(mediaFailedRecords);
	}

	public String toString()
	{
		return "AddRecordsTransactionResult[status=" + getStatus() + ", commitResult=" + commitResult
			+ (commitFailureMessage == null ? "" : ", message=" + commitFailureMessage) + "]";
	}
}
