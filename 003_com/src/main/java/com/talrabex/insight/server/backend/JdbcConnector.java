package com.talrabex.insight.server.backend;

import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.ObjectDimension;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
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
 * A class to simplify access to JDBC database sources.  This class makes
 * no assumptions as to the database being used, or what drivers are being
 * used, therefore it should be useable with all JDBC sources.<br>
 * <br>
 * This class can be used for both read queries as well as insert / update / delete
 * queries.  By default, queries are run as reads.  To run an insert / update / delete
 * query, call <code>runUpdateQuery()</code>.<br>
 * <br>
 * You may also want to set the JDBC URL prefix, if it isn't already set
 * correctly.  At the moment, this default is set to the JDBC-ODBC bridge
 * driver.  To set a different one, use
 * <code>setJdbcURLPrefix(String prefix);</code><br>
 * <br>
 * The capabilities of each JDBC driver are registered with one of the
 * <code>loadDriver(...)</code> methods:<ul>
 * <li><b>Absolute Positioning within ResultSets</b> - If the driver does not
 * support <code>ResultSet.absolute(int)</code>, <code>moveAbsolute(int)</code>
 * moves the cursor step by step from the first row.
 * <li><b>Retrieving the Current ResultSet Row Number</b> - If the driver does
 * not support <code>ResultSet.getRow()</code>, the row number is tracked by
 * this class.  In that case:
 * <ul>
 * <li> Move around in the ResultSet in a linear manner as much as possible.
 * <li> Consider the first row in the ResultSet to be row 1, not row 0.
 * </ul></ul>
 *
 * If no driver has been loaded yet, the following driver is loaded
 * by default: <p>
 * <ul><ul>
 * sun.jdbc.odbc.JdbcOdbcDriver
 * </ul></ul>
 * with the URL prefix <code>"jdbc:odbc:"</code>, without absolute positioning
 * and without row number retrieval.
 *
 *@see java.sql.ResultSet
 *@see java.sql.Driver
 */
public class JdbcConnector implements DatabaseConnector, JdbcConnectorConstants {

	/**
	 * The JDBC component code.
	 */
	public static final String COMPONENT_CODE = "jdbc";

	/**
	 * If in debug mode force console output.
	 */
	public static boolean DEBUG_ALSO_CONSOLE = true;

	/**
	 * The excessive file size.  For debugging.
	 */
	public static final long EXCESSIVE_FILE_SIZE = 2000000;

	/**
	 * The debug filename.
	 */
	public static final String DEFAULT_DEBUG_FILE = "c:\\temp\\JdbcConnector-debug.txt";

	/**
	 * The null value replace.
	 */
	public static final String NULL_VALUE_REPLACE = "[none]";

	/**
	 * The default driver name.
	 */
	protected static final String DEFAULT_DRIVER_NAME = "sun.jdbc.odbc.JdbcOdbcDriver";

	/**
	 * The default JDBC prefix.
	 */
	protected static final String DEFAULT_JDBC_PREFIX = "jdbc:odbc:";

	/**
	 * The debug date format.
	 */
	protected static final SimpleDateFormat DEBUG_DATE_FORMAT = new SimpleDateFormat("HH:mm:ss");

	/**
	 * Debugging level.
	 */
	protected static int debugLevel = 3;

	/**
	 * The loaded drivers.
	 */
	protected static Vector loadedDrivers = new Vector();

	/**
	 * The JDBC URL prefix.
	 */
	protected static String defJdbcURLPrefix = DEFAULT_JDBC_PREFIX;

	/**
	 * The global lock.
	 */
	protected static Object lockObject = new Object();

	/**
	 * The driver initialized.
	 */
	protected static boolean initialized = false;

	/**
	 * The query number.
	 */
	protected static long queryNumber = 0;

	/**
	 * The name of the debug file.
	 */
	protected static String debugFilename = DEFAULT_DEBUG_FILE;

	/**
	 * The database connections.
	 */
	protected static Hashtable dbConnections = new Hashtable();

	/**
	 * The username.
	 */
	private String username = null;

	/**
	 * The password.
	 */
	private String password = null;

	/**
	 * The update row count.
	 */
	protected int updateRowCount = -1;

	/**
	 * The JDBC URL prefix.
	 */
	protected String jdbcURLPrefix = defJdbcURLPrefix;

	/**
	 * The driver in use.
	 */
	protected JdbcDriver driverInUse = null;

	/**
	 * The result set statement.
	 */
	protected Statement statement = null;

	/**
	 * The result set.
	 */
	protected ResultSet resultSet = null;

	/**
	 * Will be <code>true</code> if the result set has no current row.
	 */
	protected boolean nextThrewException = true;

	/**
	 * The read only access.
	 */
	protected boolean readOnly = true;

	/**
	 * The forward only access.
	 */
	protected boolean forwardOnly = false;

	/**
	 * The database query.
	 */
	protected String query = null;

	/**
	 * The values of the query's ? placeholders, or <code>null</code> when the
	 * query runs as a plain statement.
	 */
	protected Object[] queryParameters = null;

	/**
	 * Holds the data base connection string used by this connector.
	 * For most databases, this is a datasource name (DSN) as defined
	 * via ODBC (or locally etc.).
	 */
	protected String connectString = null;

	/**
	 * The connection time the jdbc connection is valid after.
	 * Turned off by default.
	 */
	protected long jdbcConnectionValidatePeriod = 0;

	/**
	 * The row count.
	 */
	protected int rowCount = -1;

	/**
	 * The row number.
	 */
	protected int rowNumber = 0;

	/**
	 * Will be <code>true</code> if this connector requires that a new
	 * JDBC connection be created on behalf of this object.  The
	 * default is <code>false</code>.
	 */
	protected boolean forceNewConnection = false;

	/**
	 * If <code>forceNewConnection</code> is <code>true</code> this
	 * contains the old connection profile so it can be released.
	 */
	protected JdbcConnectionProfile forcedConnectionProfile = null;

	/**
	 * If <code>forceNewConnection</code> is <code>true</code> this
	 * contains the old connection.
	 */
	protected Connection forcedConnection = null;

	/**
	 * Determines if each command is logged prior to executing a
	 * batch of database commands.
	 */
	protected boolean logBatchCommands = false;

	/**
	 * Creates a new <code>JdbcConnector</code> class, using the specified JDBC
	 * URL prefix, database connection string (normally a DSN), a database query,
	 * a read only designation and a forward only designation.
	 *
	 *@param jdbcURLPrefix The JDBC URL prefix specific to your driver and database.
	 *@param connectString The connection string (normally a DSN name).
	 *@param query The database query we are going to run.
	 *@param readOnly Is this query going to be run as read only ?
	 *@param forwardOnly Is this query going to only scroll forward in a ResultSet ?
	 *@param logBatchCommands Determines if each batch command is logged.
	 */
	public JdbcConnector(String jdbcURLPrefix, String connectString,
		String query, boolean readOnly, boolean forwardOnly,
		boolean logBatchCommands) {

		// A validation period of 0 turns the SELECT 1 connection probe off.
		this(jdbcURLPrefix, connectString, 0, query, readOnly, forwardOnly,
			logBatchCommands);

	} // End JdbcConnector(...)

	/**
	 * Creates a new <code>JdbcConnector</code> class, using the specified JDBC
	 * URL prefix, database connection string (normally a DSN), a database query,
	 * a read only designation and a forward only designation.
	 *
	 *@param jdbcURLPrefix The JDBC URL prefix specific to your driver and database.
	 *@param connectString The connection string (normally a DSN name).
	 *@param jdbcConnectionValidatePeriod The time period to validate the database
	 * connection, in milliseconds after the last query,  before the next query is run.
	 * If less than or equal to zero, this feature will be turned off.
	 *@param query The database query we are going to run.
	 *@param readOnly Is this query going to be run as read only ?
	 *@param forwardOnly Is this query going to only scroll forward in a ResultSet ?
	 *@param logBatchCommands Determines if each batch command is logged.
	 */
	public JdbcConnector(String jdbcURLPrefix, String connectString,
		long jdbcConnectionValidatePeriod, String query, boolean readOnly,
		boolean forwardOnly, boolean logBatchCommands) {

		debugFile("Constructor starting.");
		debugFile("Database connect string: " + connectString);
		debugFile("JDBC prefix: " + jdbcURLPrefix);
		debugFile("Query: " + query);

		setReadOnly(readOnly);
		setForwardOnly(forwardOnly);

		this.connectString = connectString;
		this.jdbcConnectionValidatePeriod = jdbcConnectionValidatePeriod;
		// The query is stored without its trailing semicolon, since some drivers reject a
		// statement that ends with one.
		this.query = stripSemiColon(query);
		this.logBatchCommands = logBatchCommands;

		// The default ODBC driver is registered only while no loadDriver call has completed. After
		// any call, even one whose class was not found, it is no longer added here.
		if (!initialized) {
			synchronized (lockObject) {
				loadDriver(DEFAULT_DRIVER_NAME, DEFAULT_JDBC_PREFIX, false, false);
			}
		}

		// The prefix is matched against drivers registered at this moment. A driver loaded later
		// is not picked up until setJdbcURLPrefix is called again.
		setJdbcURLPrefix(jdbcURLPrefix);

		debugFile("Constructor finished.");

	} // End JdbcConnector(...)

