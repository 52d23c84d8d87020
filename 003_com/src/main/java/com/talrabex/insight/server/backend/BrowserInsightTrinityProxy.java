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
 Handles various groups and implements the methods needed by the
 Browser-Insight servlet.
 */
public class BrowserInsightTrinityProxy {

	// Private class data area.
	//************************

	// forced debugger enabled
	protected static String DEBUG_FILENAME		= "Browser-Insight-Proxy.txt";
	protected static boolean DEBUG_MODE			= true;
	protected static String HOST_IP				= "UNKNOWN";


	// Public query logging class data area.
	//**************************************

	public static String QUERY_LOG_DIRECTORY	= "\\";
	public static String QUERY_LOG_FILENAME		= "Browser-Insight-Query-Log.txt";
	public static boolean QUERY_LOG_MODE		= true;

	// Cache of query log file names by collection ID.
	private static HashMap logFileNames = new HashMap();

	public static final String VERSION_ID = "1.07 (23October2001)";
	public static final String COMPONENT_CODE = "BrowserInsightTrinityProxy";
	public static final int DEFAULT_QUERY_MODE = 0;

	// allCollectionCache *******************

	// The arrays that store the cached collection entities:
	//
	// There are arrays for the results, total records, image count, group ID, profile ID,
	// user collection, fields, sort fields and max entity change ID, indexed by collection unique ID - 1.
	// For another query to be considered a "match", all those elements must match.

	public static final int MAX_COLLECTION_COUNT = 100;
	/**
	 * The cache arrays are static, so all instances share one slot per collection.
	 */
	private static Vector[] allCollectionResults = new Vector[MAX_COLLECTION_COUNT];
	private static int[] allCollectionTotalRecords = new int[MAX_COLLECTION_COUNT];
	private static int[] allCollectionImageCount = new int[MAX_COLLECTION_COUNT];
	private static int[] allCollectionGroupID = new int[MAX_COLLECTION_COUNT];
	private static int[] allCollectionProfileID = new int[MAX_COLLECTION_COUNT];
	private static int[] allCollectionUserCollection = new int[MAX_COLLECTION_COUNT];
	private static Object[] allCollectionFields = new Object[MAX_COLLECTION_COUNT];
	private static Object[] allCollectionSortFields = new Object[MAX_COLLECTION_COUNT];
	private static long[] allCollectionMaxEntityChangeID = new long[MAX_COLLECTION_COUNT];

	// end allCollectionCache ***************



	protected float DB_VERSION = 2.0f;

	protected String connectString = "";

	protected boolean msAccessMode = false;
	protected String charWildcard = "_";    /** The single character wildcard.  SquareOne mode... */
	protected String stringWildcard = "%";  /** The multipe character wildcard.  SquareOne mode... */
	protected String leftEscapeDelim = "[";
	protected String rightEscapeDelim = "]";
	protected Locale locale = InsightBackendConnector.DEFAULT_LOCALE;
	protected int queryMode = DEFAULT_QUERY_MODE;
	protected String globalEscapeDelimiter = null;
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

	/** The backend connector */
	protected TrinityConnector theBackendConnector = null;
	protected Hashtable backendParameters = null;
	protected DatabaseConnectorGenerator databaseConnectorGenerator = null;
	protected String databaseDebugFile = "DatabaseConnector.txt";
	protected boolean databaseDebugMode = false;

	/** Sort field list */
	protected String[] sortFieldNames = new String[0];

	// The results Vector.
	protected int thumbnailSize = 0;
	protected Vector results = new Vector(0);
	protected int resultsIndex = 0;
	protected int resultsTotalRecords = 0;

	protected String mediaInfoTableName = "IRMEDIAINFO";

	// The starting row for the current cached results.
	protected int resultsStart = 0;

	// The current offset into the cached results.
	protected int resultsOffset = 0;

	// The page length for the current cached results.
	protected int resultsPageLength = 0;

	// The total number of pages to cache and the previous total pages to use.
	protected static int RESULTS_CACHE_TOTAL_PAGES = 7;
	protected static int RESULTS_CACHE_PREV_PAGES = 2;

	// The cached image count for the current group.
	protected int imageCountOfGroup = 0;
	protected int imageCountGroupID = 0;
	protected boolean imageCountCached = false;

	// The media security feature
	protected boolean MEDIA_SECURITY_ENABLED = false;
	protected MediaSecurityHandler mediaSecurityHandler = null;


	/** Constructor */
	public BrowserInsightTrinityProxy() {
		connectString = "ConnectStringNotSet";
	}



	// media security related
	public void setMediaSecurityEnabled(boolean securityEnabled) {

		MEDIA_SECURITY_ENABLED = securityEnabled;
	}


	public boolean isMediaSecurityEnabled() {

		return MEDIA_SECURITY_ENABLED;
	}


	public void setMediaSecurityHandler(MediaSecurityHandler handler) {

		this.mediaSecurityHandler = handler;

	}


	public void getConfigurationInfo(TrinityCollectionInfo tci) {

		if (theBackendConnector == null)
		{
			debugFile("The backend connector is null.  Not getting configuration info.");
		}

		else
		{
			theBackendConnector.getConfigurationInfo(tci);
		}
	}


	public void getPrivs(TrinityCollectionInfo tci) {

		if (theBackendConnector == null)
		{
			debugFile("The backend connector is null.  Keeping default priveleges.");
		}

		else
		{
			int profileID = tci.getProfileID();
			int userCollection = tci.getUserCollection();
			int[] privs = theBackendConnector.getPrivs(profileID, userCollection);

			debugFile("Getting privs for (profileID, userCollection) = ("
					  + profileID + ", " + userCollection);

			//..... FLAGS: 0=export max res, 1=print res, 2=object edit, 3=vocab edit

			if (privs != null && privs.length >= 4)
			{
				tci.exportMaxResolution = privs[0];
				tci.printResolution = privs[1];
				tci.objectEditorPriv = (privs[2] == 1);
				tci.vocabEditorPriv = (privs[3] == 1);
			}

			//..... FLAGS: 4=max viewable size, 5=html export, 6=save dbgroups, 7=delete dbgroups

			if (privs != null && privs.length >= 8)
			{
				tci.maxViewableSize = privs[4];
				tci.htmlExportPriv = (privs[5] == 1);
				tci.saveDBGroupsPriv = (privs[6] == 1);
				tci.deleteDBGroupsPriv = (privs[7] == 1);
			}

			//..... FLAGS: 8=mvi

			if (privs != null && privs.length >= 9)
			{
				tci.mviPriv = (privs[8] == 1);
			}  

			//..... FLAGS: 9=link

			if (privs != null && privs.length >= 10)
			{
				tci.linkPriv = (privs[9] == 1);
			}

			//..... FLAGS: 10=edit mpd

			if (privs != null && privs.length >= 11)
			{
				tci.editMpdPriv = (privs[10] == 1);
			}


			//..... FLAGS: 11=edit personal collections

			if (privs != null && privs.length >= 12)
			{
				tci.editPersonalCollections = (privs[11] == 1);
			}


			//..... FLAGS: 12=presentation export resolution 

			if (privs != null && privs.length >= 13)
			{
				tci.presentationExportMaxResolution = privs[12];
			}
			
			// ..... If the presentation resolution does not come from the priv array, use the 
			//       default.
			else
			{
				tci.presentationExportMaxResolution = tci.getDefaultPresentationExportMaxResolution();
			}
		}
	}



	/**
	 Set the databaseDebugFile and databaseDebugMode variables to assist in debugging.
	 @param databaseDebugFile (String) The debug file that the DatabaseConnectorGenerator writes to if databaseDebugMode is true.
	 @param databaseDebugMode (boolean) Whether the DatabaseConnectorGenerator should write to the database debug file.
	 */
	public void setDatabaseDebugging(String databaseDebugFile, boolean databaseDebugMode) {

		this.databaseDebugFile = databaseDebugFile;
		this.databaseDebugMode = databaseDebugMode;
	}



	/**
	 Set the proxyDebugFile and proxyDebugMode class level variables above to assist in debugging.
	 @param proxyDebugFile (String) The debug file that this instance writes to, if the proxyDebugMode is true.
	 @param proxyDebugMode (boolean) Whether this instance writes to the debug file or not.
	 */
	public void setProxyDebugging(String proxyDebugFile, boolean proxyDebugMode) {

		// The debug settings are static and shared by all instances, even though they are set
		// through an instance.
		DEBUG_FILENAME = proxyDebugFile;
		DEBUG_MODE = proxyDebugMode;
	}



	/**
	 Set the total number of pages to cache and the number of pages to cache in previous
	 pages, for proxy search query paging.
	 @param proxySearchTotalPages (int) The number of pages to cache, default is 7.
	 @param proxySearchPrevPages (int) The number of pages to cache in previous pages.  The default is 2.
	 */
	public void setProxySearchPaging(int proxySearchTotalPages, int proxySearchPrevPages) {

		// The total is kept at 1 or more, and the previous pages stay below the total. For
		// example, a total of 5 with 7 previous pages becomes 5 and 4, and a total of 0 becomes 1
		// and 0.
		if (proxySearchTotalPages <= 0)
		{
			proxySearchTotalPages = 1;
			proxySearchPrevPages = 0;
		}

		else if (proxySearchPrevPages >= proxySearchTotalPages)
		{
			proxySearchPrevPages = proxySearchTotalPages - 1;
		}

		// These are static, so the setting applies to every instance.
		RESULTS_CACHE_TOTAL_PAGES = proxySearchTotalPages;
		RESULTS_CACHE_PREV_PAGES = proxySearchPrevPages;
	}



