package com.talrabex.insight.admin.collserver.mediacreation;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.DatabaseRecordHandler;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.admin.collserver.CollectionServerConnector;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.Vector;

/**
*	A handler for accessing CcBatchProfile objects in the database, including insert,
*	read and delete operations.
*/
public class CcBatchProfileRecordHandler extends DatabaseRecordHandler {
	//
	//	Constructor:
	//
	
	/**
	*	Creates a new CcBatchProfileRecordHandler.
	*/
	public CcBatchProfileRecordHandler(AdministeredServerConnector serverConnector) {
		super(serverConnector);
		
		// Set this class's abbreviated name:
		COMPONENT_CODE = "CcBatchProfileRecordHandler";
	}
	
	
	//	
	//	Public methods:
	//	
	
	/**
	*	Inserts the given DatabaseRecord object into the database.
	*	<P>
	*	@param	record	The CcBatchProfile that should be inserted.
	*/
	public void doInsert(DatabaseRecord record) {
		debugOut("in doInsert()");
		
		try {
			// Cast the incoming data object to a CcBatchProfile:
			CcBatchProfile profile = (CcBatchProfile) record;
			
			// Get a database connector from the server connector:
			DatabaseConnector databaseConnector = getDatabaseConnector();
			
			// Setup a query for inserting the profile data:
			databaseConnector.setQuery(
				"INSERT INTO CCMEDIABATCHPROFILES " +
					"(ProfileID, ProfileName, URLPrefix, SidUrlPrefix, PreserveFilenames, PreserveDirStructure) " +
				"VALUES (" +
					profile.profileID + ", " +
					prepForInsertQuery(profile.profileName) + ", " +
					prepForInsertQuery(profile.urlPrefix) + ", " +
					prepForInsertQuery(profile.sidUrlPrefix) + ", " +
					(profile.preserveFilenames ? 1 : 0) + ", " +
					(profile.preserveDirStructure ? 1 : 0) + 
				")"
			);
			
			debugOut(
				"insertProfileQuery query: \n" + databaseConnector.getQuery(),
				3
			);
			
			// Run the insert query:
			databaseConnector.runUpdateQuery();
			
			// Close the connector:
			databaseConnector.close();
			
			
			// Remove all old references to this profile's resolutions:
			((CollectionServerConnector) serverConnector).clearResolutionRecords(profile.profileID);  
			
			// Insert all of the resolutions:
			// Get the resolutions:
			Vector allResolutions = (profile.resolutions != null ? profile.resolutions : new Vector());
			
			CcBatchProfileResolution resolution;
			for (int i = 0; i < allResolutions.size(); i++) {
				// Grab the current resolution out of the Vector:
				resolution = (CcBatchProfileResolution) allResolutions.elementAt(i);
				
				// Commit the resolution to the database:
				try {
					// Null entries in the list are skipped.
					if (resolution != null) {
						((CollectionServerConnector) serverConnector).commitRecord(resolution);
					}
				} catch (Exception e) {
					debugOut("Exception while writing resolution to the database: " + e);
					// The profile and its resolutions are removed, so commitRecord's read-back
					// finds no profile, restores the backup and reports the failure.
					doDelete(record);
					return;
				}
			}
		} catch (Exception e) {
			debugOut("Exception in doInsert(): " + e);
		}
	}

	
	/**
	*	Deletes the given DatabaseRecord object from the database.
	*	<P>
	*	@param	record	The CcBatchProfile to remove; its index determines which profile is deleted.
	*/
	public void doDelete(DatabaseRecord record) {
		debugOut("in doDelete()");
		
		try {
			// Get a database connector from the server connector:
			DatabaseConnector databaseConnector = getDatabaseConnector();
			
			// Delete all of this profile's resolution sets first:
			databaseConnector.setQuery("DELETE FROM CCIMAGECREATIONRESOLUTIONS " +
				 "WHERE ResolutionSetID = " + record.getIndex()
				);
			
			debugOut(
				"deleteProfileResolutionsQuery query: \n" + databaseConnector.getQuery(),
				3
			);
			
			// Run the delete query:
			databaseConnector.runUpdateQuery();
			
			// Close the connector:
			databaseConnector.close();
			
			// Setup a query for deleting the profile whose ID matches the record's index:
			databaseConnector.setQuery("DELETE FROM CCMEDIABATCHPROFILES " +
				 "WHERE ProfileID = " + record.getIndex() 
				);
			
			debugOut(
				"deleteProfileQuery query: \n" + databaseConnector.getQuery(),
				3
			);
			
			// Run the delete query:
			databaseConnector.runUpdateQuery();
			
			// Close the connector:
			databaseConnector.close();
			
		} catch (Exception e) {
			// Any failure, including one between the two deletes, is only logged, so the
			// resolutions can be gone while the profile row is still there.
			debugOut("Exception in doDelete(): " + e);
		}
	}

	
	/**
	*	Returns a Vector of CcBatchProfiles read in from the database.
	*/
	public Vector getRecords(){
		debugOut("in getRecords()");
		
		// The Vector of CcBatchProfiles to return:
		Vector retVector = new Vector();
		
		try {
			// Get a database connector from the server connector:
			DatabaseConnector databaseConnector = getDatabaseConnector();
			
			// Get a blank SQL query generator:
			SqlQueryGenerator sqlQueryGenerator = getQueryGenerator();
			
			// Tell the query generator that we want data from the CCMEDIABATCHPROFILES table:
			sqlQueryGenerator.addTable("CCMEDIABATCHPROFILES", null, "*");
			
			// Order the list by ID:
			sqlQueryGenerator.addOrderBy("CCMEDIABATCHPROFILES", "ProfileID");
			
			// Tell the database connector about the query:
			databaseConnector.setQuery(sqlQueryGenerator.getQuery());
			
			debugOut(
				"Profiles query: \n" + databaseConnector.getQuery(),
				3
			);
			
			// Run the select statement:
			databaseConnector.runQuery();
			
			// If there were any rows returned by the query, then continue:
			if (databaseConnector.more()) {
				CcBatchProfile profile;
				Vector resolutionsVector;
				
				// Step through all returned rows:
				while (databaseConnector.more()) {
					// Create a CcBatchProfile from the current row:
					profile = new CcBatchProfile(
						(CollectionServer) serverConnector.getAdministeredServer(),
						databaseConnector.getIntegerFieldByName("ProfileID"),       		// int profileID
						databaseConnector.getFieldByName("ProfileName"), 					// String profileName
						databaseConnector.getFieldByName("URLPrefix"),						// String urlPrefix
						databaseConnector.getFieldByName("SidURLPrefix"),					// String sidUrlPrefix
						(databaseConnector.getIntegerFieldByName("PreserveFilenames") == 1),
							// boolean preserveFilenames
						(databaseConnector.getIntegerFieldByName("PreserveDirStructure") == 1),
							// boolean preserveDirStructure
						new Vector(0)   // An empty resolutions Vector
					);
					
					// Get all of the resolutions associated with this profile:
					resolutionsVector =
						((CollectionServerConnector) serverConnector).getResolutionRecords(profile.profileID);
					
					// If there were resolutions found for this profile, then set them on the new profile:
					if (resolutionsVector != null) {
						profile.setResolutions(resolutionsVector);
					}
					
					// Add the new profile to the Vector that we're going to return:
					retVector.addElement(profile);
					
					databaseConnector.next();
				}
			}
			
			// Close the connector:
			databaseConnector.close();
		} catch (Exception e) {
			// On failure the profiles read so far are still returned, so the list may be partial.
			debugOut("Exception in getRecords(): " + e);
		}
		
		return retVector;
	}
	
