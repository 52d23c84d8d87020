package com.talrabex.insight.server.backend;

import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.CriterionValue;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.FieldCriterion;
import com.talrabex.insight.server.FieldValue;
import com.talrabex.insight.server.GroupInformation;
import com.talrabex.insight.server.InsightSmartClientResults;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.MediaField;
import com.talrabex.insight.server.MediaMetaData;
import com.talrabex.insight.server.ThumbnailQuery;
import com.talrabex.insight.server.ThumbnailQueryLogger;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.security.MediaSecurityHandler;
import com.talrabex.insight.server.security.MediaSecurityUtilities;
import com.talrabex.insight.server.usergroup.UserGroup;
import com.talrabex.insight.server.usergroup.UserGroupKey;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * BrowserInsightTrinityProxy.java::<br>
 * A database independent front end for all database access functions required by the Browser-Insight Server.
 */

public class BrowserInsightTrinityProxy
{
	//////////////////////////////////
	// Fields
	//////////////////////////////////

	/**
	 * The name of the debug file.
	 */

	protected static String DEBUG_FILENAME = "Browser-Insight-Proxy.txt";

	/**
	 * Whether or not debugging is enabled.
	 */

	protected static boolean DEBUG_MODE = true;

	/**
	 * The IP address of the host machine. 
	 */

	protected static String HOST_IP = "UNKNOWN";

	/**
	 * The name of the directory where to store the query log file.
	 */

	public static String QUERY_LOG_DIRECTORY = "\\";
	
	/**
	 * The name of the query log file.
	 */

	public static String QUERY_LOG_FILENAME = "Browser-Insight-Query-Log.txt";

	/**
	 * Whether or not to log queries to a file.
	 */

	public static boolean QUERY_LOG_MODE = true;
	
	/**
	 * Maps collection IDs to log file names.
	 */

	private static HashMap logFileNames = new HashMap();

    public static final String VERSION_ID = "1.07 (23October2001)";
	public static final String COMPONENT_CODE = "BrowserInsightTrinityProxy";

    //
    // A variable representing the default search mode for this query.  Can be one of the following:
    // Insight.SEARCH_STANDARD, Insight.SEARCH_ADVANCED, Insight.SEARCH_IS_MATCHING, Insight.SEARCH_BEGINS_WITH,
	// Insight.SEARCH_ENDS_WITH, Insight.SEARCH_MATCHES, Insight.SEARCH_CONTAINS.  Defaults to
	// Insight.SEARCH_STANDARD.
	//

	public static final int DEFAULT_QUERY_MODE = 0;
	
	/**
	 * The global maximum number of collections that can exist in the backend.
	 */

	public static final int MAX_COLLECTION_COUNT = 100;
	
	/**
	 * Array of cached thumbnail results for each collection
	 * E.g. allCollectionResults[collectionID-1].
	 */
	private static Vector[]	allCollectionResults = new Vector[MAX_COLLECTION_COUNT];
	
	/**
	 * Array of total records values for each collection
	 * E.g. allCollectionTotalRecords[collectionID-1].
	 */
	private static int[]	allCollectionTotalRecords = new int[MAX_COLLECTION_COUNT];

	/**
	 * Array of image count values for each collection
	 * E.g. allCollectionImageCount[collectionID-1].
	 */
	private static int[]	allCollectionImageCount = new int[MAX_COLLECTION_COUNT];

	/**
	 * Array of group ID values for each collection
	 * E.g. allCollectionGroupID[collectionID-1].
	 */
	private static int[]	allCollectionGroupID = new int[MAX_COLLECTION_COUNT];

	/**
	 * Array of profile ID values for each collection
	 * E.g. allCollectionProfileID[collectionID-1].
	 */
	private static int[]	allCollectionProfileID = new int[MAX_COLLECTION_COUNT];

	/**
	 * Array of user collection values for each collection
	 * E.g. allCollectionUserCollection[collectionID-1].
	 */
	private static int[]	allCollectionUserCollection = new int[MAX_COLLECTION_COUNT];

	/**
	 * Array of fields vectors for each collection
	 * E.g. allCollectionFields[collectionID-1].
	 */
	private static Object[]	allCollectionFields = new Object[MAX_COLLECTION_COUNT];

	/**
	 * Array of sort fields vectors for each collection
	 * E.g. allCollectionSortFields[collectionID-1].
	 */
	private static Object[]	allCollectionSortFields = new Object[MAX_COLLECTION_COUNT];

	/**
	* Array of largest entity ID values for each collection
	* E.g. allCollectionMaxEntityChangeID[collectionID-1]
	*/
	private static long[] allCollectionMaxEntityChangeID = new long[MAX_COLLECTION_COUNT];
	
	/**
	 * The version of this database.
	 */

	protected float DB_VERSION = 2.0F;

	//////////////////////////////////
	// Database connection-related variables
	//////////////////////////////////

	/**
	 * The JDBC connect string for this database connection.
	 */

	protected String connectString = "";

	/**
	 * flag to run in ms access mode, won't refresh image group data
	 * and does not read all the data all at once for results fields
	 */

	protected boolean msAccessMode = false;
	
	/**
	 * string used for a single character wildcard when doing a query
	 */

	protected String charWildcard = "_";
	
	/**
	 * string used for a string wildcard when doing a query
	 */

	protected String stringWildcard = "%";

	/**
	 * the left delimeter to escape wildcards
	 */

	protected String leftEscapeDelim = "[";

	/**
	 * the right delimeter to escape wildcards
	 */

	protected String rightEscapeDelim = "]";

	/**
	 * The locale to use for this database connector.
	 */
	
	protected Locale locale = InsightBackendConnector.DEFAULT_LOCALE;

	/**
	 * A variable representing the default search mode for this query.  Can be one of the following:
	 * Insight.SEARCH_STANDARD, Insight.SEARCH_ADVANCED, Insight.SEARCH_IS_MATCHING, Insight.SEARCH_BEGINS_WITH,
	 * Insight.SEARCH_ENDS_WITH, Insight.SEARCH_MATCHES, Insight.SEARCH_CONTAINS.  Defaults to
	 * Insight.SEARCH_STANDARD.
	 */
	
	protected int queryMode =  DEFAULT_QUERY_MODE;


	/**
	 * The escaped character for queries. Usauall "\"
	 */
	
	protected String globalEscapeDelimiter = null;

	/**
	 * The unicode fieldname prefix (i.e. N'fieldName')
	 */
	
	protected String unicodeFieldPrefix = null;

	protected boolean useLowerCaseCommand = false;

	protected boolean useLowerCaseCommandOnSearchValue = false;
	
	protected boolean useValueFromSubQuery = false;

	protected boolean useDistinctKeyword = true;

	protected boolean useSqlCountForThreshold = true;

	protected boolean useDistinctInCount = true;

	protected boolean useUniqueListCache = true;

	protected boolean caseInsensitiveComparison = true;

	protected boolean supportsFuzzyDates = false;

	/**
	 * The current Trinity connector, or null.
	 */

	protected TrinityConnector theBackendConnector = null;
	
	/**
	 * The parameters to send to the Trinity controller.
	 */

	protected Hashtable backendParameters = null;
	
	/**
	 * The object that will generate database connectors.
	 */

	protected DatabaseConnectorGenerator databaseConnectorGenerator = null;

	/**
	 * The name of the Database Connector file.
	 */

	protected String databaseDebugFile = "DatabaseConnector.txt";

	/**
	 * Whether to print database debugging messages or not.
	 */

	protected boolean databaseDebugMode = false;

	/**
	 * The list of all sort field names.
	 */

	protected String[] sortFieldNames = new String[0];


	// These variables here for the client interface
	
	protected int thumbnailSize = 0;		// Default for now

	protected Vector results = new Vector(0);
	
	protected int resultsIndex = 0;
	
	/**
	 * The number of records returned by a query.
	 */

	protected int resultsTotalRecords = 0;

	protected String mediaInfoTableName = "IRMEDIAINFO";
	
	protected int resultsStart = 0;

	protected int resultsOffset = 0;

	protected int resultsPageLength = 0;
	
	protected static int RESULTS_CACHE_TOTAL_PAGES = 7;
	
	protected static int RESULTS_CACHE_PREV_PAGES = 2;
	
	/**
	 * The image count of the current group.
	 */

	protected int imageCountOfGroup = 0;

	/**
	 * the groupID of the value of imageCountOfGroup
	 */

	protected int imageCountGroupID = 0;
	
	/**
	 * if true use the imageCountOfGroup, else grab a fresh value
	 */

	protected boolean imageCountCached = false;

	/**
	 * whether the media security is enabled or not
	 */
	protected boolean MEDIA_SECURITY_ENABLED = false;

	/**
	 * the media security handler
	 */
	

	protected MediaSecurityHandler mediaSecurityHandler = null;

	//////////////////////////////////
	// Constructor
	//////////////////////////////////

	public BrowserInsightTrinityProxy() 
	{
        connectString = "ConnectStringNotSet";
	}

	/**
	 * This sets whether the media data will be secure.
	 *
	 * @param	securityEnabled		True if the media security handler should be used, false otherwise.
	 */

	public void setMediaSecurityEnabled(boolean securityEnabled)
	{
		this.MEDIA_SECURITY_ENABLED = securityEnabled;
	}

	/**
	 * This gets whether the media security handler is being used or not.
	 *
	 * @return	True if the media security handler is being used, false otherwise.
	 */

	public boolean isMediaSecurityEnabled()
	{
		return this.MEDIA_SECURITY_ENABLED;
	}

	/**
	 * This sets the media security handler.
	 *
	 * @param	handler		The media security handler.
	 */

	public void setMediaSecurityHandler(MediaSecurityHandler handler)
	{
		this.mediaSecurityHandler = handler;
	}

	/**
	 * This method will be called after the connector is initially created to populate a generic data structure with
	 * the configuration info.  See <i>TrinityConnector</i> for a more detailed explanation.
	 *
	 * @param	config		The generic data structure to put the info into.
	 */

	public void getConfigurationInfo(TrinityCollectionInfo config)
	{
		if (theBackendConnector == null)
		{
			debugFile("The backend connector is null.  Not getting configuration info.");
		}
		else
		{
			theBackendConnector.getConfigurationInfo(config);
		}
	}

	/**
	 * This method will be called to get the privileges for a given user profile and collection.
	 *
	 * @param	collection	A TrinityCollectionInfo object containing profileID and userCollection information.
	 *						If the priv information is found, it is directly loaded into the object.
	 */

