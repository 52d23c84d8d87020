package com.talrabex.insight.server;
import com.talrabex.insight.server.backend.InsightBackendConnector;
import com.talrabex.insight.server.backend.TrinityConnector;
import com.talrabex.insight.server.inscribe.Entity;
import com.talrabex.insight.server.inscribe.MedeSmartClient;
import com.talrabex.insight.server.inscribe.MedeTermProcessor;
import com.talrabex.insight.server.mediacreation.IMediaBatch;
import com.talrabex.insight.server.mediacreation.ImportMediaResult;
import com.talrabex.insight.server.usergroup.CollectionUserGroupKey;
import com.talrabex.insight.server.usergroup.UserGroup;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Services one InsightRequest. Each handler reads its parameters from request and writes its reply
 * to oos in a fixed order that the client reads back. Exceptions are only logged, so a failing
 * handler leaves the reply missing or only partly written.
 */
public class InsightSmartServicer implements Runnable, InsightServicerCommands
{
	/** server that owns this servicer. */
	protected InsightSmartServer serverParent;

	/** object output stream to write responses to. */
	protected ObjectOutputStream oos;

	/** request being serviced. */
	protected InsightRequest request;

	protected void canCreatePersonalCollections()
	{
		debugOut("in canEditPersonalCollections().");
		try
		{
			//set up variables
			boolean canCreate = false;
			String sessionGroupName = request.getStringParam("SESSION_GROUP_NAME");
			String sessionGroupCodeKey = request.getStringParam("SESSION_GROUP_CODE_KEY");
			String userName = request.getStringParam("INSIGHT_USER");

			//first check for pc manager
			if (serverParent.LICENSED_PERSONAL_COLLECTION_MANAGER)
			{
				// A backend that is not a TrinityConnector, or a missing user group, leaves
				// canCreate false.
				InsightBackendConnector bec = serverParent.getBackendConnector();
				if (bec instanceof TrinityConnector)
				{
					TrinityConnector tc = (TrinityConnector)bec;
					UserGroup ug = serverParent.getUserGroup(sessionGroupName, sessionGroupCodeKey);

					//check to see if UserGroup can create PCs
					if (ug != null)
					{
						canCreate = tc.canCreatePersonalCollections(ug);
					}
				}
			}

			//then check for PC manager with named user
			if (serverParent.LICENSED_NAMED_USER_MODE && canCreate)
			{
				canCreate = serverParent.getInsightLicenseManager().getLicenseNamedUserList().isLicensedPCNamedUser(userName);
			}

			//return write boolean
			oos.writeBoolean(canCreate);
			oos.flush();

		}
		catch (Exception e)
		{
			debugOut("Exception in getPersonalCollections():\n" + InsightUtilities.getStackTrace(e));
		}
	}

	protected void getPersonalCollections()
	{
		debugOut("in getPersonalCollections().");
		try
		{
			//set up variables
			InsightUser insightUser = (InsightUser)request.getObjectParam("INSIGHT_USER");
			String sessionGroupName = request.getStringParam("SESSION_GROUP_NAME");
			String sessionGroupCodeKey = request.getStringParam("SESSION_GROUP_CODE_KEY");
			List personalCollections = null;

			if (serverParent.PERSONAL_COLLECTIONS_ENABLED)
			{
				InsightBackendConnector bec = serverParent.getBackendConnector();

				if (bec instanceof TrinityConnector)
				{
					TrinityConnector tc = (TrinityConnector)bec;
					int groupID = -1;
					// A missing user group leaves groupID at -1, which is passed to the backend as
					// is.
					UserGroup ug = serverParent.getUserGroup(sessionGroupName, sessionGroupCodeKey);
					if (ug != null)
						groupID = ug.getGroupID();

					personalCollections = tc.getPersonalCollections(serverParent.getInsightLicenseManager().getLicenseNamedUserList(),
																	insightUser, groupID);
				}
			}

			// Null is written when personal collections are disabled or the backend is not a
			// TrinityConnector.
			oos.writeObject(personalCollections);
			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("Exception in getPersonalCollections():\n" + InsightUtilities.getStackTrace(e));
		}
	}

