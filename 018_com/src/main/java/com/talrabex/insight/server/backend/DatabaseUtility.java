package com.talrabex.insight.server.backend;

import com.talrabex.insight.server.Debug;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

/**
 *  Does a DB query and prints the results.
 *  In effect, we're using this class to test db connectivity.
 *
 *  Properties:
 *
 *  @DatabaseConnectN String: connect string to database where N is a number
 *      (i.e. DatabaseConnect0, DatabaseConnect1, etc).
 *  @DBQuery String: query to run on the specified database
 *  @FieldName String: the field name of the values the query will return
 *  @GetAsInteger String: 0 reads the field values as strings, 1 as intgers.
 *
 */
 
public class DatabaseUtility
{

	/**
	 *  Properties filename, accessed by loadProperties().
	 *  @see #loadProperties
	 */
	public static String PROPS_FILE = "DatabaseUtility.dat";
	
	/**
	 *  The database connector generator for URLs to specific database connectors
	 */	
	protected DatabaseConnectorGenerator dbConnectorGenerator = null;
	
	/**
	 *  The database query to run.
	 */
	protected String dbQuery = "";
	
	/**
	 *  The vector of database connect strings.
	 */
	protected Vector connectStrings = new Vector();
	
	/**
	 *  The field name to get values from.
	 */
	protected String fieldName = "";
	
	/**
	 *  If true, use getIntegerFieldByName(); otherwise, use getFieldByName().
	 */
	protected boolean getAsInteger = false;
	
	/**
	 *  Constructor.
	 */
	public DatabaseUtility()
	{
		if (loadSettings())
		{
			runQuery();
		}
		else
		{
			debugOut("Error: Not properly configured.");
		}
	}
	
	/**
	 *  Load settings from a properties file.
	 */
	protected boolean loadSettings()
	{
		// loadProperties never returns null, so an unreadable file is reported later as a missing
		// DBQuery, not by the else branch below.
		Properties props = loadProperties(PROPS_FILE);
		if (props != null)
		{
			// A custom generator is used so these properties do not change the shared default
			// generator.
			dbConnectorGenerator = DatabaseConnectorGenerator.getCustomGenerator(props);

			dbQuery = props.getProperty("DBQuery", null);
			if (dbQuery == null || dbQuery.length() == 0)
			{
				debugOut("Specify database query using property 'DBQuery'.");
				return false;
			}

			fieldName = props.getProperty("FieldName", "NO_FIELD_NAME");
			getAsInteger = props.getProperty("GetAsInteger", "0").equals("1");

			int index = 0;
			// Connect strings are read in sequence from DatabaseConnect0; the first missing index
			// stops the scan, so a gap such as 0, 1, 3 loads only 0 and 1.
			while (props.getProperty("DatabaseConnect" + index, null) != null)
			{
				connectStrings.addElement(props.getProperty("DatabaseConnect" + index));
				index++;
			}

			if (connectStrings.size() == 0)
			{
				debugOut("Specify the database connect strings starting with 'DatabaseConnect0'.");
				return false;
			}
			else
			{
				return true;
			}
		}
		else
		{
			debugOut("Unable to load props file " + PROPS_FILE + ".");
			return false;
		}
	}
	
	/**
	 *  Run the database query on each connect string.
	 */
	protected void runQuery()
	{
		debugOut("Running query:\n" + dbQuery);
 		System.out.println("");
		for (int index = 0; index < connectStrings.size(); index++)
		{
			String connectString = (String)connectStrings.elementAt(index);
			debugOut("Getting connector for:\n\t" + connectString);
		
			// This may return null when creation fails or the type is not JDBC; the resulting
			// exception from setQuery is caught below and reported, and close is skipped for null.
			DatabaseConnector dbConnector = getDbConnector(connectString);
					
			try
			{
				dbConnector.setQuery(dbQuery);
				dbConnector.runQuery();
				// The first more() check only chooses between printing a header and printing "No
				// results returned."; the loop itself tests more() again before each row.
				if (dbConnector.more())
				{
					debugOut("Values for '" + fieldName + "' " + (getAsInteger ? "as integer:" : "as string:"));

					// next() must be called inside the loop or more() never changes and the loop
					// does not end.
					while (dbConnector.more())
					{
						if (getAsInteger)
						{
							debugOut(dbConnector.getIntegerFieldByName(fieldName) + "");
						}
						else
						{
							debugOut(dbConnector.getFieldByName(fieldName));
						}

						dbConnector.next();
					}
				}
				else
				{
					debugOut("No results returned.");
				}
			}
			catch (Exception e)
			{
				debugOut("Exception: " + e);
			}
			if (dbConnector != null)
				dbConnector.close();
 			System.out.println("");
		}

	}
	
	/**
	 *  Creates a specific DatabaseConnector for a connect string.
	 *
	 *  @param connectString  connect string for this DB
	 */
	protected DatabaseConnector getDbConnector(String connectString)
	{		
		DatabaseConnector dbConnector = null;
		
		try
		{
	     	dbConnector = dbConnectorGenerator.getConnector(connectString);
		}
		catch(Exception e)
		{
			debugOut("Exception while getting database connector: " + e);
		}
			
		return dbConnector;
	}
	
	/**
	 *  Testing.
	 *
	 *  @param args  command line args
	 */
   public static void main(String[] args)
   {
   	Debug.setDebugLevel(Debug.MEDIUM);
		processCommandLine(args);

		new DatabaseUtility();
	}	
	
	/**
	 *  Loads the specified properties file.
	 *
	 *  @param propertiesFilename name of the properties file
	 */
	protected static Properties loadProperties(String propertiesFilename)
	{
		String filename = propertiesFilename;

		Properties props = new Properties();

		try
		{
			debugOut("Configuration file is " + filename + ".");

			FileInputStream fis = new FileInputStream(filename);
			props.load(fis);
			fis.close();
		}
		catch(IOException e)
		{
			debugOut("IOException: " + e);
		}

		return props;
	}
	
	/**
	 *  Parses and processes command line arguments.
	 *
	 *  @param args  command line args
	 */	
	public static void processCommandLine(String[] args)
	{
		if (args.length < 1)
		{
			return;
		}
		else
		{
			for (int i = 0; i < args.length; i++)
			{
				if (args[i].equals("-cf"))
				{
					// Without a following argument, "-cf" is ignored and the default filename
					// stays.
					if (args.length > i+1 && args[i+1] != null){
						PROPS_FILE = args[++i];
					}
				} else if (args[i].equals("/?")) {
					System.out.println("\nUsage:\n   java DatabaseUtility [-cf <configuration file>]");
					System.out.println("\nOptions:");
					System.out.println("   -cf <configuration file>   Configuration file (def. '"+PROPS_FILE+"')");
					// The help option ends the process before any query runs.
					System.exit(0);
				}
			}
		}
	}

	/**
	 *	Writes message to Debug Out
	 *	default level of debug to use is 2
	 *
	 *	@param message the text to display
	 */
	public static void debugOut(String message)
	{
		debugOut(message, Debug.MEDIUM);
	}
	
	/**
	 *	Writes message to Debug Out
	 *	@param message the text to display
	 *	@param level the debug level to output 
	 */
	public static void debugOut(String message, int level)
	{
		Debug.debugOut("DatabaseUtility: " + message, level);
	}

 }
