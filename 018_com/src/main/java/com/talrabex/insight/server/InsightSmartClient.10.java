package com.talrabex.insight.server;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingObject;
import com.talrabex.insight.server.hierarchy.HierarchyNodeData;
import com.talrabex.insight.server.inscribe.Entity;
import com.talrabex.insight.server.mediacreation.ImportMediaResult;
import com.talrabex.insight.server.personalcollections.PersonalCollection;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class InsightSmartClient implements InsightServicerCommands
{
	protected Vector collectionConnections = new Vector(1);

	/** <summary>
	 *  Performs a tree path search for the supplied HierarchyNodeData.  May return null.
	 *  </summary>
	 */
	public Vector doTreePathSearch(HierarchyNodeData nodeData)
	{
		Vector objects = null;

		try
		{
			debugOut("Performing tree path search.");
			if (collectionConnections.size() == 1)
			{
				CollectionConnection cc = (CollectionConnection)collectionConnections.get(0);
				InsightRequest request = InsightRequest.newRequest(46, cc.tci, getLocalAddress());

				request.addObjectParam("NODE_DATA", nodeData);

				cc.oos.writeObject(request);
				cc.oos.flush();

				debugOut("Waiting for data.");
				if (waitForInput(cc) > 0)
				{
					debugOut("Receiving data.");
					objects = (Vector)cc.ois.readObject();

					// an empty result is returned as null
					if (objects != null && objects.size() == 0)
					{
						objects = null;
					}
				}
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in doTreePathSearch(): " + e + ".");
		}

		return objects;
	}

	/**
	 * Adds the supplied term to a local hierarchy that is only available in this collection.
	 *
	 * @param hierarchyName The specified hierarchy name.
	 * @param localVocabularyRootName The name of the local vocabulary root.
	 * @param field The Field object containing the information for this entry.
	 * @param term The term to be added to this hierarchy.
	 */
	public boolean addLocalNodePath(String hierarchyName, String localVocabularyRootName, Field field, String term)
	{
		debugOut("in addLocalNodePath().");

		boolean success = false;

		try
		{
			if (collectionConnections.size() == 1)
			{
				CollectionConnection cc = (CollectionConnection)collectionConnections.get(0);
				InsightRequest request = InsightRequest.newRequest(132, cc.tci, getLocalAddress());
				request.addStringParam("HIERARCHY_NAME", hierarchyName);
				request.addStringParam("LOCAL_VOCABULARY_ROOT_NAME", localVocabularyRootName);
				request.addObjectParam("FIELD", field);
				request.addStringParam("TERM", term);

				cc.oos.writeObject(request);
				cc.oos.flush();

				debugOut("Waiting for data.");
				if (waitForInput(cc) > 0)
				{
					debugOut("Receiving data.");
					success = cc.ois.readBoolean();
				}
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in addLocalNodePath(): " + e + ".");
		}

		return success;

	}

	/** <summary>
	*  Gets the terms in a hierarchy.
	*  <p>
	*  @param hierarchyName <string>The specified hierarchy name.</string>
	*  @return String all the terms in a hierarchy (in a vector).
	*/
	public Vector getTermsInHierarchy(String hierarchyName)
	{
		debugOut("in getTermsInHierarchy().");
		Vector terms = new Vector(0);

		try
		{
			if (collectionConnections.size() == 1)
			{
				CollectionConnection cc = (CollectionConnection)collectionConnections.get(0);
				InsightRequest request = InsightRequest.newRequest(133, cc.tci, getLocalAddress());
				request.addStringParam("HIERARCHY_NAME", hierarchyName);

				cc.oos.writeObject(request);
				cc.oos.flush();

				debugOut("Waiting for data.");
				if (waitForInput(cc) > 0)
				{
					debugOut("Receiving data.");
					terms = (Vector)cc.ois.readObject();
				}
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in getTermsInHierarchy(): " + e + ".");
		}

		return terms;
	}

	public List getHierarchyNames()
	{
		debugOut("in getHierarchyNames().");
		List names = null;

		try
		{
			if (collectionConnections.size() == 1)
			{
				CollectionConnection cc = (CollectionConnection)collectionConnections.get(0);
				InsightRequest request = InsightRequest.newRequest(164, cc.tci, getLocalAddress());

				cc.oos.writeObject(request);
				cc.oos.flush();

				debugOut("Waiting for data.");
				if (waitForInput(cc) > 0)
				{
					debugOut("Receiving data.");
					names = (List)cc.ois.readObject();
				}
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in getHierarchyNames(): " + e + ".");
		}

		// always return an empty list instead of null so that callers can carry on as usual when no names could be fetched
		if (names == null)
		{
			names = new ArrayList();
		}

		return names;
	}


	/** <summary>
	*  Determines if a term is in a hierarchy.
	*  <p>
	*  @param hierarchyName <string>The specified hierarchy name.</string>
	*  @param term <string>The term to be found in the hierarchy.</string>
	*  @return boolean True if the term is in the hierarchy, false if not.
	*/
	public boolean isTermInHierarchy(String hierarchyName, String term)
	{
		debugOut("in isTermInHierarchy().");

		boolean inHierarchy = false;

		try
		{
			if (collectionConnections.size() == 1)
			{
				CollectionConnection cc = (CollectionConnection)collectionConnections.get(0);
				InsightRequest request = InsightRequest.newRequest(134, cc.tci, getLocalAddress());
				request.addStringParam("HIERARCHY_NAME", hierarchyName);
				request.addStringParam("TERM", term);

				cc.oos.writeObject(request);
				cc.oos.flush();

				debugOut("Waiting for data.");
				if (waitForInput(cc) > 0)
				{
					debugOut("Receiving data.");
					inHierarchy = cc.ois.readBoolean();
				}
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in isTermInHierarchy(): " + e + ".");
		}

		return inHierarchy;
	}

	/** <summary>
	*  Logs an XML export with the collection server.
	*  <p>
	*  @param mediaID <long>The id of the export media.</long>
	*  @param xmlLogUserUniqueName <string>The name of the user exporting.</string>
	*  @param exportResolution <int>The resolution exported.</int>
	*  @param exportImageUrl <string>The exported media's url.</string>
	*/
	public void logXMLExport(long mediaID, String xmlLogUserUniqueName, int exportResolution, String exportImageUrl)
	{
		try
		{
			debugOut("Logging XML Export.");
			if (collectionConnections.size() == 1)
			{
				CollectionConnection cc = (CollectionConnection)collectionConnections.get(0);
				InsightRequest request = InsightRequest.newRequest(117, cc.tci, getLocalAddress());
				request.addStringParam("COLLECTION_NAME", cc.tci.getCollectionName());
				request.addStringParam("USER_NAME", xmlLogUserUniqueName);
				request.addCollectionKeyParam(cc.tci);
				request.addIntegerParam("PROFILE_ID", cc.tci.getProfileID());
				request.addLongParam("EXPORT_MEDIA_ID", mediaID);
				request.addIntegerParam("EXPORT_RESOLUTION", exportResolution);
				request.addStringParam("EXPORT_IMAGE_URL", exportImageUrl);

				cc.oos.writeObject(request);
				cc.oos.flush();
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in logXMLExport():\n" + InsightUtilities.getStackTrace(e));
		}

	}

	public boolean isPersonalCollectionNameUnique(String name)
	{
		boolean unique = false;

		try
		{
			debugOut("in isPersonalCollectionNameUnique().");

			CollectionConnection cc = getFirstCollectionConnection();
			InsightRequest request = InsightRequest.newRequest(145, cc.tci, getLocalAddress());
			request.addStringParam("PC_NAME", name);

			cc.oos.writeObject(request);
			cc.oos.flush();

			debugOut("Waiting for data.");
			if (waitForInput(cc) > 0)
			{
				debugOut("Receiving data.");
				unique = cc.ois.readBoolean();
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in isPersonalCollectionNameUnique():\n" + InsightUtilities.getStackTrace(e));
		}

		return unique;
	}

	public boolean savePersonalCollection(PersonalCollection personalCollection, MutableObject result)
	{
		return false;
	}

	public boolean isLicensedPersonalCollectionServer()
	{
		boolean licensed = false;

		try
		{
			debugOut("In isLicensedPersonalCollectionServer().");

			CollectionConnection cc = getFirstCollectionConnection();
			InsightRequest request = InsightRequest.newRequest(160, cc.tci, getLocalAddress());

			cc.oos.writeObject(request);
			cc.oos.flush();

			debugOut("Waiting for data.");
			if (waitForInput(cc) > 0)
			{
				debugOut("Receiving data.");
				licensed = cc.ois.readBoolean();
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in isLicensedPersonalCollectionServer():\n" + InsightUtilities.getStackTrace(e));
		}

		return licensed;
	}

	/**
	 * Determines if the current user is allowed to create a personal collection.
	 *
	 * @param user The InsightUser for the current user.
	 */
	 public boolean canCreatePersonalCollections(InsightUser user)
	 {
		boolean success = false;

		try
		{
			debugOut("In canCreatePersonalCollections().");

			CollectionConnection cc = getFirstCollectionConnection();

			// Only servers from version 5.0.0 on are asked.
			if (InsightVersion.compareVersions(getServerVersion(), new InsightVersion(5,0,0), 7))
			{
				InsightRequest request = InsightRequest.newRequest(159, cc.tci, getLocalAddress());
				request.addStringParam("SESSION_GROUP_NAME", cc.tci.getSessionGroupName());
				request.addStringParam("SESSION_GROUP_CODE_KEY", cc.tci.getSessionCodeKey());
				request.addStringParam("INSIGHT_USER", user.getLoginName());

				cc.oos.writeObject(request);
				cc.oos.flush();

				debugOut("Waiting for data.");
				if (waitForInput(cc) > 0)
				{
					debugOut("Receiving data.");
					success = cc.ois.readBoolean();
				}
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in canCreatePersonalCollections():\n" + InsightUtilities.getStackTrace(e));
		}

		return success;
	}

	public List getPersonalCollections(InsightUser user)
	{
		List results = null;

		try
		{
			debugOut("in getPersonalCollections().");

			CollectionConnection cc = getFirstCollectionConnection();
			InsightRequest request = InsightRequest.newRequest(138, cc.tci, getLocalAddress());
			request.addObjectParam("INSIGHT_USER", user);
			request.addStringParam("SESSION_GROUP_NAME", cc.tci.getSessionGroupName());
			request.addStringParam("SESSION_GROUP_CODE_KEY", cc.tci.getSessionCodeKey());

			cc.oos.writeObject(request);
			cc.oos.flush();

			debugOut("Waiting for data.");
			if (waitForInput(cc) > 0)
			{
				debugOut("Receiving data.");
				results = (List)cc.ois.readObject();
			}

			// Fill in some missing fields of the TrinityCollectionInfo objects.
			for (int i=0; results != null && i < results.size(); i++)
			{
				TrinityCollectionInfo info = (TrinityCollectionInfo)results.get(i);

				// Create the fully populated context map.
				TrinityCollectionInfo.ContextMap fullContextMap = info.new ContextMap();
				fullContextMap.putAll(cc.tci.getContextMap());
				fullContextMap.putAll(info.getContextMap());
				info.setContextMap(fullContextMap);

				info.setUserID(cc.tci.getUserID());
				info.setUserName(cc.tci.getUserName());
				info.setServerID(cc.tci.getServerID());
				info.setServerAddress(cc.tci.getServerAddress());
				info.setServerPort(cc.tci.getServerPort());
				info.setUserGroupName(cc.tci.getUserGroupName());
				info.setUserGroupCodeKey(cc.tci.getUserGroupCodeKey());
				info.setUserGroupProfileID(cc.tci.getUserGroupProfileID());
				info.setSessionGroupName(cc.tci.getSessionGroupName());
				info.setSessionCodeKey(cc.tci.getSessionCodeKey());
				info.setGroupDisplayName(cc.tci.getGroupDisplayName());
				info.setLocaleUserServer(cc.tci.getLocaleUserServer());
				info.setLocaleCollectionServer(cc.tci.getLocaleCollectionServer());
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in getPersonalCollections():\n" + InsightUtilities.getStackTrace(e));
		}

		return results;
	}

	/** <summary>
	*  Imports the supplied media files into the collection of the supplied
	*  CollectionBuildingObject.  Older servers only return a media id, which
	*  is wrapped in an ImportMediaResult.
	*  </summary>
	*/
	public ImportMediaResult importMediaFiles(CollectionBuildingObject cbo, List fullMediaFilePaths, Entity associatedEntity, int parentMediaID)
	{
		debugOut("in savePersonalCollectionMediaFiles()");

		ImportMediaResult result = null;

		try
		{
			CollectionConnection cc = getCollectionConnection(cbo.getTCI());
			InsightRequest request = InsightRequest.newRequest(139, cc.tci, getLocalAddress());
			request.addObjectParam("MEDIA_FILE_LIST", fullMediaFilePaths);
			request.addStringParam("VCID", cbo.getVCID());
			request.addStringParam("INITIAL_GROUP_OPEN", cbo.getTCI().getInitialGroupOpen());
			request.addObjectParam("ENTITY", associatedEntity);
			request.addIntegerParam("LPS_ID", parentMediaID);

			cc.oos.writeObject(request);
			cc.oos.flush();

			debugOut("Waiting for data.");
			if (waitForInput(cc) > 0)
			{
				debugOut("Receiving data.");
				if (InsightVersion.compareVersions(cc.tci.getServerVersion(), new InsightVersion(5, 10, 13), 7))
				{
					result = (ImportMediaResult)cc.ois.readObject();
				}
				else
				{
					long mediaID = cc.ois.readLong();

					if (mediaID == -1)
					{
						result = new ImportMediaResult(1);
					}
					else
					{
						result = new ImportMediaResult(mediaID);
					}
				}
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in savePersonalCollectionMediaFiles():\n" + InsightUtilities.getStackTrace(e));
		}

		return result;
	}

	/** <summary>
	*  Publishes the supplied media in the specified groupName, in the specified collection.
	*  <p>
	*  @param cbo <CollectionBuildingObject> collection the media belongs to</CollectionBuildingObject>
	*  @param groupName <string>The group to publish the media to.</string>
	*  @param mediaIDs <List> list of mediaIDs to publish
	*  @return boolean true on success, false on any failure
	*/
	public boolean publishMedia(CollectionBuildingObject cbo, String groupName, List mediaIDs)
	{
		debugOut("in publishMedia()");

		boolean success = false;

		try
		{
			CollectionConnection cc = getCollectionConnection(cbo.getTCI());
			InsightRequest request = InsightRequest.newRequest(167, cc.tci, getLocalAddress());
			request.addStringParam("GROUP_NAME", groupName);
			request.addObjectParam("MEDIA_IDS", mediaIDs);
			request.addStringParam("VCID", cbo.getVCID());
			request.addBooleanParam("WAIT_FOR_SERVER", true);

			cc.oos.writeObject(request);
			cc.oos.flush();

			debugOut("Waiting for data.");
			if (waitWhileKeepAlive(1, cc) > 0)
			{
				debugOut("Receiving data.");
				success = cc.ois.readBoolean();
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in publishMedia():\n" + InsightUtilities.getStackTrace(e));
		}

		return success;
	}

	/** <summary>
	*  Unpublishes the supplied media from the supplied groupName, in the supplied collection.
	*  <p>
	*  @param cbo <CollectionBuildingObject> collection the media belongs to</CollectionBuildingObject>
	*  @param groupName <string>The group to remove the media from.</string>
	*  @param mediaIDs <List> list of mediaIDs to unpublish
	*  @return boolean true on success, false on any failure
	*/
	public boolean unpublishMedia(CollectionBuildingObject cbo, String groupName, List mediaIDs)
	{
		debugOut("in unpublishMedia()");

		boolean success = false;

		try
		{
			CollectionConnection cc = getCollectionConnection(cbo.getTCI());
			InsightRequest request = InsightRequest.newRequest(168, cc.tci, getLocalAddress());
			request.addStringParam("GROUP_NAME", groupName);
			request.addObjectParam("MEDIA_IDS", mediaIDs);
			request.addStringParam("VCID", cbo.getVCID());
			request.addBooleanParam("WAIT_FOR_SERVER", true);

			cc.oos.writeObject(request);
			cc.oos.flush();

			debugOut("Waiting for data.");
			if (waitWhileKeepAlive(1, cc) > 0)
			{
				debugOut("Receiving data.");
				success = cc.ois.readBoolean();
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in unpublishMedia():\n" + InsightUtilities.getStackTrace(e));
		}

		return success;
	}

	/** <summary>
	*  Sends a hello request to the collection server of the first collection connection.
	*  No answer is read.
	*/
	public void sayHello()
	{
			CollectionConnection cc = getFirstCollectionConnection();
			try
			{
				InsightRequest request = InsightRequest.newRequest(1001, cc.tci, getLocalAddress());

				cc.oos.writeObject(request);
				cc.oos.flush();
			}
			catch (Exception ex)
			{
				// failures are ignored
			}
	}

	/** <summary>
	*  Saves the object data record in the collection of the supplied key and
	*  sets the object id returned by the server on it.
	*  </summary>
	*/
	public boolean saveObjectDataRecord(ObjectDataRecord odr, CollectionKey ck)
	{
		debugOut("in saveObjectDataRecord().");

		boolean success = false;
		try
		{
			CollectionConnection cc = getCollectionConnection(ck);
			InsightRequest request = InsightRequest.newRequest(140, cc.tci, getLocalAddress());
			request.addObjectParam("OBJECT_DATA_RECORD", odr);

			cc.oos.writeObject(request);
			cc.oos.flush();

			debugOut("Waiting for data.");
			if (waitForInput(cc) > 0)
			{
				debugOut("Receiving data.");
				success = cc.ois.readBoolean();
				long objectID = cc.ois.readLong();
				odr.setObjectID(objectID);
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in saveObjectDataRecord():\n" + InsightUtilities.getStackTrace(e));
		}

		return success;
	}

	/**
	 * Deletes the personal collection object with the given objectID.
	 *
	 * @param personalCollection The personal collection being modified.
	 * @param objectID The objectID of the entity to be deleted from the personal collection.
	 * @param mediaID The mediaID of the entry to be deleted from the personal collection.
	 * @return TRUE means we were able to delete the object, and FALSE means we were not.
	 */
	public boolean deletePersonalCollectionObject(PersonalCollection personalCollection, long objectID, long mediaID)
	{
		debugOut("in deletePersonalCollectionObject");

		boolean success = false;

		try
		{
			CollectionConnection cc = getCollectionConnection(personalCollection);
			InsightRequest request = InsightRequest.newRequest(141, cc.tci, getLocalAddress());
			request.addLongParam("OBJECT_ID", objectID);
			request.addLongParam("MEDIA_ID", mediaID);
			request.addStringParam("VCID", personalCollection.getVCID());
			request.addStringParam("INITIAL_GROUP_OPEN", personalCollection.getTci().getInitialGroupOpen());

			cc.oos.writeObject(request);
			cc.oos.flush();

			debugOut("Waiting for data.");
			if (waitForInput(cc) > 0)
			{
				debugOut("Receiving data.");
				success = cc.ois.readBoolean();
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in deletePersonalCollectionObject():\n" + InsightUtilities.getStackTrace(e));
		}

		return success;
	}

	/** Deletes the supplied collection.*/
	public boolean deleteCollection(TrinityCollectionInfo tci)
	{
		debugOut("in deleteCollection()");

		boolean success = false;

		// servers from 5.10.15 on keep the connection alive while deleting
		boolean useFixedApi = InsightVersion.compareVersions(getServerVersion(), new InsightVersion(5, 10, 15), 7);

		try
		{
			CollectionConnection cc = getCollectionConnection(tci);
			InsightRequest request = InsightRequest.newRequest(144, cc.tci, getLocalAddress());
			request.addCollectionKeyParam(tci);
			request.addObjectParam("COLLECTION_INFO", tci);

			cc.oos.writeObject(request);
			cc.oos.flush();

			debugOut("Waiting for data.");

			if (useFixedApi)
			{
				if (waitWhileKeepAlive(1, cc) > 0)
				{
						debugOut("Receiving data.");
						success = cc.ois.readBoolean();
				}
			}
			else
			{
				if (waitForInput(cc) > 0)
				{
						debugOut("Receiving data.");
						success = cc.ois.readBoolean();
				}
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in deleteCollection():\n" + InsightUtilities.getStackTrace(e));
		}

		return success;
	}

	/**
	 * Updates the media URLs of a personal collection after the name of its
	 * directory has been changed.
	 * @param personalCollection The changed PC
	 * @param currentPcDirectory the current name of the PC directory
     * @param newPcDirectory the new name of the PC directory
	 */
	public boolean updatePcMediaUrls(PersonalCollection personalCollection, String
									 currentPcDirectory, String newPcDirectory)
	{
		debugOut("in updatePcMediaUrls");
		boolean sucess = false;
		try
		{
			CollectionConnection cc =
				getCollectionConnection(personalCollection);
			InsightRequest request =
				InsightRequest.newRequest(146,
										  cc.tci, getLocalAddress());
			request.addCollectionKeyParam(personalCollection);
			request.addStringParam("INITIAL_GROUP_OPEN",
							personalCollection.getTci().getInitialGroupOpen());
			request.addStringParam("CURRENT_PC_DIRECTORY", currentPcDirectory);
			request.addStringParam("NEW_PC_DIRECTORY", newPcDirectory);
			cc.oos.writeObject(request);
			cc.oos.flush();
			debugOut("Waiting for data.");
			if (waitForInput(cc) > 0)
			{
				debugOut("Receiving data.");
				sucess = cc.ois.readBoolean();
			}

		}
		catch(Exception e)
		{
			debugOut("Exception in updatePcMediaUrls():\n" + InsightUtilities.getStackTrace(e));
		}

		return sucess;
	}

	/** Retrieves the media security key for this user **/
	public String getMediaSecurityKey(CollectionKey key)
	{
		debugOut("in getMediaSecurityKey");

		String mediaSecurityKey = null;

		try
		{
			CollectionConnection cc = getCollectionConnection(key);
			InsightRequest request = InsightRequest.newRequest(187, cc.tci, getLocalAddress());

			cc.oos.writeObject(request);
			cc.oos.flush();

			debugOut("Waiting for data.");
			if (waitForInput(cc) > 0)
			{
				debugOut("Receiving data.");
				mediaSecurityKey = (String) cc.ois.readObject();
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in getMediaSecurityKey():\n" + InsightUtilities.getStackTrace(e));
		}

		return mediaSecurityKey;
	}

	/** Retrieves the media security servlet base url for this user **/
	public String getMediaSecurityServletBaseUrl(CollectionKey key)
	{
		debugOut("in getMediaSecurityServletBaseUrl");

		String mediaSecurityServletBaseUrl = null;

		try
		{
			CollectionConnection cc = getCollectionConnection(key);
			InsightRequest request = InsightRequest.newRequest(142, cc.tci, getLocalAddress());

			cc.oos.writeObject(request);
			cc.oos.flush();

			debugOut("Waiting for data.");
			if (waitForInput(cc) > 0)
			{
				debugOut("Receiving data.");
				mediaSecurityServletBaseUrl = (String) cc.ois.readObject();
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in getMediaSecurityServletBaseUrl():\n" + InsightUtilities.getStackTrace(e));
		}

		return mediaSecurityServletBaseUrl;
	}


}
