package com.talrabex.insight.admin;

import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.admin.collserver.CollectionServerConnector;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.DatabaseConnectorGenerator;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;

/**
 * Abstract base for connectors to the database of an administered server.
 * It holds an instance of the current AdministeredServer and provides the
 * login, admin account and query operations common to all connectors.
 */
public abstract class AdministeredServerConnector
{
	public static final String JDBC_CONNECTOR = "JDBC";
	public static final String RDO_CONNECTOR = "RDO";
	public static final String ADO_CONNECTOR = "ADO";

	public static final int DEBUG_LEVEL = 3;
	public static final String DEBUG_FILENAME = "Insight-Backend.txt";


	/**
	 * Debug output to the file specified by DEBUG_FILENAME at debug level 3.
	 *
	 * @param msg the message to be output.
	 */
	public static void debugFile(String msg)
	{
		debugFile(msg, DEBUG_LEVEL);
	}


	/**
	 * Debug output to the file specified by DEBUG_FILENAME at the supplied
	 * debug level.
	 *
	 * @param msg the message to be output.
	 * @param debugLvl the debug level pertaining to the message being output.
	 */
	public static void debugFile(String msg, int debugLvl)
	{
		try
		{
			// Only messages at level 2 or lower reach the file; anything above is dropped without
			// opening it.
			if ((debugLvl <= 2))
			{
				if (DEBUG_FILENAME != null)
				{
					// The file is opened in append mode and closed again on every call, so no
					// handle is held between messages. The relative name resolves against the
					// process working directory.
					FileWriter out = new FileWriter(DEBUG_FILENAME, true);	//append, don't overwrite
					// Each entry is a timestamp, a colon and the message, ended with "\r\n" on
					// every platform.
					out.write(new Date() + ": " + msg + "\r\n");
					out.flush();
					out.close();
				}
			}
		}
		catch (IOException ioe)			{ /* too late for logging */ }
	}


	public String VERSION_ID = "2.02 (09July2001)";		// format: (version) (date)
	public String COMPONENT_CODE = "AdministeredServerConnector";

    public static final int DEFAULT_QUERY_MODE = 0;
    public static final boolean DEFAULT_USE_DISTINCT_KEYWORD = true;

	public static String TABLE_ADMIN_ACCOUNTS = "IAADMINISTRATIONACCOUNTS";
	public static String CANDIDATE_INDEX_NAME = "CandidateIndex";

	protected String connectString = "";
	protected boolean msAccessMode = false;
	protected boolean useDistinctKeyword = DEFAULT_USE_DISTINCT_KEYWORD;
    protected String distinctKeyword = "DISTINCT";
	protected DatabaseConnectorGenerator dbConnectorGenerator = null;
	protected AdministeredServer server = null;

	protected AdminAccountRecordHandler adminAccountHandler = null;


	/**
	 * Constructor.
	 */
	public AdministeredServerConnector()
	{
		// The handler receives this connector, so the admin account methods below delegate to it
		// from construction on.
		adminAccountHandler = new AdminAccountRecordHandler(this);
	}


    /**
     * Sets the connect string.
     *
     * @param newConnectString the new connectString
     */
    public void setConnectString(String newConnectString)
    {
        // A null argument keeps the previous connect string and is only logged.
        if (newConnectString != null)
            connectString = newConnectString;
        else
            debugFile("setConnectString received null.");
    }


    /**
	 * Gets the AdministeredServer for this connector.
	 *
	 * @return the AdministeredServer for this connector.
	 */
	public AdministeredServer getAdministeredServer()
	{
		return server;
	}


