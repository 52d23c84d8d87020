/*
 * Builds an indexing run's settings from loaded properties and provides static helpers that read
 * and write the term tables and the browser field settings through a DatabaseConnector. The
 * constructor copies its flags and reads properties into both instance fields and static fields,
 * so every instance and static helper sees the settings of the most recently built indexer.
 * addTermMapping looks up or allocates a term ID and then inserts or deletes one term-to-object
 * mapping row. Browser thumb and sort fields are read through two shared caches keyed by
 * collection ID, which gatherBrowserFields fills together by turning stored field IDs into
 * profiles with getFieldProfile. Every database step follows the order setQuery, runQuery or
 * runUpdateQuery, read rows, then close, on a connector that is reused for the next query.
 */
package com.talrabex.insight.server.indexer;
import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.MutableLong;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.DatabaseConnectorGenerator;
import com.talrabex.insight.server.backend.InsightTableNames;
import com.talrabex.insight.server.backend.SqlBatchController;
import com.talrabex.insight.server.backend.SqlQueryGenerator;
import com.talrabex.insight.server.backend.TrinityConnector;
import com.talrabex.insight.server.hierarchy.ThesaurusRelationType;
import java.io.DataOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

public class TrinityIndexer implements InsightTableNames
{
	//
	// Constants
	//
	public static int DEFAULT_QUERY_MODE = 0;
	public static String DEFAULT_SERVER_ADDRESS = "localhost";
	public static int DEFAULT_SERVER_PORT = 2845;
	/**
	 * Not final: the constructor replaces this pattern with the DateFormatString property, so
	 * after the first indexer is built every later reader sees the configured pattern.
	 */
	public static String DEFAULT_DATE_FORMAT_STRING = "yyyy-MM-dd HH:mm:ss.S";

    /**
     * Maps a collection ID (Integer) to a List of TrinityFieldProfile in the order
     * ThumbnailDataField1 to 4. It is filled only by gatherBrowserFields, together with
     * sortFieldsCache. clearBrowserFieldsCache() swaps in a new map, so code should read this
     * field each time rather than keep the map reference.
     */
    public static Map thumbFieldsCache = Collections.synchronizedMap(new HashMap());
	public static Map sortFieldsCache = Collections.synchronizedMap(new HashMap());

	//
	// Static member data
	//
	protected static int queryMode = DEFAULT_QUERY_MODE;
	protected static String globalEscapeDelimiter = null;
	protected static String unicodeFieldPrefix = null;
	/**
	 * Built once when the class loads, then built again in the constructor after queryMode,
	 * globalEscapeDelimiter and unicodeFieldPrefix have been read.
	 */
	protected static SqlQueryGenerator sqlQueryGeneratorUtil = getQueryGenerator();

	//
	// Member data
	//
	protected Integer uniqueCollectionID = null;
	protected boolean doFileLoad = false; // if true, load file names are set up for the index tables
	protected boolean doIncrementalIndex = false;
	protected boolean doFullIndex = false;
	protected boolean doValueIndex = false;
	protected boolean doTermIndex = false;
	protected boolean doHierarchyIndex = false;
	protected boolean automaticallyPostChanges = false;
	protected boolean doFlatObjectDataBrowser = false;
	protected int maxChars = -1;
	protected boolean updateLiveCaches = false;
	protected boolean convertFuzzyDates = false;
	protected boolean generateMultipageDocuments = false;
	protected boolean clearTempTablesOnExit = true;
	protected boolean clearTempTablesOnEntry = true;
	protected int debugLevel = 3;
	protected long startTime;
	protected long timeSpent = -1;
	protected long lastTime;
	protected long maxValueID = 1;
	protected long maxTermID = 1;
	protected int objectCount = 0;
	protected String connectString;
	protected Properties properties;
	protected CollectionKey targetCollectionKey = null;
	protected Vector keywords;
    protected Vector values;
    protected TrinityTable[] tables;
	protected TrinityIndexerField[] fields;
	protected TrinityIndexerField[] selectedFields;
	protected List selectedFieldIDs;
	protected boolean selectedAllFields;
	protected TrinityJoin[] joins;
	protected TrinityFieldGroup[] fieldGroups;
	protected String[] stopList;
	protected TrinityHierarchy[] hierarchies;
	protected ThesaurusRelationType[] thesaurusRelationTypes;

