/*
 * Builds the value and keyword indexes for one collection's entities. go() first loads metadata
 * into arrays: tables, joins, fields, stop list, entity types, entity fields and relationships. It
 * then reads each entity field's source rows into sorted maps, writes them to the IT tables by
 * batched SQL or bulk-load files, and derives entity-to-entity and flattened value mappings. After
 * confirmation it replaces the collection's DT rows with copies of the IT rows. The static flags,
 * the shared SqlBatchController and the running maxValueID and maxTermID counters connect these
 * steps. Queued SQL must be flushed before any step that reads IT tables.
 */
package com.talrabex.insight.server.inscribe;

import com.talrabex.insight.core.util.CSVLogger;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.InsightVersion;
import com.talrabex.insight.server.MutableLong;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.DatabaseConnectorGenerator;
import com.talrabex.insight.server.backend.InsightTableNames;
import com.talrabex.insight.server.backend.JdbcConnectorError;
import com.talrabex.insight.server.backend.SqlBatchController;
import com.talrabex.insight.server.backend.SqlColumnSelection;
import com.talrabex.insight.server.backend.SqlQueryGenerator;
import com.talrabex.insight.server.backend.SqlTable;
import com.talrabex.insight.server.backend.TrinityConnector;
import com.talrabex.insight.server.indexer.DiacriticMappings;
import com.talrabex.insight.server.indexer.TrinityIndexer;
import com.talrabex.insight.server.indexer.TrinityIndexerField;
import com.talrabex.insight.server.indexer.TrinityIndexerProgressListener;
import com.talrabex.insight.server.indexer.TrinityJoin;
import com.talrabex.insight.server.indexer.TrinityTable;
import com.talrabex.insight.server.indexer.TrinityTermObjectToMap;
import com.talrabex.insight.server.indexer.TrinityTermToFilter;
import com.talrabex.insight.server.indexer.TrinityTermToIndex;
import com.talrabex.insight.server.indexer.TrinityValueObjectToMap;
import com.talrabex.insight.server.indexer.TrinityValueToIndex;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.sql.Date;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Indexes the entity types, entity fields and entity relationships described by the
 * ISENTITYTYPES, ISENTITYFIELDS and ISENTITYRELATIONSHIPS tables of a collection.
 * Values and terms are written to the IT (temporary) tables and then copied into the
 * DT (destination) tables.
 */
public class EntityIndexer implements InsightTableNames
{
	/**
	 * Per-instance copy of the level handed to Debug.setDebugLevel. The default constructor reads
	 * it from the DebugLevel property and the long constructor takes it as an argument. The
	 * debugOut helpers always log at DEFAULT_DEBUG_LEVEL unless a caller passes a level.
	 */
	protected int debugLevel = DEFAULT_DEBUG_LEVEL;

	/**
	 * Banner printed by main before it checks the collection ID. It embeds the version reported by
	 * InsightVersion at class initialisation.
	 */
	public static final String COMPONENT_NAME = "Insight Multiple Entity (v" + InsightVersion.version() + ") Database Indexer";
	/**
	 * Prefix that debugOut and debugOutStay put before every line. It lets this indexer's output
	 * be told apart in a shared log.
	 */
	public static final String COMPONENT_CODE = "IDX";
	public static final String BUILD_DATE = "23August2007";
	public static final int DEFAULT_DEBUG_LEVEL = 3;
	public static final String PROPS_FILE = "InsightTrinityIndexer.dat";
	/**
	 * Twenty-six spaces. getPadderSubstring cuts this down so that entity type names line up in
	 * the field listing printed by go().
	 */
	public static final String PADDER = "                          ";
	public static final long PROGRESS_DISPLAY_DELAY = 200;

	/**
	 * Static and not final, and both constructors overwrite it. numeralizeDate reads it, so the
	 * format from the most recently constructed indexer applies to every instance.
	 */
	public static String DEFAULT_DATE_FORMAT_STRING = "yyyy-MM-dd hh:mm:ss.S";
	public static int DEFAULT_QUERY_MODE = 0;

	/**
	 * Fallback object entity type, used when getPreferredEntityTypeID cannot read the collection's
	 * preferred type. It is also the initial value of objEntityTypeID.
	 */
	public static int DEFAULT_OBJ_ENTITY_TYPE_ID = 1;

	/**
	 * Run settings are static, so they are shared by every instance. main fills them from switches
	 * and the long constructor overwrites most of them. The collection ID must be set before
	 * either constructor runs, because the constructors use it for the preferred entity type and
	 * the bulk file names.
	 */
	public static Integer uniqueCollectionID = null;
	public static boolean doFileLoad = false;
	/**
	 * go() normalises these three flags. A full index turns on both value and term indexing, and
	 * asking for both values and terms turns full indexing on. That way doFullIndexing runs values
	 * and then terms against the fresh IT tables.
	 */
	public static boolean doFullIndex = false;
	public static boolean doValueIndex = false;
	public static boolean doTermIndex = false;
	public static boolean force = false;
	public static boolean doHierarchyIndex = false;
	public static boolean doFlatObjectDataBrowser = false;
	/**
	 * Column width handed to TrinityIndexer only when the flat object browser switch is given. The
	 * optional number after -flatobjbrow replaces this default of 30.
	 */
	public static int maxChars = 30;
	public static boolean updateLiveCaches = false;
	public static boolean convertFuzzyDates = false;
	public static boolean generateMultipageDocuments = false;
	/**
	 * When true, commitIndexingChanges empties the IT tables after copying them to DT. The -stt
	 * switch and the saveTempTables argument turn it off so the intermediate rows can be
	 * inspected.
	 */
	public static boolean clearTempTablesOnExit = true;

	public static final String DEFAULT_LOADFILE_NAME = "Idx";
	public static final String DEFAULT_LOADFILE_EXTENSION = ".txt";
	/**
	 * Record terminator written after every bulk-file row. The generated control files name it in
	 * their str clause, so the loader splits records on this marker instead of on line ends.
	 */
	public static final String DEFAULT_LOADFILE_ENDOFRECORD = "]|#";

	public static final boolean GATHER_SQL_COMMANDS = false;

	/**
	* Called when running from the command line.
	*/
	public static void main(String[] args)
	{
		// Stays 0 unless -uid is followed by a parsable integer. Any value of 0 or below makes
		// main list the available collections and exit instead of indexing.
		int uid = 0;

		// parse command line options
		if (args.length >= 1)
		{
			// The index is advanced inside each branch, not in the loop header, because -uid and
			// -flatobjbrow may consume the following argument as well.
			for (int i = 0; i < args.length;)
			{
				if (args[i].equalsIgnoreCase("-uid") || args[i].equalsIgnoreCase("-uniquecollectionid") )
				{
					++i;
					if (i < args.length)
					{
						// If the token after -uid is not a number, parseInt throws and i is not
						// advanced. That token is then examined again as a switch. For example,
						// "-uid -a" leaves uid at 0 but still sets doFullIndex.
						try
						{
							uid = Integer.parseInt(args[i]);
							++i;
						}
						catch (Exception ex)
						{
							// no ID after the switch so just drop through
						}
					}
				}
				else if (args[i].equalsIgnoreCase("-h") || args[i].equalsIgnoreCase("-hierarchy"))
				{
					++i;
					doHierarchyIndex = true;
				}
				else if (args[i].equalsIgnoreCase("-a") || args[i].equalsIgnoreCase("-all"))
				{
					++i;
					doFullIndex = true;
				}
				else if (args[i].equalsIgnoreCase("-v") || args[i].equalsIgnoreCase("-values"))
				{
					++i;
					doValueIndex = true;
				}
				else if (args[i].equalsIgnoreCase("-t") || args[i].equalsIgnoreCase("-terms"))
				{
					++i;
					doTermIndex = true;
				}
				else if (args[i].equalsIgnoreCase("-f") || args[i].equalsIgnoreCase("-force"))
				{
					++i;
					force = true;
				}
				else if (args[i].equalsIgnoreCase("-stt") || args[i].equalsIgnoreCase("-savetemptables"))
				{
					++i;
					clearTempTablesOnExit = false;
				}
				else if (args[i].equalsIgnoreCase("-b") || args[i].equalsIgnoreCase("-bulk"))
				{
					++i;
					doFileLoad= true;
				}
				else if (args[i].equalsIgnoreCase("-u") || args[i].equalsIgnoreCase("-updatecaches"))
				{
					++i;
					updateLiveCaches = true;
				}
				else if (args[i].equalsIgnoreCase("-fd") || args[i].equalsIgnoreCase("-fuzzydates"))
				{
					++i;
					convertFuzzyDates = true;
				}
				else if (args[i].equalsIgnoreCase("-mpd") || args[i].equalsIgnoreCase("-mpdgen"))
				{
					++i;
					generateMultipageDocuments = true;
				}
				else if( args[i].equalsIgnoreCase("-flatobjbrow") )
				{
					++i;
					doFlatObjectDataBrowser = true;
					// The width argument is optional: a non-numeric next token is left for the
					// switch loop, and maxChars keeps its previous value.
					if( i < args.length )
					{
						try
						{
							maxChars = Integer.parseInt(args[i]);
							++i;
						}
						catch (Exception ex)
						{
							// it was an illegal numeric value
						}
					}
				}
				else if (args[i].equalsIgnoreCase("-?") || args[i].equalsIgnoreCase("-help") || args[i].equalsIgnoreCase("/?"))
				{
					// Help exits with status -1 right after printing, before any configuration
					// file or database access.
					++i;
					System.out.println("Switches: \n" +
						"   -uid <id>  OR   -uniquecollectionid <id> : Unique Collection Identifier.\n" +
						"                                              Example: -uid 1\n" +
						"                                              Run without -uid to see a list of collections\n" +
						"   -a    OR   -all                : Re-index entire database.\n" +
						"   -b    OR   -bulk               : Create files to bulk load into the database.\n" +
						"   -v    OR   -values             : Re-index the values.\n" +
						"   -t    OR   -terms              : Re-index the terms.\n" +
						"   -f    OR   -force              : Do not prompt about overwriting old tables.\n" +
						"   -stt  OR   -savetemptables     : Save (do not clear) the temp tables on exit.\n" +
						"   -h    OR   -hierarchy          : Index hierarchies.\n" +
						"   -u    OR   -updatecaches       : Update the caches on live collection server.\n" +
						"   -fd   OR   -fuzzydates         : Index fuzzy dates.\n" +
						"   -mpd  OR   -mpdgen             : Generate multipage documents.\n" +
						"   -flatobjbrow     [maxChars]    : Populate flat object data for Browser.\n" +
						"   -?    OR   /?                  : Show this help message.");
					System.exit(-1);
				}
				else
				{
					// no match found for this switch, skip it
					++i;
				}
			} // for i
		} // if args > 1

		// display our version
		System.out.println("\n" + COMPONENT_NAME + "\n" +
			 			"Build of " + BUILD_DATE + "\n");

		// uniqueCollectionID is assigned even when uid is 0, because the constructor that follows
		// reads it to look up the preferred entity type and to name the bulk files.
		if (uid <= 0)
		{
			System.out.println("\n\n Unique Collection ID is not specified.  Use -help for the usage options\n\n");
		}
		uniqueCollectionID = new Integer(uid);

		// The constructor loads the properties file and may exit if the connect string is missing,
		// so it runs before the collection listing, which needs a connector.
		EntityIndexer idx = new EntityIndexer();
		// With no usable ID, main prints every row of IRCOLLECTIONCONFIGURATIONINFO, ordered by
		// UniqueCollectionID, in the form "-uid N: name [institution-collection-VCID]" so the user
		// can copy the switch. It then exits with status 0.
		if (uid <= 0)
		{
			DatabaseConnector db;
			System.out.println("\n\nERROR. Indexer Failed.");
			System.out.println("\n\n Unique Collection ID is not specified.  Use -help for the usage options\n\n");
			System.out.println(" Options for uniquecollectionid:\n");
			db = idx.getDatabaseConnector();
			try
			{
				SqlQueryGenerator qGen = idx.getQueryGenerator();
				qGen.addTable("IRCOLLECTIONCONFIGURATIONINFO", null, "*");
				qGen.addOrderBy("IRCOLLECTIONCONFIGURATIONINFO", "UniqueCollectionID");
				db.setQuery( qGen.getQuery());
				db.runQuery();
				while (db.more())
				{
					System.out.println("-uid " + db.getIntegerField("UniqueCollectionID") + ": " + db.getFieldByName("CollectionName") + " [" + db.getFieldByName("InstitutionID") + "-" + db.getFieldByName("CollectionID") + "-" + db.getFieldByName("VCID") + "]" );
					db.next();
				}
				System.out.println("\n\n");
			}
			catch (Exception ex)
			{
				debugOut("Exception in getting list of Unique Collection ID:\n" + InsightUtilities.getStackTrace(ex));
			}
			finally
			{
				db.close();
			}
			System.exit(0);
		}

		// A TrinityIndexer run follows only when at least one of these five switches was given,
		// and it receives the same collection ID and the bulk, force and temp-table settings.
		idx.go();
		if (doHierarchyIndex || doFlatObjectDataBrowser || updateLiveCaches || convertFuzzyDates || generateMultipageDocuments)
		{
			TrinityIndexer tidx = new TrinityIndexer(new Integer(uid), doFileLoad, false, false, false, doHierarchyIndex, force,
													 doFlatObjectDataBrowser, maxChars, updateLiveCaches, convertFuzzyDates, generateMultipageDocuments, clearTempTablesOnExit);
			tidx.go();
		}
	}

	public static void debugOut(String s)
	{
		debugOut(s, DEFAULT_DEBUG_LEVEL);
	}

	public static void debugOut(String s, int debugLevel)
	{
		Debug.debugOut(COMPONENT_CODE + ": " + s, debugLevel);
	}

	public static void debugOutStay(String s)
	{
		debugOutStay(s, DEFAULT_DEBUG_LEVEL);
	}

	/**
	 * The trailing carriage return returns the console cursor to the line start, so the next stay
	 * message overwrites this one instead of scrolling.
	 */
	public static void debugOutStay(String s, int debugLevel)
	{
		Debug.debugOutStay((COMPONENT_CODE + ": " + s + "\r"), debugLevel);
	}

	public static void clearDebugOutStay()
	{
		// Overwrites a stay line with spaces and returns the cursor, so the next regular message
		// does not show leftover progress text.
		Debug.debugOutStay("                                                                               \r", DEFAULT_DEBUG_LEVEL);
	}

	/**
	 * Returns the spaces needed to pad a string of the given length out to 26 characters. For
	 * example, a 10-character name gets 16 spaces, and a name of 26 or more characters gets none.
	 */
	public static String getPadderSubstring(int position)
	{
		if (position < PADDER.length())
			return PADDER.substring(position);
		else
			return "";
	}

	/**
	 * Wraps the query as a count query with the alias ValueCount and reads that single value. It
	 * returns 0 for a null connector or on any failure. It always closes the connector it was
	 * given, so callers open or reuse a connector for the real query afterwards.
	 */
	public static int getRecordCount(DatabaseConnector db, String query)
	{
		int recordCount = 0;

		if (db != null)
		{
			try
			{
				db.setQuery(SqlQueryGenerator.getCountQuery(query, "ValueCount"));
				debugOut("Count field value query:\n" + db.getQuery());
				db.runQuery();
				recordCount = db.getIntegerField("ValueCount");
			}
			catch (Exception ex)
			{
				recordCount = 0;
				debugOut("Exception getting record count:\n" + InsightUtilities.getStackTrace(ex));
			}

			db.close();
		}

		return recordCount;
	}

	/**
	 * The key is the lower-cased text plus "-" plus the isOriginal flag. So "Paris" and "PARIS"
	 * share one entry, which keeps the spelling registered first, while an original value and its
	 * diacritic-normalised form stay separate. Each call appends the entity with its preferred
	 * flag and grouping to that entry.
	 */
	public static void registerValue(Map values, String valueText, boolean isOriginal, long entityID, boolean isPreferred, String grouping)
	{
		if (values != null && valueText != null)
		{
			String key = valueText.toLowerCase() + "-" + isOriginal;
			TrinityValueToIndex val = (TrinityValueToIndex)values.get(key);

			if (val == null)
			{
				val = new TrinityValueToIndex(valueText, false, isOriginal);
				values.put(key, val);
			}

			val.addObjectID(entityID, isPreferred, grouping);
		}
	}

	/**
	 * A null term vector registers nothing. Each term is passed on with the same entity, field and
	 * grouping.
	 */
	public static void registerTerms(Map terms, Vector vTerms, int entityTypeID, long entityID, int fieldID, String grouping)
	{
		String term;

		for (int i = 0; vTerms != null && i < vTerms.size(); ++i)
		{
			term = (String)vTerms.elementAt(i);
			registerTerm(terms, term, entityTypeID, entityID,fieldID, grouping);
		}
	}

	/**
	 * Unlike values, terms are keyed by their exact case-sensitive text, so "Paris" and "paris"
	 * become two terms here. filterTerms later merges them in ITTERMS. A null grouping drops the
	 * term entirely.
	 */
	public static void registerTerm(Map terms, String termText, int entityTypeID, long entityID, int fieldID, String grouping)
	{
		if (terms != null && termText != null && grouping != null)
		{
			String key = termText;
			TrinityTermToIndex t = (TrinityTermToIndex)terms.get(key);

			if (t == null)
			{
				t = new TrinityTermToIndex(termText);
				terms.put(key, t);
			}

			t.addEntityID(entityTypeID, entityID, fieldID,grouping);
		}
	}

	public static Vector parseTerms(String text, String stopList[])
	{
		return TrinityIndexer.parseTerms(text, stopList);
	}

	/**
	 * Builds a parent-to-children map. The parent gets an entry even when entity is null, so
	 * relationships with no values still appear as keys. A child already in the list, found
	 * through Entity.equals, is reused and gains one more reference object instead of being added
	 * twice.
	 */
	public static void registerEntityMapping(Map entityMapping, Entity parentEntity, Entity entity,
												EntityValueDetails valueDetails)
	{
		if (entityMapping != null && parentEntity != null)
		{
			List children = (List)entityMapping.get(parentEntity);

			if (children == null)
			{
				children = new Vector(1);
				entityMapping.put(parentEntity, children);
			}

			if (entity != null)
			{
				// find out if entity is already in the list
				int pos = children.indexOf(entity);

				if (pos > -1)
				{
					// already there, update entity var to point to old record
					entity = (Entity)children.get(pos);
				}
				else
				{
					// not already there so add it
					children.add(entity);
				}

				entity.addReferenceObject(valueDetails);
			}
		}
	}

	/**
	 * Rebuilds the entity's related list from the map and then recurses into each child. The
	 * result is a tree hanging from the starting entity that getRelatedEntitySqlCommands can walk.
	 * Each child's list is severed and rebuilt when the recursion reaches it.
	 */
	public static void setRelatedEntities(Map entityMapping, Entity entity)
	{
		if (entity != null && entityMapping != null)
		{
			entity.severRelatedEntities();

			List relatedEntities = (List)entityMapping.get(entity);

			if (relatedEntities != null)
			{
				for (int i=0; i < relatedEntities.size(); i++)
				{
					entity.addRelatedEntity((Entity)relatedEntities.get(i));
				}

				for (int i=0; i < relatedEntities.size(); i++)
				{
					setRelatedEntities(entityMapping, (Entity)relatedEntities.get(i));
				}
			}
		}
	}

	/**
	 * Convenience overload that always targets ITVALUETOENTITYMAP, whichever table set the caller
	 * read from.
	 */
	public static void getRelatedEntitySqlCommands(Integer uniqueCollectionID, Entity entity, List sqlCommands,
													boolean onlyAddSql, SqlBatchController sbc, SqlQueryGenerator qGen)
	{
		getRelatedEntitySqlCommands(uniqueCollectionID, entity, sqlCommands, "ITVALUETOENTITYMAP", onlyAddSql, sbc, qGen);
	}

