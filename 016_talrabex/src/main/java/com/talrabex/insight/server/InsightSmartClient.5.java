package com.talrabex.insight.server;

import com.talrabex.insight.server.mvi.MultiviewImageSeries;
import com.talrabex.insight.server.presentation.ImageSeries;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * Each public method follows one protocol: choose a CollectionConnection, write an InsightRequest
 * to its oos, flush, wait for input, then read the reply from ois in the exact order the server
 * writes it. Failures are logged and a default value is returned instead of being thrown.
 */
public class InsightSmartClient implements InsightServicerCommands
{
	/**
	 *  The list of CollectionConnections to the different collections
	 *
	 */
	protected Vector collectionConnections = new Vector(1);


	/**
	 *  The amount of time to wait for bytes to come down a socket connection
	 *
	 */
	protected static long WAIT_LIMIT = 30000L;


	/**
	 *  Get the images in the group, sorted after they have been gathered from
	 * every group.
	 *
	 * @param  groupIds
	 * @param  sortFields
	 * @return          The imagesInGroup value
	 */
	public Vector getImagesInGroup(Vector groupIds, FieldMapping [] sortFields)
	{
		Vector imagesInGroup = new Vector();

		// A null sortFields becomes an empty array, so the request always carries a sort list,
		// possibly empty.
		if(sortFields == null) sortFields = new FieldMapping[0];

		try
		{
			for(Enumeration groupIdEnum = groupIds.elements(); groupIdEnum.hasMoreElements();)
			{
				GroupInformation giTmp = (GroupInformation)groupIdEnum.nextElement();

				debugOut("Getting images in group " + giTmp.getGroupID() + ".");

				//determine which server we should talk to
				CollectionConnection connToUse = getCollectionConnection(giTmp.getTci());

				//begin constructing the request
				InsightRequest outReq = InsightRequest.newRequest(33, connToUse.tci, getLocalAddress());

				//add the parameters
				outReq.addIntegerParam("GROUP_ID", giTmp.getGroupID());
				outReq.addIntegerParam("PROFILE_ID", giTmp.getTci().getProfileID());
				outReq.addIntegerParam("USER_COLLECTION", giTmp.getTci().getUserCollection());
				outReq.addBooleanParam("EXCLUDE_SPS", false);
				outReq.addObjectParam("SORT_FIELDS", InsightUtilities.toVector(sortFields));
				outReq.addCollectionKeyParam(giTmp.getTci());

				//send the request to the server
				connToUse.oos.writeObject(outReq);
				connToUse.oos.flush();

				//	wait for, and get, the response
				debugOut("Waiting for data.");
				// With no input, this group adds nothing and the loop goes on to the next group.
				if(waitForInput(connToUse) > 0)
				{
					//read the size that the set of images in the group will be
					int setSize = connToUse.ois.readInt();
					debugOut("Awaiting " + setSize + " images.");
					//read the set of images
					for(int i = 0; i < setSize; i++)
					{
						// Exactly setSize objects follow the count. Reading fewer would leave
						// objects in the stream for the next request on this connection.
						imagesInGroup.add((ImageInGroup)connToUse.ois.readObject());
					}
				}
			}
			debugOut("Gathered " + imagesInGroup.size() + " images in the group.");
		}
		catch(Exception e)
		{
			debugOut("Exception in getImagesInGroup(): " + e, 2);
		}

		// The sort runs after the catch, so images gathered before a failure are still sorted and
		// returned. An exception ends the loop, and later groups are not queried.
		Collections.sort(imagesInGroup);
		return imagesInGroup;
	}


	/**
	 *  Get all of the files associated with the image with imageID
	 *
	 * @param  imageID
	 * @param  connKey
	 * @return          The imageFiles value
	 */
	public Vector getImageFiles(long imageID, CollectionKey connKey)
	{
		debugOut("Getting image files " + imageID + ".");

		Vector imageFiles = new Vector();

		try
		{
			//determine which server we should talk to
			CollectionConnection connToUse = getCollectionConnection(connKey);

			//begin constructing the request
			InsightRequest outReq = InsightRequest.newRequest(34, connToUse.tci, getLocalAddress());
			//add the parameters
			outReq.addLongParam("MEDIA_ID", imageID);
			outReq.addIntegerParam("PROFILE_ID", connToUse.tci.getProfileID());
			outReq.addIntegerParam("USER_COLLECTION", connToUse.tci.getUserCollection());
			outReq.addBooleanParam("EXCLUDE_SPS", false);
			outReq.addStringParam("INSTITUTION_ID", connToUse.tci.getInstitutionID());
			outReq.addStringParam("VCID", connToUse.tci.getVCID());

			//send the request to the server
			connToUse.oos.writeObject(outReq);
			connToUse.oos.flush();

			//wait for, and get, the response
			debugOut("Waiting for data.");
			if(waitForInput(connToUse) > 0)
			{
				//	read the results
				imageFiles = (Vector)connToUse.ois.readObject();
			}
		}
		catch(Exception e)
		{
			debugOut("Exception in getImageFiles():" + e, 2);
		}

		return imageFiles;
	}


