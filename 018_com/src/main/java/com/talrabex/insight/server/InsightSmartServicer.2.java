package com.talrabex.insight.server;
import com.talrabex.insight.server.backend.InsightBackendConnector;
import com.talrabex.insight.server.backend.TrinityConnector;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.Vector;

public class InsightSmartServicer implements Runnable, InsightServicerCommands
{
    protected InsightSmartServer serverParent;
    protected String clientIP;
    protected boolean isClientLocal = false;
    protected ObjectInputStream ois;
    protected ObjectOutputStream oos;
    protected InsightRequest request;


    /***************************************************************************
     *    -METHOD        keepAlive
     *
     *    -DESCRIPTION   keeps the client's session group alive on the server
     *
     *    -PARAMETER     none
     *
     *    -RETURN        none
     *
     **************************************************************************/
    protected void keepAlive() {
        debugOut("In keepAlive().");
        try {
            String groupName = request.getStringParam("SESSION_GROUP_NAME");
            String groupCodeKey = request.getStringParam("SESSION_GROUP_CODE_KEY");
            String clientLocalIP = request.getStringParam("CLIENT_LOCAL_IP");
            serverParent.keepSessionAlive(groupName, groupCodeKey, clientIP, clientLocalIP);
        }
        catch (Exception exc) {
            debugOut("Exception in keepAlive():\n" + InsightUtilities.getStackTrace(exc));
        }
        debugOut("Done with keepAlive().");
    }


    /***************************************************************************
     *    -METHOD        legacyKeepAlive
     *
     *    -DESCRIPTION   keeps the client's session group alive on the server,
     *                   reading the parameters directly from the input stream
     *
     *    -PARAMETER     none
     *
     *    -RETURN        none
     *
     **************************************************************************/
    protected void legacyKeepAlive() {
        debugOut("In legacyKeepAlive().");
        try {
            String groupName = (String)ois.readObject();
            String groupCodeKey = (String)ois.readObject();
            String clientLocalIP = (String)ois.readObject();
            serverParent.keepSessionAlive(groupName, groupCodeKey, clientIP, clientLocalIP);
        }
        catch (Exception exc) {
            debugOut("Exception in legacyKeepAlive():\n" + InsightUtilities.getStackTrace(exc));
        }
        debugOut("Done with legacyKeepAlive().");
    }


    /***************************************************************************
     *    -METHOD        pluralize
     *
     *    -DESCRIPTION   pluralizes the string 's' based on the value of n
     *
     *    -RETURN        the pluralized string
     *
     **************************************************************************/
    public String pluralize(int n) {
        if (n == 1)
            return "";
        else
            return "s";
    }  


    /***************************************************************************
     *    -METHOD        getMatchingIDs
     *
     *    -DESCRIPTION   no longer implemented; only logs the call
     *
     *    -PARAMETER     none
     *
     *    -RETURN        none
     *
     **************************************************************************/
    protected void getMatchingIDs()
    {
		debugOut("in getMatchingIDs().");
	}


    /***************************************************************************
     *    -METHOD        getObjectData
     *
     *    -DESCRIPTION   get all the basic metadata from the server
     *
     *    -PARAMETER     none
     *
     *    -RETURN        the metadata for the object
     *
     **************************************************************************/
    protected void getObjectData() {
        debugOut("in getObjectData().");
        try {
            long objectID = request.getLongParam("OBJECT_ID");

            InsightBackendConnector ig = getBackendConnector();

            Object[] data = ig.getObjectData(objectID);

            oos.writeObject(data);
            oos.flush();
        }
        catch (Exception e) {
            debugOut("Exception in getObjectData():\n" + InsightUtilities.getStackTrace(e));
        }
    }

    
    /**************************************************************************
     *    -METHOD        getEntityCount
     *
     *    -DESCRIPTION   get the number of entities of a specified type in the
     *                   collection given by the request's Unique Collection ID.
     *
     *    -PARAMETER     none
     *
     *    -RETURN        a long representing the entity count for the given
     *                   criteria.
     *
     **************************************************************************/
    private void getEntityCount()
    {
        debugOut("in getEntityCount()");
        try {
            Integer uniqueCollectionID = getRequestUniqueCollectionID();
            int entityTypeID = request.getIntegerParam("ENTITY_TYPE_ID");
            long entityCount = 0L;

            TrinityConnector connector = (TrinityConnector)getBackendConnector();
            entityCount = connector.getEntityCount(uniqueCollectionID, entityTypeID);

            oos.writeLong(entityCount);
            oos.flush();
        }
        catch (Exception exc) {
            debugOut("Exception in getEntityCount():\n" + InsightUtilities.convertStackTraceToString(exc));
        }
    }

