/*
 * Each method serves one client request. It reads named parameters from the shared request, gets
 * its data from a backend connector or the parent server, writes the reply to the shared
 * ObjectOutputStream, and flushes. The order and types of those writes are the reply format, so
 * the client must read them in exactly the same sequence. Every method catches its own exceptions
 * and only logs them, so once something throws, nothing more is written for that request. The
 * rebuild method also coordinates with other threads through the parent server's rebuild lock.
 */
package com.talrabex.insight.server;
import com.talrabex.insight.server.backend.InsightBackendConnector;
import com.talrabex.insight.server.backend.TrinityConnector;
import com.talrabex.insight.server.hierarchy.HierarchyNodeData;
import com.talrabex.insight.server.indexer.TrinityIndexer;
import com.talrabex.insight.server.inscribe.MedeConnector;
import com.talrabex.insight.server.mpd.MpdSearchResults;
import com.talrabex.insight.server.mpd.MultipageDocumentSeries;
import com.talrabex.insight.server.ucb.FuzzyDateJulianRange;
import com.talrabex.insight.server.ucb.UcbFuzzyDateMachine;
import com.talrabex.insight.server.ucb.UcbHierarchyNodeData;
import com.talrabex.insight.server.ucb.UcbSupportConnector;
import java.io.ObjectOutputStream;
import java.util.Vector;

/**
 * Raw Vector types are used throughout, so unchecked warnings are suppressed for the whole class.
 */
@SuppressWarnings("unchecked")
public class InsightSmartServicer implements Runnable, InsightServicerCommands
{
	/**
	 * Parent server that supplies the per-collection field standards managers, the connectors, the
	 * rebuild lock and the media security settings used by the handlers below.
	 */
	protected InsightSmartServer serverParent;
	//client and host addresses, output stream and request info
	protected String clientIP, hostIP;
	/**
	 * Every reply goes here; a handler that writes a different number or type of values than the
	 * client expects would desynchronise the rest of the stream.
	 */
	protected ObjectOutputStream oos;

	/**
	 * Source of all parameters, read by name, plus the client version used to decide whether
	 * optional fields are sent.
	 */
	protected InsightRequest request;


	/**
	 * Extract URLs with image type info.
	 */
	protected void getURLsWithType()
	{
		debugOut("in getURLsWithType().");
		try
		{
			//gather and transmit image type and URL data
			int profileID = request.getIntegerParam("PROFILE_ID");
			// Both IDs are passed to the backend and also embedded in each rewritten URL, so they
			// must be reset here, before either use.
			int userCollection = request.getIntegerParam("USER_COLLECTION");
			long imageID = request.getLongParam("MEDIA_ID");

			String instID = request.getStringParam("INSTITUTION_ID", "UNAVAILABLE");
			String vcID = request.getStringParam("VCID", "UNAVAILABLE");

			// When set, the profile and user collection are replaced by -1 for both the backend
			// lookup and the URL parameters.
			boolean excludeSps = request.getBooleanParam("EXCLUDE_SPS");
			if(excludeSps)
			{
				profileID = -1;
				userCollection = -1;
			}

			InsightBackendConnector ig = getBackendConnector();
			debugOut("gathering URLs with image type.");
			// The returned array is handled as a sequence of triples: positions 0, 3, 6… hold URLs
			// and the other two slots of each triple hold the related type and dimension data.
			Object[] URLs = ig.getURLsAndDimensions(imageID, profileID,userCollection);

			debugOut("finished gathering URLs:");
			// The count goes out first so the client knows how many objects follow.
			oos.writeInt(URLs.length);
			int res = 0;
			for(int i=0; i < URLs.length; i++)
			{
				if(URLs[i] != null)
				{
					// For a position with i % 3 == 2, the two preceding data entries are logged
					// together; only the URL slot is changed.
					if((i % 3) == 2)
					{
						debugOut(URLs[i-1]+"; "+URLs[i]);
					}
					else
					if((i % 3) == 0)
					{
						debugOut(""+URLs[i]);

						// res counts only non-null URLs: with six entries and both URLs present,
						// position 0 gets 0 and position 3 gets 1; a null URL at position 0 would
						// leave position 3 with 0.
						URLs[i] = InsightSmartServer.addExtendedURLParams(request, res++, (String)URLs[i], profileID, userCollection, instID, vcID);
					}
				}
				oos.writeObject(URLs[i]);
			}

			oos.flush();

		}
		catch(Exception e)
		{
			debugOut("exception in getURLsWithType(): "+e);
		}
	}

