/*
 * Handles field-standard, image-series, multiview-image, media-type and link requests for one
 * client connection. Each handler reads named parameters from the current request, works through
 * the parent server's managers or the backend connector, and writes its reply to the shared output
 * stream before flushing. Handlers that use a parent manager or cache lock the object returned for
 * it, so servicers on other threads don't interleave with each other on that object. Any exception
 * is caught and only logged, so a failing handler may send the client no reply or only part of
 * one. The client must read each reply in the same order and with the same types as they are
 * written.
 */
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

/**
 * Every handler below works on the three shared fields: it reads from the request, consults the
 * parent server, and answers on the stream.
 */
public class InsightSmartServicer implements Runnable, InsightServicerCommands
{
	/**
	 * Owning server, which supplies the field standards managers, file managers, thumbnail query
	 * cache, link inventory and backend connector.
	 */
	protected InsightSmartServer serverParent;
	/**
	 * Reply stream to the client; each handler writes its whole reply here, then flushes.
	 */
	protected ObjectOutputStream oos;
	/**
	 * Request being served; handlers read their inputs from it by parameter name.
	 */
	protected InsightRequest request;

	/**
	 * Sends field mappings in one of two forms. With INCLUDE_STANDARD_LIST set, it writes the
	 * named standard's field list, then the link standard's mappings for clients that pass the
	 * version check. Otherwise it writes the hierarchy mappings for the standard. Both forms end
	 * with the unmatched fields, so the client reads two or three objects.
	 */
	protected void getFieldList()
	{
		debugOut("in getFieldList().");

		try
		{
			String standardName = request.getStringParam("STANDARD_NAME");
			boolean bIncludeStandardList = request.getBooleanParam("INCLUDE_STANDARD_LIST");
			Integer uniqueCollectionID = getRequestUniqueCollectionID(true);

			debugOut("Standard name: " + standardName);
			debugOut("Include standard list: " + bIncludeStandardList);

			// The manager is chosen per collection, so the mappings below describe the requesting
			// collection.
			FieldStandardsManager FSM = serverParent.getFSM(uniqueCollectionID);
			Vector <String> mappedFields = null;
			Vector mappingInfo = new Vector();
			FieldListResult collectionMappings = null;
			FieldListResult linkStandardMappings = null;
			FieldListResult unmatched = null;

			if( bIncludeStandardList )
			{
				mappedFields = FSM.getFieldList(standardName);
				collectionMappings = new FieldListResult(standardName, mappedFields);

				// The same local is reused for the link standard's mappings. The collection result
				// built just above already holds its own list.
				mappedFields = FSM.getLinkStandard().getFieldMappings();
				linkStandardMappings = new FieldListResult(FSM.getLinkStandard().getStandardName(), mappedFields);
			}
			else
			{
				mappingInfo = FSM.getHierarchyFieldMappings(standardName);
				collectionMappings = new FieldListResult(standardName, mappingInfo);
			}

			// Unmatched fields are computed in both modes. Their result is labelled with the
			// collection standard's name, not the requested standard's name.
			mappedFields = FSM.getNonMatchedFields(standardName);
			unmatched = new FieldListResult(FSM.getCollectionStandard().getStandardName(), mappedFields);

			if( bIncludeStandardList )
			{
				oos.writeObject(collectionMappings);
				// Only clients whose version passes this comparison against 3.50.0 receive the
				// link standard object. Other clients get just the collection mappings and the
				// unmatched fields.
				if(InsightVersion.compareVersions(request.getVersion(), new InsightVersion(3, 50, 0), 7))
				{
					oos.writeObject(linkStandardMappings);
				}
			}
			else
			{
				oos.writeObject(collectionMappings);
			}

			oos.writeObject(unmatched);
			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("Exception in getFieldList():\n" + InsightUtilities.getStackTrace(e));
		}
	}

