package com.talrabex.insight.server;

import com.talrabex.insight.server.mvi.MultiviewImageSeries;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

public class InsightSmartClient implements InsightServicerCommands {

	/** Holds each CollectionConnection. */
	protected Vector collectionConnections = new Vector(1);

	/**
	 * Closes the group on the server side. This will close the group
	 * for each image collection (SPS).
	 *
	 * @param groupInfos The vector of GroupInformation objects
	 */
	public void closeGroup (Vector groupInfos) {
		try {
			Enumeration groups = groupInfos.elements();
			while (groups.hasMoreElements()) {
				GroupInformation gi = (GroupInformation)groups.nextElement();
				debugOut("Close group: " + gi.getGroupID());

				CollectionConnection cc = getCollectionConnection(gi.getTci());
				InsightRequest req = InsightRequest.newRequest(9, cc.tci, getLocalAddress());
				req.addIntegerParam("GROUP_ID", gi.getGroupID());

				cc.oos.writeObject(req);
				cc.oos.flush();
			}
		} catch (Exception e) {
			debugOut("Exception in closeGroup(): " + e, 2);
		}
	}

	/**
	 * Checks to see if the group already exists on the given collection
	 *
	 * @param groupName The name of the group to check for
	 * @return true if group exists on the collection, false otherwise.
	 */
	public boolean doesGroupExist (String groupName, CollectionKey ck) {
		boolean exists = false;
		try {
			CollectionConnection cc = getCollectionConnection(ck);
			InsightRequest req = InsightRequest.newRequest(68, cc.tci, getLocalAddress());
			req.addStringParam("GROUP_NAME", groupName);
			req.addStringParam("VCID", ck.getVCID());
			cc.oos.writeObject(req);
			cc.oos.flush();
			debugOut("Waiting for data.");
			if (waitForInput(cc) > 0) {
				exists = cc.ois.readBoolean();
			}
		} catch (Exception e) {
			debugOut("Exception in doesGroupExist(): " + e, 2);
		}
		return exists;
	}

	/**
	 * Returns the ID of the group.
	 *
	 * @param groupName The name of the group
	 * @return id The ID number of the group
	 */
	public int getGroupId (String groupName, CollectionKey ck) {
		int id = 0;
		debugOut("Get group ID: " + groupName);
		try {
			CollectionConnection cc = getCollectionConnection(ck);
			InsightRequest req = InsightRequest.newRequest(10, cc.tci, getLocalAddress());
			req.addStringParam("GROUP_NAME", groupName);
			req.addStringParam("VCID", cc.tci.getVCID());
			cc.oos.writeObject(req);
			cc.oos.flush();
			debugOut("Waiting for data.");
			if (waitForInput(cc) > 0) {
				id = cc.ois.readInt();
				debugOut("Group ID: " + id);
			}
		} catch (Exception e) {
			debugOut("Exception in getGroupID(): " + e, 2);
		}
		return id;
	}

	/**
	 * Returns the GroupInformation object of the group.
	 *
	 * @param groupName The name of the group
	 * @param ck A CollectionKey object
	 */
	public GroupInformation getGroupInfo (String groupName, CollectionKey ck) {
		GroupInformation gi = null;
		debugOut("Get group information: " + groupName);
		try {
			CollectionConnection cc = getCollectionConnection(ck);
			InsightRequest req = InsightRequest.newRequest(38, cc.tci, getLocalAddress());
			req.addStringParam("GROUP_NAME", groupName);
			req.addStringParam("VCID", ck.getVCID());
			req.addIntegerParam("PROFILE_ID", cc.tci.getProfileID());
			req.addIntegerParam("USER_COLLECTION", cc.tci.getUserCollection());
			req.addBooleanParam("EXCLUDE_SPS", false);
			cc.oos.writeObject(req);
			cc.oos.flush();
			debugOut("Waiting for data.");
			if (waitForInput(cc) > 0) {
				gi = (GroupInformation)cc.ois.readObject();
				debugOut("Group ID: " + gi.getGroupID());
			}
		} catch (Exception e) {
			debugOut( "Exception in getGroupInfo(): " + e, 2);
		}
		return gi;
	}

