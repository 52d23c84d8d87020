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
 * Smart client for the MEDE tools.  This class
 * handles the details of generating the server requests required by
 * the MEDE tools and returning the data, when applicable.
 *
 */
public class MedeSmartClient extends InsightSmartClient implements InsightServicerCommands {
    /**
     *  Sends a debug message through Debug.debugOut with priority 3.
     * @param message - the message to send.
     */
    public static void debugOut(String message) {
        debugOut(message, Debug.HIGH);
    }

    /**
     *  Sends a debug message of a certain priority.
     * @param message - message to send
     * @param priority - It falls through to Debug.debugOut(msg, priority).
     */
    public static void debugOut(String message, int priority) {
            // Every message gets the class name prefix so its lines can be picked out of the
            // shared debug output.
            Debug.debugOut("MedeSmartClient: " + message, priority);
    }

    /**
     * Constructs an empty InsightSmartClient backed by connections
     * that are to be made the to list of CollectionKeys.
     *
     * @param collectionInfoList a list of CollectionKeys that describe the
     *        collections to connect to.
     */
    public MedeSmartClient(List collectionInfoList) {
        super(collectionInfoList);
    }

    /**
     * Constructs an empty InsightSmartClient backed by connections
     * that are to be made the to list of CollectionKeys.
     *
     * @param collectionInfoList a list of CollectionKeys that describe the
     *        collections to connect to.
     * @param collectionInfo a CollectionKey that describes the initial
     *        collection to connect to.
     */
    public MedeSmartClient(List collectionInfoList, CollectionKey collectionInfo) {
        super(collectionInfoList, collectionInfo);
    }

    /**
     * Constructs an InsightSmartClient to connect to the specified
     *  Servicer.
     *
     * @param dsHostName Servicer host name
     * @param dsPort Servicer port
     */
    public MedeSmartClient(String dsHostName, int dsPort) {
        super(dsHostName, dsPort);
    }

    /**
     * Constructs an InsightSmartClient for the specified collection.
     *
     * @param collectionInfo a CollectionKey that describes the collection to
     *        be logged into.
     */
    public MedeSmartClient(TrinityCollectionInfo collectionInfo) {
        super(collectionInfo);
    }

    /**
     * Retrieves the list of all Field objects from the selected collections.
     *
     * @return a non-null (but possibly empty) Vector of all fields
     */
    public Vector getFieldList() {
        debugOut("in getFieldList().");
        Vector fields = new Vector(0);
        try {
            // Only the first connection is queried, even when several collections are open.
            if (collectionConnections != null && collectionConnections.size() > 0) {
                CollectionConnection cc = (CollectionConnection)collectionConnections.firstElement();
                InsightRequest req = InsightRequest.newRequest(94, cc.tci,
                                                               getLocalAddress());
                // Each request is one InsightRequest, written and flushed before the wait. The
                // reply is then read in the exact order the server writes it. A read of the wrong
                // type or count leaves this connection out of step for later calls.
                cc.oos.writeObject(req);
                cc.oos.flush();
                // The reply is read only when waitForInput returns a positive value. Otherwise the
                // empty Vector is returned.
                if(waitForInput(cc)>0)
                    fields = (Vector)cc.ois.readObject();
            }
        } catch (Exception e) {
            debugOut("Exception in getFieldList():\n" + InsightUtilities.getStackTrace(e), Debug.MEDIUM);
        }
        return fields;
    }

    /**
     * Determines whether the current (first) collection is enabled for MEDE.
     *
     * @return true if the current collection is enabled for MEDE, otherwise false.
     */
    public boolean isMedeEnabled() {
        debugOut("in isMedeEnabled().");
        boolean isEnabled = false;
        try {
            if (collectionConnections != null && collectionConnections.size() > 0) {
                CollectionConnection cc = (CollectionConnection)collectionConnections.firstElement();
                InsightRequest req = InsightRequest.newRequest(93, cc.tci,
                                                               getLocalAddress());
                cc.oos.writeObject(req);
                cc.oos.flush();
                // false is returned when there are no connections, no reply or an error, as well
                // as when the server answers false.
                if(waitForInput(cc)>0)
                    isEnabled = cc.ois.readBoolean();
            }
        } catch (Exception e) {
            debugOut("Exception in isMedeEnabled():\n" + InsightUtilities.getStackTrace(e), Debug.MEDIUM);
        }
        return isEnabled;
    }

    /**
     * Updates the given MedePrivileges object with the inverted and source
     * commit levels returned by the server.
     *
     * @param mp the MedePrivileges object to send and update.
     */
    public void getCommitApprovalLevels(MedePrivileges mp) {
        debugOut("Retrieving commit approval levels.");
        try {
            if (collectionConnections != null && collectionConnections.size() > 0) {
                CollectionConnection cc = (CollectionConnection)collectionConnections.firstElement();
                InsightRequest req = InsightRequest.newRequest(
                                177, cc.tci, getLocalAddress());
                // The caller's MedePrivileges object is itself sent in the request. Only the two
                // commit levels from the reply are copied back into it.
                req.addObjectParam("MEDE_PRIVS", mp);
                cc.oos.writeObject(req);
                cc.oos.flush();
                if(waitForInput(cc)>0) {
                    MedePrivileges returnedMp = (MedePrivileges)cc.ois.readObject();
                    // Only the inverted and source commit levels are updated. Every other value in
                    // mp stays as the caller set it. With no reply or an exception, mp is left
                    // untouched.
                    mp.setInvertedCommitLevel(returnedMp.getInvertedCommitLevel());
                    mp.setSourceCommitLevel(returnedMp.getSourceCommitLevel());
                }
            }
        } catch (Exception e) {
            debugOut("Exception in getCommitApprovalLevels():\n" + InsightUtilities.getStackTrace(e), Debug.MEDIUM);
        }
    }

    /**
     * Retrieves a MedePrivileges object for the specified user.
     *
     * @param user a User object representing the current logged-in user.
     * @return the MedePrivileges for the user (approval level, MEDE user ID
     *         and permissions), or null, if an error occured.
     */
    public MedePrivileges getMedePrivileges(InsightUser user) {
        debugOut("Retrieving MEDE privileges.");
        // null is returned when there is no connection, no reply or an exception, so callers must
        // check for null before use.
        MedePrivileges mp = null;
        try {
            if (collectionConnections != null && collectionConnections.size() > 0) {
                CollectionConnection cc = (CollectionConnection)collectionConnections.firstElement();
                InsightRequest req = InsightRequest.newRequest(95, cc.tci,
                                                               getLocalAddress());
                // Profile ID and user collection come from the first connection's tci, together
                // with the user object itself.
                req.addIntegerParam("PROFILE_ID", cc.tci.getProfileID());
                req.addIntegerParam("USER_COLLECTION", cc.tci.getUserCollection());
                req.addObjectParam("USER", user);

                cc.oos.writeObject(req);
                cc.oos.flush();
                if(waitForInput(cc)>0) {
                    // Three ints arrive in this fixed order: approval level, user ID, permissions.
                    // Swapping the reads would silently assign wrong values, because all three are
                    // ints.
                    int approvalLevel = cc.ois.readInt();
                    int meUserID = cc.ois.readInt();
                    int canEdit = cc.ois.readInt();

                    //Update the user's meUserID and current tci's userID.
                    user.setUserID(meUserID);
                    cc.tci.setUserID(meUserID);

                    //Convert return values into Mede Privileges.
                    Hashtable mpTable = new Hashtable();
                    mpTable.put("approval-level", new Integer(approvalLevel));
                    mpTable.put("mede-user-ID", new Integer(meUserID));
                    mpTable.put("permissions", new Integer(canEdit));
                    mp = new MedePrivileges(mpTable);
                }
            }
        } catch (Exception e) {
            debugOut("Exception in getMedePrivileges():\n" + InsightUtilities.getStackTrace(e), Debug.MEDIUM);
        }
        return mp;
    }

    /**
     * Retrieves a list of EntityType objects defined in the current server.  For
     * all EntityType objects in the list, the collection key will be set.
     *
     * @return a non-null (but possibly empty) List.
     */
    public List getEntityTypes() {
        debugOut("in getEntityTypes().");
        List entityTypes = new Vector(0);
        try {
            if (collectionConnections != null && collectionConnections.size() > 0) {
                CollectionConnection cc = (CollectionConnection)collectionConnections.firstElement();
                InsightRequest req = InsightRequest.newRequest(
                                96, cc.tci, getLocalAddress());
                cc.oos.writeObject(req);
                cc.oos.flush();
                if(waitForInput(cc)>0)
                    entityTypes = (List)cc.ois.readObject();
                // After a null reply, the loop guard stops before the first cast, and null is
                // returned in place of the initial empty Vector.
                for (int i = 0; entityTypes != null && i < entityTypes.size(); i++)
                    ((EntityType)entityTypes.get(i)).setCollectionKey(cc.tci);
            }
        } catch (Exception e) {
            debugOut("Exception in getEntityTypes():\n" + InsightUtilities.getStackTrace(e), Debug.MEDIUM);
        }
        return entityTypes;
    }

    /**
     * Retrieves the entity type relationships from the current server.
     *
     * @return the list of entity type relationships (a List of
     *   EntityTypeRelationship objects).  The list will be empty if there are
     *   no connections.  The list will be null if no response arrives from the
     *   server or if an exception occurs.
     */
    public List getEntityTypeRelationships() {
        debugOut("in getEntityTypeRelationships().");
        List entityTypeRelationships = new Vector(0);
        try {
            if (collectionConnections != null && collectionConnections.size() > 0) {
                CollectionConnection cc = (CollectionConnection) collectionConnections.firstElement();
                InsightRequest req = InsightRequest.newRequest(
                                148, cc.tci, getLocalAddress());
                cc.oos.writeObject(req);
                cc.oos.flush();
                // Unlike the other list getters, no reply gives null rather than an empty list.
                // The empty Vector is returned only when there are no connections at all.
                if(waitForInput(cc)>0)
                    entityTypeRelationships = (List) cc.ois.readObject();
                else 
                    entityTypeRelationships = null;
            }
        } catch (Exception e) {
            debugOut("Exception in getEntityTypeRelationships():\n" + InsightUtilities.getStackTrace(e), Debug.MEDIUM);
            // An exception also gives null, so null means no reply or an error, and an empty list
            // means no connections or an empty answer.
            entityTypeRelationships = null; 
        }
        return entityTypeRelationships;
    }

