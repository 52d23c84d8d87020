/*
 * Runs a standalone TCP server. main reads command-line switches into static fields. The
 * constructor loads InsightUserServer.dat from the working directory into static and instance
 * fields, and start() launches run() on this thread. run checks the user-manager license and
 * confirms the database answers a version query. It then binds a server socket and gives each
 * accepted connection its own InsightUserServicer thread in a shared thread group. Each servicer
 * receives this object, so the settings parsed here are shared by all connections. Several static
 * fields are written by the constructor, so a second instance overwrites them for the whole
 * process.
 */
package com.talrabex.insight.server;

import com.talrabex.insight.core.license.InsightLicenseManager;
import com.talrabex.insight.server.backend.DatabaseConnector;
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

public class InsightUserServer extends Thread {

	public static final int DEBUG_LEVEL = 2;

	public static final String COMPONENT_NAME = "Insight User Server";

	public static final String COMPONENT_CODE = "IUS";

	/**
	 * Set by -connectstring in gatherCommandLine; when left empty the constructor falls back to
	 * the UserDatabaseConnect property.
	 */
	public static String DEFAULT_CONNECT_STRING = "";

	public static final boolean DNS_LOOKUP = false;

	/**
	* Listener port
	**/
	public static int LISTEN_PORT_NUMBER = 2840;

	public static final String DEFAULT_FUZZY_HELP_MESSAGE = "No help available.";
	/**
	 * Replaced only when the configuration file supplies the image and all three color components;
	 * a bad number in any component restores these four defaults.
	 */
	public static String MULTIPLE_COLLECTION_IMAGE = "collection-images/back.gif";
	public static int MULTIPLE_COLLECTION_COLOR_R = 0;
	public static int MULTIPLE_COLLECTION_COLOR_G = 41;
	public static int MULTIPLE_COLLECTION_COLOR_B = 74;

	/**
	 * Written by run from the license check; when it is false, run exits the process before
	 * anything listens.
	 */
	public static boolean LICENSED_USER_MANAGER = false;

	public static final String DEFAULT_LICENSE_FILE_PATH = "License-Files";
	/**
	 * Overridden by the LicenseFilePath property and read by run when it builds the license
	 * manager.
	 */
	public static String licenseFilePath = DEFAULT_LICENSE_FILE_PATH;


	public static void main(String[] args)
	{
		// A -version switch anywhere in the arguments prints the build and returns before any
		// configuration is read or any server is started.
		if (args.length >= 1)
		{
			for (int i = 0; i < args.length; i++)
			{
				if (args[i].equalsIgnoreCase("-version"))
				{
					System.out.println("Insight User Server - Build of " + com.talrabex.insight.server.InsightVersion.releaseName());
					return;
				}
			}
		}

		System.out.println("\nInsight User Server");
		System.out.println("Build " + com.talrabex.insight.server.InsightVersion.releaseName() + "\n");
		System.out.println(COMPONENT_CODE + ": Operating on: " + System.getProperty("os.name") +
		 " " + System.getProperty("os.version") + " (" + System.getProperty("os.arch") + ")");
		System.out.println(COMPONENT_CODE + ": Java version: " + System.getProperty("java.version") + ", " +
		 System.getProperty("java.vendor"));


		// set the default here to 0, so that we know whether a DebugLevel
		//  property was loaded from the config file
		Debug.setDebugLevel(0);

		gatherCommandLine(args);
		// The third argument is true only when the level is still 0, which lets the DebugLevel
		// property apply; a nonzero -d value therefore wins over the file, while -d 0 can still be
		// overridden.
		InsightUserServer server = new InsightUserServer(DEFAULT_CONNECT_STRING,
																							 null, (Debug.getDebugLevel() == 0));
		// start runs run() on the new thread, so main returns while that non-daemon listener
		// thread keeps the JVM alive.
		server.start();

	}