	/**
	 * Walks the tree built by setRelatedEntities. For each related child and each
	 * EntityValueDetails on it, one row is written that maps the child's value to the topmost
	 * parent. The child is recorded as the related entity, this entity as the immediate parent,
	 * and the child's second-class parent ID as the grouping. Recursion repeats this for deeper
	 * children.
	 */
	public static void getRelatedEntitySqlCommands(Integer uniqueCollectionID, Entity entity, List sqlCommands,
													 String vteMapTable, boolean onlyAddSql, SqlBatchController sbc,
													 SqlQueryGenerator qGen)
	{
		if (entity != null && entity.getRelatedEntities() != null)
		{
			// Collect-only mode without a list has nowhere to put commands, so it returns before
			// building any.
			if (onlyAddSql && sqlCommands == null)
				return;
			// adding SQL command to sqlCommands, or to SqlBatchController

			long parentEntityID;
			// The two buffers are reused for every row and emptied with setLength(0) at the start
			// of each one, so no column list carries over between inserts.
			StringBuffer fields = new StringBuffer();
			StringBuffer values = new StringBuffer();
			String sqlCommand;

			Entity topmostParent = entity.getTopmostParent();

			// iterate through related entities
			for (int i=0; i < entity.getRelatedEntities().size(); i++)
			{
				Entity childEntity = (Entity)entity.getRelatedEntities().get(i);
				parentEntityID = childEntity.getSecondClassParentEntityID();

				for (int j=0; childEntity.getReferenceObjects() != null && j < childEntity.getReferenceObjects().size(); j++)
				{
					if (childEntity.getReferenceObjects().get(j) instanceof EntityValueDetails)
					{
						EntityValueDetails valueDetails = (EntityValueDetails)childEntity.getReferenceObjects().get(j);

						fields.setLength(0);
						values.setLength(0);

						// field type 2 is numeric, 1 is string
						qGen.appendFieldAndValue(fields, "UniqueCollectionID", 2, values, uniqueCollectionID.toString());
						qGen.appendFieldAndValue(fields, "ValueID", 2, values, valueDetails.getValueID() + "");
						qGen.appendFieldAndValue(fields, "EntityTypeID", 2, values, topmostParent.getEntityTypeID());
						qGen.appendFieldAndValue(fields, "EntityID", 2, values, topmostParent.getEntityID());
						qGen.appendFieldAndValue(fields, "RelEntityTypeID", 2, values, childEntity.getEntityTypeID());
						qGen.appendFieldAndValue(fields, "RelEntityID", 2, values, childEntity.getEntityID());
						qGen.appendFieldAndValue(fields, "ParentEntityTypeID", 2, values, entity.getEntityTypeID());
						qGen.appendFieldAndValue(fields, "ParentEntityID", 2, values, entity.getEntityID());
						qGen.appendFieldAndValue(fields, "Preferred", 2, values, (valueDetails.isPreferred() ? "1" : "0"));
						qGen.appendFieldAndValue(fields, "DisplayOrder", 2, values, valueDetails.getDisplayOrder());
						// Grouping is sent as a string (type 1), matching the char column that the
						// value-map control file declares for it.
						qGen.appendFieldAndValue(fields, "Grouping", 1, values, parentEntityID);

						sqlCommand = "INSERT INTO " + vteMapTable + " (" + fields.toString() + ")"
								+ " VALUES (" + values.toString() + ")";

						// Commands are either collected into the list or posted to the batch
						// controller. With onlyAddSql false and no controller, the built command
						// is discarded.
						if (onlyAddSql)
							sqlCommands.add(sqlCommand);
						else if (sbc != null)
							sbc.postSqlCommand(sqlCommand);
					}
				}

				// recurse to add any data for self-join tables
				getRelatedEntitySqlCommands(uniqueCollectionID, childEntity, sqlCommands, vteMapTable, onlyAddSql, sbc, qGen);
			}
		}
	}

	public EntityIndexer()
	{
		// Properties must be loaded first, because the connector generator, query mode, escape
		// delimiter and Unicode prefix below all come from them.
		properties = loadProperties();

		dbConnectorGenerator = DatabaseConnectorGenerator.getCustomGenerator(properties);
		connectString = properties.getProperty("DatabaseConnect");
		queryMode = Integer.parseInt(properties.getProperty("DatabaseQueryMode", "" + DEFAULT_QUERY_MODE));
		globalEscapeDelimiter = properties.getProperty("GlobalEscapeDelimiter");
		unicodeFieldPrefix = properties.getProperty("UnicodeFieldPrefix");
		// Rebuilt here because the field initializer created sqlQueryGeneratorUtil before the
		// query settings were read, when they still held their defaults.
		sqlQueryGeneratorUtil = getQueryGenerator();
		DEFAULT_DATE_FORMAT_STRING = properties.getProperty("DateFormatString", DEFAULT_DATE_FORMAT_STRING);

		try
		{
			debugLevel = Integer.parseInt(properties.getProperty("DebugLevel", "" + DEFAULT_DEBUG_LEVEL));
			Debug.setDebugLevel(debugLevel);
		}
		catch (NumberFormatException e) { /* use default */ }

		debugOut("");
		dcMappings = new DiacriticMappings();
		debugOut("");

		// An empty mapping set is replaced by null. The value indexer checks dcMappings for null
		// to decide whether to register normalised forms.
		if (!dcMappings.hasMappings())
		{
			debugOut("No DiacriticMappings found.");
			dcMappings = null;
		}
		else
		{
			debugOut("DiacriticMappings found.");
		}

		// Without a connect string no connector can be made, so the process exits with status 0
		// before any database work.
		if (connectString == null || connectString.length() == 0)
		{
			debugOut("Connect string is empty.  Stopping.");
			System.exit(0);
		}

		int batchSize = 100;

		try
		{
			// A missing property makes parseInt(null) throw NumberFormatException, just as a
			// non-numeric one does. Either way the batch size stays at 100.
			batchSize = Integer.parseInt(properties.getProperty("BatchSize"));
		}
		catch (NumberFormatException e)
		{ /* use default */ }

		debugOut("");
		debugOut("SQL command batch size: " + batchSize);
		debugOut("");

		// One batch controller is shared by every write step. Commands posted to it are sent in
		// groups of batchSize and must be flushed with executeRemainingCommands before other
		// connections read the rows.
		sqlBatchController = new SqlBatchController(getDatabaseConnector(), batchSize);

		objEntityTypeID = getPreferredEntityTypeID(uniqueCollectionID);

		// file load parameters
		if (doFileLoad)
		{
			String fileLoadPathBase = null;
			if(loadFilePathname != null)
				fileLoadPathBase = InsightUtilities.concatFilepath(loadFilePathname, DEFAULT_LOADFILE_NAME);
			else
				fileLoadPathBase = DEFAULT_LOADFILE_NAME;
			loadFilename_VALUES = fileLoadPathBase + "_VALUES" + "_UID" + uniqueCollectionID + DEFAULT_LOADFILE_EXTENSION;
			loadFilename_VTE_MAP = fileLoadPathBase + "_VALUETOENTITYMAP" + "_UID" + uniqueCollectionID + DEFAULT_LOADFILE_EXTENSION;
			loadFilename_TERMS = fileLoadPathBase + "_TERMS" + "_UID" + uniqueCollectionID + DEFAULT_LOADFILE_EXTENSION;
			loadFilename_TTE_MAP = fileLoadPathBase + "_TERMTOENTITYMAP" + "_UID" + uniqueCollectionID + DEFAULT_LOADFILE_EXTENSION;
		}
	}

	/**
	 * Returns the collection's preferred object entity type. If the lookup throws, it falls back
	 * to DEFAULT_OBJ_ENTITY_TYPE_ID and still closes the connector it opened.
	 */
	protected int getPreferredEntityTypeID(Integer uniqueCollectionID)
	{
		int entityTypeID = DEFAULT_OBJ_ENTITY_TYPE_ID;
		DatabaseConnector db = null;

		try
		{
			db = getDatabaseConnector();
			entityTypeID = TrinityConnector.getPreferredEntityTypeID(uniqueCollectionID, db, getQueryGenerator());
		}
		catch (Exception ex)
		{
			debugOut("Exception while getting \"preferred\" entity type ID:\n" + InsightUtilities.getStackTrace(ex));
		}
		finally
		{
			if (db != null)
				db.close();
		}

		return entityTypeID;
	}

	/**
	 * Lets a caller configure the run without a properties file or command line. The static flags
	 * are overwritten, so settings leak to every other instance. doFullIndex is cleared so that
	 * go() derives full indexing only from the value and term flags.
	 */
	public EntityIndexer(Integer uniqueCollectionID, boolean doValueIndex, boolean doTermIndex, boolean doFileLoad,
						 String loadFilePathname, int batchSize, int queryMode, String globalEscapeDelimiter,
						 String unicodeFieldPrefix, String dateFormatString, File diacriticMappingsDat, boolean force,
						 boolean saveTempTables, int debugLevel, String connectString, DatabaseConnectorGenerator dbcGen)
	{
		EntityIndexer.uniqueCollectionID = uniqueCollectionID;
		EntityIndexer.doFileLoad = doFileLoad;
		doFullIndex = false;
		EntityIndexer.doValueIndex = doValueIndex;
		EntityIndexer.doTermIndex = doTermIndex;
		EntityIndexer.force = force;
		clearTempTablesOnExit = !saveTempTables;
		this.loadFilePathname = loadFilePathname;
		this.queryMode = queryMode;
		this.globalEscapeDelimiter = globalEscapeDelimiter;
		this.unicodeFieldPrefix = unicodeFieldPrefix;
		sqlQueryGeneratorUtil = getQueryGenerator();
		DEFAULT_DATE_FORMAT_STRING = dateFormatString;
		dbConnectorGenerator = dbcGen;
		this.connectString = connectString;

		try
		{
			this.debugLevel = debugLevel;
			Debug.setDebugLevel(this.debugLevel);
		}
		catch (NumberFormatException e) { /* use default */ }

		debugOut("");
		// A supplied mappings file takes precedence. Otherwise the default DiacriticMappings
		// constructor is used, as in the properties-based constructor.
		if (diacriticMappingsDat != null)
			dcMappings = new DiacriticMappings(diacriticMappingsDat);
		else
			dcMappings = new DiacriticMappings();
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
		debugOut("SQL command batch size: " + batchSize);
		debugOut("");

		sqlBatchController = new SqlBatchController(getDatabaseConnector(), batchSize);

		objEntityTypeID = getPreferredEntityTypeID(uniqueCollectionID);

		// file load parameters
		if (doFileLoad)
		{
			String fileLoadPathBase = null;
			if(loadFilePathname != null)
				fileLoadPathBase = InsightUtilities.concatFilepath(loadFilePathname, DEFAULT_LOADFILE_NAME);
			else
				fileLoadPathBase = DEFAULT_LOADFILE_NAME;
			loadFilename_VALUES = fileLoadPathBase + "_VALUES" + "_UID" + uniqueCollectionID + DEFAULT_LOADFILE_EXTENSION;
			loadFilename_VTE_MAP = fileLoadPathBase + "_VALUETOENTITYMAP" + "_UID" + uniqueCollectionID + DEFAULT_LOADFILE_EXTENSION;
			loadFilename_TERMS = fileLoadPathBase + "_TERMS" + "_UID" + uniqueCollectionID + DEFAULT_LOADFILE_EXTENSION;
			loadFilename_TTE_MAP = fileLoadPathBase + "_TERMTOENTITYMAP" + "_UID" + uniqueCollectionID + DEFAULT_LOADFILE_EXTENSION;
		}
	}

	/**
	 * Each call returns a new connector for the configured connect string. The caller owns it and
	 * closes it.
	 */
	protected DatabaseConnector getDatabaseConnector()
	{
		return dbConnectorGenerator.getConnector(connectString);
	}

	/**
	 * A fresh generator per call, because a generator accumulates tables, joins, order-bys and
	 * conditions. Reusing one would merge unrelated queries.
	 */
	protected SqlQueryGenerator getQueryGenerator()
	{
		return new SqlQueryGenerator(queryMode, globalEscapeDelimiter, unicodeFieldPrefix);
	}

	/**
	 * Shared generator used only to format field and value pairs for INSERT statements, never to
	 * build a SELECT.
	 */
	protected SqlQueryGenerator getQueryGeneratorUtil()
	{
		return sqlQueryGeneratorUtil;
	}

	/**
	 * A missing or unreadable column is fatal through exitError. Without a progress listener that
	 * ends the process. With a listener it returns and null comes back to the caller.
	 */
	protected String getStringField(DatabaseConnector db, String fieldName)
	{
		String fieldValue = null;

		try
		{
			fieldValue = db.getFieldByName(fieldName);
		}
		catch (Exception e) {
			exitError("Could not find field \"" + fieldName + "\" in query:\n" + db.getQuery() + "\nException:\n"
					+ InsightUtilities.getStackTrace(e));
		}

		return fieldValue;
	}

	/**
	 * Same pattern as getStringField: with a listener attached, a failed read yields 0 after
	 * exitError has already cancelled the run.
	 */
	protected int getIntegerField(DatabaseConnector db, String fieldName)
	{
		int fieldValue = 0;

		try
		{
			fieldValue = db.getIntegerFieldByName(fieldName);
		}
		catch (Exception e) {
			exitError("Could not find field \"" + fieldName + "\" in query:\n" + db.getQuery() + "\nException:\n"
					+ InsightUtilities.getStackTrace(e));
		}

		return fieldValue;
	}

	protected boolean getBooleanField(DatabaseConnector db, String fieldName)
	{
		boolean fieldValue = false;

		try
		{
			fieldValue = db.getBooleanField(fieldName);
		}
		catch (Exception e) {
			exitError("Could not find field \"" + fieldName + "\" in query:\n" + db.getQuery() + "\nException:\n"
					+ InsightUtilities.getStackTrace(e));
		}

		return fieldValue;
	}

	protected long getLongField(DatabaseConnector db, String fieldName)
	{
		long fieldValue = 0;

		try
		{
			fieldValue = db.getLongField(fieldName);
		}
		catch (Exception e) {
			exitError("Could not find field \"" + fieldName + "\" in query:\n" + db.getQuery() + "\nException:\n"
					+ InsightUtilities.convertStackTraceToString(e));
		}

		return fieldValue;
	}

	protected Date getDateField(DatabaseConnector db, String fieldName)
	{
		Date date = null;
		try
		{
			date = db.getDateFieldByName(fieldName);
		}
		catch (Exception e)
		{
			exitError("Could not find field \"" + fieldName + "\" in query:\n" + db.getQuery() + "\nException:\n"
					  + InsightUtilities.convertStackTraceToString(e));
		}
		return date;
	}

	/**
	 * Converts date text to milliseconds using the shared DEFAULT_DATE_FORMAT_STRING. Text that
	 * does not match is fatal through exitError, and 0 is returned if exitError returns.
	 */
	protected long numeralizeDate(String text)
	{
		long millis = 0;

		try {
			millis = InsightUtilities.numeralizeDate(text, DEFAULT_DATE_FORMAT_STRING);
		}
		catch (Exception ex)
		{
			exitError("Couldn't convert date " + text + " into millisecond value. Exception:\n"
					  + InsightUtilities.convertStackTraceToString(ex));
		}
		return millis;
	}

	/**
	 * Execute indexing.
	 */
	public void go()
	{
		startTime = System.currentTimeMillis();

		// Nothing is indexed unless values, terms or everything was requested. The batch
		// controller is still released at the end either way.
		if ((doFullIndex || doValueIndex || doTermIndex) && !indexCancelled)
		{
			try
			{
				debugOut("");
				debugOut("Gathering Insight Source (IS) information from database.");
				// The order is required because each gather step resolves IDs against arrays
				// filled earlier. Joins look up tables, fields look up tables and joins, and
				// entity fields and relationships look up entity types, fields and joins.
				gatherTableData(uniqueCollectionID);
				gatherJoinData(uniqueCollectionID);
				gatherFieldData();
				gatherStopList();

				// A missing source table only blocks runs that index values. A term-only run reads
				// the stored value tables, not the entity source tables, so it may continue.
				if (gatherEntityTypes(uniqueCollectionID) && (doFullIndex || doValueIndex))
				{
					debugOut("Could not find source tables. Cannot perform value or term indexing");
					exitError("This collection does not support value indexing");
					return;
				}
				gatherEntityFields(uniqueCollectionID);
				gatherEntityRelationships(uniqueCollectionID);

				// clear out indices

				debugOut("");
				debugOut("Clearing out temporary indices.");
				debugOut("");

				try
				{
					if (!indexCancelled)
					{
						// The IT tables are emptied before indexing so the new rows are not mixed
						// with rows left by an earlier run, including runs with saved temp tables.
						clearTemporaryTables(uniqueCollectionID);
					}
				}
				catch (Exception e) {
					exitError("Exception while clearing temporary tables:\n" + InsightUtilities.convertStackTraceToString(e));
				}

				// print field data

				debugOut("");
				debugOut("  " + entityTypes.length + " indexable entity types.");
				debugOut("  " + entityFields.length + " entity fields:");

				for (int i=0; i < entityFields.length; i++)
				{
					// The i < 9 test adds a space before single-digit numbers, so " 9:" and "10:"
					// line up.
					debugOut("  Entity field " + (i < 9 ? " " : "") + (i + 1) + ": " + entityFields[i].getEntityType().getName() + getPadderSubstring(entityFields[i].getEntityType().getName().length()) + " - " + entityFields[i].getTrinityField().sourceName);
				}

				// index terms and values

				debugOut("");
				debugOut("Indexing.");
				debugOut("");

				// After this block, doFullIndex is true exactly when both value and term indexing
				// are on. The dispatch below then picks one path.
				if (doFullIndex)
				{
					doValueIndex = true;
					doTermIndex = true;
				}
				else if (doValueIndex && doTermIndex)
				{
					doFullIndex = true;
				}

				// Full indexing lets terms read the new IT value tables. A term-only run reads
				// terms from the existing DT value tables instead.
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

				// Automation to connect IR data to IS
				updateTableEntityToMediaMap();

				clearDebugOutStay();

				//commit changes to DT tables
				if(!indexCancelled )
				{
					try
					{
						commitIndexingChanges(uniqueCollectionID);
					}
					catch (Exception e) {
					exitError("Exception while clearing and copying to destination tables:\n" + InsightUtilities.convertStackTraceToString(e));
					}
				}

				debugOut("");

				timeSpent = System.currentTimeMillis() - startTime;
				debugOut("Time spent indexing including waits: " + formatTimeString((int)(timeSpent / 1000)));
			}
			catch (Exception e)
			{
				exitError("Exception while Indexing:\n" + InsightUtilities.convertStackTraceToString(e));
			}
			catch (JdbcConnectorError e)
			{
				// catch the error here so we can do cleanup
				// that we might otherwise not get to if the error gets thrown to server code
				debugOut("  Caught JdbcConnectorError while Indexing: " + InsightUtilities.getStackTrace(e));
				exitError("Caught JdbcConnectorError while Indexing:\n" + InsightUtilities.getStackTrace(e));
			}
		}

		if (sqlBatchController != null)
		{
			// Tells the batch controller it is no longer needed, whether indexing ran, failed or
			// was skipped.
			sqlBatchController.setStillNeeded(false);
		}
	}

	/**
	 * Values are indexed before terms because the term step with committingFinalChanges true reads
	 * the IT value tables the value step has just filled.
	 */
	protected void doFullIndexing(Integer uniqueCollectionID)
	{
		if (!indexCancelled)
			doValueIndexing(uniqueCollectionID);
		if (!indexCancelled)
			doTermIndexing(uniqueCollectionID, true);

		debugOut("");
		debugOut("SQL command execution time: " + formatTimeString((int)(sqlBatchController.getExecTime()/1000)));
	}