    /**
     * Retrieves a list of Entity objects from the current server. For all Entity objects
     * in the list, the collection info will be set.
     *
     * @param keys a List of EntityKey objects that represent the entities.
     * @return a non-null (but possibly empty) List.
     */
    public List getEntities(List keys) {
        debugOut("in getEntities().");
        List entities = new Vector(0);
        try {
            if (keys != null && keys.size() > 0 && collectionConnections != null && collectionConnections.size() > 0) {
                // Each key is sent as an EntityKeyWrapper built from only its entity type ID and
                // entity ID. Every element of keys must be an EntityKey, or the cast throws and
                // the empty list is returned.
                List keysToSave = new Vector(keys.size());
                for (int i = 0; i < keys.size(); i++) {
                    EntityKey ek = (EntityKey)keys.get(i);
                    keysToSave.add(new EntityKeyWrapper(ek.getEntityTypeID(), ek.getEntityID()));
                }
                //Figure out which server to get the entities from.
                CollectionConnection cc = getCollectionConnection((EntityKey)keys.get(0));

                InsightRequest req = InsightRequest.newRequest(
                                97, cc.tci, getLocalAddress());
                req.addObjectParam("ENTITIES", keysToSave);

                cc.oos.writeObject(req);
                cc.oos.flush();
                if(waitForInput(cc)>0)
                    entities = (List)cc.ois.readObject();
                // Every returned Entity is tagged with this connection's tci. A null reply skips
                // this loop and null is returned, despite the empty list set up at the start.
                for (int i = 0; entities != null && i < entities.size(); i++)
                    ((Entity)entities.get(i)).setCollectionKey(cc.tci);
            }
        } catch (Exception e) {
            debugOut("Exception in getEntities():\n" + InsightUtilities.getStackTrace(e), Debug.MEDIUM);
        }
        return entities;
    }

    /**
     * Retrieves a single Entity object from the current server; its collection
     * key will be set.
     *
     * @param ek the EntityKey of the entity to retrieve.
     * @return the Entity, or null if it could not be retrieved.
     */
    public Entity getEntity(EntityKey ek) {
        debugOut("in getEntity().");
        Entity entity = null;
        try {
            if (collectionConnections != null && collectionConnections.size() > 0) {
                //Figure out which server to get the entities from.
                CollectionConnection cc = getCollectionConnection(ek);

                InsightRequest req = InsightRequest.newRequest(
                                98, cc.tci, getLocalAddress());
                req.addIntegerParam("ENTITY_TYPE_ID", ek.getEntityTypeID());
                req.addLongParam("ENTITY_ID", ek.getEntityID());

                cc.oos.writeObject(req);
                cc.oos.flush();
                if(waitForInput(cc)>0)
                    entity = (Entity)cc.ois.readObject();
                // Only a non-null entity is tagged with the connection's tci. No reply or an error
                // gives null.
                if (entity != null)
                    entity.setCollectionKey(cc.tci);
            }
        } catch (Exception e) {
            debugOut("Exception in getEntity():\n" + InsightUtilities.getStackTrace(e), Debug.MEDIUM);
        }
        return entity;
    }

    /**
     * Retrieves the first entity of the specified entity type whose field
     * has the given value.  The total number of matches is stored in the
     * connection's totalRecords.
     *
     * @param et the EntityTypeKey of the entity type to search.
     * @param fieldID an integer representing the field ID of the value to search
     *   for.
     * @param value the value to search for.
     * @return the first matching Entity, or null.
     */
    public Entity getEntityByFieldValue(EntityTypeKey et, int fieldID, String value) {
        debugOut("in getEntityByFieldValue().");
        Entity entity = null;
        try {
            if (collectionConnections != null && collectionConnections.size() > 0) {
                //Figure out which server to get the entities from.
                CollectionConnection cc = getCollectionConnection(et);

                InsightRequest req = InsightRequest.newRequest(
                                99, cc.tci, getLocalAddress());
                req.addIntegerParam("ENTITY_TYPE_ID", et.getEntityTypeID());
                req.addIntegerParam("FIELD_ID", fieldID);
                req.addStringParam("VALUE", value);
                cc.oos.writeObject(req);
                cc.oos.flush();
                if(waitForInput(cc)>0) {
                    // The match count is read before the entity, in the same order the server
                    // sends them. The count stays in cc.totalRecords for the caller to read after
                    // this method returns.
                    cc.totalRecords = cc.ois.readInt();
                    entity = (Entity)cc.ois.readObject();
                }
                if (entity != null)
                    entity.setCollectionKey(cc.tci);
            }
        } catch (Exception e) {
            debugOut("Exception in getEntityByFieldValue():\n" + InsightUtilities.getStackTrace(e), Debug.MEDIUM);
        }
        return entity;
    }

    /**
     * Retrieves a range of entities of the specified entity type whose field
     * has the given value.  The total number of matches is stored in the
     * connection's totalRecords.
     *
     * @param et the EntityTypeKey of the entity type to search.
     * @param fieldID an integer representing the field ID of the value to search
     *   for.
     * @param value the value to search for.
     * @param start the position of the first result to return.
     * @param length the number of results to return.
     * @return a List of Entity objects, or null if an error occurred.
     */
     public List getEntitiesByFieldValue(EntityTypeKey et, int fieldID, String value,
                                            int start, int length) {
        debugOut("in getEntitiesByFieldValue().");
        // This method starts from null rather than an empty list, so no connection, no reply and
        // an exception all give null.
        List entities = null;
        try {
            if (collectionConnections != null && collectionConnections.size() > 0) {
                //Figure out which server to get the entities from.
                CollectionConnection cc = getCollectionConnection(et);

                InsightRequest req = InsightRequest.newRequest(
                                131, cc.tci, getLocalAddress());
                req.addIntegerParam("ENTITY_TYPE_ID", et.getEntityTypeID());
                req.addIntegerParam("FIELD_ID", fieldID);
                req.addStringParam("VALUE", value);
                req.addIntegerParam("START", start);
                req.addIntegerParam("LENGTH", length);
                cc.oos.writeObject(req);
                cc.oos.flush();
                if(waitForInput(cc)>0) {
                    // The count is read before the list, as in getEntityByFieldValue. start and
                    // length select the page, and totalRecords holds the full number of matches.
                    cc.totalRecords = cc.ois.readInt();
                    entities = (List)cc.ois.readObject();
                }
                for (int i = 0; entities != null && i < entities.size(); i++)
                    ((Entity)entities.get(i)).setCollectionKey(cc.tci);
            }
        } catch (Exception e) {
            debugOut("Exception in getEntitiesByFieldValue():\n" + InsightUtilities.getStackTrace(e), Debug.MEDIUM);
        }
        return entities;
    }

    /**
     * Retrieves the specified entity lock from the requested server.
     *
     * @param eKey the EntityKey of the required entity lock.
     * @return the EntityLock returned by the server or null, if an error occured.
     */
    public EntityLock getEntityLock(EntityKey eKey) {
        debugOut("in getEntityLock().");
        EntityLock entityLock = null;
        try {
            if (collectionConnections != null && collectionConnections.size() > 0) {
                //Figure out which server to get the entities from.
                CollectionConnection cc = getCollectionConnection(eKey);

                InsightRequest req = InsightRequest.newRequest(
                                105, cc.tci, getLocalAddress());
                req.addIntegerParam("ENTITY_TYPE_ID", eKey.getEntityTypeID());
                req.addLongParam("ENTITY_ID", eKey.getEntityID());
                // The lock is requested for the user ID stored on this connection's tci.
                req.addIntegerParam("USER_ID", cc.tci.getUserID());

                cc.oos.writeObject(req);
                cc.oos.flush();
                if(waitForInput(cc)>0)
                    entityLock = (EntityLock)cc.ois.readObject();
                if (entityLock != null)
                    entityLock.setCollectionKey(cc.tci);
            }
        } catch (Exception e) {
            debugOut("Exception in getEntityLock():\n" + InsightUtilities.getStackTrace(e), Debug.MEDIUM);
        }
        return entityLock;
    }

    /**
     * Unlocks the specified entity lock in the requested server.
     *
     * @param eKey the EntityKey for which to release the lock.
     * @return true if the unlock is successful, otherwise false.
     */
    public boolean unlockEntity(EntityKey eKey) {
        debugOut("in unlockEntity().");
        boolean isUnlocked = false;
        try {
            if (collectionConnections != null && collectionConnections.size() > 0) {
                //Figure out which server to get the entities from.
                CollectionConnection cc = getCollectionConnection(eKey);

                InsightRequest req = InsightRequest.newRequest(
                                106, cc.tci, getLocalAddress());
                req.addIntegerParam("ENTITY_TYPE_ID", eKey.getEntityTypeID());
                req.addLongParam("ENTITY_ID", eKey.getEntityID());
                // The unlock is sent for the same tci user ID as getEntityLock, so locks taken
                // under one ID are released under that ID.
                req.addIntegerParam("USER_ID", cc.tci.getUserID());

                cc.oos.writeObject(req);
                cc.oos.flush();
                if(waitForInput(cc)>0)
                    isUnlocked = cc.ois.readBoolean();
            }
        } catch (Exception e) {
            debugOut("Exception in unlockEntity():\n" + InsightUtilities.getStackTrace(e), Debug.MEDIUM);
        }
        return isUnlocked;
    }

    /**
     * Saves the specified entity in the specified server.
     *
     * @param entityChangeList an EntityChangeList object representing the entity to be saved.
     * @return true if the save is successful, otherwise false.
     */
    public boolean saveEntity(EntityChangeList entityChangeList) {
        debugOut("in saveEntity().");
        boolean isSaved = false;
        try {
            if (entityChangeList != null && collectionConnections != null && collectionConnections.size() > 0) {
                //Figure out which server to get the entities from.
                CollectionConnection cc = getCollectionConnection(entityChangeList);
                List entityList = entityChangeList.getEntities();
                // The entity list is detached before writing so that it is not serialized into the
                // request. The server receives the change list without its entities, with the user
                // ID of this connection.
                entityChangeList.setEntities(null);
                entityChangeList.setUserID(cc.tci.getUserID());

                InsightRequest req = InsightRequest.newRequest(
                                101, cc.tci, getLocalAddress());
                req.addObjectParam("ENTITY_CHANGE_LIST", entityChangeList);
                req.addIntegerParam("PROFILE_ID", cc.tci.getProfileID());
                req.addIntegerParam("USER_COLLECTION", cc.tci.getUserCollection());

                // The finally block puts the caller's entity list back even if writeObject or
                // flush throws. The caller's EntityChangeList therefore always leaves this method
                // with the list it came in with.
                try {
                    cc.oos.writeObject(req);
                    cc.oos.flush();
                } finally {
                    entityChangeList.setEntities(entityList);
                }

                // Write-type requests wait with waitWhileKeepAlive(1, cc). Read-only lookups use
                // waitForInput.
                if(waitWhileKeepAlive(1, cc)>0) {
                    isSaved = cc.ois.readBoolean();
                    // A Map of entity ID changes always follows the boolean, even when the save
                    // failed. It is read in both cases to keep the stream aligned.
                    Map entityIDChanges = (Map)cc.ois.readObject();
                    // ID changes are stored on the caller's change list only when the map is
                    // non-empty. A null or empty map leaves any earlier value on the list
                    // untouched.
                    if (entityIDChanges != null && entityIDChanges.size() > 0) {
                        debugOut("Received " + entityIDChanges.size() + " entityID changes.");
                        entityChangeList.setEntityIDChanges(entityIDChanges);
                    } else {
                        debugOut("No entityID changes.");
                    }
                }
            }
        } catch (Exception e) {
            debugOut("Exception in saveEntity():\n" + InsightUtilities.getStackTrace(e), Debug.MEDIUM);
        }
        return isSaved;
    }