	/**
	 * Get description data, expected as one vector of length 2.
	 */
	protected void getDescriptionData()
	{
		debugOut("in getDescriptionData().");
		try
		{
			// The institution, collection and VCID from the collection key select the description
			// data.
			CollectionKey key = request.getCollectionKeyParam();
			InsightBackendConnector ig = getBackendConnector();
			Vector data = ig.getDescriptionData(key.getInstitutionID(), key.getCollectionID(), key.getVCID());
			// Only a vector of exactly two elements counts as valid; anything else, including
			// null, is reported as false with no object following.
			if ((data != null) && (data.size() == 2))
			{
				// Return value exists
				oos.writeBoolean(true);
				oos.writeObject(data);
			}
			else
			{
				// invalid return data, return false;
				debugOut("Invalid data.");
				oos.writeBoolean(false);
			}
			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("Exception in getDescriptionData, e: "+ e);
		}
	}

	protected void getConfigurationInfo()
	{
		debugOut("in getConfigurationInfo().");
		try
		{
			//gather and transmit configuration data
			TrinityCollectionInfo info = (TrinityCollectionInfo) request.getObjectParam("COLLECTION_INFO");
			String standardName = request.getStringParam("STANDARD_NAME");
			debugOut("standardName: "+standardName, 3);

			InsightBackendConnector ig = getBackendConnector();
			ig.getConfigurationInfo(info);

			Integer uniqueCollectionID = info.getUniqueCollectionID();

			// Short-circuit evaluation keeps getFSM from being called with a null ID; the flag is
			// only ever raised here, never cleared.
			if(uniqueCollectionID != null && serverParent.getFSM(uniqueCollectionID).supportsLinkSearching())
				info.supportsLinkSearching = true;

			debugOut("supportsLinkSearching: "+info.supportsLinkSearching);

			// Keyword field searching is always reported as supported.
			info.supportsKeywordsFieldSearching = true;

			// The thumbnail, sort and criteria mappings are replaced only for complete info;
			// incomplete info is still stamped and sent back below.
			if(info.isInfoComplete())
			{
				FieldMapping[] thumbFields = serverParent.getFSM(info.getUniqueCollectionID()).getStartThumbFields(standardName);
				info.dataFieldMappings = new Vector(thumbFields.length);
				for(int i=0; i < thumbFields.length; i++)
					info.dataFieldMappings.addElement(thumbFields[i]);

				FieldMapping[] sortFields = serverParent.getFSM(info.getUniqueCollectionID()).getStartSortFields(standardName);
				info.sortFieldMappings = new Vector(sortFields.length);
				for(int i=0; i < sortFields.length; i++)
					info.sortFieldMappings.addElement(sortFields[i]);

				if(info.getSearchCriteria() != null)
				{
					// Criteria are copied into an array before the loop so that removing unmapped
					// ones from the vector does not shift the indexes being walked.
					FieldCriterion[] searchCriteria = new FieldCriterion[info.getSearchCriteria().size()];
					info.getSearchCriteria().copyInto(searchCriteria);
					for(int i=0; i < searchCriteria.length; i++)
					{
						FieldCriterion fc = searchCriteria[i];

						// Each criterion's raw field is resolved to a mapping in the requested
						// standard and then dropped; criteria with no mapping in that standard are
						// removed.
						fc.fieldMapping = serverParent.getFSM(info.getUniqueCollectionID()).getFieldMappingInStandard(standardName, fc.field.fieldName);
						fc.field = null;

						if(fc.fieldMapping == null)
						{
							info.getSearchCriteria().removeElement(fc);
						}
					}
				}
			}
			else
			{
				debugOut("Configuration info not properly set.");
			}

			info.setServerVersion(new InsightVersion("30Jul2010"));

			// The serialized-class list, the ticketless mode and the help file names are copied
			// from the server into the info object on every call.
			info.setServerSerializedClasses(serverParent.getServerSerializedClasses());

			info.setMediaSecurityTicketlessMode(serverParent.isMediaSecurityTicketlessMode());
			// The security-enabled flag is copied when ticketless mode is off, or when the client
			// version check against 5.0.0 passes; otherwise it is left as the client sent it.
			if(!info.getMediaSecurityTicketlessMode() ||
				InsightVersion.compareVersions(request.getVersion(), new InsightVersion(5,0,0), 7) )
			{
				info.setMediaSecurityEnabled(serverParent.isMediaSecurityEnabled());
			}

			info.setHelpFileNames(serverParent.getHelpFileNames());

			oos.writeObject(info);

			oos.flush();
		}
		catch(Exception e)
		{
			debugOut("Exception in getConfigurationInfo(): "+InsightUtilities.getStackTrace(e));
		}
	}

