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
 * This holds the settings for one indexing run of a single collection, plus static query settings
 * and browser field caches shared by every instance.
 */
public class TrinityIndexer implements InsightTableNames
{
	public static String DEFAULT_DATE_FORMAT_STRING = "yyyy-MM-dd hh:mm:ss.S";
	public static int DEFAULT_QUERY_MODE = 0;
	public static String DEFAULT_SERVER_ADDRESS = "localhost";
	public static int DEFAULT_SERVER_PORT = 2845;

	protected Integer uniqueCollectionID;
	protected boolean doFileLoad,
					doIncrementalIndex,
					doFullIndex,
					doValueIndex,
					doTermIndex,
					doHierarchyIndex,
					automaticallyPostChanges,
					doFlatObjectDataBrowser,
					updateLiveCaches,
					convertFuzzyDates,
					generateMultipageDocuments,
					clearTempTablesOnExit = true,
					clearTempTablesOnEntry = true;
	
	protected int maxChars = -1;
	protected int debugLevel = 3;
	protected long startTime,
				   timeSpent = -1L,
				   lastTime,
				   maxValueID,
				   maxTermID;
	protected int objectCount;
	
	protected String connectString;
	protected Properties properties;

	protected CollectionKey targetCollectionKey;
	
	protected Vector keywords;
	protected Vector values;
	
	protected TrinityTable tables[];
	protected TrinityIndexerField fields[];
	protected TrinityIndexerField selectedFields[];
	protected List selectedFieldIDs;
	protected boolean selectedAllFields;
	protected TrinityJoin joins[];
	protected TrinityFieldGroup fieldGroups[];
	protected String stopList[];
	protected TrinityHierarchy hierarchies[];
	protected ThesaurusRelationType thesaurusRelationTypes[];
	protected TrinityIndexerField firstClassOneEntity;
	protected String primaryObjectTable;
	protected String primaryObjectKey;
	
	protected String elapsedTime;
	protected String remainingTime;
	protected Vector icTables;
	protected boolean primaryIdTableEmpty = true;
	protected DiacriticMappings dcMappings;
	protected long incrementalLastTime = 400L;
	
	protected String serverAddress = DEFAULT_SERVER_ADDRESS;
	protected int serverPort = DEFAULT_SERVER_PORT;
	protected DatabaseConnectorGenerator dbConnectorGenerator;
	protected SqlBatchController sqlBatchController;
	
	protected static int queryMode = DEFAULT_QUERY_MODE;
	protected static String globalEscapeDelimiter = null;
	protected static String unicodeFieldPrefix = null;
	protected static SqlQueryGenerator sqlQueryGeneratorUtil = getQueryGenerator();

	protected TrinityIndexerProgressListener progressListener;
	protected boolean indexCancelled;
	
	protected int preferredEntityTypeID;
	
	protected String loadFilePathname,
					 loadFilename_VALUES,
					 loadFilename_VTO,
					 loadFilename_TERMS,
					 loadFilename_TOM;
	
	protected DataOutputStream dos_VALUES,
							   dos_VTO,
							   dos_TERMS,
							   dos_TOM;
	
	//used to only gather field profile info the first time
	public static Map thumbFieldsCache = Collections.synchronizedMap(new HashMap());

	//used to only gather field profile info the first time
	public static Map sortFieldsCache = Collections.synchronizedMap(new HashMap());

