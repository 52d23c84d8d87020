package com.talrabex.insight.server.backend;

import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.ObjectDimension;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * This class encapsulates JDBC/ODBC database connectivity. It should be
 * sufficiently generic that you should be able to use this class as is to
 * query almost any SQL database, as long as you have an appropriate driver
 * to access the database.<br>
 * <br>
 * A note about drivers: JDBC drivers must be loaded before this class can be
 * used. This class maintains a static vector of loaded drivers.<br>
 * <br>
 * <b><i>DefaultJdbcDriver</i></b><br>
 * The default driver for this class is the sun.jdbc.odbc.JdbcOdbcDriver that
 * comes with the JDK. The jdbcURLPrefix variable is set to "jdbc:odbc:" by
 * default.<br>
 * <br>
 * <b><i>JdbcUrlPrefix</i></b><br>
 * The driver is chosen based on the selected JdbcUrlPrefix, which is a part of
 * the driver definition used when the driver is loaded. This prefix is
 * prepended to the connectString to indicate to the Java Virtual Machine the
 * appropriate driver to use. To drive this class programatically you can use
 * the setJdbcURLPrefix() and getJdbcURLPrefix() methods. To change the
 * default value for the jdbcURLPrefix call JdbcConnector.setDefaultJdbcURLPrefix()
 * prior to instantiating the JdbcConnector object. The default prefix is set
 * to "jdbc:odbc:" when this class is loaded.<br>
 * <br>
 * <b><i>Connectivity</i></b><br>
 * Connections are pooled per username, password and connect string, up to
 * the pooling size of the driver in use. Call setForceNewConnection(true) to
 * have this instance use its own connection instead of a pooled one.<br>
 * <br>
 * This class logs all activity to a debug log file, and the code can be
 * inspected to see the breadth of callouts used.<br>
 * <br>
 * This class must be used in a typical manner. To access a database and perform
 * queries, the basic useage pattern is: <br>
 * <br>
 * <code><&#8209;&#8209;<br>
 * new JdbcConnector(connectString,query);<br>
 * runQuery();<br>
 * stuff...<br>
 * close();<br>
 * ...&#8209;&#8209;&gt;</code><br>
 * <br>
 * You can check for remaining records using more(). To iterate through
 * the records call first() and next(). You can read a particular field with
 * getField(). You can get the list of field names using getFieldNames(). Close
 * using close().
 * <br>
 * <b><i>SAMPLE USAGE</i></b><br>
 * <br>
 * To access a <b>Msql</b> SQL database:<br>
 * <br>
 * Put the msqlj.jar file into your java CLASSPATH.<br>
 * <code><&#8209;&#8209;<br>
 * JdbcConnector.loadDriver("com.imaginary.sql.msql.MsqlDriver","jdbc:msql://", false, false);<br>
 * dbc = new JdbcConnector("< Msql Hostname >/< Database >", "< Query >");<br>
 * dbc.setUsername("< username ( optional )>");<br>
 * dbc.setPassword("< password ( optional )>");<br>
 * dbc.runQuery();<br>
 * while (dbc.more())<br>
 * {<br>
 * &nbsp;&nbsp;process(dbc.getStringField("< Field Name >"));<br>
 * &nbsp;&nbsp;dbc.next();<br>
 * }<br>
 * dbc.close();&#8209;&#8209;&gt;</code><br>
 */
public class JdbcConnector implements DatabaseConnector, JdbcConnectorConstants
{
	/** Component code to use when outputting log file messages. */
	public static final String COMPONENT_CODE = "jdbc";

	/**
	 * Set this to false if you want to turn off the debugging output
	 * to system.out.  All output will be sent to the log file instead.
	 **/
	public static boolean DEBUG_ALSO_CONSOLE = true;

	/** The log file max length. */
	public static final long EXCESSIVE_FILE_SIZE = 2000000;

	/** Default name of debug file to use when outputting log messages. */
	public static final String DEFAULT_DEBUG_FILE = "c:\\temp\\JdbcConnector-debug.txt";

	/** Value used to replace nulls when doing field lookups. */
	public static final String NULL_VALUE_REPLACE = "[none]";

	/** Default driver name to use. */
	protected static final String DEFAULT_DRIVER_NAME = "sun.jdbc.odbc.JdbcOdbcDriver";
	/** Default driver URL prefix to use. */
	protected static final String DEFAULT_JDBC_PREFIX = "jdbc:odbc:";

	/** Date formatter used to format the time the message was logged. */
	protected static final SimpleDateFormat DEBUG_DATE_FORMAT = new SimpleDateFormat("HH:mm:ss");

	/** Minimum level of the messages written to the log. */
	protected static int debugLevel = 3;

	/** Vector of driver's which have been loaded by this class. */
	protected static Vector loadedDrivers = new Vector();

	/** Default value to use for the jdbcURLPrefix field. */
	protected static String defJdbcURLPrefix = DEFAULT_JDBC_PREFIX;

	/** Object used for safe access of static variables. */
	protected static Object lockObject = new Object();

	/** Has the JdbcConnector been initalized? */
	protected static boolean initialized = false;

	/**
	 * Number of queries executed from all JdbcConnector instances.
	 */
	protected static long queryNumber = 0;

	/** Name of the log file to use. */
	protected static String debugFilename = DEFAULT_DEBUG_FILE;

	/**
	 * Static table of Db connections. The table is indexed by username /
	 * password / and connect string.
	 */
	protected static Hashtable dbConnections = new Hashtable();

	/** Username to connect to the database with. */
	private String username = null;

	/**
	 * Indicates the number of rows affected by the last update query
	 * executed, or -1 if there is an error due to a problem with the
	 * query or db.
	 */
	protected int updateRowCount = -1;
	/** Password to connect to the database with. */
	private String password = null;

	/**
	 * The URL prefix specified to tell the JDBC manager the appropriate
	 * JDBC driver to use.
	 */
	protected String jdbcURLPrefix = defJdbcURLPrefix;

	/**
	 * The loaded driver matching the jdbcURLPrefix, or null if none matches.
	 */
	protected JdbcDriver driverInUse = null;

	/** Database statement used for non-prepared statements. */
	protected Statement statement = null;

	/** Holds the result set. */
	protected ResultSet resultSet = null;

	/**
	 * Flag, true if there are no more records (the last move failed or no
	 * results are available), false otherwise.
	 */
	protected boolean nextThrewException = true;

	/** Database connector is read-only. */
	protected boolean readOnly = true;
	/** Database connector is forward-only. */
	protected boolean forwardOnly = false;
	/** Query used to get information from the database. */
	protected String query = null;
	/** Connect string to use, which will be prepended with jdbcURLPrefix. */
	protected String connectString = null;

	/**
	 * The period (in ms) that jdbc connections must remain idle before it performs
	 * a trivial query before using the connection.  This is useful for JDBC
	 * drivers that drop the connection if it remains idle for too long.  If it
	 * isn't set, then this variable defaults to 0, which is to never pre-query
	 * even if the connection remains idle for an extended period of time.
	 */
	protected long jdbcConnectionValidatePeriod = 0;

	/** Holds the row count. -1 if undefined. */
	protected int rowCount = -1;

	/**
	 * Holds the row number, used for drivers that do not support the getRow()
	 * method in the JDBC specification (version 2).
	 */
	protected int rowNumber = 0;

	/**
	 * Set this to true if you don't want to use a connection pool,
	 * such as if you have only a trivial number of connections that
	 * need to run.
	 */
	protected boolean forceNewConnection = false;

