package com.talrabex.insight.server;
import com.talrabex.insight.core.util.DefaultTheme;
import com.talrabex.insight.server.backend.InsightBackendConnector;
import com.talrabex.insight.server.backend.TrinityConnector;
import com.talrabex.insight.server.links.LinkCodeGenerator;
import com.talrabex.insight.server.links.LinkData;
import com.talrabex.insight.server.links.LinkFieldMapping;
import com.talrabex.insight.server.usergroup.UserGroupShell;

import java.awt.Rectangle;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Class to service the requests issued by an InsightSmartClient instance.
 */

public class InsightSmartServicer implements Runnable, InsightServicerCommands
{
	protected InsightSmartServer serverParent;
	protected String clientIP;
	protected ObjectOutputStream oos;
	protected InsightRequest request;


	/**
	 * Removes the multiview image data for a given image.
	 */
	protected void removeMultiviewImage()
	{
		debugOut("In removeMultiviewImage().");

		try
		{
			int groupID = request.getIntegerParam("GROUP_ID");
			long objectID = request.getLongParam("OBJECT_ID");
			long imageID = request.getLongParam("MEDIA_ID");
			// Only series 0 is ever deleted; the client sends no series id for this command.
			int seriesID = 0;

			CollectionKey key = request.getCollectionKeyParam();

			boolean status = false;

			// delete the multiview image and clear the series flag in the backend.
			synchronized (serverParent.getMviFileManager())
			{
				// Deleting the file and clearing the backend series flag under the same lock keeps
				// other holders of the multiview file manager from seeing one done without the
				// other. The reply reports only the file deletion status, not the backend update.
				status = serverParent.getMviFileManager().deleteMultiviewImage(groupID,
						imageID, seriesID);
				InsightBackendConnector ig = getBackendConnector();
				ig.setMviSeries(groupID, imageID, false);
			}

			// Each cached thumbnail query for this group drops the multiview thumbnail, so later
			// thumbnail requests do not return the image just removed.
			synchronized (serverParent.getThumbnailQueryCache())
			{
				Vector thumbQueries = serverParent.getThumbnailQueryCache().
						getThumbnailQueries(groupID);
				ThumbnailQuery tq = null;
				for (int i = 0; i < thumbQueries.size(); i++)
				{
					tq = (ThumbnailQuery)thumbQueries.elementAt(i);
					tq.getThumbnailResultCache().removeMultiviewThumbnail(objectID, imageID, key);
				}
			}

			// Write result object to complete command.
			oos.writeBoolean(status);
			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("Exception in removeMultiviewImage():\n" + InsightUtilities.
					getStackTrace(e));
		}
	}

	/**
	 * Determines if a particular group contains any multiview images
	 */
	protected void groupHasMultiviewImages ()
	{
		debugOut("in groupHasMultiviewImages().");

		try
		{
			int groupID = request.getIntegerParam("GROUP_ID");
			int profileID = request.getIntegerParam("PROFILE_ID");
			int userCollection = request.getIntegerParam("USER_COLLECTION");
			boolean excludeSps = request.getBooleanParam("EXCLUDE_SPS");
			// With EXCLUDE_SPS set, the profile and user collection ids sent by the client are
			// replaced by -1 before the backend call.
			if (excludeSps)
			{
				profileID = -1;
				userCollection = -1;
			}

			InsightBackendConnector ig = getBackendConnector();
			boolean result = ig.groupHasMultiviewImages(groupID, profileID, userCollection);

			// Write result object to complete command.
			oos.writeBoolean(result);
			oos.flush();
		}
		catch (Exception exc)
		{
			debugOut("Exception in groupHasMultiviewImages():\n" + InsightUtilities
					.getStackTrace(exc));
		}
	}

	/**
	 * Determines if a particular group contains any multipage documents
	 */
	protected void groupHasMultipageDocuments ()
	{
		debugOut("in groupHasMultipageDocuments(().");

		try
		{
			int groupID = request.getIntegerParam("GROUP_ID");
			int profileID = request.getIntegerParam("PROFILE_ID");
			int userCollection = request.getIntegerParam("USER_COLLECTION");
			boolean excludeSps = request.getBooleanParam("EXCLUDE_SPS");
			if (excludeSps)
			{
				profileID = -1;
				userCollection = -1;
			}

			InsightBackendConnector ig = getBackendConnector();
			boolean result = ig.groupHasMultipageDocuments(groupID, profileID, userCollection);

			// Write result object to complete command.
			oos.writeBoolean(result);
			oos.flush();
		}
		catch (Exception exc)
		{
			debugOut("Exception in groupHasMultipageDocuments():\n" + InsightUtilities
					.getStackTrace(exc));
		}
	}

