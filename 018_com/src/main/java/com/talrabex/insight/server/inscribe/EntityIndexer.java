/*
 * Builds a collection's value and keyword search indexes from its configured source tables,
 * staging everything in IT tables and then copying it into DT tables. A run first loads table,
 * join, field, stop-list and entity metadata. Value indexing then reads each entity field, writes
 * values and value-to-entity rows, links related entities and flattens their values onto the
 * entities that point to them. Term indexing splits those values into keywords and merges case
 * variants. Rows go out through one shared SqlBatchController or, in bulk mode, to delimited files
 * the operator loads before the run continues, while static flags steer each phase and
 * indexCancelled stops loops early.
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
import com.talrabex.insight.server.indexer.TrinityField;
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
 * Holds the run state for one collection: metadata arrays filled by the gather methods, the next
 * value and term IDs, the shared batch controller and the optional bulk-load streams. Most run
 * options are static fields, so assignments made through this in the second constructor change
 * them for every instance in the same JVM, and main relies on setting them before construction.
 */
public class EntityIndexer implements InsightTableNames {

    // Constants
    public static final String COMPONENT_NAME =
        "Insight Multiple Entity (v" + InsightVersion.version() + ") Database Indexer";
    public static final String COMPONENT_CODE = "IDX";
    public static final String BUILD_DATE = "1Dec2011";
    public static final int DEFAULT_DEBUG_LEVEL = 3;
    public static final String PROPS_FILE = "InsightTrinityIndexer.dat";
    /**
     * Run of spaces that getPadderSubstring cuts down to line up entity type names in the field
     * listing printed by go(); a name as long as this string or longer gets no padding at all.
     */
    public static final String PADDER = "                          ";
    public static final long PROGRESS_DISPLAY_DELAY = 200L;
    /**
     * Not final on purpose: each constructor replaces it with the configured date format, and
     * numeralizeDate reads it every time a TYPE_DATE value is converted, so the last constructor
     * to run decides the format for all conversions.
     */
    public static String DEFAULT_DATE_FORMAT_STRING = "yyyy-MM-dd HH:mm:ss.S";
    /**
     * Fallback query mode when the properties file has no DatabaseQueryMode entry; it feeds every
     * SqlQueryGenerator this class builds through getQueryGenerator.
     */
    public static int DEFAULT_QUERY_MODE = 0;
    // Default Object entity type ID, used when no preferred one is found
    public static int DEFAULT_OBJ_ENTITY_TYPE_ID = 1;

    // Called from command line
    public static Integer uniqueCollectionID = null;
    /**
     * Run options set by main's switches or by the second constructor; go() and the indexing
     * phases read them directly instead of receiving them as arguments. doFileLoad switches value
     * and term output from batched INSERT statements to load files that the operator must upload
     * before the run continues.
     */
    public static boolean doFileLoad = false;
    public static boolean doFullIndex = false;
    public static boolean doValueIndex = false;
    public static boolean doTermIndex = false;
    public static boolean force = false;
    /**
     * The hierarchy, flat browser, cache, fuzzy-date and multipage flags are not read by this
     * class's own indexing; main forwards them to TrinityIndexer after go() returns, and any one
     * of them being set starts that second run.
     */
    public static boolean doHierarchyIndex = false;
    public static boolean doFlatObjectDataBrowser = false;
	/**
	 * Changed only when an integer follows -flatobjbrow on the command line; otherwise the default
	 * is what TrinityIndexer receives.
	 */
	public static int maxChars = 30;
    public static boolean updateLiveCaches = false;
    public static boolean convertFuzzyDates = false;
    public static boolean generateMultipageDocuments = false;
    /**
     * When true, commitIndexingChanges empties every IT table after copying into the DT tables;
     * -stt or the saveTemporaryTables argument turns it off so staged rows can be inspected after
     * the run.
     */
    public static boolean clearTempTablesOnExit = true;

    /**
     * Load files are named prefix plus table tag plus _UID plus the collection ID plus this
     * extension; with no load path and collection 7 the values file is Idx_VALUES_UID7.txt.
     */
    public static final String DEFAULT_LOADFILE_NAME = "Idx";
    public static final String DEFAULT_LOADFILE_EXTENSION = ".txt";
    /**
     * Record terminator written after every load-file record, header included; the generated
     * control files declare the same string as the record separator, so the two must change
     * together or the bulk load splits records in the wrong places.
     */
    public static final String DEFAULT_LOADFILE_ENDOFRECORD = "]|#";
    public static final boolean GATHER_SQL_COMMANDS = false;


    /************************************************************************
     *** MAIN EXECUTION (for command line execution)
     ************************************************************************/