	/**
	 * Replies with an int count followed by that many preference objects.
	 */
	protected void getStandardPreferences()
	{
		debugOut("in getStandardPreferences().");

		try
		{
			Integer uniqueCollectionID = getRequestUniqueCollectionID(false);

			// If the request gives no collection ID, the collection key parameter is resolved
			// through the backend connector instead.
			if (uniqueCollectionID == null)
			{
				CollectionKey collKey = request.getCollectionKeyParam();
				uniqueCollectionID = getBackendConnector().getUniqueCollectionID(collKey);
			}

			if (uniqueCollectionID == null)
			{
				// A count of zero tells the client there are no preferences when the collection
				// can't be resolved. The client still reads a well-formed reply.
				oos.writeInt(0);
				oos.flush();
				return;
			}

			FieldStandardsManager FSM = serverParent.getFSM(uniqueCollectionID);
			List standardPrefs = FSM.getStandardPreferences();

			oos.writeInt( standardPrefs.size() );
			Iterator it = standardPrefs.iterator();
			while( it.hasNext() )
				oos.writeObject( it.next() );
			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("Exception in getStandardPreferences():\n" + InsightUtilities.getStackTrace(e));
		}
	}

	/**
	 * Looks up the description through the backend by standard name alone, with no collection
	 * involved, and writes it as one object.
	 */
	protected void getStandardDescription()
	{
		debugOut("in getStandardDescription().");

		try
		{
			String standardName = request.getStringParam("STANDARD_NAME");
			String description = getBackendConnector().getStandardDescription(standardName);

			oos.writeObject(description);
			oos.flush();
		}
		catch(Exception e)
		{
			debugOut("Exception in getStandardDescription():\n" + InsightUtilities.getStackTrace(e));
		}
	}

	protected void isFieldStandardNameUnique()
	{
		debugOut("in isFieldStandardNameUnique().");

		try
		{
			String name = request.getStringParam("FIELD_STANDARD_NAME");
			boolean isUnique = false;
			InsightBackendConnector connector = serverParent.getBackendConnector();
			// Only a TrinityConnector can check uniqueness. With any other connector the reply is
			// false.
			if( connector instanceof TrinityConnector )
				isUnique = ((TrinityConnector)connector).isFieldStandardNameUnique(name);

			oos.writeBoolean(isUnique);
			oos.flush();
		}
		catch(Exception e)
		{
			debugOut("Exception in isFieldStandardNameUnique():\n" + InsightUtilities.getStackTrace(e));
		}
	}

	/**
	 * Writes the named standard from the requesting collection's manager as one object.
	 */
	protected void getFieldStandard()
	{
		debugOut("in getFieldStandard().");

		try
		{
			String standardName = request.getStringParam("STANDARD_NAME");
			Integer uniqueCollectionID = getRequestUniqueCollectionID(true);

			debugOut("Getting field standard: " + standardName);

			FieldStandardsManager FSM = serverParent.getFSM(uniqueCollectionID);
			FieldStandard standard = FSM.getFieldStandard(standardName);
			debugOut("Retrieved field standard: " + standard);

			oos.writeObject(standard);
			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("Exception in getFieldStandard():\n" + InsightUtilities.getStackTrace(e));
		}
	}

	/**
	 * Templates come from the parent server by name, not from a per-collection manager.
	 */
	protected void getFieldStandardTemplate()
	{
		debugOut("in getFieldStandardTemplate().");

		try
		{
			String standardName = request.getStringParam("STANDARD_NAME");
			FieldStandard standard = serverParent.getFieldStandardTemplate(standardName);

			oos.writeObject(standard);
			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("Exception in getFieldStandardTemplates():\n" + InsightUtilities.getStackTrace(e));
		}
	}

	/**
	 * Reply is an int count followed by each mismatch entry.
	 */
	protected void getMismatchedFields()
	{
		debugOut("in getMismatchedFields().");

		try
		{
			Integer uniqueCollectionID = getRequestUniqueCollectionID(true);
			FieldStandardsManager FSM = serverParent.getFSM(uniqueCollectionID);
			Vector mismatchedFields = FSM.getMismatchedFields();

			oos.writeInt( mismatchedFields.size() );
			for (int i = 0; i < mismatchedFields.size(); i++)
			{
				oos.writeObject( (FieldStandardMismatches)mismatchedFields.elementAt(i) );
			}
			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("Exception in getMismatchedFields():\n" + InsightUtilities.getStackTrace(e));
		}
	}

