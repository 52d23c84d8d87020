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
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 *  BrowserInsightTrinityProxy is a wrapper class for interaction with a Trinity type of Insight
 *  backend (trinity and later).  It delegates to a TrinityConnector and caches search results
 *  for paging.
 */
public class BrowserInsightTrinityProxy
{
	// debug, error, and stats fields
	protected static String DEBUG_FILENAME = "Browser-Insight-Proxy.txt";
	protected static boolean DEBUG_MODE = true;
    protected static String HOST_IP = "UNKNOWN";

    public static String QUERY_LOG_DIRECTORY = "\\";
    public static String QUERY_LOG_FILENAME = "Browser-Insight-Query-Log.txt";
    public static boolean QUERY_LOG_MODE = true;
    private static HashMap logFileNames = new HashMap();

    public static final String VERSION_ID = "1.07 (23October2001)";
    public static final String COMPONENT_CODE = "BrowserInsightTrinityProxy";
    public static final int DEFAULT_QUERY_MODE = 0;
    public static final int MAX_COLLECTION_COUNT = 100;

    private static Vector allCollectionResults[] = new Vector[MAX_COLLECTION_COUNT];
    private static int allCollectionTotalRecords[] = new int[MAX_COLLECTION_COUNT];
    private static int allCollectionImageCount[] = new int[MAX_COLLECTION_COUNT];
    private static int allCollectionGroupID[] = new int[MAX_COLLECTION_COUNT];
    private static Object allCollectionFields[] = new Object[MAX_COLLECTION_COUNT];
    private static Object allCollectionSortFields[] = new Object[MAX_COLLECTION_COUNT];
    private static long allCollectionMaxEntityChangeID[] = new long[MAX_COLLECTION_COUNT];

    // database initlization fields
    protected float DB_VERSION = 2.0F;
    protected String connectString = "";
    protected boolean msAccessMode = false;
    protected String charWildcard = "_";
    protected String stringWildcard = "%";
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

    // modern backend fields
    protected TrinityConnector theBackendConnector = null;
    protected Hashtable backendParameters = null;

    // database connector generator
    protected DatabaseConnectorGenerator databaseConnectorGenerator = null;
    protected String databaseDebugFile = "DatabaseConnector.txt";
    protected boolean databaseDebugMode = false;

	// search and results variables
	protected String[] sortFieldNames = new String[0];
    protected int thumbnailSize = 0;
	protected Vector results = new Vector(0); // of InsightSmartClientResults
	protected int resultsIndex = 0;
    protected int resultsTotalRecords = 0;
    protected String mediaInfoTableName = "IRMEDIAINFO";
    protected int resultsStart = 0;
    protected int resultsOffset = 0;
    protected int resultsPageLength = 0;
    protected static int RESULTS_CACHE_TOTAL_PAGES = 7;
    protected static int RESULTS_CACHE_PREV_PAGES = 2;
    protected int imageCountOfGroup = 0;
    protected int imageCountGroupID = 0;
    protected boolean imageCountCached = false;

    // media security fields
	protected boolean MEDIA_SECURITY_ENABLED = false;
    protected MediaSecurityHandler mediaSecurityHandler = null;

	public BrowserInsightTrinityProxy()
	{
		connectString = "ConnectStringNotSet";
	}

    /**
     * Allows the user to set the media security enabled value.
     *
     * @param		yes	enables media security if true (disabled by default)
     */
	public void setMediaSecurityEnabled(boolean yes)
	{
		MEDIA_SECURITY_ENABLED = yes;
	}

    /**
     * Gets the current setting of the media security enabled value.
     *
     * @return		media security is enabled if true
     */
	public boolean isMediaSecurityEnabled()
	{
		return MEDIA_SECURITY_ENABLED;
	}

    /**
     * Method that allows the set media security handler to be set.
     *
     * @param	mediaSecurityHandler    used when registering media tickets
     */
	public void setMediaSecurityHandler(MediaSecurityHandler mediaSecurityHandler)
	{
        this.mediaSecurityHandler = mediaSecurityHandler;
	}

    /**
     * Method used to get configuration information from the DB.
     *
     * @param   tci Stores the configuration information from the DB.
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
     * Method for retrieving user priviledged information form the database.
     *
     * @param tci - contains ProfileID and UserCollection necessary to iterate through the
     *              database and retrieve priviledges.
     */
    public void getPrivs(TrinityCollectionInfo tci)
    {
        if(theBackendConnector == null)
        {
            debugFile("The backend connector is null.  Keeping default priveleges.");
        }
        else
        {
            int profileID = tci.getProfileID();
            int userCollection = tci.getUserCollection();

            int[] pvs = theBackendConnector.getPrivs(profileID, userCollection);
            debugFile("Getting privs for (profileID, userCollection) = (" + profileID + ", " + userCollection);

            // Privileges are read positionally. Each length check only fills the fields that the
            // returned array is long enough to hold, so older databases with shorter arrays keep
            // their defaults.
            if(pvs != null && pvs.length >= 4)
            {
                tci.exportMaxResolution = pvs[0];
                tci.printResolution = pvs[1];
                tci.objectEditorPriv = (pvs[2] == 1 ? true : false);
                tci.vocabEditorPriv = (pvs[3] == 1 ? true : false);
            }

            if(pvs != null && pvs.length >= 8)
            {
                tci.maxViewableSize = pvs[4];
                tci.htmlExportPriv = (pvs[5] == 1 ? true : false);
                tci.saveDBGroupsPriv = (pvs[6] == 1 ? true : false);
                tci.deleteDBGroupsPriv = (pvs[7] == 1 ? true : false);
            }

            if(pvs != null && pvs.length >= 9)
            {
                tci.mviPriv = (pvs[8] == 1 ? true : false);
            }

            if(pvs != null && pvs.length >= 10)
            {
                tci.linkPriv = (pvs[9] == 1 ? true : false);
            }

            if(pvs != null && pvs.length >= 11)
            {
                tci.editMpdPriv = (pvs[10] == 1 ? true : false);
            }

            if(pvs != null && pvs.length >= 12)
            {
                tci.editPersonalCollections = (pvs[11] == 1 ? true : false);
            }

            // Unlike the other entries, this one falls back to an explicit default when the array
            // is shorter.
            if(pvs != null && pvs.length >= 13)
            {
                tci.presentationExportMaxResolution = pvs[12];
            }
            else
            {
                tci.presentationExportMaxResolution = tci.getDefaultPresentationExportMaxResolution();
            }
        }
    }
    /**
     * Sets up debugging features for a backend connector.  This should be called before setConnectString().
     */
	public void setDatabaseDebugging(String logFileName, boolean turnOn)
	{
		databaseDebugFile = logFileName;
		databaseDebugMode = turnOn;
	}

    /**
	 * Enables or disables debugging.  If set to true, it turns on debug
     * logging to the given file.
	 */
    public void setProxyDebugging(String name, boolean on)
	{
	    DEBUG_FILENAME = name;
	    DEBUG_MODE = on;
	}

    /**
     * Sets the number of pages and pages before we do a repopulataion of the results
     * cache in our search results.
     */
    public void setProxySearchPaging(int totalPages, int prevPages)
    {
        // A non-positive total becomes one page with no previous pages. The previous page count is
        // capped at totalPages - 1.
        if(totalPages <= 0)
        {
            totalPages = 1;
            prevPages = 0;
        }
        else
        {
            if(prevPages >= totalPages)
            {
                prevPages = totalPages - 1;
            }
        }

        // there must be at least 1 page
        RESULTS_CACHE_TOTAL_PAGES = totalPages;
        RESULTS_CACHE_PREV_PAGES = prevPages;  // never more than one less than the page count.
    }

    /**
	 * Enables or disables query logging on search, and other values used for query logging.
	 */
    public void setSearchQueryLogging(String directory, String fileName, boolean doLogging, String hostIP)
    {
        QUERY_LOG_DIRECTORY = directory;
        QUERY_LOG_FILENAME = fileName;
        QUERY_LOG_MODE = doLogging;
        HOST_IP = hostIP;
    }