	/**
	*	Returns a CcBatchProfile read from the database.  The ID of record is used.
	*/
	public DatabaseRecord getRecord(DatabaseRecord recordToRead){
		debugOut("in getRecord()");
		
		// The CcBatchProfile to return:
		CcBatchProfile profile = null;
		
		// The ID for record:
		int recordToReadProfileID = recordToRead.getIndex(); 
		
		try {
			// Get a database connector from the server connector:
			DatabaseConnector databaseConnector = getDatabaseConnector();
			
			// Get a blank SQL query generator:
			SqlQueryGenerator sqlQueryGenerator = getQueryGenerator();
			
			// Tell the query generator that we want data from the CCMEDIABATCHPROFILES table:
			sqlQueryGenerator.addTable("CCMEDIABATCHPROFILES", null, "*");
			
			// Only get the profile that matches the given ID:
			sqlQueryGenerator.appendToWhere("ProfileID = " + recordToReadProfileID);
			
			// Tell the database connector about the query:
			databaseConnector.setQuery(sqlQueryGenerator.getQuery());
			
			debugOut(
				"Profile query: \n" + databaseConnector.getQuery(),
				3
			);
			
			// Run the select statement:
			databaseConnector.runQuery();
			
			// If the profile was found, then continue:
			if (databaseConnector.more()) {
				// Create the new profile object with the results:
				profile = new CcBatchProfile(
					(CollectionServer) serverConnector.getAdministeredServer(),
					databaseConnector.getIntegerFieldByName("ProfileID"),       		// int profileID
					databaseConnector.getFieldByName("ProfileName"), 					// String profileName
					databaseConnector.getFieldByName("URLPrefix"),						// String urlPrefix
					databaseConnector.getFieldByName("SidURLPrefix"),					// String sidUrlPrefix
					(databaseConnector.getIntegerFieldByName("PreserveFilenames") == 1),
						// boolean preserveFilenames
					(databaseConnector.getIntegerFieldByName("PreserveDirStructure") == 1),
						// boolean preserveDirStructure
					new Vector(0)   // An empty resolutions Vector
				);
				
				// Get all of the resolutions associated with this profile:
				Vector resolutionsVector =
					((CollectionServerConnector)serverConnector).getResolutionRecords(profile.profileID);
				
				// If there were resolutions found for this profile, then set them on the new profile:
				if (resolutionsVector != null) {
					profile.setResolutions(resolutionsVector);
				}
				
				databaseConnector.next();
			}
			
			//Close the connector:
			databaseConnector.close();
			
		} catch (Exception e) {
			debugOut("Exception in getRecords(): " + e);
		}
		
		return profile;
	}
	
