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

public class InsightSmartServicer implements Runnable, InsightServicerCommands
{
	protected InsightSmartServer serverParent = null;
	protected String clientIP = null;
	protected ObjectOutputStream oos = null;
	protected InsightRequest request = null;

	protected void removeLink()
	{
		debugOut("in removeLink()");

		try
		{
			//extract needed values from the request object
			CollectionKey	key				= request.getCollectionKeyParam();
			String			groupName		= request.getStringParam("LINK_GROUP_NAME");
			String			groupCodeKey	= request.getStringParam("LINK_GROUP_CODE_KEY");
			long			imageID			= request.getLongParam("LINK_MEDIA_ID");
			Rectangle		region			= (Rectangle) request.getObjectParam("LINK_REGION");
			int				saveLocation	= request.getIntegerParam("LINK_SAVE_LOCATION");
			String			linkCode		= null;
			boolean			status			= false;

			// The link file manager is the lock for all link state, inventory included. Deleting
			// the link and unpublishing it happen under one hold, so no other request can publish
			// the same code in between.
			synchronized (serverParent.getLinkFileManager())
			{
				// 0: collection link, 1: group link
				if (saveLocation == 0)
				{
					status = serverParent.getLinkFileManager().deleteLink(key, imageID, region);
					linkCode = LinkCodeGenerator.getCollectionLinkCode(key);

					// Unpublish only when the file delete succeeded and the code is live. A failed
					// delete leaves the published link in place.
					if (status && serverParent.getLinkInventory().isInInventory(linkCode))
						serverParent.unpublishLink(linkCode, region, imageID);
				}
				else if (saveLocation == 1)
				{
					status = serverParent.getLinkFileManager().deleteLink(key, groupName, groupCodeKey, imageID, region);
					linkCode = LinkCodeGenerator.getGroupLinkCode(key, groupName, groupCodeKey);

					if (status && serverParent.getLinkInventory().isInInventory(linkCode))
						serverParent.unpublishLink(linkCode, region, imageID);
				}
			}

			oos.writeBoolean(status);
			oos.flush();
		}
		catch (Exception exc)
		{
			debugOut("Exception in removeLink():\n" + InsightUtilities.convertStackTraceToString(exc));
			exc.printStackTrace();
		}
	}

	protected void hasLinkCode()
	{
		debugOut("in hasLinkCode()");

		try
		{
			String		linkCode	= request.getStringParam("LINK_CODE");
			boolean		hasCode		= false;

			// Inventory reads share the same lock as the writes in removeLink and publishLinks, so
			// this never sees a half-applied change.
			synchronized(serverParent.getLinkFileManager())
			{
				hasCode = serverParent.getLinkInventory().isInInventory(linkCode);
			}

			oos.writeBoolean(hasCode);
			oos.flush();
		}
		catch (Exception exc)
		{
			debugOut("Exception in hasLinkCode():\n" + InsightUtilities.convertStackTraceToString(exc));
		}
	}

	protected void publishLinks()
	{
		debugOut("in publishLinks()");

		try
		{
			Integer uniqueCollectionID = getRequestUniqueCollectionID(true);
			Vector	links				= (Vector) request.getObjectParam("LINKS");
			String	linkCode			= request.getStringParam("LINK_CODE");

			synchronized(serverParent.getLinkFileManager())
			{
				serverParent.publishLinks(links, linkCode, uniqueCollectionID);
			}

			// true is sent once publishLinks returns. If it throws, the client gets nothing at
			// all, not false.
			oos.writeBoolean(true);
			oos.flush();
		}
		catch (Exception exc)
		{
			debugOut("Exception in publishLinks():\n" + InsightUtilities.convertStackTraceToString(exc));
		}
	}

	protected void unpublishLinks()
	{
		debugOut("in unpublishLinks()");

		try
		{
			Vector links	= (Vector)request.getObjectParam("LINKS");
			String linkCode	= request.getStringParam("LINK_CODE");

			synchronized(serverParent.getLinkFileManager())
			{
				serverParent.unpublishLinks(links, linkCode);
			}

			oos.writeBoolean(true);
			oos.flush();
		}
		catch (Exception exc)
		{
			debugOut("Exception in unpublishLinks():\n" + InsightUtilities.convertStackTraceToString(exc));
		}
	}