	/**
	 * Gathers all the selected ImageInGroup objects across the whole group.
	 *
	 * @param colKeys a collection of ImageInGroup objects.
	 */
	public Vector getSelectedImagesInGroup (Vector colKeys) {
		debugOut("in getSelectedImagesInGroup()");

		Vector distribution = null;
		Vector distributedGroup = null;
		ImageInGroup tempImageInGroup = null;
		Vector mediaIDs = null;
		Vector objectIDs = null;
		Vector selectedImagesVec = new Vector();
		CollectionConnection cc = null;
		InsightRequest req = null;
		Vector result = null;

		try {
			CollectionKeyDistributor distributor = new CollectionKeyDistributor();
			for (int i = 0; i < colKeys.size(); i++) {
				distributor.addCollectionKey((ImageInGroup)colKeys.get(i));
			}
			distribution = distributor.getDistribution();
			for (int z = 0; z < distribution.size(); z++) {
				boolean hasData = false;
				distributedGroup = (Vector)distribution.get(z);

				tempImageInGroup = null;
				objectIDs = new Vector(distributedGroup.size());
				mediaIDs = new Vector(distributedGroup.size());

				for (int x = 0; x < distributedGroup.size(); x++) {
					tempImageInGroup = (ImageInGroup)distributedGroup.get(x);
					objectIDs.add(new Long(tempImageInGroup.getObjectID()));
					mediaIDs.add(new Long(tempImageInGroup.getImageID()));
				}

				cc = getCollectionConnection(tempImageInGroup);

				if (cc != null) {
					req = InsightRequest.newRequest(62, cc.tci, getLocalAddress());
					req.addCollectionKeyParam(tempImageInGroup);
					req.addIntegerParam("PROFILE_ID", cc.tci.getProfileID());
					req.addIntegerParam("USER_COLLECTION", cc.tci.getUserCollection());
					req.addBooleanParam("EXCLUDE_SPS", false);
					req.addObjectParam("OBJECT_IDS", objectIDs);
					req.addObjectParam("MEDIA_IDS", mediaIDs);
					req.addStringParam("INSTITUTION_ID", cc.tci.getInstitutionID());
					req.addStringParam("VCID", cc.tci.getVCID());

					cc.oos.writeObject(req);
					cc.oos.flush();


					debugOut("Waiting for data.");
					//first check version from tci in cc, then either simply waitForInput or do the waitWhileKeepAlive
					if (
							InsightVersion.compareVersions(
							cc.tci.getServerVersion(),
							new InsightVersion(3, 50, 0),
							7)) {

						if (waitWhileKeepAlive(1,cc) > 0) {
							hasData = true;
						} else {
							hasData = false;
						}
					} else {
						if (waitForInput(cc) > 0) {
							hasData = true;
						} else {
							hasData = false;
						}
					}

					if (hasData) {
						result = (Vector)cc.ois.readObject();
						for (int i = 0; i < result.size(); i++) {
							selectedImagesVec.add(result.get(i));
						}
					}
				}
			}

		} catch (Exception e) {
			debugOut("Exception in getSelectedImagesInGroup():\n"
				+InsightUtilities.getStackTrace(e), 2);
		}

		debugOut("Gathered " + selectedImagesVec.size() + " selected images "
			+ "in the group.");
		return selectedImagesVec;
	}


	/**
	 * Gathers all the ImageInGroup objects across the whole group.
	 *
	 * @param gis The vector of GroupInformation objects
	 */
	public Vector getImagesInGroup (Vector gis, FieldMapping[] fields ) {
		Vector imagesInGroup = new Vector();
		if(fields == null) {
			fields = new FieldMapping[0];
		}

		try {

			Enumeration groups = gis.elements();
			GroupInformation gi;

			while (groups.hasMoreElements()) {
				gi = (GroupInformation)groups.nextElement();
				debugOut("Getting images in group "
					+ gi.getGroupID() + ".");

				CollectionConnection cc = getCollectionConnection(gi.getTci());
				InsightRequest req = InsightRequest.newRequest(33, cc.tci, getLocalAddress());
				req.addIntegerParam("GROUP_ID", gi.getGroupID());
				req.addIntegerParam("PROFILE_ID", gi.getTci().getProfileID());
				req.addIntegerParam("USER_COLLECTION", gi.getTci().getUserCollection());
				req.addBooleanParam("EXCLUDE_SPS", false);
				req.addObjectParam("SORT_FIELDS", InsightUtilities.toVector(fields));
				req.addCollectionKeyParam(gi.getTci());

				cc.oos.writeObject(req);
				cc.oos.flush();
				debugOut("Waiting for data.");
				if (waitForInput(cc) > 0) {
					int size = cc.ois.readInt();
					debugOut("Awaiting " + size
						+ " images.");
					for (int i = 0; i < size; i++) {
						imagesInGroup.add((ImageInGroup)cc.ois.readObject());
					}
				}
			}
			debugOut("Gathered " + imagesInGroup.size()
				+ " images in the group.");

		} catch (Exception e) {
			debugOut("Exception in getImagesInGroup(): " + e, 2);
		}
		Collections.sort(imagesInGroup);
		return imagesInGroup;
	}