    /**
     * Our connect string setting handler.
     */
    public void setConnectString(String connectString,
                                 boolean isLowerCaseCommand,
                                 boolean isLowerCaseCommandOnSearchValue,
                                 boolean isDistinctKeyWord,
                                 boolean isUniqueListCacheEnabled,
                                 boolean isCaseInsensitive,
                                 boolean isUseValueFromSubQuery,
                                 String userName,
                                 String password,
                                 String jdbcDriverName,
                                 String jdbcURLPrefix,
                                 int jdbcConnectionPoolSize,
                                 long jdbcPeriodicValidateTimeLimit,
                                 String leftEscapeDelim,
                                 String rightEscapeDelim,
                                 String globalEscapeDelimiter,
                                 String unicodeFieldPrefix,
                                 int queryMode
                                 )
    {
        debugFile("in setConnectString().");

        if(connectString != null)
        {
            this.connectString = connectString;

            // record boolean variables
            this.useLowerCaseCommand = isLowerCaseCommand;
            this.useLowerCaseCommandOnSearchValue = isLowerCaseCommandOnSearchValue;
            this.useDistinctKeyword = isDistinctKeyWord;
            this.useUniqueListCache = isUniqueListCacheEnabled;
            this.caseInsensitiveComparison = isCaseInsensitive;
            this.useValueFromSubQuery = isUseValueFromSubQuery;

            // record escape and prefix Strings
            this.leftEscapeDelim = leftEscapeDelim;
            this.rightEscapeDelim = rightEscapeDelim;
            this.globalEscapeDelimiter = globalEscapeDelimiter;
            this.unicodeFieldPrefix = unicodeFieldPrefix;
            this.queryMode = queryMode;

            // debug output values
            debugFile("useLowerCaseCommand is: " + isLowerCaseCommand);
            debugFile("useLowerCaseCommandOnSearchValue is: " + isLowerCaseCommandOnSearchValue);
            debugFile("useDistinctKeyword is: " + isDistinctKeyWord);
            debugFile("useUniqueListCache is: " + isUniqueListCacheEnabled);
            debugFile("caseInsensitiveComparison is: " + isCaseInsensitive);
            debugFile("useValueFromSubQuery is: " + isUseValueFromSubQuery);
            debugFile("Connect string set: '" + this.connectString + "'.");
            debugFile("leftEscapeDelim set: '" + this.leftEscapeDelim + "'.");
            debugFile("rightEscapeDelim set: '" + this.rightEscapeDelim + "'.");
            debugFile("globalEscapeDelimiter set: '" + this.globalEscapeDelimiter + "'.");
            debugFile("unicodeFieldPrefix set: '" + this.unicodeFieldPrefix + "'.");
            debugFile("queryMode set: '" + this.queryMode + "'.");

            // The generator is created only once. Debug settings apply only if
            // setDatabaseDebugging was called before the first setConnectString.
            if(databaseConnectorGenerator == null)
            {
                databaseConnectorGenerator = new DatabaseConnectorGenerator();
                databaseConnectorGenerator.DEBUG_FILENAME = databaseDebugFile;
                databaseConnectorGenerator.DEBUG_MODE = databaseDebugMode;
            }

            databaseConnectorGenerator.setDefaultJdbcDriverName(jdbcDriverName);
            databaseConnectorGenerator.setDefaultJdbcUrlPrefix(jdbcURLPrefix);

            // A pool size of 1 or less leaves the generator's default pool unchanged.
            if(jdbcConnectionPoolSize > 1)
            {
                databaseConnectorGenerator.setDefaultJdbcConnectionPool(jdbcConnectionPoolSize);
            }

            // get a connector out of the generator in order to initialize it
            // so other classes can use it.
            databaseConnectorGenerator.getConnector(
                connectString,
                null,
                userName,
                password);

            if(jdbcPeriodicValidateTimeLimit > 0)
            {
                databaseConnectorGenerator.setDefaultJdbcConnectionValidatePeriod(
                    jdbcPeriodicValidateTimeLimit);
            }

            // This must be computed before getBackendParameters, which packages msAccessMode.
            msAccessMode = isMSAccessMode(connectString);

            if(msAccessMode)
            {
                debugFile("Operating in MS Access mode.");
            }

            // we have to temporarily construct an image group in order to get
            // the database version number.  The backendParameters Hashtable will
            // be retained and used to instantiate the TrinityConnector later.
            InsightBackendConnector ibc;
            debugFile("Constructing preliminary image group.");
            // The cached parameters built here are reused by getBackendConnector(true), which
            // rebuilds them after DB_VERSION is known.
            ibc = new InsightBackendConnector(getBackendParameters());

            debugFile("Querying database for version number.");
            DB_VERSION = ibc.getDatabaseVersion();
            debugFile("DB version: " + DB_VERSION);

            debugFile("Constructing final image group.");
            // This is null when the database version is below TRINITY_VERSION. Every later call
            // then takes its "not defined" branch.
            theBackendConnector = getBackendConnector(true);
            debugFile("Final image group received, theBackendConnector: " + theBackendConnector);
        }
        else
        {
            debugFile("setConnectString() received null.");
        }
    }

    /**
     * This method is the java garbage collector's
     * method for cleaning up object's of this type.
	 */
 	public void finalize()
	{
		if(theBackendConnector != null)
		{
			theBackendConnector.finalize();
		}
	}

	/**
     * Opens a group through the backend connector.
	 *
     * @param     profileID The user's profile ID
     * @param     theFields The names of the fields in expected in subsequent commands on the group
     * @param     theGroup The name of the group that was opened by the user
	 */
    public GroupInformation openGroup(Integer profileID, Vector theFields, String theGroup)
     {
        if(theBackendConnector != null)
        {
            return theBackendConnector.openGroup(profileID, theFields, theGroup);
        }
        else
        {
            debugFile("The backend connector is not defined.");
            return null;
        }
     }

    /**
     * Opens a configuration file by name.
     *
     * @param userCollection The current user collection.
     * @param configurationName The type of configuration file.
     * @param configurationFile The actual file.
     */
    public void openCollectionConfiguration(String userCollection, String configurationName, String configurationFile)
    {
        if(theBackendConnector != null)
        {
            theBackendConnector.openCollectionConfiguration(userCollection, configurationName, configurationFile);
        }
    }

    /**
     * Get individual values from the configuration information.
     *
     * @param key The specific information you are getting ("layout.5").
     */
    public String getCollectionConfigurationValue(String key)
    {
        String retVal = null;
        if(theBackendConnector != null)
        {
           retVal = theBackendConnector.getCollectionConfigurationValue(key);
        }
        debugFile("CollectionConfigurationValue is: " + retVal);
        return retVal;
    }

    /**
     * Sets the opened colection configuraiton file to be closed.
     */
    public void closeCollectionConfiguration()
    {
        if(theBackendConnector != null)
        {
            theBackendConnector.closeCollectionConfiguration();
        }
    }
	/**
	 * Retrieves a list from the database of the available collections (for backward
     * compatibility purposes called image groups).
	 *
     * @return     The collection (group) list that was retrieved from the database
	 */
	public String[] getCollectionList()
	{
        if(theBackendConnector != null)
        {
            List theList = theBackendConnector.getCollectionList();

            String[] theCollectionList = new String[0];

            if(InsightUtilities.isNonEmpty(theList))
            {
                theCollectionList = new String[theList.size()];

                for(int i = 0; i < theList.size(); i++)
                {
                    GroupInformation gi = (GroupInformation) theList.get(i);
                    theCollectionList[i] = gi.getGroupName();
                }
            }

            return theCollectionList;
        }
        else
        {
            debugFile("getCollectionList(): The InsightBackendConnector is not defined.");

            return new String[0];
        }
	}

	/**
     * All calls to this method specify a userCollection as well as the profileID.
	 *
     * @param     profileID           The current user's ProfileID
     * @param     userCollection      The current user's userCollection
     * @return                        The list of groups from the database
	 */
    public String[] getGroupList(Integer profileID, String userCollection)
	{
        if(theBackendConnector != null)
        {
            List theList = theBackendConnector.getGroupList(profileID, userCollection);
            ArrayList newList = new ArrayList();

            for(int i = 0; i < theList.size(); i++)
            {
                GroupInformation gi = (GroupInformation) theList.get(i);
                String n = gi.getGroupName();

                if(n != null)
                {
                    newList.add(n);
                }
            }

            return (String[]) newList.toArray(new String[0]);
        }
        else
        {
            debugFile("getGroupList(): The InsightBackendConnector is not defined.");

            return new String[0];
        }
	}

    /**
     * Gets a list of the VCID's in the database.
     * @return list of VCIDs in the database.
     */
    public List getTrinityList()
    {
        if(theBackendConnector != null)
        {
            return theBackendConnector.getTrinityList();
        }
        else
        {
            debugFile("getTrinityList(): The InsightBackendConnector is not defined.");

            return (new Vector());
        }
    }

    /**
     * Gets a list of the userGroup names from the database
     * @return list of userGroupNames from database.
     */
    public List getUserGroupList()
    {
        if(theBackendConnector != null)
        {
            return theBackendConnector.getUserGroupList();
        }
        else
        {
            debugFile("getUserGroupList():  The InsightBackendConnector is not defined.");

            return (new ArrayList());
        }
    }

    /**
     * Attempts to determine if the given user's browser IP address
     * falls within the range of the specified user group.
     *
     * @param userGroupKey The name and VCID of the UserGroup to check.
     * @param browserIPAddress The browser IP address to check
     *
     * @return the matching UserGroup, or null if none matches
     */
    public UserGroup isBrowserIPAddressInRange(UserGroupKey userGroupKey,
                                               String browserIPAddress)
    {
        UserGroup matchingUserGroup = null;

        List userGroups = getUserGroupList();

        for(int i = 0; i < userGroups.size(); i++)
        {
            UserGroup candidateUserGroup = (UserGroup) userGroups.get(i);

            if(candidateUserGroup.equals(userGroupKey) && candidateUserGroup.isBrowserIPAddressInRange(browserIPAddress))
            {
                matchingUserGroup = candidateUserGroup;
                break;
            }
        }

        return matchingUserGroup;
    }