	/**
	 * Determines if a particular group contains a particular media type.
	 */
	protected void groupContainsMediaType ()
	{
		debugOut("in groupContainsMediaType().");

		try
		{
			int mediaType = request.getIntegerParam("MEDIA_TYPE");
			int groupID = request.getIntegerParam("GROUP_ID");
			int profileID = request.getIntegerParam("PROFILE_ID");
			int userCollection = request.getIntegerParam("USER_COLLECTION");
			// Same -1 substitution as in groupHasMultiviewImages when EXCLUDE_SPS is set.
			boolean excludeSps = request.getBooleanParam("EXCLUDE_SPS");
			if (excludeSps)
			{
				profileID = -1;
				userCollection = -1;
			}

			InsightBackendConnector ig = getBackendConnector();
			boolean result = ig.groupContainsMediaType(mediaType, groupID, profileID,
					userCollection);

			// Write result object to complete command.
			oos.writeBoolean(result);
			oos.flush();
		}
		catch (Exception exc)
		{
			debugOut("Exception in groupContainsMediaType():\n" + InsightUtilities
					.getStackTrace(exc));
		}
	}

	/**
	 * Get all links available to the client.
	 */
	protected void getLinks()
	{
		debugOut("in getLinks()");

		try
		{
			CollectionKey key = request.getCollectionKeyParam();
			Vector userGroupShells = (Vector)request.getObjectParam("USER_GROUP_SHELLS");
			long imageID = request.getLongParam("MEDIA_ID");
			Vector links = new Vector(0);
			synchronized (serverParent.getLinkFileManager())
			{
				// get all links for the current collection and image.
				links = serverParent.getLinkFileManager().getLinks(key, imageID);

				// mark all of the links we just loaded as being stored under the default
				// collection (as opposed to some user group).
				for (int i = 0; i < links.size(); i++)
				{
					((LinkData)links.elementAt(i)).setSaveLocation(LinkData.COLLECTION);
				}

				// With no user group shells, only the collection's own links are returned. Group
				// links follow the collection links in shell order.
				if (userGroupShells != null)
				{
					// get links for each of the user's user groups.
					UserGroupShell ugs = null;
					Vector ugLinks = null;
					LinkData link = null;
					for (int i = 0; i < userGroupShells.size(); i++)
					{
						ugs = (UserGroupShell)userGroupShells.elementAt(i);
						ugLinks = serverParent.getLinkFileManager()
								.getLinks(key, ugs.getName(), ugs.getCodeKey(), imageID);
						if (ugLinks != null)
						{
							for (int j = 0; j < ugLinks.size(); j++)
							{
								link = (LinkData)ugLinks.elementAt(j);
								// mark the link as belonging to a user group.
								link.setSaveLocation(LinkData.USER_GROUP);

								// keep track of the group name and code key so that the
								// client has this data.
								link.setGroupName(ugs.getName());
								link.setGroupCodeKey(ugs.getCodeKey());
								links.addElement(link);
							}
						}
					}
				}
			}

			oos.writeObject(links);
			oos.flush();
		}
		catch (Exception exc)
		{
			debugOut("Exception in getLinks():\n" + InsightUtilities.getStackTrace(exc));
		}
	}


