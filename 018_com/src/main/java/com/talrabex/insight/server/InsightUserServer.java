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

/**
 * InsightUserServer accepts socket connections and then spawns InsightUserServicers to process the
 * socket calls.  This is the heart of the user manager capability of Insight.
 * <p>
 * The calling class should specify the debug level and connect string via calls to
 * the corresponding class methods, and then construct this object.
 */
public class InsightUserServer extends Thread
{

	/**
	 * Fixed level passed by the one-argument debugOut, so those messages print only when the Debug
	 * level allows level 2.
	 */
	public static final int DEBUG_LEVEL = 2;

	public static final String COMPONENT_NAME = "Insight User Server";
	public static final String COMPONENT_CODE = "IUS";
	/**
	 * Set by "-connectstring" in gatherCommandLine; main passes it to the constructor, where an
	 * empty value means the UserDatabaseConnect property is used.
	 */
	public static String DEFAULT_CONNECT_STRING = "";
	public static final boolean DNS_LOOKUP = false;
	/**
	 * Port for every ServerSocket opened in run; no property in the shown code changes it.
	 */
	public static int LISTEN_PORT_NUMBER = 2840;

	public static final String DEFAULT_FUZZY_HELP_MESSAGE = "No help available.";
	public static String MULTIPLE_COLLECTION_IMAGE =
	  "collection-images/back.gif";
	public static int MULTIPLE_COLLECTION_COLOR_R =
	  0;
	public static int MULTIPLE_COLLECTION_COLOR_G =
	  41;
	public static int MULTIPLE_COLLECTION_COLOR_B =
	  74;
    
    
    // license management option
    public static boolean LICENSED_USER_MANAGER = false;
    
    
    // the path to the license file should be a part of the IUS INI file, if not use 'License-Files'
    public final static String DEFAULT_LICENSE_FILE_PATH = "License-Files";
    /**
     * Read by run when the license manager is built; the constructor replaces it only when
     * LicenseFilePath is present.
     */
    public static String licenseFilePath = DEFAULT_LICENSE_FILE_PATH;



	/**
	 * Starts up this class's thread. Gathers the command line for options before calling
	 * the constructor.
	 */
	public static void main( String[] args )
	{
		// "-version" is found at any position and prints the build, then returns before any other
		// output or startup.
		if( args.length >= 1 )
		{
			for( int argPosition = 0; argPosition < args.length; argPosition++ )
			{
				if( args[argPosition].equalsIgnoreCase("-version") )
				{
					System.out.println(COMPONENT_NAME+" - Build of "+InsightVersion.releaseName());
					return;
				}
			}
		}
		System.out.println("\n" + COMPONENT_NAME);
		System.out.println("Build " + InsightVersion.releaseName() + "\n");

		System.out.println(COMPONENT_CODE + ": Operating on: " + System.getProperty("os.name") +
		  " " + System.getProperty("os.version") + " (" + System.getProperty("os.arch") + ")" );
		System.out.println(COMPONENT_CODE + ": Java version: " +
		  System.getProperty("java.version") + ", " + System.getProperty("java.vendor") );

		// Level 0 is set before parsing, so the constructor applies the DebugLevel property only
		// when "-d" left it at 0.
		Debug.setDebugLevel( Debug.OFF );
		gatherCommandLine( args );

		// Passing true for setDebugLevel only at level 0 lets a command-line "-d" win over the
		// DebugLevel property.
		InsightUserServer ius = new InsightUserServer(DEFAULT_CONNECT_STRING, null,
		  ( Debug.getDebugLevel() == Debug.OFF ));
		ius.start();
	}