	/**
	 * Returns the image files of the image given the mediaID
	 *
	 * @param mediaID The ID of the image
	 *
	 * @return The image files of the image
	 */
	public Vector getImageFiles (long mediaID, CollectionKey ck) {
		debugOut("Getting image files "
			+ mediaID + ".");
		Vector imageFiles = new Vector();

		try {
			CollectionConnection cc = getCollectionConnection(ck);
			InsightRequest req = InsightRequest.newRequest(34, cc.tci, getLocalAddress());
			req.addLongParam("MEDIA_ID", mediaID);
			req.addIntegerParam("PROFILE_ID", cc.tci.getProfileID());
			req.addIntegerParam("USER_COLLECTION", cc.tci.getUserCollection());
			req.addBooleanParam("EXCLUDE_SPS", false);
			req.addStringParam("INSTITUTION_ID", cc.tci.getInstitutionID());
			req.addStringParam("VCID", cc.tci.getVCID());
			cc.oos.writeObject(req);
			cc.oos.flush();
			debugOut("Waiting for data.");
			if (waitForInput(cc) > 0) {
				imageFiles = (Vector)cc.ois.readObject();
			}
		} catch (Exception e) {
			debugOut("Exception in getImageFiles():" + e, 2);
		}
		return imageFiles;
	}


	/**
	 * Returns the image file of the image given the mediaID and resolution
	 *
	 * @param mediaID The ID of the image
	 * @param resolution The requested resolution of the image
	 *
	 * @return The ImageFile of the requested resolution
	 */
	public ImageFile getImageFile (long mediaID, CollectionKey ck, int resolution) {
		debugOut("Getting image file "
			+ mediaID + ".");
		ImageFile imageFile = null;

		try {
			CollectionConnection cc = getCollectionConnection(ck);
			InsightRequest req = InsightRequest.newRequest(35, cc.tci, getLocalAddress());
			req.addLongParam("MEDIA_ID", mediaID);
			req.addIntegerParam("RESOLUTION", resolution);
			req.addIntegerParam("PROFILE_ID", cc.tci.getProfileID());
			req.addIntegerParam("USER_COLLECTION", cc.tci.getUserCollection());
			req.addBooleanParam("EXCLUDE_SPS", false);
			req.addStringParam("INSTITUTION_ID", cc.tci.getInstitutionID());
			req.addStringParam("VCID", cc.tci.getVCID());
			cc.oos.writeObject(req);
			cc.oos.flush();
			debugOut("Waiting for data.");
			if (waitForInput(cc) > 0) {
				imageFile = (ImageFile)cc.ois.readObject();
			}
		} catch (Exception e) {
			debugOut("Exception in getImageFile(): " + e, 2);
		}
		return imageFile;
	}

	/**
	 * Returns the image count.
	 *
	 * @param gi The GroupInformation of the group
	 */
	public int getImageCount (GroupInformation gi) {
		debugOut("Getting image count.");
		int imageCount = 0;

		try {
			CollectionConnection cc = getCollectionConnection(gi.getTci());
			InsightRequest req = InsightRequest.newRequest(69, cc.tci, getLocalAddress());
			req.addObjectParam("GROUP_INFORMATION", gi);
			cc.oos.writeObject(req);
			cc.oos.flush();
			debugOut("Waiting for data.");
			if (waitForInput(cc) > 0) {
				imageCount = cc.ois.readInt();
			}
		} catch (Exception e) {
			debugOut("Exception in getImageCount(): " + e, 2);
		}
		return imageCount;
	}

	/**
	 * Fills the ImageGroupFile with the images in the group
	 * and sets its creator.
	 *
	 * @param igf An ImageGroupFile object
	 */
	public void updateImageGroupFile (ImageGroupFile igf, String creator, String title, Vector groupInfos) {
		try {
			if (igf != null) {
				igf.setImagesInGroup(getImagesInGroup(groupInfos, null));
				igf.setCreator(creator, title);
			}
		} catch (Exception e) {
			debugOut("Exception in getImageGroupFile(): " + e, 2);
		}
	}