	/***************************************************************************
     *    -METHOD        editObject
     *
     *    -DESCRIPTION   update the metadata fields on the server
     *
     *    -PARAMETER     none
     *
     *    -RETURN        true if the update was successful, false otherwise
     *
     **************************************************************************/
    protected void editObject() {
    	
    	debugOut("in editObject().");
    	try {
			long objectID = request.getLongParam("OBJECT_ID");
   			Field[] fields = (Field[])((Vector)request.getObjectParam("FIELDS")).toArray(new Field[0]);
			String[] data = (String[])((Vector)request.getObjectParam("VALUES")).toArray(new String[0]);

			InsightBackendConnector ig = getBackendConnector();
            boolean result =false;
			try { result = ig.editObject(objectID, fields, data); } catch(Exception e) {}

			debugOut("writing success.");
			oos.writeBoolean(result);
			oos.flush();
		}  catch (Exception e) { debugOut("exception in editObject().\n" + e); }
    }

	
    /***************************************************************************
     *    -METHOD        addObject
     *
     *    -DESCRIPTION   create new object on the server with metadata fields
     *
     *    -PARAMETER     none
     *
     *    -RETURN        true if the creation was successful, false otherwise
     *
     **************************************************************************/
	protected void addObject() {
    	
    	debugOut("in addObject().");
    	try {
			String collectionName = request.getStringParam("COLLECTION_NAME");
			String vcID =request.getStringParam("VCID");
			Field[] fields = (Field[])((Vector)request.getObjectParam("FIELDS")).toArray(new Field[0]);
			String[] data = (String[])((Vector)request.getObjectParam("VALUES")).toArray(new String[0]);
			
			InsightBackendConnector ig = getBackendConnector();
			boolean result =false;
			try { result = ig.addObject(fields, data, collectionName, vcID); } catch (Exception e) {}
			
			oos.writeBoolean(result);
			oos.flush();
		} catch(Exception e) { debugOut("exception in addObject()."); }
    }

    
    /***************************************************************************
     *    -METHOD        addVocabulary
     *
     *    -DESCRIPTION   add a vocabulary entry
     *
     *    -PARAMETER     none
     *
     *    -RETURN        none
     *
     **************************************************************************/
    protected void addVocabulary() {

        debugOut("in addVocabulary().");
        try {
             
            String tableName = request.getStringParam("TABLE_NAME");
            String fieldName = request.getStringParam("FIELD_NAME");
            String value = request.getStringParam("VALUE");
            tableName = serverParent.getPrimaryObjectTable();

            debugOut("adding (vocab) " + value + " to " + tableName + "." + fieldName);

            InsightBackendConnector ig = getBackendConnector();
            ig.addVocabulary(tableName, fieldName, value);
        }
        catch (Exception e) {
            debugOut("exception in addVocabulary().");
        }
    }

   
    /***************************************************************************
     *    -METHOD        removeVocabulary
     *
     *    -DESCRIPTION   remove a vocabulary entry
     *
     *    -PARAMETER     none
     *
     *    -RETURN        none
     *
     **************************************************************************/
    protected void removeVocabulary() {

        debugOut("in removeVocabulary().");
        try {
			String tableName = request.getStringParam("TABLE_NAME");
			String fieldName = request.getStringParam("FIELD_NAME");
			String value = request.getStringParam("VALUE");

			tableName = serverParent.getPrimaryObjectTable();

			debugOut("removing (vocab) " + value + " from " + tableName + "." + fieldName);

			InsightBackendConnector ig = getBackendConnector();
            ig.removeVocabulary(tableName, fieldName, value);
        }
        catch (Exception e) {
            debugOut("exception in removeVocabulary().");
        }
    }
    

