package com.talrabex.insight.server.backend;

import com.talrabex.insight.server.Debug;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

//=============================================================================
/**
*  A main app for running database queries.
*/

public class DatabaseUtility
{
	/** The properties file to use - can be set from command line */
	public static String PROPS_FILE = "DatabaseUtility.dat";

	// Properties for my database connector
	protected DatabaseConnectorGenerator dbConnectorGenerator = null;
	protected String dbQuery = "";
	protected Vector connectStrings = new Vector();
	protected String fieldName = "";
	protected boolean getAsInteger = false;


	/**
	*  Constructor.  Runs one query against one or more database.
	*/
	public DatabaseUtility()
	{
		// The query runs from the constructor, so creating the object does all the work.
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
	*  Loads settings from props file.
	*
	*  @return  True if successfully loaded props.
	*/
	protected boolean loadSettings()
	{
		boolean success = false;

		Properties props = loadProperties(PROPS_FILE);

		// loadProperties never returns null, so a missing file reaches the DBQuery check rather
		// than this branch's else.
		if (props != null)
		{
			// Setup db connector
			dbConnectorGenerator = DatabaseConnectorGenerator.getCustomGenerator(props);

			dbQuery = props.getProperty("DBQuery", null);

			if ((dbQuery == null) || (dbQuery.length() == 0))
			{
				debugOut("Specify database query using property 'DBQuery'.");
				return(false);
			}

			fieldName = props.getProperty("FieldName", "NO_FIELD_NAME");

			getAsInteger = props.getProperty("GetAsInteger", "0").equals("1");

			// Get list of database connect strings
			for (int connectStringIndex = 0;
					props.getProperty("DatabaseConnect" + connectStringIndex, null) != null;
						connectStringIndex++)
			{
				connectStrings.addElement(props.getProperty("DatabaseConnect" + connectStringIndex));
			}

			if (connectStrings.size() == 0)
			{
				debugOut("Specify the database connect strings starting with 'DatabaseConnect0'.");
				return(false);
			}

			return(true);
		}
		else
		{
			debugOut("Unable to load props file " + PROPS_FILE + ".");
			return(false);
		}
	}


	/**
	*  Looks up given field from db query.
	*/
	protected void runQuery()
	{
		debugOut("Running query:\n" + dbQuery);
		System.out.println("");

		DatabaseConnector dbConnect = null;

		// Loop thru all our strings
		for (int i = 0; i < connectStrings.size(); i++)
		{
			String connectString = (String) connectStrings.elementAt(i);

			debugOut("Getting connector for:\n\t" + connectString);
			// This may be null; the resulting exception is caught below and the loop moves to the
			// next connect string.
			dbConnect = getDbConnector(connectString);

			try
			{
				// Set query
				dbConnect.setQuery(dbQuery);

				// Run the query
				dbConnect.runQuery();

				// Test the record cursor
				if (dbConnect.more())
				{
					debugOut("Values for '" + fieldName + "' " + (getAsInteger ? "as integer:" : "as string:"));

					// Loop through all records
					while (dbConnect.more())
					{
						if (getAsInteger)
						{
							debugOut("" + dbConnect.getIntegerFieldByName(fieldName));
						}
						else
						{
							debugOut(dbConnect.getFieldByName(fieldName));
						}

						// Advancing the cursor is required or the loop never ends.
						dbConnect.next();
					}
				}
				else
				{
					debugOut("No results returned.");
				}
			}
			catch (Exception exc)
			{
				debugOut("Exception: " + exc);
			}

			// Free the result set, statement, connection
			if (dbConnect != null)
			{
				dbConnect.close();
			}
			System.out.println("");
		}
	}


	/**
	*  Returns a db connector for the given connect string.
	*
	*  @param  connectString  String need to make connection.
	*
	*  @return  ODBC/JDBC connector as DatabaseConnector object (null if unable
	*           to set connector and set query).
	*/
	protected DatabaseConnector getDbConnector(String connectString)
	{
		DatabaseConnector dbConnect = null;

		try
		{
			dbConnect = dbConnectorGenerator.getConnector(connectString);
		}
		catch (Exception exc)
		{
			debugOut("Exception while getting database connector: " + exc);
		}

		return(dbConnect);
	}



	/**
	*  Application start method.  Creates a new DatabaseUtility object
	*  using the arguments.
	*
	*  @param  args  Command-line arguments to the utility.
	*/
	public static void main(String[] args)
	{
		// Set debugging level
		Debug.setDebugLevel(Debug.MEDIUM);

		// Process command line
		processCommandLine(args);

		// Run the utility
		new DatabaseUtility();
	}


	/**
	*  Loads props from specified props file.
	*
	*  @param  filename   Filename of property file to load.
	*
	*  @return            A Properties object containing all the loaded
	*                     properties.
	*/
	protected static Properties loadProperties(String filename)
	{
		Properties toReturn = new Properties();
		FileInputStream fis = null;

		try
		{
			debugOut("Configuration file is " + filename + ".");

			// Load the properties file from local directory
			fis = new FileInputStream(filename);
			toReturn.load(fis);
			fis.close();
		}
		catch (IOException ioexc)
		{
			debugOut("IOException: " + ioexc);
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

		return(toReturn);
	}


	/**
	 *  Processes the command-line arguments.  Arguments can modify the app
	 *  operation.
	 *
	 *  @param  args  Command-line arguments to the utility.
	 */
	public static void processCommandLine(String[] args)
	{
		if (args.length >= 1)
		{
			for (int argPosition = 0; argPosition < args.length; argPosition++)
			{
				// set configuration file to use
				if (args[argPosition].equals("-cf"))
				{
					if (args.length > argPosition + 1)
					{
						// A following argument exists here; the null check guards only arrays
						// built with null entries.
						if (args[argPosition + 1] != null)
						{
							argPosition++;
							PROPS_FILE = args[argPosition];
						}
					}
				}
				else if (args[argPosition].equals("/?"))
				{
					System.out.println("\nUsage:\n   java DatabaseUtility [-cf <configuration file>]");
					System.out.println("\nOptions:");
					System.out.println("   -cf <configuration file>   Configuration file (def. '"+PROPS_FILE+"')");
					// Help exits before any settings are loaded.
					System.exit(0);
				}
			}
		}
	}


	/**
	 *  Writes given string to debugging output if debugging set to level 2
	 *  or higher.
	 *
	 *  @param  s  String to print out.
	 */
	public static void debugOut(String s)
	{
		debugOut(s, 2);
	}


	/**
	 *  Writes given system message to debugging out if debugging set to
	 *  given system debugging level or higher.
	 *
	 *  @param  s      String to output.
	 *  @param level   Debugging level of the message.
	 */
	public static void debugOut(String s, int level)
	{
		Debug.debugOut("DatabaseUtility: " + s, level);
	}
}
