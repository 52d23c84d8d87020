/*
 * Runs one or more Insight listening servers, each a thread configured from its own properties
 * file. main builds one instance per ServerConfigurationFileN entry, or one from the master file,
 * and starts them. The constructor copies settings into fields, and command-line options then
 * override them. run() opens the socket, checks the database version, installs user groups and
 * pools, picks a backend connector, checks licensing and media counts, loads service component
 * jars, builds field standards and default thumbnail caches, and hands each accepted socket to a
 * servicer thread. Servicers call back for sessions, links, caches and publishing.
 */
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
* The outward facing server of the Insight server architecture.  It listens on the
* configured port and hands each client connection to an InsightSmartServicer.  It uses
* an instance of the InsightBackendConnector to contact the Insight backend and
* retrieve data.
*/
public class InsightSmartServer
  extends Thread
  implements InsightServicerCommands
{
  //--------------------------------------------------------------
  // Debug/logging/logging info
  //--------------------------------------------------------------
  protected void debugOut( String methName )
  {
    // Messages logged through this overload always use level DEBUG_LEVEL (2), so whether they
    // appear depends on the level set on Debug from DebugLevel or -d.
    debugOut( methName, DEBUG_LEVEL );
  }

  protected void debugOut( String methName, int debugLevel )
  {
    // Every message is prefixed with the server short name, or ISS when none is configured, so
    // output from several server instances in one process can be told apart.
    Debug.debugOut( getDebugPrefix() + ": " + methName, debugLevel );
  }

  protected void debugOutStay( String methName )
  {
    Debug.debugOutStay( getDebugPrefix() + ": " + methName, DEBUG_LEVEL );
  }

    /**
     * Builds a thumbnail query cache without starting a listening server: a throwaway instance is
     * created from ready-made backend parameters, given the caller's field standards manager, and
     * asked to run the default thumbnail queries. Returns null when either argument is null.
     */
    public static ThumbnailQueryCache generateThumbnailQueryCache(FieldStandardsManager fsm, Hashtable backendParameters)
    {
        ThumbnailQueryCache result = null;
        
        if ((fsm != null) && (backendParameters != null))
        {
            // This constructor only stores the parameters, so every other field keeps its declared
            // default. getBackendParameters() then returns these parameters as they are instead of
            // packaging new ones from fields.
            InsightSmartServer server = new InsightSmartServer(backendParameters);
            
            server.setServerName("Thumbnail Cache Generator");
            server.setServerShortName("TCG");
            // DB_VERSION must be read before any connector is made, because getBackendConnector
            // chooses between the Trinity and the plain connector by comparing this value.
            server.setDbVersion();
            
            // The FSM has to be registered first: assembleDefaultThumbnailQueries looks it up by
            // the same collection ID and would dereference null without it.
            server.setFSM(fsm.getUniqueCollectionID(), fsm);
            server.assembleDefaultThumbnailQueries(fsm.getUniqueCollectionID());
            
            result = server.getThumbnailQueryCache();
        }
        
        return result;
    }
    
  /**
   * Unlike loadProperties, which ends the process when the file cannot be read, this returns null
   * on any IOException, so callers such as run() and setPrimaryObjectsNameAndKey must handle a
   * missing file themselves.
   */
  public static EnhancedProperties getProperties( String filename )
  {
    EnhancedProperties props = null;
    FileInputStream in = null;

    try
    {
      in = new FileInputStream( filename );
      props = new EnhancedProperties();
      props.load( in );
      in.close();
    }
    catch (IOException e)
    {
      // A partly loaded set is thrown away, so callers see either a full property set or null.
      props = null;
    }
    finally
    {
      // The stream may already be closed by the try block; closing a FileInputStream twice is
      // harmless, and this second close only matters when load threw first.
      try
      {
        if ( in != null )
          in.close();
      }
      catch ( IOException e )
      { }
    }

    return props;
  }

  /**
   * Appends the user, session and collection parameters to the given media URL.
   */
  public static String addExtendedURLParams( InsightRequest request, int resolution, String url, int profileID,
                                             int collectionID, String institutionID, String vcid )
  {
    // Parameters are appended only when a request is present; with a null request the URL comes
    // back unchanged. The user ID, user name, client version and session group all come from that
    // request.
    try
    {
      if ( request != null )
      {
        String userID = request.getStringParam( "USER_ID" );
        String userName = request.getStringParam( "USER_NAME" );
        InsightVersion clientVersion = request.getVersion();
        String userGroup = request.getStringParam( "SESSION_GROUP_NAME" );
        String separator = "&";
        StringBuffer params = new StringBuffer();
        // Suffix checks are done on a lower-cased copy, so ".SID" and ".sid" behave the same,
        // while the URL itself keeps its original case.
        boolean isSid = url.toLowerCase().endsWith( ".sid" );
        boolean isJpeg2000 = url.toLowerCase().endsWith( ".jp2" ) || url.toLowerCase().endsWith( ".jpx" );

        // Three cases set the first separator. SID URLs get "/uffff?" and use "?" between every
        // later pair too. Other URLs already holding a query string get "&". The rest get "?". For
        // "a.jpg?x=1" the result continues "&userid=...".
        if ( isSid )
        {
          // older clients cannot handle parameters on SID urls
          if ( !InsightVersion.compareVersions( clientVersion, new InsightVersion( 3, 10, 8 ), 7 ) )
            return url;
          // For a SID URL every later pair is also joined with "?", giving
          // "x.sid/uffff?userid=7?username=..." rather than the usual ampersand form.
          separator = "?";
          params.append( "/uffff?" );
        }
        else if ( url.lastIndexOf( "?" ) > -1 )
          params.append( "&" );
        else
          params.append( "?" );

        // The pairs are always written in the same order: user ID, user name, resolution, server
        // type (always JVA), collection, institution, virtual collection, user group and profile.
        // A null user ID or institution is written as the text "null".
        params.append( PARAM_NAME_USER_ID + "=" + userID );
        params.append( separator );
        // Spaces in the user name become underscores before URL encoding, so "Ann Lee" is sent as
        // "Ann_Lee". A null name is not encoded and appears as "null".
        params.append( PARAM_NAME_USER_NAME + "=" +
                       (userName != null ? URLEncoder.encode( userName.replace( ' ', '_' ), "UTF-8" ) : userName) );
        params.append( separator );
        params.append( PARAM_NAME_RESOLUTION + "=" + resolution );
        params.append( separator );
        params.append( PARAM_NAME_SERVERTYPE + "=JVA" );
        params.append( separator );
        params.append( PARAM_NAME_COLLECTIONID + "=" + collectionID );
        params.append( separator );
        params.append( PARAM_NAME_INSTITUTIONID + "=" + institutionID );
        params.append( separator );
        params.append( PARAM_NAME_VCID + "=" + vcid );
        params.append( separator );
        params.append( PARAM_NAME_USERGROUP + "=" +
                       (userGroup != null ? URLEncoder.encode( userGroup.replace( ' ', '_' ), "UTF-8" ) : userGroup) );
        params.append( separator );
        params.append( PARAM_NAME_PROFILEID + "=" + profileID );

        // JPEG 2000 URLs (.jp2 or .jpx) get "/uffff" after the last parameter, so a URL ending
        // "profileid=3" ends "profileid=3/uffff".
        if ( isJpeg2000 )
          params.append( "/uffff" );

        url = url + params.toString();
      }

      return url;
    }
    catch ( UnsupportedEncodingException e )
    {
      // UTF-8 is a charset every Java platform must support, so this path is not expected in
      // practice. If it does run, the URL comes back without any parameters.
      return url;
    }
  }

  /**
   * Reads the properties from the given file and creates instances of this class
   * for each entry of "ServerConfigurationFile<num>", and then starts each instance.
   */
  public static void main( String[] args )
  {
    // Startup runs in this order: handle -version, print banner information, pick the master
    // properties file, set debug and thumbnail settings, build one server per configuration entry,
    // then start them all.
    InsightSmartServer server = null;
    Vector<InsightSmartServer> servers = null;
    EnhancedProperties configProps = null;
    String configFileProp = null;

    //---------------------------------------------------------
    // Print version and other startup messages...
    //---------------------------------------------------------
    if (args.length >= 1)
    {
      // -version is matched case-insensitively anywhere in the arguments and returns before any
      // file is read or thread is started.
      for (int i = 0; i < args.length; i++)
      {
        if ( args[i].equalsIgnoreCase( "-version" ) )
        {
          System.out.println( "Insight Smart Server - Build of " + InsightVersion.releaseName() );
          return;
        }
      }
    }

    System.out.println( "\nInsight Smart Server" );
    System.out.println( "Build " + InsightVersion.releaseName() + "\n" );
    System.out.println( "ISS: Using communication protocol: version " + InsightVersion.version() + "." );
    System.out.println( "ISS: Operating on: " + System.getProperty( "os.name" ) + " " +
                        System.getProperty( "os.version" ) + " (" + System.getProperty( "os.arch" ) + ")" );
    System.out.println( "ISS: Java version: " + System.getProperty( "java.version" ) + ", " +
                        System.getProperty( "java.vendor" ) );

    //---------------------------------------------------------
    // If a config file was specified on the command line,
    // then start up the server using that file...
    //---------------------------------------------------------
    if ( args.length >= 1 )
    {
      // Only the first -cf or -configfile is honoured, because the loop breaks after it. A flag
      // with no value after it leaves PROPS_FILE at its default of InsightServer.dat.
      for ( int i = 0; i < args.length; i++ )
      {
        if ( args[i].equalsIgnoreCase( "-cf" ) || args[i].equalsIgnoreCase( "-configfile" ) )
        {
          if ( args.length > (i+1) && args[i+1] != null )
          {
              PROPS_FILE = args[++i];
          }
          break;
        }
      }
    }

    // loadProperties ends the process when the master file cannot be read, so configProps is never
    // null past this point.
    configProps = loadProperties( PROPS_FILE );

    //
    // A debug level may be specified...
    //
    Debug.setDebugLevel( 0 ); // just for now
    // The counter watches THREAD_GROUP, the group that every servicer thread is created in. It
    // exists only when the process starts through main; run() checks it for null before use.
    THREAD_COUNTER = new ThreadCounter( THREAD_GROUP );
    THREAD_COUNTER.start();
    // Integer.parseInt(null) throws NumberFormatException, so a missing DebugLevel key leaves the
    // level at 0 instead of failing startup.
    try { Debug.setDebugLevel( Integer.parseInt( configProps.getProperty("DebugLevel") ) ); } catch ( NumberFormatException e ) { }
    // The catch takes any Exception, so a missing or non-numeric MaxThumbnailFieldLength leaves
    // the static default of 25.
    try { MAXIMUM_THUMBNAIL_FIELD_LENGTH = Integer.parseInt( configProps.getProperty("MaxThumbnailFieldLength") ); } catch ( Exception e ) { }

    servers = new Vector<InsightSmartServer>();

    // Entries are read as ServerConfigurationFile1, 2, 3 and so on until the first missing number.
    // With entries 1, 2 and 4, only two servers are built, because 4 is never reached.
    int i = 1;
    configFileProp = configProps.getProperty("ServerConfigurationFile" + i);
    while ( configFileProp != null )
    {
      // Each entry names a separate properties file. Every server gets the same command-line
      // arguments, so options such as -p apply to all of them.
      servers.addElement( new InsightSmartServer( configFileProp, args ) );
      i++;
      configFileProp = configProps.getProperty("ServerConfigurationFile" + i);
    }

    // When no ServerConfigurationFile1 exists, i is still 1 and the master file itself configures
    // a single server.
    if ( i == 1 ) // there were no config file entries...
      servers.addElement( new InsightSmartServer( configProps, args ) );

    for ( i = 0; i < servers.size(); i++ )
    {
      server = servers.elementAt( i );
      // the first server is the primary instance...
      if ( i == 0 )
        primaryServerInstance = server;
      server.start();
    }
  }
//--------------------------------------------------------------------------------------------------

  public static final String COMPONENT_CODE = "ISS";
  /**
   * Both connect-string defaults are public, static and mutable, and are copied into each instance
   * as its starting value. A blank userConnectString means no user server is started.
   */
  public static String DEFAULT_CONNECT_STRING = "";
  public static String DEFAULT_USER_CONNECT_STRING = "";
  public static final int DEBUG_LEVEL = 2;
  public static final boolean DNS_LOOKUP = false;
  public static final int DEFAULT_TCP_BACKLOG = 64;
  /**
   * Static, so the MaxThumbnailFieldLength read in main applies to every server instance in the
   * process.
   */
  public static int MAXIMUM_THUMBNAIL_FIELD_LENGTH = 25;
  /**
   * Used unless a PortNumber property or a -p option replaces it; the ServerSocket in run() binds
   * to the resulting port.
   */
  public static int DEFAULT_LISTEN_PORT_NUMBER = 2845;

  public static final String BUILD_DATE = "23August2007";
  public static String PROPS_FILE = "InsightServer.dat";

  public static final String DATABASE_UID = "Admin";
  public static final String DEFAULT_MIP_PROPS_FILE = "ucbsupport/props/insight_mip_techemp.properties";
  public static final String DEFAULT_UCB_TABLE_NAMES_FILE = "InsightMIP/ucbtablenames.dat";
  public static final String DEFAULT_FUZZY_HELP_MESSAGE = "No help available.";

  public static final String DEFAULT_PRES_FILE_PATH = "Presentation-Files";
  public static final String DEFAULT_MVI_FILE_PATH = "Multi-View-Image-Files";
  public static final String DEFAULT_LINK_FILE_PATH = "Link-Files";
  public static final String DEFAULT_THEME_FILE_PATH = "Theme-Files";

  public static final String DEFAULT_BROWSER_REMOTE_LAUNCH_URL = "";
  public static final String DEFAULT_JVA_REMOTE_LAUNCH_URL = "";

  public static final int DEFAULT_TIMEOUT_MINUTES = 30;
  /**
   * Lower bound for how often updateUserGroupsAndPools rereads groups and pools when it is not
   * forced.
   */
  public static final int DEFAULT_UPDATE_INTERVAL = 5 * 60 * 1000; // 5 minutes
  public static final int DEFAULT_DISTRIBUTION_BUCKET_SIZE = 1000;

  /**
   * Static, so a DisablePresentationExportForVC value read by any instance's constructor replaces
   * the value for every instance, and the last one constructed wins.
   */
  protected static boolean DISABLE_EXPORT_FOR_VC = true;

  /**
   * Created only by main. It stays null when servers are built another way, for example by
   * generateThumbnailQueryCache.
   */
  public static ThreadCounter THREAD_COUNTER = null;
  /**
   * Every servicer thread started by run() joins this single group, shared by all server
   * instances.
   */
  public static ThreadGroup THREAD_GROUP = new ThreadGroup("Insight Servicers");

  //
  // HTML/CGI tags
  //
  public static final String PARAM_NAME_USER_ID = "userid";
  public static final String PARAM_NAME_USER_NAME = "username";
  public static final String PARAM_NAME_RESOLUTION = "resolution";
  public static final String PARAM_NAME_COLLECTIONID = "cid";
  public static final String PARAM_NAME_INSTITUTIONID = "iid";
  public static final String PARAM_NAME_VCID = "vcid";
  public static final String PARAM_NAME_USERGROUP = "usergroup";
  public static final String PARAM_NAME_PROFILEID = "profileid";
  public static final String PARAM_NAME_SERVERTYPE = "servertype";

  //
  // Help filenames
  //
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
    
  //--------------------------------------------------------------
  // Insight Service Component related data
  //--------------------------------------------------------------
    protected static final String COMPONENTS_DIRECTORY = "components";
    /**
     * Service components are found by looking up providers of this interface inside each jar in
     * the components directory.
     */
    protected static final Class SERVICE_INTERFACE = ServiceComponent.class;
    /**
     * Static and shared by all instances: it holds every component that passed validation, and new
     * components are checked against all of them for command-range overlap.
     */
    protected static final List SERVICE_LIST = new ArrayList();
    /**
     * Commands below 1001 belong to the server. A component whose range starts lower is rejected.
     */
    protected static final int MIN_ALLOWED_SERVICE_CMD = 1001;
    /**
     * Component names in this set are refused at load time.
     */
    protected static final Set DISALLOWED_SERVICE_NAMES = new HashSet();
  
  //--------------------------------------------------------------
  // Member variables
  //--------------------------------------------------------------
  protected static InsightSmartServer primaryServerInstance = null;
  
  /**
   * Passed to ServerSocket as the queue length for connections not yet accepted; set by
   * TCPBacklog.
   */
  public int tcpBacklog = DEFAULT_TCP_BACKLOG;
  public int listenPortNumber = DEFAULT_LISTEN_PORT_NUMBER;
  public String connectString = DEFAULT_CONNECT_STRING;
  public String userConnectString = DEFAULT_USER_CONNECT_STRING;
  /**
   * Set to true only in run() when a user connect string is present and the user server has been
   * started.
   */
  public boolean servingUsers = false;
  public String suitableClientURL = "";
  public String outdatedMessage = "";
  public String suitableJARFileURL = "";
  public String serverName = "";
  public String serverShortName = "";

  protected ServerSocket listener;
  /**
   * Checked only between accepts in run(). Clearing it stops the loop after the next connection
   * arrives, because accept() blocks until then.
   */
  protected boolean keepGoing = true;
  protected EnhancedProperties properties;
  /**
   * Filled in by run() from the backend's fuzzy-date support and passed to connectors through the
   * backend parameters.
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
   * Compared with TrinityConnector.TRINITY_VERSION to choose the connector type, both in run() and
   * in getBackendConnector.
   */
  public float DB_VERSION = 2.0f;
  public boolean MS_ACCESS_MODE = false;
  /**
   * Read from DatabaseQueryMode; any value that cannot be parsed resets it to 0.
   */
  public int DATABASE_QUERY_MODE = 0;
  public String DATABASE_GLOBALESCAPEDELIMITER = null;
  public String DATABASE_UNICODEFIELDPREFIX = null;
    public boolean USE_LOWER_CASE_COMMAND = false;
    public boolean USE_LOWER_CASE_COMMAND_ON_SEARCH_VALUE = false;
  public boolean USE_VALUE_FROM_SUB_QUERY = false;
  public boolean USE_INTERSECT_IN_KEYWORD = false; // for searching against Keywords
  public boolean USE_DISTINCT_KEYWORD = true; // for searching against Keywords
  public String BOUND_SERVER_HOSTNAME = null; // hostname to bind the ServerSocket connection to
  public boolean USE_UNIQUELIST_CACHE = true;

  public boolean CASE_INSENSITIVE_COMPARISON = true;

  public boolean USE_SQL_COUNT_FOR_THRESHOLD = true;

  public boolean USE_DISTINCT_IN_COUNT = true;

  /**
   * Chosen from the properties in the constructor. It makes every DatabaseConnector used here and
   * travels to connectors inside the backend parameters.
   */
  protected DatabaseConnectorGenerator DB_CONNECTOR_GENERATOR = null;

  /**
   * Single-character and multi-character wildcards plus the left and right escape delimiters. All
   * four are overridable by properties and packed into the backend parameters for query building.
   */
  public String CHAR_WILDCARD = "_";
  public String STRING_WILDCARD = "%";
  public String LEFT_ESCAPE_DELIM = "[";
  public String RIGHT_ESCAPE_DELIM = "]";

  public Locale COLLECTION_LOCALE = InsightBackendConnector.DEFAULT_LOCALE;

  public boolean OBJECTS_EDITABLE = false;

  public boolean MEDE_ENABLED = false;
  protected MedePublisher MEDE_PUBLISHER = null;
  /**
   * Intervals are in milliseconds; configuration gives them in minutes. A changes interval of 0
   * creates the publisher without starting its thread and switches to immediate publishing.
   */
  protected long MEDE_PUBLISH_CHANGES_INTERVAL = 5 * 60 * 1000;
  protected long MEDE_GATHER_INFO_INTERVAL = 480 * 60 * 1000;
  protected boolean MEDE_PUBLISH_CHANGES_BLOCK_MODE = true;
  protected int MEDE_PUBLISH_CHANGES_BATCH_SIZE = 0;
  /**
   * Term index settings are passed unchanged to MedePublisher. The first-run time is only set when
   * a positive interval and a four-digit HHMM time are both configured.
   */
  protected int MEDE_PUBLISH_TERM_INDEX_MODE = 1;
  protected long MEDE_PUBLISH_TERM_INDEX_INTERVAL = 0L;
  protected Calendar MEDE_PUBLISH_TERM_INDEX_FIRSTTIME = null;

  protected String primaryObjectTable = "Objects";
  protected String primaryObjectKey = "ObjectID";

  /**
   * Holds the live UserGroup objects. Session methods lock on this Vector, and every connection
   * pool is given this same Vector.
   */
  protected Vector userGroups = new Vector();
  protected Vector connectionPools = new Vector();
  /**
   * Sum of the session limits of every installed pool. It is raised or lowered as pools are added,
   * resized or removed. run() refuses to serve when it is 0 after the first install.
   */
  protected int totalConnections = 0;
  protected int timeoutMinutes = DEFAULT_TIMEOUT_MINUTES;
  /**
   * Starts at construction time, so the first unforced update can come no sooner than one interval
   * after the server was built.
   */
  protected long lastUserGroupUpdate = System.currentTimeMillis();
  protected long updateIntervalMillis = DEFAULT_UPDATE_INTERVAL;
  /**
   * Changed only by gatherConnectionLimit. Until then it stays at Integer.MAX_VALUE.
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

  /**
   * Records which link codes have been published to the backend and how many links each has, so
   * link files are not republished for a code that is already listed.
   */
  protected LinkInventoryTracker linkInventory = new LinkInventoryTracker();

  /**
   * Read from AllowCollectionSortMax; a missing or bad value leaves 0.
   */
  protected int ALLOW_COLLECTION_SORT_MAX = 0;

  protected int DYNAMIC_DIST_BUCKET_SIZE = DEFAULT_DISTRIBUTION_BUCKET_SIZE;

  /**
   * TreeMap keyed by unique collection ID, so lookups of template standards walk the collections
   * in ascending ID order.
   */
  protected Map fieldStandardsManagers = new TreeMap();
  /**
   * Replaced as a whole by setUniqueCollectionIDs and extended by updateUniqueCollection;
   * assembleFSM and the unpublish methods iterate it.
   */
  protected List uniqueCollectionIDs = new ArrayList();

  /**
   * Server-wide cache filled with the default thumbnail queries for each collection;
   * updateServerThumbnailCaches refreshes the result caches of the queries it holds.
   */
  protected ThumbnailQueryCache thumbQueryCache = new ThumbnailQueryCache();
  /**
   * Keys are group IDs turned into strings, because setGroupRecordCount stores them as groupID +
   * "".
   */
  protected Map groupRecordCountCache = new Hashtable();

  protected String MEDIA_INFO_TABLE_NAME = "";

  /**
   * Cached packaging of the connection settings. getBackendParameters rebuilds it on refresh or
   * when it is null.
   */
  public Hashtable BACKEND_PARAMETERS = null;

  /**
   * Built lazily on the first call of getServerSerializedClasses and kept for the life of the
   * instance.
   */
  protected Vector SERVER_SERIALIZED_CLASSES = null;

  protected boolean MEDIA_SECURITY_ENABLED = false;
  protected MediaSecurityHandler mediaSecurityHandler = null;

  /**
   * Maps each help property name, such as "InboxHelp", to the file name to use; filled once by the
   * constructor with defaults or configured values.
   */
  protected Hashtable helpFileNames = new Hashtable();

  /**
   * A flag guarded by its own monitor, giving a non-blocking try-lock through getServerRebuildLock
   * and releaseServerRebuildLock.
   */
  protected MutableBoolean isServerRebuildingLock = new MutableBoolean(false);
  /**
   * Makes concurrent calls to updateServerThumbnailCaches run one after another.
   */
  protected Object updateServerThumbCacheLock = new Object();

  //
  // "Personal Collections"
  //

  public boolean PERSONAL_COLLECTIONS_ENABLED = false;
  
  //
  // "Diacritical" mappings
  //
  protected DiacriticMappings DIACRITIC_MAPPINGS;
  
  //
  // Licensing
  //
  public boolean LICENSED_COLLECTION_MANAGER = false;
  public boolean LICENSED_PERSONAL_COLLECTION_MANAGER = false;
  public boolean LICENSED_NAMED_USER_MODE = false;
  /**
   * Soft and hard media limits from the license. A soft limit above 0 with no hard limit gets a
   * hard limit 250 higher; see initializeCollectionMediaCount.
   */
  public int MAX_COLLECTION_MEDIA_COUNT_SOFT = 0;
  public int MAX_COLLECTION_MEDIA_COUNT_HARD = 0;

  public static final String DEFAULT_LICENSE_FILE_PATH = "License-Files";
  /**
   * Static, so a LicenseFilePath given to any instance's constructor changes the path for every
   * instance.
   */
  public static String licenseFilePath = DEFAULT_LICENSE_FILE_PATH;
  protected InsightLicenseManager licenseManager;
  protected InsightLicensedSessionManager licensedSessionManager;
  
  
  /**
   * Leaves every field at its default and reads no configuration; run() on such an instance would
   * use those defaults.
   */
  public InsightSmartServer()
  {
  }

  /**
   * Used by generateThumbnailQueryCache; the stored table is returned by getBackendParameters()
   * without being rebuilt.
   */
  public InsightSmartServer( Hashtable backendParameters )
  {
      this.BACKEND_PARAMETERS = backendParameters;
  }
  
  /**
   * Delegates through loadProperties, which ends the process when the file cannot be read.
   */
  public InsightSmartServer( String configFilename, String[] cmdLineArgs )
  {
    this( loadProperties( configFilename ), cmdLineArgs );
  }

  /**
   * Constructs a server with settings from the given configuration (or
   * properties) file.<p>
   *
   * This will print a number of startup messages.
   */
  public InsightSmartServer( EnhancedProperties properties, String[] cmdLineArgs )
  {
    // The order below matters: the connector generator and file settings are read first,
    // command-line options are applied near the end, and only after that is media security
    // configured and the help names collected.
    super( "InsightSmartServer" );

    this.properties = properties;

    // The generator is picked from the properties before anything else, because the connectors
    // made later in run() and in gatherConnectionLimit all come from it.
    this.DB_CONNECTOR_GENERATOR = DatabaseConnectorGenerator.getCustomGenerator( this.properties );
        
    //---------------------------------------------------------
    // Read in the settings from the configuration file
    //---------------------------------------------------------
    serverName = this.properties.getProperty( "ServerName", serverName );
    // For keys read with a default, a missing key keeps the field's earlier value. ClientURL,
    // OutdatedMessage and InsightJAR have no default, so they become null when absent.
    serverShortName = this.properties.getProperty( "ServerShortName", serverShortName );

    suitableClientURL = this.properties.getProperty( "ClientURL" );
    outdatedMessage = this.properties.getProperty( "OutdatedMessage" );
    suitableJARFileURL = this.properties.getProperty( "InsightJAR" );

    // Both connect strings can still be replaced later by -connectstring, -u or -nu in
    // gatherCommandLine.
    connectString = this.properties.getProperty( "DatabaseConnect", connectString );
    userConnectString = this.properties.getProperty( "UserDatabaseConnect", userConnectString );

    // Access logging happens only when LogFilename is set and not empty; see logAccess.
    if ( this.properties.getProperty( "LogFilename" ) != null )
      logFilename = this.properties.getProperty( "LogFilename" );

    // parseInt(null) throws NumberFormatException, so missing keys leave the defaults.
    // UserGroupUpdateMinutes is turned into milliseconds: 10 becomes 600000.
    try { timeoutMinutes = Integer.parseInt( this.properties.getProperty( "TimeoutMinutes" ) ); } catch ( NumberFormatException e ) { }
    try { updateIntervalMillis = Integer.parseInt( this.properties.getProperty( "UserGroupUpdateMinutes" ) ) * 60 * 1000; } catch ( NumberFormatException e ) { }

    // Minutes become milliseconds: MedeCommitChangesMinutes of 2 gives 120000. A value of 0 makes
    // setMedeEnabled create the publisher without starting its thread.
    try { MEDE_PUBLISH_CHANGES_INTERVAL = Integer.parseInt( this.properties.getProperty( "MedeCommitChangesMinutes" ) ) * 60 * 1000; } catch ( NumberFormatException e ) { }
    try { MEDE_GATHER_INFO_INTERVAL = Integer.parseInt( this.properties.getProperty( "MedeGatherInfoMinutes" ) ) * 60 * 1000; } catch ( NumberFormatException e ) { }

    // Boolean settings in this constructor count only the text "1" as true. Any other value
    // present, such as "true", gives false, and an absent key keeps the default.
    if ( this.properties.getProperty("MedeCommitChangesBlockMode") != null )
      MEDE_PUBLISH_CHANGES_BLOCK_MODE = this.properties.getProperty( "MedeCommitChangesBlockMode" ).equals( "1" );

    // Batch size keeps 0 unless a number is given; its meaning is left to MedePublisher.
    try { MEDE_PUBLISH_CHANGES_BATCH_SIZE = Integer.parseInt( this.properties.getProperty( "MedeCommitChangesBatchSize" ) ); } catch ( NumberFormatException e ) { }

    // The outer null check avoids logging; inside, an unparseable mode leaves the default 1.
    if ( this.properties.getProperty( "MedeAutoTermIndexingMode" ) != null ) {
        try { MEDE_PUBLISH_TERM_INDEX_MODE = Integer.parseInt( this.properties.getProperty( "MedeAutoTermIndexingMode" ) ); } catch ( NumberFormatException e ) { }
    }

    // Negative minutes are clamped to 0. A first run time is only set for a positive interval. For
    // 60 minutes and "0230" the interval is 3600000 ms and the first run is 02:30 today.
    if ( this.properties.getProperty( "MedeBackgroundTermIndexingMinutes" ) != null ) {
        try {
            int minutes = Integer.parseInt( this.properties.getProperty("MedeBackgroundTermIndexingMinutes") );
            
            if (minutes < 0) {
                minutes = 0;
            }
            MEDE_PUBLISH_TERM_INDEX_INTERVAL = minutes * 60 * 1000;
        
            String timeString = this.properties.getProperty( "MedeBackgroundTermIndexingFirstTime" );
            
            if ( (minutes > 0) && (timeString != null) ) {
                // time must be specified in HHMM form (in 24-hour time)...
                if (timeString.length() == 4) {
                    // Only the length is checked. "2561" parses to hour 25 and minute 61, which a
                    // lenient Calendar rolls forward; non-digits go to the NumberFormatException
                    // handler.
                    int hours = Integer.parseInt( timeString.substring(0, 2) );
                    int mins  = Integer.parseInt( timeString.substring(2, 4) );
                    MEDE_PUBLISH_TERM_INDEX_FIRSTTIME = Calendar.getInstance();
                    MEDE_PUBLISH_TERM_INDEX_FIRSTTIME.set( Calendar.HOUR_OF_DAY, hours );
                    MEDE_PUBLISH_TERM_INDEX_FIRSTTIME.set( Calendar.MINUTE, mins );
                }
                else {
                    debugOut("Encountered bad data for MedeBackgroundTermIndexingFirstTime");
                }
            }
            
        } catch (NumberFormatException nfe) {
            debugOut("Encountered bad data for Mede Background Term Indexing properties");
        }
    }

    // This writes a static field, so the last constructed instance that sets the key decides
    // export behaviour for all instances.
    if ( this.properties.getProperty("DisablePresentationExportForVC") != null )
      DISABLE_EXPORT_FOR_VC = this.properties.getProperty( "DisablePresentationExportForVC" ).equals( "1" );

    if ( this.properties.getProperty( "SearchQueryLogFilename" ) != null )
      searchQueryLogFilename = this.properties.getProperty( "SearchQueryLogFilename" );

    if ( this.properties.getProperty( "ExportLogFilename" ) != null )
      xmlExportLogFilename = this.properties.getProperty( "ExportLogFilename" );

    if ( this.properties.getProperty( "PresFilePath" ) != null )
      presFilePath = this.properties.getProperty( "PresFilePath" );

    if ( this.properties.getProperty( "MVIFilePath" ) != null )
      mviFilePath = this.properties.getProperty( "MVIFilePath" );

    if ( this.properties.getProperty( "LinkFilePath" ) != null )
      linkFilePath = this.properties.getProperty( "LinkFilePath" );

    if ( this.properties.getProperty( "ThemeFileURL" ) != null )
      themeFileURL = this.properties.getProperty( "ThemeFileURL" );

    if ( this.properties.getProperty( "ThemeFilePath" ) != null )
      themeFilePath = this.properties.getProperty( "ThemeFilePath" );

    browserRemoteLaunchURL = this.properties.getProperty( "BrowserRemoteLaunchURL", browserRemoteLaunchURL );
    jvaRemoteLaunchURL = this.properties.getProperty( "JVARemoteLaunchURL", jvaRemoteLaunchURL );

    if ( this.properties.getProperty( "LicenseFilePath" ) != null )
      licenseFilePath = this.properties.getProperty( "LicenseFilePath" );
    
    // Keyword search flags default to true for distinct keywords. Setting the key to anything but
    // "1" turns it off.
    if ( this.properties.getProperty( "UseDistinctKeyword" ) != null )
      USE_DISTINCT_KEYWORD = this.properties.getProperty( "UseDistinctKeyword" ).equals( "1" );

    // A non-empty hostname here makes run() try to bind the listening socket to that address only.
    if ( this.properties.getProperty( "BoundServerHostname" ) != null )
      BOUND_SERVER_HOSTNAME = this.properties.getProperty( "BoundServerHostname" );

    if ( this.properties.getProperty( "UseUniqueListCache" ) != null )
      USE_UNIQUELIST_CACHE = this.properties.getProperty( "UseUniqueListCache" ).equals( "1" );

    if ( this.properties.getProperty( "CaseInsensitiveComparison" ) != null )
      CASE_INSENSITIVE_COMPARISON = this.properties.getProperty( "CaseInsensitiveComparison" ).equals( "1" );

    if ( this.properties.getProperty( "UseSqlCountToCheckThreshold" ) != null )
      USE_SQL_COUNT_FOR_THRESHOLD = this.properties.getProperty( "UseSqlCountToCheckThreshold" ).equals( "1" );

    if ( this.properties.getProperty( "UseDistinctInCount" ) != null )
      USE_DISTINCT_IN_COUNT = this.properties.getProperty( "UseDistinctInCount" ).equals( "1" );

    FUZZY_HELP_FILE = this.properties.getProperty( "FuzzyDateHelpFile", FUZZY_HELP_FILE );

    //
    // Database related settings
    //
    String composite = this.properties.getProperty( "MSAccessMode" );
    // Both null and any value other than "1" turn Access mode off.
    MS_ACCESS_MODE = (composite != null) && composite.equals( "1" );

    // The current value is the default text, so a missing key keeps 0. A non-numeric value is
    // caught by the broad catch and also gives 0.
    try {
        DATABASE_QUERY_MODE = Integer.parseInt(this.properties.getProperty("DatabaseQueryMode", ""+this.DATABASE_QUERY_MODE));
    } catch (Exception e) {
        DATABASE_QUERY_MODE = 0;
    }

    if ( this.properties.getProperty( "GlobalEscapeDelimiter" ) != null )
      DATABASE_GLOBALESCAPEDELIMITER = this.properties.getProperty( "GlobalEscapeDelimiter" );

    if ( this.properties.getProperty( "UnicodeFieldPrefix" ) != null )
      DATABASE_UNICODEFIELDPREFIX = this.properties.getProperty( "UnicodeFieldPrefix" );

    // Unlike the Access flag, a missing key here keeps the previous value rather than forcing
    // false.
    composite = this.properties.getProperty( "UseLowerCaseCommand" );
    if ( composite != null )
      USE_LOWER_CASE_COMMAND = composite.equals( "1" );
    debugOut("USE_LOWER_CASE_COMMAND: " + USE_LOWER_CASE_COMMAND);

    composite = this.properties.getProperty( "UseLowerCaseCommandOnSearchValue" );
    if ( composite != null )
      USE_LOWER_CASE_COMMAND_ON_SEARCH_VALUE = composite.equals( "1" );
    debugOut("USE_LOWER_CASE_COMMAND_ON_SEARCH_VALUE: " + USE_LOWER_CASE_COMMAND_ON_SEARCH_VALUE);

    if ( this.properties.getProperty( "UseValueFromSubQuery" ) != null )
      USE_VALUE_FROM_SUB_QUERY = this.properties.getProperty( "UseValueFromSubQuery" ).equals( "1" );

    if ( this.properties.getProperty( "UseIntersectInKeyword" ) != null )
      USE_INTERSECT_IN_KEYWORD = this.properties.getProperty( "UseIntersectInKeyword" ).equals( "1" );

    //
    // UCB Specific
    //
    composite = this.properties.getProperty( "UCBDatabase" );
    // UCB mode decides the connector class in run() and getBackendConnector. Its table-names file
    // is only configured when the mode is on.
    UCB_DB = (composite != null) && composite.equals( "1" );

    MIP_PROPS_FILE = this.properties.getProperty( "MipPropsFile", DEFAULT_MIP_PROPS_FILE );

    // Without UCB mode the default table-names path stays; it is only loaded in run() when UCB
    // mode is on.
    if ( UCB_DB )
      UCB_TABLE_NAMES_FILE = this.properties.getProperty( "UcbTableNames", DEFAULT_UCB_TABLE_NAMES_FILE );

    // Each wildcard and escape delimiter keeps its current value when the key is absent, so the
    // defaults are "_", "%", "[" and "]".
    CHAR_WILDCARD = this.properties.getProperty( "CharacterWildcard", this.CHAR_WILDCARD );
    STRING_WILDCARD = this.properties.getProperty( "StringWildcard", this.STRING_WILDCARD );
    LEFT_ESCAPE_DELIM = this.properties.getProperty( "LeftEscapeDelimiter", this.LEFT_ESCAPE_DELIM );
    RIGHT_ESCAPE_DELIM = this.properties.getProperty( "RightEscapeDelimiter", this.RIGHT_ESCAPE_DELIM );

        //
        // "Diacritical" mapping
        //
        DIACRITIC_MAPPINGS = new DiacriticMappings();
        // When no mappings exist, the field is set to null, so connectors receive null in the
        // backend parameters rather than an empty mapping object.
        if (DIACRITIC_MAPPINGS.hasMappings() == true)
        {
            debugOut("DiacriticMappings found.");
        }
        else
        {
            debugOut("No DiacriticMappings found.");
            DIACRITIC_MAPPINGS = null;
        }

    // Debug.setDebugLevel is a static call, so each server's DebugLevel replaces the level set by
    // main or by an earlier server.
    try { Debug.setDebugLevel(Integer.parseInt(this.properties.getProperty("DebugLevel"))); } catch ( NumberFormatException e ) { }
    // The current port is passed as the default text, so only a present but non-numeric value
    // reaches the catch and is ignored.
    try { listenPortNumber = Integer.parseInt(this.properties.getProperty("PortNumber", "" + listenPortNumber)); } catch ( NumberFormatException e ) { }
    try { this.tcpBacklog = Integer.parseInt(this.properties.getProperty("TCPBacklog", "" + this.tcpBacklog)); } catch ( NumberFormatException e ) { }

    if ( this.properties.getProperty( "MediaInfoTableName" ) != null )
      MEDIA_INFO_TABLE_NAME = this.properties.getProperty( "MediaInfoTableName" );

    // Broad catches make missing and malformed values alike keep the defaults: 0 for the sort
    // maximum and 1000 for the distribution bucket size.
    try { this.ALLOW_COLLECTION_SORT_MAX = Integer.parseInt(this.properties.getProperty( "AllowCollectionSortMax" )); } catch ( Exception e ) { }
    try { this.DYNAMIC_DIST_BUCKET_SIZE = Integer.parseInt(this.properties.getProperty( "DynamicThumbnailDistributionBucketSize" )); } catch ( Exception e ) { }

    //
    // Command line arguments take precedence over config file entries...
    //
    gatherCommandLine( cmdLineArgs );

    // Read after the command-line options; when it is enabled, the handler is built and configured
    // from the same properties, which the ticket methods depend on.
    MEDIA_SECURITY_ENABLED = this.properties.getBooleanProperty( "MediaSecurityEnabled", false );
    debugOut("MEDIA_SECURITY_ENABLED: " + MEDIA_SECURITY_ENABLED);
    if ( MEDIA_SECURITY_ENABLED )
    {
        mediaSecurityHandler = new MediaSecurityHandler();
        mediaSecurityHandler.configure( this.properties );
    }

    // Each help name starts at its default file name and is replaced only by a present property of
    // the same key name.
    String fileMenuName = DEFAULT_FILE_MENU_HELP;
    String editMenuName = DEFAULT_EDIT_MENU_HELP;
    String windowMenuName = DEFAULT_WINDOW_MENU_HELP;
    String helpMenuName = DEFAULT_HELP_MENU_HELP;
    String inscribeHelpName = DEFAULT_INSCRIBE_HELP;
    String searchHelpName = DEFAULT_SEARCH_HELP;
    String editorHelpName = DEFAULT_EDITOR_HELP;
    String thumbnailHelpName = DEFAULT_THUMBNAIL_HELP;
    String tableHelpName = DEFAULT_TABLE_HELP;
    String prefsHelpName = DEFAULT_PREFS_HELP;
    String entityMediaHelpName = DEFAULT_ENITY_MEDIA_MAP_HELP;
    String searchReplaceHelpName = DEFAULT_SEARCH_REPLACE_HELP;
    String inboxHelpName = DEFAULT_INBOX_HELP;
    String fuzzyDateHelpName = DEFAULT_FUZZY_DATE_HELP;

    if ( this.properties.getProperty( "FileMenuHelp" ) != null )
      fileMenuName = this.properties.getProperty( "FileMenuHelp" );

    if ( this.properties.getProperty( "EditMenuHelp" ) != null )
      editMenuName = this.properties.getProperty( "EditMenuHelp" );

    if ( this.properties.getProperty( "WindowMenuHelp" ) != null )
      windowMenuName = this.properties.getProperty( "WindowMenuHelp" );

    if ( this.properties.getProperty( "HelpMenuHelp" ) != null )
      helpMenuName = this.properties.getProperty( "HelpMenuHelp" );

    if ( this.properties.getProperty( "InscribeHelp" ) != null )
      inscribeHelpName = this.properties.getProperty( "InscribeHelp" );

    if ( this.properties.getProperty( "SearchViewHelp" ) != null )
      searchHelpName = this.properties.getProperty( "SearchViewHelp" );

    if ( this.properties.getProperty( "EditorViewHelp" ) != null )
      editorHelpName = this.properties.getProperty( "EditorViewHelp" );

    if ( this.properties.getProperty( "ThumbnailViewHelp" ) != null )
      thumbnailHelpName = this.properties.getProperty( "ThumbnailViewHelp" );

    if ( this.properties.getProperty( "TableViewHelp" ) != null )
      tableHelpName = this.properties.getProperty( "TableViewHelp" );

    if ( this.properties.getProperty( "PreferencesViewHelp" ) != null )
      prefsHelpName = this.properties.getProperty( "PreferencesViewHelp" );

    if ( this.properties.getProperty( "EntityMediaMapHelp" ) != null )
      entityMediaHelpName = this.properties.getProperty( "EntityMediaMapHelp" );

    if ( this.properties.getProperty( "SearchReplaceHelp" ) != null )
      searchReplaceHelpName = this.properties.getProperty( "SearchReplaceHelp" );

    if ( this.properties.getProperty( "InboxHelp" ) != null )
      inboxHelpName = this.properties.getProperty( "InboxHelp" );

    if ( this.properties.getProperty( "FuzzyDateHelp" ) != null )
      fuzzyDateHelpName = this.properties.getProperty( "FuzzyDateHelp" );

    // Keys match the property names, so a client asking for "TableViewHelp" gets either the
    // configured file or IDH_Table_View.htm.
    helpFileNames.put( "FileMenuHelp", fileMenuName );
    helpFileNames.put( "EditMenuHelp", editMenuName );
    helpFileNames.put( "InscribeHelp", inscribeHelpName );
    helpFileNames.put( "WindowMenuHelp", windowMenuName );
    helpFileNames.put( "HelpMenuHelp", helpMenuName );

    helpFileNames.put( "SearchViewHelp", searchHelpName );
    helpFileNames.put( "EditorViewHelp", editorHelpName );
    helpFileNames.put( "ThumbnailViewHelp", thumbnailHelpName );
    helpFileNames.put( "TableViewHelp", tableHelpName );
    helpFileNames.put( "PreferencesViewHelp", prefsHelpName );

    helpFileNames.put( "EntityMediaMapHelp", entityMediaHelpName ); 
    helpFileNames.put( "SearchReplaceHelp", searchReplaceHelpName );
    helpFileNames.put( "InboxHelp", inboxHelpName );
    helpFileNames.put( "FuzzyDateHelp", fuzzyDateHelpName );

    // Logs the final MEDE, export and wildcard settings, after command-line options and defaults
    // have been applied.
    debugOut( "MEDE_PUBLISH_CHANGES_INTERVAL: " + MEDE_PUBLISH_CHANGES_INTERVAL + "ms" );
    debugOut( "MEDE_GATHER_INFO_INTERVAL: " + MEDE_GATHER_INFO_INTERVAL + "ms" );
    debugOut( "MEDE_PUBLISH_CHANGES_BLOCK_MODE: " + MEDE_PUBLISH_CHANGES_BLOCK_MODE );
    debugOut( "MEDE_PUBLISH_CHANGES_BATCH_SIZE: " + MEDE_PUBLISH_CHANGES_BATCH_SIZE );
    debugOut( "MEDE_PUBLISH_TERM_INDEX_MODE: " + MEDE_PUBLISH_TERM_INDEX_MODE );
    debugOut( "MEDE_PUBLISH_TERM_INDEX_INTERVAL: " + MEDE_PUBLISH_TERM_INDEX_INTERVAL );
    debugOut( "MEDE_PUBLISH_TERM_INDEX_FIRSTTIME: " + (MEDE_PUBLISH_TERM_INDEX_FIRSTTIME != null ? MEDE_PUBLISH_TERM_INDEX_FIRSTTIME.toString() : "none") );
    debugOut( "DISABLE_EXPORT_FOR_VC: " + DISABLE_EXPORT_FOR_VC );

    debugOut( "CHAR_WILDCARD: " + CHAR_WILDCARD );
    debugOut( "STRING_WILDCARD: " + STRING_WILDCARD );
    debugOut( "LEFT_ESCAPE_DELIM: " + LEFT_ESCAPE_DELIM );
    debugOut( "RIGHT_ESCAPE_DELIM: " + RIGHT_ESCAPE_DELIM );
  }

  /**
   * If there is a user database connection, run the user server (IUS).<p>
   *
   * Open the listening socket, connect to the Insight database, gather the backend
   * settings, and listen and respond to connections on the specified port number.
   */
  public void run()
  {
    // Any IOException in this block, mainly a port that cannot be opened, ends the run and marks
    // the thread counter no longer needed; the remaining setup is skipped.
    try
    {

      //--------------------------------------------------
      // Gather user / client information, if this is a
      // user server
      //--------------------------------------------------
      if ( !userConnectString.equals("") )
      {
        // The user server runs in its own thread in the shared group; its last argument is false.
        servingUsers = true;
        debugOut( "Starting user server (IUS)." );
        new InsightUserServer( userConnectString, THREAD_GROUP, false ).start();
      }

      //--------------------------------------------------
      // Start this as a server application; i.e.
      // create a ServerSocket and a loop to receive
      // and service connection requests...
      //--------------------------------------------------
      if ( serverName.length() > 0 )
        System.out.println( "ISS: Server name: " + serverName + " (" + serverShortName + ")" );
      debugOut( "Listening to port " + listenPortNumber + "." );
      debugOut( "TCP_BACKLOG: (" + this.tcpBacklog + ")" );

      // Binding happens before any database work, so a busy port stops the server before it
      // touches the database.
      listener = null;

      Socket sock = null;
      InetAddress addr = null;
            
      // see if we need to bind to a particular server address
      InetAddress bindAddr = null;
            
      // A hostname that fails to resolve is logged and the socket falls back to all local
      // addresses instead of failing.
      if (InsightUtilities.isNonEmpty(BOUND_SERVER_HOSTNAME))
      {
          debugOut("Attempting to bind to server hostname: " + BOUND_SERVER_HOSTNAME);
            
          try { bindAddr = InetAddress.getByName(BOUND_SERVER_HOSTNAME); } catch (Exception e) { bindAddr = null; }
            
          if (bindAddr == null)
              debugOut("Failed to bind to server hostname: " + BOUND_SERVER_HOSTNAME);
      }
            
      if (bindAddr != null)
      {
          // bind the server to a particular address
          listener = new ServerSocket(listenPortNumber, this.tcpBacklog, bindAddr);
      }
      else
      {
          // don't bind to any specific address
          listener = new ServerSocket( listenPortNumber, this.tcpBacklog );
      }

      // A refresh packs the settings read by the constructor into new backend parameters. This
      // first connector is a plain InsightBackendConnector, used for user groups and the version
      // and locale lookups.
      InsightBackendConnector con = new InsightBackendConnector( this.getBackendParameters(true) );

      // File managers are created before any client can connect; servicers reach them through the
      // getter methods.
      this.presFileManager = new PresentationFileManager( presFilePath );
      this.mviFileManager = new MultiviewImageFileManager( mviFilePath );
      this.linkFileManager = new LinkFileManager( linkFilePath );
      this.themeFileManager = new ThemeFileManager( themeFilePath, themeFileURL );


      // Installing the groups fills totalConnections; a result of 0 skips the rest of the setup
      // below.
      installUserGroups(con.getUserGroupConnectionPoolList( this ), con.getUserGroupList());

      // check that the database exists and is configured correctly
      String dbVersion = "0";
      // This version check uses a DatabaseConnector straight from the generator, not the backend
      // connector, and always closes it in finally.
      DatabaseConnector backendConnector = null;
      try
      {
        backendConnector = DB_CONNECTOR_GENERATOR.getConnector( connectString );
        
        backendConnector.setQuery( "select version from IRVERSION" );
        backendConnector.runQuerySafe();

        // Only the first row is read; dbVersion stays "0" when IRVERSION has no rows or the query
        // fails.
        if (backendConnector.more())
        {
          dbVersion = backendConnector.getStringField("Version");
          debugOut( "Insight Collection Database Version: " + dbVersion );
        }
      }
      catch( Exception e )
      {
        // Database failures, including Errors such as a missing driver class, only print and clear
        // keepGoing. The setup below still runs, but the accept loop is skipped.
        System.err.println("Couldn't Connect to database" + e.getMessage() );
        Debug.debugOutAlways( "Exception in run():\n" + e.getMessage() );
        keepGoing = false;
      }
      catch ( Error e )
      {
        System.err.println("Couldn't Connect to database" + e.getMessage() );
        Debug.debugOutAlways( "Error in run():\n" + e.getMessage() );
        keepGoing = false;
      }
      finally
      {
        if (backendConnector != null)
          backendConnector.close();
      }

      // stop accepting connections if the database is not configured correctly
      if (dbVersion == "0")
      {
        System.err.println("Database is not configured correctly");
        keepGoing = false;
      }

      // With no sessions granted by any pool there is nothing to serve, and run ends after the
      // message in the else branch.
      if ( totalConnections > 0 )
      {
        // DB_VERSION must be set before the connector choice below and before any call to
        // getBackendConnector.
        setDbVersion( con );
        MIP_PROPS = getProperties( MIP_PROPS_FILE );

        // The Trinity connector is used for newer databases. Below that version, UCB mode switches
        // to the UCB connector, and otherwise the plain connector from above is kept.
        if ( DB_VERSION >= TrinityConnector.TRINITY_VERSION )
          con = new TrinityConnector( getBackendParameters() );
        else
        {
          if ( UCB_DB )
          {
            // The UCB table names file is loaded only here; getBackendConnector later reuses the
            // loaded properties.
            UCB_TABLE_NAMES = getProperties( UCB_TABLE_NAMES_FILE );
            con = new UcbSupportConnector( getBackendParameters(), MIP_PROPS, UCB_TABLE_NAMES );
          }
        }

        // The collection locale comes from the chosen connector. The stored backend parameters
        // still carry the old locale until the refresh further down.
        COLLECTION_LOCALE = con.getCollectionLanguage();

        debugOut( "Using backend: " + con.getImplementationName() + ", version "
                  + con.getVersionId() + "." );

        // When editing is supported, the primary object table and key are loaded here;
        // getBackendConnector copies them into every connector it makes.
        OBJECTS_EDITABLE = con.canEditObjects();
        if ( OBJECTS_EDITABLE )
        {
          debugOut( "Server supports client-side object editing." );
          debugOut( "Retrieving primary objects table name and key from file: InsightTrinityIndexer.dat." );
          setPrimaryObjectsNameAndKey();
        }
        else
          debugOut( "Server does not support client-side object editing." );

        // All stored link data is removed at startup, so the link inventory, which starts empty,
        // matches the backend.
        con.removeAllLinkData();

        FUZZY_DATES = con.getFuzzyDateSupport();

        if ( FUZZY_DATES )
        {
          debugOut( "Server db formatted for Fuzzy Date support." );
          debugOut( "Server reading Fuzzy Date help message." );
          // readTextFromFile returns "" on any failure, so the check below falls back to the
          // default help message.
          FUZZY_DATE_HELP_TEXT = readTextFromFile( FUZZY_HELP_FILE );

          if ( FUZZY_DATE_HELP_TEXT.length() < 1 )
            FUZZY_DATE_HELP_TEXT = DEFAULT_FUZZY_HELP_MESSAGE;
        }
        else
          debugOut( "Server does not Fuzzy Dates." );

        // In UCB mode a second UCB connector is made only to ask about lexicon trees and JTIP
        // support. Inside this block JTIPS is always true, because UCB_DB is true here.
        if ( UCB_DB )
        {
          UcbSupportConnector uscon = new UcbSupportConnector( getBackendParameters(),
                                                               MIP_PROPS, UCB_TABLE_NAMES );
          if ( UCB_DB )
            debugOut( "Server db is a UCB database." );

          LEXICON_TREES = UCB_DB && uscon.getLexiconTreeSupport();
          if ( LEXICON_TREES )
            debugOut( "Server supporting MIP lexicon trees." );
          else
            debugOut( "Server does not support MIP lexicon trees." );

          if ( UCB_DB )
            JTIPS = true;
          else
            JTIPS = uscon.getJTIPSupport();

          if ( JTIPS )
            debugOut( "Server supporting JTIP image files." );
          else
            debugOut( "Server does not support JTIP image files." );
        }
        else
          debugOut( "Server db is not a UCB database." );

        // refresh the backend parameters with the settings gathered above
        getBackendParameters( true );

        // Enables or disables the MEDE publisher from the connector's answer, starting its thread
        // when the publish interval is above zero.
        setMedeEnabled( con );

        // Collection IDs must be known before the FSMs and default thumbnail caches below, which
        // are built per ID.
        setUniqueCollectionIDs( con );

        debugOut("querying personal collection server mode");
          
        // Assumes the connector chosen above is a TrinityConnector.
        this.PERSONAL_COLLECTIONS_ENABLED = ((TrinityConnector)con).isPersonalCollectionServer();
          
        // Exactly one license check runs, chosen by the server mode. If it fails, the process
        // exits below.
        this.licenseManager = new InsightLicenseManager( this.licenseFilePath );
          
        if (this.PERSONAL_COLLECTIONS_ENABLED) {
            LICENSED_PERSONAL_COLLECTION_MANAGER = this.licenseManager.checkPersonalCollectionManagerLicense();
        }
        else {
            LICENSED_COLLECTION_MANAGER = this.licenseManager.checkCollectionManagerLicense();
        }

        //
        // check Full License
        //
        if ((LICENSED_PERSONAL_COLLECTION_MANAGER == false) && (LICENSED_COLLECTION_MANAGER == false)) {
          // System.exit stops the whole process, including any other server instances started by
          // main.
          Debug.debugOutAlways( "No valid license found, please contact Luna for a new license key." );
          System.exit(0);
        }
          
        // In named-user mode the license manager also loads its named user list.
        this.LICENSED_NAMED_USER_MODE = licenseManager.isLicensedUserMode();
        if ( this.LICENSED_NAMED_USER_MODE )
          this.licenseManager.initializeLicenseNamedUserList();

        //
        // initialize collection media count
        //
        initializeCollectionMediaCount( (TrinityConnector)con );

        //
        // Load Service Components
        //
        debugOut("Loading Service Components ..." );
        // A single invalid component jar or rule breach ends the whole process; see
        // loadServiceComponents for the rules.
        if (loadServiceComponents() == false) {
            Debug.debugOutAlways("Failed to load all available Service Components.  Exiting.");
            System.exit(0);
        }

        //
        // Assemble the FieldStandardsManager
        //
        debugOut( "Creating FSM." );
        // A null collection ID builds an FSM for every ID gathered by setUniqueCollectionIDs.
        assembleFSM( null, con );

        //
        // Build the Default thumbnail caches
        //
        for ( Iterator itr = this.fieldStandardsManagers.values().iterator(); itr.hasNext(); )
        {
          // Default queries need the FSM of their collection, so this loop must follow
          // assembleFSM.
          assembleDefaultThumbnailQueries( ((FieldStandardsManager)itr.next()).getUniqueCollectionID() );
        }

        // Stored search results from earlier runs are cleared only for the Trinity backend.
        if ( con instanceof TrinityConnector )
        {
          debugOut( "Clearing search results." );
          ((TrinityConnector)con).clearAllSearchResults();
        }

        //
        // "un-do" any partially committed entity map changes, terms
        // where changes were published, but not indexed.
        //
        if ( MEDE_PUBLISHER != null )
          MEDE_PUBLISHER.processPartiallyCommittedTerms();

        //
        // Continual service loop...
        //
        if (this.keepGoing)
        {
          // Printed once through debugOutAlways; the per-connection messages inside the loop
          // depend on the debug level.
          Debug.debugOutAlways( "Accepting connection." );
        }
        // Each pass blocks in accept(). Changing keepGoing only takes effect once the next
        // connection has been accepted and handed off.
        while ( keepGoing )
        {

          // spin out the servicer (allowing requests to be handled simultaneously)...
          debugOut( "Accepting connection." );
          // An IOException from accept leaves the loop through the outer catch, which ends this
          // server's run.
          sock = listener.accept();
          addr = sock.getInetAddress();
          debugOut( "Connection received at " + new java.util.Date() + ".", 1 );
          debugOut( "Servicing connection from " + addr.getHostAddress() + ".", 1 );
          try
          {
            // Each connection gets its own thread in the shared group, so requests are served at
            // the same time and this loop can return to accept() at once.
            Thread t = new Thread( THREAD_GROUP, new InsightSmartServicer( sock, this ) );
            try { t.setName( "InsightSmartServicer" ); } catch ( Exception e ) { }
            debugOut( "Starting servicer thread." );
            t.start();
          }
          catch ( Exception e )
          {
            // A failure to create or start one servicer is logged and does not stop the accept
            // loop.
            debugOut( "Exception while servicing: " + e );
          }
        }
      }
      else
      {
        debugOut( "Cannot run with 0 total sessions; shutting down." );
      }
    }
    catch ( IOException ioexc )
    {
      // Reached when the socket cannot be opened or accept fails. The thread counter is told it is
      // no longer needed, and only if main created one.
      debugOut( "IOException on listener open." );
      debugOut( "Server port cannot be opened.  Terminating." );
      if ( THREAD_COUNTER != null )
        THREAD_COUNTER.setStillNeeded( false );
    }
  }

  /**
   * Registers a new or changed collection: adds its ID once, then rebuilds its FSM and its default
   * thumbnail queries, in that order, using a fresh backend connector.
   */
  void updateUniqueCollection(Integer uniqueCollectionID)
  {
    // add the unique collection id if its not already there
    if ( !uniqueCollectionIDs.contains(uniqueCollectionID) )
      uniqueCollectionIDs.add( uniqueCollectionID );

    // update the fsm for the given collection
    assembleFSM(uniqueCollectionID, getBackendConnector());

    // update default thumbnail cache for the given collection
    assembleDefaultThumbnailQueries(uniqueCollectionID);
  }

  /**
   * Checks the licensee number against a simple algorithm to find the number of
   * concurrent connections granted according to the license.
   */
  private final void gatherConnectionLimit()
  {
    // Accepts only a 23-character number of four five-digit groups at offsets 0, 6, 12 and 18,
    // such as 12345-67890-12345-67890. Any other length or a non-numeric group prints the format
    // message.
    int num1, num2, num3, num4;
    char[] pass = new char[10];

    if ( licenseNumber == null || licenseNumber.length() != 23 )
    {
      incorrectLicenseFormat();
    }
    else
    {
      try
      {
        num1 = Integer.parseInt( licenseNumber.substring(0, 5) );
        num2 = Integer.parseInt( licenseNumber.substring(6, 11) );
        num3 = Integer.parseInt( licenseNumber.substring(12, 17) );
        num4 = Integer.parseInt( licenseNumber.substring(18, 23) );

        // The four numbers produce a ten-letter password, each letter an offset from 'A' (the last
        // from 'K') by a remainder. It is used with the fixed DATABASE_UID to read the Connections
        // table.
        pass[0] = (char)('A' + (num1 % 20));
        pass[1] = (char)('A' + (num1 % 12));
        pass[2] = (char)('A' + (num1 % 5));
        pass[3] = (char)('A' + (num2 % 16));
        pass[4] = (char)('A' + (num2 % 4));
        pass[5] = (char)('A' + (num3 % 23));
        pass[6] = (char)('A' + (num4 % 24));
        pass[7] = (char)('A' + (num2 % 19));
        pass[8] = (char)('A' + (num4 % 6));
        pass[9] = (char)('K' + (num3 % 6));

        try
        {
          DatabaseConnector con = DB_CONNECTOR_GENERATOR.getConnector( licenseConnect );
          con.setUsername( DATABASE_UID );
          con.setPassword( new String( pass ) );
          con.setQuery( "SELECT * FROM Connections;" );
          con.runQuery();

          // The limit is MaximumConnections from the first row; an empty table gives 0.
          if ( con.more() )
            connectionLimit = con.getIntegerFieldByName( "MaximumConnections" );
          else
            connectionLimit = 0;

          con.close();
        }
        catch ( Exception e )
        {
          debugOut( "ISS: " + e );
          // Any connection or query failure grants no connections at all.
          connectionLimit = 0;
        }
      }
      catch ( NumberFormatException nfe )
      {
        incorrectLicenseFormat();
      }
      // Also printed after a bad number group, reporting the limit unchanged, which is
      // Integer.MAX_VALUE if it was never set.
      debugOut( "Granted " + connectionLimit + " concurrent connection" + pluralize( connectionLimit ) + "." );
    }
  }

  /**
   * Only prints; it neither changes the connection limit nor stops the server.
   */
  protected void incorrectLicenseFormat()
  {
    System.out.println( "ISS: Incorrect license number format.  Use format 12345-67890-12345-67890." );
    System.out.println( "ISS: Cannot run without license number; shutting down." );
  }

  /**
   * Initial install used by run(). A null list installs nothing and leaves totalConnections at 0,
   * which makes run() refuse to serve.
   */
  protected void installUserGroups( Vector pools, Vector groups )
  {
    if ( pools == null || groups == null )
      return;

    //
    // Fill user group instance
    //
    userGroups = groups;

    // Every pool receives the same timeout and the shared group Vector, and its session limit is
    // added to totalConnections. Two pools of 5 and 10 give 15.
    for ( int i = 0; i < pools.size(); i++ )
    {
      UserGroupConnectionPool uploc = (UserGroupConnectionPool)pools.elementAt(i);
      uploc.setTimeoutMinutes( timeoutMinutes );
      totalConnections += uploc.getSessionLimit();
      debugOut( "Connection pool " + uploc.getPoolName() +
                " granted " + uploc.getSessionLimit() + " concurrent connection" +
                pluralize( uploc.getSessionLimit() ) + "." );
      uploc.setUserGroups( userGroups );
      connectionPools.addElement( uploc );
    }

    // Logs each group's reserved connection count and its accepted IP ranges.
    for ( int i = 0; i < userGroups.size(); i++ )
    {
      UserGroup ug = (UserGroup)userGroups.elementAt(i);
      debugOut( "User group " + ug.getGroupName() + " reserving " +
                ug.getConnectionReserve() + " connection" + pluralize( ug.getConnectionReserve() ) +
                ", accepting IPs in range:\n       " + ug.getValidIPs() );
    }
  }
    /**
     * Must run after the license manager exists. It reads the limits and, when a soft limit is
     * set, compares the collection's current media count against them.
     */
    protected void initializeCollectionMediaCount( TrinityConnector con )
    {
        this.MAX_COLLECTION_MEDIA_COUNT_SOFT = this.licenseManager.getMaxMediaSoft();
        this.MAX_COLLECTION_MEDIA_COUNT_HARD = this.licenseManager.getMaxMediaHard();
        
        // A missing hard limit becomes soft + 250: a soft limit of 1000 gives a hard limit of
        // 1250.
        if ( (this.MAX_COLLECTION_MEDIA_COUNT_SOFT > 0) && (this.MAX_COLLECTION_MEDIA_COUNT_HARD <= 0) )
            this.MAX_COLLECTION_MEDIA_COUNT_HARD = this.MAX_COLLECTION_MEDIA_COUNT_SOFT + 250;
            
        if ( this.MAX_COLLECTION_MEDIA_COUNT_SOFT > 0 )
        {
            int currentCount = con.getCollectionMediaCount();
            System.out.println( "Current media count: " + currentCount + " of " + this.MAX_COLLECTION_MEDIA_COUNT_SOFT );
            // With soft 1000 and hard 1250: 950 warns "near", 1100 warns "exceeds", 1250 or more
            // exits the process. A count below 900 prints no warning.
            if ( this.shouldWarnAboutMediaCount( currentCount ) )
            {
                System.out.println( "!!!!! WARNING !!!!! WARNING !!!!! WARNING !!!!!" );
                
                if ( currentCount <= this.MAX_COLLECTION_MEDIA_COUNT_SOFT )
                    System.out.println( "The current media count (" + currentCount + ") is near the maximum of " + this.MAX_COLLECTION_MEDIA_COUNT_SOFT );
                else if ( currentCount < this.MAX_COLLECTION_MEDIA_COUNT_HARD )
                    System.out.println( "The current media count (" + currentCount + ") exceeds the maximum of " + this.MAX_COLLECTION_MEDIA_COUNT_SOFT );
                else
                {
                    System.out.println( "There are too many media in the collection.  Shutting down." );
                    System.exit(0);
                }
            }
        }
    }

    /**
     * Warns once the count reaches 90% of the soft limit. With no soft limit (0 or less) it never
     * warns.
     */
    public boolean shouldWarnAboutMediaCount( int currentCount )
  {
        if ( MAX_COLLECTION_MEDIA_COUNT_SOFT <= 0 )
            return false;

        // The product is truncated toward zero: soft 1000 gives 900, soft 15 gives 13 (from 13.5).
        int threshold_count = (new Double( new Integer(this.MAX_COLLECTION_MEDIA_COUNT_SOFT).doubleValue() * 0.90 )).intValue();
        
        return (currentCount >= threshold_count);
  }

  public void updateUserGroupsAndPools( boolean forceUpdate )
  {
    // Unless forced, a reread happens only when more than updateIntervalMillis has passed since
    // the last one. With the 5 minute default, a call 3 minutes later does nothing.
    if ( forceUpdate || (System.currentTimeMillis() - lastUserGroupUpdate) > updateIntervalMillis )
    {
      debugOut( "Updating user groups and connection pools." );
      // A new connector is fetched, so the groups and pools reflect the current database contents.
      InsightBackendConnector con = getBackendConnector();
      Vector pools = con.getUserGroupConnectionPoolList( this );
      Vector groups = con.getUserGroupList();

      // New entries are merged before stale ones are removed, so groups moved to another pool have
      // already left their old pool when that pool's group count is checked.
      installNewUserGroups( pools, groups );
      removeOldUserGroups( pools, groups );

      // Every pool is given the group Vector again, so pools created during the merge share the
      // same list.
      for ( int i = 0; i < connectionPools.size(); i++ )
      {
        UserGroupConnectionPool uploc = (UserGroupConnectionPool)connectionPools.elementAt(i);
        uploc.setUserGroups( userGroups );
        debugOut( "Connection pool " + uploc.getPoolName() +
                  " granted " + uploc.getSessionLimit() + " concurrent connection" +
                  pluralize( uploc.getSessionLimit() ) + "." );
      }

      for ( int i = 0; i < userGroups.size(); i++ )
      {
        UserGroup ug = (UserGroup)userGroups.elementAt(i);
        debugOut( "User group " + ug.getGroupName() + " reserving " +
                  ug.getConnectionReserve() + " connection" + pluralize( ug.getConnectionReserve() ) +
                  ", accepting IPs in range:\n       " + ug.getValidIPs() );
      }

      // Set only after a full reread, so a reread that throws is tried again on the next call.
      lastUserGroupUpdate = System.currentTimeMillis();
    }
  }

  /**
   * Go through new list, and for all those user groups and connection pools not already set up, add them.
   */
  private void installNewUserGroups( Vector pools, Vector groups )
  {
    // Merges a fresh list into the live one. Known groups and pools are updated in place so
    // existing sessions keep their objects; unknown ones are added.
    UserGroup ug, usg;
    UserGroupConnectionPool uploc, uplocToo;

    if ( pools == null || groups == null )
      return;

    for ( int i = 0; i < groups.size(); i++ )
    {
      ug = (UserGroup)groups.elementAt(i);
      // Groups are matched on name and code key; see getUserGroup.
      usg = getUserGroup( ug.getGroupName(), ug.getGroupCodeKey() );
      if ( usg == null )
      {
        userGroups.addElement( ug );
        debugOut( "Adding new user group " + ug.getGroupName() + "." );
      }
      else
      {
        // Fields are copied onto the existing object. If the pool ID changed, the group is first
        // removed from its old pool, so that pool no longer counts it.
        usg.setGroupID( ug.getGroupID() );
        usg.setProfileID( ug.getProfileID() );
        usg.setConnectionReserve( ug.getConnectionReserve() );
        if ( !usg.getValidIPs().equals( ug.getValidIPs() ) )
          usg.setValidIPs( ug.getValidIPs() );
        if ( usg.getPoolID() != ug.getPoolID() && usg.getConnectionPool() != null )
          usg.getConnectionPool().removeUserGroup( usg );
        usg.setPoolID( ug.getPoolID() );
      }
    }

    // Pools are matched on pool ID.
    for ( int i = 0; i < pools.size(); i++ )
    {
      uploc = (UserGroupConnectionPool)pools.elementAt(i);
      uplocToo = getConnectionPool( uploc.getPoolID() );
      if ( uplocToo == null )
      {
        // A new pool gets the server timeout and adds its whole session limit to the total.
        uploc.setTimeoutMinutes( timeoutMinutes );
        totalConnections += uploc.getSessionLimit();
        debugOut( "Adding new connection pool " + uploc.getPoolName() +
                  ".  Granted " + uploc.getSessionLimit() + " concurrent connection" +
                  pluralize( uploc.getSessionLimit() ) + "." );
        connectionPools.addElement( uploc );
      }
      else
      {
        uplocToo.setPoolName( uploc.getPoolName() );
        // A resized pool changes the total by the difference: limit 5 to 8 adds 3, and 8 to 5
        // removes 3.
        totalConnections += (uploc.getSessionLimit() - uplocToo.getSessionLimit());
        uplocToo.setSessionLimit( uploc.getSessionLimit() );
      }
    }
  }

  /**
   * Removes live groups missing from the fresh list, and pools that are both missing and have no
   * groups left.
   */
  private void removeOldUserGroups( Vector pools, Vector groups )
  {
    if ( pools == null || groups == null )
      return;

    // The live list is copied to an array first, so elements can be removed from the Vector while
    // the copy is walked.
    UserGroup[] usgs = new UserGroup[userGroups.size()];
    userGroups.copyInto( usgs );

    for ( int i = 0; i < usgs.length; i++ )
    {
      // Membership uses the equals of the group objects, so a group counts as present when an
      // equal object is in the fresh list.
      if ( !groups.contains( usgs[i] ) )
      {
        if ( usgs[i].getConnectionPool() != null )
          usgs[i].getConnectionPool().removeUserGroup( usgs[i] );
        userGroups.removeElement( usgs[i] );
        debugOut( "Removed user group " + usgs[i].getGroupName() + "." );
      }
    }

    UserGroupConnectionPool[] uplocs = new UserGroupConnectionPool[connectionPools.size()];
    connectionPools.copyInto( uplocs );

    for ( int i = 0; i < uplocs.length; i++ )
    {
      // A pool that still has groups is kept even when it is missing from the fresh list, so its
      // sessions remain valid.
      if ( !pools.contains( uplocs[i] ) && uplocs[i].getUserGroupCount() == 0 )
      {
        totalConnections -= uplocs[i].getSessionLimit();
        connectionPools.removeElement( uplocs[i] );
        debugOut( "Removed connection pool " + uplocs[i].getPoolName() + "." );
      }
    }
  }

  /**
   * Each pool does its own timeout check; startSession calls this before every new session.
   */
  public void checkForTimeouts()
  {
    for ( Enumeration e = connectionPools.elements(); e.hasMoreElements(); )
      ((UserGroupConnectionPool)e.nextElement()).checkForTimeouts();
  }

  /**
   * Builds the lookup key that getUserGroup passes to indexOf.
   */
  public UserGroupKey getKey( String groupName, String groupCodeKey ) { return new UserGroupKey( groupName, groupCodeKey ); }
  public Vector getUserGroups() { return userGroups; }
  /**
   * Scans every pool without stopping early, so with duplicate IDs the last match is returned;
   * null when no pool has the ID.
   */
  public UserGroupConnectionPool getConnectionPool( int poolID )
  {
    UserGroupConnectionPool uploc = null;
    for ( int i = 0; i < connectionPools.size(); i++ )
    {
      if ( poolID == ((UserGroupConnectionPool)connectionPools.elementAt(i)).getPoolID() )
        uploc = (UserGroupConnectionPool)connectionPools.elementAt(i);
    }
    return uploc;
  }

  public UserGroup getUserGroup( String groupName, String groupCodeKey )
  {
    UserGroup ug = null;

    if ( groupName != null && groupCodeKey != null )
    {
      UserGroupKey key = getKey( groupName, groupCodeKey );

      // Vector.indexOf calls key.equals on each element, so the match depends on how UserGroupKey
      // compares itself with a UserGroup.
      int index = userGroups.indexOf( key );
      if ( index > -1 )
        ug = ((UserGroup)userGroups.elementAt(index));
    }
    return ug;
  }

  /**
   * Shorthand that only looks up an existing session and never starts one.
   */
  public UserGroupConnection getUserGroupConnection( String groupName, String groupCodeKey, String ip, String port )
  {
    return getUserGroupConnection( groupName, groupCodeKey, ip, port, false );
  }

  /**
   * Passes null for the login method and for the logging details.
   */
  public UserGroupConnection getUserGroupConnection( String groupName, String groupCodeKey, String ip,
                                                     String port, boolean startNewSession )
  {
    return getUserGroupConnection( groupName, groupCodeKey, ip, port, startNewSession, null, null, null, null, null );
  }

  /**
   * Returns the caller's existing session if any. Otherwise, and only when asked, it tries to
   * start one. Every attempt to start a session is written to the access log with its outcome.
   */
  public UserGroupConnection getUserGroupConnection( String groupName, String groupCodeKey, String ip,
                                                     String port, boolean startNewSession, String loginMethod,
                                                     String userID, String remoteHost, String loginID, String sessionInfo )
  {
    UserGroupConnection ugc = null;

    // Locks the user group Vector, the same monitor used by startSession, endSession and
    // keepSessionAlive, so session counts cannot change during the check and add.
    synchronized ( getUserGroups() )
    {
      UserGroup ug = getUserGroup( groupName, groupCodeKey );
      if ( ug != null )
      {
        UserGroupConnectionPool uplc = ug.getConnectionPool();
        if ( uplc != null )
        {
          // An existing session for this IP and port is returned as is, without checking IP range
          // or free capacity.
          ugc = uplc.getSession( ip, port, ug );
          if ( ugc == null )
          {
            debugOut( "User group session not found for [" + ip + ":" + port + "] of user group ["
                      + groupName + ":" + groupCodeKey + "]" );

            if ( startNewSession )
            {
              // The IP range is checked only when starting a new session.
              if ( ug.isIPAddressInRange( ip ) )
              {
                debugOut( "Attempting to start session in user group: [" +
                          uplc.getPoolName() + ":" + ug.getGroupName() + "]." );
                debugOut( "Client IP address: " + ip + ":" + port );

                boolean availableSession = false;
                boolean reserve = false;

                // A reserved slot is tried first, when the group has a reserve and the pool has a
                // free reserved session for it; otherwise a communal slot is used if one is
                // available.
                if ( ug.getConnectionReserve() > 0 && uplc.areReservedSessionsAvailable( ug ) )
                {
                  availableSession = true;
                  reserve = true;
                }
                else if ( uplc.areCommunalSessionsAvailable() )
                  availableSession = true;

                if ( availableSession )
                {
                  // A null result here is logged as a session already started for this client.
                  ugc = uplc.addNewSession( ip, port, ug, reserve );
                  if ( ugc != null )
                  {
                    debugOut( "Session start successful." );

                    if ( reserve )
                    {
                      debugOut( "Client " + ip + ":" + port + " starting reserved session in [" +
                                uplc.getPoolName() + ":" + ug.getGroupName() + "] (" +
                                uplc.getFilledReserveCount( ug ) + " reserved session" + pluralize( uplc.getFilledReserveCount( ug ) ) + " and " +
                                uplc.getSessionCount() + " total session" + pluralize( uplc.getSessionCount() ) + " now used)" );
                      logAccess( null, loginMethod, ip, port, userID, ug.getGroupName(), remoteHost,
                               loginID, sessionInfo, ug.getProfileID() + "", uplc.getPoolName(), uplc.getSessionCount() + "",
                               "reserved", "login successful", "Starting reserved session");
                    }
                    else
                    {
                      debugOut( "Client " + ip + ":" + port + " starting communal session in [" +
                                uplc.getPoolName() + ":" + ug.getGroupName() + "] (" +
                                uplc.getSessionCount() + " total session" + pluralize( uplc.getSessionCount() ) + " now used)" );

                      logAccess( null, loginMethod, ip, port, userID, ug.getGroupName(), remoteHost,
                               loginID, sessionInfo, ug.getProfileID() + "", uplc.getPoolName(), uplc.getSessionCount() + "",
                               "communal", "login successful", "Starting communal session");
                    }
                  }
                  else
                  {
                    debugOut( "Unable to start session in [" + uplc.getPoolName() + ":" + ug.getGroupName() +
                              "].  A session has already been started for client " + ip + ":" + port + "." );

                    logAccess( null, loginMethod, ip, port, userID, ug.getGroupName(), remoteHost,
                               loginID, sessionInfo, ug.getProfileID() + "", uplc.getPoolName(), uplc.getSessionCount() + "",
                               "normal", "login failed", "Unable to start session");
                  }
                }
                else
                {
                  debugOut( "There are no available sessions for [" +
                            uplc.getPoolName() + ":" + ug.getGroupName() + "]." );

                  logAccess( null, loginMethod, ip, port, userID, ug.getGroupName(), remoteHost,
                             loginID, sessionInfo, ug.getProfileID() + "", uplc.getPoolName(), uplc.getSessionCount() + "",
                             "normal", "login failed", "No available sessions");
                }
              }
              else
              {
                debugOut( "Client " + ip + " not in IP address range (" + ug.getValidIPs() + ").  Cannot start session.");

                logAccess( null, loginMethod, ip, port, userID, ug.getGroupName(), remoteHost,
                             loginID, sessionInfo, ug.getProfileID() + "", uplc.getPoolName(), uplc.getSessionCount() + "",
                             "normal", "login failed", "Not in IP address range (" + ug.getValidIPs() +")");
              }
            }
          }
        }
        else
        {
          debugOut( "Connection pool undefined (connection pool ID: " + ug.getPoolID() + ")." );
        }
      }
      else
      {
        debugOut( "User group not found for [" + groupName + ":" + groupCodeKey + "]." );
      }
    }

    return ugc;
  }

  /**
   * Shorthand with no caller and no logging details.
   */
  public UserGroupSessionResults startSession( String groupName, String groupCodeKey, String ip, String port )
  {
    return startSession( groupName, groupCodeKey, ip, port, null );
  }

  public UserGroupSessionResults startSession( String groupName, String groupCodeKey, String ip, String port, String caller )
  {
    return startSession( groupName, groupCodeKey, ip, port, caller, null, null, null );
  }

  /**
   * Every call first expires idle sessions, and may reread the groups if the update interval has
   * passed, before it looks up or starts the session.
   */
  public UserGroupSessionResults startSession( String groupName, String groupCodeKey, String ip, String port, String caller,
                                               String personName, String host, String sessionInfo )
  {
    UserGroupSessionResults results;
    synchronized ( getUserGroups() )
    {
      // Runs on every start, so a client can get a slot freed by timeout on its first try.
      checkForTimeouts(); // do this each time
      updateUserGroupsAndPools( false );
      // The argument order differs from the parameter names: caller is logged as the user ID, host
      // as the remote host and personName as the login ID.
      UserGroupConnection ugc = getUserGroupConnection( groupName, groupCodeKey, ip, port, true, null,
                                                        caller, host, personName, sessionInfo );
      results = new UserGroupSessionResults();

      // Results are filled only when a session exists and still has its group and pool. heardFrom
      // marks it active, so it does not time out at once.
      if ( ugc != null && ugc.getUserGroup() != null && ugc.getUserGroup().getConnectionPool() != null )
      {
        ugc.heardFrom();
        results.sessionStarted = true;
        results.timeoutMinutes = ugc.getUserGroup().getConnectionPool().getTimeoutMinutes();
        results.sessionGroupName = ugc.getUserGroup().getGroupName();
        results.sessionCodeKey = ugc.getUserGroup().getGroupCodeKey();
        results.profileID = ugc.getUserGroup().getProfileID();
      }
    }
    return results;
  }

  public boolean endSession( String groupName, String groupCodeKey, String ip, String port )
  {
    return endSession( groupName, groupCodeKey, ip, port, null );
  }

  public boolean endSession( String groupName, String groupCodeKey, String ip, String port, String caller )
  {
    return endSession( groupName, groupCodeKey, ip, port, caller, null, null, null );
  }

  /**
   * Returns true only when the pool actually removed the session; a logout entry is written only
   * in that case.
   */
  public boolean endSession( String groupName, String groupCodeKey, String ip, String port, String caller,
                             String personName, String host, String sessionInfo )
  {
    UserGroupConnectionPool uplc;

    boolean ended = false;

    synchronized ( getUserGroups() )
    {
      UserGroup ug = getUserGroup( groupName, groupCodeKey );
      if ( ug != null )
      {
        uplc = ug.getConnectionPool();
        if ( uplc != null )
        {
          ended = uplc.removeSession( ip, port, ug );
          if ( ended )
          {
            debugOut( "Removed session for " + ip + ":" + port );
            debugOut( "Removed session from [" + uplc.getPoolName() + ":" + ug.getGroupName() + "]" );
            logAccess( null, null, ip, port, caller, ug.getGroupName(), host,
                       personName, sessionInfo, ug.getProfileID() + "", uplc.getPoolName(), uplc.getSessionCount() + "",
                       "normal", "logout", "Removed session" );
          }
        }
      }
    }
    return ended;
  }

  /**
   * Renews the session in its pool; unknown groups or groups without a pool are silently ignored.
   */
  public void keepSessionAlive( String groupName, String groupCodeKey, String ip, String port )
  {
    synchronized ( getUserGroups() )
    {
      UserGroup ug = getUserGroup( groupName, groupCodeKey );
      if ( ug != null )
      {
        UserGroupConnectionPool uplc = ug.getConnectionPool();
        if ( uplc != null )
          uplc.renewSession( ip, port, ug );
      }
    }
  }

  /**
   * Does nothing unless a log file name is set. Any Exception or Error while logging is caught and
   * only written to debug output, so a login or logout never fails because of logging.
   */
  public void logAccess( String sessionManagerId, String loginMethod, String clientIP, String clientPort, String callerId,
                         String userGroup, String remoteHost, String personName, String sessionInfo, String profileId,
                         String poolName, String concurrentSessionCount, String sessionType, String loginResult,
                         String detail )
  {
    if ( logFilename != null && logFilename.length() > 0 )
    {
      try
      {
        AccessLogger.logAccess( logFilename, sessionManagerId, loginMethod, clientIP, clientPort, callerId,
                                userGroup, remoteHost, personName, sessionInfo, profileId, poolName,
                                concurrentSessionCount, sessionType, loginResult, detail );
      }
      catch ( Exception e )
      {
        debugOut( "Exception while constructing log string:\n" + InsightUtilities.getStackTrace(e) );
      }
      catch ( Error e )
      {
        debugOut( "Error while constructing log string:\n" + InsightUtilities.getStackTrace(e) );
      }
    }
  }

  public int getDynamicDistributionBucketSize()
  {
    return DYNAMIC_DIST_BUCKET_SIZE;
  }

  public Locale getCollectionLocale()
  {
    return this.COLLECTION_LOCALE;
  }

  public void setConnectString( String connectString )
  {
    this.connectString = connectString;
  }

  public void setServerName( String serverName ) { this.serverName = serverName; }
  public void setServerShortName( String serverShortName ) { this.serverShortName = serverShortName; }

  public String getPrimaryObjectTable()
  {
    return primaryObjectTable;
  }

  /**
   * Reads InsightTrinityIndexer.dat from the working directory. When the file is unreadable, or a
   * key is missing, the current table or key is kept.
   */
  public void setPrimaryObjectsNameAndKey()
  {
    //
    // Load from indexing props file
    //
    EnhancedProperties indexProps = getProperties( "InsightTrinityIndexer.dat" );
    if ( indexProps != null )
    {
      primaryObjectTable = indexProps.getProperty( "PrimaryObjectTable", primaryObjectTable );
      primaryObjectKey = indexProps.getProperty( "PrimaryObjectKey", primaryObjectKey );
    }
  }

  /**
   * Returns null for a collection that has no FSM yet. Several callers dereference the result at
   * once, so the FSM must be assembled first.
   */
  public FieldStandardsManager getFSM( Integer uniqueCollectionID )
  {
    // query for the FieldStandardsManager for the given collection
    return (FieldStandardsManager)this.fieldStandardsManagers.get( uniqueCollectionID );
  }

  /**
   * Replaces any existing manager for the same collection ID.
   */
  public void setFSM( Integer uniqueCollectionID, FieldStandardsManager fsm )
  {
    this.fieldStandardsManagers.put( uniqueCollectionID, fsm );
  }

  /**
   * Requires a TrinityConnector, because both branches cast to it. With a null connector nothing
   * is built.
   */
  public void assembleFSM( Integer uniqueCollectionID, InsightBackendConnector con )
  {
    if (con != null)
    {
      if (uniqueCollectionID == null)
      {
        // set the fsm for each unique collection
        for (Iterator itr = this.uniqueCollectionIDs.iterator(); itr.hasNext();)
        {
          Integer collectionID = (Integer)itr.next();
          setFSM(collectionID, ((TrinityConnector)con).assembleFSM(collectionID, true));
        }
      }
      else
      {
        // set the fsm for the given collection
        setFSM(uniqueCollectionID, ((TrinityConnector)con).assembleFSM(uniqueCollectionID, true));
      }
    }
  }

    /**
     * Returns the first template standard whose name matches exactly, searching the managers in
     * ascending collection ID order. Returns null when none matches.
     */
    public FieldStandard getFieldStandardTemplate( String standardName )
  {
        FieldStandardsManager fsm = null;
        Iterator itr = null;
        FieldStandard standard = null;
        FieldStandard resultStandard = null;
        
        for ( itr = this.fieldStandardsManagers.values().iterator(); itr.hasNext(); )
        {
            fsm = (FieldStandardsManager)itr.next();
            
            for (Iterator itr2 = fsm.getFieldStandards().iterator(); itr2.hasNext(); )
            {
                standard = (FieldStandard)itr2.next();
                
                if ((standard.isTemplate()) && (standard.getStandardName().equals(standardName)))
                {
                    resultStandard = standard;
                    break;
                }
            }
            
            if (resultStandard != null)
                break;
        }
        
        return resultStandard;
  }

  /**
   * A connector that returns null leaves the current list unchanged.
   */
  public void setUniqueCollectionIDs( InsightBackendConnector con )
  {
    if ( con != null )
    {
      List ids = con.getUniqueCollectionIDs();
      if ( ids != null )
        this.uniqueCollectionIDs = ids;
    }
  }

  public List getUniqueCollectionIDs()
  {
    return this.uniqueCollectionIDs;
  }

  /**
   * Non-blocking try-lock: returns true only for the caller that changed the flag from false to
   * true. Every other caller gets false until the flag is released.
   */
  public boolean getServerRebuildLock()
  {
    boolean acquiredLock = false;

    synchronized ( this.isServerRebuildingLock )
    {
      if ( this.isServerRebuildingLock.getValue() == false )
      {
        this.isServerRebuildingLock.setValue( true );
        acquiredLock = true;
      }
    }

    return acquiredLock;
  }

  /**
   * Safe to call when the lock is not held; it only clears a set flag.
   */
  public void releaseServerRebuildLock()
  {
    synchronized ( this.isServerRebuildingLock )
    {
      if ( this.isServerRebuildingLock.getValue() == true )
        this.isServerRebuildingLock.setValue(false);
    }
  }

  public void setMedeEnabled()
  {
    setMedeEnabled( getBackendConnector() );
  }

  /**
   * Called at startup and can be called again later. It starts a publisher when MEDE becomes
   * enabled and none exists, and stops and drops it when MEDE is disabled.
   */
  public void setMedeEnabled( InsightBackendConnector con )
  {
    if ( con != null )
    {
      MEDE_ENABLED = con.isMedeEnabled();

      debugOut( "MEDE_ENABLED -> " + MEDE_ENABLED );

      if ( MEDE_ENABLED )
      {
        // An existing publisher is kept as it is, so a repeated call while enabled does not start
        // a second thread.
        if ( MEDE_PUBLISHER == null )
        {
          debugOut( "MEDE_PUBLISHER -> starting." );
          MEDE_PUBLISHER = new MedePublisher( getMedeConnector(),
                                              MEDE_PUBLISH_CHANGES_INTERVAL, MEDE_GATHER_INFO_INTERVAL,
                                              MEDE_PUBLISH_CHANGES_BLOCK_MODE, MEDE_PUBLISH_CHANGES_BATCH_SIZE,
                                              MEDE_PUBLISH_TERM_INDEX_MODE, MEDE_PUBLISH_TERM_INDEX_INTERVAL,
                                              MEDE_PUBLISH_TERM_INDEX_FIRSTTIME, this );

          // With a changes interval of 0 the publisher exists but its thread is not started;
          // doingImmediateMedePublishing then returns true and changes go through
          // publishImmediately.
          if ( MEDE_PUBLISH_CHANGES_INTERVAL > 0 )
            MEDE_PUBLISHER.start();
          else
            debugOut( "MEDE_PUBLISHER -> NOT starting." );
        }
      }
      else
      {
        if ( MEDE_PUBLISHER != null )
        {
          debugOut( "MEDE_PUBLISHER -> stopping." );
          // The publisher is told it is no longer needed before the reference is dropped, so its
          // thread can wind down.
          MEDE_PUBLISHER.setStillNeeded( false );
        }

        MEDE_PUBLISHER = null;
      }
    }
  }

  /**
   * Clears the entity search queries and the entity equivalence query in every active session's
   * cache. A failure on one session is logged and the rest are still cleared.
   */
  public void clearEntityCaches()
  {
    if (connectionPools == null || connectionPools.size() == 0) return;

    synchronized(getUserGroups())
    {
      for (int p=0; p < connectionPools.size(); p++)
      {
        UserGroupConnectionPool cp = (UserGroupConnectionPool) connectionPools.elementAt(p);
        Vector sessions = cp.getSessions();

        for (int s=0; sessions != null && s < sessions.size(); s++)
        {
          UserGroupConnection c = (UserGroupConnection) sessions.elementAt(s);

          try
          {
            c.getThumbnailQueryCache().clearEntitySearchQueries();
            c.getThumbnailQueryCache().setEntityEquivalenceQuery(null);
          }
          catch (Exception e) { debugOut("Exception in clearEntityCaches(): " + e); }
        }
      }
    }
  }

  public void setDbVersion()
  {
    setDbVersion( getBackendConnector() );
  }

  /**
   * A null connector leaves DB_VERSION unchanged.
   */
  public void setDbVersion( InsightBackendConnector con )
  {
    if ( con != null )
    {
      DB_VERSION = con.getDatabaseVersion();

      debugOut( "Database version: " + DB_VERSION );
    }
  }

  /**
   * Writes to the search query log only when a log file is configured. Logging failures are
   * caught, so a search never fails because of logging.
   */
  public void logSearchQuery( ThumbnailQuery q, String clientIP, String clientPort,
                              String userGroup, String operatorName, String sessionID, String detail )
  {
    if ( this.searchQueryLogFilename != null && this.searchQueryLogFilename.length() > 0 )
    {
      try
      {
        ThumbnailQueryLogger.logSearchQuery( this.searchQueryLogFilename, "JVA", q, clientIP, clientPort,
                                             userGroup, operatorName, sessionID, detail );
      }
      catch ( Exception e )
      {
        debugOut( "Exception while constructing log string:\n" + InsightUtilities.getStackTrace(e) );
      }
      catch ( Error e )
      {
        debugOut( "Error while constructing log string:\n" + InsightUtilities.getStackTrace(e) );
      }
    }
  }

  public void setThumbnailQueryCache( ThumbnailQueryCache thumbCache )
  {
    this.thumbQueryCache = thumbCache;
  }

  public ThumbnailQueryCache getThumbnailQueryCache()
  {
    return this.thumbQueryCache;
  }

  /**
   * Returns 0 for a group with no cached count.
   */
  public int getGroupRecordCount( int groupID )
  {
    int count = 0;
    Integer recordCount = (Integer)groupRecordCountCache.get( groupID + "" );
    if (recordCount != null) count = recordCount.intValue();
    return count;
  }

  /**
   * Counts only go up. With 500 cached, 480 is ignored and 520 replaces it.
   */
  public void setGroupRecordCount( int groupID, int recordCount )
  {
    // don't cache counts that are actually decreasing
    int currentCount = getGroupRecordCount( groupID );
    if (recordCount < currentCount) return;

    Integer groupCount = new Integer(recordCount);
    groupRecordCountCache.put( groupID + "", groupCount );
  }

  /**
   * Rebuilds the default thumbnail queries for one collection through a servicer with no socket,
   * so the queries run through the same code path that clients use. The FSM for the collection
   * must already exist.
   */
  public void assembleDefaultThumbnailQueries( Integer uniqueCollectionID )
  {
    InsightSmartServicer fakeServicer = new InsightSmartServicer( null, this );
    InsightBackendConnector con = getBackendConnector();
    ThumbnailQuery fakeQuery = null;
    ThumbnailQuery thumbQuery = null;
    // Each returned query acts as a template giving group, institution, collection, virtual
    // collection, size, profile and user collection for the real queries made below.
    Vector thumbQueries = con.getThumbnailQueries( uniqueCollectionID );
    Vector fieldStandards = getFSM( uniqueCollectionID ).getFieldStandards();
    FieldStandard standard = null;
    FieldCriterion fc = null;
    Vector binders = null;
    FieldCriterion[] fcArr = null;

    for ( int i = 0; i < thumbQueries.size(); i++ )
    {
      fakeQuery = (ThumbnailQuery)thumbQueries.elementAt(i);
      // The cache is cleared only for the group of the first template query, before anything new
      // is added.
      if ( i == 0 ) getThumbnailQueryCache().clearThumbnailQueries( fakeQuery.getGroupID() );
      // The initial search criteria of each template are copied into an array; with none, an empty
      // array is used.
      binders = con.getInitialSearchCriteria( fakeQuery.getInstitutionID(), fakeQuery.getCollectionID(), fakeQuery.getVCID() );
      fcArr = new FieldCriterion[0];
      if ( binders != null )
      {
        fcArr = new FieldCriterion[binders.size()];
        binders.copyInto( fcArr );
      }

      // Only enabled standards marked for thumbnail caching get a default query. With two
      // templates and three such standards, six queries are run and cached.
      for ( int j = 0; j < fieldStandards.size(); j++ )
      {
        standard = (FieldStandard)fieldStandards.elementAt(j);
        if ( standard.createThumbCache() && standard.isEnabled() )
        {
          debugOut( "Creating default thumbnail cache for standard: " + standard.standardName + "." );
          // The same criterion objects are reused for each standard, so their field mapping is
          // reset to the current standard before every query.
          for ( int k = 0; k < fcArr.length; k++ )
          {
            fc = fcArr[k];
            fc.fieldMapping = getFSM( uniqueCollectionID ).getFieldMappingInStandard( standard.standardName, fc.field.fieldName );
          }
          thumbQuery = new ThumbnailQuery( fakeQuery, fakeQuery.getCollectionName(), fakeQuery.getGroupID(),
                                           standard.getStartThumbFields(), standard.getStartSortFields(),
                                           fcArr, false, fakeQuery.getThumbnailSize(), fakeQuery.getProfileID( false ),
                                           fakeQuery.getUserCollection( false ), fakeQuery.refuseResultCache() );
          // The servicer runs the query, and the returned result is what gets cached.
          thumbQuery = fakeServicer.doThumbnailQuery( thumbQuery, uniqueCollectionID );
          getThumbnailQueryCache().addThumbnailQuery( thumbQuery );
        }
      }
    }
  }

  /**
   * Refreshes the thumbnails of changed objects in the server cache, clears each session's query
   * list, and drops the unique-list cache. An empty ID list changes nothing, and any exception is
   * logged rather than thrown.
   */
  public void updateServerThumbnailCaches( Integer uniqueCollectionID, List updatedObjectIDs )
  {
    try
    {
      // Calls are serialized, so two updates cannot replace thumbnails in the same result cache at
      // the same time.
      synchronized ( updateServerThumbCacheLock )
      {
        debugOut( "Updating server thumbnail caches." );

        if ( InsightUtilities.isNonEmpty( updatedObjectIDs ) )
        {
          //
          // update the server thumbnail result cache(s)
          //
          List thumbQueries = getThumbnailQueryCache().getThumbnailQueries();
          for (int i=0; thumbQueries != null && i < thumbQueries.size(); i++)
          {
            ThumbnailQuery query = (ThumbnailQuery)thumbQueries.get(i);
            ThumbnailResultCache rc = query.getThumbnailResultCache();

            // Only result caches of the given collection are refreshed. Queries without a result
            // cache, and those of other collections, fall to the log message.
            if (rc != null && rc.getUniqueCollectionID().equals(uniqueCollectionID))
            {
	            List freshThumbs = getSpecificThumbnails(query, updatedObjectIDs);
	            rc.replaceThumbnails(updatedObjectIDs, freshThumbs);
            }
            else
            {
              debugOut(query.toKeyString() + " -> Thumbnail result cache is missing.");
            }
          }

          //
          // clear the list of thumbnail queries for all active sessions
          //
          synchronized(getUserGroups())
          {
            // Every session's query list is cleared, so clients rerun their queries against the
            // refreshed data instead of reusing stale results.
            for (int p=0; p < connectionPools.size(); p++)
            {
              UserGroupConnectionPool cp = (UserGroupConnectionPool) connectionPools.elementAt(p);
              Vector sessions = cp.getSessions();

              for (int s=0; sessions != null && s < sessions.size(); s++)
              {
                UserGroupConnection c = (UserGroupConnection) sessions.elementAt(s);

                try { c.getThumbnailQueryCache().clearThumbnailQueries(); }
                catch (Exception e) { debugOut("Exception in updateServerThumbnailCaches(): " + e); }
              }
            }
          }

          //
          // unique list caches may no longer be valid
          //
          TrinityConnector.clearuniqueListCache();
        }
      }
    }
    catch (Exception exc)
    {
      debugOut( "Exception in updateServerThumbnailCaches():\n" + InsightUtilities.getStackTrace(exc) );
    }
  }

  /**
   * Fetches fresh thumbnails for the changed objects using the query's own captions, sort, size,
   * profile and range. IDs are sent in batches; a null query or an empty list gives an empty list.
   */
  public List getSpecificThumbnails( ThumbnailQuery queryToUpdate, List updatedObjectIDs )
  {
    List results = new Vector(0);

    if ( queryToUpdate != null && InsightUtilities.isNonEmpty( updatedObjectIDs ) )
    {
      InsightBackendConnector con = getBackendConnector();
      Vector fresh = (Vector)null;

      // One criterion is reused for every batch: IDs are added until 100 are held or the last ID
      // is reached, then the query runs and the criterion is cleared.
      MultiObjectIndicatorFieldCriterion mofc = new MultiObjectIndicatorFieldCriterion();
      FieldCriterion[] fcs = new FieldCriterion[]{ mofc };

      for (int i = 0; i < updatedObjectIDs.size(); i++)
      {
        // The list must hold Long values. With 250 IDs the query runs three times, for 100, 100
        // and 50 IDs.
        mofc.addObjectID( (Long)updatedObjectIDs.get(i) );

        // query in batches of 100 objects
        if (mofc.size() >= 100 || i == updatedObjectIDs.size() - 1)
        {
	        fresh = con.performThumbnailQuery( queryToUpdate.getGroupID(), queryToUpdate.getCaptionFields(),
	                                           queryToUpdate.getSortFields(), fcs, false, queryToUpdate.getThumbnailSize(),
	                                           queryToUpdate.getProfileID(), queryToUpdate.getUserCollection(), false,
	                                           queryToUpdate.getStart(), queryToUpdate.getLength(), null, false );
	        if ( InsightUtilities.isNonEmpty( fresh ) )
          {
            results.addAll( fresh );
          }

          mofc.clear();
        }
      }
    }

    return results;
  }

  /**
   * Combines the catalog templates, mapping standards and standard names from MEDE connectors.
   * Each getMedeConnector call makes a new connector.
   */
  public CollectionBuildingTemplate getCollectionBuildingTemplate()
  {
    CollectionBuildingTemplate template = new CollectionBuildingTemplate( getMedeConnector().getCatalogTemplates(), getMedeConnector().getMappingStandards() );
    template.setStandardNames( getMedeConnector().getAllStandardNames() );

    return template;
  }

  public boolean isMediaSecurityEnabled()
  {
    return MEDIA_SECURITY_ENABLED;
  }

  /**
   * Depends on the constructor having built the handler whenever security is enabled.
   */
  public boolean isMediaSecurityTicketlessMode()
  {
    return ( MEDIA_SECURITY_ENABLED && mediaSecurityHandler.isTicketlessMode() );
  }

  /**
   * Creates a ticket, registers it with the media security servlet for this media ID and path,
   * using the handler's duration and encryption, and returns it. Returns null when security is off
   * or any step fails.
   */
  public String getMediaSecurityTicket( int mediaID, String mediaPath )
  {
    String ticket = null;

    if ( MEDIA_SECURITY_ENABLED && mediaSecurityHandler != null )
    {
      try
      {
        ticket = MediaSecurityHandler.generateTicket();
        String lockParams = MediaSecurityUtilities.getRegisterTicketParams( ticket, mediaSecurityHandler.getTicketDuration(), mediaID, mediaPath );
        MediaSecurityUtilities.registerTicket( mediaSecurityHandler.getServletBaseUrl(), mediaSecurityHandler.encrypt(lockParams) );
      }
      catch ( Exception e )
      {
        debugOut( "Exception in getMediaSecurityTicket():\n" + InsightUtilities.getStackTrace(e) );
        ticket = null;
      }
    }

    return ticket;
  }

  /**
   * Both getters return null when media security was never configured.
   */
  public String getMediaSecurityServletBaseUrl()
  {
    if ( mediaSecurityHandler == null ) return null;
    return mediaSecurityHandler.getServletBaseUrl();
  }
  public String getMediaSecurityKey()
  {
    if ( mediaSecurityHandler == null ) return null;
    return mediaSecurityHandler.getSecurityKey();
  }

  /**
   * Publishes the links in link files for a collection, then for each of the given groups. A code
   * already in the link inventory is skipped, so the files for a code are read and published only
   * once.
   */
  public void publishLinks( CollectionKey collKey, Vector groups, Integer uniqueCollectionID )
  {
    if ( this.getFSM( uniqueCollectionID ).supportsLinkSearching() && collKey != null )
    {
      // The collection-wide code and each group's code are made separately, so group links can be
      // published even when the collection code was published earlier.
      String collCode = LinkCodeGenerator.getCollectionLinkCode( collKey );
      if ( !getLinkInventory().isInInventory( collCode ) )
      {
        Vector linksInFiles = getLinkFileManager().getLinks( collKey );
        if ( linksInFiles != null && linksInFiles.size() > 0 )
        {
          publishLinks( linksInFiles, collCode, uniqueCollectionID );
        }
      }
      else
        debugOut( "Link code " + collCode + " already in inventory." );

      String groupCode = null;
      Vector linksInFiles = null;
      UserGroupShell group = null;
      for ( int i = 0; groups != null && i < groups.size(); i++ )
      {
        group = (UserGroupShell)groups.elementAt(i);
        groupCode = LinkCodeGenerator.getGroupLinkCode( collKey, group.getName(), group.getCodeKey() );
        if ( !getLinkInventory().isInInventory( groupCode ) )
        {
          linksInFiles = getLinkFileManager().getLinks( collKey, group.getName(), group.getCodeKey() );
          if ( linksInFiles != null && linksInFiles.size() > 0 )
          {
            publishLinks( linksInFiles, groupCode, uniqueCollectionID );
          }
        }
        else
          debugOut( "Link code " + groupCode + " already in inventory." );
      }
    }
  }

  /**
   * Adds the links under one code, using the collection's link standard, and raises that code's
   * inventory count by the number of links. Nothing happens when link searching is off or the list
   * is empty.
   */
  public void publishLinks( Vector links, String code, Integer uniqueCollectionID )
  {
    if ( this.getFSM( uniqueCollectionID ).supportsLinkSearching() && links != null && links.size() > 0 )
    {
      getBackendConnector().addMultipleLinkData( links, code, getFSM( uniqueCollectionID ).getLinkStandard() );
      getLinkInventory().addToInventory( code, links.size() );
    }
  }

  /**
   * Adds one link and raises the code's inventory count by one.
   */
  public void publishLink( LinkData link, String code, Integer uniqueCollectionID )
  {
    if ( this.getFSM( uniqueCollectionID ).supportsLinkSearching() )
    {
      getBackendConnector().addLinkData( link, code, getFSM( uniqueCollectionID ).getLinkStandard() );
      getLinkInventory().addToInventory( code, 1 );
    }
  }

  /**
   * Removes, from the backend and from the inventory, every link code containing the fragment.
   * This runs once for each collection whose FSM supports link searching.
   */
  public void unpublishLinksWithFragment( String fragment )
  {
    for ( Iterator itr = getUniqueCollectionIDs().iterator(); itr.hasNext(); )
    {
      Integer uniqueCollectionID = (Integer)itr.next();
      if ( this.getFSM( uniqueCollectionID ).supportsLinkSearching() )
      {
        Vector codesToWipe = getLinkInventory().getLinkCodesWithFragment( fragment );
        for ( int i = 0; codesToWipe != null && i < codesToWipe.size(); i++ )
        {
          getBackendConnector().removeLinkDataWithLinkCode( (String)codesToWipe.elementAt(i) );
          getLinkInventory().wipeFromInventory( (String)codesToWipe.elementAt(i) );
        }
      }
    }
  }

  /**
   * The removal and the inventory decrement run once for each collection whose FSM supports link
   * searching.
   */
  public void unpublishLinks( Vector links, String code )
  {
    for ( Iterator itr = getUniqueCollectionIDs().iterator(); itr.hasNext(); )
    {
      Integer uniqueCollectionID = (Integer)itr.next();
      if ( this.getFSM( uniqueCollectionID ).supportsLinkSearching() && links != null && links.size() > 0 )
      {
        getBackendConnector().removeMultipleLinkData( links, code );
        getLinkInventory().removeFromInventory( code, links.size() );
      }
    }
  }

  /**
   * Removes one link identified by code, bounds and annotation ID, once for each collection whose
   * FSM supports link searching.
   */
  public void unpublishLink( String code, Rectangle linkBounds, long annoID )
  {
    for ( Iterator itr = getUniqueCollectionIDs().iterator(); itr.hasNext(); )
    {
      Integer uniqueCollectionID = (Integer)itr.next();
      if ( this.getFSM( uniqueCollectionID ).supportsLinkSearching() )
      {
        getBackendConnector().removeSpecificLinkData( code, linkBounds, annoID );
        getLinkInventory().removeFromInventory( code, 1 );
      }
    }
  }

  public LinkInventoryTracker getLinkInventory() { return this.linkInventory; }
  public LinkFileManager getLinkFileManager() { return this.linkFileManager; }
  public ThemeFileManager getThemeFileManager() { return this.themeFileManager; }
    public InsightLicenseManager getInsightLicenseManager() { return this.licenseManager; }
    public InsightLicensedSessionManager getInsightLicensedSessionManager() { return this.licensedSessionManager; }
  public PresentationFileManager getPresFileManager() { return this.presFileManager; }
  public MultiviewImageFileManager getMviFileManager() { return this.mviFileManager; }
  public Hashtable getHelpFileNames() { return this.helpFileNames; }

  /**
   * Returns the cached parameters, or builds them when none exist. The table built by the
   * Hashtable constructor is returned unchanged.
   */
  public Hashtable getBackendParameters() { return getBackendParameters(false); }
    public Hashtable getBackendParameters(boolean refresh)
    {
        // Rebuilding copies the current field values, so a change such as the collection locale or
        // fuzzy date support reaches new connectors only after a refresh.
        if (this.BACKEND_PARAMETERS == null || refresh)
        {
            this.BACKEND_PARAMETERS = InsightBackendConnector.packageParameters(
                              this.connectString, this.MS_ACCESS_MODE, this.CHAR_WILDCARD, this.STRING_WILDCARD,
                              this.LEFT_ESCAPE_DELIM, this.RIGHT_ESCAPE_DELIM, this.COLLECTION_LOCALE,
                              this.DATABASE_QUERY_MODE, this.DATABASE_GLOBALESCAPEDELIMITER, this.DATABASE_UNICODEFIELDPREFIX,
                              this.USE_LOWER_CASE_COMMAND, this.USE_LOWER_CASE_COMMAND_ON_SEARCH_VALUE, this.USE_VALUE_FROM_SUB_QUERY, this.USE_INTERSECT_IN_KEYWORD,
                              this.USE_DISTINCT_KEYWORD, this.USE_UNIQUELIST_CACHE, this.CASE_INSENSITIVE_COMPARISON,
                              this.USE_SQL_COUNT_FOR_THRESHOLD, this.USE_DISTINCT_IN_COUNT, this.FUZZY_DATES,
                              this.DB_CONNECTOR_GENERATOR, this.MEDIA_INFO_TABLE_NAME, this.DIACRITIC_MAPPINGS);
        }

        return this.BACKEND_PARAMETERS;
  }


  /**
   * Every call builds a new connector. UCB mode takes priority, then the database version decides
   * between Trinity and the plain connector.
   */
  public InsightBackendConnector getBackendConnector()
  {
    InsightBackendConnector backend;

    if ( UCB_DB )
      backend = new UcbSupportConnector( getBackendParameters(), MIP_PROPS, UCB_TABLE_NAMES );
    else if ( DB_VERSION >= TrinityConnector.TRINITY_VERSION )
      backend = new TrinityConnector( getBackendParameters() );
    else
      backend = new InsightBackendConnector( getBackendParameters() );

    // When objects are editable, the table and key loaded by setPrimaryObjectsNameAndKey replace
    // the connector's public table fields.
    if ( OBJECTS_EDITABLE )
    {
      backend.IG_TABLE_OBJECTS = primaryObjectTable;
      backend.IG_TABLE_OBJECTS_KEY = primaryObjectKey;
    }

    return backend;
  }

  /**
   * Each call makes a new connector; it is given the current publisher, which may be null.
   */
  public MedeConnector getMedeConnector()
  {
    return new MedeConnector( getBackendParameters(), getMedePublisher() );
  }

  /**
   * True only when a publisher exists but its thread was not started, because the changes interval
   * is 0.
   */
  public boolean doingImmediateMedePublishing()
  {
    return (MEDE_PUBLISHER != null) && (MEDE_PUBLISH_CHANGES_INTERVAL == 0);
  }

  /**
   * Needs a publisher; with none, this throws NullPointerException, so callers should first check
   * doingImmediateMedePublishing.
   */
  public void publishImmediately(Integer uniqueCollectionID, boolean wait)
  {
    MEDE_PUBLISHER.publishImmediately(uniqueCollectionID, wait);
  }

  public MedePublisher getMedePublisher()
  {
    return MEDE_PUBLISHER;
  }


  /**
   * Returns "" only for exactly 1, so 0 and 2 both give "s", as in "0 connections".
   */
  public String pluralize( int num )
  {
    if ( num == 1 )
      return "";
    else
      return "s";
  }

  public String getDebugPrefix()
  {
    if ( serverShortName.length() > 0 )
      return serverShortName;
    else
      return COMPONENT_CODE;
  }

  /**
  * Sets whether the server "keeps going"; i.e. whether the loop in run() continues
  * to accept new connections.
  */
  public void setKeepGoing( boolean keepGoing )
  {
    this.keepGoing = keepGoing;
  }

  //------------------------------------------------------------------------------
  // M  I  S  C  E  L  L  A  N  E  O  U  S     F  U  N  C  T  I  O  N  S
  //------------------------------------------------------------------------------
  protected String readTextFromFile( String filename )
  {
    // Reads the whole file in one read() using the platform default charset. Any exception, or a
    // short read, returns an empty string.
    String retMsg = "";
    FileInputStream fin = null;

    try
    {
      debugOut( "ISS: Reading text from file " + filename + "." );
      File f = new File( filename );
      // The buffer is sized from the file length, so the file must fit in an int-sized byte array.
      byte[] buf = new byte[(int)f.length()];
      fin = new FileInputStream( f );
      int bytesRead = fin.read( buf );
      fin.close();

      // A short read returns "" instead of part of the text; an empty file also gives "".
      if ( bytesRead == buf.length )
        retMsg = new String( buf );
      else
        debugOut( "ISS: The required bytes were not read." );
    }
    catch ( Exception e )
    {
      debugOut( "ISS: Exception in readTextFromFile, exc: " + e );
      retMsg = "";
    }
    finally
    {
      try
      {
        if ( fin != null )
          fin.close();
      }
      catch ( IOException e2 )
      { }
    }

    return retMsg;
  }

  /**
   * Unlike getProperties, an unreadable file prints an error and ends the whole process, so
   * callers always get loaded properties.
   */
  protected static EnhancedProperties loadProperties( String configFilename )
  {
    EnhancedProperties props = new EnhancedProperties();
    FileInputStream in = null;

    try
    {
      System.out.println( "ISS: Configuration file is " + configFilename + "." );
      in = new FileInputStream( configFilename );
      props.load( in );
      in.close();
    }
    catch ( IOException e )
    {
      System.out.println( "ISS: Cannot read configuration file!" );
      System.out.println( "ISS: Server terminating due to configuration file problems." );
      System.exit(0);
    }
    finally
    {
      try
      {
        if ( in != null )
          in.close();
      }
      catch ( IOException e2 )
      { }
    }

    return props;
  }

  /**
   * Reads the command line parameters for the following values if they exist:<ul>
   *   <li>DebugLevel = "-d &lt;debug_level&gt;"</li>
   *   <li>PortNumber = "-p &lt;port_number&gt;"</li>
   *   <li>DatabaseConnect (for users and clients) = "[-u &lt;url&gt;] [-nu] [-connectstring &lt;url&gt;]"</li></ul>
   *
   * These override the values read from the configuration file.
   */
  protected void gatherCommandLine( String[] args )
  {
    //---------------------------------------------------------------
    // If there is a command line option setting, get it now
    // (overriding acquired info)...
    //---------------------------------------------------------------
    if ( args.length >= 1 )
    {
      // Options are applied after the file settings, in argument order, so a later option wins:
      // "-u url -nu" ends with no user server. -connectstring is matched case-insensitively; the
      // other options are case-sensitive.
      for ( int i = 0; i < args.length; i++ )
      {
        // A numeric value moves past it with ++i. A bad port number has still been consumed, and
        // the configured port is kept.
        if ( args[i].equals( "-p" ) )
        {
          if ( args.length > (i+1) && args[i+1] != null )
          {
            try
            {
              listenPortNumber = Integer.parseInt( args[++i] );
              debugOut("listenPortNumber is " + listenPortNumber);
            }
            catch ( NumberFormatException e )
            {
              debugOut( "NumberFormatException occured." );
            }
          }
        }
        else if ( args[i].equalsIgnoreCase( "-connectstring" ) )
        {
          if ( args.length > (i+1) && args[i+1] != null )
          {
	    // The value after the flag is taken as-is, even when it starts with a dash.
	    connectString = args[++i];
            debugOut("connectString is " + connectString);
          }
        }
        else if ( args[i].equals( "-u" ) )
        {
          if ( args.length > (i+1) && args[i+1] != null )
          {
            userConnectString = args[++i];
            debugOut("userConnectString is " + userConnectString);
          }
        }
        else if ( args[i].equals( "-nu" ) )
        {
          // -nu clears the user connect string, so run() starts no user server.
          userConnectString = "";
          debugOut("Not serving user database." );
        }
        else if ( args[i].equals( "-d" ) )
        {
          if ( args.length > (i+1) && args[i+1] != null )
          {
            try
            {
              // A bad number leaves the debug level unchanged and is silently skipped.
              Debug.setDebugLevel( Integer.parseInt( args[++i] ) );
              System.out.println( "ISS: Setting debug level to " + Debug.LEVELS[Debug.getDebugLevel()] + "." );
            }
            catch ( NumberFormatException e ) { }
          }
        }
      }
    }
  }

  //------------------------------------------------------------------------------

  public Vector getServerSerializedClasses()
  {
    // The list of simple class names is filled once on first use and then returned as the same
    // Vector each time.
    if ( this.SERVER_SERIALIZED_CLASSES == null )
    {
      this.SERVER_SERIALIZED_CLASSES = new Vector();
      this.SERVER_SERIALIZED_CLASSES.addElement( "AnnotationLinkData" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "AudioFieldCriterion" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "CollectionInfo" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "CollectionKeyWrapper" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "CriterionValue" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "DatabaseConnectorGenerator" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "DateCriterionValue" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "Entity" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "EntityBuilder" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "EntityChange" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "EntityChangeList" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "EntityChangeListBuilder" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "EntityField" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "EntityFieldChange" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "EntityFieldValue" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "EntityKeyWrapper" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "EntityLock" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "EntityMapChange" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "EntityMediaMapChange" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "EntityRelationship" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "EntitySearchQuery" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "EntitySearchResult" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "EntityType" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "EntityTypeBuilder" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "EntityValueDetails" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "Field" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "FieldCriterion" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "FieldListResult" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "FieldMapping" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "FieldStandard" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "FieldStandardMismatches" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "FieldStandardsManager" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "FieldValue" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "FieldValueGroup" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "FontDescriptor" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "FuzzyDateFieldCriterion" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "FuzzyDateJulianRange" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "GroupInformation" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "HierarchyAncillaryData" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "HierarchyNodeData" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "HierarchyNodeFieldCriterion" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "HierarchyNodePath" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "ImageFile" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "ImageGroupFile" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "ImageInGroup" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "ImageLinkData" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "ImageSeries" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "ImageSeriesSlide" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "ImageToProcess" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "InsightJtipImage" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "InsightJtipTile" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "InsightResourceBundle" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "InsightSmartClientResults" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "InsightTransientPackager" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "InsightUser" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "InsightVersion" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "IntegerRange" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "KeepAliveMessage" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "KeywordsFieldCriterion" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "LinkAuthorshipInfo" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "LinkData" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "LinkFieldCriterion" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "LinkFieldMapping" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "MedePrivileges" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "MediaFetchFieldCriterion" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "MediaField" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "MediaMetaData" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "MediaSearchQuery" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "MediaSearchResult" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "MpdSearchResults" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "MpdFieldCriterion" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "MultipageDocumentLevel" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "MultipageDocumentNode" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "MultipageDocumentPage" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "MultipageDocumentPathEntry" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "MultipageDocumentSeries" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "MultiviewImageSeries" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "MultiviewImageSlide" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "MutableBoolean" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "MutableInteger" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "MutableLong" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "MviFieldCriterion" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "ObjectDataRecord" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "ObjectDimension" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "ObjectIndicatorFieldCriterion" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "OrphanSearchFieldCriterion" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "QtvrFieldCriterion" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "SimpleDate" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "StringCriterionValue" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "ThesaurusRelationType" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "ThumbnailDistribution" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "ThumbnailQuery" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "ThumbnailQueryCache" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "ThumbnailResultCache" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "ThumbnailTallyMark" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "TrinityCollection" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "TrinityCollectionInfo" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "TrinityField" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "TrinityFieldGroup" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "TrinityHierarchyNode" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "TrinityJoin" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "TrinityKeywordID" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "TrinityTable" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "TrinityTermObjectToMap" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "TrinityTermToFilter" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "TrinityTermToIndex" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "TrinityValueGrouping" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "TrinityValueObjectToMap" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "TrinityValueToIndex" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "UcbHierarchyNodeData" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "UcbTreeNodeFieldCriterion" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "UserGroupSessionResults" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "UserGroupShell" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "VideoFieldCriterion" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "VirtualCollectionInfo" );
      this.SERVER_SERIALIZED_CLASSES.addElement( "WebLinkData" );
    }

    return this.SERVER_SERIALIZED_CLASSES;
  }

  /**
   * Set by main to the first server built; it stays null when servers are created another way.
   */
  public static InsightSmartServer getPrimaryServerInstance()
  {
    return primaryServerInstance;
  }

  public String getBrowserRemoteLaunchURL() { return this.browserRemoteLaunchURL; }
  public String getJvaRemoteLaunchURL() { return this.jvaRemoteLaunchURL; }
    
    /**
     * Loads and validates the service components found in the jar files in the
     * components directory.
     * 
     * @return true if all service components loaded successfully, false otherwise.
     */
    private boolean loadServiceComponents() {
        // Each jar in the components directory must pass every rule, or the method returns false
        // at once and run() ends the process. A missing directory makes listFiles return null, so
        // nothing loads and true is returned.
        InsightVersion minServerVer = new InsightVersion(5, 60, 4);
        // Get list of jar files in components directory
        File[] jarFiles = (new File(COMPONENTS_DIRECTORY)).listFiles(new FilenameFilter() {
            // Matches on a lower-cased name, so "Plugin.JAR" is loaded as well.
            public boolean accept(File dir, String name) {
                return name != null && name.toLowerCase().endsWith(".jar");
            }
        });
        // list of service component names
        Set scNames = new HashSet();
        
        // for each jar file...
        for (int i = 0; (jarFiles != null) && (i < jarFiles.length); i++) {
            File jarFile = jarFiles[i];
            URLClassLoader loader = null;
            
            // create class loader for jar file
            try {
                // Each jar gets its own class loader, so providers are looked up in that jar only.
                loader = new URLClassLoader(new URL[] {jarFile.toURI().toURL()});
            }
            catch (MalformedURLException e) {
                Debug.debugOutAlways("Failed to load Service Component jar file " + jarFile.getName());
                Debug.debugOutAlways(e);
                return false;
            }
            
            // load classes identified to be service components by service component interface
            for (Iterator jarIt = Service.providers(SERVICE_INTERFACE, loader); jarIt.hasNext();) {
                // Components are created by the provider lookup and checked in order: name,
                // command range, overlap with loaded components, then minimum server version.
                ServiceComponent sc = (ServiceComponent)jarIt.next();
                String scName = sc.getCommonName();
                int[] sAllowedRange = sc.getCommandRange();
                
                // enforce service component name rules
                if (scName == null || scName.equals("")) {
                    // Names must be non-empty and unique across all jars loaded in this call.
                    Debug.debugOutAlways("Failed to load service.  Service name is empty.");
                    return false;
                }
                if (!scNames.add(scName)) {
                    Debug.debugOutAlways("Failed to load service " + scName + ".  Name already in use.");
                    return false;
                }
                if (DISALLOWED_SERVICE_NAMES.contains(scName)) {
                    Debug.debugOutAlways("Failed to load service " + scName + ".  Collection Manager does not allow this service.");
                    return false;
                }
                // enforce command range rules
                if (sAllowedRange == null || sAllowedRange.length != 2 || sAllowedRange[1] < sAllowedRange[0]) {
                    // A range must be exactly two values with an end no lower than its start, such
                    // as {1001, 1010}.
                    Debug.debugOutAlways("Failed to load service " + scName + ". Invalid command range.");
                    return false;
                }
                else if (sAllowedRange[0] < MIN_ALLOWED_SERVICE_CMD) {
                    Debug.debugOutAlways("Failed to load service " + scName + ". Command range is reserved by server.");
                    return false;
                }
                else {
                    // check for command range conflicts with other service components
                    for (Iterator sIt = SERVICE_LIST.iterator(); sIt.hasNext();) {
                        // Checks the new range against every component already in the static list.
                        ServiceComponent conflict = (ServiceComponent)sIt.next();
                        int[] allowedRange = conflict.getCommandRange();
                        
                        // Two inclusive ranges overlap when the new one starts before the other
                        // and reaches it, or starts inside it. {1001,1010} against {1005,1020}
                        // conflicts; {1021,1030} does not.
                        if ((sAllowedRange[0] < allowedRange[0] && sAllowedRange[1] >= allowedRange[0]) ||
                            (sAllowedRange[0] >= allowedRange[0] && sAllowedRange[0] <= allowedRange[1])) {
                            Debug.debugOutAlways("Failed to load service " + scName + ".  Command range conflicts with service " + conflict.getCommonName());
                            return false;
                        }
                    }
                }
                
                // make sure this server meets the service's minimum server version
                if (sc.getMinimumServerVersion() != null &&
                    !InsightVersion.compareVersions(minServerVer, sc.getMinimumServerVersion(), 7)) {
                    // The check uses the fixed version 5.60.4 rather than the build version; a
                    // component stating no minimum always passes.
                    Debug.debugOutAlways("Failed to load service " + scName + ".  This service requires server version " + minServerVer);
                    return false;
                }
                
                // add validated service component to list
                SERVICE_LIST.add(sc);
                
                Debug.debugOut("Loaded service " + scName);
            }
        }
                
        // Reached only when every jar and every component passed.
        return true;
    }
}