    /***************************************************************************
     *    -METHOD        getVocabulary
     *
     *    -DESCRIPTION   get the full Vocabulary list for the field
     *
     *    -PARAMETER     none
     *
     *    -RETURN        a vector of Vocabularys
     *
     **************************************************************************/
    protected void getVocabulary() {

        debugOut("in getVocabulary().");
        try {
            String tableName = request.getStringParam("TABLE_NAME");
            String fieldName = request.getStringParam("FIELD_NAME");
            tableName = serverParent.getPrimaryObjectTable();

            InsightBackendConnector ig = getBackendConnector();
            Vector results = ig.getVocabulary(tableName, fieldName);

            oos.writeObject(results);
            oos.flush();
        }
        catch (Exception e) {
            debugOut("exception in getVocabulary().");
        }
    }
     

    /***************************************************************************
     *    -METHOD        getImagesInGroup
     *
     *    -DESCRIPTION   this wraps up the call to the backend for getImagesInGroup
     *
     *    -RETURN        void - the count and then each ImageInGroup will be
     *                   written to the socket
     *
     **************************************************************************/
    protected void getImagesInGroup() {

        debugOut("In getImagesInGroup().");
        try {
            CollectionKey key = request.getCollectionKeyParam();
            int groupID = request.getIntegerParam("GROUP_ID");
            int profileID = request.getIntegerParam("PROFILE_ID");
            int userCollection = request.getIntegerParam("USER_COLLECTION");
            boolean excludeSps = request.getBooleanParam("EXCLUDE_SPS");
            Vector sortFields = (Vector)request.getObjectParam("SORT_FIELDS");

            if (sortFields != null) {
                FieldMapping[] sortFieldsArray = (FieldMapping[])sortFields.toArray(new FieldMapping[0]);

                sortFields = new Vector<FieldMapping>();

                Integer uniqueCollectionID = getRequestUniqueCollectionID();

                for (int i = 0; i < sortFieldsArray.length; i++) {
                    FieldMapping fm = ((FieldMapping)serverParent.getFSM(uniqueCollectionID).getFieldMapping(sortFieldsArray[i]));
                    if (fm != null && fm.getFinalField() != null) {
                        sortFields.add(fm);
                    }
                }
            }

            if (excludeSps) {
                profileID = -1;
                userCollection = -1;
            }

            debugOut("group: " + groupID + "; profile: " + profileID + "; collection: " + userCollection);

            InsightBackendConnector ig = getBackendConnector();

            Vector results = ig.getImagesInGroup(groupID, profileID, userCollection, key, sortFields);

            debugOut("Images in group: " + results.size());

            int currentIndex = 0;

            oos.writeInt(results.size());

            ImageInGroup iig = null;
            for (int i = 0; i < results.size(); i++) {
                iig = (ImageInGroup)results.elementAt(i);
                oos.writeObject(iig);
            }

            oos.flush();
        }
        catch (Exception e) {
            debugOut("Exception in getImagesInGroup():\n" + InsightUtilities.getStackTrace(e));
        }

    }