	protected void publishMediaFiles(boolean newPublish)
	{
		debugOut(" in publishMediaFiles()");

		ConnectionKeeper cKeep = null;

		try
		{
			//boolean result (default false)
			boolean result = false;

			//get parms from request
			List mediaIDs = (List)request.getObjectParam("MEDIA_IDS");
			String groupName = request.getStringParam("GROUP_NAME");
			String vcid = request.getStringParam("VCID");
			final Integer uniqueCollectionID = getRequestUniqueCollectionID();
			boolean returnAfter = request.getBooleanParam("WAIT_FOR_SERVER");
			//Notify the client right away that the server is working:
			if(returnAfter == true)
			{
				cKeep = new ConnectionKeeper(oos);
				cKeep.start();
			}

			//get Backendconnector
			TrinityConnector tc = (TrinityConnector)getBackendConnector();

			//try and get group/virtual id; -4 and -3 are error codes
			int groupID = tc.getGroupID(uniqueCollectionID, groupName, vcid);
			if ((groupID != -4) &&
				(groupID != -3))
			{
				final List updateIDs = tc.publishMediaFiles(uniqueCollectionID, groupID, mediaIDs, newPublish);

				// A null list means the publish failed. An empty list still counts as success but
				// skips the cache clear and refresh.
				if (updateIDs != null)
				{
					result = true;
					if (updateIDs.size() > 0)
					{
						//Clear the entity caches:
						serverParent.clearEntityCaches();
						
						// The thumbnail refresh runs on its own thread so the reply is not held
						// up. The entity caches are cleared first, on this thread.
						Runnable refreshTask = new Runnable(){
							public void run(){
								serverParent.updateServerThumbnailCaches(uniqueCollectionID, updateIDs);
							}
						};
						new Thread(refreshTask).start();
					}
				}
			}
				
			// ConnectionKeeper writes to the same stream, so its success signal must go out before
			// the boolean result.
			if(cKeep != null)
				cKeep.sendSuccess();
				
			oos.writeBoolean(result);
			oos.flush();
		}
		catch (Exception e)
		{
			if(cKeep != null)
				cKeep.sendFailure();
			debugOut("Exception in publishMediaFiles():\n" + InsightUtilities.getStackTrace(e));
		}
	}//end publishMediaFiles()

	protected void importMediaFiles()
	{
		debugOut("in savePersonalCollectionMediaFiles().");
		try
		{
			//set up variables
			List mediaFiles = (List)request.getObjectParam("MEDIA_FILE_LIST");
			String vcid = request.getStringParam("VCID");
			String initialGroupOpen = request.getStringParam("INITIAL_GROUP_OPEN");
			final Integer uniqueCollectionID = getRequestUniqueCollectionID();
			Entity entity = (Entity)request.getObjectParam("ENTITY");
			int itemNumber = request.getIntegerParam("LPS_ID");

			long result = -1;
			boolean isOldInsight = false;
			ImportMediaResult importMediaResult = null;
			
			InsightBackendConnector bec = serverParent.getBackendConnector();
			// With a backend that is not a TrinityConnector, old clients get -1 and newer ones a
			// null ImportMediaResult.
			if (bec instanceof TrinityConnector)
			{
				TrinityConnector tc = (TrinityConnector)bec;
				
				// see if  this is an old Insight client
				isOldInsight = InsightVersion.compareVersions(request.getVersion(),
															  new InsightVersion(5, 10, 12),
															  8);
				
				//first get the total media count, and see if it's over the limit
				int mediaCount = tc.getCollectionMediaCount();
				// A soft limit of zero or less turns this check off. At or over the limit no
				// import happens: newer clients get an ImportMediaResult with flag 3, and old
				// clients get the default -1.
				if (serverParent.MAX_COLLECTION_MEDIA_COUNT_SOFT > 0 &&
					mediaCount >= serverParent.MAX_COLLECTION_MEDIA_COUNT_SOFT)
				{
					//if so, create a result object with error flag set
					if (!isOldInsight) // if old Insight, just bail
					{
						importMediaResult = new ImportMediaResult(3);
					}
				}
				else
				{
					// otherwise, we're gonna do the import.
					
					// see if we need to issue a warning about the media count
					boolean shouldIssueWarning = serverParent.shouldWarnAboutMediaCount(mediaCount);
					
					// With personal collections disabled and an entity given, neither save runs.
					// Result stays -1, yet newer clients still get flags 0 or 2.
					if (serverParent.PERSONAL_COLLECTIONS_ENABLED && entity != null)
					{
						result = tc.savePersonalCollectionMediaFiles(uniqueCollectionID, mediaFiles, vcid,
																	initialGroupOpen, entity, itemNumber);
					}
					else if (entity == null)
					{
						result = tc.importMediaFiles(uniqueCollectionID, mediaFiles, itemNumber);
					}

					if (!isOldInsight)
					{
						// 0 = ok, 2 = ok with media count warning
						int flags = 0;
						if (shouldIssueWarning)
						{
							flags = 2;
						}
						importMediaResult = new ImportMediaResult(result, flags);
					}
				}
			}

			if (isOldInsight)
			{
				oos.writeLong(result);
			}
			else
			{
				oos.writeObject(importMediaResult);
			}
			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("Exception in savePersonalCollectionMediaFiles():\n" + InsightUtilities.getStackTrace(e));
		}
	}//end importMediaFiles()

