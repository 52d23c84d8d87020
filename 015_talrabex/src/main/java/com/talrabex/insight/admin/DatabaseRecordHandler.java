package com.talrabex.insight.admin;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.Vector;

/**
 * This class handles CRUD operations for a database record.
 */

public abstract class DatabaseRecordHandler
{
	//////////////////////////////////////////////////////////////////////////////////////////
	// Public data fields
	// 
	public String COMPONENT_CODE = "DatabaseRecordHandler";


	//////////////////////////////////////////////////////////////////////////////////////////
	// Public constants
	// 

	////////
	// Debugging related
	//
	public static final int DEBUG_LEVEL = 3;
	
	//////////////////////////////////////////////////////////////////////////////////////////
	// Protected data fields
	//

	protected AdministeredServerConnector serverConnector = null;

	//////////////////////////////////////////////////////////////////////////////////////////
	// Constructor methods
	//
	public DatabaseRecordHandler(AdministeredServerConnector serverConnector)
	{
		this.serverConnector = serverConnector;
	}


	///////////////////////////////////////////////////////////////////////////////////////////
	// CRUD methods abstract methods
	//

	/**
	 * Saves this object to the database.
	 */
	public abstract void doInsert(DatabaseRecord record);

	/**
	 * Removes this object from the database.
	 */
	public abstract void doDelete(DatabaseRecord record);


	/**
	 * Returns the records from the database
	 */
	public abstract Vector getRecords();

	/**
	 * Returns the records from the database
	 */
	public Vector getRecords(int candidateIndex)
	{
		return getRecords();
	}


	///////////////////////////////////////////////////////////////////////////////////////////
	// Retrieve record method
	//

	/** 
	 * Executes the datbase query to retrieve an up-to-date version of this record.
	 *
	 * @return an up-to-date databaseRecord.
	 */
 	public abstract DatabaseRecord getRecord(DatabaseRecord record);


 	///////////////////////////////////////////////////////////////////////////////////////////
 	// Retrieve updated record method
 	//

 	/**
 	 * Returns an updated record for the given record.
 	 *
 	 * @return an up-to-date record.
 	 */
 	public DatabaseRecord getUpdatedRecord(DatabaseRecord record)
 	{
 		return getRecord(record);
 	} 


 	///////////////////////////////////////////////////////////////////////////////////////////
 	// Save methods
 	//

	/**
	 * Updates the record in the database with the given values. The given record param profides 
	 * the reference values of the record which is to be updated.
	 *
	 * @throws RecordCommitFailedException if the commit was not successful.
	 */
	public final void commitRecord(DatabaseRecord record)
		throws RecordCommitFailedException
	{		 
		// An update is done as delete then insert, and checked by reading the record back. If the
		// read-back differs, the backup taken before the delete is inserted again and the failure
		// is thrown.
		debugOut("in commitRecord().");

		//Get the previous, unchanged record from the db before we change the db
		//If there is no previous, unchanged record, we probably commiting a new record.
		//In this case, nothing is restored, regardless of the outcome of the update
		debugOut("Getting backup record.");
		// The backup must be read before doDelete, because afterwards the old values are gone. It
		// is null for a record that is new.
		DatabaseRecord dbRecord = getRecord(record);

		//Delete previous record
		debugOut("Deleting current record.");
		doDelete(record);

		//Insert new record
		debugOut("Inserting new record.");
		doInsert(record);

		//Get the associated record from the db
		debugOut("Retrieving updated record.");
		DatabaseRecord updatedRecord = getUpdatedRecord(record);

		//If they are the same
		if ((updatedRecord != null) && (updatedRecord.equalsRecord(record)))
		{
			return;
		}
		else
		{
			if (updatedRecord == null)
			{
				debugOut("Updated record: " + updatedRecord);
			}
			else
			{
				debugOut("updatedRecord.equalsRecord(record): " + 
						 updatedRecord.equalsRecord(record));
			}

			if (dbRecord != null)
			{
				//If the two objects are not the same, restore the original object
				debugOut("Commit failed, restoring backup record.");

				// The restore is inserted without a further check, so its outcome is not verified.
				doDelete(record);
				doInsert(dbRecord);
			}
			else
			{
				debugOut("Record could not be created.");
			}

			//Throw with the restored record, or null if it didn't exist previously
			throw new RecordCommitFailedException(record, dbRecord);
		}
	}


	///////////////////////////////////////////////////////////////////////////////////////////
	// Delete methods
	//
	/** 
	 * Removes the database records for this object.
	 *
	 * @throws RecordDeleteFailedException if the record still exists afterwards.
	 */
	public final void deleteRecord(DatabaseRecord record)
		throws RecordDeleteFailedException
	{
		doDelete(record);

		// Deletion counts as successful only if a fresh lookup no longer finds the record.
		if (getRecord(record) != null)
		{
			debugOut("Record could not be deleted.");
			throw new RecordDeleteFailedException(record);
		}
	}


	///////////////////////////////////////////////////////////////////////////////////////////
	// ID utility methods
	//

	/**
	 * Returns the query used to find the ids in use for this record type.
	 *
	 * @return the query used to find the ids in use
	 */
	public abstract String getNextValidIDQuery();

