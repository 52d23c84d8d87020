package com.talrabex.insight.server;
import com.talrabex.insight.server.backend.InsightBackendConnector;
import com.talrabex.insight.server.backend.TrinityConnector;
import com.talrabex.insight.server.links.LinkCodeGenerator;
import com.talrabex.insight.server.links.LinkData;
import com.talrabex.insight.server.mvi.MultiviewImageSeries;
import com.talrabex.insight.server.presentation.ImageSeries;
import com.talrabex.insight.server.usergroup.UserGroupShell;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class InsightSmartServicer implements Runnable, InsightServicerCommands
{


	/** A reference to the Insight Server. */
	protected InsightSmartServer serverParent;

	/** The Output ObjectStream */
	protected ObjectOutputStream oos;

	/** The Insight Request sent from the client. */
	protected InsightRequest request;






	/**
	 * Query the backend for an artist story.
	 * Calls InsightBackendConnector.getArtistInformation(String).
	 */
	protected void getArtistStory()
	{
		debugOut("in getArtistStory().");
		try
		{
			String artistName = request.getStringParam("ARTIST_NAME");

			debugOut("getting artist story for " + artistName);

			InsightBackendConnector ig = getBackendConnector();

			String story = ig.getArtistInformation(artistName);

			oos.writeObject(story);
			oos.flush();
		}
		catch(Exception e)
		{
			debugOut("exception in getArtistStory().");
		}
	}






	/**
	 * Queries the backend for a list of the currently available fields for the V2 pipeline.
	 * Sends an empty list if the backend is not a TrinityConnector.
	 * Uses backend method: "TrinityConnector.getFieldList(String, boolean)".
	 */
	protected void getV2FieldList()
	{
		debugOut("in getV2FieldList().");

		try
		{
			InsightBackendConnector ig = getBackendConnector();
			Vector fieldList = new Vector(0);

			if(ig instanceof TrinityConnector)
			{
				fieldList = InsightUtilities.toVector(((TrinityConnector) ig).getFieldList(null, true));
			}

			oos.writeObject(fieldList);
			oos.flush();
		}
		catch(Exception e)
		{
			debugOut("Exception in getV2FieldList():\n" + InsightUtilities.getStackTrace(e));
		}
	}






	/**
	 * Get a list of field mappings for a standard,
	 * given the standard name.  Also gets a list of
	 * (collection) fields that aren't in the field mappings
	 * yet so they can potentially be added to the field mappings.
	 * Uses FieldStandardsManager.getFieldList(String) and
	 * FieldStandardsManager.getNonMatchedFields(String).
	 */
	protected void getFieldList()
	{
		debugOut("in getFieldList().");
		try
		{
			String standardName = request.getStringParam("STANDARD_NAME");
			boolean includeStandardList = request.getBooleanParam("INCLUDE_STANDARD_LIST");
			Integer uniqueCollectionID = getRequestUniqueCollectionID(true);

			debugOut("Standard name: " + standardName);
			debugOut("Include standard list: " + includeStandardList);

			FieldStandardsManager fsm = serverParent.getFSM(uniqueCollectionID);
			Vector nonMatched = new Vector();

			Vector fields = null;
			FieldListResult standardFields = null;
			FieldListResult linkSearchFields = null;
			FieldListResult nonMatchedFields = null;
			FieldListResult hierarchyFMs = null;

			if(includeStandardList)
			{
				fields = fsm.getFieldList(standardName);
				standardFields = new FieldListResult(standardName, fields);

				fields = fsm.getLinkStandard().getFieldMappings();
				linkSearchFields = new FieldListResult(fsm.getLinkStandard().getStandardName(), fields);
			}
			else
			{
				hierarchyFMs = new FieldListResult(standardName, fsm.getHierarchyFieldMappings(standardName));
			}

			fields = fsm.getNonMatchedFields(standardName);
			nonMatchedFields = new FieldListResult(fsm.getCollectionStandard().getStandardName(), fields);

			if(includeStandardList)
			{
				oos.writeObject(standardFields);

				//the link search fields are sent depending on the client version
				if(InsightVersion.compareVersions(request.getVersion(), new InsightVersion(3, 50, 0), 7))
				{
					oos.writeObject(linkSearchFields);
				}
			}
			else
			{
				oos.writeObject(hierarchyFMs);
			}

			oos.writeObject(nonMatchedFields);
			oos.flush();
		}
		catch(Exception e)
		{
			debugOut("Exception in getFieldList():\n" + InsightUtilities.getStackTrace(e));
		}
	}






	/**
	 * Get the List of StandardPreferences from the FieldStandardManager associated with a collection.
	 * If the request has no collection ID, it is looked up through the collection key.
	 * Sends the number of preferences, followed by each preference.
	 * Uses FieldStandardsManager.getStandardPreferences.
	 */
	protected void getStandardPreferences()
	{
		debugOut("in getStandardPreferences().");
		try
		{
			Integer uniqueCollectionID = getRequestUniqueCollectionID(false);

			if(uniqueCollectionID == null)
			{
				CollectionKey key = request.getCollectionKeyParam();
				InsightBackendConnector ig = getBackendConnector();
				uniqueCollectionID = ig.getUniqueCollectionID(key);
			}

			if(uniqueCollectionID == null)
			{
				oos.writeInt(0);
				oos.flush();
			}
			else
			{
				List prefs = serverParent.getFSM(uniqueCollectionID).getStandardPreferences();
				oos.writeInt(prefs.size());
				Iterator prefsIt = prefs.iterator();
				while(prefsIt.hasNext())
				{
					oos.writeObject(prefsIt.next());
				}
				oos.flush();
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in getStandardPreferences():\n" + InsightUtilities.getStackTrace(e));
		}
   	}






	/**
	 * Get the url to the description of the field standard with the given name.
	 * Uses "InsightBackendConnector.getStandardDescription(String)".
	 */
	protected void getStandardDescription()
	{
		debugOut("in getStandardDescription().");
		try
		{
			String standardName = request.getStringParam("STANDARD_NAME");

			InsightBackendConnector ig = getBackendConnector();

			String descriptionURL = ig.getStandardDescription(standardName);
			oos.writeObject(descriptionURL);
			oos.flush();
		}
		catch(Exception e)
		{
			debugOut("Exception in getStandardDescription():\n" + InsightUtilities.getStackTrace(e));
		}
	}






	/**
	 * Determines whether a field standard name is unique based on the data source.
	 * Uses "TrinityConnector.isFieldStandardNameUnique(String)".
	 * Returns false for any other backend.
	 */
	protected void isFieldStandardNameUnique()
	{
		debugOut("in isFieldStandardNameUnique().");
		try
		{
			String standardName = request.getStringParam("FIELD_STANDARD_NAME");
			boolean unique = false;

			InsightBackendConnector ibc = serverParent.getBackendConnector();

			if(ibc instanceof TrinityConnector)
			{
				TrinityConnector backend = (TrinityConnector) ibc;
				unique = backend.isFieldStandardNameUnique(standardName);
			}

			oos.writeBoolean(unique);
			oos.flush();
		}
		catch(Exception exc)
		{
			debugOut("Exception in isFieldStandardNameUnique():\n" + InsightUtilities.getStackTrace(exc));
		}
	}






	/**
	 * Get the field standard with the given name.
	 * Uses "FieldStandardsManager.getFieldStandard(String)".
	 */
	protected void getFieldStandard()
	{
		debugOut("in getFieldStandard().");
		try
		{
			String standardName = request.getStringParam("STANDARD_NAME");
			Integer uniqueCollectionID = getRequestUniqueCollectionID(true);

			debugOut("Getting field standard: " + standardName);
			FieldStandard standard = serverParent.getFSM(uniqueCollectionID).getFieldStandard(standardName);
			debugOut("Retrieved field standard: " + standard);

			oos.writeObject(standard);
			oos.flush();
		}
		catch(Exception e)
		{
			debugOut("Exception in getFieldStandard():\n" + InsightUtilities.getStackTrace(e));
		}
	}






	/**
	 * Returns the field standard template given the template name.
	 * Uses "InsightSmartServer.getFieldStandardTemplate(String)".
	 */
	protected void getFieldStandardTemplate()
	{
		debugOut("in getFieldStandardTemplate().");
		try
		{
			String templateName = request.getStringParam("STANDARD_NAME");
			FieldStandard template = serverParent.getFieldStandardTemplate(templateName);

			oos.writeObject(template);
			oos.flush();
		}
		catch(Exception e)
		{
			debugOut("Exception in getFieldStandardTemplates():\n" + InsightUtilities.getStackTrace(e));
		}
	}






	/**
	 * Goes to the FieldStandardManager associated with a collection.
	 * Determines the list of fields in the field standard that don't match the same
	 * fields in the colleciton standard.
	 * Uses FieldStandardsManager.getMismatchedFields().  Sends the number of
	 * FieldStandardMismatches objects, followed by each of them.
	 */
	protected void getMismatchedFields()
	{
		debugOut("in getMismatchedFields().");
		try
		{
			Integer uniqueCollectionID = getRequestUniqueCollectionID(true);
			FieldStandardsManager fsm = serverParent.getFSM(uniqueCollectionID);
			Vector mismatchedFields = fsm.getMismatchedFields();

			oos.writeInt(mismatchedFields.size());
			for(int i=0; i<mismatchedFields.size(); i++)
			{
				oos.writeObject((FieldStandardMismatches)mismatchedFields.elementAt(i));
			}
			oos.flush();
		}
		catch(Exception e)
		{
			debugOut("Exception in getMismatchedFields():\n" + InsightUtilities.getStackTrace(e));
		}
	}






	/**
	 * Returns a list of the presentations for the given group.
	 * The group ID is looked up by group name if it isn't given.
	 * Uses the presentation file manager's getPresentationNames(int).
	 */
	protected void getPresentationNames()
	{
		debugOut("in getPresentationNames().");
		try
		{
			int groupID = request.getIntegerParam("GROUP_ID", -1);
			Integer uniqueCollectionID = getRequestUniqueCollectionID(true);

			if(groupID < 0)
			{
				String groupName = request.getStringParam("GROUP_NAME", null);
				String vcID = request.getStringParam("VCID");

				if(InsightUtilities.isNonEmpty(groupName))
				{
					InsightBackendConnector ig = getBackendConnector();
					groupID = ig.getGroupID(uniqueCollectionID, groupName, vcID);
				}
			}

			List presNames = null;

			synchronized(serverParent.getPresFileManager())
			{
				presNames = serverParent.getPresFileManager().getPresentationNames(groupID);
			}
			if (presNames == null)
			{
				presNames = new Vector(0);
			}

			oos.writeObject(presNames);
			oos.flush();
		}
		catch(Exception e)
		{
			debugOut("Exception in getPresentationNames():\n" + InsightUtilities.getStackTrace(e));
		}
	}






	/**
	 * Returns a list of the image serieses for the given group.
	 * Uses the presentation file manager's getPresentations(int).
	 */
	protected void getImageSeriesList()
	{
		debugOut("in getImageSeriesList().");
		try
		{
			int groupID = request.getIntegerParam("GROUP_ID", -1);
			Integer uniqueCollectionID = getRequestUniqueCollectionID(true);

			if(groupID < 0)
			{
				String groupName = request.getStringParam("GROUP_NAME", null);
				String vcID = request.getStringParam("VCID");

				if(InsightUtilities.isNonEmpty(groupName))
				{
					InsightBackendConnector ig = getBackendConnector();
					groupID = ig.getGroupID(uniqueCollectionID, groupName, vcID);
				}
			}

			Vector imageSerieses = new Vector(0);

			synchronized(serverParent.getPresFileManager())
			{
				imageSerieses = serverParent.getPresFileManager().getPresentations(groupID);
			}

			oos.writeInt(imageSerieses.size());
			for(int i=0; i<imageSerieses.size(); i++)
			{
				oos.writeObject(imageSerieses.elementAt(i));
			}

			oos.flush();
		}
		catch(Exception e)
		{
			debugOut("Exception in getImageSeriesList():\n" + InsightUtilities.getStackTrace(e));
		}
	}






	/**
	 * Returns the ImageSeries for the given group id and seriesName.
	 * Uses the presentation file manager's getPresentation(int, String).
	 */
	protected void getImageSeries()
	{
		debugOut("in getImageSeries().");
		try
		{
			int groupID = request.getIntegerParam("GROUP_ID", -1);
			String seriesName = request.getStringParam("SERIES_NAME");
			Integer uniqueCollectionID = getRequestUniqueCollectionID(true);

			if(groupID < 0)
			{
				String groupName = request.getStringParam("GROUP_NAME", null);
				String vcID = request.getStringParam("VCID");

				if(InsightUtilities.isNonEmpty(groupName))
				{
					InsightBackendConnector ig = getBackendConnector();
					groupID = ig.getGroupID(uniqueCollectionID, groupName, vcID);
				}
			}

			ImageSeries series = null;

			synchronized(serverParent.getPresFileManager())
			{
				series = serverParent.getPresFileManager().getPresentation(groupID, seriesName);
			}

			oos.writeObject(series);
			oos.flush();
		}
		catch(Exception e)
		{
			debugOut("Exception in getImageSeries():\n" + InsightUtilities.getStackTrace(e));
		}
	}






	/**
	 * Saves the given image series under the given groupID.
	 * Uses the presentation file manager's savePresentation(ImageSeries).
	 */
	protected void saveImageSeries()
	{
		debugOut("in saveImageSeries().");
		try
		{
			int groupID = request.getIntegerParam("GROUP_ID");
			ImageSeries series = (ImageSeries)request.getObjectParam("IMAGE_SERIES");

			debugOut("group ID: " + groupID);
			debugOut("series name: " + series.getSeriesName());

			boolean saved = false;

			synchronized(serverParent.getPresFileManager())
			{
				series.setGroupID(groupID);
				saved = serverParent.getPresFileManager().savePresentation(series);
			}

			oos.writeBoolean(saved);
			oos.flush();
		}
		catch(Exception e)
		{
			debugOut("Exception in saveImageSeries():\n" + InsightUtilities.getStackTrace(e));
		}
	}






	/**
	 * Removes the image series for the given groupID and series name.
	 * Uses the presentation file manager's deletePresentation(int, String).
	 */
	protected void removeImageSeries()
	{
		debugOut("in removeImageSeries().");
		try
		{
			int groupID = request.getIntegerParam("GROUP_ID");
			String seriesName = request.getStringParam("SERIES_NAME");

			synchronized(serverParent.getPresFileManager())
			{
				serverParent.getPresFileManager().deletePresentation(groupID, seriesName);
			}
		}
		catch(Exception e)
		{
			debugOut("Exception in removeImageSeries():\n" + InsightUtilities.getStackTrace(e));
		}
	}






	/**
	 * Gets the requested multiview image.
	 * Uses the multiview image file manager's getMultiviewImage(int, long, int).
	 */
	protected void getMultiviewImage()
	{
		debugOut("In getMultiviewImage().");

		try
		{
			int groupID = request.getIntegerParam("GROUP_ID");
			long imageID = request.getLongParam("MEDIA_ID");
			int seriesID = 0;
			MultiviewImageSeries mvi = null;

			synchronized(serverParent.getMviFileManager())
			{
				mvi = serverParent.getMviFileManager().getMultiviewImage(groupID, imageID, seriesID);
			}

			oos.writeObject(mvi);
			oos.flush();
		}
		catch(Exception e)
		{
			debugOut("Exception in getMultiviewImage():\n" + InsightUtilities.getStackTrace(e));
		}
	}






	/**
	 * Gets a vector of all of the multiview images for the requested group.
	 * Uses the multiview image file manager's getMviSerieses(int).
	 */
	protected void getMultiviewImages()
	{
		debugOut("In getMultiviewImages().");

		try
		{
			int groupID = request.getIntegerParam("GROUP_ID");

			Vector mviSerieses = new Vector(0);

			synchronized(serverParent.getMviFileManager())
			{
				mviSerieses = serverParent.getMviFileManager().getMviSerieses(groupID);
			}

			oos.writeObject(mviSerieses);
			oos.flush();
		}
		catch(Exception exc)
		{
			debugOut("Exception in getMultiviewImages():\n" + InsightUtilities.getStackTrace(exc));
		}
	}






	/**
	 * Saves the given MultiviewImageSeries. On success, sets the multiview flag in the backend
	 * and adds the multiview thumbnail to the cached thumbnail queries of the group.
	 * Uses the multiview image file manager's saveMultiviewImage(MultiviewImageSeries).
	 */
	protected void saveMultiviewImage()
	{
		debugOut("In saveMultiviewImage().");

		try
		{
			MultiviewImageSeries mviSeries = (MultiviewImageSeries)request.getObjectParam("MVI_SERIES");
			boolean status = false;

			synchronized(serverParent.getMviFileManager())
			{
				status = serverParent.getMviFileManager().saveMultiviewImage(mviSeries);

				if(status)
				{
					InsightBackendConnector ig = getBackendConnector();
					ig.setMviSeries(mviSeries.getGroupID(), mviSeries.getImageID(), true);
				}
			}

			if(status)
			{
				synchronized(serverParent.getThumbnailQueryCache())
				{
					Vector thumbQueries = serverParent.getThumbnailQueryCache().getThumbnailQueries(mviSeries.getGroupID());

					ThumbnailQuery tq = null;
					for(int i=0; i<thumbQueries.size(); i++)
					{
						tq = (ThumbnailQuery)thumbQueries.elementAt(i);
						tq.getThumbnailResultCache().addMultiviewThumbnail(mviSeries.getObjectID(), mviSeries.getImageID(), mviSeries);
					}
				}
			}

			oos.writeBoolean(status);
			oos.flush();
		}
		catch(Exception e)
		{
			debugOut("Exception in saveMultiviewImage():\n" + InsightUtilities.getStackTrace(e));
		}
	}






	/**
	 * Sets the multiviewSeries flags on a media row, without saving the actual multiview image,
	 * and updates the cached thumbnail queries of the group.
	 */
	protected void setMultiviewImage()
	{
		debugOut("In setMultiviewImage().");

		try
		{
			int groupID = request.getIntegerParam("GROUP_ID");
			long objectID = request.getLongParam("OBJECT_ID");
			long imageID = request.getLongParam("MEDIA_ID");
			boolean hasMvi = request.getBooleanParam("HAS_MVI");
			CollectionKey key = request.getCollectionKeyParam();

			//Set the MVI flag in the backend
			InsightBackendConnector ig = getBackendConnector();
			ig.setMviSeries(groupID, imageID, hasMvi);

			//Update the cached thumbnails
			synchronized(serverParent.getThumbnailQueryCache())
			{
				Vector thumbQueries = serverParent.getThumbnailQueryCache().getThumbnailQueries(groupID);

				ThumbnailQuery tq = null;
				for(int i=0; i<thumbQueries.size(); i++)
				{
					tq = (ThumbnailQuery)thumbQueries.elementAt(i);
					if(hasMvi)
					{
						tq.getThumbnailResultCache().addMultiviewThumbnail(objectID, imageID, key);
					}
					else
					{
						tq.getThumbnailResultCache().removeMultiviewThumbnail(objectID, imageID, key);
					}
				}
			}

			oos.writeBoolean(true);
			oos.flush();
		}
		catch(Exception e)
		{
			debugOut("Exception in setMultiviewImage():\n" + InsightUtilities.getStackTrace(e));
		}
	}






	/**
	 * Removes the multiview image from the given image, clears the multiview flag in the backend
	 * and removes the multiview thumbnail from the cached thumbnail queries of the group.
	 * Uses the multiview image file manager's deleteMultiviewImage(int, long, int).
	 */
	protected void removeMultiviewImage()
	{
		debugOut("In removeMultiviewImage().");

		try
		{
			int groupID = request.getIntegerParam("GROUP_ID");
		    long objectID = request.getLongParam("OBJECT_ID");
			long imageID = request.getLongParam("MEDIA_ID");
			int seriesID = 0;
			CollectionKey key = request.getCollectionKeyParam();

			boolean status = false;

			synchronized(serverParent.getMviFileManager())
			{
				status = serverParent.getMviFileManager().deleteMultiviewImage(groupID, imageID, seriesID);

				InsightBackendConnector ig = getBackendConnector();
				ig.setMviSeries(groupID, imageID, false);
			}

			synchronized(serverParent.getThumbnailQueryCache())
			{
				Vector thumbQueries = serverParent.getThumbnailQueryCache().getThumbnailQueries(groupID);

				ThumbnailQuery tq = null;
				for(int i=0; i<thumbQueries.size(); i++)
				{
					tq = (ThumbnailQuery)thumbQueries.elementAt(i);
					tq.getThumbnailResultCache().removeMultiviewThumbnail(objectID, imageID, key);
				}
			}

			oos.writeBoolean(status);
			oos.flush();
		}
		catch(Exception e)
		{
			debugOut("Exception in removeMultiviewImage():\n" + InsightUtilities.getStackTrace(e));
		}
	}






	/**
	 * Queries the backend database to see if a group has any multiview images.
	 * Uses InsightBackendConnector.groupHasMultiviewImages(int, int, int).
	 */
	protected void groupHasMultiviewImages()
	{
		debugOut("in groupHasMultiviewImages().");

		try
		{
			int groupID = request.getIntegerParam("GROUP_ID");
			int profileID = request.getIntegerParam("PROFILE_ID");
			int userCollection = request.getIntegerParam("USER_COLLECTION");
			boolean excludeSps = request.getBooleanParam("EXCLUDE_SPS");

			if(excludeSps)
			{
				profileID = -1;
				userCollection = -1;
			}

			InsightBackendConnector ig = getBackendConnector();
			boolean result = ig.groupHasMultiviewImages(groupID, profileID, userCollection);

			oos.writeBoolean(result);
			oos.flush();
		}
		catch(Exception exc)
		{
			debugOut("Exception in groupHasMultiviewImages():\n" + InsightUtilities.getStackTrace(exc));
		}
	}






	/**
	 * Queries the backend database to see if a group has any multipage documents.
	 * Uses InsightBackendConnector.groupHasMultipageDocuments(int, int, int).
	 */
	protected void groupHasMultipageDocuments()
	{
		debugOut("in groupHasMultipageDocuments(().");

		try
		{
			int groupID = request.getIntegerParam("GROUP_ID");
			int profileID = request.getIntegerParam("PROFILE_ID");
			int userCollection = request.getIntegerParam("USER_COLLECTION");
			boolean excludeSps = request.getBooleanParam("EXCLUDE_SPS");

			if(excludeSps)
			{
				profileID = -1;
				userCollection = -1;
			}

			InsightBackendConnector ig = getBackendConnector();
			boolean result = ig.groupHasMultipageDocuments(groupID, profileID, userCollection);

			oos.writeBoolean(result);
			oos.flush();
		}
		catch(Exception exc)
		{
			debugOut("Exception in groupHasMultipageDocuments():\n" + InsightUtilities.getStackTrace(exc));
		}
	}






	/**
	 * Queries the backend database to see if a group has any media of the given media type.
	 * Uses InsightBackendConnector.groupContainsMediaType(int, int, int, int).
	 */
	protected void groupContainsMediaType()
	{
		debugOut("in groupContainsMediaType().");

		try
		{
			int mediaType = request.getIntegerParam("MEDIA_TYPE");
			int groupID = request.getIntegerParam("GROUP_ID");
			int profileID = request.getIntegerParam("PROFILE_ID");
			int userCollection = request.getIntegerParam("USER_COLLECTION");
			boolean excludeSps = request.getBooleanParam("EXCLUDE_SPS");

			if(excludeSps)
			{
				profileID = -1;
				userCollection = -1;
			}

			InsightBackendConnector ig = getBackendConnector();
			boolean result = ig.groupContainsMediaType(mediaType, groupID, profileID, userCollection);

			oos.writeBoolean(result);
			oos.flush();
		}
		catch(Exception exc)
		{
			debugOut("Exception in groupContainsMediaType():\n" + InsightUtilities.getStackTrace(exc));
		}
	}






	/**
	 * Gets a vector of saved LinkData objects for an image.
	 * Uses the link file manager's getLinks(CollectionKey, long).
	 * Also gets links from UserGroup directories.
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

			synchronized(serverParent.getLinkFileManager())
			{
				//get links saved for user
				links =	serverParent.getLinkFileManager().getLinks(key, imageID);

				for(int i=0; i<links.size(); i++)
				{
					((LinkData)links.elementAt(i)).setSaveLocation(0);
				}

				//get links saved for each user group shell
				if(userGroupShells != null)
				{
					UserGroupShell ugs = null;
					Vector ugLinks = null;
					LinkData link = null;

					for(int i=0; i<userGroupShells.size(); i++)
					{
						ugs = (UserGroupShell)userGroupShells.elementAt(i);
						ugLinks = serverParent.getLinkFileManager().getLinks(key, ugs.getName(), ugs.getCodeKey(), imageID);

						if(ugLinks != null)
						{
							for(int j=0; j<ugLinks.size(); j++)
							{
								link = (LinkData)ugLinks.elementAt(j);
								link.setSaveLocation(1);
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
		catch(Exception exc)
		{
			debugOut("Exception in getLinks():\n" + InsightUtilities.getStackTrace(exc));
		}
	}






	/**
	 * Saves a LinkData object.
	 * Uses the link file manager's saveLink(LinkData) and
	 * saveLink(LinkData, String, String).
	 * Also calls serverParent.publishLink(LinkData, String, Integer).
	 */
	protected void saveLink()
	{
		debugOut("in saveLink()");
		try
		{
			LinkData link = (LinkData)request.getObjectParam("LINK_DATA");
			Integer uniqueCollectionID = getRequestUniqueCollectionID(true);

			boolean status = false;

			synchronized(serverParent.getLinkFileManager())
			{
				if(link.getSaveLocation() == 0)
				{
					status = serverParent.getLinkFileManager().saveLink(link);

					String linkCode = LinkCodeGenerator.getLinkCode(link);

					if(status && serverParent.getLinkInventory().isInInventory(linkCode))
					{
						serverParent.publishLink(link, linkCode, uniqueCollectionID);
					}
				}

				else if(link.getSaveLocation() == 1)
				{
					status = serverParent.getLinkFileManager().saveLink(link, link.getGroupName(), link.getGroupCodeKey());

					String linkCode = LinkCodeGenerator.getLinkCode(link);

					if(status && serverParent.getLinkInventory().isInInventory(linkCode))
					{
						serverParent.publishLink(link, linkCode, uniqueCollectionID);
					}
				}
			}

			oos.writeBoolean(status);
			oos.flush();
		}
		catch(Exception exc)
		{
			debugOut("Exception in saveLink():\n" + InsightUtilities.getStackTrace(exc));
		}
	}








} //end of class
