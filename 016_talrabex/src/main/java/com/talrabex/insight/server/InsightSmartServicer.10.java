/*
 * Serves one client request at a time by reading typed parameters from the shared request field,
 * calling the parent server's MedeConnector, and writing the reply to the shared
 * ObjectOutputStream. Handlers cover entity and media searches, value and field lookups, catalog
 * template changes, field standard names and saving collection building objects. Handlers that use
 * a ConnectionKeeper start it before the work and send a success or failure status ahead of the
 * payload, so the client reads a status first. Template changes and standard-name reads share
 * FieldStandardsManager.FIELD_POOL_LOCK, and entity searches read and refresh a per-user-group
 * thumbnail query cache.
 */
package com.talrabex.insight.server;

import com.talrabex.insight.core.catalog.iface.BaseTemplate;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingObject;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingTemplate;
import com.talrabex.insight.server.inscribe.Entity;
import com.talrabex.insight.server.inscribe.EntityKey;
import com.talrabex.insight.server.inscribe.EntityKeyWrapper;
import com.talrabex.insight.server.inscribe.EntitySearchQuery;
import com.talrabex.insight.server.inscribe.EntitySearchResult;
import com.talrabex.insight.server.inscribe.MedeConnector;
import com.talrabex.insight.server.inscribe.MediaSearchQuery;
import com.talrabex.insight.server.usergroup.UserGroup;
import com.talrabex.insight.server.usergroup.UserGroupConnection;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 *  Insight Smart Servicer Thread.
 *  @see InsightServicerCommands
 *  @see InsightSmartServer
 *  @see InsightRequest
 */
public class InsightSmartServicer implements Runnable, InsightServicerCommands {

    /**
     * Supplies the MedeConnector, the feature flags checked by each handler (MEDE_ENABLED and
     * others), user groups and collection state updates.
     */
    protected InsightSmartServer serverParent;              //  the parent server
    /**
     * Every reply is written here, and the order of writes in each handler is the layout the
     * client must read back in the same order.
     */
    protected ObjectOutputStream oos;                       //  output stream
    protected String clientIP;                              //  The IP address of the client.
    protected String hostIP;                                //  The IP address of the host.

    /**
     * Read by each handler for its parameters, so it must be set before a handler runs.
     */
    protected InsightRequest request;                           //  The Request Object for the command.