	/**
	 * <pre>
	 * 
	 * Builds an indexer whose remaining settings are read from the
	 * loaded properties.
	 * 
	 * </pre>
	 */
	public TrinityIndexer(Integer uniqueCollectionID, boolean doFileLoad, boolean doIncrementalIndex,
						  boolean doValueIndex, boolean doTermIndex, boolean doHierarchyIndex, 
						  boolean automaticallyPostChanges, boolean doFlatObjectDataBrowser, int maxChars,
						  boolean updateLiveCaches, boolean convertFuzzyDates, boolean generateMultipageDocuments,
						  boolean clearTempTablesOnExit)
	{
		this.uniqueCollectionID = uniqueCollectionID;
		this.doFileLoad = doFileLoad;
		this.doIncrementalIndex = doIncrementalIndex;
		this.doValueIndex = doValueIndex;
		this.doTermIndex = doTermIndex;
		this.doHierarchyIndex = doHierarchyIndex;
		this.automaticallyPostChanges = automaticallyPostChanges;
		this.doFlatObjectDataBrowser = doFlatObjectDataBrowser;
		this.maxChars = maxChars;
		this.updateLiveCaches = updateLiveCaches;
		this.convertFuzzyDates = convertFuzzyDates;
		this.generateMultipageDocuments = generateMultipageDocuments;
		this.clearTempTablesOnExit = clearTempTablesOnExit;

		properties = loadProperties();
		dbConnectorGenerator = DatabaseConnectorGenerator.getCustomGenerator(properties);
		
		maxValueID = 1L;
		maxTermID = 1L;

		keywords = new Vector();
		icTables = new Vector();
		
		connectString = properties.getProperty("DatabaseConnect");
		// queryMode, globalEscapeDelimiter and unicodeFieldPrefix are static, so every indexer
		// built later overwrites them for all existing instances. A non-numeric DatabaseQueryMode
		// throws NumberFormatException out of the constructor.
		queryMode = Integer.parseInt(properties.getProperty("DatabaseQueryMode", DEFAULT_QUERY_MODE + ""));
		globalEscapeDelimiter = properties.getProperty("GlobalEscapeDelimiter");
		unicodeFieldPrefix = properties.getProperty("UnicodeFieldPrefix");
		// This is rebuilt only after the three static query settings above are assigned. The
		// instance made at class load predates them.
		sqlQueryGeneratorUtil = getQueryGenerator();
		// This overwrites the public static default for the whole class, so later constructions
		// fall back to this value, not the original literal.
		DEFAULT_DATE_FORMAT_STRING = properties.getProperty("DateFormatString", DEFAULT_DATE_FORMAT_STRING);
		serverAddress = properties.getProperty("ServerAddress", DEFAULT_SERVER_ADDRESS);
		if (properties.getProperty("ServerPort") != null)
			serverPort = Integer.parseInt(properties.getProperty("ServerPort"));

		try 
		{
			// A non-numeric DebugLevel leaves debugLevel at 3 and the Debug level unchanged.
			debugLevel = Integer.parseInt(properties.getProperty("DebugLevel", "3"));
			Debug.setDebugLevel(debugLevel);
		}
		catch (NumberFormatException nfexc) { /* use default */ }
		
		debugOut("");
		dcMappings = new DiacriticMappings();
		debugOut("");
		// Empty mappings are dropped to null, so any use of dcMappings has to allow for null.
		if (!dcMappings.hasMappings())
		{
			debugOut("No DiacriticMappings found.");
			dcMappings = null;
		}
		else
			debugOut("DiacriticMappings found.");
		
		// An empty or missing connect string ends the whole JVM with exit status 0 before any
		// connector is built. Only this constructor checks for it.
		if (connectString == null || connectString.length() == 0)
		{
			debugOut("Connect string is empty.  Stopping.");
			System.exit(0);
		}
		
		//get the sql batch size from the properties
		int batchSize = 100;	//default is 100
		try
		{
			// getProperty returns null when BatchSize is absent, and parseInt(null) throws
			// NumberFormatException. So both a missing and a malformed value fall back to 100.
			batchSize = Integer.parseInt((String)properties.getProperty("BatchSize"));
		}
		catch(NumberFormatException  nfexc)
		{
			batchSize = 100;
		}
		debugOut("");
		debugOut("SQL command batch size: " + batchSize);
		debugOut("");
		// This runs after the connect string and connector generator are set, since it opens a
		// connector at construction time.
		sqlBatchController = new SqlBatchController(getDatabaseConnector(), batchSize);
		
		if (doFileLoad)
		{
			String filePrefix;
			
			// loadFilePathname is never assigned before this point in this constructor, so the
			// prefix here is always the bare "Idx" in the working directory.
			if(loadFilePathname != null)
				filePrefix = InsightUtilities.concatFilepath(loadFilePathname, "Idx");
			else
				filePrefix = "Idx";
			// For collection ID 7 the four names are Idx_VALUES_UID7.txt,
			// Idx_VALUETOOBJECT_UID7.txt, Idx_TERMS_UID7.txt and Idx_TERMOBJECTMAP_UID7.txt. A
			// null ID yields "UIDnull" in each.
			loadFilename_VALUES = filePrefix + "_VALUES" + "_UID" +
								  uniqueCollectionID + ".txt";
			loadFilename_VTO = filePrefix + "_VALUETOOBJECT" + "_UID" +
							   uniqueCollectionID + ".txt";
			loadFilename_TERMS = filePrefix + "_TERMS" + "_UID" +
								 uniqueCollectionID + ".txt";
			loadFilename_TOM = filePrefix + "_TERMOBJECTMAP" + "_UID" +
							   uniqueCollectionID + ".txt";
		}
	}
	