	protected TrinityIndexerField firstClassOneEntity;
	protected String primaryObjectTable = null;
	protected String primaryObjectKey = null;

	protected String elapsedTime;
	protected String remainingTime;
	protected Vector icTables;
	protected boolean primaryIdTableEmpty = true;

	protected DiacriticMappings dcMappings;

	protected long incrementalLastTime = 400;

	protected String serverAddress = DEFAULT_SERVER_ADDRESS;
	protected int serverPort = DEFAULT_SERVER_PORT;

	protected DatabaseConnectorGenerator dbConnectorGenerator;
	protected SqlBatchController sqlBatchController = null;

	protected TrinityIndexerProgressListener progressListener = null;
	protected boolean indexCancelled = false;

	protected int preferredEntityTypeID;

	protected String loadFilePathname = null;
	protected String loadFilename_VALUES = null;
	protected String loadFilename_VTO = null;
	protected String loadFilename_TERMS = null;
	protected String loadFilename_TOM = null;
	/**
	 * One output stream for each load file name below; the VALUES, VTO, TERMS and TOM names and
	 * streams go in pairs.
	 */
	protected DataOutputStream dos_VALUES = null;
	protected DataOutputStream dos_VTO = null;
	protected DataOutputStream dos_TERMS = null;
	protected DataOutputStream dos_TOM = null;

	// Creates an indexer configured from the indexer properties; exits if no connect string is set.
	public TrinityIndexer(Integer uniqueCollectionID,
			boolean doFileLoad, boolean doIncrementalIndex, boolean doValueIndex,
			boolean doTermIndex, boolean doHierarchyIndex,
			boolean automaticallyPostChanges, boolean doFlatObjectDataBrowser,
			int maxChars, boolean updateLiveCaches, boolean convertFuzzyDates,
			boolean generateMultipageDocuments, boolean clearTempTablesOnExit)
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

		// load the indexer properties
		properties = loadProperties();
		// The connector generator is built from the properties before the connect string is
		// checked, so it exists even if the run stops below.
		dbConnectorGenerator = DatabaseConnectorGenerator.getCustomGenerator(properties);

		keywords = new Vector();

		icTables = new Vector();

		// get thou connect string
		connectString = properties.getProperty("DatabaseConnect");
		// Unlike DebugLevel and BatchSize, a non-numeric DatabaseQueryMode is not caught here, so
		// a NumberFormatException ends the constructor.
		queryMode = Integer.parseInt(properties.getProperty("DatabaseQueryMode", ""+DEFAULT_QUERY_MODE));
		globalEscapeDelimiter = properties.getProperty("GlobalEscapeDelimiter");
		unicodeFieldPrefix = properties.getProperty("UnicodeFieldPrefix");
		sqlQueryGeneratorUtil = getQueryGenerator();
		DEFAULT_DATE_FORMAT_STRING = properties.getProperty("DateFormatString", DEFAULT_DATE_FORMAT_STRING);
		serverAddress = properties.getProperty("ServerAddress", DEFAULT_SERVER_ADDRESS);
		// ServerPort is parsed only when present; otherwise 2845 stays. A non-numeric value
		// throws.
		if ( properties.getProperty("ServerPort") != null )
			serverPort = Integer.parseInt(properties.getProperty("ServerPort"));

		try
		{
			// With no DebugLevel property the level is "3". With a value such as "x", parsing
			// throws, setDebugLevel is skipped and the field keeps 3.
			debugLevel = Integer.parseInt((String)properties.getProperty("DebugLevel", "3"));
			Debug.setDebugLevel(debugLevel);
		}
		catch (NumberFormatException nfexc)
		{
			// do nothing, the default debug level is kept
		}