	protected void getPresentationNames()
	{
		debugOut("in getPresentationNames().");

		try
		{
			// -1 is the default when GROUP_ID is absent, and it marks the group as unresolved.
			int groupID = request.getIntegerParam("GROUP_ID", -1);
			Integer uniqueCollectionID = getRequestUniqueCollectionID(true);

			// A negative ID is resolved by group name only when GROUP_NAME is non-empty. If both
			// are missing, -1 goes to the presentation manager. For example, with GROUP_ID absent
			// and GROUP_NAME "Public", the backend lookup supplies the ID.
			if (groupID < 0)
			{
				String groupName = request.getStringParam("GROUP_NAME", null);
				String VCID = request.getStringParam("VCID");

				if (InsightUtilities.isNonEmpty(groupName))
				{
					groupID = getBackendConnector().getGroupID(uniqueCollectionID, groupName, VCID);
				}
			}

			List presentations = null;
			synchronized(serverParent.getPresFileManager())
			{
				presentations = serverParent.getPresFileManager().getPresentationNames(groupID);
			}

			// A null result is replaced so the client always receives a List object.
			if ( presentations == null )
			{
				presentations = new Vector(0);
			}

			oos.writeObject(presentations);
			oos.flush();
		}
		catch(Exception e)
		{
			debugOut("Exception in getPresentationNames():\n" + InsightUtilities.getStackTrace(e));
		}
	}

	/**
	 * Resolves the group like getPresentationNames, then sends an int count followed by each
	 * series.
	 */
	protected void getImageSeriesList()
	{
		debugOut("in getImageSeriesList().");

		try
		{
			int groupID = request.getIntegerParam("GROUP_ID", -1);
			Integer uniqueCollectionID = getRequestUniqueCollectionID(true);

			if (groupID < 0)
			{
				String groupName = request.getStringParam("GROUP_NAME", null);
				String VCID = request.getStringParam("VCID");

				if (InsightUtilities.isNonEmpty(groupName))
				{
					groupID = getBackendConnector().getGroupID(uniqueCollectionID, groupName, VCID);
				}
			}

			// The empty vector is replaced by the manager's result inside the lock. Unlike
			// getPresentationNames, a null result isn't replaced here.
			Vector presentations = new Vector(0);
			synchronized(serverParent.getPresFileManager())
			{
				presentations = serverParent.getPresFileManager().getPresentations(groupID);
			}

			oos.writeInt(presentations.size());
			for (int i = 0; i < presentations.size(); i++)
			{
				oos.writeObject( presentations.elementAt(i) );
			}
			oos.flush();
		}
		catch(Exception e)
		{
			debugOut("Exception in getImageSeriesList():\n" + InsightUtilities.getStackTrace(e));
		}
	}

	/**
	 * Resolves the group as above and writes the single series matched by group and SERIES_NAME.
	 */
	protected void getImageSeries()
	{
		debugOut("in getImageSeries().");

		try
		{
			int groupID = request.getIntegerParam("GROUP_ID", -1);
			String name = request.getStringParam("SERIES_NAME");
			Integer uniqueCollectionID = getRequestUniqueCollectionID(true);

			if (groupID < 0)
			{
				String groupName = request.getStringParam("GROUP_NAME", null);
				String VCID = request.getStringParam("VCID");

				if (InsightUtilities.isNonEmpty(groupName))
				{
					groupID = getBackendConnector().getGroupID(uniqueCollectionID, groupName, VCID);
				}
			}

			ImageSeries presentation = null;
			synchronized(serverParent.getPresFileManager())
			{
				presentation = serverParent.getPresFileManager().getPresentation(groupID, name);
			}

			oos.writeObject(presentation);
			oos.flush();
		}
		catch(Exception e)
		{
			debugOut("Exception in getImageSeries():\n" + InsightUtilities.getStackTrace(e));
		}
	}

	protected void saveImageSeries()
	{
		debugOut("in saveImageSeries().");

		try
		{
			// GROUP_ID is read without a default here, unlike the lookups above.
			int groupID = request.getIntegerParam("GROUP_ID");

			ImageSeries imageSeries = (ImageSeries)request.getObjectParam("IMAGE_SERIES");
			debugOut("group ID: " + groupID);
			debugOut("series name: " + imageSeries.getSeriesName());

			boolean wasSaved = false;

			synchronized(serverParent.getPresFileManager())
			{
				// The request's group ID overrides whatever group the received series carried. It
				// is set under the lock so the saved object matches its group.
				imageSeries.setGroupID(groupID);
				wasSaved = serverParent.getPresFileManager().savePresentation(imageSeries);
			}

			oos.writeBoolean(wasSaved);
			oos.flush();
		}
		catch(Exception e)
		{
			debugOut("Exception in saveImageSeries():\n" + InsightUtilities.getStackTrace(e));
		}
	}

