/*
 * Runs the user-facing server. main prints platform details, applies the -c and -d command-line
 * options to static settings, then starts one instance as a thread. The constructor loads
 * InsightUserServer.dat and derives its settings from it, and each absent or malformed value keeps
 * or restores a default. run() opens a listening socket on LISTEN_PORT_NUMBER and gives each
 * accepted connection to an InsightUserServicer on its own thread, passing along the connect
 * string and this server. The MULTIPLE_COLLECTION values and DEFAULT_CONNECT_STRING are static, so
 * values set while one instance is built apply to every instance in the JVM.
 */
package com.talrabex.insight.server;

import com.talrabex.insight.server.backend.DatabaseConnectorGenerator;
import com.talrabex.insight.server.backend.SqlQueryGenerator;
import com.talrabex.insight.server.security.InsightSecuritySettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;
import java.util.Properties;

public class InsightUserServer extends Thread
{
    //**************************************************************************
    //** Public Class Members ------------------------------------------------->

    public static final int DEBUG_LEVEL = 2;

    /** A description of this server instance. */
    public static final String COMPONENT_NAME = "Insight User Server";

    /** A premeable for debug messages. */
    public static final String COMPONENT_CODE = "IUS";

    /** The connection string to the database. */
    public static String DEFAULT_CONNECT_STRING = "";

    /** On connection, do we want to get the name of the host that
        connected (DNS lookup or backup), or leave as an IP address? */
    public static final boolean DNS_LOOKUP = false;

    /** The listening port number. */
    public static int LISTEN_PORT_NUMBER = 2840;

    /** The text used whenever the default file can't be found in the system. */
    public static final String DEFAULT_FUZZY_HELP_MESSAGE = "No help available.";

    /**
     * The default image and color to be used in the Search and Results Component
     * Holder for multiple collection connections.
     */
    public static String MULTIPLE_COLLECTION_IMAGE = "collection-images/back.gif";
    /**
     * Default red, green and blue parts of the multiple-collection colour; the constructor writes
     * these same numbers back when a configured component fails to parse.
     */
    public static int MULTIPLE_COLLECTION_COLOR_R = 0;
    public static int MULTIPLE_COLLECTION_COLOR_G = 41;
    public static int MULTIPLE_COLLECTION_COLOR_B = 74;

    /**
     * The IUS main.
     */
    public static void main(String[] args)
    {
        System.out.println("\nInsight User Server");
        System.out.println("Build " + InsightVersion.releaseName() + "\n");

        System.out.println(
            COMPONENT_CODE  + ": Operating on: " +
            System.getProperty("os.name") + " " + System.getProperty("os.version") + " (" +
            System.getProperty("os.arch") + ")");

        System.out.println(
            COMPONENT_CODE  + ": Java version: " +
            System.getProperty("java.version") + ", " + System.getProperty("java.vendor"));

        Debug.setDebugLevel(0);

        // Now see if we have a didferent connect string.
        gatherCommandLine(args);

        // The override flag is true only while the level is still 0, so the DebugLevel property
        // applies unless -d set a non-zero level; "-d 0" still lets the property win.
        new InsightUserServer(DEFAULT_CONNECT_STRING, null, (Debug.getDebugLevel() == 0)).start();
    }

    public static void gatherCommandLine(String[] args)
    {
        // With no arguments, nothing changes and the empty default connect string reaches the
        // constructor, which then uses the UserDatabaseConnect property.
        if(args.length >= 1)
        {
            for(int i = 0; i < args.length; i++)
            {
                if(args[i].equals("-p"))
                {
                }
                else if(args[i].equals("-c"))
                {
                    // A -c given as the last argument is ignored. Otherwise the pre-increment
                    // consumes the value, so it is not scanned again as an option.
                    if((args.length > (i+1)) && args[i+1] != null)
                    {
                        DEFAULT_CONNECT_STRING = args[++i];
                    }
                }
                else if(args[i].equals("-d"))
                {
                    if((args.length > (i+1)) && args[i+1] != null)
                    {
                        try {
                            // A non-numeric value throws before the message prints, leaving the
                            // level unchanged. For "-d 3", the level becomes 3 and LEVELS[3] is
                            // printed.
                            Debug.setDebugLevel(Integer.parseInt(args[++i]));
                            System.out.println(COMPONENT_CODE + ": Setting debug level to " +
                                Debug.LEVELS[Debug.getDebugLevel()] + ".");
                        } catch (NumberFormatException e) {}
                    }
                }
            }
        }
    }

