package com.talrabex.insight.server;

import com.talrabex.insight.core.license.InsightLicenseManager;
import com.talrabex.insight.core.license.InsightLicensedSessionManager;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.DatabaseConnectorGenerator;
import com.talrabex.insight.server.backend.InsightBackendConnector;
import com.talrabex.insight.server.backend.TrinityConnector;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingTemplate;
import com.talrabex.insight.server.extensions.ServiceComponent;
import com.talrabex.insight.server.indexer.DiacriticMappings;
import com.talrabex.insight.server.inscribe.MedeConnector;
import com.talrabex.insight.server.inscribe.MedePublisher;
import com.talrabex.insight.server.links.LinkCodeGenerator;
import com.talrabex.insight.server.links.LinkData;
import com.talrabex.insight.server.links.LinkFileManager;
import com.talrabex.insight.server.links.LinkInventoryTracker;
import com.talrabex.insight.server.mvi.MultiviewImageFileManager;
import com.talrabex.insight.server.presentation.PresentationFileManager;
import com.talrabex.insight.server.security.MediaSecurityHandler;
import com.talrabex.insight.server.security.MediaSecurityUtilities;
import com.talrabex.insight.server.theme.ThemeFileManager;
import com.talrabex.insight.server.ucb.UcbSupportConnector;
import com.talrabex.insight.server.usergroup.UserGroup;
import com.talrabex.insight.server.usergroup.UserGroupConnection;
import com.talrabex.insight.server.usergroup.UserGroupConnectionPool;
import com.talrabex.insight.server.usergroup.UserGroupKey;
import com.talrabex.insight.server.usergroup.UserGroupSessionResults;
import com.talrabex.insight.server.usergroup.UserGroupShell;

import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import sun.misc.Service;

/**
 * The server that accepts connections from InsightSmartClient (ISC) and hands
 * each one to an InsightSmartServicer thread.
 **/
