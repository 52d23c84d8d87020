package com.talrabex.insight.server;
import com.talrabex.insight.server.backend.InsightBackendConnector;
import com.talrabex.insight.server.backend.TrinityConnector;
import com.talrabex.insight.server.indexer.TrinityIndexer;
import com.talrabex.insight.server.inscribe.MedeConnector;
import com.talrabex.insight.server.mpd.MultipageDocumentSeries;
import com.talrabex.insight.server.usergroup.UserGroupConnection;
import java.io.ObjectOutputStream;
import java.util.Vector;

/**
 * The Insight Smart Servicer is a service provider for client requests. The Smart
 * Servicer will conduct any conversation that follows a connection from an Insight
 * client or administration interface to facilitate communication with the back-end.
 * Clients are serviced as per the contract contained in the InsightServicerCommands
 * interface.
 *
 */
public class InsightSmartServicer implements Runnable, InsightServicerCommands
{
	protected InsightSmartServer serverParent;
	
	protected String clientIP;
	
	protected String hostIP;

	protected ObjectOutputStream oos;
	
	protected InsightRequest request;
	
	//**** begin command handlers *****************************
	
	protected void getTallyMarks()
	{
		debugOut("in getTallyMarks().");
		try
		{
		
			Integer uniqueCollectionID = getRequestUniqueCollectionID();
                        String groupName = request.getStringParam("SESSION_GROUP_NAME");				
                        String groupCodeKey = request.getStringParam("SESSION_GROUP_CODE_KEY");				
                        String clientLocalIP = request.getStringParam("CLIENT_LOCAL_IP");				
                        String username = request.getStringParam("USER_NAME");				
                        ThumbnailQuery tQuery = (ThumbnailQuery) request.getObjectParam("THUMBNAIL_QUERY");				
                        int tallyIndex = request.getIntegerParam("TALLY_INDEX");				
                        int length = request.getIntegerParam("LENGTH");				
						
                        boolean dynamicDistribution = InsightVersion.compareVersions(request.getVersion(), new InsightVersion(3, 10, 9), 7);
			
			ThumbnailDistribution td = null;
                        DynamicThumbnailDistribution dtd = null;
			
                        UserGroupConnection ugc = serverParent.getUserGroupConnection(groupName, groupCodeKey, clientIP, clientLocalIP, true, hostIP, username,
			 tQuery != null ? tQuery.getInstitutionID() : null, tQuery != null ? tQuery.getCollectionID() : null, tQuery != null ? tQuery.getVCID() : null);
			
			if (ugc != null) {
                            ThumbnailQuery tq = ugc.getThumbnailQueryCache().getThumbnailQuery(tQuery.getGroupID());

                            if (tq == null) {
                                long time = System.currentTimeMillis();
                                tq = doThumbnailQuery(tQuery, ugc, uniqueCollectionID);
                                debugOut("Time for call to doThumbnailQuery(): " + (System.currentTimeMillis() - time));

                                ugc.getThumbnailQueryCache().addThumbnailQuery(tq, true);
                            }

                            if (tq != null) {
                                ThumbnailResultCache trc = tq.getThumbnailResultCache();

                                if (trc != null) {
                                    td = trc.getDistribution();
                                    dtd = trc.getDynamicDistribution();
                                } else {
                                    debugOut("Thumbnail result cache not found for group " + tQuery.getGroupID() + ".");
                                }
                            } else {
                                debugOut("Thumbnail query not found for group " + tQuery.getGroupID() + ".");
                            }
                        }			
			// sending tally marks.
			if (td == null && dtd == null) {
				
				oos.writeObject(null);
				
			} else {
                            
                            Vector tallyMarks = null;
                            
                           debugOut("dynamicDistribution: " + dynamicDistribution);
			
                            if (dynamicDistribution) {
                                tallyMarks = dtd.getTallyMarks(tallyIndex, length);
                            } else {
                                tallyMarks = td.getTallyMarks(tallyIndex, length);
                            }

                            debugOut("Sending " + tallyMarks.size() + " tally mark(s).");
                            oos.writeObject(tallyMarks);
			}
			
			oos.flush();
			
		}
		catch (Exception exc)
		{
			debugOut("Exception in getTallyMarks():\n" + InsightUtilities.getStackTrace(exc));
		}
	}
	