	protected void doValueIndexing(Integer uniqueCollectionID)
	{
		// Shared across every field, so the header row is written once, ahead of the first record
		// of each bulk file, and never again.
		boolean writeMapHeader = true;

		long valueIndexingStartTime = System.currentTimeMillis();
		long fileLoadTime = 0;

		doValueIndex = true;  // force it to true in case we came via doFullIndexing

		debugOut("");
		debugOut("Value indexing for UID: " + uniqueCollectionID.toString());
		debugOut("");

		// set up file loading, if applicable
		if (doFileLoad)
		{
			try
			{
				FileOutputStream streamOut_VALUES = new FileOutputStream(loadFilename_VALUES);
				BufferedOutputStream bufferedFileOut_VALUES = new BufferedOutputStream(streamOut_VALUES);
				dos_VALUES = new DataOutputStream(bufferedFileOut_VALUES);
				FileOutputStream streamOut_VTE_MAP = new FileOutputStream(loadFilename_VTE_MAP);
				BufferedOutputStream bufferedFileOut_VTE_MAP = new BufferedOutputStream(streamOut_VTE_MAP);
				dos_VTE_MAP = new DataOutputStream(bufferedFileOut_VTE_MAP);
			}
			catch (IOException ioe)
			{
				doFileLoad = false;
				exitError("Exception while indexing fields:\n" + InsightUtilities.convertStackTraceToString(ioe));
			}
		}

		// set up maximum ValueID
		maxValueID = TrinityIndexer.getMaxValueID(getDatabaseConnector(), "DTVALUES");

		if (progressListener != null)
		{
			progressListener.setBorderTitle("Value Indexing");
			progressListener.setValuePb3Maximum(entityFields.length);
		}

		// For each field:
		for (int fieldIndex = 0; fieldIndex < entityFields.length; fieldIndex++)
		{
			if (!indexCancelled)
			{
				if (progressListener != null)
				{
					progressListener.reportTime(System.currentTimeMillis(), entityFields.length);
					progressListener.setValuePb1Value(0);
					progressListener.setValuePb1Maximum(100);
					progressListener.setValuePb2Value(0);
				}

				EntityField field = entityFields[fieldIndex];
				MutableLong recordsRead = new MutableLong();
				// Progress spans are based on the IR field count plus one, not on the entity field
				// count. With 4 IR fields the divisor is 5, so field index 2 starts at 40% and
				// each field covers 20%.
				int percentStart = fieldIndex * 100 / (fields.length+1>0?fields.length+1:1);
				int percentPerField = 100 / (fields.length+1>0?fields.length+1:1);

				debugOut("  Entity field: " + field.getEntityType().getName() + " : "+ field.getTrinityField().sourceName);

				if (progressListener != null)
					progressListener.setValueIndexingFieldText("" + field.getTrinityField().sourceName);

				// Keyed by lower-cased value text, so values are written in key order. c is a live
				// view of the map's values, used later to count and write them.
				TreeMap valuesToWrite = new TreeMap();
				Collection c = valuesToWrite.values();
				boolean noValuesFound = true;
				// The field query orders rows by entity ID and then value, so identical
				// consecutive rows produced by joins are detected by comparing against these
				// last-seen values and skipped.
				long lastEntityID = 0;
				String lastValue = "";
				String lastGrouping = "";

				if (!indexCancelled)
				{
					// For each value that appears in the field

					try
					{
						// get the query
						DatabaseConnector db = getDatabaseConnector();
						String query = createEntityFieldQuery(field);

						clearDebugOutStay();
						Debug.debugOutStay("  Querying field values.\r", DEFAULT_DEBUG_LEVEL);

						long getRecCountStart = System.currentTimeMillis();
						long recordCount = getRecordCount(db, query);

						debugOut("Total record count: " + recordCount);
						debugOut("Time spent getting record count: " + formatTimeString((int)((System.currentTimeMillis()-getRecCountStart)/1000)));

						// QUERY FIELD

						long getRecStart = System.currentTimeMillis();
						// open new connection
						db = getDatabaseConnector();
						// do query
						db.setQuery(query);

						debugOut("Field query:\n" + db.getQuery());
						db.runQuery();

						debugOut("Time spent getting records: "
								 + formatTimeString((int)((System.currentTimeMillis()-getRecStart)/1000)));

						clearDebugOutStay();

						long processRecordsStart = System.currentTimeMillis();
						boolean preferredFound = false;

						// For each row of the results of the query:

						while (db.more() && !indexCancelled)
						{
							long entityID = getLongField(db, field.getEntityType().getEntityIDColumnName());

							// According to whether value is preferred or not
							boolean isPreferred;

							try {
								// When the field has no preferred-value column, every value is
								// preferred. Otherwise a stored 1 marks preference. A failed read
								// also counts as preferred.
								isPreferred = (field.getPrefValueColumnName() == null || field.getPrefValueColumnName().length() == 0 ? true : (db.getIntegerFieldByName(field.getPrefValueColumnName()) == 1));
							}
							catch (Exception e)
							{
								isPreferred = true;
							}

							// Grouping is read only when the field names both a grouping column
							// and a grouping table. A missing, null or unreadable value becomes
							// "0".
							String grouping = "0";
							if (field.getGroupingFieldName() != null && field.getGroupingFieldName().length() > 0
								&& field.getGroupingTable() != null)
							{
								try
								{
									grouping = db.getFieldByName(field.getGroupingFieldName());
									if (grouping == null) { grouping = "0"; }
								}
								catch (Exception e) { grouping = "0"; }
							}

							String valueText;

							try {
								valueText  = db.getFieldByName(field.getFieldValueColumnName());
							}
							catch (Exception e) {
								valueText = null;
							}

							// A null value is ignored. A row identical to the previous one in
							// value, entity and grouping is a duplicate and is not registered
							// again.
							if (valueText != null &&
								(!valueText.equals(lastValue) || entityID != lastEntityID || !grouping.equals(lastGrouping)))
							{
								// The duplicate-preferred check is per entity. It depends on the
								// query's ordering by entity ID, so all rows of one entity arrive
								// together.
								if (entityID != lastEntityID)
								{
									preferredFound = false;
								}

								lastEntityID = entityID;
								// The untrimmed text is remembered, so the duplicate test compares
								// raw column values. Trimming and date conversion happen only on
								// the copy that gets registered.
								lastValue = valueText;
								lastGrouping = grouping;
								valueText  = valueText.trim();

								// If value is date/time (field type 3), convert to numeric.
								if (field.getTrinityField().fieldType == 3)
								{
									valueText  = numeralizeDate(valueText) + "";
								}

								noValuesFound = false;

								// make sure we haven't already seen a preferred value for this object

								if (isPreferred)
								{
									if (preferredFound)
									{
										debugOut("Warning: Entity " + entityID + " has more than one preferred value for this field."
												+ "\n     Marking value \"" + valueText + "\" as not preferred.");
										isPreferred = false;
									}
									else {
										preferredFound = true;
									}
								}

								// Register value and associate it with the entity

								registerValue(valuesToWrite, valueText , true, entityID, isPreferred,grouping);

								// also register the diacritic-normalized form of the value

								if (dcMappings != null)
								{
									String nval = dcMappings.normalize(valueText);

									if (!valueText.equals(nval))
									{
										registerValue(valuesToWrite, nval, false, entityID,false,grouping);
									}
								}
							}

							// Progress counts every row read, including skipped duplicates and
							// null values, so it tracks against the full record count.
							if (!indexCancelled)
								updateValueReadProgress(recordsRead.addToValue(1), recordCount,
									percentStart, percentPerField, 1,  maxValueID, maxTermID);

							// go to next database record
							db.next();
						}

						debugOut("Total time spent processing records: " +
								 formatTimeString((int)((System.currentTimeMillis()-processRecordsStart)/1000)));

						// close connection

						db.close();

						if (noValuesFound)
						{
							clearDebugOutStay();
							debugOut("No values found for this field.");
						}
					}
					catch (Exception e) {
						exitError("Exception while indexing fields:\n" + InsightUtilities.getStackTrace(e));
					}
				}

				// Write all values:

				// get total size
				long totalRecordsToWrite = 0;
				Iterator it = c.iterator();
				while (it.hasNext()&& !indexCancelled)
				{
					totalRecordsToWrite += ((TrinityValueToIndex)it.next()).getObjectIDCount();
				}

				debugOut("Total record count: " + totalRecordsToWrite);
				// The same counter is reused for the write phase, starting again from zero.
				recordsRead.setValue(0);
				clearDebugOutStay();
				if (!indexCancelled )
				{
					try
					{
						long writeValsStart = System.currentTimeMillis();

						it = c.iterator();
						while (it.hasNext())
						{
							TrinityValueToIndex value = (TrinityValueToIndex)it.next();

							if (indexCancelled)
								break;

							if (doFileLoad)
							{
								writeValueToFile(uniqueCollectionID, value, field, recordsRead,
												 totalRecordsToWrite, percentStart, percentPerField, writeMapHeader);
								writeMapHeader = false;
							}
							else
							{
								writeValue(uniqueCollectionID, value, field, recordsRead,
										   totalRecordsToWrite, percentStart, percentPerField);
							}
						}

						debugOut("");
						debugOut("Time spent writing values: " + formatTimeString((int)((System.currentTimeMillis()-writeValsStart)/1000)));

					}
					catch (Exception e)
					{
						exitError("Exception while indexing values:\n" + InsightUtilities.getStackTrace(e));
					}
				}
			}

			clearDebugOutStay();
			if (progressListener != null)
				progressListener.setValuePb3Value(fieldIndex + 1);
		}

		// The streams stay open across all fields so each bulk file holds every field's rows. They
		// are closed and cleared once after the loop.
		try
		{
			if (dos_VALUES != null)
			{
				dos_VALUES.close();
				dos_VALUES = null;
			}

			if (dos_VTE_MAP != null)
			{
				dos_VTE_MAP.close();
				dos_VTE_MAP = null;
			}
		}
		catch (IOException ioe)
		{
			exitError("Exception while indexing values:\n" + InsightUtilities.getStackTrace(ioe));
		}

		// Queued inserts must reach ITVALUES and ITVALUETOENTITYMAP before the steps below query
		// those tables through their own connections.
		sqlBatchController.executeRemainingCommands();

		// In bulk mode nothing has been inserted yet. Loader scripts are generated and the run
		// waits until the operator confirms the files were loaded. A "no" answer is fatal.
		if (doFileLoad)
		{
			fileLoadTime = System.currentTimeMillis() - valueIndexingStartTime;
			debugOut("Time spent in value indexing phase before file load: " + formatTimeString((int)(fileLoadTime/1000)));

			debugOut("");
			debugOut("*** NOTE: Entity Relationship Indexing will start once the files have been uploaded", 1);
			debugOut("");

			generateLoadControlFiles(uniqueCollectionID, loadFilename_VALUES, loadFilename_VTE_MAP, null, null);

			//Ask user to upload values and valuetoentitymap tables
			if(!loadedFiles(loadFilename_VALUES, loadFilename_VTE_MAP))
			{
				exitError("Could not upload files.");
			}
		}

		// This local shadows the static startTime, so progress estimates elsewhere keep measuring
		// from the start of go().
		long startTime = System.currentTimeMillis();
		// The order matters. Flattening joins the ITENTITYTOENTITYMAP rows written by
		// doEntityRelIndexing, and the object mapping copies from ITVALUETOENTITYMAP, including
		// rows added by flattening.
		doEntityRelIndexing(uniqueCollectionID);
		debugOut("Time spent in Entity Relationship Indexing: " + formatTimeString((int)((System.currentTimeMillis()-startTime)/1000)));

		startTime = System.currentTimeMillis();
		doEntityFlattening(uniqueCollectionID, true);
		debugOut("Time spent in Entity Flattening: " + formatTimeString((int)((System.currentTimeMillis()-startTime)/1000)));

		startTime = System.currentTimeMillis();
		updateValueToObjectMappings(uniqueCollectionID);
		debugOut("Time spent in copying value-to-entity information: " + formatTimeString((int)((System.currentTimeMillis()-startTime)/1000)));

		if (!doTermIndex)
		{
			debugOut("");
			debugOut("SQL command execution time: " + formatTimeString((int)(sqlBatchController.getExecTime()/1000)));
		}
		else
		{
			debugOut("");
			debugOut("SQL command execution time so far: " + formatTimeString((int)(sqlBatchController.getExecTime()/1000)));
		}

		if (progressListener != null)
		{
			progressListener.setValueIndexingFieldText("Completed");
			progressListener.setValuePb1Value(100);
			progressListener.setValuePb2Value(100);
		}

		debugOut("Time spent in value indexing phase including waits: "
				 + formatTimeString((int)((System.currentTimeMillis()-valueIndexingStartTime)/1000)));
	}
// end doValueIndexing

	protected void generateLoadControlFiles(Integer uniqueCollectionID, String valuesFile, String vteMapFile,
											String termsFile, String ttemapFile)
	{
		String fileLoadPathBase = null;

		if (loadFilePathname != null)
			fileLoadPathBase = InsightUtilities.concatFilepath(loadFilePathname,  DEFAULT_LOADFILE_NAME);
		else
			fileLoadPathBase = DEFAULT_LOADFILE_NAME;

		String databaseType = null;
		String endOfLine = "\r\n";
		String sqlldrCmdExt = ".cmd";
		String sqlldrCtlExt = ".ctl";
		String username = "usrid";
		String password = "pass";

		debugOut("");

		try
		{
			if (databaseType == null || databaseType.equalsIgnoreCase("Oracle"))
			{
				// command file for loading ITVALUES
				if (valuesFile != null)
				{
					String cmdFile = fileLoadPathBase + "_VALUES" + "_UID" + uniqueCollectionID + sqlldrCmdExt;
					if (!(new File(cmdFile)).exists())
					{
						// didn't find existing command file - create new one
						debugOut("Generating Oracle command file: " + cmdFile);
						FileWriter fw = new FileWriter(cmdFile);

						// The command script names the control file without a directory, so it has
						// to be run from the directory where the files were written.
						fw.write("echo Importing ITVALUES data using the Oracle SQL*Loader utility" + endOfLine +
								 "sqlldr SILENT=HEADER,FEEDBACK CONTROL=" + DEFAULT_LOADFILE_NAME + "_VALUES" + "_UID"
								 + uniqueCollectionID + sqlldrCtlExt + " USERID=" + username + "/" + password + endOfLine);
						fw.close();
					}
					else
						debugOut("Oracle command file already exists: " + cmdFile);

					// control file for loading ITVALUES

					cmdFile = fileLoadPathBase + "_VALUES" + "_UID" + uniqueCollectionID + sqlldrCtlExt;

					if (!(new File(cmdFile)).exists())
					{
						// didn't find existing control file - create new one
						debugOut("Generating Oracle control file: " + cmdFile);
						FileWriter fw = new FileWriter(cmdFile);

						// skip=1 drops the header row that writeValueToFile puts first. Fields are
						// tab-separated and may be enclosed in double quotes. The column list must
						// keep the order in which writeValueToFile writes them: ValueNumber before
						// ValueText.
						fw.write("-- Control file for Oracle SQL Loader" + endOfLine +
								 "-- Generated by (c) Example Software Co." + endOfLine + endOfLine +
								 "OPTIONS(direct=false,skip=1)" + endOfLine +
								 "LOAD DATA" + endOfLine +
								 "INFILE '" + (new File(valuesFile)).getName() + "'" + " \"str '" + DEFAULT_LOADFILE_ENDOFRECORD + "'\"" + endOfLine +
								 "INTO TABLE " + "ITVALUES" + endOfLine +
								 "APPEND" + endOfLine +
								 "FIELDS TERMINATED BY X'09' TRAILING NULLCOLS" + endOfLine +
								 "(UniqueCollectionID integer external," + endOfLine +
								 " ValueID integer external," + endOfLine +
								 " FieldID integer external," + endOfLine +
								 " Enabled integer external," + endOfLine +
								 " ValueNumber float external," + endOfLine +
								 " ValueText char(4000) OPTIONALLY ENCLOSED BY X'22')" + endOfLine);
						fw.close();
					}
					else
						debugOut("Oracle control file already exists: " + cmdFile);

				}

				// command file for loading VTE_MAP
				if (vteMapFile != null)
				{
					String cmdFile = fileLoadPathBase + "_VALUETOENTITYMAP" + "_UID" + uniqueCollectionID + sqlldrCmdExt;
					if (!(new File(cmdFile)).exists())
					{
						// didn't find existing command file - create new one
						debugOut("Generating Oracle command file: " + cmdFile);
						FileWriter fw = new FileWriter(cmdFile);

						fw.write("echo Importing ITVALUETOENTITYMAP data using the Oracle SQL*Loader utility"
								 + endOfLine +
								 "sqlldr SILENT=HEADER,FEEDBACK CONTROL=" + DEFAULT_LOADFILE_NAME + "_VALUETOENTITYMAP" + "_UID"
								 + uniqueCollectionID + sqlldrCtlExt + " USERID=" + username + "/" + password + endOfLine);
						fw.close();
					}
					else
						debugOut("Oracle command file already exists: " + cmdFile);

					// control file for loading VTE_MAP

					cmdFile = fileLoadPathBase + "_VALUETOENTITYMAP" + "_UID" + uniqueCollectionID + sqlldrCtlExt;

					if (!(new File(cmdFile)).exists())
					{
						// didn't find existing control file - create new one
						debugOut("Generating Oracle control file: " + cmdFile);
						FileWriter fw = new FileWriter(cmdFile);

						// The column order follows writeValueToFile's map record. Grouping is
						// loaded as text here, matching the string type used for it in SQL
						// inserts.
						fw.write("-- Control file for Oracle SQL Loader" + endOfLine +
								 "-- Generated by (c) Example Software Co." + endOfLine + endOfLine +
								 "OPTIONS(direct=false,skip=1)" + endOfLine +
								 "LOAD DATA" + endOfLine +
								 "INFILE '" + (new File(vteMapFile)).getName() + "'" + " \"str '" + DEFAULT_LOADFILE_ENDOFRECORD + "'\"" + endOfLine +
								 "INTO TABLE " + "ITVALUETOENTITYMAP" + endOfLine +
								 "APPEND" + endOfLine +
								 "FIELDS TERMINATED BY X'09' TRAILING NULLCOLS" + endOfLine +
								 "(UniqueCollectionID integer external," + endOfLine +
								 " ValueID integer external," + endOfLine +
								 " EntityTypeID integer external," + endOfLine +
								 " EntityID integer external," + endOfLine +
								 " RelEntityTypeID integer external," + endOfLine +
								 " RelEntityID integer external," + endOfLine +
								 " ParentEntityTypeID integer external," + endOfLine +
								 " ParentEntityID integer external," + endOfLine +
								 " DisplayOrder integer external," + endOfLine +
								 " Preferred integer external," + endOfLine +
								 " Grouping char(50) OPTIONALLY ENCLOSED BY X'22')" + endOfLine);
						fw.close();
					}
					else
						debugOut("Oracle control file already exists: " + cmdFile);
				}

				// command file for loading TERMS
				if (termsFile != null)
				{
					String cmdFile = fileLoadPathBase + "_TERMS" + "_UID" + uniqueCollectionID + sqlldrCmdExt;
					if (!(new File(cmdFile)).exists())
					{
						// didn't find existing command file - create new one
						debugOut("Generating Oracle command file: " + cmdFile);
						FileWriter fw = new FileWriter(cmdFile);

						fw.write("echo Importing ITTERMS data using the Oracle SQL*Loader utility" + endOfLine +
								 "sqlldr SILENT=HEADER,FEEDBACK CONTROL=" + DEFAULT_LOADFILE_NAME + "_TERMS" + "_UID" +
								 uniqueCollectionID + sqlldrCtlExt + " USERID=" + username + "/" + password + endOfLine);
						fw.close();
					}
					else
						debugOut("Oracle command file already exists: " + cmdFile);

					// control file for loading TERMS

					cmdFile = fileLoadPathBase + "_TERMS" + "_UID" + uniqueCollectionID + sqlldrCtlExt;

					if (!(new File(cmdFile)).exists())
					{
						// didn't find existing control file - create new one
						debugOut("Generating Oracle control file: " + cmdFile);
						FileWriter fw = new FileWriter(cmdFile);

						// Term rows carry only the ID and keyword, in the order writeTermToFile
						// writes them after its header row.
						fw.write("-- Control file for Oracle SQL Loader" + endOfLine +
								 "-- Generated by (c) Example Software Co." + endOfLine + endOfLine +
								 "OPTIONS(direct=false,skip=1)" + endOfLine +
								 "LOAD DATA" + endOfLine +
								 "INFILE '" + (new File(termsFile)).getName() + "'" + " \"str '" + DEFAULT_LOADFILE_ENDOFRECORD + "'\"" + endOfLine +
								 "INTO TABLE " + "ITTERMS" + endOfLine +
								 "APPEND" + endOfLine +
								 "FIELDS TERMINATED BY X'09' TRAILING NULLCOLS" + endOfLine +
								 "(TermID integer external," + endOfLine +
								 " Keyword char(255) OPTIONALLY ENCLOSED BY X'22')" + endOfLine);
						fw.close();
					}
					else
						debugOut("Oracle control file already exists: " + cmdFile);

				}

				// command file for loading TTE_MAP
				if (ttemapFile != null)
				{
					String cmdFile = fileLoadPathBase + "_TERMTOENTITYMAP" + "_UID" + uniqueCollectionID + sqlldrCmdExt;
					if (!(new File(cmdFile)).exists())
					{
						// didn't find existing command file - create new one
						debugOut("Generating Oracle command file: " + cmdFile);
						FileWriter fw = new FileWriter(cmdFile);

						fw.write("echo Importing ITTERMTOENTITYMAP data using the Oracle SQL*Loader utility"
								 + endOfLine +
								 "sqlldr SILENT=HEADER,FEEDBACK CONTROL=" + DEFAULT_LOADFILE_NAME + "_TERMTOENTITYMAP"
								 + "_UID" + uniqueCollectionID + sqlldrCtlExt + " USERID=" + username + "/" + password
								 + endOfLine);
						fw.close();
					}
					else
						debugOut("Oracle command file already exists: " + cmdFile);

					// control file for loading TTE_MAP

					cmdFile = fileLoadPathBase + "_TERMTOENTITYMAP" + "_UID" + uniqueCollectionID + sqlldrCtlExt;

					if (!(new File(cmdFile)).exists())
					{
						// didn't find existing control file - create new one
						debugOut("Generating Oracle control file: " + cmdFile);
						FileWriter fw = new FileWriter(cmdFile);

						// Grouping is loaded as an integer here, matching writeTerm's numeric
						// Grouping column, unlike the text grouping of the value map.
						fw.write("-- Control file for Oracle SQL Loader" + endOfLine +
								 "-- Generated by (c) Example Software Co." + endOfLine + endOfLine +
								 "OPTIONS(direct=false,skip=1)" + endOfLine +
								 "LOAD DATA" + endOfLine +
								 "INFILE '" + (new File(ttemapFile)).getName() + "'" + " \"str '" + DEFAULT_LOADFILE_ENDOFRECORD + "'\"" + endOfLine +
								 "INTO TABLE " + "ITTERMTOENTITYMAP" + endOfLine +
								 "APPEND" + endOfLine +
								 "FIELDS TERMINATED BY X'09' TRAILING NULLCOLS" + endOfLine +
								 "(UniqueCollectionID integer external," + endOfLine +
								 " TermID integer external," + endOfLine +
								 " EntityTypeID integer external," + endOfLine +
								 " EntityID integer external," + endOfLine +
								 " FieldID integer external," + endOfLine +
								 " Grouping integer external)" + endOfLine);
						fw.close();
					}
					else
						debugOut("Oracle control file already exists: " + cmdFile);
				}
			}
		}
		catch (IOException ioe)
		{
			debugOut("Got exception creating bulk load scripts");
		}
	}

