/*
 * A command-line indexer parses switches into public static flags and then does one of two things.
 * With no positive collection id, it prints every collection from IRCOLLECTIONCONFIGURATIONINFO
 * and exits. Otherwise it calls go on a new instance, then runs a TrinityIndexer built from the
 * same flags for the hierarchy, flat browser, cache, fuzzy date and multipage tasks. Static
 * helpers group values and terms into maps and link entities into a relation graph through a map.
 * Once those links are attached to the entities, the graph is walked to emit one INSERT per value
 * detail, either collected in a list or posted to a batch controller.
 */
package com.talrabex.insight.server.inscribe;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.InsightVersion;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.DatabaseConnectorGenerator;
import com.talrabex.insight.server.backend.InsightTableNames;
import com.talrabex.insight.server.backend.SqlBatchController;
import com.talrabex.insight.server.backend.SqlQueryGenerator;
import com.talrabex.insight.server.indexer.DiacriticMappings;
import com.talrabex.insight.server.indexer.TrinityIndexer;
import com.talrabex.insight.server.indexer.TrinityIndexerField;
import com.talrabex.insight.server.indexer.TrinityIndexerProgressListener;
import com.talrabex.insight.server.indexer.TrinityJoin;
import com.talrabex.insight.server.indexer.TrinityTable;
import com.talrabex.insight.server.indexer.TrinityTermToIndex;
import com.talrabex.insight.server.indexer.TrinityValueToIndex;
import java.io.DataOutputStream;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * The public static flags below are written by main and read afterwards by it and by the
 * TrinityIndexer it builds, so they behave as process-wide settings rather than per-instance
 * state.
 */