		debugOut("");
		dcMappings = new DiacriticMappings();
		debugOut("");
		// When there are no mappings the object is replaced by null, so later code can test
		// dcMappings against null instead of calling hasMappings.
		if (!dcMappings.hasMappings())
		{
			debugOut("No DiacriticMappings found.");
			dcMappings = null;
		}
		else
		{
			debugOut("DiacriticMappings found.");
		}

		// A missing or empty connect string ends the JVM with status 0. This happens before any
		// connector is handed to the batch controller.
		if (connectString == null || connectString.length() == 0)
		{
			debugOut("Connect string is empty.  Stopping.");
			System.exit(0);
		}

		int batchSize = 100;
		// A missing BatchSize makes getProperty return null. parseInt(null) then throws
		// NumberFormatException, which is caught here, so the size falls back to 100.
		try {batchSize = Integer.parseInt(properties.getProperty("BatchSize"));}
		catch (NumberFormatException nfexc) {batchSize = 100;}
		debugOut("");
		debugOut("SQL command batch size: " + batchSize);
		debugOut("");
		sqlBatchController = new SqlBatchController(getDatabaseConnector(), batchSize);

		if (doFileLoad)
		{
		    String filePrefix;
		    // The constructor never assigns loadFilePathname before this check, so names built
		    // here start with plain "Idx".
		    if (loadFilePathname != null)
		        filePrefix = InsightUtilities.concatFilepath(loadFilePathname, "Idx");
		    else
		        filePrefix = "Idx";
			// For example, collection ID 7 gives "Idx_VALUES_UID7.txt". A null ID is written into
			// the name as "null".
			loadFilename_VALUES = filePrefix +"_VALUES"+"_UID"+ uniqueCollectionID +".txt";
			loadFilename_VTO = filePrefix +"_VALUETOOBJECT"+"_UID"+ uniqueCollectionID +".txt";
			loadFilename_TERMS = filePrefix +"_TERMS"+"_UID"+ uniqueCollectionID +".txt";
			loadFilename_TOM = filePrefix +"_TERMOBJECTMAP"+"_UID"+ uniqueCollectionID +".txt";
		}
	}
	/******************************************************************************/

    public static synchronized long addTermMapping(Integer uniqueCollectionID, String word,
			long objectID,  int fieldID, String grouping, boolean removal,
			boolean useTempTables, MutableLong maxTermID,
			DatabaseConnector connector)
	{
		// The method is synchronized on the class, so within this JVM two callers cannot both miss
		// the same keyword and insert it twice. It looks the word up, allocates a term ID when the
		// word is unknown, and then inserts a mapping row. With removal set, it instead deletes
		// the matching mapping and returns the found ID, or 0 when the word is unknown. If an
		// exception is raised first, it returns 0.
		long termID = 0;
        boolean keywordFound = false;
        String tableTerms;
		String tableTermToObjectMap;

		try
		{
			// useTempTables chooses the IT-prefixed working tables; otherwise the DT-prefixed
			// tables are used.
			tableTerms = (useTempTables ? "ITTERMS" : "DTTERMS");
			tableTermToObjectMap = (useTempTables ? "ITTERMOBJECTMAP" : "DTTERMOBJECTMAP");

			connector.setQuery("SELECT TermID FROM "+ tableTerms +
					" WHERE Keyword = "+ prepStringForQuery(word));

			// gets the existing term ID
            connector.runQuery();
			if (connector.more())
			{
                try {termID = connector.getLongField("TermID");}
                catch(Exception exc)
                {
                    debugOut("Exception in addTermMapping():\n"+ InsightUtilities.getStackTrace(exc));
                }
				keywordFound = true;
			}

			// The result set is closed before the same connector is reused for the delete or
			// insert below.
			connector.close();

			if (removal)
			{
                // remove mapping
                if (keywordFound)
                {
                    // grouping is added to the SQL as given, unlike word, which goes through
                    // prepStringForQuery, so callers must pass text that is already valid in SQL.
                    connector.setQuery("DELETE FROM " + tableTermToObjectMap +
                			" WHERE TermID = " + termID +
                            " AND ObjectID = " + objectID +
                            " AND FieldID = " + fieldID +
                            " AND Grouping = " + grouping);
                    connector.runUpdateQuery();
                    connector.close();
                }
                return termID;
			}

			// get next term ID, or use existing
			if (!keywordFound)
            {
                // The shared counter is incremented before it is read. A counter holding 41 gives
                // term 42, and the counter then holds 42. Without a counter, the table's current
                // maximum is queried each time and 1 is added, so a maximum of 41 also gives 42.
                if(maxTermID != null) {
                    maxTermID.addToValue(1);
                    termID = maxTermID.getValue();
                } else {
                    termID=getMaxTermID(connector, tableTerms);
                    termID++;
                }

                connector.setQuery("INSERT INTO "+ tableTerms +" (TermID, Keyword)"+
                            " VALUES ("+ termID +", "+ prepStringForQuery(word) +")");

                connector.runUpdateQuery();
                connector.close();
            }

            // now map term to collection, object, fields, group combination
            connector.setQuery("INSERT INTO "+ tableTermToObjectMap +
						" (UniqueCollectionID, TermID, FieldID, ObjectID, Grouping)"+
						" VALUES ("+ uniqueCollectionID +", "+ termID +", "+ fieldID +", "+ objectID +", "+ grouping +")");

            connector.runUpdateQuery();
            connector.close();
		}
		catch (Exception e)
		{
			debugOut("Exception in addTermMapping():\n"+ InsightUtilities.getStackTrace(e));
		}
		catch (Error e)
		{
			debugOut("Error in addTermMapping():\n"+ InsightUtilities.getStackTrace(e));
		}

		return termID;
	}

	/**
	 * Returns 0 when no row comes back or the MaxID column cannot be read as a long.
	 */
	public static long getMaxValueID(DatabaseConnector connector, String tableValues)
	{
		long maxValueID = 0;

		connector.setQuery("SELECT Max(ValueID) AS MaxID FROM "+ tableValues);
        connector.runQuery();
		if (connector.more())
		{
	        try {maxValueID = connector.getLongField("MaxID");}
            catch(Exception exc)
            {
                debugOut("Exception in getMaxValueID():\n"+ InsightUtilities.getStackTrace(exc));
            }
        }
        connector.close();

		return maxValueID;
	}

	/**
	 * Used by addTermMapping when no shared counter is passed. It returns 0 on no row or a read
	 * failure, so the next term ID there becomes 1.
	 */
	public static long getMaxTermID(DatabaseConnector connector, String tableTerms)
	{
		long maxTermID = 0;

		connector.setQuery("SELECT Max(TermID) AS MaxID FROM "+ tableTerms);
		connector.runQuery();
		if (connector.more())
		{
	        try {maxTermID = connector.getLongField("MaxID");}
            catch(Exception exc)
            {
                debugOut("Exception in getMaxTermID():\n"+ InsightUtilities.getStackTrace(exc));
            }
        }
        connector.close();

		return maxTermID;
	}

	/******************************************************************************/

	// Returns the flat object data record for the given objectID, creating it and
	// storing it in objRecords (keyed by the object's ID) if it does not exist yet.
	public static TrinityFlatObjectRecord getFlatObjectRecord(Map objRecords,
			long objectID, List thumbFields, List sortFields)
	{
		TrinityFlatObjectRecord objRec;
		Long key;

		// Keys are boxed as Long, so objRecords must hold Long keys. thumbFields and sortFields
		// are used only when a record is created; an existing record is returned unchanged.
		key = new Long(objectID);
		objRec = (TrinityFlatObjectRecord)objRecords.get(key);
		if (objRec == null)
		{
			objRec = new TrinityFlatObjectRecord(objectID, thumbFields, sortFields);
			objRecords.put(key, objRec);
		}

		return objRec;
	}

	/******************************************************************************/

	protected static TrinityFieldProfile getFieldProfile(int fieldID, DatabaseConnector connector)
	{
		// Joins IRFIELDS to IRTYPES on FieldType = TypeID to fetch the TypeCode, then converts
		// that code into a value name. Only the first matching row is read. If there is no row or
		// an exception occurs, an empty profile is returned.
		TrinityFieldProfile profile;
		SqlQueryGenerator query;

		profile = new TrinityFieldProfile();
		try
		{
			query = getQueryGenerator();
			query.addTable("IRFIELDS", null, "*");
			query.addTable("IRTYPES", null, "TypeCode");
			query.addJoin("IRFIELDS", "FieldType", "IRTYPES", "TypeID", 0);

			// fieldID is an int, so it is added directly; the name-based overload quotes its
			// argument with prepStringForQuery instead.
			query.appendToWhere("(IRFIELDS.FieldID = " + fieldID + ")");

			connector.setQuery(query.getQuery());
			debugOut("Get field profile query:\n" + connector.getQuery());
			connector.runQuery();

			if (connector.more())
			{
				profile.fieldName = connector.getFieldByName("FieldName");
				profile.fieldID = connector.getIntegerField("FieldID");
				profile.fieldValueName = TrinityConnector.getFieldValueName(connector.getFieldByName("TypeCode"));
			}
		}
		catch(Exception exc)
		{
			debugOut("Exception in getFieldProfile():\n"+ InsightUtilities.getStackTrace(exc));
		}
		// close sits outside the try, so it also runs after a caught exception.
		connector.close();

		return profile;
	}

	/******************************************************************************/

	protected static TrinityFieldProfile getFieldProfile(String fieldName, DatabaseConnector connector)
	{
		TrinityFieldProfile profile;
		SqlQueryGenerator query;

		// Same steps as the ID overload, except the field is matched by name; the first matching
		// row fills the profile.
		profile = new TrinityFieldProfile();
		try
		{
			query = getQueryGenerator();
			query.addTable("IRFIELDS", null, "*");
			query.addTable("IRTYPES", null, "TypeCode");
			query.addJoin("IRFIELDS", "FieldType", "IRTYPES", "TypeID", 0);

	        query.appendToWhere("(IRFIELDS.FieldName = " + prepStringForQuery(fieldName) + ")");

	        connector.setQuery(query.getQuery());
	        debugOut("Get field profile query:\n" + connector.getQuery());
	        connector.runQuery();

			if (connector.more())
			{
				profile.fieldName = connector.getFieldByName("FieldName");
				profile.fieldID = connector.getIntegerField("FieldID");
				profile.fieldValueName = TrinityConnector.getFieldValueName(connector.getFieldByName("TypeCode"));
			}
		}
		catch(Exception exc)
		{
			debugOut("Exception in getFieldProfile():\n"+ InsightUtilities.getStackTrace(exc));
		}
		connector.close();

		return profile;
	}

	/******************************************************************************/

	// If uniqueCollectionID is null then no collection config info is fetched
	// and the thumb/sort field lists will be empty.
	public static List getBrowserThumbFields(
			Integer uniqueCollectionID,
			DatabaseConnector connector,
			DatabaseConnector fieldsConnector)
	{
		List thumbFields;

		if( uniqueCollectionID == null )
		{
			thumbFields = new Vector(4);
			return thumbFields;
		}

		// The returned List is the cached instance itself, shared by every caller for this
		// collection.
		thumbFields = (List)thumbFieldsCache.get(uniqueCollectionID);
		if (thumbFields == null)
		{
			// One gather fills both caches, so a later getBrowserSortFields for the same ID is a
			// cache hit. The check and the fill are not under one lock, so two threads may both
			// gather; the last put wins.
			gatherBrowserFields(uniqueCollectionID, connector, fieldsConnector);
			thumbFields = (List)thumbFieldsCache.get(uniqueCollectionID);
		}

		return thumbFields;
	}

	public static List getBrowserSortFields(
			Integer uniqueCollectionID,
			DatabaseConnector connector,
			DatabaseConnector fieldsConnector)
	{
		List sortFields;

		if( uniqueCollectionID == null )
		{
			sortFields = new Vector(4);
			return sortFields;
		}

		sortFields = (List)sortFieldsCache.get(uniqueCollectionID);
		if (sortFields == null)
		{
			gatherBrowserFields(uniqueCollectionID, connector, fieldsConnector);
			sortFields = (List)sortFieldsCache.get(uniqueCollectionID);
		}

		return sortFields;
	}

	/**
	 * The maps are replaced, not emptied. Each lock is held on the old map while its field is
	 * reassigned, and anyone still holding an old map keeps its entries.
	 */
	public static void clearBrowserFieldsCache()
	{
		debugOut("BrowserFieldsCache: clearing the cache");
		synchronized (thumbFieldsCache)
		{
			thumbFieldsCache = Collections.synchronizedMap(new HashMap());
		}

		synchronized (sortFieldsCache)
		{
			sortFieldsCache = Collections.synchronizedMap(new HashMap());
		}
	}

	public static void clearBrowserFieldsCache(Integer uniqueCollectionID)
	{
		// A null ID means clear every collection, matching the null handling of the getters.
		if( uniqueCollectionID == null )
		{
			clearBrowserFieldsCache();
			return;
		}

		debugOut("BrowserFieldsCache: clearing the cache for UID:" + uniqueCollectionID);

		thumbFieldsCache.remove(uniqueCollectionID);
		sortFieldsCache.remove(uniqueCollectionID);
	}

	private static void gatherBrowserFields(
			Integer uniqueCollectionID,
			DatabaseConnector connector,
			DatabaseConnector fieldsConnector)
	{
		// Reads the first IRCOLLECTIONCONFIGURATIONINFO row for the collection with VCID 'NA' and
		// resolves its four thumbnail and four default sort field IDs through getFieldProfile on
		// fieldsConnector. When the row is missing or an exception occurs, empty lists are still
		// cached, so there is no retry until the cache is cleared.
		List thumbFields;
		List sortFields;
		SqlQueryGenerator query;

		debugOut("Gathering browser thumb and sort fields for UID: " + uniqueCollectionID);
		debugOut("");

		thumbFields = new Vector(4);
		sortFields = new Vector(4);

		try
		{
			query = getQueryGenerator();
			query.addTable("IRCOLLECTIONCONFIGURATIONINFO", null, "*");

	        query.appendToWhere("UniqueCollectionID = "+ uniqueCollectionID);
	        query.appendToWhere("VCID = "+ prepStringForQuery( "NA" ) );

	        connector.setQuery(query.getQuery());
	        debugOut("Get browser thumb and sort fields query:\n" + connector.getQuery());
	        debugOut("");
	        connector.runQuery();

			if (connector.more())
			{
				// List position follows column number: index 0 holds field 1 through index 3
				// holding field 4, for both thumb and sort fields.
				thumbFields.add(getFieldProfile(connector.getIntegerField("ThumbnailDataField1"), fieldsConnector));
				thumbFields.add(getFieldProfile(connector.getIntegerField("ThumbnailDataField2"), fieldsConnector));
				thumbFields.add(getFieldProfile(connector.getIntegerField("ThumbnailDataField3"), fieldsConnector));
				thumbFields.add(getFieldProfile(connector.getIntegerField("ThumbnailDataField4"), fieldsConnector));
				sortFields.add(getFieldProfile(connector.getIntegerField("DefaultSortField1"), fieldsConnector));
				sortFields.add(getFieldProfile(connector.getIntegerField("DefaultSortField2"), fieldsConnector));
				sortFields.add(getFieldProfile(connector.getIntegerField("DefaultSortField3"), fieldsConnector));
				sortFields.add(getFieldProfile(connector.getIntegerField("DefaultSortField4"), fieldsConnector));
			}
			else
			{
				debugOut("Cannot gather browser thumb and sort fields for UID: " + uniqueCollectionID);
			}
			// Both connectors are closed only when no exception occurred, since these calls are
			// inside the try.
			connector.close();
			fieldsConnector.close();
		}
		catch(Exception exc)
		{
			debugOut("Exception while gathering browser thumb and sort fields:\n" + InsightUtilities.getStackTrace(exc));
		}

		// These puts run in every case, including after a caught exception, which stores the empty
		// or partly filled lists.
		thumbFieldsCache.put(uniqueCollectionID, thumbFields);
		sortFieldsCache.put(uniqueCollectionID, sortFields);
	}
}