	/**
	 * Asks whether the bulk files were loaded. On the console, the first character of each line
	 * must be y or n. An empty line or end of input throws inside the try, and the answer stays
	 * 'n'. With a listener, dialog result 0 means yes.
	 */
	protected boolean loadedFiles(String valuesFile, String vteMapFile)
	{
		char answer = 'n';
		int jOptionAnswer = -1;

		if(!indexCancelled)
		{
			debugOut("");
			debugOut("Files ready for bulk load.\n"
					+ "     Files   "
					+ valuesFile + "\n"
					+ "     and     "
					+ vteMapFile + "\n"
					+ "     are ready for bulk upload." + "\n"
					+ "     Please upload the files to the database and check whether" + "\n"
					+ "     the data have been successfully uploaded." + "\n\n"
					+ "     Have the files been successfully uploaded? (y/n)", 1);
			answer = 'n';

			try
			{
				// if there isn't a progress listener then read input from command line
				if ( progressListener == null )
				{
					BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
					do
					{
						// Only the first character of the line counts, so "yes" is accepted as y.
						answer = reader.readLine().charAt(0);
						if (answer == 'y' || answer == 'Y'
							|| answer == 'n' || answer == 'N')
						{
							break;
						}
						else
						{
							debugOut("Please enter y for Yes or n for No", 1);
						}
					}
					while (true);
				}
				else
				{
					debugOut("Get answer through progressListener.");
					progressListener.pauseTimer();
					progressListener.pauseRemainingTimeTimer();
					jOptionAnswer = progressListener.showJOptionPaneConfirmDialog("Files   "
										+ valuesFile + "\n"
										+ "and     "
										+ vteMapFile + "\n"
										+ "are ready for bulk upload." + "\n\n"
										+ "Have the files been successfully uploaded?",
										"upload files");

					// 0 is the dialog's "yes" answer
					if (jOptionAnswer == 0)
					{
						// The timers were paused while the dialog was open and are restarted only
						// on a yes answer. A no leads to exitError, which ends the run.
						progressListener.restartTimer();
						progressListener.restartRemainingTimeTimer();
					}
				}
			}
			catch (Exception ioe)
			{
				debugOut("Got exception reading answer");
			}
		}

		return answer == 'y' || answer == 'Y' || jOptionAnswer == 0;
	}

	/**
	 * When committingFinalChanges is true, terms come from the IT value tables just built.
	 * Otherwise they come from the DT tables, which hold the values of an earlier committed run.
	 * New term IDs continue after the largest ID in DTTERMS.
	 */
	protected void doTermIndexing(Integer uniqueCollectionID, boolean committingFinalChanges)
	{
		boolean writeMapHeader = true;

		doTermIndex = true;  // force it to true in case we came via doFullIndexing

		long termIndexingStartTime = System.currentTimeMillis();

		debugOut("");
		debugOut("Term indexing for UID: " + uniqueCollectionID.toString());
		debugOut("");

		// set up file loading, if applicable
		if (doFileLoad)
		{
			try
			{
				FileOutputStream streamOut_TERMS = new FileOutputStream(loadFilename_TERMS);
				BufferedOutputStream bufferedFileOut_TERMS = new BufferedOutputStream(streamOut_TERMS);
				dos_TERMS = new DataOutputStream(bufferedFileOut_TERMS);
				FileOutputStream streamOut_TTE_MAP = new FileOutputStream(loadFilename_TTE_MAP);
				BufferedOutputStream bufferedFileOut_TTE_MAP = new BufferedOutputStream(streamOut_TTE_MAP);
				dos_TTE_MAP = new DataOutputStream(bufferedFileOut_TTE_MAP);
			}
			catch (IOException ioe)
			{
				doFileLoad = false;
				exitError("Exception while indexing fields:\n" + InsightUtilities.convertStackTraceToString(ioe));
			}
		}

		try
		{
			MutableLong recordsRead = new MutableLong();
			MutableLong termsWritten = new MutableLong();
			SqlQueryGenerator qGen = getQueryGenerator();
			// The table choice is made once and used in every field's query below.
			String VALUES_TABLE = committingFinalChanges ? "ITVALUES" : "DTVALUES";
			String VALUETOENTITYMAP_TABLE = committingFinalChanges ? "ITVALUETOENTITYMAP" : "DTVALUETOENTITYMAP";

			DatabaseConnector db = getDatabaseConnector();
			maxTermID = TrinityIndexer.getMaxTermID(db, "DTTERMS");

			if (progressListener != null)
			{
				progressListener.setBorderTitle("Term Indexing");
				progressListener.setTermPb3Maximum(entityFields.length);
			}

			for (int fieldIndex = 0; fieldIndex < entityFields.length; fieldIndex++)
			{
				if (!indexCancelled)
				{
					EntityField field = entityFields[fieldIndex];

					// Only fields marked keyword-searchable produce terms. Other fields still
					// advance the overall progress bar.
					if (field.getTrinityField().isKeywordSearchable())
					{
						clearDebugOutStay();
						debugOut("  Entity field: " + field.getEntityType().getName() + " : "
								+ field.getTrinityField().sourceName);

						if (progressListener != null)
						{
							if(!progressListener.isTimeRemainingEstimated())
								 progressListener.reportTime(System.currentTimeMillis(), entityFields.length);

							progressListener.setTermIndexingFieldText("" + field.getTrinityField().sourceName);

							progressListener.setTermPb1Value(0);
							progressListener.setTermPb2Value(0);
						}

						boolean hasRecordsToPrint = false;
						// Keyed by exact term text, so terms are written in sorted order, and
						// every occurrence of a term collects its entities under one ID.
						TreeMap entitiesToIndex = new TreeMap();
						Collection c = entitiesToIndex.values();

						// QUERY FIELD

						Debug.debugOutStay("  Querying terms.\r", DEFAULT_DEBUG_LEVEL);

						// join type 0 is an inner join
						qGen.clear();
						qGen.addTable(VALUES_TABLE, null, "*");
						qGen.addTable(VALUETOENTITYMAP_TABLE, null, new String[] {"EntityTypeID", "EntityID", "Grouping"});
						qGen.addTable("IRTYPES", null, "TypeCode");
						qGen.addJoin(VALUETOENTITYMAP_TABLE, VALUES_TABLE, "ValueID", 0);
						qGen.addJoin(VALUES_TABLE, "IRFIELDS", new String[] {"FieldID"}, 0);
						qGen.addJoin("IRFIELDS", new String[] {"FieldType"}, "IRTYPES", new String[] {"TypeID"}, 0);
						qGen.appendToWhere( VALUES_TABLE + ".FieldID" + " = " + field.getTrinityField().fieldID);
						qGen.appendToWhere( VALUES_TABLE + ".UniqueCollectionID" + " = " + uniqueCollectionID);

						String query = qGen.getQuery();

						long recordCount = getRecordCount(db, query);

						debugOut("Term indexing: recordsToRead =" + recordCount);
						recordsRead.setValue(0);

						db.setQuery(query);
						debugOut("Terms query:\n" + db.getQuery());
						db.runQuery();

						clearDebugOutStay();

						long processRecordsStart = System.currentTimeMillis();

						// For each row of the results of the query:
						while (db.more())
						{
							if (indexCancelled)
								break;

							String value;
							try
							{
								String typeCode = db.getFieldByName("TypeCode");
								// The type code picks the value column, for example the numeric or
								// text column, so every field type is read from the column it was
								// stored in.
								value  = db.getFieldByName(TrinityConnector.getFieldValueName(typeCode));
							}
							catch (Exception e) {
								value  = null;
							}

							if (value != null)
							{
								hasRecordsToPrint = true;
								value = value.trim();
								// The entity comes from the mapping row, so a value mapped to
								// several entities gives its terms to each of them. This includes
								// the flattened rows that point a related entity's value at its
								// topmost parent.
								int entityTypeID =  db.getIntegerField("EntityTypeID");
								long entityID = db.getLongField("EntityID");
								String grouping = db.getField("Grouping");

								// A failure while parsing or registering one value is logged and
								// skipped, so one bad value does not stop the field.
								try
								{
									registerTerms(entitiesToIndex, parseTerms(value, stopList),  entityTypeID, entityID,
												  field.getFieldID(), grouping);
								}
								catch(Exception ex)
								{
									debugOut("Term indexing: Caught exception in registerTerms(): " + InsightUtilities.getStackTrace(ex));
								}
							}

							if (!indexCancelled)
								updateTermReadProgress(recordsRead.addToValue(1), recordCount, maxTermID);

							// go to next database record
							if (indexCancelled)
								break;
							db.next();
						}

						debugOut("Total time spent processing records: " +
								formatTimeString((int)((System.currentTimeMillis()-processRecordsStart)/1000)));

						// close connection

						db.close();

						if (!hasRecordsToPrint)
						{
							clearDebugOutStay();
							debugOut("No terms found.");
						}

						// get expected number of records to write
						long recordsToWrite = 0;

						if (!indexCancelled)
						{
							Iterator it = c.iterator();

							while (it.hasNext() && !indexCancelled)
							{
								recordsToWrite += ((TrinityTermToIndex)it.next()).getEntityIDCount();
							}

							termsWritten.setValue(0);
						}

						clearDebugOutStay();
						debugOut("Term indexing: recordsToWrite=" + recordsToWrite + "   ");

						if (!indexCancelled )
						{
							try
							{
								long writeTermsStart = System.currentTimeMillis();

								Iterator it = c.iterator();

								while (it.hasNext() && !indexCancelled)
								{
									TrinityTermToIndex term = (TrinityTermToIndex)it.next();

									if (doFileLoad)
									{
										writeTermToFile(uniqueCollectionID, term, termsWritten, recordsToWrite, writeMapHeader);
										writeMapHeader = false;
									}
									else
									{
										writeTerm(uniqueCollectionID, term, termsWritten, recordsToWrite);
									}
								}

								debugOut("Time spent writing terms: " + formatTimeString((int)((System.currentTimeMillis()-writeTermsStart)/1000)));
							}
							catch (Exception ex)
							{
								exitError("Term indexing: Exception while writing terms to database:\n" + InsightUtilities.getStackTrace(ex));
							}
							catch (JdbcConnectorError ex)
							{
								String message = "";

								Exception ex1 = ex.getRootCause();
								if (ex1.getMessage() != null && ex1.getMessage().length() > 0)
									message = "Problem: " + ex1.getMessage() + "\n";

								message += "Term indexing: Exception while writing terms to database:\n";
								exitError(message + InsightUtilities.getStackTrace(ex1));
							}
						}
					}

					if (progressListener != null)
					{
						progressListener.setTermPb3Value(fieldIndex + 1);
					}
				}
			}
		}
		catch (Exception e)
		{
			exitError("Exception while indexing terms:\n" + InsightUtilities.getStackTrace(e));
		}

		try
		{
			if (dos_TERMS != null)
			{
				dos_TERMS.close();
				dos_TERMS = null;
			}

			if (dos_TTE_MAP != null)
			{
				dos_TTE_MAP.close();
				dos_TTE_MAP = null;
			}
		}
		catch (IOException ioe)
		{
			exitError("Exception while indexing terms:\n" + InsightUtilities.getStackTrace(ioe));
		}

		// In bulk mode the term files must be loaded by the operator before filtering, because
		// filterTerms reads ITTERMS from the database.
		if (doFileLoad)
		{
			debugOut("Time spent in term indexing phase before file load: " + formatTimeString((int)((System.currentTimeMillis()-termIndexingStartTime)/1000)));

			debugOut("");
			debugOut("*** NOTE: Term filtering will start once the files have been uploaded", 1);
			debugOut("");

			generateLoadControlFiles(uniqueCollectionID, null, null, loadFilename_TERMS, loadFilename_TTE_MAP);

			//Ask user to upload terms and termtoentitymap tables
			if(!loadedFiles(loadFilename_TERMS, loadFilename_TTE_MAP))
			{
				exitError("Could not upload files.");
			}
		}
		else
		{
			debugOut("Time spent in term indexing phase before filtering terms: " + formatTimeString((int)((System.currentTimeMillis()-termIndexingStartTime)/1000)));
		}

		if(!indexCancelled)
		{
			debugOut("Term indexing: telling SqlBatchController to execute any remaining commands.");

			try
			{
				// Queued term inserts are flushed before filtering so ITTERMS and
				// ITTERMTOENTITYMAP are complete when filterTerms queries and updates them.
				sqlBatchController.executeRemainingCommands();
			}
			catch (Exception ex)
			{
				exitError("Term indexing: Exception executing remaining SQL commands: " + InsightUtilities.getStackTrace(ex));
				return;
			}

			long startTime = System.currentTimeMillis();
			filterTerms(uniqueCollectionID);
			debugOut("Time spent filtering terms: " + formatTimeString((int)((System.currentTimeMillis()-startTime)/1000)));

			//fill table of term to object mappings
			updateTermToObjectMappings(uniqueCollectionID);

			clearDebugOutStay();

			// Sql command execution time
			if (!doValueIndex)
			{
				debugOut("");
				debugOut("SQL command execution time: " + formatTimeString((int)(sqlBatchController.getExecTime()/1000)));
			}
		}

		if (progressListener != null)
		{
			progressListener.setTermIndexingFieldText("Completed");
		}
		debugOut("Time spent in term indexing phase including waits: "
				 + formatTimeString((int)((System.currentTimeMillis()-termIndexingStartTime)/1000)));
	}
// end doTermIndexing

	protected void filterTerms(Integer uniqueCollectionID)
	{
		long filterTermsStartTime = System.currentTimeMillis();

		clearDebugOutStay();
		debugOut("");
		debugOut("Filter terms.");

		if (progressListener != null)
			progressListener.setTermIndexingFieldText("Filtering Terms");

		try {
			boolean hasRecordsToPrint = false;
			MutableLong recordsRead = new MutableLong();
			MutableLong recordsWritten = new MutableLong();
			String TERMS_TABLE = "ITTERMS";

			SqlQueryGenerator qGen = getQueryGenerator();

			Debug.debugOutStay("  Querying values.\r", DEFAULT_DEBUG_LEVEL);

			qGen.addTable(TERMS_TABLE, null, "*");
			qGen.addOrderBy(TERMS_TABLE, "TermID");
			String query = qGen.getQuery();

			DatabaseConnector db = getDatabaseConnector();
			long recordCount = getRecordCount(db, query);

			TreeMap termsToIndex = new TreeMap();
			db.setQuery(query);
			db.runQuery();
			clearDebugOutStay();

			// while there are records to read
			while (db.more() && !indexCancelled)
			{
				String keyword;
				try
				{
					keyword = db.getFieldByName("Keyword");
				}
				catch (Exception e) {
					keyword = null;
				}

				if (keyword != null)
				{
					hasRecordsToPrint = true;
					keyword = keyword.trim();

					// compare keywords case-insensitively
					String key = keyword.toLowerCase();
					int termID = db.getIntegerField("TermID");
					TrinityTermToFilter t = (TrinityTermToFilter)termsToIndex.get(key);

					if (t == null)
					{
						// not here - add it
						termsToIndex.put(key, new TrinityTermToFilter(termID, keyword));
					}
					else
					{
						// already here - register dupe
						t.addDupeTermID(termID);
					}
				}

				updateTermReadProgress(recordsRead.addToValue(1), recordCount, maxTermID);

				db.next();
			}

			// close connection
			db.close();

			if (!hasRecordsToPrint)
			{
				clearDebugOutStay();
				debugOut("No terms found.");
			}

			long recordsToWrite = 0;
			int dupeCount = 0;

			Iterator it = termsToIndex.values().iterator();

			while (it.hasNext() && !indexCancelled)
			{
				int termDupeCount = ((TrinityTermToFilter)it.next()).getDupeTermIDCount();

				// If any duplicates were identified...
				if (termDupeCount > 0)
				{
					dupeCount += termDupeCount;

					// one step for remapping and one for the removal of duplicates.
					recordsToWrite = recordsToWrite + termDupeCount + termDupeCount;
				}
			}

			debugOut("Time spent in term filtering phase before executing update commands: " + formatTimeString((int)(((System.currentTimeMillis()-filterTermsStartTime))/1000)));

			debugOut("Filter terms: dupeCount     =" + dupeCount + "          ");
			debugOut("Filter terms: recordsToWrite=" + recordsToWrite + "          ");

			recordsWritten.setValue(0);
			clearDebugOutStay();

			try
			{
				long removeDupesStart = System.currentTimeMillis();
				String pendingDeleteTermIds = "";
				int deletedCount = 0;

				it = termsToIndex.values().iterator();

				while (it.hasNext() && !indexCancelled)
				{
					TrinityTermToFilter term = (TrinityTermToFilter)it.next();
					int termDupeCount = term.getDupeTermIDCount();

					if (termDupeCount > 0)
					{
						String dupesToRemove = "";

						Iterator dupes = term.getDupeTermIDs();

						while (dupes.hasNext() && !indexCancelled)
						{
							int dupeID = ((Integer)dupes.next()).intValue();

							if (dupesToRemove.length() > 0)
								dupesToRemove += ", ";

							dupesToRemove += dupeID;

							if (pendingDeleteTermIds.length() > 0)
								pendingDeleteTermIds += ", ";

							pendingDeleteTermIds += dupeID;

							deletedCount++;
						}

						// Entity mappings are moved to the surviving ID before the duplicate term
						// rows are deleted, so no mapping is left pointing at a deleted term.
						sqlBatchController.postSqlCommand("UPDATE " + "ITTERMTOENTITYMAP" + " SET"
								+ " TermID = " + term.getTermID()
								+ " WHERE TermID IN ("
								+ dupesToRemove + ")");

						updateTermWriteProgress(recordsWritten.addToValue(termDupeCount), recordsToWrite, maxTermID);

						// Deletes are grouped: once more than 10 duplicate IDs are pending, one
						// DELETE removes them all, so each batched DELETE covers at least 11 IDs.
						// Any remainder is deleted after the loop.
						if (deletedCount > 10)
						{
							sqlBatchController.postSqlCommand("DELETE FROM " + "ITTERMS" + " WHERE TermID IN ("
										+ pendingDeleteTermIds + ")");
							pendingDeleteTermIds = "";
							deletedCount = 0;
						}

						updateTermWriteProgress(recordsWritten.addToValue(termDupeCount), recordsToWrite, maxTermID);
					}
				}

				if (deletedCount > 0)
				{
					sqlBatchController.postSqlCommand("DELETE FROM "  + "ITTERMS" + " WHERE TermID IN ("
							   + pendingDeleteTermIds + ")");
				}

				debugOut("Time spent in term filtering phase of executing update commands: "
						 + formatTimeString((int)((System.currentTimeMillis()-removeDupesStart)/1000)));
			}
			catch (Exception ex)
			{
				exitError("Exception while filtering terms:\n" + InsightUtilities.getStackTrace(ex));
			}
		}
		catch (Exception ex)
		{
			exitError("Exception while filtering terms:\n" + InsightUtilities.getStackTrace(ex));
		}

		// Flushes the queued updates and deletes. A failure here is only logged, unlike the fatal
		// errors above.
		try
		{
			sqlBatchController.executeRemainingCommands();
		}
		catch (Exception ex)
		{
			debugOut("Filter terms: Exception caught while executing remaining SQL commands: " + InsightUtilities.getStackTrace(ex));
		}
	}
//end filterTerms


