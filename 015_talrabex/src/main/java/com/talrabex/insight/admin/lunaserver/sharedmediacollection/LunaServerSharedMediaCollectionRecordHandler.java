/*
 * Reads shared media collection rows from the database and builds LunaServerSharedMediaCollection
 * objects from them. getRecords runs two queries on one connector: first the collections table,
 * whose rows are keyed by ID in a Hashtable, then the credential-collection map, whose
 * CredentialID values are attached to the matching collections. getRecord fetches a single row by
 * index, while insert, delete and max-ID update only log or do nothing.
 */
package com.talrabex.insight.admin.lunaserver.sharedmediacollection;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.DatabaseRecordHandler;
import com.talrabex.insight.admin.lunaserver.LunaServer;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class LunaServerSharedMediaCollectionRecordHandler extends DatabaseRecordHandler
{

  
  public LunaServerSharedMediaCollectionRecordHandler (AdministeredServerConnector connector)
  {
    super(connector);
    COMPONENT_CODE = "LunaServerSharedMediaCollectionRecordHandler";
  }

  public void doInsert (DatabaseRecord record)
  {
    debugOut("in doInsert()");
  }

  public void doDelete (DatabaseRecord record)
  {
    debugOut("in doDelete()");
  }
  
  public Vector getRecords () {
  	return getRecords(true);
  }

  public Vector getRecords (boolean all)
  {
  	debugOut("in getRecords()");
    Vector recordVector = new Vector();
    
    try
      {
	  // Maps each collection ID string to its object so the second query can find collections by
	  // the CollectionID column; a repeated ID replaces the earlier object.
	  Hashtable collectionHashtable = new Hashtable();
	  
	  DatabaseConnector dc = getDatabaseConnector();
	  SqlQueryGenerator sqlQueryGenerator = getQueryGenerator();
	  sqlQueryGenerator.addTable("SHAREDMEDIACOLLECTIONS",null,"*");
	  sqlQueryGenerator.addOrderBy("SHAREDMEDIACOLLECTIONS", "CollectionName");
	  dc.setQuery(sqlQueryGenerator.getQuery());
	  
	  debugOut("Media Collections query: \n" + dc.getQuery(), 3);
	  dc.runQuery();
	  
	  if(dc.more())   {
	      while(dc.more()) {
		  String id = dc.getFieldByName("ID");
		  LunaServerSharedMediaCollection collectionRecord = new LunaServerSharedMediaCollection((LunaServer)serverConnector.getAdministeredServer(), 
		      id,
		      dc.getFieldByName("CollectionName"));
		  collectionHashtable.put(collectionRecord.id, collectionRecord);
		  dc.next();
	      }
	  }
	  dc.close();
	  
	  //get the CredentialCollection mapping
	  sqlQueryGenerator = getQueryGenerator();
	  sqlQueryGenerator.addTable("CREDENTIALCOLLECTIONMAP",null,"*");
	  dc.setQuery(sqlQueryGenerator.getQuery());
	  dc.runQuery();
	  // Map rows whose CollectionID matches no loaded collection are skipped; one collection can
	  // gather several credential IDs, and its Set drops repeats.
	  while (dc.more()) 
	  {
		String collectionId = dc.getFieldByName("CollectionID");
		int credId = dc.getIntegerFieldByName("CredentialID");
		LunaServerSharedMediaCollection coll = (LunaServerSharedMediaCollection)collectionHashtable.get(collectionId);
		if (coll != null)
			coll.addCredentialIndex(credId);
		dc.next();
	  }
	  dc.close();
	  

	  // The result Vector is filled only here, so an exception in either query is logged and an
	  // empty Vector is returned rather than a partial one.
	  Enumeration collectionEnum = collectionHashtable.elements();
	  while (collectionEnum.hasMoreElements()){
	      recordVector.addElement(collectionEnum.nextElement());
	  }
	  
      }
    
    catch (Exception e)
      {
	  debugOut("Exception in getRecords(): " + e);
      }
    
    return recordVector;
  }
  
  public DatabaseRecord getRecord (DatabaseRecord record)
    {
      debugOut("in getRecord()");
      LunaServerSharedMediaCollection collectionRecord = null;
      // The numeric index of the given record goes straight into the WHERE clause. Only the first
      // matching row becomes an object, null is returned when no row matches or the query throws,
      // and credential IDs are not loaded.
      int id = record.getIndex();
      
      try
	{
	  
	    DatabaseConnector dc = getDatabaseConnector();
	    SqlQueryGenerator sqlQueryGenerator = getQueryGenerator();
	    sqlQueryGenerator.addTable("SHAREDMEDIACOLLECTIONS",null, "*");
	    sqlQueryGenerator.appendToWhere("ID = "+id);
	    dc.setQuery(sqlQueryGenerator.getQuery());
	    debugOut("Collection query: \n" + dc.getQuery(), 3);
	    dc.runQuery();
	    if(dc.more()) {
		collectionRecord = new LunaServerSharedMediaCollection((LunaServer)serverConnector.getAdministeredServer(), 
		    dc.getFieldByName("ID"),
		    dc.getFieldByName("CollectionName"));
		dc.next();
	  }
	   dc.close();
	}
      catch (Exception e)
	{
	  debugOut("Exception in getRecord(): " + e);
	}
      
      return collectionRecord;
    }
  
  /**
   * Builds but does not run a query that lists ServerID values from the collections table under
   * the connector's candidate-index column name, in ascending order.
   */
  public String getNextValidIDQuery ()
  {
    return "SELECT ServerID AS " + AdministeredServerConnector.CANDIDATE_INDEX_NAME
        + " FROM " + "SHAREDMEDIACOLLECTIONS" + " ORDER BY ServerID";
  }    
  
  /**
   * Does nothing.
   */
  public void updateMaxIDValue (long count)
  {
  }

   
}
