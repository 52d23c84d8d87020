package com.talrabex.insight.server;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingObject;
import com.talrabex.insight.server.inscribe.Entity;
import com.talrabex.insight.server.mediacreation.ImportMediaResult;
import com.talrabex.insight.server.personalcollections.PersonalCollection;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Every call follows one pattern: build an InsightRequest with a command number, write it to the
 * connection's object stream, flush, wait for input, then read a reply of a fixed type. Exceptions
 * are logged and swallowed, so callers only ever see the default value (false, 0, null or an empty
 * collection) and cannot tell a failure from a real negative answer.
 */
public class InsightSmartClient implements InsightServicerCommands
{
    /**
     * The first few methods act only when this holds exactly one connection. With zero or several,
     * they send nothing and return their default.
     */
    protected Vector collectionConnections = new Vector(1);
    /*
     * This method adds a new User Hierarchy path to a Collection
     * 
     * @param hierarchyName The name of the hierarchy to add the node at
     * @param field The Image Metadata field to use in the vocabulary
     * @param term The new term to add to the hierarchy
     * @return True if successful, false if not
     */
    public boolean addLocalNodePath (String hierarchyName, String localVocabularyRootName,
            Field field, String term)
    {
        debugOut("in addLocalNodePath().");
        boolean success = false;

        try
        {
            // With any count other than one, no request is sent and false is returned.
            if (collectionConnections.size() == 1)
            {
                CollectionConnection cc = (CollectionConnection)collectionConnections.get(0);

                // Create the request
                InsightRequest request = InsightRequest.newRequest(132,
                                                                   cc.tci, getLocalAddress());
                request.addStringParam("HIERARCHY_NAME", hierarchyName);
                request.addStringParam("LOCAL_VOCABULARY_ROOT_NAME", localVocabularyRootName);
                request.addObjectParam("FIELD", field);
                request.addStringParam("TERM", term);

                // Send the request
                cc.oos.writeObject(request);
                // The flush pushes the buffered request onto the socket. Without it, the wait
                // below could run out with the request still sitting on the client side.
                cc.oos.flush();

                // Wait for a byte to arrive on the socket's inputstream. This
                // way you don't block on the next read because some server
                // timeout came into effect and there will be no data to read.
                debugOut("Waiting for data.");
                if (waitForInput(cc) > 0)
                {
                    // Retrieve the result
                    debugOut("Receiving data.");
                    // The server must answer this command with a primitive boolean. Reading an
                    // object here, or leaving the boolean unread, would break the next reply read
                    // on this stream.
                    success = cc.ois.readBoolean();
                }
            }
        }
        catch (Exception exc)
        {
            debugOut("Exception in addLocalNodePath(): "+exc+".");
        }

        return success;
    }
    /*
     * This method returns all of the terms in a hierarchy
     * 
     * @param hierarchyName The name of the hierarchy to be expanded
     * @return Vector The terms in the hierarchy
     */
    public Vector getTermsInHierarchy (String hierarchyName)
    {
        debugOut("in getTermsInHierarchy().");
        // An empty Vector is the result when nothing is sent, no reply arrives or an exception
        // occurs. A null written by the server is returned as null.
        Vector terms = new Vector(0);

        try
        {
            if (collectionConnections.size() == 1)
            {
                CollectionConnection cc = (CollectionConnection)collectionConnections.get(0);

                // Create the request
                InsightRequest request = InsightRequest.newRequest(133,
                                                                   cc.tci, getLocalAddress());
                request.addStringParam("HIERARCHY_NAME", hierarchyName);

                // Send the request
                cc.oos.writeObject(request);
                cc.oos.flush();

                // Wait for a byte to arrive on the socket's inputstream. This
                // way you don't block on the next read because some server
                // timeout came into effect and there will be no data to read.
                debugOut("Waiting for data.");
                if (waitForInput(cc) > 0)
                {
                    // Retrieve the result
                    debugOut("Receiving data.");
                    terms = (Vector)cc.ois.readObject();
                }
            }
        }
        catch (Exception exc)
        {
            debugOut("Exception in getTermsInHierarchy(): "+exc+".");
        }

        return terms;
    }