	/**
    * Reads the connect string and debug level from the command line.
    *
    */
	public static void gatherCommandLine(String [] args)
	{
		if(args.length >= 1)
		{
			for (int i = 0; i < args.length; i++)
			{
				if (args[i].equals("-p")) 
        {
           // -p is accepted but ignored
        }
				else if (args[i].equalsIgnoreCase("-connectstring"))
				{
					// The switch consumes the following argument only if one exists; a trailing
					// -connectstring with no value is ignored.
					if (args.length > i + 1) 
					{
						if (args[i+1] != null)
						{
							i++;
							DEFAULT_CONNECT_STRING = args[i];
						}
					}
				}
				else if (args[i].equals("-d"))
				{
					if (args.length > i+1)
					{
						if (args[i+1] != null)
						{
							try
							{
								// The value is consumed before parsing, so a non-numeric value as
								// in -d x is skipped rather than rescanned as a switch; unlike
								// -connectstring, -d is matched case-sensitively.
								i++;
								Debug.setDebugLevel(Integer.parseInt(args[i]));
								System.out.println(
                 COMPONENT_CODE + ": Setting debug level to " + 
                 Debug.LEVELS[Debug.getDebugLevel()] + ".");
							}
							catch (NumberFormatException nfe) { }
						}
					}
				}

			}
    }
	}

	/**
	 * Suffix for a count in log text: 1 gives an empty string, and every other value, including 0
	 * and negatives, gives "s".
	 */
	public static String pluralize(int in)
	{
		if (in == 1)
			return "";
		else
			return "s";
	}

	/**
	 * Prefixes the message with the component code and logs at level 2, whereas debugOutStay below
	 * passes its text with no prefix.
	 */
	public static void debugOut(String out){
			Debug.debugOut(COMPONENT_CODE + ": " + out, DEBUG_LEVEL);
	}

	public static void debugOut(String out, int level){
			Debug.debugOut(COMPONENT_CODE + ": " + out, level);
	}

	public static void debugOutStay(String out){
			Debug.debugOutStay(out, DEBUG_LEVEL);
	}

	public int DATABASE_QUERY_MODE = 0;
	public String DATABASE_GLOBALESCAPEDELIMITER = null;
	public String DATABASE_UNICODEFIELDPREFIX = null;
	/**
	 * Field initializers run before the constructor body, so this generator reflects mode 0 and a
	 * null delimiter and prefix; the constructor rebuilds it after the properties are parsed.
	 */
	public SqlQueryGenerator sqlQueryGeneratorUtil = this.getQueryGenerator();

	public boolean USE_DISTINCT_KEYWORD = true;

	public String BOUND_SERVER_HOSTNAME = null;

	public String connectString = "";

  /**
   * Every servicer thread is created in this group and the ThreadCounter counts its members; a
   * caller-supplied group replaces it.
   */
  protected ThreadGroup threadGroup = new ThreadGroup("Insight User Servicers");

  protected boolean needThreadCounter = true;

  /**
   * The server properties.
   */
  protected Properties properties = null;

  /**
   * The local name of the log, kept as the prefix.
   */
  protected String logFilename = null;

  protected EventLog eventLog = null;

	protected String preferredConnector = null; //preferred database connector driver

	protected boolean assumeSynchronizedFieldStandards = false;

  protected ImageGroupFileManager igfManager = new ImageGroupFileManager();

	protected DatabaseConnectorGenerator dbConnectorGenerator = null;

	public String FUZZY_HELP_FILE = "FuzzyHelpText.txt";
	public String FUZZY_DATE_HELP_TEXT = null;

	public InsightSecuritySettings securitySettings = null;

  /**
   * Backlog passed to the ServerSocket; 64 stays when TCPBacklog is absent or not a number.
   */
  private int TCP_BACKLOG = 64;

  /**
   * Constructor for the InsightUserServer object
   *
	 * @param connectString String
	 * @param tg ThreadGroup
   */
  public InsightUserServer(String connectString, ThreadGroup tg){
		this(connectString, tg, true);
	}


