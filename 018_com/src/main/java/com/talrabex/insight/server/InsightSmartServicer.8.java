package com.talrabex.insight.server;
import com.talrabex.insight.server.backend.InsightBackendConnector;
import com.talrabex.insight.server.backend.TrinityConnector;
import com.talrabex.insight.server.inscribe.Entity;
import com.talrabex.insight.server.inscribe.EntityChangeList;
import com.talrabex.insight.server.inscribe.EntityLock;
import com.talrabex.insight.server.inscribe.EntityRelationship;
import com.talrabex.insight.server.inscribe.MedeConnector;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class InsightSmartServicer
    implements Runnable, InsightServicerCommands
{
	// object stream to/from the http servlet
	protected ObjectOutputStream oos;

	// the request data, object format
	protected InsightRequest request;

	// reference to the Insight Smart Server parent class
	protected InsightSmartServer serverParent;

	/**
	 * A smarter version of getEntityTypeRelationships() that obtains its
	 * list of entity relationships from the Media Entity Database.
	 */
	protected void getEntityTypeRelationships()
	{
		debugOut("in getEntityTypeRelationships().");

		try
		{
			List entityTypeRelationships = new Vector(0);

			if (serverParent.MEDE_ENABLED)
			{
				Integer uniqueCollectionID = getRequestUniqueCollectionID();
				MedeConnector backend = serverParent.getMedeConnector();

				entityTypeRelationships = backend.getEntityTypeRelationships(uniqueCollectionID);

				// Add a dummy relationship if we got none, but only for later version clients
				// that know how to handle dummy RelatedEntityIDs.  InsightRequest has all we need.
				//
				if (InsightUtilities.isEmpty(entityTypeRelationships) &&
					(InsightVersion.compareVersions(request.getVersion(), new InsightVersion(3,50,20), 8)))
				{
					// add a dummy entry
					if (entityTypeRelationships == null) { entityTypeRelationships = new Vector(1); }

					entityTypeRelationships.add(new EntityRelationship(-1000, -1001, -1, -1));
				}
			}

			debugOut("Sending relationships: " + entityTypeRelationships);
			oos.writeObject(entityTypeRelationships);
			oos.flush();  // send the data now
		}
		catch (Exception exc)
		{
			debugOut("Exception in " +
				"getEntityTypeRelationships():\n" + InsightUtilities.getStackTrace(exc));
		}
	}

	/**
	 * A smarter version of getEntities() that obtains the entities from the Media
	 * Entity Database.
	 */
	protected void getEntities()
	{
		debugOut("in getEntities().");

		try
		{
			// get the entity keys from the request
			List entityKeys = (List)request.getObjectParam("ENTITIES");
			Integer uniqueCollectionID = getRequestUniqueCollectionID();

			List entities = new Vector(0);
			if (serverParent.MEDE_ENABLED)
			{
				MedeConnector backend = serverParent.getMedeConnector();
				entities = backend.getEntities(uniqueCollectionID, entityKeys, true, false);
			}
			oos.writeObject(entities);
			oos.flush();  // send the data now
		}
		catch (Exception exc)
		{
			debugOut("Exception in " +
				"getEntities():\n" + InsightUtilities.getStackTrace(exc));
		}
	}

	/**
	 * A smarter version of getEntity() that obtains the entities from the Media
	 * Entity Database.
	 */
	protected void getEntity()
	{
		debugOut("in getEntity().");

		try
		{
			// get the entity type ID and entity ID values
		 	// from the formatted response
			int entityTypeID = request.getIntegerParam("ENTITY_TYPE_ID");
			long entityID = request.getLongParam("ENTITY_ID");
			Integer uniqueCollectionID = getRequestUniqueCollectionID();

			// get the entity from the database,
			// using the entity type ID, and the entity ID
			Entity entity = null;
			if (serverParent.MEDE_ENABLED)
			{
				MedeConnector backend = serverParent.getMedeConnector();
				entity = backend.getEntity(uniqueCollectionID, entityTypeID, entityID);
			}
			// send the entity back to the client
			oos.writeObject(entity);
			oos.flush();  // send the data now
		}
		catch (Exception exc)
		{
			debugOut("Exception in " +
				"getEntity():\n" + InsightUtilities.getStackTrace(exc));
		}
	}

	/**
	 * A smarter version of getEntityByFieldValue() that obtains the entity from the
	 * Media Entity Database.
	 */
	protected void getEntityByFieldValue()
	{
		debugOut("in getEntityByFieldValue().");

		try
		{
			// get the entity type ID, the field ID, and the value
			// from the formatted response
			int entityTypeID = request.getIntegerParam("ENTITY_TYPE_ID");
			int fieldID = request.getIntegerParam("FIELD_ID");
			String value = request.getStringParam("VALUE");
			Integer uniqueCollectionID = getRequestUniqueCollectionID();

			// get the entity from the database
			Entity entity = null;
			MutableInteger resultCnt = new MutableInteger();
			if (serverParent.MEDE_ENABLED)
			{
				MedeConnector backend = serverParent.getMedeConnector();
				entity = backend.getEntityByFieldValue(
					uniqueCollectionID, entityTypeID, fieldID, value, resultCnt);
			}
			// send the total found, then the entity back to the client
			oos.writeInt(resultCnt.getValue());
			oos.writeObject(entity);
			oos.flush();  // send the data now
		}
		catch (Exception exc)
		{
			debugOut("Exception in " +
				"getEntityByFieldValue():\n" + InsightUtilities.getStackTrace(exc));
		}
	}

	/**
	 * A smarter version of getEntitiesByFieldValue() that obtains the entities
	 * from the Media Entity Database.
	 */
	protected void getEntitiesByFieldValue()
	{
		debugOut("in getEntitiesByFieldValue().");

		try
		{
			// get the entity type ID, the field ID, the value,
			// the start, and the length values from the formatted response
			int entityTypeID = request.getIntegerParam("ENTITY_TYPE_ID");
			int fieldID = request.getIntegerParam("FIELD_ID");
			String value = request.getStringParam("VALUE");
			int start = request.getIntegerParam("START");
			int length = request.getIntegerParam("LENGTH");
			Integer uniqueCollectionID = getRequestUniqueCollectionID();

			List entities = null;
			MutableInteger resultCnt = new MutableInteger();
			if (serverParent.MEDE_ENABLED)
			{
				MedeConnector backend = serverParent.getMedeConnector();
				entities = backend.getEntitiesByFieldValue(uniqueCollectionID, entityTypeID, fieldID,
					value, start, length, resultCnt);
			}
			// send the total found, then the list of entities back to the servlet
			oos.writeInt(resultCnt.getValue());
			oos.writeObject(entities);
			oos.flush();  // send the data now
		}
		catch (Exception exc)
		{
			debugOut("Exception in " +
				"getEntitiesByFieldValue():\n" + InsightUtilities.getStackTrace(exc));
		}
	}

	/**
	 * Returns the number of related entities of a given entity from the
	 * Media Entity Database.
	 */
	protected void getReferencedEntityCount()
	{
		debugOut("in getReferencedEntityCount().");

		try
		{
			int entityTypeID = request.getIntegerParam("ENTITY_TYPE_ID");
			long entityID = request.getLongParam("ENTITY_ID");
			int count = 0;

			if (serverParent.MEDE_ENABLED)
			{
				MedeConnector mc = serverParent.getMedeConnector();
				count = mc.getReferencedEntityCount(entityTypeID, entityID);
			}

			debugOut("Received referenced entity count: " + count);
			oos.writeInt(count);
			oos.flush();  // send the data now
		}
		catch (Exception exc)
		{
			debugOut("Exception in " +
				"getReferencedEntityCount():\n" + InsightUtilities.getStackTrace(exc));
		}
	}

	/**
	 * Saves the imported media files through Trinity and sends back whether
	 * that succeeded, followed by the new media ID.
	 */
	protected void saveInscribeImportedMediaFiles()
	{
		debugOut("in saveInscribeImportedMediaFiles().");

		try
		{
			Vector mediaFiles = (Vector)request.getObjectParam("MEDIA_FILE_LIST");
			String vc_id = request.getStringParam("VCID");
			String initialGroup = request.getStringParam("INITIAL_GROUP_OPEN");
			int lpsID = request.getIntegerParam("LPS_ID");
			long mediaID = request.getLongParam("MEDIA_ID");
			Integer uniqueCollectionID = getRequestUniqueCollectionID();

			MutableLong newMediaID = new MutableLong(-1L);
			boolean success = false;

			if (serverParent.MEDE_ENABLED)
			{
				InsightBackendConnector ibc = serverParent.getBackendConnector();
				if (ibc instanceof TrinityConnector)
				{
					TrinityConnector backend = (TrinityConnector)ibc;
					success = backend.saveInscribeImportedMediaFiles(
						uniqueCollectionID, mediaFiles, vc_id, initialGroup,
						lpsID, mediaID, newMediaID);
				}
			}

			oos.writeBoolean(success);
			oos.writeLong(newMediaID.getValue());
			oos.flush();
		}
		catch (Exception exc)
		{
			debugOut("Exception in " +
				"saveInscribeImportedMediaFiles():\n" + InsightUtilities.getStackTrace(exc));
		}
	}

	/**
	 * Obtains the LPS ID associated with the specified path from Trinity.
	 */
	protected void getLpsID()
	{
		debugOut("in getLpsID().");

		try
		{
			String lpsPath = request.getStringParam("LPS_PATH");
			boolean addIfNeeded = request.getBooleanParam("ADD_IF_NEEDED_FLAG");

			int lpsID = -1;

			if (serverParent.MEDE_ENABLED)
			{
				InsightBackendConnector ibc = serverParent.getBackendConnector();
				if (ibc instanceof TrinityConnector)
				{
					TrinityConnector backend = (TrinityConnector)ibc;
					lpsID = backend.getLpsID(lpsPath, addIfNeeded);
				}
			}

			oos.writeInt(lpsID);
			oos.flush();
		}
		catch (Exception exc)
		{
			debugOut("Exception in " +
				"getLpsID():\n" + InsightUtilities.getStackTrace(exc));
		}
	}

	/**
	 * Returns a vector of SpsRecord objects representing all of
	 * the path records configured in the Trinity database.
	 * (the actual return object is List) */
	protected void getSpsRecords()
	{
		debugOut("in getSpsRecords().");

		try
		{
			List spsRecords = new Vector();

			InsightBackendConnector ibc = serverParent.getBackendConnector();

			if (ibc instanceof TrinityConnector)
			{
				TrinityConnector backend = (TrinityConnector)ibc;
				spsRecords = backend.getSpsRecords();

				if (spsRecords == null) { spsRecords = new Vector(); }
			}

			oos.writeObject(spsRecords);
			oos.flush();
		}
		catch (Exception exc)
		{
			debugOut("Exception in " +
				"getSpsRecords():\n" + InsightUtilities.getStackTrace(exc));
		}
	}

	/**
	 * Implements the IMS_addSpsRecords() method */
	protected void addNewSpsRecords()
	{
		debugOut("in addNewSpsRecords().");

		try
		{
			List spsRecords = (List)request.getObjectParam("SPS_RECORDS");

			int spsNumber = -1;

			if (serverParent.MEDE_ENABLED)
			{
				InsightBackendConnector ibc = serverParent.getBackendConnector();
				if (ibc instanceof TrinityConnector)
				{
					TrinityConnector backend = (TrinityConnector)ibc;
					spsNumber = backend.addNewSpsRecords(spsRecords);
				}
			}

			oos.writeInt(spsNumber);
			oos.flush();
		}
		catch (Exception exc)
		{
			debugOut("Exception in " +
				"addNewSpsRecords():\n" + InsightUtilities.getStackTrace(exc));
		}
	}

	/**
	 * Attempts to lock an entity in the Media Entity Database.
	 */
	protected void getEntityLock()
	{
		debugOut("in getEntityLock().");

		try
		{
			int entityTypeID = request.getIntegerParam("ENTITY_TYPE_ID");
			long entityID = request.getLongParam("ENTITY_ID");
			int userID = request.getIntegerParam("USER_ID");

			EntityLock lock = null;

			if (serverParent.MEDE_ENABLED)
			{
				MedeConnector backend = serverParent.getMedeConnector();
				lock = backend.getEntityLock(entityTypeID, entityID, userID);
			}

			oos.writeObject(lock);
			oos.flush();
		}
		catch (Exception exc)
		{
			debugOut("Exception in " +
				"getEntityLock():\n" + InsightUtilities.getStackTrace(exc));
		}
	}

	/**
	 * Attempts to unlock an entity in the Media Entity Database.
	 */
	protected void unlockEntity()
	{
		debugOut("in unlockEntity().");

		try
		{
			int entityTypeID = request.getIntegerParam("ENTITY_TYPE_ID");
			long entityID = request.getLongParam("ENTITY_ID");
			int userID = request.getIntegerParam("USER_ID");

			boolean unlocked = false;

			if (serverParent.MEDE_ENABLED)
			{
				MedeConnector backend = serverParent.getMedeConnector();
				unlocked = backend.unlockEntity(entityTypeID, entityID, userID, true);
			}

			oos.writeBoolean(unlocked);
			oos.flush();
		}
		catch (Exception exc)
		{
			debugOut("Exception in " +
				"unlockEntity():\n" + InsightUtilities.getStackTrace(exc));
		}
	}

	/**
	 * A smarter version of saveEntity() that saves the changes to the Media Entity
	 * Database.
	 */
	protected void saveEntity()
	{
		debugOut("in saveEntity().");

		ConnectionKeeper ck = new ConnectionKeeper(oos);

		try
		{
			EntityChangeList tracker =
				(EntityChangeList)request.getObjectParam("ENTITY_CHANGE_LIST");
			int profileID = request.getIntegerParam("PROFILE_ID");
			int userCollection = request.getIntegerParam("USER_COLLECTION");
			Integer uniqueCollectionID = getRequestUniqueCollectionID();

			ck.start();

			boolean saved = false;
			Map entityIDChanges = new Hashtable();

			if (serverParent.MEDE_ENABLED)
			{
				MedeConnector backend = serverParent.getMedeConnector();
				saved = backend.saveEntityChanges(uniqueCollectionID, tracker,
						profileID, userCollection, entityIDChanges);

				if (saved && serverParent.doingImmediateMedePublishing())
				{
					serverParent.publishImmediately(uniqueCollectionID, true);
				}
			}

			ck.sendSuccess();

			oos.writeBoolean(saved);
			oos.writeObject(entityIDChanges);
			oos.flush();
		}
		catch (Exception exc)
		{
			ck.sendFailure();
			debugOut("Exception in " +
				"saveEntity():\n" + InsightUtilities.getStackTrace(exc));
		}
	}

	/**
	 * A smarter version of saveEntityChanges() that handles changes to the Media
	 * Entity Database.
	 */
	protected void saveEntityChanges()
	{
		debugOut("in saveEntityChanges().");

		ConnectionKeeper ck = new ConnectionKeeper(oos);

		try
		{
			// get the change list, profile, collection, user and lock flag values
		 	// from the formatted request
			List changes = (List)request.getObjectParam("ENTITY_CHANGE_LIST");
			int profileID = request.getIntegerParam("PROFILE_ID");
			int userCollection = request.getIntegerParam("USER_COLLECTION");
			int userID = request.getIntegerParam("USER_ID");
			boolean verifyEntityLock = request.getBooleanParam("ENTITY_LOCK_FLAG");
			Integer uniqueCollectionID = getRequestUniqueCollectionID();

			ck.start();

			boolean saved = false;
			if (serverParent.MEDE_ENABLED)
			{
				MedeConnector backend = serverParent.getMedeConnector();
				saved = backend.saveEntityChanges(uniqueCollectionID, changes,
					profileID, userCollection, userID, verifyEntityLock);

				if (saved && serverParent.doingImmediateMedePublishing())
				{
					serverParent.publishImmediately(uniqueCollectionID, true);
				}
			}

			ck.sendSuccess();
			oos.writeBoolean(saved);
			oos.flush();
		}
		catch (Exception exc)
		{
			ck.sendFailure();
			debugOut("Exception in " +
				"saveEntityChanges():\n" + InsightUtilities.getStackTrace(exc));
		}
	}

	/**
	 * A smarter version of deleteEntity() that handles deleting entities in the Media
	 * Entity Database.
	 */
	protected void deleteEntity()
	{
		debugOut("in deleteEntity().");

		ConnectionKeeper ck = new ConnectionKeeper(oos);

		try
		{
			// get the entity type ID, entity ID, user ID, profile ID, user collection, and
			// flag values from the formatted request
			int entityTypeID = request.getIntegerParam("ENTITY_TYPE_ID");
			long entityID = request.getLongParam("ENTITY_ID");
			int userID = request.getIntegerParam("USER_ID");
			int profileID = request.getIntegerParam("PROFILE_ID");
			int userCollection = request.getIntegerParam("USER_COLLECTION");
			boolean delete = request.getBooleanParam("DELETE_FLAG");

			Integer uniqueCollectionID = getRequestUniqueCollectionID();

			ck.start();

			boolean succeeded = false;
			if (serverParent.MEDE_ENABLED)
			{
				MedeConnector backend = serverParent.getMedeConnector();

				// FALSE for verifying entity lock
				succeeded = backend.deleteEntity(uniqueCollectionID, entityTypeID,
					entityID, userID, profileID, userCollection, delete, false);

				if (succeeded && serverParent.doingImmediateMedePublishing())
				{
					serverParent.publishImmediately(uniqueCollectionID, true);
				}
			}

			ck.sendSuccess();
			oos.writeBoolean(succeeded);
			oos.flush();
		}
		catch (Exception exc)
		{
			ck.sendFailure();
			debugOut("Exception in " +
				"deleteEntity():\n" + InsightUtilities.getStackTrace(exc));
		}
	}

	/**
	 * A smarter version of importEntities() that inserts entities into the Media
	 * Entity Database.
	 */
	protected void importEntities()
	{
		debugOut("in importEntities().");
		ConnectionKeeper ck = new ConnectionKeeper(oos);

		try
		{
			ck.start();

			int userID = request.getIntegerParam("USER_ID");
			int profileID = request.getIntegerParam("PROFILE_ID");
			int userCollection = request.getIntegerParam("USER_COLLECTION");
			Collection entityList = (Collection)request.getObjectParam("ENTITIES");
			Integer uniqueCollectionID = getRequestUniqueCollectionID();
			boolean publish = request.getBooleanParam("PUBLISH_IMMEDIATELY", false);

			boolean succeeded = false;
			List newEntityIDs = null;
			if (serverParent.MEDE_ENABLED)
			{
				MedeConnector backend = serverParent.getMedeConnector();
				newEntityIDs = backend.importEntities(uniqueCollectionID, userID,
					profileID, userCollection, entityList);

				if (newEntityIDs != null && publish)
				{
					serverParent.publishImmediately(uniqueCollectionID, true);
				}
			}

			ck.sendSuccess();
			oos.writeObject(newEntityIDs);
			oos.flush();
		}
		catch (Exception exc)
		{
			ck.sendFailure();
			debugOut("Exception in " +
				"importEntities():\n" + InsightUtilities.getStackTrace(exc));
		}
	}

	/**
	 * Gets a list of editors for a specific collection.
	 */
	protected void getEntityChangeUsers()
	{
		debugOut("in getEntityChangeUsers().");

		try
		{
			int profileID = request.getIntegerParam("PROFILE_ID");
			int userCollection = request.getIntegerParam("USER_COLLECTION");
			int changeStatus = request.getIntegerParam("CHANGE_STATUS");
			List changeCategories = (List)request.getObjectParam("CHANGE_CATEGORIES");
			int lastEditorUserID = request.getIntegerParam("EDITOR_ID");
			int approvalLevelMode = request.getIntegerParam("APPROVAL_LEVEL_MODE");
			Integer uniqueCollectionID = getRequestUniqueCollectionID();

			List users = new Vector(0);

			if (serverParent.MEDE_ENABLED)
			{
				MedeConnector backend = serverParent.getMedeConnector();
				users = backend.getEntityChangeUsers(uniqueCollectionID,
					profileID, userCollection, changeStatus, changeCategories,
					lastEditorUserID, approvalLevelMode);
			}

			oos.writeObject(users);
			oos.flush();
		}
		catch (Exception exc)
		{
			debugOut("Exception in " +
				"getEntityChangeUsers():\n" + InsightUtilities.getStackTrace(exc));
		}
	}

	/**
	 * Gets a list of entity changes from the Media Entity Database.
	 */
	protected void getEntityChangeLists()
	{
		debugOut("in getEntityChangeLists().");

		ConnectionKeeper ck = null;

		try
		{
			// Do we need to start a ConnectionKeeper for this?
			if (InsightVersion.compareVersions(request.getVersion(), new InsightVersion(5,10,18),
						 		7  /* equal or later than */))
			{
				ck = new ConnectionKeeper(oos);
				ck.start();
			}

			int entityTypeID = request.getIntegerParam("ENTITY_TYPE_ID");
			int userID = request.getIntegerParam("USER_ID");
			int profileID = request.getIntegerParam("PROFILE_ID");
			int userCollection = request.getIntegerParam("USER_COLLECTION");
			int changeStatus = request.getIntegerParam("CHANGE_STATUS");
			List changeCategories = (List)request.getObjectParam("CHANGE_CATEGORIES");
			int lastEditorUserID = request.getIntegerParam("EDITOR_ID");
			int approvalLevelMode = request.getIntegerParam("APPROVAL_LEVEL_MODE");
			Integer uniqueCollectionID = getRequestUniqueCollectionID();

			List changeLists = new Vector(0);

			if (serverParent.MEDE_ENABLED)
			{
				MedeConnector backend = serverParent.getMedeConnector();
				changeLists = backend.getEntityChangeLists(uniqueCollectionID,
					entityTypeID, userID, profileID, userCollection, changeStatus,
					changeCategories, lastEditorUserID, approvalLevelMode);
			}

			if (ck != null) { ck.sendSuccess(); }

			oos.writeObject(changeLists);
			oos.flush();
		}
		catch (Exception exc)
		{
			if (ck != null) { ck.sendFailure(); }
			debugOut("Exception in " +
				"getEntityChangeLists():\n" + InsightUtilities.getStackTrace(exc));
		}
	}

	/**
	 * Approves (or rejects) a list of entity changes with Media Entity Database.
	 */
	protected void approveEntityChanges()
	{
		debugOut("in approveEntityChanges().");

		ConnectionKeeper ck = new ConnectionKeeper(oos);

		try
		{
			boolean approve = request.getBooleanParam("APPROVE_FLAG");
			int profileID = request.getIntegerParam("PROFILE_ID");
			int userCollection = request.getIntegerParam("USER_COLLECTION");
			int entityTypeID = request.getIntegerParam("ENTITY_TYPE_ID");
			long entityID = request.getLongParam("ENTITY_ID");
			int userID = request.getIntegerParam("USER_ID");
			List changeCategories = (List)request.getObjectParam("CHANGE_CATEGORIES");
			List changeIDs = (List)request.getObjectParam("CHANGE_IDS");
			int editorUserID = request.getIntegerParam("EDITOR_ID");
			Integer uniqueCollectionID = getRequestUniqueCollectionID();

			ck.start();

			boolean succeeded = false;

			if (serverParent.MEDE_ENABLED)
			{
				MedeConnector backend = serverParent.getMedeConnector();
				succeeded = backend.approveEntityChanges(uniqueCollectionID, approve,
					profileID, userCollection, entityTypeID, entityID, userID,
					changeCategories, changeIDs, editorUserID);

				if (succeeded && serverParent.doingImmediateMedePublishing())
				{
					serverParent.publishImmediately(uniqueCollectionID, true);
				}
			}

			ck.sendSuccess();
			oos.writeBoolean(succeeded);
			oos.flush();
		}
		catch (Exception exc)
		{
			ck.sendFailure();
			debugOut("Exception in " +
				"approveEntityChanges():\n" + InsightUtilities.getStackTrace(exc));
		}
	}

	/**
	 * Gets the extra approval items for the specified change categories
	 * of the specified entity.
	 */
	protected void getApprovalExtraItems()
	{
		debugOut("in getApprovalExtraItems.");
		ConnectionKeeper ck = new ConnectionKeeper(oos);

		try
		{
			long entityID = request.getLongParam("ENTITY_ID");
			List changeCategories = (List)request.getObjectParam("CHANGE_CATEGORIES");
			Integer uniqueCollectionID = getRequestUniqueCollectionID();

			ck.start();

			List retList = null;
			if (serverParent.MEDE_ENABLED)
			{
				MedeConnector backend = serverParent.getMedeConnector();
				retList = backend.getApprovalExtraItems(uniqueCollectionID,
					entityID, changeCategories);

				ck.sendSuccess();
				oos.writeObject(retList);
				oos.flush();
			}
		}
		catch (Exception exc)
		{
			ck.sendFailure();
			debugOut("Exception in " +
				"getApprovalExtraItems():\n" + InsightUtilities.getStackTrace(exc));
		}
	}

} // end of InsightSmartServicer class
