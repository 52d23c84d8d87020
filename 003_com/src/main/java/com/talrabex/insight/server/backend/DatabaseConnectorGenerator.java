package com.talrabex.insight.server.backend;

import com.talrabex.insight.server.InsightUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.Date;
import java.util.Properties;

//=============================================================================
/**
*  Generates database connector objects.
*/

public class DatabaseConnectorGenerator implements Serializable
{
	static final long serialVersionUID = -9112974888918618057L;

	/** The component code for this class. */
	public static final String COMPONENT_CODE = "DBC";
	public static final String DEFAULT_CONNECTOR_TYPE = "RDO";
	public static final String DEFAULT_PROPS_FILENAME = "InsightBackend.dat";

	// Connector Types
	protected static final int RDO_CONNECTOR = 0;
	/**
	 * The index constants must match positions in CONNECTOR_NAMES, since setConnectorType stores
	 * the matched array index and getConnectorTypeString indexes back into the array.
	 */
	protected static final int JDBC_CONNECTOR = 1;
	protected static final int ADO_CONNECTOR = 2;
	public static final String[] CONNECTOR_NAMES =
	{
														"RDO",
														"JDBC",	// The only type getConnector() can create.
														"ADO"
	};

	/**
	 * This var is used to implement the default singleton instance.
	 */
	protected static DatabaseConnectorGenerator DEFAULT_GENERATOR = null;

	/**
	 * Returns the default generator for the database connector.
	 *
	 * @return The default generator.
	 */
	public static DatabaseConnectorGenerator getDefaultGenerator()
	{
		return getDefaultGenerator(false);
	}

	public static DatabaseConnectorGenerator getDefaultGenerator(boolean supressPropFileWarning)
	{
		// Lazy creation is unsynchronized, so two threads calling this at the same time could each
		// build and configure a generator.
		if (DEFAULT_GENERATOR == null)
		{
			DEFAULT_GENERATOR = new DatabaseConnectorGenerator();
			// The warning flag of whichever call creates the instance decides whether a missing
			// properties file is reported; later calls reuse that instance and never reload the
			// file.
			DEFAULT_GENERATOR.configure(DEFAULT_PROPS_FILENAME, supressPropFileWarning);
		}

		return DEFAULT_GENERATOR;
	}

	/**
	 * Creates a custom generator based in the DEFAULT_GENERATOR but configured with
	 * the properties provided.
	 *
	 * @param props
	 * @return
	 */
	public static DatabaseConnectorGenerator getCustomGenerator(Properties props)
	{
		// The default generator is deep-copied so the properties applied below leave the shared
		// singleton unchanged. Its file warning is suppressed because the caller supplies its own
		// properties.
		DatabaseConnectorGenerator customGenerator =
				(DatabaseConnectorGenerator) InsightUtilities.deepCopy(getDefaultGenerator(true));

		customGenerator.configure(props);

		return customGenerator;
	}

	/** The username passed with the last connector request. */
	private String username = null;

	/** The password passed with the last connector request. */
	private String password = null;

	/**
	 * Debug logging to this file (DatabaseDebugFilename, by default in the temp folder) is on
	 * unless the properties turn it off.
	 */
	public String DEBUG_FILENAME = new File(System.getProperty("java.io.tmpdir"), "DatabaseConnector.txt").getPath();
	public boolean DEBUG_MODE = true;

	// Database Connection Settings
	protected int currentlySelectedConnector = JDBC_CONNECTOR;
	protected String defaultUsername = null;
	protected String defaultPassword = null;
	protected String defaultJdbcDriver = null;
	protected String defaultJdbcUrlPrefix = null;
	protected int defaultJdbcConnectionPool = 10;
	/**
	 * Held in milliseconds; configure reads the property in seconds and multiplies by 1000.
	 */
	protected long defaultJdbcConnectionValidatePeriod = 0;

	//this will control whether to log specific sql commands
	protected boolean logBatchCommands = false;

	/**
	 * Configures this class with the passed in prop filename.
	 *
	 * @param propFilename
	 */
	public void configure(String propFilename)
	{
		configure(propFilename, false);
	}

	/**
	 * Configures this class with the passed in prop filename.
	 *
	 * @param propFilename
	 */
	public void configure(String propFilename, boolean supressPropFileWarning)
	{
		configure(loadProperties(propFilename, supressPropFileWarning));
	}

