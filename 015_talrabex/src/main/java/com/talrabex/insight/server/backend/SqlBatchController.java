package com.talrabex.insight.server.backend;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.MutableBoolean;

import java.util.Vector;

/**
 * Queues SQL statements and runs them in groups of batchSize through a single connector.
 */
public class SqlBatchController
{

///////////////////////////////////////////////////////////
// Constants
///////////////////////////////////////////////////////////

	public static final int DEFAULT_BATCH_SIZE = 100; // if number of commands reaches this - we execute 

///////////////////////////////////////////////////////////
// Debug
///////////////////////////////////////////////////////////
	
	public static void debugOut(String message)
	{
		debugOut(message, 3);
	}

	public static void debugOut(String message, int level)
	{
		Debug.debugOut("SqlBatchController: " + message, level);
	}

///////////////////////////////////////////////////////////
// Fields
///////////////////////////////////////////////////////////

	protected DatabaseConnector connector = null; 
	
	protected int batchSize = 0;
	protected int batchCounter = 0;
	protected long lastBatchTime = 0;
	protected Vector sqlCommands = new Vector();
	protected long execTime = 0;
	
	protected boolean executingBatch = false; // already executing batch
	protected MutableBoolean stillNeeded = new MutableBoolean(true);
	

///////////////////////////////////////////////////////////
// Constructors
///////////////////////////////////////////////////////////

	public SqlBatchController(DatabaseConnector connector)
	{
		this(connector, DEFAULT_BATCH_SIZE);
	}
	public SqlBatchController(DatabaseConnector connector, int batchSize)
	{
		this.connector = connector;
		this.batchSize = batchSize;
	}

	
///////////////////////////////////////////////////////////
// Public methods
///////////////////////////////////////////////////////////

	/**
	 * Returns whether or not this batch controller should continue accepting new transactions to the batch or not
	 */
	public boolean isStillNeeded()
	{
		boolean b;
		// Locking on the flag object keeps reads in step with setStillNeeded.
		synchronized (stillNeeded)
		{
			b = stillNeeded.getValue();
		}
		return b;
	}
	
	/**
	 * Informs this batch controller whether or not it should continue accepting new transactions to the batch or not
	 */
	public void setStillNeeded(boolean b)
	{
		synchronized (stillNeeded)
		{
			stillNeeded.setValue(b);
			
			// The connector is closed here only when no batch is running; otherwise the close at
			// the end of executeBatch does it.
			if (!isStillNeeded() && !executingBatch && connector != null)
			{
				debugOut("Closing db connector.");
				connector.close();
			}
		}
	}
	
	/**
	 * Adds a sql statement to the batch. The batch is executed
	 * once it holds batchSize statements.
	 */
	public synchronized void postSqlCommand(String sql) 
	{
		if (isStillNeeded())
		{
			sqlCommands.addElement(sql);
			// Uses >= so a batch size of zero or less makes every posted command run at once.
			if(sqlCommands.size() >= batchSize)
			{
				executeBatch();
			}
		}
	}

	public void executeRemainingCommands()
	{
		executeBatch();
	}

	public long getExecTime()
	{
		return execTime;
	}

	///////////////////////////////////////////////////////////
	// Helper methods
	///////////////////////////////////////////////////////////

	protected synchronized void executeBatch() 
	{
		long startTime = System.currentTimeMillis();

		// Nothing runs once the controller is no longer needed, so commands still queued at that
		// point are never executed.
		if (isStillNeeded() && sqlCommands.size() > 0)
		{
			long minDiffVal = 10;
	
			// It is not worth trying to execute the batch more than
			// 100 times per second.
			long diff = System.currentTimeMillis() - lastBatchTime;
			// Sleeps the full 10 ms rather than the remaining gap, so two batches always start at
			// least 10 ms apart.
			if (diff < minDiffVal)
			{
				try
				{
					Thread.sleep(minDiffVal);
				}
				catch (Exception e)
				{
				}
			}
	
			executingBatch = true;
			batchCounter++;
			if (connector instanceof JdbcConnector)
			{
				JdbcConnector jdbcConnector = (JdbcConnector)this.connector;
				jdbcConnector.setForceNewConnection(true);
				jdbcConnector.executeBatch(sqlCommands, true);
				sqlCommands.removeAllElements();
				// Every 500th batch also closes the JDBC connector; with the forced new connection
				// set above, the next batch opens a fresh one.
				if (batchCounter % 500 == 0)
				{
					jdbcConnector.close();
				}
			}
			else
			{
				// Each statement is run and the connector closed one at a time, so nothing is
				// grouped into one round trip here.
				for (int i=0; i<sqlCommands.size(); i++)
				{
					String thisTransaction = (String)sqlCommands.elementAt(i);
					connector.setQuery(thisTransaction);
					connector.runUpdateQuery();
					connector.close();
				}
				sqlCommands.removeAllElements();
			}
			lastBatchTime = System.currentTimeMillis();
			executingBatch = false;
		}

		if (!isStillNeeded())
		{
			debugOut("Closing db connector.");
			connector.close();
		}

		// Time is accumulated across calls, including any throttling sleep and calls that had
		// nothing to run.
		execTime += (System.currentTimeMillis() - startTime);
	}


} // class SqlBatchController
