package com.talrabex.insight.server.backend;

import com.talrabex.insight.server.InsightUtilities;

import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.Date;
import java.util.Properties;

/**
 *	This class handles the production of database connectors.  On being instantiated, a
 *	DatabaseConnectorGenerator will
 *	allow the user to retrieve a DatabaseConnector of the
 *	chosen type.
 */
public class DatabaseConnectorGenerator implements Serializable
{
	static final long serialVersionUID = -9112974888918618057L;

	public static final String COMPONENT_CODE = "DBC";
	public static final String DEFAULT_CONNECTOR_TYPE = "RDO";
	public static final String DEFAULT_PROPS_FILENAME = "InsightBackend.dat";

	protected static final int RDO_CONNECTOR = 0;
	protected static final int JDBC_CONNECTOR = 1;

	protected static final int ADO_CONNECTOR = 2;

	// indexed by the connector type constants above
	public static final String[] CONNECTOR_NAMES = {"RDO", "JDBC", "ADO"};

	protected static DatabaseConnectorGenerator DEFAULT_GENERATOR = null;

	/**
	 *	Gets a DatabaseConnectorGenerator that was configured using "InsightBackend.dat".
	 *	@return The DatabaseConnectorGenerator.
	 */
	public static DatabaseConnectorGenerator getDefaultGenerator()
	{
		return getDefaultGenerator(false);
	}

	/**
	 *	Gets a DatabaseConnectorGenerator that was configured using "InsightBackend.dat".
	 *	The connector type and other general information are part of this object, while
	 *	specific database info will be specified with the connector.  The generator
	 *	is created once and shared.
	 *	@param suppressErrors Whether to 
	 *   suppress the error messages printed if the properties
	 *   file cannot be found or loaded.
	 *	@return The DatabaseConnectorGenerator.
	 */
	public static DatabaseConnectorGenerator getDefaultGenerator(boolean suppressErrors)
	{
		// The default generator is built lazily on first call and then reused; the suppressErrors
		// flag only matters on that first call, since later calls return the existing instance
		// unchanged.
		if (DEFAULT_GENERATOR == null)
		{
			DEFAULT_GENERATOR = new DatabaseConnectorGenerator();
			DEFAULT_GENERATOR.configure(DEFAULT_PROPS_FILENAME, suppressErrors);
		}
		return DEFAULT_GENERATOR;
	}

	/**
	 *	Creates a customized DatabaseConnectorGenerator based on stored default 
	 *	values and overridden by the supplied Properties.  
	 *	This method is used by
	 *	DatabaseUtility so that it doesn't affect the singleton default generator.
	 *	@param customProps Properties to use for customizing the generator.
	 *	@return The customized generator.
	 */
	public static DatabaseConnectorGenerator getCustomGenerator(Properties customProps)
	{
		// The default generator is deep-copied before the custom properties are applied, so the
		// shared default keeps its own settings; errors are suppressed because a missing default
		// file is expected here.
		DatabaseConnectorGenerator custom = (DatabaseConnectorGenerator) InsightUtilities.deepCopy(getDefaultGenerator(true));
		custom.configure(customProps);
		return custom;
	}

	private String username = null;
	private String password = null;

	/**
	 *	Name of the debug file to use, null for none.
	 *	@see #DEBUG_MODE
	 */
	public String DEBUG_FILENAME = "DatabaseConnector.txt";

	/**
	 *	If true, enable debugging and logging.
	 *	@see #DEBUG_FILENAME
	 */
	public boolean DEBUG_MODE = true;


	/**
	 *	The currently selected connector.
	 *	<br><br>
	 *	See CONNECTOR_NAMES for possible values of the connector type.
	 */
	protected int currentlySelectedConnector = JDBC_CONNECTOR;

	/**
	 *	The default username for logging into the database.
	 */
	protected String defaultUsername = null;
	/**
	 *	The default password for logging into the database.
	 */
	protected String defaultPassword = null;
	/**
	 *	The default JDBC driver name for loading JDBC into Java.  (ignored for other connector types)
	 */
	protected String defaultJdbcDriver = null;
	/**
	 *	The default JDBC url prefix for connecting to the database.  (ignored for other connector types)
	 */
	protected String defaultJdbcUrlPrefix = null;
	/**
	 *	The default number of JDBC connections to be stored in the connection pool.  (ignored for other connector types)
	 */
	protected int defaultJdbcConnectionPool = 10;

