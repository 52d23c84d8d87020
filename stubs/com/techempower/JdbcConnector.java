package com.techempower;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Stand-in for the TechEmpower Gemini 1.x class com.techempower.JdbcConnector:
 * runs one query against a database named by a connect string (appended to the
 * JDBC URL prefix) and walks its rows.  Each connector opens its own connection
 * (there is no pool here, so every connection is a new one).
 */
public class JdbcConnector
{
	protected String connectString;
	protected String query;
	protected String jdbcURLPrefix = "";
	protected String username;
	protected String password;
	protected boolean forceNewConnection;
	protected boolean forwardOnly;

	protected Connection connection;
	protected Statement statement;
	protected ResultSet resultSet;
	protected boolean more;

	public JdbcConnector(String connectString, String query)
	{
		this.connectString = connectString;
		this.query = query;
	}

	public void setJdbcURLPrefix(String prefix)
	{
		jdbcURLPrefix = prefix;
	}

	public void setUsername(String username)
	{
		this.username = username;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public void setForceNewConnection(boolean forceNewConnection)
	{
		this.forceNewConnection = forceNewConnection;
	}

	public void setForwardOnly(boolean forwardOnly)
	{
		this.forwardOnly = forwardOnly;
	}

	/**
	 * Runs the query and stands on its first row.  A failure is printed and
	 * leaves the connector without rows.
	 */
	public void runQuery()
	{
		close();
		try
		{
			connection = DriverManager.getConnection(jdbcURLPrefix + connectString, username, password);
			statement = connection.createStatement(
				forwardOnly ? ResultSet.TYPE_FORWARD_ONLY : ResultSet.TYPE_SCROLL_INSENSITIVE,
				ResultSet.CONCUR_READ_ONLY);
			resultSet = statement.executeQuery(query);
			more = resultSet.next();
		}
		catch (SQLException sqle)
		{
			System.out.println("JdbcConnector: " + sqle + " running " + query);
			more = false;
		}
	}

	/**
	 * True while the connector stands on a row.
	 */
	public boolean more()
	{
		return more;
	}

	/**
	 * The value of the named column in the current row, or "" without one.
	 */
	public String getFieldByName(String fieldName)
	{
		if (more)
		{
			try
			{
				String value = resultSet.getString(fieldName);
				return value == null ? "" : value;
			}
			catch (SQLException sqle)
			{
				System.out.println("JdbcConnector: " + sqle);
			}
		}
		return "";
	}

	public void close()
	{
		more = false;
		try
		{
			if (resultSet != null) resultSet.close();
			if (statement != null) statement.close();
			if (connection != null) connection.close();
		}
		catch (SQLException sqle)
		{
			// Closing only.
		}
		resultSet = null;
		statement = null;
		connection = null;
	}
}
