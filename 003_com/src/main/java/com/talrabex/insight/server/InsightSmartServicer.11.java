/*
 * Serves single client requests: each handler reads named parameters from the current request,
 * calls the Mede connector or the Trinity backend, and writes the answer to the shared object
 * stream. Handlers that may run long create a ConnectionKeeper, start it, and send success or
 * failure before any payload, so the client reads a status first and then the data in a fixed
 * order. Catalog template changes take the field pool lock and mark the pool stale, then rebuild
 * it before replying. Many handlers send a default (false, an empty list or null) when Mede is
 * disabled, and exceptions are logged through debugOut.
 */
package com.talrabex.insight.server;

import com.talrabex.insight.core.catalog.iface.BaseTemplate;
import com.talrabex.insight.core.license.InsightLicenseManager;
import com.talrabex.insight.core.license.InsightLicenseNamedUsers;
import com.talrabex.insight.server.backend.InsightBackendConnector;
import com.talrabex.insight.server.backend.TrinityConnector;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingObject;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingTemplate;
import com.talrabex.insight.server.inscribe.Entity;
import com.talrabex.insight.server.inscribe.EntitySearchQuery;
import com.talrabex.insight.server.inscribe.MedeConnector;
import com.talrabex.insight.server.inscribe.MediaSearchQuery;
import com.talrabex.insight.server.usergroup.UserGroup;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Every handler reads from request and writes to oos, so both must refer to the current client
 * exchange before a handler is called; serverParent supplies connectors, feature flags, user
 * groups and caches.
 */
public class InsightSmartServicer implements Runnable, InsightServicerCommands {
	/** A pointer to the Server object. */
	protected InsightSmartServer serverParent;
	/** The stream to write objects to. */
	protected ObjectOutputStream oos;

	/** The insight request. */
	protected InsightRequest request;


	/**
	 * Gets a page of search results for a Mede media search.
	 *
	 */
	protected void getMediaSearchResults() {

		debugOut("in getMediaSearchResults().");

		// Created before the try so the catch can still send a failure marker; it is only started
		// after all parameters have been read.
		ConnectionKeeper ck = new ConnectionKeeper(oos);

		try {
			MediaSearchQuery msq = (MediaSearchQuery) request.getObjectParam("MEDIA_SEARCH_QUERY");
			int profileID = request.getIntegerParam("PROFILE_ID");
			int userCollection = request.getIntegerParam("USER_COLLECTION");
			int start = request.getIntegerParam("START");
			int length = request.getIntegerParam("LENGTH");
			EntitySearchQuery esq = (EntitySearchQuery) request.getObjectParam("ENTITY_SEARCH_QUERY");
			boolean excludeSPS = request.getBooleanParam("EXCLUDE_SPS");

			Integer uniqueCollectionID = getRequestUniqueCollectionID();

			debugOut("ProfileID: " + profileID + ", UserCollection: " + userCollection);
			debugOut("Start: " + start + ", Length: " + length);

			ck.start();

			if (serverParent.MEDE_ENABLED) {
				MedeConnector connector = serverParent.getMedeConnector();

				long totalTime = System.currentTimeMillis();

				// The connector returns only the requested page; the total count is read from the
				// connector afterwards, so it reflects this call's search.
				List requestedPage = connector.getMediaSearchResults(uniqueCollectionID, msq, profileID, userCollection, start, length, esq, excludeSPS);

				debugOut("Total media search time: " + (System.currentTimeMillis() - totalTime));

				// Reply order is success marker, total record count, page size, then each page
				// object. For example, if the connector reports 250 records and returns 50
				// entries, the client reads 250, then 50, then 50 objects.
				ck.sendSuccess();

				debugOut("Total results size: " + connector.getTotalRecords());
				oos.writeInt(connector.getTotalRecords());

				debugOut("Page count size: " + (requestedPage == null ? 0 : requestedPage.size()));
				// A null page is sent as size 0 and the loop below writes nothing, so the client
				// never reads a null list.
				oos.writeInt(requestedPage == null ? 0 : requestedPage.size());

				for (int i=0; requestedPage != null && i<requestedPage.size(); i++) {
					oos.writeObject(requestedPage.get(i));
				}

				oos.flush();
			} else {
				// With Mede disabled the client gets only the failure marker, with no counts.
				ck.sendFailure();
			}
		} catch (Exception exc) {
			ck.sendFailure();
			debugOut("Exception in getMediaSearchResults():\n" + InsightUtilities.getStackTrace(exc));
		}
	}


