package com.talrabex.insight.admin.collserver.profile;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.DatabaseRecordHandler;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.admin.collserver.inscribe.CcMedeProfile;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.Vector;

/**
 * <b>Title:</b>        CollectionServerProfileRecordHandler<br>
 * <b>Description:</b>  A DatabaseRecordHandler for Profiles which operates on the provided
 *                      CollectionServerConnector.<br>
 */
public class CollectionServerProfileRecordHandler extends DatabaseRecordHandler
{
	//*****************************
	//* Member Variables
	//*****************************

	/**
	 * Boolean to indicate whether this collection server supports mpd columns
	 * <code>true</code> if the collection server supports mpd columns
	 * <code>false</code> if the collection server does not support mpd columns
	 */
	private boolean supportsMpd = true;
	
	/**
	 * Boolean to indicate whether this collection server handles MEDE machine parameters
	 * <code>true</code> if the collection server supports mede columns
	 * <code>false</code> if the collection server does not support mede columns
	 */
	private boolean supportsMede = true;


	//**********************
	//* Constructors
	//**********************

	/**
	 * <B>Description:</B> Constructor which sets the AdministeredServerConnector to be used and
	 * sets the component code for debugging purposes.
	 *
	 * @param serverConnector - the CollectionServerConnector to be used.
	 */
	public CollectionServerProfileRecordHandler(AdministeredServerConnector serverConnector)
	{
		super(serverConnector);
		COMPONENT_CODE = "CollectionServerProfileRecordHandler";
	}
	

	//**********************
	//* Public Methods
	//**********************
	
