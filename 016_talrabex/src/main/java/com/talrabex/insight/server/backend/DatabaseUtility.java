package com.talrabex.insight.server.backend;

import com.talrabex.insight.server.Debug;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

/**
 * Command-line tool that runs one query against every configured database and prints one field
 * from each row.
 */
public class DatabaseUtility
{

    //============================================================================================================
    // ------ PROPERTIES --------------------------------------------------------------------------------------- <<<<
    //============================================================================================================

    /** default properties file */
    public static String PROPS_FILE = "DatabaseUtility.dat";  // can be over-ridden using -cf command-line switch



    //============================================================================================================
    // ------ PRIVATE FIELDS ----------------------------------------------------------------------------------- <<<<
    //============================================================================================================


    protected DatabaseConnectorGenerator dbConnectorGenerator = null;

    /**
     * Setup and the query itself run inside the constructor, so creating an instance performs the
     * database work.
     */
    protected String dbQuery = "";
    protected Vector connectStrings = new Vector();
    protected String fieldName = "";
    protected boolean getAsInteger = false;



    //============================================================================================================
    // ------ PUBLIC METHODS ----------------------------------------------------------------------------------- <<<<
    //============================================================================================================

    /** Creates new DatabaseUtility and runs the configured query */
    public DatabaseUtility()
    {
        // load the properties
        if (loadSettings())
            runQuery();
        else
            debugOut("Error: Not properly configured.");
    }


    //============================================================================================================
    // ------ PROTECTED METHODS -------------------------------------------------------------------------------- <<<<
    //============================================================================================================


    /**
     *	Load the settings from the PROPS_FILE or return false if not successful.
     */
    protected boolean loadSettings()
    {
        // load the properties
        Properties props = loadProperties(PROPS_FILE);

        // loadProperties never returns null, so a missing file is reported only through the
        // DBQuery check below.
        if (props != null)
        {
            // configure the database connector generator
            dbConnectorGenerator = DatabaseConnectorGenerator.getCustomGenerator(props);

            // get the database query
            dbQuery = props.getProperty("DBQuery", null);
            if (dbQuery == null || dbQuery.length() == 0)
            {
                debugOut("Specify database query using property 'DBQuery'.");
                return false;
            }

            // get the field name and get as integer flag
            fieldName = props.getProperty("FieldName", "NO_FIELD_NAME");
            getAsInteger = props.getProperty("GetAsInteger", "0").equals("1");

            // get the connect strings starting with "DatabaseConnect0"
            int num = 0;
            // The numbering must be contiguous from 0: a gap stops the scan, so DatabaseConnect2
            // is ignored when DatabaseConnect1 is absent.
            while (props.getProperty("DatabaseConnect" + num, null) != null)
                connectStrings.addElement(props.getProperty("DatabaseConnect" + num++));

            if (connectStrings.size() == 0)
            {
                debugOut ("Specify the database connect strings starting with 'DatabaseConnect0'.");
                return false;
            }

            return true;

        }
        else
        {
            debugOut("Unable to load props file " + PROPS_FILE + ".");
            return false;
        }

    }


    /**
     *	Run the query on each database
     */
    protected void runQuery()
    {
        debugOut("Running query:\n" + dbQuery);
        System.out.println("");

        for (int i = 0; i < connectStrings.size(); i++)
        {
            String connectString = (String) connectStrings.elementAt(i);
            debugOut("Getting connector for:\n\t" + connectString);

            // get the database connector
            DatabaseConnector dbConnector = getDbConnector(connectString);

            // execute query
            try
            {
                // A null connector throws NullPointerException here, which the catch below
                // reports; the loop then moves on to the next database.
                dbConnector.setQuery(dbQuery);
                dbConnector.runQuery();

                if (dbConnector.more())
                {
                    debugOut("Values for '" + fieldName + "' " + (getAsInteger ? "as integer:" : "as string:"));
                    while (dbConnector.more())
                    {
                        if (getAsInteger)
                            debugOut(dbConnector.getIntegerFieldByName(fieldName) + "");
                        else
                            debugOut(dbConnector.getFieldByName(fieldName));

                        // Without this call the loop would not advance and would never end.
                        dbConnector.next();
                    }
                }
                else
                    debugOut("No results returned.");
            }
            catch (Exception exc)
            {
                debugOut("Exception: " + exc);
            }

            // close connector
            if (dbConnector != null)
                dbConnector.close();
            System.out.println("");
        }

    }


    /**
     *	Returns the DatabaseConnector for the passed connect string, or null on failure.
     */
    protected DatabaseConnector getDbConnector(String connectString)
    {
        DatabaseConnector dbc = null;
        try
        {
            dbc = dbConnectorGenerator.getConnector(connectString);
        }
        catch (Exception exc)
        {
            debugOut("Exception while getting database connector: " + exc);
        }

        return dbc;
    }


    //============================================================================================================
    // ------ STATIC METHODS ----------------------------------------------------------------------------------- <<<<
    //============================================================================================================


    /**
     *	The program entry point
     */
    public static void main(String[] argv)
    {
        // turn on debugging
        Debug.setDebugLevel(Debug.MEDIUM);

        // parse the command-line
        processCommandLine(argv);


        // constructing the instance runs the query
        new DatabaseUtility();
    }


    /**
     *	Load properties from filename
     */
    protected static Properties loadProperties(String PROPS_FILE)
    {
        Properties props = new Properties();
        FileInputStream fis = null;

        // use try-catch-finally to ensure input stream is closed
        try
        {
            debugOut("Configuration file is " + PROPS_FILE + ".");

            // open configuration file
            fis = new FileInputStream(PROPS_FILE);

            // load contents of file into property object
            props.load(fis);

            // close file input stream
            fis.close();

        }
        catch (IOException ioe)
        {
            debugOut("IOException: " + ioe);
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
        Handles command-line arguments, moving the index pointer accordingly
    */
    public static void processCommandLine(String[] argv)
    {
        if (argv.length < 1)
            return;

        for (int i = 0; i < argv.length; i++)
        {
            // A trailing "-cf" with no value is ignored and the default file is kept.
            if (argv[i].equals("-cf"))
            {
                // only take the switch's value if one follows it
                if ((argv.length > i + 1) && (argv[i + 1] != null))
                    PROPS_FILE = argv[++i];
            }
            else
                if (argv[i].equals("/?"))
            {

                // display details of command-line switches
                System.out.println("\nUsage:\n   java DatabaseUtility [-cf <configuration file>]");
                System.out.println("\nOptions:");
                System.out.println("   -cf <configuration file>   Configuration file (def. '" + PROPS_FILE + "')");
                // Exits after printing usage, so nothing is run.
                System.exit(0);
            }
        }
    }


    /**
     *	Writes debug output through Debug
     */
    public static void debugOut(String contents)
    {
        debugOut(contents, 2);
    }

    /**
     *	Writes debug output through Debug
     */
    public static void debugOut(String contents, int level)
    {
        Debug.debugOut("DatabaseUtility: " + contents, level);
    }


}
