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
 * <code>BrowserInsightTrinityProxy</code> passes browser requests on to the backend.
 */
public class BrowserInsightTrinityProxy
{
	protected static String DEBUG_FILENAME = "Browser-Insight-Proxy.txt";
	protected static boolean DEBUG_MODE = true;

	// Search query logging vars.
	protected static String HOST_IP = "UNKNOWN";
	public static String QUERY_LOG_DIRECTORY = "\\";
	public static String QUERY_LOG_FILENAME = "Browser-Insight-Query-Log.txt";
	public static boolean QUERY_LOG_MODE = true;
	private static HashMap logFileNames = new HashMap();

	public static final String VERSION_ID = "1.07 (23October2001)";
	public static final String COMPONENT_CODE = "BrowserInsightTrinityProxy";

	// Cache of the all collection search results, one slot per collection.
	public static final int MAX_COLLECTION_COUNT = 5;
	/**
	 * One slot per collection for the all collection search cache. These static arrays are shared
	 * by all instances and indexed by collIndex - 1.
	 */
	private static Vector [] allCollectionResults = new Vector[MAX_COLLECTION_COUNT];
	private static int [] allCollectionTotalRecords = new int[MAX_COLLECTION_COUNT];
	private static int [] allCollectionImageCount = new int[MAX_COLLECTION_COUNT];
	private static int [] allCollectionGroupID = new int[MAX_COLLECTION_COUNT];
	private static Object [] allCollectionFields = new Object[MAX_COLLECTION_COUNT];
	private static Object [] allCollectionSortFields = new Object[MAX_COLLECTION_COUNT];

	// The database version.
	protected float DB_VERSION = 2.0f;

	/** The database connect string. */
	protected String connectString = "";

	/** High level setting of Access mode.  Set by connect string check.*/
	protected boolean msAccessMode = false;

	/** The character wildcard used in binary searches. */
	protected String charWildcard = "_";

	/** The string wildcard used in binary searches. */
	protected String stringWildcard = "%";

	/** The left escape delimiter used in binary searches. */
	protected String leftEscapeDelim = "[";

	/** The right escape delimiter used in binary searches. */
	protected String rightEscapeDelim = "]";

	/** The Locale. */
	protected Locale locale = InsightBackendConnector.DEFAULT_LOCALE;

	/** The query mode. */
	protected int queryMode = 0;

	/** If true forces the command to lower case in the SQL query statement. */
	protected boolean useLowerCaseCommand = false;

	/** If false, forces the query statement to not include the DISTINCT keyword. */
	protected boolean useDistinctKeyword = true;

	/** If true, uses SQL COUNT to determine whether a query is over threshold.*/
	protected boolean useSqlCountForThreshold = true;

	/** If true, counts only the distinct images.*/
	protected boolean useDistinctInCount = true;

	/** If true, uses a query cache for the getUniqueList() and getUniqueListAndAllObjectIDs() queries. */
	protected boolean useUniqueListCache = true;

	/** If true, uses LOWER() and UPPER() for case insensitive comparison instead of LIKE wildcards. */
	protected boolean caseInsensitiveComparison = true;

	/** If true, the database supports fuzzy dates. */
	protected boolean supportsFuzzyDates = false;

	/** This is the InsightBackendConnector. */
	protected InsightBackendConnector theBackendConnector = null;

	/** Contains the parameters that should be passed to the backend. */
	protected Hashtable backendParameters = null;

	/** This is the DatabaseConnectorGenerator object. */
	protected DatabaseConnectorGenerator databaseConnectorGenerator = null;

	/** This is the debug filename to use for the DatabaseConnectorGenerator, if created.*/
	protected String databaseDebugFile = "DatabaseConnector.txt";

	/** If true show debug verbage for the DatabaseConnectorGenerator, if created.*/
	protected boolean databaseDebugMode = false;

	/** List of sort fields. */
	protected String [] sortFieldNames = new String [] { };

	/** Thumbnail size to use. */
	protected int thumbnailSize = 0;

	/** Temporary storage structure for the results. */
	protected Vector results = new Vector(0);

	/** This is the starting location for the ID of the next result. */
	protected int resultsIndex = 0;

	/** Total number of records in the result set. */
	protected int resultsTotalRecords = 0;

	/** Name of the media info table. */
	protected String mediaInfoTableName = "IRMediaInfo";

	/** This is the starting location for the results. */
	protected int resultsStart = 0;

	/** This is the offset of the current request. */
	protected int resultsOffset = 0;

	/** This is the page length of the current request. */
	protected int resultsPageLength = 0;

	/** The number of pages the 'GetAllCollection'  caching system holds */
	protected static int RESULTS_CACHE_TOTAL_PAGES = 7;

	/** The number of pages cached before the requested page. */
	protected static int RESULTS_CACHE_PREV_PAGES = 2;

	/** This is the image count for the current image group. */
	protected int imageCountOfGroup = 0;

	/** This is the group ID of the group used to calculate imageCountOfGroup. */
	protected int imageCountGroupID = 0;

	/** Flag to determine if the imageCountOfGroup is cached. */
	protected boolean imageCountCached = false;

	/******** Media Security Variables ********/

	/** Flag to enable/disable media key encryption (aka media security) */
	protected boolean MEDIA_SECURITY_ENABLED = false;

	/** MediaSecurityHandler to handle encryption of media tickets */
	protected MediaSecurityHandler mediaSecurityHandler = null;

	/* END MEDIA SECURITY VARS */


	/**
	 * Constructor.
	 */
	public BrowserInsightTrinityProxy()
	{
		// This placeholder marks that setConnectString has not been called. It is not null, so
		// getBackendParameters still packages it.
		connectString = "ConnectStringNotSet";
	}

	/********** Media Security Methods ***********/

	public void setMediaSecurityEnabled(boolean msEnabled) {
		MEDIA_SECURITY_ENABLED = msEnabled;
	}

	public boolean isMediaSecurityEnabled() {
		return MEDIA_SECURITY_ENABLED;
	}

	public void setMediaSecurityHandler(MediaSecurityHandler msh) {
		this.mediaSecurityHandler = msh;
	}

	/****** END MEDIA SECURITY METHODS ******/

	/**
	 * This populates config info into the TrinityCollectionInfo
	 */
	public void getConfigurationInfo(TrinityCollectionInfo tci)
	{
		if(theBackendConnector == null)
		{
			debugFile("The backend connector is null.  Not getting configuration info.");
		}
		else
		{
	    	theBackendConnector.getConfigurationInfo(tci);
	    }
	}

	/**
	 * This populates the privileges of the given TrinityCollectionInfo.
	 */
	public void getPrivs(TrinityCollectionInfo tci)
	{
		if(theBackendConnector == null)
		{
			debugFile("The backend connector is null.  Keeping default priveleges.");
		}
		else
		{
			// A privilege array is read in stages by length, so shorter arrays from the backend
			// still fill the leading entries. Entries 2, 3 and 5 to 11 are flags where 1 means
			// granted.
			int usersProfileId = tci.getProfileID();
			int userCollection = tci.getUserCollection();
	    	int [] privData = theBackendConnector.getPrivs(usersProfileId, userCollection);
	    	debugFile("Getting privs for (profileID, userCollection) = ("+usersProfileId+", "+userCollection);

	    	if(privData != null && privData.length >= 4)
	    	{
	    		tci.exportMaxResolution = privData[0];
	    		tci.printResolution = privData[1];
	    		tci.objectEditorPriv = (privData[2] == 1);
	    		tci.vocabEditorPriv = (privData[3] == 1);
	    	}

	    	// Entries 4 to 7 are read only when all eight are present. A seven element array skips
	    	// all four of them.
	    	if(privData != null && privData.length >= 8)
	    	{
				tci.maxViewableSize = privData[4];
				tci.htmlExportPriv = (privData[5] == 1);
				tci.saveDBGroupsPriv = (privData[6] == 1);
				tci.deleteDBGroupsPriv = (privData[7] == 1);
			}

			if(privData != null && privData.length >= 9)
			{
				tci.mviPriv = (privData[8] == 1);
			}
			
			if(privData != null && privData.length >= 10)
			{
				tci.linkPriv = (privData[9] == 1);
			}
			
			if(privData != null && privData.length >= 11)
			{
				tci.editMpdPriv = (privData[10] == 1);
			}
			
			if(privData != null && privData.length >= 12)
			{
				tci.editPersonalCollections = (privData[11] == 1);
			}
			
			// Set the presentation export resolution.
			if(privData != null && privData.length >= 13)
			{
				tci.presentationExportMaxResolution = privData[12];
			}
			
			// Use default.
			else
			{
				tci.presentationExportMaxResolution = tci.getDefaultPresentationExportMaxResolution();
			}
		}
	}

	/**
	 * Sets the next session's database debugging variables.
	 * This should be called before the first search for that session.
	 */
	public void setDatabaseDebugging(String databaseDebugFile, boolean databaseDebugMode)
	{
		this.databaseDebugFile = databaseDebugFile;
		this.databaseDebugMode = databaseDebugMode;
	}

	/**
	 * Sets the next session's debugging variables.
	 * This should be called before the first search for that session.
	 */
	public void setProxyDebugging(String proxyDebugFile, boolean proxyDebugMode)
	{
		// The debug settings are static and are shared by every instance and by the static debug
		// helpers.
		DEBUG_FILENAME = proxyDebugFile;
		DEBUG_MODE = proxyDebugMode;
	}

