package com.talrabex.insight.server.backend;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * One pooled JDBC connection of a <code>JdbcConnectionManager</code>, with the number
 * of queries using it right now (its load) and the time it was last used.
 */
public class JdbcConnectionProfile
{
	/** The open connection, or null when it could not be opened. */
	public Connection connection = null;

	/** The manager whose pool holds this profile. */
	protected JdbcConnectionManager manager = null;

	/** Queries running on this connection right now. */
	protected int load = 0;

	/** The time of the last statement made on this connection. */
	protected long timestamp = System.currentTimeMillis();

	/**
	 * Opens the connection at <code>urlPrefix + connectString</code>; on failure
	 * <code>connection</code> stays null.
	 */
	public void establishDbConnection(String urlPrefix, String connectString, String username, String password)
	{
		try
		{
			connection = DriverManager.getConnection(urlPrefix + connectString, username, password);
			// The timestamp restarts when the connection opens, not only when a statement is made.
			timestamp = System.currentTimeMillis();
		}
		catch (SQLException sqlexc)
		{
			JdbcConnector.debugFile("SQL Exception while connecting: " + sqlexc, 3);
			// Set null again, so isClosed() reports true after a failed open.
			connection = null;
		}
	}

	public Connection getConnection()
	{
		return connection;
	}

	/**
	 * Closes the connection; the profile stays in its pool and is opened again when
	 * it is next chosen.
	 */
	public void close()
	{
		if (connection != null)
		{
			try
			{
				// connection keeps its reference after closing; isClosed() then relies on
				// Connection.isClosed().
				connection.close();
			}
			catch (SQLException sqlexc)
			{
				JdbcConnector.debugFile("Exception while closing connection: " + sqlexc, 2);
			}
		}
	}

	public boolean isClosed()
	{
		try
		{
			// A failing isClosed check counts as closed.
			return (connection == null) || connection.isClosed();
		}
		catch (SQLException sqlexc)
		{
			return true;
		}
	}

	public synchronized void incrementLoad()
	{
		load++;
	}

	public synchronized void decrementLoad()
	{
		// Never goes below zero; an unmatched decrement leaves 0.
		if (load > 0) load--;
	}

	public synchronized int getLoad()
	{
		return load;
	}

	public long getTimestamp()
	{
		return timestamp;
	}

	public void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}

	public void setManager(JdbcConnectionManager manager)
	{
		this.manager = manager;
	}
}
