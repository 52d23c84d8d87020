/*
 * Serves one client connection's commands against a backend store. Each handler takes its
 * arguments from the current `request` (the legacy handlers read them straight from `ois`
 * instead). It then calls the backend connector or the parent server and writes any reply to `oos`
 * before flushing. The fields `serverParent`, `clientIP`, `ois`, `oos` and `request` are shared by
 * every handler, so `request` and the streams must be set before a handler runs. Handlers catch
 * their own exceptions and only log them, so on failure most of them write no reply at all. The
 * slow group and image handlers can start a `ConnectionKeeper` on `oos`, which sends a success or
 * failure status before the result object.
 */
package com.talrabex.insight.server;
import com.talrabex.insight.server.backend.InsightBackendConnector;
import com.talrabex.insight.server.backend.TrinityConnector;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

public class InsightSmartServicer implements Runnable, InsightServicerCommands
{
	/**
	 * Server that owns this servicer; it handles session bookkeeping and field mappings and
	 * supplies the primary object table name.
	 */
	protected InsightSmartServer serverParent;
	/**
	 * Client address passed to session calls in place of any address sent in the request,
	 * alongside the client-reported `CLIENT_LOCAL_IP`.
	 */
	protected String clientIP;

	protected ObjectInputStream ois;
	protected ObjectOutputStream oos;

	/**
	 * Parsed current request; every handler except the two legacy ones reads its parameters from
	 * here.
	 */
	protected InsightRequest request;

	/**
	 * Ends a session from request parameters, adding the user name and collection identifiers that
	 * the legacy form lacks; nothing is written back to the client.
	 */
	protected void endSession()
	{
		debugOut("In endSession().");

		try
		{
			String groupName = request.getStringParam("SESSION_GROUP_NAME");
			String groupCodeKey = request.getStringParam("SESSION_GROUP_CODE_KEY");
			String clientLocalIP = request.getStringParam("CLIENT_LOCAL_IP");
			String username = request.getStringParam("USER_NAME");

			// A missing collection key is allowed: the three IDs then stay empty strings rather
			// than null when passed to the server.
			CollectionKey key = request.getCollectionKeyParam();

			// By default, set various args to empty string
			String collectionID = "";
			String instID = "";
			String vcID = "";

			// Use the collectionKey offered by the request, if any
			if (key != null)
			{
				collectionID = key.getCollectionID();
				instID = key.getInstitutionID();
				vcID = key.getVCID();
			}

			serverParent.endSession(groupName, groupCodeKey, clientIP, clientLocalIP, username, collectionID, instID, vcID);
		}

		catch (Exception e)
		{
			debugOut("Exception in endSession():\n" + InsightUtilities.getStackTrace(e));
		}
	}

	/**
	 * Legacy end-session: the client must send exactly three String objects in this order: group
	 * name, group code key, local IP. Anything that is not a String raises ClassCastException,
	 * which is only logged.
	 */
	protected void legacyEndSession()
	{
		debugOut("In legacyEndSession().");

		try
		{
			String groupName = (String) ois.readObject();
			String groupCodeKey = (String) ois.readObject();
			String clientLocalIP = (String) ois.readObject();

			// Uses the four-argument server call, so no user name or collection identifiers are
			// recorded.
			serverParent.endSession(groupName, groupCodeKey, clientIP, clientLocalIP);
		}

		catch (Exception e)
		{
			debugOut("Exception in legacyEndSession():\n" + InsightUtilities.getStackTrace(e));
		}
	}

	// keep the session alive
	protected void keepAlive()
	{
		debugOut("In keepAlive().");

		try
		{
			String groupName = request.getStringParam("SESSION_GROUP_NAME");
			String groupCodeKey = request.getStringParam("SESSION_GROUP_CODE_KEY");
			String clientLocalIP = request.getStringParam("CLIENT_LOCAL_IP");

			serverParent.keepSessionAlive(groupName, groupCodeKey, clientIP, clientLocalIP);
		}

		catch (Exception exc)
		{
			debugOut("Exception in keepAlive():\n" + InsightUtilities.getStackTrace(exc));
		}

		debugOut("Done with keepAlive().");
	}

