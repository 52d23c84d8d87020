/*
 * Writes indexed values and terms during an indexing run. Values and their value-to-entity
 * mappings are posted as SQL INSERT commands to a batch controller. Terms are written either the
 * same way or as delimited text records on two data output streams. Value and term IDs come from
 * two counters that each write increments before use. Each write advances a shared record counter
 * and calls a progress method, which acts only on every 20th record: it computes percentages,
 * refreshes the elapsed and remaining time strings at most every two seconds, prints a debug line
 * and updates the listener's bars.
 */
package com.talrabex.insight.server.inscribe;

import com.talrabex.insight.core.util.CSVLogger;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.MutableLong;
import com.talrabex.insight.server.backend.InsightTableNames;
import com.talrabex.insight.server.backend.SqlBatchController;
import com.talrabex.insight.server.backend.SqlQueryGenerator;
import com.talrabex.insight.server.indexer.TrinityIndexerProgressListener;
import com.talrabex.insight.server.indexer.TrinityTermObjectToMap;
import com.talrabex.insight.server.indexer.TrinityTermToIndex;
import com.talrabex.insight.server.indexer.TrinityValueObjectToMap;
import com.talrabex.insight.server.indexer.TrinityValueToIndex;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.Vector;

// Writes value and term records to the index tables and files, and reports progress while
// doing so.
public class EntityIndexer implements InsightTableNames {

  /**
   * Static, so every instance measures elapsed time from the same start; the progress methods
   * subtract it from the current clock.
   */
  protected static long startTime;
  /**
   * The progress methods each declare a local timeSpent that shadows this field, so none of them
   * reads or updates it.
   */
  protected static long timeSpent = -1;
  /**
   * Elapsed milliseconds at the last time-string refresh; all four progress methods share it, so a
   * refresh by one delays the next refresh by any of them.
   */
  protected long lastTime;
  /**
   * Incremented before each value is written, so the first value gets ID 2.
   */
  protected long maxValueID = 1;
  /**
   * Shared by writeTerm and writeTermToFile, so term IDs keep rising across both paths, the first
   * being 2.
   */
  protected long maxTermID = 1;
  /**
   * Kept between refreshes so the debug line repeats the last computed strings; null until the
   * first refresh.
   */
  protected String elapsedTime;
  protected String remainingTime;
  protected SqlBatchController sqlBatchController = null;
  protected TrinityIndexerProgressListener progressListener = null;
  /**
   * Checked at the start of writeValue and by every mapping loop; rows already posted stay posted
   * when it is set partway through.
   */
  protected boolean indexCancelled = false;
  /**
   * Used only by writeTermToFile and must be open before it is called.
   */
  protected DataOutputStream dos_TERMS = null;
  protected DataOutputStream dos_TTE_MAP = null;

