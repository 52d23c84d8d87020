package com.talrabex.insight.admin.lunaserver.mediacollection;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.DatabaseRecordHandler;
import com.talrabex.insight.admin.lunaserver.LunaServer;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
* Record handler for the media collections stored in the web server tables.
*
**/
public class LunaServerMediaCollectionRecordHandler extends DatabaseRecordHandler
{


  public LunaServerMediaCollectionRecordHandler(AdministeredServerConnector cnx)
  {
    super(cnx);
    COMPONENT_CODE = "LunaServerMediaCollectionRecordHandler";
  }


  public void doInsert(DatabaseRecord value)
  {
    debugOut("in doInsert()");
  }


  /**
   * Escapes single quotes for use inside a quoted SQL literal.
   */
  private static String escapeSql(String value)
  {
    // Doubling single quotes keeps the value inside its SQL string literal, so "O'Neil" is sent as
    // 'O''Neil'. A null value becomes the text "null" when appended.
    return value == null ? null : value.replace("'", "''");
  }


  /**
   * deletes a Collection along with its associates from the web server
   *
   * @param value - Collection to delete.
   */
  public void doDelete(DatabaseRecord value)
  {
    debugOut("in doDelete()");
    try
    {
      // One connector serves all three statements; it is closed after each and then given a new
      // query.
      DatabaseConnector dc = getDatabaseConnector();

      // delete extended collection properties
      String deletePropsQuery =
        new StringBuffer("DELETE FROM EXTENDEDCOLLECTIONPROPERTIES WHERE CollectionID = '")
          .append( escapeSql(((LunaServerMediaCollection)value).getID()) )
          .append("'")
          .toString();
      dc.setQuery(deletePropsQuery);
      debugOut("deletePropsQuery query: \n" + dc.getQuery(), 3);
      dc.runUpdateQuery();
      dc.close();


      // delete the Media Fields records associated with this collection.
      String deleteFieldsQuery =
        new StringBuffer("DELETE FROM MEDIAFIELDS WHERE CollectionID = '")
          .append( escapeSql(((LunaServerMediaCollection)value).getCollectionID()) )
          .append("' AND InstitutionID = '")
          .append( escapeSql(((LunaServerMediaCollection)value).getInstitutionID()) )
          .append("' AND UniqueCollectionID = '")
          .append( escapeSql(((LunaServerMediaCollection)value).getUniqueCollectionID()) )
          .append("'")
          .toString();

      dc.setQuery(deleteFieldsQuery);
      debugOut("deleteFieldsQuery query: \n" + dc.getQuery(), 3);
      dc.runUpdateQuery();
      dc.close();

      // delete the collection last: when a delete above fails, its row stays and deleteRecord's
      // read-back reports the failure
      String deleteCollectionQuery =
        new StringBuffer("DELETE FROM MEDIACOLLECTIONS WHERE ID = '")
          .append( escapeSql(((LunaServerMediaCollection)value).getID()) )
          .append("'")
          .toString();
      dc.setQuery(deleteCollectionQuery);
      debugOut("deleteCollectionQuery query: \n" + dc.getQuery(), 3);
      dc.runUpdateQuery();
      dc.close();
    }
    catch (Exception e)
    {
      // Errors are only logged; statements already run are not undone.
      debugOut("Exception in doDelete(): " + e);
    }
  }


  /**
   * returns a Vector of all media collections
   */
  public Vector getRecords()
  {
    return getRecords(true);
  }