	protected void doEntityRelIndexing(Integer uniqueCollectionID)
	{
		DatabaseConnector db;
		String query;

		debugOut("");
		debugOut("Entity relationships.");
		debugOut("");

		db = getDatabaseConnector();

		for (int i=0; i < entityRelations.length; i++)
		{
			EntityRelationship r = entityRelations[i];

			debugOut("  Entity relationship # " + (i+1) +
					 ": " + r.getEntityType().getName() + " to " +
					 r.getRelEntityType().getName());

			if (!indexCancelled)
			{
				query = createEntityRelationshipQuery(uniqueCollectionID, r);
				debugOut("Adding " + getRecordCount(db, query) + " relationships to " + "ITENTITYTOENTITYMAP" + ".");

				// do query

				db.setQuery("INSERT INTO " + "ITENTITYTOENTITYMAP (EntityTypeID, EntityID, RelEntityTypeID, RelEntityID, UniqueCollectionID) " + query);
				debugOut("Relationship query:\n" + db.getQuery());
				db.runUpdateQuery();
			}
		}

		db.close();
	}
	//end doEntityRelIndexing()

	protected void doEntityFlattening(Integer uniqueCollectionID, boolean useImportTables)
	{
		debugOut("");
		debugOut("Entity flattening.");
		debugOut("");

		long startTime = System.currentTimeMillis();
		DatabaseConnector db = getDatabaseConnector();

		try
		{
			// OLD METHOD

			if (false)
			{
				List entities = new Vector();

				String vte_map_table = useImportTables ? "ITVALUETOENTITYMAP" : "DTVALUETOENTITYMAP";

				// create list of entities
				SqlQueryGenerator qGen = getQueryGenerator();
				qGen.setDistinctKeyword("DISTINCT");

				qGen.addTable(vte_map_table, new String[] {"EntityTypeID", "EntityID"});

				qGen.appendToWhere("(RelEntityTypeID = 0 OR RelEntityID = 0)");
				qGen.appendToWhere(vte_map_table + ".UniqueCollectionID = " + uniqueCollectionID);

				String query = qGen.getQuery();

				int recordCount = getRecordCount(db, query);
				db.setQuery(query);

				debugOut("Get entities query:\n" + db.getQuery());
				db.runQuery();
				clearDebugOutStay();

				while (db.more())
				{
					entities.add(new Entity(db.getIntegerField("EntityTypeID"), db.getLongField("EntityID")));
					updateProgress(System.currentTimeMillis() - startTime, entities.size(), recordCount, "Retrieving entities ("
							   + entities.size() + " rec) ", "");

					db.next();
				}

				db.close();
				clearDebugOutStay();

				// set all related entities
				for (int index = 0; index < entities.size(); index++)
				{
					updateProgress(System.currentTimeMillis() - startTime, index + 1, entities.size(), "Finding related entities ("
							   + (index + 1) + " entity) ", "");
					setRelatedEntities((Entity)entities.get(index), db, useImportTables);
				}

				for (int index = 0; index < entities.size(); index++)
				{
					updateProgress(System.currentTimeMillis() - startTime, index + 1, entities.size(), "Writing related entities ("
							   + (index + 1) + " entity) ", "");
					writeRelatedEntities(uniqueCollectionID, (Entity)entities.get(index));
				}
			}
			// NEW METHOD
			else
			{
				clearDebugOutStay();
				// Keyed by Entity in a TreeMap, so Entity must be comparable. Its keys are every
				// parent that appears in the entity-to-entity map.
				Map relatedEntityMap = new TreeMap();
				String e2e_map_table = useImportTables ? "ITENTITYTOENTITYMAP" : "DTENTITYTOENTITYMAP";
				String vte_map_table = useImportTables ? "ITVALUETOENTITYMAP" : "DTVALUETOENTITYMAP";

				SqlQueryGenerator qGen = getQueryGenerator();
				// The first pass joins each relationship to the related entity's own value
				// mappings, registering the child together with the ValueID, display order and
				// preferred flag of each value.
				qGen.addTable(e2e_map_table, "*");
				qGen.addTable(vte_map_table, new String[] {"ValueID", "Preferred", "DisplayOrder"});
				qGen.addJoin(e2e_map_table, new String[] {"RelEntityTypeID", "RelEntityID"}, vte_map_table, new String[] {"EntityTypeID", "EntityID"}, 0);
				qGen.appendToWhere(e2e_map_table + ".UniqueCollectionID = " + uniqueCollectionID);

				String query = qGen.getQuery();

				int recordCount = getRecordCount(db, query);
				db.setQuery(query);

				debugOut("Get entity mappings query:\n" + db.getQuery());
				db.runQuery();
				clearDebugOutStay();
				int iQty = 0;

				while (db.more())
				{
					registerEntityMapping(relatedEntityMap,
							  new Entity(db.getIntegerField("EntityTypeID"), db.getLongField("EntityID")),
							  new Entity(db.getIntegerField("RelEntityTypeID"), db.getLongField("RelEntityID")),
							  new EntityValueDetails(db.getLongField("ValueID"), db.getIntegerField("DisplayOrder"), db.getBooleanField("Preferred")));

					updateProgress(System.currentTimeMillis() - startTime, iQty + 1, recordCount, "Retrieving entity mapping ("
							   + (iQty + 1) + " rec) ", "");

					db.next();
					iQty++;
				} //while

				db.close();
				clearDebugOutStay();

				// where no values are associated
				qGen = getQueryGenerator();
				qGen.addTable(e2e_map_table, "*");
				qGen.appendToWhere(e2e_map_table + ".RelEntityTypeID NOT IN (" +
						   "SELECT EntityTypeID" +
						   " FROM " + vte_map_table + " WHERE " +
						   vte_map_table + ".EntityTypeID = " + e2e_map_table + ".RelEntityTypeID AND " +
						   vte_map_table + ".EntityID = " + e2e_map_table + ".RelEntityID)");

				qGen.appendToWhere(e2e_map_table + ".UniqueCollectionID = " + uniqueCollectionID);

				query = qGen.getQuery();
				recordCount = getRecordCount(db, query);

				db.setQuery(query);

				debugOut("Get entity mappings w\\out values query:\n" + db.getQuery());
				db.runQuery();
				clearDebugOutStay();
				iQty = 0;

				while (db.more())
				{
					registerEntityMapping(relatedEntityMap,
							  new Entity(db.getIntegerField("EntityTypeID"), db.getLongField("EntityID")),
							  new Entity(db.getIntegerField("RelEntityTypeID"), db.getLongField("RelEntityID")),
							  null);

					updateProgress(System.currentTimeMillis() - startTime, iQty + 1, recordCount, "Retrieving entity mapping ("
									   + (iQty + 1) + " rec) ", "");

					db.next();
					iQty++;
				} //while

				db.close();
				clearDebugOutStay();

				// write entity value data
				List relatedEntities = null;
				SqlQueryGenerator qGenUtil = getQueryGeneratorUtil();
				Iterator entities = relatedEntityMap.keySet().iterator();
				int entityIndex = 0;

				while (entities.hasNext())
				{
					Entity entity = (Entity)entities.next();

					updateProgress(System.currentTimeMillis() - startTime, entityIndex, relatedEntityMap.size(), "Copying related entities ("
							   + (entityIndex + 1) + " entity) ", "");
					setRelatedEntities(relatedEntityMap, entity);

					// relatedEntities is null and onlyAddSql is false, so every generated INSERT
					// goes straight to the shared batch controller.
					getRelatedEntitySqlCommands(uniqueCollectionID, entity, relatedEntities, false, sqlBatchController, qGenUtil);

					entityIndex++;
				}

				clearDebugOutStay();
			}

			// Flushes the flattening inserts so the object mapping step, which reads
			// ITVALUETOENTITYMAP on another connection, sees them.
			sqlBatchController.executeRemainingCommands();
		}
		catch (Exception ex)
		{
			exitError("Exception in doEntityFlattening():\n" + InsightUtilities.getStackTrace(ex));
		}

		db.close();

		clearDebugOutStay();
	}

	protected void updateValueToObjectMappings(Integer uniqueCollectionID)
	{
		clearDebugOutStay();
		debugOut("");
		debugOut("Updating ITVALUETOOBJECT with Object entity data.");
		debugOut("Using entity type ID " + objEntityTypeID + " for Object.");
		debugOut("");

		DatabaseConnector db = getDatabaseConnector();
		// Copies the distinct mappings of the preferred object entity type into ITVALUETOOBJECT.
		// Grouping is text in the entity map and is cast to an integer here.
		db.setQuery("INSERT INTO " + "ITVALUETOOBJECT (UniqueCollectionID, ValueID, ObjectID, Grouping, DisplayOrder, Preferred)"
					+ " SELECT DISTINCT UniqueCollectionID, ValueID, EntityID AS ObjectID, CAST(GROUPING AS INTEGER), "
					+ "DisplayOrder, Preferred"
					+ " FROM " + "ITVALUETOENTITYMAP"
					+ " WHERE EntityTypeID = " + objEntityTypeID);

		debugOut("Update ITVALUETOOBJECT command:\n" + db.getQuery());

		try
		{
			db.runUpdateQuerySafe();
		}
		catch (JdbcConnectorError e)
		{
			// If the database rejects the CAST, the same copy is retried with the grouping column
			// as it is, relying on the database to convert it on insert.
			debugOut("CAST is not supported.  Trying the query without CAST");
			db.setQuery("INSERT INTO " + "ITVALUETOOBJECT (UniqueCollectionID, ValueID, ObjectID, Grouping, DisplayOrder, Preferred)"
					+ " SELECT DISTINCT UniqueCollectionID, ValueID, EntityID AS ObjectID, GROUPING, "
					+ "DisplayOrder, Preferred"
					+ " FROM " + "ITVALUETOENTITYMAP"
					+ " WHERE EntityTypeID = " + objEntityTypeID);

			debugOut("Update ITVALUETOOBJECT command:\n" + db.getQuery());
			db.runUpdateQuery();
		}

		db.close();
	}

	protected void updateTermToObjectMappings(Integer uniqueCollectionID)
	{
		clearDebugOutStay();
		debugOut("");
		debugOut("Updating ITTERMOBJECTMAP with Object entity data.");
		debugOut("Using entity type ID " + objEntityTypeID + " for Object.");
		debugOut("");

		DatabaseConnector db = getDatabaseConnector();
		// Term mappings of the object entity type are copied the same way. Grouping is already
		// numeric in ITTERMTOENTITYMAP, so no cast is needed.
		db.setQuery("INSERT INTO "  + "ITTERMOBJECTMAP (UniqueCollectionID, TermID, ObjectID, FieldID, Grouping) "
					+ "SELECT DISTINCT UniqueCollectionID, TermID, EntityID AS ObjectID, FieldID, Grouping "
					+ "FROM " + "ITTERMTOENTITYMAP"
					+ " WHERE EntityTypeID = " + objEntityTypeID);

		debugOut("Update ITTERMOBJECTMAP command:\n" + db.getQuery());
		db.runUpdateQuery();
		db.close();
	}

	/**
	 * Fills IRENTITYMEDIAMAP from IROBJECTIMAGEMAP only when it has no rows, tagging every row
	 * with the object entity type. Any failure, including an Error from the connector, is logged
	 * and the run continues.
	 */
	protected void updateTableEntityToMediaMap()
	{
		clearDebugOutStay();
		DatabaseConnector db = getDatabaseConnector();

		try
		{
			debugOut("");
			debugOut("Auto-fill IRENTITYMEDIAMAP.");
			int iQty = 0;

			// get count of EntityMediaMap records
			db.setQuery("SELECT COUNT(*) AS EntityMediaMapCount FROM " + "IRENTITYMEDIAMAP");
			db.runQuerySafe();

			if (db.more())
				iQty = db.getIntegerField("EntityMediaMapCount");

			db.close();

			if (iQty > 0)
			{
				debugOut("\tIRENTITYMEDIAMAP already populated.");
			}
			else
			{
				debugOut("\tCopy IROBJECTIMAGEMAP -> IRENTITYMEDIAMAP");
				db.setQuery("INSERT INTO " + "IRENTITYMEDIAMAP (EntityTypeID, EntityID, MediaID)" +
							" SELECT DISTINCT " + objEntityTypeID + " AS EntityTypeID" +
							", ObjectID AS EntityID" +
							", ImageID AS MediaID" +
							" FROM " + "IROBJECTIMAGEMAP");

				db.runUpdateQuerySafe();
				db.close();
			}
		}
		catch(Exception ex)
		{
			debugOut("Exception in updateTableEntityToMediaMap():\n" + InsightUtilities.getStackTrace(ex));
		}
		catch(Error er)
		{
			debugOut("Error in updateTableEntityToMediaMap():\n" + InsightUtilities.getStackTrace(er));
		}

		db.close();
	}

	/**
	 * Builds the entity's related tree from the DT entity map using a connector of its own.
	 */
	protected void setRelatedEntities(Entity entity)
	{
		if (entity != null)
		{
			DatabaseConnector db = getDatabaseConnector();

			setRelatedEntities(entity, db, false);

			db.close();
		}
	}


	/**
	 * Issues one query per entity and then recurses into each related entity found. The tree is
	 * filled depth-first from the chosen entity map table.
	 */
	protected void setRelatedEntities(Entity entity, DatabaseConnector db, boolean useImportTable)
	{
		if (entity != null && db != null)
		{
			String table = useImportTable ? "ITENTITYTOENTITYMAP" : "DTENTITYTOENTITYMAP";

			SqlQueryGenerator qGen = getQueryGenerator();
			qGen.addTable(table, "*");
			qGen.appendToWhere("EntityTypeID = " + entity.getEntityTypeID() + " AND EntityID = " + entity.getEntityID());
			db.setQuery(qGen.getQuery());
			db.runQuery();

			try
			{
				while (db.more())
				{
					entity.addRelatedEntity(new Entity(db.getIntegerField("RelEntityTypeID"), db.getLongField("RelEntityID")));
					db.next();
				}
			}
			catch (Exception ex)
			{
				debugOut("Exception in setRelatedEntities():\n" + InsightUtilities.getStackTrace(ex));
			}

			db.close();

			List relatedEntities = entity.getRelatedEntities();

			for (int i=0; relatedEntities != null && i < relatedEntities.size(); i++)
			{
				setRelatedEntities((Entity)relatedEntities.get(i), db, useImportTable);
			}
		}
	}

	/**
	 * Posts one INSERT for each related value in the entity's tree to the shared batch controller.
	 * Nothing is written for entities without related entities or after cancellation.
	 */
	protected void writeRelatedEntities(Integer uniqueCollectionID, Entity entity)
	{
		if (!indexCancelled)
		{
			if (entity != null && entity.getRelatedEntities() != null)
			{
				Vector sqlCommands = new Vector();
				SqlQueryGenerator qGen = getQueryGeneratorUtil();

				getRelatedEntitySqlCommands(uniqueCollectionID, entity, sqlCommands, false, sqlBatchController, qGen);
			}
		}
	}

