package com.talrabex.insight.server;

import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.core.util.DefaultTheme;
import com.talrabex.insight.server.mediacreation.IMediaBatch;
import com.talrabex.insight.server.mediacreation.IMediaBatchElement;
import com.talrabex.insight.server.personalcollections.PersonalCollection;
import com.talrabex.insight.server.usergroup.CollectionUserGroupKey;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 *  Request methods that send a command to the server over a collection connection, wait for the
 *  reply, and read the result, along with helper methods that wait for input on a connection.
 */
public class InsightSmartClient implements InsightServicerCommands
{
	/** The limit on how long the client will wait for a server response. */
	protected static long WAIT_LIMIT = 30000l;

	/**
	 *  The currently open collections stored as CollectionConnections which
	 *  handle multiple streams to the server.
	 */
	protected Vector collectionConnections = new Vector(1);

	/**
	 * Delete an image in a PersonalCollection.
	 *
	 *@param  collection  the PCs collection.
	 *@param  objectID    the Object id of the image to delete.
	 *@param  mediaID     the Media id of the image to delete.
	 *@return             true if successful, false if not.
	 */
	public boolean deletePersonalCollectionObject(PersonalCollection collection, long objectID, long mediaID)
	{
		debugOut("in deletePersonalCollectionObject");

		boolean deleted = false;

		try
		{
			CollectionConnection collConn = getCollectionConnection(collection);

			// The request goes over the connection for this collection, and the collection's VCID
			// and initial group are sent with the ids.
			InsightRequest ir = InsightRequest.newRequest(141,
														  collConn.tci, getLocalAddress());

			ir.addLongParam("OBJECT_ID", objectID);
			ir.addLongParam("MEDIA_ID", mediaID);
			ir.addStringParam("VCID", collection.getVCID());
			ir.addStringParam("INITIAL_GROUP_OPEN", collection.getTci().getInitialGroupOpen());

			collConn.oos.writeObject(ir);
			collConn.oos.flush();

			debugOut("Waiting for data.");


			// Zero means nothing arrived within WAIT_LIMIT, and the method then returns false
			// without reading.
			if (waitForInput(collConn) > 0)
			{
				debugOut("Receiving data.");
				// More than zero only means some bytes are available, and readBoolean may still
				// block for the rest.
				deleted = collConn.ois.readBoolean();
			}
		}
		catch (Exception ex)
		{
			debugOut("Exception in deletePersonalCollectionObject():\n" + InsightUtilities.getStackTrace(ex));
		}
		return deleted;
	}

	/**
	 * Asks the server to remove the given collection.
	 *
	 *@param  coll  the collection to remove.
	 * @return true if success, false otherwise
	 */
	public boolean deleteCollection(TrinityCollectionInfo coll)
	{
		debugOut("in deleteCollection()");

		boolean removed = false;

		// This decides between the keep-alive wait and the plain wait. It must match how the
		// server replies, or the boolean read below takes the wrong bytes.
		boolean altExt = InsightVersion.compareVersions(getServerVersion(), new InsightVersion(5, 10, 15),
														7);

		try
		{
			CollectionConnection collConn = getCollectionConnection(coll);

			InsightRequest ir = InsightRequest.newRequest(144,
														  collConn.tci, getLocalAddress());

			ir.addCollectionKeyParam(coll);
			ir.addObjectParam("COLLECTION_INFO", coll);

			collConn.oos.writeObject(ir);
			collConn.oos.flush();

			debugOut("Waiting for data.");
			if (altExt)
			{
				// newer servers send keep alive messages before the result
				if (waitWhileKeepAlive(1, collConn) > 0)
				{
					debugOut("Receiving data.");
					removed = collConn.ois.readBoolean();
				}
			}
			else if (waitForInput(collConn) > 0)
			{
				debugOut("Receiving data.");
				removed = collConn.ois.readBoolean();
			}
		}
		catch (Exception ex)
		{
			debugOut("Exception in deleteCollection():\n" + InsightUtilities.getStackTrace(ex));
		}
		return removed;
	}