	/**
	 * Sets the next session's search paging
	 */
	public void setProxySearchPaging(int totalPages, int prevPages)
	{
		// A total of zero or less becomes a single page with no previous pages. Otherwise the
		// previous page count is capped at totalPages - 1. With 7 pages and 9 previous, the cap
		// gives 6.
		if(totalPages <= 0) {
			totalPages = 1;
			prevPages = 0;
		}
		else if (prevPages >= totalPages) {
			// Make sure that the starting page is less than the last page
			// otherwise leaving the previous page count will never do an all collection
			// query because it can never be on the last page.
			prevPages = totalPages - 1;
		}
		// These values are static, so the paging settings apply to every proxy instance, not just
		// this one.
		RESULTS_CACHE_TOTAL_PAGES = totalPages;
		RESULTS_CACHE_PREV_PAGES = prevPages;
	}

	/**
	 * Sets the next session's query logging vars.
	 * This should be called before the first search for that session.
	 */
	public void setSearchQueryLogging(String qlDir, String qlFilename, boolean qlMode, String hostIP)
	{
		// The query log settings are static, and HOST_IP is written into every logged query.
		QUERY_LOG_DIRECTORY = qlDir;
		QUERY_LOG_FILENAME = qlFilename;
		QUERY_LOG_MODE = qlMode;
		HOST_IP = hostIP;
	}

	/**
	 * Sets the connect string, resetting the InsightBackendConnector.<br>
	 * <pre><br>
	 * 		useLowerCaseCommand: false				forces the command to lower case in the SQL query
	 * 		useDistinctKeyword: true				include 'distinct' keyword in query statement
	 * 		userName: null							use default database user name
	 * 		password: null							use default database user password
	 * 		jdbcDriverName: empty string
	 * 		jdbcUrlPrefix: empty string
	 * 		leftEscapeDelim: empty string
	 * 		rightEscapeDelim: empty string
	 * </pre><br>
	 *
	 *
	 * @param connectString The database connect string.
	 */
	public void setConnectString(String connectString)
	{
		setConnectString(connectString, false, true, null, null, "","", "", "");
	}

	/**
	 * Sets the connect string, resetting the InsightBackendConnector.<br>
	 * <pre><br>
	 * 		useLowerCaseCommand: false				forces the command to lower case in the SQL query
	 * 		useDistinctKeyword: true				include 'distinct' keyword in query statement
	 * 		userName: null							use default database user name
	 * 		password: null							use default database user password
	 * 		leftEscapeDelim: empty string
	 * 		rightEscapeDelim: empty string
	 * </pre><br>
	 *
	 * @param connectString The database connect string.
	 * @param jdbcDriverName The jdbc driver name.
	 * @param jdbcUrlPrefix The jdbc url prefix.
	 */
	public void setConnectString(String connectString, String jdbcDriverName, String jdbcUrlPrefix)
	{
		// Use defaults for the other arguments.
		setConnectString(connectString, false, true, null, null, jdbcDriverName, jdbcUrlPrefix, "", "");
	}

	/**
	 * Sets the connect string, resetting the InsightBackendConnector.<br>
	 * <pre><br>
	 * 		useUniqueListCache: true				use the getUniqueList query cache
	 * 		caseInsensitiveComparison: true					use LOWER() and UPPER() for case insensitive comparison instead of LIKE wildcards
	 * </pre><br>
	 *
	 * @param connectString The database connect string.
	 * @param useLowerCaseCommand forces the command to lower case in the SQL query
	 * @param useDistinctKeyword include 'distinct' keyword in query statement
	 * @param userName The database user name.
	 * @param password The database user password.
	 * @param jdbcDriverName The jdbc driver name.
	 * @param jdbcUrlPrefix The jdbc url prefix.
	 * @param leftEscapeDelim The left escape delimiter.
	 * @param rightEscapeDelim The right escape delimiter.
	 */
	public void setConnectString(String connectString, boolean useLowerCaseCommand, boolean useDistinctKeyword,
								 String userName, String password, String jdbcDriverName, String jdbcUrlPrefix,
								 String leftEscapeDelim, String rightEscapeDelim)
	{
		setConnectString(connectString, useLowerCaseCommand, useDistinctKeyword, true, true, userName, password,
						 jdbcDriverName, jdbcUrlPrefix, leftEscapeDelim, rightEscapeDelim);
	}

	/**
	 * Sets the connect string, resetting the InsightBackendConnector.
	 *
	 * @param connectString The database connect string.
	 * @param useLowerCaseCommand forces the command to lower case in the SQL query
	 * @param useDistinctKeyword include 'distinct' keyword in query statement
	 * @param useUniqueListCache use the getUniqueList query cache
	 * @param caseInsensitiveComparison use LOWER() and UPPER() for case insensitive comparison instead of LIKE wildcards
	 * @param userName The database user name.
	 * @param password The database user password.
	 * @param jdbcDriverName The jdbc driver name.
	 * @param jdbcUrlPrefix The jdbc url prefix.
	 * @param leftEscapeDelim The left escape delimiter.
	 * @param rightEscapeDelim The right escape delimiter.
	 */
	public void setConnectString(String connectString, boolean useLowerCaseCommand, boolean useDistinctKeyword,
								 boolean useUniqueListCache, boolean caseInsensitiveComparison,
								 String userName, String password, String jdbcDriverName, String jdbcUrlPrefix,
								 String leftEscapeDelim, String rightEscapeDelim)
	{
		debugFile("in setConnectString().");

		// A null connect string leaves the current connector and every setting unchanged.
		if(connectString == null)
		{
			debugFile("setConnectString() received null.");
		}
		else
		{
			this.connectString = connectString;
			this.useLowerCaseCommand = useLowerCaseCommand;
			this.useDistinctKeyword = useDistinctKeyword;
			this.useUniqueListCache = useUniqueListCache;
			this.caseInsensitiveComparison = caseInsensitiveComparison;
			this.leftEscapeDelim = leftEscapeDelim;
			this.rightEscapeDelim = rightEscapeDelim;

			debugFile("useLowerCaseCommand is: "+useLowerCaseCommand);
			debugFile("useDistinctKeyword is: "+useDistinctKeyword);
			debugFile("useUniqueListCache is: "+useUniqueListCache);
			debugFile("caseInsensitiveComparison is: "+caseInsensitiveComparison);


			debugFile("Connect string set: '"+connectString+"'.");
			debugFile("leftEscapeDelim set: '"+this.leftEscapeDelim+"'.");
			debugFile("rightEscapeDelim set: '"+this.rightEscapeDelim+"'.");

			// Set the DatabaseConnectorGenerator.
			if(databaseConnectorGenerator == null)
			{
				databaseConnectorGenerator = new DatabaseConnectorGenerator();
				databaseConnectorGenerator.DEBUG_FILENAME = this.databaseDebugFile;
				databaseConnectorGenerator.DEBUG_MODE = this.databaseDebugMode;
			}

			// Store the jdbc driver name and url prefix.
			databaseConnectorGenerator.setDefaultJdbcDriverName(jdbcDriverName);
			databaseConnectorGenerator.setDefaultJdbcUrlPrefix(jdbcUrlPrefix);

			// Get a connector for the connect string.
			databaseConnectorGenerator.getConnector(connectString, null, userName, password);

			// See if it is MS Access mode.
			msAccessMode = isMSAccessMode(connectString);
			if (msAccessMode) debugFile("Operating in MS Access mode.");

			// Construct a preliminary image group.
			debugFile("Constructing preliminary image group.");
			// A temporary connector reads the database version first, because getBackendConnector
			// picks the connector class from DB_VERSION.
			InsightBackendConnector tempBackendConnector = new InsightBackendConnector(getBackendParameters(true));

			// Get the database version.
			debugFile("Querying database for version number.");
			// The final connector is created after DB_VERSION is set, and its parameters are
			// rebuilt so they reflect the settings stored above.
			DB_VERSION = tempBackendConnector.getDatabaseVersion();
			debugFile("DB version: "+DB_VERSION);

			// Construct the final image group.
			debugFile("Constructing final image group.");
			// Passing true rebuilds the cached parameter table, which would otherwise still hold
			// the settings from an earlier connect string.
			theBackendConnector = getBackendConnector(true);
			debugFile("Final image group received, theBackendConnector: "+theBackendConnector);
		}
	}

	/**
	 * Clean up the connection pool.
	 */
	public void finalize()
	{
		// This will close all the pooled connections.
		if(theBackendConnector != null)
		{
			// The connector's finalize is called directly. The comment on the block states that
			// this closes all the pooled connections.
			theBackendConnector.finalize();
		}
	}

	/**
	 * Attempts to open a group given an array of ImageItem objects.
	 *
	 * @param imageItems Vector the ObjectID Strings of the images to open a group with.
	 * @return GroupInformation the new virtual image group created, null if the backend connector is not defined.
	 */
	public GroupInformation openGroup(Vector imageItems)
	{
		if(theBackendConnector == null)
		{
			debugFile("The backend connector is not defined.");
			return null;
		}
		else
		{
			return theBackendConnector.openGroup(imageItems, "NA");
		}
	}

	public void openCollectionConfiguration(String collectionID,
											String cconfName)
	{
		openCollectionConfiguration(collectionID, cconfName, "NA");
	}

	public void openCollectionConfiguration(String collectionID,
											String cconfName,
											String userGroupName)
	{
		if(theBackendConnector != null)
		{
			theBackendConnector.openCollectionConfiguration(collectionID, cconfName, userGroupName);
		}
	}

	public String getCollectionConfigurationValue(String cconfVarName)
	{
		String valueStr = null;
		if(theBackendConnector != null)
		{
			valueStr = theBackendConnector.getCollectionConfigurationValue(cconfVarName);
		}

		debugFile("CollectionConfigurationValue is: "+valueStr);
		return valueStr;
	}