	/**
	 * Checks whether a value is in the value list of a field of an entity type.
	 *
	 */
	protected void isValueInValueList() {

		debugOut("in isValueInValueList().");

		try {
			int entityTypeID = request.getIntegerParam("ENTITY_TYPE_ID");
			int fieldID = request.getIntegerParam("FIELD_ID");
			String value = request.getStringParam("VALUE");

			Integer uniqueCollectionID = getRequestUniqueCollectionID();

			// Starts false so that one boolean is always written when Mede is disabled. On an
			// exception only a log line is produced and no reply is written.
			boolean foundValue = false;
			if (serverParent.MEDE_ENABLED) {
				MedeConnector backend = serverParent.getMedeConnector();
				foundValue = backend.isValueInValueList(uniqueCollectionID, value, fieldID, entityTypeID);
			}
			oos.writeBoolean(foundValue);
			oos.flush();

		} catch (Exception exc) {
			debugOut("Exception in isValueInValueList():\n" + InsightUtilities.getStackTrace(exc));
		}
	}


	/**
	 * Get all fields for a specific entity type.
	 *
	 */
	protected void getEntityTypeFields() {

		debugOut("in getEntityTypeFields().");

		try {
			int entityTypeID = request.getIntegerParam("ENTITY_TYPE_ID");

			// An empty Vector is the default, so a non-null list is sent when Mede is disabled;
			// the connector's list replaces it otherwise.
			List fields = new Vector();
			if (serverParent.MEDE_ENABLED) {
				MedeConnector backend = serverParent.getMedeConnector();
				fields = backend.getEntityTypeFields(entityTypeID);
			}
			oos.writeObject(fields);
			oos.flush();

		} catch (Exception exc) {
			debugOut("Exception in getEntityTypeFields():\n" + InsightUtilities.getStackTrace(exc));
		}
	}


	/**
	 * Get a list of the keys of duplicate entities.
	 *
	 */
	protected void getKeysOfDuplicateEntities() {

		debugOut("in getKeysOfDuplicateEntities().");

		try {
			Entity entity = (Entity) request.getObjectParam("ENTITY");
			Integer uniqueCollectionID = getRequestUniqueCollectionID();

			long timer = System.currentTimeMillis();

			// Defaults to an empty list so the client receives a list even when Mede is disabled.
			List entityDupes = new Vector(0);
			if (serverParent.MEDE_ENABLED) {
				MedeConnector backend = serverParent.getMedeConnector();
				entityDupes = backend.getKeysOfDuplicateEntities(uniqueCollectionID, entity);
			}

			debugOut("Get duplicate entity keys time: " + (System.currentTimeMillis() - timer));

			oos.writeObject(entityDupes);
			oos.flush();

		} catch (Exception exc) {
			debugOut("Exception in getKeysOfDuplicateEntities():\n" + InsightUtilities.getStackTrace(exc));
		}
	}


	/**
	 * Is the given template name unique?
	 *
	 */
	protected void isCatalogTemplateNameUnique() {

		debugOut("in isCatalogTemplateNameUnique()");

		try {
			Set templates = null;
			// Starts true and is cleared by any template whose name equals the test name exactly
			// (case-sensitive): with templates "A" and "B", testing "B" gives false and "C" gives
			// true.
			boolean rc = true;
			if (serverParent.MEDE_ENABLED) {
				templates = serverParent.getMedeConnector().getCatalogTemplates();
				if (templates != null) {
					String testName = request.getStringParam("CATALOG_TEMPLATE_NAME");

					Iterator it = templates.iterator();
					// The loop keeps running after a match, but the result is the same, since rc
					// only ever goes from true to false.
					while (it.hasNext()) {
						BaseTemplate temp = (BaseTemplate) it.next();
						if (temp.getTemplateName().equals(testName)) {
							rc = false;
						}
					}
				} else {
					// A null template set, like a disabled Mede, is answered as not unique.
					rc = false;
				}
			} else {
				rc = false;
			}

			oos.writeBoolean(rc);
			oos.flush();

		} catch (Exception exc) {
			debugOut("Exception in isCatalogTemplateNameUnique():\n" + InsightUtilities.getStackTrace(exc));
		}
	}


