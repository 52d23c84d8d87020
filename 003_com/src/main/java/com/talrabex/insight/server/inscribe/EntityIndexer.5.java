/*
 * Builds the keyword-term index for one collection, plus entity-to-entity links. For each
 * keyword-searchable field, doTermIndexing reads the field's stored values with their owning
 * entities and parses them into terms in a sorted map. It writes each term either through
 * writeTerm or, when doFileLoad is set, through writeTermToFile into two binary streams that are
 * bulk-loaded afterwards. It then flushes queued SQL and calls filterTerms, which merges terms
 * differing only in case into one TermID, and then updates term-to-object mappings. All loops
 * check the shared indexCancelled flag, and all batched SQL goes through sqlBatchController.
 * doEntityRelIndexing copies related entity pairs into ITENTITYTOENTITYMAP with INSERT ... SELECT
 * statements.
 */
package com.talrabex.insight.server.inscribe;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.MutableLong;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.InsightTableNames;
import com.talrabex.insight.server.backend.JdbcConnectorError;
import com.talrabex.insight.server.backend.SqlBatchController;
import com.talrabex.insight.server.backend.SqlQueryGenerator;
import com.talrabex.insight.server.backend.TrinityConnector;
import com.talrabex.insight.server.indexer.TrinityIndexer;
import com.talrabex.insight.server.indexer.TrinityIndexerProgressListener;
import com.talrabex.insight.server.indexer.TrinityTermToFilter;
import com.talrabex.insight.server.indexer.TrinityTermToIndex;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class EntityIndexer
  implements InsightTableNames
{
  /**
   * Static, so these mode flags are shared by every indexer instance; doTermIndexing sets
   * doTermIndex on entry and may clear doFileLoad if its output files cannot be opened.
   */
  public static boolean doFileLoad = false;
  public static boolean doValueIndex = false;
  public static boolean doTermIndex = false;
  /**
   * Static elapsed-time holder starting at -1; the local of the same name used when timing
   * registerTerms shadows it rather than updating it.
   */
  protected static long timeSpent = -1;
  /**
   * Loaded from DTTERMS at the start of doTermIndexing and passed to every read and write progress
   * update, including those in filterTerms.
   */
  protected long maxTermID = 1;

  protected String []stopList;
  protected EntityField []entityFields;
  protected EntityRelationship []entityRelations;
  protected SqlBatchController sqlBatchController = null;
  protected TrinityIndexerProgressListener progressListener = null;
  /**
   * Checked between fields, rows, terms and relationships; once true, the remaining loops stop
   * early and the filtering and flush steps in doTermIndexing are skipped.
   */
  protected boolean indexCancelled = false;

  /**
   * Both file names must be set before doTermIndexing runs with doFileLoad, because the streams
   * are opened from them and the same names are handed to the load step.
   */
  protected String loadFilename_TERMS = null;
  protected String loadFilename_TTE_MAP = null;
  /**
   * Opened at the start of doTermIndexing and always closed and reset to null at its end, whether
   * indexing succeeded or not.
   */
  protected DataOutputStream dos_TERMS = null;
  protected DataOutputStream dos_TTE_MAP = null;


  /**
   * readFromTemp selects the IT-prefixed value tables instead of the DT-prefixed ones; the term ID
   * baseline is always read from DTTERMS.
   */
  protected void doTermIndexing(Integer uniqueCollectionID, boolean readFromTemp)
  {
    doTermIndex = true;

    long sTime = System.currentTimeMillis();

    debugOut("");
    debugOut("Term indexing for UID: " + uniqueCollectionID.toString());
    debugOut("");

    FileOutputStream fos_TERMS = null;
    FileOutputStream fos_TTE_MAP = null;
    BufferedOutputStream bos_TERMS = null;
    BufferedOutputStream bos_TTE_MAP = null;
    boolean isFirstRecord = true;
    boolean termIndexFailed = false;

    if(doFileLoad)
    {
      try
      {
        fos_TERMS = new FileOutputStream(loadFilename_TERMS);
        bos_TERMS = new BufferedOutputStream(fos_TERMS);
        dos_TERMS = new DataOutputStream(bos_TERMS);

        fos_TTE_MAP = new FileOutputStream(loadFilename_TTE_MAP);
        bos_TTE_MAP = new BufferedOutputStream(fos_TTE_MAP);
        dos_TTE_MAP = new DataOutputStream(bos_TTE_MAP);
      }
      catch(IOException exc)
      {
        // The flag is cleared before exitError, so any code that still runs takes the writeTerm
        // branch instead of writing to streams that failed to open.
        doFileLoad = false;
        exitError("Exception while indexing fields:\n" +
                  InsightUtilities.convertStackTraceToString(exc));
      }
    }

    try
    {
      EntityField currentField = null;
      boolean allValuesNull = true;
      MutableLong readRecordNumber = new MutableLong();
      long recordsToRead = 0;
      MutableLong writeRecordNumber = new MutableLong();
      long recordsToWrite = 0;
      SqlQueryGenerator query = getQueryGenerator();
      String valueTable = readFromTemp ? "ITVALUES" : "DTVALUES";
      String valueToEntityTable = readFromTemp ? "ITVALUETOENTITYMAP" :
                                  "DTVALUETOENTITYMAP";
      DatabaseConnector connector = getDatabaseConnector();

      // The progress listener uses this as a baseline; it is taken once, before any field is
      // processed.
      maxTermID = TrinityIndexer.getMaxTermID(connector, "DTTERMS");

      if(progressListener != null)
      {
        progressListener.setBorderTitle("Term Indexing");
        progressListener.setTermPb3Maximum(entityFields.length);
      }

      for(int field = 0; field < entityFields.length && !indexCancelled; ++field)
      {
        currentField = entityFields[field];

        // Fields that are not keyword-searchable are skipped, but the field progress bar still
        // advances so it reaches entityFields.length.
        if(!currentField.getTrinityField().isKeywordSearchable())
        {
          if(progressListener != null)
            progressListener.setTermPb3Value(field + 1);
          continue;
        }

        clearDebugOutStay();
        debugOut("  Entity field: " + currentField.getEntityType().getName() +
                 " : " + currentField.getTrinityField().sourceName);

        if(progressListener != null)
        {
          // Time is reported on each field until the listener reports that it has an estimate of
          // the remaining time.
          if(!progressListener.isTimeRemainingEstimated())
            progressListener.reportTime(System.currentTimeMillis(), entityFields.length);

          progressListener.setTermIndexingFieldText("" +
              currentField.getTrinityField().sourceName);
          progressListener.setTermPb1Value(0);
          progressListener.setTermPb2Value(0);
        }

        allValuesNull = true;
        // A fresh map per field, so terms from different fields are never merged in memory;
        // termsToIndex is a live view, so it sees every entry registerTerms adds and iterates in
        // the TreeMap's key order.
        Map ttiMap = new TreeMap();
        Collection termsToIndex = ttiMap.values();

        // query for values of this field type
        Debug.debugOutStay("  Querying terms.\r", 3);
        // The query joins value rows to their entity mappings on ValueID, to IRFIELDS on FieldID,
        // and to IRTYPES through FieldType = TypeID, keeping only this field's rows in this
        // collection.
        query.clear();
        query.addTable(valueTable, null, "*");
        query.addTable(valueToEntityTable, null, new String[]{"EntityTypeID", "EntityID", "Grouping"});
        query.addTable("IRTYPES", null, "TypeCode");
        query.addJoin(valueToEntityTable, valueTable, "ValueID", 0);
        query.addJoin(valueTable, "IRFIELDS", new String[]{"FieldID"}, 0);
        query.addJoin("IRFIELDS", new String[]{"FieldType"}, "IRTYPES", new String[]{"TypeID"}, 0);
        query.appendToWhere(valueTable + ".FieldID = " + currentField.getTrinityField().fieldID);
        query.appendToWhere(valueTable + ".UniqueCollectionID = " + uniqueCollectionID);

        String termsQuery = query.getQuery();
        long currTime = System.currentTimeMillis();

        // Counted before the main query runs, so the count only serves as the denominator for read
        // progress.
        recordsToRead = getRecordCount(connector, termsQuery);
        debugOut("Term indexing: recordsToRead =" + recordsToRead);
        readRecordNumber.setValue(0);

        connector.setQuery(termsQuery);
        debugOut("Terms query:\n" + connector.getQuery());
        connector.runQuery();
        clearDebugOutStay();

        // for each row, index terms in this field instance
        String value;
        currTime = System.currentTimeMillis();
        long totalRegisterTime = 0;

        while(connector.more())
        {
          if(indexCancelled)
            break;

          try
          {
            // The value column is chosen per row from its TypeCode; if any lookup throws, the
            // value is treated as null, so the row adds no terms but is still counted in progress.
            value = connector.getFieldByName(TrinityConnector
                                             .getFieldValueName(connector.getFieldByName("TypeCode")));
          }
          catch(Exception exc)
          {
            value = null;
          }

          // register terms if field is not empty
          if(value != null)
          {
            allValuesNull = false;
            value = value.trim();

            int entityTypeID = connector.getIntegerField("EntityTypeID");
            long entityID = connector.getLongField("EntityID");
            String grouping = connector.getField("Grouping");

            long aTime = System.currentTimeMillis();
            try
            {
              // Terms are parsed from the trimmed value using stopList; a failure is logged and
              // only that row's terms are lost, and the loop goes on.
              registerTerms(ttiMap, parseTerms(value, stopList), entityTypeID, entityID,
                            currentField.getFieldID(), grouping);
            }
            catch(Exception e)
            {
              debugOut("Term indexing: Caught exception in registerTerms(): " +
                       InsightUtilities.getStackTrace(e));
            }
            long timeSpent = (System.currentTimeMillis() - aTime);
            totalRegisterTime += timeSpent;
          }

          if(!indexCancelled)
            updateTermReadProgress(readRecordNumber.addToValue(1),
                                   recordsToRead, maxTermID);

          if(indexCancelled)
            break;

          // get next row
          connector.next();
        }
        debugOut("Total time spent processing records: " +
                 formatTimeString((int)((System.currentTimeMillis() - currTime)/1000)));

        connector.close();

        // write terms
        if(allValuesNull)
        {
          clearDebugOutStay();
          debugOut("No terms found.");
        }

        // First pass totals the entity IDs over all terms for write progress, e.g. two terms with
        // 3 and 5 entity IDs give recordsToWrite = 8.
        recordsToWrite = 0;
        Iterator terms = null;
        if(!indexCancelled)
        {
          terms = termsToIndex.iterator();
          int i = 0;
          while(terms.hasNext() && !indexCancelled)
          {
            TrinityTermToIndex tti = (TrinityTermToIndex)terms.next();
            recordsToWrite += tti.getEntityIDCount();
            ++i;
          }
          writeRecordNumber.setValue(0);
        }

        clearDebugOutStay();
        debugOut("Term indexing: recordsToWrite=" + recordsToWrite + "   ");
        if(!indexCancelled)
        {
          try
          {
            currTime = System.currentTimeMillis();
            terms = termsToIndex.iterator();
            int i = 0;
            while(terms.hasNext() && !indexCancelled)
            {
              TrinityTermToIndex tti = (TrinityTermToIndex)terms.next();
              // isFirstRecord is set once per call, not per field, so only the very first term
              // written in the whole run is flagged as first.
              if(doFileLoad)
              {
                writeTermToFile(uniqueCollectionID, tti, writeRecordNumber, recordsToWrite,
                                isFirstRecord);
                isFirstRecord = false;
              }
              else
              {
                writeTerm(uniqueCollectionID, tti, writeRecordNumber, recordsToWrite);
              }
              ++i;
            }
            debugOut("Time spent writing terms: " +
                     formatTimeString((int)((System.currentTimeMillis() - currTime)/1000)));
          }
          catch(Exception exc)
          {
            // JdbcConnectorError must not be a subclass of Exception, or this later catch would
            // not compile, so it is caught and reported separately using its root cause's message.
            exitError("Term indexing: Exception while writing terms to database:\n" +
                      InsightUtilities.getStackTrace(exc));
          }
          catch(JdbcConnectorError je)
          {
            String reason = "";
            Exception cause = je.getRootCause();

            if(cause.getMessage() != null && cause.getMessage().length() > 0)
              reason = "Problem: " + cause.getMessage() + "\n";

            reason += "Term indexing: Exception while writing terms to database:\n";
            exitError(reason + InsightUtilities.getStackTrace(cause));
          }
        }

        // Drops this field's map before the next field starts, so its terms can be reclaimed.
        ttiMap = null;
        termsToIndex = null;

        if(progressListener != null)
          progressListener.setTermPb3Value(field + 1);
      }
    }
    catch(Exception exc)
    {
      // Only an exception escaping the outer loop marks the run as failed; write errors are
      // reported through exitError without setting this flag.
      termIndexFailed = true;
      exitError("Exception while indexing terms:\n" +
                InsightUtilities.getStackTrace(exc));
    }

    // close the output stream, if used
    try
    {
      // Closing each DataOutputStream also flushes and closes its buffered and file streams;
      // resetting the fields keeps a later call from reusing a closed stream.
      if(dos_TERMS != null)
      {
        dos_TERMS.close();
        dos_TERMS = null;
      }
      if(dos_TTE_MAP != null)
      {
        dos_TTE_MAP.close();
        dos_TTE_MAP = null;
      }
    }
    catch(IOException e)
    {
      exitError("Exception while indexing terms:\n"
                + InsightUtilities.getStackTrace(e));
    }

    // upload files here if needed
    if(doFileLoad && !termIndexFailed)
    {
      debugOut("Time spent in term indexing phase before file load: " +
               formatTimeString((int)((System.currentTimeMillis() - sTime)/1000)));
      debugOut("");
      debugOut("*** NOTE: Term filtering will start once the files have been uploaded", 1);
      debugOut("");

      // Load control files are generated for both data files before they are loaded; a failed load
      // is reported but does not stop the filtering below.
      generateLoadControlFiles(uniqueCollectionID, null, null,
                               loadFilename_TERMS, loadFilename_TTE_MAP);

      if(!loadedFiles(loadFilename_TERMS, loadFilename_TTE_MAP))
        exitError("Could not upload files.");
    }
    else
    {
      debugOut("Time spent in term indexing phase before filtering terms: " +
               formatTimeString((int)((System.currentTimeMillis() - sTime)/1000)));
    }

    // if not cancelled or failed, execute the remaining commands, filter terms and update the mappings
    if(!indexCancelled && !termIndexFailed)
    {
      debugOut("Term indexing: telling SqlBatchController to execute any remaining commands.");
      try
      {
        // Queued commands are flushed before filterTerms queries ITTERMS, so commands still
        // waiting in the controller are run first; a failure here is only logged.
        sqlBatchController.executeRemainingCommands();
      }
      catch(Exception e)
      {
        debugOut("Term indexing: Exception executing remaining SQL commands: " +
                 InsightUtilities.getStackTrace(e));
      }

      // merge duplicate terms
      long currTime = System.currentTimeMillis();
      filterTerms(uniqueCollectionID);
      debugOut("Time spent filtering terms: " +
               formatTimeString((int)((System.currentTimeMillis() - currTime)/1000)));

      updateTermToObjectMappings(uniqueCollectionID);

      clearDebugOutStay();
      // The total SQL execution time is reported here only when value indexing is off.
      if(!doValueIndex)
      {
        debugOut("");
        debugOut("SQL command execution time: " + formatTimeString((int)
            (sqlBatchController.getExecTime() / 1000)));
      }
    }

    // update index phase
    if(progressListener != null)
      progressListener.setTermIndexingFieldText("Completed");

    debugOut("Time spent in term indexing phase including waits: " +
             formatTimeString((int)((System.currentTimeMillis() - sTime)/1000)));
  }


  /**
   * Always reads ITTERMS, since readFromTemp is fixed to true; it groups terms by their
   * lower-cased text and posts batched UPDATE and DELETE commands that fold every duplicate into
   * one surviving TermID.
   */
  protected void filterTerms(Integer uniqueCollectionID)
  {
    long sTime = System.currentTimeMillis();
    clearDebugOutStay();
    debugOut("");
    debugOut("Filter terms.");
    if(progressListener != null)
      progressListener.setTermIndexingFieldText("Filtering Terms");

    try
    {
      boolean allValuesNull = true;
      MutableLong readRecordNumber = new MutableLong();
      long recordsToRead = 0;
      MutableLong writeRecordNumber = new MutableLong();
      long recordsToWrite = 0;
      boolean readFromTemp = true;
      String termTable = readFromTemp ? "ITTERMS" : "DTTERMS";
      SqlQueryGenerator query = getQueryGenerator();

      // query all terms ordered by ID
      Debug.debugOutStay("  Querying values.\r", 3);
      query.addTable(termTable, null, "*");
      // Ordering by TermID makes the first term seen for each key the one with the lowest ID, and
      // that term survives; e.g. rows (4,"Apple"), (9,"apple"), (12,"APPLE") keep 4 as "Apple"
      // with duplicates 9 and 12.
      query.addOrderBy(termTable, "TermID");
      String termsQuery = query.getQuery();

      DatabaseConnector connector = getDatabaseConnector();

      recordsToRead = getRecordCount(connector, termsQuery);
      Map ttMap = new TreeMap();

      connector.setQuery(termsQuery);
      connector.runQuery();
      clearDebugOutStay();

      String term;

      while(connector.more() && !indexCancelled)
      {
        try
        {
          term = connector.getFieldByName("Keyword");
        }
        catch(Exception exc)
        {
          term = null;
        }

        if(term != null)
        {
          allValuesNull = false;
          term = term.trim();

          // terms differing only in case are duplicates
          String key = term.toLowerCase();
          TrinityTermToFilter tt;
          int termID = connector.getIntegerField("TermID");

          // A missing key creates the surviving entry; every later term with the same key only
          // adds its ID as a duplicate.
          tt = (TrinityTermToFilter) ttMap.get(key);
          if(tt == null)
          {
            tt = new TrinityTermToFilter(termID, term);
            ttMap.put(key, tt);
          }
          else
          {
            tt.addDupeTermID(termID);
          }
        }

        // update term indexing progress information
        updateTermReadProgress(readRecordNumber.addToValue(1),
                               recordsToRead, maxTermID);

        // get next row
        connector.next();
      }

      connector.close();

      if(allValuesNull)
      {
        clearDebugOutStay();
        debugOut("No terms found.");
      }

      recordsToWrite = 0;
      Iterator terms = ttMap.values().iterator();
      int dupeCount = 0;
      int totalDupeCount = 0;
      int i = 0;
      // Each duplicate is counted twice, so for the example above, dupeCount 2 gives
      // recordsToWrite 4, matching the two progress steps of 2 taken per term below.
      while(terms.hasNext() && !indexCancelled)
      {
        TrinityTermToFilter tt = (TrinityTermToFilter)terms.next();
        dupeCount = tt.getDupeTermIDCount();
        if(dupeCount>0)
        {
          // each duplicate is counted twice, matching the two progress updates below
          totalDupeCount += dupeCount;
          recordsToWrite += dupeCount;
          recordsToWrite += dupeCount;
        }
        ++i;
      }
      debugOut("Time spent in term filtering phase before executing update commands: " +
               formatTimeString((int)((System.currentTimeMillis() - sTime)/1000)));
      debugOut("Filter terms: dupeCount     =" + totalDupeCount + "          ");
      debugOut("Filter terms: recordsToWrite=" + recordsToWrite + "          ");
      writeRecordNumber.setValue(0);

      clearDebugOutStay();
      try
      {
        long currTime = System.currentTimeMillis();
        String deleteTermList = "";
        int deleteTermCount = 0;

        terms = ttMap.values().iterator();
        while(terms.hasNext() && !indexCancelled)
        {
          TrinityTermToFilter tt = (TrinityTermToFilter)terms.next();
          dupeCount = tt.getDupeTermIDCount();
          if(dupeCount>0)
          {
            String termList = "";
            Iterator dupeTermIDs = tt.getDupeTermIDs();
            while(dupeTermIDs.hasNext() && !indexCancelled)
            {
              int dupeTermID = ((Integer)dupeTermIDs.next()).intValue();
              // termList holds only this term's duplicate IDs, while deleteTermList keeps growing
              // across terms until it is flushed.
              if(termList.length() > 0)
                termList = termList + ", ";
              termList = termList + dupeTermID;
              if(deleteTermList.length() > 0)
                deleteTermList = deleteTermList + ", ";
              deleteTermList = deleteTermList + dupeTermID;
              ++deleteTermCount;
            }

            // point the duplicate term IDs at the original term
            sqlBatchController.postSqlCommand(
                "UPDATE ITTERMTOENTITYMAP"
                + " SET TermID = " + tt.getTermID()
                + " WHERE TermID IN (" + termList + ")");

            // First half of this term's progress, counted after its UPDATE is posted.
            updateTermWriteProgress(writeRecordNumber.addToValue(dupeCount),
                                    recordsToWrite, maxTermID);

            //delete the dupes
            if(deleteTermCount > 10)
            {
              // Deletes are batched across terms and posted only once more than ten IDs have
              // collected; e.g. terms with 6 and then 7 duplicates post no delete after the first
              // and one DELETE of 13 IDs after the second.
              sqlBatchController.postSqlCommand(
                  "DELETE FROM ITTERMS WHERE TermID IN (" + deleteTermList + ")");
              deleteTermList = "";
              deleteTermCount = 0;
            }

            updateTermWriteProgress(writeRecordNumber.addToValue(dupeCount),
                                    recordsToWrite, maxTermID);
          }
        }
        // Posts the remaining IDs that never crossed the batch threshold, so every collected
        // duplicate is deleted.
        if(deleteTermCount > 0)
        {
          sqlBatchController.postSqlCommand(
              "DELETE FROM ITTERMS WHERE TermID IN (" + deleteTermList + ")");
        }
        debugOut("Time spent in term filtering phase of executing update commands: " +
                 formatTimeString((int)((System.currentTimeMillis() - currTime)/1000)));

      }
      catch(Exception exc)
      {
        exitError("Exception while filtering terms:\n" +
                  InsightUtilities.getStackTrace(exc));
      }

      ttMap = null;
    }
    catch(Exception exc)
    {
      exitError("Exception while filtering terms:\n" +
                InsightUtilities.getStackTrace(exc));
    }

    try
    {
      // Runs even after an earlier error, so any UPDATE and DELETE commands already posted are
      // executed; failures are only logged.
      sqlBatchController.executeRemainingCommands();
    }
    catch(Exception e)
    {
      debugOut("Filter terms: Exception caught while executing remaining SQL commands: " +
               InsightUtilities.getStackTrace(e));
    }
  }


  /**
   * One connector serves every relationship and is closed only after the loop; a cancelled run
   * skips the remaining relationships but still closes it.
   */
  protected void doEntityRelIndexing(Integer uniqueCollectionID)
  {
    debugOut("");
    debugOut("Entity relationships.");
    debugOut("");

    DatabaseConnector connector = getDatabaseConnector();

    for(int i = 0; i < entityRelations.length; i++)
    {
      EntityRelationship entityRel = entityRelations[i];

      debugOut("  Entity relationship # " + (i+1) + ": "
               + entityRel.getEntityType().getName()
               + " to " + entityRel.getRelEntityType().getName());

      if(!indexCancelled)
      {
        String relQuery = createEntityRelationshipQuery(uniqueCollectionID, entityRel);

        // The count runs the relationship query on its own just for logging, so each relationship
        // query is executed twice.
        debugOut("Adding " + getRecordCount(connector, relQuery)
                 + " relationships to " + "ITENTITYTOENTITYMAP" + ".");

        // Columns are filled by position, so the generated select must return EntityTypeID,
        // EntityID, RelEntityTypeID, RelEntityID and UniqueCollectionID in that order; rows are
        // copied inside the database without passing through this code.
        connector.setQuery("INSERT INTO ITENTITYTOENTITYMAP"
                           + " (EntityTypeID, EntityID, RelEntityTypeID, RelEntityID,"
                           + " UniqueCollectionID) " + relQuery);

        debugOut("Relationship query:\n" + connector.getQuery());

        connector.runUpdateQuery();
      }
    }

    connector.close();
  }

}