public class EntityIndexer
    implements InsightTableNames
{
    // Class Constants
    ///////////////////

    public static final String COMPONENT_NAME = "Insight Multiple Entity (v" + InsightVersion.version() + ") Database Indexer";
    public static final String COMPONENT_CODE = "IDX";
    public static final String BUILD_DATE = "30Jul2010";

    /**
     * Used by the one-argument debug overloads, by clearDebugOutStay, and as the starting value of
     * debugLevel.
     */
    public static final int DEFAULT_DEBUG_LEVEL = 3;
    public static final String PROPS_FILE = "InsightTrinityIndexer.dat";
    /**
     * Twenty-six spaces; getPadderSubstring returns its tail so that a string of a given length
     * plus the result reaches this width.
     */
    public static final String PADDER =   "                          ";
    public static final long PROGRESS_DISPLAY_DELAY = 200;

    public static String DEFAULT_DATE_FORMAT_STRING = "yyyy-MM-dd hh:mm:ss.S";
    public static int DEFAULT_QUERY_MODE = 0;
    public static int DEFAULT_OBJ_ENTITY_TYPE_ID = 1;

    /**
     * Set by main to the parsed id, and set even when that id is zero or negative.
     */
    public static Integer uniqueCollectionID = null;
    public static boolean doFileLoad = false;
    public static boolean doFullIndex = false;
    public static boolean doValueIndex = false;
    public static boolean doTermIndex = false;
    public static boolean force = false;
    public static boolean doHierarchyIndex = false;
    public static boolean doFlatObjectDataBrowser = false;
    /**
     * Stays at 30 unless -flatobjbrow is directly followed by an integer.
     */
    public static int maxChars = 30;
    
	public static boolean updateLiveCaches = false;
    public static boolean convertFuzzyDates = false; 
	public static boolean generateMultipageDocuments = false;
    /**
     * The only flag that starts true, so -stt works by switching it off.
     */
    public static boolean clearTempTablesOnExit = true;

    public static final String DEFAULT_LOADFILE_NAME = "Idx";
    public static final String DEFAULT_LOADFILE_EXTENSION = ".txt";

    //in use delimiter/identifier of end of record
    public static final String DEFAULT_LOADFILE_ENDOFRECORD = "]|#";
    public static final boolean GATHER_SQL_COMMANDS = false;


    //Usage
    //-uid <uniquecollectionid>; -a/-all; -v/-values; -t/-terms; -h/-hierarchy;
    //If uniquecollectionid is not given at command line, then it displays a list of available collections
    ////////////////////////////////////////////////////////////////////////
    // Public Methods
    //////////////////

    public static void main(String [] args)
    {
        // Stays 0 unless -uid is followed by a parsable integer, and zero or negative later
        // selects the collection listing instead of indexing.
        int uid = 0;

        int argPosition = 0;
        if(args.length >= 1)
        {
            // Every branch advances argPosition by at least one, so the loop always ends, and
            // unknown tokens are skipped by the final else.
            for(; argPosition < args.length; )
            {
                if(args[argPosition].equalsIgnoreCase("-uid") || args[argPosition].equalsIgnoreCase("-uniquecollectionid"))
                {
                    argPosition++;
                    // A missing or non-numeric id leaves argPosition on that token, so it is read
                    // again as a switch; for "-uid -a" uid stays 0 and doFullIndex is still set.
                    if(argPosition < args.length)
                    {
                        try
                            {
                                uid = Integer.parseInt(args[argPosition]);
                                argPosition++;
                            }
                        catch(Exception exc)
                            { }
                    }
                }
                else if(args[argPosition].equalsIgnoreCase("-h") || args[argPosition].equalsIgnoreCase("-hierarchy"))
                {
                    argPosition++;
                    doHierarchyIndex = true;
                }
                else if(args[argPosition].equalsIgnoreCase("-a") || args[argPosition].equalsIgnoreCase("-all"))
                {
                    argPosition++;
                    doFullIndex = true;
                }
                else if(args[argPosition].equalsIgnoreCase("-v") || args[argPosition].equalsIgnoreCase("-values"))
                {
                    argPosition++;
                    doValueIndex = true;
                }
                else if(args[argPosition].equalsIgnoreCase("-t") || args[argPosition].equalsIgnoreCase("-terms"))
                {
                    argPosition++;
                    doTermIndex = true;
                }
                else if(args[argPosition].equalsIgnoreCase("-f") || args[argPosition].equalsIgnoreCase("-force"))
                {
                    argPosition++;
                    force = true;
                }
                else if(args[argPosition].equalsIgnoreCase("-stt") || args[argPosition].equalsIgnoreCase("-savetemptables"))
                {
                    argPosition++;
                    clearTempTablesOnExit = false;
                }
                else if(args[argPosition].equalsIgnoreCase("-b") || args[argPosition].equalsIgnoreCase("-bulk"))
                {
                    argPosition++;
                    doFileLoad = true;
                }
	            else if(args[argPosition].equalsIgnoreCase("-u") || args[argPosition].equalsIgnoreCase("-updatecaches"))
                {
                    argPosition++;
                    updateLiveCaches = true;
                }
	            else if(args[argPosition].equalsIgnoreCase("-fd") || args[argPosition].equalsIgnoreCase("-fuzzydates"))
                {
                    argPosition++;
                    convertFuzzyDates = true;
                }
                else if(args[argPosition].equalsIgnoreCase("-mpd") || args[argPosition].equalsIgnoreCase("-mpdgen"))
                {
                    argPosition++;
                    generateMultipageDocuments = true;
                }
                else if(args[argPosition].equalsIgnoreCase("-flatobjbrow"))
                {
                    argPosition++;
                    doFlatObjectDataBrowser = true;
                    // The width is optional, so a bad or absent number keeps maxChars at 30, and
                    // the next token, such as "-h", is parsed as a switch.
                    if(argPosition < args.length)
                    {
                        try
                        {
                            maxChars = Integer.parseInt(args[argPosition]);
                            argPosition++;
                        }
                        catch(Exception exc)
                            { }
                    }
                }
                else if(args[argPosition].equalsIgnoreCase("-?") || args[argPosition].equalsIgnoreCase("-help") || args[argPosition].equalsIgnoreCase("/?"))
                {
                    // Help exits with -1 at once, so switches after it are never applied and
                    // neither indexing nor the listing runs.
                    argPosition++;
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
                    argPosition++;
            }
        }

        System.out.println("\n" + COMPONENT_NAME + "\nBuild of " + BUILD_DATE + "\n");
        if(uid <=0)
            System.out.println("\n\n Unique Collection ID is not specified.  Use -help for the usage options\n\n");
        uniqueCollectionID = new Integer(uid);

        // The instance is created before the id check because the listing path needs its connector
        // and query generator.
        EntityIndexer mei = new EntityIndexer();

        if(uid <=0 )
        {
            System.out.println("\n\nERROR. Indexer Failed.");
            System.out.println("\n\n Unique Collection ID is not specified.  Use -help for the usage options\n\n");

            // Display list of unique collection ID
            System.out.println(" Options for uniquecollectionid:\n");

            // The connector is taken outside the try so that the finally block can always close
            // it.
            DatabaseConnector connector = mei.getDatabaseConnector();
            try
            {
                SqlQueryGenerator query = mei.getQueryGenerator();
				// Selects every column and orders by UniqueCollectionID, so ids print in ascending
				// order.
				query.addTable("IRCOLLECTIONCONFIGURATIONINFO", null, "*");
				query.addOrderBy("IRCOLLECTIONCONFIGURATIONINFO", "UniqueCollectionID");
                connector.setQuery(query.getQuery());
                connector.runQuery();
                // Cursor-style iteration: more tests the current row and next advances it; each
                // row prints as "-uid 1: CollectionName [InstitutionID-CollectionID-VCID]".
                while(connector.more())
                {
                    System.out.println("-uid " + connector.getIntegerField("UniqueCollectionID") + ": " +
                                       connector.getFieldByName("CollectionName") +
                                       " ["+ connector.getFieldByName("InstitutionID") + "-" +
                                             connector.getFieldByName("CollectionID")  + "-" +
                                             connector.getFieldByName("VCID")  + "]");
                    connector.next();
                }

                System.out.println("\n\n");

            }
            catch (Exception exc)
            {
                // A query failure is only logged, and the program still reaches the finally block
                // and exits with 0.
                debugOut("Exception in getting list of Unique Collection ID:\n" +
                         InsightUtilities.getStackTrace(exc));
            }
            finally
            {
                connector.close();
            }

            // Exit code 0 marks the listing as a normal outcome rather than a failure.
            System.exit(0);

        }
        mei.go();

	    // The second stage runs only when at least one of these five switches was given; -a, -v or
	    // -t alone never start it.
	    if(doHierarchyIndex || doFlatObjectDataBrowser || updateLiveCaches || convertFuzzyDates || generateMultipageDocuments)
	    {
			// The flags are passed by position, with three fixed false values after doFileLoad, so
			// their order must match the TrinityIndexer constructor.
			TrinityIndexer ti = new TrinityIndexer(new Integer(uid), doFileLoad, false, false, false, doHierarchyIndex,
		                                           force, doFlatObjectDataBrowser, maxChars, updateLiveCaches,
		                                           convertFuzzyDates, generateMultipageDocuments, clearTempTablesOnExit);
			ti.go();
	    }
    }

    // Public static debugging methods.
    public static void debugOut(String text) { debugOut(text, DEFAULT_DEBUG_LEVEL); }
    /**
     * Every message carries the "IDX: " prefix, matching COMPONENT_CODE.
     */
    public static void debugOut(String text, int level)
        { Debug.debugOut("IDX: " + text, level); }

    public static void debugOutStay(String text) { debugOutStay(text, DEFAULT_DEBUG_LEVEL); }
    /**
     * The trailing carriage return returns the cursor to the start of the line, so the next
     * debugOutStay overwrites it; clearDebugOutStay blanks that line with spaces.
     */
    public static void debugOutStay(String text, int level)
        { Debug.debugOutStay("IDX: " + text + "\r", level); }
    public static void clearDebugOutStay()
        { Debug.debugOutStay("                                                                               \r", DEFAULT_DEBUG_LEVEL); }

	/**
	 * Example: with strLength 10 and a 26-character PADDER, substring(10) yields 16 spaces; 26 or
	 * more yields "". A negative length makes substring throw StringIndexOutOfBoundsException.
	 */
	public static String getPadderSubstring(int strLength)
	{
		if(strLength < PADDER.length())
			return PADDER.substring(strLength);
		else
			return "";
	}

	/**
	 * Wraps the query in a count query aliased ValueCount and reads that field from the first row.
	 * It returns 0 when the connector is null or the query throws, and it closes the passed
	 * connector before returning in both cases.
	 */
	public static int getRecordCount(DatabaseConnector connector, String query)
	{
		int count = 0;

	    if(connector != null)
	    {
		    try
		    {
				connector.setQuery(SqlQueryGenerator.getCountQuery(query, "ValueCount"));
				debugOut("Count field value query:\n" + connector.getQuery());
		        connector.runQuery();
		        count = connector.getIntegerField("ValueCount");
		    }
		    catch(Exception exc)
		    {
		        count = 0;
		        debugOut("Exception getting record count:\n" + InsightUtilities.getStackTrace(exc));
		    }
			connector.close();
	    }

	    return count;

	} // end getRecordCount()

    /**
     * Groups object ids by value, ignoring case but keeping the enabled flag apart. For example,
     * "Apple" with enabled true keys "apple-true", and the same text with enabled false gets its
     * own entry. The first spelling seen is the one stored, and later spellings only add object
     * ids. A null map or value is ignored.
     */
    public static void registerValue(Map map, String value, boolean enabled, long objectID, boolean preferred, String grouping)
    {
        if((map != null) && (value != null))
        {
            String key = value.toLowerCase() + "-" + enabled;
            TrinityValueToIndex vti = (TrinityValueToIndex)map.get(key);
            if(vti == null)
            {
                vti = new TrinityValueToIndex(value, false, enabled);
                map.put(key, vti);
            }
            vti.addObjectID(objectID, preferred, grouping);
        }
    }

    /**
     * A null terms vector fails the loop test at once, so nothing is registered.
     */
    public static void registerTerms(Map map, Vector terms, int entityTypeID, long entityID, int fieldID, String grouping)
    {
        for(int i = 0; ((terms != null) && (i < terms.size())); i++)
            registerTerm(map, (String)terms.elementAt(i), entityTypeID, entityID, fieldID, grouping);
    }

    /**
     * Unlike registerValue, terms are keyed case-sensitively by their exact text. A null grouping
     * drops the term entirely.
     */
    public static void registerTerm(Map map, String term, int entityTypeID, long entityID, int fieldID, String grouping)
    {
        if((map != null) && (term != null) && (grouping != null))
        {
            String key = term;
            TrinityTermToIndex tti = (TrinityTermToIndex)map.get(key);
            if(tti == null)
            {
                tti = new TrinityTermToIndex(term);
                map.put(key, tti);
            }
            tti.addEntityID(entityTypeID, entityID, fieldID, grouping);
        }
    }

    /**
     * Delegates to TrinityIndexer so that both indexers split terms the same way.
     */
    public static Vector parseTerms(String value, String [] stopList)
    {
        return TrinityIndexer.parseTerms(value, stopList);
    }


    /**
     * Records that relEntity hangs under entity, carrying valueDetails. Map lookup and indexOf
     * depend on Entity equality, so an equal entity registered twice collapses to one list entry.
     */
    public static void registerEntityMapping(Map entityMap, Entity entity, Entity relEntity, EntityValueDetails valueDetails)
    {
        if((entityMap == null) || (entity == null))
            return;

        List relEntities = (List)entityMap.get(entity);
        // Even with a null relEntity, the entity gets an empty list, marking it as registered.
        if(relEntities == null)
        {
            relEntities = new Vector(1);
            entityMap.put(entity, relEntities);
        }
        if(relEntity != null)
        {
            // Reuse the already registered instance so reference objects accumulate on it
            int index = relEntities.indexOf(relEntity);
            if(index > -1)
                relEntity = (Entity)relEntities.get(index);
            else
                relEntities.add(relEntity);
            // The details are attached even if null; getRelatedEntitySqlCommands later skips any
            // reference object that is not an EntityValueDetails.
            relEntity.addReferenceObject(valueDetails);
        }
    }


    /**
     * Copies the map's relations onto the entity objects, clearing old links first so that
     * repeated calls do not duplicate them. The recursion keeps no visited set, so registered
     * relations must not form a cycle.
     */
    public static void setRelatedEntities(Map entityMap, Entity entity)
    {
        if((entity == null) || (entityMap == null))
            return;
        entity.severRelatedEntities();
        List relEntities = (List)entityMap.get(entity);
        if(relEntities == null)
            return;
        // All direct relations are attached before any descent, so each entity is complete before
        // its children are processed.
        for(int i = 0; i < relEntities.size(); i++)
            entity.addRelatedEntity((Entity)relEntities.get(i));
        for(int i = 0; i < relEntities.size(); i++)
            setRelatedEntities(entityMap, (Entity)relEntities.get(i));
    }


	public static void getRelatedEntitySqlCommands(Integer uniqueCollectionID, Entity entity, List sqlCommands,
	                                               boolean gatherSqlCommands, SqlBatchController sqlBatchController,
		                                           SqlQueryGenerator sqlGenUtil)
	{
		// Uses ITVALUETOENTITYMAP as the default target table.
		getRelatedEntitySqlCommands(uniqueCollectionID, entity, sqlCommands, "ITVALUETOENTITYMAP",
		                            gatherSqlCommands, sqlBatchController, sqlGenUtil);
	}

    public static void getRelatedEntitySqlCommands(Integer uniqueCollectionID, Entity entity, List sqlCommands,
                                                   String tableValueToEntityMap, boolean gatherSqlCommands,
                                                   SqlBatchController sqlBatchController, SqlQueryGenerator sqlGenUtil)
    {
        // Returns early when there is nothing to walk, or when gathering is requested without a
        // list. With gathering off and a null batch controller, the statements are built and then
        // dropped.
        if((entity == null) || (entity.getRelatedEntities() == null) || (gatherSqlCommands && (sqlCommands == null)))
            return;
        // The root is read once per call and written into every row of this level as EntityTypeID
        // and EntityID.
        Entity relEntity, topmostParent = entity.getTopmostParent();
        EntityValueDetails details;
        String sqlCommand;
        StringBuffer buff1, buff2;
        long grouping;
        for(int i = 0; (i < entity.getRelatedEntities().size());i++)
        {
            relEntity = (Entity)entity.getRelatedEntities().get(i);
            // Each related entity's second-class parent id fills the Grouping column for all of
            // its rows.
            grouping = relEntity.getSecondClassParentEntityID();
            for(int j = 0;((relEntity.getReferenceObjects() != null) &&
                           (j < relEntity.getReferenceObjects().size())); j++)
            {
                // Only EntityValueDetails produce rows; other reference objects, null included,
                // fail instanceof and are skipped.
                if(!(relEntity.getReferenceObjects().get(j) instanceof EntityValueDetails))
                    continue;
                details = (EntityValueDetails)relEntity.getReferenceObjects().get(j);
				buff1 = new StringBuffer();
                buff2 = new StringBuffer();
                // Each call appends a column name to buff1 and its value to buff2 together, so
                // call order fixes the column order and the two lists stay aligned.
                sqlGenUtil.appendFieldAndValue(buff1, "UniqueCollectionID", 2, buff2,
                                               uniqueCollectionID.toString());
                sqlGenUtil.appendFieldAndValue(buff1, "ValueID", 2, buff2,
				                               details.getValueID() + "");
                sqlGenUtil.appendFieldAndValue(buff1, "EntityTypeID", 2, buff2,
                                               topmostParent.getEntityTypeID());
                sqlGenUtil.appendFieldAndValue(buff1, "EntityID", 2, buff2,
                                               topmostParent.getEntityID());
                sqlGenUtil.appendFieldAndValue(buff1, "RelEntityTypeID", 2, buff2,
                                               relEntity.getEntityTypeID());
                sqlGenUtil.appendFieldAndValue(buff1, "RelEntityID", 2, buff2,
                                               relEntity.getEntityID());
                // Parent columns take the entity of the current call, so each row records its
                // immediate parent rather than the root.
                sqlGenUtil.appendFieldAndValue(buff1, "ParentEntityTypeID", 2, buff2,
                                               entity.getEntityTypeID());
                sqlGenUtil.appendFieldAndValue(buff1, "ParentEntityID", 2, buff2,
                                               entity.getEntityID());
                sqlGenUtil.appendFieldAndValue(buff1, "Preferred", 2, buff2,
                                               details.isPreferred() ? "1" : "0");
                sqlGenUtil.appendFieldAndValue(buff1, "DisplayOrder", 2, buff2,
                                               details.getDisplayOrder());
                sqlGenUtil.appendFieldAndValue(buff1, "Grouping", 1, buff2,
                                               grouping);
                // One INSERT is built per value detail of each related entity.
                sqlCommand = "INSERT INTO " + tableValueToEntityMap + " (" + buff1.toString() + ")" +
                             " VALUES (" + buff2.toString() + ")";
				// Gathering takes priority, and batch posting applies only when gathering is off.
				if(gatherSqlCommands)
				    sqlCommands.add(sqlCommand);
				else if(sqlBatchController != null)
					sqlBatchController.postSqlCommand(sqlCommand);
            }
            // Depth-first descent runs after this related entity's own rows, so children's rows
            // follow their parent's in the output.
            getRelatedEntitySqlCommands(uniqueCollectionID, relEntity, sqlCommands, tableValueToEntityMap,
                                        gatherSqlCommands, sqlBatchController, sqlGenUtil);
        }

    } // end getRelatedEntitySqlCommands()


    ////////////////////////////////////////////////////////////////////////
    // Fields
    //////////

    protected int debugLevel = DEFAULT_DEBUG_LEVEL;
    protected static long startTime;
    protected static long timeSpent = -1;
    protected long lastTime;

    protected long maxValueID = 1;
    protected long maxTermID = 1;

    protected String connectString;
    protected Properties properties;
    protected TrinityTable [] tables;
    protected TrinityIndexerField [] fields;
    protected TrinityJoin [] joins;
    protected String [] stopList;

    protected EntityType [] entityTypes;
    protected EntityField [] entityFields;
    protected EntityRelationship [] entityRelations;

    /**
     * Starts at DEFAULT_OBJ_ENTITY_TYPE_ID, which main never changes.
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
     * Java runs field initializers in declaration order, so this call happens during construction,
     * before dbConnectorGenerator and the fields after it are assigned.
     */
    protected SqlQueryGenerator sqlQueryGeneratorUtil = getQueryGenerator();


    protected DatabaseConnectorGenerator dbConnectorGenerator;
    protected SqlBatchController sqlBatchController = null;
    protected TrinityIndexerProgressListener progressListener = null;
    protected boolean indexCancelled = false;

    //loadfile related variables

    protected String loadFilePathname = null;
    /**
     * The four load file names pair one-to-one with the four streams below: values,
     * value-to-entity map, terms and term-to-entity map.
     */
    protected String loadFilename_VALUES = null;
    protected String loadFilename_VTE_MAP = null;
    protected String loadFilename_TERMS = null;
    protected String loadFilename_TTE_MAP = null;

	/**
	 * All four streams start null.
	 */
	protected DataOutputStream dos_VALUES = null;
    protected DataOutputStream dos_VTE_MAP = null;
    protected DataOutputStream dos_TERMS = null;
	protected DataOutputStream dos_TTE_MAP = null;


}