	/**
	 * Deletes the series by group and name. Nothing is written back, so the client must not wait
	 * for a reply.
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

	protected void getMultiviewImage()
	{
		debugOut("In getMultiviewImage().");

		try
		{
			int groupID = request.getIntegerParam("GROUP_ID");
			long mediaID = request.getLongParam("MEDIA_ID");
			// The image ID is always 0 here, as it is in removeMultiviewImage.
			int imageID = 0;
			MultiviewImageSeries mvi = null;
			synchronized(serverParent.getMviFileManager())
			{
				mvi = serverParent.getMviFileManager().getMultiviewImage(groupID, mediaID, imageID);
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
	 * Sends every multiview series for the group as one Vector object, not as a count followed by
	 * elements.
	 */
	protected void getMultiviewImages()
	{
		debugOut("In getMultiviewImages().");

		try
		{
			int groupID = request.getIntegerParam("GROUP_ID");

			Vector allSerieses = new Vector(0);
			synchronized(serverParent.getMviFileManager())
			{
				allSerieses = serverParent.getMviFileManager().getMviSerieses(groupID);
			}

			oos.writeObject(allSerieses);
			oos.flush();
		}
		catch(Exception e)
		{
			debugOut("Exception in getMultiviewImages():\n" + InsightUtilities.getStackTrace(e));
		}
	}

	protected void saveMultiviewImage()
	{
		debugOut("In saveMultiviewImage().");

		try
		{
			MultiviewImageSeries mvi = (MultiviewImageSeries)request.getObjectParam("MVI_SERIES");
			boolean wasSaved = false;
			synchronized(serverParent.getMviFileManager())
			{
				// The file save and the backend flag update happen under the same lock, so other
				// holders of this manager see both changes or neither.
				wasSaved = serverParent.getMviFileManager().saveMultiviewImage(mvi);
				if (wasSaved)
				{
					getBackendConnector().setMviSeries(mvi.getGroupID(), mvi.getImageID(), true);
				}
			}

            // Thumbnail queries are notified only after the file manager lock is released. The two
            // locks are never held together.
            if (wasSaved)
            {
                // if the mvi was saved, send event out to any thumbnail queries that might be listening for changes
                synchronized (serverParent.getThumbnailQueryCache())
                {
                    // Each query registered for the series' group gets the saved series added to
                    // its result cache. Queries for other groups are left alone.
                    Vector thumbnailQueries = serverParent.getThumbnailQueryCache().getThumbnailQueries(mvi.getGroupID());
                    for (int i = 0; i < thumbnailQueries.size(); i++)
                    {
						ThumbnailQuery thumbnailQuery = (ThumbnailQuery)thumbnailQueries.elementAt(i);
                        thumbnailQuery.getThumbnailResultCache().addMultiviewThumbnail(
                            mvi.getObjectID(), mvi.getImageID(), mvi);
                    }
                }
            }

			oos.writeBoolean(wasSaved);
			oos.flush();
		}
		catch(Exception e)
		{
			debugOut("Exception in saveMultiviewImage():\n" + InsightUtilities.getStackTrace(e));
		}
	}