  /**
   * returns a Vector of all media collections, with their credential indices
   */
  public Vector getRecords(boolean full)
  {
    debugOut("in getRecords()");

    Vector returnVec = new Vector();

    try
    {
      Hashtable collMap = new Hashtable();

      DatabaseConnector dc = getDatabaseConnector();
      SqlQueryGenerator sqg = getQueryGenerator();

      sqg.addTable("MEDIACOLLECTIONS", null, "*");
      sqg.addOrderBy("MEDIACOLLECTIONS", "CollectionName");

      dc.setQuery(sqg.getQuery());
      debugOut("Media Collections query: \n" + dc.getQuery(), 3);
      dc.runQuery();
      if (dc.more())
      {
        while( dc.more() )
        {
          LunaServerMediaCollection collection = new LunaServerMediaCollection((LunaServer)serverConnector.getAdministeredServer(),
                                                                               dc.getFieldByName("ID"),
                                                                               dc.getFieldByName("InstitutionID"),
                                                                               dc.getFieldByName("CollectionID"),
                                                                               dc.getFieldByName("UniqueCollectionID"),
                                                                               dc.getFieldByName("CollectionName"));
          // Keying by ID lets the credential pass below attach indices in one lookup each. A
          // duplicate ID keeps only the last row.
          collMap.put(collection.getID(), collection);

          dc.next();
        }
      }

      dc.close();

      // scan the credential collection map for collection-credentials relationships
      SqlQueryGenerator sqg2 = getQueryGenerator();
      sqg2.addTable("CREDENTIALCOLLECTIONMAP", null, "*");
      dc.setQuery(sqg2.getQuery());
      dc.runQuery();

      while (dc.more())
      {
        String collectionID = dc.getFieldByName("CollectionID");
        int credentialIndex = dc.getIntegerFieldByName("CredentialID");

        LunaServerMediaCollection collection = (LunaServerMediaCollection) collMap.get(collectionID);

        // Map rows whose collection ID was not loaded above are skipped.
        if (collection != null)
        {
          collection.addCredentialIndex(credentialIndex);
        }

        dc.next();
      }

		dc.close();

	  // go over the hashtable and copy contents to the return vector
      for (Enumeration e = collMap.elements(); e.hasMoreElements();)
      {
        returnVec.addElement(e.nextElement());
      }
    }
    catch (Exception e)
    {
      // On failure the collections gathered so far are dropped from the result, and an empty
      // Vector may be returned.
      debugOut("Exception in getRecords(): " + e);
    }

    return returnVec;
  }


  /**
   * gets the full Collection object for the given LunaServerMediaCollection.
   *
   * @param smtn - a LunaServerMediaCollection with the correct ID information
   * @return DatabaseRecord - A LunaServerMediaCollection record or null if the record wasn't found
   */
  public DatabaseRecord getRecord(DatabaseRecord smtn)
  {
    debugOut("in getRecord()");

    LunaServerMediaCollection collNode = null;
    String collID = ((LunaServerMediaCollection)smtn).getID();

    try
    {
      DatabaseConnector dc = getDatabaseConnector();
      SqlQueryGenerator sqg = getQueryGenerator();

      sqg.addTable("MEDIACOLLECTIONS", null, "*");
      // The ID is escaped because it is placed inside a quoted literal in the WHERE clause.
      sqg.appendToWhere("ID = '" + escapeSql(collID) + "'");

      dc.setQuery(sqg.getQuery());
      debugOut("Collection query: \n" + dc.getQuery(), 3);
      dc.runQuery();

      // Only the first matching row is used; no row leaves the result null.
      if (dc.more())
      {
        collNode = new LunaServerMediaCollection((LunaServer)serverConnector.getAdministeredServer(),
                                                 dc.getFieldByName("ID"),
                                                 dc.getFieldByName("InstitutionID"),
                                                 dc.getFieldByName("CollectionID"),
                                                 dc.getFieldByName("UniqueCollectionID"),
                                                 dc.getFieldByName("CollectionName"));
        dc.next();
      }

      dc.close();
    }
    catch (Exception e)
    {
      debugOut("Exception in getRecord(): " + e);
    }

    return collNode;
  }


  /**
  * Returns a query string used to get the next valid ID from the database.
  */
  public String getNextValidIDQuery()
  {
    // This returns every ServerID under the candidate column name in ascending order; picking the
    // next free value from them is left to the caller.
    return new StringBuffer("SELECT ServerID AS ")
        .append(AdministeredServerConnector.CANDIDATE_INDEX_NAME)
        .append(" FROM ")
        .append("MEDIACOLLECTIONS")
        .append(" ORDER BY ServerID")
        .toString();
  }


  public void updateMaxIDValue(long newMaxIDValue)
  {
  }

}