	/**
	 * <B>Description:</B> Adds the given DatabaseRecord to the database. Must be able to handle
	 * multiple calls to this method with DatabaseRecords that have never been made persistent
	 * (i.e. only added to the database when asked to `make persistent`). Always call close() on the
	 * DatabaseConnector held in the AdministeredServerConnector when finished.
	 *
	 * @param insertMe The DatabaseRecord to be added to the database.
	 */
	public void doInsert(DatabaseRecord insertMe)
	{
		// Both flags are reset from the getters before each insert, so columns dropped by an
		// earlier read are put back here.
		supportsMede = getSupportsMede();
		supportsMpd = getSupportsMpd();
		try
		{
			CollectionServerProfile profile = (CollectionServerProfile)insertMe;
			DatabaseConnector databaseConnector = getDatabaseConnector();

			StringBuffer insertProfileQuery = new StringBuffer();

			insertProfileQuery.append("INSERT INTO IRPROFILE ");
			insertProfileQuery.append("( ProfileID, CollectionID, SPSNum, ExportPriv, ExportPresentationPriv, EditPriv, ");
			insertProfileQuery.append(" EditVocabPriv, MaxViewableSize, HTMLExport, SaveGroups, DeleteGroups, ");
			insertProfileQuery.append(" EditLinkPriv, EditMVIPriv");
			// The column list and the VALUES list must add the MPD and MEDE columns under the same
			// flags and in the same order, or the values shift columns.
			if (supportsMpd)
			{
				insertProfileQuery.append(", EditMpdPriv");
			}
			if (supportsMede)
			{
				insertProfileQuery.append(", ApprovalLevel, MEDEPermissions");
			}
			insertProfileQuery.append(", DisplayName ");
			// EditPersonalCollections is always written, whatever the flags say.
			insertProfileQuery.append(", EditPersonalCollections)");
			insertProfileQuery.append("VALUES ( " + profile.getProfileId() + ", ");
			insertProfileQuery.append(profile.getCollectionId() + ", ");
			insertProfileQuery.append(profile.getSpsNum() + ", ");
			insertProfileQuery.append(profile.getExportPriv() + ", ");
			insertProfileQuery.append(profile.getExportPresentationPriv() + ", ");
			insertProfileQuery.append(convertToInt(profile.getEditPriv()) + ", ");
			insertProfileQuery.append(convertToInt(profile.getEditVocabPriv()) + ", ");
			insertProfileQuery.append(profile.getEditMaxViewableSize() + ", ");
			insertProfileQuery.append(convertToInt(profile.getHtmlExport()) + ", ");
			insertProfileQuery.append(convertToInt(profile.getSaveGroups()) + ", ");
			insertProfileQuery.append(convertToInt(profile.getDeleteGroups()) + ", ");
			insertProfileQuery.append(convertToInt(profile.getEditLinkPriv()) + ", ");
			insertProfileQuery.append(convertToInt(profile.getEditMviPriv()));
			if (supportsMpd)
			{
				insertProfileQuery.append(", " + convertToInt(profile.getEditMpdPriv()));
			}
			if (supportsMede)
			{
				insertProfileQuery.append(", " + profile.getApprovalLevel());
				insertProfileQuery.append(", " + profile.getMedePermissions());
			}
			// The display name goes through prepForInsertQuery while all other values are numbers
			// added directly.
			insertProfileQuery.append(", " + prepForInsertQuery(profile.getDisplayName()));
			insertProfileQuery.append(", " + convertToInt(profile.editPersonalCollections) + ");");

			databaseConnector.setQuery(insertProfileQuery.toString());

			debugOut("insertProfileQuery query: \n" + databaseConnector.getQuery(), 3);
			databaseConnector.runUpdateQuery();
			// close() is skipped if the update throws; the error is only logged and the insert
			// fails without telling the caller.
			databaseConnector.close();
		}
		catch (Exception e)
		{
			debugOut("Exception in doInsert(): " + e);
		}
	}
	
	
	/**
	 * <B>Description:</B> Removes the given DatabaseRecord from the database. Must be able to
	 * handle multiple calls to this method with DatabaseRecords that have never been made
	 * persistent (i.e. only added to the database when asked to `make persistent`). Always call
	 * close() on the DatabaseConnector held in the AdministeredServerConnector when finished.
	 *
	 * @param deleteMe The DatabaseRecord to be removed from the database.
	 */
	public void doDelete(DatabaseRecord deleteMe)
	{
		CollectionServerProfile profile = (CollectionServerProfile)deleteMe;

		try
		{
			DatabaseConnector databaseConnector = getDatabaseConnector();
			StringBuffer deleteProfileQuery = new StringBuffer();

			deleteProfileQuery.append("DELETE FROM IRPROFILE ");
			// A profile is matched by both ProfileID and CollectionID, so the same ID under
			// another collection is left alone.
			deleteProfileQuery.append("WHERE (ProfileID = " + profile.getProfileId() + " AND ");
			deleteProfileQuery.append("CollectionID = " + profile.getCollectionId() + ");");

			databaseConnector.setQuery(deleteProfileQuery.toString());

			debugOut("deleteProfileQuery query: \n" + databaseConnector.getQuery(), 3);
			databaseConnector.runUpdateQuery();
			// As with insert, close() is not reached when the update throws.
			databaseConnector.close();
		}
		catch (Exception e)
		{
			debugOut("Exception in doDelete(): " + e);
		}
	}
	
	
	/**
	 * Calls getRecords(-1), for backward compatability.
	 *
	 * @return A list of all profiles.
	 */
	public Vector getRecords()
	{
		return getRecords(-1);
	}
	
	
	/**
	 *	Calls getRecords(int, boolean) to get Profiles for the collection.
	 *
	 *	@param forCollection a int which represents the collection ID to fetch profiles for. A
	 *                       value of -1 indicates that all profiles should be returned.
	 *
	 *	@return A list of the profiles for the collection.
	 */
	public Vector getRecords(int forCollection)
	{
		return getRecords(forCollection, false);
	}
	
	
	/**
	 *	Returns a list of the profiles for the collection.
	 *
	 *	@param forCollection a int which represents the collection ID to fetch profiles for. A
	 *                       value of -1 indicates that all profiles should be returned.
	 *  @param ccMede        a boolean representing the type of Profile to return.
	 *                       <code>false</code> if a profile
	 *                       <code>true</code> if a ccMede profile
	 *
	 *	@return A list of the profiles for the collection.
	 */
	public Vector getRecords(int forCollection, boolean ccMede)
	{
		debugOut("in getRecords()");
		Vector list = new Vector();
		int collectionId = forCollection;
		
		// These results are dropped, so the flags keep whatever earlier reads set; a missing
		// column below turns a flag off for the rest of this handler's life.
		getSupportsMpd();
		getSupportsMede();
		
		try
		{
			DatabaseConnector databaseConnector = getDatabaseConnector();
			SqlQueryGenerator queryGenerator = getQueryGenerator();
			queryGenerator.addTable("IRPROFILE", null, "*");
			// -1 means no collection filter, so every profile is returned.
			if(collectionId != -1)
			{
				queryGenerator.appendToWhere("IRPROFILE.CollectionID = " + collectionId);
			}
			queryGenerator.addOrderBy("IRPROFILE", "ProfileID");
			databaseConnector.setQuery(queryGenerator.getQuery());

			debugOut("Profiles query: \n" + databaseConnector.getQuery(), 3);
			databaseConnector.runQuery();
			
			
			// The outer check only guards the loop; with no rows an empty Vector is returned.
			if(databaseConnector.more())
			{
				while(databaseConnector.more())
				{
					boolean editMpdPrivValue = false;
					try
					{
						// A missing EditMpdPriv column makes the read throw; this is used as the
						// sign that the server has no MPD support.
						editMpdPrivValue =
							databaseConnector.getIntegerFieldByName("EditMpdPriv") == 1 ? true : false;
					}
					catch (Exception e)
					{
						// This column does not exist so set default and turn off supportsMpd flag
						debugOut("Caught the editMpdPrivValue exception because the column does not exist");
						supportsMpd = false;
						editMpdPrivValue = false;
					}
					
					int approvalLevelInt = 0;
					int machineParams = 0;
					
					try
					{
						// A missing MEDE column zeroes both values; if ApprovalLevel reads but
						// MEDEPermissions throws, the approval level read is dropped too.
						approvalLevelInt = databaseConnector.getIntegerFieldByName("ApprovalLevel");
						machineParams = databaseConnector.getIntegerFieldByName("MEDEPermissions");
					}
					catch (Exception e)
					{
						// This column does not exist so set default and turn off supportsMede flag
						debugOut("Caught the ApprovalLevel exception because the column does not exist");
						supportsMede = false;
						approvalLevelInt = 0;
						machineParams = 0;
					}
					
				 	if (!ccMede)
					{
						// Source export is always passed as 0 rather than read from the table.
						CollectionServerProfile profile =				
							new CollectionServerProfile(
																	 (CollectionServer)serverConnector.getAdministeredServer(),
								databaseConnector.getIntegerFieldByName("ProfileID"),               	                
								databaseConnector.getIntegerFieldByName("CollectionID"),
								databaseConnector.getIntegerFieldByName("SaveGroups") == 1 ? true : false,
								databaseConnector.getIntegerFieldByName("DeleteGroups") == 1 ? true : false,
								databaseConnector.getIntegerFieldByName("SpsNum"),                 
								databaseConnector.getIntegerFieldByName("ExportPriv"),
								databaseConnector.getIntegerFieldByName("ExportPresentationPriv"), 
								0,                           // sourceExport == exportPrev
								databaseConnector.getIntegerFieldByName("EditPriv") == 1 ? true : false,
								databaseConnector.getIntegerFieldByName("EditVocabPriv") == 1 ? true : false,
								databaseConnector.getIntegerFieldByName("MaxViewableSize"),
								databaseConnector.getIntegerFieldByName("HtmlExport") == 1 ? true : false,
								databaseConnector.getIntegerFieldByName("EditLinkPriv") == 1 ? true : false,
								databaseConnector.getIntegerFieldByName("EditMviPriv") == 1 ? true : false,
								editMpdPrivValue,
								supportsMpd,
								databaseConnector.getFieldByName("DisplayName"),
								supportsMede,
								approvalLevelInt,
								machineParams,
								databaseConnector.getBooleanField("EditPersonalCollections", false));
								
				 		list.addElement(profile);
					}
				  else
				  {
				  	// Built from the same columns and arguments as the plain profile; only the
				  	// class differs.
				  	CcMedeProfile profile =	 new CcMedeProfile(
				  																		 (CollectionServer)serverConnector.getAdministeredServer(),
						  databaseConnector.getIntegerFieldByName("ProfileID"),               	                
						  databaseConnector.getIntegerFieldByName("CollectionID"),
							databaseConnector.getIntegerFieldByName("SaveGroups") == 1 ? true : false,
							databaseConnector.getIntegerFieldByName("DeleteGroups") == 1 ? true : false,
							databaseConnector.getIntegerFieldByName("SpsNum"),                 
							databaseConnector.getIntegerFieldByName("ExportPriv"),
							databaseConnector.getIntegerFieldByName("ExportPresentationPriv"), 
							0,                           // sourceExport == exportPrev
							databaseConnector.getIntegerFieldByName("EditPriv") == 1 ? true : false,
							databaseConnector.getIntegerFieldByName("EditVocabPriv") == 1 ? true : false,
							databaseConnector.getIntegerFieldByName("MaxViewableSize"),
							databaseConnector.getIntegerFieldByName("HtmlExport") == 1 ? true : false,
							databaseConnector.getIntegerFieldByName("EditLinkPriv") == 1 ? true : false,
							databaseConnector.getIntegerFieldByName("EditMviPriv") == 1 ? true : false,
							editMpdPrivValue,
							supportsMpd,
							databaseConnector.getFieldByName("DisplayName"),
							supportsMede,
							approvalLevelInt,
							machineParams,
							databaseConnector.getBooleanField("EditPersonalCollections", false));
								
				 		list.addElement(profile);
				  }
					// next() must be called every row, or the loop never ends.
					databaseConnector.next();
				}
			}
			databaseConnector.close();
		}
		catch (Exception e)
		{
			debugOut("Exception in getRecords(): " + e);
		}

		return list;
	}
	

