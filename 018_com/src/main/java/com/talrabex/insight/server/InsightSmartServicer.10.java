package com.talrabex.insight.server;

import com.talrabex.insight.core.catalog.iface.BaseTemplate;
import com.talrabex.insight.core.license.InsightLicenseManager;
import com.talrabex.insight.core.license.InsightLicenseNamedUsers;
import com.talrabex.insight.server.backend.InsightBackendConnector;
import com.talrabex.insight.server.backend.TrinityConnector;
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

public class InsightSmartServicer implements Runnable, InsightServicerCommands
{
	// Members
	protected InsightSmartServer		serverParent;
	protected String					clientIP;
	protected String					hostIP;
	
	protected ObjectOutputStream	oos;
	protected InsightRequest		request;

	/**
	 * Gets the entity search result for a specific entity key.
	 */
	protected void getEntitySearchResult()
	{
		debugOut("in getEntitySearchResult().");

		ConnectionKeeper ck = new ConnectionKeeper(oos);

		try
		{
			// Get the parameters from the request.
			EntityKey reqEntityKey  = (EntityKey)request.getObjectParam("ENTITY_KEY");
			EntitySearchQuery smartESQ = (EntitySearchQuery)request.getObjectParam("ENTITY_SEARCH_QUERY");

			int reqProfileID = request.getIntegerParam("PROFILE_ID");
			int reqUserCollection = request.getIntegerParam("USER_COLLECTION");

			String reqSessionGroupName = request.getStringParam("SESSION_GROUP_NAME");
			String reqSessionGroupCodeKey = request.getStringParam("SESSION_GROUP_CODE_KEY");
			String reqClientLocalIP = request.getStringParam("CLIENT_LOCAL_IP");
			String reqUserName = request.getStringParam("USER_NAME");
			Integer reqUniqueCollectionID = getRequestUniqueCollectionID();
			boolean excludeSPS = request.getBooleanParam("EXCLUDE_SPS");

			EntitySearchResult esr = null;

			debugOut("Get: EntityTypeID: " + reqEntityKey.getEntityTypeID() +
					 ", EntityID: " + reqEntityKey.getEntityID() +
					 ", ProfileID: " + reqProfileID + ", UserCollection: " + reqUserCollection);

			ck.start();

			if(serverParent.MEDE_ENABLED)
			{
				long currTime;
				long esTime = System.currentTimeMillis();		// Entity Search time
				EntitySearchQuery resESQ = null;
	
				if(smartESQ != null)
				{
					currTime = System.currentTimeMillis();

					// Get a reference to the backend connector.
					MedeConnector backend = serverParent.getMedeConnector();

					// Search the user group thumbnail cache first for the existing ESR.
					UserGroupConnection ugc = serverParent.getUserGroupConnection(reqSessionGroupName, reqSessionGroupCodeKey, clientIP, reqClientLocalIP, false, hostIP, reqUserName, null, reqUserCollection + "" , null);

					if(ugc != null)
					{
						debugOut("Searching for ESQ in user group connection in [" + ugc.getGroupName() + ", " + ugc.getIPAddress() + "].");
	
						// Get the cache copy of the ESQ.
						resESQ = ugc.getThumbnailQueryCache().getEntitySearchQuery(smartESQ);
					}
	
					// Do we have a cache copy of the ESQ?
					if(resESQ != null)
					{
						// Use the cache ESQ instead of the one supplied.
						smartESQ = resESQ;
						// Ignore the collection key, otherwise the indexOf() will fail because of the collection key will be different.
						((EntityKeyWrapper)reqEntityKey).setIgnoreCollectionKey(true);
						// Search for the ESR.
						int index = ((Vector)smartESQ.getResults()).indexOf(reqEntityKey);
	
						// Successful search.
						if(index > -1)
						{
							// Get the ESR.
							esr = (EntitySearchResult)((Vector)smartESQ.getResults()).get(index);
							debugOut("Found the ESR in the cache.");
	
							// The ESR found in the cache does not have any media file information.
							if(esr.getThumbnailFiles() == null || esr.getThumbnailFiles().size() == 0)
							{
								debugOut("No thumbnails defined for the ESR.");
	
								// Create the list of ESR's.
								List esrsToFill = new Vector(1);
								esrsToFill.add(esr);
	
								// Get the media file information.
								backend.getEsrMediaFiles(esrsToFill, 0, reqProfileID, reqUserCollection, excludeSPS);
	
								debugOut("Get ESR media files time: " + (System.currentTimeMillis() - currTime));
							}
						}
					}
	
					// The ESR is not located in the cache.
					if(esr == null)
					{
						debugOut("ESR not found, reconstructing.");
	
						// Create a list of 1 entity key.
						Vector keyList = new Vector(1);
						keyList.add(reqEntityKey);
	
						// Get the one ESR.
						List results = backend.getEntitySearchResults(reqUniqueCollectionID, smartESQ, reqProfileID, reqUserCollection, -1, -1, keyList, true, false, excludeSPS);
	
						if(results != null && results.size() > 0)
						{
							esr = (EntitySearchResult)(((Vector)results).firstElement());
						}
					}

					debugOut("Do entity search time: " + (System.currentTimeMillis() - currTime));

					currTime = System.currentTimeMillis();
				}

				debugOut("Total entity search time: " + (System.currentTimeMillis() - esTime));
	
				ck.sendSuccess();
				oos.writeObject(esr);
				oos.flush();
			}
			else
			{
				ck.sendFailure();
			}
		}
		catch(Exception exc)
		{
			ck.sendFailure();

			debugOut("Exception in getEntitySearchResult():\n" +
						InsightUtilities.getStackTrace(exc));
		}
	}