	/**
	 *	Sets whether the JDBC implementation should log the batch
	 *	commands performed to the debug file.
	 */
	protected boolean logBatchCommands = false;


	/**
	 *	Configures the connector using the specified properties filename.
	 *	If loading the props file fails, a warning message is shown.
	 *	@param propsFilename Filename.
	 */
	public void configure(String propsFilename)
	{
		configure(propsFilename, false);
	}

	/**
	 *	Configures the connector using the specified properties filename.
	 *	Any properties this method fails to receive are not changed.
	 *	@param propsFilename Filename.
	 *	@param suppressErrors Whether to 
	 *   suppress the error messages printed if the properties
	 *   file cannot be found or loaded.
	 */
	public void configure(String propsFilename, boolean suppressErrors)
	{
		Properties props = loadProperties(propsFilename, suppressErrors);
		configure(props);
	}

	/**
	 *	Configures the connector using the specified properties.
	 *	Any properties this method fails to receive are not changed.
	 *	@param props Existing Properties object.
	 */
	public void configure(Properties props)
	{
		if (props != null)
		{
			String connectorType = props.getProperty("DatabaseConnector");
			if (connectorType != null)
				setConnectorType(connectorType);
			// When no debug filename is given, the current filename is kept.
			String debugFilename = props.getProperty("DatabaseDebugFilename", DEBUG_FILENAME);
			DEBUG_FILENAME = debugFilename;
			// Debug mode changes only when the property is present; then only "1" enables it, so
			// "true" or "yes" disables debugging.
			if (props.getProperty("DatabaseDebugMode") != null)
				DEBUG_MODE = props.getProperty("DatabaseDebugMode", "1").equals("1");
			// JDBC-only settings are read only when the selected connector is JDBC at this point,
			// so the connector type must be applied first, as it is above.
			if (currentlySelectedConnector == JDBC_CONNECTOR)
			{
				String jdbcDriver = props.getProperty("JDBCDriverName");
				if (jdbcDriver != null)
					defaultJdbcDriver = jdbcDriver;
				String jdbcUrlPrefix = props.getProperty("JDBCUrlPrefix");
				if (jdbcUrlPrefix != null)
					defaultJdbcUrlPrefix = jdbcUrlPrefix;

				try
				{
					// A missing or unparsable pool size keeps the current value; any result below
					// 1 is raised to 1, so a value of 0 or -5 gives a pool of 1.
					defaultJdbcConnectionPool = Integer.parseInt(
						props.getProperty("JDBCConnectionPool", defaultJdbcConnectionPool + "")
					);
				}
				catch(Exception e) {}
				if (defaultJdbcConnectionPool < 1)
					defaultJdbcConnectionPool = 1;
			}
			String defUsername = props.getProperty("DefaultUsername");
			if (defUsername != null)
				defaultUsername = defUsername;
			String defPassword = props.getProperty("DefaultPassword");
			if (defPassword != null)
				defaultPassword = defPassword;

			try
			{
				// Only a value that parses to 1 enables batch logging; any other number disables
				// it, while a missing or non-numeric value leaves the previous setting.
				logBatchCommands =  Integer.parseInt( props.getProperty("LogBatchCommands") ) == 1;
			}
			catch(Exception e) {}
		}
	}

	public int getConnectionPoolSize() { return defaultJdbcConnectionPool; }

	/**
	 *	Get a string representing the connectionType(RDO, JDBC).
	 *	@return The string.
	 */
	public String getConnectorTypeString() { return CONNECTOR_NAMES[currentlySelectedConnector]; }

	/**
	 *	Get the connectionType.
	 *	@return The connectionType.
	 */
	public int getConnectorType() { return currentlySelectedConnector; }