	/**
	 * Gets a Set of all the Catalog Templates.
	 *
	 */
	protected void getCatalogTemplates() {

		debugOut("in getCatalogTemplates()");

		try {
			// Stays null when Mede is disabled, so the client may receive null instead of a set.
			Set templates = null;
			if (serverParent.MEDE_ENABLED) {
				templates = serverParent.getMedeConnector().getCatalogTemplates();
			}
			oos.writeObject(templates);
			oos.flush();

		} catch (Exception exc) {
			debugOut("Exception in getCatalogTemplates():\n" + InsightUtilities.getStackTrace(exc));
		}
	}


	/**
	 * Saves a Catalog Template.
	 *
	 */
	protected void saveCatalogTemplate() {
		debugOut("in saveCatalogTemplate()");
		ConnectionKeeper ck = new ConnectionKeeper(oos);

		try {
			ck.start();
			BaseTemplate template = (BaseTemplate) request.getObjectParam("CATALOG_TEMPLATE");
			boolean rc = false;
			if (serverParent.MEDE_ENABLED) {

                // The lock is held across the save, the reload and the field pool rebuild, so
                // other code taking FIELD_POOL_LOCK never sees the pool between the template
                // change and the rebuild.
                synchronized (FieldStandardsManager.FIELD_POOL_LOCK) {
                    MedeConnector connector = serverParent.getMedeConnector();

                    rc = connector.saveCatalogTemplate(template);
                    // The template is reloaded by ID, so the client gets the version the connector
                    // returns after the save rather than the one it sent.
                    template = connector.getCatalogTemplate(template.getTemplateID());

                    Runnable r = new Runnable() {
                        public void run() {
                            FieldStandardsManager.setFieldPoolUpToDate(false);
                            MedeConnector.rebuildFieldPool(connector);
                        }
                    };
                    // run() is called directly, so the pool is marked stale and rebuilt on this
                    // thread, still inside the lock, before the reply is sent.
                    r.run();

                }
			}

			// Reply is success marker, save result, template. With Mede disabled the result is
			// false and the client's own template is echoed back.
			ck.sendSuccess();
			oos.writeBoolean(rc);
			oos.writeObject(template);
			oos.flush();
		} catch (Exception exc) {
			ck.sendFailure();
			debugOut("Exception in saveCatalogTemplate():\n" + InsightUtilities.getStackTrace(exc));
		}
	}


	/**
	 * Updates a Catalog Template.
	 *
	 */
	protected void updateCatalogTemplate() {

		debugOut("in updateCatalogTemplate()");

		ConnectionKeeper ck = new ConnectionKeeper(oos);

		try {
			ck.start();
			BaseTemplate template = (BaseTemplate) request.getObjectParam("CATALOG_TEMPLATE");
			BaseTemplate origTemplate = (BaseTemplate) request.getObjectParam("CATALOG_TEMPLATE_ORIG");
			boolean rc = false;
			if (serverParent.MEDE_ENABLED) {

                synchronized (FieldStandardsManager.FIELD_POOL_LOCK) {
                    MedeConnector connector = serverParent.getMedeConnector();

                    // Both the edited and the original template are passed to the connector; the
                    // reload below again sends back the stored version.
                    rc = connector.updateCatalogTemplate(template, origTemplate);
                    template = connector.getCatalogTemplate(template.getTemplateID());

                    Runnable r = new Runnable() {
                        public void run() {
                            FieldStandardsManager.setFieldPoolUpToDate(false);
                            MedeConnector.rebuildFieldPool(connector);
                        }
                    };
                    // Rebuilds synchronously under the lock, as in saveCatalogTemplate, so the
                    // reply comes only after the pool reflects the update.
                    r.run();
                }
			}

			ck.sendSuccess();
			oos.writeBoolean(rc);
			oos.writeObject(template);
			oos.flush();
		} catch (Exception exc) {
			ck.sendFailure();
			debugOut("Exception in updateCatalogTemplate():\n" + InsightUtilities.getStackTrace(exc));
		}
	}


	/**
	 * Deletes a Catalog Template.
	 *
	 */
	protected void deleteCatalogTemplate() {

		debugOut("in deleteCatalogTemplate().");

		ConnectionKeeper ck = new ConnectionKeeper(oos);

		try {
			ck.start();
			BaseTemplate template = (BaseTemplate) request.getObjectParam("CATALOG_TEMPLATE");
			boolean rc = false;
			if (serverParent.MEDE_ENABLED) {

                synchronized (FieldStandardsManager.FIELD_POOL_LOCK) {
                    MedeConnector connector = serverParent.getMedeConnector();

                    // Unlike save and update, no template is reloaded, and the reply carries only
                    // the delete result after the success marker.
                    rc = connector.deleteCatalogTemplate(template);

                    Runnable r = new Runnable() {
                        public void run() {
                            FieldStandardsManager.setFieldPoolUpToDate(false);
                            MedeConnector.rebuildFieldPool(connector);
                        }
                    };
                    r.run();

                }
			}

			ck.sendSuccess();
			oos.writeBoolean(rc);
			oos.flush();
		} catch (Exception e) {
			ck.sendFailure();
			debugOut("exception in openClientSideGroup().");
		}
	}