	/**
	 * Opens the ImageGroupFile at each connected collection
	 *
	 * @param igf The ImageGroupFile object to gather GroupInformations for
	 * @return A vector consisting of the given ImageGroupFile followed by each of
	 * the GroupInformation objects for it. This includes the GroupName and GroupID
	 */
	public Vector openImageGroupFile (ImageGroupFile igf) {
		GroupInformation gi = null;
		Vector gis = new Vector();

		gis.add(igf);
		debugOut("Open image group file: " + igf.getGroupName());

		try {
			Vector allIIG = igf.getImagesInGroup();
			Vector allMVIs = igf.getMviSerieses();
			Vector imagesForThisCC = null;
			Vector mviForThisCC = null;

			for (int c = 0; c < collectionConnections.size(); c++) {
				CollectionConnection connection = (CollectionConnection)collectionConnections.get(c);

				imagesForThisCC = new Vector();
				mviForThisCC = new Vector();

				for (int j = 0; j < allIIG.size(); j++) {
					ImageInGroup iig = (ImageInGroup)allIIG.get(j);
					if (CollectionKeyDistributor.keysAgree(iig, connection.tci)) {
						imagesForThisCC.add(iig);
					}
				}
				for (int j = 0; j < allMVIs.size(); j++) {
					MultiviewImageSeries mvis = (MultiviewImageSeries)allMVIs.get(j);
					if (CollectionKeyDistributor.keysAgree(mvis, connection.tci)) {
						mviForThisCC.add(new Long(mvis.getImageID()));
					}
				}

				InsightRequest req = InsightRequest.newRequest(58, connection.tci, getLocalAddress());
				req.addStringParam("VCID", connection.tci.getVCID());
				req.addObjectParam("IMAGES", imagesForThisCC);
				req.addObjectParam("MVI_IDS", mviForThisCC);
				req.addIntegerParam("PROFILE_ID", connection.tci.getProfileID());
				req.addIntegerParam("USER_COLLECTION", connection.tci.getUserCollection());
				req.addBooleanParam("EXCLUDE_SPS", false);

				connection.oos.writeObject(req);
				connection.oos.flush();
				debugOut("Waiting for data.");
				if (waitWhileKeepAlive(1, connection) > 0) {
					gi = (GroupInformation)connection.ois.readObject();
					gi.setGroupName(igf.getGroupName());
					gi.setTci(connection.tci);
					gis.add(gi);
					debugOut("Group ID: " + gi.getGroupID());

					for (int j = 0; j < allMVIs.size(); j++) {
						MultiviewImageSeries mvis = (MultiviewImageSeries)allMVIs.get(j);
						if (CollectionKeyDistributor.keysAgree(mvis, connection.tci)) {
							mvis.setGroupID(gi.getGroupID());
						}
					}
				}
			}
		} catch (Exception e) {
			debugOut("Exception in openImageGroupFile(): " + e);
		}
		return gis;
	}


	/**
	 * Opens the local group on the server side
	 *
	 * @param groupName The name of the group to open
	 * @param objectKeys A vector of the images in the group
	 * @param ck A CollectionKey to find your way over to this image collection
	 *
	 * @return The new ID for the group
	 */
	public int openGroupFile (String groupName, Vector objectKeys, CollectionKey ck) {
		debugOut("Open local group: " + groupName);

		InsightRequest req;
		int groupID = 0;

		try {
			CollectionConnection cc = getCollectionConnection(ck);
			req = InsightRequest.newRequest(32, cc.tci, getLocalAddress());
			req.addStringParam("GROUP_NAME", groupName);
			req.addStringParam("VCID", cc.tci.getVCID());
			req.addObjectParam("IMAGES_IN_GROUP", objectKeys);
			cc.oos.writeObject(req);
			cc.oos.flush();
			debugOut("Waiting for data.");
			if (waitForInput(cc) > 0) {
				groupID = cc.ois.readInt();
				debugOut("Group ID: " + groupID);
			}
		} catch (Exception e) {
			debugOut("Exception in openLocalGroup(): " + e, 2);
		}
		return groupID;
	}