    /**
     * Saves the approved entity changes in the specified server.
     *
     * @param approvedChanges a List of the approved entity changes.
     * @param isLocked a boolean value sent as the entity lock flag.
     * @param cKey the CollectionKey of the collection to save to.
     * @return   true if the save is successful, otherwise false.
     */
    public boolean saveEntityChanges(List approvedChanges, boolean isLocked, CollectionKey cKey) {
        debugOut("in saveEntityChanges().");
        boolean isSaved = false;
        try {
            // An empty or null list sends nothing and returns false.
            if (approvedChanges != null && approvedChanges.size() > 0 && collectionConnections != null && collectionConnections.size() > 0) {
                CollectionConnection cc = getCollectionConnection(cKey);

                InsightRequest req = InsightRequest.newRequest(
                                113, cc.tci, getLocalAddress());
                req.addObjectParam("ENTITY_CHANGE_LIST", approvedChanges);
                req.addIntegerParam("PROFILE_ID", cc.tci.getProfileID());
                req.addIntegerParam("USER_COLLECTION", cc.tci.getUserCollection());
                req.addIntegerParam("USER_ID", cc.tci.getUserID());
                // isLocked is passed through unchanged as the entity lock flag.
                req.addBooleanParam("ENTITY_LOCK_FLAG", isLocked);

                cc.oos.writeObject(req);
                cc.oos.flush();
                if(waitWhileKeepAlive(1, cc)>0)
                    isSaved = cc.ois.readBoolean();
            }
        } catch (Exception e) {
            debugOut("Exception in saveEntityChanges():\n" + InsightUtilities.getStackTrace(e), Debug.MEDIUM);
        }
        return isSaved;
    }

    /**
     * Deletes the entity specified by the given EntityKey.
     *
     * @param eKey the EntityKey of the entity to delete.
     * @param force a boolean value sent as the delete flag.
     * @return true if the delete is successful, otherwise false.
     */
    public boolean deleteEntity(EntityKey eKey, boolean force) {
        debugOut("in deleteEntity().");
        boolean isDeleted = false;
        try {
            if (eKey != null && collectionConnections != null && collectionConnections.size() > 0) {
                //Figure out which server to get the entities from.
                CollectionConnection cc = getCollectionConnection(eKey);

                InsightRequest req = InsightRequest.newRequest(
                                102, cc.tci, getLocalAddress());
                req.addIntegerParam("ENTITY_TYPE_ID", eKey.getEntityTypeID());
                req.addLongParam("ENTITY_ID", eKey.getEntityID());
                req.addIntegerParam("USER_ID", cc.tci.getUserID());
                req.addIntegerParam("PROFILE_ID", cc.tci.getProfileID());
                req.addIntegerParam("USER_COLLECTION", cc.tci.getUserCollection());
                // force is passed through unchanged as the delete flag.
                req.addBooleanParam("DELETE_FLAG", force);

                cc.oos.writeObject(req);
                cc.oos.flush();
                if(waitWhileKeepAlive(1, cc)>0)
                    isDeleted = cc.ois.readBoolean();
            }
        } catch (Exception e) {
            debugOut("Exception in deleteEntity():\n" + InsightUtilities.getStackTrace(e), Debug.MEDIUM);
        }
        return isDeleted;
    }

    /**
     * Deletes the specified collection media.
     *
     * @param tci the TrinityCollectionInfo to delete media for.
     * @return a boolean indicating whether the request was sent successfully.
     */
    public boolean deleteCollectionMedia(TrinityCollectionInfo tci) {
        String urlBase = getMediaSecurityServletBaseUrl(tci);

            // The form body holds the command, the collection triplet and the media security key.
            // Both values are URL-encoded because the body is sent as
            // application/x-www-form-urlencoded.
            StringBuffer sb = new StringBuffer("cmd=deletecollectionmedia");
            sb.append("&forcollection=" + URLEncoder.encode(tci.getTriplet()));

            //add mediasecuritykey.
            String mediaSecurityKeyString = getMediaSecurityKey(tci);
            sb.append("&mediasecuritykey=" + URLEncoder.encode(mediaSecurityKeyString));

            DataOutputStream out = null;
            try {
                URL url = new URL(urlBase);
                   HttpURLConnection hurlc = (HttpURLConnection)url.openConnection();

                //Set the connection properties.
                hurlc.setDoOutput(true);
                hurlc.setDoInput(true);
                hurlc.setUseCaches(false);

                //Set the Request Method.
                hurlc.setRequestMethod("POST");

                //Set the Request content type
                hurlc.setRequestProperty("Content-Type",
                                         "application/x-www-form-urlencoded");

                debugOut("Before DataOutputStream");

                //Send the form data.
                out = new DataOutputStream(hurlc.getOutputStream());
                out.write(sb.toString().getBytes());
                out.flush();
                out.close();
                // Getting the input stream is what makes HttpURLConnection send the POST and wait
                // for the response. Because of that step, an HTTP error status surfaces as an
                // IOException here, and the method returns false.
                hurlc.getInputStream().close();

                debugOut("After https stream close");

                debugOut("Http Post Done.");
                // true means only that the POST was sent and a response stream opened. The
                // response body is not read.
                return true;

            } catch (Exception e) {
                debugOut("Exception in deleteCollectionMediaFiles(): " +
                                                "\n" + InsightUtilities.getStackTrace(e));
            } finally {
                // The stream is flushed and closed again here because an exception may have left
                // it open. Errors from this second close are ignored so they cannot replace the
                // result or the logged exception.
                if (out != null) {
                    try {
                        out.flush();
                        out.close();
                    } catch (Exception e) {}
                }
            }
        return false;
    }

    /**
     * Imports the specified entities into their collection.
     *
     * @param importRecords a Collection of Entity objects.
     * @return a List of results or null if an exception occurred.
     */
    public List importEntities(Collection importRecords) {
        return importEntities(importRecords, false);
    }

    /**
     * Imports the specified entities into their collection.
     *
     * @param importRecords a Collection of Entity objects.
     * @param publishImmediately a boolean value indicating whether a publish should
     *   be done following the import
     * @return a List of results or null if an exception occurred.
     */
    public List importEntities(Collection importRecords, boolean publishImmediately) {
        debugOut("in importEntities().");
        List importRecordResults = null;
        try {
            // An empty or null collection sends nothing and returns null, the same value returned
            // on error.
            if (importRecords != null && importRecords.size() > 0 && collectionConnections != null && collectionConnections.size() > 0) {
                // The connection is picked from the first entity the iterator yields. All records
                // are expected to share that entity's collection. Every element must be an Entity,
                // or the cast throws and null is returned.
                CollectionConnection cc = getCollectionConnection((Entity)importRecords.iterator().next());

                InsightRequest req = InsightRequest.newRequest(
                                111, cc.tci, getLocalAddress());
                req.addIntegerParam("USER_ID", cc.tci.getUserID());
                req.addIntegerParam("PROFILE_ID", cc.tci.getProfileID());
                req.addIntegerParam("USER_COLLECTION", cc.tci.getUserCollection());
                req.addObjectParam("ENTITIES", importRecords);
                req.addBooleanParam("PUBLISH_IMMEDIATELY", publishImmediately);

                cc.oos.writeObject(req);
                cc.oos.flush();

                if(waitWhileKeepAlive(1, cc)>0) {
                    importRecordResults = (List)cc.ois.readObject();
                }
            }
        } catch (Exception e) {
            debugOut("Exception in importEntities():\n" + InsightUtilities.getStackTrace(e), Debug.MEDIUM);
        }
        return importRecordResults;
    }

    /**
     * Returns the list of users who have entity change lists of the given
     * status in the given change categories.
     *
     * @param changeStatus the type of change list from which to return
     *   users.
     * @param changeCategories a list of ChangeCategory objects for which
     *   we want to find EntityChangeList's.
     * @param approvalLevelMode int indicating approval mode
     * @param isEntity if true, the current user is sent as the editor ID,
     *   otherwise -1.
     * @return a list of users which could be empty
     */
    public List getEntityChangeUsers(int changeStatus, List changeCategories, int approvalLevelMode, boolean isEntity) {
        debugOut("in getEntityChangeUsers().");
        List results = new Vector(0);
        try {
            if (collectionConnections != null && collectionConnections.size() > 0) {
                // get(0) picks the same first connection that firstElement() returns elsewhere in
                // this class.
                CollectionConnection cc = (CollectionConnection)collectionConnections.get(0);

                InsightRequest req = InsightRequest.newRequest(
                                107, cc.tci, getLocalAddress());
                req.addIntegerParam("PROFILE_ID", cc.tci.getProfileID());
                req.addIntegerParam("USER_COLLECTION", cc.tci.getUserCollection());
                req.addIntegerParam("CHANGE_STATUS", changeStatus);
                req.addObjectParam("CHANGE_CATEGORIES", changeCategories);
                // When isEntity is false, -1 is sent as the editor ID instead of the current
                // user's ID.
                req.addIntegerParam("EDITOR_ID", isEntity ? cc.tci.getUserID() : -1);
                req.addIntegerParam("APPROVAL_LEVEL_MODE", approvalLevelMode);

                cc.oos.writeObject(req);
                cc.oos.flush();
                if(waitForInput(cc)>0)
                    results = (List)cc.ois.readObject();
            }
        } catch (Exception e) {
            debugOut("Exception in getEntityChangeUsers():\n" + InsightUtilities.getStackTrace(e), Debug.MEDIUM);
        }
        return results;
    }

    /**
     * Retrieves a List of EntityChangeList objects from the specified collection
     * for the specified user and change status.
     *
     * @param entityType the entity type of which to search - cannot be null.
     * @param userID the ID of the user whose changes are sought.
     * @param changeStatus the status of the change lists to return.
     * @param changeCategories a list of ChangeCategory objects.
     * @param approvalLevelMode int indicating approval mode
     * @param isEntity if true, the current user is sent as the editor ID,
     *   otherwise -1.
     * @return a List of EntityChangeList objects.
     */
    public List getEntityChangeLists(EntityTypeKey entityType, int userID, int changeStatus, List changeCategories, int approvalLevelMode, boolean isEntity) {
        debugOut("in getEntityChangeLists().");
        List results = new Vector(0);
        try {
            if (collectionConnections != null && collectionConnections.size() > 0) {
                //Get the collection connection to use.
                CollectionConnection cc = getCollectionConnection(entityType);

                InsightRequest req = InsightRequest.newRequest(
                                108, cc.tci, getLocalAddress());
                req.addIntegerParam("ENTITY_TYPE_ID", entityType.getEntityTypeID());
                req.addIntegerParam("USER_ID", userID);
                req.addIntegerParam("PROFILE_ID", cc.tci.getProfileID());
                req.addIntegerParam("USER_COLLECTION", cc.tci.getUserCollection());
                req.addIntegerParam("CHANGE_STATUS", changeStatus);
                req.addObjectParam("CHANGE_CATEGORIES", changeCategories);
                // Same editor rule as getEntityChangeUsers: the current user's ID when isEntity is
                // true, otherwise -1.
                req.addIntegerParam("EDITOR_ID", isEntity ? cc.tci.getUserID() : -1);
                req.addIntegerParam("APPROVAL_LEVEL_MODE", approvalLevelMode);

                cc.oos.writeObject(req);
                cc.oos.flush();
                
                // The wait style depends on the server version. Servers that pass this comparison
                // against 5.10.18 are waited on with waitWhileKeepAlive, all others with
                // waitForInput. The reply is read the same way in both branches.
                if (InsightVersion.compareVersions(cc.tci.getServerVersion(), new InsightVersion(5, 10, 18), 
                                                                7)) {
                    if(waitWhileKeepAlive(1, cc)>0) {
                        results = (List)cc.ois.readObject();
                    }
                } else {
                    if(waitForInput(cc)>0) {
                        results = (List)cc.ois.readObject();
                    }
                }

                // Each change list is tagged with this connection's tci. A null reply skips the
                // loop and null is returned.
                for (int j = 0; results != null && j < results.size(); j++)
                    ((EntityChangeList)results.get(j)).setCollectionKey(cc.tci);
            }
        } catch (Exception e) {
            debugOut("Exception in getEntityChangeLists():\n" + InsightUtilities.getStackTrace(e), Debug.MEDIUM);
        }
        return results;
    }
    