	/**
	 * Uses the specified user name and password to make sure a valid
	 * database connection can be made.
	 *
	 * @param userName the user name;
	 * @param password the password.
	 * @return the AdminAccount for the user name and password, or null if an error occurred.
	 * @exception LoginFailedException
	 */
	public AdminAccount login(String userName, String password) throws LoginFailedException
	{
        AdminAccount account = null;
        DatabaseConnector dbc = null;
        try
        {
		    // Now check to see if the right admin username and password.
		    dbc = getDatabaseConnector();
		    SqlQueryGenerator qryGen = getQueryGenerator();

            // Only collection-server connectors check the version, and they check it before any
            // account lookup. A database older than 5.0 is rejected whatever credentials are
            // supplied.
            if (this instanceof CollectionServerConnector)
            {
                // Do the version check even before we check the accounts.
                // (first thing - make sure it's an insight 5.0 data base, or we're wasting our time.)
                qryGen.addTable("IRVERSION", null, "*");
                dbc.setQuery(qryGen.getQuery());
                debugOut("Database version query: " + dbc.getQuery());
                dbc.runQuery();
                float version = 0.0F;
                boolean isInscribeCompliant = false;
                // An empty IRVERSION table is reported as a connection failure, not as a version
                // failure.
                if (!dbc.more())
                {
                    throw new LoginFailedException("Unable to connect to database, verify the database connection properties.");
                }
                else
                {
                    String versionStr = dbc.getFieldByName("Version");
                    try
                    {
                        // An unparsable version leaves 0.0, which the 5.0 check below rejects. An
                        // unreadable IsInscribeCompliant leaves false.
                        version = Float.parseFloat(versionStr);
                    }
                    catch (Exception e)
                    {
                        debugOut("Exception parsing DB version: not a float: " + e);
                    }
                    try
                    {
                        isInscribeCompliant = (dbc.getIntegerFieldByName("IsInscribeCompliant") == 1);
                    }
                    catch (Exception e)
                    {
                        debugOut("Exception parsing DB IsInscribeCompliant: " + e);
                    }
                }
                if (version < 5.0f)
                {
                    throw new LoginFailedException("Can only administer collection managers of version 5.0 and higher.  Version is " + version);
                }
                else
                {
                    // Determine some things about this server.
                    if (server instanceof CollectionServer)
                        ((CollectionServer)server).setCollectionServerVersion(version);
                    // Each setter is guarded on its own; a server that is not a CollectionServer
                    // skips all of them but still proceeds to the account check.
                    if (server instanceof CollectionServer)
                        ((CollectionServer)server).setCollectionServerInscribeCompliant(isInscribeCompliant);

                    if (server instanceof CollectionServer)
                    {
                        ((CollectionServer)server).setMedeEnabled(true);
                        debugOut("Collection Server Inscribe-enabled: " + ((CollectionServer)server).isMedeEnabled());
                    }

                    if (server instanceof CollectionServer)
                    {
                        ((CollectionServer)server).setMeasurementToolSettingEnabled(true);
                        ((CollectionServer)server).setMaxIDsEnabled(true);
                    }
                }
            }

		    // so is right admin username and password?
		    qryGen = getQueryGenerator();
		    qryGen.addTable(TABLE_ADMIN_ACCOUNTS, null, "*");
		    // Both values pass through prepStringForQuery before they are placed in the WHERE
		    // clause.
		    qryGen.appendToWhere("Username = " + qryGen.prepStringForQuery(userName) + " AND Password = " + qryGen.prepStringForQuery(password));
		    dbc.setQuery(qryGen.getQuery());
			// the query holds the password, so only the user name is logged
			debugOut("Login query for user: " + userName);
		    dbc.runQuery();

		    // Then get the accounts, password/username is good
            if (!dbc.more())
            {
                // No matching row means the user name and password pair does not exist.
                throw new LoginFailedException("That is not a valid username and password combination.");
            }
			else
			{
				// Built from the first matching row only; further matches are ignored.
				account = new AdminAccount(this.server, dbc.getIntegerFieldByName("AdminID"), dbc.getFieldByName("Username"),
										   dbc.getFieldByName("Password"), dbc.getIntegerFieldByName("ServerAdminPermissions"),
										   dbc.getIntegerFieldByName("AccountAdminPermissions"), dbc.getFieldByName("CreatedTimestamp"));
			}
        }
        catch (Exception e)
        {
            // Only LoginFailedException reaches the caller. Any other exception is logged and
            // login returns null, so callers must handle a null account as well as the exception.
            if (e instanceof LoginFailedException)
                throw (LoginFailedException)e;
			else
				debugOut("Exception in login(): " + InsightUtilities.getStackTrace(e));
        }
        finally
        {
            // Runs on every path, including the LoginFailedException throws above.
            if (dbc != null)
                dbc.close();
        }

        return account;
 	}


	/**
	 * Get the admin account records for the current server.
	 *
	 *  @return a Vector of AdminAccounts for this server
	 */
	public Vector getAdminAccountRecords()
	{
		return adminAccountHandler.getRecords();
	}