	protected void getThumbnails()
	{
		debugOut("in getThumbnails().");
		
		ConnectionKeeper ck = new ConnectionKeeper(oos);		
		try
		{			
			Integer uniqueCollectionID = getRequestUniqueCollectionID();
			String groupName = request.getStringParam("SESSION_GROUP_NAME");				
			String groupCodeKey = request.getStringParam("SESSION_GROUP_CODE_KEY");				
			String clientLocalIP = request.getStringParam("CLIENT_LOCAL_IP");				
			String username = request.getStringParam("USER_NAME");				
			Vector tallyMarks = (Vector) request.getObjectParam("TALLY_MARKS");				
			ThumbnailQuery tQuery = (ThumbnailQuery) request.getObjectParam("THUMBNAIL_QUERY");				
			
			// Keep the connection alive while the thumbnails are gathered.
			ck.start();
			
			ThumbnailResultCache trc = null;
			
                        UserGroupConnection ugc = serverParent.getUserGroupConnection(groupName, groupCodeKey, clientIP, clientLocalIP, true, hostIP, username,
			 tQuery != null ? tQuery.getInstitutionID() : null, tQuery != null ? tQuery.getCollectionID() : null, tQuery != null ? tQuery.getVCID() : null);
			
			if (ugc != null) {
                            ThumbnailQuery tq = ugc.getThumbnailQueryCache().getThumbnailQuery(tQuery.getGroupID());

                            if (tq == null) {
                                long time = System.currentTimeMillis();
                                tq = doThumbnailQuery(tQuery, ugc, uniqueCollectionID);
                                debugOut("Time for call to doThumbnailQuery(): " + (System.currentTimeMillis() - time));

                                ugc.getThumbnailQueryCache().addThumbnailQuery(tq, true);
                            }

                            if (tq != null) {								

                                trc = tq.getThumbnailResultCache();

                                if (trc == null) {
                                    debugOut("Thumbnail result cache not found for group " + tQuery.getGroupID() + ".");
                                }
                            } else {
                                debugOut("Thumbnail query not found for group " + tQuery.getGroupID() + ".");
                            }
			}
			
			// sending thumbnails.
			if (trc == null) {
				
				ck.sendSuccess();
				
				oos.writeInt(0); // Indicates no thumbnails returned.
				
			} else {
				
				debugOut("Requesting " + tallyMarks.size() + " thumbnail(s).");
				
				Vector results = trc.getThumbnails(tallyMarks);
				
				debugOut("Sending " + results.size() + " thumbnail(s).");
				
				ck.sendSuccess();
				
				oos.writeInt(results.size());
				
				for (int i = 0; i < results.size(); i++)
				{
					oos.writeObject(results.elementAt(i));
				}
			}
			
			oos.flush();
			
		}
		catch (Exception e)
		{
			ck.sendFailure();
			debugOut("Exception in getThumbnails():\n" + InsightUtilities.getStackTrace(e));
		}
	}
	
	protected void getSingleURL()
	{
		debugOut("in getSingleURL().");
		try
		{
			int profileID = request.getIntegerParam("PROFILE_ID");
			int userCollection = request.getIntegerParam("USER_COLLECTION");
			boolean isObjectID = request.getBooleanParam("IS_OBJECT_ID");
			long imageID = request.getLongParam("MEDIA_ID");
			int resolutionDesired = request.getIntegerParam("RESOLUTION");
			String instID = request.getStringParam("INSTITUTION_ID", "UNAVAILABLE");
			String vcID = request.getStringParam("VCID", "UNAVAILABLE");
			boolean excludeSps = request.getBooleanParam("EXCLUDE_SPS");
                        
                        if (excludeSps) {
                            profileID = -1;
                            userCollection = -1;
                        }
                        
			InsightBackendConnector ig = getBackendConnector();
			String imageURL = null;
			
			if (isObjectID) {
				
			debugOut("getting URL for object ID " + imageID);
			imageURL = ig.getImageFromObjectID("" + imageID, resolutionDesired, profileID, userCollection);
			
			} else {

			debugOut("getting URL for image ref. " + imageID);
			imageURL = ig.getImage(imageID, resolutionDesired, profileID, userCollection);

			imageURL = InsightSmartServer.addExtendedURLParams(request, resolutionDesired, imageURL, profileID, userCollection, instID, vcID);
			}
			
			debugOut("URL for " + imageID + " / " +  resolutionDesired + ": " + imageURL);
			oos.writeObject(imageURL);
			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("exception in getSingleURL.");
		}
	}
			