	/**
	 * <p> Handles the cwd for a PC on the shared drive
	 *
	 *@param  collection  the PCs collection.
	 *@param  currentCWD  the PCs current cwd to be replaced
	 *@param  newCWD      the PCs new cwd
	 *@return             true if successful, false if not.
	 */
	public boolean updatePcMediaUrls(PersonalCollection collection, String currentCWD,
	                                 String newCWD)
	{
		debugOut("in updatePcMediaUrls");

		boolean updated = false;

		try
		{
			CollectionConnection collConn = getCollectionConnection(collection);

			InsightRequest ir = InsightRequest.newRequest(146,
														  collConn.tci, getLocalAddress());

			// The key and initial group of the collection are sent along with both directories.
			ir.addCollectionKeyParam(collection);
			ir.addStringParam("INITIAL_GROUP_OPEN", collection.getTci().getInitialGroupOpen());
			ir.addStringParam("CURRENT_PC_DIRECTORY", currentCWD);
			ir.addStringParam("NEW_PC_DIRECTORY", newCWD);

			collConn.oos.writeObject(ir);
			collConn.oos.flush();

			debugOut("Waiting for data.");

			if (waitForInput(collConn) > 0)
			{
				debugOut("Receiving data.");
				updated = collConn.ois.readBoolean();
			}
		}
		catch (Exception ex)
		{
			debugOut("Exception in updatePcMediaUrls():\n" + InsightUtilities.getStackTrace(ex));
		}
		return updated;
	}

	/**
	 * Gets the media security key from the server.
	 *
	 *@param theCollection The collection whose connection is used.
	 *@return               null if the query failed, the security key if success.
	 */
	public String getMediaSecurityKey(CollectionKey theCollection)
	{
		debugOut("in getMediaSecurityKey");

		String securityKey = null;

		try
		{
			CollectionConnection collConn = getCollectionConnection(theCollection);

			InsightRequest ir = InsightRequest.newRequest(187,
														  collConn.tci, getLocalAddress());

			collConn.oos.writeObject(ir);
			collConn.oos.flush();

			debugOut("Waiting for data.");

			if (waitForInput(collConn) > 0)
			{
				debugOut("Receiving data.");
				// A timeout or any exception leaves the key null, and the caller cannot tell the
				// two apart.
				securityKey = (String)collConn.ois.readObject();
			}
		}
		catch (Exception ex)
		{
			debugOut("Exception in getMediaSecurityKey():\n" + InsightUtilities.getStackTrace(ex));
		}

		return securityKey;
	}

	/**
	 * Gets the base url to the media security servlet associated with the server to which this
	 * client is logged in to.
	 *
	 *@param theCollection The collection whose connection is used.
	 *@return               null if the query failed, the base url if success.
	 */
	public String getMediaSecurityServletBaseUrl(CollectionKey theCollection)
	{
		debugOut("in getMediaSecurityServletBaseUrl");

		String baseUrl = null;

		try
		{
			CollectionConnection collConn = getCollectionConnection(theCollection);

			InsightRequest ir = InsightRequest.newRequest(142,
														  collConn.tci, getLocalAddress());

			collConn.oos.writeObject(ir);
			collConn.oos.flush();

			debugOut("Waiting for data.");

			if (waitForInput(collConn) > 0)
			{
				debugOut("Receiving data.");
				 baseUrl = (String)collConn.ois.readObject();
			}
		}
		catch (Exception ex)
		{
			debugOut("Exception in getMediaSecurityServletBaseUrl():\n" + InsightUtilities.getStackTrace(ex));
		}

		return baseUrl;
	}

	/**
	 * Sends a command to see if the user is authenticated to run the studio
	 *
	 *@param username  The username
	 *@return true if the user can run the  studio, false otherwise
	 */
	public boolean authenticateStudioUser(String username)
	{
		debugOut("In authenticateStudioUser");

		boolean auth = false;

		try
		{
			// This runs on the first connection, not on one chosen by collection.
			CollectionConnection collConn = getFirstCollectionConnection();

			InsightRequest ir = InsightRequest.newRequest(161,
														  collConn.tci, getLocalAddress());

			collConn.oos.writeObject(ir);
			collConn.oos.flush();

			debugOut("Waiting for data.");

			if (waitForInput(collConn) > 0)
			{
				debugOut("Receiving data.");

				auth = collConn.ois.readBoolean();
			}
		}
		catch (Exception ex)
		{
			debugOut("Exception in authenticateStudioUser():\n" + InsightUtilities.getStackTrace(ex));
		}

		return auth;
	}

	/**
	 * Gets the security code the signifies what the user can do on the
	 * collection server they are loggin into
	 * @return The security code for the user
	 */
	public int getCollectionServerPrivs()
	{
		debugOut("In getCollectionServerPrivs");

		int secCode = 0;

		try
		{
			CollectionConnection collConn = getFirstCollectionConnection();

			// The connection's server version is filled in once so later comparisons on this
			// connection need no lookup.
			if (collConn.tci.getServerVersion() == null)
			{
				collConn.tci.setServerVersion(getServerVersion());
			}

			boolean altExt = InsightVersion.compareVersions(collConn.tci.getServerVersion(), new InsightVersion(5, 10, 15),
															7);

			// Older servers get no request at all, and the method returns 0.
			if (altExt)
			{
				InsightRequest ir = InsightRequest.newRequest(180,
															  collConn.tci, getLocalAddress());

				collConn.oos.writeObject(ir);
				collConn.oos.flush();

				debugOut("Waiting for data.");

				if (waitForInput(collConn) > 0)
				{
					debugOut("Receiving data.");

					secCode = collConn.ois.readInt();
				}
			}
		}
		catch (Exception ex)
		{
			debugOut("Exception in getCollectionServerPrivs():\n" + InsightUtilities.getStackTrace(ex));
		}

		return secCode;
	}