	/**
	 * Gathers all the command line options. Sets values for debug level and default connect string.
	 */
	public static void gatherCommandLine( String[] args )
	{
		if( args.length >= 1 )
		{
			for( int argPosition = 0; argPosition < args.length; argPosition++ )
			{
				// "-p" matches but its branch does nothing; its value, if any, is not skipped and
				// is then checked as an option.
				if ( args[argPosition].equals("-p") )
				{
				}
				else if( args[argPosition].equalsIgnoreCase("-connectstring") )
				{
					// A flag given as the last argument is ignored.
					if( args.length > ( argPosition+1 ) && args[argPosition+1] != null )
					{
						// Pre-increment consumes the value, so the loop does not treat it as an
						// option.
						DEFAULT_CONNECT_STRING = args[++argPosition];
					}
				}
				else if( args[argPosition].equals("-d") )
				{
					if( args.length > ( argPosition+1 ) && args[argPosition+1] != null )
					{
						try
						{
							// A non-numeric level is ignored by the empty catch, leaving the level
							// unchanged.
							int debugMode = Integer.parseInt(args[++argPosition]);
							Debug.setDebugLevel( debugMode );
							// Indexes Debug.LEVELS with the level just set, so a level outside
							// that array's range throws here.
							System.out.println(COMPONENT_CODE + ": Setting debug level to " + Debug.LEVELS[Debug.getDebugLevel() ] + ".");
						}
						catch( NumberFormatException nfexc )
						{
						}
					}
				}
			}
		}
	}

	/**
	 * Returns "" for 1 and "s" for any other count, including 0 and negatives, e.g. "1 file" and
	 * "0 files".
	 */
	public static String pluralize (int i)
    {
		if (i == 1)
			return "";
		else
			return "s";
    }

	public static void debugOut (String output)
	{ Debug.debugOut (COMPONENT_CODE + ": " + output, DEBUG_LEVEL); }

	public static void debugOut (String output, int level)
	{ Debug.debugOut (COMPONENT_CODE + ": " + output, level); }

	/**
	 * Unlike the other overloads, this one adds no component prefix.
	 */
	public static void debugOutStay (String output)
	{ Debug.debugOutStay (output, DEBUG_LEVEL); }

	public int DATABASE_QUERY_MODE = 0;
	public String DATABASE_GLOBALESCAPEDELIMITER = null;
	public String DATABASE_UNICODEFIELDPREFIX = null;
	/**
	 * This field is initialised before the constructor body runs, so it uses mode 0 and null
	 * delimiters; the constructor rebuilds it once the properties are read.
	 */
	public SqlQueryGenerator sqlQueryGeneratorUtil = getQueryGenerator();
	public boolean USE_DISTINCT_KEYWORD = true;
	public String BOUND_SERVER_HOSTNAME = null;

	public String connectString = "";
	/**
	 * Replaced by a caller's group in the constructor; servicer threads started in run join this
	 * group.
	 */
	protected ThreadGroup threadGroup = new ThreadGroup("Insight User Servicers");
	protected boolean needThreadCounter = true;
	protected Properties properties;
	protected String logFilename = null;
	protected EventLog eventLog = null;
	protected String preferredConnector;
	protected boolean assumeSynchronizedFieldStandards = false;
	protected ImageGroupFileManager igfManager = new ImageGroupFileManager();
	protected DatabaseConnectorGenerator dbConnectorGenerator = null;

	public String FUZZY_HELP_FILE = "FuzzyHelpText.txt";
	public String FUZZY_DATE_HELP_TEXT = null;

	public InsightSecuritySettings securitySettings = null;

	/**
	 * Overridden by TCPBacklog; an absent or non-numeric value keeps 64.
	 */
	private int TCP_BACKLOG = 64;