	/**
	 * Attempts to create a new group with the specified name in the database.
	 *
     * @param     theProfileID The user's profileID (UPE)
     * @param     theGroupName The new group's name
	 * @return                 Value: non-negative indicates success (the group ID).  A negative value is an error code
	 */
	public int newGroup(Integer theProfileID, String theGroupName)
	{
        if(theBackendConnector != null)
        {
            return theBackendConnector.newGroup(theProfileID, theGroupName);
        }
        else
        {
            debugFile("newGroup(): The InsightBackendConnector is not defined.");

            return -3;
        }
	}


	/**
	 * Opens a group by name and description.
	 *
     * @param           profileID The user's profile ID
     * @param           groupName The group's name
     * @param           groupNameDescription The group's description
	 * @return                       The group identifier
	 */
    public int openGroup(Integer profileID, String groupName, String groupNameDescription)
	{
        if(theBackendConnector != null)
        {
            return theBackendConnector.openGroup(profileID, groupName, groupNameDescription);
        }
        else
        {
            debugFile("openGroup(): The InsightBackendConnector is not defined.");

            return -3;
        }
	}

	/**
     * Creates a new group in the database with the newGroupName String, as a
     * copy of oldGroupName.
	 *
     * @param     profileID      The user's profile ID
     * @param     oldGroupName   The group to be copied
     * @param     newGroupName   The new group to be saved
	 * @return                   The ID of the newly created group
	 */
	public int saveAs(Integer profileID, String oldGroupName, String newGroupName)
	{
        if(theBackendConnector != null)
        {
            return theBackendConnector.saveAs(profileID, oldGroupName, newGroupName, null);
        }
        else
        {
            debugFile("saveAs(): The InsightBackendConnector is not defined.");

            return -3;
        }
	}

	/**
	 * Passes the request to the InsightBackendConnector if it's
     * defined.  If not, returns an error code.
	 *
     * @return     The connector's result, or -3 if no connector is defined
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
	 * Passes the request to the InsightBackendConnector if it's
     * defined.  If not, returns false.
	 *
     * @return     Whether a group is open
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
	 * Accesses a field type give a field index.
	 *
     * @param    index    The field index
     * @return            The field's type
	 */
	public int getType(int index)
	{
        if(theBackendConnector != null)
        {
            return theBackendConnector.getType(index);
        }
        else
        {
            debugFile("getType(): The InsightBackendConnector is not defined.");

            return -3;
        }
	}

	/**
	 * Gets the group identifier (an int) of the currently opened group,
     * if that exists.
	 *
     * @return     The group identifier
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
	 * Looks up the ID of a group by name and description.
	 *
     * @param     groupName - the group name
     * @return     The ID associated with the group name
	 */
	public int getGroupID(Integer profileID, String groupName, String groupDescription)
	{
        if(theBackendConnector != null)
        {
            return theBackendConnector.getGroupID(profileID, groupName, groupDescription);
        }
        else
        {
            debugFile("getGroupID("+groupName+"): The InsightBackendConnector is not defined.");

            return -3;
        }
	}

    /**
     * Adds an image (or conversely groupless key) to the given group.
     *
     * @param     groupID The group to add to
     * @param     imID The image ID of the key as a String
     * @return        Value indicating success of the add
	 */
	public boolean addImage(int groupID, String imID)
	{
		try
		{
            if(theBackendConnector != null)
            {
                return theBackendConnector.addImage(groupID, Long.parseLong(imID));
            }
            else
            {
                debugFile("addImage(): The InsightBackendConnector is not defined.");

                return false;
            }
        }
		catch(Exception e)
		{
		    debugFile("Exception in addImage():\n" +
                InsightUtilities.getStackTrace(e));

            return false;
		}
	}

    /**
     * Removes an image (or conversely groupless key) from the given group.
     *
     * @param     groupID The group to remove from
     * @param     imID The image ID of the key as a String
     * @return        Value indicating success of the removal
	 */
	public int removeImage(int groupID, String imID)
	{
		try
		{
            if(theBackendConnector != null)
            {
                return theBackendConnector.removeImage(groupID, Long.parseLong(imID));
            }
            else
            {
                debugFile("removeImage(): The InsightBackendConnector is not defined.");

                return -3;
            }
		}
		catch(Exception e)
		{
		    debugFile("Exception in removeImage():\n" +
                InsightUtilities.getStackTrace(e));

            return -3;
		}
	}

	public int getImageCountOfGroup(int imageCountGroupID)
	{
        // A single-entry cache keyed by group ID. It is reset by the query methods through
        // imageCountCached = false.
        if(imageCountCached && (this.imageCountGroupID == imageCountGroupID))
        {
            return this.imageCountOfGroup;
        }

        if(theBackendConnector != null)
		{
			imageCountOfGroup = theBackendConnector.getImageCountOfGroup(imageCountGroupID);
			this.imageCountGroupID = imageCountGroupID;
			imageCountCached = true;
			return imageCountOfGroup;
		}
		else
		{
            debugFile("getImageCountOfGroup(): The InsightBackendConnector is not defined.");

            return 0;
		}
	}

	public long getMaxEntityChangeID()
	{
		if(theBackendConnector != null)
		{
			return theBackendConnector.getMaxEntityChangeID();
		}
		else
		{
            debugFile("getMaxEntityChangeID(): The InsightBackendConnector is not defined.");
			return 0;
		}
	}


	public Vector getImagesInGroup(GroupInformation gi)
	{
        debugFile("Getting images in group " + gi.getGroupID() + ".");
        Vector zimages = null;
        if(theBackendConnector == null)
        {
            debugFile("No backend connector.");
        }
        else
        {
            zimages = theBackendConnector.getImagesInGroup(gi.getGroupID(), gi.getTci().getProfileID(), gi.getTci().getUserCollection(), gi.getTci());
        }

        return zimages;
	}

	/**
	 * Returns a FieldCriterion object (array) given the passed-in criteria
	 * strings.
	 *
	 * @return            The array as derived from the passed in Strings
	 */
	public FieldCriterion[] getSearchCriteriaAsArray(String fieldNumbers,
                                                     String operators,
                                                     String values)
	{
        if(theBackendConnector != null)
        {
           return theBackendConnector.getSearchCriteriaAsArray(fieldNumbers, operators, values);
        }
        else
        {
            debugFile("getSearchCriteriaAsArray(): The InsightBackendConnector is not defined.");

            return new FieldCriterion[0];
        }
	}

	/**
	 * Sets the sort fields used by subsequent thumbnail queries.
	 *
     * @param sortFields The fields to sort by.
	*/

	public void setSortFields(String[] sortFields)
  	{
      	this.sortFieldNames = sortFields;
  	}

