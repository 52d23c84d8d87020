/*
 * Sends numbered requests to a server over a collection connection and decodes the replies. Every
 * method follows the same steps. It picks a CollectionConnection, either the first one in
 * collectionConnections or the one that getCollectionConnection returns for a key. It builds an
 * InsightRequest with a numeric code and named parameters, writes it to cc.oos and flushes. It
 * then waits for input and reads the reply from cc.ois in the exact order the server writes it.
 * Exceptions are caught and logged, so callers see only null, false, zero or empty defaults. Some
 * methods also write shared state on the connection: doTermSearch and getUcbThumbnails set
 * cc.totalRecords, and getMediaTicket sets the media ticket on cc.tci.
 */
package com.talrabex.insight.server;
import com.talrabex.insight.server.hierarchy.HierarchyAncillaryData;
import com.talrabex.insight.server.hierarchy.HierarchyNodeData;
import com.talrabex.insight.server.links.LinkFieldCriterion;
import com.talrabex.insight.server.mpd.MpdSearchResults;
import com.talrabex.insight.server.mpd.MultipageDocumentSeries;
import com.talrabex.insight.server.ucb.FuzzyDateFieldCriterion;
import com.talrabex.insight.server.ucb.FuzzyDateJulianRange;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.util.List;
import java.util.Vector;

