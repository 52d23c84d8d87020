package com.talrabex.insight.admin.collserver.mediacreation;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.DatabaseRecordHandler;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.Vector;

/**
 * <p><b>Title:</b> CcMediaBatchElementRecordHandler.java</p>
 * <p><b>Description:</b> Performs db oper with CCMediaBatchElements table</p>
 *
 */

public class CcMediaBatchElementRecordHandler extends DatabaseRecordHandler
{
	// METHODS

	/**
	 * Creates an instance of CcMediaBatchElementRecordHandler.
	 *
	 * @param serverConnection AdministeredServerConnector
	 */
	public CcMediaBatchElementRecordHandler(AdministeredServerConnector serverConnection)
	{
		super(serverConnection);
		COMPONENT_CODE = "CcMediaBatchElementRH";
	}


	/**
	 * Inserts CcMediaBatchElement object to db
	 *
	 * @param databaseRecord CcMediaBatchElement - The object to insert
	 */
	public void doInsert(DatabaseRecord databaseRecord)
	{
		debugOut("in doInsert()");

		try
		{
			// The cast throws ClassCastException for any other record type; the catch below logs
			// it and nothing is inserted.
			CcMediaBatchElement cc = (CcMediaBatchElement)databaseRecord;

 			StringBuffer fields = new StringBuffer();
			StringBuffer values = new StringBuffer();

			// for each field, call SqlQueryGenerator's appendFieldAndValue()
			SqlQueryGenerator.appendFieldAndValue(fields,"BatchElementID", 2, values, cc.getBatchElementID() +"");
 			SqlQueryGenerator.appendFieldAndValue(fields,"BatchID", 2, values, cc.getBatchID() +"");
 			SqlQueryGenerator.appendFieldAndValue(fields,"ElementStatus", 2, values, cc.getStatus() +"");
 			SqlQueryGenerator.appendFieldAndValue(fields,"SrcFilepath", 1, values, cc.getSrcFilepath());
 			SqlQueryGenerator.appendFieldAndValue(fields,"SrcFilename", 1, values, cc.getSrcFilename());
 			SqlQueryGenerator.appendFieldAndValue(fields,"DestMediaID", 2, values, cc.getDestMediaID() +"");
 			SqlQueryGenerator.appendFieldAndValue(fields,"ObjectKeyFieldID", 2, values, cc.getObjectKeyFieldID() +"");
 			SqlQueryGenerator.appendFieldAndValue(fields,"ObjectKey", 1, values, cc.getObjectKey());


 			// Setup and run dbConnector
			DatabaseConnector dbConnector = getDatabaseConnector();
			// Field and value lists are built in the same order, so each column lines up with its
			// value by position.
			dbConnector.setQuery(
				"INSERT INTO CCMediaBatchElements (" +fields.toString() +") VALUES (" +values.toString() +")");

			debugOut("Insert media batch element query:\n" +dbConnector.getQuery(),3);

			dbConnector.runQuery();
			// Close is skipped if runQuery throws, because the catch below only logs.
			dbConnector.close();
		}
		catch(Exception e)
		{ debugOut("Exception in doInsert():\n" +InsightUtilities.getStackTrace(e)); }
	}


	/**
	 * Deletes CcMediaBatchElement object from db
	 *
	 * @param databaseRecord CcMediaBatchElement - The record to delete
	 */
	public void doDelete(DatabaseRecord databaseRecord)
	{
		debugOut("in doDelete()");

		try
		{
			CcMediaBatchElement cc = (CcMediaBatchElement)databaseRecord;

			// Setup and run dbConnector
			DatabaseConnector dbConnector = getDatabaseConnector();
			dbConnector.setQuery(
				"DELETE FROM CCMediaBatchElements WHERE BatchElementID = "+ cc.getBatchElementID());

			debugOut( "Delete batch element query: \n" + dbConnector.getQuery(), 3);

			dbConnector.runQuery();
			dbConnector.close();
		}
		catch(Exception e)
		 { debugOut("Exception in doDelete():\n" +InsightUtilities.getStackTrace(e));}
	}


	/**
	  * Deletes the current batch element records for a given CcMediaBatch Object
	 */

	public void deleteBatchElements(CcMediaBatch mediaBatch)
	{
		debugOut("in deleteBatchElements()");

		try
		{
			// Setup and run dbConnector
			DatabaseConnector dbConnector = getDatabaseConnector();

			// Removes every element of the batch in one statement; a batch with no elements
			// deletes nothing and is not an error.
			dbConnector.setQuery(
				"DELETE FROM CCMediaBatchElements WHERE BatchID = "+ mediaBatch.getBatchID());

			debugOut( "Delete batch elements query: \n" + dbConnector.getQuery(), 3);

			dbConnector.runQuery();
			dbConnector.close();
		}
		catch (Exception e)
		{ debugOut("Exception in deleteBatchElements():\n" +InsightUtilities.getStackTrace(e));}
	}


   /**
     * Deletes the batch element record with the given ID from the database.
    */
    public void clearRecords(int batchElementID)
    {
    	debugOut("in clearRecords()");

        try
        {   // Setup the dbConnector
			DatabaseConnector dbConnector = getDatabaseConnector();

            StringBuffer deleteElementsQuery  = new StringBuffer();

            deleteElementsQuery.append("DELETE FROM ");
            deleteElementsQuery.append("CCMediaBatchElements ");
			deleteElementsQuery.append("WHERE BatchElementID = "+ batchElementID);

			dbConnector.setQuery(deleteElementsQuery.toString());

            debugOut( "deleteElementsQuery query: \n" + dbConnector.getQuery(), 3);

   	        // 	Runs the Query against the database
   			dbConnector.runQuery();

			dbConnector.close();
        }
        catch (Exception e)
        {
            // Unlike the other handlers this logs only the exception text, not the stack trace.
            debugOut("Exception in clearRecords(): "+ e);
        }
    }