    /**
	 * Synchronized access to get the static allCollections results
	 */
	private synchronized Vector getAllCollectionThumbnailResults(int userCollection,
                                                                 int imageCountGroupID,
                                                                 String[] theFields,
                                                                 String[] theSortFields,
                                                                 Object[] theCriteria,
                                                                 int sortMode,
                                                                 int theDecrement,
                                                                 int firstRecord,
                                                                 int maxRecords,
                                                                 String logStamp,
                                                                 TrinityCollectionInfo tci)
	{
        synchronized(BrowserInsightTrinityProxy.class) {
        // userCollection is 1-based and maps to slot userCollection - 1 of the static arrays.
        // Values outside 1..MAX_COLLECTION_COUNT bypass the shared cache and return null.
        if((userCollection < 1) || (userCollection > MAX_COLLECTION_COUNT)) {
            return null;
        }

        if(theFields == null) {
            return null;
        }

        if(theSortFields == null) {
            return null;
        }

        boolean doQuery = false;

        // A slot with no records, or one filled for a different group, is always re-queried.
        if(allCollectionTotalRecords[userCollection - 1] <= 0)
        {
            doQuery = true;
        }

        if(allCollectionGroupID[userCollection - 1] != imageCountGroupID)
        {
            doQuery = true;
        }

        // The requested field list must match the cached one element by element and in the same
        // order. Any difference in length or content forces a new query.
        if(!doQuery)
        {
            String test[] = (String[]) allCollectionFields[userCollection - 1];
            if(test == null)
            {
                doQuery = true;
            }
            else if(test.length == theFields.length)
            {
                for(int i=0; i < theFields.length; i++)
                {
                    // Cached field names are compared with equals on the cached element, so a null
                    // entry in a cached array throws a NullPointerException here.
                    if(!test[i].equals(theFields[i]))
                    {
                        doQuery = true;
                        break;
                    }
                }
            }
            else
            {
                doQuery = true;
            }
        }

        if(!doQuery)
        {
            String test[] = (String[]) allCollectionSortFields[userCollection - 1];
            if(test == null)
            {
                doQuery = true;
            }
            else if(test.length == theSortFields.length)
            {
                for(int i=0; i < theSortFields.length; i++)
                {
                    if(!test[i].equals(theSortFields[i]))
                    {
                        doQuery = true;
                        break;
                    }
                }
            }
            else
            {
                doQuery = true;
            }
        }

        // A change in the group's image count invalidates the slot.
        if(!doQuery)
        {
			int imageCount = getImageCountOfGroup(imageCountGroupID);
			if(allCollectionImageCount[userCollection - 1] != imageCount)
			{
				doQuery = true;
			}
        }

        // A change in the database's max entity change ID also invalidates the slot. The new ID is
        // recorded on both paths, so the next call compares against it.
        if(!doQuery)
        {
			long maxEntityChangeID = getMaxEntityChangeID();
			if(allCollectionMaxEntityChangeID[userCollection - 1] != maxEntityChangeID)
			{
				allCollectionMaxEntityChangeID[userCollection - 1] = maxEntityChangeID;
				doQuery = true;
			}
        }
        else
        {
			allCollectionMaxEntityChangeID[userCollection - 1] = getMaxEntityChangeID();
        }

        if(doQuery)
        {
            // A refill clears the shared unique-list cache for all instances, because
            // TrinityConnector.clearuniqueListCache is static.
            TrinityConnector.clearuniqueListCache();
	    	int errCode = beginThumbnailQuery(imageCountGroupID, theFields, theCriteria, sortMode, theDecrement, firstRecord, maxRecords, logStamp, tci);
			// beginThumbnailQuery always returns -1, which signals success here. The else branch
			// is only reached if that return value changes.
			if(errCode == -1)
			{
             	// The total is zeroed first, and the real total is stored last. A slot is then
             	// only counted as filled after every other field of it has been written.
             	allCollectionTotalRecords[userCollection - 1] = 0;
            	// The slot shares this instance's results Vector rather than holding a copy.
            	allCollectionResults[userCollection - 1] = results;
             	allCollectionGroupID[userCollection - 1] = imageCountGroupID;
             	allCollectionFields[userCollection - 1] = theFields;
             	allCollectionSortFields[userCollection - 1] = theSortFields;
				allCollectionImageCount[userCollection - 1] = getImageCountOfGroup(imageCountGroupID);
            	allCollectionTotalRecords[userCollection - 1] = resultsTotalRecords;
			}
			else
			{
				return null;
			}
        }

        // Returns the cached Vector. Callers share it with every other instance using this
        // collection slot.
        return allCollectionResults[userCollection - 1];
        }
    }

    /**
     * This method checks all collections for valid maxEntityChangeID's.
     */
    private synchronized void checkAllCollectionMaxEntityChangeID(int userCollection)
    {
    	synchronized(BrowserInsightTrinityProxy.class) {
    	// An out-of-range collection cannot be tracked, so the unique-list cache is cleared
    	// unconditionally.
    	if((userCollection < 1) || (userCollection > MAX_COLLECTION_COUNT))
		{
			TrinityConnector.clearuniqueListCache();
			return;
		}

		long maxEntityChangeID = getMaxEntityChangeID();
		// When the change ID moves, the slot's total is zeroed. This forces the next
		// getAllCollectionThumbnailResults call to re-query, and the unique lists are cleared as
		// well.
		if(allCollectionMaxEntityChangeID[userCollection - 1] != maxEntityChangeID)
		{
			allCollectionMaxEntityChangeID[userCollection - 1] = maxEntityChangeID;
			allCollectionTotalRecords[userCollection - 1] = 0;
			TrinityConnector.clearuniqueListCache();
		}
    	}
    }

    /**
     * Returns the cached total number of records for the given user collection.
     *
     * @return    the number of records cached for the collection, or 0 if out of range
     */
    private synchronized int getAllCollectionTotalRecords(int userCollection)
    {
        if((userCollection < 1) || (userCollection > MAX_COLLECTION_COUNT)) {
            return 0;
        }
        else {
            synchronized(BrowserInsightTrinityProxy.class) { return allCollectionTotalRecords[userCollection - 1]; }
        }
    }

	public int beginBrowserThumbnailQuery(boolean allCollectionCache,
                                          int userCollection,
                                          boolean readAheadCache,
                                          boolean freeText,
                                          int theGroupID,
                                          String[] theFields,
                                          Object[] theCriteria,
                                          int sortMode,
                                          int theRowOffset,
                                          int inFirstRecord,
                                          int maxRecords,
                                          String logStamp,
                                          TrinityCollectionInfo tci)
	{
        int retVal = -1;

		if(readAheadCache && (maxRecords == resultsPageLength) && (resultsTotalRecords > 0))
		{
			// Cache hit when the requested first record falls within the cached window. Example:
			// resultsStart 20, page length 10, 7 total pages gives a window of 20..80 inclusive,
			// so a request for record 50 sets the offset to 30 and makes no query.
			if((resultsStart <= inFirstRecord) && (inFirstRecord <= (resultsStart + (resultsPageLength * (RESULTS_CACHE_TOTAL_PAGES - 1)))))
			{
				resultsOffset = inFirstRecord - resultsStart;
				resultsPageLength = maxRecords;
				resultsIndex = resultsOffset;
				return retVal;  // looking at cached read-ahead
			}

			// Re-centre the window so that RESULTS_CACHE_PREV_PAGES pages before the requested
			// record are kept. Example: record 100, page 10, 2 previous pages gives a start of 80.
			resultsStart = inFirstRecord - (RESULTS_CACHE_PREV_PAGES * maxRecords);
			if(resultsStart < 0)
			{
				resultsStart = 0;
			}

		 	// if we fall off the end, pull it back
			while((resultsStart + (maxRecords * (RESULTS_CACHE_TOTAL_PAGES - 1))) > resultsTotalRecords)
			{
				resultsStart -= maxRecords;
			}

			// The loop can drive the start negative when the total is smaller than the window, so
			// it is clamped to zero again.
			if(resultsStart < 0)
			{
				resultsStart = 0;
			}
		}
		else
		{
			resultsStart = inFirstRecord;
			// The shared all-collection cache is only used for the first page of a non-free-text,
			// non-read-ahead query and only when more than one page is cached.
			if(allCollectionCache && !readAheadCache && (inFirstRecord == 0) && !freeText && (RESULTS_CACHE_TOTAL_PAGES > 1))
			{
				// Clears the per-instance image count cache so getAllCollectionThumbnailResults
				// compares against a freshly fetched count.
				imageCountCached = false;  // force this again to maintain proper cache capability
				results = getAllCollectionThumbnailResults(userCollection, theGroupID, theFields,
					                                   	   sortFieldNames, theCriteria,
                                                       	   sortMode, theRowOffset,
                                                          resultsStart, (maxRecords * RESULTS_CACHE_TOTAL_PAGES), logStamp, tci);
            	resultsTotalRecords = getAllCollectionTotalRecords(userCollection);
				// A total of zero means the shared cache was not filled, so control falls through
				// to a normal query below. In that case resultsStart is already inFirstRecord.
				if(resultsTotalRecords > 0)
				{
                	ThumbnailQuery tq = new ThumbnailQuery(new CollectionKeyWrapper(tci.getInstitutionID(), tci.getCollectionID(), tci.getVCID()), "", theGroupID, null, null,
					                                   theCriteria, false, thumbnailSize, sortMode, theRowOffset, tci.isPersonalCollection());
            	    tq.resultCount = resultsTotalRecords;
                	logSearchQuery(tq, logStamp, tci);

					// This is zero here, because resultsStart was just set to inFirstRecord.
					resultsOffset = inFirstRecord - resultsStart;
					resultsPageLength = maxRecords;
					resultsIndex = resultsOffset;
					return retVal;  // allCollectionCache
				}
			}
		}
		// Queries always fetch RESULTS_CACHE_TOTAL_PAGES pages so that later calls can page within
		// the window. Example: 10 records per page and 7 pages gives a fetch of 70.
		if(freeText)
		{
			// A free-text query requires theCriteria to actually be a String[]. Any other array
			// type fails with a ClassCastException here, because this cast is outside any try
			// block.
			retVal = beginFreeTextThumbnailQuery(theGroupID, theFields, (String[]) theCriteria, sortMode,
				                                 theRowOffset, resultsStart, (maxRecords * RESULTS_CACHE_TOTAL_PAGES),
                                                 logStamp, tci);
		}
		else
		{
			retVal = beginThumbnailQuery(theGroupID, theFields, theCriteria, sortMode,
				                         theRowOffset, resultsStart, (maxRecords * RESULTS_CACHE_TOTAL_PAGES), logStamp, tci);
		}
		// The offset is the position of the requested first record inside the fetched window. The
		// results accessors read from resultsOffset up to resultsOffset + resultsPageLength.
		resultsOffset = inFirstRecord - resultsStart;
		resultsPageLength = maxRecords;
		resultsIndex = resultsOffset;

		return retVal;
	}