	public void closeCollectionConfiguration()
	{
		if(theBackendConnector != null)
		{
			theBackendConnector.closeCollectionConfiguration();
		}
	}

	/** Requests a list of Collections from the server. */
	public String [] getCollectionList()
	{
		// Get the vector of GroupInformation objects.
		if(theBackendConnector != null)
		{
			List vector = theBackendConnector.getCollectionList();
			String [] groupNames = new String[0];
			if (InsightUtilities.isNonEmpty(vector))
			{
				groupNames = new String[vector.size()];
				for (int i=0; i<vector.size(); i++)
				{
					groupNames[i] = ((GroupInformation)vector.get(i)).getGroupName();
				}
			}
			return groupNames;
		}
		else
		{
			debugFile("getCollectionList(): The InsightBackendConnector is not defined.");
			return new String[0];
		}
	}


	/** Requests a list of Groups that are stored on the server. */
	public String [] getGroupList()
	{
		return getGroupList("NA");
	}

	/** Requests a list of Groups that are stored on the server. */
	public String [] getGroupList(String tempUsername)
	{
		// Get the vector of GroupInformation objects.
		if(theBackendConnector != null)
		{
			List vector = theBackendConnector.getGroupList(tempUsername);
			ArrayList names = new ArrayList();
			for (int i=0; i<vector.size(); i++)
			{
				String name = ((GroupInformation)vector.get(i)).getGroupName();
				if (name != null) {
					names.add(name);
				}
			}
			return(String[])names.toArray(new String[0]);
		}
		else
		{
			debugFile("getGroupList(): The InsightBackendConnector is not defined.");
			return new String[0];
		}
	}