    /**
     *  Get the entire list of entity keys for a given list of search params.
     */
    protected void getAllEntityKeys() {

        debugOut("in getAllEntityKeys().");

        // Wraps the same output stream; it is started once parameters are read, and its
        // sendSuccess or sendFailure call precedes any payload on the stream.
        ConnectionKeeper cKeeper = new ConnectionKeeper(oos);

        try {

            EntitySearchQuery searchQuery = (EntitySearchQuery)request.getObjectParam("ENTITY_SEARCH_QUERY");
            int profileID = request.getIntegerParam("PROFILE_ID");
            int userCollection = request.getIntegerParam("USER_COLLECTION");
            boolean entityIDsOnly = request.getBooleanParam("ENTITY_IDS_ONLY_FLAG");
						String groupName = request.getStringParam("SESSION_GROUP_NAME");
						String groupCodeKey = request.getStringParam("SESSION_GROUP_CODE_KEY");
						String localIP = request.getStringParam("CLIENT_LOCAL_IP");
						String userName = request.getStringParam("USER_NAME");

            // Collection ID comes from a helper rather than a named parameter and is passed to
            // each connector call below.
            Integer uniqueCollectionID = this.getRequestUniqueCollectionID();

            debugOut("ProfileID: " + profileID + ", UserCollection: " + userCollection);

            cKeeper.start();

            // With the connector disabled, the client gets only a failure status and no count or
            // keys.
            if (serverParent.MEDE_ENABLED) {

                long totalTime = System.currentTimeMillis();
                // Empty default, so the key loop writes nothing when there is no query to run.
                List results = new Vector<EntitySearchResult>(0);
                if (searchQuery != null) {
                		long stime = System.currentTimeMillis();
                		MedeConnector mConnector = serverParent.getMedeConnector();

                    //check cache
                    EntitySearchQuery cachedESQ = null;
                    // Looks up this client's user group connection; userCollection becomes a
                    // string by concatenation, for example 12 becomes "12".
                    UserGroupConnection ugc = serverParent.getUserGroupConnection(groupName, groupCodeKey,
                                                                         clientIP, localIP,
                                                                         false, hostIP, userName,
                                                                         null, userCollection +"", null
                                                                                 );
                    if (ugc != null) {
                        debugOut("Searching for ESQ in user group connection in [" +
                                ugc.getGroupName() + ", " + ugc.getIPAddress() + "].");
                        // Cache lookup is keyed on the incoming query; a hit returns a query
                        // object that already carries its results and count.
                        cachedESQ = ugc.getThumbnailQueryCache().getEntitySearchQuery(searchQuery);
                    }

                    if (cachedESQ == null) {

                        // On a miss, the search runs and the total is read from the connector
                        // right after it, so the count matches this search only if the two calls
                        // stay in this order.
                        List<EntitySearchResult> esrs = mConnector.doEntitySearch(uniqueCollectionID, searchQuery,
                				null, entityIDsOnly);
                        searchQuery.setResults(esrs);
                        searchQuery.setResultCount(mConnector.getTotalRecords());
                        if (ugc != null) {
                            // Clearing before adding leaves this query as the only entity search
                            // query in the connection's cache.
                            ugc.getThumbnailQueryCache().clearEntitySearchQueries();
                            ugc.getThumbnailQueryCache().addEntitySearchQuery(searchQuery);
                        }
                    } else {
                        // On a hit, the cached query replaces the incoming one, so both the
                        // results and the count below come from the cache.
                        searchQuery = cachedESQ;
                    }

                    debugOut("Do entity search time: " + (System.currentTimeMillis() - stime));
                    stime = System.currentTimeMillis();
                    results = searchQuery.getResults();

                }

								debugOut("Total entity search time: " + (System.currentTimeMillis()-totalTime));

            		// Reply layout is status, an int taken from the query's result count, then one
            		// key object per entry in the results list.
            		cKeeper.sendSuccess();
            		debugOut("Total results size: " + searchQuery.getResultCount());
            		oos.writeInt(searchQuery.getResultCount());

                List<EntityKeyWrapper> outKeys = new Vector<EntityKeyWrapper>();
                debugOut("start packing up keys");
                // A null results list is covered by the loop condition, so no keys follow the
                // count.
                for (int i = 0; results != null && i < results.size(); i++) {
                    EntitySearchResult tempResult = (EntitySearchResult)results.get(i);
                    // Only the entity type ID and entity ID of each result are sent, not the full
                    // search result.
                    EntityKeyWrapper key = new EntityKeyWrapper(tempResult.getEntityTypeID(),
                                                            tempResult.getEntityID());
                    oos.writeObject(key);
                }
                oos.flush();
            } else {
                cKeeper.sendFailure();
            }
        } catch (Exception e) {
            cKeeper.sendFailure();
            // Any exception in the block sends a failure status and logs the stack trace.
            debugOut("Exception in getAllEntityKeys():\n" + InsightUtilities.getStackTrace(e));
        }
    }

