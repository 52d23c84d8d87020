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

import java.util.ServiceLoader;

/**
 * The Insight Smart Server (ISS) is a server-side Java program that
 * accepts client connections and hands each one to a servicer thread.
 */
public class InsightSmartServer extends Thread implements InsightServicerCommands {

    /**
     * Set by main to the first server it starts; getPrimaryServerInstance returns null until then
     * and in transient instances.
     */
    protected static InsightSmartServer primaryServerInstance = null;

    /** The name used to identify this program in diagnostics. */
    public static final String COMPONENT_CODE = "ISS";

    /**
     * Empty by default, so a server with no DatabaseConnect property or -connectstring argument
     * has nothing to connect to.
     */
    public static String DEFAULT_CONNECT_STRING = "";
    /**
     * An empty user connect string stops run from starting the user server; the -nu argument
     * resets it to this state.
     */
    public static String DEFAULT_USER_CONNECT_STRING = "";

    /** The default debug level used by debugOut. */
    public static final int DEBUG_LEVEL = 2;

    /** Reverse DNS lookup is enabled when true; disabled when false. */
    public static final boolean DNS_LOOKUP = false;

    /** The default maximum backlog. */
    public static final int DEFAULT_TCP_BACKLOG = 64;

    /** The maximum number of chars allowed on a thumbnail caption field. */
    public static int MAXIMUM_THUMBNAIL_FIELD_LENGTH = 25;

    /** The default port number: 2845. */
    public static int DEFAULT_LISTEN_PORT_NUMBER = 2845;

    /** The build date of this version of ISS. */
    public static final String BUILD_DATE = "1Dec2011";

    /** The properties file to read initialization properties from. */
    public static String PROPS_FILE = "InsightServer.dat";

    /** Database uid used when reading the license connection limit. */
    public static final String DATABASE_UID = "Admin";

    /** The default location of the ucb mip properties file. */
    public static final String DEFAULT_MIP_PROPS_FILE = "ucbsupport/props/insight_mip_techemp.properties";

    /** The default location of the ucb table names file. */
    public static final String DEFAULT_UCB_TABLE_NAMES_FILE = "InsightMIP/ucbtablenames.dat";

    /** The default message displayed when fuzzy help can't be found. */
    public static final String DEFAULT_FUZZY_HELP_MESSAGE = "No help available.";

    /** The path to presentation files on the local file system. */
    public static final String DEFAULT_PRES_FILE_PATH = "Presentation-Files";

    /** The path to multiview image files on the local file system. */
    public static final String DEFAULT_MVI_FILE_PATH = "Multi-View-Image-Files";

    /** The path to link files on the local file system. */
    public static final String DEFAULT_LINK_FILE_PATH = "Link-Files";

    /** The path to theme files on the local file system. */
    public static final String DEFAULT_THEME_FILE_PATH = "Theme-Files";

	/** The URL used to launch supplemental applications from a web browser */
	public static final String DEFAULT_BROWSER_REMOTE_LAUNCH_URL = "";

	/** The URL used to launch supplemental applications from JVA */
	public static final String DEFAULT_JVA_REMOTE_LAUNCH_URL = "";

	/** The number of minutes before a session times out. */
    public static final int DEFAULT_TIMEOUT_MINUTES = 30;

    /** The update interval in milliseconds. */
    public static final int DEFAULT_UPDATE_INTERVAL = 300000;  // 5 minutes

    /** The default dynamic distribution bucket size. */
    public static final int DEFAULT_DISTRIBUTION_BUCKET_SIZE = 1000;

	/** True if presentation export is disabled for virtual collections. */
	protected static boolean DISABLE_EXPORT_FOR_VC = true;

    /**
     * Tracks the number of active servicer threads; set when the server
     * starts.
     */
    public static ThreadCounter THREAD_COUNTER = null;

    /** The thread group used by all running threads within this server. */
    public static ThreadGroup THREAD_GROUP = new ThreadGroup("Insight Servicers");

    /**
     * Used as the key for the user ID parameter when communicating with a
     * SmartClient.  It has a value of <b><i>userid</i></b>.
     */
    public static final String PARAM_NAME_USER_ID = "userid";

    /**
     * Used as the key for the user name parameter when communicating with a
     * SmartClient.  It has a value of <b><i>username</i></b>
     */
    public static final String PARAM_NAME_USER_NAME = "username";

    /**
     * Used as the key for the resolution parameters when communicating with a
     * SmartClient.  It has a value of <b><i>resolution</i></b>
     */
    public static final String PARAM_NAME_RESOLUTION = "resolution";

    /**
     * Used as the key for the collection ID parameter when communicating with a
     * SmartClient.  It has a value of <b><i>cid</i></b>
     */
    public static final String PARAM_NAME_COLLECTIONID = "cid";

    /**
     * Used as the key for the institution ID parameter when communicating with a
     * SmartClient.  It has a value of <b><i>iid</i></b>
     */
    public static final String PARAM_NAME_INSTITUTIONID = "iid";

    /**
     * Used as the key for the virtual collection ID parameter when communicating with a
     * SmartClient.  It has a value of <b><i>vcid</i></b>
     */
    public static final String PARAM_NAME_VCID = "vcid";


    /**
     * Used as the key for the user group parameter when communicating with a
     * SmartClient.  It has a value of <b><i>usergroup</i></b>
     */
    public static final String PARAM_NAME_USERGROUP = "usergroup";

    /**
     * Used as the key for the profile ID parameter when communicating with a
     * SmartClient.  It has a value of <b><i>profileid</i></b>
     */
    public static final String PARAM_NAME_PROFILEID = "profileid";

    /**
     * Used as the key for the server type parameter when communicating with a
     * SmartClient.  It has a value of <b><i>servertype</i></b>
     */
    public static final String PARAM_NAME_SERVERTYPE = "servertype";

    /**
     * Default help page names, each replaced by a same-named property in the constructor and
     * published through getHelpFileNames.
     */
    protected static final String DEFAULT_FILE_MENU_HELP = "IDH_File.htm";
    protected static final String DEFAULT_EDIT_MENU_HELP = "IDH_Edit.htm";
    protected static final String DEFAULT_INSCRIBE_HELP = "IDH_InscribeHelp.htm";
    protected static final String DEFAULT_WINDOW_MENU_HELP = "IDH_Window.htm";
    protected static final String DEFAULT_HELP_MENU_HELP		= "IDH_Help.htm";
    protected static final String DEFAULT_SEARCH_HELP = "IDH_Search_View.htm";
    protected static final String DEFAULT_EDITOR_HELP = "IDH_Editor_View.htm";
    protected static final String DEFAULT_THUMBNAIL_HELP = "IDH_Selection_View.htm";
    protected static final String DEFAULT_TABLE_HELP = "IDH_Table_View.htm";
    protected static final String DEFAULT_PREFS_HELP = "IDH_Preferences_View.htm";
    protected static final String DEFAULT_ENITY_MEDIA_MAP_HELP = "IDH_EntityMediaMap.htm";
    protected static final String DEFAULT_SEARCH_REPLACE_HELP = "IDH_SearchReplace.htm";
    protected static final String DEFAULT_INBOX_HELP = "IDH_Inbox.htm";
    protected static final String DEFAULT_FUZZY_DATE_HELP = "IDH_FuzzyDate.htm";

	/** The name of the components directory, relative to this server instance. */
	protected static final String COMPONENTS_DIRECTORY = "components";

	/**
	 * Interface that loadServiceComponents looks up providers for in each component jar.
	 */
	protected static final Class SERVICE_INTERFACE = ServiceComponent.class;

    /** The list of Service Components that are installed with the server. */
    protected static final List SERVICE_LIST = new ArrayList();

	/** All service components must register service command numbers at or above this number. */
	protected static final int MIN_ALLOWED_SERVICE_CMD = 1001;

	/**
	* Set of Service Component names that are not allowed for this
	* build
	*/
	protected static final Set DISALLOWED_SERVICE_NAMES;


    /**
     * Writes at the default level, with the server's debug prefix.
     */
    protected void debugOut(String output) {
        debugOut(output, DEBUG_LEVEL);
    }


    /**
     * Adds getDebugPrefix, so output from several servers in one process can be told apart.
     */
    protected void debugOut(String output, int level) {
        Debug.debugOut(getDebugPrefix() + ": " + output, level);
    }


    protected void debugOutStay(String output) {
        Debug.debugOutStay(getDebugPrefix() + ": " + output, DEBUG_LEVEL);
    }


    /**
     * Builds the default thumbnail query cache for the given field standards manager.
     */
    public static ThumbnailQueryCache generateThumbnailQueryCache(FieldStandardsManager fsm, Hashtable backendParams) {
        // Returns null rather than a cache when either input is missing; no server is built in
        // that case.
        if ((fsm == null) || (backendParams == null)) {
            return null;
        }
        else {
            // Builds a throwaway server only to reuse its cache-building code; it is never started
            // and never listens.
            InsightSmartServer server = new InsightSmartServer(backendParams);
            server.setServerName("Thumbnail Cache Generator");
            server.setServerShortName("TCG");
            // The database version must be known before setFSM, because getBackendConnector picks
            // the connector class from DB_VERSION.
            server.setDbVersion();

            // The FSM is registered under its own collection ID before the queries are assembled,
            // since assembleDefaultThumbnailQueries reads it back through getFSM.
            server.setFSM(fsm.getUniqueCollectionID(), fsm);
            server.assembleDefaultThumbnailQueries(fsm.getUniqueCollectionID());

            return server.getThumbnailQueryCache();
        }
    }