	/**
	 * Stream-based counterpart of keepAlive, reading the same three strings in the same order as
	 * legacyEndSession.
	 */
	protected void legacyKeepAlive()
	{
		debugOut("In legacyKeepAlive().");

		try
		{
			String groupName = (String) ois.readObject();
			String groupCodeKey = (String) ois.readObject();
			String clientLocalIP = (String) ois.readObject();

			serverParent.keepSessionAlive(groupName, groupCodeKey, clientIP, clientLocalIP);
		}

		catch (Exception exc)
		{
			debugOut("Exception in legacyKeepAlive():\n" + InsightUtilities.getStackTrace(exc));
		}

		debugOut("Done with legacyKeepAlive().");
	}

	/**
	 * Returns the plural suffix for a count: 1 gives "", while 0, 2 or a negative number give "s".
	 */
	public String pluralize(int i) { return (i == 1) ? "" : "s"; }

	protected void getMatchingIDs()
	{
		debugOut("in getMatchingIDs().");
	}

	/**
	 * Looks up one object by its `long` `OBJECT_ID` and sends the backend's Object[] as a single
	 * serialized object; on failure nothing is sent.
	 */
	protected void getObjectData()
	{
		debugOut("in getObjectData().");

		try
		{
			long objectID = request.getLongParam("OBJECT_ID");

			InsightBackendConnector ig = getBackendConnector();
			Object[] data = ig.getObjectData(objectID);

			oos.writeObject(data);
			oos.flush();

		}

		catch (Exception e)
		{
			debugOut("Exception in getObjectData():\n" + InsightUtilities.getStackTrace(e));
		}
	}
	
	/**
	 * Replies with a primitive long via writeLong, so the client must read it with readLong rather
	 * than readObject. The connector must be a TrinityConnector; otherwise the cast fails and no
	 * count is written.
	 */
	private void getEntityCount()
	{
		debugOut("in getEntityCount()");
        try
        {        	           
            Integer uniqueCollectionID = getRequestUniqueCollectionID();
            int entityTypeID = request.getIntegerParam("ENTITY_TYPE_ID");
            TrinityConnector connector = (TrinityConnector)getBackendConnector();
            oos.writeLong(connector.getEntityCount(uniqueCollectionID,entityTypeID));
            oos.flush();
        }
        catch(Exception exc) {
            debugOut("Exception in getEntityCount():\n" + 
                InsightUtilities.convertStackTraceToString(exc));
        }
	}

	/**
	 * Updates an object from the `FIELDS` and `VALUES` vectors, converted to typed arrays; an
	 * element of the wrong type fails the conversion and the outer catch then sends no reply.
	 */
	protected void editObject()
	{
		debugOut("in editObject().");

		try
		{
			long objectID = request.getLongParam("OBJECT_ID");
			Field[] fields = (Field[]) ((Vector) request.getObjectParam("FIELDS")).toArray(new Field[0]);
			String[] data = (String[]) ((Vector) request.getObjectParam("VALUES")).toArray(new String[0]);

			InsightBackendConnector ig = getBackendConnector();
			boolean result = false;

			// A backend failure is swallowed here so the client still receives a boolean, false in
			// that case, instead of a missing reply.
			try
			{
				result = ig.editObject(objectID, fields, data);
			}

			catch (Exception e) { }

			debugOut("writing success.");

			oos.writeBoolean(result);
			oos.flush();

		}

		catch (Exception e)
		{
			debugOut("exception in editObject().\n" + e);
		}
	}

	/**
	 * Adds an object to the named collection and virtual collection, replying with a boolean in
	 * the same way as editObject.
	 */
	protected void addObject()
	{
		debugOut("in addObject().");

		try
		{
			String collectionName = request.getStringParam("COLLECTION_NAME");
			String vcID = request.getStringParam("VCID");
			Field[] fields = (Field[]) ((Vector) request.getObjectParam("FIELDS")).toArray(new Field[0]);
			String[] data = (String[]) ((Vector) request.getObjectParam("VALUES")).toArray(new String[0]);

			InsightBackendConnector ig = getBackendConnector();
			boolean result = false;

			// As in editObject, a backend exception leaves `result` false but the reply is still
			// written.
			try
			{
				result = ig.addObject(fields, data, collectionName, vcID);
			}

			catch (Exception e) { }

			oos.writeBoolean(result);
			oos.flush();

		}

		catch (Exception e)
		{
			debugOut("exception in addObject().");
		}
	}