	public void getPrivs(TrinityCollectionInfo collection)
	{
		if (theBackendConnector == null)
		{
			debugFile("The backend connector is null.  Keeping default priveleges.");
		}
		else
		{
			int profileID = collection.getProfileID();
			int userCollection = collection.getUserCollection();

			int[] privs = theBackendConnector.getPrivs(profileID, userCollection);
			debugFile("Getting privs for (profileID, userCollection) = (" + profileID + ", " + userCollection);

			// Older backends return shorter arrays. Each group of privileges is read only if the
			// array reaches it, and everything else keeps its existing value.
			if ((privs != null) && (privs.length >= 4))
			{
				collection.exportMaxResolution = privs[0];
				collection.printResolution = privs[1];
				collection.objectEditorPriv = (privs[2] == 1);
				collection.vocabEditorPriv = (privs[3] == 1);
			}

			if ((privs != null) && (privs.length >= 8))
			{
				collection.maxViewableSize = privs[4];
				collection.htmlExportPriv = (privs[5] == 1);
				collection.saveDBGroupsPriv = (privs[6] == 1);
				collection.deleteDBGroupsPriv = (privs[7] == 1);
			}

			if ((privs != null) && (privs.length >= 9))
			{
				collection.mviPriv = (privs[8] == 1);
			}

			if ((privs != null) && (privs.length >= 10))
			{
				collection.linkPriv = (privs[9] == 1);
			}

			if ((privs != null) && (privs.length >= 11))
			{
				collection.editMpdPriv = (privs[10] == 1);
			}

			if ((privs != null) && (privs.length >= 12))
			{
				collection.editPersonalCollections = (privs[11] == 1);
			}

			if ((privs != null) && (privs.length >= 13))
			{
				collection.presentationExportMaxResolution = privs[12];
			}
			else
			{
				// Without a thirteenth value, the presentation export limit falls back to the
				// collection's default instead of keeping its old value.
				collection.presentationExportMaxResolution = collection.getDefaultPresentationExportMaxResolution();
			}
		}
	}

	/**
	 * This method will be called to set the name of the database debug file and whether or not to print debugging
	 * messages to this file.  These need to be called before the setConnectString() call.
	 *
	 * @param	databaseDebugFile		The name of the database debug file.
	 * @param	databaseDebugMode		Whether or not to print debugging messages.
	 */

	public void setDatabaseDebugging(String databaseDebugFile, boolean databaseDebugMode)
	{
		this.databaseDebugFile = databaseDebugFile;
		this.databaseDebugMode = databaseDebugMode;
	}

	/**
	 * This method will be called to set the name of the debug file and whether or not to print debugging messages to
	 * this file.  These need to be called before the setConnectString() call.
	 *
	 * @param	filename		The name of the debug file.
	 * @param	debugMode		Whether or not to print debugging messages.
	 */

	public void setProxyDebugging(String filename, boolean debugMode)
	{
		DEBUG_FILENAME = filename;
		DEBUG_MODE = debugMode;
	}

	/**
	 * This method will be called to set the client search paging parameters.  These need to be called before the
	 * setConnectString() call.
	 *
	 * @param	totalPages		The total number of pages in the search cache.
	 *
	 * @param	prevPages		How many pages to cache before the one requested.
	 */

	public void setProxySearchPaging(int totalPages, int prevPages)
	{
		// Values are clamped so at least one page is cached and the previous-page count is below
		// the total. For example, (0, 5) becomes (1, 0) and (3, 5) becomes (3, 2).
		if (totalPages <= 0)
		{
			totalPages = 1;
			prevPages = 0;
		}
		else
		{
			if (prevPages >= totalPages)
			{
				prevPages = totalPages - 1;
			}
		}

		// These fields are static, so the paging settings apply to every instance.
		RESULTS_CACHE_TOTAL_PAGES = totalPages;
		RESULTS_CACHE_PREV_PAGES = prevPages;
	}

	/**
	 * This method will be called to set the client search query logging parameters.  These need to be called before
	 * the setConnectString() call.
	 *
	 * @param	queryLogDirectory	The directory in which to locate the search query log file.
	 *
	 * @param	queryLogFile	The name of the search query log file.
	 *
	 * @param	queryLogMode	Whether or not to log the query to a file.
	 *
	 * @param	hostIP			The IP address of the host machine.
	 */

	public void setSearchQueryLogging(String queryLogDirectory, String queryLogFile, boolean queryLogMode, String hostIP)
	{
		// These fields are static, so logging settings are shared by all instances even though
		// they are set through one.
		this.QUERY_LOG_DIRECTORY = queryLogDirectory;
		this.QUERY_LOG_FILENAME = queryLogFile;
		this.QUERY_LOG_MODE = queryLogMode;
		this.HOST_IP = hostIP;
	}
	/**
	 * Sets database connection parameters for the system.  These include setting connect strings, database
	 * versions and character wildcards.
	 *
	 * @param	newConnectString			the new connect string to use
	 * @param	newUseLowerCaseCommand		true if the db wants the commands in lowercase
	 * @param	newUseLowerCaseCommandOnSearchValue	true if the db wants the search value in lowercase
	 * @param	newUseDistinctKeyword		true if the db wants the use of distinct keyword on all selects
	 * @param	newUseUniqueListCache		true if the db wants to use the unique list cache
	 * @param	newCaseInsensitiveComparison	true if the db is case insensitive (used by trinity to determine order by locally)
	 * @param	newUseValueFromSubQuery	true if the db should use values from a subquery
	 * @param	username		the username to hook to the database server
	 * @param	password		the password to hook to the database server
	 * @param	jdbcDriverName	the driver being used
	 * @param	jdbcUrlPrefix	the prefix for the url name
	 * @param	jdbcConnectionPool	the size of connection pool the backend wants
	 * @param	jdbcConnectionValidatePeriod	the number of milliseconds the backend wants between continuous db connection checks
	 * @param	newLeftEscapeDelim  the string to left escape sql statements
	 * @param	newRightEscapeDelim  the string to right escape sql statements
	 * @param	newGlobalEscapeDelimiter the string to escape sql escapable things
	 * @param	newUnicodeFieldPrefix the string to right unicode things
	 * @param	newQueryMode	the query mode of any query, used in most queries
	 */

	public void setConnectString(String newConnectString, boolean newUseLowerCaseCommand, boolean newUseLowerCaseCommandOnSearchValue, boolean newUseDistinctKeyword, boolean newUseUniqueListCache, boolean newCaseInsensitiveComparison, boolean newUseValueFromSubQuery, String username, String password, String jdbcDriverName, String jdbcUrlPrefix, int jdbcConnectionPool, long jdbcConnectionValidatePeriod, String newLeftEscapeDelim, String newRightEscapeDelim, String newGlobalEscapeDelimiter, String newUnicodeFieldPrefix, int newQueryMode)
	{
		debugFile("in setConnectString().");

		if (newConnectString != null)
		{
            connectString = newConnectString;
			useLowerCaseCommand = newUseLowerCaseCommand;
			useLowerCaseCommandOnSearchValue = newUseLowerCaseCommandOnSearchValue;
			useDistinctKeyword = newUseDistinctKeyword;
			useUniqueListCache = newUseUniqueListCache;
			caseInsensitiveComparison = newCaseInsensitiveComparison;
			useValueFromSubQuery = newUseValueFromSubQuery;
			leftEscapeDelim = newLeftEscapeDelim;
			rightEscapeDelim = newRightEscapeDelim;
			globalEscapeDelimiter = newGlobalEscapeDelimiter;
			unicodeFieldPrefix = newUnicodeFieldPrefix;
			queryMode = newQueryMode;

			debugFile("useLowerCaseCommand is: " + newUseLowerCaseCommand);
			debugFile("useLowerCaseCommandOnSearchValue is: " + newUseLowerCaseCommandOnSearchValue);
			debugFile("useDistinctKeyword is: " + newUseDistinctKeyword);
			debugFile("useUniqueListCache is: " + newUseUniqueListCache);
			debugFile("caseInsensitiveComparison is: " + newCaseInsensitiveComparison);
			debugFile("useValueFromSubQuery is: " + newUseValueFromSubQuery);
			debugFile("Connect string set: '" + connectString + "'.");
			debugFile("leftEscapeDelim set: '" + leftEscapeDelim + "'.");
			debugFile("rightEscapeDelim set: '" + rightEscapeDelim + "'.");
			debugFile("globalEscapeDelimiter set: '" + globalEscapeDelimiter + "'.");
			debugFile("unicodeFieldPrefix set: '" + unicodeFieldPrefix + "'.");
			debugFile("queryMode set: '" + queryMode + "'.");

			// Create a DatabaseConnectorGenerator if necessary.
			if (databaseConnectorGenerator == null)
			{
				// The generator is created only once. Later calls reuse it, so its debug settings
				// are fixed by whatever was set before the first call.
				databaseConnectorGenerator = new DatabaseConnectorGenerator();
				databaseConnectorGenerator.DEBUG_FILENAME = databaseDebugFile;
				databaseConnectorGenerator.DEBUG_MODE = databaseDebugMode;
			}

			databaseConnectorGenerator.setDefaultJdbcDriverName(jdbcDriverName);
			databaseConnectorGenerator.setDefaultJdbcUrlPrefix(jdbcUrlPrefix);
			// A pool size of 1 or less keeps the generator's default.
			if (jdbcConnectionPool > 1) {
				databaseConnectorGenerator.setDefaultJdbcConnectionPool(jdbcConnectionPool);
			}
			// The connector is requested here so the generator's pool exists before any backend
			// connector uses it. The validate period is set only after that.
			databaseConnectorGenerator.getConnector(connectString, null, username, password);
			if (jdbcConnectionValidatePeriod > 0) databaseConnectorGenerator.setDefaultJdbcConnectionValidatePeriod(jdbcConnectionValidatePeriod);

			// Check to see if we're in MS Access mode.
			msAccessMode = isMSAccessMode(connectString);
			if (msAccessMode)
			{
				debugFile("Operating in MS Access mode.");
			}

			debugFile("Constructing preliminary image group.");
			// A temporary connector reads the database version first. DB_VERSION then decides
			// which connector type getBackendConnector builds.
			InsightBackendConnector ig = new InsightBackendConnector(getBackendParameters(true));

			debugFile("Querying database for version number.");
			DB_VERSION = ig.getDatabaseVersion();
			debugFile("DB version: " + DB_VERSION);

			debugFile("Constructing final image group.");
			// Passing true rebuilds the parameters so they reflect the settings just applied.
			theBackendConnector = getBackendConnector(true);
			debugFile("Final image group received, theBackendConnector: " + theBackendConnector);
		}
		else
		{			
			debugFile("setConnectString() received null.");
		}
	}

	//////////////////////////////////
	// Methods
	//////////////////////////////////

	/**
	 * Close the Trinity backend connector.
	 */

	public void finalize()
	{
		if (theBackendConnector != null)
		{
			theBackendConnector.finalize();
		}
	}

