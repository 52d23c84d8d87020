package com.talrabex.insight.admin.collserver.join;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.DatabaseRecordHandler;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.server.backend.DatabaseConnector;

import java.util.Vector;

public class CollectionServerJoinRecordHandler extends DatabaseRecordHandler
{
  public CollectionServerJoinRecordHandler(AdministeredServerConnector serverConnector)
  {
    super(serverConnector);
    COMPONENT_CODE = "CollectionServerJoinRecordHandler";
  }

  public void doInsert(DatabaseRecord record) {}
  public void doDelete(DatabaseRecord record) {}

  /**
   * Returns a list of all the joins defined between tables in
   * this Collection.
   * @return a Vector of Collection Join Record objects.
   */
  public Vector getRecords()
  {
    return getRecords(-1);
  }

  /**
   * Returns a list of the joins defined between tables in
   * this Collection, limited to the given join type unless it is -1.
   * @return a Vector of Collection Join Record objects.
   */
  public Vector getRecords(int joinType)
  {
    debugOut("in getRecords()");

    Vector joins = new Vector();

    try
    {
      DatabaseConnector db = getDatabaseConnector();
      // Both table names are resolved by joining ISTABLES twice. Joins whose start or end table
      // has no ISTABLES row are therefore left out.
      String query = "SELECT J.*, T1.TableName AS StartTableName, T2.TableName AS EndTableName " +
                     "FROM ISJOINS J, ISTABLES T1, ISTABLES T2 WHERE (J.StartTableID = T1.TableID " +
                     "AND J.EndTableID=T2.TableID";

      //filter the join to only those of the type given
      if(joinType != -1)
      {
        // The type filter is placed inside the open parenthesis, so both branches must close it.
        // The type is an int, so it can be concatenated into the SQL without quoting.
        query += " AND JoinType=" + joinType + ")";
      }
      else
      {
        query += ")";
      }
        
      db.setQuery(query);
      debugOut("Joins query is:\n" + db.getQuery());
      db.runQuery();

      // The outer check only repeats the loop condition; an empty result leaves the Vector empty.
      if(db.more())
      {
        while(db.more())
        {
          //add this join
          joins.addElement(new CollectionServerJoin((CollectionServer)serverConnector.getAdministeredServer(),
                                      	            db.getIntegerFieldByName("JoinID"),
                                                    db.getIntegerFieldByName("StartTableID"),
                                                    db.getFieldByName("StartTableName"),
                                                    db.getFieldByName("StartFieldName"),
                                                    db.getIntegerFieldByName("EndTableID"),
                                                    db.getFieldByName("EndTableName"),
                                                    db.getFieldByName("EndFieldName"),
                                                    db.getIntegerFieldByName("NextJoin"),
                                                    db.getIntegerFieldByName("JoinType")));
          db.next();
        }
      }

      // close is skipped when an exception is thrown, and the exception is only logged. The caller
      // then gets the joins read up to that point.
      db.close();
    }
    catch(Exception ex)
    {
      debugOut("Exception in getRecords(): " + ex);
    }

    return joins;
  }

  public String getNextValidIDQuery()
  {
    return "";
  }

  public void updateMaxIDValue(long maxID) {}

  public DatabaseRecord getRecord(DatabaseRecord record)
  {
    debugOut("in getRecord()");
    return null;
  }

}