	protected void getURLs()
	{
		debugOut("in getURLs().");
		try
		{
			int profileID = request.getIntegerParam("PROFILE_ID");
			int userCollection = request.getIntegerParam("USER_COLLECTION");
			long imageID = request.getLongParam("MEDIA_ID");
			String instID = request.getStringParam("INSTITUTION_ID", "UNAVAILABLE");
			String vcID = request.getStringParam("VCID", "UNAVAILABLE");
			boolean excludeSps = request.getBooleanParam("EXCLUDE_SPS");
                        
                        if (excludeSps) {
                            profileID = -1;
                            userCollection = -1;
                        }

			InsightBackendConnector ig = getBackendConnector();
			
			debugOut("gathering URLs.");
			Object[] URLs = ig.getURLs(imageID, profileID, userCollection);
			
			debugOut("finished gathering " + (URLs.length / 3) + " URLs:");

			oos.writeInt(URLs.length / 3);
			
			int res = 0;
			for (int i = 0; i < URLs.length; i+=3)
			{
				if (URLs[i] != null)
				{
					debugOut("" + i + ": " + URLs[i]);
					URLs[i] = InsightSmartServer.addExtendedURLParams(request, res++, (String) URLs[i], profileID, userCollection, instID, vcID);
				}
				oos.writeObject(URLs[i]);
			}

			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("exception in getURLs(): " + e);
		}
		
	}

	protected void getURLsWithType()
	{
		debugOut("in getURLsWithType().");
		try
		{
			int profileID = request.getIntegerParam("PROFILE_ID");
			int userCollection = request.getIntegerParam("USER_COLLECTION");
			long imageID = request.getLongParam("MEDIA_ID");
			String instID = request.getStringParam("INSTITUTION_ID", "UNAVAILABLE");
			String vcID = request.getStringParam("VCID", "UNAVAILABLE");
			boolean excludeSps = request.getBooleanParam("EXCLUDE_SPS");
                        
                        if (excludeSps) {
                            profileID = -1;
                            userCollection = -1;
                        }

			InsightBackendConnector ig = getBackendConnector();
			
			debugOut("gathering URLs with image type.");
			Object[] URLs = ig.getURLsAndDimensions(imageID, profileID, userCollection);
			
			debugOut("finished gathering URLs:");
		
			// Each URL has three entries. The first is the URL. The second is the
			// image type (FULL, THUMB, zoomed, etc). The third is the dimension.
			oos.writeInt(URLs.length);
			
			int res = 0;
			for (int i = 0; i < URLs.length; i++)
			{				
				if (URLs[i] != null)
				{
					// For just the dimensions.
					if ( (i%3) == 2) {
						debugOut(URLs[i-1] + "; " + URLs[i]);
					} else if ( (i%3) == 0) {
						// It's the URL.
						debugOut("" + URLs[i]);
						URLs[i] = InsightSmartServer.addExtendedURLParams(request, res++, (String) URLs[i], profileID, userCollection, instID, vcID);						
					}
				}
				oos.writeObject(URLs[i]);
			}

			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("exception in getURLsWithType(): " + e);
		}
		
	}


	protected void getDescriptionData()
	{
		debugOut("in getDescriptionData().");
		try
		{
			CollectionKey key = request.getCollectionKeyParam();
			
			InsightBackendConnector ig = getBackendConnector();

			Vector data = ig.getDescriptionData(key.getInstitutionID(), 
								key.getCollectionID(), 
								key.getVCID());
			
			if (data != null && data.size() == 2) {
				
				oos.writeBoolean(true);
				oos.writeObject(data);

			} else {
				
				debugOut("Invalid data.");
				oos.writeBoolean(false);
			}
			
			oos.flush();
		}
		catch(Exception e)
		{
			debugOut("Exception in getDescriptionData, e: " + e);
		}
	}
	