	/**
	 * Reads every setting from the properties file in one pass, and a missing or malformed value
	 * leaves that field's default; when changeDefaultDebugLevel is false the DebugLevel property
	 * is ignored.
	 */
	public InsightUserServer(String connectString, ThreadGroup tg, boolean changeDefaultDebugLevel){

		super("InsightUserServer");
		System.out.println(COMPONENT_CODE + ": Starting up.");

    // loadProperties exits the process if the file cannot be read, so properties is non-null from
    // here on.
    properties = loadProperties();

    try
    {
      // A missing key hands parseInt a null, which throws NumberFormatException and lands in the
      // catch that keeps the default.
      TCP_BACKLOG = Integer.parseInt(properties.getProperty("TCPBacklog"));
      System.out.println(COMPONENT_CODE + ": TCP_BACKLOG: (" + TCP_BACKLOG + ")");
    }
    catch(Exception e)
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

		// A null, empty or "default" (any case) connect string is replaced by the
		// UserDatabaseConnect property, which may itself be absent and leave null.
		if (connectString == null || connectString.length() == 0 || connectString.equalsIgnoreCase("default"))
		{
			connectString = properties.getProperty("UserDatabaseConnect");
		}

		if (changeDefaultDebugLevel == true)
		{
			try 
      {
        Debug.setDebugLevel(Integer.parseInt(properties.getProperty("DebugLevel")));
      } 
      catch (NumberFormatException nfe) 
      {
      }
		}


		try
		{
			String prop = properties.getProperty("AssumeSynchronizedFieldStandards");
			// Only the exact value "1" turns this on; any other value or a missing key leaves it
			// false.
			assumeSynchronizedFieldStandards = (prop != null && prop.equals("1"));
		}
		 catch (Exception asfse)
		{
			assumeSynchronizedFieldStandards = false;
		}


		try
		{
			// The current mode is passed as the default string, so a missing key parses back to it
			// and only a malformed value reaches the catch and resets the mode to 0.
			DATABASE_QUERY_MODE = Integer.parseInt(properties.getProperty("DatabaseQueryMode", DATABASE_QUERY_MODE + ""));
		}
		 catch (Exception e)
		{
			DATABASE_QUERY_MODE = 0;
		}

		if (properties.getProperty("GlobalEscapeDelimiter") != null)
		{
			DATABASE_GLOBALESCAPEDELIMITER = properties.getProperty("GlobalEscapeDelimiter");
		}

		if (properties.getProperty("UnicodeFieldPrefix") != null)
		{
			DATABASE_UNICODEFIELDPREFIX = properties.getProperty("UnicodeFieldPrefix");
		}

		sqlQueryGeneratorUtil = getQueryGenerator();

		if(properties.getProperty("BoundServerHostname") != null) {

			BOUND_SERVER_HOSTNAME = properties.getProperty("BoundServerHostname");
		}

		try
		{
			// When the key is absent, getProperty returns null and equals throws, so the catch
			// keeps DISTINCT on; when it is present, only "1" keeps it on and any other value
			// turns it off.
			USE_DISTINCT_KEYWORD = properties.getProperty("UseDistinctKeyword").equals("1");
		}
		catch(Exception e)
		{
			USE_DISTINCT_KEYWORD = true;
		}

		// All four keys must be present; with only some of them set, all four defaults stay
		// untouched.
		if (properties.getProperty("MultipleCollectionImage") != null &&
				properties.getProperty("MultipleCollectionColorR") != null &&
				properties.getProperty("MultipleCollectionColorG") != null &&
				properties.getProperty("MultipleCollectionColorB") != null)
		{
			MULTIPLE_COLLECTION_IMAGE = properties.getProperty("MultipleCollectionImage");

			try
			{
				MULTIPLE_COLLECTION_COLOR_R = Integer.parseInt(properties.getProperty("MultipleCollectionColorR"));
				MULTIPLE_COLLECTION_COLOR_G = Integer.parseInt(properties.getProperty("MultipleCollectionColorG"));
				MULTIPLE_COLLECTION_COLOR_B = Integer.parseInt(properties.getProperty("MultipleCollectionColorB"));
			}
			 catch (NumberFormatException nfe)
			{
				// A bad number in any one component resets all four values, including an image
				// path that was itself valid.
				debugOut("Caught a NumberFormatException while assigning MultipleCollectionColor values.");
				MULTIPLE_COLLECTION_IMAGE = "collection-images/back.gif";
				MULTIPLE_COLLECTION_COLOR_R = 0;
				MULTIPLE_COLLECTION_COLOR_G = 41;
				MULTIPLE_COLLECTION_COLOR_B = 74;
			}
		}

		securitySettings = new InsightSecuritySettings(properties);

		// Assigned without a null check, so a missing DefaultFuzzyDateHelpFile leaves null here;
		// getDefaultFuzzyHelpMessage then falls back to the default message.
		FUZZY_HELP_FILE = properties.getProperty("DefaultFuzzyDateHelpFile");

		if(properties.getProperty("LicenseFilePath") != null) {

			licenseFilePath = properties.getProperty("LicenseFilePath");
		}

		// assign incoming connect string
		this.connectString = connectString;

		// With a caller-supplied group, run does not start its own ThreadCounter.
		if (tg != null)
		{
			threadGroup = tg;
			needThreadCounter = false;
		}

	}