    /**************************************************************************
     *    -METHOD        getSelectedImagesInGroup
     *
     *    -DESCRIPTION   Returns a Vector of ImageInGroup objects, with their
     *                   image files, for the object and media IDs passed from
     *                   the client.
     *
     *    -RETURN        A Vector of ImageInGroup objects.
     *
     **************************************************************************/
    protected void getSelectedImagesInGroup()
    {
        debugOut("In getSelectedImagesInGroup().");
        ConnectionKeeper ck = null;

        try {
            CollectionKey key = request.getCollectionKeyParam();
            int profileID = request.getIntegerParam("PROFILE_ID");
            int userCollection = request.getIntegerParam("USER_COLLECTION");
            String instID = request.getStringParam("INSTITUTION_ID", "UNAVAILABLE");
            String vcID = request.getStringParam("VCID", "UNAVAILABLE");
            Vector objectIDs = (Vector)request.getObjectParam("OBJECT_IDS");
            Vector imageIDs = (Vector)request.getObjectParam("MEDIA_IDS");
            boolean excludeSps = request.getBooleanParam("EXCLUDE_SPS");

            if (excludeSps) {
                profileID = -1;
                userCollection = -1;
            }

            InsightBackendConnector ig = getBackendConnector();

            Vector results = new Vector();
            if (InsightVersion.compareVersions(request.getVersion(), new InsightVersion(3, 50, 0), 7) == true) {
                ck = new ConnectionKeeper(oos);
                ck.start();
            }

            boolean disableExportForVC = false;

            if (InsightVersion.compareVersions(request.getVersion(), new InsightVersion(5, 50, 7), 8) == true) {
                if (vcID.equalsIgnoreCase("NA") == false &&
                    InsightSmartServer.DISABLE_EXPORT_FOR_VC) {
                        debugOut("getSelectedImagesInGroup not supported for Virtual Collections.");
                        disableExportForVC = true;
                }
            }

            if (InsightUtilities.isNonEmpty(objectIDs) &&
                InsightUtilities.isNonEmpty(imageIDs) && disableExportForVC == false) {

                boolean includeJP2 =
                    InsightVersion.compareVersions(request.getVersion(), new InsightVersion(5, 0, 0), 7);

                Vector imageFileList = ig.getImageFiles(imageIDs, profileID, userCollection, includeJP2);

                for (int i = 0; i < imageIDs.size(); i++) {
                    long objectID = ((Long)objectIDs.elementAt(i)).longValue();
                    long imageID = ((Long)imageIDs.elementAt(i)).longValue();

                    Vector imageFiles = null;

                    for (int j = 0; j < imageFileList.size(); j++) {
                        imageFiles = (Vector)imageFileList.get(j);
                        if (InsightUtilities.isNonEmpty(imageFiles) &&
                            ((ImageFile)imageFiles.get(0)).getImageID() == imageID) {

                            break;
                        }

                        imageFiles = null;
                    }

                    if (imageFiles != null) {
                        for (int k = 0; imageFiles != null && k < imageFiles.size(); k++) {
                            ImageFile imageFile = (ImageFile)imageFiles.get(k);

                            // media type 1 is a still image
                            if (imageFile.getMediaType() == 1) {
                                imageFile.setUrl(
                                    InsightSmartServer.addExtendedURLParams(
                                        request,
                                        imageFile.getResolution(),
                                        imageFile.getUrl(),
                                        profileID,
                                        userCollection,
                                        instID,
                                        vcID));
                            }
                        }

                        results.addElement(new ImageInGroup(objectID, imageID, false, key, imageFiles));
                    }
                }
            }

            if (ck != null) {
                ck.sendSuccess();
            }

            oos.writeObject(results);
            oos.flush();

        }
        catch (Exception e) {
            if (ck != null) {
                ck.sendFailure();
            }

            debugOut("Exception in getSelectedImagesInGroup():\n" + InsightUtilities.getStackTrace(e));
        }
    }


    /***************************************************************************
     *    -METHOD        getImageFiles
     *
     *    -DESCRIPTION   this wraps up the call to the backend for getImageFiles
     *
     *    -RETURN        void - a vector will be written to the socket
     *
     **************************************************************************/
    protected void getImageFiles() {

        debugOut("In getImageFiles().");
        try {
            long imageID = request.getLongParam("MEDIA_ID");
            int profileID = request.getIntegerParam("PROFILE_ID");
            int userCollection = request.getIntegerParam("USER_COLLECTION");
            String instID = request.getStringParam("INSTITUTION_ID", "UNAVAILABLE");
            String vcID = request.getStringParam("VCID", "UNAVAILABLE");
            boolean excludeSps = request.getBooleanParam("EXCLUDE_SPS");

            if (excludeSps) {
                profileID = -1;
                userCollection = -1;
            }

            debugOut("image: " + imageID + "; profile: " + profileID + "; userCollection: " + userCollection);

            boolean includeJP2 =
                InsightVersion.compareVersions(request.getVersion(), new InsightVersion(5, 0, 0), 7);

            InsightBackendConnector ig = getBackendConnector();
            Vector imageFiles = ig.getImageFiles(imageID, profileID, userCollection, includeJP2);

            for (int i = 0; imageFiles != null && i < imageFiles.size(); i++) {
                ImageFile imageFile = (ImageFile)imageFiles.get(i);
                
                // media type 1 is a still image
                if (imageFile.mediaType == 1)
                        imageFile.URL = 
                    InsightSmartServer.addExtendedURLParams(
                        request,
                        imageFile.resolution,
                        imageFile.URL,
                        profileID,
                        userCollection,
                        instID,
                        vcID);
            }

            debugOut("Image " + imageID + " has " + imageFiles.size() + " resolutions.");

            oos.writeObject(imageFiles);
            oos.flush();

        }
        catch (Exception e) {
            debugOut("exception in getImageFiles().");
        }

    }


