/*
 * Stores and loads join definitions for a collection in the ISJOINS table, building SQL for each
 * operation and running it through a fresh DatabaseConnector from the inherited handler. Reads
 * turn each result row into a CcJoinRecord, and getJoinManager hands the rows, the collection's
 * table records and the current highest JoinID to a CcJoinManager. saveJoins writes the manager's
 * list back by deleting the stored joins of one type and collection, then calling doInsert per
 * join. Every method catches its own exceptions and only logs them, so callers see an empty, null
 * or zero result instead of an error.
 */
package com.talrabex.insight.admin.collserver.join;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.DatabaseRecordHandler;
import com.talrabex.insight.admin.collserver.CollectionServerConnector;
import com.talrabex.insight.admin.collserver.collection.Collection;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.List;
import java.util.Vector;

public class CcJoinRecordHandler extends DatabaseRecordHandler {

  public CcJoinRecordHandler(AdministeredServerConnector serverConnector) {
    super(serverConnector);
    COMPONENT_CODE = "CcJoinRecordHandler";
  }

 // Inherited methods

  public void doInsert(DatabaseRecord newRecord) {
    debugOut("in doInsert()");

    try {
      CcJoinRecord newJoinRecord = (CcJoinRecord)newRecord;

      //create db connector and query
      StringBuffer values = new StringBuffer();
      StringBuffer fields = new StringBuffer();

      //add fields (type 2 = integer, 1 = text)
      SqlQueryGenerator util = getQueryGeneratorUtil();

      // The buffer named values is placed in the column list and fields in the VALUES list on the
      // query line below. Each call must pass them in this same order, or the column names and
      // values end up swapped.
      util.appendFieldAndValue(values, "JoinID", SqlQueryGenerator.VALUE_TYPE_NUMBER, fields, newJoinRecord.getJoinID()+"");
      util.appendFieldAndValue(values, "StartTableID", SqlQueryGenerator.VALUE_TYPE_NUMBER, fields, newJoinRecord.getStartTableID()+"");
      util.appendFieldAndValue(values, "StartFieldName", SqlQueryGenerator.VALUE_TYPE_STRING, fields, newJoinRecord.getStartFieldName());
      util.appendFieldAndValue(values, "EndTableID", SqlQueryGenerator.VALUE_TYPE_NUMBER, fields, newJoinRecord.getEndTableID()+"");
      util.appendFieldAndValue(values, "EndFieldName", SqlQueryGenerator.VALUE_TYPE_STRING, fields, newJoinRecord.getEndFieldName());
      util.appendFieldAndValue(values, "NextJoin", SqlQueryGenerator.VALUE_TYPE_NUMBER, fields, newJoinRecord.getNextJoinID()+"");
      util.appendFieldAndValue(values, "JoinType", SqlQueryGenerator.VALUE_TYPE_NUMBER, fields, newJoinRecord.getJoinType()+"");
      // UniqueCollectionID is unboxed with intValue(), so a record whose collection ID is null
      // throws here and the insert is only logged.
      util.appendFieldAndValue(values, "UniqueCollectionID", SqlQueryGenerator.VALUE_TYPE_NUMBER, fields , newJoinRecord.getUniqueCollectionID().intValue() );

      DatabaseConnector connector = getDatabaseConnector();
      connector.setQuery("INSERT INTO ISJOINS (" + values.toString() + ")" + " VALUES (" + fields.toString() + ")");
      debugOut("Insert join:\n" + connector.getQuery(), 3);
      connector.runUpdateQuery();
      connector.close();

      // clear the join names in the field handler
      ((CollectionServerConnector)serverConnector).fieldHandler.clearJoinNames(2);
      ((CollectionServerConnector)serverConnector).fieldHandler.clearJoinNames(1);
    } catch(Exception e) {
      debugOut("Exception in doInsert(): " + InsightUtilities.getStackTrace(e));
    }
  }