    /**
     *  Get a single EntitySearchResult from the collection via an EntitySearchQuery and an EntityKey
     */
    protected void getEntitySearchResult() {

        debugOut("in getEntitySearchResult().");

        ConnectionKeeper cKeeper = new ConnectionKeeper(oos);

        try {

            // The key is later cast to EntityKeyWrapper for the cache lookup, so the client must
            // send that type.
            EntityKey key = (EntityKey)request.getObjectParam("ENTITY_KEY");
            EntitySearchQuery searchQuery = (EntitySearchQuery)request.getObjectParam("ENTITY_SEARCH_QUERY");
            int profileID = request.getIntegerParam("PROFILE_ID");
            int userCollection = request.getIntegerParam("USER_COLLECTION");
						String groupName = request.getStringParam("SESSION_GROUP_NAME");
						String groupCodeKey = request.getStringParam("SESSION_GROUP_CODE_KEY");
						String localIP = request.getStringParam("CLIENT_LOCAL_IP");
						String userName = request.getStringParam("USER_NAME");
            Integer uniqueCollectionID = this.getRequestUniqueCollectionID();

            // Passed through to both media lookups below to leave out SPS media.
            boolean excludeSpsMedia = request.getBooleanParam("EXCLUDE_SPS");

						// Stays null when neither the cache nor the rebuild finds a result, and
						// null is then written to the client.
						EntitySearchResult outESR = null;
            debugOut("Get: EntityTypeID: " + key.getEntityTypeID() +", EntityID: " + key.getEntityID() + ", ProfileID: " + profileID + ", UserCollection: " + userCollection);

            cKeeper.start();

            if (serverParent.MEDE_ENABLED) {

								long stime = System.currentTimeMillis();
								long totalTime = stime;

		      			if (searchQuery != null) {

		      					long time = System.currentTimeMillis();

		      					boolean foundESR = false;
		            		MedeConnector mConnector = serverParent.getMedeConnector();

										//first we check the EntitySearchQueryCache
	                  EntitySearchQuery cachedESQ = null;
                		UserGroupConnection ugc = serverParent.getUserGroupConnection(groupName, groupCodeKey,
                                                                     clientIP, localIP,
                                                                     false, hostIP, userName,
                                                                     null, userCollection +"", null
                                                   );
                		if (ugc != null) {
                    	debugOut("Searching for ESQ in user group connection in [" +
                            ugc.getGroupName() + ", " + ugc.getIPAddress() + "].");
                    	cachedESQ = ugc.getThumbnailQueryCache().getEntitySearchQuery(searchQuery);
                		}

                		// On a cache hit the cached query takes over, and its results list is
                		// searched for the key with indexOf, which relies on equals between the
                		// key and the cached entries.
                		if (cachedESQ != null) {
	                			searchQuery = cachedESQ;
	                			((EntityKeyWrapper)key).setIgnoreCollectionKey(true);
	                			int inx = ((Vector)searchQuery.getResults()).indexOf(key);
	                			if (inx > -1) {
		                			foundESR = true;
		                			outESR  = (EntitySearchResult)((Vector)searchQuery.getResults()).get(inx);
		                			debugOut("Found the ESR in the cache.");
                    	  		// A cached result without thumbnails gets its media files through
                    	  		// a one-element list; outESR is not reassigned afterwards, so
                    	  		// whatever that call attaches to it is what gets sent.
                    	  		if (outESR.getThumbnailFiles() == null || outESR.getThumbnailFiles().size() == 0) {
                    	  				debugOut("No thumbnails defined for the ESR.");
                    	  				//get the thumbnails
                    	  				List<EntitySearchResult> esrs = new Vector<EntitySearchResult>(1);
                    	  				esrs.add(outESR);
                    	  				mConnector.getEsrMediaFiles(esrs, 0, profileID, userCollection, excludeSpsMedia);
                    	  				debugOut("Get ESR media files time: " + (System.currentTimeMillis() - time));
                    	  		}
	                			}

            	  		}

            	  	// Reached on a cache miss or when the key is absent from the cached results;
            	  	// the single key in orderOfKeys limits the rebuild to that entity.
            	  	if (!foundESR) {

            	 				debugOut("ESR not found, reconstructing.");

                    	Vector<EntityKey> orderOfKeys = new Vector<EntityKey>(1);
                    	orderOfKeys.add(key);

                			List<EntitySearchResult> esrs = mConnector.getEntitySearchResults(uniqueCollectionID, searchQuery,
                			          profileID, userCollection, -1, -1, orderOfKeys, true, false, excludeSpsMedia);

                			// Only the first element is used; a null or empty list leaves outESR
                			// null.
                			if (esrs != null && esrs.size() > 0) {
                				outESR = (EntitySearchResult)((Vector)esrs).firstElement();
		            			}

                		}

										debugOut("Do entity search time: " + (System.currentTimeMillis() - time));
		            		stime = System.currentTimeMillis();

        			  }

								debugOut("Total entity search time: " + (System.currentTimeMillis()-totalTime));

            		// Reply is a status followed by one object, which may be null.
            		cKeeper.sendSuccess();
                oos.writeObject(outESR);
                oos.flush();
            } else {
                cKeeper.sendFailure();
            }
        } catch (Exception e) {
            cKeeper.sendFailure();
            debugOut("Exception in getEntitySearchResult():\n" + InsightUtilities.getStackTrace(e));
        }
    }