	/**
	 Set the query log directory, query log file, a boolean whether or not to write to the query log file
	 and the Host IP address for appending to the log file.
	 @param queryLogDirectory (String) The directory under which the query log file resides.
	 @param queryLogFile (String) The name of the query log file.
	 @param queryLogMode (boolean) Whether or not to write to the query log file.
	 @param hostIP (String) The Host IP address for appending to the log file.
	 */
	public void setSearchQueryLogging(String queryLogDirectory, String queryLogFile, boolean queryLogMode, String hostIP) {

		// The directory is joined to the file name with no separator added, so it must end with
		// its own separator.
		QUERY_LOG_DIRECTORY = queryLogDirectory;
		QUERY_LOG_FILENAME = queryLogFile;
		QUERY_LOG_MODE = queryLogMode;
		HOST_IP = hostIP;
	}



	/**
	 Set the connect string with the parameters.
	 @param connectString (String) The connectstring to set.
	 @param useLowerCaseCommand (boolean) Whether to use lower case database commands or not.
	 @param useLowerCaseCommandOnSearchValue (boolean) Whether to use lower case database commands on search values or not.
	 @param useDistinctKeyword (boolean) Whether to use distinct keyword in database commands or not.
	 @param useUniqueListCache (boolean) Whether to use the getUniqueList() caching feature or not.
	 @param caseInsensitiveComparison (boolean) Whether to make database command comparisons case insensitive or not.
	 @param useValueFromSubQuery (boolean) Whether method uses the value from the sub query instead of the sub column.
	 @param username (String) The database username to use when connecting.
	 @param password (String) The password to use when connecting.
	 @param jdbcDriverName (String) The JDBC driver name
	 @param jdbcUrlPrefix (String) The JDBC URL string
	 @param jdbcConnectionPool (int) The number of backend database connections to utilize in a pool (e.g., 4 connections).
	 */
	public void setConnectString(String connectString,
								 boolean useLowerCaseCommand,
								 boolean useLowerCaseCommandOnSearchValue,
								 boolean useDistinctKeyword,
								 boolean useUniqueListCache,
								 boolean caseInsensitiveComparison,
								 boolean useValueFromSubQuery,
								 String username, 
								 String password,
								 String jdbcDriverName,
								 String jdbcUrlPrefix,
								 int jdbcConnectionPool,
								 long jdbcConnectionValidatePeriod,
								 String leftEscapeDelim,
								 String rightEscapeDelim,
								 String globalEscapeDelimiter,
								 String unicodeFieldPrefix,
								 int queryMode) {

		debugFile("in setConnectString().");

		// A null connect string leaves all settings and the current connector unchanged.
		if (connectString != null)
		{
			this.connectString = connectString;
			this.useLowerCaseCommand = useLowerCaseCommand;
			this.useLowerCaseCommandOnSearchValue = useLowerCaseCommandOnSearchValue;
			this.useDistinctKeyword = useDistinctKeyword;
			this.useUniqueListCache = useUniqueListCache;
			this.caseInsensitiveComparison = caseInsensitiveComparison;
			this.useValueFromSubQuery = useValueFromSubQuery;
			this.leftEscapeDelim = leftEscapeDelim;
			this.rightEscapeDelim = rightEscapeDelim;
			this.globalEscapeDelimiter = globalEscapeDelimiter;
			this.unicodeFieldPrefix = unicodeFieldPrefix;
			this.queryMode = queryMode;

			// just for debugging...
			debugFile("useLowerCaseCommand is: " + useLowerCaseCommand);
			debugFile("useLowerCaseCommandOnSearchValue is: " + useLowerCaseCommandOnSearchValue);
			debugFile("useDistinctKeyword is: " + useDistinctKeyword);
			debugFile("useUniqueListCache is: " + useUniqueListCache);
			debugFile("caseInsensitiveComparison is: " + caseInsensitiveComparison);
			debugFile("useValueFromSubQuery is: " + useValueFromSubQuery);
			debugFile("Connect string set: '" + connectString + "'.");
			debugFile("leftEscapeDelim set: '" + this.leftEscapeDelim + "'.");
			debugFile("rightEscapeDelim set: '" + this.rightEscapeDelim + "'.");
			debugFile("globalEscapeDelimiter set: '" + this.globalEscapeDelimiter + "'.");
			debugFile("unicodeFieldPrefix set: '" + this.unicodeFieldPrefix + "'.");
			debugFile("queryMode set: '" + this.queryMode + "'.");

			// The generator is created only once. Later calls reuse it, so the debug file and mode
			// are fixed at first creation.
			if (databaseConnectorGenerator == null)
			{
				databaseConnectorGenerator = new DatabaseConnectorGenerator();
				databaseConnectorGenerator.DEBUG_FILENAME = databaseDebugFile;
				databaseConnectorGenerator.DEBUG_MODE = databaseDebugMode;
			}
			databaseConnectorGenerator.setDefaultJdbcDriverName(jdbcDriverName);
			databaseConnectorGenerator.setDefaultJdbcUrlPrefix(jdbcUrlPrefix);
			// The pool size is set only for values above 1, so 0 or 1 keeps the generator's
			// default.
			if (jdbcConnectionPool > 1)
			{
				databaseConnectorGenerator.setDefaultJdbcConnectionPool(jdbcConnectionPool);
			}
			databaseConnectorGenerator.getConnector(connectString, null, username, password);
			// The validate period is applied after the connector is obtained, and only for
			// positive values.
			if (jdbcConnectionValidatePeriod > 0)
			{
				databaseConnectorGenerator.setDefaultJdbcConnectionValidatePeriod(jdbcConnectionValidatePeriod);
			}

			// Determine if we're talking to an MS Access database.
			msAccessMode = isMSAccessMode(connectString);

			if (msAccessMode) {
				debugFile("Operating in MS Access mode.");
			}

			debugFile("Constructing preliminary image group.");
			// This temporary connector exists only to read the database version, which
			// getBackendConnector needs in order to choose a connector type.
			InsightBackendConnector ig = new InsightBackendConnector(getBackendParameters());

			debugFile("Querying database for version number.");
			DB_VERSION = ig.getDatabaseVersion();
			debugFile("DB version: " + DB_VERSION);

			debugFile("Constructing final image group.");

			// true rebuilds the parameters so that they reflect the settings just stored and the
			// generator. Otherwise a Hashtable cached from an earlier call would be reused.
			theBackendConnector = getBackendConnector(true);

			debugFile("Final image group received, theBackendConnector: " + theBackendConnector);
		}
		else
		{
			debugFile("setConnectString() received null.");
		}
	}



	/**
	 Call the finalize() method of the backend connector to release the
	 database connection.
	 */
	public void finalize() {

		if (theBackendConnector != null)
		{
			theBackendConnector.finalize();
		}

	}



	public GroupInformation openGroup(Integer uniqueCollectionID, Vector imagesInGroup, String vcid)
	{
		if(theBackendConnector != null)
			return theBackendConnector.openGroup(uniqueCollectionID, imagesInGroup, vcid);

		debugFile("The backend connector is not defined.");
		return null;
	}

	public void openCollectionConfiguration(String institutionID, String collectionID, String vcID)
	{
		if (theBackendConnector != null)
			theBackendConnector.openCollectionConfiguration(institutionID, collectionID, vcID);
	}


	public String getCollectionConfigurationValue(String fieldName)
	{
		String value = null;

		if (theBackendConnector != null)
		{
			value = theBackendConnector.getCollectionConfigurationValue(fieldName);
		}

		debugFile("CollectionConfigurationValue is: " + value);
		return value;
	}


	public void closeCollectionConfiguration()
	{
		if (theBackendConnector != null)
			theBackendConnector.closeCollectionConfiguration();
	}
	
	/**
	Get the collection list.
	@return The String[] containing the collection list.
	*/
	public String[] getCollectionList() {
		
		if (theBackendConnector != null)
		{
      List groups = theBackendConnector.getCollectionList();

      String[] names = new String[0];
      // An empty or null list gives an empty array.
      if(InsightUtilities.isNonEmpty(groups))
      {
        names = new String[groups.size()];
        for(int i=0; i < groups.size();i++)
        {
           names[i] = ((GroupInformation) groups.get(i)).getGroupName();
        }
      }

			return names;
		}
		debugFile("getCollectionList(): The InsightBackendConnector is not defined.");
		return new String[0];
	}

	/**
	 Get the list of groups that the current user is allowed to view, add to, or remove from.
	 @param uniqueCollectionID the unique ID of the collection which contains the groups we want to retrieve
	 @return All the named groups from the current collection.
	 */
	public String[] getGroupList(Integer uniqueCollectionID, String vcID) {

		if (theBackendConnector != null)
		{
      List groups = theBackendConnector.getGroupList(uniqueCollectionID, vcID);

      // Skip groups that have no name.
      ArrayList names = new ArrayList();
      for(int i=0; i < groups.size();i++)
      {
          String oneName = ((GroupInformation) groups.get(i)).getGroupName();
          // Groups without a name are left out, so the array can be shorter than the backend list.
          if(oneName != null)
          {
              names.add(oneName);
          }
      }

			return (String[])names.toArray(new String[0]);
		}
		debugFile("getGroupList(): The InsightBackendConnector is not defined.");
		return new String[0];
	}
	
	/**
	Get a list of all the trinities that the current user has access to.
	@return A List of GroupInformation objects for all the available Trinities.
	*/
	public List getTrinityList()
	{
		if (theBackendConnector != null)
		{
      return theBackendConnector.getTrinityList();
		}

		debugFile("getTrinityList(): The InsightBackendConnector is not defined.");
      return new Vector();
	}
	
	/**
	Gets a list of all user groups that the user belongs to.
	@return	A List containing all the user groups that the user is a member of.
	*/
	public List getUserGroupList()
	{
    List userGroups = null;
		
    if (theBackendConnector != null)
		{
      userGroups = theBackendConnector.getUserGroupList();
      return userGroups;
		}

		debugFile("getUserGroupList():  The InsightBackendConnector is not defined.");
      return new ArrayList();

	}