    /***************************************************************************
     *    -METHOD        getImageFile
     *
     *    -DESCRIPTION   this wraps up the call to the backend for getImageFile
     *
     *    -RETURN        void - an ImageFile will be written to the socket
     *
     **************************************************************************/
    protected void getImageFile() {
        debugOut("In getImageFile().");
        try {
            long imageID = request.getLongParam("MEDIA_ID");
            int resolution = request.getIntegerParam("RESOLUTION");
            int profileID = request.getIntegerParam("PROFILE_ID");
            int userCollection = request.getIntegerParam("USER_COLLECTION");
            String instID = request.getStringParam("INSTITUTION_ID", "UNAVAILABLE");
            String vcID = request.getStringParam("VCID", "UNAVAILABLE");
            boolean excludeSps = request.getBooleanParam("EXCLUDE_SPS");

            if (excludeSps) {
                profileID = -1;
                userCollection = -1;
            }

            debugOut("image: " + imageID + "; profile: " + profileID + "; userCollection: " + userCollection);
            InsightBackendConnector ig = getBackendConnector();
            ImageFile imageFile = ig.getImageFile(imageID, resolution, profileID, userCollection);
            
            // adds the extended URL parameters for still images (media type 1)
            if (imageFile != null && imageFile.mediaType == 1) {
            	imageFile.URL =
                   InsightSmartServer.addExtendedURLParams(
                        request,
                        resolution,
                        imageFile.URL,
                        profileID,
                        userCollection,
                        instID,
                        vcID);
            }

            oos.writeObject(imageFile);
            oos.flush();

        }
        catch (Exception e) {
            debugOut("Exception in getImageFile():\n" + InsightUtilities.getStackTrace(e));
        }
    }

    /***************************************************************************
     *    -METHOD        getImageGroupFile
     *
     *    -DESCRIPTION   no longer used; does nothing
     *
     *    -RETURN        none
     *
     **************************************************************************/
    protected void getImageGroupFile() {
	  }  


    /***************************************************************************
     *    -METHOD        openImageGroupFile
     *
     *    -DESCRIPTION   open a group on the server for the list of images from
     *                   the client and find out what media it contains
     *
     *    -PARAMETER     none
     *
     *    -RETURN        the GroupInformation for the opened group
     *
     **************************************************************************/
    protected void openImageGroupFile() {
        debugOut("in openImageGroupFile().");

        ConnectionKeeper ck = new ConnectionKeeper(oos);

        try {
            ck.start();
            String vcID = request.getStringParam("VCID");
            Integer uniqueCollectionID = getRequestUniqueCollectionID(true);
            Vector imagesInGroup = (Vector)request.getObjectParam("IMAGES");
            Vector mviSeriesIDs = (Vector)request.getObjectParam("MVI_IDS");
            int profileID = request.getIntegerParam("PROFILE_ID");
            int userCollection = request.getIntegerParam("USER_COLLECTION");
            boolean excludeSps = request.getBooleanParam("EXCLUDE_SPS");

            if (excludeSps) {
                profileID = -1;
                userCollection = -1;
            }

            InsightBackendConnector ig = getBackendConnector();
            GroupInformation groupInfo = ig.openGroup(uniqueCollectionID, imagesInGroup, vcID);

            if (mviSeriesIDs != null) {
                synchronized (serverParent.getMviFileManager()) {
                    for (int i = 0; i < mviSeriesIDs.size(); i++) {
                        long imageID = ((Long)(mviSeriesIDs.elementAt(i))).longValue();
                        ig.setMviSeries(groupInfo.getGroupID(), imageID, true);
                    }
                }
            }

			// look for audio files
			groupInfo.setContainsAudio(ig.groupContainsMediaType(2, groupInfo.getGroupID(), profileID, userCollection));

			// look for video files
			groupInfo.setContainsVideo(ig.groupContainsMediaType(3, groupInfo.getGroupID(), profileID, userCollection));

			// look for QTVR files
			groupInfo.setContainsQtvr(ig.groupContainsMediaType(4, groupInfo.getGroupID(), profileID, userCollection));

			// are any of the images MiscType files?
			groupInfo.setContainsMisc(ig.groupContainsMediaType(5, groupInfo.getGroupID(), profileID, userCollection));
			
            groupInfo.setContainsMultiviews(
                ig.groupHasMultiviewImages(groupInfo.getGroupID(), profileID, userCollection));

            groupInfo.setContainsMultipages(
                ig.groupHasMultipageDocuments(groupInfo.getGroupID(), profileID, userCollection));
			
			
            groupInfo.setAbsoluteOrdering(
                ig.groupIsAbsoluteOrdered(groupInfo.getGroupID(), profileID, userCollection));

            ck.sendSuccess();
            oos.writeObject(groupInfo);
            oos.flush();
        }
        catch (Exception e) {
            ck.sendFailure();
            debugOut("Exception in openImageGroupFile(): " + e);
        }
    }

    
    /***************************************************************************
     *    -METHOD        openClientSideGroup
     *
     *    -DESCRIPTION   add a list of images to the metadata database
     *
     *    -PARAMETER     none
     *
     *    -RETURN        the int result from the backend
     *
     **************************************************************************/
    protected void openClientSideGroup() {
        debugOut("in openClientSideGroup().");
        try {
            String groupName = request.getStringParam("GROUP_NAME");
            String vcID = request.getStringParam("VCID");
            Integer uniqueCollectionID = getRequestUniqueCollectionID(true);
            Vector imagesInGroup = (Vector)request.getObjectParam("IMAGES_IN_GROUP");
            
            InsightBackendConnector ig = getBackendConnector();
            int result = ig.openClientSideGroup(uniqueCollectionID, groupName, vcID, imagesInGroup);
            oos.writeInt(result);
            oos.flush();
        }
        catch (Exception e) {
            debugOut("exception in openClientSideGroup().");
        }
    }
    