	/**
	 * Gets the results to a specific media search query.
	 * 
	 * @see MedeConnector#getMediaSearchResults(Integer, MediaSearchQuery, int, int, int, int, EntitySearchQuery, boolean)
	 */
	protected void getMediaSearchResults()
	{
		debugOut("in getMediaSearchResults().");

		ConnectionKeeper ck = new ConnectionKeeper(oos);

		try
		{
			MediaSearchQuery msq = (MediaSearchQuery)request.getObjectParam("MEDIA_SEARCH_QUERY");
	
			int reqProfileID = request.getIntegerParam("PROFILE_ID");
			int reqUserCollection = request.getIntegerParam("USER_COLLECTION");
	
			int start = request.getIntegerParam("START");
			int length = request.getIntegerParam("LENGTH");
	
			EntitySearchQuery esq = (EntitySearchQuery)request.getObjectParam("ENTITY_SEARCH_QUERY");
			boolean excludeSPS = request.getBooleanParam("EXCLUDE_SPS");
	
			Integer uniqueCollectionID = getRequestUniqueCollectionID();
	
			debugOut("ProfileID: "	 + reqProfileID + ", UserCollection: " + reqUserCollection);
			debugOut("Start: " + start + ", Length: " + length);

			ck.start();

			if(serverParent.MEDE_ENABLED)
			{
				// Get a ref to the backend connector.
				MedeConnector backend = serverParent.getMedeConnector();
	
				// Get the result page.
				List requestedPage = null;
	
				long currTime = System.currentTimeMillis();
	
				requestedPage = backend.getMediaSearchResults(uniqueCollectionID, msq, reqProfileID, reqUserCollection, start, length, esq, excludeSPS);
	
				debugOut("Total media search time: " + (System.currentTimeMillis() - currTime));
	
				ck.sendSuccess();
	
				// Write back the total results size.
				debugOut("Total results size: " + backend.getTotalRecords());
				oos.writeInt(backend.getTotalRecords());
	
				// Write back the page count.
				debugOut("Page count size: " + (requestedPage == null ? 0 : requestedPage.size()));
				oos.writeInt(requestedPage == null ? 0 : requestedPage.size());
	
				// Write back the individual page records.
				for(int i=0; requestedPage != null && i < requestedPage.size(); i++)
				{
					oos.writeObject(requestedPage.get(i));
				}
	
				oos.flush();
			}
			else
			{
				ck.sendFailure();
			}
		}
		catch(Exception exc)
		{
			ck.sendFailure();

			debugOut("Exception in getMediaSearchResults():\n" + InsightUtilities.getStackTrace(exc));
		}

	}
	
	
	/**
	 * Check for a data value in the database using the metadata field and entity type ID as criteria.
	 * 
	 * Value of the metadata field we are looking for in the database.
	 * Metadata Field to get the value from.
	 * Entity Type of the metadata field.
	 * 
	 * @see MedeConnector#isValueInValueList(Integer, String, int, int)
	 */
	protected void isValueInValueList()
	{
		debugOut("in isValueInValueList().");

		try
		{
			int entityTypeID = request.getIntegerParam("ENTITY_TYPE_ID");
	
			int fieldID = request.getIntegerParam("FIELD_ID");
	
			String value = request.getStringParam("VALUE");
	
			Integer uniqueCollectionID = getRequestUniqueCollectionID();
	
			boolean foundValue = false;
	
			if(serverParent.MEDE_ENABLED)
			{
				// Get the backend connector to the backend.
				MedeConnector backend = serverParent.getMedeConnector();
	
				// Get the return value.
				foundValue = backend.isValueInValueList(uniqueCollectionID, value, fieldID, entityTypeID);
			}
	
			// Return the found value.
			oos.writeBoolean(foundValue);
	
			oos.flush();
		}
		catch(Exception exc)
		{
			debugOut("Exception in isValueInValueList():\n" + InsightUtilities.getStackTrace(exc));
		}
	}
	
