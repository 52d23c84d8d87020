package com.talrabex.insight.server.inscribe;

import com.talrabex.insight.core.catalog.iface.BaseTemplate;
import com.talrabex.insight.server.CollectionConnection;
import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CriterionValue;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.InsightRequest;
import com.talrabex.insight.server.InsightServicerCommands;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.InsightUser;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.InsightVersion;
import com.talrabex.insight.server.ResultsControllerInterface;
import com.talrabex.insight.server.ResultsProgressListener;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.UniqueListResultCollector;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingObject;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingTemplate;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 *  MedeSmartClient is the client and server side class that handles all requests pertaining to
 *  Focus data.
 */
public class MedeSmartClient extends InsightSmartClient implements InsightServicerCommands
{
	/**
	 * Messages without an explicit type are logged at type 3. The error paths in this class pass
	 * 2.
	 */
	public static void debugOut(String pOutput)
	{
		debugOut(pOutput, 3);
	}

	public static void debugOut(String pOutput, int pType)
	{
		Debug.debugOut("MedeSmartClient: " + pOutput, pType);
	}

	public MedeSmartClient(List pCollectionInfo)
	{
		super(pCollectionInfo);
	}

	public MedeSmartClient(List pCollectionInfo, CollectionKey pCollectionKey)
	{
		super(pCollectionInfo, pCollectionKey);
	}

	public MedeSmartClient(String pServerIP, int pServerPort)
	{
    	super(pServerIP, pServerPort);
    }

	public MedeSmartClient(TrinityCollectionInfo pCollection)
	{
		super(pCollection);
	}