	/**
	 * <B>Description:</B>  Gets a particular record from the database, based off the index of
	 * the DatabaseRecord passed. Always call close() on the DatabaseConnector held in the
	 * AdministeredServerConnector when finished.
	 *
	 * @param cacheInfo Any DatabaseRecord with just the index filled in.
	 *
	 * @return the DatabaseRecord whose index matches the passed DatabaseRecord. If no match is
	 * found returns null.
	 */
	public DatabaseRecord getRecord(DatabaseRecord cacheInfo)
	{
		debugOut("in getRecord()");
		CollectionServerProfile profile = null;
		int profileId = ((CollectionServerProfile)cacheInfo).getProfileId(); 
		int collectionId = ((CollectionServerProfile)cacheInfo).getCollectionId();

		try
		{
			DatabaseConnector databaseConnector = getDatabaseConnector();
			SqlQueryGenerator queryGenerator = getQueryGenerator();
			queryGenerator.addTable("IRPROFILE", null, "*");
			queryGenerator.appendToWhere("IRPROFILE.ProfileID = " + profileId + " AND " +
			                             "IRPROFILE" + ".CollectionID = " + collectionId);
			databaseConnector.setQuery(queryGenerator.getQuery());

			debugOut("Profile query: \n" + databaseConnector.getQuery(), 3);
			databaseConnector.runQuery();

			// There should only be one profile, so only the first row is read
			if(databaseConnector.more())
			{
				boolean editMpdPrivValue = false;
				try
				{
					editMpdPrivValue =
						databaseConnector.getIntegerFieldByName("EditMpdPriv") == 1 ? true : false;
				}
				catch (Exception e)
				{
					// This column does not exist so set default and turn off supportsMpd flag
					debugOut("Caught the editMpdPrivValue exception in getRecord(record) because the column does not exist");
					supportsMpd = false;
					editMpdPrivValue = false;
				}
				int approvalLevelInt = 0;
				int machineParams = 0;
				
				try
				{
					approvalLevelInt = databaseConnector.getIntegerFieldByName("ApprovalLevel");
					machineParams = databaseConnector.getIntegerFieldByName("MEDEPermissions");
				}
				catch (Exception e)
				{
					// This column does not exist so set default and turn off supportsMede flag
					debugOut("Caught the ApprovalLevel exception in getRecord(record) because the column does not exist");
					supportsMede = false;
					approvalLevelInt = 0;
					machineParams = 0;
				}
			  	profile = new CollectionServerProfile(
																			 (CollectionServer)serverConnector.getAdministeredServer(),
						  databaseConnector.getIntegerFieldByName("ProfileID"),               	                
						  databaseConnector.getIntegerFieldByName("CollectionID"),
							databaseConnector.getIntegerFieldByName("SaveGroups") == 1 ? true : false,
							databaseConnector.getIntegerFieldByName("DeleteGroups") == 1 ? true : false,
							databaseConnector.getIntegerFieldByName("SpsNum"),                 
							databaseConnector.getIntegerFieldByName("ExportPriv"),
							databaseConnector.getIntegerFieldByName("ExportPresentationPriv"), 
							0,                           // sourceExport == exportPrev
							databaseConnector.getIntegerFieldByName("EditPriv") == 1 ? true : false,
							databaseConnector.getIntegerFieldByName("EditVocabPriv") == 1 ? true : false,
							databaseConnector.getIntegerFieldByName("MaxViewableSize"),
							databaseConnector.getIntegerFieldByName("HtmlExport") == 1 ? true : false,
							databaseConnector.getIntegerFieldByName("EditLinkPriv") == 1 ? true : false,
							databaseConnector.getIntegerFieldByName("EditMviPriv") == 1 ? true : false,
							editMpdPrivValue,
							supportsMpd,
							databaseConnector.getFieldByName("DisplayName"),
							supportsMede,
							approvalLevelInt,
							machineParams,
							databaseConnector.getBooleanField("EditPersonalCollections", false));
					
				databaseConnector.next();
			}
			databaseConnector.close();
		}
		catch (Exception e)
		{
			debugOut("Exception in getRecord(): " + e);
		}

		// Also null when any exception occurs, since the error is only logged.
		return profile;
	}


