package com.talrabex.insight.server;

import com.talrabex.insight.server.backend.InsightBackendConnector;
import com.talrabex.insight.server.backend.TrinityConnector;
import com.talrabex.insight.server.inscribe.EntityChangeList;
import com.talrabex.insight.server.inscribe.EntityLock;
import com.talrabex.insight.server.inscribe.MedeConnector;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class InsightSmartServicer implements Runnable, InsightServicerCommands {

    protected InsightSmartServer serverParent;  // the SmartServer that created this servicer
    protected ObjectOutputStream oos;           // the stream to use to send our response back to Insight
    protected InsightRequest request;           // the request to be processed

    protected void getReferencedEntityCount()
    {
       debugOut("in getReferencedEntityCount().");

        try {
             int entityTypeID = request.getIntegerParam("ENTITY_TYPE_ID");
             long entityID = request.getLongParam("ENTITY_ID");

             int count = 0;
             if (serverParent.MEDE_ENABLED) {
               MedeConnector mc = serverParent.getMedeConnector();
               count = mc.getReferencedEntityCount( entityTypeID, entityID );
             }

             debugOut("Received referenced entity count: " + count);
             oos.writeInt(count);
             oos.flush();
        }

        catch (Exception exc) {
            debugOut("Exception in getReferencedEntityCount():\n" + InsightUtilities.getStackTrace(exc));
        }
    }

    protected void saveInscribeImportedMediaFiles() {
        debugOut("in saveInscribeImportedMediaFiles().");

        try {

            Vector mediaFiles = (Vector) request.getObjectParam("MEDIA_FILE_LIST");
            String vc_id = request.getStringParam("VCID");
            String initialGroup = request.getStringParam("INITIAL_GROUP_OPEN");
            int lpsID = request.getIntegerParam("LPS_ID");
            long mediaID = request.getLongParam("MEDIA_ID");

            Integer uniqueCollectionID = getRequestUniqueCollectionID();

            MutableLong newMediaID = new MutableLong(-1);
            boolean success = false;

            if (serverParent.MEDE_ENABLED) {
                InsightBackendConnector ibc = serverParent.getBackendConnector();
                if (ibc instanceof TrinityConnector) {
                    TrinityConnector backend = (TrinityConnector) ibc;
                    success = backend.saveInscribeImportedMediaFiles(uniqueCollectionID, mediaFiles, vc_id, initialGroup, lpsID, mediaID, newMediaID);
                }
            }

            oos.writeBoolean(success);
            oos.writeLong(newMediaID.getValue());
            oos.flush();
        }
        catch (Exception exc) {
            debugOut("Exception in saveInscribeImportedMediaFiles():\n" + InsightUtilities.getStackTrace(exc));
        }
    }

    /**
     * Handle the get_lps_id DB exchange command by responding with
     * an LPS ID for the given LPS.
     */
    protected void getLpsID()
    {
        debugOut("in getLpsID().");

        try {

            // get the parameters
            String lpsPath = request.getStringParam("LPS_PATH");
            boolean addIfNeeded = request.getBooleanParam("ADD_IF_NEEDED_FLAG");


            // make the call
            int lpsID = -1;
            if (serverParent.MEDE_ENABLED) {
                InsightBackendConnector ibc = serverParent.getBackendConnector();
                if (ibc instanceof TrinityConnector) {
                    TrinityConnector backend = (TrinityConnector) ibc;
                    lpsID = backend.getLpsID(lpsPath, addIfNeeded);
                }
            }


            // success!! send back the number
            oos.writeInt(lpsID);
            oos.flush();
        }
        catch (Exception exc) {
            debugOut("Exception in getLpsID():\n" + InsightUtilities.getStackTrace(exc));
        }
    }


   /**
    * Handle the get_sps_records DB exchange command by responding with
    * a List of SPS records.
    */
   protected void getSpsRecords()
   {
      debugOut("in getSpsRecords().");

      try {

         // make the call

         List spsRecords = new Vector();
         InsightBackendConnector ibc = serverParent.getBackendConnector();
         if (ibc instanceof TrinityConnector) {
            TrinityConnector backend = (TrinityConnector) ibc;
            spsRecords = backend.getSpsRecords();

            if (spsRecords == null) {
               spsRecords = new Vector();
            }
         }



         // success!! send back the records
         oos.writeObject(spsRecords);
         oos.flush();
      }
      catch (Exception exc) {
         debugOut("Exception in getSpsRecords():\n" + InsightUtilities.getStackTrace(exc));
      }
   }



  /**
    * Handle the add_new_sps_records DB exchange command by adding
    * new SPS records and responding with the new SPS number.
    */
   protected void addNewSpsRecords()
   {
      debugOut("in addNewSpsRecords().");

      try {

         // get the parameters
         List spsRecords = (List) request.getObjectParam("SPS_RECORDS");


         // make the call
         int spsNumber = -1;
         if (serverParent.MEDE_ENABLED) {
            InsightBackendConnector ibc = serverParent.getBackendConnector();
            if (ibc instanceof TrinityConnector) {
               TrinityConnector backend = (TrinityConnector) ibc;
               spsNumber = backend.addNewSpsRecords(spsRecords);
            }
         }


         // success!! send back the number
         oos.writeInt(spsNumber);
         oos.flush();
      }
      catch (Exception exc) {
         debugOut("Exception in addNewSpsRecords():\n" + InsightUtilities.getStackTrace(exc));
      }
   }




   /**
     * Handle the get_entity_lock DB exchange command by trying to lock
     * the given entity and sending back the resulting lock.
     */
    protected void getEntityLock()
    {
        debugOut("in getEntityLock().");

        try {


            // get the parameters
            int entityTypeID = request.getIntegerParam("ENTITY_TYPE_ID");
            long entityID = request.getLongParam("ENTITY_ID");
            int userID = request.getIntegerParam("USER_ID");


            // make the call
            EntityLock lock = null;
            if (serverParent.MEDE_ENABLED) {
                MedeConnector backend = serverParent.getMedeConnector();
                lock = backend.getEntityLock(entityTypeID, entityID, userID);
            }


            // success!! send back the lock
            oos.writeObject(lock);
            oos.flush();
        }
        catch (Exception exc) {
            debugOut("Exception in getEntityLock():\n" + InsightUtilities.getStackTrace(exc));
        }
    }


    /**
     * Handle the unlock_entity DB exchange command by calling the backend
     * and sending back the return code.
     */
    protected void unlockEntity()
    {
        debugOut("in unlockEntity().");

        try {

            // get the parameters
            int entityTypeID = request.getIntegerParam("ENTITY_TYPE_ID");
            long entityID = request.getLongParam("ENTITY_ID");
            int userID = request.getIntegerParam("USER_ID");


            // make the call
            boolean unlocked = false;
            if (serverParent.MEDE_ENABLED) {
               MedeConnector backend = serverParent.getMedeConnector();
               unlocked = backend.unlockEntity(entityTypeID, entityID, userID, true);
            }


            // success!! send back the return code
            oos.writeBoolean(unlocked);
            oos.flush();
        }
        catch (Exception exc) {
            debugOut("Exception in unlockEntity():\n" + InsightUtilities.getStackTrace(exc));
        }
    }



    /**
     * Handle the save_entity DB exchange command by sending the entity
     * to the backend and waiting to get the result to send back to Insight.
     */
    protected void saveEntity()
    {
        debugOut("in saveEntity().");
        ConnectionKeeper ck = new ConnectionKeeper(oos);
        try {

            // try to read in all of the entity data we need
            EntityChangeList tracker = (EntityChangeList) request.getObjectParam("ENTITY_CHANGE_LIST");
            int profileID = request.getIntegerParam("PROFILE_ID");
            int userCollection = request.getIntegerParam("USER_COLLECTION");
            Integer uniqueCollectionID = getRequestUniqueCollectionID();


            // start the connection keeper
            ck.start();

            // save the entity
            boolean saved = false;
            Map entityIDChanges = new Hashtable();
            if (serverParent.MEDE_ENABLED) {
                MedeConnector backend = serverParent.getMedeConnector();
                saved = backend.saveEntityChanges(uniqueCollectionID, tracker, profileID, userCollection, entityIDChanges);
                if (saved && serverParent.doingImmediateMedePublishing()) {
                    serverParent.publishImmediately(uniqueCollectionID, true);
                }
            }


            // success!! send back the successful save notice
            ck.sendSuccess();
            oos.writeBoolean(saved);
            oos.writeObject(entityIDChanges);
            oos.flush();
        }
        catch (Exception exc) {
            ck.sendFailure();
            debugOut("Exception in saveEntity():\n" + InsightUtilities.getStackTrace(exc));
        }
    }



    /**
     * Handle the save_entity_changes RPC command by sending the changes
     * to the backend and waiting to get the result to send back to Insight.
     */
    protected void saveEntityChanges()
    {
        debugOut("in saveEntityChanges().");
        ConnectionKeeper ck = new ConnectionKeeper(oos);
        try {

           // try to read in all of the entity data we need
           List changes = (List) request.getObjectParam("ENTITY_CHANGE_LIST");
           int profileID = request.getIntegerParam("PROFILE_ID");
           int userCollection = request.getIntegerParam("USER_COLLECTION");
           int userID = request.getIntegerParam("USER_ID");
           boolean verifyEntityLock = request.getBooleanParam("ENTITY_LOCK_FLAG");
           Integer uniqueCollectionID = getRequestUniqueCollectionID();


           // start the connection keeper
           ck.start();


           // save the entity
           boolean saved = false;
           if (serverParent.MEDE_ENABLED) {
              MedeConnector backend = serverParent.getMedeConnector();
              saved = backend.saveEntityChanges(uniqueCollectionID, changes, profileID, userCollection, userID, verifyEntityLock);
              if (saved && serverParent.doingImmediateMedePublishing()) {
                  serverParent.publishImmediately(uniqueCollectionID, true);
              }
           }


           // success!! send back the successful save notice
           ck.sendSuccess();
           oos.writeBoolean(saved);
           oos.flush();
        }
        catch (Exception exc) {
            ck.sendFailure();
            debugOut("Exception in saveEntityChanges():\n" + InsightUtilities.getStackTrace(exc));
        }
    }



    /**
     * Handle the delete DB exchange command by sending the delete request
     * to the backend and waiting to get the result to send back to Insight.
     */
    protected void deleteEntity()
    {
        debugOut("in deleteEntity().");
        ConnectionKeeper ck = new ConnectionKeeper(oos);
        try {

            // get the parameters
            int entityTypeID = request.getIntegerParam("ENTITY_TYPE_ID");
            long entityID = request.getLongParam("ENTITY_ID");
            int userID = request.getIntegerParam("USER_ID");
            int profileID = request.getIntegerParam("PROFILE_ID");
            int userCollection = request.getIntegerParam("USER_COLLECTION");
            boolean delete = request.getBooleanParam("DELETE_FLAG");
            Integer uniqueCollectionID = getRequestUniqueCollectionID();


            ck.start();

            // make the delete call
            boolean succeeded = false;
            if (serverParent.MEDE_ENABLED) {
               MedeConnector backend = serverParent.getMedeConnector();
               succeeded = backend.deleteEntity(uniqueCollectionID, entityTypeID, entityID, userID, profileID, userCollection, delete, false);
                if (succeeded && serverParent.doingImmediateMedePublishing()) {
                    serverParent.publishImmediately(uniqueCollectionID, true);
                }
            }

            // success if we're here; send back the notice
            ck.sendSuccess();
            oos.writeBoolean(succeeded);
            oos.flush();

        }
        catch (Exception exc) {
            ck.sendFailure();
            debugOut("Exception in deleteEntity():\n" + InsightUtilities.getStackTrace(exc));
        }

    }


   /**
    * Handle the import_entities DB exchange command by sending the entities
    * to the backend and getting the new entity IDs to send back to Insight.
    */
   protected void importEntities()
   {
      debugOut("in importEntities().");
      ConnectionKeeper ck = new ConnectionKeeper(oos);
      try {

         ck.start();

         // get the parameters
         int userID = request.getIntegerParam("USER_ID");
         int profileID = request.getIntegerParam("PROFILE_ID");
         int userCollection = request.getIntegerParam("USER_COLLECTION");
         Collection entityList = (Collection) request.getObjectParam("ENTITIES");
         Integer uniqueCollectionID = getRequestUniqueCollectionID();
         boolean publish = request.getBooleanParam("PUBLISH_IMMEDIATELY", false);


         // make the import call
         boolean succeeded = false;
         List newEntityIDs = null;


         if (serverParent.MEDE_ENABLED) {
            MedeConnector backend = serverParent.getMedeConnector();
            newEntityIDs = backend.importEntities(uniqueCollectionID, userID, profileID, userCollection, entityList);
            if (newEntityIDs != null && publish) {
                serverParent.publishImmediately(uniqueCollectionID, true);
            }
         }


         // whew! success if we're here
         ck.sendSuccess();
         oos.writeObject(newEntityIDs);
         oos.flush();
      }
      catch (Exception exc) {
         ck.sendFailure();
         debugOut("Exception in importEntities():\n" + InsightUtilities.getStackTrace(exc));
      }
   }



   /**
     * Handle the get_entity_change_users RPC command by determining the users who have
     * changes to be approved and send the list back to Insight.
     */
    protected void getEntityChangeUsers()
    {
        debugOut("in getEntityChangeUsers().");
        try {

           // try to read in all of the entity data we need
           int profileID = request.getIntegerParam("PROFILE_ID");
           int userCollection = request.getIntegerParam("USER_COLLECTION");
           int changeStatus = request.getIntegerParam("CHANGE_STATUS");
           List changeCategories = (List) request.getObjectParam("CHANGE_CATEGORIES");
           int lastEditorUserID = request.getIntegerParam("EDITOR_ID");
           int approvalLevelMode = request.getIntegerParam("APPROVAL_LEVEL_MODE");
           Integer uniqueCollectionID = getRequestUniqueCollectionID();


           // get the users
           List users = new Vector(0);
           if (serverParent.MEDE_ENABLED) {
              MedeConnector backend = serverParent.getMedeConnector();
              users = backend.getEntityChangeUsers(uniqueCollectionID, profileID, userCollection, changeStatus, changeCategories, lastEditorUserID, approvalLevelMode);
           }


           // send back the list of users
           oos.writeObject(users);
           oos.flush();
        }
        catch (Exception exc) {
            debugOut("Exception in getEntityChangeUsers():\n" + InsightUtilities.getStackTrace(exc));
        }
    }


    /**
     * Handle the get_entity_change_lists RPC command by determining the entities that have
     * changes to be approved and send the list back to Insight.
     */
    protected void getEntityChangeLists()
    {
        debugOut("in getEntityChangeLists().");

        ConnectionKeeper ck = null;
        try {

            // only clients that pass the 5.10.18 / protocol 7 version check get connection keeper output
            if (InsightVersion.compareVersions(request.getVersion(),
                                               new InsightVersion(5,10,18), 7)) {
                ck = new ConnectionKeeper(oos);
                ck.start();
            }

           // try to read in all of the entity data we need
           int entityTypeID = request.getIntegerParam("ENTITY_TYPE_ID");
           int userID = request.getIntegerParam("USER_ID");
           int profileID = request.getIntegerParam("PROFILE_ID");
           int userCollection = request.getIntegerParam("USER_COLLECTION");
           int changeStatus = request.getIntegerParam("CHANGE_STATUS");
           List changeCategories = (List) request.getObjectParam("CHANGE_CATEGORIES");
           int lastEditorUserID = request.getIntegerParam("EDITOR_ID");
           int approvalLevelMode = request.getIntegerParam("APPROVAL_LEVEL_MODE");
           Integer uniqueCollectionID = getRequestUniqueCollectionID();


           // get the change lists
           List changeLists = new Vector(0);
           if (serverParent.MEDE_ENABLED) {
              MedeConnector backend = serverParent.getMedeConnector();
              changeLists = backend.getEntityChangeLists(uniqueCollectionID, entityTypeID, userID, profileID, userCollection, changeStatus, changeCategories, lastEditorUserID, approvalLevelMode);
           }


           if (ck != null) {
               ck.sendSuccess();
           }

           // send back the list of changes
           oos.writeObject(changeLists);
           oos.flush();
        }
        catch (Exception exc) {
            if (ck != null) {
                ck.sendFailure();
            }
            debugOut("Exception in getEntityChangeLists():\n" + InsightUtilities.getStackTrace(exc));
        }
    }


    /**
     * Handle the approve_entity_changes RPC command by approving or rejecting
     * an entity's changes and telling Insight whether the command succeeded.
     */
    protected void approveEntityChanges()
    {
        debugOut("in approveEntityChanges().");
        ConnectionKeeper ck = new ConnectionKeeper(oos);
        try {

           // try to read in all of the entity data we need
           boolean approve = request.getBooleanParam("APPROVE_FLAG");
           int profileID = request.getIntegerParam("PROFILE_ID");
           int userCollection = request.getIntegerParam("USER_COLLECTION");
           int entityTypeID = request.getIntegerParam("ENTITY_TYPE_ID");
           long entityID = request.getLongParam("ENTITY_ID");
           int userID = request.getIntegerParam("USER_ID");
           List changeCategories = (List) request.getObjectParam("CHANGE_CATEGORIES");
           List changeIDs = (List) request.getObjectParam("CHANGE_IDS");
           int editorUserID = request.getIntegerParam("EDITOR_ID");
           Integer uniqueCollectionID = getRequestUniqueCollectionID();


           // approve the changes
           ck.start();
           boolean succeeded = false;
           if (serverParent.MEDE_ENABLED) {
              MedeConnector backend = serverParent.getMedeConnector();
              succeeded = backend.approveEntityChanges(uniqueCollectionID, approve, profileID, userCollection, entityTypeID, entityID, userID, changeCategories, changeIDs, editorUserID);
                if (succeeded && serverParent.doingImmediateMedePublishing()) {
                    serverParent.publishImmediately(uniqueCollectionID, true);
                }
           }


           // send back the status
           ck.sendSuccess();
           oos.writeBoolean(succeeded);
           oos.flush();
        }
        catch (Exception exc) {
            ck.sendFailure();
            debugOut("Exception in approveEntityChanges():\n" + InsightUtilities.getStackTrace(exc));
        }
    }




   /**
    * Handle the request for the extra approval items of an entity and send
    * the resulting list back to Insight.
    */
   protected void getApprovalExtraItems()
   {
      debugOut("in getApprovalExtraItems.");
      ConnectionKeeper ck = new ConnectionKeeper(oos);
      try {

         long entityID = request.getLongParam("ENTITY_ID");
         List changeCategories = (List) request.getObjectParam("CHANGE_CATEGORIES");
         Integer uniqueCollectionID = getRequestUniqueCollectionID();

         ck.start();

         List retList = null;

         if (serverParent.MEDE_ENABLED) {
            MedeConnector backend = serverParent.getMedeConnector();
            retList = backend.getApprovalExtraItems(uniqueCollectionID, entityID, changeCategories);
            ck.sendSuccess();
            oos.writeObject(retList);
            oos.flush();
         }
         else
            ck.sendFailure();
      }
      catch (Exception exc) {
         ck.sendFailure();
         debugOut("Exception in getApprovalExtraItems():\n" + InsightUtilities.getStackTrace(exc));
      }
   }


    /**
     * Handle the cancel_entity_changes RPC command by cancelling the given changes
     * and telling Insight whether the command succeeded.
     */
    protected void cancelEntityChanges()
    {
        debugOut("in cancelEntityChanges().");
        ConnectionKeeper ck = new ConnectionKeeper(oos);

        try {

           // try to read in all of the entity data we need
           int profileID = request.getIntegerParam("PROFILE_ID");
           int userCollection = request.getIntegerParam("USER_COLLECTION");
           int entityTypeID = request.getIntegerParam("ENTITY_TYPE_ID");
           long entityID = request.getLongParam("ENTITY_ID");
           List changeIDs = (List) request.getObjectParam("CHANGE_IDS");
           int editorUserID = request.getIntegerParam("EDITOR_ID");
           Integer uniqueCollectionID = getRequestUniqueCollectionID();


           // cancel the changes
           ck.start();
           boolean succeeded = false;
           if (serverParent.MEDE_ENABLED) {
              MedeConnector backend = serverParent.getMedeConnector();
              succeeded = backend.cancelEntityChanges(uniqueCollectionID, profileID, userCollection, entityTypeID, entityID, changeIDs, editorUserID);
                if (succeeded && serverParent.doingImmediateMedePublishing()) {
                    serverParent.publishImmediately(uniqueCollectionID, false);
                }
           }


           // send back the status
            ck.sendSuccess();
            oos.writeBoolean(succeeded);
            oos.flush();

        }
        catch (Exception exc) {
            ck.sendFailure();
            debugOut("Exception in cancelEntityChanges():\n" + InsightUtilities.getStackTrace(exc));
        }
    }


    /**
     * Handle the remove_rejected_entity_changes RPC command by removing the bad changes
     * and telling Insight whether the command succeeded.
     */
    protected void removeRejectedEntityChanges()
    {
        debugOut("in removeRejectedEntityChanges().");
        ConnectionKeeper ck = new ConnectionKeeper(oos);

        try {

           // try to read in all of the entity data we need
           int profileID = request.getIntegerParam("PROFILE_ID");
           int userCollection = request.getIntegerParam("USER_COLLECTION");
           int entityTypeID = request.getIntegerParam("ENTITY_TYPE_ID");
           long entityID = request.getLongParam("ENTITY_ID");
           int userID = request.getIntegerParam("USER_ID");
           List changeCategories = (List) request.getObjectParam("CHANGE_CATEGORIES");
           List changeIDs = (List) request.getObjectParam("CHANGE_IDS");
           int editorUserID = request.getIntegerParam("EDITOR_ID");
           Integer uniqueCollectionID = getRequestUniqueCollectionID();


           // remove the rejected changes
           boolean succeeded = false;
           ck.start();
           if (serverParent.MEDE_ENABLED) {
              MedeConnector backend = serverParent.getMedeConnector();
              succeeded = backend.cancelRejectedEntityChanges(uniqueCollectionID, profileID, userCollection, entityTypeID, entityID, userID, changeCategories, changeIDs, editorUserID);
                if (succeeded && serverParent.doingImmediateMedePublishing()) {
                    serverParent.publishImmediately(uniqueCollectionID, false);
                }
           }


           // send back the status
            ck.sendSuccess();
            oos.writeBoolean(succeeded);
            oos.flush();

        }
        catch (Exception exc) {
            ck.sendFailure();
            debugOut("Exception in removeRejectedEntityChanges():\n" + InsightUtilities.getStackTrace(exc));
        }
    }


}