	/**
	 * Gather and transmit data field mappings, search criteria, and sort field mappings.
	 */
	protected void getCollectionInfoUpdate()
	{
		debugOut("in getCollectionInfoUpdate().");
		try
		{
			// Unlike getConfigurationInfo, this rebuilds the three lists from the server's FSM and
			// the backend's initial criteria instead of taking them from the client.
			Integer uniqueCollectionID = getRequestUniqueCollectionID();
			CollectionKey key = request.getCollectionKeyParam();
			String standardName = request.getStringParam("STANDARD_NAME");
			debugOut("standardName: "+standardName, 3);

			FieldMapping[] thumbFields = serverParent.getFSM(uniqueCollectionID).getStartThumbFields(standardName);
			Vector dataFieldMappings = new Vector(thumbFields.length);
			for(int i=0; i < thumbFields.length; i++)
				dataFieldMappings.addElement(thumbFields[i]);

			FieldMapping[] sortFields = serverParent.getFSM(uniqueCollectionID).getStartSortFields(standardName);
			Vector sortFieldMappings = new Vector(sortFields.length);
			for(int i=0; i < sortFields.length; i++)
				sortFieldMappings.addElement(sortFields[i]);

			InsightBackendConnector ig = getBackendConnector();
			// The result may be null; it is then written as null, and the client must accept that.
			Vector searchCriteria = ig.getInitialSearchCriteria(key.getInstitutionID(), key.getCollectionID(), key.getVCID());

			if(searchCriteria != null)
			{
				// The array copy has the same purpose as in getConfigurationInfo: removal from the
				// vector during the loop must not disturb the iteration.
				FieldCriterion[] criteria = new FieldCriterion[searchCriteria.size()];
				searchCriteria.copyInto(criteria);
				for(int i=0; i < criteria.length; i++)
				{
					FieldCriterion fc = criteria[i];

					fc.fieldMapping = serverParent.getFSM(uniqueCollectionID).getFieldMappingInStandard(standardName, fc.field.fieldName);
					fc.field = null;

					if(fc.fieldMapping == null)
					{
						searchCriteria.removeElement(fc);
					}
				}
			}

			// Three objects in fixed order: data mappings, sort mappings, search criteria.
			oos.writeObject(dataFieldMappings);
			oos.writeObject(sortFieldMappings);
			oos.writeObject(searchCriteria);

			oos.flush();
		}catch(Exception e){debugOut("Exception in getCollectionInfoUpdate(): "+e+InsightUtilities.getStackTrace());}
	}

	protected void getVirtualCollectionInfo()
	{
	}