    public List getHierarchyNames()
    {
        debugOut("in getHierarchyNames().");
        List rc = null;

        try
        {
            if (collectionConnections.size() == 1)
            {
                CollectionConnection cc = (CollectionConnection)collectionConnections.get(0);

                // Create the request
                InsightRequest request = InsightRequest.newRequest(164,
                                                                   cc.tci, getLocalAddress());

                // Send the request
                cc.oos.writeObject(request);
                cc.oos.flush();

                // Wait for a byte to arrive on the socket's inputstream. This
                // way you don't block on the next read because some server
                // timeout came into effect and there will be no data to read.
                debugOut("Waiting for data.");
                if (waitForInput(cc) > 0)
                {
                    // Retrieve the result
                    debugOut("Receiving data.");
                    rc = (List)cc.ois.readObject();
                }
            }
        }
        catch (Exception exc)
        {
            debugOut("Exception in getHierarchyNames(): "+exc+".");
        }

        // This method never returns null. A missing reply, an error and a real empty answer all
        // come back as an empty ArrayList.
        return rc == null ? new ArrayList() : rc;
    }
    /*
     * This method returns whether a given term exists within a hierarchy
     * 
     * @param hierarchyName of the hierarchy to search
     * @param term The term to search for
     * @return True if the term was found, false otherwise
     */
    public boolean isTermInHierarchy (String hierarchyName, String term)
    {
        debugOut("in isTermInHierarchy().");
        boolean found = false;

        try
        {
            if (collectionConnections.size() == 1)
            {
                CollectionConnection cc = (CollectionConnection)collectionConnections.get(0);

                // Create the request
                InsightRequest request = InsightRequest.newRequest(134,
                                                                   cc.tci, getLocalAddress());
                request.addStringParam("HIERARCHY_NAME", hierarchyName);
                request.addStringParam("TERM", term);

                // Send the request
                cc.oos.writeObject(request);
                cc.oos.flush();

                // Wait for a byte to arrive on the socket's inputstream. This
                // way you don't block on the next read because some server
                // timeout came into effect and there will be no data to read.
                debugOut("Waiting for data.");
                if (waitForInput(cc) > 0)
                {
                    // Retrieve the result
                    debugOut("Receiving data.");
                    found = cc.ois.readBoolean();
                }
            }
        }
        catch (Exception exc)
        {
            debugOut("Exception in isTermInHierarchy(): "+exc+".");
        }

        return found;
    }
    /**
     * The request is fire and forget. No reply is read, so the method returns as soon as the flush
     * completes.
     */
    public void logXMLExport (long exportImageID, String username, int exportResolution, 
                              String exportImageUrl)
    {
        try
        {
            debugOut("Logging XML Export.");
    
            if (collectionConnections.size() == 1)
            {
                CollectionConnection cc = (CollectionConnection)collectionConnections.get(0);
                InsightRequest request = InsightRequest.newRequest(117, cc.tci,
                                                                   getLocalAddress()); 
                // The collection name, key and profile ID are all taken from the connection's own
                // info, not passed in by the caller.
                request.addStringParam("COLLECTION_NAME", cc.tci.getCollectionName());
                request.addStringParam("USER_NAME", username);
                request.addCollectionKeyParam(cc.tci);
                request.addIntegerParam("PROFILE_ID", cc.tci.getProfileID());
                request.addLongParam("EXPORT_MEDIA_ID", exportImageID);
                request.addIntegerParam("EXPORT_RESOLUTION", exportResolution);
                request.addStringParam("EXPORT_IMAGE_URL", exportImageUrl);
            
                cc.oos.writeObject(request);
                cc.oos.flush();
            }
        }
        catch (Exception exc)
        {
            debugOut("Exception in logXMLExport():\n"+InsightUtilities.getStackTrace(exc));
        }
    }
    public boolean isPersonalCollectionNameUnique (String pcName)
    {
        boolean unique = false;

        try
        {
            debugOut("in isPersonalCollectionNameUnique().");

            // Unlike the methods above, this one does not check the connection count. It always
            // uses the first connection.
            CollectionConnection cc = getFirstCollectionConnection();

            // create the request
            InsightRequest request = InsightRequest.newRequest(145,
                                                               cc.tci, getLocalAddress());
            request.addStringParam("PC_NAME", pcName);
    
            // send the request
            cc.oos.writeObject(request);
            cc.oos.flush();
    
            // wait for a byte to arrive on the socket's inputstream. This
            // way you don't block on the next read because some server
            // timeout came into effect and there will be no data to read.
            debugOut("Waiting for data.");
            if (waitForInput(cc) > 0)
            {
                // Retrieve the result
                debugOut("Receiving data.");
                unique = cc.ois.readBoolean();
            }
        }
        catch (Exception exc)
        {
            debugOut("Exception in isPersonalCollectionNameUnique():\n"+InsightUtilities.getStackTrace(exc));
        }

        return unique;
    }
    public boolean savePersonalCollection (PersonalCollection pc, MutableObject customFieldStandard)
    {
        return false;
    }