    /**
     *  Get the media items at a given location based on the list of media search params.
     */
    protected void getMediaSearchResults() {

        debugOut("in getMediaSearchResults().");

        ConnectionKeeper cKeeper = new ConnectionKeeper(oos);

        try {

            MediaSearchQuery searchQuery = (MediaSearchQuery)request.getObjectParam("MEDIA_SEARCH_QUERY");
            int profileID = request.getIntegerParam("PROFILE_ID");
            int userCollection = request.getIntegerParam("USER_COLLECTION");
            // START and LENGTH select one page, for example START 20 and LENGTH 10 ask for the
            // third page of ten.
            int startNum = request.getIntegerParam("START");
            int length = request.getIntegerParam("LENGTH");
            EntitySearchQuery esq = (EntitySearchQuery) request.getObjectParam("ENTITY_SEARCH_QUERY");
            boolean excludeSpsMedia = request.getBooleanParam("EXCLUDE_SPS"); //whether or not to not return SPS media
            Integer uniqueCollectionID = this.getRequestUniqueCollectionID();

            debugOut("ProfileID: " + profileID + ", UserCollection: " + userCollection);
            debugOut("Start: " + startNum + ", Length: " + length);

            cKeeper.start();

            if (serverParent.MEDE_ENABLED) {

                MedeConnector mConnector = serverParent.getMedeConnector();
            	long stime = System.currentTimeMillis();
				// The entity search query is passed along with the media query so the connector
				// can use both.
				List results = mConnector.getMediaSearchResults(uniqueCollectionID, searchQuery, profileID, userCollection, startNum, length, esq, excludeSpsMedia);
				debugOut("Total media search time: " + (System.currentTimeMillis()-stime));
            	cKeeper.sendSuccess();
            	debugOut("Total results size: " + mConnector.getTotalRecords());
            	// Reply is status, the connector's total record count, the page size, then that
            	// many result objects; for example 57, 10 and ten objects.
            	oos.writeInt(mConnector.getTotalRecords());
        	    debugOut("Page count size: " + (results == null ? 0 : results.size()));
        	    // A null page is reported as size zero, so the client expects no objects after it.
        	    oos.writeInt(results == null ? 0 : results.size());
        		for(int i=0; results != null && i<results.size(); i++) {
        				oos.writeObject(results.get(i));
        		}

        		oos.flush();
            } else {
                cKeeper.sendFailure();
            }
        } catch (Exception e) {
            cKeeper.sendFailure();
            debugOut("Exception in getMediaSearchResults():\n" + InsightUtilities.getStackTrace(e));
        }
    }

    /**
     *  Check if a given value exists in a given field's value list.
     */
    protected void isValueInValueList() {

        debugOut("in isValueInValueList().");

        try {
            int entityTypeID = request.getIntegerParam("ENTITY_TYPE_ID");
            int fieldID = request.getIntegerParam("FIELD_ID");
            String value = request.getStringParam("VALUE");
            Integer uniqueCollectionID = this.getRequestUniqueCollectionID();

            // Stays false when the connector is disabled, so the client gets false rather than an
            // error.
            boolean result = false;

            if (serverParent.MEDE_ENABLED) {

                result = serverParent.getMedeConnector().isValueInValueList(uniqueCollectionID, value, fieldID, entityTypeID);
            }
            // Reply is a single boolean with no status; on exception only a log entry is made.
            oos.writeBoolean(result);
            oos.flush();

        } catch (Exception e) {
            debugOut("Exception in isValueInValueList():\n" + InsightUtilities.getStackTrace(e));
        }
    }

