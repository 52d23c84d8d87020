package com.talrabex.insight.server;
import com.talrabex.insight.server.mvi.MultiviewImageSeries;
import com.talrabex.insight.server.presentation.ImageSeries;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Each request in this class is written to cc.oos and flushed before waiting, and the reply is
 * then read from cc.ois in the exact order the server writes it. Reading one field more or less
 * leaves the stream out of step for the next request on that connection.
 */
public class InsightSmartClient implements InsightServicerCommands
{
	/** A list of current CollectionConnection objects to the collection servers. */
	protected Vector collectionConnections = new Vector(1);	// vector of CollectionConnection objects

	/**
	 * Get the group id for the specified group name.
	 */
	public int getGroupId(String groupName, CollectionKey key)
	{
		// A return of 0 means either no data or a failure; the caller cannot tell these apart.
		int groupID = 0;

		debugOut("Get group ID: " + groupName);
		try
		{
			CollectionConnection cc = getCollectionConnection(key);
			InsightRequest request = InsightRequest.newRequest(10, cc.tci, getLocalAddress());

			request.addStringParam("GROUP_NAME", groupName);
			request.addStringParam("VCID", cc.tci.getVCID());

			cc.oos.writeObject(request);
			cc.oos.flush();

			debugOut("Waiting for data.");

			if (waitForInput(cc) > 0)
			{
				groupID = cc.ois.readInt();
				debugOut("Group ID: " + groupID);
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in getGroupID(): " + exc, 2);
		}

		return groupID;
	}

	public GroupInformation getGroupInfo(String groupName, CollectionKey key)
	{
		GroupInformation info = null;

		debugOut("Get group information: " + groupName);
		try
		{
			CollectionConnection cc = getCollectionConnection(key);
			InsightRequest request = InsightRequest.newRequest(38, cc.tci, getLocalAddress());

			request.addStringParam("GROUP_NAME", groupName);
			request.addStringParam("VCID", key.getVCID());
			request.addIntegerParam("PROFILE_ID", cc.tci.getProfileID());
			request.addIntegerParam("USER_COLLECTION", cc.tci.getUserCollection());
			request.addBooleanParam("EXCLUDE_SPS", false);
			
			cc.oos.writeObject(request);
			cc.oos.flush();

			debugOut("Waiting for data.");

			if (waitForInput(cc) > 0)
			{
				info = (GroupInformation)cc.ois.readObject();
				debugOut("Group ID: " + info.getGroupID());
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in getGroupInfo(): " + exc, 2);
		}
		return info;
	}

	/**
	 * This method probes the collection servers for a list of
	 * ImageInGroup objects for the selected images in this group.
	 *
	 * @param images  a vector of ImageInGroup objects
	 * @return A a vector of ImageInGroup objects from the images vector
	 * which are currently selected according to the remote collection servers
	 */
	public Vector getSelectedImagesInGroup(Vector images)
	{
		debugOut("in getSelectedImagesInGroup()");

		Vector toReturn = new Vector();

		try
		{
			// group up the images based on the collection keys

			CollectionKeyDistributor distributor = new CollectionKeyDistributor();

			// Images are grouped by collection key so that each collection server gets one request
			// covering all of its images.
			for (int i = 0; i < images.size(); i++)
				distributor.addCollectionKey((ImageInGroup)images.get(i));

			Vector distribution = distributor.getDistribution();

			// process groups of images based on the collection keys

			for (int i = 0; i < distribution.size(); i++)
			{
				Vector currentImages = (Vector)distribution.get(i);

				// isolate the image and object ids in this key group

				ImageInGroup iig = null;
				// objectIDs and imageIDs are parallel lists: index j in both refers to the same
				// image.
				Vector objectIDs = new Vector(currentImages.size());
				Vector imageIDs  = new Vector(currentImages.size());

				for (int j = 0; j < currentImages.size(); j++)
				{
					iig = (ImageInGroup)currentImages.get(j);
					objectIDs.add(new Long(iig.getObjectID()));
					imageIDs.add(new Long(iig.getImageID()));
				}

				// get the collection connection

				CollectionConnection cc = getCollectionConnection(iig);

				if (cc != null)
				{
					// build the request

					InsightRequest request = InsightRequest.newRequest(62, cc.tci, getLocalAddress());
					request.addCollectionKeyParam(iig);
					request.addIntegerParam("PROFILE_ID", cc.tci.getProfileID());
					request.addIntegerParam("USER_COLLECTION", cc.tci.getUserCollection());
					request.addBooleanParam("EXCLUDE_SPS", false);
					request.addObjectParam("OBJECT_IDS", objectIDs);
					request.addObjectParam("MEDIA_IDS", imageIDs);
					request.addStringParam("INSTITUTION_ID", cc.tci.getInstitutionID());
					request.addStringParam("VCID", cc.tci.getVCID());

					// send the request

					cc.oos.writeObject(request);
					cc.oos.flush();

					debugOut("Waiting for data.");

					boolean dataAvailable = false;

					// The wait method depends on the server version: servers that pass the
					// comparison against 3.50.0 are awaited with waitWhileKeepAlive, the rest with
					// waitForInput.
					if (InsightVersion.compareVersions(cc.tci.getServerVersion(), new InsightVersion(3,50,0), 7) == true)
						dataAvailable = (waitWhileKeepAlive(1, cc) > 0);
					else
						dataAvailable = (waitForInput(cc) > 0);

					// process the data

					if (dataAvailable)
					{
						Vector results = (Vector)cc.ois.readObject();

						// Results from every key group are appended to one vector. A failure in
						// one group ends the loop, and the images gathered so far are still
						// returned.
						for (int j = 0; j < results.size(); j++)
							toReturn.add(results.get(j));
					}
				}
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in getSelectedImagesInGroup():\n" + InsightUtilities.getStackTrace(exc), 2);
		}

		debugOut("Gathered " + toReturn.size() + " selected images in the group.");

		return toReturn;
	}

	/**
	 * Create a vector of ImageInGroup objects from the group information vector.
	 */
	public Vector getImagesInGroup(Vector groupInfos, FieldMapping[] sortFields)
	{
		Vector results = new Vector();

		// An empty array replaces null so that SORT_FIELDS is always sent, as an empty list when
		// no sort is wanted.
		if (sortFields == null)
			sortFields = new FieldMapping[0];

		try
		{
			for (Enumeration e = groupInfos.elements(); e.hasMoreElements(); )
			{
				GroupInformation gi = (GroupInformation)e.nextElement();

				debugOut("Getting images in group " + gi.getGroupID() + ".");

				CollectionConnection cc = getCollectionConnection(gi.getTci());
				InsightRequest request = InsightRequest.newRequest(33, cc.tci, getLocalAddress());

				request.addIntegerParam("GROUP_ID", gi.getGroupID());
				request.addIntegerParam("PROFILE_ID", gi.getTci().getProfileID());
				request.addIntegerParam("USER_COLLECTION", gi.getTci().getUserCollection());
				request.addBooleanParam("EXCLUDE_SPS", false);
				request.addObjectParam("SORT_FIELDS", InsightUtilities.toVector(sortFields));
				request.addCollectionKeyParam(gi.getTci());

				cc.oos.writeObject(request);
				cc.oos.flush();

				debugOut("Waiting for data.");

				if (waitForInput(cc) > 0)
				{
					// The reply is a count followed by that many objects. All of them must be read
					// even if some are unwanted, or the leftover objects would be taken as the
					// next reply.
					int resultsSize = cc.ois.readInt();

					debugOut("Awaiting " + resultsSize + " images.");

					for (int i = 0; i < resultsSize; i++)
					{
						ImageInGroup iig = (ImageInGroup)cc.ois.readObject();
						results.add(iig);
					}
				}
			}

			debugOut("Gathered " + results.size() + " images in the group.");
		}
		catch (Exception exc)
		{
			debugOut("Exception in getImagesInGroup(): " + exc, 2);
		}

		// The sort is outside the try, so it also runs on partial results after an exception. It
		// needs the elements to be mutually comparable; an exception here reaches the caller.
		Collections.sort(results);

		return results;
	}

	public Vector getImageFiles(long imageID, CollectionKey key)
	{
		debugOut("Getting image files " + imageID + ".");
		Vector imageFiles = new Vector();

		try
		{
			CollectionConnection cc = getCollectionConnection(key);
			InsightRequest request = InsightRequest.newRequest(34, cc.tci, getLocalAddress());

			request.addLongParam("MEDIA_ID", imageID);
			request.addIntegerParam("PROFILE_ID", cc.tci.getProfileID());
			request.addIntegerParam("USER_COLLECTION", cc.tci.getUserCollection());
			request.addBooleanParam("EXCLUDE_SPS", false);
			request.addStringParam("INSTITUTION_ID", cc.tci.getInstitutionID());
			request.addStringParam("VCID", cc.tci.getVCID());

			cc.oos.writeObject(request);
			cc.oos.flush();

			debugOut("Waiting for data.");

			// On failure or no data the empty vector created above is returned, never null.
			if (waitForInput(cc) > 0)
				imageFiles = (Vector)cc.ois.readObject();
		}
		catch (Exception exc)
		{
			debugOut("Exception in getImageFiles():" + exc, 2);
		}

		return imageFiles;
	}

	public ImageFile getImageFile(long imageID, CollectionKey key, int resolution)
	{
		debugOut("Getting image file " + imageID + ".");

		ImageFile imageFile = null;

		try
		{
			CollectionConnection cc = getCollectionConnection(key);
			InsightRequest request = InsightRequest.newRequest(35, cc.tci, getLocalAddress());

			request.addLongParam("MEDIA_ID", imageID);
			request.addIntegerParam("RESOLUTION", resolution);
			request.addIntegerParam("PROFILE_ID", cc.tci.getProfileID());
			request.addIntegerParam("USER_COLLECTION", cc.tci.getUserCollection());
			request.addBooleanParam("EXCLUDE_SPS", false);
			request.addStringParam("INSTITUTION_ID", cc.tci.getInstitutionID());
			request.addStringParam("VCID", cc.tci.getVCID());

			cc.oos.writeObject(request);
			cc.oos.flush();

			debugOut("Waiting for data.");

			// On failure or no data this returns null.
			if (waitForInput(cc) > 0)
				imageFile = (ImageFile)cc.ois.readObject();
		}
		catch (Exception exc)
		{
			debugOut("Exception in getImageFile(): " + exc, 2);
		}

		return imageFile;
	}

	public int getImageCount(GroupInformation gi)
	{
		debugOut("Getting image count.");

		int count = 0;

		try
		{
			CollectionConnection cc = getCollectionConnection(gi.getTci());
			InsightRequest request = InsightRequest.newRequest(69, cc.tci, getLocalAddress());

			// The whole GroupInformation is sent, so the server takes the group and its connection
			// details from it.
			request.addObjectParam("GROUP_INFORMATION", gi);

			cc.oos.writeObject(request);
			cc.oos.flush();

			debugOut("Waiting for data.");

			if (waitForInput(cc) > 0)
				count = cc.ois.readInt();
		}
		catch (Exception exc)
		{
			debugOut("Exception in getImageCount(): " + exc, 2);
		}

		return count;
	}

	/**
	 * Sets the group membership and the creator information
	 * in the ImageGroupFile.
	 */
	public void updateImageGroupFile(ImageGroupFile igf, String creatorName, String creatorPassword, Vector groupInfos)
	{
		try
		{
			if (igf != null)
			{
				// Passing null sort fields means the images come back in the default order of
				// Collections.sort.
				igf.setImagesInGroup(getImagesInGroup(groupInfos, null));
				igf.setCreator(creatorName, creatorPassword);
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in getImageGroupFile(): " + exc, 2);
		}
	}

	/**
	 * Open the image group file on each collection connection.
	 * Get the image group ids, and populate a vector of GroupInformation
	 * objects, which it returns.
	 */
	public Vector openImageGroupFile(ImageGroupFile igf)
	{
		GroupInformation groupInfo = null;
		Vector toReturn = new Vector();

		// add the passed-in ImageGroupFile as the first element of the
		// returned vector
		toReturn.add(igf);
		debugOut("Open image group file: " + igf.getGroupName());

		try
		{		
			// prepare the arguments to send to the server
			
			Vector allImages = igf.getImagesInGroup();	// ImageInGroup objects
			Vector mviSerieses = igf.getMviSerieses();
		
			// iterate through the collection connections, send the
			// request, and process the response

			for(int i = 0; i < collectionConnections.size(); i++)
			{
				CollectionConnection cc = (CollectionConnection)collectionConnections.get(i);

				// allows us to extract which images need to be sent to
				// this CollectionConnection
				
				Vector images = new Vector();
				Vector mviIDs = new Vector();
				
				// Each connection receives only the images and multiview series whose keys agree
				// with its own collection key.
				for(int j = 0; j < allImages.size(); j++)
				{
					ImageInGroup iig = (ImageInGroup)allImages.get(j);
					
					if (CollectionKeyDistributor.keysAgree(iig, cc.tci) == true)
						images.add(iig);
				}

				for(int j = 0; j < mviSerieses.size(); j++)
				{
					MultiviewImageSeries series = (MultiviewImageSeries)mviSerieses.get(j);
					
					if (CollectionKeyDistributor.keysAgree(series, cc.tci) == true)
						mviIDs.add(new Long(series.getImageID()));
				}
				
				// build the request
				
				InsightRequest request = InsightRequest.newRequest(58, cc.tci, getLocalAddress());
				request.addStringParam("VCID", cc.tci.getVCID());
				request.addObjectParam("IMAGES", images);
				request.addObjectParam("MVI_IDS", mviIDs);
				request.addIntegerParam("PROFILE_ID", cc.tci.getProfileID());
				request.addIntegerParam("USER_COLLECTION", cc.tci.getUserCollection());
				request.addBooleanParam("EXCLUDE_SPS", false);

				// send the request

				cc.oos.writeObject(request);
				cc.oos.flush();

				debugOut("Waiting for data.");

				// process the response

				if (waitWhileKeepAlive(1, cc) > 0)
				{
					groupInfo = (GroupInformation)cc.ois.readObject();
					groupInfo.setGroupName(igf.getGroupName());
					groupInfo.setTci(cc.tci);
					toReturn.add(groupInfo);
					debugOut("Group ID: " + groupInfo.getGroupID());
					
					// The series objects are shared with igf, so setting the group ID here updates
					// the image group file itself.
					for (int j = 0; j < mviSerieses.size(); j++)
					{
						MultiviewImageSeries series = (MultiviewImageSeries)mviSerieses.get(j);
						
						if (CollectionKeyDistributor.keysAgree(series, cc.tci) == true)
							series.setGroupID(groupInfo.getGroupID());
					}
				}
			}
		}
		catch (Exception exc)
		{
			// An exception ends the loop, so connections after the failing one get no request, and
			// the vector holds only the groups opened so far.
			debugOut("Exception in openImageGroupFile(): " + exc);
		}
		return toReturn;
	}

	public int openGroupFile(String groupName, Vector imagesInGroup, CollectionKey key)
	{
		int groupID = 0;

		debugOut("Open local group: " + groupName);

		try
		{
			CollectionConnection cc = getCollectionConnection(key);
			InsightRequest request = InsightRequest.newRequest(32, cc.tci, getLocalAddress());

			request.addStringParam("GROUP_NAME", groupName);
			request.addStringParam("VCID", cc.tci.getVCID());
			request.addObjectParam("IMAGES_IN_GROUP", imagesInGroup);

			cc.oos.writeObject(request);
			cc.oos.flush();

			debugOut("Waiting for data.");

			if (waitForInput(cc) > 0)
			{
				groupID = cc.ois.readInt();
				debugOut("Group ID: " + groupID);
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in openLocalGroup(): " + exc, 2);
		}

		return groupID;
	}

	/**
	 * Open the requested image group on the collection of the given key,
	 * and create the group on the other collection connections.
	 * Get the image group ids, and populate a vector of GroupInformation
	 * objects, which it returns.
	 *
	 * @param groupName  the name of the group to open
	 * @param key  the collection key of the connection to open the
	 * group on
	 * @param vcGroupVCID  the VCID (if any) to use to identify images
	 * from virtual collections to show
	 * @param thumbnailSize  the default thumbnail size to use (sent to
	 * the collection servers)
	 * @return A vector of GroupInformation objects
	 * populated with the group information, based on the server
	 * connections.  The first element in this vector will be the source
	 * ImageGroupFile object with group information.
	 */
	public Vector openGroup(String groupName, CollectionKey key, String vcGroupVCID, int thumbnailSize, boolean readOnly)
	{
		Vector toReturn = new Vector();
		ImageGroupFile igf = new ImageGroupFile(groupName);

		debugOut("Open group: " + groupName);

		// In read-only mode only the source collection is queried and no groups are created on
		// other connections. The result is the ImageGroupFile, then at most one GroupInformation.
		if (readOnly == true)
		{
			igf.setGroupName(groupName);
			toReturn.add(igf);

			try
			{
				// send the request

				CollectionConnection cc = getCollectionConnection(key);
				InsightRequest request = InsightRequest.newRequest(38, cc.tci, getLocalAddress());
				request.addStringParam("GROUP_NAME", groupName);
				request.addStringParam("VCID", key.getVCID());
				request.addIntegerParam("PROFILE_ID", cc.tci.getProfileID());
				request.addIntegerParam("USER_COLLECTION", cc.tci.getUserCollection());
				request.addBooleanParam("EXCLUDE_SPS", false);

				cc.oos.writeObject(request);
				cc.oos.flush();

				debugOut("Waiting for data.");

				if (waitForInput(cc) > 0)
				{
					GroupInformation currentGroup = null;

					currentGroup = (GroupInformation)cc.ois.readObject();

					if (currentGroup != null)
					{
						currentGroup.setTci(cc.tci);
						toReturn.add(currentGroup);
						debugOut("Received: " + toReturn);
						igf.setMviSerieses(getMultiviewImages(currentGroup.getGroupID(), cc.tci));
					}
					else
						debugOut("Error opening group on server side.");
				}
			}
			catch (Exception exc)
			{
				exc.printStackTrace();
				debugOut("Exception in openGroup().", 2);
			}
		}
		else	// read-only is false
		{
			try
			{
				// send the request

				CollectionConnection cc = getCollectionConnection(key);
				InsightRequest request = InsightRequest.newRequest(11, cc.tci, getLocalAddress());
				request.addStringParam("GROUP_NAME", groupName);

				// The group is looked up with the institution and collection of key but with
				// vcGroupVCID in place of the key's own VCID.
				CollectionKeyWrapper wrapper = new CollectionKeyWrapper(key.getInstitutionID(), key.getCollectionID(), vcGroupVCID);
				request.addCollectionKeyParam(wrapper);

				request.addIntegerParam("PROFILE_ID", cc.tci.getProfileID());
				request.addIntegerParam("USER_COLLECTION", cc.tci.getUserCollection());
				request.addBooleanParam("EXCLUDE_SPS", false);
				request.addIntegerParam("THUMBNAIL_SIZE", thumbnailSize);

				cc.oos.writeObject(request);
				cc.oos.flush();

				debugOut("Waiting for data.");

				// process the response

				GroupInformation currentGroup = null;
				int groupID = 0;
				boolean success = false;

				if (waitWhileKeepAlive(1, cc) > 0)
				{
					// This reply holds three parts in fixed order: the ImageGroupFile, the
					// GroupInformation, then the group ID as an int.
					igf = (ImageGroupFile)cc.ois.readObject();
					currentGroup = (GroupInformation)cc.ois.readObject();
					groupID = cc.ois.readInt();

					if (currentGroup != null)
						success = true;
					else
						debugOut("Error opening group on server side.");
				}

				// If no data arrived, the locally built ImageGroupFile is still returned as
				// element 0, without a source group.
				igf.setGroupName(groupName);
				toReturn.add(igf);

				// the group exists on the source server, actual population of the group occurred.
				// use the data in the current group to facilitate population
				// of the same group on other servers of the session.

				if (success)
				{
					currentGroup.setGroupName(groupName);
					// The group ID sent as a separate int replaces whatever ID the
					// GroupInformation carried.
					currentGroup.setGroupID(groupID);
					currentGroup.setTci(cc.tci);
					toReturn.add(currentGroup);
					debugOut("Received: " + toReturn);
				}

				// iterate through the collection connections, skipping the one
				// that was used to open the original group

				for (Enumeration e = collectionConnections.elements(); e.hasMoreElements(); )
				{
					CollectionConnection cc2 = (CollectionConnection)e.nextElement();
					// Every connection other than the source gets request 7, which yields only a
					// group ID. Those entries carry the group name and connection but no
					// server-side group data.
					if (CollectionKeyDistributor.keysAgree(key, cc2.tci) == false)
					{
						GroupInformation gi = null;
						request = InsightRequest.newRequest(7, cc2.tci, getLocalAddress());
						request.addStringParam("VCID", cc2.tci.getVCID());

						// flush the request to the server
						cc2.oos.writeObject(request);
						cc2.oos.flush();

						debugOut("Waiting for data.");

						// process the response

						if (waitForInput(cc2) > 0)
						{
							gi = new GroupInformation();
							gi.setGroupName(groupName);
							gi.setGroupID(cc2.ois.readInt());
							gi.setTci(cc2.tci);
						}

						if (gi != null)
							toReturn.add(gi);
						else
						{
							debugOut("Error opening group on server side.");
							gi = null;
						}
					}
				}
			}
			catch (Exception exc)
			{
				exc.printStackTrace();
				debugOut("Exception in openGroup().", 2);
			}
		}

		return toReturn;
	}

	/**
	 * Open the requested image group on the collection connections with
	 * the VCID of the given key, and create new groups on the others.
	 * Get the image group ids, and populate a vector of GroupInformation
	 * objects, which it returns.
	 */
	public Vector openVirtualGroup(String groupName, CollectionKey key, int thumbnailSize, boolean readOnly)
	{
		Vector toReturn = new Vector();
		ImageGroupFile theIgf = new ImageGroupFile(groupName);

		toReturn.add(theIgf);

		debugOut("Open virtual group: " + groupName);

		try
		{
			// A null VCID on key throws inside the try, and only the empty ImageGroupFile is
			// returned.
			if (readOnly == true)
			{
				// iterate through the collection connections and send the request
				// only to the collection connections with the correct VCID

				for (int i = 0; i < collectionConnections.size(); i++)
				{
					// send the request

					CollectionConnection cc = (CollectionConnection)collectionConnections.get(i);

					// Only connections whose VCID equals the key's are asked. In read-only mode
					// the others are skipped entirely and get no new group.
					if (key.getVCID().equals(cc.tci.getVCID()) == true)
					{
						InsightRequest request = InsightRequest.newRequest(38, cc.tci, getLocalAddress());

						request.addStringParam("GROUP_NAME", groupName);
						request.addStringParam("VCID", cc.tci.getVCID());
						request.addIntegerParam("PROFILE_ID", cc.tci.getProfileID());
						request.addIntegerParam("USER_COLLECTION", cc.tci.getUserCollection());
						request.addBooleanParam("EXCLUDE_SPS", false);
						cc.oos.writeObject(request);
						cc.oos.flush();

						debugOut("Waiting for data.");

						// process the response

						if (waitWhileKeepAlive(1, cc) > 0)
						{
							GroupInformation gi = (GroupInformation)cc.ois.readObject();
							if (gi != null)
							{
								gi.setTci(cc.tci);
								toReturn.add(gi);

								// get multiviews

								Vector mviSerieses = getMultiviewImages(gi.getGroupID(), cc.tci);

								for (int j = 0; j < mviSerieses.size(); j++)
									theIgf.addMultiviewImage((MultiviewImageSeries)mviSerieses.get(j));
							}
							else
								debugOut("Error opening group on server side.");
						}
					}
				}
			}
			else
			{
				for(int i = 0; i < collectionConnections.size(); i++)
				{
					// send the request

					CollectionConnection cc = (CollectionConnection)collectionConnections.get(i);
					boolean infoReceived = false;

					if (key.getVCID().equals(cc.tci.getVCID()) == true)
					{
						InsightRequest request = InsightRequest.newRequest(11, cc.tci, getLocalAddress());

						request.addStringParam("GROUP_NAME", groupName);
						request.addCollectionKeyParam(cc.tci);
						request.addIntegerParam("PROFILE_ID", cc.tci.getProfileID());
						request.addIntegerParam("USER_COLLECTION", cc.tci.getUserCollection());
						request.addBooleanParam("EXCLUDE_SPS", false);
						request.addIntegerParam("THUMBNAIL_SIZE", thumbnailSize);

						cc.oos.writeObject(request);
						cc.oos.flush();

						debugOut("Waiting for data.");

						// process the response

						if (waitWhileKeepAlive(1, cc) > 0)
						{
							// The reply order matches openGroup: ImageGroupFile, GroupInformation,
							// then the group ID as an int.
							ImageGroupFile anIgf = (ImageGroupFile)cc.ois.readObject();
							GroupInformation gi = (GroupInformation)cc.ois.readObject();
							int groupID = cc.ois.readInt();

							if (gi != null) // ok
							{
								// merge the image serieses into our master image group file

								Vector imageSerieses = anIgf.getImageSerieses();
								for (int j = 0; j < imageSerieses.size(); j++)
								{
									theIgf.addImageSeries((ImageSeries)imageSerieses.get(j));
								}

								// merge the mvi serieses into our master image group file

								Vector mviSerieses = anIgf.getMviSerieses();

								for (int j = 0; j < mviSerieses.size(); j++)
									theIgf.addMultiviewImage((MultiviewImageSeries)mviSerieses.get(j));

								gi.setGroupName(groupName);
								gi.setGroupID(groupID);
								gi.setTci(cc.tci);
								toReturn.add(gi);
								infoReceived = true;
							}
						}
					}

					// This covers connections with a different VCID and matching ones whose reply
					// was missing or held no GroupInformation. Each of them gets a new group
					// instead.
					if (infoReceived == false)
					{
						debugOut("Constructing new group.");

						InsightRequest request = InsightRequest.newRequest(7, cc.tci, getLocalAddress());
						request.addStringParam("VCID", cc.tci.getVCID());

						// flush the request to the server

						cc.oos.writeObject(request);
						cc.oos.flush();

						debugOut("Waiting for data.");

						// process the response

						if (waitForInput(cc) > 0)
						{
							GroupInformation newGI = new GroupInformation();
							newGI.setGroupName(groupName);
							newGI.setGroupID(cc.ois.readInt());
							newGI.setTci(cc.tci);
							toReturn.add(newGI);
						}
					}
				}
			}
		}
		catch (Exception exc)
		{
			exc.printStackTrace();
			debugOut("Exception in openVirtualGroup().", 2);
		}

		return toReturn;
	}
}