    public boolean isLicensedPersonalCollectionServer()
    {
        boolean rc = false;

        try
        {
            debugOut("In isLicensedPersonalCollectionServer().");

            CollectionConnection cc = getFirstCollectionConnection();
            InsightRequest request = InsightRequest.newRequest(160,
                                                               cc.tci, getLocalAddress());
            cc.oos.writeObject(request);
            cc.oos.flush();

            debugOut("Waiting for data.");
            if (waitForInput(cc) > 0)
            {
                debugOut("Receiving data.");
                rc = cc.ois.readBoolean();
            }
        }
        catch (Exception exc)
        {
            debugOut("Exception in isLicensedPersonalCollectionServer():\n"+InsightUtilities.getStackTrace(exc));
        }

        return rc;
    }
    public boolean canCreatePersonalCollections (InsightUser user)
    {
        boolean rc = false;
        // The request is sent only when the server version passes the comparison with 5.0.0. For
        // older servers false is returned without contacting the server.
        final InsightVersion MIN_VERSION = new InsightVersion(5, 0, 0);

        try
        {
            debugOut("In canCreatePersonalCollections().");

            CollectionConnection cc = getFirstCollectionConnection();

            if (InsightVersion.compareVersions(getServerVersion(),
                                               MIN_VERSION, 7))
            {
                InsightRequest request = 
                    InsightRequest.newRequest(159,
                                              cc.tci, getLocalAddress());
                request.addStringParam("SESSION_GROUP_NAME",
                                       cc.tci.getSessionGroupName());
                request.addStringParam("SESSION_GROUP_CODE_KEY",
                                       cc.tci.getSessionCodeKey());
                // Only the login name is sent here, while getPersonalCollections sends the whole
                // user object.
                request.addStringParam("INSIGHT_USER", user.getLoginName());
                cc.oos.writeObject(request);
                cc.oos.flush();

                debugOut("Waiting for data.");
                if (waitForInput(cc) > 0)
                {
                    debugOut("Receiving data.");
                    rc = cc.ois.readBoolean();
                }
            }
        }
        catch (Exception exc)
        {
            debugOut("Exception in canCreatePersonalCollections():\n"+InsightUtilities.getStackTrace(exc));
        }

        return rc;
    }

    public List getPersonalCollections (InsightUser user)
    {
        List personalCollections = null;

        try
        {
            debugOut("in getPersonalCollections().");

            CollectionConnection cc = getFirstCollectionConnection();

            // create the request
            InsightRequest request = InsightRequest.newRequest(138,
                                                               cc.tci, getLocalAddress());
            request.addObjectParam("INSIGHT_USER", user);
            request.addStringParam("SESSION_GROUP_NAME",
                                   cc.tci.getSessionGroupName());
            request.addStringParam("SESSION_GROUP_CODE_KEY",
                                   cc.tci.getSessionCodeKey());
            cc.oos.writeObject(request);
            cc.oos.flush();
    
            debugOut("Waiting for data.");
            if (waitForInput(cc) > 0)
            {
                debugOut("Receiving data.");
                personalCollections = (List)cc.ois.readObject();
            }

            // Merge the connection's context into each resulting TCI object
            // and copy the connection's user, server and session details to it.
            for (int i = 0; personalCollections != null && i < personalCollections.size(); i++)
            {
                // Each list element is assumed to be a TrinityCollectionInfo. A ClassCastException
                // ends in the catch below, and the list is returned with only the earlier records
                // updated.
                TrinityCollectionInfo pcTci = (TrinityCollectionInfo)personalCollections.get(i);
                TrinityCollectionInfo.ContextMap map = pcTci.new ContextMap();
                map.putAll(cc.tci.getContextMap());
                map.putAll(pcTci.getContextMap());
                pcTci.setContextMap(map);
               
                // Every record gets the user, server, session, group and locale details of the
                // connection it arrived on, overwriting whatever the server sent for these fields.
                pcTci.setUserID(cc.tci.getUserID());
                pcTci.setUserName(cc.tci.getUserName());
                pcTci.setServerID(cc.tci.getServerID());
                pcTci.setServerAddress(cc.tci.getServerAddress());
                pcTci.setServerPort(cc.tci.getServerPort());
                pcTci.setUserGroupName(cc.tci.getUserGroupName());
                pcTci.setUserGroupCodeKey(cc.tci.getUserGroupCodeKey());
                pcTci.setUserGroupProfileID(cc.tci.getUserGroupProfileID());
                pcTci.setSessionGroupName(cc.tci.getSessionGroupName());
                pcTci.setSessionCodeKey(cc.tci.getSessionCodeKey());
                
                pcTci.setGroupDisplayName(cc.tci.getGroupDisplayName());
                pcTci.setLocaleUserServer(cc.tci.getLocaleUserServer());
                pcTci.setLocaleCollectionServer(cc.tci.getLocaleCollectionServer());
            }
        }
        catch (Exception exc)
        {
            debugOut("Exception in getPersonalCollections():\n"+InsightUtilities.getStackTrace(exc));
        }

        // Unlike getHierarchyNames, this can return null when no reply arrives or an exception
        // occurs.
        return personalCollections;
    }