	/**
	 * Adds a vocabulary value; no reply is written.
	 */
	protected void addVocabulary()
	{
		debugOut("in addVocabulary().");

		try
		{
			String tableName = request.getStringParam("TABLE_NAME");
			String fieldName = request.getStringParam("FIELD_NAME");
			String value = request.getStringParam("VALUE");

			// The `TABLE_NAME` parameter is replaced here, so the value always goes to the
			// server's primary object table.
			tableName = serverParent.getPrimaryObjectTable();

			debugOut("adding (vocab) " + value + " to " + tableName + "." + fieldName);

			InsightBackendConnector ig = getBackendConnector();

			ig.addVocabulary(tableName, fieldName, value);
		}

		catch (Exception e)
		{
			debugOut("exception in addVocabulary().");
		}
	}

	/**
	 * Removes a vocabulary value from a field of the primary object table, ignoring `TABLE_NAME`
	 * as addVocabulary does; no reply is written.
	 */
	protected void removeVocabulary()
	{
		debugOut("in removeVocabulary().");

		try
		{
			String tableName = request.getStringParam("TABLE_NAME");
			String fieldName = request.getStringParam("FIELD_NAME");
			String value = request.getStringParam("VALUE");

			tableName = serverParent.getPrimaryObjectTable();

			debugOut("removing (vocab) " + value + " from " + tableName + "." + fieldName);
			InsightBackendConnector ig = getBackendConnector();
			ig.removeVocabulary(tableName, fieldName, value);
		}

		catch (Exception e)
		{
			debugOut("exception in removeVocabulary().");
		}
	}

	/**
	 * Sends the vocabulary Vector for a field of the primary object table; on any exception the
	 * client gets nothing.
	 */
	protected void getVocabulary()
	{
		debugOut("in getVocabulary().");

		try
		{
			String tableName = request.getStringParam("TABLE_NAME");
			String fieldName = request.getStringParam("FIELD_NAME");

			tableName = serverParent.getPrimaryObjectTable();

			InsightBackendConnector ig = getBackendConnector();
			Vector results = ig.getVocabulary(tableName, fieldName);

			oos.writeObject(results);
			oos.flush();
		}

		catch (Exception e)
		{
			debugOut("exception in getVocabulary().");
		}
	}

