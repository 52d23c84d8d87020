/*
 * Queues SQL statement strings and runs them in groups against one database connector.
 * postSqlCommand appends to the queue and calls executeBatch once the queue reaches the batch
 * size, and executeRemainingCommands flushes whatever is left. A shared stillNeeded flag, guarded
 * by its own monitor, lets another thread retire the controller: the connector closes at once if
 * no batch is running, or else at the end of the running batch. Time spent inside executeBatch
 * accumulates in execTime.
 */
package com.talrabex.insight.server.backend;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.MutableBoolean;

import java.util.Vector;

public class SqlBatchController
{
	/**
	 * With this default, the hundredth queued command triggers the first batch.
	 */
	public static final int DEFAULT_BATCH_SIZE = 100;

	//------------------------------------------------------------------------------------------------------------------
	// static methods
	//------------------------------------------------------------------------------------------------------------------

	/**
	 * Writes a message to the default debug output stream.
	 *
	 * @param s String message to output.
	 */
	public static void debugOut(String s)
	{
		debugOut(s, Debug.HIGH);
	}

	/**
	 * Writes a message to the default debug output stream with at the provided debug level.
	 *
	 * @param s String message to output.
	 * @param level The minimum debugging level to use the message.
	 */
	public static void debugOut(String s, int level)
	{
		Debug.debugOut("SqlBatchController: " + s, level);
	}

	//------------------------------------------------------------------------------------------------------------------
	// member vars
	//------------------------------------------------------------------------------------------------------------------

	protected DatabaseConnector connector = null;
	/**
	 * A zero or negative size makes every posted command run at once, since a queue of one already
	 * meets the threshold.
	 */
	protected int batchSize = 0;
	/**
	 * Counts executed batches; on the JDBC path every 500th batch closes the connector.
	 */
	protected int batchCounter = 0;
	/**
	 * End time of the previous batch, used to space batches about 10 ms apart.
	 */
	protected long lastBatchTime = 0;
	protected Vector sqlCommands = new Vector();
	protected long execTime = 0l;
	/**
	 * Volatile so that setStillNeeded, which does not hold this object's lock, sees a batch in
	 * progress and leaves the close to executeBatch.
	 */
	protected volatile boolean executingBatch = false;
	/**
	 * Serves both as the flag and as the monitor for reading and writing it.
	 */
	protected MutableBoolean stillNeeded = new MutableBoolean(true);

	//----------------------------------------------------------------------------------------------------------------------
	// CONSTRUCTOR
	//----------------------------------------------------------------------------------------------------------------------
	public SqlBatchController(DatabaseConnector connector)
	{
		this (connector, DEFAULT_BATCH_SIZE);
	}

	//----------------------------------------------------------------------------------------------------------------------
	// CONSTRUCTOR
	//----------------------------------------------------------------------------------------------------------------------
	public SqlBatchController(DatabaseConnector connector, int batchSize)
	{
		this.connector = connector;
		this.batchSize = batchSize;
	}

	//----------------------------------------------------------------------------------------------------------------------
	// METHOD
	//----------------------------------------------------------------------------------------------------------------------
	public boolean isStillNeeded()
	{
		synchronized(stillNeeded)
		{
			return stillNeeded.getValue();
		}
	}

	//----------------------------------------------------------------------------------------------------------------------
	// METHOD
	//----------------------------------------------------------------------------------------------------------------------
	public void setStillNeeded(boolean needed)
	{
		synchronized(stillNeeded)
		{
			// The isStillNeeded call below takes this same monitor again, which Java allows
			// because the lock is reentrant.
			stillNeeded.setValue(needed);

			//if it is no longer needed, and is not currently running a batch, close db connection
			if (!isStillNeeded() && !executingBatch && connector != null)
			{
				// When a batch is running, executeBatch does this close itself after it finishes.
				debugOut("Closing db connector.");
				connector.close();
			}
		}
	}

	//----------------------------------------------------------------------------------------------------------------------
	// METHOD
	//----------------------------------------------------------------------------------------------------------------------
	public synchronized void postSqlCommand(String sqlCommand)
	{
		// Commands posted after the controller is marked no longer needed are ignored, not queued.
		if (isStillNeeded())
		{
			sqlCommands.addElement(sqlCommand);

			if (sqlCommands.size() >= batchSize)
			{
				executeBatch();
			}
		}
	}

	//----------------------------------------------------------------------------------------------------------------------
	// METHOD
	//----------------------------------------------------------------------------------------------------------------------
	public void executeRemainingCommands()
	{
		// Runs even when fewer than batchSize commands are queued; with an empty queue it only
		// does the closing check and adds to execTime.
		executeBatch();
	}

	//----------------------------------------------------------------------------------------------------------------------
	// METHOD
	//----------------------------------------------------------------------------------------------------------------------
	public long getExecTime()
	{
		return execTime;
	}

	//----------------------------------------------------------------------------------------------------------------------
	// METHOD
	//----------------------------------------------------------------------------------------------------------------------
	protected synchronized void executeBatch()
	{
		long startTime = System.currentTimeMillis();

		synchronized(stillNeeded)
		{
			// Deciding under the stillNeeded monitor means a concurrent setStillNeeded either runs
			// first, so no batch starts, or runs after and sees executingBatch true, so it does
			// not close the connector mid-batch.
			executingBatch = isStillNeeded() && sqlCommands.size() > 0;
		}

		if (executingBatch)
		{
			long batchDelay = 10L;
			long lastBatchDelay = System.currentTimeMillis() - lastBatchTime;
			// The wait is the full 10 ms, not the remainder: a batch 4 ms after the last sleeps 10
			// ms, one 12 ms after does not sleep.
			if (lastBatchDelay < batchDelay)
			{
				try
				{
					Thread.sleep(batchDelay);
				}
				catch (Exception exc) {}
			}

			batchCounter++;

			//we can execute a jdbc batch
			if (connector instanceof JdbcConnector)
			{
				JdbcConnector jdbcConnector = (JdbcConnector)connector;

				jdbcConnector.setForceNewConnection(true);
				jdbcConnector.executeBatch(sqlCommands, true);

				// The queue is cleared only after the whole list has been handed to the connector
				// in one call.
				sqlCommands.removeAllElements();

				// For example, the 500th and 1000th batches close the connector, and the others
				// leave it open.
				if (batchCounter % 500 == 0)
				{
					jdbcConnector.close();
				}
			}
			//we'll have to execute each sql command individually
			else
			{
				// Other connectors get one setQuery, runUpdateQuery and close per command, so each
				// statement runs on its own.
				String query = null;

				for (int i=0; i < sqlCommands.size(); i++)
				{
					query = (String)sqlCommands.elementAt(i);

					connector.setQuery(query);
					connector.runUpdateQuery();
					connector.close();
				}

				sqlCommands.removeAllElements();
			}

			lastBatchTime = System.currentTimeMillis();
			// Cleared here so a later setStillNeeded(false) can close the connector directly.
			executingBatch = false;
		}

		//if it is no longer still in use, close db connector
		if (!isStillNeeded())
		{
			// Handles the flag being cleared while this batch ran, since setStillNeeded skipped
			// the close then.
			debugOut("Closing db connector.");
			connector.close();
		}

		// Includes any spacing sleep, so execTime measures time spent in this method, not only
		// database time.
		execTime += (System.currentTimeMillis() - startTime);
	}
}