  public ImageGroupFileManager getImageGroupFileManager()
  {
    return igfManager;
  }

	public DatabaseConnectorGenerator getDatabaseConnectorGenerator()
	{
		return dbConnectorGenerator;
	}

	/**
	 * Loads the help text on the first call and caches it. readTextFromFile returns an empty
	 * string on any failure, and new File(null) throws a caught NullPointerException, so a null
	 * path or an empty or unreadable file yields DEFAULT_FUZZY_HELP_MESSAGE. That fallback is
	 * cached as well.
	 */
	public String getDefaultFuzzyHelpMessage()
	{
		if (FUZZY_DATE_HELP_TEXT == null)
		{
			FUZZY_DATE_HELP_TEXT = readTextFromFile(FUZZY_HELP_FILE);

			if (FUZZY_DATE_HELP_TEXT.length() < 1)
			{
				FUZZY_DATE_HELP_TEXT = DEFAULT_FUZZY_HELP_MESSAGE;
			}
		}

		return FUZZY_DATE_HELP_TEXT;
	}

	/**
   * Checks the license and database, then accepts client connections.
   *
   */
	@Override
	public void run()
	{

		InsightLicenseManager licenseManager = new InsightLicenseManager(licenseFilePath);
		// A failed check ends the whole process with status 0 before any thread counter, database
		// connection or socket exists.
		LICENSED_USER_MANAGER = licenseManager.checkUserManagerLicense();

		if(!LICENSED_USER_MANAGER) {

			Debug.debugOutAlways("No Valid License Found, shutting down.");
			System.exit(0);
		}

		ThreadCounter tc = null;

    try
    {
   		//start the thread count display
			if (needThreadCounter)
			{
				// The counter polls the same group that the servicer threads join below.
				tc = new ThreadCounter(threadGroup);
				tc.start();
			}
			boolean srvOK = true;
      String version = "0";
        DatabaseConnector dbase = null;
        try 
        {
          dbase = getDatabaseConnectorGenerator().getConnector(connectString);

          // The version query doubles as a connectivity check: any Exception or Error while
          // connecting or querying marks the server unusable, and finally closes whatever
          // connector was opened.
          dbase.setQuery("select version from UMVERSION");
		      dbase.runQuerySafe();

          if (dbase.more())
          {
            version = dbase.getStringField("Version");
            debugOut("Insight User Database Version: " + version);
          }
         } 
         catch (Exception e)
         {
            srvOK = false;
            System.err.println(COMPONENT_CODE + ": Couldn't Connect to database" + e.getMessage());
						Debug.debugOutAlways("Exception in run():\n" + e.getMessage());
         } 
         catch (Error e)
         {
            srvOK = false;
            System.err.println(COMPONENT_CODE + ": Couldn't Connect to database" + e.getMessage());
						Debug.debugOutAlways("Error in run():\n" + e.getMessage());
        } 
        finally
        {
          if (dbase != null)
            dbase.close();
        }
      // When the table returns no row, version keeps its initial value and the server refuses to
      // listen.
      if (version == "0") 
      {
        srvOK = false;
        System.err.println(COMPONENT_CODE + 
           ": Database is not configured correctly");
      }
			if (srvOK)
			{
				debugOut("Listening to port " + LISTEN_PORT_NUMBER + ".");
				ServerSocket servSock = null;
				InetAddress boundServerIP = null;

				// The server binds to one interface only when BoundServerHostname resolves; a name
				// that fails to resolve is logged and the code falls back to all interfaces.
				if(InsightUtilities.isNonEmpty(BOUND_SERVER_HOSTNAME)) {

					debugOut("Attempting to bind to server hostname: " + BOUND_SERVER_HOSTNAME);

					try {

						boundServerIP = InetAddress.getByName(BOUND_SERVER_HOSTNAME);

					} catch (Exception e) {

						debugOut("Failed to bind to server hostname: " + BOUND_SERVER_HOSTNAME);
						boundServerIP = null;
					}
				}

				if(boundServerIP != null) {

					servSock = new ServerSocket(LISTEN_PORT_NUMBER, TCP_BACKLOG, boundServerIP);

				} else {

					servSock = new ServerSocket(LISTEN_PORT_NUMBER, TCP_BACKLOG); //no bound IP, use all interfaces.
				}

				Debug.debugOutAlways("Accepting connection.");

				// Loops without end; only an IOException from opening the socket or from accept
				// leaves it, through the catch below.
				while (true)
				{
					debugOut("Accepting connection.");
					Socket servicerSock = servSock.accept();
					InetAddress addr = servicerSock.getInetAddress();
					debugOut("Connection received at " + new Date() + ".");
					debugOut("Servicing connection from " + addr.getHostAddress() + ".");
					// Each connection gets its own thread in threadGroup, and the servicer
					// receives this server so it can read the shared settings.
					InsightUserServicer servicer = new InsightUserServicer(servicerSock, connectString, this);
					Thread t = new Thread(threadGroup, servicer);    //create a new thread for it.
					try {
						t.setName("InsightUserServicer");
					} catch (Exception e){}
					debugOut("Starting servicer thread.");
					t.start(); //and off we go!
				}
			}
		}
		catch (IOException ex)
		{
			debugOut("IOException on listener open.");
			debugOut("Server port cannot be opened.  Terminating.");
			// Clears the counter's loop flag so that its polling thread can end as well.
			if (tc != null)
				tc.setStillNeeded(false);
		}
	}