	/**
	 * Gets a Set of names of all standards for the current install.
	 *
	 */
	protected void getStandardNames() {

		debugOut("in getStandardNames()");

		try {

			Set rc = null;

            // No MEDE_ENABLED check here; the names are read under the field pool lock so the read
            // does not interleave with the rebuilds this class runs under that lock.
            synchronized (FieldStandardsManager.FIELD_POOL_LOCK) {
                MedeConnector connector = serverParent.getMedeConnector();

                rc = connector.getAllStandardNames();
            }
			oos.writeObject(rc);
			oos.flush();

		} catch (Exception exc) {
			debugOut("Exception in getStandardNames():\n" + InsightUtilities.getStackTrace(exc));
		}
	}


	/**
	 * Gets a list of the collections dependent upon the given catalog template.
	 *
	 */
	protected void getDependentCollections() {
		debugOut("in getDependentCollections()");
		try {
			int baseTemplateID = request.getIntegerParam("CATALOG_TEMPLATE_ID");

			// Empty list by default, so a disabled Mede yields an empty list rather than null.
			List collections = new Vector();
			if (serverParent.MEDE_ENABLED) {
				MedeConnector backend = serverParent.getMedeConnector();
				collections = backend.getDependentCollections(baseTemplateID);
			}
			oos.writeObject(collections);
			oos.flush();

		} catch (Exception exc) {
			debugOut("Exception in getDependentCollections():\n" + InsightUtilities.getStackTrace(exc));
		}
	}


	/**
	 * Get the collection building template.
	 *
	 */
	protected void getCollectionBuildingTemplate() {

		debugOut("in getCollectionBuildingTemplate");

		// Fetched outside the try and written as-is, so whatever the server holds, including null,
		// is sent.
		CollectionBuildingTemplate template = serverParent.getCollectionBuildingTemplate();
		try {
			oos.writeObject(template);
			oos.flush();
		} catch (Exception e) {
			debugOut("Exception in getCollectionBuildingTemplate():\n" + InsightUtilities.getStackTrace(e));
		}
	}


