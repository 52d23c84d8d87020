package com.talrabex.insight.admin.collserver.indexer;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.collserver.CollectionServerConnector;
import com.talrabex.insight.admin.collserver.table.CsTableInfo;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.Vector;

	/**
	 * This class reads the documents to index and maintains their GenerateDocument flags
	 */

public class CsTasksIndexerRecordHandler {


	/**
	 * Prints debug messages
	 */
	protected void  debugOut (String source, int level) {

		Debug.debugOut ("IndexerRecordHandler: " + source, level);
	}


	/**
	 * Prints debug messages with a default level of 3
	 */
	protected void  debugOut (String source) {

		Debug.debugOut ("IndexerRecordHandler: " + source, 3);
	}

	// serverConnect representing the data in the collection server 
	AdministeredServerConnector serverConnector = null;


	/**
	 * IndexerRecordHandler constructor.
	 *
	 * @param serverConnector The connector to the collection server which contains the data we wish to index
	 */
	public CsTasksIndexerRecordHandler (CollectionServerConnector serverConnector){
	
		this.serverConnector = serverConnector;
	}	


	/**
	 * This method returns all records from the ISDocuments 
	 * table
	 *
	 * @return The list of documents with their ids and names.
	 */
	public Vector getMpdsToIndex (){

		//temporary table info data
		Vector mpdsToIndex = new Vector ();
		DatabaseConnector  databaseConnector = getDatabaseConnector();
		SqlQueryGenerator queryGenerator = getQueryGenerator();
		
		//generate query
		queryGenerator.addTable("ISDocuments", null, new String[]{"DocumentID", "DocumentName"} );
		queryGenerator.addOrderBy("ISDocuments","DocumentID");
		databaseConnector.setQuery(queryGenerator.getQuery());

		debugOut("mpdsToIndex query: \n" + databaseConnector.getQuery(),3);

		//query for document information
		databaseConnector.runQuery();
		

		//start fetching the document info
		if (databaseConnector.more()) {

			// The outer check is redundant with the loop condition; an empty result simply returns
			// an empty Vector.
			while (databaseConnector.more()) {

				//fetch document name and id
				int 		id = -1;
				String	name = "";
				// A row whose ID or name cannot be read is marked with id -1 and skipped, so one
				// bad row does not stop the scan.
				try {
					id = 	databaseConnector.getIntegerFieldByName("DocumentID");
					name = databaseConnector.getFieldByName("DocumentName");
				}catch (Exception e){
					id = -1;
					name = "";
				}

				//create a tableInfo object to hold this information
				if (id != -1){
			
					// CsTableInfo is reused here only as an id/name pair for a document.
					CsTableInfo ti  =  new CsTableInfo (id, name);	
					mpdsToIndex.addElement(ti);
				}

				databaseConnector.next();
			}
		}

		//close db connection
		databaseConnector.close();

		return mpdsToIndex;
	}


	/**
	 * Sets the GenerateDocument flag of the given documents in the ISDocuments
	 * table
	 */
	public void setGenerateDocumentFlag(Object [] mpdsToIndex){
		
		DatabaseConnector dc = getDatabaseConnector();

		String query = "";
		
		// One UPDATE runs per document over the same connector; every element must be a
		// CsTableInfo or the cast fails.
		for (int i = 0 ; i < mpdsToIndex.length ; i++){
			
			int id = -1;
			
			
			// grab the document ID
			id = ((CsTableInfo)mpdsToIndex[i]).getTableId();
			
			//build update string
			query = "UPDATE ISDocuments SET GenerateDocument = 1 WHERE DocumentID = "+id+";";
			
			//perform query
			dc.setQuery(query);
			debugOut("reset query: \n" + dc.getQuery(),3);

			dc.runQuery();
		}
	
		// The connector is closed only after the loop, so an exception mid-loop leaves it open.
		dc.close();
		
	}
	
	
	/**
	 * clears the GenerateDocument flag of all documents in the ISDocuments table 
	 */
	public void resetGenerateDocumentFlag	(){
		
		DatabaseConnector dc = getDatabaseConnector();
			
		//build update string
		String query = "UPDATE ISDocuments SET GenerateDocument = 0";
		
		//perform query
		dc.setQuery(query);
		
		debugOut("reset query: \n" + dc.getQuery(),3);
		
		dc.runQuery();
		
		dc.close();
	}
	
	public DatabaseConnector getDatabaseConnector() {
		return serverConnector.getDatabaseConnector();
	}

	
	public SqlQueryGenerator getQueryGenerator() {
		return serverConnector.getQueryGenerator();
	}
 
}