/**
*** This class communicates with an InsightServicer, sending requests
*** and decoding responses.
**/
public class InsightSmartClient
    implements InsightServicerCommands
{
	////////////////////////////
	/////// Data Members ///////
	////////////////////////////

	/** The amount of time in milliseconds that this class waits for the
	    server to fulfill a request */
	protected static long WAIT_LIMIT = 30000;

	 /** Maintains object communication connections */
	protected Vector collectionConnections = new Vector(1);

    /**
    *** Tells the server to rebuild both the in-memory FSM and the in-memory thumbnail cache.
	 **/
    public boolean rebuildFsmAndThumbCache(boolean waitForServer, MutableBoolean rebuildSuccess) {
        // Sends request 126 with a WAIT_FOR_SERVER flag and reads two booleans back. The return
        // value tells whether the server started the rebuild, and rebuildSuccess, when it is
        // non-null, receives whether the rebuild succeeded. Both stay false on a timeout or an
        // exception.
        debugOut("in rebuildFsmAndThumbCache().");
        boolean serverRebuildStarted = false;
        try {
            CollectionConnection cc = null;
            boolean rebuildSuccessful = false;
            // Always uses the first connection. If collectionConnections is empty, get(0) throws,
            // and the catch turns that into a false return.
            cc = (CollectionConnection) collectionConnections.get(0);
            InsightRequest request = InsightRequest.newRequest(126, cc.tci, getLocalAddress());
            request.addBooleanParam("WAIT_FOR_SERVER", waitForServer);
            cc.oos.writeObject(request);
            cc.oos.flush();
            debugOut("Waiting for data.");
            // Both branches read the same two booleans in the same order. They differ only in the
            // wait: waitWhileKeepAlive(1, cc) when the caller asked to wait for the server, and
            // plain waitForInput otherwise.
            if (waitForServer) {
                // Wait through keepalive numbers until the cache rebuild is done.
                if (waitWhileKeepAlive(1, cc) > 0) {
                    debugOut("Receiving data.");
                    serverRebuildStarted = cc.ois.readBoolean();
                    rebuildSuccessful = cc.ois.readBoolean(); // true if the rebuild was successful.
                }
            }
            else {
                if (waitForInput(cc) > 0) {
                    debugOut("Receiving data.");
                    serverRebuildStarted = cc.ois.readBoolean();
                    rebuildSuccessful = cc.ois.readBoolean(); // true if the rebuild was successful.
                }
            }
            // sends back the rebuildSuccess
            if (rebuildSuccess != null)
                rebuildSuccess.setValue(rebuildSuccessful);
        }
        catch (Exception exc) {
            debugOut("Exception in rebuildFsmAndThumbCache():\n" + InsightUtilities.getStackTrace(exc));
        }
        return serverRebuildStarted;
    }




	/**
    *** DEPRECATED: only logs the call.
	 **/
    public void setServerFSMAndThumbCache(InsightTransientPackager fsm, InsightTransientPackager tqc, boolean packageTransients) {
        // Only logs. Both packagers and the flag are ignored, and nothing is sent to the server.
        debugOut("in setServerFSMAndThumbCache(). DEPRECATED");
	}



	//////MPD Services

    public MultipageDocumentSeries getMultipageDocument(ObjectKey key)
	{
        // key.toKeyString() runs before the try block, so a null key throws out of this method
        // instead of producing a null return.
        debugOut("Getting MPD " + key.toKeyString() + ".");
		MultipageDocumentSeries mpd = null;
        try {
            // The connection is chosen from the key, unlike the methods that always take the first
            // connection.
            CollectionConnection cc = getCollectionConnection(key);
			InsightRequest request = InsightRequest.newRequest(85, cc.tci, getLocalAddress());

			// Sends the object id, the image id and the collection key. The reply is a single
			// serialized MultipageDocumentSeries, which the server may send as null.
			request.addLongParam("OBJECT_ID", key.getObjectID());
			request.addLongParam("MEDIA_ID", key.getImageID());
			request.addCollectionKeyParam(key);
 	       cc.oos.writeObject(request);
			cc.oos.flush();
			debugOut("Waiting for data.");

			if (waitForInput(cc) > 0)
    	   	{
        	   	mpd = (MultipageDocumentSeries)cc.ois.readObject();
    	   	}
        }
        catch (Exception exc) {
            debugOut("Exception in getMultipageDocument(): "+exc,2);
        }

		return mpd;    //return null on failure
	}

    /**
    *** Saves a set of Multipage Document Series'.
    **/
	public boolean saveMultipageDocuments(MultipageDocumentSeries mpdSeries)
	{
		// saved stays false on a timeout or an exception, so a false result does not tell a server
		// refusal apart from a communication failure.
		boolean saved = false;
        try {
			CollectionConnection cc = getCollectionConnection(mpdSeries);
			InsightRequest request = InsightRequest.newRequest(91, cc.tci, getLocalAddress());

			// The whole series goes to the server as one serialized request parameter, and the
			// connection is chosen from that same series.
			request.addObjectParam("MPD_SERIES", mpdSeries);
			cc.oos.writeObject(request);
			cc.oos.flush();
			debugOut("Waiting for data.");

			if (waitForInput(cc) > 0)
			{
				saved = cc.ois.readBoolean();
				debugOut("saved is " + saved);
			}
		}
		catch (Exception exc) {
			debugOut("Exception in saveMultipageDocument().",2);
		}

		return saved;
	}

    public MpdSearchResults searchMultipageDocument(String documentID, String toSearch)
	{
		debugOut("In searchMultipageDocument().");
		MpdSearchResults results = null;

		// If either argument is null, no request is sent and null is returned. Empty strings are
		// still sent to the server.
		if (toSearch != null && documentID != null)
		{
			try
			{
				debugOut("Transmitting document ID: "+ documentID +
						" and search value: '"+ toSearch +"'");
				CollectionConnection cc = (CollectionConnection) collectionConnections.get(0);
				InsightRequest request = InsightRequest.newRequest(92,
															cc.tci, getLocalAddress());
				request.addStringParam("MPD_DOCUMENT_ID", documentID);
				request.addStringParam("MPD_DOCUMENT_SEARCH", toSearch);
				cc.oos.writeObject(request);
				cc.oos.flush();
                debugOut("Waiting for data.");
				if (waitForInput(cc) > 0)
        	    {
            	    	debugOut("Receiving data.");
						// The server may answer with a null object. That is only logged, and null
						// is returned just as on a timeout.
						results = (MpdSearchResults) cc.ois.readObject();
						if (results == null)
						{
							debugOut("Unable to search the multipage document.");
						}
				}
			}
			catch (Exception exc)
			{
                debugOut("Exception in searchMultipageDocument():\n" +
					InsightUtilities.getStackTrace(exc));
			}
		}

		return results;
	}




	public String getMediaTicket(CollectionKey key)
	{
        // Sends the profile id and user collection taken from the connection's tci, with
        // EXCLUDE_SPS fixed to false, and expects a single String in reply.
        debugOut("in getMediaTicket().");
        String ticket = null;
        try {
            CollectionConnection cc = getCollectionConnection(key);

            InsightRequest request = InsightRequest.newRequest(123, cc.tci, getLocalAddress());
            request.addIntegerParam("PROFILE_ID", cc.tci.getProfileID());
            request.addIntegerParam("USER_COLLECTION", cc.tci.getUserCollection());
            request.addBooleanParam("EXCLUDE_SPS", false);
            cc.oos.writeObject(request);
            cc.oos.flush();
            debugOut("Waiting for data.");

            // When no input arrives, ticket stays null and setMediaTicket below still runs, so the
            // tci's media ticket becomes null. The same value is returned.
            if (waitForInput(cc) > 0)
            {
                ticket = (String) cc.ois.readObject();
            }

            // Set the media ticket in the TCI:
            cc.tci.setMediaTicket(ticket);
        }
        catch (Exception exc) {
            debugOut("Exception in getMediaTicket():\n" + InsightUtilities.getStackTrace(exc),2);
        }

        return ticket;
    }



    public FieldCriterion getFuzzyDateConversion(FieldCriterion fc, String fuzzyDate) {
        FieldCriterion data = null;
        try {
            debugOut("Converting fuzzy date: " + fuzzyDate + ".");
            CollectionConnection cc = (CollectionConnection) collectionConnections.get(0);
            // Only the date text goes to the server. The criterion is combined with the returned
            // FuzzyDateJulianRange locally.
            InsightRequest request = InsightRequest.newRequest(42, cc.tci, getLocalAddress());
            request.addStringParam("FUZZY_DATE", fuzzyDate);
            cc.oos.writeObject(request);
            cc.oos.flush();
            debugOut("Waiting for data.");
            if (waitForInput(cc) > 0) {
                debugOut("Receiving data.");
                FuzzyDateJulianRange range = (FuzzyDateJulianRange) cc.ois.readObject();
                // A null range gives a null result. For a non-null range, a null fc fails at the
                // booleanOperator read and is caught, which also yields null.
                if (range != null) {
                    // A LinkFieldCriterion is modified in place and returned as the same object.
                    // Any other criterion is replaced by a new FuzzyDateFieldCriterion that copies
                    // its booleanOperator and fieldMapping.
                    if (fc instanceof LinkFieldCriterion) {
                        data = fc;
                        ((LinkFieldCriterion)data).setFuzzyDateJulianRange(range);
                    }
                    else {
                        data = new FuzzyDateFieldCriterion(fc.booleanOperator, range);
                        data.fieldMapping = fc.fieldMapping;
                    }
                }
                else {
                    debugOut("Unable to convert '" + fuzzyDate + "'.");
                }
            }
        }
        catch (Exception e) {
            debugOut("Exception in getFuzzyDateConversion():\n" + InsightUtilities.getStackTrace(e));
        }
        return data;
    }



	public Vector getTopLevelNodes(String hierarchyName)
	{
		Vector list = null;
        try
        {
            debugOut("Getting top level nodes.");
            CollectionConnection cc = (CollectionConnection) collectionConnections.get(0);
            InsightRequest request = InsightRequest.newRequest(44, cc.tci, getLocalAddress());
			request.addStringParam("HIERARCHY_NAME", hierarchyName);
			cc.oos.writeObject(request);
			cc.oos.flush();
            debugOut("Waiting for data.");

            if (waitForInput(cc) > 0)
            {
                debugOut("Receiving data.");
					list = (Vector) cc.ois.readObject();
					// An empty vector is turned into null, so callers only need to test for null
					// to detect "no nodes".
					if (list != null && list.size() == 0) list = null;
            }
        }
        catch (Exception exc) {
			debugOut("Exception in getTopLevelNodes(): "+exc+".",2);
		}
        return list;
	}


	public Vector doTreeChildSearch(HierarchyNodeData nodeData)
	{
		Vector list = null;
        try
        {
            // getNodeName() is called inside the try, so a null nodeData is caught and logged, and
            // the method returns null without sending anything.
            debugOut("Getting child nodes for node '"+nodeData.getNodeName()+"'.");
            CollectionConnection cc = (CollectionConnection) collectionConnections.get(0);
            InsightRequest request = InsightRequest.newRequest(47, cc.tci, getLocalAddress());
			request.addObjectParam("NODE_DATA", nodeData);
			cc.oos.writeObject(request);
			cc.oos.flush();
            debugOut("Waiting for data.");

            if (waitForInput(cc) > 0)
            {
				debugOut("Receiving data.");
				list = (Vector) cc.ois.readObject();
				// As in getTopLevelNodes, an empty child list is reported as null.
				if (list != null && list.size() == 0) list = null;
            }
        }
        catch (Exception exc) {
			debugOut("Exception in doTreeChildSearch(): "+exc+".");
		}
        return list;
	}

	/**
	 ***Perform a getThesuarusList search.
	 **/
	public String[] getThesaurusList()
	{
		String[] list = null;

        try {
            debugOut("Getting thesaurus list.");

            // Runs only when exactly one connection exists. Otherwise it returns null without
            // contacting the server.
            if( collectionConnections.size() == 1 ) {
                CollectionConnection cc = (CollectionConnection) collectionConnections.get(0);

                InsightRequest request = InsightRequest.newRequest(43, cc.tci, getLocalAddress());

                cc.oos.writeObject(request);
                cc.oos.flush();

				debugOut("Waiting for data.");
                if (waitForInput(cc) > 0) {
					debugOut("Receiving data.");

					// The reply is a count followed by that many String objects. A count of zero
					// or less leaves the result null rather than an empty array.
					int length = cc.ois.readInt();
					if (length > 0) {
						list = new String[length];
						for (int i = 0; i < list.length; i++) {
							list[i] = (String)  cc.ois.readObject();
						}
                	}
				}
			}
		}
		catch (Exception exc) {
			debugOut("Exception in getThesaurusList(): "+exc+".");
		}

		return list;
	}


	/**
	 *** Searches a hierarchy for a term.
	 **/
	public Vector doTermSearch( String hierarchyName, String term, int start, int length )
	{
		// start and length pick the page of matches the server returns.
		Vector list = null;

		try {
			debugOut("Searching for term '"+term+"' in "+hierarchyName+".");
			CollectionConnection cc = (CollectionConnection) collectionConnections.get(0);

			InsightRequest request = InsightRequest.newRequest(45, cc.tci, getLocalAddress());

			request.addStringParam("THESAURUS_NAME", hierarchyName);
			request.addStringParam("TERM", term);
			request.addIntegerParam("START", start);
			request.addIntegerParam("LENGTH", length);

			cc.oos.writeObject(request);
			cc.oos.flush();
            debugOut("Waiting for data.");

			if (waitForInput(cc) > 0) {
				debugOut("Receiving data.");

				// Version 3.50.0 onwards has changed the cursor stuff.
				if (InsightVersion.compareVersions(cc.tci.getServerVersion(), new InsightVersion(3,50,0), 7))
				{
					// A server that passes this version check sends the total match count as an
					// int before the vector. It must be read first, or the vector read would fail.
					cc.totalRecords = cc.ois.readInt();
				}

				list = (Vector) cc.ois.readObject();

				// A null vector from the server becomes an empty one, so after a reply arrives the
				// result is never null. null then means only a timeout or an exception.
				if (list == null)
					list = new Vector(0);

				// Version 3.50.0 onwards has changed the cursor stuff.
				// Older server so we use the old method for cursor position info.
				if (InsightVersion.compareVersions(cc.tci.getServerVersion(), new InsightVersion(3,50,0), 7) == false)
				{
					// For older servers the total is just the size of the page received. For
					// example, a reply of 50 terms sets totalRecords to 50, not to a count from
					// the server.
					cc.totalRecords = list.size();
				}
            }
        }
        catch (Exception exc) {
			debugOut("Exception in doTermSearch():\n" + InsightUtilities.getStackTrace(exc));
		}

        return list;
	}


	/**
	 ***Returns the maximum Zoom level in the requested Jtip.
	 **/
    public int getJtipLevelCount(String imageId) {
        // Returns 0 when there is not exactly one connection, on a timeout, or on an exception.
        // Otherwise it returns the single int the server sends.
        debugOut("in getJtipLevelCount().");
		int levelCount = 0;

        try {
			if( collectionConnections.size() == 1 ) {
				CollectionConnection cc = (CollectionConnection) collectionConnections.get(0);

				InsightRequest request = InsightRequest.newRequest(51, cc.tci, getLocalAddress());
				request.addStringParam("MEDIA_ID", imageId);
				cc.oos.writeObject(request);
				cc.oos.flush();

				debugOut("Waiting for data.");

				if (waitForInput(cc) > 0) {
					debugOut("Receiving data.");

             	   levelCount = cc.ois.readInt();
				}
            }
        }
        catch (Exception exc) {
			debugOut("Exception in getJtipLevelCount(): "+exc+".");
		}
		return levelCount;
    }


	/** Returns an InsightJtipImage object.
	 **/
	public InsightJtipImage getJtipImage( long imageID, CollectionKey key, int resolution ) {
        debugOut("in getJtipImage().");
		InsightJtipImage insightJtip = null;
        try {
            // The connection comes from the key. The image id is sent as a long along with the
            // requested resolution.
            CollectionConnection cc = getCollectionConnection(key);
            InsightRequest request = InsightRequest.newRequest(49, cc.tci, getLocalAddress());
			request.addLongParam("MEDIA_ID", imageID);
			request.addIntegerParam("RESOLUTION", resolution);
			cc.oos.writeObject(request);
			cc.oos.flush();
            debugOut("Waiting for data.");

            if (waitForInput(cc) > 0) {
                debugOut("Receiving data.");
				insightJtip = (InsightJtipImage)cc.ois.readObject();
            }
        }
        catch (Exception exc) {
			debugOut("Exception in getJtipImage(): "+exc+".");
		}

		return insightJtip;
	}


	/** Returns an InsightJtipImage object vector.
	 **/
	public Vector getJtipImages(long imageID) {
        debugOut("in getJtipImages().");
		Vector insightJtips = null;
        try {
			// Same single-connection guard as getJtipLevelCount. The reply is one serialized
			// Vector, and null is returned on a timeout.
			if( collectionConnections.size() == 1 ) {
				CollectionConnection cc = (CollectionConnection) collectionConnections.get(0);
				InsightRequest request = InsightRequest.newRequest(50, cc.tci, getLocalAddress());
				request.addLongParam("MEDIA_ID", imageID);
				cc.oos.writeObject(request);
				cc.oos.flush();
				debugOut("Waiting for data.");

				if (waitForInput(cc) > 0) {
               	debugOut("Receiving data.");
				   insightJtips = (Vector)cc.ois.readObject();
				}
            }
        }
        catch (Exception exc) {
			debugOut("Exception in getJtipImages(): "+exc+".");
		}

		return insightJtips;
	}


	/**
	 *** Downloads data for a collection of TileList objects.
	 **/
	public Vector getJtipImageData(Vector tiles, InsightJtipListener jtipListener)
	{
        // Reply layout: an int tile count, an int total byte count, and then for each tile a
        // serialized InsightJtipTile, an int byte length and that many raw bytes. The returned
        // vector is never null, and if an exception occurs partway it still holds every tile
        // completed before the failure.
        debugOut("in getJtipImageData().");
		Vector insightTiles = new Vector();

        try {
			if( collectionConnections.size() == 1 ) {
				CollectionConnection cc = (CollectionConnection) collectionConnections.get(0);
				InsightRequest request = InsightRequest.newRequest(52, cc.tci, getLocalAddress());
				request.addObjectParam("TILES", tiles);
				cc.oos.writeObject(request);
				cc.oos.flush();

				debugOut("Waiting for data.");

				if (waitForInput(cc) > 0) {
					debugOut("Receiving data.");
               int totalTiles = cc.ois.readInt();

					int totalBytes = cc.ois.readInt();
					debugOut("Attempting to recieve "+totalBytes+
						                        " for "+totalTiles+" tiles.");
					int totalBytesReceived = 0;


					// The listener gets the totals and a progress of 0 before any tile is read.
					// Progress is later reported as a running byte total across all tiles, not per
					// tile.
					if(jtipListener != null) {
						jtipListener.setJtipByteCount(totalBytes);
						jtipListener.setJtipTileCount(totalTiles);
						jtipListener.setJtipProgress(totalBytesReceived);
					}

					int BUFFER_SIZE = 4096;
					for( int i = 0; i < totalTiles; i++ ) {
						debugOut("Reading InsightJtipTile "+i);

    					InsightJtipTile tile = (InsightJtipTile) cc.ois.readObject();

						int bytesExpected = cc.ois.readInt();

						int bytesReceived = 0;
						byte[] buffer = new byte[BUFFER_SIZE];
						// The stream is sized to this tile's byte count, so each tile's jpegData
						// holds exactly bytesExpected bytes.
						ByteArrayOutputStream baos = new ByteArrayOutputStream(bytesExpected);

						debugOut("Expecting to receive "+bytesExpected+
						                                          " bytes.");

						// Each pass fills one chunk of at most BUFFER_SIZE bytes. For example,
						// with bytesExpected 10000 the chunks are 4096, 4096 and 1808.
						while (bytesReceived < bytesExpected) {
							// When waitForInput does not report input, nothing is read and the
							// outer loop simply tries again. The loop ends only once the tile's
							// bytes are complete or an exception occurs.
							if (waitForInput(cc) > 0) {
								int toRead = BUFFER_SIZE;

								if( toRead > bytesExpected - bytesReceived ) {
									 toRead = bytesExpected - bytesReceived;
								}

								int withinBuffer = 0;
								// A single read may return fewer bytes than requested, so this
								// loop repeats until the chunk holds toRead bytes. The raw bytes
								// come from cc.theInputStream, not from cc.ois.
								while (withinBuffer < toRead) {
									int requestBytes = toRead - withinBuffer;
									int bytesRead = cc.theInputStream.read(buffer, withinBuffer, requestBytes);
									// A negative count means the stream has ended. The
									// EOFException is caught below, so jtipDownloadComplete is not
									// called and only the finished tiles are returned.
									if (bytesRead < 0) {
										throw new EOFException("Connection closed while receiving tile data.");
									}

									debugOut("Read "+bytesRead+" bytes.");

									withinBuffer += bytesRead;
									bytesReceived += bytesRead;
									totalBytesReceived += bytesRead;

									if(jtipListener != null) {
										jtipListener.setJtipProgress(totalBytesReceived);
									}
								}
								// The inner loop has filled exactly toRead bytes by this point, so
								// the chunk can be appended whole.
								baos.write(buffer, 0, toRead);
								debugOut("baos.size(): "+baos.size());
							}
						}

						tile.jpegData = baos.toByteArray();
						debugOut("tile.jpegData.length: "+tile.jpegData.length);


						insightTiles.add(tile);
					}

					// Reached only after every tile has been read, so the listener hears of
					// completion only for a full download.
					if(jtipListener != null) {
						jtipListener.jtipDownloadComplete();
					}

           		}
			}
        }
        catch (Exception exc) {
			debugOut("Exception in getJtipImageData(): "+exc+".");
		}
		return insightTiles;
    }



	/**
	 *** Produces a set of thumbnails from the server satisfying the
	 *** criteria given via the arguments.  The first listener in
	 *** resultsProgressListeners is told about the progress of the retrieval.
	 ***@param start The recordset position of the first thumb to retrieve.
	 ***@param count The number of thumbs to be retrieved.
	 ***@param fields The caption fields.
	 ***@param sortFields The fields to sort by.
	 ***@param criteriaVector The search criteria.
	 ***@param isFieldCriteria Flag if the criteria are field criteria rather than a keyword search.
	 ***@param thumbnailSize Not used.
	 ***@param resultsProgressListeners Listeners for the retrieval progress.
	 **/
	public InsightSmartClientResults[] getUcbThumbnails(int start, int count, FieldMapping[] fields, FieldMapping[] sortFields, List criteriaVector, boolean isFieldCriteria, int thumbnailSize, Vector resultsProgressListeners ) {
		// Starts as an empty array, so a failure returns zero results rather than null.
		InsightSmartClientResults[] results = new InsightSmartClientResults[0];
        try {
            debugOut("Getting Ucb thumbnails.");
            if( collectionConnections.size() == 1 ) {
				// A non-empty listener vector is required, because the first listener supplies the
				// group id and receives progress. A null or empty vector throws and is caught.
				ResultsProgressListener rpl = (ResultsProgressListener)resultsProgressListeners.get(0);
				rpl.serverContacted(true); // the server has been contacted

				CollectionConnection cc = (CollectionConnection) collectionConnections.get(0);
                InsightRequest request = InsightRequest.newRequest(53, cc.tci, getLocalAddress());
				request.addIntegerParam("GROUP_ID", rpl.getGroupInfo().getGroupID());
				request.addIntegerParam("START", start);
				request.addIntegerParam("LENGTH", count);
				// The field arrays are sent as vectors. thumbnailSize is not sent, and the
				// criteria list is sent as it is.
				request.addObjectParam("CAPTION_FIELDS", InsightUtilities.toVector(fields));
				request.addObjectParam("SORT_FIELDS", InsightUtilities.toVector(sortFields));
				// The request carries the inverse of isFieldCriteria, so true there means a
				// keyword search.
				request.addBooleanParam("IS_KEYWORD_SEARCH", !isFieldCriteria);
				request.addObjectParam("SEARCH_CRITERIA", criteriaVector);

                cc.oos.writeObject(request);
                cc.oos.flush();

                debugOut("Waiting for data.");

                // This request gets a wait budget of WAIT_LIMIT*5, which is 150000 with the
                // default of 30000, compared with the plain waitForInput(cc) used elsewhere.
                if (waitForInput(1, WAIT_LIMIT*5, cc) > 0) {
                    debugOut("Receiving data.");

                    // The first int is stored on the connection as the total number of matches.
                    // The second is the number of thumbnails that follow in this reply and sets
                    // the array size.
                    cc.totalRecords = cc.ois.readInt();
                    int totalThumbs = cc.ois.readInt();

					// Set the new values in the ResultsProgressListener.
					rpl.setResultCounts(cc.totalRecords, totalThumbs);

                    results = new InsightSmartClientResults[totalThumbs];
                    for (int i = 0; i < results.length; ++ i) {
                        debugOut("Receiving item #" + i,3);
                        results[i] = (InsightSmartClientResults)cc.ois.readObject();
                        // Each result's institution, collection and vc ids are overwritten with
                        // the values from the connection's tci.
                        results[i].institutionID = cc.tci.getInstitutionID();
                        results[i].collectionID = cc.tci.getCollectionID();
                        results[i].vcID = cc.tci.getVCID();
                    }
                }
				// Runs after a timeout as well as after a full read, but not when an exception is
				// thrown.
				rpl.resultLoadComplete();
            }
        }
        catch (Exception exc) {
			debugOut("Exception in getUcbThumbnails().",2);
		}
		return results;
	}

	
	/**
    *** Executes a lookup on an ancillary list.
    **/
	public HierarchyAncillaryData doAncillarySearch(HierarchyNodeData hnd) {
	    HierarchyAncillaryData ancillaryData = null;
	    CollectionConnection cc = null;
	    try {
	        debugOut("Performing ancillary search with node: '"+hnd.getNodeName()+"'.");
	        // Returns null without a request unless exactly one connection exists.
	        if (collectionConnections.size() != 1) return ancillaryData;
	        cc = (CollectionConnection) collectionConnections.get(0);
	        
	        // Ancillary searches need server version 3.50.0 or later.
	        if (InsightVersion.compareVersions(cc.tci.getServerVersion(), new InsightVersion(3,50,0), 7) == false) {
	            return null;
	        }
	        
	        InsightRequest request = InsightRequest.newRequest(48, cc.tci, getLocalAddress());
	        request.addObjectParam("NODE_DATA", hnd);
	        cc.oos.writeObject(request);
	        cc.oos.flush();
	        debugOut("Waiting for data.");
	        if (waitForInput(cc) > 0) {
	            debugOut("Receiving data.");
	            ancillaryData = (HierarchyAncillaryData)cc.ois.readObject();
	            // A result with a list count of zero is reported as null, matching the empty-list
	            // handling of the tree searches.
	            if (ancillaryData != null && ancillaryData.getListCount() == 0) ancillaryData = null; 
	        }
	    }
	    catch (Exception exc) {
	        debugOut("Exception in doAncillarySearch(): "+exc+".");
	    }
	    return ancillaryData;
	}
	

	public Vector doTreePathSearch(HierarchyNodeData hnd)
	{
        Vector list = null;
        try
        {
            debugOut("Performing tree path search.");
            // Same single-connection guard as the ancillary search. The node data is sent whole,
            // and the reply is a Vector of path nodes, which is null when empty.
            if( collectionConnections.size() == 1 ) {
                CollectionConnection cc = (CollectionConnection) collectionConnections.get(0);
                InsightRequest request = InsightRequest.newRequest(46, cc.tci, getLocalAddress());
                request.addObjectParam("NODE_DATA", hnd);
                cc.oos.writeObject(request);
                cc.oos.flush();

                debugOut("Waiting for data.");
                if (waitForInput(cc) > 0)
                {
                    debugOut("Receiving data.");
					list = (Vector) cc.ois.readObject();
					if (list != null && list.size() == 0) list = null;
                }
            }
        }
        catch (Exception exc)
        {
			debugOut("Exception in doTreePathSearch(): "+exc+".");
		}
        return list;
	}

}