	/**
	 * <pre>
	 * 
	 * Builds an indexer from explicitly given settings instead of
	 * the loaded properties.
	 * 
	 * </pre>
	 */
	public TrinityIndexer(Integer uniqueCollectionID, List selectedFieldIDs,
					      boolean doValueIndex, boolean doTermIndex, boolean doIncrementalIndex,
					      boolean doFileLoad, String loadFilePathname,
						  boolean doFlatObjectDataBrowser, int maxChars,
						  boolean doHierarchyIndex,
						  boolean generateMultipageDocuments, boolean convertFuzzyDates,
						  boolean updateLiveCaches,
						  String serverAddress, int serverPort, int batchSize, 
						  int queryMode, String globalEscapeDelimiter, String unicodeFieldPrefix,
						  String dateFormatString,
						  File diacriticsFile, boolean automaticallyPostChanges,
						  boolean saveTemporaryTables, boolean clearTemporaryTablesOnEntry,
						  int debugLevel, 
						  String connectString,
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
		// The flag is inverted: saving temporary tables means not clearing them on exit.
		this.clearTempTablesOnExit = !saveTemporaryTables;
		this.clearTempTablesOnEntry = clearTemporaryTablesOnEntry;
		this.selectedFieldIDs = selectedFieldIDs;
		this.serverAddress = serverAddress;
		this.serverPort = serverPort;
		TrinityIndexer.queryMode = queryMode;
		TrinityIndexer.globalEscapeDelimiter = globalEscapeDelimiter;
		TrinityIndexer.unicodeFieldPrefix = unicodeFieldPrefix;
		sqlQueryGeneratorUtil = getQueryGenerator();
		// A null dateFormatString makes the shared default null for every later user.
		DEFAULT_DATE_FORMAT_STRING = dateFormatString;
		this.dbConnectorGenerator = dbConnectorGenerator;
		this.connectString = connectString;

		maxValueID = 1L;
		maxTermID = 1L;

		keywords = new Vector();
		icTables = new Vector();
		

		try 
		{
			this.debugLevel = debugLevel;
			Debug.setDebugLevel(debugLevel);
		}
		catch (NumberFormatException nfexc) { /* use default */ }
		
		debugOut("");
		if (diacriticsFile != null)
			dcMappings = new DiacriticMappings(diacriticsFile);
		else
			dcMappings = new DiacriticMappings();
		debugOut("");
		if (!dcMappings.hasMappings())
		{
			debugOut("No DiacriticMappings found.");
			dcMappings = null;
		}
		else
			debugOut("DiacriticMappings found.");
		

		debugOut("");
		debugOut("SQL command batch size: " + batchSize);
		// connectString and dbConnectorGenerator are assigned above, before this connector is
		// requested.
		sqlBatchController = new SqlBatchController(getDatabaseConnector(), batchSize);
		
		debugOut("");
		if (doFileLoad)
		{
			String filePrefix;
			
			if(loadFilePathname != null)
				filePrefix = InsightUtilities.concatFilepath(loadFilePathname, "Idx");
			else
				filePrefix = "Idx";
			loadFilename_VALUES = filePrefix + "_VALUES" + "_UID" +
								  uniqueCollectionID + ".txt";
			loadFilename_VTO = filePrefix + "_VALUETOOBJECT" + "_UID" +
							   uniqueCollectionID + ".txt";
			loadFilename_TERMS = filePrefix + "_TERMS" + "_UID" +
								 uniqueCollectionID + ".txt";
			loadFilename_TOM = filePrefix + "_TERMOBJECTMAP" + "_UID" +
							   uniqueCollectionID + ".txt";
		}
	}
	
	/**
	 *	Returns the "preferred" entity type ID to index into.
	 * 
	 * @return    The "preferred" entity type ID.
	 */
	protected int getPreferredEntityTypeID(Integer uniqueCollectionID)
	{
		// This default is returned when the lookup throws.
		int prefEntityTypeID = EntityIndexer.DEFAULT_OBJ_ENTITY_TYPE_ID;
		
		DatabaseConnector connector = null;
		try
		{
			connector = getDatabaseConnector();
			SqlQueryGenerator query = getQueryGenerator();
			
			prefEntityTypeID = TrinityConnector.getPreferredEntityTypeID(uniqueCollectionID, connector, query);
		}
		catch(Exception exc)
		{
			debugOut("Exception while getting \"preferred\" entity type ID:\n" + InsightUtilities.getStackTrace(exc));
		}
		finally
		{
			// The connector is closed whether or not the lookup succeeded.
			if(connector != null)
				connector.close();
		}
		return prefEntityTypeID;
	}