	public Vector getFieldList()
	{
		debugOut("in getFieldList().");
		
		Vector fieldList = new Vector(0);
		
		try
		{	
			if (collectionConnections != null && collectionConnections.size() > 0)
			{
				// Methods that take the first connection send to it regardless of any key. Methods
				// that are tied to a collection use getCollectionConnection instead.
				CollectionConnection cc = (CollectionConnection)collectionConnections.firstElement();
				InsightRequest request = InsightRequest.newRequest(94, cc.tci, getLocalAddress());
				cc.oos.writeObject(request);
				cc.oos.flush();

				// The reply is read only when waitForInput reports a positive value; otherwise the
				// empty Vector is returned. Any exception, including a ClassCastException from an
				// unexpected reply, is logged and also yields the empty Vector.
				if (waitForInput(cc) > 0)
				{
					fieldList = (Vector)cc.ois.readObject();
				}
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in getFieldList():\n" + InsightUtilities.getStackTrace(exc), 2);
		}

		return fieldList;
	}

	public boolean isMedeEnabled()
	{
		debugOut("in isMedeEnabled().");

		boolean medeEnabled = false;

		try
		{
			if (collectionConnections != null && collectionConnections.size() > 0)
			{
				CollectionConnection cc = (CollectionConnection)collectionConnections.firstElement();
				InsightRequest request = InsightRequest.newRequest(93, cc.tci, getLocalAddress());
				cc.oos.writeObject(request);
				cc.oos.flush();

				if (waitForInput(cc) > 0)
				{
					// false is returned both when the server answers false and when there is no
					// connection or no reply.
					medeEnabled = cc.ois.readBoolean();
				}
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in isMedeEnabled():\n" + InsightUtilities.getStackTrace(exc), 2);
		}

		return medeEnabled;
	}

	public void getCommitApprovalLevels(MedePrivileges pPrivs)
	{
		debugOut("Retrieving commit approval levels.");

		try
		{
			if (collectionConnections != null && collectionConnections.size() > 0)
			{
				CollectionConnection cc = (CollectionConnection)collectionConnections.firstElement();
				InsightRequest request = InsightRequest.newRequest(177, cc.tci, getLocalAddress());
				request.addObjectParam("MEDE_PRIVS", pPrivs);
				cc.oos.writeObject(request);
				cc.oos.flush();

				if (waitForInput(cc) > 0)
				{
					// Only the two commit levels are copied into the caller's pPrivs, and nothing
					// else in it changes. On failure pPrivs is left as it was.
					MedePrivileges newPrivs = (MedePrivileges)cc.ois.readObject();
					pPrivs.setInvertedCommitLevel(newPrivs.getInvertedCommitLevel());
					pPrivs.setSourceCommitLevel(newPrivs.getSourceCommitLevel());
				}
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in getCommitApprovalLevels():\n" + InsightUtilities.getStackTrace(exc), 2);
		}
	}

	public MedePrivileges getMedePrivileges(InsightUser pUser)
	{
		debugOut("Retrieving MEDE privileges.");

		// Returns null when there is no connection, no reply or an exception. This differs from
		// the list getters, which fall back to an empty collection.
		MedePrivileges privs = null;

		try
		{
			if (collectionConnections != null && collectionConnections.size() > 0)
			{
				CollectionConnection cc = (CollectionConnection)collectionConnections.firstElement();
				InsightRequest request = InsightRequest.newRequest(95, cc.tci, getLocalAddress());
				request.addIntegerParam("PROFILE_ID", cc.tci.getProfileID());
				request.addIntegerParam("USER_COLLECTION", cc.tci.getUserCollection());
				request.addObjectParam("USER", pUser);
				cc.oos.writeObject(request);
				cc.oos.flush();

				if (waitForInput(cc) > 0)
				{
					// Three ints arrive in this order: approval level, user ID, permissions. The
					// user ID is written into both pUser and the connection's collection info, so
					// later requests that send USER_ID from cc.tci use it.
					int approvalLevel = cc.ois.readInt();
					int medeUserID = cc.ois.readInt();
					int permissions = cc.ois.readInt();

					pUser.setUserID(medeUserID);
					cc.tci.setUserID(medeUserID);
					Hashtable hash = new Hashtable();
					hash.put("approval-level", new Integer(approvalLevel));
					hash.put("mede-user-ID", new Integer(medeUserID));
					hash.put("permissions", new Integer(permissions));

					privs = new MedePrivileges(hash);
				}
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in getMedePrivileges():\n" + InsightUtilities.getStackTrace(exc), 2);
		}

		return privs;
	}

	public List getEntityTypes()
	{
		debugOut("in getEntityTypes().");

		List entityTypes = new Vector(0);

		try
		{
			if (collectionConnections != null && collectionConnections.size() > 0)
			{
				CollectionConnection cc = (CollectionConnection)collectionConnections.firstElement();

				InsightRequest request = InsightRequest.newRequest(96, cc.tci, getLocalAddress());
				cc.oos.writeObject(request);
				cc.oos.flush();

				if (waitForInput(cc) > 0)
				{
					entityTypes = (List)cc.ois.readObject();
				}

				// Each entity type is tagged with the connection's collection info after reading.
				// A null reply skips the loop and is returned as null.
				for (int i = 0; entityTypes != null && i < entityTypes.size(); i++)
				{
					((EntityType)entityTypes.get(i)).setCollectionKey(cc.tci);
				}
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in getEntityTypes():\n" + InsightUtilities.getStackTrace(exc), 2);
		}

		return entityTypes;
	}

	/**
	 * Retrieve a list of EntityTypeRelationships (for all entity types).
	 *
	 * @return a List of EntityTypeRelationships, or null if an error occurred.
	 */
	public List getEntityTypeRelationships()
	{
		debugOut("in getEntityTypeRelationships().");

		List entityTypeRelationships = new Vector(0);

		try
		{
			if (collectionConnections != null && collectionConnections.size() > 0)
			{
				CollectionConnection cc = (CollectionConnection)collectionConnections.firstElement();
				InsightRequest request = InsightRequest.newRequest(148, cc.tci, getLocalAddress());
				cc.oos.writeObject(request);
				cc.oos.flush();

				if (waitForInput(cc) > 0)
				{
					entityTypeRelationships = (List)cc.ois.readObject();
				}
				else
				{
					// A wait that yields no input returns null, the same as an exception, while
					// having no connection returns the empty list. Callers can therefore tell "no
					// connection" from "failed".
					entityTypeRelationships = null;
				}
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in getEntityTypeRelationships():\n" + InsightUtilities.getStackTrace(exc), 2);
			entityTypeRelationships = null;
		}

		return entityTypeRelationships;
	}

	public List getEntities(List pEntityKeys)
	{
		debugOut("in getEntities().");

		List entities = new Vector(0);

		try
		{
			if (pEntityKeys != null && pEntityKeys.size() > 0 && collectionConnections != null && collectionConnections.size() > 0)
			{
				// we need to only send a list of EntityKeys so as not to send the extra
				// properties like collection key that an EntityKeyWrapper has.
				List entityKeysToSend = new Vector(pEntityKeys.size());
				// Only the type ID and entity ID are copied into each new wrapper. Every element
				// of pEntityKeys must be an EntityKey, or the cast throws and an empty list is
				// returned.
				for (int i = 0; i < pEntityKeys.size(); i++)
				{
					EntityKey aKey = (EntityKey)pEntityKeys.get(i);
					entityKeysToSend.add(new EntityKeyWrapper(aKey.getEntityTypeID(), aKey.getEntityID()));
				}

				// The connection comes from the first key only, so every key in the list is sent
				// to that key's collection.
				CollectionConnection cc = getCollectionConnection((EntityKey)pEntityKeys.get(0));
				InsightRequest request = InsightRequest.newRequest(97, cc.tci, getLocalAddress());
				request.addObjectParam("ENTITIES", entityKeysToSend);
				cc.oos.writeObject(request);
				cc.oos.flush();

				if (waitForInput(cc) > 0)
				{
					entities = (List)cc.ois.readObject();
				}

				// Each returned Entity is tagged with this connection's collection info. Methods
				// that later pick a connection from the entity itself depend on that tag.
				for (int i = 0; entities != null && i < entities.size(); i++)
				{
					((Entity)entities.get(i)).setCollectionKey(cc.tci);
				}
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in getEntities():\n" + InsightUtilities.getStackTrace(exc), 2);
		}

		return entities;
	}

	public Entity getEntity(EntityKey pEntityKey)
	{
		debugOut("in getEntity().");

		Entity entity = null;

		try
		{
			if (collectionConnections != null && collectionConnections.size() > 0)
			{
				CollectionConnection cc = getCollectionConnection(pEntityKey);
				InsightRequest request = InsightRequest.newRequest(98, cc.tci, getLocalAddress());
				request.addIntegerParam("ENTITY_TYPE_ID", pEntityKey.getEntityTypeID());
				request.addLongParam("ENTITY_ID", pEntityKey.getEntityID());
				cc.oos.writeObject(request);
				cc.oos.flush();

				if (waitForInput(cc) > 0)
				{
					entity = (Entity)cc.ois.readObject();
				}

				if (entity != null)
				{
					entity.setCollectionKey(cc.tci);
				}
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in getEntity():\n" + InsightUtilities.getStackTrace(exc), 2);
		}

		return entity;
	}

	public Entity getEntityByFieldValue(EntityTypeKey pEntityTypeKey, int pFieldID, String pValue)
	{
		debugOut("in getEntityByFieldValue().");

		Entity entity = null;

		try
		{
			if (collectionConnections != null && collectionConnections.size() > 0)
			{
				CollectionConnection cc = getCollectionConnection(pEntityTypeKey);
				InsightRequest request = InsightRequest.newRequest(99, cc.tci, getLocalAddress());
				request.addIntegerParam("ENTITY_TYPE_ID", pEntityTypeKey.getEntityTypeID());
				request.addIntegerParam("FIELD_ID", pFieldID);
				request.addStringParam("VALUE", pValue);
				cc.oos.writeObject(request);
				cc.oos.flush();

				if (waitForInput(cc) > 0)
				{
					// The reply leads with a total record count, stored on the connection, before
					// the Entity. That count must be consumed even though only the Entity is
					// returned.
					cc.totalRecords = cc.ois.readInt();

					entity = (Entity)cc.ois.readObject();
				}

				if (entity != null)
				{
					entity.setCollectionKey(cc.tci);
				}
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in getEntityByFieldValue():\n" + InsightUtilities.getStackTrace(exc), 2);
		}

		return entity;
	}

	public List getEntitiesByFieldValue(EntityTypeKey pEntityTypeKey, int pFieldID, String pValue, int pStart, int pLength)
	{
		debugOut("in getEntitiesByFieldValue().");

		List entities = null;

		try
		{
			if (collectionConnections != null && collectionConnections.size() > 0)
			{
				CollectionConnection cc = getCollectionConnection(pEntityTypeKey);
				InsightRequest request = InsightRequest.newRequest(131, cc.tci, getLocalAddress());
				request.addIntegerParam("ENTITY_TYPE_ID", pEntityTypeKey.getEntityTypeID());
				request.addIntegerParam("FIELD_ID", pFieldID);
				request.addStringParam("VALUE", pValue);
				request.addIntegerParam("START", pStart);
				request.addIntegerParam("LENGTH", pLength);
				cc.oos.writeObject(request);
				cc.oos.flush();

				if (waitForInput(cc) > 0)
				{
					// As in getEntityByFieldValue, the total count is read and stored on cc before
					// the page of entities. entities stays null when there is no reply.
					cc.totalRecords = cc.ois.readInt();

					entities = (List)cc.ois.readObject();
				}

				for (int i = 0; entities != null && i < entities.size(); i++)
				{
					((Entity)entities.get(i)).setCollectionKey(cc.tci);
				}
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in getEntitiesByFieldValue():\n" + InsightUtilities.getStackTrace(exc), 2);
		}

		return entities;
	}

	public EntityLock getEntityLock(EntityKey pEntityKey)
	{
		debugOut("in getEntityLock().");

		EntityLock lock = null;

		try
		{
			if (collectionConnections != null && collectionConnections.size() > 0)
			{
				CollectionConnection cc = getCollectionConnection(pEntityKey);
				InsightRequest request = InsightRequest.newRequest(105, cc.tci, getLocalAddress());
				request.addIntegerParam("ENTITY_TYPE_ID", pEntityKey.getEntityTypeID());
				request.addLongParam("ENTITY_ID", pEntityKey.getEntityID());
				request.addIntegerParam("USER_ID", cc.tci.getUserID());
				cc.oos.writeObject(request);
				cc.oos.flush();

				if (waitForInput(cc) > 0)
				{
					lock = (EntityLock)cc.ois.readObject();
				}

				if (lock != null)
				{
					lock.setCollectionKey(cc.tci);
				}
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in getEntityLock():\n" + InsightUtilities.getStackTrace(exc), 2);
		}

		return lock;
	}

	public boolean unlockEntity(EntityKey pEntityKey)
	{
		debugOut("in unlockEntity().");

		boolean unlocked = false;

		try
		{
			if (collectionConnections != null && collectionConnections.size() > 0)
			{
				CollectionConnection cc = getCollectionConnection(pEntityKey);
				InsightRequest request = InsightRequest.newRequest(106, cc.tci, getLocalAddress());
				request.addIntegerParam("ENTITY_TYPE_ID", pEntityKey.getEntityTypeID());
				request.addLongParam("ENTITY_ID", pEntityKey.getEntityID());
				request.addIntegerParam("USER_ID", cc.tci.getUserID());
				cc.oos.writeObject(request);
				cc.oos.flush();

				if (waitForInput(cc) > 0)
				{
					// false covers both a refused unlock and a failed request.
					unlocked = cc.ois.readBoolean();
				}
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in unlockEntity():\n" + InsightUtilities.getStackTrace(exc), 2);
		}

		return unlocked;
	}

	public boolean saveEntity(EntityChangeList pChangeList)
	{
		debugOut("in saveEntity().");

		boolean saved = false;

		try
		{
			if (pChangeList != null && collectionConnections != null && collectionConnections.size() > 0)
			{
				CollectionConnection cc = getCollectionConnection(pChangeList);
				List entities = pChangeList.getEntities();
				// The entities are detached before the change list is serialized, so request 101
				// carries the change list without them. They are put back in the finally block
				// below whether or not the write succeeds.
				pChangeList.setEntities(null);
				pChangeList.setUserID(cc.tci.getUserID());

				InsightRequest request = InsightRequest.newRequest(101, cc.tci, getLocalAddress());
				request.addObjectParam("ENTITY_CHANGE_LIST", pChangeList);
				request.addIntegerParam("PROFILE_ID", cc.tci.getProfileID());
				request.addIntegerParam("USER_COLLECTION", cc.tci.getUserCollection());

				try
				{
					cc.oos.writeObject(request);
					cc.oos.flush();
				}
				finally
				{
					// This restore runs before the reply is read, so the caller's change list is
					// whole again even when writeObject or flush throws and the catch below only
					// logs.
					pChangeList.setEntities(entities);
				}

				if (waitWhileKeepAlive(1, cc) > 0)
				{
					// The reply order is fixed: first the boolean result, then a Map of entity ID
					// changes, which may be null or empty. Both must be read in this order so the
					// next request on this connection starts at a clean point in the stream.
					saved = cc.ois.readBoolean();

					// get back the entityID changes that may have occurred.
					Map entityIDChanges = (Map)cc.ois.readObject();
					if (entityIDChanges != null && entityIDChanges.size() > 0)
					{
						debugOut("Received " + entityIDChanges.size() + " entityID changes.");
						// setEntityIDChanges is called only for a non-empty map; on a null or
						// empty map pChangeList is not touched.
						pChangeList.setEntityIDChanges(entityIDChanges);
					}
					else
					{
						debugOut("No entityID changes.");
					}
				}
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in saveEntity():\n" + InsightUtilities.getStackTrace(exc), 2);
		}

		return saved;
	}

	public boolean saveEntityChanges(List pChanges, boolean pVerifyEntityLock, CollectionKey pCollectionKey)
	{
		debugOut("in saveEntityChanges().");

		boolean saved = false;

		try
		{
			if (pChanges != null && pChanges.size() > 0 && collectionConnections != null && collectionConnections.size() > 0)
			{
				CollectionConnection cc = getCollectionConnection(pCollectionKey);
				InsightRequest request = InsightRequest.newRequest(113, cc.tci, getLocalAddress());
				request.addObjectParam("ENTITY_CHANGE_LIST", pChanges);
				request.addIntegerParam("PROFILE_ID", cc.tci.getProfileID());
				request.addIntegerParam("USER_COLLECTION", cc.tci.getUserCollection());
				request.addIntegerParam("USER_ID", cc.tci.getUserID());
				request.addBooleanParam("ENTITY_LOCK_FLAG", pVerifyEntityLock);

				cc.oos.writeObject(request);
				cc.oos.flush();

				if (waitWhileKeepAlive(1, cc) > 0)
				{
					saved = cc.ois.readBoolean();
				}
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in saveEntityChanges():\n" + InsightUtilities.getStackTrace(exc), 2);
		}

		return saved;
	}

	public boolean deleteEntity(EntityKey pEntityKey, boolean pCascadeFlag)
	{
		debugOut("in deleteEntity().");

		boolean succeeded = false;

		try
		{
			if (pEntityKey != null && collectionConnections != null && collectionConnections.size() > 0)
			{
				CollectionConnection cc = getCollectionConnection(pEntityKey);
				InsightRequest request = InsightRequest.newRequest(102, cc.tci, getLocalAddress());
				request.addIntegerParam("ENTITY_TYPE_ID", pEntityKey.getEntityTypeID());
				request.addLongParam("ENTITY_ID", pEntityKey.getEntityID());
				request.addIntegerParam("USER_ID", cc.tci.getUserID());
				request.addIntegerParam("PROFILE_ID", cc.tci.getProfileID());
				request.addIntegerParam("USER_COLLECTION", cc.tci.getUserCollection());
				request.addBooleanParam("DELETE_FLAG", pCascadeFlag);

				cc.oos.writeObject(request);
				cc.oos.flush();

				if (waitWhileKeepAlive(1, cc) > 0)
				{
					succeeded = cc.ois.readBoolean();
				}
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in deleteEntity():\n" + InsightUtilities.getStackTrace(exc), 2);
		}

		return succeeded;
	}


	/**
	 * This deletes all the media files associated with a Collection including their original file including their stream file. 
	 * @param pTCI The tci for the collection to delete the files from.
	 * @return boolean, true if the delete was successful.
	 */
	public boolean deleteCollectionMedia(TrinityCollectionInfo pTCI)
	{
		// The POST body takes the form cmd=deletecollectionmedia&forcollection=<encoded
		// triplet>&mediasecuritykey=<encoded key>, sent to the base URL of the media security
		// servlet.
		String mediaBaseUrl = getMediaSecurityServletBaseUrl(pTCI);
		StringBuffer streamSend = new StringBuffer("cmd=deletecollectionmedia"); 
		// Each value is URL-encoded because it is placed in an application/x-www-form-urlencoded
		// body.
		streamSend.append("&forcollection=" + URLEncoder.encode(pTCI.getTriplet())); 
		String securityKey = getMediaSecurityKey(pTCI);
		streamSend.append("&mediasecuritykey=" + URLEncoder.encode(securityKey));
		
		DataOutputStream postFormFile = null;
		
		try
		{
			URL destUrl = new URL(mediaBaseUrl);
			HttpURLConnection theUrlConnection = (HttpURLConnection) destUrl.openConnection();
			theUrlConnection.setDoOutput(true);
			theUrlConnection.setDoInput(true);
			theUrlConnection.setUseCaches(false);
			theUrlConnection.setRequestMethod("POST");
			theUrlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

			debugOut("Before DataOutputStream");
			postFormFile = new DataOutputStream(theUrlConnection.getOutputStream());

			// After URL encoding the body is plain ASCII, so any ASCII-compatible default charset
			// yields the same bytes.
			postFormFile.write(streamSend.toString().getBytes());
			postFormFile.flush();
			postFormFile.close();

			// Opening the response stream makes the request complete. For HTTP error statuses
			// HttpURLConnection throws IOException here, and that is how the method returns false
			// for them.
			InputStream responseFromDestUrl = theUrlConnection.getInputStream();
			responseFromDestUrl.close();
			debugOut("After https stream close");
			debugOut("Http Post Done.");
			
			return true;
		}
		catch (Exception e)
		{
			debugOut("Exception in deleteCollectionMediaFiles(): \n" + InsightUtilities.getStackTrace(e));
			return false;
		}
		finally
		{
			// The stream is usually already closed at this point. flush and close failures in this
			// block are ignored, so they cannot replace the return value.
			if (postFormFile != null)
			{
				try
				{
					postFormFile.flush();
					postFormFile.close();
				}
				catch (Exception e){}
			}
		}
	}

	public List importEntities(Collection pEntityList)
	{
		return importEntities(pEntityList, false);
	}

	public List importEntities(Collection pEntityList, boolean pPublishImmediately)
	{
		debugOut("in importEntities().");

		List newEntityIDs = null;

		try
		{
			if (pEntityList != null && pEntityList.size() > 0 && collectionConnections != null && collectionConnections.size() > 0)
			{
				// The connection comes from the first element the iterator yields, which must be
				// an Entity. All entities are sent to that collection. Null, not an empty list, is
				// returned on any failure.
				Entity entityKey = (Entity)pEntityList.iterator().next();
				CollectionConnection cc = getCollectionConnection(entityKey);
				InsightRequest request = InsightRequest.newRequest(111, cc.tci, getLocalAddress());
				request.addIntegerParam("USER_ID", cc.tci.getUserID());
				request.addIntegerParam("PROFILE_ID", cc.tci.getProfileID());
				request.addIntegerParam("USER_COLLECTION", cc.tci.getUserCollection());
				request.addObjectParam("ENTITIES", pEntityList);
				request.addBooleanParam("PUBLISH_IMMEDIATELY", pPublishImmediately);
				cc.oos.writeObject(request);
				cc.oos.flush();

				if (waitWhileKeepAlive(1, cc) > 0)
				{
					newEntityIDs = (List)cc.ois.readObject();
				}
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in importEntities():\n" + InsightUtilities.getStackTrace(exc), 2);
		}

		return newEntityIDs;
	}

	/**
	 * Retrieve a List of users (in the form of Strings) who have pending changes for a given collection and change status.
	 *
	 * @param pChangeStatus the change status to search by.  This can be IMPORTED, PENDING, APPROVED,
	 * REJECTED, and ANY.
	 * @param pChangeCategories a List of change categories to filter by.
	 * @param pApprovalLevelMode the approval level mode sent to the server.
	 * @param pIncludeEditorID true to only include changes that were editied by this user, false to include all.
	 * @return a List of user names (as Strings).
	 */
	public List getEntityChangeUsers(int pChangeStatus, List pChangeCategories, int pApprovalLevelMode, boolean pIncludeEditorID)
	{
		debugOut("in getEntityChangeUsers().");

		List users = new Vector(0);

		try
		{
			if (collectionConnections != null && collectionConnections.size() > 0)
			{
				CollectionConnection cc = (CollectionConnection)collectionConnections.get(0);
				InsightRequest request = InsightRequest.newRequest(107, cc.tci, getLocalAddress());
				request.addIntegerParam("PROFILE_ID", cc.tci.getProfileID());
				request.addIntegerParam("USER_COLLECTION", cc.tci.getUserCollection());
				request.addIntegerParam("CHANGE_STATUS", pChangeStatus);
				request.addObjectParam("CHANGE_CATEGORIES", pChangeCategories);
				// When pIncludeEditorID is false, -1 is sent as EDITOR_ID instead of the current
				// user's ID.
				request.addIntegerParam("EDITOR_ID", pIncludeEditorID ? cc.tci.getUserID() : -1);
				request.addIntegerParam("APPROVAL_LEVEL_MODE", pApprovalLevelMode);
				cc.oos.writeObject(request);
				cc.oos.flush();

				if (waitForInput(cc) > 0)
				{
					users = (List)cc.ois.readObject();
				}
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in getEntityChangeUsers():\n" + InsightUtilities.getStackTrace(exc), 2);
		}

		return users;
	}

	/**
	 * Retrieve a List of EntityChangeLists for a given profileID, change status, and change categories.
	 *
	 * @param pEntityTypeKey an EntityTypeKey (wrapper) describing the desired entity type or equivalence standard.
	 * @param pUserID the ID of the user whose change lists are wanted.
	 * @param pChangeStatus the change status to search by.  This can be EquivalenceChange.IMPORTED, PENDING, APPROVED,
	 * REJECTED, and ANY.
	 * @param pChangeCategories a List of change categories to filter by.
	 * @param pApprovalLevelMode the approval level mode sent to the server.
	 * @param pIncludeEditorID true to only include changes that were editied by this user, false to include all.
	 * @return a List of Entity ChangeLists.
	 */
	public List getEntityChangeLists(EntityTypeKey pEntityTypeKey, int pUserID, int pChangeStatus, List pChangeCategories, int pApprovalLevelMode, boolean pIncludeEditorID)
	{
		debugOut("in getEntityChangeLists().");

		List changeLists = new Vector(0);

		try
		{
			if (collectionConnections != null && collectionConnections.size() > 0)
			{
				CollectionConnection cc = getCollectionConnection(pEntityTypeKey);
				InsightRequest request = InsightRequest.newRequest(108, cc.tci, getLocalAddress());
				request.addIntegerParam("ENTITY_TYPE_ID", pEntityTypeKey.getEntityTypeID());
				request.addIntegerParam("USER_ID", pUserID);
				request.addIntegerParam("PROFILE_ID", cc.tci.getProfileID());
				request.addIntegerParam("USER_COLLECTION", cc.tci.getUserCollection());
				request.addIntegerParam("CHANGE_STATUS", pChangeStatus);
				request.addObjectParam("CHANGE_CATEGORIES", pChangeCategories);
				// Same rule as getEntityChangeUsers: -1 unless pIncludeEditorID is true.
				request.addIntegerParam("EDITOR_ID", pIncludeEditorID ? cc.tci.getUserID() : -1);
				request.addIntegerParam("APPROVAL_LEVEL_MODE", pApprovalLevelMode);
				cc.oos.writeObject(request);
				cc.oos.flush();

				// if the version of Trinity is 5.10.18 or newer, do a waitWhileKeepAlive().
				// Otherwise, do a normal waitForInput().
				if (InsightVersion.compareVersions(cc.tci.getServerVersion(), new InsightVersion(5,10,18), 7))
				{
					if (waitWhileKeepAlive(1, cc) > 0)
					{
						changeLists = (List)cc.ois.readObject();
					}
				}
				else
				{
					if (waitForInput(cc) > 0)
					{
						changeLists = (List)cc.ois.readObject();
					}
				}

				for (int i = 0; changeLists != null && i < changeLists.size(); i++)
				{
					((EntityChangeList)changeLists.get(i)).setCollectionKey(cc.tci);
				}
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in getEntityChangeLists():\n" + InsightUtilities.getStackTrace(exc), 2);
		}

		return changeLists;
	}

	/**
	 * Approve or reject entity changes for a given Trinity profileID. If approving changes,
	 * this also will make the approved entities active.
	 *
	 * @param pApproveFlag true to approve the specified changes, false to reject them.
	 * @param pCollectionKey an EntityTypeKey (wrapper) describing the desired entity type or equivalence standard. Set to null to use the first available connection.
	 * @param pUserID the User ID for the user who editted the changes, set to -1 to use all users.
	 * @param pChangeCategories the category of all of the changes, or null for all.
	 * @param pChangeIDs a List of ints representing the changeIDs to approve or reject, or null to do all.
	 * @return true if successful, false if not.
	 */
	public boolean approveEntityChanges(boolean pApproveFlag, CollectionKey pCollectionKey, int pUserID, List pChangeCategories, List pChangeIDs)
	{
		debugOut("in approveEntityChanges().");

		boolean succeeded = false;

		try
		{
			if (collectionConnections != null && collectionConnections.size() > 0)
			{
				CollectionConnection cc;
				// A null key falls back to the first connection instead of being looked up.
				if (pCollectionKey == null)
				{
					cc = (CollectionConnection)collectionConnections.get(0);
				}
				else
				{
					cc = getCollectionConnection(pCollectionKey);
				}

				// A null key or any CollectionKey that is neither an EntityKey nor an
				// EntityTypeKey sends -1 for both IDs. An EntityKey sends both IDs, and an
				// EntityTypeKey sends only the type ID, leaving the entity ID at -1.
				int entityTypeID = -1;
				long entityID = -1;
				if (pCollectionKey instanceof EntityKey)
				{
					entityTypeID = ((EntityKey)pCollectionKey).getEntityTypeID();
					entityID = ((EntityKey)pCollectionKey).getEntityID();
				}
				else if (pCollectionKey instanceof EntityTypeKey)
				{
					entityTypeID = ((EntityTypeKey)pCollectionKey).getEntityTypeID();
				}
				InsightRequest request = InsightRequest.newRequest(109, cc.tci, getLocalAddress());
				request.addBooleanParam("APPROVE_FLAG", pApproveFlag);
				request.addIntegerParam("PROFILE_ID", cc.tci.getProfileID());
				request.addIntegerParam("USER_COLLECTION", cc.tci.getUserCollection());
				request.addIntegerParam("ENTITY_TYPE_ID", entityTypeID);
				request.addLongParam("ENTITY_ID", entityID);
				request.addIntegerParam("USER_ID", pUserID);
				request.addObjectParam("CHANGE_CATEGORIES", pChangeCategories);
				request.addObjectParam("CHANGE_IDS", pChangeIDs);
				request.addIntegerParam("EDITOR_ID", cc.tci.getUserID());
				cc.oos.writeObject(request);
				cc.oos.flush();

				if (waitWhileKeepAlive(1, cc) > 0)
				{
					succeeded = cc.ois.readBoolean();
				}
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in approveEntityChanges():\n" + InsightUtilities.getStackTrace(exc), 2);
		}

		return succeeded;
	}

	/** 
	 * Gets a list of extra approval items that need to be approved for the given changes for the
	 * given entity.
	 */
	public List getExtraApprovalItems(CollectionKey pCollectionKey, long pEntityID, List pChangeCategories)
	{
		debugOut("in getExtraApprovalItems().");

		List retList = new ArrayList();

		try
		{
			if (collectionConnections != null && collectionConnections.size() > 0)
			{
				CollectionConnection cc = pCollectionKey == null ? (CollectionConnection)collectionConnections.get(0) : getCollectionConnection(pCollectionKey);

				// Make sure we're dealing with a version that has this.
				if (cc != null && InsightVersion.compareVersions(cc.tci.getServerVersion(), new InsightVersion(5,10,15), 7))
				{
					InsightRequest request = InsightRequest.newRequest(181, cc.tci, getLocalAddress());
					request.addLongParam("ENTITY_ID", pEntityID);
					request.addObjectParam("CHANGE_CATEGORIES", pChangeCategories);
					cc.oos.writeObject(request);
					cc.oos.flush();

					if (waitWhileKeepAlive(1, cc) > 0)
					{
						debugOut("Receiving data.", 3);
						retList = (List)cc.ois.readObject();
					}
				}
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in approveEntityChanges():\n" + InsightUtilities.getStackTrace(exc), 2);
		}

		return retList;
	}

	/**
	 * Cancel entity changes.
	 *
	 * @param pCollectionKey an EntityTypeKey (wrapper) describing the desired entity type or equivalence standard. Set to null to use the first available connection.
	 * @param pChangeIDs a List of ints representing the changeIDs to cancel, or null for all.
	 * @return true if successful, false if not.
	 */
	public boolean cancelEntityChanges(CollectionKey pCollectionKey, List pChangeIDs)
	{
		debugOut("in cancelEntityChanges().");

		boolean succeeded = false;

		try
		{
			if (collectionConnections != null && collectionConnections.size() > 0)
			{
				CollectionConnection cc;
				if (pCollectionKey == null)
				{
					cc = (CollectionConnection)collectionConnections.get(0);
				}
				else
				{
					cc = getCollectionConnection(pCollectionKey);
				}

				// Same key rules as approveEntityChanges: -1 for any ID the key does not supply.
				int entityTypeID = -1;
				long entityID = -1;
				if (pCollectionKey instanceof EntityKey)
				{
					entityTypeID = ((EntityKey)pCollectionKey).getEntityTypeID();
					entityID = ((EntityKey)pCollectionKey).getEntityID();
				}
				else if (pCollectionKey instanceof EntityTypeKey)
				{
					entityTypeID = ((EntityTypeKey)pCollectionKey).getEntityTypeID();
				}
				InsightRequest request = InsightRequest.newRequest(127, cc.tci, getLocalAddress());
				request.addIntegerParam("PROFILE_ID", cc.tci.getProfileID());
				request.addIntegerParam("USER_COLLECTION", cc.tci.getUserCollection());
				request.addIntegerParam("ENTITY_TYPE_ID", entityTypeID);
				request.addLongParam("ENTITY_ID", entityID);
				request.addObjectParam("CHANGE_IDS", pChangeIDs);
				request.addIntegerParam("EDITOR_ID", cc.tci.getUserID());
				cc.oos.writeObject(request);
				cc.oos.flush();

				if (waitWhileKeepAlive(1, cc) > 0)
				{
					succeeded = cc.ois.readBoolean();
				}
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in cancelEntityChanges():\n" + InsightUtilities.getStackTrace(exc), 2);
		}

		return succeeded;
	}

	/**
	 * Remove rejected entity changes for a given profileID using a user, and a list of
	 * change categories.
	 *
	 * @param pCollectionKey an EntityTypeKey (wrapper) describing the desired entity type or equivalence standard.
	 * @param pUserID the User ID for the user who editted the changes, set to -1 to use all users.
	 * @param pChangeCategories the category of all of the changes, or null for all.
	 * @return true if successful, false if not.
	 */
	public boolean removeRejectedEntityChanges(CollectionKey pCollectionKey, int pUserID, List pChangeCategories)
	{
		return removeRejectedEntityChanges(pCollectionKey, pUserID, pChangeCategories, null);
	}

	/**
	 * Remove rejected entity changes for a given profileID based upon a List of changeID Strings.
	 *
	 * @param pCollectionKey an EntityTypeKey (wrapper) describing the desired entity type or equivalence standard.
	 * @param pChangeIDs a List of ints representing the changeIDs to delete, or null for all.
	 * @return true if successful, false if not.
	 */
	public boolean removeRejectedEntityChanges(CollectionKey pCollectionKey, List pChangeIDs)
	{
		return removeRejectedEntityChanges(pCollectionKey, 0, null, pChangeIDs);
	}

	/**
	 * Remove rejected entity changes for a given profileID.
	 *
	 * @param pCollectionKey an EntityTypeKey (wrapper) describing the desired entity type or equivalence standard. Set to null to use the first available connection.
	 * @param pUserID the User ID for the user who editted the changes, set to -1 to use all users.
	 * @param pChangeCategories the category of all of the changes, or null for all.
	 * @param pChangeIDs a List of ints representing the changeIDs to delete, or null for all.
	 * @return true if successful, false if not.
	 */
	public boolean removeRejectedEntityChanges(CollectionKey pCollectionKey, int pUserID, List pChangeCategories, List pChangeIDs)
	{
		debugOut("in removeRejectedEntityChanges().");

		boolean succeeded = false;

		try
		{
			if (collectionConnections != null && collectionConnections.size() > 0)
			{
				CollectionConnection cc;
				if (pCollectionKey == null)
				{
					cc = (CollectionConnection)collectionConnections.get(0);
				}
				else
				{
					cc = getCollectionConnection(pCollectionKey);
				}

				// Same key rules as approveEntityChanges: -1 for any ID the key does not supply.
				int entityTypeID = -1;
				long entityID = -1;
				if (pCollectionKey instanceof EntityKey)
				{
					entityTypeID = ((EntityKey)pCollectionKey).getEntityTypeID();
					entityID = ((EntityKey)pCollectionKey).getEntityID();
				}
				else if (pCollectionKey instanceof EntityTypeKey)
				{
					entityTypeID = ((EntityTypeKey)pCollectionKey).getEntityTypeID();
				}
				InsightRequest request = InsightRequest.newRequest(128, cc.tci, getLocalAddress());
				request.addIntegerParam("PROFILE_ID", cc.tci.getProfileID());
				request.addIntegerParam("USER_COLLECTION", cc.tci.getUserCollection());
				request.addIntegerParam("ENTITY_TYPE_ID", entityTypeID);
				request.addLongParam("ENTITY_ID", entityID);
				request.addIntegerParam("USER_ID", pUserID);
				request.addObjectParam("CHANGE_CATEGORIES", pChangeCategories);
				request.addObjectParam("CHANGE_IDS", pChangeIDs);
				request.addIntegerParam("EDITOR_ID", cc.tci.getUserID());
				cc.oos.writeObject(request);
				cc.oos.flush();

				if (waitWhileKeepAlive(1, cc) > 0)
				{
					succeeded = cc.ois.readBoolean();
				}
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in removeRejectedEntityChanges():\n" + InsightUtilities.getStackTrace(exc), 2);
		}

		return succeeded;
	}

	public CriterionValue[] getEntityUniqueList(int pEntityTypeID, Field pField,
			int pThreshold, ResultsControllerInterface pController, ResultsProgressListener pListener)
	{
		return getEntityUniqueList(pEntityTypeID, pField, 0, null, pThreshold, pController, pListener);
	}

	public CriterionValue[] getEntityUniqueList(int pEntityTypeID, Field pField, String pStartString,
			int pThreshold, ResultsControllerInterface pController, ResultsProgressListener pListener)
	{
		return getEntityUniqueList(pEntityTypeID, pField, 3, pStartString,
		pThreshold, pController, pListener);
	}

	/**
	 * Sends a request to the Servicer for a list of all the unique values for an EntityType.
	 *
	 * @param pEntityTypeID the ID of the entity type to get unique values for.
	 * @param pField the Field that is being searched on.
	 * @param pRelationship the relationship that will determine which CriterionValues will be
	 * recieved.
	 * @param pComparator the value that will be used by the relationship.
	 * @param pThreshold the threshold used for returning values.
	 * @return CriterionValue[] array of uniqueCriterionValues which could be a zero length array
	 * if no results were fetched.
	 */
	public CriterionValue[] getEntityUniqueList(int pEntityTypeID, Field pField,
	int pRelationship, String pComparator, int pThreshold,
	ResultsControllerInterface pController, ResultsProgressListener pListener)
	{
		debugOut("in getUniqueList().");

		// The collector is created outside the try, so getResults always has something to return,
		// even with no connection or after an exception.
		UniqueListResultCollector ulrc = new UniqueListResultCollector(pRelationship, pComparator, pThreshold, pField.fieldType);
		try
		{
			if (collectionConnections != null && collectionConnections.size() > 0)
			{

				// Get the uniqueList in one bite from the internal pooled connections.
				CollectionConnection cc = (CollectionConnection) collectionConnections.firstElement();
				// The getter runs on its own thread against the first connection and fills ulrc.
				// This method only polls the collector.
				EntityUniqueListGetter eulg = new EntityUniqueListGetter(pEntityTypeID, pField, pRelationship, pComparator, pThreshold, ulrc, pListener, cc, this);
				eulg.start();

			}

			// Wait for all the results to come back, or until the keepAlive kills us.
			while (!ulrc.doneCollecting() && continueThumbRetrieval)
			{
				Thread.sleep(200);
			}

			if (pController != null)
			{
				pController.allResultsGathered();
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in getUniqueList():\n" + InsightUtilities.getStackTrace(exc), 2);
		}

		return ulrc.getResults();
	}

	/**
	 * Sends a request to the Servicer to search on an EntityType usually in the MEDE metadata window.
	 *
	 * @param pEntitySearchQuery the EntitySearchQuery describing the search.
	 * @param pStart the start of the requested results.
	 * @param pLength the number of requested results.
	 * @param pIncludeMediaFiles whether media files are included in the results.
	 * @param pEntityIDsOnly whether only entity IDs are requested.
	 * @return EntitySearchResult[] array of EntitySearchResults queried for.
	 */
	public EntitySearchResult[] getEntitySearchResults(EntitySearchQuery pEntitySearchQuery,
			int pStart, int pLength, boolean pIncludeMediaFiles, boolean pEntityIDsOnly,
			ResultsControllerInterface pController, ResultsProgressListener pListener)
	{
		debugOut("in getEntitySearchResults().");

		EntitySearchResultCollector esrc = new EntitySearchResultCollector();
		try
		{
			if (collectionConnections != null && collectionConnections.size() > 0)
			{

				// Get the search results in one bite from the internal pooled connections.
				CollectionConnection cc = (CollectionConnection) collectionConnections.firstElement();
				// As in getEntityUniqueList, the getter thread fills esrc and this method only
				// waits on it and then reads it.
				EntitySearchResultGetter getter = new EntitySearchResultGetter(pEntitySearchQuery,
						pStart, pLength, pIncludeMediaFiles, pEntityIDsOnly, esrc, pListener, cc, this);
				getter.start();
			}

			// Wait for all the results to come back, or until the keepAlive kills us.
			while (!esrc.doneCollecting() && continueUniqueListRetrieval)
			{
				Thread.sleep(200);
			}

			if (pController != null)
			{
				pController.allResultsGathered();
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in getEntitySearchResults():\n" + InsightUtilities.getStackTrace(exc), 2);
		}

		return esrc.getResults();
	}

	/**
	 * This method retrieves all matching CollectionCodeKey pairs (entityTypeIDs and entityIDs) given an 
	 * EntitySearchQuery object. 
	 * 
	 * @param pEntitySearchQuery The entity search query object to build the query with.
	 * @param pEntityIDsOnly True if only entityIDs should be returned. Set the entityTypeID to -1 in the 
	 * EntityKeyWrapper objects that are returned as ids only.
	 * 
	 * @return Vector A vector of EntityKeyWrapper objects.
	 */
	public Vector getAllEntityKeys(EntitySearchQuery pEntitySearchQuery, boolean pEntityIDsOnly)
	{
		Vector results = new Vector();
		debugOut("================smart client in getAllEntityKeys().");

		try
		{
			if (collectionConnections != null && collectionConnections.size() > 0)
			{
				CollectionConnection cc = (CollectionConnection) collectionConnections.firstElement();
				InsightRequest request = InsightRequest.newRequest(124, cc.tci, getLocalAddress());
				request.addObjectParam("ENTITY_SEARCH_QUERY", pEntitySearchQuery);
				request.addIntegerParam("PROFILE_ID", cc.tci.getProfileID());
				request.addIntegerParam("USER_COLLECTION", cc.tci.getUserCollection());
				request.addBooleanParam("ENTITY_IDS_ONLY_FLAG", pEntityIDsOnly);
				// The session group name and code key come from cc.tci.sessionResults. A null
				// sessionResults throws into the catch, and the empty Vector is returned.
				request.addStringParam("SESSION_GROUP_NAME", cc.tci.sessionResults.sessionGroupName);
				request.addStringParam("SESSION_GROUP_CODE_KEY", cc.tci.sessionResults.sessionCodeKey);
				request.addStringParam("CLIENT_LOCAL_IP", getLocalAddress());
				cc.oos.writeObject(request);
				cc.oos.flush();

				debugOut("Waiting for data.");
				if (waitWhileKeepAlive(1, cc) > 0)
				{
					debugOut("Receiving data.", 3);
					// The reply is an int count followed by exactly that many EntityKeyWrapper
					// objects. A count of zero or less reads nothing and leaves the Vector empty.
					// If a read fails partway, the keys read so far are returned.
					int totalRecords = cc.ois.readInt(); // first int is the amount of records.
					debugOut("received " + totalRecords + " total records from server");

					EntityKeyWrapper ekw = null;
					for (int i=0; i<totalRecords; ++i)
					{
						ekw = (EntityKeyWrapper)cc.ois.readObject();
						ekw.setCollectionKey(cc.tci);
						results.add(ekw);
					}
				}
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in getAllEntityKeys():\n" + InsightUtilities.getStackTrace(exc), 2);
		}

		return results;
	}

	/**
	 * Create a new EquivalenceClass by merging entities.
	 *
	 * @param pQuery an EntityEquivalenceQuery describing the query that generated the results for the list.
	 * @param pPageNumber the page the merge took place on the client - zero-based.
	 * @param pChangeLists a List of EntityChangeLists to be applied to the new merged Entity upon
	 * successful merge.  This can be null.
	 * @param pMergeChildEntities the child entities of the merge.
	 * @return an EquivalenceClass describing the new merged equivalence class.
	 */
	public EquivalenceClass doEntityMerge(EntityEquivalenceQuery pQuery, int pPageNumber, Collection pChangeLists,
											Collection pMergeChildEntities)
	{
		EquivalenceClass rc = null;
		try
		{
			if (collectionConnections != null && collectionConnections.size() > 0)
			{
				CollectionConnection cc = (CollectionConnection) collectionConnections.firstElement();
				InsightRequest request = InsightRequest.newRequest(176, cc.tci, getLocalAddress());
				request.addObjectParam("ENTITY_EQUIVALENCE_QUERY", pQuery);
				// The zero-based page number goes out under the START parameter name.
				request.addIntegerParam("START", pPageNumber);
				request.addObjectParam("ENTITY_CHANGE_LIST", pChangeLists);
				request.addObjectParam("MERGE_CHILD_ENTITIES", pMergeChildEntities);
				request.addIntegerParam("PROFILE_ID", cc.tci.getProfileID());
				request.addIntegerParam("USER_COLLECTION", cc.tci.getUserCollection());
				request.addIntegerParam("USER_ID", cc.tci.getUserID());
				request.addStringParam("SESSION_GROUP_NAME", cc.tci.sessionResults.sessionGroupName);
				request.addStringParam("SESSION_GROUP_CODE_KEY", cc.tci.sessionResults.sessionCodeKey);
				request.addStringParam("CLIENT_LOCAL_IP", getLocalAddress());
				cc.oos.writeObject(request);
				cc.oos.flush();

				debugOut("Waiting for data.");
				if (waitWhileKeepAlive(1, cc) > 0)
				{
					debugOut("Receiving data.", 3);
					rc = (EquivalenceClass)cc.ois.readObject();
				}
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in doEntityMerge():\n" + InsightUtilities.getStackTrace(exc), 2);
		}

		return rc;
	}

	/**
	 * Get a list of EquivalenceClasses matching an EntityEquivalenceQuery.
	 *
	 * @param pStart an int indicating the page number of results to start with (zero based).
	 * @param pLength the number of results requested.
	 * @param pQuery an EntityEquivalenceQuery describing the query to execute.
	 * @return a List of EquivalenceClass objects describing each class that met the criteria.
	 */
	public List getEquivalenceSearchResults(int pStart, int pLength, EntityEquivalenceQuery pQuery)
	{
		List rc = null;
		try
		{
			if (collectionConnections != null && collectionConnections.size() > 0)
			{
				CollectionConnection cc = (CollectionConnection) collectionConnections.firstElement();
				InsightRequest request = InsightRequest.newRequest(175, cc.tci, getLocalAddress());
				request.addObjectParam("ENTITY_EQUIVALENCE_QUERY", pQuery);
				request.addIntegerParam("USER_COLLECTION", cc.tci.getUserCollection());
				request.addStringParam("SESSION_GROUP_NAME", cc.tci.sessionResults.sessionGroupName);
				request.addStringParam("SESSION_GROUP_CODE_KEY", cc.tci.sessionResults.sessionCodeKey);
				request.addStringParam("CLIENT_LOCAL_IP", getLocalAddress());
				request.addIntegerParam("START", pStart);
				request.addIntegerParam("LENGTH", pLength);
				cc.oos.writeObject(request);
				cc.oos.flush();

				debugOut("Waiting for data.");
				if (waitWhileKeepAlive(1, cc) > 0)
				{
					debugOut("Receiving data.", 3);
					// The total result count comes before the list and is stored on the query,
					// together with pStart as the offset. The query object therefore also serves
					// as the paging state for the caller.
					pQuery.setResultCount(cc.ois.readInt());
					pQuery.setResultOffset(pStart);
					rc = (List)cc.ois.readObject();
				}
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in getEquivalenceSearchResults():\n" + InsightUtilities.getStackTrace(exc), 2);
		}

		return rc;
	}

	/**
	 * Sends a request to the Servicer to retrieve a single EntitySearchResult, given an entity key and
	 * and a query in case the result needs to match results from the query.
	 *
	 * @param pEntityKey an EntityKey (wrapper) describing the desired entity type or equivalence standard.
	 * @param pEntitySearchQuery a complete query used to find the entity in question. (Used for focusing
	 * thumbnail images).
	 * @return an EntitySearchResult, or null if the request failed.
	 */
	public EntitySearchResult getEntitySearchResult(EntityKey pEntityKey, EntitySearchQuery pEntitySearchQuery)
	{
		EntitySearchResult esr = null;
		try
		{
			if (collectionConnections != null && collectionConnections.size() > 0)
			{
				// A plain EntityKey is wrapped before sending, with the original key passed as the
				// third argument. A key that already is a wrapper is sent as is.
				if (! (pEntityKey instanceof EntityKeyWrapper))
				{
					pEntityKey = new EntityKeyWrapper(pEntityKey.getEntityTypeID(), pEntityKey.getEntityID(), pEntityKey);
				}
				CollectionConnection cc = (CollectionConnection) collectionConnections.firstElement();
				InsightRequest request = InsightRequest.newRequest(125, cc.tci, getLocalAddress());
				request.addObjectParam("ENTITY_KEY", pEntityKey);
				request.addObjectParam("ENTITY_SEARCH_QUERY", pEntitySearchQuery);
				request.addIntegerParam("PROFILE_ID", cc.tci.getProfileID());
				request.addIntegerParam("USER_COLLECTION", cc.tci.getUserCollection());
				request.addStringParam("SESSION_GROUP_NAME", cc.tci.sessionResults.sessionGroupName);
				request.addStringParam("SESSION_GROUP_CODE_KEY", cc.tci.sessionResults.sessionCodeKey);
				request.addStringParam("CLIENT_LOCAL_IP", getLocalAddress());
				request.addBooleanParam("EXCLUDE_SPS", false);
				cc.oos.writeObject(request);
				cc.oos.flush();

				debugOut("Waiting for data.");
				if (waitWhileKeepAlive(1, cc) > 0)
				{
					debugOut("Receiving data.", 3);
					esr = (EntitySearchResult)cc.ois.readObject();

					if (esr != null)
					{
						esr.setCollectionKey(cc.tci);
					}
				}
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in getEntitySearchResult():\n" + InsightUtilities.getStackTrace(exc), 2);
		}

		return esr;
	}

	/**
	 * Sends a request to the Servicer to retrive all the media files for some of the Person entity
	 * results, normally those viewable in the MEDE metadata window.
	 *
	 * @param pMedeQuery a MediaSearchQuery describing what MediaSearchResults we want.
	 * @param pStart int representing the page of results we want.
	 * @param pLength the number of results requested.
	 * @param pEntityQuery the EntitySearchQuery sent along with the media query.
	 * @param pController the controller to wait for to return the results.
	 * @return MediaSearchResult[] array of MedeSearchResults queried for.
	 */
	public MediaSearchResult[] getMediaSearchResults(MediaSearchQuery pMedeQuery, int pStart,
	int pLength, EntitySearchQuery pEntityQuery, ResultsControllerInterface pController,
	ResultsProgressListener pListener)
	{
		debugOut("in getMediaSearchResults().");

		MediaSearchResult[] results = new MediaSearchResult[0];
		MediaSearchResult msr = null;
		try
		{
			if (collectionConnections != null && collectionConnections.size() > 0)
			{
				CollectionConnection cc = (CollectionConnection) collectionConnections.firstElement();

				if (pListener != null)
				{
					// The listener is told the server was reached before anything is sent. If an
					// exception follows, it is told serverContacted(false) in the catch.
					pListener.serverContacted(true);
				}

				if (!continueThumbRetrieval())
				{
					if (pListener != null)
					{
						pListener.resultLoadFailed();
					}
					return new MediaSearchResult[0];
				}

				InsightRequest request = InsightRequest.newRequest(110, cc.tci, getLocalAddress());
				request.addObjectParam("MEDIA_SEARCH_QUERY", pMedeQuery);
				request.addIntegerParam("PROFILE_ID", cc.tci.getProfileID());
				request.addIntegerParam("USER_COLLECTION", cc.tci.getUserCollection());
				request.addIntegerParam("START", pStart);
				request.addIntegerParam("LENGTH", pLength);
				request.addObjectParam("ENTITY_SEARCH_QUERY", pEntityQuery);
				request.addBooleanParam("EXCLUDE_SPS", false);
				cc.oos.writeObject(request);
				cc.oos.flush();

				debugOut("Waiting for data.");
				if (waitWhileKeepAlive(1, cc) > 0)
				{
					debugOut("Receiving data.", 3);
					// The reply starts with the total record count and the number of results on
					// this page, followed by that many MediaSearchResult objects. pageCount sizes
					// the array, so a negative value throws NegativeArraySizeException into the
					// catch below.
					cc.totalRecords = cc.ois.readInt();
					int pageCount = cc.ois.readInt();

					if (pListener != null)
					{
						pListener.setResultCounts(cc.totalRecords, pageCount);
					}

					results = new MediaSearchResult[pageCount];
					for (int i = 0; i < pageCount; i++)
					{
						// Cancellation is checked before every object read, so it can stop a page
						// partway. The partly filled array is dropped and an empty one returned.
						// On this path the listener gets resultLoadFailed but not
						// resultLoadComplete, and pController is not notified.
						if (!continueThumbRetrieval())
						{
							if (pListener != null)
							{
								pListener.resultLoadFailed();
							}
							return new MediaSearchResult[0];
						}

						if (pListener != null)
						{
							pListener.setResultProgress(i);
						}
						msr = (MediaSearchResult) cc.ois.readObject();
						// A null object here throws at setCollectionKey. The catch then falls
						// through and returns the array already sized to pageCount, with null
						// slots from the failure point on.
						msr.setCollectionKey(cc.tci);
						results[i] = msr;
					}
				}
			}
			if (pController != null)
			{
				pController.allResultsGathered();
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in getMediaSearchResults():\n" + InsightUtilities.getStackTrace(exc), 2);
			if (pListener != null)
			{
				pListener.serverContacted(false);
				pListener.resultLoadFailed();
			}
		}
		// This runs after both success and the catch. On an exception the listener sees
		// resultLoadFailed followed by resultLoadComplete.
		if (pListener != null)
		{
			pListener.resultLoadComplete();
		}
		return results;
	}

	public boolean isValueInValueList(EntityTypeKey pEntityTypeKey, int pFieldID, String pValue)
	{
		debugOut("in isValueInValueList().");

		boolean valueExists = false;

		try
		{
			if (collectionConnections != null && collectionConnections.size() > 0)
			{
				CollectionConnection cc = getCollectionConnection(pEntityTypeKey);
				InsightRequest request = InsightRequest.newRequest(112, cc.tci, getLocalAddress());
				request.addIntegerParam("ENTITY_TYPE_ID", pEntityTypeKey.getEntityTypeID());
				request.addIntegerParam("FIELD_ID", pFieldID);
				request.addStringParam("VALUE", pValue);
				cc.oos.writeObject(request);
				cc.oos.flush();

				if (waitForInput(cc) > 0)
				{
					valueExists = cc.ois.readBoolean();
				}
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in isValueInValueList():\n" + InsightUtilities.getStackTrace(exc), 2);
		}

		return valueExists;
	}

	/**
	 * Retrieve a List of fields for a collection and entity type.
	 *
	 * @param pEntityTypeID an int representing the entityTypeID.
	 * @return a List of Fields.
	 */
	public List getEntityTypeFields(int pEntityTypeID)
	{
		debugOut("in getEntityTypeFields().");

		List fields = new Vector();

		try
		{
			if (collectionConnections != null && collectionConnections.size() > 0)
			{
				CollectionConnection cc = (CollectionConnection)collectionConnections.firstElement();
				InsightRequest request = InsightRequest.newRequest(114, cc.tci, getLocalAddress());
				request.addIntegerParam("ENTITY_TYPE_ID", pEntityTypeID);
				cc.oos.writeObject(request);
				cc.oos.flush();

				if (waitForInput(cc) > 0)
				{
					fields = (List)cc.ois.readObject();
				}
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in getEntityTypeFields():\n" + InsightUtilities.getStackTrace(exc), 2);
		}

		return fields;
	}

	/**
	 * Find all the Entities that can be considered duplicates of a given
	 * Entity.  The returned List of EntityKeys returns everything *except* the Entity
	 * described by the pEntity parameter.
	 *
	 * @param pEntity an Entity describing the entity to find the duplicates of.
	 * @return a List of EntityKeys describing the entities we think are dupes.
	 */
	public List getKeysOfDuplicateEntities(Entity pEntity)
	{
		debugOut("in getKeysOfDuplicateEntities().");

		List entityDupes = new Vector(0);

		try
		{
			if (collectionConnections != null && collectionConnections.size() > 0)
			{

				CollectionConnection cc = getCollectionConnection(pEntity);
				InsightRequest request = InsightRequest.newRequest(129, cc.tci, getLocalAddress());
				request.addObjectParam("ENTITY", pEntity);
				cc.oos.writeObject(request);
				cc.oos.flush();

				if (waitForInput(cc) > 0)
				{
					entityDupes = (List)cc.ois.readObject();
				}
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in getKeysOfDuplicateEntities():\n" + InsightUtilities.getStackTrace(exc), 2);
		}

		return entityDupes;
	}

	/**
	 * Find a count of all references to an Entity from any direction. This count does not
	 * incude the reference to the Entity from the ImageFiles table.
	 * 
	 * @param pEntityKey the Entity to count references for.
	 * 
	 * @return the integer count of all references to the Entity.
	 */
	public int getReferencedEntityCount(Entity pEntityKey)
	{
		debugOut("in getReferencedEntityCount().");
		int count = 0;
		try
		{
			if (collectionConnections != null && collectionConnections.size() > 0)
			{
				CollectionConnection cc = getCollectionConnection(pEntityKey);
				InsightRequest request = InsightRequest.newRequest(130, cc.tci, getLocalAddress());
				request.addIntegerParam("ENTITY_TYPE_ID", pEntityKey.getEntityTypeID());
				request.addLongParam("ENTITY_ID", pEntityKey.getEntityID());
				cc.oos.writeObject(request);
				cc.oos.flush();

				if (waitForInput(cc) > 0) 
				{
					count = cc.ois.readInt();
				}
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in getReferencedEntityCount():\n" + InsightUtilities.getStackTrace(exc), 2);
		}
		return count;
	}

	/**
	 * Saves the List of mediaFile paths, where the original and stream paths are concatenated together
	 * into a single path using Constants.MF_PATH_DIVIDER as a divider.
	 * 
	 * @param pTCI The collectionInfo to copy.
	 * @param pMediaFileList The MediaFileList containing any new MediaFile Paths.
	 * @param pOrigMediaID The media ID (entityID) of the original entity that had the new media files.
	 * @param pLpsID The lps id used to copy the media files to the new collection.
	 * @return true if the server reported success.
	 */
	public boolean saveImportedMediaFiles(TrinityCollectionInfo pTCI, List pMediaFileList, long pOrigMediaID, int pLpsID)
	{
		debugOut("in saveImportedMediaFiles()");
		long newMediaID = -1;
		boolean success = false;
		try
		{
			// There is no collectionConnections check here. A null connection from
			// getCollectionConnection surfaces as an exception in the catch below, and false is
			// returned.
			CollectionConnection cc = getCollectionConnection(pTCI);
	
			InsightRequest request = InsightRequest.newRequest(150, cc.tci, getLocalAddress());
			request.addObjectParam("MEDIA_FILE_LIST", pMediaFileList);
			// We need these in order to moveToTransient and create a TCI
			request.addStringParam("VCID", pTCI.getVCID());
			request.addStringParam("INITIAL_GROUP_OPEN", (pTCI.getInitialGroupOpen()));
			request.addIntegerParam("LPS_ID", pLpsID);
			request.addLongParam("MEDIA_ID", pOrigMediaID);
			
			cc.oos.writeObject(request);
			cc.oos.flush();
			
			debugOut("Waiting for data.");
			if (waitForInput(cc) > 0)
			{
				debugOut("Receiving data.");
				// Both the boolean and the long must be read in this order to keep the stream
				// aligned for the next request on cc.
				success = cc.ois.readBoolean();
				newMediaID = cc.ois.readLong();
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in saveImportedMediaFiles():\n" + InsightUtilities.getStackTrace(exc));
		}
			
		return success;
	}

		
	/**
	 * Returns the id from the LPS_INFO table that matches the passed in lpsPath.
	 * 
	 * @param pTCI The collectionInfo to copy.
	 * @param pLpsPath The lps path to find an ID for.
	 * @param pAddIfNotFound Determines if a new id should be found it none is found to match the lps path.
	 * @return the lpsID for the new LPS, or -1 if the LPS number cannot be found.
	 */
	public int getLpsID(TrinityCollectionInfo pTCI, String pLpsPath, boolean pAddIfNotFound)
	{
		debugOut("in getLpsID()");
		int lpsID = -1;
		try
		{
			// A null connection or any other exception leaves lpsID at -1, the same value used for
			// "not found".
			CollectionConnection cc = getCollectionConnection(pTCI);
	
			InsightRequest request = InsightRequest.newRequest(151, cc.tci, getLocalAddress());
			request.addStringParam("LPS_PATH", pLpsPath);
			request.addObjectParam("COLLECTION_INFO", pTCI);
			request.addBooleanParam("ADD_IF_NEEDED_FLAG", pAddIfNotFound);
			
			cc.oos.writeObject(request);
			cc.oos.flush();
			
			debugOut("Waiting for data.");
			if (waitForInput(cc) > 0)
			{
				debugOut("Receiving data.");
				lpsID = cc.ois.readInt();
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in saveImportedMediaFiles():\n" + InsightUtilities.getStackTrace(exc));
		}
		return lpsID;
	}

	/**
	 * Returns a list of SpsRecord objects. If one of the values cannot be parsed to an int, the value of
	 * SpsRecord.NO_DATA will be used to prevent an exception.
	 * @param pTCI The collectionInfo to get the sps record for. 
	 * @return the List of spsRecord objects found for the collection.
	 */
	public List getSpsRecords(TrinityCollectionInfo pTCI)
	{
		debugOut("in getSpsRecords()");
		List spsRecords = new Vector();
		try
		{
			CollectionConnection cc = getCollectionConnection(pTCI);
	
			InsightRequest request = InsightRequest.newRequest(152, cc.tci, getLocalAddress());
			cc.oos.writeObject(request);
			cc.oos.flush();
			
			debugOut("Waiting for data.");
			if (waitForInput(cc) > 0)
			{
				debugOut("Receiving data.");
				spsRecords = (List)cc.ois.readObject();
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in getSpsRecords():\n" + InsightUtilities.getStackTrace(exc));
		}
		return spsRecords;
	}

	/**
	 * Inserts multiple new SpsNumbers into the SPS_INFO table. This should be done before calling saveImportedMediaFiles for this set of mediafiles, 
	 * since the spsnNumber used by saveImportedMediaFiles is by definition, one of these sps numbers, normally the first one inserted here. 
	 *  
	 * @param pTCI The collectionInfo to copy.
	 * @param pNewSpsRecords the List of new sps records to insert.
	 * @return the spsNumber returned by the server, or -1 if none was received.
	 */
	public int addNewSpsRecords(TrinityCollectionInfo pTCI, List pNewSpsRecords)
	{
		debugOut("in addNewSpsRecords()");
		int spsNumber = -1;
		try
		{
			// Any failure leaves spsNumber at -1, so -1 means both "none received" and "request
			// failed".
			CollectionConnection cc = getCollectionConnection(pTCI);
	
			InsightRequest request = InsightRequest.newRequest(153, cc.tci, getLocalAddress());
			request.addObjectParam("SPS_RECORDS", pNewSpsRecords);
			cc.oos.writeObject(request);
			cc.oos.flush();
			
			debugOut("Waiting for data.");
			if (waitForInput(cc) > 0)
			{
				debugOut("Receiving data.");
				spsNumber = cc.ois.readInt();
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in addNewSpsRecords():\n" + InsightUtilities.getStackTrace(exc));
		}

		return spsNumber;
	}

	/**
	 * Checks the CATALOG_TEMPLATE table to see if the catalogTemplateName is unique
	 * performed on save of catalogtemplate and on save of collection.
	 * @param pName the name to check.
	 * @return boolean. true if the name isn't already used.
	 */
	public boolean isCatalogTemplateNameUnique(String pName)
	{
		debugOut("in isCatalogTemplateNameUnique");
		boolean rc = false;
		try
		{
			// A null first connection throws into the catch, which leaves rc false and reports the
			// name as not unique.
			CollectionConnection cc = getFirstCollectionConnection();
			InsightRequest request = InsightRequest.newRequest(158, cc.tci, getLocalAddress());
			request.addStringParam("CATALOG_TEMPLATE_NAME", pName);
			cc.oos.writeObject(request);
			cc.oos.flush();

			if (waitForInput(cc) > 0)
			{
				debugOut("Receiving data.");
				rc = cc.ois.readBoolean();
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in isCatalogTemplateNameUnique:\n" + InsightUtilities.getStackTrace(exc));
		}
		return rc;
	}

	/**
	 * Get a Set of CatalogTemplates (all object that extend BaseTemplate).
	 * @return a set of populated CatalogTemplates.
	 */
	public Set getCatalogTemplates()
	{
		debugOut("in getCatalogTemplates()");
		Set rc = null;
		try
		{
			CollectionConnection cc = getFirstCollectionConnection();
			InsightRequest request = InsightRequest.newRequest(157, cc.tci, getLocalAddress());
			cc.oos.writeObject(request);
			cc.oos.flush();
			
			if (waitForInput(cc) > 0)
			{
				debugOut("Receiving data.");
				rc = (Set)cc.ois.readObject();
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in getCatalogTemplates:\n" + InsightUtilities.getStackTrace(exc));
		}
		return rc;
	}

	/**
	 * Get a set of the standard names. Uses the keys from the templateNameToObjectClassMap Hashtable.
	 */
	public Set getStandardNames()
	{
		debugOut("in getCatalogTemplates()");
		Set rc = null;
		try
		{
			CollectionConnection cc = getFirstCollectionConnection();
			InsightRequest request = InsightRequest.newRequest(178, cc.tci, getLocalAddress());
			cc.oos.writeObject(request);
			cc.oos.flush();
			
			if (waitForInput(cc) > 0)
			{
				debugOut("Receiving data.");
				rc = (Set)cc.ois.readObject();
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in getCatalogTemplates:\n" + InsightUtilities.getStackTrace(exc));
		}
		return rc;
	}
	
	/**
	 * Checks the CATALOG_TEMPLATE_RELEATION table for templates that are used by this template. These
	 * templates would appear as the mastertemplate ids and would be returned. If there are dependent
	 * templates, then the user should not be able to delete the template, if there are no dependent
	 * templates then the template can be deleted.
	 * 
	 * @param pBaseTemplate the BaseTemplate to check if it is used by a collection.
	 * @return A List of Strings, each String is a collection identifier for that collection using this template.
	 */
	public List getDependentCollections(BaseTemplate pBaseTemplate)
	{
		debugOut("in getDependentCollections()");
		List rc = new Vector();
		try
		{
			CollectionConnection cc = getFirstCollectionConnection();
			InsightRequest request = InsightRequest.newRequest(183, cc.tci, getLocalAddress());
			request.addIntegerParam("CATALOG_TEMPLATE_ID", pBaseTemplate.getTemplateID());
			cc.oos.writeObject(request);
			cc.oos.flush();
			
			if (waitForInput(cc) > 0)
			{
				debugOut("Receiving data.");
				rc = (List)cc.ois.readObject();
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in getDependentCollections:\n" + InsightUtilities.getStackTrace(exc));
		}
		return rc;
	}
	
	/** 
	 * Delete A catalog template from the DB on the servicer.
	 * @param pTemplate the BaseTemplate object.
	 * @return true if the comand was successful.
	 */
	public boolean deleteCatalogTemplate(BaseTemplate pTemplate)
	{
		debugOut("in deleteCatalogTemplate().");
		boolean templateDeleted = false;

		try
		{
			if (collectionConnections != null && collectionConnections.size() > 0)
			{
				CollectionConnection cc = getFirstCollectionConnection();
				InsightRequest request = InsightRequest.newRequest(184, cc.tci, getLocalAddress());
				request.addObjectParam("CATALOG_TEMPLATE", pTemplate);
				cc.oos.writeObject(request);
				cc.oos.flush();

				if (waitWhileKeepAlive(1, cc) > 0)
				{
					debugOut("Receiving data.");
					templateDeleted = cc.ois.readBoolean();
				}
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in deleteCatalogTemplate():\n" + InsightUtilities.getStackTrace(exc), 2);
		}

		return templateDeleted;
	}
	
	/** 
	 * Save a catalog template to the DB.
	 * @param pTemplate the BaseTemplate object.
	 * @return the BaseTemplate that just saved to the server.
	 */
	public BaseTemplate saveCatalogTemplate(BaseTemplate pTemplate)
	{
		debugOut("in saveCatalogTemplate");
		BaseTemplate rc = null;
		boolean success = false;
		try
		{
			CollectionConnection cc = getFirstCollectionConnection();
			InsightRequest request = InsightRequest.newRequest(156, cc.tci, getLocalAddress());
			request.addObjectParam("CATALOG_TEMPLATE", pTemplate);
			cc.oos.writeObject(request);
			cc.oos.flush();
			
			debugOut("Waiting for data.");
			if (waitWhileKeepAlive(1, cc) > 0)
			{
				debugOut("Receiving data.");
				success = cc.ois.readBoolean();
				rc = (BaseTemplate)cc.ois.readObject();
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in saveCatalogTemplate:\n" + InsightUtilities.getStackTrace(exc));
		}
		// The template is returned only when the leading boolean is true. It is read from the
		// stream in every case, because leaving it unread would shift the next reply on this
		// connection.
		if(success){
			return rc;
		}
		else
		{
			return null;
		}
	}
	
	public BaseTemplate updateCatalogTemplate(BaseTemplate pTemplate, BaseTemplate pOrigTemplate)
	{
		debugOut("in updateCatalogTemplate");
		BaseTemplate rc = null;
		boolean success = false;
		try
		{
			CollectionConnection cc = getFirstCollectionConnection();
			InsightRequest request = InsightRequest.newRequest(185, cc.tci, getLocalAddress());
			request.addObjectParam("CATALOG_TEMPLATE", pTemplate);
			request.addObjectParam("CATALOG_TEMPLATE_ORIG", pOrigTemplate);
			cc.oos.writeObject(request);
			cc.oos.flush();
			
			debugOut("Waiting for data.");
			if (waitWhileKeepAlive(1, cc) > 0)
			{
				debugOut("Receiving data.");
				// The same rule as saveCatalogTemplate: the boolean and the template are both
				// consumed, and the template is returned only when the boolean is true.
				success = cc.ois.readBoolean();
				rc = (BaseTemplate)cc.ois.readObject();
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in updateCatalogTemplate:\n" + InsightUtilities.getStackTrace(exc));
		}
		if(success){
			return rc;
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Gets a CollectionBuildingTemplate object from the database and returns it.
	 * 
	 * @return The CollectionBuildingTemplate object.
	 */
	public CollectionBuildingTemplate getCollectionBuildingTemplate()
	{
		CollectionBuildingTemplate template = null;
		try
		{
			debugOut("in getCollectionBuildingTemplate().");
			CollectionConnection cc = getFirstCollectionConnection();
			InsightRequest request = InsightRequest.newRequest(154, cc.tci, getLocalAddress());
			cc.oos.writeObject(request);
			cc.oos.flush();
			
			debugOut("Waiting for data.");
			if (waitForInput(cc) > 0)
			{
				debugOut("Receiving data.");
				template = (CollectionBuildingTemplate)cc.ois.readObject();
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in getCollectionBuildingTemplate():\n" + InsightUtilities.getStackTrace(exc));
		}
		return template;
	}

	/**
	 * Creates a new virtual collection using the passed in CollectionBuildingObject, collectionName, and new vcid. 
	 * 
	 * @param pCD the CollectionBuildingObject to save.
	 * @param pCollectionName the name of the new Virtual Collection.
	 * @param pVCID the new vcid for the Virtual Collection.
	 * @return boolean true, if the virtual collection was successfully created.
	 */
	public boolean createVirtualCollection(CollectionBuildingObject pCD, String pCollectionName, String pVCID)
	{
		boolean rc = false;
		try
		{
			debugOut("in createVirtualCollection().");
			CollectionConnection cc = getCollectionConnection(pCD);
			InsightRequest request = InsightRequest.newRequest(182, cc.tci, getLocalAddress());
			request.addObjectParam("PERSONAL_COLLECTION", pCD);
			request.addStringParam("COLLECTION_NAME", pCollectionName);
			request.addStringParam("VCID", pVCID);
			// pCD is serialized during writeObject, so moveToTransient must come right before it
			// and restoreFromTransient right after the flush. The request only holds a reference
			// to pCD, so the order relative to addObjectParam does not matter.
			pCD.moveToTransient();
			cc.oos.writeObject(request);
			cc.oos.flush();
			pCD.restoreFromTransient();
			
			if (waitWhileKeepAlive(1, cc) > 0)
			{
				debugOut("Receiving data.");
				rc = cc.ois.readBoolean();
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in createVirtualCollection():\n" + InsightUtilities.getStackTrace(exc));
		}
		return rc;
	}

	
	/**
	 * Save a CollectionBuildingObject to the DB. This works for both VCs and PCs.
	 * @param pCD a CollectionBuildingObject to save.
	 */
	public boolean saveCollectionBuildingObject(CollectionBuildingObject pCD)
	{
		boolean success = false;
		try
		{
			debugOut("in saveCollectionBuildingObject().");
			CollectionConnection cc = getCollectionConnection(pCD);
			InsightRequest request = InsightRequest.newRequest(137, cc.tci, getLocalAddress());
			request.addObjectParam("PERSONAL_COLLECTION", pCD);
			// moveToTransient and restoreFromTransient bracket the write for the same reason as in
			// createVirtualCollection: the object is serialized inside writeObject.
			pCD.moveToTransient();
			cc.oos.writeObject(request);
			cc.oos.flush();
			pCD.restoreFromTransient();
			
			debugOut("Waiting for data.");
			if (waitWhileKeepAlive(1, cc) > 0)
			{
				debugOut("Receiving data.");
				success = cc.ois.readBoolean();
				// The reply is a boolean, then the collection ID as a String, then an Integer
				// unique ID. Two Strings follow only for a non-personal collection, and a VCID
				// String after them only when the collection type is VIRTUAL_TYPE. Because these
				// reads branch on pCD, its personal flag and type decide how many objects are
				// consumed.
				String collectionID = (String)cc.ois.readObject();
				// Integer.parseInt throws NumberFormatException on a non-numeric ID. The catch
				// below logs it, and the method returns the boolean already read into success.
				pCD.setCollectionID(Integer.parseInt(collectionID));
				Integer uniqueCollectionID = (Integer)cc.ois.readObject();
				pCD.setUniqueCollectionID(uniqueCollectionID);
				if(!pCD.isPersonalCollection())
				{
					pCD.setCollectionUserGroupName((String)cc.ois.readObject());
					pCD.setCollectionUserGroupCodeKey((String)cc.ois.readObject());
					if(pCD.getCollectionType().equals(CollectionBuildingObject.VIRTUAL_TYPE))
					{
						pCD.setVCID((String)cc.ois.readObject());
					}
				}
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in savePersonalCollection():\n" + InsightUtilities.getStackTrace(exc));
		}
		return success;
	}

	/**
	 * Returns the number of records of the given entity type in a collection.
	 * 
	 * @param pTCI the collection information  
	 * @param pEntityTypeID the entity type id to get a count for.
	 * @return A Long with the count. Returns null if an error occurs.
	 */
	public Long getEntityCount(TrinityCollectionInfo pTCI, int pEntityTypeID)
	{
		Long count = null;
		CollectionConnection cc = getCollectionConnection(pTCI);
		if (cc != null)
		{
			try
			{
				InsightRequest request = InsightRequest.newRequest(
						186, cc.tci, getLocalAddress());
				request.addIntegerParam("ENTITY_TYPE_ID", pEntityTypeID);
				cc.oos.writeObject(request);
				cc.oos.flush();

				debugOut("Waiting for data.");
				if (waitForInput(1, cc) > 0)
				{
					debugOut("Receiving data.");
					count = new Long(cc.ois.readLong());
				}                    
			}
			catch (Exception exc)
			{
				debugOut("Exception in getEntityCount():\n" + InsightUtilities.getStackTrace(exc));
			}
		}
		// A reply of -1, a wait with no input, a null connection and an exception all return null.
		// A real count of 0 is returned as 0.
		return count == null || count.equals(new Long(-1)) ? null : count; // -1 is returned if an error.
	}
}