    /***************************************************************************
     *    -METHOD        reorderGroupImages
     *
     *    -DESCRIPTION   update the ordering of images in a group
     *
     *    -PARAMETER     none
     *
     *    -RETURN        the boolean result from the backend
     *
     **************************************************************************/
    protected void reorderGroupImages() {
        debugOut("in reorderGroupImages().");
        try {
            int groupID = request.getIntegerParam("GROUP_ID");
            boolean absoluteOrdering = request.getBooleanParam("ABSOLUTE_ORDERING");
            Vector imagesInGroup = (Vector)request.getObjectParam("IMAGES_IN_GROUP");
            
            InsightBackendConnector ig = getBackendConnector();
            boolean result = ig.reorderImagesInGroup(groupID, absoluteOrdering, imagesInGroup);
            oos.writeBoolean(result);
            oos.flush();
        }
        catch (Exception e) {
            debugOut("exception in reorderGroupImages().");
        }
    }


    /***************************************************************************
     *    -METHOD        getServerProps
     *
     *    -DESCRIPTION   gathers information about the server that is sent to the
     *                   client to allow it to adapt dynamically
     *
     *    -PARAMETER     none
     *
     *    -RETURN         a Hashtable of name-value pairs
     *
     **************************************************************************/
    protected void getServerProps() {
        debugOut("in getServerProps().");

        Hashtable serverProps = new Hashtable();

        //-- the name of the backend implementation that is running
        InsightBackendConnector ig = getBackendConnector();
        serverProps.put("Implementation", ig.getImplementationName());

        serverProps.put("Version", ig.getVersionId());

        //-- the language of the collection
        serverProps.put("Language", serverParent.COLLECTION_LOCALE);


        if (serverParent.LEXICON_TREES) {
            serverProps.put("LexiconTree", new Boolean(true));
        }


        if (serverParent.FUZZY_DATES && InsightVersion.compareVersions(request.getVersion(), new InsightVersion(3, 50, 0), 7) == true) {
            serverProps.put("FuzzyDate", new Boolean(true));
            serverProps.put("FuzzyDateHelpText", serverParent.FUZZY_DATE_HELP_TEXT);
        }

        if (serverParent.JTIPS) {
            serverProps.put("JTIP", new Boolean(true));
        }

        if (serverParent.UCB_DB) {
            serverProps.put("UCB_DB", new Boolean(true));
        }

        if (serverParent.OBJECTS_EDITABLE) {
            serverProps.put("ObjectsEditable", new Boolean(true));
        }
        
        serverProps.put("CollectionConfiguration", new Boolean(true));
        
        serverProps.put("AllowCollectionSortMax", new Integer(serverParent.ALLOW_COLLECTION_SORT_MAX));
        
        
        try {
            oos.writeObject(serverProps);
            oos.flush();
        }
        catch (Exception e) {
            debugOut("Exception in getServerProps(), exc: " + e);
        }
    }

    
    /***************************************************************************
     *    -METHOD        verifyVersion
     *
     *    -DESCRIPTION   compare the version of the client with the version of the
     *                   server in place at the time this method is called.  If the
     *                   client does not match the server, then the update
     *                   information is written to the client.
     *
     *    -PARAMETER     none
     *
     *    -RETURN        none
     *
     **************************************************************************/
    protected void verifyVersion() {
        debugOut("in verifyVersion().");
        try {
            InsightVersion clientVersion =
                request.getVersion();
            int majorVersion = clientVersion.getMajorVersion();
            int minorVersion = clientVersion.getMinorVersion();
            int microVersion = clientVersion.getMicroVersion();

            debugOut("Client version: " + InsightVersion.version(majorVersion, minorVersion, microVersion) + ".");

            if (majorVersion == 6 && minorVersion == 36 && microVersion == 0) {
                oos.writeBoolean(true);
            }
            else {
                boolean zipUpdate = InsightVersion.requiresZipUpdate(majorVersion, minorVersion, microVersion);
    
                debugOut("client is out of date.");
    
                oos.writeBoolean(false);
                oos.writeBoolean(zipUpdate);
    
                if (zipUpdate) {
                    debugOut("zip file update is required.");
                    oos.writeObject(serverParent.suitableClientURL);
                    oos.writeObject(serverParent.outdatedMessage);
                }
                else {
                    oos.writeObject(serverParent.suitableJARFileURL);
                    oos.writeObject(InsightVersion.version());
                }
            }

            if (majorVersion > 3 || (majorVersion >= 3 && minorVersion >= 1)) {
                oos.writeObject(new InsightVersion("1Dec2011"));
            }

            oos.flush();
        }
        catch (Exception e) {
            debugOut("Exception in verifyVersion():\n" + InsightUtilities.getStackTrace(e));
        }
    }