	/**
	 * Save the specified link to the specified save location.
	 */
	protected void saveLink()
	{
		debugOut("in saveLink()");

		try
		{
			LinkData link = (LinkData)request.getObjectParam("LINK_DATA");
			Integer uniqueCollectionID = getRequestUniqueCollectionID(true);

			boolean status = false;
			synchronized (serverParent.getLinkFileManager())
			{
				// see if we're trying to save the link to the collection or the user group.
				if (link.getSaveLocation() == 0)
				{
					// save the link to the collection.
					status = serverParent.getLinkFileManager().saveLink(link);

					// republish the associated link code if it happens to have been published previously.
					String linkCode = LinkCodeGenerator.getLinkCode(link);
					// Republishing happens only after a successful save and only for a code
					// already in the inventory. Saving never publishes a code for the first time.
					if (status && serverParent.getLinkInventory().isInInventory(linkCode))
					{
						serverParent.publishLink(link, linkCode, uniqueCollectionID);
					}
				}

				else if (link.getSaveLocation() == 1)
				{
					// save the link to the specified user group.
					status = serverParent.getLinkFileManager().saveLink(link,
							link.getGroupName(), link.getGroupCodeKey());

					// republish the associated link code if it happens to have been published previously.
					String linkCode = LinkCodeGenerator.getLinkCode(link);
					if (status && serverParent.getLinkInventory().isInInventory(linkCode))
					{
						serverParent.publishLink(link, linkCode, uniqueCollectionID);
					}
				}
			}

			// Write result object to complete command.
			oos.writeBoolean(status);
			oos.flush();
		}
		catch (Exception exc)
		{
			debugOut("Exception in saveLink():\n" + InsightUtilities.getStackTrace(exc));
		}
	}


	/**
	 * Remove a previously saved link.
	 */
	protected void removeLink()
	{
		debugOut("in removeLink()");

		try
		{
			CollectionKey key = request.getCollectionKeyParam();
			String groupName = request.getStringParam("LINK_GROUP_NAME");
			String groupCodeKey = request.getStringParam("LINK_GROUP_CODE_KEY");
			long imageID = request.getLongParam("LINK_MEDIA_ID");
			Rectangle region = (Rectangle)request.getObjectParam("LINK_REGION");
			int saveLocation = request.getIntegerParam("LINK_SAVE_LOCATION");
			boolean status = false;

			synchronized (serverParent.getLinkFileManager())
			{
				if (saveLocation == LinkData.COLLECTION)
				{
					// remove the specified link from the user's collection.
					status = serverParent.getLinkFileManager().deleteLink(key, imageID, region);

					// unpublish the link if its link code has been published previously.
					String linkCode = LinkCodeGenerator.getCollectionLinkCode(key);
					if (status && serverParent.getLinkInventory().isInInventory(linkCode))
					{
						serverParent.unpublishLink(linkCode, region, imageID);
					}
				}

				else if (saveLocation == LinkData.USER_GROUP)
				{
					// remove the specified link from the user group.
					status = serverParent.getLinkFileManager().deleteLink(key, groupName,
							groupCodeKey, imageID, region);

					// unpublish the link if its link code has been published previously.
					String linkCode = LinkCodeGenerator.getGroupLinkCode(key,
							groupName, groupCodeKey);
					if (status && serverParent.getLinkInventory().isInInventory(linkCode))
					{
						serverParent.unpublishLink(linkCode, region, imageID);
					}
				}
			}

			// Write result object to complete command.
			oos.writeBoolean(status);
			oos.flush();
		}
		catch (Exception exc)
		{
			debugOut("Exception in removeLink():\n"
					+ InsightUtilities.convertStackTraceToString(exc));
			exc.printStackTrace();
		}
	}


	/**
	 * Determine whether a given link code has previously been published.
	 */
	protected void hasLinkCode()
	{
		debugOut("in hasLinkCode()");

		try
		{
			String linkCode = request.getStringParam("LINK_CODE");
			boolean hasCode = false;
			// The inventory is read under the link file manager lock, the same lock that every
			// publish and unpublish in this class holds.
			synchronized (serverParent.getLinkFileManager())
			{
				hasCode = serverParent.getLinkInventory().isInInventory(linkCode);
			}
			// Write result object to complete command.
			oos.writeBoolean(hasCode);
			oos.flush();
		}
		catch (Exception exc)
		{
			debugOut("Exception in hasLinkCode():\n"
					+ InsightUtilities.convertStackTraceToString(exc));
		}
	}


	/**
	 * Make a group of links available via server links.
	 */
	protected void publishLinks()
	{
		debugOut("in publishLinks()");

		try
		{
			Integer uniqueCollectionID = getRequestUniqueCollectionID(true);
			Vector links = (Vector)request.getObjectParam("LINKS");
			String linkCode = request.getStringParam("LINK_CODE");

			// publish all links specified in the links vector.
			synchronized (serverParent.getLinkFileManager())
			{
				serverParent.publishLinks(links, linkCode, uniqueCollectionID);
			}
			// Write result object to complete command.
			oos.writeBoolean(true);
			oos.flush();
		}
		catch (Exception exc)
		{
			debugOut("Exception in publishLinks():\n"
					+ InsightUtilities.convertStackTraceToString(exc));
		}
	}