	/**
	 * Creates a new <code>JdbcConnector</code> class, using the specified JDBC
	 * URL prefix, database connection string (normally a DSN), a database query,
	 * a read only designation and a forward only designation.
	 *
	 *@param jdbcURLPrefix The JDBC URL prefix specific to your driver and database.
	 *@param connectString The connection string (normally a DSN name).
	 *@param query The database query we are going to run.
	 *@param readOnly Is this query going to be run as read only ?
	 *@param forwardOnly Is this query going to only scroll forward in a ResultSet ?
	 */
	public JdbcConnector(String jdbcURLPrefix, String connectString,
		String query, boolean readOnly, boolean forwardOnly) {

		this(jdbcURLPrefix, connectString, query, readOnly, forwardOnly, false);

	} // End JdbcConnector(...)

	/**
	 * Creates an <code>JdbcConnector</code> class with a specified
	 * JDBC prefix, DB connection string and query.  The default read only
	 * setting of <code>true</code> and foward only setting of
	 * <code>false</code> will be used.
	 *
	 *@param jdbcURLPrefix The URL prefix for this JDBC database source.
	 *@param connectString The connection string (normally a DSN name).
	 *@param query The database query to execute.
	 */
	public JdbcConnector(String jdbcURLPrefix, String connectString, String query) {

		this(jdbcURLPrefix, connectString, query, true, false);

	} // End JdbcConnector(...)

	/**
	 * Creates an <code>JdbcConnector</code> class with a specified
	 * database connection string, query, read only and forward only
	 * settings.  The default JDBC prefix will be used.
	 *
	 *@param connectString The connection string (normally a DSN name).
	 *@param query The database query to execute.
	 *@param readOnly Is this query going to run as read only?
	 *@param forwardOnly Is this query going to only scroll forward in a ResultSet ?
	 */
	public JdbcConnector(String connectString, String query, boolean readOnly, boolean forwardOnly) {

		this(defJdbcURLPrefix, connectString, query, readOnly, forwardOnly);

	} // End JdbcConnector(...)

	/**
	 * Creates an <code>JdbcConnector</code> class with a specified
	 * database connection string and query.  The default JDBC prefix, read only
	 * setting of <code>true</code> and foward only setting of
	 * <code>false</code> will be used.
	 *
	 *@param connectString The connection string (normally a DSN name).
	 *@param query The database query to execute.
	 */
	public JdbcConnector(String connectString, String query) {

		this(defJdbcURLPrefix, connectString, query, true, false);

	} // End JdbcConnector(...)

	/**
	 * Creates an <code>JdbcConnector</code> class with an empty query string,
	 * using the default JDBC prefix.
	 *
	 *@param connectString The connection string (normally a DSN name).
	 */
	public JdbcConnector(String connectString) {

		// An empty query lets the connector be created first and given a query later through
		// setQuery.
		this(defJdbcURLPrefix, connectString, "", true, false);

	} // End JdbcConnector(...)

	/**
	 * Ensure resources are released during garbage collection.
	 */
	public void finalize() {

		// Closing from finalize releases a forced connection if the caller never called close().
		close();

	} // End finalize()

	/**
	 * Sets the username to use for a JDBC connection.
	 *
	 *@param username The username to use.
	 */
	public void setUsername(String username) {

		this.username = username;

	} // End setUsername(...)

	/**
	 * Sets the password to use for a JDBC connection.
	 *
	 *@param password The password to use.
	 */
	public void setPassword(String password) {

		this.password = password;

	} // End setPassword(...)

	/**
	 * Removes a semi colon if it exists at the end of the specified string.
	 * If the query is <code>null</code> <code>null</code> is returned.  In
	 * addition leading and trailing spaces are removed in the returned string.
	 *
	 *@param query The query string to test.
	 *@return The input query without a trailing semi colon or <code>null</code> if
	 * <code>query</code> was <code>null</code>.
	 */
	public String stripSemiColon(String query) {

		if (query == null) {
			return null;
		}

		// Trimming comes before the check, so " SELECT 1; " becomes "SELECT 1". Only one trailing
		// semicolon is removed: "x;;" becomes "x;".
		query = query.trim();
		if (query.endsWith(";")) {
			return query.substring(0, (query.length() - 1));
		}

		return query;

	} // End stripSemiColon(...)

	/**
	 * Set this database query to something else without having to
	 * reinstantiate this object.  The current result set and statement
	 * are released; the connection is kept.
	 *
	 *@param query The new query to run.
	 */
	public void setQuery(String query) {

		// Only the result set and statement are released. A forced connection is kept for the new
		// query.
		close(false);
		this.query = stripSemiColon(query);
		queryParameters = null;
		debugFile("setQuery: " + this.query);
		nextThrewException = true;
		// The tracked row number starts again at 0, so the first next() after the query runs
		// yields row 1.
		if (!driverInUse.supportsGetRow) {
			rowNumber = 0;
		}

	} // End setQuery(...)

	/**
	 * Sets a query with values for its ? placeholders; it runs as a prepared
	 * statement with those values bound in order.
	 *
	 *@param query The new query to run.
	 *@param parameters The values of the placeholders.
	 */
	public void setQuery(String query, Object... parameters) {

		setQuery(query);
		queryParameters = parameters;

	} // End setQuery(...)

	/**
	 * Asks for the query to be returned.
	 *
	 *@return The database query we're ready to run.
	 */
	public String getQuery() {

		return query;

	} // End getQuery()

	/**
	 * Signals whether the query is going to be read or written to.
	 *
	 *@param readOnly Is this query going to be read only ?
	 */
	public void setReadOnly(boolean readOnly) {

		this.readOnly = readOnly;

	} // End setReadOnly(...)

	/**
	 * Retrieves the value of the get read-only flag.
	 *
	 *@return The state of the get read-only flag.
	 */
	public boolean getReadOnly() {

		return readOnly;

	} // End getReadOnly()

	/**
	 * Signals whether this connector needs to be forced to create
	 * a new connection.
	 *
	 *@param forceNewConnection Will be <code>true</code> if this
	 * connector requires that a new JDBC connection be created.
	 */
	public void setForceNewConnection(boolean forceNewConnection) {

		this.forceNewConnection = forceNewConnection;

	} // End setForceNewConnection(...)

	/**
	 * Retrieves the value of the create-a-new-connection flag.
	 *
	 *@return The state of the create-a-new-connection flag.
	 */
	public boolean getForceNewConnection() {

		return forceNewConnection;

	} // End getForceNewConnection()

	/**
	 * Signals whether this query of data is going to only scroll forward on the
	 * ResultSet.
	 *
	 *@param forwardOnly Is this query going to only scroll forward in a ResultSet ?
	 */
	public void setForwardOnly(boolean forwardOnly) {

		this.forwardOnly = forwardOnly;

	} // End setForwardOnly(...)

	/**
	 * Retrieves the value of the get forward only flag.
	 *
	 *@return The state of the get forward only flag.
	 */
	public boolean getForwardOnly() {

		return forwardOnly;

	} // End getForwardOnly()

	/**
	 * Signals the underlying result set to move to the first possible
	 * record.  Formally this method calls <code>resultSet.first();</code>.
	 * If this is called on a forward only query, an error message will be
	 * shown on the debugging stream.
	 */
	public void first() {

		if (forwardOnly == true) {
			debugFile("call to first on a forward-only query.");
			return;
		}

		try {
			// The tracked row number is set to 1 even when first() finds an empty result set.
			nextThrewException = !resultSet.first();
			if (!driverInUse.supportsGetRow) {
				rowNumber = 1;
			}
		} catch (Exception exc) {
			debugFile("Exception on first():\n" + InsightUtilities.getStackTrace(exc), 2);
			nextThrewException = true;
		}

	} // End first()

	/**
	 * Signals to this connector to go onto the next set of data.  This
	 * is the only way we can sequentially go through the recordset.<br>
	 * <br>
	 * Formally this calls <code>resultSet.next();</code> once.
	 */
	public void next() {

		try {
			// more() depends on this flag, which is true when there is no current row after the
			// move.
			nextThrewException = ! resultSet.next();
			// The tracked row number is advanced even when next() moves past the last row. After
			// reading 3 rows and one further next(), it reads 4.
			if (!driverInUse.supportsGetRow) {
				rowNumber++;
			}
		} catch (Exception exc) {
			debugFile("Exception on next():\n" + InsightUtilities.getStackTrace(exc), 2);
			nextThrewException = true;
		}

	} // End next()

	/**
	 * Have we hit the end of the records set for this connector ?
	 *
	 *@return  <code>true</code> if we can still move forward.  <code>false</code>
	 *			if no more valid records exist for the result set.
	 */
	public boolean more() { return ! nextThrewException; }

	/**
	 * Signals to the connector to move to the specified record number if
	 * possible.  This traverses the ResultSet, beginning from zero.  If the
	 * JDBC driver being used supports absolute cursor movement (
	 * <code>resultSet.absolute(int)</code>), then this method will simply call it.
	 *
	 *@param position The desired row position to move to.
	 *@see #loadDriver
	 */
	public void moveAbsolute(int position) {

		if (forwardOnly == true) {
			debugFile("call to moveAbsolute on a forward-only query.");
			return;
		}

		try {
			if (driverInUse.supportsAbsolute) {

				// Positions are zero-based here, while ResultSet rows are one-based. Position 0
				// maps to row 1, and position 4 maps to row 5.
				nextThrewException = !resultSet.absolute(position + 1);
				if (!driverInUse.supportsGetRow) {
					rowNumber = (position + 1);
				}

			} else {

				// Without absolute support, the cursor walks from row 1. The loop stops early if
				// the result set has fewer rows than requested, leaving more() false.
				first();
				while ((getRowNumber() < (position + 1)) && more()) {
					next();
				}

			}

		} catch (Exception exc) {
			debugFile("Exception while moving to absolute position " + position + ": " + exc, 2);
		}

	} // End moveAbsolute(...)