    /***************************************************************************
     *    -METHOD        legacyVerifyVersion
     *
     *    -DESCRIPTION   compare the version of the client with the version of the
     *                   server in place at the time this method is called.  The
     *                   client version is read directly from the input stream.
     *
     *    -PARAMETER     none
     *
     *    -RETURN        none
     *
     **************************************************************************/
    protected void legacyVerifyVersion() {
        debugOut("in legacyVerifyVersion().");
        try {
            int majorVersion = ois.readInt();
            int minorVersion = ois.readInt();
            int microVersion = ois.readInt();

            debugOut("client version is " + InsightVersion.version(majorVersion, minorVersion, microVersion) + ".");

            if (majorVersion == 6 && minorVersion == 36 && microVersion == 0) {
                oos.writeBoolean(true);
            }
            else {
                boolean zipUpdate = InsightVersion.requiresZipUpdate(majorVersion, minorVersion, microVersion);
    
                debugOut("client is out of date.");
    
                oos.writeBoolean(false);
                oos.writeBoolean(zipUpdate);
    
                if (zipUpdate) {
                    debugOut("zip file update is required.");
                    oos.writeObject(serverParent.suitableClientURL);
                    oos.writeObject(serverParent.outdatedMessage);
                }
                else {
                    oos.writeObject(serverParent.suitableJARFileURL);
                    oos.writeObject(InsightVersion.version());
                }
            }

            if (majorVersion > 3 || (majorVersion >= 3 && minorVersion >= 1)) {
                oos.writeObject(new InsightVersion("1Dec2011"));
            }

            oos.flush();
        }
        catch (Exception e) {
            debugOut("Exception in legacyVerifyVersion():\n" + InsightUtilities.getStackTrace(e));
        }
    }
		
    /***************************************************************************
     *    -METHOD        shutdown
     *
     *    -DESCRIPTION   if the client is living locally (ie: is calling from
     *                   localhost), the shutdown request is logged.
     *
     *    -PARAMETER     none
     *
     *    -RETURN        none
     *
     **************************************************************************/
    protected void shutdown() {
        if (isClientLocal)
            debugOut("server shutdown requested.");
    }
}