	/**
	 * Gets all fields for an entity type from the database.
	 * Entity Type of the metadata fields.
	 * 
	 * @see MedeConnector#getEntityTypeFields(int)
	 */
	protected void getEntityTypeFields()
	{
		debugOut("in getEntityTypeFields().");

		try
		{
			// Get the entity type ID from the request.
			int entityTypeID = request.getIntegerParam("ENTITY_TYPE_ID");
	
			// Initialize the return value.
			List fields = new Vector();
	
			// Get the database entity record.
			if(serverParent.MEDE_ENABLED)
			{
				// Get the backend connector.
				MedeConnector backend = serverParent.getMedeConnector();
	
				// Get the field values.
				fields = backend.getEntityTypeFields(entityTypeID);
			}
	
			// Send the fields back.
			oos.writeObject(fields);
	
			oos.flush();
		}
		catch(Exception exc)
		{
			debugOut("Exception in getEntityTypeFields():\n" + InsightUtilities.getStackTrace(exc));
		}
	}
	
	/**
	 * Used to check for duplicate EntityKeys in the database when adding a new entity.
	 * Entity to check for duplication.
	 * 
	 * @see MedeConnector#getKeysOfDuplicateEntities(Integer, Entity)
	 */
	protected void getKeysOfDuplicateEntities()
	{
		debugOut("in getKeysOfDuplicateEntities().");

		try
		{
			// Get the request objects.
			Entity entity = (Entity)request.getObjectParam("ENTITY");
	
			// Get the request parameters.
			Integer uniqueCollectionID = getRequestUniqueCollectionID();
	
			long timer = System.currentTimeMillis();
	
			// Initialize the return value.
			List entityDupes = new Vector(0);
	
			if(serverParent.MEDE_ENABLED)
			{
				// Get a ref to the backend connector.
	            MedeConnector backend = serverParent.getMedeConnector();
	
	            // Get the entity dupes.
	            entityDupes = backend.getKeysOfDuplicateEntities(uniqueCollectionID, entity);
			}
	
			debugOut("Get duplicate entity keys time: " + (System.currentTimeMillis() - timer));
	
			// Send back the entity keys list.
			oos.writeObject(entityDupes);
	
			oos.flush();
		}
		catch(Exception exc)
		{
			debugOut("Exception in getKeysOfDuplicateEntities():\n" + InsightUtilities.getStackTrace(exc));
		}
	}
	