    public static String pluralize(int a)
    {
        // Returns the suffix for a count: 1 gives "", while 0 or 2 give "s", as in "2 file" +
        // pluralize(2).
        if (a == 1)
            return "";
        else
            return "s";
    }

    public static void debugOut(String message)
    {
        Debug.debugOut(COMPONENT_CODE + ": " + message, DEBUG_LEVEL);
    }

    public static void debugOut(String message, int debugLevel)
    {
        Debug.debugOut(COMPONENT_CODE + ": " + message, debugLevel);
    }

    public static void debugOutStay(String message)
    {
        // Unlike the two debugOut variants, this one passes the message on without the
        // COMPONENT_CODE prefix.
        Debug.debugOutStay(message, DEBUG_LEVEL);
    }
    //*************************************************************************/

    public int DATABASE_QUERY_MODE = 0;
    public boolean USE_DISTINCT_KEYWORD = true;
    public String connectString = "";

    //*************************************************************************/
    //** Constructors --------------------------------------------------------->

    public InsightUserServer(String connectString, ThreadGroup group)
        { this(connectString, group, true); }

    /**
     * Instance initializers have already run when the body starts, so TCP_BACKLOG is 64,
     * threadGroup exists and needThreadCounter is true before any property is read.
     */
    public InsightUserServer(String connectString, ThreadGroup group, boolean useDebugOverride)
    {
        super("InsightUserServer");

        System.out.println(COMPONENT_CODE + ": Starting up.");

        // loadProperties ends the process if the file cannot be read, so every later step can
        // assume properties is non-null.
        properties = loadProperties();

        try
        {
        	// A missing key makes parseInt(null) throw NumberFormatException, just like a
        	// non-numeric value; both keep the backlog of 64.
        	TCP_BACKLOG = Integer.parseInt(properties.getProperty("TCPBacklog"));
            System.out.println(COMPONENT_CODE + ": TCP_BACKLOG: (" + TCP_BACKLOG + ")");
        }
        catch (Exception e)
        {
            System.out.println(COMPONENT_CODE + ": TCP_BACKLOG: default (" + TCP_BACKLOG + ")");
        }

        dbConnectorGenerator = DatabaseConnectorGenerator.getCustomGenerator(properties);

        if (properties.getProperty("LogFilename") != null)
        {
            logFilename = properties.getProperty("LogFilename");

            InsightUtilities.appendDateToFilename(logFilename, ".txt");

            eventLog = new EventLog(logFilename, false);
        }

        if (connectString == null || connectString.length() == 0 || connectString.equalsIgnoreCase("default"))
            connectString = properties.getProperty("UserDatabaseConnect");

        if(useDebugOverride)
        {
            // A missing or non-numeric DebugLevel throws NumberFormatException and leaves the
            // current level as it is.
            try
                { Debug.setDebugLevel(Integer.parseInt(properties.getProperty("DebugLevel"))); }
            catch(NumberFormatException nfe) {}
        }

        try
        {
            String temp = properties.getProperty("AssumeSynchronizedFieldStandards");
            // Only the exact text "1" enables this; a missing key or any other value leaves it
            // false.
            assumeSynchronizedFieldStandards = (temp != null && temp.equals("1"));
        }
        catch (Exception e)
            { assumeSynchronizedFieldStandards = false; }

        // The current value (0) is the default for a missing key, and a non-numeric value also
        // resets the mode to 0.
        try
        { DATABASE_QUERY_MODE =
            Integer.parseInt(properties.getProperty("DatabaseQueryMode",  DATABASE_QUERY_MODE+""));
        }
        catch (Exception e)
            { DATABASE_QUERY_MODE = 0; }

        // A missing key throws NullPointerException and gives true, while any present value other
        // than "1" gives false.
        try
            { USE_DISTINCT_KEYWORD = properties.getProperty("UseDistinctKeyword").equals("1"); }
        catch (Exception e)
            { USE_DISTINCT_KEYWORD = true; }

        /*
         * Read in the correct color image and color. This is used
         * to visually distinguished between results from different
         * collections in the Search and Results Component Holder.
         */
        if ( properties.getProperty("MultipleCollectionImage") != null &&
             properties.getProperty("MultipleCollectionColorR") != null &&
             properties.getProperty("MultipleCollectionColorG") != null &&
             properties.getProperty("MultipleCollectionColorB") != null)
        {
            // The image is taken before the numbers are parsed, so the catch below has to restore
            // it along with the colours.
            MULTIPLE_COLLECTION_IMAGE =
                properties.getProperty("MultipleCollectionImage");

            try
            {
                MULTIPLE_COLLECTION_COLOR_R = Integer.parseInt(
                    properties.getProperty("MultipleCollectionColorR"));

                MULTIPLE_COLLECTION_COLOR_G = Integer.parseInt(
                        properties.getProperty("MultipleCollectionColorG"));

                MULTIPLE_COLLECTION_COLOR_B = Integer.parseInt(
                        properties.getProperty("MultipleCollectionColorB"));
            }
            catch (NumberFormatException nfe)
            {
                // If any component fails, all four values go back to their defaults. For example,
                // R="12", G="x" leaves R reset to 0 as well, not 12.
                debugOut("Caught a NumberFormatException while assigning "
                    + "MultipleCollectionColor values.");

                MULTIPLE_COLLECTION_IMAGE = "collection-images/back.gif";
                MULTIPLE_COLLECTION_COLOR_R = 0;
                MULTIPLE_COLLECTION_COLOR_G = 41;
                MULTIPLE_COLLECTION_COLOR_B = 74;
            }
        }

        securitySettings = new InsightSecuritySettings(properties);
        // A missing key stores null here, replacing "FuzzyHelpText.txt". readTextFromFile then
        // catches the resulting exception and returns "", so the default help message is used.
        FUZZY_HELP_FILE = properties.getProperty("DefaultFuzzyDateHelpFile");

        this.connectString = connectString;

        // With a caller-supplied group, servicer threads join that group and run() starts no
        // ThreadCounter. Otherwise they use this server's own "Insight User Servicers" group,
        // which a ThreadCounter watches.
        if(group != null)
        {
            threadGroup = group;
            needThreadCounter = false;
        }
    }

