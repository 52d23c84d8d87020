package com.talrabex.insight.server.indexer;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.DatabaseConnectorGenerator;
import com.talrabex.insight.server.backend.InsightTableNames;
import com.talrabex.insight.server.backend.JdbcConnectorError;
import com.talrabex.insight.server.backend.SqlBatchController;
import com.talrabex.insight.server.backend.SqlQueryGenerator;
import com.talrabex.insight.server.backend.TrinityConnector;
import com.talrabex.insight.server.inscribe.EntityIndexer;
import java.io.File;
import java.util.List;
import java.util.Vector;

public class TrinityIndexer
	implements InsightTableNames
{
	/** Date format string; replaced by the constructor's argument. */
	public static String DEFAULT_DATE_FORMAT_STRING = "yyyy-MM-dd hh:mm:ss.S";
	/** Specifies the SQL syntax to use for queries. */
	protected static int queryMode = TrinityIndexer.DEFAULT_QUERY_MODE;
	/** A string which is used to delimit escaped SQL names. May be null. */
	protected static String globalEscapeDelimiter = null;
	/** A prefix used for Unicode fields in update queries. */
	protected static String unicodeFieldPrefix = null;
	/** Shared SQL query generator. */
	protected static SqlQueryGenerator sqlQueryGeneratorUtil = getQueryGenerator();

	//----------------------------------------------------------------------

	/** The ID of the collection being indexed. */
	protected Integer uniqueCollectionID = null;

	//----------------------------------------------------------------------

	/** Load index data through intermediate files. */
	protected boolean doFileLoad = false;
	/** Incremental indexing option; turns off file load, value and term indexing. */
	protected boolean doIncrementalIndex = false;
	/** Set when both value and term indexing are requested. */
	protected boolean doFullIndex = false;
	/** Go through and index values. */
	protected boolean doValueIndex = false;
	/** Index terms. */
	protected boolean doTermIndex = false;
	/** Build the hierarchy index. */
	protected boolean doHierarchyIndex = false;
	/** Post changes from the indexer's tables to the regular Insight tables. */
	protected boolean automaticallyPostChanges = false;
	/** Option to automatically populate flat object browser data */
	protected boolean doFlatObjectDataBrowser = false;
	/** The maximum number of characters for the flat object browser data. */
	protected int maxChars = -1;
	/** Does an automatic update of the live FSM cache and thumbnails */
	protected boolean updateLiveCaches = false;
	/** Is set to true if system attempts to convert "fuzzy" dates in the index into real dates. */
	protected boolean convertFuzzyDates = false;
	/** Generate multipage documents. */
	protected boolean generateMultipageDocuments = false;
	/** The indexer puts all indexed data into intermediate tables - clear those out when the run ends. */
	protected boolean clearTempTablesOnExit = true;
	/** The indexer puts all indexed data into intermediate tables - delete any content already there at the start of a new run. */
	protected boolean clearTempTablesOnEntry = true;
	/** The debug level for this index run */
	protected int debugLevel = 3;

	//----------------------------------------------------------------------

	/** Start time of the workflow (in milliseconds). */
	protected long startTime;
	/** Time spent indexing, including waits (in milliseconds). */
	protected long timeSpent = -1;

	//----------------------------------------------------------------------
	// DATA STRUCTURES HOLDING INFORMATION FROM RELATIONAL DB
	//----------------------------------------------------------------------

	/** Count of objects in the table of the first class-one entity. */
	protected int objectCount = 0;

	/** The string parameters used to connect to database. */
	protected String connectString;

	protected Vector keywords;

	//----------------------------------------------------------------------

	/** A structure which holds important information about the Insight Source (IS) fields that the indexer needs. */
	protected TrinityIndexerField[] fields;
	/** A structure which holds important information about the Insight Source (IS) fields that were selected for indexing. */
	protected TrinityIndexerField[] selectedFields;
	/** The list of field IDs that were selected for indexing. */
	protected List selectedFieldIDs;
	/** Is true if all fields were selected for indexing. */
	protected boolean selectedAllFields;
	/** The first class-one entity found. */
	protected TrinityIndexerField firstClassOneEntity;
	/** A structure holding information about the Insight Source (IS) tables that the indexer needs. */
	protected Vector icTables;

	/** Diacritic mappings, or null if none were found. */
	protected DiacriticMappings dcMappings;

	//----------------------------------------------------------------------

	/** The server address for Insight. */
	protected String serverAddress = DEFAULT_SERVER_ADDRESS;
	/** The server port for Insight. */
	protected int serverPort = DEFAULT_SERVER_PORT;

	/** The database abstractor generator. */
	protected DatabaseConnectorGenerator dbConnectorGenerator;
	/** Batches and stores SQL commands to be executed in a batch. */
	protected SqlBatchController sqlBatchController = null;

	//----------------------------------------------------------------------

	/** Listener that shows the indexing progress. */
	protected TrinityIndexerProgressListener progressListener = null;
	/** User requested indexer to cancel. */
	protected boolean indexCancelled = false;

	/** ID of preferred entityType.  Populated in go(). */
	protected int preferredEntityTypeID;

	// Fields used when loading from file

	/** The path from which the index files will be read or to which they will be written. */
	protected String loadFilePathname = null;

	/** Values intermediate file. */
	protected String loadFilename_VALUES = null;
	/** Value-to-object-mappings intermediate file. */
	protected String loadFilename_VTO = null;
	/** Terms intermediate file. */
	protected String loadFilename_TERMS = null;
	/** Term-to-object-mappings intermediate file. */
	protected String loadFilename_TOM = null;

	/**
	 * Initializes the indexer with its configuration options.
	 *
	 * @param uniqueCollectionID The ID of the collection to be indexed.
	 * @param selectedFieldIDs A list of the field IDs to index, of type Integer, or null to index all fields for this collection.
	 * @param doValueIndex If true, indexes values.
	 * @param doTermIndex If true, indexes terms.
	 * @param doIncrementalIndex If true, runs incremental indexing instead of file load, value and term indexing.
	 * @param doFileLoad If true, uses intermediate files.
	 * @param loadFilePathname The path of the intermediate files, or null to use the current directory.
	 * @param doFlatObjectDataBrowser If true, populates the flat object browser data.
	 * @param maxChars The maximum number of characters for the flat object browser data.
	 * @param doHierarchyIndex If true, builds the hierarchy index.
	 * @param generateMultipageDocuments If true, generates multipage documents.
	 * @param convertFuzzyDates If true, attempts to convert "fuzzy" dates in the collection.
	 * @param updateLiveCaches If true, updates the live FSM and thumbnail caches.
	 * @param serverAddress The server address for Insight.
	 * @param serverPort The server port for Insight.
	 * @param batchSize The number of commands that an SqlBatchController instance needs to batch before executing them.
	 * @param queryMode Specifies the SQL syntax to use for queries.
	 * @param globalEscapeDelimiter A string which is used to delimit escaped SQL names. May be null.
	 * @param unicodeFieldPrefix A prefix used for Unicode fields in update queries.
	 * @param dateFormatString The date format to use when interpreting date values.
	 * @param diacriticConfigFileName The diacritics file, or null to use the default mappings.
	 * @param automaticallyPostChanges If true, copies data from the indexer's temporary tables into real tables.
	 * @param saveTemporaryTables If true, keeps the temporary tables when the run ends.
	 * @param clearTemporaryTablesOnEntry If true, clears out temporary tables before running indexing.
	 * @param debugLevel The debug output level.
	 * @param connectString The parameters used to connect to the database.
	 * @param dbConnectorGenerator The database connector generator used for this run.
	 */
	public TrinityIndexer(
		Integer uniqueCollectionID,
		List selectedFieldIDs,
		boolean doValueIndex,
		boolean doTermIndex,
		boolean doIncrementalIndex,
		boolean doFileLoad,
		String loadFilePathname,
		boolean doFlatObjectDataBrowser,
		int maxChars,
		boolean doHierarchyIndex,
		boolean generateMultipageDocuments,
		boolean convertFuzzyDates,
		boolean updateLiveCaches,
		String serverAddress,
		int serverPort,
		int batchSize,
		int queryMode,
		String globalEscapeDelimiter,
		String unicodeFieldPrefix,
		String dateFormatString,
		File diacriticConfigFileName,
		boolean automaticallyPostChanges,
		boolean saveTemporaryTables,
		boolean clearTemporaryTablesOnEntry,
		int debugLevel,
		String connectString,
		DatabaseConnectorGenerator dbConnectorGenerator)
	{
		// set params
		this.uniqueCollectionID = uniqueCollectionID;

		// options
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

		// The caller's option is phrased as keeping the tables, while the field is phrased as
		// clearing them, so the value is inverted here.
		this.clearTempTablesOnExit = !saveTemporaryTables;
		this.clearTempTablesOnEntry = clearTemporaryTablesOnEntry;

		this.selectedFieldIDs = selectedFieldIDs;

		// set configuration options
		this.serverAddress = serverAddress;
		this.serverPort = serverPort;

		TrinityIndexer.queryMode = queryMode;
		TrinityIndexer.globalEscapeDelimiter = globalEscapeDelimiter;
		TrinityIndexer.unicodeFieldPrefix = unicodeFieldPrefix;

		// The shared query generator is built from queryMode, globalEscapeDelimiter and
		// unicodeFieldPrefix, so it is rebuilt only after those statics are assigned. Because
		// these are static, constructing a second indexer changes the SQL syntax and date format
		// for every instance in the process.
		sqlQueryGeneratorUtil = getQueryGenerator();
		DEFAULT_DATE_FORMAT_STRING = dateFormatString;

		this.dbConnectorGenerator = dbConnectorGenerator;

		this.connectString = connectString;

		keywords = new Vector();
		icTables = new Vector();

		// Set the debug level
		try
		{
			this.debugLevel = debugLevel;
			Debug.setDebugLevel(debugLevel);
		}
		catch (NumberFormatException nfexc)
		{
			// ignored
		}

		debugOut("");
		if (diacriticConfigFileName != null)
		{
			dcMappings = new DiacriticMappings(diacriticConfigFileName);
		}
		else
		{
			dcMappings = new DiacriticMappings();
		}
		debugOut("");

		// An empty mapping set is stored as null, so later code can test dcMappings against null
		// instead of calling hasMappings() again.
		if (!dcMappings.hasMappings())
		{
			debugOut("No DiacriticMappings found.");
			dcMappings = null;
		}
		else
			debugOut("DiacriticMappings found.");

		// Initialize the batch controller
		debugOut("");
		debugOut("SQL command batch size: " + batchSize);

		// The batch controller takes a database connector at construction time, so connectString
		// and dbConnectorGenerator must already be assigned above this line.
		sqlBatchController = new SqlBatchController(getDatabaseConnector(), batchSize);

		// Build the intermediate file names
		debugOut("");
		if (doFileLoad)
		{
			String filePrefix;
			if (loadFilePathname != null)
				filePrefix = InsightUtilities.concatFilepath(loadFilePathname, "Idx");
			else
				filePrefix = "Idx";

			// Each intermediate file name carries the collection ID, so runs for different
			// collections in the same directory do not overwrite each other. For example, with no
			// path and collection 42 the values file is "Idx_VALUES_UID42.txt".
			loadFilename_VALUES = filePrefix + "_VALUES" + "_UID" + uniqueCollectionID + ".txt";
			loadFilename_VTO = filePrefix + "_VALUETOOBJECT" + "_UID" + uniqueCollectionID + ".txt";
			loadFilename_TERMS = filePrefix + "_TERMS" + "_UID" + uniqueCollectionID + ".txt";
			loadFilename_TOM = filePrefix + "_TERMOBJECTMAP" + "_UID" + uniqueCollectionID + ".txt";
		}
	}

	/**
	 * Returns the preferred entity type ID of the collection, or the default one if it cannot be read.
	 */
	protected int getPreferredEntityTypeID(Integer uniqueCollectionID)
	{
		// This default is returned whenever the lookup throws, so a failed read never stops the
		// run. The connector is still closed in the finally block.
		int prefEntityTypeID = EntityIndexer.DEFAULT_OBJ_ENTITY_TYPE_ID;

		DatabaseConnector connector = null;
		try
		{
			connector = getDatabaseConnector();
			SqlQueryGenerator query = getQueryGenerator();

			prefEntityTypeID = TrinityConnector.getPreferredEntityTypeID(uniqueCollectionID, connector, query);
		}
		catch (Exception exc)
		{
			debugOut("Exception while getting \"preferred\" entity type ID:\n" + InsightUtilities.getStackTrace(exc));
			return prefEntityTypeID;
		}
		finally
		{
			if (connector != null)
				connector.close();
		}

		return prefEntityTypeID;
	}

	/**
	 * Main method - runs index process.
	 */
	public void go()
	{
		startTime = System.currentTimeMillis();

		if (doIncrementalIndex)
		{
			// Incremental indexing replaces file load and the value and term passes, so these
			// options are forced off even when the caller set them. This also keeps doFullIndex
			// false later, so the dispatch below can reach the incremental branch.
			doFileLoad = false;
			doValueIndex = false;
			doTermIndex = false;
		}

		try
		{
			if ((doIncrementalIndex || doValueIndex || doTermIndex || doHierarchyIndex) && !indexCancelled)
			{
				startTime = System.currentTimeMillis();

				debugOut("Connecting to database.");

				debugOut("");
				debugOut("Get preferred entity type ID.");
				preferredEntityTypeID = getPreferredEntityTypeID(uniqueCollectionID);

				DatabaseConnector dbConnector = getDatabaseConnector();

				debugOut("");
				debugOut("Gathering Insight Source (IS) information from database.");

				gatherTableData(uniqueCollectionID);
				gatherJoinData(uniqueCollectionID);
				gatherFieldGroupData();
				gatherFieldData();
				gatherStopList();

				debugOut("");
				debugOut("Clearing out temporary indices.");
				debugOut("");

				if (clearTempTablesOnEntry)
				{
					try
					{
						clearTemporaryTables(uniqueCollectionID);
					}
					catch (Exception exc)
					{
						exitError("Exception while clearing temporary tables:\n" + InsightUtilities.convertStackTraceToString(exc));
					}
				}

				// A null selection means "all fields". It is replaced with an empty list so the
				// clear() and add() calls below have a list to work on.
				if (selectedFieldIDs == null)
					selectedFieldIDs = new Vector(0);

				// change selected field IDs into a list of the fields really found
				if (selectedFieldIDs != null && selectedFieldIDs.size() > 0)
				{
					List tempSelFields = new Vector(selectedFieldIDs.size());

					int i = 0;
					TrinityIndexerField aField;
					for (i = 0; i < selectedFieldIDs.size(); i++)
					{
						try {
							// IDs that fail to resolve, either because getField throws or returns
							// null, are dropped silently. If none of the IDs resolve,
							// selectedFields stays null and the run falls back to indexing every
							// field.
							aField = getField(((Integer)selectedFieldIDs.get(i)).intValue());
						}catch(Exception exc){
							aField = null;
						}

						if (aField != null)
							tempSelFields.add(aField);
					}

					if (tempSelFields.size() > 0)
						selectedFields = (TrinityIndexerField[])tempSelFields.toArray(new TrinityIndexerField[0]);
				}

				selectedAllFields = false;
				if (selectedFields == null)
				{
					selectedFields = fields;
					selectedAllFields = true;
				}
				else if (selectedFields.length == fields.length)
				{
					selectedAllFields = true;
				}

				// The ID list is rebuilt from the fields that were actually resolved, so it never
				// holds unknown IDs. After a fallback it lists every field.
				selectedFieldIDs.clear();
				for (int i = 0; (selectedFields != null) && (i < selectedFields.length); i++)
					selectedFieldIDs.add(new Integer(selectedFields[i].fieldID));

				debugOut("");
				debugOut("  " + selectedFields.length + " field(s) selected for indexing:");
				for (int i = 0; i < selectedFields.length; i++)
				{
					// Single-digit numbers get an extra space so the field names stay aligned. For
					// example, "Field  9:" and "Field 10:" start their names in the same column.
					if (i < 9)
					{
						debugOut(
							"  Field  "
								+ (i + 1)
								+ ": "
								+ selectedFields[i].sourceName
								+ getPadderSubstring(selectedFields[i].sourceName.length())
								+ " ("
								+ selectedFields[i].displayName
								+ ")");
					}
					else
					{
						debugOut(
							"  Field "
								+ (i + 1)
								+ ": "
								+ selectedFields[i].sourceName
								+ getPadderSubstring(selectedFields[i].sourceName.length())
								+ " ("
								+ selectedFields[i].displayName
								+ ")");
					}
				}

				// Load first ClassOneEntity
				if (findFirstClassOneEntity())
				{
					debugOut("");
					debugOut("Class one entity found: " + firstClassOneEntity.sourceName);
				}
				else
				{
					// Everything after this point, including the count query, uses
					// firstClassOneEntity.table, so the run has to stop here if no class-one
					// entity is found.
					exitError("Cannot find any class-one entities in IRFIELDGROUPS.");
				}

				// Count objects
				debugOut("");
				Debug.debugOutStay("IDX: Counting objects - ", 3);
				dbConnector.setQuery("SELECT Count(*) AS ObjectCount FROM " + firstClassOneEntity.table.name + ';');
				dbConnector.runQuery();

				// If the count query returns no row, or the value cannot be read, objectCount
				// keeps its previous value, which starts at 0.
				if (dbConnector.more())
				{
					try
					{
						objectCount = dbConnector.getIntegerFieldByName("ObjectCount");
					}
					catch (Exception exc)
					{
						debugOut(
							"Exception in constructor:\n" + InsightUtilities.convertStackTraceToString(exc));
					}
					Debug.debugOut(objectCount + " objects found.", 3);
				}
				else
					Debug.debugOut("cannot determine object count.", 3);

				// This connector is used only for the object count and is closed before indexing
				// starts.
				dbConnector.close();

				// Commit only the selected fields unless all fields were selected
				boolean incSelectedFields = !selectedAllFields;

				debugOut("");
				debugOut("Indexing.");
				debugOut("");

				// Value and term indexing together make a full index
				if (doValueIndex && doTermIndex)
					doFullIndex = true;

				// Only one indexing mode runs. Full indexing takes precedence over value-only
				// indexing, which takes precedence over term-only indexing, which takes precedence
				// over incremental indexing.
				if (doFullIndex && !indexCancelled)
				{
					doFullIndexing(uniqueCollectionID);
				}
				else if (doValueIndex && !indexCancelled)
				{
					doValueIndexing(uniqueCollectionID);
				}
				else if (doTermIndex && !indexCancelled)
				{
					doTermIndexing(uniqueCollectionID, false);
				}
				else if (doIncrementalIndex && !indexCancelled)
				{
					doIncrementalIndexing(uniqueCollectionID);
					// Incremental indexing always commits without restricting to the selected
					// fields.
					incSelectedFields = false;
				}

				clearDebugOutStay();

				if (doHierarchyIndex && !indexCancelled)
				{
					// read from the temporary tables if values were just indexed
					doHierarchyIndexing(uniqueCollectionID, doValueIndex);
				}

				// Changes are not committed when the run was cancelled, so the destination tables
				// keep their earlier contents.
				if (!indexCancelled)
				{
					try
					{
						commitIndexingChanges(uniqueCollectionID, incSelectedFields);
					}
					catch (Exception exc)
					{
						exitError(
							"Exception while clearing and copying to destination tables:\n"
								+ InsightUtilities.convertStackTraceToString(exc));
					}
				}

				debugOut("");
				timeSpent = (System.currentTimeMillis() - startTime);
				debugOut("Time spent indexing including waits: " + formatTimeString((int) (timeSpent / 1000)));

			}

			if (updateLiveCaches && !indexCancelled)
			{
				// The cache update, fuzzy date conversion, multipage generation and flat browser
				// population run outside the indexing block, so they can run even when no indexing
				// option is set. Each of them still checks for cancellation.
				debugOut("Updating live FSM and thumbnail caches...");
				startTime = System.currentTimeMillis();
				updateLiveCaches();
				debugOut(
					"Time spent updating caches: "
						+ formatTimeString((int) ((System.currentTimeMillis() - startTime) / 1000)));
			}

			if (convertFuzzyDates && !indexCancelled)
			{
				debugOut("Converting fuzzy dates");
				doFuzzyDateIndexing(uniqueCollectionID);
			}

			if (generateMultipageDocuments && !indexCancelled)
			{
				doMultipageDocumentsGeneration(uniqueCollectionID);
			}

			if (doFlatObjectDataBrowser && !indexCancelled)
			{
				doBrowserFlatObjectDataPopulation(uniqueCollectionID, maxChars);
			}
		}
		catch (Exception exc)
		{
			// The Exception catch does not cover JdbcConnectorError, which is handled by its own
			// catch below.
			exitError("Exception while Indexing:\n" + InsightUtilities.convertStackTraceToString(exc));
		}
		catch (JdbcConnectorError err)
		{
			debugOut("  Caught JdbcConnectorError while Indexing: " + InsightUtilities.getStackTrace(err));
			exitError("Caught JdbcConnectorError while Indexing:\n" + InsightUtilities.getStackTrace(err));
		}

		// The listener and the batch controller are shut down after every run, whether it
		// succeeded, failed or was cancelled, as long as exitError returns control here.
		if (progressListener != null)
		{
			progressListener.stopTimer();
			progressListener.stopRemainingTimeTimer();
			progressListener.setCancelButtonText("Close");
		}

		if (sqlBatchController != null)
			sqlBatchController.setStillNeeded(false);
	}
	
}