	/**
	 * Grabs the current row number.  If the driver in use supports
	 * <code>ResultSet.getRow()</code> it is used, otherwise the tracked
	 * row number is returned.  If an exception is thrown, zero is returned.
	 *
	 *@return The current row position within the recordset.
	 */
	public int getRowNumber() {

		// Zero doubles as the "no row" answer when getRow fails.
		int toReturn = 0;

		try {
			if (driverInUse.supportsGetRow) {
				toReturn = resultSet.getRow();
			} else {
				toReturn = rowNumber;
			}

		} catch (Exception exc) {
			debugFile("Exception while getting row number: " + exc, 2);
		}

		return toReturn;

	} // End getRowNumber()

	/**
	 * Returns the information on the current column types.  Note that
	 * this method should only be called once we are sure that the record
	 * set has been properly initialized.
	 *
	 *@return The column type names.
	 */
	public String[] getColumnTypeNames() {

		try {
			ResultSetMetaData metadata = resultSet.getMetaData();

			int columnCount = metadata.getColumnCount();
			String toReturn[] = new String[columnCount];

			// Metadata columns are numbered from 1, and array slots from 0. A 3-column result
			// fills slots 0 to 2 from columns 1 to 3.
			for (int i = 1; i < columnCount + 1; i++) {
				toReturn[i - 1] = metadata.getColumnTypeName(i);
			}

			return toReturn;

		} catch (Exception exc) {
			debugFile("Exception while gathering column type names: " + exc, 2);
		}

		// On failure, an empty array is returned rather than null so callers can loop without a
		// check.
		return new String[0];

	} // End getColumnTypeNames()


	/**
	 * Returns the information on the size of each column.  Note that
	 * this method should only be called once we are sure that the record
	 * set has been properly initialized.
	 *
	 *@return If everything's OK, the column display size for each column.
	 */
	public int[] getColumnSizes() {

		try {
			ResultSetMetaData metadata = resultSet.getMetaData();

			int columnCount = metadata.getColumnCount();
			int[] toReturn = new int[columnCount];

			for (int i = 1; i < columnCount + 1; i++) {
				toReturn[i - 1] = metadata.getColumnDisplaySize(i);
			}

			return toReturn;

		} catch (Exception exc) {
			debugFile("Exception while gathering column sizes: " + exc, 2);
		}

		return new int[0];

	} // End getColumnSizes()

	/**
	 * Returns the information on the current column names.  Note that
	 * this method should only be called once we are sure that the record
	 * set has been properly initialized.
	 *
	 *@return If everything's OK, the field name for each column.
	 */
	public String[] getFieldNames() {

		try {
			ResultSetMetaData metadata = resultSet.getMetaData();

			int fieldCount = metadata.getColumnCount();
			String toReturn[] = new String[fieldCount];

			for (int i = 1; i < fieldCount + 1; i++) {
				toReturn[i - 1] = metadata.getColumnName(i);
			}

			return toReturn;

		} catch (Exception exc) {
			debugFile("Exception while gathering field names: " + exc, 2);
		}

		return new String[0];

	} // End getFieldNames()

	/**
	 * Returns the information on the current field type.
	 *
	 *@return Each field's JDBC type.
	 */
	public int[] getFieldTypes() {

		try {
			ResultSetMetaData metadata = resultSet.getMetaData();

			int fieldCount = metadata.getColumnCount();
			int[] toReturn = new int[fieldCount];

			for (int i = 1; i < fieldCount + 1; i++) {
				toReturn[i - 1] = metadata.getColumnType(i);
			}

			return toReturn;

		} catch (Exception exc) {
			debugFile("Exception while gathering field names: " + exc, 2);
		}

		return new int[0];

	} // End getFieldTypes()

	/**
	 * Returns the value of the designated column in the current row of this
	 * DataConnector as a <code>String</code>.
	 *
	 *@param psFieldName Name of the field to grab
	 *@return If everything's OK, the string contents of the field value.
	 *@exception Exception Thrown due to a database error.
	 */
	public String getStringField(String psFieldName) throws Exception {

		return getFieldByName(psFieldName);

	} // End getStringField(...)

	/**
	 * Returns the value of the designated column in the current row of this
	 * DataConnector as a <code>String</code>.
	 *
	 *@param psFieldName Name of the field to grab
	 *@return If everything's OK, the string contents of the field value
	 *@exception Exception Thrown due to a database error.
	 */
	public String getFieldByName(String psFieldName) throws Exception {

		try {
			return resultSet.getString(psFieldName);
		} catch (Exception exc) {
			throw exc;
		}

	} // End getFieldByName(...)

	/**
	 * Ensures that the string is not null before returning it.  NULL_VALUE_REPLACE is
	 * returned if the field is <code>null</code>.
	 *
	 *@param psFieldName Name of the field to grab
	 *@return If everything's OK, the string contents of the field value, or NULL_VALUE_REPLACE
	 *	if the value is <code>null</code>.
	 *@exception Exception Thrown due to a database error.
	 */
	public String getField(String psFieldName) throws Exception {

		String result = getFieldByName(psFieldName);

		if (result != null) {
			return result;
		}

		// Callers that need to tell a real NULL from text can only do so through getFieldByName,
		// since this placeholder is an ordinary string.
		return NULL_VALUE_REPLACE;

	} // End getField(...)

	/**
	 * Returns the value of the designated column in the current row of this
	 * DataConnector as an <code>Int</code>.
	 *
	 *@param psField Name of the field to grab
	 *@return If everything's OK, the integer value of the field, or zero.
	 *@exception Exception Thrown due to a database error.
	 */
	public int getIntegerFieldByName(String psField) throws Exception {

		return getIntegerField(psField);

	} // End getIntegerFieldByName(...)

	/**
	 * Returns the value of the designated column in the current row of this
	 * DataConnector as an <code>Int</code>.
	 *
	 *@param fieldName Name of the field to grab
	 *@return If everything's OK, the integer value of the field.  If the value
	** 		could not be parsed, 0 is returned.
	 *@exception Exception Thrown due to a database error.
	 */
	public int getIntegerField(String fieldName) throws Exception {

		return getIntegerField(fieldName, 0);

	} // End getIntegerField(...)

	/**
	 * Returns the value of the designated column in the current row of this
	 * DataConnector as an <code>Int</code>.  If the value could not be parsed,
	 * defaultInt is returned.
	 *
	 *@param psFieldName Name of the field to grab
	 *@param defaultInt The default integer.
	 *@return If everything's OK, the integer value of the field, otherwise defaultInt.
	 *@exception Exception Thrown due to a database error.
	 */
	public int getIntegerField(String psFieldName, int defaultInt) throws Exception {

		String resultField = null;

		try {
			resultField = resultSet.getString(psFieldName);

			// Parsing as a double tolerates values such as "11.0000", which
			// Integer.parseInt(...) would reject.
			return (int)ObjectDimension.parseDouble(resultField);

		} catch (NumberFormatException nexc) {
			// Null and empty values fall back to the default without being logged; only unparsable
			// text is logged.
			if (resultField != null && !resultField.equals("")) {
				debugFile("Exception getting integer value for " + psFieldName + ": " + nexc);
			}

			return defaultInt;

		} catch (Exception exc) {
			throw exc;
		}

	} // End getIntegerField(...)

	/**
	 * Returns the value of the designated column in the current row of this
	 * DataConnector as a <code>Date</code>.
	 *
	 *@param fieldName Name of the field to grab.
	 *@return If everything's OK, the date contents of the field value, or <code>null</code>
	** if the date was originally <code>null</code>.
	 *@exception Exception Thrown due to a database error.
	 */
	public Date getDateFieldByName(String fieldName) throws Exception {

		return getDateField(fieldName);

	} // End getDateFieldByName(...)

	/**
	 * Returns the value of the designated column in the current row of this
	 * DataConnector as a <code>Date</code>.
	 *
	 *@param fieldName Name of the field to grab.
	 *@return The Date from the Resultset field, or null if the value was <code>null</code>.
	 *@exception Exception Thrown due to a database error.
	 */
	public Date getDateField(String fieldName) throws Exception {

		return getDateField(fieldName, null);

	} // End getDateField(...)

	/**
	 * Returns the value of the designated column in the current row of this
	 * DataConnector as a <code>Date</code>.  If the value was <code>null</code>,
	 * <code>null</code> is returned.
	 *
	 *@param psFieldName Name of the field to grab.
	 *@param defaultDate The default date (not used).
	 *@return If everything's OK, the date contents of the field value, or <code>null</code>
	** if the date was originally <code>null</code>.
	 *@exception Exception Thrown due to a database error.
	 */
	public Date getDateField(String psFieldName, Date defaultDate) throws Exception {

		try {
			// defaultDate is ignored; a SQL NULL comes back as null.
			return resultSet.getDate(psFieldName);
		} catch (Exception exc) {
			throw exc;
		}

	} // End getDateField(...)