	/**
	 * Saves an existing CollectionBuildingObject to the Mede database or saves a
	 * new CollectionBuildingObject to the Mede database.
	 *
	 */
	protected void saveCollectionBuildingObject() {

		debugOut("in saveCollectionBuildingObject().");

		ConnectionKeeper ck = new ConnectionKeeper(oos);

		try {
			ck.start();
			CollectionBuildingObject cbo = (CollectionBuildingObject) request.getObjectParam("PERSONAL_COLLECTION");

			// Both flags are read before the save, so the later cache refresh and user-group
			// update decide by the state the client sent, whatever the save does to the object.
			boolean isTemporary = cbo.isTemporary();
			boolean isVirtual = cbo.getCollectionType().equals(CollectionBuildingObject.VIRTUAL_TYPE);

			boolean success = false;
			// Non-personal collections always proceed; personal collections proceed only when the
			// feature is enabled, otherwise success stays false.
			if (!cbo.isPersonalCollection() || serverParent.PERSONAL_COLLECTIONS_ENABLED) {
				MedeConnector ibc = serverParent.getMedeConnector();
				if (cbo != null && cbo.getTCI() != null) {
					boolean validCollectionName = true;

					// Locking on the class object serializes the name check and the save across
					// all requests in this server, so two requests cannot both pass the check for
					// the same new name.
					synchronized (cbo.getClass()) {
						// Names are checked only for new or renamed collections. A master
						// collection must also not clash with a standard name, so a new master
						// named like an existing standard is rejected and success stays false.
						if (isTemporary || cbo.isCollectionNameModified()) {	// if new collection document,
																				//		or if the name has been modified
							if (cbo.getCollectionType().equals(CollectionBuildingObject.MASTER_TYPE)) {
								validCollectionName = (!ibc.isCollectionNameInUse(cbo.getCollectionName()) && !ibc.getAllStandardNames().contains(cbo.getCollectionName()));
							} else {
								validCollectionName = (!ibc.isCollectionNameInUse(cbo.getCollectionName()));
							}
						}

						if (validCollectionName) {	//if collection (doc) name isn't in use, then update/save this collection

							// -1 is passed to the save when no user group matches the owner
							// session name and code key.
							int pcOwnerUserGroupID = -1;
							UserGroup ug = serverParent.getUserGroup(cbo.getTCI().getPcOwnerSessionGroupName(), cbo.getTCI().getPcOwnerSessionCodeKey());
							if (ug != null) {
								pcOwnerUserGroupID = ug.getGroupID();
							}

							success = ibc.saveCollectionBuildingObject(cbo, serverParent.getThemeFileManager(), pcOwnerUserGroupID);
						}
					}

					//refresh the server's unique collection if it is new or its standards were modified
					if (success && (!isVirtual) && (isTemporary || cbo.isFieldStandardModified() || cbo.isMappingStandardsModified())) {
						serverParent.updateUniqueCollection(cbo.getUniqueCollectionID());
					}
				}
			}

			// The success marker is sent even when nothing was saved; the boolean that follows
			// carries the real outcome.
			ck.sendSuccess();
			oos.writeBoolean(success);	//was everything ok with the update?
			oos.writeObject(cbo.getCollectionID());
			oos.writeObject(cbo.getUniqueCollectionID());

			// The client must read in this order: result, collection ID, unique collection ID,
			// then for non-personal collections the group name and code key, plus the VCID when
			// the collection is virtual.
			if (!cbo.isPersonalCollection()) {
				oos.writeObject(cbo.getCollectionUserGroupName());
				oos.writeObject(cbo.getCollectionUserGroupCodeKey());

				if (isVirtual) {
					oos.writeObject(cbo.getVCID());
				}

				//if the collection is new, update the user group cache
				if (isTemporary) {
					// Refreshes the user group cache for new non-personal collections, before the
					// final flush.
					serverParent.updateUserGroupsAndPools(true);
				}
			}

			oos.flush();

		} catch (Exception exc) {
			ck.sendFailure();
			debugOut("Exception in saveCollectionBuildingObject():\n" + InsightUtilities.getStackTrace(exc));
		}
	}


    /**
     * Is the server licensed for personal collections?
     *
     */
    protected void isLicensedPersonalCollectionServer() {

        debugOut("in isLicensedPersonalCollectionServer().");

        try {
            boolean rc = false;

            String sessionName = request.getStringParam("SESSION_GROUP_NAME");
            String sessionCodeKey = request.getStringParam("SESSION_GROUP_CODE_KEY");

            // The reply depends only on the server's licence flag; the session parameters read
            // above do not affect it.
            if (serverParent.LICENSED_PERSONAL_COLLECTION_MANAGER) {
                oos.writeBoolean(true);
            }
            else {
                oos.writeBoolean(false);
            }
            oos.flush();

        }
        catch (Exception exc) {
            debugOut("Exception in isLicensedPersonalCollectionServer():\n"
                         + InsightUtilities.getStackTrace(exc));
        }
    }


	/**
	 * Is the Insight User allowed to create new personal collections?
	 *
	 */
	protected void canCreatePersonalCollections() {

		debugOut("in canEditPersonalCollections().");

		try {
			boolean rc = false;

			String sessionName = request.getStringParam("SESSION_GROUP_NAME");
			String sessionCodeKey = request.getStringParam("SESSION_GROUP_CODE_KEY");
			String user = request.getStringParam("INSIGHT_USER");

			// rc turns true only when the licence flag is set, the backend is a TrinityConnector,
			// the session's user group is found and the backend allows that group.
			if (serverParent.LICENSED_PERSONAL_COLLECTION_MANAGER) {
				InsightBackendConnector ibc = serverParent.getBackendConnector();
				if (ibc instanceof TrinityConnector) {
					TrinityConnector backend = (TrinityConnector) ibc;
					UserGroup ug = serverParent.getUserGroup(sessionName, sessionCodeKey);
					if (ug != null) {
						rc = backend.canCreatePersonalCollections(ug);
					}
				}
			}

			// In named-user mode a permitted group is not enough: a user whose group may create
			// collections but who is not a licensed named user gets false.
			if (serverParent.LICENSED_NAMED_USER_MODE && rc) {
				InsightLicenseManager licenseManager = serverParent.getInsightLicenseManager();
				InsightLicenseNamedUsers namedUsers = licenseManager.getLicenseNamedUserList();
				rc = namedUsers.isLicensedPCNamedUser(user);
			}

			oos.writeBoolean(rc);
			oos.flush();

		} catch (Exception exc) {
			debugOut("Exception in getPersonalCollections():\n" + InsightUtilities.getStackTrace(exc));
		}
	}


