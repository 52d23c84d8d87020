package com.talrabex.insight.server;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingObject;
import com.talrabex.insight.server.hierarchy.HierarchyAncillaryData;
import com.talrabex.insight.server.hierarchy.HierarchyNodeData;
import com.talrabex.insight.server.inscribe.Entity;
import com.talrabex.insight.server.mediacreation.ImportMediaResult;
import com.talrabex.insight.server.personalcollections.PersonalCollection;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Most methods send one numbered InsightRequest over cc.oos, flush it, wait for input and read the
 * reply from cc.ois in the exact order the server writes it. Exceptions are caught and logged, so
 * callers get a default value instead of an error.
 */
public class InsightSmartClient implements InsightServicerCommands
{
	/**
	 * Many methods only talk to the server when exactly one connection is held. With zero or
	 * several connections they return their default without sending anything.
	 */
	protected Vector collectionConnections = new Vector(1);

	/**
	* The limit imposed before automatically timing out when waiting for input.
	* This is set to 30 seconds.
	*/
	protected static long WAIT_LIMIT = 30 * 1000;

	/**
	* This method gets the jtip images for a particular media id.
	* @param mediaID long
	* @return Vector - the jtip images, or null.
	*/
	public Vector getJtipImages(long mediaID)
	{
		debugOut("in getJtipImages().");
		Vector jtips = null;

		try
		{
			if (collectionConnections.size() == 1)
			{
				CollectionConnection cc = (CollectionConnection)collectionConnections.get(0);
				InsightRequest ir = InsightRequest.newRequest(50, cc.tci, getLocalAddress());
				ir.addLongParam("MEDIA_ID", mediaID);
				cc.oos.writeObject(ir);
				cc.oos.flush();
				debugOut("Waiting for data.");
				if (waitForInput(cc) > 0)
				{
					debugOut("Receiving data.");
					// null is returned when there is no single connection, on a timeout or on an
					// exception.
					jtips = (Vector)(cc.ois.readObject());
				}
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in getJtipImages(): " + e + ".");
		}

		return jtips;
	}

	/**
	* This method gets the metadata and image data associated with some InsightJtipTile's.
	* @param tiles Vector - the tiles to get info and image data for.
	* @param listener - receives the progress of the download.  This param can be null.
	* @return Vector - Vector of InsightJtipTile objects.
	*/
	public Vector getJtipImageData(Vector tiles, InsightJtipListener listener)
	{
		debugOut("in getJtipImageData().");
		Vector jtips = new Vector();

		try
		{
			if (collectionConnections.size() == 1)
			{
				CollectionConnection cc = (CollectionConnection)collectionConnections.get(0);
				InsightRequest ir = InsightRequest.newRequest(52, cc.tci, getLocalAddress());
				ir.addObjectParam("TILES", tiles);
				cc.oos.writeObject(ir);
				cc.oos.flush();
				debugOut("Waiting for data.");
				if (waitForInput(cc) > 0)
				{
					debugOut("Receiving data.");
					// The reply starts with the tile count and the total byte count. After that,
					// each tile is a serialized InsightJtipTile, an int length and that many raw
					// bytes. totalBytes only drives progress reporting and is never checked
					// against what arrives.
					int numTiles = cc.ois.readInt();
					int totalBytes = cc.ois.readInt();
					debugOut("Attempting to recieve " + totalBytes + " for " + numTiles + " tiles.");
					InsightJtipTile jtip = null;
					byte[] data = null;
					ByteArrayOutputStream baos = null;
					int amountRead = 0;
					int tileBytesRead = 0;
					int bytesToRead = 0;
					int tilesRead = 0;
					int bytesRead = 0;

					int totalAmountRead = 0;
					if (listener != null)
					{
						listener.setJtipByteCount(totalBytes);
						listener.setJtipTileCount(numTiles);
						listener.setJtipProgress(totalAmountRead);
					}
					final int CHUNK_LENGTH = 4096;

					for (tilesRead = 0; tilesRead < numTiles; tilesRead++)
					{
						debugOut("Reading InsightJtipTile " + tilesRead);
						jtip = (InsightJtipTile)cc.ois.readObject();
						tileBytesRead = cc.ois.readInt();
						bytesRead = 0;
						data = new byte[CHUNK_LENGTH];	// reset the byte array.
						// The initial capacity is the tile length the server announced. A negative
						// length throws, and the catch below handles it.
						baos = new ByteArrayOutputStream(tileBytesRead);
						debugOut("Expecting to receive " + tileBytesRead + " bytes.");

						while (bytesRead < tileBytesRead)
						{
							if (waitForInput(cc) > 0)
							{
								// Each pass reads at most CHUNK_LENGTH bytes, and the last pass
								// reads only the remainder. For example, a 10000-byte tile is read
								// as 4096, 4096 and then 1808 bytes.
								if ((bytesToRead = CHUNK_LENGTH) > tileBytesRead - bytesRead)
								{
									bytesToRead = tileBytesRead - bytesRead;
								}
								amountRead = 0;
								// A single read may return fewer bytes than asked for, so this
								// loops until the chunk is full. The tile bytes come straight from
								// cc.theInputStream, not through ois.
								while (amountRead < bytesToRead)
								{
									int read = cc.theInputStream.read(data, amountRead, bytesToRead
																				- amountRead);
									// A negative read means the stream ended. This is reported as
									// an EOFException instead of looping forever.
									if (read < 0)
									{
										throw new EOFException("Stream ended before tile data was complete.");
									}
									debugOut("Read " + read + " bytes.");
									amountRead += read;
									bytesRead += read;
									// Progress adds up across all tiles, so the listener sees a
									// running total out of totalBytes, not a per-tile count.
									totalAmountRead += read;
									if (listener != null)
									{
										listener.setJtipProgress(totalAmountRead);
									}
								}
								baos.write(data, 0, bytesToRead);
								debugOut("baos.size(): " + baos.size());
							}
							else
							{
								// If the wait times out in the middle of a tile, the method gives
								// up. The catch below then returns only the tiles completed so
								// far, and jtipDownloadComplete is never called.
								throw new IOException("Timed out waiting for tile data.");
							}
						}
						data = baos.toByteArray();
						jtip.jpegData = data;
						debugOut("tile.jpegData.length: " + jtip.jpegData.length);
						jtips.add(jtip);
					}	// end for loop.
					if (listener != null)
					{
						listener.jtipDownloadComplete();
					}
				}	// end if wait for input > 0.
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in getJtipImageData(): " + e + ".");
		}

		return jtips;
	}

	/**
	* This gets a subset of thumbnails from the server.  If no records exist in range,
	* an empty array is returned.
	* @param startRecord int - the begining of the range of records to retrieve.
	* @param numRecords int - the number of records to retrieve.
	* @param caption FieldMapping[] - FieldMapping objects to use for the caption line.
	* @param sortFields FieldMapping[] - FieldMapping objects to sort the results by.
	* @param searchCriteria List - the search criteria.
	* @param keywordSearch boolean - sent negated as the keyword search flag.
	* @param listeners Vector - the ResultsProgressListener at index 0 receives the progress.
	* @return InsightSmartClientResults[] - the results in the range.
	*/
	public InsightSmartClientResults[] getUcbThumbnails(int startRecord, int numRecords,
												FieldMapping caption[], FieldMapping[] sortFields, List searchCriteria,
												boolean keywordSearch, int actualStart, Vector listeners)
	{
		InsightSmartClientResults[] response = new InsightSmartClientResults[0];

		try
		{
			debugOut("Getting Ucb thumbnails.");
			if (collectionConnections.size() == 1)
			{
				// listeners must hold a ResultsProgressListener at index 0. If it is missing, the
				// lookup throws and the caught exception leaves the empty array as the result.
				ResultsProgressListener rpl = (ResultsProgressListener)listeners.get(0);
				rpl.serverContacted(true);
				CollectionConnection cc = (CollectionConnection)collectionConnections.get(0);

				InsightRequest ir = InsightRequest.newRequest(53, cc.tci, getLocalAddress());
				ir.addIntegerParam("GROUP_ID", rpl.getGroupInfo().getGroupID());
				ir.addIntegerParam("START", startRecord);
				ir.addIntegerParam("LENGTH", numRecords);
				ir.addObjectParam("CAPTION_FIELDS", InsightUtilities.toVector(caption));
				ir.addObjectParam("SORT_FIELDS", InsightUtilities.toVector(sortFields));
				// The server receives the inverse of keywordSearch.
				ir.addBooleanParam("IS_KEYWORD_SEARCH", !keywordSearch);
				ir.addObjectParam("SEARCH_CRITERIA", searchCriteria);
				cc.oos.writeObject(ir);
				cc.oos.flush();
				debugOut("Waiting for data.");
				// This search waits five times WAIT_LIMIT, which is 150 seconds with the 30-second
				// limit.
				if (waitForInput(1, WAIT_LIMIT * 5, cc) > 0)
				{
					debugOut("Receiving data.");
					// The total hit count is also stored on the connection. numResults is how many
					// items follow in this reply.
					int totalHits = cc.totalRecords = cc.ois.readInt();
					int numResults  = cc.ois.readInt();
					rpl.setResultCounts(totalHits, numResults);
					// If reading fails partway through the loop, this array is still returned with
					// null entries after the last item read.
					response = new InsightSmartClientResults[numResults];

					for (int i = 0; i < numResults; i++)
					{
						debugOut("Receiving item #" + i, 3);
						response[i] = (InsightSmartClientResults)cc.ois.readObject();
						// Each result is stamped with the IDs of the connection it came from,
						// replacing whatever the server sent.
						response[i].institutionID = cc.tci.getInstitutionID();
						response[i].collectionID = cc.tci.getCollectionID();
						response[i].vcID = cc.tci.getVCID();
					}
				}
               // Completion is reported even when the wait timed out, but not when an exception is
               // thrown.
               rpl.resultLoadComplete();
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in getUcbThumbnails().", 2);
		}

		return response;
	}

	/**
	* This function does an ancillary search on a hierarchy node.
	* @param nodeData HierarchyNodeData - the node to search with.
	* @return HierarchyAncillaryData - the results, or null if there are none
	*  or the server is older than 3.50.0.
	*/
	public HierarchyAncillaryData doAncillarySearch(HierarchyNodeData nodeData)
	{
		HierarchyAncillaryData response = null;

		try
		{
			// A null nodeData throws here; the exception is caught and null is returned.
			debugOut("Performing ancillary search with node: '" + nodeData.getNodeName() + "'.");
			if (collectionConnections.size() == 1)
			{
				CollectionConnection cc = (CollectionConnection)collectionConnections.get(0);

				// Only servers that pass this compareVersions check against 3.50.0 are asked.
				// Other servers get no request, and null is returned.
				if (InsightVersion.compareVersions(cc.tci.getServerVersion(),
										new InsightVersion(3, 50, 0),
										 7))
				{
					InsightRequest ir = InsightRequest.newRequest(48, cc.tci, getLocalAddress());
					ir.addObjectParam("NODE_DATA", nodeData);
					cc.oos.writeObject(ir);
					cc.oos.flush();
					debugOut("Waiting for data.");
					if (waitForInput(cc) > 0)
					{
						debugOut("Receiving data.");
						response = (HierarchyAncillaryData)cc.ois.readObject();

						// make sure we have some results coming back before passing
						// them along.
						if ((response != null) && (response.getListCount() == 0))
						{
							response = null;
						}
					}	// end if wait for input > 0.
				}	// end if server version check.
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in doAncillarySearch(): " + e + ".");
		}

		return response;
	}

	/**
	* Gets the results based on a particular tree path.
	* @param nodeData HierarchyNodeData - the node to search with.
	* @return Vector - the results, or null if there are none.
	*/
	public Vector doTreePathSearch(HierarchyNodeData nodeData)
	{
		Vector response = null;

		try
		{
			debugOut("Performing tree path search.");
			if (collectionConnections.size() == 1)
			{
				CollectionConnection cc = (CollectionConnection)collectionConnections.get(0);
				InsightRequest ir = InsightRequest.newRequest(46, cc.tci, getLocalAddress());
				ir.addObjectParam("NODE_DATA", nodeData);
				cc.oos.writeObject(ir);
				cc.oos.flush();

				debugOut("Waiting for data.");
				if (waitForInput(cc) > 0)
				{
					debugOut("Receiving data.");
					response = (Vector)cc.ois.readObject();

					// null out the response if we came up with no records.
					if ((response != null) && (response.size() == 0))
					{
						response = null;
					}
				}
			}	// end if collectionConnections.size() == 1
		}
		catch (Exception e)
		{
			debugOut("Exception in doTreePathSearch(): " + e + ".");
		}

		return response;
	}

	/**
	* Associate a local term with a node path in the named hierarchy.
	* @param hierarchyName - the name of the hierarchy in which to associate the term
	* @param vocabRootTerm - the name of the local vocabulary root
	* @param field - the field the term belongs to
	* @param nodeName - the term to associate
	* @return the server's answer, or false on failure.
	*/
	public boolean addLocalNodePath(String hierarchyName, String vocabRootTerm, Field field, String nodeName)
	{
		debugOut("in addLocalNodePath().");
		boolean response = false;
		try
		{
			if (collectionConnections.size() == 1)
			{
				CollectionConnection cc = (CollectionConnection)collectionConnections.get(0);
				InsightRequest ir = InsightRequest.newRequest(132, cc.tci, this.getLocalAddress());
				ir.addStringParam("HIERARCHY_NAME", hierarchyName);
				ir.addStringParam("LOCAL_VOCABULARY_ROOT_NAME", vocabRootTerm);
				ir.addObjectParam("FIELD", field);
				ir.addStringParam("TERM", nodeName);
				cc.oos.writeObject(ir);
				cc.oos.flush();

				debugOut("Waiting for data.");
				if (waitForInput(cc) > 0)
				{
					debugOut("Receiving data.");
					// false is also returned when there is no single connection, on a timeout or
					// on an exception.
					response = cc.ois.readBoolean();
				}
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in addLocalNodePath(): " + e + ".");
		}
		return response;
	}

	/**
	* This finds all the terms in that hierarchy
	*/
	public Vector getTermsInHierarchy(String hierarchyName)
	{
		debugOut("in getTermsInHierarchy().");
		Vector response = new Vector(0);
		try
		{
			if (collectionConnections.size() == 1)
			{
				CollectionConnection cc = (CollectionConnection)collectionConnections.get(0);
				InsightRequest ir = InsightRequest.newRequest(133, cc.tci, this.getLocalAddress());
				ir.addStringParam("HIERARCHY_NAME", hierarchyName);
				cc.oos.writeObject(ir);
				cc.oos.flush();

				debugOut("Waiting for data.");
				if (waitForInput(cc) > 0)
				{
					debugOut("Receiving data.");
					// The empty Vector from above survives a failure, but a null sent by the
					// server is returned as is.
					response = (Vector) cc.ois.readObject();
				}
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in getTermsInHierarchy(): " + e + ".");
		}
		return response;
	}

	/**
	* This will return a list of the names of hierarchies from the server.
	* The list is empty if none are returned.
	*/
	public List getHierarchyNames()
	{
		debugOut("in getHierarchyNames().");
		List response = null;
		try
		{
			if (collectionConnections.size() == 1)
			{
				CollectionConnection cc = (CollectionConnection)collectionConnections.get(0);
				InsightRequest ir = InsightRequest.newRequest(164, cc.tci, this.getLocalAddress());
				cc.oos.writeObject(ir);
				cc.oos.flush();

				debugOut("Waiting for data.");
				if (waitForInput(cc) > 0)
				{
					debugOut("Receiving data.");
					response = (List) cc.ois.readObject();
				}
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in getHierarchyNames(): " + e + ".");
		}
		// This method never returns null. A missing connection, a timeout, an exception or a null
		// reply all give an empty list.
		return (response == null) ? new ArrayList() : response;
	}

	/**
	* Determine whether the provided term is a term in the named hierarchy
	* @param hierarchyName - the name of the hierarchy to search
	* @param term - the term to find
	* @return true if the term exists in that hierarchy, false if not.
	*/
	public boolean isTermInHierarchy(String hierarchyName, String term)
	{
		debugOut("in isTermInHierarchy().");
		boolean response = false;
		try
		{
			if (collectionConnections.size() == 1)
			{
				CollectionConnection cc = (CollectionConnection)collectionConnections.get(0);
				InsightRequest ir = InsightRequest.newRequest(134, cc.tci, this.getLocalAddress());
				ir.addStringParam("HIERARCHY_NAME", hierarchyName);
				ir.addStringParam("TERM", term);
				cc.oos.writeObject(ir);
				cc.oos.flush();

				debugOut("Waiting for data.");
				if (waitForInput(cc) > 0)
				{
					debugOut("Receiving data.");
					response = cc.ois.readBoolean();
				}
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in isTermInHierarchy(): " + e + ".");
		}
		return response;
	}

	/**
	* Logs an XML export on the server.
	*/
	public void logXMLExport(long mediaId, String userName, int exportResolution, String exportImageURL)
	{
		try
		{
			debugOut("Logging XML Export.");
			if (collectionConnections.size() == 1)
			{
				CollectionConnection cc = (CollectionConnection)collectionConnections.get(0);
				InsightRequest ir = InsightRequest.newRequest(117, cc.tci, getLocalAddress());
				ir.addStringParam("COLLECTION_NAME", cc.tci.getCollectionName());
				ir.addStringParam("USER_NAME", userName);
				ir.addCollectionKeyParam(cc.tci);
				ir.addIntegerParam("PROFILE_ID", cc.tci.getProfileID());
				ir.addLongParam("EXPORT_MEDIA_ID", mediaId);
				ir.addIntegerParam("EXPORT_RESOLUTION", exportResolution);
				ir.addStringParam("EXPORT_IMAGE_URL", exportImageURL);
				// No reply is read for this request. Only the send is attempted.
				cc.oos.writeObject(ir);
				cc.oos.flush();
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in logXMLExport():\n" + InsightUtilities.getStackTrace(e));
		}
	}

	/**
	* Checks to see if the personal collection name is unique.
	* @param personalCollectionName - the name to check
	* @return boolean true if the name does not exist
	*/
	public boolean isPersonalCollectionNameUnique(String personalCollectionName)
	{
		boolean response = false;
		try
		{
			debugOut("in isPersonalCollectionNameUnique().");
			CollectionConnection cc = getFirstCollectionConnection();
			InsightRequest ir = InsightRequest.newRequest(145,
									cc.tci, this.getLocalAddress());
			ir.addStringParam("PC_NAME", personalCollectionName);
			cc.oos.writeObject(ir);
			cc.oos.flush();

			debugOut("Waiting for data.");
			if (waitForInput(cc) > 0)
			{
				debugOut("Receiving data.");
				// false here means either that the name is taken or that the check failed; the
				// caller cannot tell which.
				response = cc.ois.readBoolean();	// returns true if the name does not exist.
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in isPersonalCollectionNameUnique():\n" + InsightUtilities.getStackTrace(e));
		}
		return response;
	}

	/**
	* Saving a personal collection is not supported here; always returns false.
	*/
	public boolean savePersonalCollection(PersonalCollection collection, MutableObject object)
	{
		// No request is sent to the server.
		return false;
	}

	/**
	* Checks to see if this personal collection server is a licensed server
	*/
	public boolean isLicensedPersonalCollectionServer()
	{
		boolean response = false;
		try
		{
			debugOut("In isLicensedPersonalCollectionServer().");
			CollectionConnection cc = getFirstCollectionConnection();
			InsightRequest ir = InsightRequest.newRequest(
							160, cc.tci, this.getLocalAddress());
			cc.oos.writeObject(ir);
			cc.oos.flush();

			debugOut("Waiting for data.");
			if (waitForInput(cc) > 0)
			{
				debugOut("Receiving data.");
				response = cc.ois.readBoolean();
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in isLicensedPersonalCollectionServer():\n" + InsightUtilities.getStackTrace(e));
		}
		return response;
	}

	/**
	 * Checks to see if the user has permissions to create any personal collections
	 */
	public boolean canCreatePersonalCollections(InsightUser user)
	{
		boolean response = false;

		try
		{
			debugOut("In canCreatePersonalCollections().");
			CollectionConnection cc = getFirstCollectionConnection();

			// The version checked is this client's server version, not cc.tci's. Servers older
			// than 5.0.0 are not asked, and the answer is false.
			if (InsightVersion.compareVersions(this.getServerVersion(),
					new InsightVersion(5, 0, 0), 7))
			{
				InsightRequest ir = InsightRequest.newRequest(
							159, cc.tci, this.getLocalAddress());

				ir.addStringParam("SESSION_GROUP_NAME", cc.tci.getSessionGroupName());
				ir.addStringParam("SESSION_GROUP_CODE_KEY", cc.tci.getSessionCodeKey());
				// A null user throws here, and the method answers false.
				ir.addStringParam("INSIGHT_USER", user.getLoginName());

				cc.oos.writeObject(ir);
				cc.oos.flush();

				debugOut("Waiting for data.");
				if (waitForInput(cc) > 0)
				{
					debugOut("Receiving data.");
					response = cc.ois.readBoolean();
				}
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in canCreatePersonalCollections():\n" + InsightUtilities.getStackTrace(e));
		}

		return response;
	}

	/**
	* returns a List of TrinityCollectionInfo objects for each personal collection
	* available to the user
	*/
	public List getPersonalCollections(InsightUser user)
	{
		List personalCollections = null;
		try
		{
			debugOut("in getPersonalCollections().");
			CollectionConnection cc = getFirstCollectionConnection();
			InsightRequest ir = InsightRequest.newRequest(138,
													cc.tci, this.getLocalAddress());
			ir.addObjectParam("INSIGHT_USER", user);
			ir.addStringParam("SESSION_GROUP_NAME", cc.tci.getSessionGroupName());
			ir.addStringParam("SESSION_GROUP_CODE_KEY", cc.tci.getSessionCodeKey());

			cc.oos.writeObject(ir);
			cc.oos.flush();

			debugOut("Waiting for data.");
			if (waitForInput(cc) > 0)
			{
				debugOut("Receiving data.");
				personalCollections = (List)cc.ois.readObject();
			}
			/* copy the context map and connection info of the current connection into each collection */
			for(int i = 0; personalCollections != null && i < personalCollections.size(); i++)
			{
				TrinityCollectionInfo info = (TrinityCollectionInfo)personalCollections.get(i);

				TrinityCollectionInfo.ContextMap cMap = (TrinityCollectionInfo.ContextMap)info.new ContextMap();
				// The connection's map is copied in first and the collection's own map second, so
				// the collection's entries win when a key appears in both.
				cMap.putAll(cc.tci.getContextMap());
				cMap.putAll(info.getContextMap());

				info.setContextMap(cMap);
				// Every personal collection takes over the user, server, group, session and locale
				// settings of the current connection.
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
		return personalCollections;
	}

	/**
	* imports the media files found in the list to the collection of the CollectionBuildingObject
	*/
	public ImportMediaResult importMediaFiles(CollectionBuildingObject cbo, List mediaFileList, Entity entity, int lpsId)
	{
		debugOut("in savePersonalCollectionMediaFiles()");
		ImportMediaResult result = null;

		try
		{
			// The connection is chosen by the collection key of cbo, not by
			// collectionConnections.size().
			CollectionConnection cc = getCollectionConnection(cbo.getTCI());
			InsightRequest ir = InsightRequest.newRequest(139,
														cc.tci, this.getLocalAddress());
			ir.addObjectParam("MEDIA_FILE_LIST", mediaFileList);
			ir.addStringParam("VCID", cbo.getVCID());
			ir.addStringParam("INITIAL_GROUP_OPEN", cbo.getTCI().getInitialGroupOpen());
			ir.addObjectParam("ENTITY", entity);
			ir.addIntegerParam("LPS_ID", lpsId);

			cc.oos.writeObject(ir);
			cc.oos.flush();

			debugOut("Waiting for data.");
			if (waitForInput(cc) > 0)
			{
				debugOut("Receiving data.");
				// Servers from 5.10.13 on send the result object; older ones send
				// only a media id, where -1 is turned into a result with code 1.
				if (InsightVersion.compareVersions(cc.tci.getServerVersion(),
					new InsightVersion(5, 10, 13), 7))
				{
					result = (ImportMediaResult)cc.ois.readObject();
				} else {
					long mediaId = cc.ois.readLong();
					if (mediaId == -1)
					{
						result = new ImportMediaResult(1);
					} else {
						result = new ImportMediaResult(mediaId);
					}
				}
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in savePersonalCollectionMediaFiles():\n" + InsightUtilities.getStackTrace(e));
		}
		// The result is null on a timeout or an exception.
		return result;
	}

	/**
	* publish media to a publishing group
	*/
	public boolean publishMedia(CollectionBuildingObject cbo, String groupName, List mediaIDList)
	{
		debugOut("in publishMedia()");
		boolean response = false;

		try
		{
			CollectionConnection cc = getCollectionConnection(cbo.getTCI());
			InsightRequest ir = InsightRequest.newRequest(167,
														cc.tci, this.getLocalAddress());
			ir.addStringParam("GROUP_NAME", groupName);
			ir.addObjectParam("MEDIA_IDS", mediaIDList);
			ir.addStringParam("VCID", cbo.getVCID());
			ir.addBooleanParam("WAIT_FOR_SERVER", true);
			cc.oos.writeObject(ir);
			cc.oos.flush();

			debugOut("Waiting for data.");
			// This reply is awaited with waitWhileKeepAlive instead of waitForInput. A
			// non-positive result leaves the answer false.
			if (waitWhileKeepAlive(1, cc) > 0)
			{
				debugOut("Receiving data.");
				response = cc.ois.readBoolean();
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in publishMedia():\n" + InsightUtilities.getStackTrace(e));
		}

		return response;
	}

	/**
	* unpublish media from a publishing group
	*/
	public boolean unpublishMedia(CollectionBuildingObject cbo, String groupName, List mediaIDList)
	{
		debugOut("in unpublishMedia()");
		boolean response = false;

		try
		{
			CollectionConnection cc = getCollectionConnection(cbo.getTCI());
			InsightRequest ir = InsightRequest.newRequest(168,
														cc.tci, this.getLocalAddress());
			ir.addStringParam("GROUP_NAME", groupName);
			ir.addObjectParam("MEDIA_IDS", mediaIDList);
			ir.addStringParam("VCID", cbo.getVCID());
			ir.addBooleanParam("WAIT_FOR_SERVER", true);
			cc.oos.writeObject(ir);
			cc.oos.flush();

			debugOut("Waiting for data.");
			// This waits the same way as publishMedia.
			if (waitWhileKeepAlive(1, cc) > 0)
			{
				debugOut("Receiving data.");
				response = cc.ois.readBoolean();
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in unpublishMedia():\n" + InsightUtilities.getStackTrace(e));
		}

		return response;
	}

	/**
	* this is just sent to the collection server to let the server know
	* that everything is well
	*/
	public void sayHello()
	{
		// This lookup sits outside the try, so anything it throws reaches the caller. Failures
		// while sending are swallowed.
		CollectionConnection cc = getFirstCollectionConnection();
		InsightRequest ir = null;

		try
		{
			// No reply is read for this request.
			ir = InsightRequest.newRequest(1001, cc.tci, this.getLocalAddress());
			cc.oos.writeObject(ir);
			cc.oos.flush();
		}
		catch(Exception e)
		{
			// fail silently
		}
	}

	/**
	* sends the ObjectDataRecord to the collection server and stores
	* the object id it returns in the record
	*/
	public boolean saveObjectDataRecord(ObjectDataRecord odr, CollectionKey ck)
	{
		debugOut("in saveObjectDataRecord().");
		boolean response = false;
		try
		{
			CollectionConnection cc = getCollectionConnection(ck);
			InsightRequest ir = InsightRequest.newRequest(140,
									cc.tci, this.getLocalAddress());
			ir.addObjectParam("OBJECT_DATA_RECORD", odr);
			cc.oos.writeObject(ir);
			cc.oos.flush();

			debugOut("Waiting for data.");
			// On a timeout the record keeps its old object id.
			if (waitForInput(cc) > 0)
			{
				debugOut("Receiving data.");
				// The server sends a boolean followed by an object id, and both must be read in
				// this order. The id is stored even when the boolean is false.
				response = cc.ois.readBoolean();
				odr.setObjectID(cc.ois.readLong());
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in saveObjectDataRecord():\n" + InsightUtilities.getStackTrace(e));
		}
		return response;
	}

}