    public ImageGroupFileManager getImageGroupFileManager() {
        return igfManager;
    }

    public DatabaseConnectorGenerator getDatabaseConnectorGenerator() {
        return dbConnectorGenerator;
    }

    public String getDefaultFuzzyHelpMessage() {
        // Computed on the first call and cached in the public field. An unreadable or empty file
        // yields "" from readTextFromFile, so the fixed default message is cached instead.
        if (FUZZY_DATE_HELP_TEXT == null) {
            FUZZY_DATE_HELP_TEXT = readTextFromFile(FUZZY_HELP_FILE);

            if (FUZZY_DATE_HELP_TEXT.length() < 1) {
                FUZZY_DATE_HELP_TEXT = DEFAULT_FUZZY_HELP_MESSAGE;
            }
        }

        return FUZZY_DATE_HELP_TEXT;
    }

    //*************************************************************************/
    //** Servicer code -------------------------------------------------------->

    public void run()
    {
        ServerSocket listener = null;
        Socket ssSock = null;
        ThreadCounter threadCounter = null;

        try
        {
            if(needThreadCounter)
            {
                threadCounter = new ThreadCounter(threadGroup);
                threadCounter.start();
            }
            debugOut("Listening to port " + LISTEN_PORT_NUMBER + ".");
            // TCP_BACKLOG limits how many pending connections the socket queues before accept()
            // takes them.
            listener = new ServerSocket(LISTEN_PORT_NUMBER, TCP_BACKLOG);

            // The loop has no exit of its own. Only an IOException, from opening the port or from
            // accept(), ends this thread.
            while(true)
            {
                debugOut("Accepting connection.");
                // Blocks until a client connects.
                ssSock = listener.accept();

                InetAddress ia = ssSock.getInetAddress();

                debugOut("Connection received at " + (new Date()) + ".");
                debugOut("Servicing connection from " + ia.getHostAddress() + ".");

                // Each connection gets its own servicer and thread in threadGroup, so this loop
                // goes straight back to accept().
                InsightUserServicer servicer = new InsightUserServicer(ssSock, connectString, this);
                Thread tempThread = new Thread(threadGroup, servicer);

                // A failure to rename is ignored; the thread starts under its default name.
                try
                    { tempThread.setName("InsightUserServicer"); }
                catch(Exception e) {}

                debugOut("Starting servicer thread.");
                tempThread.start();
            }
        }
        catch(IOException e)
        {
            debugOut("IOException on listener open.");
            debugOut("Server port cannot be opened.  Terminating.");

            // Stops the counter started above. It is null when a group was supplied, because none
            // was created.
            if(threadCounter != null)
                threadCounter.setStillNeeded(false);

            return;
        }
    }