	/**
	 * Check whether the catalog template name specified is already in use or not.
	 * Catalog template name to check.
	 * 
	 * @see MedeConnector#getCatalogTemplates()
	 */
	@SuppressWarnings("unchecked")
	protected void isCatalogTemplateNameUnique()
	{
		debugOut("in isCatalogTemplateNameUnique()");
		try
		{
			// All catalog templates.
			Set templates = null;
			// Contains the result of the check.
			boolean rc = true;
			// Get a ref to the backend connector.
			if(serverParent.MEDE_ENABLED)
			{
				MedeConnector backend = serverParent.getMedeConnector();
				templates = backend.getCatalogTemplates();
				if(templates != null)
				{
					// Get the template name being tested from the request.
					String testName = request.getStringParam("CATALOG_TEMPLATE_NAME");
					// Iterate through all templates.
					for(Iterator it = templates.iterator(); it.hasNext(); )
					{
						// Retrieve the template.
						BaseTemplate temp = (BaseTemplate)it.next();
						// Check the name.
						if(temp.getTemplateName().equals(testName))
							rc = false;
					}
		        }
		        else
		        {
		        	rc = false;
		        }
	        }
	        else
	        {
	        	rc = false;
	        }
	        // Write the result of the check.
	        oos.writeBoolean(rc);
	        oos.flush();
        }
        catch(Exception exc)
        {
        	debugOut("Exception in isCatalogTemplateNameUnique():\n" + InsightUtilities.getStackTrace(exc));
        }
	}
	
	/**
	 * Gets the catalog templates objects from the server database.
	 * 
	 * @see MedeConnector#getCatalogTemplates()
	 */
	@SuppressWarnings("unchecked")
	protected void getCatalogTemplates()
	{
		debugOut("in getCatalogTemplates()");
		try
		{
			// Get a ref to the backend connector.
			Set templates = null;
	
			if(serverParent.MEDE_ENABLED)
			{
				MedeConnector backend = serverParent.getMedeConnector();
				templates = backend.getCatalogTemplates();
			}
	        // Write the catalog template objects.
	        oos.writeObject(templates);
	        oos.flush();
        }
        catch(Exception exc)
        {
        	debugOut("Exception in getCatalogTemplates():\n" + InsightUtilities.getStackTrace(exc));
        }
	}
	
	/**
	 * Saves the catalog template in the request to the database.
	 * 
	 * @see MedeConnector#saveCatalogTemplate(BaseTemplate)
	 */
	protected void saveCatalogTemplate()
	{
		debugOut("in saveCatalogTemplate()");
		ConnectionKeeper ck = new ConnectionKeeper(oos);

		try
		{
			ck.start();

			// Get the BaseTemplate to save.
			BaseTemplate template = (BaseTemplate)request.getObjectParam("CATALOG_TEMPLATE");
			boolean rc = false;
			if(serverParent.MEDE_ENABLED)
			{
				// getting the saved object from database (so IDs set and known)
				synchronized(FieldStandardsManager.FIELD_POOL_LOCK)
				{
			        final MedeConnector connector = serverParent.getMedeConnector();
			        rc = connector.saveCatalogTemplate(template);
			        template = connector.getCatalogTemplate(template.getTemplateID());
			        Runnable r = new Runnable()
			        {
			        	public void run()
			        	{
					        FieldStandardsManager.setFieldPoolUpToDate(false);
					        MedeConnector.rebuildFieldPool(connector);
			        	}
			        };
			        r.run();
				}
			}
			ck.sendSuccess();

			oos.writeBoolean(rc);
			oos.writeObject(template);
			oos.flush();
		}
		catch(Exception exc)
		{
			ck.sendFailure();

			debugOut("Exception in saveCatalogTemplate():\n" + InsightUtilities.getStackTrace(exc));
		}
	}

