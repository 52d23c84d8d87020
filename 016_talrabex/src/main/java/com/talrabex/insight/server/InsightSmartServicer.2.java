package com.talrabex.insight.server;
import com.talrabex.insight.server.backend.InsightBackendConnector;
import com.talrabex.insight.server.backend.TrinityConnector;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Each handler reads its parameters from the current request (the legacy handlers read from ois)
 * and writes its reply to oos. Exceptions are logged through debugOut, and only what was written
 * before the failure reaches the client.
 */
public class InsightSmartServicer
	implements Runnable, InsightServicerCommands
{


	/**Our parent server*/
	protected InsightSmartServer serverParent;

	/**IP address of client connected to our socket.*/
	protected String clientIP;

	/**indicates if the client is local to the server.*/
	protected boolean isClientLocal = false;

	/**our ObjectInputStream, used to read commands from the client.*/
	protected ObjectInputStream ois;

	/**our ObjectOutputStream, used to write object data to client.*/
	protected ObjectOutputStream oos;

	/**Our current request.*/
	protected InsightRequest request;


	protected void legacyKeepAlive()
	{
		debugOut("In legacyKeepAlive().");

		try
		{
			// The three strings must be read in the order the client writes them. Nothing is
			// written back, even on failure.
			String username = (String)ois.readObject();
			String password = (String)ois.readObject();
			String hostname = (String)ois.readObject();

			serverParent.keepSessionAlive(username, password, clientIP, hostname);
		}
		catch(Exception exc)
		{
			debugOut("Exception in legacyKeepAlive():\n" + InsightUtilities.getStackTrace(exc));
		}

		debugOut("Done with legacyKeepAlive().");
	}

	/**
	 * Returns the empty string only for exactly 1. For example, 0 and -2 both return "s".
	 */
	public String pluralize(int numberOf)
	{
		if (numberOf==1) return "";
		else return "s";
	}

	protected void getMatchingIDs()
	{
		// Only logs. No reply is written to the client.
		debugOut("in getMatchingIDs().");
	}

	protected void getObjectData()
	{
		debugOut("in getObjectData().");
		try {
			long objectID = request.getLongParam("OBJECT_ID");

			Object[] retData = getBackendConnector().getObjectData(objectID);

			oos.writeObject(retData);
			oos.flush();

		} catch (Exception e) {
			debugOut("Exception in getObjectData():\n" + InsightUtilities.getStackTrace(e));
		}
	}

	private void getEntityCount()
	{
		debugOut("in getEntityCount()");
		try {
			Integer uniqueID = getRequestUniqueCollectionID();
			int entityTypeID = request.getIntegerParam("ENTITY_TYPE_ID");

			// This cast requires a TrinityConnector. With any other backend the cast throws, the
			// exception is logged and the client gets no count.
			TrinityConnector backendConnector = (TrinityConnector)getBackendConnector();
			long count = backendConnector.getEntityCount(uniqueID, entityTypeID);

			oos.writeLong(count);
			oos.flush();

		} catch (Exception e) {
			debugOut("Exception in getEntityCount():\n" + InsightUtilities.convertStackTraceToString(e));
		}
	}

	protected void editObject()
	{
		debugOut("in editObject().");
		try {
			long objectID = request.getLongParam("OBJECT_ID");
			Field[] fields = (Field[]) ( ((Vector)request.getObjectParam("FIELDS")).toArray(new Field[0]) );
			String[] values = (String[]) ( ((Vector)request.getObjectParam("VALUES")).toArray(new String[0]) );

			InsightBackendConnector backendConnector = getBackendConnector();
			boolean editSuccess = false;
			try
			{
				// Backend failures are swallowed here so the client still receives a boolean,
				// false in that case. A failure while reading the parameters goes to the outer
				// catch, and then nothing is written.
				editSuccess = backendConnector.editObject(objectID, fields, values);
			}
			catch(Exception exc)
			{}

			debugOut("writing success.");
			oos.writeBoolean(editSuccess);
			oos.flush();

		} catch (Exception e) {
			debugOut("exception in editObject().\n"+e);
		}
	}

	protected void addObject()
	{
		debugOut("in addObject().");
		try {
			//Need to pass the collection name and the field & vocab necessary for the insert
			String collectionName = request.getStringParam("COLLECTION_NAME");
			String collectionUID = request.getStringParam("VCID");
			Field[] fields = (Field[]) ( ((Vector)request.getObjectParam("FIELDS")).toArray(new Field[0]) );
			String[] values = (String[]) ( ((Vector)request.getObjectParam("VALUES")).toArray(new String[0]) );

			InsightBackendConnector backendConnector = getBackendConnector();

			boolean addResult = false;
			try
			{
				// Backend failures are swallowed so the client always gets a boolean reply once
				// the parameters have been read. FIELDS and VALUES are converted to arrays in
				// their own order and passed on by position.
				addResult = backendConnector.addObject(fields, values, collectionName, collectionUID);
			}
			catch(Exception exc)
			{}

			oos.writeBoolean(addResult);
			oos.flush();

		} catch (Exception e) {
			debugOut("exception in addObject().");
		}
	}

	protected void addVocabulary()
	{
		debugOut("in addVocabulary().");
		InsightBackendConnector backendConnector;
		try {
			String tableName = request.getStringParam("TABLE_NAME");
			String fieldName = request.getStringParam("FIELD_NAME");
			String vocName = request.getStringParam("VALUE");

			// The vocabulary is added to the server's primary object table, not to TABLE_NAME from
			// the request. Nothing is written back to the client.
			String primaryTable = serverParent.getPrimaryObjectTable();

			debugOut("adding (vocab) " + vocName + " to " + primaryTable + "." + fieldName);
			backendConnector = getBackendConnector();
			backendConnector.addVocabulary(primaryTable, fieldName, vocName);

		} catch (Exception e) {
			debugOut("exception in addVocabulary().");
		}
	}

	protected void removeVocabulary()
	{
		debugOut("in removeVocabulary().");
		InsightBackendConnector backendConnector;
		try {
			String tableName = request.getStringParam("TABLE_NAME");
			String fieldName = request.getStringParam("FIELD_NAME");
			String vocName = request.getStringParam("VALUE");

			// Like addVocabulary(), this works on the server's primary object table and writes no
			// reply.
			String primaryTable = serverParent.getPrimaryObjectTable();

			debugOut("removing (vocab) " + vocName + " from " + primaryTable + "." + fieldName);
			backendConnector = getBackendConnector();
			backendConnector.removeVocabulary(primaryTable, fieldName, vocName);

		} catch (Exception e) {
			debugOut("exception in removeVocabulary().");
		}
	}

	protected void getVocabulary()
	{
		debugOut("in getVocabulary().");
		InsightBackendConnector backendConnector;
		try {
			String tableName = request.getStringParam("TABLE_NAME");
			String fieldName = request.getStringParam("FIELD_NAME");

			// The vocabulary is read from the server's primary object table. The reply is a single
			// Vector.
			String primaryTable = serverParent.getPrimaryObjectTable();

			backendConnector = getBackendConnector();

			Vector allVocab = backendConnector.getVocabulary(primaryTable, fieldName);

			oos.writeObject(allVocab);
			oos.flush();

		} catch (Exception e) {
			debugOut("exception in getVocabulary().");
		}
	}

	/**Retrieves the images in the group which were selected by the user.*/
	protected void getSelectedImagesInGroup()
	{
		debugOut("In getSelectedImagesInGroup().");

		ConnectionKeeper connKeeper = null;
		try {
			//get our request params.
			CollectionKey key = request.getCollectionKeyParam();
			int profileID = request.getIntegerParam("PROFILE_ID");
			int userCollection = request.getIntegerParam("USER_COLLECTION");
			String institution = request.getStringParam("INSTITUTION_ID", "UNAVAILABLE");
			String collectionUID = request.getStringParam("VCID", "UNAVAILABLE");
			Vector objectIDs = (Vector) request.getObjectParam("OBJECT_IDS");
			Vector mediaIDs = (Vector) request.getObjectParam("MEDIA_IDS");
			boolean excludeSPS = request.getBooleanParam("EXCLUDE_SPS");

			//Override profile & UC if needed.
			if(excludeSPS)
			{
				profileID = -1;
				userCollection = -1;
			}

			//find images, then add them to the group & return the group
			Vector iterGroup;

			InsightBackendConnector backendConnector = getBackendConnector();
			Vector imagesInGroup = new Vector();
			// The connection keeper runs only for clients that pass the 3.50.0 version check. For
			// older clients connKeeper stays null and only the vector is written.
			if(InsightVersion.compareVersions(request.getVersion(), new InsightVersion(3, 50, 0), 7))
			{
				connKeeper = new ConnectionKeeper(oos);
				connKeeper.start();
			}

			//newer clients may not use this call for Virtual Collections
			boolean exportDisabled = false;
			if(InsightVersion.compareVersions(request.getVersion(), new InsightVersion(5, 50, 7), 8) &&
			   !collectionUID.equalsIgnoreCase("NA") &&
			   InsightSmartServer.DISABLE_EXPORT_FOR_VC)
			{
				debugOut("getSelectedImagesInGroup not supported for Virtual Collections.");
				exportDisabled = true;
			}

			long id; // the objectID;
			long mediaID; // the mediaID.
			Vector mediaEnum;
			ImageFile thisFile;
			// When export is disabled or either list is empty, the loop is skipped and an empty
			// vector is still written.
			if(InsightUtilities.isNonEmpty(objectIDs) && InsightUtilities.isNonEmpty(mediaIDs) && !exportDisabled)
			{
				//clients from 5.00.00 on get the extended params.
				boolean alphaClient = InsightVersion.compareVersions(request.getVersion(), new InsightVersion(5, 0, 0), 7);
				iterGroup = backendConnector.getImageFiles(mediaIDs, profileID, userCollection, alphaClient);

				// The two lists are paired by position: objectIDs at index i must belong to
				// mediaIDs at index i, and both must hold Long values. If objectIDs is shorter,
				// the lookup throws, the catch sends a failure and no vector is written.
				for(int i=0;i<mediaIDs.size();i++)
				{
					id = ((Long)objectIDs.elementAt(i)).longValue();
					mediaID = ((Long)mediaIDs.elementAt(i)).longValue();
					mediaEnum = null;
					// A media entry is matched by the image ID of its first ImageFile. mediaEnum
					// is reset to null on every miss, so a media ID with no match is skipped and
					// adds nothing to the reply.
					for(int k=0;k<iterGroup.size();k++)
					{
						mediaEnum = (Vector)iterGroup.get(k);
						// we have to check to see if there were actually images in the list.
						if(InsightUtilities.isNonEmpty(mediaEnum) && ((ImageFile)mediaEnum.get(0)).getImageID() == mediaID)
							break;
						else
							mediaEnum = null; //we didn't find it, so we can't add it to the ImageInGroup.
					}
					if(mediaEnum!=null)
					{
						for(int j=0; mediaEnum!=null && j<mediaEnum.size() ;j++)
						{
							thisFile = (ImageFile)mediaEnum.get(j);
							// Only media type 1 gets the extended URL parameters. Other files keep
							// the URL the backend returned.
							if(thisFile.getMediaType() == 1)
								thisFile.setUrl(InsightSmartServer.addExtendedURLParams(request, thisFile.getResolution(), thisFile.getUrl(), profileID, userCollection, institution, collectionUID));
						}
						imagesInGroup.addElement( new ImageInGroup(id, mediaID, false, key, mediaEnum));
					}
				}
			}

			//close the connection keeper.
			if(connKeeper != null)
				connKeeper.sendSuccess();

			//write & flush the vector.
			oos.writeObject(imagesInGroup);
			oos.flush();
		}
		catch(Exception e)
		{
			//close the connection keeper.
			if(connKeeper != null)
				connKeeper.sendFailure();

			debugOut("Exception in getSelectedImagesInGroup():\n" + InsightUtilities.getStackTrace(e));
		}
	}

	protected void getImagesInGroup()
	{
		debugOut("In getImagesInGroup().");
		try {
			//get our request params.
			CollectionKey keyInGroup = request.getCollectionKeyParam();
			int groupID = request.getIntegerParam("GROUP_ID");
			int profileID = request.getIntegerParam("PROFILE_ID");
			int userCollection = request.getIntegerParam("USER_COLLECTION");
			boolean excludeSPS = request.getBooleanParam("EXCLUDE_SPS");
			Vector sortFields = (Vector) request.getObjectParam("SORT_FIELDS");

			//update our sort fields, if they exist.
			if(sortFields != null)
			{
				FieldMapping[] sortMaps = (FieldMapping[])sortFields.toArray(new FieldMapping[0]);
				sortFields = new Vector();
				Integer uniqueID = getRequestUniqueCollectionID();
				for(int i=0;i<sortMaps.length;i++)
				{
					// Sort mappings that do not resolve, or that resolve with a null final field,
					// are dropped. The list passed to the backend can therefore be shorter than
					// the one the client sent. When SORT_FIELDS is absent, null is passed on.
					FieldMapping adjustedMap = serverParent.getFSM(uniqueID).getFieldMapping( sortMaps[i] );

					//make sure we didn't get a null or a garbage field mapping
					if(adjustedMap != null && adjustedMap.getFinalField()!= null)
						sortFields.add(adjustedMap);
				}
			}

			//override the profile & UC if needed.
			if(excludeSPS)
			{
				profileID = -1;
				userCollection = -1;
			}

			debugOut("group: " + groupID + "; profile: " + profileID + "; collection: " + userCollection);
			Vector iterGroup = getBackendConnector().getImagesInGroup(groupID, profileID, userCollection, keyInGroup, sortFields);
			debugOut("Images in group: " + iterGroup.size());

			Object object = null;

			//write the vector count.
			oos.writeInt(iterGroup.size());

			//now write the objects to the oos.
			ImageInGroup thisGroup;
			for(int i=0 ; i<iterGroup.size() ; i = i + 1)
			{
				thisGroup = (ImageInGroup)(ImageInGroup)iterGroup.elementAt(i);
				oos.writeObject(thisGroup);
			}
			oos.flush();
		}
		catch(Exception e)
		{
			debugOut("Exception in getImagesInGroup():\n" + InsightUtilities.getStackTrace(e));
		}
	}

	protected void getImageFiles()
	{
		debugOut("In getImageFiles().");
		try {
			long mediaID = request.getLongParam("MEDIA_ID");
			int profileID = request.getIntegerParam("PROFILE_ID");
			int userCollection = request.getIntegerParam("USER_COLLECTION");

			String institution = request.getStringParam("INSTITUTION_ID", "UNAVAILABLE");
			String collectionUID = request.getStringParam("VCID", "UNAVAILABLE");
			boolean excludeSPS = request.getBooleanParam("EXCLUDE_SPS");

			//override the profile & UC if needed.
			if(excludeSPS)
			{
				profileID = -1;
				userCollection = -1;
			}

			debugOut("image: " + mediaID + "; profile: " + profileID + "; userCollection: " + userCollection);
			//clients from 5.00.00 on get the extended params.
			boolean np5Client = InsightVersion.compareVersions(request.getVersion(), new InsightVersion(5, 0, 0), 7);
			Vector mediaFiles = getBackendConnector().getImageFiles(mediaID, profileID, userCollection, np5Client);
			// The backend may return null. The loop and the log line both allow for that, and null
			// is written to the client as it is.
			for(int i = 0; (mediaFiles!=null && i < mediaFiles.size()) ; i++ )
			{
				ImageFile file = (ImageFile)mediaFiles.get(i);
				if(file.mediaType == 1)
				{
					file.URL = InsightSmartServer.addExtendedURLParams(request,file.resolution, file.URL, profileID, userCollection, institution, collectionUID);
				}
			}
			debugOut("Image " + mediaID + " has " + (mediaFiles!=null ? mediaFiles.size() : 0) + " resolutions.");
			oos.writeObject(mediaFiles);
			oos.flush();

		} catch (Exception e) {
			debugOut("exception in getImageFiles().");
		}
	}

	protected void getImageFile()
	{
		debugOut("In getImageFile().");
		try {
			long mediaID = request.getLongParam("MEDIA_ID");
			int resolution = request.getIntegerParam("RESOLUTION");
			int profileID = request.getIntegerParam("PROFILE_ID");
			int userCollection = request.getIntegerParam("USER_COLLECTION");
			String institution = request.getStringParam("INSTITUTION_ID", "UNAVAILABLE");
			String collectionUID = request.getStringParam("VCID", "UNAVAILABLE");
			boolean excludeSPS = request.getBooleanParam("EXCLUDE_SPS");

			if(excludeSPS)
			{
				profileID = -1;
				userCollection = -1;
			}

			debugOut("image: " + mediaID + "; profile: " + profileID + "; userCollection: " + userCollection);

			// A null result skips URL extension and is written to the client as null.
			ImageFile mediaFile = getBackendConnector().getImageFile(mediaID, resolution, profileID, userCollection);
			if(mediaFile != null && mediaFile.mediaType == 1 )
			{
				mediaFile.URL = InsightSmartServer.addExtendedURLParams(request,resolution,mediaFile.URL, profileID, userCollection, institution, collectionUID);
			}
			oos.writeObject(mediaFile);
			oos.flush();

		} catch (Exception e) {
			debugOut("Exception in getImageFile():\n" + InsightUtilities.getStackTrace(e));
		}
	}

	protected void getImageGroupFile(){}

	/**
	* Opens a group and returns a GroupInformation object
	* with the information about the opened group.
	*/
	protected void openImageGroupFile()
	{
		debugOut("in openImageGroupFile().");

		// Unlike getSelectedImagesInGroup(), the keeper here is used for every client version.
		ConnectionKeeper connKeeper = new ConnectionKeeper(oos);
		try {
			connKeeper.start();
			String collectionUID = request.getStringParam("VCID");
			Integer uniqueID = getRequestUniqueCollectionID(true);

			Vector objectIDs = (Vector)request.getObjectParam("IMAGES");
			Vector mviIDs = (Vector)request.getObjectParam("MVI_IDS");

			int profileID = request.getIntegerParam("PROFILE_ID");
			int userCollection = request.getIntegerParam("USER_COLLECTION");
			boolean excludeSPS = request.getBooleanParam("EXCLUDE_SPS");

			//override the profile & UC if needed.
			if (excludeSPS)
			{
				profileID = -1;
				userCollection = -1;
			}

			//create and open the group in the backend.
			InsightBackendConnector backendConnector = getBackendConnector();
			GroupInformation groupInfo = backendConnector.openGroup(uniqueID,objectIDs,collectionUID);

			//add the mvi's if needed.
			if( mviIDs != null )
			{
				long mviID;
				// The MVI series are set while holding the server-wide MVI file manager lock, so
				// servicers on other connections do not interleave their updates.
				synchronized(serverParent.getMviFileManager())
				{
					for(int i=0; i<mviIDs.size();i++)
					 {
						mviID = ((Long)(mviIDs.elementAt(i))).longValue();
						backendConnector.setMviSeries(groupInfo.getGroupID(), mviID, true);
					 }
				}//synchronized
			}//if

			//set the various media flags for the group.
			groupInfo.setContainsAudio(backendConnector.groupContainsMediaType(2, groupInfo.getGroupID(), profileID,userCollection));
			groupInfo.setContainsVideo(backendConnector.groupContainsMediaType(3, groupInfo.getGroupID(), profileID,userCollection));
			groupInfo.setContainsQtvr(backendConnector.groupContainsMediaType(4, groupInfo.getGroupID(), profileID,userCollection));
			groupInfo.setContainsMisc(backendConnector.groupContainsMediaType(5, groupInfo.getGroupID(), profileID,userCollection));
			groupInfo.setContainsMultiviews(backendConnector.groupHasMultiviewImages(groupInfo.getGroupID(), profileID,userCollection));
			groupInfo.setContainsMultipages(backendConnector.groupHasMultipageDocuments(groupInfo.getGroupID(), profileID,userCollection));
			groupInfo.setAbsoluteOrdering(backendConnector.groupIsAbsoluteOrdered(groupInfo.getGroupID(), profileID,userCollection));

			//send a success to the client, and write the object.
			connKeeper.sendSuccess();
			oos.writeObject(groupInfo);
			oos.flush();
		}
		catch (Exception e)
		{
			connKeeper.sendFailure();
			debugOut("Exception in openImageGroupFile(): " + e);
		}
	}

	/**
	* Opens a client side group and writes back its group ID.
	*/
	protected void openClientSideGroup()
	{
		debugOut("in openClientSideGroup().");
		try {
			String keyName = request.getStringParam("GROUP_NAME");
			String collectionUID = request.getStringParam("VCID");
			Integer uniqueID = getRequestUniqueCollectionID(true);
			Vector objectIDs = (Vector)request.getObjectParam("IMAGES_IN_GROUP");

			int groupID = getBackendConnector().openClientSideGroup(uniqueID,keyName,collectionUID, objectIDs);
			oos.writeInt(groupID);
			oos.flush();

		} catch (Exception e) {
			debugOut("exception in openClientSideGroup().");
		}
	}

	/**
	* Reorders the images in a group and writes back whether it succeeded.
	*/
	protected void reorderGroupImages()
	{
		debugOut("in reorderGroupImages().");
		try {

			//read in the group ID and info
			int groupID = request.getIntegerParam("GROUP_ID");
			boolean absoluteOrdering = request.getBooleanParam("ABSOLUTE_ORDERING");

			//read in the group content.
			Vector imagesInGroup = (Vector)request.getObjectParam("IMAGES_IN_GROUP");

			//make the call.
			boolean success = getBackendConnector().reorderImagesInGroup(groupID, absoluteOrdering, imagesInGroup);

			//write the results.
			oos.writeBoolean(success);
			oos.flush();

		} catch (Exception e) {
			debugOut("exception in openClientSideGroup().");
		}
	}

	protected void getServerProps()
	{
		debugOut("in getServerProps().");

		Hashtable props = new Hashtable();

		// Only the write below is inside the try. An exception from the backend connector while
		// filling the table leaves this method without writing anything.
		InsightBackendConnector backendConnector = getBackendConnector();
		props.put("Implementation", backendConnector.getImplementationName());
		props.put("Version", backendConnector.getVersionId());
		props.put("Language", serverParent.COLLECTION_LOCALE);
		// Optional features are sent only when enabled. The client should treat a missing key as
		// off.
		if(serverParent.LEXICON_TREES == true)
		{
			props.put("LexiconTree", new Boolean(true));
		}
		// Fuzzy date properties are sent only to clients that pass the 3.50.0 version check.
		if(serverParent.FUZZY_DATES == true && InsightVersion.compareVersions(request.getVersion(), new InsightVersion(3, 50, 0), 7))
		{
			props.put("FuzzyDate", new Boolean(true));
			props.put("FuzzyDateHelpText", serverParent.FUZZY_DATE_HELP_TEXT);
		}
		if(serverParent.JTIPS == true)
		{
			props.put("JTIP", new Boolean(true));
		}

		//special DB bits here.
		if(serverParent.UCB_DB == true)
			props.put("UCB_DB", new Boolean(true) );

		//make sure the client knows if the a collection's objects can be edited
		if(serverParent.OBJECTS_EDITABLE == true)
		{
			props.put("ObjectsEditable", new Boolean(true) );
		}

		//make sure the client knows if the a collection is configurable.
		props.put("CollectionConfiguration", new Boolean(true) );

		props.put("AllowCollectionSortMax", new Integer(serverParent.ALLOW_COLLECTION_SORT_MAX));

		try {
			//write & flush the hash.
			oos.writeObject(props);
			oos.flush();
		}
		catch(Exception exc)
		{
			debugOut("Exception in getServerProps(), exc: "+exc);
		}
	}

	/**Verifies that the client is using a suitable version.
	* If it isn't, it sends the url for it to download a suitable newer version*/
	protected void verifyVersion()
	{
		debugOut("in verifyVersion().");
		try
		{
			//read in the version information from the request.
			InsightVersion clientVer = request.getVersion();
			int clientMajor = clientVer.getMajorVersion();
			int clientMinor = clientVer.getMinorVersion();
			int clientMicro = clientVer.getMicroVersion();
			debugOut("Client version: " + InsightVersion.version(clientMajor, clientMinor, clientMicro)+".");

			// Only the exact version 5.60.4 counts as current. Any other version, older or newer,
			// gets the out-of-date reply.
			if(clientMajor == 5 &&
					clientMinor == 60 &&
					clientMicro == 4)
			{	// we are up to date
				oos.writeBoolean(true);
			}
			else
			{
				boolean jarFileFormat = InsightVersion.requiresZipUpdate(clientMajor,clientMinor,clientMicro);
				debugOut("client is out of date.");
				// Reply layout for an out-of-date client: false, then the jarFileFormat flag, then
				// two objects. The pair is suitableClientURL and outdatedMessage when the flag is
				// true, or suitableJARFileURL and the server version otherwise.
				oos.writeBoolean(false); // not up to date

				oos.writeBoolean(jarFileFormat);

				if(jarFileFormat)
				{
					debugOut("zip file update is required.");
					oos.writeObject(serverParent.suitableClientURL);
					oos.writeObject(serverParent.outdatedMessage);
				}
				else
				{
					oos.writeObject(serverParent.suitableJARFileURL);
					oos.writeObject(InsightVersion.version());
				}
			}// else: out of date client

			//send the version date.
			if(clientMajor > 3 || (clientMajor >= 3 && clientMinor >=1) )
			{
				InsightVersion version4Html40 = new InsightVersion("23August2007");
				oos.writeObject(version4Html40);
			}

			//flush & finish
			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("Exception in verifyVersion():\n" + InsightUtilities.getStackTrace(e));
		}
	}

	/**
	* A version of verifyVersion() that reads the client version
	* as integers from the stream.
	*/
	protected void legacyVerifyVersion()
	{
		debugOut("in legacyVerifyVersion().");
		try {
			//read in the version information from the stream.
			int clientMajor = ois.readInt();
			int clientMinor = ois.readInt();
			int clientMicro = ois.readInt();
			debugOut("client version is "+InsightVersion.version(clientMajor, clientMinor, clientMicro)+".");

			// Same reply layout and rules as verifyVersion(), but the version comes as three ints
			// read from the stream rather than from the request.
			if(clientMajor == 5 &&
				clientMinor == 60 &&
				clientMicro == 4)
			{	// we are up to date
				oos.writeBoolean(true);
			}
			else
			{
				boolean jarFileFormat = InsightVersion.requiresZipUpdate(clientMajor,clientMinor,clientMicro);
				debugOut("client is out of date.");
				oos.writeBoolean(false); // not up to date

				oos.writeBoolean(jarFileFormat);

				if (jarFileFormat)
				{
					debugOut("zip file update is required.");
					oos.writeObject(serverParent.suitableClientURL);
					oos.writeObject(serverParent.outdatedMessage);
				}
				else
				{
					oos.writeObject(serverParent.suitableJARFileURL);
					oos.writeObject(InsightVersion.version());
				}
			}// else: out of date client

			//send the version date.
			if(clientMajor > 3 || (clientMajor >= 3 && clientMinor >=1) )
			{
				InsightVersion version4Html40 = new InsightVersion("23August2007");
				oos.writeObject(version4Html40);
			}

			oos.flush();
		} catch (Exception e) {
			debugOut("Exception in legacyVerifyVersion():\n" + InsightUtilities.getStackTrace(e));
		}
	}

	/**Handles a server shutdown request from a local client; it is only logged.*/
	protected void shutdown()
	{
		if(isClientLocal == true)
		{
			debugOut("server shutdown requested.");
		}
	}

	/**
	* Retrieves the information about an artist and writes it to the client.
	*/
	protected void getArtistStory()
	{
		debugOut("in getArtistStory().");
		try {
			String artistName = request.getStringParam("ARTIST_NAME");
			debugOut("getting artist story for " + artistName);

			String story = getBackendConnector().getArtistInformation(artistName);

			oos.writeObject(story);
			oos.flush();
		} catch (Exception e) {
			debugOut("exception in getArtistStory().");
		}
	}



	protected void getV2FieldList()
	{
		debugOut("in getV2FieldList().");
		try
		{

			InsightBackendConnector connector = getBackendConnector();
			Vector allFields = new Vector(0);
			// Only a TrinityConnector supplies fields. Any other backend gets an empty vector, so
			// the reply is never null.
			if (connector instanceof TrinityConnector)
			{
				allFields = InsightUtilities.toVector( ((TrinityConnector)connector).getFieldList(null, true) );
			}

			oos.writeObject(allFields);
			oos.flush();
		}
		catch (Exception e) {
			debugOut("Exception in getV2FieldList():\n" + InsightUtilities.getStackTrace(e));
		}
	}






}