    /**
     * Approve or reject the pending change lists for the specified ChangeCategories.
     *
     * @param approveFlag a boolean value indicating whether we are approving
     *   or rejecting the changes.
     * @param cKey EntityTypeKey or EntityKey of entity.
     * @param ownerID user ID for all change lists corresponding to categories.
     * @param changeCats a List of ChangeCategory objects specifying lists to approve.
     * @param changeListIDs a List of change list IDs to approve the changes individually.
     * @return true if the approving or rejecting is successful, otherwise false.
     */
    public boolean approveEntityChanges(boolean approveFlag, CollectionKey cKey, int ownerID, List changeCats, List changeListIDs) {
        debugOut("in approveEntityChanges().");
        boolean isApproved = false;
        try {
            if (collectionConnections != null && collectionConnections.size() > 0) {
                CollectionConnection cc;
                // With no key, the first connection is used and both IDs go out as -1. An
                // EntityKey supplies type and entity ID. An EntityTypeKey supplies only the type,
                // so the entity ID stays -1.
                if (cKey == null)
                    cc = (CollectionConnection)collectionConnections.get(0);
                else
                    cc = getCollectionConnection(cKey);

                // -1 is the value sent for any ID the key does not supply.
                int eTypeID = -1;
                long eID = -1;

                // EntityKey is tested first, in case a key is both an EntityKey and an
                // EntityTypeKey. In that case the entity ID is sent as well.
                if (cKey instanceof EntityKey) {
                    eTypeID = ((EntityKey)cKey).getEntityTypeID();
                    eID = ((EntityKey)cKey).getEntityID();
                } else if (cKey instanceof EntityTypeKey) {
                    eTypeID = ((EntityTypeKey)cKey).getEntityTypeID();
                }

                InsightRequest req = InsightRequest.newRequest(
                                109, cc.tci, getLocalAddress());
                req.addBooleanParam("APPROVE_FLAG", approveFlag);
                req.addIntegerParam("PROFILE_ID", cc.tci.getProfileID());
                req.addIntegerParam("USER_COLLECTION", cc.tci.getUserCollection());
                req.addIntegerParam("ENTITY_TYPE_ID", eTypeID);
                req.addLongParam("ENTITY_ID", eID);
                req.addIntegerParam("USER_ID", ownerID);
                req.addObjectParam("CHANGE_CATEGORIES", changeCats);
                req.addObjectParam("CHANGE_IDS", changeListIDs);
                // The editor is always this connection's user, while USER_ID is the owner of the
                // change lists passed by the caller.
                req.addIntegerParam("EDITOR_ID", cc.tci.getUserID());

                cc.oos.writeObject(req);
                cc.oos.flush();
                
                if(waitWhileKeepAlive(1, cc)>0)
                    isApproved = cc.ois.readBoolean();
            }
        } catch (Exception e) {
            debugOut("Exception in approveEntityChanges():\n" + InsightUtilities.getStackTrace(e), Debug.MEDIUM);
        }
        return isApproved;
    }
    
    /**
     * Get extra approval items for the specified entity.
     *
     * @param cKey CollectionKey for which to retrieve the items.
     * @param entityID get the approval items for the given entity.
     * @param cats categories to get the approval items for.
     * @return a List of the items returned by the server; empty if the server
     *   is too old or no response arrives.
     */
    public List getExtraApprovalItems(CollectionKey cKey, long entityID, List cats) {
        debugOut("in getExtraApprovalItems().");
        List items = new ArrayList();
        try {
            if (collectionConnections != null && collectionConnections.size() > 0) {
                CollectionConnection cc;
                if (cKey == null)
                    cc = (CollectionConnection)collectionConnections.get(0);
                else
                    cc = getCollectionConnection(cKey);

                // The request goes out only to servers that pass the version comparison against
                // 5.10.15. For any other server, and when no connection is found, the empty
                // ArrayList is returned without contacting the server.
                if (cc != null && InsightVersion.compareVersions(cc.tci.getServerVersion(), new InsightVersion(5, 10, 15), 
                                                                7)) {
                    InsightRequest req = InsightRequest.newRequest(
                                    181, cc.tci, getLocalAddress());
                    req.addLongParam("ENTITY_ID", entityID);
                    req.addObjectParam("CHANGE_CATEGORIES", cats);
                    cc.oos.writeObject(req);
                    cc.oos.flush();
                
                    if(waitWhileKeepAlive(1, cc)>0){
                        debugOut("Receiving data.", Debug.HIGH);
                        items = (List)cc.ois.readObject();
                    }
                }
            }
        } catch (Exception e) {
            debugOut("Exception in approveEntityChanges():\n" + InsightUtilities.getStackTrace(e), Debug.MEDIUM);
        }
        return items;
    }

    /**
     * Marks pending change list items for deletion.
     *
     * @param cKey EntityTypeKey or EntityKey of entity.
     * @param changeListIDs a List of change list IDs to mark for deletion individually.
     * @return true if the canceling is successful, otherwise false.
     */
    public boolean cancelEntityChanges(CollectionKey cKey, List changeListIDs) {
        debugOut("in cancelEntityChanges().");
        boolean isCanceled = false;
        try {
            if (collectionConnections != null && collectionConnections.size() > 0) {
                CollectionConnection cc;
                if (cKey == null)
                    cc = (CollectionConnection)collectionConnections.get(0);
                else
                    cc = getCollectionConnection(cKey);

                // Same key handling as approveEntityChanges: a null key uses the first connection
                // and sends -1 for both IDs.
                int eTypeID = -1;
                long eID = -1;

                if (cKey instanceof EntityKey) {
                    eTypeID = ((EntityKey)cKey).getEntityTypeID();
                    eID = ((EntityKey)cKey).getEntityID();
                } else if (cKey instanceof EntityTypeKey) {
                    eTypeID = ((EntityTypeKey)cKey).getEntityTypeID();
                }

                InsightRequest req = InsightRequest.newRequest(
                                127, cc.tci, getLocalAddress());
                req.addIntegerParam("PROFILE_ID", cc.tci.getProfileID());
                req.addIntegerParam("USER_COLLECTION", cc.tci.getUserCollection());
                req.addIntegerParam("ENTITY_TYPE_ID", eTypeID);
                req.addLongParam("ENTITY_ID", eID);

                req.addObjectParam("CHANGE_IDS", changeListIDs);
                req.addIntegerParam("EDITOR_ID", cc.tci.getUserID());

                cc.oos.writeObject(req);
                cc.oos.flush();
                if(waitWhileKeepAlive(1, cc)>0)
                    isCanceled = cc.ois.readBoolean();
            }
        } catch (Exception e) {
            debugOut("Exception in cancelEntityChanges():\n" + InsightUtilities.getStackTrace(e), Debug.MEDIUM);
        }
        return isCanceled;
    }

    /**
     * Removes the rejected entity changes with the given change IDs.
     *
     * @param cKey CollectionKey or EntityKey of entity.
     * @param changeListIDs a List of change IDs to remove.
     * @return true if the removal is successful, otherwise false.
     */
    public boolean removeRejectedEntityChanges(CollectionKey cKey, List changeListIDs) {
       // Removal by change IDs alone: the user ID is sent as 0 and the category list as null.
       return removeRejectedEntityChanges(cKey, 0, null, changeListIDs);
    }

    /**
     * Removes the rejected entity changes of a particular user in the given
     * change categories.
     *
     * @param cKey CollectionKey or EntityKey of entity.
     * @param userID the ID of the user.
     * @param cats a List of change categories.
     * @return true if the removal is successful, otherwise false.
     */
    public boolean removeRejectedEntityChanges(CollectionKey cKey, int userID, List cats) {
        // Removal by user and categories: the change ID list is sent as null.
        return removeRejectedEntityChanges(cKey, userID, cats, null);
    }

    /**
     * Removes rejected entity changes.
     *
     * @param cKey CollectionKey or EntityKey of entity.
     * @param userID the ID of the user.
     * @param cats a List of change categories.
     * @param changeIDs a List of change IDs to remove.
     * @return true if the removal is successful, otherwise false.
     */
    public boolean removeRejectedEntityChanges(CollectionKey cKey, int userID,
                                                List cats, List changeIDs) {
        debugOut("in removeRejectedEntityChanges().");
        boolean isRemoved = false;
        try {
            if (collectionConnections != null && collectionConnections.size() > 0) {
                CollectionConnection cc;
                if (cKey == null)
                    cc = (CollectionConnection)collectionConnections.get(0);
                else
                    cc = getCollectionConnection(cKey);
                    
                // Same key handling as approveEntityChanges. A null key falls back to the first
                // connection, with -1 for both IDs.
                int eTypeID = -1;
                long eID = -1;
                
                if (cKey instanceof EntityKey) {
                    eTypeID = ((EntityKey)cKey).getEntityTypeID();
                    eID = ((EntityKey)cKey).getEntityID();
                } else if (cKey instanceof EntityTypeKey) {
                    eTypeID = ((EntityTypeKey)cKey).getEntityTypeID();
                }

                InsightRequest req = InsightRequest.newRequest(
                                128, cc.tci, getLocalAddress());
                req.addIntegerParam("PROFILE_ID", cc.tci.getProfileID());
                req.addIntegerParam("USER_COLLECTION", cc.tci.getUserCollection());
                req.addIntegerParam("ENTITY_TYPE_ID", eTypeID);
                req.addLongParam("ENTITY_ID", eID);
                req.addIntegerParam("USER_ID", userID);
                req.addObjectParam("CHANGE_CATEGORIES", cats);
                req.addObjectParam("CHANGE_IDS", changeIDs);
                req.addIntegerParam("EDITOR_ID", cc.tci.getUserID());

                cc.oos.writeObject(req);
                cc.oos.flush();
                
                if(waitWhileKeepAlive(1, cc) > 0) 
                    isRemoved = cc.ois.readBoolean();
            }
        } catch (Exception e) {
            debugOut("Exception in removeRejectedEntityChanges():\n" + InsightUtilities.getStackTrace(e), Debug.MEDIUM);
        }
        return isRemoved;
    }