  /**
   * Posts one ITVALUES row for the value, then one ITVALUETOENTITYMAP row per run of equal
   * consecutive object IDs; uniqueCollectionID must not be null because toString is called on it.
   */
  protected void writeValue(Integer uniqueCollectionID,
      TrinityValueToIndex vti,
      EntityField field,
      MutableLong recordNumber,
      long recordCount,
      int fieldPercent,
      int fieldImpact) {
    // When cancelled nothing is posted and maxValueID is not incremented, so no ID is consumed.
    if (! indexCancelled) {
      // Values table
      maxValueID++;

      // Write the vti value to the db
      String valueID = maxValueID + "";
      StringBuffer fieldList = new StringBuffer();
      StringBuffer valueList = new StringBuffer();
      SqlQueryGenerator sqlGenUtil = getQueryGeneratorUtil();
      sqlGenUtil.appendFieldAndValue(fieldList,
          "UniqueCollectionID",
          2,
          valueList,
          uniqueCollectionID.toString());
      sqlGenUtil.appendFieldAndValue(fieldList,
          "ValueID",
          2,
          valueList,
          valueID);
      sqlGenUtil.appendFieldAndValue(fieldList,
          "FieldID",
          2,
          valueList,
          field.getFieldID() + "");
      sqlGenUtil.appendFieldAndValue(fieldList,
          "Enabled",
          2,
          valueList,
          vti.isEnabled() ? "1" : "0");
      // A field type of 2 stores the value in the ValueNumber column; any other type puts it in
      // ValueText.
      if(field.getTrinityField().fieldType == 2)
        sqlGenUtil.appendFieldAndValue(fieldList,
            "ValueNumber",
            2,
            valueList,
            vti.getValue());
      else
        sqlGenUtil.appendFieldAndValue(fieldList,
            "ValueText",
            1,
            valueList,
            vti.getValue());

      sqlBatchController.postSqlCommand(
          "INSERT INTO ITVALUES (" + fieldList.toString() + ")" +
          " VALUES (" + valueList.toString() + ")");
      
      // Reports with the current record number, without advancing it; the value row itself does
      // not count as a record.
      updateValueWriteProgress(recordNumber.getValue(),
          recordCount,
          fieldPercent,
          fieldImpact,
          1,
          maxValueID,
          maxTermID);

      // ValuesToEntityMap table
      Iterator<TrinityValueObjectToMap> entityIDs = vti.getObjectIDs();
      // The -1 start means the first mapping is always written unless its object ID is -1; object
      // IDs 5,5,7,5 give rows for 5, 7 and 5, because only adjacent repeats are skipped.
      long lastEntityID = -1;
      while (entityIDs.hasNext()&& ! indexCancelled) {
        TrinityValueObjectToMap mappedEntity = entityIDs.next();

        // Consecutive mappings to the same entity are written only once
        if (lastEntityID != mappedEntity.getObjectID()){
          // Each row repeats the same valueID, so all mappings point back to the value row posted
          // above.
          lastEntityID = mappedEntity.getObjectID();
          fieldList = new StringBuffer();
          valueList = new StringBuffer();
          sqlGenUtil.appendFieldAndValue(fieldList,
              "UniqueCollectionID",
              2,
              valueList,
              uniqueCollectionID.toString());
          sqlGenUtil.appendFieldAndValue(fieldList,
              "ValueID",
              2,
              valueList,
              valueID);
          sqlGenUtil.appendFieldAndValue(fieldList,
              "EntityTypeID",
              2,
              valueList,
              field.getEntityType().getEntityTypeID() + "");
          sqlGenUtil.appendFieldAndValue(fieldList,
              "EntityID",
              2,
              valueList,
              mappedEntity.getObjectID() + "");
          // The related entity, parent entity and display order columns are written as 0
          sqlGenUtil.appendFieldAndValue(fieldList,
              "RelEntityTypeID",
              2,
              valueList,
              "0");
          sqlGenUtil.appendFieldAndValue(fieldList,
              "RelEntityID",
              2,
              valueList,
              "0");
          sqlGenUtil.appendFieldAndValue(fieldList,
              "ParentEntityTypeID",
              2,
              valueList,
              "0");
          sqlGenUtil.appendFieldAndValue(fieldList,
              "ParentEntityID",
              2,
              valueList,
              "0");
          sqlGenUtil.appendFieldAndValue(fieldList,
              "DisplayOrder",
              2,
              valueList,
              "0");
          sqlGenUtil.appendFieldAndValue(fieldList,
              "Preferred",
              2,
              valueList,
              mappedEntity.isPreferred() ? "1" : "0");
          sqlGenUtil.appendFieldAndValue(fieldList,
              "Grouping",
              1,
              valueList,
              mappedEntity.getGrouping());

          sqlBatchController.postSqlCommand(
              "INSERT INTO ITVALUETOENTITYMAP (" + fieldList.toString() + ")" +
              " VALUES (" + valueList.toString() + ")");


        }

          // Advances the record counter once per mapping, including skipped repeats, so progress
          // follows all mappings read from the iterator.
          updateValueWriteProgress(recordNumber.addToValue(1),
              recordCount,
              fieldPercent,
              fieldImpact,
              1,
              maxValueID,
              maxTermID);
      } // done, list of entities to add for this value
    }
  }