	/**
	 * Updates the current catalog template in the request in the database.
	 * 
	 * @see MedeConnector#updateCatalogTemplate(BaseTemplate, BaseTemplate)
	 */
	protected void updateCatalogTemplate()
	{
		debugOut("in updateCatalogTemplate()");
		ConnectionKeeper ck = new ConnectionKeeper(oos);

		try
		{
			ck.start();

			// Get the BaseTemplate to save.
			BaseTemplate template = (BaseTemplate)request.getObjectParam("CATALOG_TEMPLATE");
			BaseTemplate origTemplate = (BaseTemplate)request.getObjectParam("CATALOG_TEMPLATE_ORIG");
			boolean rc = false;
			if(serverParent.MEDE_ENABLED)
			{
				// getting the saved object from database (so IDs set and known)
				synchronized(FieldStandardsManager.FIELD_POOL_LOCK)
				{
				    final MedeConnector connector = serverParent.getMedeConnector();
					rc = connector.updateCatalogTemplate(template, origTemplate);
				    template = connector.getCatalogTemplate(template.getTemplateID());
			        Runnable r = new Runnable()
                    {
                        public void run()
                        {
                            FieldStandardsManager.setFieldPoolUpToDate(false);
                            MedeConnector.rebuildFieldPool(connector);
                        }
                    };
                    r.run();
				}
			}
			ck.sendSuccess();

			oos.writeBoolean(rc);
			oos.writeObject(template);
			oos.flush();
		}
		catch(Exception exc)
		{
			ck.sendFailure();

			debugOut("Exception in updateCatalogTemplate():\n" + InsightUtilities.getStackTrace(exc));
		}

	}
	