	/**
	 * Tell the client what privileges the user has.
	 */
	protected void getPrivs()
	{
		debugOut("in getPrivs().");
		try
		{
			//transmit privs
			int profileID = request.getIntegerParam("PROFILE_ID");
			// The same profile and user collection select both the privilege array and, for newer
			// clients, the permission value.
			int userCollection = request.getIntegerParam("USER_COLLECTION");

			MedeConnector backend = serverParent.getMedeConnector();
			int privs[] = backend.getPrivs(profileID, userCollection);

			debugOut("privs gathered.");
			oos.writeObject(privs);

			// The extra int is written only when the version check against 5.50.0 passes, so older
			// clients receive just the array.
			if( InsightVersion.compareVersions(request.getVersion(), new InsightVersion(5,50,0), 7) )
				oos.writeInt(backend.getMedePermissions(profileID, userCollection));

			oos.flush();
		}
		catch(Exception e){debugOut("Exception in getPrivs():\n"+InsightUtilities.getStackTrace(e));}
	}

	/**
	 * Rebuild the field standards manager and thumb cache if no one else is.
	 * A request parameter determines whether the client waits for the server
	 * to finish before returning.
	 */
	protected void rebuildFsmAndThumbCache()
	{
		debugOut("in rebuildFsmAndThumbCache().");

		// Declared outside the try so that both catch blocks can report failure through it.
		ConnectionKeeper ck = null;

		try
		{
			Integer uniqueCollectionID = getRequestUniqueCollectionID();
			boolean waitForServer = request.getBooleanParam("WAIT_FOR_SERVER");

			if (waitForServer)
			{
				//start ConnectionKeeper
				ck = new ConnectionKeeper(oos);
				// In wait mode the keeper runs on oos for the whole rebuild; sendSuccess or
				// sendFailure is called on it before the final status is read.
				ck.start();
			}

			// True means this thread now holds the rebuild lock and must release it; false means
			// another rebuild is under way and nothing is rebuilt here.
			boolean serverRebuildStarted = serverParent.getServerRebuildLock();
			boolean rebuildSuccessful = false;

			// Without waiting, the status is sent at once and the rebuild then continues after the
			// client has its answer.
			if(!waitForServer)
			{
				//send boolean telling whether we're building
				//or someone else is without waiting for the
				//server to finish
				try
				{
					// At this point rebuildSuccessful is always false, so a non-waiting client
					// only learns whether a rebuild was started.
					oos.writeBoolean(serverRebuildStarted);
					oos.writeBoolean(rebuildSuccessful);
					oos.flush();
				}
				catch (Exception e)
				{
					debugOut("Exception while sending rebuild status:\n"+InsightUtilities.getStackTrace(e));
				}
			}

			if(serverRebuildStarted)
			{
				try
				{
					serverRebuildStarted = true;

					InsightBackendConnector backend = getBackendConnector();
					ThumbnailQueryCache tqc = null;
					newLine();
					debugOut("Rebuilding field standards manager.");
					newLine();
					// The cast assumes a TrinityConnector; with any other connector the resulting
					// ClassCastException is caught below and the lock is still released.
					FieldStandardsManager fsm = ((TrinityConnector)backend).assembleFSM(uniqueCollectionID, true);
					newLine();
					debugOut("Rebuilding thumbnail query cache.");
					newLine();
					tqc = InsightSmartServer.generateThumbnailQueryCache(fsm, serverParent.getBackendParameters());

					// The new FSM and cache are installed together, and only when the cache has a
					// query list; otherwise the old ones stay in place and the rebuild counts as
					// failed.
					if(tqc != null && tqc.queryCache != null)
					{
						debugOut("Thumbnail query cache size: "+tqc.queryCache.size());
						for (int i = 0; i < tqc.queryCache.size(); i++)
						{
							ThumbnailQuery tq = (ThumbnailQuery) tqc.queryCache.elementAt(i);
							debugOut("Cache "+(i+1)+" result count: "+tq.getThumbnailResultCache().results.size());
							debugOut("TD tally count "+(i+1)+": "+tq.getThumbnailResultCache().getDistribution().totalCount);
						}
						newLine();
						debugOut("Setting field standards manager.");
						serverParent.setFSM(uniqueCollectionID, fsm);
						newLine();
						debugOut("Setting thumbnail query cache.");
						serverParent.setThumbnailQueryCache(tqc);

						// Dependent caches are cleared only after the new FSM and cache are
						// installed, so later lookups refill from the rebuilt data.
						TrinityConnector.clearuniqueListCache();
						TrinityIndexer.clearBrowserFieldsCache();

						if(serverParent.getMedePublisher() != null)
							serverParent.getMedePublisher().clearEntityInfo();

						rebuildSuccessful = true;
					}
				} //try
				catch (Exception e)
				{
					debugOut("Exception while rebuilding():\n"+InsightUtilities.getStackTrace(e));
				}
				catch (Error e)
				{
					debugOut("Error while rebuilding():\n"+InsightUtilities.getStackTrace(e));
				}
				// Placed after both catches so that the lock is released whether the rebuild
				// succeeded, threw an Exception or threw an Error.
				serverParent.releaseServerRebuildLock();
			} //if(serverRebuildStarted)
			else
			{
				debugOut("Server currently rebuilding field standards manager and thumbail query cache.");
			}

			// In wait mode the pair reads (true, true) after a successful rebuild, (true, false)
			// after a failed one and (false, false) when another rebuild held the lock.
			if (waitForServer)
			{
				if(ck != null)
					ck.sendSuccess();

			    oos.writeBoolean(serverRebuildStarted);
			    oos.writeBoolean(rebuildSuccessful);
			    oos.flush();
			} //if (waitForServer)
		}
		catch (Exception e)
		{
			debugOut("Exception in rebuildFsmAndThumbCache():\n"+InsightUtilities.getStackTrace(e));
			if(ck != null)
				ck.sendFailure();
		}
		catch (Error e)
		{
			debugOut("Error in rebuildFsmAndThumbCache():\n"+InsightUtilities.getStackTrace(e));
			if(ck != null)
				ck.sendFailure();
		}
	} //rebuildFsmAndThumbCache()

