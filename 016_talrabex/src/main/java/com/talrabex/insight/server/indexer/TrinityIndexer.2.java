package com.talrabex.insight.server.indexer;
import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.DatabaseConnectorGenerator;
import com.talrabex.insight.server.backend.InsightTableNames;
import com.talrabex.insight.server.backend.SqlBatchController;
import com.talrabex.insight.server.backend.SqlQueryGenerator;
import com.talrabex.insight.server.backend.TrinityConnector;
import com.talrabex.insight.server.hierarchy.ThesaurusRelationType;
import com.talrabex.insight.server.inscribe.EntityIndexer;
import java.io.DataOutputStream;
import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * This indexer is configured either from loaded properties or from explicit arguments. Several of
 * its settings are static and shared across all instances.
 */
public class TrinityIndexer
	implements InsightTableNames
{
	/**
	 * This is the default date format string.
	 */
	public static String DEFAULT_DATE_FORMAT_STRING = "yyyy-MM-dd hh:mm:ss.S";

	/**
	 * This is the default query mode.
	 */
	public static int DEFAULT_QUERY_MODE = 0;

	/**
	 * This is the default server address.
	 */
	public static String DEFAULT_SERVER_ADDRESS = "localhost";

	/**
	 * This is the default server port.
	 */
	public static int DEFAULT_SERVER_PORT = 2845;

	/**
	 * This is the cache of browser thumb fields.
	 */
	public static Map thumbFieldsCache = Collections.synchronizedMap(new HashMap());

	/**
	 * This is the cache of browser sort fields.
	 */
	public static Map sortFieldsCache = Collections.synchronizedMap(new HashMap());

	/**
	 * This gets a list of browser thumb fields
	 * @param uniqueCollectionID the unique colleciton ID
	 * @param connector the database connector
	 * @param profileConnector the profile connector
	 * @return the list of browser thumb fields
	 */
	public static List getBrowserThumbFields(Integer uniqueCollectionID, DatabaseConnector connector, DatabaseConnector profileConnector)
	{
		// A null UID is never cached. Each call returns a new empty list, so changes to it are not
		// kept.
		if (uniqueCollectionID == null)
		{
			return new Vector(4);
		}

		List browserThumbFields = (List) thumbFieldsCache.get(uniqueCollectionID);

		if (browserThumbFields == null)
		{
			// One gather fills both the thumb and the sort cache. A sort lookup after a thumb
			// lookup for the same UID is therefore served from cache without a query.
			gatherBrowserFields(uniqueCollectionID, connector, profileConnector);
			// This can still return null if another thread clears the caches between the gather
			// and this read.
			browserThumbFields = (List) thumbFieldsCache.get(uniqueCollectionID);
		}

		return browserThumbFields;
	}

	/**
	 * This gets the browser sort fields list.
	 * @param uniqueCollectionID the unique collection ID
	 * @param connector the database connector
	 * @param profileConnector the profile connector
	 * @return the list of browser sort fields
	 */
	public static List getBrowserSortFields(Integer uniqueCollectionID, DatabaseConnector connector, DatabaseConnector profileConnector)
	{
		// A null UID is never cached. Each call returns a new empty list, so changes to it are not
		// kept.
		if (uniqueCollectionID == null)
		{
			return new Vector(4);
		}

		List browserSortFields = (List) sortFieldsCache.get(uniqueCollectionID);

		if (browserSortFields == null)
		{
			gatherBrowserFields(uniqueCollectionID, connector, profileConnector);
			// This can still return null if another thread clears the caches between the gather
			// and this read.
			browserSortFields = (List) sortFieldsCache.get(uniqueCollectionID);
		}

		return browserSortFields;
	}

	/**
	 * This clears the browser fields cache.
	 */
	public static void clearBrowserFieldsCache()
	{
		debugOut("BrowserFieldsCache: clearing the cache");

		// Assigning a fresh map swaps the cache reference instead of emptying the old map. A
		// reader that fetched the old reference before the swap still sees the old entries. The
		// lock is taken on the old map, so two concurrent clears do not exclude each other.
		synchronized (thumbFieldsCache)
		{
			thumbFieldsCache = Collections.synchronizedMap(new HashMap());
		}

		synchronized (sortFieldsCache)
		{
			sortFieldsCache = Collections.synchronizedMap(new HashMap());
		}
	}

	/**
	 * This clears the browser fields cache for the given unique collection id.
	 * @param uniqueCollectionID the unique collection id to clear
	 */
	public static void clearBrowserFieldsCache(Integer uniqueCollectionID)
	{
		// A null UID clears every collection's entries, not none.
		if (uniqueCollectionID == null)
		{
			clearBrowserFieldsCache();
			return;
		}

		debugOut("BrowserFieldsCache: clearing the cache for UID:"
			+ uniqueCollectionID);

		thumbFieldsCache.remove(uniqueCollectionID);
		sortFieldsCache.remove(uniqueCollectionID);
	}

	/**
	 * This gathers the browser fields.
	 * @param uniqueCollectionID the unique collection ID
	 * @param connector the database connector
	 * @param profileConnector the profile connector
	 */
	private static void gatherBrowserFields(Integer uniqueCollectionID, DatabaseConnector connector, DatabaseConnector profileConnector)
	{
		debugOut("Gathering browser thumb and sort fields for UID: "
			+ uniqueCollectionID);
		debugOut("");

		List browserThumbFields = new Vector(4);
		List browserSortFields = new Vector(4);

		try
		{
			SqlQueryGenerator sql = getQueryGenerator();

			sql.addTable("IRCOLLECTIONCONFIGURATIONINFO", null, "*");
			// The UID is concatenated as an Integer, so the text is digits only. The VCID literal
			// goes through prepStringForQuery.
			sql.appendToWhere("UniqueCollectionID = " + uniqueCollectionID);
			sql.appendToWhere("VCID = " + prepStringForQuery("NA"));

			connector.setQuery(sql.getQuery());
			debugOut("Get browser thumb and sort fields query:\n" + connector.getQuery());
			debugOut("");

			connector.runQuery();

			// Only the first matching row is read. Each list always holds four profiles, in field
			// order 1 to 4.
			if (connector.more())
			{
				browserThumbFields.add(getFieldProfile(connector.getIntegerField("ThumbnailDataField1"), profileConnector));
				browserThumbFields.add(getFieldProfile(connector.getIntegerField("ThumbnailDataField2"), profileConnector));
				browserThumbFields.add(getFieldProfile(connector.getIntegerField("ThumbnailDataField3"), profileConnector));
				browserThumbFields.add(getFieldProfile(connector.getIntegerField("ThumbnailDataField4"), profileConnector));

				browserSortFields.add(getFieldProfile(connector.getIntegerField("DefaultSortField1"), profileConnector));
				browserSortFields.add(getFieldProfile(connector.getIntegerField("DefaultSortField2"), profileConnector));
				browserSortFields.add(getFieldProfile(connector.getIntegerField("DefaultSortField3"), profileConnector));
				browserSortFields.add(getFieldProfile(connector.getIntegerField("DefaultSortField4"), profileConnector));
			}
			else
			{
				debugOut("Cannot gather browser thumb and sort fields for UID: " + uniqueCollectionID);
			}

			// Both connectors are closed only when no exception is thrown. On failure they are
			// left as the caller passed them.
			connector.close();
			// The caller's profile connector is closed here, so it cannot be reused after a
			// gather.
			profileConnector.close();
		}
		catch (Exception e)
		{
			debugOut("Exception while gathering browser thumb and sort fields:\n" + InsightUtilities.getStackTrace(e));
		}

		// The lists are cached even when the query found no row or threw. A failed lookup
		// therefore stores empty lists, and later calls return them without querying again until
		// the cache for this UID is cleared.
		thumbFieldsCache.put(uniqueCollectionID, browserThumbFields);
		sortFieldsCache.put(uniqueCollectionID, browserSortFields);
	}

	/**
	 * This is the main SQL query mode.
	 */
	protected static int queryMode = DEFAULT_QUERY_MODE;

	/**
	 * This is the global escape delimiter.
	 */
	protected static String globalEscapeDelimiter = null;

	/**
	 * This is the unicode field prefix.
	 */
	protected static String unicodeFieldPrefix = null;

	/**
	 * This is the SQL Query Generator utility instance.
	 */
	protected static SqlQueryGenerator sqlQueryGeneratorUtil = getQueryGenerator();

    /**
     * This is the unique collection ID.
     */
	protected Integer uniqueCollectionID = null;

	/**
	 * This is the flag whether we are creating the loader files.
	 */
	protected boolean doFileLoad = false;

	/**
	 * This is the flag whether we are doing an incremental index.
	 */
	protected boolean doIncrementalIndex = false;

	/**
	 * This is the flag whether we are doing a full collection index.
	 */
	protected boolean doFullIndex = false;

	/**
	 * This is the flag whether we are doing the valued index.
	 */
	protected boolean doValueIndex = false;

	/**
	 * This is the flag whether we are doing the term index.
	 */
	protected boolean doTermIndex = false;

	/**
	 * This is the flag whether we are doing the hierarchy index.
	 */
	protected boolean doHierarchyIndex = false;

	/**
	 * This is the flag whether we are automatically posting the changes.
	 */
	protected boolean automaticallyPostChanges  = false;

	/**
	 * This is the flag whether we are doing a full flattening of object data.
	 */
	protected boolean doFlatObjectDataBrowser = false;

	/**
	 * This is the maximum character length of text.
	 */
	protected int maxChars = -1;

	/**
	 * This is the flag whether to update the live caches.
	 */
	protected boolean updateLiveCaches = false;

	/**
	 * This indicates whether the indexer should convert dates into a fuzzy format.
	 */
	protected boolean convertFuzzyDates = false;


	/**
	 * This is the flag whether to generate multi-page documents.
	 */
	protected boolean generateMultipageDocuments = false;

	/**
	 * Temp tables are cleared on entry and on exit unless a constructor sets otherwise. Only the
	 * second constructor can change the on-entry flag.
	 */
	protected boolean clearTempTablesOnExit = true;
	protected boolean clearTempTablesOnEntry = true;

	/**
	 * This is the debugging level.
	 */
	protected int debugLevel = 3;

	/**
	 * This is the start time of the indexing engine.
	 */
	protected long startTime;

	/**
	 * This is the elapsed time of when the last estimation was done.
	 */
	protected long timeSpent = -1;

	/**
	 * This is the time since the base time for accruing the elapsed time.
	 */
	protected long lastTime;

	/**
	 * This is the next of the unique value ID.
	 */
	protected long maxValueID = 1;

	/**
	 * This is the next of the unique term ID.
	 */
	protected long maxTermID = 1;

	/**
	 * This is the object count.
	 */
	protected int objectCount = 0;

	/**
	 * This is the database connect string.
	 */
	protected String connectString;

	/**
	 * These are the indexer properties.
	 */
	protected Properties properties;

	/**
	 * This is the index's target collection key.
	 */
	protected CollectionKey targetCollectionKey = null;

	/**
	 * This is the list of keywords.
	 */
	protected Vector keywords;

	/**
	 * This is the list of values.
	 */
	protected Vector values;

	/**
	 * These are the various database access objects.
	 */
	protected TrinityTable tables[];
	protected TrinityIndexerField fields[];
	protected TrinityIndexerField selectedFields[];
	protected List selectedFieldIDs;

	/**
	 * This is the flag when all fields need to be retrieved.
	 */
	protected boolean selectedAllFields;

	protected TrinityJoin joins[];
	protected TrinityFieldGroup fieldGroups[];
	protected String[] stopList;


	/**
	 * These are the list of hierarchies and thesaurus relation types
	 */
	protected TrinityHierarchy[] hierarchies;
	protected ThesaurusRelationType[] thesaurusRelationTypes;

	protected TrinityIndexerField firstClassOneEntity;

	/**
	 * This is the primary table name
	 */
	protected String primaryObjectTable = null;

	/**
	 * This is the primary key name
	 */
	protected String primaryObjectKey = null;

	/**
	 * This is the text containing the elapsed time of the indexer run.
	 */
	protected String elapsedTime;

	/**
	 * This is the text containing the remaining time of the indexer run.
	 */
	protected String remainingTime;

	/**
	 * These are the cached temp tables.
	 */
	protected Vector icTables;

	/**
	 * This indicates whether the primary id table is empty.
	 */
	protected boolean primaryIdTableEmpty = true;

	/**
	 * These are the diacritical replacement mappings
	 */
	protected DiacriticMappings dcMappings;

	/**
	 * This is the last time used in estimating the incremental indexer.
	 */
	protected long incrementalLastTime = 400;

	/**
	 * This is the address of the target server.
	 */
	protected String serverAddress = DEFAULT_SERVER_ADDRESS;

	/**
	 * This is the port of the target server.
	 */
	protected int serverPort = DEFAULT_SERVER_PORT;

	/**
	 * This is the DatabaseConnector generator that generates database connectors.
	 */
	protected DatabaseConnectorGenerator dbConnectorGenerator;

	/**
	 * This is the SQL batch controller.
	 */
	protected SqlBatchController sqlBatchController = null;

	/**
	 * This is the indexer progress listener that broadcast progress information.
	 */
	protected TrinityIndexerProgressListener progressListener = null;

	/**
	 * This indicates whether the indexing has been cancelled.
	 */
	protected boolean indexCancelled = false;

	/**
	 * This field is never set in the constructors. getPreferredEntityTypeID computes its value
	 * into a local variable.
	 */
	protected int preferredEntityTypeID;

	/**
	 * This gets the preferred entity type id of the given collection.
	 * @param uniqueCollectionID the unique collection ID.
	 * @return the preferred entity type id
	 */
	protected int getPreferredEntityTypeID(Integer uniqueCollectionID)
	{
		// This default is returned when the lookup fails. Failures are only logged.
		int preferredEntityTypeID = EntityIndexer.DEFAULT_OBJ_ENTITY_TYPE_ID;
	    DatabaseConnector loadConnector = null;

		try
		{
		    loadConnector = getDatabaseConnector();
		    preferredEntityTypeID = TrinityConnector.getPreferredEntityTypeID(uniqueCollectionID, loadConnector, getQueryGenerator());
		}
		catch (Exception e)
		{
			debugOut("Exception while getting \"preferred\" entity type ID:\n"
				+ InsightUtilities.getStackTrace(e));
		}
		finally
		{
		    // The connector is closed on both the success path and the failure path.
		    if (loadConnector != null)
		    {
		        loadConnector.close();
		    }
		}

		return preferredEntityTypeID;
	}

	/**
	 * These are instance variables that are used to create the loader files.
	 */
	protected String loadFilePathname = null;

	protected String loadFilename_VALUES = null;
	protected String loadFilename_VTO = null;
	protected String loadFilename_TERMS = null;
	protected String loadFilename_TOM = null;

	protected DataOutputStream dos_VALUES = null;
	protected DataOutputStream dos_VTO = null;
	protected DataOutputStream dos_TERMS = null;
	protected DataOutputStream dos_TOM = null;

/**
	 * This creates a new TrinityIndexer to run the indexing engine.
	 */
	public TrinityIndexer(Integer uniqueCollectionID, boolean doFileLoad, boolean doIncrementalIndex,
		boolean doValueIndex, boolean doTermIndex, boolean doHierarchyIndex, boolean automaticallyPostChanges,
		boolean doFlatObjectDataBrowser, int maxChars, boolean updateLiveCaches, boolean convertFuzzyDates,
		boolean generateMultipageDocuments, boolean clearTempTablesOnExit)
	{
		this.uniqueCollectionID = uniqueCollectionID;
		this.doFileLoad = doFileLoad;
		this.doIncrementalIndex = doIncrementalIndex;
		this.doValueIndex = doValueIndex;
		this.doTermIndex = doTermIndex;
		this.doHierarchyIndex = doHierarchyIndex;
		this.automaticallyPostChanges  = automaticallyPostChanges;
		this.doFlatObjectDataBrowser = doFlatObjectDataBrowser;
		this.maxChars = maxChars;
		this.updateLiveCaches = updateLiveCaches;
		this.convertFuzzyDates = convertFuzzyDates;
		this.generateMultipageDocuments = generateMultipageDocuments;
		this.clearTempTablesOnExit = clearTempTablesOnExit;

		this.properties = loadProperties();

		dbConnectorGenerator = DatabaseConnectorGenerator.getCustomGenerator(properties);

		keywords = new Vector();
		icTables = new Vector();

		connectString = properties.getProperty("DatabaseConnect");

		// queryMode, the escape delimiter, the unicode prefix and the date format are static.
		// Building any indexer changes them for every instance and for the static browser-field
		// queries. The query generator is rebuilt after they are set so that it picks them up.
		queryMode = Integer.parseInt(properties.getProperty("DatabaseQueryMode", (DEFAULT_QUERY_MODE + "")));
		globalEscapeDelimiter = properties.getProperty("GlobalEscapeDelimiter");
		unicodeFieldPrefix = properties.getProperty("UnicodeFieldPrefix");
		sqlQueryGeneratorUtil = getQueryGenerator();

		// This overwrites the shared static default. A later indexer with no DateFormatString
		// inherits the previous indexer's value.
		DEFAULT_DATE_FORMAT_STRING = properties.getProperty("DateFormatString", DEFAULT_DATE_FORMAT_STRING);

		serverAddress = properties.getProperty("ServerAddress", DEFAULT_SERVER_ADDRESS);

		if (properties.getProperty("ServerPort") != null)
		{
			// A ServerPort value that is not numeric throws NumberFormatException out of the
			// constructor. DebugLevel and BatchSize fall back to defaults instead.
			serverPort = Integer.parseInt(properties.getProperty("ServerPort"));
		}

		try
		{
			debugLevel = Integer.parseInt(properties.getProperty("DebugLevel", "3"));
			Debug.setDebugLevel(debugLevel);
		}
		catch (NumberFormatException e)
		{
		}

		debugOut("");

		dcMappings = new DiacriticMappings();

		debugOut("");

		if (!dcMappings.hasMappings())
		{
			debugOut("No DiacriticMappings found.");
			// A null dcMappings means no diacritic replacement is applied. Users of this field
			// must check for null.
			dcMappings = null;
		}
		else
		{
			debugOut("DiacriticMappings found.");
		}

		// An empty connect string ends the whole JVM, not just this indexer. The check comes
		// before any database connector is requested.
		if (connectString == null || connectString.length() == 0)
		{
			debugOut("Connect string is empty.  Stopping.");
			System.exit(0);
		}

		int sqlBatchSize = 100;

		try
		{
			// A missing BatchSize makes parseInt(null) throw NumberFormatException, so the batch
			// size stays at 100.
			sqlBatchSize = Integer.parseInt(properties.getProperty("BatchSize"));
		}
		catch (NumberFormatException n)
		{
		}

		debugOut("");
		debugOut("SQL command batch size: " + sqlBatchSize);
		debugOut("");

		sqlBatchController = new SqlBatchController(getDatabaseConnector(), sqlBatchSize);

		if (doFileLoad)
		{
		    String baseFilename = "Idx";

		    // In this constructor loadFilePathname is always still null here, so the load files
		    // are written relative to the working directory.
		    if (loadFilePathname != null)
		    {
		        baseFilename = InsightUtilities.concatFilepath(loadFilePathname, baseFilename);
		    }

			// For example, with the base Idx and UID 7 this yields Idx_VALUES_UID7.txt. A null UID
			// yields Idx_VALUES_UIDnull.txt.
			this.loadFilename_VALUES = baseFilename + "_VALUES" + "_UID" + uniqueCollectionID + ".txt";
			this.loadFilename_VTO = baseFilename + "_VALUETOOBJECT" + "_UID" + uniqueCollectionID + ".txt";
			this.loadFilename_TERMS = baseFilename + "_TERMS" + "_UID" + uniqueCollectionID + ".txt";
			this.loadFilename_TOM = baseFilename + "_TERMOBJECTMAP" + "_UID" + uniqueCollectionID + ".txt";
		}
	}

	/**
	 * This creates a new TrinityIndexer to run the indexing engine.
	 * @param selectedFieldIDs the field IDs that should be selected for the search
	 */
	public TrinityIndexer(Integer uniqueCollectionID, List selectedFieldIDs,	boolean doValueIndex,
		boolean doTermIndex, boolean doIncrementalIndex, boolean doFileLoad, String loadFilePathname,
		boolean doFlatObjectDataBrowser, int maxChars, boolean doHierarchyIndex,
		boolean generateMultipageDocuments, boolean convertFuzzyDates, boolean updateLiveCaches,
		String serverAddress, int serverPort, int sqlBatchSize, int queryMode,
		String globalEscapeDelimiter, String unicodeFieldPrefix, String dateFormatString,
		File dscMappingsFile, boolean automaticallyPostChanges, boolean keepTempTables,
		boolean clearTempTablesOnEntry, int debugLevel, String connectString,
		DatabaseConnectorGenerator dbConnectorGenerator)
	{
		this.uniqueCollectionID = uniqueCollectionID;
		this.doFileLoad = doFileLoad;
		this.loadFilePathname = loadFilePathname;
		this.doIncrementalIndex = doIncrementalIndex;
		this.doValueIndex = doValueIndex;
		this.doTermIndex = doTermIndex;
		this.doFlatObjectDataBrowser = doFlatObjectDataBrowser;
		this.maxChars = maxChars;
		this.doHierarchyIndex = doHierarchyIndex;
		this.automaticallyPostChanges = automaticallyPostChanges;
		this.updateLiveCaches = updateLiveCaches;
		this.convertFuzzyDates = convertFuzzyDates;
		this.generateMultipageDocuments = generateMultipageDocuments;
		// The parameter has the opposite sense of the field, so keepTempTables true means the temp
		// tables are left on exit.
		this.clearTempTablesOnExit = keepTempTables == false;
		this.clearTempTablesOnEntry = clearTempTablesOnEntry;
		this.selectedFieldIDs = selectedFieldIDs;
		this.serverAddress = serverAddress;
		this.serverPort = serverPort;
		// These assignments replace static settings shared by all indexers, as in the
		// properties-based constructor.
		TrinityIndexer.queryMode = queryMode;
		TrinityIndexer.globalEscapeDelimiter = globalEscapeDelimiter;
		TrinityIndexer.unicodeFieldPrefix = unicodeFieldPrefix;
		sqlQueryGeneratorUtil = getQueryGenerator();
		// A null dateFormatString is stored as the shared default with no fallback.
		DEFAULT_DATE_FORMAT_STRING = dateFormatString;
		this.dbConnectorGenerator = dbConnectorGenerator;
		this.connectString = connectString;

		keywords = new Vector();
		icTables = new Vector();

		// Nothing in this block parses text, so the catch never runs. The level is taken as given.
		try
		{
			this.debugLevel = debugLevel;
			Debug.setDebugLevel(debugLevel);
		}
		catch (NumberFormatException e)
		{
		}

		debugOut("");

		// With no file given, the mappings are loaded the same way as in the properties-based
		// constructor.
		if (dscMappingsFile != null)
		{
			dcMappings = new DiacriticMappings(dscMappingsFile);
		}
		else
		{
			dcMappings = new DiacriticMappings();
		}

		debugOut("");

		if (!dcMappings.hasMappings())
		{
			debugOut("No DiacriticMappings found.");
			dcMappings = null;
		}
		else
		{
			debugOut("DiacriticMappings found.");
		}

		debugOut("");
		debugOut("SQL command batch size: " + sqlBatchSize);

		// A connector is taken at construction time, so the connect string and generator must be
		// set before this line.
		sqlBatchController = new SqlBatchController(getDatabaseConnector(), sqlBatchSize);
		debugOut("");

		if (doFileLoad)
		{
		    String baseFilename = "Idx";

		    if (loadFilePathname != null)
		    {
		        baseFilename = InsightUtilities.concatFilepath(loadFilePathname, baseFilename);
		    }

            this.loadFilename_VALUES = baseFilename + "_VALUES" + "_UID" + uniqueCollectionID + ".txt";
            this.loadFilename_VTO = baseFilename + "_VALUETOOBJECT" + "_UID" + uniqueCollectionID + ".txt";
			this.loadFilename_TERMS = baseFilename + "_TERMS" + "_UID" + uniqueCollectionID + ".txt";
			this.loadFilename_TOM = baseFilename + "_TERMOBJECTMAP" + "_UID" + uniqueCollectionID + ".txt";
		}
	}
}