  public void doDelete(DatabaseRecord recordToDelete) {
    debugOut("in doDelete()");

    try {
      CcJoinRecord joinRecordToDelete = (CcJoinRecord)recordToDelete;

      DatabaseConnector connector = getDatabaseConnector();
      // The delete matches both JoinID and UniqueCollectionID, so a row with the same JoinID in
      // another collection is kept.
      connector.setQuery("DELETE FROM ISJOINS WHERE JoinID = " + joinRecordToDelete.getJoinID() + " AND UniqueCollectionID = " + joinRecordToDelete.getUniqueCollectionID() );
      debugOut("Delete join query: \n" +connector.getQuery(), 3);
      connector.runUpdateQuery();
      connector.close();
      
      // clear the join names in the field handler
      ((CollectionServerConnector)serverConnector).fieldHandler.clearJoinNames(2);
      ((CollectionServerConnector)serverConnector).fieldHandler.clearJoinNames(1);

    } catch(Exception e) {
      debugOut("Exception in doDelete(): "+InsightUtilities.getStackTrace(e));
    }
  }

  public Vector getRecords() {
    return null;
  }

  /**
   * A joinType of -1 tells the overload below to add no JoinType filter, so joins of every type in
   * the collection are returned.
   */
  public Vector getRecords(Integer uniqueCollectionID) {
    return getRecords(uniqueCollectionID, -1);
  }

  public Vector getRecords(Integer uniqueCollectionID, int joinType) {
    debugOut("in getRecords()");

    Vector joins = new Vector();

    try {
      SqlQueryGenerator query = getQueryGenerator();
      query.addTable("ISJOINS", null, "*");
      query.appendToWhere("UniqueCollectionID = " + uniqueCollectionID);
      // Only -1 skips the type filter; any other value, including unused ones, is added to the
      // WHERE clause and may match no rows.
      if(joinType != -1) query.appendToWhere("ISJOINS.JoinType = " + joinType);
      query.addOrderBy("ISJOINS", "JoinID");

      DatabaseConnector connector = getDatabaseConnector();
      connector.setQuery(query.getQuery());
      debugOut("Fetch join records query: \n" + connector.getQuery(), 3);
      connector.runQuery();

      while (connector.more()) {
        // The collection ID comes from the parameter rather than from the row, which is equivalent
        // because the WHERE clause already restricts rows to that ID.
        CcJoinRecord join = new CcJoinRecord(
            uniqueCollectionID,
            connector.getIntegerField("JoinID"),
            connector.getIntegerField("StartTableID"),
            connector.getField("StartFieldName"),
            connector.getIntegerField("EndTableID"),
            connector.getField("EndFieldName"),
            connector.getIntegerField("NextJoin"),
            connector.getIntegerField("JoinType"));

        joins.addElement(join);
        connector.next();
      }
      connector.close();

    } catch(Exception e) {
      debugOut("Exception in getRecords(): "+InsightUtilities.getStackTrace(e));
    }
    // If the query fails partway, the rows read so far are still returned, so an empty or short
    // vector does not prove the table has no more joins.
    return joins;
  }

  public DatabaseRecord getRecord(DatabaseRecord targetRecord) {
    debugOut("in getRecord()");

    CcJoinRecord staticJoinRecord = null;

    try {
      CcJoinRecord targetJoinRecord = (CcJoinRecord)targetRecord;

      SqlQueryGenerator query = getQueryGenerator();
      query.addTable("ISJOINS", null, "*");
      query.appendToWhere("UniqueCollectionID = " + targetJoinRecord.getUniqueCollectionID());
      query.appendToWhere("JoinID = " + targetJoinRecord.getJoinID());

      DatabaseConnector connector = getDatabaseConnector();
      connector.setQuery(query.getQuery());
      debugOut("Find join record query: \n"+connector.getQuery(), 3);
      connector.runQuery();
      // Only the first matching row is used; null is returned when no row matches or the query
      // fails.
      if (connector.more()) {
        staticJoinRecord = new CcJoinRecord(
            targetJoinRecord.getUniqueCollectionID(),
            connector.getIntegerField("JoinID"),
            connector.getIntegerField("StartTableID"),
            connector.getField("StartFieldName"),
            connector.getIntegerField("EndTableID"),
            connector.getField("EndFieldName"),
            connector.getIntegerField("NextJoin"),
            connector.getIntegerField("JoinType") );
      }
      connector.close();

    } catch(Exception e) {
      debugOut("Exception in getRecord(): " + InsightUtilities.getStackTrace(e));
    }

    return staticJoinRecord;
  }