	/**
	 *	Returns the field profile info for the given fieldID
	 * 
	 * @param fieldID The fieldID
	 * @return		A TrinityFieldProfile
	 */
	protected static TrinityFieldProfile getFieldProfile(int fieldID, DatabaseConnector connector){
		TrinityFieldProfile profile = new TrinityFieldProfile();
		try {
			SqlQueryGenerator query = getQueryGenerator();
			query.addTable("IRFIELDS", null, "*");
			query.addTable("IRTYPES", null, "TypeCode");
			query.addJoin("IRFIELDS", "FieldType", "IRTYPES", "TypeID",  0);
			query.appendToWhere("(IRFIELDS.FieldID = " + fieldID +  ")");
			connector.setQuery(query.getQuery());
			debugOut("Get field profile query:\n" + connector.getQuery());
			connector.runQuery();
			// Only the first matching row is read.
			if (connector.more()){
				profile.fieldName = connector.getFieldByName("FieldName");
				profile.fieldID = connector.getIntegerField("FieldID");
				profile.fieldValueName = TrinityConnector.getFieldValueName(connector.getFieldByName("TypeCode"));			
			}
		} catch(Exception exc){
			debugOut("Exception in getFieldProfile():\n" + InsightUtilities.getStackTrace(exc));
		}
		// This closes the caller's connector on every path, including after a caught exception.
		// With no matching row, the profile comes back with its fields unset.
		connector.close();
		return profile;		
	}

	/**
	 *	Returns the field profile info for the field that matches the given fieldName.
	 * 
	 * @param fieldName The fieldName
	 * @return		A TrinityFieldProfile
	 */
	protected static TrinityFieldProfile getFieldProfile(String fieldName, DatabaseConnector connector){
		TrinityFieldProfile profile = new TrinityFieldProfile();
		try {
			SqlQueryGenerator query = getQueryGenerator();
			query.addTable("IRFIELDS", null, "*");
			query.addTable("IRTYPES", null, "TypeCode");
			query.addJoin("IRFIELDS", "FieldType", "IRTYPES", "TypeID",  0);
			// The name is passed through prepStringForQuery before it goes into the WHERE text. If
			// names repeat, only the first row returned is used.
			query.appendToWhere("(IRFIELDS.FieldName = " + prepStringForQuery(fieldName) +  ")");
			connector.setQuery(query.getQuery());
			debugOut("Get field profile query:\n" + connector.getQuery());
			connector.runQuery();
			if (connector.more()){
				profile.fieldName = connector.getFieldByName("FieldName");
				profile.fieldID = connector.getIntegerField("FieldID");
				profile.fieldValueName = TrinityConnector.getFieldValueName(connector.getFieldByName("TypeCode"));			
			}
		} catch(Exception exc){
			debugOut("Exception in getFieldProfile():\n" + InsightUtilities.getStackTrace(exc));
		}
		
		connector.close();
		
		return profile;		
	}

	/**
	 *	Returns the browser thumbnail fields of the collection, gathering
	 * 	them from the database the first time they are asked for.
	 * 
	 * @param uniqueCollectionID
	 * @param connector
	 * @return		A List of the thumbnail field profiles
	 */
	public static List getBrowserThumbFields(Integer uniqueCollectionID, DatabaseConnector connector,
											 DatabaseConnector fieldsConnector)
	{
		// A null collection ID gets a new empty list that is never cached.
		if(uniqueCollectionID == null){
			List thumbFields = new Vector(4);
			return thumbFields;
		}
		List thumbFields = (List)thumbFieldsCache.get(uniqueCollectionID);
		// Two callers that miss at the same time both query. The later put replaces the earlier
		// list.
		if(thumbFields == null){
			gatherBrowserFields(uniqueCollectionID, connector, fieldsConnector);
			// This can still be null if the whole cache was cleared between the gather and this
			// read.
			thumbFields = (List)thumbFieldsCache.get(uniqueCollectionID);
		}
		
		return thumbFields;
	}