	/**
	 * Emits the value under the next value ID, with a header row first if requested. Numeric
	 * fields, type 2, fill ValueNumber and leave ValueText empty; every other type does the
	 * reverse. This matches the control file's column order.
	 */
	protected void writeValueToFile(Integer uniqueCollectionID, TrinityValueToIndex value, EntityField field, MutableLong valuesWritten,
									long totalValuesToWrite, int percentStart, int percentPerField, boolean writeMapHeader)
		throws IOException
	{
		if (!indexCancelled)
		{
			maxValueID++;

			String valueID = maxValueID + "";

			if (writeMapHeader)
			{
				StringWriter valuesHeaderRecord = new StringWriter();
				CSVLogger.writeFirstRecord(valuesHeaderRecord, "UniqueCollectionID");
				CSVLogger.write(valuesHeaderRecord, "ValueID");
				CSVLogger.write(valuesHeaderRecord, "FieldID");
				CSVLogger.write(valuesHeaderRecord, "Enabled");
				CSVLogger.write(valuesHeaderRecord, "ValueNumber");
				CSVLogger.write(valuesHeaderRecord, "ValueText");
				CSVLogger.writeEndOfRecord(valuesHeaderRecord, DEFAULT_LOADFILE_ENDOFRECORD);
				dos_VALUES.writeBytes(valuesHeaderRecord.toString());

			}

			StringWriter valuesRecord = new StringWriter();
			CSVLogger.writeFirstRecord(valuesRecord, uniqueCollectionID);
			CSVLogger.write(valuesRecord, valueID);
			CSVLogger.write(valuesRecord, field.getFieldID() + "");
			CSVLogger.write(valuesRecord, value.isEnabled() ? "1" : "0");

			// field type 2 is numeric
			if (field.getTrinityField().fieldType == 2)
			{
				CSVLogger.write(valuesRecord, value.getValue());
				CSVLogger.write(valuesRecord, null);
			}
			else
			{
				CSVLogger.write(valuesRecord, null);
				CSVLogger.write(valuesRecord, value.getValue());
			}

			CSVLogger.writeEndOfRecord(valuesRecord, DEFAULT_LOADFILE_ENDOFRECORD);
			dos_VALUES.writeBytes(valuesRecord.toString());

			updateValueWriteProgress(valuesWritten.getValue(), totalValuesToWrite, percentStart, percentPerField, 1,  maxValueID, maxTermID);

			if (writeMapHeader)
			{
				StringWriter mapHeaderRecord = new StringWriter();
				CSVLogger.writeFirstRecord(mapHeaderRecord, "UniqueCollectionID");
				CSVLogger.write(mapHeaderRecord, "ValueID");
				CSVLogger.write(mapHeaderRecord, "EntityTypeID");
				CSVLogger.write(mapHeaderRecord, "EntityID");
				CSVLogger.write(mapHeaderRecord, "RelEntityTypeID");
				CSVLogger.write(mapHeaderRecord, "RelEntityID");
				CSVLogger.write(mapHeaderRecord, "ParentEntityTypeID");
				CSVLogger.write(mapHeaderRecord, "ParentEntityID");
				CSVLogger.write(mapHeaderRecord, "DisplayOrder");
				CSVLogger.write(mapHeaderRecord, "Preferred");
				CSVLogger.write(mapHeaderRecord, "Grouping");
				CSVLogger.writeEndOfRecord(mapHeaderRecord, DEFAULT_LOADFILE_ENDOFRECORD);
				dos_VTE_MAP.writeBytes(mapHeaderRecord.toString());
			}

			// Only consecutive entries for the same object are collapsed, keeping the first
			// entry's preferred flag and grouping. The counter still advances for every entry so
			// progress reaches the precomputed total.
			long lastEntityID = -1;
			Iterator idIt = value.getObjectIDs();
			TrinityValueObjectToMap idData;
			while (idIt.hasNext() && !indexCancelled)
			{
				idData = (TrinityValueObjectToMap)idIt.next();

				// only write the mapping if the entity differs from the last one written
				if (lastEntityID != idData.getObjectID())
				{
					lastEntityID = idData.getObjectID();

					StringWriter valuesToEntityMapRecord = new StringWriter();
					CSVLogger.writeFirstRecord(valuesToEntityMapRecord, uniqueCollectionID);
					CSVLogger.write(valuesToEntityMapRecord, valueID);
					CSVLogger.write(valuesToEntityMapRecord, field.getEntityType().getEntityTypeID() + "");
					CSVLogger.write(valuesToEntityMapRecord, idData.getObjectID() + "");
					// The related, parent and display-order columns are all "0" for a direct
					// mapping. Flattened rows from getRelatedEntitySqlCommands fill them in, which
					// is how the two kinds are told apart.
					CSVLogger.write(valuesToEntityMapRecord, "0");
					CSVLogger.write(valuesToEntityMapRecord, "0");
					CSVLogger.write(valuesToEntityMapRecord, "0");
					CSVLogger.write(valuesToEntityMapRecord, "0");
					CSVLogger.write(valuesToEntityMapRecord, "0");
					CSVLogger.write(valuesToEntityMapRecord, idData.isPreferred() ? "1" : "0");
					CSVLogger.write(valuesToEntityMapRecord, idData.getGrouping());
					CSVLogger.writeEndOfRecord(valuesToEntityMapRecord, DEFAULT_LOADFILE_ENDOFRECORD);

					dos_VTE_MAP.writeBytes(valuesToEntityMapRecord.toString());
				}

				// update progress
				updateValueWriteProgress(valuesWritten.addToValue(1), totalValuesToWrite, percentStart, percentPerField, 1,  maxValueID, maxTermID);
			}
		}
	}

	/**
	 * The SQL counterpart of writeValueToFile. Only one of ValueNumber and ValueText is named in
	 * the INSERT, so the other is left to the table's default.
	 */
	protected void writeValue(Integer uniqueCollectionID, TrinityValueToIndex value, EntityField field, MutableLong valuesWritten,
							  long totalValuesToWrite, int percentStart, int percentPerField)
	{
		if (!indexCancelled)
		{
			maxValueID++;

			String valueID = maxValueID + "";
			StringBuffer fields = new StringBuffer();
			StringBuffer values = new StringBuffer();
			SqlQueryGenerator qGen = getQueryGeneratorUtil();

			// write value (field type 2 is numeric, 1 is string)
			qGen.appendFieldAndValue(fields, "UniqueCollectionID", 2, values, uniqueCollectionID.toString());
			qGen.appendFieldAndValue(fields, "ValueID", 2, values, valueID);
			qGen.appendFieldAndValue(fields, "FieldID", 2, values, (field.getFieldID() + ""));
			qGen.appendFieldAndValue(fields, "Enabled", 2, values, (value.isEnabled() ? "1" : "0"));

			if (field.getTrinityField().fieldType == 2)
			{
				qGen.appendFieldAndValue(fields, "ValueNumber", 2, values, value.getValue());
			}
			else
			{
				qGen.appendFieldAndValue(fields, "ValueText", 1, values, value.getValue());
			}

			sqlBatchController.postSqlCommand("INSERT INTO " + "ITVALUES" + " (" + fields.toString() + ")"
											  + " VALUES (" + values.toString() + ")");

			updateValueWriteProgress(valuesWritten.getValue(), totalValuesToWrite, percentStart, percentPerField, 1,  maxValueID, maxTermID);

			// write value-to-entity mappings
			long lastEntityID = -1;
			Iterator idIt = value.getObjectIDs();
			TrinityValueObjectToMap idData;

			while (idIt.hasNext() && !indexCancelled)
			{
				idData = (TrinityValueObjectToMap)idIt.next();

				if (lastEntityID != idData.getObjectID())
				{
					lastEntityID = idData.getObjectID();

					StringBuffer fields2 = new StringBuffer();
					StringBuffer values2 = new StringBuffer();

					qGen.appendFieldAndValue(fields2, "UniqueCollectionID", 2, values2,
							uniqueCollectionID.toString());
					qGen.appendFieldAndValue(fields2, "ValueID", 2, values2, valueID);
					qGen.appendFieldAndValue(fields2, "EntityTypeID", 2, values2, field.getEntityType().getEntityTypeID() + "");
					qGen.appendFieldAndValue(fields2, "EntityID", 2, values2, idData.getObjectID() + "");
					qGen.appendFieldAndValue(fields2, "RelEntityTypeID", 2, values2, "0");
					qGen.appendFieldAndValue(fields2, "RelEntityID", 2, values2, "0");
					qGen.appendFieldAndValue(fields2, "ParentEntityTypeID", 2, values2, "0");
					qGen.appendFieldAndValue(fields2, "ParentEntityID", 2, values2, "0");
					qGen.appendFieldAndValue(fields2, "DisplayOrder", 2, values2, "0");
					qGen.appendFieldAndValue(fields2, "Preferred", 2, values2, (idData.isPreferred() ? "1" : "0"));
					qGen.appendFieldAndValue(fields2, "Grouping", 1, values2, idData.getGrouping());

					sqlBatchController.postSqlCommand("INSERT INTO " + "ITVALUETOENTITYMAP"
													  + " (" + fields2.toString() + ")" + " VALUES (" + values2.toString() + ")");
				}

				updateValueWriteProgress(valuesWritten.addToValue(1), totalValuesToWrite, percentStart, percentPerField, 1,  maxValueID, maxTermID);
			}
		}
	}

	/**
	 * Unlike writeValueToFile, this does not check for cancellation before taking the next term
	 * ID. The term's entities arrive as vectors, and every entry is written, without collapsing
	 * repeats.
	 */
	protected void writeTermToFile(Integer uniqueCollectionID, TrinityTermToIndex term, MutableLong termsWritten,
								   long totalTermsToWrite, boolean writeMapHeader)
		throws IOException
	{
		maxTermID++;

		String termID = maxTermID + "";

		if (writeMapHeader)
		{
			StringWriter termsHeaderRecord = new StringWriter();
			CSVLogger.writeFirstRecord(termsHeaderRecord, "TermID");
			CSVLogger.write(termsHeaderRecord, "Keyword");
			CSVLogger.writeEndOfRecord(termsHeaderRecord, DEFAULT_LOADFILE_ENDOFRECORD);
			dos_TERMS.writeBytes(termsHeaderRecord.toString());
		}

		StringWriter termRecord = new StringWriter();
		CSVLogger.writeFirstRecord(termRecord, termID);
		CSVLogger.write(termRecord, term.getTerm());
		CSVLogger.writeEndOfRecord(termRecord, DEFAULT_LOADFILE_ENDOFRECORD);
		dos_TERMS.writeBytes(termRecord.toString());

		updateTermWriteProgress(termsWritten.getValue(), totalTermsToWrite, maxTermID);

		if (writeMapHeader)
		{
			StringWriter termMapHeaderRecord = new StringWriter();
			CSVLogger.writeFirstRecord(termMapHeaderRecord, "UniqueCollectionID");
			CSVLogger.write(termMapHeaderRecord, "TermID");
			CSVLogger.write(termMapHeaderRecord, "EntityTypeID");
			CSVLogger.write(termMapHeaderRecord, "EntityID");
			CSVLogger.write(termMapHeaderRecord, "FieldID");
			CSVLogger.write(termMapHeaderRecord, "Grouping");
			CSVLogger.writeEndOfRecord(termMapHeaderRecord, DEFAULT_LOADFILE_ENDOFRECORD);
			dos_TTE_MAP.writeBytes(termMapHeaderRecord.toString());
		}

		Iterator idIt = term.getEntityIDs();
		TrinityTermObjectToMap curEntity = null;
		Vector dupesToQueue = null;

		while (idIt.hasNext() && !indexCancelled)
		{
			dupesToQueue = (Vector)idIt.next();

			for (int g=0; g < dupesToQueue.size(); g++)
			{
				if (indexCancelled)
					break;

				curEntity = (TrinityTermObjectToMap)dupesToQueue.get(g);

				// write term-to-entity map record

				StringWriter termToEntityMapRecord = new StringWriter();
				CSVLogger.writeFirstRecord(termToEntityMapRecord, uniqueCollectionID);
				CSVLogger.write(termToEntityMapRecord, termID);
				CSVLogger.write(termToEntityMapRecord, curEntity.getEntityTypeID() + "");
				CSVLogger.write(termToEntityMapRecord, curEntity.getEntityID() + "");
				CSVLogger.write(termToEntityMapRecord, curEntity.getFieldID() + "");
				CSVLogger.write(termToEntityMapRecord, curEntity.getGrouping());
				CSVLogger.writeEndOfRecord(termToEntityMapRecord, DEFAULT_LOADFILE_ENDOFRECORD);

				dos_TTE_MAP.writeBytes(termToEntityMapRecord.toString());

				updateTermWriteProgress(termsWritten.addToValue(1), totalTermsToWrite, maxTermID);
			}
		}
	}

	/**
	 * The SQL counterpart of writeTermToFile. Grouping is sent as a numeric value (type 2), so it
	 * must hold a number such as "0".
	 */
	protected void writeTerm(Integer uniqueCollectionID, TrinityTermToIndex term, MutableLong termsWritten, long totalTermsToWrite)
	{
		maxTermID++;

		String termID = maxTermID + "";
		StringBuffer fields = new StringBuffer();
		StringBuffer values = new StringBuffer();
		SqlQueryGenerator qGen = getQueryGeneratorUtil();

		// write term (field type 2 is numeric, 1 is string)
		qGen.appendFieldAndValue(fields, "TermID", 2, values, termID);
		qGen.appendFieldAndValue(fields, "Keyword", 1, values, term.getTerm());
		sqlBatchController.postSqlCommand("INSERT INTO " + "ITTERMS" + " (" + fields.toString() + ")"
										  + " VALUES (" + values.toString() + ")");

		updateTermWriteProgress(termsWritten.getValue(), totalTermsToWrite, maxTermID);

		Iterator idIt = term.getEntityIDs();
		TrinityTermObjectToMap curEntity = null;
		Vector dupesToQueue = null;

		while (idIt.hasNext() && !indexCancelled)
		{
			dupesToQueue = (Vector)idIt.next();

			for (int g=0; g < dupesToQueue.size(); g++)
			{
				if (indexCancelled)
					break;

				curEntity = (TrinityTermObjectToMap)dupesToQueue.get(g);

				// write term-to-entity map record

				StringBuffer fields2 = new StringBuffer();
				StringBuffer values2 = new StringBuffer();

				qGen.appendFieldAndValue(fields2, "UniqueCollectionID", 2, values2, uniqueCollectionID.toString());
				qGen.appendFieldAndValue(fields2, "TermID", 2, values2, termID);
				qGen.appendFieldAndValue(fields2, "EntityTypeID", 2, values2, curEntity.getEntityTypeID() + "");
				qGen.appendFieldAndValue(fields2, "EntityID", 2, values2, curEntity.getEntityID() + "");
				qGen.appendFieldAndValue(fields2, "FieldID", 2, values2, curEntity.getFieldID() + "");
				qGen.appendFieldAndValue(fields2, "Grouping", 2, values2, curEntity.getGrouping());
				sqlBatchController.postSqlCommand("INSERT INTO " + "ITTERMTOENTITYMAP" + " (" + fields2.toString() + ")"
												  + " VALUES (" + values2.toString() + ")");
				updateTermWriteProgress(termsWritten.addToValue(1), totalTermsToWrite, maxTermID);
			}
		}
	}

	/**
	 * Updates the display only on every 20th record. Time estimates are refreshed at most every 2
	 * seconds. For example, with percentStart 40, percentPerField 20 and 50% done, overall
	 * progress is 40 + 20 * 50 / 100 = 50, and 60 s elapsed gives 60 * 100 / 50 - 60 = 60 s
	 * remaining.
	 */
	protected void updateValueReadProgress(long recordsRead, long totalRecords, int percentStart, int percentPerField,
										   int stepCount, long valueCount, long termCount)
	{
		if (recordsRead % 20 == 0)
		{
			long elapsedMs = System.currentTimeMillis() - startTime;
			int elapsedSecs = (int)(elapsedMs / 1000);
			int percentDone = (int)(recordsRead * 100 / (totalRecords > 0 ? totalRecords : 1));
			int overallPercent = percentStart + percentPerField * stepCount * percentDone / 100;

			if (elapsedMs > lastTime + 2000)
			{
				int remainingSecs = 0;

				// No remaining-time estimate is made during the first 5 seconds, and the value
				// stays 0.
				if (elapsedSecs > 5)
					remainingSecs = (int)(elapsedSecs * 100.0 / (percentStart + percentPerField * stepCount * percentDone / 100.0)) - elapsedSecs;

				elapsedTime = elapsedTime(elapsedMs);
				remainingTime = formatTimeString(remainingSecs);
				lastTime = elapsedMs;
			}

			Debug.debugOutStay("  Reading/indexing values " + recordsRead + "val (" + percentDone + "%, " + overallPercent + "%)/" + valueCount + "fv/"
					+ elapsedTime + "e/" + remainingTime + "r\r", DEFAULT_DEBUG_LEVEL);

			if (progressListener != null)
				progressListener.setValuePb1Value(percentDone);
		}
	}

	/**
	 * Same throttling and estimate as the read variant, but it reports records written against the
	 * precomputed total and drives the second value progress bar.
	 */
	protected void updateValueWriteProgress(long recordsWritten, long totalRecords, int percentStart, int percentPerField,
											int stepCount, long valueCount, long termCount)
	{
		if (recordsWritten % 20 == 0)
		{
			long elapsedMs = System.currentTimeMillis() - startTime;
			int elapsedSecs = (int)(elapsedMs / 1000);
			int percentDone = (int)(recordsWritten * 100 / (totalRecords > 0 ? totalRecords : 1));
			int overallPercent = percentStart + percentPerField * stepCount * percentDone / 100;

			if (elapsedMs > lastTime + 2000)
			{
				int remainingSecs = 0;

				if (elapsedSecs > 5)
					remainingSecs = (int)(elapsedSecs * 100.0 / (percentStart + percentPerField * stepCount * percentDone / 100.0)) - elapsedSecs;

				elapsedTime = elapsedTime(elapsedMs);
				remainingTime = formatTimeString(remainingSecs);
				lastTime = elapsedMs;
			}

			Debug.debugOutStay("  Writing values " + recordsWritten + "rec/" + totalRecords + "recs(" + percentDone + "%, " + overallPercent + "%)/" + valueCount + "fv/"
					+ elapsedTime + "e/" + remainingTime + "r\r", DEFAULT_DEBUG_LEVEL);

			if (progressListener != null)
				progressListener.setValuePb2Value(percentDone);
		}
	}

	/**
	 * Uses the plain percentage of this phase, with integer arithmetic and a divisor of at least
	 * 1. For example, 30 s elapsed at 20% gives 30 * 100 / 20 - 30 = 120 s remaining. The listener
	 * receives percentDone + 1.
	 */
	protected void updateTermReadProgress(long recordsRead, long totalRecords, long termCount)
	{
		if (recordsRead % 20 == 0)
		{
			long elapsedMs = System.currentTimeMillis() - startTime;
			int elapsedSecs = (int)(elapsedMs / 1000);
			int percentDone = (int)(recordsRead * 100 / (totalRecords > 0 ? totalRecords : 1));

			if (elapsedMs > lastTime + 2000)
			{
				int remainingSecs = 0;

				if (elapsedSecs > 5)
					remainingSecs = (elapsedSecs * 100 / (percentDone > 0 ? percentDone : 1)) - elapsedSecs;

				elapsedTime = elapsedTime(elapsedMs);
				remainingTime = formatTimeString(remainingSecs);
				lastTime = elapsedMs;
			}

			Debug.debugOutStay("  Reading/indexing terms " + recordsRead + "val (" + percentDone + "%)/" + termCount + "t/" + elapsedTime + "e/"
					+ remainingTime + "r\r", DEFAULT_DEBUG_LEVEL);

			if (progressListener != null)
				progressListener.setTermPb1Value(percentDone + 1);
		}
	}

	protected void updateTermWriteProgress(long recordsWritten, long totalRecords, long termCount)
	{
		if (recordsWritten % 20 == 0)
		{
			long elapsedMs = System.currentTimeMillis() - startTime;
			int elapsedSecs = (int)(elapsedMs / 1000);
			int percentDone = (int)(recordsWritten * 100 / (totalRecords > 0 ? totalRecords : 1));

			if (elapsedMs > lastTime + 2000)
			{
				int remainingSecs = 0;

				if (elapsedSecs > 5)
					remainingSecs = (elapsedSecs * 100 / (percentDone > 0 ? percentDone : 1)) - elapsedSecs;

				elapsedTime = elapsedTime(elapsedMs);
				remainingTime = formatTimeString(remainingSecs);
				lastTime = elapsedMs;
			}

			Debug.debugOutStay("  Writing terms " + recordsWritten + "rec/" + totalRecords + "recs(" + percentDone + "%)/" + termCount + "t/" + elapsedTime
					+ "e/" + remainingTime + "r\r", DEFAULT_DEBUG_LEVEL);

			if (progressListener != null)
				progressListener.setTermPb2Value(percentDone + 1);
		}
	}