	/**
	 *	Gets a database connector of the chosen default type.
	 *	Before reading the first row, more should be called to ensure
	 *	that the result is not empty.  The code could look like:
	 *	<br>
	 *	<table>
	 *	<tr><td>DatabaseConnector myDB = myDatabaseConnectorGenerator.getConnector("myConnectString");</td></tr>
	 *	<tr><td>myDB.setQuery("myQueryHere");</td></tr>
	 *	<tr><td>myDB.runQuery();</td></tr>
	 *	<tr><td>while(myDB.more())</td></tr>
	 *	<tr><td>{</td></tr>
	 *	<tr><td>    field1 = myDB.getFieldByName("myStringFieldName");</td></tr>
	 *	<tr><td>    myDB.next();</td></tr>
	 *	<tr><td>}</td></tr>
	 *	<tr><td>myDB.close();</td></tr>
	 *	</table>
	 *	@param connectString Specifies the database to connect to.
	 *	@return The new DatabaseConnector, or null if the connector type is not supported.
	 */
	public DatabaseConnector getConnector(String connectString)
	{
		return getConnector(connectString, true);
	}


	/**
	 *	Gets a database connector of the chosen default type.
	 *	See {@link #getConnector(String)} for usage.
	 * 	@param connectString Specifies the database to connect to.
	 *	@param destroyResultOnQueryChange Passed on to the created connector.
	 *	@return The new DatabaseConnector, or null if the connector type is not supported.
	 */
	public DatabaseConnector getConnector(String connectString, boolean destroyResultOnQueryChange)
	{
		return getConnector(connectString, null, username, password, destroyResultOnQueryChange);
	}

	/**
	 *	Creates a database connector of the chosen type.
	 *	@param connectString Specifies the database to connect to.
	 *	@return The new DatabaseConnector, or null if the connector type is not supported.
	 */
	public DatabaseConnector getConnector(String connectString, String Query, String username, String password)
	{
		return getConnector(connectString, Query, username, password, true);
	}

	/**
	 *	Gets a database connector of the chosen type.  Only JDBC connectors
	 *	are created; for other types null is returned.
	 *	See {@link #getConnector(String)} for usage.
	 *	@param connectString Specifies the database to connect to.
	 *	@param destroyResultOnQueryChange Passed on to the created connector.
	 *	@return The new DatabaseConnector, or null if the connector type is not supported.
	 */
	public DatabaseConnector getConnector(String connectString, String Query, String username, String password, boolean destroyResultOnQueryChange)
	{
		debugFile(COMPONENT_CODE + ": fetching connector for query: "+Query);
		// The supplied credentials are stored on the generator, so later calls to
		// getConnector(String, boolean) reuse whatever username and password were last passed
		// here, including null.
		this.username = username;
		this.password = password;
		DatabaseConnector connector = null;
		// Only the JDBC type produces a connector; RDO and ADO fall through to the default branch
		// and return null.
		switch (currentlySelectedConnector)
		{
			case JDBC_CONNECTOR:
			{
				// These settings are static on JdbcConnector, so each call reapplies this
				// generator's debug settings for every JDBC connector in the process.
				JdbcConnector.DEBUG_ALSO_CONSOLE = false;
				if (DEBUG_MODE)
				{
					JdbcConnector.setDebugFilename(DEBUG_FILENAME);
					JdbcConnector.setDebugLevel(1);
				}
				else
				{
					JdbcConnector.setDebugFilename(null);
				}
				// The ODBC bridge flag is derived from the driver name: it is true only when the
				// name contains "JdbcOdbcDriver".
				JdbcConnector.loadDriver(defaultJdbcDriver, defaultJdbcUrlPrefix, false, false, (defaultJdbcDriver != null && defaultJdbcDriver.indexOf("JdbcOdbcDriver") > -1), defaultJdbcConnectionPool);
				connector = new JdbcConnector(defaultJdbcUrlPrefix, connectString, Query, true, destroyResultOnQueryChange, logBatchCommands);
				break;
			}
			default:
				break;
		}
		// Explicit credentials take precedence; the configured defaults are used only when the
		// argument is null, and if both are null the connector's own value is left as is.
		if (connector != null)
		{
			//updates the username and password to the default set values if none was supplied while creating a new connector
 			if (username != null)
				connector.setUsername(username);
			else if (defaultUsername != null)
				connector.setUsername(defaultUsername);

			if (password != null)
				connector.setPassword(password);
			else if (defaultPassword != null)
				connector.setPassword(defaultPassword);
		}
		return connector;
	}