     /**
     *  Get the fields associated with a single Entity Type
     */
    protected void getEntityTypeFields() {

        debugOut("in getEntityTypeFields().");

        try {
            int entityTypeID = request.getIntegerParam("ENTITY_TYPE_ID");
            // Empty default, so a list object is still written when the connector is disabled.
            List fieldsList = new Vector();

            if (serverParent.MEDE_ENABLED) {

                fieldsList = serverParent.getMedeConnector().getEntityTypeFields(entityTypeID);
            }
            oos.writeObject(fieldsList);
            oos.flush();

        } catch (Exception e) {
            debugOut("Exception in getEntityTypeFields():\n" + InsightUtilities.getStackTrace(e));
       }
    }

    /**
     * Search the DB for duplicate entities
     */
    protected void getKeysOfDuplicateEntities() {

        debugOut("in getKeysOfDuplicateEntities().");

        try {
            Entity entity = (Entity)request.getObjectParam("ENTITY");
            Integer uniqueCollectionID = this.getRequestUniqueCollectionID();

            long stime = System.currentTimeMillis();

            // Empty default, so the client receives a list even when the connector is disabled.
            List keys = new Vector<EntityKey>(0);
			if (serverParent.MEDE_ENABLED) {
				keys = serverParent.getMedeConnector().getKeysOfDuplicateEntities(uniqueCollectionID, entity);
			}

            debugOut("Get duplicate entity keys time: " + (System.currentTimeMillis()-stime));

            oos.writeObject(keys);
            oos.flush();
        } catch (Exception e) {
                debugOut("Exception in getKeysOfDuplicateEntities():\n" + InsightUtilities.getStackTrace(e));
            }
    }

    /**
     *  Check if a given catalog template name exists in the DB
     */
    protected void isCatalogTemplateNameUnique() {

        debugOut("in isCatalogTemplateNameUnique()");

        try {
					Set catalogTemplates = null;
			    // Starts true and becomes false when the connector is disabled, the template set
			    // is null, or any template name matches.
			    boolean result = true;
					if (serverParent.MEDE_ENABLED) {
                catalogTemplates = serverParent.getMedeConnector().getCatalogTemplates();
                if (catalogTemplates == null) {
                   result = false;
                } else {
                    // Name is read only when a template set exists.
                    String name = request.getStringParam("CATALOG_TEMPLATE_NAME");
                    Iterator it = catalogTemplates.iterator();
                    while (it.hasNext()) {
                        BaseTemplate template = (BaseTemplate)it.next();
                        // The match uses String.equals and is case-sensitive, so with templates
                        // "A" and "B", the name "B" gives false and "b" gives true; the loop keeps
                        // going after a match but result stays false.
                        if (template.getTemplateName().equals(name)) {
                            result = false;
                        }
                    }
                }
           } else {
               result = false;
           }

	    oos.writeBoolean(result);
	    oos.flush();
        } catch (Exception e) {
                debugOut("Exception in isCatalogTemplateNameUnique():\n" + InsightUtilities.getStackTrace(e));
            }
    }

    /**
     *  Sends the entire catalog template set
     */
    protected void getCatalogTemplates() {

        debugOut("in getCatalogTemplates()");

        try {
			// Null is written when the connector is disabled.
			Set catalogTemplates = null;
			if (serverParent.MEDE_ENABLED) {
                catalogTemplates = serverParent.getMedeConnector().getCatalogTemplates();
			}
			oos.writeObject(catalogTemplates);
			oos.flush();
        } catch (Exception e) {
            debugOut("Exception in getCatalogTemplates():\n" + InsightUtilities.getStackTrace(e));
        }
    }