	/**
	 * Returns the value of the designated column in the current row of this
	 * DataConnector as a <code>boolean</code>.  If the field was <code>null</code>,
	 * or had no value, <code>false</code> is returned.
	 *
	 *@param fieldName Name of the field to grab.
	 *@return If everything's OK, the boolean contents of the field value, if it wasn't
	** null, <code>false</code> is returned.
	 *@exception Exception Thrown due to a database error.
	 */
	public boolean getBooleanField(String fieldName) throws Exception {

		return getBooleanField(fieldName, false);

	} // End getBooleanField(...)

	/**
	 * Returns the value of the designated column in the current row of this
	 * DataConnector as a <code>boolean</code>.  If the field was <code>null</code>,
	 * or had no value, <code>defaultBoolean</code> is returned
	 *
	 *@param psFieldName Name of the field to grab.
	 *@param defaultBoolean The default boolean value.
	 *@return If everything's OK, the boolean contents of the boolean field, if it was not
	 * <code>null</code> or <code>defaultBoolean</code>..
	 *@exception Exception Thrown due to a database error.
	 */
	public boolean getBooleanField(String psFieldName, boolean defaultBoolean) throws Exception {

		// The default is passed down as 1 or 0. Only a stored value of exactly 1 reads as true, so
		// "2" or "-1" give false.
		byte returnByte = getByteField(psFieldName, defaultBoolean ? (byte)1 : (byte)0);
		return (returnByte == 1);

	} // End getBooleanField(...)

	/**
	 * Returns the value of the designated column in the current row of this
	 * Connector as a <code>float</code>.  If the value could not be parsed,
	 * 0 is returned.
	 *
	 *@param fieldName Name of the field to grab.
	 *@return If everything's OK, the float contents of the field value, otherwise 0.
	 *@exception Exception Thrown due to a database error.
	 */
	public float getFloatField(String fieldName) throws Exception {

		return getFloatField(fieldName, 0);

	} // End getFloatField(...)

	/**
	 * Returns the value of the designated column in the current row of this
	 * Connector as a <code>float</code>.  If the value could not be parsed,
	 * the defaultFloat number is returned.
	 *
	 *@param fieldName Name of the field to grab.
	 *@param defaultFloat The default float.
	 *@return If everything's OK, the float contents of the field value, otherwise defaultFloat.
	 *@exception Exception Thrown due to a database error.
	 */
	public float getFloatField(String fieldName, float defaultFloat) throws Exception {

		float returnFloat = defaultFloat;

		try {
			// A null column arrives as "[none]" rather than null, and the result is the default
			// whenever parsing throws NumberFormatException.
			returnFloat = ObjectDimension.parseFloat(getField(fieldName));
		} catch (NumberFormatException nfexc) {
			returnFloat = defaultFloat;
		}

		return returnFloat;

	} // End getFloatField(...)

	/**
	 * Returns the value of the designated column in the current row of this
	 * Connector as a <code>double</code>.  If the value could not be parsed,
	 * 0 is returned.
	 *
	 *@param fieldName Name of the field to grab.
	 *@return If everything's OK, the double contents of the field value, otherwise 0.
	 *@exception Exception Thrown due to a database error.
	 */
	public double getDoubleField(String fieldName) throws Exception {

		return getDoubleField(fieldName, 0);

	} // End getDoubleField(...)

	/**
	 * Returns the value of the designated column in the current row of this
	 * Connector as a <code>double</code>.  If the value could not be parsed,
	 * defaultDouble is returned.
	 *
	 *@param fieldName Name of the field to grab
	 *@param defaultDouble The default double.
	 *@return If everything's OK, the double contents of the field value, otherwise defaultDouble.
	 *@exception Exception Thrown due to a database error.
	 */
	public double getDoubleField(String fieldName, double defaultDouble) throws Exception {

		double returnDouble = defaultDouble;

		try {
			returnDouble = ObjectDimension.parseDouble(getField(fieldName));
		} catch (NumberFormatException nfexc) {
			returnDouble = defaultDouble;
		}

		return returnDouble;

	} // End getDoubleField(...)

	/**
	 * Returns the value of the designated column in the current row of this
	 * DataConnector as a <code>byte</code>.  If the field was <code>null</code>,
	 * or had no value, 0 is returned.
	 *
	 *@param fieldName Name of the field to grab
	 *@return If everything's OK, the byte contents of the field value, or 0.
	 *@exception Exception Thrown due to a database error.
	 */
	public byte getByteField(String fieldName) throws Exception {

		return getByteField(fieldName, (byte)0);

	} // End getByteField(...)

	/**
	 * Returns the value of the designated column in the current row of this
	 * DataConnector as a <code>byte</code>.  If the field was <code>null</code>,
	 * or had no value, defaultByte is returned.
	 *
	 *@param fieldName Name of the field to grab
	 *@param defaultByte The default byte.
	 *@return If everything's OK, the byte contents of the field value, or defaultByte.
	 *@exception Exception Thrown due to a database error.
	 */
	public byte getByteField(String fieldName, byte defaultByte) throws Exception {

		byte returnByte = defaultByte;

		try {
			// A null column becomes "[none]" in getField, which parseByte rejects, so the default
			// is returned. Values outside -128 to 127 also fall back to the default.
			returnByte = Byte.parseByte(getField(fieldName));
		} catch (NumberFormatException nfexc) {
			returnByte = defaultByte;
		}

		return returnByte;

	} // End getByteField(...)

	/**
	 * Returns the value of the designated column in the current row of this
	 * DataConnector as a <code>short</code>.  If the field was <code>null</code>,
	 * or had no value, 0 is returned.
	 *
	 *@param fieldName Name of the field to grab
	 *@return If everything's OK, the short contents of the field value. or zero.
	 *@exception Exception Thrown due to a database error.
	 */
	public short getShortField(String fieldName) throws Exception {

		return getShortField(fieldName, (short)0);

	} // End getShortField(...)

	/**
	 * Returns the value of the designated column in the current row of this
	 * DataConnector as a <code>short</code>.  If the field was <code>null</code>,
	 * or had no value, defaultShort is returned.
	 *
	 *@param fieldName Name of the field to grab
	 *@param defaultShort The default short.
	 *@return If everything's OK, the short contents of the field value, or defaultShort.
	 *@exception Exception Thrown due to a database error.
	 */
	public short getShortField(String fieldName, short defaultShort) throws Exception {

		short returnShort = defaultShort;

		try {
			// Null values and values outside the short range fall back to the default, as in
			// getByteField.
			returnShort = Short.parseShort(getField(fieldName));
		} catch (NumberFormatException nfexc) {
			returnShort = defaultShort;
		}

		return returnShort;

	} // End getShortField(...)

	/**
	 * Returns the value of the designated column in the current row of this
	 * DataConnector as a <code>long</code>.  If the field was <code>null</code>,
	 * or had no value, 0 is returned.
	 *
	 *@param fieldName Name of the field to grab
	 *@return If everything's OK, the long contents of the field value, or 0.
	 *@exception Exception Thrown due to a database error.
	 */
	public long getLongField(String fieldName) throws Exception {

		return getLongField(fieldName, (long)0);

	} // End getLongField(...)

	/**
	 * Returns the value of the designated column in the current row of this
	 * DataConnector as a <code>long</code>.  If the field was <code>null</code>,
	 * or had no value, defaultLong is returned
	 *
	 *@param fieldName Name of the field to grab
	 *@param defaultLong The default long.
	 *@return If everything's OK, the long contents of the field value, or defaultLong.
	 *@exception Exception Thrown due to a database error.
	 */
	public long getLongField(String fieldName, long defaultLong) throws Exception {

		long returnLong = defaultLong;

		try {
			// A null column arrives as "[none]" and yields the default; decimals such as "5.0"
			// also yield the default here.
			returnLong = Long.parseLong(getField(fieldName));
		} catch (NumberFormatException nfexc) {
			returnLong = defaultLong;
		}

		return returnLong;

	} // End getLongField(...)

	/**
	 * Returns the number of entries in this <code>ResultSet</code>.
	 *
	 *@return How many entries are in this connector's result set
	 */
	public int getRowCount() {

		if (resultSet != null) {
			// The count is cached until the next runQuery or runUpdateQuery resets it to -1.
			if (rowCount > -1) {
				return rowCount;
			}

			// Counting walks every row and then returns to the first one, so the cursor position
			// before the call is lost.
			rowCount = 0;
			first();
			while (more()) {
				rowCount++;
				next();
			}
			first();
			return rowCount;
		}

		return 0;

	} // End getRowCount()

	/**
	 * Releases this <code>DataConnector</code>'s database and JDBC resources.
	 */
	public void close() {

		close(true);

	} // End close()