    public static void main(String[] args) {

        // Zero means no collection was given; any -uid value that parses as an integer replaces
        // it, and a value of zero or below later triggers the collection listing instead of
        // indexing.
        int uid = 0;
    		
		if (args.length >= 1) {
		    // The index only advances inside the branches, so each branch must increment i; a
		    // branch that did not would examine the same argument forever.
		    for (int i = 0; i < args.length; ) {
		
		        if (args[i].equalsIgnoreCase("-uid")
		        		|| args[i].equalsIgnoreCase("-uniquecollectionid")) {
		            i++;
                    if (i < args.length) {
                        try {
                            // When the next argument is not an integer the exception is swallowed
                            // and i stays on it, so the following pass reads that argument as a
                            // switch of its own; a trailing -uid with nothing after it leaves uid
                            // at 0.
                            uid = Integer.parseInt(args[i]);
                            i++;
		                }
		                catch (Exception exc) {}
                    }
		        }
		        else if (args[i].equalsIgnoreCase("-h")
		        		|| args[i].equalsIgnoreCase("-hierarchy")) {
		            i++;
		            doHierarchyIndex = true;
		        }
		        else if (args[i].equalsIgnoreCase("-a")
		        		|| args[i].equalsIgnoreCase("-all")) {
		            i++;
		            doFullIndex = true;
		        }
		        else if (args[i].equalsIgnoreCase("-v")
		        		|| args[i].equalsIgnoreCase("-values")) {
		            i++;
		            doValueIndex = true;
		        }
		        else if (args[i].equalsIgnoreCase("-t")
		        		|| args[i].equalsIgnoreCase("-terms")) {
		            i++;
		            doTermIndex = true;
		        }
		        else if (args[i].equalsIgnoreCase("-f")
		        		|| args[i].equalsIgnoreCase("-force")) {
		            i++;
		            force = true;
		        }
		        else if (args[i].equalsIgnoreCase("-stt")
		        		|| args[i].equalsIgnoreCase("-savetemptables")) {
		            i++;
                    clearTempTablesOnExit = false;
		        }
		        else if (args[i].equalsIgnoreCase("-b")
		        		|| args[i].equalsIgnoreCase("-bulk")) {
		            i++;
		            doFileLoad = true;
		        }
		        else if (args[i].equalsIgnoreCase("-u")
		        		|| args[i].equalsIgnoreCase("-updatecaches")) {
		            i++;
		            updateLiveCaches = true;
		        }
		        else if (args[i].equalsIgnoreCase("-fd")
		        		|| args[i].equalsIgnoreCase("-fuzzydates")) {
		            i++;
		            convertFuzzyDates = true;
		        }
		        else if (args[i].equalsIgnoreCase("-mpd")
		        		|| args[i].equalsIgnoreCase("-mpdgen")) {
		            i++;
		            generateMultipageDocuments = true;
		        } else if (args[i].equalsIgnoreCase("-flatobjbrow")) {
		            i++;
				    doFlatObjectDataBrowser = true;
                    // The character limit is optional: a number after -flatobjbrow is consumed,
                    // anything else is left for the next pass and maxChars keeps its default.
                    if (i < args.length) {
                        try {
							maxChars = Integer.parseInt(args[i]);
							i++;
					    }
                        catch (Exception exc) {}
                    }  
		        }
		        else if (args[i].equalsIgnoreCase("-?")
		        		|| args[i].equalsIgnoreCase("-help")
		        		|| args[i].equalsIgnoreCase("/?")) {
		            i++;
		            System.out.println("Switches: \n" +
		                               "   -uid <id>  OR   " +
		                               "-uniquecollectionid <id> : Unique Collection Identifier.\n" +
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
		            // Help ends the process with status -1 before any configuration or database
		            // work, even if other switches came earlier on the line.
		            System.exit(-1);
		        }
		        else {
		            // Unrecognised arguments are skipped without a message.
		            i++;
		        }
		    }
		}


        System.out.println("\n" + COMPONENT_NAME + "\n" +
                           "Build of " + BUILD_DATE + "\n");

        // Warns before construction; the same check after construction lists the available
        // collections and exits.
        if (uid <= 0) {
            System.out.println("\n\n Unique Collection ID is not specified."
                               + "  Use -help for the usage options\n\n");
        }

        // Must be set before the constructor runs, because the constructor uses it for the
        // preferred entity type lookup and for building the load file names.
        uniqueCollectionID = new Integer(uid);

		// Construction reads the properties file, sets up the batch controller and database
		// lookups, and can end the process when the configuration is unreadable or the connect
		// string is empty.
		EntityIndexer mei = new EntityIndexer();


		if (uid <= 0) {
            System.out.println("\n\nERROR. Indexer Failed.");
            System.out.println("\n\n Unique Collection ID is not specified."
                               + "  Use -help for the usage options\n\n");

            System.out.println( " Options for uniquecollectionid:\n");
            // Print the list of Collections available
            DatabaseConnector connector = mei.getDatabaseConnector();
            try {
                SqlQueryGenerator query = mei.getQueryGenerator();

                query.addTable( "IRCOLLECTIONCONFIGURATIONINFO", null, "*");
                query.addOrderBy( "IRCOLLECTIONCONFIGURATIONINFO", "UniqueCollectionID");

                connector.setQuery(query.getQuery());
                connector.runQuery();

                while (connector.more()) {
                    System.out.println("-uid " +
                            connector.getIntegerField("UniqueCollectionID") + ": " +
                            connector.getFieldByName("CollectionName") +
                            " [" + connector.getFieldByName("InstitutionID") + "-" +
                            connector.getFieldByName("CollectionID") + "-" +
                            connector.getFieldByName("VCID") + "]");
                    connector.next();
                }

                System.out.println("\n\n");
            } catch (Exception exc) {
                debugOut( "Exception in getting list of Unique Collection "
                            + "ID:\n" + InsightUtilities.getStackTrace(exc));
            } finally {
                // The listing connector is closed in finally, so it is released even when the
                // query or a field read fails.
                connector.close();
            }

			System.exit(0);
        }

	    // Performs value and term indexing only when -a, -v or -t was given; otherwise go() just
	    // tells the batch controller it is no longer needed.
	    mei.go();

        // Any of these flags starts a second pass through TrinityIndexer once this indexer is
        // done; it gets the same uid, bulk, force and temp-table settings, while the three boolean
        // arguments after doFileLoad are passed as false.
        if (	doHierarchyIndex
		    ||	doFlatObjectDataBrowser
            ||  updateLiveCaches
            ||  convertFuzzyDates
            ||  generateMultipageDocuments) {
	        TrinityIndexer ti =
	            new TrinityIndexer(new Integer(uid), 
                                   doFileLoad,
                                   false,
                                   false,
                                   false,
                                   doHierarchyIndex,
                                   force,
                                   doFlatObjectDataBrowser,
				        	 	   maxChars,
                                   updateLiveCaches,
                                   convertFuzzyDates,
                                   generateMultipageDocuments,
                                   clearTempTablesOnExit);
	        ti.go();
        }
    }

    /**
     * All output goes through Debug with an IDX: prefix; the one-argument forms log at
     * DEFAULT_DEBUG_LEVEL and the two-argument forms let prompts use a lower level so they still
     * appear.
     */
    public static void debugOut(String text) {
        debugOut(text, DEFAULT_DEBUG_LEVEL);
    }

    public static void debugOut(String text, int level) {
        Debug.debugOut(COMPONENT_CODE + ": " + text, level);
    }


    public static void debugOutStay(String text) {
        debugOutStay(text, DEFAULT_DEBUG_LEVEL);
    }

    /**
     * Ends with a carriage return and no newline, so the next output rewrites the same console
     * line; the progress displays use this to update in place.
     */
    public static void debugOutStay(String text, int level) {
        Debug.debugOutStay(COMPONENT_CODE + ": " + text + "\r", level);
    }

    public static void clearDebugOutStay() {
        // Overwrites the in-place line with spaces and returns the cursor, so the next message
        // does not show leftovers of a longer progress line.
        Debug.debugOutStay("                                                                               \r", DEFAULT_DEBUG_LEVEL);
    }

    /**
     * Returns PADDER.length() minus strLength spaces, taken from PADDER's tail; a name as long as
     * PADDER or longer gets an empty string rather than an exception.
     */
    public static String getPadderSubstring(int strLength) {
        if (strLength < PADDER.length())
            return PADDER.substring(strLength);
        return "";
    }

    /**
     * Counts the rows a query would return by wrapping it in SqlQueryGenerator's count query with
     * the alias ValueCount. Any failure is logged and reported as 0, so callers see an empty
     * result rather than an error. The connector is closed before returning, so a caller that
     * reuses it must set a new query first, as doTermIndexing and doEntityRelIndexing do.
     */
    public static int getRecordCount(DatabaseConnector connector, String query) {
        int count = 0;
        if (connector != null) {
            try {
                // The count runs as its own statement, so the real query is executed a second time
                // by the caller afterwards.
                connector.setQuery(SqlQueryGenerator.getCountQuery(query, "ValueCount"));
                debugOut("Count field value query:\n" + connector.getQuery());
                connector.runQuery();
                count = connector.getIntegerField("ValueCount");
            }
            catch (Exception exc) {
                count = 0;
                debugOut("Exception getting record count:\n" +
                         InsightUtilities.getStackTrace(exc));
            }
            connector.close();
        }
        return count;
    }

    /**
     * Groups repeated values in the map and records which objects carry each one. A null map or
     * value is ignored, and each call adds the object ID with its preferred flag and grouping to
     * the matching entry.
     */
    public static void registerValue(Map map,
                                     String value,
                                     boolean enabled,
                                     long objectID,
                                     boolean preferred,
                                     String grouping) {
        if (map != null && value != null) {
            // Keys are case-insensitive and split by the enabled flag: Paris and PARIS registered
            // enabled both use key paris-true and keep the spelling seen first, while a disabled
            // copy of the same text gets key paris-false and stays a separate entry.
            String key = value.toLowerCase() + "-" + enabled;
            TrinityValueToIndex vti = (TrinityValueToIndex)map.get(key);
            if (vti == null) {
                vti = new TrinityValueToIndex(value, false, enabled);
                map.put(key, vti);
            }
            vti.addObjectID(objectID, preferred, grouping);
        }
    }

    /**
     * Registers each parsed term in turn; a null vector registers nothing.
     */
    public static void registerTerms(Map map,
                                     Vector terms,
                                     int entityTypeID,
                                     long entityID,
                                     int fieldID,
                                     String grouping) {
        for (int i = 0; terms != null && i < terms.size(); i++) {
            registerTerm(map, (String)terms.elementAt(i), entityTypeID, entityID,
                         fieldID, grouping);
        }
    }

    /**
     * Adds one entity mapping to the entry for a term. A null map, term or grouping drops the
     * call, so a value whose grouping column came back null produces no terms.
     */
    public static void registerTerm(Map map,
                                    String term,  
                                    int entityTypeID,
                                    long entityID,
                                    int fieldID,
                                    String grouping) {
        if (map != null && term != null && grouping != null) {
            // Unlike values, terms are keyed exactly as given, so Rome and rome become separate
            // entries with separate TermIDs; filterTerms merges such case variants after they are
            // written to ITTERMS.
            String key = term;
            TrinityTermToIndex tti = (TrinityTermToIndex)map.get(key);
            if (tti == null) {
                tti = new TrinityTermToIndex(term);
                map.put(key, tti);
            }
            tti.addEntityID(entityTypeID, entityID, fieldID, grouping);
        }
    }

    /**
     * Delegates tokenizing and stop-word removal to TrinityIndexer, so both indexers split text by
     * the same rules and stop list format.
     */
    public static Vector parseTerms(String value, String[] stopList) {
        return TrinityIndexer.parseTerms(value, stopList);
    }



    /**
     * Builds the adjacency map used by flattening, where each entity key maps to the list of
     * entities it links to. A null related entity only ensures the key exists with an empty list,
     * which still lets the tree walk reach it. Because doEntityFlattening passes a TreeMap, Entity
     * keys must be mutually comparable for the map lookups to work.
     */
    public static void registerEntityMapping(Map entityMap,
                                             Entity entity,
                                             Entity relEntity,
                                             EntityValueDetails valueDetails) {
        if (entityMap != null && entity != null) {
            List relEntities = (List)entityMap.get(entity);
            if (relEntities == null) {
                relEntities = new Vector(1);
                entityMap.put(entity, relEntities);
            }
            if (relEntity != null) {
                // A related entity already in the list, found through equals, is reused, so the
                // value details attach to the stored instance; one related entity thereby collects
                // every value row found for it instead of appearing twice.
                int index = relEntities.indexOf(relEntity);
                if (index > -1) {
                    relEntity = (Entity)relEntities.get(index);
                }
                else {
                    relEntities.add(relEntity);
                }
                relEntity.addReferenceObject(valueDetails);
            }
        }
    }

    /**
     * Turns the adjacency map into a tree rooted at entity. Direct links are attached first, then
     * each related entity is expanded from the map in turn, so an entity two links away becomes a
     * related entity of a related entity. severRelatedEntities clears links from any earlier
     * expansion, because the same key objects are expanded again under other roots.
     */
    public static void setRelatedEntities(Map entityMap, Entity entity) {
        if (entity != null && entityMap != null) {
            entity.severRelatedEntities();
            List relEntities = (List)entityMap.get(entity);
            if (relEntities != null) {
                 // first set direct relationships
                for (int i = 0; i < relEntities.size(); i++) {
                    entity.addRelatedEntity((Entity)relEntities.get(i));
                }
                // then set indirect relationships
                for (int i = 0; i < relEntities.size(); i++) {
                    setRelatedEntities(entityMap, (Entity)relEntities.get(i));
                }
            }
        }
    }

    /**
     * Convenience form that writes to ITVALUETOENTITYMAP, the temporary value-to-entity table
     * filled during value indexing.
     */
    public static void getRelatedEntitySqlCommands(Integer uniqueCollectionID, Entity entity,
                                                   List sqlCommands,
                                                   boolean gatherSqlCommands,
                                                   SqlBatchController sqlBatchController,
                                                   SqlQueryGenerator sqlGenUtil) {
        getRelatedEntitySqlCommands(uniqueCollectionID, entity,
                                    sqlCommands, "ITVALUETOENTITYMAP",
                                    gatherSqlCommands,
                                    sqlBatchController, sqlGenUtil);
    }

    /**
     * Walks the tree built by setRelatedEntities depth first and emits one INSERT per value detail
     * held by each related entity. Each row credits the value to the starting entity's topmost
     * parent, records the related entity carrying it and the immediate parent entity, and uses the
     * related entity's getSecondClassParentEntityID as grouping. Commands are collected in
     * sqlCommands when gatherSqlCommands is set and otherwise posted to the batch controller; with
     * neither, rows are built and discarded.
     */
    public static void getRelatedEntitySqlCommands(Integer uniqueCollectionID, Entity entity,
                                                   List sqlCommands,
                                                   String tableValueToEntityMap,
                                                   boolean gatherSqlCommands,
                                                   SqlBatchController sqlBatchController,
                                                   SqlQueryGenerator sqlGenUtil) {

        // With gathering off, sqlCommands may be null; doEntityFlattening passes null in exactly
        // this way.
        if (entity != null && entity.getRelatedEntities() != null &&
            (!gatherSqlCommands || sqlCommands != null)) {

            Entity relEntity;
            EntityValueDetails details;
            // Evaluated once for the entity passed to this call; each recursive call asks its own
            // relEntity, so deeper levels credit values to whatever that entity reports as its
            // topmost parent.
            Entity topmostParent = entity.getTopmostParent();
            StringBuffer fieldList;
            StringBuffer valueList;
            long grouping;
            String sqlCommand;

            for (int i = 0; i < entity.getRelatedEntities().size(); i++) {
                relEntity = (Entity)entity.getRelatedEntities().get(i);
                grouping = relEntity.getSecondClassParentEntityID();
                // A null reference list writes nothing for this related entity but the recursion
                // below still visits its own related entities; reference objects of any other
                // class are skipped.
                for (int j = 0; relEntity.getReferenceObjects() != null &&
                                j < relEntity.getReferenceObjects().size(); j++) {

                    if (relEntity.getReferenceObjects().get(j) instanceof EntityValueDetails) {
                        details = (EntityValueDetails)relEntity.getReferenceObjects().get(j);
                        fieldList = new StringBuffer();
                        valueList = new StringBuffer();
                        sqlGenUtil.appendFieldAndValue(fieldList, "UniqueCollectionID",
                                SqlQueryGenerator.VALUE_TYPE_NUMBER,
                                valueList, uniqueCollectionID.toString());
                        sqlGenUtil.appendFieldAndValue(fieldList, "ValueID",
                                SqlQueryGenerator.VALUE_TYPE_NUMBER,
                                valueList, details.getValueID() + "");
                        sqlGenUtil.appendFieldAndValue(fieldList, "EntityTypeID",
                                SqlQueryGenerator.VALUE_TYPE_NUMBER,
                                valueList, topmostParent.getEntityTypeID());
                        sqlGenUtil.appendFieldAndValue(fieldList, "EntityID",
                                SqlQueryGenerator.VALUE_TYPE_NUMBER,
                                valueList, topmostParent.getEntityID());
                        sqlGenUtil.appendFieldAndValue(fieldList, "RelEntityTypeID",
                                SqlQueryGenerator.VALUE_TYPE_NUMBER,
                                valueList, relEntity.getEntityTypeID());
                        sqlGenUtil.appendFieldAndValue(fieldList, "RelEntityID",
                                SqlQueryGenerator.VALUE_TYPE_NUMBER,
                                valueList, relEntity.getEntityID());
                        sqlGenUtil.appendFieldAndValue(fieldList, "ParentEntityTypeID",
                                SqlQueryGenerator.VALUE_TYPE_NUMBER,
                                valueList, entity.getEntityTypeID());
                        sqlGenUtil.appendFieldAndValue(fieldList, "ParentEntityID",
                                SqlQueryGenerator.VALUE_TYPE_NUMBER,
                                valueList, entity.getEntityID());
                        sqlGenUtil.appendFieldAndValue(fieldList, "Preferred",
                                SqlQueryGenerator.VALUE_TYPE_NUMBER,
                                valueList, details.isPreferred() ? "1" : "0");
                        sqlGenUtil.appendFieldAndValue(fieldList, "DisplayOrder",
                                       SqlQueryGenerator.VALUE_TYPE_NUMBER,
                                       valueList, details.getDisplayOrder());
                        sqlGenUtil.appendFieldAndValue(fieldList, "Grouping",
                                SqlQueryGenerator.VALUE_TYPE_STRING,
                                valueList, grouping);

                        // Field names and values were appended pairwise by the calls above in the
                        // same order, so the column list and the VALUES list stay aligned.
                        sqlCommand = "INSERT INTO " + tableValueToEntityMap
                                     + " (" + fieldList.toString() + ")" +
                                     " VALUES (" + valueList.toString() + ")";
                        if (gatherSqlCommands) {
                            sqlCommands.add(sqlCommand);
                        }
                        else if (sqlBatchController != null) {
                            sqlBatchController.postSqlCommand(sqlCommand);
                        }
                    }
                }
                // Recurses only after this related entity's own rows, so the INSERTs come out in
                // depth-first order.
                getRelatedEntitySqlCommands(uniqueCollectionID, relEntity,
                                            sqlCommands, tableValueToEntityMap,
                                            gatherSqlCommands,
                                            sqlBatchController, sqlGenUtil);
            }
        }
    }

//-----------------------------------------------------------------------------

    // Debug level
    protected int debugLevel = DEFAULT_DEBUG_LEVEL;
    /**
     * Static so exitError and the progress methods can measure elapsed time from the start of
     * go().
     */
    protected static long startTime;
    /**
     * Stays -1 until go() finishes; exitError then measures elapsed time itself instead of reusing
     * the finished figure.
     */
    protected static long timeSpent = -1;
    /**
     * Elapsed milliseconds at the last time the value and term progress methods refreshed their
     * time strings; they recompute only when more than 2000 ms have passed since.
     */
    protected long lastTime;
    /**
     * Highest value ID handed out so far; it is seeded from DTVALUES before value writing and
     * incremented before each value, so new IDs continue above existing ones. maxTermID works the
     * same way for DTTERMS.
     */
    protected long maxValueID = 1;
    protected long maxTermID = 1;

    protected String connectString;
    protected Properties properties;
    /**
     * Metadata arrays filled by the gather methods in go(); getTable, getJoin, getField and
     * getEntityType search them linearly and return null before they are loaded or when no ID
     * matches.
     */
    protected TrinityTable[] tables;
    protected TrinityIndexerField[] fields;
    protected TrinityJoin[] joins;
    protected String[] stopList;
    protected EntityType[] entityTypes;
    protected EntityField[] entityFields;
    protected EntityRelationship[] entityRelations;
    /**
     * Entity type treated as the Object type when value and term mappings are copied into the
     * object tables and when the media map is seeded; each constructor replaces the default with
     * the collection's preferred type.
     */
    protected int objEntityTypeID = DEFAULT_OBJ_ENTITY_TYPE_ID;

    /**
     * Cached time strings, refreshed at most every 2 seconds and reprinted on the in-place
     * progress line between refreshes.
     */
    protected String elapsedTime;
    protected String remainingTime;

    /**
     * Null when no diacritic mappings were found; value indexing tests for null to decide whether
     * to register normalized variants.
     */
    protected DiacriticMappings dcMappings;

    protected long incrementalLastTime = 400;

    protected int queryMode =  DEFAULT_QUERY_MODE;
    protected String globalEscapeDelimiter = null;
    protected String unicodeFieldPrefix = null;
    /**
     * Built here with the default query settings, then rebuilt by each constructor once queryMode,
     * the escape delimiter and the unicode prefix are known.
     */
    protected SqlQueryGenerator sqlQueryGeneratorUtil = getQueryGenerator();

    protected DatabaseConnectorGenerator dbConnectorGenerator;
    /**
     * Shared by value writing, term writing, term filtering and flattening; each phase calls
     * executeRemainingCommands before the next one queries the rows it posted.
     */
    protected SqlBatchController sqlBatchController = null;

    /**
     * Optional GUI hook; when it is null, prompts read the console and exitError ends the process.
     */
    protected TrinityIndexerProgressListener progressListener = null;
    /**
     * Set through setIndexCancelled, including by exitError when a listener is attached; loops
     * test it so a failed or cancelled run stops without further writes.
     */
    protected boolean indexCancelled = false;
    /**
     * Bulk-load state: the directory prefix for load files, the four file names built in the
     * constructors, and the data streams opened by the value and term phases. exitError closes any
     * stream still open.
     */
    protected String loadFilePathname = null;
    protected String loadFilename_VALUES  = null;
    protected String loadFilename_VTE_MAP = null;
    protected String loadFilename_TERMS   = null;
    protected String loadFilename_TTE_MAP = null;
    protected DataOutputStream dos_VALUES  = null;
    protected DataOutputStream dos_VTE_MAP = null;
    protected DataOutputStream dos_TERMS   = null;
    protected DataOutputStream dos_TTE_MAP = null;

//-----------------------------------------------------------------------------

    public EntityIndexer() {

        // load properties
        properties = loadProperties();

        // The connector generator, connect string, query settings, date format, debug level and
        // batch size all come from the properties just loaded, which is why they are read before
        // anything touches the database.
        dbConnectorGenerator = DatabaseConnectorGenerator.getCustomGenerator(properties);
        connectString = properties.getProperty("DatabaseConnect");

        // A non-numeric DatabaseQueryMode throws NumberFormatException out of the constructor,
        // whereas DebugLevel and BatchSize fall back to their defaults.
        queryMode = Integer.parseInt(properties.getProperty("DatabaseQueryMode", DEFAULT_QUERY_MODE + ""));

        globalEscapeDelimiter = properties.getProperty("GlobalEscapeDelimiter");
        unicodeFieldPrefix = properties.getProperty("UnicodeFieldPrefix");
        // Rebuilt now that the query settings are known; the field initializer ran before they
        // were read.
        sqlQueryGeneratorUtil = getQueryGenerator();

        // Overwrites the static default, so every later date conversion in this JVM uses the
        // configured format.
        DEFAULT_DATE_FORMAT_STRING = properties.getProperty("DateFormatString", DEFAULT_DATE_FORMAT_STRING);

        try {
            // A non-numeric DebugLevel is ignored and the default level stays in effect.
            debugLevel = Integer.parseInt(properties.getProperty("DebugLevel", DEFAULT_DEBUG_LEVEL + ""));
            Debug.setDebugLevel(debugLevel);
        }
        catch (NumberFormatException nfexc) {
        }

        debugOut("");

        dcMappings = new DiacriticMappings();

        debugOut("");

        // An empty mapping set becomes null, so value indexing skips normalization with a single
        // null check.
        if (!dcMappings.hasMappings()) {
            debugOut("No DiacriticMappings found.");
            dcMappings = null;
        }
        else {
            debugOut("DiacriticMappings found.");
        }

        // Nothing can be indexed without a connect string, so the process stops here with status
        // 0.
        if (connectString == null || connectString.length() == 0) {
            debugOut("Connect string is empty.  Stopping.");
            System.exit(0);
        }

        int batchSize = 100;
        try {
            // A missing BatchSize makes parseInt(null) throw NumberFormatException, so the default
            // of 100 applies just as it does for a non-numeric value.
            batchSize = Integer.parseInt(properties.getProperty("BatchSize"));
        }
        catch (NumberFormatException nfexc) {
            batchSize = 100;
        }

        debugOut("");
        debugOut("SQL command batch size: " + batchSize);
        debugOut("");

        // The batch controller gets a connector of its own and the configured batch size; the
        // preferred Object type lookup that follows needs the static uniqueCollectionID to be set
        // already.
        sqlBatchController = new SqlBatchController(getDatabaseConnector(), batchSize);

        // get the preferred Object Entity Type ID
        objEntityTypeID = getPreferredEntityTypeID(uniqueCollectionID);

        // Example: with collection 7 the four names are Idx_VALUES_UID7.txt,
        // Idx_VALUETOENTITYMAP_UID7.txt, Idx_TERMS_UID7.txt and Idx_TERMTOENTITYMAP_UID7.txt. This
        // constructor never assigns loadFilePathname, so the files land in the working directory.
        if (doFileLoad) {
            String filePrefix;
            if (loadFilePathname != null)
                filePrefix = InsightUtilities.concatFilepath(loadFilePathname, DEFAULT_LOADFILE_NAME);
            else
                filePrefix = DEFAULT_LOADFILE_NAME;

            loadFilename_VALUES  = filePrefix + "_VALUES" +
                                   "_UID" + uniqueCollectionID + DEFAULT_LOADFILE_EXTENSION;
            loadFilename_VTE_MAP = filePrefix + "_VALUETOENTITYMAP" +
                                   "_UID" + uniqueCollectionID + DEFAULT_LOADFILE_EXTENSION;
            loadFilename_TERMS   = filePrefix + "_TERMS" +
                                   "_UID" + uniqueCollectionID + DEFAULT_LOADFILE_EXTENSION;
            loadFilename_TTE_MAP = filePrefix + "_TERMTOENTITYMAP" +
                                   "_UID" + uniqueCollectionID + DEFAULT_LOADFILE_EXTENSION;
        }
    }

    /**
     * Asks TrinityConnector for the collection's preferred entity type on a connector of its own.
     * Any failure is logged and DEFAULT_OBJ_ENTITY_TYPE_ID is returned instead, and the connector
     * is closed in every case.
     */
    protected int getPreferredEntityTypeID(Integer uniqueCollectionID) {

        int preferredEntityTypeID = DEFAULT_OBJ_ENTITY_TYPE_ID;

        DatabaseConnector connector = null;
        try {
            connector = getDatabaseConnector();
            SqlQueryGenerator query = getQueryGenerator();

            preferredEntityTypeID =
                TrinityConnector.getPreferredEntityTypeID(uniqueCollectionID,
                                                          connector, query);
        }
        catch (Exception exc) {
            debugOut("Exception while getting \"preferred\" entity type ID:\n" +
                     InsightUtilities.getStackTrace(exc));
        }
        finally {
            if (connector != null)
                connector.close();
        }

        return preferredEntityTypeID;
    }

    /**
     * Form for callers that supply settings directly rather than through the properties file. It
     * assigns the static run flags, so they carry over to other instances in the same JVM, and
     * sets doFullIndex false; go() then treats doValueIndex and doTermIndex both true as a full
     * run. Load file names follow the same pattern as the no-argument constructor, placed under
     * loadFilePathname when one is given.
     */
    public EntityIndexer(Integer uniqueCollectionID,
                         boolean doValueIndex,
                         boolean doTermIndex,
                         boolean doFileLoad,
                         String loadFilePathname,
                         int batchSize,
                         int queryMode,
                         String globalEscapeDelimiter,
                         String unicodeFieldPrefix,
                         String dateFormatString,
                         File diacriticsFile,
                         boolean force,
                         boolean saveTemporaryTables,
                         int debugLevel,
                         String connectString,
                         DatabaseConnectorGenerator dbConnectorGenerator) {

        // initialization
        this.uniqueCollectionID = uniqueCollectionID;
        this.doFileLoad = doFileLoad;
        this.doFullIndex = false;
        this.doValueIndex = doValueIndex;
        this.doTermIndex = doTermIndex;
        this.force = force;
        // Stored inverted: the caller says which tables to keep, while the field says whether to
        // clear them.
        this.clearTempTablesOnExit = !saveTemporaryTables;
        this.loadFilePathname = loadFilePathname;

        this.queryMode = queryMode;
        this.globalEscapeDelimiter = globalEscapeDelimiter;
        this.unicodeFieldPrefix = unicodeFieldPrefix;
        this.sqlQueryGeneratorUtil = getQueryGenerator();

        DEFAULT_DATE_FORMAT_STRING = dateFormatString;

        this.dbConnectorGenerator = dbConnectorGenerator;
        this.connectString = connectString;
        try {
            this.debugLevel = debugLevel;
            Debug.setDebugLevel(debugLevel);
        }
        catch (NumberFormatException nfexc) {
        }

        debugOut("");

        // A supplied diacritics file takes precedence over the default mapping source.
        if (diacriticsFile != null)
            dcMappings = new DiacriticMappings(diacriticsFile);
        else
            dcMappings = new DiacriticMappings();

        debugOut("");

        if (!dcMappings.hasMappings()) {
            debugOut("No DiacriticMappings found.");
            dcMappings = null;
        }
        else {
            debugOut("DiacriticMappings found.");
        }

        debugOut("");
        debugOut("SQL command batch size: " + batchSize);
        debugOut("");

        // Same sequence as the no-argument constructor: batch controller first, then the preferred
        // entity type lookup, then the load file names.
        sqlBatchController = new SqlBatchController(getDatabaseConnector(), batchSize);

        // get the preferred Object Entity Type ID
        objEntityTypeID = getPreferredEntityTypeID(uniqueCollectionID);

        // With a load path, names become that path joined with Idx_VALUES_UID7.txt and so on,
        // through InsightUtilities.concatFilepath.
        if (doFileLoad) {
            String filePrefix;
            if (loadFilePathname != null)
                filePrefix = InsightUtilities.concatFilepath(loadFilePathname, DEFAULT_LOADFILE_NAME);
            else
                filePrefix = DEFAULT_LOADFILE_NAME;

            loadFilename_VALUES  = filePrefix + "_VALUES" +
                                   "_UID" + uniqueCollectionID + DEFAULT_LOADFILE_EXTENSION;
            loadFilename_VTE_MAP = filePrefix + "_VALUETOENTITYMAP" +
                                   "_UID" + uniqueCollectionID + DEFAULT_LOADFILE_EXTENSION;
            loadFilename_TERMS   = filePrefix + "_TERMS" +
                                   "_UID" + uniqueCollectionID + DEFAULT_LOADFILE_EXTENSION;
            loadFilename_TTE_MAP = filePrefix + "_TERMTOENTITYMAP" +
                                   "_UID" + uniqueCollectionID + DEFAULT_LOADFILE_EXTENSION;
        }
    }

    /**
     * Returns a connector from the generator for the configured connect string; callers close the
     * connectors they take.
     */
    protected DatabaseConnector getDatabaseConnector() {
        return (dbConnectorGenerator.getConnector(connectString));
    }

    /**
     * A new generator each call, so tables, joins and conditions added for one query never leak
     * into another.
     */
    protected SqlQueryGenerator getQueryGenerator() {
        return (new SqlQueryGenerator(queryMode, globalEscapeDelimiter, unicodeFieldPrefix));
    }

    /**
     * Shared generator used for appendFieldAndValue when INSERT statements are built.
     */
    protected SqlQueryGenerator getQueryGeneratorUtil() {
        return (sqlQueryGeneratorUtil);
    }

//-----------------------------------------------------------------------------

    protected String getStringField(DatabaseConnector db, String fieldName) {
        // These field readers route any lookup failure to exitError with the column name and
        // query. Without a progress listener that ends the process; with one they return the
        // default value (null, 0, false or null date) and the run is already marked cancelled.
        String toReturn = null;
        try {
            toReturn = db.getFieldByName(fieldName);
        }
        catch (Exception exc) {
            exitError("Could not find field \"" + fieldName + "\" in query:\n" +
                      db.getQuery() + "\nException:\n" +
                      InsightUtilities.getStackTrace(exc));
        }
        return toReturn;
    }

    protected int getIntegerField(DatabaseConnector db, String fieldName) {
        int toReturn = 0;
        try {
            toReturn = db.getIntegerFieldByName(fieldName);
        }
        catch (Exception exc) {
            exitError("Could not find field \"" + fieldName + "\" in query:\n" +
                      db.getQuery() + "\nException:\n" +
                      InsightUtilities.getStackTrace(exc));
        }
        return toReturn;
    }

    protected boolean getBooleanField(DatabaseConnector db, String fieldName) {
        boolean toReturn = false;
        try {
            toReturn = db.getBooleanField(fieldName);
        }
        catch (Exception exc) {
            exitError("Could not find field \"" + fieldName + "\" in query:\n" +
                      db.getQuery() + "\nException:\n" +
                      InsightUtilities.getStackTrace(exc));
        }
        return toReturn;
    }

    protected long getLongField(DatabaseConnector db, String fieldName) {
        long toReturn = 0;
        try {
            toReturn = db.getLongField(fieldName);
        }
        catch (Exception exc) {
            exitError("Could not find field \"" + fieldName + "\" in query:\n" +
                      db.getQuery() + "\nException:\n" +
                      InsightUtilities.convertStackTraceToString(exc));
        }
        return toReturn;
    }

    protected Date getDateField(DatabaseConnector db, String fieldName) {
        Date toReturn = null;
        try {
            toReturn = db.getDateFieldByName(fieldName);
        }
        catch (Exception exc) {
            exitError("Could not find field \"" + fieldName + "\" in query:\n" +
                      db.getQuery() + "\nException:\n" +
                      InsightUtilities.convertStackTraceToString(exc));
        }
        return toReturn;
    }

    protected long numeralizeDate(String dateString){
        // Converts a date string with the configured format into the number stored for TYPE_DATE
        // values; a parse failure goes through exitError and yields 0 if the run continues.
        long toReturn = 0;
        try {
            toReturn = InsightUtilities.numeralizeDate(dateString, DEFAULT_DATE_FORMAT_STRING);
            return toReturn;
        }
        catch (Exception exc) {
            exitError("Couldn't convert date " + dateString +
                      " into millisecond value. Exception:\n" +
                      InsightUtilities.convertStackTraceToString(exc));
        }
        return toReturn;
    }

//-----------------------------------------------------------------------------

    public void go() {

        // Static so exitError and the progress methods measure from the start of this run.
        startTime = System.currentTimeMillis();

        boolean sourceless = false;

        // Nothing is indexed unless a full, value or term run was requested and the run has not
        // been cancelled.
        if ((doFullIndex || doValueIndex || doTermIndex) && !indexCancelled) {

        try {
            debugOut("");
            debugOut("Gathering Insight Source (IS) information from database.");
            // Order matters: tables load first because joins, fields and entity types resolve
            // tables by ID; joins come before fields; entity fields come last since they resolve
            // entity types, IR fields, joins and tables.
            gatherTableData(uniqueCollectionID);
            gatherJoinData(uniqueCollectionID);
            gatherFieldData();
            gatherStopList();
            // True when any entity type lacks a usable source table or ID column.
            sourceless = gatherEntityTypes(uniqueCollectionID);
            // if source tables not exist, then no indexing
            if (sourceless && (doFullIndex || doValueIndex)) {
                 // Term-only runs continue without source tables because they read values already
                 // indexed in DTVALUES; value and full runs stop here. When a listener is attached
                 // exitError returns, and this return ends the run.
                 debugOut("Could not find source tables. Cannot perform value or term indexing");
                 exitError("This collection does not support value indexing");
                 return;
            }

            gatherEntityFields(uniqueCollectionID);
            gatherEntityRelationships(uniqueCollectionID);

            debugOut("");
            debugOut("Clearing out temporary indices.");
            debugOut("");

            try {
                if (!indexCancelled) {
                    // Starts from empty IT tables so staged rows come only from this run,
                    // including rows kept by an earlier run with -stt.
                    clearTemporaryTables(uniqueCollectionID);
                }
            }
            catch (Exception exc) {
                exitError("Exception while clearing temporary tables:\n" +
                          InsightUtilities.convertStackTraceToString(exc));
            }

            debugOut("");
            debugOut("  " + entityTypes.length + " indexable entity types.");
            debugOut("  " + entityFields.length + " entity fields:");
            for (int i = 0; i < entityFields.length; i++) {
                // Numbers below 10 get an extra leading space so one- and two-digit numbers line
                // up, and names are padded to PADDER's width before the source field name.
                debugOut("  Entity field " +
                         ((i < 9) ? " " : "") + (i + 1) +
                         ": " + entityFields[i].
                                getEntityType().getName() +
                                getPadderSubstring(entityFields[i].
                                    getEntityType().getName().length()) +
                                " - " + entityFields[i].getTrinityField().sourceName);
            }
            debugOut("");
            debugOut("Indexing.");
            debugOut("");

            // A full run implies both phases, and asking for both is treated as a full run, so
            // doFullIndexing handles the combined case and a single phase runs alone otherwise.
            if (doFullIndex) {
               doValueIndex = true;
               doTermIndex  = true;
            }
            else if (doValueIndex && doTermIndex) {
               doFullIndex  = true;
            }

            if (doFullIndex && !indexCancelled) {
               doFullIndexing(uniqueCollectionID);
            }
            else if (doValueIndex && !indexCancelled) {
               doValueIndexing(uniqueCollectionID);
            }
            else if (doTermIndex && !indexCancelled) {
               doTermIndexing(uniqueCollectionID, false);
            }

            // Runs even after cancellation; it only fills IRENTITYMEDIAMAP when that table is
            // empty.
            updateTableEntityToMediaMap();
            clearDebugOutStay();

            // clear new destination tables and copy the temp values into them.
            if (!indexCancelled) {
            try {
            	// Commit the changes from temporary tables to real tables
                commitIndexingChanges(uniqueCollectionID);
            }
            catch (Exception exc) {
                exitError("Exception while clearing and copying to " +
                          "destination tables:\n" +
                          InsightUtilities.convertStackTraceToString(exc));
            }
            }
            debugOut("");

            // Recorded so a later exitError reports this figure instead of measuring again.
            timeSpent = System.currentTimeMillis() - startTime;
            debugOut("Time spent indexing including waits: " +
                               formatTimeString((int)(timeSpent / 1000)));
        }
        catch (Exception exc) {
            exitError("Exception while Indexing:\n" +
                      InsightUtilities.convertStackTraceToString(exc));
        }
            catch (JdbcConnectorError err) {
                // JdbcConnectorError lies outside the Exception hierarchy, so the clause above
                // does not catch it and this one logs it separately before failing the run.
                debugOut("  Caught JdbcConnectorError while Indexing: " +
                         InsightUtilities.getStackTrace(err));
                exitError("Caught JdbcConnectorError while Indexing:\n" +
                         InsightUtilities.getStackTrace(err));
            }
        }
        // Runs on every path, including when no indexing was requested, so the batch controller
        // learns it is no longer needed.
        if (sqlBatchController != null) {
            sqlBatchController.setStillNeeded(false);
        }

    }

    /**
     * Values first, then terms read from the IT tables that the value phase just filled
     * (readFromTemp true), so keyword search covers the freshly flattened values rather than the
     * old DT contents.
     */
    protected void doFullIndexing(Integer uniqueCollectionID) {

                if (!indexCancelled)
                    doValueIndexing(uniqueCollectionID);

                if (!indexCancelled)
                    doTermIndexing(uniqueCollectionID, true);

                debugOut("");
                debugOut("SQL command execution time: " +
                         formatTimeString((int)(sqlBatchController.getExecTime() / 1000)));
    }

    /**
     * For each entity field, reads its source rows ordered by entity ID, collects distinct values
     * in a TreeMap, then writes each value with a new ID plus its value-to-entity rows. After all
     * fields it flushes the batch or waits for a bulk upload, builds entity relationships,
     * flattens related values onto their parents and copies object rows to ITVALUETOOBJECT, each
     * step reading what the previous one wrote.
     */
    protected void doValueIndexing(Integer uniqueCollectionID) {

                long sTime = System.currentTimeMillis();
                // Set even when this phase is called directly, so commitIndexingChanges copies the
                // value tables and the term phase's closing message reflects it.
                doValueIndex = true;

                debugOut("");
                debugOut("Value indexing for UID: " +	uniqueCollectionID.toString());
                debugOut("");

                FileOutputStream   fos_VALUES = null;
                FileOutputStream   fos_VTE_MAP = null;
                BufferedOutputStream bos_VALUES = null;
                BufferedOutputStream bos_VTE_MAP = null;
                boolean isFirstRecord = true;
                // A file that cannot be opened turns bulk mode off before exitError, so a run that
                // continues under a listener writes through SQL instead of through null streams.
                if (doFileLoad) {
                    try {
                    // open file for writing
                    fos_VALUES  = new FileOutputStream(loadFilename_VALUES);
                    bos_VALUES  = new BufferedOutputStream(fos_VALUES);
                    dos_VALUES  = new DataOutputStream(bos_VALUES);
                    fos_VTE_MAP = new FileOutputStream(loadFilename_VTE_MAP);
                    bos_VTE_MAP = new BufferedOutputStream(fos_VTE_MAP);
                    dos_VTE_MAP = new DataOutputStream(bos_VTE_MAP);
                    }
                    catch(IOException exc) {
                      doFileLoad = false;
                      exitError("Exception while indexing fields:\n" +
                      InsightUtilities.convertStackTraceToString(exc));
                    }
                }

                // Seeds the ID counter from the destination table so new value IDs start above
                // existing ones.
                maxValueID = TrinityIndexer.getMaxValueID(getDatabaseConnector(), "DTVALUES");

                if (progressListener != null) {
                    progressListener.setBorderTitle("Value Indexing");
                    progressListener.setValuePb3Maximum(entityFields.length);
                }

                for (int field = 0; field < entityFields.length; field++) {

                    if (!indexCancelled) {
		
                        if (progressListener != null) {
                            progressListener.reportTime(System.currentTimeMillis(), entityFields.length);
                            progressListener.setValuePb1Value(0);
                            progressListener.setValuePb1Maximum(100);
                            progressListener.setValuePb2Value(0);
                        }
		
                        EntityField currentField = entityFields[field];
                        MutableLong recordNumber = new MutableLong();
                        long totalRecords = 0;
                        // Progress band for this field, computed from the IR field count plus one:
                        // with 4 IR fields, field 2 starts at 200 / 5 = 40 percent and spans 100 /
                        // 5 = 20 percent. The guard keeps each divisor at least 1.
                        int fieldPercent  = field * 100 / ((fields.length + 1 > 0) ? fields.length + 1 : 1);
                        int fieldImpact   = 100 / ((fields.length + 1 > 0) ? fields.length + 1 : 1);

                        debugOut("  Entity field: " + currentField.getEntityType().getName() + " : " +
                                 currentField.getTrinityField().sourceName);
                        if (progressListener != null) {
                            progressListener.setValueIndexingFieldText("" + 
                                                                       currentField.getTrinityField().sourceName);
                        }

                        // A TreeMap keeps values sorted by key, so they are written in lower-cased
                        // alphabetical order and receive ascending IDs in that order.
                        Map vtiMap = new TreeMap();
                        Collection valuesToIndex = vtiMap.values();
                        TrinityValueToIndex vti = null;
                        boolean preferred = true;
                        boolean allValuesNull = true;
                        long lastEntityID = 0;
                        String lastValue = "";
                        String lastGrouping = "";
		
                        if (!indexCancelled) {
                        try {
                            DatabaseConnector dbConnector = getDatabaseConnector();
                            String fieldQuery = createEntityFieldQuery(currentField);

                            clearDebugOutStay();
                            Debug.debugOutStay("  Querying field values.\r", DEFAULT_DEBUG_LEVEL);

                            long aTime, currTime = System.currentTimeMillis();
                            // Counted on one connector, which getRecordCount closes, so a fresh
                            // connector runs the real query below.
                            totalRecords = getRecordCount(dbConnector, fieldQuery);

                            debugOut("Total record count: " + totalRecords);
                            debugOut("Time spent getting record count: " +
                                     formatTimeString((int) ((System.currentTimeMillis() - currTime) / 1000)));

                            currTime = System.currentTimeMillis();

                            dbConnector = getDatabaseConnector();
                            dbConnector.setQuery(fieldQuery);
                            debugOut("Field query:\n" + dbConnector.getQuery());
                            dbConnector.runQuery();

                            debugOut("Time spent getting records: " +
                                     formatTimeString((int) ((System.currentTimeMillis() - currTime) / 1000)));

                            clearDebugOutStay();
                            currTime = System.currentTimeMillis();
                            long totalPreferredTime = 0, totalRegisterTime = 0;
                            long timeSpent;
                            // Tracks whether the current entity already has a preferred value; it
                            // is reset when the entity ID changes, which works because
                            // createEntityFieldQuery orders rows by entity ID.
                            boolean objectIdAlreadyMarkedPreferred = false;

                            while (dbConnector.more() && !indexCancelled) {
                                long entityID = getLongField(dbConnector, currentField.getEntityType().getEntityIDColumnName());
                                // A row is preferred when the field has no preferred-value column
                                // or that column holds 1; any error reading the column counts as
                                // preferred.
                                try {
                                // mark "preferred" column for this field, if it's specified accordingly

                                    preferred = (currentField.getPrefValueColumnName() == null ||
                                                 currentField.getPrefValueColumnName().length() == 0 ||
                                                 dbConnector.getIntegerFieldByName(currentField.getPrefValueColumnName()) == 1);
                                }
                                catch (Exception exc) {
                                    preferred = true;
                                }
                                // set the value's grouping, if there is one designated
                                String grouping = "0";
                                // Grouping defaults to 0 and is read only when the field names a
                                // grouping column and table. The query selects that column only
                                // for joined fields, so for others the read fails and 0 is kept; a
                                // null cell also becomes 0.
                                if (currentField.getGroupingFieldName() != null &&
                                    currentField.getGroupingFieldName().length() > 0 &&
                                    currentField.getGroupingTable() != null) {
                                    try {
                                        grouping = dbConnector.getFieldByName(currentField.getGroupingFieldName());
                                        if (grouping == null)
                                            grouping = "0";
                                    }
                                    catch (Exception exc) {
                                        grouping = "0";
                                    }
                                }

                                // A value column that cannot be read counts as null; the row is
                                // skipped for indexing but still advances the read progress.
                                String value;
                                try {
                                    value = dbConnector.getFieldByName(currentField.getFieldValueColumnName());
                                }
                                catch (Exception exc) {
                                    value = null;
                                }

                                // Index a non-null value unless value, entity ID and grouping all
                                // repeat the previous record.
                                if (value != null && 
                                    (!value.equals(lastValue) || 
                                     entityID != lastEntityID || 
                                     !grouping.equals(lastGrouping))) {

                                    // Example: rows (entity 5, Red, group 0), (5, Red, 0), (5,
                                    // Blue, 0) register Red once and Blue once for entity 5.
                                    if (entityID != lastEntityID) {
                                    objectIdAlreadyMarkedPreferred = false;
                                    }

                                    // The comparison values are saved before trimming and date
                                    // conversion, so duplicates are detected on the raw column
                                    // text.
                                    lastEntityID = entityID;
                                    lastValue    = value;
                                    lastGrouping = grouping;

                                    value = value.trim();
                                    // Dates are stored as the number numeralizeDate returns,
                                    // written as a string.
                                    if (currentField.getTrinityField().fieldType == TrinityField.TYPE_DATE) {
                                        value = numeralizeDate(value)+"";
                                    }

                                    allValuesNull = false;
              
                                    // Only the first preferred value per entity keeps the flag;
                                    // later ones are logged and demoted, so each entity has at
                                    // most one preferred value per field in this pass.
                                    if (preferred) {
                                      aTime = System.currentTimeMillis();
                                        if (objectIdAlreadyMarkedPreferred) {
                                            debugOut(
                                                  "Warning: Entity " + entityID + " has more than one " +
                                                  "preferred value for this field.\n" +
                                                  "     Marking value \"" + value + "\" as not preferred.");
                                            preferred = false;
                                        }
                                        else {
                                            objectIdAlreadyMarkedPreferred = true;
                                        }
              
                                        timeSpent = System.currentTimeMillis() - aTime;
                                        totalPreferredTime += timeSpent;
                                    }
                                    aTime = System.currentTimeMillis();

                                    // The original text is registered enabled. If diacritic
                                    // normalization changes it, say café to cafe, the normalized
                                    // form is also registered disabled and never preferred, under
                                    // its own key cafe-false next to café-true.
                                    registerValue(vtiMap, value, true, entityID, preferred, grouping);
              
                                    if (dcMappings != null) {
                                    String normalizedVersion = dcMappings.normalize(value);
                                        if (!value.equals(normalizedVersion)) {
                                            registerValue(vtiMap, normalizedVersion, false, entityID, false, grouping);
                                        }
                                    }

                                    timeSpent = System.currentTimeMillis() - aTime;
                                    totalRegisterTime += timeSpent;
                                }
		
                                if (!indexCancelled) {
                                    // recordNumber counts every row read, skipped ones included,
                                    // so the percent tracks the count from getRecordCount.
                                    updateValueReadProgress(recordNumber.addToValue(1), totalRecords,
                                                            fieldPercent, fieldImpact, 1,
                                                            maxValueID, maxTermID);
                                }

                                dbConnector.next();
                            }
		
                            debugOut("Total time spent processing records: " +
                                     formatTimeString((int) ((System.currentTimeMillis() - currTime) / 1000)));
                            dbConnector.close();
                            if (allValuesNull){
                                clearDebugOutStay();
                                debugOut("No values found for this field.");
                            }
                        }
                        catch (Exception exc) {
                            exitError("Exception while indexing fields:\n" +
                                      InsightUtilities.getStackTrace(exc));
                        }
                        }

                        // The write total is the number of object IDs across all values, because
                        // each one advances write progress once.
                        totalRecords = 0;
                        Iterator values = valuesToIndex.iterator();
                        // This counts the number of individual values to write based on objectID count
                        int valueCount = 0; 
                        while (values.hasNext() && !indexCancelled) {
                            vti = (TrinityValueToIndex)values.next();
                            totalRecords += vti.getObjectIDCount();
                            valueCount++;
                        }

                        debugOut("Total record count: " + totalRecords);
                        recordNumber.setValue(0);

                        clearDebugOutStay();

                        if (!indexCancelled) {
                        try {
                            long currTime = System.currentTimeMillis();

                            // A new iterator is taken because the counting pass above used up the
                            // first one.
                            values = valuesToIndex.iterator();
                            int writtenCount = 0;
                            while (values.hasNext()) {
                                vti = (TrinityValueToIndex) values.next();
                                if (indexCancelled) {
                                    break;
                                } 
                                   
                                // isFirstRecord is shared across fields, so only the first value
                                // of the whole phase writes the header lines of both value files.
                                if (doFileLoad) {
                                    writeValueToFile(uniqueCollectionID, vti, currentField, recordNumber,
                                                totalRecords, fieldPercent, fieldImpact, isFirstRecord);
                                    isFirstRecord = false;
                                }
                                else {                                                    
                                    writeValue(uniqueCollectionID, vti, currentField, recordNumber,
                                                totalRecords, fieldPercent, fieldImpact);
                                }
                                writtenCount++;
                            }  // while(values.hasNext())
                               
                            debugOut("");
                            debugOut("Time spent writing values: " +
                                     formatTimeString((int) ((System.currentTimeMillis() - currTime) / 1000)));
                        }
                        catch (Exception exc) {
                            exitError("Exception while indexing values:\n" +
                                      InsightUtilities.getStackTrace(exc));
                        }
                        }

                        vtiMap = null;
                        valuesToIndex = null;
                    } // end of !indexCancelled

                    clearDebugOutStay();

                    if (progressListener != null) {
                        progressListener.setValuePb3Value(field + 1);
                    }
                } // for (int field=0; field < entityFields.length; field++) {

                // Closing the streams flushes the buffered load files before the operator is asked
                // to load them.
                try {
                    if (dos_VALUES != null) {
                        dos_VALUES.close();
                        dos_VALUES = null;
                    }
                    if (dos_VTE_MAP != null) {
                        dos_VTE_MAP.close();
                        dos_VTE_MAP = null;
                    }
                }
                catch (IOException e) {
                    exitError("Exception while indexing values:\n" +
                          InsightUtilities.getStackTrace(e));
                }
                // Pushes any batched INSERTs so ITVALUES and ITVALUETOENTITYMAP are complete
                // before relationship indexing and flattening query them.
                sqlBatchController.executeRemainingCommands();

                if (doFileLoad) {
                debugOut("Time spent in value indexing phase before file load: " +
                                     formatTimeString((int)((System.currentTimeMillis() - sTime)/1000)));

                debugOut("");
                debugOut("*** NOTE: Entity Relationship Indexing will start once the files have been uploaded", Debug.LOW);
                debugOut("");
                // Writes loader scripts for the two value files, then blocks until the operator
                // confirms the upload; the phases below read ITVALUETOENTITYMAP, which in bulk
                // mode only the upload fills.
                generateLoadControlFiles(uniqueCollectionID,
		            loadFilename_VALUES, loadFilename_VTE_MAP, null, null);
                // upload files
                if (!loadedFiles(loadFilename_VALUES, loadFilename_VTE_MAP))
                    exitError("Could not upload files.");
                }

                long currTime = System.currentTimeMillis();

                // Fills ITENTITYTOENTITYMAP from the configured relationships; flattening reads it
                // next.
                doEntityRelIndexing(uniqueCollectionID);
                debugOut("Time spent in Entity Relationship Indexing: " +
                         formatTimeString((int) ((System.currentTimeMillis() - currTime) / 1000)));

                currTime = System.currentTimeMillis();

                // Reads the IT link and value tables and adds rows to ITVALUETOENTITYMAP for
                // values reached through related entities.
                doEntityFlattening(uniqueCollectionID, true);
                debugOut("Time spent in Entity Flattening: " +
                                         formatTimeString((int) ((System.currentTimeMillis() - currTime) / 1000)));

                currTime = System.currentTimeMillis();

                // Runs after flattening so the object rows include values inherited from related
                // entities.
                updateValueToObjectMappings(uniqueCollectionID);
                debugOut("Time spent in copying value-to-entity information: " +
                                         formatTimeString((int) ((System.currentTimeMillis() - currTime) / 1000)));

                // The batch execution time accumulates across phases, so when term indexing
                // follows the figure is reported as a running total.
                if (!doTermIndex) {
                    debugOut("");
                    debugOut("SQL command execution time: " +
                                  formatTimeString((int)(sqlBatchController.getExecTime() / 1000)));
                }
                else {
                    debugOut("");
                    debugOut("SQL command execution time so far: " +
                                  formatTimeString((int)(sqlBatchController.getExecTime() / 1000)));
                }
                if (progressListener != null) {
                    progressListener.setValueIndexingFieldText("Completed");
                    progressListener.setValuePb1Value(100);
                    progressListener.setValuePb2Value(100);
                }
                debugOut("Time spent in value indexing phase including waits: " +
                                     formatTimeString((int)((System.currentTimeMillis() - sTime)/1000)));

    }

    /**
     * For each non-null load file, writes a .cmd script that runs the bulk loader and a .ctl
     * control file describing the file's layout. Existing files are left as they are, so edited
     * scripts survive reruns. Each script names its control file without a directory, so it must
     * be run where that file lives. The control files skip one header record, split records on
     * DEFAULT_LOADFILE_ENDOFRECORD and fields on tabs, and list columns in the order the write
     * methods emit them.
     */
    protected void generateLoadControlFiles(Integer uniqueCollectionID,
                String valueFilename,
	            String vttFilename,
	            String termFilename,
	            String tteFilename) {

        String filePrefix;
        if (loadFilePathname != null)
            filePrefix = InsightUtilities.concatFilepath(loadFilePathname, DEFAULT_LOADFILE_NAME);
        else
            filePrefix = DEFAULT_LOADFILE_NAME;

        String databaseName = null;
        String eol;
        String commandExt;
        String controlExt;
        FileWriter fw;
        String username;
        String password;

        // Windows line endings and .cmd scripts are fixed here for every platform.
        eol = "\r\n"; // MS-Windows
        commandExt = ".cmd"; // MS-Windows
        controlExt = ".ctl";

        username = "usrid";
        password = "pass";

        debugOut("");

        try {
        if (databaseName == null || databaseName.equalsIgnoreCase("Oracle")) {
        if (valueFilename != null) {
            String filename = filePrefix + "_VALUES" +
                              "_UID"  + uniqueCollectionID + commandExt;
            File f = new File(filename);
            if (f.exists())
            {
                debugOut("Oracle command file already exists: "
			         + filename);
            }
            else
            {
            debugOut("Generating Oracle command file: " + filename);
            fw = new FileWriter(filename);
            fw.write(
                "echo Importing ITVALUES data using the Oracle SQL*Loader utility"+eol +
                "sqlldr SILENT=HEADER,FEEDBACK CONTROL="+
                DEFAULT_LOADFILE_NAME+"_VALUES"+
                "_UID"+uniqueCollectionID+controlExt+
                " USERID="+username+"/"+password+eol
            );
            fw.close();
            }

            filename = filePrefix + "_VALUES" +
                              "_UID" + uniqueCollectionID + controlExt;
            f = new File(filename);
            if (f.exists())
            {
                debugOut("Oracle control file already exists: "
			         + filename);
            }
            else
            {
            debugOut("Generating Oracle control file: " + filename);
            fw = new FileWriter(filename);
            fw.write(
                "-- Control file for Oracle SQL Loader"+eol+
                "-- Generated by (c) Example Corp."+eol+eol+
                "OPTIONS(direct=false,skip=1)"+eol+
                "LOAD DATA"+eol+
                "INFILE '"+(new File(valueFilename)).getName()+"'"+
                " \"str '"+DEFAULT_LOADFILE_ENDOFRECORD+"'\""+eol+
                "INTO TABLE "+"ITVALUES"+eol+
                "APPEND"+eol+
                "FIELDS TERMINATED BY X'09' TRAILING NULLCOLS"+eol+
                "(UniqueCollectionID integer external,"+eol+
                " ValueID integer external,"+eol+
                " FieldID integer external,"+eol+
                " Enabled integer external,"+eol+
                " ValueNumber float external,"+eol+
                " ValueText char(4000) OPTIONALLY ENCLOSED BY X'22')"+eol
            );
            fw.close();
            }
        }
        if (vttFilename != null) {
            String filename = filePrefix + "_VALUETOENTITYMAP" +
                              "_UID"  + uniqueCollectionID + commandExt;
            File f = new File(filename);
            if (f.exists())
            {
                debugOut("Oracle command file already exists: "
			         + filename);
            }
            else
            {
            debugOut("Generating Oracle command file: " + filename);
            fw = new FileWriter(filename);
            fw.write(
                "echo Importing ITVALUETOENTITYMAP data using the Oracle SQL*Loader utility"+eol +
                "sqlldr SILENT=HEADER,FEEDBACK CONTROL="+
                DEFAULT_LOADFILE_NAME+"_VALUETOENTITYMAP"+
                "_UID"+uniqueCollectionID+controlExt+
                " USERID="+username+"/"+password+eol
            );
            fw.close();
            }

            filename = filePrefix + "_VALUETOENTITYMAP" +
                              "_UID" + uniqueCollectionID + controlExt;
            f = new File(filename);
            if (f.exists())
            {
                debugOut("Oracle control file already exists: "
			         + filename);
            }
            else
            {
            debugOut("Generating Oracle control file: " + filename);
            fw = new FileWriter(filename);
            fw.write(
                "-- Control file for Oracle SQL Loader"+eol+
                "-- Generated by (c) Example Corp."+eol+eol+
                "OPTIONS(direct=false,skip=1)"+eol+
                "LOAD DATA"+eol+
                "INFILE '"+(new File(vttFilename)).getName()+"'"+
                " \"str '"+DEFAULT_LOADFILE_ENDOFRECORD+"'\""+eol+
                "INTO TABLE "+"ITVALUETOENTITYMAP"+eol+
                "APPEND"+eol+
                "FIELDS TERMINATED BY X'09' TRAILING NULLCOLS"+eol+
                "(UniqueCollectionID integer external,"+eol+
                " ValueID integer external,"+eol+
                " EntityTypeID integer external,"+eol+
                " EntityID integer external,"+eol+
                " RelEntityTypeID integer external,"+eol+
                " RelEntityID integer external,"+eol+
                " ParentEntityTypeID integer external,"+eol+
                " ParentEntityID integer external,"+eol+
                " DisplayOrder integer external,"+eol+
                " Preferred integer external,"+eol+
                " Grouping char(50) OPTIONALLY ENCLOSED BY X'22')"+eol
            );
            fw.close();
            }
        }
        if (termFilename != null) {
            String filename = filePrefix + "_TERMS" +
                              "_UID"  + uniqueCollectionID + commandExt;
            File f = new File(filename);
            if (f.exists())
            {
                debugOut("Oracle command file already exists: "
			         + filename);
            }
            else
            {
            debugOut("Generating Oracle command file: " + filename);
            fw = new FileWriter(filename);
            fw.write(
                "echo Importing ITTERMS data using the Oracle SQL*Loader utility"+eol +
                "sqlldr SILENT=HEADER,FEEDBACK CONTROL="+
                DEFAULT_LOADFILE_NAME+"_TERMS"+
                "_UID"+uniqueCollectionID+controlExt+
                " USERID="+username+"/"+password+eol
            );
            fw.close();
            }

            filename = filePrefix + "_TERMS" +
	                          "_UID" + uniqueCollectionID + controlExt;
            f = new File(filename);
            if (f.exists())
            {
                debugOut("Oracle control file already exists: "
			         + filename);
            }
            else
            {
            debugOut("Generating Oracle control file: " + filename);
            fw = new FileWriter(filename);
            fw.write(
                "-- Control file for Oracle SQL Loader"+eol+
                "-- Generated by (c) Example Corp."+eol+eol+
                "OPTIONS(direct=false,skip=1)"+eol+
                "LOAD DATA"+eol+
                "INFILE '"+(new File(termFilename)).getName()+"'"+
                " \"str '"+DEFAULT_LOADFILE_ENDOFRECORD+"'\""+eol+
                "INTO TABLE "+"ITTERMS"+eol+
                "APPEND"+eol+
                "FIELDS TERMINATED BY X'09' TRAILING NULLCOLS"+eol+
                "(TermID integer external,"+eol+
                " Keyword char(255) OPTIONALLY ENCLOSED BY X'22')"+eol
            );
            fw.close();
            }
        }
        if (tteFilename != null) {
            String filename = filePrefix + "_TERMTOENTITYMAP" +
                              "_UID"  + uniqueCollectionID + commandExt;
            File f = new File(filename);
            if (f.exists())
            {
                debugOut("Oracle command file already exists: "
			         + filename);
            }
            else
            {
            debugOut("Generating Oracle command file: " + filename);
            fw = new FileWriter(filename);
            fw.write(
                "echo Importing ITTERMTOENTITYMAP data using the Oracle SQL*Loader utility"+eol +
                "sqlldr SILENT=HEADER,FEEDBACK CONTROL="+
                DEFAULT_LOADFILE_NAME+"_TERMTOENTITYMAP"+
                "_UID"+uniqueCollectionID+controlExt+
                " USERID="+username+"/"+password+eol
            );
            fw.close();
            }

            filename = filePrefix + "_TERMTOENTITYMAP" +
                              "_UID" + uniqueCollectionID + controlExt;
            f = new File(filename);
            if (f.exists())
            {
                debugOut("Oracle control file already exists: "
			         + filename);
            }
            else
            {
            debugOut("Generating Oracle control file: " + filename);
            fw = new FileWriter(filename);
            fw.write(
                "-- Control file for Oracle SQL Loader"+eol+
                "-- Generated by (c) Example Corp."+eol+eol+
                "OPTIONS(direct=false,skip=1)"+eol+
                "LOAD DATA"+eol+
                "INFILE '"+(new File(tteFilename)).getName()+"'"+
                " \"str '"+DEFAULT_LOADFILE_ENDOFRECORD+"'\""+eol+
                "INTO TABLE "+"ITTERMTOENTITYMAP"+eol+
                "APPEND"+eol+
                "FIELDS TERMINATED BY X'09' TRAILING NULLCOLS"+eol+
                "(UniqueCollectionID integer external,"+eol+
                " TermID integer external,"+eol+
                " EntityTypeID integer external,"+eol+
                " EntityID integer external,"+eol+
                " FieldID integer external,"+eol+
                " Grouping integer external)"+eol
            );
            fw.close();
            }
        }
        }

        }
        catch (IOException exc) {
            // A write failure is only logged, so some script or control files may be missing while
            // the run goes on to the upload prompt.
            debugOut("Got exception creating bulk load scripts");
        }
	}

    /**
     * Asks the operator whether both files were loaded and returns true only for y or Y on the
     * console or for dialog button 0. On the console it reads whole lines and looks at the first
     * character, repeating until it is y or n in either case. An empty line or end of input
     * throws, is logged, and leaves the answer as no. A run already cancelled returns false
     * without asking.
     */
    protected boolean loadedFiles(String filename1, String filename2) {
        char answerChar = 'n';
        int paneValue = -1;

        if (!indexCancelled) {
        debugOut("");
        debugOut("Files ready for bulk load.\n" +
                 "     Files   " + filename1 + "\n" +
                 "     and     " + filename2 + "\n" +
                 "     are ready for bulk upload.\n" +
                 "     Please upload the files to the database and check whether\n" +
                 "     the data have been successfully uploaded.\n" +
                 "\n     Have the files been successfully uploaded? (y/n)", Debug.LOW);
        answerChar = 'n';
        byte[] answer = new byte[1];
        try {
            if (progressListener == null) {
            BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
            while (true) {
                answerChar = br.readLine().charAt(0);
                
                if (answerChar == 'y' || answerChar == 'Y' ||
                    answerChar == 'n' || answerChar == 'N')
                    break;

                debugOut("Please enter y for Yes or n for No", Debug.LOW);
            }
            }
            else {
            debugOut("Get answer through progressListener.");
                // Timers pause while the dialog waits, so upload time is left out of the
                // estimates; they restart only on a yes.
                progressListener.pauseTimer();
                progressListener.pauseRemainingTimeTimer();
                paneValue = progressListener.showJOptionPaneConfirmDialog(
                                "Files   " + filename1 + "\n" +
                                "and     " + filename2 + "\n" +
                                "are ready for bulk upload." +
                                "\n\nHave the files been successfully uploaded?",
                                "upload files");
                if (paneValue == 0) {
                    progressListener.restartTimer();
                    progressListener.restartRemainingTimeTimer();
                }
            }
        }
        catch (Exception exc) {
            debugOut("Got exception reading answer");
        }
        }

		if (answerChar != 'y' && answerChar != 'Y' && paneValue != 0) {
			return false;
		} else {
		    return true;
		}
    }

    /**
     * Indexes keywords for every keyword-searchable entity field. For each field it joins the
     * value table, value-to-entity table and IRTYPES to pick the value column matching the field's
     * type code, splits each value into terms against the stop list, and groups them by exact
     * term. Each term then gets a new ID and one row per mapped entity, through SQL or a load
     * file. After all fields, case variants are merged and object rows copied.
     */
    protected void doTermIndexing(Integer uniqueCollectionID,
                                  boolean readFromTemp) {

                doTermIndex = true;

                long sTime = System.currentTimeMillis();

                debugOut("");
                debugOut("Term indexing for UID: " +	uniqueCollectionID.toString());
                debugOut("");
                FileOutputStream   fos_TERMS  = null;
                FileOutputStream   fos_TTE_MAP = null;
                BufferedOutputStream bos_TERMS  = null;
                BufferedOutputStream bos_TTE_MAP = null;
                boolean isFirstRecord = true;
                // Set only when the outer try fails; it suppresses the upload prompt and
                // filtering, which would otherwise act on an incomplete term set.
                boolean termIndexFailed = false;
                if (doFileLoad) {
                  try {
                    // open file for writing
                    fos_TERMS   = new FileOutputStream(loadFilename_TERMS);
                    bos_TERMS   = new BufferedOutputStream(fos_TERMS);
                    dos_TERMS   = new DataOutputStream(bos_TERMS);

                    fos_TTE_MAP = new FileOutputStream(loadFilename_TTE_MAP);
                    bos_TTE_MAP = new BufferedOutputStream(fos_TTE_MAP);
                    dos_TTE_MAP = new DataOutputStream(bos_TTE_MAP);
                }
                    catch(IOException exc) {
                      doFileLoad = false;
                      exitError("Exception while indexing fields:\n" +
                                InsightUtilities.convertStackTraceToString(exc));
                    }
                }

                try {
                EntityField currentField = null;
                boolean allValuesNull = true;
                MutableLong readRecordNumber = new MutableLong();
                long recordsToRead = 0;
                MutableLong writeRecordNumber = new MutableLong();
                long recordsToWrite = 0;

                SqlQueryGenerator query = getQueryGenerator();
                // readFromTemp selects ITVALUES and ITVALUETOENTITYMAP after a value pass in the
                // same run, and the committed DT tables otherwise.
                String valueTable = readFromTemp ? "ITVALUES" : "DTVALUES";
                String valueToEntityTable = readFromTemp ? "ITVALUETOENTITYMAP" :
                                                           "DTVALUETOENTITYMAP";
	
                // One connector serves each field's count and term query; getRecordCount and the
                // close after each loop release it before it is set up again.
                DatabaseConnector connector = getDatabaseConnector();

                // Term IDs continue above the highest ID already in DTTERMS.
                maxTermID = TrinityIndexer.getMaxTermID(connector, "DTTERMS");

                if (progressListener != null) {
                    progressListener.setBorderTitle("Term Indexing");
                    progressListener.setTermPb3Maximum(entityFields.length);
                }

                for (int field = 0; field < entityFields.length; field++) {

                    if (!indexCancelled) {
    
                        currentField = entityFields[field];

                        // Fields not marked keyword searchable produce no terms and only advance
                        // the field bar.
                        if (currentField.getTrinityField().isKeywordSearchable() )
                        {

                            clearDebugOutStay();
                            debugOut("  Entity field: " + currentField.getEntityType().getName() + " : " +
                                     currentField.getTrinityField().sourceName);
                            if (progressListener != null) {
                                if (!progressListener.isTimeRemainingEstimated()) {
                                    progressListener.reportTime(System.currentTimeMillis(), entityFields.length);
                                }
                                progressListener.setTermIndexingFieldText(
                                                 "" + currentField.getTrinityField().sourceName);
                                progressListener.setTermPb1Value(0);
                                progressListener.setTermPb2Value(0);
                            }
		
                            allValuesNull = true;
		
                            Map ttiMap = new TreeMap();
                            Collection termsToIndex = ttiMap.values();
                                Debug.debugOutStay("  Querying terms.\r", DEFAULT_DEBUG_LEVEL);
		
                            // Cleared because this one generator instance is reused for every
                            // field.
                            query.clear();
                            query.addTable(valueTable, null, "*");
                            query.addTable(valueToEntityTable, null, new String[] { "EntityTypeID", "EntityID", "Grouping" });
                            query.addTable("IRTYPES", null, "TypeCode");
                            query.addJoin(valueToEntityTable, valueTable, "ValueID", 0);
                            query.addJoin(valueTable, "IRFIELDS", new String[] { "FieldID" }, 0);
                            // IRFIELDS links each value's field to its type, and the TypeCode it
                            // yields decides which value column holds the text.
                            query.addJoin("IRFIELDS", new String[] { "FieldType" }, "IRTYPES", new String[] { "TypeID" }, 0);
                            query.appendToWhere(valueTable + ".FieldID = " + currentField.getTrinityField().fieldID);
                            query.appendToWhere(valueTable + ".UniqueCollectionID = " + uniqueCollectionID);
                        	
                            String termsQuery = query.getQuery();

                            long currTime = System.currentTimeMillis();

                            recordsToRead = getRecordCount(connector, termsQuery);
                            debugOut("Term indexing: recordsToRead =" + recordsToRead);
                            readRecordNumber.setValue(0);
		
                            connector.setQuery(termsQuery);
                            debugOut("Terms query:\n" + connector.getQuery());
                            connector.runQuery();

                            clearDebugOutStay();
                            currTime = System.currentTimeMillis();
                            long aTime, timeSpent;
                            long totalRegisterTime = 0;

                                while (connector.more()) {

                                String value;
                                try {
                                    if(indexCancelled)
                                    {
                                        break;
                                    }

                                    // The column read depends on each row's TypeCode as mapped by
                                    // getFieldValueName; an unreadable column counts as a null
                                    // value and the row is skipped.
                                    value = connector.getFieldByName(TrinityConnector.
                                    getFieldValueName(connector.getFieldByName("TypeCode")));
                                }
                                catch (Exception exc) {
                                    value = null;
                                }

                                if (value != null) {
                                    allValuesNull = false;
             
                                    value = value.trim();
                                    int entityTypeID = connector.getIntegerField("EntityTypeID");
                                    long entityID = connector.getLongField("EntityID");
                                    // Grouping is read as text; registerTerm drops every term
                                    // whose grouping is null.
                                    String grouping = connector.getField("Grouping");

                                    aTime = System.currentTimeMillis();
           
                                    // A failure on one value is logged and indexing moves on to
                                    // the next row.
                                    try{
                                        registerTerms(ttiMap, parseTerms(value, stopList),
                                                      entityTypeID, entityID, currentField.getFieldID(), grouping);
                                    }
                                    catch(Exception e){
                                        debugOut("Term indexing: Caught exception in registerTerms(): " +
                                                 InsightUtilities.getStackTrace(e));
                                    }

                                    timeSpent = System.currentTimeMillis() - aTime;
                                    totalRegisterTime += timeSpent;
                                } // if (value != null) {
		
                                if (!indexCancelled) {
                                    updateTermReadProgress(readRecordNumber.addToValue(1), recordsToRead, maxTermID);
                                }

                                if(indexCancelled)
                                {
                                    break;
                                }
                                connector.next();
                            }
		
                            debugOut("Total time spent processing records: " +
                                     formatTimeString((int)((System.currentTimeMillis() - currTime)/1000)));
		
                            connector.close();

                            if (allValuesNull){
                                clearDebugOutStay();
                                debugOut("No terms found.");
                            }



                            recordsToWrite = 0;
                            Iterator terms = null;

                            if (!indexCancelled) {                 
                                terms = termsToIndex.iterator();

                                int i = 0;
                                while (terms.hasNext() && !indexCancelled) {
                                    TrinityTermToIndex tti = (TrinityTermToIndex)terms.next();
                                    // The write total counts entity mappings rather than terms,
                                    // since each mapping advances write progress once.
                                    recordsToWrite += tti.getEntityIDCount();
                                    i++;
                                }
                                writeRecordNumber.setValue(0);
                            } 



                            clearDebugOutStay();
                            debugOut("Term indexing: recordsToWrite=" + recordsToWrite + "   ");
                            if (!indexCancelled) {
                            try {                         
                                currTime = System.currentTimeMillis();
                                terms = termsToIndex.iterator();
                                int i = 0;
                                while (terms.hasNext() && !indexCancelled) {
                                    TrinityTermToIndex tti = (TrinityTermToIndex)terms.next();
                                    if (doFileLoad) {
                                        writeTermToFile(uniqueCollectionID, tti, writeRecordNumber,
                                                     recordsToWrite,isFirstRecord);
                                        isFirstRecord = false;
                                    }
                                    else {
                                        writeTerm(uniqueCollectionID, tti, writeRecordNumber, recordsToWrite);
                                    }
                                    i++; 
                                }
                                debugOut("Time spent writing terms: " +
                                         formatTimeString((int)((System.currentTimeMillis() - currTime)/1000)));
                            }
                            catch (Exception exc) {
                                exitError("Term indexing: Exception while writing terms to " +
                                          "database:\n" + InsightUtilities.getStackTrace(exc));
                            } 
                            catch (JdbcConnectorError je) {
                                // getRootCause supplies the underlying database error, whose
                                // message is put in front of the stack trace when it is not empty.
                                String reason = "";
                                Exception cause = je.getRootCause();
                                if (cause.getMessage() != null && cause.getMessage().length() > 0) {
                                    reason = "Problem: " + cause.getMessage() + "\n";
                                }
                                reason += "Term indexing: Exception while writing terms to " +
                                          "database:\n";  
                                exitError(reason +
                                          InsightUtilities.getStackTrace(cause)); 
                            }
                            } 
                            ttiMap = null;
                            termsToIndex = null;
                        } // Is field Keyword Searchable 
                        if (progressListener != null) {
                            progressListener.setTermPb3Value(field + 1);
                        }
                    } // end of !indexCancelled
                }
                }
                catch(Exception exc) {
                    termIndexFailed = true;
                    exitError("Exception while indexing terms:\n" +
                            InsightUtilities.getStackTrace(exc));
                }
                // Closed even after a failure, so buffered term files are flushed to disk.
                try {
                    if (dos_TERMS != null) {
                        dos_TERMS.close();
                        dos_TERMS = null;
                    }
                    if (dos_TTE_MAP != null) {
                        dos_TTE_MAP.close();
                        dos_TTE_MAP = null;
                    }
                }
                catch (IOException e) {
                    exitError("Exception while indexing terms:\n" +
                          InsightUtilities.getStackTrace(e));
                }
                // Bulk mode pauses for the upload here, before filtering, because filterTerms
                // reads ITTERMS from the database.
                if (doFileLoad && !termIndexFailed) {
                debugOut("Time spent in term indexing phase before file load: " +
                                     formatTimeString((int)((System.currentTimeMillis() - sTime)/1000)));
                debugOut("");
                debugOut("*** NOTE: Term filtering will start once the files have been uploaded", Debug.LOW);
                debugOut("");
                generateLoadControlFiles(uniqueCollectionID,
		            null, null, loadFilename_TERMS, loadFilename_TTE_MAP);
                // upload files
                if (!loadedFiles(loadFilename_TERMS, loadFilename_TTE_MAP))
                    exitError("Could not upload files.");
                }
                else {
                debugOut("Time spent in term indexing phase before filtering terms: " +
                                     formatTimeString((int)((System.currentTimeMillis() - sTime)/1000)));
                }

            if (!indexCancelled && !termIndexFailed) { 
                debugOut("Term indexing: telling SqlBatchController to execute any remaining commands.");
                // Execute any batched commands still pending
                try {
                    // Pending INSERTs must reach ITTERMS and ITTERMTOENTITYMAP before filtering
                    // reads them.
                    sqlBatchController.executeRemainingCommands();
                }
                catch(Exception e){
                    exitError("Term indexing: Exception executing remaining SQL commands: " +
                                         InsightUtilities.getStackTrace(e));
                    return;
                }

                long currTime = System.currentTimeMillis();
                // Case variants are merged before ITTERMOBJECTMAP is filled, so the copy only sees
                // surviving term IDs.
                filterTerms(uniqueCollectionID);
                debugOut("Time spent filtering terms: " +
                         formatTimeString((int)((System.currentTimeMillis() - currTime)/1000)));

                updateTermToObjectMappings(uniqueCollectionID);

                clearDebugOutStay();

                if (!doValueIndex) {
                    debugOut("");
                    debugOut("SQL command execution time: " +
                             formatTimeString((int)(sqlBatchController.getExecTime() / 1000)));
                }
            }

                if (progressListener != null) {
                    progressListener.setTermIndexingFieldText("Completed");
                }
                debugOut("Time spent in term indexing phase including waits: " +
                                     formatTimeString((int)((System.currentTimeMillis() - sTime)/1000)));
    }

    /**
     * Merges terms that differ only in letter case or surrounding spaces. It reads ITTERMS by
     * ascending TermID and keys each keyword by its trimmed lower-cased form, so the lowest ID of
     * each group survives. Later IDs are collected as duplicates, their ITTERMTOENTITYMAP rows are
     * pointed at the survivor, and they are deleted from ITTERMS.
     */
    protected void filterTerms(Integer uniqueCollectionID) {

            long sTime = System.currentTimeMillis();

            clearDebugOutStay();

            debugOut("");
            debugOut("Filter terms.");

            if (progressListener != null) {
                progressListener.setTermIndexingFieldText("Filtering Terms");
            }

            try {
                boolean allValuesNull = true;
                MutableLong readRecordNumber = new MutableLong();
                long recordsToRead = 0;
                MutableLong writeRecordNumber = new MutableLong();
                long recordsToWrite = 0;

                // Always the temporary table: filtering works on the terms this run has just
                // written.
                boolean readFromTemp = true;
                String mainTable;
                String termTable = readFromTemp ? "ITTERMS" : "DTTERMS";

                mainTable  = termTable;
                SqlQueryGenerator query = getQueryGenerator();
                Debug.debugOutStay("  Querying values.\r", DEFAULT_DEBUG_LEVEL);

                query.addTable(mainTable, null, "*");

                query.addOrderBy(mainTable, "TermID");

                String termsQuery = query.getQuery();

                DatabaseConnector connector = getDatabaseConnector();

                recordsToRead = getRecordCount(connector, termsQuery);

                Map ttMap = new TreeMap();


                connector.setQuery(termsQuery);
                connector.runQuery();

                clearDebugOutStay();
                while (connector.more() && !indexCancelled) {

                    String term;
                    try {
                        term = connector.getFieldByName("Keyword");
                    }
                    catch (Exception exc) {
                        term = null;
                    }

                    if (term != null) {
                        allValuesNull = false;
                        term = term.trim();
                        String key = term.toLowerCase();
                        int termID = connector.getIntegerField("TermID");
                        // Example: Rome with TermID 5 and rome with TermID 9 share the key rome; 5
                        // is kept and 9 is recorded as its duplicate.
                        TrinityTermToFilter tt = (TrinityTermToFilter)ttMap.get(key);
                        if (tt == null) {
                            tt = new TrinityTermToFilter(termID, term);
                            ttMap.put(key, tt);
                        }
                        else {
                        	tt.addDupeTermID(termID);
                        }
                    }
                    updateTermReadProgress(readRecordNumber.addToValue(1), recordsToRead, maxTermID);
                    connector.next();
                }

                connector.close();

                if (allValuesNull){
                    clearDebugOutStay();
                    debugOut("No terms found.");
                }

                recordsToWrite = 0;
                Iterator terms = ttMap.values().iterator();
                int dupeCount = 0;
                int totalDupeCount = 0;
                int i = 0;
                while (terms.hasNext() && !indexCancelled) {
                    TrinityTermToFilter tt = (TrinityTermToFilter)terms.next();
                    dupeCount = tt.getDupeTermIDCount();

                    if (dupeCount > 0) {                    	
                        totalDupeCount += dupeCount;
                        // Each duplicate is counted twice because the loop below reports progress
                        // twice per term, once after the UPDATE and once after the delete check.
                        recordsToWrite += dupeCount;
                        recordsToWrite += dupeCount;     
                    } 
                    i++;
                }

                debugOut("Time spent in term filtering phase before executing update commands: " +
                         formatTimeString((int)((System.currentTimeMillis() - sTime)/1000)));
                debugOut("Filter terms: dupeCount     =" + totalDupeCount + "          ");
                debugOut("Filter terms: recordsToWrite=" +   recordsToWrite + "          ");
                writeRecordNumber.setValue(0);

                clearDebugOutStay();

                try {
                    long currTime = System.currentTimeMillis();

                    String deleteTermList = "";
                    int deleteTermCount = 0;
                    terms = ttMap.values().iterator() ;
                    while (terms.hasNext() && !indexCancelled) {  
                        TrinityTermToFilter tt = (TrinityTermToFilter)terms.next();
                        dupeCount = tt.getDupeTermIDCount();
                        if (dupeCount > 0) {  
                            String termList = "";
                            Iterator dupeTermIDs = tt.getDupeTermIDs();
                            while (dupeTermIDs.hasNext() && !indexCancelled) {
                                int dupeTermID = (Integer)dupeTermIDs.next();
                                if (termList.length() > 0) termList += ", ";
                                termList += dupeTermID;
                                if (deleteTermList.length() > 0) deleteTermList += ", ";
                                deleteTermList += dupeTermID;
                                deleteTermCount++;
                            }
                            // Example: survivor 5 with duplicates 9 and 12 posts UPDATE
                            // ITTERMTOENTITYMAP SET TermID = 5 WHERE TermID IN (9, 12).
                            sqlBatchController.postSqlCommand(
                                "UPDATE ITTERMTOENTITYMAP SET TermID = "+tt.getTermID()+
                                " WHERE TermID IN ("+termList+")");

                            updateTermWriteProgress(writeRecordNumber.addToValue(dupeCount), recordsToWrite, maxTermID);
        
                            // Duplicate IDs are deleted in groups once more than 10 have gathered,
                            // which bounds each IN list; the UPDATE for the same IDs was posted
                            // before the DELETE that removes them.
                            if(deleteTermCount > 10) {
                                sqlBatchController.postSqlCommand(
                                    "DELETE FROM ITTERMS WHERE TermID" +
                                " IN (" + deleteTermList + ")");
                                deleteTermList = "";
                                deleteTermCount = 0;
                            }

                            updateTermWriteProgress(writeRecordNumber.addToValue(dupeCount), recordsToWrite, maxTermID);
                        }
                    }
                    // Deletes whatever remains from the last partial group.
                    if (deleteTermCount > 0) {
                        sqlBatchController.postSqlCommand(
                            "DELETE FROM ITTERMS WHERE TermID" +
                            " IN (" + deleteTermList + ")");
                    }
                    debugOut("Time spent in term filtering phase of executing update commands: " +
                            formatTimeString((int)((System.currentTimeMillis() - currTime)/1000)));
                } //try
                catch (Exception exc) {
                    exitError("Exception while filtering terms:\n" +
                          InsightUtilities.getStackTrace(exc));
                }

                ttMap = null;
            
            }
            catch (Exception exc) {
                exitError("Exception while filtering terms:\n" +
                      InsightUtilities.getStackTrace(exc));
            }

            try {
                // Posted commands are executed here whenever the method gets this far, even after
                // a logged failure above; errors at this point are only logged.
                sqlBatchController.executeRemainingCommands();
            }
            catch (Exception e){
                debugOut("Filter terms: Exception caught while executing remaining SQL commands: " +
                         InsightUtilities.getStackTrace(e));
            }
    }


    /**
     * For each configured relationship, inserts the rows of createEntityRelationshipQuery into
     * ITENTITYTOENTITYMAP with a single INSERT ... SELECT, so the pairs never pass through Java.
     * The count is logged first; getRecordCount closes the connector, which is then given the
     * insert statement.
     */
    protected void doEntityRelIndexing(Integer uniqueCollectionID) {

        debugOut("");
        debugOut("Entity relationships.");
        debugOut("");

        EntityRelationship entityRel;
        String relQuery;
        DatabaseConnector connector = getDatabaseConnector();

        for (int i = 0; i < entityRelations.length; i++) {

            entityRel = entityRelations[i];
            debugOut("  Entity relationship # " + (i + 1) + ": " +
                     entityRel.getEntityType().getName() + " to " +
                     entityRel.getRelEntityType().getName());

            if (!indexCancelled) {
                relQuery = createEntityRelationshipQuery(uniqueCollectionID, entityRel);

                debugOut("Adding " + getRecordCount(connector, relQuery) +
                             " relationships to " + "ITENTITYTOENTITYMAP" + ".");
                // The column list must follow the SELECT's column order: entity type, entity ID,
                // related type, related ID, then collection ID.
                connector.setQuery(
                    "INSERT INTO ITENTITYTOENTITYMAP"+
                    " (EntityTypeID, EntityID, RelEntityTypeID, RelEntityID, UniqueCollectionID) "+relQuery
                );
                debugOut("Relationship query:\n" + connector.getQuery());
                connector.runUpdateQuery();
            }
        }


        connector.close();
    }

    /**
     * Makes values carried by related entities searchable from the entities that link to them. It
     * loads each entity-to-entity link into a map, attaching the values of each related entity,
     * builds a relationship tree per entity and posts one ITVALUETOENTITYMAP row per value reached
     * through that tree.
     */
    protected void doEntityFlattening(Integer uniqueCollectionID, boolean readFromTemp) {
        debugOut("");
        debugOut("Entity flattening.");
        debugOut("");

        // Local start time for this phase's progress display, separate from the static run start.
        long startTime = System.currentTimeMillis();

        DatabaseConnector connector = getDatabaseConnector();
        try {

            boolean slowLowMemMode = false;

            // Chooses between querying relationships entity by entity and building them from two
            // bulk queries into a map; with the flag as set, the map route runs.
            if (slowLowMemMode) {

            List uniqueEntities = new Vector();
            Entity entity;
            String entityToValueTable = readFromTemp ? "ITVALUETOENTITYMAP" :
                                                       "DTVALUETOENTITYMAP";

            // get DISTINCT entity list
            SqlQueryGenerator query = getQueryGenerator();
            query.setDistinctKeyword("DISTINCT");
            query.addTable(entityToValueTable, new String[] { "EntityTypeID", "EntityID"});
            query.appendToWhere("(RelEntityTypeID = 0 OR RelEntityID = 0)");
            query.appendToWhere(entityToValueTable + ".UniqueCollectionID = " + uniqueCollectionID);

            String entitiesQuery = query.getQuery();
            int recordCount = getRecordCount(connector, entitiesQuery);

            connector.setQuery(entitiesQuery);
            debugOut("Get entities query:\n"+connector.getQuery());
            connector.runQuery();

            clearDebugOutStay();
            while (connector.more()) {
                entity = new Entity(connector.getIntegerField("EntityTypeID"),
                                    connector.getLongField("EntityID"));
                uniqueEntities.add(entity);
                updateProgress(System.currentTimeMillis() - startTime,
                                   uniqueEntities.size(),
                                   recordCount,
                                   "Retrieving entities (" + uniqueEntities.size() + " rec) ",
                                   "");
                connector.next();
            }

            connector.close();

            clearDebugOutStay();

            // All relationship lookups finish before any row is written, since the write loop only
            // walks trees already built.
            for (int i = 0; i < uniqueEntities.size(); i++) {
                updateProgress(System.currentTimeMillis() - startTime,
                                   i+1,
                                   uniqueEntities.size(),
                                   "Finding related entities (" + (i+1)
                                   + " entity) ",
                                   "");
                setRelatedEntities((Entity)uniqueEntities.get(i), connector,
                                   readFromTemp);
            }

            for (int i = 0; i < uniqueEntities.size(); i++) {
                updateProgress(System.currentTimeMillis() - startTime,
                                   i+1,
                                   uniqueEntities.size(),
                                   "Writing related entities (" + (i+1) + " entity) ",
                                   "");
                writeRelatedEntities(uniqueCollectionID,
                                     (Entity)uniqueEntities.get(i));
            }
            }
            else {
            clearDebugOutStay();
            // Maps each entity to the entities it links to, each related entity carrying the value
            // details found for it.
            Map entityMap = new TreeMap();
            String entityToEntityTable = readFromTemp ? "ITENTITYTOENTITYMAP" :
                                                        "DTENTITYTOENTITYMAP";
            String valueToEntityTable = readFromTemp ? "ITVALUETOENTITYMAP" :
                                                       "DTVALUETOENTITYMAP";

            SqlQueryGenerator query = getQueryGenerator();
            query.addTable(entityToEntityTable, "*");
            query.addTable(valueToEntityTable, new String[] {
                                               "ValueID",
                                               "Preferred",
                                               "DisplayOrder"
                                           });
            // Joins each link to every value row of its related entity, so a link to an entity
            // with three values yields three rows and three attached details.
            query.addJoin(entityToEntityTable, new String[] { "RelEntityTypeID", "RelEntityID" },
                         valueToEntityTable, new String[] { "EntityTypeID", "EntityID" }, 0);
            query.appendToWhere(entityToEntityTable + ".UniqueCollectionID = " + uniqueCollectionID);

            String entityMapQuery = query.getQuery();
            int recordCount = getRecordCount(connector, entityMapQuery);
            connector.setQuery(entityMapQuery);
            debugOut("Get entity mappings query:\n"+connector.getQuery());
            connector.runQuery();

            clearDebugOutStay();
            int mappingCount = 0;
            while (connector.more()) {

                registerEntityMapping(entityMap,
                            new Entity(connector.getIntegerField("EntityTypeID"), connector.getLongField("EntityID")),
                            new Entity(connector.getIntegerField("RelEntityTypeID"), connector.getLongField("RelEntityID")),
                            new EntityValueDetails(connector.getLongField("ValueID"), connector.getIntegerField("DisplayOrder"),
                                                   connector.getBooleanField("Preferred")));

                updateProgress(System.currentTimeMillis() - startTime,
                                   mappingCount+1,
                                   recordCount,
                                   "Retrieving entity mapping (" + (mappingCount+1) + " rec) ",
                                   "");
                connector.next();
                mappingCount++;
            }

            connector.close();

            // Now get entity relationships that are handled only through other entities, not values
            clearDebugOutStay();
            // The second pass keeps links whose related entity has no row in the value table; they
            // are registered without details so the tree can still pass through such entities to
            // ones further along that do carry values.
            query = getQueryGenerator();
            query.addTable(entityToEntityTable, "*");
            query.appendToWhere(entityToEntityTable + ".RelEntityTypeID" +
                               " NOT IN (" +
                               "SELECT EntityTypeID" +
                               " FROM " + valueToEntityTable +
                               " WHERE " + valueToEntityTable + ".EntityTypeID = " + entityToEntityTable + ".RelEntityTypeID" +
                               " AND " + valueToEntityTable + ".EntityID = " + entityToEntityTable + ".RelEntityID" +
                               ")");
            query.appendToWhere(entityToEntityTable + ".UniqueCollectionID = " + uniqueCollectionID);

            entityMapQuery = query.getQuery();
            recordCount = getRecordCount(connector, entityMapQuery);
            connector.setQuery(entityMapQuery);
            debugOut("Get entity mappings w\\out values query:\n"+connector.getQuery());
            connector.runQuery();

            clearDebugOutStay();
            int unlinkedCount = 0;
            while (connector.more()) {

                registerEntityMapping(entityMap,
                            new Entity(connector.getIntegerField("EntityTypeID"), connector.getLongField("EntityID")),
                            new Entity(connector.getIntegerField("RelEntityTypeID"), connector.getLongField("RelEntityID")),
                            null);

                updateProgress(System.currentTimeMillis() - startTime,
                                   unlinkedCount+1,
                                   recordCount,
                                   "Retrieving entity mapping (" + (unlinkedCount+1) + " rec) ",
                                   "");
                connector.next();
                unlinkedCount++;
            }

            connector.close();

            clearDebugOutStay();

            // Null is allowed because gathering is off and commands go straight to the batch
            // controller.
            List sqlCommands = null;
            SqlQueryGenerator sqlGenUtil = getQueryGeneratorUtil();

            int entityCount = 0;
            Entity entity;
            Iterator itr = entityMap.keySet().iterator();
            while (itr.hasNext()) {
            	entity = (Entity)itr.next();
            	updateProgress(System.currentTimeMillis() - startTime,
                                   entityCount,
                                   entityMap.size(),
                                   "Copying related entities (" + (entityCount+1) + " entity) ",
                                   "");
                // Each key is expanded and written on its own, so rows for an entity reachable
                // from several keys are built again under each tree; the later copy into
                // DTVALUETOENTITYMAP uses DISTINCT.
                setRelatedEntities(entityMap, entity);
                getRelatedEntitySqlCommands(uniqueCollectionID, entity,
                                            sqlCommands, false,
                                            sqlBatchController, sqlGenUtil);
                entityCount++;
            }

            entityMap = null;

            clearDebugOutStay();

            }

            // Flushes the flattening INSERTs before updateValueToObjectMappings reads
            // ITVALUETOENTITYMAP.
            sqlBatchController.executeRemainingCommands();

        }
        catch (Exception exc) {
            exitError("Exception in doEntityFlattening():\n" +
                     InsightUtilities.getStackTrace(exc));
        }

        // Closed again after the branch, which covers the path where an exception skipped the
        // closes inside it.
        connector.close();

        clearDebugOutStay();
    }

    // Next import (and flatten) the value2entity information into value2object
    protected void updateValueToObjectMappings(Integer uniqueCollectionID) {
        // Copies the distinct value rows of the Object entity type into ITVALUETOOBJECT, renaming
        // EntityID to ObjectID and casting the text grouping to an integer.
        clearDebugOutStay();
        debugOut("");
        debugOut("Updating ITVALUETOOBJECT with Object entity data.");
        debugOut("Using entity type ID " + objEntityTypeID + " for Object.");
        debugOut("");

        DatabaseConnector connector = getDatabaseConnector();
        connector.setQuery("INSERT INTO ITVALUETOOBJECT" +
           " (UniqueCollectionID, ValueID, ObjectID, Grouping, DisplayOrder, Preferred)"+
           " SELECT DISTINCT UniqueCollectionID, ValueID, EntityID AS ObjectID"+
           ", CAST(GROUPING AS INTEGER), DisplayOrder, Preferred FROM " +
           "ITVALUETOENTITYMAP" + " WHERE EntityTypeID = " + objEntityTypeID);
         debugOut("Update ITVALUETOOBJECT command:\n" + connector.getQuery());
        try {
           // If the database rejects CAST with a JdbcConnectorError, the same insert is run again
           // with Grouping copied unchanged; a failure on that retry propagates to the caller.
           connector.runUpdateQuerySafe();
        } catch (JdbcConnectorError jerr){
           debugOut("CAST is not supported.  Trying the query without CAST");
           connector.setQuery("INSERT INTO ITVALUETOOBJECT" +
           " (UniqueCollectionID, ValueID, ObjectID, Grouping, DisplayOrder, Preferred)"+
           " SELECT DISTINCT UniqueCollectionID, ValueID, EntityID AS ObjectID"+
           ", GROUPING, DisplayOrder, Preferred FROM " +
           "ITVALUETOENTITYMAP" + " WHERE EntityTypeID = " + objEntityTypeID);
           debugOut("Update ITVALUETOOBJECT command:\n" + connector.getQuery());
           connector.runUpdateQuery();
        }
        connector.close();
    }

    /**
     * Copies the distinct term rows of the Object entity type into ITTERMOBJECTMAP with EntityID
     * renamed ObjectID; Grouping needs no cast because term groupings are written as numbers.
     */
    protected void updateTermToObjectMappings(Integer uniqueCollectionID) {
        clearDebugOutStay();
        debugOut("");
        debugOut("Updating ITTERMOBJECTMAP with Object entity data.");
        debugOut("Using entity type ID " + objEntityTypeID + " for Object.");
        debugOut("");

        DatabaseConnector connector = getDatabaseConnector();
        connector.setQuery("INSERT INTO ITTERMOBJECTMAP" +
           " (UniqueCollectionID, TermID, ObjectID, FieldID, Grouping)"+
           " SELECT DISTINCT UniqueCollectionID, TermID, EntityID AS ObjectID"+
           ", FieldID, Grouping FROM " +
           "ITTERMTOENTITYMAP" + " WHERE EntityTypeID = " + objEntityTypeID);
        debugOut("Update ITTERMOBJECTMAP command:\n" + connector.getQuery());
        connector.runUpdateQuery();
        connector.close();
    }

    /**
     * Seeds IRENTITYMEDIAMAP from IROBJECTIMAGEMAP only when it has no rows, tagging each image
     * link with the Object entity type; a populated table is left alone. Exceptions and Errors are
     * both logged and swallowed, so media mapping never stops the run.
     */
    protected void updateTableEntityToMediaMap() {
        clearDebugOutStay();

        DatabaseConnector connector = getDatabaseConnector();
        try {
	    debugOut("");
        debugOut("Auto-fill IRENTITYMEDIAMAP.");
        int mapCount = 0;
        //Check if table is populated
        connector.setQuery("SELECT COUNT(*) AS EntityMediaMapCount FROM IRENTITYMEDIAMAP");
        connector.runQuerySafe();
        if(connector.more()){
          mapCount = connector.getIntegerField("EntityMediaMapCount");
        }
        connector.close();
        if(mapCount > 0){
          debugOut("\tIRENTITYMEDIAMAP already populated.");
        }
        else{
          debugOut("\tCopy IROBJECTIMAGEMAP -> IRENTITYMEDIAMAP");
          connector.setQuery(
               "INSERT INTO IRENTITYMEDIAMAP (EntityTypeID, EntityID, MediaID)"
               + " SELECT DISTINCT " + objEntityTypeID + " AS EntityTypeID"
               + ", ObjectID AS EntityID"
               + ", ImageID AS MediaID"
               + " FROM " + "IROBJECTIMAGEMAP"
            );
            connector.runUpdateQuerySafe();
            connector.close();
        }
       }
       catch(Exception exc) {
          debugOut("Exception in updateTableEntityToMediaMap():\n" +
                   InsightUtilities.getStackTrace(exc));
       }
       catch (Error err) {
          debugOut("Error in updateTableEntityToMediaMap():\n" +
                   InsightUtilities.getStackTrace(err));
       }
       connector.close();
    }

    /**
     * Builds the tree from the committed DT link table, on a connector of its own that is closed
     * afterwards.
     */
    protected void setRelatedEntities(Entity entity) {
        if (entity != null) {
            DatabaseConnector connector = getDatabaseConnector();
            setRelatedEntities(entity, connector, false);
            connector.close();
        }
    }

    /**
     * Database-backed tree build: loads an entity's direct links, then recurses into each related
     * entity with the same connector.
     */
    protected void setRelatedEntities(Entity entity, DatabaseConnector connector, boolean readFromTemp) {
        if (entity != null && connector != null) {
            String entityToEntityTable = readFromTemp ? "ITENTITYTOENTITYMAP" :
                                                        "DTENTITYTOENTITYMAP";

            SqlQueryGenerator query = getQueryGenerator();
            query.addTable(entityToEntityTable, "*");
            query.appendToWhere("EntityTypeID = " + entity.getEntityTypeID() + " AND EntityID = " + entity.getEntityID());

            connector.setQuery(query.getQuery());
            connector.runQuery();
            try {
                while (connector.more()) {
                    entity.addRelatedEntity(new Entity(connector.getIntegerField("RelEntityTypeID"),
                                                       connector.getLongField("RelEntityID")));
                    connector.next();
                }
            }
            catch (Exception exc) {
                debugOut("Exception in setRelatedEntities():\n" + InsightUtilities.getStackTrace(exc));
            }
            // Closed before recursing, since each recursive call sets and runs its own query on
            // this connector.
            connector.close();
            List relEntities = entity.getRelatedEntities();
            for (int i = 0; relEntities != null && i < relEntities.size(); i++) {
                setRelatedEntities((Entity)relEntities.get(i), connector, readFromTemp);
            }
           }
    }

    /**
     * Posts the value rows of an already built tree to the batch controller; the local list is
     * passed but stays empty because gathering is off.
     */
    protected void writeRelatedEntities(Integer uniqueCollectionID, Entity entity) {
        if (!indexCancelled && entity != null && entity.getRelatedEntities() != null) {
            List sqlCommands = new Vector();
            SqlQueryGenerator sqlGenUtil = getQueryGeneratorUtil();
            getRelatedEntitySqlCommands(uniqueCollectionID, entity,
                                        sqlCommands, false,
                                        sqlBatchController, sqlGenUtil);
        }
    }

    /**
     * Bulk-mode counterpart of writeValue: assigns the next value ID and appends one record to the
     * values file and one per distinct object to the value-to-entity file. Column order must match
     * the generated control files. Related, parent and DisplayOrder columns are 0 because these
     * rows link a value directly to the entity that owns it.
     */
    protected void writeValueToFile(Integer uniqueCollectionID,
                                    TrinityValueToIndex vti, 
                                    EntityField field,
                                    MutableLong recordNumber,
                                    long recordCount,
                                    int fieldPercent,
                                    int fieldImpact,
                                    boolean isFirstRecord
                                   ) throws IOException {

        if (!indexCancelled) 
        {

            // Incremented before use: with a starting maximum of 500, the first value written gets
            // ID 501.
            maxValueID++;
            String valueID = maxValueID + "";

            // Header line of the values file
            if (isFirstRecord) {
               // Each file gets its header once; the control files skip it with skip=1.
               StringWriter build = new StringWriter();
               CSVLogger.writeFirstRecord(build, "UniqueCollectionID");
               CSVLogger.write(build, "ValueID");
               CSVLogger.write(build, "FieldID");
               CSVLogger.write(build, "Enabled");
               CSVLogger.write(build, "ValueNumber");
               CSVLogger.write(build, "ValueText");
               CSVLogger.writeEndOfRecord(build, DEFAULT_LOADFILE_ENDOFRECORD);
               dos_VALUES.writeBytes(build.toString());    
            }
             
            StringWriter build = new StringWriter();
            CSVLogger.writeFirstRecord(build, uniqueCollectionID);
            CSVLogger.write(build, valueID);
            CSVLogger.write(build, field.getFieldID()+"");
            CSVLogger.write(build, vti.isEnabled()?"1":"0");
            // Only TYPE_INTEGER fields fill ValueNumber; every other type, dates already converted
            // to numbers included, goes to ValueText, with null in the unused column.
            if (field.getTrinityField().fieldType == TrinityField.TYPE_INTEGER) {
                CSVLogger.write(build, vti.getValue());
                CSVLogger.write(build, null);
            }
            else {
                CSVLogger.write(build, null);
                CSVLogger.write(build, vti.getValue());
            }
            CSVLogger.writeEndOfRecord(build, DEFAULT_LOADFILE_ENDOFRECORD);
            dos_VALUES.writeBytes(build.toString());
            build = null;

            // Reports the count before this value's entity rows; progress then moves once per
            // mapped entity below.
            updateValueWriteProgress(recordNumber.getValue(), recordCount,
                                     fieldPercent, fieldImpact, 1,
                                     maxValueID, maxTermID);
            // Header line of the value-to-entity map file
            if (isFirstRecord) {
               StringWriter vttbuild = new StringWriter();
               CSVLogger.writeFirstRecord(vttbuild, "UniqueCollectionID");
               CSVLogger.write(vttbuild, "ValueID");
               CSVLogger.write(vttbuild, "EntityTypeID");
               CSVLogger.write(vttbuild, "EntityID");
               CSVLogger.write(vttbuild, "RelEntityTypeID");
               CSVLogger.write(vttbuild, "RelEntityID");
               CSVLogger.write(vttbuild, "ParentEntityTypeID");
               CSVLogger.write(vttbuild, "ParentEntityID");
               CSVLogger.write(vttbuild, "DisplayOrder");
               CSVLogger.write(vttbuild, "Preferred");
               CSVLogger.write(vttbuild, "Grouping");
               CSVLogger.writeEndOfRecord(vttbuild, DEFAULT_LOADFILE_ENDOFRECORD);
               dos_VTE_MAP.writeBytes(vttbuild.toString());
               vttbuild = null;
            }
            
            Iterator entityIDs = vti.getObjectIDs();
            // Only an object ID equal to the one just before it is skipped, so duplicates are
            // removed when the iterator returns them next to each other.
            long lastEntityID = -1;
            while (entityIDs.hasNext() && !indexCancelled) {
                TrinityValueObjectToMap mappedEntity = (TrinityValueObjectToMap)entityIDs.next();

                // remove duplicate ValueID + ObjectID pairs
                if (lastEntityID != mappedEntity.getObjectID()) {
                    lastEntityID = mappedEntity.getObjectID();

                    StringWriter vttbuild = new StringWriter();
                    CSVLogger.writeFirstRecord(vttbuild, uniqueCollectionID);
                    CSVLogger.write(vttbuild, valueID);
                    CSVLogger.write(vttbuild, field.getEntityType().getEntityTypeID()+"");
                    CSVLogger.write(vttbuild, mappedEntity.getObjectID()+"");
                    CSVLogger.write(vttbuild, "0");
                    CSVLogger.write(vttbuild, "0");
                    CSVLogger.write(vttbuild, "0");
                    CSVLogger.write(vttbuild, "0");
                    CSVLogger.write(vttbuild, "0");
                    CSVLogger.write(vttbuild, mappedEntity.isPreferred()?"1":"0");
                    CSVLogger.write(vttbuild, mappedEntity.getGrouping());
                    CSVLogger.writeEndOfRecord(vttbuild, DEFAULT_LOADFILE_ENDOFRECORD);
                    dos_VTE_MAP.writeBytes(vttbuild.toString());
                    vttbuild = null;
                }

                // Progress advances for skipped duplicates too, keeping it in step with the
                // getObjectIDCount total.
                updateValueWriteProgress(recordNumber.addToValue(1), recordCount,
                                         fieldPercent, fieldImpact, 1,
                                         maxValueID, maxTermID);
            } // while (entityIDs.hasNext() && !indexCancelled) {
        }
    }


    /**
     * SQL counterpart of writeValueToFile: posts one ITVALUES insert and one ITVALUETOENTITYMAP
     * insert per distinct object, with the same ID rule, value column choice and zeroed relation
     * columns. Integer values are passed as numbers and all others as strings, letting
     * appendFieldAndValue format each for the query.
     */
    protected void writeValue(Integer uniqueCollectionID,
                              TrinityValueToIndex vti, EntityField field,
                              MutableLong recordNumber, long recordCount,
                              int fieldPercent, int fieldImpact) {

        if (!indexCancelled) 
        {
            maxValueID++;
            String valueID = maxValueID + "";

            StringBuffer fieldList = new StringBuffer();
            StringBuffer valueList = new StringBuffer();
            SqlQueryGenerator sqlGenUtil = getQueryGeneratorUtil();
            sqlGenUtil.appendFieldAndValue(fieldList, "UniqueCollectionID",
                    SqlQueryGenerator.VALUE_TYPE_NUMBER,
                    valueList, uniqueCollectionID.toString());
            
            sqlGenUtil.appendFieldAndValue(fieldList, "ValueID",
                    SqlQueryGenerator.VALUE_TYPE_NUMBER,
                    valueList, valueID);
            
            sqlGenUtil.appendFieldAndValue(fieldList, "FieldID",
                    SqlQueryGenerator.VALUE_TYPE_NUMBER,
                    valueList, field.getFieldID() + "");
                    
            sqlGenUtil.appendFieldAndValue(fieldList, "Enabled",
                    SqlQueryGenerator.VALUE_TYPE_NUMBER,
                    valueList, vti.isEnabled()?"1":"0");
            
            if (field.getTrinityField().fieldType == TrinityField.TYPE_INTEGER) {
                sqlGenUtil.appendFieldAndValue(fieldList, "ValueNumber",
                        SqlQueryGenerator.VALUE_TYPE_NUMBER,
                        valueList, vti.getValue());
            }
            else {
                sqlGenUtil.appendFieldAndValue(fieldList, "ValueText",
                        SqlQueryGenerator.VALUE_TYPE_STRING,
                        valueList, vti.getValue());
                        
            }

            sqlBatchController.postSqlCommand(
                "INSERT INTO ITVALUES (" +
                fieldList.toString() + ")" +
                " VALUES (" + valueList.toString() + ")");

            updateValueWriteProgress(recordNumber.getValue(), recordCount,
                                     fieldPercent, fieldImpact, 1,
                                     maxValueID, maxTermID);

            Iterator entityIDs = vti.getObjectIDs();
            long lastEntityID = -1;
            while (entityIDs.hasNext() && !indexCancelled) {
                TrinityValueObjectToMap mappedEntity = (TrinityValueObjectToMap)entityIDs.next();

                // remove duplicate ValueID + ObjectID pairs
                if (lastEntityID != mappedEntity.getObjectID()) {
                    lastEntityID = mappedEntity.getObjectID();

                    fieldList = new StringBuffer();
                    valueList = new StringBuffer();

                    sqlGenUtil.appendFieldAndValue(fieldList, "UniqueCollectionID",
                        SqlQueryGenerator.VALUE_TYPE_NUMBER,
                        valueList, uniqueCollectionID.toString());
                    sqlGenUtil.appendFieldAndValue(fieldList, "ValueID",
                        SqlQueryGenerator.VALUE_TYPE_NUMBER, 
                        valueList, valueID);
                    sqlGenUtil.appendFieldAndValue(fieldList, "EntityTypeID",
                        SqlQueryGenerator.VALUE_TYPE_NUMBER, 
                        valueList, field.getEntityType().getEntityTypeID() + "");
                    sqlGenUtil.appendFieldAndValue(fieldList, "EntityID",
                        SqlQueryGenerator.VALUE_TYPE_NUMBER,
                        valueList, mappedEntity.getObjectID() + "");
                    sqlGenUtil.appendFieldAndValue(fieldList, "RelEntityTypeID",
                        SqlQueryGenerator.VALUE_TYPE_NUMBER,
                        valueList, "0");
                    sqlGenUtil.appendFieldAndValue(fieldList, "RelEntityID",
                        SqlQueryGenerator.VALUE_TYPE_NUMBER, 
                        valueList, "0");
                    sqlGenUtil.appendFieldAndValue(fieldList, "ParentEntityTypeID",
                        SqlQueryGenerator.VALUE_TYPE_NUMBER,
                        valueList, "0");
                    sqlGenUtil.appendFieldAndValue(fieldList, "ParentEntityID",
                        SqlQueryGenerator.VALUE_TYPE_NUMBER,
                        valueList, "0");
                    sqlGenUtil.appendFieldAndValue(fieldList, "DisplayOrder",
                        SqlQueryGenerator.VALUE_TYPE_NUMBER,
                        valueList, "0");
                    sqlGenUtil.appendFieldAndValue(fieldList, "Preferred",
                        SqlQueryGenerator.VALUE_TYPE_NUMBER, 
                        valueList, mappedEntity.isPreferred()?"1":"0");
                    sqlGenUtil.appendFieldAndValue(fieldList, "Grouping",
                        SqlQueryGenerator.VALUE_TYPE_STRING, 
                        valueList, mappedEntity.getGrouping());

                    sqlBatchController.postSqlCommand(
                        "INSERT INTO ITVALUETOENTITYMAP" +
                        " (" + fieldList.toString() + ")" +
                        " VALUES (" + valueList.toString() + ")");
                }

                updateValueWriteProgress(recordNumber.addToValue(1), recordCount,
                                         fieldPercent, fieldImpact, 1,
                                         maxValueID, maxTermID);
            } // while (entityIDs.hasNext() && !indexCancelled) {
       }
    }

    /**
     * Assigns the next term ID, appends the term to the terms file and one record per mapped
     * entity to the term-to-entity file. Unlike values, mappings are written without a duplicate
     * check. Header lines appear only for the first term of the phase.
     */
    protected void writeTermToFile(Integer uniqueCollectionID,
                                   TrinityTermToIndex tti, 
                                   MutableLong recordNumber,
                                   long recordCount,
                                   boolean isFirstRecord
                                  ) throws IOException {

            maxTermID++;
            String termID   = maxTermID + "";

            // Header line of the terms file
          if (isFirstRecord) {
            StringWriter build = new StringWriter();
            CSVLogger.writeFirstRecord(build, "TermID");
            CSVLogger.write(build, "Keyword");
            CSVLogger.writeEndOfRecord(build, DEFAULT_LOADFILE_ENDOFRECORD);
            dos_TERMS.writeBytes(build.toString());
          }

             StringWriter build = new StringWriter();
            CSVLogger.writeFirstRecord(build, termID);
            CSVLogger.write(build, tti.getTerm());
            CSVLogger.writeEndOfRecord(build, DEFAULT_LOADFILE_ENDOFRECORD);
            dos_TERMS.writeBytes(build.toString());
            build = null;

            updateTermWriteProgress(recordNumber.getValue(), recordCount, maxTermID);

            
          if (isFirstRecord) {
              StringWriter ttebuild = new StringWriter();
              CSVLogger.writeFirstRecord(ttebuild, "UniqueCollectionID");
              CSVLogger.write(ttebuild, "TermID");
              CSVLogger.write(ttebuild, "EntityTypeID");
              CSVLogger.write(ttebuild, "EntityID");
              CSVLogger.write(ttebuild, "FieldID");
              CSVLogger.write(ttebuild, "Grouping");
              CSVLogger.writeEndOfRecord(ttebuild, DEFAULT_LOADFILE_ENDOFRECORD);
              dos_TTE_MAP.writeBytes(ttebuild.toString());
              ttebuild = null;
          }
          

          Iterator entityIDs = tti.getEntityIDs();

          while (entityIDs.hasNext() && !indexCancelled) {

                // getEntityIDs yields vectors of mappings, and each vector is written in full.
                Vector mappedEntities = (Vector)entityIDs.next();

                for (int i = 0; i < mappedEntities.size() && !indexCancelled; i++) {

                    TrinityTermObjectToMap mappedEntity = (TrinityTermObjectToMap)mappedEntities.get(i);

                    StringWriter ttebuild = new StringWriter();
                    CSVLogger.writeFirstRecord(ttebuild, uniqueCollectionID);
                    CSVLogger.write(ttebuild, termID);
                    CSVLogger.write(ttebuild, mappedEntity.getEntityTypeID()+"");
                    CSVLogger.write(ttebuild, mappedEntity.getEntityID()+"");
                    CSVLogger.write(ttebuild, mappedEntity.getFieldID()+"");
                    CSVLogger.write(ttebuild, mappedEntity.getGrouping());
                    CSVLogger.writeEndOfRecord(ttebuild, DEFAULT_LOADFILE_ENDOFRECORD);
                    dos_TTE_MAP.writeBytes(ttebuild.toString());
                    ttebuild = null;

                  updateTermWriteProgress(recordNumber.addToValue(1), recordCount, maxTermID);
                }                 
            }
	}

    /**
     * SQL counterpart of writeTermToFile. Grouping is posted as a number here, while value
     * groupings are strings, matching the integer Grouping column the term control file declares.
     */
    protected void writeTerm(Integer uniqueCollectionID,
                             TrinityTermToIndex tti,
                             MutableLong recordNumber, long recordCount) {

            maxTermID++;
            String termID   = maxTermID + "";

            StringBuffer fieldList = new StringBuffer();
            StringBuffer valueList = new StringBuffer();
            SqlQueryGenerator sqlGenUtil = getQueryGeneratorUtil();
            sqlGenUtil.appendFieldAndValue(fieldList, "TermID",
                    SqlQueryGenerator.VALUE_TYPE_NUMBER,
                    valueList, termID);
            sqlGenUtil.appendFieldAndValue(fieldList, "Keyword",
                    SqlQueryGenerator.VALUE_TYPE_STRING,
                    valueList, tti.getTerm());

            sqlBatchController.postSqlCommand(
                "INSERT INTO ITTERMS (" +
                fieldList.toString() + ")" +
                " VALUES (" + valueList.toString() + ")");

            updateTermWriteProgress(recordNumber.getValue(), recordCount, maxTermID);

            Iterator entityIDs = tti.getEntityIDs();
            while (entityIDs.hasNext() && !indexCancelled) {
                Vector mappedEntities = (Vector)entityIDs.next();
                for (int i = 0; i < mappedEntities.size() && !indexCancelled; i++) {
                    TrinityTermObjectToMap mappedEntity = (TrinityTermObjectToMap)mappedEntities.get(i);

                    fieldList = new StringBuffer();
                    valueList = new StringBuffer();

                    sqlGenUtil.appendFieldAndValue(fieldList, "UniqueCollectionID",
                            SqlQueryGenerator.VALUE_TYPE_NUMBER,
                            valueList, uniqueCollectionID.toString());
                    sqlGenUtil.appendFieldAndValue(fieldList, "TermID",
                            SqlQueryGenerator.VALUE_TYPE_NUMBER,
                            valueList, termID);
                    sqlGenUtil.appendFieldAndValue(fieldList, "EntityTypeID",
                            SqlQueryGenerator.VALUE_TYPE_NUMBER,
                            valueList, mappedEntity.getEntityTypeID() + "");
                    sqlGenUtil.appendFieldAndValue(fieldList, "EntityID",
                            SqlQueryGenerator.VALUE_TYPE_NUMBER,
                            valueList, mappedEntity.getEntityID() + "");
                    sqlGenUtil.appendFieldAndValue(fieldList, "FieldID",
                            SqlQueryGenerator.VALUE_TYPE_NUMBER,
                            valueList, mappedEntity.getFieldID() + "");
                    sqlGenUtil.appendFieldAndValue(fieldList, "Grouping",
                            SqlQueryGenerator.VALUE_TYPE_NUMBER,
                            valueList, mappedEntity.getGrouping());

                    sqlBatchController.postSqlCommand(
                        "INSERT INTO ITTERMTOENTITYMAP" +
                        " (" + fieldList.toString() + ")" +
                        " VALUES (" + valueList.toString() + ")");

                    updateTermWriteProgress(recordNumber.addToValue(1), recordCount, maxTermID);
                }
            }
    }


    /**
     * Updates the value-reading display every 20th record. percent is progress within the current
     * field; totalPercent places it inside the field's band, so a band starting at 40 with width
     * 20 at 50 percent gives 40 + 20 * 1 * 50 / 100 = 50.
     */
    protected void updateValueReadProgress(long recordNumber, long records, 
                                           int fieldPercent, int fieldImpact,
                                           int fieldsInGroup,
                                           long maxValueID, long maxTermID) {

        if (recordNumber % 20 == 0) {
            long timeSpent = System.currentTimeMillis() - startTime;
            int seconds    = (int)(timeSpent / 1000);
            int percent    = (int)(recordNumber * 100 / ((records > 0) ? records : 1));
            int totalPercent = fieldPercent + (fieldImpact * fieldsInGroup * percent / 100);

            // Time strings are recomputed at most every 2 seconds; between refreshes the cached
            // ones are reprinted.
            if (timeSpent > (lastTime + 2000)) {

               double totalSeconds  = 0;
               int remainingSeconds = 0;
               // The estimate waits for more than 5 seconds of data and scales elapsed time by
               // overall percent: 60 seconds at 50 percent projects 120 seconds in total, so 60
               // remain.
               if (seconds > 5) {
                  totalSeconds = (seconds * 100.0) / 
                                    (
                                        fieldPercent + 
                                        (fieldImpact * fieldsInGroup * percent / 100.0) 
                                    );
                    remainingSeconds = (int) totalSeconds - seconds;
               }

                elapsedTime   = elapsedTime(timeSpent);
                remainingTime = formatTimeString(remainingSeconds);

                lastTime = timeSpent;
            }

            Debug.debugOutStay(
                "  Reading/indexing values "+
                recordNumber + "val" +
                " (" + percent + "%, " + totalPercent + "%)" +
                "/" + maxValueID + "fv" +
                "/" + elapsedTime + "e" +
                "/" + remainingTime + "r\r",
                DEFAULT_DEBUG_LEVEL);

            if (progressListener != null) {
                // for Indexer GUI
                progressListener.setValuePb1Value(percent);
            }
        }
    }

    /**
     * Same schedule and estimate as updateValueReadProgress, but shows records written against the
     * total and drives the second value progress bar.
     */
    protected void updateValueWriteProgress(long recordNumber, long records, 
                                            int fieldPercent, int fieldImpact,
                                            int fieldsInGroup,
                                            long maxValueID, long maxTermID) {

        if (recordNumber % 20 == 0) {
            long timeSpent = System.currentTimeMillis() - startTime;
            int seconds = (int)(timeSpent / 1000);
            int percent = (int)(recordNumber * 100/ ((records > 0) ? records : 1));
            int totalPercent = fieldPercent + (fieldImpact * fieldsInGroup * percent / 100);

            if (timeSpent > (lastTime + 2000)) {
   
               double totalSeconds  = 0;
               int remainingSeconds = 0;
               if (seconds > 5) {
                  totalSeconds = (seconds * 100.0) / 
                                    (
                                        fieldPercent + 
                                            (fieldImpact * fieldsInGroup * percent / 100.0) 
                                    );
                    remainingSeconds = (int) totalSeconds - seconds;
               }
               elapsedTime = elapsedTime(timeSpent);
               remainingTime = formatTimeString(remainingSeconds);

                if (progressListener != null) {
                }

                lastTime = timeSpent;
            }

            Debug.debugOutStay(
                "  Writing values " +
                recordNumber + 
                "rec" + 
                "/" + records + 
                "recs" + 
                "(" + percent + "%, " + 
                totalPercent + "%)" + 
                "/" + maxValueID + "fv" + 
                "/" + elapsedTime + "e" + 
                "/" + remainingTime + "r\r",
                       DEFAULT_DEBUG_LEVEL);

            if (progressListener != null) {
                progressListener.setValuePb2Value(percent);
            }
        }
    }

    /**
     * Term phases have no field bands, so the estimate uses the phase percent alone with integer
     * arithmetic: 30 seconds at 25 percent gives 30 * 100 / 25 = 120 seconds in total and 90
     * remaining. A zero percent divides by 1.
     */
    protected void updateTermReadProgress(long recordNumber, long records, long maxTermID) {

        if (recordNumber % 20 == 0) {
            long timeSpent = System.currentTimeMillis() - startTime;
            int seconds = (int)(timeSpent / 1000);
            int percent = (int)(recordNumber * 100L/ ((records > 0) ? records : 1));

            if (timeSpent > (lastTime + 2000)) {

                double totalSeconds = 0;
                int remainingSeconds = 0;

                if (seconds > 5) {
                    totalSeconds = (seconds * 100 / ((percent > 0) ? percent : 1));
                    remainingSeconds = (int)totalSeconds - seconds;
                }

                elapsedTime = elapsedTime(timeSpent);
                remainingTime = formatTimeString(remainingSeconds);

                lastTime = timeSpent;
            }

            Debug.debugOutStay(
                "  Reading/indexing terms "+
                recordNumber + "val" +
                " (" + percent + "%)" +
                "/" + maxTermID + "t" +
                "/" + elapsedTime + "e" +
                "/" + remainingTime + "r\r",
                DEFAULT_DEBUG_LEVEL);

            // The bar receives one more than the computed percent.
            if (progressListener != null) {
                // for Indexer GUIs
                progressListener.setTermPb1Value(percent+1);
            }
        }
    }

    /**
     * Same as updateTermReadProgress for written term rows; filterTerms uses it too, and it drives
     * the second term bar.
     */
    protected void updateTermWriteProgress(long recordNumber, long records, long maxTermID) {

       if (recordNumber % 20 == 0) {
          long timeSpent = System.currentTimeMillis() - startTime;
          int seconds    = (int) (timeSpent / 1000);
          int percent    = (int) (recordNumber * 100 / ((records > 0) ? records : 1));

          if (timeSpent > (lastTime + 2000)) {

             double totalSeconds  = 0;
             int remainingSeconds = 0;

             if (seconds > 5) {
                totalSeconds     = (seconds * 100 / ((percent > 0) ? percent : 1));
                remainingSeconds = (int) totalSeconds - seconds;
             }
             elapsedTime   = elapsedTime(timeSpent);
             remainingTime = formatTimeString(remainingSeconds);
             lastTime      = timeSpent;
          }

          Debug.debugOutStay(
              "  Writing terms "+
              recordNumber + "rec" + 
              "/" + records + "recs" + 
              "(" + percent + "%)" + 
              "/" + maxTermID   + "t" +
              "/" + elapsedTime + "e" +
              "/" + remainingTime + "r\r",
              DEFAULT_DEBUG_LEVEL);

           if (progressListener != null) {
               // for Indexer GUI
               progressListener.setTermPb2Value(percent+1);
           }    


       }
    }

    /**
     * Replaces the destination tables with the staged results after confirmation. Only phases that
     * ran are touched: their DT rows for this collection are deleted, the IDTEMP tables emptied,
     * and each IT table copied across, with DISTINCT on the map tables. When refused, exitError
     * aborts; with a listener the run is marked cancelled and copying is skipped.
     */
    protected void commitIndexingChanges(Integer uniqueCollectionID) {
                debugOut("");
                debugOut("Clearing old destination tables.");
                debugOut("");
                if (canClearDestinationTables()) {
                    if (progressListener != null && (doTermIndex || doValueIndex)) {
                        progressListener.setDestinationTablesStatusText("Deleting Tables");
                    }
                    if (doTermIndex) {
                        clearTable(uniqueCollectionID, "DTTERMTOENTITYMAP");
                        clearTable(uniqueCollectionID, "DTTERMOBJECTMAP");
                        // Runs after DTTERMOBJECTMAP is cleared for this collection, so it removes
                        // every term that no remaining DTTERMOBJECTMAP row references; no
                        // collection ID is passed, so the condition applies across all
                        // collections.
                        clearTable(null, "DTTERMS", "TermID NOT IN (SELECT TermID FROM DTTERMOBJECTMAP)");
                    }
                    if (doValueIndex) {
                        clearTable(uniqueCollectionID, "DTVALUETOENTITYMAP");
                        clearTable(uniqueCollectionID, "DTVALUETOOBJECT");
                        clearTable(uniqueCollectionID, "DTVALUES");
                        clearTable(uniqueCollectionID, "DTENTITYTOENTITYMAP");
                        clearTable(uniqueCollectionID, "ISCOLLECTIONENTITYMAP");
                    }
                } else {
                    exitError("Aborting indexing.");
                }
                if (!indexCancelled) {
                DatabaseConnector garbageCollector = getDatabaseConnector();
                // Both IDTEMP tables are emptied entirely, for every collection, before copying
                // starts.
                garbageCollector.setQuery("DELETE FROM IDTEMPOLD");
                garbageCollector.runUpdateQuery();
                garbageCollector.setQuery("DELETE FROM IDTEMPNEW");
                garbageCollector.runUpdateQuery();
                garbageCollector.close();
                
                debugOut("");
                debugOut("Copying from temporary tables to destination tables.");
                debugOut("");
                
                if (progressListener != null && (doTermIndex || doValueIndex)) {
                    // Bar steps: three copies for terms and four for values, so a full run has 7;
                    // the ISCOLLECTIONENTITYMAP rebuild does not advance the bar.
                    int destinationMax = 0;
                    if (doTermIndex) {
                        destinationMax += 3;
                    }
                    if (doValueIndex) {
                        destinationMax += 4;
                    }
                    progressListener.setDestinationPb1Maximum(destinationMax);
                    progressListener.setDestinationTablesStatusText("Copying Values into Tables");
                }
                
                
                int destinationPb1Value = 1;
                DatabaseConnector copier = getDatabaseConnector();
                if(doTermIndex){
                copier.setQuery(
                                "INSERT INTO DTTERMTOENTITYMAP" +
                                    " SELECT Distinct * FROM ITTERMTOENTITYMAP");
                debugOut("  ITTERMTOENTITYMAP -> DTTERMTOENTITYMAP.");
                copier.runUpdateQuerySafe();
                copier.close();
                if (progressListener != null) {
                    progressListener.setDestinationPb1Value(destinationPb1Value++);
                }
                
                copier.setQuery(
                                    "INSERT INTO DTTERMOBJECTMAP" +
                                    " SELECT Distinct * FROM ITTERMOBJECTMAP");
                debugOut("  ITTERMOBJECTMAP -> DTTERMOBJECTMAP.");
                copier.runUpdateQuerySafe();
                copier.close();
                if (progressListener != null) {
                    progressListener.setDestinationPb1Value(destinationPb1Value++);
                }
                
                // Terms are copied without DISTINCT; filterTerms has already merged case variants
                // within ITTERMS.
                copier.setQuery(
                                    "INSERT INTO DTTERMS" +
                                    " SELECT * FROM ITTERMS");
                debugOut("  ITTERMS -> DTTERMS.");
                copier.runUpdateQuerySafe();
                copier.close();
                if (progressListener != null) {
                    progressListener.setDestinationPb1Value(destinationPb1Value++);
                }                
                }
             
                if (doValueIndex) {
                    copier.setQuery(
                                        "INSERT INTO DTVALUETOENTITYMAP" +
                                    " SELECT Distinct * FROM ITVALUETOENTITYMAP");
                    debugOut("  ITVALUETOENTITYMAP -> DTVALUETOENTITYMAP.");
                    copier.runUpdateQuerySafe();
                    copier.close();
                    if (progressListener != null) {
                        progressListener.setDestinationPb1Value(destinationPb1Value++);
                    }
                      
                    copier.setQuery(
                                        "INSERT INTO DTVALUETOOBJECT" +
                                    " SELECT Distinct * FROM ITVALUETOOBJECT");
                    debugOut("  ITVALUETOOBJECT -> DTVALUETOOBJECT.");
                    copier.runUpdateQuerySafe();
                    copier.close();
                    if (progressListener != null) {
                        progressListener.setDestinationPb1Value(destinationPb1Value++);
                    }
                      
                      copier.setQuery(
                                        "INSERT INTO DTVALUES" +
                                    " SELECT * FROM ITVALUES");
                    debugOut("  ITVALUES -> DTVALUES.");
                    copier.runUpdateQuerySafe();
                    copier.close();
                    if (progressListener != null) {
                        progressListener.setDestinationPb1Value(destinationPb1Value++);
                    }
                      
                    copier.setQuery(
                                        "INSERT INTO DTENTITYTOENTITYMAP" +
                                    " SELECT Distinct * FROM ITENTITYTOENTITYMAP");
                    debugOut("  ITENTITYTOENTITYMAP -> DTENTITYTOENTITYMAP.");
                    copier.runUpdateQuerySafe();
                    copier.close();
                    if (progressListener != null) {
                        progressListener.setDestinationPb1Value(destinationPb1Value++);
                    }
                      
                    // Must follow the DTVALUETOENTITYMAP copy: it derives this collection's entity
                    // list from the destination table.
                    copier.setQuery(
                                        "INSERT INTO ISCOLLECTIONENTITYMAP (" +
                                        "UniqueCollectionID, " +
                                        "EntityTypeID, " +
                                    "EntityID)" +
                                        " SELECT Distinct " + 
                                        "UniqueCollectionID, " +
                                        "EntityTypeID, " + 
                                        "EntityID" + 
                                        " FROM DTVALUETOENTITYMAP" + 
                                    " WHERE UniqueCollectionID = " + uniqueCollectionID);
                    debugOut("  DTVALUETOENTITYMAP -> ISCOLLECTIONENTITYMAP.");
                    copier.runUpdateQuerySafe();
                    copier.close();
                }
                // With -stt the staged rows stay for inspection; the next run clears them when it
                // starts.
                if(clearTempTablesOnExit){
                  debugOut("Cleaning up.  (Removing data from temporary tables.)");
                  debugOut("");
                  if (progressListener != null) {
                      progressListener.setDestinationTablesStatusText("Clearing Temporary Tables");
                  }
                  clearTemporaryTables(uniqueCollectionID);
                }
               
                if (progressListener != null) {
                    progressListener.setDestinationTablesStatusText("Completed");
                }
                }
    	
    }

    /**
     * Refreshes the flattening display every 20th item, with percent and time estimate from
     * getProgressString.
     */
    protected void updateProgress(long msTimeSpent,
                                  long progress,
                                  long progressEnd,
                                  String progressPrefix,
                                  String progressSuffix) {

        if (progress % 20 == 0) {
            Debug.debugOutStay(
                "  " + progressPrefix + " " +
                getProgressString(msTimeSpent,
                                  progress,
                                  progressEnd) +
                " " + progressSuffix + "\r",
                DEFAULT_DEBUG_LEVEL);
            lastTime = System.currentTimeMillis();
        }

    }

    /**
     * Percent is whole-number progress, and remaining time scales elapsed seconds by 100 /
     * percent: 40 seconds at 25 percent gives 160 seconds in total and 120 remaining.
     */
    protected String getProgressString(long msTimeSpent,
                                       long progress,
                                       long progressEnd) {

        long timeSpent   = msTimeSpent / 1000;
        long percent     = progress * 100 / ((progressEnd > 0) ? progressEnd : 1);
        long remainingSeconds = (long)(timeSpent * 100.0 / percent) - timeSpent;

        String elapsedTime = formatTimeString((int)timeSpent);
        String remainingTime = formatTimeString((int)remainingSeconds);

        return
            "(" + percent + "%" +
            ", " + elapsedTime + "e" +
            "/" + remainingTime + "r)";
    }

    /**
     * Whole seconds only; any fraction is dropped before formatting.
     */
    protected String elapsedTime(long millis) {
        int seconds   = (int)(millis / 1000);
        return formatTimeString(seconds);
    }

    /**
     * Formats seconds as hh:mm:ss with each part padded to two digits: 3725 gives 01:02:05. Hours
     * above 99 print all their digits.
     */
    protected static String formatTimeString(int seconds) {
        int mins      = seconds/60;
        seconds       = seconds%60;
        int hours     = mins/60;
        mins          = mins%60;

        String toReturn = "";
        if (hours < 10) toReturn += "0" + hours + ":";
        else toReturn += hours + ":";
        if (mins < 10) toReturn += "0" + mins  + ":";
        else toReturn += mins + ":";
        if (seconds < 10) toReturn += "0" + seconds;
        else toReturn += seconds;
        return toReturn;
    }

//-----------------------------------------------------------------------------

    protected String createEntityFieldQuery(EntityField field) {
        // Builds the source query for one entity field: entity IDs from the entity type's table,
        // the value and optional preferred column from the entity table when the field has no join
        // or from its field table otherwise, and the grouping column only for joined fields. Rows
        // are ordered by entity ID, then value, then grouping, which the value loop needs for its
        // duplicate and preferred checks. A null field returns null.
        if (field != null) {
            SqlQueryGenerator query = getQueryGenerator();

            query.addTable(field.getEntityType().getTable().name, null,
                       field.getEntityType().getEntityIDColumnName());
            SqlTable sourceTable;

            if (field.getJoin() == null) {
                sourceTable = new SqlTable(field.getEntityType().getTable().name);
            }
            else {
                sourceTable = new SqlTable(field.getFieldTable().name);
            }

            // add preferred value (if there is one)
            if (field.getPrefValueColumnName() != null &&
                field.getPrefValueColumnName().length() > 0) {
                sourceTable.addColumnSelection(field.getPrefValueColumnName());
            }

            // add field value
            sourceTable.addColumnSelection(field.getFieldValueColumnName());
            query.addTable(sourceTable);
            // add value grouping (if there is one)
            SqlTable groupingSourceTable = null;
            if (field.getGroupingFieldName() != null &&
                field.getGroupingFieldName().length() > 0 &&
                field.getGroupingTable() != null &&
                field.getJoin() != null) {
                groupingSourceTable = new SqlTable(field.getGroupingTable().name);
                groupingSourceTable.addColumnSelection(field.getGroupingFieldName());
                query.addTable(groupingSourceTable);
            }
            query.addOrderBy(field.getEntityType().getTable().name,
                             field.getEntityType().getEntityIDColumnName());

            // Skips the value sort key when it would repeat the entity ID key, that is, the same
            // column of the same table.
            if (!field.getEntityType().getTable().name.equalsIgnoreCase(sourceTable.getTableName()) ||
                !field.getEntityType().getEntityIDColumnName().equalsIgnoreCase(field.getFieldValueColumnName())) {
                query.addOrderBy(sourceTable.getTableName(), field.getFieldValueColumnName());
            }
            // The grouping sort key is added only when it differs from both earlier keys.
            if (groupingSourceTable != null &&
                (!field.getEntityType().getTable().name.equalsIgnoreCase(groupingSourceTable.getTableName()) ||
                 !field.getEntityType().getEntityIDColumnName().equalsIgnoreCase(field.getGroupingFieldName())) &&
                 (!sourceTable.getTableName().equalsIgnoreCase(groupingSourceTable.getTableName()) ||
                 !field.getFieldValueColumnName().equalsIgnoreCase(field.getGroupingFieldName()))) {
                query.addOrderBy(groupingSourceTable.getTableName(), field.getGroupingFieldName());
            }
            // Follows the join chain through nextJoin, adding one equality join per link.
            for (TrinityJoin join = field.getJoin(); join != null; join = join.nextJoin) {
                query.addJoin(join.startTable.name, new String[]{join.startTableField},
                        join.endTable.name, new String[]{join.endTableField}, 0);
            }
            debugOut("generated constructFieldQuery() query: \n" + query.getQuery());
            return query.getQuery();
        }
        return null;
    }
    /**
     * Selects, for one relationship, each pair of entity IDs joined along its join chain, with
     * both type IDs and the collection ID added as literal columns. The column order matches the
     * INSERT column list in doEntityRelIndexing. A null relationship returns null.
     */
    protected String createEntityRelationshipQuery(Integer uniqueCollectionID,
                                                   EntityRelationship relationship) {
        if (relationship != null) {

            SqlQueryGenerator query = getQueryGenerator();

            query.addTable(relationship.getEntityType().getTable().name, null,
                         new Object[]
                          {new SqlColumnSelection(relationship.getEntityType().getEntityTypeID() + " AS EntityTypeID", false),
                           new String(relationship.getEntityType().getEntityIDColumnName() + " AS EntityID")});
            query.addTable(relationship.getRelEntityType().getTable().name, null,
                         new Object[]
                          {new SqlColumnSelection(relationship.getRelEntityType().getEntityTypeID() + " AS RelEntityTypeID", false), 
                           new String(relationship.getRelEntityType().getEntityIDColumnName() + " AS RelEntityID")});
            query.addIsolatedSelection(uniqueCollectionID.toString() + " AS UniqueCollectionID");
            query.addOrderBy(relationship.getEntityType().getTable().name, relationship.getEntityType().getEntityIDColumnName());

            for (TrinityJoin join = relationship.getJoin(); join != null; join = join.nextJoin) {
                query.addJoin(join.startTable.name, new String[]{join.startTableField},
                         join.endTable.name, new String[]{join.endTableField}, 0);
            }
            return query.getQuery();
        }
        return null;

    }

    /**
     * Loads this collection's ISTABLES rows into tables. An empty result only logs and leaves an
     * empty array, after which getTable returns null for every ID.
     */
    protected void gatherTableData(Integer uniqueCollectionID) {
        debugOut("");
        debugOut("Gathering table information.");
        try {
            DatabaseConnector dbConnector = getDatabaseConnector();
            dbConnector.setQuery("SELECT * FROM ISTABLES" +
                                 " WHERE UniqueCollectionID = " + uniqueCollectionID);
            dbConnector.runQuery();
            Vector tablesVector = new Vector();
            debugOut("");
            if (dbConnector.more()) {
                while (dbConnector.more() && !indexCancelled) {
                    TrinityTable table = new TrinityTable();

                    table.tableID = getIntegerField(dbConnector, "TableID");
                    table.name = getStringField(dbConnector, "TableName");
                    debugOut("  Table #" + table.tableID + ": " + table.name);
                    tablesVector.addElement(table);

                    dbConnector.next();
                }
            }
            else {
                debugOut("Cannot gather table data from ISTABLES table.");
            }
            dbConnector.close();

            tables = (TrinityTable[])tablesVector.toArray(new TrinityTable[tablesVector.size()]);

        }
        catch (Exception exc) {
            exitError("Exception while gathering table data:\n" +
                      InsightUtilities.convertStackTraceToString(exc));
        }
    }

    /**
     * Loads this collection's ISJOINS rows, then links each join to its successor.
     */
    protected void gatherJoinData(Integer uniqueCollectionID) {
        debugOut("");
        debugOut("Gathering join information.");
        try {
            DatabaseConnector dbConnector = getDatabaseConnector();
            dbConnector.setQuery("SELECT * FROM ISJOINS" +
                                 " WHERE UniqueCollectionID = " + uniqueCollectionID);
            dbConnector.runQuery();
            Vector joinsVector = new Vector();
            debugOut("");
            if (dbConnector.more()) {
                while (dbConnector.more() && !indexCancelled) {
                    TrinityJoin join = new TrinityJoin();

                    join.joinID =           getIntegerField(dbConnector, "JoinID");
                    join.startTableField =  getStringField(dbConnector, "StartFieldName");
                    join.endTableField =    getStringField(dbConnector, "EndFieldName");
                    join.nextJoinID =       getIntegerField(dbConnector, "NextJoin");

                    join.startTable = getTable(getIntegerField(dbConnector, "StartTableID"));
                    join.endTable = getTable(getIntegerField(dbConnector, "EndTableID"));

                    debugOut("  Join #" + join.joinID + ": " + join.startTable.name + " to " + join.endTable.name);
                    joinsVector.addElement(join);
                    dbConnector.next();
                }
            }
            else {
                debugOut("  No join data.");
            }

            dbConnector.close();

            joins = (TrinityJoin[])joinsVector.toArray(new TrinityJoin[joinsVector.size()]);
            for (int i = 0; i < joins.length; i++) {
                // Links are resolved only after all rows are read because NextJoin may refer to a
                // join listed later; an ID with no match ends the chain with null.
                joins[i].nextJoin = getJoin(joins[i].nextJoinID);
            }
        }
        catch (Exception exc) {
            exitError("Exception while gathering join data:\n" +
                      InsightUtilities.getStackTrace(exc));
        }
    }

    /**
     * Loads every IRFIELDS row with its IRTYPES type code, ordered by DisplayOrder. No rows at all
     * is fatal. Grouping column and table are optional: a column missing from the result leaves
     * them unset.
     */
    protected void gatherFieldData() {
        debugOut("");
        debugOut("Gathering field information.");
        try {
            DatabaseConnector dbConnector = getDatabaseConnector();

            SqlQueryGenerator queryGenerator = getQueryGenerator();
            queryGenerator.addTable("IRFIELDS", null, "*");
            queryGenerator.addTable("IRTYPES", null, "*");
            queryGenerator.addJoin("IRFIELDS", new String[]{"FieldType"}, "IRTYPES", new String[]{"TypeID"}, 0);
            queryGenerator.addOrderBy("IRFIELDS", "DisplayOrder");
            dbConnector.setQuery(queryGenerator.getQuery());
            dbConnector.runQuery();
            Vector fieldsVector = new Vector();


            debugOut("");
            if (dbConnector.more()) {
                while (dbConnector.more() && !indexCancelled) {
                    TrinityIndexerField field = new TrinityIndexerField();

                    field.fieldID = getIntegerField(dbConnector, "FieldID");
                    field.displayName = getStringField(dbConnector, "DisplayName");
                    field.setType(getStringField(dbConnector, "TypeCode"));
                    field.sourceName = getStringField(dbConnector, "FieldName");
                    // Only the value 1 marks a field keyword searchable; any other number excludes
                    // it from term indexing.
                    field.searchable = (getIntegerField(dbConnector, "KeywordSearchable") == 1);
                    field.setPreferredFieldName(getStringField(dbConnector, "PreferredFieldName"));
                    String groupingFieldName = null;
                    try {
                        groupingFieldName = dbConnector.getFieldByName("GroupingFieldName");
                    }
                    catch (Exception exc) {
						groupingFieldName = null;
					}
                    field.setGroupingFieldName(groupingFieldName);
                    try {
                        field.setGroupingTable(getTable(dbConnector.getIntegerField("GroupingTableID")));
                    }
                    catch (Exception exc) {}
                    field.table = getTable(getIntegerField(dbConnector, "TableID"));
                    field.joinID = getIntegerField(dbConnector, "JoinPath");
                    field.join = getJoin(field.joinID);

                    debugOut("  Field #" + field.fieldID + ": " + field.displayName);
                    debugOut("    first join: " + field.join);

                    fieldsVector.addElement(field);

                    dbConnector.next();
                }
            }
            else {
                exitError("Cannot gather collection data from IRFIELDS table.");
            }
            dbConnector.close();


            fields = new TrinityIndexerField[fieldsVector.size()];
            for (int i = 0; i < fields.length; i++) {
                fields[i] = (TrinityIndexerField)fieldsVector.elementAt(i);
            }
        }
        catch (Exception exc) {
            exitError("Exception while gathering field data:\n" +
                      InsightUtilities.convertStackTraceToString(exc));
        }
    }

    /**
     * Loads the stop list from ISSTOPLIST without a collection filter, so every collection shares
     * it.
     */
    protected void gatherStopList() {
        debugOut("");
        debugOut("Gathering stop-list information.");
        try {
            DatabaseConnector dbConnector = getDatabaseConnector();

            dbConnector.setQuery("SELECT * FROM ISSTOPLIST");
            dbConnector.runQuery();
            Vector stopListVector = new Vector();

            debugOut("");
            while (dbConnector.more() && !indexCancelled) {
                String stringToStop = getStringField(dbConnector, "Term");
                stopListVector.addElement(stringToStop);
                debugOut("  Stop-list term #" + stopListVector.size() + ": " + stringToStop);
                dbConnector.next();
            }
            dbConnector.close();

            stopList = new String[stopListVector.size()];
            for (int i = 0; i < stopList.length; i++) {
                stopList[i] = (String)stopListVector.elementAt(i);
            }
        }
        catch (Exception exc) {
            exitError("Exception while gathering field-group data:\n" +
                      InsightUtilities.convertStackTraceToString(exc));
        }
    }

    /**
     * Loads the entity types mapped to the collection's native standard. sourceless becomes true
     * if any type has no ID column name, no known table, or an ID column missing from its table;
     * such a type is still kept in entityTypes.
     */
    protected boolean gatherEntityTypes(Integer uniqueCollectionID) {
        debugOut("");
        debugOut("Gathering entity type information.");

        boolean sourceless = false;

        try {
            DatabaseConnector dbConnector = getDatabaseConnector();

            // Only entity types mapped to the collection's native standard
            // with the view controller "NA" are gathered.
            DatabaseConnector colConnector = getDatabaseConnector();
            SqlQueryGenerator query = getQueryGenerator();
            query.addTable("ISENTITYTYPES", null, "*");
            query.addJoin("ISENTITYTYPES", "ISTEMPLATEENTITYTYPEMAP", "EntityTypeID", 0);
            query.appendToWhere("ISTEMPLATEENTITYTYPEMAP.TemplateID IN (SELECT NativeStandardID" +
                                " FROM IRCOLLECTIONCONFIGURATIONINFO" +
                                " WHERE IRCOLLECTIONCONFIGURATIONINFO.UniqueCollectionID" +
                                " = " + uniqueCollectionID + " AND IRCOLLECTIONCONFIGURATIONINFO" +
                                ".VCID = " + query.prepStringForQuery("NA") + ")");
            query.addOrderBy("ISENTITYTYPES", "EntityTypeID");

            dbConnector.setQuery(query.getQuery());
            dbConnector.runQuery();
            Vector typesVector = new Vector();

            debugOut("");
            if (dbConnector.more()) {
                while (dbConnector.more() && !indexCancelled) {
                    EntityType entityType = new EntityType(
                        getIntegerField(dbConnector, "EntityTypeID"),
                        getStringField(dbConnector, "EntityTypeName"),
                        getStringField(dbConnector, "EntityTypeDisplayName"),
                        getIntegerField(dbConnector, "EntityTypeDisplayOrder"),
                        getIntegerField(dbConnector, "EntityTableID"),
                        getStringField(dbConnector, "EntityIDColumnName"),
                        getIntegerField(dbConnector, "RestrictionLevel"),
                        getBooleanField(dbConnector, "IsVocabulary"),
                        getBooleanField(dbConnector, "IsDependent"),
                        getBooleanField(dbConnector, "IsDupeCheckEnabled"),
                        getBooleanField(dbConnector, "IsRefCheckEnabled")
                      );
                    entityType.setTable(getTable(entityType.getTableID()));
                    debugOut("  Entity type #" + entityType.getEntityTypeID() + ": " + entityType.getName());
                    typesVector.add(entityType);

                    // if source table/ColumnName not exist, then no indexing
                    if (InsightUtilities.isEmpty(entityType.getEntityIDColumnName()) ||	
		                        entityType.getTable() == null ||	
		                        !SqlQueryGenerator.doesColumnExist(colConnector, 	
		                		   entityType.getEntityIDColumnName(), entityType.getTable().name))		{	
		               // A second connector checks the column while the first still holds the
		               // entity type result set.
		               sourceless = true;
                       debugOut("Source table missing for entityType: " + entityType);
                    }
                    dbConnector.next();
                }
            }
            else {
                debugOut("  No entity types defined.");
            }
            dbConnector.close();
            colConnector.close();
            entityTypes = (EntityType[])typesVector.toArray(new EntityType[typesVector.size()]);
        }
        catch (Exception exc) {
            exitError("Exception while gathering entity type data:\n" +
                      InsightUtilities.getStackTrace(exc));
        }

        return sourceless;
    }

    /**
     * Loads entity fields for the collection's native standard and resolves their entity type, IR
     * field, join and tables by ID, so it must run after those arrays are filled. Hierarchy and
     * grouping columns are optional and become null or 0 when absent.
     */
    protected void gatherEntityFields(Integer uniqueCollectionID) {
        debugOut("");
        debugOut("Gathering entity field information.");
        try {
            DatabaseConnector dbConnector = getDatabaseConnector();
            SqlQueryGenerator queryGenerator = getQueryGenerator();
            queryGenerator.addTable("ISENTITYFIELDS", null, "*");
            queryGenerator.addTable("IRFIELDS", null, new String[] {"GroupingFieldname", "GroupingTableID"});
            queryGenerator.addJoin("ISENTITYFIELDS", "IRFIELDS", "FieldID", 0);
            queryGenerator.addJoin("ISENTITYFIELDS", "ISENTITYTYPES", "EntityTypeID", 0);
            queryGenerator.addJoin("ISENTITYTYPES", "ISTEMPLATEENTITYTYPEMAP", "EntityTypeID", 0);
            queryGenerator.appendToWhere("ISTEMPLATEENTITYTYPEMAP.TemplateID IN (SELECT NativeStandardID" +
                                " FROM IRCOLLECTIONCONFIGURATIONINFO" +
                                " WHERE IRCOLLECTIONCONFIGURATIONINFO.UniqueCollectionID" +
                                " = " + uniqueCollectionID + " AND IRCOLLECTIONCONFIGURATIONINFO" +
                                ".VCID = " + queryGenerator.prepStringForQuery("NA") + ")");

            queryGenerator.addOrderBy("ISENTITYFIELDS", "EntityTypeID");
            dbConnector.setQuery(queryGenerator.getQuery());
            dbConnector.runQuery();
            Vector fieldsVector = new Vector();

            debugOut("");
            if (dbConnector.more()) {
                String srcHierarchyIDColumnName = null;
                String srcHierarchyNodeIDColumnName = null;
                EntityField entityField;

                while (dbConnector.more() && !indexCancelled) {
                    try {
                        srcHierarchyIDColumnName = dbConnector.getStringField("HierarchyIDColumnName");
                    }
                    catch (Exception exc) {
                        srcHierarchyIDColumnName = null;
                    }
                    try {
						srcHierarchyNodeIDColumnName = dbConnector.getStringField("HierarchyNodeIDColumnName");
					}
                    catch (Exception exc) {
						srcHierarchyNodeIDColumnName = null;
					}

                    entityField = new EntityField(
                        getIntegerField(dbConnector, "EntityTypeID"),
                        getIntegerField(dbConnector, "FieldID"),
                        getIntegerField(dbConnector, "JoinID"),
                        getIntegerField(dbConnector, "FieldTableID"),
                        getStringField(dbConnector, "FieldValueColumnName"),
                        getStringField(dbConnector, "PreferredValueColumnName"),
                        srcHierarchyIDColumnName,
                        srcHierarchyNodeIDColumnName);
                    entityField.setEntityType(getEntityType(entityField.getEntityTypeID()));
                    entityField.setTrinityField(getField(entityField.getFieldID()));
                    entityField.setJoin(getJoin(entityField.getJoinID()));
                    entityField.setFieldTable(getTable(entityField.getFieldTableID()));
                    String groupingFieldName = null;
                    try {
                        groupingFieldName = dbConnector.getFieldByName("GroupingFieldName");
                    }
                    catch (Exception exc) {
                        groupingFieldName = null;
                    }
                    entityField.setGroupingFieldName(groupingFieldName);

                    int tableID = 0;
                    try {
                        tableID = dbConnector.getIntegerField("GroupingTableID");
                    }
                    catch (Exception exc) {
                        tableID = 0;
                    }
                    // A missing GroupingTableID leaves ID 0, which only matches a table whose own
                    // ID is 0.
                    for (int i = 0; i < tables.length; i++) {
                        if (tableID == tables[i].tableID) {
                            entityField.setGroupingTable(tables[i]);
                            break;
                        }
                    }

                    fieldsVector.add(entityField);

                    debugOut("  Entity field # " + fieldsVector.size() + ": " +
                             entityField.getEntityType().getName() + ": " +
                             entityField.getTrinityField().displayName);

                    dbConnector.next();
                }
            }
            else {
                debugOut("  No entity fields defined.");
            }
            dbConnector.close();
            entityFields = (EntityField[])fieldsVector.toArray(
                                          new EntityField[fieldsVector.size()]);
        }
        catch (Exception exc) {
            exitError("Exception while gathering entity field data:\n" +
                      InsightUtilities.getStackTrace(exc));
        }
    }

    /**
     * Loads relationships whose entity type belongs to the native standard, resolving both types,
     * the join chain and the source map table. SourceMapTableID is read without the exitError
     * wrapper, so a failure there ends through the outer catch instead.
     */
    protected void gatherEntityRelationships(Integer uniqueCollectionID) {
        debugOut("");
        debugOut("Gathering entity relationship information.");
        try {
            // first get the entity relations
            DatabaseConnector dbConnector = getDatabaseConnector();
            SqlQueryGenerator query = getQueryGenerator();
            query.addTable("ISENTITYRELATIONSHIPS", "*");
            query.addJoin("ISENTITYRELATIONSHIPS", "ISENTITYTYPES", "EntityTypeID", 0);
            query.addJoin("ISENTITYTYPES", "ISTEMPLATEENTITYTYPEMAP", "EntityTypeID", 0);
            query.appendToWhere("ISTEMPLATEENTITYTYPEMAP.TemplateID IN (SELECT NativeStandardID" +
                                " FROM IRCOLLECTIONCONFIGURATIONINFO" +
                                " WHERE IRCOLLECTIONCONFIGURATIONINFO.UniqueCollectionID" +
                                " = " + uniqueCollectionID + " AND IRCOLLECTIONCONFIGURATIONINFO" +
                                ".VCID = " + query.prepStringForQuery("NA") + ")");

            dbConnector.setQuery(query.getQuery());
            dbConnector.runQuery();
            Vector relVector = new Vector();

            debugOut("");
            if (dbConnector.more()) {
                EntityRelationship entityRel;
                while (dbConnector.more() && !indexCancelled) {
                    entityRel = new EntityRelationship(
                                    getIntegerField(dbConnector, "EntityTypeID"),
                                    getIntegerField(dbConnector, "RelEntityTypeID"),
                                    getIntegerField(dbConnector, "JoinID"),
                                    dbConnector.getIntegerField("SourceMapTableID"));

                    entityRel.setEntityType(getEntityType(entityRel.getEntityTypeID()));
                    entityRel.setRelEntityType(getEntityType(entityRel.getRelEntityTypeID()));
                    entityRel.setJoin(getJoin(entityRel.getJoinID()));
                    entityRel.setSourceMapTable(getTable(entityRel.getSourceMapTableID()));

                    relVector.add(entityRel);

                    debugOut("  Entity relationship # " + relVector.size() + ": " +
                             entityRel.getEntityType().getName() + " to " +
                             entityRel.getRelEntityType().getName());

                    dbConnector.next();
                }
            }
            else {
                debugOut("  No entity relationships defined.");
            }
            dbConnector.close();
            entityRelations = (EntityRelationship[])relVector.toArray(
                                          new EntityRelationship[relVector.size()]);
        }
        catch (Exception exc) {
            exitError("Exception while gathering entity relationship data:\n" +
                      InsightUtilities.getStackTrace(exc));
        }
    }

    /**
     * Linear search by ID; returns null when the array is not loaded yet or no entry matches.
     */
    protected TrinityTable getTable(int tableID) {
        for (int i = 0; tables != null && i < tables.length; i++) {
            if (tables[i].getTableID() == tableID) {
                return tables[i];
            }
        }
        return null;
    }

    protected TrinityJoin getJoin(int joinID) {
        for (int i = 0; joins != null && i < joins.length; i++) {
            if (joins[i].joinID == joinID) {
                return joins[i];
            }
        }
        return null;
    }

    protected TrinityIndexerField getField(int fieldID) {
        for (int i = 0; fields != null && i < fields.length; i++) {
            if (fields[i].fieldID == fieldID) {
                return fields[i];
            }
        }
        return null;
    }

    /**
     * Case-insensitive match against the stop list; null entries and a null term never match.
     */
    protected boolean isStopWord(String term) {
        for (int i = 0; term != null && stopList != null && i < stopList.length; i++) {
            if (stopList[i] != null) {
                if (stopList[i].equalsIgnoreCase(term)) {
                    return true;
                }
            }
        }
        return false;
    }

    protected EntityType getEntityType(int typeID) {
        for (int i = 0; entityTypes != null && i < entityTypes.length; i++) {
            if (entityTypes[i].getEntityTypeID() == typeID) {
                return entityTypes[i];
            }
        }
        return null;
    }

    /**
     * Empties every IT table across all collections, because no collection ID is passed to
     * clearTable.
     */
    protected void clearTemporaryTables(Integer uniqueCollectionID) {
        if (progressListener != null) {
            progressListener.setBorderTitle("Clearing Temporary Tables");
        }
        clearTable(null, "ITTERMS");
        clearTable(null, "ITTERMOBJECTMAP");
        clearTable(null, "ITTERMTOENTITYMAP");
        clearTable(null, "ITVALUES");
        clearTable(null, "ITVALUETOOBJECT");
        clearTable(null, "ITVALUETOENTITYMAP");
        clearTable(null, "ITENTITYTOENTITYMAP");
    }

    /**
     * Returns true at once with force. Otherwise it asks on the console, reading one byte at a
     * time until a y or n arrives, or through a dialog when a listener is attached, where button 0
     * means yes and a run with neither values nor terms is approved without asking. An exception
     * while asking counts as no.
     */
    protected boolean canClearDestinationTables() {

        char answerChar = 'n';
        int paneValue = -1;

        if (!force) {
            String valueTermStr = "";
            if (doValueIndex) {
            	valueTermStr += " Values";
            }
            if (doTermIndex) {
            	if(valueTermStr.length() >0) {
            		valueTermStr += " and";
            	}
            	valueTermStr += " Terms";
            }
            debugOut("");
            debugOut("Indexing complete.\n" +
                     "     About to delete contents of old DT" + valueTermStr+ " tables and\n" +
                     "     copy data from IT" + valueTermStr + " tables into them.\n" +
                     "     Please look at your IT" + valueTermStr + " tables\n" +
                     "     and make sure that everything worked as you intended\n" +
                     "     before changes are committed.\n" +
                     "\n     Really clear old destination tables? (y/n)", Debug.LOW);

            answerChar = 'n';
            byte[] answer = new byte[1];

            if (!force) {
                try {
                    if (progressListener == null) {
                    while (true) {
                        System.in.read(answer);
                        answerChar = (char)answer[0];
                        if (answerChar == 'y' || answerChar == 'Y' ||
                            answerChar == 'n' || answerChar == 'N')
                            break;
    
                        debugOut("Please enter y for Yes or n for No", Debug.LOW);
                    }
                    }
                    else {
                    debugOut("Get answer through progressListener.");
                    if (valueTermStr.length() >0) {
                        progressListener.pauseTimer();
                        progressListener.pauseRemainingTimeTimer();
                        paneValue = progressListener.showJOptionPaneConfirmDialog(
                                        valueTermStr + " Indexing has completed successfully. \n" + 
                                        " Would you like to update the destination tables?", 
                                        "Commit Changes");
                        if (paneValue == 0) {
                            progressListener.restartTimer();
                            progressListener.restartRemainingTimeTimer();
                            progressListener.setBorderTitle("Updating Destination Tables");
            		        progressListener.setDestinationTablesStatusText("Started");
                        }
                    }
                    else {
            		paneValue = 0;
            		progressListener.setDestinationTablesStatusText("Started");
                    }
                    } //else
                }
                catch (Exception exc) {
                }
            }
        }
        if (answerChar != 'y' && answerChar != 'Y' && !force && paneValue != 0) {
            return false;
        }

        return true;
    }

    /**
     * Central failure path: logs the message and elapsed time, closes any open load-file streams,
     * then either cancels the run and informs the listener or ends the process with status -1.
     * With a listener, control returns to the caller, which is why loops and phases test
     * indexCancelled after calls that may fail.
     */
    protected void exitError(String error) {
        debugOut("");
        debugOut("");
        debugOut(error);
        debugOut("");

        // Uses the figure from go() when the run finished, otherwise measures now.
        if (timeSpent == -1)
            timeSpent = System.currentTimeMillis() - startTime;

        debugOut("Time spent indexing: " + formatTimeString((int)(timeSpent / 1000)));

        try {
            if (dos_VALUES != null) {
                dos_VALUES.close();
                dos_VALUES = null;
            }
            if (dos_VTE_MAP != null) {
                dos_VTE_MAP.close();
                dos_VTE_MAP = null;
            }
            if (dos_TERMS != null) {
                dos_TERMS.close();
                dos_TERMS = null;
            }
            if (dos_TTE_MAP != null) {
                dos_TTE_MAP.close();
                dos_TTE_MAP = null;
            }
        }
        catch (IOException e) {
        }
        if (progressListener != null) {
            setIndexCancelled(true); 
            progressListener.indexerFailure(error);
        }
        else {
            System.exit(-1);
        }
    }


    /**
     * Loads properties from the given file; an unreadable file ends the process with status 0, and
     * the stream is closed again in finally.
     */
    protected Properties loadProperties(File configFile) {
        Properties toReturn = new Properties();
        FileInputStream fis = null;
        try {
            debugOut("Configuration file is " + configFile + ".");
            fis = new FileInputStream(configFile);
            toReturn.load(fis);
            fis.close();
        }
        catch (Exception exc) {
            debugOut("Cannot read configuration file!");
            debugOut("Server terminating due to configuration file problems.");
            debugOut("Exception in loadProperties():\n" +
                     InsightUtilities.convertStackTraceToString(exc));
            System.exit(0);
        }
        finally {
            try {
                if (fis != null) fis.close();
            }
            catch (IOException e){}
        }
        return toReturn;
    }

    /**
     * Reads InsightTrinityIndexer.dat relative to the working directory; any failure ends the
     * process with status 0.
     */
    protected Properties loadProperties() {
        Properties toReturn = new Properties();
        try {
            debugOut("Configuration file is " + PROPS_FILE + ".");
            FileInputStream fis = new FileInputStream(PROPS_FILE);
            toReturn.load(fis);
            fis.close();
        }
        catch (Exception exc) {
            debugOut("Cannot read configuration file!");
            debugOut("Server terminating due to configuration file problems.");
            debugOut("Exception in loadProperties():\n" +
                     InsightUtilities.convertStackTraceToString(exc));
            System.exit(0);
        }
        return toReturn;
    }

    protected void clearTable(Integer uniqueCollectionID, String tableName) {
        clearTable(uniqueCollectionID, tableName, "");
    }

    /**
     * Builds the WHERE clause from an optional condition and collection ID: condition plus ID 7
     * gives WHERE condition AND UniqueCollectionID = 7, the ID alone gives WHERE
     * UniqueCollectionID = 7, and neither deletes every row of the table.
     */
    protected void clearTable(Integer uniqueCollectionID, String tableName, String condition) {

        String where = "";
        if (condition != null && condition.length() > 0) {
            where = " WHERE " + condition;
            if (uniqueCollectionID != null) {
                where = where + " AND UniqueCollectionID = " + uniqueCollectionID;
            }
        }
        else if (uniqueCollectionID != null) {
            where = " WHERE UniqueCollectionID = " + uniqueCollectionID;
        }
        debugOut("  Deleting contents of " + tableName + where + ".");
        quickUpdateQuery("DELETE FROM " + tableName + where);
    }

    /**
     * Runs a statement through runUpdateQuery on a connector of its own, then closes it.
     */
    protected void quickQuery(String query) {
        debugOut("  Executing query: "+query);
        DatabaseConnector dbConnector = getDatabaseConnector();
        dbConnector.setQuery(query);
        dbConnector.runUpdateQuery();
        dbConnector.close();
    }

    /**
     * Runs a statement through runUpdateQuerySafe and closes the connector even if that call
     * throws.
     */
    protected void quickUpdateQuery(String query) {
        debugOut("  Executing update query: "+query);
        DatabaseConnector dbConnector = getDatabaseConnector();
        dbConnector.setQuery(query);
        try {
            dbConnector.runUpdateQuerySafe();
        }
        finally {
            if (dbConnector != null) {
                dbConnector.close();
            }
        }
    }

    /**
     * Cancelling also tells the batch controller it is no longer needed; clearing the flag leaves
     * the controller as it is.
     */
    public void setIndexCancelled(boolean cancelled) {
        indexCancelled = cancelled;
        if (indexCancelled && sqlBatchController != null) {
            sqlBatchController.setStillNeeded(false);
        }
    }

    /**
     * Attach before go() so prompts, progress bars and failures go to the listener instead of the
     * console and System.exit.
     */
    public void setProgressListener(TrinityIndexerProgressListener progressListener) {
        this.progressListener = progressListener;
    }

}