	/**
	 * Constructs an InsightUserServer with specified database connect string and thread group.
	 * Configures settings based on specified values or defaults taken from the INI file. If a
	 * thread group is specified, the same group is used by the spawned servicers.
	 * <p>
	 * Settings taken from INI file include:<br>
	 * <ul>
	 * <li>TCP backlog (defaults to 64)
	 * <li>event log
	 * <li>debug level
	 * <li>Assumed synchronized field standards
	 * <li>Query mode
	 * <li>Global escape delimiter
	 * <li>Unicode field prefix
	 * <li>Bound server hostname (the address the listener binds to)
	 * <li>Use of the DISTINCT keyword
	 * <li>Multiple Collection background image
	 * <li>Multiple Collection background color (RGB)
	 * <li>Security settings (see InsightSecuritySettings for details)
	 * </ul>
	 * <p>
	 * @param connect The database connect string. Use "default" to get the connect string
	 * from the INI
	 * @param aThreadGroup The thread group for the servicers. If null the default thread
	 * group is used.
	 * @see com.talrabex.insight.server.security.InsightSecuritySettings
	 */
	public InsightUserServer( String connect, ThreadGroup aThreadGroup )
	{
		this( connect, aThreadGroup, true );
	}

	/**
	 * Passing setDebugLevel as false keeps the current Debug level instead of applying the
	 * DebugLevel property.
	 */
	public InsightUserServer( String connect, ThreadGroup aThreadGroup,
	  boolean setDebugLevel )
	{
		super( "InsightUserServer" );

		System.out.println(COMPONENT_CODE + ": Starting up.");

		// loadProperties calls System.exit when the file cannot be read, so every later step has a
		// loaded Properties.
		properties = loadProperties();

		try
		{
			// getProperty returns null when the key is absent, and parseInt then throws, so the
			// catch also handles a missing key.
			TCP_BACKLOG = Integer.parseInt(properties.getProperty("TCPBacklog"));

			System.out.println( COMPONENT_CODE+": TCP_BACKLOG: ("+TCP_BACKLOG+")" );
		}
		catch( Exception exc )
		{
			System.out.println( COMPONENT_CODE+": TCP_BACKLOG: default ("+TCP_BACKLOG+")" );
		}

		dbConnectorGenerator = DatabaseConnectorGenerator.getCustomGenerator( properties );

		if( properties.getProperty ("LogFilename") != null )
		{
			logFilename = properties.getProperty("LogFilename");

			// The returned dated name is discarded, so this EventLog opens the undated name; log
			// builds the dated name each time.
			InsightUtilities.appendDateToFilename(logFilename, ".txt");

			//Now set up logging, use replace append (false)
			eventLog = new EventLog( logFilename, false );
		}

		if ( connect == null || connect.length() == 0 ||
		  connect.equalsIgnoreCase("default") )
		{
			// May still be null when the property is absent; it is stored as connectString without
			// further checking.
			connect = properties.getProperty("UserDatabaseConnect");
		}

		if( setDebugLevel )
		{
			try
			{
				//Debug should be set only after the command line arguments have been parsed.
				int debugLevel;
				// A missing key reaches parseInt as null, which throws NumberFormatException and
				// keeps the current level.
				debugLevel = Integer.parseInt(properties.getProperty("DebugLevel"));
				Debug.setDebugLevel(debugLevel);
			}
			catch (NumberFormatException nfexc)
			{
			}
		}

		try
		{
			String optimize = properties.getProperty( "AssumeSynchronizedFieldStandards" );
			// Only the exact text "1" enables this; any other value, or no value, leaves it false.
			assumeSynchronizedFieldStandards = ( optimize != null && optimize.equals( "1" ) );
		}
		catch( Exception exc )
		{
			assumeSynchronizedFieldStandards = false;
		}

		try
		{
			// The current mode, 0, is used as the default text, so a missing key gives 0 and a bad
			// value is reset to 0.
			DATABASE_QUERY_MODE = Integer.parseInt(properties.getProperty(
			  "DatabaseQueryMode", ""+DATABASE_QUERY_MODE ) );
		}
		catch( Exception exc )
		{
			DATABASE_QUERY_MODE = 0;
		}

		if( properties.getProperty("GlobalEscapeDelimiter") != null )
		{
			DATABASE_GLOBALESCAPEDELIMITER =
			  properties.getProperty("GlobalEscapeDelimiter");
		}

		if( properties.getProperty("UnicodeFieldPrefix") != null )
			DATABASE_UNICODEFIELDPREFIX = properties.getProperty("UnicodeFieldPrefix");

		// Must follow the three query settings above, since the generator captures them when it is
		// built.
		sqlQueryGeneratorUtil = getQueryGenerator();

		if (properties.getProperty("BoundServerHostname") != null)
			BOUND_SERVER_HOSTNAME = properties.getProperty("BoundServerHostname");

		try
		{
			String keyword = properties.getProperty("UseDistinctKeyword");
			// A missing key throws NullPointerException here, so DISTINCT stays on, while any
			// value other than "1" turns it off.
			USE_DISTINCT_KEYWORD = keyword.equals("1");
		}
		catch( Exception exc )
		{
			USE_DISTINCT_KEYWORD = true;
		}

		// All four keys are required; if any is missing, the image and color keep their current
		// values.
		if( properties.getProperty("MultipleCollectionImage") != null &&
		  properties.getProperty("MultipleCollectionColorR") != null &&
		  properties.getProperty("MultipleCollectionColorG") != null &&
		  properties.getProperty("MultipleCollectionColorB") != null )
		{
			MULTIPLE_COLLECTION_IMAGE = properties.getProperty("MultipleCollectionImage");
			try
			{
				// A bad number in any component resets the image and all three components
				// together, so a partial color is never kept.
				MULTIPLE_COLLECTION_COLOR_R = Integer.parseInt(
				  properties.getProperty("MultipleCollectionColorR"));
				MULTIPLE_COLLECTION_COLOR_G = Integer.parseInt(
				  properties.getProperty("MultipleCollectionColorG"));
				MULTIPLE_COLLECTION_COLOR_B = Integer.parseInt(
				  properties.getProperty("MultipleCollectionColorB"));
			}
			catch( NumberFormatException nfe )
			{
				debugOut( "Caught a NumberFormatException while assigning " +
				  "MultipleCollectionColor values." );
				MULTIPLE_COLLECTION_IMAGE =
				  "collection-images/back.gif";
				MULTIPLE_COLLECTION_COLOR_R =
				  0;
				MULTIPLE_COLLECTION_COLOR_G =
				  41;
				MULTIPLE_COLLECTION_COLOR_B =
				  74;
			}
		}

		securitySettings = new InsightSecuritySettings(properties);

		// Replaces the default file name with null when the key is absent.
		FUZZY_HELP_FILE = properties.getProperty("DefaultFuzzyDateHelpFile");

		if( properties.getProperty("LicenseFilePath") != null )
			licenseFilePath = properties.getProperty("LicenseFilePath");

		connectString = connect;
		// A caller's group also turns off the ThreadCounter that run would otherwise start.
		if( aThreadGroup != null )
		{
			threadGroup = aThreadGroup;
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

	public String getDefaultFuzzyHelpMessage()
	{
		// Read once and cached; later changes to the file are not seen.
		if( FUZZY_DATE_HELP_TEXT == null )
		{
			// readTextFromFile returns "" on any failure, so the length check below always has a
			// string to test.
			FUZZY_DATE_HELP_TEXT = readTextFromFile(FUZZY_HELP_FILE);

			if( FUZZY_DATE_HELP_TEXT.length() < 1 )
				FUZZY_DATE_HELP_TEXT = DEFAULT_FUZZY_HELP_MESSAGE;
		}

		return FUZZY_DATE_HELP_TEXT;
	}


	/**
	 * Runs the User Server by opening a database connection using the connection string.
	 * If successful, the server accepts connections at the port specified by LISTEN_PORT_NUMBER.
	 * For each connection a servicer is spawned using the connect string or default
	 * database connection.
	 * <p>
	 * If the database fails to connect or the port is unable to open, the server will terminate
	 * and not service any connections.
	 * <p>
	 * While running, a thread is also running that counts the number of servicer threads.
	 * The counter can be disabled by instantiating the server while specifying a thread
	 * group for the constructor. This will put all spawned servicers in the same group
	 * and disable the counter.
	 */
	public void run()
	{
        
        //
        // need to check for valid user manager license, do this once at  the beginning of run
        // assume no license, license checking happens in the license manager
        
        InsightLicenseManager licenseManager = new InsightLicenseManager(licenseFilePath);
        // Checked once per run, before the counter, database or listener is started; without a
        // license the whole process exits.
        LICENSED_USER_MANAGER = licenseManager.checkUserManagerLicense();
        
        if (!LICENSED_USER_MANAGER)
        {
            Debug.debugOutAlways("No Valid License Found, shutting down.");
            System.exit(0);
        }
        
        
		ThreadCounter tc = null;
		try
		{
			if( needThreadCounter )
			{
				tc = new ThreadCounter (threadGroup);
				tc.start();
			}

			// Read the user database version from UMVERSION
			String version = "0";
			boolean dbconnect = true;
			DatabaseConnector dbconnectionTest = null;
			try
			{
				dbconnectionTest = getDatabaseConnectorGenerator().getConnector( connectString );
				dbconnectionTest.setQuery( "select version from UMVERSION" );
				// Only the first row is read, and an empty table leaves version at "0".
				dbconnectionTest.runQuerySafe();
				if(dbconnectionTest.more()){
					version = dbconnectionTest.getStringField("Version");
					debugOut( "Insight User Database Version: "+version );							
				}

			}
			catch (Exception e)
			{
				System.err.println( COMPONENT_CODE + ": Couldn't Connect to database" + e.getMessage() );
				Debug.debugOutAlways( "Exception in run():\n" + e.getMessage() );
				dbconnect = false;
			}
			catch (Error e)
			{
				System.err.println( COMPONENT_CODE + ": Couldn't Connect to database" + e.getMessage() );
				Debug.debugOutAlways( "Error in run():\n" + e.getMessage() );
				dbconnect = false;
			}
			finally
			{
				// Closed on success and failure alike; this connector only probes the database and
				// is not given to servicers.
				if( dbconnectionTest != null )
					dbconnectionTest.close();
			}		

			// Compares references, so this is true only while version still holds the "0" literal;
			// a "0" read from the table does not match it.
			if( version == "0" )
			{
				System.err.println( COMPONENT_CODE + ": Database is not configured correctly" );
				dbconnect = false;			
			}		
			if( dbconnect )
			{
				debugOut( "Listening to port " + LISTEN_PORT_NUMBER + "." );
				InetAddress inetAddress = null;
				// When the hostname cannot be resolved, the listener binds to all local addresses
				// instead of failing.
				if( InsightUtilities.isNonEmpty( BOUND_SERVER_HOSTNAME ) )
				{
					debugOut("Attempting to bind to server hostname: "+BOUND_SERVER_HOSTNAME);
					try
					{
						inetAddress = InetAddress.getByName(BOUND_SERVER_HOSTNAME);
					}
					catch(Exception e)
					{
						debugOut("Failed to bind to server hostname: "+BOUND_SERVER_HOSTNAME);
						inetAddress = null;
					}
				}

				ServerSocket listener;
				if(inetAddress != null)
					listener = new ServerSocket( LISTEN_PORT_NUMBER, TCP_BACKLOG, inetAddress );
				else
					listener = new ServerSocket( LISTEN_PORT_NUMBER, TCP_BACKLOG );

				Debug.debugOutAlways( "Accepting connection." );
				// The loop never ends normally; an IOException from accept leaves it through the
				// outer catch and stops the counter.
				while( true )
				{
					debugOut( "Accepting connection." );
					Socket connectedSocket = listener.accept();
					InetAddress client =
					  connectedSocket.getInetAddress();

					debugOut( "Connection received at " + new Date() + "." );
					debugOut( "Servicing connection from " + client.getHostAddress() + "." );
					// Each connection gets its own servicer and thread, and all of them share this
					// server instance and connect string.
					InsightUserServicer ius = new InsightUserServicer (connectedSocket, connectString, this);
					Thread st = new Thread (threadGroup, ius);
					// A failure to set the thread name is ignored so that the thread still starts.
					try { st.setName ("InsightUserServicer"); } catch (Exception exc) {;}
					debugOut( "Starting servicer thread." );
					st.start();
				}
			}
		}
		catch (IOException e)
		{
			debugOut( "IOException on listener open." );
			debugOut( "Server port cannot be opened.  Terminating." );

			if (tc != null)
				tc.setStillNeeded (false);
		}
	}

	/**
	 * Logs specified string to the log file if there is one. If there is a log file, a
	 * date stamp is added to the file name.
	 */
	public void log (String logString)
	{
		// Without LogFilename, log calls do nothing.
		if (logFilename == null)
		{
			return;
		}
		else
		{
			// Add date to the filename
			String datedLogFileName = InsightUtilities.appendDateToFilename(logFilename, ".txt" );
			// false is passed for append, as in the constructor.
			eventLog = new EventLog(datedLogFileName, false);
			eventLog.log(logString);
		}
	}

	public SqlQueryGenerator getQueryGenerator()
	{
		// Builds a new generator from the current field values each time; the cached one is in
		// sqlQueryGeneratorUtil.
		return new SqlQueryGenerator( DATABASE_QUERY_MODE,
		  DATABASE_GLOBALESCAPEDELIMITER, DATABASE_UNICODEFIELDPREFIX );
	}

	public SqlQueryGenerator getQueryGeneratorUtil()
	{
		return sqlQueryGeneratorUtil;
	}

	/**
	 * Reads the InsightUserServer.dat file and returns its properties.
	 * Provides boilerplate code for getting settings from the INI file.
	 * @return Properties of the InsightUserServer.dat file.
	 */
	protected Properties loadProperties()
	{
		// Relative path, so the file is looked up in the process working directory.
		String propsFile = "InsightUserServer.dat";
		Properties toReturn = new Properties();

		FileInputStream fis = null;
		try
		{
			debugOut( "Configuration file is " + propsFile + "." );
			fis = new FileInputStream( propsFile );
			toReturn.load( fis );
			fis.close();
		}
		catch ( IOException ioexc)
		{
			debugOut( COMPONENT_CODE + ": Cannot read configuration file!" );
			debugOut( COMPONENT_CODE + ": Server terminating due to configuration file problems." );
			System.exit( 0 );
		}
		finally
		{
			if( fis != null )
			{
				try
				{
					fis.close();
				}
				catch( IOException exc )
				{
				}
			}
		}
		return( toReturn );
	}

	/**
	 * Reads text from the specified file. Returns an empty string if the text cannot
	 * be read for any reason.
	 * <p>
	 * @param filename The path to the desired file.
	 * <p>
	 * @return The contents of the file. Empty string if the text can't be read.
	 */
	protected String readTextFromFile( String filename )
	{
		String text = "";
		FileInputStream fis = null;

		try
		{
			debugOut("Reading text from file " + filename + ".");
			File textFile = new File(filename);

			// Sized from File.length, which is 0 for a missing file; the stream open then throws
			// and "" is returned.
			byte textBytes[] = new byte[ (int)(textFile.length()) ];

			fis = new FileInputStream(textFile);
			int bytesRead = fis.read(textBytes);
			fis.close();
			// A single read call may return fewer bytes, and this is treated as a failure that
			// returns "".
			if (bytesRead == textBytes.length )
				text = new String (textBytes);
			else
			{
				debugOut (COMPONENT_CODE + ": The required bytes were not read.");
			}
		}
		catch( Exception exc )
		{
			debugOut (COMPONENT_CODE + ": Exception in readTextFromFile, exc: " + exc);
			text = "";
		}
		finally
		{
			if( fis != null )
			{
				try
				{
					fis.close();
				}
				catch( IOException exc )
				{
				}
			}
		}

		return( text );
	}

	protected InsightSecuritySettings getSecuritySettings()
	{
		return securitySettings;
	}
}