	/**
	 * Removes a group of links from server links.
	 */
	protected void unpublishLinks()
	{
		debugOut("in unpublishLinks()");

		try
		{
			Vector links = (Vector)request.getObjectParam("LINKS");
			String linkCode = request.getStringParam("LINK_CODE");

			// unpublish all links specified in the links vector.
			synchronized (serverParent.getLinkFileManager())
			{
				serverParent.unpublishLinks(links, linkCode);
			}

			// Write result object to complete command.
			oos.writeBoolean(true);
			oos.flush();
		}
		catch (Exception exc)
		{
			debugOut("Exception in unpublishLinks():\n"
					+ InsightUtilities.convertStackTraceToString(exc));
		}
	}

	protected void saveThemeFile ()
	{
		debugOut("in saveThemeFile()");

		try
		{
			CollectionKey key = request.getCollectionKeyParam();
			DefaultTheme theme = (DefaultTheme)request.getObjectParam("COLLECTION_THEME");
			byte[] imageZip = (byte[])(byte[])request.getObjectParam("COLLECTION_THEME_ZIP");

			// A missing theme or key replies false without touching the theme file manager. A null
			// zip is passed through unchanged.
			if (theme == null || key == null)
			{
				oos.writeBoolean(false);
			}
			else
			{
				InsightBackendConnector ig = getBackendConnector();
				// The backend connector must be a TrinityConnector; any other type fails the cast
				// and is handled by the catch below.
				oos.writeBoolean(serverParent.getThemeFileManager().saveThemeFile(getRequestUniqueCollectionID(),
						(TrinityConnector)ig, key, theme, imageZip));
			}
			oos.flush();
		}
		catch (Exception exc)
		{
			debugOut("Exception in saveThemeFile():\n" + InsightUtilities.
					convertStackTraceToString(exc));
		}
	}

	protected void getThemeFileIfNecessary ()
	{
		debugOut("in getThemeFile()");

		try
		{
			CollectionKey key = request.getCollectionKeyParam();
			// The client sends the CRC of its cached theme. The manager's answer, given that CRC,
			// decides whether bytes come back.
			long cachedCRC = request.getLongParam("COLLECTION_THEME_CRC");

			byte[] themeImageBytes = null;

			if (key != null)
			{
				themeImageBytes = serverParent.getThemeFileManager().getThemeFile(key, cachedCRC);
			}

			// Reply layout: false alone when there is no key or no bytes; otherwise true followed
			// by the byte array.
			if (themeImageBytes == null || themeImageBytes.length == 0)
			{
				oos.writeBoolean(false);
			}
			else
			{
				oos.writeBoolean(true);
				oos.writeObject(themeImageBytes);
			}

			oos.flush();
		}
		catch (Exception exc)
		{
			debugOut("Exception in getThemeFile():\n" + InsightUtilities
					.convertStackTraceToString(exc));
		}
	}