	protected void saveObjectDataRecord()
	{
		debugOut("in saveObjectDataRecord().");
		try
		{
			//get parms
			final Integer uniqueCollectionID = getRequestUniqueCollectionID();
			ObjectDataRecord objectDataRecord = (ObjectDataRecord)request.getObjectParam("OBJECT_DATA_RECORD");

			//boolean to tell if the save was successful:
			boolean result = false;
			// Taken before the save, so a failed save still returns the record's original ID. The
			// reply is always a boolean followed by a long.
			long objectID = objectDataRecord.getObjectID(); //if the record was not saved, set objectID back to what it was

			if (serverParent.PERSONAL_COLLECTIONS_ENABLED)
			{
				InsightBackendConnector bec = serverParent.getBackendConnector();
				if (bec instanceof TrinityConnector)
				{
					TrinityConnector tc = (TrinityConnector)bec;
					result = tc.saveObjectDataRecord(uniqueCollectionID, objectDataRecord, serverParent.getFSM(uniqueCollectionID));
					if (result) // the object ID was set correctly, get it.
						objectID = objectDataRecord.getObjectID();
				}
			}

			//write results
			oos.writeBoolean(result);
			oos.writeLong(objectID);
			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("Exception in saveObjectDataRecord():\n" + InsightUtilities.getStackTrace(e));
		}
	}//end saveObjectDataRecord()

	protected void saveCollectionUserGroupKey()
	{
		debugOut("in saveCollectionUserGroupKey().");
		try
		{
			//recieve parms
			CollectionUserGroupKey collectionUserGroupKey = (CollectionUserGroupKey)request.getObjectParam("COLLECTION_USER_GROUP_KEY");

			TrinityConnector tc = (TrinityConnector)serverParent.getBackendConnector();
			int statusCode = tc.saveCollectionUserGroupKey(collectionUserGroupKey);

			//send back result
			if(statusCode == 0)
			{
				oos.writeObject(collectionUserGroupKey);
			}
			else
			{
				// On failure the client gets a null followed by the int status code. On success
				// only the key object is written, with no status code after it.
				oos.writeObject(null);
				oos.writeInt(statusCode);
			}
			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("Exception in saveCollectionUserGroupKey():\n" + InsightUtilities.getStackTrace(e));
		}
	}//end saveCollectionUserGroupKey()

	protected void getCollectionProfileKeyList()
	{
		debugOut("in getCollectionProfileKeyList().");
		try
		{
			int userCollection = request.getIntegerParam("USER_COLLECTION");

			TrinityConnector tc = (TrinityConnector)serverParent.getBackendConnector();
			List profileKeyList = tc.getCollectionProfileKeyList(userCollection);
			oos.writeObject(profileKeyList);
			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("Exception in getCollectionProfileKeyList():\n" + InsightUtilities.getStackTrace(e));
		}
	}

	protected void getCollectionUserGroupKeyList()
	{
		debugOut("in getCollectionProfileKeyList().");
		try
		{
			//get collection and user group ID's
			//first the unique collection ID
			final Integer uniqueCollectionID = getRequestUniqueCollectionID();
			int userCollection = request.getIntegerParam("USER_COLLECTION");
			TrinityConnector tc = (TrinityConnector)serverParent.getBackendConnector();
			List userGroupKeyList = tc.getCollectionUserGroupKeyList(uniqueCollectionID, userCollection);
			oos.writeObject(userGroupKeyList);
			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("Exception in getCollectionUserGroupKeyList():\n" + InsightUtilities.getStackTrace(e));
		}
	}