	/**
	 * Holds onto the connection profile for the forcedConnection.  Set by
	 * getDbConnection().
	 */
	protected JdbcConnectionProfile forcedConnectionProfile = null;

	/**
	 * The connection used by this instance when forceNewConnection is set.
	 */
	protected Connection forcedConnection = null;

	/**
	 * Set this to true in order to get this class to log all SQL batch commands used.
	 */
	protected boolean logBatchCommands = false;

	/**
	 * Constructor for the new JDBCConnector using a specific driver prefix
	 * and a given connectString.
	 *
	 * @param jdbcPrefix the prefix for defining the driver to use.
	 * @param connectString the name of the database to connect to.
	 * @param queryText the SQL query to run.
	 * @param readOnly false if database is to be writable, true otherwise,
	 *		this is used if the driver in use supports it.
	 * @param forwardOnly true if cursor should only move forward, false
	 *		otherwise, this is used if the driver in use supports it.
	 * @param logBatchCommands Set this to true in order to get this class to
	 * 		log all SQL batch commands used.
	 */
	public JdbcConnector(String jdbcPrefix, String connectString, String queryText, boolean readOnly,
						 boolean forwardOnly, boolean logBatchCommands)
	{
		this(jdbcPrefix, connectString, 0, queryText, readOnly, forwardOnly, logBatchCommands);
	}

	/**
	 * Constructor for the new JDBCConnector using a specific driver prefix
	 * and a given connectString, as well as a query validation period,
	 * indicating the period of time jdbc connections must remain idle
	 * before it performs a trivial pre-query when it uses the connection.
	 *
	 * @param jdbcPrefix The prefix for defining the driver to use.
	 * @param connectString The name of the database to connect to.
	 * @param jdbcConnectionValidatePeriod period (in ms) of time jdbc
	 * 		connections must remain idle before it performs a trivial
	 * 		pre-query when it uses the connection.  0 means never
	 * 		pre-query.
	 * @param queryText The SQL query to run.
	 * @param readOnly false if database is to be writable, true otherwise,
	 *		this is used if the driver in use supports it.
	 * @param forwardOnly true if cursor should only move forward, false
	 *		otherwise, this is used if the driver in use supports it.
	 * @param logBatchCommands Set this to true in order to get this class to
	 * 		log all SQL batch commands used.
	 */
	public JdbcConnector(String jdbcPrefix, String connectString, long jdbcConnectionValidatePeriod,
						 String queryText, boolean readOnly, boolean forwardOnly,
						 boolean logBatchCommands)
	{
		debugFile("Constructor starting.");
		debugFile("Database connect string: " + connectString);
		debugFile("JDBC prefix: " + jdbcPrefix);
		debugFile("Query: " + queryText);

		setReadOnly(readOnly);
		setForwardOnly(forwardOnly);
		this.connectString =  connectString;
		this.jdbcConnectionValidatePeriod = jdbcConnectionValidatePeriod;
		// A null query stays null; otherwise surrounding whitespace and one trailing semicolon are
		// removed, since some drivers reject statements that end in ";".
		query = stripSemiColon(queryText);
		this.logBatchCommands = logBatchCommands;

		// The check happens outside the lock, so two first constructions can both try to load the
		// default driver; loadDriver skips a class name that is already loaded.
		if (!initialized)
		{
			synchronized (lockObject)
			{
				// Load the default driver on startup.
				loadDriver(DEFAULT_DRIVER_NAME, DEFAULT_JDBC_PREFIX, false, false);
			}
		}
		// The prefix is matched against drivers that are already loaded, so it is selected only
		// after the default driver has been loaded above.
		setJdbcURLPrefix(jdbcPrefix);
		debugFile("Constructor finished.");
	}

	/**
	 * Constructor for the new JDBCConnector using a specific driver prefix
	 * and a given connectString.
	 *
	 * @param jdbcPrefix the prefix for defining the driver to use.
	 * @param connectString the name of the database to connect to.
	 * @param queryText the SQL query to run.
	 * @param readOnly false if database is to be writable, true otherwise,
	 *		this is used if the driver in use supports it.
	 * @param forwardOnly true if cursor should only move forward, false
	 *		otherwise, this is used if the driver in use supports it.
	 */
	public JdbcConnector(String jdbcPrefix, String connectString, String queryText, boolean readOnly,
						 boolean forwardOnly)
	{
		this(jdbcPrefix, connectString, queryText, readOnly, forwardOnly, false);
	}

	/**
	 * Constructor for the new JDBCConnector using a specific driver prefix
	 * and a given connectString.
	 *
	 * @param jdbcPrefix the prefix for defining the driver to use.
	 * @param connectString the name of the database to connect to.
	 * @param queryText the SQL query to run, which is set as read-only and
	 *		not forward-only by default if the driver supports these settings.
	 */
	public JdbcConnector(String jdbcPrefix, String connectString, String queryText)
	{
		this(jdbcPrefix, connectString, queryText, true, false);
	}

	/**
	 * Constructor for the new JDBCConnector using the default driver prefix
	 * and a given connectString.
	 *
	 * @param connectString the name of the database to connect to.
	 * @param queryText the SQL query to run
	 * @param readOnly flag, if set the JDBC object will be defined to be
	 *		read-only if the driver being used supports it, if unset,
	 *		the JDBC object will be created as writable if the driver
	 *		being used supports it.
	 * @param forwardOnly flag, if set the JDBC result set will be defined to
	 *		be forward-only (e.g. calls to first() and moveAbsolute() will
	 *		be no-ops) if the driver being used supports it, if unset,
	 *		the JDBC result set will be forward and backward if the driver
	 *		being used supports it.
	 */
	public JdbcConnector(String connectString, String queryText, boolean readOnly, boolean forwardOnly)
	{
		this(defJdbcURLPrefix, connectString, queryText, readOnly, forwardOnly);
	}

	/**
	 * Constructor for the new JDBCConnector using the default driver prefix
	 * and a given connectString. The result set will not be forward-only.
	 *
	 * @param connectString the name of the database to connect to.
	 * @param queryText the SQL query to run
	 */
	public JdbcConnector(String connectString, String queryText)
	{
		this(defJdbcURLPrefix, connectString, queryText, true, false);
	}

	/**
	 * Constructor for the new JDBCConnector using the default driver prefix
	 * and a given connectString with an empty query.
	 *
	 * @param connectString the name of the database to connect to.
	 */
	public JdbcConnector(String connectString)
	{
		this(defJdbcURLPrefix, connectString, "", true, false);
	}

	/** Finalize closes down the JDBC Connection. */
	public void finalize()
	{
		// Relies on garbage collection to release the forced connection if close() was never
		// called.
		close();
	}

	/**
	 * Set the username to connect to the database with.
	 *
	 * @param username		Username to connect to the database with.
	 */
	public void setUsername(String username)
	{
		this.username = username;
	}

	/**
	 * Set the password to connect to the database with.
	 *
	 * @param password		Password to connect to the database with.
	 */
	public void setPassword(String password)
	{
		this.password = password;
	}

	/**
	 * Given a string, trim it and strip the trailing semicolon.
	 *
	 * @param src Source string
	 * @return Given string, trimmed and sans the rightmost semicolon.
	 */
	public String stripSemiColon(String src)
	{
		if (src == null)
		{
			return null;
		}
		src = src.trim();
		// Only one trailing semicolon is removed: "a;;" becomes "a;".
		if (src.endsWith(";"))
		{
			src = src.substring(0, src.length() - 1);
		}
		return src;
	}