	/**
	 *	Selects a new connector type from the set of defined types.
	 *	This also sets currentlySelectedConnector,
	 *	so all new connectors will be of the chosen type.
	 *	@param connectorName Name of the connector.  See CONNECTOR_NAMES
	 *		for possible values.
	 *	@return The type selected, or -1 if the name was not found.
	 */
	public int setConnectorType(String connectorName)
	{
		debugFile(COMPONENT_CODE + ": Setting connector type to " + connectorName);
		// Names are matched without regard to case, and the matching index becomes the connector
		// type, so CONNECTOR_NAMES must stay in the same order as the type constants.
		for (int index = 0; index < CONNECTOR_NAMES.length; index++)
		{
			debugFile(COMPONENT_CODE + ": Matching with " + CONNECTOR_NAMES[index]);
			if (CONNECTOR_NAMES[index].equalsIgnoreCase(connectorName))
			{
				debugFile(COMPONENT_CODE + ": Matched " + CONNECTOR_NAMES[index]);
				currentlySelectedConnector = index;
				return currentlySelectedConnector;
			}
		}
		// An unknown name leaves the current connector type unchanged.
		debugFile(COMPONENT_CODE + ": type not found!");
		return -1;
	}


	/**
	 *	Sets the default JDBC driver name that is passed to the JDBC driver loader, for future JDBC connectors to use.
	 *	Use of this method has no effect if the default DatabaseConnector type is not JDBC.
	 *	@param driverName The name of the driver class to load.
	 */
	public void setDefaultJdbcDriverName(String driverName)
	{
		defaultJdbcDriver = driverName;
	}

	/**
	 *	Sets the default JDBC url prefix passed to the JDBC driver loader, for future JDBC connectors to use.
	 *	Use of this method has no effect if the default DatabaseConnector type is not JDBC.
	 *	@param prefix The prefix string.
	 */
	public void setDefaultJdbcUrlPrefix(String prefix)
	{
		defaultJdbcUrlPrefix = prefix;
	}

	/**
	 *	Load properties from a properties file, and print a warning
	 *	if there is an error.
	 *	@param propertiesFilename Name of the properties file to load.
	 *	@return A set of properties.
	 */
	protected Properties loadProperties(String propertiesFilename)
	{
		return loadProperties(propertiesFilename, false);
	}

	/**
	 *	Load properties from a properties file.
	 *	@param propertiesFilename Name of the properties file to load.
	 *  @param suppressErrors Whether to 
	 *   suppress the error messages printed if the properties
	 *   file cannot be found or loaded.
	 *	@return A set of properties.
	 */
	protected Properties loadProperties(String propertiesFilename, boolean suppressErrors)
	{
		System.out.println(COMPONENT_CODE + ": in loadProperties().");

		// A missing or unreadable file still yields an empty Properties object, never null, so
		// configure leaves every setting unchanged in that case.
		String filename = propertiesFilename;
		Properties props = new Properties();
		System.out.println(COMPONENT_CODE + ": Created Properties object.");

		try
		{
			if (!suppressErrors)
			{
				debugFile(COMPONENT_CODE + ": Configuration file is " + filename + ".");
				System.out.println(COMPONENT_CODE + ": Configuration file is " + filename + ".");
			}
			FileInputStream propsFile = new FileInputStream(filename);
			props.load(propsFile);
			propsFile.close();
		}
		catch(IOException e)
		{
			if (!suppressErrors)
			{
				debugFile(COMPONENT_CODE + ": Cannot read configuration file. exc: " + e);
				System.out.println(COMPONENT_CODE + ": Cannot read configuration file. exc: " + e);
			}
		}
		return props;
	}

	/** 
	 *  Appends a message to the debug file, if one is set and debugging is enabled.
	 *  @param s The string to print.
	 */
	public void debugFile(String s)
	{
		// The file is opened in append mode for every message and closed right after, so messages
		// accumulate across runs; write failures are ignored.
		if (DEBUG_FILENAME != null && DEBUG_MODE)
		{
			try
			{
				FileWriter debugFile = new FileWriter(DEBUG_FILENAME, true);
				debugFile.write(new Date() + ": " + s + "\r\n");
				debugFile.flush();
				debugFile.close();
			}
			catch(IOException e) {}
		}
	}

}
