package com.talrabex.insight.server;

import com.talrabex.insight.core.util.DefaultTheme;
import com.talrabex.insight.server.backend.InsightBackendConnector;
import com.talrabex.insight.server.backend.TrinityConnector;
import com.talrabex.insight.server.links.LinkCodeGenerator;
import com.talrabex.insight.server.links.LinkFieldMapping;
import com.talrabex.insight.server.mvi.MultiviewImageSeries;
import com.talrabex.insight.server.mvi.MultiviewImageSlide;
import com.talrabex.insight.server.presentation.ImageSeries;
import com.talrabex.insight.server.presentation.ImageSeriesSlide;

import java.awt.Rectangle;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Serves one client request per handler. Parameters come from request, and the reply is written to
 * oos in a fixed order that the client reads back. Every handler catches its exceptions and only
 * logs them, so a failure partway through leaves the client with no reply or a partial one. Link
 * files and the link inventory are guarded by the LinkFileManager monitor. Presentation and
 * multiview files are guarded by their own managers' monitors.
 */
public class InsightSmartServicer implements Runnable, InsightServicerCommands
{
	protected InsightSmartServer serverParent;
	protected String clientIP;
	protected ObjectOutputStream oos;
	protected InsightRequest request;
	
	
	/**
	 * Removes link(S) from a certain file, be it the group, collection or
	 * root file.
	 */
	protected void removeLink()
	{
		debugOut("in removeLink()");
		
		try
		{
			// Get link info of the link to be removed.
			CollectionKey coll = request.getCollectionKeyParam();
			String group = request.getStringParam("LINK_GROUP_NAME");
			String linkGroupCodeKey = request.getStringParam("LINK_GROUP_CODE_KEY");
			long mediaID = request.getLongParam("LINK_MEDIA_ID");
			Rectangle region = (Rectangle) request.getObjectParam("LINK_REGION");
			int fileType = request.getIntegerParam("LINK_SAVE_LOCATION");
			// Stays false for any LINK_SAVE_LOCATION other than 0 (collection file) or 1 (group
			// file), so the client is told the removal failed.
			boolean success = false;
			
			// Ensure that only this thread modifies the files or links at one time.
			synchronized(serverParent.getLinkFileManager())
			{
				// Delete link from collection file.
				if (fileType == 0)
				{
					success = serverParent.getLinkFileManager().deleteLink(coll, mediaID, region);
					
					String code = LinkCodeGenerator.getCollectionLinkCode(coll);
					// The link is unpublished only after the file delete succeeded and only if its
					// code is in the inventory. Both steps run under the one lock, so no other
					// handler holding it runs between them.
					if (success && serverParent.getLinkInventory().isInInventory(code))
						serverParent.unpublishLink(code, region, mediaID);
					
				} // end if
				
				// Delete link from group file.
				else if (fileType == 1)
				{
					success = serverParent.getLinkFileManager().deleteLink(coll, group,
					linkGroupCodeKey, mediaID, region);
					
					String code = LinkCodeGenerator.getGroupLinkCode(coll, group,
					linkGroupCodeKey);
					
					if (success && serverParent.getLinkInventory().isInInventory(code))
						serverParent.unpublishLink(code, region, mediaID);
					
				} // end else if
				
			} // end synchronized
			
			// Send success boolean to the client.
			oos.writeBoolean(success);
			oos.flush();
			
		} // end try
		
		catch (Exception ex)
		{
			debugOut("Exception in removeLink():\n" + InsightUtilities.convertStackTraceToString(ex));
			ex.printStackTrace();
		}
		
	} // end removeLink()
	
	
	/**
	 * Checks to see if a certain link code has ever been published to this
	 * Insight server.
	 */
	protected void hasLinkCode()
	{
		debugOut("in hasLinkCode()");
		
		try
		{
			// Get the link code to check for.
			String linkCode = request.getStringParam("LINK_CODE");
			boolean hasCode = false;
			
			// Check to see if this code is in the inventory of known codes.
			synchronized(serverParent.getLinkFileManager())
			{
				// Inventory reads take the LinkFileManager lock that publish, unpublish and remove
				// also hold.
				hasCode = serverParent.getLinkInventory().isInInventory(linkCode);
			}
			
			// Send the result to the client.
			oos.writeBoolean(hasCode);
			oos.flush();
			
		} // end try
		
		catch (Exception ex)
		{
			debugOut("Exception in hasLinkCode():\n" + InsightUtilities.convertStackTraceToString(ex));
		}
		
	} // end hasLinkCode()
	
	
	/**
	 * Publishes links under the given link code.
	 */
	protected void publishLinks()
	{
		debugOut("in publishLinks()");
		
		try
		{
			Integer uniqueRequestID = getRequestUniqueCollectionID(true);
			Vector links = (Vector) request.getObjectParam("LINKS");
			String linkCodes = request.getStringParam("LINK_CODE");
			
			// Ensure that only this thread modifies the files or links at one time.
			synchronized(serverParent.getLinkFileManager())
			{
				// The reply is true whenever this returns. On an exception nothing is written.
				serverParent.publishLinks(links, linkCodes, uniqueRequestID);
			}
			
			// Send the result to the client.
			oos.writeBoolean(true);
			oos.flush();
			
		} // end try
		
		catch (Exception ex)
		{
			debugOut("Exception in publishLinks():\n" + InsightUtilities.convertStackTraceToString(ex));
		}
		
	} // end publishLinks()
	
	
	/**
	 * Unpublishes link(S) based off the link code.
	 */
	protected void unpublishLinks()
	{
		debugOut("in unpublishLinks()");
		
		try
		{
			Vector links = (Vector) request.getObjectParam("LINKS");
			String linkCodes = request.getStringParam("LINK_CODE");
			
			// Ensure that only this thread modifies the files or links at one time.
			synchronized(serverParent.getLinkFileManager())
			{
				// The reply is true whenever this returns. On an exception nothing is written.
				serverParent.unpublishLinks(links, linkCodes);
			}
			
			// Send the result to the client.
			oos.writeBoolean(true);
			oos.flush();
			
		} // end try
		
		catch (Exception ex)
		{
			debugOut("Exception in unpublishLinks():\n" + InsightUtilities.convertStackTraceToString(ex));
		}
		
	} // end unpublishLinks()
	
	
	/**
	 * This function handles saving a new theme file to the server as well a
	 * resource files.
	 */
	protected void saveThemeFile()
	{
		debugOut("in saveThemeFile()");
		
		try
		{
			CollectionKey key = request.getCollectionKeyParam();
			DefaultTheme theme = (DefaultTheme) request.getObjectParam("COLLECTION_THEME");
			byte resourciesZip[] = (byte[]) request.getObjectParam("COLLECTION_THEME_ZIP");
			
			// A missing theme or key is answered with false without calling the theme manager. The
			// zip is passed on even when null.
			if ((theme != null) && (key != null))
			{
				// Write theme file + resources to the server and send the result to the client.
				oos.writeBoolean(serverParent.getThemeFileManager().saveThemeFile(
					getRequestUniqueCollectionID(),
					(TrinityConnector) getBackendConnector(),
					key, theme, resourciesZip));
				
			} // end if
			
			else
			{
				oos.writeBoolean(false);
				
			} // end else
			
			oos.flush();
			
		} // end try
		
		catch (Exception ex)
		{
			debugOut("Exception in saveThemeFile():\n" + InsightUtilities.convertStackTraceToString(ex));
		}
		
	} // end saveThemeFile()
	
	
	/**
	 * This function handles fetching a theme file from the server.
	 */
	protected void getThemeFileIfNecessary()
	{
		debugOut("in getThemeFile()");
		
		try
		{
			byte[] themeFile = null;
			CollectionKey key = request.getCollectionKeyParam();
			long clientCRC = request.getLongParam("COLLECTION_THEME_CRC");
			
			if (key != null)
			{
				themeFile = serverParent.getThemeFileManager().
					getThemeFile(key, clientCRC);
			} // end if
			
			// A null or empty result is answered with a lone false. Otherwise true is followed by
			// the bytes as one object.
			if ((themeFile != null) && (themeFile.length != 0))
			{
				// Let the client know that we have info for them.
				oos.writeBoolean(true);
				oos.writeObject(themeFile);
				
			} // end if
			
			else
			{
				// Let the client know that we have no data for them.
				oos.writeBoolean(false);
				
			} // end else
			
			oos.flush();
			
		} // end try
		
		catch (Exception ex)
		{
			debugOut("Exception in getThemeFile():\n" + InsightUtilities.convertStackTraceToString(ex));
		}
		
	} // end getThemeFileIfNecessary()
	
	
	/**
	 * Returns a unique list of data for a certain field for a certain group.
	 */
	protected void getUniqueList()
	{
		debugOut("in getUniqueList().");
		
		ConnectionKeeper connectionKeeper = new ConnectionKeeper(oos);
		try
		{
			// Get the collection unique ID.
			Integer uniqueID = getRequestUniqueCollectionID(true);
			
			// Read client request parameters.
			FieldMapping field = (FieldMapping) request.getObjectParam("FIELD_MAPPING");
			int groupID = request.getIntegerParam("GROUP_ID");
			int relationship = request.getIntegerParam("RELATIONSHIP");
			// COMPARATOR is only read when a relationship is given. Otherwise null is passed to
			// the backend.
			String comparator = null;
			
			if (relationship != FieldCriterion.NO_RELATIONSHIP)
			{
				comparator = request.getStringParam("COMPARATOR");
			}
			int threshold = request.getIntegerParam("THRESHOLD");
			boolean useCache = request.getBooleanParam("USE_CACHE");
			// Stays empty for non-link fields, so the backend query gets no link codes.
			Vector linkCodes = new Vector();
			boolean linkFieldSearch = false;
			CollectionKeyWrapper key = null;
			Vector userGroupShells = null;
			
			// Link search specifics:
			if (field instanceof LinkFieldMapping)
			{
				// Before we get the unique data, generate the link codes
				// for this collection.
				String institution = request.getCollectionKeyParam().getInstitutionID();
				String collection	 = request.getCollectionKeyParam().getCollectionID();
				String vcid = request.getCollectionKeyParam().getVCID();
				String localIPAddress = request.getStringParam("CLIENT_LOCAL_IP");
				
				userGroupShells =
					(Vector) request.getObjectParam("USER_GROUP_SHELLS");
					
				debugOut("Just recieved all of these items from InsightSmartClient.");
				debugOut("localIPAddress: " + localIPAddress);
				debugOut("userGroupShells: " + userGroupShells);
				key = new CollectionKeyWrapper(institution, collection, vcid);
				debugOut("collectionKey value is: "+key);
				// Generate the link codes.
				linkCodes = LinkCodeGenerator.getLinkCodes(key, clientIP, localIPAddress,
				userGroupShells);
				
				debugOut("linkCodes is as follows: "+linkCodes);
				// Flag this search as being a link search.
				linkFieldSearch = true;
				
			} // end if
			
			// Covers the publish and the backend query. Both reply paths below call sendSuccess
			// before writing, and the exception path calls sendFailure.
			connectionKeeper.start();
			// Publish the link(S) if we performed a link field search.
			if (linkFieldSearch)
			{
				// Ensure that only this thread modifies the files or links at one time.
				synchronized(serverParent.getLinkFileManager())
				{
					// Runs before the query, under the same link lock as the other publish and
					// unpublish calls.
					serverParent.publishLinks(key, userGroupShells, uniqueID);
				}
			}
			
			debugOut("Unique list, field mapping: [" + field.fieldStandardName +
			", " + field.fieldID + "], groupID: " + groupID + ", threshold: " +
			threshold);
			
			// Execute query.
			CriterionValue[] values = null;
			FieldMapping mapping = serverParent.getFSM(uniqueID).getFieldMapping(field);
			
			debugOut("mapping is: " + mapping);
			
			if (mapping != null)
			{
				values = getBackendConnector().getUniqueList(mapping,
				groupID, relationship, comparator, threshold, useCache, linkCodes);
			}
			else
			{
				// An untranslatable field is answered as an empty list (true, then 0) rather than
				// false.
				debugOut("Unable to translate field mapping: " + field +
					"");
				values = new CriterionValue[0];
			} // end else
				
			// Return result to client.
			if (values != null)
			{
				debugOut("" + values.length + " elements found.");
				connectionKeeper.sendSuccess();
				oos.writeBoolean(true);
				oos.writeInt(values.length);
				// Reply is true, the count, then each value in turn.
				for (int i = 0; i < values.length; i++)
				{
					oos.writeObject(values[i]);
				} // passes length, then each value
				
			} // end if
			
			else
			{
				connectionKeeper.sendSuccess();
				oos.writeBoolean(false);
			} // end else
				
			oos.flush();
		} // end try
		
		catch (Exception ex)
		{
			connectionKeeper.sendFailure();
			debugOut("Exception in getUniqueList() [Time: " + System.currentTimeMillis() + "]: " + ex);
			ex.printStackTrace();
		}
		
	} // end getUniqueList()
	
	
	/**
	 * Returns a list of all defined groups for this collection.
	 */
	protected void getGroupList()
	{
		debugOut("in getGroupList().");
		
		try
		{
			String vcid = request.getStringParam("VCID");
			boolean vcGroupsOnly = request.getBooleanParam("VC_GROUPS_ONLY", false);
			
			Integer uniqueID = getRequestUniqueCollectionID(true);
			InsightBackendConnector conn = getBackendConnector();
			// VC-groups-only requests get the whole list as one object. Otherwise the client gets
			// the count, each group name, and then possibly the presentation-name map.
			List groups = (vcGroupsOnly) ?
				conn.getVirtualCollectionList(uniqueID):
				conn.getGroupList(uniqueID, vcid);
				
			GroupInformation tmpInfo = null;

			// Keyed by group name, so groups sharing a name keep only the last one's presentation
			// names. Hashtable rejects null keys and values, so a null name or result here throws.
			Map presNamesByGroup = new Hashtable(0);

			if (!vcGroupsOnly)
			{
				// Collect the presentation names of each group.
				synchronized(serverParent.getPresFileManager())
				{
					for (int i = 0; (groups != null) && (i < groups.size()); i++)
					{
						tmpInfo = (GroupInformation) groups.get(i);
						presNamesByGroup.put(tmpInfo.getGroupName(),
							serverParent.getPresFileManager().getPresentationNames(tmpInfo.getGroupID()));
					}
				}
				oos.writeInt((groups != null) ? groups.size() : 0);
				for (int i = 0; (groups != null) && (i < groups.size()); i++)
				{
					GroupInformation tmpInfo2 = (GroupInformation) groups.get(i);
					oos.writeObject(tmpInfo2.getGroupName());
				}
				
				// Only clients whose version passes this check against 4.0.1 expect the map. Older
				// clients read no further item.
				if (InsightVersion.compareVersions(request.getVersion(),
					new InsightVersion(4, 0, 1), 7) && !vcGroupsOnly)
				{
					oos.writeObject(presNamesByGroup);
				}
			}			
			else
			{
				oos.writeObject(groups);
			}
			oos.flush();
		} // end try
		
		catch(Exception ex)
		{
			debugOut("exception in getGroupList().");
		}
		
	} // end getGroupList
	
	
	/**
	 * Returns the number of images in a certain image group.
	 */
	protected void getImageCount()
	{
		try
		{
			debugOut("in getImageCount().");
			
			GroupInformation info = (GroupInformation) request.getObjectParam("GROUP_INFORMATION");
			// A missing GROUP_INFORMATION throws here and the client gets no count.
			int imageCount = getBackendConnector().getImageCountOfGroup(
				(info).getGroupID());
			oos.writeInt(imageCount);
			oos.flush();
			
		} // end try
		
		catch (Exception ex)
		{
			debugOut("exception in getImageCount().");
		}
		
	} // end getImageCount()
	
	
	/**
	 * Returns a list of all collection names.
	 */
	protected void getCollectionList()
	{
		debugOut("in getCollectionList().");
		
		try
		{
			List descriptions = ((TrinityConnector)getBackendConnector()).getCollectionNames();
			oos.writeObject(descriptions);
			oos.flush();
		} // end try
		
		catch (Exception ex)
		{
			debugOut("exception in getCollectionList():\n" + InsightUtilities.getStackTrace(ex));
		}
		
	} // end getCollectionList()
	
	
	/**
	 * Returns <CODE>boolean</CODE> whether or not a specific group exists.
	 */
	protected void doesGroupExist()
	{
		debugOut("in doesGroupExist().");
		
		try
		{
			String groupName = request.getStringParam("GROUP_NAME");
			String vcid = request.getStringParam("VCID");
			Integer uniqueID = getRequestUniqueCollectionID(true);
			boolean groupExists = getBackendConnector().
				doesGroupExist(uniqueID, groupName, vcid);
				
			oos.writeBoolean(groupExists);
			oos.flush();
			
		} // end try
		
		catch (Exception ex)
		{
			debugOut("exception in doesGroupExist().");
		}
		
	} // end doesGroupExist()
	
	
	/**
	 * Returns the integer ID of a particular group based off the name.
	 */
	protected void getGroupId()
	{
		debugOut("in getGroupId().");
		
		try
		{
			String groupName = request.getStringParam("GROUP_NAME");
			String vcid = request.getStringParam("VCID");
			Integer uniqueID = getRequestUniqueCollectionID(true);
			
			int id = getBackendConnector().
				getGroupID(uniqueID, groupName, vcid);
				
			debugOut("Got group ID " + id + "");
			oos.writeInt(id);
			oos.flush();
			
		} // end try
		
		catch (Exception ex)
		{
			debugOut("Exception in getGroupId():\n" + InsightUtilities.getStackTrace(ex));
		}
		
	} // end getGroupId()
	
	
	/**
	 * Returns a <CODE>GroupInformation</CODE> object back to the client.
	 */
	protected void getGroupInformation()
	{
		debugOut("in getGroupInformation().");
		
		try
		{
			String groupName = request.getStringParam("GROUP_NAME");
			String vcid = request.getStringParam("VCID");
			int profileID = request.getIntegerParam("PROFILE_ID");
			int userCollection = request.getIntegerParam("USER_COLLECTION");
			Integer uniqueID = getRequestUniqueCollectionID(true);
			
			// EXCLUDE_SPS overrides both the profile and the user collection with -1.
			if (request.getBooleanParam("EXCLUDE_SPS"))
				profileID = userCollection = -1;
			
			// Get the group info from the backend.
			GroupInformation info = getBackendConnector().getGroupInformation(uniqueID, groupName, vcid, profileID, userCollection);
			
			debugOut("Group ID for group " + groupName + ": " +
			((info == null) ? "NOT FOUND" : info.getGroupID() + ""));
			
			oos.writeObject(info);
			oos.flush();
			
		} // end try
		
		catch (Exception ex)
		{
			debugOut("Exception in getGroupInformation():\n" + InsightUtilities.getStackTrace(ex));
		}
		
	} // end getGroupInformation()
	
	
	/**
	 * Adds the image with the specified ID to the group and sends the
	 * result back to the client.
	 */
	protected void addImage()
	{
		debugOut("in addImage().");
		
		try
		{
			int groupID = request.getIntegerParam("GROUP_ID");
			long mediaID = request.getLongParam("MEDIA_ID");
			boolean hasMVI = request.getBooleanParam("HAS_MVI");
			boolean hasMultiPages = request.getBooleanParam("HAS_MULTI_PAGE");
			int absoluteOrder = request.getIntegerParam("ABSOLUTE_ORDER");
			
			debugOut("adding image " + mediaID + " to group " + groupID + ".");
			boolean result = getBackendConnector().addImage(groupID, mediaID, hasMVI, hasMultiPages, absoluteOrder);
			oos.writeBoolean(result);
			oos.flush();
			
		} // end try
		
		catch (Exception ex)
		{
			debugOut("exception in addImage().");
		}
		
	} // end addImage
	
	
	/**
	 * Takes a batch of images, adds them and sends back the first image
	 * that was added successfully.
	 */
	protected void addImages()
	{
		debugOut("in addImages().");
		
		try
		{
			long transTotalTimeMillis = 0;
			Vector<ImageToProcess> images = (Vector<ImageToProcess>)
				request.getObjectParam("IMAGES");
			ImageToProcess img;
			
			Vector<ImageToProcess> successfulImages =
				new Vector<ImageToProcess>((images != null) ? images.size() : 0);
			
			if (images != null)
			{
				InsightBackendConnector conn = getBackendConnector();
				
				transTotalTimeMillis = System.currentTimeMillis();
				// addBatchImages sets each element's success flag, and the flags are read back
				// below.
				conn.addBatchImages(images);
				
				for (int i = 0; i < images.size(); i++)
				{
					img = (ImageToProcess) images.elementAt(i);
					
					if (img.success)
						successfulImages.addElement(img);
					
				} // end for
				
				debugOut("Total time to add images: " +
				(System.currentTimeMillis() - transTotalTimeMillis));
				
			} // end if
			
			// Only the first successfully added image is sent back.
			if (successfulImages != null && successfulImages.size() > 1)
			{
				// The client receives an empty vector when nothing succeeded or IMAGES was null.
				// Otherwise it gets a vector holding only the first success.
				img = (ImageToProcess) successfulImages.firstElement();
				successfulImages.removeAllElements();
				successfulImages.addElement(img);
			}
			
			oos.writeObject(successfulImages);
			oos.flush();
			
		} // end try
		
		catch (Exception ex)
		{
			debugOut("exception in addImages().");
		}
		
	} // end addImages
	
	
	/**
	 * Removes an image from a group.
	 */
	protected void removeImage()
	{
		debugOut("in removeImage().");
		
		try
		{
			int groupID = request.getIntegerParam("GROUP_ID");
			long mediaID = request.getLongParam("MEDIA_ID");
			
			debugOut("removing image " + mediaID + " from group " + groupID + ".");
			// No reply is written, so the client reads nothing back for this request.
			getBackendConnector().
				removeImage(groupID, mediaID);
				
		} // end try
		
		catch (Exception ex)
		{
			debugOut("Exception in removeImage(): " + ex + "");
		}
		
	} // end removeImage
	
	
	/**
	 * Removes images from a group.
	 */
	protected void removeImages()
	{
		debugOut("in removeImages().");
		
		try
		{
			int groupID = request.getIntegerParam("GROUP_ID");
			Vector<Long> mediaIDs = (Vector<Long>) request.getObjectParam("MEDIA_IDS");
			long mediaID;
			
			// A missing MEDIA_IDS throws here before any removal.
			debugOut("Images to remove: " + mediaIDs.size() + "");
			
			InsightBackendConnector backendConnector = getBackendConnector();
			
			// An exception stops the loop. Earlier removals stay done, later IDs are skipped, and
			// no reply is written either way.
			for (int i = 0; i < mediaIDs.size(); i++)
			{
				mediaID = ((Long) mediaIDs.elementAt(i)).longValue();
				
				debugOut("removing image " + mediaID + " from group " + groupID + ".");
				backendConnector.removeImage(groupID, mediaID);
				
			} // end for
			
		} // end try
		
		catch (Exception ex)
		{
			debugOut("Exception in removeImages(): " + ex + "");
		}
		
	} // end removeImages()
	
	
	/**
	 * Defines a new group and sends its ID back to the client.
	 */
	protected void newGroup()
	{
		debugOut("in newGroup().");
		
		try
		{
			String vcid = request.getStringParam("VCID");
			Integer uniqueID = getRequestUniqueCollectionID(true);
			InsightBackendConnector conn = getBackendConnector();
			conn.newGroup(uniqueID, vcid);
			
			// Reads the ID of the group that newGroup just created on this connector, so the two
			// calls must stay in this order.
			int groupID = conn.getGroupID();
			oos.writeInt(groupID);
			oos.flush();
			
		} // end try
		
		catch (Exception ex)
		{
			debugOut("exception in newGroup(): " + ex + "");
		}
		
	} // end newGroup
	
	
	/**
	 * Takes a group name as input and returns the image data for
	 * that group.
	 */
	protected void openGroup()
	{
		debugOut("in openGroup().");
		
		GroupInformation info = null;
		ImageGroupFile IGFile = null;
		int groupID;
		ConnectionKeeper connectionKeeper = new ConnectionKeeper(oos);
		
		try
		{
			// Started before any backend work, so the client gets sendSuccess or sendFailure ahead
			// of the reply objects.
			connectionKeeper.start();
			CollectionKey collectionKey = request.getCollectionKeyParam();
			String groupName = request.getStringParam("GROUP_NAME");
			int profileID = request.getIntegerParam("PROFILE_ID");
			int userCollection = request.getIntegerParam("USER_COLLECTION");
			int thumbSize = request.getIntegerParam("THUMBNAIL_SIZE");
			Integer uniqueID = getRequestUniqueCollectionID();
			
			if (request.getBooleanParam("EXCLUDE_SPS"))
				profileID = userCollection = -1;
				
			InsightBackendConnector conn = getBackendConnector();
			// Rejected the same way as in getGroupInformation.
			info = conn.openGroupWithInfo(uniqueID, groupName, collectionKey.getVCID(), false);
			
			IGFile = new ImageGroupFile(groupName);
			
			// groupID is the connector's current group after the open. returnGroupID is looked up
			// by name, and stored presentations and multiviews are read from it.
			groupID = conn.getGroupID();
			
			int returnGroupID = conn.getGroupID(uniqueID, groupName,
				collectionKey.getVCID());
			
			// When the name lookup fails, the client gets an empty ImageGroupFile and an info
			// whose media flags were not set here.
			if (returnGroupID >= 0)
			{
				IGFile = conn.getImageGroupFile(groupID, profileID,
				userCollection, collectionKey, thumbSize, false);
				
				// The image list is left out of this reply.
				IGFile.imagesInGroup = null;
				
				synchronized(serverParent.getPresFileManager())
				{
					// Delete all presentations in the group.
					serverParent.getPresFileManager().deleteAllPresentations(groupID);
					
					// Now go grab the ones from the server.
					Vector<ImageSeries> series =
						serverParent.getPresFileManager().getPresentations(returnGroupID);
					if (series != null)
					{
						for (int i = 0; i < series.size(); i++)
						{
							// Fetched presentations are stored under returnGroupID and are
							// relabelled with groupID, the ID sent back to the client at the end.
							series.elementAt(i).setGroupID(groupID);
						}
					}
					
					// Set the series in the image group file.
					IGFile.setImageSerieses(series);
				}
				
				synchronized(serverParent.getMviFileManager())
				{
					// Delete all multiview presentations from the group.
					serverParent.getMviFileManager().deleteAllMultiviewImages(groupID);
					
					// Now go grab the ones from the server.
					Vector<MultiviewImageSeries> series =
						serverParent.getMviFileManager().getMviSerieses(returnGroupID);
					if (series != null)
					{
						MultiviewImageSeries tmpSeries;
						for (int i = 0; i < series.size(); i++)
						{
							tmpSeries = (MultiviewImageSeries) series.elementAt(i);
							// Each fetched multiview is relabelled and also registered with the
							// group on the connector.
							tmpSeries.setGroupID(groupID);
							
							// Now add this MVI to the server group.
							conn.setMviSeries(groupID, tmpSeries.getImageID(), true);
						}
					}
					
					// Set the series in the image group file.
					IGFile.setMviSerieses(series);
				}
				
				// Media types: 2 = audio, 3 = video, 4 = QTVR.
				info.setContainsAudio(conn.groupContainsMediaType(
					2, groupID, profileID, userCollection));
					
				info.setContainsVideo(conn.groupContainsMediaType(
					3, groupID, profileID, userCollection));
					
				info.setContainsQtvr(conn.groupContainsMediaType(
					4, groupID, profileID, userCollection));
					
				info.setContainsMultiviews(conn.groupHasMultiviewImages(
					groupID, profileID, userCollection));
					
				info.setContainsMultipages(conn.groupHasMultipageDocuments(
					groupID, profileID, userCollection));
					
				info.setAbsoluteOrdering(conn.groupIsAbsoluteOrdered(
					groupID, profileID, userCollection));
				
			} // end if
			
			// Fill in the collection key info on each slide that has none.
			Vector<MultiviewImageSeries> multiSeries = IGFile.getMviSerieses();
			MultiviewImageSeries mseries = null;
			
			if (multiSeries != null)
			{
				for (int i = 0; i < multiSeries.size(); i++)
				{
					mseries = (MultiviewImageSeries) multiSeries.elementAt(i);
					if (mseries.getSlides() != null)
					{
						for (int j = 0; j < mseries.getSlides().size(); j++)
						{
							MultiviewImageSlide slde = (MultiviewImageSlide) mseries.getSlides().elementAt(j);
							// Only slides without an institution ID get the collection key. Slides
							// that already name one keep theirs.
							if (slde.getInstitutionID() == null) {
								slde.setInstitutionID(collectionKey.getInstitutionID());
								slde.setCollectionID(collectionKey.getCollectionID());
								slde.setVCID(collectionKey.getVCID());
							}
						}
					}
				}
			}
			
			Vector<ImageSeries> serieses = IGFile.getImageSerieses();
			ImageSeries series = null;
			if (serieses != null)
			{
				for (int i = 0; i < serieses.size(); i++)
				{
					series = (ImageSeries) serieses.elementAt(i);
					if (series.getSlides() != null)
					{
						for (int j = 0; j < series.getSlides().size(); j++)
						{
							ImageSeriesSlide slde = (ImageSeriesSlide) series.getSlides().elementAt(j);
							if (slde.getInstitutionID() == null)
							{
								slde.setInstitutionID(collectionKey.getInstitutionID());
								slde.setCollectionID(collectionKey.getCollectionID());
								slde.setVCID(collectionKey.getVCID());
							}
						}
					}
				}
			}
			
			debugOut("Sending " + info + "");
			connectionKeeper.sendSuccess();
			oos.writeObject(IGFile);
			
			// After sendSuccess the client reads three items: the group file, then info only when
			// its group ID is -1 and a null otherwise, then groupID.
			if (info.getGroupID() == -1)
				oos.writeObject(info);
			else
				oos.writeObject(null);
				
			oos.writeInt(groupID);
			oos.flush();
			
		} // end try
		
		catch (Exception ex)
		{
			// Nothing else is written after a failure.
			connectionKeeper.sendFailure();
			debugOut("exception in openGroup(): " + ex);
		}
		
	} // end openGroup
	
}