	protected void deleteCollection()
	{
		debugOut("in deleteCollection().");
		//get the connection keeper first:
		ConnectionKeeper conKeep = null;
		// Whether a ConnectionKeeper is used depends only on the client version. It is decided
		// before the try so the catch block can test it.
		boolean deleteCollKeep = InsightVersion.compareVersions(request.getVersion(), new InsightVersion(5, 10, 15), 7);
		try
		{
			final Integer uniqueCollectionID = getRequestUniqueCollectionID();
			CollectionKey key = request.getCollectionKeyParam();
			//boolean to tell whether or not delete was successful
			boolean result = false;
			if(deleteCollKeep)
			{
				conKeep = new ConnectionKeeper(oos);
				conKeep.start();
			}
			InsightBackendConnector bec = serverParent.getBackendConnector();
			if (bec instanceof TrinityConnector)
			{
				TrinityConnector tc = (TrinityConnector)bec;

				//if this is VC request delete VC based on info in key
				if (key != null && !key.getVCID().equals("NA"))
				{
					result = tc.deleteVirtualCollection(uniqueCollectionID, key);
				}
				else //otherwise delete real collection
				{
					result = tc.deleteCollection(uniqueCollectionID);
					TrinityCollectionInfo tci = (TrinityCollectionInfo)request.getObjectParam("COLLECTION_INFO");

					// Media are removed only after the collection delete succeeded and the request
					// carried collection info. If no MedeSmartClient can be made, the media step
					// is skipped and result is unchanged.
					if(result && tci != null)
					{
						//make a medeclient to delete its media
						MedeSmartClient medeclient = getMedeSmartClient(tci);
						try
						{
							if(medeclient != null)
								medeclient.deleteCollectionMedia(tci);
						}
						finally
						{
							// Runs whether or not deleteCollectionMedia threw; connections are
							// closed only while still good.
							if(medeclient != null && medeclient.isConnectionGood(tci))
								medeclient.closeConnections();
						}
					}
				}

			}
			if(deleteCollKeep)
				conKeep.sendSuccess();
			//write back result
			oos.writeBoolean(result);
			oos.flush();
		}
		catch (Exception e)
		{
			if(deleteCollKeep && conKeep != null)
				conKeep.sendFailure();
			debugOut("Exception in deletePersonalCollection():\n" + InsightUtilities.getStackTrace(e));
		}
	}//end deleteCollection()

	public MedeSmartClient getMedeSmartClient(TrinityCollectionInfo tci)
	{
		MedeSmartClient medeclient = new MedeSmartClient(tci);
		// Returns null unless the connections came up good, so callers must check for null.
		if(medeclient != null && medeclient.areConnectionsGood())
			return medeclient;
		else
			return null;
	}

	protected void getMediaSecurityServletBaseUrl()
	{
		debugOut("in getMediaSecurityServletBaseUrl().");
		try
		{
			Object obj = null;

			//get servlet baseURL
			String mssBaseUrl = serverParent.getMediaSecurityServletBaseUrl();

			//write url back
			oos.writeObject(mssBaseUrl);
			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("Exception in getMediaSecurityServletBaseUrl():\n" + InsightUtilities.getStackTrace(e));
		}
	}//end getMediaSecurityServletBaseUrl()

	protected void authenticateStudioUser()
	{
		debugOut("in authenticateStudioUser");
		try{
			//get the username from the request
			String userName = request.getStringParam("USER_NAME");

			//ask the backend connector if the user should be allowed to connect to this server.
			boolean result = ((TrinityConnector)getBackendConnector()).authenticateStudioUser(userName);

			//write the result out.
			oos.writeBoolean(result);
			oos.flush();
		}
		catch(Exception e)
		{
			debugOut("Exception in authenticateStudioUser():\n" + InsightUtilities.getStackTrace(e));
		}
	}

	protected void getCollectionServerPrivs()
	{
		debugOut("in getCollectionServerPrivs");
		try
		{
			//Get the User from the request
			String username = request.getStringParam("USER_NAME");

			//ask the backend connector what privs to use for this user
			int privs = ((TrinityConnector)getBackendConnector()).getCollectionServerPrivs(username);

			//send back the privs
			oos.writeInt(privs);
			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("Exception in getCollectionServerPrivs():\n" + InsightUtilities.getStackTrace(e));
		}
	}

	protected void getMediaBatches()
	{
		debugOut("in getMediaBatches()");
		try
		{
			List batches = new ArrayList();

			//get unique collection ID
			final Integer uniqueCollectionID = getRequestUniqueCollectionID();


			batches = ((TrinityConnector)getBackendConnector()).getMediaBatches(uniqueCollectionID);

			oos.writeObject(batches);
			oos.flush();
		}
		catch(Exception e)
		{
			debugOut("Exception in getMediaBatches():\n" + InsightUtilities.getStackTrace(e));
		}
	}

