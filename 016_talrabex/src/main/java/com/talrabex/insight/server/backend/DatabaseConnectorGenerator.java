/*
 * Holds database connection settings and creates DatabaseConnector objects from them. A shared
 * default instance is configured lazily from InsightBackend.dat. Custom instances are copies of
 * that default with extra Properties applied on top. configure reads keys such as the connector
 * type, debug file, JDBC driver, URL prefix, pool size, validation period and default credentials.
 * getConnector uses the current settings to load the JDBC driver and build a JdbcConnector. It
 * then applies credentials: ones passed by the caller, otherwise the configured defaults. Debug
 * lines go to a file through debugFile whenever DEBUG_MODE is on and DEBUG_FILENAME is not null.
 */
package com.talrabex.insight.server.backend;

import com.talrabex.insight.server.InsightUtilities;

import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.Date;
import java.util.Properties;

public class DatabaseConnectorGenerator implements Serializable
{
    static final long serialVersionUID = -9112974888918618057L;

    public static final String COMPONENT_CODE = "DBC";   // component code name
    public static final String DEFAULT_CONNECTOR_TYPE = "RDO";

    // properties filename to use when not specified
    public static final String DEFAULT_PROPS_FILENAME = "InsightBackend.dat";


    /** Backend types */
    protected static final int RDO_CONNECTOR = 0;
    protected static final int JDBC_CONNECTOR = 1;
    protected static final int ADO_CONNECTOR = 2;

    /**
     * Each entry's index equals its connector constant: RDO_CONNECTOR 0, JDBC_CONNECTOR 1,
     * ADO_CONNECTOR 2. setConnectorType and getConnectorTypeString depend on this alignment.
     */
    public static final String[] CONNECTOR_NAMES =
    {
        "RDO",
        "JDBC",
        "ADO"
    };


    /**
     * Created on the first call to getDefaultGenerator and then reused by every later caller.
     */
    protected static DatabaseConnectorGenerator DEFAULT_GENERATOR = null;

    /**
     * Overwritten by every call to the five-argument getConnector. The two-argument getConnector
     * passes these back in, so it reuses whatever credentials the last call supplied.
     */
    private String username = null;
	private String password = null;

    //----------------------- Public members

    /** Name of the debug text file */
    public String DEBUG_FILENAME = "DatabaseConnector.txt";

    /** Boolean to flag if debug messages are written */
    public boolean DEBUG_MODE = true;


    //----------------------- Protected members
    protected int currentlySelectedConnector = JDBC_CONNECTOR;

    protected String defaultUsername = null;
    protected String defaultPassword = null;

    protected String defaultJdbcDriver = null;
    protected String defaultJdbcUrlPrefix = null;
    protected int defaultJdbcConnectionPool = 10;
    protected long defaultJdbcConnectionValidatePeriod = 0;
    protected boolean logBatchCommands = false;

    //--------------------------------------------------- Static access methods

    public static DatabaseConnectorGenerator getDefaultGenerator()
    {
        return getDefaultGenerator(false);
    }
    /**
     *	Returns the shared default DatabaseConnectorGenerator instance, creating it on first use.
     */
    public static DatabaseConnectorGenerator getDefaultGenerator(boolean muteLoad)
    {
        // muteLoad matters only on the first call, when the properties file is read; later calls
        // return the existing instance.
        if (DEFAULT_GENERATOR == null)
        {
            DEFAULT_GENERATOR = new DatabaseConnectorGenerator();
            DEFAULT_GENERATOR.configure(DEFAULT_PROPS_FILENAME, muteLoad);
        }

        return DEFAULT_GENERATOR;
    }

    /**
     *	Returns a new DatabaseConnectorGenerator instance base on a set of Properties.
     */
    public static DatabaseConnectorGenerator getCustomGenerator(Properties extraOptions)
    {
        // The default instance is created muted if it does not exist yet. extraOptions are then
        // applied to the copy returned by InsightUtilities.deepCopy.
        DatabaseConnectorGenerator returnOb = (DatabaseConnectorGenerator) InsightUtilities.deepCopy(getDefaultGenerator(true));
        returnOb.configure(extraOptions);
        return returnOb;
    }


    //------------------------------------------- Public access methods

    public void configure(String propsFile)
    {
        configure(propsFile, false);
    }
    public void configure(String propsFile, boolean muteLoad)
    {
        configure(loadProperties(propsFile, muteLoad));
    }

