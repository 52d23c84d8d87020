package com.talrabex.insight.server;
import com.talrabex.insight.server.hierarchy.HierarchyAncillaryData;
import com.talrabex.insight.server.hierarchy.HierarchyNodeData;
import com.talrabex.insight.server.links.LinkFieldCriterion;
import com.talrabex.insight.server.mpd.MpdSearchResults;
import com.talrabex.insight.server.mpd.MultipageDocumentSeries;
import com.talrabex.insight.server.ucb.FuzzyDateFieldCriterion;
import com.talrabex.insight.server.ucb.FuzzyDateJulianRange;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Vector;

public class InsightSmartClient
	implements InsightServicerCommands
{
	protected Vector collectionConnections = new Vector(1);	// connections to collections

	/**
	 * Time limit used when waiting for input.
	 */
	protected static long WAIT_LIMIT = 30000;



	/**
	 * Sends a request to the server requesting the configuration from a certain standard
	 * database.
	 *
	 * @param tci the collection in question
	 * @param standardName the name of the standard whose configuration you wish to retrieve.
	 */
	public void updateConfigurationInfo(TrinityCollectionInfo tci, String standardName)
	{
		try
		{
			debugOut("Updating configuration info for " + tci.getCollectionName() + ".");

			CollectionConnection c = getCollectionConnection(tci);
			InsightRequest request = InsightRequest.newRequest(75, c.tci, getLocalAddress());

			request.addCollectionKeyParam(tci);
			request.addStringParam("STANDARD_NAME", standardName);

			c.oos.writeObject(request);
			c.oos.flush();

			debugOut("Waiting for data.");
			if (waitForInput(c) > 0)
			{
				debugOut("Receiving data.");

				// standard data
				Vector fieldList = (Vector) c.ois.readObject();
				Vector sortFieldList = (Vector) c.ois.readObject();
				Vector searchCriteria = (Vector) c.ois.readObject();

				tci.dataFieldMappings = fieldList;
				tci.sortFieldMappings = sortFieldList;
				tci.setSearchCriteria(searchCriteria);
			}
		}
		catch (Exception ex) { debugOut("Exception in updateConfigurationInfo()" + ex + "."); }
	}

	/**
	 *	Requests a rebuild of the FSMs and Thumbnails.
	 *
	 *	@return true if the rebuild completed successfully
	 */
     public boolean rebuildFsmAndThumbCache(boolean shouldWait, MutableBoolean isValidRebuild)
     {
          debugOut("in rebuildFsmAndThumbCache().");
          boolean isSuccessful = false;

          try
          {
               CollectionConnection c = (CollectionConnection) collectionConnections.get(0);

               InsightRequest request = InsightRequest.newRequest(126, c.tci, getLocalAddress());

               request.addBooleanParam("WAIT_FOR_SERVER", shouldWait);
               c.oos.writeObject(request);
               c.oos.flush();

               debugOut("Waiting for data.");
               boolean isRebuildOpValid = false;
               if (shouldWait)
               {
	               if (waitWhileKeepAlive(1, c) > 0)
	               {
		               debugOut("Receiving data.");
                         isSuccessful = c.ois.readBoolean();
                         isRebuildOpValid = c.ois.readBoolean();
	               }
               }
               else
               {
                    if (waitForInput(c) > 0)
                    {
                         debugOut("Receiving data.");
                         isSuccessful = c.ois.readBoolean();
                         isRebuildOpValid = c.ois.readBoolean();
                    }
               }

               if (isValidRebuild != null)
                    isValidRebuild.setValue(isRebuildOpValid);
          }
          catch (Exception ex) { debugOut("Exception in rebuildFsmAndThumbCache():\n" +
                                          InsightUtilities.getStackTrace(ex)); }

          return isSuccessful;
     }

	/**
	 *	Deprecated; only logs the call.
	 */
	public void setServerFSMAndThumbCache(InsightTransientPackager propsPackager, InsightTransientPackager propsPackager2,
		boolean restartServer)
	{
		debugOut("in setServerFSMAndThumbCache(). DEPRECATED");
	}

	/**
	 * Returns a MultipageDocumentSeries for the object/media id given.
	 */
	public MultipageDocumentSeries getMultipageDocument(ObjectKey key)
	{
		debugOut("Getting MPD " + key.toKeyString() + ".");

		MultipageDocumentSeries msd = null;

		try
		{
			CollectionConnection c = getCollectionConnection(key);

			InsightRequest request = InsightRequest.newRequest(85, c.tci, getLocalAddress());

			request.addLongParam("OBJECT_ID", key.getObjectID());
			request.addLongParam("MEDIA_ID", key.getImageID());
			request.addCollectionKeyParam(key);

			c.oos.writeObject(request);
			c.oos.flush();

			debugOut("Waiting for data.");
			if (waitForInput(c) > 0)
			{
				msd = (MultipageDocumentSeries) c.ois.readObject();
			}
		}
		catch (Exception ex) { debugOut("Exception in getMultipageDocument(): " + ex, 2); }

		return msd;
	}

	/**
	 * Sends a MultipageDocumentSeries to the server to be stored for this media object.
	 */
	public boolean saveMultipageDocuments(MultipageDocumentSeries msds)
	{
		boolean saved = false;

		try
		{
			CollectionConnection c = getCollectionConnection(msds);

			InsightRequest request = InsightRequest.newRequest(91, c.tci, getLocalAddress());

			request.addObjectParam("MPD_SERIES", msds);
			c.oos.writeObject(request);
			c.oos.flush();

			debugOut("Waiting for data.");
			if (waitForInput(c) > 0)
			{
				saved = c.ois.readBoolean();
				debugOut("saved is " + saved);
			}
		}
		catch (Exception ex) { debugOut("Exception in saveMultipageDocument().", 2); }

		return saved;
	}

	/**
	 *	Searches the document for the string specified
	 *
	 *	@return the search results, or null if the search could not be done
	 */
	public MpdSearchResults searchMultipageDocument(String filename, String searchString)
	{
		debugOut("In searchMultipageDocument().");
		MpdSearchResults mpdResults = null;

		if( searchString != null && filename != null)
		{
			try
			{
				debugOut("Transmitting document ID: " + filename + " and search value: '" + searchString + "'");

				CollectionConnection c = (CollectionConnection) collectionConnections.get(0);

				InsightRequest request = InsightRequest.newRequest(92, c.tci, getLocalAddress());

				request.addStringParam("MPD_DOCUMENT_ID", filename);
				request.addStringParam("MPD_DOCUMENT_SEARCH", searchString);

				c.oos.writeObject(request);
				c.oos.flush();

				debugOut("Waiting for data.");
				if (waitForInput(c) > 0)
				{
					debugOut("Receiving data.");
					mpdResults = (MpdSearchResults) c.ois.readObject();

					if (mpdResults == null)
						debugOut("Unable to search the multipage document.");
				}
			}
			catch (Exception ex)
			{
				debugOut("Exception in searchMultipageDocument():\n" + InsightUtilities.getStackTrace(ex));
			}
		}

		return mpdResults;
	}

	/**
	 * Sends a request to the server requesting a media ticket for this session
	 */
	public String getMediaTicket(CollectionKey key)
	{
		debugOut("in getMediaTicket().");

		String result = null;

		try
		{
			CollectionConnection c = getCollectionConnection(key);

			InsightRequest request = InsightRequest.newRequest(123, c.tci, getLocalAddress());

			request.addIntegerParam("PROFILE_ID", c.tci.getProfileID());
			request.addIntegerParam("USER_COLLECTION", c.tci.getUserCollection());
			request.addBooleanParam("EXCLUDE_SPS", false);

			c.oos.writeObject(request);
			c.oos.flush();

			debugOut("Waiting for data.");
			if (waitForInput(c) > 0)
			{
				result = (String) c.ois.readObject();
			}

			c.tci.setMediaTicket(result);
		}
		catch (Exception ex)
		{
			debugOut("Exception in getMediaTicket():\n" +
			         InsightUtilities.getStackTrace(ex), 2);
		}

		return result;
	}

	/**
	 * Converts the Fuzzy Date Text given in the fuzzy date field criterion
	 * into julian ranges that will then be used to search the database.
	 */
	public FieldCriterion getFuzzyDateConversion(FieldCriterion criterion, String searchFieldValue)
	{
		FieldCriterion result = null;

		try
		{
			debugOut("Converting fuzzy date: " + searchFieldValue + ".");

			CollectionConnection c = (CollectionConnection) collectionConnections.get(0);
			InsightRequest request = InsightRequest.newRequest(42, c.tci, getLocalAddress());

			request.addStringParam("FUZZY_DATE", searchFieldValue);

			c.oos.writeObject(request);
			c.oos.flush();

			debugOut("Waiting for data.");
			if (waitForInput(c) > 0)
			{
				debugOut("Receiving data.");
				FuzzyDateJulianRange range = (FuzzyDateJulianRange) c.ois.readObject();

				if (range != null)
				{
					// modify the original criterion
					if (criterion instanceof LinkFieldCriterion)
					{
						result = criterion;
						((LinkFieldCriterion)result).setFuzzyDateJulianRange(range);
					}
					else
					{
						result = new FuzzyDateFieldCriterion(criterion.booleanOperator, range);
						result.fieldMapping = criterion.fieldMapping;
					}
				}
				else
				{
					debugOut("Unable to convert '" + searchFieldValue + "'.");
				}
			}
		}
		catch (Exception ex)
		{
			debugOut("Exception in getFuzzyDateConversion():\n" +
			         InsightUtilities.getStackTrace(ex));
		}

		return result;
	}

	/**
	 * Sends a request to the server requesting the top level nodes
	 * of the named hierarchy.
	 */
	public Vector getTopLevelNodes(String hierarchyName)
	{
		Vector topLevelNodes = null;
		try
		{
			debugOut("Getting top level nodes.");

			CollectionConnection c = (CollectionConnection) collectionConnections.get(0);

			InsightRequest request = InsightRequest.newRequest(44, c.tci, getLocalAddress());

			request.addStringParam("HIERARCHY_NAME", hierarchyName);

			c.oos.writeObject(request);
			c.oos.flush();

			debugOut("Waiting for data.");
			if (waitForInput(c) > 0)
			{
				debugOut("Receiving data.");
				topLevelNodes = (Vector) c.ois.readObject();

				// These next two lines simplify checking and handling of nodes
				if (topLevelNodes != null && topLevelNodes.size() == 0)
					topLevelNodes = null;
			}
		}
		catch (Exception ex) { debugOut("Exception in getTopLevelNodes(): " + ex + ".", 2); }

		return topLevelNodes;
	}

	/**
	 * Sends a request to the server for a search in the hierarchies database
	 * of a node's children.
	 */
	public Vector doTreeChildSearch(HierarchyNodeData nodeToSearch)
	{
		Vector children = null;
		try
		{
			debugOut("Getting child nodes for node '" + nodeToSearch.getNodeName() + "'.");

			CollectionConnection c = (CollectionConnection) collectionConnections.get(0);

			InsightRequest request = InsightRequest.newRequest(47, c.tci, getLocalAddress());

			request.addObjectParam("NODE_DATA", nodeToSearch);

			c.oos.writeObject(request);
			c.oos.flush();

			debugOut("Waiting for data.");
			if (waitForInput(c) > 0)
			{
				debugOut("Receiving data.");
				children = (Vector) c.ois.readObject();

				// These next two lines simplify checking and handling of nodes
				if (children != null && children.size() == 0)
					children = null;
			}
		}
		catch (Exception ex) { debugOut("Exception in doTreeChildSearch(): " + ex + "."); }

		return children;
	}

	/**
	 * Returns the names of the thesaurus databases connected to the server.
	 */
	public String[] getThesaurusList()
	{
		String[] thesauri = null;
		try
		{
			debugOut("Getting thesaurus list.");

			if (collectionConnections.size() == 1)
			{
				CollectionConnection c = (CollectionConnection) collectionConnections.get(0);

				InsightRequest request = InsightRequest.newRequest(43, c.tci, getLocalAddress());

				c.oos.writeObject(request);
				c.oos.flush();

				debugOut("Waiting for data.");
				if (waitForInput(c) > 0)
				{
					debugOut("Receiving data.");
					int thesauriCount = c.ois.readInt();

					if (thesauriCount > 0)
					{
						thesauri = new String[thesauriCount];

						for (int i = 0; i < thesauri.length; i++)
						{
							thesauri[i] = (String) c.ois.readObject();
						}
					}
				}
			}
		}
		catch (Exception ex) { debugOut("Exception in getThesaurusList(): " + ex + "."); }

		return thesauri;
	}

	/**
	 * Searches a thesaurus for a term and returns the terms found.
	 * Returns an empty Vector if the server sends no terms.
	 */
	public Vector doTermSearch(String collection, String searchValue, int start, int length)
	{
		Vector results = null;
		try
		{
			// send the searchValue to the thesauri servicer
			debugOut("Searching for term '" + searchValue + "' in " + collection + ".");

			CollectionConnection c = (CollectionConnection) collectionConnections.get(0);

			InsightRequest request = InsightRequest.newRequest(45, c.tci, getLocalAddress());

			request.addStringParam("THESAURUS_NAME", collection);
			request.addStringParam("TERM", searchValue);
			request.addIntegerParam("START", start);
			request.addIntegerParam("LENGTH", length);

			c.oos.writeObject(request);
			c.oos.flush();

			debugOut("Waiting for data.");
			if (waitForInput(c) > 0)
			{
				debugOut("Receiving data.");
				
				if(InsightVersion.compareVersions(c.tci.getServerVersion(), new InsightVersion(3,50,0), 7) )
				{
					c.totalRecords = c.ois.readInt();
				}
				
				results = (Vector) c.ois.readObject();

                 if (results == null)
                 {
                    results = new Vector(0);
                 }
                 
               	if(!InsightVersion.compareVersions(c.tci.getServerVersion(), new InsightVersion(3,50,0), 7) )
               	{
               	    c.totalRecords = results.size();
               	}
               	                
			}
		}
		catch (Exception ex)
		{
			debugOut("Exception in doTermSearch():\n" +
			         InsightUtilities.getStackTrace(ex));
		}

		return results;
	}

	/**
	 * Returns the number of JTIP levels. (0 means none. 1 means one.)
	 */
	public int getJtipLevelCount(String mediaId)
	{
		debugOut("in getJtipLevelCount().");
		int jtipLevels = 0;

		try
		{
			if (collectionConnections.size() == 1)
			{
				CollectionConnection c = (CollectionConnection) collectionConnections.get(0);

				InsightRequest request = InsightRequest.newRequest(51, c.tci, getLocalAddress());

				request.addStringParam("MEDIA_ID", mediaId);

				c.oos.writeObject(request);
				c.oos.flush();

				debugOut("Waiting for data.");
				if (waitForInput(c) > 0)
				{
					debugOut("Receiving data.");
					jtipLevels = c.ois.readInt();
				}
			}
		}
		catch (Exception ex) { debugOut("Exception in getJtipLevelCount(): " + ex + "."); }

		return jtipLevels;
	}

	/**
	 * Returns an InsightJtipImage at the given level.
	 *
	 * @param mediaId the image id of the item
	 * @param key the collection to query
	 * @param levelNumber the resolution which corresponds to the JTIP levelNumber
	 * @return the InsightJtipImage for that level of zoom
	 */
	public InsightJtipImage getJtipImage(long mediaId, CollectionKey key, int levelNumber)
	{
		debugOut("in getJtipImage().");
		InsightJtipImage jtipImage = null;

		try
		{
			CollectionConnection c = getCollectionConnection(key);
			InsightRequest request = InsightRequest.newRequest(49, c.tci, getLocalAddress());

			request.addLongParam("MEDIA_ID", mediaId);
			request.addIntegerParam("RESOLUTION", levelNumber);

			c.oos.writeObject(request);
			c.oos.flush();

			debugOut("Waiting for data.");
			if (waitForInput(c) > 0)
			{
				debugOut("Receiving data.");
				jtipImage = (InsightJtipImage) c.ois.readObject();
			}
		}
		catch (Exception ex) { debugOut("Exception in getJtipImage(): " + ex + "."); }

		return jtipImage;
	}

	/**
	 * Returns a Vector of InsightJtipImages for the given media.
	 *
	 * @param mediaId the image id of the item
	 * @return the Vector of InsightJtipImages
	 */
	public Vector getJtipImages(long mediaId)
	{
		debugOut("in getJtipImages().");
		Vector jtipImages = null;

		try
		{
			if (collectionConnections.size() == 1)
			{
				CollectionConnection c = (CollectionConnection) collectionConnections.get(0);
				InsightRequest request = InsightRequest.newRequest(50, c.tci, getLocalAddress());

				request.addLongParam("MEDIA_ID", mediaId);

				c.oos.writeObject(request);
				c.oos.flush();

				debugOut("Waiting for data.");
				if (waitForInput(c) > 0)
				{
					debugOut("Receiving data.");
					jtipImages = (Vector) c.ois.readObject();
				}
			}
		}
		catch (Exception ex) { debugOut("Exception in getJtipImages(): " + ex + "."); }

		return jtipImages;
	}

	/**
	 * Requests all the data for a vector of jtip tiles. The server returns
	 * each tile followed by its bytes, which are placed into the tiles' jpegData[]s.
	 *
	 * @param jtipTiles the jtip tiles we need the data for
	 * @return the Vector of jtipTiles with the jpeg data added to them
	 */
	public Vector getJtipImageData(Vector jtipTiles, InsightJtipListener listener)
	{
		debugOut("in getJtipImageData().");
		Vector jtipTilesWithData = new Vector();

		try
		{
			if (collectionConnections.size() == 1)
			{
				CollectionConnection c = (CollectionConnection) collectionConnections.get(0);

				InsightRequest request = InsightRequest.newRequest(52, c.tci, getLocalAddress());
				request.addObjectParam("TILES", jtipTiles);

				c.oos.writeObject(request);
				c.oos.flush();

				debugOut("Waiting for data.");
				if (waitForInput(c) > 0)
				{
					debugOut("Receiving data.");

					int jtipTileCount = c.ois.readInt();
					int jtipByteCount = c.ois.readInt();
					debugOut("Attempting to recieve " + jtipByteCount + " for " + jtipTileCount + " tiles.");

					int jtipProgressByteCount = 0;
					if (listener != null)
					{
						listener.setJtipByteCount(jtipByteCount);
						listener.setJtipTileCount(jtipTileCount);
						listener.setJtipProgress(jtipProgressByteCount);
					}

					int BUF_SIZE = 4096;
					for (int i = 0; i < jtipTileCount; i++)
					{
						// read the tile, its byte count and then its bytes
						debugOut("Reading InsightJtipTile " + i);
						InsightJtipTile tile = (InsightJtipTile) c.ois.readObject();
						int numBytes = c.ois.readInt();
						int totalReadBytes = 0;
						byte[] inputData = new byte [BUF_SIZE];
						ByteArrayOutputStream baos = new ByteArrayOutputStream(numBytes);

						debugOut("Expecting to receive " + numBytes + " bytes.");

						while (totalReadBytes < numBytes)
						{
							if (waitForInput(c) > 0)
							{
								int bytes = BUF_SIZE;

								if (bytes > (numBytes - totalReadBytes))
									bytes = (numBytes - totalReadBytes);

								int foo = 0;
								while (foo < bytes)
								{
									int byteCtr = c.theInputStream.read(inputData, foo, bytes - foo);
									debugOut("Read " + byteCtr + " bytes.");
									foo += byteCtr;
									totalReadBytes += byteCtr;
									jtipProgressByteCount += byteCtr;

									if (listener != null)
									{
										listener.setJtipProgress(jtipProgressByteCount);
									}
								}

								baos.write(inputData, 0, bytes);

								debugOut("baos.size(): " + baos.size());
							}
						}

						tile.jpegData = baos.toByteArray();

						debugOut("tile.jpegData.length: " + tile.jpegData.length);

						jtipTilesWithData.add(tile);
					}

					if (listener != null)
						listener.jtipDownloadComplete();
				}
			}
		}
		catch (Exception ex) { debugOut("Exception in getJtipImageData(): " + ex + "."); }

		return jtipTilesWithData;
	}

	/**
	 * Sends a request to the server requesting the thumbnails of
	 * the requested group.
	 */
	public InsightSmartClientResults[] getUcbThumbnails(int start, int length,
	    FieldMapping[] fieldsToReturn, FieldMapping[] sortByFields, List searchCriteria,
	    boolean isFieldSearch, int maxThumbnails, Vector resultsProgressListeners)
	{
		InsightSmartClientResults[] results = new InsightSmartClientResults[0];

		try
		{
			debugOut("Getting Ucb thumbnails.");

			if (collectionConnections.size() == 1)
			{
				ResultsProgressListener resultsListener = (ResultsProgressListener)resultsProgressListeners.get(0);
				resultsListener.serverContacted(true);

				CollectionConnection c = (CollectionConnection) collectionConnections.get(0);

				InsightRequest request = InsightRequest.newRequest(53, c.tci, getLocalAddress());

				request.addIntegerParam("GROUP_ID", resultsListener.getGroupInfo().getGroupID());
				request.addIntegerParam("START", start);
				request.addIntegerParam("LENGTH", length);
				request.addObjectParam("CAPTION_FIELDS", InsightUtilities.toVector(fieldsToReturn));
				request.addObjectParam("SORT_FIELDS", InsightUtilities.toVector(sortByFields));
				request.addBooleanParam("IS_KEYWORD_SEARCH", !isFieldSearch);
				request.addObjectParam("SEARCH_CRITERIA", searchCriteria);

				c.oos.writeObject(request);
				c.oos.flush();

				debugOut("Waiting for data.");
				if (waitForInput(1, 5 * WAIT_LIMIT, c) > 0)
				{
					debugOut("Receiving data.");
					c.totalRecords = c.ois.readInt();
					int resultsLength = c.ois.readInt();
					resultsListener.setResultCounts(c.totalRecords, resultsLength);
					results = new InsightSmartClientResults[resultsLength];

					for (int i = 0; i < results.length; i++)
					{
						debugOut("Receiving item #" + i, 3);
						results[i] = (InsightSmartClientResults) c.ois.readObject();
						results[i].institutionID = c.tci.getInstitutionID();
						results[i].collectionID = c.tci.getCollectionID();
						results[i].vcID = c.tci.getVCID();
					}
				}

				resultsListener.resultLoadComplete();
			}
		}
		catch (Exception ex) { debugOut("Exception in getUcbThumbnails().", 2); }

		return results;
	}

	/**
	 *	Performs an ancillary search with the node given.
	 *
	 *	@return the ancillary data found, or null if there is none
	 */
	public HierarchyAncillaryData doAncillarySearch(HierarchyNodeData nodeData)
	{
		HierarchyAncillaryData ancillaryData = null;

		try
		{
			debugOut("Performing ancillary search with node: '" +
							nodeData.getNodeName() + "'.");

			if (collectionConnections.size() != 1)
				return null;

			CollectionConnection c = (CollectionConnection) collectionConnections.get(0);

			if (InsightVersion.compareVersions(c.tci.getServerVersion(), new InsightVersion(3,50,0), 7) )
			{
				InsightRequest request = InsightRequest.newRequest(48, c.tci, getLocalAddress());
				request.addObjectParam("NODE_DATA", nodeData);

				c.oos.writeObject(request);
				c.oos.flush();

				debugOut("Waiting for data.");
				if (waitForInput(c) > 0)
				{
					debugOut("Receiving data.");
					ancillaryData = (HierarchyAncillaryData)c.ois.readObject();

					// These next lines simplify checking and handling of nodes
					if (ancillaryData != null &&
						ancillaryData.getListCount() == 0)
					{
						ancillaryData = null;
					}
				}
			}
		}
		catch (Exception ex)
		{
			debugOut("Exception in doAncillarySearch(): " + ex + ".");
		}

		return ancillaryData;
	}
}