    /**
     * Saves a given catalog template
     */
        protected void saveCatalogTemplate() {

           debugOut("in saveCatalogTemplate()");

           ConnectionKeeper cKeeper = new ConnectionKeeper(oos);

           try {

                   // Started before the template parameter is read, so a failed read still ends
                   // with a failure status.
                   cKeeper.start();
                   BaseTemplate baseTemplate = (BaseTemplate)request.getObjectParam("CATALOG_TEMPLATE");
                   boolean result = false;

                   if (serverParent.MEDE_ENABLED) {
                       // Same lock as template update and delete and getStandardNames, so the
                       // save, read-back and pool rebuild are not interleaved with those handlers.
                       synchronized (FieldStandardsManager.FIELD_POOL_LOCK) {
                           MedeConnector mc = serverParent.getMedeConnector();
                           result = mc.saveCatalogTemplate(baseTemplate);
                           // The template is read back by its ID after saving, and that read-back
                           // copy, not the one received, is sent to the client.
                           baseTemplate = mc.getCatalogTemplate(baseTemplate.getTemplateID());
                           (new Runnable() {
                               public void run() {
                                   // The Runnable's run is called directly, not on a new Thread,
                                   // so the pool is marked out of date and rebuilt on this thread
                                   // while the lock is held, before the reply is written.
                                   FieldStandardsManager.setFieldPoolUpToDate(false);
                                   MedeConnector.rebuildFieldPool(mc);
                               }
                           }).run();
                       }
                   }

                   // Reply is status, the save result, then the template; with the connector
                   // disabled, the result is false and the received template is echoed back.
                   cKeeper.sendSuccess();
                   oos.writeBoolean(result);
                   oos.writeObject(baseTemplate);
                   oos.flush();
           } catch (Exception e) {
              cKeeper.sendFailure();
              debugOut("Exception in saveCatalogTemplate():\n" + InsightUtilities.getStackTrace(e));
           }
        }

    /**
     * Updates a given catalog template
     */
        protected void updateCatalogTemplate() {

           debugOut("in updateCatalogTemplate()");

           ConnectionKeeper cKeeper = new ConnectionKeeper(oos);

           try {
                   cKeeper.start();
                   BaseTemplate baseTempToUpdate = (BaseTemplate)request.getObjectParam("CATALOG_TEMPLATE");
                   // The original template is passed along with the edited one so the connector
                   // can compare the two.
                   BaseTemplate origBaseTemp = (BaseTemplate)request.getObjectParam("CATALOG_TEMPLATE_ORIG");
                   boolean result = false;

                   if (serverParent.MEDE_ENABLED) {
                       synchronized (FieldStandardsManager.FIELD_POOL_LOCK) {
                           MedeConnector mc = serverParent.getMedeConnector();
                           result = mc.updateCatalogTemplate(baseTempToUpdate, origBaseTemp);
                           // As in the save handler, the stored version is read back by ID and
                           // sent instead of the received copy.
                           baseTempToUpdate = mc.getCatalogTemplate(baseTempToUpdate.getTemplateID());
                           (new Runnable() {
                               public void run() {
                                   // Runs on this thread under the lock, so the pool is rebuilt
                                   // before the reply is written.
                                   FieldStandardsManager.setFieldPoolUpToDate(false);
                                   MedeConnector.rebuildFieldPool(mc);
                               }
                           }).run();
                       }


                   }

                   // Reply is status, update result, then the read-back template.
                   cKeeper.sendSuccess();
                   oos.writeBoolean(result);
                   oos.writeObject(baseTempToUpdate);
                   oos.flush();
           } catch (Exception e) {
              cKeeper.sendFailure();
              debugOut("Exception in updateCatalogTemplate():\n" + InsightUtilities.getStackTrace(e));
           }
	}

