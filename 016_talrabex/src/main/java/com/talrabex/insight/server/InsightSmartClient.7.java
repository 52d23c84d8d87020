/*
 * Client-side request calls for multiview images, links, group media checks, group and collection
 * lists, and object or media details. Most methods follow one pattern: pick a CollectionConnection
 * for the given key, build an InsightRequest from a numeric command code, the connection's tci and
 * the local address, add named parameters, write and flush it on the connection's object output
 * stream, then read the reply from its input stream only when waitForInput returns a positive
 * value. Each reply is read in the exact shape the server writes it, such as a boolean, one
 * object, or a count followed by items. Exceptions are caught and logged, and the method returns
 * its default instead: false, an empty container, an empty string or null.
 */
package com.talrabex.insight.server;
import com.talrabex.insight.server.links.ImageLinkData;
import com.talrabex.insight.server.links.LinkData;
import com.talrabex.insight.server.mvi.MultiviewImageSeries;
import com.talrabex.insight.server.mvi.MultiviewImageSlide;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The commands sent by this class are told apart only by the integer passed to
 * InsightRequest.newRequest, so each method must keep its code paired with the reply type it
 * reads.
 */
public class InsightSmartClient
	implements InsightServicerCommands
{
	/**
	 * Sends command 74 with the group ID and expects a Vector of MultiviewImageSeries back. On no
	 * input or an exception the empty Vector created here is returned.
	 */
	public Vector getMultiviewImages(int groupID, CollectionKey key)
	{
		Vector result = new Vector(0);

		try
		{
			CollectionConnection cc = getCollectionConnection(key);
			InsightRequest request = InsightRequest.newRequest(74, cc.tci, getLocalAddress());
			request.addIntegerParam("GROUP_ID", groupID);
			cc.oos.writeObject(request);
			cc.oos.flush();

			debugOut("Waiting for data.");

			if (waitForInput(cc) > 0)
				result = (Vector)cc.ois.readObject();
		}
		catch (Exception e)
		{
			debugOut("Exception in getMultiviewImages().", 2);
		}

		// readObject can deliver null, and in that case the loop is skipped and null is returned
		// to the caller.
		if (result != null)
		{
			for (int x = 0; x < result.size(); x++)
			{
				MultiviewImageSeries s = (MultiviewImageSeries)(result.get(x));

				for (int i = 0; i < s.getSlides().size(); i++)
				{
					MultiviewImageSlide slide = (MultiviewImageSlide)(s.getSlides().get(i));

					// Slides without an institution ID take the one from the key used for this
					// request. Slides that already carry one keep it.
					if (slide.getInstitutionID() == null)
						slide.setInstitutionID(key.getInstitutionID());
				}
			}
		}

		return result;
	}

	/**
	 * The series itself is used to choose the connection and is sent whole as MVI_SERIES under
	 * command 60. The reply is a single boolean, and false is returned when nothing arrives or an
	 * exception occurs.
	 */
	public boolean saveMultiviewImage(MultiviewImageSeries series)
	{
		boolean result = false;

		try
		{
			CollectionConnection cc = getCollectionConnection(series);
			InsightRequest request = InsightRequest.newRequest(60, cc.tci, getLocalAddress());
			request.addObjectParam("MVI_SERIES", series);
			cc.oos.writeObject(request);
			cc.oos.flush();

			debugOut("Waiting for data.");

			if (waitForInput(cc) > 0)
				result = cc.ois.readBoolean();
		}
		catch (Exception e)
		{
			debugOut("Exception in saveMultiviewImage().", 2);
		}

		return result;
	}

	/**
	 * Command 76 sets the HAS_MVI flag to the checked value for the series' group, object and
	 * media IDs, with the series also added as the collection key parameter. Returns the server's
	 * boolean, or false on no reply or an exception.
	 */
	public boolean setMultiviewImage(MultiviewImageSeries series, boolean checked)
	{
		boolean result = false;

		try
		{
			CollectionConnection cc = getCollectionConnection(series);
			InsightRequest request = InsightRequest.newRequest(76, cc.tci, getLocalAddress());
			request.addIntegerParam("GROUP_ID", series.getGroupID());
			request.addLongParam("OBJECT_ID", series.getObjectID());
			request.addLongParam("MEDIA_ID", series.getImageID());
			request.addBooleanParam("HAS_MVI", checked);
			request.addCollectionKeyParam(series);
			cc.oos.writeObject(request);
			cc.oos.flush();

			debugOut("Waiting for data.");

			if (waitForInput(cc) > 0)
				result = cc.ois.readBoolean();
		}
		catch (Exception e)
		{
			debugOut("Exception in setMultiviewImage().", 2);
		}

		return result;
	}

	/**
	 * Command 61 removes by group, object and media ID. The collection key parameter comes from
	 * the connection's tci, not from the key argument directly. The log message uses the name
	 * deleteMultiviewImage.
	 */
	public boolean removeMultiviewImage(int groupID, long objectID, long mediaID, CollectionKey key)
	{
		boolean result = false;

		try
		{
			CollectionConnection cc = getCollectionConnection(key);
			InsightRequest request = InsightRequest.newRequest(61, cc.tci, getLocalAddress());
			request.addIntegerParam("GROUP_ID", groupID);
			request.addLongParam("OBJECT_ID", objectID);
			request.addLongParam("MEDIA_ID", mediaID);
			request.addCollectionKeyParam(cc.tci);
			cc.oos.writeObject(request);
			cc.oos.flush();

			debugOut("Waiting for data.");

			if (waitForInput(cc) > 0)
				result = cc.ois.readBoolean();
		}
		catch (Exception e)
		{
			debugOut("Exception in deleteMultiviewImage().", 2);
		}

		return result;
	}

	/**
	 * Sends command 63 once per group, each on the connection for that group's own tci, and
	 * returns true at the first group whose server answers true. Later groups are then not
	 * queried. Example: for groups A, B and C, where A answers false and B true, C is never asked.
	 * An empty Vector gives false, and an exception on any group ends the loop with false even if
	 * a later group would answer true.
	 */
	public boolean groupHasMultiviewImages(Vector groups)
	{
		boolean result = false;
		try
		{
			for (int i = 0; i < groups.size(); i++)
			{
				GroupInformation group = (GroupInformation)groups.get(i);
				CollectionConnection cc = getCollectionConnection(group.getTci());
				InsightRequest request = InsightRequest.newRequest(63, cc.tci, getLocalAddress());
				request.addIntegerParam("GROUP_ID", group.getGroupID());
				request.addIntegerParam("PROFILE_ID", group.getTci().getProfileID());
				request.addIntegerParam("USER_COLLECTION", group.getTci().getUserCollection());
				request.addBooleanParam("EXCLUDE_SPS", false);
				cc.oos.writeObject(request);
				cc.oos.flush();
	
				debugOut("Waiting for data.");
	
				// The && keeps readBoolean from being called when waitForInput reports no data.
				if ((waitForInput(cc) > 0) &&
					 cc.ois.readBoolean())
					return true;
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in groupHasMultiviewImages(): " + e, 2);
		}

		return result;
	}

	/**
	 * Same first-true loop as groupHasMultiviewImages, but it uses command 86.
	 */
	public boolean groupHasMultipageDocuments(Vector groups)
	{
		boolean result = false;
		try
		{
			for (int i = 0; i < groups.size(); i++)
			{
				GroupInformation group = (GroupInformation)groups.get(i);
				CollectionConnection cc = getCollectionConnection(group.getTci());
				InsightRequest request = InsightRequest.newRequest(86, cc.tci, getLocalAddress());
				request.addIntegerParam("GROUP_ID", group.getGroupID());
				request.addIntegerParam("PROFILE_ID", group.getTci().getProfileID());
				request.addIntegerParam("USER_COLLECTION", group.getTci().getUserCollection());
				request.addBooleanParam("EXCLUDE_SPS", false);
				cc.oos.writeObject(request);
				cc.oos.flush();
	
				debugOut("Waiting for data.");
	
				if ((waitForInput(cc) > 0) &&
					 cc.ois.readBoolean())
					return true;
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in groupHasMultipageDocuments(): " + e, 2);
		}

		return result;
	}

	/**
	 * groupContainsAudio, groupContainsVideo, groupContainsQtvr and groupContainsMisc pass media
	 * type 2, 3, 4 and 5 to groupContainsMediaType.
	 */
	public boolean groupContainsAudio(Vector groups)
	{
		return groupContainsMediaType(2, groups);
	}

	public boolean groupContainsVideo(Vector groups)
	{
		return groupContainsMediaType(3, groups);
	}

	public boolean groupContainsQtvr(Vector groups)
	{
		return groupContainsMediaType(4, groups);
	}

	public boolean groupContainsMisc(Vector groups)
	{
		return groupContainsMediaType(5, groups);
	}

	/**
	 * Command 81 carries MEDIA_TYPE along with the same group, profile, user collection and
	 * EXCLUDE_SPS parameters used by the other group checks. It stops at the first group answering
	 * true, and on an exception it returns false.
	 */
	public boolean groupContainsMediaType(int mediaType, Vector groups)
	{
		boolean result = false;
		try
		{
			for (int i = 0; i < groups.size(); i++)
			{
				GroupInformation group = (GroupInformation)groups.get(i);
				CollectionConnection cc = getCollectionConnection(group.getTci());
				InsightRequest request = InsightRequest.newRequest(81, cc.tci, getLocalAddress());
				request.addIntegerParam("MEDIA_TYPE", mediaType);
				request.addIntegerParam("GROUP_ID", group.getGroupID());
				request.addIntegerParam("PROFILE_ID", group.getTci().getProfileID());
				request.addIntegerParam("USER_COLLECTION", group.getTci().getUserCollection());
				request.addBooleanParam("EXCLUDE_SPS", false);
				cc.oos.writeObject(request);
				cc.oos.flush();
	
				debugOut("Waiting for data.");
	
				if ((waitForInput(cc) > 0) &&
					 cc.ois.readBoolean())
					return true;
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in groupContainsMediaType(): " + e, 2);
		}

		return result;
	}

	/**
	 * Command 64 fetches the links for one media item, sending the key and the user group shells.
	 * The reply Vector is filtered before return: every non-image link is kept, and image links
	 * are checked through isConnectionGood against a key built from the linked image's
	 * institution, collection and VCID.
	 */
	public Vector getLinks(CollectionKey key, long mediaID, Vector userGroupShells)
	{
		Vector result = new Vector();

		try
		{
			CollectionConnection cc = getCollectionConnection(key);
			InsightRequest request = InsightRequest.newRequest(64, cc.tci, getLocalAddress());
			request.addCollectionKeyParam(key);
			request.addObjectParam("USER_GROUP_SHELLS", userGroupShells);
			request.addLongParam("MEDIA_ID", mediaID);
			cc.oos.writeObject(request);
			cc.oos.flush();

			// Starting from an empty Vector lets the loop do nothing when waitForInput reports no
			// data. A null reply object instead makes size() throw, and the empty result is
			// returned.
			Vector linkList = new Vector();

			debugOut("Waiting for data.");

			if (waitForInput(cc) > 0)
				linkList = (Vector)cc.ois.readObject();

			// If an exception occurs partway through, the links already added to result are still
			// returned.
			for (int x = 0; x < linkList.size(); x++)
			{
				LinkData link = (LinkData)linkList.get(x);

				if (link instanceof ImageLinkData)
				{
					// Image links are kept only when the linked collection is reachable.
					CollectionKeyWrapper linkedICV = new CollectionKeyWrapper(
						((ImageLinkData)link).getLinkedImageInstitutionID(),
						((ImageLinkData)link).getLinkedImageCollectionID(),
						((ImageLinkData)link).getLinkedImageVCID());

					if (isConnectionGood(linkedICV))
						result.add(link);
				}
				else
					result.add(link);
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in getLinks(): " + e, 2);
		}

		return result;
	}

	/**
	 * The link chooses its own connection and is sent whole as LINK_DATA under command 65. Returns
	 * the server's boolean, or false on failure.
	 */
	public boolean saveLink(LinkData link)
	{
		boolean result = false;

		try
		{
			CollectionConnection cc = getCollectionConnection(link);
			InsightRequest request = InsightRequest.newRequest(65, cc.tci, getLocalAddress());
			request.addObjectParam("LINK_DATA", link);
			cc.oos.writeObject(request);
			cc.oos.flush();

			debugOut("Waiting for data.");

			if (waitForInput(cc) > 0)
				result = cc.ois.readBoolean();
		}
		catch (Exception e)
		{
			debugOut("Exception in saveLink(): " + e, 2);
		}

		return result;
	}

	/**
	 * Unlike saveLink, command 66 identifies the link by its fields rather than the object itself:
	 * group name, group code key, media ID, region and save location. The link also serves as the
	 * collection key parameter.
	 */
	public boolean removeLink(LinkData link)
	{
		boolean result = false;

		try
		{
			CollectionConnection cc = getCollectionConnection(link);
			InsightRequest request = InsightRequest.newRequest(66, cc.tci, getLocalAddress());
			request.addCollectionKeyParam(link);
			request.addStringParam("LINK_GROUP_NAME", link.getGroupName());
			request.addStringParam("LINK_GROUP_CODE_KEY", link.getGroupCodeKey());
			request.addLongParam("LINK_MEDIA_ID", link.getImageID());
			request.addObjectParam("LINK_REGION", link.getRegion());
			request.addIntegerParam("LINK_SAVE_LOCATION", link.getSaveLocation());
			cc.oos.writeObject(request);
			cc.oos.flush();

			debugOut("Waiting for data.");

			if (waitForInput(cc) > 0)
				result = cc.ois.readBoolean();
		}
		catch (Exception e)
		{
			debugOut("Exception in removeLink(): " + e, 2);
		}

		return result;
	}

	/**
	 * Command 88 asks whether the link code exists in the key's collection. Failures log a full
	 * stack trace and return false.
	 */
	public boolean hasLinkCode(CollectionKey key, String code)
	{
		boolean result = false;

		try
		{
			CollectionConnection cc = getCollectionConnection(key);
			InsightRequest request = InsightRequest.newRequest(88, cc.tci, getLocalAddress());
			request.addCollectionKeyParam(key);
			request.addStringParam("LINK_CODE", code);
			cc.oos.writeObject(request);
			cc.oos.flush();

			debugOut("Waiting for data.");

			if (waitForInput(cc) > 0)
				result = cc.ois.readBoolean();
		}
		catch (Exception e)
		{
			debugOut("Exception in hasLinkCode():\n" +
				InsightUtilities.convertStackTraceToString(e), 2);
		}

		return result;
	}

	/**
	 * Command 89 sends the links and the link code, then returns the server's boolean. It gives
	 * false when there is no reply or an exception occurs.
	 */
	public boolean publishLinks(CollectionKey key, Vector links, String linkCode)
	{
		boolean result = false;

		try
		{
			CollectionConnection cc = getCollectionConnection(key);
			InsightRequest request = InsightRequest.newRequest(89, cc.tci, getLocalAddress());
			request.addObjectParam("LINKS", links);
			request.addStringParam("LINK_CODE", linkCode);
			cc.oos.writeObject(request);
			cc.oos.flush();

			debugOut("Waiting for data.");

			if (waitForInput(cc) > 0)
				result = cc.ois.readBoolean();
		}
		catch (Exception e)
		{
			debugOut("Exception in publishLinks():\n" +
				InsightUtilities.convertStackTraceToString(e), 2);
			result = false;
		}

		return result;
	}

	/**
	 * Mirror of publishLinks using command 90, with the same parameters and the same
	 * false-on-failure result.
	 */
	public boolean unpublishLinks(CollectionKey key, Vector links, String linkCode)
	{
		boolean result = false;

		try
		{
			CollectionConnection cc = getCollectionConnection(key);
			InsightRequest request = InsightRequest.newRequest(90, cc.tci, getLocalAddress());
			request.addObjectParam("LINKS", links);
			request.addStringParam("LINK_CODE", linkCode);
			cc.oos.writeObject(request);
			cc.oos.flush();

			debugOut("Waiting for data.");

			if (waitForInput(cc) > 0)
				result = cc.ois.readBoolean();
		}
		catch (Exception e)
		{
			debugOut("Exception in unpublishLinks():\n" +
				InsightUtilities.convertStackTraceToString(e), 2);
			result = false;
		}

		return result;
	}

	/**
	 * Uses the same command 12 as getGroupList, but with VC_GROUPS_ONLY set to true. In this mode
	 * the reply is read as one List object, while getGroupList reads a counted sequence of
	 * strings.
	 */
	public List getVirtualCollectionGroupList(CollectionKey key)
	{
		debugOut("in getVirtualCollectionGroupList.");
		List result = new ArrayList();

		try
		{
			CollectionConnection cc = getCollectionConnection(key);

			InsightRequest request = InsightRequest.newRequest(12, cc.tci, getLocalAddress());
			request.addStringParam("VCID", key.getVCID());
			request.addBooleanParam("VC_GROUPS_ONLY", true);
			cc.oos.writeObject(request);
			cc.oos.flush();

			debugOut("Waiting for data.");

			if (waitForInput(cc) > 0)
				result = (List)cc.ois.readObject();
		}
		catch (Exception e)
		{
			debugOut("Exception in getVirtualCollectionGroupList().", 2);
		}

		return result;
	}

	/**
	 * groupMap is an out-parameter: when it is not null, it receives the group map that newer
	 * servers send after the names. The names come back as the array, which stays empty on no
	 * reply or an exception.
	 */
	public String[] getGroupList(CollectionKey key, MutableObject groupMap)
	{
		debugOut("Get group list.");
		String result[] = new String[0];

		try
		{
			CollectionConnection cc = getCollectionConnection(key);
			InsightRequest request = InsightRequest.newRequest(12, cc.tci, getLocalAddress());
			request.addStringParam("VCID", key.getVCID());
			request.addBooleanParam("VC_GROUPS_ONLY", false);

			cc.oos.writeObject(request);
			cc.oos.flush();

			debugOut("Waiting for data.");

			if (waitForInput(cc) > 0)
			{
				// The reply starts with an int count followed by that many String objects. All of
				// them must be consumed before the trailing map can be read.
				int size = cc.ois.readInt();
				result = new String[size];

				for (int x = 0; x < size; x++)
				{
					result[x] = (String)cc.ois.readObject();
					debugOut("Received: " + result[x]);
				}

				// The map is present only when InsightVersion.compareVersions returns true for the
				// server version against 4.0.1 with argument 7. It is read even when groupMap is
				// null, so it does not stay on the stream ahead of the next reply.
				if (InsightVersion.compareVersions(cc.tci.getServerVersion(),
					new InsightVersion(4, 0, 1), 7) == true)
				{
					Map map = (Map)cc.ois.readObject();

					if (groupMap != null)
						groupMap.setValue(map);
				}
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in getGroupList().", 2);
		}

		return result;
	}

	/**
	 * Needs no key: it uses whichever connection getFirstCollectionConnection returns and sends
	 * command 13 with no parameters. Unlike most methods here, it returns null rather than an
	 * empty list when there is no connection, no reply or an exception.
	 */
	public List getCollectionNames()
	{
		debugOut("in getCollectionNames");
		List result = null;
		try
		{
			CollectionConnection cc = getFirstCollectionConnection();

			if (cc == null)
			{
				debugOut("No collection connection.");

				return null;
			}

			InsightRequest request = InsightRequest.newRequest(13, cc.tci, getLocalAddress());
			cc.oos.writeObject(request);
			cc.oos.flush();

			if (waitForInput(cc) > 0)
			{
				result = (List)cc.ois.readObject();
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in getCollectionNames(key):\n" + InsightUtilities.getStackTrace(e));
			result = null;
		}

		return result;
	}

	/**
	 * Both getCollectionList overloads return null without contacting any server.
	 */
	public String[] getCollectionList()
	{
		return null;
	}

	public String[] getCollectionList(CollectionKey key)
	{
		return null;
	}

	/**
	 * Command 67 fetches the dimensions of one media item. A null reply leaves the
	 * default-constructed ObjectDimension in place, so callers always receive a non-null object.
	 */
	public ObjectDimension getObjectDimension(long mediaID, CollectionKey key)
	{
		ObjectDimension dim = new ObjectDimension();
		ObjectDimension result = new ObjectDimension();

		try
		{
			CollectionConnection cc = getCollectionConnection(key);
			debugOut("Getting object dimension for image " + mediaID);
			InsightRequest request = InsightRequest.newRequest(67, cc.tci, getLocalAddress());
			request.addLongParam("MEDIA_ID", mediaID);
			cc.oos.writeObject(request);
			cc.oos.flush();

			debugOut("Waiting for data.");

			if (waitForInput(cc) > 0)
			{
				debugOut("Receiving data.");
				dim = (ObjectDimension)cc.ois.readObject();

				if (dim != null)
				{
					result = dim;
				}
			}

		}
		catch (Exception e)
		{
			debugOut("Exception in getObjectDimension(): " + e, 2);
		}

		return result;
	}

	/**
	 * Passing a null standard name makes the request send USING_STANDARD_NAME as false.
	 */
	public Vector getFullInformation(long objectID, CollectionKey key)
	{
		return getFullInformation(objectID, key, null);
	}

	/**
	 * Command 3 returns a Vector of field values for the object. When stdName is not null,
	 * USING_STANDARD_NAME is true and STANDARD_NAME carries it.
	 */
	public Vector getFullInformation(long objectID, CollectionKey key, String stdName)
	{
		Vector result = new Vector(0);

		try
		{
			CollectionConnection cc = getCollectionConnection(key);
			debugOut("Getting full information for image " + objectID);
			InsightRequest request = InsightRequest.newRequest(3, cc.tci, getLocalAddress());
			request.addLongParam("OBJECT_ID", objectID);
			request.addBooleanParam("USING_STANDARD_NAME", (stdName != null));
			request.addStringParam("STANDARD_NAME", stdName);
			cc.oos.writeObject(request);
			cc.oos.flush();

			debugOut("Waiting for data.");

			if (waitForInput(cc) > 0)
			{
				debugOut("Receiving data.");
				result = (Vector)cc.ois.readObject();

				// Prepend the collection name as an extra field value.
				Field newField = new Field();
				newField.fieldDisplayName = "Collection";
				newField.fieldName = "Collection";
				newField.stringType = 2;
				debugOut("Collection Name: " + cc.tci.collectionName);
				FieldValue collectionNameValue = new FieldValue(newField, cc.tci.collectionName);

				// The Collection entry goes in at index 0, so every server field moves up by one.
				// Example: a reply of [title, date] becomes [Collection, title, date]. If the
				// reply object is null, this call throws, and the method returns null.
				result.insertElementAt(collectionNameValue, 0);
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in getFullInformation(): " + e, 2);
		}

		return result;
	}
	
	public ObjectDataRecord getFullObjectData(long objectID, CollectionKey key)
	{
		return getFullObjectData(objectID, key, null);
	}
		
	/**
	 * Command 115 returns one ObjectDataRecord, with the same standard-name parameters as
	 * getFullInformation. It returns null on no reply or an exception.
	 */
	public ObjectDataRecord getFullObjectData(long objectID, CollectionKey key, String stdName)
	{
		Vector result = new Vector(0);
		ObjectDataRecord objectData = null;

		try
		{
			CollectionConnection cc = getCollectionConnection(key);
			debugOut("Getting full object data for object:" +objectID + ", standardName: " + stdName);
			InsightRequest request = InsightRequest.newRequest(115, cc.tci, getLocalAddress());
			request.addLongParam("OBJECT_ID", objectID);
			request.addBooleanParam("USING_STANDARD_NAME", (stdName != null));
			request.addStringParam("STANDARD_NAME", stdName);
			
			cc.oos.writeObject(request);
			cc.oos.flush();

			debugOut("Waiting for data.");

			if (waitForInput(cc) > 0)
			{
				debugOut("Receiving data.");
				objectData = (ObjectDataRecord)cc.ois.readObject();

				Field newField = new Field();
				newField.fieldDisplayName = "Collection";
				newField.fieldName = "Collection";
				newField.stringType = 2;
				debugOut("Collection Name: " + cc.tci.collectionName);
				FieldValue collectionNameValue = new FieldValue(newField, cc.tci.collectionName);
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in getFullInformation(): " + e, 2);
		}

		return objectData;
	}	
	
	/**
	 * Command 116 returns the MediaMetaData for a media item at the given resolution, or null on
	 * no reply or an exception.
	 */
	public MediaMetaData getFullMediaData(long mediaID, CollectionKey key, int resolution)
	{
		MediaMetaData result = null;

		try
		{
			CollectionConnection cc = getCollectionConnection(key);
			debugOut("Getting full information for image " + mediaID);
			InsightRequest request = InsightRequest.newRequest(116, cc.tci, getLocalAddress());
			request.addLongParam("MEDIA_ID", mediaID);
			request.addIntegerParam("RESOLUTION", resolution);
			cc.oos.writeObject(request);
			cc.oos.flush();

			debugOut("Waiting for data.");

			if (waitForInput(cc) > 0)
			{
				debugOut("Receiving data.");
				result = (MediaMetaData)cc.ois.readObject();
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in getFullMediaData(): " + e, 2);
		}

		return result;
	}

	/**
	 * Command 4 asks for one URL. The profile, user collection, institution and VCID are taken
	 * from the connection's tci rather than from the key. The isMediaID argument is sent under the
	 * name IS_OBJECT_ID.
	 */
	public String getSingleURL(long imageID, int resolution, CollectionKey key, boolean isMediaID)
	{
		// The empty string is what callers get when there is no reply or an exception occurs. A
		// null reply object is returned as null.
		String result = new String("");

		try
		{
			CollectionConnection cc = getCollectionConnection(key);
			debugOut("Getting a single URL for " + imageID + " at resolution " + resolution + ".");

			InsightRequest request = InsightRequest.newRequest(4, cc.tci, getLocalAddress());
			request.addIntegerParam("PROFILE_ID", cc.tci.getProfileID());
			request.addIntegerParam("USER_COLLECTION", cc.tci.getUserCollection());
			request.addBooleanParam("EXCLUDE_SPS", false);
			request.addBooleanParam("IS_OBJECT_ID", isMediaID);
			request.addLongParam("MEDIA_ID", imageID);
			request.addIntegerParam("RESOLUTION", resolution);
			request.addStringParam("INSTITUTION_ID", cc.tci.getInstitutionID());
			request.addStringParam("VCID", cc.tci.getVCID());

			cc.oos.writeObject(request);
			cc.oos.flush();

			debugOut("Waiting for data.");

			if (waitForInput(cc) > 0)
			{
				debugOut("Receiving data.");
				result = (String)cc.ois.readObject();
				debugOut("URL: " + result);
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in getSingleURL().", 2);
		}

		return result;
	}
}