	/**
	 * Releases this <code>DataConnector</code>'s database and JDBC resources
	 * and optionally closes the JDBC connection (if we used a forced
	 * connection.
	 *
	 *@param closeConnection Should the database connection be closed?
	 */
	public void close(boolean closeConnection) {

		if (resultSet != null) {
			try {
				resultSet.close();
			} catch (Exception sqlexc) {
				debugFile("Exception while closing result set: " + sqlexc, 2);
			}
			// Fields are nulled even when close throws, so a later close does not retry a dead
			// resource.
			resultSet = null;
		}

		if (statement != null) {
			try {
				statement.close();
			} catch (Exception sqlexc) {
				debugFile("Exception while closing statement: " + sqlexc, 2);
			}
			statement = null;
		}

		// Pooled connections are never closed here because other connectors share them. Only this
		// connector's forced connection is released.
		if (closeConnection && (forcedConnection != null)) {

			try {
				forcedConnection.close();
			} catch (Exception sqlexc) {
				debugFile("Exception while closing forced connection: " + sqlexc, 2);
			}

			forcedConnection = null;
			forcedConnectionProfile = null;
		}

	} // End close(...)

	/**
	 * Runs an update query using everything currently set in this connector.
	 * The query DOES NOT need to be an insert, update or delete query.
	 * You can use this method for doing other update type query actions,
	 * such as schema creation and altering, etc.  If the statement could not
	 * be created or the query failed, <code>-1</code> is returned.
	 *
	 *@return How many rows were affected by the update query.
	 *@see #runQuery()
	 */
	public int runUpdateQuery() {

		return runUpdateQuery(false);

	} // End runUpdateQuery()

	/**
	 * Runs an update query using everything currently set in this connector.
	 * The query DOES NOT need to be an insert, update or delete query. You can 
	 * use this method for doing other update type query actions, such as schema 
	 * creation and altering, etc.  If a <code>SQLException</code> is encountered
	 * this method will throw a <code>JdbcConnectorError</code> with the trapped
	 * exception attached to it.
	 *
	 *@return How many rows were affected by the update query.
	 *@see #runQuery()
	 */
	public int runUpdateQuerySafe() {

		return runUpdateQuery(true);
		
	} // End runUpdateQuerySafe()
	
	/**
	 * Runs an update query using everything currently set in this connector.
	 * The query DOES NOT need to be an insert, update or delete query. You can 
	 * use this method for doing other update type query actions, such as schema 
	 * creation and altering, etc.<br>
	 * <br>
	 * If <code>safeMode</code> is <code>true</code> then this method WILL 
	 * throw a <code>JdbcConnectorError</code> with the encountered
	 * <code>SQLException</code>.  Otherwise <code>-1</code> is returned
	 * when a <code>SQLException</code> is encountered.
	 *
	 *@param safeMode Determines if a <code>JdbcConnectorError</code> is thrown
	 * when a <code>SQLException</code> is encountered.
	 *@return How many rows were affected by the update query.
	 *@see #runQuery()
	 */
	public int runUpdateQuery(boolean safeMode) {

		// The previous result set and statement are released first, while any forced connection is
		// kept for reuse.
		close(false);
		queryNumber++;
		// Setting this to -1 makes getRowCount recount for the new query.
		rowCount = -1;

		JdbcConnectionProfile dbConnectionToUse =
			getDbConnection(connectString, username, password);

		if (dbConnectionToUse != null) {

			// The load count steers getDbConnection towards the least used pooled profile. It is
			// decremented in the finally blocks below whether the update succeeds or fails.
			dbConnectionToUse.incrementLoad();
			debugFile("Creating the statement.");
			if (!safeMode) {
				try {
					generateStatement(dbConnectionToUse, true);
	            	debugFile("Statement created.");
	
				} catch (SQLException sqlexc) {
					debugFile("SQL Exception while creating statement: " + sqlexc, 2);
					dbConnectionToUse.close();
					// In this mode -1 signals failure. Note that a successful statement can also
					// report -1 from getUpdateCount when it produced no update count.
					return -1;
				}
	
				try {
					updateRowCount = doUpdateSafe(this.statement);
					
				} catch (SQLException sqlexc) {
					debugFile("SQL Exception while running query: " + sqlexc, 2);
					return -1;
					
				} finally {
           	    	dbConnectionToUse.decrementLoad();
				}
			
			} else {
				
				try {
					generateStatement(dbConnectionToUse, true);
	            	debugFile("Statement created.");
	
				} catch (SQLException sqlexc) {
					debugFile("SQL Exception while creating statement: " + sqlexc, 2);
					dbConnectionToUse.close();
					throw new JdbcConnectorError("Creation of statement failed.", sqlexc);
				}
	
				try {
					updateRowCount = doUpdateSafe(this.statement);
					
				} catch (SQLException sqlexc) {
					debugFile("SQL Exception while running query: " + sqlexc, 2);
					throw new JdbcConnectorError("runUpdateQuery failed.", sqlexc);
					
				} finally {
           	    	dbConnectionToUse.decrementLoad();
				}
			
			}

		} else {
			// With no connection, -1 is returned.
			updateRowCount = -1;
			debugFile("No valid connection available, aborting query.", 3);
		}

		debugFile("Returning from runUpdateQuery.");
		return updateRowCount;

	} // End runUpdateQuery(...)

   /**
    * Execute the update and return the result.
    * 
    *@return the number of updated rows in the resultset.
    */
   protected int doUpdate(Statement statement) {

       try {

           statement.execute(query);
           // getUpdateCount is -1 when the statement produced a result set instead of a count.
           return statement.getUpdateCount();

       } catch (SQLException sqlexc) {
           debugFile("SQLException in doUpdate: " + sqlexc);
           return -1;
       }

   } // End doUpdate(...)

   /**
	 * Execute the update, return the result. This should catch any
	 * SQL exceptions and rethrow them so they can be evaluated.
	 * 
	 *@return the number of updated rows in the resultset.
    */
   protected int doUpdateSafe(Statement statement) 
         throws SQLException {

       try {
           if (queryParameters != null) {
               PreparedStatement prepared = prepare(statement);
               prepared.execute();
               return prepared.getUpdateCount();
           }
           statement.execute(query);
           return statement.getUpdateCount();

       } catch (SQLException sqlexc) {
           debugFile("SQLException in doUpdateSafe: " + sqlexc);
           throw sqlexc;
       }

   } // End doUpdateSafe(...)

	/**
	 * Runs a query using everything currently set in this connector.  A
	 * <code>JdbcConnectorError</code> is thrown if a <code>SQLException</code>
	 * is encountered.
	 */
	public void runQuerySafe() {

		runQuery(true);

	} // End runQuerySafe()

   /**
	 * Runs a query using everything currently set in this connector. The query 
	 * does not have to be a read only query, but you must make sure to set 
	 * <code>readOnly</code> appropriately.<br>
	 * <br>
	 * This method will call the above runQuery() method with the <code>safeMode</code>
	 * flag set to <code>false</code>.
	 */
	public void runQuery() {

		runQuery(false);

	} // End runQuery()

	/**
	 * Runs a query using everything currently set in this connector. The query
	 * does not have to be a read only query, but you must make sure to set 
	 * <code>readOnly</code> appropriately.<br>
	 * <br>
	 * When the statement is generated, we allow forward movement of the ResultSet
	 * only if we've already set the flag for us to be forward only.  Otherwise, we
	 * specify the ResultSet to be scrollable.  The ResultSet is updatable only if
	 * <code>readOnly</code> is <code>false</code>.<br>
	 * <br>
	 * If <code>safeMode</code> is <code>true</code> then this method WILL 
	 * throw a <code>JdbcConnectorError</code> with the encountered
	 * <code>SQLException</code>.  If <code>safeMode</code> is <code>false</code>
	 * then any <code>SQLException</code> caught will only be logged.
	 *
	 *@param safeMode Determines if a <code>JdbcConnectorError</code> is thrown
	 * when a <code>SQLException</code> is encountered.
	 */
	public void runQuery(boolean safeMode) {
		
		close(false);
		queryNumber++;
		rowCount = -1;

		JdbcConnectionProfile dbConnectionToUse =
			getDbConnection(connectString, username, password);

		if (dbConnectionToUse != null) {

			// The load is decremented only on failure paths here, since the result set stays open
			// on this connection after a successful run.
			dbConnectionToUse.incrementLoad();

			if (safeMode) {
				try {
					generateStatement(dbConnectionToUse, false);
				} catch (SQLException sqlexc) {
					debugFile("SQL Exception while creating statement: " + sqlexc, 3);
					dbConnectionToUse.close();
					throw new JdbcConnectorError("Creation of statement failed.", sqlexc);
				}

				try {
					generateResults(this.statement);
				} catch (SQLException sqlexc) {
					dbConnectionToUse.decrementLoad();
					debugFile("SQL Exception while running query: " + sqlexc, 3);
					throw new JdbcConnectorError("runQuery failed.", sqlexc);
				}
			
			} else {
				
				boolean exceptionEncountered = false;
				try {
					generateStatement(dbConnectionToUse, false);
				} catch (SQLException sqlexc) {
					dbConnectionToUse.close();
					debugFile("SQL Exception while creating statement: " + sqlexc, 3);
					exceptionEncountered = true;
				}

				if (!exceptionEncountered) {
					try {
						generateResults(this.statement);
					} catch (SQLException sqlexc) {
						dbConnectionToUse.decrementLoad();
						String sqlerror = sqlexc.toString();
						// The match leaves off the first letter so that both "Connection" and
						// "connection" spellings are caught. Closing the profile makes the pool
						// reopen it on the next request.
						if (sqlerror.indexOf("onnection reset by peer") >= 0) {
							dbConnectionToUse.close();
							debugFile("SQL Exception while running query: " + sqlexc, 3);
						} else {
							debugFile("SQL Exception while running query: " + sqlexc, 2);
						}
					}

				}
			
			}

		} else {
			debugFile("No valid connection available, aborting query.", 3);
		}

		debugFile("Returning from runQuery.");

	} // End runQuery(...)