	protected void saveThemeFile()
	{
		debugOut("in saveThemeFile()");

		try
		{
			CollectionKey	key			= request.getCollectionKeyParam();
			DefaultTheme	theme		= (DefaultTheme) request.getObjectParam("COLLECTION_THEME");
			byte[]			imageZip	= (byte[]) request.getObjectParam("COLLECTION_THEME_ZIP");

			// A missing theme or key answers false without calling the theme manager. imageZip may
			// still be null when passed on.
			if (theme == null || key == null)
			{
				oos.writeBoolean(false);
			}
			else
			{
				oos.writeBoolean(
						serverParent.getThemeFileManager().saveThemeFile(
								getRequestUniqueCollectionID(),
								(TrinityConnector) getBackendConnector(),
								key, theme, imageZip));
			}

			oos.flush();
		}
		catch (Exception exc)
		{
			debugOut("Exception in saveThemeFile():\n" + InsightUtilities.convertStackTraceToString(exc));
		}
	}

	protected void getThemeFileIfNecessary()
	{
		debugOut("in getThemeFile()");

		try
		{
			CollectionKey	key			= request.getCollectionKeyParam();
			long			cachedCRC	= request.getLongParam("COLLECTION_THEME_CRC");
			byte[]			themeImageBytes = null;

			if (key != null)
				themeImageBytes = serverParent.getThemeFileManager().getThemeFile(key, cachedCRC);

			// Both null and zero-length bytes answer false, and then no object follows. The client
			// reads the byte array only after true.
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
			debugOut("Exception in getThemeFile():\n" + InsightUtilities.convertStackTraceToString(exc));
		}
	}

	protected void getUniqueList()
	{
		debugOut("in getUniqueList().");
		ConnectionKeeper ck = new ConnectionKeeper(oos);

		try
		{
			Integer uniqueCollectionID	= getRequestUniqueCollectionID(true);
			FieldMapping fm 			= (FieldMapping)request.getObjectParam("FIELD_MAPPING");
			int groupID 				= request.getIntegerParam("GROUP_ID");
			int relationship			= request.getIntegerParam("RELATIONSHIP");
			String comparator 			= null;

			// A relationship of 0 means no comparator is read and null is passed to the backend.
			// Any other value requires a COMPARATOR parameter.
			if (relationship != 0)
				comparator 				= request.getStringParam("COMPARATOR");

			int threshold 				= request.getIntegerParam("THRESHOLD");
			boolean useCache			= request.getBooleanParam("USE_CACHE");
			Vector linkCodes			= new Vector();
			boolean linkSearch			= false;
			CollectionKey collectionKey	= null;
			Vector userGroupShells		= null;

			// if we are doing a link field mapping search,
			// first "publish" the link
			if ( fm instanceof LinkFieldMapping )
			{
				String institutionID	= request.getCollectionKeyParam().getInstitutionID();
				String collectionID		= request.getCollectionKeyParam().getCollectionID();
				String vcID				= request.getCollectionKeyParam().getVCID();
				String localIPAddress	= request.getStringParam("CLIENT_LOCAL_IP");
				userGroupShells			= (Vector) request.getObjectParam("USER_GROUP_SHELLS");

				debugOut("Just recieved all of these items from InsightSmartClient.");
				debugOut("localIPAddress: " + localIPAddress);
				debugOut("userGroupShells: " + userGroupShells);

				collectionKey = new CollectionKeyWrapper(institutionID, collectionID, vcID);

				debugOut("collectionKey value is: " + collectionKey);

				linkCodes = LinkCodeGenerator.getLinkCodes(collectionKey, clientIP, localIPAddress, userGroupShells);

				debugOut("linkCodes is as follows: " + linkCodes);

				linkSearch = true;
			}

			// The keeper starts only after the request parameters are read and the link codes are
			// built. Every path after this point must end with sendSuccess or sendFailure before
			// other data is written.
			ck.start();

			if ( linkSearch )
			{
				synchronized( serverParent.getLinkFileManager() )
				{
					serverParent.publishLinks( collectionKey, userGroupShells, uniqueCollectionID );
				}
			}

			debugOut("Unique list, field mapping: [" + fm.fieldStandardName + ", " + fm.fieldID + "], groupID: " + groupID + ", threshold: " + threshold);

			CriterionValue[] records = null;

			//translate the field mapping on the object

			FieldMapping mapping = serverParent.getFSM(uniqueCollectionID).getFieldMapping(fm);

			debugOut("mapping is: " + mapping);

			if (mapping != null)
			{
				InsightBackendConnector ig = getBackendConnector();

				records = ig.getUniqueList(mapping, groupID, relationship, comparator, threshold, useCache, linkCodes);
			}
			else
			{
				debugOut("Unable to translate field mapping: " + fm);

				//return a dummy zero-element array if field mapping couldn't be translated

				records = new CriterionValue[0];
			}

			if ( records != null )
			{
				debugOut("" + records.length + " elements found.");

				// sendSuccess comes before the payload, so the client reads the keeper's signal
				// first. After that comes a boolean, the count, and then exactly that many
				// CriterionValue objects.
				ck.sendSuccess();
				oos.writeBoolean(true);
				oos.writeInt(records.length);

				for ( int i = 0; i < records.length; i++ )
					oos.writeObject( records[i] );
			}
			else
			{
				ck.sendSuccess();
				oos.writeBoolean( false );
			}

			oos.flush();
		}
		catch (Exception e)
		{
			ck.sendFailure();
			debugOut("Exception in getUniqueList() [Time: " + System.currentTimeMillis() + "]: " + e);
			e.printStackTrace();
		}
	}