    /**
     * Returns a list of distinct field values for the specified field and
     * entity type, without filtering.
     *
     * @param entityTypeID the integer ID of the entity type on which the
     *   values list is to be derived.
     * @param field the Field object upon which to build the list.
     * @param maxValues the maximum number of unique values to retrieve.
     * @return a non-null (but possibly empty) array of Criterion values.
     */
    public CriterionValue[] getEntityUniqueList(int entityTypeID, Field field,
                                                int maxValues, ResultsControllerInterface collector,
                                                ResultsProgressListener progressListener) {
        // Unfiltered lookup: filter mode 0 with a null filter value.
        return getEntityUniqueList(entityTypeID, field, 0, null,
                                                                        maxValues, collector,
                                                                        progressListener);
    }

    /**
     * Returns a list of distinct field values for the specified field and
     * entity type, filtered with filter mode 3 and the given filter value.
     *
     * @param entityTypeID the integer ID of the entity type on which the
     *   values list is to be derived.
     * @param field the Field object upon which to build the list.
     * @param filterValue a String containing the filter phrase.
     * @param maxValues the maximum number of unique values to retrieve.
     * @return a non-null (but possibly empty) array of Criterion values.
     */
    public CriterionValue[] getEntityUniqueList(int entityTypeID, Field field, String filterValue,
                                                int maxValues, ResultsControllerInterface collector,
                                                ResultsProgressListener progressListener) {
        // Filtered lookup: filter mode 3 with the given phrase.
        return getEntityUniqueList(entityTypeID, field, 3, filterValue,
                                                                maxValues, collector, progressListener);
    }

    /**
     * Returns a list of distinct field values for the specified field and
     * entity type in this collection.  The values are retrieved in a
     * separate thread; this method blocks until collecting is done or
     * retrieval is stopped.
     *
     * @param entityTypeID the integer ID of the entity type on which the
     *   values list is to be derived.
     * @param field the Field object upon which to build the list.
     * @param filterMode an integer describing the filter to apply.
     * @param filterValue a String containing the filter phrase, or null.
     * @param maxValues the maximum number of unique values to retrieve.
     * @return a non-null (but possibly empty) array of Criterion values.
     */
    public CriterionValue[] getEntityUniqueList(int entityTypeID, Field field, int filterMode,
                                                String filterValue, int maxValues,
                                                ResultsControllerInterface collector,
                                                ResultsProgressListener progressListener) {
        debugOut("in getUniqueList().");
        // The collector is built from the filter settings and the field type, and its results are
        // returned even when no connection exists and no getter thread is started.
        UniqueListResultCollector crc = new UniqueListResultCollector(filterMode, filterValue, maxValues,
                                                                                field.fieldType);
        try {
            if (collectionConnections != null && collectionConnections.size() > 0) {
                CollectionConnection cc = (CollectionConnection)collectionConnections.firstElement();
                (new EntityUniqueListGetter(entityTypeID, field, filterMode, filterValue,
                                            maxValues, crc, progressListener, cc, this)).start();
            }

            // The calling thread polls every 200 ms until the collector reports done or
            // continueThumbRetrieval is cleared. If retrieval is stopped, the results gathered so
            // far are returned. While the getter thread uses cc, this thread only polls, so it
            // writes nothing to the connection.
            while(!crc.doneCollecting() && continueThumbRetrieval) {
                Thread.sleep(200);
            }
            // allResultsGathered is called whether the loop ended because collecting finished or
            // because retrieval was stopped.
            if (collector != null)
                collector.allResultsGathered();
        } catch (Exception e) {
            debugOut("Exception in getUniqueList():\n" + InsightUtilities.getStackTrace(e), Debug.MEDIUM);
        }
        return crc.getResults();
    }

    /**
     * Retrieves the EntitySearchResult objects that match the specified
     * query.  The results are retrieved in a separate thread; this method
     * blocks until collecting is done or retrieval is stopped.
     *
     * @param query the EntitySearchQuery to execute.
     * @param maxValues the maximum number of results to retrieve.
     * @param startPosition the position in the result set in which to begin retrieval.
     * @param useCategoryResultsTable a boolean flag passed on to the retrieval.
     * @param getPublicResultsFlag a boolean value; if true, then we only want to get
     * results which are available to the public.
     * @return an array of EntitySearchResult objects.
     */
    public EntitySearchResult[] getEntitySearchResults(EntitySearchQuery query, int maxValues,
                                                    int startPosition, boolean useCategoryResultsTable, 
                                                    boolean getPublicResultsFlag, 
                                                    ResultsControllerInterface collector,
                                                     ResultsProgressListener progressListener) {
        debugOut("in getEntitySearchResults().");
        // The results of this collector are returned in every case, including when no connection
        // exists or an exception is caught.
        EntitySearchResultCollector crc = new EntitySearchResultCollector();
        try {
            if (collectionConnections != null && collectionConnections.size() > 0) {
                CollectionConnection cc = (CollectionConnection)collectionConnections.firstElement();
                (new EntitySearchResultGetter(query, maxValues, startPosition, useCategoryResultsTable, 
                                                                                getPublicResultsFlag, 
                                                            crc, progressListener, cc, this)).start();
            }
            // Polling mirrors getEntityUniqueList, 200 ms per check. It ends when the collector is
            // done or continueUniqueListRetrieval is cleared.
            while(!crc.doneCollecting() && continueUniqueListRetrieval) {
                Thread.sleep(200);
            }
            if (collector != null)
                collector.allResultsGathered();
        } catch (Exception e) {
            debugOut("Exception in getEntitySearchResults():\n" + InsightUtilities.getStackTrace(e), Debug.MEDIUM);
        }
        return crc.getResults();
    }

    /**
    * Gets all the entity keys matching the given query.
    *
    * @param query an EntitySearchQuery object that specifies the entities we want to locate.
    * @param complex a boolean value sent as the entity-IDs-only flag.
    * @return a Vector of EntityKeyWrapper objects.
    */
    public Vector getAllEntityKeys(EntitySearchQuery query, boolean complex) {

        Vector ekws = new Vector();
        debugOut("================smart client in getAllEntityKeys().");

        try {
            if (collectionConnections != null && collectionConnections.size() > 0) {
                CollectionConnection cc = (CollectionConnection)collectionConnections.firstElement();
                InsightRequest req = InsightRequest.newRequest(
                                124,
                                cc.tci, getLocalAddress());
                req.addObjectParam("ENTITY_SEARCH_QUERY", query);
                req.addIntegerParam("PROFILE_ID", cc.tci.getProfileID());
                req.addIntegerParam("USER_COLLECTION", cc.tci.getUserCollection());
                // The complex argument is sent as the entity-IDs-only flag.
                req.addBooleanParam("ENTITY_IDS_ONLY_FLAG", complex);
                // The session group name and code key come from this connection's session results,
                // so they must be set before the call.
                req.addStringParam("SESSION_GROUP_NAME", cc.tci.sessionResults.sessionGroupName);
                req.addStringParam("SESSION_GROUP_CODE_KEY", cc.tci.sessionResults.sessionCodeKey);
                req.addStringParam("CLIENT_LOCAL_IP", this.getLocalAddress());
                cc.oos.writeObject(req);
                cc.oos.flush();
                debugOut("Waiting for data.");
                if(waitWhileKeepAlive(1, cc)>0){
                    debugOut("Receiving data.", Debug.HIGH);
                    // The reply is length-prefixed: one int with the key count, then exactly that
                    // many EntityKeyWrapper objects. Reading fewer or more than the count
                    // misaligns the next reply on this connection.
                    int resultSetSize = cc.ois.readInt();//First the total number of keys is sent.
                    debugOut("received " + resultSetSize + " total records from server");
                    EntityKeyWrapper ekw = null;
                    for(int i = 0; i < resultSetSize; i++ ){
                        ekw = (EntityKeyWrapper)cc.ois.readObject();
                        // Each wrapper is tagged with this connection's tci so that later lookups
                        // find the collection it came from.
                        ekw.setCollectionKey(cc.tci);
                        ekws.add(ekw);
                    }

                }
            }
        } catch (Exception e) {
            debugOut("Exception in getAllEntityKeys():\n" + InsightUtilities.getStackTrace(e), Debug.MEDIUM);
        }
        return ekws;
    }
    
    /**
     * Merges the specified entities on the server and returns the 
     * resulting equivalence class.
     *
     * @param equivalenceKey the EntityEquivalenceQuery that defines the merge.
     * @param startPosition the start position sent with the request.
     * @param equivalenceTypes a collection sent as the entity change list.
     * @param childKeys a collection of child entities to merge.
     * @return an EquivalenceClass of the merged entities, or null.
     */
    public EquivalenceClass doEntityMerge(EntityEquivalenceQuery equivalenceKey, int startPosition, 
                                                            Collection equivalenceTypes, Collection childKeys) {
        EquivalenceClass mergedClass = null;
        try {
            if (collectionConnections != null && collectionConnections.size() > 0) {
                CollectionConnection cc = (CollectionConnection)collectionConnections.firstElement();
                InsightRequest req = InsightRequest.newRequest(
                                176, cc.tci, getLocalAddress());
                req.addObjectParam("ENTITY_EQUIVALENCE_QUERY", equivalenceKey);
                req.addIntegerParam("START", startPosition);
                // equivalenceTypes is sent under the entity change list parameter name.
                req.addObjectParam("ENTITY_CHANGE_LIST", equivalenceTypes);
                req.addObjectParam("MERGE_CHILD_ENTITIES", childKeys);
                req.addIntegerParam("PROFILE_ID", cc.tci.getProfileID());
                req.addIntegerParam("USER_COLLECTION", cc.tci.getUserCollection());
                req.addIntegerParam("USER_ID", cc.tci.getUserID());
                req.addStringParam("SESSION_GROUP_NAME", cc.tci.sessionResults.sessionGroupName);
                req.addStringParam("SESSION_GROUP_CODE_KEY", cc.tci.sessionResults.sessionCodeKey);
                req.addStringParam("CLIENT_LOCAL_IP", this.getLocalAddress());

                cc.oos.writeObject(req);
                cc.oos.flush();
                debugOut("Waiting for data.");
                if(waitWhileKeepAlive(1, cc)>0){
                    debugOut("Receiving data.", Debug.HIGH);
                    mergedClass = (EquivalenceClass)cc.ois.readObject();
                }
            }
        } catch (Exception e) {
            debugOut("Exception in doEntityMerge():\n" + InsightUtilities.getStackTrace(e), Debug.MEDIUM);
        }
        return mergedClass;
    }
    /**
     * Get equivalence information for the results of the specified query.  The
     * result count and offset are stored in the query.
     *
     * @param startPosition the startPosition within the results to return.
     * @param maxResults the maximum number of results to return.
     * @param equivalenceKey an EntityEquivalenceQuery that defines the search.
     * @return a List of results matching the specified request, or null.
     */
    public List getEquivalenceSearchResults(int startPosition, int maxResults, EntityEquivalenceQuery equivalenceKey) {
        List results = null;
        try {
            if (collectionConnections != null && collectionConnections.size() > 0) {
                CollectionConnection cc = (CollectionConnection)collectionConnections.firstElement();
                InsightRequest req = InsightRequest.newRequest(
                                175, cc.tci, getLocalAddress());
                req.addObjectParam("ENTITY_EQUIVALENCE_QUERY", equivalenceKey);
                req.addIntegerParam("USER_COLLECTION", cc.tci.getUserCollection());
                req.addStringParam("SESSION_GROUP_NAME", cc.tci.sessionResults.sessionGroupName);
                req.addStringParam("SESSION_GROUP_CODE_KEY", cc.tci.sessionResults.sessionCodeKey);
                req.addStringParam("CLIENT_LOCAL_IP", this.getLocalAddress());
                req.addIntegerParam("START", startPosition);
                req.addIntegerParam("LENGTH", maxResults);

                cc.oos.writeObject(req);
                cc.oos.flush();
                debugOut("Waiting for data.");
                if(waitWhileKeepAlive(1, cc)>0){
                    debugOut("Receiving data.", Debug.HIGH);
                    // The result count arrives as an int before the list and is stored on the
                    // query together with the start position. Example: startPosition 40 and a
                    // count of 300 leave the query at offset 40 of 300.
                    equivalenceKey.setResultCount(cc.ois.readInt());
                    equivalenceKey.setResultOffset(startPosition);
                    results = (List)cc.ois.readObject();
                }
            }
        } catch (Exception e) {
            debugOut("Exception in getEquivalenceSearchResults():\n" + InsightUtilities.getStackTrace(e), Debug.MEDIUM);
        }
        return results;
    }