    /**
     * The no-argument form always returns an empty vector, because elements are only listed per
     * batch.
     */
    public Vector getRecords()
    {
    	return new Vector(0);
    }


	/**
	 * Gets the batch element records for the given batch
	 */
	public Vector getRecords(CcMediaBatch mediaBatch)
	{
		debugOut("in getRecords()");
		CcMediaSourceRecord recElement = null;
		Vector batchElementsVectors = new Vector();

        try
        {
        	// Generates a query for all elements of the batch
			SqlQueryGenerator sqlQG = getQueryGenerator();
    		// All columns are selected, so the loop below can read each field by name.
    		sqlQG.addTable("CCMediaBatchElements", null, "*");

			sqlQG.appendToWhere(
				"BatchID = "+mediaBatch.getBatchID());

			// Ordering by BatchElementID keeps the elements in insertion-ID order on every call.
			sqlQG.addOrderBy("CCMediaBatchElements", "BatchElementID");

			// setup and run the databaseConnector
			DatabaseConnector dbConnector = getDatabaseConnector();
	        dbConnector.setQuery(sqlQG.getQuery());

        	debugOut( "Batch elements query: \n" + dbConnector.getQuery(), 3);

	        dbConnector.runQuery();

	        while(dbConnector.more())
	        {
 	            // Rows become CcMediaSourceRecord objects that share the caller's batch instead of
 	            // reloading it.
 	            recElement = new CcMediaSourceRecord(
 	            	(CollectionServer)serverConnector.getAdministeredServer(),
					mediaBatch,
					dbConnector.getIntegerField("BatchElementID"),
					dbConnector.getIntegerField("ElementStatus"),
					dbConnector.getFieldByName("SrcFilepath"),
					dbConnector.getFieldByName("SrcFilename"),
					dbConnector.getLongField("DestMediaID"),
					dbConnector.getIntegerField("ObjectKeyFieldID"),
					dbConnector.getFieldByName("ObjectKey"));

            	batchElementsVectors.add(recElement);

            	dbConnector.next();
	        }

			dbConnector.close();
        }
        catch(Exception e)
        {
        	debugOut("Exception in getRecords():\n" +InsightUtilities.getStackTrace(e));
        	throw new RuntimeException(e);
        }

		// On any exception the error is logged and rethrown, so a partial list is never returned.
		return batchElementsVectors;
	}


    public DatabaseRecord getRecord(DatabaseRecord databaseRecord)
    {
    	debugOut("in getRecord()");
    	// Stays null when no row matches or the query fails, so callers must check for null.
    	CcMediaSourceRecord specificRecord= null;

		try
		{
	        CcMediaBatchElement cc = (CcMediaBatchElement)databaseRecord;

			SqlQueryGenerator sqlQG = getQueryGenerator();

     		sqlQG.addTable("CCMediaBatchElements", null, "*");

	       	sqlQG.appendToWhere(
 	           	"BatchElementID = " +cc.getBatchElementID());

	        // Setup and run dbConnector
	        DatabaseConnector dbConnector = getDatabaseConnector();
	        dbConnector.setQuery(sqlQG.getQuery());

        	debugOut( "Find batch element query: \n" +dbConnector.getQuery(), 3);

	   	    dbConnector.runQuery();

	   	    if(dbConnector.more())
	   	    {
   	   			// Only the first row is used, since BatchElementID picks at most one element.
   	   			specificRecord = new CcMediaSourceRecord(
   	   				(CollectionServer)serverConnector.getAdministeredServer(),
   	   				cc.getBatch(),
					dbConnector.getIntegerField("BatchElementID"),
					dbConnector.getIntegerField("ElementStatus"),
					dbConnector.getField("SrcFilepath"),
					dbConnector.getField("SrcFilename"),
					dbConnector.getLongField("DestMediaID"),
					dbConnector.getIntegerField("ObjectKeyFieldID"),
					dbConnector.getField("ObjectKey"));
	   	    }

			dbConnector.close();
		}
		catch(Exception e)
		 { debugOut("Exception in getRecord():\n" +InsightUtilities.getStackTrace(e));}

		return specificRecord;
    }


    /**
     * Returns the database query that is used to find the next valid ID for the record
     * type being handled. The ID column is returned under the name
     * specified by AdministeredServerConnector.CANDIDATE_INDEX_NAME.
	 *
	 */
    public String getNextValidIDQuery()
    {
        // Every existing ID is listed in ascending order under CANDIDATE_INDEX_NAME, so the
        // connector can pick the next free value.
        return("SELECT BatchElementID" +
            " AS " +AdministeredServerConnector.CANDIDATE_INDEX_NAME +
            " FROM " +"CCMediaBatchElements"+
            " ORDER BY BatchElementID");
    }


	//  DEBUGING

	/**
	 * Logs a debug message identified by this class
	 *
	 * @param message java.lang.String
	 */
	public void debugOut( String message)
	{
		// Messages without a level are logged at level 2; query texts use level 3.
		debugOut( message, 2);
	}


	/**
	 * Logs a debug message, if appropriate, identified by this class
	 *
	 * @param message String
	 * @param debugLevel int
	 */
	public void debugOut( String message, int debugLevel)
	{
		Debug.debugOut( "CcMediaBatchElementRH: " + message, debugLevel);
	}
}