	/**
	 * Gets a list of the personal collections available for the given InsightUser
	 * and sends it to the client.
	 * 
	 */
	protected void getPersonalCollections() {

		debugOut("in getPersonalCollections().");

		try {
			InsightUser user = (InsightUser) request.getObjectParam("INSIGHT_USER");
			String sessionName = request.getStringParam("SESSION_GROUP_NAME");
			String sessionCodeKey = request.getStringParam("SESSION_GROUP_CODE_KEY");

			List personalCollections = null;

			// The reply is null when personal collections are disabled or the backend is not a
			// TrinityConnector. userGroupID stays -1 when no group matches the session.
			if (serverParent.PERSONAL_COLLECTIONS_ENABLED) {
				InsightBackendConnector ibc = serverParent.getBackendConnector();
				if (ibc instanceof TrinityConnector) {
					TrinityConnector backend = (TrinityConnector) ibc;
					int userGroupID = -1;
					UserGroup ug = serverParent.getUserGroup(sessionName, sessionCodeKey);
					if (ug != null) {
						userGroupID = ug.getGroupID();
					}
					personalCollections = backend.getPersonalCollections(serverParent.getInsightLicenseManager().getLicenseNamedUserList(), user, userGroupID);
				}
			}

			oos.writeObject(personalCollections);
			oos.flush();

		} catch (Exception exc) {
			debugOut("Exception in getPersonalCollections():\n" + InsightUtilities.getStackTrace(exc));
		}
	}


	/**
	 * Changes the publish state of media files and updates the server thumbnail/entity caches.
	 *
	 */
	protected void publishMediaFiles(boolean publish) {

		debugOut(" in publishMediaFiles()");

		ConnectionKeeper ck = null;

		try {
			boolean rc = false;

			List mediaIDList = (List) request.getObjectParam("MEDIA_IDS");
			String groupName = request.getStringParam("GROUP_NAME");
			String vcID = request.getStringParam("VCID");
			final Integer uniqueCollectionID = getRequestUniqueCollectionID();

			// The keeper is used only when the client asks to wait, so the framing of the reply
			// depends on WAIT_FOR_SERVER: either a status marker and then the boolean, or the
			// boolean alone.
			if (request.getBooleanParam("WAIT_FOR_SERVER")) {
				ck = new ConnectionKeeper(oos);
				ck.start();
			}

			//publish the media files; -4 and -3 are group IDs that cannot be published to
			TrinityConnector backend = (TrinityConnector) getBackendConnector();
			// The cast assumes a TrinityConnector backend; any other backend ends in the catch
			// below.
			int groupID = backend.getGroupID(uniqueCollectionID, groupName, vcID);
			if (groupID != -4 && groupID != -3) {
				final List updateIDs = backend.publishMediaFiles(uniqueCollectionID, groupID, mediaIDList, publish);

				// A non-null list, even an empty one, counts as success; a null list leaves rc
				// false.
				if (updateIDs != null) {
					rc = true;

					// If three IDs come back, the entity caches are cleared at once, and the
					// thumbnail update starts on a new thread so the reply is not delayed. An
					// empty list returns true and does no cache work.
					if (updateIDs.size() > 0) {		//clear the entity caches so new entities can get added that come from the updated entities
						serverParent.clearEntityCaches();
						Runnable r = new Runnable() {
							public void run() {
								// uniqueCollectionID and updateIDs are final so the background
								// thread can capture them.
								serverParent.updateServerThumbnailCaches(uniqueCollectionID, updateIDs);
							}
						};
						new Thread(r).start();
					}
				}
			}

			if (ck != null) {
				ck.sendSuccess();
			}

			oos.writeBoolean(rc);
			oos.flush();

		} catch (Exception exc) {
			// Without a keeper, no failure is signalled and no boolean is written after an
			// exception.
			if (ck != null) {
				ck.sendFailure();
			}

			debugOut("Exception in publishMediaFiles():\n" + InsightUtilities.getStackTrace(exc));
		}
	}

}
