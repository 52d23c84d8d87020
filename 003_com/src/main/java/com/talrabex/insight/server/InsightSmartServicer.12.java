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

public class InsightSmartServicer
	implements Runnable, InsightServicerCommands
{
	protected InsightSmartServer serverParent;

	protected ObjectOutputStream oos;
	protected InsightRequest request;

	protected void importMediaFiles()
	{
		debugOut("in savePersonalCollectionMediaFiles().");

		try {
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
	
			// Only a TrinityConnector backend imports anything. With any other backend sendID
			// stays false and result stays null, so a null object is written back.
			if(ibc instanceof TrinityConnector) {
				// Newer clients expect only the new ID; older ones expect an ImportMediaResult.
				sendID = InsightVersion.compareVersions(request.getVersion(),
								new InsightVersion(5,10,12), 8);
				
				int currentCount = ((TrinityConnector)ibc).getCollectionMediaCount();
				
				// A soft limit of zero or less turns this check off. At the limit newer clients
				// still receive newID, which is -1 here.
				if ((serverParent.MAX_COLLECTION_MEDIA_COUNT_SOFT > 0)
					&& (currentCount >= serverParent.MAX_COLLECTION_MEDIA_COUNT_SOFT))
				{
					// Don't try to import any more media, because we're at the limit.
					if(!sendID) { // only for older versions of transport
						result = new ImportMediaResult(3);
					}
				}
				else
				{
					// Otherwise, plow ahead with the save.
					boolean shouldWarn = serverParent.shouldWarnAboutMediaCount(currentCount);
	
					// With personal collections disabled and an entity supplied, neither branch
					// runs, so newID stays -1 and is reported as such.
					if(serverParent.PERSONAL_COLLECTIONS_ENABLED && (newEntity != null))
						{ newID = ((TrinityConnector)ibc).savePersonalCollectionMediaFiles(
								uniqueCollectionID, mediaFiles, vc_id, 
								initialGroup, newEntity, lpsId); }
					else if(newEntity == null)
						// import the media without creating an entity
						{ newID = ((TrinityConnector)ibc).importMediaFiles(
								uniqueCollectionID, mediaFiles, lpsId); }
	
					if(!sendID) { // only for older versions of transport
						result = new ImportMediaResult(newID,
							shouldWarn ? 2 : 0);
					}
				}			
			}
				
			// Newer clients get a single long and older ones a single object, so both sides must
			// agree on the version test above.
			if(sendID) { // newer versions of transport
				oos.writeLong(newID);
			} else { // only for older versions of transport
				oos.writeObject(result);
			}
			oos.flush();
		}
		catch(Exception exc)
		{
			// Here and in the other handlers an exception is only logged, and the client gets no
			// further reply.
			debugOut("Exception in savePersonalCollectionMediaFiles():\n"
					+ InsightUtilities.getStackTrace(exc));
		}
	}
	
	
	protected void saveObjectDataRecord()
	{
		debugOut("in saveObjectDataRecord().");

		try {
			Integer uniqueCollectionID = getRequestUniqueCollectionID();
			ObjectDataRecord objRecord = (ObjectDataRecord)request.getObjectParam("OBJECT_DATA_RECORD");
			boolean success = false;
			long objectID = objRecord.getObjectID();
			if(serverParent.PERSONAL_COLLECTIONS_ENABLED)
			{
				InsightBackendConnector ibc = serverParent.getBackendConnector();
				if(ibc instanceof TrinityConnector)
				{
					TrinityConnector backend = (TrinityConnector)ibc;
					success = backend.saveObjectDataRecord(uniqueCollectionID, 
							objRecord, serverParent.getFSM(uniqueCollectionID));
					// The ID is read again after a successful save so an ID set by the backend
					// reaches the client. Otherwise the ID the client sent is echoed.
					if(success)
						{ objectID = objRecord.getObjectID(); }
				}
			}
			// The reply is always a boolean followed by a long, even when personal collections are
			// off or the backend isn't Trinity.
			oos.writeBoolean(success);
			oos.writeLong(objectID);
			oos.flush();
		}
		catch(Exception exc)
		{
			debugOut("Exception in saveObjectDataRecord():\n"
					+ InsightUtilities.getStackTrace(exc));
		}
	}

	/**
	 * A client has given us a collectionUserGroupKey so write it to the DB
	 */
	protected void saveCollectionUserGroupKey()
	{
		debugOut("in saveCollectionUserGroupKey().");

		try
		{
			CollectionUserGroupKey key = (CollectionUserGroupKey) request.getObjectParam("COLLECTION_USER_GROUP_KEY");
			TrinityConnector ibc = (TrinityConnector)serverParent.getBackendConnector();

			int rc = ibc.saveCollectionUserGroupKey(key);
			// On success only the key is written. On failure a null is written followed by the int
			// code, so the client must read the int only after a null.
			if(rc == 0)
				oos.writeObject(key);
			else
			{
				oos.writeObject(null);
				oos.writeInt(rc);
			}
			oos.flush();
		}
		catch(Exception exc)
		{
			debugOut("Exception in saveCollectionUserGroupKey():\n"
					+ InsightUtilities.getStackTrace(exc));
		}
	}

	/**
	 * Send the list of collection profile keys for a user collection.
	 */
	protected void getCollectionProfileKeyList()
	{
		debugOut("in getCollectionProfileKeyList().");
		
		try {
			int userCollection = request.getIntegerParam("USER_COLLECTION");
			TrinityConnector ibc = (TrinityConnector)serverParent.getBackendConnector();
			
			oos.writeObject(ibc.getCollectionProfileKeyList(userCollection));
			oos.flush();
		}
		catch(Exception exc)
		{
			debugOut("Exception in getCollectionProfileKeyList():\n"
					+ InsightUtilities.getStackTrace(exc));
		}
	}
	
	/**
	 * Send a list of CollectionUserGroupKeys for a particular
	 * user collection and uniqueCollectionID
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
		catch(Exception exc)
		{
			debugOut("Exception in getCollectionUserGroupKeyList():\n"
					+ InsightUtilities.getStackTrace(exc));
		}
	}

	/**
	 * Delete a collection, or a virtual collection when the request's key names one.
	 * <br> Newer clients are kept alive with a ConnectionKeeper while the server works.
	 */
	protected void deleteCollection()
	{
		debugOut("in deleteCollection().");
		ConnectionKeeper ck=null;
		boolean useConnectionKeeper = InsightVersion.compareVersions(request.getVersion(), 
				new InsightVersion(5,10,15), 7);
	
		try {	
			Integer uniqueCollectionID = getRequestUniqueCollectionID();
			CollectionKey cKey = request.getCollectionKeyParam();
			boolean success = false;
	
			// The keeper is started before any backend work so the client keeps hearing from the
			// server during a long delete. It must be told success or failure before the final
			// boolean is written.
			if (useConnectionKeeper) {
				// acknowledge to client we're still alive
				ck = new ConnectionKeeper(oos);
				ck.start();
			}
			
			InsightBackendConnector ibc = serverParent.getBackendConnector();
			
			if(ibc instanceof TrinityConnector)
			{
				TrinityConnector backend = (TrinityConnector)ibc;
	
				// 1)  Is this a VC? If so, it takes priority...
				if ( cKey != null && !cKey.getVCID().equals("NA") )  {
					success = backend.deleteVirtualCollection(uniqueCollectionID, cKey);
				}
				else
				{
					// 2) If not a VC, delete the collection and clean up its media on the MEDE side.
					success = backend.deleteCollection(uniqueCollectionID);
	
					// The MEDE media cleanup runs whether or not the collection delete succeeded,
					// and only when the client sent collection info.
					TrinityCollectionInfo info = (TrinityCollectionInfo)request.getObjectParam("COLLECTION_INFO");
					if (info != null) {
						MedeSmartClient msc = getMedeSmartClient(info);
						try {
							if (msc != null)
								msc.deleteCollectionMedia(info);
						}
						finally {
							// Closing in finally releases the connections even when the media
							// delete throws, but only while they are still good.
							if (msc != null && msc.isConnectionGood(info))
								msc.closeConnections();
						}
					}
				}
			}
			
			if (useConnectionKeeper) ck.sendSuccess();
			oos.writeBoolean(success);
			oos.flush();
		}
		catch(Exception exc) {
			// ck is null when the exception came before the keeper started, for example while
			// reading the request.
			if (useConnectionKeeper && ck != null) ck.sendFailure();
			debugOut("Exception in deletePersonalCollection():\n"
					+ InsightUtilities.getStackTrace(exc));
		}

	}


	/**
	 * Get a MedeSmartClient for the given TrinityCollectionInfo,
	 * or null if its connections aren't good.
	 */
	public MedeSmartClient getMedeSmartClient(TrinityCollectionInfo collection) {
		MedeSmartClient toReturn = new MedeSmartClient(collection);
		if (toReturn != null && toReturn.areConnectionsGood())
			return toReturn;
		return null;
	}

	protected void getMediaSecurityServletBaseUrl()
	{
		debugOut("in getMediaSecurityServletBaseUrl().");
		try {
			String baseUrl = null;
			baseUrl = serverParent.getMediaSecurityServletBaseUrl();
			oos.writeObject(baseUrl);
			oos.flush();
		}
		catch(Exception exc) {
			debugOut("Exception in getMediaSecurityServletBaseUrl():\n"
					+ InsightUtilities.getStackTrace(exc));
		}
	}

	protected void authenticateStudioUser() 
	{ 
		debugOut("in authenticateStudioUser");
		try {
			String username = request.getStringParam("USER_NAME");
			boolean rc = ((TrinityConnector)getBackendConnector()).authenticateStudioUser(username);
			oos.writeBoolean(rc);
			oos.flush();
		}
		catch(Exception exc)
		{
			debugOut("Exception in authenticateStudioUser():\n"
					+ InsightUtilities.getStackTrace(exc));
		}
	}

	protected void getCollectionServerPrivs()
	{
		debugOut("in getCollectionServerPrivs");
		try {
			String username = request.getStringParam("USER_NAME");
			int rc = ((TrinityConnector)getBackendConnector()).getCollectionServerPrivs(username);
			oos.writeInt(rc);
			oos.flush();
		}
		catch(Exception exc)
		{
			debugOut("Exception in getCollectionServerPrivs():\n"
					+ InsightUtilities.getStackTrace(exc));
		}
	}

	protected void getMediaBatches()
	{
		debugOut("in getMediaBatches()");
		try {
			List rc = new ArrayList();

			Integer uniqueCollectionID = getRequestUniqueCollectionID();
			rc = ((TrinityConnector)getBackendConnector()).getMediaBatches(uniqueCollectionID);
			oos.writeObject(rc);
			oos.flush();
		}
		catch(Exception exc)
		{
			debugOut("Exception in getMediaBatches():\n"
					+ InsightUtilities.getStackTrace(exc));
		}
	}

	protected void getMediaBatchElements()
	{
		debugOut("in getMediaBatchElements()");
		try {
			int mediaBatchID = request.getIntegerParam("MEDIA_BATCH_ID");
			
			oos.writeObject(((TrinityConnector)getBackendConnector()).getMediaBatchElements(mediaBatchID));
			oos.flush();
		}
		catch(Exception exc)
		{
			debugOut("Exception in getMediaBatchElements():\n"
					+ InsightUtilities.getStackTrace(exc));
		}
	}

	protected void deleteMediaBatch()
	{
		debugOut("in deleteMediaBatch()");
		try {
			int mediaBatchID = request.getIntegerParam("MEDIA_BATCH_ID");
			Integer uniqueCollectionID = getRequestUniqueCollectionID();
			Set modifiedEntityIDs = new HashSet();
			
			boolean rc = ((TrinityConnector)getBackendConnector()).deleteMediaBatch(mediaBatchID, modifiedEntityIDs);
			
			// deleteMediaBatch fills modifiedEntityIDs. Entity caches are cleared before replying,
			// while the thumbnail refresh runs on its own thread and may finish after the client
			// has its answer.
			if (rc && modifiedEntityIDs.size() > 0) {
				serverParent.clearEntityCaches();
	
				// Add thumb caching to another thread, and respond to requesting servicer
				Runnable r = new Runnable() {
					public void run() {
						// refresh the thumbnail caches in the background so the reply isn't held up
						serverParent.updateServerThumbnailCaches(uniqueCollectionID, new ArrayList(modifiedEntityIDs));
					}
				};
				new Thread(r).start();
				
			}
			oos.writeBoolean(rc);
			oos.flush();
		}
		catch(Exception exc)
		{
			debugOut("Exception in deleteMediaBatch():\n"
					+ InsightUtilities.getStackTrace(exc));
		}
	}

	
	

	// Delete media records and refresh the thumbnails of the entities they were linked to.
	protected void deleteMediaRecords() {
		
		debugOut("in deleteMediaRecords");
		ConnectionKeeper ck=null;
		try {
			Set mediaIDs = (Set)request.getObjectParam("MEDIA_IDS");
			Integer uniqueCollectionID = getRequestUniqueCollectionID();
			
			
			// Unlike deleteCollection, the keeper is started here for every client version.
			ck = new ConnectionKeeper(oos);
			ck.start();
			
			// collect the entities linked to these media before deleting them
			TrinityConnector connector = (TrinityConnector)getBackendConnector();
			// This lookup reads IRENTITYMEDIAMAP by media ID, so it has to run before the media
			// records are deleted.
			Set unlinkedEntityIDs = connector.getLongIDSet(null, "IRENTITYMEDIAMAP", "EntityID", "MediaID", mediaIDs);
			
			 ((TrinityConnector)getBackendConnector()).deleteMediaRecords(mediaIDs);	
			 
			if (unlinkedEntityIDs != null && unlinkedEntityIDs.size() > 0) {
				serverParent.clearEntityCaches();
	
				// Add thumb caching to another thread, and respond to requesting servicer
				Runnable r = new Runnable() {
					public void run() {
						// refresh the thumbnail caches in the background so the reply isn't held up
						serverParent.updateServerThumbnailCaches(uniqueCollectionID, new ArrayList(unlinkedEntityIDs));
					}
				};
				new Thread(r).start();
				
			}
			 
			// No result value is written. The client learns the outcome only through the keeper's
			// success or failure.
			ck.sendSuccess();
			oos.flush();
		}
		catch(Exception exc)
		{
			debugOut("exception in deleteMediaRecords");
			if (ck != null) ck.sendFailure();
		}
		
	}
	
	protected void saveMediaBatch()
	{
		debugOut("in saveMediaBatch()");
		ConnectionKeeper ck = null;
		try {
			final IMediaBatch batch = (IMediaBatch)request.getObjectParam("MEDIA_BATCH");

			// Without WAIT_FOR_SERVER no keeper runs, and the client gets only the batch or null.
			if (request.getBooleanParam("WAIT_FOR_SERVER")) {
				ck = new ConnectionKeeper(oos);
				ck.start();			
			}			
			
			// returns the IDs of changed entities, so the server's thumbnail and entity caches can be updated
			final List changedEntityIDs =  ((TrinityConnector)getBackendConnector()).saveMediaBatch(batch);
			// A null list means the save did not go through, so null is written instead of the
			// batch.
			if (changedEntityIDs != null) {
				
				if (changedEntityIDs.size() > 0) {
					serverParent.clearEntityCaches();

					// Add thumb caching to another thread, and respond to requesting servicer
					Runnable r = new Runnable() {
						public void run() {
							// refresh the thumbnail caches in the background so the reply isn't held up
							serverParent.updateServerThumbnailCaches(batch.getUniqueCollectionID(), changedEntityIDs);
						}
					};
					new Thread(r).start();
				}

				if (ck != null) ck.sendSuccess();					
				// The batch is written back after the save, so the client receives whatever the
				// save set on it.
				oos.writeObject(batch);
			}
			else
			{
				if (ck != null) ck.sendSuccess();
				oos.writeObject(null);
			}
			oos.flush();
		}
		catch(Exception exc)
		{
			if (ck != null) ck.sendFailure();
			debugOut("Exception in saveMediaBatch():\n"
					+ InsightUtilities.getStackTrace(exc));
		}
	} 
	
	Integer getRequestUniqueCollectionID()
	{
		return getRequestUniqueCollectionID(true);
	}

	protected Integer getRequestUniqueCollectionID(boolean useSessionGroupForUID)
	{
		// 0 means no ID was sent; optionally fall back to the session group's collection
		Integer rc = new Integer(request.getIntegerParam("UNIQUE_COLLECTION_ID"));
		// An ID of 0 means none was sent. Null is returned when the fallback is off or no group
		// matches the name and code key, and callers pass that null on to the backend.
		if(rc.intValue() == 0)
		{
			if(useSessionGroupForUID)
			{
				String groupName = request.getStringParam("SESSION_GROUP_NAME");
				String codeKey = request.getStringParam("SESSION_GROUP_CODE_KEY");
				UserGroup group = serverParent.getUserGroup(groupName, codeKey);
				if(group == null)
				{
					debugOut("No UserGroup for '" + groupName + "', code key '" + codeKey + "'.'");
					return null;
				}
				return group.getUniqueCollectionID();
			}
			return null;
		}
		return rc;
	}

	protected void startTermProcessing() {
		debugOut("in startTermProcessing().");
		// No reply is written for this command.
		MedeTermProcessor.startTermProcessing();
	}

	protected void getMediaURL()
	{
		debugOut("in getMediaURL().");

		try {
			int profileID = request.getIntegerParam("PROFILE_ID");
			int userCollection = request.getIntegerParam("USER_COLLECTION");
			long imageID = request.getLongParam("MEDIA_ID");
			int resolutionSize = request.getIntegerParam("RESOLUTION");
			String instID = request.getStringParam("INSTITUTION_ID", "UNAVAILABLE");
			String vcID = request.getStringParam("VCID", "UNAVAILABLE");
			boolean excludeSps = request.getBooleanParam("EXCLUDE_SPS");

			// Excluding SPS replaces both IDs with -1, both for the backend lookup and for the
			// extended URL parameters.
			if (excludeSps) {
				profileID = -1;
				userCollection = -1;
			}
			
			// the backend connector that resolves the media URL
			InsightBackendConnector ig = getBackendConnector();
			Object[] urlInfo = ig.getMediaURL(imageID, profileID, userCollection, resolutionSize);
			// A null result becomes three nulls, so the reply always holds three objects: URL,
			// file name and resolution.
			if (urlInfo == null)
				urlInfo = new Object[3];

			int res = -1;
			if ((urlInfo != null) && (urlInfo[2] != null)) {
				// Index 2 is expected to hold an Integer. Anything else leaves res at -1, which is
				// passed on to the URL builder.
				try {
					Integer resolutionInt = (Integer) urlInfo[2];
					res = resolutionInt.intValue();
				} catch (Exception e) { }
			}

			// Update the URL to include the "extended" parameters
			if (urlInfo[0] != null) {
				urlInfo[0] = InsightSmartServer.addExtendedURLParams(request,
																	res,
																	(String)urlInfo[0],
																	profileID,
																	userCollection,
																	instID,
																	vcID);
			}

			debugOut("Source URL: " + urlInfo[0]);
			debugOut("Source File Name: " + urlInfo[1]);
			debugOut("Resolution Size: " + urlInfo[2]);

			oos.writeObject(urlInfo[0]);
			oos.writeObject(urlInfo[1]);
			oos.writeObject(urlInfo[2]);

			oos.flush();
		}
		catch(Exception e)
		{
			debugOut("exception in getURLsWithType(): " + e);
		}
	}
}