    /**
     * Retrieves the properties object from the
     * properties file specified.
     */
    public static EnhancedProperties getProperties(String fileLocation) {

        // Returns null on any read failure, unlike loadProperties, which ends the process; callers
        // have to check for null.
        EnhancedProperties toReturn = null;
        FileInputStream fis = null;

        try {
            fis = new FileInputStream(fileLocation);
            toReturn = new EnhancedProperties();
            toReturn.load(fis);
            // Closing here and again in finally is harmless; the second close is guarded and its
            // exception ignored.
            fis.close();
        }
        catch (IOException ioexc) {
            return null;
        }
        finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            }
            catch (IOException exc) {
            }
        }

        return toReturn;
    }


    /**
     *  Loads the server configuration file; exits if it cannot be read.
     */
    protected static EnhancedProperties loadProperties(String filename) {

        // A missing or unreadable configuration file ends the whole process, so this must only be
        // called where that is acceptable.
        EnhancedProperties toReturn = new EnhancedProperties();
        FileInputStream fis = null;
        try {
            System.out.println("ISS: Configuration file is " + filename + ".");
            fis = new FileInputStream(filename);
            toReturn.load(fis);
            fis.close();
        } catch (IOException ioexc) {
            System.out.println("ISS: Cannot read configuration file!");
            System.out.println("ISS: Server terminating due to configuration file problems.");
            // Exits with status 0 even though this is a failure.
            System.exit(0);
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException exc) {
            }
        }
        return toReturn;
    }


    /**
     * Add extended parameters to the provided URL.
     * @param request, an InsightRequest associated with the caller (if applicable)
     * @param resolution, the resolution of media at the URL
     * @param urlString, the original URL of the media
     * @param profileId, the profile ID associated with the caller (if applicable)
     * @param userCollection, the calling client's virtual collection ID (if applicable)
     * @return modified URL containing extended parameters
     */
    public static String addExtendedURLParams(InsightRequest request, int resolution, String urlString,
            int profileId, int userCollection, String institutionID, String vcID) {
        // A null request leaves the URL unchanged, so callers without a request get the plain
        // media URL.
        try {
            if (request != null) {

                String userID = request.getStringParam("USER_ID");
                String userName = request.getStringParam("USER_NAME");
                InsightVersion version = request.getVersion();
                String userGroupName = request.getStringParam("SESSION_GROUP_NAME");

                // The separator between parameters is "&" except for .sid URLs, which use "?"
                // throughout.
                String separator = "&";
                StringBuffer extendedURL = new StringBuffer();
                // The suffix checks are case-insensitive, so ".SID" and ".Jp2" are treated the
                // same as lowercase.
                boolean isSidUrl = urlString.toLowerCase().endsWith(".sid");
                boolean isJp2Url = (urlString.toLowerCase().endsWith(".jp2") ||
                    urlString.toLowerCase().endsWith(".jpx")) ? true : false;

                if (isSidUrl) {
                    // Clients older than the version checked here get the .sid URL back with no
                    // parameters added.
                    boolean supported = InsightVersion.compareVersions(version, new InsightVersion(3, 10, 8), 7);
                    if (!supported) {
                        return urlString;
                    }
                    else {
                        separator = "?";
                        // A supported .sid URL becomes, for example,
                        // "a.sid/uffff?userid=7?username=Ann_Lee?resolution=3...".
                        extendedURL.append("/uffff?");
                    }
                }
                else if (urlString.lastIndexOf("?") > -1) {
                    extendedURL.append("&");
                }
                else {
                    extendedURL.append("?");
                }

                extendedURL.append(PARAM_NAME_USER_ID + "=" +  userID);
                extendedURL.append(separator);
                // Spaces in the user name become underscores before URL encoding; a null name is
                // written as the text "null".
                extendedURL.append(PARAM_NAME_USER_NAME + "=" + ((userName != null) ? URLEncoder.encode(userName.replace(' ', '_'), "UTF-8") : userName));
                extendedURL.append(separator);
                extendedURL.append(PARAM_NAME_RESOLUTION + "=" + resolution);
                extendedURL.append(separator);
                extendedURL.append(PARAM_NAME_SERVERTYPE + "=JVA");
                extendedURL.append(separator);
                extendedURL.append(PARAM_NAME_COLLECTIONID + "=" + userCollection);
                extendedURL.append(separator);
                extendedURL.append(PARAM_NAME_INSTITUTIONID + "=" + institutionID);
                extendedURL.append(separator);
                extendedURL.append(PARAM_NAME_VCID + "=" + vcID);
                extendedURL.append(separator);
                // The user group name gets the same space-to-underscore and encoding treatment as
                // the user name.
                extendedURL.append(PARAM_NAME_USERGROUP + "=" + ((userGroupName != null) ? URLEncoder.encode(userGroupName.replace(' ', '_'), "UTF-8") : userGroupName));
                extendedURL.append(separator);
                extendedURL.append(PARAM_NAME_PROFILEID + "=" + profileId);
                // JPEG 2000 URLs (.jp2 or .jpx) get "/uffff" after the last parameter, so it ends
                // up inside the profile ID value's text.
                if (isJp2Url) { extendedURL.append("/uffff"); }

                urlString += extendedURL.toString();
            }

            return urlString;
        }
        catch (UnsupportedEncodingException uee) {
            // UTF-8 is always supported, so this path returns the original URL unchanged only in
            // theory.
            return urlString;
        }
    }


    /**
     * Runs an Insight Smart Server.
     */
    public static void main(String[] args) {

        // -version is checked first, anywhere in the argument list, and ends the program before
        // any configuration is read.
        if (args.length >= 1) {
            for (int argPosition = 0; argPosition < args.length; argPosition++) {
                if (args[argPosition].equalsIgnoreCase("-version")) {
                    System.out.println("Insight Smart Server - Build of " + InsightVersion.releaseName());
                    return;
                }
            }
        }

        System.out.println("\nInsight Smart Server");
        System.out.println("Build " + InsightVersion.releaseName() + "\n");
        System.out.println("ISS: Using communication protocol: version " + InsightVersion.version() + ".");
        System.out.println("ISS: Operating on: " + System.getProperty("os.name") + " " + System.getProperty("os.version") + " (" + System.getProperty("os.arch") + ")");
        System.out.println("ISS: Java version: " + System.getProperty("java.version") + ", " + System.getProperty("java.vendor"));

        if (args.length >= 1) {
            for (int argPosition = 0; argPosition < args.length; argPosition++) {
                // Only the first -cf or -configfile is used; a flag with no following value leaves
                // PROPS_FILE at its default.
                if ((args[argPosition].equalsIgnoreCase("-cf") || args[argPosition].equalsIgnoreCase("-configfile"))) {
                    if ((args.length > (argPosition + 1)) && (args[argPosition+1] != null)) {
                        argPosition++;
                        PROPS_FILE = args[argPosition];
                    }
                    break;  //  We found the config file argument
                }
            }
        }

        // Reading the file exits the process on failure, so nothing below runs without a
        // configuration.
        EnhancedProperties sessionProperties = loadProperties(PROPS_FILE);
        // Debug output is silenced until the configured level is read just below.
        Debug.setDebugLevel(Debug.OFF);

        // The thread counter is process-wide and shared by every server started below.
        THREAD_COUNTER = new ThreadCounter(THREAD_GROUP);
        THREAD_COUNTER.start();

        // get the debug level from the configuration file before accepting command line parameters
        try {
            // A missing DebugLevel makes parseInt throw NumberFormatException, so the level stays
            // 0.
            int debugLevel = Integer.parseInt(sessionProperties.getProperty("DebugLevel"));
            Debug.setDebugLevel(debugLevel);
        }
        catch (NumberFormatException nfexc) {}

        try {
            // Any parse failure, including a missing property, keeps the built-in limit of 25.
            MAXIMUM_THUMBNAIL_FIELD_LENGTH = Integer.parseInt(sessionProperties.getProperty("MaxThumbnailFieldLength"));
        } catch (Exception exc) {
        }

		Vector servers = new Vector();

		// Server files are read from ServerConfigurationFile1, 2, 3 and so on; the first missing
		// number ends the list, so a gap hides every later entry.
		int serverNumber = 1;
		String serverConfigFile = sessionProperties.getProperty("ServerConfigurationFile"+serverNumber);
		while(serverConfigFile != null)
		{
			servers.addElement(new InsightSmartServer(serverConfigFile, args));
			serverNumber++;
			serverConfigFile = sessionProperties.getProperty("ServerConfigurationFile"+serverNumber);
		}

		// With no numbered server files, the main configuration file itself defines the only
		// server.
		if(serverNumber == 1)
			servers.addElement(new InsightSmartServer(sessionProperties, args));

		for(int i=0; i<servers.size(); i++)
		{
			InsightSmartServer iss = (InsightSmartServer)servers.elementAt(i);
			// The first server in the list becomes the primary instance before any server thread
			// starts.
			if(i==0) primaryServerInstance = iss;
			iss.start();
		}

	}  // end main

	/**
	 * Per-server settings below start at their defaults and are overwritten by the constructor
	 * from that server's properties and the command line.
	 */
	public int tcpBacklog = DEFAULT_TCP_BACKLOG;
    public int listenPortNumber = DEFAULT_LISTEN_PORT_NUMBER;
	public String connectString = DEFAULT_CONNECT_STRING;
	public String userConnectString = DEFAULT_USER_CONNECT_STRING;
	public boolean servingUsers = false;
	public String suitableClientURL = "";
	public String outdatedMessage = "";
	public String suitableJARFileURL = "";
	public String serverName = "";
	public String serverShortName = "";
    protected ServerSocket listener;
    protected boolean keepGoing = true;
    protected EnhancedProperties properties;
	/**
	 * Set in run from the backend's fuzzy date support, after the properties are read.
	 */
	public boolean FUZZY_DATES = false;
	public String FUZZY_HELP_FILE = "FuzzyHelpText.txt";
	public String FUZZY_DATE_HELP_TEXT = DEFAULT_FUZZY_HELP_MESSAGE;
	public boolean LEXICON_TREES = false;
	public boolean JTIPS = false;
	public String MIP_PROPS_FILE = DEFAULT_MIP_PROPS_FILE;
	public Properties MIP_PROPS;
	public String UCB_TABLE_NAMES_FILE = DEFAULT_UCB_TABLE_NAMES_FILE;
	public Properties UCB_TABLE_NAMES;
	public boolean UCB_DB = false;
	/**
	 * Replaced in run by the database's reported version; it decides between TrinityConnector and
	 * InsightBackendConnector.
	 */
	public float DB_VERSION = 2.0f;
	public boolean MS_ACCESS_MODE = false;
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

	protected DatabaseConnectorGenerator DB_CONNECTOR_GENERATOR = null;

	public String CHAR_WILDCARD = "_";
	public String STRING_WILDCARD = "%";
	public String LEFT_ESCAPE_DELIM = "[";
	public String RIGHT_ESCAPE_DELIM = "]";
	public Locale COLLECTION_LOCALE = InsightBackendConnector.DEFAULT_LOCALE;
	public boolean OBJECTS_EDITABLE = false;
	public boolean MEDE_ENABLED = false;
	protected MedePublisher MEDE_PUBLISHER = null;
	/**
	 * Five minutes in milliseconds; the constructor replaces it from MedeCommitChangesMinutes.
	 */
	protected long MEDE_PUBLISH_CHANGES_INTERVAL = 300000L;
	/**
	 * Eight hours in milliseconds; the constructor replaces it from MedeGatherInfoMinutes.
	 */
	protected long MEDE_GATHER_INFO_INTERVAL = 28800000L;
	protected boolean MEDE_PUBLISH_CHANGES_BLOCK_MODE = true;
	protected int MEDE_PUBLISH_CHANGES_BATCH_SIZE = 0;
	protected int MEDE_PUBLISH_TERM_INDEX_MODE = 1;	
	protected long MEDE_PUBLISH_TERM_INDEX_INTERVAL = 0L;
	protected Calendar MEDE_PUBLISH_TERM_INDEX_FIRSTTIME = null;
	protected String primaryObjectTable = "Objects";
	protected String primaryObjectKey = "ObjectID";
    protected Vector userGroups = new Vector();
    protected Vector connectionPools = new Vector();
    /**
     * Sum of session limits over all installed pools; run refuses to serve clients while it is 0.
     */
    protected int totalConnections = 0;
    protected int timeoutMinutes = DEFAULT_TIMEOUT_MINUTES;
    /**
     * Starting at construction time means the first timed refresh happens only after one full
     * interval.
     */
    protected long lastUserGroupUpdate = System.currentTimeMillis();
    protected long updateIntervalMillis = DEFAULT_UPDATE_INTERVAL;
    /**
     * Changed only by gatherConnectionLimit, which sets 0 whenever the license database cannot be
     * read.
     */
    protected int connectionLimit = Integer.MAX_VALUE;
    protected String licenseConnect = "";
    protected String licenseNumber;
    protected String logFilename = null;
    protected String searchQueryLogFilename = null;
	protected String xmlExportLogFilename = null;
	protected String presFilePath = DEFAULT_PRES_FILE_PATH;
	protected PresentationFileManager presFileManager;
	protected String mviFilePath = DEFAULT_MVI_FILE_PATH;
	protected MultiviewImageFileManager mviFileManager;
	protected String linkFilePath = DEFAULT_LINK_FILE_PATH;
	protected LinkFileManager linkFileManager;
	protected String themeFilePath = DEFAULT_THEME_FILE_PATH;
	protected String themeFileURL = "";
	protected ThemeFileManager themeFileManager;
	protected String jvaRemoteLaunchURL = DEFAULT_JVA_REMOTE_LAUNCH_URL;
    protected String browserRemoteLaunchURL = DEFAULT_BROWSER_REMOTE_LAUNCH_URL;
	protected LinkInventoryTracker linkInventory = new LinkInventoryTracker();
    protected int ALLOW_COLLECTION_SORT_MAX = 0;
	protected int DYNAMIC_DIST_BUCKET_SIZE = DEFAULT_DISTRIBUTION_BUCKET_SIZE;

	// Key is UniqueCollectionID, value is FieldStandardsManager
	protected Map fieldStandardsManagers = new TreeMap();
	// List of UniqueCollectionIDs
	protected List uniqueCollectionIDs = new ArrayList();

	/**
	 * Server-wide cache of default thumbnail queries, built at startup and per collection by
	 * assembleDefaultThumbnailQueries.
	 */
	protected ThumbnailQueryCache thumbQueryCache = new ThumbnailQueryCache();
	/**
	 * Keyed by the group ID as a string, for example "42", holding the largest count seen so far.
	 */
	protected Map groupRecordCountCache = new Hashtable();
	protected String MEDIA_INFO_TABLE_NAME = "";

	/**
	 * Built lazily by getBackendParameters; a server created with backend parameters uses them
	 * until a rebuild is asked for.
	 */
	public Hashtable BACKEND_PARAMETERS = null;
	protected Vector SERVER_SERIALIZED_CLASSES = null;

	/** True if security is enabled to protect access to media. */
	protected boolean MEDIA_SECURITY_ENABLED = false;

	/** Class for accessing the media security servlet. */
	protected MediaSecurityHandler mediaSecurityHandler = null;

    protected Hashtable helpFileNames = new Hashtable();

	/**
	 * Guards the rebuild flag; getServerRebuildLock and releaseServerRebuildLock only ever change
	 * it while holding this monitor.
	 */
	protected MutableBoolean isServerRebuildingLock = new MutableBoolean(false);

	/**
	 * Serializes updateServerThumbnailCaches so two updates cannot rewrite the server caches at
	 * the same time.
	 */
	protected Object updateServerThumbCacheLock = new Object();

	public boolean PERSONAL_COLLECTIONS_ENABLED = false;

	protected DiacriticMappings DIACRITIC_MAPPINGS;

	public boolean LICENSED_COLLECTION_MANAGER = false;
	public boolean LICENSED_PERSONAL_COLLECTION_MANAGER = false;

	public boolean LICENSED_NAMED_USER_MODE = false;

	// licensed media count; a warning is printed from 90% of it
	public int MAX_COLLECTION_MEDIA_COUNT_SOFT = 0;
	// at or above this count the server will not start
	public int MAX_COLLECTION_MEDIA_COUNT_HARD = 0;

	public static final String DEFAULT_LICENSE_FILE_PATH = "License-Files";

	/**
	 * Static, so the last server whose properties set LicenseFilePath decides the path for every
	 * server in the process.
	 */
	public static String licenseFilePath = DEFAULT_LICENSE_FILE_PATH;

	protected InsightLicenseManager licenseManager;

	protected InsightLicensedSessionManager licensedSessionManager;

    /**
     * Creates a transient server instance.
     */
    public InsightSmartServer() {}


    /**
     * Creates a server that uses the given backend parameters.
     */
    public InsightSmartServer(Hashtable backendParams) {
        BACKEND_PARAMETERS = backendParams;
    }


    /**
     * Creates the Smart Server.
     * @param propsFile, the config file to set the parameters
     */
    public InsightSmartServer(String propsFile, String[] args) {
        this(loadProperties(propsFile), args);
    }


    /**
     * Creates the Smart Server.
     * This performs most of the variable initialization.
     * @param props, the properties object to read the parameters from
     */
    public InsightSmartServer(EnhancedProperties props, String[] args) {
        // The thread name is the same for every server instance; getDebugPrefix is what tells them
        // apart in output.
        super("InsightSmartServer");

        properties = props;
        // The connector generator is read first because getBackendParameters and the database
        // checks in run depend on it.
        DB_CONNECTOR_GENERATOR = DatabaseConnectorGenerator.getCustomGenerator(properties);
        serverName = properties.getProperty("ServerName", serverName);
        serverShortName = properties.getProperty("ServerShortName", serverShortName);
        suitableClientURL = properties.getProperty("ClientURL");
        outdatedMessage = properties.getProperty("OutdatedMessage");
        suitableJARFileURL = properties.getProperty("InsightJAR");
        connectString = properties.getProperty("DatabaseConnect", connectString);
        userConnectString = properties.getProperty("UserDatabaseConnect", userConnectString);

        if (properties.getProperty("LogFilename") != null) {
            logFilename = properties.getProperty("LogFilename");
        }

        // A missing or non-numeric value makes parseInt throw NumberFormatException, leaving the
        // default; the same rule holds for every parse below.
        try {
            timeoutMinutes = Integer.parseInt(properties.getProperty("TimeoutMinutes"));
        }
        catch (NumberFormatException nfexc) {
        }
        try {
            int intervalMinutes = Integer.parseInt(properties.getProperty("UserGroupUpdateMinutes"));
            // Minutes are multiplied out in int arithmetic; 10 minutes gives 600000 milliseconds.
            updateIntervalMillis = intervalMinutes * 60 * 1000;  // convert from minutes to millis
        }
        catch (NumberFormatException nfexc) {
        }

		try {
			int intervalMinutes = Integer.parseInt(properties.getProperty("MedeCommitChangesMinutes"));
			MEDE_PUBLISH_CHANGES_INTERVAL = intervalMinutes * 60 * 1000;  // convert from minutes to millis
		}
		catch (NumberFormatException nfexc) {
		}

		try {
			int intervalMinutes = Integer.parseInt(properties.getProperty("MedeGatherInfoMinutes"));
			MEDE_GATHER_INFO_INTERVAL = intervalMinutes * 60 * 1000;  // convert from minutes to millis
		}
		catch (NumberFormatException nfexc) {
		}

		if (properties.getProperty("MedeCommitChangesBlockMode") != null) {
			String medeCommitChangesBlockMode = properties.getProperty("MedeCommitChangesBlockMode");
			// Only the exact text "1" turns this on; any other value, such as "true" or "yes",
			// turns it off. The other "1" flags below follow the same rule.
			MEDE_PUBLISH_CHANGES_BLOCK_MODE = medeCommitChangesBlockMode.equals("1");
		}

		try {
			int medeCommitChangesBatchSize = Integer.parseInt(properties.getProperty("MedeCommitChangesBatchSize"));
			MEDE_PUBLISH_CHANGES_BATCH_SIZE = medeCommitChangesBatchSize;
		}
		catch (NumberFormatException nfexc) {
		}

		// Parsed only when present, so a missing key keeps mode 1.
		if (properties.getProperty("MedeAutoTermIndexingMode") != null)
		{
			try{
				MEDE_PUBLISH_TERM_INDEX_MODE = Integer.parseInt(properties.getProperty("MedeAutoTermIndexingMode"));
			}	catch (NumberFormatException nfexc) {	} 
		}
		
		if (properties.getProperty("MedeBackgroundTermIndexingMinutes") != null)
		{
			try{
				int intervalMinutes = Integer.parseInt(properties.getProperty("MedeBackgroundTermIndexingMinutes"));
				// A negative interval is treated as 0, which also skips the first-time setting
				// below.
				if(intervalMinutes < 0) intervalMinutes = 0;				
				
				MEDE_PUBLISH_TERM_INDEX_INTERVAL = intervalMinutes * 60 * 1000;  // convert from minutes to millis
				
				//Let's try to set the "firstTime" if we have a positive interval
				String firsttime = properties.getProperty("MedeBackgroundTermIndexingFirstTime");
				if(intervalMinutes > 0 && firsttime != null)
				{
					// The first time must be exactly four digits in HHMM form, for example "0230"
					// for 02:30; other lengths are reported and ignored.
					if(firsttime.length() == 4)
					{
						int hour = Integer.parseInt(firsttime.substring(0,2));
						int minute = Integer.parseInt(firsttime.substring(2,4));
						// Only hour and minute are set, so the date and seconds are those of the
						// moment the server was configured.
						MEDE_PUBLISH_TERM_INDEX_FIRSTTIME = Calendar.getInstance();
						MEDE_PUBLISH_TERM_INDEX_FIRSTTIME.set(Calendar.HOUR_OF_DAY,hour);
						MEDE_PUBLISH_TERM_INDEX_FIRSTTIME.set(Calendar.MINUTE,minute);
					}
					else 
					{
						debugOut("Encountered bad data for MedeBackgroundTermIndexingFirstTime");
					}					
				}
				
			}	
			catch (NumberFormatException nfexc) {	
				debugOut("Encountered bad data for Mede Background Term Indexing properties");
			} 		
		}
        
		if (properties.getProperty("DisablePresentationExportForVC") != null) {
			String disableExportForVC = properties.getProperty("DisablePresentationExportForVC");
	        // DISABLE_EXPORT_FOR_VC is static, so with several servers the last one constructed
	        // decides it for all of them.
	        DISABLE_EXPORT_FOR_VC = (disableExportForVC.equals("1"));
		}
        
		if (properties.getProperty("SearchQueryLogFilename") != null) {
            searchQueryLogFilename = properties.getProperty("SearchQueryLogFilename");
        }

		if (properties.getProperty("ExportLogFilename") != null) {
			xmlExportLogFilename = properties.getProperty("ExportLogFilename");
		}

		if (properties.getProperty("PresFilePath") != null) {
			presFilePath = properties.getProperty("PresFilePath");
		}

		if (properties.getProperty("MVIFilePath") != null) {
			mviFilePath = properties.getProperty("MVIFilePath");
		}

		if (properties.getProperty("LinkFilePath") != null) {
			linkFilePath = properties.getProperty("LinkFilePath");
		}

		if (properties.getProperty("ThemeFileURL") != null) {
			themeFileURL = properties.getProperty("ThemeFileURL");
		}

		if (properties.getProperty("ThemeFilePath") != null) {
			themeFilePath = properties.getProperty("ThemeFilePath");
		}
        
		browserRemoteLaunchURL = properties.getProperty("BrowserRemoteLaunchURL",browserRemoteLaunchURL);
        
		jvaRemoteLaunchURL = properties.getProperty("JVARemoteLaunchURL",jvaRemoteLaunchURL);
		
		if (properties.getProperty("LicenseFilePath") != null) {
			// licenseFilePath is static too; every server in the process shares whichever value
			// was set last.
			licenseFilePath = properties.getProperty("LicenseFilePath");
		}
		
        if (properties.getProperty("UseDistinctKeyword") != null) {
            String distinct = properties.getProperty("UseDistinctKeyword");
            USE_DISTINCT_KEYWORD = distinct.equals("1");
        }


		if (properties.getProperty("BoundServerHostname") != null) {
            BOUND_SERVER_HOSTNAME = properties.getProperty("BoundServerHostname");
        }

		if (properties.getProperty("UseUniqueListCache") != null) {
			String useCache = properties.getProperty("UseUniqueListCache");
			USE_UNIQUELIST_CACHE = useCache.equals("1");
		}

		if (properties.getProperty("CaseInsensitiveComparison") != null) {
			String ignoreCase = properties.getProperty("CaseInsensitiveComparison");
			CASE_INSENSITIVE_COMPARISON = ignoreCase.equals("1");
		}

		if (properties.getProperty("UseSqlCountToCheckThreshold") != null) {
			String sqlCount = properties.getProperty("UseSqlCountToCheckThreshold");
			USE_SQL_COUNT_FOR_THRESHOLD = sqlCount.equals("1");
		}

		if (properties.getProperty("UseDistinctInCount") != null) {
			String distinct = properties.getProperty("UseDistinctInCount");
			USE_DISTINCT_IN_COUNT = distinct.equals("1");
		}

        FUZZY_HELP_FILE = properties.getProperty("FuzzyDateHelpFile", FUZZY_HELP_FILE);
        
        String msAccessMode = properties.getProperty("MSAccessMode");
        // Off unless the property is present and exactly "1".
        MS_ACCESS_MODE = (msAccessMode != null) && msAccessMode.equals("1");
        try {
        	// The current value is the default string, so a missing key keeps 0, and any parse
        	// failure resets it to 0.
        	DATABASE_QUERY_MODE = Integer.parseInt(properties.getProperty("DatabaseQueryMode", "" + DATABASE_QUERY_MODE));
        }
        catch (Exception exc) {
        	DATABASE_QUERY_MODE = 0;
        }
        if (properties.getProperty("GlobalEscapeDelimiter") != null) {
        	DATABASE_GLOBALESCAPEDELIMITER = properties.getProperty("GlobalEscapeDelimiter");
        }
        if (properties.getProperty("UnicodeFieldPrefix") != null) {
        	DATABASE_UNICODEFIELDPREFIX = properties.getProperty("UnicodeFieldPrefix");
        }
        String lowerCaseCommand = properties.getProperty("UseLowerCaseCommand");
        if (lowerCaseCommand != null) {
        	USE_LOWER_CASE_COMMAND = lowerCaseCommand.equals("1");
        }
        debugOut("USE_LOWER_CASE_COMMAND: " + USE_LOWER_CASE_COMMAND);
        String lowerCaseCommandOnSearchValue = properties.getProperty("UseLowerCaseCommandOnSearchValue");
        if (lowerCaseCommandOnSearchValue != null) {
        	USE_LOWER_CASE_COMMAND_ON_SEARCH_VALUE = lowerCaseCommandOnSearchValue.equals("1");
        }
        debugOut("USE_LOWER_CASE_COMMAND_ON_SEARCH_VALUE: " + USE_LOWER_CASE_COMMAND_ON_SEARCH_VALUE);

		if (properties.getProperty("UseValueFromSubQuery") != null) {
			String useValueFromSubQuery = properties.getProperty("UseValueFromSubQuery");
			USE_VALUE_FROM_SUB_QUERY = useValueFromSubQuery.equals("1");
		}

		if (properties.getProperty("UseIntersectInKeyword") != null) {
			String useIntersectInKeyword = properties.getProperty("UseIntersectInKeyword");
			USE_INTERSECT_IN_KEYWORD = useIntersectInKeyword.equals("1");
		}

        String ucbDB = properties.getProperty("UCBDatabase");
        UCB_DB = (ucbDB != null) && ucbDB.equals("1");
        MIP_PROPS_FILE = properties.getProperty("MipPropsFile", DEFAULT_MIP_PROPS_FILE);
        // The table names file is only configured for UCB databases.
        if (UCB_DB) {
        	UCB_TABLE_NAMES_FILE = properties.getProperty("UcbTableNames", DEFAULT_UCB_TABLE_NAMES_FILE);
        }

        CHAR_WILDCARD = properties.getProperty("CharacterWildcard", CHAR_WILDCARD);
		STRING_WILDCARD = properties.getProperty("StringWildcard", STRING_WILDCARD);
		LEFT_ESCAPE_DELIM = properties.getProperty("LeftEscapeDelimiter", LEFT_ESCAPE_DELIM);
		RIGHT_ESCAPE_DELIM = properties.getProperty("RightEscapeDelimiter", RIGHT_ESCAPE_DELIM);

		// Mappings are kept only if any were found; null tells the backend parameters there are
		// none.
		DIACRITIC_MAPPINGS = new DiacriticMappings();
		if (DIACRITIC_MAPPINGS.hasMappings()) {
			debugOut("DiacriticMappings found.");
		} else {
			debugOut("No DiacriticMappings found.");
			DIACRITIC_MAPPINGS = null;
		}
        
		// get the debug mode.
        try {
            // Read again here so each server's file can override the level taken from the main
            // file.
            int debugLevel = Integer.parseInt(properties.getProperty("DebugLevel"));
            Debug.setDebugLevel(debugLevel);
        }
        catch (NumberFormatException nfexc) {
        }

        // get the port number.
        try {
            // Falls back to the current port, so an invalid value keeps 2845 or whatever was
            // already set.
            listenPortNumber = Integer.parseInt(properties.getProperty("PortNumber", "" + listenPortNumber));
        }
        catch (NumberFormatException nfexc) {
        }

        // get the TCP Backlog.
        try {
            tcpBacklog = Integer.parseInt(properties.getProperty("TCPBacklog", "" + tcpBacklog));
        }
        catch (NumberFormatException nfexc) {
        }

        // media info table name, if set
        if (properties.getProperty("MediaInfoTableName") != null) {
            MEDIA_INFO_TABLE_NAME = properties.getProperty("MediaInfoTableName");
        }

        // determine maximum collection sort size
        try {
            ALLOW_COLLECTION_SORT_MAX = Integer.parseInt(properties.getProperty("AllowCollectionSortMax"));
        }
        catch (Exception exc) {
        }

		try {
			DYNAMIC_DIST_BUCKET_SIZE = Integer.parseInt(properties.getProperty("DynamicThumbnailDistributionBucketSize"));
		}
		catch (Exception exc) {
		}

		/*--------------------------------------------------------------------------------
		 *  check for command line arguments to override the properties in the ini file
		 *--------------------------------------------------------------------------------*/
		gatherCommandLine(args);

		// Read after the command line, so no argument can change media security.
		MEDIA_SECURITY_ENABLED = properties.getBooleanProperty("MediaSecurityEnabled", false);
		debugOut("MEDIA_SECURITY_ENABLED: "+MEDIA_SECURITY_ENABLED);

		if(MEDIA_SECURITY_ENABLED)
		{
			// The handler exists only when security is enabled; isMediaSecurityTicketlessMode
			// depends on that pairing.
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

		if(properties.getProperty("FileMenuHelp")!=null)
			fileMenuHelp = properties.getProperty("FileMenuHelp");
		if(properties.getProperty("EditMenuHelp")!=null)
			editMenuHelp = properties.getProperty("EditMenuHelp");
		if(properties.getProperty("WindowMenuHelp")!=null)
			windowMenuHelp = properties.getProperty("WindowMenuHelp");
		if(properties.getProperty("HelpMenuHelp")!=null)
			helpMenuHelp = properties.getProperty("HelpMenuHelp");
		if(properties.getProperty("InscribeHelp")!=null)
			inscribeHelp = properties.getProperty("InscribeHelp");
		if(properties.getProperty("SearchViewHelp")!=null)
			searchViewHelp = properties.getProperty("SearchViewHelp");
		if(properties.getProperty("EditorViewHelp")!=null)
			editorViewHelp = properties.getProperty("EditorViewHelp");
		if(properties.getProperty("ThumbnailViewHelp")!=null)
			thumbnailViewHelp = properties.getProperty("ThumbnailViewHelp");
		if(properties.getProperty("TableViewHelp")!=null)
			tableViewHelp = properties.getProperty("TableViewHelp");
		if(properties.getProperty("PreferencesViewHelp")!=null)
			prefsViewHelp = properties.getProperty("PreferencesViewHelp");
		if(properties.getProperty("EntityMediaMapHelp")!=null)
			entityMediaMapHelp = properties.getProperty("EntityMediaMapHelp");
		if (properties.getProperty("SearchReplaceHelp") != null)
			searchReplaceHelp = properties.getProperty("SearchReplaceHelp");
		if(properties.getProperty("InboxHelp")!=null)
			inboxHelp = properties.getProperty("InboxHelp");
		if(properties.getProperty("FuzzyDateHelp")!=null)
			fuzzyDateHelp = properties.getProperty("FuzzyDateHelp");

		// The keys here are the property names, so a caller looks up a help page by the same name
		// used in the configuration file.
		helpFileNames.put("FileMenuHelp", fileMenuHelp);
		helpFileNames.put("EditMenuHelp", editMenuHelp);
		helpFileNames.put("InscribeHelp", inscribeHelp);
		helpFileNames.put("WindowMenuHelp", windowMenuHelp);
		helpFileNames.put("HelpMenuHelp",helpMenuHelp);
		helpFileNames.put("SearchViewHelp", searchViewHelp);
		helpFileNames.put("EditorViewHelp", editorViewHelp);
		helpFileNames.put("ThumbnailViewHelp", thumbnailViewHelp);
		helpFileNames.put("TableViewHelp", tableViewHelp);
		helpFileNames.put("PreferencesViewHelp", prefsViewHelp);
		helpFileNames.put("EntityMediaMapHelp", entityMediaMapHelp);
		helpFileNames.put("SearchReplaceHelp", searchReplaceHelp);
		helpFileNames.put("InboxHelp",inboxHelp);
		helpFileNames.put("FuzzyDateHelp",fuzzyDateHelp);

		// report back the settings
		debugOut("MEDE_PUBLISH_CHANGES_INTERVAL: " + MEDE_PUBLISH_CHANGES_INTERVAL + "ms");
		debugOut("MEDE_GATHER_INFO_INTERVAL: " + MEDE_GATHER_INFO_INTERVAL + "ms");
		debugOut("MEDE_PUBLISH_CHANGES_BLOCK_MODE: " + MEDE_PUBLISH_CHANGES_BLOCK_MODE);
		debugOut("MEDE_PUBLISH_CHANGES_BATCH_SIZE: " + MEDE_PUBLISH_CHANGES_BATCH_SIZE);
		debugOut("MEDE_PUBLISH_TERM_INDEX_MODE: " + MEDE_PUBLISH_TERM_INDEX_MODE);
		debugOut("MEDE_PUBLISH_TERM_INDEX_INTERVAL: " + MEDE_PUBLISH_TERM_INDEX_INTERVAL);
		debugOut("MEDE_PUBLISH_TERM_INDEX_FIRSTTIME: " + (MEDE_PUBLISH_TERM_INDEX_FIRSTTIME!=null?MEDE_PUBLISH_TERM_INDEX_FIRSTTIME.toString():"none"));
		debugOut("DISABLE_EXPORT_FOR_VC: " + DISABLE_EXPORT_FOR_VC);
		debugOut("CHAR_WILDCARD: " + CHAR_WILDCARD);
		debugOut("STRING_WILDCARD: " + STRING_WILDCARD);
		debugOut("LEFT_ESCAPE_DELIM: " + LEFT_ESCAPE_DELIM);
		debugOut("RIGHT_ESCAPE_DELIM: " + RIGHT_ESCAPE_DELIM);
	}


    /**
     * Start the Server.
     */
    public void run() {

        InsightBackendConnector ig;

        try {  // this try block catches IOExceptions

            // start the User Server.
            if (!userConnectString.equals("")) {
                // A non-empty user connect string starts the user server in the shared thread
                // group before the listener opens.
                servingUsers = true;
                debugOut("Starting user server (IUS).");
                InsightUserServer ius = new InsightUserServer(userConnectString, THREAD_GROUP, false);
                ius.start();
            }

            if (serverName.length() > 0) {
                System.out.println("ISS: Server name: " + serverName + " (" + serverShortName + ")");
            }

            debugOut("Listening to port " + listenPortNumber + ".");
            debugOut("TCP_BACKLOG: (" + tcpBacklog + ")");

            listener = null;
            Socket connectedSocket = null;
            InetAddress client = null;
            InsightSmartServicer is = null;

			InetAddress inetAddress = null;

			//try to bind to BOUND_SERVER_HOSTNAME (if it has been set)
			// if the host is not found, then do not bind to any
			if (InsightUtilities.isNonEmpty(BOUND_SERVER_HOSTNAME))
			{
				debugOut("Attempting to bind to server hostname: "+BOUND_SERVER_HOSTNAME);
				try
				{
					inetAddress = InetAddress.getByName(BOUND_SERVER_HOSTNAME);
				}catch (Exception e)
				{
					debugOut("Failed to bind to server hostname: "+BOUND_SERVER_HOSTNAME);
					inetAddress = null;
				}
			}

			if (inetAddress != null)
			{
				// The listening socket is opened before any database work, so a busy port ends run
				// through the IOException handler below.
				listener = new ServerSocket(listenPortNumber, tcpBacklog, inetAddress);
			}else
			{
				listener = new ServerSocket(listenPortNumber, tcpBacklog);
			}

			//determine database version
			ig = new InsightBackendConnector(getBackendParameters(true));
			presFileManager = new PresentationFileManager(presFilePath);
			mviFileManager = new MultiviewImageFileManager(mviFilePath);
			linkFileManager = new LinkFileManager(linkFilePath);
			themeFileManager = new ThemeFileManager(themeFilePath, themeFileURL);
			// Installing pools adds their session limits into totalConnections, which decides
			// whether the server runs at all.
			installUserGroups(ig.getUserGroupConnectionPoolList(this), ig.getUserGroupList());
			String version = "0";
			DatabaseConnector dbconnectionTest = null;
			try
			{
				dbconnectionTest = DB_CONNECTOR_GENERATOR.getConnector(connectString);
				// A database with no IRVERSION row leaves version at "0" and stops the accept loop
				// from running.
				dbconnectionTest.setQuery("select version from IRVERSION");
				dbconnectionTest.runQuerySafe();
				if (dbconnectionTest.more())
				{
					version = dbconnectionTest.getStringField("Version");
					debugOut("Insight Collection Database Version: " + version);
				}
			}catch(Exception e)
			{
				System.err.println("Couldn't Connect to database" + e.getMessage());
				Debug.debugOutAlways("Exception in run():\n" + e.getMessage());
				keepGoing = false;
			} catch(Error e) {
                System.err.println("Couldn't Connect to database" + e.getMessage());
                Debug.debugOutAlways("Error in run():\n" + e.getMessage());
				keepGoing = false;
			} finally {
				// The test connector is closed on every path, including Errors such as a missing
				// driver class.
				if (dbconnectionTest!=null) dbconnectionTest.close();
			}

			if(version == "0")
			{
				System.err.println("Database is not configured correctly");
				keepGoing = false;
			}

            // With no sessions granted by any pool, the server sets nothing else up and run
            // returns.
            if (totalConnections > 0) {
                // Must come before the connector choice just below, which depends on DB_VERSION.
                setDbVersion(ig);  // needs to be run early on (used to pick the backend below)
                MIP_PROPS = getProperties(MIP_PROPS_FILE);

                // Trinity is chosen before UCB here, while getBackendConnector checks UCB first;
                // the two orders differ when both apply.
                if (DB_VERSION >= TrinityConnector.TRINITY_VERSION) {
                    ig = new TrinityConnector(getBackendParameters());
                }
				else if (UCB_DB) {
                    UCB_TABLE_NAMES = getProperties(UCB_TABLE_NAMES_FILE);
                    ig = new UcbSupportConnector(getBackendParameters(), MIP_PROPS, UCB_TABLE_NAMES);
                }

				COLLECTION_LOCALE = ig.getCollectionLanguage();
                debugOut("Using backend: " + ig.getImplementationName() + ", version " + ig.getVersionId() + ".");

                OBJECTS_EDITABLE = ig.canEditObjects();
                if (OBJECTS_EDITABLE) {
                    debugOut("Server supports client-side object editing.");
                    debugOut("Retrieving primary objects table name and key from file: InsightTrinityIndexer.dat.");
                    // Object table settings come from InsightTrinityIndexer.dat; if that file
                    // cannot be read the defaults "Objects" and "ObjectID" stay.
                    setPrimaryObjectsNameAndKey();
                }
                else {
                    debugOut("Server does not support client-side object editing.");
                }

				// Link data is cleared at startup, while the link inventory tracker starts empty,
				// so the two agree.
				ig.removeAllLinkData();

                FUZZY_DATES = ig.getFuzzyDateSupport();
                if (FUZZY_DATES) {
                    debugOut("Server db formatted for Fuzzy Date support.");
                    debugOut("Server reading Fuzzy Date help message.");
                    FUZZY_DATE_HELP_TEXT = readTextFromFile(FUZZY_HELP_FILE);
					// An empty or unreadable help file falls back to the default message.
					if(FUZZY_DATE_HELP_TEXT.length()<1) FUZZY_DATE_HELP_TEXT = DEFAULT_FUZZY_HELP_MESSAGE;
                }
                else {
                    debugOut("Server does not Fuzzy Dates.");
                }

                if (UCB_DB) {
                    UcbSupportConnector ucbConnector = new UcbSupportConnector(getBackendParameters(),
                                                                                MIP_PROPS, UCB_TABLE_NAMES);

					if(UCB_DB) {debugOut("Server db is a UCB database.");}
					LEXICON_TREES = UCB_DB && ucbConnector.getLexiconTreeSupport();

					if (LEXICON_TREES) {debugOut("Server supporting MIP lexicon trees.");}
					else debugOut("Server does not support MIP lexicon trees.");

					if (UCB_DB) {
						JTIPS = true;
					}
					else {
						JTIPS = ucbConnector.getJTIPSupport();
					}
					if (JTIPS) {debugOut("Server supporting JTIP image files.");}
					else debugOut("Server does not support JTIP image files.");
				}
				else
				{
                	debugOut("Server db is not a UCB database.");
                }

				//set the last references to the backend parameters and the backend connector
				getBackendParameters(true);

				// The publisher must exist before processPartiallyCommittedTerms below runs.
				setMedeEnabled(ig);
                setUniqueCollectionIDs(ig);
                debugOut("querying personal collection server mode");
				PERSONAL_COLLECTIONS_ENABLED = ((TrinityConnector)ig).isPersonalCollectionServer();
				// A personal collection server needs the personal collection license; any other
				// server needs the collection manager license.
				licenseManager = new InsightLicenseManager(licenseFilePath);
                if (PERSONAL_COLLECTIONS_ENABLED) {
					LICENSED_PERSONAL_COLLECTION_MANAGER = licenseManager.checkPersonalCollectionManagerLicense();
				}
                else{
				LICENSED_COLLECTION_MANAGER = licenseManager.checkCollectionManagerLicense();
				}

                if (!LICENSED_PERSONAL_COLLECTION_MANAGER && !LICENSED_COLLECTION_MANAGER){
                    Debug.debugOutAlways("No valid license found, please contact Example Software for a new license key.");
                    // Without either license the process ends with status 0.
                    System.exit(0);
                }

				LICENSED_NAMED_USER_MODE = licenseManager.isLicensedUserMode();
				if (LICENSED_NAMED_USER_MODE) {
					licenseManager.initializeLicenseNamedUserList();
				}

				// May end the process if the media count is at or above the hard limit.
				initializeCollectionMediaCount((TrinityConnector)ig);

				debugOut("Loading Service Components ...");
				// Any component failing its checks ends the process before an FSM is built.
				if (!loadServiceComponents()) {
					Debug.debugOutAlways("Failed to load all available Service Components.  Exiting.");
					System.exit(0);
				}

                debugOut("Creating FSM.");
                // A null collection ID builds an FSM for every collection found by
                // setUniqueCollectionIDs.
                assembleFSM(null, ig); /* Initial FSM Assemble */

				// Thumbnail caches are built only after every FSM exists, because each build reads
				// its collection's FSM.
				Iterator fsmIt = fieldStandardsManagers.values().iterator();
				while (fsmIt.hasNext()) {
					FieldStandardsManager fsm = (FieldStandardsManager) fsmIt.next();
					assembleDefaultThumbnailQueries(fsm.getUniqueCollectionID()); /* add cache for each colletion */
				}

				if (ig instanceof TrinityConnector) {
					debugOut("Clearing search results.");
					((TrinityConnector)ig).clearAllSearchResults();
				}

				if (MEDE_PUBLISHER != null) MEDE_PUBLISHER.processPartiallyCommittedTerms();

                if (keepGoing){
                    Debug.debugOutAlways("Accepting connection.");
                }
                // keepGoing may already be false from the database checks above, in which case no
                // connection is accepted.
                while (keepGoing) {
                    debugOut("Accepting connection.");
                    // Blocks until a client connects; each connection gets its own servicer thread
                    // in the shared thread group.
                    connectedSocket = listener.accept();
                    client = connectedSocket.getInetAddress();
                    debugOut("Connection received at " + new Date() + ".", Debug.LOW);
                    debugOut("Servicing connection from " + client.getHostAddress() + ".",
                             Debug.LOW);
                    // A failure to create or start one servicer is logged and the loop goes on to
                    // the next connection.
                    try {  // this try block catches everything but IOExceptions

                        is = new InsightSmartServicer(connectedSocket, this);
                        Thread st = new Thread(THREAD_GROUP, is);

                        try {
                            st.setName("InsightSmartServicer");
                        }
                        catch (Exception exc) {
                            // already destroyed thread.  Nothing to be done.
                        }

                        debugOut("Starting servicer thread.");
                        st.start();

                    } catch (Exception e){
                        debugOut("Exception while servicing: " + e);
                    }

                }  // end of while loop

            }// end of 'if totalConnections > 0'
            else {
                debugOut("Cannot run with 0 total sessions; shutting down.");
            }

        }
        catch (IOException e) {
            // Also reached when the port is taken; the thread counter is told it is no longer
            // needed.
            debugOut("IOException on listener open.");
            debugOut("Server port cannot be opened.  Terminating.");
            if (THREAD_COUNTER != null) {
                THREAD_COUNTER.setStillNeeded(false);
            }
        }
    }


	/**
	 * Adds the collection ID once, then rebuilds its FSM and default thumbnail queries, in that
	 * order, since the queries read the FSM.
	 */
	void updateUniqueCollection(Integer uniqueCollectionID) {
		if (!uniqueCollectionIDs.contains(uniqueCollectionID)) {
			uniqueCollectionIDs.add(uniqueCollectionID);
		}
		assembleFSM(uniqueCollectionID, getBackendConnector());
		assembleDefaultThumbnailQueries(uniqueCollectionID);
	}


    /**
	 * Reads the connection limit key. And determines the number of concurrent
	 * connections allowed.
	 */

	private final void gatherConnectionLimit() {

		// The license number must be 23 characters, four 5-digit blocks split by single
		// characters, for example 12345-67890-12345-67890.
		if ((licenseNumber == null) || (licenseNumber.length() != 23)){
			incorrectLicenseFormat();
		} else {


			try {
				// Non-digit text in any block throws NumberFormatException and is reported as a
				// bad format.
				int firstBlock = Integer.parseInt(licenseNumber.substring(0,5));
				int secondBlock = Integer.parseInt((licenseNumber.substring(6,11)));
				int thirdBlock = Integer.parseInt((licenseNumber.substring(12,17)));
				int fourthBlock = Integer.parseInt((licenseNumber.substring(18,23)));
				// the password is derived from the four license number blocks
				char[] password = {(char)(65 + (firstBlock % 20)),
					   (char)(65 + (firstBlock % 12)),
					   (char)(65 + (firstBlock % 5)),
					   (char)(65 + (secondBlock % 16)),
					   (char)(65 + (secondBlock % 4)),
					   (char)(65 + (thirdBlock % 23)),
						 (char)(65 + (fourthBlock % 24)),
					   (char)(65 + (secondBlock % 19)),
					   (char)(65 + (fourthBlock % 6)),
					   (char)(75 + (thirdBlock % 6))};


				try {
					// Any failure reading the license database leaves the connection limit at 0.
					DatabaseConnector databaseConnector = DB_CONNECTOR_GENERATOR.getConnector(licenseConnect);
					databaseConnector.setUsername(DATABASE_UID);
					databaseConnector.setPassword(new String(password));
					databaseConnector.setQuery("SELECT * FROM Connections;");
					databaseConnector.runQuery();

					if (databaseConnector.more()) {
						connectionLimit = databaseConnector.getIntegerFieldByName("MaximumConnections");
					}
					else {
						// An empty Connections table also grants 0 connections.
						connectionLimit = 0;
					}

					databaseConnector.close();
				} catch (Exception exc) {
					debugOut("ISS: " + exc);
					connectionLimit = 0;
				}

			}
			catch (NumberFormatException nfexc){
				incorrectLicenseFormat();
			}

			debugOut("Granted " + connectionLimit + " concurrent connection" +
									 pluralize(connectionLimit) + ".");
		}
		return;
	}


    /**
     *  Inform users license format is bad
     */

    protected void incorrectLicenseFormat(){


    System.out.println("ISS: Incorrect license number format.  Use format 12345-67890-12345-67890.");
    System.out.println("ISS: Cannot run without license number; shutting down.");

  	}

	/**
	 * Installs the provide list of user groups in the list of user groups and
	 * connection pools. Also adds the connection pool limits to the total.
	 */
	protected void installUserGroups(Vector connectionPoolList, Vector userGroupList){

		// A null list from the backend installs nothing and leaves totalConnections as it was.
		if ((connectionPoolList == null) ||
			(userGroupList == null)){

			return;
		} else {

			// The given list becomes the server's user group vector itself, so it is also the
			// object sessions synchronize on.
			userGroups = userGroupList;

			for (int i = 0; i < connectionPoolList.size(); i++){
				UserGroupConnectionPool pool = (UserGroupConnectionPool)connectionPoolList.elementAt(i);
				pool.setTimeoutMinutes(timeoutMinutes);
				// Adds to the running total instead of resetting it, so calling this twice counts
				// the same pools twice.
				totalConnections += pool.getSessionLimit();
				debugOut("Connection pool " + pool.getPoolName()
										 + " granted " + pool.getSessionLimit() + " concurrent connection"
										 + pluralize(pool.getSessionLimit()) + ".");
				pool.setUserGroups(userGroups);
				connectionPools.addElement(pool);

			}

			for (int i=0; i<userGroups.size(); i++){
				UserGroup aUserGroup = (UserGroup)userGroups.elementAt(i);
				debugOut("User group " + aUserGroup.getGroupName()
					+ " reserving " + aUserGroup.getConnectionReserve() + " connection" + pluralize(aUserGroup.getConnectionReserve())
					+ ", accepting IPs in range:\n       " + aUserGroup.getValidIPs());
			}

			return;
		}

	}

	/**
	 * Must run after licenseManager is created in run.
	 */
	protected void initializeCollectionMediaCount(TrinityConnector backendConnector) {
		MAX_COLLECTION_MEDIA_COUNT_SOFT = licenseManager.getMaxMediaSoft();
		MAX_COLLECTION_MEDIA_COUNT_HARD = licenseManager.getMaxMediaHard();
		// A soft limit with no hard limit gets a hard limit 250 above it; a soft limit of 1000
		// gives 1250.
		if (MAX_COLLECTION_MEDIA_COUNT_SOFT > 0 && MAX_COLLECTION_MEDIA_COUNT_HARD <= 0) {
			MAX_COLLECTION_MEDIA_COUNT_HARD = MAX_COLLECTION_MEDIA_COUNT_SOFT + 250;
		}
		// A soft limit of 0 or less turns media count checks off entirely.
		if (MAX_COLLECTION_MEDIA_COUNT_SOFT > 0) { /* licensing is turned on */
			int currentCount = backendConnector.getCollectionMediaCount();
			System.out.println("Current media count: " + currentCount + " of " + MAX_COLLECTION_MEDIA_COUNT_SOFT);
			if (shouldWarnAboutMediaCount(currentCount)) {
				System.out.println("!!!!! WARNING !!!!! WARNING !!!!! WARNING !!!!!");
				if (currentCount <= MAX_COLLECTION_MEDIA_COUNT_SOFT) {
					System.out.println("The current media count (" + currentCount +
					 ") is near the maximum of " + MAX_COLLECTION_MEDIA_COUNT_SOFT);
				}
				else if (currentCount < MAX_COLLECTION_MEDIA_COUNT_HARD) {
					System.out.println("The current media count (" + currentCount +
					 ") exceeds the maximum of " + MAX_COLLECTION_MEDIA_COUNT_SOFT);
				}
				else {
					System.out.println("There are too many media in the collection.  Shutting down.");
					System.exit(0);
				}
			}
		}
	}

	/**
	 * Returns true if the user should be warned about the current media count and the maximum count.
	 */
	public boolean shouldWarnAboutMediaCount(int currentCount) {
		if (MAX_COLLECTION_MEDIA_COUNT_SOFT <= 0){
				return false;
		}
		// The threshold is 90 percent of the soft limit, rounded down; a soft limit of 1005 gives
		// 904.
		int warnLowerBound = new Double(new Integer(MAX_COLLECTION_MEDIA_COUNT_SOFT).doubleValue() * 0.9).intValue();
		return currentCount >= warnLowerBound;
	}


    /**
     * Reads the user groups from the database and compares then
     * with the existing user groups and connection pools.  New user
     * groups and connection pools are added to the existing
     * list.  Removed user groups and connection pools are also noted.
     * The remaining user groups and connection pools are also
     * checked for updated information.
     */

    public void updateUserGroupsAndPools(boolean immediate) {
        // Only check every [updateIntervalMillis] milliseconds.
        if (immediate || ((System.currentTimeMillis() - lastUserGroupUpdate) > updateIntervalMillis)) {

            Vector connectionPoolList;
            Vector userGroupList;
            InsightBackendConnector ig;

            debugOut("Updating user groups and connection pools.");

            ig = getBackendConnector();

            connectionPoolList = ig.getUserGroupConnectionPoolList(this);
            userGroupList = ig.getUserGroupList();

            // New and changed groups are installed before old ones are removed, so a group moving
            // pools is re-registered in the final pass below.
            installNewUserGroups(connectionPoolList, userGroupList);
            removeOldUserGroups(connectionPoolList, userGroupList);

            // Assign the final list of user groups to the
            // connection pools.
            for (int i = 0; i < connectionPools.size(); i++) {
                UserGroupConnectionPool pool = (UserGroupConnectionPool)connectionPools.elementAt(i);
                pool.setUserGroups(userGroups);
                debugOut("Connection pool " + pool.getPoolName() +
                                         " granted " + pool.getSessionLimit() + " concurrent connection" +
                                         pluralize(pool.getSessionLimit()) + ".");
            }

            // Print out the user group list.
            for (int i = 0; i < userGroups.size(); i++) {
                UserGroup aUserGroup = (UserGroup)userGroups.elementAt(i);
                debugOut("User group " + aUserGroup.getGroupName() +
                                         " reserving " + aUserGroup.getConnectionReserve() + " connection" +
                                         pluralize(aUserGroup.getConnectionReserve()) +
                                         ", accepting IPs in range:\n       " + aUserGroup.getValidIPs());
            }

            // Update last update time.
            lastUserGroupUpdate = System.currentTimeMillis();
        }
        return;
    }


	/**
	 * Updates groups already known in place, so objects held by open sessions stay valid.
	 */
	private void installNewUserGroups(Vector connectionPoolList, Vector userGroupList){
		if ((connectionPoolList == null) ||
			(userGroupList == null)){
			return;
		} else {

			for (int i = 0; i < userGroupList.size(); i++){
				UserGroup newUG = (UserGroup)userGroupList.elementAt(i);
				UserGroup oldUG = getUserGroup(newUG.getGroupName(),
																			 newUG.getGroupCodeKey());

				if (oldUG == null){
					// User group not found; add new user group.
					userGroups.addElement(newUG);
					debugOut("Adding new user group " + newUG.getGroupName() + ".");
				} else {
					// Make sure the user group ID and profile ID are updated.
					oldUG.setGroupID(newUG.getGroupID());
					oldUG.setProfileID(newUG.getProfileID());

					// Copy new values from newUG to oldUG.
					oldUG.setConnectionReserve(newUG.getConnectionReserve());
					if (!oldUG.getValidIPs().equals(newUG.getValidIPs())){
						oldUG.setValidIPs(newUG.getValidIPs());
					}

					// Remove this user group from the old pool if the pool ID
					// is different.
					if ((oldUG.getPoolID() != newUG.getPoolID()) &&
						(oldUG.getConnectionPool() != null)){
						oldUG.getConnectionPool().removeUserGroup(oldUG);
					}

					// Copy the new pool ID from newUG to oldUG.  The connection
					// pool registration will occur during the following add
					// connection pool section.
					oldUG.setPoolID(newUG.getPoolID());
				}

			}

			// Add/update any new connection pools.
			for (int i = 0; i < connectionPoolList.size(); i++){
				UserGroupConnectionPool newPool = (UserGroupConnectionPool)connectionPoolList.elementAt(i);
				UserGroupConnectionPool oldPool = getConnectionPool(newPool.getPoolID());
				if (oldPool == null){
					// New pool; add it.
					newPool.setTimeoutMinutes(timeoutMinutes);
					totalConnections += newPool.getSessionLimit();
					debugOut("Adding new connection pool " + newPool.getPoolName()
											 + ".  Granted " + newPool.getSessionLimit() + " concurrent connection"
											 + pluralize(newPool.getSessionLimit()) + ".");
					connectionPools.addElement(newPool);
				} else {
					// Old pool; update it.
					oldPool.setPoolName(newPool.getPoolName());
					// An existing pool changes the total by the difference in limits; going from
					// 10 to 15 adds 5.
					totalConnections += (newPool.getSessionLimit() - oldPool.getSessionLimit());
					oldPool.setSessionLimit(newPool.getSessionLimit());
				}
			}

			return;
		}
	}

	private void removeOldUserGroups(Vector connectionPoolList, Vector userGroupList){
		if ((connectionPoolList == null) ||
			(userGroupList == null)){
			return;
		} else {
			// Find old user groups that have been removed from the SQL tables,
			// i.e. they aren't in the second parameter userGroupList
			UserGroup[] ugArray = new UserGroup[userGroups.size()];
			userGroups.copyInto(ugArray);

			for (int i = 0; i < ugArray.length; i++){
				// Whether a group is still present depends on the equals method of UserGroup.
				if (!(userGroupList.contains(ugArray[i]))){
					// Unregister the user group from any pool to which it is
					// currently assigned.
					if (ugArray[i].getConnectionPool() != null){
						ugArray[i].getConnectionPool().removeUserGroup(ugArray[i]);
					}
					userGroups.removeElement(ugArray[i]);
					debugOut("Removed user group " + ugArray[i].getGroupName() + ".");
				}
			}

			// Find old connection pools that were removed from SQL tables.
			UserGroupConnectionPool[] pools = new UserGroupConnectionPool[connectionPools.size()];
			connectionPools.copyInto(pools);
			for (int i = 0; i < pools.length; i++){
				// A pool dropped from the backend stays while any user group still belongs to it,
				// and keeps its sessions counted.
				if (!(connectionPoolList.contains(pools[i])) &&
					(pools[i].getUserGroupCount() == 0)){
					totalConnections -= pools[i].getSessionLimit();
					connectionPools.removeElement(pools[i]);
					debugOut("Removed connection pool " + pools[i].getPoolName() + ".");
				}
			}

			return;
		}
	}


    /**
     * Checks every connection pool for timed out sessions.
     */

    public void checkForTimeouts() {

        UserGroupConnectionPool pool;
        Enumeration en;

        // Only pools installed at the time of the call are checked.
        en = connectionPools.elements();
        while (en.hasMoreElements()) {
            pool = (UserGroupConnectionPool)en.nextElement();
            pool.checkForTimeouts();
        }

        return;
    }


    /**
     * Gets a new UserGroupKey based on the given group name and
     * group code key parameters.
     */

    public UserGroupKey getKey(String groupName, String groupCodeKey) {
        return new UserGroupKey(groupName, groupCodeKey);
    }


    public Vector getUserGroups() {
        return userGroups;
    }


    /**
     * Returns the connection pool with the given ID, or null if none matches.
     */

    public UserGroupConnectionPool getConnectionPool(int poolID) {

        UserGroupConnectionPool pool = null;

        // The loop does not stop at a match, so with duplicate IDs the last pool wins.
        for (int i = 0; i < connectionPools.size(); i++) {
            if (poolID == ((UserGroupConnectionPool)connectionPools.elementAt(i)).getPoolID()) {
                pool = (UserGroupConnectionPool)connectionPools.elementAt(i);
            }
        }

        return pool;
    }


    /**
     * Searches for the desired user group based on the group name
     * and group code key.  Returns null if the desired user group
     * cannot be located.
     */

    public UserGroup getUserGroup(String groupName, String groupCodeKey) {

        UserGroupKey key;
        UserGroup userGroup = null;

        // Either value null returns null without searching.
        if ((groupName != null) && (groupCodeKey != null)) {
            key = getKey(groupName, groupCodeKey);
            // Finds a group by comparing the key object with the stored groups, so this depends on
            // how their equals methods treat each other.
            int index = userGroups.indexOf(key);

            if (index > -1) {
                userGroup = (UserGroup)userGroups.elementAt(index);
            }
        }



        return userGroup;
    }


    /**
     * Searches for the desired user group connection based on the group
     * name, group code key, and IP address.  If the user group connection is
     * found, it is returned.  If the connection is not found, null is returned.
     * The connections are located in the pool that handles the user group.
     */

    public UserGroupConnection getUserGroupConnection(String groupName,
            String groupCodeKey, String clientIP, String clientLocalIP) {
        return getUserGroupConnection(groupName, groupCodeKey, clientIP, clientLocalIP, false);
    }


    /**
     * Searches for the desired user group connection based on the group
     * name, group code key, and IP address.  If the user group connection is
     * found, it is returned.  If the connection is not found, null is returned.
     * The connections are located in the pool that handles the user group.
     * If the resumeSession boolean is true and a user group with the matching
     * name and key is found, a new connection is attempted if none was found.
     * If the user group does not currently have a connection available, null
     * is returned.
     */

    public UserGroupConnection getUserGroupConnection(String groupName,
            String groupCodeKey, String clientIP, String clientLocalIP,
            boolean resumeSession) {
        return getUserGroupConnection(groupName, groupCodeKey, clientIP, clientLocalIP,
                                        resumeSession, null, null, null, null, null);
    }


    /**
     * Searches for the desired user group connection based on the group
     * name, group code key, and IP address.  If the user group connection is
     * found, it is returned.  If the connection is not found, null is returned.
     * The connections are located in the pool that handles the user group.
     * If the resumeSession boolean is true and a user group with the matching
     * name and key is found, a new connection is attempted if none was found.
     * If the user group does not currently have a connection available, null
     * is returned.
     */

    public UserGroupConnection getUserGroupConnection(String groupName,
            String groupCodeKey, String clientIP, String clientLocalIP,
            boolean resumeSession, String hostIPAddress, String username,
			String institutionID, String collectionID, String vcID) {

        UserGroup userGroup;
        UserGroupConnectionPool pool;
        UserGroupConnection ugc = null;
        boolean sessionApproved = false;
        boolean reservedConnection = false;

        // Locking the user group vector makes lookup and session creation one step against
        // refreshes and other logins.
        synchronized (getUserGroups()) {
            userGroup = getUserGroup(groupName, groupCodeKey);

            if (userGroup == null) {
                debugOut("User group not found for [" + groupName + ":" + groupCodeKey + "].");
            }
            else {
                pool = userGroup.getConnectionPool();
                if (pool == null) {
                    debugOut("Connection pool undefined (connection pool ID: " +
                              userGroup.getPoolID() + ").");
                }
                else {
                    ugc = pool.getSession(clientIP, clientLocalIP, userGroup);
                    if (ugc == null) {
                        debugOut("User group session not found for [" + clientIP +
                                  ":" + clientLocalIP + "] of user group [" +
                                  groupName + ":" + groupCodeKey + "]");

                        if (resumeSession) {
                            // A client outside the group's IP range is refused before any pool
                            // capacity is used.
                            if (userGroup.isIPAddressInRange(clientIP)) {
                                debugOut("Attempting to start session in user group: [" + pool.getPoolName() + ":" +
                                        userGroup.getGroupName() + "].");
                                debugOut("Client IP address: " + clientIP + ":" + clientLocalIP);

                                sessionApproved = false;
                                reservedConnection = false;
                                // A reserved slot is tried first, only for groups with a reserve;
                                // a communal slot is used otherwise.
                                if (userGroup.getConnectionReserve() > 0 &&
                                    pool.areReservedSessionsAvailable(userGroup)) {
                                    sessionApproved = true;
                                    reservedConnection = true;
                                }
                                else if (pool.areCommunalSessionsAvailable()) {
                                    sessionApproved = true;
                                }

                                if (sessionApproved) {
                                    // A null result here means a session for this client already
                                    // exists, which is logged as a failed login.
                                    ugc = pool.addNewSession(clientIP, clientLocalIP,
                                                            userGroup, reservedConnection);
                                    if (ugc != null) {
                                        debugOut("Session start successful.");
                                        if (reservedConnection) {
                                            debugOut("Client " + clientIP + ":" + clientLocalIP +
                                                    " starting reserved session in [" + pool.getPoolName() + ":" +
                                                    userGroup.getGroupName() + "] (" +
                                                    pool.getFilledReserveCount(userGroup) + " reserved session" +
                                                    pluralize(pool.getFilledReserveCount(userGroup)) + " and " +
                                                    pool.getSessionCount() + " total session" +
                                                    pluralize(pool.getSessionCount()) + " now used)");
                                            logAccess(null, hostIPAddress, clientIP, clientLocalIP,
                                                      username, userGroup.getGroupName(), institutionID, collectionID,
                                                      vcID, userGroup.getProfileID() + "", pool.getPoolName(),
                                                      pool.getSessionCount() + "", "reserved",
                                                      "login successful", "Starting reserved session");
                                        }
                                        else {
                                            debugOut("Client " + clientIP + ":" + clientLocalIP +
                                                    " starting communal session in [" + pool.getPoolName() + ":" +
                                                    userGroup.getGroupName() + "] (" + pool.getSessionCount() +
                                                    " total session" + pluralize(pool.getSessionCount()) + " now used)");
                                            logAccess(null, hostIPAddress, clientIP, clientLocalIP,
                                                      username, userGroup.getGroupName(), institutionID, collectionID,
                                                      vcID, userGroup.getProfileID() + "", pool.getPoolName(),
                                                      pool.getSessionCount() + "", "communal",
                                                      "login successful", "Starting communal session");
                                        }
                                    }
                                    else {
                                        debugOut("Unable to start session in [" + pool.getPoolName() + ":" +
                                                userGroup.getGroupName() + "].  A session has already been started for client " +
                                                clientIP + ":" + clientLocalIP + ".");
                                        logAccess(null, hostIPAddress, clientIP, clientLocalIP,
                                                  username, userGroup.getGroupName(), institutionID, collectionID,
                                                  vcID, userGroup.getProfileID() + "", pool.getPoolName(),
                                                  pool.getSessionCount() + "", "normal", "login failed",
                                                  "Unable to start session");
                                    }
                                }
                                else {
                                    debugOut("There are no available sessions for [" + pool.getPoolName() + ":" +
                                            userGroup.getGroupName() + "].");
                                    logAccess(null, hostIPAddress, clientIP, clientLocalIP,
                                              username, userGroup.getGroupName(), institutionID, collectionID,
                                              vcID, userGroup.getProfileID() + "", pool.getPoolName(),
                                              pool.getSessionCount() + "", "normal", "login failed",
                                              "No available sessions");
                                }
                            }
                            else {
                                debugOut("Client " + clientIP + " not in IP address range (" +
                                          userGroup.getValidIPs() + ").  Cannot start session.");
                                logAccess(null, hostIPAddress, clientIP, clientLocalIP,
                                          username, userGroup.getGroupName(), institutionID, collectionID,
                                          vcID, userGroup.getProfileID() + "", pool.getPoolName(),
                                          pool.getSessionCount() + "", "normal", "login failed",
                                          "Not in IP address range (" + userGroup.getValidIPs() + ")");
                            }
                        }
                    }
                }
            }
        }

        return ugc;
    }


    /**
     * Registers a new user group session.  The backend is queried for current
     * user group definitions and connection pool definitions before starting
     * the session.
     */

    public UserGroupSessionResults startSession(String groupName, String groupCodeKey,
                                                String clientIP, String clientLocalIP) {
        return startSession(groupName, groupCodeKey, clientIP, clientLocalIP, null);
    }


    /**
     * Registers a new user group session.  The backend is queried for current
     * user group definitions and connection pool definitions before starting
     * the session.
     */

    public UserGroupSessionResults startSession(String groupName, String groupCodeKey,
                                                String clientIP, String clientLocalIP,
                                                String username) {
        return startSession(groupName, groupCodeKey, clientIP,
                            clientLocalIP, username, null, null, null);
    }


    /**
     * Registers a new user group session.  The backend is queried for current
     * user group definitions and connection pool definitions before starting
     * the session.
     */

    public UserGroupSessionResults startSession(String groupName, String groupCodeKey,
                                                String clientIP, String clientLocalIP,
                                                String username, String collectionID,
												String institutionID, String VCID) {
        UserGroupConnection ugc;
        UserGroupSessionResults sessionResults;

        // Timeouts are cleared and groups refreshed under the same lock, so the lookup below sees
        // freed slots and current groups.
        synchronized (getUserGroups()) {
            // Update the user groups and connection pools from
            // the backend and check for timed out connections.
            checkForTimeouts();
            // Not immediate, so the backend is read at most once per update interval.
            updateUserGroupsAndPools(false);

            // See if there is a valid connection.
            ugc = getUserGroupConnection(groupName, groupCodeKey,
                                         clientIP, clientLocalIP, true, null,
                                         username, institutionID, collectionID, VCID);
            sessionResults = new UserGroupSessionResults();

            // If the connection started or already exists, return a true result;
            // return false result otherwise.
            if ((ugc != null) &&
                (ugc.getUserGroup() != null) &&
                (ugc.getUserGroup().getConnectionPool() != null)) {
                // Marks the session as active so it is not timed out straight after starting.
                ugc.heardFrom();
                sessionResults.sessionStarted = true;
                sessionResults.timeoutMinutes = ugc.getUserGroup().getConnectionPool().getTimeoutMinutes();
                sessionResults.sessionGroupName = ugc.getUserGroup().getGroupName();
                sessionResults.sessionCodeKey = ugc.getUserGroup().getGroupCodeKey();
                sessionResults.profileID = ugc.getUserGroup().getProfileID();
            }
        }

        return sessionResults;
    }


    /**
     * Removes the user group connection for the given IP address
     * from the appropriate pool.
     */

    public boolean endSession(String groupName, String groupCodeKey,
                              String clientIP, String clientLocalIP) {
        return endSession(groupName, groupCodeKey, clientIP, clientLocalIP, null);
    }


    /**
     * Removes the user group connection for the given IP address
     * from the appropriate pool.
     */

    public boolean endSession(String groupName, String groupCodeKey,
                              String clientIP, String clientLocalIP, String username) {
        return endSession(groupName, groupCodeKey, clientIP,
                          clientLocalIP, username, null, null, null);
    }


    /**
     * Removes the user group connection for the given IP address
     * from the appropriate pool.
     */

    public boolean endSession(String groupName, String groupCodeKey,
                              String clientIP, String clientLocalIP, String username,
							  String collectionID, String institutionID, String VCID) {
        UserGroup userGroup;
        UserGroupConnectionPool pool;
        boolean success = false;

        // Uses the same lock as session start, so a session cannot be ended while it is being
        // created.
        synchronized (getUserGroups()) {
            userGroup = getUserGroup(groupName, groupCodeKey);

            if (userGroup != null) {
                pool = userGroup.getConnectionPool();

                if (pool != null) {
                    success = pool.removeSession(clientIP, clientLocalIP, userGroup);

                    if (success) {
                        debugOut("Removed session for " + clientIP + ":" + clientLocalIP);
                        debugOut("Removed session from [" + pool.getPoolName() + ":" +
                                    userGroup.getGroupName() + "]");
                        logAccess(null, null, clientIP, clientLocalIP, username,
                                  userGroup.getGroupName(), institutionID, collectionID, VCID,
                                  userGroup.getProfileID() + "", pool.getPoolName(),
                                  pool.getSessionCount() + "", "normal", "logout", "Removed session");
                    }
                }
            }
        }

        return success;
    }


    /**
     * Updates the user group connection for the given IP address
     * so it is retained in the appropriate pool.
     */

    public void keepSessionAlive(String groupName, String groupCodeKey,
                              String clientIP, String clientLocalIP) {
        UserGroup userGroup;
        UserGroupConnectionPool pool;

        synchronized (getUserGroups()) {
            userGroup = getUserGroup(groupName, groupCodeKey);

            if (userGroup != null) {
                pool = userGroup.getConnectionPool();

                if (pool != null) {
                    pool.renewSession(clientIP, clientLocalIP, userGroup);
                }
            }
        }

        return;
    }


    public void logAccess(String collectionName, String hostIPAddress,
                          String extIPAddress, String intIPAddress, String username,
                          String userGroupName, String institutionID, String collectionID,
                          String vcID, String profileID, String connectionPoolName,
                          String connectionPoolSize, String sessionType, String status, String msg) {

        // No log file configured means access is not logged at all.
        if ((logFilename != null) && (logFilename.length() > 0)) {
            try {
                AccessLogger.logAccess(logFilename, collectionName,
                                       hostIPAddress, extIPAddress, intIPAddress, username, userGroupName,
                                       institutionID, collectionID, vcID, profileID,
                                       connectionPoolName, connectionPoolSize, sessionType, status, msg);
            }
            catch (Exception exc) {
                debugOut("Exception while constructing log string:\n" + InsightUtilities.getStackTrace(exc));
            }
            catch (Error err) {
                debugOut("Error while constructing log string:\n" + InsightUtilities.getStackTrace(err));
            }
        }
    }

    public int getDynamicDistributionBucketSize() {
        return DYNAMIC_DIST_BUCKET_SIZE;
    }

    public Locale getCollectionLocale() {
    	return COLLECTION_LOCALE;
    }

    public void setConnectString(String connect) {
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


    /**
     * Set the primary object table name and key field from InsightTrinityIndexer.dat.
     */
    public void setPrimaryObjectsNameAndKey() {
        // Properties keep their current values when the file or a key is missing.
        Properties props = getProperties("InsightTrinityIndexer.dat");
        if (props != null) {
            primaryObjectTable = props.getProperty("PrimaryObjectTable", primaryObjectTable);
            primaryObjectKey = props.getProperty("PrimaryObjectKey", primaryObjectKey);
        }
    }


	public FieldStandardsManager getFSM(Integer uniqueCollectionID) {
		return (FieldStandardsManager) fieldStandardsManagers.get(uniqueCollectionID);
	}

	public void setFSM(Integer uniqueCollectionID, FieldStandardsManager fsm) {
		fieldStandardsManagers.put(uniqueCollectionID, fsm);
	}

	public void assembleFSM(Integer uniqueCollectionID, InsightBackendConnector backend) {
		if (backend != null)
		{
			// A null ID means every collection in uniqueCollectionIDs; otherwise only the given
			// one is rebuilt.
			if (uniqueCollectionID == null) { /* Initial FSM Assemble */
				Iterator colIt = uniqueCollectionIDs.iterator();
				while (colIt.hasNext()) {
					Integer colID = (Integer) colIt.next();
					// The backend must be a TrinityConnector here.
					FieldStandardsManager fsm = ((TrinityConnector) backend).assembleFSM(colID, true);
					setFSM(colID, fsm);
				}
			}
			else { /* Add single Collection */
				FieldStandardsManager fsm = ((TrinityConnector) backend).assembleFSM(uniqueCollectionID, true);
				setFSM(uniqueCollectionID, fsm);
			}
		}
	}

	public FieldStandard getFieldStandardTemplate(String name) {
		// Returns the first template with the name across all collections; the iteration follows
		// the TreeMap's ID order.
		Iterator fsmIt = fieldStandardsManagers.values().iterator();
		while (fsmIt.hasNext()) {
			FieldStandardsManager fsm = (FieldStandardsManager) fsmIt.next();
			Iterator stdIt = fsm.getFieldStandards().iterator();
			while (stdIt.hasNext()) {
				FieldStandard std = (FieldStandard) stdIt.next();
				if (std.isTemplate() && std.getStandardName().equals(name)) return std;
			}
		}
		return null;
	}

	public void setUniqueCollectionIDs(InsightBackendConnector backend) {
		if (backend != null) {
			List colIDs = backend.getUniqueCollectionIDs();
			// A null list from the backend keeps the current IDs.
			if (colIDs != null) uniqueCollectionIDs = colIDs;
		}
	}

	public List getUniqueCollectionIDs() {
		return uniqueCollectionIDs;
	}

	/**
	 * Test-and-set: returns true only to the caller that changed the flag from false to true;
	 * others get false and must not rebuild.
	 */
	public boolean getServerRebuildLock() {
		boolean lockObtained = false;
		synchronized (isServerRebuildingLock) {
			if (!isServerRebuildingLock.getValue()) {
				isServerRebuildingLock.setValue(true);
				lockObtained = true;
			}
		}
		return lockObtained;
	}

	/**
	 * Releasing when not held is allowed and does nothing.
	 */
	public void releaseServerRebuildLock() {
		synchronized (isServerRebuildingLock) {
			if (isServerRebuildingLock.getValue()) {
				isServerRebuildingLock.setValue(false);
			}
		}
	}

	/**
	 * Create the MEDE_PUBLISHER if not already created and DB is MEDE-enabled.
	 */
	public void setMedeEnabled() {
		setMedeEnabled(getBackendConnector());
	}

	/**
	 * Create the MEDE_PUBLISHER if not already created and DB is MEDE-enabled.
	 */
	public void setMedeEnabled(InsightBackendConnector backend) {
		if (backend != null) {
			MEDE_ENABLED = backend.isMedeEnabled();
			debugOut("MEDE_ENABLED -> " + MEDE_ENABLED);
			if (MEDE_ENABLED) {
				// The publisher is created once; later calls while enabled leave it running.
				if (MEDE_PUBLISHER == null) {
					debugOut("MEDE_PUBLISHER -> starting.");
					MEDE_PUBLISHER = new MedePublisher(getMedeConnector(),
												MEDE_PUBLISH_CHANGES_INTERVAL, MEDE_GATHER_INFO_INTERVAL,
												MEDE_PUBLISH_CHANGES_BLOCK_MODE, MEDE_PUBLISH_CHANGES_BATCH_SIZE,
												MEDE_PUBLISH_TERM_INDEX_MODE, MEDE_PUBLISH_TERM_INDEX_INTERVAL, 
												MEDE_PUBLISH_TERM_INDEX_FIRSTTIME, this);
					// An interval of 0 creates the publisher without starting its thread;
					// doingImmediateMedePublishing then reports true.
					if (MEDE_PUBLISH_CHANGES_INTERVAL > 0) MEDE_PUBLISHER.start();
					else debugOut("MEDE_PUBLISHER -> NOT starting.");
				}
			}
			else {
				if (MEDE_PUBLISHER != null) {
					debugOut("MEDE_PUBLISHER -> stopping.");
					// Disabling stops the publisher thread and drops it, so a later enable creates
					// a new one.
					MEDE_PUBLISHER.setStillNeeded(false);
				}
				MEDE_PUBLISHER = null;
			}
		}
	}


	/**
	 * Clear the entity-based caches in the connection pools' sessions.
	 */
	public void clearEntityCaches() {
		// With no pools there is nothing to clear and the lock is not taken.
		if (connectionPools == null || connectionPools.size() == 0) return;

		UserGroupConnectionPool pool = null;
		synchronized (getUserGroups()) {
			for (int i = 0; i < connectionPools.size(); i++) {
				pool = (UserGroupConnectionPool) connectionPools.elementAt(i);
				Vector sessions = pool.getSessions();
				for (int j = 0; sessions != null && j < sessions.size(); j++) {
					UserGroupConnection ugc = (UserGroupConnection)sessions.elementAt(j);
					// A failure on one session is logged and the others are still cleared.
					try {
						ugc.getThumbnailQueryCache().clearEntitySearchQueries();
						ugc.getThumbnailQueryCache().setEntityEquivalenceQuery(null);
					}
					catch (Exception e) {
						debugOut("Exception in clearEntityCaches(): " + e);
					}
				}
			}
		}
	}



	/** Queries the DB for the version */
	public void setDbVersion() {
		setDbVersion(getBackendConnector());
	}


    /** Sets the db version for the given backend */
    public void setDbVersion(InsightBackendConnector backend) {
        if (backend != null) {
            // Every connector class can report the version, so this works before DB_VERSION has
            // picked one.
            DB_VERSION = backend.getDatabaseVersion();
            debugOut("Database version: " + DB_VERSION);
        }
    }


	/** Logs the search query if a search query log file is configured.
	 */
	public void logSearchQuery(ThumbnailQuery tq, String collectionName, String hostIPAddress,
							   String extIPAddress, String intIPAddress, String userGroupName,
							   String username) {

		if (searchQueryLogFilename != null && searchQueryLogFilename.length() > 0) {
			try {
                ThumbnailQueryLogger.logSearchQuery(searchQueryLogFilename, "JVA", tq, collectionName,
                                                    hostIPAddress, extIPAddress, intIPAddress,
                                                    userGroupName, username);
            }
            catch (Exception exc) {
                debugOut("Exception while constructing log string:\n" + InsightUtilities.getStackTrace(exc));
            }
            catch (Error err) {
                debugOut("Error while constructing log string:\n" + InsightUtilities.getStackTrace(err));
            }
		}
	}


    public void setThumbnailQueryCache(ThumbnailQueryCache tqc) {
        thumbQueryCache = tqc;
    }


    public ThumbnailQueryCache getThumbnailQueryCache() {
        return thumbQueryCache;
    }


	/**
	 * Returns 0 both for an unknown group and for a cached count of 0.
	 */
	public int getGroupRecordCount(int groupID) {
		/* Get result count from cache, if available */
		Integer groupCount = (Integer) groupRecordCountCache.get(groupID + "");
		if (groupCount != null) {
			return groupCount.intValue();
		}
        return 0;
	}


	public void setGroupRecordCount(int groupID, int resultCount) {
		/* Only use cached counts if increase in count */
		int currentCnt = getGroupRecordCount(groupID);
		// Counts are never lowered; a group cached at 120 stays at 120 if 80 is reported.
		if (resultCount >= currentCnt) {
			groupRecordCountCache.put(groupID + "", new Integer(resultCount));
		}
	}

	/**
	 *	assembleDefaultThumbnailQueries
	 *	PreBuilds the Thumbnail Queries Cache, run on server startup
	 *	and when a collection is added
	 */
	public void assembleDefaultThumbnailQueries(Integer uniqueCollectionID) {
		// A servicer with no socket is used only to run queries on this server's behalf.
		InsightSmartServicer iss = new InsightSmartServicer(null, this);
		InsightBackendConnector ig = getBackendConnector();
		// Each query from the backend is a template for one group; every enabled standard that
		// asks for a thumbnail cache gets its own cached query.
		Vector topLevelQueries = ig.getThumbnailQueries(uniqueCollectionID);

		Vector standards = getFSM(uniqueCollectionID).getFieldStandards();
		ThumbnailQuery thumbQuery = null;
		Vector searchCriteria = null;
		FieldCriterion[] criteria = null;
		FieldStandard fs = null;
		FieldCriterion fc = null;
		ThumbnailQuery tq = null;		

		for(int i=0; i<topLevelQueries.size(); i++)
		{
			thumbQuery = (ThumbnailQuery)topLevelQueries.elementAt(i);

			// Cached queries for the first group are cleared once, before new ones are added.
			if(i==0)
				getThumbnailQueryCache().clearThumbnailQueries(thumbQuery.getGroupID());


			/* Add Initial Search Criteria for collection, institution, and / or virtual collection */
			searchCriteria = ig.getInitialSearchCriteria(thumbQuery.getInstitutionID(),
														thumbQuery.getCollectionID(),
														thumbQuery.getVCID());

			// An empty criteria array is used when the backend gives no initial criteria.
			criteria = new FieldCriterion[0];
			if (searchCriteria != null) {
				criteria = new FieldCriterion[searchCriteria.size()];
				searchCriteria.copyInto(criteria);
			}

			for(int j=0; j<standards.size(); j++)
			{
				fs = (FieldStandard)standards.elementAt(j);

				if(fs.createThumbCache() && fs.isEnabled())
				{
					debugOut("Creating default thumbnail cache for standard: "+fs.standardName+".");

					for (int k = 0; k < criteria.length; k++) {
						fc = criteria[k];
						// Mappings are looked up per standard, so the same criterion objects are
						// remapped for each standard before its query is built.
						fc.fieldMapping = getFSM(uniqueCollectionID).getFieldMappingInStandard(fs.standardName, fc.field.fieldName);
					} // End for criteria

					tq = new ThumbnailQuery(thumbQuery, thumbQuery.getCollectionName(), thumbQuery.getGroupID(),
											fs.getStartThumbFields(),
											fs.getStartSortFields(),
											criteria, false,
											thumbQuery.getThumbnailSize(),
											thumbQuery.getProfileID(false),
											thumbQuery.getUserCollection(false),
					                        thumbQuery.refuseResultCache());

					// perform the query
					tq = iss.doThumbnailQuery(tq, uniqueCollectionID);
					getThumbnailQueryCache().addThumbnailQuery(tq);
				}
			}  // end for j < standards.size
		}  // end for i < queries.size
	}

	/**
	 * Update the ThumbnailResultCache's in the ThumbnailQueryCache so that they contain the
	 * latest thumbnail information (e.g., rights indicator and locked status).
	 * Also clear the caches of the connections in the pool, so that new connections and clients
	 * don't get stale lists.
	 */
	public void updateServerThumbnailCaches(Integer uniqueCollectionID, List changedObjectIDs) {
		try {
			// This lock is taken before the user group lock below; other code taking both must use
			// the same order to avoid deadlock.
			synchronized (updateServerThumbCacheLock) {
				debugOut("Updating server thumbnail caches.");

				// An empty list of changed objects changes nothing.
				if(InsightUtilities.isNonEmpty(changedObjectIDs))
				{
					//get the default cached thumbnail queries (from the ThumbnailQueryCache)
					List defaultThumbQueries = getThumbnailQueryCache().getThumbnailQueries();

					for (int i = 0; defaultThumbQueries != null && i < defaultThumbQueries.size(); i++) {
						//get a thumb query
						ThumbnailQuery tq = (ThumbnailQuery) defaultThumbQueries.get(i);
						//get the cached results for that query
						ThumbnailResultCache trc = tq.getThumbnailResultCache();
						// Only caches of the given collection are patched; cached queries of other
						// collections are reported as missing.
						if (trc != null && trc.getUniqueCollectionID().equals(uniqueCollectionID)) {
							//for each result cache, update the results cache (list of thumbnails) so that the given
							//objects are re-gotten from the database so they contain updated information (e.g., rights
							//	indicator)
							List iscrs = getSpecificThumbnails(tq, changedObjectIDs);
							trc.replaceThumbnails(changedObjectIDs, iscrs);
						} else {
							debugOut(tq.toKeyString() + " -> Thumbnail result cache is missing.");
						}
					}

					// purge all the connection thumbnail caches, so that new connections get a new list and if an
					// existing connection asks for it,	it is newly populated
					synchronized (getUserGroups()) {
						for (int i = 0; i < connectionPools.size(); i++) {
							UserGroupConnectionPool pool = (UserGroupConnectionPool) connectionPools.elementAt(i);
							Vector sessions = pool.getSessions();
							for (int j = 0; sessions != null && j < sessions.size(); j++) {
								UserGroupConnection ugc = (UserGroupConnection)sessions.elementAt(j);
								try {
									ugc.getThumbnailQueryCache().clearThumbnailQueries();
								}
								catch (Exception e) {
									debugOut("Exception in updateServerThumbnailCaches(): " + e);
								}
							}
						}
					}

					// clear the backend cache too
					TrinityConnector.clearuniqueListCache();
				}
			}
		}
		catch (Exception e) {
			debugOut("Exception in updateServerThumbnailCaches():\n" + InsightUtilities.getStackTrace(e));
		}
    }


	/**
	 * Retrieve the thumbnails specified by ObjectID
	 */
	public List getSpecificThumbnails(ThumbnailQuery thumbQuery, List objectIDs)
	{
		List toReturn = new Vector(0);

		// A null query or an empty ID list returns an empty list without querying.
		if(thumbQuery == null || !InsightUtilities.isNonEmpty(objectIDs))
			return toReturn;
		else
		{
			//set the maximum batch size
			final int BATCH_SIZE = 100;


			//get a backend connector
			InsightBackendConnector backend = getBackendConnector();
			//get the thumbnails corresponding to the objectIDs
			Vector results = null;

			MultiObjectIndicatorFieldCriterion fc = new MultiObjectIndicatorFieldCriterion();
			FieldCriterion[] criteria = {fc};

			for(int i=0; i<objectIDs.size(); i++)
			{
				fc.addObjectID((Long)objectIDs.get(i));

				// IDs are sent in batches of up to 100; 250 IDs make three queries of 100, 100 and
				// 50.
				if(fc.size() >= BATCH_SIZE || i == objectIDs.size()-1)
				{
					//get the corresponding thumbnails
					results = backend.performThumbnailQuery(thumbQuery.getGroupID(),
															thumbQuery.getCaptionFields(),
															thumbQuery.getSortFields(),
															criteria, false,
															thumbQuery.getThumbnailSize(),
															thumbQuery.getProfileID(),
															thumbQuery.getUserCollection(),
															false,
															thumbQuery.getStart(),
															thumbQuery.getLength(),
															null, false);

					if(InsightUtilities.isNonEmpty(results))
						toReturn.addAll(results);

					//clear the field criterion for the next batch
					fc.clear();
				}
			}
		}

		return toReturn;
	}


	/**
	 *	getCollectionBuildingTemplate
	 *	Builds the Collection Building Template Data
	 */
	public CollectionBuildingTemplate getCollectionBuildingTemplate() {
		CollectionBuildingTemplate rc = new CollectionBuildingTemplate(
											getMedeConnector().getCatalogTemplates(),
											getMedeConnector().getMappingStandards()
										);

		rc.setStandardNames(getMedeConnector().getAllStandardNames());

		return rc;
	}


	/** Retrieves the flag indicating if security is enabled to protect media.  @return the boolean */
	public boolean isMediaSecurityEnabled() { return MEDIA_SECURITY_ENABLED; }

	/** Retrieves the flag indicating if ticketless mode is enabled for the security of media.  @return the boolean */
	public boolean isMediaSecurityTicketlessMode() { return MEDIA_SECURITY_ENABLED && mediaSecurityHandler.isTicketlessMode(); }

	/**
	 * Get a media ticket for the security servlet and register it.  @return the ticket id.
	 */
	public String getMediaSecurityTicket(int maxResolution, String clientIP) {
		String ticket = null;
		// Without a handler no ticket is issued and null is returned.
		if (MEDIA_SECURITY_ENABLED && mediaSecurityHandler != null) {
			try {
				ticket = MediaSecurityHandler.generateTicket();
				// The ticket is registered with the servlet before it is returned; any failure
				// returns null instead of an unregistered ticket.
				String ticketParams = MediaSecurityUtilities.getRegisterTicketParams(ticket, mediaSecurityHandler.getTicketDuration(), maxResolution, clientIP);
				MediaSecurityUtilities.registerTicket(mediaSecurityHandler.getServletBaseUrl(), mediaSecurityHandler.encrypt(ticketParams));
			} catch (Exception exc) {
				debugOut("Exception in getMediaSecurityTicket():\n" + InsightUtilities.getStackTrace(exc));
				ticket = null;
			}
		}
		return ticket;
	}

	/** Retrieves the base URL of the security servlet.  @return the base URL as a string. */
	public String getMediaSecurityServletBaseUrl() {
		if (mediaSecurityHandler == null) return null;
		return mediaSecurityHandler.getServletBaseUrl();
	}

	/** Retrieves the media security servlet key.  @return a security key */
	public String getMediaSecurityKey() {
		if (mediaSecurityHandler == null) return null;
		return mediaSecurityHandler.getSecurityKey();
	}


	/*******************
	 * LINK SPECIFIC METHODS
	 ******************/

	/**
	 * Publish the collection-level or group-level links
	 * from the given CollectionKey.
	 */
	public void publishLinks(CollectionKey key, Vector userGroupShells, Integer uniqueCollectionID) {
		// A collection without link searching, or a null key, publishes nothing.
		if (getFSM(uniqueCollectionID).supportsLinkSearching() && key != null) {

			// get link code and determine if already in inventory
			String linkCode = LinkCodeGenerator.getCollectionLinkCode(key);

			// publish the collection-level link
			if (!getLinkInventory().isInInventory(linkCode)) {
				// if not in inventory, add it
				Vector links = getLinkFileManager().getLinks(key);
				if (links != null && links.size() > 0) {
					publishLinks(links, linkCode, uniqueCollectionID);
				}
			}
			else {
				// if in inventory, do not add again, just report inventory
				debugOut("Link code " + linkCode + " already in inventory.");
			}

			// publish group-level links for each group
			UserGroupShell ugs = null;
			for (int i=0; userGroupShells!=null && i<userGroupShells.size(); i++) {
				ugs = (UserGroupShell)userGroupShells.elementAt(i);
				linkCode = LinkCodeGenerator.getGroupLinkCode(key, ugs.getName(), ugs.getCodeKey());
				if (!getLinkInventory().isInInventory(linkCode)) {
					// if not in inventory, get link data and add it
					Vector links = getLinkFileManager().getLinks(key, ugs.getName(), ugs.getCodeKey());
					if (links != null && links.size() > 0) {
						publishLinks(links, linkCode, uniqueCollectionID);
					}
				}
				else {
					// if in inventory, do not add again, just report inventory
					debugOut("Link code " + linkCode + " already in inventory.");
				}
			}

		}
	}


	/**
	 * Publish the given vector of links as the given link code.
	 */
	public void publishLinks(Vector links, String linkCode, Integer uniqueCollectionID) {
		// The inventory count grows by the number of links published.
		if (getFSM(uniqueCollectionID).supportsLinkSearching() && links != null && links.size() > 0) {
			// add multiple link data entries
			getBackendConnector().addMultipleLinkData(links, linkCode, getFSM(uniqueCollectionID).getLinkStandard());
			getLinkInventory().addToInventory(linkCode, links.size());
		}
	}


	/**
	 * Publish the given LinkData as the given link code.
	 */
	public void publishLink(LinkData linkData, String linkCode, Integer uniqueCollectionID) {
		if (getFSM(uniqueCollectionID).supportsLinkSearching()) {
			// add single link data entry
			getBackendConnector().addLinkData(linkData, linkCode, getFSM(uniqueCollectionID).getLinkStandard());
			getLinkInventory().addToInventory(linkCode, 1);
		}
	}


	/**
	 * Unpublish all links whose link code contains the given fragment.
	 */
	public void unpublishLinksWithFragment(String linkCodeFragment) {

		Iterator it = getUniqueCollectionIDs().iterator();
		while (it.hasNext()) {
			// Removal runs once per collection that supports link searching, each time with the
			// same codes.
			if (getFSM((Integer) it.next()).supportsLinkSearching()) {
				// unpublish group-level and collection-level single link code entries together
				Vector linkCodes = getLinkInventory().getLinkCodesWithFragment(linkCodeFragment);
				for (int i=0; linkCodes!=null && i<linkCodes.size(); i++) {
					getBackendConnector().removeLinkDataWithLinkCode((String) linkCodes.elementAt(i));
					getLinkInventory().wipeFromInventory((String) linkCodes.elementAt(i));
				}
			}
		}
	}


	/**
	 * Unpublish the given vector of links as the given link code.
	 */
	public void unpublishLinks(Vector links, String linkCode) {

		Iterator it = getUniqueCollectionIDs().iterator();
		while (it.hasNext()) {
			// Links are removed and the inventory count reduced once per collection that supports
			// link searching.
			if (getFSM((Integer) it.next()).supportsLinkSearching() && links != null && links.size() > 0) {
				// remove multiple link data entries
				getBackendConnector().removeMultipleLinkData(links, linkCode);
				getLinkInventory().removeFromInventory(linkCode, links.size());
			}
		}
	}


	/**
	 * Unpublish the the given link as the given link code.
	 */
	public void unpublishLink(String linkCode, Rectangle region, long imageID) {

		Iterator it = getUniqueCollectionIDs().iterator();
		while (it.hasNext()) {
			if (getFSM((Integer) it.next()).supportsLinkSearching()) {
				// remove single link data entry
				getBackendConnector().removeSpecificLinkData(linkCode, region, imageID);
				getLinkInventory().removeFromInventory(linkCode, 1);
			}
		}
	}


	/**
	 * Return the link files inventory tracker.
	 */
	public LinkInventoryTracker getLinkInventory() {
		return linkInventory;
	}


	/**
	 * Return the link file manager.
	 */
	public LinkFileManager getLinkFileManager() {
		return linkFileManager;
	}

	public ThemeFileManager getThemeFileManager() {
		return themeFileManager;
	}

	public InsightLicenseManager getInsightLicenseManager() {
		return licenseManager;
	}

	public InsightLicensedSessionManager getInsightLicensedSessionManager() {
		return licensedSessionManager;
	}

	public PresentationFileManager getPresFileManager() {
		return presFileManager;
	}

	public MultiviewImageFileManager getMviFileManager() {
		return mviFileManager;
	}

    public Hashtable getHelpFileNames() {
        return helpFileNames;
    }

	public Hashtable getBackendParameters() {
		return getBackendParameters(false);
	}

	/**
	 * Parameters are built once and reused; pass true after changing any setting they contain.
	 */
	public Hashtable getBackendParameters(boolean rebuild) {
		if (BACKEND_PARAMETERS == null || rebuild) {
			BACKEND_PARAMETERS = InsightBackendConnector.packageParameters(
					connectString,
					MS_ACCESS_MODE,
					CHAR_WILDCARD,
					STRING_WILDCARD,
					LEFT_ESCAPE_DELIM,
					RIGHT_ESCAPE_DELIM,
					COLLECTION_LOCALE,
					DATABASE_QUERY_MODE,
					DATABASE_GLOBALESCAPEDELIMITER,
					DATABASE_UNICODEFIELDPREFIX,
					USE_LOWER_CASE_COMMAND,
					USE_LOWER_CASE_COMMAND_ON_SEARCH_VALUE,
					USE_VALUE_FROM_SUB_QUERY,
					USE_INTERSECT_IN_KEYWORD,
					USE_DISTINCT_KEYWORD,
					USE_UNIQUELIST_CACHE,
					CASE_INSENSITIVE_COMPARISON,
					USE_SQL_COUNT_FOR_THRESHOLD,
					USE_DISTINCT_IN_COUNT,
					FUZZY_DATES,
					DB_CONNECTOR_GENERATOR,
					MEDIA_INFO_TABLE_NAME,
	    			DIACRITIC_MAPPINGS);
		}
		return BACKEND_PARAMETERS;
	}

	/**
	 * Returns a new connector on each call, built from the cached parameters.
	 */
	public InsightBackendConnector getBackendConnector() {
		InsightBackendConnector ig;
		if (UCB_DB) {
			ig = new UcbSupportConnector(getBackendParameters(), MIP_PROPS, UCB_TABLE_NAMES);
		}
		else if (DB_VERSION >= TrinityConnector.TRINITY_VERSION) {
			ig = new TrinityConnector(getBackendParameters());
		}
		else {
			ig = new InsightBackendConnector(getBackendParameters());
		}
		// Object table names apply only when the server supports object editing.
		if (OBJECTS_EDITABLE) {
			ig.IG_TABLE_OBJECTS = primaryObjectTable;
			ig.IG_TABLE_OBJECTS_KEY = primaryObjectKey;
		}
		return ig;
	}

	public MedeConnector getMedeConnector() {
		// A new MEDE connector on each call, holding the current publisher, which may be null.
		return new MedeConnector(getBackendParameters(), getMedePublisher());
	}

	public boolean doingImmediateMedePublishing() {
		return (MEDE_PUBLISHER != null && MEDE_PUBLISH_CHANGES_INTERVAL == 0);
	}

	public void publishImmediately(Integer uniqueCollectionID, boolean block) {
		// Requires the publisher to exist, so MEDE must be enabled first.
		MEDE_PUBLISHER.publishImmediately(uniqueCollectionID, block);
	}

	public MedePublisher getMedePublisher() {
		return MEDE_PUBLISHER;
	}

	/**
	 * Returns "" for exactly 1 and "s" for every other number, including 0.
	 */
	public String pluralize(int i) {
		if (i == 1) {return "";}
		else {return "s";}
	}


    public String getDebugPrefix() {
        if (serverShortName.length() > 0) {
            return serverShortName;
        }
        else {
            return "ISS";
        }
    }


    public void setKeepGoing(boolean keepGoing) {
        this.keepGoing = keepGoing;
    }


    /** Returns the text contained in the file specified, or an empty string on failure. */
    protected String readTextFromFile(String filename){
        String text = "";
        FileInputStream fis = null;

        try {
            debugOut("ISS: Reading text from file " + filename + ".");
            File textFile = new File(filename);
            // The buffer is sized from the file length; a missing file has length 0 and then fails
            // to open.
            byte[] textBytes = new byte[(int)textFile.length()];
            fis = new FileInputStream(textFile);

            int bytesRead = fis.read(textBytes);
            fis.close();

            // A single read must fill the whole buffer, otherwise the text is dropped and "" is
            // returned.
            if (bytesRead == textBytes.length) {
                // Bytes are decoded with the platform's default charset.
                text = new String(textBytes);
            }
            else {
                debugOut("ISS: The required bytes were not read.");
            }
        }
        catch (Exception exc) {
            debugOut("ISS: Exception in readTextFromFile, exc: " + exc);
            text = "";
        }
        finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            }
            catch (IOException exc) {
            }
        }

        return text;
    }


    protected void gatherCommandLine(String[] args) {
        // Gather command line arguments.
        if (args.length >= 1) {
            for (int argPosition = 0; argPosition < args.length; argPosition++) {

                // If it is a flag, get the value for the flag.
                if (args[argPosition].equals("-p")) {
                    // A flag with no following value is ignored, and so is a non-numeric port.
                    if ((args.length > (argPosition + 1)) &&
                        (args[argPosition+1] != null)) {
                        argPosition++;
                        try {
                            listenPortNumber = Integer.parseInt(args[argPosition]);
                            debugOut("listenPortNumber is " + listenPortNumber);
                        } catch (NumberFormatException nfe) {
                            debugOut("NumberFormatException occured.");
                        }
                    }

                } else if (args[argPosition].equalsIgnoreCase("-connectstring")) {
                    if ((args.length > (argPosition + 1)) &&
                        (args[argPosition+1] != null)) {

                        argPosition++;

                        connectString = args[argPosition];
                        debugOut("connectString is " + connectString);

                    }

                } else if (args[argPosition].equals("-u")) {
                    if ((args.length > (argPosition + 1)) &&
                        (args[argPosition+1] != null)) {

                        argPosition++;
                        userConnectString = args[argPosition];
                        debugOut("userConnectString is " + userConnectString);

                    }

                } else if (args[argPosition].equals("-nu")) {
                    // -nu clears the user connect string, so a later -u can still set it again.
                    userConnectString = "";
                    debugOut("Not serving user database.");
                } else if (args[argPosition].equals("-d")
                        && (args.length > (argPosition + 1))
                        && (args[argPosition + 1] != null)) {

                    argPosition++;

                    try {
                        int debugMode = Integer.parseInt(args[argPosition]);

                        Debug.setDebugLevel(debugMode);
                        // Debug.LEVELS is indexed by the level just set.
                        System.out.println("ISS: Setting debug level to " + Debug.LEVELS[Debug.getDebugLevel()] + ".");
                    } catch (NumberFormatException nfexc) {
                        // ignore param.
                    }
                }
            }  // End for loop of parameters
        }  // End if command line parameters are found
    }


    /**
     * Method getServerSerializedClasses
     *
     * @return   a  Vector of class names
     */
    public Vector getServerSerializedClasses() {

        // Built once per server, on first use.
        if (SERVER_SERIALIZED_CLASSES == null) {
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

	/** Return the URL pattern for remote launches from JVA */
	public String getJvaRemoteLaunchURL() { return jvaRemoteLaunchURL; }

    /**
     * Method getBrowserRemoteLaunchURL
     *
     * @return the url pattern for remote launches from a browser context
     *
     */
    public String getBrowserRemoteLaunchURL() { return browserRemoteLaunchURL; }

    /**
     * Any problem in any component jar fails the whole load; services loaded before the failure
     * stay in SERVICE_LIST.
     */
    private boolean loadServiceComponents() {

		// Fixed version that each component's minimum server version is compared against.
		InsightVersion serverVersion = new InsightVersion(6, 36, 0);

		File componentsDir = new File(COMPONENTS_DIRECTORY);

		// A missing components directory yields null, which loads nothing and returns true.
		File[] jarFiles = componentsDir.listFiles(
			new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return (name != null && name.toLowerCase().endsWith(".jar"));
				}
			}
		);

        // Names must be unique across all jars in this load.
        Set serviceNames = new HashSet();

        for (int i = 0; jarFiles!= null && i < jarFiles.length; i++) {
            File file = jarFiles[i];
            URLClassLoader loader = null;
            try {
                loader = new URLClassLoader(new URL[] {file.toURI().toURL()});
            } catch (MalformedURLException exc) {
                Debug.debugOutAlways("Failed to load Service Component jar file " + file.getName());
				Debug.debugOutAlways(exc);
                return false;
            }

            Iterator it = ServiceLoader.load(SERVICE_INTERFACE, loader).iterator();

            // for each component
            while (it.hasNext()) {
                ServiceComponent service = (ServiceComponent) it.next();
                String serviceName = service.getCommonName();
				int[] cmdRange = service.getCommandRange();

                if (serviceName == null || serviceName.equals("")) {
                    Debug.debugOutAlways("Failed to load service.  Service name is empty.");
                    return false;
                }
                else if (!serviceNames.add(serviceName)) {
                    Debug.debugOutAlways("Failed to load service " + serviceName + ".  Name already in use.");
                    return false;
                }
                else if (DISALLOWED_SERVICE_NAMES.contains(serviceName)) {
                    Debug.debugOutAlways("Failed to load service " + serviceName +
											".  Collection Manager does not allow this service.");
                    return false;
                }
                else if (cmdRange == null || cmdRange.length != 2 || cmdRange[1] < cmdRange[0]) {
                    Debug.debugOutAlways("Failed to load service " + serviceName + ". Invalid command range.");
                    return false;
                }
                else if (cmdRange[0] < MIN_ALLOWED_SERVICE_CMD) {
                    Debug.debugOutAlways("Failed to load service " + serviceName +
											". Command range is reserved by server.");
                    return false;
				}
				else {
					// SERVICE_LIST is static, so ranges are checked against services loaded by
					// every server in the process.
					Iterator it2 = SERVICE_LIST.iterator();
					while (it2.hasNext()) {
						ServiceComponent otherService = (ServiceComponent) it2.next();
						int[] otherRange = otherService.getCommandRange();
						// Two inclusive ranges conflict if they share any command; 1001 to 1010
						// and 1005 to 1020 conflict, 1001 to 1004 and 1005 to 1020 do not.
						if ((cmdRange[0] < otherRange[0] && cmdRange[1] >= otherRange[0])
							|| (cmdRange[0] >= otherRange[0] && cmdRange[0] <= otherRange[1])) {
							Debug.debugOutAlways("Failed to load service " + serviceName +
													".  Command range conflicts with service " +
													otherService.getCommonName());
							return false;
						}
                    }

					if (service.getMinimumServerVersion() != null &&
						!InsightVersion.compareVersions(serverVersion,
													service.getMinimumServerVersion(),
													7)) {
						Debug.debugOutAlways("Failed to load service " + serviceName +
												".  This service requires server version " + service.getMinimumServerVersion());
						return false;
					}

                    // Added only after every check passes.
                    SERVICE_LIST.add(service);
                    Debug.debugOut("Loaded service " + serviceName);
                }
            }
        }

        return true;
    }

	static
	{
		// Empty, so no service name is refused by this check.
		DISALLOWED_SERVICE_NAMES = new HashSet();
	}
}  // End class