	/**
	 * Open the specified Database group.
	 *
	 * @param uniqueCollectionID collection of the group
	 * @param imagesInGroup the images in the group
	 * @param vcid the virtual collection ID
	 */

	public GroupInformation openGroup(Integer uniqueCollectionID, Vector imagesInGroup, String vcid)
	{
		if (theBackendConnector != null)
		{
			return (theBackendConnector.openGroup(uniqueCollectionID, imagesInGroup, vcid));
		}
		else
		{
			debugFile("The backend connector is not defined.");
			return null;
		}
	}

    /**
	 * openCollectionConfiguration this creates the connection to the collection configuration
	 * table for getting collection specific configuration parameters
	 * @param institutionID institution of the requested collection
	 * @param collectionID the requested collection
	 * @param vcID the virtual collection associated
	 */
	public void openCollectionConfiguration(String institutionID, String collectionID, String vcID)
	{
		if (theBackendConnector != null)
		{
			theBackendConnector.openCollectionConfiguration(institutionID, collectionID, vcID);
		}
	}

	/**
	 * closeCollectionConfiguration call during close connection and
	 * ends the use of the collection configuration
	 */
	public void closeCollectionConfiguration()
	{
		if (theBackendConnector != null)
		{
			theBackendConnector.closeCollectionConfiguration();
		}
	}

	/**
	 * Get the String value  associated with the field for the
	 * current collection
	 * @param fieldName structure for getting the String value
	 */
	public String getCollectionConfigurationValue(String fieldName)
	{
		String value = null;

		if (theBackendConnector != null)
		{
			value = theBackendConnector.getCollectionConfigurationValue(fieldName);
		}

		debugFile("CollectionConfigurationValue is: " + value);

		return(value);
	}

    /**
     * Returns a list of the Trinity collections (that is, backend DBs
     * in this trinity system).
     *
     * @return	the list of collections, as an array Strings
     */

	public String[] getCollectionList()
	{
		if (theBackendConnector != null)
		{
			List groups = theBackendConnector.getCollectionList();
			String[] names = new String[0];

			if (InsightUtilities.isNonEmpty(groups))
			{
				names = new String[groups.size()];
				for (int i = 0; i < groups.size(); i++)
				{
					names[i] = ((GroupInformation)groups.get(i)).getGroupName();
				}
			}

			return names;
		}
		else
		{
			debugFile("getCollectionList(): The InsightBackendConnector is not defined.");
			return new String[0];
		}
	}


	/**
	 * Find the list of groups in the group table
	 *
	 * @param uniqueCollectionID collectionID for which to get list of groups
	 */
	public String[] getGroupList(Integer uniqueCollectionID, String vcID)
	{
		if (theBackendConnector != null)
		{
			List groups = theBackendConnector.getGroupList(uniqueCollectionID, vcID);
			ArrayList names = new ArrayList();
			for (int i = 0; i < groups.size(); i++)
			{
				String oneName = ((GroupInformation)groups.get(i)).getGroupName();
				if (oneName != null)
				{
					names.add(oneName);
				}
			}
			return (String[])names.toArray(new String[0]);
		}
		else
		{
			debugFile("getGroupList(): The InsightBackendConnector is not defined.");
			return new String[0];
		}
	}


	/**
	 * Get the list of Trinity Config. items
	 */

	public List getTrinityList()
	{
		if (theBackendConnector != null)
		{
			return (theBackendConnector.getTrinityList());
		}
		else
		{
			debugFile("getTrinityList(): The InsightBackendConnector is not defined.");
			return new Vector();
		}
	}

	/**
	 * Get the list of user group items
	 */

	public List getUserGroupList()
	{
		if (theBackendConnector != null)
		{
			return theBackendConnector.getUserGroupList();
		}
		else
		{
			debugFile("getUserGroupList():  The InsightBackendConnector is not defined.");
			return new ArrayList();
		}
	}

	/**
	 * Check to see if a specific user group and browser IP address pair are within the range of IP addresses defined
	 * in the user groups table.
	 *
	 * @param	userGroupKey		Key containing the user group name and user group change ID.
	 * @param	browserIPAddress	The IP address of the browser testing for access.
	 */
	public UserGroup isBrowserIPAddressInRange(UserGroupKey userGroupKey, String browserIPAddress)
	{
		UserGroup rc = null;
		List userGroups = getUserGroupList();
		for (Iterator it = userGroups.iterator(); it.hasNext();)
		{
			UserGroup group = (UserGroup)it.next();
			// Only the first matching group is returned. The match needs both key equality and the
			// browser address being in range.
			if (group.equals(userGroupKey) && group.isBrowserIPAddressInRange(browserIPAddress))
			{
				rc = group;
				break;
			}
		}
		return rc;
	}
	
	/**
	 * create a new group in the database server
	 *
	 * @param uniqueCollectionID collection for the new group
	 * @param vcID the virtual collection ID
	 * @return any error occurring
	 */
	public int newGroup(Integer uniqueCollectionID, String vcID)
	{
		if (theBackendConnector != null)
		{
			return (theBackendConnector.newGroup(uniqueCollectionID, vcID));
		}
		else
		{
			debugFile("newGroup(): The InsightBackendConnector is not defined.");
			return -3;
		}
	}

    /**
     * Open the specified database group.
	 *
	 * @param uniqueCollectionID collection for the matching groupname
     * @param name			The name of the group to open.
	 * @return any error occurring
     */

	public int openGroup(Integer uniqueCollectionID, String name, String vcid)
	{
		if (theBackendConnector != null)
		{
			return (theBackendConnector.openGroup(uniqueCollectionID, name, vcid));
		}
		else
		{
			debugFile("openGroup(): The InsightBackendConnector is not defined.");
			return -3;
		}
	}

	/**
	 * Save the new or empty group under a different name (and id)
	 *
	 * @param name the name of the new group for saveAs
	 * @return any error occurring
	 */

	public int saveAs(Integer uniqueCollectionID, String name, String vcid)
	{
		if (theBackendConnector != null)
		{
			return (theBackendConnector.saveAs(uniqueCollectionID, name, vcid, null));
		}
		else
		{
			debugFile("saveAs(): The InsightBackendConnector is not defined.");
			return -3;
		}
	}


	/**
	 * Close the open group
	 *
	 * @return any error occurring
	 */
	public int closeGroup()
	{
		if (theBackendConnector != null)
		{
			return (theBackendConnector.closeGroup());
		}
		else
		{
			debugFile("closeGroup(): The InsightBackendConnector is not defined.");
			return -3;
		}
	}

	/**
	 * Find out if a group is open
	 *
	 * @return true if the group is open
	 */
	public boolean isOpen()
	{
		if (theBackendConnector != null)
		{
			return (theBackendConnector.isOpen());
		}
		else
		{
			debugFile("isOpen(): The InsightBackendConnector is not defined.");
			return false;
		}
	}

	/**
	 * Get the image group type.
	 *
	 * @return TYPE_NO_SEARCH, TYPE_ALL_IMAGES, TYPE_SEARCH_GROUP,
	 *		 TYPE_NAMED, TYPE_INPUT_LINK, TYPE_UNKNOWN or ERROR_NOT_OPEN
	 */
	public int getType(int theGroupID)
	{
		if (theBackendConnector != null)
		{
			return (theBackendConnector.getType(theGroupID));
		}
		else
		{
			debugFile("getType(): The InsightBackendConnector is not defined.");
			return -3;
		}
	}

	/**
	 * Get the database ID of the group we're using.
	 *
	 * @return the group ID, or 0 if there is no backend connector
	 */
	public int getGroupID()
	{
		if (theBackendConnector != null)
		{
			return (theBackendConnector.getGroupID());
		}
		else
		{
			debugFile("getGroupID(): The InsightBackendConnector is not defined.");
			return 0;
		}
	}

	/**
	 * Get the lastest database ID of the group with a specific group
	 * which is before the current time.
	 */

	public int getGroupID(Integer uniqueCollectionID, String theGroupName, String vcid)
	{
		if (theBackendConnector != null)
		{
			return (theBackendConnector.getGroupID(uniqueCollectionID, theGroupName, vcid));
		}
		else
		{
			debugFile("getGroupID(" + theGroupName + "): The InsightBackendConnector is not defined.");
			return -3;
		}
	}

	/**
	 * Add an image to the open group
	 *
	 * @param groupAddingTo groupID critical incorrect values will cause controller not to execute
	 * @param imageID the ID of the image to be added
	 * @return true if the image was added
	 */
	public boolean addImage(int groupAddingTo, String imageID)
	{
		if (theBackendConnector != null)
		{
			try
			{
				imageCountCached = false;
				// An image ID that is not numeric throws here and is reported as false.
				return (theBackendConnector.addImage(groupAddingTo, Long.parseLong(imageID)));
			}
			catch (Exception exc)
			{
				debugFile("Exception in addImage():\n" + InsightUtilities.getStackTrace(exc));
				return false;
			}
		}
		else
		{
			debugFile("addImage(): The InsightBackendConnector is not defined.");
			return false;
		}
	}


	/**
	 * Remove an image from the open group
	 *
	 * @param groupRemovingFrom groupID critical incorrect values will cause controller not to execute
	 * @param imageID the ID of the image to be removed
	 * @return any error occurring
	 */
	public int removeImage(int groupRemovingFrom, String imageID)
	{
		if (theBackendConnector != null)
		{
			try
			{
				imageCountCached = false;
				return (theBackendConnector.removeImage(groupRemovingFrom, Long.parseLong(imageID)));
			}
			catch (Exception exc)
			{
				debugFile("Exception in removeImage():\n" + InsightUtilities.getStackTrace(exc));
				return -3;
			}
		}
		else
		{
			debugFile("removeImage(): The InsightBackendConnector is not defined.");
			return -3;
		}
	}

    /**
     * Get the number of images in a Database group.
	 *
	 * @param groupID handle to the group
     * @return group image count
     */

	public int getImageCountOfGroup(int groupID)
	{
		// The cached count is reused only for the same group. Each new query clears
		// imageCountCached.
		if (imageCountCached && (imageCountGroupID == groupID))
		{
			return (imageCountOfGroup);
		}
		else
		{
			if (theBackendConnector != null)
			{
				imageCountOfGroup = theBackendConnector.getImageCountOfGroup(groupID);
				imageCountGroupID = groupID;
				imageCountCached = true;
				return (imageCountOfGroup);
			}
			else
			{
				debugFile("getImageCountOfGroup(): The InsightBackendConnector is not defined.");
				return 0;
			}
		}
	}