	/**
	 * Updates the maximum value of the index column for the next valid id
	 */
	public abstract void updateMaxIDValue(long newMaxID);

	/**
	 * Returns the query used to find the ids in use for this record type.
	 *
	 * @return the query used to find the ids in use
	 */
	public String getNextValidIDQuery(int candidateID)
	{
		return getNextValidIDQuery();
	}


	/**
	 * Queries the AdministeredServer to determine the next available permanent 
	 * identifier.
	 *
	 * @return an int containing the next available identifier. The 
	 *         value 0 is returned if an error occurred.
	 */
	public final int getNextValidID()
	{
		// -1 is passed as "no candidate", which by default selects the plain ID query.
		return getNextValidID(-1);
	}


	/**
	 * Queries the AdministeredServer to determine the next available permanent
	 * identifier.
	 *
	 * @return an int containing the next available identifier. The
	 *         value 0 is returned if an error occurred.
	 */
	public final int getNextValidID(int candidateID)
	{
		debugOut("in getNextValidID()");

		// It stays 0 if any step throws, so 0 means "no ID obtained" to callers.
		int nextID = 0;

		try
		{
			// Get the database connector to execute the query
			DatabaseConnector db = getDatabaseConnector();
			db.setQuery(getNextValidIDQuery(candidateID));
			db.runQuery();
			Vector usedIndexes = new Vector();

			if (db.more()) 
			{
				while (db.more()) 
				{
					// Each result row must have a column named by CANDIDATE_INDEX_NAME; the ID
					// queries have to alias their ID column to that name.
					usedIndexes.addElement(new Integer(db.getIntegerFieldByName(
                                                    AdministeredServerConnector.CANDIDATE_INDEX_NAME)));
					db.next();
				}	
			}

			db.close();

			// The connector picks the first index that is not in use from the collected values;
			// for an empty result the choice is left to that method.
			nextID = serverConnector.findFirstAvailableIndex(usedIndexes);

			// The chosen ID is recorded as the new maximum before it is returned, so later lookups
			// take it into account.
			updateMaxIDValue(nextID);
		}
		catch (Exception e)
		{
			debugOut("Exception in getNextValidID(): " + e);
		}

		return nextID;
	}


	///////////////////////////////////////////////////////////////////////////////////////////
	// Getter methods
	//

	/**
	 * Returns the database connector to use to execute queries.
	 *
	 * @return the database connector.
	 */
	public DatabaseConnector getDatabaseConnector()
	{
		return this.serverConnector.getDatabaseConnector();
	}


	/**
	 * Returns an SqlQueryGenerator that uses the database connectors connection. This method
	 * is meant to be used in the node classes when building queries.
	 *
	 * @return the query generator.
	 */
	public SqlQueryGenerator getQueryGenerator()
	{
		return this.serverConnector.getQueryGenerator();
	}


	/**
	 * Returns an SqlQueryGenerator that uses the administeredServer's Utility database connection. 
	 * This method is meant to be used in the node classes to build generic queries.
	 *
	 * @return an SqlQueryGenerator built from the default utility database connection.
	 */
	public SqlQueryGenerator getQueryGeneratorUtil()
	{
		return this.serverConnector.getQueryGeneratorUtil();
	}

		
	///////////////////////////////////////////////////////////////////////////////////////////
	// Database conversion methods
	//
	/**
	 * Convert given boolean to a database int value.
	 *
	 * @param sqlBoolean is the value to convert.
	 *
	 * @return the integer equivalent.
	 */
	public int convertToInt(boolean sqlBoolean)
	{
		// Booleans are stored as 1 or 0.
		int databaseValue = 0;
		
		if (sqlBoolean) 
		{
			databaseValue = 1;
		}
		
		return databaseValue;
	}
	

	/**
	 * Convert the given database value to a boolean.
	 *
	 * @param databaseValue is the value from the database.
	 *
	 * @return the boolean equivalent.
	 */
	public boolean convertToBoolean(int databaseValue)
	{
		boolean sqlBoolean = false;
		
		// Only exactly 1 reads as true; any other stored value, 2 or -1 for example, reads as
		// false.
		if (databaseValue == 1) 
		{
			sqlBoolean = true;
		}
		
		return sqlBoolean;
	}


	/**
	 * Convenience method for prepping string data for database inserts.
	 *
	 * @param data is the string to prep.
	 *
	 * @return the prepped string.
	 */
	public String prepForInsertQuery(String data)
	{
		// Strings are prepared with the utility connection's generator, not the record's own
		// connection.
		return getQueryGeneratorUtil().prepStringForQuery(data);
	}

	///////////////////////////////////////////////////////////////////////////////////////////
	// Debugging methods
	//
	
	/**
	 * Outputs the given string through Debug.
	 *
	 * @param str the string to output
	 */
	protected void debugOut(String str, int mode) 
  	{
  		// COMPONENT_CODE is an instance field, so subclasses can reassign it to tag their own
  		// messages.
  		Debug.debugOut(COMPONENT_CODE + ": " + str, mode);
  	}


  	/**
	 * Conveinience method to invoke debugOut(String, int) with a preset int
	 *
	 * @param str is the String to be sent to debugOut
	 */
	protected void debugOut(String str)
	{
		debugOut(str, DEBUG_LEVEL);
	}
}