	/**
	 * Commit the record to the database for the specified record.
	 *
	 * @param rec the record to commit.
	 * @exception RecordCommitFailedException
	 */
	public void commitRecord(DatabaseRecord rec) throws RecordCommitFailedException
	{
		// Null and non-AdminAccount records are ignored without error.
		if ((rec != null) && (rec instanceof AdminAccount))
			adminAccountHandler.commitRecord(rec);
	}


	/**
	 * Delete the specified record from the database.
	 *
	 * @param rec the record to delete.
	 * @exception RecordDeleteFailedException
	 */
	public void deleteRecord(DatabaseRecord rec) throws RecordDeleteFailedException
	{
		// Null and non-AdminAccount records are ignored without error.
		if ((rec != null) && (rec instanceof AdminAccount))
			adminAccountHandler.deleteRecord(rec);
	}


	/**
	 * Get the AdminAccount for the specified ID.
	 *
	 *  @return the AdminAccount matching the specified AdminAccount ID for this server.
	 */
	public AdminAccount getAdminAccount(int id)
	{
		return (AdminAccount)adminAccountHandler.getAdminAccount(id);
	}


	/**
	 * Get an unused ID for an admin account.  A ID is unused if no
	 * AdminAccount on this server has this ID.
	 *
	 * @return an unused AdminAccount ID for this server.
	 */
	public int getNextValidAdminAccountID()
	{
		return adminAccountHandler.getNextValidID();
	}

	/**
	 * Returns the smallest positive integer not contained in the vector,
	 * or -1 if the vector is null or an error occurs.
	 */
	public int findFirstAvailableIndex(Vector nums)
	{
		// Returned unchanged when nums is null, and reset to it when the scan throws.
		int i = -1;
		try
		{
			if (nums == null)
				return i;

			i = 0;
			// The counter is pre-incremented, so the search starts at 1 and stops at the first
			// value not in the vector. For example, {1, 2, 4} gives 3 and an empty vector gives 1.
			// contains() relies on Integer.equals, so entries that are not Integer objects never
			// match.
			for (Integer check = null; nums.contains(check = new Integer(++i));) ;
		}
		catch (Exception e)
		{
			debugOut("Exception in findFirstAvailableIndex(): " + e);
			i = -1;
		}

		return i;
	}



	/**
     * @return the DatabaseConnector for a connection to this administered server
     */
    public DatabaseConnector getDatabaseConnector()
    {
        // dbConnectorGenerator starts as null and is not set here, so it must be assigned before
        // any connection is requested.
        return dbConnectorGenerator.getConnector(connectString);
    }


	/**
     * @return the DatabaseConnectorGenerator for this administered server
     */
    public DatabaseConnectorGenerator getDatabaseConnectorGenerator()
    {
        return dbConnectorGenerator;
    }


	/**
     * @return the SqlQueryGenerator for this administered server
     */
    public SqlQueryGenerator getQueryGenerator()
	{
        // Without a server, each call returns a new generator in DEFAULT_QUERY_MODE.
        if (server != null)
            return server.getQueryGenerator();
        else
            return new SqlQueryGenerator(DEFAULT_QUERY_MODE, null, null);
    }


	/**
     * @return the SqlQueryGeneratorUtil for this administered server
     */
	public SqlQueryGenerator getQueryGeneratorUtil()
	{
		// Without a server, each call returns a new generator in DEFAULT_QUERY_MODE.
		if (server != null)
            return server.getQueryGeneratorUtil();
        else
            return new SqlQueryGenerator(DEFAULT_QUERY_MODE, null, null);
	}


    /**
     * Executes the specified query and then closes the connection.
     *
     * @param query a String containing the SQL query.
     */
	public void quickQuery(String query)
	{
		debugOut("Quick-query: " + query);

		DatabaseConnector connector = getDatabaseConnector();
		try
		{
			connector.setQuery(query);
			connector.runQuery();
		}
		catch (Exception e)
		{
			debugOut("Exception in quickQuery: " + e);
		}

		// Reached after both a successful query and a caught failure, so the connection is
		// released either way.
		connector.close();

	}

	protected void debugOut(String msg, int debugLvl) { Debug.debugOut(COMPONENT_CODE + ": " + msg, debugLvl); }
	/**
	 * Messages without an explicit level go out at Debug.HIGH, prefixed with COMPONENT_CODE.
	 */
	protected void debugOut(String msg) { Debug.debugOut(COMPONENT_CODE + ": " + msg, Debug.HIGH); }
}