	/**
	 * Builds ImageInGroup entries for explicitly chosen objects and media. `OBJECT_IDS` and
	 * `MEDIA_IDS` are parallel Vectors of Long, read by the same index.
	 */
	protected void getSelectedImagesInGroup()
	{

		debugOut("In getSelectedImagesInGroup().");

		ConnectionKeeper ck = null;

		try
		{
			CollectionKey key = request.getCollectionKeyParam();
			int profileID = request.getIntegerParam("PROFILE_ID");
			int userCollection = request.getIntegerParam("USER_COLLECTION");
			String instID = request.getStringParam("INSTITUTION_ID", "UNAVAILABLE");
			String vcID = request.getStringParam("VCID", "UNAVAILABLE");
			Vector objectIDs = (Vector) request.getObjectParam("OBJECT_IDS");
			Vector imageIDs = (Vector) request.getObjectParam("MEDIA_IDS");
			boolean excludeSps = request.getBooleanParam("EXCLUDE_SPS");

			// Excluding these makes the backend queries and URL parameters use -1 for both the
			// profile and the user collection.
			if (excludeSps)
			{
				profileID = -1;
				userCollection = -1;
			}

			InsightBackendConnector ig = getBackendConnector();

			Vector results = new Vector();

			// A keep-alive sender is used only for client versions accepted by this comparison;
			// for older clients `ck` stays null and no status precedes the results.
			if (InsightVersion.compareVersions(request.getVersion(), new InsightVersion(3, 50, 0), 7))
			{
				ck = new ConnectionKeeper(oos);
				ck.start();
			}

			boolean disableExportForVC = false;

			// A missing `VCID` defaults to "UNAVAILABLE", which does not equal "NA". Such a
			// request therefore counts as a virtual collection and gets an empty result when the
			// server flag is set.
			if (InsightVersion.compareVersions(request.getVersion(), new InsightVersion(5, 50, 7), 8))
			{
				if (!vcID.equalsIgnoreCase("NA"))
				{
					if (InsightSmartServer.DISABLE_EXPORT_FOR_VC)
					{
						debugOut("getSelectedImagesInGroup not supported for Virtual Collections.");
						disableExportForVC = true;
					}
				}
			}

			// Images are matched only if both ID vectors are non-empty. The loop runs to
			// `imageIDs.size()`, so `objectIDs` must have at least as many entries.
			if (InsightUtilities.isNonEmpty(objectIDs) && InsightUtilities.isNonEmpty(imageIDs) && !disableExportForVC)
			{
				boolean includeJP2 = (InsightVersion.compareVersions(request.getVersion(), new InsightVersion(5, 0, 0), 7));

				// Returns one Vector of ImageFile per image, fetched in a single batch call for
				// every requested ID.
				Vector imageFileList = ig.getImageFiles(imageIDs, profileID, userCollection, includeJP2);

				for (int i = 0; i < imageIDs.size(); i++)
				{
					long objectID = ((Long) objectIDs.elementAt(i)).longValue();
					long imageID = ((Long) imageIDs.elementAt(i)).longValue();

					Vector imageFiles = null;
					
					// find the file list belonging to this image
					for (int j = 0; j < imageFileList.size(); j++)
					{
						imageFiles = (Vector)imageFileList.get(j);
						
						if (InsightUtilities.isNonEmpty(imageFiles))
						{
							if (((ImageFile)imageFiles.get(0)).getImageID() == imageID)
								break;
						}

						imageFiles = null;
					}

					if (imageFiles != null)
					{
						for (int k = 0; imageFiles != null && k < imageFiles.size(); k++)
						{
							ImageFile imageFile = (ImageFile)imageFiles.get(k);

							// For images (media type 1), append the extended query parameters to the URL
							if (imageFile.getMediaType() == 1)
							{
								imageFile.setUrl(InsightSmartServer.addExtendedURLParams(request,
																									imageFile.getResolution(),
																									imageFile.getUrl(),
																									profileID,
																									userCollection,
																									instID,
																									vcID));
							}
						}

						// The key, flag and file list are attached per entry; images with no
						// matching file list produce no entry, so results can be shorter than the
						// input.
						results.addElement(new ImageInGroup(objectID, imageID, false, key, imageFiles));
					}
				}
			}

			// The keeper's status must reach the client before the results vector, which the
			// client reads next.
			if (ck != null)
				ck.sendSuccess();

			oos.writeObject(results);
			oos.flush();
		}

		catch (Exception e)
		{
			// On failure only the keeper status is sent, and for clients without a keeper nothing
			// at all is written.
			if (ck != null)
				ck.sendFailure();
			debugOut("Exception in getSelectedImagesInGroup():\n" + InsightUtilities.getStackTrace(e));
		}
	}

