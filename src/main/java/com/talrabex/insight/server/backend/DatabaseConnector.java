package com.talrabex.insight.server.backend;

import java.sql.Date;
import java.util.Collection;

/**
 * A connection to the collection database that runs one query at a time and walks
 * its rows.  <code>DatabaseConnectorGenerator</code> hands these out; the JDBC
 * implementation is <code>JdbcConnector</code>.
 *
 * @see JdbcConnector
 * @see DatabaseConnectorGenerator
 */
public interface DatabaseConnector
{
	/** Sets the user name used to sign on to the database. */
	public void setUsername(String username);

	/** Sets the password used to sign on to the database. */
	public void setPassword(String password);

	/** Sets the query that the next run uses. */
	public void setQuery(String query);

	/** Sets a query with the values of its ? placeholders; it runs as a prepared statement. */
	public void setQuery(String query, Object... parameters);

	/** Returns the query last set. */
	public String getQuery();

	/** Runs the query as a read; a database error is logged and leaves no rows. */
	public void runQuery();

	/** Runs the query as a read; a database error is thrown as a <code>JdbcConnectorError</code>. */
	public void runQuerySafe();

	/** Runs the query as an insert / update / delete; returns the rows affected or -1. */
	public int runUpdateQuery();

	/** Runs the query as an update; a database error is thrown as a <code>JdbcConnectorError</code>. */
	public int runUpdateQuerySafe();

	/** Runs the given commands as one batch; returns the update counts, or null. */
	public int[] executeBatch(Collection sqlCommands, boolean safeMode);

	/** Moves to the first row. */
	public void first();

	/** Moves to the next row. */
	public void next();

	/** Returns true while there is a current row. */
	public boolean more();

	/** Releases the result set and statement. */
	public void close();

	/**
	 * SqlQueryGenerator reads these names from a query that returns no rows, so they come from the
	 * result's metadata, not from a row.
	 */
	public String[] getFieldNames();

	public String[] getColumnTypeNames();

	/**
	 * getDataColumnLength pairs these sizes with getFieldNames by index, so both must list the
	 * columns in the same order.
	 */
	public int[] getColumnSizes();

	public String getField(String fieldName) throws Exception;

	public String getFieldByName(String fieldName) throws Exception;

	public String getStringField(String fieldName) throws Exception;

	public int getIntegerField(String fieldName) throws Exception;

	public int getIntegerField(String fieldName, int defaultInt) throws Exception;

	public int getIntegerFieldByName(String fieldName) throws Exception;

	public long getLongField(String fieldName) throws Exception;

	public boolean getBooleanField(String fieldName) throws Exception;

	public boolean getBooleanField(String fieldName, boolean defaultBoolean) throws Exception;

	/**
	 * Returns java.sql.Date, as imported, not java.util.Date.
	 */
	public Date getDateFieldByName(String fieldName) throws Exception;
}