	/**
	 * Deprecated; only logs the call.
	 */
	protected void setServerFSMAndThumbCache()
	{
		debugOut("in setServerFSMAndThumbCache(). DEPRECATED");
	}

	/**
	 * Get a multi-page document.
	 */
	protected void getMultipageDocument()
	{
		debugOut("in getMultipageDocument().");
		try
		{
			long objectID = request.getLongParam("OBJECT_ID");
			long imageID = request.getLongParam("MEDIA_ID");
			CollectionKey cKey = request.getCollectionKeyParam();
			// The object ID, media ID and collection key together identify the document for the
			// backend.
			ObjectKeyWrapper key = new ObjectKeyWrapper(objectID, imageID, false, true, cKey);

			InsightBackendConnector ig = getBackendConnector();
			MultipageDocumentSeries mpd = ig.getMultipageDocument(key);

			oos.writeObject(mpd);
			oos.flush();
		}catch(Exception e){debugOut("Exception in getMultipageDocument.");}
	}

	/**
	 * Save a multi-page document.
	 */
	protected void saveMultipageDocumentSeries()
	{
		// The initial value is always overwritten by the backend result before it is sent; on an
		// exception no boolean is written.
		boolean working = true;
		debugOut("in saveMultipageDocumentSeries()");
		try
		{
			MultipageDocumentSeries mpdSeries = (MultipageDocumentSeries) request.getObjectParam("MPD_SERIES");
			debugOut("Just read in the mpdSeries");

			InsightBackendConnector ig = getBackendConnector();
			working = ig.saveMultipageDocumentSeries(mpdSeries);
			debugOut("Just returned from saveMultipageDocumentSeries");

			oos.writeBoolean(working);
			oos.flush();
		}catch(Exception e) {debugOut("exception in saving multipage document");}
	}