	/**
	 * Replaces the collection's DT rows with the IT rows after confirmation. A "no" goes to
	 * exitError, which either exits or cancels, and the copy is then skipped.
	 */
	protected void commitIndexingChanges(Integer uniqueCollectionID)
	{
		debugOut("");
		debugOut("Clearing old destination tables.");
		debugOut("");

		if (canClearDestinationTables())
		{
			if (progressListener != null && (doTermIndex || doValueIndex))
				progressListener.setDestinationTablesStatusText("Deleting Tables");

			if (doTermIndex)
			{
				// Both term maps are cleared first so the DTTERMS delete can remove only terms no
				// longer referenced by any object map row. DTTERMS is not limited to this
				// collection, so terms still used by other collections stay.
				clearTable(uniqueCollectionID, "DTTERMTOENTITYMAP");
				clearTable(uniqueCollectionID, "DTTERMOBJECTMAP");
				clearTable(null, "DTTERMS", "TermID NOT IN (SELECT TermID FROM DTTERMOBJECTMAP)");
			}

			if (doValueIndex)
			{
				clearTable(uniqueCollectionID, "DTVALUETOENTITYMAP");
				clearTable(uniqueCollectionID, "DTVALUETOOBJECT");
				clearTable(uniqueCollectionID, "DTVALUES");
				clearTable(uniqueCollectionID, "DTENTITYTOENTITYMAP");
				clearTable(uniqueCollectionID, "ISCOLLECTIONENTITYMAP");
			}
		}
		else
		{
			exitError("Aborting indexing.");
		}

		if (!indexCancelled)
		{
			DatabaseConnector db = getDatabaseConnector();
			db.setQuery("DELETE FROM IDTEMPOLD");
			db.runUpdateQuery();
			db.setQuery("DELETE FROM IDTEMPNEW");
			db.runUpdateQuery();
			db.close();

			debugOut("");
			debugOut("Copying from temporary tables to destination tables.");
			debugOut("");

			// Three copy steps for terms and four for values, matching the number of
			// setDestinationPb1Value calls below. The ISCOLLECTIONENTITYMAP rebuild does not
			// advance the bar.
			if (progressListener != null && (doTermIndex || doValueIndex))
			{
				int stepCount = 0;

				if (doTermIndex)
					stepCount += 3;

				if (doValueIndex)
					stepCount += 4;

				progressListener.setDestinationPb1Maximum(stepCount);
				progressListener.setDestinationTablesStatusText("Copying Values into Tables");
			}

			int step = 1;
			DatabaseConnector copyDb = getDatabaseConnector();

			if (doTermIndex)
			{
				// Maps are copied with DISTINCT, collapsing identical rows such as the same term,
				// entity and grouping produced twice.
				copyDb.setQuery("INSERT INTO DTTERMTOENTITYMAP SELECT Distinct * FROM ITTERMTOENTITYMAP");
				debugOut("  ITTERMTOENTITYMAP -> DTTERMTOENTITYMAP.");
				copyDb.runUpdateQuerySafe();
				copyDb.close();

				if (progressListener != null)
					progressListener.setDestinationPb1Value(step++);

				copyDb.setQuery("INSERT INTO DTTERMOBJECTMAP SELECT Distinct * FROM ITTERMOBJECTMAP");
				debugOut("  ITTERMOBJECTMAP -> DTTERMOBJECTMAP.");
				copyDb.runUpdateQuerySafe();
				copyDb.close();

				if (progressListener != null)
					progressListener.setDestinationPb1Value(step++);

				copyDb.setQuery("INSERT INTO DTTERMS SELECT * FROM ITTERMS");
				debugOut("  ITTERMS -> DTTERMS.");
				copyDb.runUpdateQuerySafe();
				copyDb.close();

				if (progressListener != null)
					progressListener.setDestinationPb1Value(step++);
			}

			if (doValueIndex)
			{
				copyDb.setQuery("INSERT INTO DTVALUETOENTITYMAP SELECT Distinct * FROM ITVALUETOENTITYMAP");
				debugOut("  ITVALUETOENTITYMAP -> DTVALUETOENTITYMAP.");
				copyDb.runUpdateQuerySafe();
				copyDb.close();

				if (progressListener != null)
					progressListener.setDestinationPb1Value(step++);

				copyDb.setQuery("INSERT INTO DTVALUETOOBJECT SELECT Distinct * FROM ITVALUETOOBJECT");
				debugOut("  ITVALUETOOBJECT -> DTVALUETOOBJECT.");
				copyDb.runUpdateQuerySafe();
				copyDb.close();

				if (progressListener != null)
					progressListener.setDestinationPb1Value(step++);

				copyDb.setQuery("INSERT INTO DTVALUES SELECT * FROM ITVALUES");
				debugOut("  ITVALUES -> DTVALUES.");
				copyDb.runUpdateQuerySafe();
				copyDb.close();

				if (progressListener != null)
					progressListener.setDestinationPb1Value(step++);

				copyDb.setQuery("INSERT INTO DTENTITYTOENTITYMAP SELECT Distinct * FROM ITENTITYTOENTITYMAP");
				debugOut("  ITENTITYTOENTITYMAP -> DTENTITYTOENTITYMAP.");
				copyDb.runUpdateQuerySafe();
				copyDb.close();

				if (progressListener != null)
					progressListener.setDestinationPb1Value(step++);

				// Runs after DTVALUETOENTITYMAP has been refilled, because it rebuilds the
				// collection's entity list from that table.
				copyDb.setQuery("INSERT INTO ISCOLLECTIONENTITYMAP (UniqueCollectionID, EntityTypeID, EntityID) SELECT Distinct UniqueCollectionID, EntityTypeID, EntityID FROM DTVALUETOENTITYMAP WHERE UniqueCollectionID = "
						+ uniqueCollectionID);
				debugOut("  DTVALUETOENTITYMAP -> ISCOLLECTIONENTITYMAP.");
				copyDb.runUpdateQuerySafe();
				copyDb.close();
			}

			// Emptying the IT tables here leaves only DT data after a successful commit. -stt
			// skips this so the intermediate rows can still be inspected.
			if (clearTempTablesOnExit)
			{
				debugOut("Cleaning up.  (Removing data from temporary tables.)");
				debugOut("");

				if (progressListener != null)
					progressListener.setDestinationTablesStatusText("Clearing Temporary Tables");

				clearTemporaryTables(uniqueCollectionID);
			}

			if (progressListener != null)
				progressListener.setDestinationTablesStatusText("Completed");
		}
	}

	/**
	 * Prints on every 20th item only. It also records the current time in lastTime, which the
	 * value and term progress methods compare against elapsed time since start.
	 */
	protected void updateProgress(long elapsedMs, long current, long total, String prefix, String suffix)
	{
		if (current % 20 == 0)
		{
			Debug.debugOutStay("  " + prefix + " " + getProgressString(elapsedMs, current, total) + " " + suffix + "\r", DEFAULT_DEBUG_LEVEL);
			lastTime = System.currentTimeMillis();
		}
	}

	/**
	 * For example, 50 000 ms elapsed at item 40 of 200 gives 20%, 50 s elapsed and 50 * 100 / 20 -
	 * 50 = 200 s remaining, formatted as "(20%, 00:00:50e/00:03:20r)".
	 */
	protected String getProgressString(long elapsedMs, long current, long total)
	{
		long elapsedSecs = elapsedMs / 1000;
		long percentDone = current * 100 / (total > 0 ? total : 1);
		long remainingSecs = (long)(elapsedSecs * 100.0 / percentDone) - elapsedSecs;
		String elapsed = formatTimeString((int)elapsedSecs);
		String remaining = formatTimeString((int)remainingSecs);

		return "(" + percentDone + "%, " + elapsed + "e/" + remaining + "r)";
	}

	protected String elapsedTime(long elapsedMs)
	{
		return formatTimeString((int)(elapsedMs / 1000));
	}

	/**
	 * Formats a number of seconds as hh:mm:ss.
	 */
	protected static String formatTimeString(int seconds)
	{
		// Hours are not wrapped, so 3725 s gives "01:02:05" and 360 000 s gives "100:00:00". Each
		// part below 10 gets a leading zero.
		int totalMinutes = seconds / 60;
		int secs = seconds % 60;
		int hours = totalMinutes / 60;
		int minutes = totalMinutes % 60;
		String result = "";

		if (hours < 10)
			result = result + "0" + hours + ":";
		else
			result = result + hours + ":";

		if (minutes < 10)
			result = result + "0" + minutes + ":";
		else
			result = result + minutes + ":";

		if (secs < 10)
			result = result + "0" + secs;
		else
			result = result + secs;

		return result;
	}

	/**
	 * Selects the entity ID from the entity's table, and the value and optional preferred column
	 * from the field table. The field table is the entity table itself when the field has no join.
	 * doValueIndexing depends on the resulting ordering to skip duplicates and to track one
	 * preferred value per entity.
	 */
	protected String createEntityFieldQuery(EntityField field)
	{
		if (field != null)
		{
			SqlQueryGenerator qGen = getQueryGenerator();
			qGen.addTable(field.getEntityType().getTable().name, null, field.getEntityType().getEntityIDColumnName());

			SqlTable fieldTable;

			if (field.getJoin() == null)
				fieldTable = new SqlTable(field.getEntityType().getTable().name);
			else
				fieldTable = new SqlTable(field.getFieldTable().name);

			if (field.getPrefValueColumnName() != null && field.getPrefValueColumnName().length() > 0)
				fieldTable.addColumnSelection(field.getPrefValueColumnName());

			fieldTable.addColumnSelection(field.getFieldValueColumnName());
			qGen.addTable(fieldTable);

			SqlTable groupingTable = null;

			if (field.getGroupingFieldName() != null && field.getGroupingFieldName().length() > 0
				&& field.getGroupingTable() != null && field.getJoin() != null)
			{
				groupingTable = new SqlTable(field.getGroupingTable().name);
				groupingTable.addColumnSelection(field.getGroupingFieldName());
				qGen.addTable(groupingTable);
			}

			// Sorts by entity ID, then value, then grouping. An ORDER BY term that would repeat a
			// table and column already used is left out.
			qGen.addOrderBy(field.getEntityType().getTable().name, field.getEntityType().getEntityIDColumnName());

			// avoid ordering twice by the same column
			if (!field.getEntityType().getTable().name.equalsIgnoreCase(fieldTable.getTableName())
				|| !field.getEntityType().getEntityIDColumnName().equalsIgnoreCase(field.getFieldValueColumnName()))
			{
				qGen.addOrderBy(fieldTable.getTableName(), field.getFieldValueColumnName());
			}

			if (groupingTable != null
				&& (!field.getEntityType().getTable().name.equalsIgnoreCase(groupingTable.getTableName())
					|| !field.getEntityType().getEntityIDColumnName().equalsIgnoreCase(field.getGroupingFieldName()))
				&& (!fieldTable.getTableName().equalsIgnoreCase(groupingTable.getTableName())
					|| !field.getFieldValueColumnName().equalsIgnoreCase(field.getGroupingFieldName())))
			{
				qGen.addOrderBy(groupingTable.getTableName(), field.getGroupingFieldName());
			}

			// Follows the join chain through nextJoin, adding an inner join (type 0) for each
			// link, until a join with no successor.
			for (TrinityJoin join = field.getJoin(); join != null; join = join.nextJoin)
			{
				qGen.addJoin(join.startTable.name, new String[] {join.startTableField}, join.endTable.name,
							 new String[] {join.endTableField}, 0);
			}

			debugOut("generated constructFieldQuery() query: \n" + qGen.getQuery());
			return qGen.getQuery();
		}

		return null;
	}

	/**
	 * Produces rows of constant entity type ID, entity ID, constant related type ID, related
	 * entity ID and the collection ID. doEntityRelIndexing feeds them to an INSERT with that same
	 * column order.
	 */
	protected String createEntityRelationshipQuery(Integer uniqueCollectionID, EntityRelationship relationship)
	{
		if (relationship != null)
		{
			SqlQueryGenerator qGen = getQueryGenerator();
			qGen.addTable(relationship.getEntityType().getTable().name, null,
						  new Object[] {new SqlColumnSelection(relationship.getEntityType().getEntityTypeID() + " AS EntityTypeID", false),
										new String(relationship.getEntityType().getEntityIDColumnName() + " AS EntityID")});
			qGen.addTable(relationship.getRelEntityType().getTable().name, null,
						  new Object[] {new SqlColumnSelection(relationship.getRelEntityType().getEntityTypeID() + " AS RelEntityTypeID", false),
										new String(relationship.getRelEntityType().getEntityIDColumnName() + " AS RelEntityID")});
			qGen.addIsolatedSelection(uniqueCollectionID.toString() + " AS UniqueCollectionID");
			qGen.addOrderBy(relationship.getEntityType().getTable().name, relationship.getEntityType().getEntityIDColumnName());

			for (TrinityJoin join = relationship.getJoin(); join != null; join = join.nextJoin)
			{
				qGen.addJoin(join.startTable.name, new String[] {join.startTableField}, join.endTable.name,
							 new String[] {join.endTableField}, 0);
			}

			return qGen.getQuery();
		}

		return null;
	}

	/**
	 * Loads every ISTABLES row of the collection into tables. An empty result leaves an empty
	 * array, so getTable then returns null for every ID.
	 */
	protected void gatherTableData(Integer uniqueCollectionID)
	{
		debugOut("");
		debugOut("Gathering table information.");

		try
		{
			DatabaseConnector db = getDatabaseConnector();
			db.setQuery("SELECT * FROM ISTABLES WHERE UniqueCollectionID = " + uniqueCollectionID);
			db.runQuery();
			Vector tableList = new Vector();
			debugOut("");

			if (db.more())
			{
				while (db.more() && !indexCancelled)
				{
					TrinityTable table = new TrinityTable();
					table.tableID = getIntegerField(db, "TableID");
					table.name = getStringField(db, "TableName");
					debugOut("  Table #" + table.tableID + ": " + table.name);
					tableList.addElement(table);
					db.next();
				}
			}
			else
			{
				debugOut("Cannot gather table data from ISTABLES table.");
			}

			db.close();
			tables = (TrinityTable[])tableList.toArray(new TrinityTable[tableList.size()]);
		}
		catch (Exception e)
		{
			exitError("Exception while gathering table data:\n" + InsightUtilities.convertStackTraceToString(e));
		}
	}

	/**
	 * Joins are loaded first and linked afterwards, because a join's NextJoin may refer to a row
	 * read later. An ID that matches no join ends the chain with null.
	 */
	protected void gatherJoinData(Integer uniqueCollectionID)
	{
		debugOut("");
		debugOut("Gathering join information.");

		try
		{
			DatabaseConnector db = getDatabaseConnector();
			db.setQuery("SELECT * FROM ISJOINS WHERE UniqueCollectionID = " + uniqueCollectionID);
			db.runQuery();
			Vector joinList = new Vector();
			debugOut("");

			if (db.more())
			{
				while (db.more() && !indexCancelled)
				{
					TrinityJoin join = new TrinityJoin();
					join.joinID = getIntegerField(db, "JoinID");
					join.startTableField = getStringField(db, "StartFieldName");
					join.endTableField = getStringField(db, "EndFieldName");
					join.nextJoinID = getIntegerField(db, "NextJoin");
					join.startTable = getTable(getIntegerField(db, "StartTableID"));
					join.endTable = getTable(getIntegerField(db, "EndTableID"));
					debugOut("  Join #" + join.joinID + ": " + join.startTable.name + " to " + join.endTable.name);
					joinList.addElement(join);
					db.next();
				}
			}
			else
			{
				debugOut("  No join data.");
			}

			db.close();
			joins = (TrinityJoin[])joinList.toArray(new TrinityJoin[joinList.size()]);

			// link each join to the next one in its path
			for (int i = 0; i < joins.length; i++)
			{
				joins[i].nextJoin = getJoin(joins[i].nextJoinID);
			}
		}
		catch (Exception e)
		{
			exitError("Exception while gathering join data:\n" + InsightUtilities.getStackTrace(e));
		}
	}

	/**
	 * Reads IRFIELDS with their type codes in display order. These are not filtered by collection.
	 * No rows at all is fatal. A missing grouping column or grouping table ID is tolerated and
	 * leaves that grouping unset.
	 */
	protected void gatherFieldData()
	{
		debugOut("");
		debugOut("Gathering field information.");

		try
		{
			DatabaseConnector db = getDatabaseConnector();
			SqlQueryGenerator qGen = getQueryGenerator();
			qGen.addTable("IRFIELDS", null, "*");
			qGen.addTable("IRTYPES", null, "*");
			qGen.addJoin("IRFIELDS", new String[] {"FieldType"}, "IRTYPES", new String[] {"TypeID"}, 0);
			qGen.addOrderBy("IRFIELDS", "DisplayOrder");
			db.setQuery(qGen.getQuery());
			db.runQuery();
			Vector fieldList = new Vector();
			debugOut("");

			if (db.more())
			{
				while (db.more() && !indexCancelled)
				{
					TrinityIndexerField field = new TrinityIndexerField();
					field.fieldID = getIntegerField(db, "FieldID");
					field.displayName = getStringField(db, "DisplayName");
					field.setType(getStringField(db, "TypeCode"));
					field.sourceName = getStringField(db, "FieldName");
					field.searchable = getIntegerField(db, "KeywordSearchable") == 1;
					field.setPreferredFieldName(getStringField(db, "PreferredFieldName"));

					String groupingFieldName;
					try
					{
						groupingFieldName = db.getFieldByName("GroupingFieldName");
					}
					catch (Exception e)
					{
						groupingFieldName = null;
					}
					field.setGroupingFieldName(groupingFieldName);

					try
					{
						field.setGroupingTable(getTable(db.getIntegerField("GroupingTableID")));
					}
					catch (Exception e) { /* no grouping table */ }

					field.table = getTable(getIntegerField(db, "TableID"));
					field.joinID = getIntegerField(db, "JoinPath");
					field.join = getJoin(field.joinID);
					debugOut("  Field #" + field.fieldID + ": " + field.displayName);
					debugOut("    first join: " + field.join);
					fieldList.addElement(field);
					db.next();
				}
			}
			else
			{
				exitError("Cannot gather collection data from IRFIELDS table.");
			}

			db.close();
			fields = new TrinityIndexerField[fieldList.size()];

			for (int i = 0; i < fields.length; i++)
			{
				fields[i] = (TrinityIndexerField)fieldList.elementAt(i);
			}
		}
		catch (Exception e)
		{
			exitError("Exception while gathering field data:\n" + InsightUtilities.convertStackTraceToString(e));
		}
	}

	/**
	 * Reads the whole ISSTOPLIST table into stopList. An empty table gives an empty list, so no
	 * words are excluded.
	 */
	protected void gatherStopList()
	{
		debugOut("");
		debugOut("Gathering stop-list information.");

		try
		{
			DatabaseConnector db = getDatabaseConnector();
			db.setQuery("SELECT * FROM ISSTOPLIST");
			db.runQuery();
			Vector terms = new Vector();
			debugOut("");

			while (db.more() && !indexCancelled)
			{
				String term = getStringField(db, "Term");
				terms.addElement(term);
				debugOut("  Stop-list term #" + terms.size() + ": " + term);
				db.next();
			}

			db.close();
			stopList = new String[terms.size()];

			for (int i = 0; i < stopList.length; i++)
			{
				stopList[i] = (String)terms.elementAt(i);
			}
		}
		catch (Exception e)
		{
			exitError("Exception while gathering field-group data:\n" + InsightUtilities.convertStackTraceToString(e));
		}
	}

	/**
	 * Returns true if the source table of any entity type is missing.
	 */
	protected boolean gatherEntityTypes(Integer uniqueCollectionID)
	{
		debugOut("");
		debugOut("Gathering entity type information.");
		boolean sourceTableMissing = false;

		try
		{
			DatabaseConnector db = getDatabaseConnector();
			DatabaseConnector columnCheckDb = getDatabaseConnector();
			SqlQueryGenerator qGen = getQueryGenerator();
			qGen.addTable("ISENTITYTYPES", null, "*");
			qGen.addJoin("ISENTITYTYPES", "ISTEMPLATEENTITYTYPEMAP", "EntityTypeID", 0);
			qGen.appendToWhere("ISTEMPLATEENTITYTYPEMAP.TemplateID IN (SELECT NativeStandardID FROM IRCOLLECTIONCONFIGURATIONINFO WHERE IRCOLLECTIONCONFIGURATIONINFO.UniqueCollectionID = "
							   + uniqueCollectionID + " AND " + "IRCOLLECTIONCONFIGURATIONINFO" + ".VCID = "
							   + qGen.prepStringForQuery("NA") + ")");
			qGen.addOrderBy("ISENTITYTYPES", "EntityTypeID");
			db.setQuery(qGen.getQuery());
			db.runQuery();
			Vector typeList = new Vector();
			debugOut("");

			if (db.more())
			{
				while (db.more() && !indexCancelled)
				{
					EntityType type = new EntityType(getIntegerField(db, "EntityTypeID"),
							getStringField(db, "EntityTypeName"),
							getStringField(db, "EntityTypeDisplayName"),
							getIntegerField(db, "EntityTypeDisplayOrder"),
							getIntegerField(db, "EntityTableID"),
							getStringField(db, "EntityIDColumnName"),
							getIntegerField(db, "RestrictionLevel"),
							getBooleanField(db, "IsVocabulary"),
							getBooleanField(db, "IsDependent"),
							getBooleanField(db, "IsDupeCheckEnabled"),
							getBooleanField(db, "IsRefCheckEnabled"));
					type.setTable(getTable(type.getTableID()));
					debugOut("  Entity type #" + type.getEntityTypeID() + ": " + type.getName());
					typeList.add(type);

					if (InsightUtilities.isEmpty(type.getEntityIDColumnName()) || type.getTable() == null
						|| !SqlQueryGenerator.doesColumnExist(columnCheckDb, type.getEntityIDColumnName(), type.getTable().name))
					{
						sourceTableMissing = true;
						debugOut("Source table missing for entityType: " + type);
					}

					db.next();
				}
			}
			else
			{
				debugOut("  No entity types defined.");
			}

			db.close();
			columnCheckDb.close();
			entityTypes = (EntityType[])typeList.toArray(new EntityType[typeList.size()]);
		}
		catch (Exception e)
		{
			exitError("Exception while gathering entity type data:\n" + InsightUtilities.getStackTrace(e));
		}

		return sourceTableMissing;
	}