  /**
   * Writes the term and its entity mappings as text records ended by "]|#" instead of SQL; the
   * term record is written even when indexing is cancelled, and stream failures surface as
   * IOException.
   */
  protected void writeTermToFile(Integer uniqueCollectionID,
      TrinityTermToIndex tti,
      MutableLong recordNumber,
      long recordCount,
      boolean isFirstRecord) throws IOException {
  
    // Terms Table
    maxTermID++;
    String termID = maxTermID + "";
    
    // Header rows are written only when isFirstRecord is true, so the caller must pass true once,
    // on the first term for these streams.
    if (isFirstRecord) {
      //Build the header
      StringWriter build = new StringWriter();
      CSVLogger.writeFirstRecord(build, "TermID");
      CSVLogger.write(build, "Keyword");
      CSVLogger.writeEndOfRecord(build, "]|#");
      // writeBytes keeps only the low eight bits of each char, so text goes out as one byte per
      // character.
      dos_TERMS.writeBytes(build.toString());
    }
    StringWriter build = new StringWriter();
    CSVLogger.writeFirstRecord(build, termID);
    CSVLogger.write(build, tti.getTerm());
    CSVLogger.writeEndOfRecord(build, "]|#"); 
    
    dos_TERMS.writeBytes(build.toString());
    build = null;
    
    // Reports the term with the current record number; only mappings advance the counter below.
    updateTermWriteProgress(recordNumber.getValue(), recordCount, maxTermID);
    
    // TTE Map
    if (isFirstRecord) {
      //Build the header for TTE
      StringWriter ttebuild = new StringWriter();
      // The map header names the six columns in the order each map record below writes them.
      CSVLogger.writeFirstRecord(ttebuild, "UniqueCollectionID");
      CSVLogger.write(ttebuild, "TermID");
      CSVLogger.write(ttebuild, "EntityTypeID");
      CSVLogger.write(ttebuild, "EntityID");
      CSVLogger.write(ttebuild, "FieldID");
      CSVLogger.write(ttebuild, "Grouping");
      CSVLogger.writeEndOfRecord(ttebuild, "]|#");
      dos_TTE_MAP.writeBytes(ttebuild.toString());
      ttebuild = null;
    }   
    
    // Each element is a Vector whose items are cast to TrinityTermObjectToMap, so any other item
    // type throws ClassCastException.
    Iterator<Vector> entityIDs = tti.getEntityIDs();
    while (entityIDs.hasNext()&& ! indexCancelled) {
      // Each termID is linked to one or more entities.
      Vector mappedEntities = entityIDs.next();
      
      for (int i = 0; i < mappedEntities.size() && ! indexCancelled; i++) {
        TrinityTermObjectToMap mappedEntity = (TrinityTermObjectToMap)mappedEntities.get(i);
        
        //build the build object for the TTE MAP
        StringWriter ttebuild = new StringWriter();
        // Unlike the other columns, the collection ID is passed as the Integer itself rather than
        // as a string.
        CSVLogger.writeFirstRecord(ttebuild, uniqueCollectionID);
        CSVLogger.write(ttebuild, termID);
        CSVLogger.write(ttebuild, mappedEntity.getEntityTypeID() + "");
        CSVLogger.write(ttebuild, mappedEntity.getEntityID() + "");
        CSVLogger.write(ttebuild, mappedEntity.getFieldID() + "");
        CSVLogger.write(ttebuild, mappedEntity.getGrouping());
        CSVLogger.writeEndOfRecord(ttebuild, "]|#");
        
        dos_TTE_MAP.writeBytes(ttebuild.toString());
        ttebuild = null;
        
        // One record per written mapping; unlike writeValue, repeated entities are not skipped
        // here.
        updateTermWriteProgress(recordNumber.addToValue(1),
            recordCount, 
            maxTermID);
      }      
    }
    
  }
  