	/**
	 * return the greatest entity changeID for the connection
	 */
	public long getMaxEntityChangeID()
	{
		if (theBackendConnector != null)
		{
			return (theBackendConnector.getMaxEntityChangeID());
		}
		else
		{
			debugFile("getMaxEntityChangeID(): The InsightBackendConnector is not defined.");
			return 0;
		}
	}


	/**
	 * Get a list of all entitities in the group
	 * This is used only for the thick client when the full list of entity (media) IDs is desired
	 *
	 * @param gi group from which to get the entities
	 * @return the list of entity IDs retrieved, or null if there is no backend connector
	 */

	public Vector getImagesInGroup(GroupInformation gi)
	{
		// get the images
		debugFile("Getting images in group " + gi.getGroupID() + ".");
		if (theBackendConnector == null)
		{
			debugFile("No backend connector.");
			return null;
		}

		return (theBackendConnector.getImagesInGroup(gi.getGroupID(), gi.getTci().getProfileID(), gi.getTci().getUserCollection(), gi.getTci()));
	}

    /**
     * Get the search criteria in practice.
	 *
	 * @param institutionID institution of the collection associated with the search critieria
	 * @param collectionID collection of the collection associated with the search cirteria
	 * @return array of FieldCriterions of the current active search criteria
     */

	public FieldCriterion[] getSearchCriteriaAsArray(String institutionID, String collectionID, String vcID)
	{
		if (theBackendConnector != null)
		{
			return (theBackendConnector.getSearchCriteriaAsArray(institutionID, collectionID, vcID));
		}
		else
		{
			debugFile("getSearchCriteriaAsArray(): The InsightBackendConnector is not defined.");
			return new FieldCriterion[0];
		}
	}

	public void setSortFields(String[] fieldNames)
	{
		sortFieldNames = fieldNames;
	}

	/**
	 * Returns the shared thumbnail list cached for one collection, rebuilding it when anything it
	 * was built from has changed. Slots are indexed by collectionUniqueID-1, so valid IDs are
	 * 1..MAX_COLLECTION_COUNT. ID 1 uses slot 0 and ID 100 uses slot 99. Any other ID, or a null
	 * field list, returns null without touching the cache.
	 */
	private synchronized Vector getAllCollectionThumbnailResults(int collectionUniqueID, int groupID, String[] theFields, String[] theSortFields, Object[] searchCriteria, int profileID, int userCollection, int start, int length, String browserIP, TrinityCollectionInfo trinityCollectionInfo)
	{
		// sanity check
		if( ((collectionUniqueID<1) || (collectionUniqueID>MAX_COLLECTION_COUNT)) || (theFields==null) || (theSortFields==null) )
		{
			return(null);
		}
		else
		{
			// see if we can use the cache for all collection results
			boolean buildAllCollectionList = false;
			// A total of zero or less marks the slot as never built or as invalidated.
			// checkAllCollectionMaxEntityChangeID sets this total to 0 to force a rebuild.
			if( allCollectionTotalRecords[(collectionUniqueID-1)]<=0 )
			{
				buildAllCollectionList = true;
			}
			// see if search or entire list changed
			if( allCollectionGroupID[(collectionUniqueID-1)] != groupID )
			{
				buildAllCollectionList = true;
			}
			// the results are filtered by the profile and user collection
			if( (allCollectionProfileID[(collectionUniqueID-1)] != profileID) || (allCollectionUserCollection[(collectionUniqueID-1)] != userCollection) )
			{
				buildAllCollectionList = true;
			}
			// see if any fields list changed (compare all attributes of to be displayed fields list)
			if( buildAllCollectionList==false )
			{
				String[] cacheFields = (String[]) allCollectionFields[collectionUniqueID-1];
				if( cacheFields==null )
				{
					buildAllCollectionList = true;
				}
				else if (cacheFields.length == theFields.length)
				{
					for(int count=0; count < theFields.length; count++)
					{
						// Field names are compared position by position, so the same names in a
						// different order also count as a change.
						if( !cacheFields[count].equals(theFields[count]) )
						{
							buildAllCollectionList = true;
							break;
						}
					}
				}
				else
				{
					buildAllCollectionList = true;
				}
			}
			// see if any sort fields changed
			if( buildAllCollectionList==false )
			{
				String[] cacheSortFields = (String[]) allCollectionSortFields[collectionUniqueID-1];
				if( cacheSortFields==null )
				{
					buildAllCollectionList = true;
				}
				else if (cacheSortFields.length == theSortFields.length)
				{
					for(int count=0; count < theSortFields.length; count++)
					{
						if( !cacheSortFields[count].equals(theSortFields[count]) )
						{
							buildAllCollectionList = true;
							break;
						}
					}
				}
				else
				{
					buildAllCollectionList = true;
				}
			}

			// see if the group image count has changed
			if( buildAllCollectionList==false )
			{
				// This fills or reuses the per-instance image count. If the count no longer
				// matches the one stored for the cached list, the group was edited and the list is
				// stale.
				int imageCount = getImageCountOfGroup(groupID);
				if( allCollectionImageCount[(collectionUniqueID-1)] != imageCount )
				{
					buildAllCollectionList=true;
				}
			}

			// see if the cached rows cover the requested length
			if( buildAllCollectionList==false )
			{
				Vector cachedResults = allCollectionResults[(collectionUniqueID-1)];
				if( (cachedResults==null) || (cachedResults.size() < Math.min(length, allCollectionTotalRecords[(collectionUniqueID-1)])) )
				{
					buildAllCollectionList=true;
				}
			}

			// see if an entity has been added to the backend db
			if( buildAllCollectionList==false )
			{
				long maxid = getMaxEntityChangeID();
				if( allCollectionMaxEntityChangeID[collectionUniqueID-1]!=maxid )
				{
					// The stored ID is updated before the rebuild happens. If that rebuild then
					// fails, the next call sees matching IDs, but the rebuild is still forced
					// because the total stays at zero or the other checks catch the change.
					allCollectionMaxEntityChangeID[collectionUniqueID-1]=maxid;
					buildAllCollectionList=true;
				}
			}
			else // lets still update it for down level case
			{
				// update the entire list
				allCollectionMaxEntityChangeID[collectionUniqueID-1]=getMaxEntityChangeID();
			}

			// if the entire collection thumbnail list is dirty then update it
			if( buildAllCollectionList )
			{
				// clear the entire list of unique values from the cache for this collection
				TrinityConnector.clearuniqueListCache();

				// resort using entire all collection data
				int returnRC = beginThumbnailQuery(groupID, theFields, searchCriteria, profileID, userCollection, start, length, browserIP, trinityCollectionInfo);
				// beginThumbnailQuery returns -1 on success as well as on caught failures. Any
				// other code leaves the cache untouched and returns null.
				if( returnRC != -1 )
				{
					return(null);
				}
				else
				{
                    // Note that we are not setting up the trinity
					// to use the cache for the total records.  Force
					// the non-cached total records down for this version.
					allCollectionTotalRecords[collectionUniqueID-1] = 0;

					// at this point we will be resorted
					allCollectionResults[(collectionUniqueID-1)] = this.results;
					// update all the attributes
					allCollectionGroupID[collectionUniqueID-1] = groupID;
					allCollectionProfileID[collectionUniqueID-1] = profileID;
					allCollectionUserCollection[collectionUniqueID-1] = userCollection;
					allCollectionFields[collectionUniqueID-1] = theFields;
					allCollectionSortFields[collectionUniqueID-1] = theSortFields;
					allCollectionImageCount[collectionUniqueID-1] = getImageCountOfGroup(groupID);

                    // Update the ABSA local variables with this value.

					allCollectionTotalRecords[collectionUniqueID-1] = resultsTotalRecords;
				}
			}
		}

		return(allCollectionResults[(collectionUniqueID-1)]);
	}


	/**
	 * Invalidates the collection's shared thumbnail cache when the backend reports a new maximum
	 * entity change ID. It also always clears the unique-list cache for an out-of-range ID,
	 * because no slot exists to compare against.
	 */
	private void checkAllCollectionMaxEntityChangeID(int collectionUniqueID)
	{
		synchronized (BrowserInsightTrinityProxy.class) {
		// see if an entity has been added to the backend db or new for not down level case
		if( (collectionUniqueID>=1) && (collectionUniqueID<=MAX_COLLECTION_COUNT) )
		{
			long maxid = getMaxEntityChangeID();
			if( allCollectionMaxEntityChangeID[collectionUniqueID-1]!=maxid )
			{
				allCollectionMaxEntityChangeID[collectionUniqueID-1]=maxid;
				// dirty the allcollection list
				allCollectionTotalRecords[collectionUniqueID-1] = 0;
				// clear the entire list of unique values from the cache for this collection
				TrinityConnector.clearuniqueListCache();
			}
		}
		else
		{
			// clear the entire list of unique values from the cache for this collection
			TrinityConnector.clearuniqueListCache();
		}
		}
	}


	//
	//  The cached total record count for a collection, or 0 if the collection ID is out of range.
	//
	private synchronized int getAllCollectionTotalRecords(int collectionUniqueID)
	{
		// valid range
		if( (collectionUniqueID>=1) && (collectionUniqueID<=MAX_COLLECTION_COUNT) )
		{
			return(allCollectionTotalRecords[collectionUniqueID-1]);
		}

		return(0);
	}