public class InsightSmartServer
    extends Thread
    implements InsightServicerCommands
{
	/**
	 * This lets me keep track of the server instance
	 * in places that don't have a direct reference.
	 */
	protected static InsightSmartServer primaryServerInstance = null;

	/** The component code for the ISS */
	public static final String COMPONENT_CODE = "ISS";

	/** The default connection URL to the database. */
	public static String DEFAULT_CONNECT_STRING = "";

	/** The default connection URL to the user database. */
	public static String DEFAULT_USER_CONNECT_STRING = "";

	/** The debug level for the InsightSmartServer portion of the debug file. */
	public static final int DEBUG_LEVEL = 2;

	/**
	 *	Determines whether the server looks up clients' host names (for debugging).
	 */
	public static final boolean DNS_LOOKUP = false;

	/** This is the default TCP backlog if one does not exist in the properties file. */
	public static final int DEFAULT_TCP_BACKLOG = 64;


	/** This is the max length of any field value that will be included in thumbnail
 	 * URL parameters.
 	 **/
	public static int MAXIMUM_THUMBNAIL_FIELD_LENGTH = 25;

	/**
	 *	This is the default port number for the connection between
	 *	ISC and ISS.
	 */
	public static int DEFAULT_LISTEN_PORT_NUMBER = 2845;

	/** Build date used to correspond with compiled classes.  */
	public static final String BUILD_DATE = "30Jul2010";

	/** The name of the file containing server properties. */
	public static String PROPS_FILE = "InsightServer.dat";

	/** The username to use to connect to the internal DB. */
	public static final String DATABASE_UID = "Admin";

	public static final String DEFAULT_MIP_PROPS_FILE =
		"ucbsupport/props/insight_mip_techemp.properties";
	public static final String DEFAULT_UCB_TABLE_NAMES_FILE =
		"InsightMIP/ucbtablenames.dat";
	public static final String DEFAULT_FUZZY_HELP_MESSAGE = "No help available.";
	public static final String DEFAULT_PRES_FILE_PATH = "Presentation-Files";
	public static final String DEFAULT_MVI_FILE_PATH = "Multi-View-Image-Files";
	public static final String DEFAULT_LINK_FILE_PATH = "Link-Files";
	public static final String DEFAULT_THEME_FILE_PATH = "Theme-Files";
	public static final String DEFAULT_BROWSER_REMOTE_LAUNCH_URL = "";
	public static final String DEFAULT_JVA_REMOTE_LAUNCH_URL = "";

	/** The default value for the number of minutes to wait before timing out servicers. */
	public static final int DEFAULT_TIMEOUT_MINUTES = 30;

	/** The default value for the number of milliseconds between user group updates. */
	public static final int DEFAULT_UPDATE_INTERVAL = 5 * 60 * 1000; // 5 min.

	public static final int DEFAULT_DISTRIBUTION_BUCKET_SIZE = 1000;

	/** Determines if export is disabled for virtual collections. */
	protected static boolean DISABLE_EXPORT_FOR_VC = true;

	/** Keeps tracks of the live threads. */
	public static ThreadCounter THREAD_COUNTER = null;

	/** Same thread group that the listener threads belong to, for error checking purposes. */
	public static ThreadGroup THREAD_GROUP = new ThreadGroup("Insight Servicers");

	/** Parameter names for the HTTP request appended to the main URL. */
	public static final String PARAM_NAME_USER_ID = "userid";
	public static final String PARAM_NAME_USER_NAME = "username";
	public static final String PARAM_NAME_RESOLUTION = "resolution";
	public static final String PARAM_NAME_COLLECTIONID = "cid";
	public static final String PARAM_NAME_INSTITUTIONID = "iid";
	public static final String PARAM_NAME_VCID = "vcid";
	public static final String PARAM_NAME_USERGROUP = "usergroup";
	public static final String PARAM_NAME_PROFILEID = "profileid";
	public static final String PARAM_NAME_SERVERTYPE = "servertype";

	protected static final String DEFAULT_FILE_MENU_HELP = "IDH_File.htm";
	protected static final String DEFAULT_EDIT_MENU_HELP = "IDH_Edit.htm";
	protected static final String DEFAULT_INSCRIBE_HELP = "IDH_InscribeHelp.htm";
	protected static final String DEFAULT_WINDOW_MENU_HELP = "IDH_Window.htm";
	protected static final String DEFAULT_HELP_MENU_HELP = "IDH_Help.htm";
	protected static final String DEFAULT_SEARCH_HELP = "IDH_Search_View.htm";
	protected static final String DEFAULT_EDITOR_HELP = "IDH_Editor_View.htm";
	protected static final String DEFAULT_THUMBNAIL_HELP = "IDH_Selection_View.htm";
	protected static final String DEFAULT_TABLE_HELP = "IDH_Table_View.htm";
	protected static final String DEFAULT_PREFS_HELP = "IDH_Preferences_View.htm";
	protected static final String DEFAULT_ENITY_MEDIA_MAP_HELP = "IDH_EntityMediaMap.htm";
	protected static final String DEFAULT_SEARCH_REPLACE_HELP = "IDH_SearchReplace.htm";
	protected static final String DEFAULT_INBOX_HELP = "IDH_Inbox.htm";
	protected static final String DEFAULT_FUZZY_DATE_HELP = "IDH_FuzzyDate.htm";

	/** The path of the server directory in which to look for service components. */
	protected static final String COMPONENTS_DIRECTORY = "components";
	/** The service interface for isc commands. */
    protected static final Class SERVICE_INTERFACE = ServiceComponent.class;
	/** The final list of services loaded by the server for use by the servicers. */
    protected static final List SERVICE_LIST = new ArrayList();
	/** The smallest allowable command id, to be reserved by the server. */
	protected static final int MIN_ALLOWED_SERVICE_CMD = 1001;
    /** Set of service names that are not allowed to be run. */
    protected static final Set DISALLOWED_SERVICE_NAMES = new HashSet();


	/** The backlog of the listener socket. */
	public int tcpBacklog = DEFAULT_TCP_BACKLOG;

	/** The port number to listen for connections. */
	public int listenPortNumber = DEFAULT_LISTEN_PORT_NUMBER;

	/** The connect string used to establish the JDBC connection. */
	public String connectString = DEFAULT_CONNECT_STRING;

	/** The connect string used to establish the JDBC connection to the GUDB. */
    public String userConnectString = DEFAULT_USER_CONNECT_STRING;

	/** True if this server is serving users, false if not. */
	public boolean servingUsers = false;

	/** The URL to find the latest compatible client. */
	public String suitableClientURL = "";

	/** The message to deliver to the user when there is a version mismatch between ISC and ISS. */
	public String outdatedMessage = "";

	/** The URL to find the latest compatible JAR file. */
	public String suitableJARFileURL = "";

	/** The name of the server, used for identification in log messages and other strings. */
	public String serverName = "";

	/** The short name of the server, used for identification in log messages and other strings. */
	public String serverShortName = "";

	/** The server socket we will accept connections on. */
	protected ServerSocket listener;

	/** Boolean telling us to keep fielding calls. */
	protected boolean keepGoing = true;

	/** The properties for the server. */
	protected EnhancedProperties properties;

	/** True if the server is to support Fuzzy Dates, false if not. */
	public boolean FUZZY_DATES = false;

	/** The path and name of the file to show for help on Fuzzy Dates. */
	public String FUZZY_HELP_FILE = "FuzzyHelpText.txt";

	/** The help text to show for Fuzzy Date help (read from FUZZY_HELP_FILE). */
	public String FUZZY_DATE_HELP_TEXT = DEFAULT_FUZZY_HELP_MESSAGE;

	/** True if server enables lexicon trees, false if not. */
	public boolean LEXICON_TREES = false;

	/** True if server supports JTIP images, false if not. */
	public boolean JTIPS = false;

	/** The UCB MIP properties file and its contents. */
	public String MIP_PROPS_FILE = DEFAULT_MIP_PROPS_FILE;
	public Properties MIP_PROPS;
	/** The UCB table names for the MIP database. */
	public String UCB_TABLE_NAMES_FILE = DEFAULT_UCB_TABLE_NAMES_FILE;
	public Properties UCB_TABLE_NAMES;

	/** True if the database is a UCB database, false if not. */
	public boolean UCB_DB = false;

	/** The version of the Database. */
	public float DB_VERSION = 2.0F;

    /** MS Access mode, boolean */
    public boolean MS_ACCESS_MODE = false;

    /** Database query mode. 0-normal. */
    public int DATABASE_QUERY_MODE = 0;
    public String DATABASE_GLOBALESCAPEDELIMITER = null;
    public String DATABASE_UNICODEFIELDPREFIX = null;
    public boolean USE_LOWER_CASE_COMMAND = false;
    public boolean USE_LOWER_CASE_COMMAND_ON_SEARCH_VALUE = false;
    public boolean USE_VALUE_FROM_SUB_QUERY = false;
    public boolean USE_INTERSECT_IN_KEYWORD = false;

	public boolean USE_DISTINCT_KEYWORD = true;
	public String BOUND_SERVER_HOSTNAME = null;
	public boolean USE_UNIQUELIST_CACHE = true;
	public boolean CASE_INSENSITIVE_COMPARISON = true;
	public boolean USE_SQL_COUNT_FOR_THRESHOLD = true;
	public boolean USE_DISTINCT_IN_COUNT = true;

	/**
	 * Database connector generator specified if the default connector is not to be used
	 * with backend requests.
	 */
	protected DatabaseConnectorGenerator DB_CONNECTOR_GENERATOR = null;

    /** Single character wildcard. */
    public String CHAR_WILDCARD = "_";

    /** String wildcard. */
    public String STRING_WILDCARD = "%";

    /** Left escape delimiter. */
    public String LEFT_ESCAPE_DELIM = "[";

    /** Right escape delimiter. */
    public String RIGHT_ESCAPE_DELIM = "]";

	/** the language of localization specific to the collection.
	 */
	public Locale COLLECTION_LOCALE = InsightBackendConnector.DEFAULT_LOCALE;

	/** True if the server supports client-side object editing, false if not. */
	public boolean OBJECTS_EDITABLE = false;

	/** True if the server supports the use of MED-e, false if not. */
	public boolean MEDE_ENABLED = false;

	/** The MEDE publish manager. */
	protected MedePublisher MEDE_PUBLISHER = null;

	/** The interval at which MedeConnector changes should be published via MedePublisher. */
	protected long MEDE_PUBLISH_CHANGES_INTERVAL = 300000L;

	/** The interval at which MedeConnector info should be gathered via MedePublisher. */
	protected long MEDE_GATHER_INFO_INTERVAL = 28800000L;

	/** The block mode MedePublisher uses when committing MedeConnector changes. */
	protected boolean MEDE_PUBLISH_CHANGES_BLOCK_MODE = true;

	/** How many changes should be batched following a single round of committing changes. */
	protected int MEDE_PUBLISH_CHANGES_BATCH_SIZE = 0;

	/** Specifies the automatic Term Indexing mode. */
	protected int MEDE_PUBLISH_TERM_INDEX_MODE = 1;

	/** The interval at which background Term Indexing should be performed. */
	protected long MEDE_PUBLISH_TERM_INDEX_INTERVAL = 0L;

	/** Specifies when automatic Term Indexing should first happen. */
	protected Calendar MEDE_PUBLISH_TERM_INDEX_FIRSTTIME = null;

	/** The table and key that object data is stored in. */
	protected String primaryObjectTable = "Objects";
	protected String primaryObjectKey = "ObjectID";

	/** Array of relevant info about the user groups. */
	protected Vector userGroups = new Vector();

	/** Array of information about the pools of connections. */
	protected Vector connectionPools = new Vector();

	/** The total number of connections for this session (all pools for all user groups). */
	protected int totalConnections = 0;

	/** The number of minutes to wait before timing out servicers. */
	protected int timeoutMinutes = DEFAULT_TIMEOUT_MINUTES;

	/** The last time user groups and pools were updated. */
	protected long lastUserGroupUpdate = System.currentTimeMillis();

	/** The number of milliseconds between user group and pool updates. */
	protected long updateIntervalMillis = DEFAULT_UPDATE_INTERVAL;

	/** The concurrent connection limit used if the server uses user groups. */
	protected int connectionLimit = Integer.MAX_VALUE;

	/** Connect string used to establish a JDBC connection to the license. */
	protected String licenseConnect = "";
	protected String licenseNumber;

	/** Filename to which to log accesses. */
	protected String logFilename = null;

	/** Filename to which to log search queries. */
	protected String searchQueryLogFilename = null;

	/** Filename to which to log exported searches. */
	protected String xmlExportLogFilename = null;

	/** The directory to find pres files. */
	protected String presFilePath = DEFAULT_PRES_FILE_PATH;

	protected PresentationFileManager presFileManager;

	/** The directory to find mvi files. */
	protected String mviFilePath = DEFAULT_MVI_FILE_PATH;

	protected MultiviewImageFileManager mviFileManager;

	/** The directory to find link files. */
	protected String linkFilePath = DEFAULT_LINK_FILE_PATH;

	protected LinkFileManager linkFileManager;

	/** The directory to find theme files. */
	protected String themeFilePath = DEFAULT_THEME_FILE_PATH;

	/** The URL to find theme files. */
	protected String themeFileURL = "";

	protected ThemeFileManager themeFileManager;

	/** The remote launch URL for the JVA. */
	protected String jvaRemoteLaunchURL = DEFAULT_JVA_REMOTE_LAUNCH_URL;

	/** The remote launch URL for the browser. */
	protected String browserRemoteLaunchURL = DEFAULT_BROWSER_REMOTE_LAUNCH_URL;

	protected LinkInventoryTracker linkInventory = new LinkInventoryTracker();

	protected int ALLOW_COLLECTION_SORT_MAX = 0;

	protected int DYNAMIC_DIST_BUCKET_SIZE = DEFAULT_DISTRIBUTION_BUCKET_SIZE;

	protected Map fieldStandardsManagers = new TreeMap();
	protected List uniqueCollectionIDs = new ArrayList();

	/** The current cache of thumbnail query results. */
	protected ThumbnailQueryCache thumbQueryCache = new ThumbnailQueryCache();

	/**
	 * The current cache of thumbnail group record counts.  Stored with Integer values
	 * by Keys corresponding to the group IDs of the queries.
	 */
	protected Map groupRecordCountCache = new Hashtable();

	/** The media info table. */
	protected String MEDIA_INFO_TABLE_NAME = "";

    /** Pass database parameters to the BackendConnector.  */
    public Hashtable BACKEND_PARAMETERS = null;

	/** List of core ISS classes and interfaces that will deserialize. */
	protected Vector SERVER_SERIALIZED_CLASSES = null;

	/** Is the server using media security?. */
	protected boolean MEDIA_SECURITY_ENABLED = false;
	/** The media security support object. */
	protected MediaSecurityHandler mediaSecurityHandler = null;

	/** The file names for the various help pages. */
	protected Hashtable helpFileNames = new Hashtable();

	protected MutableBoolean isServerRebuildingLock = new MutableBoolean(false);

	protected Object updateServerThumbCacheLock = new Object();

    /** Flag to tell us whether the personal collections features are available to clients. */
    public boolean PERSONAL_COLLECTIONS_ENABLED = false;

	protected DiacriticMappings DIACRITIC_MAPPINGS;

    /** Flag to tell us whether the full collection manager client is licensed. */
    public boolean LICENSED_COLLECTION_MANAGER = false;

	/** Flag to tell us whether the collection manager clients is licensed in the personal collection
	 * context. */
    public boolean LICENSED_PERSONAL_COLLECTION_MANAGER = false;

	/** Flag to tell us whether the named user mode is active. */
    public boolean LICENSED_NAMED_USER_MODE = false;

	/** The maximum number of media that the collection as a whole can have.  When the
	 * soft limit is reached, a warning appears.  When the hard limit is reached,
	 * iss shuts down. */
	public int MAX_COLLECTION_MEDIA_COUNT_SOFT = 0;
	public int MAX_COLLECTION_MEDIA_COUNT_HARD = 0;

	/** The directory to find license files. */
	public static final String DEFAULT_LICENSE_FILE_PATH = "License-Files";
	public static String licenseFilePath = DEFAULT_LICENSE_FILE_PATH;

	/** The licensing object for the server.  Handles validation of all
	  * license files. */
	protected InsightLicenseManager licenseManager;

	/** The Session Manager for the server. */
	protected InsightLicensedSessionManager licensedSessionManager;

	/**
	 * Create a debugging output line prefixed with the ISS identifier.
	 */
	protected void debugOut(String output)
	{
		debugOut(output, 2);
	}

	/**
	 * Create a debugging output line prefixed with the ISS identifier.
	 */
	protected void debugOut(String output, int level)
	{
		Debug.debugOut(getDebugPrefix() + ": " + output, level);
	}

	/**
	 * Create a debugging output line prefixed with the ISS identifier.
	 */
	protected void debugOutStay(String output)
	{
		Debug.debugOutStay(getDebugPrefix() + ": " + output, 2);
	}

    /**
     * Creates a new thumbnail query cache using a temporary server instance.
     *
     * @param fsm - a FieldStandardsManager initialized with standard data;
     *  if null, no ThumbnailQueryCache will be returned
     * @param backendParams - needed to contact the server DB; if null, no thumbnail
	 *	query cache will be returned
    **/
	public static ThumbnailQueryCache generateThumbnailQueryCache(FieldStandardsManager fsm,
		Hashtable backendParams)
	{
		// Builds a server instance without reading properties or opening a socket, so the caller's
		// backend parameters decide which database is used.
		if ((null == fsm) || (null == backendParams))
		{
			return null;
		}
		else
		{
			InsightSmartServer server = new InsightSmartServer(backendParams);

			server.setServerName("Thumbnail Cache Generator");
			server.setServerShortName("TCG");
			// The database version must be set before the thumbnail queries, because
			// getBackendConnector picks the connector type from DB_VERSION.
			server.setDbVersion();
			server.setFSM(fsm.getUniqueCollectionID(), fsm);
			server.assembleDefaultThumbnailQueries(fsm.getUniqueCollectionID());

			return server.getThumbnailQueryCache();
		}
	}

	/**
	 * Allows components that don't know about the Collection Manager properties
	 * to read them in from the file specified by fileLocation.
	 * @param fileLocation Location of the Collection Manager properties file.
	 */
	public static EnhancedProperties getProperties(String fileLocation)
	{
		// Returns null, not an empty object, when the file cannot be read. Callers such as
		// setPrimaryObjectsNameAndKey check for that.
		EnhancedProperties toReturn = null;
		FileInputStream fis = null;

		try
		{
			fis = new FileInputStream(fileLocation);
			toReturn = new EnhancedProperties();
			toReturn.load(fis);
			fis.close();
		}
		catch (IOException ioexc) // file not found
		{
			toReturn = null;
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
			catch (IOException ioexc) { }
		}

		return toReturn;
	}

    /**
     * Loads the properties file into a Properties object.
     */
    protected static EnhancedProperties loadProperties(String filename)
    {
		// Unlike getProperties, an unreadable configuration file stops the whole process with exit
		// status 0.
		EnhancedProperties toReturn = new EnhancedProperties();
		FileInputStream fis = null;

		try
		{
			System.out.println("ISS: Configuration file is "+ filename + ".");

			fis = new FileInputStream(filename);
			toReturn.load(fis);
			fis.close();
		}
		catch (IOException ioexc) // file not found
		{
			System.out.println("ISS: Cannot read configuration file!");
			System.out.println("ISS: Server terminating due to configuration file problems.");
			System.exit(0);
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
			catch (IOException ioexc) { }
		}

		return toReturn;
    }


	/**
	 * Adds extended url params to the main url.
	 * @param request The InsightRequest holding the client's side of the request.
	 * @param urlString The main url string to be processed and possibly appended to.
	 * @return The modified url to use if possible, the main url string otherwise.
	 */
	public static String addExtendedURLParams(InsightRequest request, int resolution,
		String urlString, int profileId, int userCollection, String institutionID, String vcID)
	{
		try
		{
			if (request != null)
			{
				String userID = request.getStringParam("USER_ID");
				String userName = request.getStringParam("USER_NAME");
				InsightVersion version = request.getVersion();
				String userGroupName = request.getStringParam("SESSION_GROUP_NAME");
				String separator = "&";
				StringBuffer extendedURL = new StringBuffer();
				// .sid URLs get the parameters as a "/uffff?" path with "?" between every pair.
				// .jp2 and .jpx URLs get "/uffff" appended after the last parameter.
				boolean isSidUrl = urlString.toLowerCase().endsWith(".sid");
				boolean isJp2Url = urlString.toLowerCase().endsWith(".jp2") ||
					urlString.toLowerCase().endsWith(".jpx");

				if (isSidUrl)
				{
					// Older clients get the url unchanged.
					if (!InsightVersion.compareVersions(version, new InsightVersion(3, 10, 8), 7))
					{
						return urlString;
					}

					separator = "?";
					extendedURL.append("/uffff?");
				}
				else if (urlString.lastIndexOf("?") > -1)
				{
					// The urlString already has url params in it.
					extendedURL.append("&");
				}
				else
				{
					extendedURL.append("?");
				}

				// Then add the current userID.
				extendedURL.append(PARAM_NAME_USER_ID + "=" + userID);
				extendedURL.append(separator);

				// Then the current username.
				extendedURL.append(PARAM_NAME_USER_NAME + "=" + ((userName!=null)?URLEncoder.encode(userName.replace(' ', '_'), "UTF-8"):userName));
				extendedURL.append(separator);

				// Then the resolution required on the Viewer.
				extendedURL.append(PARAM_NAME_RESOLUTION + "=" + resolution);
				extendedURL.append(separator);

				// Then the request server type.
				extendedURL.append(PARAM_NAME_SERVERTYPE + "=JVA");
				extendedURL.append(separator);

				// Then the user collectionID.
				extendedURL.append(PARAM_NAME_COLLECTIONID + "=" + userCollection);
				extendedURL.append(separator);

				// Then the institutionID.
				extendedURL.append(PARAM_NAME_INSTITUTIONID + "=" + institutionID);
				extendedURL.append(separator);

				// Then the vcID.
				extendedURL.append(PARAM_NAME_VCID + "=" + vcID);
				extendedURL.append(separator);

				// Then the user group name.
				extendedURL.append(PARAM_NAME_USERGROUP + "=" +
					((userGroupName!=null)?URLEncoder.encode(userGroupName.replace(' ','_'), "UTF-8"):userGroupName));
				extendedURL.append(separator);

				// Then the profileID.
				extendedURL.append(PARAM_NAME_PROFILEID + "=" + profileId);

				if (isJp2Url)
				{
					extendedURL.append("/uffff");
				}

				urlString = urlString + extendedURL.toString();
			}

			return urlString;
		}
		catch (UnsupportedEncodingException exc)
		{
			return urlString;
		}
	}

    /**
     * Main function: creates and starts the configured servers.
     */
	public static void main(String[] args)
	{
		Vector servers;

		// "-version" is checked before any configuration is loaded, so it works without a
		// properties file.
		if (args.length >= 1)
		{
			for (int argPosition = 0; argPosition < args.length; argPosition++)
			{
				if (args[argPosition].equalsIgnoreCase("-version"))
				{
					System.out.println("Insight Smart Server - Build of " +
						InsightVersion.releaseName());
					return;
				}
			}
		}

		System.out.println("\nInsight Smart Server");
		System.out.println("Build " + InsightVersion.releaseName() + "\n");

		System.out.println(InsightSmartServer.COMPONENT_CODE + ": Using communication protocol: version " + InsightVersion.version() + ".");
		System.out.println(InsightSmartServer.COMPONENT_CODE + ": Operating on: " +
			System.getProperty("os.name") +" "+
			System.getProperty("os.version") +" ("+
			System.getProperty("os.arch") +")");
		System.out.println(InsightSmartServer.COMPONENT_CODE + ": Java version: " +
			System.getProperty("java.version") +", "+
			System.getProperty("java.vendor"));

		if (args.length >= 1)
		{
			for (int argPosition = 0; argPosition < args.length; argPosition++)
			{
				// Only the first -cf or -configfile counts. A flag given without a following value
				// keeps the default file.
				if ((args[argPosition].equalsIgnoreCase("-cf")) ||
					(args[argPosition].equalsIgnoreCase("-configfile")))
				{
					if ((args.length > (argPosition + 1)) && (args[argPosition+1] != null))
					{
						argPosition++;
						PROPS_FILE = args[argPosition];
					}
					break;
				}
			}
		}
		EnhancedProperties sessionProperties = loadProperties(PROPS_FILE);

		// The debug level is reset to 0 and then raised from DebugLevel. A missing or non-numeric
		// value leaves it at 0.
		Debug.setDebugLevel(Debug.OFF);
		THREAD_COUNTER = new ThreadCounter(THREAD_GROUP);
		THREAD_COUNTER.start();

		try
		{
			int debugLevel = Integer.parseInt(sessionProperties.
				getProperty("DebugLevel"));
			Debug.setDebugLevel(debugLevel);
		}
		catch (NumberFormatException nfexc) { }

		try
		{
			MAXIMUM_THUMBNAIL_FIELD_LENGTH = Integer.parseInt(sessionProperties.getProperty("MaxThumbnailFieldLength"));
		}
		catch (Exception exc) { }


		servers = new Vector();

		int serverNumber = 1;
		String serverConfigFile = sessionProperties.getProperty(
				"ServerConfigurationFile" + serverNumber);

		// Server configuration files are numbered ServerConfigurationFile1, 2, 3 and so on.
		// Numbering stops at the first gap, so with 1 and 3 present only 1 is used.
		while (serverConfigFile != null)
		{
			servers.addElement(new InsightSmartServer(serverConfigFile, args));

			serverNumber++;
			serverConfigFile = sessionProperties.getProperty(
				"ServerConfigurationFile" + serverNumber);
		}

		// With no numbered entries, the main properties file itself configures a single server.
		if (serverNumber == 1)
		{
			servers.addElement(new InsightSmartServer(sessionProperties, args));
		}

		for (int i = 0; i < servers.size(); i++)
		{
			InsightSmartServer iss = (InsightSmartServer)servers.elementAt(i);
			if (i == 0)
			{
				// The first server started becomes the instance returned by
				// getPrimaryServerInstance.
				primaryServerInstance = iss;
			}
			iss.start();
		}
	}

	/**
	 * Leaves every field at its default. No properties are read and the thread is not named.
	 */
	public InsightSmartServer()
	{
	}

	/**
	 * Construct the server, passing in a Hashtable of backend parameters.
	 * Used for light-weight processing when no network activity is needed.
	 */
	public InsightSmartServer(Hashtable backendParams)
	{
        BACKEND_PARAMETERS = backendParams;
	}

    /**
     * Construct the server given the path name of the server
     * configuration file.
     */
    public InsightSmartServer(String propsFile, String[] args)
    {
        this(loadProperties(propsFile), args);
    }

    /**
     * Construct the server with the given configuration properties and
     * the arguments given from the command line (args overrides the properties).
     */
	public InsightSmartServer(EnhancedProperties props, String[] args)
	{
		super("InsightSmartServer");

		// Reads every property below into fields. Command-line arguments, handled by
		// gatherCommandLine, then override the port, connect strings and debug level.
		properties = props;

		/*
		 * Configure a database connector generator if specified in the config properties
		 * file.
		 */
		DB_CONNECTOR_GENERATOR = DatabaseConnectorGenerator.getCustomGenerator(properties);

		/* Read in properties. */
		serverName = properties.getProperty("ServerName", serverName);
		serverShortName = properties.getProperty("ServerShortName", serverShortName);
		suitableClientURL = properties.getProperty("ClientURL");
		outdatedMessage = properties.getProperty("OutdatedMessage");
		suitableJARFileURL = properties.getProperty("InsightJAR");
		connectString = properties.getProperty("DatabaseConnect", connectString);
        userConnectString = properties.getProperty("UserDatabaseConnect", userConnectString);
		if (properties.getProperty("LogFilename") != null)
		{
			logFilename = properties.getProperty("LogFilename");

		}

		try
		{
			timeoutMinutes = Integer.parseInt(properties.getProperty("TimeoutMinutes"));
		}
		catch (NumberFormatException nfexc) { }

		try
		{
			int intervalMinutes = Integer.parseInt(properties.getProperty("UserGroupUpdateMinutes"));
			// Minutes become milliseconds in int arithmetic. For example, 5 becomes 300000. Values
			// above about 35791 minutes overflow int.
			updateIntervalMillis = intervalMinutes * 60 * 1000;
		}
		catch (NumberFormatException nfexc) { }

		try
		{
			int intervalMinutes = Integer.parseInt(properties.getProperty("MedeCommitChangesMinutes"));
			MEDE_PUBLISH_CHANGES_INTERVAL = intervalMinutes * 60 * 1000;
		}
		catch (NumberFormatException nfexc) { }

		try
		{
			int intervalMinutes = Integer.parseInt(properties.getProperty("MedeGatherInfoMinutes"));
			MEDE_GATHER_INFO_INTERVAL = intervalMinutes * 60 * 1000;
		}
		catch (NumberFormatException nfexc) { }

		if (properties.getProperty("MedeCommitChangesBlockMode") != null)
		{
			String medeCommitChangesBlockMode = properties.getProperty("MedeCommitChangesBlockMode");
			// Boolean properties here are true only for the exact string "1". Any other present
			// value, including "true", means false.
			MEDE_PUBLISH_CHANGES_BLOCK_MODE = medeCommitChangesBlockMode.equals("1");
		}
		try
		{
			int medeCommitChangesBatchSize = Integer.parseInt(properties.getProperty("MedeCommitChangesBatchSize"));
			MEDE_PUBLISH_CHANGES_BATCH_SIZE = medeCommitChangesBatchSize;
		}
		catch (NumberFormatException nfexc) { }

		if (properties.getProperty("MedeAutoTermIndexingMode") != null)
		{
			try
			{
				MEDE_PUBLISH_TERM_INDEX_MODE = Integer.parseInt(
					properties.getProperty("MedeAutoTermIndexingMode"));
			}
			catch (NumberFormatException nfexc) { }
		}

		if (properties.getProperty("MedeBackgroundTermIndexingMinutes") != null)
		{
			try
			{
				int intervalMinutes = Integer.parseInt(
					properties.getProperty("MedeBackgroundTermIndexingMinutes"));

				// A negative interval is treated as 0, which also turns off the first-run time
				// below.
				if (intervalMinutes < 0)
				{
					intervalMinutes = 0;
				}

				MEDE_PUBLISH_TERM_INDEX_INTERVAL = intervalMinutes * 60 * 1000;

				String firsttime = properties.getProperty("MedeBackgroundTermIndexingFirstTime");

				if ((intervalMinutes > 0) && (firsttime != null))
				{
					// Firsttime is 4 digits, HHMM.
					if (firsttime.length() == 4)
					{
						int hour = Integer.parseInt(firsttime.substring(0, 2));
						int minute = Integer.parseInt(firsttime.substring(2, 4));

						MEDE_PUBLISH_TERM_INDEX_FIRSTTIME = Calendar.getInstance();

						// Set the hour and minute.
						MEDE_PUBLISH_TERM_INDEX_FIRSTTIME.set(Calendar.HOUR_OF_DAY, hour);
						MEDE_PUBLISH_TERM_INDEX_FIRSTTIME.set(Calendar.MINUTE, minute);
					}
					else
					{
						debugOut("Encountered bad data for MedeBackgroundTermIndexingFirstTime");
					}
				}
			}
			catch (NumberFormatException nfexc)
			{
				debugOut("Encountered bad data for Mede Background Term Indexing properties");
			}
		}

		if (properties.getProperty("DisablePresentationExportForVC") != null)
		{
			String disableExportForVC = properties.getProperty("DisablePresentationExportForVC");
			DISABLE_EXPORT_FOR_VC = disableExportForVC.equals("1");
		}

		if (properties.getProperty("SearchQueryLogFilename") != null)
		{
			searchQueryLogFilename = properties.getProperty("SearchQueryLogFilename");
		}

		if (properties.getProperty("ExportLogFilename") != null)
		{
			xmlExportLogFilename = properties.getProperty("ExportLogFilename");
		}

		if (properties.getProperty("PresFilePath") != null)
		{
			presFilePath = properties.getProperty("PresFilePath");
		}

		if (properties.getProperty("MVIFilePath") != null)
		{
			mviFilePath = properties.getProperty("MVIFilePath");
		}

		if (properties.getProperty("LinkFilePath") != null)
		{
			linkFilePath = properties.getProperty("LinkFilePath");
		}

		if (properties.getProperty("ThemeFileURL") != null)
		{
			themeFileURL = properties.getProperty("ThemeFileURL");
		}

		if (properties.getProperty("ThemeFilePath") != null)
		{
			themeFilePath = properties.getProperty("ThemeFilePath");
		}

		browserRemoteLaunchURL = properties.getProperty("BrowserRemoteLaunchURL",
			browserRemoteLaunchURL);
		jvaRemoteLaunchURL = properties.getProperty("JVARemoteLaunchURL",
			jvaRemoteLaunchURL);

		if (properties.getProperty("LicenseFilePath") != null)
		{
			// licenseFilePath is static, so with several servers the last one constructed sets it
			// for all of them.
			licenseFilePath = properties.getProperty("LicenseFilePath");
		}

		if (properties.getProperty("UseDistinctKeyword") != null)
		{
			String distinct = properties.getProperty("UseDistinctKeyword");
			USE_DISTINCT_KEYWORD = distinct.equals("1");
		}

		if (properties.getProperty("BoundServerHostname") != null)
		{
			BOUND_SERVER_HOSTNAME = properties.getProperty("BoundServerHostname");
		}

		// Default is true.
		if (properties.getProperty("UseUniqueListCache") != null)
		{
			String useCache = properties.getProperty("UseUniqueListCache");
			USE_UNIQUELIST_CACHE = useCache.equals("1");
		}

		// Default is true.
		if (properties.getProperty("CaseInsensitiveComparison") != null)
		{
			String ignoreCase = properties.getProperty("CaseInsensitiveComparison");
			CASE_INSENSITIVE_COMPARISON = ignoreCase.equals("1");
		}

		// Default is true.
		if (properties.getProperty("UseSqlCountToCheckThreshold") != null)
		{
			String sqlCount = properties.getProperty("UseSqlCountToCheckThreshold");
			USE_SQL_COUNT_FOR_THRESHOLD = sqlCount.equals("1");
		}

		// Default is true.
		if (properties.getProperty("UseDistinctInCount") != null)
		{
			String distinct = properties.getProperty("UseDistinctInCount");
			USE_DISTINCT_IN_COUNT = distinct.equals("1");
		}

		FUZZY_HELP_FILE = properties.getProperty("FuzzyDateHelpFile", FUZZY_HELP_FILE);

        String msAccessMode = properties.getProperty("MSAccessMode");
        MS_ACCESS_MODE = ((msAccessMode != null) && (msAccessMode.equals("1")));

        try
        {
            // A missing value falls back to the current mode. Any value that does not parse resets
            // it to 0.
            DATABASE_QUERY_MODE = Integer.parseInt(
                properties.getProperty("DatabaseQueryMode",
                    ""+DATABASE_QUERY_MODE));
        }
        catch (Exception exc)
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

        String lowerCaseCommand = properties.getProperty("UseLowerCaseCommand");
        if (lowerCaseCommand != null)
        {
            USE_LOWER_CASE_COMMAND = lowerCaseCommand.equals("1");
        }
        debugOut("USE_LOWER_CASE_COMMAND: " + USE_LOWER_CASE_COMMAND);

        String lowerCaseCommandOnSearchValue = properties.getProperty("UseLowerCaseCommandOnSearchValue");
        if (lowerCaseCommandOnSearchValue != null)
        {
            USE_LOWER_CASE_COMMAND_ON_SEARCH_VALUE = lowerCaseCommandOnSearchValue.equals("1");
        }
        debugOut("USE_LOWER_CASE_COMMAND_ON_SEARCH_VALUE: " + USE_LOWER_CASE_COMMAND_ON_SEARCH_VALUE);

		if (properties.getProperty("UseValueFromSubQuery") != null)
		{
			String useValueFromSubQuery = properties.getProperty("UseValueFromSubQuery");
			USE_VALUE_FROM_SUB_QUERY = useValueFromSubQuery.equals("1");
		}

		if (properties.getProperty("UseIntersectInKeyword") != null)
		{
			String useIntersectInKeyword = properties.getProperty("UseIntersectInKeyword");
			USE_INTERSECT_IN_KEYWORD = useIntersectInKeyword.equals("1");
		}

        String ucbDB = properties.getProperty("UCBDatabase");
        UCB_DB = (ucbDB != null && ucbDB.equals("1"));

		MIP_PROPS_FILE = properties.getProperty("MipPropsFile", DEFAULT_MIP_PROPS_FILE);
		if (UCB_DB)
		{
			UCB_TABLE_NAMES_FILE = properties.getProperty("UcbTableNames",
				DEFAULT_UCB_TABLE_NAMES_FILE);
		}
        CHAR_WILDCARD = properties.getProperty("CharacterWildcard", CHAR_WILDCARD);
        STRING_WILDCARD = properties.getProperty("StringWildcard", STRING_WILDCARD);
        LEFT_ESCAPE_DELIM = properties.getProperty("LeftEscapeDelimiter", LEFT_ESCAPE_DELIM);
        RIGHT_ESCAPE_DELIM = properties.getProperty("RightEscapeDelimiter", RIGHT_ESCAPE_DELIM);


		DIACRITIC_MAPPINGS = new DiacriticMappings();
		// Diacritic mappings are kept only if some exist. Null means no mapping, and that null is
		// passed on in the backend parameters.
		if (DIACRITIC_MAPPINGS.hasMappings())
		{
			debugOut("DiacriticMappings found.");
		}
		else
		{
			debugOut("No DiacriticMappings found.");
			DIACRITIC_MAPPINGS = null;
		}

		try
		{
			int debugLevel = Integer.parseInt(properties.getProperty("DebugLevel"));
			Debug.setDebugLevel(debugLevel);
		}
		catch (NumberFormatException nfexc) { }
		try
		{
			listenPortNumber = Integer.parseInt(properties.getProperty(
				"PortNumber", ""+listenPortNumber));
		}
		catch (NumberFormatException nfexc) { }

		try
		{
			tcpBacklog = Integer.parseInt(properties.getProperty(
				"TCPBacklog", ""+tcpBacklog));
		}
		catch (NumberFormatException nfexc) { }


		if (properties.getProperty("MediaInfoTableName") != null)
		{
			MEDIA_INFO_TABLE_NAME = properties.getProperty("MediaInfoTableName");
		}

		try
		{
			ALLOW_COLLECTION_SORT_MAX = Integer.parseInt(properties.getProperty("AllowCollectionSortMax"));
		}
		catch (Exception exc) { }

		try
		{
			DYNAMIC_DIST_BUCKET_SIZE = Integer.parseInt(properties.getProperty("DynamicThumbnailDistributionBucketSize"));
		}
		catch (Exception exc) { }

		// Command line arguments override the properties.
		gatherCommandLine(args);

		MEDIA_SECURITY_ENABLED = properties.getBooleanProperty("MediaSecurityEnabled", false);
		debugOut("MEDIA_SECURITY_ENABLED: " + MEDIA_SECURITY_ENABLED);
		if (MEDIA_SECURITY_ENABLED)
		{
			mediaSecurityHandler = new MediaSecurityHandler();
			mediaSecurityHandler.configure(properties);
		}

		String fileMenuHelp = DEFAULT_FILE_MENU_HELP;
		String editMenuHelp = DEFAULT_EDIT_MENU_HELP;
		String windowMenuHelp = DEFAULT_WINDOW_MENU_HELP;
		String helpMenuHelp = DEFAULT_HELP_MENU_HELP;
		String inscribeHelp = DEFAULT_INSCRIBE_HELP;
		String searchViewHelp = DEFAULT_SEARCH_HELP;
		String editorViewHelp = DEFAULT_EDITOR_HELP;
		String thumbnailViewHelp = DEFAULT_THUMBNAIL_HELP;
		String tableViewHelp = DEFAULT_TABLE_HELP;
		String prefsViewHelp = DEFAULT_PREFS_HELP;
		String entityMediaMapHelp = DEFAULT_ENITY_MEDIA_MAP_HELP;
		String searchReplaceHelp = DEFAULT_SEARCH_REPLACE_HELP;
		String inboxHelp = DEFAULT_INBOX_HELP;
		String fuzzyDateHelp = DEFAULT_FUZZY_DATE_HELP;

		if (properties.getProperty("FileMenuHelp") != null)
		{
			fileMenuHelp = properties.getProperty("FileMenuHelp");
		}
		if (properties.getProperty("EditMenuHelp") != null)
		{
			editMenuHelp = properties.getProperty("EditMenuHelp");
		}
		if (properties.getProperty("WindowMenuHelp") != null)
		{
			windowMenuHelp = properties.getProperty("WindowMenuHelp");
		}
		if (properties.getProperty("HelpMenuHelp") != null)
		{
			helpMenuHelp = properties.getProperty("HelpMenuHelp");
		}
		if (properties.getProperty("InscribeHelp") != null)
		{
			inscribeHelp = properties.getProperty("InscribeHelp");
		}
		if (properties.getProperty("SearchViewHelp") != null)
		{
			searchViewHelp = properties.getProperty("SearchViewHelp");
		}
		if (properties.getProperty("EditorViewHelp") != null)
		{
			editorViewHelp = properties.getProperty("EditorViewHelp");
		}
		if (properties.getProperty("ThumbnailViewHelp") != null)
		{
			thumbnailViewHelp = properties.getProperty("ThumbnailViewHelp");
		}
		if (properties.getProperty("TableViewHelp") != null)
		{
			tableViewHelp = properties.getProperty("TableViewHelp");
		}
		if (properties.getProperty("PreferencesViewHelp") != null)
		{
			prefsViewHelp = properties.getProperty("PreferencesViewHelp");
		}
		if (properties.getProperty("EntityMediaMapHelp") != null)
		{
			entityMediaMapHelp = properties.getProperty("EntityMediaMapHelp");
		}
		if (properties.getProperty("SearchReplaceHelp") != null)
		{
			searchReplaceHelp = properties.getProperty("SearchReplaceHelp");
		}
		if (properties.getProperty("InboxHelp") != null)
		{
			inboxHelp = properties.getProperty("InboxHelp");
		}
		if (properties.getProperty("FuzzyDateHelp") != null)
		{
			fuzzyDateHelp = properties.getProperty("FuzzyDateHelp");
		}

		helpFileNames.put("FileMenuHelp", fileMenuHelp);
		helpFileNames.put("EditMenuHelp", editMenuHelp);
		helpFileNames.put("InscribeHelp", inscribeHelp);
		helpFileNames.put("WindowMenuHelp", windowMenuHelp);
		helpFileNames.put("HelpMenuHelp", helpMenuHelp);
		helpFileNames.put("SearchViewHelp", searchViewHelp);
		helpFileNames.put("EditorViewHelp", editorViewHelp);
		helpFileNames.put("ThumbnailViewHelp", thumbnailViewHelp);
		helpFileNames.put("TableViewHelp", tableViewHelp);
		helpFileNames.put("PreferencesViewHelp", prefsViewHelp);
		helpFileNames.put("EntityMediaMapHelp", entityMediaMapHelp);
		helpFileNames.put("SearchReplaceHelp", searchReplaceHelp);
		helpFileNames.put("InboxHelp", inboxHelp);
		helpFileNames.put("FuzzyDateHelp", fuzzyDateHelp);


		debugOut("MEDE_PUBLISH_CHANGES_INTERVAL: " + MEDE_PUBLISH_CHANGES_INTERVAL + "ms");
		debugOut("MEDE_GATHER_INFO_INTERVAL: " + MEDE_GATHER_INFO_INTERVAL + "ms");
		debugOut("MEDE_PUBLISH_CHANGES_BLOCK_MODE: " + MEDE_PUBLISH_CHANGES_BLOCK_MODE);
		debugOut("MEDE_PUBLISH_CHANGES_BATCH_SIZE: " + MEDE_PUBLISH_CHANGES_BATCH_SIZE);
		debugOut("MEDE_PUBLISH_TERM_INDEX_MODE: " + MEDE_PUBLISH_TERM_INDEX_MODE);
		debugOut("MEDE_PUBLISH_TERM_INDEX_INTERVAL: " + MEDE_PUBLISH_TERM_INDEX_INTERVAL);
		debugOut("MEDE_PUBLISH_TERM_INDEX_FIRSTTIME: " +
			((MEDE_PUBLISH_TERM_INDEX_FIRSTTIME != null)?
			MEDE_PUBLISH_TERM_INDEX_FIRSTTIME.toString():"none"));

		debugOut("DISABLE_EXPORT_FOR_VC: " + DISABLE_EXPORT_FOR_VC);

		debugOut("CHAR_WILDCARD: " + CHAR_WILDCARD);
        debugOut("STRING_WILDCARD: " + STRING_WILDCARD);
        debugOut("LEFT_ESCAPE_DELIM: " + LEFT_ESCAPE_DELIM);
        debugOut("RIGHT_ESCAPE_DELIM: " + RIGHT_ESCAPE_DELIM);
    }

	/**
	 * Method run when a thread is started.
	 * Upon receiving a connection, it creates an InsightSmartServicer
	 * thread to service it, and returns to the listening state.
     */
    public void run()
    {
        try
        {
            // An empty userConnectString means no user server is started. The "-nu" command-line
            // option forces it empty.
            if (!userConnectString.equals(""))
            {
				servingUsers = true;
				debugOut("Starting user server (IUS).");
				InsightUserServer ius = new InsightUserServer(userConnectString, THREAD_GROUP, false);
				ius.start();
			}

			if (serverName.length() > 0)
			{
				System.out.println(COMPONENT_CODE + ": Server name: " + serverName + " (" + serverShortName + ")");
			}

            debugOut("Listening to port " + listenPortNumber + ".");
			debugOut("TCP_BACKLOG: (" + tcpBacklog + ")");

			listener = null;
			Socket connectedSocket = null;
			InetAddress client = null;
			InsightSmartServicer is = null;

			InetAddress inetAddress = null;
			if (InsightUtilities.isNonEmpty(BOUND_SERVER_HOSTNAME))
			{
				debugOut("Attempting to bind to server hostname: " +
					BOUND_SERVER_HOSTNAME);

				try
				{
					inetAddress = InetAddress.getByName(BOUND_SERVER_HOSTNAME);
				}
				catch (Exception e)
				{
					debugOut("Failed to bind to server hostname: " +
						BOUND_SERVER_HOSTNAME);

					inetAddress = null;
				}
			}

			// If BoundServerHostname does not resolve, the socket binds on all local addresses
			// instead of failing.
			if (inetAddress != null)
			{
				listener = new ServerSocket(listenPortNumber, tcpBacklog, inetAddress);
			}
			else
			{
				listener = new ServerSocket(listenPortNumber, tcpBacklog);
			}

            // This first connector is only used to read user groups and pools. It is replaced
            // further down once the database version is known.
            InsightBackendConnector ig = new InsightBackendConnector(
                getBackendParameters(true));

			presFileManager = new PresentationFileManager(presFilePath);
			mviFileManager = new MultiviewImageFileManager(mviFilePath);
			linkFileManager = new LinkFileManager(linkFilePath);
			themeFileManager = new ThemeFileManager(themeFilePath, themeFileURL);

			installUserGroups(ig.getUserGroupConnectionPoolList(this),
				ig.getUserGroupList());

			String	version = "0";

			DatabaseConnector dbconnectionTest = null;

			try
			{
				dbconnectionTest = DB_CONNECTOR_GENERATOR.getConnector(connectString);

				dbconnectionTest.setQuery("select version from IRVERSION");
				dbconnectionTest.runQuerySafe();

				if (dbconnectionTest.more())
				{
					version = dbconnectionTest.getStringField("Version");

					debugOut("Insight Collection Database Version: " + version);
				}
			}
			catch (Exception e)
			{
				System.err.println("Couldn't Connect to database" + e.getMessage() );
				Debug.debugOutAlways("Exception in run():\n" + e.getMessage());
				keepGoing = false;
			}
			catch (Error e)
			{
				System.err.println("Couldn't Connect to database" + e.getMessage() );
				Debug.debugOutAlways("Error in run():\n" + e.getMessage());
				keepGoing = false;
			}
			finally
			{
				if (dbconnectionTest != null)
				{
					dbconnectionTest.close();
				}
			}

			// Still the initial literal if no version was read.
			if (version == "0")
			{
				System.err.println("Database is not configured correctly");
				keepGoing = false;
			}

			// With no sessions granted by any pool, nothing below runs and the server never
			// listens for clients, even though the socket is already open.
			if (totalConnections > 0)
			{
                setDbVersion(ig);

                MIP_PROPS = getProperties(MIP_PROPS_FILE);

				// Trinity-version databases get a TrinityConnector. Later in this block ig is cast
				// to TrinityConnector, so a non-Trinity connector here would give a
				// ClassCastException.
				if ( DB_VERSION >= TrinityConnector.TRINITY_VERSION )
				{
					ig = new TrinityConnector(getBackendParameters());
				}
				else if ( UCB_DB )
                {
                    UCB_TABLE_NAMES = getProperties(UCB_TABLE_NAMES_FILE);
                    ig = new UcbSupportConnector(getBackendParameters(), MIP_PROPS, UCB_TABLE_NAMES);
                }

				COLLECTION_LOCALE = ig.getCollectionLanguage();
                debugOut("Using backend: " + ig.getImplementationName() +
					", version " + ig.getVersionId() + ".");

				OBJECTS_EDITABLE = ig.canEditObjects();
				if (OBJECTS_EDITABLE)
				{
					debugOut("Server supports client-side object editing.");
					debugOut("Retrieving primary objects table name and key from file: " +
						"InsightTrinityIndexer.dat" + ".");
					setPrimaryObjectsNameAndKey();
				}
				else
				{
					debugOut("Server does not support client-side object editing.");
				}

				ig.removeAllLinkData();

                FUZZY_DATES = ig.getFuzzyDateSupport();
                if (FUZZY_DATES)
                {
                    debugOut("Server db formatted for Fuzzy Date support.");
                    debugOut("Server reading Fuzzy Date help message.");
                    FUZZY_DATE_HELP_TEXT = readTextFromFile(FUZZY_HELP_FILE);
					if (FUZZY_DATE_HELP_TEXT.length() < 1)
					{
						FUZZY_DATE_HELP_TEXT = DEFAULT_FUZZY_HELP_MESSAGE;
					}
                }
                else
                {
                    debugOut("Server does not Fuzzy Dates.");
                }

				if (UCB_DB)
                {
                    UcbSupportConnector ucbConnector = new UcbSupportConnector(
                        getBackendParameters(), MIP_PROPS, UCB_TABLE_NAMES);
                    if (UCB_DB)
                    {
                        debugOut("Server db is a UCB database.");
                    }
                    LEXICON_TREES = (UCB_DB && (ucbConnector.getLexiconTreeSupport()));
                    if (LEXICON_TREES)
                    {
                        debugOut("Server supporting MIP lexicon trees.");
                    }
                    else
                    {
                        debugOut("Server does not support MIP lexicon trees.");
                    }
                    if (UCB_DB)
                    {
                        JTIPS = true;
                    }
                    else
                    {
                        JTIPS = ucbConnector.getJTIPSupport();
                    }
                    if (JTIPS)
                    {
                        debugOut("Server supporting JTIP image files.");
                    }
                    else
                    {
                        debugOut("Server does not support JTIP image files.");
                    }
                }
                else
                {
                    debugOut("Server db is not a UCB database.");
                }

				// Rebuild the parameters now that FUZZY_DATES and the locale are known.
				getBackendParameters(true);
				setMedeEnabled(ig);
				setUniqueCollectionIDs(ig);

				debugOut("querying personal collection server mode");
				PERSONAL_COLLECTIONS_ENABLED = ((TrinityConnector)ig).isPersonalCollectionServer();

				licenseManager = new InsightLicenseManager(licenseFilePath);

				if (PERSONAL_COLLECTIONS_ENABLED)
				{
                   LICENSED_PERSONAL_COLLECTION_MANAGER =
						licenseManager.checkPersonalCollectionManagerLicense();
				}
				else
				{
					LICENSED_COLLECTION_MANAGER = licenseManager.checkCollectionManagerLicense();
				}

				// Only one of the two license checks runs, depending on the personal-collection
				// mode, and the server exits if neither license flag was set.
				if (LICENSED_PERSONAL_COLLECTION_MANAGER == false &&
					LICENSED_COLLECTION_MANAGER == false
					)
				{
					Debug.debugOutAlways("No valid license found, please contact Examplesoft for a new license key.");
					System.exit(0);
				}

				LICENSED_NAMED_USER_MODE = licenseManager.isLicensedUserMode();

				if(LICENSED_NAMED_USER_MODE)
				{
					licenseManager.initializeLicenseNamedUserList();
				}

				initializeCollectionMediaCount((TrinityConnector)ig);

				// load user Service Components
				debugOut("Loading Service Components ...");
				// Service components load only after licensing and the media-count check pass.
				// Failing to load them ends the process.
				if (!loadServiceComponents())
				{
					Debug.debugOutAlways("Failed to load all available " +
						"Service Components.  Exiting.");
					System.exit(0);
				}

				debugOut("Creating FSM.");
				// A null ID builds field standards for every ID in uniqueCollectionIDs, so
				// setUniqueCollectionIDs must run before this.
				assembleFSM(null, ig); // the null tells the method to handle all collections

				Iterator fsmIt = fieldStandardsManagers.values().iterator();
				while (fsmIt.hasNext())
				{
					FieldStandardsManager fsm = (FieldStandardsManager)fsmIt.next();

					assembleDefaultThumbnailQueries(fsm.getUniqueCollectionID());
				}

				if (ig instanceof TrinityConnector)
				{
					debugOut("Clearing search results.");
					((TrinityConnector)ig).clearAllSearchResults();
				}

				// Just in case the server shut down in the middle of committing changes.
				if (MEDE_PUBLISHER != null)
				{
					MEDE_PUBLISHER.processPartiallyCommittedTerms();
				}

				// Server socket accept loop.
				if (keepGoing) Debug.debugOutAlways("Accepting connection.");
				// keepGoing can already be false when the database check failed. The loop is then
				// skipped and run() ends without serving.
				while (keepGoing)
				{
					debugOut("Accepting connection.");

					connectedSocket = listener.accept();

					client = connectedSocket.getInetAddress();
					debugOut("Connection received at " + new Date() + ".", 1);
					debugOut("Servicing connection from " + client.getHostAddress() + ".", 1);

					try
					{
						is = new InsightSmartServicer(connectedSocket, this);
						Thread st = new Thread(THREAD_GROUP, is);
						try { st.setName("InsightSmartServicer"); } catch (Exception exc) { }

						debugOut("Starting servicer thread.");
						st.start();
					}
					catch (Exception e)
					{
						debugOut("Exception while servicing: " + e);
					}
				}
			}
			else
			{
				debugOut("Cannot run with 0 total sessions; shutting down.");
			}
	    }
		catch (IOException e)
		{
			debugOut("IOException on listener open.");
			debugOut("Server port cannot be opened.  Terminating.");
			if (THREAD_COUNTER != null)
			{
				THREAD_COUNTER.setStillNeeded(false);
			}
		}
    }

	void updateUniqueCollection(Integer uniqueCollectionID)
	{
		if (!uniqueCollectionIDs.contains(uniqueCollectionID))
		{
			uniqueCollectionIDs.add(uniqueCollectionID);
		}

		assembleFSM(uniqueCollectionID, getBackendConnector());
		assembleDefaultThumbnailQueries(uniqueCollectionID);
	}


	private final void gatherConnectionLimit()
	{
		// The license number must be 23 characters: four 5-digit blocks separated by single
		// characters at positions 5, 11 and 17, as in 12345-67890-12345-67890. The substrings
		// below skip those separators.
		if (licenseNumber != null && licenseNumber.length() == 23) // 5 5 5 5
		{
			try
			{
				int firstBlock = Integer.parseInt(licenseNumber.substring(0,  5));
				int secondBlock = Integer.parseInt(licenseNumber.substring(6, 11));
				int thirdBlock = Integer.parseInt(licenseNumber.substring(12, 17));
				int fourthBlock = Integer.parseInt(licenseNumber.substring(18, 23));

				// Lots of magic number calculations follow.
				char[] password = { (char) (65 + (firstBlock %  20)),
									(char) (65 + (firstBlock %  12)),
									(char) (65 + (firstBlock %   5)),
									(char) (65 + (secondBlock % 16)),
									(char) (65 + (secondBlock %  4)),
									(char) (65 + (thirdBlock %  23)),
						 		    (char) (65 + (fourthBlock % 24)),
									(char) (65 + (secondBlock % 19)),
									(char) (65 + (fourthBlock %  6)),
									(char) (75 + (thirdBlock %   6)) };

				try
				{
					DatabaseConnector  databaseConnector = DB_CONNECTOR_GENERATOR.getConnector(licenseConnect);
					databaseConnector.setUsername(DATABASE_UID);
					databaseConnector.setPassword(new String(password));
					databaseConnector.setQuery("SELECT * FROM Connections;");
					databaseConnector.runQuery();

					if (databaseConnector.more() == true)
					{
						connectionLimit = databaseConnector.getIntegerFieldByName("MaximumConnections");
					}
					else
					{
						connectionLimit = 0;
					}
					databaseConnector.close();
				}
				catch (Exception exc) // SQLException
				{
					debugOut(COMPONENT_CODE + ": " + exc);
					connectionLimit = 0;
				}
			}
			catch (NumberFormatException nfexc)
			{
				// A non-numeric block only prints the format message. connectionLimit keeps its
				// earlier value, but the "Granted" line below is still logged.
				incorrectLicenseFormat();
			}

			debugOut("Granted " + connectionLimit + " concurrent connection" +
				pluralize(connectionLimit) + ".");
		}
		else
		{
			incorrectLicenseFormat();
		}
	}


	protected void incorrectLicenseFormat()
	{
		System.out.println(COMPONENT_CODE + ": Incorrect license number format.  Use format 12345-67890-12345-67890.");
		System.out.println(COMPONENT_CODE + ": Cannot run without license number; shutting down.");
	}


	/**
		This method installs the given Vector of UserGroupConnectionPools and
		Vector of UserGroups.  It also takes note of the total number of
		sessions they will all allow.
	*/
	protected void installUserGroups(Vector connectionPoolList, Vector userGroupList)
	{
		// Replaces userGroups with the backend's list, then adds each pool's session limit to
		// totalConnections. run() refuses to accept connections when that total is 0.
		if (connectionPoolList != null && userGroupList != null)
		{
			userGroups = userGroupList;
			UserGroupConnectionPool pool;

			for (int i = 0; i < connectionPoolList.size(); i++)
			{
				pool = (UserGroupConnectionPool)connectionPoolList.elementAt(i);
				pool.setTimeoutMinutes(timeoutMinutes);
				totalConnections += pool.getSessionLimit();
				debugOut("Connection pool " + pool.getPoolName() +
					" granted " + pool.getSessionLimit() +
					" concurrent connection" +
					pluralize(pool.getSessionLimit()) +
					".");
				pool.setUserGroups(userGroups);
				connectionPools.addElement(pool);
			}

			UserGroup aUserGroup;
			for (int i = 0; i < userGroups.size(); i++)
			{
				aUserGroup = (UserGroup)userGroups.elementAt(i);
				debugOut("User group " + aUserGroup.getGroupName() +
					" reserving " +	aUserGroup.getConnectionReserve() +
					" connection" +	pluralize(aUserGroup.getConnectionReserve()) +
					", accepting IPs in range:\n       " +
					aUserGroup.getValidIPs());
			}
		}
	}


	/**
	 * Soft and hard limits come from the license. A soft limit of 0 or below turns off all
	 * media-count checks.
	 */
	protected void initializeCollectionMediaCount(TrinityConnector backendConnector)
	{
		MAX_COLLECTION_MEDIA_COUNT_SOFT = licenseManager.getMaxMediaSoft();
		MAX_COLLECTION_MEDIA_COUNT_HARD = licenseManager.getMaxMediaHard();

		if (MAX_COLLECTION_MEDIA_COUNT_SOFT > 0 && MAX_COLLECTION_MEDIA_COUNT_HARD <= 0)
		{
			// With a soft limit but no hard limit, the hard limit is 250 above the soft one. For
			// example, a soft limit of 1000 gives a hard limit of 1250.
			MAX_COLLECTION_MEDIA_COUNT_HARD = MAX_COLLECTION_MEDIA_COUNT_SOFT + 250;
		}

		if (MAX_COLLECTION_MEDIA_COUNT_SOFT > 0)
		{
			int currentCount = backendConnector.getCollectionMediaCount();

			System.out.println("Current media count: " + currentCount + " of " +
				MAX_COLLECTION_MEDIA_COUNT_SOFT);

			if (shouldWarnAboutMediaCount(currentCount))
			{
				System.out.println("!!!!! WARNING !!!!! WARNING !!!!! WARNING !!!!!");

				// Counts from 90% of the soft limit up to the soft limit only warn, counts above
				// the soft limit but below the hard limit warn that the limit is exceeded, and
				// counts at or above the hard limit stop the process.
				if (currentCount <= MAX_COLLECTION_MEDIA_COUNT_SOFT)
				{
					System.out.println("The current media count (" + currentCount +
						") is near the maximum of " +
						MAX_COLLECTION_MEDIA_COUNT_SOFT);
				}
				else if (currentCount < MAX_COLLECTION_MEDIA_COUNT_HARD)
				{
					System.out.println("The current media count (" + currentCount +
						") exceeds the maximum of " +
						MAX_COLLECTION_MEDIA_COUNT_SOFT);
				}
				else
				{
					System.out.println("There are too many media in the collection.  Shutting down.");
					System.exit(0);
				}
			}
		}
	}


	public boolean shouldWarnAboutMediaCount(int currentCount)
	{
		if (MAX_COLLECTION_MEDIA_COUNT_SOFT <= 0)
		{
			return false;
		}

		/*
		 *  Warn when the number is 90% of the maximum.
		 */
		int warnLowerBound = new Double(
			(new Integer(MAX_COLLECTION_MEDIA_COUNT_SOFT).doubleValue()) * 0.9).
			intValue();

		return (currentCount >= warnLowerBound);
	}


	/**
	 * Reloads groups and pools from the backend only when immediate is set or more than
	 * updateIntervalMillis has passed since the last reload. The timestamp is updated only after a
	 * reload.
	 */
	public void updateUserGroupsAndPools(boolean immediate)
	{
		if (immediate || (System.currentTimeMillis() - lastUserGroupUpdate) > updateIntervalMillis)
		{
			debugOut("Updating user groups and connection pools.");

			InsightBackendConnector ig = getBackendConnector();
			Vector connectionPoolList = ig.getUserGroupConnectionPoolList(this);
			Vector userGroupList = ig.getUserGroupList();

			installNewUserGroups(connectionPoolList, userGroupList);
			removeOldUserGroups(connectionPoolList, userGroupList);

			UserGroupConnectionPool pool;

			for (int i = 0; i < connectionPools.size(); i++)
			{
				pool = (UserGroupConnectionPool)connectionPools.elementAt(i);
				pool.setUserGroups(userGroups);
				debugOut("Connection pool " + pool.getPoolName() +
					" granted " + pool.getSessionLimit() +
					" concurrent connection" +
					pluralize(pool.getSessionLimit()) +
					".");
			}

			UserGroup aUserGroup;
			for (int i = 0; i < userGroups.size(); i++)
			{
				aUserGroup = (UserGroup)userGroups.elementAt(i);
				debugOut("User group " + aUserGroup.getGroupName() +
					" reserving " +	aUserGroup.getConnectionReserve() +
					" connection" +	pluralize(aUserGroup.getConnectionReserve()) +
					", accepting IPs in range:\n       " +
					aUserGroup.getValidIPs());
			}

			lastUserGroupUpdate = System.currentTimeMillis();
		}
	}


	private void installNewUserGroups(Vector connectionPoolList, Vector userGroupList)
	{
		if (connectionPoolList != null && userGroupList != null)
		{
			UserGroup newUG, oldUG;

			for (int i = 0; i < userGroupList.size(); i++)
			{
				newUG = (UserGroup)userGroupList.elementAt(i);
				oldUG = getUserGroup(newUG.getGroupName(), newUG.getGroupCodeKey());

				if (oldUG == null)
				{
					userGroups.addElement(newUG);
					debugOut("Adding new user group " + newUG.getGroupName() + ".");
				}
				else // must update user group (except the codeKey and name)
				{
					oldUG.setGroupID(newUG.getGroupID()); //so if it changed, it corresponds now
					oldUG.setProfileID(newUG.getProfileID());
					oldUG.setConnectionReserve(newUG.getConnectionReserve());

					if (oldUG.getValidIPs().equals(newUG.getValidIPs()) == false)
					{
						oldUG.setValidIPs(newUG.getValidIPs());
					}

					// The group is detached from its old pool before its pool ID changes. That is
					// why setPoolID comes last here.
					if (oldUG.getPoolID() != newUG.getPoolID() &&
						 oldUG.getConnectionPool() != null)
					{
						oldUG.getConnectionPool().removeUserGroup(oldUG);
					}

					oldUG.setPoolID(newUG.getPoolID()); // I set this last so I could use newer val
				}
			}

			UserGroupConnectionPool newPool, oldPool;

			for (int i = 0; i < connectionPoolList.size(); i++)
			{
				newPool = (UserGroupConnectionPool)connectionPoolList.elementAt(i);
				oldPool = getConnectionPool(newPool.getPoolID());

				if (oldPool == null)
				{
					newPool.setTimeoutMinutes(timeoutMinutes);

					totalConnections += newPool.getSessionLimit();

					debugOut("Adding new connection pool " + newPool.getPoolName() +
						".  Granted " + newPool.getSessionLimit() +
						" concurrent connection" + pluralize(newPool.getSessionLimit()) +
						".");

					connectionPools.addElement(newPool);
				}
				else // must update connection pool
				{
					oldPool.setPoolName(newPool.getPoolName());
					// Applies only the change in the pool's limit to the running total. For
					// example, a pool going from 10 to 15 sessions adds 5.
					totalConnections += (newPool.getSessionLimit() - oldPool.getSessionLimit());
					oldPool.setSessionLimit(newPool.getSessionLimit());
				}
			}
		}
	}


	/**
	 * Must run after installNewUserGroups: pools are dropped only when the backend no longer lists
	 * them and no user group is left in them. A pool that has vanished but still holds groups
	 * stays, and still counts toward totalConnections.
	 */
	private void removeOldUserGroups(Vector connectionPoolList, Vector userGroupList)
	{
		if (connectionPoolList != null && userGroupList != null)
		{
			// Iterates over a snapshot array so that removeElement on userGroups cannot disturb
			// the loop.
			UserGroup[] ugArray = new UserGroup[userGroups.size()];
			userGroups.copyInto(ugArray);

			for (int i = 0; i < ugArray.length; i++)
			{
				// contains() relies on UserGroup equality, and getUserGroup looks groups up with a
				// UserGroupKey through indexOf, so this depends on how those classes define
				// equals.
				if (!userGroupList.contains(ugArray[i]))
				{
					if (ugArray[i].getConnectionPool() != null)
					{
						ugArray[i].getConnectionPool().removeUserGroup(ugArray[i]);
					}
					userGroups.removeElement(ugArray[i]);
					debugOut("Removed user group " + ugArray[i].getGroupName() + ".");
				}
			}

			UserGroupConnectionPool[] pools = new UserGroupConnectionPool[connectionPools.size()];
			connectionPools.copyInto(pools);

			for (int i = 0; i < pools.length; i++)
			{
				// A pool must have lost all of its user groups first.
				if (!connectionPoolList.contains(pools[i]) &&
					 pools[i].getUserGroupCount() == 0)
				{
					totalConnections -= pools[i].getSessionLimit();
					connectionPools.removeElement(pools[i]);
					debugOut("Removed connection pool " + pools[i].getPoolName() + ".");
				}
			}
		}
	}


	public void checkForTimeouts()
	{
		Enumeration en = connectionPools.elements();
		UserGroupConnectionPool pool;

		while (en.hasMoreElements())
		{
			pool = (UserGroupConnectionPool)en.nextElement();
			pool.checkForTimeouts();
		}
	}


	public UserGroupKey getKey(String groupName, String groupCodeKey)
	{
		return new UserGroupKey(groupName, groupCodeKey);
	}


	public Vector getUserGroups()
	{
		return userGroups;
	}


	public UserGroupConnectionPool getConnectionPool(int poolID)
	{
		UserGroupConnectionPool pool = null;

		for (int i = 0; i < connectionPools.size(); i++)
		{
			// Does not stop at the first match, so if pool IDs repeat, the last matching pool
			// wins.
			if (poolID == ((UserGroupConnectionPool)connectionPools.elementAt(i)).
				 getPoolID())
			{
				pool = (UserGroupConnectionPool)connectionPools.elementAt(i);
			}
		}

		return pool;
	}


	public UserGroup getUserGroup(String groupName, String groupCodeKey)
	{
		UserGroup userGroup = null;

		if (groupName != null && groupCodeKey != null)
		{
			UserGroupKey key = getKey(groupName, groupCodeKey);

			int index = userGroups.indexOf(key);

			if (index > -1)
			{
				userGroup = (UserGroup)userGroups.elementAt(index);
			}
		}

		return userGroup;
	}


	public UserGroupConnection getUserGroupConnection(String groupName, String groupCodeKey, String clientIP, String clientLocalIP)
	{
		return getUserGroupConnection(groupName, groupCodeKey, clientIP, clientLocalIP, false);
	}


	public UserGroupConnection getUserGroupConnection(String groupName, String groupCodeKey, String clientIP, String clientLocalIP, boolean resumeSession)
	{
		return getUserGroupConnection(groupName, groupCodeKey, clientIP, clientLocalIP,
												resumeSession, null, null, null, null, null);
	}


	/**
	 * Finds the existing session for this client. Only when resumeSession is true and no session
	 * exists does it try to start one: first from the group's reserved sessions, then from
	 * communal ones. Every attempt to start a session is written to the access log. Returns null
	 * on any failure.
	 */
	public UserGroupConnection getUserGroupConnection(String groupName, String groupCodeKey, String clientIP, String clientLocalIP, boolean resumeSession,
																		String hostIPAddress, String username, String institutionID, String collectionID, String vcID)
	{
		UserGroupConnection ugc = null;

		// no one else can be running checkForTimeouts or in the block below at the same time
		synchronized (getUserGroups())
		{
			UserGroup userGroup = getUserGroup(groupName, groupCodeKey);

			if (userGroup != null)
			{
				UserGroupConnectionPool pool = userGroup.getConnectionPool();

				if (pool != null)
				{
					// from the user group, get the connection to this client
					ugc = pool.getSession(clientIP, clientLocalIP, userGroup);

					if (ugc == null)
					{
						debugOut("User group session not found for [" +
							clientIP + ":" + clientLocalIP +
							"] of user group [" +
							groupName + ":" + groupCodeKey + "]");

						if (resumeSession)
						{
							if (userGroup.isIPAddressInRange(clientIP))
							{
								debugOut("Attempting to start session in user group: [" +
									pool.getPoolName() + ":" + userGroup.getGroupName() + "].");
								debugOut("Client IP address: " + clientIP + ":" + clientLocalIP);

								boolean	sessionApproved = false;	// this is set to true if a session can be made
								boolean	reservedConnection = false;	// valid only if above is true

								// determine if there are any free reserved sessions for this group
								if (userGroup.getConnectionReserve() > 0 && pool.areReservedSessionsAvailable(userGroup))
								{
									sessionApproved = true;
									reservedConnection = true;
								}
								// no reserved sessions, are there any communal (non-reserved) sessions?
								else if (pool.areCommunalSessionsAvailable())
								{
									sessionApproved = true;
								}

								// START SESSION
								if (sessionApproved)
								{
									ugc = pool.addNewSession(clientIP, clientLocalIP, userGroup, reservedConnection);

									if (ugc != null)
									{
										debugOut("Session start successful.");

										if (reservedConnection)
										{
 	    									debugOut("Client " + clientIP + ":" + clientLocalIP +
 	    										" starting reserved session in [" + pool.getPoolName() + ":" + userGroup.getGroupName() + "] (" +
 	    										pool.getFilledReserveCount(userGroup) + " reserved session" + pluralize(pool.getFilledReserveCount(userGroup)) +
 	    										" and " + pool.getSessionCount() + " total session" + pluralize(pool.getSessionCount()) + " now used)");

											logAccess(null, hostIPAddress, clientIP, clientLocalIP,
												username, userGroup.getGroupName(), institutionID, collectionID,
												vcID, "" + userGroup.getProfileID(), pool.getPoolName(),
												"" + pool.getSessionCount(), "reserved", "login successful",
												"Starting reserved session");
										}
										else
										{
		    								debugOut("Client " + clientIP + ":" + clientLocalIP + " starting communal session in [" +
		    									pool.getPoolName() + ":" + userGroup.getGroupName() + "] (" +
		    									pool.getSessionCount() + " total session" + pluralize(pool.getSessionCount()) +
		    									" now used)");

											logAccess(null, hostIPAddress, clientIP, clientLocalIP,
												username, userGroup.getGroupName(), institutionID, collectionID,
												vcID, "" + userGroup.getProfileID(), pool.getPoolName(),
												"" + pool.getSessionCount(), "communal", "login successful",
												"Starting communal session");
										}
									}
									else
									{
										// since this automatically starts the session, this must be the case ...
 		    							debugOut("Unable to start session in ["+
 		    								pool.getPoolName() + ":" + userGroup.getGroupName() +
 		    								"].  A session has already been started for client " +
											clientIP + ":" + clientLocalIP + ".");

										logAccess(null, hostIPAddress, clientIP, clientLocalIP,
											username, userGroup.getGroupName(), institutionID, collectionID,
											vcID, "" + userGroup.getProfileID(), pool.getPoolName(),
											"" + pool.getSessionCount(), "normal", "login failed",
											"Unable to start session");
									}
								}	// end START SESSION
								else // cannot start session
								{
									debugOut("There are no available sessions for [" +
										pool.getPoolName() + ":" + userGroup.getGroupName() + "].");

									logAccess(null, hostIPAddress, clientIP, clientLocalIP,
										username, userGroup.getGroupName(), institutionID, collectionID,
										vcID, "" + userGroup.getProfileID(), pool.getPoolName(),
										"" + pool.getSessionCount(), "normal", "login failed",
										"No available sessions");
								}
							}
							else // client's IP address not in range
							{
								debugOut("Client " + clientIP + " not in IP address range (" +
										userGroup.getValidIPs() + ").  Cannot start session.");

								logAccess(null, hostIPAddress, clientIP, clientLocalIP,
									username, userGroup.getGroupName(), institutionID, collectionID,
									vcID, "" + userGroup.getProfileID(), pool.getPoolName(),
									"" + pool.getSessionCount(), "normal", "login failed",
									"Not in IP address range (" + userGroup.getValidIPs() + ")");
							}
						}
					}
				}
				else	// Pool is not defined
				{
					debugOut("Connection pool undefined (connection pool ID: " + userGroup.getPoolID() + ").");
				}
			}
			else // user group not found
			{
				debugOut("User group not found for [" + groupName + ":" + groupCodeKey + "].");
			}
		}

		return ugc;
	}


	public UserGroupSessionResults startSession(String groupName, String groupCodeKey,
		String clientIP, String clientLocalIP)
	{
		return startSession(groupName, groupCodeKey, clientIP, clientLocalIP, null);
	}


	public UserGroupSessionResults startSession(String groupName, String groupCodeKey,
		String clientIP, String clientLocalIP, String username)
	{
		return startSession(groupName, groupCodeKey, clientIP, clientLocalIP,
									username, null, null, null);
	}


	/**
	 * Within one lock, this expires dead sessions, refreshes groups if their interval has passed,
	 * then finds or opens the client's session. The returned results always exist. sessionStarted
	 * stays false when no usable session was found.
	 */
	public UserGroupSessionResults startSession(String groupName, String groupCodeKey,
												String clientIP, String clientLocalIP, String username,
												String collectionID, String institutionID, String VCID)

	{
		UserGroupSessionResults sessionResults = null;

		// The lock on userGroups is re-entrant, so the nested synchronized calls in
		// checkForTimeouts' callers and getUserGroupConnection do not deadlock.
		synchronized (getUserGroups())
		{
			// when starting a Session, first remove any dead ones
			checkForTimeouts();

			// and update the user group data before looking for new data
			updateUserGroupsAndPools(false);

			UserGroupConnection ugc = getUserGroupConnection(groupName, groupCodeKey,
							clientIP, clientLocalIP, true, null, username,
							institutionID, collectionID, VCID);

			sessionResults = new UserGroupSessionResults();

			// an existing or newly started session for this client
			if ((ugc != null) && (ugc.getUserGroup() != null) &&
				(ugc.getUserGroup().getConnectionPool() != null))
			{
				ugc.heardFrom();	// close enough
				sessionResults.sessionStarted = true;
				sessionResults.timeoutMinutes = ugc.getUserGroup().getConnectionPool().
					getTimeoutMinutes();
				sessionResults.sessionGroupName = ugc.getUserGroup().getGroupName();
				sessionResults.sessionCodeKey = ugc.getUserGroup().getGroupCodeKey();
				sessionResults.profileID = ugc.getUserGroup().getProfileID();

			}

		}	// END synchronized (getUserGroups())


		return sessionResults;
	}


	public boolean endSession(String groupName, String groupCodeKey, String clientIP, String clientLocalIP)
	{
		return endSession(groupName, groupCodeKey, clientIP, clientLocalIP, null);
	}


	public boolean endSession(String groupName, String groupCodeKey, String clientIP, String clientLocalIP,
										String username)
	{
		return endSession(groupName, groupCodeKey, clientIP, clientLocalIP,
									username, null, null, null);
	}


	public boolean endSession(String groupName, String groupCodeKey, String clientIP, String clientLocalIP,
														String username, String collectionID, String institutionID, String VCID)
	{
		boolean success = false;

		synchronized (getUserGroups())
		{
			UserGroup userGroup = getUserGroup(groupName, groupCodeKey);

			if (userGroup != null)
			{
				UserGroupConnectionPool pool = userGroup.getConnectionPool();

				if (pool != null)
				{
					success = pool.removeSession(clientIP, clientLocalIP, userGroup);

					if (success)
					{
						debugOut("Removed session for " + clientIP + ":" + clientLocalIP);
						debugOut("Removed session from [" + pool.getPoolName() + ":" + userGroup.getGroupName() + "]");

						logAccess(null, null, clientIP, clientLocalIP,
							username, userGroup.getGroupName(), institutionID, collectionID,
							VCID, "" + userGroup.getProfileID(), pool.getPoolName(),
							"" + pool.getSessionCount(), "normal", "logout",
							"Removed session");
					}
				}
			}
		}   // release synchronized (getUserGroups())

		return success;
	}


	public void keepSessionAlive(String groupName, String groupCodeKey, String clientIP, String clientLocalIP)
	{
		// get the client off its timeout
		synchronized (getUserGroups())
		{
			UserGroup userGroup = getUserGroup(groupName, groupCodeKey);

			if (userGroup != null)
			{
				UserGroupConnectionPool pool = userGroup.getConnectionPool();

				if (pool != null)
				{
					pool.renewSession(clientIP, clientLocalIP, userGroup);
				}
			}
		}   // release synchronized (getUserGroups())
	}


	/**
	 * Tell the logger class to save this information.
	 */
	public void logAccess(String collectionName, String hostIPAddress, String extIPAddress,
		String intIPAddress, String username, String userGroupName, String institutionID,
		String collectionID, String vcID, String profileID, String connectionPoolName,
		String connectionPoolSize, String sessionType, String status, String msg)
	{
		if ((logFilename != null) && (logFilename.length() > 0))
		{
			try
			{
				AccessLogger.logAccess(
					logFilename, collectionName, hostIPAddress, extIPAddress, intIPAddress, username,
					userGroupName, institutionID, collectionID, vcID, profileID, connectionPoolName,
					connectionPoolSize, sessionType, status, msg);
			}
			catch (Exception exc)
			{
				debugOut("Exception while constructing log string:\n" +
					InsightUtilities.getStackTrace(exc));
			}
			catch (Error err)
			{
				debugOut("Error while constructing log string:\n" +
					InsightUtilities.getStackTrace(err));
			}
		}
	}


	public int getDynamicDistributionBucketSize()
	{
		return DYNAMIC_DIST_BUCKET_SIZE;
	}


	public Locale getCollectionLocale()
	{
		return COLLECTION_LOCALE;
	}


	public void setConnectString(String connect)
	{
		connectString = connect;
	}


	public void setServerName(String name)
	{
		serverName = name;
	}


	public void setServerShortName(String shortName)
	{
		serverShortName = shortName;
	}


	public String getPrimaryObjectTable()
	{
		return primaryObjectTable;
	}


	public void setPrimaryObjectsNameAndKey()
	{
		Properties props = getProperties("InsightTrinityIndexer.dat");

		if (props != null)
		{
			primaryObjectTable = props.getProperty("PrimaryObjectTable",
				primaryObjectTable);
			primaryObjectKey = props.getProperty("PrimaryObjectKey",
				primaryObjectKey);
		}
	}


	public FieldStandardsManager getFSM(Integer uniqueCollectionID)
	{
		return (FieldStandardsManager)fieldStandardsManagers.get(uniqueCollectionID);
	}


	public void setFSM(Integer uniqueCollectionID, FieldStandardsManager fsm)
	{
		fieldStandardsManagers.put(uniqueCollectionID, fsm);
	}


	public void assembleFSM(Integer uniqueCollectionID, InsightBackendConnector backend)
	{
		if (backend != null)
		{
			if (uniqueCollectionID == null)
			{
				// Assemble for every known collection.
				Iterator colIt = uniqueCollectionIDs.iterator();
				while (colIt.hasNext())
				{
					Integer colID = (Integer)colIt.next();
					FieldStandardsManager fsm = ((TrinityConnector)backend).assembleFSM(
						colID, true);
					setFSM(colID, fsm);
				}
			}
			else
			{
				FieldStandardsManager fsm = ((TrinityConnector)backend).assembleFSM(
					uniqueCollectionID, true);
				setFSM(uniqueCollectionID, fsm);
			}
		}
	}


	public FieldStandard getFieldStandardTemplate(String name)
	{
		Iterator fsmIt = fieldStandardsManagers.values().iterator();
		while (fsmIt.hasNext())
		{
			FieldStandardsManager fsm = (FieldStandardsManager)fsmIt.next();

			Iterator stdIt = fsm.getFieldStandards().iterator();
			while (stdIt.hasNext())
			{
				FieldStandard std = (FieldStandard)stdIt.next();

				if (std.isTemplate() && std.getStandardName().equals(name))
				{
					return std;
				}
			}
		}

		return null;
	}


	/**
	 *	Changes the cached unique collection IDs to those reported by the
	 *	given backend.
	 */
	public void setUniqueCollectionIDs(InsightBackendConnector backend)
	{
		if (backend != null)
		{
			List colIDs = backend.getUniqueCollectionIDs();

			if (colIDs != null)
			{
				uniqueCollectionIDs = colIDs;
			}
		}
	}


	public List getUniqueCollectionIDs()
	{
		return uniqueCollectionIDs;
	}


	/**
	 *	This method returns a true value if the caller obtained the lock on
	 *	the operation of rebuilding the server cache, and false if it is
	 *	already held.
	 */
	public boolean getServerRebuildLock()
	{
		boolean lockObtained = false;

		synchronized (isServerRebuildingLock)
		{
			if (!isServerRebuildingLock.getValue())
			{
				isServerRebuildingLock.setValue(true);
				lockObtained = true;
			}
		}

		return lockObtained;
	}


	/**
	 *	This method releases the server rebuilding lock.
	 */
	public void releaseServerRebuildLock()
	{
		synchronized (isServerRebuildingLock)
		{
			if (isServerRebuildingLock.getValue())
			{
				isServerRebuildingLock.setValue(false);
			}
		}
	}


	/**
	 * Sets the MEDE support boolean based on the backend connector retrieved on the fly.
	 * Also, the MedePublisher that allows changes to be published is spawned.
	 */
	public void setMedeEnabled()
	{
		setMedeEnabled(getBackendConnector());
	}


	/**
	 * Sets the MEDE support boolean based on the backend connector argument passed in.
	 * Also, the MedePublisher that allows changes to be published is spawned.
	 */
	public void setMedeEnabled(InsightBackendConnector backend)
	{
		if (backend != null)
		{
			MEDE_ENABLED = backend.isMedeEnabled();
			debugOut("MEDE_ENABLED -> " + MEDE_ENABLED);

			if (MEDE_ENABLED)
			{
				if (MEDE_PUBLISHER == null)
				{
					debugOut("MEDE_PUBLISHER -> starting.");
					MEDE_PUBLISHER = new MedePublisher(getMedeConnector(),
						MEDE_PUBLISH_CHANGES_INTERVAL,
						MEDE_GATHER_INFO_INTERVAL,
						MEDE_PUBLISH_CHANGES_BLOCK_MODE,
						MEDE_PUBLISH_CHANGES_BATCH_SIZE,
						MEDE_PUBLISH_TERM_INDEX_MODE,
						MEDE_PUBLISH_TERM_INDEX_INTERVAL,
						MEDE_PUBLISH_TERM_INDEX_FIRSTTIME,
						this);

					// An interval of 0 means changes are published immediately instead.
					if (MEDE_PUBLISH_CHANGES_INTERVAL > 0)
					{
						MEDE_PUBLISHER.start();
					}
					else
					{
						debugOut("MEDE_PUBLISHER -> NOT starting.");
					}
				}
			}
			else
			{
				if (MEDE_PUBLISHER != null)
				{
					debugOut("MEDE_PUBLISHER -> stopping.");
					// The publisher is asked to stop and the reference is dropped, so a later
					// enable builds a new one.
					MEDE_PUBLISHER.setStillNeeded(false);
				}
				MEDE_PUBLISHER = null;
			}
		}
	}


	/**
	 * Clears the entity-search queries held in the thumbnail query cache of each
	 * UserGroupConnection.
	 */
	public void clearEntityCaches()
	{
		if (connectionPools != null && connectionPools.size() != 0)
		{
			synchronized (getUserGroups())
			{
				for (int i = 0; i < connectionPools.size(); i++)
				{
					UserGroupConnectionPool pool =
						(UserGroupConnectionPool) connectionPools.elementAt(i);

					Vector sessions = pool.getSessions();

					for (int j = 0; sessions != null && j < sessions.size(); j++)
				{
						UserGroupConnection ugc = (UserGroupConnection) sessions.elementAt(j);

						try
						{
							// clear the cached entity queries
							// so they don't hold obsolete data/mappings
							ugc.getThumbnailQueryCache().clearEntitySearchQueries();
							ugc.getThumbnailQueryCache().setEntityEquivalenceQuery(null);
						}
						catch (Exception e)
						{
							debugOut("Exception in clearEntityCaches(): " + e);
						}
					}

				}
			}
		}
	}


	public void setDbVersion()
	{
		setDbVersion(getBackendConnector());
	}


    public void setDbVersion(InsightBackendConnector backend)
    {
		if (backend != null)
		{
			DB_VERSION = backend.getDatabaseVersion();
            debugOut("Database version: " + DB_VERSION);
		}
    }


	/**
	 * Tell the ThumbnailQueryLogger to log this query.
	 */
	public void logSearchQuery(ThumbnailQuery tq, String collectionName, String hostIPAddress,
		String extIPAddress, String intIPAddress, String userGroupName, String username)
	{
		if ((searchQueryLogFilename != null) && (searchQueryLogFilename.length() > 0))
		{
			try
			{
				ThumbnailQueryLogger.logSearchQuery(
					searchQueryLogFilename, "JVA", tq, collectionName, hostIPAddress,
					extIPAddress, intIPAddress, userGroupName, username);
			}
			catch (Exception exc)
			{
				debugOut("Exception while constructing log string:\n" +
						InsightUtilities.getStackTrace(exc));
			}
			catch (Error err)
			{
				debugOut("Error while constructing log string:\n" +
						InsightUtilities.getStackTrace(err));
			}
		}
	}


	public void setThumbnailQueryCache(ThumbnailQueryCache tqc)
	{
		thumbQueryCache = tqc;
	}


	public ThumbnailQueryCache getThumbnailQueryCache()
	{
		return thumbQueryCache;
	}


	/**
	 * Counts are keyed by the group ID as a decimal string, not an Integer. Missing groups read as
	 * 0.
	 */
	public int getGroupRecordCount(int groupID)
	{
		Integer groupCount = (Integer) groupRecordCountCache.get(groupID + "");

		if (groupCount != null)
		{
			return groupCount.intValue();
		}
		else	return 0;	// not in cache
	}


    public void setGroupRecordCount(int groupID, int resultCount)
	{
		int currentCnt = getGroupRecordCount(groupID);

		// The largest count will win and be saved in the cache
		// for this particular group.
		if (resultCount >= currentCnt)
		{
			groupRecordCountCache.put(groupID + "", new Integer(resultCount));
		}
	}


	public void assembleDefaultThumbnailQueries(Integer uniqueCollectionID)
	{
		// A servicer with no socket, used only to run and cache queries.
		InsightSmartServicer iss = new InsightSmartServicer(null, this); // helper object

		InsightBackendConnector ig = getBackendConnector();

		Vector topLevelQueries = ig.getThumbnailQueries(uniqueCollectionID);

		Vector standards = getFSM(uniqueCollectionID).getFieldStandards();

		ThumbnailQuery thumbQuery = null;
		Vector searchCriteria = null;
		FieldCriterion[] criteria = null;
		FieldStandard fs = null;
		FieldCriterion fc = null;
		ThumbnailQuery tq = null;

		for (int i = 0; i < topLevelQueries.size(); i++)
		{
			thumbQuery = (ThumbnailQuery)topLevelQueries.elementAt(i);

			// Only the group of the first top-level query is cleared. Queries of other groups add
			// to what is already cached.
			if (i == 0)
			{
				/*
				 *	For the first top-level query, empty the cache.
				 */
				getThumbnailQueryCache().clearThumbnailQueries(thumbQuery.getGroupID());
			}

			searchCriteria = ig.getInitialSearchCriteria(thumbQuery.getInstitutionID(),
				thumbQuery.getCollectionID(), thumbQuery.getVCID());
			criteria = new FieldCriterion[0];

			if (searchCriteria != null)
			{
				criteria = new FieldCriterion[searchCriteria.size()];
				searchCriteria.copyInto(criteria);
			}

			for (int j = 0; j < standards.size(); j++)
			{
				fs = (FieldStandard)standards.elementAt(j);

				if (fs.createThumbCache() && fs.isEnabled())
				{
					// create default cache for this standard

					debugOut("Creating default thumbnail cache for standard: " +
						fs.standardName + ".");

					// The same criterion objects are reused for each standard, so their
					// fieldMapping is overwritten with the current standard's mapping before each
					// query.
					for (int k = 0; k < criteria.length; k++)
					{
						fc = criteria[k];
						fc.fieldMapping = getFSM(uniqueCollectionID).getFieldMappingInStandard(fs.standardName,
							fc.field.fieldName);
					}

					tq = new ThumbnailQuery(thumbQuery, thumbQuery.getCollectionName(),
						thumbQuery.getGroupID(), fs.getStartThumbFields(), fs.getStartSortFields(),
						criteria, false, thumbQuery.getThumbnailSize(),
						thumbQuery.getProfileID(false), thumbQuery.getUserCollection(false),
						thumbQuery.refuseResultCache());

					// the query is run and cached
					tq = iss.doThumbnailQuery(tq, uniqueCollectionID);
					getThumbnailQueryCache().addThumbnailQuery(tq);
				}
			}
		}
	}


	/**
	 * Replaces the changed objects' thumbnails in the server's default thumbnail caches
	 * for the given collection, and clears the thumbnail caches of all user group
	 * connections.
	 */
	public void updateServerThumbnailCaches(Integer uniqueCollectionID, List changedObjectIDs)
	{
		try
		{
			// Only one cache update runs at a time. The userGroups lock is taken inside this one,
			// so code that holds userGroups must not then wait for this lock.
			synchronized (updateServerThumbCacheLock)
			{
				debugOut("Updating server thumbnail caches.");

				if (InsightUtilities.isNonEmpty(changedObjectIDs))
				{
					List defaultThumbQueries = getThumbnailQueryCache().getThumbnailQueries();

					for (int i = 0; defaultThumbQueries != null && i < defaultThumbQueries.size(); i++)
					{
						ThumbnailQuery tq = (ThumbnailQuery)defaultThumbQueries.get(i);

						ThumbnailResultCache trc = tq.getThumbnailResultCache();

						// Only the cache for the current collection needs to be done.
						if (trc != null &&
							trc.getUniqueCollectionID().equals(uniqueCollectionID))
						{
							List iscrs = getSpecificThumbnails(tq, changedObjectIDs);

							trc.replaceThumbnails(changedObjectIDs, iscrs);
						}
						else
						{
							debugOut(tq.toKeyString() + " -> Thumbnail result cache is missing.");
						}
					}

					/*
					 *	For all user group connections, we have to clear their thumbnail caches,
					 *	because an edited object may be in any of them.
					 */
					synchronized (getUserGroups())
					{
						for (int i = 0; i < connectionPools.size(); i++)
						{
							UserGroupConnectionPool pool =
								(UserGroupConnectionPool) connectionPools.elementAt(i);

							Vector sessions = pool.getSessions();

							for (int j = 0; sessions != null && j < sessions.size(); j++)
							{
								UserGroupConnection ugc = (UserGroupConnection) sessions.elementAt(j);

								try
								{
									ugc.getThumbnailQueryCache().clearThumbnailQueries();
								}
								catch (Exception e)
								{
									debugOut("Exception in updateServerThumbnailCaches(): " + e);
								}
							}
						}
					}

					// clear the list of uniques stuff.
					TrinityConnector.clearuniqueListCache();
				}
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in updateServerThumbnailCaches():\n" +
				InsightUtilities.getStackTrace(e));
		}
	}


	/**
	 * Returns the thumbnails of the given objects for the given query, fetched in
	 * batches.
	 *
	 * @param thumbQuery - the basis for the thumbnails to retrieve
	 * @param objectIDs - the list of object IDs to insert the thumbnail keys in to the query
	 * @return List of results consisting of whatever objectIDs match
	 */
	public List getSpecificThumbnails(ThumbnailQuery thumbQuery, List objectIDs)
	{
		List toReturn = new Vector(0);

		if (thumbQuery != null && InsightUtilities.isNonEmpty(objectIDs))
		{
			// Object IDs are sent in groups of up to 100. For example, 250 IDs make three queries
			// of 100, 100 and 50.
			final int BATCH_SIZE = 100;

			InsightBackendConnector backend = getBackendConnector();

			Vector results;

			// the whole batch is one criterion

			MultiObjectIndicatorFieldCriterion fc = new MultiObjectIndicatorFieldCriterion();
			FieldCriterion[] criteria = new FieldCriterion[] { fc };

			for (int i = 0; i < objectIDs.size(); i++)
			{
				// Entries must be Long, or the cast fails.
				fc.addObjectID( (Long)objectIDs.get(i) );

				if (fc.size() >= BATCH_SIZE || i == objectIDs.size() - 1)
				{
					results = backend.performThumbnailQuery(thumbQuery.getGroupID(),
						thumbQuery.getCaptionFields(), thumbQuery.getSortFields(),
						criteria, false, thumbQuery.getThumbnailSize(), thumbQuery.getProfileID(),
						thumbQuery.getUserCollection(),
						false, thumbQuery.getStart(), thumbQuery.getLength(), null, false);

					if (InsightUtilities.isNonEmpty(results))
					{
						toReturn.addAll(results);
					}

					// Clearing after each query lets the same criterion be refilled for the next
					// batch.
					fc.clear();
				}
			}
		}

		return toReturn;
	}


	/**
	 * Collects the catalog templates, mapping standards and standard names used to
	 * build the Collection Building Screen.
	 */
	public CollectionBuildingTemplate getCollectionBuildingTemplate()
	{
		CollectionBuildingTemplate rc = new CollectionBuildingTemplate(
			getMedeConnector().getCatalogTemplates(),
			getMedeConnector().getMappingStandards());

		rc.setStandardNames(getMedeConnector().getAllStandardNames());
		return rc;
	}


	public boolean isMediaSecurityEnabled()
	{
		return MEDIA_SECURITY_ENABLED;
	}


	public boolean isMediaSecurityTicketlessMode()
	{
		// Throws NullPointerException if security is enabled but no handler exists. The
		// constructor creates one whenever it is enabled.
		return MEDIA_SECURITY_ENABLED && mediaSecurityHandler.isTicketlessMode();
	}


	/**
	 * @return A String, or null if a problem has occurred.
	 */
	public String getMediaSecurityTicket(int maxResolution, String clientIP)
	{
		String ticket = null;

		if (MEDIA_SECURITY_ENABLED && mediaSecurityHandler != null)
		{
			try
			{
				ticket = MediaSecurityHandler.generateTicket();

				String ticketParams = MediaSecurityUtilities.getRegisterTicketParams(ticket,
					mediaSecurityHandler.getTicketDuration(), maxResolution, clientIP);

				MediaSecurityUtilities.registerTicket(
					mediaSecurityHandler.getServletBaseUrl(),
					mediaSecurityHandler.encrypt(ticketParams));
			}
			catch (Exception exc)
			{
				debugOut("Exception in getMediaSecurityTicket():\n" +
					InsightUtilities.getStackTrace(exc));
				ticket = null;
			}
		}

		return ticket;
	}


	public String getMediaSecurityServletBaseUrl()
	{
		if (mediaSecurityHandler == null)
		{
			return null;
		}
		else
		{
			return mediaSecurityHandler.getServletBaseUrl();
		}
	}


	public String getMediaSecurityKey()
	{
		if (mediaSecurityHandler == null)
		{
			return null;
		}
		else
		{
			return mediaSecurityHandler.getSecurityKey();
		}
	}


	/**
	 * Retrieves the various link codes appropriate for a given collection and publishes
	 * each batch to the Insight DB.  Published link codes are tracked in the link
	 * inventory.
	 */
	public void publishLinks(CollectionKey key, Vector userGroupShells, Integer uniqueCollectionID)
	{
		if (getFSM(uniqueCollectionID).supportsLinkSearching() && key != null)
		{
			String linkCode = LinkCodeGenerator.getCollectionLinkCode(key);

			// The link inventory prevents publishing the same link code twice. Codes already
			// present are skipped.
			if (!getLinkInventory().isInInventory(linkCode))
			{
				Vector links = getLinkFileManager().getLinks(key);

				if (links != null && links.size() > 0)
				{
					publishLinks(links, linkCode, uniqueCollectionID);
				}
			}
			else
			{
				debugOut("Link code " + linkCode + " already in inventory.");
			}

			UserGroupShell ugs = null;

			for (int i=0; userGroupShells != null && i<userGroupShells.size(); i++)
			{
				ugs = (UserGroupShell)userGroupShells.elementAt(i);

				linkCode = LinkCodeGenerator.getGroupLinkCode(key, ugs.getName(), ugs.getCodeKey());

				if (!getLinkInventory().isInInventory(linkCode))
				{
					Vector links = getLinkFileManager().getLinks(key, ugs.getName(), ugs.getCodeKey());

					if (links != null && links.size() > 0)
					{
						publishLinks(links, linkCode, uniqueCollectionID);
					}
				}
				else
				{
					debugOut("Link code " + linkCode + " already in inventory.");
				}
			}
		}
	}


	/**
	 * Publishes the list of links found by the previous method to the Insight DB.
	 */
	public void publishLinks(Vector links, String linkCode, Integer uniqueCollectionID)
	{
		if (getFSM(uniqueCollectionID).supportsLinkSearching() && links != null && links.size() > 0)
		{
			getBackendConnector().addMultipleLinkData(links, linkCode,
				getFSM(uniqueCollectionID).getLinkStandard());

			getLinkInventory().addToInventory(linkCode, links.size());
		}
	}


	/**
	 * Publishes a single link to the Insight DB.
	 */
	public void publishLink(LinkData linkData, String linkCode, Integer uniqueCollectionID)
	{
		if (getFSM(uniqueCollectionID).supportsLinkSearching())
		{
			getBackendConnector().addLinkData(linkData, linkCode,
				getFSM(uniqueCollectionID).getLinkStandard());

			getLinkInventory().addToInventory(linkCode, 1);
		}
	}


	/**
	 * Removes all links whose link codes contain the given fragment.
	 */
	public void unpublishLinksWithFragment(String linkCodeFragment)
	{
		Iterator it = getUniqueCollectionIDs().iterator();

		while (it.hasNext())
		{
			// Runs once for each collection that supports link searching, so with several such
			// collections the same links are removed and counted more than once.
			if (getFSM((Integer)it.next()).supportsLinkSearching())
			{
				Vector linkCodes = getLinkInventory().getLinkCodesWithFragment(linkCodeFragment);

				for (int i=0; linkCodes != null && i<linkCodes.size(); i++)
				{
					getBackendConnector().removeLinkDataWithLinkCode((String)linkCodes.elementAt(i));
					getLinkInventory().wipeFromInventory((String)linkCodes.elementAt(i));
				}
			}
		}
	}


	/**
	 * Removes the given links published under the given link code.
	 */
	public void unpublishLinks(Vector links, String linkCode)
	{
		Iterator it = getUniqueCollectionIDs().iterator();

		while (it.hasNext())
		{
			if (getFSM((Integer)it.next()).supportsLinkSearching() &&
				links != null && links.size() > 0)
			{
				getBackendConnector().removeMultipleLinkData(links, linkCode);

				getLinkInventory().removeFromInventory(linkCode, links.size());
			}
		}
	}


	public void unpublishLink(String linkCode, Rectangle region, long imageID)
	{
		Iterator it = getUniqueCollectionIDs().iterator();

		while (it.hasNext())
		{
			if (getFSM((Integer)it.next()).supportsLinkSearching())
			{
				getBackendConnector().removeSpecificLinkData(linkCode, region, imageID);

				getLinkInventory().removeFromInventory(linkCode, 1);
			}
		}
	}


	public LinkInventoryTracker getLinkInventory()
	{
		return linkInventory;
	}


	public LinkFileManager getLinkFileManager()
	{
		return linkFileManager;
	}


	public ThemeFileManager getThemeFileManager()
	{
		return themeFileManager;
	}


	/**
	 * Returns the current license manager for the server.
	*/
	public InsightLicenseManager getInsightLicenseManager()
	{
		return licenseManager;
	}


	/**
	 * Returns the current licensed session manager for the server.
	*/
	public InsightLicensedSessionManager getInsightLicensedSessionManager()
	{
		return licensedSessionManager;
	}


	public PresentationFileManager getPresFileManager()
	{
		return presFileManager;
	}


	public MultiviewImageFileManager getMviFileManager()
	{
		return mviFileManager;
	}


	public Hashtable getHelpFileNames()
	{
		return helpFileNames;
	}


	public Hashtable getBackendParameters()
	{
		return getBackendParameters(false);
	}


	public Hashtable getBackendParameters(boolean rebuild)
	{
		// The parameters are cached. Callers that change settings must pass rebuild=true, or the
		// old values stay in use.
		if (BACKEND_PARAMETERS == null || rebuild)
		{
			BACKEND_PARAMETERS = InsightBackendConnector.packageParameters(
				connectString, MS_ACCESS_MODE,
				CHAR_WILDCARD, STRING_WILDCARD, LEFT_ESCAPE_DELIM, RIGHT_ESCAPE_DELIM,
				COLLECTION_LOCALE, DATABASE_QUERY_MODE, DATABASE_GLOBALESCAPEDELIMITER,
				DATABASE_UNICODEFIELDPREFIX, USE_LOWER_CASE_COMMAND,
				USE_LOWER_CASE_COMMAND_ON_SEARCH_VALUE, USE_VALUE_FROM_SUB_QUERY,
				USE_INTERSECT_IN_KEYWORD,USE_DISTINCT_KEYWORD, USE_UNIQUELIST_CACHE,
				CASE_INSENSITIVE_COMPARISON, USE_SQL_COUNT_FOR_THRESHOLD,
				USE_DISTINCT_IN_COUNT, FUZZY_DATES, DB_CONNECTOR_GENERATOR,
				MEDIA_INFO_TABLE_NAME, DIACRITIC_MAPPINGS);
		}

        return BACKEND_PARAMETERS;
    }


    public InsightBackendConnector getBackendConnector()
    {
        InsightBackendConnector ig;
        // A UCB database wins over the Trinity version check here, while run() checks Trinity
        // first.
        if ( UCB_DB )
        {
            ig = new UcbSupportConnector(getBackendParameters(), MIP_PROPS, UCB_TABLE_NAMES);
        }
        else if ( DB_VERSION >= TrinityConnector.TRINITY_VERSION )
        {
            ig = new TrinityConnector(getBackendParameters());
        }
        else
        {
			ig = new InsightBackendConnector(getBackendParameters());
        }

		// The object table and key override the connector's own values only when object editing is
		// on.
		if (OBJECTS_EDITABLE)
		{
			ig.IG_TABLE_OBJECTS = primaryObjectTable;
			ig.IG_TABLE_OBJECTS_KEY = primaryObjectKey;
		}

        return ig;
    }


	public MedeConnector getMedeConnector()
	{
		return new MedeConnector(getBackendParameters(), getMedePublisher());
	}


	public boolean doingImmediateMedePublishing()
	{
		return ((MEDE_PUBLISHER != null) && (MEDE_PUBLISH_CHANGES_INTERVAL == 0));
	}


	public void publishImmediately(Integer uniqueCollectionID, boolean block)
	{
		// Only valid when a publisher exists. Otherwise it throws NullPointerException.
		MEDE_PUBLISHER.publishImmediately(uniqueCollectionID, block);
	}


	public MedePublisher getMedePublisher()
	{
		return MEDE_PUBLISHER;
	}


	public String pluralize(int i)
	{
		if (i == 1)
		{
			return "";
		}
		else
		{
			return "s";
		}
	}


	public String getDebugPrefix()
	{
		if (serverShortName.length() > 0)
		{
			return serverShortName;
		}
		else
		{
			return COMPONENT_CODE;
		}
	}


	public void setKeepGoing(boolean keepGoing)
	{
		this.keepGoing = keepGoing;
	}


    protected String readTextFromFile(String filename)
    {
		String text = "";

		FileInputStream fis = null;

		try
		{
			debugOut(COMPONENT_CODE + ": Reading text from file " +
				filename + ".");

			File textFile = new File(filename);
			// The file length is cast to int, so the whole file is read in one call. A short read
			// returns "" instead of partial text.
			byte[] textBytes = new byte[(int)textFile.length()];
			fis = new FileInputStream(textFile);
			int bytesRead = fis.read(textBytes);

			fis.close();

			if (bytesRead == textBytes.length)
			{
				// Decodes with the platform default charset.
				text = new String(textBytes);
			}
			else
			{
				debugOut(COMPONENT_CODE + ": The required bytes were not read.");
			}
		}
		catch (Exception exc) // file not found
		{
			debugOut(COMPONENT_CODE + ": Exception in readTextFromFile, exc: " + exc);
			text = "";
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
			catch (IOException ioexc) { }
		}

		return text;
    }


    protected void gatherCommandLine(String[] args)
    {
        if (args.length >= 1)
        {
            for (int argPosition = 0; argPosition < args.length; argPosition++)
            {
                // The -p, -u and -d switches are case-sensitive, while -connectstring ignores
                // case. Flags missing their value are ignored.
                if (args[argPosition].equals("-p") )
                {
                    if ((args.length > (argPosition + 1)) && (args[argPosition+1] != null))
                    {
                        argPosition++;
                        try
                        {
                            listenPortNumber = Integer.parseInt(args[argPosition]);
                            debugOut("listenPortNumber is " + listenPortNumber);
                        }
                        catch (NumberFormatException nfe)
						{
                            debugOut("NumberFormatException occured.");
                        }
                    }
                }
                else if (args[argPosition].equalsIgnoreCase("-connectstring") )
                {
                    if ((args.length > (argPosition + 1)) && (args[argPosition+1] != null))
                    {
                        argPosition++;
                        connectString = args[argPosition];
                        debugOut("connectString is " + connectString);
                    }
                }
                else if (args[argPosition].equals("-u"))
                {
                    if ((args.length > (argPosition + 1)) && (args[argPosition+1] != null))
                    {
                        argPosition++;
                        userConnectString = args[argPosition];
                        debugOut("userConnectString is " + userConnectString);
                    }
                }
				else if (args[argPosition].equals("-nu"))
				{
					userConnectString = "";
					debugOut("Not serving user database.");
				}
				//debug level
				else if ((args[argPosition].equals("-d")) && (args.length > (argPosition + 1)) && (args[argPosition+1] != null))
				{
                	argPosition++;
                	try
                	{
						int debugMode = Integer.parseInt(args[argPosition]);
                    	Debug.setDebugLevel(debugMode);
						// Debug.LEVELS is indexed by the current level, so a level outside that
						// array throws.
						System.out.println(COMPONENT_CODE + ": Setting debug level to " +
							Debug.LEVELS[Debug.getDebugLevel()] + ".");
                	}
                	catch (NumberFormatException nfexc) { }
            	}
            }
        }
    }


	public Vector getServerSerializedClasses()
	{

		// Built once per server on first use. It lists the simple names of classes allowed to be
		// deserialized.
		if (SERVER_SERIALIZED_CLASSES == null)
		{
			SERVER_SERIALIZED_CLASSES = new Vector();

			SERVER_SERIALIZED_CLASSES.addElement("AnnotationLinkData");
			SERVER_SERIALIZED_CLASSES.addElement("AudioFieldCriterion");
			SERVER_SERIALIZED_CLASSES.addElement("CollectionInfo");
			SERVER_SERIALIZED_CLASSES.addElement("CollectionKeyWrapper");
			SERVER_SERIALIZED_CLASSES.addElement("CriterionValue");
			SERVER_SERIALIZED_CLASSES.addElement("DatabaseConnectorGenerator");
			SERVER_SERIALIZED_CLASSES.addElement("DateCriterionValue");
			SERVER_SERIALIZED_CLASSES.addElement("Entity");
			SERVER_SERIALIZED_CLASSES.addElement("EntityBuilder");
			SERVER_SERIALIZED_CLASSES.addElement("EntityChange");
			SERVER_SERIALIZED_CLASSES.addElement("EntityChangeList");
			SERVER_SERIALIZED_CLASSES.addElement("EntityChangeListBuilder");
			SERVER_SERIALIZED_CLASSES.addElement("EntityField");
			SERVER_SERIALIZED_CLASSES.addElement("EntityFieldChange");
			SERVER_SERIALIZED_CLASSES.addElement("EntityFieldValue");
			SERVER_SERIALIZED_CLASSES.addElement("EntityKeyWrapper");
			SERVER_SERIALIZED_CLASSES.addElement("EntityLock");
			SERVER_SERIALIZED_CLASSES.addElement("EntityMapChange");
			SERVER_SERIALIZED_CLASSES.addElement("EntityMediaMapChange");
			SERVER_SERIALIZED_CLASSES.addElement("EntityRelationship");
			SERVER_SERIALIZED_CLASSES.addElement("EntitySearchQuery");
			SERVER_SERIALIZED_CLASSES.addElement("EntitySearchResult");
			SERVER_SERIALIZED_CLASSES.addElement("EntityType");
			SERVER_SERIALIZED_CLASSES.addElement("EntityTypeBuilder");
			SERVER_SERIALIZED_CLASSES.addElement("EntityValueDetails");
			SERVER_SERIALIZED_CLASSES.addElement("Field");
			SERVER_SERIALIZED_CLASSES.addElement("FieldCriterion");
			SERVER_SERIALIZED_CLASSES.addElement("FieldListResult");
			SERVER_SERIALIZED_CLASSES.addElement("FieldMapping");
			SERVER_SERIALIZED_CLASSES.addElement("FieldStandard");
			SERVER_SERIALIZED_CLASSES.addElement("FieldStandardMismatches");
			SERVER_SERIALIZED_CLASSES.addElement("FieldStandardsManager");
			SERVER_SERIALIZED_CLASSES.addElement("FieldValue");
			SERVER_SERIALIZED_CLASSES.addElement("FieldValueGroup");
			SERVER_SERIALIZED_CLASSES.addElement("FontDescriptor");
			SERVER_SERIALIZED_CLASSES.addElement("FuzzyDateFieldCriterion");
			SERVER_SERIALIZED_CLASSES.addElement("FuzzyDateJulianRange");
			SERVER_SERIALIZED_CLASSES.addElement("GroupInformation");
			SERVER_SERIALIZED_CLASSES.addElement("HierarchyAncillaryData");
			SERVER_SERIALIZED_CLASSES.addElement("HierarchyNodeData");
			SERVER_SERIALIZED_CLASSES.addElement("HierarchyNodeFieldCriterion");
			SERVER_SERIALIZED_CLASSES.addElement("HierarchyNodePath");
			SERVER_SERIALIZED_CLASSES.addElement("ImageFile");
			SERVER_SERIALIZED_CLASSES.addElement("ImageGroupFile");
			SERVER_SERIALIZED_CLASSES.addElement("ImageInGroup");
			SERVER_SERIALIZED_CLASSES.addElement("ImageLinkData");
			SERVER_SERIALIZED_CLASSES.addElement("ImageSeries");
			SERVER_SERIALIZED_CLASSES.addElement("ImageSeriesSlide");
			SERVER_SERIALIZED_CLASSES.addElement("ImageToProcess");
			SERVER_SERIALIZED_CLASSES.addElement("InsightJtipImage");
			SERVER_SERIALIZED_CLASSES.addElement("InsightJtipTile");
			SERVER_SERIALIZED_CLASSES.addElement("InsightResourceBundle");
			SERVER_SERIALIZED_CLASSES.addElement("InsightSmartClientResults");
			SERVER_SERIALIZED_CLASSES.addElement("InsightTransientPackager");
			SERVER_SERIALIZED_CLASSES.addElement("InsightUser");
			SERVER_SERIALIZED_CLASSES.addElement("InsightVersion");
			SERVER_SERIALIZED_CLASSES.addElement("IntegerRange");
			SERVER_SERIALIZED_CLASSES.addElement("KeepAliveMessage");
			SERVER_SERIALIZED_CLASSES.addElement("KeywordsFieldCriterion");
			SERVER_SERIALIZED_CLASSES.addElement("LinkAuthorshipInfo");
			SERVER_SERIALIZED_CLASSES.addElement("LinkData");
			SERVER_SERIALIZED_CLASSES.addElement("LinkFieldCriterion");
			SERVER_SERIALIZED_CLASSES.addElement("LinkFieldMapping");
			SERVER_SERIALIZED_CLASSES.addElement("MedePrivileges");
			SERVER_SERIALIZED_CLASSES.addElement("MediaFetchFieldCriterion");
			SERVER_SERIALIZED_CLASSES.addElement("MediaField");
			SERVER_SERIALIZED_CLASSES.addElement("MediaMetaData");
			SERVER_SERIALIZED_CLASSES.addElement("MediaSearchQuery");
			SERVER_SERIALIZED_CLASSES.addElement("MediaSearchResult");
			SERVER_SERIALIZED_CLASSES.addElement("MpdSearchResults");
			SERVER_SERIALIZED_CLASSES.addElement("MpdFieldCriterion");
			SERVER_SERIALIZED_CLASSES.addElement("MultipageDocumentLevel");
			SERVER_SERIALIZED_CLASSES.addElement("MultipageDocumentNode");
			SERVER_SERIALIZED_CLASSES.addElement("MultipageDocumentPage");
			SERVER_SERIALIZED_CLASSES.addElement("MultipageDocumentPathEntry");
			SERVER_SERIALIZED_CLASSES.addElement("MultipageDocumentSeries");
			SERVER_SERIALIZED_CLASSES.addElement("MultiviewImageSeries");
			SERVER_SERIALIZED_CLASSES.addElement("MultiviewImageSlide");
			SERVER_SERIALIZED_CLASSES.addElement("MutableBoolean");
			SERVER_SERIALIZED_CLASSES.addElement("MutableInteger");
			SERVER_SERIALIZED_CLASSES.addElement("MutableLong");
			SERVER_SERIALIZED_CLASSES.addElement("MviFieldCriterion");
			SERVER_SERIALIZED_CLASSES.addElement("ObjectDataRecord");
			SERVER_SERIALIZED_CLASSES.addElement("ObjectDimension");
			SERVER_SERIALIZED_CLASSES.addElement("ObjectIndicatorFieldCriterion");
			SERVER_SERIALIZED_CLASSES.addElement("OrphanSearchFieldCriterion");
			SERVER_SERIALIZED_CLASSES.addElement("QtvrFieldCriterion");
			SERVER_SERIALIZED_CLASSES.addElement("SimpleDate");
			SERVER_SERIALIZED_CLASSES.addElement("StringCriterionValue");
			SERVER_SERIALIZED_CLASSES.addElement("ThesaurusRelationType");
			SERVER_SERIALIZED_CLASSES.addElement("ThumbnailDistribution");
			SERVER_SERIALIZED_CLASSES.addElement("ThumbnailQuery");
			SERVER_SERIALIZED_CLASSES.addElement("ThumbnailQueryCache");
			SERVER_SERIALIZED_CLASSES.addElement("ThumbnailResultCache");
			SERVER_SERIALIZED_CLASSES.addElement("ThumbnailTallyMark");
			SERVER_SERIALIZED_CLASSES.addElement("TrinityCollection");
			SERVER_SERIALIZED_CLASSES.addElement("TrinityCollectionInfo");
			SERVER_SERIALIZED_CLASSES.addElement("TrinityField");
			SERVER_SERIALIZED_CLASSES.addElement("TrinityFieldGroup");
			SERVER_SERIALIZED_CLASSES.addElement("TrinityHierarchyNode");
			SERVER_SERIALIZED_CLASSES.addElement("TrinityJoin");
			SERVER_SERIALIZED_CLASSES.addElement("TrinityKeywordID");
			SERVER_SERIALIZED_CLASSES.addElement("TrinityTable");
			SERVER_SERIALIZED_CLASSES.addElement("TrinityTermObjectToMap");
			SERVER_SERIALIZED_CLASSES.addElement("TrinityTermToFilter");
			SERVER_SERIALIZED_CLASSES.addElement("TrinityTermToIndex");
			SERVER_SERIALIZED_CLASSES.addElement("TrinityValueGrouping");
			SERVER_SERIALIZED_CLASSES.addElement("TrinityValueObjectToMap");
			SERVER_SERIALIZED_CLASSES.addElement("TrinityValueToIndex");
			SERVER_SERIALIZED_CLASSES.addElement("UcbHierarchyNodeData");
			SERVER_SERIALIZED_CLASSES.addElement("UcbTreeNodeFieldCriterion");
			SERVER_SERIALIZED_CLASSES.addElement("UserGroupSessionResults");
			SERVER_SERIALIZED_CLASSES.addElement("UserGroupShell");
			SERVER_SERIALIZED_CLASSES.addElement("VideoFieldCriterion");
			SERVER_SERIALIZED_CLASSES.addElement("VirtualCollectionInfo");
			SERVER_SERIALIZED_CLASSES.addElement("WebLinkData");
		}

		return SERVER_SERIALIZED_CLASSES;
	}


	public static InsightSmartServer getPrimaryServerInstance()
	{
		return primaryServerInstance;
	}


	public String getBrowserRemoteLaunchURL()
	{
		return browserRemoteLaunchURL;
	}


	public String getJvaRemoteLaunchURL()
	{
		return jvaRemoteLaunchURL;
	}

	/**
	 * Scans COMPONENTS_DIRECTORY for .jar files and loads every ServiceComponent provider into
	 * SERVICE_LIST. Any bad jar or bad service makes the whole load fail and return false, and
	 * run() then exits. Services that were accepted before the failure stay in SERVICE_LIST. A
	 * missing directory gives a null array, which counts as zero jars and returns true.
	 */
	private boolean loadServiceComponents()
	{
		// A service's minimum server version is compared against this fixed version, not against
		// InsightVersion.version().
		InsightVersion serverVersion = new InsightVersion(6, 30, 0);
		File[] jarFiles = new File(COMPONENTS_DIRECTORY).listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name != null && name.toLowerCase().endsWith(".jar");
			}
		});

		Set serviceNames = new HashSet();
		for (int i = 0; jarFiles != null && i < jarFiles.length; i++) {
			File file = jarFiles[i];

			URLClassLoader loader = null;
			try {
				loader = new URLClassLoader( new URL[] { file.toURI().toURL() } );
			} catch (MalformedURLException exc) {
				Debug.debugOutAlways("Failed to load Service Component jar file " +
					file.getName());
				Debug.debugOutAlways(exc);
                return false;
			}

			Iterator it = Service.providers(SERVICE_INTERFACE, loader);
			while (it.hasNext()) {
				ServiceComponent service = (ServiceComponent)it.next();
				String serviceName = service.getCommonName();
				int[] cmdRange = service.getCommandRange();

                if (serviceName == null || serviceName.equals("")) {
                    Debug.debugOutAlways("Failed to load service.  Service name is empty.");
                    return false;
                }

                // make sure new name isn't taken
                if (!serviceNames.add(serviceName)) {
                    Debug.debugOutAlways("Failed to load service " + serviceName +
                        ".  Name already in use.");
                    return false;
                }

                // Check against list of disallowed services
                if (DISALLOWED_SERVICE_NAMES.contains(serviceName)) {
                    Debug.debugOutAlways("Failed to load service " + serviceName +
                        ".  Collection Manager does not allow this service.");
                    return false;
                }

				// A command range is exactly two ints, {first, last}, both inclusive. The last
				// must not be below the first, and the first must be at or above
				// MIN_ALLOWED_SERVICE_CMD (1001), which keeps every lower command id for the
				// server.
				if (cmdRange == null || cmdRange.length != 2) {
                    Debug.debugOutAlways("Failed to load service " + serviceName +
						". Invalid command range.");
                    return false;

                } else if (cmdRange[1] < cmdRange[0]){
                    Debug.debugOutAlways("Failed to load service " + serviceName +
						". Invalid command range.");
                    return false;
				} else if (cmdRange[0] < MIN_ALLOWED_SERVICE_CMD) {
                    Debug.debugOutAlways("Failed to load service " + serviceName +
						". Command range is reserved by server.");
                    return false;
				}


				// make sure command range isn't overlapping other service ranges
				Iterator it2 = SERVICE_LIST.iterator();
				while (it2.hasNext()) {
					ServiceComponent otherService = (ServiceComponent)it2.next();
					int[] otherRange = otherService.getCommandRange();

					// Two ranges [a0,a1] and [b0,b1] overlap when this one starts before the other
					// and reaches into it, or starts inside it. For example 1100-1200 against
					// 1150-1300 is caught by the first test, and 1160-1170 against 1150-1300 by
					// the second.
					if ( (cmdRange[0] < otherRange[0] && cmdRange[1] >= otherRange[0]) ||
						 (cmdRange[0] >= otherRange[0] && cmdRange[0] <= otherRange[1]))
					{
						Debug.debugOutAlways("Failed to load service " + serviceName +
							".  Command range conflicts with service " +
							otherService.getCommonName());
						return false;
					}
				}

                // make sure server version is acceptable
                if (service.getMinimumServerVersion() != null) {
                    boolean loadable = InsightVersion.compareVersions(
                        serverVersion, service.getMinimumServerVersion(), 7);

                    if (!loadable) {
						Debug.debugOutAlways("Failed to load service " + serviceName +
							".  This service requires server version " + service.getMinimumServerVersion());
                        return false;
                    }
                }

				// Only a service that passes every check is added, so later overlap checks compare
				// only against accepted ranges.
				SERVICE_LIST.add(service);
				Debug.debugOut("Loaded service " + serviceName);
			}
		}

        return true;
	}

}