    /**
     * Imports a list of specified media files into a personal collection.
     * 
     * @param cbo The collection building object containing TCI information.
     * @param mediaFileList The list of MediaFile objects to import.
     * @param newEntity The entity sent to the server along with the media files.
     * @param lpsId The ID of the LPS profile to apply to the media files
     * @return ImportMediaResult that shows the result of the import operation on the server
     */
    public ImportMediaResult importMediaFiles (CollectionBuildingObject cbo, List mediaFileList,
                                               Entity newEntity, int lpsId)
    {
        // Log lines from this method carry the name savePersonalCollectionMediaFiles, not
        // importMediaFiles.
        debugOut("in savePersonalCollectionMediaFiles()");

        ImportMediaResult rc = null;

        try
        {
            // The connection is looked up from the TCI held by cbo, not taken as the first
            // connection. The same TCI also supplies INITIAL_GROUP_OPEN below.
            CollectionConnection cc = getCollectionConnection(cbo.getTCI());

            // create the request
            InsightRequest request = InsightRequest.newRequest(
                                         139,
                                         cc.tci, getLocalAddress());
            request.addObjectParam("MEDIA_FILE_LIST", mediaFileList);
            request.addStringParam("VCID", cbo.getVCID());
            request.addStringParam("INITIAL_GROUP_OPEN",
                                   cbo.getTCI().getInitialGroupOpen());
            request.addObjectParam("ENTITY", newEntity);
            request.addIntegerParam("LPS_ID", lpsId);

            cc.oos.writeObject(request);
            cc.oos.flush();

            debugOut("Waiting for data.");
            if (waitForInput(cc) > 0)
            {
                debugOut("Receiving data.");
                // The reply type depends on the server version, compared against 5.10.13. Newer
                // servers send a whole ImportMediaResult object, while older ones send a single
                // long. The read must match what the server wrote, or the object stream falls out
                // of step for every later call on this connection.
                if (InsightVersion.compareVersions(cc.tci.getServerVersion(),
                                                   new InsightVersion(5, 10, 13),
                                                   7))
                {
                    rc = (ImportMediaResult)cc.ois.readObject();
                }
                else
                {
                    // Older servers answer with the new ID only, -1 on error
                    long newID = cc.ois.readLong();
                    // An older server signals failure with -1. That case builds the result from
                    // the literal 1 instead of from the returned value, and every other value is
                    // taken as the new ID.
                    if (newID == -1L)
                    {
                        rc = new ImportMediaResult(1);
                    }
                    else
                    {
                        rc = new ImportMediaResult(newID);
                    }
                }
            }
        }
        catch (Exception exc)
        {
            debugOut("Exception in savePersonalCollectionMediaFiles():\n"+InsightUtilities.getStackTrace(exc));
        }
        
        return rc;
    }