	/**
	 * Begins an unpaged thumbnail query for theFields with no criteria.
	 *
     * @param    theGroupID                      The specified group identifier
     * @param    theFields                       The fields to include in the query
     * @param    sortMode                        The sort mode
     * @param    theRowOffset                    An offset used when retrieving multiple rows per key
     * @param    logStamp                        The search text written to the query log
     * @return    -1
	 */
	public int beginThumbnailQuery(int theGroupID, String[] theFields, int sortMode, int theRowOffset,
                                   String logStamp, TrinityCollectionInfo tci)
	{
        return beginThumbnailQuery(theGroupID, theFields, new Object[0], sortMode, theRowOffset, false, 0, 0, logStamp, tci);
	}

	/**
	 * Begins an unpaged thumbnail query for theFields restricted by theCriteria.
	 *
     * @param    theGroupID                      The specified group identifier
     * @param    theFields                       The fields to include in the query
     * @param    theCriteria                     The criteria to restrict the query thus forming
     *                                           a WHERE in SQL
     * @param    sortMode                        The sort mode
     * @param    theRowOffset                    An offset used when retrieving multiple rows per key
     * @param    logStamp                        The search text written to the query log
     * @return    -1
	 */
	public int beginThumbnailQuery(int theGroupID, String[] theFields,
                                   Object[] theCriteria, int sortMode, int theRowOffset, String logStamp, TrinityCollectionInfo tci)
	{
        return beginThumbnailQuery(theGroupID, theFields, theCriteria, sortMode, theRowOffset, false, 0, 0, logStamp, tci);
	}

	/**
	 * Begins a paged thumbnail query for theFields with no criteria.
	 *
     * @param    theGroupID                      The specified group identifier
     * @param    theFields                       The fields to include in the query
     * @param    sortMode                        The sort mode
     * @param    theRowOffset                    An offset used when retrieving multiple rows per key
     * @param    firstRecord                     The first record to return
     * @param    maxRecords                      The maximum number of records to return
     * @param    logStamp                        The search text written to the query log
     * @return    -1
	 */
	public int beginThumbnailQuery(int theGroupID, String[] theFields, int sortMode, int theRowOffset,
                                   int firstRecord, int maxRecords, String logStamp, TrinityCollectionInfo tci)
	{
        return beginThumbnailQuery(theGroupID, theFields, new Object[0], sortMode, theRowOffset, true, firstRecord, maxRecords, logStamp, tci);
	}

	/**
	 * Begins a paged thumbnail query for theFields restricted by theCriteria.
	 *
     * @param    theGroupID                      The specified group identifier
     * @param    theFields                       The fields to include in the query
     * @param    theCriteria                     The criteria to restrict the query thus forming
     *                                           a WHERE in SQL
     * @param    sortMode                        The sort mode
     * @param    theRowOffset                    An offset used when retrieving multiple rows per key
     * @param    firstRecord                     The first record to return
     * @param    maxRecords                      The maximum number of records to return
     * @param    logStamp                        The search text written to the query log
     * @return    -1
	 */
	public int beginThumbnailQuery(int theGroupID, String[] theFields,
                                   Object[] theCriteria, int sortMode, int theRowOffset,
                                   int firstRecord, int maxRecords, String logStamp, TrinityCollectionInfo tci)
	{
        return beginThumbnailQuery(theGroupID, theFields, theCriteria,
                                   sortMode, theRowOffset, true, firstRecord, maxRecords, logStamp, tci);
	}

	/**
	 * Does the actual work of the beginThumbnailQuery calls.
	 */
	public int beginThumbnailQuery(int theGroupID, String[] theFields,
                                   Object[] theCriteria, int sortMode, int theRowOffset,
                                   boolean paged, int firstRecord, int maxRecords, String logStamp, TrinityCollectionInfo tci)
	{
        debugFile("in beginThumbnailQuery().");

		try
		{
            debugFile("theFields: " + theFields);

            if(theFields != null)
            {
                debugFile("theFields.length: " + theFields.length);
            }

            for(int ifields = 0; (theFields != null) && (ifields < theFields.length); ifields++)
            {
                debugFile("theFields[" + ifields + "]: " + theFields[ifields]);
            }

            debugFile("sortFieldNames: " + sortFieldNames);

            if(sortFieldNames != null)
            {
                debugFile("sortFieldNames.length: " + sortFieldNames.length);
            }

            for(int isortFieldNames = 0; (sortFieldNames != null) && (isortFieldNames < sortFieldNames.length); isortFieldNames++)
            {
                debugFile("sortFieldNames[" + isortFieldNames + "]: " + sortFieldNames[isortFieldNames]);
            }

            ThumbnailQuery tq = null;
            // Resets the paging state before querying. If the backend throws, results is emptied
            // and the total stays zero.
            resultsIndex = 0;
            resultsTotalRecords = 0;
            // maxRecords is 0 for unpaged queries, which makes endOfList true and the accessors
            // return their defaults until the paging fields are set again.
            resultsPageLength = maxRecords;
			imageCountCached = false;  // force this again to maintain proper cache capability

			if(theBackendConnector != null)
			{
                tq = new ThumbnailQuery(new CollectionKeyWrapper(tci.getInstitutionID(), tci.getCollectionID(), tci.getVCID()), "", theGroupID, null, null,
                                        theCriteria, false, thumbnailSize, sortMode, theRowOffset, tci.isPersonalCollection());

		        // The sort order comes from sortFieldNames, which setSortFields sets, not from a
		        // parameter.
		        results = theBackendConnector.doBrowserInsightThumbnailQuery(theGroupID, theFields, sortFieldNames,
					                                                    theCriteria, false, thumbnailSize, sortMode, theRowOffset,
                                                                        paged, firstRecord, maxRecords, tci.getUniqueCollectionID());
     	        // The total is read from the connector after the query, so it reflects the last
     	        // query on that connector.
     	        resultsTotalRecords = theBackendConnector.getTotalRecords();

                tq.resultCount = resultsTotalRecords;
                logSearchQuery(tq, logStamp, tci);
			}
			else
			{
				debugFile("InsightBackendConnector not defined.");

        		results = new Vector(0);
			}
		}
	    catch(Exception e)
	    {
	        debugFile("Exception in beginThumbnailQuery():\n" +
            InsightUtilities.convertStackTraceToString(e));

       		results = new Vector(0);
	    }
	    catch(Error e)
	    {
	        debugFile("Error in beginThumbnailQuery():\n" +
           InsightUtilities.convertStackTraceToString(e));

     		results = new Vector(0);
	    }

        // Always returns -1, whether the query succeeds or fails. Callers cannot detect failure
        // from the return value.
        return (-1);
	}

	/**
	 * Begins an unpaged free text thumbnail query for theFields restricted by theCriteria.
	 *
     * @param    theGroupID                      The specified group identifier
     * @param    theFields                       The fields to include in the query
     * @param    theCriteria                     The free text criteria
     * @param    sortMode                        The sort mode
     * @param    theRowOffset                    An offset used when retrieving multiple rows per key
     * @param    logStamp                        The search text written to the query log
     * @return    -1
	 */
	public int beginFreeTextThumbnailQuery(int theGroupID, String[] theFields, String[] theCriteria,
                                           int sortMode, int theRowOffset, String logStamp, TrinityCollectionInfo tci)
	{
		return beginFreeTextThumbnailQuery(theGroupID, theFields, theCriteria, sortMode, theRowOffset, false, 0, 0, logStamp, tci);
	}

	/**
	 * Begins a paged free text thumbnail query.
	 */
	public int beginFreeTextThumbnailQuery(int theGroupID, String[] theFields, String[] theCriteria,
                                           int sortMode, int theRowOffset, int inFirstRecord, int maxRecords, String logStamp, TrinityCollectionInfo tci)
	{
		return beginFreeTextThumbnailQuery(theGroupID, theFields, theCriteria, sortMode, theRowOffset, true, inFirstRecord, maxRecords, logStamp, tci);
	}