	protected void getMediaBatchElements()
	{
		debugOut("in getMediaBatchElements()");
		try
		{
			//get the mediaBatch ID
			int mediaBatchID = request.getIntegerParam("MEDIA_BATCH_ID");

			//get the nodes
			List elements = ((TrinityConnector)getBackendConnector()).getMediaBatchElements(mediaBatchID);

			oos.writeObject(elements);
			oos.flush();
		}
		catch(Exception e)
		{
			debugOut("Exception in getMediaBatchElements():\n" + InsightUtilities.getStackTrace(e));
		}
	}

	protected void deleteMediaBatch()
	{
		debugOut("in deleteMediaBatch()");
		try{

			//get the mediaBatch ID
			int mediaBatchID = request.getIntegerParam("MEDIA_BATCH_ID");

			//get the unique collection ID
			final Integer uniqueCollectionID = getRequestUniqueCollectionID();
			//set that deleteMediaBatch fills with the IDs of modified entities
			final Set deletedEntityIDs = new HashSet();

			//call the method in trinityconnector.
			boolean result = ((TrinityConnector)getBackendConnector()).deleteMediaBatch(mediaBatchID, deletedEntityIDs);

			//then refresh the thumbnail caches.
			if(result && deletedEntityIDs.size() > 0){
				//Clear the entity caches:
				serverParent.clearEntityCaches();
				Runnable refreshTask = new Runnable(){
					public void run(){
						serverParent.updateServerThumbnailCaches(uniqueCollectionID, new ArrayList(deletedEntityIDs));
					}
				};
				new Thread(refreshTask).start();
			}

			oos.writeBoolean(result);
			oos.flush();
		}
		catch(Exception e)
		{
			debugOut("Exception in deleteMediaBatch():\n" + InsightUtilities.getStackTrace(e));
		}
	}

	protected void deleteMediaRecords()
	{
		debugOut("in deleteMediaRecords");
		ConnectionKeeper conKeep = null;
		try
		{
			Set mediaIDs = (Set)request.getObjectParam("MEDIA_IDS");

			final Integer uniqueCollectionID = getRequestUniqueCollectionID();
			
			// Unlike the other handlers, this one always starts a ConnectionKeeper, whatever
			// WAIT_FOR_SERVER says. The keeper's success or failure signal is the only reply
			// written.
			conKeep = new ConnectionKeeper(oos);
			conKeep.start();
			
			// The entity IDs mapped to these media are read before the media records are deleted.
			// The cache refresh below works from this set, so the lookup must stay ahead of
			// deleteMediaRecords.
			final Set modifiedEntityIDs = ((TrinityConnector)getBackendConnector()).getLongIDSet(null,
																							   "IRENTITYMEDIAMAP",
																							   "EntityID",
																							   "MediaID",
																							   mediaIDs);
			
			((TrinityConnector)getBackendConnector()).deleteMediaRecords(mediaIDs);
			
			if (modifiedEntityIDs != null && modifiedEntityIDs.size() > 0)
			{
				//Clear the entity caches:
				serverParent.clearEntityCaches();
				
				Runnable refreshTask = new Runnable(){
					public void run(){
						serverParent.updateServerThumbnailCaches(uniqueCollectionID, new ArrayList(modifiedEntityIDs));
					}
				};
				new Thread(refreshTask).start();
			}
			
			conKeep.sendSuccess();
			oos.flush();
		}
		catch(Exception e)
		{
			debugOut("exception in deleteMediaRecords");
			if(conKeep != null)
				conKeep.sendFailure();
		}
	}