    /**
     * Deletes a given catalog template
     */
        protected void deleteCatalogTemplate() {

           debugOut("in deleteCatalogTemplate().");

           ConnectionKeeper cKeeper = new ConnectionKeeper(oos);

           try {
                   cKeeper.start();

                   BaseTemplate baseTempToDelete = (BaseTemplate)request.getObjectParam("CATALOG_TEMPLATE");
                   boolean result = false;

                   if (serverParent.MEDE_ENABLED) {
                       synchronized (FieldStandardsManager.FIELD_POOL_LOCK) {
                           MedeConnector mc = serverParent.getMedeConnector();
                           // No read-back follows a delete, so only the boolean is returned.
                           result = mc.deleteCatalogTemplate(baseTempToDelete);
                           (new Runnable() {
                               public void run() {
                                   // Pool rebuild runs inline under the lock, as in the save and
                                   // update handlers.
                                   FieldStandardsManager.setFieldPoolUpToDate(false);
                                   MedeConnector.rebuildFieldPool(mc);
                               }
                           }).run();
                       }


                   }

                   // Reply is status and the delete result only.
                   cKeeper.sendSuccess();
                   oos.writeBoolean(result);
                   oos.flush();
           } catch (Exception e) {
              cKeeper.sendFailure();
              debugOut("Exception in deleteCatalogTemplate():\n" + InsightUtilities.getStackTrace(e));
           }
        }

    /**
     * Get all Field Standard names.
     */
    protected void getStandardNames() {

        debugOut("in getStandardNames()");

        Set standardNames = null;

        try {
            standardNames = null;
            // Read under the field pool lock, so it cannot run while a template handler in this
            // class is rebuilding the pool; unlike other handlers there is no MEDE_ENABLED check.
            synchronized (FieldStandardsManager.FIELD_POOL_LOCK) {
                standardNames = serverParent.getMedeConnector().getAllStandardNames();
            }
            // Reply is the name set alone, without a status.
            oos.writeObject(standardNames);
    		    oos.flush();
        } catch (Exception e) {
            debugOut("Exception in getStandardNames():\n" + InsightUtilities.getStackTrace(e));
        }
    }

    /**
     *  Returns *all* collection names that have templates which reference a given template.
     */
    protected void getDependentCollections() {

        debugOut("in getDependentCollections()");

        List dependentCollections = null;

        try {
            int catalogTemplateID = request.getIntegerParam("CATALOG_TEMPLATE_ID");
            // Empty default, so a list is sent when the connector is disabled.
            dependentCollections = new Vector();

            if (serverParent.MEDE_ENABLED) {

                dependentCollections = serverParent.getMedeConnector().getDependentCollections(catalogTemplateID);
            }
            oos.writeObject(dependentCollections);
            oos.flush();

        } catch (Exception e) {
            debugOut("Exception in getDependentCollections():\n" + InsightUtilities.getStackTrace(e));
       }
    }

    /**
     *  Get the CollectionBuildingTemplate.
     */
    protected void getCollectionBuildingTemplate() {

        debugOut("in getCollectionBuildingTemplate");

       // Fetched outside the try block and sent as-is with no status.
       CollectionBuildingTemplate cbt = serverParent.getCollectionBuildingTemplate();

       try {
            oos.writeObject(cbt);
            oos.flush();
        } catch (Exception e) {
            debugOut("Exception in getCollectionBuildingTemplate():\n" + InsightUtilities.getStackTrace(e));
        }

    }

