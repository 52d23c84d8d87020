/*
 * Configures and drives one indexing run over a collection of entities stored in a database.
 * Either constructor takes its settings from a properties file or from arguments. It then builds a
 * batch controller over a database connection, looks up the preferred entity type and, when file
 * loading is on, derives four load-file names. go() gathers table, join, field, stop-list, entity
 * and relationship data, clears temporary tables, runs full, value or term indexing, updates the
 * media map and commits unless cancelled. The public static flags are shared by every instance and
 * must be set before the no-argument constructor runs, since it reads doFileLoad and
 * uniqueCollectionID.
 */
package com.talrabex.insight.server.inscribe;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.DatabaseConnectorGenerator;
import com.talrabex.insight.server.backend.InsightTableNames;
import com.talrabex.insight.server.backend.JdbcConnectorError;
import com.talrabex.insight.server.backend.SqlBatchController;
import com.talrabex.insight.server.backend.SqlQueryGenerator;
import com.talrabex.insight.server.backend.TrinityConnector;
import com.talrabex.insight.server.indexer.DiacriticMappings;
import java.io.File;
import java.sql.Date;
import java.util.Properties;

public class EntityIndexer
    implements InsightTableNames
{
    /**
     * Static yet overwritten by both constructors, so the most recently built indexer decides the
     * format that numeralizeDate uses for every instance.
     */
    public static String DEFAULT_DATE_FORMAT_STRING = "yyyy-MM-dd HH:mm:ss.S";
    public static int DEFAULT_QUERY_MODE = 0;
    public static int DEFAULT_OBJ_ENTITY_TYPE_ID = 1;

    /**
     * Appended to each load-file name and passed to every gather and indexing step in go(); it
     * stays null unless set before construction.
     */
    public static Integer uniqueCollectionID = null;
    public static boolean doFileLoad = false;
    /**
     * go() rewrites this flag and the two that follow: full turns both value and term on, and
     * value plus term together turn full on.
     */
    public static boolean doFullIndex = false;
    public static boolean doValueIndex = false;
    public static boolean doTermIndex = false;
    public static boolean force = false;
    public static boolean clearTempTablesOnExit = true;

    protected int debugLevel = 3;
    protected static long startTime = 0;
    /**
     * Remains -1 until go() completes an indexing pass and records the elapsed milliseconds.
     */
    protected static long timeSpent = -1;

    protected String connectString;
    protected Properties properties;

    protected EntityType [] entityTypes;
    protected EntityField [] entityFields;

    protected int objEntityTypeID = DEFAULT_OBJ_ENTITY_TYPE_ID;
    protected DiacriticMappings dcMappings;

    protected int queryMode = DEFAULT_QUERY_MODE;
    protected String globalEscapeDelimiter = null;
    protected String unicodeFieldPrefix = null;
    /**
     * This initializer runs before any constructor body, while queryMode, globalEscapeDelimiter
     * and unicodeFieldPrefix still hold their defaults, so both constructors rebuild the generator
     * after assigning them.
     */
    protected SqlQueryGenerator sqlQueryGeneratorUtil = getQueryGenerator();
    protected DatabaseConnectorGenerator dbConnectorGenerator;

    protected SqlBatchController sqlBatchController = null;
    /**
     * Checked before each stage of go() and doFullIndexing; once true, the remaining indexing and
     * the commit are skipped.
     */
    protected boolean indexCancelled = false;

    protected String loadFilePathname = null;
    protected String loadFilename_VALUES = null;
    protected String loadFilename_VTE_MAP = null;
    protected String loadFilename_TERMS = null;
    protected String loadFilename_TTE_MAP = null;

    /**
     * Configures the indexer from the settings in the properties file.
     */
    public EntityIndexer()
    {
        properties = loadProperties();
        dbConnectorGenerator = DatabaseConnectorGenerator.getCustomGenerator(properties);
        connectString = properties.getProperty("DatabaseConnect"); // Read in Connect String
        // Unlike DebugLevel and BatchSize, a non-numeric value here is not caught, so the
        // NumberFormatException leaves the constructor.
        queryMode = Integer.parseInt(properties.getProperty("DatabaseQueryMode", DEFAULT_QUERY_MODE + ""));
        globalEscapeDelimiter = properties.getProperty("GlobalEscapeDelimiter");
        unicodeFieldPrefix = properties.getProperty("UnicodeFieldPrefix");
        // Rebuilt now that the three query settings have been read from the properties.
        sqlQueryGeneratorUtil = getQueryGenerator();
        // The currently set format stays in place when the key is absent.
        DEFAULT_DATE_FORMAT_STRING = properties.getProperty("DateFormatString", DEFAULT_DATE_FORMAT_STRING);

        try
        {
            // On a bad number, debugLevel keeps its value of 3 and Debug's level is left
            // unchanged.
            debugLevel = Integer.parseInt(properties.getProperty("DebugLevel", "3"));
            Debug.setDebugLevel(debugLevel);
        }
        catch(NumberFormatException nfexc) {}

        debugOut("");
        dcMappings = new DiacriticMappings();
        debugOut("");
        // A null dcMappings is the signal that no diacritic mappings apply, so later users must
        // check for null.
        if (!dcMappings.hasMappings())
        {
            debugOut("No DiacriticMappings found.");
            dcMappings = null;
        }
        else
            debugOut("DiacriticMappings found.");

        if (connectString==null || connectString.length()==0) // If no connectString, stop
        {
            debugOut("Connect string is empty.  Stopping.");
            // The process exits with status 0 here, even though it cannot run.
            System.exit(0);
        }
        int batchSize = 100;
        try
        {
            // When the key is absent, getProperty returns null and Integer.parseInt(null) throws
            // NumberFormatException, so a missing BatchSize also falls back to 100.
            batchSize = Integer.parseInt(properties.getProperty("BatchSize"));
        }
        catch(NumberFormatException nfexc)
        {
            batchSize = 100;
        }
        debugOut("");
        debugOut("SQL command batch size: " + batchSize);
        debugOut("");
        // This must follow the reading of connectString and dbConnectorGenerator, because
        // getDatabaseConnector uses both; the controller keeps this connection for the whole run.
        sqlBatchController = new SqlBatchController(getDatabaseConnector(), batchSize);

        // This needs the query generator rebuilt above. If the lookup fails, the value falls back
        // to DEFAULT_OBJ_ENTITY_TYPE_ID.
        objEntityTypeID = getPreferredEntityTypeID(uniqueCollectionID);
        if(doFileLoad)
        {
            String filePrefix = null;

            // The no-argument constructor never assigns loadFilePathname beforehand, so here the
            // prefix is plain "Idx".
            if(loadFilePathname != null)
                filePrefix = InsightUtilities.concatFilepath(loadFilePathname, "Idx");
            else
                filePrefix = "Idx";

            // For example, prefix "Idx" and collection 7 give "Idx_VALUES_UID7.txt". The next
            // three names differ only in their middle tag.
            loadFilename_VALUES = filePrefix + "_VALUES" + "_UID" + uniqueCollectionID + ".txt";
            loadFilename_VTE_MAP = filePrefix + "_VALUETOENTITYMAP" + "_UID" + uniqueCollectionID + ".txt";
            loadFilename_TERMS = filePrefix + "_TERMS" + "_UID" + uniqueCollectionID + ".txt";
            loadFilename_TTE_MAP = filePrefix + "_TERMTOENTITYMAP" + "_UID" + uniqueCollectionID + ".txt";
        }
    }  // END EntityIndexer() constructor

    /**
     * Opens its own short-lived connector, separate from the batch controller's, and closes it in
     * finally. Any exception is logged, and the default type ID is returned instead. The parameter
     * shadows the static field of the same name.
     */
    protected int getPreferredEntityTypeID(Integer uniqueCollectionID)
    {
        DatabaseConnector connector = null;
        int preferredEntityTypeID = DEFAULT_OBJ_ENTITY_TYPE_ID;

        try
        {
            connector = getDatabaseConnector();
            SqlQueryGenerator query = getQueryGenerator();
            preferredEntityTypeID = TrinityConnector.getPreferredEntityTypeID(uniqueCollectionID, connector, query);
        }
        catch(Exception exc)
        {
            EntityIndexer.debugOut("Exception while getting \"preferred\" entity type ID:\n" +
                InsightUtilities.getStackTrace(exc));
        }
        finally
        {
            if(connector != null)
                connector.close();
        }

        return preferredEntityTypeID;
    }

    /**
     * Constructor - configures the indexer from the passed settings instead of the properties file
     */
    public EntityIndexer(Integer uniqueCollectionID,
                         boolean doValueIndex, boolean doTermIndex,  // full indexing is turned off here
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
                         DatabaseConnectorGenerator dbConnectorGenerator)
    {
        // Writing the static flags from an instance constructor changes them for every
        // EntityIndexer in the process.
        EntityIndexer.uniqueCollectionID = uniqueCollectionID;
        EntityIndexer.doFileLoad = doFileLoad;
        // Full indexing starts out off, but go() switches it back on when doValueIndex and
        // doTermIndex are both true.
        EntityIndexer.doFullIndex = false;
        EntityIndexer.doValueIndex = doValueIndex;
        EntityIndexer.doTermIndex = doTermIndex;
        EntityIndexer.force = force;
        // The sense is inverted: saving temporary tables means not clearing them on exit.
        EntityIndexer.clearTempTablesOnExit = !saveTemporaryTables;

        this.loadFilePathname = loadFilePathname;
        this.queryMode = queryMode;
        this.globalEscapeDelimiter = globalEscapeDelimiter;
        this.unicodeFieldPrefix = unicodeFieldPrefix;
        // Rebuilt after the three query settings above, so the generator reflects the arguments
        // rather than the defaults.
        this.sqlQueryGeneratorUtil = getQueryGenerator();
        // Although written through this, this is the static field, so the format changes for all
        // instances.
        this.DEFAULT_DATE_FORMAT_STRING = dateFormatString;
        this.dbConnectorGenerator = dbConnectorGenerator;
        this.connectString = connectString;

        try
        {
            this.debugLevel = debugLevel;
            Debug.setDebugLevel(debugLevel);
        }
        catch(NumberFormatException nfexc) {}

        debugOut("");

        // An explicit file takes precedence; otherwise the mappings load from their default
        // source.
        if(diacriticsFile != null)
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
        debugOut("");
        // The batch size is used exactly as passed, with none of the fallback to 100 that the
        // properties path applies.
        sqlBatchController = new SqlBatchController(getDatabaseConnector(), batchSize);

        objEntityTypeID = getPreferredEntityTypeID(uniqueCollectionID);
        if(doFileLoad)
        {
            String filePrefix = "";

            if(loadFilePathname != null)
                filePrefix = InsightUtilities.concatFilepath(loadFilePathname, "Idx");
            else
                filePrefix = "Idx";

            loadFilename_VALUES = filePrefix + "_VALUES" + "_UID" + uniqueCollectionID + ".txt";
            loadFilename_VTE_MAP = filePrefix + "_VALUETOENTITYMAP" + "_UID" + uniqueCollectionID + ".txt";
            loadFilename_TERMS = filePrefix + "_TERMS" + "_UID" + uniqueCollectionID + ".txt";
            loadFilename_TTE_MAP = filePrefix + "_TERMTOENTITYMAP" + "_UID" + uniqueCollectionID + ".txt";
        }
    }



/* ---------------------- Gets -------------------------------------------- */

    /**
     * Returns a new DatabaseConnector object for the configured connect string.
     */
    protected DatabaseConnector getDatabaseConnector()
    {
        // Each call yields a separate connector, and the caller must close it, as
        // getPreferredEntityTypeID does in its finally block.
        return dbConnectorGenerator.getConnector(connectString);
    }


    /**  Returns a new SqlQueryGenerator object for generating SQL text
     */
    protected SqlQueryGenerator getQueryGenerator()
    {
        // Reads the current field values, so what it builds depends on whether the constructor has
        // assigned them yet.
        return new SqlQueryGenerator(queryMode, globalEscapeDelimiter, unicodeFieldPrefix);
    }

    /**
     * Returns the current SqlQueryGenerator object for generating
     * executable SQL text
     */
    protected SqlQueryGenerator getQueryGeneratorUtil()
    {
        // Returns the single generator built during construction, whereas getQueryGenerator
        // creates a fresh one on every call.
        return sqlQueryGeneratorUtil;
    }

    /**
     * Returns a String value in the ResultSet for the passed DatabaseConnector under
     * the field name.
     * @param db a DatabaseConnector
     * @param fieldName the name of the field to read
     */
    protected String getStringField(DatabaseConnector db, String fieldName)
    {
        String toReturn = null;
        try { toReturn = db.getFieldByName(fieldName); }
        catch(Exception exc)
        {
            // After exitError, the method returns the initial null. The typed getters below follow
            // the same pattern and return 0, false, 0 or null.
            exitError("Could not find field \"" + fieldName + "\" in query:\n" +
                            db.getQuery() + "\nException:\n" + InsightUtilities.getStackTrace(exc));
        }
        return toReturn;
    }


    /**
     * Returns an int value in the ResultSet for the passed DatabaseConnector under
     * the field name
     */
    protected int getIntegerField(DatabaseConnector db, String fieldName)
    {
        int toReturn = 0;
        try { toReturn = db.getIntegerFieldByName(fieldName); }
        catch(Exception exc)
        {
            exitError("Could not find field \"" + fieldName + "\" in query:\n" +
                   db.getQuery() + "\nException:\n" + InsightUtilities.getStackTrace(exc));
        }
        return toReturn;
    }


    /**
     * Returns a boolean value in the ResultSet for the passed DatabaseConnector under
     * the field name
     */
    protected boolean getBooleanField(DatabaseConnector db, String fieldName)
    {
        boolean toReturn = false;
        try { toReturn = db.getBooleanField(fieldName); }
        catch(Exception exc)
        {
            exitError("Could not find field \"" + fieldName + "\" in query:\n" +
                   db.getQuery() + "\nException:\n" + InsightUtilities.getStackTrace(exc));
        }
        return toReturn;
    }


    /**
     * Returns a long value in the ResultSet for the passed DatabaseConnector under
     * the field name
     */
    protected long getLongField(DatabaseConnector db, String fieldName)
    {
        long toReturn = 0;
        try { toReturn = db.getLongField(fieldName); }
        catch(Exception exc)
        {
            exitError("Could not find field \"" + fieldName + "\" in query:\n" +
                   db.getQuery() + "\nException:\n" + InsightUtilities.convertStackTraceToString(exc));
        }
        return toReturn;
    }


    /**
     * Returns a Date value in the ResultSet for the passed DatabaseConnector under
     * the field name
     */
    protected Date getDateField(DatabaseConnector db, String fieldName)
    {
        Date toReturn = null;
        try { toReturn = db.getDateFieldByName(fieldName); }
        catch(Exception exc)
        {
            exitError("Could not find field \"" + fieldName + "\" in query:\n" +
                   db.getQuery() + "\nException:\n" + InsightUtilities.convertStackTraceToString(exc));
        }
        return toReturn;
    }


    /**
     * Converts a date String into its millisecond value using
     * the configured date format
     */
    protected long numeralizeDate(String dateString)
    {
        long toReturn = 0;
        // On success the method returns straight from the try; toReturn's 0 is reached only after
        // a conversion failure has been reported.
        try { return InsightUtilities.numeralizeDate(dateString, DEFAULT_DATE_FORMAT_STRING); }
        catch(Exception exc)
        {
            exitError("Couldn't convert date " + dateString + " into millisecond value. Exception:\n" +
                      InsightUtilities.convertStackTraceToString(exc));
        }
        return toReturn;
    }

/* --------------------------- END Gets ----------------------------------- */


 /**
  * Does the indexing, entity gathering, and cleanup of temporary tables.
  */
    public void go()
    {
        // Stored statically, so a later go() on any instance resets the clock used for timeSpent.
        startTime = System.currentTimeMillis();
        boolean sourceless = false;

        // When no index flag is set, or indexing is already cancelled, the run skips everything
        // except releasing the batch controller.
        if((doFullIndex || doValueIndex || doTermIndex) && !indexCancelled)
        {
            try
            {
                debugOut("");
                debugOut("Gathering Insight Source (IS) information from database.");

                gatherTableData(uniqueCollectionID);
                gatherJoinData(uniqueCollectionID);
                gatherFieldData();
                gatherStopList();
                // A sourceless collection is fatal only for full or value indexing; a term-only
                // run carries on.
                sourceless = gatherEntityTypes(uniqueCollectionID);
                if(sourceless)
                {
                    if(doFullIndex || doValueIndex)
                    {
                        debugOut("Could not find source tables. Cannot perform value or term indexing");
                        exitError("This collection does not support value indexing");
                        // Returning here skips the setStillNeeded(false) call at the end of go().
                        return;
                    }
                }

                gatherEntityFields(uniqueCollectionID);
                gatherEntityRelationships(uniqueCollectionID);

                debugOut("");
                debugOut("Clearing out temporary indices.");
                debugOut("");

                try           // Clear out temporary indices
                {
                    if(!indexCancelled)
                        clearTemporaryTables(uniqueCollectionID);
                }
                catch (Exception exc)
                {
                    exitError("Exception while clearing temporary tables:\n" +
                                    InsightUtilities.convertStackTraceToString(exc));
                }

                // Report entity info.
                debugOut("");
                // This assumes gatherEntityTypes and gatherEntityFields have filled both arrays; a
                // null array would throw and land in the outer catch.
                debugOut("  " + entityTypes.length + " indexable entity types.");
                debugOut("  " + entityFields.length + " entity fields:");
                for (int i=0; i < entityFields.length; i++)
                {
                    // The extra space for i below 9 aligns the numbers, so index 8 prints " 9" and
                    // index 9 prints "10".
                    debugOut("  Entity field " + ((i<9)? " " : "") + (i+1) + ": " +
                             entityFields[i].getEntityType().getName() +
                             getPadderSubstring(entityFields[i].getEntityType().getName().length()) +
                             " - " + entityFields[i].getTrinityField().sourceName);
                }

                // Re-Index New Entities.
                debugOut("");
                debugOut("Indexing.");
                debugOut("");

                // Normalizes the flags so that exactly one branch below runs. For example, value
                // and term both true become full, which calls doFullIndexing.
                if(doFullIndex)
                {
                    doValueIndex = true;
                    doTermIndex = true;
                }
                else if(doValueIndex && doTermIndex)
                    doFullIndex = true;

                // Gather values and map them to entities
                if(doFullIndex && !indexCancelled)
                    doFullIndexing(uniqueCollectionID);
                else if(doValueIndex && !indexCancelled)
                    doValueIndexing(uniqueCollectionID);
                else if(doTermIndex && !indexCancelled)
                    doTermIndexing(uniqueCollectionID, /*Read From Temporary Tables*/false);

                // Update the TableEntityToMediaMap only after indexing
                updateTableEntityToMediaMap();

                clearDebugOutStay();

                if (!indexCancelled)
                {
                    try // Copy Replacement Indices over, if appropriate.
                    {
                        // Changes are committed only when the run was not cancelled.
                        commitIndexingChanges(uniqueCollectionID);
                    }
                    catch (Exception exc)
                    {
                        exitError("Exception while clearing and copying to destination tables:\n" +
                                        InsightUtilities.convertStackTraceToString(exc));
                    }

                }


                debugOut("");
                timeSpent = System.currentTimeMillis() - startTime;
                // Integer division truncates, so 125,400 ms is reported as 125 seconds.
                debugOut("Time spent indexing including waits: " + formatTimeString((int) (timeSpent / 1000)));
            }
            catch (Exception exc)
            {
                exitError("Exception while Indexing:\n" +
                    InsightUtilities.convertStackTraceToString(exc));
            }
            catch(JdbcConnectorError err)
            {
                debugOut("  Caught JdbcConnectorError while Indexing: " +
                         InsightUtilities.getStackTrace(err));
                exitError("Caught JdbcConnectorError while Indexing:\n" +
                          InsightUtilities.getStackTrace(err));
            }
        }

        // Tell the batch controller it is no longer needed.
        if (sqlBatchController != null)
        {
            // Reached on every path except the early return for sourceless collections.
            sqlBatchController.setStillNeeded(false);
        }
    }  // END go()


    /**
     * Runs value indexing and then term indexing, checking for cancellation again between the two,
     * and finishes by reporting the batch controller's accumulated SQL execution time.
     */
    protected void doFullIndexing(Integer uniqueCollectionID)
    {
        if (!indexCancelled)
        {
            doValueIndexing(uniqueCollectionID);
        }

        if (!indexCancelled)
        {
            doTermIndexing(uniqueCollectionID, /*Read From Temporary Tables*/true);
        }

        debugOut("");
        // The result is divided by 1000 before formatting, just as timeSpent is at the end of
        // go().
        debugOut("SQL command execution time: " + formatTimeString((int)(sqlBatchController.getExecTime() / 1000)));
    }
}  // END class EntityIndexer
