package com.talrabex.insight.server;

import com.talrabex.insight.server.hierarchy.HierarchyNodeData;
import com.talrabex.insight.server.inscribe.MedePrivileges;
import com.talrabex.insight.server.links.LinkFieldCriterion;
import com.talrabex.insight.server.mpd.MpdSearchResults;
import com.talrabex.insight.server.mpd.MultipageDocumentSeries;
import com.talrabex.insight.server.personalcollections.PersonalCollection;
import com.talrabex.insight.server.ucb.FuzzyDateFieldCriterion;
import com.talrabex.insight.server.ucb.FuzzyDateJulianRange;
import java.util.Hashtable;
import java.util.Vector;

/**
 * InsightSmartClient is used by Trinity to perform commands against one or more
 * collections on an Insight Server.
 *
 */
public class InsightSmartClient
	implements InsightServicerCommands
{
	// Constants ------------------------------------------------------------------

	/**
	 * Base time to wait for a server to answer a command that was sent to it.
	 */
	protected static long WAIT_LIMIT = 30000;

	// Members --------------------------------------------------------------------

	/**
	 * A list of all the collection connections that are active.  Each connection
	 * is represented by an instance of CollectionConnection.
	 */
	protected Vector collectionConnections = new Vector(1);

	// Public methods -------------------------------------------------------------

	/**
	 * Asks the server for the URLs of a media file via the established
	 * connection and waits for the answer.
	 *
	 * @param mediaId    Media ID used to identify the file.
	 * @param collectionKey  The collection information that is associated with
	 *	the media file. With it the correct connection to the server can be
	 *	determined.
	 *
	 * @return The objects sent back by the server; empty if nothing was received.
	 */
	public Object[] getURLs (long mediaId, CollectionKey collectionKey)
	{
		// Empty, never null, when there is no answer or the request fails.
		Object retArr[] = new Object[0];
		CollectionConnection cc = null;

		debugOut("in getURLS");
		try
		{
			cc = getCollectionConnection(collectionKey);
			debugOut ("Getting URLs for " + mediaId + " with profile " + cc.tci.getProfileID() + ".");

			InsightRequest rq = InsightRequest.newRequest(17, cc.tci, getLocalAddress());

			rq.addIntegerParam("PROFILE_ID", cc.tci.getProfileID());
			rq.addIntegerParam("USER_COLLECTION", cc.tci.getUserCollection());
			rq.addBooleanParam("EXCLUDE_SPS", false);
			rq.addLongParam("MEDIA_ID", mediaId);

			rq.addStringParam("INSTITUTION_ID", cc.tci.getInstitutionID());
			rq.addStringParam("VCID", cc.tci.getVCID());

			// Flushing sends the buffered request at once. Without it the server may never see the
			// command and the wait would run out.
			cc.oos.writeObject (rq);
			cc.oos.flush();
			debugOut ("Waiting for data.");

			if (waitForInput(cc) > 0)
			{
				debugOut ("Receiving data.");

				int responseSize = cc.ois.readInt ();
				// The array is replaced before reading. If a read fails partway, the caller gets
				// the full-length array with the unread slots null, not the empty default. A
				// negative size throws before the replacement and the empty array is returned.
				retArr = new Object[responseSize];
				for (int i = 0; i < retArr.length; i++)
				{
					retArr[i] = cc.ois.readObject ();
					debugOut ("Received: " + retArr[i]);
				}
			}
			else debugOut ("waitForInput in getURLs aborted.");
		}
		catch (Exception e)
		{
			// just quietly fail
			debugOut ("Exception in getURLs().", 2);
		}

		return retArr;
	}

	/**
	 * Asks the server for the source URL of a media file via the established
	 * connection and waits for the answer. Once received, the URL, the filename
	 * and the resolution are sent back as a three-element array.
	 *
	 * @param mediaId		the id of the media item in the collection
	 * @param collectionKey				the collection information
	 * @param resolution				the resolution at which we want to get the url
	 *
	 * @return Object[] - 	[0] - url of the media item
	 * 						[1] - file name of the media item
	 * 						[2] - resolution of the media item
	 */
	public Object[] getMediaURL (long mediaId, CollectionKey collectionKey, int resolution)
	{
		// Always three slots. All of them stay null on a timeout or exception, and some may be
		// null if a read fails partway.
		Object retArr[] = new Object[3];
		CollectionConnection cc = null;

		debugOut("in getMediaURL");

		try
		{
			cc = getCollectionConnection(collectionKey);
			debugOut ("Getting Source URL for " + mediaId + " with profile " + cc.tci.getProfileID() + ".");

			InsightRequest rq = InsightRequest.newRequest(189, cc.tci, getLocalAddress());

			rq.addIntegerParam("PROFILE_ID", cc.tci.getProfileID());
			rq.addIntegerParam("USER_COLLECTION", cc.tci.getUserCollection());
			rq.addBooleanParam("EXCLUDE_SPS", false);
			rq.addLongParam("MEDIA_ID", mediaId);
			rq.addIntegerParam("RESOLUTION", resolution);

			rq.addStringParam("INSTITUTION_ID", cc.tci.getInstitutionID());
			rq.addStringParam("VCID", cc.tci.getVCID());

			cc.oos.writeObject (rq);
			cc.oos.flush();
			debugOut ("Waiting for data.");

			if (waitForInput(cc) > 0)
			{
				debugOut ("Receiving data.");

				retArr[0] = cc.ois.readObject ();
				retArr[1] = cc.ois.readObject ();
				retArr[2] = cc.ois.readObject ();

				debugOut ("getMediaURL: Source URL: " + retArr[0]);
				debugOut ("getMediaURL: Source File Name: " + retArr[1]);
				debugOut ("getMediaURL: Resolution: " + retArr[2]);
			}
			else
			{
				debugOut ("waitForInput in getURLs aborted.");
			}
		}
		catch (Exception e)
		{
			// just quietly fail
			debugOut ("Exception in getURLs().", 2);
		}

		return retArr;
	}

	/*
	 * Not supported here; always returns null.
	 */
	public com.talrabex.insight.server.VirtualCollectionInfo getVirtualCollectionInfo(com.talrabex.insight.server.VirtualCollectionInfo vci, CollectionKey cKey)
	{
		return null;
	}

	/**
	 * This gets the collection description info for the given trinity collection info.
	 */
	public Vector getDescriptionData(TrinityCollectionInfo tci)
	{
		Vector retVec = null;
		CollectionConnection cc = null;
		InsightRequest rq = null;

		try
		{
			debugOut("Getting collection description data for " +
					"[InstID: " + tci.getInstitutionID() + ", CollID: " +
					tci.getCollectionID() + ", VCID: " + tci.getVCID() + "].");
			cc = getCollectionConnection(tci);

			rq = InsightRequest.newRequest(41, cc.tci, getLocalAddress());

			rq.addCollectionKeyParam(tci);

			cc.oos.writeObject(rq);
			cc.oos.flush();

			debugOut("Waiting for data.");
			if (waitForInput(cc) > 0)
			{
				debugOut("Receiving data.");
				// the servicer sends false if it's unable to get the description data
				if (cc.ois.readBoolean())
				{
					retVec = (Vector) cc.ois.readObject();
				}
				else
				{
					debugOut("Description data not found for collection " + tci.getCollectionID(), 2);
				}
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in getDescriptionData().", 2);
		}

		return retVec;
	}

	/**
	 * Returns a filled out TrinityCollectionInfo instance that is the result of
	 * a getConfigurationInfo command sent to the server.
	 */
	public TrinityCollectionInfo getConfigurationInfo (TrinityCollectionInfo tci, String cmStandardName)
	{
		CollectionConnection cc = null;
		InsightRequest request = null;
		TrinityCollectionInfo retVal = tci;
		VirtualCollectionInfo holdVCI = tci.getVCIReference();

		try
		{
			debugOut("Getting configuration info for " + tci.getCollectionName() + ".");
			cc = getCollectionConnection(tci);

			// remember the virtual collection before sending the tci off to the
			// servicer, and put it back in afterwards

			tci.clearVCIReference();

			request = InsightRequest.newRequest(36, cc.tci, getLocalAddress());

			request.addObjectParam("COLLECTION_INFO", tci);
			request.addStringParam("STANDARD_NAME", cmStandardName);

			cc.oos.writeObject(request);
			cc.oos.flush();

			tci.setVirtualCollection(holdVCI);

			debugOut("Waiting for data.");
			if (waitForInput(cc) > 0)
			{
				debugOut("Receiving data.");

				// merge the old and new context hashes and put them into the
				// new tci.
				TrinityCollectionInfo.ContextMap contextHash = retVal.getContextMap();
				retVal = (TrinityCollectionInfo) cc.ois.readObject();
				// putAll keeps every old context entry and lets the server's value win on a
				// duplicate key. The merged map then replaces the one in the new object.
				contextHash.putAll(retVal.getContextMap());
				retVal.setContextMap(contextHash);

				// store the information in the connection
				cc.tci = retVal;

				if (!retVal.isInfoComplete())
				{
					debugOut("Configuration information not retreived properly.");
				}
			}

			/*
			  getUserPrivs
			 */

			// get user privileges for the client apps
			debugOut("Getting user privs for profile " + retVal.getProfileID() +
					", user collection " + retVal.getUserCollection());

			// Defaults to twenty zeros, so when no answer arrives every length check below passes
			// and all privileges end up 0 or false, presentationExportMaxResolution included. The
			// default resolution is only used when the server sends null or fewer than 13 entries.
			int[] privResul = new int[20];
			for (int counter = 0; counter < privResul.length; counter++)
			{
				privResul[counter] = 0;
			}

			request = InsightRequest.newRequest(18, cc.tci, getLocalAddress());

			request.addIntegerParam("PROFILE_ID", retVal.getProfileID());
			request.addIntegerParam("USER_COLLECTION", retVal.getUserCollection());
			request.addBooleanParam("EXCLUDE_SPS", false);

			cc.oos.writeObject(request);
			cc.oos.flush();

			debugOut("Waiting for data.");

			boolean privsReceived = false;
			// Privileges get five times the base wait, 150000 with WAIT_LIMIT at 30000.
			if (waitForInput(1, (WAIT_LIMIT * 5), cc) > 0)
			{
				debugOut("Receiving data.");
				privResul = (int[]) cc.ois.readObject();
				privsReceived = true;
			}
			else
			{
				debugOut("Did not receive privs from server.", 2);
			}

			// set the user priv on the tci based on the value that is returned.
			if ((null != privResul) && privResul.length >= 4)
			{
				retVal.exportMaxResolution = privResul[0];

				// print limit for this user
				retVal.printResolution = privResul[1];

				retVal.objectEditorPriv = (privResul[2] == 1);

				retVal.vocabEditorPriv = (privResul[3] == 1);
			}

			if ((null != privResul) && (privResul.length >= 8))
			{
				retVal.maxViewableSize = privResul[4];

				retVal.htmlExportPriv = (privResul[5] == 1);

				retVal.saveDBGroupsPriv = (privResul[6] == 1);

				retVal.deleteDBGroupsPriv = (privResul[7] == 1);
			}

			if ((null != privResul) && (privResul.length >= 9))
			{
				retVal.mviPriv = (privResul[8] == 1);
			}

			if ((null != privResul) && (privResul.length >= 10))
			{
				retVal.linkPriv = (privResul[9] == 1);
			}

			if ((null != privResul) && (privResul.length >= 11))
			{
				retVal.editMpdPriv = (privResul[10] == 1);
			}

			if ((null != privResul) && (privResul.length >= 12))
			{
			    retVal.editPersonalCollections = (privResul[11] == 1);
			}

			if ((null != privResul) && (privResul.length >= 13))
			{
			    retVal.presentationExportMaxResolution = privResul[12];
			}
			else
			{
			    retVal.presentationExportMaxResolution = retVal.getDefaultPresentationExportMaxResolution();
			}

			// override specific privileges based on Personal Collection properties
			// (if we're using a Personal Collection)
			if (retVal.isPersonalCollection())
			{
				// These values are handed to PersonalCollection.hasPermissionSetting as they
				// stand.
				int pRetrievePermission = 3;
				int pModifyPermission = 5;
				int permissions = retVal.getPcPermissions();

				// now, override the permissions
				boolean pHasRetrievePermission =
				    PersonalCollection.hasPermissionSetting(permissions, pRetrievePermission);

				boolean pHasModifyPermission =
				    PersonalCollection.hasPermissionSetting(permissions, pModifyPermission);

				// enable the editor privileges if the pc credentials have Retrieve *and* Modify rights
				retVal.objectEditorPriv = pHasRetrievePermission && pHasModifyPermission;
				retVal.vocabEditorPriv = pHasRetrievePermission && pHasModifyPermission;

				// enable the export privileges if the pc credentials have Retrieve rights
				retVal.htmlExportPriv = pHasRetrievePermission;
				retVal.saveDBGroupsPriv = pHasRetrievePermission;

				// the 'delete' groups privilege requires Modify rights
				retVal.deleteDBGroupsPriv = pHasModifyPermission;

				// MVI and Links require Retrieve rights
				retVal.mviPriv = pHasRetrievePermission;
				retVal.linkPriv = pHasRetrievePermission;

				// MPD editing requires Retrieve and Modify rights, like OD editing
				retVal.editMpdPriv = pHasRetrievePermission && pHasModifyPermission;
			}

			Hashtable vhostPrivilegeData = new Hashtable();

			// placeholder values
			vhostPrivilegeData.put("approval-level", new Integer(0));

			vhostPrivilegeData.put("mede-user-ID", new Integer(0));

			// only servers from 5.50 on send the mede privileges
			if (privsReceived && InsightVersion.compareVersions(retVal.serverVersion, new InsightVersion(5, 50, 0), 7))
			{
				// The permissions int follows the privilege array on the stream, so it may only be
				// read after that array was received. Reading it on a timeout or from an older
				// server would take bytes meant for some other answer.
				vhostPrivilegeData.put("permissions", new Integer(cc.ois.readInt()));
			}
			else
			{
				vhostPrivilegeData.put("permissions", new Integer(0));
			}

			// store the privileges in the TrinityCollectionInfo
			retVal.setMedePrivileges(new MedePrivileges(vhostPrivilegeData));
		}
		catch (Exception e)
		{
			debugOut("Exception in getConfigurationInfo():\n" + InsightUtilities.getStackTrace(e), 2);
		}

		// Restored on every path, after the normal one and after a caught exception.
		retVal.setVirtualCollection(holdVCI);

		return retVal;
	}

	/**
	 * Reloads the data, sort and search field mappings of the given collection
	 * info from the server.
	 */
	public void updateConfigurationInfo (TrinityCollectionInfo tci, String cmStandardName)
	{
		try
		{
			debugOut("Updating configuration info for " + tci.getCollectionName() + ".");
			CollectionConnection cc = getCollectionConnection(tci);

			InsightRequest request = InsightRequest.newRequest(75, cc.tci, getLocalAddress());

			request.addCollectionKeyParam(tci);
			request.addStringParam("STANDARD_NAME", cmStandardName);

			cc.oos.writeObject(request);
			cc.oos.flush();

			debugOut("Waiting for data.");
			if (waitForInput(cc) > 0)
			{
				debugOut ("Receiving data.");
				Vector dataFieldMappings = (Vector) cc.ois.readObject();
				Vector sortFieldMappings = (Vector) cc.ois.readObject();
				Vector searchFieldMappings = (Vector) cc.ois.readObject();

				tci.dataFieldMappings = dataFieldMappings;
				tci.sortFieldMappings = sortFieldMappings;
				tci.setSearchCriteria(searchFieldMappings);
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in updateConfigurationInfo()" + e + ".");
		}
	}

	/**
	 * Tells the server to rebuild its FSM and thumbnail cache.
	 * @param skipStatProduction sent as WAIT_FOR_SERVER; if true, waits for the
	 *  server while it sends keep-alives.
	 * @param clearThumbCache  if not null, receives the second value sent back
	 *  by the server.
	 * @return the first value sent back by the server.
	 *
	 */
	public boolean rebuildFsmAndThumbCache (boolean skipStatProduction, MutableBoolean clearThumbCache)
	{
		debugOut("in rebuildFsmAndThumbCache().");
		boolean webClientRebuildResults = false;
		boolean cache = false;

		try
		{
			// Uses the first connection only. With no connections, get(0) throws, the exception is
			// caught, and false is returned.
			CollectionConnection cc = (CollectionConnection) collectionConnections.get(0);
			InsightRequest rq = InsightRequest.newRequest(126, cc.tci, getLocalAddress());
			rq.addBooleanParam("WAIT_FOR_SERVER", skipStatProduction);

			cc.oos.writeObject(rq);
			cc.oos.flush();

			debugOut("Waiting for data.");
			if (skipStatProduction)
			{
				// When WAIT_FOR_SERVER is set, the wait runs while the server keeps the connection
				// alive instead of using the fixed limit.
				if (waitWhileKeepAlive(1, cc) > 0)
				{
					debugOut("Receiving data.");
					webClientRebuildResults = cc.ois.readBoolean();
					cache = cc.ois.readBoolean();
				}
			}
			else
			{
				if (waitForInput(cc) > 0)
				{
					debugOut("Receiving data.");
					webClientRebuildResults = cc.ois.readBoolean();
					cache = cc.ois.readBoolean();
				}
			}

			// This is set even when no answer arrived, in which case it receives false.
			if (clearThumbCache != null)
			{
				clearThumbCache.setValue(cache);
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in rebuildFsmAndThumbCache():\n" + InsightUtilities.getStackTrace(e));
		}

		return webClientRebuildResults;
	}

	/**
	 * Deprecated; only logs the call.
	 */
	public void setServerFSMAndThumbCache (InsightTransientPackager newCache, InsightTransientPackager oldCache, boolean clearImageCache)
	{
		// this is deprecated and doesn't do anything now
		debugOut("in setServerFSMAndThumbCache(). DEPRECATED");
	}

	/**
	 * Return the specified Multipage Document object.
	 */
	public MultipageDocumentSeries getMultipageDocument (ObjectKey objKey)
	{
		debugOut("Getting MPD " + objKey.toKeyString() + ".");

		CollectionConnection cc = null;
		MultipageDocumentSeries retVal = null;

		try
		{
			cc = getCollectionConnection(objKey);

			InsightRequest rq = InsightRequest.newRequest(85, cc.tci, getLocalAddress());

			rq.addLongParam("OBJECT_ID", objKey.getObjectID());
			rq.addLongParam("MEDIA_ID", objKey.getImageID());
			rq.addCollectionKeyParam(objKey);

			cc.oos.writeObject(rq);
			cc.oos.flush();

			debugOut("Waiting for data.");
			if (waitForInput(cc) > 0)
			{
				retVal = (MultipageDocumentSeries) cc.ois.readObject();
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in getMultipageDocument(): " + e, 2);
		}

		return retVal;
	}

	/**
	 * Tells the servicer that the client has updated or created a new Multipage Document,
	 * and that the server should save it in it's datastore.
	 */
	public boolean saveMultipageDocuments (MultipageDocumentSeries docSeries)
	{
		boolean retVal = false;

		try
		{
			CollectionConnection cc = getCollectionConnection(docSeries);

			InsightRequest rq = InsightRequest.newRequest(91, cc.tci, getLocalAddress());

			rq.addObjectParam("MPD_SERIES", docSeries);

			cc.oos.writeObject(rq);
			cc.oos.flush();

			debugOut("Waiting for data.");
			if (waitForInput(cc) > 0)
			{
				// False is returned on timeout or failure as well, so it cannot be told apart from
				// the server refusing to save.
				retVal = cc.ois.readBoolean();
				debugOut("saved is " + retVal);
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in saveMultipageDocument().", 2);
		}

		return retVal;
	}

	/**
	 *  Searches the specified Multipage Document for the specified value.
	 *
	 * @param documentID
	 * @param infix
	 * @return the results of the search
	 * @see MpdSearchResults
	 */
	public MpdSearchResults searchMultipageDocument (String documentID, String infix)
	{
		debugOut("In searchMultipageDocument().");

		MpdSearchResults rs = null;

		// With a null document ID or search value no request is sent and null is returned.
		if (infix != null && documentID != null)
		{
			try
			{
				debugOut("Transmitting document ID: " + documentID +
						" and search value: '" + infix + "'");
				CollectionConnection cc =
					(CollectionConnection) collectionConnections.get(0);

				InsightRequest rq =
					InsightRequest.newRequest(92, cc.tci, getLocalAddress());

				rq.addStringParam("MPD_DOCUMENT_ID", documentID);
				rq.addStringParam("MPD_DOCUMENT_SEARCH", infix);

				cc.oos.writeObject(rq);
				cc.oos.flush();

				debugOut("Waiting for data.");
				if (waitForInput(cc) > 0)
				{
					debugOut("Receiving data.");
					rs = (MpdSearchResults) cc.ois.readObject();

					if (rs == null) debugOut ("Unable to search the multipage document.");
				}
			}
			catch (Exception e)
			{
				debugOut("Exception in searchMultipageDocument():\n" + InsightUtilities.getStackTrace(e));
			}
		}
		return rs;
	}

	/**
	 * Requests a new media ticket from the server and stores it in the
	 * connection's collection info.
	 * @return the ticket to use for file downloads
	 */
	public String getMediaTicket (CollectionKey cKey)
	{
		CollectionConnection cc = null;
		String retTicket = null;

		debugOut("in getMediaTicket().");

		try
		{
			cc = getCollectionConnection(cKey);
			InsightRequest rq = InsightRequest.newRequest(123, cc.tci, getLocalAddress());

			rq.addIntegerParam("PROFILE_ID", cc.tci.getProfileID());
			rq.addIntegerParam("USER_COLLECTION", cc.tci.getUserCollection());
			rq.addBooleanParam("EXCLUDE_SPS", false);

			cc.oos.writeObject(rq);
			cc.oos.flush();

			debugOut("Waiting for data.");
			if (waitForInput(cc) > 0)
			{
				retTicket = (String) cc.ois.readObject();
			}
			// Stored even when no answer came, so a timeout replaces any earlier ticket with null.
			cc.tci.setMediaTicket(retTicket);
		}
		catch (Exception e)
		{
			debugOut("Exception in getMediaTicket():\n" + InsightUtilities.getStackTrace(e), 2);
		}

		return retTicket;
	}

	/**
	 * Has the server convert the fuzzy date string into a julian date range
	 * and returns a criterion holding that range.
	 */
	public FieldCriterion getFuzzyDateConversion (FieldCriterion crit, String fuzzyDate)
	{
		CollectionConnection cc = null;
		FieldCriterion retVal = null;

		try
		{
			debugOut("Converting fuzzy date: " + fuzzyDate + ".");
			// Always uses the first connection, whatever collection the criterion belongs to.
			cc = (CollectionConnection) collectionConnections.get (0);
			InsightRequest rq = InsightRequest.newRequest(42, cc.tci, getLocalAddress());
			rq.addStringParam("FUZZY_DATE", fuzzyDate);

			cc.oos.writeObject(rq);
			cc.oos.flush();

			debugOut("Waiting for data.");
			if (waitForInput(cc) > 0)
			{
				debugOut("Receiving data.");
				FuzzyDateJulianRange fdir = ((FuzzyDateJulianRange) cc.ois.readObject());

				if (fdir != null)
				{
					// a LinkFieldCriterion keeps its instance and gets the range set
					if (crit instanceof LinkFieldCriterion)
					{
						retVal = crit;
						((LinkFieldCriterion) retVal).setFuzzyDateJulianRange(fdir);
					}
					else
					{
						// The new criterion carries over the field mapping of the one passed in.
						retVal = new FuzzyDateFieldCriterion(crit.booleanOperator, fdir);
						retVal.fieldMapping = crit.fieldMapping;
					}
				}
				else
				{
					debugOut("Unable to convert '" + fuzzyDate + "'.");
				}
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in getFuzzyDateConversion():\n" + InsightUtilities.getStackTrace(e));
		}

		return retVal;
	}

	/**
	 * Pulls the highlevel nodes of a hierarchy.  Good for when the user "opens"
	 * a tree.
	 */
	public Vector getTopLevelNodes (String hierarchyName)
	{
		Vector retVal = null;
		CollectionConnection cc = null;

		try
		{
			debugOut("Getting top level nodes.");
			cc = (CollectionConnection) collectionConnections.get (0);

			InsightRequest rq = InsightRequest.newRequest(44, cc.tci, getLocalAddress());


			rq.addStringParam("HIERARCHY_NAME" , hierarchyName);

			cc.oos.writeObject(rq);
			cc.oos.flush();

			debugOut("Waiting for data.");
			if (waitForInput(cc) > 0)
			{
				debugOut("Receiving data.");
				retVal = (Vector) cc.ois.readObject();
				// An empty vector is turned into null, so callers only need a null check for "no
				// nodes".
				if (retVal != null && retVal.size() == 0) retVal = null;
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in getTopLevelNodes(): " + e + ".", 2);
		}

		return retVal;
	}

	/**
	 * @param nodeData  the tree node that we want to get the children of.
	 */
	public Vector doTreeChildSearch (HierarchyNodeData nodeData)
	{
		Vector retVal = null;
		CollectionConnection cc = null;

		try
		{
			debugOut("Getting child nodes for node '" + nodeData.getNodeName() + "'.");
			cc = (CollectionConnection) collectionConnections.get (0);

			InsightRequest rq = InsightRequest.newRequest(47, cc.tci, getLocalAddress());
			rq.addObjectParam("NODE_DATA" , nodeData);

			cc.oos.writeObject(rq);
			cc.oos.flush();

			debugOut("Waiting for data.");
			if (waitForInput(cc) > 0)
			{
				debugOut("Receiving data.");
				retVal = (Vector) cc.ois.readObject();
				// An empty vector is turned into null, the same as in getTopLevelNodes.
				if ((retVal != null) && (retVal.size() == 0)) retVal = null;
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in doTreeChildSearch(): " + e + ".");
		}

		return retVal;
	}
	// Thesaurus --------------------------------------------------------------------

	/**
	 * Grabs the thesaurus names.
	 * @return array of Strings containing the thesaurus names, or null if none.
	 */
	public String[] getThesaurusList ()
	{
		String[] thesList = null;

		try
		{
			debugOut("Getting thesaurus list.");
			// Only asked when exactly one connection exists. Otherwise null is returned without
			// contacting the server.
			if (collectionConnections.size() == 1)
			{
				CollectionConnection cc = (CollectionConnection) collectionConnections.get(0);
				InsightRequest rq = InsightRequest.newRequest(43, cc.tci, getLocalAddress());

				cc.oos.writeObject(rq);
				cc.oos.flush();

				debugOut("Waiting for data.");
				if (waitForInput(cc) > 0)
				{
					// build up the array using strings from the Trinity servicer
					debugOut("Receiving data.");
					int thesListSize = cc.ois.readInt();
					// A count of zero or less leaves the result null, not an empty array.
					if (thesListSize > 0)
					{
						thesList = new String[thesListSize];
						for (int i = 0; i < thesList.length; i++) thesList[i] = (String) cc.ois.readObject();
					}
				}
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in getThesaurusList(): " + e + ".");
		}
		return thesList;
	}

	/**
	 * Gets a term list based on the passed parameters.
	 * @param thesaurus The thesaurus name to look in.
	 * @param term The string to see what is like it.
	 * @return The term list.
	 */
	public Vector doTermSearch (String thesaurus, String term, int startRecordNum, int numOfRecords)
	{
		Vector retVal = null;

		try
		{
			debugOut("Searching for term '" + term + "' in " + thesaurus + ".");
			CollectionConnection cc =
				(CollectionConnection) collectionConnections.get(0);

			InsightRequest rq = InsightRequest.newRequest(45, cc.tci, getLocalAddress());

			rq.addStringParam("THESAURUS_NAME", thesaurus);
			rq.addStringParam("TERM", term);

			rq.addIntegerParam("START", startRecordNum);
			rq.addIntegerParam("LENGTH", numOfRecords);

			cc.oos.writeObject(rq);
			cc.oos.flush();

			debugOut("Waiting for data.");
			if (waitForInput(cc) > 0)
			{
				debugOut("Receiving data.");

				// Newer servers send the total record count before the vector, so it must be read
				// first to keep the stream in step. For older servers the total falls back to the
				// size of the returned page.
				if (InsightVersion.compareVersions(cc.tci.getServerVersion(), new InsightVersion(3, 50, 0), 7))
				{
					cc.totalRecords = cc.ois.readInt();
				}

				retVal = (Vector) cc.ois.readObject();
				// A null vector from the server is returned as empty, so callers can tell "no
				// matches" (empty) from "no answer or failure" (null).
				if (retVal == null) retVal = new Vector (0);

				// for compatibility with pre 3.50 systems
				if (!InsightVersion.compareVersions(cc.tci.getServerVersion(), new InsightVersion(3, 50, 0), 7))
				{
					cc.totalRecords = retVal.size();
				}
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in doTermSearch():\n" + InsightUtilities.getStackTrace(e));
		}
		return retVal;
	}

	// Jtip Support -----------------------------------------------------------------

	/**
	 * Returns the total number of Jtip levels for the given media id.
	 */
	public int getJtipLevelCount (String mediaID)
	{
		int retVal = 0;

		debugOut("in getJtipLevelCount().");

		try
		{
			// Only asked when exactly one connection exists. Otherwise 0 is returned without
			// contacting the server.
			if (collectionConnections.size() == 1)
			{
				CollectionConnection cc = (CollectionConnection) collectionConnections.get(0);
				InsightRequest rq = InsightRequest.newRequest(51, cc.tci, getLocalAddress());

				rq.addStringParam("MEDIA_ID", mediaID);

				cc.oos.writeObject(rq);
				cc.oos.flush();

				debugOut("Waiting for data.");
				if (waitForInput(cc) > 0)
				{
					debugOut("Receiving data.");
					retVal = cc.ois.readInt();
				}
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in getJtipLevelCount(): " + e + ".");
		}
		return retVal;
	}

	/**
	 * Gets the Jtip image of the given media id at the given zoom level.
	 */
	public InsightJtipImage getJtipImage (long mediaID, CollectionKey cKey, int zoomLevel)
	{
		debugOut("in getJtipImage().");
		InsightJtipImage jtipImage = null;
		CollectionConnection cc = null;

		try
		{
			cc = getCollectionConnection(cKey);
			InsightRequest rq = InsightRequest.newRequest(49, cc.tci, getLocalAddress());

			rq.addLongParam("MEDIA_ID", mediaID);
			// The zoom level goes to the server in the RESOLUTION parameter.
			rq.addIntegerParam("RESOLUTION", zoomLevel);

			cc.oos.writeObject(rq);
			cc.oos.flush();

			debugOut("Waiting for data.");
			if (waitForInput(cc) > 0)
			{
				debugOut("Receiving data.");

				jtipImage = (InsightJtipImage) cc.ois.readObject();
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in getJtipImage(): " + e + ".");
		}
		return jtipImage;
	}
}