  /**
   * The query has no collection filter, so it lists every JoinID in the table in ascending order
   * under the candidate index name.
   */
  public String getNextValidIDQuery() {
    return "SELECT JoinID AS " + AdministeredServerConnector.CANDIDATE_INDEX_NAME +
              " FROM " + "ISJOINS" +
              " ORDER BY JoinID";
  }

  public void updateMaxIDValue(long newMax) {
  }


 // Public methods

  public CcJoinManager getJoinManager(Collection collection, int joinType) {
    CcJoinManager joinManager = null;

    // With a collection, the manager gets that collection's joins of joinType (all types when
    // joinType is -1) and its table records; without one, it gets only the highest JoinID.
    if (collection!=null) {
      joinManager = new CcJoinManager(collection,
          getRecords(collection.getUniqueCollectionID(), joinType),
          ((CollectionServerConnector)serverConnector).getTableRecords(collection), joinType, getMaxJoinID());

    } else {
      joinManager = new CcJoinManager(getMaxJoinID());
    }

    return joinManager;
  }

  /**
   * Replaces the stored joins of the manager's type and collection with the manager's current
   * list. Nothing happens when jManager is null.
   */
  public void saveJoins(CcJoinManager jManager) {
    debugOut("in saveJoins().");

    try {
      // A null manager is skipped without touching the table.
      if (jManager!=null) {

        //get rid off old joins
        DatabaseConnector connector = getDatabaseConnector();
        // The delete is filtered by JoinType and by the manager's collection, so joins in other
        // collections are kept.
        connector.setQuery("DELETE FROM ISJOINS WHERE JoinType=" + jManager.getJoinsType() + " AND UniqueCollectionID = ?", jManager.getCollection().getUniqueCollectionID());
        debugOut("Delete joins:\n"+connector.getQuery(), 3);
        connector.runUpdateQuery();
        connector.close();

        //insert new joins
        List newJoins = jManager.getJoins();

        // Each doInsert catches its own errors, so one failed insert is logged and the loop goes
        // on with the rest. The field handler's join names are cleared twice per inserted join.
        for (int i=0; i<newJoins.size(); i++) {
          doInsert((CcJoinRecord)newJoins.get(i));
        }
      }
    } catch(Exception e) {
      debugOut("Exception in saveJoins(): "+InsightUtilities.getStackTrace(e));
    }
  }

 // Protected methods

 protected int getMaxJoinID() {
    int maxID = 0;

    try {
      DatabaseConnector connector = getDatabaseConnector();

      // MAX is taken over the whole table, not one collection, so a new ID built from it does not
      // repeat an ID used in another collection.
      connector.setQuery("SELECT MAX(JoinID) AS MaxID FROM ISJOINS");
      debugOut("Get max Join ID query:\n"+connector.getQuery(), 3);
      connector.runQuery();

      // The result stays 0 when no row comes back or the query throws. The long result is narrowed
      // to int by the cast.
      if(connector.more())
        maxID = (int)connector.getLongField("MaxID");

      connector.close();
    } catch(Exception e) {
      debugOut("Exception in getMaxJoinID(): "+InsightUtilities.getStackTrace(e));
    }
    return maxID;
  }
}