	/**
	 *  Get the file of the image with imageID at the given resolution
	 *
	 * @param  imageID
	 * @param  connKey
	 * @param  resolution
	 * @return            the image file
	 */
	public ImageFile getImageFile(long imageID, CollectionKey connKey, int resolution)
	{
		debugOut("Getting image file " + imageID + ".");

		// null is returned when no reply arrives or the request fails.
		ImageFile imageFile = null;
		try
		{
			CollectionConnection connToUse = getCollectionConnection(connKey);

			InsightRequest outReq = InsightRequest.newRequest(35, connToUse.tci, getLocalAddress());

			//add the parameters
			outReq.addLongParam("MEDIA_ID", imageID);
			outReq.addIntegerParam("RESOLUTION", resolution);
			outReq.addIntegerParam("PROFILE_ID", connToUse.tci.getProfileID());
			outReq.addIntegerParam("USER_COLLECTION", connToUse.tci.getUserCollection());
			outReq.addBooleanParam("EXCLUDE_SPS", false);
			outReq.addStringParam("INSTITUTION_ID", connToUse.tci.getInstitutionID());
			outReq.addStringParam("VCID", connToUse.tci.getVCID());

			//send the request to the server
			connToUse.oos.writeObject(outReq);
			connToUse.oos.flush();

			//wait for, and get, the response
			debugOut("Waiting for data.");
			if(waitForInput(connToUse) > 0)
			{
				//	read the results
				imageFile = (ImageFile)connToUse.ois.readObject();
			}
		}
		catch(Exception e)
		{
			debugOut("Exception in getImageFile(): " + e, 2);
		}

		return imageFile;
	}


	/**
	 *  Get the number of images in the group
	 *
	 * @param  groupInfo
	 * @return          The imageCount value
	 */
	public int getImageCount(GroupInformation groupInfo)
	{
		debugOut("Getting image count.");

		// 0 is also returned on no reply or failure, so it cannot be told apart from an empty
		// group.
		int imageCount = 0;
		try
		{
			CollectionConnection connToUse = getCollectionConnection(groupInfo.getTci());

			InsightRequest outReq = InsightRequest.newRequest(69, connToUse.tci, getLocalAddress());

			//add the parameters
			outReq.addObjectParam("GROUP_INFORMATION", groupInfo);

			//send the request to the server
			connToUse.oos.writeObject(outReq);
			connToUse.oos.flush();

			//wait for, and get, the response
			debugOut("Waiting for data.");
			if(waitForInput(connToUse) > 0)
			{
				//	read the results
				imageCount = connToUse.ois.readInt();
			}
		}
		catch(Exception e)
		{
			debugOut("Exception in getImageCount(): " + e, 2);
		}

		return imageCount;
	}