	/**
	 *  Tells the server to save the given theme as the collections theme.
	 *
	 *@param  coll  the theme to save
	 *@return      true if successful or false otherwise.
	 */
	public boolean saveThemeFile(DefaultTheme coll)
	{
		debugOut("In saveThemeFile");

		boolean fileSaved = false;

		try
		{
			// The theme images zip is built before the connection is fetched. A failure here is
			// caught below and returns false without sending anything.
			String zipFile = DefaultTheme.createThemeImagesZip(coll);

			CollectionConnection collConn = getFirstCollectionConnection();

			InsightRequest ir = InsightRequest.newRequest(162, collConn.tci,
														  getLocalAddress());

			ir.addCollectionKeyParam(collConn.tci);
			ir.addObjectParam("COLLECTION_THEME", coll);
			ir.addObjectParam("COLLECTION_THEME_ZIP", CoreUtilities.importFileBytes(zipFile));

			collConn.oos.writeObject(ir);
			collConn.oos.flush();

			debugOut("Waiting for data.");

			if (waitForInput(collConn) > 0)
			{
				debugOut("Receiving data.");

				fileSaved = collConn.ois.readBoolean();
			}
		}
		catch (Exception ex)
		{
			debugOut("Exception in saveThemeFile():\n" + InsightUtilities.getStackTrace(ex));
		}

		return fileSaved;
	}

	/**
	 *  Requests the theme file of the currently logged in collection.
	 *
	 *@param  crcToCheck  the theme image whose crc is checked against the servers's theme crc
	 *@return             returns the file if it was different then the passed in theme or null if the
	 *      two were the same.
	 */
	public byte[] getThemeFileIfNecessary(ImageIcon crcToCheck)
	{
		debugOut("In getThemeFile");

		byte[] balls = null;

		try
		{
			CollectionConnection collConn = getFirstCollectionConnection();

			InsightRequest ir = InsightRequest.newRequest(163,
														  collConn.tci, getLocalAddress());

			ir.addCollectionKeyParam(collConn.tci);
			// A null icon sends a CRC of 0 instead of calculating one.
			ir.addLongParam("COLLECTION_THEME_CRC", crcToCheck == null ? 0 : DefaultTheme.calculateThemeCRC(crcToCheck));

			collConn.oos.writeObject(ir);
			collConn.oos.flush();

			debugOut("Waiting for data.");

			if (waitForInput(collConn) > 0)
			{
				debugOut("Receiving data.");

				// The reply is a flag first, and the file bytes follow only when the flag is true.
				// A false flag leaves null to mean the theme is unchanged.
				if (collConn.ois.readBoolean())
				{
					balls = (byte[])collConn.ois.readObject();
				}
			}
		}
		catch (Exception ex)
		{
			debugOut("Exception in getThemeFile():\n" + InsightUtilities.getStackTrace(ex));
		}

		return balls;
	}

	/**
	 * Asks the server to remove the batch with the associated id.
	 *
	 * @param batchID The id we want to remove.
	 * @return true if successful, false otherwise.
	 */
	public boolean deleteMediaBatch(int batchID)
	{
		debugOut("in deleteMediaBatch()");

		boolean deleted = false;

		try
		{
			CollectionConnection collConn = getFirstCollectionConnection();

			InsightRequest ir = InsightRequest.newRequest(173,
														  collConn.tci, getLocalAddress());

			ir.addIntegerParam("MEDIA_BATCH_ID", batchID);

			collConn.oos.writeObject(ir);
			collConn.oos.flush();

			debugOut("Waiting for data.");

			if (waitForInput(collConn) > 0)
			{
				debugOut("Receiving data.");

				deleted = collConn.ois.readBoolean();
			}
		}
		catch (Exception ex)
		{
			debugOut("Exception in deleteMediaBatch():\n" + InsightUtilities.getStackTrace(ex));
		}

		return deleted;
	}