	protected void saveMediaBatch()
	{
		debugOut("in saveMediaBatch()");

		//get the connection keeper first:
		ConnectionKeeper conKeep = null;

		try
		{
			//recieve parms
			final IMediaBatch batch = (IMediaBatch)request.getObjectParam("MEDIA_BATCH");

			boolean shouldWait = request.getBooleanParam("WAIT_FOR_SERVER");
			//Notify the client right away that the server is working:
			if(shouldWait)
			{
				conKeep = new ConnectionKeeper(oos);
				conKeep.start();
			}

			//save the batch; returns the IDs of the changed entities, or null on failure
			final List changedEntities = ((TrinityConnector)getBackendConnector()).saveMediaBatch(batch);

			// A null list signals failure, and the client gets a null instead of the batch. The
			// keeper is sent success in both cases; its failure signal is only for exceptions.
			if (changedEntities != null)
			{
				if (changedEntities.size() > 0)
				{
					//Clear the entity caches:
					serverParent.clearEntityCaches();

					Runnable refreshTask = new Runnable(){
						public void run(){
							// The refresh uses the batch's own unique collection ID, not the one
							// in the request.
							serverParent.updateServerThumbnailCaches(batch.getUniqueCollectionID(), changedEntities);
						}
					};
					new Thread(refreshTask).start();
				}

				//tell the client the server is done:
				if(shouldWait)
					conKeep.sendSuccess();

				oos.writeObject(batch);
			}
			else // otherwise something went wrong, send a null back.
			{
				//tell the client the server is done:
				if(shouldWait)
					conKeep.sendSuccess();
				oos.writeObject(null);
			}
			oos.flush();
		}
		catch (Exception e)
		{
			if(conKeep != null)
				conKeep.sendFailure();
			debugOut("Exception in saveMediaBatch():\n" + InsightUtilities.getStackTrace(e));
		}
	}//end saveMediaBatch()
	
	// gets the unique collection ID of the request. If the request has none, it is looked up from the
	// session group name and code key in the user group table; if no such user group exists,
	// this method returns null.
	Integer getRequestUniqueCollectionID () {
		return getRequestUniqueCollectionID(true);
	}
	
	/**
	 * A UNIQUE_COLLECTION_ID of 0 means none was given. With convertValue false that yields null
	 * with no user group lookup. Any nonzero value is returned unchanged, so 17 gives 17.
	 */
	protected Integer getRequestUniqueCollectionID(boolean convertValue)
	{
		Integer uniqueCollectionID = new Integer(request.getIntegerParam("UNIQUE_COLLECTION_ID"));
		if(uniqueCollectionID.intValue() == 0 )
		{
			if(!convertValue)
				return null;
			
			String sgn = request.getStringParam("SESSION_GROUP_NAME");
			String sgck = request.getStringParam("SESSION_GROUP_CODE_KEY");
			UserGroup usergroup = serverParent.getUserGroup(sgn, sgck);
			if(usergroup == null)
			{
				debugOut("No UserGroup for '" + sgn + "', code key '" + sgck + "'.'");
				return null;
			}
			return usergroup.getUniqueCollectionID();
		}
		else
		{
			return uniqueCollectionID;
		}
	}
	
	
	
	protected void startTermProcessing()
	{
		debugOut("in startTermProcessing().");
		// Nothing is written back to the client for this request.
		MedeTermProcessor.startTermProcessing();
	}
	
	protected void getMediaURL()
	{
		debugOut("in getMediaURL().");
		try
		{
			int profileID = request.getIntegerParam("PROFILE_ID");
			int userCollection = request.getIntegerParam("USER_COLLECTION");
			long mediaID = request.getLongParam("MEDIA_ID");
			int resolution = request.getIntegerParam("RESOLUTION");
			String institutionID = request.getStringParam("INSTITUTION_ID", "UNAVAILABLE");
			String vcid = request.getStringParam("VCID", "UNAVAILABLE");

			//leave out the profile and user collection if asked to
			if (request.getBooleanParam("EXCLUDE_SPS"))
			{
				profileID = -1;
				userCollection = -1;
			}

			Object[] urlInfo = getBackendConnector().getMediaURL(mediaID, profileID, userCollection, resolution);
			// A null answer becomes three null slots, so the three writeObject calls below always
			// run and the client always reads exactly three objects.
			if(urlInfo == null)
				urlInfo = new Object[3];

			int resolutionSize = -1;
			// Slot 2 holds the resolution size. It stays -1 when absent or not an Integer, and
			// that -1 is what addExtendedURLParams receives.
			if(urlInfo != null && urlInfo[2] != null)
			{
				try
				{
					resolutionSize = ((Integer)urlInfo[2]).intValue();
				}
				catch(Exception ae){}
			}

			if(urlInfo[0] != null)
				urlInfo[0] = InsightSmartServer.addExtendedURLParams(request, resolutionSize, (String)urlInfo[0],
																	 profileID, userCollection, institutionID, vcid);

			debugOut("Source URL: " + urlInfo[0]);
			debugOut("Source File Name: " + urlInfo[1]);
			debugOut("Resolution Size: " + urlInfo[2]);

			oos.writeObject(urlInfo[0]);
			oos.writeObject(urlInfo[1]);
			oos.writeObject(urlInfo[2]);
			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("exception in getURLsWithType(): " + e);
		}
	}//end getMediaURL()

}//end InsightSmartServicer