	/** Requests a list of UserGroups that this server has. */
	public List getUserGroupList()
	{
		if(theBackendConnector != null)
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
	 * Checks the IP address to ensure it is in the defined range.
	 *
	 * @param tempUsgKey the key of the UserGroup to search for.
	 * @param tempIPAddress the String of the browser's IP address.
	 *
	 * @return the first matching UserGroup whose range holds the address, null if none.
	 */
	public UserGroup isBrowserIPAddressInRange(UserGroupKey tempUsgKey, String tempIPAddress)
	{
		UserGroup foundUserGroup = null;
		// See if this is a valid IP address.
		List userGroups = getUserGroupList();
		Iterator ug = userGroups.iterator();
		while(ug.hasNext())
		{
			UserGroup nextGroup = (UserGroup) ug.next();
			// The user group must match the key and hold the address. The first group that does
			// both is returned, and null is returned when none does.
			if(nextGroup.equals(tempUsgKey) && nextGroup.isBrowserIPAddressInRange(tempIPAddress))
			{
				// Found the usergroup and the address is in its range.
				foundUserGroup = nextGroup;
				break;
			}
		}

		return foundUserGroup;
	}

	/**
	 * Attempts to create a new group in the database.
	 *
	 * @return int returns with status code.
	 * @see InsightConstants
	 */
	public int newGroup()
	{
		return newGroup("NA");
	}

	/**
	 * Attempts to create a new group in the database.
	 *
	 * @return int returns with status code.
	 * @see InsightConstants
	 */
	public int newGroup(String usergroupName)
	{
		if(theBackendConnector != null)
		{
			return theBackendConnector.newGroup(usergroupName);
		}
		else
		{
			debugFile("newGroup(): The InsightBackendConnector is not defined.");
			return -3;
		}
	}

	/**
	 * Attempt to open a group.
	 *
	 * @param groupName String the name of the group to open.
	 * @return int returns with status code.
	 * @see InsightConstants
	 */
	public int openGroup(String groupName)
	{
		return openGroup(groupName, "NA");
	}

	/**
	 * Attempt to open a group within the usergroup.
	 *
	 * @param groupName String the name of the group to open.
	 * @param usergroupName String usergroup to search within.
	 * @return int returns with status code.
	 * @see InsightConstants
	 */
	public int openGroup(String groupName, String usergroupName)
	{
		if(theBackendConnector != null)
		{
			return theBackendConnector.openGroup(groupName, usergroupName);
		}
		else
		{
			debugFile("openGroup(): The InsightBackendConnector is not defined.");
			return -3;
		}
	}

	/**
	 * Save as a virtual group into a real one.
	 *
	 * @param groupName String the name of the new group.
	 * @return int returns with status code.
	 * @see InsightConstants
	 */
	public int saveAs(String groupName)
	{
		return saveAs(groupName, "NA");
	}

	/**
	 * Save as a virtual group into a real one.
	 *
	 * @param groupName String the name of the new group.
	 * @return int returns with status code.
	 * @see InsightConstants
	 */
	public int saveAs(String groupName, String usergroupName)
	{
		if(theBackendConnector != null)
		{
			return theBackendConnector.saveAs(groupName, usergroupName);
		}
		else
		{
			debugFile("saveAs(): The InsightBackendConnector is not defined.");
			return -3;
		}
	}

	/**
	 * Attempts to close the openGroup.
	 *
	 * @return int returns with status code.
	 */
	public int closeGroup()
	{
		if(theBackendConnector != null)
		{
			return theBackendConnector.closeGroup();
		}
		else
		{
			debugFile("closeGroup(): The InsightBackendConnector is not defined.");
			return -3;
		}
	}

	/**
	 * Checks to see if the group is open.
	 *
	 * @return boolean true if the given group is open, false if the group is not.
	 */
	public boolean isOpen()
	{
		if(theBackendConnector != null)
		{
			return theBackendConnector.isOpen();
		}
		else
		{
			debugFile("isOpen(): The InsightBackendConnector is not defined.");
			return false;
		}
	}

	/**
	 * Checks to see if the group is open, and get the type.
	 *
	 * @param groupID the ID of the group to query.
	 *
	 * @return returns with status code.
	 */
	public int getType(int groupID)
	{
		if(theBackendConnector != null)
		{
			return theBackendConnector.getType(groupID);
		}
		else
		{
			debugFile("getType(): The InsightBackendConnector is not defined.");
			return -3;
		}
	}

	/**
	 * Returns the current open-group ID.
	 *
	 * @return int the ID of the current open group.
	 */
	public int getGroupID()
	{
		if(theBackendConnector != null)
		{
			return theBackendConnector.getGroupID();
		}
		else
		{
			debugFile("getGroupID(): The InsightBackendConnector is not defined.");
			return 0;
		}
	}

	/**
	 * Retrieves the GroupID for the named group.
	 *
	 * @return int the group ID or an error status code.
	 */
	public int getGroupID(String tempGroupName)
	{
		return getGroupID(tempGroupName, "NA");
	}

	/**
	 * Retrieves the GroupID for the named group.
	 *
	 * @return int the group ID or an error status code.
	 */
	public int getGroupID(String tempGroupName, String usergroupName)
	{
		if(theBackendConnector != null)
		{
			return theBackendConnector.getGroupID(tempGroupName, usergroupName);
		}
		else
		{
			debugFile("getGroupID("+tempGroupName+"): The InsightBackendConnector is not defined.");
			return -3;
		}
	}


	/**
	 * Attempts to add an image to a group.
	 *
	 * @param groupID the ID of the group that will get the image added to it.
	 * @param objectID the ID of the image to add to the image group.
	 *
	 * @return boolean true if success, otherwise false.
	 */
	public boolean addImage(int groupID, String objectID)
	{
		if(theBackendConnector != null)
		{
			try
			{
				// Parse the objid.
				long tempObjectId = Long.parseLong(objectID);

				// Add the image.
				imageCountCached = false;
				return theBackendConnector.addImage(groupID, tempObjectId);
			}
			catch(Exception e)
			{
				debugFile("Exception in addImage():\n"+InsightUtilities.getStackTrace(e));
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
	 * Attempts to remove an image from a group.
	 *
	 * @param groupID the ID of the group that will get the image removed from it.
	 * @param objectID the ID of the image to remove from the image group.
	 *
	 * @return int the number of images removed from the group or an error status code.
	 */
	public int removeImage(int groupID, String objectID)
	{
		if(theBackendConnector != null)
		{
			try
			{
				// Parse the objid.
				long tempObjectId = Long.parseLong(objectID);

				// Remove the image.
				imageCountCached = false;
				return theBackendConnector.removeImage(groupID, tempObjectId);
			}
			catch(Exception e)
			{
				debugFile("Exception in removeImage():\n"+InsightUtilities.getStackTrace(e));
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
	 * Gets the count of images in the group, storing it for later use.
	 *
	 * @param groupID ID of the group to get the image count from.
	 *
	 * @return int the number of images in the group.
	 */
	public int getImageCountOfGroup(int groupID)
	{
		// See if the image count is cached.
		if(imageCountCached && imageCountGroupID == groupID)
		{
			return imageCountOfGroup;
		}
		else
		{
			if (theBackendConnector != null)
			{
				imageCountOfGroup = theBackendConnector.getImageCountOfGroup(groupID);
				imageCountGroupID = groupID;
				imageCountCached = true;
				return imageCountOfGroup;
			}
			else
			{
				debugFile("getImageCountOfGroup(): The InsightBackendConnector is not defined.");
				return 0;
			}
		}
	}

	/**
	 * Returns a Vector of the images in a group.
	 *
	 * @param tempGroupInformation the group to get the images of.
	 *
	 * @return Vector the collection of images, null if the backend connector is not defined.
	 */
	public Vector getImagesInGroup(GroupInformation tempGroupInformation)
	{
		Vector returnValue = new Vector(0);
		// tempGroupInformation is dereferenced for logging before the connector check, so a null
		// argument throws even without a backend.
		debugFile("Getting images in group "+tempGroupInformation.getGroupID()+".");

		if(theBackendConnector == null)
		{
			debugFile("No backend connector.");
			return null;
		}
		else
		{
			returnValue = theBackendConnector.getImagesInGroup(tempGroupInformation.getGroupID(),
												tempGroupInformation.getTci().getProfileID(),
												tempGroupInformation.getTci().getUserCollection(),
												tempGroupInformation.getTci());
		}

		return returnValue;
	}

	/**
	 *  Return the criteria within the given parm.
	 *
	 *  @param criteria the criteria string.
	 *  @param collectionName the collection name.
	 *  @return an array of FieldCriterion objects.  An empty FieldCriterion array if the backend connector is not defined.
	 */
	public FieldCriterion [] getSearchCriteriaAsArray(String criteria, String collectionName)
	{
		return(getSearchCriteriaAsArray(criteria, collectionName, "NA"));
	}

	/**
	 *  Return the criteria within the given parm.
	 *
	 *  @param criteria the criteria string.
	 *  @param collectionName the collection name.
	 *  @param usergroupName the usergroup string name.
	 *  @return an array of FieldCriterion objects.  An empty FieldCriterion array if the backend connector is not defined.
	 */
	public FieldCriterion [] getSearchCriteriaAsArray(String criteria, String collectionName, String usergroupName)
	{
		if(theBackendConnector != null)
		{
			return theBackendConnector.getSearchCriteriaAsArray(criteria, collectionName, usergroupName);
		}
		else
		{
			debugFile("getSearchCriteriaAsArray(): The InsightBackendConnector is not defined.");
			return (new FieldCriterion [0]);
		}
	}

	/** Sets the current sortFields array. */
	public void setSortFields(String [] sortFields)
	{
		sortFieldNames = sortFields;
	}

	/** Searches across all collections */
	private synchronized Vector getAllCollectionThumbnailResults(int collIndex, int groupID,
														  String [] theFields, String [] sortFieldNames,
														  Object [] fieldCriteria,
														  int objIdRangeStart,
														  int objIdRangeEnd,
														  int queryStartRow,
														  int queryPageLength,
														  String userName,
														  TrinityCollectionInfo tci)
	{
		// collIndex is one based, from 1 to MAX_COLLECTION_COUNT, and slot collIndex - 1 holds
		// that collection's cached search.
		if (collIndex < 1 || collIndex > MAX_COLLECTION_COUNT) {
			// This should never happen?
			return null;
		}

		// If there are no fields, can't cache it.
		if (theFields == null) {
			return null;
		}

		// If there are no sortfields, can't cache it.
		if (sortFieldNames == null) {
			return null;
		}

		// Each check below can mark the slot stale. Once it is stale the costlier checks are
		// skipped.
		boolean currentResultStale = false;

		// Re-cache if zero results was the last result.
		if (allCollectionTotalRecords[collIndex - 1] <= 0) {
			currentResultStale = true;
		}

		// Re-cache if groupID is different.
		if (allCollectionGroupID[collIndex - 1] != groupID) {
			currentResultStale = true;
		}

		// Re-cache if field names are different.
		if (!currentResultStale) {
			String [] allColFields = (String []) allCollectionFields[collIndex - 1];
			if (allColFields == null) {
				currentResultStale = true;
			}
			else {
				if (allColFields.length == theFields.length) {
					for (int i = 0; i < theFields.length; i++) {
						// Field names are compared in order, so the same fields in a different
						// order also force a new query.
						if (!allColFields[i].equals(theFields[i])) {
							currentResultStale = true;
							break;
						}
					}
				}
				else {
					currentResultStale = true;
				}
			}
		}

		// Re-cache if sort field names are different.
		if (!currentResultStale) {
			String [] sortFields = (String []) allCollectionSortFields[collIndex - 1];
			if (sortFields == null) {
				currentResultStale = true;
			}
			else {
				if (sortFields.length == sortFieldNames.length) {
					for (int i = 0; i < sortFieldNames.length; i++) {
						if (!sortFields[i].equals(sortFieldNames[i])) {
							currentResultStale = true;
							break;
						}
					}
				}
				else {
					currentResultStale = true;
				}
			}
		}

		// Re-cache if the image count changed.
		if (!currentResultStale) {
			// This compares against a fresh count because the caller cleared the image count cache
			// before calling.
			int imgCount = getImageCountOfGroup(groupID);
			if (allCollectionImageCount[collIndex - 1] != imgCount) {
				currentResultStale = true;
			}
		}

		if (currentResultStale) {

			// The unique list cache shouldn't be used for an
			// all collection search.
			TrinityConnector.clearuniqueListCache();

			// Get the cached pages of results for the current collection.
			if (beginThumbnailQuery(groupID, theFields, fieldCriteria,
										objIdRangeStart,
										objIdRangeEnd,
										queryStartRow,
										queryPageLength,
										userName, tci) != -1)
			{
				return null;
			}
			else {
				// The total is set to zero first and stored last, so the slot counts as empty, and
				// therefore stale, until every other entry is written.
				allCollectionTotalRecords[collIndex - 1] = 0;
				// The slot keeps a reference to this instance's results Vector, not a copy.
				allCollectionResults[collIndex - 1] = results;
				allCollectionGroupID[collIndex - 1] = groupID;
				allCollectionFields[collIndex - 1] = theFields;
				allCollectionSortFields[collIndex - 1] = sortFieldNames;
				allCollectionImageCount[collIndex - 1] = getImageCountOfGroup(groupID);
				allCollectionTotalRecords[collIndex - 1] = resultsTotalRecords;
			}
		}

		// A slot that is not stale returns the previously cached Vector, which may have been
		// filled by another proxy instance because the arrays are static.
		return allCollectionResults[collIndex - 1];
	}

	/** Returns the total records of the last getAllCollectionThumbnailResults() call. */
	private synchronized int getAllCollectionTotalRecords(int collIndex)
	{
		if (collIndex < 1 || collIndex > MAX_COLLECTION_COUNT) {
			// This should never happen?
			return 0;
		}

		return allCollectionTotalRecords[collIndex - 1];
	}

	/**
	 * Makes a request for a list of thumbnails of images matching the given values
	 * and a request for the URL of each thumbnail image.
	 *
	 * @param useUniqueListCache if true, the all collection cache may be used.
	 * @param childColIndex the index of the collection in the all collection cache.
	 * @param pagingRequest if true and the page length matches, the cached pages are reused.
	 * @param freeTextSearch if true, a free text search is done.
	 * @param groupID the ID of the group to search within.
	 * @param theFields an array of field names of the thumbnail descriptions to be returned.
	 * @param theValues an array of criteria for the selected fields.
	 * @param objIdRangeStart the start of the objid range, if < 0 then ignored.
	 * @param objIdRangeEnd the end of the objid range, if < 0 then ignored.
	 * @param queryStartRow the first 'record' of the result set to return.
	 * @param queryPageLength the number of rows to return (page size).
	 *
	 * @return int a status code.
	 * @see InsightConstants
	 */
	public int beginBrowserThumbnailQuery(boolean useUniqueListCache,
										  int childColIndex,
										  boolean pagingRequest,
										  boolean freeTextSearch, int groupID,
										  String [] theFields, Object [] theValues,
										  int objIdRangeStart, int objIdRangeEnd,
										  int queryStartRow,
										  int queryPageLength,
										  String userName, TrinityCollectionInfo tci)
	{
		// Check to see if the request is already cached.
		int status = -1;

		// The cached window may be reused only when this is a paging request, the page length is
		// unchanged and the last query found records; otherwise resultsStart and resultsPageLength
		// describe a different result set.
		if (pagingRequest && queryPageLength == resultsPageLength && resultsTotalRecords > 0) {
			// The window holds RESULTS_CACHE_TOTAL_PAGES pages from resultsStart, so a request is
			// served from cache only when its start row is at or before the start of the last
			// cached page. With resultsStart 0, page length 10 and 7 pages, start rows 0 to 60 hit
			// the cache.
			if (resultsStart <= queryStartRow &&
				queryStartRow <= (resultsStart + resultsPageLength * (RESULTS_CACHE_TOTAL_PAGES - 1)))
			{

				// The result set was already cached, just recalculate the index.
				resultsOffset = queryStartRow - resultsStart;
				resultsPageLength  = queryPageLength;
				resultsIndex = resultsOffset;

				// Return if the request is already cached.
				return status;
			}
			else {
				// Recalculate the start position in paging mode.
				resultsStart = queryStartRow - (RESULTS_CACHE_PREV_PAGES * queryPageLength);
				if (resultsStart < 0) {
					resultsStart = 0;
				}

				// Re-adjust the result start if it will cause over-paging.
				while (resultsStart + queryPageLength * (RESULTS_CACHE_TOTAL_PAGES - 1) > resultsTotalRecords) {
					resultsStart -= queryPageLength;
				}

				// The backward slide can pass zero when there are fewer records than the window
				// holds, so clamp again.
				if (resultsStart < 0) {
					resultsStart = 0;
				}
			}
		}
		else {

			// Outside paging mode the window always begins at the requested row, so the offset
			// computed below is zero.
			resultsStart = queryStartRow;

			// So far only get all collections if paging is being used.
			if (useUniqueListCache &&
				!pagingRequest &&
				queryStartRow == 0 &&
				!freeTextSearch &&
				RESULTS_CACHE_TOTAL_PAGES > 1)
			{
				// A full collection query result cache is used that lets multiple
				// pages be cached rather than just one page.  This is normally used
				// for paging queries.
				imageCountCached = false;
				synchronized (BrowserInsightTrinityProxy.class) {
				results = getAllCollectionThumbnailResults(childColIndex,
														   groupID,
														   theFields, sortFieldNames,
														   theValues,
														   objIdRangeStart,
														   objIdRangeEnd,
														   resultsStart,
														   queryPageLength * RESULTS_CACHE_TOTAL_PAGES, userName, tci);
				// Read the total from the per collection cache slot rather than from
				// resultsTotalRecords, because the results came from that slot.
				resultsTotalRecords = getAllCollectionTotalRecords(childColIndex);
				}

				// Only do the results if there were resuls.
				if (resultsTotalRecords > 0) {

					// Create the search query object
					ThumbnailQuery query = new ThumbnailQuery(
						new CollectionKeyWrapper(tci.getInstitutionID(), tci.getCollectionID(), tci.getVCID()), "", groupID,
						null, null, theValues, false, thumbnailSize, objIdRangeStart, objIdRangeEnd, false, false);

					// The query object is built here only for logging; the result count comes from
					// the cache.
					query.resultCount = resultsTotalRecords;
					logSearchQuery(query, userName, tci);

					// Now get the correct displayed records.
					resultsOffset = queryStartRow - resultsStart;
					resultsPageLength  = queryPageLength;
					resultsIndex = resultsOffset;

					return status;
				}
			}
		}

		// Only query up to the page that is cached, and make the offset the current page.
		if (freeTextSearch)
		{
			// Call the free text search.
			status = beginFreeTextThumbnailQuery(groupID, theFields,
												 (String []) theValues,
												 objIdRangeStart,
												 objIdRangeEnd,
												 resultsStart,
												 queryPageLength * RESULTS_CACHE_TOTAL_PAGES, userName, tci);
		}
		else
		{
			status = beginThumbnailQuery(groupID, theFields, theValues,
										 objIdRangeStart,
										 objIdRangeEnd,
										 resultsStart,
										 queryPageLength * RESULTS_CACHE_TOTAL_PAGES, userName, tci);
		}

		// resultsOffset is the position of the requested row within the cached window, and all
		// item accessors read relative to it.
		resultsOffset = queryStartRow - resultsStart;
		resultsPageLength  = queryPageLength;
		resultsIndex = resultsOffset;

		return status;
	}


	/**
	 * Initiates a search given a group by object ID range and field
	 * attribute name/value criteria.
	 *
	 * @param groupID the name of the group to attempt the search within.
	 * @param theFields an array of attribute names to search for.
	 * @param objIdRangeStart the start of the objid range, if < 0 then ignored.
	 * @param objIdRangeEnd the end of the objid range, if < 0 then ignored.
	 * @return int a status code.
	 */
	public int beginThumbnailQuery(int groupID, String [] theFields, int objIdRangeStart, int objIdRangeEnd, String userName, TrinityCollectionInfo tci)
	{
		return beginThumbnailQuery(groupID, theFields , new Object[0], objIdRangeStart, objIdRangeEnd, false, 0, 0, userName, tci);
	}

	public int beginThumbnailQuery(int groupID, String [] theFields, Object [] theValues,
								   int objIdRangeStart, int objIdRangeEnd, String userName, TrinityCollectionInfo tci)
	{
		return beginThumbnailQuery(groupID, theFields, theValues,  objIdRangeStart, objIdRangeEnd, false, 0, 0, userName, tci);
	}

	public int beginThumbnailQuery(int groupID, String [] theFields, int objIdRangeStart,
								   int objIdRangeEnd, int resultsStart,
								   int resultsPageLength, String userName, TrinityCollectionInfo tci)
	{
		return beginThumbnailQuery(groupID, theFields, new Object[0], objIdRangeStart, objIdRangeEnd, true,
								   resultsStart, resultsPageLength, userName, tci);
	}

	/**
	 * Initiates a search given a group by object ID range and field
	 * attribute name/value criteria and returns the specified page length
	 * of the result set starting with the specified start index.
	 *
	 * @param groupID the name of the group to attempt the search within.
	 * @param theFields an array of attribute names to search for.
	 * @param theValues an array of attribute values to search for.
	 * @param objIdRangeStart the start of the objid range, if < 0 then ignored.
	 * @param objIdRangeEnd the end of the objid range, if < 0 then ignored.
	 * @param resultsStart the index of the start of the results.
	 * @param resultsPageLength the page length.
	 * @return int a status code.
	 */
	public int beginThumbnailQuery(int groupID, String [] theFields, Object [] theValues,
								   int objIdRangeStart, int objIdRangeEnd, int resultsStart,
								   int resultsPageLength, String userName, TrinityCollectionInfo tci)
	{
		return beginThumbnailQuery(groupID, theFields, theValues, objIdRangeStart, objIdRangeEnd, true,
								   resultsStart, resultsPageLength, userName, tci);
	}

	/**
	 * Initiates a search given a group by object ID range and field
	 * attribute name/value criteria and returns the specified page length
	 * of the result set starting with the specified page number.
	 *
	 * @param groupID the name of the group to attempt the search within.
	 * @param theFields an array of attribute names to search for.
	 * @param theValues an array of attribute values to search for.
	 * @param objIdRangeStart the start of the objid range, if < 0 then ignored.
	 * @param objIdRangeEnd the end of the objid range, if < 0 then ignored.
	 * @param pagingMode if true, paging is used.
	 * @param pageNumber the page to retrieve.
	 * @param resultsPageLength the page length.
	 * @return int a status code.
	 */
	public int beginThumbnailQuery(int groupID, String [] theFields, Object [] theValues,
								   int objIdRangeStart, int objIdRangeEnd, boolean pagingMode,
								   int pageNumber, int resultsPageLength, String userName, TrinityCollectionInfo tci)
	{
		// Always returns -1. A failure shows up as an empty results Vector and a total of zero.
		debugFile("in beginThumbnailQuery().");

		try
		{
			debugFile("theFields: "+theFields);
			if(theFields != null)	debugFile("theFields.length: "+theFields.length);
			for(int i=0; theFields != null && i<theFields.length; i++)
				debugFile("theFields["+i+"]: "+theFields[i]);

			debugFile("sortFieldNames: "+sortFieldNames);
			if(sortFieldNames != null)	debugFile("sortFieldNames.length: "+sortFieldNames.length);
			for(int i=0; sortFieldNames != null && i<sortFieldNames.length; i++)
				debugFile("sortFieldNames["+i+"]: "+sortFieldNames[i]);

			// Clear the index position.
			resultsIndex = 0;
			resultsTotalRecords = 0;
			// The paging arguments are used for the query, but the page length stored here is
			// replaced by the caller's page length once beginBrowserThumbnailQuery returns.
			this.resultsPageLength = resultsPageLength;

			// Reset the image count cache.
			imageCountCached = false;

			if(theBackendConnector != null)
			{
				// Create the search query object
				ThumbnailQuery query = new ThumbnailQuery(
					new CollectionKeyWrapper(tci.getInstitutionID(), tci.getCollectionID(), tci.getVCID()), "", groupID,
					null, null, theValues, false, thumbnailSize, objIdRangeStart, objIdRangeEnd, false, false);

				// do the thumbnail query.
				results = theBackendConnector.doBrowserInsightThumbnailQuery(groupID, theFields,
														   sortFieldNames, theValues,
														   false, thumbnailSize, objIdRangeStart, objIdRangeEnd,
														   pagingMode, pageNumber,
														   resultsPageLength);

				resultsTotalRecords = theBackendConnector.getTotalRecords();

				query.resultCount = resultsTotalRecords;
				logSearchQuery(query, userName, tci);
			}
			else
			{
				debugFile("InsightBackendConnector not defined.");
				results = new Vector(0);
			}
		}
		catch(Exception e)
		{
			debugFile("Exception in beginThumbnailQuery():\n"+InsightUtilities.convertStackTraceToString(e));
			results = new Vector(0);
		}
		catch(Error e)
		{
			debugFile("Error in beginThumbnailQuery():\n"+InsightUtilities.convertStackTraceToString(e));
			results = new Vector(0);
		}

		return -1;
	}



	/**
	 * Initiates a free text search given a group by object ID range and field
	 * attribute name/value criteria.
	 *
	 * @param groupID the name of the group to attempt the search within.
	 * @param theFields an array of attribute names to search for.
	 * @param freeTextSearchCriteria defines what the user typed in for the search.
	 * @param objIdRangeStart the start of the objid range, if < 0 then ignored.
	 * @param objIdRangeEnd the end of the objid range, if < 0 then ignored.
	 * @return int a status code.
	 */
	public int beginFreeTextThumbnailQuery(int groupID, String [] theFields, String [] freeTextSearchCriteria, int objIdRangeStart, int objIdRangeEnd, String userName, TrinityCollectionInfo tci)
	{
		return beginFreeTextThumbnailQuery(groupID, theFields, freeTextSearchCriteria, objIdRangeStart, objIdRangeEnd, false, 0, 0, userName, tci);
	}

	public int beginFreeTextThumbnailQuery(int groupID, String [] theFields, String [] freeTextSearchCriteria,
								   			int objIdRangeStart, int objIdRangeEnd, int resultsStart,
								   			int resultsPageLength, String userName, TrinityCollectionInfo tci)
	{
		return beginFreeTextThumbnailQuery(groupID, theFields, freeTextSearchCriteria,
											objIdRangeStart, objIdRangeEnd, true,
								   			resultsStart, resultsPageLength, userName, tci);
	}

	/**
	 * Initiates a free text search given a group by object ID range and field
	 * attribute name/value criteria and returns the specified page length
	 * of the result set starting with the specified start index.
	 *
	 * @param groupID the name of the group to attempt the search within.
	 * @param theFields an array of attribute names to search for.
	 * @param freeTextSearchCriteria defines what the user typed in for the search.
	 * @param objIdRangeStart the start of the objid range, if < 0 then ignored.
	 * @param objIdRangeEnd the end of the objid range, if < 0 then ignored.
	 * @param paginationMode if true, paging is used.
	 * @param resultsStart the start of the results.
	 * @param resultsPageLength the page length.
	 * @return int a status code.
	 */
	public int beginFreeTextThumbnailQuery(int groupID, String [] theFields, String [] freeTextSearchCriteria,
										   int objIdRangeStart, int objIdRangeEnd, boolean paginationMode,
										   int resultsStart, int resultsPageLength, String userName,
										   TrinityCollectionInfo tci)
	{
		// Always returns -1. Unlike the structured search it does not catch Error, and it writes
		// exceptions through debugFileWriteStackTrack.
		debugFile("in beginFreeTextThumbnailQuery().");

		try
		{
			debugFile("theFields: "+theFields);
			for(int i=0; theFields != null && i<theFields.length; i++)
				debugFile("theFields["+i+"]: "+theFields[i]);

			debugFile("sortFieldNames: "+sortFieldNames);
			for(int i=0; sortFieldNames != null && i<sortFieldNames.length; i++)
				debugFile("sortFieldNames["+i+"]: "+sortFieldNames[i]);

			// Clear the index position.
			resultsIndex = 0;
			resultsTotalRecords = 0;
			this.resultsPageLength = resultsPageLength;

			// Reset the image count cache.
			imageCountCached = false;

			if(theBackendConnector != null)
			{
				// Create the search query object
				ThumbnailQuery query = new ThumbnailQuery(
					new CollectionKeyWrapper(tci.getInstitutionID(), tci.getCollectionID(), tci.getVCID()), "", groupID,
					null, null, freeTextSearchCriteria, true, thumbnailSize, objIdRangeStart, objIdRangeEnd, false, false);

				// Do the free text query.
				results = theBackendConnector.doBrowserInsightThumbnailQuery(groupID, theFields, sortFieldNames, freeTextSearchCriteria,
																   true, thumbnailSize,
																   objIdRangeStart, objIdRangeEnd,
																   paginationMode, resultsStart, resultsPageLength);

				resultsTotalRecords = theBackendConnector.getTotalRecords();

				query.resultCount = resultsTotalRecords;
				logSearchQuery(query, userName, tci);
			}
			else
			{
				debugFile("InsightBackendConnector not defined.");
				results = new Vector(0);
			}
		}
		catch(Exception e)
		{
			debugFileWriteStackTrack(e);
			results = new Vector(0);
		}

		return -1;
	}


	/** Returns the number of records found. */
	public int getRecordCount()
	{
		return resultsTotalRecords;
	}

	/** Puts the resultsIndex to the first item. */
	public int firstItem()
	{
		// Resets to the first row of the current page, not to row 0 of the cached window.
		resultsIndex = resultsOffset;

		return -1;
	}

	/** Moves the resultsIndex to the next item in the results. */
	public int nextItem()
	{
		resultsIndex++;

		return -1;
	}

	/** Moves the resultsIndex to a given location. */
	public int moveTo(int rowindex)
	{
		// rowindex is relative to the current page. It must lie inside both the fetched rows and
		// one page length. Returns -4 when it is out of range and leaves the cursor unchanged.
		if(((resultsOffset + rowindex) < results.size()) &&
		   (rowindex < resultsPageLength))
		{
			resultsIndex = resultsOffset + rowindex;

			return -1;
		}
		else
		{
			return -4;
		}

	}

	/** Returns true if at the end of the list of items returned by a previous query. */
	public boolean endOfList()
	{
		// The list ends at whichever comes first: the last fetched row or the end of the current
		// page inside the cached window.
		if(resultsIndex >= results.size() ||
		   resultsIndex >= (resultsOffset + resultsPageLength))
		{
			return true;
		}
		else
		{
			return false;
		}

	}

	/** Returns the ObjectID of the current item in the results. */
	public long getObjectID()
	{
		long tempReturnValue = 0;
		try
		{
			// When the cursor is past the page or the fetched rows, the accessors return a default
			// value instead of throwing. Here the default is 0.
			if(resultsIndex < results.size() &&
			   resultsIndex < (resultsOffset + resultsPageLength))
			{
				tempReturnValue = ((InsightSmartClientResults) results.elementAt(resultsIndex)).objectID;
			}
		}
		catch(Exception E)
		{
			debugFile("Exception at getObjectID(): "+E);
		}

		return tempReturnValue;
	}

	/** Returns true if the object is part of a Multipage Document. */
	public boolean isMultipage()
	{
		boolean tempReturnValue = false;
		try
		{
			if(resultsIndex < results.size() &&
			   resultsIndex < (resultsOffset + resultsPageLength))
			{
				tempReturnValue = ((InsightSmartClientResults) results.elementAt(resultsIndex)).isMultipage();
			}
		}
		catch(Exception E)
		{
			debugFile("Exception at isMultipage(): "+E);
		}

		return tempReturnValue;
	}

	/** Returns true if the object is part of a Multiview. */
	public boolean isMultiview()
	{
		boolean tempReturnValue = false;
		try
		{
			if(resultsIndex < results.size() &&
			   resultsIndex < (resultsOffset + resultsPageLength))
			{
				tempReturnValue = ((InsightSmartClientResults) results.elementAt(resultsIndex)).isMultiview();
			}
		}
		catch(Exception E)
		{
			debugFile("Exception at isMultiview(): "+E);
		}

		return tempReturnValue;
	}

	/**
	 * Returns the ImageID of the current item in the results.
	 * Some requests may need ImageIDs without the extra overhead
	 * of getting a URL.
	 */
	public String getImageID()
	{
		// -1 is returned as a string when the cursor is off the list.
		String tempReturnValue = "-1";
		try
		{
			if(resultsIndex < results.size() &&
			   resultsIndex < (resultsOffset + resultsPageLength))
			{
				InsightSmartClientResults theSlot =
					(InsightSmartClientResults) results.elementAt(resultsIndex);
				tempReturnValue = theSlot.imageID + "";
			}
		}
		catch(Exception E)
		{
			debugFile("Exception at getImageID():\n"+InsightUtilities.getStackTrace(E));
		}

		return tempReturnValue;
	}

	/** Returns the thumbnail width of the current record. */
	public int getImageWidth()
	{
		int tempReturnValue = 0;
		try
		{
			if(resultsIndex < results.size() &&
			   resultsIndex < (resultsOffset + resultsPageLength))
			{
				tempReturnValue = ((InsightSmartClientResults) results.elementAt(resultsIndex)).thumbDimension.width;
			}
		}
		catch(Exception E)
		{
			debugFile("Exception at getImageWidth(): "+E);
		}

		return tempReturnValue;
	}

	/** Returns the thumbnail height of the current record. */
	public int getImageHeight()
	{
		int tempReturnValue = 0;
		try
		{
			if(resultsIndex < results.size() &&
			   resultsIndex < (resultsOffset + resultsPageLength))
			{
				tempReturnValue = ((InsightSmartClientResults) results.elementAt(resultsIndex)).thumbDimension.height;
			}
		}
		catch(Exception E)
		{
			debugFile("Exception at getImageHeight(): "+E);
		}

		return tempReturnValue;
	}

	/** Returns the current thumbnail URL from the results. */
	public String getThumbnail()
	{
		// Callers get this text instead of a URL when the cursor is off the list or the element
		// cannot be read.
		String tempReturnValue = "Error: BITP/getThumbnail().";
		try
		{
			if(resultsIndex < results.size() &&
			   resultsIndex < (resultsOffset + resultsPageLength))
			{
				tempReturnValue = ((InsightSmartClientResults) results.elementAt(resultsIndex)).thumbnailURL;
			}
		}
		catch(Exception E)
		{
			debugFile("Exception at getThumbnail(): "+E);
		}

		return tempReturnValue;
	}

	/** Returns a given attribute value from the current record. */
	public String getText(int columnNumber)
	{
		debugFile("in getText("+columnNumber+").");
		String tempReturnValue = "Error: BITP/getText("+columnNumber+").";

		try
		{
			if(resultsIndex < results.size() &&
			   resultsIndex < (resultsOffset + resultsPageLength))
			{
				InsightSmartClientResults theSlot = (InsightSmartClientResults) results.elementAt(resultsIndex);
				// A column number outside fieldData is caught below, and the error text is
				// returned instead of a value.
				tempReturnValue = theSlot.fieldData[columnNumber];
			}
		}
		catch(Exception E)
		{
			debugFile("Exception at getText(): "+E);
		}

		debugFile("Returning text: '"+tempReturnValue+"'.");
		return tempReturnValue;
	}

	/**
	 * Requests a list of fields that are stored on the server.
	 */
	public Field [] getFieldList()
	{
		if(theBackendConnector != null)
		{
			return theBackendConnector.getFieldList();
		}
		else
		{
			debugFile("getFieldList(): The InsightBackendConnector is not defined.");
			return new Field[0];
		}
	}

	/**
	 * Requests a list of fields that are stored on the server which are searchable.
	 */
	public Field [] getSearchableFieldList()
	{
		if(theBackendConnector != null)
		{
			return theBackendConnector.getSearchableFieldList();
		}
		else
		{
			debugFile("getSearchableFieldList(): The InsightBackendConnector is not defined.");
			return new Field[0];
		}
	}

	/**
	 * Requests a list of fields that are stored on the server which are pickable.
	 */
	public Field [] getPickableFieldList()
	{
		if(theBackendConnector != null)
		{
			return theBackendConnector.getPickableFieldList();
		}
		else
		{
			debugFile("getPickableFieldList(): The InsightBackendConnector is not defined.");
			return new Field[0];
		}
	}

	/**
	 * Requests an alphabetical list of the values for a particular attribute.
	 *
	 * @param groupID the name of the group to attempt the search within.
	 * @param fieldId the id of the field to get the values from.
	 * @param profileId the profileId of the user making the request.
	 */
	public String [] getUniqueList(int groupID, int fieldId, int profileId, String userName, boolean useAllCollectionCache)
	{
		debugFile("in getUniqueList, theBackendConnector: "+theBackendConnector);
		if(theBackendConnector != null)
		{
			// Coerce the result to a vector.
			Vector uniqueList = InsightUtilities.toVector(((TrinityConnector) theBackendConnector).getUniqueList(groupID, fieldId,
																		  profileId, 3,
																		  userName, -1, useAllCollectionCache, null));
			// The values are sorted before conversion, which relies on the backend list holding
			// mutually comparable elements.
			Collections.sort(uniqueList);
			String [] theUniqueList = new String[uniqueList.size()];
			for(int i=0; i<uniqueList.size(); i++)
				theUniqueList[i] = ((CriterionValue)uniqueList.get(i)).getDisplayValue();

			return theUniqueList;
		}
		else
		{
			debugFile("getUniqueList(): The InsightBackendConnector is not defined.");
			return new String [0];
		}
	}


	/**
	 * Returns the full detailed information about a specific image info item formatted for a browser.
	 *
	 * @param theObjectID the objectID of the image that information is needed for.
	 *
	 * @return String the result of the query.  Usually an html document string to be displayed.
	 */
	public String getFullInformationWrap(long theObjectID, String usergroupName)
	{
		if(theBackendConnector != null)
		{
			return theBackendConnector.getFullInformationWrap(theObjectID, usergroupName);
		}
		else
		{
			debugFile("getFullInformationWrap(): The InsightBackendConnector is not defined.");
			return "ERROR BITP/getFullInformationWrap";
		}
	}


	/**
	 * Returns the full information about a specific image info item in the form of a string array.
	 *
	 * @param objectID the objectID of the image that information is needed for.
	 *
	 * @return String[] the result of the query.  Empty array if the backend connector is not defined.
	 */
	public String [] getFullInformation(long objectID)
	{
		if(theBackendConnector != null)
		{
			FieldValue [] theBackendInformation = theBackendConnector.getFullInformation(objectID);
			// The result alternates display name and value, so its length is twice the number of
			// fields.
			Vector vector = new Vector(theBackendInformation.length * 2);
			for(int i=0; i<theBackendInformation.length; i++)
			{
				vector.addElement(theBackendInformation[i].displayName);
				vector.addElement(theBackendInformation[i].value);
			}

			// Convert the vector to an array.
			String [] theReturnValue = new String[vector.size()];
			vector.copyInto(theReturnValue);

			return theReturnValue;

		}
		else
		{
			debugFile("getFullInformation(): The InsightBackendConnector is not defined.");
			return new String[0];
		}
	}

	/**
	 * Returns the full information about a specific media-information using the objID.
	 *
	 * @param objID the object ID for the parent image of the given media.
	 * @param mediaIndex the index of the media to look up in the parent objectID list.
	 *
	 * @return String[] with value/name pairs of media keys listed:
	 *	  String[0] -> String[1] : name-value pair of the first returned media key of the
	 *								 returned media object, etc.
	 */
	public String [] getFullMediaData(String objID, int mediaIndex)
	{
		try
		{
			return getFullMediaData(Long.parseLong(objID), mediaIndex);
		}
		catch (Exception e)
		{
			return new String[0];
		}
	}

	/**
	 * Returns the full information about a specific media-information using the objID.
	 *
	 * @param objID the object ID for the parent image of the given media.
	 * @param mediaIndex the index of the media to look up in the parent objectID list.
	 *
	 * @return String[] with value/name pairs of media keys listed:
	 *	  String[0] -> String[1] : name-value pair of the first returned media key of the
	 *								 returned media object, etc.
	 */
	public String [] getFullMediaData(long objID, int mediaIndex)
	{
		if(theBackendConnector != null)
		{
			// getFullMediaData on the connector is assumed to return an object; only its field
			// list is checked for null.
			Vector mediaFields = theBackendConnector.getFullMediaData(objID, mediaIndex).getMediaFields();

			if (mediaFields == null)
				mediaFields = new Vector();

		    // Pairs are laid out as name then value. A null MediaField leaves both of its slots
		    // null.
		    String [] returnString = new String[ (mediaFields.size() * 2) ];

		    for(int i=0; i<mediaFields.size(); i++)
			{
				MediaField tempMediaField = (MediaField) mediaFields.elementAt(i);
			    if(tempMediaField != null)
				{
					returnString[ (i * 2) ] = tempMediaField.getName();
						returnString[ (i * 2) + 1 ] = tempMediaField.getValue();
				}
			}

			return returnString;

		}
		else
		{
			// if theBackendConnector is null then send back empty array
			debugFile("getFullMediaData(): The InsightBackendConnector is not defined.");
			return new String[0];
		}
	}


	/**
	 * Returns the artist information about a specific image info item formatted for a browser.
	 *
	 * @param objectID the objectID of the image that artist information is needed for.
	 *
	 * @return String the result of the query.  Usually an html document string to be displayed.
	 */
	public String getArtistInformationWrap(String objectID)
	{
		if(theBackendConnector != null)
		{
			return theBackendConnector.getArtistInformationWrap(objectID);
		}
		else
		{
			debugFile("getArtistInformationWrap(): The InsightBackendConnector is not defined.");
			return "ERROR BITP/getArtistInformationWrap()";
		}
	}


	/**
	 * Requests an array of URLs for QuicktimeVR/Anigif html for a given objectID.
	 *
	 * @param objectIDs the array of objectIDs of objects to get information for.
	 * @param layout SINGLE_QVR_THUMBNAIL or QUICKTIME_VR or ZOOMED_IMAGE
	 * @param cacheAllImages if true then preload the images into the cache.
	 */
	public Object [] getURLsAndDimensions(String [] objectIDs, int layout, int cacheAllImages)
	{
		if(theBackendConnector != null)
		{
			try
			{
				return theBackendConnector.getURLsAndDimensions(objectIDs, layout, cacheAllImages);
			}
			catch(Exception e)
			{
				debugFile("Exception in getURLsAndDimensions() for images:\n"+InsightUtilities.getStackTrace(e));
				// On failure this returns an array of nulls sized to the request, so callers can
				// still index it per object. A null objectIDs array throws here.
				return new Object[objectIDs.length];
			}
		}
		else
		{
			debugFile("getURLsAndDimensions() for images: The InsightBackendConnector is not defined.");
			return new Object[objectIDs.length];
		}
	}

	/**
	 * Requests an array of URLs for QuicktimeVR/Anigif html for a given objectID.
	 *
	 * @param objectID the objectID of the object to get information for.
	 * @param layout SINGLE_QVR_THUMBNAIL or QUICKTIME_VR or ZOOMED_IMAGE
	 * @param cacheAllImages if true then preload the images into the cache.
	 */
	public Object [] getURLsAndDimensions(String objectID, int layout, int cacheAllImages)
	{
		if(theBackendConnector != null)
		{
			try
			{
				// Parse the objid.
				long tempObjectId = Long.parseLong(objectID);

				// get the images.
				return theBackendConnector.getURLsAndDimensions(tempObjectId, layout, cacheAllImages);
			}
			catch(Exception e)
			{
				debugFile("Exception in getURLsAndDimensions():\n"+InsightUtilities.getStackTrace(e));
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
	 * Performs a standard getImage() query on the database.
	 *
	 * @param objectID the ID of the image info item to retrieve.
	 * @param theSize an int code specifying small, medium or large.
	 * @param fullImage if true, the image will be sent as an objectID, if false it is sent as a URL.
	 *
	 * @return String the result of the query (either a URL or an image object).
	 */
	public String getImage(String objectID, int theSize, int cacheAllImages, int fullImage)
	{
		if(theBackendConnector != null)
		{
			try
			{
				// Parse the objid.
				long tempObjectId = Long.parseLong(objectID);
				return theBackendConnector.getImage(tempObjectId, theSize, cacheAllImages, fullImage);
			}
			catch(Exception e)
			{
				debugFile("Exception in getImage():\n"+InsightUtilities.getStackTrace(e));
				return "ERROR BITP/getImage()";
			}
		}
		else
		{
			debugFile("getImage(): The InsightBackendConnector is not defined.");
			return "ERROR BITP/getImage()";
		}
	}


	/*****
	 * Requests a media ticket for the given object and registers it.
	 *
	 * @param objectID the objectID of the object to get the ticket for.
	 * @param tci the collection info that receives the ticket.
	 *
	 * @return the ticket, or null if none was registered.
	 */
	public String getMediaTicket(String objectID, TrinityCollectionInfo tci)
	{
		String ticket = null;

		if(theBackendConnector != null)
		{
			debugFile("in getMediaTicket()");
			// The privileges are fetched again here, and entry 4, the maximum viewable size, is
			// used as the ticket's maximum resolution.
			int [] privData = theBackendConnector.getPrivs(tci.getProfileID(), tci.getUserCollection());
			if(privData != null && privData.length >= 5)
			{
				int maxRes = privData[4];
				debugFile("Retrieved max resolution: "+maxRes);

				// Using media security handler, get the media ticket
				// This is where we check for media security
				if(MEDIA_SECURITY_ENABLED && mediaSecurityHandler != null)
				{
					try
					{
						// Generate the random ticket.
						ticket = MediaSecurityHandler.generateTicket();
						String ticketParams =
							MediaSecurityUtilities.getRegisterTicketParams(ticket,
																  mediaSecurityHandler.getTicketDuration(),
																  maxRes,
																  objectID);
						String encryptedParams = mediaSecurityHandler.encrypt(ticketParams);

						debugFile("base url = " + mediaSecurityHandler.getServletBaseUrl());
						debugFile("encrypt  = " + encryptedParams);

						MediaSecurityUtilities.registerTicket(mediaSecurityHandler.getServletBaseUrl(),
															  encryptedParams);
					}
					catch (Exception e)
					{
						debugFile("Exception in getMediaSecurityTicket():\n"+ InsightUtilities.getStackTrace(e));
						ticket = null;
					}
				}

				debugFile("Registered ticket: " + (ticket != null));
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

		// tci is always updated, so a failed request clears any earlier ticket. tci must not be
		// null.
		tci.setMediaTicket(ticket);
		return ticket;
	}


	/**
	 * Attempts to log onto the backend with existing userName and password as well as the setup length.
	 *
	 * @param usersName the String name of the user trying to log in.
	 * @param password the String password of the user trying to log in.
	 * @param timeoutPeriod the setup length of the session or the timeout period.
	 *
	 * @return the userID as reported by the backend connector.
	 */
	public int attemptBrowserLogin(String usersName, String password, int timeoutPeriod)
	{
		if(theBackendConnector != null)
		{
			return theBackendConnector.attemptBrowserLogin(usersName, password, timeoutPeriod);
		}
		else
		{
			debugFile("attemptBrowserLogin(): The InsightBackendConnector is not defined.");
			return 0;
		}

	}


	/**
	 * Constructs and returns a Hashtable containing parameters that a new InsightBackendConnector
	 * should receive.  Creates it if not yet defined.
	 */
	public Hashtable getBackendParameters()
	{
		return getBackendParameters(false);
	}

	/**
	 * Constructs and returns a Hashtable containing parameters that a new InsightBackendConnector
	 * should receive.  Creates it if not yet defined or if forceCreation is true.
	 */
	public Hashtable getBackendParameters(boolean forceCreation)
	{
		// The table is built once and reused. Settings changed later reach a new connector only
		// when forceCreation is true.
		if(backendParameters == null || forceCreation)
		{
			backendParameters =
				InsightBackendConnector.packageParameters(connectString, msAccessMode, charWildcard, stringWildcard,
								 leftEscapeDelim, rightEscapeDelim, locale, queryMode,
								 useLowerCaseCommand, useDistinctKeyword, useUniqueListCache, caseInsensitiveComparison,
								 useSqlCountForThreshold, useDistinctInCount, supportsFuzzyDates,
								 databaseConnectorGenerator, mediaInfoTableName, null);
		}

		return backendParameters;
	}

	public int getBackendConnectionPoolSize()
	{
		// This throws if no connect string has been set, because the generator is created only by
		// setConnectString.
		return databaseConnectorGenerator.getConnectionPoolSize();
	}

	/**
	 * Creates and returns a new InsightBackendConnector.  Depending
	 * on the version number of the backend, it might construct a TrinityConnector.
	 */
	protected InsightBackendConnector getBackendConnector()
	{
		return getBackendConnector(false);
	}

	/**
	 * Creates and returns a new InsightBackendConnector.  Depending
	 * on the version number of the backend, it might construct a TrinityConnector.
	 */
	protected InsightBackendConnector getBackendConnector(boolean getNewBackendParameters)
	{
		// Databases at or above the Trinity version get a TrinityConnector. getUniqueList casts
		// the connector to TrinityConnector without a check.
		if(DB_VERSION >= TrinityConnector.TRINITY_VERSION)
		{
			debugFile("Creating and returning a TrinityConnector.");
			return new TrinityConnector(getBackendParameters(getNewBackendParameters));
		}
		else
		{
			debugFile("Creating and returning an InsightBackendConnector.");
			return new InsightBackendConnector(getBackendParameters(getNewBackendParameters));
		}
	}


	/** Checks to see if the connect string is for MS Access. */
	protected boolean isMSAccessMode(String tempConnectString)
	{
		// Either spelling of the Access marker, in any case, anywhere in the connect string turns
		// on Access mode.
		String msAccessName = "FIL=MS Access";
		String msAccessNoSpace = "FIL=MSAccess";
		if(indexOfIgnoreCase(tempConnectString, msAccessName) > -1)
		{
			return true;
		}
		else if(indexOfIgnoreCase(tempConnectString, msAccessNoSpace) > -1)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Log the given search query object to the log of the queried collection.
	 *
	 * @param tcw The ThumbnailQuery object representing the search to be logged.
	 * @param userName The name of the user who searched.
	 * @param tci The collection info of the collection queried against.
	 *
	 */
	protected void logSearchQuery(ThumbnailQuery tcw,
								  String userName,
								  TrinityCollectionInfo tci)
	{
		if(QUERY_LOG_MODE){
			// Add to the search query log
			String logFileName = getLogFileName(tci.getCollectionID());

			if(logFileName != null){

				// The directory is prepended as is, so it must end with a separator.
				ThumbnailQueryLogger.logSearchQuery(QUERY_LOG_DIRECTORY + logFileName,
													"Browser", tcw,
													tci.getCollectionName(),
													HOST_IP,
													"UNKNOWN",
													userName,
													tci.getUserGroupName(),
													tci.getUserName());

			}
		}
	}

	/**
	 * Returns the search query log file name for the given collection id.
	 *
	 * @param collectionId The String identifier of the collection.
	 */
	protected String getLogFileName(String collectionId)
	{
		String filename = null;

		// If the file name is specified, add it using its collection
		// id and file name specified.
		if(QUERY_LOG_FILENAME != null && QUERY_LOG_FILENAME.length() > 0)
		{
			// Check to see if the log file name was already calculated.
			filename = (String) logFileNames.get(collectionId);
			if(filename == null)
			{
				// Names are cached per collection id, so later changes to QUERY_LOG_FILENAME do
				// not affect collections already seen. For collection 12 and the default base name
				// the result is "CID-12_Browser-Insight-Query-Log.txt".
				filename = "CID-" + collectionId + "_" + QUERY_LOG_FILENAME;
				// Add it to the hashmap to prevent future calculations.
				logFileNames.put(collectionId, filename);
			}
		}

		return filename;
	}


	/**
	 * Writes a message out to a debug file.
	 * If the debug mode flag is off it does nothing.
	 */
	public static void debugFile(String debugMessage)
	{
		if(DEBUG_MODE && DEBUG_FILENAME != null)
		{
			try
			{

				// The file is opened in append mode and closed for every message, and write
				// failures are ignored.
				FileWriter outputLog = new FileWriter(DEBUG_FILENAME, true);
				outputLog.write(new Date()+": "+debugMessage+"\r\n");
				outputLog.flush();
				outputLog.close();

			}
			catch(IOException e)
			{
			}
		}
	}


	/**
	 * Writes the stack trace of an exception out to the debug file.
	 */
	public static void debugFileWriteStackTrack(Exception e)
	{
		if(DEBUG_FILENAME != null && e != null)
		{
			try
			{
				FileWriter outputLog = new FileWriter(DEBUG_FILENAME, true);
				outputLog.write(new Date()+": " + "\r\n");
				e.printStackTrace(new PrintWriter(outputLog));
				outputLog.flush();
				outputLog.close();
			}
			catch(IOException f)
			{
			}
		}
	}


	/**
	 * Searches for a string within another string in a case insensitive manner.
	 *
	 * @param source the string to search within.
	 * @param str the string to search for.
	 *
	 * @return the starting index of str within source if found, otherwise -1.
	 */
	public static int indexOfIgnoreCase(String source, String str)
	{
		int index = -1;
		// Null inputs, or a search string longer than the source, give -1. An empty search string
		// matches at 0.
		if(source == null || str == null || source.length() < str.length())
		{
			return index;
		}

		for(int i=0; i+str.length()<=source.length(); i++)
		{
			// This compares each window case-insensitively in place, so neither string is copied
			// or converted.
			if(source.regionMatches(true, i, str, 0, str.length())){
				return i;
			}
		}

		return index;
	}

	/**
	 * Unit test of the indexOfIgnoreCase() method
	 */
	public static void main(String [] args)
	{
		BufferedReader theConsole = new BufferedReader(new InputStreamReader(System.in));

		String source = "";
		String str = "";

		try
		{
			// The loop stops when either read returns null at end of input, and that pair is still
			// searched and printed first.
			do
			{
				System.out.println("\nEnter a source string: ");
				source = theConsole.readLine();
				System.out.println("\nEnter a target string: ");
				str = theConsole.readLine();

				int index = indexOfIgnoreCase(source, str);

				if(index > -1)
					System.out.println("String '"+str+"' was found in '"+source+"' at index "+index);
				else
					System.out.println("String '"+str+"' was not found in '"+source+"'.");
			}
			while(source != null && str != null);
		}
		catch(IOException e)
		{
			System.out.println("Unable to read string.");
		}

	}

} // end class BrowserInsightTrinityProxy