	/**
	 * Loads the template's entity fields and resolves entity type, IR field, join and field table
	 * by ID. The hierarchy and grouping columns are optional reads. A grouping table ID of 0, or
	 * one with no match in tables, leaves the grouping table unset.
	 */
	protected void gatherEntityFields(Integer uniqueCollectionID)
	{
		debugOut("");
		debugOut("Gathering entity field information.");

		try
		{
			DatabaseConnector db = getDatabaseConnector();
			SqlQueryGenerator qGen = getQueryGenerator();
			qGen.addTable("ISENTITYFIELDS", null, "*");
			qGen.addTable("IRFIELDS", null, new String[] {"GroupingFieldname", "GroupingTableID"});
			qGen.addJoin("ISENTITYFIELDS", "IRFIELDS", "FieldID", 0);
			qGen.addJoin("ISENTITYFIELDS", "ISENTITYTYPES", "EntityTypeID", 0);
			qGen.addJoin("ISENTITYTYPES", "ISTEMPLATEENTITYTYPEMAP", "EntityTypeID", 0);
			qGen.appendToWhere("ISTEMPLATEENTITYTYPEMAP.TemplateID IN (SELECT NativeStandardID FROM IRCOLLECTIONCONFIGURATIONINFO WHERE IRCOLLECTIONCONFIGURATIONINFO.UniqueCollectionID = "
							   + uniqueCollectionID + " AND " + "IRCOLLECTIONCONFIGURATIONINFO" + ".VCID = "
							   + qGen.prepStringForQuery("NA") + ")");
			qGen.addOrderBy("ISENTITYFIELDS", "EntityTypeID");
			db.setQuery(qGen.getQuery());
			db.runQuery();
			Vector fieldList = new Vector();
			debugOut("");

			if (db.more())
			{
				while (db.more() && !indexCancelled)
				{
					String hierarchyIDColumnName;
					try
					{
						hierarchyIDColumnName = db.getStringField("HierarchyIDColumnName");
					}
					catch (Exception e)
					{
						hierarchyIDColumnName = null;
					}

					String hierarchyNodeIDColumnName;
					try
					{
						hierarchyNodeIDColumnName = db.getStringField("HierarchyNodeIDColumnName");
					}
					catch (Exception e)
					{
						hierarchyNodeIDColumnName = null;
					}

					EntityField field = new EntityField(getIntegerField(db, "EntityTypeID"),
							getIntegerField(db, "FieldID"), getIntegerField(db, "JoinID"),
							getIntegerField(db, "FieldTableID"),
							getStringField(db, "FieldValueColumnName"),
							getStringField(db, "PreferredValueColumnName"), hierarchyIDColumnName, hierarchyNodeIDColumnName);
					field.setEntityType(getEntityType(field.getEntityTypeID()));
					field.setTrinityField(getField(field.getFieldID()));
					field.setJoin(getJoin(field.getJoinID()));
					field.setFieldTable(getTable(field.getFieldTableID()));

					String groupingFieldName;
					try
					{
						groupingFieldName = db.getFieldByName("GroupingFieldName");
					}
					catch (Exception e)
					{
						groupingFieldName = null;
					}
					field.setGroupingFieldName(groupingFieldName);

					int groupingTableID;
					try
					{
						groupingTableID = db.getIntegerField("GroupingTableID");
					}
					catch (Exception e)
					{
						groupingTableID = 0;
					}

					for (int i = 0; i < tables.length; i++)
					{
						if (groupingTableID == tables[i].tableID)
						{
							field.setGroupingTable(tables[i]);
							break;
						}
					}

					fieldList.add(field);
					debugOut("  Entity field # " + fieldList.size() + ": " + field.getEntityType().getName() + ": "
							 + field.getTrinityField().displayName);
					db.next();
				}
			}
			else
			{
				debugOut("  No entity fields defined.");
			}

			db.close();
			entityFields = (EntityField[])fieldList.toArray(new EntityField[fieldList.size()]);
		}
		catch (Exception e)
		{
			exitError("Exception while gathering entity field data:\n" + InsightUtilities.getStackTrace(e));
		}
	}

	/**
	 * Loads the template's relationships and resolves both entity types, the join chain and the
	 * source map table. SourceMapTableID is read directly, so a failure there ends the whole
	 * gather through the outer catch.
	 */
	protected void gatherEntityRelationships(Integer uniqueCollectionID)
	{
		debugOut("");
		debugOut("Gathering entity relationship information.");

		try
		{
			DatabaseConnector db = getDatabaseConnector();
			SqlQueryGenerator qGen = getQueryGenerator();
			qGen.addTable("ISENTITYRELATIONSHIPS", "*");
			qGen.addJoin("ISENTITYRELATIONSHIPS", "ISENTITYTYPES", "EntityTypeID", 0);
			qGen.addJoin("ISENTITYTYPES", "ISTEMPLATEENTITYTYPEMAP", "EntityTypeID", 0);
			qGen.appendToWhere("ISTEMPLATEENTITYTYPEMAP.TemplateID IN (SELECT NativeStandardID FROM IRCOLLECTIONCONFIGURATIONINFO WHERE IRCOLLECTIONCONFIGURATIONINFO.UniqueCollectionID = "
							   + uniqueCollectionID + " AND " + "IRCOLLECTIONCONFIGURATIONINFO" + ".VCID = "
							   + qGen.prepStringForQuery("NA") + ")");
			db.setQuery(qGen.getQuery());
			db.runQuery();
			Vector relationList = new Vector();
			debugOut("");

			if (db.more())
			{
				while (db.more() && !indexCancelled)
				{
					EntityRelationship relationship = new EntityRelationship(getIntegerField(db, "EntityTypeID"),
							getIntegerField(db, "RelEntityTypeID"),
							getIntegerField(db, "JoinID"),
							db.getIntegerField("SourceMapTableID"));
					relationship.setEntityType(getEntityType(relationship.getEntityTypeID()));
					relationship.setRelEntityType(getEntityType(relationship.getRelEntityTypeID()));
					relationship.setJoin(getJoin(relationship.getJoinID()));
					relationship.setSourceMapTable(getTable(relationship.getSourceMapTableID()));
					relationList.add(relationship);
					debugOut("  Entity relationship # " + relationList.size() + ": " + relationship.getEntityType().getName()
							 + " to " + relationship.getRelEntityType().getName());
					db.next();
				}
			}
			else
			{
				debugOut("  No entity relationships defined.");
			}

			db.close();
			entityRelations = (EntityRelationship[])relationList.toArray(new EntityRelationship[relationList.size()]);
		}
		catch (Exception e)
		{
			exitError("Exception while gathering entity relationship data:\n" + InsightUtilities.getStackTrace(e));
		}
	}

	/**
	 * Linear lookup by ID. It returns null when the ID is absent or before gatherTableData has
	 * filled the array, which is why gather order matters.
	 */
	protected TrinityTable getTable(int tableID)
	{
		for (int i = 0; tables != null && i < tables.length; i++)
		{
			if (tables[i].getTableID() == tableID)
				return tables[i];
		}

		return null;
	}

	protected TrinityJoin getJoin(int joinID)
	{
		for (int i = 0; joins != null && i < joins.length; i++)
		{
			if (joins[i].joinID == joinID)
				return joins[i];
		}

		return null;
	}

	protected TrinityIndexerField getField(int fieldID)
	{
		for (int i = 0; fields != null && i < fields.length; i++)
		{
			if (fields[i].fieldID == fieldID)
				return fields[i];
		}

		return null;
	}

	/**
	 * Matches case-insensitively against the loaded stop list. A null word or an unloaded list
	 * gives false.
	 */
	protected boolean isStopWord(String word)
	{
		for (int i = 0; word != null && stopList != null && i < stopList.length; i++)
		{
			if (stopList[i] != null && stopList[i].equalsIgnoreCase(word))
				return true;
		}

		return false;
	}

	protected EntityType getEntityType(int entityTypeID)
	{
		for (int i = 0; entityTypes != null && i < entityTypes.length; i++)
		{
			if (entityTypes[i].getEntityTypeID() == entityTypeID)
				return entityTypes[i];
		}

		return null;
	}

	/**
	 * A null collection ID means every row is deleted, so the IT tables are emptied for all
	 * collections, not only this one.
	 */
	protected void clearTemporaryTables(Integer uniqueCollectionID)
	{
		if (progressListener != null)
			progressListener.setBorderTitle("Clearing Temporary Tables");

		clearTable(null, "ITTERMS");
		clearTable(null, "ITTERMOBJECTMAP");
		clearTable(null, "ITTERMTOENTITYMAP");
		clearTable(null, "ITVALUES");
		clearTable(null, "ITVALUETOOBJECT");
		clearTable(null, "ITVALUETOENTITYMAP");
		clearTable(null, "ITENTITYTOENTITYMAP");
	}

	/**
	 * With force set, no question is asked and the result is true. On the console, single bytes
	 * are read, so the newline after an answer is never consumed and other keys print the retry
	 * message. With a listener and no value or term flag, the result is yes without a dialog.
	 */
	protected boolean canClearDestinationTables()
	{
		char answer = 'n';
		int jOptionAnswer = -1;

		if (!force)
		{
			String tableTypes = "";

			if (doValueIndex)
				tableTypes = tableTypes + " Values";

			if (doTermIndex)
			{
				if (tableTypes.length() > 0)
					tableTypes = tableTypes + " and";

				tableTypes = tableTypes + " Terms";
			}

			debugOut("");
			debugOut("Indexing complete.\n     About to delete contents of old DT" + tableTypes + " tables and"
					 + "\n     copy data from IT" + tableTypes + " tables into them."
					 + "\n     Please look at your IT" + tableTypes + " tables"
					 + "\n     and make sure that everything worked as you intended"
					 + "\n     before changes are committed."
					 + "\n\n     Really clear old destination tables? (y/n)", 1);
			answer = 'n';

			byte inBytes[] = new byte[1];

			try
			{
				// if there isn't a progress listener then read input from command line
				if (progressListener == null)
				{
					while (true)
					{
						System.in.read(inBytes);
						answer = (char)inBytes[0];

						if (answer == 'y' || answer == 'Y' || answer == 'n' || answer == 'N')
							break;

						debugOut("Please enter y for Yes or n for No", 1);
					}
				}
				else
				{
					debugOut("Get answer through progressListener.");

					if (tableTypes.length() > 0)
					{
						progressListener.pauseTimer();
						progressListener.pauseRemainingTimeTimer();
						jOptionAnswer = progressListener.showJOptionPaneConfirmDialog(tableTypes
								+ " Indexing has completed successfully. \n Would you like to update the destination tables?",
								"Commit Changes");

						// 0 is the dialog's "yes" answer
						if (jOptionAnswer == 0)
						{
							progressListener.restartTimer();
							progressListener.restartRemainingTimeTimer();
							progressListener.setBorderTitle("Updating Destination Tables");
							progressListener.setDestinationTablesStatusText("Started");
						}
					}
					else
					{
						jOptionAnswer = 0;
						progressListener.setDestinationTablesStatusText("Started");
					}
				}
			}
			catch (Exception e) { /* treated as "no" */ }
		}

		return answer == 'y' || answer == 'Y' || force || jOptionAnswer == 0;
	}

	/**
	 * Records the elapsed time once, closes any open bulk files, and then either exits with status
	 * -1 or, with a listener, cancels the run and reports the message. In the listener case the
	 * method returns, so callers continue until they check indexCancelled.
	 */
	protected void exitError(String message)
	{
		debugOut("");
		debugOut("");
		debugOut(message);
		debugOut("");

		if (timeSpent == -1)
			timeSpent = System.currentTimeMillis() - startTime;

		debugOut("Time spent indexing: " + formatTimeString((int)(timeSpent / 1000)));

		try
		{
			if (dos_VALUES != null)
			{
				dos_VALUES.close();
				dos_VALUES = null;
			}

			if (dos_VTE_MAP != null)
			{
				dos_VTE_MAP.close();
				dos_VTE_MAP = null;
			}

			if (dos_TERMS != null)
			{
				dos_TERMS.close();
				dos_TERMS = null;
			}

			if (dos_TTE_MAP != null)
			{
				dos_TTE_MAP.close();
				dos_TTE_MAP = null;
			}
		}
		catch (IOException ioe) { /* ignore */ }

		if (progressListener != null)
		{
			setIndexCancelled(true);
			progressListener.indexerFailure(message);
		}
		else
		{
			System.exit(-1);
		}
	}

	/**
	 * Any failure to read the given file is fatal and exits with status 0. The stream is closed
	 * again in finally in case load threw.
	 */
	protected Properties loadProperties(File file)
	{
		Properties props = new Properties();
		FileInputStream in = null;

		try
		{
			debugOut("Configuration file is " + file + ".");
			in = new FileInputStream(file);
			props.load(in);
			in.close();
		}
		catch (Exception e)
		{
			debugOut("Cannot read configuration file!");
			debugOut("Server terminating due to configuration file problems.");
			debugOut("Exception in loadProperties():\n" + InsightUtilities.convertStackTraceToString(e));
			System.exit(0);
		}
		finally
		{
			try
			{
				if (in != null)
					in.close();
			}
			catch (IOException ioe) { /* ignore */ }
		}

		return props;
	}

	/**
	 * Reads the fixed properties file from the working directory and exits with status 0 when it
	 * cannot be read.
	 */
	protected Properties loadProperties()
	{
		Properties props = new Properties();

		try
		{
			debugOut("Configuration file is " + PROPS_FILE + ".");
			FileInputStream in = new FileInputStream(PROPS_FILE);
			props.load(in);
			in.close();
		}
		catch (Exception e)
		{
			debugOut("Cannot read configuration file!");
			debugOut("Server terminating due to configuration file problems.");
			debugOut("Exception in loadProperties():\n" + InsightUtilities.convertStackTraceToString(e));
			System.exit(0);
		}

		return props;
	}

	protected void clearTable(Integer uniqueCollectionID, String tableName)
	{
		clearTable(uniqueCollectionID, tableName, "");
	}

	/**
	 * For example, (7, "DTVALUES", "") deletes WHERE UniqueCollectionID = 7. (null, "DTTERMS",
	 * criteria) deletes WHERE criteria. Both present gives WHERE criteria AND UniqueCollectionID =
	 * 7, and neither empties the table.
	 */
	protected void clearTable(Integer uniqueCollectionID, String tableName, String criteria)
	{
		String whereClause = "";

		if (criteria != null && criteria.length() > 0)
		{
			whereClause = " WHERE " + criteria;

			if (uniqueCollectionID != null)
				whereClause = whereClause + " AND UniqueCollectionID = " + uniqueCollectionID;
		}
		else if (uniqueCollectionID != null)
		{
			whereClause = " WHERE UniqueCollectionID = " + uniqueCollectionID;
		}

		debugOut("  Deleting contents of " + tableName + whereClause + ".");
		quickUpdateQuery("DELETE FROM " + tableName + whereClause);
	}

	protected void quickQuery(String query)
	{
		debugOut("  Executing query: " + query);
		DatabaseConnector db = getDatabaseConnector();
		db.setQuery(query);
		db.runUpdateQuery();
		db.close();
	}

	/**
	 * Uses the safe update call and closes the connector in finally, so it is released even when
	 * the statement throws.
	 */
	protected void quickUpdateQuery(String query)
	{
		debugOut("  Executing update query: " + query);
		DatabaseConnector db = getDatabaseConnector();
		db.setQuery(query);

		try
		{
			db.runUpdateQuerySafe();
		}
		finally
		{
			if (db != null)
				db.close();
		}
	}

	/**
	 * Besides setting the flag that every loop checks, cancelling tells the batch controller it is
	 * no longer needed.
	 */
	public void setIndexCancelled(boolean indexCancelled)
	{
		this.indexCancelled = indexCancelled;

		if (this.indexCancelled && sqlBatchController != null)
			sqlBatchController.setStillNeeded(false);
	}

	public void setProgressListener(TrinityIndexerProgressListener progressListener)
	{
		this.progressListener = progressListener;
	}

	/**
	 * Static, so it is shared by all instances. go() resets it, and the progress and timing
	 * messages measure from it.
	 */
	protected static long startTime;
	/**
	 * -1 means not yet recorded. exitError fills it only in that case, so the first failure's time
	 * is the one reported.
	 */
	protected static long timeSpent = -1;
	/**
	 * Elapsed milliseconds at the last time-estimate refresh. The progress methods refresh only
	 * when 2 seconds more have passed.
	 */
	protected long lastTime;
	/**
	 * Last value or term ID handed out. Each indexing phase first replaces it with the DT maximum,
	 * and each write pre-increments it.
	 */
	protected long maxValueID = 1;
	protected long maxTermID = 1;
	protected String connectString;
	protected Properties properties;
	protected TrinityTable[] tables;
	protected TrinityIndexerField[] fields;
	protected TrinityJoin[] joins;
	protected String[] stopList;
	protected EntityType[] entityTypes;
	protected EntityField[] entityFields;
	protected EntityRelationship[] entityRelations;
	/**
	 * Entity type treated as the object. It selects the rows copied into the object maps and tags
	 * the media map entries.
	 */
	protected int objEntityTypeID = DEFAULT_OBJ_ENTITY_TYPE_ID;
	protected String elapsedTime;
	protected String remainingTime;
	protected DiacriticMappings dcMappings;
	protected long incrementalLastTime = 400;
	protected int queryMode = DEFAULT_QUERY_MODE;
	protected String globalEscapeDelimiter = null;
	protected String unicodeFieldPrefix = null;
	/**
	 * Runs before the constructor bodies, when queryMode and the escape settings still hold their
	 * defaults. Both constructors therefore rebuild it after setting them.
	 */
	protected SqlQueryGenerator sqlQueryGeneratorUtil = getQueryGenerator();
	protected DatabaseConnectorGenerator dbConnectorGenerator;
	/**
	 * Created by the constructor and shared by every write step. Commands posted to it are not
	 * visible to other connections until executeRemainingCommands runs.
	 */
	protected SqlBatchController sqlBatchController = null;
	protected TrinityIndexerProgressListener progressListener = null;
	protected boolean indexCancelled = false;

	protected String loadFilePathname = null;
	protected String loadFilename_VALUES = null;
	protected String loadFilename_VTE_MAP = null;
	protected String loadFilename_TERMS = null;
	protected String loadFilename_TTE_MAP = null;
	/**
	 * Open only during a bulk-mode value or term phase. They are closed and set to null at the end
	 * of that phase or by exitError.
	 */
	protected DataOutputStream dos_VALUES = null;
	protected DataOutputStream dos_VTE_MAP = null;
	protected DataOutputStream dos_TERMS = null;
	protected DataOutputStream dos_TTE_MAP = null;
} // end class