	/**
	 * Gets a list of media batch elements for the given batch. Each returned element is bound to
	 * the passed in batch.
	 *
	 * @param batch The batch we want to get elements for.
	 *
	 * @return A list of media batch elements.
	 */
	public List getMediaBatchElements(IMediaBatch batch)
	{
		debugOut("in getMediaBatchElements()");

		List elements = null;

		try
		{
			CollectionConnection collConn = getFirstCollectionConnection();

			InsightRequest ir = InsightRequest.newRequest(172,
														  collConn.tci, getLocalAddress());

			ir.addIntegerParam("MEDIA_BATCH_ID", batch.getBatchID());

			collConn.oos.writeObject(ir);
			collConn.oos.flush();

			debugOut("Waiting for data.");

			if (waitForInput(collConn) > 0)
			{
				debugOut("Receiving data.");
				// A timeout leaves elements null, so the method returns null rather than an empty
				// list.
				elements = (List)collConn.ois.readObject();
			}

			if (elements != null)
			{
				for (Iterator iter = elements.iterator(); iter.hasNext();)
				{
					IMediaBatchElement elem = (IMediaBatchElement)iter.next();

					// The deserialized elements are new objects, so each is pointed back at the
					// caller's batch instance.
					elem.setMediaBatch(batch);
				}
			}
		}
		catch (Exception ex)
		{
			debugOut("Exception in getMediaBatchElements():\n" + InsightUtilities.getStackTrace(ex));
		}

		return elements;
	}

	/**
	 *  Gets the current media batches from the server.
	 *
	 * @return A list of media batches.
	 */
	public List getMediaBatches()
	{
		debugOut("in getMediaBatches()");

		List batches = null;

		try
		{
			CollectionConnection collConn = getFirstCollectionConnection();

			InsightRequest ir = InsightRequest.newRequest(165,
														  collConn.tci, getLocalAddress());

			collConn.oos.writeObject(ir);
			collConn.oos.flush();

			debugOut("Waiting for data.");

			if (waitForInput(collConn) > 0)
			{
				debugOut("Receiving data.");

				batches = (List)collConn.ois.readObject();
			}
		}
		catch (Exception ex)
		{
			debugOut("Exception in getMediaBatches():\n" + InsightUtilities.getStackTrace(ex));
		}

		return batches;
	}

	/**
	 * Asks the server to remove the media with the associated ids.
	 *
	 * @param mediaIDs The ids we want to remove.
	 *
	 * @return True if successful.
	 */
	public boolean deleteMediaRecords(Set mediaIDs)
	{
		debugOut("In deleteMediaRecords.");

		boolean deleted = false;


		try
		{
			CollectionConnection collConn = getFirstCollectionConnection();

			InsightRequest ir = InsightRequest.newRequest(179,
														  collConn.tci, getLocalAddress());

			ir.addObjectParam("MEDIA_IDS", mediaIDs);

			collConn.oos.writeObject(ir);
			collConn.oos.flush();

			debugOut("Waiting for data.");

			// Success means only that the keep-alive exchange ended with data. No result value is
			// read from the stream.
			if (waitWhileKeepAlive(1, collConn) > 0)
			{
				deleted = true;
			}
		}
		catch (Exception ex)
		{
			debugOut("Exception in deleteMediaRecords():\n" + InsightUtilities.getStackTrace(ex));
		}

		return deleted;
	}

