/*
 * Answers client requests, one handler method per request type, over a serialized object stream.
 * Each handler reads its named inputs from the current request, asks the parent server or a
 * backend connector for data, then writes a reply to the output stream and flushes it. The order
 * of writes in each handler is the format the client must read back in the same order. Handlers
 * log exceptions through debugOut and do not rethrow them, so a failure before the first write
 * leaves that request with no reply. Most hierarchy and term handlers choose their work by
 * checking the runtime type of the backend connector.
 */
package com.talrabex.insight.server;

import com.talrabex.insight.server.backend.InsightBackendConnector;
import com.talrabex.insight.server.backend.TrinityConnector;
import com.talrabex.insight.server.hierarchy.HierarchyAncillaryData;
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
import java.util.List;
import java.util.Vector;

/**
 * Holds the state shared by all handlers: the parent server, both addresses, the reply stream and
 * the request being served. Each handler reads request and writes to oos, so both must be set
 * before any handler runs.
 */
public class InsightSmartServicer
	implements Runnable, InsightServicerCommands
{
	/**
	 * Source of the field standards managers, the rebuild lock, the caches, the Mede connector and
	 * the media keys and tickets; it is null until something assigns it.
	 */
	protected InsightSmartServer serverParent = null;

	/**
	 * Used to register media tickets and to fill the client column of the XML export log.
	 */
	protected String clientIP;

	/**
	 * In the shown handlers this is read only when an XML export is logged.
	 */
	protected String hostIP;

	/**
	 * Every reply goes through this stream, and each handler flushes it after writing so the
	 * client is not left waiting on buffered data.
	 */
	protected ObjectOutputStream oos;

	/**
	 * Handlers read their parameters from it by name, for example PROFILE_ID or HIERARCHY_NAME.
	 */
	protected InsightRequest request;

	/**
	 * Replies with three objects in this order: the start thumbnail fields, the start sort fields
	 * and the initial search criteria, which may be null.
	 */
	protected void getCollectionInfoUpdate()
	{
		debugOut("in getCollectionInfoUpdate().");
		try
		{
			Integer uniqueID = getRequestUniqueCollectionID();
			CollectionKey collectionKey = request.getCollectionKeyParam();

			String standardName = request.getStringParam("STANDARD_NAME");
			debugOut("standardName: "+standardName, 3);

			// The array from the field standards manager is copied into a Vector of the same size,
			// so the client receives Vectors rather than arrays.
			FieldMapping fields[] = serverParent.getFSM(uniqueID).getStartThumbFields(standardName);
			Vector startThumbFields = new Vector(fields.length);
			for (int i=0; i<fields.length; i++) startThumbFields.addElement(fields[i]);

			fields = serverParent.getFSM(uniqueID).getStartSortFields(standardName);
			Vector startSortFields = new Vector(fields.length);
			for (int i=0; i<fields.length; i++) startSortFields.addElement(fields[i]);

			// replace each criterion's field with its mapping in the standard; drop unmapped ones
			Vector initSearchCriteria = getBackendConnector().getInitialSearchCriteria(collectionKey.getInstitutionID(), collectionKey.getCollectionID() , collectionKey.getVCID() );
			// A null result from the backend skips the mapping step and is written as null at the
			// third write.
			if (initSearchCriteria != null)
			{
				// The loop walks a snapshot array because removeElement changes the Vector. For
				// criteria [A, B, C] with B unmapped, the loop still visits A, B and C, and the
				// Vector ends up as [A, C].
				FieldCriterion fieldCriteria[] = new FieldCriterion[initSearchCriteria.size()];
				initSearchCriteria.copyInto(fieldCriteria);
				for (int i=0; i<fieldCriteria.length; i++)
				{
					FieldCriterion fieldCriterion = fieldCriteria[i];
					// The lookup needs the criterion's original field name, so it has to run
					// before field is cleared on the next line.
					fieldCriterion.fieldMapping = serverParent.getFSM(uniqueID).getFieldMappingInStandard(standardName, fieldCriterion.field.fieldName);
					// Each criterion that is sent carries only its mapping in the requested
					// standard, not the raw field.
					fieldCriterion.field = null;
					if (fieldCriterion.fieldMapping == null)
					{
						initSearchCriteria.removeElement(fieldCriterion);
					}
				}
			}

			oos.writeObject(startThumbFields);
			oos.writeObject(startSortFields);
			oos.writeObject(initSearchCriteria);
			oos.flush();
		}
		catch (Exception ex)
		{
			debugOut("Exception in getCollectionInfoUpdate(): "+ex+InsightUtilities.getStackTrace());
		}
	}

	// Intentionally does nothing.
	protected void getVirtualCollectionInfo()
	{
	}

	/**
	 * Writes the privilege int array and, for newer clients, one extra int of Mede permissions.
	 * The client has to know which of these two formats to expect.
	 */
	protected void getPrivs()
	{
		debugOut("in getPrivs().");

		try
		{
			int userID = request.getIntegerParam("PROFILE_ID");
			int userCollection = request.getIntegerParam("USER_COLLECTION");

			MedeConnector medeConnector = serverParent.getMedeConnector();
			int privs[] = (medeConnector.getPrivs(userID, userCollection));

			debugOut("privs gathered.");
			oos.writeObject(privs);

			// Clients from 5.50 on also receive the Mede permissions
			InsightVersion version530 = new InsightVersion(5, 50, 0);
			// The extra int is written only when compareVersions returns true for the request's
			// version against 5.50.0. For any other version the reply ends after the array.
			if (InsightVersion.compareVersions(request.getVersion(), version530, 7) )
			{
				int mmiePermissions = medeConnector.getMedePermissions( userID, userCollection );
				oos.writeInt(mmiePermissions);
			}

			oos.flush();
		}
		catch (Exception ex)
		{
			debugOut("Exception in getPrivs():\n"+InsightUtilities.getStackTrace(ex));
		}
	}

	/**
	 * Replies with two booleans: whether the rebuild lock was acquired and whether the rebuild
	 * succeeded. WAIT_FOR_SERVER decides whether they are sent before the rebuild starts or after
	 * it ends.
	 */
	protected void rebuildFsmAndThumbCache()
	{
		debugOut("in rebuildFsmAndThumbCache().");
		ConnectionKeeper connectionKeeper = null;
		try
		{
			Integer uniqueID = getRequestUniqueCollectionID();

			boolean waitForServer = request.getBooleanParam("WAIT_FOR_SERVER");

			if (waitForServer)
			{
				// The keeper is given the same reply stream and is started before the lock
				// attempt. It stays active for the whole rebuild and is ended with sendSuccess or
				// sendFailure.
				connectionKeeper = new ConnectionKeeper(oos);
				connectionKeeper.start();
			}

			//set a flag on the mainserver that prevents multiple rebuilds at a time
			boolean serverLockSuccessful = serverParent.getServerRebuildLock();
			boolean cacheRebuildSuccess = false;

			// In the early reply cacheRebuildSuccess is still false. For example, a client that
			// gets the lock receives true then false immediately, whatever the rebuild later does.
			if (!waitForServer)
			{
				oos.writeBoolean(serverLockSuccessful);
				oos.writeBoolean(cacheRebuildSuccess);
				oos.flush();
			}

			if (serverLockSuccessful)
			{
				try
				{
					InsightBackendConnector backend = getBackendConnector();
					newLine();
					debugOut("Rebuilding field standards manager.");
					newLine();
					// The cast assumes a Trinity backend. With any other connector the
					// ClassCastException is caught just below, and the lock is still released.
					FieldStandardsManager fsm = ((TrinityConnector)backend).assembleFSM(uniqueID, true);

					newLine();
					debugOut("Rebuilding thumbnail query cache.");
					newLine();
					// The new manager is passed in directly, so the query cache is built from the
					// new field standards before either is installed.
					ThumbnailQueryCache tqc = InsightSmartServer.generateThumbnailQueryCache(fsm, serverParent.getBackendParameters());

					// The new manager and cache replace the old ones only when the cache has a
					// query list. Otherwise the previous ones stay in use and cacheRebuildSuccess
					// stays false.
					if (tqc != null && tqc.queryCache != null)
					{
						debugOut("Thumbnail query cache size: "+tqc.queryCache.size());
						// This loop only logs the result size and distribution tally for each
						// cached query, with the count starting at 1.
						for(int i=0;i<tqc.queryCache.size();i++ ) {
							ThumbnailQuery tq = (ThumbnailQuery)tqc.queryCache.elementAt(i);
							debugOut("Cache "+(i+1)+" result count: "+tq.getThumbnailResultCache().results.size());

							debugOut("TD tally count "+(i+1)+": "+tq.getThumbnailResultCache().getDistribution().totalCount);
						}

						newLine();
						debugOut("Setting field standards manager.");
						// Once the new state is installed, the unique list, browser field and
						// publisher entity caches are cleared so later requests are answered from
						// the new data.
						serverParent.setFSM(uniqueID, fsm);

						newLine();
						debugOut("Setting thumbnail query cache.");
						serverParent.setThumbnailQueryCache(tqc);

						// clear the unique_list cache
						TrinityConnector.clearuniqueListCache();
						TrinityIndexer.clearBrowserFieldsCache();
						// Clear publisher cache.
						if (serverParent.getMedePublisher() != null)
						{
							serverParent.getMedePublisher().clearEntityInfo();
						}
						cacheRebuildSuccess = true;
					} // END "if ThumbnailQueryCache is good"
				}
				catch (Exception ex)
				{
					debugOut("Exception while rebuilding():\n"+InsightUtilities.getStackTrace(ex));
				}
				catch (Error er)
				{
					debugOut("Error while rebuilding():\n"+InsightUtilities.getStackTrace(er));
				}

				// Both Exception and Error from the rebuild are caught above, so the lock is
				// released on every path that acquired it.
				serverParent.releaseServerRebuildLock();
			} // END "if rebuild lock acquired"
			else
				debugOut("Server currently rebuilding field standards manager and thumbail query cache.");

			// Sending the booleans back is only applicable if we've handled the
			// ConnectionKeeper
			if (waitForServer)
			{
				if (connectionKeeper != null)
					connectionKeeper.sendSuccess();

				oos.writeBoolean(serverLockSuccessful);
				oos.writeBoolean(cacheRebuildSuccess);
				oos.flush();
			}
		}
		catch (Exception ex)
		{
			// After an outer failure the keeper, if one was started, is sent the failure signal.
			// The two booleans are then not sent on this path.
			debugOut("Exception in rebuildFsmAndThumbCache():\n"+InsightUtilities.getStackTrace(ex));
			if (connectionKeeper != null)
				connectionKeeper.sendFailure();
		}
		catch (Error er)
		{
			debugOut("Error in rebuildFsmAndThumbCache():\n"+InsightUtilities.getStackTrace(er));
			if (connectionKeeper != null)
				connectionKeeper.sendFailure();
		}
	}

	/**
	 * Writes nothing to the stream, so clients must not wait for a reply to this command.
	 */
	protected void setServerFSMAndThumbCache()
	{
		debugOut("in setServerFSMAndThumbCache(). DEPRECATED");
	}

	/**
	 * Sends one MultipageDocumentSeries for the object and media IDs in the collection given in
	 * the request. On an exception the log message has no stack trace and nothing is written.
	 */
	protected void getMultipageDocument()
	{
		debugOut("in getMultipageDocument().");

		try
		{
			long objectID = request.getLongParam("OBJECT_ID");
			long mediaID = request.getLongParam("MEDIA_ID");
			CollectionKey collectionKey = request.getCollectionKeyParam();

			// The two boolean flags are passed to the wrapper exactly as given here.
			ObjectKeyWrapper objectKeyWrapper = new ObjectKeyWrapper(objectID, mediaID, false, true, collectionKey);

			MultipageDocumentSeries mpdSeries = getBackendConnector().getMultipageDocument(objectKeyWrapper);
			oos.writeObject(mpdSeries);
			oos.flush();
		}
		catch(Exception ex)
		{
			debugOut("Exception in getMultipageDocument.");
		}
	}


	/**
	 * Writes a single boolean, the backend's save result. If reading the series or saving it
	 * throws, nothing is written.
	 */
	protected void saveMultipageDocumentSeries()
	{
		debugOut("in saveMultipageDocumentSeries()");

		try
		{
			MultipageDocumentSeries mpdSeries = (MultipageDocumentSeries)request.getObjectParam("MPD_SERIES");
			debugOut("Just read in the mpdSeries");

			boolean success = getBackendConnector().saveMultipageDocumentSeries(mpdSeries);
			debugOut("Just returned from saveMultipageDocumentSeries");

			oos.writeBoolean(success);
			oos.flush();
		}
		catch (Exception eatIt){debugOut("exception in saving multipage document");}
	}
		
	// Quick search within a multipage document
	protected void searchMultipageDocument()
	{
		debugOut("in searchMultipageDocument()");

		try
		{
			String mpdDocumentID = request.getStringParam("MPD_DOCUMENT_ID");
			String searchTerm = request.getStringParam("MPD_DOCUMENT_SEARCH");

			debugOut("Received document ID: " + mpdDocumentID + " and search value: '" + searchTerm + "'");
			
			// Whatever the backend returns, including null, is written to the client unchanged.
			MpdSearchResults mpdSearchResults = getBackendConnector().searchMultipageDocument(mpdDocumentID, searchTerm);
			oos.writeObject(mpdSearchResults);
			oos.flush();
		}
		catch (Exception ex)
		{
			debugOut("Exception in searchMultipageDocument():\n" + InsightUtilities.getStackTrace(ex));
		}
	}
	
	/**
	 * Writes whatever key object the parent server holds, possibly null.
	 */
	protected void getMediaSecurityKey()
	{
		debugOut("in getMediaSecurityKey().");
		try
		{
			Object mediaSecurityKey = null;
			mediaSecurityKey = serverParent.getMediaSecurityKey();
			oos.writeObject(mediaSecurityKey);
			oos.flush();
		}
		catch(Exception ex)
		{
			debugOut("Exception in getMediaSecurityKey():\n"+InsightUtilities.getStackTrace(ex));
		}
	}

	// Registers a media security ticket for the client's IP, limited to the
	// user's maximum resolution privilege, and sends it to the client.
	protected void getMediaTicket()
	{
		debugOut("in getMediaTicket().");

		try
		{
			int userID = request.getIntegerParam("PROFILE_ID");
			int userCollection = request.getIntegerParam("USER_COLLECTION");

			String mp5deString = null;

			// These privileges come from the backend connector, whereas getPrivs gets them from
			// the Mede connector.
			int privs[] = getBackendConnector().getPrivs(userID, userCollection);

			// The maximum resolution is read from index 4, so at least five entries are needed. A
			// null array or one of length 3, for example, skips ticket registration and writes
			// null.
			if (privs != null && privs.length >= 5)
			{
				int intMaxRes = privs[4];	// set max res from profile
				debugOut("Retrieved max resolution: "+ intMaxRes);
				mp5deString = serverParent.getMediaSecurityTicket(intMaxRes, clientIP);
				debugOut("Registered ticket.");
			}//end if got max res
			else debugOut("Failed to get max resolution, returning ticket: "+ mp5deString);

			oos.writeObject(mp5deString);
			oos.flush();
		}
		catch(Exception ex)
		{
			debugOut("Exception in getMediaTicket():\n"+InsightUtilities.getStackTrace(ex));
		}
	}


	/**
	* Logs XML export events.
	*/
	protected void logXMLExport()
	{
		// Writes nothing back to the client. It only appends a record to the server's export log,
		// using both the client's remote address and the local address it reports.
		debugOut("in logXMLExport()");

		try
		{
			String collectionName = request.getStringParam("COLLECTION_NAME");
			String userName = request.getStringParam("USER_NAME");
			String sessionGroupName = request.getStringParam("SESSION_GROUP_NAME");
			int profileID = request.getIntegerParam("PROFILE_ID");

			long exportMediaID = request.getLongParam("EXPORT_MEDIA_ID");
			int exportResolution = request.getIntegerParam("EXPORT_RESOLUTION");
			String exportImageFilename = request.getStringParam("EXPORT_IMAGE_URL");
			String clientLocalAddress = request.getStringParam("CLIENT_LOCAL_IP");

			CollectionKey collectionKey = request.getCollectionKeyParam();

			// When no log file name is set, or it is empty, the request has no effect.
			if (serverParent.xmlExportLogFilename != null && serverParent.xmlExportLogFilename.length() > 0)
			{
				XMLExportLogger.logXMLExport(
					serverParent.xmlExportLogFilename,
					collectionName,
					hostIP,
					clientIP,
					clientLocalAddress,
					userName,
					sessionGroupName,
					collectionKey.getInstitutionID(),
					collectionKey.getCollectionID(),
					collectionKey.getVCID(),
					profileID,
					exportMediaID,
					exportResolution,
					exportImageFilename);
			}// END "if log file is defined"
		}
		catch (Exception ex)
		{
			debugOut("Exception in logXMLExport():\n"+InsightUtilities.getStackTrace(ex));
		}
	}

	/**
	 * Converts the FUZZY_DATE string with the static fuzzy date converter and writes the resulting
	 * Julian range object.
	 */
	protected void getFuzzyDateConversion()
	{
		debugOut("in getFuzzyDateConversion().");
		try
		{
			String fuzzyDate = request.getStringParam("FUZZY_DATE");

			FuzzyDateJulianRange fuzzyDateRange = UcbFuzzyDateMachine.getFuzzyDateJulianRange(fuzzyDate);
			oos.writeObject(fuzzyDateRange);
			oos.flush();
		}
		catch(Exception ex)
		{
			debugOut("Exception in getFuzzyDateConversion():\n"+InsightUtilities.getStackTrace(ex));
		}
	}

	/**
	 * Checks for the UCB connector before the Trinity one. Any other connector gets an empty
	 * Vector rather than null.
	 */
	protected void getTopLevelNodes()
	{
		debugOut("in getTopLevelNodes().");
		try
		{
			String hierarchyName = request.getStringParam("HIERARCHY_NAME");
			InsightBackendConnector backendConnector = getBackendConnector();
			Vector rootNodes = null;

			if (backendConnector instanceof UcbSupportConnector)
			{
				// UCB code
				rootNodes = ((UcbSupportConnector)backendConnector).getTopLevelNodes(hierarchyName);
			}
			else
			if (backendConnector instanceof TrinityConnector)
			{
				// UCB code wrapper
				rootNodes = ((TrinityConnector)backendConnector).getTopLevelNodes(hierarchyName);
			}
			else
			{
				rootNodes = new Vector(0);
			}

			oos.writeObject(rootNodes);
			oos.flush();
		}
		catch(Exception ex)
		{
			debugOut("Exception in getTopLevelNodes():\n"+InsightUtilities.getStackTrace(ex));
		}//end try-catch
	}//end getTopLevelNodes()


	/**
	 * children starts as an empty Vector. A UCB connector is used only when the node data is the
	 * UCB subtype; otherwise, or with an unknown connector, the empty Vector is sent.
	 */
	protected void doTreeChildSearch()
	{
		debugOut("in doTreeChildSearch().");
		try
		{
			HierarchyNodeData hierarchyNodeData = (HierarchyNodeData)request.getObjectParam("NODE_DATA");
			InsightBackendConnector backendConnector = getBackendConnector();
			Vector children = new Vector(0);


			if (backendConnector instanceof UcbSupportConnector)
			{
				if (hierarchyNodeData instanceof UcbHierarchyNodeData)
				{
					// UCB code
					UcbHierarchyNodeData ucbHierarchyNodeData = (UcbHierarchyNodeData)hierarchyNodeData;
					children = ((UcbSupportConnector)backendConnector).doTreeChildSearch(ucbHierarchyNodeData);
				}
			}
			else if (backendConnector instanceof TrinityConnector)
			{
				children = ((TrinityConnector)backendConnector).doTreeChildSearch(hierarchyNodeData);
			}

			oos.writeObject(children);
			oos.flush();
		}
		catch(Exception ex)
		{
			debugOut("Exception in doTreeChildSearch():\n"+InsightUtilities.getStackTrace(ex));
		}//end try-catch
	}//end doTreeChildSearch()

	/**
	 * Writes a count followed by that many name strings. When lexicon trees are off the count is
	 * 0, so the client reads no names.
	 */
	protected void getThesaurusList()
	{
		debugOut("in getThesaurusList().");
		try
		{
			if (serverParent.LEXICON_TREES)
			{
				UcbSupportConnector supportConnector = getUcbSupportConnector();
				String names[] = supportConnector.getThesaurusList();
				oos.writeInt(names.length);
				for (int i=0; i<names.length; i++)
					oos.writeObject(names[i]);
			}
			else
			{
				oos.writeInt(0);
			}

			oos.flush();
		}
		catch(Exception ex)
		{
			debugOut("Exception in getThesaurusList():\n"+InsightUtilities.getStackTrace(ex));
		}
	}

	/**
	 * Writes the total row count as an int, then the result Vector. With a UCB connector, START
	 * and LENGTH are ignored and the count stays at the MutableInteger's initial value. With any
	 * other connector the Vector is null.
	 */
	protected void doTermSearch()
	{
		debugOut("in doTermSearch().");
		try
		{
			String thesaurusName = request.getStringParam("THESAURUS_NAME");
			String searchTerm = request.getStringParam("TERM");
			int start = request.getIntegerParam("START");
			int length = request.getIntegerParam("LENGTH");
		
			InsightBackendConnector backendConnector = getBackendConnector();
			Vector treeSearch = null;
			MutableInteger totalRowCount = new MutableInteger();
		
			if (backendConnector instanceof UcbSupportConnector)
			{
				treeSearch = ((UcbSupportConnector)backendConnector).doTermSearch(thesaurusName, searchTerm);
			}
			else if (backendConnector instanceof TrinityConnector)
			{
				// paged search; fills in the total row count
				treeSearch = ((TrinityConnector)backendConnector).doTermSearch(thesaurusName, searchTerm, start, length, totalRowCount);
			}

			// The count must come first because the client reads the int before the object.
			oos.writeInt(totalRowCount.getValue());
			oos.writeObject(treeSearch);
			oos.flush();
		}catch(Exception ex){
			debugOut("Exception in doTermSearch():\n"+InsightUtilities.getStackTrace(ex));
		}
	}

	/**
	 * Only a Trinity connector computes a path. With a UCB connector the empty statement does
	 * nothing and null is written, as it is with any other connector.
	 */
	protected void doTreePathSearch()
	{
		debugOut("in doTreePathSearch().");
		try
		{
			HierarchyNodeData hierarchyNodeData = (HierarchyNodeData)request.getObjectParam("NODE_DATA");

			InsightBackendConnector backendConnector = getBackendConnector();
			Vector treePath = null;

			if (backendConnector instanceof UcbSupportConnector);
			else if (backendConnector instanceof TrinityConnector)
			{
				treePath = 	((TrinityConnector)backendConnector).doTreePathSearch(hierarchyNodeData);
			}

			oos.writeObject(treePath);
			oos.flush();
		}catch(Exception ex){
			debugOut("Exception in doTreePathSearch():\n"+InsightUtilities.getStackTrace(ex));
		}//end try-catch
	}//end doTreePathSearch()

	/**
	 * Like doTreePathSearch, only a Trinity connector gives ancillary data. Every other case
	 * writes null.
	 */
	protected void doAncillarySearch()
	{
		debugOut("in doAncillarySearch().");
		try
		{
			HierarchyNodeData hierarchyNodeData = (HierarchyNodeData)request.getObjectParam("NODE_DATA");
			InsightBackendConnector backendConnector = getBackendConnector();
			HierarchyAncillaryData ancillaryData = null;

			if (backendConnector instanceof UcbSupportConnector);
			else if (backendConnector instanceof TrinityConnector)
			{
				ancillaryData = ((TrinityConnector)backendConnector).doAncillarySearch(hierarchyNodeData);
			}

			oos.writeObject(ancillaryData);
			oos.flush();
		}
		catch(Exception ex){
			debugOut("Exception in doAncillarySearch():\n"+InsightUtilities.getStackTrace(ex));
		}//end try-catch
	}//end doAncillarySearch()

	
	/**
	 * Writes false unless a Trinity connector reports the term path as added under the local
	 * vocabulary root.
	 */
	public void addLocalNodePath() {
		debugOut("in addLocalNodePath().");
		try {
			String hierarchyName  = request.getStringParam("HIERARCHY_NAME");
			String localVocabRoot = request.getStringParam("LOCAL_VOCABULARY_ROOT_NAME");
			Field displayField    = (Field) request.getObjectParam("FIELD");
			String term                = request.getStringParam("TERM");

			InsightBackendConnector backendConnector = getBackendConnector();
			boolean addSuccessful = false;

			if (backendConnector instanceof TrinityConnector) {
				addSuccessful = ((TrinityConnector)backendConnector).addLocalNodePath(hierarchyName, localVocabRoot, displayField, term);
			}

			oos.writeBoolean(addSuccessful);
			oos.flush();
		}catch(Exception ex){
			debugOut("Exception in addLocalNodePath():\n"+InsightUtilities.getStackTrace(ex));
		}//end try-catch
	}//end addLocalNodePath()


	/**
	 * Writes an empty Vector unless a Trinity connector supplies the terms.
	 */
	public void getTermsInHierarchy()
	{
		debugOut("in getTermsInHierarchy().");
		try
		{
			String hierarchyName = request.getStringParam("HIERARCHY_NAME");

			InsightBackendConnector backendConnector = getBackendConnector();
			Vector termsInHierarchyVec = new Vector(0);

			if (backendConnector instanceof TrinityConnector) {
				termsInHierarchyVec = ((TrinityConnector)backendConnector).getTermsInHierarchy(hierarchyName);
			}

			oos.writeObject(termsInHierarchyVec);
			oos.flush();
		}catch(Exception ex){
			debugOut("Exception in getTermsInHierarchy():\n"+InsightUtilities.getStackTrace(ex));
		}//end try-catch
	}//end getTermsInHierarchy()


	/**
	 * Unlike getTermsInHierarchy, this writes null rather than an empty collection when the
	 * connector is not Trinity.
	 */
	public void getHierarchyNames()
	{
		debugOut("in getHierarchyNames().");
		try
		{
			InsightBackendConnector backendConnector = getBackendConnector();
			List hierarchyNames = null;

			if (backendConnector instanceof TrinityConnector) {
				hierarchyNames = ((TrinityConnector)backendConnector).getHierarchyNames();
			}

			oos.writeObject(hierarchyNames);
			oos.flush();
		}catch(Exception ex){
			debugOut("Exception in getHierarchyNames():\n"+InsightUtilities.getStackTrace(ex));
		}//end try-catch
	}//end getHierarchyNames()


	/**
	 * Writes false for non-Trinity connectors, so the client cannot tell that case apart from a
	 * term that was not found.
	 */
	public void isTermInHierarchy()
	{
		debugOut("in isTermInHierarchy().");
		try {
			String hierarchyName = request.getStringParam("HIERARCHY_NAME");
			String term                = request.getStringParam("TERM");

			InsightBackendConnector backendConnector = getBackendConnector();
			boolean inHierarchy = false;

			if (backendConnector instanceof TrinityConnector) {
				inHierarchy = ((TrinityConnector)backendConnector).isTermInHierarchy(hierarchyName, term);
			}

			oos.writeBoolean(inHierarchy);
			oos.flush();
		}
		catch(Exception ex) {
			debugOut("Exception in isTermInHierarchy():\n"+InsightUtilities.getStackTrace(ex));
		}//end try-catch
	}//end isTermInHierarchy()

	/**
	 * Writes exactly one int in both branches. When Jtips are off it is 0 and the UCB connector is
	 * not used.
	 */
	protected void getJtipLevelCount()
	{
		debugOut("in getJtipLevelCount().");

		try
		{
			String mediaIDString = request.getStringParam("MEDIA_ID");
			int levelCount = 0; 
			if (serverParent.JTIPS)
			{
				levelCount = getUcbSupportConnector().getJtipLevelCount(mediaIDString);	
				oos.writeInt(levelCount);
			}
			else
			{
				oos.writeInt(0);
			}
			oos.flush();
		}
		catch(Exception ex)
		{
			debugOut("Exception in getJtipLevelCount(): "+ex+".");
		}
	}

	/**
	 * When Jtips are off the image stays null, so the client receives null.
	 */
	protected void getJtipImage()
	{
		debugOut("in getJtipImage().");
		try
		{
			long mediaIDLong = request.getLongParam("MEDIA_ID");
			int resolutionLevel = request.getIntegerParam("RESOLUTION");
			InsightJtipImage insightJtipImage = null;
			if (serverParent.JTIPS)
			{
				debugOut("Retrieving Jtip image '"+mediaIDLong+"' at resolution "+resolutionLevel+".");
				insightJtipImage = getUcbSupportConnector().getJtipImage(mediaIDLong, resolutionLevel);
				debugOut("InsightJtipImage '"+mediaIDLong+"' received: "+insightJtipImage);
				oos.writeObject(insightJtipImage);
			}
			else
			{
				oos.writeObject(insightJtipImage);
			}
			oos.flush();
		}
		catch(Exception ex)
		{
			debugOut("Exception in getJtipImage(): "+ex+".");
		}
	}

	/**
	 * When Jtips are off, null is written in place of the image Vector.
	 */
	protected void getJtipImages()
	{
		debugOut("in getJtipImages().");

		try
		{
			long mediaIDLong = request.getLongParam("MEDIA_ID");
			Vector jtipImages = null;
			if (serverParent.JTIPS)
			{
				jtipImages = getUcbSupportConnector().getJtipImages(mediaIDLong);
				oos.writeObject(jtipImages);
			}
			else
			{
				oos.writeObject(jtipImages);
			}
			oos.flush();
		}
		catch(Exception ex)
		{
			debugOut("Exception in getJtipImages(): "+ex+".");
		}
	}
}