	/**
	 *	Returns the browser sort fields of the collection, gathering
	 * 	them from the database the first time they are asked for.
	 * 
	 * @param uniqueCollectionID
	 * @param connector
	 * @return		A List of the sort field profiles
	 */
	public static List getBrowserSortFields(Integer uniqueCollectionID, DatabaseConnector connector,
											DatabaseConnector fieldsConnector)
	{
		// A null collection ID gets a new empty list that is never cached.
		if(uniqueCollectionID == null){
			List sortFields = new Vector(4);
			return sortFields;
		}
		List sortFields = (List)sortFieldsCache.get(uniqueCollectionID);
		if(sortFields == null){
			gatherBrowserFields(uniqueCollectionID, connector, fieldsConnector);		
			sortFields = (List)sortFieldsCache.get(uniqueCollectionID);
		}
		return sortFields;
	}

	/**
	 *	Clears the entire thumbnail and sort fields cache.
	 */
	public static void clearBrowserFieldsCache()
	{
		debugOut("BrowserFieldsCache: clearing the cache");
		
		// The maps are replaced rather than emptied. Anyone already holding the old map reference
		// keeps reading it, and the lock is taken on the map being discarded.
		synchronized(thumbFieldsCache)
		{
			thumbFieldsCache = Collections.synchronizedMap(new HashMap());
		}
		
		synchronized(sortFieldsCache)
		{
			sortFieldsCache = Collections.synchronizedMap(new HashMap());
		}
	}

	/**
	 *	Clears the thumbnail and sort fields cache for the given collection.
	 */
	public static void clearBrowserFieldsCache(Integer uniqueCollectionID)
	{
		// Unlike the getters, a null ID here clears the cache for every collection.
		if(uniqueCollectionID == null)
		{	
			clearBrowserFieldsCache();
			return;
		}
		
		debugOut("BrowserFieldsCache: clearing the cache for UID:" + uniqueCollectionID);
		
		thumbFieldsCache.remove(uniqueCollectionID);
		sortFieldsCache.remove(uniqueCollectionID);
	}
	
	/**
	 *	Gathers all thumb and sort fields of the collection and caches them.
	 * 
	 * @param uniqueCollectionID
	 * @param connector
	 */
	private static void gatherBrowserFields(Integer uniqueCollectionID, DatabaseConnector connector,
											DatabaseConnector fieldsConnector){
		
		debugOut("Gathering browser thumb and sort fields for UID: " + uniqueCollectionID);
		debugOut("");
		
		List thumbFields = new Vector(4);
		List sortFields = new Vector(4);
		
		try {
			SqlQueryGenerator query = getQueryGenerator();
			query.addTable("IRCOLLECTIONCONFIGURATIONINFO", null, "*");
			query.appendToWhere("UniqueCollectionID = " + uniqueCollectionID);
			// Only the configuration row whose VCID is "NA" is used.
			query.appendToWhere("VCID = " + prepStringForQuery("NA"));
			connector.setQuery(query.getQuery());
			debugOut("Get browser thumb and sort fields query:\n" + connector.getQuery());
			debugOut("");
			connector.runQuery();
			// Each list gets exactly four profiles, in field order 1 to 4, or none when no row
			// matches. The same fieldsConnector is passed to all eight lookups.
			if (connector.more()){
				thumbFields.add(getFieldProfile(connector.getIntegerField("ThumbnailDataField1"), fieldsConnector));
				thumbFields.add(getFieldProfile(connector.getIntegerField("ThumbnailDataField2"), fieldsConnector));
				thumbFields.add(getFieldProfile(connector.getIntegerField("ThumbnailDataField3"), fieldsConnector));
				thumbFields.add(getFieldProfile(connector.getIntegerField("ThumbnailDataField4"), fieldsConnector));
				sortFields.add(getFieldProfile(connector.getIntegerField("DefaultSortField1"), fieldsConnector));
				sortFields.add(getFieldProfile(connector.getIntegerField("DefaultSortField2"), fieldsConnector));
				sortFields.add(getFieldProfile(connector.getIntegerField("DefaultSortField3"), fieldsConnector));
				sortFields.add(getFieldProfile(connector.getIntegerField("DefaultSortField4"), fieldsConnector));
			} else	debugOut("Cannot gather browser thumb and sort fields for UID: " + uniqueCollectionID);

			connector.close();
			fieldsConnector.close();
			
		} 
		catch(Exception exc)
		{
			debugOut("Exception while gathering browser thumb and sort fields:\n" + InsightUtilities.getStackTrace(exc));
		}

		// The lists are cached even when the query failed or found no row. A failed gather
		// therefore leaves empty lists that later calls return without retrying, until the cache
		// is cleared.
		thumbFieldsCache.put(uniqueCollectionID, thumbFields);
		sortFieldsCache.put(uniqueCollectionID, sortFields);				
		}
	
}