    public boolean publishMedia (CollectionBuildingObject cbo, String groupName, List mediaIDs)
    {
        debugOut("in publishMedia()");

        boolean rc = false;

        try
        {
            CollectionConnection cc = getCollectionConnection(cbo.getTCI());

            // create the request
            InsightRequest request = InsightRequest.newRequest(167, cc.tci,
                                                               getLocalAddress());
            request.addStringParam("GROUP_NAME", groupName);
            request.addObjectParam("MEDIA_IDS", mediaIDs);
            request.addStringParam("VCID", cbo.getVCID());
            // This flag is sent together with the waitWhileKeepAlive wait below, in place of the
            // plain waitForInput used by most other calls.
            request.addBooleanParam("WAIT_FOR_SERVER", true);
    
            cc.oos.writeObject(request);
            cc.oos.flush();
    
            debugOut("Waiting for data.");
            // A reply is read only when the wait returns a positive value. Otherwise false is
            // returned.
            if (waitWhileKeepAlive(1, cc) > 0)
            {
                debugOut("Receiving data.");
                rc = cc.ois.readBoolean();
            }
        }
        catch (Exception exc)
        {
            debugOut("Exception in publishMedia():\n"+InsightUtilities.getStackTrace(exc));
        }
        
        return rc;
    }

    public boolean unpublishMedia (CollectionBuildingObject cbo, String groupName, List mediaIDs)
    {
        debugOut("in unpublishMedia()");

        boolean rc = false;

        try
        {
            CollectionConnection cc = getCollectionConnection(cbo.getTCI());

            // create the request
            InsightRequest request = InsightRequest.newRequest(168, cc.tci,
                                                               getLocalAddress());
            request.addStringParam("GROUP_NAME", groupName);
            request.addObjectParam("MEDIA_IDS", mediaIDs);
            request.addStringParam("VCID", cbo.getVCID());
            // The request is built exactly as in publishMedia, and only the command number
            // differs.
            request.addBooleanParam("WAIT_FOR_SERVER", true);
    
            cc.oos.writeObject(request);
            cc.oos.flush();
    
            debugOut("Waiting for data.");
            if (waitWhileKeepAlive(1, cc) > 0)
            {
                debugOut("Receiving data.");
                rc = cc.ois.readBoolean();
            }
        }
        catch (Exception exc)
        {
            debugOut("Exception in unpublishMedia():\n"+InsightUtilities.getStackTrace(exc));
        }
        
        return rc;
    }


    /**
     * Say "Hello" to the collection server.
     */
    public void sayHello()
    {
        // The connection is fetched outside the try block, so an exception thrown while getting it
        // reaches the caller. Only failures while sending are swallowed.
        CollectionConnection cc = (CollectionConnection)getFirstCollectionConnection();
        
        try
        {
            // No reply is awaited or read for this command.
            cc.oos.writeObject(InsightRequest.newRequest(1001, cc.tci,
                                                         getLocalAddress()));
            cc.oos.flush();            
        }
        catch (Exception exc) {}// Swallow error.
    }
    /**
     * Saves a new Object Data Record to a database on the collection server.
     *
     * @param objRecord The object record to be saved.
     * @return True if success, false if failure.
     */

    public boolean saveObjectDataRecord (ObjectDataRecord objRecord, CollectionKey key)
    {
        debugOut("in saveObjectDataRecord().");

        boolean success = false;

        try
        {
            // The connection is chosen by the given key, and objRecord travels as a serialized
            // object.
            CollectionConnection cc = (CollectionConnection)getCollectionConnection(key);

            // create the request
            InsightRequest request = InsightRequest.newRequest(140,
                                                               cc.tci, getLocalAddress());
            request.addObjectParam("OBJECT_DATA_RECORD", objRecord);

            cc.oos.writeObject(request);
            cc.oos.flush();

            // wait for a byte to arrive on the socket's inputstream. This
            // way you don't block on the next read because some server
            // timeout came into effect and there will be no data to read.
            debugOut("Waiting for data.");
            if (waitForInput(cc) > 0)
            {
                // retrieve the result
                debugOut("Receiving data.");
                // The server answers with a boolean followed by a long, and both must be read in
                // that order. The object ID is copied into objRecord even when the boolean is
                // false.
                success = cc.ois.readBoolean();
                long newObjectID = cc.ois.readLong();            
                objRecord.setObjectID(newObjectID);
            }
        }
        catch (Exception exc)
        {
            debugOut("Exception in saveObjectDataRecord():\n"+InsightUtilities.getStackTrace(exc));
        }

        return success;
    }