	protected void getGroupList()
	{
		debugOut("in getGroupList().");

		try
		{
			String vcID 					= request.getStringParam("VCID");
			boolean vcGroupsOnly			= request.getBooleanParam("VC_GROUPS_ONLY", false);
			Integer uniqueCollectionID	= getRequestUniqueCollectionID(true);

			InsightBackendConnector ig 	= getBackendConnector();
			List groups 				= vcGroupsOnly ? ig.getVirtualCollectionList(uniqueCollectionID) :
												 		ig.getGroupList(uniqueCollectionID,vcID);

			GroupInformation gi = null;
			Map presNames = new Hashtable(0);

			// we don't wanna waste all this time if it will
			// eventually be ignored by the role of this
			// request for getting VCs.
			if (!vcGroupsOnly)
			{
				// The pres file manager is held for the whole loop, so every group's presentation
				// names come from one consistent state.
				synchronized(serverParent.getPresFileManager())
				{
					for (int i=0; groups != null && i<groups.size(); i++)
					{
						gi = (GroupInformation)groups.get(i);
						presNames.put(gi.getGroupName(), serverParent.getPresFileManager().getPresentationNames(gi.getGroupID()));
					}
				}

				// Only reached when vcGroupsOnly is false. A null groups list is skipped by the
				// loop above but throws here, and the client then gets no reply.
				oos.writeInt(groups.size());

				for (int i=0; i<groups.size(); i++)
				{
					gi = (GroupInformation) groups.get(i);
					oos.writeObject(gi.getGroupName());
				}

				// The presentation-name map is written only when the client's version passes this
				// check against 4.0.1. Older clients read just the count and names, so an extra
				// object would break their stream.
				if (InsightVersion.compareVersions(request.getVersion(), new InsightVersion(4, 0, 1), 7)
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

	protected void getCollectionList()
	{
		debugOut("in getCollectionList().");

		try
		{
			TrinityConnector ig 	= (TrinityConnector)getBackendConnector();
			List collections 		= ig.getCollectionNames();

			oos.writeObject(collections);
			oos.flush();
		}
		catch (Exception exc)
		{
			debugOut("exception in getCollectionList():\n" + InsightUtilities.getStackTrace(exc));
		}
	}

	protected void doesGroupExist()
	{
		debugOut("in doesGroupExist().");

		try
		{
			String groupName 				= request.getStringParam("GROUP_NAME");
			String vcID						= request.getStringParam("VCID");
			Integer uniqueCollectionID	= getRequestUniqueCollectionID(true);

			InsightBackendConnector ig 	= getBackendConnector();
			boolean exists 					= ig.doesGroupExist(uniqueCollectionID, groupName, vcID);

			oos.writeBoolean(exists);
			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("exception in doesGroupExist().");
		}
	}

	protected void getGroupId()
	{
		debugOut("in getGroupId().");
		try
		{
			String groupName 				= request.getStringParam("GROUP_NAME");
			String vcID						= request.getStringParam("VCID");
			Integer uniqueCollectionID	= getRequestUniqueCollectionID(true);

			InsightBackendConnector ig 	= getBackendConnector();
			int groupID 					= ig.getGroupID(uniqueCollectionID,groupName,vcID);

			debugOut("Got group ID " + groupID);
			oos.writeInt(groupID);
			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("Exception in getGroupId():\n" + InsightUtilities.getStackTrace(e));
		}
	}

	protected void getGroupInformation()
	{
		debugOut("in getGroupInformation().");

		try
		{
			String groupName 				= request.getStringParam("GROUP_NAME");
			String vcID						= request.getStringParam("VCID");
			int profileID  					= request.getIntegerParam("PROFILE_ID");
			int userCollection  			= request.getIntegerParam("USER_COLLECTION");
			Integer uniqueCollectionID	= getRequestUniqueCollectionID(true);
			boolean excludeSps			= request.getBooleanParam("EXCLUDE_SPS");

			// Same -1 override as in openGroup. It must run before getGroupInformation is called.
			if (excludeSps)
			{
				profileID = -1;
				userCollection = -1;
			}

			InsightBackendConnector ig 	= getBackendConnector();

			GroupInformation groupInfo 	= ig.getGroupInformation(uniqueCollectionID,
																groupName,vcID,profileID, userCollection);

			debugOut("Group ID for group " + groupName + ": " + (groupInfo == null ? "NOT FOUND" : (groupInfo.getGroupID() + "")));

			oos.writeObject(groupInfo);
			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("Exception in getGroupInformation():\n" + InsightUtilities.getStackTrace(e));
		}
	}

	protected void addImage()
	{
		debugOut("in addImage().");

		try
		{
			int groupID   				= request.getIntegerParam("GROUP_ID");
			long imageID  				= request.getLongParam("MEDIA_ID");
			boolean hasMultiview 		= request.getBooleanParam("HAS_MVI");
			boolean hasMultipage		= request.getBooleanParam("HAS_MULTI_PAGE");
		 	int absoluteOrder			= request.getIntegerParam("ABSOLUTE_ORDER");

			debugOut("adding image " + imageID + " to group " + groupID + ".");

			InsightBackendConnector ig 	= getBackendConnector();
			boolean success = ig.addImage(groupID, imageID, hasMultiview, hasMultipage, absoluteOrder);

			//return the result to the client

			oos.writeBoolean(success);
			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("exception in addImage().");
		}
	}

	protected void addImages()
	{
		debugOut("in addImages().");

		try
		{
			InsightBackendConnector ig;
			System.currentTimeMillis();

			Vector imagesToAdd = (Vector)request.getObjectParam("IMAGES");
			// A missing IMAGES list is not an error. The reply is then an empty Vector.
			Vector addedImages = new Vector(imagesToAdd != null ? imagesToAdd.size() : 0);
			ImageToProcess itp = null;
			long actualAddImageTime = 0;
			long accumAddImageTime = 0;

			if (imagesToAdd != null)
			{
				ig = getBackendConnector();
				actualAddImageTime = System.currentTimeMillis();
				ig.addBatchImages(imagesToAdd);

				// addBatchImages sets each item's success flag in place. Items that failed are
				// left out of the reply.
				for (int i=0; i<imagesToAdd.size(); i++)
				{
					itp = (ImageToProcess)imagesToAdd.elementAt(i);
					if (itp.success)
						addedImages.addElement(itp);
				}

				debugOut("Total time to add images: " + (System.currentTimeMillis() - actualAddImageTime));
			}

			// only the first added image is sent back to the client

			if (addedImages != null && addedImages.size() > 1)
			{
				Object obj = addedImages.firstElement();
				addedImages.removeAllElements();
				addedImages.addElement(obj);
			}

			oos.writeObject(addedImages);
			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("exception in addImages().");
		}
	}

	protected void removeImage()
	{
		debugOut("in removeImage().");

		try
		{
			int groupID   				= request.getIntegerParam("GROUP_ID");
			long imageID  				= request.getLongParam("MEDIA_ID");

			debugOut("removing image " + imageID + " from group " + groupID + ".");

			InsightBackendConnector ig 	= getBackendConnector();
			// Nothing is written back, so the client must not wait for a reply. Exceptions are
			// only logged.
			ig.removeImage(groupID,imageID);
		}
		catch (Exception e)
		{
			debugOut("Exception in removeImage(): " + e);
		}
	}

	protected void removeImages()
	{
		debugOut("in removeImages().");

		try
		{
			int groupID   				= request.getIntegerParam("GROUP_ID");
			Vector imageIDs				= (Vector)request.getObjectParam("MEDIA_IDS");

			debugOut("Images to remove: " + imageIDs.size());

			InsightBackendConnector ig 	= getBackendConnector();
			// The first failure stops the loop. Images listed after it are not removed, and the
			// ones before it stay removed.
			for (int i=0;i<imageIDs.size(); i++)
			{
				long imageID = ((Long)imageIDs.elementAt(i)).longValue();

				debugOut("removing image " + imageID + " from group " + groupID + ".");
				ig.removeImage(groupID,imageID);
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in removeImages(): " + e);
		}
	}

	protected void newGroup()
	{
		debugOut("in newGroup().");

		try {
			String vcID 					= request.getStringParam("VCID");
			Integer uniqueCollectionID	= getRequestUniqueCollectionID(true);

			InsightBackendConnector ig 	= getBackendConnector();
			ig.newGroup(uniqueCollectionID, vcID);

			// The new group's ID is read from the connector's state right after newGroup, so these
			// two calls must stay in this order.
			int groupID 					= ig.getGroupID();

			oos.writeInt(groupID);
			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("exception in newGroup(): " + e);
		}
	}

	protected void openGroup()
	{
		debugOut("in openGroup().");
		ConnectionKeeper ck = new ConnectionKeeper(oos);

		try
		{
			ck.start();

			CollectionKey key			= request.getCollectionKeyParam();
			String openGroupName		= request.getStringParam("GROUP_NAME");
			int profileID				= request.getIntegerParam("PROFILE_ID");
			int userCollection			= request.getIntegerParam("USER_COLLECTION");
			int thumbnailSize			= request.getIntegerParam("THUMBNAIL_SIZE");

			Integer uniqueCollectionID	= getRequestUniqueCollectionID();
			boolean excludeSps			= request.getBooleanParam("EXCLUDE_SPS");

			// EXCLUDE_SPS replaces both profile and user collection with -1 before any backend
			// call.
			if (excludeSps)
			{
				profileID = -1;
				userCollection = -1;
			}

			InsightBackendConnector ig 	= getBackendConnector();

			// groupInfo is used below without a null check. If the backend returns null here, the
			// client gets sendFailure.
			GroupInformation groupInfo 	= ig.openGroupWithInfo(uniqueCollectionID, openGroupName, key.getVCID(), false);

			ImageGroupFile igf 			= new ImageGroupFile(openGroupName);
			int groupID 					= ig.getGroupID();

			//if permanent group was found, pull down the initial image list
			//as well as associated presentations

			int permGroupID 				= ig.getGroupID(uniqueCollectionID, openGroupName, key.getVCID());
			// The temporary group from openGroupWithInfo is filled only when a permanent group
			// with this name exists (ID >= 0). Otherwise the client gets an empty ImageGroupFile
			// named after the group.
			if (permGroupID >= 0)
			{
				igf = ig.getImageGroupFile(groupID, profileID, userCollection, key, thumbnailSize, false);

				//Don't send the image list to the client
				igf.imagesInGroup = null;

				//Retrieve presentation information and store it in the temporary group
				synchronized(serverParent.getPresFileManager())
				{
					// delete any lingering references to the temp groupID
					// just in case
					serverParent.getPresFileManager().deleteAllPresentations(groupID);

					Vector imageSerieses = serverParent.getPresFileManager().getPresentations(permGroupID);

					//Must manually set new groupID in the presentation list
					if (imageSerieses != null)
					{
						for (int i = 0; i < imageSerieses.size(); i++)
						{
							ImageSeries is = (ImageSeries)imageSerieses.elementAt(i);
							is.setGroupID(groupID);
						}
					}

					igf.setImageSerieses(imageSerieses);
				}

				//Retrieve multi-view information and store it in the temporary group
				synchronized(serverParent.getMviFileManager())
				{
					// delete any lingering references to the temp groupID
					// just in case
					serverParent.getMviFileManager().deleteAllMultiviewImages(groupID);

					Vector mviSerieses = serverParent.getMviFileManager().getMviSerieses(permGroupID);

					//Must manually set new groupID in the mviSeries list
					if (mviSerieses != null)
					{
						for (int i = 0; i < mviSerieses.size(); i++)
						{
							MultiviewImageSeries mvis = (MultiviewImageSeries)mviSerieses.elementAt(i);
							mvis.setGroupID(groupID);
							// Each multiview image is flagged against the temporary group as well,
							// not just its series object.
							ig.setMviSeries(groupID, mvis.getImageID(), true);
						}
					}

					igf.setMviSerieses(mviSerieses);
				}

				// media types: 2 audio, 3 video, 4 QTVR
				groupInfo.setContainsAudio(ig.groupContainsMediaType(2, groupID, profileID, userCollection));
				groupInfo.setContainsVideo(ig.groupContainsMediaType(3, groupID, profileID, userCollection));
				groupInfo.setContainsQtvr(ig.groupContainsMediaType(4, groupID, profileID, userCollection));
				groupInfo.setContainsMultiviews(ig.groupHasMultiviewImages(groupID, profileID, userCollection));
				groupInfo.setContainsMultipages(ig.groupHasMultipageDocuments(groupID, profileID, userCollection));
				groupInfo.setAbsoluteOrdering(ig.groupIsAbsoluteOrdered(groupID, profileID, userCollection));
			}

			////////////////////////////////////////////////////////////////////////////////
			// MVI key patch
			////////////////////////////////////////////////////////////////////////////////

			//So that MVI slides will have an actual Insight CollectionKey in them.

			Vector mviSerieses = igf.getMviSerieses();

			if ( mviSerieses != null )
			{
				for ( int i = 0; i < mviSerieses.size(); i++ )
				{
					MultiviewImageSeries series = (MultiviewImageSeries) mviSerieses.elementAt(i);

					if ( series.getSlides() != null )
					{
						for ( int j = 0; j < series.getSlides().size(); j++ )
						{
							MultiviewImageSlide slide = (MultiviewImageSlide) series.getSlides().elementAt(j);

							// Slides that already carry an institution ID keep their key. Only
							// slides with no key get the request's collection key.
							if ( slide.getInstitutionID() == null )
							{
								slide.setInstitutionID( key.getInstitutionID() );
								slide.setCollectionID( key.getCollectionID() );
								slide.setVCID( (key).getVCID() );
							}
						}
					}
				}
			}

			////////////////////////////////////////////////////////////////////////////////
			// ISS key patch
			////////////////////////////////////////////////////////////////////////////////

			//So that ISS slides will have an actual Insight CollectionKey in them.

			Vector imageSerieses = igf.getImageSerieses();

			if ( imageSerieses != null )
			{
				for ( int i = 0; i < imageSerieses.size(); i++ )
				{
					ImageSeries series = (ImageSeries) imageSerieses.elementAt(i);

					if ( series.getSlides() != null )
					{
						for ( int j = 0; j < series.getSlides().size(); j++ )
						{
							ImageSeriesSlide slide = (ImageSeriesSlide) series.getSlides().elementAt(j);

							if ( slide.getInstitutionID() == null )
							{
								slide.setInstitutionID( key.getInstitutionID() );
								slide.setCollectionID( key.getCollectionID() );
								slide.setVCID( key.getVCID() );
							}
						}
					}
				}
			}

			////////////////////////////////////////////////////////////////////////////////
			// done
			////////////////////////////////////////////////////////////////////////////////

			debugOut("Sending " + groupInfo);

			ck.sendSuccess();
			oos.writeObject(igf);

			//Send back groupInfo only when its group ID is -1
			if (groupInfo.getGroupID() == -1)
				oos.writeObject(groupInfo);
			else
				oos.writeObject(null);

			oos.writeInt(groupID);
			oos.flush();
		}
		catch (Exception e)
		{
			ck.sendFailure();
			debugOut("exception in openGroup(): " + e);
		}
	}
}
