package com.talrabex.insight.server;

import com.talrabex.insight.server.inscribe.Entity;
import com.talrabex.insight.server.inscribe.EntityChangeList;
import com.talrabex.insight.server.inscribe.EntityEquivalenceQuery;
import com.talrabex.insight.server.inscribe.EntityKeyWrapper;
import com.talrabex.insight.server.inscribe.EntitySearchQuery;
import com.talrabex.insight.server.inscribe.EntitySearchResult;
import com.talrabex.insight.server.inscribe.EquivalenceClass;
import com.talrabex.insight.server.inscribe.MedeConnector;
import com.talrabex.insight.server.usergroup.UserGroupConnection;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class InsightSmartServicer implements Runnable, InsightServicerCommands
{
	/**
	 * The parent server of this servicer.
	 */
	protected InsightSmartServer serverParent;
	
	protected String clientIP;

	protected String hostIP;
	
	protected ObjectOutputStream oos;
	
	protected InsightRequest request;
	
	/**
	 * Server-based ENTITY CHANGES method.<br><br>
	 * This will cancel the specified entity changes in Mede.
	 */
	protected void cancelEntityChanges()
	{
		debugOut("in cancelEntityChanges().");

		ConnectionKeeper ck = new ConnectionKeeper(oos);

		try
		{
			int profID 							= request.getIntegerParam("PROFILE_ID");
			int userCollection 					= request.getIntegerParam("USER_COLLECTION");
			int entityTypeID					= request.getIntegerParam("ENTITY_TYPE_ID");
			long entityID						= request.getLongParam("ENTITY_ID");
			List changeIDs 						= (List)request.getObjectParam("CHANGE_IDS");
			int editorUserID					= request.getIntegerParam("EDITOR_ID");
			Integer uniqueCollID				= getRequestUniqueCollectionID();

			ck.start();

			boolean mergeOK = false;

			if (serverParent.MEDE_ENABLED)
			{
				MedeConnector mc = serverParent.getMedeConnector();
				mergeOK = mc.cancelEntityChanges(uniqueCollID, profID, userCollection, entityTypeID, entityID, changeIDs, editorUserID);
				if(mergeOK && serverParent.doingImmediateMedePublishing())
				{
					serverParent.publishImmediately(uniqueCollID, false);
				}
			}
			
			ck.sendSuccess();
			oos.writeBoolean(mergeOK);
			oos.flush();

		}
		catch (Exception exc)
		{
			ck.sendFailure();
			debugOut("Exception in cancelEntityChanges():\n" + InsightUtilities.getStackTrace(exc));
		}
	}
	
	/**
	 * Server-based ENTITY CHANGES method.<br><br>
	 * This will cancel the specified rejected entity changes in Mede.
	 */
	protected void removeRejectedEntityChanges()
	{
		debugOut("in removeRejectedEntityChanges().");

		ConnectionKeeper ck = new ConnectionKeeper(oos);

		try
		{
			int profID 							= request.getIntegerParam("PROFILE_ID");
			int userCollection 					= request.getIntegerParam("USER_COLLECTION");
			int entityTypeID					= request.getIntegerParam("ENTITY_TYPE_ID");
			long entityID						= request.getLongParam("ENTITY_ID");
			int userID							= request.getIntegerParam("USER_ID");
			List changeCategories				= (List)request.getObjectParam("CHANGE_CATEGORIES");
			List changeIDs 						= (List)request.getObjectParam("CHANGE_IDS");
			int editorUserID					= request.getIntegerParam("EDITOR_ID");
			Integer uniqueCollID				= getRequestUniqueCollectionID();

			ck.start();

			boolean mergeOK = false;

			if (serverParent.MEDE_ENABLED)
			{
				MedeConnector mc = serverParent.getMedeConnector();
				mergeOK = mc.cancelRejectedEntityChanges(	uniqueCollID, profID, userCollection, 
															entityTypeID, entityID, userID,
															changeCategories, changeIDs, editorUserID	);
				if(mergeOK && serverParent.doingImmediateMedePublishing())
				{
					serverParent.publishImmediately(uniqueCollID, false);
				}
			}

			ck.sendSuccess();
			oos.writeBoolean(mergeOK);
			oos.flush();

		}
		catch (Exception exc)
		{
			ck.sendFailure();
			debugOut("Exception in removeRejectedEntityChanges():\n" + InsightUtilities.getStackTrace(exc));
		}
	}
	
	/**
	 * Generates a unique list of the values for a field.  This function will return CriterionValues.
	 */
	protected void getEntityUniqueList()
	{
		debugOut("in getEntityUniqueList().");

		ConnectionKeeper ck = new ConnectionKeeper(oos);

		try
		{
			int entityTypeID 	    = request.getIntegerParam("ENTITY_TYPE_ID");
			Field field  			= (Field)(request.getObjectParam("FIELD"));
			int relationship        = request.getIntegerParam("RELATIONSHIP");
			Integer uniqueCollID	= getRequestUniqueCollectionID();

			String comparator = null;
			
			if (relationship != 0)
			{
				comparator 			= request.getStringParam("COMPARATOR");
			}

			int threshold 			= request.getIntegerParam("THRESHOLD");

			ck.start();

			debugOut("Unique list, field [" + field.fieldDisplayName + ", " + field.fieldID + "], threshold: " + threshold);

            CriterionValue records[] = null;

			if(serverParent.MEDE_ENABLED)
            {
                MedeConnector mc = serverParent.getMedeConnector();

                records = mc.getUniqueList(uniqueCollID, entityTypeID, field, relationship, comparator, threshold);

                if (records == null)
                {
                    ck.sendSuccess();
                    oos.writeBoolean(false);
                }
                else
                {
                    debugOut("" + records.length + " elements found.");

                    ck.sendSuccess();

                    oos.writeBoolean(true);
                    oos.writeInt(records.length);

                    for (int i = 0; i < records.length; i++)
                    {
                        oos.writeObject(records[i]);
                    }
                }

                oos.flush();
            }
            else
            {
            	ck.sendFailure();
            }
		}
		catch (Exception e)
		{
			ck.sendFailure();
			debugOut("Exception in getUniqueList() [Time: " + System.currentTimeMillis() + "]:\n" + InsightUtilities.getStackTrace(e));
		}
	}
	
	/**
	 * Saves the given entity change lists, deletes the merged child entities and publishes the result.
	 */
	protected void doEntityMerge()
	{
		debugOut("in getEntityEquivalenceSearchResults().");

		ConnectionKeeper ck = new ConnectionKeeper(oos);

		try
		{
			Integer uniqueCollID  				= getRequestUniqueCollectionID();
			int start 		    				= request.getIntegerParam("START");
			EntityEquivalenceQuery esq			= (EntityEquivalenceQuery)request.getObjectParam("ENTITY_EQUIVALENCE_QUERY");
			Collection entityChangeList			= (Collection)request.getObjectParam("ENTITY_CHANGE_LIST");	// list of *lists* of changes
			Collection mergeChildEntities		= (Collection)request.getObjectParam("MERGE_CHILD_ENTITIES");
			int userCollection					= request.getIntegerParam("USER_COLLECTION");
			String sessionGroupName	   		   	= request.getStringParam("SESSION_GROUP_NAME");
			String sessionGroupCodeKey			= request.getStringParam("SESSION_GROUP_CODE_KEY");
			String clientLocalIP				= request.getStringParam("CLIENT_LOCAL_IP");
			String userName						= request.getStringParam("USER_NAME");
			int profID							= request.getIntegerParam("PROFILE_ID");
			int userID							= request.getIntegerParam("USER_ID");

			EntityEquivalenceQuery cachedEsq 	= null;
			UserGroupConnection ugc 			= null;

			ck.start();

			if (esq != null)
			{
				ugc = serverParent.getUserGroupConnection(
							sessionGroupName, sessionGroupCodeKey, this.clientIP,
							clientLocalIP, false, this.hostIP, userName, null,
							userCollection + "",
							null);

				if (ugc != null)
				{
					debugOut("Searching for ESQ in user group connection in [" + ugc.getGroupName() + ", " + ugc.getIPAddress() + "].");

					cachedEsq = ugc.getThumbnailQueryCache().getEntityEquivalenceQuery();

					if (!(cachedEsq==null || cachedEsq.equals(esq)))
					{
						cachedEsq = null;
					}
				}
			}

			MedeConnector mc = serverParent.getMedeConnector();
			EquivalenceClass updatedClass = null;
			
			List entityChangeListAL = new ArrayList(entityChangeList);
			
			boolean mergeOK = false;
			
			if (entityChangeListAL.size() != 0)
			{
				Iterator it = entityChangeListAL.iterator();
				while (it.hasNext())
				{
					EntityChangeList ecl = (EntityChangeList)it.next();

					mergeOK = mc.saveEntityChanges(uniqueCollID, ecl.getEntityChanges(), profID, userCollection, userID, false);
					if (!mergeOK)
						break;
				}
			}
			else
				mergeOK = true;
			
			if (mergeOK)
			{
				Iterator it2 = mergeChildEntities.iterator();
				while (mergeOK && it2.hasNext())
				{
					Entity ent = (Entity)it2.next();
					mergeOK = mc.deleteEntity(uniqueCollID, ent.getEntityTypeID(), ent.getEntityID(), userID, profID, userCollection, true, true);
				}
			}
			
			if (mergeOK)
				serverParent.publishImmediately(uniqueCollID, true);

			ck.sendSuccess();
			oos.writeObject(updatedClass);  // may be null
			oos.flush();
		}
		catch (Exception exc)
		{
			ck.sendFailure();
			debugOut("Exception in getEntityEquivalenceSearchResults():\n" + InsightUtilities.getStackTrace(exc));
		}
	}
	
	
	/**
	 * Server-based ENTITY EQUIVALENCE SEARCH.
	 */
	protected void getEntityEquivalenceSearchResults()
	{
		debugOut("in getEntityEquivalenceSearchResults().");

		ConnectionKeeper ck = new ConnectionKeeper(oos);

		try
		{
			EntityEquivalenceQuery cachedEsq = null;
			Integer uniqueCollID  		 		= getRequestUniqueCollectionID();
			int start 		    		 	= request.getIntegerParam("START");
			int length 		    			= request.getIntegerParam("LENGTH");
			EntityEquivalenceQuery esq			= (EntityEquivalenceQuery)request.getObjectParam("ENTITY_EQUIVALENCE_QUERY");
			int userCollection					= request.getIntegerParam("USER_COLLECTION");
			String sessionGroupName	   		   	= request.getStringParam("SESSION_GROUP_NAME");
			String sessionGroupCodeKey			= request.getStringParam("SESSION_GROUP_CODE_KEY");
			String clientLocalIP				= request.getStringParam("CLIENT_LOCAL_IP");
			String userName						= request.getStringParam("USER_NAME");

			ck.start();

			if (esq != null)
			{
				UserGroupConnection ugc = serverParent.getUserGroupConnection(
							sessionGroupName, sessionGroupCodeKey, this.clientIP,
							clientLocalIP, false, this.hostIP, userName, null,
							userCollection + "",
							null);

				if (ugc != null)
				{
					debugOut("Searching for ESQ in user group connection in [" + ugc.getGroupName() + ", " + ugc.getIPAddress() + "].");

					cachedEsq = ugc.getThumbnailQueryCache().getEntityEquivalenceQuery();

					if (!(cachedEsq==null || cachedEsq.equals(esq)))
					{
						cachedEsq = null;
					}
				}
				
				MedeConnector mc = serverParent.getMedeConnector();

				if (cachedEsq == null)
				{
					List esl = mc.doEntityEquivalenceSearch(uniqueCollID, esq);
					esq.setResults(esl);
					
					if (ugc != null)
					{
						ugc.getThumbnailQueryCache().setEntityEquivalenceQuery(esq);
					}
					
					cachedEsq = esq;
				}
				
				List resultsPaged = cachedEsq.getResults(start, length, esq.getPagingSortType());
				
				if (resultsPaged != null)
					mc.populateEntityEquivalenceClassData(uniqueCollID, resultsPaged);

				ck.sendSuccess();
				
				oos.writeInt(cachedEsq.getResults().size());
				oos.writeObject(resultsPaged);  // may be null
				oos.flush();
			}
		}
		catch (Exception exc)
		{
			ck.sendFailure();
			debugOut("Exception in getEntityEquivalenceSearchResults():\n" + InsightUtilities.getStackTrace(exc));
		}
	}

	/**
	 * Runs an entity search (or reuses the cached one) and sends back the requested page of results.
	 */
	protected void getEntitySearchResults()
	{
		debugOut("in getEntitySearchResults().");

		ConnectionKeeper ck = new ConnectionKeeper(oos);

		try
		{
			EntitySearchQuery  esq 		= (EntitySearchQuery)request.getObjectParam("ENTITY_SEARCH_QUERY");
			int profID 					= request.getIntegerParam("PROFILE_ID");
			int userCollection     		= request.getIntegerParam("USER_COLLECTION");
			int start 					= request.getIntegerParam("START");
			int length 					= request.getIntegerParam("LENGTH");
			boolean incMediaFiles		= request.getBooleanParam("INCLUDE_MEDIA_FILES_FLAG");
			boolean entityIDsOnly		= request.getBooleanParam("ENTITY_IDS_ONLY_FLAG");
			boolean excludeSPS			= request.getBooleanParam("EXCLUDE_SPS");
			String sessionGroupName	   	= request.getStringParam("SESSION_GROUP_NAME");
			String sessionGroupCodeKey	= request.getStringParam("SESSION_GROUP_CODE_KEY");
			String clientLocalIP		= request.getStringParam("CLIENT_LOCAL_IP");
			String userName				= request.getStringParam("USER_NAME");
			Integer uniqueCollID  		 		= getRequestUniqueCollectionID();

			debugOut("ProfileID: " + profID + ", UserCollection: " + userCollection);
            debugOut("Start: " + start + ", Length: " + length);

			ck.start();

			if (serverParent.MEDE_ENABLED)
			{
                long totalTime = System.currentTimeMillis();
				List esl = new Vector(0);

				if (esq != null)
				{
                    long time  = System.currentTimeMillis();
					MedeConnector mc = serverParent.getMedeConnector();

					EntitySearchQuery metaEsq = null;
					esl = null;

					UserGroupConnection ugc = serverParent.getUserGroupConnection(
								sessionGroupName, sessionGroupCodeKey, this.clientIP,
								clientLocalIP, false, this.hostIP, userName, null,
								userCollection + "",
								null);

					if (ugc != null)
					{
						debugOut("Searching for ESQ in user group connection in [" + ugc.getGroupName() + ", " + ugc.getIPAddress() + "].");
						metaEsq = ugc.getThumbnailQueryCache().getEntitySearchQuery(esq);
					}

                    if (metaEsq == null)
					{
						esl = mc.doEntitySearch(uniqueCollID, esq, null, entityIDsOnly);
						esq.setResults(esl);
						esq.setResultCount(mc.getTotalRecords());
						if (ugc != null)
						{
							ugc.getThumbnailQueryCache().clearEntitySearchQueries();   // just Entity Search
							ugc.getThumbnailQueryCache().addEntitySearchQuery(esq);
						}
						metaEsq = esq;
					}
                    else
                    {
                        esq = metaEsq;
                    }

                    debugOut("Do entity search time: " + (System.currentTimeMillis() - time));
                    time = System.currentTimeMillis();

					if (start > -1 && length > -1)
					{
						esl = esq.getResults();
						int esqSize = esl.size();
						esl = new Vector(length);
						for (int j = start; j < esqSize && esl.size() < length; ++j)
							esl.add(esq.getResults().get(j));
					}
					else
						esl = esq.getResults();

                    debugOut("Fetch requested page (" + start + ", " + length + ") time: " + (System.currentTimeMillis() - time));

					//if a result doesn't have media files, get them now, otherwise,
					//  don't remap them
					if (incMediaFiles)
					{
                        
                        time = System.currentTimeMillis();
						List esrsToFill = new Vector(esl != null ? esl.size() : 0);
						for (int j = 0; esl != null && j < esl.size(); ++j)
						{
							EntitySearchResult esr = (EntitySearchResult)esl.get(j);
							if (esr.getThumbnailFiles() == null || esr.getThumbnailFiles().size() == 0)
								esrsToFill.add(esr);
						}

						mc.getEsrMediaFiles(esrsToFill, 0, profID, userCollection, excludeSPS);
                        
                        debugOut("Get ESR media files time: " + (System.currentTimeMillis() - time));
					}
				}

                debugOut("Total entity search time: " + (System.currentTimeMillis() - totalTime));
				ck.sendSuccess();

                debugOut("Total results size: " + esq.getResultCount());
                oos.writeInt(esq.getResultCount());

                debugOut("Page count size: " + (esl == null ? 0 : esl.size()));
                oos.writeInt(esl == null ? 0 : esl.size());

				for (int j = 0; esl != null && j < esl.size(); ++j)
				{
					oos.writeObject(esl.get(j)); // may be null
				}

				oos.flush();
			}
			else
			{
				ck.sendFailure();
			}
		}
		catch (Exception exc)
		{
			ck.sendFailure();
			debugOut("Exception in getEntitySearchResults():\n" + InsightUtilities.getStackTrace(exc));
		}
	}

	/**
	 * Runs an entity search (or reuses the cached one) and sends back the keys of all results.
	 */
	protected void getAllEntityKeys()
	{
		debugOut("in getAllEntityKeys().");

		ConnectionKeeper ck = new ConnectionKeeper(oos);

		try
		{
			EntitySearchQuery  esq 		= (EntitySearchQuery)request.getObjectParam("ENTITY_SEARCH_QUERY");
			int profID 					= request.getIntegerParam("PROFILE_ID");
			int userCollection     		= request.getIntegerParam("USER_COLLECTION");

			boolean entityIDsOnly		= request.getBooleanParam("ENTITY_IDS_ONLY_FLAG");
			String sessionGroupName	   	= request.getStringParam("SESSION_GROUP_NAME");
			String sessionGroupCodeKey	= request.getStringParam("SESSION_GROUP_CODE_KEY");
			String clientLocalIP		= request.getStringParam("CLIENT_LOCAL_IP");
			String userName				= request.getStringParam("USER_NAME");
			Integer uniqueCollID  				= getRequestUniqueCollectionID();

			debugOut("ProfileID: " + profID + ", UserCollection: " + userCollection);

			ck.start();

			if (serverParent.MEDE_ENABLED)
			{
                long totalTime = System.currentTimeMillis();
				List esl = new Vector(0);

				if (esq != null)
				{
                    long time  = System.currentTimeMillis();
					MedeConnector mc = serverParent.getMedeConnector();

					EntitySearchQuery metaEsq = null;
					esl = null;

					UserGroupConnection ugc = serverParent.getUserGroupConnection(
								sessionGroupName, sessionGroupCodeKey, this.clientIP,
								clientLocalIP, false, this.hostIP, userName, null,
								userCollection + "",
								null);

					if (ugc != null)
					{
						debugOut("Searching for ESQ in user group connection in [" + ugc.getGroupName() + ", " + ugc.getIPAddress() + "].");
						metaEsq = ugc.getThumbnailQueryCache().getEntitySearchQuery(esq);
					}

                    if (metaEsq == null)
					{
						esl = mc.doEntitySearch(uniqueCollID, esq, null, entityIDsOnly);
						esq.setResults(esl);
						esq.setResultCount(mc.getTotalRecords());
						if (ugc != null)
						{
							ugc.getThumbnailQueryCache().clearEntitySearchQueries();   // just Entity Search
							ugc.getThumbnailQueryCache().addEntitySearchQuery(esq);
						}
						metaEsq = esq;
					}
                    else
                    {
                        esq = metaEsq;
                    }

                    debugOut("Do entity search time: " + (System.currentTimeMillis() - time));
                    time = System.currentTimeMillis();

					esl = esq.getResults();
				}

                debugOut("Total entity search time: " + (System.currentTimeMillis() - totalTime));
				ck.sendSuccess();

                debugOut("Total results size: " + esq.getResultCount());
                oos.writeInt(esq.getResultCount());

                List allEntities = new Vector();

                debugOut("start packing up keys");

				for (int j = 0; esl != null && j < esl.size(); ++j)
				{
					EntitySearchResult esr = (EntitySearchResult)esl.get(j);
					EntityKeyWrapper ekw = new EntityKeyWrapper(esr.getEntityTypeID(), esr.getEntityID());
                    oos.writeObject(ekw);
				}

				oos.flush();
			}
			else
			{
				ck.sendFailure();
			}
		}
		catch (Exception exc)
		{
			ck.sendFailure();
			debugOut("Exception in getAllEntityKeys():\n" + InsightUtilities.getStackTrace(exc));
		}
	}

}