  /**
   * Same flow as writeTermToFile, but the term and its mappings are posted as INSERTs into ITTERMS
   * and ITTERMTOENTITYMAP, with no header and no early cancel check.
   */
  protected void writeTerm(Integer uniqueCollectionID,
      TrinityTermToIndex tti,
      MutableLong recordNumber,
      long recordCount) {
    // Terms Table
    maxTermID++;
    String termID = maxTermID + "";
    StringBuffer fieldList = new StringBuffer();
    StringBuffer valueList = new StringBuffer();
    SqlQueryGenerator sqlGenUtil = getQueryGeneratorUtil();
    sqlGenUtil.appendFieldAndValue(fieldList,
        "TermID",
        2,
        valueList,
        termID);
    sqlGenUtil.appendFieldAndValue(fieldList,
        "Keyword",
        1,
        valueList,
        tti.getTerm());

    sqlBatchController.postSqlCommand(
        "INSERT INTO ITTERMS (" + fieldList.toString() + ")" +
        " VALUES (" + valueList.toString() + ")");

    // The counter is not advanced for the term row itself, only for each mapping.
    updateTermWriteProgress(recordNumber.getValue(), recordCount, maxTermID);

    // TTE Map

    // Each termID is linked to one or more entities.
    Iterator<Vector> entityIDs = tti.getEntityIDs();
    // A cancel stops further mappings, but the term row above has already been posted.
    while (entityIDs.hasNext()&& ! indexCancelled) {
      Vector mappedEntities = entityIDs.next();
      for (int i = 0; i < mappedEntities.size() && ! indexCancelled; i++) {
        TrinityTermObjectToMap mappedEntity = (TrinityTermObjectToMap)mappedEntities.get(i);
        fieldList = new StringBuffer();
        valueList = new StringBuffer();
        sqlGenUtil.appendFieldAndValue(fieldList,
            "UniqueCollectionID",
            2,
            valueList,
            uniqueCollectionID.toString());
        sqlGenUtil.appendFieldAndValue(fieldList,
            "TermID",
            2,
            valueList,
            termID);
        sqlGenUtil.appendFieldAndValue(fieldList,
            "EntityTypeID",
            2,
            valueList,
            mappedEntity.getEntityTypeID() + "");
        sqlGenUtil.appendFieldAndValue(fieldList,
            "EntityID",
            2,
            valueList,
            mappedEntity.getEntityID() + "");
        sqlGenUtil.appendFieldAndValue(fieldList,
            "FieldID",
            2,
            valueList,
            mappedEntity.getFieldID() + "");
        sqlGenUtil.appendFieldAndValue(fieldList,
            "Grouping",
            2,
            valueList,
            mappedEntity.getGrouping());

        sqlBatchController.postSqlCommand(
            "INSERT INTO ITTERMTOENTITYMAP (" + fieldList.toString() + ")" +
            " VALUES (" + valueList.toString() + ")");
        updateTermWriteProgress(recordNumber.addToValue(1),
            recordCount, maxTermID);
      }
    }
  }

  /**
   * Reports read progress for value fields to the listener's first value bar. With recordNumber
   * 40, records 200, fieldPercent 30, fieldImpact 10 and fieldsInGroup 1, percent is 20 and
   * totalPercent is 30 + (10*1*20)/100 = 32, both by integer division.
   */
  protected void updateValueReadProgress(
      long recordNumber,
      long records,
      int fieldPercent,
      int fieldImpact,
      int fieldsInGroup,
      long maxValueID,
      long maxTermID) {
    // Only multiples of 20 are reported (0 included), so a final record number that is not a
    // multiple of 20 produces no update.
    if (recordNumber % 20L == 0) {
      long timeSpent = System.currentTimeMillis() - startTime;
      int seconds = (int) (timeSpent / 1000L);
      // A records value of 0 or less is replaced by 1 as divisor, which avoids division by zero.
      int percent = (int) ((recordNumber * 100L) / (records > 0 ? (long) records : 1L));
      // The assumption is that of all the fields read in this group, all will
      // finish their values and entity map tables writes at the same percent
      // for each field.
      int totalPercent =
          fieldPercent + ((fieldImpact * fieldsInGroup * percent) / 100);
      // Time strings refresh at most once per 2000 ms of elapsed time; between refreshes the
      // previous strings are printed.
      if (timeSpent > (lastTime + 2000)) {
        double totalSeconds = 0;
        int remainingSeconds = 0;
        // No estimate in the first five seconds, so remaining time is formatted from 0. After
        // that, total time is scaled from the overall percent in floating point: 10 seconds at 32%
        // gives 31.25 total and 21 remaining.
        if (seconds > 5) {
          totalSeconds = (seconds * 100.0) /
              (fieldPercent
              + ((fieldImpact * fieldsInGroup * percent) / 100.0));
          remainingSeconds = (int) totalSeconds - seconds;
        }
        elapsedTime = elapsedTime(timeSpent);
        remainingTime = formatTimeString(remainingSeconds);
        lastTime = timeSpent;
      }
      // The trailing carriage return lets the next debug line overwrite this one on a console.
      Debug.debugOutStay("  Reading/indexing values " + recordNumber + "val"
          + " (" + percent + "%, " + totalPercent + "%)/"
          + maxValueID + "fv/"
          + elapsedTime + "e/" + remainingTime + "r\r", 3);
      if (progressListener != null) {
        progressListener.setValuePb1Value(percent);
      }
    }
  }