	/**
	 * Get some number of thumbnails (at a resolution that to be selected requested in the future, as is the size).
	 * That is, find all the thumbnails that match the search criteria, load them into the selected group
	 * for this class, and prepare to step in order through them in the future.
	 *
	 * @param groupID the group to use to get the list
	 * @param theFields the list of fields for view (and possibly sort) ordered appropriately
	 * @param freeTextQuery whether the query criteria are free text
	 * @param queryCriteria the array of criterion describing the sought-after images
	 * @param profileID the profileID to use for the search
	 * @param userCollection the user group userCollection item to use for the search
	 * @param start starting position from the query where the first row returned is our first record to be retrieved
	 * @param length the number of records (= rows) requested for return by the query
	 * @return -1
	 */
	public int beginBrowserThumbnailQuery(boolean allCollectionSearch, int collectionUniqueID, boolean pagedSearch, boolean freeTextQuery, int groupID, String[] theFields, Object[] queryCriteria, int profileID, int userCollection, int start, int length, String browserIP, TrinityCollectionInfo trinityCollectionInfo)
	{
		// Every path in this method returns -1. Callers cannot tell success from failure by the
		// return code.
		int resultCode = -1;

		// if currently paging and the request is within the current results then
		if( pagedSearch && (length==resultsPageLength) && (resultsTotalRecords>0) )
		{
			// ensure the start values are within range
			if( (resultsStart<=start) && (start <= (resultsStart + (resultsPageLength*(RESULTS_CACHE_TOTAL_PAGES-1)))) )
			{
				// offset into the current cached result set
				resultsOffset = start - resultsStart;
				resultsPageLength = length;
				resultsIndex = resultsOffset;

				return(resultCode);
			}
			else // otherwise cache a new set of results
			{
				// the user has navigated off limits
				resultsStart = start - (RESULTS_CACHE_PREV_PAGES*length);
				if( resultsStart<0 )
				{
					resultsStart = 0;
				}
				// don't overbound the max results
				while( (resultsStart+(length*(RESULTS_CACHE_TOTAL_PAGES-1)) > resultsTotalRecords) )
				{
					resultsStart -= length;
				}
				// ensure start greater than 0;
				if( resultsStart<0 )
				{
					// Small result sets can drive the shift below zero, so the start is clamped
					// again.
					resultsStart = 0;
				}
			}
		}
		else // update the cache properly
		{
			resultsStart = start;
			// check to see if we can use the special all collection cache
			if( allCollectionSearch && !pagedSearch && (start==0) && !freeTextQuery && (RESULTS_CACHE_TOTAL_PAGES>1) )
			{
				// The cached image count is dropped so the cache check below reads a fresh group
				// count.
				imageCountCached = false;
				// Only the first collection-wide page (start 0, not free text, not already paging)
				// may come from the shared per-collection cache. The fetch length is
				// length*RESULTS_CACHE_TOTAL_PAGES, so with 10 per page and 7 pages up to 70 rows
				// are asked for.
				synchronized (BrowserInsightTrinityProxy.class)
				{
					results = getAllCollectionThumbnailResults(collectionUniqueID, groupID, theFields, sortFieldNames, queryCriteria, profileID, userCollection, resultsStart, (length*RESULTS_CACHE_TOTAL_PAGES), browserIP, trinityCollectionInfo);
					resultsTotalRecords = getAllCollectionTotalRecords(collectionUniqueID);
				}

				// if the results are cached properly
				if( resultsTotalRecords>0 )
				{
					// log search query
					ThumbnailQuery tq = new ThumbnailQuery(new CollectionKeyWrapper(trinityCollectionInfo.getInstitutionID(), trinityCollectionInfo.getCollectionID(), trinityCollectionInfo.getVCID()), "", groupID, null, null, queryCriteria, false, thumbnailSize, profileID, userCollection, trinityCollectionInfo.isPersonalCollection());
					tq.resultCount = resultsTotalRecords;
					logSearchQuery(tq, browserIP, trinityCollectionInfo);

					// offset into the current cached result set
					resultsOffset = start - resultsStart;
					resultsPageLength = length;
					resultsIndex = resultsOffset;
					return(resultCode);
				}
			}
		}

		// free text query handled here
		if( freeTextQuery==true )
		{
			// For free text, queryCriteria must really be a String[], or this cast throws.
			resultCode = beginFreeTextThumbnailQuery(groupID, theFields, (String[])queryCriteria, profileID, userCollection, resultsStart, (length*RESULTS_CACHE_TOTAL_PAGES), browserIP, trinityCollectionInfo);
		}
		else
		{
			resultCode = beginThumbnailQuery(groupID, theFields, queryCriteria, profileID, userCollection, resultsStart, (length*RESULTS_CACHE_TOTAL_PAGES), browserIP, trinityCollectionInfo);
		}
		// offset into the current cached result set
		resultsOffset = start - resultsStart;
		resultsPageLength = length;
		resultsIndex = resultsOffset;

		return(resultCode);
	}

	/**
	 * Get all thumbnails (at a resolution that to be selected requested in the future, as is the size).
	 * That is, find all the thumbnails that match the search criteria, load them into the selected group
	 * for this class, and prepare to step in order through them in the future.
	 *
	 * @param groupID the group to use to get the list
	 * @param theFields the list of fields for view (and possibly sort) ordered appropriately
	 * @param profileID the profileID to use for the search
	 * @param userCollection the user group userCollection item to use for the search
	 */

	public int beginThumbnailQuery(int groupID, String[] theFields, int profileID, int userCollection, String browserIP, TrinityCollectionInfo trinityCollectionInfo)
	{
		// can only do multisort searches
		return (beginThumbnailQuery(groupID, theFields, new Object[0], profileID, userCollection, false, 0, 0, browserIP, trinityCollectionInfo));
	}

	/**
	 * Get all thumbnails (at a resolution that to be selected requested in the future, as is the size).
	 * That is, find all the thumbnails that match the search criteria, load them into the selected group
	 * for this class, and prepare to step in order through them in the future.
	 *
	 * @param groupID the group to use to get the list
	 * @param theFields the list of fields for view (and possibly sort) ordered appropriately
	 * @param searchCriteria the array of criterion describing the sought-after images
	 * @param profileID the profileID to use for the search
	 * @param userCollection the user group userCollection item to use for the search
	 */

	public int beginThumbnailQuery(int groupID, String[] theFields, Object[] searchCriteria, int profileID, int userCollection, String browserIP, TrinityCollectionInfo trinityCollectionInfo)
	{
		// can only do multisort searches
		return (beginThumbnailQuery(groupID, theFields, searchCriteria, profileID, userCollection, false, 0, 0, browserIP, trinityCollectionInfo));
	}

	/**
	 * Get some number of thumbnails (at a resolution that to be selected requested in the future, as is the size).
	 * That is, find all the thumbnails that match the search criteria, load them into the selected group
	 * for this class, and prepare to step in order through them in the future.
	 *
	 * @param groupID the group to use to get the list
	 * @param theFields the list of fields for view (and possibly sort) ordered appropriately
	 * @param profileID the profileID to use for the search
	 * @param userCollection the user group userCollection item to use for the search
	 * @param start starting position from the query where the first row returned is our first record to be retrieved
	 * @param length the number of records (= rows) requested for return by the query
	 */

	public int beginThumbnailQuery(int groupID, String[] theFields, int profileID, int userCollection, int start, int length, String browserIP, TrinityCollectionInfo trinityCollectionInfo)
	{
		// call a modified combined query
		return (beginThumbnailQuery(groupID, theFields, new Object[0], profileID, userCollection, true, start, length, browserIP, trinityCollectionInfo));
	}

	/**
	 * Get some number of thumbnails (at a resolution that to be selected requested in the future, as is the size).
	 * That is, find all the thumbnails that match the search criteria, load them into the selected group
	 * for this class, and prepare to step in order through them in the future.
	 *
	 * @param groupID the group to use to get the list
	 * @param theFields the list of fields for view (and possibly sort) ordered appropriately
	 * @param searchCriteria the array of criterion describing the sought-after images
	 * @param profileID the profileID to use for the search
	 * @param userCollection the user group userCollection item to use for the search
	 * @param start starting position from the query where the first row returned is our first record to be retrieved
	 * @param length the number of records (= rows) requested for return by the query
	 */

	public int beginThumbnailQuery(int groupID, String[] theFields, Object[] searchCriteria, int profileID, int userCollection, int start, int length, String browserIP, TrinityCollectionInfo trinityCollectionInfo)
	{
		// call a modified combined query
		return (beginThumbnailQuery(groupID, theFields, searchCriteria, profileID, userCollection, true, start, length, browserIP, trinityCollectionInfo));
	}


	/**
	 * Get some number of thumbnails (at a resolution that to be selected requested in the future, as is the size).
	 * That is, find all the thumbnails that match the search criteria, load them into the selected group
	 * for this class, and prepare to step in order through them in the future.
	 *
	 * @param groupID the group to use to get the list
	 * @param theFields the list of fields for view (and possibly sort) ordered appropriately
	 * @param searchCriteria the array of criterion describing the sought-after images
	 * @param profileID the profileID to use for the search
	 * @param userCollection the user group userCollection item to use for the search
	 * @param start starting position from the query where the first row returned is our first record to be retrieved
	 * @param length the number of records (= rows) requested for return by the query
	 * @return -1
	 */

	public int beginThumbnailQuery(int groupID, String[] theFields, Object[] searchCriteria, int profileID, int userCollection, boolean singleSortMode, int start, int length, String browserIP, TrinityCollectionInfo trinityCollectionInfo)
	{
		debugFile("in beginThumbnailQuery().");

		try
		{
			int resultCode = -1;
			
			debugFile("theFields: " + theFields);
			if(theFields != null)
			{
				debugFile("theFields.length: " + theFields.length);
			}
			
			for (int i = 0; (theFields != null) && (i < theFields.length); i++)
			{
				debugFile("theFields[" + i + "]: " + theFields[i]);
			}


			debugFile("sortFieldNames: " + sortFieldNames);
			if(sortFieldNames  != null)
			{
				debugFile("sortFieldNames.length: " + sortFieldNames.length);
			}
			
			for (int i = 0; (sortFieldNames != null) && (i < sortFieldNames.length); i++)
			{
				debugFile("sortFieldNames[" + i + "]: " + sortFieldNames[i]);
			}

			// The cursor and counters are reset before the query, so a failure leaves them at zero
			// rather than describing the previous result set.
			resultsIndex = 0;
			resultsTotalRecords = 0;
			resultsPageLength = length; // only the page
			imageCountCached = false;

			if (theBackendConnector != null)
			{
				// log search query
				ThumbnailQuery tq = new ThumbnailQuery(new CollectionKeyWrapper(trinityCollectionInfo.getInstitutionID(), trinityCollectionInfo.getCollectionID(), trinityCollectionInfo.getVCID()), "", groupID, null, null, searchCriteria, false, thumbnailSize, profileID, userCollection, trinityCollectionInfo.isPersonalCollection());
				results = theBackendConnector.doBrowserInsightThumbnailQuery(groupID, theFields, sortFieldNames, searchCriteria, false, thumbnailSize, profileID, userCollection, singleSortMode, start, length, trinityCollectionInfo.getUniqueCollectionID());
				// Update the total records value.
				resultsTotalRecords = theBackendConnector.getTotalRecords();
				tq.resultCount = resultsTotalRecords;
				logSearchQuery(tq, browserIP, trinityCollectionInfo);
			}
			else
			{
				debugFile("InsightBackendConnector not defined.");
				results = new Vector(0);
			}

			return (resultCode);
		}
		catch (Exception exc)
		{
			debugFile("Exception in beginThumbnailQuery():\n" + InsightUtilities.convertStackTraceToString(exc));
			// Any failure leaves an empty result set, so the row accessors return their defaults
			// instead of stale rows.
			results = new Vector(0);
			return -1;
		}
		catch (Error err)
		{
			// errors also leave an empty result set
			debugFile("Error in beginThumbnailQuery():\n" + InsightUtilities.convertStackTraceToString(err));
			results = new Vector(0);
			return -1;
		}
	}