    /**
     * Fetches a single search result for eKey under the given query from the first connection. The
     * result is null when there is no connection, no reply or an error. When a result arrives, its
     * collection key is set.
     */
    public EntitySearchResult getEntitySearchResult(EntityKey eKey, EntitySearchQuery query) {
        EntitySearchResult result = null;
        try {
            if (collectionConnections != null && collectionConnections.size() > 0) {
                //If they gave us a EntityKey instead of wrapper,
                //go ahead and wrap it for them.
                if(!(eKey instanceof EntityKeyWrapper)){
                    // A plain EntityKey is wrapped, and the original key is passed along as the
                    // third argument. The request always carries an EntityKeyWrapper.
                    eKey = new EntityKeyWrapper(eKey.getEntityTypeID(), 
                                                eKey.getEntityID(), eKey);
                }
                CollectionConnection cc = (CollectionConnection)collectionConnections.firstElement();

                InsightRequest req = InsightRequest.newRequest(
                                125, cc.tci, getLocalAddress());
                req.addObjectParam("ENTITY_KEY", eKey);
                req.addObjectParam("ENTITY_SEARCH_QUERY", query);
                req.addIntegerParam("PROFILE_ID", cc.tci.getProfileID());
                req.addIntegerParam("USER_COLLECTION", cc.tci.getUserCollection());
                req.addStringParam("SESSION_GROUP_NAME", cc.tci.sessionResults.sessionGroupName);
                req.addStringParam("SESSION_GROUP_CODE_KEY", cc.tci.sessionResults.sessionCodeKey);
                req.addStringParam("CLIENT_LOCAL_IP", this.getLocalAddress());
                // EXCLUDE_SPS is always sent as false from this method.
                req.addBooleanParam("EXCLUDE_SPS", false);

                cc.oos.writeObject(req);
                cc.oos.flush();
                debugOut("Waiting for data.");
                if(waitWhileKeepAlive(1, cc)>0){
                    debugOut("Receiving data.", Debug.HIGH);
                    result = (EntitySearchResult)cc.ois.readObject();
                    if(result!=null)
                        result.setCollectionKey(cc.tci);
                }
            }
        } catch (Exception e) {
            debugOut("Exception in getEntitySearchResult():\n" + InsightUtilities.getStackTrace(e), Debug.MEDIUM);
        }
        return result;
    }
    
    
    /**
     * Retrieves a List of MediaSearchResult objects that match the specified
     * query.  If an error is encountered, the returned list
     * may be empty.
     *
     * @param query the MediaSearchQuery that defines the attributes of the
     *   thumbnails we are interested in.
     * @param startPosition the position in the result set in which to begin retrieval
     * @param maxValues the maximum number of thumbnails to retrieve for the search.
     * @param entitySearchQuery a EntitySearchQuery giving information about the
     *   entity and/or relateds for which we're interested in retrieving thumbnails
     * @param collector the ResultsControllerInterface notified when all results
     *   are gathered.
     * @param progressListener the ResultsProgressListener which is informed of
     *   the progress of the retrieval.
     * @return a non-null (but possibly empty) array of MediaSearchResult 
     *   objects; if retrieval is stopped, this array is empty.
     */
    public MediaSearchResult[] getMediaSearchResults(MediaSearchQuery query, int startPosition,
                                                    int maxValues, 
                                                    EntitySearchQuery entitySearchQuery,
                                                    ResultsControllerInterface collector,
                                                    ResultsProgressListener progressListener) {
        debugOut("in getMediaSearchResults().");
        MediaSearchResult[] msrArray = new MediaSearchResult[0];
        try {
            if (collectionConnections != null && collectionConnections.size() > 0) {
                CollectionConnection cc = (CollectionConnection)collectionConnections.firstElement();
                // The listener is told the server was contacted before the stop check runs.
                if (progressListener != null)
                    progressListener.serverContacted(true);
                // This check runs before any request is written. Stopping here sends nothing to
                // the server, but serverContacted(true) has already been reported.
                if(!continueThumbRetrieval()) {
                    if (progressListener != null)
                        progressListener.resultLoadFailed();
                    return new MediaSearchResult[0];
                }

                InsightRequest req = InsightRequest.newRequest(
                                110, cc.tci, getLocalAddress());
                req.addObjectParam("MEDIA_SEARCH_QUERY", query);
                req.addIntegerParam("PROFILE_ID", cc.tci.getProfileID());
                req.addIntegerParam("USER_COLLECTION", cc.tci.getUserCollection());
                req.addIntegerParam("START", startPosition);
                req.addIntegerParam("LENGTH", maxValues);
                req.addObjectParam("ENTITY_SEARCH_QUERY", entitySearchQuery);
                req.addBooleanParam("EXCLUDE_SPS", false);

                cc.oos.writeObject(req);
                cc.oos.flush();
                debugOut("Waiting for data.");
                if(waitWhileKeepAlive(1, cc)>0){
                    debugOut("Receiving data.", Debug.HIGH);
                    // Two ints come first: the total number of matches, stored in cc.totalRecords,
                    // then the number of results that actually follow. Only the second int sizes
                    // the array and the loop. Example: totals of 250 and 50 give an array of 50
                    // entries while totalRecords is 250.
                    cc.totalRecords = cc.ois.readInt();
                    int readValue = cc.ois.readInt();
                    if (progressListener != null)
                        progressListener.setResultCounts(cc.totalRecords, readValue);
                    // If reading stops with an exception partway, this array is still returned,
                    // with null in the slots not yet filled.
                    msrArray = new MediaSearchResult[readValue];
                    MediaSearchResult msr = null;
                    for(int i = 0; i < readValue; i++ ){
                        // Retrieval can be stopped between results. The method then returns a new
                        // empty array after resultLoadFailed, so allResultsGathered and
                        // resultLoadComplete are not called on that path.
                        if(!continueThumbRetrieval()) {
                            if (progressListener != null)
                                progressListener.resultLoadFailed();
                            return new MediaSearchResult[0];
                        }
                        if (progressListener != null)
                            progressListener.setResultProgress(i);

                        msr = (MediaSearchResult)cc.ois.readObject();
                        msr.setCollectionKey(cc.tci);

                        msrArray[i] = msr;
                    }
                }
            }
            if (collector != null)
                collector.allResultsGathered();
        } catch (Exception e) {
            debugOut("Exception in getMediaSearchResults():\n" + InsightUtilities.getStackTrace(e), Debug.MEDIUM);
            // On an exception the listener hears serverContacted(false) and resultLoadFailed. It
            // then still hears resultLoadComplete below, because the catch block does not return.
            if (progressListener != null) {
                progressListener.serverContacted(false);
                progressListener.resultLoadFailed();
            }
        }
        // This is reached on normal completion and after an exception, but not after the early
        // returns that follow a stop.
        if (progressListener != null)
            progressListener.resultLoadComplete();
        return msrArray;
    }

    /**
     * Determines whether a particular text attribute value is in the value list
     * of the specified field.
     *
     * @param eType the EntityTypeKey of the entity type to check.
     * @param fieldID an integer representing the ID of the field in which the
     *   value is to be checked.
     * @param value a String that represents the attribute value to check.
     * @return true if the value is contained in the value list, otherwise false.
     */
    public boolean isValueInValueList(EntityTypeKey eType, int fieldID, String value) {
        debugOut("in isValueInValueList().");
        boolean valueInValueList = false;
        try {
            if (collectionConnections != null && collectionConnections.size() > 0) {
                //Figure out which server to get the entities from.
                CollectionConnection cc = getCollectionConnection(eType);

                InsightRequest req = InsightRequest.newRequest(
                                112, cc.tci, getLocalAddress());
                req.addIntegerParam("ENTITY_TYPE_ID", eType.getEntityTypeID());
                req.addIntegerParam("FIELD_ID", fieldID);
                req.addStringParam("VALUE", value);

                cc.oos.writeObject(req);
                cc.oos.flush();
                
                // false is returned on no reply or an error, the same value as a real "not in
                // list" answer.
                if(waitForInput(cc)>0){
                    valueInValueList = cc.ois.readBoolean();
                }
                
            }
        } catch (Exception e) {
            debugOut("Exception in isValueInValueList():\n" + InsightUtilities.getStackTrace(e), Debug.MEDIUM);
        }
        return valueInValueList;
    }

    /**
     * Retrieves a list of all the fields for the specified entity type
     * that are stored in the current server.
     *
     * @param entityTypeID the ID of the entity type whose fields are retrieved.
     * @return the List of fields.
     */
    public List getEntityTypeFields(int entityTypeID) {
        debugOut("in getEntityTypeFields().");
        //Initialize the return object.
        List fieldList = new Vector();
        try {
            //If we actually have connections, then proceed.
            if (collectionConnections != null && collectionConnections.size() > 0) {
                //Get the collection to get results for (always the first).
                CollectionConnection cc = (CollectionConnection)collectionConnections.firstElement();

                //Create the request.
                InsightRequest req = InsightRequest.newRequest(
                                114, cc.tci, getLocalAddress());
                req.addIntegerParam("ENTITY_TYPE_ID", entityTypeID);

                //Send the request.
                cc.oos.writeObject(req);
                cc.oos.flush();

                //Wait for the servicer to send back the results.
                if(waitForInput(cc)>0) {
                    //Get and save the results.
                    fieldList = (List)cc.ois.readObject();
                }
            }
        } catch (Exception e) {
            debugOut("Exception in getEntityTypeFields():\n" + InsightUtilities.getStackTrace(e), Debug.MEDIUM);
        }

        return fieldList;
    }

    /**
     * Retrieves the keys of all entities in the entity's collection which
     * the server considers duplicates of the specified Entity object.
     *
     * @param entity an Entity for which to find duplicates.
     * @return a List of keys, empty if none were retrieved.
     */
    public List getKeysOfDuplicateEntities(Entity entity) {
        debugOut("in getKeysOfDuplicateEntities().");
        //Initialize the return object.
        List duplicateEntities = new Vector(0);
        try {
            //If we actually have connections, then proceed.
            if (collectionConnections != null && collectionConnections.size() > 0) {
                //Figure out which server to get the entities from.
                CollectionConnection cc = getCollectionConnection(entity);

                //Create the request.
                InsightRequest req = InsightRequest.newRequest(
                                129, cc.tci, getLocalAddress());
                req.addObjectParam("ENTITY", entity);

                //Send the request.
                cc.oos.writeObject(req);
                cc.oos.flush();

                //Wait for the servicer to send back the results.
                if(waitForInput(cc)>0) {
                    //Get and save the results.
                    duplicateEntities = (List)cc.ois.readObject();
                }
            }
        } catch (Exception e) {
            debugOut("Exception in getKeysOfDuplicateEntities():\n" + InsightUtilities.getStackTrace(e), Debug.MEDIUM);
        }

        return duplicateEntities;
    }