   /**
    * Executes a batch of database commands. If <code>safeMode</code> is
    * <code>true</code> then a <code>JdbcConnectorError</code> with the
    * encountered <code>SQLException</code> is thrown.  If <code>safeMode</code>
    * is <code>false</code> then any <code>SQLException</code> caught will only
    * be logged.
    *
    *@param sqlCommands A collection of SQL commands to be executed.
    * 
    *@param safeMode Determines if a <code>JdbcConnectorError</code> is thrown
    * when a <code>SQLException</code> is encountered.
    * 
    *@return The update counts returned by <code>Statement.executeBatch()</code>,
    * or <code>null</code> if the batch could not be run.
    */
	public int[] executeBatch(Collection sqlCommands, boolean safeMode) {

		int[] affectedRowCounts = null;
		
		// Normal jdbc1 drivers cannot run this method.
		if(this.driverInUse.jdbc1 == true) {
			debugFile("executeBatch cannot run with a JDBC 1.x driver.");
			return affectedRowCounts;
		}

		// A null or empty collection also returns null, before the current result set is closed.
		if(sqlCommands == null || sqlCommands.isEmpty()) {
			debugFile("executeBatch: No batch commands defined.");
			return affectedRowCounts;
		}

		close(false);
		queryNumber++;

		JdbcConnectionProfile dbConnectionToUse =
			getDbConnection(connectString, username, password);

		if(dbConnectionToUse != null) {

			dbConnectionToUse.incrementLoad();
			
			if(safeMode) {

				try {
					generateStatement(dbConnectionToUse, false);
				} catch (SQLException sqlexc) {
					debugFile("SQL Exception while creating statement: " + sqlexc, 3);
					dbConnectionToUse.close();
					throw new JdbcConnectorError("Creation of statement failed.", sqlexc);
				}

				try {
					
					if(this.logBatchCommands) {
						debugFile("SQL batch commands: ");
					}
					
					String sqlCommand = null;
					Iterator iterator = sqlCommands.iterator();
					while(iterator.hasNext()) {
						// Every element must be a String; any other type throws
						// ClassCastException, which the SQLException handler does not catch.
						sqlCommand = (String)iterator.next();
						if(this.logBatchCommands) {
							debugFile(" " + sqlCommand);
						}
						this.statement.addBatch(sqlCommand);
					}
				
					affectedRowCounts = this.statement.executeBatch();
					// The batch is cleared after a successful run so the statement holds no
					// leftover commands. On failure it is not cleared, but the statement is
					// replaced on the next run.
					this.statement.clearBatch();
				
				} catch (SQLException sqlexc) {
					dbConnectionToUse.decrementLoad();
					debugFile("SQL Exception while running query: " + sqlexc, 3);
					throw new JdbcConnectorError("executeBatch failed.", sqlexc);
				}
			
			} else {

				boolean exceptionEncountered = false;
				try {
					generateStatement(dbConnectionToUse, false);
				} catch (SQLException sqlexc) {
					dbConnectionToUse.close();
					debugFile("SQL Exception while creating statement: " + sqlexc, 3);
					exceptionEncountered = true;
				}

				if(!exceptionEncountered) {

					try {
						
						if(this.logBatchCommands) {
							debugFile("SQL batch commands: ");
						}
						
						String sqlCommand = null;
						Iterator iterator = sqlCommands.iterator();
						while(iterator.hasNext()) {
							sqlCommand = (String)iterator.next();
							if(this.logBatchCommands) {
								debugFile(" " + sqlCommand);
							}
							this.statement.addBatch(sqlCommand);
						}
					
						affectedRowCounts = this.statement.executeBatch();
						this.statement.clearBatch();
					
					} catch (SQLException sqlexc) {
						dbConnectionToUse.decrementLoad();
						String sqlerror = sqlexc.toString();
						// As in runQuery, a reset connection is closed so the pool reopens it.
						if(sqlerror.indexOf("onnection reset by peer") >= 0) {
							dbConnectionToUse.close();
							debugFile("SQL Exception while running query: " + sqlexc, 3);
						} else {
							debugFile("SQL Exception while running query: " + sqlexc, 2);
						}
					}
					
				}

			}
		
		}

		return affectedRowCounts;
		
	} // End executeBatch(...)

   /**
    * Executes a batch of database commands. Any <code>SQLException</code> that
    * occurs will only be logged.<br><br>
    * 
    * This calls the <code>executeBatch</code> with <code>false</code> for
    * the <code>safeMode</code> argument.
    *
    *@param sqlCommands A collection of SQL commands to be executed.
    * 
    *@return The update counts returned by <code>Statement.executeBatch()</code>,
    * or <code>null</code> if the batch could not be run.
    */
	public int[] executeBatch(Collection sqlCommands) {
		
		return executeBatch(sqlCommands, false);

	} // End executeBatch(...)

	/**
	 * Sets this generated connector class to a given JDBC prefix.
	 *
	 *@param newPrefix The new JDBC prefix to run with.
	 */
	public void setJdbcURLPrefix(String newPrefix) {

		jdbcURLPrefix = newPrefix;

		// Automatically attempt to match the throughput aspects of the driver
		// to the appropriate JDBC prefix passed in.
		driverInUse = null;
		// The first registered driver whose prefix matches exactly is used. If none matches,
		// driverInUse stays null, and methods that read driver capabilities then fail.
		for (int i = 0; i < loadedDrivers.size(); i++) {

			JdbcDriver driver = (JdbcDriver)loadedDrivers.elementAt(i);
			String prefix = driver.urlPrefix;
			if (prefix.equals(jdbcURLPrefix)) {
				driverInUse = driver;
				break;
			}

		}

		if (driverInUse == null) {
			debugFile("No suitable driver found for prefix: " + jdbcURLPrefix + "!");
		}

	} // End setJdbcURLPrefix(...)

	/**
	 * Returns the current JDBC prefix being used by this class.
	 *
	 *@return The current JDBC prefix.
	 */
	public String getJdbcURLPrefix() { return jdbcURLPrefix; }

	/**
	 * Generates the statement required to execute the database query.  If an exception
	 * is propagated, we consider it to be unrecoverable and therefore it will be re-thrown.
	 * Therefore, this method should be explicitly caught by calling methods.
	 *
	 *@param dbConnectionToUse The connection profile to use.
	 *@param isUpdate Is this an update query?  By default, this method assumes that the
	 *			impending query is NOT an insert, update or delete query.  If such a query
	 *			will be done later, set this as <code>true</code>.
	 *@exception SQLException Thrown due to a database error.
	 */
	protected void generateStatement(JdbcConnectionProfile dbConnectionToUse,
									 boolean isUpdate)
		throws SQLException {

		try {

			debugFile("Creating the statement.");
			// Updates and JDBC 1.x drivers use a plain statement, because the scrollable and
			// updatable result set options need createStatement(int, int).
			if (driverInUse.jdbc1 || isUpdate) {
				if (driverInUse.jdbc1) {
					debugFile("Driver in use: JDBC 1.x");
				} else {
					debugFile("Driver in use: > JDBC 1.x");
				}

				// We are using a JDBC 1.x driver, or, we are doing an update.
				try {
			       	statement = dbConnectionToUse.connection.createStatement();
					long t1 = System.currentTimeMillis();
					// The delta is measured from the profile's last use, and the timestamp is
					// updated before the check. For example, with a period of 60000 ms and a last
					// use 90 s ago, SELECT 1 runs; an immediate second call sees a delta near zero
					// and skips it.
					long delta = t1 - dbConnectionToUse.getTimestamp();
					dbConnectionToUse.setTimestamp(t1);
					// A period of zero or less disables the SELECT 1 probe entirely.
					if ((jdbcConnectionValidatePeriod > 0) &&
						(delta > jdbcConnectionValidatePeriod)) {
						debugFile("Connection validation period expired.  " +
							"Executing query SELECT 1.", 3);
						ResultSet tmp = statement.executeQuery("SELECT 1");
						tmp.close();
					}
				} catch (Exception exc) {
					debugFile("Exception in creating statement " +
						InsightUtilities.getStackTrace(exc), 3);
					debugFile("Retrying statement creation.", 3);
					dbConnectionToUse.close();
					dbConnectionToUse = getDbConnection(connectString,
						username, password);
					if (dbConnectionToUse == null) {
						throw new SQLException("No database connection available.");
					}
					dbConnectionToUse.getConnection();
					statement = dbConnectionToUse.connection.createStatement();
				}

				debugFile("Statement created.");

			} else {
				// We are not doing an update, and the driver can do our
				// connection work.
				debugFile("Driver in use: > JDBC 1.x");

				int resultSetType = ResultSet.TYPE_SCROLL_INSENSITIVE;
				int resultSetConcurrency = ResultSet.CONCUR_READ_ONLY;

				// Forward-only overrides the scroll-insensitive default, so first() and
				// moveAbsolute() become no-ops for such queries.
				if (forwardOnly) {
					resultSetType = ResultSet.TYPE_FORWARD_ONLY;
				}

				if (!readOnly) {
					resultSetConcurrency = ResultSet.CONCUR_UPDATABLE;
				}

				debugFile("Getting the statement.");
				debugFile("   (dbConnectionToUse != null) ? " +
					(dbConnectionToUse != null));
				if (dbConnectionToUse != null) {
					debugFile("   (dbConnectionToUse.connection != null) ?  " +
						(dbConnectionToUse.connection != null));
				}
				debugFile("   resultSetType = " + resultSetType +
					", resultSetConcurrency = " + resultSetConcurrency);
				try {
			        statement = dbConnectionToUse.connection.createStatement(
						resultSetType, resultSetConcurrency);
					long t1 = System.currentTimeMillis();
					long delta = t1 - dbConnectionToUse.getTimestamp();
					dbConnectionToUse.setTimestamp(t1);
					if ((jdbcConnectionValidatePeriod > 0) &&
						(delta > jdbcConnectionValidatePeriod)) {
						debugFile("Connection validation period expired.  " +
							"Executing query SELECT 1.", 3);
						ResultSet tmp = statement.executeQuery("SELECT 1");
						tmp.close();
					}
				} catch (Exception exc) {
					debugFile("Exception in creating statement " +
						InsightUtilities.getStackTrace(exc), 3);
					debugFile("Retrying statement creation.", 3);
					dbConnectionToUse.close();
					dbConnectionToUse = getDbConnection(connectString,
						username, password);
					if (dbConnectionToUse == null) {
						throw new SQLException("No database connection available.");
					}
					dbConnectionToUse.getConnection();
					statement = dbConnectionToUse.connection.createStatement(
						resultSetType, resultSetConcurrency);
				}

				if (statement != null) {
					debugFile("Statement result set type is TYPE_FORWARD_ONLY ? " +
						(statement.getResultSetType() ==
							ResultSet.TYPE_FORWARD_ONLY));
				}

				debugFile("Statement created.");
			}

		} catch (SQLException sqlexc) {

			debugFile("SQLException in generateStatement: " + sqlexc, 3);
			debugFile("SQLState: " + sqlexc.getSQLState(), 3);
			debugFile("SQLException stack trace:\n  " + InsightUtilities.getStackTrace(sqlexc), 3);
			// For reads, the cursor state is cleared so more() reports false after a failed
			// statement. Updates leave the read state untouched.
			if (!isUpdate) {
				nextThrewException = true;
				resultSet = null;
			}

			throw sqlexc;
		}

	} // End generateStatement(...)