    /**
     * Get all thumbnails (at a resolution that to be selected requested in the future, as is the size).
     * Then logs the search query (consider applying to Trinity
     * controller as a getthumbnail call in the future).  That is, find
     * all the thumbnails that match the search criteria, load them
     * into the selected group for this class, and prepare to step in
     * order through them in the future.
     *
     * @param groupID		The group to use to get the list.

     * @param theFields		The list of fields for view (and possibly sort) in the order in which they should be
     *						returned.

     * @param freeTextQuery		The free text describing what is to be searched for.

     * @param profileID		The user's profileID.

     * @param userCollection		The user's user group userCollection item, which is used along with the profileID to deteremine
     *						what is viewable by the user.

     * @return -1
     */

	public int beginFreeTextThumbnailQuery(int groupID, String[] theFields, String[] freeTextQuery, int profileID, int userCollection, String browserIP, TrinityCollectionInfo trinityCollectionInfo)
	{
		// can only do multisort free text searches
		return (beginFreeTextThumbnailQuery(groupID, theFields, freeTextQuery, profileID, userCollection, false, 0, 0, browserIP, trinityCollectionInfo));
	}

	/**
	 * Get all thumbnails (at a resolution that to be selected requested in the future, as is the size).
	 * That is, find all the thumbnails that match the search criteria, load them into the selected group
	 * for this class, and prepare to step in order through them in the future.
	 *
	 * @param groupID the group to use to get the list
	 * @param theFields the list of fields for view (and possibly sort) ordered appropriately
	 * @param freeTextQuery the free text describing the sought-after images
	 * @param profileID the profileID to use for the search
	 * @param userCollection the user group userCollection item to use for the search
	 */
	
	public int beginFreeTextThumbnailQuery(int groupID, String[] theFields, String[] freeTextQuery, int profileID, int userCollection, int start, int length, String browserIP, TrinityCollectionInfo trinityCollectionInfo)
	{
		// call a modified combined query
		return (beginFreeTextThumbnailQuery(groupID, theFields, freeTextQuery, profileID, userCollection, true, start, length, browserIP, trinityCollectionInfo));
	}


	/**
	 * Get all thumbnails (at a resolution that to be selected requested in the future, as is the size).
	 * That is, find all the thumbnails that match the search criteria, load them into the selected group
	 * for this class, and prepare to step in order through them in the future.
	 *
	 * @param groupID the group to use to get the list
	 * @param theFields the list of fields for view (and possibly sort) ordered appropriately
	 * @param freeTextQuery the free text describing the sought-after images
	 * @param profileID the profileID to use for the search
	 * @param userCollection the user group userCollection item to use for the search
	 * @return -1
	 */
	
	public int beginFreeTextThumbnailQuery(int groupID, String[] theFields, String[] freeTextQuery, int profileID, int userCollection, boolean singleSortMode, int start, int length, String browserIP, TrinityCollectionInfo trinityCollectionInfo)
	{
		debugFile("in beginFreeTextThumbnailQuery().");

		try
		{
			int resultCode = -1;

			debugFile("theFields: " + theFields);
			for (int i = 0; (theFields != null) && (i < theFields.length); i++)
			{
				debugFile("theFields[" + i + "]: " + theFields[i]);
			}

			debugFile("sortFieldNames: " + sortFieldNames);
			for (int i = 0; (sortFieldNames != null) && (i < sortFieldNames.length); i++)
			{
				debugFile("sortFieldNames[" + i + "]: " + sortFieldNames[i]);
			}

			resultsIndex = 0;
			resultsTotalRecords = 0;
			resultsPageLength = length; // only the page
			imageCountCached = false;

			if (theBackendConnector != null)
			{
				// log search query
				ThumbnailQuery tq = new ThumbnailQuery(new CollectionKeyWrapper(trinityCollectionInfo.getInstitutionID(), trinityCollectionInfo.getCollectionID(), trinityCollectionInfo.getVCID()), "", groupID, null, null, freeTextQuery, true, thumbnailSize, profileID, userCollection, trinityCollectionInfo.isPersonalCollection());
				results = theBackendConnector.doBrowserInsightThumbnailQuery(groupID, theFields, sortFieldNames, freeTextQuery, true, thumbnailSize, profileID, userCollection, singleSortMode, start, length, trinityCollectionInfo.getUniqueCollectionID());
				// Update the total records value.
				resultsTotalRecords = theBackendConnector.getTotalRecords();
				tq.resultCount = resultsTotalRecords;
				logSearchQuery(tq, browserIP, trinityCollectionInfo);
			}
			else
			{
				debugFile("InsightBackendConnector not defined.");
				results = new Vector(0);
			}
			
			return (resultCode);
		}
		catch (Exception exc)
		{
			// Unlike beginThumbnailQuery, Errors are not caught here, and the stack trace is
			// written even when DEBUG_MODE is off.
			debugFileWriteStackTrack(exc);
			results = new Vector(0);
			return -1;
		}
	}

    /**
     * Get the number of records available from the last-executed
     * beginThumbnailQuery.
     */

	public int getRecordCount()
	{
		return (this.resultsTotalRecords);
	}

	/**
	 * Move to the first item in the results.
	 *
	 * @return -1
	 */
	public int firstItem()
	{
		resultsIndex = resultsOffset;
		return -1;
	}


	/**
	 * Move to the next item in the results.
	 */
	public int nextItem()
	{
		resultsIndex++;
		return -1;
	}

	/**
	 * move to or through results to a specific record
	 * - clients can call seldomly to move to the right page
	 * - for loops can call to use incremental moves with for beginBrowserThumbnailQuery
	 */
	public int moveTo(int toRow)
	{
		// toRow is relative to the current page. It must stay inside both the fetched rows and the
		// page length, otherwise -4 is returned and the cursor does not move.
		if( ((resultsOffset+toRow) < results.size()) && (toRow<resultsPageLength) )
		{
			resultsIndex = resultsOffset+toRow;
			return -1;
		}
		return(-4);
	}


	/**
	 * Are we at the end of the list?
	 *
	 * @return true if we are past the end of the result set
	 */
	public boolean endOfList()
	{
		// The end of the list is reached at either the end of the fetched rows or the end of the
		// current page, whichever comes first.
		return (resultsIndex >= results.size() || resultsIndex >= (resultsOffset+resultsPageLength));
	}


    /**
     * Get the objectID from the results.
     *
     * @return the object ID of the current record, or 0
     */

    public long getObjectID()
	{
        long objectID = 0L;

        try
		{
            // Each accessor checks both the fetched-row limit and the page limit. Outside them it
            // returns its default value rather than throwing.
            if (resultsIndex < results.size() && resultsIndex < (resultsOffset+resultsPageLength))
			{
                InsightSmartClientResults iscr = (InsightSmartClientResults) results.elementAt(resultsIndex);
                objectID = iscr.objectID;
            }
        }
		catch (Exception exc)
		{
            debugFile("Exception at getObjectID(): " + exc); 
        }

        return objectID;
    }


    /**
     * See if we have a multipage TIFF.
     *
     * @return whether the current record is multipage
     */

    public boolean isMultipage()
	{
        boolean rc = false;

        try
		{
            if (resultsIndex < results.size() && resultsIndex < (resultsOffset+resultsPageLength))
			{
                InsightSmartClientResults iscr = (InsightSmartClientResults) results.elementAt(resultsIndex);
                rc = iscr.isMultipage();
            }
        }
		catch (Exception exc)
		{
            debugFile("Exception at isMultipage(): " + exc); 
        }

        return rc;
    }


    /**
     * See if we have a multiview object.
     *
	 * @return whether the current record is multiview
     */

    public boolean isMultiview()
	{
        boolean rc = false;

        try
		{
            if (resultsIndex < results.size() && resultsIndex < (resultsOffset+resultsPageLength))
			{
                InsightSmartClientResults iscr = (InsightSmartClientResults) results.elementAt(resultsIndex);
                rc = iscr.isMultiview();
            }
        }
		catch (Exception exc)
		{
            debugFile("Exception at isMultiview(): " + exc); 
        }

        return rc;
    }


    /**
     * Get the imageID from the results.
     *
     * @return the named attribute as a string
     */

	public String getImageID()
	{
        String imageID = "-1";

		try
		{
            if (resultsIndex < results.size() && resultsIndex < (resultsOffset+resultsPageLength))
			{
                InsightSmartClientResults iscr = (InsightSmartClientResults)results.elementAt(resultsIndex);
                imageID = iscr.imageID + "";
            }
        }
		catch (Exception exc)
		{
            debugFile("Exception at getImageID():\n" + InsightUtilities.getStackTrace(exc));
        }

        return imageID;
    }

    /**
     * Get the width of the thumbnail associated with the current
 	 * record in the query.
	 *
     * @return the thumbnail width
     */

	public int getImageWidth()
	{
        int width = 0;

		try
		{
            if (resultsIndex < results.size() && resultsIndex < (resultsOffset+resultsPageLength))
			{
                InsightSmartClientResults iscr = (InsightSmartClientResults) results.elementAt(resultsIndex);
                width = iscr.thumbDimension.width;
            }
        }
		catch (Exception exc)
		{
            debugFile("Exception at getImageWidth(): " + exc);
        }

        return width;
    }

    /**
     * Get the height of the thumbnail associated with the current
 	 * record in the query.
	 *
     * @return the thumbnail height
     */

	public int getImageHeight()
	{
        int height = 0;

		try
		{
            if (resultsIndex < results.size() && resultsIndex < (resultsOffset+resultsPageLength))
			{
                InsightSmartClientResults iscr = (InsightSmartClientResults) results.elementAt(resultsIndex);
                height = iscr.thumbDimension.height;
            }
        }
		catch (Exception exc)
		{
            debugFile("Exception at getImageHeight(): " + exc);
        }

        return height;
    }


    /**
     * getThumbnail gets the thumbnail URL of the current record
 	 * in the results
     *
     * @return The thumbnail URL.
     */

	public String getThumbnail()
	{
		String thumbnailURL = "Error: BITP/getThumbnail().";
		try
		{
            if (resultsIndex < results.size() && resultsIndex < (resultsOffset+resultsPageLength))
			{
				InsightSmartClientResults iscr = (InsightSmartClientResults) results.elementAt(resultsIndex);
				thumbnailURL = iscr.thumbnailURL;
			}
        }
		catch (Exception exc)
		{
            debugFile("Exception at getThumbnail(): " + exc);
        }

		return thumbnailURL;
	}

    /**
     * Get the text information for a field.
     *
     * @param fieldNumber The number of the field requested, zero-based (see getFieldList).
     *
     * @return the named attribute as a string
     */