    /**
     * Returns the number of entities that refer to the given entity.
     *
     * @param entity the entity in question.
     * @return an integer indicating the number of entities that refer to this
     *   entity.
     */
    public int getReferencedEntityCount(Entity entity) {
        debugOut("in getReferencedEntityCount().");
        //Initialize the return value.
        int count = 0;
        try {
            //If we actually have connections, then proceed.
            if (collectionConnections != null && collectionConnections.size() > 0) {
                //Figure out which server to get the entities from.
                CollectionConnection cc = getCollectionConnection(entity);

                //Create the request.
                InsightRequest req = InsightRequest.newRequest(
                                130, cc.tci, getLocalAddress());
                // The reference count is asked for by entity type ID and entity ID only. 0 is
                // returned on no reply or an error.
                req.addIntegerParam("ENTITY_TYPE_ID", entity.getEntityTypeID());
                req.addLongParam("ENTITY_ID", entity.getEntityID());

                //Send the request.
                cc.oos.writeObject(req);
                cc.oos.flush();

                //Wait for the servicer to send back the results.
                if(waitForInput(cc)>0) {
                    //Get and save the results.
                    count = cc.ois.readInt();
                }
            }
        } catch (Exception e) {
            debugOut("Exception in getReferencedEntityCount():\n" + InsightUtilities.getStackTrace(e), Debug.MEDIUM);
        }
        return count;
    }

    /**
     * Saves the given imported media files for the given collection.
     *
     * @param tci the TrinityCollectionInfo specifying the target collection.
     * @param mediaFiles a List of media file objects.
     * @param batchID the ID sent as the media ID of the request.
     * @param localPathSkipChars the value sent as the LPS ID of the request.
     * @return true if the save succeeded; false otherwise
     */
    public boolean saveImportedMediaFiles(TrinityCollectionInfo tci, List mediaFiles,
                                                        long batchID, int localPathSkipChars) {
        debugOut("in saveImportedMediaFiles()");
        long fsID = -1;
        boolean result = false;
        try {
            // This method has no connection check. If the lookup returns null, the dereference
            // below throws, the catch block logs it, and false is returned.
            CollectionConnection collectionConnection = getCollectionConnection(tci);
            InsightRequest req = InsightRequest.newRequest(
                            150, collectionConnection.tci,
                                                                            getLocalAddress());
            req.addObjectParam("MEDIA_FILE_LIST", mediaFiles);
            // The VCID and initial group come from the tci the caller passed in, not from the
            // connection's own tci.
            req.addStringParam("VCID", tci.getVCID());
            req.addStringParam("INITIAL_GROUP_OPEN", tci.getInitialGroupOpen());
            req.addIntegerParam("LPS_ID", localPathSkipChars);
            // batchID travels as MEDIA_ID and localPathSkipChars as LPS_ID.
            req.addLongParam("MEDIA_ID", batchID);
            collectionConnection.oos.writeObject(req);
            collectionConnection.oos.flush();
            debugOut("Waiting for data.");

            if(waitForInput(collectionConnection)>0){
                debugOut("Receiving data.");
                result = collectionConnection.ois.readBoolean();
                // The long after the boolean must be consumed even though only the boolean is
                // returned. Otherwise it would sit in front of the next reply on this connection.
                fsID = collectionConnection.ois.readLong();
            }

        } catch (Exception e) {
            debugOut("Exception in saveImportedMediaFiles():\n" + InsightUtilities.getStackTrace(e));
        }
        return result;
    }


    /**
     * Returns the lps ID for the given string, optionally creating it.
     *
     * @param tci the TrinityCollectionInfo specifying the target collection.
     * @param localPathSkipString the String to use as the local path skip string
     * @param createNew a flag to say whether we want to add a new string value if
     *   it is not already present.
     * @return the ID corresponding to the given LPS string, or -1
     */
    public int getLpsID(TrinityCollectionInfo tci, String localPathSkipString, boolean createNew) {
        debugOut("in getLpsID()");
        // -1 is returned when no reply arrives or an error occurs.
        int lpsID = -1;
        try {
            CollectionConnection collectionConnection = getCollectionConnection(tci);
            InsightRequest req = InsightRequest.newRequest(
                            151, collectionConnection.tci,
                                                                            getLocalAddress());
            req.addStringParam("LPS_PATH", localPathSkipString);
            // The caller's tci is also sent whole as COLLECTION_INFO, in addition to the
            // connection's tci in the request header.
            req.addObjectParam("COLLECTION_INFO", tci); 
            req.addBooleanParam("ADD_IF_NEEDED_FLAG", createNew);
            collectionConnection.oos.writeObject(req);
            collectionConnection.oos.flush();
            debugOut("Waiting for data.");

            if(waitForInput(collectionConnection)>0){
                debugOut("Receiving data.");
                lpsID = collectionConnection.ois.readInt();
            }

        } catch (Exception e) {
            debugOut("Exception in saveImportedMediaFiles():\n" + InsightUtilities.getStackTrace(e));
        }
        return lpsID;
    }

    /**
     * Gets the SPS records of the given collection.
     *
     * @param tci the TrinityCollectionInfo whose SPS records are of interest
     * @return the List of SPS records
     */
    public List getSpsRecords(TrinityCollectionInfo tci) {
        debugOut("in getSpsRecords()");
        // The empty Vector is returned when no reply arrives or an error occurs.
        List list = new Vector();
        try {
            CollectionConnection collectionConnection = getCollectionConnection(tci);
            InsightRequest req = InsightRequest.newRequest(
                            152, collectionConnection.tci,
                                                                            getLocalAddress());
            collectionConnection.oos.writeObject(req);
            collectionConnection.oos.flush();
            debugOut("Waiting for data.");

            if(waitForInput(collectionConnection)>0){
                debugOut("Receiving data.");
                list = (List)collectionConnection.ois.readObject();
            }

        } catch (Exception e) {
            debugOut("Exception in getSpsRecords():\n" + InsightUtilities.getStackTrace(e));
        }
        return list;
    }


    /**
     * Adds new SPS records to the given collection.
     *
     * @param tci the TrinityCollectionInfo specifying the target collection.
     * @param spsRecords a List of SPS records to insert
     * @return the value returned by the server; -1 if the request failed.
     */
    public int addNewSpsRecords(TrinityCollectionInfo tci, List spsRecords) {
        debugOut("in addNewSpsRecords()");
        // -1 is returned when no reply arrives or an error occurs. Any other value is the server's
        // answer, passed through unchanged.
        int result = -1;
        try {
            CollectionConnection collectionConnection = getCollectionConnection(tci);
            InsightRequest req = InsightRequest.newRequest(
                            153, collectionConnection.tci,
                                                                            getLocalAddress());
            req.addObjectParam("SPS_RECORDS", spsRecords);
            collectionConnection.oos.writeObject(req);
            collectionConnection.oos.flush();
            debugOut("Waiting for data.");

            if(waitForInput(collectionConnection)>0){
                debugOut("Receiving data.");
                result = collectionConnection.ois.readInt();
            }

        } catch (Exception e) {
            debugOut("Exception in addNewSpsRecords():\n" + InsightUtilities.getStackTrace(e));
        }
        return result;
    }

    /**
     * Verifies that the given catalog template name is unique.
     * @param templateName the name of the catalog template to check.
     * @return true if the template name is unique, otherwise false.
     */
    public boolean isCatalogTemplateNameUnique(String templateName) {
        debugOut("in isCatalogTemplateNameUnique");
        boolean result = false;
        try {
            // There is no empty-connection check here. Any failure to get or use the first
            // connection is caught and gives false.
            CollectionConnection collectionConnection = getFirstCollectionConnection();
            InsightRequest req = InsightRequest.newRequest(158,
                                                            collectionConnection.tci, 
                                                            getLocalAddress());
            req.addStringParam("CATALOG_TEMPLATE_NAME", templateName);
            collectionConnection.oos.writeObject(req);
            collectionConnection.oos.flush();
            if(waitForInput(collectionConnection)>0){
                debugOut("Receiving data.");
                result = collectionConnection.ois.readBoolean();
            }
        } catch (Exception e) {
            debugOut("Exception in isCatalogTemplateNameUnique:\n" 
                        + InsightUtilities.getStackTrace(e));
        }
        return result;
    }
    
    /**
     * Retrieves the catalog templates from the current server.
     *
     * @return a Set of catalog templates or null if an error occured.
     */
    public Set getCatalogTemplates() {
        debugOut("in getCatalogTemplates()");
        // null means no reply or an error, as opposed to an empty set from the server.
        Set templates = null;
        try {
            CollectionConnection collectionConnection = getFirstCollectionConnection();
            InsightRequest req = InsightRequest.newRequest(157, 
                            collectionConnection.tci, getLocalAddress());
            collectionConnection.oos.writeObject(req);
            collectionConnection.oos.flush();
            if(waitForInput(collectionConnection)>0){
                debugOut("Receiving data.");
                templates = (Set)collectionConnection.ois.readObject();
            }
        } catch (Exception e) {
            debugOut("Exception in getCatalogTemplates:\n" 
                        + InsightUtilities.getStackTrace(e));
        }
        return templates;
    }
    /**
     * Retrieves the standard field names from the current server.
     *
     * @return a Set of standard names or null if an error occured.
     */
    public Set getStandardNames() {
        debugOut("in getCatalogTemplates()");
        Set stdNameRefs = null;
        try {
            CollectionConnection collectionConnection = getFirstCollectionConnection();
            InsightRequest req = InsightRequest.newRequest(178, 
                                collectionConnection.tci, getLocalAddress());
            collectionConnection.oos.writeObject(req);
            collectionConnection.oos.flush();
            if(waitForInput(collectionConnection)>0){
                debugOut("Receiving data.");
                stdNameRefs = (Set)collectionConnection.ois.readObject();
            }
        } catch (Exception e) {
            debugOut("Exception in getCatalogTemplates:\n" 
                        + InsightUtilities.getStackTrace(e));
        }
        return stdNameRefs;
    }
    
    /**
     * Retrieves a list of all dependent collections for the specified 
     * catalog template.
     *
     * @param template the catalog template whose dependent collections are retrieved.
     * @return the List of dependent collections; empty if none could be retrieved.
     */
    public List getDependentCollections(BaseTemplate template) {
        debugOut("in getDependentCollections()");
        // The empty Vector is returned when no reply arrives or an error occurs.
        List collections = new Vector();
        try {
            CollectionConnection collectionConnection = getFirstCollectionConnection();
            InsightRequest req = InsightRequest.newRequest(183, 
                                collectionConnection.tci, getLocalAddress());
            // template must be non-null. Otherwise the dereference throws and the empty list is
            // returned.
            req.addIntegerParam("CATALOG_TEMPLATE_ID", template.getTemplateID());
            collectionConnection.oos.writeObject(req);
            collectionConnection.oos.flush();
            if(waitForInput(collectionConnection)>0){
                debugOut("Receiving data.");
                collections = (List)collectionConnection.ois.readObject();
            }
        } catch (Exception e) {
            debugOut("Exception in getDependentCollections:\n" 
                        + InsightUtilities.getStackTrace(e));
        }
        return collections;
    }