	/**
	 *  Updates an igf file from the current group, gathering basic
	 * information from every image in the group.
	 *
	 * @param  ifgToUpdate
	 * @param  creatorName name of creator of this file
	 * @param  creatorInfo info about creator of this file
	 * @param  groupIds
	 */
	public void updateImageGroupFile(ImageGroupFile ifgToUpdate, String creatorName, String creatorInfo, Vector groupIds)
	{
		try
		{
			// A null file is skipped without any request being sent.
			if(ifgToUpdate != null)
			{
				//	update the list of all images in the group
				ifgToUpdate.setImagesInGroup(getImagesInGroup(groupIds, null));

				//	update the creator info
				ifgToUpdate.setCreator(creatorName, creatorInfo);
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in getImageGroupFile(): " + e, 2);
		}
	}


	/**
	 *  Create a single GroupInformation from an ImageGroupFile by getting that
	 * information from every collection
	 *
	 * @param  igf The ImageGroupFile
	 * @return Vector The IGF followed by the GroupInformation objects
	 */
	public Vector openImageGroupFile(ImageGroupFile igf)
	{
		CollectionConnection ccTmp = null;
		Vector compositeResults = new Vector();

		//	add igf info at position 0 of the results
		compositeResults.add(igf);

		// igf must not be null: this dereference is outside the try, so a null would throw out of
		// the method.
		debugOut("Open image group file: " + igf.getGroupName());

		try
		{
			//	create a list of images for the request (note that the each order is kept)
			Vector allImages = igf.getImagesInGroup();
			//	create a list of the root mvis for the request (note that each order is kept)
			Vector allMVIs = igf.getMviSerieses();

			//	send request to all collections (it is also possible for the IGF to reference only one collection)
			for(int i = 0; i < collectionConnections.size(); i++)
			{
				ccTmp = (CollectionConnection)collectionConnections.get(i);

				Vector imagesInGroup = new Vector();
				Vector mviRoots = new Vector();

				ImageInGroup imgTmp = null;
				//	find the images belonging to the current collection
				for(int j = 0; j < allImages.size(); j++)
				{
					imgTmp = (ImageInGroup)allImages.get(j);
					//if the current image belongs to the current collection
					if(CollectionKeyDistributor.keysAgree(imgTmp, ccTmp.tci)) imagesInGroup.add(imgTmp);
				}

				MultiviewImageSeries mviTmp = null;
				//	find the mvis belonging to the current collection
				for(int j = 0; j < allMVIs.size(); j++)
				{
					mviTmp = (MultiviewImageSeries)allMVIs.get(j);
					//if the current mvi belongs to the current collection
					if(CollectionKeyDistributor.keysAgree(mviTmp, ccTmp.tci)) mviRoots.add(new Long(mviTmp.getImageID()));
				}

				//	request a group from the lists of this collection
				InsightRequest outReq = InsightRequest.newRequest(58, ccTmp.tci, getLocalAddress());
				outReq.addStringParam("VCID", ccTmp.tci.getVCID());
				outReq.addObjectParam("IMAGES", imagesInGroup);
				outReq.addObjectParam("MVI_IDS", mviRoots);
				outReq.addIntegerParam("PROFILE_ID", ccTmp.tci.getProfileID());
				outReq.addIntegerParam("USER_COLLECTION", ccTmp.tci.getUserCollection());
				outReq.addBooleanParam("EXCLUDE_SPS", false);

				//	send the request
				ccTmp.oos.writeObject(outReq);
				ccTmp.oos.flush();

				//	wait for the response
				debugOut("Waiting for data.");
				if(waitWhileKeepAlive(1, ccTmp) > 0)
				{
					//	read the response in from the server
					GroupInformation giTmp = (GroupInformation)ccTmp.ois.readObject();
					giTmp.setGroupName(igf.getGroupName());
					giTmp.setTci(ccTmp.tci);
					compositeResults.add(giTmp);
					debugOut("Group ID: " + giTmp.getGroupID());

					//	place the groupID in the mvi
					for(int j = 0; j < allMVIs.size(); j++)
					{
						mviTmp = (MultiviewImageSeries)allMVIs.get(j);
						//	if the mvi coming out of the igf refers to the images in the group we were given
						if(CollectionKeyDistributor.keysAgree(mviTmp, ccTmp.tci)) mviTmp.setGroupID(giTmp.getGroupID());
					}
				}
			}
		}
		catch (Exception ex)
		{
			debugOut("Exception in openImageGroupFile(): " + ex);
		}

		return compositeResults;
	}


	/**
	 *  Create a single groupID from an list of images given to us
	 *
	 * @param  imagesInGroup
	 * @param  connKey
	 * @param  groupName
	 * @return          The group ID, or 0 if none was received
	 */
	public int openGroupFile(String groupName, Vector imagesInGroup, CollectionKey connKey)
	{
		// 0 is returned when no reply arrives or an exception occurs.
		int groupId = 0;

		debugOut("Open local group: " + groupName);

		try
		{
			//	find the connection to this collection
			CollectionConnection ccTmp = getCollectionConnection(connKey);

			InsightRequest outReq = InsightRequest.newRequest(32, ccTmp.tci, getLocalAddress());
			//add the parameters
			outReq.addStringParam("GROUP_NAME", groupName);
			outReq.addStringParam("VCID", ccTmp.tci.getVCID());
			outReq.addObjectParam("IMAGES_IN_GROUP", imagesInGroup);

			//	send the request
			ccTmp.oos.writeObject(outReq);
			ccTmp.oos.flush();

			//	wait for the response
			debugOut("Waiting for data.");
			if(waitForInput(ccTmp) > 0)
			{
				//	read the response in from the server
				groupId = ccTmp.ois.readInt();
				debugOut("Group ID: " + groupId);
			}
		}
		catch(Exception e)
		{
			debugOut("Exception in openLocalGroup(): " + e, 2);
		}

		return groupId;
	}


	/**
	 *  This will either return the one GroupInformation object associated with
	 * that grouName/connKey or it will return a GroupInformation in more then
	 * one collection.
	 *
	 * @param  groupName
	 * @param  connKey
	 * @param  vcid
	 * @param  thumbnailSize 
	 * @param  isForSearchResults
	 * @return List of the IFG and GroupInformation objects
	 */
	public Vector openGroup(String groupName, CollectionKey connKey, String vcid, int thumbnailSize, boolean isForSearchResults)
	{
		Vector compositeResults = new Vector();
		// On the non-search path this IGF is replaced by the one the server sends, if a reply
		// arrives.
		ImageGroupFile igfTmp = new ImageGroupFile(groupName);

		debugOut("Open group: " + groupName);

		if(isForSearchResults)
		{
			igfTmp.setGroupName(groupName);
			compositeResults.add(igfTmp);

			try
			{
				//  Determine which collection we should talk to
				CollectionConnection connToUse = getCollectionConnection(connKey);

				// begin constructing the request
				InsightRequest openRequest = InsightRequest.newRequest(38, connToUse.tci, getLocalAddress());

				openRequest.addStringParam("GROUP_NAME", groupName);
				// This path sends connKey's VCID, not the VCID of the connection that was picked.
				openRequest.addStringParam("VCID", connKey.getVCID());
				openRequest.addIntegerParam("PROFILE_ID", connToUse.tci.getProfileID());
				openRequest.addIntegerParam("USER_COLLECTION", connToUse.tci.getUserCollection());
				openRequest.addBooleanParam("EXCLUDE_SPS", false);

				//send the request to the server
				connToUse.oos.writeObject(openRequest);
				connToUse.oos.flush();

				//  wait for, and get, the response
				debugOut("Waiting for data.");
				if(waitForInput(connToUse) > 0)
				{
					GroupInformation groupInfo = null;

					//  get the group information
					groupInfo = (GroupInformation)connToUse.ois.readObject();

					if(groupInfo != null)
					{
						//  set this information and add it to the results
						groupInfo.setTci(connToUse.tci);
						// Position 0 holds the IGF, and the GroupInformation follows it.
						compositeResults.add(groupInfo);
						debugOut("Received: " + compositeResults);

						Vector mvis = getMultiviewImages(groupInfo.getGroupID(), connToUse.tci);
						igfTmp.setMviSerieses(mvis);
					}
					else
						debugOut("Error opening group on server side.");
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				debugOut("Exception in openGroup().", 2);
			}
		}
		else
		{
			try
			{
				//		1)  determine which collection we should talk to
				CollectionConnection connToUse = getCollectionConnection(connKey);

				//		2)  begin constructing the request
				InsightRequest outReq = InsightRequest.newRequest(11, connToUse.tci, getLocalAddress());

				//add the parameters
				outReq.addStringParam("GROUP_NAME", groupName);
				// The key sent is built from connKey's institution and collection with the vcid
				// argument, so the VCID in the request can differ from the connection's own.
				outReq.addCollectionKeyParam(new CollectionKeyWrapper(connKey.getInstitutionID(), connKey.getCollectionID(), vcid));
				outReq.addIntegerParam("PROFILE_ID", connToUse.tci.getProfileID());
				outReq.addIntegerParam("USER_COLLECTION", connToUse.tci.getUserCollection());
				outReq.addBooleanParam("EXCLUDE_SPS", false);
				outReq.addIntegerParam("THUMBNAIL_SIZE", thumbnailSize);

				//		3)  send the request to the server
				connToUse.oos.writeObject(outReq);
				connToUse.oos.flush();

				//		4)  wait for, and get, the response
				debugOut("Waiting for data.");

				GroupInformation giTmp = null;
				int groupId = 0;
				boolean serverError = false;
				// The server writes three values in order: the IGF, the GroupInformation, then the
				// group ID as an int. All three must be read, in this order, to keep the stream
				// aligned for the next request on this connection.
				if(waitWhileKeepAlive(1, connToUse) > 0)
				{
					//	get the igf back
					igfTmp = (ImageGroupFile)connToUse.ois.readObject();
					//	get the group information
					giTmp = (GroupInformation)(connToUse.ois.readObject());
					//	get the groupID
					groupId = connToUse.ois.readInt();

					// The flag is set only when a GroupInformation arrived, and the block at the
					// pack step dereferences giTmp only under it.
					if(giTmp != null) serverError = true;
					else debugOut("Error opening group on server side.");
				}

				//		5) pack the IGF and add the info of the requested group
				igfTmp.setGroupName(groupName);
				compositeResults.add(igfTmp);
				if(serverError)
				{
					giTmp.setGroupName(groupName);
					giTmp.setGroupID(groupId);
					giTmp.setTci(connToUse.tci);
					compositeResults.add(giTmp);
					debugOut("Received: " + compositeResults);
				}

				//	6) make requests to every server that *is not* the one that was just connected to
				for(Enumeration e = collectionConnections.elements(); e.hasMoreElements();)
				{
					CollectionConnection ccTmp = (CollectionConnection)e.nextElement();

					//	if this is *not* the existing CollectionConnection then proceed
					if(!CollectionKeyDistributor.keysAgree(connKey, ccTmp.tci))
					{
						giTmp = null;

						//  construct the request for a new group
						InsightRequest request = InsightRequest.newRequest(7, ccTmp.tci, getLocalAddress());
						request.addStringParam("VCID", ccTmp.tci.getVCID());

						//  now send and await the response
						ccTmp.oos.writeObject(request);
						ccTmp.oos.flush();

						debugOut("Waiting for data.");
						if(waitForInput(ccTmp) > 0)
						{
							giTmp = new GroupInformation();
							giTmp.setGroupName(groupName);
							giTmp.setGroupID(ccTmp.ois.readInt());
							giTmp.setTci(ccTmp.tci);
						}

						if(giTmp != null) compositeResults.add(giTmp);
						else
						{
							debugOut("Error opening group on server side.");
							giTmp = null;
						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				debugOut("Exception in openGroup().", 2);
			}
		}

		return compositeResults;
	}


	/**
	 *  Open a virtual group in every collection that belongs to the virtual
	 * collection of connKey, creating a new group where none was received.
	 *
	 * @param groupName name of the group in each collection
	 * @param connKey CollectionKey we talking ot
	 * @param thumbnailSize 
	 * @param openDirectly
	 * @return the IFG followed by the GroupInformation objects of the collections
	 */
	public Vector openVirtualGroup(String groupName, CollectionKey connKey, int thumbnailSize, boolean openDirectly)
	{
		Vector compositeResults = new Vector();

		ImageGroupFile igfTmp = new ImageGroupFile(groupName);
		compositeResults.add(igfTmp);

		/*
		 *		this request actually gathers three pieces of info: an IFG, a reference to all of the MISs in the group and
		 *		the reference for the newly created subgroup on this collection
		 */

		debugOut("Open virtual group: " + groupName);

		try
		{
			// In the direct path a collection that returns no group is only logged. Unlike the
			// other path, no new group is created for it.
			if(openDirectly)
			{
				GroupInformation giTmp = null;

				for(int i = 0; i < collectionConnections.size(); i++)
				{
					CollectionConnection connection = (CollectionConnection)collectionConnections.get(i);

					//	only open the group in collections of the same virtual collection
					if(connKey.getVCID().equals(connection.tci.getVCID()))
					{
						// begin constructing the request
						InsightRequest openRequest = InsightRequest.newRequest(38, connection.tci, getLocalAddress());
						openRequest.addStringParam("GROUP_NAME", groupName);
						openRequest.addStringParam("VCID", connection.tci.getVCID());
						openRequest.addIntegerParam("PROFILE_ID", connection.tci.getProfileID());
						openRequest.addIntegerParam("USER_COLLECTION", connection.tci.getUserCollection());
						openRequest.addBooleanParam("EXCLUDE_SPS", false);

						//send the request to the server
						connection.oos.writeObject(openRequest);
						connection.oos.flush();

						//  wait for, and get, the response
						debugOut("Waiting for data.");
						if(waitWhileKeepAlive(1, connection) > 0)
						{
							//  get the group information
							giTmp = (GroupInformation)connection.ois.readObject();

							if(giTmp != null)
							{
								//  set this information and add it to the results
								giTmp.setTci(connection.tci);
								compositeResults.add(giTmp);

								Vector mvis = getMultiviewImages(giTmp.getGroupID(), connection.tci);
								for(int j = 0; j < mvis.size(); j++)
								{
									MultiviewImageSeries mviTmp = (MultiviewImageSeries)mvis.get(j);
									igfTmp.addMultiviewImage(mviTmp);
								}
							}
							else debugOut("Error opening group on server side.");
						}
					}
				}
			}
			else
			{
				//	request the virtual presentation from every collection of the same virtual collection
				for(int i = 0; i < collectionConnections.size(); i++)
				{
					CollectionConnection ccTmp = (CollectionConnection)collectionConnections.get(i);
					boolean foundGroup = false;

					//	if this is the correct collection grouping then request the VirtualPresentation
					if(connKey.getVCID().equals(ccTmp.tci.getVCID()))
					{
						//	construct the Request (Get Virtual Images)
						InsightRequest request = InsightRequest.newRequest(11, ccTmp.tci, getLocalAddress());
						request.addStringParam("GROUP_NAME", groupName);
						request.addCollectionKeyParam(ccTmp.tci);
						request.addIntegerParam("PROFILE_ID", ccTmp.tci.getProfileID());
						request.addIntegerParam("USER_COLLECTION", ccTmp.tci.getUserCollection());
						request.addBooleanParam("EXCLUDE_SPS", false);
						request.addIntegerParam("THUMBNAIL_SIZE", thumbnailSize);

						//	send the request
						ccTmp.oos.writeObject(request);
						ccTmp.oos.flush();

						//	wait for the response
						debugOut("Waiting for data.");
						// The IGF, GroupInformation and int group ID must all be read even if the
						// GroupInformation is null; otherwise the unread bytes would be taken as
						// the reply to the request-7 fallback below.
						if(waitWhileKeepAlive(1, ccTmp) > 0)
						{
							//	gather up the response info
							ImageGroupFile igfTmp2 = (ImageGroupFile)ccTmp.ois.readObject();
							GroupInformation groupInfoTmp = (GroupInformation)(ccTmp.ois.readObject());
							// This int replaces the group ID inside groupInfoTmp when it is packed
							// below.
							int groupId = ccTmp.ois.readInt();

							//	if we correctly created the virtual presentation, pack the info
							if(groupInfoTmp != null)
							{
								// Series from every answering collection are merged into the
								// single IGF at position 0, in connection order.
								Vector imageSerieses = igfTmp2.getImageSerieses();
								for(int j = 0; j < imageSerieses.size(); j++)
								{
									ImageSeries isTmp = (ImageSeries)imageSerieses.get(j);
									igfTmp.addImageSeries(isTmp);
								}

								Vector mviSerieses = igfTmp2.getMviSerieses();
								for(int j = 0; j < mviSerieses.size(); j++)
								{
									MultiviewImageSeries mviTmp = (MultiviewImageSeries)mviSerieses.get(j);
									igfTmp.addMultiviewImage(mviTmp);
								}

								groupInfoTmp.setGroupName(groupName);
								groupInfoTmp.setGroupID(groupId);
								groupInfoTmp.setTci(ccTmp.tci);

								compositeResults.add(groupInfoTmp);

								//	we found the group information in this collection
								foundGroup = true;
							}
						}
					}

					//	if no group information was received from this collection, create a new group in it
					if(!foundGroup && connKey.getVCID().equals(ccTmp.tci.getVCID()))
					{
						debugOut("Constructing new group.");

						//	construct the request for a new group
						InsightRequest request = InsightRequest.newRequest(7, ccTmp.tci, getLocalAddress());
						request.addStringParam("VCID", ccTmp.tci.getVCID());

						//	now send and await the response
						ccTmp.oos.writeObject(request);
						ccTmp.oos.flush();

						debugOut("Waiting for data.");

						if(waitForInput(ccTmp) > 0)
						{
							//	gather up the response info
							GroupInformation groupInfoTmp = new GroupInformation();
							groupInfoTmp.setGroupName(groupName);
							groupInfoTmp.setGroupID(ccTmp.ois.readInt());
							groupInfoTmp.setTci(ccTmp.tci);

							//	pack the info
							compositeResults.add(groupInfoTmp);
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			debugOut("Exception in openVirtualGroup().", 2);
		}

		return compositeResults;
	}


	/**
	 *  Open the initial group of every collection, one thread per collection,
	 * and wait until all of them have finished or one has failed.
	 *
	 * @return          The IGF followed by the GroupInformation objects
	 */
	public Vector openInitialGroups()
	{
		final Vector toReturn = new Vector();
		final ImageGroupFile igf = new ImageGroupFile();
		toReturn.add(igf);

		final MutableObject exceptionHolder = new MutableObject();
		// A synchronized set, because each downloader removes itself from its own thread while the
		// caller polls size().
		final MutableObject threadsHolder = new MutableObject(Collections.synchronizedSet(new HashSet()));
		final Vector emptyMviSerieses = new Vector();

		//open initial collection queries in one or more other connections
		for(Enumeration e = collectionConnections.elements(); e.hasMoreElements();)
		{
			final CollectionConnection cc = (CollectionConnection)e.nextElement();

			class InitialGroupDownloader extends Thread
			{
				MutableObject exception;
				MutableObject nonFinishedThreads;
				CollectionConnection cc;

				/**
				 * The set entry is added here on the calling thread, before start(), so the wait
				 * loop below never sees an empty set while threads are still pending; adding it in
				 * run() could let the loop exit before any thread has begun.
				 */
				public InitialGroupDownloader(MutableObject exception, MutableObject nonFinishedThreads, CollectionConnection cc)
				{
					this.exception = exception;
					this.nonFinishedThreads = nonFinishedThreads;
					this.cc = cc;
					((Set)nonFinishedThreads.getValue()).add(this);
				}

				public void run()
				{
					try
					{
						String initialGroup = cc.tci.getInitialGroupOpen();
						// Every downloader writes its own initial group name into the shared IGF.
						igf.setGroupName(initialGroup);
						Object groupInfo = null;

						//  construct the Request
						InsightRequest request = InsightRequest.newRequest(38, cc.tci, getLocalAddress());
						request.addStringParam("GROUP_NAME", initialGroup);
						request.addStringParam("VCID", cc.tci.getVCID());
						request.addIntegerParam("PROFILE_ID", cc.tci.getProfileID());
						request.addIntegerParam("USER_COLLECTION", cc.tci.getUserCollection());
						request.addBooleanParam("EXCLUDE_SPS", false);

						//  now send and await the response
						cc.oos.writeObject(request);
						cc.oos.flush();

						InsightSmartClient.debugOut("Waiting for data.");

						if(InsightSmartClient.this.waitForInput(cc) > 0)
						{
							//  get the group information
							groupInfo = (GroupInformation)cc.ois.readObject();

							if(groupInfo != null)
							{
								//  set this information and add it to the results
								((GroupInformation)groupInfo).setTci(cc.tci);
								// toReturn is a Vector, whose add is synchronized, so downloaders
								// can append concurrently. GroupInformation entries follow thread
								// completion order, not connection order.
								toReturn.add(groupInfo);
								InsightSmartClient.debugOut("Received: " + toReturn);
							}
							else InsightSmartClient.debugOut("Error opening group on server side.");
						}
					}
					catch (Exception ex)
					{
						// Only the first exception is kept. Later ones are dropped, so the log
						// below reports a single failure even if several collections failed.
						synchronized(exception)
						{
							if(exception.getValue() == null)
							{
								exception.setValue(ex);
							}
						}
					}
					finally
					{
						((Set)nonFinishedThreads.getValue()).remove(this);
					}
				}

			}

			new InitialGroupDownloader(exceptionHolder, threadsHolder, cc).start();
		}

		// The loop ends at the first recorded exception or when every downloader has removed
		// itself. After an exception, threads still running are not waited for and may add to
		// toReturn after it has been returned.
		while ( (exceptionHolder.getValue() == null) && (((Set)threadsHolder.getValue()).size() >0) )
		{
			try
			{
				Thread.sleep(50);
			}
			catch (InterruptedException e)
			{
			}
		}

		Exception ex = (Exception) exceptionHolder.getValue();
		if(ex != null) debugOut("Exception in openInitialGroups():\n" + InsightUtilities.getStackTrace(ex), 2);

		// The IGF always leaves with an empty MVI list, whatever the downloaders received.
		igf.setMviSerieses(emptyMviSerieses);

		return toReturn;
	}


	/**
	 *  Get the field standard mismatches of a collection
	 *
	 * @param  connKey
	 * @return          The FieldStandardMismatches objects
	 */
	public Vector getMismatchedFields(CollectionKey connKey)
	{
		Vector retVector = new Vector();
		try
		{
			CollectionConnection deviantConnection = getCollectionConnection(connKey);
			// Without a connection for connKey, an empty Vector is returned and nothing is sent.
			if(deviantConnection != null)
			{
				//send the request
				InsightRequest outReqSub = InsightRequest.newRequest(71, deviantConnection.tci, getLocalAddress());
				deviantConnection.oos.writeObject(outReqSub);
				deviantConnection.oos.flush();
				//get the response
				if(waitForInput(1, WAIT_LIMIT * 5L, deviantConnection) > 0)
				{
					// The count is followed by exactly that many FieldStandardMismatches objects,
					// and all of them are read.
					int NumOfMismatches = deviantConnection.ois.readInt();

					for(int j = 0; j < NumOfMismatches; j++)
					{
						retVector.add((FieldStandardMismatches)(deviantConnection.ois.readObject()));
					}
				}
			}
		}
		catch(Exception e)
		{
			debugOut("Exception in getMismatchedFields(), exc: " + e, 2);
		}
		return retVector;
	}

	/**
	 *  Get an ordered list of standards preferences
	 *
	 * @param  connKey
	 * @return          The standard names in order of preference
	 */
	public Vector getStandardPreferences(CollectionKey connKey)
	{
		Vector retVector=new Vector(0);
		try
		{
			CollectionConnection selectedConnection = getCollectionConnection(connKey);

			//send the request
			InsightRequest request = InsightRequest.newRequest(70, selectedConnection.tci, getLocalAddress());

			request.addCollectionKeyParam(selectedConnection.tci);

				selectedConnection.oos.writeObject(request);
	 		selectedConnection.oos.flush();
			//get the response
			if(waitForInput(1, WAIT_LIMIT * 5L, selectedConnection) > 0)
			{
				int NumStandards = selectedConnection.ois.readInt();
				// The capacity is preset to the announced count, and the Vector is filled in the
				// server's order of preference.
				retVector=new Vector(NumStandards);
				debugOut("Standard list (in order of preference) for: "+selectedConnection.tci.collectionName, 3);
				for(int j = 0; j < NumStandards; j++)
				{
					String standardTmp=(String)selectedConnection.ois.readObject();
					debugOut("Standard "+j + ": "+standardTmp, 3);
					retVector.add(standardTmp);
				}
			}
		}
		catch(Exception e)
		{
			debugOut("Exception in getStandardPreferences(), exc: " + e, 2);
		}
		return retVector;
	}


	/**
	 *  Ask the server whether a field standard name is unique.
	 *
	 * @param FieldStandardName
	 * @return true if unique, false otherwise
	 */

	public boolean isFieldStandardNameUnique(String FieldStandardName)
	{
		// false is also returned when no reply arrives or the request fails, not only when the
		// name is taken.
		boolean unique=false;
		try
		{
			debugOut("in isFieldStandardNameUnique().");
			//pick the first connection to contact server
			CollectionConnection connToUse = getFirstCollectionConnection();

			//construct the request
			InsightRequest outReq = InsightRequest.newRequest(147, connToUse.tci, getLocalAddress());
			outReq.addStringParam("FIELD_STANDARD_NAME", FieldStandardName);

			//		3)  send the request to the server
			connToUse.oos.writeObject(outReq);
			connToUse.oos.flush();

			//		4)  wait for, and get, the response
			debugOut("Waiting for data.");
			if(waitForInput(connToUse) > 0)
			{
				debugOut("Receiving data.");
				unique=connToUse.ois.readBoolean();
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in isFieldStandardNameUnique():\n" + InsightUtilities.getStackTrace(e));
		}
		return unique;
	}

}