	/**
	 * Builds the dated name on every call and opens a new EventLog for each message, so entries
	 * follow the current date's file; nothing is written unless LogFilename was configured.
	 */
	public void log(String string)
	{
			if (logFilename != null)
			{
				String datedFilename = InsightUtilities.appendDateToFilename(logFilename, ".txt");
				eventLog = new EventLog(datedFilename, false);
				eventLog.log(string);
			}
	}

	public SqlQueryGenerator getQueryGenerator()
	{
		// Builds a fresh generator from the current mode, delimiter and prefix on each call, while
		// getQueryGeneratorUtil returns the one built in the constructor.
		return new SqlQueryGenerator(DATABASE_QUERY_MODE, DATABASE_GLOBALESCAPEDELIMITER, DATABASE_UNICODEFIELDPREFIX);
	}

	public SqlQueryGenerator getQueryGeneratorUtil()
	{
		return sqlQueryGeneratorUtil;
	}

  /**
   * Load the server properties from InsightUserServer.dat.
   */
  protected Properties loadProperties()
  {
    Properties props = new Properties();

		FileInputStream fis = null;
    try
    {
      debugOut("Configuration file is InsightUserServer.dat.");
      // A relative path, so it is resolved against the process working directory.
      fis = new FileInputStream("InsightUserServer.dat");
      props.load(fis);
      fis.close();
    }
    catch (IOException e1)
    {
      debugOut("IUS: Cannot read configuration file!");
      debugOut("IUS: Server terminating due to configuration file problems.");
      // A missing or unreadable file exits the process with status 0 instead of starting with
      // empty settings.
      System.exit(0);
    }
		finally
		{
			try
			{
				if (fis != null)
					fis.close();
			}
			catch (IOException iox)
			{
			}
		}
		return props;
  }

	protected String readTextFromFile(String filePath)
	{
		String retStr = "";

		FileInputStream fis = null;

		try
		{
			debugOut("Reading text from file " + filePath + ".");

			File inFile = new File(filePath);
			// The buffer is sized from the file length and filled by a single read; if that read
			// returns fewer bytes, say 7 of 10, the method returns an empty string rather than
			// partial text.
			byte[] bytes = new byte[(int)inFile.length()];

			fis = new FileInputStream(inFile);
			int bytesRead = fis.read(bytes);
			fis.close();

			if (bytesRead == bytes.length)
			{
				// Decodes the bytes with the platform default charset.
				retStr = new String(bytes);
			}
			else
			{
				debugOut("IUS: The required bytes were not read.");
			}
		}
		catch (Exception e1)
		{
			debugOut("IUS: Exception in readTextFromFile, exc: " + e1);
			retStr = "";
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
			catch (IOException iox)
			{
			}
		}
		return retStr;
	}

	protected InsightSecuritySettings getSecuritySettings()
	{
		return securitySettings;
	}
}
