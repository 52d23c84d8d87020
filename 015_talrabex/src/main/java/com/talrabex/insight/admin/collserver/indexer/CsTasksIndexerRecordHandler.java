package com.talrabex.insight.admin.collserver.indexer;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.collserver.CollectionServerConnector;
import com.talrabex.insight.admin.collserver.table.CsTableInfo;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.Vector;

/**
 * <code>IndexerRecordHandler</code> reads and updates the indexer's document
 * records through the database connector of the given server connector.
 *
 */

public class CsTasksIndexerRecordHandler
{
	// MEMBER VARIABLES**************************************************************************
	
	AdministeredServerConnector serverConnector = null;
	
	
	//CONSTRUCTOR*******************************************************************************
	
	
	/**
	* Constructor.
	* Allows the instantiation of an IndexerRecordHandler object and
	* also provides the object with a <code>CollectionServerConnector</code>.
	*/
	public CsTasksIndexerRecordHandler(CollectionServerConnector serverConnector)
	{
		this.serverConnector = serverConnector;
	}
	
	
	//OTHER METHODS*******************************************************************************
	
	/**
	 * This method will return the documents of the given collection to index
	 * @return Vector of CsTableInfo objects holding document id and name
	 */
	public Vector getMpdsToIndex(Integer uniqueCollectionID)
	{
		// Empty when the collection has no documents or the query returns no rows.
		Vector mpdsToIndex = new Vector();
		DatabaseConnector dbconn = getDatabaseConnector(); 
		SqlQueryGenerator queryGenerator = getQueryGenerator();
		queryGenerator.addTable("ISDOCUMENTS", null, new String[]{"DocumentID", "DocumentName"});
		// Documents are tied to the collection through their target group, so only documents whose
		// group belongs to this collection are returned.
		queryGenerator.addJoin("ISDOCUMENTS", "TargetGroupID", "IRGROUPS", "GroupID", 0);
		queryGenerator.appendToWhere("IRGROUPS.UniqueCollectionID = " + uniqueCollectionID);
		// Ordered by DocumentID so callers get the same sequence on every run.
		queryGenerator.addOrderBy("ISDOCUMENTS", "DocumentID");

		dbconn.setQuery(queryGenerator.getQuery());
		
		debugOut("mpdsToIndex query: \n" + dbconn.getQuery(), Debug.HIGH);
		
		dbconn.runQuery();
		if (dbconn.more())
		{
			int documentId;
			String documentName;
					
			while (dbconn.more())
			{
				// Reset on each row so a failed read cannot carry the previous row's values
				// forward.
				documentId = -1;
				documentName = "";
				try
				{ 
					documentId = dbconn.getIntegerFieldByName("DocumentID");
					documentName = dbconn.getFieldByName("DocumentName");
				} 
				catch (Exception e)
				{
					documentId = -1;
					documentName = "";
				}
				
				// Rows whose fields could not be read are skipped rather than added with an id of
				// -1.
				if (documentId != -1)
				{
					CsTableInfo tableInfo = new CsTableInfo(documentId, documentName);
					
					mpdsToIndex.addElement(tableInfo);
				}
				
				// Must advance on every row, including skipped ones, or the loop would never end.
				dbconn.next();
			}
		}
		dbconn.close();
		
		return mpdsToIndex;
	}
	
	/**
	 * This method will take a list of tableids and make sure the generateDocument flag
	 * for the document associated with the table is set to true.
	 * @param tableIDs
	 */
	public void setGenerateDocumentFlag(Object[] tableIDs)
	{
		DatabaseConnector dbconn = getDatabaseConnector();
		
		int tableID;
		String query = "";
		// One update per entry, all on the same connector, which is closed once after the loop; an
		// empty array runs no update.
		for (int idx = 0; idx < tableIDs.length; idx++)
		{
			// Entries must be CsTableInfo, as returned by getMpdsToIndex, or the cast throws.
			tableID = ((CsTableInfo) tableIDs[idx]).getTableId();
			dbconn.setQuery("UPDATE ISDOCUMENTS SET GenerateDocument = 1 WHERE DocumentID = " + tableID + ";");

			debugOut("reset query: \n" + dbconn.getQuery(), Debug.HIGH);
		
			dbconn.runUpdateQuery();
		}
		dbconn.close();
	}
	
	/**
	 * This method will reset the generateDocument flags of all documents.
	 */
	public void resetGenerateDocumentFlag()
	{
		DatabaseConnector dbconn = getDatabaseConnector();
		
		// No WHERE clause: clears the flag on every document in the table, not only those of one
		// collection.
		dbconn.setQuery("UPDATE ISDOCUMENTS SET GenerateDocument = 0");

		debugOut("reset query: \n" + dbconn.getQuery(), Debug.HIGH);
		
		dbconn.runUpdateQuery();
		dbconn.close();
	}
	
	/**
	 * This method returns a DatabaseConnector object for this serverConnector.
	 */
	public DatabaseConnector getDatabaseConnector()
	{
		return (serverConnector.getDatabaseConnector());
	}
	
	/**
	 * This method returns a SqlQueryGenerator object for this serverConnector.
	 */
	public SqlQueryGenerator getQueryGenerator()
	{
		return (serverConnector.getQueryGenerator());
	}

	//DEBUG OUTPUT**********************************************************
	
	
	/**
	 * Printing out a message to the console and/or to a file if debugging
	 * is turned on.
	 * 
	 * @param message the message to print
	 */
	protected void debugOut (String message, int debugLevel)
	{
		Debug.debugOut("IndexerRecordHandler: " + message, debugLevel);
	}
	
	
	/**
	 *  Always outputs at debug level 3
	 */
	protected void debugOut(String message)
	{
		// Unlike the static helpers in the other indexer classes, this default level is 3.
		Debug.debugOut("IndexerRecordHandler: " + message, Debug.HIGH);
	}
}