	/**
	 * <B>Description:</B> Returns a query to get the next valid id for this connector. Always call
	 * close() on the DatabaseConnector held in the AdministeredServerConnector when finished.
	 *
	 * @return The "get next valid id" query.
	 */
	public String getNextValidIDQuery()
	{
		StringBuffer query = new StringBuffer();

		// The IDs are aliased to the connector's candidate index name and sorted, so the connector
		// can choose the next free ID from them.
		query.append("SELECT ").append("ProfileID").append(" AS ").append(
				  AdministeredServerConnector.CANDIDATE_INDEX_NAME).append(" FROM ");
		query.append("IRPROFILE").append(" ORDER BY ").append("ProfileID");

		return query.toString();
	}


	//****************************
	//* Acessability methods
	//****************************

	/**
	 * <B>Description:</B> Allows the caller to notify this handler of the maximum identifier in
	 * its database when it notices that its current max ID variable may be out of bounds;
	 * typically due to another AdministeredServerConnector loading identifiers ahead of the
	 * current one. This variable is used to determine the next valid ID.
	 *
	 * @param maxId The maximum identifier in this connector's database, which was just detected.
	 */
	public void updateMaxIDValue(long maxId)
	{
		// Not supported for this handler.
	}
	

	/** 
	 * <B>Description:</B> Gets the value of the shared supportsMpd flag for the connector.
	 *
	 * @return a <code>boolean</code> which indicates whether the connector supports MPD.
	 */
	public boolean getSupportsMpd()
	{
		// Always true, so doInsert always writes the MPD column, even where a read has found it
		// missing.
		return true;
	}
	
	
	/** 
	 * <B>Description:</B> Gets the value of the shared supportsMede flag for the connector.
	 *
	 * @return a <code>boolean</code> which indicates whether the connector supports MEDE.
	 */
	public boolean getSupportsMede()
	{
		// Always true, so doInsert always writes the MEDE columns.
		return true;
	}
}