	/**
	 * Generates the results for the database query.  If an exception is propagated, we consider it
	 * to be unrecoverable and therefore it will be re-thrown.  Therefore, this method should be
	 * explicitly caught by calling methods.
	 *
	 * If we can successfully generate this ResultSet, a general next() operation is performed,
	 * updating <code>nextThrewException</code> and <code>rowNumber</code>.
	 *
	 *@param statement The statement to generate results for.
	 *@exception SQLException Thrown due to a database error.
	 */
	protected void generateResults(Statement statement) throws SQLException {

		try {
		    resultSet = (queryParameters == null) ? statement.executeQuery(query) : prepare(statement).executeQuery();
			debugFile("Results generated.");
			// One next() positions the cursor on the first row, so more() and the field getters
			// work immediately after runQuery.
			next();

		} catch (SQLException sqlexc) {
			debugFile("SQLException in generateResults:\n" + InsightUtilities.getStackTrace(sqlexc), 3);
			// The SQL state is logged separately because some drivers leave it out of the
			// exception text.
			debugFile("SQLState: " + sqlexc.getSQLState(), 3);
			nextThrewException = true;
			// Clearing the result set makes the field getters fail rather than read rows from an
			// earlier query.
			resultSet = null;
			throw sqlexc;
		}

	} // End generateResults(...)

	/**
	 * Replaces the statement by a prepared statement of the query, of the same result set
	 * type and concurrency, with the query parameters bound.
	 *
	 *@param plain The statement created for the query.
	 *@return The prepared statement, now this connector's statement.
	 *@exception SQLException Thrown due to a database error.
	 */
	protected PreparedStatement prepare(Statement plain) throws SQLException {

		PreparedStatement prepared = plain.getConnection().prepareStatement(query,
			plain.getResultSetType(), plain.getResultSetConcurrency());
		plain.close();
		statement = prepared;
		for (int i = 0; i < queryParameters.length; i++) {
			prepared.setObject(i + 1, queryParameters[i]);
		}
		return prepared;

	} // End prepare(...)

	/**
	 * Acquires one of our JDBC connections from the pool.  If the pool is not
	 * full, a new connection is opened and added to it.  Null is returned if we
	 * are unable to open up a JDBC connection.
	 *
	 *@param connectString Data Base connection string to use (normally a DSN).
	 *@param username Optional username to use for signing on to the database.
	 *@param password Optional password to use for signing on to the database.
	 *@return The connection profile to be used for database operations. If a
	 *                 connection cannot be obtained, <b>null</b> is returned.
	 */
	protected JdbcConnectionProfile getDbConnection(String connectString,
											  String username,
											  String password) {

		JdbcConnectionProfile connectionProfile = null;

		// A forced connection belongs to this connector alone. It is never added to the shared
		// pool, and it is released only by close(true).
		if (forceNewConnection) {
			// A forced connection is opened once and reused by this connector.

			if (forcedConnectionProfile == null) {
				connectionProfile = new JdbcConnectionProfile();
				connectionProfile.establishDbConnection(this.jdbcURLPrefix,
					connectString, username, password);
				// A profile whose connection could not be opened is never cached, so the next call
				// tries again.
				if (connectionProfile.connection == null) {
					connectionProfile = null;
				} else {
					forcedConnectionProfile = connectionProfile;
					forcedConnection = connectionProfile.connection;
				}

			} else {
				connectionProfile = forcedConnectionProfile;
				// A forced profile closed after a statement failure is opened again.
				if (connectionProfile.isClosed()) {
					connectionProfile.establishDbConnection(this.jdbcURLPrefix,
						connectString, username, password);
					forcedConnection = connectionProfile.connection;
					if (forcedConnection == null) {
						connectionProfile = null;
					}
				}
			}

		} else {
			// Pooled connections are shared per username, password and connect string. When
			// neither credential is set, the key is "null/null/" plus the connect string, so every
			// connector with those three values shares one pool.
			String hashCode = username + "/" + password + "/" + connectString;
			JdbcConnectionManager manager = (JdbcConnectionManager)dbConnections.get(hashCode);

			// The manager is created and grown under the global lock so two connectors with the
			// same key cannot each add a manager or push the pool past its size.
			synchronized (lockObject) {
				if (manager == null) {
					manager = new JdbcConnectionManager();
					dbConnections.put(hashCode, manager);
				}

				debugFile("manager.size(): " + manager.size());
				debugFile("driverInUse.pooling: " + driverInUse.pooling);
				// The pool grows until it holds driverInUse.pooling profiles. With the default
				// pooling of 1, the first caller opens a connection and later callers reuse it.
				// Beyond that size the least loaded profile is reused, and it is reopened first if
				// it has been closed.
				if (manager.size() < driverInUse.pooling) {

					JdbcConnectionProfile profile = new JdbcConnectionProfile();
					profile.establishDbConnection(this.jdbcURLPrefix,
						connectString, username, password);

					if (profile.getConnection() != null) {
						connectionProfile = profile;
						manager.add(profile);
					}

				} else {

					connectionProfile = manager.getLowestLoad();

					if (connectionProfile != null) {
						if (connectionProfile.isClosed()) {
							connectionProfile.establishDbConnection(this.jdbcURLPrefix,
								connectString, username, password);

							if (connectionProfile.getConnection() == null) {
								connectionProfile = null;
							}
						}
					}

				}
			}

		}

		return connectionProfile;

	} // End getDbConnection(...)

	/**
	 * Opens the Connection to the database.
	 *
	 *@param connectString Data Base connection string to use (normally a DSN).
	 *@param username Optional username to use for signing on to the database.
	 *@param password Optional password to use for signing on to the database.
	 *@return The <code>Connection</code> to be used for database operations. If a
	 *                 connection cannot be obtained, <b>null</b> is returned.
	 */
	protected Connection establishDbConnection(String connectString, String username, String password) {

		try {
			String url = this.jdbcURLPrefix + connectString;
			// The password is masked in the log line and is passed only to DriverManager.
			debugFile("establishDbConnection(" + url + ", " + username + ", ********)");
			return DriverManager.getConnection(url, username, password);

		} catch (SQLException sqlexc) {
			debugFile("SQL Exception while connecting: " + sqlexc, 3);
			return null;
		}

	} // End establishDbConnection(...)