    public boolean deletePersonalCollectionObject (PersonalCollection pc, long objectID, long mediaID)
    {
        debugOut("in deletePersonalCollectionObject");

        boolean success = false;

        try
        {
            CollectionConnection cc = (CollectionConnection)getCollectionConnection(pc);

            // create the request
            InsightRequest request = InsightRequest.newRequest(141,
                                                               cc.tci, getLocalAddress());
            // Both IDs are sent as longs, together with the VCID and the initial group taken from
            // the personal collection.
            request.addLongParam("OBJECT_ID", objectID);
            request.addLongParam("MEDIA_ID", mediaID);
            request.addStringParam("VCID", pc.getVCID());
            request.addStringParam("INITIAL_GROUP_OPEN",
                                   pc.getTci().getInitialGroupOpen());

            cc.oos.writeObject(request);
            cc.oos.flush();

            debugOut("Waiting for data.");
            if (waitForInput(cc) > 0)
            {
                debugOut("Receiving data.");
                success = cc.ois.readBoolean();
            }
        }
        catch (Exception exc)
        {
            debugOut("Exception in deletePersonalCollectionObject():\n"+InsightUtilities.getStackTrace(exc));
        }

        return success;
    }

    public boolean deleteCollection (TrinityCollectionInfo tci)
    {
        debugOut("in deleteCollection()");

        boolean success = false;
        // The wait strategy is decided before the request is sent, from getServerVersion() rather
        // than from cc.tci. Only servers that pass the 5.10.15 comparison get keep-alive waiting.
        boolean useKeepAlive = InsightVersion.compareVersions(getServerVersion(),
                                                              new InsightVersion(5, 10, 15),
                                                              7);

        try
        {
            CollectionConnection cc = (CollectionConnection)getCollectionConnection(tci);
            InsightRequest request = InsightRequest.newRequest(144, cc.tci,
                                                               getLocalAddress());
            // The collection key and the full collection info are both sent, and the command goes
            // over the connection found for that same info.
            request.addCollectionKeyParam(tci);
            request.addObjectParam("COLLECTION_INFO", tci);
            
            cc.oos.writeObject(request);
            cc.oos.flush();

            debugOut("Waiting for data.");
            // Both branches read the same boolean reply. They differ only in how long they wait
            // for it.
            if (useKeepAlive)
            {
                if (waitWhileKeepAlive(1, cc) > 0)
                {
                    debugOut("Receiving data.");
                    success = cc.ois.readBoolean();
                }
            }
            else
            {
                if (waitForInput(cc) > 0)
                {
                    debugOut("Receiving data.");
                    success = cc.ois.readBoolean();
                }
            }
        }
        catch (Exception exc)
        {
            debugOut("Exception in deleteCollection():\n"+InsightUtilities.getStackTrace(exc));
        }
        
        return success;
    }

    /**
     * Command to the server that the existing URLs for media files need to be updated when the
     * directory where displayable media files reside changes.
     * 
     * @param currentPcDirectory The current directory containing the displayable media files.
     * @param newPcDirectory The new directory containing the displayable media files.
     * @return True on success, False otherwise.
     */
    public boolean updatePcMediaUrls (PersonalCollection pc, String currentPcDirectory, String newPcDirectory)
    {
        debugOut("in updatePcMediaUrls");

        boolean success = false;

        try
        {
            CollectionConnection cc = (CollectionConnection)getCollectionConnection(pc);

            // create the request
            InsightRequest request = InsightRequest.newRequest(146,
                                                               cc.tci, getLocalAddress());
            // The collection key comes from pc itself, and the connection is looked up from pc as
            // well.
            request.addCollectionKeyParam(pc);
            request.addStringParam("INITIAL_GROUP_OPEN",
                                   pc.getTci().getInitialGroupOpen());
            request.addStringParam("CURRENT_PC_DIRECTORY", currentPcDirectory);
            request.addStringParam("NEW_PC_DIRECTORY", newPcDirectory);

            cc.oos.writeObject(request);
            cc.oos.flush();

            debugOut("Waiting for data.");
            if (waitForInput(cc) > 0)
            {
                debugOut("Receiving data.");
                success = cc.ois.readBoolean();
            }
        }
        catch (Exception exc)
        {
            debugOut("Exception in updatePcMediaUrls():\n"+InsightUtilities.getStackTrace(exc));
        }

        return success;
    }