	/**
	*	Gets a particular CcBatchProfile record from the database using the profileID passed in.
	*/
	public CcBatchProfile getBatchProfileRecord(int profileIDToGet){
		debugOut("in getBatchProfileRecord()");
		
		// The CcBatchProfile to return:
		CcBatchProfile ccBatchProfile = null;
		
		try {
			// Get a database connector from the server connector:
			DatabaseConnector databaseConnector = getDatabaseConnector();
			
			// Get a blank SQL query generator:
			SqlQueryGenerator sqlQueryGenerator = getQueryGenerator();
			
			// Tell the query generator that we want data from the CCMEDIABATCHPROFILES table:
			sqlQueryGenerator.addTable("CCMEDIABATCHPROFILES", null, "*");
			
			// Only get the profile that matches the given ID:
			sqlQueryGenerator.appendToWhere("ProfileID = " + profileIDToGet);
			
			// Tell the database connector about the query:
			databaseConnector.setQuery(sqlQueryGenerator.getQuery());
			
			debugOut(
				"Profile query: \n" + databaseConnector.getQuery(),
				3
			);
			
			// Run the select statement:
			databaseConnector.runQuery();
			
			// If the profile was found, then continue:
			if (databaseConnector.more()) {
				// Create the new profile object with the results:
				ccBatchProfile = new CcBatchProfile(
					(CollectionServer) serverConnector.getAdministeredServer(),
					databaseConnector.getIntegerFieldByName("ProfileID"),       		// int profileID
					databaseConnector.getFieldByName("ProfileName"), 					// String profileName
					databaseConnector.getFieldByName("URLPrefix"),						// String urlPrefix
					databaseConnector.getFieldByName("SidURLPrefix"),					// String sidUrlPrefix
					(databaseConnector.getIntegerFieldByName("PreserveFilenames") == 1),
						// boolean preserveFilenames
					(databaseConnector.getIntegerFieldByName("PreserveDirStructure") == 1),
						// boolean preserveDirStructure
					new Vector(0)   // An empty resolutions Vector
				);
				
				// Resolutions are not read in this method.
			}
			
			//Close the connector:
			databaseConnector.close();
		} catch (Exception e) {
			debugOut("Exception in getBatchProfileRecord(): " + InsightUtilities.getStackTrace(e));
		}
		
		return ccBatchProfile;
	}
	
	/**
	*	Returns the query that selects the existing profile IDs as candidate indexes.
	*/
	public String getNextValidIDQuery(){
		// Gives every existing ProfileID under the candidate index name, in ascending order, so
		// the caller can pick the next free ID from it.
		return "SELECT ProfileID AS " + AdministeredServerConnector.CANDIDATE_INDEX_NAME +
			" FROM CCMEDIABATCHPROFILES ORDER BY ProfileID";
	}
	
	/**
	*	Does nothing for batch profiles.
	*/
	public void updateMaxIDValue(long maxIDNumber) {
	}
	
}