	/**
	 * Does a search with text inside multi-page documents.
	 */
	protected void searchMultipageDocument()
	{
		debugOut("in searchMultipageDocument()");
		try
		{
			String documentID = request.getStringParam("MPD_DOCUMENT_ID");
			String toSearch = request.getStringParam("MPD_DOCUMENT_SEARCH");
			debugOut("Received document ID: "+documentID+" and search value: '"+toSearch+"'");

			InsightBackendConnector ig = getBackendConnector();
			MpdSearchResults mpdSearchResults = ig.searchMultipageDocument(documentID, toSearch);
			oos.writeObject(mpdSearchResults);
			oos.flush();
		}
		catch(Exception exc)
		{
			debugOut("Exception in searchMultipageDocument():\n"+InsightUtilities.getStackTrace(exc));
		}
	}

	/**
	 * Get the key for media encryption.
	 */
	protected void getMediaSecurityKey()
	{
		debugOut("in getMediaSecurityKey().");
		try
		{
			String securityKey = null;
			// The key is written as returned, which may be null.
			securityKey = serverParent.getMediaSecurityKey();
	 		oos.writeObject(securityKey);
			oos.flush();
		}
		catch(Exception exc)
		{
			debugOut("Exception in getMediaSecurityKey():\n"+InsightUtilities.getStackTrace(exc));
		}
	}

	/**
	 * Get a media ticket for the user's max allowed resolution.
	 */
	protected void getMediaTicket()
	{
		debugOut("in getMediaTicket().");
		try
		{
			int profileID = request.getIntegerParam("PROFILE_ID");
			int userCollection = request.getIntegerParam("USER_COLLECTION");

			String ticket = null;

			InsightBackendConnector ig = getBackendConnector();
			// Privileges come from the backend connector here, whereas getPrivs asks the Mede
			// connector.
			int[] privs = ig.getPrivs(profileID, userCollection);
			// At least five entries are needed because the fifth one, index 4, is read as the
			// maximum resolution.
			if(privs != null && privs.length >= 5)
			{
				int maxResolution = privs[4];
				debugOut("Retrieved max resolution: "+maxResolution);
				// The ticket is requested for this connection's client IP.
				ticket = serverParent.getMediaSecurityTicket(maxResolution, clientIP);
				debugOut("Registered ticket: "+ticket);
			}
			else
			{
				debugOut("Failed to get max resolution, returning ticket: "+ticket);
			}

	 		// A null ticket is written when the privileges were too short or missing, so the
	 		// client always receives one object.
	 		oos.writeObject(ticket);
			oos.flush();
		}
		catch(Exception exc)
		{
			debugOut("Exception in getMediaTicket():\n"+InsightUtilities.getStackTrace(exc));
		}
	}

	/**
	 * Log an XML export.
	 */
	protected void logXMLExport()
	{
		debugOut("in logXMLExport()");
		try
		{
			String collectionName = request.getStringParam("COLLECTION_NAME");
			String username = request.getStringParam("USER_NAME");
			String userGroupName = request.getStringParam("SESSION_GROUP_NAME");
			int profileID = request.getIntegerParam("PROFILE_ID");
			long exportImageID = request.getLongParam("EXPORT_MEDIA_ID");
			int exportResolution = request.getIntegerParam("EXPORT_RESOLUTION");
			String exportImageUrl = request.getStringParam("EXPORT_IMAGE_URL");
			String clientLocalIP = request.getStringParam("CLIENT_LOCAL_IP");
			CollectionKey key = request.getCollectionKeyParam();

			// Nothing is written back to the client; the export is recorded only when a non-empty
			// log file name is configured.
			if(serverParent.xmlExportLogFilename != null &&
				serverParent.xmlExportLogFilename.length() > 0)
			{
				XMLExportLogger.logXMLExport(serverParent.xmlExportLogFilename, collectionName, hostIP, clientIP, clientLocalIP,
											username, userGroupName, key.getInstitutionID(), key.getCollectionID(), key.getVCID(),
											profileID, exportImageID, exportResolution, exportImageUrl);
			}
		}
		catch(Exception exc)
		{
			debugOut("Exception in logXMLExport():\n"+InsightUtilities.getStackTrace(exc));
		}
	}