    public void configure(Properties options)
    {
        // A null Properties object leaves every setting as it is.
        if (options != null)
        {
            String tempString = null;

            //------ database
            tempString = options.getProperty("DatabaseConnector");
            // An unrecognised name makes setConnectorType return -1 without assigning, so the
            // previous selection stays.
            if (tempString != null)
                setConnectorType(tempString);

            // Read after the connector type is set, so setConnectorType's debug lines still go to
            // the earlier file name.
            DEBUG_FILENAME = options.getProperty("DatabaseDebugFilename", DEBUG_FILENAME);
            // Changed only when the key is present; "1" turns debugging on and any other value
            // turns it off.
            if (options.getProperty("DatabaseDebugMode") != null)
                DEBUG_MODE = options.getProperty("DatabaseDebugMode", "1").equals("1");

            // JDBC keys are read only if JDBC is the selection after the DatabaseConnector key has
            // been applied; JDBC is the initial selection.
            if (currentlySelectedConnector == JDBC_CONNECTOR)
            {
                tempString = options.getProperty("JDBCDriverName");
                if (tempString != null)
                    defaultJdbcDriver = tempString;

                tempString = options.getProperty("JDBCUrlPrefix");
                if (tempString != null)
                    defaultJdbcUrlPrefix = tempString;

                try {
                    // A value that is not a number throws and is ignored, keeping the earlier
                    // size; for example, "abc" leaves 10.
                    defaultJdbcConnectionPool = Integer.parseInt(
                        options.getProperty("JDBCConnectionPool", defaultJdbcConnectionPool + ""));
                } catch (Exception e) {}

                // the connection pool holds at least one connection
                if (defaultJdbcConnectionPool < 1)
                    defaultJdbcConnectionPool = 1;

                try {
                    // the property is given in seconds, the stored period in milliseconds
                    tempString = options.getProperty("JDBCConnectionValidatePeriod");
                    if (tempString != null)
                        defaultJdbcConnectionValidatePeriod = 1000 * Integer.parseInt(tempString);
                } catch (Exception e) {}
            }

            tempString = options.getProperty("DefaultUsername");
            if (tempString != null)
                defaultUsername = tempString;

            tempString = options.getProperty("DefaultPassword");
            if (tempString != null)
                defaultPassword = tempString;

            try
            {
                // A missing key makes parseInt(null) throw, which keeps the current flag. Only "1"
                // gives true; "2", for example, gives false.
                logBatchCommands = Integer.parseInt(options.getProperty("LogBatchCommands")) == 1;

            } catch (Exception exc) { }
        }
    }

    public int getConnectionPoolSize()
    {
        return defaultJdbcConnectionPool;
    }


    public String getConnectorTypeString()
    {
        return CONNECTOR_NAMES[currentlySelectedConnector];
    }

    /**
     *	Returns the currently selected connector.  One of:
     *		RDO_CONNECTOR,
     *		JDBC_CONNECTOR,
     *		ADO_CONNECTOR
     */
    public int getConnectorType()
    {
        return currentlySelectedConnector;
    }

    /**
     *	Returns the currently selected database connector.
     */
    public DatabaseConnector getConnector(String connectString)
    {
    	return getConnector(connectString, true);
    }

    /**
     *	Returns the currently selected database connector.
     */
    public DatabaseConnector getConnector(String connectString, boolean pooledConnection)
    {
		// Passes the username and password fields stored by the last five-argument call; both are
		// null before any such call.
		return getConnector(connectString, null, username, password, pooledConnection);
    }


    /**
     *	Returns the currently selected database connector.
     */
    public DatabaseConnector getConnector(String connectString, String query, String username, String password)
    {
    	return getConnector(connectString, query, username, password, true);
    }

	/**
     *	Returns the currently selected database connector.
     */
    public DatabaseConnector getConnector(String connectString, String query, String username, String password, boolean pooledConnection)
    {
        debugFile("DBC: fetching connector for query: " + query);

        // The credentials are kept on the instance, which lets later two-argument calls reuse
        // them.
        this.username = username;
        this.password = password;

        DatabaseConnector returnOb = null;
        // Only the JDBC selection produces a connector; RDO and ADO fall through to default and
        // return null.
        switch (currentlySelectedConnector)
        {
            case JDBC_CONNECTOR:
                // call static load method to load the driver
                JdbcConnector.DEBUG_ALSO_CONSOLE = false;

                if (DEBUG_MODE)
                {
                    JdbcConnector.setDebugFilename(DEBUG_FILENAME);
                    JdbcConnector.setDebugLevel(1);
                }
                else
                    JdbcConnector.setDebugFilename(null);


                // The fifth argument is true only when the driver class name contains
                // "JdbcOdbcDriver". A null driver gives false.
                JdbcConnector.loadDriver(defaultJdbcDriver, defaultJdbcUrlPrefix, false, false,
                                         ((defaultJdbcDriver != null) ?(defaultJdbcDriver.indexOf("JdbcOdbcDriver") > -1) : false),
                                         defaultJdbcConnectionPool);

                // create a new connector
                returnOb = new JdbcConnector(defaultJdbcUrlPrefix, connectString, defaultJdbcConnectionValidatePeriod, query, true, pooledConnection, logBatchCommands);
                break;

            default:
                // no other connector type is available
                break;
        }

        // Credentials passed to this call take priority over the configured defaults. If both are
        // null, the connector is left as created.
        if (returnOb != null)
        {
            if (username != null)
                returnOb.setUsername(username);
            else
            if (defaultUsername != null)  // set username to any overridden default
                returnOb.setUsername(defaultUsername);

            if (password != null)
                returnOb.setPassword(password);
            else
            if (defaultPassword != null)
                returnOb.setPassword(defaultPassword);
        }

        return returnOb;
    }


