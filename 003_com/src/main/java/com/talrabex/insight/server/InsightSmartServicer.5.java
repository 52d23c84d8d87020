/*
 * Serves one client request for image groups: adding and removing images, creating, opening,
 * saving, copying, deleting and closing groups, and looking up object dimensions and full field
 * data. Each method reads its inputs from the shared request field and calls the backend connector
 * returned by getBackendConnector(); methods that reply write to the shared oos stream and flush
 * it, so both fields must be set before any method runs. Presentations (image series) and
 * multiview image series are kept per group ID in the parent server's two file managers, and a
 * method holds a manager's lock while it deletes, copies or saves through it. A backend result of
 * -1 is treated as success. Exceptions are caught inside each method and only logged, so a failed
 * request may send no reply at all.
 */
package com.talrabex.insight.server;

import com.talrabex.insight.server.backend.InsightBackendConnector;
import com.talrabex.insight.server.mvi.MultiviewImageSeries;
import com.talrabex.insight.server.mvi.MultiviewImageSlide;
import com.talrabex.insight.server.presentation.ImageSeries;
import com.talrabex.insight.server.presentation.ImageSeriesSlide;
import com.talrabex.insight.server.usergroup.UserGroupConnection;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class InsightSmartServicer implements Runnable, InsightServicerCommands
{
	/**
	 * Parent server that supplies the presentation and multiview file managers, the per-collection
	 * field managers, thumbnail-cache refreshes and user-group connection lookups.
	 */
	protected InsightSmartServer serverParent = null;
	protected String clientIP = null;
	protected String hostIP = null;
	/**
	 * Reply stream to the client; the order of writes in each method is the order the client has
	 * to read them in.
	 */
	protected ObjectOutputStream oos = null;
	/**
	 * Source of every parameter read by the methods below, looked up by string key.
	 */
	protected InsightRequest request = null;

	/**
	 * Replies with one boolean, the backend's result for adding the image to the group; on an
	 * exception nothing is written.
	 */
	protected void addImage()
	{
		this.debugOut("in addImage().");

		try
		{
			int groupID = request.getIntegerParam("GROUP_ID");
			long imageID = request.getLongParam("MEDIA_ID");
			boolean hasMultiview = request.getBooleanParam("HAS_MVI");
			boolean hasMultipage = request.getBooleanParam("HAS_MULTI_PAGE");
			int absoluteOrder = request.getIntegerParam("ABSOLUTE_ORDER");
			this.debugOut("adding image " + imageID + " to group " + groupID + ".");

			InsightBackendConnector ig = getBackendConnector();
			boolean success = ig.addImage(groupID, imageID, hasMultiview, hasMultipage, absoluteOrder);
			oos.writeBoolean(success);
			oos.flush();
		}
		catch(Exception e)
		{
			this.debugOut("exception in addImage().");
		}
	}

	protected void addImages()
	{
		this.debugOut("in addImages().");

		try
		{
			long startTime = System.currentTimeMillis();
			// A missing IMAGES parameter still produces a reply: an empty Vector is created and
			// written.
			Vector imagesToAdd = (Vector)request.getObjectParam("IMAGES");
			Vector addedImages = new Vector(imagesToAdd != null ? imagesToAdd.size() : 0);
			if (imagesToAdd != null)
			{
				InsightBackendConnector ig = getBackendConnector();
				long actualAddImageTime = System.currentTimeMillis();
				long accumAddImageTime = 0;
				ImageToProcess itp = null;
				// After the batch call, the loop reads each ImageToProcess's success flag and
				// keeps only the elements where it is set.
				ig.addBatchImages(imagesToAdd);
				for (int i = 0; i < imagesToAdd.size(); ++i)
				{
					itp = (ImageToProcess)imagesToAdd.elementAt(i);
					if (itp.success)
					{
						addedImages.addElement(itp);
					}
				}
				long actualAddImageEndTime = System.currentTimeMillis();

				this.debugOut("Total time to add images: " + (actualAddImageEndTime - actualAddImageTime));
			}
			// if more than one was added, only return the first one
			if (addedImages != null && addedImages.size() > 1)
			{
				// The reply never holds more than one entry: if three images were added, the
				// client gets a one-element Vector holding the first of them.
				Object obj = addedImages.firstElement();
				addedImages.removeAllElements();
				addedImages.addElement(obj);
			}
			oos.writeObject(addedImages);
			oos.flush();
		}
		catch (Exception e)
		{
			this.debugOut("exception in addImages().");
		}
	}

	/**
	 * Sends no reply; a failure is only logged.
	 */
	protected void removeImage()
	{
		this.debugOut("in removeImage().");

		try
		{
			int groupID = request.getIntegerParam("GROUP_ID");
			long imageID = request.getLongParam("MEDIA_ID");
			this.debugOut("removing image " + imageID + " from group " + groupID + ".");

			InsightBackendConnector ig = getBackendConnector();
			ig.removeImage(groupID, imageID);
		}
		catch(Exception e)
		{
			this.debugOut("Exception in removeImage(): " + e);
		}
	}

	protected void removeImages()
	{
		this.debugOut("in removeImages().");

		try
		{
			int groupID = request.getIntegerParam("GROUP_ID");
			// Elements must be Long values; a null MEDIA_IDS throws at size() and is logged, and a
			// failure partway through leaves the earlier images removed.
			Vector imageIDs = (Vector)request.getObjectParam("MEDIA_IDS");
			this.debugOut("Images to remove: " + imageIDs.size());

			InsightBackendConnector ig = getBackendConnector();
			for(int i = 0; i < imageIDs.size(); i++)
			{
				long imageID = ((Long)imageIDs.elementAt(i)).longValue();
				this.debugOut("removing image " + imageID + " from group " + groupID + ".");
				ig.removeImage(groupID, imageID);
			}
		}
		catch(Exception e)
		{
			this.debugOut("Exception in removeImages(): " + e);
		}
	}

	protected void newGroup()
	{
		this.debugOut("in newGroup().");

		try
		{
			String vcID = request.getStringParam("VCID");
			Integer uniqueCollectionID = getRequestUniqueCollectionID(true);

			InsightBackendConnector ig = getBackendConnector();
			ig.newGroup(uniqueCollectionID, vcID);
			// The new group's ID is read back from the connector after newGroup() and sent to the
			// client as a single int.
			int groupID = ig.getGroupID();

			oos.writeInt(groupID);
			oos.flush();
		}
		catch(Exception e)
		{
			this.debugOut("exception in newGroup(): " + e);
		}
	}

	protected void openGroup()
	{
		this.debugOut("in openGroup().");
		// Created outside the try block so that the catch block can still signal failure through
		// it.
		ConnectionKeeper ck = new ConnectionKeeper(oos);

		try
		{
			ck.start();
			CollectionKey key = request.getCollectionKeyParam();
			String openGroupName = request.getStringParam("GROUP_NAME");
			int profileID = request.getIntegerParam("PROFILE_ID");
			int userCollection = request.getIntegerParam("USER_COLLECTION");
			int thumbnailSize = request.getIntegerParam("THUMBNAIL_SIZE");
			Integer uniqueCollectionID = getRequestUniqueCollectionID();
			boolean excludeSps = request.getBooleanParam("EXCLUDE_SPS");
			// Excluding these replaces profile and user collection with -1 before they reach every
			// backend query below.
			if (excludeSps)
			{
				profileID = -1;
				userCollection = -1;
			}

			InsightBackendConnector ig = getBackendConnector();
			GroupInformation groupInfo = ig.openGroupWithInfo(uniqueCollectionID, openGroupName, key.getVCID(),
					false);
			// Default reply holding only the group name; it is replaced only when a permanent
			// group exists, otherwise the client gets this name-only file with no series.
			ImageGroupFile igf = new ImageGroupFile(openGroupName);
			// set the group ID to be the group ID corr. to the client-session this is on
			int groupID = ig.getGroupID();
			// Permanent group ID looked up by collection, name and VCID; a negative value means no
			// saved group exists.
			int permGroupID = ig.getGroupID(uniqueCollectionID, openGroupName, key.getVCID());
			if (permGroupID >= 0)
			{
				igf = ig.getImageGroupFile(groupID, profileID, userCollection, key, thumbnailSize, false);

				igf.imagesInGroup = null; // no need to serialize this

				// handle ImageSeries
				synchronized(serverParent.getPresFileManager())
				{
					// attempt to deleteFrom any existing ImageSeries
					serverParent.getPresFileManager().deleteAllPresentations(groupID);
					// Series are stored under the permanent ID but are relabelled with the session
					// group ID before they are handed to the client.
					Vector imageSerieses = serverParent.getPresFileManager().getPresentations(permGroupID);
					ImageSeries is = null;
					if (imageSerieses != null)
					{
						for (int i = 0; i < imageSerieses.size(); ++i)
						{
							is = (ImageSeries)imageSerieses.elementAt(i);
							is.setGroupID(groupID);
						}
					}

					igf.setImageSerieses(imageSerieses);
				}
				synchronized(serverParent.getMviFileManager())
				{
					// attempt to deleteFrom any existing MviSerieses
					serverParent.getMviFileManager().deleteAllMultiviewImages(groupID);

					Vector mviSerieses = serverParent.getMviFileManager().getMviSerieses(permGroupID);
					MultiviewImageSeries mvis = null;
					if (mviSerieses != null)
					{
						for (int i = 0; i < mviSerieses.size(); ++i)
						{
							mvis = (MultiviewImageSeries)mviSerieses.elementAt(i);
							mvis.setGroupID(groupID);
							// Each multiview series is also marked in the backend as belonging to
							// the session group.
							ig.setMviSeries(groupID, mvis.getImageID(), true);
						}
					}

					igf.setMviSerieses(mviSerieses);
				}

				// media types: 2 = audio, 3 = video, 4 = QTVR
				groupInfo.setContainsAudio(
						ig.groupContainsMediaType(2, groupID, profileID, userCollection));
				groupInfo.setContainsVideo(
						ig.groupContainsMediaType(3, groupID, profileID, userCollection));
				groupInfo.setContainsQtvr(
						ig.groupContainsMediaType(4, groupID, profileID, userCollection));
				groupInfo.setContainsMultiviews(
						ig.groupHasMultiviewImages(groupID, profileID, userCollection));
				groupInfo.setContainsMultipages(
						ig.groupHasMultipageDocuments(groupID, profileID, userCollection));
				groupInfo.setAbsoluteOrdering(
						ig.groupIsAbsoluteOrdered(groupID, profileID, userCollection));
			}

			// fill in the local collection key for slides that have no institution
			Vector mviSerieses = igf.getMviSerieses();
			if (mviSerieses != null)
			{
				for (int i = 0; i < mviSerieses.size(); ++i)
				{
					MultiviewImageSeries series = (MultiviewImageSeries)mviSerieses.elementAt(i);
					if (series.getSlides() != null)
					{
						for (int j = 0; j < series.getSlides().size(); ++j)
						{
							MultiviewImageSlide slide = (MultiviewImageSlide)series.getSlides().elementAt(j);
							if (slide.getInstitutionID() == null)
							{
								// Example: a slide with a null institution ID gets the
								// institution, collection and VCID from the request's collection
								// key; slides that already have an institution are left unchanged.
								slide.setInstitutionID(key.getInstitutionID());
								slide.setCollectionID(key.getCollectionID());
								slide.setVCID(key.getVCID());
							}
						}
					}
				}
			}
			// fill in the local collection key for slides that have no institution
			Vector imageSerieses = igf.getImageSerieses();
			if (imageSerieses != null)
			{
				for (int i = 0; i < imageSerieses.size(); ++i)
				{
					ImageSeries series = (ImageSeries)imageSerieses.elementAt(i);
					if (series.getSlides() != null)
					{
						for (int j = 0; j < series.getSlides().size(); ++j)
						{
							ImageSeriesSlide slide = (ImageSeriesSlide)series.getSlides().elementAt(j);
							if (slide.getInstitutionID() == null)
							{
								slide.setInstitutionID(key.getInstitutionID());
								slide.setCollectionID(key.getCollectionID());
								slide.setVCID(key.getVCID());
							}
						}
					}
				}
			}
			this.debugOut("Sending " + groupInfo);

			// Reply order: keeper success signal, the image group file, groupInfo only when its
			// group ID is -1 and null otherwise, then the session group ID as an int.
			ck.sendSuccess();
			oos.writeObject(igf);
			if (groupInfo.getGroupID() == -1)
			{
				oos.writeObject(groupInfo);
			}
			else
			{
				oos.writeObject(null);
			}
			oos.writeInt(groupID);
			oos.flush();
		}
		catch(Exception e)
		{
			// On failure the client receives only the keeper's failure signal, none of the objects
			// above.
			ck.sendFailure();
			this.debugOut("exception in openGroup(): " + e);
		}
	}

	/**
	 * Saves the session group under the name carried in the client's ImageGroupFile, then replaces
	 * the permanent group's stored series with the client's, and replies with one boolean.
	 */
	protected void saveGroup()
	{
		this.debugOut("in saveGroup().");
		ConnectionKeeper ck = null;

		try
		{
			ImageGroupFile igf = (ImageGroupFile)request.getObjectParam("IMAGE_GROUP_FILE");
			int groupID = request.getIntegerParam("GROUP_ID");
			String vcID = request.getStringParam("VCID");
			Integer uniqueCollectionID = getRequestUniqueCollectionID();
			boolean waitForServer = request.getBooleanParam("WAIT_FOR_SERVER");
			if (waitForServer)
			{
				// keep the client connection alive while the server works
				ck = new ConnectionKeeper(oos);
				ck.start();
			}

			InsightBackendConnector ig = getBackendConnector();
			List updatedObjectIds = new ArrayList();
			// A result of -1 means the save succeeded; any other result skips all series work and
			// replies false.
			int resultCode = ig.saveAs(uniqueCollectionID, groupID, igf.getGroupName(), vcID, updatedObjectIds);
			boolean success = false;
			int permGroupID = -1;
			if (resultCode == -1)
			{
				success = true;
				// The base group ID returned by the connector is the permanent group that series
				// are stored under.
				permGroupID = ig.getBaseGroupID();
				if (updatedObjectIds.size() != 0)
				{
					// Thumbnail caches are refreshed on a separate thread, so the reply does not
					// wait for it; it runs only when the backend reported updated objects.
					Runnable r = new Runnable()
					{
						public void run()
						{
							serverParent.updateServerThumbnailCaches(uniqueCollectionID, updatedObjectIds);
						}
					};
					(new Thread(r)).start();
				}

				if (success)
				{
					synchronized(serverParent.getPresFileManager())
					{
						// deleteFrom and save all PresentationDB objects to disk
						serverParent.getPresFileManager().deleteAllPresentations(permGroupID);
						Vector imageSerieses = igf.getImageSerieses();
						ImageSeries mvis = null;
						// Each series is saved under the permanent ID and then set back to the
						// session ID for the client; the first failed save stops the loop, leaves
						// the remaining series unsaved and sets success to false, which also skips
						// the multiview step.
						for (int i = 0; imageSerieses != null && i < imageSerieses.size(); ++i)
						{
							mvis = (ImageSeries)imageSerieses.elementAt(i);
							mvis.setGroupID(permGroupID);
							success = serverParent.getPresFileManager().savePresentation(mvis);
							if (!success)
								break;
							else
								mvis.setGroupID(groupID); // keep the client happy
						}
					}
				}
				if (success)
				{
					synchronized(serverParent.getMviFileManager())
					{
						// deleteFrom and save all MVIs to disk
						serverParent.getMviFileManager().deleteAllMultiviewImages(permGroupID);
						Vector mviSerieses = igf.getMviSerieses();
						MultiviewImageSeries mvis = null;
						for (int i = 0; mviSerieses != null && i < mviSerieses.size(); ++i)
						{
							mvis = (MultiviewImageSeries)mviSerieses.elementAt(i);
							mvis.setGroupID(permGroupID);
							// Each successfully saved multiview series is marked in the backend
							// under the permanent ID before its group ID is reset to the session
							// ID.
							success = serverParent.getMviFileManager().saveMultiviewImage(mvis);
							if (!success)
								break;
							else
								if (success)
									ig.setMviSeries(mvis.getGroupID(), mvis.getImageID(), true);
							mvis.setGroupID(groupID); // keep the client happy
						}
					}
				}
			}
			// The keeper's success signal goes out before the boolean, matching the order used in
			// saveAs().
			if (ck != null)
				ck.sendSuccess();
			oos.writeBoolean(success);
			oos.flush();
		}
		catch(Exception e)
		{
			this.debugOut("Exception in saveGroup(): " + e);
			// When an exception is thrown, no boolean is written; only a running keeper sends a
			// failure signal.
			if(ck != null)
				ck.sendFailure();
		}
	}

	protected void saveAs()
	{
		this.debugOut("in saveAs().");
		ConnectionKeeper ck = null;

		try
		{
			int groupID = request.getIntegerParam("GROUP_ID");
			String newName = request.getStringParam("GROUP_NAME");
			String vcID = request.getStringParam("VCID");
			Integer uniqueCollectionID = getRequestUniqueCollectionID();
			boolean waitForServer = request.getBooleanParam("WAIT_FOR_SERVER");
			if (waitForServer)
			{
				// keep the client connection alive while the server works
				ck = new ConnectionKeeper(oos);
				ck.start();
			}

			InsightBackendConnector ig = getBackendConnector();
			List updatedObjectIds = new ArrayList();
			// A result of -1 from saveAs means the save succeeded; any other value writes false to
			// the client and copies no presentations or multiview images.
			int resultCode = ig.saveAs(uniqueCollectionID, groupID, newName, vcID, updatedObjectIds);
			if (resultCode != -1)
			{
				if (ck != null)
					ck.sendSuccess();
				oos.writeBoolean(false);
				oos.flush();
				return;
			}
			// As in saveGroup(), the thumbnail caches are refreshed on their own thread only when
			// objects were updated.
			if (updatedObjectIds.size() != 0)
			{
				Runnable r = new Runnable()
				{
					public void run()
					{
						serverParent.updateServerThumbnailCaches(uniqueCollectionID, updatedObjectIds);
					}
				};
				(new Thread(r)).start();
			}

			// The target group's stored presentations and multiview images are cleared first, then
			// copied from the session group, so the permanent group ends up holding exactly the
			// session group's series.
			int permGroupID = ig.getBaseGroupID();
			synchronized(serverParent.getPresFileManager())
			{
				serverParent.getPresFileManager().deleteAllPresentations(permGroupID);
				serverParent.getPresFileManager().copyPresentations(groupID, permGroupID);
			}
			synchronized(serverParent.getMviFileManager())
			{
				serverParent.getMviFileManager().deleteAllMultiviewImages(permGroupID);
				serverParent.getMviFileManager().copyMultiviewImages(groupID, permGroupID);
			}
			if (ck != null)
				ck.sendSuccess();
			oos.writeBoolean(true);
			oos.flush();
		}
		catch(Exception e)
		{
			this.debugOut("exception in saveAs(): " + e);
			if(ck != null)
				ck.sendFailure();
		}
	}

	/**
	 * Deletes the group in the backend and removes its stored series, then drops its cached
	 * thumbnail query; no reply is sent.
	 */
	protected void deleteGroup()
	{
		this.debugOut("in deleteGroup().");
		String groupName = null;
		String groupCodeKey = null;
		String clientLocalIP = null;
		int groupID = -1;
		String username = null;
		try
		{
			groupName = request.getStringParam("SESSION_GROUP_NAME");
			groupCodeKey = request.getStringParam("SESSION_GROUP_CODE_KEY");
			clientLocalIP = request.getStringParam("CLIENT_LOCAL_IP");
			groupID = request.getIntegerParam("GROUP_ID");
			username = request.getStringParam("USER_NAME");
			UserGroupConnection ugc = null;
			InsightBackendConnector ig = getBackendConnector();
			// The result is used only for logging; the file cleanup below runs whether or not the
			// backend deleted the group.
			int result = ig.deleteGroup(groupID);
			synchronized(serverParent.getPresFileManager())
			{
				serverParent.getPresFileManager().deleteAllPresentations(groupID);
				// Series stored under both the session ID and the connector's base group ID are
				// removed.
				serverParent.getPresFileManager().deleteAllPresentations(ig.getBaseGroupID());
			}
			synchronized(serverParent.getMviFileManager())
			{
				serverParent.getMviFileManager().deleteAllMultiviewImages(groupID);
				serverParent.getMviFileManager().deleteAllMultiviewImages(ig.getBaseGroupID());
			}
			ugc = serverParent.getUserGroupConnection(groupName, groupCodeKey, clientIP, clientLocalIP, false, hostIP, username, null, null, null);
			// The cached thumbnail query is removed only when a user-group connection is found for
			// the session values.
			if (ugc != null)
				ugc.getThumbnailQueryCache().removeThumbnailQuery(groupID);
			if (result == -1)
			{
				this.debugOut("Group " + groupID + " successfully deleted.");
			}
			else
			{
				this.debugOut("Group " + groupID + " not deleted.");
			}
		}
		catch(Exception e)
		{
			this.debugOut("exception in deleteGroup(): " + e);
		}
	}

	/**
	 * Closes the group in the backend and clears its session series; no reply is sent.
	 */
	protected void closeGroup()
	{
		this.debugOut("in closeGroup().");
		String groupName = null;
		String groupCodeKey = null;
		String clientLocalIP = null;
		int groupID = -1;
		String username = null;
		try
		{
			groupName = request.getStringParam("SESSION_GROUP_NAME");
			groupCodeKey = request.getStringParam("SESSION_GROUP_CODE_KEY");
			clientLocalIP = request.getStringParam("CLIENT_LOCAL_IP");
			groupID = request.getIntegerParam("GROUP_ID");
			username = request.getStringParam("USER_NAME");
			InsightBackendConnector ig = getBackendConnector();
			int result = ig.closeGroup(groupID);
			// Stored series are removed only when the close succeeded, but the thumbnail query
			// below is dropped either way.
			if (result == -1)
			{
				synchronized(serverParent.getPresFileManager())
				{
					serverParent.getPresFileManager().deleteAllPresentations(groupID);
				}
				synchronized(serverParent.getMviFileManager())
				{
					serverParent.getMviFileManager().deleteAllMultiviewImages(groupID);
				}
			}
			UserGroupConnection ugc = null;
			ugc = serverParent.getUserGroupConnection(groupName, groupCodeKey, clientIP, clientLocalIP, false, hostIP, username, null, null, null);
			if (ugc != null)
				ugc.getThumbnailQueryCache().removeThumbnailQuery(groupID);
		}
		catch(Exception e)
		{
			this.debugOut("exception in closeGroup(): " + e);
		}
	}

	/**
	 * Replies with the ObjectDimension the backend returns for the media ID in the request's
	 * collection.
	 */
	protected void getObjectDimension()
	{
		this.debugOut("in getObjectDimension().");
		try
		{
			// Get required parameters
			long imageID = request.getLongParam("MEDIA_ID");
			Integer uniqueCollectionID = getRequestUniqueCollectionID();
			this.debugOut("Image ID: " + imageID + ".");

			// Connect to the back end and retrieve the object's dimensions
			InsightBackendConnector ig = getBackendConnector();
			ObjectDimension objectDim = ig.getObjectDimension(uniqueCollectionID, imageID);

			// Write out the ObjectDimension object
			oos.writeObject(objectDim);
			oos.flush();
		}
		catch(Exception e)
		{
			this.debugOut("Exception in getObjectDimension(): " + e);
		}
	}

	/**
	 * Builds the field list shown for one object: a first pass filters the backend's values and
	 * attaches a Field to each one, and a second pass drops group headers that would show nothing;
	 * the resulting Vector is written to the client.
	 */
	protected void getFullInformation()
	{
		this.debugOut("in getFullInformation().");

		try
		{
			// Get required params
			Integer uniqueCollectionID = getRequestUniqueCollectionID();
			long objectID = request.getLongParam("OBJECT_ID");
			boolean usingStandardName = request.getBooleanParam("USING_STANDARD_NAME");
			String standardName = request.getStringParam("STANDARD_NAME");

			this.debugOut("Object ID: " + objectID + ", standard name: " + standardName + ", usingStandardName: " + usingStandardName);

			// Connect to the back end
			InsightBackendConnector ig = getBackendConnector();

			// Query the back end for the object's field values
			FieldValue[] rawResults = ig.getFullInformation(objectID);

			this.debugOut("full-information gathered; " + rawResults.length + " elements.");

			// Initialize vars
			Vector results = new Vector(rawResults.length);
			Field field = null;

			// If we have results, put them into a Vector
			if (rawResults.length > 0)
			{
				for(int i = 0; i < rawResults.length; i++)
				{
					// Skip empty results
					if (rawResults[i]  != null && rawResults[i].value != null && rawResults[i].value.length() > 0)
					{
						field = null;

						if (rawResults[i].isFieldGroupName)
						{
							// Group headers get a synthetic Field that carries only the display
							// name and string type 2.
							field = new Field();
							field.fieldDisplayName = rawResults[i].displayName;
							field.stringType = 2;
							field.descriptionURL = null;
						}
						else
						{
							// Grab the Field for this result
							if (usingStandardName && standardName != null)
							{
								// With a standard name, the field is resolved within that
								// standard; otherwise it is resolved by ID in the collection's
								// field manager.
								field = serverParent.getFSM(uniqueCollectionID).getFieldInStandardByID(standardName, rawResults[i].getFieldID());
							}
							else
							{
								field = serverParent.getFSM(uniqueCollectionID).getFieldByID(rawResults[i].getFieldID());
							}
							// If the field cannot be resolved and the last kept entry is a group
							// header whose getValue() is null, that header is removed; the
							// unresolved value itself is not kept.
							if (field == null && results.size() >0 && ((FieldValue)results.lastElement()).isFieldGroupName
									&& ((FieldValue)results.lastElement()).getValue() == null)
							{
								results.removeElementAt(results.size()-1);
							}
						}

						if (field != null)
						{
							rawResults[i].field = field;
							results.addElement(rawResults[i]);
						}
					}
				}
			}

			// get rid of fieldGroup entrance if there are no Fields to display
			// or the next entrance is another FieldGroup
			// this is done separately to conserve the order of the fields being displayed
			for (int i = 0; i < results.size(); )
			{
				// The index advances only when nothing was removed, so the entry that shifts into
				// the same slot is checked next. Example: for [H1, H2, F] with both headers
				// null-valued, H1 is removed because H2 follows it, and H2 is then kept or removed
				// depending on F's field group ID.
				boolean removedFieldValue = false;
				FieldValue fv = (FieldValue)results.elementAt(i);
				// A null-valued header is removed when it is last, when another header follows it,
				// or when the next field has group ID 0.
				if (fv.isFieldGroupName && fv.getValue() == null &&
						( i+1 == results.size() || ((FieldValue)results.elementAt(i+1)).isFieldGroupName ||
								((FieldValue)results.elementAt(i+1)).field.fieldGroupID == 0))
				{
					results.removeElementAt(i);
					removedFieldValue = true;
				}
				if (!removedFieldValue)
					++i;
			}

			// Send the vector to the client
			oos.writeObject(results);
			oos.flush();
		}
		catch(Exception e)
		{
			this.debugOut("Exception in getFullInformation():\n" + InsightUtilities.getStackTrace(e));
		}
	}

	/**
	 * Replies with the ObjectDataRecord the backend builds from the object ID, the collection's
	 * field manager and the standard name.
	 */
	protected void getFullObjectData()
	{
		this.debugOut("in getFullObjectData().");

		try
		{
			// Get required params
			Integer uniqueCollectionID = getRequestUniqueCollectionID();
			long objectID = request.getLongParam("OBJECT_ID");
			boolean usingStandardName = request.getBooleanParam("USING_STANDARD_NAME");
			String standardName = request.getStringParam("STANDARD_NAME");

			this.debugOut("object reference: " + objectID + ".");

			// Connect to the back end
			InsightBackendConnector ig = getBackendConnector();

			// Query the back end for the object's data
			ObjectDataRecord results =
					ig.getFullObjectData(objectID, serverParent.getFSM(uniqueCollectionID), standardName);

			// Send the record to the client
			oos.writeObject(results);
			oos.flush();
		}
		catch(Exception e)
		{
			this.debugOut("Exception in getFullObjectData():\n" + InsightUtilities.getStackTrace(e));
		}
	}
}