    public void log(String message)
    {
        // Does nothing when no LogFilename property was configured. Each call passes the base name
        // through appendDateToFilename again and opens a new EventLog for that message.
        if (logFilename != null)
        {
            String datedFilename = InsightUtilities.appendDateToFilename(logFilename, ".txt");

            eventLog = new EventLog(datedFilename, false);

            eventLog.log(message);
        }
    }

    /**
     * Builds a new generator on each call, using whatever DATABASE_QUERY_MODE holds at that
     * moment.
     */
    public SqlQueryGenerator getQueryGenerator()
        { return new SqlQueryGenerator(DATABASE_QUERY_MODE); }

    protected Properties loadProperties()
    {
        Properties temp = new Properties();

        try
        {
            debugOut("Configuration file is InsightUserServer.dat.");

            // The name is relative, so the file is looked up in the process's working directory.
            FileInputStream fis = new FileInputStream("InsightUserServer.dat");

            temp.load(fis);

            fis.close();
        }
        catch(IOException e)
        {
            debugOut("IUS: Cannot read configuration file!");
            debugOut("IUS: Server terminating due to configuration file problems.");

            // Ends the whole JVM with status 0, so the constructor never continues without a
            // configuration.
            System.exit(0);
        }

        return temp;
    }

    /**
     * Returns the whole file as a String in the platform's default charset. It returns "" on any
     * exception (including a null name or missing file) or when the single read comes up short.
     */
    protected String readTextFromFile(String filename)
    {
        String result = "";

        try
        {
            debugOut("Reading text from file " + filename + ".");

            File infFile = new File(filename);
            // The size is taken from File.length() before opening; the cast to int assumes the
            // file fits in an array.
            byte[] infContents = new byte[(int)infFile.length()];

            FileInputStream tempIn = new FileInputStream(infFile);
            int readSize = tempIn.read(infContents);
            tempIn.close();

            // Only one read call is made. If it returns fewer bytes than the file length, the
            // result stays "".
            if(readSize == infContents.length)
                result = new String(infContents);
            else
                debugOut("IUS: The required bytes were not read.");
        }
        catch(Exception e)
        {
            debugOut("IUS: Exception in readTextFromFile, exc: " + e);
            result = "";
        }

        return result;
    }

    protected InsightSecuritySettings getSecuritySettings()
        { return securitySettings; }

    //**************************************************************************
    //** Protected Class Members --------------------------------------------->

    protected ThreadGroup threadGroup = new ThreadGroup("Insight User Servicers");
    /**
     * Set to false by the constructor when a caller supplies its own ThreadGroup; it decides
     * whether run() starts a ThreadCounter.
     */
    protected boolean needThreadCounter = true;
    protected Properties properties;
    protected String logFilename = null;
    protected EventLog eventLog = null;
    protected String preferredConnector;
    /**
     * True only when AssumeSynchronizedFieldStandards is "1".
     */
    protected boolean assumeSynchronizedFieldStandards = false;

    protected ImageGroupFileManager igfManager = new ImageGroupFileManager();
    protected DatabaseConnectorGenerator dbConnectorGenerator = null;

    public String FUZZY_HELP_FILE = "FuzzyHelpText.txt";
    /**
     * Cache filled by getDefaultFuzzyHelpMessage on its first call and never cleared.
     */
    public String FUZZY_DATE_HELP_TEXT = null;

    public InsightSecuritySettings securitySettings = null;

	/**
	 * Backlog used when TCPBacklog is missing or not an integer.
	 */
	private int TCP_BACKLOG = 64;

    //*************************************************************************/
}