	/**
	 * Handles free text thumbnail queries.
	 */
    public int beginFreeTextThumbnailQuery(int theGroupID, String[] theFields, String[] theCriteria,
                                           int sortMode, int theRowOffset, boolean paged, int inFirstRecord, int maxRecords, String logStamp, TrinityCollectionInfo tci)
	{
        debugFile("in beginFreeTextThumbnailQuery().");

		try
		{
            debugFile("theFields: " + theFields);

            for(int ifields = 0; (theFields != null) && (ifields < theFields.length); ifields++)
		    {
		        debugFile("theFields[" + ifields + "]: " + theFields[ifields]);
		    }

            debugFile("sortFieldNames: " + sortFieldNames);

            for(int isortFieldNames = 0; (sortFieldNames != null) && (isortFieldNames < sortFieldNames.length); isortFieldNames++)
		    {
		        debugFile("sortFieldNames[" + isortFieldNames + "]: " + sortFieldNames[isortFieldNames]);
		    }

            ThumbnailQuery tq = null;

            // Mirrors beginThumbnailQuery, but with the free-text flag set to true. Only
            // Exceptions are caught here, not Errors.
            resultsIndex = 0;
            resultsTotalRecords = 0;
			resultsPageLength = maxRecords;
			imageCountCached = false;  // force this again to maintain proper cache capability

            if(theBackendConnector != null)
            {
                tq = new ThumbnailQuery(new CollectionKeyWrapper(tci.getInstitutionID(), tci.getCollectionID(), tci.getVCID()), "", theGroupID, null, null,
                                        theCriteria, true, thumbnailSize, sortMode, theRowOffset, tci.isPersonalCollection());

                results = theBackendConnector.doBrowserInsightThumbnailQuery(theGroupID, theFields, sortFieldNames,
					                                                    theCriteria, true, thumbnailSize, sortMode, theRowOffset,
                                                                        paged, inFirstRecord, maxRecords, tci.getUniqueCollectionID());
     	        resultsTotalRecords = theBackendConnector.getTotalRecords();

                tq.resultCount = resultsTotalRecords;
                logSearchQuery(tq, logStamp, tci);
            }
            else
            {
                debugFile("InsightBackendConnector not defined.");

                results = new Vector(0);
            }
		}
	    catch(Exception e)
		{
		    // This trace is written even when DEBUG_MODE is off, because debugFileWriteStackTrack
		    // checks only the file name.
		    debugFileWriteStackTrack(e);

       		results = new Vector(0);
	    }

        return (-1);
	}

 	/**
	 * Returns the total number of records in the query.
	 */
	public int getRecordCount()
	{
		return resultsTotalRecords;
	}

	/**
	 * Sets the current record pointer to the first record.
	 */
	public int firstItem()
	{
		// The first item is the requested record inside the cached window, not element 0 of
		// results.
		resultsIndex = resultsOffset;
		return (-1);
	}

    /**
     * Increments the current record pointer.
     */
	public int nextItem()
	{
		resultsIndex++;
		return (-1);
	}

    /**
     * Move the pointer to the index position passed in.
     */
    public int moveTo(int theIndex)
    {
        // theIndex is relative to the current page. It must be below both the page length and the
        // number of fetched rows, and -4 means it is out of range.
        if(((resultsOffset + theIndex) < results.size()) && (theIndex < resultsPageLength))
        {
            resultsIndex = resultsOffset + theIndex;
            return (-1);
        }
        else
        {
    		return -4;
        }
    }

    /**
     * Returns true when the current record pointer is at the end of
     * the list.
     */
	public boolean endOfList()
	{
		// The end is reached either at the end of the fetched rows or at the end of the current
		// page, whichever comes first.
		return (resultsIndex >= results.size()) || (resultsIndex >= (resultsOffset + resultsPageLength));
	}

    public long getObjectID()
    {
   		long retVal = 0;

    	try
	  	{
	  		// Each accessor applies the same window check, so reading past the page returns the
	  		// default value instead of the next page's row.
	  		if((resultsIndex < results.size()) && (resultsIndex < (resultsOffset + resultsPageLength)))
	  		{
				retVal = ((InsightSmartClientResults) (results.elementAt(resultsIndex))).objectID;
	  		}
   		}
   		catch(Exception e)
   		{
			debugFile("Exception at getObjectID(): " + e);
   		}

   		return retVal;
    }

    public boolean isMultipage()
    {
   		boolean retVal = false;

    	try
	  	{
	  		if((resultsIndex < results.size()) && (resultsIndex < (resultsOffset + resultsPageLength)))
	  		{
				retVal = ((InsightSmartClientResults) (results.elementAt(resultsIndex))).isMultipage();
	  		}
   		}
   		catch(Exception e)
   		{
			debugFile("Exception at isMultipage(): " + e);
   		}

   		return retVal;
    }

    public boolean isMultiview()
    {
   		boolean retVal = false;

    	try
	  	{
	  		if((resultsIndex < results.size()) && (resultsIndex < (resultsOffset + resultsPageLength)))
	  		{
				retVal = ((InsightSmartClientResults) (results.elementAt(resultsIndex))).isMultiview();
	  		}
   		}
   		catch(Exception e)
   		{
			debugFile("Exception at isMultiview(): " + e);
   		}

   		return retVal;
    }

    /**
     * Accesses imageID in getThumbnailResults query's result list.
     *
     * @return                    The imageID or -1 if error
     */
    public String getImageID()
    {
        String retVal = "-1";

        try
        {
            // make sure we're inbounds
            if((resultsIndex < results.size()) && (resultsIndex < (resultsOffset + resultsPageLength)))
            {
                // return the String version of the image ID
                InsightSmartClientResults icw = (InsightSmartClientResults) results.elementAt(resultsIndex);
                retVal = icw.imageID + "";
            }
        }
        catch(Exception e)
        {
            debugFile("Exception at getImageID():\n" +
                InsightUtilities.getStackTrace(e));
        }

        return retVal;
    }

    /**
     * Returns the thumbnail width, 0 if error.
     */
	public int getImageWidth()
	{
   		int retVal = 0;

    	try
	  	{
	  		if((resultsIndex < results.size()) && (resultsIndex < (resultsOffset + resultsPageLength)))
	  		{
				retVal = ((InsightSmartClientResults) (results.elementAt(resultsIndex))).thumbDimension.width;
	  		}
   		}
   		catch(Exception e)
   		{
			debugFile("Exception at getImageWidth(): " + e);
   		}

   		return retVal;
	}

    /**
     * Returns the thumbnail height, 0 if error.
     */
    public int getImageHeight()
    {
   		int retVal = 0;

    	try
	  	{
	  		if((resultsIndex < results.size()) && (resultsIndex < (resultsOffset + resultsPageLength)))
	  		{
				retVal = ((InsightSmartClientResults) (results.elementAt(resultsIndex))).thumbDimension.height;
	  		}
   		}
   		catch(Exception e)
   		{
			debugFile("Exception at getImageHeight(): " + e);
   		}

   		return retVal;
    }

	/**
	 *  Returns the location of the thumbnail.
	 *
     * @return    URL String of the thumbnail.
	 */
    public String getThumbnail()
	{
	   	String retVal = "Error: BITP/getThumbnail().";

    	try
	  	{
	  		if((resultsIndex < results.size()) && (resultsIndex < (resultsOffset + resultsPageLength)))
	  		{
				retVal = ((InsightSmartClientResults) (results.elementAt(resultsIndex))).thumbnailURL;
	  		}
   		}
   		catch(Exception e)
   		{
			debugFile("Exception at getThumbnail(): " + e);
   		}

   		return retVal;
	}

    /**
     * Accesses field data in getThumbnailResults query's result list.
     *
     * @param                    fieldIndex        The field's index
     * @return                                    The field's data
     */
    public String getText(int fieldIndex)
    {
        debugFile("in getText(" + fieldIndex + ").");

        String retVal = "Error: BITP/getText("+fieldIndex+").";

        try
        {
            // make sure we're inbounds
            if((resultsIndex < results.size()) && (resultsIndex < (resultsOffset + resultsPageLength)))
            {
                InsightSmartClientResults resultsRow = (InsightSmartClientResults) results.elementAt(resultsIndex);
                // A fieldIndex outside fieldData is caught below, and the error string is returned
                // in that case.
                retVal =  resultsRow.fieldData[fieldIndex];
            }
        }
        catch(Exception e)
        {
            debugFile("Exception at getText(): " + e);
        }

        debugFile("Returning text: '" + retVal + "'.");

        return retVal;
    }

	/**
	 * Gets the fields on the server.
	 *
     * @return    The list of fields
	 */
	public Field[] getFieldList(Integer theProfileID)
	{
        if(theBackendConnector != null)
        {
            return theBackendConnector.getFieldList(theProfileID);
        }
        else
        {
            debugFile("getFieldList(): The InsightBackendConnector is not defined.");

            return new Field[0];
        }
	}

    /**
     * Returns a list of fields that users can choose to perform a search on.
     * Not all fields that appear in a collection are likely to appear in this list.
     */
	public Field[] getSearchableFieldList(Integer profileID)
	{
        if(theBackendConnector != null)
        {
            return theBackendConnector.getSearchableFieldList(profileID);
        }
        else
        {
            debugFile("getSearchableFieldList(): The InsightBackendConnector is not defined.");

            return new Field[0];
        }
	}

    /**
     * Returns a list of fields that collection administrators are willing to permit users to
     * preform a serach browse upon.
     */
    public Field[] getPickableFieldList(Integer profileID)
    {
        if(theBackendConnector != null)
        {
            return theBackendConnector.getPickableFieldList(profileID);
        }
        else
        {
            debugFile("getPickableFieldList(): The InsightBackendConnector is not defined.");

            return new Field[0];
        }
    }