	/*
	 * Determine whether the passed in userGroup is the exact
	 * userGroup requested (as specified in the vocabulary), AND
	 * the Browser's IP address is within its valid range.
	 */
	public UserGroup isBrowserIPAddressInRange(UserGroupKey userGroupKey,String browserIPAddress)
	{
		UserGroup rc = null;
        List userGroups = getUserGroupList();
        	// The first group that equals the key and accepts the address is returned. If none
        	// does, the result is null.
        	for (Iterator it = userGroups.iterator(); it.hasNext();)
		{
			UserGroup group = (UserGroup)it.next();
			if (group.equals(userGroupKey))
			{
				if (group.isBrowserIPAddressInRange(browserIPAddress))
				{
					rc = group;
					break;
				}
			}
		}
		return rc;
	}

	/**
	 Create a new group and set it to be the current group.
	 @param uniqueCollectionID the unique ID of the collection for the new group.
	 @return The status code.
	 */
	public int newGroup(Integer uniqueCollectionID, String vcID)
	{
		// -3 is the code that every group method returns when there is no backend connector.
		int rc = -3;

		if (theBackendConnector != null)
		{
			rc = theBackendConnector.newGroup(uniqueCollectionID, vcID);
		}
		else
		{
			debugFile("newGroup(): The InsightBackendConnector is not defined.");
		}

		return rc;
	}



	/**
	 Set the open group to the one matching the specified group name.
	 @param theGroupName the name of the group to open.
	 @return The status code.
	 */
	public int openGroup(Integer uniqueCollectionID, String theGroupName, String vcID)
	{
		if (theBackendConnector != null)
		{
			return theBackendConnector.openGroup(uniqueCollectionID, theGroupName, vcID);
		}
		debugFile("openGroup(): The InsightBackendConnector is not defined.");
		return -3;
	}



	/**
	 Allows for a copy of an open group under a new name which then becomes the open group.
	 @param name the name of the new "save as" group.
	 @return The status code.
	 */
	public int saveAs(Integer uniqueCollectionID, String name, String vcID)
	{
		if (theBackendConnector != null)
		{
			return theBackendConnector.saveAs(uniqueCollectionID,  name, vcID, null);
		}
		debugFile("saveAs(): The InsightBackendConnector is not defined.");
		return -3;
	}



	/**
	 Close the current group.
	 @return The status code.
	 */
	public int closeGroup() {

		if (theBackendConnector != null)
		{
			return theBackendConnector.closeGroup();
		}
		debugFile("closeGroup(): The InsightBackendConnector is not defined.");
		return -3;
	}



	/**
	 Test if a group is open.
	 @return Whether or not a group is open.
	 */
	public boolean isOpen() {

		if (theBackendConnector != null)
		{
			return theBackendConnector.isOpen();
		}
		debugFile("isOpen(): The InsightBackendConnector is not defined.");
		return false;
	}



	/**
	 Get an int representing the type of group specified.
	 @param theGroupID is the ID number of the group to check.
	 @return The status code.
	 */
	public int getType(int theGroupID) {

		if (theBackendConnector != null)
		{
			return theBackendConnector.getType(theGroupID);
		}
		debugFile("getType(): The InsightBackendConnector is not defined.");
		return -3;
	}



	/**
	 Get the ID of the current open group.
	 @return The group ID.
	 */
	public int getGroupID() {

		if (theBackendConnector != null)
		{
			return theBackendConnector.getGroupID();
		}
		debugFile("getGroupID(): The InsightBackendConnector is not defined.");
		return 0;
	}



	/**
	 Get the ID of the specified group.
	 @param theGroupName is the name of the group for which we want the ID number.
	 @return The status code.
	 */
	public int getGroupID(Integer uniqueCollectionID, String theGroupName, String vcID)
	{
		if (theBackendConnector != null)
		{
			return theBackendConnector.getGroupID(uniqueCollectionID, theGroupName, vcID);
		}
		debugFile("getGroupID(" + theGroupName + "): The InsightBackendConnector is not defined.");
		return -3;
	}



	/**
	 Add an image to the current group by ID number.
	 @param groupAddingTo the group ID to which we are adding the image.
	 @param imageID a String representing the number of the image to add.
	 @return Boolean value indicating whether the image was successfully added
	 */
	public boolean addImage(int groupAddingTo, String imageID) {

		if (theBackendConnector != null)
		{
			try {

				// A non-numeric image ID throws NumberFormatException, which is caught and
				// reported as false.
				return theBackendConnector.addImage(groupAddingTo, Long.parseLong(imageID));

			}
			catch (Exception exc) {

				debugFile("Exception in addImage():\n"
								+ InsightUtilities.getStackTrace(exc));

				return false;
			}
		}
		debugFile("addImage(): The InsightBackendConnector is not defined.");
		return false;
	}



	/**
	 Remove an image from the current group by ID number.
	 @param imageID a String representing the number of the image to remove.
	 @return the status of the attempted removal.
	 */
	public int removeImage(int groupRemovingFrom, String imageID) {

		if (theBackendConnector != null)
		{
			try {

				// A parse failure gives -3, the same code as a missing connector.
				return theBackendConnector.removeImage(groupRemovingFrom, Long.parseLong(imageID));

			}
			catch (Exception exc) {

				debugFile("Exception in removeImage():\n"
								+ InsightUtilities.getStackTrace(exc));

				return -3;
			}
		}
		debugFile("removeImage(): The InsightBackendConnector is not defined.");
		return -3;
	}



