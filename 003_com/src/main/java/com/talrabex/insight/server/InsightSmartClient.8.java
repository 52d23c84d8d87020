/*
 * Client-side calls to an Insight servicer, each sent as a numbered request over the object
 * streams of a per-collection connection. Most methods get a CollectionConnection for a key and
 * build an InsightRequest from a request code, the connection's tci and the local address. They
 * add named parameters, write and flush the request on cc.oos, and read the reply from cc.ois only
 * when waitForInput returns a positive value. The reads in each method must match the reply layout
 * the servicer writes, since each read takes the next value from one ordered stream. Errors are
 * caught and logged, and the method returns a default (false, an empty array or list, an empty
 * object, or null) instead of throwing. getConfigurationInfo runs several exchanges in a row: it
 * installs the received configuration as the connection's tci, then fetches privileges and, on
 * newer servers, permissions.
 */
package com.talrabex.insight.server;

import com.talrabex.insight.server.inscribe.MedePrivileges;
import com.talrabex.insight.server.personalcollections.PersonalCollection;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * <p>Title: InsightSmartClient</p>
 * <p>Description: Client-side socket processor to work with an Insight Servicer. <br>
 *  Must implement the InsightServicerCommands interface.</p>
 */
public class InsightSmartClient
    implements InsightServicerCommands
{
	/** The miliseconds to wait for server reply; 1000 = 1 second. */
    protected static long WAIT_LIMIT = 30000;

    /**
     * publishLinks
     *
     * Publish links to the server.
     *
     * @param key       Key for collection the links belong to.
     * @param links     A vector of links.
     * @param linkCode  A string value indicating the type of links being added.
     *
     * @return true if links were successfully added otherwise false
     */
    public boolean publishLinks(CollectionKey key, Vector links, String linkCode)
    {
        // Stays false unless a reply arrives, so a timeout and an exception both give the caller
        // false.
        boolean success = false;
        try
        {
            // The connection picked by key supplies both streams and the tci that newRequest
            // stamps into the request.
            CollectionConnection cc = getCollectionConnection(key);
            InsightRequest request = InsightRequest.newRequest(
                89, cc.tci, getLocalAddress());
            // The whole vector goes as one object parameter, and linkCode travels beside it as a
            // string naming the kind of links.
            request.addObjectParam("LINKS", links);
            request.addStringParam("LINK_CODE", linkCode);

            // Flushing after writeObject sends the buffered request now; otherwise waitForInput
            // could wait for a reply to a request the servicer has not yet received.
            cc.oos.writeObject(request);
            cc.oos.flush();

            debugOut("Waiting for data.");
            // Only a positive return from waitForInput leads to a read; any other value leaves
            // success at false.
            if (waitForInput(cc) > 0)
            {
                // The servicer answers this request with one primitive boolean, so it is read with
                // readBoolean rather than readObject.
                success = cc.ois.readBoolean();
            }
        }
        catch(Exception exc)
        {
	        // The full stack trace is logged, and success is set back to false in case the
	        // exception came after a partial read.
	        debugOut("Exception in publishLinks():\n" +
	        	InsightUtilities.convertStackTraceToString(exc), 2);
            success = false;
        }

        return success;
    }


    /**
     * unpublishLinks
     *
     * Unpublish links from the server.
     *
     * @param key       Key for collection the links belong to.
     * @param links     A vector of links.
     * @param linkCode  A string value indicating the type of links being removed.
     *
     * @return true if links were successfully removed otherwise false
     */
    public boolean unpublishLinks(CollectionKey key, Vector links, String linkCode)
    {
        // Same exchange as publishLinks with request code 90: the same LINKS and LINK_CODE
        // parameters and a single boolean reply.
        boolean success = false;
        try
        {
            CollectionConnection cc = getCollectionConnection(key);
            InsightRequest request = InsightRequest.newRequest(
                90, cc.tci, getLocalAddress());
            request.addObjectParam("LINKS", links);
            request.addStringParam("LINK_CODE", linkCode);

            cc.oos.writeObject(request);
            cc.oos.flush();

            debugOut("Waiting for data.");
            if (waitForInput(cc) > 0)
            {
                success = cc.ois.readBoolean();
            }
        }
        catch(Exception exc)
        {
	        debugOut("Exception in unpublishLinks():\n" +
	        	InsightUtilities.convertStackTraceToString(exc), 2);
            success = false;
        }

        return success;
    }


    /**
     * Gets only Virtual Collection Group list based on CollectionKey
     * @param collectionKey CollectionKey to be found
     * @return List of virtual collection groups found
     */
    public List getVirtualCollectionGroupList(CollectionKey collectionKey)
    {
        debugOut("in getVirtualCollectionGroupList.");
        // Starts as an empty list so that a timeout or an exception returns an empty list, not
        // null.
        List vcGroupList = new ArrayList();
        try
        {
            CollectionConnection cc = getCollectionConnection(collectionKey);
            // Request code 12 is shared with getGroupList, and the VC_GROUPS_ONLY flag decides
            // which reply layout comes back.
            InsightRequest request = InsightRequest.newRequest(
                12, cc.tci, getLocalAddress());
            request.addStringParam("VCID", collectionKey.getVCID());
            // true selects the short layout read below: one serialized List object.
            request.addBooleanParam("VC_GROUPS_ONLY", true);

            cc.oos.writeObject(request);
            cc.oos.flush();

            debugOut("Waiting for data.");
            if (waitForInput(cc) > 0)
            {
                // The cast assumes the reply is a List; a ClassCastException lands in the catch,
                // and the empty list is returned.
                vcGroupList = (List)cc.ois.readObject();
            }
        }
        catch(Exception exc)
        {
			debugOut("Exception in getVirtualCollectionGroupList().", 2);
        }

        return vcGroupList;
    }


    /**
     * Returns all groups for the collection key.
     * @param collectionKey CollectionKey to be found
     * @param outPresentationIsHerarchyMap Receives the presentation name map sent by newer servers. Can be null.
     * @return String array of group names
     */
    public String[] getGroupList(CollectionKey collectionKey, MutableObject outPresentationIsHerarchyMap)
    {
        debugOut("Get group list.");
        // An empty array, not null, is returned on timeout or error.
        String[] groupList = new String[0];
        try
        {
            CollectionConnection cc = getCollectionConnection(collectionKey);
            InsightRequest request = InsightRequest.newRequest(
                                         12, cc.tci, getLocalAddress());

            request.addStringParam("VCID", collectionKey.getVCID());
            // false selects the longer reply: an int count, that many String objects, and on newer
            // servers a trailing Map.
            request.addBooleanParam("VC_GROUPS_ONLY", false);
            cc.oos.writeObject(request);
            cc.oos.flush();

            debugOut("Waiting for data.");

            if (waitForInput(cc) > 0)
            {
               // The count prefixes the names. For example, a reply of 3 followed by three strings
               // gives a three-element array, and a count of 0 gives an empty array with no string
               // reads.
               int arraySize = cc.ois.readInt();
               groupList = new String[arraySize];
               for (int i = 0; i < groupList.length; i++)
               {
                    groupList[i] = (String)cc.ois.readObject();
                    debugOut("Received: " + groupList[i]);
               }
               // The extra Map is read only when compareVersions, given the argument 7, accepts
               // the connection's server version against 4.0.1.
               if (InsightVersion.compareVersions(cc.tci.getServerVersion()
                       , new InsightVersion(4, 0, 1)
                       , 7))
               {
                   // The map is taken off the stream whenever the version check passes, even if
                   // the caller passed null, so the stream is left at the end of this reply.
                   Map presentationNameIsHerarchyMap = (Map)cc.ois.readObject();
                   // A null holder means the caller does not want the map; it has already been
                   // read and is simply dropped.
                   if (null != outPresentationIsHerarchyMap)
                   {
                       outPresentationIsHerarchyMap.setValue(presentationNameIsHerarchyMap);
                   }
               }
            }
        }
        catch(Exception exc)
        {
			debugOut("Exception in getGroupList().", 2);
        }

        return groupList;
    }

    public List getCollectionNames()
    {
        debugOut("in getCollectionNames");

        // null covers three cases: no connection, no reply, and an exception; a caller cannot tell
        // them apart.
        List rc = null;

        try
        {
            // getCollectionNames() is collectionKey agnostic, so just
            // get the first valid CollectionConnection and use it.
            CollectionConnection cc = getFirstCollectionConnection();
            // With no connection there is nothing to write to, so the method returns before
            // building a request.
            if (cc == null)
            {
                debugOut("No collection connection.");
                return null;
            }

            // Request code 13 carries only what newRequest puts in; no named parameters are added.
            InsightRequest request = InsightRequest.newRequest(13, cc.tci, getLocalAddress());
            cc.oos.writeObject ( request );
            cc.oos.flush ( );

            if (waitForInput(cc) > 0)
            {
                rc = (List)cc.ois.readObject ();
            }
        }
        catch ( Exception exc )
        {
            // Unlike most methods here, this logs through getStackTrace at the default level and
            // returns null directly.
            debugOut("Exception in getCollectionNames(key):\n" + InsightUtilities.getStackTrace(exc));
            return null;
        }

        return rc;
    }

    public String[] getCollectionList()
    {
        // Returns null without contacting the servicer; the keyed overload below does the same.
        return null;
    }

    public String[] getCollectionList(CollectionKey collectionKey)
    {
        return null;
    }



    /**
     * getObjectDimension
     *
     * Returns the width and height dimensions of a digital object.
     *
     * @param dObjectID     The object ID.
     * @param key Internal collection key for collection the object belongs to.
     *
     * @return the ObjectDimension received, or an empty one if none was received.
     */
    public ObjectDimension getObjectDimension(long dObjectID, CollectionKey key)
    {
        // objDimension is the fallback returned when nothing usable arrives; testDimension holds
        // the raw reply.
        ObjectDimension objDimension = new ObjectDimension();
        ObjectDimension testDimension = new ObjectDimension();

        try
        {
            CollectionConnection cc = getCollectionConnection(key);
            debugOut("Getting object dimension for image " + dObjectID);
            InsightRequest request = InsightRequest.newRequest(
                67, cc.tci, getLocalAddress());
            request.addLongParam("MEDIA_ID", dObjectID);
            cc.oos.writeObject(request);
            cc.oos.flush();

            debugOut("Waiting for data.");

            if (waitForInput(cc) > 0)
            {
                debugOut("Receiving data.");
                testDimension = (ObjectDimension)cc.ois.readObject();

                // A null reply object is ignored, so this method never returns null; the caller
                // gets an empty ObjectDimension instead.
                if(testDimension != null)
                {
                    objDimension = testDimension;
                }
            }
        }
        catch(Exception exc)
        {
			debugOut("Exception in getObjectDimension(): " + exc, 2);
        }

        return objDimension;
    }


    public Vector getFullInformation(long lobjectID, CollectionKey key)
    {
    	// Passes a null standardName, which makes the request carry USING_STANDARD_NAME false.
    	return getFullInformation(lobjectID, key, null);
    }


    public Vector getFullInformation(long lobjectID, CollectionKey key, String standardName)
    {
        Vector fullInformation = new Vector(0);
        try
        {
            CollectionConnection cc = getCollectionConnection(key);
            debugOut("Getting full information for image " + lobjectID);
            InsightRequest request = InsightRequest.newRequest(
                3, cc.tci, getLocalAddress());
            request.addLongParam("OBJECT_ID", lobjectID);

            // The flag is derived from standardName. For example, "X" sends true with
            // STANDARD_NAME "X", while null sends false with a null STANDARD_NAME.
            request.addBooleanParam("USING_STANDARD_NAME", (standardName != null));
            request.addStringParam("STANDARD_NAME", standardName);

            cc.oos.writeObject(request);
            cc.oos.flush();

            debugOut("Waiting for data.");
            if (waitForInput(cc) > 0)
            {
                debugOut("Receiving data.");
                fullInformation = (Vector)cc.ois.readObject();

                // Builds a "Collection" field whose value is the connection's collectionName, so
                // the returned vector gains an entry the servicer did not send.
                Field collectionField = new Field();
                collectionField.fieldDisplayName = "Collection";
                collectionField.fieldName = "Collection";
                collectionField.stringType = 2;
                debugOut("Collection Name: " + cc.tci.collectionName);
                FieldValue fv = new FieldValue(collectionField, cc.tci.collectionName);

                // Inserting at index 0 shifts the servicer's values down by one. For example, a
                // reply [a, b] becomes [Collection, a, b].
                fullInformation.insertElementAt(fv, 0);
            }
        }
        catch(Exception exc)
        {
			debugOut("Exception in getFullInformation(): " + exc, 2);
        }
        return fullInformation;
    }


    public ObjectDataRecord getFullObjectData(long objectID, CollectionKey key)
    {
    	// Passes a null standardName, so the request carries USING_STANDARD_NAME false.
    	return getFullObjectData(objectID, key, null);
    }

    public ObjectDataRecord getFullObjectData(long objectID, CollectionKey key, String standardName)
    {
    	Vector fullInformation = new Vector(0);
    	// null is returned on timeout or exception, unlike getFullInformation, which returns an
    	// empty vector.
    	ObjectDataRecord objectDataRecord = null;
    	FieldValue collectionFieldValue = null;
    	try
    	{
    		CollectionConnection cc = getCollectionConnection(key);
    		debugOut("Getting full object data for object:"+objectID+", standardName: "+standardName);
    		InsightRequest request = InsightRequest.newRequest(
    				115, cc.tci, getLocalAddress());
    		request.addLongParam("OBJECT_ID", objectID);

    		// The flag and the name are sent the same way as in getFullInformation, with request
    		// code 115.
    		request.addBooleanParam("USING_STANDARD_NAME", (standardName != null));
    		request.addStringParam("STANDARD_NAME", standardName);

    		cc.oos.writeObject(request);
    		cc.oos.flush();

    		debugOut("Waiting for data.");
    		if (waitForInput(cc) > 0)
    		{
    			debugOut("Receiving data.");
    			// The reply must be a single ObjectDataRecord object, and it is returned as read.
    			objectDataRecord = (ObjectDataRecord)cc.ois.readObject();

    			Field collectionField = new Field();
    			collectionField.fieldDisplayName = "Collection";
    			collectionField.fieldName = "Collection";
    			collectionField.stringType = 2;
    			debugOut("Collection Name: " + cc.tci.collectionName);
    			collectionFieldValue = new FieldValue(collectionField, cc.tci.collectionName);

    		}
    	}
    	catch(Exception exc)
    	{
    		debugOut("Exception in getFullInformation(): " + exc, 2);
    	}
    	return objectDataRecord;
    }

    public MediaMetaData getFullMediaData(long mediaID, CollectionKey key, int size)
    {
    	// null is returned when no reply arrives or the read fails.
    	MediaMetaData mediaMetaData = null;
    	try
    	{
    		CollectionConnection cc = getCollectionConnection(key);
    		debugOut("Getting full information for image " + mediaID);
    		InsightRequest request = InsightRequest.newRequest(
    				116, cc.tci, getLocalAddress());
    		request.addLongParam("MEDIA_ID", mediaID);
    		// The caller's size travels as RESOLUTION, and the reply is read as one MediaMetaData
    		// object.
    		request.addIntegerParam("RESOLUTION", size);
    		cc.oos.writeObject(request);
    		cc.oos.flush();

    		debugOut("Waiting for data.");
    		if (waitForInput(cc) > 0)
    		{
    			debugOut("Receiving data.");
    			mediaMetaData = (MediaMetaData)cc.ois.readObject();
    		}

    	}
    	catch(Exception exc)
    	{
    		debugOut("Exception in getFullMediaData(): " + exc, 2);
    	}

    	return mediaMetaData;
    }

    
    /**
     * getSingleURL() - Returns an Insight Server URL to a media file.
     *
     * @param dImageID   Database id (media id).
     * @param size       Resolution the image is desired at.
     * @param isObjectID flag that determines if imageID is a mediaID or and objectID
     *
     * @return String URL of the vc and image id passed.
     */
    public String getSingleURL(long dImageID, int size, CollectionKey key, boolean isObjectID)
    {
        // The default is an empty string, so a timeout or error returns "" rather than null.
        String imageURL = new String("");
        try
        {

            CollectionConnection cc = getCollectionConnection(key);
            debugOut("Getting a single URL for " + dImageID + " at resolution " + size + ".");
            InsightRequest request = InsightRequest.newRequest(
                4, cc.tci, getLocalAddress());
            // Profile, user collection, institution and VCID come from cc.tci, not from key;
            // getConfigurationInfo replaces cc.tci when it receives configuration.
            request.addIntegerParam("PROFILE_ID", cc.tci.getProfileID());
            request.addIntegerParam("USER_COLLECTION", cc.tci.getUserCollection());
            request.addBooleanParam("EXCLUDE_SPS", false);
            // IS_OBJECT_ID tells the servicer whether MEDIA_ID holds a media id or an object id.
            request.addBooleanParam("IS_OBJECT_ID", isObjectID);
            request.addLongParam("MEDIA_ID", dImageID);
            request.addIntegerParam("RESOLUTION", size);
            request.addStringParam("INSTITUTION_ID", cc.tci.getInstitutionID());
            request.addStringParam("VCID", cc.tci.getVCID());

            cc.oos.writeObject(request);
            cc.oos.flush();

            debugOut("Waiting for data.");

            if (waitForInput(cc) > 0)
            {
                debugOut("Receiving data.");
                imageURL = (String)cc.ois.readObject();
                debugOut("URL: " + imageURL);
            }
        }
        catch(Exception exc)
        {
			debugOut("Exception in getSingleURL().", 2);
        }

        return imageURL;
    }


    public Object[] getURLs(long dImageID, CollectionKey key)
    {
        debugOut("in getURLS");
        // An empty array is returned on timeout or error.
        Object[] imageURLs = new Object[0];
        try
        {
            CollectionConnection cc = getCollectionConnection(key);
            debugOut("Getting URLs for " + dImageID + " with profile " + cc.tci.getProfileID() + ".");
            InsightRequest request = InsightRequest.newRequest(
                17, cc.tci, getLocalAddress());
            request.addIntegerParam("PROFILE_ID", cc.tci.getProfileID());
            request.addIntegerParam("USER_COLLECTION", cc.tci.getUserCollection());
            request.addBooleanParam("EXCLUDE_SPS", false);
            request.addLongParam("MEDIA_ID", dImageID);
            request.addStringParam("INSTITUTION_ID", cc.tci.getInstitutionID());
            request.addStringParam("VCID", cc.tci.getVCID());

            cc.oos.writeObject(request);
            cc.oos.flush();

            debugOut("Waiting for data.");
            if (waitForInput(cc) > 0)
            {
                debugOut("Receiving data.");
                // The reply is prefixed by a count, like the group list, but each element is taken
                // as a plain Object with no cast.
                int numberOfURLs = cc.ois.readInt();
                imageURLs = new Object[numberOfURLs];
                for (int i = 0; i < imageURLs.length; i++)
                {
                    imageURLs[i] = cc.ois.readObject();
                    debugOut("Received: " + imageURLs[i]);
                }
            }
            else
            {
                // A non-positive wait result is logged here, and the empty array is returned.
                debugOut("waitForInput in getURLs aborted.");
            }

        }
        catch(Exception exc)
        {
			debugOut("Exception in getURLs().", 2);
        }

        return imageURLs;
    }

    
    /**
     * getMediaURL()
     * Returns an Insight Server URL to a media file.
     *
     * @param dImageID id Media ID of the image that the user wants to download.
     * @param key
     * @param resolutionSize the size of the image for which you want the URL
     *
     * @NOTE returns array of with Source URL, File Name, Resolution.
     *
     * @return Object[]
     */
    public Object[] getMediaURL(long dImageID, CollectionKey key, int resolutionSize)
    {
        debugOut("in getMediaURL");
        // Three fixed slots that stay null unless a reply arrives, so callers must allow null
        // entries.
        Object[] urlInfo = new Object[3];
        try
        {
            CollectionConnection cc = getCollectionConnection(key);
            debugOut("Getting Source URL for " + dImageID + " with profile " + cc.tci.getProfileID() + ".");
            InsightRequest request = InsightRequest.newRequest(
                189, cc.tci, getLocalAddress());
            request.addIntegerParam("PROFILE_ID", cc.tci.getProfileID());
            request.addIntegerParam("USER_COLLECTION", cc.tci.getUserCollection());
            request.addBooleanParam("EXCLUDE_SPS", false);
            request.addLongParam("MEDIA_ID", dImageID);
            request.addIntegerParam("RESOLUTION", resolutionSize);
            request.addStringParam("INSTITUTION_ID", cc.tci.getInstitutionID());
            request.addStringParam("VCID", cc.tci.getVCID());

            cc.oos.writeObject(request);
            cc.oos.flush();

            debugOut("Waiting for data.");
            if (waitForInput(cc) > 0)
            {
                debugOut("Receiving data.");
                // The reply is exactly three objects in fixed order: source URL, file name,
                // resolution.
                urlInfo[0] = cc.ois.readObject();
                urlInfo[1] = cc.ois.readObject();
                urlInfo[2] = cc.ois.readObject();
                debugOut("getMediaURL: Source URL: " + urlInfo[0]);
                debugOut("getMediaURL: Source File Name: " + urlInfo[1]);
                debugOut("getMediaURL: Resolution: " + urlInfo[2]);
            }
            else
            {
                debugOut("waitForInput in getURLs aborted.");
            }

        }
        catch(Exception exc)
        {
			debugOut("Exception in getURLs().", 2);
        }

        return urlInfo;
    }

    public VirtualCollectionInfo getVirtualCollectionInfo(VirtualCollectionInfo vci, CollectionKey key)
    {
        // Returns null without contacting the servicer.
        return null;
    }


    public Vector getDescriptionData(TrinityCollectionInfo tci)
    {
        Vector data = null;

        try
        {
            debugOut("Getting collection description data for " +
                "[InstID: " + tci.getInstitutionID() +
                ", CollID: " + tci.getCollectionID() +
                ", VCID: " + tci.getVCID() + "].");
            // The tci itself serves as the key that picks the connection.
            CollectionConnection cc = this.getCollectionConnection(tci);

            InsightRequest request = InsightRequest.newRequest(
                41, cc.tci, getLocalAddress());
            // The collection key is sent as a key parameter rather than as a separate VCID string.
            request.addCollectionKeyParam(tci);

            cc.oos.writeObject(request);
            cc.oos.flush();

            debugOut("Waiting for data.");

            if (waitForInput(cc) > 0)
            {
                debugOut("Receiving data.");

                // The reply starts with a boolean, and the Vector follows only when it is true, so
                // no object is read on false.
                boolean good = cc.ois.readBoolean();

                if (good)
                {
                    data = (Vector)cc.ois.readObject();
                }
                else
                {
                    debugOut("Description data not found for collection " +
                             tci.getCollectionID(), 2);
                }
            }
        }
        catch(Exception exc)
        {
            debugOut("Exception in getDescriptionData().", 2);
        }

        // null means the description was not found, no reply came, or the exchange failed.
        return data;
    }


    public TrinityCollectionInfo getConfigurationInfo(TrinityCollectionInfo tci, String standardName)
    {
        // Starts as the caller's tci, so on timeout or error the caller's own object comes back
        // rather than null.
        TrinityCollectionInfo configInfo = tci;
        // The VCI reference is saved here and restored both after sending and just before
        // returning.
        VirtualCollectionInfo vci = tci.getVCIReference();

        try
        {
            debugOut("Getting configuration info for " + tci.getCollectionName() + ".");
            CollectionConnection cc = getCollectionConnection(tci);

            // Clear this temporarily so it won't get sent to the servicer.
            tci.clearVCIReference();

            InsightRequest request = InsightRequest.newRequest(
                36, cc.tci, getLocalAddress());

            // The whole tci is serialized as COLLECTION_INFO, and clearing its VCI reference
            // beforehand keeps that object out of what is sent.
            request.addObjectParam("COLLECTION_INFO", tci);
            request.addStringParam("STANDARD_NAME",standardName);
            cc.oos.writeObject(request);
            cc.oos.flush();

            // Reset this now that we're done with it
            tci.setVirtualCollection(vci);

            debugOut("Waiting for data.");

            if (waitForInput(cc) > 0)
            {
                debugOut("Receiving data.");

                // Make sure sorting/grouping settings don't get clobbered
                TrinityCollectionInfo.ContextMap map = configInfo.getContextMap();
                configInfo = (TrinityCollectionInfo)cc.ois.readObject();
                // The servicer's context entries are laid over the old map, so its keys win and
                // keys only held locally survive. For example, local {sort=A, group=B} plus server
                // {sort=C} gives {sort=C, group=B}.
                map.putAll(configInfo.getContextMap());
                configInfo.setContextMap(map);

				// Now set the configInfo object as the connections tci object
				cc.tci = configInfo;

                // An incomplete configuration is only logged; it is still installed on the
                // connection and returned.
                if (!configInfo.isInfoComplete())
                {
                    debugOut("Configuration information not retreived properly.");
                }
            }

            // Now send the servicer the authorized profile and authorized
            // user collection and get the user privs for this user.
            debugOut("Getting user privs for profile " + configInfo.getProfileID() +
                ", user collection " + configInfo.getUserCollection());

            // Defaults to twenty zeros. If no privileges reply arrives, every tier below applies
            // with zeros: both resolutions become 0, presentationExportMaxResolution also becomes
            // 0, and every flag is false.
            int[] privs = new int[20];
            for (int i = 0; i < privs.length; i++)
            {
                privs[i] = 0;
            }

            // This second request is built from cc.tci, which is now the configuration just
            // received.
            request = InsightRequest.newRequest(
                18, cc.tci, getLocalAddress());
            request.addIntegerParam(
                "PROFILE_ID", configInfo.getProfileID());
            request.addIntegerParam(
                "USER_COLLECTION", configInfo.getUserCollection());
            request.addBooleanParam("EXCLUDE_SPS", false);

            cc.oos.writeObject(request);
            cc.oos.flush();

            debugOut("Waiting for data.");

            // This wait uses five times WAIT_LIMIT; with the default 30000 ms that is 150000 ms.
            if (waitForInput(1, WAIT_LIMIT * 5, cc) > 0)
            {
                debugOut("Receiving data.");

                // The reply replaces the array, and its length decides which fields below are set.
                privs = (int[])cc.ois.readObject();
            }
            else
            {
                debugOut("Did not receive privs from server.", 2);
            }

            // Each tier is guarded by length. For example, a 9-element reply sets the fields from
            // indexes 0 through 8 and leaves linkPriv, editMpdPriv and editPersonalCollections as
            // they were, and presentationExportMaxResolution then takes the default.
            if ((privs != null) && (privs.length >= 4))
            {
                configInfo.exportMaxResolution = privs[0];
                configInfo.printResolution = privs[1];
                // A flag is true only for the value 1; any other number means false.
                configInfo.objectEditorPriv = (privs[2] == 1);
                configInfo.vocabEditorPriv = (privs[3] == 1);
            }

            if ((privs != null) && (privs.length >= 8))
            {
                configInfo.maxViewableSize = privs[4];
                configInfo.htmlExportPriv = (privs[5] == 1);
                configInfo.saveDBGroupsPriv = (privs[6] == 1);
                configInfo.deleteDBGroupsPriv = (privs[7] == 1);
            }

            if ((privs != null) && (privs.length >= 9))
            {
                configInfo.mviPriv = (privs[8] == 1);
            }

            if ((privs != null) && (privs.length >= 10))
            {
                configInfo.linkPriv = (privs[9] == 1);
            }

            if ((privs != null) && (privs.length >= 11))
            {
                configInfo.editMpdPriv = (privs[10] == 1);
            }

            if ((privs != null) && (privs.length >= 12))
            {
                configInfo.editPersonalCollections = (privs[11] == 1);
            }

            // Use the default when the server doesn't send this priv.
            if ((privs != null) && (privs.length >= 13))
            {
                configInfo.presentationExportMaxResolution = privs[12];
            }
            else
            {
                // Shorter replies fall back to the configuration's own default rather than keeping
                // an earlier value.
                configInfo.presentationExportMaxResolution =
                    configInfo.getDefaultPresentationExportMaxResolution();
            }
            
			// If this is personal collection then we need to re-compute the
			//	privileges using the collection's permission setting.
			if (configInfo.isPersonalCollection())
			{
				// For personal collections, the flags from the servicer are overwritten with ones
				// derived from pcPermissions, while the resolution values from privs are kept.
				int permissions = configInfo.getPcPermissions();
				
				boolean canWrite = PersonalCollection.hasPermissionSetting(permissions,
																		3);
				boolean canDelete = PersonalCollection.hasPermissionSetting(permissions,
																		5);

				// The editor privileges and editMpdPriv need both canWrite and canDelete,
				// deleteDBGroupsPriv needs only canDelete, and the rest need only canWrite.
				configInfo.objectEditorPriv = canWrite && canDelete;
				configInfo.vocabEditorPriv = canWrite && canDelete;
				configInfo.htmlExportPriv = canWrite;
				configInfo.saveDBGroupsPriv = canWrite;
				configInfo.deleteDBGroupsPriv = canDelete;
				configInfo.mviPriv = canWrite;
				configInfo.linkPriv = canWrite;
				configInfo.editMpdPriv = canWrite && canDelete;
			}
            
            // Build the mede privilege attributes.
            Hashtable hash = new Hashtable();
            
            // NOTE: The medePriv attributes are hard coded here.
            hash.put("approval-level", new Integer(0));
            // approval-level and mede-user-ID are fixed at zero whatever the servicer sends.
            hash.put("mede-user-ID", new Integer(0));
            
            // Only servicers of version 5.50.0 and later send the permissions.
            if (InsightVersion.compareVersions(configInfo.serverVersion, new InsightVersion(5, 50, 0),
            		7))
            {
            	// For servers that pass the 5.50.0 check, this int is read straight after the
            	// privileges on the same stream, with no separate waitForInput call.
            	hash.put("permissions", new Integer(cc.ois.readInt()));
            }
            else
            {
                // Set this to the default permission if the servicer version is
                //	too low.
            	hash.put("permissions", new Integer(0));
            }
            
            // The three-entry table becomes the configuration's MedePrivileges.
            configInfo.setMedePrivileges(new MedePrivileges(hash));
        }
        catch (Exception exc)
        {
            // After an exception, configInfo is returned as far as it was built, which may still
            // be the caller's tci.
            debugOut("Exception in getConfigurationInfo():\n" + InsightUtilities.getStackTrace(exc), 2);
        }

        // Set this back into the VC (if necessary)
        configInfo.setVirtualCollection(vci);

        // The returned object carries the caller's VCI reference again, whether or not a reply
        // arrived.
        return configInfo;
    }


    public void updateConfigurationInfo(TrinityCollectionInfo tci, String standardName)
    {
        try
        {
            // Changes the caller's tci in place and returns nothing; on timeout or error the tci
            // is left unchanged.
            debugOut("Updating configuration info for " + tci.getCollectionName() + ".");

            CollectionConnection cc = getCollectionConnection(tci);

            InsightRequest request = InsightRequest.newRequest(
                75, cc.tci, getLocalAddress());
            // Unlike getConfigurationInfo, only the collection key and the standard name are sent,
            // not the whole tci.
            request.addCollectionKeyParam(tci);
            request.addStringParam("STANDARD_NAME",standardName);
            cc.oos.writeObject(request);
            cc.oos.flush();

            debugOut("Waiting for data.");

            if (waitForInput(cc) > 0)
            {
                debugOut("Receiving data.");

                // Get the partial configuration info from the servicer
                Vector dataFieldMappings = (Vector)cc.ois.readObject();
                // Three objects are read in fixed order: data field mappings, sort field mappings,
                // then search criteria.
                Vector sortFieldMappings = (Vector)cc.ois.readObject();
                Vector searchCriteria = (Vector)cc.ois.readObject();

                // And set it into the correct place in the current tci object.
                tci.dataFieldMappings = dataFieldMappings;
                // The fields are assigned only after all three reads succeed, so a failure partway
                // through leaves tci untouched.
                tci.sortFieldMappings = sortFieldMappings;
                tci.setSearchCriteria(searchCriteria);
            }
        }
        catch(Exception exc)
        {
            // Logs only the exception's string form at the default level, with no stack trace.
            debugOut("Exception in updateConfigurationInfo()" + exc + ".");
        }
    }
}