	/**
	 * Returns a sorted unique list of display values that can be used as search criteria
     * for the given field.
	 *
     * @param fieldName      The field whose values are listed
     * @param force          Whether to check the collection cache before listing
	 */
	public String[] getUniqueList(int userCollection, int profileID, int UGID, String fieldName, boolean force)
	{
        debugFile("in getUniqueList, theBackendConnector: " + theBackendConnector);

        if(theBackendConnector != null)
        {
			if(force)
			{
    			checkAllCollectionMaxEntityChangeID(userCollection);
			}

	      	// The literal 3, -1 and null arguments are passed through to the connector as they
	      	// are.
	      	Vector theUniqueList = InsightUtilities.toVector(theBackendConnector.getUniqueList(userCollection,
                                                                                               profileID,
                                                                                               UGID,
                                                                                               3,
                                                                                               fieldName,
                                                                                               -1,
                                                                                               force,
                                                                                               null));

            // sort for the purposse of returning the <option>s in alphabetical order
            Collections.sort(theUniqueList);

	      	String newUniqueList[] = new String[theUniqueList.size()];

	      	for(int i = 0; i < theUniqueList.size(); i++)
	      	{
	        	newUniqueList[i] = ((CriterionValue) theUniqueList.get(i)).getDisplayValue();
	      	}

        	return newUniqueList;
        }
        else
        {
            debugFile("getUniqueList(): The InsightBackendConnector is not defined.");

            return new String[0];
        }
	}

	/**
	 * Attempts to retrieve full information with the given parameters.
	 *
     * @param        theObjectID        The image or groupless key identifier
     * @param        format             The format code
     * @return                          The text in a String
	 */
	public String getFullInformationWrap(long theObjectID, String format)
	{
        if(theBackendConnector != null)
        {
            return theBackendConnector.getFullInformationWrap(theObjectID, format);
        }
        else
        {
            debugFile("getFullInformationWrap(): The InsightBackendConnector is not defined.");

            return "ERROR BITP/getFullInformationWrap";
        }
	}

	/**
	 * Attempts to retrieve full information for the given object.
	 *
     * @param        theObjectID        The image or groupless key identifier
     * @return                          Alternating display names and values
	 */
	public String[] getFullInformation(long theObjectID)
	{
        if(theBackendConnector != null)
        {
            Object textFields[] = theBackendConnector.getFullInformation(theObjectID);
            // The result alternates display name and value: n fields yield 2n strings.
            Vector retList = new Vector(textFields.length * 2);

            for(int i=0; i < textFields.length; i++)
            {
                FieldValue fv = (FieldValue) textFields[i];

                retList.addElement(fv.displayName);
                retList.addElement(fv.value);
            }

            String [] retVal = new String[retList.size()];
            retList.copyInto(retVal);

            return retVal;
        }
        else
        {
            debugFile("getFullInformation(): The InsightBackendConnector is not defined.");

            return new String[0];
        }
	}

	public String[] getFullMediaData(String objectID, int mediaType)
	{
	    try
	    {
	       return getFullMediaData(Long.parseLong(objectID), mediaType);
	    }
	    catch(Exception e)
	    {
	        return new String[0];
	    }
	}

	public String[] getFullMediaData(long objectID, int mediaType)
	{
        if(theBackendConnector != null)
        {
			Vector textVec = theBackendConnector.getFullMediaData(objectID, mediaType).getMediaFields();
			if(textVec == null)
			{
				textVec = new Vector();
			}

			// The array has two slots per media field. A null field leaves its pair of slots null.
			String[] retVal = new String[textVec.size() * 2];

			for(int ivec = 0; ivec < textVec.size(); ivec++)
			{
				MediaField mf = (MediaField) textVec.elementAt(ivec);
				if(mf == null)
				{
					continue;
				}

				retVal[(ivec * 2)] = mf.getName();
				retVal[(ivec * 2) + 1] = mf.getValue();
			}

			return retVal;
        }
        else
        {
            debugFile("getFullMediaData(): The InsightBackendConnector is not defined.");

            return new String[0];
        }
	}

	/**
	 * Attempts to retrieve artist information with the given parameters.
	 *
     * @param     theIntID           The image or groupless key identifier as a String
     * @return                       The text in a String
	 */
	public String getArtistInformationWrap(String theIntID)
	{
        if(theBackendConnector != null)
        {
            return theBackendConnector.getArtistInformationWrap(theIntID);
        }
        else
        {
            debugFile("getArtistInformationWrap(): The InsightBackendConnector is not defined.");

            return "ERROR BITP/getArtistInformationWrap()";
        }
	}

	/**
	 * Returns the max resolution size of the given image.
	 *
     * @param         theIntID the image ID as a String
     * @return                 the max resolution size, or -1 if unavailable
	 */
	public int getMaxResolutionSize(String theIntID)
	{
		int theReturn = -1;

	   	try
	 	{
            if(theBackendConnector != null)
            {
                theReturn = theBackendConnector.getMaxResolutionSize(Long.parseLong(theIntID));
            }
        }
        catch(Exception e)
		{
		    debugFile("getMaxResolutionSize: Error in getting the max resolution size for image ID: " + theIntID);
    	}

		return theReturn;
	}

    public Object[] getURLsAndDimensions(String[] objectIDs,
                                         int resolution,
                                         int mediaType)
    {
        if(theBackendConnector != null)
        {
            try
            {
                return theBackendConnector.getURLsAndDimensions(objectIDs, resolution, mediaType);
            }
            catch (Exception e)
            {
                debugFile("Exception in getURLsAndDimensions() for images:\n" +
                    InsightUtilities.getStackTrace(e));

                // The array has one null slot per requested ID, so callers can still index by
                // position.
                return (new Object[objectIDs.length]);
            }
        }
        else
        {
            debugFile("getURLsAndDimensions() for images: The InsightBackendConnector is not defined.");

            return (new Object[objectIDs.length]);
        }
    }