    /**
     * Obtains the server's "secret" media string for a collection.
     * 
     * @param cKey Collection whose security key is to be obtained
     * @return String the media security string with which the media security servlet delivers media
     */
    public String getMediaSecurityKey( CollectionKey cKey ) 
    {
        debugOut("in getMediaSecurityKey");

        String securityKey = null;

        try
        {
            // The result is null when no reply arrives or an exception occurs. Callers must handle
            // null before using the key.
            CollectionConnection cc = (CollectionConnection)getCollectionConnection( cKey );
            InsightRequest request = InsightRequest.newRequest(187, cc.tci, getLocalAddress());
            
            cc.oos.writeObject( request );
            cc.oos.flush();
            
            debugOut("Waiting for data.");
            if (waitForInput(cc) > 0)
            {
                // get result
                debugOut("Receiving data.");
                // The server must write a String object here. Any other type ends in the catch
                // block, and null is returned.
                securityKey = (String)cc.ois.readObject();
            }
        }
        catch (Exception exc)
        {
            debugOut("Exception in getMediaSecurityKey():\n"+InsightUtilities.getStackTrace(exc));
        }
        
        return securityKey;
    }
    
    public String getMediaSecurityServletBaseUrl( CollectionKey cKey ) 
    {
        debugOut("in getMediaSecurityServletBaseUrl");

        String mediaBaseUrl = null;

        try
        {
            CollectionConnection cc = (CollectionConnection)getCollectionConnection( cKey );
            InsightRequest request = InsightRequest.newRequest(142, cc.tci, getLocalAddress());
            
            cc.oos.writeObject( request );
            cc.oos.flush();
            
            debugOut("Waiting for data.");
            if (waitForInput(cc) > 0)
            {
                // get result
                debugOut("Receiving data.");
                // The result is null when no reply arrives, or when the server reply is not a
                // String.
                mediaBaseUrl = (String)cc.ois.readObject();
            }
        }
        catch (Exception exc)
        {
            debugOut("Exception in getMediaSecurityServletBaseUrl():\n"+InsightUtilities.getStackTrace(exc));
        }
        
        return mediaBaseUrl;
    }

    public boolean authenticateStudioUser (String username)
    {
        debugOut("In authenticateStudioUser");
        boolean rc = false;
    
        try
        {
            CollectionConnection cc = getFirstCollectionConnection();
            InsightRequest request = InsightRequest.newRequest(161,
                                                               cc.tci, getLocalAddress());
            request.addStringParam("USER_NAME", username);
            cc.oos.writeObject(request);
            cc.oos.flush();
    
            debugOut("Waiting for data.");
            if (waitForInput(cc) > 0)
            {
                debugOut("Receiving data.");
                rc = cc.ois.readBoolean();
            }
        }
        catch (Exception exc)
        {
            debugOut("Exception in authenticateStudioUser():\n"+InsightUtilities.getStackTrace(exc));
        }
    
        return rc;
    }

    public int getCollectionServerPrivs()
    {
        debugOut("In getCollectionServerPrivs");
        int rc = 0;
        // Servers that do not pass the comparison with 5.10.15 are never asked. For them, as for a
        // missing reply or an error, the result is 0.
        final InsightVersion MIN_VERSION = new InsightVersion(5, 10, 15);
        
        try
        {
            CollectionConnection cc = getFirstCollectionConnection();
            
            // Fill in the server's version if it is not known yet.
            InsightVersion serverVersion = cc.tci.getServerVersion();
            // The server version is stored on the shared connection info when it is still unknown.
            // The comparison below depends on it, and later calls on this connection see the
            // stored value.
            if (serverVersion == null)
            {
                cc.tci.setServerVersion(getServerVersion());
            }

            if (InsightVersion.compareVersions(cc.tci.getServerVersion(), MIN_VERSION,
                                               7))
            {   
                InsightRequest request = InsightRequest.newRequest(180,
                                                                   cc.tci, getLocalAddress());
                cc.oos.writeObject(request);
                cc.oos.flush();
        
                debugOut("Waiting for data.");
                if (waitForInput(cc) > 0)
                {
                    debugOut("Receiving data.");
                    // The reply is a primitive int, so the server must write it with writeInt for
                    // this read to match.
                    rc = cc.ois.readInt();
                }
            }
        }
        catch (Exception exc)
        {
            debugOut("Exception in getCollectionServerPrivs():\n"+InsightUtilities.getStackTrace(exc));
        }
    
        return rc;        
    }
}