    /**
     * Save a CollectionBuildingObject
     */
    protected void saveCollectionBuildingObject() {

        debugOut("in saveCollectionBuildingObject().");

        ConnectionKeeper cKeeper = new ConnectionKeeper(oos);
        try {
            cKeeper.start();
            boolean result = false;
            // Defaults to true, so an existing collection whose name is unchanged skips the name
            // check.
            boolean nameAvailable = true;
            MedeConnector mc = null;
            CollectionBuildingObject cBO = (CollectionBuildingObject)request.getObjectParam("PERSONAL_COLLECTION");

					// Both flags are read before the save and reused for the unique collection
					// update and the reply.
					boolean temp = cBO.isTemporary();
					boolean isVirtual = cBO.getCollectionType().equals(CollectionBuildingObject.VIRTUAL_TYPE);

            // Personal collections on a server without that feature are not saved: result stays
            // false, yet a success status and the IDs are still written.
            if (cBO.isPersonalCollection() && !serverParent.PERSONAL_COLLECTIONS_ENABLED) {
                //do nothing
            } else {
	            mc = serverParent.getMedeConnector();
	            if ((cBO != null) && (cBO.getTCI() != null)) {

		     				// Locks on the CollectionBuildingObject class object, so saves through
		     				// this block in the same JVM run one at a time.
		     				synchronized (cBO.getClass()) {
	                    // Names are checked only for new (temporary) objects or ones whose
	                    // collection name was changed.
	                    if( (temp == true) || (cBO.isCollectionNameModified() == true) ) {
	                        if ( cBO.getCollectionType().equals(CollectionBuildingObject.MASTER_TYPE) ) {
	                            // A master collection name must not match any collection name or
	                            // any field standard name; for example, a master named "Photos"
	                            // when a standard "Photos" exists gets nameAvailable false, so
	                            // nothing is saved and result stays false.
	                            nameAvailable = (mc.isCollectionNameInUse(cBO.getCollectionName()) || mc.getAllStandardNames().contains(cBO.getCollectionName())) ? false : true;
	                        } else {
	                            // Other collection types are checked only against existing
	                            // collection names.
	                            nameAvailable = mc.isCollectionNameInUse(cBO.getCollectionName()) ? false : true;
	                        }
	                    }

	                    if (nameAvailable) {
			                    	// Stays -1 when no user group matches the owner's session
			                    	// group name and code key.
			                    	int ownerUsergroupID = -1;

									UserGroup ug = serverParent.getUserGroup(cBO.getTCI().getPcOwnerSessionGroupName(), cBO.getTCI().getPcOwnerSessionCodeKey());
                  				    if (ug != null) {
                                      ownerUsergroupID = ug.getGroupID();
                                    }

	                        result = mc.saveCollectionBuildingObject(cBO, serverParent.getThemeFileManager(), ownerUsergroupID);
	                    }
	            	}//end of sync block

	           	// After a successful non-virtual save, the unique collection is refreshed when the
	           	// object is new or its field or mapping standards changed.
	           	if (result && !isVirtual && (temp || cBO.isFieldStandardModified() || cBO.isMappingStandardsModified())) {
	                		serverParent.updateUniqueCollection(cBO.getUniqueCollectionID());
	            	}


	            }

            }

            // Reply is status, result, collection ID and unique collection ID, then for
            // non-personal collections the group name and code key, plus the VCID for virtual
            // ones.
            cKeeper.sendSuccess();
            oos.writeBoolean(result);

            oos.writeObject(cBO.getCollectionID());
            oos.writeObject(cBO.getUniqueCollectionID());

            if (!cBO.isPersonalCollection()) {
                oos.writeObject(cBO.getCollectionUserGroupName());
                oos.writeObject(cBO.getCollectionUserGroupCodeKey());
							if (isVirtual) {
								//send the VCID
								oos.writeObject(cBO.getVCID());
							}


		    				if (temp) {
		                    	// New non-personal collections trigger a user group and pool
		                    	// update after their IDs are written but before the flush.
		                    	serverParent.updateUserGroupsAndPools(true);
		    				}
	            }


            oos.flush();
        } catch (Exception e) {
            cKeeper.sendFailure();
            debugOut("Exception in saveCollectionBuildingObject():\n" + InsightUtilities.getStackTrace(e));
        }
    }

    /**
     *  Checks to see if the server is licensed as a Personal Collection Manager
     */
    protected void isLicensedPersonalCollectionServer() {

        debugOut("in isLicensedPersonalCollectionServer().");

        try {
                String groupName, groupCodeKey;
            groupName = request.getStringParam("SESSION_GROUP_NAME");
            groupCodeKey = request.getStringParam("SESSION_GROUP_CODE_KEY");

            // Reply is a single boolean copied from the server's licence flag, with no status.
            if ( serverParent.LICENSED_PERSONAL_COLLECTION_MANAGER ) {
                oos.writeBoolean(true);
            } else {
                oos.writeBoolean(false);
            }
            oos.flush();

        } catch (Exception e) {
            debugOut("Exception in isLicensedPersonalCollectionServer():\n" + InsightUtilities.getStackTrace(e));
        }
    }
}