	/**
	 * A query wants a list of the unique entries for a field mapping and group.
	 */
	protected void getUniqueList()
	{
		debugOut("in getUniqueList().");

		ConnectionKeeper ck = new ConnectionKeeper(oos);
		try
		{
			// Read in the search parameters.
			Integer uniqueCollectionID = getRequestUniqueCollectionID(true);
			FieldMapping fm = (FieldMapping)request.getObjectParam("FIELD_MAPPING");
			int groupID = request.getIntegerParam("GROUP_ID");
			int relationship = request.getIntegerParam("RELATIONSHIP");
			String comparator = null;
			// A comparator is read only when a relationship is given; otherwise null goes to the
			// backend.
			if (relationship != FieldCriterion.NO_RELATIONSHIP)
			{
				comparator = request.getStringParam("COMPARATOR");
			}
			int threshold = request.getIntegerParam("THRESHOLD");
			boolean useCache = request.getBooleanParam("USE_CACHE");

			Vector linkCodes = new Vector();
			boolean linkSearch = false;
			CollectionKey collectionKey = null;
			Vector userGroupShells = null;

			// if we're searching for unpublished links, the field mapping will be a LinkFieldMapping.
			if (fm instanceof LinkFieldMapping)
			{
				// get the extra parameters that we will need.
				String institutionID = request.getCollectionKeyParam().getInstitutionID();
				String collectionID = request.getCollectionKeyParam().getCollectionID();
				String vcID = request.getCollectionKeyParam().getVCID();
				String localIPAddress = request.getStringParam("CLIENT_LOCAL_IP");

				userGroupShells = (Vector)request.getObjectParam("USER_GROUP_SHELLS");
				debugOut("Just recieved all of these items from InsightSmartClient.");
				debugOut("localIPAddress: " + localIPAddress);
				debugOut("userGroupShells: " + userGroupShells);

				// create a collection key from the server info.
				collectionKey = new CollectionKeyWrapper(institutionID, collectionID,
						vcID);
				debugOut("collectionKey value is: " + collectionKey);
				// get all of the link codes and make them available to the server.
				linkCodes = LinkCodeGenerator.getLinkCodes(collectionKey, clientIP,
						localIPAddress, userGroupShells);
				debugOut("linkCodes is as follows: " + linkCodes);
				// user is probably interested in searching for server links.
				linkSearch = true;
			}

			// reply that we have data.
			ck.start();

			// if the user is searching for links, we want to publish new links they haven't yet published.
			if (linkSearch)
			{
				// make all hidden links publicly available to the server.
				synchronized (serverParent.getLinkFileManager())
				{
					// Links the user has saved but not yet published are published before the
					// query runs, so the unique list can include them.
					serverParent.publishLinks(collectionKey, userGroupShells,
							uniqueCollectionID);
				}
			}

			// Find unique list and write back to client.
			debugOut("Unique list, field mapping: [" + fm.fieldStandardName + ", "
					+ fm.fieldID + "], groupID: " + groupID + ", threshold: "
					+ threshold);

			// Query the backend for results to our search.
			CriterionValue[] records = null;
			FieldMapping mapping = serverParent.getFSM(uniqueCollectionID).getFieldMapping(fm);
			debugOut("mapping is: " + mapping);
			if (mapping != null)
			{
				InsightBackendConnector ig = getBackendConnector();
				records = ig.getUniqueList(mapping, groupID, relationship, comparator,
						threshold, useCache, linkCodes);
			}
			else
			{
				debugOut("Unable to translate field mapping: " + fm);
				// An untranslatable mapping gives an empty array. The client then gets true with a
				// count of 0, not false.
				records = new CriterionValue[0];
			}

			// Send back results if we have them.
			if (records != null)
			{
				debugOut("" + records.length + " elements found.");

				ck.sendSuccess();
				oos.writeBoolean(true);
				oos.writeInt(records.length);
				for (int i = 0; i < records.length; i++)
				{
					oos.writeObject(records[i]);
				}

			}
			else
			{
				ck.sendSuccess();
				oos.writeBoolean(false);
			}

			// Flush buffers.
			oos.flush();
		}
		catch (Exception e)
		{
			ck.sendFailure();
			debugOut("Exception in getUniqueList() [Time: " + System.currentTimeMillis()
					+ "]: " + e);
			e.printStackTrace();
		}
	}


	/**
	 * A query wants a list of the groups for the current collection.
	 */
	protected void getGroupList()
	{
		debugOut("in getGroupList().");

		try
		{
			String vcID = request.getStringParam("VCID");
			boolean vcGroupsOnly = request.getBooleanParam("VC_GROUPS_ONLY", false);
			Integer uniqueCollectionID = getRequestUniqueCollectionID(true);

			InsightBackendConnector ig = getBackendConnector();
			// VC-only requests return the backend list object itself. Other requests return names
			// and presentation data in the layout below.
			List groups = vcGroupsOnly ? ig.getVirtualCollectionList(uniqueCollectionID)
					: ig.getGroupList(uniqueCollectionID, vcID);

			// Grab presentation names.
			GroupInformation gi = null;
			// Presentation names are keyed by group name, so groups with equal names keep only the
			// last list put.
			Map presNames = new Hashtable(0);

			if (!vcGroupsOnly)
			{
				synchronized (serverParent.getPresFileManager())
				{
					for (int i = 0; (groups != null) && i < groups.size(); i++)
					{
						gi = (GroupInformation)groups.get(i);
						presNames.put(gi.getGroupName(), serverParent.getPresFileManager()
								.getPresentationNames(gi.getGroupID()));

					}
				}

				// Return full list of group names for backwards compatibility.
				oos.writeInt(groups.size());
				for (int i = 0; i < groups.size(); i++)
				{
					gi = (GroupInformation)groups.get(i);
					oos.writeObject(gi.getGroupName());
				}

				// In backwards compatibility mode, skip this.
				if (InsightVersion.compareVersions(request.getVersion(),
						new InsightVersion(4, 0, 1), 7)
						&& !vcGroupsOnly)
				{
					oos.writeObject(presNames);
				}
			}
			else
			{
				oos.writeObject(groups);
			}

			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("exception in getGroupList().");
		}
	}