    /**
     * Deletes the specified catalog template from the current server.
     *
     * @param template the BaseTemplate to delete.
     * @return true if the template is deleted, otherwise false.
     */
    public boolean deleteCatalogTemplate(BaseTemplate template) {
        debugOut("in deleteCatalogTemplate().");
        boolean isDeleted = false;
        try {
            if (collectionConnections != null && collectionConnections.size() > 0) {
                // Unlike the other catalog template calls, this one checks for connections first
                // and waits with waitWhileKeepAlive.
                CollectionConnection collectionConnection = getFirstCollectionConnection();
                InsightRequest req = InsightRequest.newRequest(184, 
                                                            collectionConnection.tci, getLocalAddress());
                req.addObjectParam("CATALOG_TEMPLATE", template);
                collectionConnection.oos.writeObject(req);
                collectionConnection.oos.flush();
                if(waitWhileKeepAlive(1, collectionConnection)>0){
                    debugOut("Receiving data.");
                    isDeleted = collectionConnection.ois.readBoolean();
                }
            }
        } catch (Exception e) {
            debugOut("Exception in deleteCatalogTemplate():\n" + InsightUtilities.getStackTrace(e), Debug.MEDIUM);
        }
        return isDeleted;
    }

    /**
     * Saves the specified catalog template in the current server.
     *
     * @param template a BaseTemplate object representing the information to save.
     * @return a BaseTemplate of the saved template or null if save fails.
     */
    public BaseTemplate saveCatalogTemplate(BaseTemplate template) {
        debugOut("in saveCatalogTemplate");
        BaseTemplate resultTemplate = null;
        boolean result = false;
        try {
            CollectionConnection collectionConnection = getFirstCollectionConnection();
            InsightRequest req = InsightRequest.newRequest(156, 
                                            collectionConnection.tci, getLocalAddress());
            req.addObjectParam("CATALOG_TEMPLATE", template);
            collectionConnection.oos.writeObject(req);
            collectionConnection.oos.flush();
            debugOut("Waiting for data.");
            if(waitWhileKeepAlive(1, collectionConnection)>0){
                debugOut("Receiving data.");
                result = collectionConnection.ois.readBoolean();
                // The template is read whether or not the boolean is true, so the stream stays
                // aligned. It is handed back only when the boolean is true.
                resultTemplate = (BaseTemplate)collectionConnection.ois.readObject();
            }
        } catch (Exception e) {
            debugOut("Exception in saveCatalogTemplate:\n" 
                        + InsightUtilities.getStackTrace(e));
        }
        // A false flag, no reply or an exception all give null. A template read alongside a false
        // flag is dropped.
        if(result) {
            return resultTemplate;
        }
        return null;
    }

    /**
     * Updates the specified BaseTemplate in the current server.
     *
     * @param template a BaseTemplate object representing the updated information.
     * @param originalTemplate the original BaseTemplate to update.
     * @return a BaseTemplate of the saved template or null if save fails.
     */
    public BaseTemplate updateCatalogTemplate(BaseTemplate template, 
                                                BaseTemplate originalTemplate) {
        debugOut("in updateCatalogTemplate");
        BaseTemplate resultTemplate = null;
        boolean result = false;
        try {
            CollectionConnection collectionConnection = getFirstCollectionConnection();
            InsightRequest req = InsightRequest.newRequest(185, 
                                            collectionConnection.tci, getLocalAddress());
            req.addObjectParam("CATALOG_TEMPLATE", template);
            req.addObjectParam("CATALOG_TEMPLATE_ORIG", originalTemplate);
            collectionConnection.oos.writeObject(req);
            collectionConnection.oos.flush();
            debugOut("Waiting for data.");
            if(waitWhileKeepAlive(1, collectionConnection)>0){
                debugOut("Receiving data.");
                // Same order as saveCatalogTemplate: the boolean first, then the template. The
                // template is returned only when the boolean is true.
                result = collectionConnection.ois.readBoolean();
                resultTemplate = (BaseTemplate)collectionConnection.ois.readObject();
            }
        } catch (Exception e) {
            debugOut("Exception in updateCatalogTemplate:\n" 
                        + InsightUtilities.getStackTrace(e));
        }
        if(result) {
            return resultTemplate;
        }
        return null;
    }

    /**
     * Retrieves the collection building template from the server.
     *
     * @return the CollectionBuildingTemplate, or null if it could not be retrieved.
     */
    public CollectionBuildingTemplate getCollectionBuildingTemplate() {
        CollectionBuildingTemplate cbt = null;
        
        try{
            debugOut("in getCollectionBuildingTemplate().");
            CollectionConnection collectionConnection = getFirstCollectionConnection();
            InsightRequest req = InsightRequest.newRequest(
                            154,
                                            collectionConnection.tci, getLocalAddress());
            collectionConnection.oos.writeObject(req);
            collectionConnection.oos.flush();
            debugOut("Waiting for data.");
            // null is returned when no reply arrives or an error occurs.
            if(waitForInput(collectionConnection)>0){
                debugOut("Receiving data.");
                cbt = (CollectionBuildingTemplate)collectionConnection.ois.readObject();
            }
        } catch (Exception e){
            debugOut("Exception in getCollectionBuildingTemplate():\n"
                        + InsightUtilities.getStackTrace(e));
            }
        return cbt;
    }

    /**
     * Sends the collection building object with a collection name and VCID, and returns the
     * server's boolean result.
     */
    public boolean createVirtualCollection(CollectionBuildingObject personalCollection,
                                                                String collectionName, String vcid) {
        boolean created = false;
        try{
            debugOut("in createVirtualCollection().");
            CollectionConnection cc = getCollectionConnection(personalCollection);
            InsightRequest req = InsightRequest.newRequest(
                182, cc.tci, getLocalAddress());
            req.addObjectParam("PERSONAL_COLLECTION", personalCollection);
            req.addStringParam("COLLECTION_NAME", collectionName);
            req.addStringParam("VCID", vcid);
            // The object is switched to its transient form before the request is written, and back
            // only after the flush. The ObjectOutputStream serializes personalCollection at
            // writeObject time, so this bracket decides what the server receives. The caller gets
            // the restored object back before the reply is read.
            personalCollection.moveToTransient();

            // personalCollection must still be in its transient form when this write runs. Moving
            // restoreFromTransient above the write would send the full object instead.
            cc.oos.writeObject(req);
            cc.oos.flush();
            personalCollection.restoreFromTransient();
            // Only the boolean is read from the reply. false is returned on no reply or an error.
            if(waitWhileKeepAlive(1, cc)>0){
                debugOut("Receiving data.");
                created = cc.ois.readBoolean();
            }

        } catch (Exception e){
            debugOut("Exception in createVirtualCollection():\n"
                        + InsightUtilities.getStackTrace(e));
        }
        return created;
    }

    /**
     * Saves the collection building object on the server.
     *
     * @param personalCollection the CollectionBuildingObject to save.
     * @return false if unable to save the collection building object.
     */
    public boolean saveCollectionBuildingObject(CollectionBuildingObject personalCollection) {
        boolean created = false;
        try{
            debugOut("in saveCollectionBuildingObject().");
            CollectionConnection cc = getCollectionConnection(personalCollection);
            InsightRequest req = InsightRequest.newRequest(
                137, cc.tci, getLocalAddress());
            req.addObjectParam("PERSONAL_COLLECTION", personalCollection);

                // As in createVirtualCollection, personalCollection is serialized in its transient
                // form. It must be restored only after the request has been written and flushed.
                personalCollection.moveToTransient();

            cc.oos.writeObject(req);

            cc.oos.flush();

                personalCollection.restoreFromTransient();

            debugOut("Waiting for data.");
            // The reply fields are read in a fixed order: a boolean, the collection ID as a
            // String, the unique collection ID as an Integer, then optional values. Reading any of
            // them out of order, or skipping one, misaligns every later reply on this connection.
            if(waitWhileKeepAlive(1, cc)>0){
                debugOut("Receiving data.");
                created = cc.ois.readBoolean();
                // The server sends the collection ID as a String, so it is parsed here. A
                // non-numeric value throws NumberFormatException, which the catch below logs, and
                // the method then returns whatever created already holds.
                personalCollection.setCollectionID(
                    Integer.parseInt((String)cc.ois.readObject()));

                //Here we reload the new unique collection ID and new 
                //group name and code key for the group name that was
                //created on new collection creation.
                personalCollection.setUniqueCollectionID((Integer)cc.ois.readObject());
                // Group name and code key are present in the stream only for non-personal
                // collections. For a personal collection the reply ends after the unique
                // collection ID.
                if(!personalCollection.isPersonalCollection()) {
                    personalCollection.setCollectionUserGroupName((String)cc.ois.readObject());
                    personalCollection.setCollectionUserGroupCodeKey((String)cc.ois.readObject());
                    //Sets the vc id if the collection type is virtual.
                    if(personalCollection.getCollectionType().equals(
                                CollectionBuildingObject.VIRTUAL_TYPE)) {
                        personalCollection.setVCID((String)cc.ois.readObject());
                    }
                }
            }

        } catch (Exception e){
            // The catch covers failures while reading the trailing fields too. created may already
            // be true at that point, with only some of the fields updated on personalCollection.
            debugOut("Exception in savePersonalCollection():\n"
                                                + InsightUtilities.getStackTrace(e));
        }
        return created;
    }

    /**
     * Asks the server for the number of entities of entityTypeID in the collection described by
     * tci. The result is null when there is no connection, no reply, an error, or the server
     * answers -1.
     */
    public Long getEntityCount(TrinityCollectionInfo tci, int entityTypeID) {
        
        Long number = null;
        // The connection is looked up outside the try block, and a null result skips the request
        // entirely. Any exception from the lookup itself reaches the caller.
        CollectionConnection cc = getCollectionConnection(tci); 
        
        if(cc != null) {
            try {
                InsightRequest req = InsightRequest.newRequest(186,
                                                cc.tci, getLocalAddress());
                req.addIntegerParam("ENTITY_TYPE_ID", entityTypeID);
                cc.oos.writeObject(req);
                cc.oos.flush();

                debugOut("Waiting for data.");
                //Wait for and save the total.
                if(waitForInput(1, cc)>0){
                    debugOut("Receiving data.");
                    number = new Long(cc.ois.readLong());
                }
            } catch(Exception e) {
                debugOut("Exception in getEntityCount():\n"
                                            + InsightUtilities.getStackTrace(e));
            }
        }
        // A reply of -1 is turned into null, just like no connection, no reply or an exception.
        // The caller therefore cannot tell these cases apart. Any other value, including 0, is
        // returned as is.
        return ((number != null && !number.equals(new Long(-1L))) ? number : null);
    }
}