    /**
     * Only sets the backend multiview flag and updates the thumbnail caches; no image file is read
     * or written. The reply is always true unless an exception occurs first.
     */
    protected void setMultiviewImage()
    {
        debugOut("In setMultiviewImage().");

		try
		{
			int groupID = request.getIntegerParam("GROUP_ID");
			long objectID = request.getLongParam("OBJECT_ID");
			long mediaID = request.getLongParam("MEDIA_ID");
			boolean hasMvi = request.getBooleanParam("HAS_MVI");
			CollectionKey collectionKey = request.getCollectionKeyParam();
			getBackendConnector().setMviSeries(groupID, mediaID, hasMvi);

			synchronized (serverParent.getThumbnailQueryCache())
			{
				Vector thumbnailQueries = serverParent.getThumbnailQueryCache().getThumbnailQueries(groupID);
				ThumbnailQuery query = null;
				for (int i = 0; i < thumbnailQueries.size(); i++)
				{
					query = (ThumbnailQuery)thumbnailQueries.elementAt(i);
					// HAS_MVI decides whether each listening query adds or removes the thumbnail
					// for this object and media.
					if (hasMvi)
					{
						query.getThumbnailResultCache().addMultiviewThumbnail(objectID, mediaID, collectionKey);
					}
					else
					{
						query.getThumbnailResultCache().removeMultiviewThumbnail(objectID, mediaID, collectionKey);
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
	 * The reply reports whether the image file was deleted. The backend flag is cleared and the
	 * thumbnails are removed whatever the deletion returns.
	 */
	protected void removeMultiviewImage()
	{
		debugOut("In removeMultiviewImage().");

		try
		{
			int groupID = request.getIntegerParam("GROUP_ID");
			long objectID = request.getLongParam("OBJECT_ID");
			long mediaID = request.getLongParam("MEDIA_ID");
			int imageID = 0;
			CollectionKey collectionKey = request.getCollectionKeyParam();

			boolean removed = false;
			synchronized(serverParent.getMviFileManager())
			{
				removed = serverParent.getMviFileManager().deleteMultiviewImage(groupID, mediaID, imageID);
				// The flag is cleared inside the file manager lock, so the file state and the flag
				// change together for other holders of that lock.
				getBackendConnector().setMviSeries(groupID, mediaID, false);
			}

			synchronized (serverParent.getThumbnailQueryCache())
			{
				Vector thumbnailQueries = serverParent.getThumbnailQueryCache().getThumbnailQueries(groupID);
				for (int i = 0; i < thumbnailQueries.size(); i++)
				{
					ThumbnailQuery thumbnailQuery = (ThumbnailQuery)thumbnailQueries.elementAt(i);
					thumbnailQuery.getThumbnailResultCache().removeMultiviewThumbnail(objectID, mediaID, collectionKey);
				}
			}

			oos.writeBoolean(removed);
			oos.flush();
		}
		catch(Exception e)
		{
			debugOut("Exception in removeMultiviewImage():\n" + InsightUtilities.getStackTrace(e));
		}
	}

	/**
	 * Asks the backend whether the group has multiview images, filtered by profile and user
	 * collection.
	 */
	protected void groupHasMultiviewImages()
	{
		debugOut("in groupHasMultiviewImages().");

		try
		{
			int groupID = request.getIntegerParam("GROUP_ID");

			int profileID = request.getIntegerParam("PROFILE_ID");
			int userCollection = request.getIntegerParam("USER_COLLECTION");

			boolean bExcludeSPS = request.getBooleanParam("EXCLUDE_SPS");
			// EXCLUDE_SPS replaces both filters with -1 before the backend call. The next two
			// handlers do the same.
			if( bExcludeSPS )
			{
				profileID = -1;
				userCollection = -1;
			}

			boolean hasMviSeries = getBackendConnector().groupHasMultiviewImages(groupID, profileID, userCollection);

			oos.writeBoolean(hasMviSeries);
			oos.flush();
		}
		catch(Exception e)
		{
			debugOut("Exception in groupHasMultiviewImages():\n" + InsightUtilities.getStackTrace(e));
		}
	}

	/**
	 * Same parameter handling as groupHasMultiviewImages, but it asks about multipage documents.
	 */
	protected void groupHasMultipageDocuments()
	{
		debugOut("in groupHasMultipageDocuments(().");

		try
		{
			int groupID = request.getIntegerParam("GROUP_ID");

			int profileID = request.getIntegerParam("PROFILE_ID");
			int userCollection = request.getIntegerParam("USER_COLLECTION");

			boolean bExcludeSPS = request.getBooleanParam("EXCLUDE_SPS");
			if( bExcludeSPS )
			{
				profileID = -1;
				userCollection = -1;
			}

			boolean bHasMultipageDocs = getBackendConnector().groupHasMultipageDocuments(groupID, profileID, userCollection);

			oos.writeBoolean(bHasMultipageDocs);
			oos.flush();
		}
		catch(Exception e)
		{
			debugOut("Exception in groupHasMultipageDocuments():\n" + InsightUtilities.getStackTrace(e));
		}
	}

	/**
	 * Same filtering as the two handlers above, plus the media type to test for.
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

			boolean bExcludeSPS = request.getBooleanParam("EXCLUDE_SPS");
			if( bExcludeSPS )
			{
				profileID = -1;
				userCollection = -1;
			}

			boolean hasMediaType = getBackendConnector().groupContainsMediaType(mediaType, groupID, profileID, userCollection);

			oos.writeBoolean(hasMediaType);
			oos.flush();
		}
		catch(Exception e)
		{
			debugOut("Exception in groupContainsMediaType():\n" + InsightUtilities.getStackTrace(e));
		}
	}

	/**
	 * Collects links for one media item. Public links are marked with save location 0. Links from
	 * each supplied user group are marked 1 and tagged with that group's name and code key.
	 * saveLink later uses these tags to decide where each link is written back.
	 */
	protected void getLinks()
	{
		debugOut("in getLinks()");

		try
		{
			CollectionKey collKey = request.getCollectionKeyParam();
			Vector groupShells = (Vector)request.getObjectParam("USER_GROUP_SHELLS");
			long mediaID = request.getLongParam("MEDIA_ID");
			Vector myLinks = new Vector(0);

			synchronized(serverParent.getLinkFileManager())
			{
				// The public list comes first, and the group links are appended to it, so the
				// client gets one combined Vector.
				myLinks = serverParent.getLinkFileManager().getLinks(collKey, mediaID);

				// Ensure that SaveLocation property is set for each link.
				for (int i = 0; i < myLinks.size(); i++)
				{
					((LinkData)myLinks.elementAt(i)).setSaveLocation(0);
				}

				// if we've got group names, get each group so we can search SPS as well as public
				if( null != groupShells )
				{
					// Group lookups run inside the same lock as the public lookup, so the combined
					// list is gathered without other link operations in between.
					LinkData currLink = null;

					for (int i = 0; i < groupShells.size(); i++)
					{
						UserGroupShell shell = (UserGroupShell)groupShells.elementAt(i);
						Vector tmpLinks = serverParent.getLinkFileManager().getLinks(collKey, shell.getName(), shell.getCodeKey(), mediaID);

						// A group with no links returns null here, and that group is skipped.
						if (null != tmpLinks)
						{
							for (int j = 0; j < tmpLinks.size(); j++)
							{
								currLink = (LinkData)tmpLinks.elementAt(j);
								currLink.setSaveLocation(1);
								currLink.setGroupName(shell.getName());
								currLink.setGroupCodeKey(shell.getCodeKey());
								myLinks.addElement(currLink);
							}
						}
					}
				}
			}

			oos.writeObject(myLinks);
			oos.flush();
		}
		catch(Exception e)
		{
			debugOut("Exception in getLinks():\n" + InsightUtilities.getStackTrace(e));
		}
	}

	/**
	 * Writes the link to public storage (location 0) or to its group's storage (location 1). For
	 * any other location value nothing is saved and false is sent.
	 */
	protected void saveLink()
	{
		debugOut("in saveLink()");

		try
		{
			LinkData linkData = (LinkData)request.getObjectParam("LINK_DATA");
			boolean bDidSave = false;
			Integer uniqueCollectionID = getRequestUniqueCollectionID(true);

			synchronized(serverParent.getLinkFileManager())
			{
				if (linkData.getSaveLocation() == 0)
				{
					bDidSave = serverParent.getLinkFileManager().saveLink(linkData);

					// The link code is computed after saving. A link is published only if the save
					// succeeded and its code is already in the link inventory.
					String checksum = LinkCodeGenerator.getLinkCode(linkData);
					if( bDidSave && serverParent.getLinkInventory().isInInventory(checksum) )
					{
						serverParent.publishLink(linkData, checksum, uniqueCollectionID);
					}
				}
				else if (linkData.getSaveLocation() == 1)
				{
					// The group name and code key that getLinks attached pick the group store to
					// write to.
					bDidSave = serverParent.getLinkFileManager().saveLink(linkData, linkData.getGroupName(), linkData.getGroupCodeKey());

					String checksum = LinkCodeGenerator.getLinkCode(linkData);
					if( bDidSave && serverParent.getLinkInventory().isInInventory(checksum) )
					{
						serverParent.publishLink(linkData, checksum, uniqueCollectionID);
					}
				}
			}

			// The client receives only the save result. Publishing isn't reported.
			oos.writeBoolean(bDidSave);
			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("Exception in saveLink():\n" + InsightUtilities.getStackTrace(e));
		}
	}

}