	/**
	 * Opens the group on the servers.
	 *
	 * @param groupName The name of the group you're opening
	 * @param ck A CollectionKey pointing to where the group's main office is
	 * @param requestedCCAddress The address (vcid) of the CC where this was initiated
	 * @param thumbnailSize The thumbnail size sent with the request for non-localized groups
	 * @param localized Whether the group is localized
	 * @return A vector of GroupInformation objects and ImageGroupFile objects,
	 * the 0th index being the ImageGroupFile
	 */
	public Vector openGroup (String groupName, CollectionKey ck, String requestedCCAddress, int thumbnailSize, boolean localized) {

		Vector gis = new Vector();
		ImageGroupFile igf = new ImageGroupFile(groupName);
		CollectionConnection connection;
		InsightRequest req;
		GroupInformation gi;
		int groupID = 0;

		debugOut("Open group: " + groupName);

		// Handle the case where the group is "localized"
		if (localized) {
			igf.setGroupName(groupName);
			gis.add(igf);
			try {
				connection = getCollectionConnection(ck);
				req = InsightRequest.newRequest(38, connection.tci, getLocalAddress());
				req.addStringParam("GROUP_NAME", groupName);
				req.addStringParam("VCID", ck.getVCID());
				req.addIntegerParam("PROFILE_ID", connection.tci.getProfileID());
				req.addIntegerParam("USER_COLLECTION", connection.tci.getUserCollection());
				req.addBooleanParam("EXCLUDE_SPS", false);
				connection.oos.writeObject(req);
				connection.oos.flush();
				debugOut("Waiting for data.");
				if (waitForInput(connection) > 0) {
					gi = (GroupInformation)connection.ois.readObject();
					if (gi != null) {
						gi.setTci(connection.tci);
						gis.add(gi);
						debugOut("Received: " + gis);
						igf.setMviSerieses(getMultiviewImages(gi.getGroupID(), connection.tci));
					} else {
						debugOut("Error opening group on server side.");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				debugOut("Exception in openGroup().", 2);
			}
		} else {
			// All else

			// Open the group on the group-hosting collection
			try {
				connection = getCollectionConnection(ck);

				// Create the request and send it out
				req = InsightRequest.newRequest(11, connection.tci, getLocalAddress());
				req.addStringParam("GROUP_NAME", groupName);
				req.addCollectionKeyParam(new CollectionKeyWrapper(ck.getInstitutionID(), ck.getCollectionID(), requestedCCAddress));
				req.addIntegerParam("PROFILE_ID", connection.tci.getProfileID());
				req.addIntegerParam("USER_COLLECTION", connection.tci.getUserCollection());
				req.addBooleanParam("EXCLUDE_SPS", false);
				req.addIntegerParam("THUMBNAIL_SIZE", thumbnailSize);
				connection.oos.writeObject(req);
				connection.oos.flush();
				debugOut("Waiting for data.");

				gi = null;

				if (waitWhileKeepAlive(1, connection) > 0) {
					igf = (ImageGroupFile)connection.ois.readObject();
					gi = (GroupInformation)connection.ois.readObject();
					groupID = connection.ois.readInt();
					if (gi != null) {
					} else {
						debugOut("Error opening group on server side.");
					}
				}

				igf.setGroupName(groupName);
				gis.add(igf);

				if (gi != null) {
					gi.setGroupName(groupName);
					gi.setGroupID(groupID);
					gi.setTci(connection.tci);
					gis.add(gi);
					debugOut("Received: " + gis);
				}

				// Open the group on the other image collections (if any)
				CollectionConnection cc = null;
				Enumeration collectionConnections = this.collectionConnections.elements();
				while (collectionConnections.hasMoreElements()) {
					cc = (CollectionConnection)collectionConnections.nextElement();
					if (CollectionKeyDistributor.keysAgree(ck, cc.tci)) {
						continue;
					}

					gi = null;
					req = InsightRequest.newRequest(7, cc.tci, getLocalAddress());
					req.addStringParam("VCID", cc.tci.getVCID());
					cc.oos.writeObject(req);
					cc.oos.flush();
					debugOut("Waiting for data.");
					if (waitForInput(cc) > 0) {
						gi = new GroupInformation();
						gi.setGroupName(groupName);
						gi.setGroupID(cc.ois.readInt());
						gi.setTci(cc.tci);
					}
					if (gi != null) {
						gis.add(gi);
					} else {
						debugOut("Error opening group on server side.");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				debugOut("Exception in openGroup().", 2);
			}
		}

		return gis;
	}

}