	/**
	 * Streams a group's images as a count followed by that many ImageInGroup objects, so the
	 * client must read an int and then exactly that many objects.
	 */
	protected void getImagesInGroup()
	{
		debugOut("In getImagesInGroup().");

		try
		{
			CollectionKey key = request.getCollectionKeyParam();
			int groupID = request.getIntegerParam("GROUP_ID");
			int profileID = request.getIntegerParam("PROFILE_ID");
			int userCollection = request.getIntegerParam("USER_COLLECTION");
			boolean excludeSps = request.getBooleanParam("EXCLUDE_SPS");
			Vector sortFields = (Vector)request.getObjectParam("SORT_FIELDS");

			// A null `SORT_FIELDS` is passed through as null. Otherwise the vector is rebuilt with
			// only the mappings this collection resolves to a final field; for example, 3
			// requested fields with one unknown yield 2.
			if (sortFields != null) {
				FieldMapping[] sortFieldsArray = 
					(FieldMapping[])sortFields.toArray(new FieldMapping[0]);

				sortFields = new Vector();
				
				Integer uniqueCollectionID = getRequestUniqueCollectionID();

				// keep only the sort fields that map to a final field in this collection
				for (int i = 0; i < sortFieldsArray.length; i++) {
					FieldMapping fm = 
						serverParent.getFSM(uniqueCollectionID).
						getFieldMapping(sortFieldsArray[i]);

					if (fm != null && fm.getFinalField() != null) {
						sortFields.add(fm);
					}
				}
			}

			if (excludeSps)
			{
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

			// If writing fails partway, the client has already received the count but fewer
			// objects, and the exception is only logged.
			for (int i = 0; i < results.size(); i++)
			{
				iig = (ImageInGroup) results.elementAt(i);
				oos.writeObject(iig);
			}

			oos.flush();

		}

		catch (Exception e)
		{
			debugOut("Exception in getImagesInGroup():\n" + InsightUtilities.getStackTrace(e));
		}
	}

	/**
	 * Sends every file or resolution of one medium; a null list from the backend is written as a
	 * null object.
	 */
	protected void getImageFiles()
	{
		debugOut("In getImageFiles().");

		try
		{
			long imageID = request.getLongParam("MEDIA_ID");
			int profileID = request.getIntegerParam("PROFILE_ID");
			int userCollection = request.getIntegerParam("USER_COLLECTION");
			String instID = request.getStringParam("INSTITUTION_ID", "UNAVAILABLE");
			String vcID = request.getStringParam("VCID", "UNAVAILABLE");
			boolean excludeSps = request.getBooleanParam("EXCLUDE_SPS");

			if (excludeSps)
			{
				profileID = -1;
				userCollection = -1;
			}

			debugOut("image: " + imageID + "; profile: " + profileID + "; userCollection: " + userCollection);

			// JP2 files are included only for client versions accepted by this comparison against
			// 5.0.0.
			boolean includeJP2 = (InsightVersion.compareVersions(request.getVersion(), new InsightVersion(5, 0, 0), 7));

			InsightBackendConnector ig = getBackendConnector();
			Vector imageFiles = ig.getImageFiles(imageID, profileID, userCollection, includeJP2);
			
			for (int i = 0; imageFiles != null && i < imageFiles.size(); i++)
			{
				ImageFile imageFile = (ImageFile)imageFiles.get(i);

				// media type 1 is image
				if (imageFile.mediaType == ImageFile.MEDIA_TYPE_IMAGE)
				{
					imageFile.URL = InsightSmartServer.addExtendedURLParams(request,
																								imageFile.resolution,
																								imageFile.URL,
																								profileID,
																								userCollection,
																								instID,
																								vcID);
				}
			}

			// A null file list is reported as 0 resolutions.
			debugOut("Image " + imageID + " has " + (imageFiles == null ? 0 : imageFiles.size()) + " resolutions.");

			oos.writeObject(imageFiles);

			oos.flush();

		}

		catch (Exception e)
		{
			debugOut("exception in getImageFiles().");
		}
	}

	// sends the imageFile of a given resolution for the given imageID
	protected void getImageFile()
	{
		debugOut("In getImageFile().");

		try
		{
			long imageID = request.getLongParam("MEDIA_ID");
			int resolution = request.getIntegerParam("RESOLUTION");
			int profileID = request.getIntegerParam("PROFILE_ID");
			int userCollection = request.getIntegerParam("USER_COLLECTION");
			String instID = request.getStringParam("INSTITUTION_ID", "UNAVAILABLE");
			String vcID = request.getStringParam("VCID", "UNAVAILABLE");
			boolean excludeSps = request.getBooleanParam("EXCLUDE_SPS");

			if (excludeSps)
			{
				profileID = -1;
				userCollection = -1;
			}

			debugOut("image: " + imageID + "; profile: " + profileID + "; userCollection: " + userCollection);

			InsightBackendConnector ig = getBackendConnector();
			// The requested resolution, not the file's own, is later passed when extending the
			// URL; a null result is written as null.
			ImageFile imageFile = ig.getImageFile(imageID, resolution, profileID, userCollection);

			if (imageFile != null && imageFile.mediaType == 1)
			{
				imageFile.URL = InsightSmartServer.addExtendedURLParams(request, resolution, imageFile.URL, profileID, userCollection, instID, vcID);
			}

			oos.writeObject(imageFile);
			oos.flush();
		}

		catch (Exception e)
		{
			debugOut("Exception in getImageFile():\n" + InsightUtilities.getStackTrace(e));
		}
	}

	protected void getImageGroupFile()
	{
	}

	/**
	 * Opens a server-side group and sends its GroupInformation. The keeper starts before any
	 * parameter is read, so every failure, including bad parameters, reaches the client as a
	 * failure status.
	 */
	protected void openImageGroupFile()
	{

		debugOut("in openImageGroupFile().");

		ConnectionKeeper ck = new ConnectionKeeper(oos);

		try
		{

			ck.start();

			String vcID = request.getStringParam("VCID");
			Integer uniqueCollectionID = getRequestUniqueCollectionID(true);
			Vector imagesInGroup = (Vector) request.getObjectParam("IMAGES");
			Vector mviSeriesIDs = (Vector) request.getObjectParam("MVI_IDS");
			int profileID = request.getIntegerParam("PROFILE_ID");
			int userCollection = request.getIntegerParam("USER_COLLECTION");
			boolean excludeSps = request.getBooleanParam("EXCLUDE_SPS");

			if (excludeSps)
			{
				profileID = -1;
				userCollection = -1;
			}

			InsightBackendConnector ig = getBackendConnector();
			// The unique collection ID is looked up with the flag set to true before the group is
			// opened.
			GroupInformation groupInfo = ig.openGroup(uniqueCollectionID, imagesInGroup, vcID);

			if (mviSeriesIDs != null)
			{
				// The lock on the server's MVI file manager is held across every setMviSeries
				// call, so code synchronizing on that same object cannot interleave with the whole
				// batch.
				synchronized (serverParent.getMviFileManager())
				{
					for (int i = 0; i < mviSeriesIDs.size(); i++)
					{
						long imageID = ((Long) mviSeriesIDs.elementAt(i)).longValue();
						ig.setMviSeries(groupInfo.getGroupID(), imageID, true);
					}

				}

			}
			// media types: 2 audio, 3 video, 4 QTVR, 5 miscellaneous
			groupInfo.setContainsAudio(ig.groupContainsMediaType(ImageFile.MEDIA_TYPE_AUDIO, groupInfo.getGroupID(), profileID, userCollection));
			groupInfo.setContainsVideo(ig.groupContainsMediaType(ImageFile.MEDIA_TYPE_VIDEO, groupInfo.getGroupID(), profileID, userCollection));
			groupInfo.setContainsQtvr(ig.groupContainsMediaType(ImageFile.MEDIA_TYPE_QTVR, groupInfo.getGroupID(), profileID, userCollection));
			groupInfo.setContainsMisc(ig.groupContainsMediaType(ImageFile.MEDIA_TYPE_MISC, groupInfo.getGroupID(), profileID, userCollection));
			groupInfo.setContainsMultiviews(ig.groupHasMultiviewImages(groupInfo.getGroupID(), profileID, userCollection));
			groupInfo.setContainsMultipages(ig.groupHasMultipageDocuments(groupInfo.getGroupID(), profileID, userCollection));
			groupInfo.setAbsoluteOrdering(ig.groupIsAbsoluteOrdered(groupInfo.getGroupID(), profileID, userCollection));

			// The status is sent before the GroupInformation object, matching the order the keeper
			// protocol uses in getSelectedImagesInGroup.
			ck.sendSuccess();

			oos.writeObject(groupInfo);
			oos.flush();

		}

		catch (Exception e)
		{
			ck.sendFailure();
			debugOut("Exception in openImageGroupFile(): " + e);
		}
	}

	/**
	 * Registers a group built on the client and replies with the int returned by the backend; on
	 * exception no int is written.
	 */
	protected void openClientSideGroup()
	{

		debugOut("in openClientSideGroup().");

		try
		{

			String groupName = request.getStringParam("GROUP_NAME");
			String vcID = request.getStringParam("VCID");
			Integer uniqueCollectionID = getRequestUniqueCollectionID(true);
			Vector imagesInGroup = (Vector) request.getObjectParam("IMAGES_IN_GROUP");

			InsightBackendConnector ig = getBackendConnector();
			int result = ig.openClientSideGroup(uniqueCollectionID, groupName, vcID, imagesInGroup);

			oos.writeInt(result);
			oos.flush();

		}

		catch (Exception e)
		{
			debugOut("exception in openClientSideGroup().");
		}
	}

	/**
	 * Sends the backend's new image order and ordering mode for a group and replies with its
	 * boolean result; any exception leaves the client without a reply.
	 */
	protected void reorderGroupImages()
	{

		debugOut("in reorderGroupImages().");

		try
		{

			int groupID = request.getIntegerParam("GROUP_ID");
			boolean isAbsoluteOrdering = request.getBooleanParam("ABSOLUTE_ORDERING");
			Vector imagesInGroup = (Vector) request.getObjectParam("IMAGES_IN_GROUP");

			InsightBackendConnector ig = getBackendConnector();
			
			boolean result = ig.reorderImagesInGroup(groupID, isAbsoluteOrdering, imagesInGroup);
			
			oos.writeBoolean(result);
			oos.flush();

		}

		catch (Exception e)
		{
			debugOut("exception in reorderGroupImages().");
		}

	}
}