  /**
   * Same calculation as the read variant, but for writes, updating the second value bar;
   * writeValue always passes fieldsInGroup as 1.
   */
  protected void updateValueWriteProgress(long recordNumber,
      long records,
      int fieldPercent,
      int fieldImpact,
      int fieldsInGroup,
      long maxValueID,
      long maxTermID) {
    if (recordNumber % 20L == 0) {
      long timeSpent = System.currentTimeMillis() - startTime;
      int seconds = (int) (timeSpent / 1000L);
      int percent = (int) ((recordNumber * 100L) / (records > 0 ? (long) records : 1L));
      // The assumption is that of all the fields read in this group, all will
      // finish their values and entity map tables writes at the same percent
      // for each field.
      int totalPercent =
          fieldPercent + ((fieldImpact * fieldsInGroup * percent) / 100);
      if (timeSpent > lastTime + 2000) {
        double totalSeconds = 0;
        int remainingSeconds = 0;
        if (seconds > 5) {
          totalSeconds = (seconds * 100.0) /
              (fieldPercent
              + ((fieldImpact * fieldsInGroup * percent) / 100.0));
          remainingSeconds = (int) totalSeconds - seconds;
        }
        elapsedTime = elapsedTime(timeSpent);
        remainingTime = formatTimeString(remainingSeconds);
        if (progressListener != null) {

        }
        lastTime = timeSpent;
      }
      // Unlike the read line, this one also shows the total record count.
      Debug.debugOutStay("  Writing values " + recordNumber + "rec/"
          + records + "recs(" + percent + "%, " + totalPercent + "%)/"
          + maxValueID + "fv/"
          + elapsedTime + "e/" + remainingTime + "r\r", 3);
      if (progressListener != null) {
        progressListener.setValuePb2Value(percent);
      }
    }
  }

  /**
   * Estimates from this phase's percent alone, using integer arithmetic: 12 seconds at 25% gives
   * 48 total and 36 remaining, and a percent of 0 is divided as 1.
   */
  protected void updateTermReadProgress(long recordNumber, long records, long maxTermID) {
    if (recordNumber % 20L == 0) {
      long timeSpent = System.currentTimeMillis() - startTime;
      int seconds = (int) (timeSpent / 1000L);
      int percent = (int)  ((recordNumber * 100L) / (records > 0 ? (long) records : 1L));
      if (timeSpent > lastTime + 2000) {
        double totalSeconds = 0;
        int remainingSeconds = 0;
        if (seconds > 5) {
          totalSeconds = seconds * 100 / (percent > 0 ? percent : 1);
          remainingSeconds = (int) totalSeconds - seconds;
        }
        elapsedTime = elapsedTime(timeSpent);
        remainingTime = formatTimeString(remainingSeconds);
        lastTime = timeSpent;
      }
      Debug.debugOutStay("  Reading/indexing terms " +
          recordNumber + "val (" + percent + "%)/"
          + maxTermID + "t/"
          + elapsedTime + "e/" + remainingTime + "r\r", 3);

      if (progressListener != null) {
        // The bar gets one more than the computed percent, so 0% shows as 1 and 100% as 101.
        progressListener.setTermPb1Value(percent + 1);
      }
    }
  }

  /**
   * Same timing and estimate as updateTermReadProgress, but for writes; it prints the total record
   * count and updates the second term bar.
   */
  protected void updateTermWriteProgress(long recordNumber, long records, long maxTermID) {
    if (recordNumber % 20L == 0) {
      long timeSpent = System.currentTimeMillis() - startTime;
      int seconds = (int) (timeSpent / 1000L);
      int percent = (int)  ((recordNumber * 100L) / (records > 0 ? (long) records : 1L));
      if (timeSpent > lastTime + 2000) {
        double totalSeconds = 0;
        int remainingSeconds = 0;
        if (seconds > 5) {
          totalSeconds = seconds * 100 / (percent > 0 ? percent : 1);
          remainingSeconds = (int) totalSeconds - seconds;
        }
        elapsedTime = elapsedTime(timeSpent);
        remainingTime = formatTimeString(remainingSeconds);
        lastTime = timeSpent;
      }
      Debug.debugOutStay("  Writing terms " +
          recordNumber + "rec/" + records + "recs" + "(" + percent + "%)/"
          + maxTermID + "t/"
          + elapsedTime + "e/" + remainingTime + "r\r", 3);

      if (progressListener != null) {
        // As in the read variant, the listener receives one more than the percent.
        progressListener.setTermPb2Value(percent + 1);
      }
    }
  }

}