	/**
	 Get the number of images in a group.
	 @param groupID the ID of the group for which we want the number of images.
	 @return The number of images in the group.
	 */
	public int getImageCountOfGroup(int groupID) {

		// Only one group's count is cached at a time. Asking for a different group replaces it.
		if (imageCountCached && (imageCountGroupID == groupID))
		{
			return imageCountOfGroup;
		}
		else
		{
			if (theBackendConnector != null)
			{
				// A missing connector is not cached, so the count is retried on the next call.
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
	 Get the largest change ID number.
	 @return The highest change ID from the database.
	 */
	public long getMaxEntityChangeID() {

		if (theBackendConnector != null)
		{
			return theBackendConnector.getMaxEntityChangeID();
		}
		debugFile("getMaxEntityChangeID(): The InsightBackendConnector is not defined.");
		return 0;
	}



	/**
	 Build a vector containing all the images that belong to the group.
	 @param gi-- the group info object for which we want to determine the images.
	 @return The group's images (in a Vector).
	 */
	public Vector getImagesInGroup(GroupInformation gi) {

		debugFile("Getting images in group " + gi.getGroupID() + ".");

		if (theBackendConnector == null)
		{
			debugFile("No backend connector.");
			return null;
		}

		else
		{
			return theBackendConnector.getImagesInGroup(gi.getGroupID(),
														gi.getTci().getProfileID(), 
														gi.getTci().getUserCollection(),
														gi.getTci());
		}
	}



	/**
	 Build a search criterion array representing the search fields and data.
	 @return The search criteria, or an empty array if the backend connector is not defined.
	 */
	public FieldCriterion[] getSearchCriteriaAsArray(String institutionID, String collectionID, String vcID) {

		if (theBackendConnector != null)
		{
			return theBackendConnector.getSearchCriteriaAsArray(institutionID, collectionID, vcID);
		}
		debugFile("getSearchCriteriaAsArray(): The InsightBackendConnector is not defined.");
		return new FieldCriterion[0];
	}


	/**
	 Set the sort fields based on fields names in a String[].
	 
	 @param fieldNames are the names of the sort fields
	 */
	 
 	 public void setSortFields (String[] fieldNames) {

		sortFieldNames = fieldNames;
	}    


	// allCollectionCache *******************

	/**
	 Get all collection thumbnail results in a populated Vector, returns the old
	 cached Vector or loads the new cache, in this backend connector version,
	 this is only needed for query, not view results.

	 @param groupID the current group ID.
	 @param theFields (String[]) The fields to return data from.
	 @param theSortFields (String[]) The sort field names used to check the cache.
	 @param searchCriteria (Object[]) The array containing the most recent search criteria.
	 @param profileID (int) The integer representing the current profile.
	 @param userCollection (int) The integer representing the current user collection.
	 @return A Vector containing the results or null.
	 */
	private synchronized Vector getAllCollectionThumbnailResults(int collectionUniqueID, int groupID,
													 String[] theFields, String[] theSortFields, Object[] searchCriteria,
													 int profileID, int userCollection, int start, int length, String clientIP, TrinityCollectionInfo tci)
	{
		// First check if the collectionUniqueID is within the cache range.  (Can not ask for all collection data without this.)
		if ((collectionUniqueID < 1) || (collectionUniqueID > MAX_COLLECTION_COUNT)) {return null;}

		if (theFields == null) {return null;}
		if (theSortFields == null) {return null;}
		boolean buildCache = false;

		// First check for the validity of the cache -- examine the total records,
		// the groupID, the fields, the sort fields, the image count and the max entity
		// change ID, and return the cached Vector if they all match.

		// check if the total records is OK:
		if (allCollectionTotalRecords[collectionUniqueID - 1] <= 0) {buildCache = true;}

		// check if the groupID is OK:
		if (allCollectionGroupID[collectionUniqueID - 1] != groupID) {buildCache = true;}

		// check if the profile and user collection are OK:
		if (allCollectionProfileID[collectionUniqueID - 1] != profileID) {buildCache = true;}
		if (allCollectionUserCollection[collectionUniqueID - 1] != userCollection) {buildCache = true;}

		// check if the search fields are the same
		if (!buildCache)
		{
			String[] cacheFields = (String[]) allCollectionFields[collectionUniqueID - 1];
			if (cacheFields == null)
			{
				buildCache = true;
			}
			else
			{
				if (cacheFields.length == theFields.length)
				{
					for (int i = 0; i < theFields.length; i++)
					{
						if (!cacheFields[i].equals(theFields[i]))
						{
							buildCache = true;
							break;
						}
					}
				}
				else
				{
					buildCache = true;
				}
			}
		}

		// check if the sort fields are the same
		if (!buildCache)
		{
			String[] cacheSortFields = (String[]) allCollectionSortFields[collectionUniqueID - 1];
			if (cacheSortFields == null)
			{
				buildCache = true;
			}
			else
			{
				if (cacheSortFields.length == theSortFields.length)
				{
					for (int i = 0; i < theSortFields.length; i++)
					{
						if (!cacheSortFields[i].equals(theSortFields[i]))
						{
							buildCache = true;
							break;
						}
					}
				}
				else
				{
					buildCache = true;
				}
			}
		}

		// check if the image count is OK:
		if (!buildCache)
		{
			// This may query the backend, unless the count for this group is still cached.
			int imageCount = getImageCountOfGroup(groupID);
			if (allCollectionImageCount[collectionUniqueID - 1] != imageCount) {buildCache = true;}
		}

		// check if the cached rows cover the requested length:
		if (!buildCache)
		{
			Vector cachedResults = allCollectionResults[collectionUniqueID - 1];
			if ((cachedResults == null) || (cachedResults.size() < Math.min(length, allCollectionTotalRecords[collectionUniqueID - 1]))) {buildCache = true;}
		}

		if (!buildCache)
		{
			long maxid = getMaxEntityChangeID();
			// A different max entity change ID means the database changed since the slot was
			// filled. The new ID is stored now so that the next call can match it.
			if (allCollectionMaxEntityChangeID[collectionUniqueID - 1] != maxid)
			{
				allCollectionMaxEntityChangeID[collectionUniqueID - 1] = maxid;
				buildCache = true;
			}
		}
		else
		{
			// Also update this if we are rebuilding the cache
			allCollectionMaxEntityChangeID[collectionUniqueID - 1] = getMaxEntityChangeID();
		}

		// if the cache is not valid then perform beginThumbnailQuery() and populate the cache before returning the results:
		if (buildCache)
		{
			// A cache rebuild indicates a DB change that could cause the unique list cache
			// to be invalid, so clear it here as well:
			TrinityConnector.clearuniqueListCache();

			int resultCode = beginThumbnailQuery(groupID,theFields,searchCriteria,profileID,userCollection,start,length,clientIP,tci);

			if (resultCode != -1)
			{
				return null;
			}
			else
			{
				// reset these values
				allCollectionTotalRecords[collectionUniqueID - 1] = 0;
				// The slot keeps a reference to this instance's results Vector. A later query
				// replaces this.results with a new Vector rather than changing the stored one.
				allCollectionResults[collectionUniqueID - 1] = results;
				allCollectionGroupID[collectionUniqueID - 1] = groupID;
				allCollectionProfileID[collectionUniqueID - 1] = profileID;
				allCollectionUserCollection[collectionUniqueID - 1] = userCollection;
				allCollectionFields[collectionUniqueID - 1] = theFields;
				allCollectionSortFields[collectionUniqueID - 1] = theSortFields;
				// The count is read after the query because beginThumbnailQuery clears
				// imageCountCached, which forces a fresh count.
				allCollectionImageCount[collectionUniqueID - 1] = getImageCountOfGroup(groupID);
				allCollectionTotalRecords[collectionUniqueID - 1] = resultsTotalRecords;
			}
		}

		return allCollectionResults[collectionUniqueID - 1];
	}



	/**
	 Check all collection max entity change ID to determine
	 whether the cache needs to be flushed, this method needs
	 to be called before any cache access (to keep the cache
	 sync'ed with what is in the DB).
	 @param collectionUniqueID the collectionUniqueID
	 */
	private void checkAllCollectionMaxEntityChangeID(int collectionUniqueID)
	{
		synchronized (BrowserInsightTrinityProxy.class) {
		// IDs outside the cache range have no stored change ID to compare against, so the unique
		// list cache is always cleared for them.
		if ((collectionUniqueID < 1) || (collectionUniqueID > MAX_COLLECTION_COUNT))
		{
			// Collection IDs outside the cache range can not be checked, so always
			// clear the unique list cache for them:
			TrinityConnector.clearuniqueListCache();
		}
		else
		{
			long maxid = getMaxEntityChangeID();
			if (allCollectionMaxEntityChangeID[collectionUniqueID - 1] != maxid)
			{
				allCollectionMaxEntityChangeID[collectionUniqueID - 1] = maxid;
				// Zeroing the total invalidates the all-collection slot, so the next
				// all-collection search rebuilds it.
				allCollectionTotalRecords[collectionUniqueID - 1] = 0;
				TrinityConnector.clearuniqueListCache();
			}
		}
		}
	}



	/**
	 Check the cached all collection total records by collectionUniqueID.  Return 0 if not matched.

	 @param collectionUniqueID the collectionUniqueID
	 @return The number of cached records for the current collectionUniqueID.
	 */
	private synchronized int getAllCollectionTotalRecords(int collectionUniqueID)
	{
		// First check if the collectionUniqueID is within the cache range.
		if ((collectionUniqueID >= 1) && (collectionUniqueID <= MAX_COLLECTION_COUNT))
		{
			// A total of 0 means the slot is empty, invalidated, or held no rows.
			return allCollectionTotalRecords[collectionUniqueID - 1];
		}
		else
		{
			return 0;
		}
	}
	// end allCollectionCache ***************



	/**
	 The thumbnail query, returns all the thumbnail field values and data.

	 @param allCollectionSearch (boolean) Indicates whether an all collection search (used for caching).
	 @param collectionUniqueID (int) The unique id used in the caching of the all collection.
	 @param paging (boolean) Indicates whether paging is required.
	 @param freeTextSearch (boolean) Indicates whether the search is a free text search.
	 @param groupID (int) The group ID to be searched.
	 @param theFields (String[]) The fields to return data from.
	 @param searchCriteria (Object[]) The array containing the most recent search criteria.
	 @param profileID (int) The integer representing the current profile.
	 @param userCollection (int) The integer representing the current user collection.
	 @param start (int) The starting row for the search.
	 @param length (int) The page length for the search.
	 @return The status code integer.
	 */
	public int beginBrowserThumbnailQuery(boolean allCollectionSearch, int collectionUniqueID, boolean paging,
										  boolean freeTextSearch, int groupID,
										  String[] theFields, Object[] searchCriteria,
										  int profileID, int userCollection, int start, int length, String clientIP, TrinityCollectionInfo tci) {

		int resultCode = -1;

		// Check if we are paging through a cached result.
		if (paging && (length == resultsPageLength) && (resultsTotalRecords > 0))
		{
			// The cached window holds RESULTS_CACHE_TOTAL_PAGES pages starting at resultsStart, so
			// any start up to the first row of the last cached page is served from memory. For
			// example, with a page length of 10, 7 pages and resultsStart 20, starts from 20 to 80
			// reuse the cache.
			if ((resultsStart <= start) &&
				(start <= resultsStart + (resultsPageLength * (RESULTS_CACHE_TOTAL_PAGES - 1))))
			{
				// Adjust the results offset for paging within the results, and don't search again...
				resultsOffset = start - resultsStart;
				resultsPageLength = length;
				resultsIndex = resultsOffset;
				return resultCode;
			}

			// Calculate the start row for the cached results.
			resultsStart = start - (RESULTS_CACHE_PREV_PAGES * length);

			// Make sure the start row is >= 0.
			if (resultsStart < 0) {
				resultsStart = 0;
			}

			// Make sure we aren't caching more results than are returned.
			while ((resultsStart + (length * (RESULTS_CACHE_TOTAL_PAGES - 1))) > resultsTotalRecords) {
				resultsStart -= length;
			}

			// Make sure the start row is >= 0 again...
			if (resultsStart < 0) {
				resultsStart = 0;
			}
		}

		// Not paging, so start at the requested row.
		else
		{
			// reset the results start
			resultsStart = start;

			// check for the all collection
			if (allCollectionSearch && !paging && (start == 0) && !freeTextSearch)
			{
				// With a single cached page there is nothing to reuse, so the shared cache is
				// bypassed.
				if (RESULTS_CACHE_TOTAL_PAGES > 1)
				{
					// always set this false to ensure that we get the updated total cache count
					// on the next collection count proxy call:
					imageCountCached = false;
					// The cache is loaded with all RESULTS_CACHE_TOTAL_PAGES pages starting at row
					// 0. The sort fields come from setSortFields, not from a parameter.
					synchronized (BrowserInsightTrinityProxy.class)
					{
						results = getAllCollectionThumbnailResults(collectionUniqueID, groupID, theFields, sortFieldNames, searchCriteria, profileID, userCollection, resultsStart, length * RESULTS_CACHE_TOTAL_PAGES, clientIP, tci);
						resultsTotalRecords = getAllCollectionTotalRecords(collectionUniqueID);
					}

					// use the cache only if data returned...
					if (resultsTotalRecords > 0)
					{
						ThumbnailQuery tq = new ThumbnailQuery (new CollectionKeyWrapper (tci.getInstitutionID(), 
																						   tci.getCollectionID(), 
																						   tci.getVCID()),       
                                                           		"", 
																groupID, 
																null, 
																null, 
																searchCriteria, 
																false, 
																thumbnailSize, 
                                                 				profileID, 
																userCollection,
																tci.isPersonalCollection());

						// A query served from the cache is still logged, with the cached total as
						// its result count.
						tq.resultCount = resultsTotalRecords;
						logSearchQuery(tq, clientIP, tci);

						// On this path resultsStart equals start, which is 0, so the offset is 0.
						resultsOffset = start - resultsStart;
						resultsPageLength = length;
						resultsIndex = resultsOffset;
						return resultCode;
					}
				}
			}
		}

		// If the call to function is a free text search, than call that search fc
		// with all the same parameters.
		if (freeTextSearch) {
			// For free text, the criteria array must actually be a String[], or the cast throws.
			resultCode = beginFreeTextThumbnailQuery(groupID, theFields, (String[])searchCriteria,
					profileID, userCollection, resultsStart, length * RESULTS_CACHE_TOTAL_PAGES, clientIP, tci);
		} else {
			resultCode = beginThumbnailQuery(groupID, theFields, searchCriteria,
					profileID, userCollection, resultsStart, length * RESULTS_CACHE_TOTAL_PAGES, clientIP, tci);
		}

		// The offset places the requested row inside the fetched window. For example, start 100
		// with resultsStart 80 gives an offset of 20.
		resultsOffset = start - resultsStart;
		resultsPageLength = length;
		resultsIndex = resultsOffset;

		return resultCode;
	}



	/**
	 The thumbnail query, returns all the thumbnail field values and data.

	 @param groupID (int) The group ID to be searched.
	 @param theFields (String[]) The fields to return data from.
	 @param profileID (int) The integer representing the current profile.
	 @param userCollection (int) The integer representing the current user collection.
	 @return The status code integer.
	 */
	public int beginThumbnailQuery(int groupID, String[] theFields,
								   int profileID, int userCollection, String clientIP, TrinityCollectionInfo tci) {

		return beginThumbnailQuery(groupID, theFields, new Object[0],
				profileID, userCollection, false, 0, 0, clientIP, tci);
	}



	/**
	 The expanded thumbnail query, returns all the thumbnail field values and data
	 for the search criteria passed in.

	 @param groupID (int) The group ID to be searched.
	 @param theFields (String[]) The fields to return data from.
	 @param searchCriteria (Object[]) The array containing the most recent search criteria.
	 @param profileID (int) The integer representing the current profile.
	 @param userCollection (int) The integer representing the current user collection.
	 @return The status code integer.
	 */
	public int beginThumbnailQuery(int groupID, String[] theFields, Object[] searchCriteria,
								   int profileID, int userCollection, String clientIP, TrinityCollectionInfo tci) {

		return beginThumbnailQuery(groupID, theFields, searchCriteria,
				profileID, userCollection, false, 0, 0, clientIP, tci);
	}



	/**
	 The expanded thumbnail query, returns all the thumbnail field values and data
	 with a starting row and page length.

	 @param groupID (int) The group ID to be searched.
	 @param theFields (String[]) The fields to return data from.
	 @param profileID (int) The integer representing the current profile.
	 @param userCollection (int) The integer representing the current user collection.
	 @param start (int) The starting row for the search.
	 @param length (int) The page length for the search.
	 @return The status code integer.
	 */
	public int beginThumbnailQuery(int groupID, String[] theFields,
								   int profileID, int userCollection, int start, int length, String clientIP, TrinityCollectionInfo tci) {

		return beginThumbnailQuery(groupID, theFields, new Object[0],
				profileID, userCollection, true, start, length, clientIP, tci);
	}



	/**
	 The expanded thumbnail query, returns all the thumbnail field values and data
	 for the search criteria passed in with a starting row and page length.

	 @param groupID (int) The group ID to be searched.
	 @param theFields (String[]) The fields to return data from.
	 @param searchCriteria (Object[]) The array containing the most recent search criteria.
	 @param profileID (int) The integer representing the current profile.
	 @param userCollection (int) The integer representing the current user collection.
	 @param start (int) The starting row for the search.
	 @param length (int) The page length for the search.
	 @return The status code integer.
	 */
	public int beginThumbnailQuery(int groupID, String[] theFields, Object[] searchCriteria,
								   int profileID, int userCollection, int start, int length, String clientIP, TrinityCollectionInfo tci) {

		return beginThumbnailQuery(groupID, theFields, searchCriteria,
				profileID, userCollection, true, start, length, clientIP, tci);
	}



	/**
	 The expanded thumbnail query, returns all the thumbnail field values and data
	 for the search criteria passed in with a starting row and page length.

	 This is the query method that does all of the heavy lifting.  The other
	 thumbnail query methods pass their criteria to this method.

	 @param groupID (int) The group ID to be searched.
	 @param theFields (String[]) The fields to return data from.
	 @param searchCriteria (Object[]) The array containing the most recent search criteria.
	 @param profileID (int) The integer representing the current profile.
	 @param userCollection (int) The integer representing the current user collection.
	 @param singleSortMode (boolean) The sort mode passed to the backend connector.
	 @param start (int) The starting row for the search.
	 @param length (int) The page length for the search.
	 @return The status code integer.
	 */
	public int beginThumbnailQuery(int groupID, String[] theFields, Object[] searchCriteria,
									int profileID, int userCollection, boolean singleSortMode, int start, int length, String clientIP,  TrinityCollectionInfo tci) {

		debugFile("in beginThumbnailQuery().");

		// Perform the query.
		try {

			debugFile("theFields: " + theFields);
			if (theFields != null) {
				debugFile("theFields.length: " + theFields.length);
			}

			for (int i = 0; (theFields != null) && (i < theFields.length); i++) {
				debugFile("theFields[" + i + "]: " + theFields[i]);
			}

			debugFile("sortFieldNames: " + sortFieldNames);

			if (sortFieldNames != null) {
				debugFile("sortFieldNames.length: " + sortFieldNames.length);
			}

			for (int i = 0; (sortFieldNames != null) && (i < sortFieldNames.length); i++) {
				debugFile("sortFieldNames[" + i + "]: " + sortFieldNames[i]);
			}


			// The paging state is reset before querying, so a failed query leaves an empty result
			// set with zero records.
			resultsIndex = 0;
			resultsTotalRecords = 0;
			resultsPageLength = length;
			// Any new query may change group contents, so the single cached image count is
			// dropped.
			imageCountCached = false;

			if (theBackendConnector != null) {

				// Set up the query so that we can log the events:
				ThumbnailQuery tq = new ThumbnailQuery(
										new CollectionKeyWrapper(tci.getInstitutionID(), tci.getCollectionID(), tci.getVCID()),
							 			"", 
										groupID, 
										null, 
										null, 
										searchCriteria, 
										false, //boolean is free text search
										thumbnailSize, 
										 profileID, 
										 userCollection,
										 tci.isPersonalCollection());



				// singleSortMode is false for the overloads without paging and true for the paged
				// ones.
				results = theBackendConnector.doBrowserInsightThumbnailQuery(groupID, theFields, sortFieldNames,
										searchCriteria, false, thumbnailSize,
										profileID, userCollection, singleSortMode, start,
										length, tci.getUniqueCollectionID());

				// The total is read from the connector after the query and covers all matching
				// rows, not just the fetched window.
				resultsTotalRecords = theBackendConnector.getTotalRecords();
				tq.resultCount = resultsTotalRecords;

				// log the search query
				logSearchQuery(tq, clientIP, tci);
			}
			else {
				debugFile("InsightBackendConnector not defined.");
				results = new Vector(0);
			}
		}

		catch (Exception exc) {

			debugFile("Exception in beginThumbnailQuery():\n"
							+ InsightUtilities.convertStackTraceToString(exc));

			results = new Vector(0);
		}

		catch (Error err) {

			debugFile("Error in beginThumbnailQuery():\n"
							+ InsightUtilities.convertStackTraceToString(err));

			results = new Vector(0);
		}

		// -1 is returned whether or not the query succeeded. Callers detect an empty result
		// through getRecordCount.
		return -1;
	}



	/**
	 The free text search thumbnail query, returns all the thumbnail field values
	 and data for the free text string passed in.

	 @param groupID (int) The group ID to be searched.
	 @param theFields (String[]) The fields to return data from.
	 @param freeText (String[]) The String array containing the most recent free text strings.
	 @param profileID (int) The integer representing the current profile.
	 @param userCollection (int) The integer representing the current user collection.
	 @return The status code integer.
	 */
	public int beginFreeTextThumbnailQuery(int groupID, String[] theFields, String[] freeText,
										   int profileID, int userCollection, String clientIP, TrinityCollectionInfo tci) {

		return beginFreeTextThumbnailQuery(groupID, theFields, freeText,
				profileID, userCollection, false, 0, 0, clientIP, tci);
	}



	/**
	 The free text search and paging thumbnail query, returns all the thumbnail
	 field values and data for the free text string passed in.

	 @param groupID (int) The group ID to be searched.
	 @param theFields (String[]) The fields to return data from.
	 @param freeText (String[]) The String array containing the most recent free text strings.
	 @param profileID (int) The integer representing the current profile.
	 @param userCollection (int) The integer representing the current user collection.
	 @param start (int) The starting row for the search.
	 @param length (int) The page length for the search.
	 @return The status code integer.
	 */
	public int beginFreeTextThumbnailQuery(int groupID, String[] theFields, String[] freeText,
										   int profileID, int userCollection, int start, int length, String clientIP, TrinityCollectionInfo tci) {

		return beginFreeTextThumbnailQuery(groupID, theFields, freeText,
				profileID, userCollection, true, start, length, clientIP, tci);
	}



	/**
	 The free text search thumbnail query, returns all the thumbnail field values
	 and data for the free text string passed in.

	 This is the free text query method that does all of the heavy lifting.  The other
	 free text query methods pass their criteria to this method.

	 @param groupID (int) The group ID to be searched.
	 @param theFields (String[]) The fields to return data from.
	 @param freeText (String[]) The String array containing the most recent free text strings.
	 @param profileID (int) The integer representing the current profile.
	 @param userCollection (int) The integer representing the current user collection.
	 @param singleSortMode (boolean) The sort mode passed to the backend connector.
	 @param start (int) The starting row for the search.
	 @param length (int) The page length for the search.
	 @return The status code integer.
	 */
	public int beginFreeTextThumbnailQuery(int groupID, String[] theFields, String[] freeText,
											int profileID, int userCollection, boolean singleSortMode, int start, int length, String clientIP, TrinityCollectionInfo tci) {

		debugFile("in beginFreeTextThumbnailQuery().");

		try {
			debugFile("theFields: " + theFields);


			for (int i = 0; (theFields != null) && (i < theFields.length); i++) {
				debugFile("theFields[" + i + "]: " + theFields[i]);
			}

			debugFile("sortFieldNames: " + sortFieldNames);

			for (int i = 0; (sortFieldNames != null) && (i < sortFieldNames.length); i++) {
				debugFile("sortFieldNames[" + i + "]: " + sortFieldNames[i]);
			}


			resultsIndex = 0;
			resultsTotalRecords = 0;
			resultsPageLength = length;
			imageCountCached = false;

			if (theBackendConnector != null) {

				// Set up the query so that we can log the events:
				ThumbnailQuery tq = new ThumbnailQuery(
										new CollectionKeyWrapper(tci.getInstitutionID(), tci.getCollectionID(), tci.getVCID()),
							 			"", 
										groupID, 
										null, 
										null, 
										freeText, 
										true, //boolean is free text search
										thumbnailSize, 
										 profileID, 
										 userCollection,
										 tci.isPersonalCollection());



				results = theBackendConnector.doBrowserInsightThumbnailQuery(groupID, theFields, sortFieldNames,
										freeText, true, thumbnailSize,
										profileID, userCollection, singleSortMode, start,
										length, tci.getUniqueCollectionID());

				resultsTotalRecords =  theBackendConnector.getTotalRecords();
				tq.resultCount = resultsTotalRecords;

				// log the free text search query
				logSearchQuery(tq, clientIP, tci);
			}
			else {
				debugFile("InsightBackendConnector not defined.");
				results = new Vector(0);
			}
		}
		catch (Exception exc) {

			// This writes the stack trace even when DEBUG_MODE is false, as long as DEBUG_FILENAME
			// is set.
			debugFileWriteStackTrack(exc);
			results = new Vector(0);
		}

		return -1;
	}



	/**
	 Get the record count after the last query.
	 @return The number of records.
	 */
	public int getRecordCount() {

		return resultsTotalRecords;
	}



	/**
	 Move to the first item of the current page of results.
	 @return The status code.
	 */
	public int firstItem() {

		// This returns to the first row of the current page within the cached window, not to row 0
		// of the window.
		resultsIndex = resultsOffset;
		return -1;
	}



	/**
	 Increment the results index.
	 @return The status code.
	 */
	public int nextItem() {

		// The index is not bounded here. The row getters check it against the page and the results
		// before use.
		resultsIndex++;
		return -1;
	}


	/**
	 Move to the given row of the current page of results.
	 @return The status code, or -4 if the row is outside the page.
	 */
	public int moveTo(int toRow) {
        // toRow is relative to the current page. It must fall both inside the page length and
        // inside the rows actually held. For example, with offset 20 and page length 10, toRow 9
        // selects index 29 only if at least 30 rows are present.
        if(resultsOffset+toRow < results.size() && toRow < resultsPageLength) {
        	resultsIndex = resultsOffset+toRow;
			return -1;
        } else {
	        // -4 leaves resultsIndex unchanged.
	        return -4;
		}
	}





	/**
	Determine whether there are any more items in the current page of results.
	@return True if the end of the list is reached, false otherwise
	*/
	public boolean endOfList() {
		// The list ends at either the end of the fetched rows or the end of the current page,
		// whichever comes first.
		return (resultsIndex >= results.size()) || (resultsIndex >= (resultsOffset + resultsPageLength));
	}



	/**
	 Get the current object ID number short.

	 @return The current object ID number.
	 */
	public long getObjectID() {

		long objectID = 0;

		try {

			// An index outside the page yields 0. Any exception is logged and also yields 0.
			if ((resultsIndex < results.size()) && (resultsIndex < resultsOffset + resultsPageLength)) {

				InsightSmartClientResults iscr = (InsightSmartClientResults) results.elementAt(resultsIndex);
				objectID = iscr.objectID;
			}
		}

		catch (Exception exc) {

			debugFile("Exception at getObjectID(): " + exc);
		}

		return objectID;
	}



	/**
	 Get whether the current object ID is in a multipage set.

	 @return TRUE if the current object is in a multipage set otherwise FALSE.
	 */
	public boolean isMultipage() {

		boolean rc = false;
		try {

			if ((resultsIndex					  < results.size()) &&
							(resultsIndex < resultsOffset + resultsPageLength)) {

				InsightSmartClientResults iscr = (InsightSmartClientResults)
						results.elementAt(resultsIndex);

				rc = iscr.isMultipage();
			}
		}

		catch (Exception exc) {

			debugFile("Exception at isMultipage(): " + exc);
		}

		return rc;
	}



	/**
	 Get whether the current object ID is in a multiview set.

	 @return TRUE if the current object is in a multiview set otherwise FALSE.
	 */
	public boolean isMultiview() {

		boolean rc = false;
		try {

			if ((resultsIndex					  < results.size()) &&
							(resultsIndex < resultsOffset + resultsPageLength)) {

				InsightSmartClientResults iscr = (InsightSmartClientResults)
						results.elementAt(resultsIndex);

				rc = iscr.isMultiview();
			}
		}

		catch (Exception exc) {

			debugFile("Exception at isMultiview(): " + exc);
		}

		return rc;
	}



	/**
	 Get the image ID number for the current thumbnail.
	 @return The image ID number or -1.
	 */
	public String getImageID() {

		// "-1" is returned when there is no current row or on any exception.
		String imageID = "-1";

		try {

			if ((resultsIndex < results.size()) && (resultsIndex < resultsOffset + resultsPageLength)) {

				InsightSmartClientResults iscr = (InsightSmartClientResults) results.elementAt(resultsIndex);
				imageID = iscr.imageID + "";
			}
		}

		catch (Exception exc) {

			debugFile("Exception at getImageID():\n"
							+ InsightUtilities.getStackTrace(exc));
		}

		return imageID;
	}



	/**
	 Get the current thumbnail width.
	 @return The current width.
	 */
	public int getImageWidth() {

		int width = 0;

		try {

			if ((resultsIndex < results.size()) && (resultsIndex < resultsOffset + resultsPageLength)) {

				InsightSmartClientResults iscr = (InsightSmartClientResults) results.elementAt(resultsIndex);
				width = iscr.thumbDimension.width;
			}
		}
		catch (Exception exc) {

			debugFile("Exception at getImageWidth(): " + exc);
		}

		return width;
	}



	/**
	 Get the current thumbnail height.
	 @return The current height.
	 */
	public int getImageHeight() {

		int height = 0;

		try {

			if ((resultsIndex < results.size()) && (resultsIndex < resultsOffset + resultsPageLength)) {

				InsightSmartClientResults iscr = (InsightSmartClientResults) results.elementAt(resultsIndex);
				height = iscr.thumbDimension.height;
			}
		}
		catch (Exception exc) {

			debugFile("Exception at getImageHeight(): " + exc);
		}

		return height;
	}



	/**
	 Get the thumbnail URL of the current result row.
	 @return The thumbnail URL for the current row or an error message.
	 */
	public String getThumbnail() {

		// When there is no current row, the caller receives this message text instead of a URL.
		String thumbnailURL = "Error: BITP/getThumbnail().";

		try {

			if ((resultsIndex < results.size()) && (resultsIndex < resultsOffset + resultsPageLength)) {

				InsightSmartClientResults iscr = (InsightSmartClientResults) results.elementAt(resultsIndex);
				thumbnailURL = iscr.thumbnailURL;
			}
		}
		catch (Exception exc) {

			debugFile("Exception at getThumbnail(): " + exc);
		}

		return thumbnailURL;
	}



	/**
	 Get the text from the current result row for the given field index.
	 @param fieldNumber the index of the field to retrieve.
	 @return The text at the specified field or an error message.
	 */
	public String getText(int fieldNumber) {

		debugFile("in getText(" + fieldNumber + ").");

		String text = "Error: BITP/getText(" + fieldNumber + ").";

		try {

			if ((resultsIndex < results.size()) && (resultsIndex < resultsOffset + resultsPageLength)) {

				InsightSmartClientResults iscr = (InsightSmartClientResults) results.elementAt(resultsIndex);
				// An out-of-range fieldNumber throws, which is caught below, so the error message
				// is returned.
				text = iscr.fieldData[fieldNumber];
			}
		}
		catch (Exception exc) {

			debugFile("Exception at getText(): " + exc);
		}

		debugFile("Returning text: '" + text + "'.");

		return text;
	}



	/**
	 Get the complete list of fields for use in checkboxes in the view page and search menus.
	 @param uniqueCollectionID the unique ID of the collection for which we want the fields.
	 @return The fields, or an empty array if the backend connector is not defined.
	 */
	public Field[] getFieldList(Integer uniqueCollectionID) {

		if (theBackendConnector != null) {
			return theBackendConnector.getFieldList(uniqueCollectionID);
		}
		debugFile("getFieldList(): The InsightBackendConnector is not defined.");
		return new Field[0];
	}

	public Field[] getSearchableFieldList(Integer uniqueCollectionID) {

		if (theBackendConnector != null) {
			return theBackendConnector.getSearchableFieldList(uniqueCollectionID);
		}
		debugFile("getSearchableFieldList(): The InsightBackendConnector is not defined.");
		return new Field[0];
	}

	/**
	 Get the list of fields appearing on the pick lists.
	 @param uniqueCollectionID the unique ID of the collection for which we want the pickable fields.
	 @return The pickable fields, or an empty array if the backend connector is not defined.
	 */
	public Field[] getPickableFieldList(Integer uniqueCollectionID) {

		if (theBackendConnector != null) {
			return theBackendConnector.getPickableFieldList(uniqueCollectionID);
		}
		debugFile("getPickableFieldList(): The InsightBackendConnector is not defined.");
		return new Field[0];
	}



	/**
	 Get the sorted list of unique option names for a pickable field from the current group.

	 @param fieldID (int) The fieldID.
	 @param groupID (int) The groupID.
	 @param comparator (String) The value passed to the backend connector's unique list query.
	 @return The unique list as a String[] or an empty array if not found.
	 */
	public String[] getUniqueList(int collectionUniqueID, int fieldID, int groupID, String comparator, boolean keepInCache) {

		debugFile("in getUniqueList, theBackendConnector: " + theBackendConnector);

		if (theBackendConnector != null) {

			// The change ID is checked only when caching is requested, so the cached lists are
			// cleared once the database changes.
			if (keepInCache) {
				checkAllCollectionMaxEntityChangeID(collectionUniqueID);
			}

			CriterionValue[] values = theBackendConnector.getUniqueList(
																		collectionUniqueID,
																		fieldID, 
																		groupID, 
																		3,
																		comparator, 
																		-1, 
																		keepInCache,
																		null);


			// The values are sorted by CriterionValue's own ordering before being reduced to
			// display strings.
			Vector toCompare = InsightUtilities.toVector(values);
			Collections.sort(toCompare);

			String[] toReturn = new String[toCompare.size()];

			for (int i = 0; i < toCompare.size(); i++) {
				toReturn[i] = ((CriterionValue) toCompare.get(i)).getDisplayValue();
			}
			return toReturn;
		}

		debugFile("getUniqueList(): The InsightBackendConnector is not defined.");
		return new String[0];
	}



	/**
	 Get full information about the current image in a wrapped header
	 with the specified length, returned in a String for other methods.

	 @param objectID (long)  The image object ID used for finding the correct record and index file.
	 @param wrapLengthStr (String) The length of how much information should be in each wrapped column.
	 @return The full information for the current image or an error message.
	 */
	public String getFullInformationWrap(long objectID, String wrapLengthStr) {

		if (theBackendConnector != null) {

			return theBackendConnector.getFullInformationWrap(objectID, wrapLengthStr);
		}
		debugFile("getFullInformationWrap(): The InsightBackendConnector is not defined.");
		return "ERROR BITP/getFullInformationWrap";
	}



	/**
	 Get full information about the current image.
	 @return The full information for the current image as an array of alternating display names and values.
	 */
	public String[] getFullInformation(long objectID) {

		if (theBackendConnector != null) {

			FieldValue[] fieldValues = theBackendConnector.getFullInformation(objectID);
			// The result alternates display names and values, so its length is twice the number of
			// fields.
			Vector valueVector = new Vector(fieldValues.length * 2);

			for (int i = 0; i < fieldValues.length; i++) {

				valueVector.addElement(fieldValues[i].displayName);
				valueVector.addElement(fieldValues[i].value);
			}

			String[] toReturn = new String[valueVector.size()];
			valueVector.copyInto(toReturn);
			return toReturn;
		}

		debugFile("getFullInformation(): The InsightBackendConnector is not defined.");
		return new String[0];
	}



	/**
	 Get full media data for the given mediaID and resolution, returned in a String[] for other methods.

	 @param mediaID (String)  The media object ID used for finding the correct record and index file.     
	 @param resolution (int)  The resolution for which media data should be returned.
	 @return String[] The full information for the media item, or an empty array on error.
	 */
	public String[] getFullMediaData(String mediaID, int resolution)
	{
      try
      {
         // A media ID that cannot be parsed gives an empty array rather than an exception.
         return getFullMediaData(Long.parseLong(mediaID), resolution);
      }
      catch (Exception e)
      {
         return new String[0];
      }
	}
	
	
	
	/**
	 Get full media data for the given mediaID and resolution, returned in a String[]
	 of alternating field names and values.
    
	 @param mediaID (long)  The id of the mediaID to be retrieved.
	 @param resolution (int) The resolution of the mediaID to be retrieved.
	 @return String[] The media field names and values.
	 */
	public String[] getFullMediaData(long mediaID, int resolution) 
	{
		if (theBackendConnector != null) {

			MediaMetaData results = theBackendConnector.getFullMediaData(mediaID, resolution);
			Vector mediaFields = results.getMediaFields();
			
			if (mediaFields == null) {
				mediaFields = new Vector();
			}
			
			// Pairs are written at indexes 2i and 2i+1. A null field leaves both entries null.
			String[] toReturn = new String[mediaFields.size() * 2];

			for (int i = 0; i < mediaFields.size(); i++) {
				
				MediaField field = (MediaField) mediaFields.elementAt(i);
				if (field != null) { 
					toReturn[i * 2] = field.getName();
					toReturn[i * 2 + 1] = field.getValue();
				}
			}
			
			return toReturn;
		}

		debugFile("getFullMediaData(): The InsightBackendConnector is not defined.");
		return new String[0];
	}



	/**
	 Get information about the given artist.
	 @return The artist information or an error message.
	 */
	public String getArtistInformationWrap(String artistName) {

		if (theBackendConnector != null) {
			return theBackendConnector.getArtistInformationWrap(artistName);
		}
		debugFile("getArtistInformationWrap(): The InsightBackendConnector is not defined.");
		return "ERROR BITP/getArtistInformationWrap()";
	}



	/**
	 Get the maximum resolution size for the imageID. 
	 
	 @param imageID (String) The images ID to be retrieved.
	 @return int.  the current maximum size for the imageID, or -1 on error.
	 */
	public int getMaxResolutionSize(String imageID) 
    {
		int maxResolutionSize = -1;
		try {

			if  (theBackendConnector != null) {

				maxResolutionSize = theBackendConnector.getMaxResolutionSize(Long.parseLong(imageID));
			}
		}
		catch (Exception e) {
			debugFile("getMaxResolutionSize: Error in getting the max resolution size for image ID: " + imageID);
		}

		return maxResolutionSize;
	}


	/**
	 Get an array of the URLs and dimensions specified by the passed imageIDs.

	 @param imageIDs the images ID numbers to be retrieved.
	 @param profileID (int) The profile ID of the current user.
	 @param userCollectionID (int) The current user collection ID.
	 @return The array containing the URLs and dimensions for each of the images, or an
	 array of nulls of the same length in the case of an error.
	 */
	public Object[] getURLsAndDimensions(String[] imageIDs, int profileID, int userCollectionID)
	{
		if (theBackendConnector != null)
		{
			try
			{
				return theBackendConnector.getURLsAndDimensions(imageIDs, profileID, userCollectionID);
			}

			catch (Exception exc) {
				debugFile("Exception in getURLsAndDimensions() for images:\n" + InsightUtilities.getStackTrace(exc));
				// On failure the array has one null entry per requested image, which keeps
				// positions aligned with imageIDs.
				return new Object[imageIDs.length];
			}
		}
		debugFile("getURLsAndDimensions() for images: The InsightBackendConnector is not defined.");
		return new Object[imageIDs.length];
	}




	/**
	 Get an array of the URLs and dimensions specified by the passed imageID.

	 @param imageID the image ID number to be retrieved.
	 @param profileID (int) The profile ID of the current user.
	 @param collectionID (int) The current collection ID.
	 @param maxDimension the maximum resolution passed to the backend connector.
	 @return The array containing the URLs and dimensions for the image or an
	 empty array in the case of an error.
	 */
	public Object[] getURLsAndDimensions(
		String imageID,
		int profileID,
        int collectionID,
		Integer maxDimension)
	{
		if (theBackendConnector != null)
		{
			try
			{

				return theBackendConnector.getURLsAndDimensions(
					Long.parseLong(imageID),
					profileID,
					collectionID,
					maxDimension);
			}

			catch (Exception exc) {
				debugFile("Exception in getURLsAndDimensions():\n" + InsightUtilities.getStackTrace(exc));
				return new Object[0];
			}
		}
		debugFile("getURLsAndDimensions(): The InsightBackendConnector is not defined.");
		return new Object[0];
	}



	/**
	 Get the URL of an image by passing in an imageID, the resolution code, the profile and the usercollection.

	 @param theImageIDNumber the image ID number to be retrieved.
	 @param maxResolutionCode the resolution code of the image.
	 @param profileID (int) the profile number for the current user.
	 @param userCollection (int) the user collection number for the current user.
	 @return The URL in a string, or an error message if there was an Exception.
	 */
	public String getImage(String theImageIDNumber, int maxResolutionCode, int profileID, int userCollection)
	{
		if (theBackendConnector != null)
		{
			try {
				return theBackendConnector.getImage(Long.parseLong(theImageIDNumber),
                   maxResolutionCode, profileID, userCollection);
			}

			catch (Exception exc) {
				debugFile("Exception in getImage():\n" + InsightUtilities.getStackTrace(exc));
				return "ERROR BITP/getImage()";
			}
		}
		debugFile("getImage(): The InsightBackendConnector is not defined.");
		return "ERROR BITP/getImage()";
	}



	/**
	 Get a Unique Media Ticket for serving the media via the MediaTicketServlet.

	 @param clientIP (String) the client IP address.
	 @param info (TrinityCollectionInfo) the collection info which receives the media ticket.
	 @return A unique media ticket.
	 */
	public String getMediaTicket(String clientIP, TrinityCollectionInfo info)
    {
        String ticket = null;

        if (theBackendConnector != null)
        {
			debugFile("in getMediaTicket()");

            // Get the max resolution.

			int[] privs = theBackendConnector.getPrivs(info.getProfileID(), info.getUserCollection());

			// privs[4] is the max viewable size, the same index getPrivs uses. Fewer than 5
			// entries leaves the ticket null.
			if (privs != null && privs.length >= 5)
			{
				int maxResolution = privs[4];

				debugFile("Retrieved max resolution: " + maxResolution);

				// If media security is disabled or no handler is set, no ticket is made and null
				// is returned and stored.
				if (MEDIA_SECURITY_ENABLED && mediaSecurityHandler != null)
				{

					try
					{

					     // generate the ticket
						 ticket = MediaSecurityHandler.generateTicket();

					     // params used to register the ticket with the media servlet
						 String ticketParams = MediaSecurityUtilities.getRegisterTicketParams(ticket,
																							 mediaSecurityHandler.getTicketDuration(),
																							 maxResolution,
																							 clientIP);

							// encrypt the parameters for the servlet request
						 String encryptedParams = mediaSecurityHandler.encrypt(ticketParams);

						 debugFile("ticketParams = " + ticketParams);
                         debugFile("base url = " + mediaSecurityHandler.getServletBaseUrl());
						 debugFile("encrypt  = " + encryptedParams);

						 // A failure while registering is caught below, and the ticket is set back
						 // to null, so a ticket that was generated but not registered is never
						 // returned.
						 MediaSecurityUtilities.registerTicket(mediaSecurityHandler.getServletBaseUrl(), encryptedParams);
					}
					catch (Exception exc) {
						debugFile("Exception in getMediaSecurityTicket():\n" 
							+ InsightUtilities.getStackTrace(exc));	

						ticket = null;
					} 
				}

				debugFile("Registered ticket: " + ticket);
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

		// store the media ticket in the trinity collection info
		info.setMediaTicket(ticket);

		return ticket;
	}



	/**
	 Attempt to validate the passed in username and password through
	 the backend connector.
	 @param username (String) The username to test.
	 @param password (String) The password to test.
	 @param collectionID (int) The current collection ID.
	 @return The result of the backend connector login, or 0 if the
	 backend connector is not defined.
	 */
	public int attemptBrowserLogin(String username, String password, int collectionID) {

		if (theBackendConnector != null) {
			return theBackendConnector.attemptBrowserLogin(username, password, collectionID);
		}
		debugFile("attemptBrowserLogin(): The InsightBackendConnector is not defined.");
		return 0;
	}



	/**
	 Get the backend connector parameters with which to create a new InsightBackendConnector
	 object.

	 @return (Hashtable) The inputParameters for the InsightBackendConnector constructor.
	 */
	public Hashtable getBackendParameters() {

		return getBackendParameters(false);
	}



	/**
	 Get the backend connector parameters with which to create a new InsightBackendConnector
	 object.

	 @param rebuild (boolean) Whether to rebuild the backendParameters or not.
	 @return (Hashtable) The inputParameters for the InsightBackendConnector constructor.
	 */
	public Hashtable getBackendParameters(boolean rebuild)
	{
		// The parameters are built once and cached. Settings changed later are not seen unless
		// rebuild is true.
		if ((backendParameters == null) || rebuild)
		{
			backendParameters =
							InsightBackendConnector.packageParameters(connectString,
					msAccessMode, charWildcard, stringWildcard,
					leftEscapeDelim, rightEscapeDelim,
					locale, queryMode, globalEscapeDelimiter, unicodeFieldPrefix, 
					useLowerCaseCommand,
					useLowerCaseCommandOnSearchValue,
					useValueFromSubQuery, 
                    false,
					useDistinctKeyword, useUniqueListCache, 
					caseInsensitiveComparison,
					useSqlCountForThreshold, useDistinctInCount,
					supportsFuzzyDates,
					databaseConnectorGenerator, mediaInfoTableName, null);
		}

		return backendParameters;
	}



	/**
	 Get the size of the backend connection pool.
	 @return (int) The number of connections in the pool.
	 */
	public int getBackendConnectionPoolSize() {

		// This assumes setConnectString has already created the generator.
		return databaseConnectorGenerator.getConnectionPoolSize();
	}



	/**
	 Create a backend connector using this.connectString while
	 passing in all of the current parameters from this object.

	 @return The backend connector object or null if there was a problem.
	 */
	protected InsightBackendConnector getBackendConnector() {

		return getBackendConnector(false);
	}



	/**
	 Create a TrinityConnector using this.connectString while
	 passing in all of the current parameters from this object.

	 @param rebuildBackendParameters (boolean) Whether to rebuild the backendParameters or not.
	 @return The TrinityConnector object or null if the database version is pre trinity.
	 */
	protected TrinityConnector getBackendConnector(boolean rebuildBackendParameters) {

		// Versions below TRINITY_VERSION get a null connector. Every other method then takes its
		// "not defined" path.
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
	 Determine if we're talking to an MS Access database.
	 @return True if talking to access, false otherwise.
	 */
	protected boolean isMSAccessMode(String connectString) {

		// The keys are matched anywhere in the string, ignoring case.
		String accessKey1 = "FIL=MS Access";
		String accessKey2 = "FIL=MSAccess";

		// Determine whether "MS Access" or "MSAccess" are either of them included
		// in the connectString.
		if (indexOfIgnoreCase(connectString, accessKey1) > -1) {
			return true;
		}
		else if (indexOfIgnoreCase(connectString, accessKey2) > -1) {
			return true;
		}

		return false;
	}



	/**
	 Do some query logging if set for this object.
	 @param tq (ThumbnailQuery) The thumbnail query.
	 @param clientIP (String) The IP address of the client making the query.
	 @param tci (TrinityCollectionInfo) The collection, user group and user information for the query.
	 */
	protected void logSearchQuery(ThumbnailQuery tq, String clientIP, TrinityCollectionInfo tci) {

		if (QUERY_LOG_MODE)
		{

			String logFile = getLogFileName(tci.getCollectionID());
            if (logFile != null)
            {
                logFile = QUERY_LOG_DIRECTORY + logFile;

                // The log receives the client IP along with the collection, user group and user
                // names.
                ThumbnailQueryLogger.logSearchQuery(logFile, "Browser", tq, tci.getCollectionName(), HOST_IP, "UNKNOWN", clientIP, tci.getUserGroupName(), tci.getUserName());
            }
		}
	}

	
	/**
	 * Return the collection log file name based on the collectionID.
	 * @param collectionID the collection ID
	 * @return the name of the log file, or null if no query log file name is set
	 */
	protected String getLogFileName(String collectionID)
	{
		String rc = null;
		// A null or empty file name turns query logging off, even when QUERY_LOG_MODE is true.
		if((QUERY_LOG_FILENAME != null) && (QUERY_LOG_FILENAME.length() > 0))
		{
			// File names are cached per collection ID, so a later change to QUERY_LOG_FILENAME
			// does not affect collections already logged.
			rc = (String)logFileNames.get(collectionID);
			if(rc == null)
			{	
				// For example, collection "12" with the default name gives
				// "CID-12_Browser-Insight-Query-Log.txt".
				rc="CID-" + collectionID + "_"  + QUERY_LOG_FILENAME;
				logFileNames.put(collectionID,rc);
			}
		}
		return rc;
	}


	/**
	 Write a message to the debug file.
	 @param s The message to write.
	 */
	public static void debugFile(String s) {

		if ((DEBUG_MODE == true) && (DEBUG_FILENAME != null)) {

			try {

				// The file is opened in append mode and closed on every message. Write failures
				// are silently ignored.
				FileWriter f = new FileWriter(DEBUG_FILENAME, true);
				f.write(new Date() + ": " + s + "\r\n");
				f.flush();
				f.close();
			}
			catch (IOException e) {}
		}
	}



	/**
	 Write the debug stacktrace to the debug file.

	 @param exc the Exception with the stacktrace.
	 */
	public static void debugFileWriteStackTrack(Exception exc) {

		// Unlike debugFile, this ignores DEBUG_MODE.
		if ((DEBUG_FILENAME != null) && (exc != null)) {

			try {

				FileWriter f = new FileWriter(DEBUG_FILENAME, true);
				f.write(new Date() + ": " + "\r\n");
				exc.printStackTrace(new PrintWriter(f));
				f.flush();
				f.close();
			}
			catch (IOException e) {}
		}
	}



	/**
	 * Return the first case insensitive index of the occurrence of target in
	 * source or -1 if not found.
	 *
	 * @param source the String in which to search
	 * @param target the String to find in the source String
	 * @return the first index of the target String if found, -1 if not
	 */
	public static int indexOfIgnoreCase(String source, String target) {

		int theIndex = -1;

		// A null argument or a target longer than the source returns -1. An empty target matches
		// at index 0.
		if ((source != null) && (target != null) && (source.length() >= target.length())) {

			// Loop through the chars of the source String and compare them to the
			// target String, ignoring case.
			for (int sIndex = 0; sIndex + target.length() <= source.length(); sIndex++) {

				// Check if the source String and the target String match at this index
				// of the source String.
				if (source.regionMatches(true, sIndex, target, 0, target.length())) {

					theIndex = sIndex;
					break;
				}
			}
		}

		return theIndex;
	}

	/**
	 Command line test program.
	 */
	public static void main(String[] args) {

		// Read in and test index of command.
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		// The loop also ends when input closes, since readLine then returns null.
		String source, target;
		int index;

		try {

			do {

				System.out.println("\nEnter a source string: ");
				source = in.readLine();
				System.out.println("\nEnter a target string: ");
				target = in.readLine();

				index = indexOfIgnoreCase(source, target);
				if (index > -1) {
					System.out.println("String '" + target + "' was found in '" + source + "' at index " + index);
				}
				else {
					System.out.println("String '" + target + "' was not found in '" + source + "'.");
				}
			} while ((source != null) && (target != null));
		}
		catch (IOException e) {

			System.out.println("Unable to read string.");
		}
	}
}