	/**
	 * Saves the @link com.talrabex.insight.server.mediacreation.IMediaBatch onto the server database.
	 * WHEN FINISHED, THE PASSED IN BATCH MIGHT NOT HAVE THE SAME REFERENCES TO THE BATCH ELEMENTS
	 * SO YOU MUST REF-CHECK THE PASSED IN BATCH.
	 *
	 * @param batch The batch we want to save to the db.
	 * @param fullSync Whether the modified batch elements are sent as well and updated from the
	 *      elements returned by the server; otherwise (false) no elements are sent.
	 *
	 * @return True if the batch was saved, false otherwise.
	 */
	public boolean saveMediaBatch(IMediaBatch batch, boolean fullSync)
	{
		debugOut("in saveMediaBatch()");

		boolean saved = false;

		// Keep the caller's element list. The batch's own list is swapped out below so that only
		// chosen elements are serialized, and it is put back after the try even if an exception
		// was thrown.
		List elementsToUse = batch.getBatchElements();
		List elementIndexToUse = new ArrayList();
		boolean removeNulls = false;
		boolean wasModifiedBySave = false;

		// Computed before the request, so only a batch that was already saved and then changed
		// takes its modified flag from the server's copy.
		if (batch.isModifiedSinceLastCommit() && batch.hasBeenSaved())
		{
			wasModifiedBySave = true;
		}

		try
		{
			CollectionConnection collConn = getFirstCollectionConnection();

			InsightRequest ir = InsightRequest.newRequest(166,
														  collConn.tci, getLocalAddress());

			ir.addObjectParam("MEDIA_BATCH", batch);
			ir.addBooleanParam("WAIT_FOR_SERVER", true);

			if (fullSync)
			{
				// This must happen before writeObject below, because the batch is serialized with
				// whatever list it holds then. If elementsToUse is null, an empty list is sent.
				batch.setBatchElements(new ArrayList());

				if (elementsToUse != null)
				{
					// only the modified elements are sent, remembering their original index
					for (int batchIdx = 0; batchIdx < elementsToUse.size(); batchIdx++)
					{
						IMediaBatchElement elem = (IMediaBatchElement)elementsToUse.get(batchIdx);

						if (elem.isModifiedSinceLastCommit())
						{
							batch.addBatchElement(elem);
							// The index list maps a position in the sent list to a position in the
							// original list. For example, with elements 0 to 4 where only 1 and 3
							// are modified, the sent list is [e1, e3] and the index list is [1,
							// 3].
							elementIndexToUse.add(new Integer(batchIdx));
						}
					}
				}
			}
			else
			{
				batch.setBatchElements(null);
			}

			collConn.oos.writeObject(ir);
			collConn.oos.flush();

			debugOut("Waiting for data.");

			if (waitWhileKeepAlive(1, collConn) > 0)
			{
				debugOut("Receiving data.");

				IMediaBatch aBatch = (IMediaBatch)collConn.ois.readObject();

				// if this is null the save did not occur :)
				if (aBatch != null)
				{
					saved = true;
					// since it was saved, flag it
					batch.setHasBeenSaved(true);
					// The caller's batch keeps its identity and takes only the ID and LPS fields
					// from the server's copy.
					batch.setBatchID(aBatch.getBatchID());
					batch.setLpsDir(aBatch.getLpsDir());
					batch.setLpsId(aBatch.getLpsId());

					if (wasModifiedBySave)
					{
						batch.setModifiedSinceLastCommit(aBatch.isModifiedSinceLastCommit());
					}

					// if we wanted a full sync, take the returned elements as well
					if (fullSync && elementsToUse != null)
					{
						List retElems = aBatch.getBatchElements();

						// the returned elements match 1-1 with the index to use; a null element
						// marks a failed save.
						for (int batchIdx = 0; batchIdx < retElems.size(); batchIdx++)
						{
							IMediaBatchElement elem = (IMediaBatchElement)retElems.get(batchIdx);

							IMediaBatchElement origElem = null;

							if (elem == null)
							{
								removeNulls = true;
								// This writes into the caller's list, so that list must support
								// set().
								elementsToUse.set(((Integer)elementIndexToUse.get(batchIdx)).intValue(), elem);
							}
							else
							{
								int elemIndex = ((Integer)elementIndexToUse.get(batchIdx)).intValue();
								origElem = (IMediaBatchElement)elementsToUse.get(elemIndex);
								// The fields are copied into the existing object so the caller's
								// references to this element stay valid.
								origElem.copy(elem);
							}
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			debugOut("Exception in saveMediaBatch():\n" + InsightUtilities.getStackTrace(ex));
		}

		// set the elements back please
		batch.setBatchElements(elementsToUse);

		if (saved && fullSync)
		{
			if (removeNulls)
			{
				// drop the elements whose save failed
				List toRem = new ArrayList();
				toRem.add(null);
				// removeAll with a list holding only null drops every null entry. That includes
				// any null the list held before the save, and it shifts the indices of later
				// elements.
				batch.getBatchElements().removeAll(toRem);
			}

			// Hashes are refreshed only after a successful full sync, once the restored list has
			// its final contents.
			batch.updateHashes();
		}

		return saved;
	}

	/**
	 * Saves the @link com.talrabex.insight.server.usergroup.CollectionUserGroupKey onto the server
	 * database. On success the passed in key gets the group id of the key returned by the server.
	 *
	 * @param groupToSave The group we want to save to the db.
	 *
	 * @return 0 if the key was saved, otherwise the status code sent by the server, or 5 if no
	 *      reply was read.
	 */
	public int saveCollectionUserGroupKey(CollectionUserGroupKey groupToSave)
	{
		debugOut("in saveCollectionUserGroupKey()");

		// This stays 5 when no reply arrived in time or an exception was thrown.
		int retVal = 5;

		try
		{
			CollectionConnection collConn = getFirstCollectionConnection();

			InsightRequest ir = InsightRequest.newRequest(169,
														  collConn.tci, getLocalAddress());

			ir.addObjectParam("COLLECTION_USER_GROUP_KEY", groupToSave);

			collConn.oos.writeObject(ir);
			collConn.oos.flush();

			debugOut("Waiting for data.");

			if (waitForInput(collConn) > 0)
			{
				debugOut("Receiving data.");

				CollectionUserGroupKey key = (CollectionUserGroupKey)collConn.ois.readObject();

				// A null key is followed by an int status code. A non-null key is not followed by
				// one.
				if (key != null)
				{
					groupToSave.setGroupID(key.getGroupID());
					retVal = 0;
				}
				else
				{
					retVal = collConn.ois.readInt();
				}
			}
		}
		catch (Exception ex)
		{
			debugOut("Exception in saveCollectionUserGroupKey():\n" + InsightUtilities.getStackTrace(ex));
		}

		return retVal;
	}

	/**
	 * Gets the current list of @link com.talrabex.insight.server.usergroup.CollectionProfileKey from
	 * the server.
	 *
	 * @param userCollectionID The user collection to return profiles for.
	 *
	 * @return A list of found @link com.talrabex.insight.server.usergroup.CollectionProfileKey objects,
	 *      empty if none were read.
	 */
	public List getCollectionProfileKeyList(int userCollectionID)
	{
		debugOut("in getCollectionProfileKeyList()");

		// This starts as an empty list so that a timeout, a null reply or an exception returns
		// empty, not null.
		List groups = new ArrayList();

		try
		{
			CollectionConnection collConn = getFirstCollectionConnection();

			InsightRequest ir = InsightRequest.newRequest(170,
														  collConn.tci, getLocalAddress());

			ir.addIntegerParam("USER_COLLECTION", userCollectionID);

			collConn.oos.writeObject(ir);
			collConn.oos.flush();

			debugOut("Waiting for data.");

			if (waitForInput(collConn) > 0)
			{
				debugOut("Receiving data.");

				List retList = (List)collConn.ois.readObject();

				if (retList != null)
				{
					groups = retList;
				}
			}
		}
		catch (Exception ex)
		{
			debugOut("Exception in getCollectionProfileKeyList():\n" + InsightUtilities.getStackTrace(ex));
		}

		return groups;
	}

	/**
	 * Gets the current list of @link com.talrabex.insight.server.usergroup.CollectionUserGroupKey from
	 * the server.
	 *
	 * @param userCollectionID The user collection to return groups for.
	 *
	 * @return A list of found @link com.talrabex.insight.server.usergroup.CollectionUserGroupKey
	 *      objects, empty if none were read.
	 */
	public List getCollectionUserGroupKeyList(int userCollectionID)
	{
		debugOut("in getCollectionUserGroupKeyList()");

		// This starts as an empty list so that a timeout, a null reply or an exception returns
		// empty, not null.
		List groups = new ArrayList();

		try
		{
			CollectionConnection collConn = getFirstCollectionConnection();

			InsightRequest ir = InsightRequest.newRequest(171,
														  collConn.tci, getLocalAddress());

			ir.addIntegerParam("USER_COLLECTION", userCollectionID);

			collConn.oos.writeObject(ir);
			collConn.oos.flush();

			debugOut("Waiting for data.");

			if (waitForInput(collConn) > 0)
			{
				debugOut("Receiving data.");

				List retList = (List)collConn.ois.readObject();

				if (retList != null)
				{
					groups = retList;
				}
			}
		}
		catch (Exception ex)
		{
			debugOut("Exception in getCollectionUserGroupKeyList():\n" + InsightUtilities.getStackTrace(ex));
		}

		return groups;
	}

	/**
	 * Updates the ordering on the passed in group id.
	 *
	 * @param theCollection The key to the collection to change the image ordering. This makes us
	 *      run on the correct datasource.
	 * @param groupID The group id to affect.
	 * @param absolute How to interprite the values in the ordering; true if they are absolute
	 *      ordering, false if they are relative to one another.
	 * @param orderingList A Vector describing the new ordering.
	 *
	 * @return true if successful, false otherwise.
	 */
	public boolean reorderGroupImages(CollectionKey theCollection, int groupID, boolean absolute,
									  Vector orderingList)
	{
		debugOut("in reorderGroupImages()");

		boolean reordered = false;

		try
		{
			CollectionConnection collConn = getCollectionConnection(theCollection);

			InsightRequest ir = InsightRequest.newRequest(174,
														  collConn.tci, getLocalAddress());

			ir.addIntegerParam("GROUP_ID", groupID);
			ir.addBooleanParam("ABSOLUTE_ORDERING", absolute);
			ir.addObjectParam("IMAGES_IN_GROUP", orderingList);

			collConn.oos.writeObject(ir);
			collConn.oos.flush();

			debugOut("Waiting for data.");

			if (waitForInput(collConn) > 0)
			{
				debugOut("Receiving data.");
				reordered = collConn.ois.readBoolean();
			}
		}
		catch (Exception ex)
		{
			// Unlike the other requests, the exception is logged with an extra level argument of
			// 3.
			debugOut("Exception in reorderGroupImages():\n" + InsightUtilities.getStackTrace(ex), 3);
		}
		return reordered;
	}

	/**
	 *  Sends the termProcessingCommand to the server over the first collection connection. No data
	 *  is returned.
	 */
	public void startTermProcessing()
	{
		debugOut("in startTermProcessing");

		try
		{
			// This takes index 0 directly. With no open connections, get() throws and the
			// exception is only logged.
			CollectionConnection collConn = (CollectionConnection)collectionConnections.get(0);

			// dont wait for response.
			InsightRequest stp = InsightRequest.newRequest(188,
														   collConn.tci, getLocalAddress());

			collConn.oos.writeObject(stp);
			collConn.oos.flush();
		}
		catch (Exception ex)
		{
			debugOut("Exception in startTermProcessing():\n" + InsightUtilities.getStackTrace(ex));
		}
	}

	/**
	 * Use this method to implement an up to WAIT_LIMIT milliseconds wait for InsightServicer
	 * output. The other main call to waitForInput has a limit argument if you need to specify
	 * otherwise.
	 *
	 * @param theCollection A collection key representing the collection whose connection is used.
	 *
	 *@return The number of bytes available to read on the corresponding @link
	 *      java.io.InputStream .
	 */
	protected int waitForInput(CollectionKey theCollection)
	{
		return waitForInput(1, InsightSmartClient.WAIT_LIMIT, theCollection);
	}

	/**
	 * Use this method to implement an up to WAIT_LIMIT milliseconds wait for InsightServicer
	 * output. The other main call to waitForInput has a limit argument if you need to specify
	 * otherwise.
	 *
	 * @param collConn A CollectionConnection object containing the corresponding streams.
	 *
	 *@return The number of bytes available to read on the corresponding @link
	 *      java.io.InputStream
	 */
	protected int waitForInput(CollectionConnection collConn)
	{
		return waitForInput(1, InsightSmartClient.WAIT_LIMIT, collConn);
	}

	/**
	 * Use this method to implement an up to WAIT_LIMIT milliseconds wait for InsightServicer
	 * output. The other main call to waitForInput has a limit argument if you need to specify
	 * otherwise.
	 *
	 * @param numBytes The number of bytes to wait for.
	 * @param theCollection A collection key representing the collection whose connection is used.
	 *
	 *@return The number of bytes available to read on the corresponding @link
	 *      java.io.InputStream algorithm is briefly as follows: sleep for 200 ms's while there is
	 *      nothing there, start a time counter for 200 ms's, when they match up, get out.
	 */
	protected int waitForInput(int numBytes, CollectionKey theCollection)
	{
		return waitForInput(numBytes, InsightSmartClient.WAIT_LIMIT, theCollection);
	}

	/**
	 * Use this method to implement an up to WAIT_LIMIT milliseconds wait for InsightServicer
	 * output. The other main call to waitForInput has a limit argument if you need to specify
	 * otherwise.
	 *
	 * @param numBytes The number of bytes to wait for.
	 * @param collConn A CollectionConnection object containing the corresponding streams.
	 *
	 *@return The number of bytes available to read on the corresponding @link
	 *      java.io.InputStream algorithm is briefly as follows: sleep for 200 ms's while there is
	 *      nothing there, start a time counter for 200 ms's, when they match up, get out.
	 */
	protected int waitForInput(int numBytes, CollectionConnection collConn)
	{
		return waitForInput(numBytes, InsightSmartClient.WAIT_LIMIT, collConn);
	}

	/**
	 * Use this method to implement an up to limit milliseconds wait for InsightServicer output.
	 *
	 * @param numBytes The number of bytes to wait for.
	 * @param limit The limit to wait for, in milliseconds.
	 * @param theCollection A collection key representing the collection whose connection is used.
	 *
	 *@return The number of bytes available to read on the corresponding @link
	 *      java.io.InputStream algorithm is briefly as follows: sleep for 200 ms's while there is
	 *      nothing there, start a time counter for 200 ms's, when they match up, get out.
	 */
	protected int waitForInput(int numBytes, long limit, CollectionKey theCollection)
	{
		// A collection with no connection gives null here, and the wait then returns 0 at once.
		CollectionConnection collConn = getCollectionConnection(theCollection);

		return waitForInput(numBytes, limit, collConn);
	}

	/**
	 * Use this method to implement an up to limit milliseconds wait for InsightServicer output.
	 *
	 * @param numBytes The number of bytes to wait for.
	 * @param limit The limit to wait for, in milliseconds.
	 * @param collConn A CollectionConnection object containing the corresponding streams.
	 *
	 *@return The number of bytes available to read on the corresponding @link
	 *      java.io.InputStream algorithm is briefly as follows: sleep for 200 ms's while there is
	 *      nothing there, start a time counter for 200 ms's, when they match up, get out.
	 */
	protected int waitForInput(int numBytes, long limit, CollectionConnection collConn)
	{
		int anws = 0;

		try
		{
			if (collConn != null && collConn.theInputStream != null)
			{
				int time = 0;
				int sleepIncr = 200;

				// wait here.
				while (collConn.theInputStream.available() < numBytes)
				{
					// The time counted is slept time only, in 200 ms steps, so the limit is
					// checked after each sleep. With the 30000 ms default that is at most 150
					// sleeps. A limit of 0 still sleeps once for 200 ms. An interrupt is swallowed
					// and counts as a full step.
					time += sleepIncr;
					try
					{
						java.lang.Thread.sleep(sleepIncr);
					}
					catch (InterruptedException ie)
					{}

					if (time >= limit)
					{
						break;
					}
				}
				// end wait
				anws = collConn.theInputStream.available();
			}
		}
		catch (IOException ex)
		{}

		// This is 0 when the connection or its input stream is null, or when available() throws.
		return anws;
	}

	/**
	 * Use this method to implement an up to WAIT_LIMIT milliseconds wait for InsightServicer
	 * output. This awaits for data, then reads in keep alive messages from the input until a
	 * "data" or "failure" message is read in or no data arrives. The other main call to
	 * waitWhileKeepAlive has a limit argument if you need to specify otherwise.
	 *
	 * @param numBytes The number of bytes to wait for.
	 * @param collConn A CollectionConnection object containing the corresponding streams.
	 *
	 *@return The number of bytes available to read on the corresponding @link
	 *      java.io.InputStream algorithm is briefly as follows: sleep for 200 ms's while there is
	 *      nothing there, start a time counter for 200 ms's, when they match up, get out.
	 */
	protected int waitWhileKeepAlive(int numBytes, CollectionConnection collConn)
	{
		return waitWhileKeepAlive(numBytes, InsightSmartClient.WAIT_LIMIT, collConn);
	}

	/**
	 * Use this method to implement an up to timeOut time wait for InsightServicer output. This
	 * awaits for data, then reads in keep alive messages from the input until a "data" or
	 * "failure" message is read in or no data arrives.
	 *
	 * @param numBytes The number of bytes to wait for.
	 * @param timeOut The limit to wait for each message, in milliseconds.
	 * @param collConn The collection connection to use.
	 *
	 *@return The number of bytes available to read on the corresponding @link
	 *      java.io.InputStream, or 0 on failure. The algorithm is briefly as follows: sleep for
	 *      200 ms's while there is nothing there, start a time counter for 200 ms's, when they
	 *      match up, get out.
	 */
	protected int waitWhileKeepAlive(int numBytes, long timeOut, CollectionConnection collConn)
	{
		int anws = 0;

		try
		{
			while (true && collConn != null && collConn.theInputStream != null)
			{
				// Each pass of this outer loop waits up to timeOut for the next message, so the
				// total wait has no bound while the server keeps sending keep-alives. Only a
				// status of 1, a status of -1, or a quiet period ends it.
				int time = 0;
				int sleepIncr = 200;

				// wait here.
				while (collConn.theInputStream.available() < numBytes)
				{
					time += sleepIncr;

					try
					{
						java.lang.Thread.sleep(sleepIncr);
					}
					catch (InterruptedException ie)
					{}

					if (time >= timeOut)
					{
						break;
					}
				}

				// end wait
				anws = collConn.theInputStream.available();

				// don't do anything else if no data was available.
				if (anws <= 0)
				{
					break;
				}

				// read in what is present, expected to be a KeepAliveMessage
				KeepAliveMessage kam = new KeepAliveMessage();

				try
				{
					Object objRead = collConn.ois.readObject();

					if (objRead instanceof KeepAliveMessage)
					{
						kam = (KeepAliveMessage)objRead;
					}
					else
					{
						debugOut("Expecting KeepAliveMessage found " + objRead.getClass() + ".");
					}
				}
				catch (Exception ex)
				{
					debugOut("Exception in waitWhileKeepAlive: " + ex);
				}

				// get out on the status of the message, either line of data or failure.
				if (kam.getStatus() == 1)
				{
					break;
				}
				else if (kam.getStatus() == -1)
				{
					// A status of -1 reports failure even though bytes were available, so callers
					// see 0 and skip reading a result.
					anws = 0;
					break;
				}
			}
		}
		catch (IOException ex)
		{}

		return anws;
	}

	/** Returns the count of collections that are currently opened for connections. */
	public int getCollectionCount()
	{
		// This counts the collections vector, not collectionConnections, and gives 0 while it is
		// unset.
		return collections != null ? collections.size() : 0;
	}

	/**
	 *  A vector which holds 0 or more collection IDs. Each of these represent the collections the
	 *  client currently has open.
	 */
	protected Vector collections;
}