	/**
	 * Converts a fuzzy date into a FuzzyDateJulianRange using UcbFuzzyDateMachine
	 * and sends it to the client.
	 */
	protected void getFuzzyDateConversion()
	{
		debugOut("in getFuzzyDateConversion().");
		try
		{
		 	String fuzzyDate = request.getStringParam("FUZZY_DATE");

			// Exactly one object is written: the range returned for the client's fuzzy date
			// string.
			FuzzyDateJulianRange range = UcbFuzzyDateMachine.getFuzzyDateJulianRange(fuzzyDate);
			oos.writeObject(range);
			oos.flush();
		}
		catch(Exception e)
		{
			debugOut("Exception in getFuzzyDateConversion():\n"+InsightUtilities.getStackTrace(e));
		}
	}

	/**
	 * Get the root level of a tree hierarchy.
	 */
	protected void getTopLevelNodes()
	{
		debugOut("in getTopLevelNodes().");
		try
		{
			String hierarchyName = request.getStringParam("HIERARCHY_NAME");

			InsightBackendConnector ig = getBackendConnector();
			Vector list;

			// The UCB connector is checked first; any other connector type yields an empty vector,
			// so the client always gets a Vector on success.
			if(ig instanceof UcbSupportConnector)
				list = ((UcbSupportConnector)ig).getTopLevelNodes(hierarchyName);
			else if(ig instanceof TrinityConnector)
				list = ((TrinityConnector)ig).getTopLevelNodes(hierarchyName);
			else
				list = new Vector(0);

			oos.writeObject(list);
			oos.flush();
		}
		catch(Exception exc)
		{
			debugOut("Exception in getTopLevelNodes():\n"+InsightUtilities.getStackTrace(exc));
		}
	}

	/**
	 * Search for child nodes in a tree hierarchy.
	 */
	protected void doTreeChildSearch()
	{
		debugOut("in doTreeChildSearch().");
		try
		{
		 	HierarchyNodeData nodeData = (HierarchyNodeData)request.getObjectParam("NODE_DATA");

			InsightBackendConnector ig = getBackendConnector();

			Vector list = new Vector(0);

			// A UCB connector can only search UCB node data; any other node type leaves the empty
			// list, which is still sent.
			if(ig instanceof UcbSupportConnector)
			{
				if(nodeData instanceof UcbHierarchyNodeData)
					list = ((UcbSupportConnector)ig).doTreeChildSearch((UcbHierarchyNodeData)nodeData);
			}
			else if(ig instanceof TrinityConnector)
			{
				list = ((TrinityConnector)ig).doTreeChildSearch(nodeData);
			}

			oos.writeObject(list);
			oos.flush();
		}
		catch(Exception exc)
		{
			debugOut("Exception in doTreeChildSearch():\n"+InsightUtilities.getStackTrace(exc));
		}
	}

	/**
	 * Get a list of the thesauruses in the system.
	 */
	protected void getThesaurusList()
	{
		debugOut("in getThesaurusList().");
		try
		{
			// Lexicon trees must be enabled before the UCB connector is asked for thesauruses.
			if(serverParent.LEXICON_TREES)
			{
				UcbSupportConnector ucbConnector = getUcbSupportConnector();
				String[] list = ucbConnector.getThesaurusList();
				// The count is followed by one string per thesaurus.
				oos.writeInt(list.length);
				for(int i=0; i<list.length; i++)
					oos.writeObject(list[i]);
			}
			else
			{
				// When disabled, a zero count keeps the same framing, so the client reads no
				// names.
				oos.writeInt(0);
			}
	 		oos.flush();
		}
		catch(Exception exc)
		{
			debugOut("Exception in getThesaurusList():\n"+InsightUtilities.getStackTrace(exc));
		}
	}

}