    /**
     *	Explicitly sets the connector type to use.  Legal values are:
     *		RDO_CONNECTOR,
     *		JDBC_CONNECTOR,
     *		ADO_CONNECTOR
     *	Returns the currently selected connector, or -1 if the type is unknown.
     */
    public int setConnectorType(String connectorType)
    {
        debugFile("DBC: Setting connector type to " + connectorType);

        // Matching ignores case; for example, "jdbc" selects index 1. A null name matches nothing
        // and returns -1.
        for (int i = 0; i < CONNECTOR_NAMES.length; i++)
        {
        	debugFile("DBC: Matching with " + CONNECTOR_NAMES[i]);

            if (CONNECTOR_NAMES[i].equalsIgnoreCase(connectorType))
            {
                debugFile("DBC: Matched " + CONNECTOR_NAMES[i]);
                // The assignment stores the index and also returns it.
                return currentlySelectedConnector = i;
            }
        }

        debugFile("DBC: type not found!");
        return -1;
    }


    public void setDefaultJdbcDriverName(String name)
    {
        this.defaultJdbcDriver = name;
    }

    public void setDefaultJdbcUrlPrefix(String prefix)
    {
        this.defaultJdbcUrlPrefix = prefix;
    }

    public void setDefaultJdbcConnectionPool(int connectionPoolSize)
    {
        // Unlike configure, this setter does not raise values below 1.
        this.defaultJdbcConnectionPool = connectionPoolSize;
    }

    protected Properties loadProperties(String propsFile)
    {
    	return loadProperties(propsFile, false);
    }

    protected Properties loadProperties(String propsFile, boolean muteLoad)
    {

        // These two console lines print even when muteLoad is true; muteLoad silences only the
        // messages below.
        System.out.println("DBC: in loadProperties().");

        String configFile = propsFile;

        Properties props = new Properties();

        System.out.println("DBC: Created Properties object.");

        FileInputStream fis = null;

        // use try-catch-finally to ensure input stream is closed
        try
        {
            if (!muteLoad)
            {
                debugFile("DBC: Configuration file is " + configFile + ".");
                System.out.println("DBC: Configuration file is " + configFile + ".");
            }

            // open configuration file
            fis = new FileInputStream(configFile);

            // load contents of file into property object
            props.load(fis);

            // close input stream
            fis.close();

        }
        catch (IOException ioe)
        {
            // A missing or unreadable file is not an error here: the empty Properties object is
            // still returned, and configure then changes nothing.
            if (!muteLoad)
            {
                debugFile("DBC: Cannot read configuration file. exc: " + ioe);
                System.out.println("DBC: Cannot read configuration file. exc: " + ioe);
            }
        }
        finally
        {
            try
            {
                // ensure file stream is closed
                if (fis != null)
                    fis.close();

            }
            catch (IOException ioe2)
            {
            }
        }

        return props;
    }


    /**
     *	Writes debug information to debug file, if defined
     */
    public void debugFile(String debugString)
    {
        try
        {
            // Setting DEBUG_FILENAME to null or DEBUG_MODE to false turns this off. Each message
            // opens, appends one timestamped CRLF-terminated line and closes the file.
            if (DEBUG_FILENAME != null && DEBUG_MODE)
            {
                // append the message to the debug file
                FileWriter outFile = new FileWriter(DEBUG_FILENAME, true);
                outFile.write(new java.util.Date() + ": " + debugString + "\r\n");
                outFile.flush();
                outFile.close();
            }
        }
        catch (IOException ioe)
        {
            // silently exit
        }
    }

    public long getDefaultJdbcConnectionValidatePeriod() {
        // Held in milliseconds, as converted by configure.
        return defaultJdbcConnectionValidatePeriod;
    }

    public void setDefaultJdbcConnectionValidatePeriod(long defaultJdbcConnectionValidatePeriod) {
        this.defaultJdbcConnectionValidatePeriod = defaultJdbcConnectionValidatePeriod;
    }
}