	public String getText(int fieldNumber)
	{
		debugFile("in getText(" + fieldNumber + ").");
		
		String text = "Error: BITP/getText(" + fieldNumber + ").";
		
		try
		{
			if (resultsIndex < results.size() && resultsIndex < (resultsOffset+resultsPageLength))
			{
				InsightSmartClientResults iscr = (InsightSmartClientResults)results.elementAt(resultsIndex);
				// An out-of-range fieldNumber throws inside the try block, so the caller gets the
				// error text instead.
				text = iscr.fieldData[fieldNumber];
			}
		}
		catch (Exception exc)
		{
			debugFile("Exception at getText(): " + exc);
		}

		debugFile("Returning text: '" + text + "'.");
		return (text);
	}

	/**
	 * Get the list of fields for a collection.  If a Trinity system is running, a custom FieldValue object containing all
	 * field info is cached in the Field object.
	 * 
	 * @param	uniqueCollectionID		The collection ID.  Only applies to a Trinity system.
	 * 
	 * @return	An array of Fields.
	 */

	public Field[] getFieldList(Integer uniqueCollectionID)
	{
		if (theBackendConnector != null)
		{
			return (theBackendConnector.getFieldList(uniqueCollectionID));
		}
		else
		{
			debugFile("getFieldList(): The InsightBackendConnector is not defined.");
			return new Field[0];
		}
	}


	/**
	 * find out the list of searchable fields
	 */

	public Field[] getSearchableFieldList(Integer uniqueCollectionID)
	{
		if (theBackendConnector != null)
		{
			return (theBackendConnector.getSearchableFieldList(uniqueCollectionID));
		}
		else
		{
			debugFile("getSearchableFieldList(): The InsightBackendConnector is not defined.");
			return new Field[0];
		}
	}


	/**
	 * find out the list of pickable fields
	 */

	public Field[] getPickableFieldList(Integer uniqueCollectionID)
	{
		if (theBackendConnector != null)
		{
			return (theBackendConnector.getPickableFieldList(uniqueCollectionID));
		}
		else
		{
			debugFile("getPickableFieldList(): The InsightBackendConnector is not defined.");
			return new Field[0];
		}
	}

	/**
	 * find out unique list of String items
	 */
	public String[] getUniqueList(int collectionUniqueID, int fieldID, int groupID, String comparator, boolean keepInCache)
	{
		debugFile("in getUniqueList, theBackendConnector: " + theBackendConnector);

		if (theBackendConnector != null)
		{
			// update any cache used make sure all up to date
			if( keepInCache==true )
			{
				// With caching on, the shared caches are first checked against the backend's
				// latest change ID so stale unique values are dropped.
				checkAllCollectionMaxEntityChangeID(collectionUniqueID);
			}

			// The result is sorted locally, so the order does not depend on the backend's
			// ordering.
			CriterionValue[] values = theBackendConnector.getUniqueList(collectionUniqueID, fieldID, groupID, 3, comparator, -1, keepInCache, null);
			Vector toCompare = InsightUtilities.toVector(values);
			Collections.sort(toCompare);
			String[] toReturn = new String[toCompare.size()];
			for (int i = 0; i < toCompare.size(); i++)
			{
				toReturn[i] = ((CriterionValue)toCompare.get(i)).getDisplayValue();
			}
			return toReturn;
		}
		else
		{
			debugFile("getUniqueList(): The InsightBackendConnector is not defined.");
			return new String[0];
		}
	}

    /**
     * Get the full information for a specified object.
     *
     * @param objectID A string specifying the object ID of the object to retrieve for.
     * @param width A string specifying the page wrap width (e.g. "80").
     *
     * @return A string containing of the full information object.
     */

	public String getFullInformationWrap(long objectID, String width)
	{
		if (theBackendConnector != null)
			{
			return (theBackendConnector.getFullInformationWrap(objectID, width));
		}
		else
		{
			debugFile("getFullInformationWrap(): The InsightBackendConnector is not defined.");
			return "ERROR BITP/getFullInformationWrap";
		}
	}

	/**
	 * Get the full information for a specified object.
	 *
	 * @param objectID A string specifying the object ID of the object to retrieve for.
	 *
	 * @return A string containing of the full information object.
	 */

	public String[] getFullInformation(long objectID)
	{
		if (theBackendConnector != null)
		{
			FieldValue[] fieldValues = theBackendConnector.getFullInformation(objectID);
			// The returned array alternates name and value, so its length is twice the field
			// count.
			Vector valueVector = new Vector(fieldValues.length * 2);
			for (int i = 0; i < fieldValues.length; i++)
			{
				valueVector.addElement(fieldValues[i].displayName);
				valueVector.addElement(fieldValues[i].value);
			}
			String[] toReturn = new String[valueVector.size()];
			valueVector.copyInto(toReturn);
			return toReturn;
		}
		else
		{
			debugFile("getFullInformation(): The InsightBackendConnector is not defined.");
			return new String[0];
		}
    }

    /**
     * Get the full media info for a specified media file.
	 *
	 * @param mediaID A string specifying the mediaID of the media to retrieve for.
	 * @param resolution A string specifiying the resolution in which to retrieve the media for.
	 * 
	 * @return A string array containing of the full information object.
     */

	public String[] getFullMediaData(String mediaID, int resolution)
	{
		try
		{
			// A media ID that cannot be parsed gives an empty array rather than an exception.
			return (getFullMediaData(Long.parseLong(mediaID), resolution));
		}
		catch (Exception e)
		{
			return (new String[0]);
		}
	}

    /**
     * Get the full media info for a specified media file.
	 *
	 * @param mediaID A long value specifying the mediaID of the media to retrieve for.
	 * @param resolution A string specifiying the resolution in which to retrieve the media for.
	 * 
	 * @return A string array containing of the full information object.
     */

	public String[] getFullMediaData(long mediaID, int resolution)
	{
		if (theBackendConnector != null)
		{
			MediaMetaData results = theBackendConnector.getFullMediaData(mediaID, resolution);
			Vector mediaFields = results.getMediaFields();
			if (mediaFields == null) {
				mediaFields = new Vector();
			}
			// This uses the same name/value layout as getFullInformation. A null field leaves its
			// two slots null.
			String[] toReturn = new String[mediaFields.size() * 2];
			for (int i = 0; i < mediaFields.size(); i++)
			{
				MediaField field = (MediaField)mediaFields.elementAt(i);
				if (field != null) {
					toReturn[i * 2] = field.getName();
					toReturn[(i * 2) + 1] = field.getValue();
				}
			}
			return toReturn;
		}
		else
		{
			debugFile("getFullMediaData(): The InsightBackendConnector is not defined.");
			return new String[0];
		}
    }


    /**
     * Get the full information for a specified artist.
     *
     * @param artistName A string specifying the artist name of the object to retrieve for.
     *
     * @return A string containing of the full information of the object.
     */

	public String getArtistInformationWrap(String artistName)
	{
		if (theBackendConnector != null)
		{
			return (theBackendConnector.getArtistInformationWrap(artistName));
		}
		else
		{
			debugFile("getArtistInformationWrap(): The InsightBackendConnector is not defined.");
			return "ERROR BITP/getArtistInformationWrap()";
		}
    }

	/**
	 * Get the max resolution size for an image
	 * @param imageID the image ID string
	 */

	public int getMaxResolutionSize(String imageID)
	{
		int maxResolutionSize = -1;

		try
		{
			if (theBackendConnector != null)
			{
				maxResolutionSize = theBackendConnector.getMaxResolutionSize(Long.parseLong(imageID));
			}
		}
		catch (Exception e)
		{
			debugFile("getMaxResolutionSize: Error in getting the max resolution size for image ID: " + imageID);
		}
		
		return (maxResolutionSize);
	}

    /**
     * Get the image urls (and width/height) for a set of images.
     *
	 * @param imageIDs The IDs of the images to get the URLs for.
	 * @param profileID the user's profileID
	 * @param userCollectionID the user collection
	 * @return One entry per image.
     */
	public Object[] getURLsAndDimensions(String[] imageIDs, int profileID, int userCollectionID)
	{
		if (theBackendConnector != null)
		{
			try
			{
				return (theBackendConnector.getURLsAndDimensions(imageIDs, profileID, userCollectionID));
			}
			catch (Exception exc)
			{
				debugFile("Exception in getURLsAndDimensions() for images:\n" + InsightUtilities.getStackTrace(exc));
				// On failure the result still has one empty slot per requested image, so callers
				// can index it by position.
				return new Object[imageIDs.length];
			}
		}
		else
		{
			debugFile("getURLsAndDimensions() for images: The InsightBackendConnector is not defined.");
			return new Object[imageIDs.length];
		}
    }


    /**
     * Get the image url (and width/height) for an image.
     *
	 * @param imageID A string specifying the object ID of the image to get the URL for.
	 * @param profileID the user's profileID
	 * @param collectionID the collection
	 * @param maxResolution the maximum resolution
	 * @return The URLs and dimensions of the image.
     */
	public Object[] getURLsAndDimensions(String imageID, int profileID, int collectionID, Integer maxResolution)
	{
		if (theBackendConnector != null)
		{
			try
			{
				return (theBackendConnector.getURLsAndDimensions(Long.parseLong(imageID), profileID, collectionID, maxResolution));
			}
			catch (Exception exc)
			{
				debugFile("Exception in getURLsAndDimensions():\n" + InsightUtilities.getStackTrace(exc));
				return new Object[0];
			}
		}
		else
		{
			debugFile("getURLsAndDimensions(): The InsightBackendConnector is not defined.");
			return new Object[0];
		}
    }

	/**
	 * Get the image URL for the specified image in a specified resolution.
	 * 
	 * @param imageID The image in which to get the URL for.
	 * @param resolutionCode The resolution in which to get the URL for.
	 * @param profileID The user's profileID.
	 * @param userCollectionID The user collection.
	 * @return The image URL, or an error string if it cannot be obtained.
	 */

	public String getImage(String imageID, int resolutionCode, int profileID, int userCollectionID)
	{
		String image = null;
		if (theBackendConnector != null)
		{
			try
			{
				image = theBackendConnector.getImage(Long.parseLong(imageID), resolutionCode, profileID, userCollectionID);
			}
			catch (Exception exc)
			{
				debugFile("Exception in getImage():\n" + InsightUtilities.getStackTrace(exc));
				image = "ERROR BITP/getImage()";
			}
		}
		else
		{
			image = "ERROR BITP/getImage()";
			debugFile("getImage(): The InsightBackendConnector is not defined.");
		}
		return (image);
	}

	/**
	 * Get the media security ticket.
	 *
	 * @param	browserIP		The browser's IP address.
	 * @param	collection		The TCI object.
	 *
	 * @return	The ticket
	 */