	/**
	 * Sets the query string used to extract information from the database.
	 *
	 * @param queryText SQL query text to execute.
	 */
	public void setQuery(String queryText)
	{
		// The previous result set and statement are released, but a forced connection stays open
		// for the next query.
		close(false);
		query = stripSemiColon(queryText);
		debugFile("setQuery: " + query);
		// Set to true so more() reports no rows until the new query is run.
		nextThrewException = true;
		// Resetting the row counter needs driverInUse, so setQuery throws NullPointerException
		// when no driver matched the prefix.
		if (!driverInUse.supportsGetRow)
		{
			rowNumber = 0;
		}
	}

	/**
	 * Gets the query string used to extract information from the database.
	 *
	 * @return The query string used to extract information from the database.
	 */
	public String getQuery()
	{
		return query;
	}

	/**
	 * Sets the read only flag for the query connectivity. If set to true,
	 * the connection made to the database will be declared as read only if
	 * the underlying driver and db support this.
	 *
	 * @param bReadOnly The value to set the readOnly flag to.
	 */
	public void setReadOnly(boolean bReadOnly)
	{
		readOnly = bReadOnly;
	}

	/**
	 * Returns the readOnly flag for query connectivity. If set to true,
	 * the connection was made to the database declared as read only if
	 * the underlying driver and db support this.
	 *
	 * @return The readOnly flag for the query.
	 */
	public boolean getReadOnly()
	{
		return readOnly;
	}

	/**
	 * Sets the forceNewConnection flag.
	 *
	 * @param forceNewConnection Set to true to force a new connection
	 * 	on execution of the next query.  This means that this query
	 * 	will not share its connection with any other currently
	 * 	existing query.
	 */
	public void setForceNewConnection(boolean forceNewConnection)
	{
		this.forceNewConnection = forceNewConnection;
	}

	/** Gets the forceNewConnection flag. */
	public boolean getForceNewConnection()
	{
		return forceNewConnection;
	}

	/**
	 * Sets the force forward-only flag for query connectivity. If set to
	 * true, the database cursor will be set to strictly forward-moving.
	 *
	 * @param bForwardOnly The value to set the forwardOnly flag to.
	 */
	public void setForwardOnly(boolean bForwardOnly)
	{
		forwardOnly = bForwardOnly;
	}

	/**
	 * Returns the forward-only flag for query connectivity.
	 *
	 * @return The forwardOnly flag for the query.
	 */
	public boolean getForwardOnly()
	{
		return forwardOnly;
	}

	/**
	 * Move to first record. If drivers do not support it then log the call and
	 * ignore the request. Note, this is a no-op if the query is forward-only.
	 */
	public void first()
	{
		if (forwardOnly)
		{
			debugFile("call to first on a forward-only query.");
			return;
		}

		try
		{
			nextThrewException = !(resultSet.first());
			if (!driverInUse.supportsGetRow)
			{
				rowNumber = 1;
			}
		}
		catch (Exception e)
		{
			debugFile("Exception on first():\n" + InsightUtilities.getStackTrace(e), 2);
			nextThrewException = true;
		}
	}

	/** Move to next record. */
	public void next()
	{
		try
		{
			nextThrewException = !(resultSet.next());
			// The manual row counter is kept only for drivers without getRow(), and it still
			// advances on the move that runs past the last row.
			if (!driverInUse.supportsGetRow)
			{
				rowNumber++;
			}
		}
		catch (Exception e)
		{
			debugFile("Exception on next():\n" + InsightUtilities.getStackTrace(e), 2);
			nextThrewException = true;
		}
	}

	/** Are there more records? */
	public boolean more()
	{
		return (!nextThrewException);
	}

	/**
	 * Move to absolute position. Zero is first record. If drivers do not
	 * support moving to an absolute position, the first() and next()
	 * methods will be used. Note, this is a no-op if the query is
	 * forward-only.
	 *
	 * @param rowNumber Move to this row number on the returned query results.
	 */
	 public void moveAbsolute(int rowNumber)
	 {
	 	if (forwardOnly)
	 	{
	 		debugFile("call to moveAbsolute on a forward-only query.");
	 		return;
	 	}
		try
		{
			if (driverInUse.supportsAbsolute)
			{
				// JDBC rows are 1-based while this method is 0-based; for example, rowNumber 0
				// becomes absolute(1).
				resultSet.absolute(rowNumber + 1);
				if (!driverInUse.supportsGetRow)
				{
					this.rowNumber = rowNumber + 1;
				}
			}
			else
			{
				first();
				// This fallback scans forward from the first row one step at a time, so the cost
				// grows linearly with the target row; it stops early if the results run out.
				while ( ( (getRowNumber()) < (rowNumber + 1)) && more())
				{
					next();
				}
			}
		}
		catch (Exception e)
		{
			debugFile("Exception while moving to absolute position " + rowNumber + ": " + e, 2);
		}
	}

	/** Returns the row number under the resultset cursor. */
	public int getRowNumber()
	{
		try
		{
			if (driverInUse.supportsGetRow)
			{
				return resultSet.getRow();
			}
			else
			{
				return rowNumber;
			}
		}
		catch (Exception e)
		{
			debugFile("Exception while getting row number: " + e, 2);
		}

		return 0;
	}

	/** Returns the column type names for the current result set. */
	public String[] getColumnTypeNames()
	{
		String columnNames[] = null;
		try
		{
			ResultSetMetaData metaData = resultSet.getMetaData();
			int columnCount = metaData.getColumnCount();
			columnNames = new String[columnCount];
			for (int i = 1; i < columnCount + 1; i++)
			{
				columnNames[i - 1] = metaData.getColumnTypeName(i);
			}
		}
		catch (Exception e)
		{
			debugFile("Exception while gathering column type names: " + e, 2);
			columnNames = new String[0];
		}
		return columnNames;
	}

	/** Returns the column display sizes for the current result set. */
	public int[] getColumnSizes()
	{
		int colSizes[] = null;

		try
		{
			ResultSetMetaData metaData = resultSet.getMetaData();
			int colCount = metaData.getColumnCount();
			colSizes = new int[colCount];
			for (int i = 1; i < colCount + 1; i++)
			{
				colSizes[i - 1] = metaData.getColumnDisplaySize(i);
			}
		}
		catch (Exception e)
		{
			debugFile("Exception while gathering column sizes: " + e, 2);
			colSizes = new int[0];
		}

		return colSizes;
	}

	/** Returns the column names for the current result set. */
	public String[] getFieldNames()
	{
		String fieldNames[] = null;
		try
		{
			ResultSetMetaData metaData = resultSet.getMetaData();
			int columnCount = metaData.getColumnCount();
			fieldNames = new String[columnCount];
			for (int i = 1; i < columnCount + 1; i++)
			{
				fieldNames[i - 1] = metaData.getColumnName(i);
			}
		}
		catch (Exception e)
		{
			debugFile("Exception while gathering field names: " + e, 2);
			fieldNames = new String[0];
		}

		return fieldNames;
	}

	/** Returns the SQL column types for the current result set. */
	public int[] getFieldTypes()
	{
		int types[] = null;
		try
		{
			ResultSetMetaData metaData = resultSet.getMetaData();
			int columnCount = metaData.getColumnCount();
			types = new int[columnCount];
			for (int i = 1; i < columnCount + 1; i++)
			{
				types[i - 1] = metaData.getColumnType(i);
			}
		}
		catch (Exception e)
		{
			debugFile("Exception while gathering field names: " + e, 2);
			types = new int[0];
		}

		return types;
	}