	/**
	 * Deletes the given catalog template from the database.
	 * 
	 * @see MedeConnector#deleteCatalogTemplate(BaseTemplate)
	 */
	protected void deleteCatalogTemplate()
	{
		debugOut("in deleteCatalogTemplate().");
		ConnectionKeeper ck = new ConnectionKeeper(oos);

		try
		{
			ck.start();

			BaseTemplate template = (BaseTemplate)request.getObjectParam("CATALOG_TEMPLATE");
			boolean rc = false;
			if(serverParent.MEDE_ENABLED)
			{
				synchronized(FieldStandardsManager.FIELD_POOL_LOCK)
				{
					final MedeConnector connector = serverParent.getMedeConnector();
					rc = connector.deleteCatalogTemplate(template);
			        Runnable r = new Runnable()
                    {
                        public void run()
                        {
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
		}
		catch(Exception e)
		{
			ck.sendFailure();
			debugOut("exception in openClientSideGroup().");
		}
	}
	
	/**
	 * Gets the names of all standards in the database.
	 */
	protected void getStandardNames()
	{
		debugOut("in getStandardNames()");
		try
		{
			// Get a ref to the backend connector.
			Set rc = null;

			synchronized(FieldStandardsManager.FIELD_POOL_LOCK)
			{
				MedeConnector connector = serverParent.getMedeConnector();
				rc = connector.getAllStandardNames();
			}
	        // Write the standard names
	        oos.writeObject(rc);
	        oos.flush();
        }
        catch(Exception exc)
        {
        	debugOut("Exception in getStandardNames():\n" + InsightUtilities.getStackTrace(exc));
        }
	}
	
	/**
	 * Determines the Collections dependant on the given catalog template and returns them in a list.
	 * 
	 * @see MedeConnector#getDependentCollections(int)
	 */
	protected void getDependentCollections()
	{
		debugOut("in getDependentCollections()");

		try
		{
			// Get the catalog template ID from the request.
			int baseTemplateID = request.getIntegerParam("CATALOG_TEMPLATE_ID");
	
			// Initialize the return object.
			List collections = new Vector();
	
			// Get the database records.
			if(serverParent.MEDE_ENABLED)
			{
				// Get a ref to the backend connector.
				MedeConnector backend = serverParent.getMedeConnector();
	
				// Get the dependent collections.
				collections = backend.getDependentCollections(baseTemplateID);
			}
	
			// Send the list of collections back.
			oos.writeObject(collections);
	        oos.flush();
        }
        catch(Exception exc)
        {
        	debugOut("Exception in getDependentCollections():\n" + InsightUtilities.getStackTrace(exc));
        }
	}
	
	/**
	 * Sends the collection building template to the client.
	 */
	protected void getCollectionBuildingTemplate()
	{
		debugOut("in getCollectionBuildingTemplate");
		CollectionBuildingTemplate template = serverParent.getCollectionBuildingTemplate();

		try
		{
			oos.writeObject(template);
			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("Exception in getCollectionBuildingTemplate():\n" + InsightUtilities.getStackTrace(e));
		}
	}
	
	/**
	 * Saves the collection building object data to the server.
	 */
	protected void saveCollectionBuildingObject()
	{
		debugOut("in saveCollectionBuildingObject().");
		ConnectionKeeper ck = new ConnectionKeeper(oos);
		
		try
		{
			ck.start();
			// Get the request objects and parameters.
			CollectionBuildingObject cbo = (CollectionBuildingObject)request.getObjectParam("PERSONAL_COLLECTION");
			boolean isTemporary = cbo.isTemporary();
			boolean isVirtual = cbo.getCollectionType().equals(CollectionBuildingObject.VIRTUAL_TYPE);

			boolean success = false;

			if(!cbo.isPersonalCollection() || serverParent.PERSONAL_COLLECTIONS_ENABLED)
			{
				// Get a reference to the backend connector.
				MedeConnector ibc = serverParent.getMedeConnector();
	
				// Make sure that we do have a collection to save.
				if(cbo != null && cbo.getTCI() != null)
				{
		            boolean validCollectionName = true;
		            // Synchronized so collection names aren't duplicated.
		            synchronized(cbo.getClass())
		            {
						// Verify that the saved collection name is unique.
		                if(isTemporary || cbo.isCollectionNameModified())
		                {
		                    if(cbo.getCollectionType().equals(CollectionBuildingObject.MASTER_TYPE))
		                    {
		                        // Don't allow master type collections to have the same name as a standard.
		                        validCollectionName = !ibc.isCollectionNameInUse(cbo.getCollectionName()) && !ibc.getAllStandardNames().contains(cbo.getCollectionName());
		                    }
		                    else
		                    {
								validCollectionName = !ibc.isCollectionNameInUse(cbo.getCollectionName());
		                    }
		                }
	
						// Only save the collection if the name is valid.
		                if(validCollectionName)
		                {
							// Get the collection owner usergroup ID.
							int pcOwnerUserGroupID = -1;
							UserGroup ug = serverParent.getUserGroup(cbo.getTCI().getPcOwnerSessionGroupName(), cbo.getTCI().getPcOwnerSessionCodeKey());
	
							if(ug != null)
							{
								pcOwnerUserGroupID = ug.getGroupID();
							}
	
							// Save the collection.
			                success = ibc.saveCollectionBuildingObject(cbo, serverParent.getThemeFileManager(), pcOwnerUserGroupID);
		                }
		            } // synchronized

		            // Only update the collection in the pools if this is a real collection.
		            if(success && !isVirtual && (isTemporary || cbo.isFieldStandardModified() || cbo.isMappingStandardsModified()))
		            {
						// Update the unique collection on the server.
	                    serverParent.updateUniqueCollection(cbo.getUniqueCollectionID());
		            }
				}
			}
			ck.sendSuccess();

			// Write the result back to the client.
			oos.writeBoolean(success);
			// Write the saved collection ID.
			oos.writeObject(cbo.getCollectionID());
			// Write the unique collection ID.
			oos.writeObject(cbo.getUniqueCollectionID());
	
			if(!cbo.isPersonalCollection())
			{
				// Send any data the client needs back for virtual or real collections.
	
				// Write the name of this collection.
				oos.writeObject(cbo.getCollectionUserGroupName()); // groupName
				oos.writeObject(cbo.getCollectionUserGroupCodeKey()); // codeKey
	
				// Send the virtual collection ID.
				if(isVirtual)
				{
					oos.writeObject(cbo.getVCID()); // vcid
				}
	
				// Update the usergroups and pools for the saved collection.
				if(isTemporary)
				{
	                serverParent.updateUserGroupsAndPools(true);
				}
			}
			oos.flush();
		}
		catch (Exception exc)
		{
			ck.sendFailure();

			debugOut("Exception in saveCollectionBuildingObject():\n" + InsightUtilities.getStackTrace(exc));
		}
	}
	
	/**
	 * Check whether the Personal Collection Server is part of the license or not.
	 */
	protected void isLicensedPersonalCollectionServer()
	{
		debugOut("in isLicensedPersonalCollectionServer().");
		try
		{
			// Contains the result of the check.
			boolean rc = false;
			String sessionName = request.getStringParam("SESSION_GROUP_NAME");
			String sessionCodeKey = request.getStringParam("SESSION_GROUP_CODE_KEY");
			
	        if(serverParent.LICENSED_PERSONAL_COLLECTION_MANAGER)
	        {
                oos.writeBoolean(true);
	        }
	        else
	        {
                oos.writeBoolean(false);
	        }
            oos.flush();
        }
        catch(Exception exc)
        {
        	debugOut("Exception in isLicensedPersonalCollectionServer():\n" + InsightUtilities.getStackTrace(exc));
        }
	}	

	/**
	 * Checks whether a usergroup is able to create personal collections.
	 * 
	 * @see TrinityConnector#canCreatePersonalCollections(UserGroup)
	 */
	protected void canCreatePersonalCollections()
	{
		debugOut("in canEditPersonalCollections().");
		try
		{
			// Contains the result of the check.
			boolean rc = false;
			String sessionName = request.getStringParam("SESSION_GROUP_NAME");
			String sessionCodeKey = request.getStringParam("SESSION_GROUP_CODE_KEY");
			String user = request.getStringParam("INSIGHT_USER");

	        if(serverParent.LICENSED_PERSONAL_COLLECTION_MANAGER)
			{
				InsightBackendConnector ibc = serverParent.getBackendConnector();
		        if( ibc instanceof TrinityConnector )
		        {
		            TrinityConnector backend = (TrinityConnector)ibc;
	
					// Get the user group.
					UserGroup ug = serverParent.getUserGroup(sessionName, sessionCodeKey);
	
					if(ug != null)
					{
						rc = backend.canCreatePersonalCollections(ug);
					}
		        }
			}
	        // See if this specific user has a named user license for the "Personal Collection Manager"
	        if(serverParent.LICENSED_NAMED_USER_MODE && rc)
	        {
	            InsightLicenseManager licenseManager = serverParent.getInsightLicenseManager();
	            InsightLicenseNamedUsers namedUsers = licenseManager.getLicenseNamedUserList();
	            rc = namedUsers.isLicensedPCNamedUser(user);
	        }
	        // Write the result.
            oos.writeBoolean(rc);
            oos.flush();
        }
        catch(Exception exc)
        {
        	debugOut("Exception in getPersonalCollections():\n" + InsightUtilities.getStackTrace(exc));
        }
	}	

	/**
	 * Gets the personal collections the given user can see.
	 * 
	 * @see TrinityConnector#getPersonalCollections(InsightLicenseNamedUsers, InsightUser, int)
	 */
	protected void getPersonalCollections()
	{
		debugOut("in getPersonalCollections().");
		try
		{
			// Get the user from the request.
			InsightUser user = (InsightUser)this.request.getObjectParam("INSIGHT_USER");
			String sessionName = request.getStringParam("SESSION_GROUP_NAME");
			String sessionCodeKey = request.getStringParam("SESSION_GROUP_CODE_KEY");
			// Contains the resulting list of personal collections.
			List personalCollections = null;
	
			if(serverParent.PERSONAL_COLLECTIONS_ENABLED)
			{
	            // Get a reference to the backend connector.
	            InsightBackendConnector ibc = serverParent.getBackendConnector();
	            if( ibc instanceof TrinityConnector )
	            {
	                TrinityConnector backend = (TrinityConnector)ibc;
	                int userGroupID = -1;
	                UserGroup ug = serverParent.getUserGroup(sessionName, sessionCodeKey);
	                if(ug != null)
	                {
	                    userGroupID = ug.getGroupID();
	                }
					personalCollections = backend.getPersonalCollections(serverParent.getInsightLicenseManager().getLicenseNamedUserList(), user, userGroupID);
	            }
			}
            oos.writeObject(personalCollections);
            oos.flush();
        }
        catch(Exception exc)
        {
        	debugOut("Exception in getPersonalCollections():\n" + InsightUtilities.getStackTrace(exc));
        }
	}

}