	public String getMediaTicket(String browserIP, TrinityCollectionInfo collection)
	{
		String ticket = null;
		if(this.theBackendConnector != null)
		{
			debugFile("in getMediaTicket()");
			int privs[] = theBackendConnector.getPrivs(collection.getProfileID(), collection.getUserCollection());

			int exportMaxResolution = -1;

			// originally there where 4 privs, therefore we must make sure that if it's from the original
			// backend server that we don't take a priv that isn't there.
			if( (privs!=null) && (privs.length>=5) )
			{
				exportMaxResolution = privs[4];
				debugFile("Retrieved max resolution: " + exportMaxResolution);

				if (MEDIA_SECURITY_ENABLED && mediaSecurityHandler != null)
				{
					try
					{
						// The ticket is registered only after its parameters are encrypted. Any
						// failure along the way resets the ticket to null, so only registered
						// tickets are returned.
						ticket = MediaSecurityHandler.generateTicket();

						String ticketParams = MediaSecurityUtilities.getRegisterTicketParams(
							ticket,
							mediaSecurityHandler.getTicketDuration(),
							exportMaxResolution,
							browserIP);

						String encryptedParams = mediaSecurityHandler.encrypt(ticketParams);

						debugFile("base url = " + mediaSecurityHandler.getServletBaseUrl());

						MediaSecurityUtilities.registerTicket(mediaSecurityHandler.getServletBaseUrl(), encryptedParams);
					}
					catch (Exception exc)
					{
						debugFile("Exception in getMediaSecurityTicket():\n" + InsightUtilities.getStackTrace(exc));
						ticket = null;
					}
				}
				debugFile("Registered ticket: " + (ticket != null ? "yes" : "none"));
			}
			else
			{
				debugFile("Failed to get max resolution, returning ticket: " + ticket);
			}

		}
		else
		{
			debugFile("getMediaTicket(): The InsightBackendConnector is not defined.");
		}
		// The outcome is always stored on the collection, null included, replacing any earlier
		// ticket.
		collection.setMediaTicket(ticket);
		return ticket;
	}

	/**
	 * See if the browser can log in with the given username and password.
	 *
	 * @param username the username to test
	 * @param password the password to test
	 * @param collectionID the collection to log in to
	 * @return the backend's login result, or 0 if there is no backend connector
	 */
	public int attemptBrowserLogin(String username, String password, int collectionID)
	{
		if(theBackendConnector != null)
		{
			return theBackendConnector.attemptBrowserLogin(username, password, collectionID);
		}
		else
		{
			debugFile("attemptBrowserLogin(): The InsightBackendConnector is not defined.");
			return 0;
		}
	}

	/**
	 * Return the parameters to pass into the Trinity controller.  A cached copy will be returned.
	 */

	public Hashtable getBackendParameters()
	{
		return getBackendParameters(false);
	}

	/**
	 * Return the parameters to pass into the Trinity controller.
	 */

	public Hashtable getBackendParameters(boolean forceRebuild)
	{
		// Parameters are cached and rebuilt only when asked. setConnectString forces a rebuild so
		// the new settings take effect.
		if ((backendParameters == null) || forceRebuild)
		{
			backendParameters = InsightBackendConnector.packageParameters(connectString, msAccessMode, charWildcard,
				stringWildcard, leftEscapeDelim, rightEscapeDelim, locale, queryMode, globalEscapeDelimiter,
				unicodeFieldPrefix, useLowerCaseCommand, useLowerCaseCommandOnSearchValue, useValueFromSubQuery, false, useDistinctKeyword, useUniqueListCache, caseInsensitiveComparison, useSqlCountForThreshold, useDistinctInCount, supportsFuzzyDates, databaseConnectorGenerator, mediaInfoTableName, null);
		}

		return backendParameters;
	}

	/**
	 * Get the backend connection pool size.
	 *
	 * @return	Default pool size.
	 */

	public int getBackendConnectionPoolSize()
	{
		// This needs setConnectString to have run first, because the generator is created there.
		return databaseConnectorGenerator.getConnectionPoolSize();
	}

	/**
	 * Return a connection to the InsightBackendConnector.  A new backend connector object will be created based
	 * on the cached backend parameters.
	 */

	protected InsightBackendConnector getBackendConnector()
	{
		return getBackendConnector(false);
	}

	/**
	 * Return a connection to the InsightBackendConnector.  A new backend connector object will be created.
	 *
	 * @param rebuildBackendParameters		Whether or not to rebuild the backend parameters that are used to
	 *										construct the backend connector.
	 */

	protected TrinityConnector getBackendConnector(boolean rebuildBackendParameters)
	{
		// Connectors are created only for databases at or above TRINITY_VERSION. Older ones give
		// null, which every wrapper method treats as "not defined".
		if (DB_VERSION >= TrinityConnector.TRINITY_VERSION)
		{
			debugFile("Creating and returning a TrinityConnector.");
			return new TrinityConnector(getBackendParameters(rebuildBackendParameters));
		}
		else
		{
			debugFile("Server version pre trinity not supported.");
			return null;
		}
	}

	/**
	 * This function will check to see if we have been given an MS Access datasource or not.
	 *
	 * @param	connectString		The connect string to check.
	 *
	 * @return	true if we are operating in MS Access mode, false otherwise.
	 */

	protected boolean isMSAccessMode(String connectString)
	{
		// Now search through the connect string for two types of access keys.

		String accessKey1 = "FIL=MS Access";
		String accessKey2 = "FIL=MSAccess";

		// Matching is case insensitive, so "fil=msaccess" also enables Access mode.
		if (indexOfIgnoreCase(connectString, accessKey1) > -1)
		{
			return true;
		}

		if (indexOfIgnoreCase(connectString, accessKey2) > -1)
		{
			return true;
		}

		return false;
	}

	/**
	 * This method will log the fact that a search was issued.
	 */

	protected void logSearchQuery(ThumbnailQuery tq, String browserIP, TrinityCollectionInfo trinityCollectionInfo)
	{
		if( QUERY_LOG_MODE )
		{
			String logFile = getLogFileName(trinityCollectionInfo.getCollectionID());
			if (logFile != null)
			{
				// The directory is joined to the file name as-is with no separator added, so it
				// must end with one.
				logFile = QUERY_LOG_DIRECTORY + logFile;
				ThumbnailQueryLogger.logSearchQuery(logFile, "Browser", tq, trinityCollectionInfo.getCollectionName(), HOST_IP, "UNKNOWN", browserIP, trinityCollectionInfo.getUserGroupName(), trinityCollectionInfo.getUserName());
			}
		}
	}

	/**
	 * This method will determine the filename of the search query log file.
	 *
	 * @param	collectionID	The ID of the collection on which the search is being executed.
	 *
	 * @return	The file name.
	 */

	protected String getLogFileName(String collectionID)
	{
		String rc = null;

		if (QUERY_LOG_FILENAME != null && QUERY_LOG_FILENAME.length() > 0)
		{
			// Each collection's file name is built once and reused. The collection ID is part of
			// the name, so each collection logs to its own file.
			rc = (String)logFileNames.get(collectionID);
			if (rc == null)
			{
				// For example, collection "5" with the default file name gives
				// "CID-5_Browser-Insight-Query-Log.txt".
				rc = "CID-" + collectionID + "_" + QUERY_LOG_FILENAME;
				logFileNames.put(collectionID, rc);
			}
		}
		return rc;
	}

	//////////////////////////////////
	// Debug methods
	//////////////////////////////////

	/**
	 * Open the debug file, and print the string passed in along
	 * with a time/date indicator.
	 * 
	 * @param	s	The string to print to the debug file.
	 */

	public static void debugFile(String s)
	{
		if (DEBUG_MODE && DEBUG_FILENAME != null)
		{
			try
			{
				// The file is opened in append mode and closed on every call. Write errors are
				// ignored, so debugging never stops the caller.
				FileWriter f = new FileWriter(DEBUG_FILENAME, true);
				f.write(new Date() + ": " + s + "\r\n");
				f.flush();
				f.close();
			}
			catch (IOException ioe) {}
		}
	}

	public static void debugFileWriteStackTrack(Exception exc)
	{
		// This ignores DEBUG_MODE, so stack traces are written whenever a file name is set.
		if (DEBUG_FILENAME != null && exc != null)
		{
			try
			{
				FileWriter f = new FileWriter(DEBUG_FILENAME, true);
				f.write(new Date() + ": " + "\r\n");
				exc.printStackTrace(new PrintWriter(f));
				f.flush();
				f.close();
			}
			catch (IOException ioe) {}
		}
	}

	//////////////////////////////////
	// String utilities
	//////////////////////////////////

	/**
	 * Get the index of one string inside of another.  This does <i>almost</i> the same thing as the
	 * String.indexOf() method, but it compares strings without regards to case.
	 *
	 * @param	source	The source string.
	 * @param	target	The target string to search for.
	 *
	 * @return	The index of where the target string was found.  If not found, -1 is returned.
	 */

	public static int indexOfIgnoreCase(String source, String target)
	{
		int theIndex = -1;

		// A null input, or a target longer than the source, gives -1. An empty target matches at
		// index 0.
		if ((source != null) && (target != null) && (source.length() >= target.length()))
		{
			// The last start position checked is source.length()-target.length(), so the region
			// never runs past the end of the source.
			for (int sIndex = 0; (sIndex + target.length()) <= source.length(); sIndex++)
			{
				// case insensitive String.regionMatches(ignoreCase, toffset, other, offset, len)
				if (source.regionMatches(true, sIndex, target, 0, target.length()))
				{
					theIndex = sIndex;
					break;
				}
			}
		}

		return theIndex;
	}


	//////////////////////////////////
	// Sample Test Code
	//////////////////////////////////

	/**
	 * This code shows an example usage for the indexOfIgnoreCase() method.<br>
	 *
	 * An instance of a BrowserInsightTrinityProxy can be created <i>and can be used to access a specific Trinity
	 * collection, but this involves creating a database connector and retrieving connect string parameters.</i>
	 * Therefore, this method is static.
	 */

	public static void main(String[] args)
	{
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

		try
		{
			while (true)
			{
				// Get the source string.
				System.out.println("\nEnter a source string: ");
				String source = in.readLine();

				// Get the target string.
				System.out.println("\nEnter a target string: ");
				String target = in.readLine();

				// Find the index.
				int index = indexOfIgnoreCase(source, target);
				// At end of input readLine returns null, indexOfIgnoreCase gives -1, and the loop
				// then exits.
				if (index > -1)
				{
					System.out.println("String '" + target + "' was found in '" + source + "' at index " + index);
				}
				else
				{
					System.out.println("String '" + target + "' was not found in '" + source + "'.");
				}

				// See if we should quit.
				if ((source == null) || (target == null))
				{
					break;
				}
			}
		}
		catch (IOException e)
		{
			System.out.println("Unable to read string.");
		}
	}
}
