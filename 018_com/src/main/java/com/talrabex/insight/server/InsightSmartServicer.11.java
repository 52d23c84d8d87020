package com.talrabex.insight.server;

import com.talrabex.insight.server.backend.InsightBackendConnector;
import com.talrabex.insight.server.backend.TrinityConnector;
import com.talrabex.insight.server.inscribe.Entity;
import com.talrabex.insight.server.inscribe.MedeSmartClient;
import com.talrabex.insight.server.inscribe.MedeTermProcessor;
import com.talrabex.insight.server.mediacreation.ImportMediaResult;
import com.talrabex.insight.server.mediacreation.MediaBatch;
import com.talrabex.insight.server.usergroup.CollectionUserGroupKey;
import com.talrabex.insight.server.usergroup.UserGroup;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InsightSmartServicer implements Runnable, InsightServicerCommands
{

	/**
	 * The service parent class.
	 */
	protected InsightSmartServer serverParent;


	/**
	 * The object output stream for this servicer.
	 */
	protected ObjectOutputStream oos;


	/**
	 * The most recent request sent in message.
	 */
	protected InsightRequest request;


	/**
	 * Processes the requred publish or unpublish of the requested list of media file records.
	 * @param publish True when the list is to be published, false when it is to be unpublished.
	 */
	protected void publishMediaFiles(boolean publish)
	{
		debugOut(" in publishMediaFiles()");

		ConnectionKeeper ck = null;

		try
		{
			boolean rc = false;
			List mediaIDList = (List) request.getObjectParam("MEDIA_IDS");
			String groupName = request.getStringParam("GROUP_NAME");
			String vcID = request.getStringParam("VCID");

			final Integer uniqueCollectionID = getRequestUniqueCollectionID();

			if (request.getBooleanParam("WAIT_FOR_SERVER"))
			{
				ck = new ConnectionKeeper(oos);
				ck.start();
			}

			TrinityConnector backend = (TrinityConnector)getBackendConnector();
			int groupID = backend.getGroupID(uniqueCollectionID, groupName, vcID);
			if ((groupID != -4) &&
			    (groupID != -3))
			{
				final List updateIDs = backend.publishMediaFiles(uniqueCollectionID, groupID, mediaIDList, publish);
				if (updateIDs != null)
				{
					rc = true;
					if (updateIDs.size() > 0)
					{
						serverParent.clearEntityCaches();

						Runnable r = new Runnable()
						{
							public void run()
							{
								serverParent.updateServerThumbnailCaches(uniqueCollectionID, updateIDs);
							}
						};
						new Thread(r).start();
					}
				}
			}

			if (ck != null)
				ck.sendSuccess();

			oos.writeBoolean(rc);
			oos.flush();

		}
		catch (Exception exc)
		{
			if (ck != null)
				ck.sendFailure();

			debugOut("Exception in publishMediaFiles():\n" + InsightUtilities.getStackTrace(exc));
		}
	}


	/**
	 * Saves a list of media files for either the public or private collectio of a single user.
	 */
	protected void importMediaFiles()
	{
		debugOut("in savePersonalCollectionMediaFiles().");
		try
		{
			List mediaFiles = (List) request.getObjectParam("MEDIA_FILE_LIST");
			String vc_id = request.getStringParam("VCID");
			String initialGroup = request.getStringParam("INITIAL_GROUP_OPEN");
			Integer uniqueCollectionID = getRequestUniqueCollectionID();
			Entity newEntity = (Entity) request.getObjectParam("ENTITY");
			int lpsId = request.getIntegerParam("LPS_ID");

			long newID = -1;
			ImportMediaResult result = null;
			boolean sendID = false;

			InsightBackendConnector ibc = serverParent.getBackendConnector();
			if (ibc instanceof TrinityConnector)
			{
				sendID = InsightVersion.compareVersions(request.getVersion(), new InsightVersion(5, 10, 12), 8);

				int currentCount = ((TrinityConnector)ibc).getCollectionMediaCount();
				boolean shouldWarn = false;
				if ((serverParent.MAX_COLLECTION_MEDIA_COUNT_SOFT > 0) && (currentCount >= serverParent.MAX_COLLECTION_MEDIA_COUNT_SOFT))
				{
					if (!sendID)
						result = new ImportMediaResult(3);
				}
				else
				{
					shouldWarn = serverParent.shouldWarnAboutMediaCount(currentCount);
					if (serverParent.PERSONAL_COLLECTIONS_ENABLED && (newEntity != null))
					{
						newID = ((TrinityConnector)ibc).savePersonalCollectionMediaFiles(
								uniqueCollectionID, mediaFiles, vc_id, initialGroup, newEntity, lpsId);
					}
					else if (newEntity == null)
					{
						newID = ((TrinityConnector)ibc).importMediaFiles(uniqueCollectionID, mediaFiles, lpsId);
					}

					if (!sendID)
						result = new ImportMediaResult(newID, shouldWarn ? 2 : 0);
				}
			}

			if (sendID)
				oos.writeLong(newID);
			else
				oos.writeObject(result);
			oos.flush();
		}
		catch (Exception exc)
		{
			debugOut("Exception in savePersonalCollectionMediaFiles():\n" + InsightUtilities.getStackTrace(exc));
		}
	}


	/**
	 * Saves/updates the specified ObjectDataRecord.
	 */
	protected void saveObjectDataRecord()
	{
		debugOut("in saveObjectDataRecord().");

		try
		{
			Integer uniqueCollectionID = getRequestUniqueCollectionID();
			ObjectDataRecord objRecord = (ObjectDataRecord) request.getObjectParam("OBJECT_DATA_RECORD");

			boolean success = false;
			long objectID = objRecord.getObjectID();

			if (serverParent.PERSONAL_COLLECTIONS_ENABLED)
			{
				InsightBackendConnector ibc = serverParent.getBackendConnector();
				if (ibc instanceof TrinityConnector)
				{
					TrinityConnector backend = (TrinityConnector)ibc;
					success = backend.saveObjectDataRecord(uniqueCollectionID, objRecord, serverParent.getFSM(uniqueCollectionID));
					if (success)
						objectID = objRecord.getObjectID();
				}
			}

			oos.writeBoolean(success);
			oos.writeLong(objectID);
			oos.flush();

		} catch (Exception exc) {
			debugOut("Exception in saveObjectDataRecord():\n" + InsightUtilities.getStackTrace(exc));
		}
	}


	/**
	 * Saves a CollectionUserGroupKey.
	 */
	protected void saveCollectionUserGroupKey()
	{
		debugOut("in saveCollectionUserGroupKey().");

		try
		{
			CollectionUserGroupKey key = (CollectionUserGroupKey)request.getObjectParam("COLLECTION_USER_GROUP_KEY");

			TrinityConnector ibc = (TrinityConnector)serverParent.getBackendConnector();
			int rc = ibc.saveCollectionUserGroupKey(key);

			if (rc == 0)
			{
				oos.writeObject(key);
			}

			else
			{
				oos.writeObject(null);
				oos.writeInt(rc);
			}

			oos.flush();
		}

		catch (Exception exc)
		{
			debugOut("Exception in saveCollectionUserGroupKey():\n" + InsightUtilities.getStackTrace(exc));
		}
	}


	/**
	 * Get a list of Profile and session key IDs.
	 */
	protected void getCollectionProfileKeyList()
	{
		debugOut("in getCollectionProfileKeyList().");

		try
		{
			int userCollection = request.getIntegerParam("USER_COLLECTION");

			TrinityConnector ibc = (TrinityConnector)serverParent.getBackendConnector();
			oos.writeObject(ibc.getCollectionProfileKeyList(userCollection));
			oos.flush();
		}

		catch (Exception exc)
		{
			debugOut("Exception in getCollectionProfileKeyList():\n" + InsightUtilities.getStackTrace(exc));
		}
	}


	/**
	 * Get a list of User Group keys.
	 */
	protected void getCollectionUserGroupKeyList()
	{
		debugOut("in getCollectionProfileKeyList().");

		try
		{
			Integer uniqueCollectionID = getRequestUniqueCollectionID();
			int userCollection = request.getIntegerParam("USER_COLLECTION");

			TrinityConnector ibc = (TrinityConnector)serverParent.getBackendConnector();
			oos.writeObject(ibc.getCollectionUserGroupKeyList(uniqueCollectionID, userCollection));
			oos.flush();
		}

		catch (Exception exc)
		{
			debugOut("Exception in getCollectionUserGroupKeyList():\n" + InsightUtilities.getStackTrace(exc));
		}
	}


	/**
	 * Kills and removes the specified user's system collection(s).
	 * If a virtual collection key is specified, only that virtual collection
	 * is deleted. Otherwise all of user's virtual and system collections are
	 * deleted.
	 */
	protected void deleteCollection()
	{
		debugOut("in deleteCollection().");

		ConnectionKeeper ck = null;
		final boolean useConnectionKeeper =
			InsightVersion.compareVersions(request.getVersion(), new InsightVersion(5, 10, 15), 7);
		try
		{
			Integer uniqueCollectionID = getRequestUniqueCollectionID();
			CollectionKey cKey = request.getCollectionKeyParam();
			boolean success = false;

			if (useConnectionKeeper)
			{
				ck = new ConnectionKeeper(oos);
				ck.start();
			}

			InsightBackendConnector ibc = serverParent.getBackendConnector();
			if (ibc instanceof TrinityConnector)
			{
				// remove the relevant collections according to the info
				// in the collectionKey param
				TrinityConnector backend = (TrinityConnector)ibc;
				if ((cKey != null) && (!cKey.getVCID().equals("NA")))
				{
					success = backend.deleteVirtualCollection(uniqueCollectionID, cKey);
				}
				else
				{
					success = backend.deleteCollection(uniqueCollectionID);

					// If there is Medē media for this collection, delete it
					TrinityCollectionInfo info = (TrinityCollectionInfo)request.getObjectParam("COLLECTION_INFO");
					if (info != null)
					{
						MedeSmartClient msc = getMedeSmartClient(info);
						if (msc != null)
						{
							try
							{
								msc.deleteCollectionMedia(info);
							}
							finally
							{
								if ((msc != null) && msc.isConnectionGood(info))
									msc.closeConnections();
							}
						}
					}
				}
			}

			if (useConnectionKeeper)
				ck.sendSuccess();
			oos.writeBoolean(success);
			oos.flush();
		}

		catch (Exception exc)
		{
			if (useConnectionKeeper && (ck != null))
				ck.sendFailure();

			debugOut("Exception in deletePersonalCollection():\n" + InsightUtilities.getStackTrace(exc));
		}
	}


	/**
	 * Gets and opens a connection to the Medē server that is connected to given InsightSmart Studio collection.
	 * Returned SmartClient is ready for use.
	 * @param serverInfo - the Trinity server info object, which is required, along with the database for
	 * the collection, to establish the connection to the collection.
	 * @return Fully initialized Smart Client, or null if any step of initialization fails.
	 */
	public MedeSmartClient getMedeSmartClient(TrinityCollectionInfo serverInfo)
	{
		MedeSmartClient toReturn = new MedeSmartClient(serverInfo);
		if (toReturn != null)
		{
			if (toReturn.areConnectionsGood())
				return toReturn;
		}

		return null;
	}

	/**
	 * Get the Media Security Servlet base URL from the InsightSmartServer.
	 */
	protected void getMediaSecurityServletBaseUrl()
	{
		debugOut("in getMediaSecurityServletBaseUrl().");
		try
		{
			String baseUrl = null;
			baseUrl = serverParent.getMediaSecurityServletBaseUrl();
			oos.writeObject(baseUrl);
			oos.flush();
		}
		catch (Exception exc)
		{
			debugOut("Exception in getMediaSecurityServletBaseUrl():\n" + InsightUtilities.getStackTrace(exc));
		}
	}


	/**
	 * Checks to see if the requested user is authorized to use Smart Collections
	 * and writes the result to the client.
	 */
	protected void authenticateStudioUser()
	{
		debugOut("in authenticateStudioUser");
		try
		{
			String userName = request.getStringParam("USER_NAME");
			boolean rc = ((TrinityConnector)getBackendConnector()).authenticateStudioUser(userName);
			oos.writeBoolean(rc);
			oos.flush();
		}

		catch (Exception exc)
		{
			debugOut("Exception in authenticateStudioUser():\n" + InsightUtilities.getStackTrace(exc));
		}
	}


	/**
	 * Gets the collection server privileges of the requested user
	 * and writes them to the client.
	 */
	protected void getCollectionServerPrivs()
	{
		debugOut("in getCollectionServerPrivs");
		try
		{
			String userName = request.getStringParam("USER_NAME");
			int rc = ((TrinityConnector)getBackendConnector()).getCollectionServerPrivs(userName);
			oos.writeInt(rc);
			oos.flush();
		}

		catch (Exception exc)
		{
			debugOut("Exception in getCollectionServerPrivs():\n" + InsightUtilities.getStackTrace(exc));
		}
	}


	/**
	 * Gets basic list of all the available media batches for the collection
	 * and writes it to the client.
	 */
	protected void getMediaBatches()
	{
		debugOut("in getMediaBatches()");
		try
		{
			List rc = new ArrayList();
			Integer uniqueCollectionID = getRequestUniqueCollectionID();

			rc = ((TrinityConnector)getBackendConnector()).getMediaBatches(uniqueCollectionID);
			oos.writeObject(rc);
			oos.flush();
		}

		catch (Exception exc)
		{
			debugOut("Exception in getMediaBatches():\n" + InsightUtilities.getStackTrace(exc));
		}
	}


	/**
	 * Gets the elements of the requested media batch.
	 */
	protected void getMediaBatchElements()
	{
		debugOut("in getMediaBatchElements()");
		try
		{
			int mediaBatchID = request.getIntegerParam("MEDIA_BATCH_ID");

			oos.writeObject(((TrinityConnector)getBackendConnector()).getMediaBatchElements(mediaBatchID));
			oos.flush();
		}

		catch (Exception exc)
		{
			debugOut("Exception in getMediaBatchElements():\n" + InsightUtilities.getStackTrace(exc));
		}
	}


	/**
	 * Deletes a media batch by id and writes whether it succeeded.
	 */
	protected void deleteMediaBatch()
	{
		debugOut("in deleteMediaBatch()");
		try
		{
			int mediaBatchID = request.getIntegerParam("MEDIA_BATCH_ID");
			final Integer uniqueCollectionID = getRequestUniqueCollectionID();
			final Set modifiedEntityIDs = new HashSet();

			boolean rc = ((TrinityConnector)getBackendConnector()).deleteMediaBatch(mediaBatchID, modifiedEntityIDs);
			if (rc && modifiedEntityIDs.size() > 0)
			{
				serverParent.clearEntityCaches();

				Runnable r = new Runnable()
				{
					public void run()
					{
						serverParent.updateServerThumbnailCaches(uniqueCollectionID, new ArrayList(modifiedEntityIDs));
					}
				};
				new Thread(r).start();
			}

			oos.writeBoolean(rc);
			oos.flush();
		}

		catch (Exception exc)
		{
			debugOut("Exception in deleteMediaBatch():\n" + InsightUtilities.getStackTrace(exc));
		}
	}


	/**
	 * Deletes media records by id.
	 */
	protected void deleteMediaRecords()
	{
		debugOut("in deleteMediaRecords");

		ConnectionKeeper ck = null;

		try
		{
			final Set mediaIDs = (Set) request.getObjectParam("MEDIA_IDS");
			final Integer uniqueCollectionID = getRequestUniqueCollectionID();

			ck = new ConnectionKeeper(oos);
			ck.start();

			TrinityConnector connector = (TrinityConnector)getBackendConnector();
			final Set unlinkedEntityIDs = connector.getLongIDSet(
				null, "IRENTITYMEDIAMAP", "EntityID", "MediaID", mediaIDs);

			((TrinityConnector)getBackendConnector()).deleteMediaRecords(mediaIDs);

			if ((unlinkedEntityIDs != null) && (unlinkedEntityIDs.size() > 0))
			{
				serverParent.clearEntityCaches();

				Runnable r = new Runnable()
				{
					public void run()
					{
						serverParent.updateServerThumbnailCaches(uniqueCollectionID, new ArrayList(unlinkedEntityIDs));
					}
				};
				new Thread(r).start();
			}

			ck.sendSuccess();
			oos.flush();
		}

		catch (Exception exc)
		{
			debugOut("exception in deleteMediaRecords");
			ck.sendFailure();
		}
	}


	/**
	 * Saves or updates a media batch and writes the MediaBatch object, or
	 * null if the batch was unable to be saved or updated.
	 */
	protected void saveMediaBatch()
	{
		debugOut("in saveMediaBatch()");

		ConnectionKeeper ck = null;

		try
		{
			final MediaBatch batch = (MediaBatch)request.getObjectParam("MEDIA_BATCH");

			if (request.getBooleanParam("WAIT_FOR_SERVER"))
			{
				ck = new ConnectionKeeper(oos);
				ck.start();
			}

			final List changedEntityIDs = ((TrinityConnector)getBackendConnector()).saveMediaBatch(batch);

			if (changedEntityIDs != null)
			{
				if (changedEntityIDs.size() > 0)
				{
					serverParent.clearEntityCaches();

					Runnable r = new Runnable()
					{
						public void run()
						{
							serverParent.updateServerThumbnailCaches(batch.getUniqueCollectionID(), changedEntityIDs);
						}
					};
					new Thread(r).start();
				}

				if (ck != null)
					ck.sendSuccess();
				oos.writeObject(batch);
				oos.flush();
			}
			else
			{
				if (ck != null)
					ck.sendSuccess();
				oos.writeObject(null);
				oos.flush();
			}

		}

		catch (Exception exc)
		{
			if (ck != null)
				ck.sendFailure();

			debugOut("Exception in saveMediaBatch():\n" + InsightUtilities.getStackTrace(exc));
		}
	}


	Integer getRequestUniqueCollectionID()
	{
		return getRequestUniqueCollectionID(true);
	}

	/**
	 * Returns the Unique Collection ID value if it is in the request, or the ID
	 * value from a UserGroup for the default session if data for it is in the request.
	 */
	protected Integer getRequestUniqueCollectionID(boolean useSessionGroupForUID)
	{
		Integer rc = new Integer(request.getIntegerParam("UNIQUE_COLLECTION_ID"));
		if (rc.intValue() == 0)
		{
			if (useSessionGroupForUID)
			{
				String groupName = request.getStringParam("SESSION_GROUP_NAME");
				String codeKey = request.getStringParam("SESSION_GROUP_CODE_KEY");

				UserGroup group = serverParent.getUserGroup(groupName, codeKey);
				if (group == null)
				{
					debugOut("No UserGroup for '" + groupName + "', code key '" + codeKey + "'.'");

					return null;
				}

				return group.getUniqueCollectionID();
			}
			else
				return null;
		}
		else
			return rc;
	}


	/**
	 * Starts processing terms if there isn't a thread
	 * currently processing them
	 */
	protected void startTermProcessing()
	{
		debugOut("in startTermProcessing().");
		MedeTermProcessor.startTermProcessing();
	}


	/**
	 * Gets url/filename/resolution info for the requested media.
	 */
	protected void getMediaURL()
	{
		debugOut("in getMediaURL().");
		try
		{
			int profileID = request.getIntegerParam("PROFILE_ID");
			int userCollection = request.getIntegerParam("USER_COLLECTION");
			long imageID = request.getLongParam("MEDIA_ID");
			int resolutionSize = request.getIntegerParam("RESOLUTION");
			String instID = request.getStringParam("INSTITUTION_ID", "UNAVAILABLE");
			String vcID = request.getStringParam("VCID", "UNAVAILABLE");
			boolean excludeSps = request.getBooleanParam("EXCLUDE_SPS");

			if (excludeSps)
			{
				profileID = -1;
				userCollection = -1;
			}

			InsightBackendConnector ig = getBackendConnector();
			Object[] urlInfo = ig.getMediaURL(imageID, profileID, userCollection, resolutionSize);

			// Pass the resolution on as a primitive value
			int res = -1;
			if (urlInfo != null && urlInfo[2] != null)
			{
				try
				{
					Integer resolutionInt = (Integer)urlInfo[2];
					res = resolutionInt.intValue();
				}
				catch (Exception e) {}
			}

			if (urlInfo[0] != null)
				urlInfo[0] = InsightSmartServer.addExtendedURLParams(request, res, (String)urlInfo[0], profileID, userCollection, instID, vcID);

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
	}

}
