package com.talrabex.insight.sdk.service.local;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Work a session collects for one {@link Action} and then commits. Each transaction has an id
 * (returned by commit) and a {@link Result} whose status moves from
 * {@link Result#STATUS_PENDING} to {@link Result#STATUS_PROCESSING} to {@link Result#STATUS_DONE}.
 */
public abstract class Transaction
{
	/**
	 * One counter shared by all transactions in the JVM, starting at 1. Ids are unique within a
	 * run and start over after a restart.
	 */
	private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

	private final Action action;
	private final Result result;
	private final int transactionID;

	protected Transaction(Action action, Result result)
	{
		this.action = action;
		this.result = result;
		this.transactionID = NEXT_ID.getAndIncrement();
		// Copies the id into the result, so a holder of only the Result can tell which commit it
		// belongs to.
		result.setTransactionID(transactionID);
	}

	public Action getAction()
	{
		return action;
	}

	public Result getResult()
	{
		return result;
	}

	public int getTransactionID()
	{
		return transactionID;
	}

	/** The outcome of a transaction, filled in while it is processed. */
	public static class Result
	{
		public static final int STATUS_PENDING = 0;
		public static final int STATUS_PROCESSING = 1;
		/**
		 * DONE is 3, not 2; test completion against STATUS_DONE rather than assuming consecutive
		 * values.
		 */
		public static final int STATUS_DONE = 3;

		/**
		 * volatile, so a status written by one thread is seen by others polling it.
		 */
		private volatile int status = STATUS_PENDING;
		private int transactionID;

		public int getStatus()
		{
			return status;
		}

		public void setStatus(int status)
		{
			this.status = status;
		}

		public int getTransactionID()
		{
			return transactionID;
		}

		void setTransactionID(int transactionID)
		{
			this.transactionID = transactionID;
		}
	}
}