	/**
	 *
	 * @return    The URLs and dimensions from the backend connector, or a zero-length
     *            array if the operation is unsuccessful.
	 */
	public Object[] getURLsAndDimensions(String theIntID, int theDecrement, int mediaType, Integer theProfileID)
	{
        if(theBackendConnector != null)
        {
            try
            {
                return theBackendConnector.getURLsAndDimensions(Long.parseLong(theIntID), theDecrement, mediaType, theProfileID);
            }
            catch(Exception e)
            {
                debugFile("Exception in getURLsAndDimensions():\n" + InsightUtilities.getStackTrace(e));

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
	 *
	 * @return    the image for the given ID as a String, or an error String
	 */
    public String getImage(String theIntID, int width, int height, int type)
	{
        if(theBackendConnector != null)
        {
            try
            {
                return theBackendConnector.getImage(Long.parseLong(theIntID), width, height, type);
            }
            catch(Exception e)
            {
                debugFile("Exception in getImage():\n" + InsightUtilities.getStackTrace(e));

                return "ERROR BITP/getImage()";
            }
        }
        else
        {
            debugFile("getImage(): The InsightBackendConnector is not defined.");

            return "ERROR BITP/getImage()";
        }
	}

	/**
	 * Generates and registers a media ticket when media security is enabled. It
     * collects information about max resolution, and the ticket duration.
	 */
    public String getMediaTicket(String intID, TrinityCollectionInfo tci)
	{
		String strTicket = null;

        if(theBackendConnector != null)
        {
            debugFile("in getMediaTicket()");

            int[] pvs = theBackendConnector.getPrivs(tci.getProfileID(), tci.getUserCollection());
			// Element 4 of the privilege array is the max resolution. If the array is shorter, no
			// ticket is issued and null is stored.
			if((pvs == null) || (pvs.length < 5))
			{
                debugFile("Failed to get max resolution, returning ticket: " + strTicket);

                tci.setMediaTicket(strTicket);

                return strTicket;
			}
			int intMaxRes = pvs[4];
			debugFile("Retrieved max resolution: " + intMaxRes);

            //if media security enabled, register the ticket
            if(MEDIA_SECURITY_ENABLED && (mediaSecurityHandler != null))
            {
                try
                {
                    strTicket = MediaSecurityHandler.generateTicket();

                    // register the ticket and the media ID with the media security
                    // servlet, with an expiration determined by the ticket duration
                    String registerTicketParams =
                        MediaSecurityUtilities.getRegisterTicketParams(
                            strTicket,mediaSecurityHandler.getTicketDuration(),
                            intMaxRes,intID);

                    String strEncrypt = mediaSecurityHandler.encrypt(registerTicketParams);

                    debugFile("ticketParams built for image ID: " + intID);
                    debugFile("base url = " + mediaSecurityHandler.getServletBaseUrl());
                    debugFile("encrypt  = " + strEncrypt);

                    MediaSecurityUtilities.registerTicket(
                        mediaSecurityHandler.getServletBaseUrl(),strEncrypt);
                }
                catch(Exception e)
                {
                    debugFile("Exception in getMediaSecurityTicket():\n" +
                        InsightUtilities.getStackTrace(e));

                    // A failed registration discards the ticket, so an unregistered ticket is
                    // never handed out.
                    strTicket = null;
                }
            }

            debugFile("Registered ticket: " + (strTicket != null ? "yes" : "null"));

            tci.setMediaTicket(strTicket);
        }
        else
        {
            debugFile("getMediaTicket(): The InsightBackendConnector is not defined.");

            tci.setMediaTicket(strTicket);
        }

        return strTicket;
	}

    /**
     * Attempts to log a user in refering to the database information.
	 *
     * @param userName     The username typed by the user
     * @param password     The password typed by the user
     * @return             The login result from the backend connector, or 0 if no connector is defined
	 */
	public int attemptBrowserLogin(String userName, String password, int userCollection)
	{
        if(theBackendConnector != null)
        {
            return theBackendConnector.attemptBrowserLogin(userName, password, userCollection);
        }
        else
        {
            debugFile("attemptBrowserLogin(): The InsightBackendConnector is not defined.");

            return 0;
        }
	}

    /**
     * Gets the initialization parameters needed by TrinityConnector.
     *
     * @return A Hashtable of objects to be used by the TrinityConnector to
     * determine how to react to some information.
     */
    public Hashtable getBackendParameters()
	{
        return getBackendParameters(false);
	}

    /**
     * Gets the initialization parameters necessary to construct a
     * new InsightBackendConnector connecting to the database
     * with optional (theForceReload boolean) reset of the cached parameters.
	 *
     * @return    A Hashtable of objects to be used by the InsightBackendConnector to
     *            determine how to react to some information.
	 */
	public Hashtable getBackendParameters(boolean theForceReload)
	{
		// Parameters are built once and then cached. Passing true rebuilds them from the current
		// field values.
		if((backendParameters == null) || theForceReload)
		{
		    // package up the parameters for the the image group and receive
		    // a Hashtable of parameters back
			backendParameters = InsightBackendConnector.packageParameters(connectString,
                                                                          msAccessMode,
                                                                          charWildcard,
                                                                          stringWildcard,
                                                                          leftEscapeDelim,
                                                                          rightEscapeDelim,
                                                                          locale,
                                                                          queryMode,
                                                                          globalEscapeDelimiter,
                                                                          unicodeFieldPrefix,
                                                                          useLowerCaseCommand,
                                                                          useLowerCaseCommandOnSearchValue,
                                                                          useValueFromSubQuery,
                                                                          false,
                                                                          useDistinctKeyword,
		                                                                  useUniqueListCache,
                                                                          caseInsensitiveComparison,
                                                                          useSqlCountForThreshold,
                                                                          useDistinctInCount,
                                                                          supportsFuzzyDates,
                                                                          databaseConnectorGenerator,
                                                                          mediaInfoTableName,
		                                                                  null
		                                                                  );
		}

		return backendParameters;
	}

	/**
	 * Returns the configured connection pool size.
	 */
	public int getBackendConnectionPoolSize()
	{
	    // This throws a NullPointerException if setConnectString has not yet created the
	    // generator.
	    return databaseConnectorGenerator.getConnectionPoolSize();
	}

	/**
	 * Instantiates and returns a new InsightBackendConnector.
	 */
	protected InsightBackendConnector getBackendConnector()
	{
		return getBackendConnector(false);
	}

	/**
	 * Decides which connector to return.
	 */
	protected TrinityConnector getBackendConnector(boolean forceReload)
	{
        // Only Trinity-or-later databases get a connector. Older versions yield null.
        if(DB_VERSION >= TrinityConnector.TRINITY_VERSION)
        {
            debugFile("Creating and returning a TrinityConnector.");
            return new TrinityConnector(getBackendParameters(forceReload));
        }
        else
		{
			debugFile("Server version pre trinity not supported.");

			return null;
		}
	}


	/**
	 * Returns whether or not the connect string indicates
     * if it's required to operate in MS Access compatibility mode.
	 */
	protected boolean isMSAccessMode(String connString)
	{
		String spacedString = "FIL=MS Access";
		String nonSpacedString = "FIL=MSAccess";

		// The match is case-insensitive and accepts both the spaced and unspaced form. Example:
		// "fil=ms access" matches.
		if(indexOfIgnoreCase(connString, spacedString) > -1)
		{
			return true;
		}
		else if(indexOfIgnoreCase(connString, nonSpacedString) > -1)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

    /**
     * Logs the query if query logging is turned on.
     *
     * @param    tq          contains data about the query after it has been run
     * @param    searchText  the search text of the query
     *
     * @see                ThumbnailQueryLogger
     */
    protected void logSearchQuery(ThumbnailQuery tq, String searchText, TrinityCollectionInfo tci)
    {
        if(QUERY_LOG_MODE)
        {
            // Log files are per collection, so each collection ID maps to its own file name.
            String logFile = getLogFileName(tci.getCollectionID());

            if(logFile != null)
            {
                // The directory and the file name are joined with no separator added, so
                // QUERY_LOG_DIRECTORY must end with one.
                ThumbnailQueryLogger.logSearchQuery(QUERY_LOG_DIRECTORY + logFile, "Browser", tq,
                    tci.getCollectionName(), HOST_IP, "UNKNOWN", searchText, tci.getUserGroupName(), tci.getUserName());
            }
        }
    }

    /**
     * Gets a filename for query logging.
     */
    protected String getLogFileName(String collectionID)
    {
        String retVal = null;

        // An empty or null base name disables logging. File names are cached in a static map that
        // is not synchronized.
        if((QUERY_LOG_FILENAME != null) && (QUERY_LOG_FILENAME.length() > 0))
        {
            retVal = (String) logFileNames.get(collectionID);

            if(retVal == null)
            {
                // Example: collection "7" with base "log.txt" gives "CID-7_log.txt".
                retVal = "CID-" + collectionID + "_" + QUERY_LOG_FILENAME;
                logFileNames.put(collectionID, retVal);
            }
        }

        return retVal;
    }

    /**
	 * Writes debug messages to file.
	 *
     * @param     message Goes straight to the file
	 */
	public static void debugFile(String message)
	{
        if(DEBUG_MODE && (DEBUG_FILENAME != null))
	    {
	        try
	        {
    	        // The file is opened in append mode for each message. Close is skipped if write
    	        // throws.
    	        FileWriter debugWriter = new FileWriter(DEBUG_FILENAME, true);
                debugWriter.write(new Date() + ": " + message + "\r\n");
                debugWriter.flush();
                debugWriter.close();
    	   	}
        	catch(IOException ioe)
		    {
                // No need to try logging it again.
            }
	    }
	}

    /**
     * Writes debug stack traces to a file.
     */
    public static void debugFileWriteStackTrack(Exception except)
    {
        if((DEBUG_FILENAME != null) && (except != null))
	    {
	        try
	        {
    	        FileWriter debugWriter = new FileWriter(DEBUG_FILENAME, true);
                debugWriter.write(new Date() + ": " + "\r\n");
    	        except.printStackTrace(new PrintWriter(debugWriter));
                debugWriter.flush();
                debugWriter.close();
    	   	}
        	catch(IOException ioe)
		    {
                // No need to try logging it again.
            }
	    }
    }

    /**
     * Modelled after the String indexOf method, this method looks for a case-insensitive instance of 'target'
     * within 'source', but if found the returned index is correct with respect to the unmangled 'source'.
     *
     * @param    source  The string in which to search for the 'target'
     * @param    target  The string to search for within 'source'
     *
     * @return           The index in 'source' at which 'target' starts or -1 if not found or if either String is null
     */
    public static int indexOfIgnoreCase(String source, String target)
    {
        int retVal = -1;

        if((source == null) || (target == null))
        {
            return retVal;
        }
        else if(source.length() < target.length())
        {
            return retVal;
        }
        else
        {
            // Checks each start position where target can still fit. An empty target matches at 0.
            for(int i = 0; ((i + target.length()) <= source.length()); i ++)
            {
                if(source.regionMatches(true, i, target, 0, target.length()))
                {
                    return i;
                }
            }

            return retVal;
        }
    }

	/** Testing method */
	public static void main(String args[])
	{
        BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
        String source = null;
        String target = null;

        try
        {
            do
            {
                System.out.println("\nEnter a source string: ");
                source = reader.readLine();

                System.out.println("\nEnter a target string: ");
                target = reader.readLine();

                int retVal = indexOfIgnoreCase(source, target);

                if(retVal > -1)
                {
                    System.out.println("String '" + target + "' was found in '" + source + "' at index " + retVal);
                }
                else
                {
                    System.out.println("String '" + target + "' was not found in '" + source + "'.");
                }
            } while((source != null) && (target != null));
        }
        catch(IOException ioe)
        {
            System.out.println("Unable to read string.");
        }
    }
}