	/**
	 * Configures this class with the passed in property list.
	 *
	 * @param props
	 */
	public void configure(Properties props)
	{
		if (props != null)
		{
			// The debug settings are read first, so that DatabaseDebugMode=0 also keeps the
			// connector type lines below out of the debug file.
			// A missing DatabaseDebugFilename keeps the current name.
			DEBUG_FILENAME = props.getProperty("DatabaseDebugFilename", DEBUG_FILENAME);

			if (props.getProperty("DatabaseDebugMode") != null)
			{
				// Only the exact value "1" enables debug mode; any other present value disables
				// it.
				DEBUG_MODE = props.getProperty("DatabaseDebugMode", "1").equals("1");
			}

			String dbConnector = props.getProperty("DatabaseConnector");

			if (dbConnector != null)
			{
				setConnectorType(dbConnector);
			}

			// JDBC Settings
			if (currentlySelectedConnector == JDBC_CONNECTOR)
			{
				String driverName = props.getProperty("JDBCDriverName");

				if (driverName != null)
				{
					defaultJdbcDriver = driverName;
				}

				String urlPrefix = props.getProperty("JDBCUrlPrefix");

				if (urlPrefix != null)
				{
					defaultJdbcUrlPrefix = urlPrefix;
				}

				try
				{
					// A non-numeric value is ignored and the previous pool size is kept.
					defaultJdbcConnectionPool = Integer.parseInt(
						props.getProperty("JDBCConnectionPool", defaultJdbcConnectionPool + ""));
				}
				catch (Exception exc)
				{
				}

				// The pool is clamped to at least one connection; zero or a negative value becomes
				// 1.
				if (defaultJdbcConnectionPool < 1)
				{
					defaultJdbcConnectionPool = 1;
				}

				try
				{
					// Seconds are converted to milliseconds, e.g. 30 becomes 30000. The int
					// product overflows above about 2147483 seconds. A bad value keeps the
					// previous period.
					defaultJdbcConnectionValidatePeriod =
							Integer.parseInt(
								props.getProperty("JDBCConnectionValidatePeriod"))
							* 1000;
				}
				catch (Exception exc)
				{
				}
			}

			String username = props.getProperty("DefaultUsername");

			if (username != null)
			{
				defaultUsername = username;
			}

			String password = props.getProperty("DefaultPassword");

			if (password != null)
			{
				defaultPassword = password;
			}

			try
			{
				// A missing or non-numeric LogBatchCommands leaves the previous setting; only 1
				// enables it.
				logBatchCommands = Integer.parseInt(props.getProperty("LogBatchCommands")) == 1;
			}
			catch (Exception e) {}
		}
	}

	/**
	 * Gets the pool size currently configured.
	 *
	 * @return
	 */
	public int getConnectionPoolSize()
	{
		return defaultJdbcConnectionPool;
	}

	/**
	 * Returns the string representation of connector type.
	 *
	 * @return
	 */
	public String getConnectorTypeString()
	{
		return CONNECTOR_NAMES[currentlySelectedConnector];
	}

	/**
	 * Gets the currently selected connector type.
	 *
	 * @return
	 */
	public int getConnectorType()
	{
		return currentlySelectedConnector;
	}

	/**
	* Returns the appropriate database connector for the given connector string.
	*
	* @param  connectString  String containing params needed to make connection.
	* @return                The database connection object reference (null if
	*                        unable to map connector name to connector type)
	*/
	public DatabaseConnector getConnector(String connectString)
	{
		return getConnector(connectString, true);
	}

	/**
	 * Returns the appropriate database connector for the given connector string.
	 *
	 * @param connectString
	 * @param forwardOnly
	 * @return
	 */
	public DatabaseConnector getConnector(String connectString, boolean forwardOnly)
	{
		// Reuses the credentials stored by the previous five-argument call, so results depend on
		// the order of earlier requests.
		return getConnector(connectString, null, username, password, forwardOnly);
	}

	/**
	* Returns the appropriate database connector for the given connector type.
	*
	* @param  connectString  String contain params needed to make db connection.
	* @param  query		     Sql query used to determine if db connection is valid.  Set
	*                        to null if not needed.
	* @param  username       Database username.  Overides username specified in
	*                        props file.
	* @param  password       Database password.  Overides password specified in
	*                        props file.
	* @return                The database connection object reference (null if
	*                        unable to map connector name to connector type)
	*/
	public DatabaseConnector getConnector(String connectString, String query, String username, String password)
	{
		return getConnector(connectString, query, username, password, true);
	}

	/**
	 * Gets the db connector.
	 *
	 * @param connectString
	 * @param query
	 * @param username
	 * @param password
	 * @param forwardOnly
	 * @return
	 */
	public DatabaseConnector getConnector(String connectString, String query, String username, String password, boolean forwardOnly)
	{
		debugFile("DBC: fetching connector for query: " + query);
		DatabaseConnector dc = null;

		// Stored for the shorter overloads, which pass these back in on later calls.
		this.username = username;
		this.password = password;

		switch(currentlySelectedConnector)
		{
			// JDBC
			case JDBC_CONNECTOR:
				// The JDBC debug settings are static, so each request resets them for every
				// JdbcConnector.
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
				// The fifth argument is true only when the driver class name contains
				// "JdbcOdbcDriver".
				JdbcConnector.loadDriver(defaultJdbcDriver,
						 defaultJdbcUrlPrefix,
						 false,
						 false,
						 (defaultJdbcDriver != null && defaultJdbcDriver.indexOf("JdbcOdbcDriver") > -1),
						 defaultJdbcConnectionPool);

				dc = new JdbcConnector(defaultJdbcUrlPrefix, connectString, defaultJdbcConnectionValidatePeriod, query, true, forwardOnly, logBatchCommands);
				break;

			// RDO and ADO selections produce no connector, so null is returned.
			default:
				break;
		}

		// Set the properties
		if (dc != null)
		{
			// Explicit credentials take precedence; the configured defaults apply only when the
			// argument is null.
			if (username != null)
			{
				dc.setUsername(username);
			}
			else if (defaultUsername != null)
			{
				dc.setUsername(defaultUsername);
			}

			if (password != null)
			{
				dc.setPassword(password);
			}
			else if (defaultPassword != null)
			{
				dc.setPassword(defaultPassword);
			}
		}

		return dc;
	}