	/**
	 * Returns the field content.
	 *
	 * This function is an alias of getFieldByName(String)
	 */
	public String getStringField(String fieldName)
		throws Exception
	{
		return getFieldByName(fieldName);
	}

	/** Returns the field content. */
	public String getFieldByName(String fieldName)
		throws Exception
	{
		try
		{
			return resultSet.getString(fieldName);
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	/**
	 * Returns the field content as a string. If the field contains a null,
	 * NULL_VALUE_REPLACE will be returned instead.
	 *
	 * @param fieldName Name of the field to lookup.
	 */
	public String getField(String fieldName)
		throws Exception
	{
		String strVal = getFieldByName(fieldName);
		if (strVal != null)
		{
			return strVal;
		}
		else
		{
			return NULL_VALUE_REPLACE;
		}
	}

	/**
	 * Returns the field content as an integer.
	 *
	 * This function is an alias of getIntegerField(String);
	 */
	public int getIntegerFieldByName(String fieldName)
		throws Exception
	{
		return getIntegerField(fieldName);
	}

	/**
	 * Returns the field content as an integer.
	 *
	 * This function is an alias of getIntegerField(String, 0);
	 */
	public int getIntegerField(String fieldName)
		throws Exception
	{
		return getIntegerField(fieldName, 0);
	}

	/** Returns the field content as an integer, or defaultValue if it can not be parsed. */
	public int getIntegerField(String fieldName, int defaultValue)
		throws Exception
	{
		int result = defaultValue;
		String resultStr = null;
		try
		{
			resultStr = resultSet.getString(fieldName);
			// The value is parsed as a float and then truncated toward zero, so "12.9" becomes 12.
			// A null or unparsable value keeps defaultValue; only non-empty failures are logged.
			result =  (int) ObjectDimension.parseFloat(resultStr);
		}
		catch (NumberFormatException e)
		{
			//Only log the exception if the field is more than 0 characters.
			if (resultStr != null && !resultStr.equals(""))
			{
				debugFile("Exception getting integer value for " + fieldName + ": " + e);
			}
		}
		catch (Exception e)
		{
			throw e;
		}

		return result;
	}

	/**
	 * Returns the field date, null if the field is SQL NULL.
	 *
	 * This function is an alias of getDateField(String).
	 */
	public java.sql.Date getDateFieldByName(String fieldName)
		throws Exception
	{
		return getDateField(fieldName);
	}

	/**
	 * Returns the field date, null if the field is SQL NULL.
	 *
	 * This function is an alias of getDateField(String, null).
	 */
	public java.sql.Date getDateField(String fieldName)
		throws Exception
	{
		return getDateField(fieldName, null);
	}

	/** Returns the field date; defaultValue is not used. */
	public java.sql.Date getDateField(String fieldName, java.sql.Date defaultValue)
		throws Exception
	{
		java.sql.Date result = null;
		try
		{
			// The default is unused, so SQL NULL always comes back as null.
			result = resultSet.getDate(fieldName);
		}
		catch (Exception e)
		{
			throw e;
		}

		return result;
	}

	/**
	 * Returns the field content as a boolean.
	 *
	 * This function is an alias of getBooleanField(String, false);
	 */
	public boolean getBooleanField(String fieldName)
		throws Exception
	{
		return getBooleanField(fieldName, false);
	}

	/**
	 * Returns the field content as a boolean: true if the field holds the
	 * byte value 1.
	 */
	public boolean getBooleanField(String fieldName, boolean defaultValue)
		throws Exception
	{
		byte value = getByteField(fieldName, defaultValue ? (byte) 1 : (byte) 0);
		// Any value other than exactly 1, including "true" or 2, reads as false.
		return value == 1;
	}

	/**
	 * Returns the field content as a float.
	 *
	 * This function is an alias of getFloatField(String, 0.0F);
	 */
	public float getFloatField(String fieldName)
		throws Exception
	{
		return getFloatField(fieldName, 0.0F);
	}

	/** Returns the field content as a float. */
	public float getFloatField(String fieldName, float defaultValue)
		throws Exception
	{
		float result = defaultValue;
		String temp = null;
		try
		{
			// getField returns "[none]" for SQL NULL, and that fails to parse, so a NULL column
			// yields defaultValue.
			temp = getField(fieldName);
			result = ObjectDimension.parseFloat(temp);
		}
		catch (NumberFormatException e) { }

		return result;
	}

	/**
	 * Returns the field content as a double.
	 *
	 * This function is an alias of getDoubleField(String, 0.0);
	 */
	public double getDoubleField(String fieldName)
		throws Exception
	{
		return getDoubleField(fieldName, 0.0);
	}

	/** Returns the field content as a double. */
	public double getDoubleField(String fieldName, double defaultValue)
		throws Exception
	{
		double result = defaultValue;
		String temp = null;
		try
		{
			temp = getField(fieldName);
			result = ObjectDimension.parseDouble(temp);
		}
		catch (NumberFormatException e) { }

		return result;
	}

	/**
	 * Returns the field content as a byte.
	 *
	 * This function is an alias of getByteField(String, (byte)0);
	 */
	public byte getByteField(String fieldName)
		throws Exception
	{
		return getByteField(fieldName, (byte) 0);
	}

	/** Returns the field content as a byte. */
	public byte getByteField(String fieldName, byte defaultValue)
		throws Exception
	{
		byte result = defaultValue;
		String temp = null;
		try
		{
			temp = getField(fieldName);
			// Values outside -128 to 127 fail to parse and return the default.
			result = Byte.parseByte(temp);
		}
		catch (NumberFormatException e) { }

		return result;
	}

	/**
	 * Returns the field content as a short.
	 *
	 * This function is an alias of getShortField(String, (short)0);
	 */
	public short getShortField(String fieldName)
		throws Exception
	{
		return getShortField(fieldName, (short) 0);
	}

	/** Returns the field content as a short. */
	public short getShortField(String fieldName, short defaultValue)
		throws Exception
	{
		short result = defaultValue;
		String temp = null;
		try
		{
			temp = getField(fieldName);
			result = Short.parseShort(temp);
		}
		catch (NumberFormatException e) { }

		return result;
	}

	/**
	 * Returns the field content as a long.
	 *
	 * This function is an alias of getLongField(String, (long)0);
	 */
	public long getLongField(String fieldName)
		throws Exception
	{
		return getLongField(fieldName, 0);
	}

	/** Returns the field content as a long. */
	public long getLongField(String fieldName, long defaultValue)
		throws Exception
	{
		long result = defaultValue;
		String temp = null;
		try
		{
			temp = getField(fieldName);
			result = Long.parseLong(temp);
		}
		catch (NumberFormatException e) { }

		return result;
	}

	/** Return the number of rows. */
	public int getRowCount()
	{
		// The count is computed once per query; runQuery() resets it to -1 so the next call counts
		// again.
		if (resultSet != null)
		{
			if (rowCount > -1)
			{
				return rowCount;
			}

			rowCount = 0;

			// Count the rows.
			first();
			while (more())
			{
				rowCount++;
				next();
			}

			// Move back to first row.
			first();
			return rowCount;
		}
		else
		{
			return 0;
		}
	}

	/** Close the connection and clean up. */
	public void close()
	{
		close(true);
	}

	/** Close the result set and statement, and optionally the forced connection. */
	public void close(boolean closeForcedConnection)
	{
		if (resultSet != null)
		{
			try
			{
				resultSet.close();
			}
			catch (Exception e)
			{
				debugFile("Exception while closing result set: " + e, 2);
			}
			resultSet = null;
		}
		if (statement != null)
		{
			try
			{
				statement.close();
			}
			catch (Exception e)
			{
				debugFile("Exception while closing statement: " + e, 2);
			}
			statement = null;
		}

		// Pooled connections are never closed here; only the instance's own forced connection is,
		// and only when asked.
		if (closeForcedConnection && forcedConnection != null)
		{
			try
			{
				forcedConnection.close();
			}
			catch (Exception e)
			{
				debugFile("Exception while closing forced connection: " + e, 2);
			}
			forcedConnection = null;
			forcedConnectionProfile = null;
		}
	}

	/**
	 * Runs a query that is used to perform non-select SQL operations such
	 * as UPDATEs and INSERTs. Errors are logged, not thrown.
	 *
	 * @return An integer indicating the number of rows updated
	 *    by the last call to run update query.  A value of -1 is
	 *    returned if there was an error in running the update
	 *	query.
	 */
	public int runUpdateQuery()
	{
		return runUpdateQuery(false);
	}

	/**
	 * Runs a query that is used to perform non-select SQL operations such
	 * as UPDATEs and INSERTs, throwing a JdbcConnectorError on failure.
	 */
	public int runUpdateQuerySafe()
	{
		return runUpdateQuery(true);
	}

	/**
	 * Runs a query that is used to perform non-select SQL operations such
	 * as UPDATEs and INSERTs.
	 *
	 * @param safe Pass in <b>true</b> if failures should throw a
	 * <br> JdbcConnectorError instead of returning -1.
	 *
	 * @return An integer indicating the number of rows updated
	 *    by the last call to run update query.  A value of -1 is
	 *    returned if there was an error in running the update
	 *	query.
	 */
	public int runUpdateQuery(boolean safe)
	{
		close(false);
		queryNumber++;
		rowCount = -1;
		JdbcConnectionProfile dbConnectionToUse = getDbConnection(connectString, username, password);
		if (dbConnectionToUse != null)
		{
			dbConnectionToUse.incrementLoad();
			debugFile("Creating the statement.");
			if (!safe)
			{
				try
				{
					generateStatement(dbConnectionToUse, true);
					debugFile("Statement created.");
				}
				catch (SQLException e)
				{
					debugFile("SQL Exception while creating statement: " + e, 2);
					dbConnectionToUse.close();
					return -1;
				}
				try
				{
					// The non-safe branch also calls doUpdateSafe so that a failure is caught here
					// and reported as -1.
					updateRowCount = doUpdateSafe (statement);
				}
				catch (SQLException e)
				{
					debugFile("SQL Exception while running query: " + e, 2);
					return -1;
				}
				finally
				{
					// Unlike the select path, an update releases its load in finally, after both
					// success and failure.
					dbConnectionToUse.decrementLoad();
				}
			}
			else
			{
				try
				{
					generateStatement(dbConnectionToUse, true);
					debugFile("Statement created.");
				}
				catch (SQLException e)
				{
					debugFile("SQL Exception while creating statement: " + e, 2);
					dbConnectionToUse.close();

					throw new JdbcConnectorError("Creation of statement failed.", e);
				}
				try
				{
					updateRowCount = doUpdateSafe (statement);
				}
				catch (SQLException e)
				{
					debugFile("SQL Exception while running query: " + e, 2);

					throw new JdbcConnectorError("runUpdateQuery failed.", e);
				}
				finally
				{
					dbConnectionToUse.decrementLoad();
				}
			}
		}
		else
		{
			debugFile("No valid connection available, aborting query.", 3);
			updateRowCount = -1;
		}
		debugFile("Returning from runUpdateQuery.");
		// When no connection is available this returns -1.
		return updateRowCount;
	}

	/**
	 * Executes the query as an update and returns the update count, or -1
	 * on error. This is just doUpdateSafe without the throws SQLException.
	 */
	protected int doUpdate (Statement statementToUse)
	{
		// Try to run the query.
		try
		{
			statementToUse.execute(query);
			return statementToUse.getUpdateCount();
		}

		// Catch the exception.
		catch ( SQLException e )
		{
			debugFile("SQLException in doUpdate: " + e);
			return -1;
		}
	}

	/**
	 * Executes the query as an update and returns the update count.
	 * SQL exceptions are logged and rethrown.
	 */
	protected int doUpdateSafe (Statement statementToUse)
	throws SQLException
	{
		// Try to run the query.
		try
		{
			statementToUse.execute(query);
			return statementToUse.getUpdateCount();
		}

		// Catch the exception.
		catch ( SQLException e )
		{
			debugFile("SQLException in doUpdateSafe: " + e);
			throw e;
		}
	}

	/**
	 * Runs a query and generate a result set, used to perform select SQL
	 * commands. Failures throw a JdbcConnectorError.
	 */
	public void runQuerySafe()
	{
		runQuery (true);
	}
		

	/**
	 * Runs a query and generate a result set, used to perform select SQL
	 * commands. Failures are logged, not thrown.
	 */
	public void runQuery()
	{
		runQuery (false);
	}

	/**
	 * Runs a query and generate a result set, used to perform select SQL
	 * commands.
	 *
	 * @param safe Pass in <b>true</b> if failures should throw a
	 * <br> JdbcConnectorError instead of only being logged.
	 */
	public void runQuery(boolean safe)
	{
		close(false);
		queryNumber++;
		rowCount = -1;
		JdbcConnectionProfile dbConnectionToUse = getDbConnection(connectString, username, password);
		if (dbConnectionToUse != null)
		{
			dbConnectionToUse.incrementLoad();
			if (safe)
			{
				try
				{
					generateStatement(dbConnectionToUse, false);
				}
				catch (SQLException e)
				{
					debugFile("SQL Exception while creating statement: " + e, 3);
					// When statement creation fails, the profile is closed rather than its load
					// decremented; a closed pooled profile is reopened by getDbConnection() the
					// next time it is picked.
					dbConnectionToUse.close();
					throw new JdbcConnectorError("Creation of statement failed.", e);
				}
				try
				{
					generateResults(statement);
				}
				catch (SQLException e)
				{
					// The load is released only when execution fails. On success it stays raised
					// after the query returns, while the result set is still being read.
					dbConnectionToUse.decrementLoad();
					debugFile("SQL Exception while running query: " + e, 3);
					throw new JdbcConnectorError("runQuery failed.", e);
				}
			}
			else
			{
				boolean creationFailed = false;
				try
				{
					generateStatement(dbConnectionToUse, false);
				}
				catch (SQLException e)
				{
					dbConnectionToUse.close();
					debugFile("SQL Exception while creating statement: " + e, 3);
					creationFailed = true;
				}
				if (!creationFailed)
				{
					try
					{
						generateResults(statement);
					}
					catch (SQLException e)
					{
						dbConnectionToUse.decrementLoad();
						// Only a peer reset closes the pooled connection; the substring omits the
						// leading letter so both "Connection" and "connection" match. Other errors
						// leave the connection open for reuse.
						if(e.toString().indexOf("onnection reset by peer") >= 0)
						{
							dbConnectionToUse.close();
							debugFile("SQL Exception while running query: " + e, 3);
						}
						else
						{
							debugFile("SQL Exception while running query: " + e, 2);
						}
					}
				}
			}
		}
		else
		{
			debugFile("No valid connection available, aborting query.", 3);
		}
		debugFile("Returning from runQuery.");
	}

	/**
	 * Execute a batch of commands. The query set by setQuery() is not used.
	 * Failures are logged, not thrown.
	 *
	 * @param batchCommands A collection of SQL commands (insert, delete,
	 * <br>  alter, etc) to be executed in batch in accordance with the
	 * <br>  JDBC specification.
	 *
	 * @return  An array of integers indicating the number of rows
	 * <br>	updated by each statement in the executed batch, or null
	 * <br>	if the batch could not be run.
	 */
	public int[] executeBatch(Collection batchCommands)
	{
		return executeBatch(batchCommands, false);
	}

	/**
	 * Execute a batch of commands. The query set by setQuery() is not used.
	 *
	 * @param batchCommands  A collection of SQL commands (insert, delete,
	 * <br>  alter, etc) to be executed in batch in accordance with the
	 * <br>  JDBC specification.
	 * @param safe			Set this to true if failures should throw a
	 * <br>  JdbcConnectorError instead of only being logged.
	 *
	 * @return  An array of integers indicating the number of rows
	 * <br>	updated by each statement in the executed batch, or null
	 * <br>	if the batch could not be run.
	 */
	public int[] executeBatch(Collection batchCommands, boolean safe)
	{
		int[] retArr = null;
		// This checks driverInUse before anything else, so it throws NullPointerException when no
		// loaded driver matches the prefix.
		if (driverInUse.jdbc1)
		{
			debugFile("executeBatch cannot run with a JDBC 1.x driver.");
		}
		else if(batchCommands == null || batchCommands.isEmpty())
		{
			debugFile("executeBatch: No batch commands defined.");
		}
		else
		{
			// The previous result set is closed before the batch runs, because the new statement
			// replaces the shared statement field.
			close(false);
			queryNumber++;
			JdbcConnectionProfile dbConnectionToUse = getDbConnection(connectString, username, password);
			if (dbConnectionToUse != null)
			{
				dbConnectionToUse.incrementLoad();
				if (safe)
				{
					try
					{
						generateStatement(dbConnectionToUse, false);
					}
					catch (SQLException e)
					{
						debugFile("SQL Exception while creating statement: " + e, 3);
						dbConnectionToUse.close();
						throw new JdbcConnectorError("Creation of statement failed.", e);
					}
					try
					{
						if (logBatchCommands)
						{
							debugFile("SQL batch commands: ");
						}

						for (Iterator i = batchCommands.iterator(); i.hasNext(); )
						{
							// Each element must be a String; any other type throws
							// ClassCastException, which the SQLException handler does not catch.
							String batchText = (String) i.next();
							if (logBatchCommands)
							{
								debugFile(" " + batchText);
							}
							statement.addBatch(batchText);
						}
						retArr = statement.executeBatch();
						// The batch is cleared only after a successful run; on failure the batch
						// entries stay on the statement until close.
						statement.clearBatch();
					}
					catch (SQLException e)
					{
						dbConnectionToUse.decrementLoad();
						debugFile("SQL Exception while running query: " + e, 3);
						throw new JdbcConnectorError("executeBatch failed.", e);
					}
				}
				else
				{
					boolean creationFailed = false;
					try
					{
						generateStatement(dbConnectionToUse, false);
					}
					catch (SQLException e)
					{
						dbConnectionToUse.close();
						debugFile("SQL Exception while creating statement: " + e, 3);
						creationFailed = true;
					}
					if (!creationFailed)
					{
						try
						{
							if (logBatchCommands)
							{
								debugFile("SQL batch commands: ");
							}

							for (Iterator i = batchCommands.iterator(); i.hasNext(); )
							{
								String batchText = (String) i.next();
								if (logBatchCommands)
								{
									debugFile(" " + batchText);
								}
								statement.addBatch(batchText);
							}
							retArr = statement.executeBatch();
							statement.clearBatch();
						}
						catch (SQLException e)
						{
							dbConnectionToUse.decrementLoad();
							if(e.toString().indexOf("onnection reset by peer") >= 0)
							{
								dbConnectionToUse.close();
								debugFile("SQL Exception while running query: " + e, 3);
							}
							else
							{
								debugFile("SQL Exception while running query: " + e, 2);
							}
						}
					}
				}
			}
		}
		return retArr;
	}




	/**
	 * Sets the JDBC URL prefix to use with this connection, and selects the
	 * loaded driver registered for that prefix.
	 *
	 * @param jdbcURLPrefix Prefix to use for the connection string.
	 */
	public void setJdbcURLPrefix(String jdbcURLPrefix)
	{
		this.jdbcURLPrefix = jdbcURLPrefix;

		driverInUse = null;
		// Find the loaded driver registered for this prefix.
		for (int i = 0; i < loadedDrivers.size(); i++)
		{
			JdbcDriver jdbcDriver = ( (JdbcDriver) loadedDrivers.elementAt(i));
			// The first loaded driver with an exactly equal prefix wins, and a null prefix throws
			// NullPointerException here.
			if (jdbcDriver.urlPrefix.equals(this.jdbcURLPrefix))
			{
				this.driverInUse = jdbcDriver;
				break;
			}
		}

		// Check and make sure we found a driver in our list of loaded drivers.
		if (this.driverInUse == null)
		{
			debugFile("No suitable driver found for prefix: " + this.jdbcURLPrefix + "!");
		}
	}

	/**
	 * Returns the JDBC URL prefix used with this connection.
	 */
	public String getJdbcURLPrefix()
	{
		return this.jdbcURLPrefix;
	}

	/**
	 * Generate the statement to use when querying or updating.
	 *
	 * @param dbConnectionToUse		DB connection to execute the statement against.
	 * @param update				Generate a plain statement for updates? The
	 * <br> forward-only and read-only settings are then ignored.
	 */
	protected void generateStatement(JdbcConnectionProfile dbConnectionToUse, boolean update)
		throws SQLException
	{
		try
		{
			debugFile("Creating the statement.");
			// JDBC 1.x drivers have no createStatement(type, concurrency), and updates need no
			// scrolling or concurrency mode, so both use the plain form.
			if ((driverInUse.jdbc1) || update)
			{
				if (driverInUse.jdbc1)
				{
					debugFile("Driver in use: JDBC 1.x");
				}
				else
				{
					debugFile("Driver in use: > JDBC 1.x");
				}
				try
				{
					statement = dbConnectionToUse.connection.createStatement();							
					// The idle time is measured from the profile's previous timestamp before the
					// new one is stored, so each statement creation resets the idle clock.
					long now = System.currentTimeMillis();
					long timeInBetweenQueries = now - dbConnectionToUse.getTimestamp();
					dbConnectionToUse.setTimestamp(now);
					
					// With a period of 0 the probe never runs. Otherwise a connection idle for,
					// say, 70000 ms with a period of 60000 ms runs SELECT 1 first, so a dropped
					// connection fails here and not on the real query.
					if ( jdbcConnectionValidatePeriod > 0 
						 && timeInBetweenQueries > jdbcConnectionValidatePeriod )
					{
						debugFile("Connection validation period "
								  + "expired.  Executing query SELECT 1.", 3);
						statement.executeQuery("SELECT 1").close();
					}
					
				}				
				catch (Exception e)
				{
					debugFile("Exception in creating statement " + InsightUtilities.getStackTrace(e), 3);
					debugFile("Retrying statement creation.",3);
					dbConnectionToUse.close();
					// getDbConnection() may return null here, which is reported as an SQLException
					// to the outer handler.
					dbConnectionToUse = getDbConnection(connectString, username, password);
					if (dbConnectionToUse == null)
					{
						throw new SQLException("No valid connection available.");
					}
					dbConnectionToUse.getConnection();
					statement = dbConnectionToUse.connection.createStatement();							
				}


				debugFile("Statement created.");
			}
			else
			{
				debugFile("Driver in use: > JDBC 1.x");
				// The defaults are a scrollable, read-only cursor. forwardOnly and readOnly
				// override these only on drivers newer than JDBC 1.x.
				int type = ResultSet.TYPE_SCROLL_INSENSITIVE;
				int access = ResultSet.CONCUR_READ_ONLY;

				if (forwardOnly)
				{
					type = ResultSet.TYPE_FORWARD_ONLY;
				}

				if (!readOnly)
				{
					access = ResultSet.CONCUR_UPDATABLE;
				}

				debugFile("Getting the statement.");
				debugFile("   (dbConnectionToUse != null) ? " + (dbConnectionToUse != null));
				if (dbConnectionToUse != null)
				{
					debugFile("   (dbConnectionToUse.connection != null) ?  " + (dbConnectionToUse.connection != null));
				}
				debugFile("   resultSetType = " + type + ", resultSetConcurrency = " + access);

				try
				{
					statement = dbConnectionToUse.connection.createStatement(type, access);
					long now = System.currentTimeMillis();
					long timeInBetweenQueries = now - dbConnectionToUse.getTimestamp();
					dbConnectionToUse.setTimestamp(now);
					
					if ( jdbcConnectionValidatePeriod > 0 
						 && timeInBetweenQueries > jdbcConnectionValidatePeriod )
					{
						debugFile("Connection validation period "
								  + "expired.  Executing query SELECT 1.", 3);						
						statement.executeQuery("SELECT 1").close();
					}
				}				
				catch (Exception e)
				{
					debugFile("Exception in creating statement " + InsightUtilities.getStackTrace(e), 3);
					debugFile("Retrying statement creation.",3);
					dbConnectionToUse.close();
					dbConnectionToUse = getDbConnection(connectString, username, password);
					if (dbConnectionToUse == null)
					{
						throw new SQLException("No valid connection available.");
					}
					dbConnectionToUse.getConnection();
					statement = dbConnectionToUse.connection.createStatement(type, access);
				}

				if (statement != null)
				{
					debugFile("Statement result set type is TYPE_FORWARD_ONLY ? " + (statement.getResultSetType() == ResultSet.TYPE_FORWARD_ONLY));
				}

				debugFile("Statement created.");
			}
		}
		catch (SQLException e)
		{
			debugFile("SQLException in generateStatement: " + e, 3);
			debugFile("SQLState: " + e.getSQLState(), 3);
			debugFile("SQLException stack trace:\n  " + InsightUtilities.getStackTrace(e), 3);
			// Only a query clears the cursor state on failure; update paths leave resultSet and
			// nextThrewException untouched.
			if (!update)
			{
				nextThrewException = true;
				resultSet = null;
			}

			throw e;
		}
	}

	/**
	 * Generate the results for this query.
	 * This assumes generateStatement() has been called previously to
	 * generate the global statement variable.
	 *
	 */
	protected void generateResults(Statement statementToUse)
		throws SQLException
	{
		try
		{
			resultSet = statementToUse.executeQuery(query);
			debugFile("Results generated.");
			// The cursor moves onto the first row straight away, so more() reports whether the
			// query returned any rows without an explicit first().
			next();
		}
		catch (SQLException e)
		{
			debugFile("SQLException in generateResults:\n" + InsightUtilities.getStackTrace(e), 3);
			debugFile("SQLState: " + e.getSQLState(), 3);
			nextThrewException = true;
			resultSet = null;

			throw e;
		}
	}

	/**
	 * Gets a db connection to use. When forceNewConnection is set, this
	 * instance's own connection is used (created on first use); otherwise
	 * a new pooled connection is made while the pool is below the driver's
	 * pooling size, else the least loaded pooled connection is used.
	 *
	 * @return the connection to use, or null if no connection can be
	 * 	made.
	 */
	protected JdbcConnectionProfile getDbConnection(String connectString, String username, String password)
	{
		JdbcConnectionProfile dbConnectionToUse = null;

		// Establish connection to database
		if (forceNewConnection)
		{
			// With forceNewConnection set, the instance's own profile is created once and reused
			// until close(true) clears forcedConnectionProfile.
			if (forcedConnectionProfile == null)
			{
				dbConnectionToUse = new JdbcConnectionProfile();
				dbConnectionToUse.establishDbConnection (jdbcURLPrefix, connectString, username, password);
				if (dbConnectionToUse.connection == null)
				{
					dbConnectionToUse = null;
				}
				else
				{
					forcedConnectionProfile = dbConnectionToUse;
					forcedConnection = dbConnectionToUse.connection;
				}
			}
			else
			{
				// Grab the existant connection.
				dbConnectionToUse = forcedConnectionProfile;
				if (dbConnectionToUse.isClosed())
				{
					dbConnectionToUse.establishDbConnection (jdbcURLPrefix, connectString, username, password);
					forcedConnection = dbConnectionToUse.connection;
					if (forcedConnection == null)
					{
						dbConnectionToUse = null;
					}
				}
			}

		}
		else
		{
			String key;
			JdbcConnectionManager manager;

			// Pool key joins username, password and connect string with "/"; a null username or
			// password becomes the text "null", so a null and a literal "null" share one pool
			// entry.
			key = username + "/" + password + "/" + connectString;
			// The lookup runs outside lockObject; the null check below is repeated inside the
			// lock, where a missing manager is created and stored.
			manager = (JdbcConnectionManager) dbConnections.get(key);

			// We need this to be synchronized to avoid
			// trying to add or remove a connection
			// from the manager while the manager is
			// attempting to assign the least busy
			// connection.
			synchronized (lockObject)
			{
				if (manager == null)
				{
					manager = new JdbcConnectionManager();
					dbConnections.put(key, manager);
				}
				debugFile("manager.size(): " + manager.size());
				debugFile("driverInUse.pooling: " + driverInUse.pooling);
				// A new pooled connection is opened only while the pool holds fewer than
				// driverInUse.pooling entries. With the default pooling of 1, the first caller
				// opens the connection and every later caller shares it through getLowestLoad().
				if (manager.size() < driverInUse.pooling)
				{
					JdbcConnectionProfile possibleConnection = new JdbcConnectionProfile();
					possibleConnection.establishDbConnection (jdbcURLPrefix, connectString, username, password);
					// A profile whose connection failed is never added to the manager, so a failed
					// attempt does not use up a pool slot and null is returned.
					if (possibleConnection.getConnection() != null)
					{
						dbConnectionToUse = possibleConnection;
						manager.add(dbConnectionToUse);
					}
				}
				else
				{
					dbConnectionToUse = manager.getLowestLoad();
					// A shared connection that was closed, for example after a reset, is reopened
					// in place so its pool slot is reused rather than replaced.
					if ((dbConnectionToUse != null) && dbConnectionToUse.isClosed())
					{
						dbConnectionToUse.establishDbConnection (jdbcURLPrefix, connectString, username, password);
						if (dbConnectionToUse.getConnection() == null)
						{
							dbConnectionToUse = null;
						}
					}
				}
			}
		}

		return dbConnectionToUse;
	}

	/**
	 * Form the connection.
	 *
	 * @param connectString		Connect string, prepended with jdbcURLPrefix.
	 * @param username			Username to connect with.
	 * @param password			Password to connect with.
	 * @return Connection that was established, or null on failure.
	 */
	protected Connection establishDbConnection(String connectString, String username, String password)
	{
		Connection con = null;
		String dbSource = null;
		try
		{
			dbSource = this.jdbcURLPrefix + connectString;
			debugFile("establishDbConnection(" + dbSource + ", " + username + ", ****)");
			con = DriverManager.getConnection(dbSource, username, password);
		}

		// Catch exception sql.exception
		catch (SQLException e)
		{
			debugFile("SQL Exception while connecting: " + e, 3);
		}

		return con;
	}

	/**
	 * Add a driver to the list of drivers to use for connections.
	 *
	 * @param className Name to be fed to Class.forName().
	 * @param urlPrefix Prefix to use for the connection string.
	 * @param supportsAbsolute Does the driver support ResultSet.absolute()?
	 * @param supportsGetRow Does the driver support ResultSet.getRow()?
	 * @param jdbc1 Is this a JDBC 1.x driver?
	 * @param pooling Number of connections to use for this driver.
	 */
	public static void loadDriver(String className, String urlPrefix, boolean supportsAbsolute,
				  boolean supportsGetRow, boolean jdbc1, int pooling)
	{
		JdbcDriver jdbcDriver;
		for (int i = 0; i < loadedDrivers.size(); i++)
		{
			jdbcDriver = (JdbcDriver) loadedDrivers.elementAt(i);
			// Drivers are matched by class name alone, so loading the same class again with a
			// different prefix or pooling size is silently ignored.
			if (jdbcDriver.className.equals(className))
			{
				// Return because we have already loaded this driver.
				return;
			}
		}

		debugFile("Loading JDBC driver: " + className);
		debugFile("JDBC driver [urlPrefix: " + urlPrefix + ", pooling: " + pooling
				+ ", jdbc1: " + jdbc1 + "]");
		try
		{
			Class.forName(className);
			jdbcDriver = new JdbcDriver(className, urlPrefix, supportsAbsolute,
							supportsGetRow, jdbc1, pooling);
			loadedDrivers.addElement(jdbcDriver);
		}

		// Class not found exception.
		catch (ClassNotFoundException e)
		{
			debugFile("ClassNotFound: " + e, 3);
		}

		// This is set even when the class was not found, so the constructor will not try to load
		// the default driver again.
		initialized = true;
	}
	/**
	 * Add a driver to the list of drivers to use for connections, with a
	 * pooling of one connection.
	 *
	 * @param className Name to be fed to Class.forName().
	 * @param urlPrefix Prefix to use for the connection string.
	 */
	public static void loadDriver(String className, String urlPrefix, boolean supportsAbsolute,
				  boolean supportsGetRow, boolean jdbc1)
	{
		loadDriver(className, urlPrefix, supportsAbsolute, supportsGetRow, jdbc1, 1);
	}

	/**
	 * Add a non JDBC 1.x driver to the list of drivers to use for
	 * connections, with a pooling of one connection.
	 *
	 * @param className Name to be fed to Class.forName().
	 * @param urlPrefix Prefix to use for the connection string.
	 */
	public static void loadDriver(String className, String urlPrefix, boolean supportsAbsolute,
								  boolean supportsGetRow)
	{
		loadDriver(className, urlPrefix, supportsAbsolute, supportsGetRow, false, 1);
	}

	/**
	 * Returns the number of queries executed from all JdbcConnector
	 * instances.
	 *
	 * @return Number of queries executed.
	 */
	public static long getQueryNumber()
	{
		return queryNumber;
	}

	/**
	 * Gets SQL warning if any.
	 *
	 * @return SQLWarning if any, null otherwise
	 */
	public SQLWarning getWarnings()
	{
		if (statement != null)
		{
			try
			{
				return statement.getWarnings();
			}
			catch (SQLException e) {}
		}

		return null;
	}

	/**
	 * Gets SQL warning of the statement's connection if any.
	 *
	 * @return SQLWarning if any, null otherwise
	 */
	public SQLWarning getConnectionWarnings()
	{
		if (statement != null)
		{
			try
			{
				// The connection is reached through the current statement, so this returns null
				// after close() or before any query is run.
				return statement.getConnection().getWarnings();
			}
			catch (SQLException e) {}
		}

		return null;
	}

	/**  Allows changes to be made to log file verbosity. */
	public static void setDebugLevel(int level)
	{
		// Levels outside 1 to 3 are ignored, and the previous level is kept.
		if (level >= 1 && level <= 3)
		{
			debugLevel = level;
		}
	}

	/**
	 * Set the name of the log file to use.
	 *
	 * @param filename Name of the file to use to store log messages from
	 *		JdbcConnector.
	 */
	public static void setDebugFilename(String filename)
	{
		debugFilename = filename;
	}

	/**
	 * Set the default jdbcURLPrefix used for all JdbcConnector instances.
	 * Note that after instantiation the setJdbcURLPrefix() method must be
	 * called to set the prefix for that instance.
	 *
	 * @param defaultJdbcPrefix Prefix to use for the connection string.
	 */
	public static void setDefaultJdbcURLPrefix(String defaultJdbcPrefix)
	{
		defJdbcURLPrefix = defaultJdbcPrefix;
	}

	/**
	 * Get the defaultJdbcPrefix.
	 *
	 */
	public static String getDefaultJdbcURLPrefix()
	{
		return defJdbcURLPrefix;
	}

	/** Centralize debug logging. */
	public static void debugFile(String message)
	{
		debugFile(message, 1);
	}

	/** Centralize debug logging. */
	public static void debugFile(String message, int type)
	{

		String strType = null;
		// Messages below debugLevel are dropped. With the default level of 3, only messages of
		// type 3 are written.
		if (debugLevel <= type && debugFilename != null)
		{
			try
			{
				// Check the file size while the query number is a multiple of 500.
				if (queryNumber % 500 == 0)
				{
					File logFile = new File(debugFilename);
					if (logFile.exists() && logFile.length() > EXCESSIVE_FILE_SIZE)
					{
						logFile.delete();
					}
				}

				if (type == 1)
				{
					strType = "L";
				}
				else if (type == 2)
				{
					strType = "M";
				}
				else
				{
					strType = "H";
				}
				java.util.Date now = new java.util.Date();
				String outputStr = "JC "
					+ DEBUG_DATE_FORMAT.format(now)
					+ " " + COMPONENT_CODE
					+ ": [" + strType + "] " + message;

				// The file is opened and closed for every message, so other processes can see each
				// line as it is written. Write failures are swallowed.
				FileWriter debugFileWriter = new FileWriter(debugFilename, true);
				debugFileWriter.write(outputStr + "\r\n");
				debugFileWriter.flush();
				debugFileWriter.close();

				if (DEBUG_ALSO_CONSOLE)
				{
					System.out.println(outputStr);
				}
			}
			catch (IOException e) {
			}
		}
	}

	/**
	 * Records the capabilities that loadDriver() registers for one driver class. These flags
	 * decide how cursor movement, statement creation and pool size are handled.
	 */
	static class JdbcDriver
	{
		public String className;
		public String urlPrefix;
		public boolean supportsAbsolute;
		public boolean supportsGetRow;
		public boolean jdbc1;
		public int pooling;

		public JdbcDriver(String className, String urlPrefix, boolean supportsAbsolute,
							boolean supportsGetRow, boolean jdbc1, int pooling)
		{
			this.className = className;
			this.urlPrefix = urlPrefix;
			this.supportsAbsolute = supportsAbsolute;
			this.supportsGetRow = supportsGetRow;
			this.jdbc1 = jdbc1;
			this.pooling = pooling;
		}
	}
}