	/**
	 * Explicitly add a new JDBC driver to this JDBC connector.  The JDBC driver
	 * will only be added if it was previously not added.  If an existing driver
	 * exists, we return right away.
	 *
	 *@param className Fully qualified class name for your JDBC driver.
	 *@param urlPrefix The URL prefix that this specific JDBC driver is
	 *			responsible for.  It is matched against the prefix given
	 *			to <code>setJdbcURLPrefix(String)</code>.
	 *@param supportsAbsolute Does this JDBC driver properly support <code>.absolute(int)</code>
	 *					movement within the <code>ResultSet</code> ?
	 *@param supportsGetRow Does the JDBC driver safely implement <code>.getRow()</code> ?
	 *@param jdbc1 Is this a JDBC 1.x driver?
	 *@param pooling Internal connection pooling is supported. This number
	 * represents the number of connections in the pool.
	 */
	public static void loadDriver(String className,
								  String urlPrefix,
								  boolean supportsAbsolute,
								  boolean supportsGetRow,
								  boolean jdbc1,
								  int pooling) {

		// If we have to, set up the driver as specified.
		for (int i = 0; i < loadedDrivers.size(); i++) {
			JdbcDriver driver = (JdbcDriver)loadedDrivers.elementAt(i);
			// Drivers are unique by class name. A second registration with different capabilities
			// or prefix is ignored.
			if (driver.className.equals(className)) {
				return;
			}
		}

		debugFile("Loading JDBC driver: " + className);
		debugFile("JDBC driver [urlPrefix: " + urlPrefix + ", pooling: " +
			pooling + ", jdbc1: " + jdbc1 + "]");

		try {
			// Loading the class lets a JDBC driver register itself with DriverManager.
			Class.forName(className);
			JdbcDriver driver = new JdbcDriver(className, urlPrefix,
				supportsAbsolute, supportsGetRow, jdbc1, pooling);
			loadedDrivers.addElement(driver);

		} catch (ClassNotFoundException cnfexc) {
			debugFile("ClassNotFound: " + cnfexc, 3);
		}

		// This flag is set even when the driver class could not be found, which stops constructors
		// from loading the default driver again.
		initialized = true;

	} // End loadDriver(...)

	/**
	 * Explicitly add a new JDBC driver to this JDBC connector.  The JDBC driver
	 * will only be added if it was previously not added.  If an existing driver
	 * exists, we return right away.  Supports only one jdbc connection.
	 *
	 *@param className Fully qualified class name for your JDBC driver.
	 *@param urlPrefix The URL prefix that this specific JDBC driver is
	 *			responsible for.  It is matched against the prefix given
	 *			to <code>setJdbcURLPrefix(String)</code>.
	 *@param supportsAbsolute Does this JDBC driver properly support <code>.absolute(int)</code>
	 *					movement within the <code>ResultSet</code> ?
	 *@param supportsGetRow Does the JDBC driver safely implement <code>.getRow()</code> ?
	 *@param jdbc1 Is this a JDBC 1.x driver?
	 */
	public static void loadDriver(String className,
								  String urlPrefix,
								  boolean supportsAbsolute,
								  boolean supportsGetRow,
								  boolean jdbc1) {

		loadDriver(className, urlPrefix, supportsAbsolute, supportsGetRow,
			jdbc1, 1);

	} // End loadDriver(...)

	/**
	 * Explicitly add a new JDBC driver to this JDBC connector.  The JDBC driver
	 * will only be added if it was previously not added.  If an existing driver
	 * exists, we return right away.
	 *
	 *@param className Fully qualified class name for your JDBC driver.
	 *@param urlPrefix The URL prefix that this specific JDBC driver is
	 *			responsible for.  It is matched against the prefix given
	 *			to <code>setJdbcURLPrefix(String)</code>.
	 *@param supportsAbsolute Does this JDBC driver properly support <code>.absolute(int)</code>
	 *					movement within the <code>ResultSet</code> ?
	 *@param supportsGetRow Does the JDBC driver safely implement <code>.getRow()</code> ?
	 */
	public static void loadDriver(String className,
								  String urlPrefix,
								  boolean supportsAbsolute,
								  boolean supportsGetRow) {

		loadDriver(className, urlPrefix, supportsAbsolute, supportsGetRow,
			false, 1);

	} // End loadDriver(...)

	/**
	 * Returns the current query number that we're working on.
	 *
	 *@return The current query number we are waiting on.
	 */
	public static long getQueryNumber() {

		return queryNumber;

	} // End getQueryNumber()

	/**
	 * Returns any statement warnings.
	 *
	 *@return The SQL warning returned by the database, or null if none.
	 */
	public SQLWarning getWarnings() {

		if (statement != null) {
			try {
				// Warnings come from the last statement and are lost once close or a new query
				// replaces it.
				return statement.getWarnings();
			} catch (SQLException sqlexc) {
				return null;
			}
		}

		return null;

	} // End getWarnings()

	/**
	 * Returns any connection warnings.
	 *
	 *@return The SQL warning returned by the database connection, or null if none
	 */
	public SQLWarning getConnectionWarnings() {

		// Returns null before any statement has been created, even when the connection itself
		// holds warnings.
		if (statement != null) {
			try {
				return statement.getConnection().getWarnings();
			} catch (SQLException sqlexc) {
				return null;
			}
		}

		return null;

	} // End getConnectionWarnings()

	/**
	 * Allows dynamic setting of the debugging level for this JDBC component.
	 * Messages with a severity below this level are not written.  Valid
	 * levels are 1 (low) to 3 (high); other values are ignored.
	 *
	 *@param level The level to set at.
	 */
	public static void setDebugLevel(int level) {

		// Values outside 1 to 3 leave the current level unchanged.
		if ( (level >= 1) && (level <= 3) ) {
			debugLevel = level;
		}

	} // End setDebugLevel(...)

	/**
	 * Sets the file that debug statements should be written to.
	 *
	 *@param filename The debug filename.
	 */
	public static void setDebugFilename(String filename) {

		debugFilename = filename;

	} // End setDebugFilename(...)

	/**
	 * Assigns a new default for the JDBC URL prefix.  This will be used
	 * by all future JdbcConnector instances.
	 *
	 *@param newPrefix The new default prefix to use.
	 */
	public static void setDefaultJdbcURLPrefix(String newPrefix) {

		// Only connectors created afterwards through the prefix-less constructors pick this up;
		// existing instances keep their prefix.
		defJdbcURLPrefix = newPrefix;

	} // End setDefaultJdbcURLPrefix(...)

	/**
	 * Returns the default JdbcURL prefix.
	 *
	 *@return The default JDBC URL prefix.
	 */
	public static String getDefaultJdbcURLPrefix() {

		return defJdbcURLPrefix;

	} // End getDefaultJdbcURLPrefix()

	/**
	 * Writes a string to the file debugging stream, using a low (1) severity.
	 *
	 *@param debugString The string to write to the debugging stream.
	 */
	public static void debugFile(String debugString) {

		debugFile(debugString, 1);

	} // End debugFile(...)

	/**
	 * Writes a string to a debugging stream.
	 *
	 *@param debugString The string to write to the debugging stream.
	 *@param debugSeverity Write this message if the debug level is less than
	 * or equal to this severity.
	 */
	public static void debugFile(String debugString, int debugSeverity) {

		// A message is written only when its severity is at least the current level. With the
		// default level 3, only severity-3 messages appear; setting level 1 writes everything. A
		// null filename disables file output and console output alike.
		if ( (debugLevel > debugSeverity) || (debugFilename == null)) {
			return;
		}
		
		try {
			// The size check runs only when the query counter is a multiple of 500, including 0
			// before any query has run. The file is deleted once it exceeds 2000000 bytes.
			if ((queryNumber % 500) == 0) {
				File file = new File(debugFilename);
				if (file.exists() && (file.length() > EXCESSIVE_FILE_SIZE)) {
					file.delete();
				}
			}

			// Severity 3 and any value other than 1 or 2 are tagged H.
			String code = "H";

			if (debugSeverity == 2) {
				code = "M";
			} else if (debugSeverity == 1) {
				code = "L";
			}

			java.util.Date date = new java.util.Date();
			String toWrite = "JC " + DEBUG_DATE_FORMAT.format(date) + " " +
				COMPONENT_CODE + ": [" + code + "] " + debugString;
			// The writer is opened in append mode and closed after each message, so entries
			// survive a crash. The cost is reopening the file on every call.
			FileWriter fileWriter = new FileWriter(debugFilename, true);
			fileWriter.write(toWrite + "\r\n");
			fileWriter.flush();
			fileWriter.close();
			if (DEBUG_ALSO_CONSOLE) {
				System.out.println(toWrite);
			}

		} catch (IOException e) {
			// Don't worry about this error.
		}

	} // End debugFile(...)


	/**
	 * Class to store our JDBC driver information in one unit.
	 */
	static class JdbcDriver {

		/**
		 * The driver class name.
		 */
		public String className;

		/**
		 * The driver url prefix.
		 */
		public String urlPrefix;

		/**
		 * Will be <code>true</code> if this driver supports jdbc.absolute statements.
		 */
		public boolean supportsAbsolute;

		/**
		 * Will be <code>true</code> if this driver supports the jdbc rownumber statements.
		 */
		public boolean supportsGetRow;

		/**
		 * Will be <code>true</code> if this driver is a JDBC 1.x driver.
		 */
		public boolean jdbc1;

		/**
		 * The number of connections to pool
		 */
		public int pooling;

		/**
		 * Capabilities are stored as given and read directly by the connector for cursor movement,
		 * row tracking, statement type and pool size.
		 */
		public JdbcDriver(String className, String urlPrefix,
			boolean absolute, boolean getRow, boolean jdbc1, int pooling) {
			this.className = className;
			this.urlPrefix = urlPrefix;
			supportsAbsolute = absolute;
			supportsGetRow = getRow;
			this.jdbc1 = jdbc1;
			this.pooling = pooling;
		}
	}

} // End public class JdbcConnector