	/**
	 * Sets the connector type string.
	 *
	 * @param  type The connector type string, just like CONNECTOR_NAMES.
	 * @return	Connector constant selected.
	 */
	public int setConnectorType(String type)
	{
		debugFile("DBC: Setting connector type to " + type);
		// Matching ignores case, so "jdbc" selects the JDBC connector.
		for (int i = 0; i < CONNECTOR_NAMES.length; i++)
		{
			debugFile("DBC: Matching with " + CONNECTOR_NAMES[i]);
			if (CONNECTOR_NAMES[i].equalsIgnoreCase(type))
			{
				debugFile("DBC: Matched " + CONNECTOR_NAMES[i]);
				currentlySelectedConnector = i;
				return currentlySelectedConnector;
			}
		}

		debugFile("DBC: type not found!");
		// An unknown name returns -1 and leaves the current selection unchanged.
		return -1;
	}

	/**
	 * Sets the default jdbc driver name.
	 *
	 * @param jdbcDriverName
	 */
	public void setDefaultJdbcDriverName(String jdbcDriverName)
	{
		defaultJdbcDriver = jdbcDriverName;
	}

	/**
	 * Sets the default jdbc url prefix.
	 *
	 * @param jdbcUrlPrefix
	 */
	public void setDefaultJdbcUrlPrefix(String jdbcUrlPrefix)
	{
		defaultJdbcUrlPrefix = jdbcUrlPrefix;
	}

	/**
	 * Sets the default jdbc connection pool size.
	 *
	 * @param jdbcConnectionPool
	 */
	public void setDefaultJdbcConnectionPool(int jdbcConnectionPool)
	{
		// No lower bound is applied here, unlike configure, which clamps to 1.
		defaultJdbcConnectionPool = jdbcConnectionPool;
	}

	/**
	* Loads props from specified props file.
	*
	* @param filename   Filename of property file to load.
	* @return           A Properties object containing all the loaded properties.
	*/
	protected Properties loadProperties(String filename)
	{
		return loadProperties(filename, false);
	}

	/**
	 * Loads props from specified props file.
	 *
	 * @param filename
	 * @return
	 */
	protected Properties loadProperties(String filename, boolean supressPropFileWarning)
	{
		System.out.println("DBC: in loadProperties().");
		String propsFile = filename;
		// An unreadable file still yields an empty Properties object, never null, so configuration
		// keeps its defaults.
		Properties toReturn = new Properties();
		System.out.println("DBC: Created Properties object.");
		FileInputStream fis = null;

		try
		{
			if (!supressPropFileWarning)
			{
				debugFile("DBC: Configuration file is " + propsFile + ".");
				System.out.println("DBC: Configuration file is " + propsFile + ".");
			}

			// Load the properties file from local directory
			fis = new FileInputStream(propsFile);
			toReturn.load(fis);
			fis.close();
		}
		catch (IOException ioexc)
		{
			if (!supressPropFileWarning)
			{
				debugFile("DBC: Cannot read configuration file. exc: " + ioexc);
				System.out.println("DBC: Cannot read configuration file. exc: " + ioexc);
			}
		}

		finally
		{

			try
			{
				if (fis != null)
				{
					fis.close();
				}
			}
			catch (IOException ioexc)
			{
			}
		}

		return toReturn;
	}

	/**
	* Writes out given debug string when in verbose mode.  Inludes timestamp in
	* debug string.
	*
	* @param  s  Debug string to output.
	*/
	public void debugFile(String s)
	{
		if (DEBUG_FILENAME != null && DEBUG_MODE)
		{
			try
			{
				// The file is opened in append mode and closed on every message, so entries
				// accumulate across runs. Write failures are ignored.
				FileWriter f = new FileWriter(DEBUG_FILENAME, true);
				f.write(new Date() + ": " + s + "\r\n");

				// Close the file
				f.flush();
				f.close();
			}
			catch (IOException ioexc)
			{
				// what can we do, log it we can't
			}
		}
	}

	/**
	 * Gets the jdbc connector's connection validate period.
	 *
	 * @return
	 */
	public long getDefaultJdbcConnectionValidatePeriod()
	{
	    return defaultJdbcConnectionValidatePeriod;
	}

	/**
	 * Sets the jdbc connector's validate period.
	 *
	 * @param defaultJdbcConnectionValidatePeriod
	 */
	public void setDefaultJdbcConnectionValidatePeriod(long defaultJdbcConnectionValidatePeriod)
	{
		this.defaultJdbcConnectionValidatePeriod = defaultJdbcConnectionValidatePeriod;
	}
}