	protected void getConfigurationInfo()
	{
		debugOut("in getConfigurationInfo().");
		try
		{
			TrinityCollectionInfo info = (TrinityCollectionInfo) request.getObjectParam("COLLECTION_INFO");
			String standardName = request.getStringParam("STANDARD_NAME");
			
			debugOut("standardName: " + standardName, 3);
			
			InsightBackendConnector ig = getBackendConnector();
			ig.getConfigurationInfo(info);
			
                        Integer uniqueCollectionID = info.getUniqueCollectionID();
                        
			if (uniqueCollectionID != null) {
                            if (serverParent.getFSM(uniqueCollectionID).supportsLinkSearching()) {
								info.supportsLinkSearching = true;
                            }
			}
			
			debugOut("supportsLinkSearching: " + info.supportsLinkSearching);
			
			info.supportsKeywordsFieldSearching = true; // Allow keyword searching.
			
			if (info.isInfoComplete())
			{	
				
				FieldMapping[] thumbFields = null;
				FieldMapping[] sortFields = null;

				thumbFields = serverParent.getFSM(info.getUniqueCollectionID()).getStartThumbFields(standardName);
				info.dataFieldMappings = new Vector(thumbFields.length);
				for (int i=0; i<thumbFields.length; i++)
				{
					info.dataFieldMappings.addElement(thumbFields[i]);
				}
				
				sortFields = serverParent.getFSM(info.getUniqueCollectionID()).getStartSortFields(standardName);
				info.sortFieldMappings = new Vector(sortFields.length);
				for (int i=0; i<sortFields.length; i++)
				{
					info.sortFieldMappings.addElement(sortFields[i]);
				}

				if (info.getSearchCriteria() != null)
				{
					FieldCriterion[] searchCriteria = new FieldCriterion[info.getSearchCriteria().size()];
					info.getSearchCriteria().copyInto(searchCriteria);
	
					for (int i=0; i<searchCriteria.length; i++)
					{
						FieldCriterion fc = searchCriteria[i];
						fc.fieldMapping = serverParent.getFSM(info.getUniqueCollectionID()).getFieldMappingInStandard(standardName, fc.field.fieldName);
						fc.field = null;
						if (fc.fieldMapping == null)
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
			
			// Send some additional information to the client.
			info.setServerVersion(new InsightVersion("1Dec2011"));
			info.setServerSerializedClasses(serverParent.getServerSerializedClasses());
			info.setMediaSecurityTicketlessMode(serverParent.isMediaSecurityTicketlessMode());
			
			if (!info.getMediaSecurityTicketlessMode() || InsightVersion.compareVersions(request.getVersion(), new InsightVersion(5, 0, 0), 7)) {
                            info.setMediaSecurityEnabled(serverParent.isMediaSecurityEnabled());
			}
			info.setHelpFileNames(serverParent.getHelpFileNames());
			oos.writeObject(info);
			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("Exception in getConfigurationInfo(): " + InsightUtilities.getStackTrace(e));
		}
	}
	
	protected void getCollectionInfoUpdate()
	{
		debugOut("in getCollectionInfoUpdate().");
		try
		{
			Integer uniqueCollectionID = getRequestUniqueCollectionID();
			
			CollectionKey key = request.getCollectionKeyParam();
			String standardName = request.getStringParam("STANDARD_NAME");

			debugOut("standardName: " + standardName, 3);

			FieldMapping[] thumbFields = null;
			
			thumbFields = serverParent.getFSM(uniqueCollectionID).getStartThumbFields(standardName);
			
			Vector data = new Vector(thumbFields.length);
			
			for (int i=0; i<thumbFields.length; i++) {				
				data.addElement(thumbFields[i]);
			}
			
			FieldMapping[] sortFields = null;
			
			sortFields = serverParent.getFSM(uniqueCollectionID).getStartSortFields(standardName);
			
			Vector sortFieldMappings = new Vector(sortFields.length);
			for (int i=0; i<sortFields.length; i++)
			{
				sortFieldMappings.addElement(sortFields[i]);
			}

			InsightBackendConnector ig = getBackendConnector();
			
			Vector searchCriteria = ig.getInitialSearchCriteria(key.getInstitutionID(),
							       key.getCollectionID(),
							       key.getVCID());

			if (searchCriteria != null) {
				
				FieldCriterion[] criteria = new FieldCriterion[searchCriteria.size()];
				searchCriteria.copyInto(criteria);

				for (int i=0; i<criteria.length; i++)
				{
					FieldCriterion fc = criteria[i];
					fc.fieldMapping = serverParent.getFSM(uniqueCollectionID).getFieldMappingInStandard(standardName, fc.field.fieldName);
					fc.field = null;
					if (fc.fieldMapping == null) {
						searchCriteria.removeElement(fc);
					}
				}					
			}

			oos.writeObject(data);			
			oos.writeObject(sortFieldMappings);			
			oos.writeObject(searchCriteria);

			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("Exception in getCollectionInfoUpdate(): " + e + InsightUtilities.getStackTrace());
		}
		
	}
	
	protected void getVirtualCollectionInfo()
	{
	}
	
	protected void getPrivs()
	{
		debugOut("in getPrivs().");
		
		try
		{
		
			int profileID = request.getIntegerParam("PROFILE_ID");
			int userCollection = request.getIntegerParam("USER_COLLECTION");
		
	 		MedeConnector backend = serverParent.getMedeConnector();		
			int [] privs = backend.getPrivs(profileID, userCollection);
			
			debugOut("privs gathered.");
	    
			oos.writeObject(privs);
                        
			if (InsightVersion.compareVersions(request.getVersion(), new InsightVersion(5, 50, 0), 7)) {
                            oos.writeInt(backend.getMedePermissions(profileID, userCollection));
                        }
                        
			oos.flush();
		}
		catch (Exception e) {
			debugOut("Exception in getPrivs():\n" + InsightUtilities.getStackTrace(e));
		}
	}
	
	protected void rebuildFsmAndThumbCache()
	{
		debugOut("in rebuildFsmAndThumbCache().");
		
                ConnectionKeeper ck = null;
                
                try {

			Integer uniqueCollectionID = getRequestUniqueCollectionID();
			boolean waitForServer = request.getBooleanParam("WAIT_FOR_SERVER");
			
			if (waitForServer) {
                            ck = new ConnectionKeeper(oos);
                            ck.start();
			}
			
			boolean serverRebuildStarted = serverParent.getServerRebuildLock();
                       
			boolean rebuildSuccessful = false;
			
			if (!waitForServer) {
                            
                            oos.writeBoolean(serverRebuildStarted);        
                            oos.writeBoolean(rebuildSuccessful);        
                            oos.flush();          
			}
			
			if (serverRebuildStarted) {
                            
                            try {
                                serverRebuildStarted = true;
                               
                                InsightBackendConnector backend = getBackendConnector();
				newLine();
				debugOut("Rebuilding field standards manager.");
				newLine();
				FieldStandardsManager fsm = ((TrinityConnector) backend).assembleFSM(uniqueCollectionID, true);
			
				newLine();
				debugOut("Rebuilding thumbnail query cache.");
				newLine();
				ThumbnailQueryCache tqc = InsightSmartServer.generateThumbnailQueryCache(fsm, serverParent.getBackendParameters());
			
				if (tqc != null && tqc.queryCache != null) {
				
					debugOut("Thumbnail query cache size: " + tqc.queryCache.size());

					for (int i=0; i< tqc.queryCache.size(); i++) {
						ThumbnailQuery tq = (ThumbnailQuery) tqc.queryCache.elementAt(i);
						debugOut("Cache " + (i+1) + " result count: " + tq.getThumbnailResultCache().results.size());
						debugOut("TD tally count " + (i+1) + ": " + tq.getThumbnailResultCache().getDistribution().totalCount);
					}
				
					newLine();
					debugOut("Setting field standards manager.");
					serverParent.setFSM(uniqueCollectionID, fsm);
					newLine();
					debugOut("Setting thumbnail query cache.");
					serverParent.setThumbnailQueryCache(tqc);
					TrinityConnector.clearuniqueListCache();
					TrinityIndexer.clearBrowserFieldsCache();
					if (serverParent.getMedePublisher() != null)
					{
						serverParent.getMedePublisher().clearEntityInfo();
					}
					rebuildSuccessful = true;
				}
                            }
                            catch (Exception e) {
                                debugOut("Exception while rebuilding():\n" + InsightUtilities.getStackTrace(e));
                            }
                            catch (Error e) {
                                debugOut("Error while rebuilding():\n" + InsightUtilities.getStackTrace(e));
				}

				serverParent.releaseServerRebuildLock();
				
                        } else {
                            debugOut("Server currently rebuilding field standards manager and thumbail query cache.");
                        }
			
			if (waitForServer) {
				
                            if (ck != null) {
                                ck.sendSuccess();				
                            }

                            oos.writeBoolean(serverRebuildStarted);
                            oos.writeBoolean(rebuildSuccessful);
                            oos.flush();
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in rebuildFsmAndThumbCache():\n" + InsightUtilities.getStackTrace(e));
			if (ck != null) {
				ck.sendFailure();
			}
		}
		catch (Error e)
		{
			debugOut("Error in rebuildFsmAndThumbCache():\n" + InsightUtilities.getStackTrace(e));
		
			if (ck != null) {
				ck.sendFailure();
			}
		}

	}

	protected void setServerFSMAndThumbCache()
	{
		debugOut("in setServerFSMAndThumbCache(). DEPRECATED");
	}

	protected void getMultipageDocument()
	{
		debugOut("in getMultipageDocument().");
		try
		{
			long objectID = request.getLongParam("OBJECT_ID");
			long imageID = request.getLongParam("MEDIA_ID");
			CollectionKey cKey = request.getCollectionKeyParam();
			
                        ObjectKeyWrapper key = new ObjectKeyWrapper(objectID, imageID, false, true, cKey);
			
			InsightBackendConnector ig = getBackendConnector();
			
			MultipageDocumentSeries mpd = ig.getMultipageDocument(key);
						
			oos.writeObject(mpd);
			
			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("Exception in getMultipageDocument.");
		}
	}
	
	protected void saveMultipageDocumentSeries()
	{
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
		}
		catch (Exception e)
		{
			debugOut("exception in saving multipage document");
		}
	}

}