	protected void getImageCount()
	{
		try
		{
			debugOut("in getImageCount().");

			// GROUP_INFORMATION must be present; a null value throws before anything is written.
			GroupInformation gi = (GroupInformation)request.getObjectParam("GROUP_INFORMATION");

			InsightBackendConnector ig = getBackendConnector();
			int count = ig.getImageCountOfGroup(gi.getGroupID());

			oos.writeInt(count);
			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("exception in getImageCount().");
		}
	}

	/**
	 * A query wants a list of the collections in smart server.
	 */

	protected void getCollectionList()
	{
		debugOut("in getCollectionList().");

		try
		{
			// Collection names come only from a TrinityConnector backend.
			TrinityConnector ig = (TrinityConnector)getBackendConnector();
			List collections = ig.getCollectionNames();

			// Return list of collection names.
			oos.writeObject(collections);
			oos.flush();
		}
		catch (Exception exc)
		{
			debugOut("exception in getCollectionList():\n" + InsightUtilities.getStackTrace(
					exc));
		}
	}


	/**
	 * Determines if a given group name exists within the collection.
	 */
	protected void doesGroupExist()
	{
		debugOut("in doesGroupExist().");

		try
		{
			String groupName = request.getStringParam("GROUP_NAME");
			String vcID = request.getStringParam("VCID");
			Integer uniqueCollectionID = getRequestUniqueCollectionID(true);
			InsightBackendConnector ig =  getBackendConnector();

			boolean exists = ig.doesGroupExist(uniqueCollectionID, groupName, vcID);

			// Write back completion message.
			oos.writeBoolean(exists);
			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("exception in doesGroupExist().");
		}
	}

	/**
	 * Returns the group ID for a given name
	 */
	protected void getGroupId()
	{
		debugOut("in getGroupId().");
		try
		{
			String groupName = request.getStringParam("GROUP_NAME");
			String vcID = request.getStringParam("VCID");
			Integer uniqueCollectionID = getRequestUniqueCollectionID(true);
			InsightBackendConnector ig =  getBackendConnector();

			int groupID = ig.getGroupID(uniqueCollectionID, groupName, vcID);

			debugOut("Got group ID " + groupID);
			// The id is written as returned by the backend, with no check for a missing group.
			oos.writeInt(groupID);
			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("Exception in getGroupId():\n" + InsightUtilities.getStackTrace(e));
		}
	}

	/**
	 * Returns the GroupInformation for a given group name
	 */
	protected void getGroupInformation()
	{
		debugOut("in getGroupInformation().");
		try
		{
			String groupName = request.getStringParam("GROUP_NAME");
			String vcID = request.getStringParam("VCID");
			int profileID = request.getIntegerParam("PROFILE_ID");
			int userCollection = request.getIntegerParam("USER_COLLECTION");
			Integer uniqueCollectionID = getRequestUniqueCollectionID(true);
			boolean excludeSps = request.getBooleanParam("EXCLUDE_SPS");
			// Same -1 substitution as in the group media checks when EXCLUDE_SPS is set.
			if (excludeSps)
			{
				profileID = -1;
				userCollection = -1;
			}

			InsightBackendConnector ig =  getBackendConnector();
			GroupInformation groupInfo = ig.getGroupInformation(uniqueCollectionID, groupName,
					vcID, profileID, userCollection);

			// A group that is not found is written as a null object; the client must handle a null
			// reply.
			debugOut("Group ID for group " + groupName + ": " + ((groupInfo == null) ? "NOT FOUND" :
					(groupInfo.getGroupID() + "")));

			// Write back the group information.
			oos.writeObject(groupInfo);
			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("Exception in getGroupInformation():\n" + InsightUtilities.
					getStackTrace(e));
		}
	}
}
